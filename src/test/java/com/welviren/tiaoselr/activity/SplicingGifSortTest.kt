/*
 * Robolectric tests for three screens that each take a list of pictures under the Picture extra:
 * SplicingActivity joins them into one PNG, GifActivity encodes a GIF, and PictureSortActivity
 * reorders, deletes and adds frames. The source pictures are solid colours, or a gradient, written
 * into the cache directory by the test. The splice and GIF tests find their output by listing the
 * app's works folder before and after a save, and then inspect the file. The GIF bytes are checked
 * against the GIF89a layout: the header, then a block walk that collects each frame's delay. The
 * sort tests drive drag and drop with hand-built touch events and read back the result intent or
 * the adapter size.
 */
package com.welviren.tiaoselr.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.welviren.tiaoselr.App
import com.welviren.tiaoselr.R
import com.welviren.tiaoselr.entity.MediaModel
import com.welviren.tiaoselr.entity.PickerMediaParameter
import com.welviren.tiaoselr.entity.PictureSortModel
import com.welviren.tiaoselr.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Splicing, GIF making and frame sorting through their screens, with pictures written in the test. */
@RunWith(RobolectricTestRunner::class)
class SplicingGifSortTest {

    /**
     * The file is named by the caller, so reusing a name overwrites the earlier file. Each test
     * uses its own names.
     */
    private fun solid(name: String, width: Int, height: Int, color: Int): String {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(color)
        val file = File(App.getInstance().cacheDir, name)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }

    /**
     * Files in the works folder that were absent from the earlier snapshot. This throws if the
     * folder does not exist, which cannot happen once a save has written to it.
     */
    private fun newWorks(before: Set<File>) = File(App.getInstance().imgPath).listFiles()!!.filter { it !in before }

    private fun works() = File(App.getInstance().imgPath).listFiles()?.toSet() ?: emptySet()

    @Test
    fun splicingThreePicturesVerticallySavesOnePngOfTheirSummedHeight() {
        val pictures = arrayListOf(MediaModel(solid("a.png", 40, 20, Color.RED)),
            MediaModel(solid("b.png", 40, 30, Color.GREEN)), MediaModel(solid("c.png", 20, 10, Color.BLUE)))
        val intent = Intent(App.getInstance(), SplicingActivity::class.java).putParcelableArrayListExtra("Picture", pictures)
        val activity = Robolectric.buildActivity(SplicingActivity::class.java, intent).setup().get()
        // The snapshot is taken after the activity is set up, so any file written during setup
        // would not count as new.
        val before = works()

        activity.findViewById<View>(R.id.top_bar_right_image).performClick()
        waitUntil { activity.isFinishing }

        val saved = newWorks(before)
        assertEquals(1, saved.size)
        assertTrue(saved[0].name.endsWith(".png"))
        val spliced = BitmapFactory.decodeFile(saved[0].path)
        // The first picture fixes the width; the third, 20x10, is scaled to 40x20.
        assertEquals(40, spliced.width)
        // The first picture fixes the width at 40. Rows run 0–19 red and 20–49 green; the 20x10
        // blue picture is scaled to 40x20 and fills rows 50–69. The sampled points (20,10),
        // (20,35) and (5,65) each fall inside one band.
        assertEquals(20 + 30 + 20, spliced.height)
        assertEquals(Color.RED, spliced.getPixel(20, 10))
        assertEquals(Color.GREEN, spliced.getPixel(20, 35))
        assertEquals(Color.BLUE, spliced.getPixel(5, 65))
    }

    @Test
    fun splicingWithoutPicturesClosesAtOnce() {
        val intent = Intent(App.getInstance(), SplicingActivity::class.java).putParcelableArrayListExtra("Picture", arrayListOf<MediaModel>())
        val activity = Robolectric.buildActivity(SplicingActivity::class.java, intent).setup().get()
        // With an empty list, the activity must already be finishing when setup returns, before
        // any click.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun gifOfThreeFramesDecodesBackWithTheChosenDelay() {
        // More colours than one palette holds.
        val gradient = Bitmap.createBitmap(128, 96, Bitmap.Config.ARGB_8888)
        // Red runs 0..254 across x and green 0..190 down y, over 128x96 pixels. That gives 12288
        // distinct colours, far more than the 256 a GIF palette can hold.
        for (x in 0 until 128) for (y in 0 until 96) gradient.setPixel(x, y, Color.rgb(x * 2, y * 2, 128))
        val first = File(App.getInstance().cacheDir, "gradient.png")
        first.outputStream().use { gradient.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val frames = arrayListOf(PictureSortModel(first.path, 1), PictureSortModel(solid("g.png", 32, 32, Color.GREEN), 2),
            PictureSortModel(solid("b.png", 64, 16, Color.BLUE), 3))
        val intent = Intent(App.getInstance(), GifActivity::class.java).putParcelableArrayListExtra("Picture", frames)
        val activity = Robolectric.buildActivity(GifActivity::class.java, intent).setup().get()
        // Setting progress directly stands in for a user moving the seek bar. 250 gives a frame
        // time of 300 ms, per the comment at the delay check.
        activity.findViewById<SeekBar>(R.id.seek_bar_speed).progress = 250
        val before = works()

        activity.findViewById<View>(R.id.top_bar_right_image).performClick()
        waitUntil { activity.isFinishing }

        val gif = newWorks(before).single()
        val bytes = gif.readBytes()
        assertEquals("GIF89a", String(bytes, 0, 6, Charsets.US_ASCII))
        // Bytes 0–5 are the signature, and bytes 6–9 the logical screen width and height, each
        // little-endian. The first frame's 128x96 sets the size, even though the other frames are
        // 32x32 and 64x16.
        assertEquals(listOf(128, 96), listOf(u16(bytes, 6), u16(bytes, 8)))
        // 50 ms + the seek bar's 250 ms, in hundredths of a second, for each of the three frames.
        assertEquals(listOf(30, 30, 30), frameDelays(bytes))
        val decoded = BitmapFactory.decodeFile(gif.path)
        for (x in 0 until 128 step 9) for (y in 0 until 96 step 7) {
            val want = gradient.getPixel(x, y)
            val got = decoded.getPixel(x, y)
            for (shift in intArrayOf(0, 8, 16)) {
                // Shifts 0, 8 and 16 pick blue, green and red. Each sampled channel may differ by
                // up to 24, which allows for palette reduction.
                assertTrue("($x,$y)", Math.abs((want shr shift and 255) - (got shr shift and 255)) <= 24)
            }
        }
    }

    @Test
    fun playPausePlayRunsOneFrameLoop() {
        val frames = arrayListOf(PictureSortModel(solid("p0.png", 8, 8, Color.RED), 1),
            PictureSortModel(solid("p1.png", 8, 8, Color.GREEN), 2), PictureSortModel(solid("p2.png", 8, 8, Color.BLUE), 3))
        val intent = Intent(App.getInstance(), GifActivity::class.java).putParcelableArrayListExtra("Picture", frames)
        val activity = Robolectric.buildActivity(GifActivity::class.java, intent).setup().get()
        activity.findViewById<SeekBar>(R.id.seek_bar_speed).progress = 0
        val play = activity.findViewById<View>(R.id.qib_play)
        // The three presses are play, pause, play.
        repeat(3) { play.performClick() }

        // One frame time (50 ms at progress 0) moves one frame on, not one per press of play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // currentIndex is private, so reflection reads it straight from the activity.
        val index = GifActivity::class.java.getDeclaredField("currentIndex").apply { isAccessible = true }
        assertEquals(1, index.getInt(activity))
    }

    /**
     * Little-endian unsigned 16-bit read. Bytes 0x80 and 0x00 give 128.
     */
    private fun u16(bytes: ByteArray, at: Int) = (bytes[at].toInt() and 255) or (bytes[at + 1].toInt() and 255 shl 8)

    /** Walks the GIF's blocks; each image's delay is the one its graphic control extension gave. */
    private fun frameDelays(bytes: ByteArray): List<Int> {
        // If bit 7 of the packed byte is set, the colour table holds 2^(N+1) entries of 3 bytes,
        // where N is the low 3 bits. For example, packed 0xF7 gives 3 * (2 shl 7) = 768 bytes.
        // Otherwise there is no table.
        fun tableSize(packed: Int) = if (packed and 0x80 != 0) 3 * (2 shl (packed and 7)) else 0
        // Data sub-blocks are a length byte followed by that many bytes, ended by a zero length.
        // This returns the offset just past the terminator.
        fun skipSubBlocks(from: Int): Int {
            var at = from
            while (bytes[at].toInt() != 0) at += (bytes[at].toInt() and 255) + 1
            return at + 1
        }
        val delays = mutableListOf<Int>()
        // An image with no graphic control extension before it reuses the last delay seen, or -1
        // if none has appeared yet.
        var delay = -1
        // The header and logical screen descriptor take 13 bytes. Byte 10 is the packed field that
        // says whether a global colour table follows.
        var at = 13 + tableSize(bytes[10].toInt())
        while (true) {
            when (bytes[at].toInt() and 255) {
                0x21 -> {
                    // In a graphic control extension (0x21 0xF9), the bytes run block size,
                    // packed, then the delay. So the delay sits at offset +4. Other extensions are
                    // skipped without being read.
                    if (bytes[at + 1] == 0xF9.toByte()) delay = u16(bytes, at + 4)
                    at = skipSubBlocks(at + 2)
                }
                0x2C -> {
                    delays.add(delay)
                    // The image descriptor is 10 bytes, with its packed field at +9. It may be
                    // followed by a local colour table, then the one LZW minimum code size byte,
                    // then the image data sub-blocks.
                    at = skipSubBlocks(at + 10 + tableSize(bytes[at + 9].toInt()) + 1)
                }
                0x3B -> return delays
                else -> throw AssertionError("no GIF block at $at")
            }
        }
    }

    private fun sortScreen(count: Int): PictureSortActivity {
        // Grey 8x8 frames named f0.png, f1.png and so on, with ids 0 to count-1, so the result
        // order can be read from the file names.
        val frames = ArrayList((0 until count).map { PictureSortModel(solid("f$it.png", 8, 8, Color.GRAY), it.toLong()) })
        val intent = Intent(App.getInstance(), PictureSortActivity::class.java).putParcelableArrayListExtra("Picture", frames)
        // visible() attaches and lays out the views. Without it, the list's items would have no
        // size or position to drag.
        return Robolectric.buildActivity(PictureSortActivity::class.java, intent).setup().visible().get()
    }

    /** Long-presses the item at [from], drags it by ([dx], [dy]) in small steps and lets go. */
    private fun drag(recycler: RecyclerView, from: Int, dx: Float, dy: Float) {
        val item = recycler.findViewHolderForAdapterPosition(from)!!.itemView
        var x = item.left + item.width / 2f
        var y = item.top + item.height / 2f
        val down = SystemClock.uptimeMillis()
        // An off-screen canvas the size of the list, used only so that each step can be drawn.
        val screen = Canvas(Bitmap.createBitmap(recycler.width, recycler.height, Bitmap.Config.ARGB_8888))
        fun send(action: Int, wait: Long) {
            recycler.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0))
            // Robolectric lays views out but draws no frames; the drag is drawn as the display would.
            recycler.draw(screen)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait))
        }
        // Holding DOWN for 1000 ms of looper time, before any move, turns the press into a long
        // press that starts the drag.
        send(MotionEvent.ACTION_DOWN, 1000)
        // Twenty steps of dx/20 and dy/20 give the list moves of small size, ending at the target
        // offset.
        repeat(20) {
            x += dx / 20
            y += dy / 20
            send(MotionEvent.ACTION_MOVE, 20)
        }
        send(MotionEvent.ACTION_UP, 20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun confirm(activity: PictureSortActivity) = activity.findViewById<View>(R.id.top_bar_right_text).performClick()

    @Test
    fun draggingAFrameMovesItAndConfirmReturnsTheNewOrder() {
        val activity = sortScreen(3)
        val recycler = activity.findViewById<RecyclerView>(R.id.recyclerPicture)
        val width = recycler.findViewHolderForAdapterPosition(0)!!.itemView.width

        // Moving item 0 right by 2.2 item widths carries it past both neighbours, so confirming
        // returns f1, f2, f0.
        drag(recycler, 0, width * 2.2f, 0f)
        confirm(activity)

        assertTrue(activity.isFinishing)
        val result = shadowOf(activity).resultIntent.getParcelableArrayListExtra<PictureSortModel>("Picture")!!
        assertEquals(listOf("f1.png", "f2.png", "f0.png"), result.map { File(it.path).name })
    }

    @Test
    fun framesDraggedOntoTheDeleteZoneGoAndFewerThanTwoAreRefused() {
        val activity = sortScreen(3)
        val recycler = activity.findViewById<RecyclerView>(R.id.recyclerPicture)

        // Dropped with its bottom 30dp above the list's end: inside the 60dp delete zone.
        repeat(2) {
            val item = recycler.findViewHolderForAdapterPosition(0)!!.itemView
            // The move is the list height minus the item bottom minus 30 dp, in pixels. The item's
            // bottom therefore ends 30 dp above the list's bottom edge.
            drag(recycler, 0, 0f, recycler.height - item.bottom - 30 * activity.resources.displayMetrics.density)
        }
        // Each drag removes the frame at position 0, so two drags leave 1 of the 3 frames.
        assertEquals(1, recycler.adapter!!.itemCount)
        confirm(activity)

        assertTrue(!activity.isFinishing)
        assertEquals("至少两张图片！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun addingFramesTakesThePickedPicturesThatExist() {
        val activity = sortScreen(3)
        activity.findViewById<View>(R.id.flPictureAdd).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(PickerMediaActivity::class.java.name, picker.component!!.className)
        assertEquals(100, picker.getParcelableExtra<PickerMediaParameter>("PickerMediaOptions")!!.max)

        // The second picked path does not exist, so only the first is added: 3 frames + 1 = 4.
        val picked = arrayListOf(MediaModel(solid("new.png", 8, 8, Color.RED)), MediaModel("/no/such.png"))
        shadowOf(activity).receiveResult(picker, 1000, Intent().putParcelableArrayListExtra("PickerMediaOptions", picked))

        assertEquals(4, activity.findViewById<RecyclerView>(R.id.recyclerPicture).adapter!!.itemCount)
    }
}
