// Stands in for the Kotlin Android Extensions (kotlinx.android.synthetic, not served): the views of
// activity_works as properties of the activity.
package kotlinx.android.synthetic.main.activity_works

import android.app.Activity
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.welviren.tiaoselr.R

/**
 * Found anew each access; the plugin caches views.
 */
val Activity.topBar get() = findViewById<QMUITopBarLayout>(R.id.topBar)!!
val Activity.recycler_works get() = findViewById<RecyclerView>(R.id.recycler_works)!!
val Activity.empty_works get() = findViewById<QMUIEmptyView>(R.id.empty_works)!!
val Activity.bannerView get() = findViewById<FrameLayout>(R.id.bannerView)!!
