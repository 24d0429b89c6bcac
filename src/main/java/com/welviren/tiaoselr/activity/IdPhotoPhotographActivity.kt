/*
 * Captures or picks a photo for a chosen ID photo format, sends it to the processor, and opens the
 * editor with the result. The format arrives as an Intent extra set by the companion Launcher, and
 * the screen closes at once without it. The camera's capture callback saves a JPEG and passes its
 * path to processCapturedImage, which the album picker result also uses. That method shows a
 * blocking dialog, turns the processor's Base64 output into a PNG in the app cache on a worker
 * thread, then opens the edit screen and finishes.
 */
package com.welviren.tiaoselr.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.welviren.tiaoselr.App
import com.welviren.tiaoselr.R
import com.welviren.tiaoselr.base.BaseActivity
import com.welviren.tiaoselr.entity.IdPhotoModel
import com.welviren.tiaoselr.entity.PickerMediaParameter
import com.welviren.tiaoselr.util.BitmapUtils
import com.welviren.tiaoselr.util.idphoto.IdPhotoProcessor
import com.welviren.tiaoselr.util.idphoto.ProcessCallback
import com.welviren.tiaoselr.util.idphoto.ToastUtils
import com.welviren.tiaoselr.view.PickerMediaContract
import com.zero.magicshow.core.widget.MagicCameraView2
import org.jetbrains.anko.startActivity

class IdPhotoPhotographActivity : BaseActivity() {
    private var cameraView: MagicCameraView2? = null
    private lateinit var mIdPhotoModel: IdPhotoModel
    private var mediaPickerLauncher: ActivityResultLauncher<PickerMediaParameter>? = null


    @SuppressLint("SetTextI18n")
    override fun init() {
        // A missing model ends the screen here and leaves mIdPhotoModel unset, so nothing else in
        // init runs.
        val model = intent.getParcelableExtra<IdPhotoModel>("IdPhotoModel")
        if (null == model) {
            finish(); return
        }
        mIdPhotoModel = model
        findViewById<TextView>(R.id.tv_model).text = "当前规格：${mIdPhotoModel.title}"
        // Posted so the camera view is created after the container is laid out; earlier children
        // are removed first so only one camera view exists.
        findViewById<FrameLayout>(R.id.fl_camera).post {
            findViewById<FrameLayout>(R.id.fl_camera).removeAllViews()
            cameraView = MagicCameraView2(this)
            cameraView?.setZOrderOnTop(false)
            cameraView?.setRatio(4f / 3f)
            cameraView?.setTakePhotoListener(object : MagicCameraView2.OnTakePhotoListener {
                override fun onTakePhoto(bitmap: Bitmap) {
                    // View changes go through runOnUiThread, while the JPEG save between the two
                    // blocks runs on whatever thread delivered the callback.
                    runOnUiThread {
                        val btn = findViewById<QMUIAlphaImageButton>(R.id.qib_flash)
                        btn.isSelected = false
                        btn.setImageResource(R.mipmap.ic_photograph_flash_f)
                    }
                    val savePath = BitmapUtils.saveJpg(this@IdPhotoPhotographActivity, bitmap)
                    runOnUiThread {
                        // Re-enables the shutter that photographBtnClick disabled, so the next
                        // capture can start only after this one is saved.
                        findViewById<QMUIAlphaImageButton>(R.id.qib_photograph).isClickable = true
                        processCapturedImage(savePath)
                    }
                }
            })
            findViewById<FrameLayout>(R.id.fl_camera).addView(cameraView)
        }
        // registerForActivityResult must be called before the activity reaches STARTED; only a
        // result with isPicker set is processed.
        mediaPickerLauncher = registerForActivityResult(PickerMediaContract()) { result ->
            if (result.isPicker) {
                processCapturedImage(result.firstPath)
            }
        }

        setupImmersiveLayout(findViewById<FrameLayout>(R.id.fl_container))
    }

    override fun onPause() {
        super.onPause()
        val img = findViewById<QMUIAlphaImageButton>(R.id.qib_flash)
        // Turning the flash off goes through the click handler so the icon and selected state stay
        // in step with the camera.
        if (img.isSelected) img.performClick()
    }

    fun photographBtnClick(v: View) {
        if (v == findViewById<QMUIAlphaImageButton>(R.id.qib_back)) finish()
        else if (v == findViewById<QMUIAlphaImageButton>(R.id.qib_flash)) {
            val img = findViewById<QMUIAlphaImageButton>(R.id.qib_flash)
            // Selected state becomes whatever setFlash returned: turning on selects the button
            // only if setFlash(true) gives true, and a null camera leaves it unselected.
            img.isSelected = cameraView?.cameraEngine?.setFlash(!img.isSelected) == true
            if (img.isSelected) img.setImageResource(R.mipmap.ic_photograph_flash)
            else img.setImageResource(R.mipmap.ic_photograph_flash_f)
        } else if (v == findViewById<QMUIAlphaImageButton>(R.id.qib_switch_camera)) {
            if (findViewById<QMUIAlphaImageButton>(R.id.qib_flash).isSelected) findViewById<QMUIAlphaImageButton>(R.id.qib_flash).performClick()
            cameraView?.switchCamera()
        } else if (v == findViewById<QMUIAlphaImageButton>(R.id.qib_album)) {
            mediaPickerLauncher?.launch(PickerMediaParameter())
        } else if (v == findViewById<QMUIAlphaImageButton>(R.id.qib_photograph)) {
            cameraView?.cameraEngine?.takePhoto()
            // The shutter stays unclickable until onTakePhoto runs, so repeated taps cannot start
            // overlapping captures.
            findViewById<QMUIAlphaImageButton>(R.id.qib_photograph).isClickable = false
        }
    }

    private fun processCapturedImage(imagePath: String) {
        // 显示处理中对话框，阻止用户操作
        val dialog = Dialog(this, R.style.CustomDialog)
        dialog.setContentView(R.layout.dialog_id_photo_making)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.show()

        // 调用图片处理工具
        IdPhotoProcessor.process(this, object : ProcessCallback {
            override fun onSuccess(result: String) {
                // Decoding and writing the PNG happen off the main thread; dismissing, navigating
                // and finish() then run on the UI thread.
                Thread {
                    val resultPath = BitmapUtils.savePngTo(
                        activityContext, BitmapUtils.decodeBase64(result),
                        App.getInstance().cachePath
                    )
                    runOnUiThread {
                        dialog.dismiss()
                        // 跳转到编辑页面
                        IdPhotoEditActivity.start(activityContext, mIdPhotoModel, resultPath)
                        finish()
                    }
                }.start()
            }

            override fun onError(msg: String) {
                // 显示错误信息
                ToastUtils.showToast(this@IdPhotoPhotographActivity, msg)
                dialog.dismiss()
                // The blocking dialog is already closed here, and the tip is anchored to the back
                // button.
                showErrorTip(findViewById<QMUIAlphaImageButton>(R.id.qib_back), msg)
            }
        }, imagePath)
    }

    override fun getLayoutId(): Int = R.layout.activity_id_photo_photograph

    companion object {
        val LAUNCHER = Launcher()

        class Launcher {
            fun start(context: Context?, model: IdPhotoModel?) {
                // A null context is ignored; a null model is still sent, and the new screen then
                // finishes in init.
                if (null == context) return
                context.startActivity<IdPhotoPhotographActivity>(
                    "IdPhotoModel" to model
                )
            }
        }
    }
}
