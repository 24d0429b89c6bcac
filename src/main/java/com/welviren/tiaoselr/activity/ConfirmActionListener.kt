/*
 * Dialog action handler that closes the dialog and then runs the supplied action, in that order.
 */
package com.welviren.tiaoselr.activity

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

internal class ConfirmActionListener(private val action: () -> Unit) : QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
        action()
    }
}
