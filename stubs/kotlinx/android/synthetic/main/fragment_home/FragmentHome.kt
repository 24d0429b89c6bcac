// Stands in for the Kotlin Android Extensions (kotlinx.android.synthetic, not served): the views of
// fragment_home as properties of the fragment.
package kotlinx.android.synthetic.main.fragment_home

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.welviren.tiaoselr.R
import com.welviren.tiaoselr.view.MyBanner

/**
 * requireView() throws when the fragment has no view; the plugin's synthetic properties give null
 * then, and cache found views.
 */
private fun <T : View> Fragment.find(id: Int) = requireView().findViewById<T>(id)!!

val Fragment.banner get() = find<MyBanner>(R.id.banner)
val Fragment.recycler_photo get() = find<RecyclerView>(R.id.recycler_photo)
val Fragment.recycler_works get() = find<RecyclerView>(R.id.recycler_works)
val Fragment.empty_photo get() = find<QMUIEmptyView>(R.id.empty_photo)
val Fragment.empty_works get() = find<QMUIEmptyView>(R.id.empty_works)
val Fragment.qib_edit get() = find<View>(R.id.qib_edit)
val Fragment.qib_splicing get() = find<View>(R.id.qib_splicing)
val Fragment.qib_id_photo get() = find<View>(R.id.qib_id_photo)
val Fragment.qib_gif get() = find<View>(R.id.qib_gif)
val Fragment.qtv_search get() = find<View>(R.id.qtv_search)
val Fragment.qtv_more get() = find<View>(R.id.qtv_more)
