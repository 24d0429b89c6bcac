/*
 * Holds a result code and phone number, both strings defaulting to "".
 */
package com.welviren.tiaoselr.loginAndVip.model

class MobileLoginCheckDataModel{
    public var resultCode : String = ""
    public var phone :String = ""
}
