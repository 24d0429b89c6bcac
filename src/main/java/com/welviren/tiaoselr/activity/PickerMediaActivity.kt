/*
 * Lets the user pick device media of one type and returns the picks in order. init reads the
 * request parameter and any preset selection, then wires the top bar, the done button and the row
 * taps. It then has MediaLoader fill a four-column grid. The picked list of paths is the one state
 * that the taps, the row binding and the result all share; a row shows checked only while its path
 * is in that list.
 */
package com.welviren.tiaoselr.activity

import android.content.Intent
import android.widget.Button
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.welviren.tiaoselr.R
import com.welviren.tiaoselr.base.BaseActivity
import com.welviren.tiaoselr.entity.MediaModel
import com.welviren.tiaoselr.entity.PickerMediaParameter
import com.welviren.tiaoselr.util.MediaLoader
import com.welviren.tiaoselr.util.MediaMimeType
import java.io.File

/**
 * The app's own media picker, behind view.PickerMediaContract: it lists the pictures (or videos, or
 * audio files) of the device newest first; the user checks between min and max of them, in order,
 * and "done" hands them back under "PickerMediaOptions" with result code 1000. Back returns nothing.
 */
class PickerMediaActivity : BaseActivity() {

    /**
     * Set at the start of init. Rows only bind after MediaLoader's callback, so convert never
     * reads this before it is set.
     */
    private lateinit var parameter: PickerMediaParameter
    /**
     * Paths in the order they were checked. Unchecking removes one entry, and the result keeps the
     * remaining order.
     */
    private val picked = ArrayList<String>()

    private val adapter = object : BaseQuickAdapter<MediaModel, BaseViewHolder>(R.layout.item_works) {
        override fun convert(holder: BaseViewHolder, item: MediaModel) {
            Glide.with(context).load(item.path).into(holder.getView(R.id.iv_item))
            // The file name shows only for videos and audio; picture rows hide it.
            holder.setText(R.id.tv_name, File(item.path).name)
                .setGone(R.id.tv_name, parameter.type == PickerMediaParameter.TYPE_PICTURE)
                .setImageResource(R.id.iv_check, if (item.path in picked) R.mipmap.ic_works_checked else R.mipmap.ic_works_unchecked)
        }
    }

    override fun getLayoutId() = R.layout.activity_picker_media

    override fun init() {
        // With no parameter extra, the defaults of a new PickerMediaParameter apply.
        parameter = intent.getParcelableExtra(PickerMediaParameter.PICKER_MEDIA) ?: PickerMediaParameter()
        // The preset selection counts toward max but is not capped by it. With 12 preset and max
        // 9, the label reads 12/9 and nothing new can be added until some are unchecked.
        intent.getParcelableArrayListExtra<MediaModel>(PickerMediaParameter.PICKER_MEDIA_DATA)?.forEach { picked.add(it.path) }
        // Any type other than video or audio loads pictures.
        val (title, mimeType) = when (parameter.type) {
            PickerMediaParameter.TYPE_VIDEO -> "选择视频" to MediaMimeType.VIDEO
            PickerMediaParameter.TYPE_AUDIO -> "选择音频" to MediaMimeType.AUDIO
            else -> "选择图片" to MediaMimeType.IMAGE_DEFAULT
        }
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)!!
        topBar.setTitle(title)
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        // A pageColor of 0 keeps the layout's own bar colour.
        if (parameter.pageColor != 0) topBar.setBackgroundColor(parameter.pageColor)
        if (parameter.isStatusThemeDark) QMUIStatusBarHelper.setStatusBarLightMode(this)

        val done = findViewById<Button>(R.id.btn_done)!!
        // The label shows count over max, for example 2/9.
        done.text = "完成(${picked.size}/${parameter.max})"
        adapter.setOnItemClickListener { _, _, position ->
            val path = adapter.getItem(position).path
            // remove returns true when the path was picked, so that tap unchecks it. Otherwise the
            // tap tries to add it.
            if (!picked.remove(path)) {
                // At the cap, for example max 9 with 9 picked, a tenth tap only shows a tip.
                if (picked.size >= parameter.max) {
                    showErrorTip(done, "最多选择${parameter.max}个")
                    return@setOnItemClickListener
                }
                picked.add(path)
            }
            adapter.notifyItemChanged(position)
            done.text = "完成(${picked.size}/${parameter.max})"
        }
        done.setOnClickListener {
            if (picked.size < parameter.min) {
                showErrorTip(done, "至少选择${parameter.min}个")
            } else {
                // Each path is wrapped in a new MediaModel in pick order, as an ArrayList because
                // the extra needs one.
                val result = ArrayList(picked.map { MediaModel(it) })
                setResult(PickerMediaParameter.RESULT_OK, Intent().putParcelableArrayListExtra(PickerMediaParameter.PICKER_MEDIA, result))
                finish()
            }
        }

        val recycler = findViewById<RecyclerView>(R.id.recycler_media)!!
        recycler.layoutManager = GridLayoutManager(this, 4)
        recycler.adapter = adapter
        val empty = findViewById<QMUIEmptyView>(R.id.empty_media)!!
        // The empty view stays in its loading state until the load callback runs.
        empty.show(true)
        // The callback runs on the main thread and only while this screen is alive, so it can
        // touch the views directly.
        MediaLoader.load(this, mimeType) { list ->
            adapter.setList(list)
            if (list.isEmpty()) empty.show("没有可选的文件", null) else empty.hide()
        }
    }
}
