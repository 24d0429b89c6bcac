/*
 * Shared stateless dialog action handler whose only effect is closing the dialog whose button was
 * pressed.
 */
package com.welviren.tiaoselr.activity

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

internal object DismissClickListener : QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
    }
}
