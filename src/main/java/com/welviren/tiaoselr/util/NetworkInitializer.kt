package com.welviren.tiaoselr.util

import android.content.Context
import com.welviren.tiaoselr.R

/** Sets where the app's HTTP requests go: the base URL setting (R.string.base_url). */
object NetworkInitializer {

    /**
     * Stays empty until init runs, so read it only after init has been called.
     */
    @JvmStatic
    var baseUrl: String = ""
        private set

    /**
     * Reads the URL from resources, so a build variant can override it.
     */
    @JvmStatic
    fun init(context: Context) {
        baseUrl = context.getString(R.string.base_url)
    }
}
