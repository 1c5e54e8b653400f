/*
 * Checks which URL LaunchActivity opens for the stored key_id and DEPL values or for a link extra,
 * and that it closes itself once stopped.
 */
package com.cyvarix.rmhavefun

import android.content.Intent
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun opensTheLinkOrTheSiteForTheStoredValues() {
        assertEquals("https://site.example/?s_id=", openedUrl(Intent()))
        // A DEPL of one space counts as blank and adds no path, while an empty key_id still leaves
        // the s_id parameter in place.
        prefs().edit().putString("key_id", "id1").putString("DEPL", " ").commit()
        assertEquals("https://site.example/?s_id=id1", openedUrl(Intent()))
        prefs().edit().putString("DEPL", "promo").commit()
        // A non-blank DEPL adds one path segment ending in an underscore and its value; a link
        // extra, below, replaces the whole URL.
        assertEquals("https://site.example/9635214_promo?s_id=id1", openedUrl(Intent()))
        assertEquals("https://site.example/news", openedUrl(Intent().putExtra("link", "https://site.example/news")))
    }

    @Test
    fun finishesWhenStopped() {
        val controller = Robolectric.buildActivity(LaunchActivity::class.java).setup().pause().stop()
        assertTrue(controller.get().isFinishing)
    }
}
