/*
 * Dialog action handler that closes the dialog and then invokes the given action, the same steps
 * as the confirm handler.
 */
package com.welviren.tiaoselr.activity

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

internal class ProceedActionListener(private val action: () -> Unit) : QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
        action()
    }
}
