package com.welviren.tiaoselr.account

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import rxhttp.wrapper.param.RxHttp

/** The support QQ that the About screen shows, from the server's "supportQq" config. */
object SupportConfig {
    @JvmField var supportQq = ""

    /** True once the server has given a support QQ. */
    @JvmField var loaded = false

    @JvmStatic
    fun fetchSupportQq() {
        // Results are handled on the main thread, so supportQq and loaded are only written there.
        RxHttp.postForm("api/queryConfigByKey").add("key", "supportQq").asClass(ConfigAnswer::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ answer ->
                val qq = answer.obj?.get("qq")
                // A 200 code alone is not enough; an empty or missing qq leaves both fields as
                // they were.
                if (answer.code == 200 && !qq.isNullOrEmpty()) {
                    supportQq = qq
                    loaded = true
                }
            }, { /* unreachable server: the About screen leaves the QQ out */ })
    }

    /**
     * Only code and the obj map are read from the answer, and obj may be absent.
     */
    private class ConfigAnswer {
        var code = 0
        var obj: Map<String, String>? = null
    }
}
