/*
 * Runs at process start, before any activity or service: it registers the notification channel
 * that NotificationService posts its foreground notification to, then activates the analytics SDK
 * with the key from Helper and turns on automatic activity tracking.
 */
package com.cyvarix.rmhavefun

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.media.AudioAttributes
import android.os.Build
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

class MyApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // The channel id must match the one NotificationService builds its notification with, or
        // the foreground notification has no channel on Android O and later.
        createNotificationChannel(Helper.NOTIFICATION_CHANNEL_ID)
        initYandexMetrica()
    }

    private fun initYandexMetrica() {
        // Создание конфигурационного объекта
        val config: YandexMetricaConfig = YandexMetricaConfig.newConfigBuilder(Helper.YANDEX_API_KEY).build()
        // Инициализация AppMetrica SDK
        YandexMetrica.activate(applicationContext, config)
        // Отслеживание активности пользователей
        YandexMetrica.enableActivityAutoTracking(this)
    }

    private fun createNotificationChannel(channelId: String) {
        // Notification channels exist only from Android O, so older versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val att = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build()
            // Shown to the user as the channel name in system settings.
            val name = "News"
            // High importance lets notifications on this channel make sound and appear as
            // heads-up.
            val importance = NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel(channelId, name, importance)
            // Configure the notification channel.
            mChannel.enableLights(true)
            mChannel.enableVibration(false)
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // Calling this again with an existing id does not create a duplicate channel.
            notificationManager.createNotificationChannel(mChannel)
        }
    }

}
