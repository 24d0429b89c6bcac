package com.welviren.tiaoselr.activity

import android.webkit.ValueCallback

/**
 * Receives the result of setCompany, which is discarded.
 */
object ScriptCallbackCompany : ValueCallback<String> {
    // The script result is not used
    override fun onReceiveValue(value: String?) { }
}
