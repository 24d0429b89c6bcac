/*
 * Lists ID-photo groups from IdPhotoCache and opens the search screen on request. Tapping a photo
 * stores it in selectedPhoto. VIP users then go straight to onViewReady, others go through
 * performSave. onViewReady asks for camera and storage permissions and, once they are granted,
 * opens the photograph screen for the stored model.
 */
package com.welviren.tiaoselr.activity

import android.Manifest
import androidx.recyclerview.widget.LinearLayoutManager
import com.welviren.tiaoselr.R
import com.welviren.tiaoselr.adapter.IdPhotoAdapter
import com.welviren.tiaoselr.ad.AppConfig
import com.welviren.tiaoselr.base.BaseActivity
import com.welviren.tiaoselr.entity.IdPhotoModel
import com.welviren.tiaoselr.util.IdPhotoCache
import com.welviren.tiaoselr.util.PermissionUtils
import kotlinx.android.synthetic.main.activity_id_photo.*
import org.jetbrains.anko.startActivity

class IdPhotoActivity : BaseActivity() {

    /**
     * Set by the adapter's click callback before onViewReady runs, because onViewReady reads it
     * only later, inside the permission callback.
     */
    private var selectedPhoto: IdPhotoModel? = null

    override fun getLayoutId():Int{
        return R.layout.activity_id_photo;
    }

    override fun init() {
        topBar.setTitle("证件照");
        topBar.addLeftBackImageButton().setOnClickListener {
            finish();
        }

        loadBannerAd(adContainerView)

        mSearchTxt.setOnClickListener {
            startActivity<IdPhotoSearchActivity>();
        }

        val adapter = IdPhotoAdapter(IdPhotoCache.getPhotoGroups());
        adapter.setOnPhotoClickListener(object : IdPhotoAdapter.OnPhotoClickListener {
            override fun onPhotoClick(model: IdPhotoModel) {
                selectedPhoto = model;
                if (AppConfig.isVip) {
                    onViewReady();
                } else {
                    performSave();
                }
            }
        });
        recycler_id_photo.layoutManager = LinearLayoutManager(this);
        recycler_id_photo.adapter = adapter;
    }

    override fun onViewReady() {
        super.onViewReady()
        topBar.post {
            // The photograph screen opens only through onGranted. It receives the last selected
            // model, which is null if no photo has been tapped yet.
            PermissionUtils.requestPermissions(this, object:PermissionUtils.PermissionCallback {
                override fun onGranted() {
                    IdPhotoPhotographActivity.LAUNCHER.start(this@IdPhotoActivity, selectedPhoto);
                }
            }, Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        }
    }

}
