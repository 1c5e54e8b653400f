package com.cyvarix.rmhavefun

import android.app.NotificationManager
import com.yandex.metrica.YandexMetrica
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun startCreatesTheNewsChannelAndTracksActivities() {
        val notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)!!
        val channel = notifications.getNotificationChannel(Helper.NOTIFICATION_CHANNEL_ID)
        assertEquals("News", channel.name)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.importance)
        assertTrue(channel.shouldShowLights())
        assertFalse(channel.shouldVibrate())
        assertEquals(Helper.YANDEX_API_KEY, YandexMetrica.config!!.apiKey)
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        assertTrue(ShadowLog.getLogsForTag("AppMetrica").any { it.msg.endsWith("LaunchActivity") })
    }

    @Test
    fun deviceNameGivesTheBrandOnce() {
        ShadowBuild.setManufacturer("samsung")
        // A model already starting with the maker, case aside, comes back unchanged; otherwise the
        // capitalised maker goes in front: samsung with sm-g960 gives Samsung sm-g960.
        ShadowBuild.setModel("SAMSUNG sm-g960")
        assertEquals("SAMSUNG sm-g960", Helper.getDeviceName())
        ShadowBuild.setModel("sm-g960")
        assertEquals("Samsung sm-g960", Helper.getDeviceName())
    }
}
