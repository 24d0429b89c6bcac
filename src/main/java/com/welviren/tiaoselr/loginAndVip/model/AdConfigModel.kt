package com.welviren.tiaoselr.loginAndVip.model

/** The server's answer to api/queryConfigByKey: the config map in obj, and the ad switches. */
class AdConfigModel {
    var code = 0
    var msg = ""
    var obj: Map<String, String>? = null
    /**
     * Kept as numbers, as the server's JSON gives them.
     */
    var closeAd = 0
    var vacation = 0
}
