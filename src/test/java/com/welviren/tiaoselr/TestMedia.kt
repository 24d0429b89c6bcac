package com.welviren.tiaoselr

import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Writes a small picture into [dir] (a public folder name or a path), [age] ms old; returns its path. */
fun picture(dir: String, name: String, age: Long = 0): String {
    val folder = if (dir.startsWith("/")) File(dir) else Environment.getExternalStoragePublicDirectory(dir)
    val file = File(folder, name).apply { parentFile!!.mkdirs() }
    file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    file.setLastModified(System.currentTimeMillis() - 60_000 - age)
    return file.path
}

/** Runs the main looper until [done] holds (the loaders work on their own thread). */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** Runs the main looper (and its clock) while requests are out, until [done] holds. */
fun runUntil(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20_000
    while (!done()) {
        if (System.currentTimeMillis() > deadline) fail("timed out")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }
}
