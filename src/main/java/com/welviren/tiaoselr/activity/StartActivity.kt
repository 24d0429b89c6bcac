/*
 * Decides whether to show the privacy dialog before entering the app. When showPrivacy returns
 * false, the app is entered at once; otherwise the dialog's positive button enters it and its
 * negative button closes the screen.
 */
package com.welviren.tiaoselr.activity

import com.welviren.tiaoselr.App
import com.welviren.tiaoselr.R
import com.welviren.tiaoselr.base.BaseActivity
import com.welviren.tiaoselr.view.PrivacyDialog
import com.umeng.commonsdk.UMConfigure
import org.jetbrains.anko.startActivity

class StartActivity : BaseActivity() {

    /**
     * The policy grant is reported before the next screen starts, and finishing removes this
     * screen from the back stack.
     */
    private fun enterApp() {
        UMConfigure.submitPolicyGrantResult(App.getInstance(), true)
        startActivity<LauncherActivity>()
        finish()
    }

    override fun init() {
        if (!PrivacyDialog.showPrivacy(this, object : PrivacyDialog.OnClickBottomListener {
                override fun onPositiveClick() {
                    enterApp()
                }

                override fun onNegativeClick() {
                    finish()
                }
            })) {
            enterApp()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_start

}
