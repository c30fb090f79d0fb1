/*
 * Runs a foreground service that repeatedly re-arms location polling and stores each location fix
 * it is given. onCreate starts a loop in which a delayed Handler message and an RTC wake-up alarm
 * are scheduled with the same delay, and each handled message syncs and then schedules the next
 * round. The delay comes from getGpsFrequency, which drops to 10 seconds while advanced ETA
 * updates are on and an order is in transit. updateLocation caches a fix's fields as preferences,
 * throttled to one fix per two seconds, and saveTrackService turns the fix into a
 * TrackServiceBuffer row. onDestroy cancels the alarms and the pending messages.
 */
package com.caldetia.servicemanager.gpstracking

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.preference.PreferenceManager
import android.util.Log

import androidx.core.app.NotificationCompat

import com.caldetia.servicemanager.AlarmManagerHelper
import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.GPSWakeUp
import com.caldetia.servicemanager.R
import com.caldetia.servicemanager.Utils
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.room.dataAccess.TrackServiceBufferDataAccess
import com.caldetia.servicemanager.room.entity.TrackServiceBuffer

import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class GpsUpdateService : Service() {

    private var alarmManagerHelper: AlarmManagerHelper? = null
    private var serviceOrderManager: ServiceOrderManager? = null


    /**
     * These are two separate handler instances. Only taskRunner is used for self-scheduling and is
     * cleared in onDestroy. MSG_LOC_NOW messages that bound clients send through mMessenger run
     * the same sync-and-reschedule path.
     */
    private val mMessenger = Messenger(IncomingHandler())
    private val taskRunner = IncomingHandler()
    companion object {
        const val MSG_LOC_NOW = 200
        // onCreate sets this to the running service. Before that, the instance getter constructs
        // an object outside the Android lifecycle, so its onCreate has not run and its helper
        // fields are null.
        private var gpsUpdateService: GpsUpdateService? = null

        @JvmStatic
        val instance: GpsUpdateService
            get() {
                if (gpsUpdateService == null) {
                    gpsUpdateService = GpsUpdateService()
                }
                return gpsUpdateService!!
            }
    }
    override fun onCreate() {
        super.onCreate()
        alarmManagerHelper = AlarmManagerHelper(this)

        serviceOrderManager = ServiceOrderManager(this)

        CacheData.getInstance().enableCustomerPickup


        // The static reference is published before the loop starts. Code that reaches the service
        // through instance therefore gets this running object.
        gpsUpdateService = this
        startPeriodicTask()
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // This foreground service allows the system to keep the app alive in the background.
        if (intent != null) {
            // A sticky restart after the process is killed delivers a null intent, so that restart
            // does not call startForeground.
            startForeground()
        }

        // Service is restarted by the system after it is killed
        return START_STICKY
    }


    private fun addTrackServices() {
        if (CacheData.getInstance().getStringPreference("session_status").equals("login", true) ||
            CacheData.getInstance().businessType.equals("velocity",true)
        ) {
            startPeriodicGpsLocationUpdates()
        }
    }

    /**
     * Creates and shows a notification which keeps the app running on foreground services
     */
    private fun startForeground() {
        try {


        val channelId = "notification_channel_general"

        val notificationBuilder = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from Android O. Creating a channel whose id already
        // exists does not create a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.createNotificationChannel(
                NotificationChannel(
                    channelId,
                    "General",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            )
        }
        val notification = NotificationCompat.Builder(this, channelId)
            .setContentTitle("DispatchTrack")
            .setSmallIcon(R.drawable.icon)
            .setContentText("Dispatchtrack Service Running")
            .build()

        // The notification id is fixed, so repeated calls update the one notification instead of
        // adding new ones.
        startForeground(
            1985,
            notification
        )

        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    fun startPeriodicGpsLocationUpdates() {
        val bundle = Bundle()
        // gps_freq holds the interval in milliseconds at the moment of this call. The merged
        // Bundle is empty and adds no extras.
        val intent = Intent("com.caldetia.location.accesslocation")
        intent.putExtra("gps_freq", getGpsFrequency())
        intent.putExtras(bundle)

        // The interval is passed as a resolver object, so getGpsFrequency runs whenever the helper
        // calls getInterval rather than being fixed now.
        alarmManagerHelper?.setRepeatingExact(object : GpsIntervalResolver {
            override fun getInterval(): Long {
                return getGpsFrequency()
            }

        }, intent)
    }

    interface GpsIntervalResolver {
        fun getInterval(): Long
    }

    /**
     * Returns milliseconds. For example, a configured frequency of 30 gives 30000. With advanced
     * ETA updates on and an order in transit it gives 10000 regardless of the configured value. It
     * is evaluated on every schedule, so each call loads today's stops.
     */
    fun getGpsFrequency(): Long {
        val cacheData = CacheData.getInstance()

        // CHECK: Are advanced ETA updates enabled AND is any order in transit?
        return if (cacheData.enableAdvancedMobileEtaUpdate  && isAnyOrderInTransit()) {
            // YES: Switch to 10-second high frequency
            TimeUnit.SECONDS.toMillis(10)
        } else {
            // NO: Revert to the configured frequency (seconds)
            (cacheData.getGPSFrequency()).let {
                it * 1000L
            }
        }
    }

    /**
     * Returns false when the manager or its stop list is null, because the safe-call chain yields
     * null and only true compares equal.
     */
    private fun isAnyOrderInTransit(): Boolean {

        // True when any of today's scheduled orders is in transit
        return serviceOrderManager?.getScheduledStops(Utils.today(), CacheData.getInstance(), true)?.any {
            // The status match ignores case. The cast assumes every order stop resolves to a
            // ServiceOrder and throws otherwise.
            it.isOrder && (it.getServiceOrder(CacheData.getInstance()) as ServiceOrder).serviceOrderStatus.equals("In Transit", true)
        } == true
    }

    private fun getLastLocationUpdateTime(): Long {
        // The default of 0 means the very first fix always passes the two-second throttle.
        return PreferenceManager.getDefaultSharedPreferences(CacheData.getInstance())
            .getLong("lastLocationUpdateTime", 0)
    }

    private fun setLastLocationUpdateTime(time: Long) {
        PreferenceManager.getDefaultSharedPreferences(CacheData.getInstance())
            .edit()
            .putLong("lastLocationUpdateTime", time)
            .apply()
    }

    fun updateLocation(location: Location?, type: String?) {
        if (location == null) return

        val currentTime = System.currentTimeMillis()
        val lastUpdateTime = getLastLocationUpdateTime()

        // Example: the last save was at 1000 ms and a fix arrives at 2500 ms. The difference is
        // 1500, so the fix is dropped, while one at 3001 ms is kept. If the clock moves backwards,
        // the difference is negative and fixes are dropped until the stored time is passed.
        if (currentTime - lastUpdateTime <= 2000) {
            return // ⛔ Skip if last update was within 2 seconds
        }

        val cacheData = CacheData.getInstance()
        val now = Calendar.getInstance()
        // GPSUpdated first gets epoch seconds and is later overwritten with a 24-hour time string,
        // so readers see the formatted value.
        cacheData.writePreference("GPSUpdated", (now.timeInMillis / 1000).toInt().toString())
        cacheData.writePreference("GPSLat", location.latitude.toString())
        cacheData.writePreference("GPSLng", location.longitude.toString())
        cacheData.writePreference("GPSAccuracy", location.accuracy.toDouble().toString())
        cacheData.writePreference("GPSAltitude", location.altitude.toString())
        cacheData.writePreference("GPSBearing", location.bearing.toDouble().toString())
        cacheData.writePreference("GPSSpeed", location.speed.toDouble().toString())

        // A null provider compares unequal, so it is recorded as Network, the same as any non-gps
        // provider.
        if (location.provider.equals("gps", ignoreCase = true)) {
            cacheData.writePreference("GPSType", "Satellite")
        } else {
            cacheData.writePreference("GPSType", "Network")
        }

        // The throttle time is stored before the row is saved. A fix whose insert later fails
        // still blocks fixes for the next two seconds.
        setLastLocationUpdateTime(System.currentTimeMillis()) // ✅ Save last update time

        // These values are read back from the preferences just written. Only gps_type is passed
        // on; the rest are only printed.
        val gpsAccuracy = cacheData.readStringPreference("GPSAccuracy")
        val Altitude = cacheData.readStringPreference("GPSAltitude")
        val gpsBearing = cacheData.readStringPreference("GPSBearing")
        val mSpeed = cacheData.readStringPreference("GPSSpeed")
        val gps_type = cacheData.readStringPreference("GPSType")

        cacheData.writePreference("GPSUpdated", Utils.get24TimeFormat(Calendar.getInstance()))

        val now1 = Calendar.getInstance(Locale.ENGLISH)
        cacheData.writePreference("GPSUpdated1", Utils.dateFormatForGPSUpdate(now1))

        // Stale is the absolute age of the fix in whole seconds. For example, now at 1000 s and a
        // fix time of 990 s gives "10". The absolute value keeps fix times slightly in the future
        // positive.
        val gps_stale = abs((now.timeInMillis / 1000) - (location.time / 1000)).toString()
        println("===========Network is  not available")

        try {
            val driverLat = location.latitude
            val driverLng = location.longitude
            val accuracy = java.lang.Double.valueOf(location.accuracy.toDouble())
            val altitude = java.lang.Double.valueOf(location.altitude)
            val speed = java.lang.Double.valueOf(location.speed.toDouble())
            val bearing = java.lang.Double.valueOf(location.bearing.toDouble())
            val cal = Calendar.getInstance()

            saveTrackService(
                driverLat, driverLng, accuracy, altitude, speed, bearing, cal, gps_type, gps_stale,
                cacheData.checkGPSStatus()
            )

            println("Service Order GPS - accuracy $gpsAccuracy")
            println("Service Order GPS - altitude $Altitude")
            println("Service Order GPS - speed $mSpeed")
            println("Service Order GPS - bearing $gpsBearing")
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
    }

    /**
     * Non-Velocity businesses always store the fix with an empty load_table_id. Velocity stores it
     * only when a cached route has a non-empty load_table_id, and otherwise silently drops it.
     * Timestamps are epoch seconds.
     */
    fun saveTrackService(
        lat: Double,
        lon: Double,
        accuracy: Double,
        altitude: Double,
        speed: Double,
        bearing: Double,
        cal: Calendar,
        type: String?,
        stale: String?,
        gps_status: String?
    ) {
        try {
            val cacheData = CacheData.getInstance()
            if (serviceOrderManager == null) {
                serviceOrderManager = ServiceOrderManager(cacheData)
            }

            if (!cacheData.businessType.equals("Velocity", ignoreCase = true)) {
                val trackServices = TrackServiceBuffer().apply {
                    this.lat = lat
                    this.lon = lon
                    this.accuracy = accuracy
                    this.altitude = altitude
                    this.speed = speed
                    this.bearing = bearing
                    timestamp = cal.timeInMillis / 1000
                    this.type = type
                    this.stale = stale
                    this.gps_status = gps_status
                    this.load_table_id = ""

                    // active_route_id is set only when driver login is "true", multi-route is
                    // enabled and a route is selected. Otherwise the entity keeps its default.
                    if (CacheData.getInstance().enableDriverLogin.equals("true", ignoreCase = true)) {
                        if (Utils.isMultiRouteEnabled() && CacheData.getInstance().selectedRouteId != null) {
                            this.active_route_id= cacheData.selectedActiveRouteId
                        }
                    }
                }

                try {
                    // Insert errors are caught here, so a failed write loses just this fix and
                    // does not propagate to updateLocation.
                    TrackServiceBufferDataAccess.insertTrackService(trackServices)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                val _route = cacheData.route

                if (_route != null && !_route.load_table_id.equals("", ignoreCase = true)) {
                    val trackServices = TrackServiceBuffer().apply {
                        this.lat = lat
                        this.lon = lon
                        this.accuracy = accuracy
                        this.altitude = altitude
                        this.speed = speed
                        this.bearing = bearing
                        timestamp = cal.timeInMillis / 1000
                        this.type = type
                        this.stale = stale
                        this.gps_status = gps_status
                        this.load_table_id = _route.load_table_id

                        if (CacheData.getInstance().enableDriverLogin.equals("true", ignoreCase = true)) {
                            if (Utils.isMultiRouteEnabled() && CacheData.getInstance().selectedRouteId != null) {
                                this.active_route_id = cacheData.selectedActiveRouteId
                            }
                        }
                    }

                    try {
                        TrackServiceBufferDataAccess.insertTrackService(trackServices)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun onDestroy() {
        if (alarmManagerHelper != null) {
            Log.d("GpsUpdate", "Stopping location updates...")
            // Cancels the helper's repeating location broadcast, then drops queued loop messages
            // and the wake-up alarm, so no further round is scheduled.
            alarmManagerHelper?.cancel()
        }
        taskRunner.removeMessages(MSG_LOC_NOW)
        cancelAlarm()
        stopForeground(true)
    }

    override fun onBind(intent: Intent): IBinder? {
        // Binding clients receive a Messenger that delivers to its own IncomingHandler.
        return mMessenger.binder
    }


    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)
        // Sets a static flag on CacheData when the user removes the app's task.
        CacheData.launchApp=true
    }
    inner class IncomingHandler : Handler() {

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Each MSG_LOC_NOW queues exactly one successor through startPeriodicTask. Every
                // extra message, such as one sent by a client, therefore starts an additional
                // parallel chain, because pending messages are not deduplicated.
                MSG_LOC_NOW -> {
                    syncData()
                    startPeriodicTask()
                    super.handleMessage(msg)
                }

                else -> super.handleMessage(msg)
            }
        }
    }
    private fun syncData() {

        // Assumes the application object is CacheData and opens the database on every tick, even
        // when the checks below return early.
        val cacheData = applicationContext as CacheData
        cacheData.createDb()

        if (!Utils.isInternetAvailable(applicationContext)) return

        if(!cacheData.getStringPreference("session_status").equals("login", true)){
            return
        }


        val currentTime = System.currentTimeMillis()
        // Re-arms polling at most once per three minutes. For example, with a 30-second tick and
        // lastCalledTime at 0 s, the tick at 180 s is not strictly later than three minutes, so
        // re-arming happens at 210 s.
        if (currentTime - lastCalledTime > TimeUnit.MINUTES.toMillis(3)) {
            lastCalledTime = currentTime
            startPeriodicGpsLocationUpdates()
        }

    }

    private fun cancelAlarm() {
        try {
            // The request code and the GPSWakeUp intent match those in setAlarm, so this
            // PendingIntent identifies the same alarm and cancels it.
            val pendingIntent = PendingIntent.getBroadcast(
                this,
                0,
                Intent(this, GPSWakeUp::class.java),
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else 0
            )
            (getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(pendingIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Kept per instance and starting at 0, so the first logged-in, online tick after the service
     * is created always re-arms polling.
     */
    var lastCalledTime: Long = 0

    private fun startPeriodicTask() {
        (application as CacheData).releaseWakeLock()
        // The delay is read once so the alarm and the handler message use the same interval.
        val delay = getGpsFrequency()
        setAlarm(delay)
        setDelayedTaskRunner(delay)
    }

    private fun setDelayedTaskRunner(delay: Long) {
        val newDelay = if (delay.toInt() == 0) {
            getGpsFrequency()
        } else {
            delay
        }
        val msg = Message()
        msg.what = MSG_LOC_NOW
        taskRunner.sendMessageDelayed(msg, newDelay)
    }

    private fun setAlarm(delay: Long) {
        try {
            val newDelay = if (delay.toInt() == 0) {
                getGpsFrequency()
            } else {
                delay
            }
            // From Android S a PendingIntent must declare its mutability. Reusing the same request
            // code and intent makes each call replace the previous wake-up alarm.
            val pendingIntent = PendingIntent.getBroadcast(
                this,
                0,
                Intent(this, GPSWakeUp::class.java),
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else 0
            )
            val alarmMgr =
                getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Fire the wake-up alarm 2 seconds before the next periodic run
            alarmMgr[AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + newDelay - 2000] =
                pendingIntent
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
