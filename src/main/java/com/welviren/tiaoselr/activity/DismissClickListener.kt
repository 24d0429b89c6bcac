package com.welviren.tiaoselr.activity

import com.qmuiteam.qmui.widget.dialog.b
import com.qmuiteam.qmui.widget.dialog.c

/**
 * Shared dialog action that only closes the dialog.
 */
internal object DismissClickListener : c.b {
    override fun a(dialog: b, index: Int) {
        dialog.dismiss()
    }
}
