/*
 * Shows the current user's name and VIP state from UserManager, read once when the screen opens.
 */
package com.welviren.tiaoselr.loginAndVip.ui

import android.widget.TextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.welviren.tiaoselr.R
import com.welviren.tiaoselr.account.UserManager
import com.welviren.tiaoselr.base.BaseActivity

/** The signed-in user's screen: the name and VIP state that UserManager holds. */
class UserActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.login_activity_user

    override fun init() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.setTitle("个人资料")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        val user = UserManager.getInstance().getCurrentUser()
        // Login type "1" shows the username; any other shows the nickname.
        findViewById<TextView>(R.id.tv_user_name).text = if ("1" == user.loginType) user.username else user.nickName
        // Any isVip other than 0 counts as VIP. With nobody signed in, a blank User gives an empty
        // name and the non-VIP label.
        findViewById<TextView>(R.id.tv_user_vip).text = if (user.isVip == 0) "普通用户" else "VIP会员"
    }
}
