/*
 * Shows a dialog-styled screen for one service order, read from intent extras, with buttons to
 * open the order's details, close the screen, or start navigation to the order's coordinates. The
 * navigation button picks a target app from the cached "customMap" preference: Brilabex, Waze, or
 * Google Maps otherwise. On the Brilabex fleet path, OrderWayPoints fetches the order's waypoints
 * in the background and stores them in waypoints; navigateBrilabexPf then builds an itinerary of
 * via points plus the final destination. The Brilabex Api connection is set up in onCreate and
 * onRestart, connected in onStart and dropped in onStop, and shouldDisconnectBrilabexOnStop keeps
 * it open while fleet navigation waits for the callback event.
 */
package com.caldetia.servicemanager

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.RemoteException
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import androidx.core.util.Pair
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.brilabex.sdk.remoteapi.Api
import com.brilabex.sdk.remoteapi.ApiCallback
import com.brilabex.sdk.remoteapi.ApiItinerary
import com.brilabex.sdk.remoteapi.ApiOptions
import com.brilabex.sdk.remoteapi.exception.GeneralException
import com.brilabex.sdk.remoteapi.model.Options
import com.brilabex.sdk.remoteapi.model.StopOffPoint
import java.net.URLEncoder
import org.json.JSONException
import org.json.JSONObject

class CustomDialogActvity : Activity(), View.OnClickListener {

    private var detailButton: Button? = null
    private var mapButton: Button? = null
    private var imgClose: ImageView? = null
    /**
     * Order identity and destination come only from the launching intent in onCreate; latitude and
     * longitude default to 0.0 when the extras are absent.
     */
    private var order_id: String? = null
    private var order_number: String? = null
    private var address: String? = null
    private var latitude: Double = 0.toDouble()
    private var longitude: Double = 0.toDouble()
    private var res: Resources? = null
    private var cacheData: CacheData? = null
    /**
     * Raw JSON array text filled by OrderWayPoints. An empty string means no via points, and
     * startBrilabexNavigation then routes to the destination only.
     */
    private var waypoints = ""
    private lateinit var customProgressDialog: CustomProgressDialog
    /**
     * Gates onStart, onStop and onRestart. It stays true except between navigateBrilabexPf
     * clearing it and the fleet app either running at once or sending the awaited event.
     */
    private var shouldDisconnectBrilabexOnStop = true

    /**
     * Only onEvent acts. The connect and disconnect notifications are ignored, so the screen never
     * tracks connection state itself.
     */
    private val brilabexApiCallback = object : ApiCallback {
        override fun onServiceConnected() {

        }

        override fun onServiceDisconnected() {

        }

        override fun onEvent(event: Int, data: String) {
            when (event) {
                1010 -> {
                    // Acts only after navigateBrilabexPf cleared the flag. Restoring the flag
                    // after disconnecting means later stops disconnect as usual.
                    if (!shouldDisconnectBrilabexOnStop) {
                        startBrilabexNavigation()
                        Api.getInstance().disconnect()
                        shouldDisconnectBrilabexOnStop = true
                    }

                }
                else -> {
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.map_dialog_new)
        res = resources
        // Casting the application object means this activity only works inside an app whose
        // Application class is CacheData; otherwise the cast throws here.
        cacheData = application as CacheData

        // The instance is set up on every create and again on restart, and onStart connects it.
        // onStop drops the connection unless navigateBrilabexPf has cleared the flag.
        Api.init(
            this,
            "com.brilabex.fleet",
            "com.brilabex.fleet.BrilabexService",
            brilabexApiCallback
        )

        customProgressDialog = CustomProgressDialog(this)
        // The three views are nullable casts, so a layout without one of these ids leaves that
        // button without a listener instead of failing.
        this.detailButton = findViewById<View>(R.id.detail_button) as Button?
        this.mapButton = findViewById<View>(R.id.map_button) as Button?
        this.imgClose = findViewById<View>(R.id.map_dialog_close) as ImageView?
        this.detailButton?.setOnClickListener(this)
        this.mapButton?.setOnClickListener(this)
        this.imgClose?.setOnClickListener(this)

        order_id = intent.getStringExtra("order_id")
        order_number = intent.getStringExtra("order_number")
        latitude = intent.getDoubleExtra("latitude", 0.0)
        longitude = intent.getDoubleExtra("longitude", 0.0)
        address = intent.getStringExtra("address")

    }

    override fun onClick(v: View) {
        // The three checks are independent identity tests against the stored views, so exactly one
        // branch runs for a click on one of them.
        if (v === detailButton) {
            // The detail screen is started through CacheData, not through this activity, so
            // FLAG_ACTIVITY_NEW_TASK is needed for a start from a non-Activity context.
            val intent = Intent("com.caldetia.servicemanager.service_order_detail")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("order_id", order_id)
            getCacheData()?.startActivityIntent(intent)
            finish()
        }

        if (v === imgClose) {
            finish()
        }

        if (v === mapButton) {
            getDirections()
        }
    }

    /**
     * Falls back to the application context when onCreate has not set cacheData yet; the same
     * CacheData cast applies.
     */
    private fun getCacheData(): CacheData? {

        if (cacheData == null) {
            cacheData = applicationContext as CacheData
        }

        return cacheData
    }

    /**
     * Any exception in the chosen branch is only printed, so a failed launch leaves this screen
     * open with no message, except where a branch shows its own error.
     */
    private fun getDirections() {


        try {

            val enablePF = cacheData?.enablePrivateFleet
            val enableBrilabexPF = cacheData?.enableBrilabexFleetSupport
            // Kotlin's nullable equals returns false for a null preference, so a missing
            // "customMap" falls through both tests to the Google Maps branch.
            if (cacheData?.getStringPreference("customMap").equals("Brilabex", ignoreCase = true)) {
                // Either flag sends the request through the fleet app's waypoint fetch. Without a
                // flag, or without the fleet app installed, the consumer Brilabex app is opened
                // instead.
                if (enablePF == true || enableBrilabexPF == true) {
                    if (Utils.appInstalledOrNot(this, BRILABEX_FLEET_PACKAGE)) {
                        if (Utils.isInternetAvailable(this)) {
                            // Starts the waypoint fetch. Navigation continues in
                            // OrderWayPoints.onPostExecute, not here.
                            OrderWayPoints(this).execute()
                        } else {
                            Utils.showErrorMessage(
                                this,
                                res?.getString(R.string.no_internet),
                                res?.getString(R.string.no_internet_msg)
                            )
                        }

                    } else {
                        customBrilabexMap()
                    }
                } else {
                    customBrilabexMap()
                }

            } else if (cacheData?.getStringPreference("customMap")
                    .equals("Waze", ignoreCase = true)
            ) {
                // Create and initialize Waze intent to launch Waze Navigation App
                try {
                    if (Utils.appInstalledOrNot(this, "com.waze")) {
                        val intentWaze = packageManager.getLaunchIntentForPackage("com.waze")
                        intentWaze?.data = Uri.parse(
                            "waze://?navigate=yes&ll=" + latitude + "," + longitude
                        )

                        startActivity(intentWaze)

                    } else {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze")
                            )
                        )
                    }
                } catch (e: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(
                                "market://details?id=com.waze"
                            )
                        )
                    )
                }

            } else {

                // The google.navigation URI is bound to the Maps package, so resolveActivity only
                // succeeds when Maps is installed; otherwise the install dialog is offered.
                val gmmIntentUri = Uri.parse("google.navigation:ll=$latitude,$longitude")
                val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                mapIntent.setPackage("com.google.android.apps.maps")
                mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                if (mapIntent.resolveActivity(packageManager) != null) {
                    getCacheData()?.startActivity(mapIntent)
                } else {
                    mapInstallDialog()
                }
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    private fun mapInstallDialog() {


        // Builds a dialog that offers to open the store search for Google Maps. Install and cancel
        // both close it, and only install starts the store.
        val mapInstallDialog = Dialog(this)
        mapInstallDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mapInstallDialog.setContentView(R.layout.map_install_dialog)
        mapInstallDialog.setCancelable(true)

        val install = mapInstallDialog.findViewById<View>(R.id.ok_button) as Button
        val cancel = mapInstallDialog.findViewById<View>(R.id.cancel_button) as Button
        val actvity = this
        install.setOnClickListener { v ->
            mapInstallDialog.cancel()
            val goToMarket = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://search?q=pname:com.google.android.apps.maps")
            )
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Like the other launches through CacheData, this relies on the NEW_TASK flag added
            // just above.
            actvity.getCacheData()?.startActivity(goToMarket)
        }

        cancel.setOnClickListener { v -> mapInstallDialog.cancel() }

        // The listener returns true for every key, so the dialog consumes the back key and does
        // not cancel on it despite setCancelable(true).
        mapInstallDialog.setOnKeyListener { dialog, keyCode, event -> true }

        mapInstallDialog.show()

    }

    /**
     * Opens the consumer Brilabex app with a google.navigation URI that also carries the
     * URL-encoded address as q, or its store page when it is missing. Any exception, e.g. encode
     * throwing on a null address, shows the error dialog.
     */
    private fun customBrilabexMap() {
        try {
            if (Utils.appInstalledOrNot(this, "com.brilabex.aura")) {
                val intentBrilabex = packageManager.getLaunchIntentForPackage("com.brilabex.aura")
                intentBrilabex?.data = Uri.parse(
                    "google.navigation:ll=" + latitude + "," + longitude + "&q=" + URLEncoder.encode(address, "UTF-8")
                )

                startActivity(intentBrilabex)
            } else {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW, Uri.parse("market://details?id=com.brilabex.aura")
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showErrorMessage(
                this,
                "Service not available !",
                "Please try again !"
            )
        }

    }

    private fun navigateMapsPf() {
        val destination = latitude.toString() + "," + longitude.toString()
        val parser = JsonParser()
        val jsonArray = parser.parse(this.waypoints).asJsonArray
        val sourcesList = ArrayList<String>()
        for (element in jsonArray) {
            val jsonObject = element.asJsonObject
            sourcesList.add(jsonObject.get("lat").asString + "," + jsonObject.get("lng").asString)
        }

        val stops = TextUtils.join("|", sourcesList)

        val gmmIntentUri =
            Uri.parse(String.format("https://www.google.com/maps/dir/?api=1&destination=%s&waypoints=%s&dir_action=navigate", destination, stops))

        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        mapIntent.setClassName(
            "com.google.android.apps.maps",
            "com.google.android.maps.MapsActivity"
        )
        if (mapIntent.resolveActivity(packageManager) == null) {
            Utils.showErrorMessage(
                this,
                "Service not available !",
                "Please install the Google Map and try again !"
            )
            return
        }
        mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        getCacheData()?.startActivity(mapIntent)
    }

    /**
     * Fleet navigation has two routes. If the fleet app is already running, the itinerary is sent
     * now and the flag restored. Otherwise the flag stays false, so onStop keeps the connection
     * open and the callback event starts navigation later.
     */
    private fun navigateBrilabexPf() {
        try {
            Api.getInstance().show(false)
            // Cleared before the running check so that the callback path can take over when the
            // app is not yet running. If show throws, the flag is never cleared.
            shouldDisconnectBrilabexOnStop = false
            if (isBrilabexFleetRunning) {
                startBrilabexNavigation()
                shouldDisconnectBrilabexOnStop = true
            }
        } catch (ex: RemoteException) {
            ex.printStackTrace()
        } catch (ex: IllegalStateException) {
            ex.printStackTrace()
        }

    }

    /**
     * Converts degrees to integers by multiplying by 100000 and truncating toward zero, e.g.
     * 40.123456 becomes 4012345 and -73.987654 becomes -7398765.
     */
    private fun startBrilabexNavigation() {
        // Coordinates are passed to Brilabex as degrees * 100000, ordered (lat, lng) in the pair
        val finalDest = createDestinationPoint(Pair(((latitude * 100000).toInt()), ((longitude * 100000).toInt())))

        val parser = JsonParser()
        // The via points keep the order of the waypoints JSON array, and each element must have
        // "lat" and "lng" members.
        val jsonArray = if (this.waypoints.isEmpty()) JsonArray() else parser.parse(this.waypoints).asJsonArray
        val stopOffPoints = ArrayList<StopOffPoint>()
        for (element in jsonArray) {
            val jsonObject = element.asJsonObject
            val viaLat = jsonObject.get("lat").asDouble
            val viaLong = jsonObject.get("lng").asDouble

            stopOffPoints.add(
                createViaPoint(
                    Pair(
                        ((viaLat * 100000).toInt()),
                        ((viaLong * 100000).toInt())
                    )
                )
            )
        }

        // The destination is appended last, after all via points.
        stopOffPoints.add(finalDest)

        try {
            setBrilabexFleetOptions()

            // addItinerary and setRoute use the same "IT" name, so the route is set from the list
            // just added. The fleet options are applied first.
            ApiItinerary.addItinerary(stopOffPoints, "IT", 0)
            ApiItinerary.setRoute("IT", 0, 0)
        } catch (e: GeneralException) {
            e.printStackTrace()
        }
    }

    /**
     * Sets a truck attribute to 1 and the axle weight from CacheData, using -1 when no weight is
     * stored. A GeneralException is printed and navigation still proceeds.
     */
    private fun setBrilabexFleetOptions() {
        try {
            val options = Options()
            options.bUseTruckAtt = 1

            options.nTruckWeightAxle =
                if (cacheData?.getTrackWeight() != null) cacheData?.getTrackWeight()!!.toInt() else -1

            ApiOptions.changeApplicationOptions(options, 0)
        } catch (e: GeneralException) {
            e.printStackTrace()
        }

    }

    /**
     * The pair holds (lat, lng), but the constructor receives second before first, so longitude is
     * passed before latitude. This helper and createDestinationPoint differ only in the third
     * argument.
     */
    private fun createViaPoint(point: Pair<Int, Int>): StopOffPoint {
        return StopOffPoint(false, false, 4, point.second, point.first, -1, 0, "", "", "")
    }

    private fun createDestinationPoint(point: Pair<Int, Int>): StopOffPoint {
        return StopOffPoint(false, false, 2, point.second, point.first, -1, 0, "", "", "")
    }

    /**
     * Any exception, including one from an uninitialised Api, reads as not running, which sends
     * navigateBrilabexPf down the wait-for-event path.
     */
    private val isBrilabexFleetRunning: Boolean
        get() {
            try {
                return Api.getInstance().isAppRunning
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }

        }

    override fun onRestart() {
        super.onRestart()

        // onStop dropped the connection unless fleet navigation is still pending.
        if (shouldDisconnectBrilabexOnStop) {
            // Api.init runs again only when onStop disconnected. A pending fleet navigation keeps
            // the existing instance and callback.
            Api.init(
                this,
                "com.brilabex.fleet",
                "com.brilabex.fleet.BrilabexService",
                brilabexApiCallback
            )
        }
    }

    override fun onStart() {
        super.onStart()

        // Skipped while fleet navigation is pending, as the connection was kept through onStop.
        if (shouldDisconnectBrilabexOnStop) {
            try {
                Api.getInstance().connect()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onStop() {
        super.onStop()

        if (shouldDisconnectBrilabexOnStop) {
            // Skipped while fleet navigation is pending, so the event can still arrive after the
            // user has left for the fleet app.
            Api.getInstance().disconnect()
        }
    }

    /**
     * Maps a response body to its "error_code". Null, empty or unparseable text gives
     * RemoteAPI.NO_DATA, and a missing or non-integer code gives 0 through getJsonInt, e.g.
     * {"error_code":5} gives 5 and {} gives 0.
     */
    fun getResponseCode(responseStr: String?): Int = if (responseStr != null && responseStr.isNotEmpty()) {
        try {
            val itemsJSON = JSONObject(responseStr)
            getJsonInt(itemsJSON, "error_code");
        } catch (e: JSONException) {
            e.printStackTrace()
            RemoteAPI.NO_DATA
        }
    } else {
        RemoteAPI.NO_DATA
    }

    /**
     * Returns 0 when the key is missing or its value cannot be read as an int; the JSONException
     * is swallowed.
     */
    private fun getJsonInt(itemsJSON: JSONObject, key: String): Int {
        var returnInt = 0
        if (itemsJSON.has(key)) {
            try {
                returnInt = itemsJSON.getInt(key)
            } catch (e: JSONException) {

            }

        }
        return returnInt
    }

    /**
     * Fetches the order's waypoints off the main thread for the Brilabex fleet path, then always
     * hands over to navigateBrilabexPf.
     */
    inner class OrderWayPoints(private val context: Context) : AsyncTask<Void, Void, Void>() {
        private val remoteAPI: RemoteAPI

        init {
            this.remoteAPI = RemoteAPI(this@CustomDialogActvity)
        }

        override fun onPreExecute() {
            super.onPreExecute()
            customProgressDialog.start(getString(R.string.dialog_loading))
        }

        override fun doInBackground(vararg params: Void): Void? {
            // Looks up by order_number, not order_id; a null result skips parsing and returns
            // early.
            val result = remoteAPI.fetchServiceOrderWayPoints(order_number)

            try {
                val response = result ?: return null


                val itemsJSON = JSONObject(response)
                // The body is parsed twice: once here for the fields, and once inside
                // getResponseCode for the status.
                val response_code = getResponseCode(result)
                if (response_code == RemoteAPI.SUCCESS) {
                    try {
                        if (itemsJSON.has("waypoints")) {
                            // Stores the raw text of the "waypoints" value. It is written on the
                            // background thread and read after onPostExecute, which runs on the
                            // main thread once this returns.
                            waypoints = itemsJSON.getString("waypoints")
                        }

                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }

                }


            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }


        /**
         * Runs whether or not the fetch succeeded, so a failed fetch still navigates with whatever
         * waypoints holds, often just the destination.
         */
        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            try {
                customProgressDialog.stop()
                navigateBrilabexPf()

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    companion object {
        /**
         * Same package name that Api.init binds to; getDirections uses it to check that the fleet
         * app is installed.
         */
        private const val BRILABEX_FLEET_PACKAGE = "com.brilabex.fleet"
    }
}
