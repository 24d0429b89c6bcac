package com.welviren.tiaoselr

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Looper
import android.view.View
import com.google.android.material.tabs.TabLayout
import com.welviren.tiaoselr.server.LocalServer
import com.welviren.tiaoselr.util.NetworkInitializer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The start (README "Start"), not a test: Robolectric is the host. Starts the local server, launches
 * the app by its launcher intent, agrees on the privacy dialog, follows the launcher into the main
 * screen and writes a PNG of each screen to target/screens/ (real pixels: native graphics). Run:
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val screens = File("target/screens")

    @Test
    fun start() {
        screens.mkdirs()
        val server = LocalServer.start(NetworkInitializer.baseUrl)
        try {
            val app = RuntimeEnvironment.getApplication()
            val start = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
            val dialog = ShadowDialog.getLatestDialog()
            shoot(start, dialog, "1-start-privacy.png")
            dialog.findViewById<View>(R.id.btn_privacy_agree).performClick()

            val launcher = launch(next(start))
            shoot(launcher, null, "2-launcher.png")
            val main = launch(next(launcher))
            val tabs = main.findViewById<TabLayout>(R.id.tab_layout)
            for (i in 0 until tabs.tabCount) {
                tabs.getTabAt(i)!!.select()
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
                shoot(main, null, "3-main-tab$i.png")
            }
        } finally {
            server.stop()
        }
    }

    private fun launch(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        println("screen: ${type.simpleName}")
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Runs the main looper while the screen works (server requests, delays) until it starts the next. */
    private fun next(activity: Activity): Intent {
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        error("${activity.javaClass.simpleName} started no other screen")
    }

    /** Lays out and draws the window (and the dialog over it, dimmed as Android does) into a PNG. */
    private fun shoot(activity: Activity, dialog: Dialog?, name: String) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        val metrics = activity.resources.displayMetrics
        val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        draw(activity.window.decorView, canvas, View.MeasureSpec.EXACTLY)
        if (dialog != null) {
            canvas.drawRect(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat(), Paint().apply { color = 0x99000000.toInt() })
            draw(dialog.window!!.decorView, canvas, View.MeasureSpec.AT_MOST)
        }
        val file = File(screens, name)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote ${file.path}")
    }

    /** Measures [view] against the canvas ([mode]: fill it or fit in it), centres and draws it. */
    private fun draw(view: View, canvas: Canvas, mode: Int) {
        view.measure(View.MeasureSpec.makeMeasureSpec(canvas.width, mode), View.MeasureSpec.makeMeasureSpec(canvas.height, mode))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        canvas.save()
        canvas.translate((canvas.width - view.width) / 2f, (canvas.height - view.height) / 2f)
        view.draw(canvas)
        canvas.restore()
    }
}
