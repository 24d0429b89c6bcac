// Stands in for magicshow's camera preview (MagicCameraView2 and its camera engine). There is no
// camera device here: the view is a plain preview of the set ratio, and taking a photo hands the
// listener, off the UI thread as a camera does, the picture fed to the stand-in (`picture`) or else
// a plain frame of the preview's size. The front camera's frames come mirrored.
package com.zero.magicshow.core.widget

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.view.SurfaceView
import kotlin.concurrent.thread

class MagicCameraView2(context: Context) : SurfaceView(context) {

    interface OnTakePhotoListener {
        fun onTakePhoto(bitmap: Bitmap)
    }

    private var ratio = 4f / 3f
    private var listener: OnTakePhotoListener? = null
    private var front = false
    val cameraEngine = Engine()

    /** Preview height over width. */
    fun setRatio(ratio: Float) {
        this.ratio = ratio
        requestLayout()
    }

    fun setTakePhotoListener(listener: OnTakePhotoListener) {
        this.listener = listener
    }

    fun switchCamera() {
        front = !front
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(width, (width * ratio).toInt())
    }

    inner class Engine {
        /** Turns the flash on or off; answers whether it is on (never without a flash on the device). */
        fun setFlash(on: Boolean) = on && context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)

        fun takePhoto() {
            val frame = picture?.copy(Bitmap.Config.ARGB_8888, false)
                ?: Bitmap.createBitmap(maxOf(width, 1), maxOf(height, 1), Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
            val mirror = Matrix().apply { if (front) preScale(-1f, 1f) }
            thread { listener?.onTakePhoto(Bitmap.createBitmap(frame, 0, 0, frame.width, frame.height, mirror, false)) }
        }
    }

    companion object {
        /** The picture the stand-in "sees": what the next photo shows. */
        @JvmStatic
        var picture: Bitmap? = null
    }
}
