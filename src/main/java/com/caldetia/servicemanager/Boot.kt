/*
 * On device boot, restarts the tracker, data and socket services through the application's
 * CacheData. This happens only when a non-empty sessionID is stored in ServiceOrderPrefs, so a
 * device without a session starts nothing.
 */
package com.caldetia.servicemanager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class Boot : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Any other action is ignored.
        if (Intent.ACTION_BOOT_COMPLETED != intent.action) return

        val data: CacheData = context.applicationContext as CacheData
        val sessionId = readStringPreference(context, "sessionID")
        if (sessionId != null && sessionId.length > 0) {
            data.startTrackerService(context)
            data.startDataService(context)
            data.startSocketIOService(context)
        }
    }

    fun readStringPreference(context: Context, name: String): String? {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Returns null when the key was never written.
        return prefs.getString(name, null)
    }

    companion object {
        private val PREFS_NAME = "ServiceOrderPrefs"
    }
}
