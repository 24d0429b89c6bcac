/*
 * Shows a list of picked pictures joined into one strip, either stacked top to bottom or laid side
 * by side, and can write the joined image out as a PNG. init reads the list from the intent extra
 * that the Launcher fills, shows the vertical strip first, and switches strips when the radio
 * group changes. Each strip method decodes pictures on a worker thread and adds scaled ImageViews
 * on the UI thread. saveSplicedImage decodes the files again at full size, scales them to one
 * shared height or width, draws them onto a single canvas, saves it, posts a refresh event and
 * closes the screen.
 */
package com.welviren.tiaoselr.activity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.Toast
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.welviren.tiaoselr.R
import com.welviren.tiaoselr.base.BaseActivity
import com.welviren.tiaoselr.entity.MediaModel
import com.welviren.tiaoselr.entity.RefreshWorksEvent
import com.welviren.tiaoselr.util.BitmapUtils
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import kotlin.concurrent.thread

class SplicingActivity : BaseActivity() {

    companion object Launcher {
        /**
         * With a null context nothing starts; the list travels under the "Picture" key, which init
         * reads back.
         */
        fun start(context: Context?, picture:ArrayList<MediaModel>) {
            context?.startActivity<SplicingActivity>("Picture" to picture)
        }
    }

    /**
     * Set in init before either strip method can run, and never empty afterwards, because init
     * finishes the screen on an empty list.
     */
    private lateinit var pictureList: ArrayList<MediaModel>

    private fun showHorizontalLayout() {
        this.findViewById<ScrollView>(R.id.sv_splicing).visibility = View.GONE
        this.findViewById<HorizontalScrollView>(R.id.hsv_splicing).visibility = View.VISIBLE
        this.findViewById<ScrollView>(R.id.sv_splicing).scrollTo(0, 0)
        this.findViewById<HorizontalScrollView>(R.id.hsv_splicing).scrollTo(0, 0)
        val count = this.findViewById<LinearLayout>(R.id.ll_splicing_h).childCount
        // One child per picture means the strip was already built, so switching back does not
        // decode again; a strip that is still filling has fewer children and is cleared and
        // rebuilt.
        if (count == pictureList.size) {
            return
        }
        this.findViewById<LinearLayout>(R.id.ll_splicing_h).removeAllViews()
        showLoadingDialog("")
        thread {
            // Each row is half the screen height; on a 2000 px tall screen every picture is shown
            // 1000 px high.
            val targetHeight = QMUIDisplayHelper.getScreenHeight(this@SplicingActivity) / 2F
            // A picture that fails to decode is replaced by the error icon, so every entry still
            // adds a view and the child count can reach the list size.
            pictureList.forEach { media ->
                (BitmapUtils.loadRotatedBitmap(media.path) ?:
                BitmapFactory.decodeResource(this@SplicingActivity.resources, R.mipmap.ic_picture_error)).let { bitmap ->
                    runOnUiThread {
                        val iv = ImageView(this@SplicingActivity)
                        iv.layoutParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, targetHeight.toInt())
                        iv.scaleType = ImageView.ScaleType.FIT_XY

                        // The scale comes from height alone, so width follows the aspect ratio: a
                        // 4000x3000 bitmap with a 1000 px target scales by 0.333 to about
                        // 1333x1000.
                        val scale = targetHeight / bitmap.height
                        val matrix = Matrix()
                        matrix.postScale(scale, scale)
                        val scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)

                        iv.setImageBitmap(scaled)

                        this@SplicingActivity.findViewById<LinearLayout>(R.id.ll_splicing_h).addView(iv)
                    }
                }

            }
            // This is posted after every addView post from the same thread, so the dialog closes
            // only once all views are added.
            runOnUiThread {
                dismissLoading()
            }
        }
    }

    private fun showVerticalLayout() {
        this.findViewById<ScrollView>(R.id.sv_splicing).visibility = View.VISIBLE
        this.findViewById<HorizontalScrollView>(R.id.hsv_splicing).visibility = View.GONE
        this.findViewById<ScrollView>(R.id.sv_splicing).scrollTo(0, 0)
        this.findViewById<HorizontalScrollView>(R.id.hsv_splicing).scrollTo(0, 0)
        val count = this.findViewById<LinearLayout>(R.id.ll_splicing_v).childCount
        if (count == pictureList.size) {
            return
        }
        this.findViewById<LinearLayout>(R.id.ll_splicing_v).removeAllViews()
        showLoadingDialog("")
        thread {
            val targetWidth = QMUIDisplayHelper.getScreenWidth(this@SplicingActivity).toFloat()
            pictureList.forEach { media ->
                (BitmapUtils.loadRotatedBitmap(media.path) ?:
                BitmapFactory.decodeResource(this@SplicingActivity.resources, R.mipmap.ic_picture_error)).let { bitmap ->
                    runOnUiThread {
                        val iv = ImageView(this@SplicingActivity)
                        iv.layoutParams = LinearLayout.LayoutParams(
                                targetWidth.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
                        iv.scaleType = ImageView.ScaleType.FIT_XY

                        // A 3000x4000 bitmap on a 1080 px wide screen scales by 0.36 to 1080x1440.
                        val scale = targetWidth / bitmap.width
                        val matrix = Matrix()
                        matrix.postScale(scale, scale)
                        val scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)

                        iv.setImageBitmap(scaled)

                        this@SplicingActivity.findViewById<LinearLayout>(R.id.ll_splicing_v).addView(iv)
                    }
                }

            }
            runOnUiThread {
                dismissLoading()
            }
        }
    }

    private fun saveSplicedImage() {
        showLoadingDialog("正在保存...")
        thread {
            var width = 0
            var height = 0
            // The first picture that decodes fixes the shared dimension; the other axis is summed
            // over the scaled results, and any picture that throws is dropped by mapNotNull
            // without adding to the totals.
            val originalBitmap = pictureList.mapNotNull {
                try {
                    val origin = BitmapFactory.decodeFile(it.path)
                    val returnValue = if (this@SplicingActivity.findViewById<RadioButton>(R.id.rb_splicing_h).isChecked) {
                        // Side by side, every picture is scaled to the first picture's height, and
                        // the width of each returned bitmap is added to the canvas width.
                        if (height == 0) height = origin.height
                        BitmapUtils.scaleToHeight(origin, height).also { b ->
                            width += b.width
                        }
                    } else {
                        if (width == 0) width = origin.width
                        BitmapUtils.scaleToWidth(origin, width).also { b ->
                            height += b.height
                        }
                    }
                    returnValue
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    null
                }
            }
            // Both stay 0 only when no picture could be decoded and scaled, so nothing is drawn or
            // saved.
            if (width == 0 || height == 0) {
                runOnUiThread {
                    showErrorTip(this@SplicingActivity.findViewById<QMUITopBarLayout>(R.id.topBar)
                            , "图片错误，保存失败")
                }
            } else {
                val newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(newBitmap)
                // Holds the running offset along the join axis, x when side by side and y when
                // stacked; with widths 800 and 1200 the second picture is drawn at x 800 on a 2000
                // px canvas.
                var currWidth = 0F
                originalBitmap.forEach {
                    if (this@SplicingActivity.findViewById<RadioButton>(R.id.rb_splicing_h).isChecked) {
                        canvas.drawBitmap(it, currWidth, 0F, null)
                        currWidth += it.width.toFloat()
                    } else {
                        canvas.drawBitmap(it, 0F, currWidth, null)
                        currWidth += it.height.toFloat()
                    }
                }
                BitmapUtils.savePng(this@SplicingActivity, newBitmap)

                Thread.sleep(500)
                runOnUiThread {
                    dismissLoading()
                    Toast.makeText(this@SplicingActivity, "保存成功~", Toast.LENGTH_SHORT).show()
                    // Subscribers are told before the screen closes.
                    EventBus.getDefault().post(RefreshWorksEvent())
                    finish()
                }
            }
        }
    }

    override fun onViewReady() {
        super.onViewReady()
        // The save gate goes on here; the save is posted so it starts after the click is handled.
        this@SplicingActivity.findViewById<QMUITopBarLayout>(R.id.topBar).post {
            saveSplicedImage()
        }
    }

    override fun init() {
        this@SplicingActivity.findViewById<QMUITopBarLayout>(R.id.topBar)
                .addLeftImageButton(R.mipmap.icon_back2, R.id.top_bar_left_image)
                .setOnClickListener {
                    finish()
                }

        this@SplicingActivity.findViewById<QMUITopBarLayout>(R.id.topBar)
                .addRightImageButton(R.mipmap.ic_save, R.id.top_bar_right_image)
                .setOnClickListener {
                    performSave()
                }

        // A missing extra becomes an empty list, and returning early leaves the radio listener and
        // banner unset on a screen that is finishing.
        this@SplicingActivity.pictureList = this@SplicingActivity.intent.getParcelableArrayListExtra("Picture") ?: ArrayList()
        if (this@SplicingActivity.pictureList.isEmpty()) {
            finish()
            return
        }

        // The vertical strip is shown first; later layout switches come only through the radio
        // group listener.
        showVerticalLayout()

        findViewById<RadioGroup>(R.id.rg_splicing).setOnCheckedChangeListener { _, checkedId ->
            when(checkedId) {
                R.id.rb_splicing_h -> showHorizontalLayout()
                R.id.rb_splicing_v -> showVerticalLayout()
            }
        }

        loadBannerAd(findViewById<FrameLayout>(R.id.bannerView))
    }

    override fun getLayoutId(): Int = R.layout.activity_splicing

}
