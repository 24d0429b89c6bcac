package com.welviren.tiaoselr.loginAndVip.model

/** The server's answer to api/dologin: code 200 carries the user in obj. */
class ApiModel {
    var code = 0
    var msg = ""
    /**
     * Starts as an empty User, which stays when the answer carries no obj.
     */
    var obj: User = User()
}
