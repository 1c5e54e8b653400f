/*
 * Opens the site full screen in a Trusted Web Activity, either at a link passed in the starting
 * intent or at a URL built from values SplashActivity stored in default shared preferences. Each
 * launch makes a TwaLauncher that is kept until onDestroy releases it, and the activity finishes
 * as soon as it stops.
 */
package com.cyvarix.rmhavefun

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.trusted.TrustedWebActivityIntentBuilder
import androidx.preference.PreferenceManager
import com.google.androidbrowserhelper.trusted.TwaLauncher

class LaunchActivity : AppCompatActivity() {

    /**
     * Holds every launcher started here so onDestroy can destroy each one.
     */
    private var launchers = mutableListOf<TwaLauncher>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //Скрыть элементы
        val decorView: View = this.window.decorView
        val uiOptions = (View.SYSTEM_UI_FLAG_FULLSCREEN       //hide notification bar
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION        //hide nav bar
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        decorView.systemUiVisibility = uiOptions
        // A "link" extra takes priority over the stored preference values.
        val link=intent?.getStringExtra("link")
        if(link!=null){
            launch(link)
        }else{
            // With no non-blank DEPL value the site root is opened; otherwise DEPL is appended
            // after a fixed path prefix. Both forms carry the stored id as s_id, whatever
            // SplashActivity has saved under key_id by then.
            if(getDepl().isNullOrBlank()) launch("${Helper.URL_SITE}/?s_id=${getID()}") else
                launch("${Helper.URL_SITE}/9635214_${getDepl()}?s_id=${getID()}")
        }
    }

    fun launch(url: String) {
        val builder =
            TrustedWebActivityIntentBuilder(Uri.parse(url))
                .setNavigationBarColor(0)
                .setToolbarColor(0)
        val launcher=TwaLauncher(this)
        launcher.launch(builder,null,null)
        launchers.add(launcher)
    }
    private fun getID():String? {
        // Reads the advertising id that SplashActivity writes under "key_id".
        return PreferenceManager.getDefaultSharedPreferences(this).getString("key_id","")
    }
    fun getDepl():String? {
        val sharedPrefs  = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // Reads the deferred app-link value that SplashActivity writes under "DEPL".
        return sharedPrefs.getString("DEPL","")
    }

    override fun onStop() {
        super.onStop()
        // Finishing on stop keeps this activity out of the back stack once the web activity covers
        // it.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        for (launcher in launchers){
            launcher.destroy()
        }
    }
}
