/*
 * Home page fragment with a banner, two horizontal strips holding up to ten gallery photos and ten
 * saved works, and buttons that open the media picker or other screens. Both strips load only
 * while storage permission is granted. Without it, each empty view offers a button that requests
 * permission. The lists reload in initViews, on every refreshOnVisible and on each
 * RefreshWorksEvent. Picker launches carry request code 1, 2 or 3, and PickerResultCallback uses
 * that code to send the result to the edit, splicing or GIF screen.
 */
package com.welviren.tiaoselr.fragment

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welviren.tiaoselr.App
import com.welviren.tiaoselr.R
import com.welviren.tiaoselr.activity.GifActivity
import com.welviren.tiaoselr.activity.IdPhotoActivity
import com.welviren.tiaoselr.activity.PictureEditActivity
import com.welviren.tiaoselr.activity.PreviewPictureActivity
import com.welviren.tiaoselr.activity.SplicingActivity
import com.welviren.tiaoselr.activity.WorksActivity
import com.welviren.tiaoselr.adapter.BannerImageAdapter
import com.welviren.tiaoselr.adapter.PhotoItemAdapter
import com.welviren.tiaoselr.adapter.WorksItemAdapter
import com.welviren.tiaoselr.base.BaseFragment
import com.welviren.tiaoselr.entity.PickerMediaParameter
import com.welviren.tiaoselr.entity.PickerMediaResult
import com.welviren.tiaoselr.entity.PictureSortModel
import com.welviren.tiaoselr.entity.RefreshWorksEvent
import com.welviren.tiaoselr.util.MediaLoader
import com.welviren.tiaoselr.util.MediaMimeType
import com.welviren.tiaoselr.view.PickerMediaContract
import com.youth.banner.indicator.CircleIndicator
import kotlinx.android.synthetic.main.fragment_home.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class HomeFragment : BaseFragment(), View.OnClickListener {

    private lateinit var photoAdapter: PhotoItemAdapter
    private lateinit var worksAdapter: WorksItemAdapter
    /**
     * Registered in onAttach and launched from onClick. The request code in its parameter selects
     * the screen that handles the result.
     */
    private lateinit var pickerMedia: ActivityResultLauncher<PickerMediaParameter>

    override fun getLayoutId() = R.layout.fragment_home

    /**
     * Returns true if either MANAGE_EXTERNAL_STORAGE or WRITE_EXTERNAL_STORAGE is granted, while
     * the request buttons ask only for WRITE_EXTERNAL_STORAGE.
     */
    private fun hasStoragePermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            appContext,
            Manifest.permission.MANAGE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
            appContext,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun loadGalleryData() {
        // The home page shows at most 10 items per list
        MediaLoader.load(hostActivity) { dataList ->
            if (dataList.isNotEmpty()) {
                empty_photo.hide()
                // For example, 25 photos are cut to the first ten by subList(0, 10), while 7
                // photos are shown unchanged.
                if (dataList.size <= 10) {
                    photoAdapter.setList(dataList)
                } else {
                    photoAdapter.setList(dataList.subList(0, 10))
                }
            } else {
                empty_photo.show("暂无照片", null)
            }
        }
        // A second query, limited to images and GIFs under App's imgPath, fills the works strip
        // with the same ten-item cap.
        MediaLoader.load(
            hostActivity,
            MediaMimeType.IMAGE_DEFAULT_AND_GIF,
            imgPath = App.getInstance().imgPath
        ) { dataList ->
            if (dataList.isNotEmpty()) {
                empty_works.hide()
                if (dataList.size <= 10) {
                    worksAdapter.setList(dataList)
                } else {
                    worksAdapter.setList(dataList.subList(0, 10))
                }
            } else {
                empty_works.show("暂无作品", null)
            }
            // The "more" button that opens WorksActivity is enabled only when at least one work
            // exists.
            qtv_more.setEnabled(dataList.isNotEmpty())
        }
    }

    /**
     * Both prompts request WRITE_EXTERNAL_STORAGE with request code 1.
     */
    private fun showPermissionRequest() {
        empty_photo.show(false, "请授予存储权限以便于加载照片", null, "去授权") {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
        }
        empty_works.show(false, "请授予存储权限以便于加载作品", null, "去授权") {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
        }
    }

    /**
     * Delivered on the main thread because loadGalleryData updates views. The fragment is
     * registered through registerEventBus in initViews.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doRefreshWorksEvent(event: RefreshWorksEvent) {
        if (hasStoragePermission()) {
            loadGalleryData()
        }
    }

    override fun initViews() {
        registerEventBus()
        // The banner is tied to this fragment's lifecycle and shows three bundled images with a
        // circle indicator.
        banner.addBannerLifecycleObserver(this)
            .setAdapter(BannerImageAdapter(R.layout.item_home_banner, listOf(R.mipmap.ic_home_banner1, R.mipmap.ic_home_banner2, R.mipmap.ic_home_banner3)))
            .setIndicator(CircleIndicator(context))

        photoAdapter = PhotoItemAdapter()
        // Tapping a gallery photo opens it in the editor, while tapping a work opens the preview.
        photoAdapter.setOnItemClickListener { _, _, position ->
            PictureEditActivity.launch(context, photoAdapter.getItem(position).path)
        }
        recycler_photo.setLayoutManager(LinearLayoutManager(context, RecyclerView.HORIZONTAL, false))
        recycler_photo.setAdapter(photoAdapter)

        worksAdapter = WorksItemAdapter()
        worksAdapter.setOnItemClickListener { _, _, position ->
            PreviewPictureActivity.launch(context, worksAdapter.getItem(position).path)
        }
        recycler_works.setLayoutManager(LinearLayoutManager(context, RecyclerView.HORIZONTAL, false))
        recycler_works.setAdapter(worksAdapter)

        qib_edit.setOnClickListener(this)
        qib_splicing.setOnClickListener(this)
        qib_id_photo.setOnClickListener(this)
        qib_gif.setOnClickListener(this)
        qtv_search.setOnClickListener(this)
        qtv_more.setOnClickListener(this)
        // Stays disabled until the works query reports at least one item.
        qtv_more.setEnabled(false)

        if (hasStoragePermission()) {
            loadGalleryData()
        } else {
            showPermissionRequest()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered here, before the fragment is created, as registerForActivityResult requires.
        // The callback keeps this attach-time context to start activities.
        pickerMedia = registerForActivityResult(PickerMediaContract(), PickerResultCallback(context))
    }

    override fun refreshOnVisible() {
        super.refreshOnVisible()
        if (hasStoragePermission()) {
            // Puts both strips into a loading state before reloading. The load callbacks then hide
            // the empty views or show the empty message.
            empty_photo.show(true, "正在加载", null, null, null)
            empty_works.show(true, "正在加载", null, null, null)
            loadGalleryData()
        }
    }

    /**
     * Edit and search both use code 1. Splicing uses code 2 with min 2 and max 9, and GIF uses
     * code 3 with min 2 and max 100, all on the shared pickerParameter from App.
     */
    override fun onClick(view: View?) {
        if (view == qib_edit || view == qtv_search) {
            pickerMedia.launch(App.getInstance().pickerParameter.requestCode(1))
        } else if (view == qib_splicing) {
            pickerMedia.launch(App.getInstance().pickerParameter.min(2).max(9).requestCode(2))
        } else if (view == qib_id_photo) {
            requireActivity().startActivity<IdPhotoActivity>()
        } else if (view == qib_gif) {
            pickerMedia.launch(App.getInstance().pickerParameter.min(2).max(100).requestCode(3))
        } else if (view == qtv_more) {
            requireActivity().startActivity<WorksActivity>()
        }
    }

    /**
     * Routes a picker result by its request code. A result where isPicker() is false, or one with
     * any other code, starts nothing.
     */
    private class PickerResultCallback(private val context: Context) : ActivityResultCallback<PickerMediaResult> {
        override fun onActivityResult(result: PickerMediaResult) {
            if (result.isPicker()) {
                when (result.getRequestCode()) {
                    1 -> {
                        PictureEditActivity.launch(context, result.getFirstPath())
                    }
                    2 -> {
                        SplicingActivity.start(context, result.getResultData())
                    }
                    3 -> {
                        // Each picked path becomes a PictureSortModel stamped with the current
                        // time, kept in picked order, before the list is handed to GifActivity.
                        val frames = arrayListOf<PictureSortModel>()
                        result.getResultData().forEach {
                            frames.add(PictureSortModel(it.path, System.currentTimeMillis()))
                        }
                        GifActivity.start(context, frames)
                    }
                }
            }
        }
    }
}
