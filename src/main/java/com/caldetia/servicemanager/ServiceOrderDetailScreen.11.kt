package com.caldetia.servicemanager

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.net.Uri
import android.text.TextUtils
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView.OnEditorActionListener
import androidx.core.util.Pair
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.caldetia.servicemanager.model.CombinedCustomFields
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.brilabex.sdk.remoteapi.Api
import com.brilabex.sdk.remoteapi.ApiItinerary
import com.brilabex.sdk.remoteapi.ApiOptions
import com.brilabex.sdk.remoteapi.exception.GeneralException
import com.brilabex.sdk.remoteapi.model.Options
import com.brilabex.sdk.remoteapi.model.StopOffPoint
import java.net.URLEncoder

class ServiceOrderDetailScreen : ServiceOrderBase() {

    private var cacheData: CacheData? = null
    private var res: Resources? = null
    private var serviceOrderId: String? = null
    internal var serviceOrderManager: ServiceOrderManager? = null

   internal var cod_type: String? = ""
    private var cod_note: String? = ""
    private var waypoints: String = ""
    private var radioCheque: RadioButton? = null
    private var radioOther: RadioButton? = null
    private var radioGroup: RadioGroup? = null





    /**
     * Sends an itinerary to Brilabex Fleet: the loaded waypoints as via points, then the service order location
     * as the destination.
     */
    private fun startBrilabexNavigation() {
        // Degrees are scaled by 100000 and truncated to Int. For example, 48.145129 becomes
        // 4814512. A null order or coordinate puts null into the Pair.
        val destination: StopOffPoint = createDestinationPoint(
            Pair((getServiceOrder()?.lat?.times(100000))?.toInt(), (getServiceOrder()?.lon?.times(100000))?.toInt())
        )
        // waypoints must hold a JSON array of objects with "lat" and "lng". Anything else throws
        // here, before any itinerary is sent, and the catch below does not cover it.
        val wayPoints: JsonArray = JsonParser().parse(waypoints).asJsonArray
        val items: ArrayList<StopOffPoint> = ArrayList()
        for (i in wayPoints) {
            val jObject: JsonObject = i.asJsonObject
            items.add(
                createViaPoint(
                    Pair(
                        (jObject.get("lat").asDouble * 100000).toInt(),
                        (jObject.get("lng").asDouble * 100000).toInt()
                    )
                )
            )
        }
        // The destination is appended last, so it always follows every via point.
        items.add(destination)
        try {
            // A GeneralException is caught inside setBrilabexFleetOptions, so the itinerary is still
            // sent when the options fail.
            setBrilabexFleetOptions()
            ApiItinerary.addItinerary(items, "IT", 0)
            // The itinerary name must match the one passed to addItinerary.
            ApiItinerary.setRoute("IT", 0, 0)
        } catch (e: GeneralException) {
            e.printStackTrace()
        }
    }

    /**
     * At the moment we are using Truck weight axle only for navigation.
     */
    private fun setBrilabexFleetOptions() {
        try {
            val options = Options()
            options.bUseTruckAtt = 1
            // A missing weight becomes 0. A non-numeric value throws NumberFormatException, which
            // the GeneralException catch does not stop.
            options.nTruckWeightAxle = getCacheData()?.getTrackWeight()?.let { Integer.parseInt(it) } ?: 0
            ApiOptions.changeApplicationOptions(options, 0)
        } catch (e: GeneralException) {
            e.printStackTrace()
        }
    }

    /**
     * Based on user selected custom map navigation method will create intent and open selected application with given type of navigation.
     */
    private fun customMapDirectionsButtonClicked() {
        try {
            val enablePf = getCacheData()?.getEnablePrivateFleet()
            val enableBrilabexSupport = getCacheData()?.getEnableBrilabexFleetSupport()
            // The preference match ignores case. Any value other than Brilabex or Waze falls through
            // to Google Maps.
            if ("Brilabex".equals(getCacheData()?.getStringPreference("customMap"), ignoreCase = true)) {
                // Brilabex Fleet is used only when a fleet option is enabled, the app is installed
                // and the device is online. Offline shows an error; the other cases fall back to
                // consumer Brilabex.
                if (enablePf == true || enableBrilabexSupport == true) {
                    if (Utils.appInstalledOrNot(this@ServiceOrderDetailScreen, "com.brilabex.fleet")) {
                        if (Utils.isInternetAvailable(this@ServiceOrderDetailScreen)) {
                            OrderWayPoints(this@ServiceOrderDetailScreen).execute()
                        } else {
                            Utils.showErrorMessage(
                                    this@ServiceOrderDetailScreen,
                                    res?.getString(R.string.dialog_failure_network_title),
                                    res?.getString(R.string.unable_to_connect_on_upload)
                            )
                        }
                    } else {
                        customBrilabexMap()
                    }
                } else {
                    customBrilabexMap()
                }
            } else {
                if ("Waze".equals(getCacheData()?.getStringPreference("customMap"), ignoreCase = true)) {
                    try {
                        if (Utils.appInstalledOrNot(this@ServiceOrderDetailScreen, "com.waze")) {
                            // A null order launches nothing.
                            if (getServiceOrder() != null) {
                                val intent = packageManager.getLaunchIntentForPackage("com.waze")
                                intent?.data = Uri.parse(
                                        "waze://?navigate=yes&ll=" + getServiceOrder()?.lat + "," + (getServiceOrder()?.lon)
                                )
                                startActivity(intent)
                            }
                        } else {
                            val uri = Uri.parse("market://details?id=com.waze")
                            startActivity(Intent(Intent.ACTION_VIEW, uri))
                        }
                    } catch (e: ActivityNotFoundException) {
                        val uri = Uri.parse("market://details?id=com.waze")
                        startActivity(Intent(Intent.ACTION_VIEW, uri))
                    }

                } else {
                    val gmmIntentUri = Uri
                            .parse("google.navigation:ll=" + getServiceOrder()?.lat
                                    + "," + getServiceOrder()?.lon)
                    val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                    mapIntent.setPackage("com.google.android.apps.maps")
                    // Needed when getCacheData() is not an Activity context. A null getCacheData()
                    // launches nothing.
                    mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // Checking resolution first shows a message instead of throwing when Maps is
                    // absent.
                    if (mapIntent.resolveActivity(packageManager) != null) {
                        getCacheData()?.startActivity(mapIntent)
                    } else {
                        Utils.showErrorMessage(
                                this@ServiceOrderDetailScreen,
                                "Service not available !",
                                "Please install the Google Map and try again !"
                        )
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    /**
     * Every exception is dropped, so any failure leaves the screen unchanged without a message.
     */
    private fun customBrilabexMap() {
        try {
            if (Utils.appInstalledOrNot(this@ServiceOrderDetailScreen, "com.brilabex.aura")) {
                val intent = packageManager.getLaunchIntentForPackage("com.brilabex.aura")
                intent?.data = Uri.parse(
                        "google.navigation:ll=" + getServiceOrder()?.lat
                                + "," + getServiceOrder()?.lon + "&q="
                                + URLEncoder.encode(getServiceOrder()?.fullAddress(), "UTF-8")
                )
                startActivity(intent)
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
     * The Pair holds (lat, lon), but StopOffPoint receives lon first and lat second. Via and
     * destination points differ only in the third argument (4 versus 2).
     */
    private fun createViaPoint(coordinate: Pair<Int, Int>): StopOffPoint {
        return StopOffPoint(
                false, false, 4, coordinate.second, coordinate.first, -1, 0, "", "", ""
        )
    }

    private fun createDestinationPoint(coordinate: Pair<Int, Int>): StopOffPoint {
        return StopOffPoint(
                false, false, 2, coordinate.second, coordinate.first, -1, 0, "", "", ""
        )
    }

    private fun isBrilabexFleetRunning(): Boolean {
        return try {
            // Any failure reports Brilabex Fleet as not running.
            Api.getInstance().isAppRunning
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Coordinates stay in decimal degrees here. Waypoints are joined with "|", e.g.
     * "12.97,77.59|13.01,77.61".
     */
    private fun navigateMapsPf() {
        val eta = getServiceOrder()?.lat.toString() + "," + getServiceOrder()?.lon.toString()
        val wayPoints: JsonArray = JsonParser().parse(waypoints).asJsonArray
        val items: MutableList<String> = ArrayList()
        for (i in wayPoints) {
            val jObject: JsonObject = i.asJsonObject
            items.add(jObject["lat"].asString + "," + jObject["lng"].asString)
        }
        val uri: String = java.lang.String.format(
                "https://www.google.com/maps/dir/?api=1&destination=%s&waypoints=%s&dir_action=navigate", eta,
                TextUtils.join("|", items)
        )
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity")
        // Resolved against the explicit Maps component, so a missing app shows the message instead
        // of throwing.
        if (intent.resolveActivity(packageManager) != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            getCacheData()?.startActivity(intent)
        } else {
            Utils.showErrorMessage(
                    this@ServiceOrderDetailScreen,
                    "Service not available !",
                    "Please install the Google Map and try again !"
            )
        }
    }

    /**
     * Builds the COD dialog where the payment type (Check/Other) and a note are entered. When COD with Square
     * is enabled, a Square transaction for the COD amount is started instead of showing the dialog.
     */

    fun codButtonClicked() {
        val cod_dialog = Dialog(this@ServiceOrderDetailScreen, R.style.CustomDialogTheme)
        cod_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        cod_dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        cod_dialog.setContentView(R.layout.cod_dialog_new_ui)
        cod_dialog.setCancelable(true)

        // The order is re-read on every open, so the dialog shows the stored cod_type and
        // cod_note.
        setServiceOrder(serviceOrderManager?.getServiceOrder(serviceOrderId))
        if (getServiceOrder() != null) {
            val customFields = getServiceOrder()?.combinedCustomFieldArrayList
            // Appends a placeholder "Checking" field to the order's own list each time
            // checkIfListSizeisOdd holds.
            if (customFields != null && checkIfListSizeisOdd(customFields)) {
                var combinedCustomFields = CombinedCustomFields()
                combinedCustomFields.apply {
                    defaultValue = ""
                    isDeleted = false
                    value = "Checking"
                    field_name = ""
                    field_type = "StringField"
                    form_template_field_id = 0
                    list = ""
                    required = ""
                }
                getServiceOrder()?.combinedCustomFieldArrayList?.add(combinedCustomFields)
            }


            radioGroup = cod_dialog.findViewById(R.id.radioGroupCODfiled) as RadioGroup?
            val scale = resources.displayMetrics.density
            // Sizes are in dp converted to pixels. At density 2.0, this is 360 x 80 px with a 2 px
            // bottom margin.
            val layoutparam: RadioGroup.LayoutParams = RadioGroup.LayoutParams(
                    (180 * scale).toInt(), (40 * scale).toInt()
            )
            layoutparam.setMargins(0, 0, 10, (1 * scale).toInt())
            var editText = cod_dialog.findViewById(R.id.cod_dialog_editText) as EditText
            radioGroup?.addView(getRadioButton("Check"), layoutparam)
            radioGroup?.addView(getRadioButton("Other"), layoutparam)
            if ("Check".equals(getServiceOrder()?.cod_type, ignoreCase = true)) {
                radioCheque?.isChecked = true
                cod_type = "Check"
            } else if ("Other".equals(getServiceOrder()?.cod_type, ignoreCase = true)) {
                radioOther?.isChecked = true
                cod_type = "Other"

            }
            editText.setText(getServiceOrder()?.cod_note)

            // Returning false lets the EditText still handle the touch for focus and cursor
            // placement.
            editText.setOnTouchListener { v, event ->
                editText.background = resources.getDrawable(R.drawable.edittext_shape)
                editText.setCursorVisible(true)
                val inputManager =
                        application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.showSoftInput(editText, 1)
                false
            }

            // Only IME_ACTION_DONE is consumed; other actions keep their default handling.
            editText.setOnEditorActionListener(OnEditorActionListener { v, actionId, event ->
                var handled = false
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    editText.setCursorVisible(false)
                    editText.setBackgroundColor(Color.parseColor("#eef1f6"))
                    val inputManager = application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputManager.hideSoftInputFromWindow(editText.windowToken, 0)
                    handled = true
                }
                handled
            })


            // Only ids 0 and 2 change cod_type. Any other id leaves the previous value.
            radioGroup?.setOnCheckedChangeListener { group, checkedId ->
                when (checkedId) {
                    0 -> cod_type = "Check"
                    2 -> cod_type = "Other"
                }
            }
            val positiveButton = cod_dialog.findViewById(R.id.positiveButton) as Button
            val negativeButton = cod_dialog.findViewById(R.id.negativeButton) as Button
            val crossBtn = cod_dialog.findViewById(R.id.close_btn) as ImageButton


            positiveButton.setOnClickListener {
                val inputManager =
                        application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(editText.windowToken, 0)
                cod_note = editText.text.toString()
                updateServiceOrderCod()
                // The note is saved before the dialog closes, so cancelling here never loses it.
                cod_dialog.cancel()
            }
            crossBtn.setOnClickListener {
                // Cancelling restores cod_type from the stored order. A null cod_type becomes the
                // string "null" here.
                cod_type = getServiceOrder()?.cod_type.toString()
                val inputManager =
                        application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(editText.windowToken, 0)
                cod_dialog.cancel()
            }
            negativeButton.setOnClickListener {
                cod_type = getServiceOrder()?.cod_type.toString()
                val inputManager =
                        application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(editText.windowToken, 0)
                cod_dialog.cancel()
            }
            // Consumes every key event, so Back never dismisses the dialog despite
            // setCancelable(true). Only the three buttons close it.
            cod_dialog.setOnKeyListener { _, _, _ -> true }
            // With COD via Square, the dialog is built but never shown, and a null cod is passed
            // as null.
            if (getCacheData()?.getEnableCODWithSquare() == true) {
                startTransaction(getServiceOrder()?.cod?.toDouble())
            } else {
                cod_dialog.show()
            }
        }
    }
}
