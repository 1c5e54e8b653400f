/*
 * Drives NotificationService against a StandInSite on a local port, with the "url" preference
 * pointing MyNotRequest there. START is expected to go foreground with an ongoing notification,
 * keep one wake lock across repeated STARTs, post the site's message under MESSAGE_ID, then stop
 * itself and release the lock. STOP stops at once, other actions take no lock, and a 204 or an
 * unreachable site posts nothing but still stops.
 */
package com.cyvarix.rmhavefun

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.cyvarix.rmhavefun.compo.Actions
import com.cyvarix.rmhavefun.compo.NotificationService
import com.cyvarix.rmhavefun.mymessage.MyNotRequest
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager

@RunWith(RobolectricTestRunner::class)
class ServiceTest {
    /**
     * Port 0 lets the system pick a free port, read back through site.address; JUnit makes a new
     * instance per test, so each test has its own server.
     */
    private val site = StandInSite.start(0)
    private val url = "http://127.0.0.1:${site.address.port}"
    private val notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)!!

    @After
    fun stopSite() = site.stop(0)

    private fun start(action: String): NotificationService {
        prefs().edit().putString("url", url).commit()
        // The preference is committed before the command because the request reads it when it
        // runs.
        return Robolectric.buildService(NotificationService::class.java, Intent(action)).create().startCommand(0, 1).get()
    }

    @Test
    fun startRunsOneRequestPostsTheMessageAndStops() {
        postMessage(url, """{"title":"Hi","text":"New","link":"https://site.example/news"}""")
        val service = start(Actions.START.name)
        val foreground = shadowOf(service).lastForegroundNotification
        assertEquals("RM Have Fun", foreground.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(Helper.NOTIFICATION_CHANNEL_ID, foreground.channelId)
        assertTrue(foreground.flags and Notification.FLAG_ONGOING_EVENT != 0)
        val lock = ShadowPowerManager.getLatestWakeLock()
        service.onStartCommand(Intent(Actions.START.name), 0, 2)
        // A second START while the first runs makes no new wake lock.
        assertSame(lock, ShadowPowerManager.getLatestWakeLock())
        waitFor { shadowOf(service).isStoppedBySelf }
        assertFalse(lock.isHeld)
        val message = shadowOf(notifications).getNotification(MyNotRequest.MESSAGE_ID)
        assertEquals("New", message.extras.getString(Notification.EXTRA_TEXT))
        // The content intent carries the link extra, so LaunchActivity opens the message's link
        // rather than the site.
        assertEquals("https://site.example/news", openedUrl(shadowOf(message.contentIntent).savedIntent))
    }

    @Test
    fun stopReleasesTheLockAndOtherCommandsStartNoRequest() {
        start("OTHER")
        // Null means no wake lock has been made at all in this test.
        assertNull(ShadowPowerManager.getLatestWakeLock())
        val service = start(Actions.START.name)
        service.onStartCommand(Intent(Actions.STOP.name), 0, 2)
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
    }

    @Test
    fun noMessageOrNoSitePostsNothingAndStillStops() {
        for (reachable in listOf(true, false)) {
            // The first pass has nothing posted, so the site answers 204; the second stops the
            // server, so the connection fails and MyNotRequest catches it.
            if (!reachable) site.stop(0)
            val service = start(Actions.START.name)
            waitFor { shadowOf(service).isStoppedBySelf }
            assertNull(shadowOf(notifications).getNotification(MyNotRequest.MESSAGE_ID))
        }
    }
}
