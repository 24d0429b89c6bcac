// Stands in for the Kotlin Android Extensions views of layout login_activity_wechat_pay (that
// compiler plugin is not served): each view the code uses, found by its id.
package kotlinx.android.synthetic.main.login_activity_wechat_pay

import android.app.Activity
import android.webkit.WebView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.welviren.tiaoselr.R

/**
 * Looked up on every access; the plugin caches found views.
 */
val Activity.topbar: QMUITopBarLayout get() = findViewById(R.id.topbar)
val Activity.webView: WebView get() = findViewById(R.id.webView)
