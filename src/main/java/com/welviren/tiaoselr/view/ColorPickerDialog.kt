/*
 * Keeps the picked colour in one int. Each slider rewrites only its own byte of it, and the swatch
 * repaints after every change. setColor and setOnColorListener return the dialog so they can be
 * chained before it is shown. The positive button passes the int as it is at that moment.
 */
package com.welviren.tiaoselr.view

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.fragment.app.DialogFragment

/**
 * Picks a colour with red, green and blue sliders (and opacity when [showAlpha]), over a swatch of
 * the colour; "确定" hands it to the listener.
 */
class ColorPickerDialog @JvmOverloads constructor(
    private val title: String = "选择颜色",
    private val showAlpha: Boolean = false
) : DialogFragment() {

    /**
     * Lets Java callers choose opacity without giving a title; the default title is kept.
     */
    constructor(showAlpha: Boolean) : this("选择颜色", showAlpha)

    interface OnColorListener {
        fun onEnsure(color: Int)
    }

    private var color = Color.WHITE
    private var listener: OnColorListener? = null

    /**
     * Without the opacity slider, alpha is forced to 255, so 0x00FF0000 becomes 0xFFFF0000. Call
     * this before the dialog is created so the sliders start from it.
     */
    fun setColor(color: Int) = apply { this.color = if (showAlpha) color else color or Color.BLACK }

    fun setOnColorListener(listener: OnColorListener) = apply { this.listener = listener }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        // 16 dp in pixels, used as padding and, tripled, as the swatch height.
        val pad = (16 * resources.displayMetrics.density).toInt()
        val swatch = View(context).apply { setBackgroundColor(color) }
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
            addView(swatch, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pad * 3))
        }
        // Bit shifts of alpha, red, green and blue in the colour int.
        for (shift in if (showAlpha) intArrayOf(24, 16, 8, 0) else intArrayOf(16, 8, 0)) {
            layout.addView(SeekBar(context).apply {
                max = 255
                // The slider starts at its channel's byte; for example, shift 8 on 0xFF3366CC
                // gives 0x66 = 102.
                progress = color ushr shift and 0xff
                setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                        // Clears this channel's byte and puts in the new value, leaving the other
                        // channels as they were.
                        color = color and (0xff shl shift).inv() or (progress shl shift)
                        swatch.setBackgroundColor(color)
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
                })
            })
        }
        return AlertDialog.Builder(context)
            .setTitle(title)
            .setView(layout)
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { _, _ -> listener?.onEnsure(color) }
            .create()
    }
}
