/*
 * Collects circular geofences keyed by an order id and registers them with Play services through
 * one broadcast PendingIntent aimed at GeofenceBroadcastReceiver. Callers queue fences with
 * addGeoFence and then call addGeoFences to register the whole list at once. Adding or removing a
 * fence clears the cached request, so the geofencingRequest getter rebuilds it from the current
 * list. removeGeoFences drops entries both locally and by id from the client, while
 * stopGeoFenceMonitoring unregisters everything tied to the pending intent.
 */
package com.caldetia.servicemanager

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.app.ActivityCompat
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.caldetia.servicemanager.geofence.GeofenceBroadcastReceiver

/**
 * Keeps geofences added here and registers them with the Play services geofencing client in a
 * single request, which is cached until geofences are added or removed.
 */
class GeofenceHelper(base: Context?) {
    private var geofenceList:ArrayList<Geofence>
    private var cachedGeofencingRequest: GeofencingRequest? = null
    private var geofencingClient:GeofencingClient
    /**
     * Built once per helper on first use, with request code 0; on Android 12 and above it is made
     * mutable so the sender can fill in extras, below that FLAG_UPDATE_CURRENT is used.
     */
    val geofencePendingIntent: PendingIntent by lazy {
        val intent = Intent(CacheData.getInstance().applicationContext, GeofenceBroadcastReceiver::class.java)
        PendingIntent.getBroadcast(CacheData.getInstance().applicationContext, 0, intent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_UPDATE_CURRENT)
    }
    init {
        geofenceList = ArrayList()
        geofencingClient = LocationServices.getGeofencingClient(CacheData.getInstance().applicationContext)
    }

    // The radius is given in feet and converted to meters.
    fun getGeoFence(orderId: String, lat:Double, lng:Double, radius:Int):Geofence{
        // For example, a radius of 100 feet becomes 100 / 3.281 ≈ 30.48 meters; -1 means the fence
        // never expires, and it fires on both entry and exit.
        return Geofence.Builder()
                .setRequestId(orderId)
                .setCircularRegion(lat,
                        lng, (radius/3.281).toFloat())
                .setExpirationDuration(-1)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT)
                .build()

    }

    fun addGeoFence(orderId: String, lat:Double, lng:Double, radius:Int){
        // Bounds are strict, so a radius of 0, a latitude of exactly ±90 or a longitude of exactly
        // ±180 is dropped silently; a repeated order id is appended again.
        if(radius > 0 && lat > -90.0 && lat < 90.0 && lng > -180.0 && lng < 180.0) {
            geofenceList.add(
                getGeoFence(
                    orderId,
                    lat,
                    lng,
                    radius,
                )
            )
            cachedGeofencingRequest = null
        }
    }

    fun addGeoFences() {
        // Without fine location permission nothing is registered and no error is reported.
        if (ActivityCompat.checkSelfPermission(
                CacheData.getInstance().applicationContext,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        // Returns early so that no request is built from an empty list.
        if(geofenceList.size == 0)
            return
        val si = geofencePendingIntent
        if(si != null) {
            // Registration is asynchronous, and its outcome is only logged.
            geofencingClient.addGeofences(geofencingRequest, si)
                .addOnSuccessListener(OnSuccessListener<Void?> { Log.e("TAG", "Geocende added") })
                .addOnFailureListener(OnFailureListener { e ->
                    Log.e("TAG", "onFailure: $e")
                })
        }
    }

    val geofencingRequest: GeofencingRequest
        get() {
            // Once built, the request is reused until geofences are added or removed.
            if (cachedGeofencingRequest != null) {
                return cachedGeofencingRequest as GeofencingRequest
            }
            val builder = GeofencingRequest.Builder()
            // A device already inside a fence when it is registered gets an enter transition right
            // away.
            builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
            builder.addGeofences(geofenceList)
            cachedGeofencingRequest = builder.build()
            cachedGeofencingRequest?.geofences
            // This second pass finds the cache set and returns it.
            return geofencingRequest
        }

    fun removeGeoFences(list:ArrayList<String>?) {
        if(list != null) {
            // Local entries whose id is in the list are removed and the cache is cleared before
            // the client is asked to unregister the same ids; a null list does nothing.
            geofenceList.removeAll { it.requestId in list }
            cachedGeofencingRequest = null
            geofencingClient.removeGeofences(list)
                    .addOnSuccessListener(OnSuccessListener<Void?> { Log.e("TAG", "Geocende removed") })
                    .addOnFailureListener(OnFailureListener { e ->
                        Log.e("TAG", "onFailure: $e")
                    })
        }
    }
    public fun stopGeoFenceMonitoring(){
        var si = geofencePendingIntent
        if(si != null)
            // Only the client's registrations are removed; geofenceList keeps its entries, so a
            // later addGeoFences registers them again.
            geofencingClient.removeGeofences(si)
    }
    public fun getGeoFenceListCount():Int {
        // Counts fences held locally, not fences confirmed by the client.
        return geofenceList.size
    }

}
