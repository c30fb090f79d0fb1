/*
 * Forwards location broadcasts to the running GpsUpdateService, tagged "GPS". It does so only when
 * the session status is login or the business type is velocity, and only while customer pickup is
 * disabled.
 */
package com.caldetia.servicemanager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.Location
import com.caldetia.servicemanager.gpstracking.GpsUpdateService

class LocationReceiver : BroadcastReceiver() {

    var mTrackService: GpsUpdateService? = null
    override fun onReceive(context: Context, intent: Intent) {
        if (CacheData.getInstance().getStringPreference("session_status").equals("login", ignoreCase = true) || CacheData.getInstance().businessType.equals("velocity", ignoreCase = true)) {
            mTrackService = GpsUpdateService.instance
            try {
                val bundle = intent.extras
                // A null bundle or missing extra makes this cast throw; the catch below prints it
                // and the broadcast is ignored. A null service instance skips the update.
                val mLocation = bundle?.get("extra_location") as Location

                if (!CacheData.getInstance().enableCustomerPickup) {

                    mTrackService?.updateLocation(mLocation, "GPS")
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
