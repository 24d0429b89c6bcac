package com.welviren.tiaoselr.util

import android.app.Activity
import android.content.Context
import android.media.MediaScannerConnection
import android.os.Environment
import com.welviren.tiaoselr.entity.MediaModel
import java.io.File
import kotlin.concurrent.thread

/** Which files a load takes: the device folders searched and the file extensions. */
enum class MediaMimeType(val folders: List<String>, vararg val extensions: String) {
    /**
     * Differs from IMAGE_DEFAULT_AND_GIF only by leaving out gif.
     */
    IMAGE_DEFAULT(PHOTO_FOLDERS, "jpg", "jpeg", "png", "webp", "bmp", "heic"),
    IMAGE_DEFAULT_AND_GIF(PHOTO_FOLDERS, "jpg", "jpeg", "png", "webp", "bmp", "heic", "gif"),
    VIDEO(listOf(Environment.DIRECTORY_DCIM, Environment.DIRECTORY_MOVIES), "mp4", "3gp", "mkv", "webm"),
    AUDIO(listOf(Environment.DIRECTORY_MUSIC), "mp3", "m4a", "aac", "wav", "ogg", "amr", "flac")
}

private val PHOTO_FOLDERS = listOf(Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES)

/**
 * The app's own media loader: it reads the media files of the device's public folders (or of one
 * folder, e.g. App's imgPath for the works), newest first.
 */
object MediaLoader {

    /** Loads off the main thread and hands the list to [callback] on it, unless [activity] is gone by then. */
    fun load(
        activity: Activity,
        mimeType: MediaMimeType = MediaMimeType.IMAGE_DEFAULT,
        imgPath: String? = null,
        callback: (ArrayList<MediaModel>) -> Unit
    ) {
        thread {
            // A given imgPath replaces the public folders, and only that folder and its subfolders
            // are walked.
            val folders = if (imgPath != null) listOf(File(imgPath))
            else mimeType.folders.map { Environment.getExternalStoragePublicDirectory(it) }
            // Extensions are compared lower-cased, so IMG.JPG is taken too; distinct drops a file
            // met twice.
            val files = folders.flatMap { folder ->
                folder.walk().filter { it.isFile && it.extension.lowercase() in mimeType.extensions }.toList()
            }.distinct().sortedByDescending { it.lastModified() }
            val list = ArrayList(files.map { MediaModel(it.absolutePath) })
            // Back on the main thread. A screen that finished meanwhile gets no callback.
            activity.runOnUiThread { if (!activity.isFinishing && !activity.isDestroyed) callback(list) }
        }
    }

    /** Deletes the file and tells the media store it is gone. */
    fun delete(context: Context, path: String): Boolean {
        val deleted = File(path).delete()
        // Scanned even if the delete failed; the return value is still what delete reported.
        MediaScannerConnection.scanFile(context, arrayOf(path), null, null)
        return deleted
    }
}
