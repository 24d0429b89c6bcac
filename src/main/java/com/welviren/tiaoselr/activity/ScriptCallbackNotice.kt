package com.welviren.tiaoselr.activity

import android.webkit.ValueCallback

/**
 * Receives the result of setNotice, which is discarded.
 */
object ScriptCallbackNotice : ValueCallback<String> {
    // The script result is not used
    override fun onReceiveValue(value: String?) { }
}
