// Stands in for the Kotlin Android Extensions' synthetic views of layout activity_gif (that compiler
// plugin is not served): each property looks its view up by id.
package kotlinx.android.synthetic.main.activity_gif

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.welviren.tiaoselr.R

/**
 * Looked up on every access; the plugin caches found views.
 */
val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
val Activity.iv_gif: ImageView get() = findViewById(R.id.iv_gif)
val Activity.qib_play: ImageView get() = findViewById(R.id.qib_play)
val Activity.seek_bar_speed: SeekBar get() = findViewById(R.id.seek_bar_speed)
val Activity.mColorImg: ImageView get() = findViewById(R.id.mColorImg)
val Activity.mSortImg: ImageView get() = findViewById(R.id.mSortImg)
val Activity.adContainerView: FrameLayout get() = findViewById(R.id.adContainerView)
