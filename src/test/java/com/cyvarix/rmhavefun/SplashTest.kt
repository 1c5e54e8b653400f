package com.cyvarix.rmhavefun

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import com.cyvarix.rmhavefun.compo.Actions
import com.facebook.applinks.AppLinkData
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    private fun launch(deferredLink: String?): SplashActivity {
        AppLinkData.deferredLink = deferredLink
        return Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    }

    /**
     * Counts views under the content root: 1 when the splash set a layout, 0 when it went straight
     * on.
     */
    private fun shown(activity: Activity) = activity.findViewById<ViewGroup>(android.R.id.content)!!.childCount

    private fun assertOpensTheSite(splash: SplashActivity) {
        assertEquals(LaunchActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun firstLaunchStoresIdAndLinkThenOpensTheSite() {
        val splash = launch("fb://ad^promo^x")
        assertEquals(1, shown(splash))
        // key_id is written off the main thread, so the test polls for it.
        waitFor { prefs().contains("key_id") }
        assertEquals("promo^x", prefs().getString("DEPL", null))
        // The flag stays false until the delayed hand-off, and moving the main looper on by 3 s is
        // enough to run it.
        assertFalse(prefs().getBoolean("first", false))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertOpensTheSite(splash)
        assertTrue(prefs().getBoolean("first", false))
    }

    @Test
    fun deferredLinkWithoutCaretIsStoredWholeAndNoLinkStoresNothing() {
        launch("fb://ad")
        assertEquals("fb://ad", prefs().getString("DEPL", null))
        // Clearing the preferences makes the next launch a first launch again.
        prefs().edit().clear().commit()
        launch(null)
        assertFalse(prefs().contains("DEPL"))
    }

    @Test
    fun laterLaunchOpensTheSiteAtOnceAndStartsTheService() {
        prefs().edit().putBoolean("first", true).commit()
        val splash = launch(null)
        assertEquals(0, shown(splash))
        assertOpensTheSite(splash)
        assertEquals(Actions.START.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedService.action)
    }
}
