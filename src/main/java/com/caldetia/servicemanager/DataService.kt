/*
 * Runs a self-rescheduling sync loop in a bound, sticky service. onCreate resets the sync_status
 * busy flag and calls startPeriodicTask. That method arms a wake-up alarm for GPSWakeUp and posts
 * a delayed MSG_SYNC_NOW to taskRunner; handling that message runs syncData and then
 * startPeriodicTask again, so a sync repeats about once a minute until onDestroy clears the
 * pending messages. syncData checks network and login state, decides whether this flush carries a
 * ping, and hands the work to flushBufferTaskFromServer on a pool thread, which reads and writes
 * sync_status in the CacheData preferences around each flush.
 */
package com.caldetia.servicemanager

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.util.Log
import java.util.concurrent.TimeUnit

class DataService : Service() {
    private val mMessenger = Messenger(IncomingHandler())
    /**
     * The handler that carries the one-minute loop; it is created with the service on the main
     * thread, so handleMessage, syncData and the rescheduling all run there.
     */
    private val taskRunner: IncomingHandler = IncomingHandler()
    // used to check for the ping time
    var lastCalledTime: Long = 0
    /**
     * Set by syncData on each qualifying sync; true only when more than three minutes have passed
     * since lastCalledTime.
     */
    var sendPing = false

    inner class IncomingHandler : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_DATA_START -> Log.d("DispatchTrack Data", "Start service received")
                // Each sync re-arms both the alarm and the next delayed message, so the cycle
                // continues only while these messages keep arriving.
                MSG_SYNC_NOW -> {
                    syncData()
                    startPeriodicTask()
                    super.handleMessage(msg)
                }
                else -> super.handleMessage(msg)
            }
        }
    }

    // The local binder hands this service to CacheData, which binds it
    override fun onBind(intent: Intent): IBinder? {
        return LocalBinder()
    }

    override fun onCreate() {
        super.onCreate()
        Log.d("DTrack Data Service", "onCreate Called")

        val syncStatus = CacheData.getInstance().getStringPreference("sync_status")
        // Only an empty string matches here; a null result makes the comparison false and the
        // value is left as it is.
        if (syncStatus?.length == 0) {
            CacheData.getInstance().setStringPreference("sync_status", "false")
        }
        // A "true" left behind would make every later flush skip its work, so a value of "true" is
        // reset to "false" whenever a new service instance is created.
        if (CacheData.getInstance().getStringPreference("sync_status").equals("true",ignoreCase = true)) {
            CacheData.getInstance().setStringPreference("sync_status", "false")
        }

        CacheData.getInstance().rollbar?.setPersonData(
            CacheData.getInstance().businessCode.toString(),
            CacheData.getInstance().login.toString(),
            ""
        )

        // run periodic task load from server and flush to server task
       startPeriodicTask()
    }

    private fun startPeriodicTask() {
        val cacheData = application as CacheData
        cacheData.releaseWakeLock()
        setAlarm(ONE_MINUTE)

        setDelayedTaskRunner(ONE_MINUTE)
    }

    private fun setDelayedTaskRunner(timeinterval: Int) {
        var timeinterval = timeinterval
        // Zero is treated as the default, so a caller passing 0 still waits 60000 ms rather than
        // firing at once.
        if (timeinterval == 0) {
            timeinterval = ONE_MINUTE

        }
        // A fresh Message is built per call, because a Message already in the queue cannot be sent
        // again.
        val message = Message()
        message.what = MSG_SYNC_NOW
        taskRunner.sendMessageDelayed(message, timeinterval.toLong())
    }

    private fun setAlarm(timeInMillis: Int) {
        try {
            var timeInMillis = timeInMillis
            if (timeInMillis == 0) {
                timeInMillis = ONE_MINUTE

            }
            // Request code 0 and the same GPSWakeUp intent give the same PendingIntent on every
            // call, so each set replaces the earlier alarm instead of adding another;
            // FLAG_IMMUTABLE is required from Android 12 on.
            val alarmIntent = PendingIntent.getBroadcast(
                this, 0,
                Intent(
                    this,
                    GPSWakeUp::class.java
                ), if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else 0
            )
            val manager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // With the 60000 ms interval the alarm fires 58000 ms from now, two seconds before the
            // handler's MSG_SYNC_NOW; RTC_WAKEUP wakes the device if it is asleep.
            manager[AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeInMillis - 2000] =
                alarmIntent
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // @todo check this return value for this service
        Log.d("DTrack Data Service", "onStartCommand called")
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and restarts the loop.
        return START_STICKY
    }


    // Class used for the client Binder.
    inner class LocalBinder : Binder() {
        val service: DataService
            get() =// Return this instance of LocalService so clients can call public methods
                this@DataService
    }

    /**
     * sync_status acts as a busy flag around flushAllBuffers. If the flush throws, the flag is
     * set back to "false" so later flushes can still run.
     */
    private inner class flushBufferTaskFromServer(var sendPing: Boolean) :
        AsyncTask<String?, Void?, Int>() {
        override fun doInBackground(vararg params: String?): Int {
            try {
                // The flush runs only when the flag reads "false"; any other value, including
                // null, skips this round and leaves the flag as it is.
                if (CacheData.getInstance().getStringPreference("sync_status")
                        .equals("false",ignoreCase = true)
                ) {
                    CacheData.getInstance().setStringPreference("sync_status", "true")
                    // A new DataServiceManager is made per flush; sendPing here is the constructor
                    // value passed from syncData, not the service field.
                    DataServiceManager(this@DataService).flushAllBuffers(sendPing)
                    CacheData.getInstance().setStringPreference("sync_status", "false")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                CacheData.getInstance().setStringPreference("sync_status", "false")
            }
            // The result is not read by onPostExecute.
            return 0
        }

        override fun onPreExecute() {
            if (CacheData.getInstance().getStringPreference("sync_status")?.length == 0) {
                CacheData.getInstance().setStringPreference("sync_status", "false")
            }
        }

        /**
         * Runs on the main thread after each flush; opens SampleActivity at most once while
         * Utils.logoutInitiated stays true, and not when the stored logout string is already
         * logout or logout_updated.
         */
        override fun onPostExecute(result: Int) {
            val logoutStatus = CacheData.getInstance().logoutString
            if (Utils.expiredLogout) {
                if (!(logoutStatus.equals("logout",ignoreCase = true) || logoutStatus.equals("logout_updated",ignoreCase = true)) && !Utils.logoutInitiated) {
                    Utils.logoutInitiated = true
                    val dialogIntent =
                        Intent(CacheData.getInstance(), SampleActivity::class.java)
                    // NEW_TASK is needed because the activity is started from a service context
                    // rather than an activity.
                    dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(dialogIntent)
                }
            }
        }
    }

    override fun onDestroy() {
        Log.d("DTrack Data Service", "onDestroy called")
        // Passing null removes every pending callback and message, so no further MSG_SYNC_NOW
        // reaches handleMessage and the handler loop ends.
        taskRunner.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun syncData() {
        val cacheData = applicationContext as CacheData
        // The database is created before the network check, so it exists even on offline cycles.
        cacheData.createDb()
        if (!Utils.isInternetAvailable(applicationContext)) return
        val isLogin = cacheData.getStringPreference("session_status")
        val businessType = cacheData.businessType
        var isVelocity = false
        if (businessType.equals(
                "velocity",
                ignoreCase = true
            )
        ) isVelocity = true

        // perform flush to server operation when internet connection is there
        if (isLogin.equals("login", ignoreCase = true) || isVelocity) {
            val curTime = System.currentTimeMillis()
            // lastCalledTime starts at 0, so the first qualifying sync pings; with syncs about 60
            // s apart, a sync exactly 180000 ms after the last ping fails the strict check, so
            // pings come roughly every fourth sync.
            if (curTime - lastCalledTime > TimeUnit.MINUTES.toMillis(3)) {
                println("***Ping called***")
                lastCalledTime = curTime
                sendPing = true
            } else sendPing = false
            // THREAD_POOL_EXECUTOR lets the flush run in parallel with other AsyncTasks instead of
            // queuing behind them on the default serial executor.
            flushBufferTaskFromServer(sendPing).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    companion object {
        /**
         * Milliseconds, used both as the alarm offset and as the handler delay.
         */
        private const val ONE_MINUTE = 60000
        const val MSG_DATA_START = 23
        const val MSG_SYNC_NOW = 200
    }
}
