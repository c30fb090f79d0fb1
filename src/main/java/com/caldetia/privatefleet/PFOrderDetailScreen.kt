/*
 * Shows one service order and lets the driver ask when to meet the truck. PfOrdersInfo fetches the
 * order in the background, using the order number held in CacheData, and parses the JSON into the
 * shared ordersModel. setdata then fills the header, contact fields, custom fields, line items and
 * totals from that model. The meet-the-truck button reads one device location fix and runs
 * PfOrderEta, which shows the ETA in a dialog that can open turn-by-turn directions. setdata must
 * run only after a successful fetch, because every view it fills reads ordersModel and the fields
 * that PfOrdersInfo writes.
 */
package com.caldetia.privatefleet

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.location.Address
import android.location.Geocoder
import android.location.LocationManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.Settings
import android.text.Html
import android.text.method.ScrollingMovementMethod
import android.text.util.Linkify
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.github.aakira.expandablelayout.ExpandableRelativeLayout
import com.caldetia.privatefleet.model.CustomerModel
import com.caldetia.privatefleet.model.OrdersModel
import com.caldetia.privatefleet.model.PFCombinedCustomFields
import com.caldetia.privatefleet.model.PFCustomFieldValue
import com.caldetia.privatefleet.model.PFServiceOrderItems
import com.caldetia.privatefleet.model.ServiceUnitModel
import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.R
import com.caldetia.servicemanager.Utils
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.ButtonDMSansRegular
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.customviews.RadioButtonRobotoRegular
import com.caldetia.servicemanager.customviews.TextViewDMSansBold
import com.caldetia.servicemanager.customviews.TextViewDMSansRegular
import com.caldetia.servicemanager.gpstracking.LocationTrack
import com.caldetia.servicemanager.model.ServiceOrderItems

import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Keeps all screen state in mutable fields. The two AsyncTask inner classes write those fields in
 * doInBackground, and onPostExecute reads them on the UI thread. Views are looked up once in
 * onCreate and reused on every refresh.
 */
class PFOrderDetailScreen : Activity() {
    /**
     * Set lazily by getCacheData from the application context. It supplies the order number,
     * session id, login, business code, the private-fleet flag and the three measurement column
     * titles.
     */
    private var cacheData: CacheData? = null
    private var lineItemAdapter: LineItemAdapter? = null
    private var lineItemsLinearLayout: LinearLayout? = null
    private lateinit var customProgressDialog: CustomProgressDialog
    private var backButton: ImageButton? = null
    private var refreshButton: ImageButton? = null
    private var call_ahead_status_text: TextView? = null
    /**
     * Written by PfOrderEta on its background thread. It is shown as the dialog message only when
     * the server marks the order as completed.
     */
    private var noteEtaRepsonse: String = ""
    private var btnMeetTheTruck: Button? = null
    private var meet_truck: Button? = null
    private var mtxt_schedule_time: TextView? = null
    private var mtxt_window_time: TextView? = null
    private var mtxt_request_time: TextView? = null
    /**
     * Created empty in onCreate and filled in place by PfOrdersInfo. A refresh writes into the
     * same instance, so a section missing from a later response (for example custom_field_values)
     * keeps the values from the earlier fetch. setdata and CustomVariableAdapter both read from
     * it.
     */
    private var ordersModel: OrdersModel? = null
    private var res: Resources? = null
    private var locationManager: LocationManager? = null
    private var gpsDialog: Dialog? = null
    /**
     * Read again from LocationManager on each meet-the-truck click, so turning GPS on in Settings
     * takes effect on the next tap.
     */
    private var GpsStatus: Boolean = false
    var locationTrack: LocationTrack? = null
    /**
     * Set to true by either line-item renderer when the quantity shown is larger than the
     * delivered quantity. Only LineItemAdapter's constructor sets it back to false.
     */
    var undelivered = false
    /**
     * ETA in seconds from the last PfOrderEta response. It is overwritten only when the response
     * carries a non-empty sales_eta_time, so otherwise the previous value stays.
     */
    private var sales_eta_time: Int = 0
    private var gridViewContainerCustomVariables: LinearLayout? = null
    private var additionaDetailslayout: LinearLayout? = null
    private var listContainerCustomVariable: LinearLayout? = null
    private var customVariableListView: ListView? = null
    private var customVariableAdapter: CustomVariableAdapter? = null
    private var pfOrdersInfo: PfOrdersInfo? = null
    /**
     * These three lists are rebuilt on each fetch that contains the matching JSON key. The same
     * list references are then stored in ordersModel.
     */
    private var custom_field_value_list: ArrayList<PFCustomFieldValue>? = null
    private var service_order_items_list: ArrayList<PFServiceOrderItems>? = null
    private var combined_customfield_list: ArrayList<PFCombinedCustomFields>? = null
    /**
     * Set once in onCreate. Both tasks clone it before passing it on, so the stored Calendar is
     * not changed.
     */
    private var date: Calendar? = null
    /**
     * Delivery and pickup totals for the current order. PfOrdersInfo sets them back to zero only
     * when the response includes service_order_items.
     */
    var diliveryTotal: Int = 0
    var pickedTotal: Int = 0
    var doubleresultInches: Double = 0.toDouble()

    /**
     * The completed flag from the ETA response. It picks between the ETA dialog and the plain note
     * message in PfOrderEta.onPostExecute.
     */
    private var completedOrderFlag: Boolean = false

    /**
     * Address-quality text from the order response. An empty value hides txt_addressstrength in
     * setdata.
     */
    private var addressResolutionDisplayTxt: String = ""

    /**
     * Refreshed in each setdata call and compared, formatted as MM/DD/YYYY, with the order's
     * schedule date.
     */
    private var todayCaldate: Calendar? = null

    /**
     * All views are looked up before the first getOrderDatails call at the end of this method. Its
     * onPostExecute runs setdata, which writes into these view fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.pf1_detailscreen_new)
        res = resources
        cacheData = getCacheData()
        date = Utils.today()
        ordersModel = OrdersModel()
        customProgressDialog = CustomProgressDialog(this)
        txt_jobname = findViewById<TextView>(R.id.txt_jobname)
        txt_directionaddress = findViewById<TextView>(R.id.txt_directionaddress)
        txt_description = findViewById<TextView>(R.id.txt_description)
        startTimeText = findViewById<TextView>(R.id.txt_actual_start_time)
        finishTimeText = findViewById<TextView>(R.id.txt_actual_end_time)
        accountNameText = findViewById<TextView>(R.id.txt_account)
        mtxt_request_time = findViewById<TextView>(R.id.txt_request_time)
        mtxt_window_time = findViewById<TextView>(R.id.txt_window_time)
        mtxt_schedule_time = findViewById<TextView>(R.id.txt_schedule_time)
        txt_order_status = findViewById<TextView>(R.id.txt_order_status)
        call_ahead_status_text = findViewById<TextView>(R.id.txt_call_ahead_status)
        txt_schedule_callstatus = findViewById<TextView>(R.id.txt_schedule_callstatus)
        paymenttype_tablerow = findViewById<TableRow>(R.id.paymenttype_tablerow)
        paymentnotes_tablerow = findViewById<TableRow>(R.id.paymentnotes_tablerow)
        txt_addressstrength = findViewById<TextView>(R.id.txt_addressstrength)
        txt_route_name = findViewById<TextView>(R.id.unitName)
        scrollView = findViewById<NestedScrollView>(R.id.scrllvwNo1) as NestedScrollView
        submenu_tab = findViewById<LinearLayout>(R.id.submenu_tab)
        routeLayout = findViewById<LinearLayout>(R.id.routeLayout)
        totalDeliveredItemCount = findViewById<TextView>(R.id.totalDeliveredItemCount)
        totalPickedItemCount = findViewById<TextView>(R.id.totalPickedItemCount)
        doubleresultInches = Utils.deviceInches(this)
        statusImgview = findViewById<ImageView>(R.id.status_imgview)
        // The submenu strip is hidden on this screen whenever the layout contains it.
        if (submenu_tab != null) {
            submenu_tab!!.setVisibility(View.GONE)
        }
        phone = findViewById<TextView>(R.id.txt_phone1) as TextView
        phone2 = findViewById<TextView>(R.id.txt_phone2) as TextView
        phone3 = findViewById<TextView>(R.id.txt_phone3) as TextView
        email = findViewById<TextView>(R.id.txt_email) as TextView
        backButton = findViewById(R.id.backButton) as ImageButton
        refreshButton = findViewById(R.id.refreshButton) as ImageButton
        if (backButton != null) {
            backButton!!.setVisibility(View.VISIBLE)
        }
        if (refreshButton != null) {
            // Refresh runs the full fetch again, and setdata then rebuilds every section,
            // including the line-item and additional-field containers.
            refreshButton!!.setOnClickListener { getOrderDatails() }
        }
        img_directions = findViewById<ImageView>(R.id.img_directions)
        if (img_directions != null) {
            img_directions!!.setOnClickListener { directionsButtonClicked() }
        }
        if (backButton != null) {
            backButton!!.setOnClickListener { onBackPressed() }
        }
        btnMeetTheTruck = findViewById<Button>(R.id.going_to_job_button) as Button
        if (btnMeetTheTruck != null) {
            btnMeetTheTruck!!.setText(res?.getString(R.string.meet_the_truck))
        }
        listContainerCustomVariable =
            findViewById<LinearLayout>(R.id.listContainerCustomVariable) as LinearLayout
        gridViewContainerCustomVariables =
            findViewById<LinearLayout>(R.id.gridViewContainerCustomVariables) as LinearLayout
        customVariableListView = findViewById<ListView>(R.id.listViewCustomVariables) as ListView
        additionaDetailslayout =
            findViewById<LinearLayout>(R.id.additional_fields_layout) as LinearLayout
        stopNumber = findViewById<TextView>(R.id.stopNumber)
        orderTitle = findViewById<TextView>(R.id.order_title)
        orderDescription = findViewById<TextView>(R.id.order_description)
        if (btnMeetTheTruck != null) {
            // The click handler first refuses finished orders. It then needs GPS, then a network
            // connection, and only then starts the ETA request. Each failed step shows its own
            // message and stops there.
            btnMeetTheTruck!!.setOnClickListener {
                // The status is compared without regard to case. A null status compares as not
                // equal, so the order goes on to the GPS check.
                if (ordersModel?.status.equals("Finished", ignoreCase = true)) {
                    val error_msgReflectionprop: Array<String?> = Array(2) { null }
                    error_msgReflectionprop[0] = ordersModel?.job_name
                    error_msgReflectionprop[1] = res?.getString(R.string.stop_completed)
                    Utils.showErrorMessage(this, error_msgReflectionprop[0], error_msgReflectionprop[1])
                } else {
                    locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
                    GpsStatus = locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) == true
                    if (GpsStatus) {
                        // A new LocationTrack is built for each click. When it has no fix yet, the
                        // coordinates fall back to 0.0, and those zeros are sent to the ETA
                        // request.
                        locationTrack = LocationTrack(this@PFOrderDetailScreen)
                        lati = locationTrack!!.loc?.latitude ?: 0.0
                        longi = locationTrack?.loc?.longitude ?: 0.0
                        // Updates are stopped right after one reading. Only this single position
                        // goes into PfOrderEta, through lati and longi.
                        locationTrack?.stopUpdates()
                        if (Utils.isInternetAvailable(applicationContext)) {
                            // The ETA request uses the same cached order number as the detail
                            // fetch. Its empty string argument is ignored by doInBackground.
                            PfOrderEta(this@PFOrderDetailScreen, cacheData?.getPFOrderNumber()).execute("")
                        } else {
                            val error_msgReflectionprop: Array<String?> = Array(2) { null }
                            error_msgReflectionprop[0] = res?.getString(R.string.no_internet)
                            error_msgReflectionprop[1] = res?.getString(R.string.no_internet_msg)
                            Utils.showErrorMessage(this, error_msgReflectionprop[0], error_msgReflectionprop[1])
                        }
                    } else {
                        // With GPS off, no location is read and no request is sent. The user only
                        // gets the enable-GPS dialog.
                        gpsEnabled()
                    }
                }
            }
        }
        // Starts the first load. setdata runs only if this fetch returns RemoteAPI.SUCCESS.
        getOrderDatails()
    }

    /**
     * Checks for a connection before each fetch. Without one, it shows the no-internet message and
     * leaves the screen's current contents as they are.
     */
    private fun getOrderDatails() {
        val isConnected: Boolean = Utils.isInternetAvailable(this)
        if (isConnected) {
            // A new task instance is needed on every call, because an AsyncTask can be executed
            // only once.
            var loginrequest: PfOrdersInfo = PfOrdersInfo(this@PFOrderDetailScreen, cacheData?.getPFOrderNumber())
            loginrequest.execute("")
        } else {
            val error_msgReflectionprop: Array<String?> = Array(2) { null }
            error_msgReflectionprop[0] = res?.getString(R.string.no_internet)
            error_msgReflectionprop[1] = res?.getString(R.string.no_internet_msg)
            Utils.showErrorMessage(this, error_msgReflectionprop[0], error_msgReflectionprop[1])
        }
    }

    /**
     * View fields filled in onCreate and written by setdata. They are null when the layout lacks
     * the id, which is why most writes use safe calls.
     */
    private var accountNameText: TextView? = null
    private var orderTitle: TextView? = null
    private var orderDescription: TextView? = null
    private var stopNumber: TextView? = null
    private var startTimeText: TextView? = null
    private var finishTimeText: TextView? = null
    private var txt_jobname: TextView? = null
    private var txt_directionaddress: TextView? = null
    private var txt_description: TextView? = null
    private var phone: TextView? = null
    private var phone2: TextView? = null
    private var phone3: TextView? = null
    private var email: TextView? = null
    private var txt_route_name: TextView? = null
    private var txt_addressstrength: TextView? = null
    private var submenu_tab: LinearLayout? = null
    private var routeLayout: LinearLayout? = null
    private var totalDeliveredItemCount: TextView? = null
    private var totalPickedItemCount: TextView? = null
    private var scrollView: NestedScrollView? = null

    private var txt_order_status: TextView? = null
    private var txt_schedule_callstatus: TextView? = null
    private var paymenttype_tablerow: TableRow? = null
    private var paymentnotes_tablerow: TableRow? = null
    private var statusImgview: ImageView? = null

    private var img_directions: ImageView? = null
    private var cod_layout: RelativeLayout? = null
    /**
     * Fills every section of the screen from ordersModel and the parsed fields that sit next to
     * it. It is called only from PfOrdersInfo.onPostExecute on success. It also geocodes the order
     * address to set strlati and strlongi for the directions buttons.
     */
    fun setdata() {
        if (txt_jobname != null) {
            // Builds the title as stop number, job name and order type. For example, stop "3", job
            // "Smith" and type "Delivery" give "3. Smith - Delivery".
            txt_jobname!!.text = ordersModel?.schedule_stop_number + ". " + ordersModel?.job_name + " - " + ordersModel?.service_order_type_name
        }
        txt_directionaddress?.text = ordersModel?.full_address
        // The address-quality line appears only when the server sent non-empty text.
        val addresstext: Int = addressResolutionDisplayTxt.length
        if (addresstext > 0) {
            txt_addressstrength?.setVisibility(View.VISIBLE)
            txt_addressstrength?.setText(addressResolutionDisplayTxt)
        } else {
            txt_addressstrength?.setVisibility(View.GONE)
        }
        // An empty or missing description hides the description view.
        val jobdata: Int = ordersModel?.description?.length ?: 0
        if (jobdata > 0) {
            txt_description?.text = ordersModel?.description
        } else {
            txt_description?.setVisibility(View.GONE)
        }
        // The route row is shown only when route_name_with_tag is non-empty. Its text is set
        // further down, with a leading space.
        val route_name: Int = ordersModel?.route_name_with_tag?.length ?: 0
        if (route_name > 0) {
            routeLayout?.setVisibility(View.VISIBLE)
        } else {
            routeLayout?.setVisibility(View.GONE)
        }
        val status: String? = ordersModel?.status
        var statusDrawable: Drawable? = null
        // Utils maps the status string to a drawable resource. With no status, the image
        // background is cleared to null.
        if (status != null) {
            statusDrawable = resources.getDrawable(Utils.getStatusDrawable(status))
        }
        statusImgview?.setBackground(statusDrawable)
        // Fixed width and height from Utils, pinned to the right edge of the parent
        // RelativeLayout.
        val statusImgServiceOrderlayoutParams = RelativeLayout.LayoutParams(Utils.statusImg_width, Utils.statusImg_height)
        statusImgServiceOrderlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        statusImgview?.setLayoutParams(statusImgServiceOrderlayoutParams)
        accountNameText?.text = "Account1"
        mtxt_request_time?.setText("--:--")
        if (mtxt_window_time != null) {
            mtxt_window_time!!.setText(ordersModel?.schedule_time_window_start + " - " + ordersModel?.schedule_time_window_end)
        }
        mtxt_schedule_time?.setText(ordersModel?.schedule_scheduled_at)
        startTimeText?.setText(ordersModel?.job_start)
        finishTimeText?.setText(ordersModel?.job_finish)
        txt_order_status?.setText(ordersModel?.status)
        txt_route_name?.text = " " + ordersModel?.route_name_with_tag
        // Takes the first geocoder match for the full address. The coordinates are kept as strings
        // for the navigation URI. An IOException leaves strlati and strlongi unchanged, so they
        // stay null until some geocode succeeds.
        try {
            var coder: Geocoder = Geocoder(this, Locale.ENGLISH)
            var address: List<Address>? = null
            val fullAddress: String? = ordersModel?.full_address
            if (fullAddress != null) {
                address = coder.getFromLocationName(fullAddress, 1)
            }
            if (address != null && address.size > 0) {
                var location: Address = address.get(0)
                strlati = location.getLatitude().toString()
                strlongi = location.getLongitude().toString()
            }
        } catch (Ex: IOException) { // Catch connection and protocol failures
            Ex.printStackTrace()
        }
        phone?.text = ordersModel?.phone1
        phone2?.text = ordersModel?.phone2
        phone3?.text = ordersModel?.phone3
        email?.text = ordersModel?.email
        // Custom fields are always shown in the list container. The grid container is hidden.
        listContainerCustomVariable?.setVisibility(View.VISIBLE)
        gridViewContainerCustomVariables?.setVisibility(View.GONE)
        // A new adapter is made on every setdata. Its rows come from
        // ordersModel.combinedCustomFieldArrayList and not from the ArrayAdapter's own item list.
        customVariableAdapter = CustomVariableAdapter(this, R.layout.custom_variable_row)
        customVariableListView?.setAdapter(customVariableAdapter)
        // The list sits inside a scroll view, so its height is set to the measured sum of its rows
        // right after the adapter is attached.
        getListViewSize(customVariableListView)
        // A missing item list becomes an empty one, so setLineItemView still clears any rows left
        // from a previous fetch.
        var pfServiceOrderItemsList = ordersModel?.pfServiceOrderItemsList
        if (pfServiceOrderItemsList == null) {
            pfServiceOrderItemsList = ArrayList()
        }
        setLineItemView(pfServiceOrderItemsList!!)
        // Totals come from PfOrdersInfo's delivery and pickup summing.
        totalDeliveredItemCount?.text = diliveryTotal.toString() + ""
        totalPickedItemCount?.text = pickedTotal.toString() + ""
        // Only custom field values with non-empty text become rows. Passing null leaves the
        // container untouched.
        addAdditionalFieldData(ordersModel?.customFieldValueList)
        val expandableLayout: ExpandableRelativeLayout? = findViewById<ExpandableRelativeLayout>(R.id.expandableLayout5)
        // Resets the expandable section to wrap its content so it measures again after the line
        // items change.
        expandableLayout?.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        expandableLayout?.invalidate()

        todayCaldate = Utils.today()
        var date_str = ""
        var scheduledDateStr = ""
        // The server's order_schedule_date is read as year-month-day. The parsed date and today's
        // date are both turned into MM/DD/YYYY strings for the comparison below.
        val format = SimpleDateFormat("yyyy-MM-dd")
        try {
            // A null schedule date makes parse throw NullPointerException, which the first catch
            // silences.
            val date = format.parse(ordersModel?.order_schedule_date)
            val newDate = Calendar.getInstance()
            newDate.setTime(date)
            date_str = Utils.getDateAsMMDDYYYY(todayCaldate)
            scheduledDateStr = Utils.getDateAsMMDDYYYY(newDate)

        } catch (e: NullPointerException) {

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // the meet-the-truck button is only offered for orders scheduled today
        if (date_str.equals(scheduledDateStr, ignoreCase = true)) {
            btnMeetTheTruck?.visibility = View.VISIBLE
        } else {
            btnMeetTheTruck?.visibility = View.GONE
        }
        // Each refresh returns the view to the top of the page.
        scrollView?.smoothScrollTo(0, 0)

        // Fills the header card from the same model fields used in the title line above.
        stopNumber?.text = ordersModel?.schedule_stop_number.toString()
        orderTitle?.text = ordersModel?.job_name
        orderDescription?.text = ordersModel?.number + " - " + ordersModel?.service_order_type_name

    }

    /**
     * Closes the screen on back, calling finish directly after the default handling.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()

    }

    /**
     * Coordinates from geocoding the order address, written by setdata and by the directions
     * button in the ETA dialog. They are placed as text into the navigation URI.
     */
    private var strlati: String? = null
    private var strlongi: String? = null
    /**
     * The device position from the meet-the-truck click. It is sent to the ETA request as strings,
     * for example "0.0" when no fix was available.
     */
    private var lati = 0.0
    private var longi = 0.0


    /**
     * The Application object is cast to CacheData on first use, and the result is cached in the
     * field.
     */
    private fun getCacheData(): CacheData? {
        if (cacheData == null) {
            cacheData = getApplicationContext() as CacheData
        }
        return cacheData
    }
    /**
     * Shows a dialog that cannot be dismissed with back and offers to open the system location
     * settings. It sets no state. The GPS check runs again on the next meet-the-truck click.
     */
    private fun gpsEnabled() {
        Log.d("Login", "Checking if GPS is Enabled")

        val lm: LocationManager = this@PFOrderDetailScreen.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        gpsDialog = Dialog(this, R.style.CustomDialogTheme)
        gpsDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        gpsDialog?.setContentView(R.layout.view_two_button_dialog)
        gpsDialog?.setCancelable(false)
        val gpsTitle: TextViewDMSansBold? = gpsDialog?.findViewById<TextViewDMSansBold>(R.id.titleTextView)
        val gpsInstruction: TextViewDMSansRegular? = gpsDialog?.findViewById<TextViewDMSansRegular>(R.id.messageTextView)
        gpsTitle?.setText(this@PFOrderDetailScreen.getString(R.string.enable_gps))
        gpsInstruction?.setText(this@PFOrderDetailScreen.getString(R.string.enable_gps_text))
        val enableBtn: ButtonDMSansRegular? = gpsDialog?.findViewById<ButtonDMSansRegular>(R.id.positiveButton)
        val cancelBtn: ButtonDMSansRegular? = gpsDialog?.findViewById<ButtonDMSansRegular>(R.id.negativeButton)
        // Closes the dialog before opening the settings screen with request code 0.
        if (enableBtn != null) enableBtn.setOnClickListener {
            gpsDialog?.cancel()
            startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0)
        }
        if (cancelBtn != null) cancelBtn.setOnClickListener { gpsDialog?.cancel() }
        gpsDialog?.show()
    }

    /**
     * Opens navigation to the order using the geocoded coordinates plus the URL-encoded full
     * address as the query. For example, lat 40.1, lng -75.2 and "1 Main St" give
     * "google.navigation:ll=40.1,-75.2&q=1+Main+St".
     */
    fun directionsButtonClicked() {
        try {
            val navMode: String = "google.navigation:ll="
            // When the Brilabex app is installed, its launch intent receives the same
            // google.navigation URI. Otherwise a generic view intent is used.
            if (Utils.appInstalledOrNot(this, "com.brilabex.aura")) {
                // That package's launch intent gets the navigation URI as its data and is started.
                // The launch intent is null if the package has no launcher activity.
                val brilabex: Intent? = this.getPackageManager()
                        .getLaunchIntentForPackage("com.brilabex.aura")
                if (brilabex != null) brilabex.setData(Uri.parse(
                        navMode + strlati + "," + strlongi + "&q=" + URLEncoder.encode(
                                ordersModel?.full_address, "UTF-8"
                        )
                ))
                startActivity(brilabex)
            } else {
                // Otherwise it uses a plain ACTION_VIEW intent on the same URI, so any installed
                // app that handles the scheme can open it.
                val intent_navigation: Intent = Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                        navMode + strlati + "," + strlongi + "&q=" + URLEncoder.encode(
                                ordersModel?.full_address, "UTF-8"
                        )
                )
                )
                // The intent is started from the application context and not from this Activity,
                // which Android allows only with FLAG_ACTIVITY_NEW_TASK.
                intent_navigation.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // resolveActivity returns null when no installed app can handle the URI. In that
                // case the user gets a message and nothing is started.
                if (intent_navigation.resolveActivity(getPackageManager()) != null) {
                    getCacheData()?.startActivity(intent_navigation)
                } else {
                    Utils.showErrorMessage(
                            this,
                            "Service not available !",
                            "Please install the Goole Map and try again !"
                    )
                }
            }
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    /**
     * Formats hours and minutes as zero-padded text with plural units. For example, (1, 5) gives
     * "01 hr 05 mins", (0, 1) gives "00 hr 01 min" and (12, 0) gives "12 hrs 00 min". The hours
     * text is built from timehour as passed in.
     */
    fun timeSet(timehour: Int, timeminute: Int): String {
        var hour: Int = 0
        var minute: Int = timeminute
        hour = timehour % 24
        var hours: String = ""
        var minutes: String = ""
        var timeSet: String = ""
        // A value of 1 takes the singular unit and larger values take the plural. Zero or negative
        // values print as "00 hr" or "00 min".
        if (timehour > 0) {
            hours = if (timehour < 10) "0" + timehour else "" + timehour
            hours = if (timehour > 1) "$hours hrs " else "$hours hr "
        } else {
            hours = "00 hr "
        }
        if (minute > 0) {
            minutes = if (minute < 10) "0" + minute else "" + minute
            minutes = if (minute > 1) "$minutes mins" else "$minutes min"
        } else {
            minutes = "00 min"
        }
        timeSet += hours
        timeSet += minutes
        return timeSet
    }

    /**
     * Turns a JSON-array-style string into plain comma-separated text by removing brackets and
     * double quotes, then trims characters at or below a space. For example, ["Red","Blue"]
     * becomes Red,Blue. Null stays null.
     */
    private fun getValueString(valuesArrayString: String?): String? {
        var valuesArrayString: String? = valuesArrayString
        if (valuesArrayString != null) {
            valuesArrayString = valuesArrayString.replace("[", "")
            valuesArrayString = valuesArrayString.replace("]", "")
            valuesArrayString = valuesArrayString.replace("\"", "")
            valuesArrayString = valuesArrayString.replace("[]", "")
        }
        return valuesArrayString?.trim { it <= ' ' }
    }

    /**
     * Splits on commas without trimming, so "Yes, No" gives "Yes" and " No". Callers trim each
     * item. Null or empty input gives an empty list.
     */
    private fun getValueList(list: String?): List<String?> {
        var items: List<String?> = ArrayList()
        if (list?.length ?: 0 > 0) {
            items = list?.split(",".toRegex()) as List<String?>
        }
        return items
    }

    /**
     * Adapter for the custom-field list. It holds no items of its own and reads positions from
     * ordersModel.combinedCustomFieldArrayList, which must not change between getCount and
     * getView. It picks one of three row layouts by field type.
     */
    private inner class CustomVariableAdapter(context: Context, textViewResourceId: Int) : ArrayAdapter<Void>(context, textViewResourceId) {
        private var vi: LayoutInflater? = null
        var mContext: Context? = null

        /**
         * Maps field_type, ignoring case, to 1 for text, 2 for drop-down and 3 for yes/no. Any
         * other type, or a null field, gives 0, which getView draws with the text layout.
         */
        override fun getItemViewType(position: Int): Int
        {
            val type: PFCombinedCustomFields? = ordersModel?.combinedCustomFieldArrayList?.get(position)
            var viewtype: Int = 0
            if (type?.field_type.equals(TEXT_FIELD, ignoreCase = true)) {
                viewtype = 1
            } else if (type?.field_type.equals(DROP_DOWN_FIELD, ignoreCase = true)) {
                viewtype = 2
            } else if (type?.field_type.equals(YES_NO_FIELD, ignoreCase = true)) {
                viewtype = 3
            }
            return viewtype
        }

        /**
         * Must be larger than the highest type returned, which is 3, so the ListView can keep
         * recycled rows of each type apart.
         */
        override fun getViewTypeCount(): Int {
            return 6
        }

        /**
         * Zero when the model or its combined field list is null, so a list built before the first
         * fetch shows no rows.
         */
        override fun getCount(): Int {
            val number = if (ordersModel != null) {
                val list = ordersModel!!.combinedCustomFieldArrayList
                if (list != null) {
                    list.size
                } else {
                    0
                }
            } else 0
            return number
        }

        /**
         * Builds a custom-field row. Each layout contains only some of the label, value, drop-down
         * and radio views, so every block below checks whether its view exists in the inflated
         * row.
         */
        override fun getView(position:Int, convertView:View?, parent:ViewGroup ): View
        {
            var convertView:View? = convertView

            val field = ordersModel?.combinedCustomFieldArrayList?.get(position)
            val type = getItemViewType(position)
            // Inflates only when there is no recycled view. A recycled view always has the same
            // type as this position, because the type count is declared.
            if (convertView == null) {
                when (type) {
                    1 -> {
                        convertView = vi?.inflate(R.layout.pf1_custom_variable_text_field, parent, false)
                    }
                    2 -> {
                        convertView = vi?.inflate(R.layout.pf1_custom_variable_drop_down, parent, false)
                    }
                    3 -> {
                        convertView = vi?.inflate(R.layout.pf1_custom_variable_boolean, parent, false)
                    }
                    else -> {
                        convertView = vi?.inflate(R.layout.pf1_custom_variable_text_field, parent, false)
                    }
                }
            }


            val labelTextView = convertView!!.findViewById<TextView>(R.id.label)
            val valueTextView = convertView.findViewById<TextView>(R.id.textField)
            val radioGroup = convertView.findViewById<RadioGroup>(R.id.radioGroup)
            radioGroup?.isEnabled = false
            // The edit button is cast without a null check, so every one of the three row layouts
            // must contain the edit_button id.
            val editImageButton = convertView.findViewById<View>(R.id.edit_button) as ImageView
            val dropDownTextView = convertView.findViewById<TextView>(R.id.textviewSpinner)
            val radioValueTxt = convertView.findViewById<TextView>(R.id.textFieldRadio)


            val fieldValues = field?.value

            // A value of "Checking", ignoring case, hides both the value and the edit icon. The
            // block below shows the value view again when the value is non-empty.
            if (fieldValues.equals("Checking", ignoreCase = true)) {
                valueTextView?.visibility = View.INVISIBLE
                editImageButton.visibility = View.INVISIBLE
            }


            labelTextView?.text = field?.field_name

            // The value view is hidden when the value is empty, so a row shows only its label.
            if (valueTextView != null) {
                val length:Int = field?.value?.length ?: 0
                if (length > 0) {
                    valueTextView.visibility = View.VISIBLE
                    valueTextView.text = field?.value
                } else {
                    valueTextView.visibility = View.GONE
                }
            }


            // The drop-down shows the field's current value when that value is one of the list
            // options. Otherwise it shows the prompt string.
            if (dropDownTextView != null) {
                var list = getValueString(field?.list)
                // An empty default puts the prompt string in front of the options. A null default
                // counts as not empty and adds no prompt.
                val pleaseSelect = field?.defaultValue?.length == 0
                if (pleaseSelect) {
                    list = res?.getString(R.string.customFields_dropdownprompt) + ", " + list
                    dropDownTextView.setText(res?.getString(R.string.customFields_dropdownprompt))
                }

                // For example, list ["Red","Blue"] with value "Blue" gives the items Red and Blue
                // and a defaultStr of Blue. The index found is 1, so "Blue" is shown. A value of
                // "Green" gives -1, and the prompt is shown.
                var items = getValueList(list)
                val defaultStr = getValueString(field?.value)

                val strothers = arrayOfNulls<String>(items.size)
                run {
                    var i = 0
                    while (i < items.size) {
                        strothers[i] = items[i]!!.trim { it <= ' ' }
                        i++
                    }
                }

                val _market_array_strothers = ArrayList<String?>(Arrays.asList(*strothers))
                // With any items present, the index of the cleaned value decides what is shown. -1
                // means no match, and that falls back to the prompt.
                val prompt = if (_market_array_strothers.size > 0)
                    _market_array_strothers.indexOf(defaultStr)
                else if (field?.defaultValue != "")
                    _market_array_strothers.indexOf(defaultStr)
                else
                    0

                if (prompt == -1) {
                    dropDownTextView.setText(res?.getString(R.string.customFields_dropdownprompt))
                } else {

                    dropDownTextView.setText(defaultStr)
                }

            }


            // Yes/no rows show the current value as text and also build read-only radio buttons,
            // one per option, checking the one equal to the value, ignoring case.
            if (radioGroup != null) {
                var defaultStr = getValueString(field?.value)
                val length:Int = defaultStr?.length ?: 0
                if (length > 0) {
                    radioValueTxt?.visibility = View.VISIBLE
                    radioValueTxt?.text = defaultStr
                } else {
                    radioValueTxt?.visibility = View.GONE
                }
                var list = getValueString(field?.list)

                // Only a list that is empty after cleaning falls back to "Yes, No". A null list
                // stays null and produces no buttons.
                if ((list == "" || list.equals("", ignoreCase = true))) list = "Yes, No"

                var items = getValueList(list)

                for (access in items) {
                    val rdBtn = getCustomRadioButton(access.toString())

                    // The child-count guard stops a recycled row from gaining more buttons than
                    // the list has items. Buttons are created disabled, so the row cannot be
                    // edited.
                    if (radioGroup.getChildCount() < items.size) {
                        rdBtn.setTextSize(13.0f)
                        rdBtn.setPadding(20, 10, 35, 10)
                        rdBtn.setEnabled(false)
                        radioGroup.addView(rdBtn)
                    }

                    // Trims the value again on each pass so that the comparison ignores
                    // surrounding spaces on both sides.
                    defaultStr = if (defaultStr != null) defaultStr.trim { it <= ' ' } else null
                    if (access.toString().trim { it <= ' ' }.equals(defaultStr, ignoreCase = true)) {
                        rdBtn.setChecked(true)
                    }
                }
            }


            return convertView
        }

        init {
            // The inflater comes from the Activity's system service. mContext keeps the context
            // passed to the adapter.
            vi = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            mContext = context
        }
    }

    ////// custom radio buttons //////
    private fun getCustomRadioButton(value: String): RadioButtonRobotoRegular {
        // Builds one option button whose text and tag are the option value. The adapter later sets
        // the text size to 13 and changes the padding for each button it adds.
        val item = RadioButtonRobotoRegular(this)
        item.text = value
        item.setTag(value)
        item.isClickable = true
        if (res != null) item.textSize = res!!.getDimension(R.dimen.radio_button_text_size)
        if (res != null) item.setTextColor(res!!.getColor(R.color.fragmentLabelTextColor))
        val button = resources.getDrawable(R.drawable.custome_radio_design)
        item.setButtonDrawable(button)
        item.setPadding(0, 0, 12, 0)
        return item
    }

    /**
     * Requests the truck ETA for the current order from the device position. It stores the note,
     * the completed flag and the ETA seconds in Activity fields for onPostExecute. It must be
     * started only after lati and longi are set by the click handler.
     */
    private inner class PfOrderEta : AsyncTask<String?, Void?, Int> {
        var activity: Activity
        var order_number: String? = null

        constructor(activity: Activity, order_number: String?) {
            this.activity = activity
            this.order_number = order_number
        }

        override fun onPreExecute() {
            // The loading dialog is shown before the request and closed first in onPostExecute,
            // whatever the result.
            customProgressDialog.start(getString(R.string.dialog_loading))
        }

        /**
         * Returns the server's numeric error code. If the response can't be parsed, the code stays
         * at 301. If error_code comes back empty, 301 is returned as well.
         */
        override fun doInBackground(vararg params: String?): Int {
            var error_code: String = "301"
            var remoteAPI: RemoteAPI = RemoteAPI(this@PFOrderDetailScreen)
            var bizcode: String? = cacheData?.businessCode
            var key_value: String? = cacheData?.sessionID
            var login_id: String? = cacheData?.login
            Utils.getDayStart(date?.clone() as Calendar)
            // Sends the session credentials from CacheData with the order number and the device
            // coordinates as decimal strings.
            val pfConnection: String? = remoteAPI.pfOrderEta(bizcode, login_id, key_value, order_number, "" + lati, "" + longi)

            try {
                val pfconnections: JSONObject = JSONObject(pfConnection)
                error_code = Utils.getJsonString(pfconnections, "error_code")
                noteEtaRepsonse = Utils.getJsonString(pfconnections, "note")
                // Set only when the JSON parses. After a parse failure the flag keeps its value
                // from an earlier request.
                completedOrderFlag = Utils.getJsonBoolean(pfconnections, "completed")
                val salesETA: String = Utils.getJsonString(pfconnections, "sales_eta_time")
                // The ETA is kept in seconds. An empty value leaves sales_eta_time as it was.
                if (salesETA.length > 0) sales_eta_time = salesETA.toInt()
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return if (error_code.length > 0) error_code.toInt() else 301
        }

        /**
         * Picks one of three outcomes from the code: the ETA dialog or the completed note on
         * success, a session-expired message with a logout action, or a network-failure message.
         */
        override fun onPostExecute(errorCode: Int) {
            customProgressDialog.stop()
            if (errorCode == RemoteAPI.SUCCESS) {
                if (completedOrderFlag == false) {
                    // ETA arrives in seconds; shown as hours and minutes
                    val round: Double = Math.round(sales_eta_time / 60.0).toDouble()
                    // For example, 5430 seconds become 90.5 minutes, rounded to 91. That gives 1
                    // hour and 31 minutes, shown as "01 hr 31 mins".
                    val timehour: Int = (round / 60).toInt()
                    val timeminute: Int = round.toInt() % 60
                    val timeSet: String = timeSet(timehour, timeminute)
                    val meetTruckDialog: Dialog = Dialog(this@PFOrderDetailScreen, R.style.CustomDialogTheme)
                    meetTruckDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    meetTruckDialog.setContentView(R.layout.pf1_meet_truck_dialog_new)
                    meetTruckDialog.setCancelable(true)
                    meetTruckDialog.setCanceledOnTouchOutside(true)
                    val mdirectionEnable: Button = meetTruckDialog.findViewById<Button>(R.id.positiveButton) as Button
                    val cancelBtn: Button = meetTruckDialog.findViewById<Button>(R.id.negativeButton) as Button
                    val txtmsgDialog: TextView = meetTruckDialog.findViewById<TextView>(R.id.titleTextView) as TextView
                    // The message joins three string resources with the scheduled time and the
                    // formatted ETA.
                    txtmsgDialog.text = res?.getString(R.string.meert_the_truck_1) + " " + ordersModel?.schedule_scheduled_at + res?.getString(R.string.meert_the_truck_2) + " " + timeSet + " " + res?.getString(R.string.meert_the_truck_3)
                    meetTruckDialog.findViewById<ImageButton>(R.id.close_btn).setOnClickListener {
                        meetTruckDialog.cancel()
                    }
                    // Geocodes the address again before opening directions, so strlati and
                    // strlongi are current even if the geocode in setdata failed. The dialog
                    // closes before navigation starts.
                    mdirectionEnable.setOnClickListener {
                        try {
                            val coder: Geocoder = Geocoder(this@PFOrderDetailScreen, Locale.ENGLISH)
                            var address: List<Address>? = null
                            val fullAddress: String? = ordersModel?.full_address
                            if (fullAddress != null) {
                                address = coder.getFromLocationName(fullAddress, 1)
                            }
                            if (address != null && address.size > 0) {
                                val location: Address = address.get(0)
                                strlati = location.getLatitude().toString()
                                strlongi = location.getLongitude().toString()
                            }
                        } catch (Ex: IOException) { // Catch connection and protocol failures
                            Ex.printStackTrace()
                        }
                        meetTruckDialog.cancel()
                        directionsButtonClicked()
                    }
                    cancelBtn.setOnClickListener {
                        meetTruckDialog.cancel()
                    }
                    meetTruckDialog.show()
                } else {
                    // When the server marks the order completed, only its note is shown, titled
                    // with the job name, and no ETA dialog opens.
                    Utils.showErrorMessage(
                            this@PFOrderDetailScreen,
                            ordersModel?.job_name,
                            noteEtaRepsonse
                    )
                }
            } else if (errorCode == RemoteAPI.INVALID_SESSION) {
                // The third entry is the label passed to Utils for the logout action of the
                // session-expired message.
                val error_msg1stReflectionprop: Array<String?> = Array(3) { null }
                error_msg1stReflectionprop[0] = res?.getString(R.string.session_expired)
                error_msg1stReflectionprop[1] = res?.getString(R.string.dialog_invalid_session)
                error_msg1stReflectionprop[2] = "Logout"
                Utils.showErrorMessage(
                        this@PFOrderDetailScreen,
                        error_msg1stReflectionprop[0],
                        error_msg1stReflectionprop[1],
                        error_msg1stReflectionprop[2]
                )
            } else {
                // Any other code, including the 301 fallback, is shown as a network failure.
                val error_msg1stReflectionprop: Array<String?> = Array(2) { null }
                error_msg1stReflectionprop[0] = res?.getString(R.string.dialog_failure_network_title)
                error_msg1stReflectionprop[1] = res?.getString(R.string.dialog_failure_network)
                Utils.showErrorMessage(
                        this@PFOrderDetailScreen,
                        error_msg1stReflectionprop[0],
                        error_msg1stReflectionprop[1]
                )
            }
        }
    }

    // sizes the list view to the summed height of all its rows
    fun getListViewSize(myListView: ListView?) {
        // Does nothing when the list or its adapter is missing. setdata calls it right after
        // setting the adapter, so the adapter is present.
        if (myListView != null) {
            val myListAdapter: ListAdapter? = myListView.getAdapter()
            if (myListAdapter != null) {

                var totalHeight: Int = 0
                // Each row is measured at most as wide as the list's current width and with no
                // height limit, which gives its natural height.
                val desiredWidth = View.MeasureSpec.makeMeasureSpec(myListView.width, View.MeasureSpec.AT_MOST)
                for (i in 0 until myListAdapter.count) {
                    // Rows are built with no recycled view, so CustomVariableAdapter inflates and
                    // fills a fresh row for every position while measuring.
                    val listItem: View? = myListAdapter.getView(i, null, myListView)

                    if (listItem != null) {
                        (listItem as? ViewGroup)?.layoutParams = RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED)
                        totalHeight += listItem.measuredHeight
                    }
                }
                val params: ViewGroup.LayoutParams = myListView.layoutParams
                params.height =
                    totalHeight + myListView.dividerHeight * (myListAdapter.count - 1)
                myListView.layoutParams = params
                myListView.requestLayout()
            }
        }
    }

    private fun isXlargeDevice(): Boolean {
        // Masks screenLayout down to its size bucket. The three checks below compare against
        // different constants, so at most one of them is true on a given device, and small screens
        // match none.
        return resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_XLARGE
    }

    private fun isLargeDevice(): Boolean {
        return (resources.configuration.screenLayout
                and Configuration.SCREENLAYOUT_SIZE_MASK
                == Configuration.SCREENLAYOUT_SIZE_LARGE)
    }

    private fun isNormalDevice(): Boolean {
        return resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_NORMAL
    }

    /**
     * Sets the number of lines for a line-item text from its pixel width at the detail text size.
     * For example, 1200 px of text in a 200 px wide view gives 1200 / 200 / 3 = 2, so 3 lines are
     * set.
     */
    fun calculateAndSetTextView(itemText: TextView, item_text: String) {
        val width: Int = windowManager.defaultDisplay.width
        val bounds = Rect()
        val mPaint = Paint()
        mPaint.textSize = resources.getDimension(R.dimen.serviceorder_detail_text_size)
        val text: String = item_text
        mPaint.getTextBounds(text, 0, text.length, bounds)
        val width_text: Int = Math.ceil(bounds.width().toDouble()).toInt()
        val widthoftextview: Int = getWidthOfTextview(itemText, width)
        // Both divisions are integer divisions, so the remainders are dropped before one line is
        // added.
        val lines_int: Int = (width_text / widthoftextview) / 3
        println("*****************Number of lines in textview :$lines_int")
        itemText.setLines(lines_int + 1)
    }

    /**
     * Measures the view against the given width as an upper limit and returns the width it settles
     * on. That value is the divisor in calculateAndSetTextView.
     */
    fun getWidthOfTextview(textView: TextView, deviceWidth: Int): Int {
        textView.measure(
            View.MeasureSpec.makeMeasureSpec(
                deviceWidth,
                View.MeasureSpec.AT_MOST
            ), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        return textView.measuredWidth
    }

    /**
     * Rebuilds the line-item section from scratch, one inflated row per item, with the same text
     * rules as LineItemAdapter plus measurement values and pallet numbers.
     */
    private fun setLineItemView(item_list: ArrayList<PFServiceOrderItems>) {
        lineItemsLinearLayout = findViewById<LinearLayout>(R.id.lineItemListId_layout) as LinearLayout
        // Clearing first keeps repeated refreshes from adding the same rows again.
        lineItemsLinearLayout?.removeAllViews()
        val vi: LayoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val item_count: Int = item_list.size
        for (i in 0 until item_count) {
            val convertView: View = vi.inflate(R.layout.pf_line_item_list_row, null)
            // The last row hides its divider line.
            if (i == item_list.size - 1) {
                convertView.findViewById<View>(R.id.line).setVisibility(View.GONE)
            }
            val item_data: PFServiceOrderItems = item_list.get(i)
            Log.d("DispatchTrack", "Rendering position: " + i + "Quantity: " + item_data.deliveredQuantity)
            val itemText: TextView = convertView.findViewById<TextView>(R.id.itemText) as TextView
            itemText.setMovementMethod(ScrollingMovementMethod())
            val qtyText: TextView = convertView.findViewById<TextView>(R.id.qtyText) as TextView
            val actualText: TextView = convertView.findViewById<TextView>(R.id.actualText) as TextView
            val itemNotesText: TextView = convertView.findViewById<TextView>(R.id.lineItemNotesText) as TextView
            val itemTxNotesText: TextView = convertView.findViewById<TextView>(R.id.itemNotesText) as TextView
            val itemReturnCodeText: TextView = convertView.findViewById<TextView>(R.id.itemReturnCodeText) as TextView

            val layout_measurement: LinearLayout = convertView.findViewById<LinearLayout>(R.id.layout_measurement) as LinearLayout
            // The three measurement columns are shown only when private fleet is enabled in
            // CacheData. Their titles come from CacheData and their values from each item.
            if (cacheData?.enablePrivateFleet == true) {
                layout_measurement.setVisibility(View.VISIBLE)
            } else {
                layout_measurement.setVisibility(View.GONE)
            }
            val measurement_title1 = convertView.findViewById<TextView>(R.id.measurement_title1) as TextView
            val measurement_title2 = convertView.findViewById<TextView>(R.id.measurement_title2) as TextView
            val measurement_title3 = convertView.findViewById<TextView>(R.id.measurement_title3) as TextView
            val measurement_value1 = convertView.findViewById<TextView>(R.id.measurement_value1) as TextView
            val measurement_value2 = convertView.findViewById<TextView>(R.id.measurement_value2) as TextView
            val measurement_value3 = convertView.findViewById<TextView>(R.id.measurement_value3) as TextView
            measurement_title1.setText(cacheData?.measurement1Name)
            measurement_title2.setText(cacheData?.measurement2Name)
            measurement_title3.setText(cacheData?.measurement3Name)
            measurement_value1.setText(" : " + item_data.measurement_1_value)
            measurement_value2.setText(" : " + item_data.measurement_2_value)
            measurement_value3.setText(" : " + item_data.measurement_3_value)
            itemNotesText.setMovementMethod(ScrollingMovementMethod())
            itemTxNotesText.setMovementMethod(ScrollingMovementMethod())
            itemReturnCodeText.setMovementMethod(ScrollingMovementMethod())
            itemText.setVisibility(View.VISIBLE)
            itemNotesText.setVisibility(View.VISIBLE)
            itemTxNotesText.setVisibility(View.VISIBLE)
            itemTxNotesText.setSingleLine(false)
            val order_item_text: String? = item_data.description
            System.out.println("*********Number of characters :" + order_item_text?.length)
            // The character limits are 36 for large, 53 for extra-large and 45 for normal screens.
            // Only the limit for the device's size bucket can apply, so a row's line count is set
            // at most once.
            if ((order_item_text?.length ?: 0) > 36 && isLargeDevice() && order_item_text != null) {
                calculateAndSetTextView(itemText, order_item_text)
            }
            if ((order_item_text?.length ?: 0) > 53 && isXlargeDevice() && order_item_text != null) {
                calculateAndSetTextView(itemText, order_item_text)
            }
            if ((order_item_text?.length ?: 0) > 45 && isNormalDevice() && order_item_text != null) {
                calculateAndSetTextView(itemText, order_item_text)
            }
            item_data.hasNotes()
            // The item text is the description followed by the item number, the pallet and the
            // serial, each present only when non-empty. For example, "Sofa", 123, P7 and S9 give
            // "Sofa - 123 - P7:S9". Without a pallet, the result is "Sofa - 123 - S9".
            var item_notes_text: String? = order_item_text
            if (item_data.numberString().length > 0) {
                item_notes_text = order_item_text + " - " + item_data.numberString()
            }
            // The return code is shown in red only when the item says so. It is otherwise left as
            // the layout defines it.
            if (item_data.showReturnCode()) {
                itemReturnCodeText.setVisibility(View.VISIBLE)
                itemReturnCodeText.setTextColor(Color.RED)
                itemReturnCodeText.text = item_data.returnCode
            }
            if (item_data.pallet_number != null && item_data.pallet_number!!.length > 0) {
                item_notes_text = item_notes_text + " - " + item_data.pallet_number
                if (item_data.serial_number != null && item_data.serial_number!!.length > 0) item_notes_text =
                    item_notes_text + ":" + item_data.serial_number
            } else if (item_data.serial_number != null && item_data.serial_number!!.length > 0) {
                item_notes_text = item_notes_text + " - " + item_data.serial_number
            }
            itemText.text = item_notes_text
            qtyText.text = "" + item_data.quantityToBeShown()
            actualText.text = "" + item_data.deliveredQuantity
            // One row with fewer delivered than shown units is enough to set undelivered. Nothing
            // in this method sets it back to false.
            if (item_data.quantityToBeShown() > item_data.deliveredQuantity) {
                undelivered = true
            }
            // Line-item notes become clickable web links. Rows without notes hide the notes view.
            if (item_data.hasLineItemNotes()) {
                itemNotesText.setText(item_data.lineItemNotes)
                itemNotesText.setVisibility(View.VISIBLE)
                Linkify.addLinks(itemNotesText, Linkify.WEB_URLS)
            } else {
                itemNotesText.setVisibility(View.GONE)
            }
            // Customer notes are shown as HTML with a black label and the note text in blue, and
            // the view is also given blue as its base text color.
            if (item_data.hasNotes()) {
                var item_notes_str: String
                item_notes_str = "<font color=#000000>Customer Note : </font> <font color=#0000FF>" + item_data.mnotes + "</font>"
                itemTxNotesText.setSingleLine(false)
                itemTxNotesText.text = Html.fromHtml(item_notes_str)
                itemTxNotesText.setTextColor(Color.BLUE)
                itemTxNotesText.setVisibility(View.VISIBLE)
            } else {
                itemTxNotesText.setVisibility(View.GONE)
            }
            lineItemsLinearLayout?.addView(convertView)

            // After each row is added, the container is set to full width and wrapped height again
            // so it measures again with the new row.
            val lineItemLayout: LinearLayout = findViewById<LinearLayout>(R.id.lineItemListId_layout)
            lineItemLayout.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            lineItemLayout.invalidate()
        }
    }

    /**
     * Adapter over ServiceOrderItems that draws the same row layout as setLineItemView, without
     * measurements or pallet numbers. Creating it sets undelivered back to false, and its getView
     * calls may set it to true again.
     */
    private inner class LineItemAdapter(context: Context?, tvrId: Int, var items: ArrayList<ServiceOrderItems>) : ArrayAdapter<ServiceOrderItems>(context!!, tvrId, items), View.OnClickListener {
        override fun onClick(view: View) {
            // row clicks are not handled
        }

        init {
            undelivered = false
        }

        /**
         * The count comes from the items property passed in, which the base ArrayAdapter also
         * received.
         */
        override fun getCount(): Int {
            return items.size
        }

        /**
         * Reuses the recycled row when given one. Because every view on the row is rewritten
         * except the return code, a reused row can keep the return code from an earlier item.
         */
        override fun getView(position: Int, convertView:View?, parent:ViewGroup): View
        {
            var convertView:View? = convertView

            if (convertView == null) {
                val vi: LayoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                convertView = vi.inflate(R.layout.pf_line_item_list_row, null)
            }
            val item_data: ServiceOrderItems = items.get(position)
            Log.d("DispatchTrack", "Rendering position: " + position + "Quantity: " + item_data.deliveredQuantity)
            val itemText: TextView = convertView!!.findViewById<TextView>(R.id.itemText) as TextView
            itemText.setMovementMethod(ScrollingMovementMethod())
            val qtyText: TextView = convertView.findViewById<TextView>(R.id.qtyText) as TextView
            val actualText: TextView = convertView.findViewById<TextView>(R.id.actualText) as TextView
            val itemNotesText: TextView = convertView.findViewById<TextView>(R.id.lineItemNotesText) as TextView
            val itemTxNotesText: TextView = convertView.findViewById<TextView>(R.id.itemNotesText) as TextView
            val itemReturnCodeText: TextView = convertView.findViewById<TextView>(R.id.itemReturnCodeText) as TextView
            itemNotesText.setMovementMethod(ScrollingMovementMethod())
            itemTxNotesText.setMovementMethod(ScrollingMovementMethod())
            itemReturnCodeText.setMovementMethod(ScrollingMovementMethod())
            itemText.setVisibility(View.VISIBLE)
            itemNotesText.setVisibility(View.VISIBLE)
            itemTxNotesText.setVisibility(View.VISIBLE)
            itemTxNotesText.setSingleLine(false)
            val order_item_text: String? = item_data.description
            println("*********Number of characters :" + order_item_text?.length)
            if ((order_item_text?.length ?: 0) > 36 && isLargeDevice() && order_item_text != null) {
                this@PFOrderDetailScreen.calculateAndSetTextView(itemText, order_item_text)
            }
            if ((order_item_text?.length ?: 0) > 53 && isXlargeDevice() && order_item_text != null) {
                this@PFOrderDetailScreen.calculateAndSetTextView(itemText, order_item_text)
            }
            if ((order_item_text?.length ?: 0) > 45 && isNormalDevice() && order_item_text != null) {
                this@PFOrderDetailScreen.calculateAndSetTextView(itemText, order_item_text)
            }
            item_data.hasNotes()
            // The item text is the description plus " - " and the item number when numberString is
            // non-empty, then " - " and the serial when one is present.
            var item_notes_text: String? = ""
            var item_notes_number = ""
            item_notes_number = item_data.numberString()
            item_notes_text = if (item_notes_number.length > 0) {
                order_item_text + " - " + item_data.numberString()
            } else order_item_text
            if (item_data.showReturnCode()) {
                itemReturnCodeText.setVisibility(View.VISIBLE)
                itemReturnCodeText.setTextColor(Color.RED)
                itemReturnCodeText.text = item_data.returnCode
            }
            if (item_data.serial_number != null && item_data.serial_number!!.isNotEmpty()) {
                item_notes_text = "$item_notes_text - ${item_data.serial_number}"
            }
            itemText.text = item_notes_text
            qtyText.text = "" + item_data.quantityToBeShown()
            actualText.text = "" + item_data.deliveredQuantity
            if (item_data.quantityToBeShown() > item_data.deliveredQuantity) {
                undelivered = true
            }
            if (item_data.hasLineItemNotes()) {
                itemNotesText.setText(item_data.lineItemNotes)
                itemNotesText.setVisibility(View.VISIBLE)
                Linkify.addLinks(itemNotesText, Linkify.WEB_URLS)
            } else {
                itemNotesText.setVisibility(View.GONE)
            }
            if (item_data.hasNotes()) {
                var item_notes_str: String
                item_notes_str = "<font color=#000000>Customer Note : </font> <font color=#0000FF>" + item_data.notes + "</font>"
                itemTxNotesText.setSingleLine(false)
                itemTxNotesText.text = Html.fromHtml(item_notes_str)
                itemTxNotesText.setTextColor(Color.BLUE)
                itemTxNotesText.setVisibility(View.VISIBLE)
            } else {
                itemTxNotesText.setVisibility(View.GONE)
            }
            return convertView
        }
    }

    /**
     * Loads the full order for the cached order number and fills ordersModel, the custom-field
     * lists, the delivery and pickup totals and the address-quality text. All parsing runs in
     * doInBackground, and setdata runs only on SUCCESS.
     */
    private inner class PfOrdersInfo : AsyncTask<String?, Void?, Int> {
        var activity: Activity
        var order_number: String? = null

        constructor(activity: Activity, order_number: String?) {
            this.activity = activity
            this.order_number = order_number
        }

        override fun onPreExecute() {
            customProgressDialog.start(getString(R.string.dialog_loading))
        }

        /**
         * Returns the numeric error_code from the response. The code stays at 301 when the body is
         * not valid JSON, and 301 is also returned when error_code comes back empty.
         */
        override fun doInBackground(vararg params: String?): Int {
            var error_code: String = "301"
            val remoteAPI: RemoteAPI = RemoteAPI(this@PFOrderDetailScreen)
            val bizcode: String? = cacheData?.businessCode
            val key_value: String? = cacheData?.sessionID
            val login_id: String? = cacheData?.login
            Utils.getDayStart(date?.clone() as Calendar)
            // Sends the business code, login, session id and order number from CacheData.
            val pfConnection: String? = remoteAPI.pfOrderInfo(bizcode, login_id, key_value, order_number)
            try {
                val pfconnections: JSONObject = JSONObject(pfConnection)
                error_code = Utils.getJsonString(pfconnections, "error_code")
                // Each nested section is read only if its key exists. A response without
                // order_info or service_order still returns its error code but leaves ordersModel
                // unchanged.
                if (pfconnections.has("order_info")) {
                    val orderInfoObj: JSONObject? = pfconnections.getJSONObject("order_info")
                    if (orderInfoObj!!.has("service_order")) {
                        val serviceOrderObj: JSONObject? = orderInfoObj.getJSONObject("service_order")
                        val customerModel: CustomerModel = CustomerModel()
                        val serviceUnitModel: ServiceUnitModel = ServiceUnitModel()
                        // Flat order fields are copied one by one into the shared model. These
                        // always overwrite the values from a previous fetch.
                        ordersModel?.customer_name = Utils.getJsonString(serviceOrderObj!!, "customer_name")
                        ordersModel?.id = Utils.getJsonString(serviceOrderObj!!, "id")
                        ordersModel?.lat = Utils.getJsonString(serviceOrderObj!!, "lat")
                        ordersModel?.lng = Utils.getJsonString(serviceOrderObj!!, "lng")
                        ordersModel?.phone1 = Utils.getJsonString(serviceOrderObj!!, "phonenumber")
                        ordersModel?.phone2 = Utils.getJsonString(serviceOrderObj!!, "phone2")
                        ordersModel?.phone3 = Utils.getJsonString(serviceOrderObj!!, "phone3")
                        ordersModel?.email = Utils.getJsonString(serviceOrderObj!!, "customer_email")
                        ordersModel?.order_schedule_date = Utils.getJsonString(serviceOrderObj!!, "order_schedule_date")
                        ordersModel?.number = Utils.getJsonString(serviceOrderObj!!, "number")
                        ordersModel?.full_address = Utils.getJsonString(serviceOrderObj!!, "full_address")
                        // Stored outside the model and read by setdata for the address-quality
                        // line.
                        addressResolutionDisplayTxt = Utils.getJsonString(serviceOrderObj!!, "address_resolution_display_txt")
                        ordersModel?.status = Utils.getJsonString(serviceOrderObj, "status")
                        ordersModel?.route_name_with_tag = Utils.getJsonString(serviceOrderObj, "route_name_with_tag")
                        // job_start and job_finish are reformatted for display only when present.
                        // An empty value is stored as an empty string.
                        if (Utils.getJsonString(serviceOrderObj!!, "job_start").length > 0) {
                            val jobStart: Calendar? =
                                Utils.parseDateStr(Utils.getJsonString(serviceOrderObj, "job_start"))
                            ordersModel?.job_start = Utils.dateStringPfFormate(jobStart)
                        } else {
                            ordersModel?.job_start = ""
                        }
                        if (Utils.getJsonString(serviceOrderObj!!, "job_finish").length > 0) {
                            val jobFinish: Calendar? =
                                Utils.parseDateStr(Utils.getJsonString(serviceOrderObj, "job_finish"))
                            ordersModel?.job_finish = Utils.dateStringPfFormate(jobFinish)
                        } else {
                            ordersModel?.job_finish = ""
                        }
                        ordersModel?.job_name = Utils.getJsonString(serviceOrderObj!!, "job_name")
                        ordersModel?.description = Utils.getJsonString(serviceOrderObj!!, "description")
                        // Each entry becomes a PFCustomFieldValue with its type, label, id and
                        // value_string. These feed the additional-fields section.
                        if (serviceOrderObj.has("custom_field_values")) {
                            custom_field_value_list = ArrayList()
                            val custom_field_value_array: JSONArray? =
                                serviceOrderObj.getJSONArray("custom_field_values")
                            val custom_field_value_objects_count: Int = custom_field_value_array!!.length()
                            for (pcount in 0 until custom_field_value_objects_count) {
                                val customFieldObj: JSONObject? = custom_field_value_array.getJSONObject(pcount)
                                var customFieldValue: PFCustomFieldValue = PFCustomFieldValue()
                                customFieldValue.setFieldType(Utils.getJsonString(customFieldObj!!, "field_type"))
                                customFieldValue.setLabel(Utils.getJsonString(customFieldObj!!, "label"))
                                customFieldValue.setId(Utils.getJsonInt(customFieldObj!!, "id"))
                                customFieldValue.setValue(Utils.getJsonString(customFieldObj!!, "value_string"))
                                custom_field_value_list?.add(customFieldValue)
                            }
                            ordersModel?.customFieldValueList = custom_field_value_list
                        }
                        // The combined fields drive CustomVariableAdapter. Their list text and
                        // value keep the raw JSON-array form, which getValueString cleans when the
                        // rows are drawn.
                        if (serviceOrderObj.has("fetch_combined_custom_fields")) {
                            combined_customfield_list = ArrayList()
                            val combinedFieldsArray: JSONArray? = serviceOrderObj.getJSONArray("fetch_combined_custom_fields")
                            val combinedFieldsCount: Int = combinedFieldsArray!!.length()
                            for (init_count in 0 until combinedFieldsCount) {
                                val combinedFieldObj: JSONObject? = combinedFieldsArray.getJSONObject(init_count)
                                var pfCombinedCustomFields: PFCombinedCustomFields = PFCombinedCustomFields()
                                pfCombinedCustomFields.required = Utils.getJsonString(combinedFieldObj!!, "required")
                                pfCombinedCustomFields.field_name = Utils.getJsonString(combinedFieldObj!!, "field_name")
                                pfCombinedCustomFields.defaultValue = Utils.getJsonString(combinedFieldObj!!, "default")
                                pfCombinedCustomFields.field_type = Utils.getJsonString(combinedFieldObj!!, "field_type")
                                pfCombinedCustomFields.value = Utils.getJsonString(combinedFieldObj!!, "value")
                                pfCombinedCustomFields.sequence = Utils.getJsonInt(combinedFieldObj!!, "seq")
                                pfCombinedCustomFields.list = Utils.getJsonString(combinedFieldObj!!, "list")
                                pfCombinedCustomFields.form_template_field_id =
                                    Utils.getJsonInt(
                                        combinedFieldObj,
                                        "form_template_field_id"
                                    )
                                pfCombinedCustomFields.deleted = Utils.getJsonBoolean(combinedFieldObj!!, "deleted")
                                combined_customfield_list?.add(pfCombinedCustomFields)
                            }
                            ordersModel?.combinedCustomFieldArrayList = combined_customfield_list
                        }
                        // The totals start at zero here and are summed per item from the quantity
                        // JSON fields as each item is parsed.
                        if (serviceOrderObj.has("service_order_items")) {
                            diliveryTotal = 0
                            pickedTotal = 0
                            service_order_items_list = ArrayList()
                            val itemsArray: JSONArray? = serviceOrderObj.getJSONArray("service_order_items")
                            val itemsCount: Int = itemsArray!!.length()
                            for (init_count in 0 until itemsCount) {
                                val itemObj: JSONObject? = itemsArray.getJSONObject(init_count)
                                var pfServiceOrderItems: PFServiceOrderItems = PFServiceOrderItems()
                                pfServiceOrderItems.quantity = Utils.getJsonInt(itemObj!!, "quantity")
                                pfServiceOrderItems.device_item = Utils.getJsonBoolean(itemObj!!, "device_item")
                                pfServiceOrderItems.number = Utils.getJsonString(itemObj!!, "number")
                                pfServiceOrderItems.driverReturnCode = (
                                    Utils.getJsonString(
                                        itemObj!!,
                                        "driver_return_code"
                                    )
                                )
                                pfServiceOrderItems.checkedQuantity = (
                                    Utils.getJsonInt(
                                        itemObj!!,
                                        "checked_quantity"
                                    )
                                )
                                pfServiceOrderItems.deliveredQuantity = Utils.getJsonInt(itemObj!!, "actual_quantity")
                                pfServiceOrderItems.serial_number = (
                                    Utils.getJsonString(
                                        itemObj!!,
                                        "serial_number"
                                    )
                                )
                                pfServiceOrderItems.pallet_number = Utils.getJsonString(itemObj!!, "pallet_number")
                                pfServiceOrderItems.delivered = Utils.getJsonBoolean(itemObj!!, "delivered")
                                pfServiceOrderItems.driverChecked = Utils.getJsonBoolean(itemObj!!, "driver_checked")
                                // non-negative quantities count as deliveries, negative ones as pickups
                                if (pfServiceOrderItems.quantity >= 0) {
                                    // For a delivery, the delivered quantity wins when the item is
                                    // delivered and that quantity is not negative, then the
                                    // checked quantity if the driver checked it, then the ordered
                                    // quantity. For example, quantity 5, delivered, actual 4 adds
                                    // 4.
                                    diliveryTotal += if (pfServiceOrderItems.delivered && pfServiceOrderItems.deliveredQuantity >= 0) {
                                        pfServiceOrderItems.deliveredQuantity
                                    } else if (pfServiceOrderItems.driverChecked) {
                                        pfServiceOrderItems.checkedQuantity
                                    } else {
                                        pfServiceOrderItems.quantity
                                    }
                                } else {
                                    // Pickups have negative quantities, and the chosen value is
                                    // subtracted, so the total counts up. For example, quantity
                                    // -3, not delivered and not checked adds 3 to pickedTotal.
                                    pickedTotal -= if (pfServiceOrderItems.delivered && pfServiceOrderItems.deliveredQuantity < 0) {
                                        pfServiceOrderItems.deliveredQuantity
                                    } else if (pfServiceOrderItems.driverChecked) {
                                        pfServiceOrderItems.checkedQuantity
                                    } else {
                                        pfServiceOrderItems.quantity
                                    }
                                }
                                // The remaining item fields are copied for display in
                                // setLineItemView.
                                pfServiceOrderItems.mdriverNotes = Utils.getJsonString(itemObj!!, "driver_notes")
                                pfServiceOrderItems.description = Utils.getJsonString(itemObj!!, "description")
                                pfServiceOrderItems.amount = Utils.getJsonInt(itemObj!!, "amount").toDouble()
                                pfServiceOrderItems.service_order_id = (
                                    Utils.getJsonString(
                                        itemObj!!,
                                        "service_order_id"
                                    )
                                )
                                pfServiceOrderItems.returnCode = Utils.getJsonString(itemObj!!, "return_code")
                                pfServiceOrderItems.job_name = Utils.getJsonString(itemObj!!, "job_name")
                                pfServiceOrderItems.lineItemNotes = (
                                    Utils.getJsonString(
                                        itemObj!!,
                                        "line_item_notes"
                                    )
                                )
                                pfServiceOrderItems.item_id = Utils.getJsonString(itemObj!!, "id")
                                pfServiceOrderItems.order_number = Utils.getJsonString(itemObj!!, "order_number")
                                pfServiceOrderItems.mnotes = Utils.getJsonString(itemObj!!, "notes")
                                pfServiceOrderItems.driverChecked = (
                                    Utils.getJsonBoolean(
                                        itemObj!!,
                                        "driver_checked"
                                    )
                                )
                                pfServiceOrderItems.measurement_1_value = (
                                    Utils.getJsonString(
                                        itemObj!!,
                                        "measurement_1_value"
                                    )
                                )
                                pfServiceOrderItems.measurement_2_value = (
                                    Utils.getJsonString(
                                        itemObj!!,
                                        "measurement_2_value"
                                    )
                                )
                                pfServiceOrderItems.measurement_3_value = (
                                    Utils.getJsonString(
                                        itemObj!!,
                                        "measurement_3_value"
                                    )
                                )
                                service_order_items_list?.add(pfServiceOrderItems)
                            }
                            ordersModel?.pfServiceOrderItemsList = service_order_items_list
                        }
                        // The schedule's scheduled_at is parsed and also turned into the display
                        // string used in the header and the ETA dialog.
                        if (serviceOrderObj.has("schedule")) {
                            val scheduleObj: JSONObject? = serviceOrderObj.getJSONObject("schedule")
                            ordersModel?.schedule_id = Utils.getJsonString(scheduleObj!!, "id")
                            ordersModel?.schedule_time_window_start =
                                Utils.getJsonString(scheduleObj!!, "time_window_start")
                            ordersModel?.schedule_time_window_end =
                                Utils.getJsonString(scheduleObj!!, "time_window_end")
                            ordersModel?.schedule_stop_number = Utils.getJsonString(scheduleObj!!, "stop_number")
                            ordersModel?.schedule_status = Utils.getJsonString(scheduleObj, "status")
                            ordersModel?.scheduleDate =
                                Utils.parseDateStr(Utils.getJsonString(scheduleObj!!, "scheduled_at"))
                            ordersModel?.schedule_scheduled_at =
                                Utils.durationStringStartWithDateTimeZone(ordersModel?.scheduleDate)
                        } else {
                            // Without a schedule section, the schedule fields are cleared and the
                            // stop number becomes "0".
                            ordersModel?.schedule_id = ""
                            ordersModel?.schedule_time_window_start = ""
                            ordersModel?.schedule_time_window_end = ""
                            ordersModel?.schedule_stop_number = "0"
                            ordersModel?.schedule_status = ""
                            ordersModel?.scheduleDate = Utils.parseDateStr("")
                            ordersModel?.schedule_scheduled_at = ""
                        }
                        // The customer and service-unit models are created fresh for each
                        // response. They are attached to the order only when their section is
                        // present.
                        if (serviceOrderObj.has("customer")) {
                            val customerObj: JSONObject? = serviceOrderObj.getJSONObject("customer")
                            customerModel.id = Utils.getJsonString(customerObj!!, "id")
                            customerModel.full_address =
                                Utils.getJsonString(customerObj!!, "full_address")
                            customerModel.ext_customer_id =
                                Utils.getJsonString(customerObj!!, "ext_customer_id")
                            ordersModel?.customerModel = customerModel
                        }
                        if (serviceOrderObj.has("service_unit")) {
                            val serviceUnitObj: JSONObject? = serviceOrderObj.getJSONObject("service_unit")
                            serviceUnitModel.setLogin(Utils.getJsonString(serviceUnitObj!!, "login"))
                            serviceUnitModel.setName(Utils.getJsonString(serviceUnitObj!!, "name"))
                            serviceUnitModel.setMobile_unit_phone(
                                Utils.getJsonString(
                                    serviceUnitObj!!,
                                    "mobile_unit_phone"
                                )
                            )

                            ordersModel?.serviceUnitModel = serviceUnitModel
                        }
                        // The type name appears in the title line and in the header description.
                        if (serviceOrderObj.has("service_order_type")) {
                            val PFServOrdertypeObj: JSONObject? = serviceOrderObj.getJSONObject("service_order_type")
                            ordersModel?.service_order_type_name =
                                Utils.getJsonString(PFServOrdertypeObj!!, "name")
                            ordersModel?.service_order_type_id = Utils.getJsonString(PFServOrdertypeObj, "id")
                        }
                    }
                }
            } catch (e: JSONException) {
                // A JSON error partway through leaves the fields parsed before it in place, and
                // the already-read error_code is still returned.
                e.printStackTrace()
            }
            return if (error_code.length > 0) error_code.toInt() else 301
        }

        /**
         * The progress dialog closes before any result is handled. On success setdata redraws the
         * screen. Otherwise a session-expired or network message is shown and the previous screen
         * contents stay.
         */
        override fun onPostExecute(errorCode: Int) {
            customProgressDialog.stop()
            if (errorCode == RemoteAPI.SUCCESS) {
                setdata()
            } else if (errorCode == RemoteAPI.INVALID_SESSION) {
                val error_msg1stReflectionprop: Array<String?> = Array(3) { null }
                error_msg1stReflectionprop[0] = res?.getString(R.string.session_expired)
                error_msg1stReflectionprop[1] = res?.getString(R.string.dialog_invalid_session)
                error_msg1stReflectionprop[2] = res?.getString(R.string.dialog_logout)
                Utils.showErrorMessagePF(
                        this@PFOrderDetailScreen,
                        error_msg1stReflectionprop[0],
                        error_msg1stReflectionprop[1],
                        error_msg1stReflectionprop[2]
                )
            } else {
                val error_msg1stReflectionprop: Array<String?> = Array(2) { null }
                error_msg1stReflectionprop[0] = res?.getString(R.string.dialog_failure_network_title)
                error_msg1stReflectionprop[1] = res?.getString(R.string.dialog_failure_network)
                Utils.showErrorMessage(
                        this@PFOrderDetailScreen,
                        error_msg1stReflectionprop[0],
                        error_msg1stReflectionprop[1]
                )
            }
        }
    }

    /**
     * Builds one row per custom field value that has non-empty text, after clearing rows from any
     * earlier call.
     */
    fun addAdditionalFieldData(customFieldValueList: ArrayList<PFCustomFieldValue>?) {
        if (customFieldValueList != null) {
            additionaDetailslayout?.removeAllViews()
            val customFieldValueCount: Int = customFieldValueList.size
            for (t in 0 until customFieldValueCount) {
                val value: String? = customFieldValueList[t].value
                if (value?.length?:0 > 0) {
                    val vi: LayoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

                    val convertView: View = vi.inflate(R.layout.pf_additional_fileds_row, null)
                    val fieldTitle: TextView = convertView.findViewById<TextView>(R.id.txt_field_title) as TextView

                    val fieldValue: TextView = convertView.findViewById<TextView>(R.id.txt_field_value) as TextView

                    // labels containing a colon are shown only up to the colon
                    var alterFielName: String? = null
                    // For example, "Gate code: rear" becomes "Gate code". Labels without a colon
                    // are used as given.
                    if (customFieldValueList.get(t).label != null && customFieldValueList.get(t).label?.contains(":") as Boolean) {
                        val colonPosition: Int? =
                            customFieldValueList.get(t).label?.indexOf(":")
                        if (colonPosition != null) {
                            alterFielName = customFieldValueList.get(t).label?.substring(0, colonPosition)?.trim()

                        }
                        fieldTitle.text = alterFielName
                    } else
                        fieldTitle.text = customFieldValueList.get(t).label
                    fieldValue.text = customFieldValueList.get(t).value
                    additionaDetailslayout?.addView(convertView)

                    // The additional-details expandable section is reset to wrap its content after
                    // each row so its height follows the rows added.
                    val expandableLayout: ExpandableRelativeLayout? = findViewById<ExpandableRelativeLayout>(R.id.expandableLayout4)
                    expandableLayout?.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    expandableLayout?.invalidate()
                }
            }
        }
    }

    /**
     * Field type names for CustomVariableAdapter's view types, compared without regard to case.
     * Any other type is drawn as a text field.
     */
    companion object {
        private const val TEXT_FIELD: String = "StringField"
        private const val YES_NO_FIELD: String = "RadioButtonField"
        private const val DROP_DOWN_FIELD: String = "DropDownField"
    }
}
