package com.welviren.tiaoselr.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.util.Base64
import android.view.View
import androidx.exifinterface.media.ExifInterface
import com.welviren.tiaoselr.App
import java.io.File
import java.io.FileOutputStream

/** Bitmap work shared by the editors: loading, scaling, layering, capturing and saving. */
object BitmapUtils {

    /** Width and height of the picture at [path], read without decoding it ({0, 0} if unreadable). */
    @JvmStatic
    fun getImageSize(path: String?): IntArray {
        // Bounds only: no pixels are decoded, so this stays cheap even for large pictures.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        // An unreadable file leaves outWidth and outHeight at -1, which become 0 here.
        return intArrayOf(maxOf(options.outWidth, 0), maxOf(options.outHeight, 0))
    }

    /** Decodes the picture at [path] turned upright by its EXIF orientation; null if unreadable. */
    @JvmStatic
    fun loadRotatedBitmap(path: String?): Bitmap? {
        if (path == null) return null
        val bitmap = BitmapFactory.decodeFile(path) ?: return null
        // EXIF that cannot be read counts as no rotation.
        val degrees = try {
            ExifInterface(path).rotationDegrees
        } catch (e: Exception) {
            0
        }
        if (degrees == 0) return bitmap
        val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
        // For example, a 4000x3000 picture tagged 90° comes back 3000x4000.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    @JvmStatic
    fun scaleToHeight(bitmap: Bitmap, height: Int): Bitmap {
        // Keeps the aspect ratio: 400x300 scaled to height 150 gives width 200. At least 1, since
        // createScaledBitmap rejects a width of 0.
        val width = maxOf(1, Math.round(bitmap.width * height.toFloat() / bitmap.height))
        return Bitmap.createScaledBitmap(bitmap, width, height, true)
    }

    @JvmStatic
    fun scaleToWidth(bitmap: Bitmap, width: Int): Bitmap {
        // For example, 400x300 scaled to width 200 gives height 150. At least 1 for the same
        // reason.
        val height = maxOf(1, Math.round(bitmap.height * width.toFloat() / bitmap.width))
        return Bitmap.createScaledBitmap(bitmap, width, height, true)
    }

    /** [top] drawn over [bottom], stretched to its size; the result has [bottom]'s size. */
    @JvmStatic
    fun overlay(bottom: Bitmap, top: Bitmap?): Bitmap {
        // ARGB_8888 keeps any transparency of the layer drawn on top.
        val result = Bitmap.createBitmap(bottom.width, bottom.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawBitmap(bottom, 0f, 0f, null)
        // A null source rect takes all of top and stretches it over the whole result.
        if (top != null) canvas.drawBitmap(top, null, Rect(0, 0, bottom.width, bottom.height), null)
        return result
    }

    /** The picture with a layer of the editor (stickers, graffiti) laid over it. */
    @JvmStatic
    fun mergeBitmap(picture: Bitmap, layer: Bitmap?): Bitmap = overlay(picture, layer)

    /** What [view] shows now, as a bitmap of its size. */
    @JvmStatic
    fun captureView(view: View): Bitmap {
        // At least 1x1, because a view not yet laid out has size 0 and createBitmap rejects 0.
        val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    @JvmStatic
    fun decodeBase64(base64: String): Bitmap? {
        // Throws IllegalArgumentException on bad Base64, and returns null if the bytes are not a
        // picture.
        val bytes = Base64.decode(base64, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    /** Saves into the works folder as PNG; returns the file's path. */
    @JvmStatic
    fun saveBitmap(context: Context, bitmap: Bitmap): String = savePng(context, bitmap)

    /** Saves into the works folder as JPEG; returns the file's path. */
    @JvmStatic
    fun saveJpg(context: Context, bitmap: Bitmap): String =
        save(bitmap, App.getInstance().imgPath, Bitmap.CompressFormat.JPEG, "jpg")

    /** Saves into the works folder as PNG; returns the file's path. */
    @JvmStatic
    fun savePng(context: Context, bitmap: Bitmap): String = savePngTo(context, bitmap, App.getInstance().imgPath)

    /** Saves as PNG into [folder]; returns the file's path. */
    @JvmStatic
    fun savePngTo(context: Context, bitmap: Bitmap?, folder: String): String =
        save(bitmap ?: throw IllegalArgumentException("no picture to save"), folder, Bitmap.CompressFormat.PNG, "png")

    private fun save(bitmap: Bitmap, folder: String, format: Bitmap.CompressFormat, extension: String): String {
        // If the folder cannot be made, the FileOutputStream below throws FileNotFoundException.
        FileUtils.createFolder(folder)
        // Named by the current millis. A clash adds _1, _2 and so on until a free name is found.
        var file = File(folder, "IMG_${System.currentTimeMillis()}.$extension")
        var n = 1
        while (file.exists()) file = File(folder, "IMG_${System.currentTimeMillis()}_${n++}.$extension")
        // Quality 100, which PNG ignores. use closes the stream even if compress throws.
        FileOutputStream(file).use { bitmap.compress(format, 100, it) }
        return file.absolutePath
    }
}
