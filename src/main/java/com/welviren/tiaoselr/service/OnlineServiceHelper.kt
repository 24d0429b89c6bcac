package com.welviren.tiaoselr.service

import android.content.Context

/** The in-app customer service. */
object OnlineServiceHelper {

    private var appContext: Context? = null

    @JvmStatic
    fun initSdk(context: Context) {
        appContext = context.applicationContext
    }
}
