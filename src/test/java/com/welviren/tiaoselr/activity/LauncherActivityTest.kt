/*
 * Follows the launcher screen as it fetches remote config, applies it, and then goes on to the
 * main screen. One test uses a local server that answers. Another uses a plain HttpServer on the
 * same port that fails every request. A third leaves the screen before its delayed launch step
 * runs. AppConfig, SplashTiming and SupportConfig are static config that the launcher writes. They
 * are reset before each test, so every test starts from vacation 0, splash interval 5, ads on and
 * support config not loaded.
 */
package com.welviren.tiaoselr.activity

import android.content.Intent
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import com.welviren.tiaoselr.account.SupportConfig
import com.welviren.tiaoselr.ad.AppConfig
import com.welviren.tiaoselr.ad.SplashTiming
import com.welviren.tiaoselr.runUntil
import com.welviren.tiaoselr.server.LocalServer
import com.welviren.tiaoselr.util.NetworkInitializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.net.URI
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class LauncherActivityTest {

    @Before
    fun resetConfig() {
        AppConfig.closeAd = false
        AppConfig.vacation = 0
        SplashTiming.splashInterval = 5
        SupportConfig.loaded = false
    }


    /** Launches the launcher and returns the screen it goes on to. */
    private fun launchAndFollow(): Intent {
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        var next: Intent? = null
        // runUntil moves the looper clock while requests are out. The next started activity
        // becomes available only after the config step and any delay.
        runUntil { next = shadowOf(launcher).nextStartedActivity; next != null }
        assertTrue(launcher.isFinishing)
        return next!!
    }

    @Test
    fun withTheServerUpItAppliesTheConfigAndGoesToMain() {
        val server = LocalServer.start(NetworkInitializer.baseUrl)
        try {
            assertEquals(MainActivity::class.java.name, launchAndFollow().component!!.className)
            // The server holds vacation 1 for the app: a one-minute splash interval.
            assertEquals(1, AppConfig.vacation)
            assertEquals(60_000L, SplashTiming.splashInterval)
            // No splash code id in this build: ads stay off.
            assertTrue(AppConfig.closeAd)
            // The support config loads separately and may arrive after the main screen starts, so
            // it is awaited on its own.
            runUntil { SupportConfig.loaded }
            assertEquals("800012345", SupportConfig.supportQq)
        } finally {
            server.stop()
        }
    }

    @Test
    fun leavingBeforeTheDelayedLaunchStepStartsNothing() {
        val server = LocalServer.start(NetworkInitializer.baseUrl)
        try {
            val controller = Robolectric.buildActivity(LauncherActivity::class.java).setup()
            // The config answer sets vacation 1, then the launch step waits 500 ms.
            runUntil { AppConfig.vacation == 1 }
            controller.pause().stop().destroy()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            assertNull(shadowOf(controller.get()).nextStartedActivity)
        } finally {
            server.stop()
        }
    }

    @Test
    fun withTheServerDownItTriesThreeTimesThenGoesToMain() {
        val tries = AtomicInteger()
        val down = HttpServer.create(InetSocketAddress("127.0.0.1", URI(NetworkInitializer.baseUrl).port), 0)
        // Counts only requests for this app's key and answers each with 503 and no body.
        down.createContext("/api/queryConfigByKey") { exchange ->
            if (String(exchange.requestBody.readBytes()).contains("key=com.welviren.tiaoselr")) tries.incrementAndGet()
            exchange.sendResponseHeaders(503, -1)
            exchange.close()
        }
        down.start()
        try {
            assertEquals(MainActivity::class.java.name, launchAndFollow().component!!.className)
            // Three tries, after which the launcher goes on to main anyway. The values from
            // resetConfig stay, except that ads end up closed.
            assertEquals(3, tries.get())
            assertEquals(0, AppConfig.vacation)
            assertEquals(5L, SplashTiming.splashInterval)
            assertTrue(AppConfig.closeAd)
        } finally {
            down.stop(0)
        }
    }
}
