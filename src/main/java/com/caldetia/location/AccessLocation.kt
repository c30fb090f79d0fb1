/*
 * Requests one high-accuracy fused location fix each time this receiver gets a broadcast, then
 * sends that fix on as a broadcast within the app's own package. onReceive stores the context and
 * the interval from the "gps_freq" extra and creates the fused client. startLocationUpdates then
 * builds the request and the callback. The callback runs on the main looper and forwards a
 * location only when more than the interval has passed since the last one it forwarded.
 */
package com.caldetia.location

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.util.Log
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority.PRIORITY_HIGH_ACCURACY

class AccessLocation : BroadcastReceiver() {
	private var context: Context? = null
	private var fusedLocationClient: FusedLocationProviderClient? = null
	private lateinit var locationCallback: LocationCallback
	private lateinit var locationRequest: LocationRequest
	private var lastUpdateTime: Long = 0 // Timestamp of the last location update
	private var gpsFreq = 0L
	override fun onReceive(context: Context?, intent: Intent?) {
		this.context = context
		// Falls back to 10000 ms only when the intent or its extras are null.
		gpsFreq = intent?.extras?.getLong("gps_freq") ?: (10*1000L)
		fusedLocationClient = context?.let {
			LocationServices.getFusedLocationProviderClient(
				it
			)
		}
		startLocationUpdates()
	}
	@SuppressLint("MissingPermission")
	private fun startLocationUpdates() {
		val updateIntervalMs = gpsFreq // Minimum interval between updates in milliseconds
		// setMaxUpdates(1) ends the request after one delivery, so each broadcast yields at most
		// one fix.
		locationRequest = LocationRequest.Builder(PRIORITY_HIGH_ACCURACY,gpsFreq).setMaxUpdates(1).build()
		locationCallback = object : LocationCallback() {
			override fun onLocationResult(locationResult: LocationResult) {
				super.onLocationResult(locationResult)
				locationResult.locations?.forEach() { location ->
					val currentTime = System.currentTimeMillis()
					// lastUpdateTime starts at 0, so the first fix always passes; with gpsFreq at
					// 10000, a second fix 4000 ms later is dropped.
					if (currentTime - lastUpdateTime > updateIntervalMs) {
						lastUpdateTime = currentTime
						val intentLocation = Intent("com.caldetia.servicemanager.locationreceiver")
						intentLocation.putExtra("extra_location", location)
						// Limits delivery to receivers in this app's package.
						intentLocation.setPackage(context?.packageName)
						context?.sendBroadcast(intentLocation)
					Log.d("LocationReceived","Lat: ${location.latitude} Lng: ${location.longitude}")
					}
				}
			}
		}
		fusedLocationClient?.requestLocationUpdates(locationRequest,locationCallback, Looper.getMainLooper())
	}
}
