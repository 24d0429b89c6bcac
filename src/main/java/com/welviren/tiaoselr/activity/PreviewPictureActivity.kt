/*
 * Shows one picture in a zoomable PhotoView, with a banner ad below it. Glide loads the picture
 * from the path passed under the "Picture" extra. launch() starts the screen and does nothing for
 * a null context. init closes the screen when the path is missing or empty.
 */
package com.welviren.tiaoselr.activity

import android.content.Context
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.welviren.tiaoselr.R
import com.welviren.tiaoselr.base.BaseActivity
import org.jetbrains.anko.startActivity

class PreviewPictureActivity : BaseActivity() {

    companion object {
        fun launch(context: Context?, picture: String) {
            if (context == null) return
            context.startActivity<PreviewPictureActivity>("Picture" to picture)
        }
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar)!!.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        val path = intent.getStringExtra("Picture")
        if (path.isNullOrEmpty()) {
            finish()
            return
        }
        Glide.with(this).load(path).into(findViewById<PhotoView>(R.id.photoView)!!)
        loadBannerAd(findViewById(R.id.bannerAd))
    }

    override fun getLayoutId() = R.layout.activity_preview_picture
}
