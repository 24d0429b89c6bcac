// Stands in for the Kotlin Android Extensions' synthetic views of layout activity_id_photo_edit (that
// compiler plugin is not served): plain findViewById properties for the views the screen uses.
package kotlinx.android.synthetic.main.activity_id_photo_edit

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.welviren.tiaoselr.R
import com.welviren.tiaoselr.view.IdPhotoImageView
import com.zero.magicshow.stickers.StickerView

/**
 * Each property here runs findViewById on every read, and its !! throws when the id is missing;
 * the plugin's synthetic properties cache views per activity and give null for a missing id.
 */
val Activity.top_bar_id_photo_edit: QMUITopBarLayout get() = findViewById(R.id.top_bar_id_photo_edit)!!
val Activity.bannerView: FrameLayout get() = findViewById(R.id.bannerView)!!
val Activity.fl_picture: FrameLayout get() = findViewById(R.id.fl_picture)!!
val Activity.image_view: IdPhotoImageView get() = findViewById(R.id.image_view)!!
val Activity.sticker_view: StickerView get() = findViewById(R.id.sticker_view)!!
val Activity.rg_id_photo_edit_tab: RadioGroup get() = findViewById(R.id.rg_id_photo_edit_tab)!!
val Activity.recycler_bg: RecyclerView get() = findViewById(R.id.recycler_bg)!!
val Activity.cl_beauty: View get() = findViewById(R.id.cl_beauty)!!
val Activity.seek_bar_beauty1: SeekBar get() = findViewById(R.id.seek_bar_beauty1)!!
val Activity.seek_bar_beauty2: SeekBar get() = findViewById(R.id.seek_bar_beauty2)!!
val Activity.cl_clothes: View get() = findViewById(R.id.cl_clothes)!!
val Activity.recycler_clothes: RecyclerView get() = findViewById(R.id.recycler_clothes)!!
val Activity.qtv_woman: TextView get() = findViewById(R.id.qtv_woman)!!
val Activity.qtv_man: TextView get() = findViewById(R.id.qtv_man)!!
val Activity.qtv_children: TextView get() = findViewById(R.id.qtv_children)!!
val Activity.iv_woman: ImageView get() = findViewById(R.id.iv_woman)!!
val Activity.iv_man: ImageView get() = findViewById(R.id.iv_man)!!
val Activity.iv_children: ImageView get() = findViewById(R.id.iv_children)!!
