package com.welviren.tiaoselr.activity

import com.qmuiteam.qmui.widget.dialog.b
import com.qmuiteam.qmui.widget.dialog.c

/**
 * Same behaviour as ConfirmActionListener: dismiss, then run the action.
 */
internal class ProceedActionListener(private val action: () -> Unit) : c.b {
    override fun a(dialog: b, index: Int) {
        dialog.dismiss()
        action()
    }
}
