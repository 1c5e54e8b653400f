/*
 * Holds app-wide constants shared by the other files and builds a readable device name from the
 * build manufacturer and model.
 */
package com.cyvarix.rmhavefun

import android.os.Build

object Helper {
    const val SENDER_ID="YOUR_SENDER_ID"
    const val LOG_TAG="log"
    const val URL="https://www.site.example"
    const val URL_SITE="https://site.example"
    const val TOPIC_ALL="all"
    const val NOTIFICATION_CHANNEL_ID ="1"
    const val FOREGROUND_ID = 1111
    const val YANDEX_API_KEY = "YOUR_YANDEX_API_KEY"

    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        return when {
            // When the model already begins with the manufacturer, ignoring case, only the model
            // is used, e.g. "Google" and "Pixel 7" give "Google Pixel 7".
            model.toLowerCase().startsWith(manufacturer.toLowerCase()) -> {
                model.capitalize()
            }
            else -> {
                manufacturer.capitalize() + " " + model
            }
        }
    }
}
