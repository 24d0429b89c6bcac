/*
 * Checks the works list, which shows pictures from the app's works folder, newest first. The list
 * ignores pictures in public folders. On the list, a checked row can be deleted after confirming,
 * which removes both its file and its row and posts a refresh event. Refreshes is registered on
 * the default EventBus only around the delete, so the test can wait for that event. The preview
 * screen shows a picture passed under the Picture extra and finishes when there is none.
 */
package com.welviren.tiaoselr

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.welviren.tiaoselr.activity.PreviewPictureActivity
import com.welviren.tiaoselr.activity.WorksActivity
import com.welviren.tiaoselr.entity.RefreshWorksEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WorksActivityTest {
    /**
     * A subscriber that counts RefreshWorksEvent posts, giving the test something to wait on after
     * the delete.
     */
    class Refreshes {
        var count = 0
        @Subscribe
        fun on(event: RefreshWorksEvent) { count++ }
    }

    @Test
    fun deletesTheCheckedWorkAndItsRowAndOpensAWork() {
        val works = App.getInstance().imgPath
        val older = picture(works, "older.png", 1000)
        val newer = picture(works, "newer.gif")
        // A picture in DCIM, outside the works folder. The wait below expects exactly two rows, so
        // this file must not be listed.
        picture(android.os.Environment.DIRECTORY_DCIM, "photo.png")
        val activity = Robolectric.buildActivity(WorksActivity::class.java).setup().visible().get()
        val recycler = activity.findViewById<RecyclerView>(R.id.recycler_works)!!
        waitUntil { recycler.adapter!!.itemCount == 2 }
        val delete = activity.findViewById<View>(R.id.top_bar_right_image)!!

        delete.performClick()
        // With nothing checked, delete shows a toast and opens no confirmation dialog.
        assertEquals("未选择作品", ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())

        // Row 1 is the older work, because rows are ordered newest first. Tapping a row opens the
        // preview instead of checking it.
        recycler.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val preview = shadowOf(activity).nextStartedActivity
        assertEquals(PreviewPictureActivity::class.java.name, preview.component!!.className)
        assertEquals(older, preview.getStringExtra("Picture"))

        val check = recycler.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.iv_check)!!
        // Only the check icon marks a row for deletion; here that is row 0, the newer work.
        check.performClick()
        val refreshes = Refreshes().also { EventBus.getDefault().register(it) }
        delete.performClick()
        val confirm = ArrayList<View>()
        ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(confirm, "确定", View.FIND_VIEWS_WITH_TEXT)
        // The dialog text can match more than one view, and the last match is used as the confirm
        // button.
        confirm.last().performClick()
        // The refresh event signals that deletion finished. Unregistering afterwards keeps this
        // subscriber out of later posts.
        waitUntil { refreshes.count == 1 }
        EventBus.getDefault().unregister(refreshes)

        assertFalse(File(newer).exists())
        assertTrue(File(older).exists())
        assertEquals(1, recycler.adapter!!.itemCount)
        assertEquals("删除完成", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun previewShowsThePictureAndClosesWithoutOne() {
        val path = picture(App.getInstance().imgPath, "work.png")
        val intent = Intent(App.getInstance(), PreviewPictureActivity::class.java).putExtra("Picture", path)
        assertFalse(Robolectric.buildActivity(PreviewPictureActivity::class.java, intent).setup().get().isFinishing)
        // Without a Picture extra, the preview screen finishes during setup.
        assertTrue(Robolectric.buildActivity(PreviewPictureActivity::class.java).setup().get().isFinishing)
    }
}
