/*
 * Wraps a code and message around a nested check-data object that is never null.
 */
package com.welviren.tiaoselr.loginAndVip.model

class MobileLoginCheckModel{
    public var code = 0
    public var msg : String = ""
    public var data : MobileLoginCheckDataModel = MobileLoginCheckDataModel()
}
