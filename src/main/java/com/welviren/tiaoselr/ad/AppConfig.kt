package com.welviren.tiaoselr.ad

import com.welviren.tiaoselr.App
import com.welviren.tiaoselr.R

/**
 * The app's run-time settings: whether ads show, the VIP and unlock state that the save gates read,
 * and what the server's config said.
 */
object AppConfig {
    /**
     * Read by TTAdManagerHolder.opNoticeState: true hides the personalised-ads switch.
     */
    @JvmField var closeAd = false
    @JvmField var vacation = 0
    @JvmField var isVip = false
    @JvmField var saveUnlocked = false
    @JvmField var needPermission = true
    @JvmField var needRemoteConfig = true

    private var appName: String? = null
    /**
     * Keyed by channel name. A status may be null, and getStatus reads null the same as an unknown
     * channel.
     */
    private val channelStatus = HashMap<String, String?>()

    @JvmStatic fun setAppName(name: String?) { appName = name }
    /**
     * These keys must match the values R.string.channel takes, or getStatus finds nothing.
     */
    @JvmStatic fun setHuaweiChannel(status: String?) { channelStatus["huawei"] = status }
    @JvmStatic fun setVivoChannel(status: String?) { channelStatus["vivo"] = status }
    @JvmStatic fun setXiaomiChannel(status: String?) { channelStatus["xiaomi"] = status }
    @JvmStatic fun setOppoChannel(status: String?) { channelStatus["oppo"] = status }

    /** The status that the server's config gives this build's channel, "" before it is known. */
    @JvmStatic
    fun getStatus(): String = channelStatus[App.getInstance().getString(R.string.channel)] ?: ""

    /** The splash ad's code id (R.string.splash_code_id); empty turns ads off. */
    @JvmStatic
    fun getSplashCodeId(): String = App.getInstance().getString(R.string.splash_code_id)
}
