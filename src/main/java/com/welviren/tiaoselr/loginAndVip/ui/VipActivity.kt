/*
 * Shows VIP state and sells VIP. A buy tap creates an order for the current username, keeps its id
 * and opens the pay page for a result. On return, only RESULT_OK for that request leads to asking
 * Billing whether the order is paid, and only a paid order sets the VIP flag.
 */
package com.welviren.tiaoselr.loginAndVip.ui

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import billing.Billing
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.welviren.tiaoselr.R
import com.welviren.tiaoselr.account.UserManager
import com.welviren.tiaoselr.activity.PrivacyActivity
import com.welviren.tiaoselr.ad.AppConfig
import com.welviren.tiaoselr.base.BaseActivity

/**
 * The VIP screen: the user's VIP state, the purchase notice, and the pay page for a new order.
 * VIP is granted only when the billing service reports the order paid.
 */
class VipActivity : BaseActivity() {

    /**
     * Id of the latest order, empty until the first buy tap. A second tap replaces it.
     */
    private var orderId = ""

    override fun getLayoutId() = R.layout.login_activity_vip

    override fun init() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.setTitle("开通会员")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        showVipState()
        findViewById<TextView>(R.id.tv_vip_notice).setOnClickListener { PrivacyActivity.start(this, 2) }
        findViewById<TextView>(R.id.tv_buy).setOnClickListener {
            val order = Billing.createOrder(UserManager.getInstance().getCurrentUser().username)
            orderId = order.id
            startActivityForResult(WechatPayActivity.createIntent(this, order.payUrl), REQUEST_PAY)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pay page or any other request is ignored without a tip.
        if (requestCode != REQUEST_PAY || resultCode != Activity.RESULT_OK) return
        if (Billing.isPaid(orderId)) {
            // Only the in-memory AppConfig flag is set; UserManager's saved user keeps its old
            // isVip.
            AppConfig.isVip = true
            showVipState()
        } else {
            showErrorTip(findViewById(R.id.tv_buy), "未查询到支付结果")
        }
    }

    private fun showVipState() {
        // VIP if either the flag or the stored user says so.
        val vip = AppConfig.isVip || UserManager.getInstance().getCurrentUser().isVip != 0
        findViewById<TextView>(R.id.tv_vip_state).text = if (vip) "您已是VIP会员" else "您还不是VIP会员"
    }

    private companion object {
        const val REQUEST_PAY = 1
    }
}
