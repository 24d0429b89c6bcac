package com.welviren.tiaoselr.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AbsoluteLayout
import android.widget.ProgressBar

/**
 * A WebView with a thin progress bar along its top edge that fills while a page loads and hides
 * when it is done; tells a listener when a page has finished, so that its scripts can be called.
 */
@SuppressLint("SetJavaScriptEnabled")
@Suppress("DEPRECATION")
class ProgressWebView(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

    interface OnPageFinishedListener {
        fun onPageFinished()
    }

    /**
     * The horizontal style fills with progress 0..100 instead of spinning.
     */
    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
    private var onPageFinishedListener: OnPageFinishedListener? = null

    init {
        settings.javaScriptEnabled = true
        val height = (3 * resources.displayMetrics.density).toInt()
        // WebView is an AbsoluteLayout, so position (0,0) pins the bar to the top edge at full
        // width.
        addView(progressBar, AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0))
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progressBar.progress = newProgress
                // Hidden at 100 and shown again when a new load reports less.
                progressBar.visibility = if (newProgress >= 100) GONE else VISIBLE
            }
        }
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                // Scripts of the page can be called from here on.
                onPageFinishedListener?.onPageFinished()
            }
        }
    }

    fun setOnPageFinishedListener(listener: OnPageFinishedListener) {
        onPageFinishedListener = listener
    }
}
