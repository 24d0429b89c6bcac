package com.welviren.tiaoselr.activity

import android.webkit.ValueCallback

/**
 * Receives the result of textModify, which is discarded.
 */
object ScriptCallbackAppName : ValueCallback<String> {
    // The script result is not used
    override fun onReceiveValue(value: String?) { }
}
