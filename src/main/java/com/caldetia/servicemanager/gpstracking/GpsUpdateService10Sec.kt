/*
 * Runs a foreground service that asks the fused location provider for high-accuracy fixes about
 * every 10 seconds while any of today's scheduled orders is "In Transit". Each fix goes through
 * updateLocation, which drops fixes that come within 2 seconds of the last one by checking a
 * timestamp in shared preferences. It then writes the fix into CacheData preferences and either
 * posts it with GpsUpdateAsyncTask or, when offline or the post fails, stores it locally through
 * insertIntoBuffer. When a fix arrives and no order is in transit, the service starts the tracker
 * service through CacheData and stops itself. onDestroy removes the updates that onCreate
 * registered.
 */
package com.caldetia.servicemanager.gpstracking

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.location.Location
import android.os.AsyncTask
import android.os.Build
import android.os.IBinder
import android.preference.PreferenceManager
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.R
import com.caldetia.servicemanager.Utils
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.room.dataAccess.TrackServiceBufferDataAccess
import com.caldetia.servicemanager.room.entity.TrackServiceBuffer
import com.caldetia.servicemanager.room.entity.VelocityRouteTable
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

class GpsUpdateService10Sec : Service() {

    private var cacheData: CacheData? = null
    private var locationProviderClient: FusedLocationProviderClient? = null
    private var serviceOrderManager: ServiceOrderManager? = null
    /**
     * The transit check runs on every fix, on the main looper passed in onCreate. So the service
     * shuts down at the first fix after the last in-transit order changes status, and that fix is
     * not recorded.
     */
    private val locationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            if (!isAnyOrderInTransit()) {
                // No order in transit: hand over to the regular tracker service
                val applicationContext = cacheData?.applicationContext
                if (applicationContext != null) {
                    cacheData?.startTrackerService(applicationContext)
                }

                // The notification is removed before stopSelf. onDestroy later calls
                // stopForeground again and unregisters this callback.
                stopForeground(true)
                stopSelf()
                return
            }
            // GPS Location
            val location = locationResult.lastLocation
            Log.d("LocTest", "Received location..." + location)
            updateLocation(location)
        }
    }

    /**
     * START_NOT_STICKY keeps the system from recreating the service after it is killed. Each start
     * command calls startForeground again with the same notification id.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        startForeground()
        return Service.START_NOT_STICKY
    }

    /**
     * onCreate runs before the first onStartCommand, so location updates are registered before the
     * service goes foreground.
     */
    override fun onCreate() {
        super.onCreate()
        cacheData = CacheData.getInstance()
        serviceOrderManager = ServiceOrderManager(this)
        Log.d("LocTest", "In GpsUpdateService10Sec::onCreate()")
        locationProviderClient = LocationServices.getFusedLocationProviderClient(this)
        Log.d("LocTest", "Starting location updates...")
        if (locationProviderClient != null) {
            locationProviderClient!!.requestLocationUpdates(
                locationRequest, locationCallback,
                mainLooper
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("LocTest", "In GpsUpdateService10Sec::onDestroy()")
        Log.d("LocTest", "Stopping location updates...")
        stopForeground(true)
        if (locationProviderClient != null) {
            locationProviderClient!!.removeLocationUpdates(locationCallback)
        }
    }

    /**
     * On API 26 and above a channel is needed before the notification can be built. Any exception
     * is only printed, and the service keeps running.
     */
    private fun startForeground() {
        try {
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel = NotificationChannel(
                    "notification_channel_general",
                    "General",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                notificationManager.createNotificationChannel(notificationChannel)
            }
            val notification: Notification = NotificationCompat.Builder(this, "notification_channel_general")
                .setContentTitle("DispatchTrack")
                .setSmallIcon(R.drawable.icon)
                .setContentText(getString(R.string.notification_gps_10_sec))
                .build()
            // The fixed id 1982 means repeated start commands replace one notification rather than
            // adding more.
            startForeground(1982, notification)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A new request is built on each read. Example: interval 10000 ms, fastest 9000 ms and max
     * wait 11000 ms. With these values fixes may be batched, but the callback reads only
     * lastLocation, so earlier fixes in a batch are ignored.
     */
    private val locationRequest: LocationRequest
        private get() {
            val request = LocationRequest()
            request.interval = INTERVAL
            request.fastestInterval = MIN_WAIT
            request.maxWaitTime = MAX_WAIT
            request.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            return request
        }

    /**
     * Returns true at the first order stop whose service order status equals "In Transit",
     * ignoring case. Non-order stops are skipped. It returns false when the manager or the stop
     * list is null or empty.
     */
    private fun isAnyOrderInTransit(): Boolean {
        val scheduledStops =
            serviceOrderManager?.getScheduledStops(Utils.today(), CacheData.getInstance(), true)
        scheduledStops?.forEach { scheduledStop ->
            if (scheduledStop.isOrder) {
                val serviceOrder: ServiceOrder? =
                    scheduledStop.getServiceOrder(CacheData.getInstance())
                if (serviceOrder!!.serviceOrderStatus.equals("In Transit", ignoreCase = true)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Reads 0 when the value was never written, so the first fix always passes the 2-second check.
     */
    private val lastLocationUpdateTime: Long
        private get() = PreferenceManager.getDefaultSharedPreferences(
            CacheData.getInstance()
        )
            .getLong("lastLocationUpdateTime", 0)

    private fun setLastLocationUpdateTime(time: Long) {
        PreferenceManager.getDefaultSharedPreferences(CacheData.getInstance())
            .edit()
            .putLong("lastLocationUpdateTime", time).apply()
    }

    /**
     * Example: with the last write at 1,000,000 ms, a fix at 1,001,500 ms gives 1500 < 2000 and is
     * dropped, while one at 1,002,000 ms passes. A null location returns before the timestamp is
     * touched.
     */
    fun updateLocation(locationGps: Location?) {
        if (locationGps == null) {
            return
        }
        // It won't update very frequently..
        if (System.currentTimeMillis() - lastLocationUpdateTime < 2000) {
            return
        }
        // One Calendar is captured here so that the preferences, the stale value and any buffered
        // record all share the same "now".
        val calendar = Calendar.getInstance()
        val currentTimeInMilliSecondsFormat = calendar.timeInMillis
        val currentTimeInSecondsFormat =
            (currentTimeInMilliSecondsFormat / 1000).toInt()
        if (cacheData != null) {
            cacheData!!.writePreference("GPSUpdated", "" + currentTimeInSecondsFormat)
            cacheData!!.writePreference("GPSLat", java.lang.Double.toString(locationGps.latitude))
            cacheData!!.writePreference("GPSLng", java.lang.Double.toString(locationGps.longitude))
            cacheData!!.writePreference("GPSAccuracy", java.lang.Double.toString(locationGps.accuracy.toDouble()))
            cacheData!!.writePreference("GPSAltitude", java.lang.Double.toString(locationGps.altitude))
            cacheData!!.writePreference("GPSBearing", java.lang.Double.toString(locationGps.bearing.toDouble()))
            cacheData!!.writePreference("GPSSpeed", java.lang.Double.toString(locationGps.speed.toDouble()))
            // Only a provider named "gps", ignoring case, is labelled Satellite. Every other
            // provider name is stored as Network.
            cacheData!!.writePreference(
                "GPSType",
                if (locationGps.provider.equals("gps", ignoreCase = true)) "Satellite" else "Network"
            )
            // This write replaces the epoch-seconds GPSUpdated value stored above, so readers see
            // the 24-hour time string.
            cacheData!!.writePreference(
                "GPSUpdated", Utils.get24TimeFormat(
                    Calendar.getInstance()
                )
            )
            cacheData!!.writePreference("GPSUpdated1", Utils.dateFormatForGPSUpdate(Calendar.getInstance(Locale.ENGLISH)))
        }
        // write last location update time.
        setLastLocationUpdateTime(System.currentTimeMillis())
        // The type is read back from the preference just written. It is null when cacheData is
        // null.
        val locType = cacheData?.readStringPreference("GPSType")
        // Seconds between processing time and the fix's own time. Example: now 1,700,000,010 s and
        // fix 1,700,000,004 s gives 6. abs keeps the value positive if the fix time is ahead.
        val stale =
            Math.abs(calendar.timeInMillis / 1000 - locationGps.time / 1000)
        val staleString = stale.toString()
        // Only connectivity is checked here. A server-side failure is caught later through the
        // response code.
        if (cacheData != null && Utils.isInternetAvailable(cacheData!!)) {
            val gpsUpdate = TrackServiceBuffer()
            gpsUpdate.lat = locationGps.latitude
            gpsUpdate.lon = locationGps.longitude
            gpsUpdate.accuracy = locationGps.accuracy.toDouble()
            gpsUpdate.altitude = locationGps.altitude
            gpsUpdate.speed = locationGps.speed.toDouble()
            gpsUpdate.bearing = locationGps.bearing.toDouble()
            gpsUpdate.timestamp = calendar.timeInMillis / 1000
            gpsUpdate.type = locType
            gpsUpdate.stale = staleString
            gpsUpdate.gps_status = cacheData?.checkGPSStatus()

            // send to server..
            val gpsUpdateAsyncTask = GpsUpdateAsyncTask(gpsUpdate, object : GpsUpdateListener {
                // Runs on the main thread through onPostExecute. Any code other than
                // RemoteAPI.SUCCESS buffers the fix with the original Calendar, so the stored
                // timestamp is when the fix was processed, not when the post failed.
                override fun onComplete(responseCode: Int) {
                    if (responseCode != RemoteAPI.SUCCESS) {
                        insertIntoBuffer(locationGps, calendar)
                    }
                }
            })
            gpsUpdateAsyncTask.execute()
        } else {
            insertIntoBuffer(locationGps, calendar)
        }
    }

    /**
     * Stale and type are computed again here. GPSType is read at call time, so after an async
     * failure it may already reflect a later fix. Non-Velocity records are always stored with an
     * empty load_table_id. Velocity records are stored only when a route with a load_table_id
     * exists.
     */
    private fun insertIntoBuffer(location: Location, calendar: Calendar) {
        val stale =
            Math.abs(calendar.timeInMillis / 1000 - location.time / 1000)
        val staleString = stale.toString()
        val locType = cacheData?.readStringPreference("GPSType")
        // When cacheData is null the safe call yields null, which does not equal "Velocity", so
        // this branch runs.
        if (!cacheData?.businessType.equals("Velocity", ignoreCase = true)) {
            val gpsUpdate = TrackServiceBuffer()
            gpsUpdate.lat = location.latitude
            gpsUpdate.lon = location.longitude
            gpsUpdate.accuracy = location.accuracy.toDouble()
            gpsUpdate.altitude = location.altitude
            gpsUpdate.speed = location.speed.toDouble()
            gpsUpdate.bearing = location.bearing.toDouble()
            gpsUpdate.timestamp = calendar.timeInMillis / 1000
            gpsUpdate.type = locType
            gpsUpdate.stale = staleString
            gpsUpdate.gps_status = cacheData?.checkGPSStatus()
            gpsUpdate.load_table_id = ""
            // active_route_id is set from selectedActiveRouteId only when all three hold: the
            // driver login flag is "true", multi-route is enabled and selectedRouteId is non-null.
            if (CacheData.getInstance().enableDriverLogin
                    .equals("true", ignoreCase = true) && Utils.isMultiRouteEnabled() &&
                    CacheData.getInstance().selectedRouteId != null
            ) {
                gpsUpdate.active_route_id = cacheData?.selectedActiveRouteId
            }

            // Write to database...
            try {
                // An insert failure is only printed, so that fix is lost.
                TrackServiceBufferDataAccess.insertTrackService(gpsUpdate)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            val route: VelocityRouteTable? = cacheData?.route
            // With no route, or a route whose load_table_id is empty, nothing is stored for this
            // fix.
            if (route != null && !route.load_table_id.equals("", ignoreCase = true)
            ) {
                val reportLocationGps = TrackServiceBuffer()
                reportLocationGps.lat = location.latitude
                reportLocationGps.lon = location.longitude
                reportLocationGps.accuracy = location.accuracy.toDouble()
                reportLocationGps.altitude = location.altitude
                reportLocationGps.speed = location.speed.toDouble()
                reportLocationGps.bearing = location.bearing.toDouble()
                reportLocationGps.timestamp = calendar.timeInMillis / 1000
                reportLocationGps.type = locType
                reportLocationGps.stale = staleString
                reportLocationGps.gps_status = cacheData?.checkGPSStatus()
                reportLocationGps.load_table_id = route.load_table_id
                if (CacheData.getInstance().enableDriverLogin
                        .equals("true", ignoreCase = true) && Utils.isMultiRouteEnabled() &&
                        CacheData.getInstance().selectedRouteId != null
                ) {
                    reportLocationGps.active_route_id = cacheData?.selectedActiveRouteId
                }

                // Write to database...
                try {
                    TrackServiceBufferDataAccess.insertTrackService(reportLocationGps)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Returning null means clients can only start this service, not bind to it.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * AsyncTask to send GPS Update to server.
     */
    class GpsUpdateAsyncTask(
        private val gpsUpdate: TrackServiceBuffer,
        private val listener: GpsUpdateListener
    ) : AsyncTask<Void?, Void?, Int>() {
        /**
         * Built in init on the constructing thread, which is the main thread when updateLocation
         * creates the task.
         */
        private val remoteAPI: RemoteAPI

        /**
         * Runs on a background thread. The returned status code is passed to onPostExecute for
         * comparison with RemoteAPI.SUCCESS.
         */
        override fun doInBackground(vararg voids: Void?): Int {
            return remoteAPI.syncTrackServiceBuffer(gpsUpdate)
        }

        override fun onPostExecute(response: Int) {
            listener.onComplete(response)
        }

        init {
            remoteAPI = RemoteAPI(CacheData.getInstance())
        }
    }

    interface GpsUpdateListener {
        fun onComplete(responseCode: Int)
    }

    /**
     * In milliseconds these are 10000 for INTERVAL, 11000 for MAX_WAIT and 9000 for MIN_WAIT.
     */
    companion object {
        private val INTERVAL = TimeUnit.SECONDS.toMillis(10)
        private val MAX_WAIT = TimeUnit.SECONDS.toMillis(11)
        private val MIN_WAIT = TimeUnit.SECONDS.toMillis(9)
    }
}
