package com.welviren.tiaoselr.service

import android.content.Context
import android.content.Intent
import com.welviren.tiaoselr.activity.FeedbackActivity

/** The in-app customer service. */
object OnlineServiceHelper {

    /** Nothing to set up: the feedback screen is the app's own. */
    @JvmStatic
    fun initSdk(context: Context) {
    }

    /** Opens the app's own feedback screen, where the user leaves a suggestion. */
    @JvmStatic
    fun connectOnlineService(context: Context) {
        // Opens at once: initSdk does nothing, so no setup has to run first.
        context.startActivity(Intent(context, FeedbackActivity::class.java))
    }
}
