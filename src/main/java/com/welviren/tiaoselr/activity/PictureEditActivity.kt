package com.welviren.tiaoselr.activity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.welviren.tiaoselr.entity.PickerMediaParameter
import com.welviren.tiaoselr.view.PickerMediaContract
import com.google.android.material.tabs.TabLayout
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.welviren.tiaoselr.R
import com.welviren.tiaoselr.adapter.ColorFilterAdapter
import com.welviren.tiaoselr.adapter.FilterStyleAdapter
import com.welviren.tiaoselr.adapter.OverlyingAdapter
import com.welviren.tiaoselr.adapter.TypefaceAdapter
import com.welviren.tiaoselr.base.BaseActivity
import com.welviren.tiaoselr.entity.PictureOverlingModel
import com.welviren.tiaoselr.entity.RefreshWorksEvent
import com.welviren.tiaoselr.util.BitmapUtils
import com.welviren.tiaoselr.view.ColorPickerDialog
import com.xinlan.imageeditlibrary.editimage.fliter.PhotoProcessing
import com.zero.magicshow.core.widget.MagicImageView
import com.zero.magicshow.core.widget.TwoLineSeekBar
import com.zero.magicshow.crop.CropImageView
import com.zero.magicshow.crop.CropRatio
import com.zero.magicshow.crop.CropRatioAdapter
import com.zero.magicshow.filter.FilterType
import com.zero.magicshow.stickers.DrawableSticker
import com.zero.magicshow.stickers.Sticker
import com.zero.magicshow.stickers.StickerHelper
import com.zero.magicshow.stickers.StickerView
import com.zero.magicshow.stickers.TextSticker
import com.zero.magicshow.widget.GraffitiView
import com.zero.magicshow.widget.MosaicView
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import java.util.ArrayList
import kotlin.concurrent.thread
import kotlin.math.roundToInt

class PictureEditActivity : BaseActivity() {

    companion object {
        /**
         * Does nothing when context is null; otherwise starts the editor with the picture path
         * under the "Picture" key, which init reads back.
         */
        fun launch(context: Context?, picture: String) {
            context?.run {
                startActivity<PictureEditActivity>("Picture" to picture)
            }
        }
    }

    /**
     * Colour for new and restyled text stickers; it starts at 0 and becomes the first real palette
     * colour once loadTypefacesAndColors finishes.
     */
    private var textColor = 0
    private lateinit var overlingAdapter: OverlyingAdapter
    private lateinit var mPicture: String
    private lateinit var filterAdapter: FilterStyleAdapter
    /**
     * Which adjustment the two-line slider currently drives; the radio group listener sets it, and
     * it is passed with each mapped value to setAdjust.
     */
    private var filterStyle = FilterType.BRIGHTNESS
    private lateinit var graffitiColorAdapter: ColorFilterAdapter
    private lateinit var textColorAdapter: ColorFilterAdapter
    private lateinit var typefaceAdapter: TypefaceAdapter
    /**
     * Once true, commits leave their panels visible and showEditLayers saves instead of restoring
     * layers; it is never set back because saving finishes the activity.
     */
    private var saving = false
    private var mediaPickerLauncher: ActivityResultLauncher<PickerMediaParameter>? = null

    // Pending action run in adCloseCallBack: 1 filter, 2 add text, 3 pick overlay, 4 save
    private var toDo = -1

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.top_bar).run {
            addLeftImageButton(R.mipmap.icon_back2, R.id.top_bar_left_image).setOnClickListener { doOnBackPressed() }
            addRightImageButton(R.mipmap.ic_save, R.id.top_bar_right_image).setOnClickListener {
                toDo = 4
                showInterstitialAd()
            }
        }
        mPicture = intent.getStringExtra("Picture") ?: ""
        if (mPicture.isEmpty()) {
            finish()
            return
        }

        findViewById<MagicImageView>(R.id.magic_image).setZOrderOnTop(false)
        // Posted so the container is laid out before loadPicture runs; showBitmap divides by the
        // container's width and height to size the frame.
        findViewById<FrameLayout>(R.id.fl_picture_container).post { loadPicture() }
        showBannerAd(findViewById(R.id.bannerView))
        initViews()
    }

    override fun getLayoutId() = R.layout.activity_picture_edit

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        findViewById<QMUITopBarLayout>(R.id.top_bar).post {
            when (toDo) {
                1 -> {
                    // Applies the stored filter position, highlights it and resets filterPosition
                    // to -1 so the same choice is not applied again.
                    if (filterPosition != -1) {
                        findViewById<MagicImageView>(R.id.magic_image).setFilter(filterAdapter.getItem(filterPosition))
                        filterAdapter.setSelectedPosition(filterPosition)
                        filterPosition = -1
                    }
                }

                2 -> {
                    showAddTextDialog()
                }
                3 -> {
                    mediaPickerLauncher!!.launch(PickerMediaParameter())
                }
                4 -> {
                    // Marks the save, then commits the open tab; its apply path ends in
                    // showEditLayers, which sees saving and calls savePicture, so any confirm
                    // dialog for that tab is answered before the picture is written.
                    saving = true
                    findViewById<TabLayout>(R.id.tl_edit).run {
                        val position = selectedTabPosition
                        commitTab(position)
                    }
                }
            }
            toDo = -1
        }
    }

    /**
     * Filter index waiting to be applied from adCloseCallBack; -1 when nothing is waiting.
     */
    private var filterPosition = -1

    /**
     * The mosaic buttons start painting or clear the mosaic view directly, without going through
     * commitTab.
     */
    private fun initViews() {
        initTabs()
        initFilterList()
        initGraffiti()
        initTextEditor()
        initCropList()
        initAdjustControls()
        findViewById<QMUIAlphaTextView>(R.id.tv_mosaic_graffiti).setOnClickListener {
            findViewById<MosaicView>(R.id.mosaic_view).startPainting()
        }
        findViewById<QMUIAlphaTextView>(R.id.tv_mosaic_eraser).setOnClickListener {
            findViewById<MosaicView>(R.id.mosaic_view).clear()
        }
        initOverlying()
        initBeautySeekBars()
    }

    /**
     * Both beauty sliders preview only when the finger lifts, so each drag triggers one background
     * pass instead of one per progress step.
     */
    private fun initBeautySeekBars() {
        findViewById<SeekBar>(R.id.seek_bar_beauty1).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                previewBeauty()
            }

        })
        findViewById<SeekBar>(R.id.seek_bar_beauty2).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                previewBeauty()
            }

        })
    }

    // Picture before the beauty preview was applied
    private var beautyBitmap: Bitmap? = null
    /**
     * Caches the picture on the first preview and always processes a fresh copy of that cache, so
     * moving the sliders again replaces the previous effect instead of stacking on it. With both
     * sliders at 0 it restores the cached picture. The second slider's progress is passed as is
     * and the first's is divided by 10, e.g. progress 5 becomes 0.5f; work runs on a worker thread
     * and the result is shown back on the UI thread.
     */
    private fun previewBeauty() {
        if (null == beautyBitmap) {
            beautyBitmap = findViewById<MagicImageView>(R.id.magic_image).bitmap
        }
        if (findViewById<SeekBar>(R.id.seek_bar_beauty1).progress == 0 && findViewById<SeekBar>(R.id.seek_bar_beauty2).progress == 0) {
            setPictureBitmap(beautyBitmap)
            return
        }
        showLoading("")
        thread {
            // copy(ARGB_8888, true) gives a mutable bitmap for handleSmoothAndWhiteSkin to write
            // into, and the processed result is read from this same bitmap, leaving beautyBitmap
            // untouched.
            val bitmap = Bitmap.createBitmap(beautyBitmap!!.copy(Bitmap.Config.ARGB_8888, true))
            PhotoProcessing.handleSmoothAndWhiteSkin(bitmap, findViewById<SeekBar>(R.id.seek_bar_beauty2).progress.toFloat(), findViewById<SeekBar>(R.id.seek_bar_beauty1).progress / 10.0f)
            runOnUiThread {
                hideLoading()
                setPictureBitmap(bitmap)
            }
        }
    }

    /**
     * Ratio clicks switch the crop view between free and fixed aspect; a ratio is set only for
     * fixed entries, so a free entry stops enforcing the last ratio without changing it.
     */
    private fun initCropList() {
        findViewById<RecyclerView>(R.id.recycler_crop).run {
            layoutManager = LinearLayoutManager(this@PictureEditActivity, LinearLayoutManager.HORIZONTAL, false)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        findViewById<RecyclerView>(R.id.recycler_crop).adapter = CropRatioAdapter().apply {
            setSelectedColor(ContextCompat.getColor(this@PictureEditActivity, R.color.colorPrimary))
            setNormalColor(Color.WHITE)
            setOnRatioClickListener(object : CropRatioAdapter.OnRatioClickListener {
                override fun onRatioClick(item: CropRatio) {
                    findViewById<CropImageView>(R.id.crop_view).setFixedAspectRatio(item.isFixed)
                    if (item.isFixed) {
                        findViewById<CropImageView>(R.id.crop_view).setAspectRatio(item.ratioX, item.ratioY)
                    }
                }
            })
        }
        // Replaces the picture with the cropped region through showBitmap, which also resizes the
        // frame to the new aspect ratio and reloads the mosaic and crop views.
        findViewById<QMUIAlphaImageButton>(R.id.ib_crop_rotate).setOnClickListener {
            showBitmap(findViewById<CropImageView>(R.id.crop_view).getCroppedImage())
        }
    }

    /**
     * Positions 0 to 2 apply at once; higher positions are stored in filterPosition and applied by
     * adCloseCallBack after the video ad closes. Example: tapping position 4 shows the ad and
     * keeps the current filter until the ad closes. Taps that canSelect rejects do nothing.
     */
    private fun initFilterList() {
        filterAdapter = FilterStyleAdapter().apply {
            setOnItemClickListener { _, _, position ->
                if (filterAdapter.canSelect(position)) {
                    filterPosition = position
                    toDo = 1
                    if (filterPosition < 3) {
                        findViewById<MagicImageView>(R.id.magic_image).setFilter(filterAdapter.getItem(position))
                        filterAdapter.setSelectedPosition(filterPosition)
                    } else {
                        showVideoAd()
                    }
                }
            }
        }

        findViewById<RecyclerView>(R.id.recycler_picture_filter).run {
            layoutManager = LinearLayoutManager(this@PictureEditActivity, LinearLayoutManager.HORIZONTAL, false)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        findViewById<RecyclerView>(R.id.recycler_picture_filter).run {
            adapter = filterAdapter
        }
    }

    /**
     * Colour entry 0 is the 0 placeholder added by loadTypefacesAndColors and opens a colour
     * picker seeded with the brush colour; a picked colour marks entry 0 as selected. Other
     * entries set the brush colour only when setSelectedPosition returns true.
     */
    private fun initGraffiti() {
        graffitiColorAdapter = ColorFilterAdapter().apply {
            setOnItemClickListener { _, _, position ->
                if (0 == position) {
                    ColorPickerDialog(false).setColor(findViewById<GraffitiView>(R.id.graffiti_view).color).setOnColorListener(object : ColorPickerDialog.OnColorListener {
                        override fun onEnsure(color: Int) {
                            graffitiColorAdapter.setSelectedPosition(0)
                            findViewById<GraffitiView>(R.id.graffiti_view).color = color
                        }
                    }).show(supportFragmentManager, "GRAFFITI_COLOR")
                } else if (graffitiColorAdapter.setSelectedPosition(position)) {
                    findViewById<GraffitiView>(R.id.graffiti_view).color = graffitiColorAdapter.getItem(position)
                }
            }
        }

        findViewById<RecyclerView>(R.id.recycler_graffiti_color).run {
            layoutManager = LinearLayoutManager(this@PictureEditActivity, LinearLayoutManager.HORIZONTAL, false)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        findViewById<RecyclerView>(R.id.recycler_graffiti_color).run {
            adapter = graffitiColorAdapter
        }
        // Switching tools swaps the selected state of the two buttons and moves the size slider to
        // the active tool's width minus 5, the inverse of the +5 used when the slider stops; e.g.
        // an eraser width of 20 shows as progress 15.
        findViewById<QMUIAlphaImageButton>(R.id.qib_eraser).setOnClickListener {
            if (!findViewById<ImageButton>(R.id.qib_eraser).isSelected) {
                findViewById<ImageButton>(R.id.qib_graffiti).isSelected = false
                findViewById<ImageButton>(R.id.qib_eraser).isSelected = true
                findViewById<GraffitiView>(R.id.graffiti_view).setEraser(true)
                findViewById<SeekBar>(R.id.seek_bar_size).progress = findViewById<GraffitiView>(R.id.graffiti_view).eraserWidth.toInt() - 5
            }
        }
        // The brush button starts selected, so the first eraser tap takes the switch branch.
        findViewById<ImageButton>(R.id.qib_graffiti).isSelected = true

        findViewById<QMUIAlphaImageButton>(R.id.qib_graffiti).setOnClickListener {
            if (!findViewById<ImageButton>(R.id.qib_graffiti).isSelected) {
                findViewById<ImageButton>(R.id.qib_eraser).isSelected = false
                findViewById<ImageButton>(R.id.qib_graffiti).isSelected = true
                findViewById<GraffitiView>(R.id.graffiti_view).setEraser(false)
                findViewById<SeekBar>(R.id.seek_bar_size).progress = findViewById<GraffitiView>(R.id.graffiti_view).graffitiWidth.toInt() - 5
            }
        }
        // Slider progress plus 5 becomes the width of whichever tool is active, so progress 0
        // gives a width of 5 and moving the slider never reaches 0.
        findViewById<SeekBar>(R.id.seek_bar_size).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (findViewById<GraffitiView>(R.id.graffiti_view).isEraser) {
                    findViewById<GraffitiView>(R.id.graffiti_view).setEraserWidth(findViewById<SeekBar>(R.id.seek_bar_size).progress + 5.0f)
                } else {
                    findViewById<GraffitiView>(R.id.graffiti_view).setGraffitiWidth(findViewById<SeekBar>(R.id.seek_bar_size).progress + 5.0f)
                }
            }
        })
    }

    /**
     * Overlay stickers live in the same sticker view as text stickers, and the adapter list
     * mirrors only the DrawableSticker ones: deleting one in the view removes its entry, and
     * picking an image adds both the sticker and the entry.
     */
    private fun initOverlying() {
        findViewById<StickerView>(R.id.sticker_view).setOnDeleteStickerListener(object : StickerView.OnDeleteStickerListener {
            override fun onDeleteSticker(sticker: Sticker?) {
                if (sticker is DrawableSticker) {
                    overlingAdapter.removeSticker(sticker)
                }
            }

        })
        findViewById<StickerView>(R.id.sticker_view).setOnCheckStickerListener(object : StickerView.OnCheckStickerListener {
            override fun onCheckSticker(curSticker: Sticker?) {
                if (curSticker is DrawableSticker) {
                    findViewById<TextView>(R.id.tv_overlying_alpha).visibility = View.VISIBLE
                    findViewById<SeekBar>(R.id.seek_bar_overlying_alpha).visibility = View.VISIBLE
                    // The alpha sliders show transparency, 255 minus the sticker's alpha, so a
                    // fully opaque sticker reads 0 and alpha 55 reads 200. Selecting a text
                    // sticker syncs the text slider but leaves the overlay controls as they were;
                    // selecting nothing hides them.
                    findViewById<SeekBar>(R.id.seek_bar_overlying_alpha).progress = 255 - curSticker.alpha
                } else if (curSticker is TextSticker) {
                    findViewById<SeekBar>(R.id.seek_bar_text_alpha).progress = 255 - curSticker.alpha
                } else {
                    findViewById<TextView>(R.id.tv_overlying_alpha).visibility = View.INVISIBLE
                    findViewById<SeekBar>(R.id.seek_bar_overlying_alpha).visibility = View.INVISIBLE
                }
            }

        })
        findViewById<SeekBar>(R.id.seek_bar_overlying_alpha).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // Writes 255 minus progress back as the selected overlay's alpha and redraws; nothing
            // happens when the current sticker is not a DrawableSticker.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val sticker = findViewById<StickerView>(R.id.sticker_view).currentSticker
                if (sticker is DrawableSticker) {
                    sticker.alpha = 255 - findViewById<SeekBar>(R.id.seek_bar_overlying_alpha).progress
                    findViewById<StickerView>(R.id.sticker_view).invalidate()
                }
            }
        })
        // A result without a pick is ignored. Glide loads the picked path as a Drawable, and the
        // sticker and its list model are created only when the load succeeds, so a failed load
        // adds nothing.
        mediaPickerLauncher = registerForActivityResult(PickerMediaContract()) {
            if (!it.isPicker) {
                return@registerForActivityResult
            }
            Glide.with(this@PictureEditActivity).load(it.firstPath).into(object : CustomTarget<Drawable>() {
                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    val sticker = DrawableSticker(resource)
                    val model = PictureOverlingModel(sticker, it.firstPath)
                    overlingAdapter.addData(model)
                    findViewById<StickerView>(R.id.sticker_view).addSticker(sticker)
                }

            })
        }
        // Picking an overlay waits for the video ad; adCloseCallBack then launches the picker.
        findViewById<QMUIAlphaImageButton>(R.id.ib_overlying_create).setOnClickListener {
            toDo = 3
            showVideoAd()
        }

        // Tapping an entry makes its sticker the current one in the sticker view, which fires the
        // check listener above.
        overlingAdapter = OverlyingAdapter().apply {
            setOnItemClickListener { _, _, position ->
                findViewById<StickerView>(R.id.sticker_view).currentSticker = getItem(position).sticker
            }
        }
        findViewById<RecyclerView>(R.id.recycler_overlying).run {
            layoutManager = LinearLayoutManager(this@PictureEditActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = overlingAdapter
        }
    }

    /**
     * Tab positions 0 to 7 are the indices that onTabSelected, commitTab and showEditLayers switch
     * on, so reordering the labels here means changing all three.
     */
    private fun initTabs() {
        val items = arrayOf("滤镜", "涂鸦", "文字", "裁剪", "调整","马赛克","叠加","美颜美白")
        for (item in items) {
            val tabItem = findViewById<TabLayout>(R.id.tl_edit).newTab()
            tabItem.setText(item)
            findViewById<TabLayout>(R.id.tl_edit).addTab(tabItem)
        }
        // Registered after the tabs are added, so adding them fires no callback here. Leaving a
        // tab commits it through commitTab; entering a tab only makes its panel visible.
        findViewById<TabLayout>(R.id.tl_edit).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                commitTab(tab?.position)
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                when (tab?.position) {
                    0 -> {
                        findViewById<RecyclerView>(R.id.recycler_picture_filter).visibility = View.VISIBLE
                    }
                    1 -> {
                        findViewById<GraffitiView>(R.id.graffiti_view).visibility = View.VISIBLE
                        findViewById<ConstraintLayout>(R.id.cl_graffiti).visibility = View.VISIBLE
                    }
                    2 -> {
                        findViewById<ConstraintLayout>(R.id.cl_text).run {
                            visibility = View.VISIBLE
                        }
                    }
                    3 -> {
                        findViewById<ConstraintLayout>(R.id.cl_crop).run {
                            visibility = View.VISIBLE
                        }
                    }
                    // Entering adjust installs the IMAGE_ADJUST filter and checks brightness,
                    // which fires the radio listener that configures the slider; after resetAdjust
                    // clears the check, this fires the listener again on the next visit.
                    4 -> {
                        findViewById<MagicImageView>(R.id.magic_image).setFilter(FilterType.IMAGE_ADJUST)
                        findViewById<ConstraintLayout>(R.id.cl_adjust).run {
                            visibility = View.VISIBLE
                        }
                        findViewById<RadioGroup>(R.id.rg_adjust).check(R.id.rb_adjust_brightness)
                    }
                    5 -> {
                        findViewById<ConstraintLayout>(R.id.cl_mosaic).run {
                            visibility = View.VISIBLE
                        }
                    }
                    6 -> {
                        findViewById<ConstraintLayout>(R.id.cl_overlying).run {
                            visibility = View.VISIBLE
                        }
                    }
                    7 -> {
                        findViewById<ConstraintLayout>(R.id.cl_beauty).run {
                            visibility = View.VISIBLE
                        }
                    }
                }
            }

        })
    }

    /**
     * Typeface and colour choices restyle the current text sticker at once and also become the
     * style for text added later; typeface changes call fitToText so the sticker bounds follow the
     * new font.
     */
    private fun initTextEditor() {
        typefaceAdapter = TypefaceAdapter().apply {
            setOnItemClickListener { _, _, position ->
                if (typefaceAdapter.setSelectedPosition(position)) {
                    val currentSticker = findViewById<StickerView>(R.id.sticker_view).currentSticker
                    if (currentSticker is TextSticker) {
                        currentSticker.setTypeface(typefaceAdapter.getItem(position))
                        currentSticker.fitToText()
                        findViewById<StickerView>(R.id.sticker_view).invalidate()
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.recycler_text_typeface).run {
            layoutManager = LinearLayoutManager(this@PictureEditActivity, LinearLayoutManager.HORIZONTAL, false)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        findViewById<RecyclerView>(R.id.recycler_text_typeface).run {
            adapter = typefaceAdapter
        }

        textColorAdapter = ColorFilterAdapter().apply {
            setOnItemClickListener { _, _, position ->
                if (0 == position) {
                    // Same placeholder scheme as the graffiti palette: entry 0 opens a picker
                    // seeded with textColor, and other entries apply only when setSelectedPosition
                    // returns true.
                    ColorPickerDialog(false).setColor(textColor).setOnColorListener(object : ColorPickerDialog.OnColorListener {
                        override fun onEnsure(color: Int) {
                            textColorAdapter.setSelectedPosition(0)
                            setTextColor(color)
                        }
                    }).show(supportFragmentManager, "TEXT_COLOR")
                } else if (textColorAdapter.setSelectedPosition(position)) {
                    setTextColor(textColorAdapter.getItem(position))
                }
            }
        }
        findViewById<RecyclerView>(R.id.recycler_text_color).run {
            layoutManager = LinearLayoutManager(this@PictureEditActivity, LinearLayoutManager.HORIZONTAL, false)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        findViewById<RecyclerView>(R.id.recycler_text_color).run {
            adapter = textColorAdapter
        }

        findViewById<SeekBar>(R.id.seek_bar_text_alpha).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // Alpha is applied only to a selected TextSticker; the same slider value also sets the
            // alpha of text added through showAddTextDialog.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val sticker = findViewById<StickerView>(R.id.sticker_view).currentSticker
                if (sticker is TextSticker) {
                    sticker.alpha = 255 - findViewById<SeekBar>(R.id.seek_bar_text_alpha).progress
                    findViewById<StickerView>(R.id.sticker_view).invalidate()
                }
            }
        })
        // Adding text waits for the video ad; adCloseCallBack then opens showAddTextDialog.
        findViewById<QMUIAlphaImageButton>(R.id.ib_micro_band_add_text).setOnClickListener {
            toDo = 2
            showVideoAd()
        }

        loadTypefacesAndColors()
    }

    /**
     * Builds both lists on a worker thread: Typeface.DEFAULT first, then one typeface per file
     * under the typeface asset folder, skipped when the folder list is null. The colour list
     * starts with 0 as the entry for the custom picker, so index 1 is the first real colour; the
     * same list is handed to both colour adapters on the UI thread.
     */
    private fun loadTypefacesAndColors() {
        thread {
            val typefaceList: ArrayList<Typeface> = arrayListOf()
            typefaceList.add(Typeface.DEFAULT)
            val fonts = assets.list("typeface")
            fonts?.let {
                for (font in fonts) {
                    println("typeface/$font")
                    typefaceList.add(Typeface.createFromAsset(assets, "typeface/$font"))
                }
            }

            val colorArray = arrayOf("#E02020", "#FA6400", "#F7B500", "#6DD400", "#44D7B6", "#32C5FF", "#0091FF", "#6236FF", "#B620E0", "#2024E0")
            val colorList: ArrayList<Int> = arrayListOf()
            colorList.add(0)
            for (color in colorArray) {
                colorList.add(Color.parseColor(color))
            }
            runOnUiThread {
                typefaceAdapter.run {
                    setList(typefaceList)

                }
                textColorAdapter.run {
                    setList(colorList)
                }
                graffitiColorAdapter.run {
                    setList(colorList)
                    findViewById<GraffitiView>(R.id.graffiti_view).run {
                        // Index 1, not 0, because entry 0 is the picker placeholder rather than a
                        // colour.
                        color = colorList[1]
                    }
                }

                textColor = colorList[1]

            }
        }

    }

    /**
     * Shows a loading state until Glide delivers the bitmap; on failure it toasts and finishes,
     * since every edit needs the picture.
     */
    private fun loadPicture() {
        showLoading("正在加载图片")
        Glide.with(this).asBitmap().load(mPicture).into(object : CustomTarget<Bitmap>() {
            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                hideLoading()
                Toast.makeText(this@PictureEditActivity, "图片错误", Toast.LENGTH_SHORT).show()
                finish()
            }

            override fun onLoadCleared(placeholder: Drawable?) {
            }

            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                hideLoading()
                showBitmap(resource)
            }

        })
    }

    // Resizes the picture frame to the bitmap's aspect ratio inside the container
    private fun showBitmap(bitmap: Bitmap?) {
        // Fits the frame to the bitmap's aspect ratio inside the container, filling the width when
        // the image is relatively wider and the height otherwise. Example: a 1080x1440 container
        // (0.75) with a 4000x3000 image (1.33) gets a 1080x810 frame; a 3000x4000 image (0.75)
        // takes the else branch and gets 1080x1440. A null bitmap changes nothing.
        bitmap ?: return
        findViewById<FrameLayout>(R.id.fl_picture).run {
            val layoutParams = layoutParams
            val imageRatio = bitmap.width.toFloat() / bitmap.height
            val layoutRatio = this@PictureEditActivity.findViewById<FrameLayout>(R.id.fl_picture_container).width.toFloat() / this@PictureEditActivity.findViewById<FrameLayout>(R.id.fl_picture_container).height
            if (imageRatio > layoutRatio) {
                layoutParams.width = this@PictureEditActivity.findViewById<FrameLayout>(R.id.fl_picture_container).width
                layoutParams.height = (this@PictureEditActivity.findViewById<FrameLayout>(R.id.fl_picture_container).width / imageRatio).toInt()
            } else {
                layoutParams.width = (imageRatio * this@PictureEditActivity.findViewById<FrameLayout>(R.id.fl_picture_container).height).toInt()
                layoutParams.height = this@PictureEditActivity.findViewById<FrameLayout>(R.id.fl_picture_container).height
            }
            setLayoutParams(layoutParams)
        }
        // Only after resizing is the bitmap shown and handed on to the mosaic and crop views.
        findViewById<MagicImageView>(R.id.magic_image).run {
            setImageBitmap(bitmap)
            refresh()
        }
        setMosaicAndCropBitmap(bitmap)
    }

    /**
     * Stores the colour for future text and recolours the current sticker only when it is a
     * TextSticker.
     */
    private fun setTextColor(color: Int) {
        textColor = color
        val sticker = findViewById<StickerView>(R.id.sticker_view).currentSticker
        if (sticker is TextSticker) {
            sticker.setTextColor(textColor)
            findViewById<StickerView>(R.id.sticker_view).invalidate()
        }

    }

    /**
     * Each radio button picks the filter type and reloads the slider with its range and the value
     * last stored for it, so switching between adjustments keeps each one's setting. Contrast
     * passes -50 as the third setRange argument where the others pass 0, matching contrast's -50
     * starting value; hue alone spans 0 to 360.
     */
    private fun initAdjustControls() {
        findViewById<RadioGroup>(R.id.rg_adjust).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_adjust_brightness -> {
                    filterStyle = FilterType.BRIGHTNESS
                    findViewById<TwoLineSeekBar>(R.id.two_line_seek_bar).run {
                        reset()
                        setRange(-100, 100, 0, 1.0f)
                        setValue(brightness)
                    }
                }
                R.id.rb_adjust_contrast -> {
                    filterStyle = FilterType.CONTRAST
                    findViewById<TwoLineSeekBar>(R.id.two_line_seek_bar).run {
                        reset()
                        setRange(-100, 100, -50, 1.0f)
                        setValue(contrast)
                    }
                }
                R.id.rb_adjust_exposure -> {
                    filterStyle = FilterType.EXPOSURE
                    findViewById<TwoLineSeekBar>(R.id.two_line_seek_bar).run {
                        reset()
                        setRange(-100, 100, 0, 1.0f)
                        setValue(exposure)
                    }
                }
                R.id.rb_adjust_hue -> {
                    filterStyle = FilterType.HUE
                    findViewById<TwoLineSeekBar>(R.id.two_line_seek_bar).run {
                        reset()
                        setRange(0, 360, 0, 1.0f)
                        setValue(hue)
                    }
                }
                R.id.rb_adjust_saturation -> {
                    filterStyle = FilterType.SATURATION
                    findViewById<TwoLineSeekBar>(R.id.two_line_seek_bar).run {
                        reset()
                        setRange(-100, 100, 0, 1.0f)
                        setValue(saturation)
                    }
                }
                R.id.rb_adjust_sharpening -> {
                    filterStyle = FilterType.SHARPEN
                    findViewById<TwoLineSeekBar>(R.id.two_line_seek_bar).run {
                        reset()
                        setRange(-100, 100, 0, 1.0f)
                        setValue(sharpening)
                    }
                }
            }

        }
        // Every slider move maps the value and pushes it straight to the image; nothing is done
        // when the drag stops.
        findViewById<TwoLineSeekBar>(R.id.two_line_seek_bar).setOnSeekChangeListener(object : TwoLineSeekBar.OnSeekChangeListener {
            override fun onSeekChanged(value: Float, step: Float) {
                findViewById<MagicImageView>(R.id.magic_image).setAdjust(mapAdjustValue(value), filterStyle)
            }

            override fun onSeekStopped(value: Float, step: Float) {
            }
        })
    }

    // Stores the slider value for the checked adjustment and maps it to the filter's range
    private fun mapAdjustValue(value: Float): Float {
        // The -100..100 sliders become a 0..100 percent through (value + 100) / 2, and hue's
        // 0..360 through 100 * value / 360. Examples: brightness 40 gives 70 percent and 0.2;
        // contrast -50 gives 25 percent and 1.0; saturation 0 gives 50 percent and 1.0; hue 180
        // gives 50 percent and 180. With no button checked it returns 0 and stores nothing.
        return when (findViewById<RadioGroup>(R.id.rg_adjust).checkedRadioButtonId) {
            R.id.rb_adjust_brightness -> {
                brightness = value
                mapRange(((value + 100) / 2).roundToInt(), -.5f, .5f)
            }
            R.id.rb_adjust_contrast -> {
                contrast = value
                mapRange(((value + 100) / 2).roundToInt(), 0f, 4f)
            }
            R.id.rb_adjust_exposure -> {
                exposure = value
                mapRange(((value + 100) / 2).roundToInt(), -2f, 2f)
            }
            R.id.rb_adjust_hue -> {
                hue = value
                mapRange((100 * value / 360).roundToInt(), 0f, 360f)
            }
            R.id.rb_adjust_saturation -> {
                saturation = value
                mapRange(((value + 100) / 2).roundToInt(), 0f, 2f)
            }
            R.id.rb_adjust_sharpening -> {
                sharpening = value
                mapRange(((value + 100) / 2).roundToInt(), -4f, 4f)
            }
            else -> 0f
        }
    }

    /**
     * Linear interpolation from a 0..100 percent onto min..max; percent 0 returns min and 100
     * returns max, e.g. (25, 0, 4) gives 1.0.
     */
    private fun mapRange(percent: Int, min: Float, max: Float): Float {
        return (max - min) * percent / 100 + min
    }

    /**
     * Last slider value per adjustment, in slider units; these starting values are what
     * applyAdjust treats as unchanged and what resetAdjust restores.
     */
    private var brightness = 0.0f
    private var hue = 0.0f
    private var contrast = -50.0f
    private var saturation = 0.0f
    private var exposure = 0.0f
    private var sharpening = 0.0f


    /**
     * Finishes the edit of the given tab; a null index does nothing. Crop has no confirm step: it
     * hides the crop layer, and its panel too unless saving, before showEditLayers.
     */
    private fun commitTab(tabIndex: Int?) {
        when (tabIndex) {
            0 -> {
                applyFilter()
            }
            1 -> {
                applyGraffiti()
            }
            2 -> {
                applyText()
            }
            3 -> {
                findViewById<CropImageView>(R.id.crop_view).visibility = View.GONE
                if (!saving) {
                    findViewById<ConstraintLayout>(R.id.cl_crop).visibility = View.GONE
                }
                showEditLayers()
            }
            4 -> {
                applyAdjust()
            }
            5 -> {
                applyMosaic()
            }
            6 -> {
                applyOverlying()
            }
            7 -> {
                applyBeauty()
            }
        }
    }

    /**
     * Both sliders at 0 means nothing to keep, so the cached original is dropped. Otherwise
     * discarding shows a copy of the cached original again, undoing the preview, while applying
     * keeps the previewed picture; both paths clear the cache and zero the sliders so the next
     * preview caches the picture as it then stands.
     */
    private fun applyBeauty() {
        if (!saving) {
            findViewById<ConstraintLayout>(R.id.cl_beauty).visibility = View.GONE
        }

        if (findViewById<SeekBar>(R.id.seek_bar_beauty1).progress == 0
                && findViewById<SeekBar>(R.id.seek_bar_beauty2).progress == 0) {
            beautyBitmap = null
            showEditLayers()
            return
        }
        showConfirmDialog("是否应用当前美颜？", {
            setPictureBitmap(Bitmap.createBitmap(beautyBitmap!!))
            beautyBitmap = null
            findViewById<SeekBar>(R.id.seek_bar_beauty1).progress = 0
            findViewById<SeekBar>(R.id.seek_bar_beauty2).progress = 0
            showEditLayers()
        }, {
            beautyBitmap = null
            findViewById<SeekBar>(R.id.seek_bar_beauty1).progress = 0
            findViewById<SeekBar>(R.id.seek_bar_beauty2).progress = 0
            showEditLayers()
        })
    }

    private fun applyOverlying() {
        if (!saving) {
            findViewById<ConstraintLayout>(R.id.cl_overlying).visibility = View.GONE
        }
        // Discarding removes every sticker; applying renders the stickers, merges them onto the
        // current picture and then removes them. Either way the overlay list is emptied and the
        // alpha controls hidden, and because text and overlays share one sticker view, any text
        // stickers go too.
        if (!findViewById<StickerView>(R.id.sticker_view).isEmpty) {
            showConfirmDialog("是否应用当前叠加？", {
                findViewById<StickerView>(R.id.sticker_view).removeAllStickers()
                overlingAdapter.setList(mutableListOf())
                findViewById<TextView>(R.id.tv_overlying_alpha).visibility = View.INVISIBLE
                findViewById<SeekBar>(R.id.seek_bar_overlying_alpha).visibility = View.INVISIBLE
                showEditLayers()
            }, {
                findViewById<StickerView>(R.id.sticker_view).isLocked = true
                setPictureBitmap(BitmapUtils.mergeBitmap(findViewById<MagicImageView>(R.id.magic_image).bitmap, findViewById<StickerView>(R.id.sticker_view).createStickersBitmap()))
                findViewById<StickerView>(R.id.sticker_view).isLocked = false
                findViewById<StickerView>(R.id.sticker_view).removeAllStickers()
                overlingAdapter.setList(mutableListOf())
                findViewById<TextView>(R.id.tv_overlying_alpha).visibility = View.INVISIBLE
                findViewById<SeekBar>(R.id.seek_bar_overlying_alpha).visibility = View.INVISIBLE
                showEditLayers()
            })
        } else {
            showEditLayers()
        }
    }

    private fun applyMosaic() {
        if (!saving) {
            findViewById<ConstraintLayout>(R.id.cl_mosaic).visibility = View.GONE
        }
        // Applying takes the mosaic view's own image bitmap as the new picture; both paths hide
        // and clear the mosaic view, which showEditLayers shows again when the mosaic tab is
        // selected.
        if (findViewById<MosaicView>(R.id.mosaic_view).hasMosaic()) {
            showConfirmDialog("是否应用当前马赛克？", {
                findViewById<ImageView>(R.id.mosaic_view).visibility = View.GONE
                findViewById<MosaicView>(R.id.mosaic_view).clear()
                showEditLayers()
            }, {
                setPictureBitmap(findViewById<MosaicView>(R.id.mosaic_view).imageBitmap)
                findViewById<ImageView>(R.id.mosaic_view).visibility = View.GONE
                findViewById<MosaicView>(R.id.mosaic_view).clear()
                showEditLayers()
            })
        } else {
            findViewById<ImageView>(R.id.mosaic_view).visibility = View.GONE
            showEditLayers()
        }
    }

    private fun applyGraffiti() {
        if (!saving) {
            findViewById<ConstraintLayout>(R.id.cl_graffiti).visibility = View.GONE
        }
        // Applying merges the paint layer over the current picture; both paths clear the layer and
        // hide the graffiti view, which onTabSelected shows again on the next visit.
        if (findViewById<GraffitiView>(R.id.graffiti_view).hasGraffiti()) {
            showConfirmDialog("是否应用当前涂鸦？", {
                findViewById<GraffitiView>(R.id.graffiti_view).clear()
                findViewById<GraffitiView>(R.id.graffiti_view).visibility = View.GONE
                showEditLayers()
            }, {
                setPictureBitmap(BitmapUtils.mergeBitmap(
                        findViewById<MagicImageView>(R.id.magic_image).bitmap, findViewById<GraffitiView>(R.id.graffiti_view).paintBit))

                findViewById<GraffitiView>(R.id.graffiti_view).clear()
                findViewById<GraffitiView>(R.id.graffiti_view).visibility = View.GONE
                showEditLayers()
            })
        } else {
            findViewById<GraffitiView>(R.id.graffiti_view).visibility = View.GONE
            showEditLayers()
        }
    }

    private fun applyText() {
        if (!saving) {
            findViewById<ConstraintLayout>(R.id.cl_text).visibility = View.GONE
        }
        // Same merge as applyOverlying, but the overlay list and alpha controls are left alone
        // even though removeAllStickers clears every sticker in the shared view.
        if (!findViewById<StickerView>(R.id.sticker_view).isEmpty) {
            showConfirmDialog("是否应用当前文字？", {
                findViewById<StickerView>(R.id.sticker_view).removeAllStickers()
                showEditLayers()
            }, {
                findViewById<StickerView>(R.id.sticker_view).isLocked = true
                setPictureBitmap(BitmapUtils.mergeBitmap(findViewById<MagicImageView>(R.id.magic_image).bitmap, findViewById<StickerView>(R.id.sticker_view).createStickersBitmap()))
                findViewById<StickerView>(R.id.sticker_view).isLocked = false
                findViewById<StickerView>(R.id.sticker_view).removeAllStickers()
                showEditLayers()
            })
        } else {
            showEditLayers()
        }

    }

    private fun applyAdjust() {
        if (!saving) {
            findViewById<ConstraintLayout>(R.id.cl_adjust).visibility = View.GONE
        }
        // All six values at their starting values means no change, so the adjust filter is swapped
        // for NONE without a dialog. Discarding removes the filter; applying bakes it and passes
        // the baked bitmap to the mosaic and crop views. Both reset the stored values and clear
        // the radio check.
        if (-50.0f == contrast && 0.0f == exposure && 0.0f == saturation && 0.0f == sharpening && 0.0f == brightness && 0.0f == hue) {
            findViewById<MagicImageView>(R.id.magic_image).setFilter(FilterType.NONE)
            showEditLayers()
            return
        }
        showConfirmDialog("是否应用当前调整？", {
            findViewById<MagicImageView>(R.id.magic_image).removeFilter()
            resetAdjust()
            showEditLayers()
        }, {
            showLoading("")
            findViewById<MagicImageView>(R.id.magic_image).bakeFilter()
            // The adjusted bitmap is read back only after a fixed 1000 ms delay, not straight
            // after bakeFilter().
            findViewById<MagicImageView>(R.id.magic_image).postDelayed({
                hideLoading()
                resetAdjust()
                setMosaicAndCropBitmap(findViewById<MagicImageView>(R.id.magic_image).bitmap)
                showEditLayers()
            }, 1000)
        })

    }

    /**
     * Any filter other than NONE asks for confirmation. Both paths reselect list position 0;
     * discarding removes the filter, while applying bakes it through showBitmapAfterDelay.
     */
    private fun applyFilter() {
        if (!saving) {
            findViewById<RecyclerView>(R.id.recycler_picture_filter).visibility = View.GONE
        }
        findViewById<MagicImageView>(R.id.magic_image).run {
            if (filterType != FilterType.NONE) {
                showConfirmDialog("是否应用当前滤镜？", {
                    filterAdapter.setSelectedPosition(0)
                    findViewById<MagicImageView>(R.id.magic_image).removeFilter()
                    showEditLayers()
                }, {
                    filterAdapter.setSelectedPosition(0)
                    showBitmapAfterDelay(1000)
                })
            } else {
                showEditLayers()
            }
        }
    }

    // Saves when a save is pending, otherwise shows the layer of the selected tab again
    private fun showEditLayers() {
        // Every apply path ends here, which is how a save waits for the open tab's confirm dialog.
        // Outside a save it shows the crop or mosaic layer again when that tab is the one selected
        // at the moment this runs.
        if (saving) {
            savePicture()
            return
        }
        when (findViewById<TabLayout>(R.id.tl_edit).selectedTabPosition) {
            3 -> {
                findViewById<CropImageView>(R.id.crop_view).visibility = View.VISIBLE
            }
            5 -> {
                findViewById<MosaicView>(R.id.mosaic_view).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Bakes the current filter, then after millis hands the image's bitmap to the mosaic and crop
     * views and continues with showEditLayers.
     */
    private fun showBitmapAfterDelay(millis: Long, message: String = "") {
        showLoading(message)
        findViewById<MagicImageView>(R.id.magic_image).bakeFilter()
        findViewById<MagicImageView>(R.id.magic_image).postDelayed({
            hideLoading()
            setMosaicAndCropBitmap(findViewById<MagicImageView>(R.id.magic_image).bitmap)
            showEditLayers()
        }, millis)
    }

    /**
     * Keeps the mosaic and crop views on the same bitmap as the main image; the mosaic is cleared
     * first so marks made on the previous bitmap are dropped.
     */
    private fun setMosaicAndCropBitmap(bitmap: Bitmap?) {
        findViewById<MosaicView>(R.id.mosaic_view).clear()
        findViewById<MosaicView>(R.id.mosaic_view).setImageBitmap(bitmap)
        findViewById<CropImageView>(R.id.crop_view).setImageBitmap(bitmap)
    }

    /**
     * Replaces the picture without resizing the frame, unlike showBitmap, and syncs the mosaic and
     * crop views.
     */
    private fun setPictureBitmap(bitmap: Bitmap?) {
        findViewById<MagicImageView>(R.id.magic_image).setImageBitmap(bitmap)
        findViewById<MagicImageView>(R.id.magic_image).refresh()
        setMosaicAndCropBitmap(bitmap)
    }

    /**
     * Restores the starting values that applyAdjust compares against and clears the radio check,
     * so the next check of brightness fires the listener again.
     */
    private fun resetAdjust() {
        contrast = -50.0f
        exposure = 0.0f
        saturation = 0.0f
        sharpening = 0.0f
        brightness = 0.0f
        hue = 0.0f
        findViewById<RadioGroup>(R.id.rg_adjust).clearCheck()
    }

    /**
     * Writes the current image bitmap on a worker thread, then after a 500 ms pause shows a toast,
     * posts RefreshWorksEvent on the default EventBus and finishes the activity.
     */
    private fun savePicture() {
        showLoading("正在保存")
        thread {
            BitmapUtils.saveBitmap(this@PictureEditActivity, findViewById<MagicImageView>(R.id.magic_image).bitmap)
            Thread.sleep(500)
            runOnUiThread {
                hideLoading()
                Toast.makeText(this@PictureEditActivity, "保存成功~", Toast.LENGTH_SHORT).show()
                EventBus.getDefault().post(RefreshWorksEvent())
                finish()
            }
        }
    }

    /**
     * One shared listener that only dismisses, used for the cancel button of the text dialog.
     */
    private object DismissClickListener  {
        val INSTANCE: QMUIDialogAction.ActionListener = QMUIDialogAction.ActionListener { dialog, _ -> dialog.dismiss() }
    }

    /**
     * An empty entry shows a toast and keeps the dialog open; otherwise the sticker gets
     * textColor, the selected typeface and an alpha of 255 minus the text slider, e.g. progress 55
     * gives 200.
     */
    private fun showAddTextDialog() {
        val dialog = QMUIDialog.EditTextDialogBuilder(this)
        dialog.setTitle("添加文字")
        dialog.setPlaceholder("请输入文字")
        dialog.addAction("取消", DismissClickListener.INSTANCE)
        dialog.addAction("确定") { qmuiDialog, _ ->
            val text = dialog.editText.text.toString()
            if (text.isEmpty()) {
                Toast.makeText(this@PictureEditActivity, "请输入文字！", Toast.LENGTH_SHORT).show()
            } else {
                qmuiDialog.dismiss()
                StickerHelper.addTextSticker(findViewById<StickerView>(R.id.sticker_view), text, textColor, typefaceAdapter.selectedItem, 255 - findViewById<SeekBar>(R.id.seek_bar_text_alpha).progress)
            }
        }
        dialog.show()
    }

    /**
     * Runs the action, then dismisses; showConfirmDialog uses it for the discard button.
     */
    private class ConfirmActionListener(private val action : () -> Unit) : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            action.invoke()
            dialog.dismiss()
        }
    }

    /**
     * Same behaviour as ConfirmActionListener; showConfirmDialog uses it for the apply button.
     */
    private class ProceedActionListener(private val action : () -> Unit) : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            action.invoke()
            dialog.dismiss()
        }
    }

    /**
     * The first lambda is bound to the cancel button and discards the edit, the second to the
     * apply button. Back presses and outside touches cannot close the dialog, so it ends only
     * through one of the two actions, and in every caller each action finishes with
     * showEditLayers.
     */
    private fun showConfirmDialog(message: String, onCancel: () -> Unit, onApply: () -> Unit) {
        val dialogBuilder = QMUIDialog.MessageDialogBuilder(this)
        dialogBuilder.setCancelable(false)
        dialogBuilder.setCanceledOnTouchOutside(false)
        dialogBuilder.setMessage(message)
        dialogBuilder.addAction("取消", ConfirmActionListener(onCancel))
        dialogBuilder.addAction("应用", ProceedActionListener(onApply))
        dialogBuilder.show()
    }
}
