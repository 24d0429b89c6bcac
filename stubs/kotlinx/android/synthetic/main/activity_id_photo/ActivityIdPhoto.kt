// Stands in for the Kotlin Android Extensions' synthetic views of layout activity_id_photo (that
// compiler plugin is not served): plain findViewById properties for the views the screen uses.
package kotlinx.android.synthetic.main.activity_id_photo

import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.welviren.tiaoselr.R

/**
 * Looked up on every access; the plugin caches found views.
 */
val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)!!
val Activity.adContainerView: FrameLayout get() = findViewById(R.id.adContainerView)!!
val Activity.mSearchTxt: TextView get() = findViewById(R.id.mSearchTxt)!!
val Activity.recycler_id_photo: RecyclerView get() = findViewById(R.id.recycler_id_photo)!!
