package com.welviren.tiaoselr.activity

import android.webkit.ValueCallback

/**
 * Receives the result of setVipContent, which is discarded.
 */
object ScriptCallbackVipContent : ValueCallback<String> {
    // The script result is not used
    override fun onReceiveValue(value: String?) { }
}
