/*
 * Lists ID photo formats from the local database, filters them by title when Enter is released in
 * the search box, and starts the capture flow for a tapped format. The tapped item is kept in
 * selectedModel. Then, depending on AppConfig.needPermission, either a camera and storage
 * permission request or the video ad path follows. Once permission is granted, the capture screen
 * launches with that stored model.
 */
package com.welviren.tiaoselr.activity

import android.Manifest
import android.view.KeyEvent
import android.widget.EditText
import android.widget.FrameLayout
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.welviren.tiaoselr.R
import com.welviren.tiaoselr.adapter.PrintSizeAdapter
import com.welviren.tiaoselr.ad.AppConfig
import com.welviren.tiaoselr.base.BaseActivity
import com.welviren.tiaoselr.entity.IdPhotoModel
import com.welviren.tiaoselr.util.IdPhotoDatabase
import com.welviren.tiaoselr.util.PermissionUtils

class IdPhotoSearchActivity : BaseActivity() {
    private var selectedModel: IdPhotoModel? = null

    private fun requestCameraPermission() {
        // Deferred with post until the top bar is laid out; onGranted reads selectedModel when it
        // fires, so it uses the last tapped item.
        findViewById<QMUITopBarLayout>(R.id.top_bar).post {
            PermissionUtils.requestPermissions(
                this,
                object : PermissionUtils.PermissionCallback {
                    override fun onGranted() {
                        IdPhotoPhotographActivity.LAUNCHER.start(this@IdPhotoSearchActivity, selectedModel)
                    }
                },
                Manifest.permission.CAMERA,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE
            )
        }
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.top_bar).setTitle("搜索规格")
        findViewById<QMUITopBarLayout>(R.id.top_bar).addLeftBackImageButton().setOnClickListener { finish() }

        setupImmersiveLayout(findViewById<FrameLayout>(R.id.fl_container))
        // 初始化适配器并设置全部数据
        val mAdapter = PrintSizeAdapter(IdPhotoDatabase.queryAllPhotos())
        mAdapter.setOnItemClickListener(object : com.chad.library.adapter.base.listener.OnItemClickListener {
            override fun onItemClick(adapter: com.chad.library.adapter.base.BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Stored before branching because the permission callback reads this field later
                // instead of receiving the item.
                selectedModel = mAdapter.getItem(position)
                if (AppConfig.needPermission) requestCameraPermission()
                else showVideoAd()
            }
        })
        findViewById<RecyclerView>(R.id.recycler_id_photo_search).run {
            layoutManager = LinearLayoutManager(this@IdPhotoSearchActivity)
            adapter = mAdapter
        }

        findViewById<EditText>(R.id.et_search).setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // Only Enter key-up triggers a search, so one press filters once; key-down is
                // ignored.
                if (event.action == KeyEvent.ACTION_UP) {
                    QMUIKeyboardHelper.hideKeyboard(findViewById<EditText>(R.id.et_search))
                    val key = findViewById<EditText>(R.id.et_search).text.toString()
                    // Empty text restores the full list; any other text, such as a partial title,
                    // goes to searchPhotosByTitle.
                    if (key.isEmpty()) {
                        mAdapter.setList(IdPhotoDatabase.queryAllPhotos())
                    } else {
                        mAdapter.setList(IdPhotoDatabase.searchPhotosByTitle(key))
                    }
                }
            }
            // Returning false leaves every key event unconsumed, so the EditText still gets its
            // default handling.
            false
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_id_photo_search
}
