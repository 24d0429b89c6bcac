/*
 * Hosts three tabs in a pager, wiring fragments, titles and the tab strip together after a fade
 * transition.
 */
package com.welviren.tiaoselr.activity

import android.widget.FrameLayout
import com.google.android.material.tabs.TabLayout
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.welviren.tiaoselr.R
import com.welviren.tiaoselr.adapter.FragmentTabAdapter
import com.welviren.tiaoselr.base.BaseActivity
import com.welviren.tiaoselr.base.BaseFragment
import com.welviren.tiaoselr.fragment.HomeFragment
import com.welviren.tiaoselr.fragment.SynthesisFragment
import com.welviren.tiaoselr.loginAndVip.ui.MineFragment

class MainActivity : BaseActivity() {
    override fun isSwipeBackEnabled(): Boolean = false

    override fun init() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)

        setupPager()

        setupImmersiveLayout(findViewById<FrameLayout>(R.id.fl_container))
    }

    private fun setupPager() {
        val fragments: ArrayList<BaseFragment> = ArrayList()
        fragments.add(HomeFragment())
        fragments.add(SynthesisFragment())
        fragments.add(MineFragment())
        findViewById<QMUIViewPager>(R.id.pager).run {
            // Titles are matched to fragments by position, so both lists must keep the same length
            // and order.
            adapter = FragmentTabAdapter(
                supportFragmentManager,
                fragments,
                arrayListOf("首页", "合成", "我的")
            )
            // With the limit equal to the page count of 3, every page stays within range and is
            // kept once created.
            offscreenPageLimit = fragments.size
        }
        // Passing false means the tabs are not rebuilt automatically when the adapter's data
        // changes.
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById<QMUIViewPager>(R.id.pager), false)
    }

    override fun getLayoutId(): Int = R.layout.activity_main
}
