/*
 * Shows the app's saved works in a three-column grid and lets the user delete the works checked in
 * the adapter. The grid is filled by one MediaLoader query limited to images and GIFs under App's
 * imgPath, and tapping a work opens PreviewPictureActivity. Deletion runs on a background thread
 * that removes each file and posts the matching adapter removal to the UI thread. A final
 * UI-thread block closes the loading dialog, switches the empty view and posts RefreshWorksEvent
 * so the home page reloads its works strip.
 */
package com.welviren.tiaoselr.activity

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.welviren.tiaoselr.App
import com.welviren.tiaoselr.R
import com.welviren.tiaoselr.adapter.WorksAdapter
import com.welviren.tiaoselr.base.BaseActivity
import com.welviren.tiaoselr.entity.MediaModel
import com.welviren.tiaoselr.entity.RefreshWorksEvent
import com.welviren.tiaoselr.util.MediaLoader
import com.welviren.tiaoselr.util.MediaMimeType
import kotlinx.android.synthetic.main.activity_works.*
import org.greenrobot.eventbus.EventBus
import kotlin.concurrent.thread

class WorksActivity : BaseActivity() {

    private lateinit var worksAdapter: WorksAdapter

    override fun getLayoutId() = R.layout.activity_works

    override fun init() {
        topBar.setTitle("作品集")
        topBar.addLeftBackImageButton()
            .setOnClickListener { finish() }

        topBar.addRightImageButton(R.mipmap.ic_works_delete, R.id.top_bar_right_image)
            .setOnClickListener {
                // Local helper called only from the dialog's confirm action, so it runs only after
                // the empty-selection check below has passed.
                fun confirm() {
                    showNonCancelableLoadingDialog("正在删除")
                    thread {
                        worksAdapter.checkModel.forEach { deleteItem ->
                            MediaLoader.delete(this, deleteItem.path)
                            runOnUiThread {
                                worksAdapter.remove(deleteItem)
                            }
                        }
                        // This block is posted after all the per-item removals, and the UI thread
                        // runs posted blocks in order, so itemCount already reflects every
                        // deletion here.
                        runOnUiThread {
                            dismissLoading()
                            showErrorTip(topBar, "删除完成")
                            if (worksAdapter.itemCount > 0) {
                                empty_works.hide()
                            } else {
                                empty_works.show("暂无作品", null)
                            }
                            // HomeFragment subscribes to this event and reloads its lists when it
                            // arrives.
                            EventBus.getDefault().post(RefreshWorksEvent())
                        }
                    }
                }

                // With nothing checked, only a tip is shown. Otherwise the dialog states the
                // count, so three checked works give 确定删除3个作品？
                if (worksAdapter.checkModel.isEmpty()) {
                    showErrorTip(topBar, "未选择作品")
                } else {
                    QMUIDialog.MessageDialogBuilder(this)
                        .setMessage("确定删除${worksAdapter.checkModel.size}个作品？")
                        .addAction("取消") { dialog, _ -> dialog.dismiss() }
                        .addAction("确定") { dialog, _ ->
                            dialog.dismiss()
                            confirm()
                        }
                        .show()
                }
            }

        loadBannerAd(bannerView)

        worksAdapter = WorksAdapter()
        worksAdapter.setListener(object : WorksAdapter.OnMediaClickListener {
            override fun onClick(model: MediaModel) {
                PreviewPictureActivity.launch(this@WorksActivity, model.path)
            }
        })
        recycler_works.setLayoutManager(GridLayoutManager(this, 3))
        (recycler_works.getItemAnimator() as SimpleItemAnimator).setSupportsChangeAnimations(false)
        recycler_works.setAdapter(worksAdapter)
        // The callback replaces the whole list, and the empty view appears when the folder holds
        // no images or GIFs.
        MediaLoader.load(
            this,
            MediaMimeType.IMAGE_DEFAULT_AND_GIF,
            imgPath = App.getInstance().imgPath
        ) { dataList ->
            worksAdapter.setList(dataList)
            if (dataList.isNotEmpty()) {
                empty_works.hide()
            } else {
                empty_works.show("暂无作品", null)
            }
        }
    }
}
