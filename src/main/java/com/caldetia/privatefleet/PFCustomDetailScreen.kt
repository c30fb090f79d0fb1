/*
 * Shows one customer's details: contact and address, two order lists, per-category measurement
 * values with totals, and opening and preference times on a chart. onCreate binds the views, reads
 * ext_customer_id from the intent and calls getData, which starts a PfCustomerInfo task when the
 * network is available. The task parses the JSON response on a background thread into
 * customDetail, customer_order_list and pdsOrderList, which it shares with the activity. Its
 * onPostExecute calls setData on the UI thread only when the result code equals RemoteAPI.SUCCESS.
 * setData reads all three fields to rebuild every row and label, so it must run after the task has
 * filled them.
 */
package com.caldetia.privatefleet

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.caldetia.privatefleet.model.CustomerAddress
import com.caldetia.privatefleet.model.CustomerDetailModel
import com.caldetia.privatefleet.model.CustomerExtension
import com.caldetia.privatefleet.model.OrdersModel
import com.caldetia.privatefleet.view.StackedBarChart
import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.R
import com.caldetia.servicemanager.Utils
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PFCustomDetailScreen : Activity() {

    /**
     * Bottom navigation tiles, bound in onCreate; each click handler opens another screen and
     * leaves this one on the back stack.
     */
    var orderslayout: RelativeLayout? = null
    var calendarlayout: RelativeLayout? = null
    var customerslayout: RelativeLayout? = null
    var ordermgtlayout: RelativeLayout? = null
    var settingslayout: RelativeLayout? = null
    private var refreshButton: ImageButton? = null
    private var backButton: ImageButton? = null
    private var txtOrderCustomerPhone1: TextView? = null
    private var txtOrderCustomerZip: TextView? = null
    private var txtOrderCustomerState: TextView? = null
    private var txtOrderCustomerCity: TextView? = null
    private var txtOrderCustomerAddress: TextView? = null
    private var txtcustomername: TextView? = null
    private var submenu_tab: LinearLayout? = null


    private var llPDSOrders: LinearLayout? = null
    private var llPDSOrdersDynamicLayout: LinearLayout? = null

    private var last5ordersTitle: TextView? = null
    private var last5PDSOrdersTitle: TextView? = null
    /**
     * These keep each title's text as inflated from the layout, so setData can restore it after an
     * earlier load replaced it with the no-orders string.
     */
    private var last5ordersTitleText: CharSequence? = null
    private var last5PDSOrdersTitleText: CharSequence? = null

    /**
     * Headers of the three measurement columns, filled once in onCreate from the measurement names
     * held by CacheData.
     */
    private var columnheader2: TextView? = null
    private var columnheader3: TextView? = null
    private var columnheader4: TextView? = null

    /**
     * Row labels for the three categories, filled by setData from entries 0, 1 and 2 of the JSON
     * array in CacheData.categories.
     */
    private var category1: TextView? = null
    private var category2: TextView? = null
    private var category3: TextView? = null

    /**
     * columnNvalueM shows category N, measurement M from the customer extension, and totalvalueM
     * below shows the total for measurement M.
     */
    private var column1value1: TextView? = null
    private var column1value2: TextView? = null
    private var column1value3: TextView? = null

    private var column2value1: TextView? = null
    private var column2value2: TextView? = null
    private var column2value3: TextView? = null

    private var column3value1: TextView? = null
    private var column3value2: TextView? = null
    private var column3value3: TextView? = null

    private var totalvalue1: TextView? = null
    private var totalvalue2: TextView? = null
    private var totalvalue3: TextView? = null

    private var openclose_txt: TextView? = null
    private var preference_txt1: TextView? = null
    private var preference_txt2: TextView? = null
    private var preference_txt3: TextView? = null

    /**
     * Created in onCreate before getData runs, so the task's onPreExecute and onPostExecute always
     * find it initialized.
     */
    private lateinit var customProgressDialog: CustomProgressDialog
    /**
     * Filled through getCacheData; setData and the task read this field directly, which works
     * because onCreate calls getCacheData before either can run.
     */
    private var cacheData: CacheData? = null
    /**
     * Null when the intent has no extras or no such key; it is passed to the API unchanged either
     * way.
     */
    private var ext_customer_id: String? = null
    private var res: Resources? = null
    /**
     * Written by PfCustomerInfo on its background thread and read by setData on the UI thread once
     * the task has finished.
     */
    var customDetail: CustomerDetailModel? = null
    var listadapter: CustomerListadapter? = null
    var orderlist: ListView? = null
    /**
     * customer_order_list becomes a new list on every response that has customer_info;
     * pdsOrderList is replaced only when the response has pds_orders, and otherwise the list from
     * an earlier load stays.
     */
    var customer_order_list: ArrayList<OrdersModel>? = null
    var pdsOrderList: ArrayList<OrdersModel>? = null

    private var stackedBarChart: StackedBarChart? = null


    /**
     * Each `as` cast below throws if the layout lacks that id, so the layout and these ids must be
     * kept in step.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.pf1_cusotm_detail)
        stackedBarChart = findViewById(R.id.chart) as StackedBarChart
        res = resources
        customProgressDialog = CustomProgressDialog(this)
        // Filling the field here is what lets the later direct reads of cacheData, in setData and
        // the task, see a value.
        cacheData = getCacheData()
        val extras = intent.extras
        // Extras are read before getData at the end of onCreate, because the task copies
        // ext_customer_id when it is built.
        if (extras != null) {
            ext_customer_id = extras.getString("ext_customer_id")

        }

        orderslayout = findViewById(R.id.orderslayout) as RelativeLayout
        calendarlayout = findViewById(R.id.calendarlayout) as RelativeLayout

        customerslayout = findViewById(R.id.customerlayout) as RelativeLayout

        ordermgtlayout = findViewById(R.id.ordermgtlayout) as RelativeLayout
        settingslayout = findViewById(R.id.settingslayout) as RelativeLayout
        refreshButton = findViewById(R.id.refreshButton) as ImageButton
        backButton = findViewById(R.id.backButton) as ImageButton
        txtcustomername = findViewById(R.id.txtcustomername) as TextView
        txtOrderCustomerPhone1 = findViewById(R.id.txtOrderCustomerPhone1) as TextView
        txtOrderCustomerAddress = findViewById(R.id.txtOrderCustomerAddress) as TextView

        txtOrderCustomerCity = findViewById(R.id.txtOrderCustomerCity) as TextView
        txtOrderCustomerState = findViewById(R.id.txtOrderCustomerState) as TextView
        txtOrderCustomerZip = findViewById(R.id.txtOrderCustomerZip) as TextView

        submenu_tab = findViewById<LinearLayout>(R.id.submenu_tab)
        // The submenu tab row is hidden for the whole life of this screen.
        submenu_tab?.visibility = View.GONE


        last5ordersTitle = findViewById(R.id.last5ordersTitle) as TextView
        // Read right after findViewById, while the text is still the one from the layout.
        last5ordersTitleText = last5ordersTitle?.text

        columnheader2 = findViewById(R.id.columnheader2) as TextView
        columnheader3 = findViewById(R.id.columnheader3) as TextView
        columnheader4 = findViewById(R.id.columnheader4) as TextView

        category1 = findViewById(R.id.category1) as TextView
        category2 = findViewById(R.id.category2) as TextView
        category3 = findViewById(R.id.category3) as TextView


        column1value1 = findViewById(R.id.column1value1) as TextView
        column1value2 = findViewById(R.id.column1value2) as TextView
        column1value3 = findViewById(R.id.column1value3) as TextView

        column2value1 = findViewById(R.id.column2value1) as TextView
        column2value2 = findViewById(R.id.column2value2) as TextView
        column2value3 = findViewById(R.id.column2value3) as TextView

        column3value1 = findViewById(R.id.column3value1) as TextView
        column3value2 = findViewById(R.id.column3value2) as TextView
        column3value3 = findViewById(R.id.column3value3) as TextView

        totalvalue1 = findViewById(R.id.totalvalue1) as TextView
        totalvalue2 = findViewById(R.id.totalvalue2) as TextView
        totalvalue3 = findViewById(R.id.totalvalue3) as TextView

        // These headers are set once here and are not refreshed by later loads.
        columnheader2?.text = getCacheData()?.measurement1Name
        columnheader3?.text = getCacheData()?.measurement2Name
        columnheader4?.text = getCacheData()?.measurement3Name

        openclose_txt = findViewById(R.id.openclosetime_txt) as TextView

        preference_txt1 = findViewById(R.id.preference_txt1) as TextView
        preference_txt2 = findViewById(R.id.preference_txt2) as TextView
        preference_txt3 = findViewById(R.id.preference_txt3) as TextView

        last5PDSOrdersTitle = findViewById<TextView>(R.id.last5PDSOrdersTitle)
        last5PDSOrdersTitleText = last5PDSOrdersTitle?.text
        llPDSOrders = findViewById<LinearLayout>(R.id.llPDSOrders) // for hiding entire section if PDS not supported
        llPDSOrdersDynamicLayout = findViewById<LinearLayout>(R.id.llPDSOrdersDynamicLayout)

        // Each tile starts a new activity with an explicit class; nothing calls finish, so Back
        // returns here.
        orderslayout?.setOnClickListener { startActivity(Intent().setClass(this@PFCustomDetailScreen, PFTabManager::class.java)) }

        calendarlayout?.setOnClickListener { startActivity(Intent().setClass(this@PFCustomDetailScreen, PFScheduleActivityGroup::class.java)) }

        customerslayout?.setOnClickListener { //do nothing
        }

        ordermgtlayout?.setOnClickListener { startActivity(Intent().setClass(this@PFCustomDetailScreen, PFOrderManagementActivity::class.java)) }

        settingslayout?.setOnClickListener { startActivity(Intent().setClass(this@PFCustomDetailScreen, PFSettingsScreen::class.java)) }

        // Refresh repeats the full load, including the progress dialog and the rebuild of all
        // rows.
        refreshButton?.setOnClickListener { getData() }

        backButton?.setOnClickListener { onBackPressed() }

        // First load; the views are bound before this call, and setData only runs later from
        // onPostExecute.
        getData()
    }

    /**
     * A new PfCustomerInfo is built on each call because an AsyncTask instance can execute only
     * once; the empty string argument is not read by doInBackground. Without a connection only an
     * error dialog appears and the screen keeps its current content.
     */
    private fun getData() {
        if (Utils.isInternetAvailable(this)) {
            PfCustomerInfo(this, ext_customer_id).execute("")
        } else {

            Utils.showErrorMessage(
                    this@PFCustomDetailScreen,
                    res?.getString(R.string.no_internet),
                    res?.getString(R.string.no_internet_msg)
            )
        }
    }

    /**
     * Casts the application context to CacheData on first use and keeps it; the `as` cast throws
     * ClassCastException unless the app's Application object is a CacheData.
     */
    private fun getCacheData(): CacheData? {
        if (cacheData == null) {
            cacheData = applicationContext as CacheData
        }
        return cacheData
    }

    /**
     * Rebuilds the screen from customDetail, customer_order_list and pdsOrderList. Each dynamic
     * container is cleared first, so a refresh replaces its rows rather than adding to them.
     */
    private fun setData() {

        txtcustomername?.text = customDetail?.fullname
        txtOrderCustomerPhone1?.text = customDetail?.phone1

        val cusAddr = customDetail?.customAddress
        if ((cusAddr?.address_line2?.length ?: 0) > 0) {
            txtOrderCustomerAddress?.text = cusAddr?.address_line1 + "," + cusAddr?.address_line2
        } else {
            txtOrderCustomerAddress?.text = cusAddr?.address_line1
        }
        txtOrderCustomerCity?.text = cusAddr?.city
        txtOrderCustomerState?.text = cusAddr?.state
        txtOrderCustomerZip?.text = cusAddr?.zip

        val historyLayout = findViewById(R.id.linearLayout1) as LinearLayout
        // Clearing here keeps rows from an earlier load from staying next to the new ones.
        historyLayout.removeAllViews()
        // Hidden while rows are built; both branches below make it visible again with the right
        // text.
        last5ordersTitle?.visibility = View.GONE

        if (customer_order_list != null) {
            // Each order becomes one inflated row whose label reads like "Order Dt: <schedule
            // date> --Order No: <number>".
            for (i in customer_order_list!!.indices) {
                val rowItem = customer_order_list!![i]
                val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val v = inflater.inflate(R.layout.pf1_customer_order_list_row, null)
                // lookup the template row TextView
                val templateNameView = v.findViewById(R.id.template_name) as TextView
                templateNameView.text = "Order Dt: " + rowItem.order_schedule_date + " --Order No: " + rowItem.number
                val bookIconView = v.findViewById(R.id.orderView) as TextView

                // Copied into a local val so each row's listener keeps its own order number, not
                // the loop's last one.
                val orderNumber = rowItem.number
                bookIconView?.setOnClickListener {
                    // The order number is handed to the detail screen through cacheData, not as an
                    // intent extra.
                    cacheData?.setPFOrderNumber(orderNumber)
                    startActivity(Intent(this@PFCustomDetailScreen, PFOrderDetailScreen::class.java))
                }

                historyLayout.addView(v)
            }
        }

        // With at least one row the title restored from the layout is shown; with none it reads
        // no_orders instead.
        if (historyLayout.childCount > 0) {
            last5ordersTitle?.visibility = View.VISIBLE
            last5ordersTitle?.text = last5ordersTitleText
        } else {
            last5ordersTitle?.visibility = View.VISIBLE
            last5ordersTitle?.text = res?.getString(R.string.no_orders)
        }


        // The whole second section is shown only when the flag is true; a null cacheData counts as
        // not enabled and hides it.
        if (cacheData?.isPDSSupportEnabled == true) {
            llPDSOrders?.visibility = View.VISIBLE

            // Cleared and filled the same way as the history rows above, with the same row layout
            // and click handling.
            llPDSOrdersDynamicLayout?.removeAllViews()
            last5PDSOrdersTitle?.visibility = View.GONE

            if (pdsOrderList != null) {
                for (i in pdsOrderList!!.indices) {
                    val rowItem = pdsOrderList!![i]
                    val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val v = inflater.inflate(R.layout.pf1_customer_order_list_row, null)
                    // lookup the template row TextView
                    val templateNameView = v.findViewById(R.id.template_name) as TextView
                    templateNameView.text = "Order Dt: " + rowItem.order_schedule_date + " --Order No: " + rowItem.number
                    val bookIconView = v.findViewById(R.id.orderView) as TextView

                    val orderNumber = rowItem.number
                    bookIconView?.setOnClickListener {
                        cacheData?.setPFOrderNumber(orderNumber)
                        startActivity(Intent(this@PFCustomDetailScreen, PFOrderDetailScreen::class.java))
                    }

                    llPDSOrdersDynamicLayout?.addView(v)
                }
            }

            // A null container counts as zero rows, which selects the no_orders text.
            if ((llPDSOrdersDynamicLayout?.childCount ?: 0) > 0) {
                last5PDSOrdersTitle?.visibility = View.VISIBLE
                last5PDSOrdersTitle?.text = last5PDSOrdersTitleText
            } else {
                last5PDSOrdersTitle?.visibility = View.VISIBLE
                last5PDSOrdersTitle?.text = res?.getString(R.string.no_orders)
            }
        } else {
            llPDSOrders?.visibility = View.GONE
        }


        // The nine cells show the raw strings as received; a missing value leaves its cell empty.
        column1value1?.text = customDetail?.customerExtension?.category_1_measurement_1_value
        column1value2?.text = customDetail?.customerExtension?.category_1_measurement_2_value
        column1value3?.text = customDetail?.customerExtension?.category_1_measurement_3_value


        column2value1?.text = customDetail?.customerExtension?.category_2_measurement_1_value
        column2value2?.text = customDetail?.customerExtension?.category_2_measurement_2_value
        column2value3?.text = customDetail?.customerExtension?.category_2_measurement_3_value

        column3value1?.text = customDetail?.customerExtension?.category_3_measurement_1_value
        column3value2?.text = customDetail?.customerExtension?.category_3_measurement_2_value
        column3value3?.text = customDetail?.customerExtension?.category_3_measurement_3_value
        // on a parse failure the failing total and all following ones stay 0
        var val1 = 0.0f
        var val2 = 0.0f
        var val3 = 0.0f
        try {

            // For each measurement the total is category 1's value alone when it is non-null,
            // otherwise the sum of categories 2 and 3. Example: category 1 null, category 2 "2.5",
            // category 3 "1.5" gives 4.0; category 1 "3" gives 3.0 whatever the others hold.
            if (customDetail?.customerExtension?.category_1_measurement_1_value != null) {
                val1 = java.lang.Float.parseFloat(customDetail?.customerExtension?.category_1_measurement_1_value)
            } else {
                var sum = 0.0f

                if (customDetail?.customerExtension?.category_2_measurement_1_value != null) {
                    sum += java.lang.Float.parseFloat(customDetail?.customerExtension?.category_2_measurement_1_value)
                }

                if (customDetail?.customerExtension?.category_3_measurement_1_value != null) {
                    sum += java.lang.Float.parseFloat(customDetail?.customerExtension?.category_3_measurement_1_value)
                }
                val1 = sum
            }

            if (customDetail?.customerExtension?.category_1_measurement_2_value != null) {
                val2 = java.lang.Float.parseFloat(customDetail?.customerExtension?.category_1_measurement_2_value)
            } else {
                var sum = 0.0f

                if (customDetail?.customerExtension?.category_2_measurement_2_value != null) {
                    sum += java.lang.Float.parseFloat(customDetail?.customerExtension?.category_2_measurement_2_value)
                }

                if (customDetail?.customerExtension?.category_3_measurement_2_value != null) {
                    sum += java.lang.Float.parseFloat(customDetail?.customerExtension?.category_3_measurement_2_value)
                }
                val2 = sum
            }


            if (customDetail?.customerExtension?.category_1_measurement_3_value != null) {
                val3 = java.lang.Float.parseFloat(customDetail?.customerExtension?.category_1_measurement_3_value)
            } else {
                var sum = 0.0f

                if (customDetail?.customerExtension?.category_2_measurement_3_value != null) {
                    sum += java.lang.Float.parseFloat(customDetail?.customerExtension?.category_2_measurement_3_value)
                }

                if (customDetail?.customerExtension?.category_3_measurement_3_value != null) {
                    sum += java.lang.Float.parseFloat(customDetail?.customerExtension?.category_3_measurement_3_value)
                }
                val3 = sum
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }


        // Concatenation uses Float's string form, so a total of 4 shows as "4.0".
        totalvalue1?.text = "" + val1
        totalvalue2?.text = "" + val2
        totalvalue3?.text = "" + val3


        val jsonCategory = getCacheData()?.categories

        try {
            // Labels are set in order; with fewer than three entries get throws JSONException, the
            // labels already set keep their new text and the later ones keep their earlier text.
            val c = JSONArray(jsonCategory)
            if (category1 != null) {
                category1?.text = "" + c.get(0)
            }

            if (category2 != null) {
                category2?.text = "" + c.get(1)
            }

            if (category3 != null) {
                category3?.text = "" + c.get(2)
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // The chart is made visible even when it gets no new data below.
        stackedBarChart?.setVisibility(View.VISIBLE)
        val openTime = customDetail?.customerExtension?.openTime
        val closeTime = customDetail?.customerExtension?.close_time
        val preferenceTime11 = customDetail?.preference_start_time
        val preferenceTime12 = customDetail?.preference_end_time
        val preferenceTime21 = customDetail?.customerExtension?.preference_start_time_2
        val preferenceTime22 = customDetail?.customerExtension?.preference_end_time_2
        val preferenceTime31 = customDetail?.customerExtension?.preference_start_time_3
        val preferenceTime32 = customDetail?.customerExtension?.preference_end_time_3

        // The chart gets data only when all eight times are present; if any is null it keeps
        // whatever it showed before.
        if (openTime != null && closeTime != null && preferenceTime11 != null && preferenceTime12 != null && preferenceTime21 != null && preferenceTime22 != null && preferenceTime31 != null && preferenceTime32 != null) {
            stackedBarChart?.setData(openTime, closeTime, preferenceTime11, preferenceTime12, preferenceTime21, preferenceTime22, preferenceTime31, preferenceTime32)
        }
        // Built from the same two extension times that feed the chart, joined as "open - close".
        openclose_txt?.text = customDetail?.customerExtension?.openTime + " - " + customDetail?.customerExtension?.close_time
        // Each slot is shown only when both times are present and the end time is not "-".
        if (!customDetail?.preference_start_time.isNullOrEmpty() && !customDetail?.preference_end_time.isNullOrEmpty() && customDetail?.preference_end_time != "-") {
            // A slot that fails its check is cleared, so a refresh does not keep earlier text.
            preference_txt1?.text = customDetail?.preference_start_time + " - " + customDetail?.preference_end_time
        } else {
            preference_txt1?.text = ""
        }
        if (!customDetail?.customerExtension?.preference_start_time_2.isNullOrEmpty() && !customDetail?.customerExtension?.preference_end_time_2.isNullOrEmpty() && customDetail?.customerExtension?.preference_end_time_2 != "-") {
            preference_txt2?.text = customDetail?.customerExtension?.preference_start_time_2 + " - " + customDetail?.customerExtension?.preference_end_time_2
        } else {
            preference_txt2?.text = ""
        }
        if (!customDetail?.customerExtension?.preference_start_time_3.isNullOrEmpty() && !customDetail?.customerExtension?.preference_end_time_3.isNullOrEmpty() && customDetail?.customerExtension?.preference_end_time_3 != "-") {
            preference_txt3?.text = customDetail?.customerExtension?.preference_start_time_3 + " - " + customDetail?.customerExtension?.preference_end_time_3
        } else {
            preference_txt3?.text = ""
        }

    }

    /**
     * The default handling runs first, and finish is then called on this activity.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * Rows are drawn from the activity's customer_order_list, not from the items passed in;
     * context and items must still be non-null, because the `!!` throws otherwise.
     */
    inner class CustomerListadapter(
            context: Context?, textViewResourceId: Int,
            items: ArrayList<OrdersModel>?
    ) : ArrayAdapter<OrdersModel>(context!!, textViewResourceId, items!!) {
        /**
         * Neither startflag nor vi's nullability affects the output; vi is set in init and used by
         * getView to inflate new rows.
         */
        var startflag: Boolean = false
        var vi: LayoutInflater? = null

        init {
            vi = this@PFCustomDetailScreen.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        }

        /**
         * A null list counts as empty, so the adapter then shows no rows.
         */
        override fun getCount(): Int {

            return if (customer_order_list == null) {
                0
            } else {
                customer_order_list!!.size
            }
        }

        /**
         * Every position reports type 0, so each convertView passed to getView comes from the same
         * row layout.
         */
        override fun getItemViewType(position: Int): Int {
            val rowItem = customer_order_list!![position]
            return 0
        }

        override fun getViewTypeCount(): Int {

            return 2
        }

        /**
         * Reuses convertView when the list passes one in and inflates pf1_customer_order_list_row
         * only for new rows; each call overwrites the label, so a recycled row never keeps its old
         * text.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {

            var v = convertView
            val rowItem = customer_order_list!![position]

            if (v == null) {
                v = vi?.inflate(R.layout.pf1_customer_order_list_row, null)
            }
            // lookup the template row TextView
            val templateNameView = v?.findViewById<View>(R.id.template_name) as TextView

            templateNameView.text = "Order Dt: 06/26/2017--Order No: " + rowItem.number
            // An empty listener makes the label clickable, so taps on it are consumed there and do
            // not reach the list's item click handling.
            templateNameView.setOnClickListener {}

            return v
        }

    }

    /**
     * onPreExecute shows the progress dialog, doInBackground fetches and parses the customer off
     * the UI thread, and onPostExecute hides the dialog and picks setData or an error dialog from
     * the returned code.
     */
    inner class PfCustomerInfo(var activity: Activity, var ext_customer_id: String?) : AsyncTask<String, Void, Int>() {


        /**
         * Returns the response's error_code as an Int; the parsed data goes into the activity's
         * fields rather than into the return value.
         */
        override fun doInBackground(vararg params: String): Int {
            // This code is kept when the response is not valid JSON, because error is assigned
            // only after JSONObject parses.
            val errorcode = "301"

            val remoteAPI = RemoteAPI(this@PFCustomDetailScreen)
            // Session values come from cacheData; any of them, and ext_customer_id, may be null
            // and are passed on as they are.
            val responseText = remoteAPI.pfCustomerInfo(
                    cacheData?.businessCode,
                    cacheData?.login,
                    cacheData?.sessionID,
                    ext_customer_id
            )

            var error = errorcode
            try {

                val response = JSONObject(responseText)
                error = Utils.getJsonString(response, "error_code")
                // Expected layout: customer_info holds customer, plus optional orders and
                // pds_orders arrays; a response without customer_info leaves all three shared
                // fields unchanged.
                if (response.has("customer_info")) {
                    val customerInfo = response.getJSONObject("customer_info")

                    if (customerInfo.has("customer")) {
                        val customer = customerInfo.getJSONObject("customer")
                        // A fresh model per load, so no field from an earlier customer carries
                        // over into this one.
                        customDetail = CustomerDetailModel()
                        customDetail?.phone1 = Utils.getJsonString(customer, "phone1")
                        customDetail?.phone2 = Utils.getJsonString(customer, "phone2")
                        customDetail?.phone3 = Utils.getJsonString(customer, "phone3")
                        customDetail?.preference_start_time = Utils.getJsonString(customer, "preference_start_time")
                        customDetail?.preference_end_time = Utils.getJsonString(customer, "preference_end_time")
                        if (customer.has("service_order_type")) {
                            val serviceordertype = customer.getJSONObject("service_order_type")
                            customDetail?.service_order_type = Utils.getJsonString(serviceordertype, "name")
                        }
                        customDetail?.id = Utils.getJsonString(customer, "id")
                        customDetail?.email = Utils.getJsonString(customer, "email")
                        customDetail?.fullname = Utils.getJsonString(customer, "fullname")

                        // The extension and address objects below are attached even when their
                        // JSON keys are missing, so setData sees empty objects rather than null
                        // ones.
                        val customerExt = CustomerExtension()

                        if (customer.has("customer_extension")) {
                            val extension = customer.getJSONObject("customer_extension")
                            customerExt.category_1_measurement_1_value = Utils.getJsonString(extension, "category_1_measurement_1_value")
                            customerExt.category_1_measurement_2_value = Utils.getJsonString(extension, "category_1_measurement_2_value")
                            customerExt.category_1_measurement_3_value = Utils.getJsonString(extension, "category_1_measurement_3_value")
                            customerExt.category_2_measurement_1_value = Utils.getJsonString(extension, "category_2_measurement_1_value")
                            customerExt.category_2_measurement_2_value = Utils.getJsonString(extension, "category_2_measurement_2_value")
                            customerExt.category_2_measurement_3_value = Utils.getJsonString(extension, "category_2_measurement_3_value")
                            customerExt.category_3_measurement_1_value = Utils.getJsonString(extension, "category_3_measurement_1_value")
                            customerExt.category_3_measurement_2_value = Utils.getJsonString(extension, "category_3_measurement_2_value")
                            customerExt.category_3_measurement_3_value = Utils.getJsonString(extension, "category_3_measurement_3_value")
                            customerExt.openTime = Utils.getJsonString(extension, "open_time")
                            customerExt.close_time = Utils.getJsonString(extension, "close_time")
                            customerExt.tier = Utils.getJsonString(extension, "tier")
                            customerExt.customer_type = Utils.getJsonString(extension, "customer_type")
                            customerExt.preference_start_time_2 = Utils.getJsonString(extension, "preference_start_time_2")
                            customerExt.preference_start_time_3 = Utils.getJsonString(extension, "preference_start_time_3")
                            customerExt.preference_end_time_2 = Utils.getJsonString(extension, "preference_end_time_2")
                            customerExt.preference_end_time_3 = Utils.getJsonString(extension, "preference_end_time_3")
                        }

                        customDetail?.customerExtension = customerExt

                        val customerAddr = CustomerAddress()
                        if (customer.has("customer_address")) {
                            val address = customer.getJSONObject("customer_address")
                            customerAddr.address_line1 = Utils.getJsonString(address, "address_line1")
                            customerAddr.address_line2 = Utils.getJsonString(address, "address_line2")
                            customerAddr.lat = Utils.getJsonString(address, "lat")
                            customerAddr.lng = Utils.getJsonString(address, "lng")
                            customerAddr.state = Utils.getJsonString(address, "state")
                            customerAddr.zip = Utils.getJsonString(address, "zip")
                            customerAddr.city = Utils.getJsonString(address, "city")
                        }

                        customDetail?.customAddress = customerAddr
                    }

                    // Reset before parsing, so a response without an orders array leaves an empty
                    // list and setData shows the no_orders title.
                    customer_order_list = ArrayList()


                    if (customerInfo.has("orders")) {
                        val orders = customerInfo.getJSONArray("orders")
                        var i = 0
                        while (i < orders.length()) {
                            val order = orders.getJSONObject(i)
                            // getJSONObject throws if an order has no service_order; the catch
                            // below then stops the loop, the list keeps the orders parsed so far,
                            // and customDetail.orderList is not set.
                            val service_order = order.getJSONObject("service_order")
                            val ordrmodel = OrdersModel()

                            ordrmodel.id = Utils.getJsonString(service_order, "id")
                            ordrmodel.number = Utils.getJsonString(service_order, "number")
                            ordrmodel.order_schedule_date = Utils.getJsonString(service_order, "order_schedule_date")

                            customer_order_list?.add(ordrmodel)
                            i++
                        }

                        customDetail?.orderList = customer_order_list
                    }

                    if (customerInfo.has("pds_orders")) {

                        // A new list is created only inside this branch; without a pds_orders key
                        // the list from an earlier load stays.
                        pdsOrderList = ArrayList()


                        val pdsOrders = customerInfo.getJSONArray("pds_orders")
                        var i = 0
                        while (i < pdsOrders.length()) {
                            val order = pdsOrders.getJSONObject(i)
                            val service_order = order.getJSONObject("service_order")
                            val ordrmodel = OrdersModel()

                            ordrmodel.id = Utils.getJsonString(service_order, "id")
                            ordrmodel.number = Utils.getJsonString(service_order, "number")
                            ordrmodel.order_schedule_date = Utils.getJsonString(service_order, "order_schedule_date")

                            pdsOrderList?.add(ordrmodel)
                            i++
                        }

                        customDetail?.pdsOrderList = pdsOrderList
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // An empty error_code is treated as the same code as a response that failed to parse.
            if (error.isEmpty()) {
                error = "301"
            }

            // error_code must be numeric text here; the value is compared with RemoteAPI's
            // constants in onPostExecute.
            return error.toInt()
        }

        override fun onPreExecute() {
            // Runs on the UI thread before the background work starts; stop in onPostExecute
            // closes the dialog on every result.
            customProgressDialog.start(getString(R.string.dialog_loading))
        }


        override fun onPostExecute(result: Int) {
            customProgressDialog.stop()
            // Only a success result repaints the screen; any other code leaves the earlier content
            // in place and shows a dialog.
            if (result == RemoteAPI.SUCCESS) {
                setData()
            } else if (result == RemoteAPI.INVALID_SESSION) {
                // Session failures get their own dialog and pass "Logout" as its fourth argument;
                // every other code gets the network failure dialog.
                Utils.showErrorMessagePF(
                        this@PFCustomDetailScreen,
                        res?.getString(R.string.session_expired),
                        res?.getString(R.string.dialog_invalid_session),
                        "Logout"
                )
            } else {
                Utils.showErrorMessage(
                        this@PFCustomDetailScreen,
                        res?.getString(R.string.dialog_failure_network_title),
                        res?.getString(R.string.dialog_failure_network)
                )
            }
        }
    }
}
