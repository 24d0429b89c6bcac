// Stands in for the Kotlin Android Extensions views of layout activity_about_us (that compiler
// plugin is not served): each view the code uses, found by its id.
package kotlinx.android.synthetic.main.activity_about_us

import android.app.Activity
import android.widget.TextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.welviren.tiaoselr.R

/**
 * Found anew on every access; the plugin caches each view after its first lookup.
 */
val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
val Activity.tv_app_version: TextView get() = findViewById(R.id.tv_app_version)
val Activity.tv_customer_service: TextView get() = findViewById(R.id.tv_customer_service)
val Activity.tv_service_des: TextView get() = findViewById(R.id.tv_service_des)
