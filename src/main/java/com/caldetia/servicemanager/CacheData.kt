/*
 * Keeps the app-wide state of the field service app in one Application object: an in-memory cache
 * with a write time per key, many settings that each read and write a key through
 * PreferenceDataAccess, and helpers that start and stop the data, GPS and socket services.
 * onCreate stores the object in the companion singleton, sets up crash reporting, analytics,
 * Rollbar and a partial wake lock, records the app version and registers the activity lifecycle
 * listener. That listener tracks the resumed activity. A pause with no new resume within 750 ms
 * marks the app as in the background, and the next resume starts the tracker and data services
 * again for a logged-in user. clearCache wipes the memory cache with route, form and GPS
 * preferences and template tables, while copyTable moves rows from an older SQLite file into the
 * Room store during an upgrade.
 */
package com.caldetia.servicemanager

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.caldetia.servicemanager.room.AppDatabase
import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.PowerManager
import android.util.Log

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.caldetia.servicemanager.gpstracking.GpsUpdateService
import com.caldetia.servicemanager.gpstracking.GpsUpdateService10Sec
import com.caldetia.servicemanager.model.DeepLinks
import com.caldetia.servicemanager.model.DriverInfo
import com.caldetia.servicemanager.model.GeoFenceOrder
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.model.ServiceOrderService
import com.caldetia.servicemanager.model.ServiceRoute
import com.caldetia.servicemanager.model.SurveyQuestions
import com.caldetia.servicemanager.model.TruckInfo
import com.caldetia.servicemanager.room.dataAccess.AdvanceFormBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.CombinedCustomVariableBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.DVIRAMBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.DVIRAMTemplateDataAccess
import com.caldetia.servicemanager.room.dataAccess.DVIRPMBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.DVIRPMTemplateDataAccess
import com.caldetia.servicemanager.room.dataAccess.DocsBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.DriverLogsBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.GpsArriveDepartBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ImagesBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.InstantMessageBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.MandatoryRouteBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.MandatoryRouteDataAccess
import com.caldetia.servicemanager.room.dataAccess.NewLineItemBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.NotesBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.PreferenceDataAccess
import com.caldetia.servicemanager.room.dataAccess.RouteEventBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderChecklistReloadBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderCustomerEmailBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderDeclineSurveyBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderEventBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderFormBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderSignatureBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderSurveyBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderSurveyLaterBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.TrackServiceBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.VerifyAgeBufferDataAccess
import com.caldetia.servicemanager.room.entity.VelocityRouteTable
import com.rollbar.android.Rollbar

import java.io.File
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CacheData : Application() {
    /**
     * Values of the in-memory cache. They last only as long as the process and are kept apart from
     * the preference store.
     */
    private val cacheData = HashMap<String, Any>()
    /**
     * Write time in epoch milliseconds for each key in cacheData. put sets it, the timed get reads
     * it, and clearCache() empties both maps.
     */
    private val cacheTimeStamp = HashMap<String, Long>()
    /**
     * Where the signature screen was opened from. The companion's signature_route holds the
     * current value, and every onCreate resets it to OTHER.
     */
    enum class SignatureRoute{
        FROM_DVIR,
        OTHER
    }
    var services = arrayListOf<ServiceOrderService>()
    /**
     * Name of the SharedPreferences file that removePreference edits. This file is separate from
     * the store behind PreferenceDataAccess.
     */
    var PREFS_NAME = "ServiceOrderPrefs"
    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    /**
     * True between doBindService and doUnbindService. It guards unbindService so the connection is
     * never unbound without a recorded bind, which the platform would reject with
     * IllegalArgumentException.
     */
    private var mIsBound = false

    /**
     * Service object handed over in onServiceConnected. It is null until the asynchronous bind
     * completes, and null again after the service process disconnects.
     */
    private var mBoundService: DataService? = null
    /**
     * Reset to 0 by clearCache().
     */
    var surveyQuestionsLastUpdated = 0
    @JvmField
    var locationManager: LocationManager? = null
    var scheduleActivityGroup: ScheduleActivityGroup? = null
    var scheduelSelectedDate: Calendar? = null
    var routeSelectedDate: Calendar? = null
    /**
     * Partial wake lock that onCreate creates but does not acquire. acquireWakeLock and
     * releaseWakeLock switch it on and off.
     */
    var wakelock: PowerManager.WakeLock? = null
    /**
     * Parsed survey question lists keyed by a string. clearCache() empties this map.
     */
    var surveyQuestionsCache = HashMap<String, ArrayList<SurveyQuestions>>()
    var rollbar: Rollbar? = null
    @JvmField
    var serviceOrderActivityGroup: ServiceOrderActivityGroup? = null
    @JvmField
    var tabManager: TabManager? = null
    @JvmField
    var gpsLastUpdated = ""
    private val mOpenCounter = AtomicInteger()
    /** The table helpers' database: the one model/OpenHelper opens, opened on first read. */
    val db: SQLiteDatabase?
        get() = com.caldetia.servicemanager.model.OpenHelper.getHelper(this).writableDatabase
    @JvmField
    var deviceManufacture = Build.MANUFACTURER
    @JvmField
    var deviceModel = Build.MODEL
    @JvmField
    var deviceSDK_INT = Build.VERSION.SDK_INT
    @JvmField
    var deviceOsVersion = Build.VERSION.RELEASE

    /**
     * BIND_AUTO_CREATE creates DataService if it is not running. mIsBound is set at once, before
     * onServiceConnected has delivered the binder, so mBoundService can still be null right after
     * this call returns.
     */
    fun doBindService() {
        bindService(Intent(this, DataService::class.java), mConnection, BIND_AUTO_CREATE)
        mIsBound = true
    }

    /**
     * Does nothing unless a bind is recorded, so a second call in a row has no effect.
     */
    fun doUnbindService() {
        if (mIsBound) {
            unbindService(mConnection)
            mIsBound = false
        }
    }

    /**
     * Stores singleton before anything else. Later steps, and the preference-backed getters used
     * for Rollbar, can then reach CacheData.instance while start-up is still running.
     */
    override fun onCreate() {
        super.onCreate()
        singleton = this
        // Only the Crashlytics switch and the location service lookup are guarded. A failure here
        // is printed, and start-up goes on with locationManager left null.
        try {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
            locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        rollbar = Rollbar.init(this)
        // Rollbar person data comes from the stored businessCode and login, both read with empty
        // defaults. login may fall back to the order-level OTP phone number when order-level OTP
        // is on.
        rollbar?.setPersonData(businessCode.toString(), login.toString(), "")
        launchApp = true

        // A PARTIAL_WAKE_LOCK keeps the CPU running while the screen is off. It is only created
        // here; acquiring is left to acquireWakeLock.
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        wakelock = powerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, "FieldApp:WakeLock"
        )

        singleton = this
        // createDb only records the current version name under app_version.
        createDb()
        // The listener drives the foreground and background tracking held in the companion object.
        registerActivityLifecycleCallbacks(cacheDataActivtyLifecycleListener)
        signature_route = SignatureRoute.OTHER
    }

    /**
     * Stores or replaces a value and stamps it with the current time. This restarts its timeout
     * for get(key, timeout).
     */
    fun put(key: String, value: Any) {
        cacheData[key] = value
        cacheTimeStamp.put(key, Date().time)
    }

    /**
     * Ignores age. A value stays readable here until clearCache removes it, even after the timed
     * get has begun returning null for it.
     */
    operator fun get(key: String): Any? {
        return cacheData[key]
    }

    /**
     * Returns the value only while stored time plus timeout is at or after now. For example, a
     * value put at 1,000 ms with a timeout of 500 is returned at 1,500 and gives null at 1,501. A
     * key never put has no stamp and gives null. An expired value is not removed, so the untimed
     * get still returns it.
     */
    operator fun get(key: String, timeout: Long): Any? {
        try {
            val time = cacheTimeStamp[key]
            Log.d("Service Order", "Comparing cache times: " + time + " " + Date().time)
            return if (time != null && time + timeout >= Date().time)
                cacheData[key]
            else
                null
        } catch (ex: Exception) {

        }

        return null
    }

    /**
     * Drops one key from both the value map and the timestamp map. Unknown keys are ignored.
     */
    fun clearCache(key: String) {
        if (cacheData.containsKey(key))
            cacheData.remove(key)

        if (cacheTimeStamp.containsKey(key))
            cacheTimeStamp.remove(key)
    }

    /**
     * Resets cached server data without logging the user out, because sessionID, login and
     * businessCode are not among the removed keys. Each removePreference deletes the key from the
     * SharedPreferences file and then writes an empty string for it in the preference store.
     */
    fun clearCache() {
        removePreference("server_cache_key")
        cacheData.clear()
        // The alert refresh time goes back to 0, the same value it reads when never written.
        setAlertsViewRefreshTime(0)
        surveyQuestionsCache.clear()
        // Both DVIR form template tables are emptied, together with the mandatory route and
        // checklist reload tables below.
        DVIRAMTemplateDataAccess.deleteAllFormTemplates()
        DVIRPMTemplateDataAccess.deleteAllFormTemplates()

        MandatoryRouteDataAccess.deleteAll() // ---clear all mandatory route info

        ServiceOrderChecklistReloadBufferDataAccess.deleteAll() // ---clear all checklist info

        removePreference("submitted_dvir")
        removePreference("submitted_dvir_AM")
        removePreference("submitted_dvir_PM")
        removePreference("prv_submitted_dvir_AM")
        removePreference("prv_submitted_dvir_PM")
        removePreference("dvir_submitted_response")
        removePreference("dvir_submitted_response_AM")
        removePreference("dvir_submitted_response_PM")
        removePreference("return_code_values")
        // The GPS two-point values are removed: old and new coordinates, their timestamps and the
        // speed. Their getters then return 0 until new values are stored.
        removePreference("GPSTWOldLat")
        removePreference("GPSTWOldLng")
        removePreference("GPSTWNewLat")
        removePreference("GPSTWNewLng")
        removePreference("OldLatLngTimestamp")
        removePreference("NewLatLngTimestamp")
        removePreference("GPSTWSpeed")
        removePreference("enable_cod_with_square")
        removePreference("track_widget_channel_name")
        removePreference("track_widget_event_name")
        removePreference("socketio_path")
        removePreference("socketio_token")
        removePreference("enable_track_widget_truck_animation")
        removePreference("socketio_enabled")
        removePreference("enable_deep_link")
        removePreference("deep_links")
        // The PDF positions are removed too, so the PDF position getters return 0f afterwards.
        removePreference("PDFPositionX")
        removePreference("PDFPositionY")
        removePreference("PDFOldPositionX")
        removePreference("PDFOldPositionY")
        removePreference("enable_pds_support")
        removePreference("enable_text_ahead")
        removePreference("enable_pds_entity")
        // Once driver_info and truck_info are gone, getDriverInfo and getTruckInfo return fresh
        // default objects.
        removePreference("driver_info")
        removePreference("truck_info")
        surveyQuestionsLastUpdated = 0
        // This step is skipped when serviceRouteCache is null.
        serviceRouteCache?.clear()
        cacheTimeStamp.clear()
        cancelNotification(this, 1)
    }

    /**
     * Logged in means the stored session id is non-empty. onEnterForeground uses this check to
     * decide whether to start the tracker and data services.
     */
    fun checkLogin(): Boolean {
        return sessionID != null && sessionID.length > 0
    }

    /**
     * Route that getServiceRouteIBasedOnDate returns the id of when businessType is Velocity.
     */
    var route: VelocityRouteTable? = null
    var source: String? = null
        private set
    private var serviceRouteCache: HashMap<String, ServiceRoute>? = null
    /**
     * Written only through setPreviousOrderData.
     */
    var previosOrderData = ""
        private set
    /**
     * Receives DataService's LocalBinder when the bind completes. The cast requires DataService to
     * return that binder type from onBind, or it throws ClassCastException.
     */
    private val mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            mBoundService = (service as DataService.LocalBinder).service
        }

        override fun onServiceDisconnected(className: ComponentName) {
            mBoundService = null
        }
    }
    /**
     * Each flag from here to enableSkuBasedDocumentation stores one boolean under the key shown.
     * Each reads false when the key was never written.
     */
    var enableMobileRouting: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("enable_mobile_routing", false)
        set(enable_mobile_routing) {
            PreferenceDataAccess.writeBooleanPreference("enable_mobile_routing", enable_mobile_routing)
        }

    var enablePrecall: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("enable_precall", false)
        set(enable_precall) {
            PreferenceDataAccess.writeBooleanPreference("enable_precall", enable_precall)
        }

    var enableDriverScores: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("enable_driver_scores", false)
        set(enable_score_cards) {
            PreferenceDataAccess.writeBooleanPreference("enable_driver_scores", enable_score_cards)
        }

    var picturesForUndeliveredItems: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("enable_pictures_for_undelivered_items", false)
        set(enable_pictures_for_undelivered_items) {
            PreferenceDataAccess.writeBooleanPreference("enable_pictures_for_undelivered_items", enable_pictures_for_undelivered_items)
        }

    var enableAlerts: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("enable_alert_messages", false)
        set(alerts) {
            PreferenceDataAccess.writeBooleanPreference("enable_alert_messages", alerts)
        }

    /**
     * Write side of the advanced-forms flag. enableAdvanceForms reads the same key back.
     */
    fun setEnableAdavancedForms(enable_advanced_forms: Boolean) {
        PreferenceDataAccess.writeBooleanPreference("enable_advanced_forms", enable_advanced_forms)
    }

    val enableAdvanceForms: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("enable_advanced_forms", false)

    var enableItemMaster: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("enable_item_master", false)
        set(enableItemMaster) {
            PreferenceDataAccess.writeBooleanPreference("enable_item_master", enableItemMaster)
        }

    var enableCustomerSignatureName: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("enable_customer_signature_name", false)
        set(enable_customer_signature_name) {
            PreferenceDataAccess.writeBooleanPreference("enable_customer_signature_name", enable_customer_signature_name)
        }

    var enablePrivateFleet: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("enable_private_fleet", false)
        set(private_fleet) {
            PreferenceDataAccess.writeBooleanPreference("enable_private_fleet", private_fleet)
        }

    /**
     * getServiceRouteIBasedOnDate consults this flag to decide whether a selected route may cover
     * several days.
     */
    var enableMultiDayRouting: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("enable_multi_day_routing", false)
        set(multi_day_routing) {
            PreferenceDataAccess.writeBooleanPreference("enable_multi_day_routing", multi_day_routing)
        }

    var enableFergusonSupport: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("enable_ferguson_support", false)
        set(enable_ferguson_support) {
            PreferenceDataAccess.writeBooleanPreference("enable_ferguson_support", enable_ferguson_support)
        }

    var enableBrilabexFleetSupport: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("brilabex_fleet_support", false)
        set(enable_brilabex_fleet_support) {
            PreferenceDataAccess.writeBooleanPreference("brilabex_fleet_support", enable_brilabex_fleet_support)
        }

    var enableSkuBasedDocumentation: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("enable_mobile_sku_based_documentation", false)
        set(sku_based_documents) {
            PreferenceDataAccess.writeBooleanPreference("enable_mobile_sku_based_documentation", sku_based_documents)
        }

    /**
     * Kept as a string that reads "0" when never written. The setter stores its argument as text.
     */
    fun getETADelayAlert(): String {
        return PreferenceDataAccess.readStringPreference("eta_delay_alert", "0")
    }

    fun setETADelayAlert(eta_delay_alert: String) {
        PreferenceDataAccess.writeStringPreference("eta_delay_alert", "" + eta_delay_alert)
    }

    /**
     * Same string form and "0" default as the ETA delay alert.
     */
    var undeliveredItemsAlert: String
        get() = PreferenceDataAccess.readStringPreference("undelivered_items_alert", "0")
        set(value) {
            PreferenceDataAccess.writeStringPreference("undelivered_items_alert", "" + value)
        }
    var loadingOrderPf:Boolean
        get() = PreferenceDataAccess.readBooleanPreference("loading_orders_pf",false)
        set(value) {
            PreferenceDataAccess.writeBooleanPreference("loading_orders_pf",value)
        }

    /**
     * The string settings from here to payment_types read an empty string when never written. They
     * write through writePreference, which requires a non-null key.
     */
    var userType: String?
        get() = PreferenceDataAccess.readStringPreference("user_type", "")
        set(user_type) {
            writePreference("user_type", user_type)
        }
    var businessType: String?
        get() = PreferenceDataAccess.readStringPreference("business_type", "")
        set(business_type) {
            writePreference("business_type", business_type)
        }
    var measurement1Name: String?
        get() = PreferenceDataAccess.readStringPreference("measurement_1_name", "")
        set(measurement1) {
            writePreference("measurement_1_name", measurement1)
        }
    var measurement2Name: String?
        get() = PreferenceDataAccess.readStringPreference("measurement_2_name", "")
        set(measurement2) {
            writePreference("measurement_2_name", measurement2)
        }
    var measurement3Name: String?
        get() = PreferenceDataAccess.readStringPreference("measurement_3_name", "")
        set(measurement3) {
            writePreference("measurement_3_name", measurement3)
        }
    var categories: String?
        get() = PreferenceDataAccess.readStringPreference("categories", "")
        set(categories) {
            writePreference("categories", categories)
        }
    var payment_types: String?
        get() = PreferenceDataAccess.readStringPreference("payment_types", "")
        set(payment_types) {
            writePreference("payment_types", payment_types)
        }
    var logoutString: String
        get() = PreferenceDataAccess.readStringPreference("logoutString", "")
        set(logoutString) {
            PreferenceDataAccess.writeStringPreference("logoutString", logoutString)
        }

    /**
     * Kept as a string rather than a boolean, like enableGPS and enablePayment below.
     */
    var enableSurvey: String?
        get() = readStringPreferencePartial("enableSurvey")
        set(enableSurvey) {
            PreferenceDataAccess.writeStringPreference("enableSurvey", enableSurvey)
        }

    /**
     * stopTrackerService sets this to "false" before it stops the GPS services.
     */
    var enableGPS: String?
        get() = readStringPreferencePartial("gps_active")
        set(gps) {
            writePreference("gps_active", gps)
        }

    /**
     * The setter logs every value before storing it.
     */
    var enablePayment: String
        get() = readStringPreference("enablePayment")
        set(enablePayment) {
            Log.d("FieldApp", "Setting EnablePayment $enablePayment")
            writePreference("enablePayment", enablePayment)
        }

    var serviceUnitName: String?
        get() = readStringPreference("serviceUnitName")
        set(service_unit_name) {
            PreferenceDataAccess.writeStringPreference("serviceUnitName", service_unit_name)
        }

    /**
     * An empty stored format falls back to "$", so this getter never returns an empty string.
     * Storing "" therefore has the same effect as never setting it.
     */
    var currencyFormat: String?
        get() = readStringPreference("currencyFormat").let {
            if (it.isEmpty()) {
                "$"
            } else {
                it
            }
        }
        set(currencyfmt) {
            PreferenceDataAccess.writeStringPreference("currencyFormat", currencyfmt)
        }

    var dateFormat: String?
        get() = readStringPreference("dateFormat")
        set(dateFormat) {
            PreferenceDataAccess.writeStringPreference("dateFormat", dateFormat)
        }

    var skuBasedDocumentationUrl: String?
        get() = readStringPreference("skuBasedDocumentationUrl")
        set(document_url) {
            PreferenceDataAccess.writeStringPreference("skuBasedDocumentationUrl", document_url)
        }

    /**
     * checkLogin reads this value. An empty session id means the user is not logged in.
     */
    var sessionID: String
        get() = readStringPreferencePartial("sessionID")
        set(session_id) {
            writePreference("sessionID", session_id)
        }

    /**
     * Generic string access by key, for callers that have no dedicated property.
     */
    fun setStringPreference(key: String, value: String?) {
        writePreference(key, value)
    }

    fun getStringPreference(key: String):String {
        return readStringPreference(key)
    }

    /**
     * onCreate also sends this value to Rollbar as the person id.
     */
    var businessCode: String?
        get() = readStringPreferencePartial("businessCode")
        set(business_code) {
            writePreference("businessCode", business_code)
        }

    var currentDate: String
        get() {
            return readStringPreferencePartial("CurrentDate")
        }
        set(currentDate) {
            writePreference("CurrentDate", currentDate)
        }

    var selectedDate: String
        get() {
            return readStringPreferencePartial("SelectedDate")
        }
        set(selectedDate) {
            writePreference("SelectedDate", selectedDate)
        }

    var pingTime: String
        get() = readStringPreference("pingTime")
        set(ping_time) {
            writePreference("pingTime", ping_time)
        }

    var buffer: String
        get() = readStringPreference("buffer")
        set(buffer) {
            writePreference("buffer", buffer)
        }

    /**
     * Boolean kept under gpsOn, separate from the string gps_active behind enableGPS.
     */
    fun setGPS(gps_on: Boolean) {
        writeBooleanPreference("gpsOn", gps_on)
    }


    fun getGps(): Boolean {
        return readBooleanPreference("gpsOn")
    }

    var startOrTransitAnyOrder: Boolean
        get() = readBooleanPreference("StartOrTransitAnyOrder")
        set(ant_order) {
            writeBooleanPreference("StartOrTransitAnyOrder", ant_order)
        }

    /**
     * Edit mode is stored per day under edit_mode_ plus the date from Utils.getDateAsYMD. A null
     * date gives the key edit_mode_null, which every call made without a date shares.
     */
    fun setEditMode(date: Calendar?) {
        writeBooleanPreference("edit_mode_" + (if (date != null) Utils.getDateAsYMD(date) else null), true)
    }

    /**
     * Reads the same per-day key that setEditMode writes. It returns false when the key was never
     * set.
     */
    fun getEditMode(date: Calendar?): Boolean {
        return readBooleanPreference("edit_mode_" + if (date != null) Utils.getDateAsYMD(date) else null, false)
    }

    /**
     * Removes the per-day key, so getEditMode then reads false for that day.
     */
    fun clearEditMode(date: Calendar?) {
        removePreference("edit_mode_" + if (date != null) Utils.getDateAsYMD(date) else null)
    }

    /**
     * Unlike the Calendar overload, this writes false instead of removing the key, and it uses the
     * string exactly as given. It only reaches the key setEditMode made when the string has the
     * same form Utils.getDateAsYMD produces.
     */
    fun clearEditMode(date: String) {
        PreferenceDataAccess.writeBooleanPreference("edit_mode_$date", false)
    }

    fun setfromLogin(start: Boolean) {
        writeBooleanPreference("fromStart", start)
    }

    fun getfromLogin(): Boolean {
        return readBooleanPreference("fromStart")
    }

    /**
     * Local mode is the isLoc flag. While that flag is unset this returns true.
     */
    fun isNotLocalMode(): Boolean {
        return !readBooleanPreference("isLoc")
    }

    /**
     * Returns the stored weight unless it is empty or the text null or nil in any letter case,
     * which all map to "0". For example, "NULL" gives "0" and "12.5" is returned unchanged.
     */
    fun getTrackWeight(): String {
        val weightStr = PreferenceDataAccess.readStringPreference("track_weight", "0")
        return if (weightStr != null && !weightStr.equals("", ignoreCase = true) && !weightStr.equals(
                "null",
                ignoreCase = true
            ) && !weightStr.equals("nil", ignoreCase = true)
        ) weightStr else "0"
    }

    /**
     * Null or empty input is stored as "0" rather than as an empty value.
     */
    fun setTrackWeight(weightStr: String?) {
        if (weightStr != null && weightStr != "") {
            PreferenceDataAccess.writeStringPreference("track_weight", weightStr)
        } else {
            PreferenceDataAccess.writeStringPreference("track_weight", "0")
        }
    }

    /**
     * The three DVIR caches live under submitted_dvir, submitted_dvir_AM and submitted_dvir_PM.
     * clearCache() removes all three, and the readDVIRSubmittedCache readers return them.
     */
    fun setDVIRCacheForm(submittedDVIRForm: String?) {
        PreferenceDataAccess.writeStringPreference("submitted_dvir", submittedDVIRForm)
    }

    fun setDVIRCacheFormAM(submittedDVIRForm: String?) {
        PreferenceDataAccess.writeStringPreference("submitted_dvir_AM", submittedDVIRForm)
    }

    fun setDVIRCacheFormPM(submittedDVIRForm: String?) {
        PreferenceDataAccess.writeStringPreference("submitted_dvir_PM", submittedDVIRForm)
    }

    fun setAddLineItemEnabled(enable_add_line_item: Boolean) {
        PreferenceDataAccess.writeBooleanPreference("add_line_item_from_api", enable_add_line_item)
    }

    val addLineItemEnable: Boolean
        get() = PreferenceDataAccess.readBooleanPreferencePartial("add_line_item_from_api", false)

    /**
     * The flags from here down to enableDriverChecklist default to false. Several read through
     * readBooleanPreferencePartial, while all of them write with writeBooleanPreference.
     */
    var lineItemsStartNow: Boolean
        get() = PreferenceDataAccess.readBooleanPreferencePartial("line_items_startnow", false)
        set(enable_line_items_prestart) {
            PreferenceDataAccess.writeBooleanPreference("line_items_startnow", enable_line_items_prestart)
        }

    var callAheadEnabled: Boolean
        get() = PreferenceDataAccess.readBooleanPreferencePartial("enableCallAhead", false)
        set(call_ahead) {
            PreferenceDataAccess.writeBooleanPreference("enableCallAhead", call_ahead)
        }

    var callAheadRequired: Boolean
        get() = PreferenceDataAccess.readBooleanPreferencePartial("enable_callahead_required", false)
        set(enable_callahead_required) {
            PreferenceDataAccess.writeBooleanPreference("enable_callahead_required", enable_callahead_required)
        }

    var ageRequirement: Boolean
        get() = PreferenceDataAccess.readBooleanPreferencePartial("enable_age_requirement", false)
        set(enable_age_requirement) {
            PreferenceDataAccess.writeBooleanPreference("enable_age_requirement", enable_age_requirement)
        }
    var enableAutoArrive: Boolean
        get() = PreferenceDataAccess.readBooleanPreferencePartial("enable_auto_arrive", false)
        set(enable_auto_arrive) {
            PreferenceDataAccess.writeBooleanPreference("enable_auto_arrive", enable_auto_arrive)
        }

    var enableReadOnlyRoute: Boolean
        get() = PreferenceDataAccess.readBooleanPreferencePartial("enable_read_only_route", false)
        set(enable_read_only_route) {
            PreferenceDataAccess.writeBooleanPreference("enable_read_only_route", enable_read_only_route)
        }

    var enableReloadEventFeature: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("enable_reload_event_feature", false)
        set(enable_reload_event_feature) {
            PreferenceDataAccess.writeBooleanPreference("enable_reload_event_feature", enable_reload_event_feature)
        }

    var locationServiceStatus: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("location_service_status", false)
        set(locationServiceStatus) {
            PreferenceDataAccess.writeBooleanPreference("location_service_status", locationServiceStatus)
        }

    var itemSearch: Boolean
        get() = PreferenceDataAccess.readBooleanPreferencePartial("enable_item_search", false)
        set(enable_item_search) {
            PreferenceDataAccess.writeBooleanPreference("enable_item_search", enable_item_search)
        }

    var enableCustomerPreviousOrders: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("enable_previous_orders", false)
        set(orders_history) {
            PreferenceDataAccess.writeBooleanPreference("enable_previous_orders", orders_history)
        }

    var enableDriverChecklist: Boolean
        get() = PreferenceDataAccess.readBooleanPreferencePartial("enableDriverChecklist", false)
        set(checklist) {
            PreferenceDataAccess.writeBooleanPreference("enableDriverChecklist", checklist)
        }

    /**
     * An empty configuration reads as null. Callers get null both when nothing was ever written
     * and when an empty string was stored.
     */
    var msalConfigData: String?
        get() {
            val configData = PreferenceDataAccess.readStringPreference("msalConfigData", "")
            return if (configData.equals("", ignoreCase = true)) null else configData
        }
        set(configData) {
            PreferenceDataAccess.writeStringPreference("msalConfigData", configData)
        }

    /**
     * A stored login always wins over the OTP fallback. The value returned here also forms the
     * prefix of the per-user driver signature keys.
     */
    var login: String?
        get() {
            var login = PreferenceDataAccess.readStringPreference("login", "")
            // order level OTP users log in with their phone number
            if (enableOrderLevelOtp && login.equals("", ignoreCase = true)) {
                login = orderLevelOtpLoginPhoneNumber!!
            }
            return login
        }
        set(login) {
            PreferenceDataAccess.writeStringPreference("login", login)
        }

    var pwd: String?
        get() = PreferenceDataAccess.readStringPreference("pwd", "")
        set(pwd) {
            PreferenceDataAccess.writeStringPreference("pwd", pwd)
        }

    /**
     * Each DVIR reader returns the stored form text, or an empty string when there is none.
     * clearCache() also removes the prv_ keys that two of these readers use.
     */
    fun readDVIRSubmittedCache(): String {
        return PreferenceDataAccess.readStringPreferencePartial("submitted_dvir", "")
    }

    fun readDVIRSubmittedCacheAM(): String {
        return PreferenceDataAccess.readStringPreferencePartial("submitted_dvir_AM", "")
    }

    fun readDVIRSubmittedCachePM(): String {
        return PreferenceDataAccess.readStringPreferencePartial("submitted_dvir_PM", "")
    }

    fun readDVIRSubmittedCacheAMPrv(): String {
        return PreferenceDataAccess.readStringPreferencePartial("prv_submitted_dvir_AM", "")
    }

    fun readDVIRSubmittedCachePMPrv(): String {
        return PreferenceDataAccess.readStringPreferencePartial("prv_submitted_dvir_PM", "")
    }

    /**
     * Order number and status are string preferences stored under orderNumber and orderStatus.
     */
    fun getPFOrderNumber(): String {
        return readStringPreferencePartial("orderNumber")
    }

    fun setPFOrderNumber(pfOrderNumber: String?) {
        writePreference("orderNumber", pfOrderNumber)
    }

    fun getPFOrderStatus(): String {
        return readStringPreferencePartial("orderStatus")
    }

    fun setPFOrderStatus(pfOrderStatus: String?) {
        writePreference("orderStatus", pfOrderStatus)
    }

    /**
     * Null when never written, so callers can tell "no code" apart from a stored one.
     */
    val quantityIncrementCode: String?
        get() = PreferenceDataAccess.readPreference("quantity_increment_code")

    /**
     * Falls back to the device language when no app language is stored.
     */
    val appLanguage: String
        get() = PreferenceDataAccess.readStringPreference("app_language", Locale.getDefault().language)

    /**
     * Runtime figures of the service contract being worked on. Loaded once from the preference
     * store; changes made through this object are kept by saveServiceRuntimeData.
     */
    /** Opens the app's Room store before an older database's tables are copied into it. */
    fun Upgrade(oldVersion: Int, newVersion: Int) {
        Log.d("CacheData", "Upgrading local data from version $oldVersion to $newVersion")
        AppDatabase.getInstance(this)
    }

    /**
     * Each copy method moves one table out of an older database. Seven take their table names from
     * the companion constants and two use literal names.
     */
    fun copyPreferenceTable(db: SQLiteDatabase) = copyTable(db, PREFERENCES_TABLE_NAME)
    fun copyRouteDB(db: SQLiteDatabase) = copyTable(db, ROUTE_TABLE_NAME)
    fun copyServiceOrderEventBuffer(db: SQLiteDatabase) = copyTable(db, SERVICE_ORDER_EVENT_BUFFER_TABLE_NAME)
    fun copyImageBuffer(db: SQLiteDatabase) = copyTable(db, SERVICE_ORDER_IMAGE_BUFFER_TABLE_NAME)
    fun copyNotesBuffer(db: SQLiteDatabase) = copyTable(db, SERVICE_ORDER_NOTES_BUFFER_TABLE_NAME)
    fun copyFormsBuffer(db: SQLiteDatabase) = copyTable(db, "service_order_form_buffer")
    fun copySignatureBuffer(db: SQLiteDatabase) = copyTable(db, SERVICE_ORDER_SIGNATURE_BUFFER_TABLE_NAME)
    fun copyServiceOrderServicesBuffer(db: SQLiteDatabase) = copyTable(db, SERVICE_ORDER_SERVICES_BUFFER_TABLE_NAME)
    fun copyFormTemplateDb(db: SQLiteDatabase) = copyTable(db, "service_order_forms")

    /** Copies the rows of an older database's table into the same table of the Room store, by the columns both have. */
    private fun copyTable(source: SQLiteDatabase, table: String) {
        try {
            // The Room store is opened here, so AppDatabase must be creatable at this point,
            // before any row is read.
            val target = AppDatabase.getInstance(this).openHelper.writableDatabase
            // A LIMIT 0 query returns no rows but still reports the target's column names. Those
            // names decide which source columns get copied.
            val targetColumns = target.query("SELECT * FROM $table LIMIT 0").use { it.columnNames.toSet() }
            // The whole source table is read. A source without this table throws, the exception is
            // caught below, and nothing is copied for that table.
            source.rawQuery("SELECT * FROM $table", null).use { rows ->
                while (rows.moveToNext()) {
                    val values = ContentValues()
                    for (i in 0 until rows.columnCount) {
                        // Columns missing from the target are dropped. For example, a source with
                        // id, note and legacy_flag copied into a target with id and note yields
                        // rows with only id and note. Every value is read with getString, so
                        // numbers arrive as text and SQLite column affinity stores them as numbers
                        // again. NULL cells stay NULL.
                        if (rows.getColumnName(i) in targetColumns) values.put(rows.getColumnName(i), rows.getString(i))
                    }
                    // CONFLICT_IGNORE skips a row whose primary key or unique value already exists
                    // in the target. Running the copy a second time therefore adds no duplicates
                    // of rows that carry their primary key.
                    target.insert(table, SQLiteDatabase.CONFLICT_IGNORE, values)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Loaded lazily. The first read that finds non-empty stored JSON parses it into the backing
     * field, and later reads return that same object without touching the store. When nothing is
     * stored the field stays null, so each read tries again.
     */
    var serviceRuntimeData: ServiceOrderServicesActivity.LocalData? = null
        get() {
            if (field == null) {
                val json = PreferenceDataAccess.readPreference("service_runtime_data")
                if (!json.isNullOrEmpty()) field = Gson().fromJson(json, ServiceOrderServicesActivity.LocalData::class.java)
            }
            return field
        }

    /**
     * Serialises the current object, loading it first through the getter. If nothing was ever
     * stored, Gson writes the text null, which the getter later parses back to null.
     */
    fun saveServiceRuntimeData() {
        PreferenceDataAccess.writeStringPreference("service_runtime_data", Gson().toJson(serviceRuntimeData))
    }

    /**
     * The key must not be null; the !! throws NullPointerException otherwise.
     */
    fun writePreference(key: String?, value: String?) {
        PreferenceDataAccess.writeStringPreference(key!!, value)
    }

    /**
     * String flag stored under appUpdate. setDbValAfterAppUpgrade sets it to the text "false".
     */
    val fromDbToCheckUpdate: String
        get() = PreferenceDataAccess.readStringPreferencePartial("appUpdate", "")

    fun setDbValAfterAppUpgrade() {
        PreferenceDataAccess.writeStringPreference("appUpdate", "false")
    }

    fun openDatabase() {

    }

    /**
     * Only resume and pause matter here. Resume records the activity and may switch the app to the
     * foreground; pause clears the record and schedules the background check.
     */
    private class CacheDataActivityLifecycleListener : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(
                activity: Activity,
                savedInstanceState: Bundle?
        ) {

        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
            // Held weakly so the companion object does not keep a finished activity in memory.
            currentActivityReference = WeakReference(activity)
            determineForegroundStatus()
        }

        override fun onActivityPaused(activity: Activity) {
            // Cleared on every pause. If another activity resumes within the grace period, it sets
            // this again and the delayed check keeps the app in the foreground.
            currentActivityReference = null
            determineBackgroundStatus()
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(
                activity: Activity,
                outState: Bundle
        ) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }
    }

    /**
     * isSelectedRouteActive and the route flags below are plain booleans that read false when
     * never written.
     */
    val isSelectedRouteActive: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("active_route", false)

    fun setSelectedRouteActive(active_route: Boolean) {
        PreferenceDataAccess.writeBooleanPreference("active_route", active_route)
    }

    var deviceEnabled: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("device_enabled", false)
        set(value) {
            writeBooleanPreference("device_enabled", value)
        }

    var routeStarted: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("route_started", false)
        set(value) {
            writeBooleanPreference("route_started", value)
        }

    var routeFinished: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("route_finished", false)
        set(value) {
            writeBooleanPreference("route_finished", value)
        }

    var routeValidStartLocation: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("route_valid_start_location", false)
        set(value) {
            writeBooleanPreference("route_valid_start_location", value)
        }

    var routeValidEndLocation: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("route_valid_end_location", false)
        set(value) {
            writeBooleanPreference("route_valid_end_location", value)
        }

    val isLimitedCarrier : Boolean
        get() = PreferenceDataAccess.readBooleanPreference("is_limited_carrier", false)

    fun setLimitedCarrier(is_limited_carrier: Boolean){
        PreferenceDataAccess.writeBooleanPreference("is_limited_carrier", is_limited_carrier)
    }

    var enableCallIntegration: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("enable_call_integration", false)
        set(value) {
            PreferenceDataAccess.writeBooleanPreference("enable_call_integration", value)
        }

    var enableContactFreeDelivery: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("enable_contact_free_delivery", false)
        set(value) {
            PreferenceDataAccess.writeBooleanPreference("enable_contact_free_delivery", value)
        }

    /**
     * Driver OTP login settings: one flag and three strings. They read false or an empty string
     * when never written.
     */
    var enableDriverOtpLogin: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("driver_otp_login_enabled", false)
        set(value) {
            PreferenceDataAccess.writeBooleanPreference("driver_otp_login_enabled", value)
        }

    var driverOtpLoginPhoneNumber: String
        get() = PreferenceDataAccess.readStringPreference("driver_otp_login_phone", "")
        set(value) {
            PreferenceDataAccess.writeStringPreference("driver_otp_login_phone", value)
        }

    var driverOtpLoginRouteOtp: String
        get() = PreferenceDataAccess.readStringPreference("driver_otp_login_route_otp", "")
        set(value) {
            PreferenceDataAccess.writeStringPreference("driver_otp_login_route_otp", value)
        }

    var driverOtpLoginRouteDate: String
        get() = PreferenceDataAccess.readStringPreference("driver_otp_login_route_date", "")
        set(value) {
            PreferenceDataAccess.writeStringPreference("driver_otp_login_route_date", value)
        }

    var enableDriverLoginWithAzureADSSO: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("enable_driver_login_with_azure_ad_sso", false)
        set(value) {
            PreferenceDataAccess.writeBooleanPreference("enable_driver_login_with_azure_ad_sso", value)
        }

    var azureSecretKey: String
        get() = PreferenceDataAccess.readStringPreference("azure_secret_key", "")
        set(value) {
            PreferenceDataAccess.writeStringPreference("azure_secret_key", value)
        }

    var azureClientId: String
        get() = PreferenceDataAccess.readStringPreference("azure_client_id", "")
        set(value) {
            PreferenceDataAccess.writeStringPreference("azure_client_id", value)
        }

    var azureTenant: String
        get() = PreferenceDataAccess.readStringPreference("azure_tenant", "")
        set(value) {
            PreferenceDataAccess.writeStringPreference("azure_tenant", value)
        }

    var apiErrorStatus: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("error_status", false)
        set(value) {
            writeBooleanPreference("error_status", value)
        }

    var apiErrorStatusWithUploadNow: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("error_status_upload_now", false)
        set(value) {
            writeBooleanPreference("error_status_upload_now", value)
        }

    fun setPreviousOrderData(data: String) {
        previosOrderData = data
    }

    /**
     * The helpers from here delegate to PreferenceDataAccess with a fixed default: "" for strings,
     * false for booleans, and 0 for longs unless a default is passed.
     */
    fun readStringPreference(key: String?): String {
        return PreferenceDataAccess.readStringPreference(key, "")
    }

    fun readStringPreferencePartial(key: String?): String {
        return PreferenceDataAccess.readStringPreferencePartial(key, "")
    }

    /**
     * Both key and value must be non-null; !! throws NullPointerException on either.
     */
    fun writeBooleanPreference(key: String?, value: Boolean?) {
        PreferenceDataAccess.writeBooleanPreference(key!!, value!!)
    }

    fun readBooleanPreference(key: String?): Boolean {
        return PreferenceDataAccess.readBooleanPreference(key, false)
    }

    /**
     * The Boolean? default is unwrapped with !!, so passing a null default throws.
     */
    fun readBooleanPreference(key: String?, defaultValue: Boolean?): Boolean {
        return PreferenceDataAccess.readBooleanPreference(key, defaultValue!!)
    }

    fun writeLongPreference(key: String?, value: Long) {
        PreferenceDataAccess.writeLongPreference(key!!, value)
    }

    @JvmOverloads
    fun readLongPreference(key: String?, defaultValue: Long = 0): Long {
        return PreferenceDataAccess.readLongPreferencePartial(key, defaultValue)
    }

    fun getDeviceID(): String {
        return Utils.getDeviceID(this)
    }

    /**
     * No GPS service is started for customer pickup users or order-level OTP users. Any failure to
     * start, such as the platform refusing a start from the background, is printed and ignored.
     */
    fun startTrackerService(context: Context) {
        try {
            if(!enableCustomerPickup && !enableOrderLevelOtp) {
                val gpsServiceIntent = Intent(context, GpsUpdateService::class.java)
                context.startService(gpsServiceIntent)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Marks GPS as off first, then stops both the regular GPS service and the 10-second one.
     * Stopping a service that is not running is not an error.
     */
    fun stopTrackerService(context: Context) {
        try {
            enableGPS = "false"
            val gpsServiceIntent = Intent(context, GpsUpdateService::class.java)
            context.stopService(gpsServiceIntent)
            val gpsServiceIntent10Sec = Intent(context, GpsUpdateService10Sec::class.java)
            context.stopService(gpsServiceIntent10Sec)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Starts DataService and then the tracker, so the conditions in startTrackerService apply here
     * too.
     */
    fun startDataService(context: Context) {
        try {
            Log.d("FieldApp Data", "CacheData Start Data Service")
            context.startService(Intent(context, DataService::class.java))
            Log.d("FieldApp Data", "CacheData Start Data Service Started")
            startTrackerService(context)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Only DataService is stopped. The GPS services keep running until stopTrackerService is
     * called.
     */
    fun stopDataService(context: Context) {
        try {
            Log.d("FieldApp Data", "CacheData Stop Data Service")
            context.stopService(Intent(context, DataService::class.java))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    fun startSocketIOService(context: Context) {
        try {
            Log.d("FieldApp SocketIO", "CacheData Start SocketIO Service")
            context.startService(Intent(context, SocketIOService::class.java))
            Log.d("FieldApp SocketIO", "CacheData Start SocketIO Service Started")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun stopSocketIOService(context: Context) {
        try {
            Log.d("FieldApp SocketIO", "CacheData Stop SocketIO Service")
            context.stopService(Intent(context, SocketIOService::class.java))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    /**
     * The isHeld check stops repeated calls from acquiring the lock twice. Wake locks are
     * reference counted by default, so a second acquire would need a second release.
     */
    fun acquireWakeLock() {
        if (wakelock != null && wakelock?.isHeld() == false) {
            Log.d("Service Order", "Acquire Wake Lock")
            wakelock?.acquire()
        }
    }

    /**
     * Releasing only while held avoids the RuntimeException that release throws for an
     * under-locked wake lock.
     */
    fun releaseWakeLock() {
        if (wakelock != null && wakelock?.isHeld() == true) {
            Log.d("Service Order", "Releasing Wake Lock")
            wakelock?.release()
        }
    }

    /**
     * Started from the Application context rather than an activity, so the intent needs
     * FLAG_ACTIVITY_NEW_TASK on platform versions that enforce it.
     */
    fun startActivityIntent(i: Intent) {
        startActivity(i)
    }

    /**
     * An empty stored domain falls back to a built-in default host, so this getter never returns
     * an empty string.
     */
    var serverDomain: String
        get() {
            var server = readStringPreferencePartial("serverDomain")
            if (server == null) {
                server = PreferenceDataAccess.readStringPreference("serverDomain", server)
            }
            return if (server != null && server.length > 0) server else "beta.app-server.example"
        }
        set(server) {
            // Null or empty values are ignored, and the previously stored domain stays.
            if (server != null && server.length > 0)
                PreferenceDataAccess.writeStringPreference("serverDomain", server)
        }

    /**
     * Like serverDomain, an empty value never replaces a stored one. Unlike it, this getter has no
     * fallback and returns an empty string when nothing was stored.
     */
    var velocityOTPServerDomain: String
        get() {
            return PreferenceDataAccess.readStringPreference("velocity_domain", "")
        }
        set(velocityDomain) {
            if (velocityDomain != null && velocityDomain.length > 0)
                PreferenceDataAccess.writeStringPreference("velocity_domain", velocityDomain)
        }

    fun createDb() {
        setAppVersion()
    }

    val latestLat: Double get() {
        val lat = readStringPreferencePartial("GPSLat")
        return if (lat != null && !lat.equals("", ignoreCase = true)) lat.toDouble() else 0.0
    }

    val latestLon: Double get() {
        val lon = readStringPreferencePartial("GPSLng")
        return if (lon != null && !lon.equals("", ignoreCase = true)) lon.toDouble() else 0.0
    }

    /**
     * The TW getters follow the same rule as latestLat. Empty text gives 0.0, and non-numeric text
     * throws.
     */
    fun getGpsTWNewLat(): Double {
        val newlat = readStringPreferencePartial("GPSTWNewLat")
        return if (newlat != null && !newlat.equals("", ignoreCase = true)) newlat.toDouble() else 0.0
    }

    fun getGpsTWNewLon(): Double {
        val newlon = readStringPreferencePartial("GPSTWNewLng")
        return if (newlon != null && !newlon.equals("", ignoreCase = true)) newlon.toDouble() else 0.0
    }

    /**
     * Timestamps use the same rule with toLong: empty text gives 0, and non-numeric text throws
     * NumberFormatException.
     */
    fun getNewLatLngTimestamp(): Long {
        val newTimestamp = readStringPreferencePartial("NewLatLngTimestamp")
        return if (newTimestamp != null && !newTimestamp.equals("", ignoreCase = true)) newTimestamp.toLong() else 0
    }

    fun getOldLatLngTimestamp(): Long {
        val oldTimeStamp = readStringPreferencePartial("OldLatLngTimestamp")
        return if (oldTimeStamp != null && !oldTimeStamp.equals("", ignoreCase = true)) oldTimeStamp.toLong() else 0
    }

    fun getGpsTWOldLat(): Double {
        val oldLat = readStringPreferencePartial("GPSTWOldLat")
        return if (oldLat != null && !oldLat.equals("", ignoreCase = true)) oldLat.toDouble() else 0.0
    }

    fun getGpsTWOldLon(): Double {
        val oldLon = readStringPreferencePartial("GPSTWOldLng")
        return if (oldLon != null && !oldLon.equals("", ignoreCase = true)) oldLon.toDouble() else 0.0
    }

    fun getGpsTWSpeed(): Double {
        val speed = readStringPreferencePartial("GPSTWSpeed")
        return if (speed != null && !speed.equals("", ignoreCase = true)) speed.toDouble() else 0.0
    }

    /**
     * PDF positions are stored as Float.toString text and read back with toFloat; for example,
     * 3.5f is stored as "3.5". Empty text gives 0f.
     */
    fun getPDFPositionX(): Float {
        val pdfPositionX = readStringPreferencePartial("PDFPositionX")
        return if (pdfPositionX != null && !pdfPositionX.equals(
                "",
                ignoreCase = true
            )
        ) pdfPositionX.toFloat() else 0f
    }

    fun setPDFPositionX(x: Float) {
        writePreference("PDFPositionX", x.toString())
    }

    fun getPDFPositionY(): Float {
        val pdfPositionY = readStringPreferencePartial("PDFPositionY")
        return if (pdfPositionY != null && !pdfPositionY.equals(
                "",
                ignoreCase = true
            )
        ) pdfPositionY.toFloat() else 0f
    }

    fun setPDFPositionY(y: Float) {
        writePreference("PDFPositionY", y.toString())
    }

    fun getPDFOldPositionX(): Float {
        val oldPDFPositionX = readStringPreferencePartial("PDFOldPositionX")
        return if (oldPDFPositionX != null && !oldPDFPositionX.equals(
                "",
                ignoreCase = true
            )
        ) oldPDFPositionX.toFloat() else 0f
    }

    fun setPDFOldPositionX(oldX: Float) {
        writePreference("PDFOldPositionX", oldX.toString())
    }

    fun getPDFOldPositionY(): Float {
        val oldPDFPositionY = readStringPreferencePartial("PDFOldPositionY")
        return if (oldPDFPositionY != null && !oldPDFPositionY.equals(
                "",
                ignoreCase = true
            )
        ) oldPDFPositionY.toFloat() else 0f
    }

    fun setPDFOldPositionY(oldY: Float) {
        writePreference("PDFOldPositionY", oldY.toString())
    }

    /**
     * Non-numeric or null input keeps the default of 300 seconds. For example, "60" stores 60 and
     * "abc" stores 300. The value goes to the long preference gps_update_frequency.
     */
    fun setGPSFrequency(numberOfSeconds: String?) {
        var numOfSec = 300
        try {
            numOfSec = Integer.valueOf(numberOfSeconds)
        } catch (ex: NumberFormatException) {
            // keep the default on invalid input
        }

        writeLongPreference("gps_update_frequency", numOfSec.toLong())
    }

    /**
     * Returns 300 when the frequency was never set. The stored long is read twice, once for the
     * console line and once for the result.
     */
    fun getGPSFrequency(): Int {
        println("<<<< gps frequency >>>>>" + readLongPreference("gps_update_frequency", 300))
        return readLongPreference("gps_update_frequency", 300).toInt()
    }

    var enableAdvancedMobileEtaUpdate: Boolean
        get() = PreferenceDataAccess.readBooleanPreference(
            "enable_advanced_mobile_eta_update",
            false
        )
        set(value) {
            PreferenceDataAccess.writeBooleanPreference(
                "enable_advanced_mobile_eta_update",
                value
            )
        }

    var scanEnable: String
        get() = readStringPreferencePartial("scan_enable")
        set(value) {
            writePreference("scan_enable", value)
        }

    var signatureDeclaration: String?
        get() = readStringPreferencePartial("signature_declaration")
        set(value) {
            writePreference("signature_declaration", value)
        }

    /**
     * Built fresh on each read from five stored strings plus a fixed app_id that is never stored.
     */
    var facebookData: Bundle
        get() {
            val fbParams = Bundle()
            fbParams.putString("app_id", "YOUR_FACEBOOK_APP_ID")
            fbParams.putString("caption", readStringPreference("facebook_caption"))
            fbParams.putString("description", readStringPreference("facebook_description"))
            fbParams.putString("name", readStringPreference("facebook_name"))
            fbParams.putString("link", readStringPreference("facebook_link"))
            fbParams.putString("picture", readStringPreference("facebook_picture"))
            return fbParams
        }
        set(fbParams) {
            // Only the five text fields are saved and app_id in the bundle is ignored. A key
            // missing from the bundle passes null to writePreference.
            writePreference("facebook_caption", fbParams.getString("caption"))
            writePreference("facebook_description", fbParams.getString("description"))
            writePreference("facebook_name", fbParams.getString("name"))
            writePreference("facebook_link", fbParams.getString("link"))
            writePreference("facebook_picture", fbParams.getString("picture"))
        }

    /**
     * Stores the installed version name under app_version. onCreate calls this through createDb,
     * so appVersion matches the running build after every start.
     */
    fun setAppVersion() {
        val version = getClientVersion()
        PreferenceDataAccess.writeStringPreference("app_version", version)
    }

    val appVersion: String
        get() {
            return PreferenceDataAccess.readStringPreference("app_version", "")
        }

    var returnCodeValues: String
        get() = readStringPreferencePartial("return_code_values")
        set(values) {
            writePreference("return_code_values", values)
            PreferenceDataAccess.writeStringPreference("return_code_values", values)
        }

    /**
     * Not removed by clearCache(), unlike return_code_values.
     */
    var orderReturnCodeValues: String
        get() = readStringPreference("order_reason_code_values")
        set(values) {
            writePreference("order_reason_code_values", values)
            PreferenceDataAccess.writeStringPreference("order_reason_code_values", values)
        }

    /**
     * clearCache() removes this flag together with deep_links.
     */
    var isEnableDeepLink: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("enable_deep_link", false)
        set(value) {
            PreferenceDataAccess.writeBooleanPreference("enable_deep_link", value)

        }

    /**
     * Deep links are kept as the raw JSON text the caller passes in. getDeepLinks parses that text
     * on every call.
     */
    fun setDeepLinks(links: String?) {
        writePreference("deep_links", links)
    }

    fun getDeepLinksJSON(): String {
        return readStringPreferencePartial("deep_links")
    }

    /**
     * Parses a JSON array into DeepLinks and copies icon_url, url and name into new objects, so
     * the result holds only those three fields. Empty text gives an empty list. Malformed JSON is
     * not caught here, so the Gson exception reaches the caller.
     */
    fun getDeepLinks(): ArrayList<DeepLinks> {
        val links = java.util.ArrayList<DeepLinks>()
        val linksJson = getDeepLinksJSON()
        if (linksJson != null && linksJson != "") {
            val gson = Gson()
            val linksArrayList =
                    gson.fromJson<Any>(linksJson, object : TypeToken<ArrayList<DeepLinks>>() {

                    }.type) as java.util.ArrayList<*>
            for (linkObject in linksArrayList) {
                val linkObj = linkObject as DeepLinks
                val link = DeepLinks()
                link.icon_url = linkObj.icon_url
                link.url = linkObj.url
                link.name = linkObj.name
                links.add(link)
            }
        }
        return links
    }

    /**
     * Stores the caller's JSON text unchanged for getTruckInfo to parse.
     */
    fun setTruckInfo(truck_info: String?) {
        writePreference("truck_info", truck_info)
    }

    fun getTruckInfoJSON(): String {
        return readStringPreferencePartial("truck_info")
    }

    /**
     * Empty text gives a default TruckInfo. Otherwise the stored JSON is parsed on each call, so
     * changes made to the returned object are never saved.
     */
    fun getTruckInfo(): TruckInfo {
        val truckInfo = TruckInfo()
        val truckInfoJson = getTruckInfoJSON()
        if (truckInfoJson != null && truckInfoJson != "") {
            val gson = Gson()
            return gson.fromJson<Any>(
                truckInfoJson,
                object : TypeToken<TruckInfo>() {

                }.type
            ) as TruckInfo
        }
        return truckInfo
    }

    fun setDriverInfo(driver_info: String?) {
        writePreference("driver_info", driver_info)
    }

    fun getDriverInfoJSON(): String {
        return readStringPreferencePartial("driver_info")
    }

    /**
     * Same rule as getTruckInfo. Empty text gives a default DriverInfo, and each call parses the
     * stored JSON afresh.
     */
    fun getDriverInfo(): DriverInfo {
        val driverInfo = DriverInfo()
        val driverInfoJson = getDriverInfoJSON()
        if (driverInfoJson != null && driverInfoJson != "") {
            val gson = Gson()
            return gson.fromJson<Any>(
                driverInfoJson,
                object : TypeToken<DriverInfo>() {

                }.type
            ) as DriverInfo
        }
        return driverInfo
    }

    /**
     * clearCache() removes the PDS support, text ahead and PDS entity flags, but not the email
     * ahead flag.
     */
    fun setEnablePDSSupport(enable_pds_support: Boolean) {
        PreferenceDataAccess.writeBooleanPreference("enable_pds_support", enable_pds_support)
    }

    val isPDSSupportEnabled: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("enable_pds_support", false)

    fun setEnableTextAhead(enable_text_ahead: Boolean) {
        PreferenceDataAccess.writeBooleanPreference("enable_text_ahead", enable_text_ahead)
    }

    val isTextAheadEnabled: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("enable_text_ahead", false)

    fun setEnableEmailAhead(enable_email_ahead: Boolean) {
        PreferenceDataAccess.writeBooleanPreference("enable_email_ahead", enable_email_ahead)
    }

    val isEmailAheadEnabled: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("enable_email_ahead", false)

    fun setEnablePdsEntity(enable_pds_entity: Boolean) {
        PreferenceDataAccess.writeBooleanPreference("enable_pds_entity", enable_pds_entity)
    }

    val isPdsEntityEnabled: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("enable_pds_entity", false)

    /**
     * Removes the key from the PREFS_NAME SharedPreferences file with a synchronous commit. It
     * then writes an empty string under the same key in the PreferenceDataAccess store.
     */
    fun removePreference(key: String) {
        val editor = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
        editor.remove(key)
        editor.commit()
        writePreference(key, "")
    }

    /**
     * Goes through PreferenceDataAccess.removePreferenceKey. A null key throws at !!, and that,
     * like any failure here, is only printed.
     */
    fun removeKey(key: String?) {
        try {
            PreferenceDataAccess.removePreferenceKey(key!!)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    fun removeRouteId() {
        PreferenceDataAccess.removeKey("service_")
    }

    /**
     * The stored text must be a JSON object with a questions array, as the no-argument
     * getSurveyQuestions expects.
     */
    fun saveSurveyQuestionsJSON(surveyQuestionsJSON: String?) {
        writePreference("survey_questions", surveyQuestionsJSON)
    }

    /**
     * Each array element must hold a question object with question_type, content, order_number and
     * id. default_answer is optional, and the entity gets an empty default answer when it is
     * absent.
     */
    fun getSurveyQuestions(): ArrayList<SurveyQuestions> {
        val questions_list = java.util.ArrayList<SurveyQuestions>()
        try {
            val questions_json = surveyQuestionsJSON
            if (questions_json != null && questions_json != "") {
                // A missing questions key throws JSONException, which is caught below and leaves
                // an empty list.
                val responsejson = JSONObject(questions_json)
                val jsonArray = responsejson.getJSONArray("questions")
                val count = jsonArray.length()
                // A JSONException at element i ends the loop. Elements before i are kept, because
                // the catch sits outside the loop.
                for (i in 0 until count) {
                    val question_entity = SurveyQuestions()
                    question_entity.question_type =
                            jsonArray.getJSONObject(i).getJSONObject("question")
                                    .getString("question_type")
                    question_entity.content =
                            jsonArray.getJSONObject(i).getJSONObject("question")
                                    .getString("content")
                    question_entity.order_number =
                            jsonArray.getJSONObject(i).getJSONObject("question")
                                    .getString("order_number")
                    question_entity.id = jsonArray.getJSONObject(i)
                            .getJSONObject("question").getString("id")
                    // Filled only when the question object has default_answer. Otherwise it stays
                    // an empty string.
                    var defaultAnswer: String? = ""
                    if (jsonArray.getJSONObject(i)
                                    .getJSONObject("question")
                                    .has("default_answer")
                    ) {
                        defaultAnswer = jsonArray.getJSONObject(i)
                                .getJSONObject("question").getString("default_answer")

                    }
                    if (defaultAnswer != null)
                        question_entity.defaultAnswer = defaultAnswer

                    question_entity.id = jsonArray.getJSONObject(i)
                            .getJSONObject("question").getString("id")
                    questions_list.add(question_entity)

                }
            }
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }

        // Sorts by order_number as an integer, so "2", "10", "1" become 1, 2, 10 rather than the
        // text order 1, 10, 2. A value that is not an integer throws NumberFormatException, which
        // is not caught.
        Collections.sort(questions_list) { s1, s2 ->
            val order1 = Integer.parseInt(s1.order_number)
            val order2 = Integer.parseInt(s2.order_number)

            if (order1 == order2) 0 else if (order1 < order2) -1 else 1
        }
        return questions_list
    }

    /**
     * Same parsing and numeric sort as the stored version, but the input is a bare JSON array
     * rather than an object holding a questions array.
     */
    fun getSurveyQuestions(questions_json: String?): ArrayList<SurveyQuestions> {
        val questions_list = java.util.ArrayList<SurveyQuestions>()
        try {
            if (questions_json != null && questions_json != "") {
                // A JSON object here instead of an array throws JSONException, which is caught and
                // gives an empty list.
                val jsonArray = JSONArray(questions_json)
                val count = jsonArray.length()
                for (i in 0 until count) {
                    val question_entity = SurveyQuestions()
                    question_entity.question_type =
                            jsonArray.getJSONObject(i).getJSONObject("question")
                                    .getString("question_type")
                    question_entity.content =
                            jsonArray.getJSONObject(i).getJSONObject("question")
                                    .getString("content")
                    question_entity.order_number =
                            jsonArray.getJSONObject(i).getJSONObject("question")
                                    .getString("order_number")
                    question_entity.id = jsonArray.getJSONObject(i)
                            .getJSONObject("question").getString("id")
                    var defaultAnswer: String? = ""
                    if (jsonArray.getJSONObject(i)
                                    .getJSONObject("question")
                                    .has("default_answer")
                    ) {
                        defaultAnswer = jsonArray.getJSONObject(i)
                                .getJSONObject("question").getString("default_answer")

                    }
                    if (defaultAnswer != null)
                        question_entity.defaultAnswer = defaultAnswer

                    question_entity.id = jsonArray.getJSONObject(i)
                            .getJSONObject("question").getString("id")
                    questions_list.add(question_entity)

                }
            }

        } catch (ex: JSONException) {
            ex.printStackTrace()
        }

        Collections.sort(questions_list) { s1, s2 ->
            val order1 = Integer.parseInt(s1.order_number)
            val order2 = Integer.parseInt(s2.order_number)

            if (order1 == order2) 0 else if (order1 < order2) -1 else 1
        }
        return questions_list
    }

    /**
     * The input is an object keyed by dispatch account id, each value an array of question
     * elements. If the given id is absent, a fallback key is read; if that is missing too, the
     * JSONException leaves the list empty. The same numeric sort follows.
     */
    fun getSurveyQuestions(
            questions_json: String?,
            dispatch_account_id: String?
    ): ArrayList<SurveyQuestions> {
        val questions_list = ArrayList<SurveyQuestions>()
        try {
            if (questions_json != null && questions_json != "") {
                val rootJSON = JSONObject(questions_json)
                val jsonArray =
                        if (rootJSON.has(dispatch_account_id))
                            rootJSON.getJSONArray(dispatch_account_id)
                        else rootJSON.getJSONArray("")
                val count = jsonArray.length()
                for (i in 0 until count) {
                    val question_entity = SurveyQuestions()
                    question_entity.question_type =
                            jsonArray.getJSONObject(i).getJSONObject("question")
                                    .getString("question_type")
                    question_entity.content =
                            jsonArray.getJSONObject(i).getJSONObject("question")
                                    .getString("content")
                    question_entity.order_number =
                            jsonArray.getJSONObject(i).getJSONObject("question")
                                    .getString("order_number")
                    question_entity.id = jsonArray.getJSONObject(i)
                            .getJSONObject("question").getString("id")
                    var defaultAnswer = ""
                    if (jsonArray.getJSONObject(i)
                                    .getJSONObject("question")
                                    .has("default_answer")
                    ) {
                        defaultAnswer = jsonArray.getJSONObject(i)
                                .getJSONObject("question").getString("default_answer")

                    }
                    if (defaultAnswer != null)
                        question_entity.defaultAnswer = defaultAnswer

                    question_entity.id = jsonArray.getJSONObject(i)
                            .getJSONObject("question").getString("id")
                    questions_list.add(question_entity)

                }
            }

        } catch (ex: JSONException) {
            ex.printStackTrace()
        }

        Collections.sort(questions_list) { s1, s2 ->
            val order1 = Integer.parseInt(s1.order_number)
            val order2 = Integer.parseInt(s2.order_number)

            if (order1 == order2) 0 else if (order1 < order2) -1 else 1
        }
        return questions_list
    }

    /**
     * Raw JSON saved by saveSurveyQuestionsJSON, which the no-argument getSurveyQuestions parses.
     */
    private val surveyQuestionsJSON: String
        get() = readStringPreferencePartial("survey_questions")

    /**
     * The key joins login, date and driver_signature with dashes, so the flag is per user and per
     * day. Saving also clears edit mode for the same date string.
     */
    fun saveDriverSignatureURL(date: String, driverSignatureURL: Boolean) {
        PreferenceDataAccess.writeBooleanPreference(login + "-" + date + "-" + "driver_signature", driverSignatureURL)
        clearEditMode(date)
    }

    /**
     * Formats the date with Utils.getDateAsYMD. It only matches flags that saveDriverSignatureURL
     * stored with dates in that same form.
     */
    fun hasDriverSignature(date: Calendar): Boolean {
        return PreferenceDataAccess.readBooleanPreference(login + "-" + Utils.getDateAsYMD(date) + "-" + "driver_signature", false)
    }

    fun hasDriverSignature(date: String): Boolean {
        return PreferenceDataAccess.readBooleanPreference(login + "-" + date + "-" + "driver_signature", false)
    }

    /**
     * True as soon as any one buffer has a pending row. Because || stops at the first hit, the
     * later counts are not queried in that case.
     */
    fun hasPendingBuffers(): Boolean {
        return (NotesBufferDataAccess.fetchPendingCount() > 0
                || ImagesBufferDataAccess.pendingCount() > 0
                || DocsBufferDataAccess.pendingCount() > 0
                || ServiceOrderSignatureBufferDataAccess.pendingCount() > 0
                || ServiceOrderEventBufferDataAccess.pendingCount() > 0
                || ServiceOrderSurveyBufferDataAccess.fetchPendingCount() > 0
                || ServiceOrderDeclineSurveyBufferDataAccess.fetchPendingCount() > 0
                || ServiceOrderSurveyLaterBufferDataAccess.fetchPendingCount() > 0
                || ServiceOrderCustomerEmailBufferDataAccess.pendingCount() > 0
                || InstantMessageBufferDataAccess.pendingCount() > 0
                || ServiceOrderFormBufferDataAccess.pendingCount() > 0
                || NewLineItemBufferDataAccess.pendingCount() > 0
                || DVIRAMBufferDataAccess.pendingCount() > 0
                || DVIRPMBufferDataAccess.pendingCount() > 0
                || RouteEventBufferDataAccess.pendingCount() > 0
                || DriverLogsBufferDataAccess.pendingCount() > 0
                || TrackServiceBufferDataAccess.fetchPendingCount() > 0
                || MandatoryRouteBufferDataAccess.pendingCount() > 0
                || AdvanceFormBufferDataAccess.pendingCount() > 0
                || VerifyAgeBufferDataAccess.pendingCount() > 0
                || CombinedCustomVariableBufferDataAccess.pendingCount() > 0
                || GpsArriveDepartBufferDataAccess.pendingCount() > 0)
    }

    fun noPendingBuffers(): Boolean {
        return !hasPendingBuffers()
    }


    /**
     * Stores the id together with the current versionCode, so getRegistrationId can reject it
     * after an app update.
     */
    private fun storeRegistrationId(context: Context, regId: String?) {
        val prefs = getGCMPreferences(context)
        val appVersion = getAppVersion(context)
        val editor = prefs.edit()
        editor.putString(PROPERTY_REG_ID, regId)
        editor.putInt(PROPERTY_APP_VERSION, appVersion)
        editor.commit()
    }

    /**
     * Returns an empty string when no id is stored or when the stored versionCode differs from the
     * installed one. For example, an id stored with 41 is rejected once 42 is installed.
     */
    fun getRegistrationId(context: Context): String? {
        val prefs = getGCMPreferences(context)
        val registrationId = prefs.getString(PROPERTY_REG_ID, "")
        if (registrationId!= null && registrationId.length == 0) {
            Log.i("CacheData FieldApp", "Registration not found.")
            return ""
        }
        // Integer.MIN_VALUE as the default means an id stored without a version never matches a
        // real versionCode.
        val registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE)
        val currentVersion = getAppVersion(context)
        if (registeredVersion != currentVersion) {
            Log.i("CacheData FieldApp", "App version changed.")
            return ""
        }
        return registrationId
    }

    /**
     * Uses its own preference file, apart from PREFS_NAME and the PreferenceDataAccess store.
     */
    private fun getGCMPreferences(context: Context): SharedPreferences {
        return getSharedPreferences("BusinessCodeActivity", Context.MODE_PRIVATE)
    }

    /**
     * Alert and error refresh times are long preferences stored exactly as given. Both read 0 when
     * never written.
     */
    fun setAlertsViewRefreshTime(timeInMills: Long) {
        writeLongPreference("alert_refresh_time", timeInMills)
    }

    fun setErrorStatusTime(timeInMills: Long) {
        writeLongPreference("error_refresh_time", timeInMills)
    }

    val alertsRefreshTime: Long
        get() = readLongPreference("alert_refresh_time", 0)

    fun getErrorRefreshTime(): Long {
        return readLongPreference("error_refresh_time", 0)
    }

    /**
     * Writes the same key as setErrorStatusTime.
     */
    fun setErrorRefreshTime(timeInMills: Long) {
        writeLongPreference("error_refresh_time", timeInMills)
    }

    private fun cancelNotification(ctx: Context, notifyId: Int) {
        val notificationManager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()
    }

    /**
     * Returns the installed versionName, or a built-in fallback text if the package cannot be
     * found.
     */
    private fun getClientVersion(): String? {
        var versionName: String?
        try {
            versionName = packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("app_version", e.message!!)
            versionName = "1.3.21.56"
        }
        return versionName
    }

    /**
     * Holds the table names and CREATE statements of the older SQLite schema. It also holds the
     * singleton and the foreground/background state shared with the lifecycle listener.
     */
    companion object {
        private const val GPS_BUFFER_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS gps_buffer(buffer_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, gps TEXT,lat double default null,lon double default null,timestamp LONG,num_tries INTEGER default 0);"
        private const val GPS_BUFFER_TABLE_NAME = "gps_buffer"
        /**
         * copyTable uses one name for both the old file and the Room store. route_db and the other
         * table names passed to the copy methods must therefore exist in both.
         */
        private const val ROUTE_TABLE_NAME = "route_db"
        private const val ROUTE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS route_db(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, route_id INTEGER,date TEXT,job_start LONG default null ,job_finish LONG default null ,truck_weight TEXT ,end_date TEXT ,read_only TEXT);"
        private const val TRACK_SERVICE_BUFFER_TABLE_NAME = "track_service_buffer_v2"
        private const val TRACK_SERVICE_BUFFER_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS track_service_buffer_v2(buffer_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, lat double default null,lon double default null,accuracy double default null,altitude double default null,speed double default null,bearing double default null,timestamp LONG,num_tries INTEGER default 0,type TEXT,stale TEXT,gps_status TEXT,load_table_id TEXT);"

        private const val SERVICE_ROUTE_BUFFER_TABLE_NAME = "gps_buffer"
        private const val SERVICE_ROUTE_BUFFER_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS gps_buffer(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, service_route_id INTEGER,date TEXT,job_start LONG,job_finish LONG);"

        private const val INSTANT_MESSAGE_BUFFER_TABLE_NAME = "instant_message_buffer"
        private const val INSTANT_MESSAGE_BUFFER_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS instant_message_buffer(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, content TEXT,lat double default null,lng double default null,timestamp LONG,message_type TEXT,extra_data TEXT,priority TEXT)"
        private const val INSTANT_MESSAGE_TABLE_NAME = "instant_message"
        private const val INSTANT_MESSAGE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS instant_message(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, message_id INTEGER,content TEXT,lat double default null,lng double default null,timestamp LONG,message_event_type TEXT,message_type TEXT,source TEXT,sender TEXT,extra_data TEXT,user_id TEXT,priority TEXT,created_time TEXT not null)"

        const val PROPERTY_REG_ID = "registration_id"

        private const val PROPERTY_APP_VERSION = "appVersion"

        private const val SERVICE_ORDER_TABLE_NAME = "service_order"

        private const val TEMP_TABLE_SIGNATUREBUFFER = "temp_signaturebuffer"

        const val COMBINED_CUSTOM_VARIABLE_BUFFER_TABLE_NAME = "combined_custom_variable_buffer_table"
        private const val COMBINED_CUSTOM_VARIABLE_BUFFER_CREATE = "CREATE TABLE IF NOT EXISTS combined_custom_variable_buffer_table (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, form_template_field_id TEXT, order_id TEXT, default_value TEXT,field_type TEXT,field_name TEXT,value TEXT,seq TEXT,required TEXT,list TEXT,deleted TEXT,dtdl_order_id TEXT);"
        private const val SERVICE_ORDER_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS service_order (service_order_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, number VARCHAR(50), customer_first_name VARCHAR(150) NOT NULL,customer_last_name VARCHAR(150) NOT NULL,customer_phone_number VARCHAR(150) default null,customer_email VARCHAR(150) default null,address_line_1 VARCHAR(150) NOT NULL,address_line_2 VARCHAR(150) default null,city VARCHAR(150) NOT NULL,state VARCHAR(150) NOT NULL,zipcode VARCHAR(10) NOT NULL,description TEXT default null,status VARCHAR(20),scheduled_at LONG default null,scheduled_duration INTEGER default null,job_name VARCHAR(150), job_start LONG default null,job_finish LONG default null,start_time LONG, end_time LONG, created_at LONG not null,updated_at LONG not null,lat double default null, lng double default null,unable_to_complete Long default null, unable_to_start Long default null,active Integer default null);"

        private const val TEMP_TABLE_SIGNATUREBUFFER_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS temp_signaturebuffer(buffer_id INTEGER PRIMARY KEY, service_order_id INTEGER,service_order_number TEXT,path TEXT,lat double default null,lon double default null,timestamp LONG,num_tries INTEGER default 0,imageid_in_device TEXT,signed_customer_name TEXT);"
        private const val TEMP_DVIR_BUFFER_TABLE_NAME = "temp_dvir_buffer"

        private const val SERVICE_ORDER_NOTES_BUFFER_TABLE_NAME = "service_order_notes_buffer"

        private const val SERVICE_ORDER_CUSTOMER_EMAIL_BUFFER_TABLE_NAME = "service_order_customer_email_buffer"

        private const val SERVICE_ORDER_DOCS_BUFFER_TABLE_NAME = "service_order_docs_buffer"

        private const val SERVICE_ORDER_NOTES_BUFFER_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS service_order_notes_buffer(buffer_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, service_order_id INTEGER,message TEXT,lat double default null,lon double default null,timestamp LONG,num_tries INTEGER default 0,load_table_id TEXT,dtdl_order_id TEXT);"
        private const val SERVICE_ORDER_CUSTOMER_EMAIL_BUFFER_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS service_order_customer_email_buffer(buffer_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, service_order_id INTEGER,service_order_number TEXT,email TEXT,lat double default null,lon double default null,timestamp LONG,num_tries INTEGER default 0);"
        private const val SERVICE_ORDER_DOCS_BUFFER_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS service_order_docs_buffer(buffer_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, service_order_id INTEGER,service_order_number TEXT,title TEXT,path TEXT,lat double default null,lon double default null,timestamp LONG,num_tries INTEGER default 0);"

        private const val SERVICE_ORDER_NEW_LINE_ITEM_BUFFER_TABLE_NAME = "service_order_new_line_item_buffer"

        private const val SERVICE_ORDER_NEW_LINE_ITEM_BUFFER_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS service_order_new_line_item_buffer(buffer_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, service_order_id TEXT,lat double default null,lon double default null,timestamp LONG,item_id TEXT,description TEXT,serial_number TEXT,quantity INTEGER,edit_type TEXT,number TEXT,service_order_number TEXT,volume TEXT,weight TEXT,amount double,setup_time TEXT,physical_item TEXT, num_tries INTEGER default 0);"

        private const val SERVICE_ORDER_SURVEY_BUFFER_TABLE_NAME = "service_order_survey_buffer"
        private const val SERVICE_ORDER_SURVEY_BUFFER_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS service_order_survey_buffer(buffer_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, service_order_id INTEGER,service_order_number TEXT,answers TEXT,lat double default null,lon double default null,timestamp LONG,signature_url TEXT,image_id_in_device TEXT,num_tries INTEGER default 0);"

        private const val SERVICE_ORDER_SURVEY_LATER_BUFFER_TABLE_NAME = "service_order_survey_later_buffer"
        private const val SERVICE_ORDER_SURVEY_LATER_BUFFER_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS service_order_survey_later_buffer(buffer_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, service_order_id INTEGER,service_order_number TEXT,lat double default null,lon double default null,timestamp LONG,num_tries INTEGER default 0,email TEXT);"

        private const val SERVICE_ORDER_IMAGE_BUFFER_TABLE_NAME = "service_order_image_buffer"
        private const val SERVICE_ORDER_IMAGE_BUFFER_TABLE_NAME_TEMP = "service_order_image_buffer_temp"

        private const val SERVICE_ORDER_IMAGE_BUFFER_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS service_order_image_buffer(buffer_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, service_order_id INTEGER,service_order_number TEXT,title TEXT,path TEXT,lat double default null,lon double default null,timestamp LONG,contenttype TEXT,num_tries INTEGER default 0,load_table_id TEXT,edit TEXT,dtdl_order_id TEXT,code TEXT,host_url TEXT,attachment_id TEXT);"
        private const val SERVICE_ORDER_IMAGE_BUFFER_TABLE_CREATE_TEMP = "CREATE TABLE IF NOT EXISTS service_order_image_buffer_temp(buffer_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, service_order_id INTEGER,service_order_number TEXT,title TEXT,path TEXT,lat double default null,lon double default null,timestamp LONG,num_tries INTEGER default 0);"
        private const val SERVICE_ORDER_SIGNATURE_BUFFER_TABLE_NAME = "service_order_signature_buffer"

        private const val SERVICE_ORDER_SIGNATURE_BUFFER_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS service_order_signature_buffer(buffer_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, service_order_id INTEGER,service_order_number TEXT,path TEXT,lat double default null,lon double default null,timestamp LONG,num_tries INTEGER default 0,imageid_in_device TEXT,signed_customer_name TEXT,email TEXT,sendreceipt TEXT,load_table_id TEXT,dtdl_order_id TEXT,code TEXT,host_url TEXT);"

        private const val SERVICE_ORDER_EVENT_BUFFER_TABLE_NAME = "service_order_event_buffer"

        private const val SERVICE_ORDER_EVENT_BUFFER_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS service_order_event_buffer(buffer_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, service_order_id INTEGER,service_order_number TEXT,event_type_to_server TEXT,event_type TEXT,notes TEXT default null,lat double default null,lon double default null,timestamp LONG,num_tries INTEGER default 0,load_table_id TEXT,delayed_reason TEXT,dtdl_order_id TEXT);"

        private const val SERVICE_ORDER_SERVICES_BUFFER_TABLE_NAME = "service_order_services_buffer_v1"

        private const val SERVICE_ORDER_SERVICES_BUFFER_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS service_order_services_buffer_v1(buffer_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, service_order_id INTEGER,service_order_number TEXT,items_list_str TEXT,lat double default null,lon double default null,timestamp LONG,num_tries INTEGER default 0,items_details_str TEXT,load_table_id TEXT,dtdl_order_id TEXT);"

        const val SERVICE_ORDER_DRIVER_CHECKLIST_BUFFER_TABLE_NAME = "service_order_driver_checklist_buffer"

        private const val SERVICE_ORDER_DRIVER_CHECKLIST_BUFFER_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS service_order_driver_checklist_buffer(buffer_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, service_order_id INTEGER,service_order_number TEXT,item_id TEXT,driver_checked TEXT,delivered_quantity TEXT,checked_quantity TEXT,notes TEXT,return_code TEXT,lat double default null,lon double default null,timestamp LONG,num_tries INTEGER default 0);"

        private const val SERVICE_ORDER_PAYMENT_TABLE_NAME = "service_order_payment"

        private const val SERVICE_ORDER_PAYMENT_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS service_order_payment(payment_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, service_order_id INTEGER, payment_type TEXT, billed_amount double NOT NULL,paid_amount double NOT NULL, payment_notes TEXT default NULL,created_at LONG,FOREIGN KEY(service_order_id) REFERENCES service_order(service_order_id));"

        private const val SERVICE_ORDER_COD_BUFFER_TABLE_NAME = "service_order_cod_buffer"

        private const val SERVICE_ORDER_COD_BUFFER_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS service_order_cod_buffer(buffer_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, service_order_id INTEGER,lat double default null,lon double default null,timestamp LONG,cod_type TEXT,cod_note TEXT,num_tries INTEGER default 0);"

        private const val SERVICE_ORDER_DECLINE_SURVEY_BUFFER_TABLE_NAME = "service_order_decline_survey_buffer"

        private const val SERVICE_ORDER_DECLINE_SURVEY_BUFFER_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS service_order_decline_survey_buffer(buffer_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, service_order_id INTEGER,service_order_number TEXT,lat double default null,lon double default null,timestamp LONG,num_tries INTEGER default 0);"

        private const val SEND_EMAIL_RECEIPT_BUFFER_TABLE_NAME = "send_email_receipt_buffer"

        private const val SEND_EMAIL_RECEIPT_BUFFER_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS send_email_receipt_buffer(buffer_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, service_order_id INTEGER,email TEXT,timestamp LONG,num_tries INTEGER default 0);"

        private const val SERVICE_ORDER_DOCS_TABLE_NAME = "service_order_docs"

        private const val SERVICE_ORDER_DOCS_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS service_order_docs (docs_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, service_order_id INTEGER, docs_path TEXT, docs_title TEXT,docs_created_at LONG,FOREIGN KEY(service_order_id) REFERENCES service_order(service_order_id));"

        private const val SERVICE_ORDER_IMAGES_TABLE_NAME = "service_order_images"

        private const val SERVICE_ORDER_IMAGES_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS service_order_images (images_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, service_order_id INTEGER, image_path TEXT, image_title TEXT,image_created_at LONG,FOREIGN KEY(service_order_id) REFERENCES service_order(service_order_id));"

        private const val SERVICE_ORDER_NOTES_TABLE_NAME = "service_order_notes"

        private const val SERVICE_ORDER_NOTES_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS service_order_notes (notes_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, service_order_id INTEGER, notes TEXT, notes_created_at LONG,FOREIGN KEY(service_order_id) REFERENCES service_order(service_order_id));"

        /**
         * Table name passed to copyPreferenceTable. The old table holds key and value as two text
         * columns.
         */
        private val PREFERENCES_TABLE_NAME = "preferences"
        private val PREFERENCES_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS preferences(key TEXT, value TEXT)"

        /**
         * Shared across the process. clearCache() does not touch this list.
         */
        @JvmField
        var geoFenceOrders = arrayListOf<GeoFenceOrder>()
        /**
         * Set to the running Application in onCreate.
         */
        private var singleton: CacheData? = null

        /**
         * Reset to OTHER on every onCreate.
         */
        var signature_route: SignatureRoute? = null

        @JvmStatic
        @get:JvmName("instance")
        val instance: CacheData
            get() {
                if (singleton == null) {
                    singleton = CacheData()
                }
                return singleton!!
            }

        @JvmStatic
        fun getInstance(): CacheData = instance

        /**
         * Non-null only while an activity is in the resumed state.
         */
        private var currentActivityReference: WeakReference<Activity>? = null
        private val cacheDataActivtyLifecycleListener = CacheDataActivityLifecycleListener()
        /**
         * Grace period between a pause and the background check. An activity switch that resumes
         * the next activity within this period does not count as going to the background.
         */
        private const val INTERVAL_BACKGROUND_STATE_CHANGE : Long = 750 //milliseconds

        /**
         * Starts as true, so the first resumed activity counts as entering the foreground.
         */
        private var applicationBackground = true

        /**
         * Returns the versionCode of the installed package. A missing package is rethrown as a
         * RuntimeException instead of returning a value.
         */
        private fun getAppVersion(context: Context): Int {
            try {
                val packageInfo = context.packageManager.getPackageInfo(
                        context.packageName, 0
                )
                return packageInfo.versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                // should never happen
                throw RuntimeException("Could not get package name: $e")
            }

        }

        /**
         * Calls onEnterForeground only on a change from background to foreground, not on every
         * resume.
         */
        private fun determineForegroundStatus() {
            if (applicationBackground) {
                applicationBackground = false
                onEnterForeground()
            }
        }

        /**
         * The Handler binds to the calling thread's looper, which is the main thread for lifecycle
         * callbacks. The check runs 750 ms later and switches to background only if the app is
         * still marked foreground and no activity has resumed since. For example, pausing A and
         * resuming B 100 ms later leaves the app in the foreground.
         */
        private fun determineBackgroundStatus() {
            Handler().postDelayed({
                if (applicationBackground == false
                        && currentActivityReference == null)
                {
                    applicationBackground = true
                    onEnterBackgorund()
                }
            }, INTERVAL_BACKGROUND_STATE_CHANGE)
        }

        /**
         * On return to the foreground, a logged-in user who is not a SalesPerson gets the tracker
         * and data services started again. startDataService starts the tracker once more, which a
         * running service receives as another start command.
         */
        private fun onEnterForeground() {
            if (instance.checkLogin() && !instance.userType.equals("SalesPerson", ignoreCase = true)) {
                Log.d("CacheData ", "Start")
                instance.startTrackerService(instance.applicationContext);
                instance.startDataService(instance.applicationContext)
            }
        }

        private fun onEnterBackgorund() {
        }

        /**
         * Set to true in onCreate.
         */
        @JvmField
        var launchApp = false

    }

    /**
     * Reads the long value first. If it is 0, a string under the same key is used when non-empty,
     * and "0" otherwise. For example, a stored long of 5 gives "5".
     */
    fun getReleaseFormsCount(): String {
        val res = readLongPreference("release_form_count", 0).toString()
        if (res.equals("0",true)){
            val formCount = readStringPreferencePartial("release_form_count")
            if (formCount.length>0){
                return formCount
            }
            return  "0"
        }
        return res
    }

    /**
     * The argument must be a decimal integer. Null becomes the text null and, like any other
     * non-number, makes toInt throw NumberFormatException.
     */
    fun setReleaseFormsCount(formCount: String?) {
         writeLongPreference("release_form_count", formCount.toString().toInt().toLong())
    }

    /**
     * Release forms flag, false by default, read through the Partial reader.
     */
    fun getFormsEnabled(): Boolean {
        return PreferenceDataAccess.readBooleanPreferencePartial("enable_release_forms", false)
    }

    fun setFormsEnabled(formsEnabled: Boolean) {
        PreferenceDataAccess.writeBooleanPreference("enable_release_forms", formsEnabled)
    }

    fun setCustomFormEnabled(enable_custom_forms: Boolean) {
        PreferenceDataAccess.writeBooleanPreference("enable_custom_forms", enable_custom_forms)
    }

    val enableCustomForms: Boolean
        get() = PreferenceDataAccess.readBooleanPreferencePartial("enable_custom_forms", false)

    /**
     * The survey and signature flags below default to false, except enableDeclineSurvey, which
     * reads true when never written.
     */
    var disableSignature: Boolean
        get() = PreferenceDataAccess.readBooleanPreferencePartial("disable_signature", false)
        set(disable_signature) {
            PreferenceDataAccess.writeBooleanPreference("disable_signature", disable_signature)
        }

    var emailOnlySurvey: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("enable_email_only_survey", false)
        set(value) {
            PreferenceDataAccess.writeBooleanPreference("enable_email_only_survey", value)
        }

    var enableSignatureOnSurvey: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("enable_signature_on_survey", false)
        set(value) {
            PreferenceDataAccess.writeBooleanPreference("enable_signature_on_survey", value)
        }

    var enableMobileSurvey: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("enable_mobile_survey", false)
        set(value) {
            PreferenceDataAccess.writeBooleanPreference("enable_mobile_survey", value)
        }

    var enableDeclineSurvey: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("enable_decline_survey", true)
        set(value) {
            PreferenceDataAccess.writeBooleanPreference("enable_decline_survey", value)
        }

    var signatureUriPath: String
        get() {
            return PreferenceDataAccess.readStringPreference("signature_uri_path", "")
        }
        set(uriPath) {
            PreferenceDataAccess.writeStringPreference("signature_uri_path", uriPath)
        }

    /**
     * Deletes the file at the given path. File(null) throws NullPointerException, while a missing
     * file only makes delete return false, which is printed.
     */
    fun deleteSignatureFile(fileUri:String?){
        val file = File(fileUri)
        val response = file.delete()
        println("File deleted response :$response")
    }

    var endLocation: String?
        get() {
            return PreferenceDataAccess.readStringPreference("end_location", "")
        }
        set(location) {
            PreferenceDataAccess.writeStringPreference("end_location", location)
        }

    /**
     * Write side of the DVIR flag. enableDVIr reads enable_dvir_forms back.
     */
    fun setEnableDVIR(enable_dvir: Boolean) {
        PreferenceDataAccess.writeBooleanPreference("enable_dvir_forms", enable_dvir)
    }

    var enableLineItemNumber: Boolean
        get() = PreferenceDataAccess.readBooleanPreferencePartial(
            "enable_line_item_number",
            false
        )
        set(line_item_number) {
            PreferenceDataAccess.writeBooleanPreference(
                "enable_line_item_number",
                line_item_number
            )
        }

    var enableTruckDriverLogs: Boolean
        get() = PreferenceDataAccess.readBooleanPreferencePartial(
            "enable_truck_driver_logs",
            false
        )
        set(driver_logs) {
            PreferenceDataAccess.writeBooleanPreference("enable_truck_driver_logs", driver_logs)
        }

    /**
     * Customer pickup, like order-level OTP, stops startTrackerService from starting GPS tracking.
     */
    var enableCustomerPickup: Boolean
        get() = PreferenceDataAccess.readBooleanPreferencePartial("customer_pickup", false)
        set(customer_pickup) {
            PreferenceDataAccess.writeBooleanPreference("customer_pickup", customer_pickup)
        }

    var enableCustomerPickupV2: Boolean
        get() = PreferenceDataAccess.readBooleanPreferencePartial("customer_pickup_v2", false)
        set(value) {
            PreferenceDataAccess.writeBooleanPreference("customer_pickup_v2", value)
        }

    var enableDriverCustomerContact: Boolean
        get() = PreferenceDataAccess.readBooleanPreferencePartial("driver_customer_contact",false)
        set(value) {
            PreferenceDataAccess.writeBooleanPreference("driver_customer_contact",value)
        }

    /**
     * Null, or any text containing null such as "null", is stored as an empty string.
     */
    var driverContact: String?
        get() = PreferenceDataAccess.readStringPreference("driver_contact", "")
        set(value) {
            if (value != null && !value.contains("null")) {
                PreferenceDataAccess.writeStringPreference("driver_contact", value)
            } else {
                PreferenceDataAccess.writeStringPreference("driver_contact", "")
            }
        }

    var customerContactPhone: String?
        get() = PreferenceDataAccess.readStringPreference("customer_contact_phone", "")
        set(value) {
            PreferenceDataAccess.writeStringPreference("customer_contact_phone",value)
        }

    var enableGPSBasedHOS: Boolean
        get() = PreferenceDataAccess.readBooleanPreferencePartial("enable_gps_based_hos", false)
        set(gps_based_hos) {
            PreferenceDataAccess.writeBooleanPreference("enable_gps_based_hos", gps_based_hos)
        }

    fun setEnbledMobileBarcode(enable_mobile_barcode: Boolean) {
        PreferenceDataAccess.writeBooleanPreference("enable_mobile_barcode", enable_mobile_barcode)
    }

    val enableMobileBarcode: Boolean
        get() = PreferenceDataAccess.readBooleanPreferencePartial("enable_mobile_barcode", false)

    /**
     * clearCache() removes this flag and the track widget and socket.io settings below.
     */
    var enableCODWithSquare: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("enable_cod_with_square", false)
        set(value) {
            PreferenceDataAccess.writeBooleanPreference("enable_cod_with_square", value)
        }

    var trackWidgetChannelName: String?
        get() {
            return PreferenceDataAccess.readStringPreference("track_widget_channel_name", "")
        }
        set(channelName) {
            PreferenceDataAccess.writeStringPreference("track_widget_channel_name", channelName)
        }

    var trackWidgetEventName: String?
        get() = PreferenceDataAccess.readStringPreference("track_widget_event_name", "")
        set(eventName) {
            PreferenceDataAccess.writeStringPreference("track_widget_event_name", eventName)
        }

    var socketIOPath: String?
        get() = PreferenceDataAccess.readStringPreference("socketio_path", "")
        set(path) {
            PreferenceDataAccess.writeStringPreference("socketio_path", path)
        }

    var socketIOToken: String?
        get() = PreferenceDataAccess.readStringPreference("socketio_token", "")
        set(token) {
            PreferenceDataAccess.writeStringPreference("socketio_token", token)
        }

    var isEnableTrackWidgetTruckAnimation: Boolean
        get() {
            return PreferenceDataAccess.readBooleanPreference(
                    "enable_track_widget_truck_animation",
                    false
            )
        }
        set(enable_track_widget_truck_animation) {
            PreferenceDataAccess.writeBooleanPreference(
                    "enable_track_widget_truck_animation",
                    enable_track_widget_truck_animation)
        }

    var isSocketIOEnabled: Boolean
        get() {
            return PreferenceDataAccess.readBooleanPreference("socketio_enabled", false)
        }
        set(socketio_enabled) {
            PreferenceDataAccess.writeBooleanPreference("socketio_enabled", socketio_enabled)
        }

    fun setClientBasedSurvey(client_based_survey: Boolean) {
        PreferenceDataAccess.writeBooleanPreference("client_based_survey", client_based_survey)
    }

    fun isClientBasedSurveyEnabled(): Boolean {
        return PreferenceDataAccess.readBooleanPreference("client_based_survey", false)
    }

    var enableMobileDelayReason: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("enable_mobile_delay_reason", false)
        set(mobile_delay_reason) {
            PreferenceDataAccess.writeBooleanPreference(
                    "enable_mobile_delay_reason",
                    mobile_delay_reason)
        }

    var mandatoryPictureRequired: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("mobile_mandatory_picture", false)
        set(mobile_mandatory_picture) {
            PreferenceDataAccess.writeBooleanPreference(
                    "mobile_mandatory_picture",
                    mobile_mandatory_picture)
        }

    var mobileActiveStop: Boolean
        get() {
            return PreferenceDataAccess.readBooleanPreference("mobile_active_stop", false)
        }
        set(mobile_active_stop) {
            PreferenceDataAccess.writeBooleanPreference("mobile_active_stop", mobile_active_stop)
        }

    var enableQuickStop: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("enable_quick_stop", false)
        set(quick_stop) {
            PreferenceDataAccess.writeBooleanPreference("enable_quick_stop", quick_stop)
        }

    var disableCheckAllItems: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("disable_check_all_items", false)
        set(disable_check_all_items) {
            PreferenceDataAccess.writeBooleanPreference("disable_check_all_items", disable_check_all_items)
        }

    var enableFinishedStopAtBottom: Boolean
        get() {
            return PreferenceDataAccess.readBooleanPreference("enable_finished_stop_at_bottom", false)
        }
        set(finished_stop_at_bottom) {
            PreferenceDataAccess.writeBooleanPreference("enable_finished_stop_at_bottom",
                    finished_stop_at_bottom)
        }

    var enableItemScan: Boolean
        get() {
            return PreferenceDataAccess.readBooleanPreference("enable_item_scan", false)
        }
        set(item_scan) {
            PreferenceDataAccess.writeBooleanPreference("enable_item_scan", item_scan)
        }

    /**
     * Besides its own use, this flag makes login fall back to the OTP phone number and keeps
     * startTrackerService from starting GPS.
     */
    var enableOrderLevelOtp: Boolean
        get() {
            return PreferenceDataAccess.readBooleanPreference("enable_order_level_otp", false)
        }
        set(order_level_otp) {
            PreferenceDataAccess.writeBooleanPreference("enable_order_level_otp", order_level_otp)
        }

    /**
     * The login getter reads this when order-level OTP is on and no login is stored.
     */
    var orderLevelOtpLoginPhoneNumber : String?
        get() {
            return PreferenceDataAccess.readStringPreference("order_level_otp_phone","")
        }
        set(phone) {
            PreferenceDataAccess.writeStringPreference("order_level_otp_phone",phone)
        }
    var enable_sku_number_scan: Boolean
        get() {
            return PreferenceDataAccess.readBooleanPreference("enable_sku_number_scan", false)
        }
        set(scan_option) {
            PreferenceDataAccess.writeBooleanPreference("enable_sku_number_scan", scan_option)
        }

    var proof_for_unable_to_complete: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("proof_for_unable_to_complete", false)
        set(value) {
            PreferenceDataAccess.writeBooleanPreference("proof_for_unable_to_complete",
                    value)
        }

    var proof_for_unable_to_start: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("proof_for_unable_to_start", false)
        set(value) {
            PreferenceDataAccess.writeBooleanPreference("proof_for_unable_to_start",
                    value)
        }

    var enbleCamScanner: Boolean
        get() = PreferenceDataAccess.readBooleanPreferencePartial("enable_cam_scanner", false)
        set(scanner) {
            PreferenceDataAccess.writeBooleanPreference("enable_cam_scanner", scanner)
        }
    /**
     * Defaults to "Auto" when never written.
     */
    var camScannerOption: String?
        get() = PreferenceDataAccess.readStringPreference("cam_scanner_option", "Auto")
        set(option) {
            PreferenceDataAccess.writeStringPreference("cam_scanner_option", option)
        }
    var enableDocumentScanner: Boolean
        get() = PreferenceDataAccess.readBooleanPreferencePartial("enable_document_scanner", false)
        set(scanner) {
            PreferenceDataAccess.writeBooleanPreference("enable_document_scanner", scanner)
        }
    var enableStartFinishRoute: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("enable_start_finish_route", false)
        set(value) {
            PreferenceDataAccess.writeBooleanPreference("enable_start_finish_route", value)
        }

    var awsAccessKey: String
        get() {
            return PreferenceDataAccess.readStringPreference("aws_access_key", "")
        }
        set(accesskey) {
            PreferenceDataAccess.writeStringPreference("aws_access_key", accesskey)
        }

    var awsSecretKey: String
        get() {
            return PreferenceDataAccess.readStringPreference("aws_secret_key", "")
        }
        set(seacretkey) {
            PreferenceDataAccess.writeStringPreference("aws_secret_key", seacretkey)
        }

    var awsBucketName: String
        get() {
            return PreferenceDataAccess.readStringPreference("aws_bucket_name", "")
        }
        set(bucket_name) {
            PreferenceDataAccess.writeStringPreference("aws_bucket_name", bucket_name)
        }
    var unitName: String?
        get() {
            return PreferenceDataAccess.readStringPreference("unit_name", "")
        }
        set(unit_name) {
            PreferenceDataAccess.writeStringPreference("unit_name", unit_name)
        }

    var fcmRegID: String
        get() {
            return PreferenceDataAccess.readStringPreference("fcm_regid", "")
        }
        set(regid) {
            PreferenceDataAccess.writeStringPreference("fcm_regid", regid)
        }


    var enbleGroupedSiblingApp: Boolean
        get() {
            return PreferenceDataAccess.readBooleanPreferencePartial("group_sibling_for_app", false)
        }
        set(group_sibling_app) {
            PreferenceDataAccess.writeBooleanPreference("group_sibling_for_app", group_sibling_app)
        }

    var enableMobileSendReceiptChecked: Boolean
        get() {
            return PreferenceDataAccess.readBooleanPreference("enable_mobile_send_receipt_checked", false)
        }
        set(enable_mobile_send_receipt_checked) {
            PreferenceDataAccess.writeBooleanPreference("enable_mobile_send_receipt_checked", enable_mobile_send_receipt_checked)
        }

    var enableMobileSendReceipt: Boolean
        get() {
            return PreferenceDataAccess.readBooleanPreference("enable_mobile_send_receipt", false)
        }
        set(enable_mobile_send_receipt) {
            PreferenceDataAccess.writeBooleanPreference("enable_mobile_send_receipt", enable_mobile_send_receipt)
        }


    val enableDVIr: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("enable_dvir_forms", false)

    /**
     * Asks a fresh LocationManager rather than the field set in onCreate. Returns "1" when the GPS
     * provider is on and "0" otherwise.
     */
    fun checkGPSStatus(): String {
        var gpsStatus = "0"
        val locationManager =
                getSystemService(LOCATION_SERVICE) as LocationManager
        println("Getting gps Status :" + locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) gpsStatus =
                "0" else gpsStatus = "1"
        return gpsStatus
    }

    /**
     * String flag. getServiceRouteIBasedOnDate treats the text true, in any letter case, as driver
     * login being on.
     */
    var enableDriverLogin: String
        get() = PreferenceDataAccess.readStringPreferencePartial("login_driver", "")
        set(login_driver) {
            PreferenceDataAccess.writeStringPreference("login_driver", login_driver)
        }

    var enableArrivalNotification : Boolean
        get() = PreferenceDataAccess.readBooleanPreference("enable_arrival_notification",false)
        set(value) {
            PreferenceDataAccess.writeBooleanPreference("enable_arrival_notification",value)
        }

    var pfSelectionDate : String
        get() = PreferenceDataAccess.readStringPreference("PfSelectionDate","")
        set(value) {
            PreferenceDataAccess.writeStringPreference("PfSelectionDate",value)
        }
    var enableYesterdayFlag : Boolean
        get() = PreferenceDataAccess.readBooleanPreference("enable_yesterday_flag",false)
        set(value) {
            PreferenceDataAccess.writeBooleanPreference("enable_yesterday_flag",value)
        }
    var enableVideoUploadFlag : Boolean
        get() = PreferenceDataAccess.readBooleanPreference("enable_video_upload",false)
        set(value) {
            PreferenceDataAccess.writeBooleanPreference("enable_video_upload",value)
        }
    /**
     * Route ids per day are stored under service_route_id_ plus the date string. That string must
     * match the form later passed to getServiceRouteIBasedOnDate.
     */
    fun setServiceRouteIBasedOnDate(date: String, route_id: String?){
        PreferenceDataAccess.writeStringPreference("service_route_id_$date", route_id)
    }

    /**
     * Picks the route for a day in this order. First, for a business type equal to Velocity in any
     * case with a loaded route, it uses that route's id. Next, under driver login with multi-route
     * enabled and a non-empty selectedRouteId, it uses the selected id unless selectedRoute is
     * true. With selectedRoute and multi-day routing, it uses the selected id when the day lies in
     * the route's span, otherwise the per-day id. In all other cases it uses the per-day id, or
     * "0" when none was stored.
     */
    fun getServiceRouteIBasedOnDate(date: String, selectedRoute: Boolean = false): String?{
            val route = this.route
            var routeId: String?
            if (businessType.equals("Velocity",true) && route != null) {
                routeId = route.route_id
            } else if(enableDriverLogin.equals("true",true) && Utils.isMultiRouteEnabled() && selectedRouteId.isNotEmpty()) { // driver login with multiple routes
                if (!selectedRoute){
                    routeId = selectedRouteId

                } else {
                    // Without multi-day routing, an explicit selectedRoute request always uses the
                    // per-day id.
                    if (enableMultiDayRouting) {
                        val sOMgr = ServiceOrderManager(this)
                        try {
                            val selectedRouteData  = sOMgr.getServiceRouteBasedOnRouteId(selectedRouteId)
                            // The date is parsed with Utils.getCalendarFromMMDDYYYY and cut to
                            // midnight, so the checks below compare whole days. Text that does not
                            // parse throws at !!, and the catch turns that into the selected route
                            // id.
                            val selectedDate = Utils.getCalendarFromMMDDYYYY(date)!!
                            selectedDate.set(Calendar.HOUR_OF_DAY, 0)
                            selectedDate.set(Calendar.MINUTE, 0)
                            selectedDate.set(Calendar.SECOND, 0)
                            selectedDate.set(Calendar.MILLISECOND, 0)
                            val selectedDateStr = Utils.getDateAsYMD(selectedDate)
                            // Suppose startDate and endDate are the route's first and last day,
                            // running from day 3 to day 5. Day 3 matches the first check, day 4
                            // the second and day 5 the third. Days 2 and 6 fall through to the
                            // per-day id.
                            val startDate = Utils.getEndDate(selectedRouteData?.date)
                            val endDate = Utils.getEndDate(selectedRouteData?.end_date)
                            //if selected date is the start date and end date is after it
                            if (selectedDateStr.equals(selectedRouteData?.date, ignoreCase = true) && endDate.after(selectedDate)) {
                                routeId = selectedRouteId
                            }//if selected date > start date and < end date
                            else if (startDate.before(selectedDate) && endDate.after(selectedDate)) {
                                routeId = selectedRouteId
                            }//if selected date is after the start date and is the end date
                            else if (startDate.before(selectedDate) && selectedDateStr.equals(selectedRouteData?.end_date, true)) {
                                routeId = selectedRouteId
                            } else { //otherwise use the route id stored for the date
                                // With no id stored for the day, this gives "0".
                                routeId = PreferenceDataAccess.readStringPreference("service_route_id_$date", "0")
                            }
                        } catch (ex: Exception) {
                            // Any exception in the route lookup or the date handling falls back to
                            // the selected route id rather than the per-day one.
                            ex.printStackTrace()
                            routeId = selectedRouteId
                        }

                    } else {
                        routeId = PreferenceDataAccess.readStringPreference("service_route_id_$date", "0")
                    }
                }
            } else {
                routeId = PreferenceDataAccess.readStringPreference("service_route_id_$date", "0")
            }
        return routeId

    }

    /**
     * Age verification and contact-free confirmation are per-order booleans keyed by the order id.
     * A null id gives keys ending in null.
     */
    fun setServiceOrderAgeVerified(order_id: String, value: Boolean){
        PreferenceDataAccess.writeBooleanPreference("service_order_verify_$order_id", value)
    }

    fun getServiceOrderAgeVerified(order_id: String?): Boolean {
        return PreferenceDataAccess.readBooleanPreference("service_order_verify_$order_id", false)
    }

    fun setOrderIdContactFreeConfirm(order_id: String, value: Boolean){
        PreferenceDataAccess.writeBooleanPreference("confirm_$order_id", value)
    }

    fun getOrderIdContactFreeConfirm(order_id: String?): Boolean {
        return PreferenceDataAccess.readBooleanPreference("confirm_$order_id", false)
    }

    /**
     * Removes the confirmation key through removeKey, which prints a failure rather than throwing
     * it.
     */
    fun removeOrderIdContactFreeConfirm(order_id: String?) {
        removeKey("confirm_$order_id")
    }

    var businessSurveyQuestions: String
        get() = PreferenceDataAccess.readStringPreference("business-survey-questions", "")
        set(businessSurveyQuestions) {
            writePreference("business-survey-questions", businessSurveyQuestions)
        }

    /**
     * Count kept as text, reading "0" when never written.
     */
    var activeRouteCount: String
        get() = PreferenceDataAccess.readStringPreference("active_routes_count", "0")
        set(value) {
            writePreference("active_routes_count", value)
        }

    var businessRequiredForms: String
        get() = PreferenceDataAccess.readStringPreference("business-required-forms", "")
        set(businessRequiredForms) {
            writePreference("business-required-forms", businessRequiredForms)
        }

    var geoTabServer: String
        get() = PreferenceDataAccess.readStringPreference("geo_tab_server", "")
        set(geoTabServer) {
            writePreference("geo_tab_server", geoTabServer)
        }

    var geoTabSessionId: String
        get() = PreferenceDataAccess.readStringPreference("geo_tab_session_id", "")
        set(geoTabSessionId) {
            writePreference("geo_tab_session_id", geoTabSessionId)
        }

    /**
     * getServiceRouteIBasedOnDate reads this. An empty value skips the multi-route branch there.
     */
    var selectedRouteId: String
        get() = PreferenceDataAccess.readStringPreference("selected_route_id", "")
        set(selectedRouteId) {
            writePreference("selected_route_id", selectedRouteId)
        }

    var selectedActiveRouteId: String
        get() = PreferenceDataAccess.readStringPreference("selected_active_route_id", "")
        set(activeRouteId) {
            writePreference("selected_active_route_id", activeRouteId)
        }

    var geoTabDatabase: String
        get() = PreferenceDataAccess.readStringPreference("geo_tab_database", "")
        set(geoTabDatabase) {
            writePreference("geo_tab_database", geoTabDatabase)
        }

    var geoTabUserName: String
        get() = PreferenceDataAccess.readStringPreference("geo_tab_username", "")
        set(geoTabUserName) {
            writePreference("geo_tab_username", geoTabUserName)
        }

    /**
     * Defaults to "prev" when never written.
     */
    var internalLoginFlag: String
        get() = PreferenceDataAccess.readStringPreference("internalLogin1", "prev")
        set(internalLogin) {
            writePreference("internalLogin1", internalLogin)
        }

    var enableCOD: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("enable_cod", false)
        set(value) {
            PreferenceDataAccess.writeBooleanPreference("enable_cod", value)
        }


    var enableScheduleDelivery: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("enable_schedule_delivery", false)
        set(value) {
            PreferenceDataAccess.writeBooleanPreference("enable_schedule_delivery", value)
        }

    var enableItemReceiveSupport: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("enable_item_receive_support", false)
        set(value) {
            PreferenceDataAccess.writeBooleanPreference("enable_item_receive_support", value)
        }

    var enable_mobile_driver_multi_route: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("enable_mobile_driver_multi_route", false)
        set(value) {
            PreferenceDataAccess.writeBooleanPreference("enable_mobile_driver_multi_route", value)
        }

    var enable_employee_24hour_time: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("enable_employee_24hour_time", false)
        set(enable_employee_24hour_time) {
            PreferenceDataAccess.writeBooleanPreference("enable_employee_24hour_time", enable_employee_24hour_time)
        }

    var enablePodReceipts: Boolean
        get() = PreferenceDataAccess.readBooleanPreference("enable_pod_receipts", false)
        set(value) {
            PreferenceDataAccess.writeBooleanPreference("enable_pod_receipts", value)
        }
}
