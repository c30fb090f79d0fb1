/*
 * Receives geofence broadcasts, rebuilds the GeofencingEvent from the intent and hands it to a new
 * UpdateTask, which does the status work on a background thread.
 */
package com.caldetia.servicemanager.geofence

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.android.gms.location.GeofencingEvent

class GeofenceBroadcastReceiver : BroadcastReceiver() {
    companion object {
        val TAG: String = "GeofenceBroadcastReceiver"
    }

    override fun onReceive(
        context: Context,
        intent: Intent
    ) {
        val geofencingEvent = GeofencingEvent.fromIntent(intent)

        Log.i(TAG, "ONReceive")
        val updateTask = UpdateTask(context)
        updateTask.execute(geofencingEvent)
    }


}
