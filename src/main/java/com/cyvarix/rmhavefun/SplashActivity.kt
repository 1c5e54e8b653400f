/*
 * Entry screen that hides the system bars, starts the notification foreground service and then
 * routes to LaunchActivity. On the first run it saves the advertising id and the deferred app-link
 * value to default shared preferences, shows the splash layout for three seconds, then sets the
 * "first" flag and opens LaunchActivity; later runs go there at once. The keys "key_id" and "DEPL"
 * must match what LaunchActivity reads.
 */
package com.cyvarix.rmhavefun

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import com.cyvarix.rmhavefun.compo.Actions
import com.cyvarix.rmhavefun.compo.NotificationService
import com.facebook.applinks.AppLinkData
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //Скрыть элементы
        val decorView: View = this.window.decorView
        val uiOptions = (View.SYSTEM_UI_FLAG_FULLSCREEN       //hide notification bar
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION        //hide nav bar
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        decorView.systemUiVisibility = uiOptions
        // Each launch runs one message request in the foreground service.
        ContextCompat.startForegroundService(this, Intent(this, NotificationService::class.java).setAction(Actions.START.name))

        // The "first" flag is only set after the first-run splash has opened LaunchActivity.
        if(getFirst()) {
            startActivity(Intent(this, LaunchActivity::class.java))
            finish()
        }else{
            // Reading the advertising id blocks, so it runs off the main thread; nothing waits for
            // it, so the id may be saved after LaunchActivity has already read key_id.
            GlobalScope.launch {
                val adInfo: AdvertisingIdClient.Info = AdvertisingIdClient.getAdvertisingIdInfo(applicationContext)
                val id = adInfo.id
                Log.e(Helper.LOG_TAG,id)
                setId("key_id", id)
            }
            // The deferred link arrives through a callback, so DEPL is stored only if it lands
            // before LaunchActivity reads it.
            getDeep()
            setContentView(R.layout.activity_splash)
            // After 3000 ms the flag is written and the splash closes, so it is never shown again.
            Handler().postDelayed({
                startActivity(Intent(this, LaunchActivity::class.java))
                setFirst(true)
                finish()
            }, 3000)
        }
    }
    private fun getDeep(){
        AppLinkData.fetchDeferredAppLinkData(applicationContext, object: AppLinkData.CompletionHandler {
            override fun onDeferredAppLinkDataFetched(appLinkData: AppLinkData?) {
                //process applink data
                if (appLinkData!=null){
                    val value = appLinkData.targetUri.toString().substringAfter("^")
                    Log.e("Facebook", "deep link $value")
                    setDepl(value)
                }else{
                    Log.e("Facebook", "deep link NULL")
                }
            }
        })
    }
    private fun getFirst():Boolean {
        // Defaults to false, so a fresh install takes the first-run path.
        return PreferenceManager.getDefaultSharedPreferences(applicationContext).getBoolean("first",false)
    }
    fun setFirst(value:Boolean) {
        val editor = PreferenceManager.getDefaultSharedPreferences(this).edit()
        editor.putBoolean("first", value)
        // apply writes to disk asynchronously, but the in-memory value is visible to later reads
        // at once.
        editor.apply()
    }

    private fun setId(key:String,value:String) {
        val editor = PreferenceManager.getDefaultSharedPreferences(this).edit()
        editor.putString(key, value)
        editor.apply()
    }
    fun setDepl(value:String) {
        val editor = PreferenceManager.getDefaultSharedPreferences(this).edit()
        editor.putString("DEPL", value)
        editor.apply()
    }
}
