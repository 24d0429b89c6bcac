package com.welviren.tiaoselr.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** The ID-photo editor's picture: it keeps the picture as loaded ([originalBitmap]) beside what it shows ([bitmap]). */
class IdPhotoImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    /**
     * Must be assigned before it is read, or lateinit throws.
     */
    lateinit var originalBitmap: Bitmap

    /**
     * Null when no drawable is set or it is not a BitmapDrawable.
     */
    val bitmap: Bitmap? get() = (drawable as? BitmapDrawable)?.bitmap
}
