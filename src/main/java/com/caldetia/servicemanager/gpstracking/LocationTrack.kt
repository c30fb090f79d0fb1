package com.caldetia.servicemanager.gpstracking

import android.Manifest
import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.IBinder
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.caldetia.servicemanager.CacheData

/**
 * Constructing this runs getLocation from init using mContext, registering for updates at once;
 * stopUpdates releases them. onLocationChanged is empty, so loc keeps only the last known location
 * read at construction.
 */
class LocationTrack(private val mContext: Context) : Service(), LocationListener {
    // flag for GPS status
    var checkGPS = false

    // flag for network status
    var checkNetwork = false

    // flag for whether a location can be obtained
    var canGetLocation = false

    var loc: Location? = null

    // latitude
    var latitude: Double
        get() {
            // Refreshes the backing field from loc when present. Otherwise it returns the last
            // assigned value, 0.0 initially.
            if (loc != null) {
                field = loc?.latitude ?: 0.0
            }
            return field
        }

    // longitude
    var longitude: Double
        get() {
            if (loc != null) {
                field = loc?.longitude ?: 0.0
            }
            return field
        }

    // Declaring a Location Manager
    protected var locationManager: LocationManager? = null

    @SuppressLint("MissingPermission")
    private fun getLocation(): Location? {
        try {
            locationManager =
                mContext.getSystemService(LOCATION_SERVICE) as LocationManager

            // getting GPS status
            checkGPS = locationManager!!
                .isProviderEnabled(LocationManager.GPS_PROVIDER)

            // getting network status
            checkNetwork = locationManager!!
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            // With neither provider enabled, this shows a toast, canGetLocation stays false and
            // null is returned.
            if (!checkGPS && !checkNetwork) {
                Toast.makeText(
                    mContext, "No Service Provider is available",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                canGetLocation = true
                // First get location from Network Provider
                if (checkNetwork) {
                    // Returns null before any request when neither fine nor coarse location
                    // permission is granted.
                    if (ActivityCompat.checkSelfPermission(
                            mContext,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                            mContext,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        // No location permission granted
                        return null
                    }
                    if (locationManager != null) {
                        // The frequency from CacheData is multiplied by 1000 to get milliseconds;
                        // for example, 30 becomes 30000.
                        locationManager!!.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            CacheData.getInstance().getGPSFrequency() * 1000L,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES.toFloat(), this
                        )
                    }
                    if (locationManager != null) {
                        loc = locationManager!!
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                        if (loc != null) {
                            latitude = (loc!!.latitude)
                            longitude = (loc!!.longitude)
                        }
                    }
                } else if (checkGPS) { // GPS Provider is already enabled
                    if (locationManager != null) {
                        locationManager!!.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES.toFloat(), this
                        )
                    }
                    if (locationManager != null) {
                        loc = locationManager!!
                            .getLastKnownLocation(LocationManager.GPS_PROVIDER)
                        if (loc != null) {
                            latitude = (loc!!.latitude)
                            longitude = (loc!!.longitude)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception is only printed, and loc is returned as far as it was set.
            e.printStackTrace()
        }
        return loc
    }

    // Removes the updates getLocation registered, releasing this listener and mContext
    fun stopUpdates() {
        locationManager?.removeUpdates(this)
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onLocationChanged(location: Location) {}
    override fun onProviderDisabled(provider: String) {}
    override fun onProviderEnabled(provider: String) {}
    override fun onStatusChanged(
        provider: String,
        status: Int,
        extras: Bundle
    ) {
    }

    companion object {
        // The minimum distance to change Updates in meters
        private const val MIN_DISTANCE_CHANGE_FOR_UPDATES: Long = 10 // 10 meters

        // The minimum time between updates in milliseconds
        private const val MIN_TIME_BW_UPDATES: Long = 60000
    }

    // Function to get the user's current location
    init {
        // The latitude and longitude backing fields have no initializers, so they are set here
        // before getLocation may overwrite them.
        latitude = 0.0
        longitude = 0.0
        loc = getLocation()
    }
}
