package com.welviren.tiaoselr.activity

import com.qmuiteam.qmui.widget.dialog.b
import com.qmuiteam.qmui.widget.dialog.c

/**
 * The dialog closes first, then the action runs.
 */
internal class ConfirmActionListener(private val action: () -> Unit) : c.b {
    override fun a(dialog: b, index: Int) {
        dialog.dismiss()
        action()
    }
}
