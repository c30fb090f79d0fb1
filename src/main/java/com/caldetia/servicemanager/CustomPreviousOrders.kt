/*
 * Shows a paged list of one customer's earlier service orders, fetched from the server for the
 * customer id taken from the launching intent. onCreate, the refresh button and each page button
 * call getData, which starts a getCustomersPreviousOrders task for the current page when the
 * network is available. The task parses the JSON response into PreviousOrderModel objects off the
 * main thread. On success it replaces previousOrder_list, rebuilds the page buttons and installs a
 * new CustomerListadapter that reads that list directly. Tapping a row opens
 * ServiceOrderDetailScreen, and the Utils previous-order-screen flag is set in onCreate and
 * cleared in onDestroy.
 */
package com.caldetia.servicemanager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.ButtonDMSansRegular
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.PreviousOrderModel

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CustomPreviousOrders : Activity() {
    private lateinit var customProgressDialog: CustomProgressDialog
    private var refreshButton: ImageButton? = null
    private var mLinearScroll: LinearLayout? = null
    /**
     * Number of page buttons setPagination builds. It is set from total_pages only while page is
     * 1, so it keeps that value while other pages are browsed.
     */
    private var totalpages = 0
    /**
     * The 1-based page sent with the next request and highlighted among the buttons; a page button
     * overwrites it before refetching.
     */
    private var page = 1
    /**
     * Written by getResponseCode: false only when the response contains is_user_logged_in set to
     * false, and true when the key is absent.
     */
    var validlogin = true
    private var res: Resources? = null
    private val LOGOUT = "Logout"
    private var listview: ListView? = null
    private var listadapter: CustomerListadapter? = null
    /**
     * Rows currently shown. onPostExecute replaces the whole list, and the adapter reads it for
     * both the count and each row.
     */
    private lateinit var previousOrder_list: ArrayList<PreviousOrderModel>
    private var cacheData: CacheData? = null
    /**
     * Read from the "customer_id" extra, with 0 when the extra is absent, and sent with every
     * request.
     */
    private var customer_id = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_previous_orders)
        Utils.setPreviousOrderScreen(true)
        customer_id = intent.getIntExtra("customer_id", 0)
        res = resources

        cacheData = getCacheData()
        previousOrder_list = ArrayList<PreviousOrderModel>()
        refreshButton = findViewById(R.id.refreshButton) as ImageButton?
        customProgressDialog = CustomProgressDialog(this)
        // customProgressDialog must exist before this call because execute() runs onPreExecute
        // synchronously. onPostExecute is posted to the main thread, so it runs only after
        // onCreate returns, by which time listview and mLinearScroll below are assigned.
        getData()

        (findViewById(R.id.backButton) as ImageButton).setOnClickListener(View.OnClickListener { backButtonClicked() })
        listview = findViewById(R.id.listView) as ListView?
        mLinearScroll = findViewById<View>(R.id.linear_scroll) as LinearLayout
        // Refresh refetches the current page instead of going back to page 1.
        refreshButton?.setOnClickListener(View.OnClickListener {
            getData()
        })
    }

    /**
     * When offline, shows the no-internet message and leaves the list and page buttons unchanged.
     * Otherwise it starts a new, separate task for the current page value.
     */
    private fun getData() {
        if (Utils.isInternetAvailable(this@CustomPreviousOrders)) {
            getCustomersPreviousOrders(this@CustomPreviousOrders, page).execute("")
        } else {
            Utils.showErrorMessage(
                this@CustomPreviousOrders,
                res?.getString(R.string.no_internet),
                res?.getString(R.string.no_internet_msg)
            )
        }
    }

    /**
     * Casts the application context to CacheData on first use and returns the same instance
     * afterward; the cast throws if the application object is not a CacheData.
     */
    private fun getCacheData(): CacheData? {
        if (null == cacheData) {
            cacheData = applicationContext as CacheData
        }
        return cacheData
    }

    /**
     * Counts and rows come from the activity's previousOrder_list field, not from the items passed
     * to ArrayAdapter. Here these are the same list because onPostExecute passes
     * previousOrder_list.
     */
    private inner class CustomerListadapter(
        context: Context,
        textViewResourceId: Int,
        items: ArrayList<PreviousOrderModel>
    ) :
        ArrayAdapter<PreviousOrderModel>(context, textViewResourceId, items) {
        /**
         * Every row reports type 0, so all rows share one recycled view pool; 0 lies within the
         * two types declared below.
         */
        override fun getItemViewType(position: Int): Int {
            val model: PreviousOrderModel = previousOrder_list[position]
            return 0
        }

        /**
         * Assigned from the activity's inflater service in init, so getView can inflate from its
         * first call.
         */
        var vi: LayoutInflater?

        override fun getViewTypeCount(): Int {
            return 2
        }

        override fun getCount(): Int {
            return previousOrder_list.size
        }

        /**
         * Reuses convertView when the list supplies one and otherwise inflates
         * customer_previous_order_list_row. It then fills the text fields, the status colour and
         * badge, and a click listener on that row.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            val model: PreviousOrderModel = previousOrder_list[position]
            if (convertView == null) {
                convertView = vi?.inflate(R.layout.customer_previous_order_list_row, null)
            }
            // serviceOrderType is filled only when the row layout contains that view.
            if (convertView?.findViewById<View?>(R.id.serviceOrderType) != null) {
                (convertView.findViewById<View?>(R.id.serviceOrderType) as TextView).text =
                    model.service_order_type_name
            }
            // The job line joins the customer details directly to the order number and adds a
            // trailing space.
            val jobName: TextView? = convertView?.findViewById<View?>(R.id.jobName) as TextView?
            val truckDetails: TextView? =
                convertView?.findViewById<View?>(R.id.truck_details) as TextView?
            val progressText: TextView? =
                convertView?.findViewById<View?>(R.id.progressText) as TextView?
            val statusImg: ImageView? = convertView?.findViewById<View?>(R.id.statusImg) as ImageView?
            val serviceType: TextView? = convertView?.findViewById<View?>(R.id.service_type) as TextView?
            jobName?.text = model.getCustomerDetails() + model.number + " "
            truckDetails?.text = model.getTruckDetails()
            serviceType?.text = model.service_order_type_name
            // Started orders may lack dates from the server; fall back to the locally cached ones
            if (!(model.status == "Scheduled" || model.status == "In Transit" || model.status == "Unable to Start")) {
                // The cached value is read only when the server omitted the date. The key is the
                // prefix plus the order id, so id "57" reads "service_order_startdate_57". The
                // result is stored on the model, so later binds of this row skip the lookup.
                if (model.job_start == null) {
                    val startDate: String? = getCacheData()?.readStringPreference(
                        "service_order_startdate_" + model.id
                    )
                    model.job_start = Utils.parseDateStr(startDate)
                }
                if (model.job_finish == null) {
                    val endDate: String? = getCacheData()?.readStringPreference(
                        "service_order_finishdate_" + model.id
                    )
                    model.job_finish = Utils.parseDateStr(endDate)
                }
            }
            progressText?.text = model.status
            // Every status badge shares this 20 dp height, and only the width differs. For
            // example, Finished is 84 dp wide and Unable to Complete is 142 dp.
            val dpHeight: Int = Utils.dpToPx(20)
            // Statuses are matched as exact, case-sensitive strings. Any other status gets black
            // text and no badge change.
            if (model.status == "Finished") {
                progressText?.setTextColor(Color.rgb(34, 130, 34))
                val dpWidth: Int = Utils.dpToPx(84)
                statusImg?.setBackground(resources.getDrawable(R.drawable.finished_status))
                val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(dpWidth, dpHeight)
                statusImg?.setLayoutParams(params)
            } else if (model.status == "Unable to Complete") {
                progressText?.text = "Unable to Complete"
                progressText?.setTextColor(Color.RED)
                val dpWidth: Int = Utils.dpToPx(142)
                statusImg?.setBackground(resources.getDrawable(R.drawable.unable_to_finish_status))
                val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(dpWidth, dpHeight)
                statusImg?.setLayoutParams(params)
            } else if (model.status == "Unable to Start") {
                progressText?.text = "Unable to Start"
                progressText?.setTextColor(Color.RED)
                val dpWidth: Int = Utils.dpToPx(141)
                statusImg?.setBackground(resources.getDrawable(R.drawable.unable_to_start_status))
                val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(dpWidth, dpHeight)
                statusImg?.setLayoutParams(params)
            } else if (model.status == "Scheduled") {
                progressText?.setTextColor(Color.parseColor("#2b57d6"))
                val dpWidth: Int = Utils.dpToPx(108)
                statusImg?.setBackground(resources.getDrawable(R.drawable.scheduled_status))
                val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(dpWidth, dpHeight)
                statusImg?.setLayoutParams(params)
            } else if (model.status == "Canceled") {
                progressText?.setTextColor(Color.GRAY)
                val dpWidth: Int = Utils.dpToPx(95)
                statusImg?.setBackground(resources.getDrawable(R.drawable.canceled_status))
                val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(dpWidth, dpHeight)
                statusImg?.setLayoutParams(params)
            } else if (model.status == "In Transit") {
                progressText?.setTextColor(Color.rgb(255, 140, 0))
                val dpWidth: Int = Utils.dpToPx(101)
                statusImg?.setBackground(resources.getDrawable(R.drawable.intransit_status))
                val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(dpWidth, dpHeight)
                statusImg?.setLayoutParams(params)
            } else {
                progressText?.setTextColor(Color.BLACK)
            }
            // Opens the detail screen flagged as a previous order, identified by the order number
            // rather than by the id.
            convertView?.setOnClickListener(View.OnClickListener {
                val i: Intent = Intent(this@CustomPreviousOrders, ServiceOrderDetailScreen::class.java)
                i.putExtra("previous_order", true)
                i.putExtra("order_id", model.number)
                startActivity(i)
            })
            return convertView!!
        }

        init {
            vi = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }
    }

    /**
     * Rebuilds one numbered button per page into the scroll container, clearing it first so
     * repeated calls do not stack duplicates. For example, totalpages 3 with page 2 gives buttons
     * 1, 2 and 3, with button 2 highlighted by white text and the pagebtnshape background.
     */
    fun setPagination() {
        mLinearScroll?.removeAllViews()
        for (x in 0 until totalpages) {
            val textView = ButtonDMSansRegular(this)
            var params: LinearLayout.LayoutParams? = null
            // Button size comes from dimension resources; res is assigned in onCreate before any
            // fetch can finish.
            if (res != null) {
                params = LinearLayout.LayoutParams(
                    res!!.getDimension(R.dimen.customer_page_btn_width).toInt(),
                    res!!.getDimension(R.dimen.customer_page_btn_height).toInt()
                )
            }
            params?.setMargins(0, 2, -1, 2)
            textView.setTextColor(getColor(R.color._4B82fa))
            // 8f is used only when res is null.
            textView.textSize = res?.getDimension(R.dimen.pf_customer_page_btn_font_size) ?: 8f
            // The view id is the 0-based index, while the tag and the text are 1-based.
            textView.id = x
            // The tag holds the 1-based page number used by the click handler
            textView.tag = "" + (x + 1)
            textView.setBackgroundResource(R.drawable.previous_orders_page_btn_shape)
            textView.text = (x + 1).toString()
            mLinearScroll?.addView(textView, params)
            if (page == x + 1) {
                textView.background.alpha = 100
                textView.setTextColor(Color.WHITE)
                textView.setBackgroundResource(R.drawable.pagebtnshape)
            } else {
                textView.background.alpha = 255
                textView.setBackgroundResource(R.drawable.previous_orders_page_btn_shape)
                textView.setTextColor(getColor(R.color._4B82fa))
            }
            // Reads the page number back from the tag, stores it in page and refetches. The
            // buttons are redrawn with the new highlight only when that fetch succeeds.
            textView.setOnClickListener { v: View ->
                page = ("" + v.tag).toInt()
                getData()
            }
        }
    }

    fun backButtonClicked() {
        finish()
    }

    /**
     * Clears the flag that onCreate set, once the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        Utils.setPreviousOrderScreen(false)
    }

    /**
     * Returns error_code from a non-empty JSON response, or NO_DATA for null, empty or unparsable
     * text; a parse failure also stores "false" under sync_status. Parsing also updates
     * validlogin. For example, {"error_code":5} yields 5, and {} yields 0 through getJsonInt.
     */
    fun getResponseCode(responseStr: String?): Int {
        if (responseStr != null && responseStr.length > 0) {
            var responseJson: JSONObject?
            try {
                responseJson = JSONObject(responseStr)
                validlogin =
                    !responseJson.has("is_user_logged_in") || responseJson.getBoolean("is_user_logged_in")
                return getJsonInt(responseJson, "error_code")
            } catch (e: JSONException) {
                e.printStackTrace()
                CacheData.getInstance()?.setStringPreference("sync_status", "false")
            }
        }
        return NO_DATA
    }

    /**
     * Gives 0 when the key is missing or its value is not an integer, so a missing error_code
     * reads as 0.
     */
    private fun getJsonInt(itemsJSON: JSONObject, key: String): Int {
        var value = 0
        if (itemsJSON.has(key)) {
            try {
                value = itemsJSON.getInt(key)
            } catch (ignore: JSONException) {
            }
        }
        return value
    }

    /**
     * Requests one page for customer_id using the credentials in cacheData. addpage is fixed when
     * the task is created, so later changes to page do not alter a request already running.
     */
    inner class getCustomersPreviousOrders(var activity: Activity, var addpage: Int) :
        AsyncTask<String?, Void?, Int>() {
        // Filled off the main thread, then swapped in for previousOrder_list in onPostExecute, so
        // the shown adapter keeps its list until then.
        private val taskOrders = ArrayList<PreviousOrderModel>()

        /**
         * Runs on the calling thread before the background work and shows the loading dialog that
         * onPostExecute stops.
         */
        override fun onPreExecute() {
            Log.d("Service Order", "Updating the service order")
            customProgressDialog?.start(getString(R.string.dialog_loading))
        }

        /**
         * The returned code is error_code read as a string and converted to Int. If parsing fails
         * before that string is read, the default "301" is returned, which equals NO_DATA.
         */
        override fun doInBackground(vararg urls: String?): Int {
            var errorcode = "301"
            val remoteAPI: RemoteAPI = RemoteAPI(this@CustomPreviousOrders)
            var response: String? = remoteAPI.getCustomerPreviousOrders(
                cacheData?.businessCode, cacheData?.login,
                cacheData?.sessionID, addpage, customer_id
            )
            taskOrders.clear()
            // getResponseCode parses the same text first, to set validlogin and to detect an
            // invalid session; the text is parsed again below for the order fields.
            val code: Int = getResponseCode(response)
            try {
                val jsonObj: JSONObject = JSONObject(response)
                errorcode = Utils.getJsonString(jsonObj, "error_code")
                // An invalid session returns before any orders are collected, so taskOrders stays
                // empty.
                if (code == RemoteAPI.INVALID_SESSION) {
                    return code
                }
                // This tests the activity's current page, not addpage, when the response arrives.
                if (jsonObj.has("total_pages") && page == 1) {
                    totalpages = jsonObj.getInt("total_pages")
                }
                // Entries without a service_order object are skipped. Each kept entry becomes one
                // PreviousOrderModel, added in response order.
                if (jsonObj.has("service_orders")) {
                    var productsMap: JSONObject? = null
                    val jArryaobj: JSONArray =
                        jsonObj.getJSONArray("service_orders")
                    for (y in 0 until jArryaobj.length()) {
                        productsMap = jArryaobj.getJSONObject(y)
                        if (productsMap.has("service_order")) {
                            val order =
                                productsMap.getJSONObject("service_order")
                            val serviceOrder: PreviousOrderModel = PreviousOrderModel()
                            serviceOrder.id = Utils.getJsonString(order, "id")
                            serviceOrder.full_address = Utils.getJsonString(order, "full_address")
                            serviceOrder.customer_id = Utils.getJsonString(order, "customer_id")
                            serviceOrder.customer_name = Utils.getJsonString(order, "customer_name")
                            serviceOrder.stop_number = Utils.getJsonInt(order, "stop_number")
                            serviceOrder.service_order_type_name =
                                Utils.getJsonString(order, "service_order_type_name")
                            serviceOrder.job_name = Utils.getJsonString(order, "job_name")
                            serviceOrder.request_window_start_time =
                                Utils.getJsonString(order, "request_window_start_time")
                            serviceOrder.request_window_end_time =
                                Utils.getJsonString(order, "request_window_end_time")
                            serviceOrder.time_window_start =
                                Utils.getJsonString(order, "time_window_start")
                            serviceOrder.time_window_end = Utils.getJsonString(order, "time_window_end")
                            var dateStr: String? = Utils.getJsonString(order, "scheduled_at")
                            // Dates go through Utils.parseDateStr. When job_start or job_finish
                            // comes out null, getView falls back to the cached preference dates
                            // for started orders.
                            serviceOrder.scheduled_at = Utils.parseDateStr(dateStr)
                            serviceOrder.request_window_end_time_in_minutes =
                                Utils.getJsonInt(order, "request_window_end_time_in_minutes")
                            serviceOrder.request_window_start_time_in_minutes =
                                Utils.getJsonInt(order, "request_window_start_time_in_minutes")
                            serviceOrder.schedules_duratrion = Utils.getJsonInt(order, "scheduled_duration")
                            var date: String? = Utils.getJsonString(order, "job_finish")
                            serviceOrder.job_finish = Utils.parseDateStr(date)
                            dateStr = Utils.getJsonString(order, "job_start")
                            serviceOrder.job_start = Utils.parseDateStr(dateStr)
                            serviceOrder.order_eta = Utils.getJsonString(order, "order_eta")
                            serviceOrder.order_eta_late =
                                Utils.getJsonBoolean(order, "order_eta_late")
                            serviceOrder.number = Utils.getJsonString(order, "number")
                            serviceOrder.status = Utils.getJsonString(order, "status")
                            serviceOrder.service_unit_name = Utils.getJsonString(order, "service_unit_name")

                            taskOrders.add(serviceOrder)
                        }
                    }
                }
            } catch (e: JSONException) {
                // On a JSON error, the orders parsed so far and any errorcode already read are
                // kept.
                e.printStackTrace()
            }
            return errorcode.toInt()
        }

        /**
         * On success, swaps in the task's list, redraws the page buttons and sets a fresh adapter.
         * On an invalid session it shows the expiry dialog, passing LOGOUT. With any other code it
         * only stops the dialog, so the earlier rows stay on screen.
         */
        override fun onPostExecute(result: Int) {
            customProgressDialog!!.stop()
            if (result == RemoteAPI.SUCCESS) {
                previousOrder_list = taskOrders
                setPagination()
                listadapter = CustomerListadapter(
                    this@CustomPreviousOrders,
                    R.layout.serivce_list_row_new,
                    previousOrder_list
                )
                listadapter?.notifyDataSetChanged()
                listview?.adapter = listadapter
            } else if (result == RemoteAPI.INVALID_SESSION) {
                Utils.showErrorMessage(
                    this@CustomPreviousOrders,
                    res?.getString(R.string.session_expired),
                    res?.getString(R.string.dialog_invalid_session),
                    LOGOUT
                )
            }
        }

    }

    companion object {
        /**
         * The code getResponseCode returns when there is no parsable response; it equals the
         * task's default errorcode.
         */
        var NO_DATA = 301
    }
}
