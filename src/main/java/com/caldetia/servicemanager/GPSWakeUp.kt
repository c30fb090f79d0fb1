package com.caldetia.servicemanager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the RTC_WAKEUP alarms that DataService and GpsUpdateService set before their next run:
 * it holds the app's wake lock so the device stays awake for that run, and restarts the data
 * service (which starts the tracker) while a session is logged in.
 */
class GPSWakeUp : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val cacheData = context.applicationContext as CacheData
        cacheData.acquireWakeLock()
        if (cacheData.getStringPreference("session_status").equals("login", ignoreCase = true)) {
            cacheData.startDataService(context)
        }
    }
}
