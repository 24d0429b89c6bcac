/*
 * Holds a mobile number, token, message and a prefetch flag.
 */
package com.welviren.tiaoselr.loginAndVip.model

class MobileLoginModel {

    var mobile: String = ""
    var token: String = ""
    var msg: String = ""
    var isPrefetchResult: Boolean = false
}
