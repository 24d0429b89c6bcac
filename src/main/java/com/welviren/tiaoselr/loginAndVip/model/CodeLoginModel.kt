/*
 * Holds a response code, message, description and string payload, all defaulting to zero or "".
 */
package com.welviren.tiaoselr.loginAndVip.model

class CodeLoginModel {

    public var code = 0
    public var msg = ""
    public var desc = ""
    public var obj : String = ""

}
