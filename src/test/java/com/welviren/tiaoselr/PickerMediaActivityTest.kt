/*
 * Drives the media picker screen the way a caller does. The same contract builds the launch intent
 * from a parameter and then decodes the finished screen's result code and intent. open seeds three
 * pictures of different ages and a text file, then waits for the grid to fill. The tests tap rows
 * by adapter position and read the result back through the contract. The three path fields are set
 * only inside open, so each test must call it first.
 */
package com.welviren.tiaoselr

import android.app.Activity
import android.os.Environment.DIRECTORY_DCIM
import android.os.Environment.DIRECTORY_PICTURES
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.welviren.tiaoselr.activity.PickerMediaActivity
import com.welviren.tiaoselr.entity.MediaModel
import com.welviren.tiaoselr.entity.PickerMediaParameter
import com.welviren.tiaoselr.entity.PickerMediaResult
import com.welviren.tiaoselr.view.PickerMediaContract
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PickerMediaActivityTest {
    private val contract = PickerMediaContract()
    private lateinit var oldest: String
    private lateinit var middle: String
    private lateinit var newest: String

    /** Opens the picker as a caller does, once it lists the pictures of the device folders. */
    private fun open(parameter: PickerMediaParameter): PickerMediaActivity {
        // The ages 3000, 2000 and 1000 ms give distinct modification times. The grid is expected
        // newest first: newest, middle, oldest. The files are spread over two public folders and a
        // subfolder.
        oldest = picture(DIRECTORY_DCIM, "Camera/a.jpg", 3000)
        middle = picture(DIRECTORY_PICTURES, "b.png", 2000)
        newest = picture(DIRECTORY_DCIM, "c.png", 1000)
        // A non-picture next to the newest file. The grid assertion expects exactly three paths,
        // so the text file must not be listed.
        File(File(newest).parent, "notes.txt").writeText("not a picture")
        val intent = contract.createIntent(RuntimeEnvironment.getApplication(), parameter)
        val activity = Robolectric.buildActivity(PickerMediaActivity::class.java, intent).setup().visible().get()
        // visible() lets the rows lay out so that their view holders exist for tap. The wait
        // covers the listing, which arrives from a background thread.
        waitUntil { recycler(activity).adapter!!.itemCount > 0 }
        return activity
    }

    private fun recycler(activity: Activity) = activity.findViewById<RecyclerView>(R.id.recycler_media)!!

    private fun tap(activity: Activity, position: Int) {
        recycler(activity).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private fun result(activity: Activity): PickerMediaResult {
        val shadow = shadowOf(activity)
        return contract.parseResult(shadow.resultCode, shadow.resultIntent)
    }

    @Test
    fun picksBetweenMinAndMaxAndReturnsThemInOrder() {
        val activity = open(PickerMediaParameter().min(2).max(2).requestCode(7))
        val adapter = recycler(activity).adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>
        assertEquals(listOf(newest, middle, oldest), adapter.data.map { (it as MediaModel).path })

        val done = activity.findViewById<Button>(R.id.btn_done)!!
        tap(activity, 1)
        // With min 2, a single pick is not enough, and the done click leaves the screen open.
        done.performClick()
        assertFalse("one is below min", activity.isFinishing)
        tap(activity, 0)
        // This would be a third pick with max 2. The result holds only middle and newest, so the
        // tap is refused and the label stays at 2/2.
        tap(activity, 2)
        assertEquals("完成(2/2)", done.text.toString())
        done.performClick()

        assertTrue(activity.isFinishing)
        val result = result(activity)
        assertTrue(result.isPicker)
        assertEquals(7, result.requestCode)
        // The result follows tap order (middle was tapped before newest), not grid order.
        assertEquals(listOf(middle, newest), result.resultData.map { it.path })
        assertEquals(middle, result.firstPath)
    }

    @Test
    fun cancellingReturnsNothing() {
        val activity = open(PickerMediaParameter())
        tap(activity, 0)
        // Back discards the tapped row, so the parsed result reports no pick and no data.
        activity.onBackPressed()

        assertTrue(activity.isFinishing)
        val result = result(activity)
        assertFalse(result.isPicker)
        assertTrue(result.resultData.isEmpty())
    }
}
