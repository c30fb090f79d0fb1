/*
 * Shows a day's service orders as numbered markers on a Google map and hands a chosen order to an
 * external navigation app. onCreate only requests the map asynchronously; onMapReady then runs
 * detailsMap, which draws either the single order passed in (intent has the Map extra) or every
 * order stop for the current date through loadMaps. Tapping a marker swaps its icon, pans the
 * camera and opens a dialog whose buttons lead to the order detail screen or to navigateMap. The
 * fields date, latitude, longitude, address and waypoints are shared state that drawing, the fetch
 * tasks and the navigation methods read and overwrite. The Brilabex fleet connection is opened on
 * resume and closed on stop unless a fleet navigation handoff has cleared
 * shouldDisconnectBrilabexOnStop.
 */
package com.caldetia.servicemanager

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.RemoteException
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.util.Pair

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.OnMapsSdkInitializedCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.brilabex.sdk.remoteapi.Api
import com.brilabex.sdk.remoteapi.ApiCallback
import com.brilabex.sdk.remoteapi.ApiItinerary
import com.brilabex.sdk.remoteapi.ApiOptions
import com.brilabex.sdk.remoteapi.exception.GeneralException
import com.brilabex.sdk.remoteapi.model.Options
import com.brilabex.sdk.remoteapi.model.StopOffPoint

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

import kotlin.math.pow

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements both map callbacks itself: onMapsSdkInitialized reports the renderer requested in
 * onCreate, and onMapReady starts all drawing.
 */
class MapsV2 : BaseActivity(), OnMapReadyCallback,
    OnMapsSdkInitializedCallback {

    private var refreshButton: ImageButton? = null
    private var closeBtn: ImageButton? = null
    private var prevDayButton: ImageView? = null
    private var nextDayButton: ImageView? = null
    private var searchIcon: ImageButton? = null

    private var googleMap: GoogleMap? = null
    private var res: Resources? = null
    private var textOrder: TextView? = null
    private var textJob: TextView? = null
    private var textAddress: TextView? = null
    private var dateText: TextView? = null
    private var routeScoreTextView: TextView? = null

    private lateinit var customProgressDialog: CustomProgressDialog

    /**
     * Markers in drawing order. updateMarker uses a marker's index here to replace the matching
     * entry in listLatLng, so both lists must be filled in the same order; entries are null when
     * the map was not ready.
     */
    private var markersList: MutableList<Marker?>? = null

    /**
     * Finds the order behind a tapped marker. It is keyed by the Marker object itself, so
     * updateMarker removes the old key and puts the replacement marker.
     */
    private var serviceOrdersArry: HashMap<Marker?, ServiceOrder?>? = null
    private var serviceOrderManager: ServiceOrderManager? = null
    private var serviceOrderMapFetchTask: ServiceOrderMapFetchTask? = null
    /**
     * Route date on screen. It moves only after a successful fetch in ServiceOrderMapFetchTask,
     * and detailsMap resets it to today.
     */
    private var date: Calendar? = null
    /**
     * Destination read by getDirections and customBrilabexMap. loadMaps leaves the last drawn
     * order here, loadDetailMap the single order, and navigateMap the order being navigated to.
     */
    private var address: String? = null
    private var latitude: Double? = 0.0
    private var longitude: Double? = 0.0
    private var serviceOrderDetail: ServiceOrder? = null
    private var updateServiceOrder: UpdateServiceOrder? = null
    /**
     * True when the screen shows one order opened from the detail screen; refreshButtonClicked
     * then redraws that order instead of fetching the day again.
     */
    private var isCalledFromDetail = false
    private var cacheData: CacheData? = null
    private var LOGOUT: String? = "Logout"
    /**
     * Positions of the drawn markers, kept in the same order as markersList; SetZoomlevel fits the
     * camera to them.
     */
    private var listLatLng: ArrayList<LatLng>? = null
    private var rlMapLayout: RelativeLayout? = null

    private var orderDetailBtn: Button? = null
    private var directionsBtn: Button? = null
    private val BRILABEX_FLEET_PACKAGE = "com.brilabex.fleet"
    /**
     * Cleared by navigateBrilabexPf while the fleet app takes over, so neither onStop nor
     * intiateBrilabex tears down the connection during that handoff.
     */
    private var shouldDisconnectBrilabexOnStop = true
    private var brilabexApi: Api? = null
    private var scoreLayout: LinearLayout? = null
    /**
     * JSON array text of via points filled by OrderWayPoints, each an object with lat and lng.
     * Empty means no via points, and a failed fetch leaves the earlier value in place.
     */
    private var waypoints = ""


    /**
     * Map setup is only started here: initilizeMap asks for the map asynchronously, and markers
     * are drawn later from onMapReady through detailsMap. An exception from that request is
     * printed and the screen stays up without a map.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MapsInitializer.initialize(applicationContext, MapsInitializer.Renderer.LATEST, this)
        setContentView(R.layout.new_mapsv2)
        cacheData = application as CacheData
        val btnSettings = findViewById<ImageButton>(R.id.settingsButton)
        // Settings clicks are handed to the base activity's onClick handler.
        btnSettings.setOnClickListener { view -> super@MapsV2.onClick(view) }
        res = resources
        customProgressDialog = CustomProgressDialog(this)
        LOGOUT = res?.getString(R.string.dialog_logout)
        searchIcon = findViewById(R.id.searchIcon) as ImageButton?
        searchIcon?.visibility = View.INVISIBLE
        rlMapLayout = findViewById(R.id.rlMapLayout) as RelativeLayout?
        refreshButton = findViewById<ImageButton>(R.id.refreshButton)
        // Refresh runs only with a network connection; offline it shows an error dialog on the
        // parent and refetches nothing.
        refreshButton?.setOnClickListener {
            if (Utils.isInternetAvailable(this@MapsV2)) {
                this@MapsV2.refreshButtonClicked()
            } else {
                Utils.showErrorMessage(
                    this@MapsV2.parent,
                    res?.getString(R.string.dialog_failure_network_title),
                    res?.getString(R.string.unable_to_connect_on_upload)
                )
            }
        }
        // Starts on today; detailsMap sets it again once the map is ready.
        date = Utils.today()
        prevDayButton = findViewById<ImageView>(R.id.prevDayButton)
        prevDayButton?.setOnClickListener { this@MapsV2.prevDayButtonClicked() }
        nextDayButton = findViewById<ImageView>(R.id.nextDayButton)
        nextDayButton?.setOnClickListener { this@MapsV2.nextDayButtonClicked() }
        routeScoreTextView = findViewById(R.id.routeScoreTextView) as TextView?
        scoreLayout = findViewById(R.id.scoreLayout) as LinearLayout?
        try {
            initilizeMap()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        dateText = findViewById(R.id.dateText) as TextView?
        serviceOrderManager = ServiceOrderManager(this)
    }

    /**
     * Sets the day arrows for the given date. In read-only route mode today shows only the next
     * arrow and a later date only the previous one; a date before today leaves the arrows as they
     * were. Driver OTP login then hides both arrows. Without read-only mode both arrows are shown
     * and clickable.
     */
    private fun checkAndHandleNextAndPrevious(date: Calendar?) {
        if (cacheData?.enableReadOnlyRoute == true) {
            if (Utils.sameDay(date, Utils.today())) {
                nextDayButton?.visibility = View.VISIBLE
                prevDayButton?.visibility = View.INVISIBLE
                nextDayButton?.isClickable = true
                prevDayButton?.isClickable = false
            } else if (date != null && date.compareTo(Utils.today()) == 1) {
                nextDayButton?.visibility = View.INVISIBLE
                prevDayButton?.visibility = View.VISIBLE
                nextDayButton?.isClickable = false
                prevDayButton?.isClickable = true
            }
            if (cacheData?.enableDriverOtpLogin == true) {
                prevDayButton?.visibility = View.INVISIBLE
                nextDayButton?.visibility = View.INVISIBLE
            }
        } else {
            nextDayButton?.visibility = View.VISIBLE
            prevDayButton?.visibility = View.VISIBLE
            nextDayButton?.isClickable = true
            prevDayButton?.isClickable = true
        }
    }

    /**
     * Decides what to draw once the map exists. With the Map extra it shows one order: saved state
     * from a configuration change restores its date and order directly, otherwise
     * UpdateServiceOrder loads the order named by the order_id extra; the day arrows are hidden
     * either way. Without the extra it draws all of today's order stops through loadMaps.
     */
    private fun detailsMap() {
        var data: HashMap<String?, Any>? = null
        // Hosted inside a parent activity, saved state comes from the parent and is used only when
        // its activity entry names this activity.
        if (getParent() == null) {
            if (lastNonConfigurationInstance != null) data =
                lastNonConfigurationInstance as HashMap<String?, Any>?
        } else {
            data = parent.lastNonConfigurationInstance as HashMap<String?, Any>?
            if (parent.lastNonConfigurationInstance == null || data?.get("activity") != localClassName) data =
                null
        }
        date = Utils.today()
        Utils.selected_route_date = date
        if (intent.hasExtra("Map")) {
            if (data == null) {
                updateServiceOrder = UpdateServiceOrder(this)
                updateServiceOrder!!.execute("")
                setDateText(date)
            } else {
                date = data["data"] as Calendar?
                Utils.selected_route_date = date
                setDateText(date)
                serviceOrderDetail = data["service_order"] as ServiceOrder?
                if (serviceOrderDetail != null) {
                    loadDetailMap()
                }
            }
            isCalledFromDetail = true
            prevDayButton?.visibility = View.INVISIBLE
            nextDayButton?.visibility = View.INVISIBLE
            prevDayButton?.isClickable = false
            nextDayButton?.isClickable = false
        } else {
            isCalledFromDetail = false
            loadMaps()
        }
        // enableDriverLogin is a string, compared to true ignoring case; only then are the arrows
        // reset by date, which can undo the hiding done above.
        if (cacheData?.enableDriverLogin.equals("true", ignoreCase = true)) {
            checkAndHandleNextAndPrevious(date)
        }
    }

    /**
     * function to load map. If map is not created it will create it for you
     */
    private fun initilizeMap() {
        // Skips the request once onMapReady has stored the map.
        if (googleMap == null) {
            val mapFragment = getSupportFragmentManager().findFragmentById(R.id.mapv2)
            (mapFragment as SupportMapFragment).getMapAsync(this)
        }
    }

    /**
     * Zoom buttons on, rotation and tilt gestures off, so the map stays north-up and flat; drawing
     * starts only after these settings are in place.
     */
    override fun onMapReady(map: GoogleMap) {
        googleMap = map
        googleMap?.uiSettings?.isZoomControlsEnabled = true
        googleMap?.uiSettings?.isRotateGesturesEnabled = false
        googleMap?.uiSettings?.isTiltGesturesEnabled = false
        detailsMap()
    }

    override fun onResume() {
        super.onResume()
        // Puts this screen's date back into the shared route date after returning from another
        // screen.
        date?.let { Utils.selected_route_date = it }
        CacheData.getInstance()?.tabManager?.onMapSelected()
        updateTotalRouteScore()
        intiateBrilabex()
    }

    fun intiateBrilabex() {
        // A fresh instance is set up and connected on every resume, the last one released first.
        // Skipped while fleet navigation is pending, as its connection was kept through onStop.
        if (shouldDisconnectBrilabexOnStop && CacheData.getInstance().getStringPreference("customMap").equals("Brilabex", true)) {
            brilabexApi?.disconnect()
            // Binds to the fleet service class inside BRILABEX_FLEET_PACKAGE; the callback acts
            // only on events, not on the connect or disconnect notices.
            brilabexApi = Api.init(this, BRILABEX_FLEET_PACKAGE, "com.brilabex.fleet.BrilabexService",
                object : ApiCallback {

                    override fun onServiceConnected() {

                    }

                    override fun onServiceDisconnected() {
                    }

                    override fun onEvent(eventType: Int, data: String) {
                        // The disconnect only happens after navigateBrilabexPf has cleared the flag.
                        // Otherwise onStop handles it.
                        if (eventType == 1010 && !shouldDisconnectBrilabexOnStop) {
                            Api.getInstance().disconnect()
                            shouldDisconnectBrilabexOnStop = true
                        }
                    }
                }
            )
            brilabexApi?.connect()
        }
    }

    /**
     * Shows the driver score from the total_route_score preference, with 0 when the stored string
     * is empty. When scores are off, the score layout is hidden instead.
     */
    fun updateTotalRouteScore() {
        if (CacheData.getInstance().enableDriverScores) {
            routeScoreTextView?.visibility = View.VISIBLE
            val length =
                CacheData.getInstance().getStringPreference("total_route_score").length
            if (length == 0) {
                routeScoreTextView?.text = res?.getString(R.string.score_lable) + " 0"
            } else {
                routeScoreTextView?.text =
                    res?.getString(R.string.score_lable) + " " + CacheData.getInstance()
                        .getStringPreference("total_route_score")
            }
        } else {
            scoreLayout?.visibility = View.INVISIBLE
            routeScoreTextView?.visibility = View.GONE
        }
    }

    override fun onStart() {

        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        try {
            // Exceptions from the Brilabex Api here are logged and ignored, so stopping the activity
            // never fails on them.
            if (shouldDisconnectBrilabexOnStop) {
                Api.getInstance().disconnect()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun prevDayButtonClicked() {
        // The date and the shared route date move only when the fetch succeeds. The button stays
        // unclickable until the task's onPostExecute re-enables it.
        val newDate = date?.let { Utils.getPrevDay(it) }
        prevDayButton?.isClickable = false
        serviceOrderMapFetchTask =
            ServiceOrderMapFetchTask(parent, newDate, prevDayButton)
        serviceOrderMapFetchTask!!.execute("")
    }

    /**
     * Mirrors prevDayButtonClicked one day forward; the task re-enables this arrow in
     * onPostExecute.
     */
    private fun nextDayButtonClicked() {
        val newDate = date?.let { Utils.getNextDay(it) }
        nextDayButton?.isClickable = false
        serviceOrderMapFetchTask=
            ServiceOrderMapFetchTask(parent, newDate, nextDayButton)
        serviceOrderMapFetchTask!!.execute("")
    }

    private fun cleanupMaps() {
        googleMap?.clear()
    }

    //Creating markers on Maps and also setting up on tap click on markers
    private fun loadMaps() {
        // Clearing first and starting new collections keeps markers, positions and the
        // marker-to-order map in step for this date only.
        cleanupMaps()
        setDateText(date)
        markersList = ArrayList()
        // Asks the manager for the date's scheduled stops; only stops that are orders get a
        // marker.
        val scheduledStops = ServiceOrderManager(this).getScheduledStops(
            date, this, true, true
        )

        var new_icon = resources.getDrawable(R.drawable.red)
        listLatLng = ArrayList()
        serviceOrdersArry = HashMap()
        for (scheduledStop in scheduledStops) {
            if (!scheduledStop.isOrder) continue
            val serviceOrder = scheduledStop.getServiceOrder(this) as ServiceOrder
            val resourceId = resources
                .getIdentifier(serviceOrder.mapResourceName, "drawable", "com.caldetia.servicemanager")

            val mapImageId = if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N){
                R.drawable.image_map
            }else{
                R.drawable.image_map1
            }

            if (mapImageId != 0) {
                Log.d("Service Order", "Map Resource ID Found: $mapImageId")
                new_icon = resources.getDrawable(R.drawable.icon_marker)
            } else {
                Log.d("Service Order", "Map resource not found " + serviceOrder.mapResourceName)
            }
            //Setting Up the Coordinates of the Order
            val lat = serviceOrder.lat
            val lon = serviceOrder.lon
            // These destination fields are overwritten on each pass, so after the loop they hold
            // the last order drawn.
            latitude = serviceOrder.lat
            longitude = serviceOrder.lon
            address = serviceOrder.fullAddress()
            drawMarker(
            LatLng(lat, lon), serviceOrder, R.drawable.icon_marker
        )
            listLatLng?.add(LatLng(lat, lon))
        }
        // Fits the camera once all positions are collected; SetZoomlevel handles the single and
        // multiple point cases.
        SetZoomlevel(listLatLng)
        if (cacheData?.enableDriverLogin.equals("true", ignoreCase = true)) {
            checkAndHandleNextAndPrevious(date)
        }
        // Tapping a marker replaces it with a selected-icon marker, pans so the marker sits below
        // the screen middle, and opens the order dialog. Returning true consumes the tap, so the
        // map's own info window and centering do not run.
        googleMap?.setOnMarkerClickListener { clickedMarker ->
            val service_order = serviceOrdersArry?.get(clickedMarker)
            val updated_marker =
                updateMarker(service_order, R.drawable.icon_marker_selected, clickedMarker)
            if (service_order != null) {
                val zoom = googleMap?.cameraPosition?.zoom

                val position = LatLng(service_order.lat, service_order.lon)

                //offset of 10% of the screen height, converted to latitude
                val displayMetrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(displayMetrics)
                // Worked example: a 2000 px tall screen gives an offset of 200 px.
                val offsetPixel = displayMetrics.heightPixels * 10.0 / 100.0

                // Pixels per degree at this zoom. At zoom 10: 2^10 * 256 / 170 ≈ 1542, so 200 px
                // becomes about 0.13 degrees of latitude added to the camera centre.
                val scale = 2.0.pow((zoom ?: 0f).toDouble()) * 256.0 / 170.0
                val lat_offset = offsetPixel / scale

                val newLatLng =
                    LatLng(position.latitude + lat_offset * 1.0, position.longitude)
                // Keeps the current zoom and animates over 1000 ms; a null zoom falls back to 0.
                googleMap?.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(newLatLng, zoom ?: 0f), 1000, null
                )

                // Dialog views are looked up on each tap and stored in the activity fields, so
                // those fields point at the latest dialog.
                val dialog = Dialog(parent, R.style.Theme_Transparent)
                dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.map_point_info_dialog)
                dialog.setCancelable(true)
                dialog.setCanceledOnTouchOutside(true)
                textJob = dialog.findViewById<View>(R.id.job_name) as TextView?
                textOrder = dialog.findViewById<View>(R.id.job_order) as TextView?
                textAddress = dialog.findViewById<View>(R.id.job_address) as TextView?
                directionsBtn = dialog.findViewById<View>(R.id.directions_btn) as Button?
                orderDetailBtn = dialog.findViewById<View>(R.id.order_details_btn) as Button?
                closeBtn = dialog.findViewById<View>(R.id.close_btn) as ImageButton?
                textJob?.text = service_order.jobName
                textOrder?.text = service_order.id
                textAddress?.text = service_order.fullAddress()
                directionsBtn?.setOnClickListener {
                    dialog.dismiss()
                    directions(service_order)
                }
                // Opens the detail screen through the application object and leaves this dialog
                // open.
                orderDetailBtn?.setOnClickListener {
                    val intent =
                        Intent("com.caldetia.servicemanager.service_order_detail").addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK
                        )
                    intent.putExtra("order_id", service_order.id)
                    getCacheData()?.startActivityIntent(intent)
                }
                // Closing or cancelling swaps back to the plain icon. updated_marker is the
                // replacement made on tap, since the tapped marker itself was removed from the
                // map.
                closeBtn?.setOnClickListener {
                    if (updated_marker != null) {
                        updateMarker(
                            service_order,
                            R.drawable.icon_marker,
                            updated_marker
                        )
                    }
                    dialog.dismiss()
                }
                // A failure to show the dialog is printed and the tap is still consumed.
                try {
                    dialog.show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                dialog.setOnCancelListener {
                    if (updated_marker != null) {
                        updateMarker(
                            service_order,
                            R.drawable.icon_marker,
                            updated_marker
                        )
                    }
                }
            }
            true
        }
    }

    /**
     * Adds one marker for the order with its stop number drawn on the given icon, then records it
     * in markersList and serviceOrdersArry. When the map is not ready the marker is null and both
     * still get a null entry.
     */
    private fun drawMarker(point: LatLng, serviceOrder: ServiceOrder?, icon: Int) {
        // Creating an instance of MarkerOptions
        val markerOptions = MarkerOptions()
        // Setting latitude and longitude for the marker
        markerOptions.position(point)
        var marker: Marker? = null
        markerOptions.title(serviceOrder?.jobName)
        markerOptions.icon(createPureTextIcon(serviceOrder?.stop_number, icon))

        // Adding marker on the Google Map
        val builder = LatLngBounds.Builder()
        val latLng = builder.include(point)
        marker = googleMap?.addMarker(markerOptions)
        markersList?.add(marker)
        serviceOrdersArry?.put(marker, serviceOrder)
    }

    //Updating Marker on Map
    private fun updateMarker(
        serviceOrder: ServiceOrder?,
        icon: Int,
        marker: Marker
    ): Marker? {
        // Replaces the marker instead of changing it: the index taken before removal lets the new
        // marker and its position go back into the same slot. An index of -1, a marker not in
        // markersList, leaves both lists without it, while serviceOrdersArry still gets the new
        // marker.
        val index = markersList?.indexOf(marker)
        markersList?.remove(marker)
        serviceOrdersArry?.remove(marker)
        marker.remove()

        // Creating an instance of MarkerOptions
        val markerOptions = MarkerOptions()
        // Setting latitude and longitude for the marker
        if (serviceOrder != null) {
            markerOptions.position(LatLng(serviceOrder.lat, serviceOrder.lon))
        }
        markerOptions.title(serviceOrder?.jobName)
        markerOptions.icon(createPureTextIcon(serviceOrder?.stop_number, icon))

        // Adding marker on the Google Map
        val updatedMarker = googleMap?.addMarker(markerOptions)
        // The slot is refilled only for a found index and a known order.
        if (index != null && index >= 0 && serviceOrder != null) {
            listLatLng?.removeAt(index)
            listLatLng?.add(index, LatLng(serviceOrder.lat, serviceOrder.lon))
            markersList?.add(index, updatedMarker)
        }
        serviceOrdersArry?.put(updatedMarker, serviceOrder)
        return updatedMarker
    }

    /**
     * Info window adapter: getInfoWindow returning null keeps the map's default frame, and
     * getInfoContents fills it with the order dialog layout inflated without a parent.
     */
    inner class MarkerInfoWindowAdapter : GoogleMap.InfoWindowAdapter {
        var textViewJob: TextView? = null
        var textViewAddress: TextView? = null
        var textViewOrder: TextView? = null
        var imageViewInfo: ImageButton? = null
        var serviceOrder: ServiceOrder? = null
        override fun getInfoWindow(marker: Marker): View? {
            return null
        }

        override fun getInfoContents(marker: Marker): View? {
            return layoutInflater.inflate(R.layout.map_point_info_dialog, null)
        }
    }

    /**
     * Refreshes one day's orders from the server in the background and redraws the map on success.
     * Its own date field holds the requested day; imageView is the arrow that started it,
     * re-enabled whatever the result, or null for a refresh.
     */
    private inner class ServiceOrderMapFetchTask(
        var context: Context,
        var date: Calendar?, var imageView: ImageView?
    ) :
        AsyncTask<String?, Void?, Int>() {
        override fun onPreExecute() {
            customProgressDialog.start(getString(R.string.dialog_loading))
        }

        override fun doInBackground(vararg params: String?): Int? {
            // The fetch covers the requested date through Utils.getDayEnd of it.
            val end_date = date?.let { Utils.getDayEnd(it) }
            if (serviceOrderManager != null) {
                return serviceOrderManager!!.refreshServiceOrders(date, end_date)
            }
            return null
        }

        override fun onPostExecute(response: Int) {
            imageView?.isClickable = true
            customProgressDialog.stop()
            // Only SUCCESS or NOT_MODIFIED replaces the activity's date and the shared route date
            // before redrawing.
            if (response == RemoteAPI.SUCCESS || response == RemoteAPI.NOT_MODIFIED) {
                this@MapsV2.date = date
                Utils.selected_route_date = date
                loadMaps()
            } else if (response == RemoteAPI.INVALID_SESSION) {
                LOGOUT?.let {
                    Utils.showErrorMessage(
                        context, res?.getString(R.string.text_error),
                        res?.getString(R.string.map_invalid_session), it
                    )
                }
            }
        }
    }

    /**
     * Falls back to the application context, cast to CacheData, when the field is null.
     */
    private fun getCacheData(): CacheData? {
        if (cacheData == null) {
            cacheData = applicationContext as CacheData
        }
        return cacheData
    }

    //Get Directions from where to where on google maps or brilabex app
    private fun getDirections() {
        try {
            // The Brilabex app gets its own launch intent carrying a google.navigation URI. Google
            // Maps is used only when Brilabex is absent, and the install dialog when neither is
            // installed.
            if (Utils.appInstalledOrNot(this, "com.brilabex.aura")) {
                val directions: Intent? = packageManager
                    .getLaunchIntentForPackage("com.brilabex.aura")
                if (directions != null) {
                    // The address is URL-encoded as UTF-8 into q. Example: latitude 48.1,
                    // longitude 11.5 and address Main St 5 give
                    // google.navigation:ll=48.1,11.5&q=Main+St+5.
                    val enc_addr = URLEncoder.encode(address, "UTF-8")
                    directions.data =
                        Uri.parse("google.navigation:ll=" + latitude + "," + longitude + "&q=" + enc_addr)
                }
                val cacheData = getCacheData()
                cacheData?.startActivity(directions)
            } else if (Utils
                    .appInstalledOrNot(this, "com.google.android.apps.maps")
            ) {
                val cacheData = getCacheData()
                if (cacheData != null) {
                    val enc_address = URLEncoder.encode(address, "UTF-8")
                    val uri = Uri
                        .parse("google.navigation:ll=" + latitude + "," + longitude + "&q=" + enc_address)
                    val direction_intent = Intent(Intent.ACTION_VIEW, uri)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    cacheData.startActivity(direction_intent)
                }
            } else {
                mapInstallDialog()
            }
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    /**
     * For today's route with driver login on, navigation always starts; in every other case it
     * starts only when read-only mode is off, so another day can still be navigated outside
     * read-only mode.
     */
    private fun directions(order: ServiceOrder) {
        if (cacheData?.enableDriverLogin
                .equals(
                    "true", ignoreCase = true
                ) && Utils.sameDay(date, Utils.today())
        ) {
            navigateMap(order)
        } else if (!Utils.isReadOnlyMode) navigateMap(order)
    }

    // Starts navigation in the configured map app
    private fun navigateMap(order: ServiceOrder) {
        // The destination fields are set first so customBrilabexMap, which reads them, sees this
        // order. Any exception in the chosen branch is printed and no navigation starts.
        try {
            latitude = order.lat
            longitude = order.lon
            address = order.fullAddress()
            val enable_private_fleet = cacheData?.enablePrivateFleet
            val enable_brilabex_support = cacheData?.enableBrilabexFleetSupport
            // The customMap preference picks the app, case-insensitive. Brilabex fleet needs the
            // private fleet or Brilabex support flag, the fleet app installed and a network
            // connection. Each missing condition falls back to customBrilabexMap.
            if (cacheData?.getStringPreference("customMap").equals("Brilabex", true)) {
                if (enable_private_fleet == true || enable_brilabex_support == true) {
                    if (Utils.appInstalledOrNot(this, BRILABEX_FLEET_PACKAGE)) {
                        if (Utils.isInternetAvailable(this)) {
                            // OrderWayPoints fetches the via points and then calls
                            // navigateBrilabexPf on the main thread.
                            OrderWayPoints(this, order).execute()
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
                    .equals("Waze", true)
            ) {
                try {
                    if (Utils.appInstalledOrNot(this, "com.waze")) {
                        val customNav = packageManager
                            .getLaunchIntentForPackage("com.waze")
                        if (customNav != null) {
                            customNav.data = Uri
                                .parse("waze://?navigate=yes&ll=$latitude,$longitude")
                        }
                        startActivity(customNav)
                    } else {
                        val uri = Uri.parse("market://details?id=com.waze")
                        startActivity(Intent(Intent.ACTION_VIEW, uri))
                    }
                } catch (e: ActivityNotFoundException) {
                    val uri = Uri.parse("market://details?id=com.waze")
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                }
            } else {
                // Default: a google.navigation URI bound to the Google Maps package.
                // resolveActivity returning null means that package cannot handle it, so the
                // install dialog is shown. Unlike getDirections, no address query is added.
                val uri = Uri.parse("google.navigation:ll=$latitude,$longitude")
                val direction = Intent(Intent.ACTION_VIEW, uri)
                direction.setPackage("com.google.android.apps.maps")
                direction.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                if (direction.resolveActivity(packageManager) != null) {
                    startActivity(direction)
                } else {
                    mapInstallDialog()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads error_code from a JSON response. Null or empty text and unparsable JSON give 301; an
     * object without error_code, or with a value that is not an int, gives 0 through getJsonInt.
     * Example: {"error_code":200} returns 200.
     */
    fun getResponseCode(responseStr: String?): Int {
        var response: Int = 301
        if (responseStr != null && responseStr.length > 0) {
            try {
                val data = JSONObject(responseStr)
                response = getJsonInt(data, "error_code")
            } catch (e: JSONException) {
                e.printStackTrace()
                response = 301
            }
        }
        return response
    }

    /**
     * Returns 0 when the key is absent or its value cannot be read as an int.
     */
    private fun getJsonInt(itemsJSON: JSONObject, key: String): Int {
        var value = 0
        if (itemsJSON.has(key)) {
            try {
                value = itemsJSON.getInt(key)
            } catch (ignored: JSONException) {
            }
        }
        return value
    }

    private fun navigateBrilabexPf(order: ServiceOrder) {
        try {
            // The Api's show(false) call runs first; a RemoteException or IllegalStateException
            // from these calls is printed and ends the handoff.
            Api.getInstance().show(false)
            // Clearing this flag keeps the Brilabex connection open through onStop while the fleet
            // app takes over. Event 1010 in intiateBrilabex disconnects and sets the flag back.
            shouldDisconnectBrilabexOnStop = false
            // When the fleet app is not running, the flag stays false and the connection stays
            // open until event 1010 arrives.
            if (isBrilabexFleetRunning) {
                startBrilabexNavigation(order)
                shouldDisconnectBrilabexOnStop = true
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    private fun startBrilabexNavigation(order: ServiceOrder) {
        // Brilabex positions are degrees times 100000, truncated to Int. For example, 48.148163
        // becomes 4814816.
        val endPointLat = (order.lat * 100000).toInt()
        val endPointLng = (order.lon * 100000).toInt()
        val endPoint = createDestinationPoint(Pair(endPointLat, endPointLng))

        //Via Points
        val wayPointJsonArray =
            if (waypoints.isEmpty()) JsonArray() else JsonParser().parse(waypoints).asJsonArray

        val wayPoints: ArrayList<StopOffPoint> = ArrayList()
        for (wayPointElement in wayPointJsonArray) {
            val wayPointObject = wayPointElement.asJsonObject
            val geopointLat = (wayPointObject["lat"].asDouble * 100000).toInt()
            val geopointLng = (wayPointObject["lng"].asDouble * 100000).toInt()
            // Pair first is latitude, second longitude; the point builders pass second before
            // first.
            wayPoints.add(createViaPoint(Pair(geopointLat, geopointLng)))
        }
        wayPoints.add(endPoint)
        // Truck options are applied before the itinerary named IT is added and set as the route; a
        // GeneralException from any step is printed and the later calls are skipped.
        try {
            setBrilabexFleetOptions()
            val itineraryId = "IT"
            ApiItinerary.addItinerary(wayPoints, itineraryId, 0)
            ApiItinerary.setRoute(itineraryId, 0, 0)
        } catch (e: GeneralException) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a via stop from a latitude/longitude pair; it differs from createDestinationPoint
     * only in the third argument, 4 here against 2 there.
     */
    private fun createViaPoint(point: Pair<Int, Int>): StopOffPoint {
        return StopOffPoint(
            false,
            false,
            4,
            point.second,
            point.first,
            -1,
            0,
            "",
            "",
            ""
        )
    }

    private fun createDestinationPoint(point: Pair<Int, Int>): StopOffPoint {
        return StopOffPoint(
            false,
            false,
            2,
            point.second,
            point.first,
            -1,
            0,
            "",
            "",
            ""
        )
    }

    /**
     * Turns on truck attributes and sets the axle weight from getTrackWeight converted with toInt,
     * or -1 when no weight is available; a GeneralException is printed and the options stay
     * unchanged.
     */
    private fun setBrilabexFleetOptions() {
        // set brilabex options
        try {
            val options = Options()
            options.bUseTruckAtt = 1
            val weight =
                cacheData?.getTrackWeight()?.toInt()?: -1
            options.nTruckWeightAxle = weight
            ApiOptions.changeApplicationOptions(options, 0)
        } catch (e: GeneralException) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the Brilabex aura app with a google.navigation URI built from the destination fields,
     * or its store page when the app is missing. Exceptions here are swallowed without logging.
     */
    private fun customBrilabexMap() {
        try {
            if (Utils.appInstalledOrNot(this, "com.brilabex.aura")) {
                val customNav = packageManager
                    .getLaunchIntentForPackage("com.brilabex.aura")
                if (customNav != null) {
                    val enc_addr = URLEncoder.encode(address, "UTF-8")
                    customNav.data =
                        Uri.parse("google.navigation:ll=" + latitude + "," + longitude + "&q=" + enc_addr)
                }
                startActivity(customNav)
            } else {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.brilabex.aura")
                    )
                )
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Offers to open the store search for Google Maps. The key listener returns true for every
     * key, so the back key does not close the dialog; the OK and cancel buttons do.
     */
    private fun mapInstallDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.map_install_dialog)
        dialog.setCancelable(true)
        val ok = dialog.findViewById<Button>(R.id.ok_button)
        val cancel = dialog.findViewById<Button>(R.id.cancel_button)
        ok.setOnClickListener {
            dialog.cancel()
            val uri = Uri
                .parse("market://search?q=pname:com.google.android.apps.maps")
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            getCacheData()?.startActivity(goToMarket)
        }
        cancel.setOnClickListener { dialog.cancel() }
        dialog.setOnKeyListener { arg0, keyCode, event -> // Disable back button
            true
        }
        dialog.show()
    }

    /**
     * Labels today's date differently from other dates. With driver OTP login the label is
     * replaced by the route date from setup, read as MM/dd/yyyy; if parsing fails, the raw stored
     * text follows the label.
     */
    private fun setDateText(date: Calendar?) {
        if (Utils.sameDay(date, Utils.today())) {
            dateText?.text =
                res?.getString(R.string.service_order_todays_order_label) + " " + Utils.getCustomDateFormat(
                    date
                )
        } else {
            dateText?.text =
                res?.getString(R.string.text_order_map) + " " + Utils.getCustomDateFormat(
                    date
                )
        }

        //-- If driver is logged in
        if (cacheData?.enableDriverOtpLogin == true) {
            try {
                //-- Get route date from setup and parse in date
                val inputFormat =
                    SimpleDateFormat("MM/dd/yyyy")
                // This local date shadows the parameter inside the try block.
                val date =
                    inputFormat.parse(cacheData?.driverOtpLoginRouteDate)
                val cal = Calendar.getInstance()
                cal.time = date
                dateText?.text =
                    res?.getString(R.string.service_order_orders_for_label) + " " + Utils.getCustomDateFormat(
                        cal
                    )
            } catch (e: Exception) {
                e.printStackTrace()
                dateText?.text =
                    res?.getString(R.string.service_order_orders_for_label) + " " + cacheData?.driverOtpLoginRouteDate
            }
        }
    }

    /**
     * Loads the order named by the order_id extra from the local manager and draws it with
     * loadDetailMap. doInBackground returns SUCCESS without other work, so onPostExecute takes the
     * first branch.
     */
    private inner class UpdateServiceOrder(var context: Context) : AsyncTask<String?, Void?, Int>() {
        override fun onPreExecute() {
            Log.d("Service Order", "Updating the service order")
            customProgressDialog.start(getString(R.string.dialog_updating))
        }

        override fun doInBackground(vararg params: String?): Int? {
            return RemoteAPI.SUCCESS
        }

        override fun onPostExecute(response: Int) {
            customProgressDialog.stop()
            if (response == RemoteAPI.SUCCESS || response == LOCAL_MODE_DATA) {
                serviceOrderDetail = serviceOrderManager?.getServiceOrder(
                    intent.getStringExtra("order_id")
                )
                if (serviceOrderDetail != null) {
                    loadDetailMap()
                }
            } else if (response == RemoteAPI.INVALID_SESSION) {
                LOGOUT?.let {
                    Utils.showErrorMessage(
                        this@MapsV2,
                        res?.getString(R.string.session_expired),
                        res?.getString(R.string.dialog_invalid_session),
                        it
                    )
                }
            }
        }
    }

    /**
     * Fetches the order's via points by order number off the main thread, then closes the progress
     * dialog and hands over to navigateBrilabexPf on the main thread.
     */
    inner class OrderWayPoints(
        private val context: Context,
        private val order: ServiceOrder
    ) : AsyncTask<Void?, Void?, Void?>() {
        private val remoteAPI: RemoteAPI = RemoteAPI(this@MapsV2)
        override fun onPreExecute() {
            super.onPreExecute()
            customProgressDialog.start(getString(R.string.dialog_loading))
        }

        override fun doInBackground(vararg params: Void?): Void? {
            val response = remoteAPI.fetchServiceOrderWayPoints(order.number)
            try {
                val responseData = JSONObject(response)
                // getResponseCode parses the same text again for error_code. Only SUCCESS stores
                // waypoints; any other code or parse error leaves waypoints as it was.
                val code = getResponseCode(response)
                if (code == RemoteAPI.SUCCESS) {
                    try {
                        if (responseData.has("waypoints")) {
                            waypoints = responseData.getString("waypoints")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            try {
                customProgressDialog.stop()
                // Navigation starts whatever the fetch result, with whatever waypoints currently
                // holds.
                navigateBrilabexPf(order)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Detail mode redraws the one order already in memory without a network call; otherwise the
     * current date is fetched again with no arrow to re-enable.
     */
    private fun refreshButtonClicked() {
        if (isCalledFromDetail) {
            if (serviceOrderDetail != null) {
                loadDetailMap()
            }
        } else {
            serviceOrderMapFetchTask = ServiceOrderMapFetchTask(parent, date, null)
            serviceOrderMapFetchTask!!.execute("")
        }
    }

    /**
     * Back returns to the order detail screen for the order_id this activity was started with,
     * then finishes this screen.
     */
    override fun onBackPressed() {
        val intent = Intent(
            "com.caldetia.servicemanager.service_order_detail"
        )
        intent.putExtra("order_id", getIntent().getStringExtra("order_id"))
        startActivity(intent)
        finish()
    }

    /**
     * Draws only serviceOrderDetail, which must be non-null as the callers check. The icon is the
     * drawable named by its mapResourceName when one exists, else icon_marker.
     */
    private fun loadDetailMap() {
        cleanupMaps()
        markersList = ArrayList()
        listLatLng = ArrayList()
        serviceOrdersArry = HashMap()
        setDateText(serviceOrderDetail?.scheduleDate)
        var drawable = resources
            .getDrawable(R.drawable.red)
        val resourceId = resources.getIdentifier(
            serviceOrderDetail?.mapResourceName, "drawable", "com.caldetia.servicemanager"
        )
        if (resourceId != 0) {
            Log.d("Service Order", "Map Resource ID Found: $resourceId")
            drawable = resources.getDrawable(resourceId)
        } else {
            Log.d("Service Order", "Map resource not found " + serviceOrderDetail?.mapResourceName)
        }
        val lat: Double = serviceOrderDetail!!.lat
        latitude = serviceOrderDetail!!.lat
        val lon = serviceOrderDetail!!.lon
        longitude = serviceOrderDetail!!.lon
        address = serviceOrderDetail?.fullAddress()
        drawMarker(
            LatLng(lat, lon), serviceOrderDetail,
            if (resourceId != 0) resourceId else R.drawable.icon_marker
        )
        listLatLng?.add(LatLng(lat, lon))
        SetZoomlevel(listLatLng)
    }

    /**
     * One point: centre on it at zoom 50. Several points: build bounds over all of them and wait
     * for a layout pass of rlMapLayout, since newLatLngBounds needs the map view's width and
     * height; the camera then fits the bounds with 50 px padding. A null or empty list leaves the
     * camera alone.
     */
    fun SetZoomlevel(listLatLng: ArrayList<LatLng>?) {
        if (listLatLng != null && listLatLng.size == 1) {
            googleMap?.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    listLatLng[0], 50f
                )
            )
        } else if (listLatLng != null && listLatLng.size > 1) {
            val builder = LatLngBounds.builder()
            for (i in listLatLng.indices) {
                builder.include(
                    listLatLng[i]
                )
            }
            // fit the bounds once the map layout has its size
            val vto = rlMapLayout?.viewTreeObserver
            if (vto != null) vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (googleMap != null) {
                        try {
                            googleMap?.moveCamera(
                                CameraUpdateFactory.newLatLngBounds(
                                    builder.build(),
                                    findViewById<View>(R.id.mapv2).width,
                                    findViewById<View>(R.id.mapv2).height,
                                    50
                                )
                            )
                            val vto = rlMapLayout?.viewTreeObserver
                            // The listener is removed only after a successful move; if moveCamera
                            // throws, it stays and tries again on the next layout pass.
                            vto?.removeGlobalOnLayoutListener(this)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            })
        }
    }

    /**
     * False when the Brilabex Api throws, so navigation is then skipped.
     */
    private val isBrilabexFleetRunning: Boolean
        private get() {
            var state = false
            try {
                state = Api.getInstance().isAppRunning
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return state
        }

    /**
     * Closes the progress dialog in case a task was still showing it when the activity ends.
     */
    override fun onDestroy() {
        super.onDestroy()
        customProgressDialog.stop()

    }

    /**
     * Draws the stop number in black on a mutable ARGB_8888 copy of the drawable's bitmap, so the
     * drawable must be a BitmapDrawable. The text is centred horizontally from its measured bounds
     * and drawn at mid-height minus half its height, then shifted by the canvas translation.
     * Example: a 100x120 bitmap and 20x14 bounds give x 40 and y 53 before the shift.
     */
    fun createPureTextIcon(text: Int?, drawable: Int): BitmapDescriptor {
        val textPaint = Paint()
        var textWidth = textPaint.measureText(text.toString() + "")
        val textHeight = textPaint.textSize.toInt()
        val marker = resources.getDrawable(drawable, null)
        val markerBitmap = (marker as BitmapDrawable).getBitmap()
        val scaledBitmap = Bitmap.createBitmap(marker.bitmap).copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(scaledBitmap)
        // The shift uses the Paint's text size from before maps_marker_text_size is set below.
        canvas.translate(0f, textHeight.toFloat())
        textPaint.setColor(Color.BLACK)
        textPaint.textSize = resources.getDimension(R.dimen.maps_marker_text_size)
        val bounds = Rect()
        textPaint.getTextBounds(text.toString() + "", 0, (text.toString() + "").length, bounds)
        // center the stop number on the marker bitmap
        val textX = (scaledBitmap.width - bounds.width()) / 2
        val textY = scaledBitmap.height / 2 - bounds.height() / 2
        canvas.drawText((text ?: "").toString() + "", textX.toFloat(), textY.toFloat(), textPaint)
        return BitmapDescriptorFactory.fromBitmap(scaledBitmap)
    }

    /**
     * Logs which renderer MapsInitializer chose after the LATEST request in onCreate.
     */
    override fun onMapsSdkInitialized(renderer: MapsInitializer.Renderer) {
        when (renderer) {
            MapsInitializer.Renderer.LATEST -> Log.d(
                "MapsDemo",
                "The latest version of the renderer is used."
            )
            MapsInitializer.Renderer.LEGACY -> Log.d(
                "MapsDemo",
                "The legacy version of the renderer is used."
            )
        }
    }

    companion object {
        /**
         * Result code that UpdateServiceOrder accepts alongside SUCCESS.
         */
        const val LOCAL_MODE_DATA = 100
    }

    /**
     * Two-button order dialog: the detail button opens the detail screen for its order, and the
     * map button runs getDirections with the activity's current destination fields.
     */
    inner class CustomizeDialog(context: Context?, order: ServiceOrder?) :
        Dialog(context!!), View.OnClickListener {
        var detailButton: Button? = null
        var mapButton: Button? = null
        var serviceOrder: ServiceOrder? = null

        init {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            this.setCanceledOnTouchOutside(true)
            setContentView(R.layout.map_dialog)
            detailButton = findViewById<View>(R.id.detail_button) as Button?
            mapButton = findViewById<View>(R.id.map_button) as Button?
            detailButton?.setOnClickListener(this)
            mapButton?.setOnClickListener(this)
            serviceOrder = order
        }

        override fun onClick(v: View) {
            if (v === detailButton) {
                dismiss()
                val intent = Intent("com.caldetia.servicemanager.service_order_detail").addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                )
                intent.putExtra("order_id", serviceOrder?.id)
                getCacheData()?.startActivityIntent(intent)
            }
            if (v === mapButton) {
                dismiss()
                getDirections()
            }
        }
    }
}
