/*
 * Foreground service that holds a partial wake lock while one message request from MyNotRequest
 * runs on an IO thread, then stops itself. It enters the foreground in onCreate; START and STOP
 * actions, or a null intent after a sticky restart, drive startService and stopService.
 * isServiceStarted keeps a repeated START from taking a second lock or launching a second request.
 * Command handling and the stop after the request both run on the main thread, so the flag is
 * never touched from two threads.
 */
package com.cyvarix.rmhavefun.compo

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.os.PowerManager
import android.util.Log
import androidx.core.app.NotificationCompat
import com.cyvarix.rmhavefun.Helper
import com.cyvarix.rmhavefun.R
import com.cyvarix.rmhavefun.mymessage.MyNotRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class NotificationService: Service() {

    /**
     * Null until the first startService and released by stopService.
     */
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * Set while a request is running; reset in stopService so a later START runs again.
     */
    private var isServiceStarted = false

    override fun onBind(intent: Intent): IBinder? {
        Log.e(Helper.LOG_TAG, "Some component want to bind with the service")
        // We don't provide binding, so return null
        return null
    }

    override fun onCreate() {
        super.onCreate()
        Log.e(Helper.LOG_TAG, "The service has been created".uppercase())
        val notification = buildForegroundNotification()
        // The service must enter the foreground soon after startForegroundService is called, so
        // this happens as early as onCreate.
        startForeground(Helper.FOREGROUND_ID, notification)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.e(Helper.LOG_TAG, "onStartCommand executed with startId: $startId")
        if (intent != null) {
            val action = intent.action
            Log.e(Helper.LOG_TAG, "using an intent with action $action")
            when (action) {
                Actions.START.name -> startService()
                Actions.STOP.name -> stopService()
                else -> Log.e(Helper.LOG_TAG, "This should never happen. No action in the received intent")
            }
        } else {
            // With START_STICKY a restart delivers a null intent; the request that was cut off runs again.
            Log.e(Helper.LOG_TAG, "with a null intent. It has been probably restarted by the system.")
            // Treated like START, so the interrupted request is run again.
            startService()
        }
        // by returning this we make sure the service is restarted if the system kills the service
        return START_STICKY
    }

    private fun startService() {
        // A START arriving while a request runs is ignored.
        if (isServiceStarted) return
        Log.e(Helper.LOG_TAG,"Starting the foreground service task")
        isServiceStarted = true

        wakeLock = (getSystemService(Context.POWER_SERVICE) as PowerManager).run {
            // A partial wake lock keeps the CPU running while the screen may be off, until
            // stopService releases it.
            newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"NotificationService::lock").apply {
                acquire()
            }
        }

        // run the first request on the IO dispatcher and stop the service once it completes, on the
        // main thread, where commands are handled
        GlobalScope.launch(Dispatchers.Main) {
            // The request runs on the IO dispatcher while the launching coroutine stays on the
            // main thread.
            val deferred= async (Dispatchers.IO){
                MyNotRequest(applicationContext).suspendFirstRequest()
            }
            // await suspends without blocking the main thread; if the request throws, await
            // rethrows it and the stopService call below is not reached.
            Log.e(Helper.LOG_TAG,"End of the GlobalScope; value = ${deferred.await()} ")
            // Stops the service whatever value the request returned.
            stopService()
        }
    }

    private fun stopService() {
        Log.e(Helper.LOG_TAG,"Stopping the foreground service")
        try {
            // wakeLock is null if STOP arrives before any START, and release is only called while
            // the lock is held.
            wakeLock?.let {
                if (it.isHeld) {
                    it.release()
                }
            }
            // Passing true also removes the ongoing notification.
            stopForeground(true)
            stopSelf()
        } catch (e: Exception) {
            Log.e(Helper.LOG_TAG,"Service stopped without being started: ${e.message}")
        }
        isServiceStarted = false
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.e(Helper.LOG_TAG,"The service has been destroyed".uppercase())
    }

    private fun buildForegroundNotification(): Notification {
        // Uses the channel MyApp registers; ongoing keeps the user from swiping the notification
        // away while the service runs.
        return NotificationCompat.Builder(this, Helper.NOTIFICATION_CHANNEL_ID).apply {
            setOngoing(true)
            setContentTitle(getString(R.string.app_name))
            setSmallIcon(R.drawable.icon)
        }.build()
    }
}
