/*
 * Builds the "mine" screen: a title, a name label, a VIP image and a list of settings rows. The
 * label shows a login/register prompt, the username or the nickname, depending on the UserManager
 * state. It is refreshed again whenever a UserEvent arrives. Tapping the label, the VIP image or
 * the profile row opens the user, VIP or login screen depending on login state. Each list item is
 * a drawable resource ID. That ID is both what the row displays and what the click handler matches
 * on. An optional personalized-recommendation row toggles the state kept by TTAdManagerHolder and
 * swaps its own icon in place.
 */
package com.welviren.tiaoselr.loginAndVip.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.welviren.tiaoselr.R
import com.welviren.tiaoselr.account.UserManager
import com.welviren.tiaoselr.activity.AboutUsActivity
import com.welviren.tiaoselr.activity.PrivacyActivity
import com.welviren.tiaoselr.ad.TTAdManagerHolder
import com.welviren.tiaoselr.adapter.MineItemAdapter
import com.welviren.tiaoselr.base.BaseFragment
import com.welviren.tiaoselr.loginAndVip.model.UserEvent
import com.welviren.tiaoselr.service.OnlineServiceHelper

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class MineFragment : BaseFragment() {


    /**
     * Chooses the screen by login state at tap time. The label, the list row and the login page
     * all route through here, and they reach LoginActivity with isBuy=false.
     */
    private fun goToUserOrLogin() {
        val userManager = UserManager.getInstance()
        if (userManager.isLoggedIn()) {
            //已经登录，跳转用户界面
            requireActivity().startActivity<UserActivity>()
        } else {
            //没有登陆就跳转登陆界面
            requireActivity().startActivity<LoginActivity>("isBuy" to false)
        }
    }

    /**
     * Same routing as goToUserOrLogin, but reached from the VIP image. It opens VipActivity when
     * logged in, and otherwise opens LoginActivity with isBuy=true, so the two entry points differ
     * only in that extra.
     */
    private fun goToVipOrLogin() {
        val userManager = UserManager.getInstance()
        if (userManager.isLoggedIn()) {
            //已经登录，跳转VIP界面
            requireActivity().startActivity<VipActivity>()
        } else {
            //没有登陆就跳转登陆界面
            requireActivity().startActivity<LoginActivity>("isBuy" to true)
        }
    }

    /**
     * Reads the login state again on every call rather than caching it, so the same method can
     * serve both the first draw and later UserEvent updates.
     */
    private fun refreshUserName() {
        val userManager = UserManager.getInstance()
        if (userManager.isLoggedIn()) {
            //刷新用户名称
            val user = UserManager.getInstance().getCurrentUser()
            // A loginType of "1" shows username. Any other value, null included, shows nickName.
            if ("1" == user.loginType) {
                requireView().findViewById<TextView>(R.id.tv_personal).text = user.username
            } else {
                requireView().findViewById<TextView>(R.id.tv_personal).text = user.nickName
            }
        } else {
            // When no user is logged in, the label falls back to the prompt text, so an event
            // after logout resets it.
            requireView().findViewById<TextView>(R.id.tv_personal).text = "登录/注册"
        }
    }

    /**
     * Delivered on the main thread, which refreshUserName needs because it writes to a TextView.
     * Delivery depends on the registerEventBus call in lazyInit.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEventMessage(event: UserEvent) {
        refreshUserName()
    }

    /**
     * Every view lookup here goes through requireView, so this may only run once the fragment's
     * view exists. Otherwise requireView throws IllegalStateException.
     */
    override fun lazyInit() {
        requireView().findViewById<QMUITopBarLayout>(R.id.topbar).setTitle("我的")
        registerEventBus()

        // 拿到当前的用户
        refreshUserName()

        // 设置点击事件，一个是点击用户名,一个是点击 VIP
        requireView().findViewById<TextView>(R.id.tv_personal).setOnClickListener{
            goToUserOrLogin()
        }
        requireView().findViewById<ImageView>(R.id.mine_vip).setOnClickListener {
            goToVipOrLogin()
        }

        //我的 页面 RecyclerView 数据集合
        val personalList = arrayListOf(
            R.mipmap.login_mine_personal,//个人资料
            R.mipmap.icon_set_feedback,//意见反馈
            R.mipmap.icon_set_about_us,//关于我们
            R.mipmap.icon_set_privacy_policy,//隐私策略
            R.mipmap.icon_set_user_agreement//用户协议
        )

        //个性化推荐开关
        if (TTAdManagerHolder.opNoticeState()){
            // The toggle row is added only when opNoticeState() is true, and always as the last
            // item. Its starting icon mirrors isNoticeOpen(). For example, if it is open, the list
            // becomes six items ending in icon_set_notice_open.
            when {
                TTAdManagerHolder.isNoticeOpen() -> personalList.add(R.mipmap.icon_set_notice_open)//开
                else -> personalList.add(R.mipmap.icon_set_notice_close)//关
            }
        }

        //设置 RecyclerView
        val mineAdapter = MineItemAdapter(personalList)
        mineAdapter.setOnItemClickListener(object : OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

                // Dispatch matches the resource ID stored at the tapped position, not the position
                // itself, so reordering personalList needs no change here. Both toggle icons share
                // one branch.
                when(mineAdapter.getItem(position) ){
                    (R.mipmap.login_mine_personal)-> goToUserOrLogin()                  //点击个人资料
                    (R.mipmap.icon_set_about_us)->requireActivity().startActivity<AboutUsActivity>()
                    R.mipmap.icon_set_feedback->OnlineServiceHelper.connectOnlineService(requireContext())
                    R.mipmap.icon_set_privacy_policy->PrivacyActivity
                        .start(this@MineFragment.activity,0)
                    R.mipmap.icon_set_user_agreement->PrivacyActivity
                        .start(this@MineFragment.activity,1)
                    R.mipmap.icon_set_notice_open,
                    R.mipmap.icon_set_notice_close->{
                        // Flips from the stored state rather than from the tapped icon. If
                        // isNoticeOpen() is true, the row at the same position gets the close
                        // icon, the stored state becomes false, and a toast confirms it.
                        if (TTAdManagerHolder.isNoticeOpen()){
                            mineAdapter.setData(position, R.mipmap.icon_set_notice_close)
                            TTAdManagerHolder.setNoticeOpen(false)
                            Toast.makeText(requireActivity(),"个性化推荐已关闭",Toast.LENGTH_SHORT).show()
                        }
                        else{
                            mineAdapter.setData(position,R.mipmap.icon_set_notice_open)
                            TTAdManagerHolder.setNoticeOpen(true)
                            Toast.makeText(requireActivity(),"个性化推荐已开启",Toast.LENGTH_SHORT).show()
                        }
                    }
                }

            }
        })

        // Change animations are switched off just below, so the toggle's setData icon swap redraws
        // the row without a cross-fade.
        requireView().findViewById<RecyclerView>(R.id.recycler_mine).layoutManager = LinearLayoutManager(context)
        //刷新 RecyclerView 这行代码是去掉动画效果
        (requireView().findViewById<RecyclerView>(R.id.recycler_mine).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        requireView().findViewById<RecyclerView>(R.id.recycler_mine).adapter = mineAdapter
    }

    /**
     * This layout must contain topbar, tv_personal, mine_vip and recycler_mine, which lazyInit
     * looks up by ID.
     */
    override fun getLayoutId(): Int {
        return R.layout.login_fragment_mine
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
