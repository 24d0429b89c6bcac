package com.welviren.tiaoselr.util.idphoto

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.util.Base64
import com.welviren.tiaoselr.util.BitmapUtils
import java.io.ByteArrayOutputStream
import kotlin.concurrent.thread
import kotlin.math.abs

/**
 * Stands in for the portrait-matting service that separated the person from the background of an
 * ID photo (that service can't be had here). A plain rule does it instead: the background is the
 * part of the picture that reaches its border in a colour near the border's mean colour; those
 * pixels become transparent, the rest (the person) stays. The work runs off the UI thread; the
 * callback answers on the UI thread.
 */
object IdPhotoProcessor {

    /** Largest difference per colour channel from the border colour that still counts as background. */
    private const val TOLERANCE = 40

    @JvmStatic
    fun process(context: Context, callback: ProcessCallback, imagePath: String) {
        // Posting through the main looper keeps both callbacks on the UI thread.
        val main = Handler(context.mainLooper)
        thread {
            val picture = BitmapUtils.loadRotatedBitmap(imagePath)
            if (picture == null) {
                main.post { callback.onError("无法读取图片，请换一张照片") }
                return@thread
            }
            val png = ByteArrayOutputStream()
            // PNG keeps the transparency the removed background needs; the quality value is
            // ignored for PNG.
            removeBackground(picture).compress(Bitmap.CompressFormat.PNG, 100, png)
            val result = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)
            main.post { callback.onSuccess(result) }
        }
    }

    private fun removeBackground(picture: Bitmap): Bitmap {
        val w = picture.width
        val h = picture.height
        val pixels = IntArray(w * h)
        picture.getPixels(pixels, 0, w, 0, 0, w, h)
        // Corner pixels appear twice, so they count double in the mean.
        val border = (0 until w).flatMap { listOf(it, (h - 1) * w + it) } + (0 until h).flatMap { listOf(it * w, it * w + w - 1) }
        val key = Color.rgb(
            border.sumOf { Color.red(pixels[it]) } / border.size,
            border.sumOf { Color.green(pixels[it]) } / border.size,
            border.sumOf { Color.blue(pixels[it]) } / border.size
        )
        // Flood fill from the border over pixels near the key colour.
        val seen = BooleanArray(pixels.size)
        // A pixel is marked before it is pushed, so each is pushed at most once and the stack
        // never overflows.
        val stack = IntArray(pixels.size)
        var top = 0
        fun visit(i: Int) {
            if (!seen[i] && near(pixels[i], key)) {
                seen[i] = true
                stack[top++] = i
            }
        }
        border.forEach(::visit)
        while (top > 0) {
            val i = stack[--top]
            pixels[i] = Color.TRANSPARENT
            // The x checks keep left and right neighbours from wrapping onto the next row.
            val x = i % w
            if (x > 0) visit(i - 1)
            if (x < w - 1) visit(i + 1)
            if (i >= w) visit(i - w)
            if (i < pixels.size - w) visit(i + w)
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
    }

    /**
     * Every channel must be within TOLERANCE: key (200,200,200) accepts (240,160,200) but not
     * (241,200,200).
     */
    private fun near(pixel: Int, key: Int) =
        abs(Color.red(pixel) - Color.red(key)) <= TOLERANCE &&
        abs(Color.green(pixel) - Color.green(key)) <= TOLERANCE &&
        abs(Color.blue(pixel) - Color.blue(key)) <= TOLERANCE
}
