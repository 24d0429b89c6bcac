/*
 * Runs a compositing editor that stacks a foreground picture over an optional background image and
 * saves the result as a JPEG. The foreground is loaded by Glide into a MagicImageView and can take
 * a filter, while the background is shown in an ImageView that a DragZoomTouchListener pans and
 * zooms, with an adjustable transparency and a color-matrix pattern. Four bottom panels (layer,
 * alpha, pattern, filter) slide in and out, and the back button closes an open panel before
 * leaving the screen. Picking media goes through one result launcher, whose request code 1 or 2
 * decides whether the picture or the background is replaced. Saving bakes any filter, overlays the
 * picture bitmap on a capture of the background view, writes the file off the main thread, then
 * posts RefreshWorksEvent and finishes.
 */
package com.welviren.tiaoselr.activity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Toast
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.welviren.tiaoselr.App
import com.welviren.tiaoselr.R
import com.welviren.tiaoselr.adapter.PatternAdapter
import com.welviren.tiaoselr.adapter.SynthesisAdapter
import com.welviren.tiaoselr.ad.AppConfig
import com.welviren.tiaoselr.base.BaseActivity
import com.welviren.tiaoselr.entity.PickerMediaParameter
import com.welviren.tiaoselr.entity.RefreshWorksEvent
import com.welviren.tiaoselr.util.BitmapUtils
import com.welviren.tiaoselr.view.PickerMediaContract
import com.zero.magicshow.core.widget.MagicImageView
import com.zero.magicshow.filter.FilterType
import com.zero.magicshow.widget.DragZoomTouchListener
import org.jetbrains.anko.startActivity
import kotlin.concurrent.thread

class SynthesisActivity : BaseActivity() {

    /**
     * Seek bar progress, not the drawable alpha: the background is drawn with 255 - alpha, so the
     * default 85 gives 170, and a stored value of 100 gives 155; it persists across background
     * reloads.
     */
    private var alpha = 85
    /**
     * Assigned in init before the first load; the picker (code 1) and the swap button overwrite
     * it.
     */
    private lateinit var picturePath: String
    /**
     * Null until the first background load succeeds; the pattern and alpha handlers do nothing
     * visible on the background while it is null.
     */
    private var backgroundDrawable: Drawable? = null
    /**
     * Null until a background is picked with request code 2, which is why the swap button refuses
     * to run while it is null or empty.
     */
    private var backgroundPath: String? = null
    private lateinit var patternAdapter: SynthesisAdapter
    private lateinit var filterAdapter: PatternAdapter
    /**
     * One launcher serves both pickers; the request code sent with the parameter comes back in the
     * result and selects which layer is replaced.
     */
    private lateinit var pickerLauncher: ActivityResultLauncher<PickerMediaParameter>
    /**
     * Wraps iv_background; centerCrop is re-run after every successful background load.
     */
    private lateinit var bgTouchListener: DragZoomTouchListener

    override fun getLayoutId(): Int = R.layout.activity_synthesis

    /**
     * The Picture extra must be checked before picturePath is set, and registerForActivityResult
     * must be called before the activity is started, so this registration has to stay in the
     * creation path.
     */
    override fun init() {
        val topBarLayout = findViewById<QMUITopBarLayout>(R.id.top_bar)
        topBarLayout.setTitle("合成编辑")
        topBarLayout.addLeftImageButton(R.mipmap.icon_back2, R.id.top_bar_left_image)
            .setOnClickListener { onBackClick() }
        topBarLayout.addRightImageButton(R.mipmap.ic_save, R.id.top_bar_right_image)
            .setOnClickListener {
                // Saving runs directly only when AppConfig.saveUnlocked is set; otherwise
                // requestSave decides what happens.
                if (AppConfig.saveUnlocked) {
                    onSave()
                } else {
                    requestSave()
                }
            }

        val path = intent.getStringExtra("Picture")
        // With no path the screen finishes at once and none of the panels, launcher or touch
        // listener are set up.
        if (path == null) {
            finish()
            return
        }

        val magicImageView = findViewById<MagicImageView>(R.id.magic_image)
        magicImageView.setZOrderOnTop(false)

        picturePath = path
        // The first load shows a loading indicator and, because showLoading is true, does not
        // chain a background load.
        loadPicture(true)

        bgTouchListener = DragZoomTouchListener(findViewById<ImageView>(R.id.iv_background))

        pickerLauncher =
            registerForActivityResult(PickerMediaContract(), ActivityResultCallback { result ->
                if (result.isPicker) {
                    // Code 1 replaces the picture, code 2 the background; any other code or a
                    // cancelled pick is ignored.
                    when (result.requestCode) {
                        1 -> {
                            picturePath = result.firstPath
                            loadPicture(true)
                        }
                        2 -> {
                            backgroundPath = result.firstPath
                            loadBackground(true)
                        }
                    }
                }
            })
        setupLayerPanel()
        setupAlphaPanel()
        setupPatternPanel()
        setupFilterPanel()
        setupImmersiveLayout(findViewById<FrameLayout>(R.id.fl_container))
    }

    override fun onBackClick() {
        // Back proceeds only when no panel was open; otherwise one press closes a single panel.
        if (hidePanelsIfOpen()) {
            super.onBackClick()
        }
    }

    override fun onSave() {
        // savePicture is posted to the UI queue, so it starts after super.onSave has returned.
        super.onSave()
        findViewById<QMUITopBarLayout>(R.id.top_bar).post {
            savePicture()
        }
    }

    private fun setupLayerPanel() {
        findViewById<QMUIAlphaImageButton>(R.id.qib_layer).setOnClickListener {
            val layer = findViewById<ConstraintLayout>(R.id.cl_layer)
            animatePanel(true, layer)
        }

        findViewById<QMUIAlphaImageButton>(R.id.qib_layer_close).setOnClickListener {
            val layer = findViewById<ConstraintLayout>(R.id.cl_layer)
            animatePanel(false, layer)
        }

        findViewById<QMUIAlphaImageButton>(R.id.qib_layer_done).setOnClickListener {
            val layer = findViewById<ConstraintLayout>(R.id.cl_layer)
            animatePanel(false, layer)
        }

        findViewById<QMUIAlphaImageButton>(R.id.qib_picker_picture).setOnClickListener {
            pickerLauncher.launch(App.getInstance().pickerParameter.requestCode(1))
        }

        findViewById<QMUIAlphaImageButton>(R.id.qib_picker_background).setOnClickListener {
            pickerLauncher.launch(App.getInstance().pickerParameter.requestCode(2))
        }

        // Swaps the picture and the background, then reloads both
        findViewById<QMUIAlphaImageButton>(R.id.qib_swap).setOnClickListener {
            // Swapping needs both layers, so without a chosen background only an error tip is
            // shown.
            if (backgroundPath.isNullOrEmpty()) {
                showErrorTip(
                    findViewById<QMUITopBarLayout>(R.id.top_bar),
                    "请先选择背景图"
                )
            } else {
                // backgroundPath is non-empty here, so toString yields the real path rather than
                // "null".
                val temp = backgroundPath.toString()
                backgroundPath = picturePath
                picturePath = temp
                // Passing false hides the loading indicator and makes PictureTarget call
                // loadBackground(false) afterwards, on success or failure, so both swapped layers
                // reload one after the other.
                loadPicture(false)
            }
        }
    }

    private fun setupAlphaPanel() {
        findViewById<QMUIAlphaImageButton>(R.id.qib_alpha).setOnClickListener {
            val seekLayout = findViewById<ConstraintLayout>(R.id.cl_alpha)
            animatePanel(true, seekLayout)
        }

        findViewById<QMUIAlphaImageButton>(R.id.qib_alpha_close).setOnClickListener {
            val seekLayout = findViewById<ConstraintLayout>(R.id.cl_alpha)
            animatePanel(false, seekLayout)
        }

        findViewById<QMUIAlphaImageButton>(R.id.qib_alpha_done).setOnClickListener {
            val seekLayout = findViewById<ConstraintLayout>(R.id.cl_alpha)
            animatePanel(false, seekLayout)
        }

        findViewById<SeekBar>(R.id.seek_bar_alpha).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // Progress changes are ignored while dragging; the value is applied only when the
            // touch stops.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // The value is stored even with no background yet, so loadBackground applies it to
                // the next background that arrives.
                alpha = findViewById<SeekBar>(R.id.seek_bar_alpha).progress
                if (backgroundDrawable != null) {
                    // The seek bar value is the transparency of the background
                    backgroundDrawable?.alpha = 255 - alpha
                    // The drawable is set again on the view so the new alpha is redrawn.
                    findViewById<ImageView>(R.id.iv_background)
                        .setImageDrawable(backgroundDrawable)
                }
            }
        })
    }

    private fun setupPatternPanel() {
        findViewById<QMUIAlphaImageButton>(R.id.qib_pattern).setOnClickListener {
            val patternLayout = findViewById<ConstraintLayout>(R.id.cl_pattern)
            animatePanel(true, patternLayout)
        }

        findViewById<QMUIAlphaImageButton>(R.id.qib_pattern_close).setOnClickListener {
            val patternLayout = findViewById<ConstraintLayout>(R.id.cl_pattern)
            animatePanel(false, patternLayout)
        }

        findViewById<QMUIAlphaImageButton>(R.id.qib_pattern_done).setOnClickListener {
            val patternLayout = findViewById<ConstraintLayout>(R.id.cl_pattern)
            animatePanel(false, patternLayout)
        }

        patternAdapter = SynthesisAdapter()
        // A pattern is applied only when a background exists and setSelectedPosition returns true
        // for the tapped item.
        patternAdapter.setOnItemClickListener { _, _, i ->
            if (backgroundDrawable == null) {
                showErrorTip(findViewById<QMUITopBarLayout>(R.id.top_bar), "请先选择背景图")
            } else if (patternAdapter.setSelectedPosition(i)) {
                // A fresh matrix built from the item's pattern replaces any previous filter
                // instead of composing with it.
                val colorMatrix = ColorMatrix()
                colorMatrix.set(
                    patternAdapter.getItem(i).pattern
                )
                backgroundDrawable?.colorFilter = ColorMatrixColorFilter(colorMatrix)
                findViewById<ImageView>(R.id.iv_background).setImageDrawable(backgroundDrawable)
            }
        }
        findViewById<RecyclerView>(R.id.recycler_synthesis_pattern).layoutManager =
            LinearLayoutManager(
                this,
                RecyclerView.HORIZONTAL, false
            )
        (findViewById<RecyclerView>(R.id.recycler_synthesis_pattern).itemAnimator as SimpleItemAnimator)
            .setSupportsChangeAnimations(false)
        findViewById<RecyclerView>(R.id.recycler_synthesis_pattern).adapter = patternAdapter
    }

    private fun setupFilterPanel() {
        findViewById<QMUIAlphaImageButton>(R.id.qib_filter).setOnClickListener {
            val filterLayout = findViewById<ConstraintLayout>(R.id.cl_filter)
            animatePanel(true, filterLayout)
        }

        findViewById<QMUIAlphaImageButton>(R.id.qib_filter_close).setOnClickListener {
            val filterLayout = findViewById<ConstraintLayout>(R.id.cl_filter)
            animatePanel(false, filterLayout)
        }

        findViewById<QMUIAlphaImageButton>(R.id.qib_filter_done).setOnClickListener {
            val filterLayout = findViewById<ConstraintLayout>(R.id.cl_filter)
            animatePanel(false, filterLayout)
        }

        filterAdapter = PatternAdapter()
        // Filters act on the foreground MagicImageView only, and only when setSelectedPosition
        // returns true.
        filterAdapter.setOnItemClickListener { _, _, i ->
            if (filterAdapter.setSelectedPosition(i)) {
                findViewById<MagicImageView>(R.id.magic_image).setFilter(
                    filterAdapter.getItem(i)
                )
            }

        }
        findViewById<RecyclerView>(R.id.recycler_synthesis_filter).layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        (findViewById<RecyclerView>(R.id.recycler_synthesis_filter).itemAnimator as SimpleItemAnimator)
            .setSupportsChangeAnimations(false)
        findViewById<RecyclerView>(R.id.recycler_synthesis_filter).adapter = filterAdapter
    }


    /**
     * Reloads the background from backgroundPath and reapplies the current alpha and pattern, so
     * those settings survive a new background or a swap.
     */
    private fun loadBackground(showLoading: Boolean) {
        if (showLoading) {
            showLoading("正在加载背景")
        }
        Glide.with(this).load(backgroundPath).into(object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                hideLoading()

                val holdView = findViewById<QMUIRadiusImageView2>(R.id.qiv_background)
                // The thumbnail in the layer panel gets its own drawable from the constant state;
                // the !! throws if the resource has none.
                holdView.setImageDrawable(resource.constantState!!.newDrawable())

                backgroundDrawable = resource
                backgroundDrawable?.alpha = 255 - alpha
                // At selected position 0 no color filter is set on the new drawable.
                if (patternAdapter.getSelectedPosition() != 0) {
                    val colorMatrix = ColorMatrix()
                    colorMatrix.set(patternAdapter.selectedItem.pattern)
                    backgroundDrawable?.colorFilter = ColorMatrixColorFilter(colorMatrix)
                }

                val imageView = findViewById<ImageView>(R.id.iv_background)
                imageView.setImageDrawable(backgroundDrawable)

                // centerCrop is posted so it runs after the view has taken the new drawable
                // through layout.
                imageView.post {
                    bgTouchListener.centerCrop()
                }
            }

            // On failure the previous background and backgroundDrawable stay as they were.
            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                hideLoading()
                showErrorTip(findViewById<QMUITopBarLayout>(R.id.top_bar), "背景有误")
            }

            override fun onLoadCleared(placeholder: Drawable?) {
            }
        })
    }

    /**
     * Posting to the container delays the load until the container has been laid out, because
     * PictureTarget sizes the picture from its width and height.
     */
    private fun loadPicture(showLoading: Boolean) {
        findViewById<FrameLayout>(R.id.fl_picture_container).post(PictureLoader(showLoading))
    }

    /**
     * Runs on a worker thread: it bakes a set filter and waits a fixed 1000 ms before reading the
     * bitmap, then overlays it on a capture of the background view and saves it as a JPEG, waits
     * 500 ms, and finishes on the UI thread.
     */
    private fun savePicture() {
        showLoading("正在保存")
        thread {
            val magicImageView = findViewById<MagicImageView>(R.id.magic_image)
            if (magicImageView.getFilterType() != FilterType.NONE) {
                findViewById<MagicImageView>(R.id.magic_image).bakeFilter()
                Thread.sleep(1000)
            }
            BitmapUtils.saveJpg(
                this,
                BitmapUtils.overlay(
                    findViewById<MagicImageView>(R.id.magic_image).getBitmap(),
                    BitmapUtils.captureView(findViewById<ImageView>(R.id.iv_background)))
            )
            Thread.sleep(500)
            runOnUiThread {
                hideLoading()
                Toast.makeText(this, "保存成功~", Toast.LENGTH_SHORT).show()
                // Posts RefreshWorksEvent on the default EventBus before the screen closes.
                org.greenrobot.eventbus.EventBus.getDefault().post(RefreshWorksEvent())
                finish()
            }
        }

    }

    /**
     * Both directions take 200 ms; showing slides up from the bottom and hiding slides back down.
     */
    private fun animatePanel(show: Boolean, view: View) {
        if (show) {
            QMUIViewHelper.slideIn(view, 200, null, true, QMUIDirection.BOTTOM_TO_TOP)
        } else {
            QMUIViewHelper.slideOut(
                view, 200,
                null,
                true,
                QMUIDirection.TOP_TO_BOTTOM
            )
        }
    }

    // Hides the first open panel; returns true only when no panel was open
    private fun hidePanelsIfOpen(): Boolean {
        // Panels are checked in a fixed order (layer, alpha, pattern, filter) and only the first
        // visible one is closed per call.
        val layer = findViewById<ConstraintLayout>(R.id.cl_layer)
        when {
            layer.visibility == View.VISIBLE -> {
                animatePanel(false, layer)
            }
            findViewById<ConstraintLayout>(R.id.cl_alpha).visibility == View.VISIBLE -> {
                animatePanel(false, findViewById<ConstraintLayout>(R.id.cl_alpha))
            }
            findViewById<ConstraintLayout>(R.id.cl_pattern).visibility == View.VISIBLE -> {
                animatePanel(false, findViewById<ConstraintLayout>(R.id.cl_pattern))
            }
            findViewById<ConstraintLayout>(R.id.cl_filter).visibility == View.VISIBLE -> {
                animatePanel(false, findViewById<ConstraintLayout>(R.id.cl_filter))
            }
            else -> {
                return true
            }
        }
        return false
    }


    /**
     * Runnable posted by loadPicture; showLoading both toggles the indicator and marks a swap
     * (false), after which the background is reloaded too.
     */
    private inner class PictureLoader(private val showLoading: Boolean) : Runnable {

        override fun run() {
            if (showLoading) {
                showLoading("正在加载图像")
            }
            Glide.with(this@SynthesisActivity)
                .asBitmap().load(picturePath).into(PictureTarget())
        }

        private inner class PictureTarget : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                hideLoading()

                val holdLayout = findViewById<FrameLayout>(R.id.fl_picture)

                val params = holdLayout.layoutParams
                // Example: a 2000x1000 picture (ratio 2.0) in a 1080x1620 container (ratio about
                // 0.667) takes the first branch and becomes 1080x540; a 1000x2000 picture (ratio
                // 0.5) takes the second and becomes 810x1620.
                val originalRatio = resource.width.toFloat() / resource.height.toFloat()
                val parentRatio =
                    findViewById<FrameLayout>(R.id.fl_picture_container).width.toFloat() / findViewById<FrameLayout>(
                        R.id.fl_picture_container
                    ).height.toFloat()

                // Fit the picture inside its container while keeping the aspect ratio
                if (originalRatio > parentRatio) {
                    params.width = findViewById<FrameLayout>(R.id.fl_picture_container).width
                    params.height =
                        (findViewById<FrameLayout>(R.id.fl_picture_container).width / originalRatio).toInt()
                } else {
                    params.width =
                        (originalRatio * findViewById<FrameLayout>(R.id.fl_picture_container).height).toInt()
                    params.height = findViewById<FrameLayout>(R.id.fl_picture_container).height
                }

                findViewById<FrameLayout>(R.id.fl_picture).layoutParams = params

                // refresh is called after the new bitmap is set so the view redraws it.
                findViewById<MagicImageView>(R.id.magic_image).setImageBitmap(resource)
                findViewById<MagicImageView>(R.id.magic_image).refresh()

                findViewById<QMUIRadiusImageView2>(R.id.qiv_picture).setImageBitmap(resource)

                // On the swap path the background is reloaded only after the picture has finished,
                // whether it loaded or failed.
                if (!showLoading) {
                    loadBackground(false)
                }
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                hideLoading()
                showErrorTip(findViewById<QMUITopBarLayout>(R.id.top_bar), "图像有误")

                if (!showLoading) {
                    loadBackground(false)
                }
            }

            override fun onLoadCleared(placeholder: Drawable?) {
            }
        }
    }


    companion object Starter {

        /**
         * A null context starts nothing; the path travels as the Picture extra that init reads.
         */
        fun start(context: Context?, picture: String) {
            context?.let {
                context.startActivity<SynthesisActivity>(
                    "Picture" to picture
                )
            }
        }
    }
}
