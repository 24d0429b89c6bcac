/*
 * Maps the app's channel string resource to a numeric channel id.
 */
package com.welviren.tiaoselr.loginAndVip.model

import com.welviren.tiaoselr.App
import com.welviren.tiaoselr.R

object ChannelIdConfig {

    private val values: HashMap<String, Int> = hashMapOf(
        "huawei" to 8, "vivo" to 9, "xiaomi" to 11, "oppo" to 12, "tecent" to 13,
        "wandoujia" to 14, "three" to 15, "baidu" to 16, "meizu" to 17
    )

    @JvmStatic
    public fun getValue() : Int? {
        // Returns null for any channel with no exact, case-sensitive key, e.g. "vivo" gives 9 and
        // "Vivo" gives null.
        return values[App.getInstance().getString(R.string.channel)]
    }
}
