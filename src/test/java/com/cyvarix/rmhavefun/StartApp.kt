package com.cyvarix.rmhavefun

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.preference.PreferenceManager
import com.cyvarix.rmhavefun.compo.NotificationService
import com.cyvarix.rmhavefun.mymessage.MyNotRequest
import com.facebook.applinks.AppLinkData
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

fun prefs() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

/** Waits, within a bound, for what the app's background threads do and post to the main thread. */
fun waitFor(condition: () -> Boolean) {
    for (i in 1..100) if (condition()) return else {
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
    }
    throw AssertionError("not reached in 5 s")
}

/** Posts a message to the stand-in site, as the site's operators would. */
fun postMessage(url: String, json: String) = (URL(url).openConnection() as HttpURLConnection).run {
    doOutput = true
    outputStream.write(json.toByteArray())
    responseCode
}

/** Starts LaunchActivity with this intent and gives the URL that it opens. */
fun openedUrl(intent: Intent): String? {
    val activity = Robolectric.buildActivity(LaunchActivity::class.java, intent).setup().get()
    return shadowOf(activity).nextStartedActivity.dataString
}

/**
 * The app's start, with Robolectric as the host (`mvn -q test -Dtest=StartApp`, -Ddeferred=<link>
 * for an install from an ad): a tap on the icon, the splash, the site, and the service's message.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val prefs = prefs()
        val site = StandInSite.start(0)
        val url = "http://127.0.0.1:${site.address.port}"
        postMessage(url, """{"title":"News","text":"A message from the site","link":"https://site.example/news"}""")
        prefs.edit().putString("url", url).apply()
        AppLinkData.deferredLink = System.getProperty("deferred")

        val tap = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val splash = Robolectric.buildActivity(Class.forName(tap.component!!.className) as Class<Activity>, tap).setup().get()
        waitFor { prefs.contains("key_id") }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        println("Site opened at: ${openedUrl(shadowOf(splash).nextStartedActivity)}")
        println("key_id=${prefs.getString("key_id", null)} DEPL=${prefs.getString("DEPL", null)}")
        val notifications = app.getSystemService(NotificationManager::class.java)!!
        val channel = notifications.getNotificationChannel(Helper.NOTIFICATION_CHANNEL_ID)
        println("Channel ${channel.id}: ${channel.name}, importance ${channel.importance}")

        val service = Robolectric.buildService(NotificationService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1).get()
        waitFor { shadowOf(service).isStoppedBySelf }
        val message = shadowOf(notifications).getNotification(MyNotRequest.MESSAGE_ID)
        val open = shadowOf(message.contentIntent).savedIntent
        println("Message: ${message.extras.getString(Notification.EXTRA_TITLE)}: ${message.extras.getString(Notification.EXTRA_TEXT)}")
        println("Its tap opens: ${openedUrl(open)}")
        site.stop(0)
    }
}
