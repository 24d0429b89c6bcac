/*
 * Robolectric tests for the first-run privacy dialog in StartActivity, launched through the
 * package's launcher intent as the home screen would. Agreeing finishes the screen, starts
 * LauncherActivity and is stored, so a later launch skips the dialog. Disagreeing finishes without
 * starting anything, and the dialog appears again on the next launch.
 */
package com.welviren.tiaoselr.activity

import android.view.View
import com.welviren.tiaoselr.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartActivityTest {

    /** Starts the app as the home screen does: the package's launcher intent. */
    private fun launch(): StartActivity {
        val app = RuntimeEnvironment.getApplication()
        // Resolving the launcher intent checks the manifest too: the test fails unless
        // StartActivity is the entry point.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(StartActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(StartActivity::class.java, intent).setup().get()
    }

    private fun clickInDialog(id: Int) {
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(id).performClick()
    }

    @Test
    fun agreeingGoesOnToTheLauncherAndIsRemembered() {
        val start = launch()
        clickInDialog(R.id.btn_privacy_agree)
        assertTrue(start.isFinishing)
        assertEquals(LauncherActivity::class.java.name, shadowOf(start).nextStartedActivity.component!!.className)

        // After agreeing, the number of shown dialogs must stay the same across the next launch,
        // which proves no privacy dialog opened again.
        val dialogsSoFar = ShadowDialog.getShownDialogs().size
        val again = launch()
        assertEquals(dialogsSoFar, ShadowDialog.getShownDialogs().size)
        assertEquals(LauncherActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun disagreeingEndsTheAppAndAsksAgainNextTime() {
        val start = launch()
        clickInDialog(R.id.btn_privacy_disagree)
        assertTrue(start.isFinishing)
        assertNull(shadowOf(start).nextStartedActivity)

        val again = launch()
        // Two dialogs have been shown in total, one per launch, and the newest is still open and
        // waiting for an answer.
        assertEquals(2, ShadowDialog.getShownDialogs().size)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertNull(shadowOf(again).nextStartedActivity)
    }
}
