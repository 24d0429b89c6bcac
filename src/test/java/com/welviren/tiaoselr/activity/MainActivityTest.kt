/*
 * Robolectric test that starts MainActivity, runs the main looper so queued work finishes, and
 * checks three things: the tab labels and fragment classes come in a fixed order, the pager starts
 * on item 0, and the TabLayout and ViewPager stay in step in both directions.
 */
package com.welviren.tiaoselr.activity

import android.os.Looper
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.welviren.tiaoselr.R
import com.welviren.tiaoselr.fragment.HomeFragment
import com.welviren.tiaoselr.fragment.SynthesisFragment
import com.welviren.tiaoselr.loginAndVip.ui.MineFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun showsTheThreeTabsAndSwitchesBetweenThem() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Setup alone can leave posted work unrun, so the tab count and fragments are only read
        // after the main looper has drained.
        shadowOf(Looper.getMainLooper()).idle()
        val tabs = main.findViewById<TabLayout>(R.id.tab_layout)
        val pager = main.findViewById<ViewPager>(R.id.pager)
        assertEquals(listOf("首页", "合成", "我的"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(
            listOf(HomeFragment::class, SynthesisFragment::class, MineFragment::class),
            main.supportFragmentManager.fragments.map { it::class }
        )
        assertEquals(0, pager.currentItem)

        // Selecting tab 2 must move the pager to page 2. Setting the pager to 1 afterwards checks
        // the other direction, from page back to selected tab.
        tabs.getTabAt(2)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, pager.currentItem)
        pager.currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, tabs.selectedTabPosition)
    }
}
