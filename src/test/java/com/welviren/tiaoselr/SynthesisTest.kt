/*
 * Exercises picture synthesis, starting from a fragment's pick button. On the synthesis screen the
 * test picks a background, a pattern and a transparency, then saves the blend. Pictures are
 * one-colour PNGs, so any pixel of a saved result can be worked out from the colours. Picker
 * answers are faked by handing a result intent, under the picker's extra key, to the shadow of the
 * activity that started the picker. Pictures load off the main thread, so waitFor keeps moving the
 * looper clock until a drawable or state shows up.
 */
package com.welviren.tiaoselr

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.welviren.tiaoselr.activity.PickerMediaActivity
import com.welviren.tiaoselr.activity.SynthesisActivity
import com.welviren.tiaoselr.adapter.SynthesisAdapter
import com.welviren.tiaoselr.entity.MediaModel
import com.welviren.tiaoselr.fragment.SynthesisFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SynthesisTest {

    private fun solidPicture(name: String, color: Int): String {
        val file = File(App.getInstance().filesDir, name)
        val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        // PNG at quality 100 keeps the colour exact, which the pixel check in the saving test
        // depends on.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }

    /** What the picker hands back when [path] was chosen. */
    private fun picked(path: String) =
        Intent().putParcelableArrayListExtra("PickerMediaOptions", arrayListOf(MediaModel(path)))

    /** [waitUntil] with the clock moving on, so that layout passes and animations run too. */
    private fun waitFor(condition: () -> Boolean) =
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); condition() }

    /** Answers the picker that [shadow]'s activity started last. */
    private fun answerPicker(shadow: ShadowActivity, resultCode: Int, data: Intent?) {
        // This call consumes the picker start, so a later nextStartedActivity sees only what the
        // result itself launched.
        val request = shadow.nextStartedActivity
        assertEquals(PickerMediaActivity::class.java.name, request.component!!.className)
        shadow.receiveResult(request, resultCode, data)
        // Idles so that the result callback, and anything it starts, has run before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** SynthesisActivity with a picture of [color], once the picture has loaded. */
    private fun openSynthesis(color: Int): SynthesisActivity {
        val intent = Intent(App.getInstance(), SynthesisActivity::class.java)
            .putExtra("Picture", solidPicture("picture.png", color))
        val activity = Robolectric.buildActivity(SynthesisActivity::class.java, intent).setup().get()
        // The main picture loads asynchronously; the screen counts as ready only once its drawable
        // is set.
        waitFor { activity.findViewById<ImageView>(R.id.qiv_picture).drawable != null }
        return activity
    }

    @Test
    fun pickingAPictureOpensSynthesisWithItAndCancellingOpensNothing() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = SynthesisFragment()
        // commitNow attaches the fragment right away, so requireView works a few lines down.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        val shadow = shadowOf(host)
        val pickButton = fragment.requireView().findViewById<View>(R.id.pickButton)

        pickButton.performClick()
        // A cancelled pick must start nothing. The tests use 1000 as the result code of a
        // completed pick.
        answerPicker(shadow, Activity.RESULT_CANCELED, null)
        assertNull(shadow.nextStartedActivity)

        val path = solidPicture("picked.png", Color.RED)
        pickButton.performClick()
        answerPicker(shadow, 1000, picked(path))
        val opened = shadow.nextStartedActivity
        assertEquals(SynthesisActivity::class.java.name, opened.component!!.className)
        // The chosen path reaches the synthesis screen unchanged, under the same Picture key that
        // openSynthesis uses.
        assertEquals(path, opened.getStringExtra("Picture"))
    }

    @Test
    fun savingMixesThePictureWithThePatternedBackgroundAtTheChosenAlpha() {
        // The main picture is (200, 0, 0) and the background is (0, 0, 200). Both become inputs to
        // the blend checked below.
        val activity = openSynthesis(Color.rgb(200, 0, 0))

        activity.findViewById<View>(R.id.qib_picker_background).performClick()
        answerPicker(shadowOf(activity), 1000, picked(solidPicture("background.png", Color.rgb(0, 0, 200))))
        waitFor { activity.findViewById<ImageView>(R.id.qiv_background).drawable != null }

        // The fourth pattern inverts the colours: the blue background becomes (255, 255, 55).
        activity.findViewById<View>(R.id.qib_pattern).performClick()
        val patterns = activity.findViewById<RecyclerView>(R.id.recycler_synthesis_pattern)
        // The pattern list loads and lays out asynchronously, so the test waits until row 3 has a
        // view holder before clicking it.
        waitFor { patterns.findViewHolderForAdapterPosition(3) != null }
        patterns.findViewHolderForAdapterPosition(3)!!.itemView.performClick()

        // Transparency 55: the background lies over the picture with alpha 200.
        val seekBar = activity.findViewById<SeekBar>(R.id.seek_bar_alpha)
        // Progress 55 means the background alpha is 255 - 55 = 200.
        seekBar.progress = 55
        // Setting progress in code delivers no touch, so the listener's stop-tracking callback is
        // called directly.
        shadowOf(seekBar).onSeekBarChangeListener.onStopTrackingTouch(seekBar)

        activity.findViewById<View>(R.id.top_bar_right_image).performClick()
        // Saving ends by finishing the screen, so finishing marks the point where the file exists.
        waitFor { activity.isFinishing }

        // single() requires the works folder to hold exactly one file, the one just saved.
        val saved = File(App.getInstance().imgPath).listFiles()!!.single().inputStream().use { BitmapFactory.decodeStream(it) }
        val pixel = saved.getPixel(saved.width / 2, saved.height / 2)
        // The inverted background (255, 255, 55) at alpha 200/255 over (200, 0, 0) gives, in
        // integer arithmetic: red 200 + 200·55/255 = 200 + 43 = 243, green 200, blue 55·200/255 =
        // 43.
        val expected = intArrayOf(200 * 55 / 255 + 200, 200, 55 * 200 / 255)
        val actual = intArrayOf(Color.red(pixel), Color.green(pixel), Color.blue(pixel))
        // Each channel may differ by up to 8 from the worked values, allowing for rounding in the
        // blend.
        for (i in 0..2) assertTrue(actual.joinToString(), Math.abs(expected[i] - actual[i]) <= 8)
    }

    @Test
    fun aPatternWaitsForABackgroundAndBackFirstClosesTheOpenPanel() {
        val activity = openSynthesis(Color.RED)
        val panel = activity.findViewById<View>(R.id.cl_pattern)
        activity.findViewById<View>(R.id.qib_pattern).performClick()
        assertEquals(View.VISIBLE, panel.visibility)
        val patterns = activity.findViewById<RecyclerView>(R.id.recycler_synthesis_pattern)
        waitFor { patterns.findViewHolderForAdapterPosition(1) != null }
        // Without a background, a pattern tap shows a toast and the selection stays on row 0.
        patterns.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("请先选择背景图", ShadowToast.getTextOfLatestToast())
        assertEquals(0, (patterns.adapter as SynthesisAdapter).selectedPosition)

        val back = activity.findViewById<View>(R.id.top_bar_left_image)
        back.performClick()
        // The first back closes the pattern panel instead of the screen. The wait lets any hide
        // step run.
        waitFor { panel.visibility == View.GONE }
        assertFalse(activity.isFinishing)
        // With no panel open, back finishes the screen.
        back.performClick()
        assertTrue(activity.isFinishing)
    }
}
