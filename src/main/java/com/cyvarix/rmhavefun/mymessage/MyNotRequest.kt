package com.cyvarix.rmhavefun.mymessage

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.preference.PreferenceManager
import com.cyvarix.rmhavefun.Helper
import com.cyvarix.rmhavefun.LaunchActivity
import com.cyvarix.rmhavefun.R
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Asks the site for this device's message and posts it on the news channel; its tap opens the
 * message's link in LaunchActivity. Returns the HTTP code, or the title shown.
 */
class MyNotRequest(private val context: Context) {

    suspend fun suspendFirstRequest(): String {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // "url" points the request at another site, such as a stand-in on this machine.
        val base = prefs.getString("url", Helper.URL)
        val device = URLEncoder.encode(Helper.getDeviceName(), "UTF-8")
        return try {
            val connection = URL("$base/?s_id=${prefs.getString("key_id", "")}&device=$device")
                .openConnection() as HttpURLConnection
            // Anything but 200 (204: no message) posts nothing.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) return connection.responseCode.toString()
            val message = JSONObject(connection.inputStream.bufferedReader().readText())
            val open = Intent(context, LaunchActivity::class.java)
                .putExtra("link", message.getString("link"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val notification = NotificationCompat.Builder(context, Helper.NOTIFICATION_CHANNEL_ID)
                .setContentTitle(message.getString("title"))
                .setContentText(message.getString("text"))
                .setSmallIcon(R.drawable.icon)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT))
                .build()
            // Not FOREGROUND_ID: stopping the service removes that notification.
            NotificationManagerCompat.from(context).notify(MESSAGE_ID, notification)
            message.getString("title")
        } catch (e: Exception) {
            // The service stops after this either way, so nothing is thrown out of its coroutine.
            Log.e(Helper.LOG_TAG, "No message from $base: $e")
            "failed"
        }
    }

    companion object {
        const val MESSAGE_ID = 2222
    }
}
