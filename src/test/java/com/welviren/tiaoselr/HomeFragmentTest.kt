/*
 * Tests HomeFragment under Robolectric inside a plain AppCompatActivity. Each test grants or
 * withholds the storage permission and places picture files, then reads the two lists' item counts
 * and the empty views' titles. waitUntil polls before any assertion that depends on loaded lists.
 * The cases cover: listed photos and works with the works refresh event, the empty text, the
 * permission request, and passing two picked pictures on to splicing.
 */
package com.welviren.tiaoselr

import android.Manifest
import android.content.Intent
import android.os.Environment.DIRECTORY_DCIM
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.welviren.tiaoselr.activity.SplicingActivity
import com.welviren.tiaoselr.activity.WorksActivity
import com.welviren.tiaoselr.entity.MediaModel
import com.welviren.tiaoselr.entity.PickerMediaParameter
import com.welviren.tiaoselr.entity.RefreshWorksEvent
import com.welviren.tiaoselr.fragment.HomeFragment
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    /**
     * Built but not yet created; open() runs setup, so permissions granted before open are already
     * in place when the fragment starts.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }

    private fun open(): AppCompatActivity {
        val host = activity.setup().get()
        // commitNow attaches the fragment at once, so its views can be found as soon as open
        // returns.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, HomeFragment()).commitNow()
        return host
    }

    private fun count(host: AppCompatActivity, id: Int) = host.findViewById<RecyclerView>(id)!!.adapter!!.itemCount

    private fun title(host: AppCompatActivity, id: Int): String? {
        val empty = host.findViewById<QMUIEmptyView>(id)!!
        // Null while the empty view is hidden, so a non-null title means that list is showing its
        // empty state.
        return if (empty.isShowing) empty.findViewById<TextView>(com.qmuiteam.qmui.R.id.empty_view_title)!!.text.toString() else null
    }

    @Test
    fun listsThePhotosAndTheWorksAndRefreshesTheWorks() {
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        picture(DIRECTORY_DCIM, "a.png")
        picture(DIRECTORY_DCIM, "Camera/b.jpg")
        val host = open()
        // Both DCIM pictures must be listed, including the one in a subfolder, and the works list
        // must reach its empty state.
        waitUntil { count(host, R.id.recycler_photo) == 2 && title(host, R.id.empty_works) != null }
        assertEquals(null, title(host, R.id.empty_photo))
        assertEquals("暂无作品", title(host, R.id.empty_works))
        val more = host.findViewById<View>(R.id.qtv_more)!!
        // The more button stays disabled while there are no works.
        assertFalse(more.isEnabled)

        picture(App.getInstance().imgPath, "work.png")
        // The refresh event makes the fragment load the works again, and this time it finds
        // work.png.
        EventBus.getDefault().post(RefreshWorksEvent())
        waitUntil { count(host, R.id.recycler_works) == 1 }
        assertTrue(more.isEnabled)
        more.performClick()
        assertEquals(WorksActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }

    @Test
    fun showsTheEmptyTextWithoutPhotos() {
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val host = open()
        waitUntil { title(host, R.id.empty_photo) == "暂无照片" }
        assertEquals(0, count(host, R.id.recycler_photo))
    }

    @Test
    fun asksForTheStoragePermission() {
        picture(DIRECTORY_DCIM, "a.png")
        val host = open()
        // Without the grant, the photo list shows the request text straight away, with no waiting.
        assertEquals("请授予存储权限以便于加载照片", title(host, R.id.empty_photo))
        // Tapping the works empty view's button must request exactly one permission, the storage
        // one.
        host.findViewById<View>(R.id.empty_works)!!.findViewById<View>(com.qmuiteam.qmui.R.id.empty_view_button)!!.performClick()
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(host).lastRequestedPermission.requestedPermissions.single())
        assertEquals(0, count(host, R.id.recycler_photo))
    }

    @Test
    fun twoPickedPicturesGoToSplicing() {
        val host = open()
        host.findViewById<View>(R.id.qib_splicing)!!.performClick()
        val pick = shadowOf(host).nextStartedActivityForResult
        // The picker options' min must be 2.
        assertEquals(2, pick.intent.getParcelableExtra<PickerMediaParameter>("PickerMediaOptions")!!.min)
        val picked = arrayListOf(MediaModel("/a.png"), MediaModel("/b.png"))
        // Sends back a picker result with result code 1000; the fragment must pass the paths, in
        // order, to SplicingActivity under "Picture".
        shadowOf(host).receiveResult(pick.intent, 1000, Intent().putParcelableArrayListExtra("PickerMediaOptions", picked))
        val splicing = shadowOf(host).nextStartedActivity
        assertEquals(SplicingActivity::class.java.name, splicing.component!!.className)
        assertEquals(listOf("/a.png", "/b.png"), splicing.getParcelableArrayListExtra<MediaModel>("Picture")!!.map { it.path })
    }
}
