/*
 * Lets the user adjust a loaded picture before saving it at the size given by an IdPhotoModel,
 * using three panels for background colour, skin smoothing and whitening, and clothing overlays.
 * init validates the intent extras, then loadImage fits the preview container to the model's
 * aspect ratio and setupListeners wires the panels. bgColor is shared state: the colour picker
 * writes it, while processBitmap and saveImage read it to fill transparent pixels and the output
 * canvas. Saving captures the edited image view, fills its transparent pixels, composites it with
 * any clothing sticker, writes the file on a worker thread, then posts RefreshWorksEvent and
 * closes the screen.
 */
package com.welviren.tiaoselr.activity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.SeekBar
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.welviren.tiaoselr.R
import com.welviren.tiaoselr.adapter.ClothesAdapter
import com.welviren.tiaoselr.adapter.ColorBackgroundAdapter
import com.welviren.tiaoselr.base.BaseActivity
import com.welviren.tiaoselr.entity.IdPhotoModel
import com.welviren.tiaoselr.entity.RefreshWorksEvent
import com.welviren.tiaoselr.util.BitmapUtils
import com.xinlan.imageeditlibrary.editimage.fliter.PhotoProcessing
import com.zero.magicshow.stickers.StickerView
import com.zero.magicshow.stickers.StickerHelper

import kotlinx.android.synthetic.main.activity_id_photo_edit.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

import java.util.ArrayList

import kotlin.concurrent.thread

class IdPhotoEditActivity : BaseActivity() {

    companion object IntentLauncher {

        /**
         * The extra keys "IdPhotoModel" and "Picture" must match the keys init reads; if either
         * value is null or the path is empty, the activity finishes right away.
         */
        fun start(context: Context?, model: IdPhotoModel?, picture: String) {
            context?.startActivity<IdPhotoEditActivity>("IdPhotoModel" to model, "Picture" to picture)
        }
    }

    override fun getLayoutId() = R.layout.activity_id_photo_edit

    /**
     * Assigned only in init, after the extras pass validation; loadImage reads it, so it must be
     * set before loadImage is called.
     */
    private lateinit var mPath: String

    /**
     * Its electronicWidth and electronicHeight set both the preview aspect ratio and the exact
     * pixel size of the saved bitmap.
     */
    private lateinit var mIdPhotoModel: IdPhotoModel

    /**
     * Starts as white to match position 0 of buildBgColorList, so the default colour and the list
     * agree before the user picks one.
     */
    private var bgColor: Int = Color.WHITE

    /**
     * 预览图片
     */
    private val clothesThumbIds = arrayListOf(
            R.mipmap.ic_id_photo_clothes_no,
            // N
            R.mipmap.n01, R.mipmap.n02, R.mipmap.n03, R.mipmap.n04, R.mipmap.n05, R.mipmap.n06,
            //NAN
            R.mipmap.nan01, R.mipmap.nan02, R.mipmap.nan03, R.mipmap.nan04, R.mipmap.nan05, R.mipmap.nan06,
            //ER
            R.mipmap.er01, R.mipmap.er02, R.mipmap.er03, R.mipmap.er04, R.mipmap.er05, R.mipmap.er06
    )

    /**
     * This list runs parallel to clothesThumbIds: index i in the thumbnail strip loads index i
     * here. Index 0 is never used as a sticker, because a click on position 0 removes stickers
     * instead.
     */
    private val clothesBig = arrayListOf(
            R.mipmap.ic_id_photo_clothes_no,
            // N
            R.raw.nda01, R.raw.nda02, R.raw.nda03, R.raw.nda04, R.raw.nda05, R.raw.nda06,
            //NAN
            R.raw.nanda01, R.raw.nanda02, R.raw.nanda03, R.raw.nanda04, R.raw.nanda05, R.raw.nanda06,
            //ER
            R.raw.erda01, R.raw.erda02, R.raw.erda03, R.raw.erda04, R.raw.erda05, R.raw.erda06
    )

    /**
     * Builds six colours, with white first. Color.parseColor throws IllegalArgumentException on a
     * malformed string, so each entry must be a valid hex colour.
     */
    private fun buildBgColorList() = ArrayList<Int>().apply {
        // 增加一个白色
        add(Color.WHITE)

        arrayListOf("#0191FF", "#FE0000", "#394A58", "#77D6FF", "#98A5AF").forEach {
            add(Color.parseColor(it))
        }

    }

    /**
     * Hands onDone a copy of the captured image view in which every fully transparent pixel (alpha
     * 0) becomes bgColor. Partly transparent pixels are copied unchanged. The loop costs width ×
     * height calls; for example, 600×800 means 480,000 getPixel/setPixel pairs. The callback runs
     * on the UI thread.
     */
    private fun processBitmap(onDone: (Bitmap) -> Unit) {
        // 在子线程中把图片的透明像素替换为背景色
        thread {
            // 生成没有背景的图片
            val mBitmap = BitmapUtils.captureView(image_view)
            val createBitmap = Bitmap.createBitmap(mBitmap.width, mBitmap.height, Bitmap.Config.ARGB_8888)

            for (row in 0 until mBitmap.height) {
                for (col in 0 until mBitmap.width) {
                    var pixel = mBitmap.getPixel(col, row)
                    if (Color.alpha(pixel) == 0) {
                        pixel = bgColor
                    }
                    createBitmap.setPixel(col, row, pixel)
                }
            }

            runOnUiThread {
                onDone.invoke(createBitmap)
            }
        }
    }

    private fun setupListeners() {
        // 选项卡点击事件
        rg_id_photo_edit_tab.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                // Each tab shows exactly one of the three panels and hides the other two.
                R.id.rb_id_photo_beauty -> {
                    recycler_bg.visibility = View.GONE
                    cl_beauty.visibility = View.VISIBLE
                    cl_clothes.visibility = View.GONE
                }
                R.id.rb_id_photo_bg -> {
                    recycler_bg.visibility = View.VISIBLE
                    cl_beauty.visibility = View.GONE
                    cl_clothes.visibility = View.GONE
                }
                R.id.rb_id_photo_clothes -> {
                    recycler_bg.visibility = View.GONE
                    cl_beauty.visibility = View.GONE
                    cl_clothes.visibility = View.VISIBLE
                }
            }
        }

        //region 颜色选择
        val bgAdapter = ColorBackgroundAdapter(buildBgColorList())
        // bgColor and the preview background change only when setSelectedPosition returns true.
        // The preview uses fl_picture's background, while the saved image uses bgColor through
        // processBitmap and saveImage.
        bgAdapter.setOnItemClickListener { _, _, position ->
            if (bgAdapter.setSelectedPosition(position)) {
                bgColor = bgAdapter.getItem(position)
                fl_picture.setBackgroundColor(bgColor)
            }
        }
        recycler_bg.layoutManager = GridLayoutManager(this, 3)
        // 去掉默认动画
        (recycler_bg.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_bg.adapter = bgAdapter

        //endregion

        //region 美颜
        // 光滑度
        seek_bar_beauty1.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seek: SeekBar?) {
            }

            // Processing runs only when the drag ends, so a drag gives one beauty pass instead of
            // one per progress tick.
            override fun onStopTrackingTouch(seek: SeekBar?) {
                applyBeauty()
            }
        }
        )

        // 美白度
        seek_bar_beauty2.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seek: SeekBar?) {
            }

            override fun onStopTrackingTouch(seek: SeekBar?) {
                applyBeauty()
            }
        }
        )
        //endregion

        //region 衣服
        qtv_woman.isSelected = true
        // Starting with qtv_woman selected matches the state that updateTabSelection(1) would set.
        val clothesAdapter = ClothesAdapter(clothesThumbIds)
        // Position 0 removes the clothes. Any other position adds the large image or swaps it into
        // the sticker view, depending on sticker_view.isEmpty.
        clothesAdapter.setOnItemClickListener { _, _, position ->
            if (position == 0) {
                sticker_view.removeAllStickers()
            } else {
                if (sticker_view.isEmpty) {
                    StickerHelper.addDrawableSticker(sticker_view, clothesBig[position])
                } else {
                    sticker_view.replaceSticker(0, ContextCompat.getDrawable(this, clothesBig[position]))
                }
            }
        }
        // Kept in a local variable so the scroll listener can ask it for the last completely
        // visible position.
        val layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recycler_clothes.layoutManager = layoutManager
        recycler_clothes.adapter = clothesAdapter
        recycler_clothes.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //获取最后一个完全显示的ItemPosition
                    val lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition()

                    // Maps the scroll position to a tab: 15 or more gives 3, 9–14 gives 2,
                    // anything lower gives 1. For example, a last completely visible item of 11
                    // selects tab 2.
                    val tabId = if (lastVisibleItem >= 15) 3 else if (lastVisibleItem >= 9) 2 else 1
                    updateTabSelection(tabId)
                }
            }
        })
        // Each tab button acts only when it is not already selected. It jumps the strip to that
        // tab's start position (0, 9 or 15) and updates the highlight directly.
        qtv_woman.setOnClickListener {
            if (!qtv_woman.isSelected) {
                recycler_clothes.scrollToPosition(0)
                updateTabSelection(1)
            }
        }
        qtv_man.setOnClickListener {
            if (!qtv_man.isSelected) {
                recycler_clothes.scrollToPosition(9)
                updateTabSelection(2)
            }
        }
        qtv_children.setOnClickListener {
            if (!qtv_children.isSelected) {
                recycler_clothes.scrollToPosition(15)
                updateTabSelection(3)
            }
        }

        sticker_view.setOnStickerSizeChangeListener(object : StickerView.OnStickerSizeChangeListener {
            override fun onStickerSizeChange(size: Int) {
                // Hides the sticker layer whenever it holds no stickers, and shows it again once
                // one is added.
                sticker_view.visibility = if (size > 0) View.VISIBLE else View.GONE
            }
        })
        //endregion


    }

    private fun loadImage() {
        showLoading("正在加载图片")

        // 需要延时以实时获取控件大小
        fl_picture.post(object : Runnable {
            override fun run() {
                Glide.with(this@IdPhotoEditActivity)
                        .asBitmap()
                        .load(mPath)
                        .into(object : CustomTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                image_view.setImageBitmap(resource)
                                // Kept as the untouched source, which applyBeauty restores or
                                // copies, so beauty effects never stack on an already processed
                                // image.
                                image_view.originalBitmap = resource

                                // 重置大小，按照比例缩放至全屏
                                val rootLayoutParams = fl_picture.layoutParams
                                // 宽高比
                                val proportion = mIdPhotoModel.electronicWidth / mIdPhotoModel.electronicHeight.toFloat()
                                // The converted height makes this float division. Example: a model
                                // of 295×413 gives 0.714, and a 1080×1500 container gives 0.72.
                                // The model ratio is smaller, so the else branch sets width =
                                // (1500 × 0.714).toInt() = 1071 and height = 1500.
                                val rootProportion = fl_picture.width / fl_picture.height.toFloat()

                                // 使用比例比较小的进行缩放
                                if (proportion > rootProportion) {
                                    rootLayoutParams.width = fl_picture.width
                                    rootLayoutParams.height = (fl_picture.width / proportion).toInt()
                                } else {
                                    rootLayoutParams.width = (fl_picture.height * proportion).toInt()
                                    rootLayoutParams.height = fl_picture.height
                                }
                                fl_picture.layoutParams = rootLayoutParams
                                dismissLoading()
                            }

                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                super.onLoadFailed(errorDrawable)
                                dismissLoading()
                                showErrorTip(top_bar_id_photo_edit, "图片错误")
                            }

                            // Nothing to release here, because the bitmap is handed straight to
                            // image_view.
                            override fun onLoadCleared(placeholder: Drawable?) {
                            }
                        })
            }
        })
    }

    override fun init() {

        top_bar_id_photo_edit.setTitle("调整照片")
        top_bar_id_photo_edit.addLeftBackImageButton().setOnClickListener {
            finish()
        }

        top_bar_id_photo_edit.addRightTextButton("保存", R.id.top_bar_right_text).setOnClickListener {
            QMUIDialog.MenuDialogBuilder(this).apply {
                setTitle("保存格式")
                // Menu index 0 is "JPG", so which == 0 saves as JPG and any other choice saves as
                // PNG.
                addItems(arrayOf("JPG", "PNG")) { dialog, which ->
                    dialog.dismiss()
                    saveImage(which == 0)
                }
                show()
            }
        }

        val path = intent.getStringExtra("Picture")
        val model = intent.getParcelableExtra<IdPhotoModel>("IdPhotoModel")
        if (path.isNullOrEmpty() || model == null) {
            finish()
            return
        }
        mPath = path
        mIdPhotoModel = model

        // 应用延伸
        setupImmersiveLayout(bannerView)

        // Runs only after mPath and mIdPhotoModel are set; the early return above skips both
        // loadImage and setupListeners.
        loadImage()
        setupListeners()
    }

    private fun saveImage(isJpg: Boolean) {
        showLoading("正在保存")

        // This block runs on the UI thread via processBitmap, so reading and locking sticker_view
        // here happens on the UI thread.
        processBitmap {
            // Painting the full canvas with bgColor means any area the overlaid capture leaves
            // uncovered still shows the chosen background.
            var bitmap = Bitmap.createBitmap(mIdPhotoModel.electronicWidth, mIdPhotoModel.electronicHeight, Bitmap.Config.ARGB_8888)
            Canvas(bitmap).drawColor(bgColor)
            // 添加主体部分
            bitmap = BitmapUtils.overlay(bitmap, it)
            // 锁定并添加贴纸部分
            if (!sticker_view.isEmpty) {
                // Locked before createStickersBitmap() so the snapshot is taken with the stickers
                // fixed in place.
                sticker_view.setLocked(true)
                bitmap = BitmapUtils.overlay(bitmap, sticker_view.createStickersBitmap())
            }

            // 保存图片
            thread {
                if (isJpg) {
                    BitmapUtils.saveJpg(this@IdPhotoEditActivity, bitmap)
                } else {
                    BitmapUtils.savePng(this@IdPhotoEditActivity, bitmap)
                }
                // The pause keeps the loading indicator visible for at least half a second after
                // writing, before the toast appears.
                Thread.sleep(500)
                runOnUiThread {
                    dismissLoading()
                    Toast.makeText(this@IdPhotoEditActivity, "保存成功~", Toast.LENGTH_SHORT).show()
                    // 通知刷新
                    EventBus.getDefault().post(RefreshWorksEvent())
                    finish()
                }
            }
        }
    }

    /**
     * 应用美颜效果
     */
    private fun applyBeauty() {
        // Returns early if the view has no bitmap yet, for example when a seek bar is released
        // before loading finishes.
        if (image_view.bitmap == null) return

        // 如果跟初始效果一样那么直接返回据
        if (seek_bar_beauty1.progress == 0 && seek_bar_beauty2.progress == 0) {
            // When both seek bars are at 0, the original bitmap is restored without any
            // processing.
            image_view.setImageBitmap(image_view.originalBitmap)
            return
        }

        showLoading("")
        thread {
            // Works on a mutable ARGB_8888 copy of the original, so each pass starts from the
            // unedited picture.
            val bitmap = Bitmap.createBitmap(image_view.originalBitmap.copy(Bitmap.Config.ARGB_8888, true))
            // 修改图片
            PhotoProcessing.handleSmoothAndWhiteSkin(
                bitmap, seek_bar_beauty1.progress.toFloat(), seek_bar_beauty2.progress / 10f
                // 美白强度
            )

            runOnUiThread {
                dismissLoading()
                image_view.setImageBitmap(bitmap)
            }
        }
    }

    /**
     * Index 2 and index 3 select their own tab, and any other value falls back to tab 1. In every
     * case exactly one label is selected and only its indicator is visible. The others use
     * INVISIBLE, so they keep their layout space.
     */
    private fun updateTabSelection(index: Int) {
        when (index) {
            2 -> {
                qtv_woman.isSelected = false
                iv_woman.visibility = View.INVISIBLE

                qtv_man.isSelected = true
                iv_man.visibility = View.VISIBLE

                qtv_children.isSelected = false
                iv_children.visibility = View.INVISIBLE
            }
            3 -> {
                qtv_woman.isSelected = false
                iv_woman.visibility = View.INVISIBLE

                qtv_man.isSelected = false
                iv_man.visibility = View.INVISIBLE

                qtv_children.isSelected = true
                iv_children.visibility = View.VISIBLE
            }
            else -> {
                qtv_woman.isSelected = true
                iv_woman.visibility = View.VISIBLE

                qtv_man.isSelected = false
                iv_man.visibility = View.INVISIBLE

                qtv_children.isSelected = false
                iv_children.visibility = View.INVISIBLE
            }
        }
    }

}
