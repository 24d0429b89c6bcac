package com.welviren.tiaoselr.loginAndVip.model

/** The signed-in user as the server's api/dologin returns it (password: the encoded form). */
class User {
    var username = ""
    var nickName = ""
    var loginType = ""
    var password = ""
    /**
     * 0 means not VIP. Java sees this as getIsVip and setIsVip.
     */
    @get:JvmName("getIsVip") @set:JvmName("setIsVip")
    var isVip = 0
}
