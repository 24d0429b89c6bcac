/*
 * Covers the ID photo flow. The flow runs from choosing a print size, through taking or picking a
 * picture, to matting it off its background and saving it at the size's electronic dimensions.
 * Sizes come from IdPhotoDatabase, and oneInch looks up the size titled 一寸 there; first() throws
 * if that title is missing. Work happens on other threads, so waitFor polls for up to 15 s while
 * moving the looper clock 20 ms per round. pick starts the photograph screen and answers its album
 * picker with a chosen file, which hands the picture to the matting step.
 */
package com.welviren.tiaoselr.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.widget.dialog.QMUIDialogMenuItemView
import com.welviren.tiaoselr.App
import com.welviren.tiaoselr.R
import com.welviren.tiaoselr.adapter.PrintSizeAdapter
import com.welviren.tiaoselr.entity.IdPhotoModel
import com.welviren.tiaoselr.entity.MediaModel
import com.welviren.tiaoselr.util.IdPhotoDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IdPhotoTest {

    private val app get() = App.getInstance()
    private val oneInch: IdPhotoModel get() = IdPhotoDatabase.queryAllPhotos().first { it.title == "一寸" }

    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!what()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    /**
     * Grants camera and storage permission on the application's shadow. The photograph screen
     * opens only once these are granted.
     */
    private fun grant() = shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE)

    /**
     * The !! fails at once if the row at this position has not been laid out.
     */
    private fun RecyclerView.item(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun choosingASizeOpensThePhotographScreenOncePermitted() {
        val activity = Robolectric.buildActivity(IdPhotoActivity::class.java).setup().get()
        val rows = activity.findViewById<RecyclerView>(R.id.recycler_id_photo)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("一寸", rows.item(0).findViewById<TextView>(R.id.tv_item1).text)
        val cell = rows.item(2).findViewById<View>(R.id.cl_item1)
        val title = rows.item(2).findViewById<TextView>(R.id.tv_item1).text

        // Before permission is granted, the click starts the system permission request instead of
        // the photograph screen.
        cell.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).nextStartedActivity.action)

        grant()
        cell.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(IdPhotoPhotographActivity::class.java.name, started.component!!.className)
        // The chosen row's model travels as a parcelable. Comparing titles confirms the model
        // belongs to row 2.
        assertEquals(title, started.getParcelableExtra<IdPhotoModel>("IdPhotoModel")!!.title)
    }

    @Test
    fun searchNarrowsToMatchingTitlesAndAnEmptyKeyShowsAll() {
        val activity = Robolectric.buildActivity(IdPhotoSearchActivity::class.java).setup().get()
        val adapter = activity.findViewById<RecyclerView>(R.id.recycler_id_photo_search).adapter as PrintSizeAdapter
        val all = adapter.data.size
        val search = activity.findViewById<EditText>(R.id.et_search)
        fun enter(key: String) {
            search.setText(key)
            // Search runs on the Enter key, so both the down and up events are sent after the text
            // is set.
            search.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
            search.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        }

        enter("签证")
        assertEquals(4, adapter.data.size)
        assertTrue(adapter.data.all { it.title.contains("签证") })
        enter("寸")
        assertTrue(adapter.data.map { it.title }.containsAll(listOf("一寸", "二寸", "小一寸")))
        // 寸 must narrow the list to a strict subset that is not empty.
        assertTrue(adapter.data.size in 1 until all)
        enter("%")
        // A literal % matches no title.
        assertEquals(0, adapter.data.size)
        enter("")
        // An empty key restores the full list, as many rows as there were at start.
        assertEquals(all, adapter.data.size)
    }

    /** Picks [file] on the photograph screen for a one-inch photo. */
    private fun pick(file: File): Activity {
        val intent = Intent(app, IdPhotoPhotographActivity::class.java).putExtra("IdPhotoModel", oneInch)
        val activity = Robolectric.buildActivity(IdPhotoPhotographActivity::class.java, intent).setup().get()
        activity.findViewById<View>(R.id.qib_album).performClick()
        // The picker is started for a result, and that request intent is kept so the fake answer
        // can be matched to it.
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(PickerMediaActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        val result = Intent().putParcelableArrayListExtra("PickerMediaOptions", arrayListOf(MediaModel(file.path)))
        // Answers with code 1000 and the Picked list under the picker's key. This gives the
        // picture to the matting step.
        shadowOf(activity).receiveResult(picker, 1000, result)
        return activity
    }

    @Test
    fun aPickedPictureIsPartedFromItsBackgroundAndOpensTheEditor() {
        val photo = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888)
        photo.eraseColor(Color.rgb(240, 240, 235))
        // A 60×80 light background with a red block spanning x 20–39 and y 20–79, which reaches
        // the bottom edge.
        for (x in 20 until 40) for (y in 20 until 80) photo.setPixel(x, y, Color.RED)
        val file = File(app.cacheDir, "portrait.png").apply { outputStream().use { photo.compress(Bitmap.CompressFormat.PNG, 100, it) } }

        val activity = pick(file)
        var started: Intent? = null
        // Matting runs off the main thread, so the test polls until the editor is started and
        // keeps that intent.
        waitFor { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
        assertEquals(IdPhotoEditActivity::class.java.name, started!!.component!!.className)
        assertEquals("一寸", started!!.getParcelableExtra<IdPhotoModel>("IdPhotoModel")!!.title)
        val matted = BitmapFactory.decodeFile(started!!.getStringExtra("Picture"))
        // Corner (5, 5) lies in the light background and must come out transparent. Point (30, 50)
        // lies inside the block and must stay red.
        assertEquals(0, Color.alpha(matted.getPixel(5, 5)))
        assertEquals(Color.RED, matted.getPixel(30, 50))
        // Handing the picture to the editor finishes the photograph screen.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anUnreadablePictureGivesTheProcessorsError() {
        val file = File(app.cacheDir, "broken.jpg").apply { writeText("not a picture") }
        val activity = pick(file)
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        // An undecodable file shows this toast, starts nothing and leaves the screen open.
        assertEquals("无法读取图片，请换一张照片", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun savingWithABackgroundColourWritesThePhotoAtItsSize() {
        val matted = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888)
        // Transparent except for a red block, as if matting had already run. The saved picture's
        // corners can only come from the chosen background colour.
        for (x in 20 until 40) for (y in 20 until 80) matted.setPixel(x, y, Color.RED)
        val file = File(app.cacheDir, "matted.png").apply { outputStream().use { matted.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        val model = oneInch
        val intent = Intent(app, IdPhotoEditActivity::class.java).putExtra("IdPhotoModel", model).putExtra("Picture", file.path)
        val activity = Robolectric.buildActivity(IdPhotoEditActivity::class.java, intent).setup().get()
        val picture = activity.findViewById<com.welviren.tiaoselr.view.IdPhotoImageView>(R.id.image_view)
        // Both a drawable and a measured width are needed before the background row is clicked.
        waitFor { picture.drawable != null && picture.width > 0 }

        // Row 1 of the background list is the blue #0191FF that the corners are checked for.
        activity.findViewById<RecyclerView>(R.id.recycler_bg).item(1).performClick()
        activity.findViewById<View>(R.id.top_bar_right_text).performClick()
        // Save offers formats in a menu dialog, and the PNG item is clicked.
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "PNG")
        waitFor { activity.isFinishing }

        val saved = File(app.imgPath).listFiles()!!.single { it.name.endsWith(".png") }
        val photo = BitmapFactory.decodeFile(saved.path)
        // The saved picture is scaled to the size's electronic width and height, whatever the
        // source was.
        assertEquals(model.electronicWidth, photo.width)
        assertEquals(model.electronicHeight, photo.height)
        val blue = Color.parseColor("#0191FF")
        for ((x, y) in listOf(0 to 0, photo.width - 1 to 0, 0 to photo.height - 1, photo.width - 1 to photo.height - 1)) {
            assertEquals(blue, photo.getPixel(x, y))
        }
        // Two thirds down the centre column falls inside the scaled red block.
        assertEquals(Color.RED, photo.getPixel(photo.width / 2, photo.height * 2 / 3))
        assertEquals("保存成功~", ShadowToast.getTextOfLatestToast())
    }

    /** Clicks the clickable view that holds the text [text]. */
    private fun clickText(root: View, text: String): Boolean {
        // On a text match, the climb goes up to the enclosing dialog menu item, because that item
        // is the clickable view. A match outside such an item makes the cast fail at the root.
        if (root is TextView && root.text == text) {
            var view: View = root
            while (view !is QMUIDialogMenuItemView) view = view.parent as View
            return view.performClick()
        }
        // Depth-first search. any() stops at the first child whose subtree clicked.
        return root is ViewGroup && (0 until root.childCount).any { clickText(root.getChildAt(it), text) }
    }
}
