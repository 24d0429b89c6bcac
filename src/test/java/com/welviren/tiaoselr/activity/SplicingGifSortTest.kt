package com.welviren.tiaoselr.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.view.View
import com.welviren.tiaoselr.App
import com.welviren.tiaoselr.R
import com.welviren.tiaoselr.entity.MediaModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Splicing and GIF making through their screens, with pictures written in the test. */
@RunWith(RobolectricTestRunner::class)
class SplicingGifTest {

    private fun picture(name: String, width: Int, height: Int, color: Int): String {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(color)
        val file = File(App.getInstance().cacheDir, name)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }

    /** Runs the main looper until [done] holds, while the screens' worker threads go on. */
    private fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun newWorks(before: Set<File>) = File(App.getInstance().imgPath2).listFiles()!!.filter { it !in before }

    private fun works() = File(App.getInstance().imgPath2).listFiles()?.toSet() ?: emptySet()

    @Test
    fun splicingThreePicturesVerticallySavesOnePngOfTheirSummedHeight() {
        val pictures = arrayListOf(MediaModel(picture("a.png", 40, 20, Color.RED)),
            MediaModel(picture("b.png", 40, 30, Color.GREEN)), MediaModel(picture("c.png", 20, 10, Color.BLUE)))
        val intent = Intent(App.getInstance(), SplicingActivity::class.java).putParcelableArrayListExtra("Picture", pictures)
        val activity = Robolectric.buildActivity(SplicingActivity::class.java, intent).setup().get()
        val before = works()

        activity.findViewById<View>(R.id.top_bar_right_image).performClick()
        waitUntil { activity.isFinishing }

        val saved = newWorks(before)
        assertEquals(1, saved.size)
        assertTrue(saved[0].name.endsWith(".png"))
        val spliced = BitmapFactory.decodeFile(saved[0].path)
        // The first picture fixes the width; the third, 20x10, is scaled to 40x20.
        assertEquals(40, spliced.width)
        assertEquals(20 + 30 + 20, spliced.height)
        assertEquals(Color.RED, spliced.getPixel(20, 10))
        assertEquals(Color.GREEN, spliced.getPixel(20, 35))
        assertEquals(Color.BLUE, spliced.getPixel(5, 65))
    }

    @Test
    fun splicingWithoutPicturesClosesAtOnce() {
        val intent = Intent(App.getInstance(), SplicingActivity::class.java).putParcelableArrayListExtra("Picture", arrayListOf<MediaModel>())
        val activity = Robolectric.buildActivity(SplicingActivity::class.java, intent).setup().get()
        assertTrue(activity.isFinishing)
    }
}
