/*
 * Robolectric tests for the 我的 tab and the screens it opens. These cover login, the user screen,
 * VIP purchase, the privacy and agreement pages, about, feedback and the personalised ads switch.
 * Each test starts with VIP and ad flags cleared and the stored user reloaded. Tests that need the
 * backend start a LocalServer at NetworkInitializer.baseUrl, and the After hook stops it. mineTab
 * hosts MineFragment in a plain FragmentActivity. next checks which screen the previous click
 * started and builds it from that intent, so clicks and their screens are checked in order.
 */
package com.welviren.tiaoselr.loginAndVip.ui

import android.app.Activity
import android.os.Looper
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.welviren.tiaoselr.R
import com.welviren.tiaoselr.account.SupportConfig
import com.welviren.tiaoselr.account.UserManager
import com.welviren.tiaoselr.activity.AboutUsActivity
import com.welviren.tiaoselr.activity.FeedbackActivity
import com.welviren.tiaoselr.activity.PrivacyActivity
import com.welviren.tiaoselr.ad.AppConfig
import com.welviren.tiaoselr.ad.TTAdManagerHolder
import com.welviren.tiaoselr.adapter.MineItemAdapter
import com.welviren.tiaoselr.loginAndVip.model.User
import com.welviren.tiaoselr.runUntil
import com.welviren.tiaoselr.server.LocalServer
import com.welviren.tiaoselr.util.NetworkInitializer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MineTabTest {
    /**
     * Null unless the test called serverUp, so the After hook stops only a server that was
     * started.
     */
    private var server: LocalServer? = null

    @Before
    fun reset() {
        AppConfig.closeAd = false
        AppConfig.isVip = false
        // This reload follows the flag resets, so each test begins with whatever user is stored,
        // which is none in fresh preferences.
        UserManager.getInstance().loadLocalUser() // fresh preferences: nobody signed in
    }

    @After
    fun stopServer() {
        server?.stop()
    }

    private fun serverUp() {
        server = LocalServer.start(NetworkInitializer.baseUrl)
    }


    /** MainActivity on its 我的 tab; returns the tab's view. */
    private fun mineTab(): Pair<androidx.fragment.app.FragmentActivity, View> {
        // Only create() runs here. The theme and fragment are added before start and resume, so
        // the fragment comes up with the lifecycle already in place.
        val c = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).create()
        val main = c.get()
        main.setTheme(R.style.AppTheme)
        main.supportFragmentManager.beginTransaction().add(android.R.id.content, MineFragment()).commitNow()
        c.start().resume().visible()
        shadowOf(Looper.getMainLooper()).idle()
        // Returns the activity, for reading which screen it started, together with the fragment's
        // root view, for finding the tab's widgets.
        return main to main.supportFragmentManager.fragments.first { it is MineFragment }.requireView()
    }

    /** The screen [from] started, created from its intent. */
    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun clickRow(tab: View, icon: Int) {
        val list = tab.findViewById<RecyclerView>(R.id.recycler_mine)
        // Rows are matched by icon resource id, not by position, so reordering the list does not
        // break the lookup. first throws if no row has that icon.
        val row = (0 until list.adapter!!.itemCount).first { (list.adapter as MineItemAdapter).getItem(it) == icon }
        // Scrolling first ensures a view holder exists for the row; otherwise
        // findViewHolderForAdapterPosition would return null.
        list.scrollToPosition(row)
        shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun fillIn(login: LoginActivity, account: String, password: String) {
        login.findViewById<EditText>(R.id.et_account).setText(account)
        login.findViewById<EditText>(R.id.et_password).setText(password)
    }

    @Test
    fun loginWithAKnownAccountKeepsTheUserAndTheTabShowsTheName() {
        serverUp()
        val (main, tab) = mineTab()
        val name = tab.findViewById<TextView>(R.id.tv_personal)
        // Signed out, the name view shows 登录/注册 and opens LoginActivity when clicked.
        assertEquals("登录/注册", name.text.toString())
        name.performClick()
        val login = next(main, LoginActivity::class.java)
        fillIn(login, "demo", "123456")
        // Ticks the agreement; login is refused without it, as the second test shows.
        login.findViewById<View>(R.id.agreeLayout).performClick()
        login.findViewById<View>(R.id.login).performClick()
        runUntil { login.isFinishing }

        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
        assertTrue(UserManager.getInstance().isLoggedIn())
        // The encoded password is kept, never the plain one; the user outlives the process.
        assertEquals("e14fcd72fc01736928c70c08a0328de5", UserManager.getInstance().getCurrentUser().password)
        // Reloading from storage and still finding demo shows that the user was persisted, not
        // just held in memory.
        UserManager.getInstance().loadLocalUser()
        assertEquals("demo", UserManager.getInstance().getCurrentUser().username)
        assertEquals("demo", name.text.toString())

        // Signed in, the name opens the user screen.
        name.performClick()
        assertEquals("demo", next(main, UserActivity::class.java).findViewById<TextView>(R.id.tv_user_name).text.toString())
    }

    @Test
    fun emptyFieldsAndNoAgreementStopTheLoginAndAWrongPasswordIsRefused() {
        serverUp()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val loginButton = login.findViewById<View>(R.id.login)
        // The checks run in order: the account first, then the password, then the agreement. Each
        // toast appears only once the earlier fields are filled.
        loginButton.performClick()
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast())
        fillIn(login, "demo", "")
        loginButton.performClick()
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast())
        fillIn(login, "demo", "123456")
        loginButton.performClick()
        // Sleeps 500 ms in real time, then drains the looper, before reading the toast.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("请阅读并勾选用户协议", ShadowToast.getTextOfLatestToast())
        assertFalse(UserManager.getInstance().isLoggedIn())

        // The eye shows and hides the password.
        val password = login.findViewById<EditText>(R.id.et_password)
        login.findViewById<View>(R.id.passwordOp).performClick()
        assertTrue(password.transformationMethod is HideReturnsTransformationMethod)
        login.findViewById<View>(R.id.passwordOp).performClick()
        assertTrue(password.transformationMethod is PasswordTransformationMethod)

        // A wrong password, with the agreement ticked, reaches the server. The refusal keeps the
        // user signed out and leaves the login screen open.
        fillIn(login, "demo", "654321")
        login.findViewById<View>(R.id.agreeLayout).performClick()
        loginButton.performClick()
        runUntil { ShadowToast.getTextOfLatestToast() == "密码错误" }
        assertFalse(UserManager.getInstance().isLoggedIn())
        assertFalse(login.isFinishing)
    }

    @Test
    fun theVipScreenOpensThePayPageAndAnUnpaidOrderGivesNoVip() {
        // A stored user is saved before the tab is built, so the tab sees someone signed in.
        UserManager.getInstance().saveUser(User().apply { username = "demo"; loginType = "1" })
        val (main, tab) = mineTab()
        tab.findViewById<View>(R.id.mine_vip).performClick()
        val vip = next(main, VipActivity::class.java)
        vip.findViewById<View>(R.id.tv_buy).performClick()
        val pay = shadowOf(vip).nextStartedActivityForResult
        assertEquals(WechatPayActivity::class.java.name, pay.intent.component!!.className)
        assertTrue(pay.intent.getStringExtra("OrderUrl")!!.isNotEmpty())

        // The user confirms on the pay page, but the order is unpaid: no VIP.
        shadowOf(vip).receiveResult(pay.intent, Activity.RESULT_OK, null)
        assertFalse(AppConfig.isVip)
        assertEquals("您还不是VIP会员", vip.findViewById<TextView>(R.id.tv_vip_state).text.toString())
    }

    @Test
    fun thePrivacyPageLoadsFromTheServerAndFallsBackToTheAssetWhenItIsDown() {
        fun policyPage(): WebView {
            val page = Robolectric.buildActivity(PrivacyActivity::class.java).setup().get().findViewById<WebView>(R.id.webView)
            runUntil { shadowOf(page).lastLoadedUrl != null }
            return page
        }
        // With no server started, the privacy page falls back to the bundled asset.
        val fallback = policyPage()
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(fallback).lastLoadedUrl)
        // Once the page has loaded, the app fills in its company, name and the ads notice.
        shadowOf(fallback).webViewClient.onPageFinished(fallback, shadowOf(fallback).lastLoadedUrl)
        assertTrue(shadowOf(fallback).lastEvaluatedJavascript.startsWith("setNotice("))
        serverUp()
        // Once the server is up, a new privacy screen loads baseUrl + m/privacy_policy.html.
        assertEquals(NetworkInitializer.baseUrl + "m/privacy_policy.html", shadowOf(policyPage()).lastLoadedUrl)
    }

    @Test
    fun theRowsOpenTheirScreens() {
        // The support details are filled in and marked loaded, so the about screen shows the QQ
        // number.
        SupportConfig.supportQq = "800012345"
        SupportConfig.loaded = true
        val (main, tab) = mineTab()
        clickRow(tab, R.mipmap.icon_set_user_agreement)
        val agreement = next(main, PrivacyActivity::class.java)
        assertEquals("file:///android_asset/user_agreement.html", shadowOf(agreement.findViewById<WebView>(R.id.webView)).lastLoadedUrl)

        clickRow(tab, R.mipmap.icon_set_about_us)
        assertEquals("客服QQ: 800012345", next(main, AboutUsActivity::class.java).findViewById<TextView>(R.id.tv_customer_service).text.toString())

        clickRow(tab, R.mipmap.icon_set_feedback)
        val feedback = next(main, FeedbackActivity::class.java)
        feedback.findViewById<View>(R.id.submit).performClick()
        assertEquals("谢谢您的宝贵建议~", ShadowToast.getTextOfLatestToast())
        assertTrue(feedback.isFinishing)
    }

    @Test
    fun thePersonalisedAdsSwitchFlipsTheStoredState() {
        val (_, tab) = mineTab()
        assertTrue(TTAdManagerHolder.isNoticeOpen())
        // The row's icon reflects the current state: the open icon while personalised ads are on.
        // Clicking it turns them off, and the row then carries the close icon, which the next
        // click uses.
        clickRow(tab, R.mipmap.icon_set_notice_open)
        assertFalse(TTAdManagerHolder.isNoticeOpen())
        assertEquals("个性化推荐已关闭", ShadowToast.getTextOfLatestToast())
        clickRow(tab, R.mipmap.icon_set_notice_close)
        assertTrue(TTAdManagerHolder.isNoticeOpen())
        assertEquals("个性化推荐已开启", ShadowToast.getTextOfLatestToast())
    }
}
