/*
 * Robolectric tests with native graphics that drive PictureEditActivity on a solid-colour PNG and
 * then inspect the picture it saves. Each test first calls open, which writes the source file,
 * starts the editor and waits for the preview and text colour list. Next it works the UI through
 * tab, clickItem, click, touch and the dialog helpers. Last, save taps the save button and returns
 * the single new file in the works folder, decoded. The activity field holds the editor from the
 * latest open, and every helper reads it, so open must run first. settle advances the main looper
 * in fake time and also sleeps briefly, which lets background threads finish.
 */
package com.welviren.tiaoselr.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.welviren.tiaoselr.App
import com.welviren.tiaoselr.R
import com.welviren.tiaoselr.entity.MediaModel
import com.welviren.tiaoselr.entity.RefreshWorksEvent
import com.zero.magicshow.core.widget.MagicImageView
import com.zero.magicshow.stickers.StickerView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import kotlin.math.abs

// Real pixels: the filters and layers are checked in the saved picture.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class PictureEditActivityTest {

    private lateinit var activity: PictureEditActivity

    /**
     * Runs up to 150 rounds, each advancing the looper 100 ms and then sleeping 20 ms of real
     * time. It stops as soon as until returns true, so at most 15 s of looper time pass. With the
     * default predicate it always runs all 150 rounds.
     */
    private fun settle(until: () -> Boolean = { false }) {
        repeat(150) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (until()) return
            Thread.sleep(20)
        }
    }

    /**
     * The nanoTime suffix gives each call its own file, so a picture written earlier in the run is
     * never overwritten or reused.
     */
    private fun picture(w: Int, h: Int, color: Int): String {
        val file = File(App.getInstance().cacheDir, "edit_${System.nanoTime()}.png")
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }

    /** Opens the editor on a [w]x[h] picture of [color] and waits until it is shown. */
    private fun open(w: Int, h: Int, color: Int) {
        val intent = Intent(App.getInstance(), PictureEditActivity::class.java).putExtra("Picture", picture(w, h, color))
        activity = Robolectric.buildActivity(PictureEditActivity::class.java, intent).setup().get()
        // The editor is ready only when the preview has its bitmap and the text colour list has
        // items. Tests that click those items or save would fail if they ran earlier.
        settle { activity.findViewById<MagicImageView>(R.id.magic_image).bitmap != null && list(R.id.recycler_text_color).adapter!!.itemCount > 0 }
    }

    private fun list(id: Int) = activity.findViewById<RecyclerView>(id)

    private fun tab(position: Int) {
        activity.findViewById<TabLayout>(R.id.tl_edit).getTabAt(position)!!.select()
        settle()
    }

    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        settle()
    }

    private fun clickItem(listId: Int, position: Int) {
        list(listId).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        settle()
    }

    /**
     * Depth-first, pre-order search: the view itself is tested before its children, and the first
     * match found is returned. Returns null when nothing in the tree matches.
     */
    private fun find(view: View, match: (View) -> Boolean): View? = when {
        match(view) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), match) }
        else -> null
    }

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    private fun clickInDialog(text: String) {
        // EditText is excluded because it extends TextView, so a field whose typed text equals the
        // label would otherwise be clicked in place of the button.
        find(dialog().window!!.decorView) { it is TextView && it !is EditText && it.text.toString() == text }!!.performClick()
        settle()
    }

    /**
     * All events share downTime t, and each event time is t + its index. The first point is DOWN,
     * the last is UP and the rest are MOVE. Two equal points, as the seek bar tests pass, make a
     * tap: DOWN then UP at one spot.
     */
    private fun touch(view: View, vararg points: Pair<Float, Float>) {
        val t = SystemClock.uptimeMillis()
        points.forEachIndexed { i, (x, y) ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == points.size - 1) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0))
        }
        settle()
    }

    /** Taps save, applies the open tab's edit if asked, waits for the editor to close; the saved picture. */
    private fun save(apply: Boolean = true): Bitmap {
        val folder = File(App.getInstance().imgPath)
        // Listing the folder before and after isolates the file this save wrote, even if earlier
        // tests left pictures there. A folder that does not exist yet counts as empty.
        val before = folder.listFiles()?.toSet() ?: emptySet()
        click(R.id.top_bar_right_image)
        if (apply) clickInDialog("应用")
        settle { activity.isFinishing }
        assertTrue(activity.isFinishing)
        // Exactly one new file must appear. Zero or two means the save did not happen or wrote
        // more than one picture.
        val saved = folder.listFiles()!!.toSet() - before
        assertEquals(1, saved.size)
        return saved.first().inputStream().use { BitmapFactory.decodeStream(it) }
    }

    /**
     * True if any pixel is within 39 of the colour on each of the red, green and blue channels;
     * alpha is ignored. The tolerance absorbs blending and compression. For example, (230,40,30)
     * matches 0xFFE02020, which is (224,32,32).
     */
    private fun Bitmap.has(color: Int) = (0 until width).any { x ->
        (0 until height).any { y ->
            val p = getPixel(x, y)
            abs(Color.red(p) - Color.red(color)) < 40 && abs(Color.green(p) - Color.green(color)) < 40 && abs(Color.blue(p) - Color.blue(color)) < 40
        }
    }

    @Test
    fun filterIsBakedIntoThePictureSavedInTheWorksFolder() {
        val events = mutableListOf<RefreshWorksEvent>()
        // An anonymous subscriber collects each RefreshWorksEvent posted while it is registered.
        // It is unregistered right after save, so only events from this save are counted.
        val subscriber = object {
            @Subscribe
            fun on(event: RefreshWorksEvent) {
                events += event
            }
        }
        EventBus.getDefault().register(subscriber)
        open(40, 20, Color.rgb(200, 60, 40))
        clickItem(R.id.recycler_picture_filter, 1) // 黑白
        val pixel = save().getPixel(20, 10)
        EventBus.getDefault().unregister(subscriber)
        // The source is (200,60,40). After the filter at position 1, the three channels must be
        // within 2 of each other, which means the saved pixel is grey.
        assertEquals(Color.red(pixel).toFloat(), Color.green(pixel).toFloat(), 2f)
        assertEquals(Color.green(pixel).toFloat(), Color.blue(pixel).toFloat(), 2f)
        assertEquals("保存成功~", ShadowToast.getTextOfLatestToast())
        assertEquals(1, events.size)
    }

    @Test
    fun brightnessAdjustmentBrightensTheSavedPicture() {
        open(40, 20, Color.rgb(100, 100, 100))
        tab(4)
        val bar = activity.findViewById<View>(R.id.two_line_seek_bar)
        // A tap at the bar's right end (x = bar.width, y = 10) sets the maximum. The grey 100 must
        // then save with red above 200.
        touch(bar, bar.width.toFloat() to 10f, bar.width.toFloat() to 10f)
        assertTrue(Color.red(save().getPixel(20, 10)) > 200)
    }

    @Test
    fun cropToARatioGivesThatRatio() {
        open(200, 100, Color.GREEN)
        tab(3)
        clickItem(R.id.recycler_crop, 1) // 1:1
        click(R.id.ib_crop_rotate)
        // The 200x100 picture cropped 1:1 must save as 100x100. No 应用 click is needed here,
        // because the save path covers the crop on its own.
        val saved = save(apply = false)
        assertEquals(100, saved.width)
        assertEquals(100, saved.height)
    }

    @Test
    fun graffitiStrokeAndTextStickerEndUpInTheSavedPicture() {
        open(400, 200, Color.WHITE)
        tab(1)
        val graffiti = activity.findViewById<View>(R.id.graffiti_view)
        // A horizontal stroke across the middle of the graffiti view, with three points: DOWN at
        // 10, MOVE at the centre, UP 10 from the right edge. Switching tabs afterwards brings up a
        // dialog, answered with 应用.
        touch(graffiti, 10f to graffiti.height / 2f, graffiti.width / 2f to graffiti.height / 2f, graffiti.width - 10f to graffiti.height / 2f)
        tab(2)
        clickInDialog("应用")
        clickItem(R.id.recycler_text_color, 4) // #6DD400
        click(R.id.ib_micro_band_add_text)
        (find(dialog().window!!.decorView) { it is EditText } as EditText).setText("Hi")
        clickInDialog("确定")
        val saved = save()
        // Both colours must appear in the white picture, so both the stroke and the coloured text
        // sticker reach the saved file.
        assertTrue(saved.has(0xFFE02020.toInt()))
        assertTrue(saved.has(0xFF6DD400.toInt()))
    }

    @Test
    fun pickedOverlayEndsUpInTheSavedPicture() {
        open(40, 20, Color.WHITE)
        tab(6)
        click(R.id.ib_overlying_create)
        val picked = arrayListOf(MediaModel(picture(40, 40, Color.BLUE)))
        // Plays the picker's answer back to the activity: request code 1000 and a list of one blue
        // 40x40 picture under the PickerMediaOptions key. The list then shows one overlay.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, 1000, Intent().putParcelableArrayListExtra("PickerMediaOptions", picked))
        settle { list(R.id.recycler_overlying).adapter!!.itemCount == 1 }
        assertTrue(save().has(Color.BLUE))
    }

    @Test
    fun beautyWhitensTheSavedPicture() {
        open(40, 20, Color.rgb(100, 100, 100))
        tab(7)
        val bar = activity.findViewById<View>(R.id.seek_bar_beauty1) // 美白
        touch(bar, bar.width - 1f to bar.height / 2f, bar.width - 1f to bar.height / 2f)
        // Waits until the preview pixel moves away from the original grey, so save starts only
        // after the whitening has been applied to the preview.
        settle { activity.findViewById<MagicImageView>(R.id.magic_image).bitmap.getPixel(20, 10) != Color.rgb(100, 100, 100) }
        assertTrue(Color.red(save().getPixel(20, 10)) > 130)
    }

    @Test
    fun emptyTextIsRefusedWithAToast() {
        open(40, 20, Color.WHITE)
        tab(2)
        click(R.id.ib_micro_band_add_text)
        clickInDialog("确定")
        assertEquals("请输入文字！", ShadowToast.getTextOfLatestToast())
        // Refusing empty text leaves the input dialog open and adds no sticker.
        assertTrue(dialog().isShowing)
        assertTrue(activity.findViewById<StickerView>(R.id.sticker_view).isEmpty)
    }
}
