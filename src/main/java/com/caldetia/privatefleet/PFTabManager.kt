/*
 * Shows one day's service orders in a list, fetched from the server in the background, with tabs
 * that open the schedule, customer, order management and settings screens. onCreate restores the
 * selected day from cacheData, then getOrders starts a PfOrders task. That task parses the JSON
 * reply into OrdersModel objects off the UI thread. On the UI thread it swaps them into
 * ordersModelArrayList, sorts them by scheduled time and builds a CustomerListadapter over that
 * same list. The selected day is shared through the date field: clickPrev and clickNext move it,
 * and each task clones it and writes it back to cacheData.pfSelectionDate, so onCreate can restore
 * it next time.
 */
package com.caldetia.privatefleet

import android.app.Activity
import android.app.Dialog
import android.app.ListActivity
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
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.caldetia.privatefleet.model.CustomerModel
import com.caldetia.privatefleet.model.OrdersModel
import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.R
import com.caldetia.servicemanager.Utils
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Date

import org.json.JSONException
import org.json.JSONObject

class PFTabManager : ListActivity() {
    /**
     * The orders on screen. onPostExecute replaces it with each fetch's fresh list, and the
     * adapter reads this field directly in getCount and getView.
     */
    private var ordersModelArrayList: ArrayList<OrdersModel> = ArrayList<OrdersModel>()
    private var calendarlayout: RelativeLayout? = null
    private var customerslayout: RelativeLayout? = null
    private var ordermgtlayout: RelativeLayout? = null
    private var settingslayout: RelativeLayout? = null
    private var noServiceOrdersLayout: LinearLayout? = null
    /**
     * Rebuilt on every successful fetch rather than refilled.
     */
    var listadapter: CustomerListadapter? = null
    private var ordersIcons: RelativeLayout? = null
    private var dateText: TextView? = null
    private var orderText: TextView? = null
    /**
     * The day whose orders are shown. clickPrev and clickNext shift it by one day; PfOrders works
     * on a clone of it.
     */
    private var date: Calendar? = null
    private var cacheData: CacheData? = null
    private var res: Resources? = null
    /**
     * The latest fetch task, kept so that a newer request can cancel it.
     */
    private var pfOrders: PfOrders? = null
    /**
     * Set in onCreate before getOrders runs, because onPreExecute starts this dialog.
     */
    private lateinit var customProgressDialog: CustomProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.pf1_order_list)

       res = resources
        cacheData = getCacheData()
        customProgressDialog = CustomProgressDialog(this)

        // The stored day is text in MM/dd/yyyy form. An empty value means no day was saved yet, so
        // today is used.
        val savedDate = cacheData?.pfSelectionDate
        if (savedDate == "") {
            date = Utils.today()
        } else {
            try {
                val sdf =
                    SimpleDateFormat("MM/dd/yyyy")
                try {
                    // If parsing fails, the error is only logged and date keeps its previous
                    // value.
                    val `when` = sdf.parse(savedDate)
                    val cal = Calendar.getInstance()
                    cal.time = `when`
                    date = cal
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }

            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        calendarlayout = (findViewById(R.id.calendarlayout) as RelativeLayout)
        customerslayout = (findViewById(R.id.customerlayout) as RelativeLayout)
        ordermgtlayout = (findViewById(R.id.ordermgtlayout) as RelativeLayout)
        settingslayout = (findViewById(R.id.settingslayout) as RelativeLayout)
        noServiceOrdersLayout = findViewById(R.id.noServiceOrders_layout) as LinearLayout?
        ordersIcons =
            findViewById(R.id.first) as RelativeLayout
        orderText =
            findViewById(R.id.firstBelow) as TextView
        dateText =
            findViewById(R.id.dateText) as TextView

        // Each tab opens its own screen with request code 1. The orders screen stays underneath.
        calendarlayout?.setOnClickListener {
            val ilaunchActivity =
                Intent().setClass(this, PFScheduleActivityGroup::class.java)
            startActivityForResult(ilaunchActivity, 1)
        }

        customerslayout?.setOnClickListener {
            val i = Intent().setClass(this, PFCustomerActivity::class.java)
            startActivityForResult(i, 1)
        }

        ordermgtlayout?.setOnClickListener {
            val i = Intent().setClass(this, PFOrderManagementActivity::class.java)
            startActivityForResult(i, 1)
        }

        settingslayout?.setOnClickListener {
            val i = Intent().setClass(
                this,
                PFSettingsScreen::class.java
            )
            startActivityForResult(i, 1)
        }

        // The header stays blank until a fetch succeeds, because only updateScreen fills it, and
        // onPostExecute calls updateScreen only on success.
        dateText?.text = ""
        getOrders()

    }

    override fun onResume() {
        super.onResume()
        // This runs on every return to the foreground, so the orders tab is highlighted again
        // after the user comes back from another tab's screen.
        ordersIcons?.setBackgroundResource(com.caldetia.servicemanager.R.drawable.tab_service_orders_hover)
        orderText?.setTextColor(ContextCompat.getColor(this,R.color.tab_bar_text_selected_color))
    }


    /**
     * When offline, nothing is fetched and the list keeps its current contents.
     */
    private fun getOrders() {
        if (Utils.isInternetAvailable(this)) {
            // Cancelling the old task means its onPostExecute is skipped. Its result then can't
            // overwrite the newer one. On the first call pfOrders is still null, so nothing is
            // cancelled.
            pfOrders?.cancel(false)
            pfOrders = PfOrders(this)
            pfOrders?.execute("")
        } else {
            Utils.showErrorMessage(
                this,
                res?.getString(R.string.no_internet),
                res?.getString(R.string.no_internet_msg)
            )
        }
    }


    /**
     * Picks the "today's orders" label when the selected day is today, else the "orders for"
     * label, followed by the formatted date.
     */
    private fun updateScreen() {
        if (Utils.sameDay(date, Utils.today())) {
            dateText?.text = res?.getString(R.string.service_order_todays_order_label) + " " + Utils.getCustomDateFormat(date)
        } else {
            dateText?.text = res?.getString(R.string.service_order_orders_for_label) + " " + Utils.getCustomDateFormat(date)
        }
    }

    fun clickRefresh(v: View) {
        getOrders()
    }

    /**
     * The day moves back only when online, so an offline tap leaves both the day and the list
     * unchanged. If the fetch then fails, date has moved but the header still shows the earlier
     * day.
     */
    fun clickPrev(v: View) {
        if (Utils.isInternetAvailable(this)) {
            date = date?.let { Utils.getPrevDay(it) }
            getOrders()
        } else {
            Utils.showErrorMessage(
                this,
                res?.getString(R.string.no_internet),
                res?.getString(R.string.no_internet_msg)
            )
        }
    }

    /**
     * Mirrors clickPrev, moving one day forward.
     */
    fun clickNext(v: View) {
        if (Utils.isInternetAvailable(this)) {
            date = date?.let { Utils.getNextDay(it) }
            getOrders()
        } else {
            Utils.showErrorMessage(
                this,
                res?.getString(R.string.no_internet),
                res?.getString(R.string.no_internet_msg)
            )
        }
    }

    /**
     * Returns the server's error code as an Int. onPostExecute compares it with RemoteAPI.SUCCESS
     * and RemoteAPI.INVALID_SESSION.
     */
    inner class PfOrders(var activity: Activity) :
        AsyncTask<String?, Void?, Int>() {

        /**
         * Each fetch starts from a fresh list, so orders from an earlier date never mix with the
         * new ones. The list is filled on the background thread and handed to the screen on the
         * UI thread in onPostExecute.
         */
        private var orders = ArrayList<OrdersModel>()

        protected override fun onPreExecute() {
            Log.d(
                "Service Order",
                "Updating the service order"
            )
            customProgressDialog.start(getString(R.string.dialog_loading))
        }

        /**
         * Runs on the UI thread, so views and ordersModelArrayList are only touched here and not
         * in doInBackground.
         */
        protected override fun onPostExecute(result: Int) {
            customProgressDialog.stop()
            if (result == RemoteAPI.SUCCESS) {
                // Takes the list this task filled. Sorting happens before the adapter is built, so
                // rows appear in scheduled order from the first draw.
                ordersModelArrayList = orders
                sortList()
                updateScreen()
                // An empty day shows the noServiceOrders layout in place of the list.
                if (ordersModelArrayList.size == 0) {
                    noServiceOrdersLayout?.visibility = View.VISIBLE
                    listView.visibility = View.GONE
                } else {
                    noServiceOrdersLayout?.visibility = View.GONE
                    listView.visibility = View.VISIBLE
                }

                listadapter = CustomerListadapter (
                    this@PFTabManager,
                    R.layout.pf1_order_list_row,
                    ordersModelArrayList
                )
                listView.adapter=listadapter
                listadapter?.notifyDataSetChanged()
            } else if (result == RemoteAPI.INVALID_SESSION) {
                Utils()
                // An expired session gets its own dialog, passed a "Logout" argument, instead of
                // the generic network error.
                Utils.showErrorMessagePF(
                    this@PFTabManager,
                    res?.getString(R.string.session_expired),
                    res?.getString(R.string.dialog_invalid_session), "Logout"
                )
            } else {
                // Any other code, including the fallback 301 from doInBackground, lands here
                // unless it equals one of the two codes above.
                Utils.showErrorMessage(
                    this@PFTabManager,
                    res?.getString(R.string.dialog_failure_network_title),
                    res?.getString(R.string.dialog_failure_network)
                )
            }
        }

        /**
         * Runs off the UI thread and only fills the task's own orders list.
         */
        override fun doInBackground(vararg arg0: String?): Int {
            val serverapi = RemoteAPI(this@PFTabManager)
            val businessCode = cacheData?.businessCode
            val v2AuthSessionToken = cacheData?.sessionID
            val loginemail = cacheData?.login
            // Works on a clone so that setting the day start doesn't alter the shared date field.
            var scheduleDate = date?.clone() as Calendar
            scheduleDate = Utils.getDayStart(scheduleDate)
            // The day is saved before the request is made, so it is kept even if the fetch fails.
            cacheData?.pfSelectionDate = Utils.getDateAsMMDDYYYY(scheduleDate)

            Log.d("PFTabManager", "# thisYear : "+scheduleDate.get(Calendar.YEAR))

            // Calendar.MONTH counts from 0, so adding 1 gives the calendar month number, e.g. 0
            // becomes 1.
            val thisMonth = scheduleDate.get(Calendar.MONTH) + 1
            Log.d("PFTabManager", "@ thisMonth : "+thisMonth)
            if (thisMonth < 10)
                "0$thisMonth"
            else
                thisMonth.toString()

            val thisDay = scheduleDate.get(Calendar.DAY_OF_MONTH)
            if (thisDay < 10)
                "0$thisDay"
            else
                thisDay.toString()
            Log.d("PFTabManager", "$ thisDay : "+thisDay)

            // The request carries the business code, login and session token from cacheData, plus
            // the chosen day.
            val ordersResponse = serverapi.pfOrders(
                businessCode,
                loginemail,
                v2AuthSessionToken, scheduleDate
            )
            // This 301 is returned when the reply can't be parsed as a JSON object or carries an
            // empty error code.
            var errorCode = "301"
            try {
                val obj = JSONObject(ordersResponse)
                // The orders are still parsed whatever error_code says. Only onPostExecute decides
                // whether to show them.
                errorCode = Utils.getJsonString(obj, "error_code")
                // A reply with no "orders" array leaves the list empty, which shows the no-orders
                // layout on success.
                if (obj.has("orders")) {
                    val jsonArr = obj.getJSONArray("orders")
                    val len = jsonArr.length()
                    for (i in 0 until len) {
                        val jsonObj = jsonArr.getJSONObject(i)
                        // Entries without a "service_order" object are skipped silently.
                        if (jsonObj.has("service_order")) {
                            val jsonOrderObj = jsonObj.getJSONObject("service_order")
                            val newOrder = OrdersModel()
                            val newCustomer = CustomerModel()
                            newOrder.customer_name = Utils.getJsonString(jsonOrderObj, "customer_name")
                            newOrder.id = Utils.getJsonString(jsonOrderObj, "id")
                            newOrder.order_schedule_date = Utils.getJsonString(jsonOrderObj,"order_schedule_date")
                            newOrder.number = Utils.getJsonString(jsonOrderObj, "number")
                            newOrder.full_address = Utils.getJsonString(jsonOrderObj, "full_address")
                            newOrder.status = Utils.getJsonString(jsonOrderObj, "status")
                            newOrder.job_start = Utils.getJsonString(jsonOrderObj, "job_start")
                            newOrder.job_finish = Utils.getJsonString(jsonOrderObj, "job_finish")
                            newOrder.job_name = Utils.getJsonString(jsonOrderObj, "job_name")
                            newOrder.route_name_with_tag = Utils.getJsonString(jsonOrderObj, "route_name_with_tag")
                            newOrder.order_eta = Utils.getJsonString(jsonOrderObj, "order_eta")
                            newOrder.custom_field_values = ""
                            // The schedule block is optional. Without it the schedule fields,
                            // including the sort key, keep OrdersModel's defaults.
                            if (jsonOrderObj.has("schedule")) {
                                val scheduleObj = jsonOrderObj.getJSONObject("schedule")
                                newOrder.schedule_id = Utils.getJsonString(scheduleObj, "id")
                                newOrder.schedule_time_window_start = Utils.getJsonString(scheduleObj, "time_window_start")
                                newOrder.schedule_time_window_end = Utils.getJsonString(scheduleObj,"time_window_end")
                                newOrder.schedule_stop_number = Utils.getJsonString(scheduleObj, "stop_number")
                                newOrder.schedule_status = Utils.getJsonString(scheduleObj, "status")
                                // The same scheduled_at text is read twice: once as a display time
                                // and once as epoch milliseconds for sortList.
                                newOrder.schedule_date = parseDate(Utils.getJsonString(scheduleObj, "scheduled_at"))
                                newOrder.schedule_date_millseconds = longMills(Utils.getJsonString(scheduleObj, "scheduled_at"))
                            }

                            // A customer model is attached only when the order has a "customer"
                            // object.
                            if (jsonOrderObj.has("customer")) {
                                val customerObj = jsonOrderObj.getJSONObject("customer")
                                newCustomer.id = Utils.getJsonString(customerObj, "id")
                                newCustomer.full_address = Utils.getJsonString(customerObj, "full_address")
                                newCustomer.ext_customer_id = Utils.getJsonString(customerObj, "ext_customer_id")
                                newCustomer.last_name = Utils.getJsonString(customerObj, "last_name")
                                newCustomer.first_name = Utils.getJsonString(customerObj, "first_name")
                                newOrder.customerModel = newCustomer
                            }
                            if (jsonOrderObj.has("service_order_type")) {
                                val customerObj = jsonOrderObj.getJSONObject("service_order_type")
                                newOrder.service_order_type_name = Utils.getJsonString(customerObj, "name")
                                newOrder.service_order_type_id = Utils.getJsonString(customerObj, "id")
                            }

                            orders.add(newOrder)

                        }

                    }


                }

            } catch (e: JSONException) {
                // A JSON error partway through keeps the orders added so far and the error code
                // already read, so a successful code can still show a partial list.
                e.printStackTrace()
            }
            // An empty code falls back to 301. A non-empty code is converted with toInt.
            return if (errorCode.length > 0) errorCode.toInt() else "301".toInt()
        }
    }

    inner class CustomerListadapter (
        context: Context,
        textViewResourceId: Int,
        items: ArrayList<OrdersModel>
    ) : ArrayAdapter<OrdersModel>(
        context,
        textViewResourceId,
        items
    ) {
        /**
         * Fetched once in init from the activity's system services and reused for every row.
         */
        var vi: LayoutInflater? = null
        var startflag = false

        init {
            vi =
                getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }

        /**
         * Every row reports type 0, so all recycled views are treated as the same kind of row.
         */
        override fun getItemViewType(position: Int): Int {
            val order : OrdersModel = ordersModelArrayList[position]
            return 0
        }

        override fun getViewTypeCount(): Int {
            return 2
        }

        /**
         * Counts the activity's list, which is the same list passed to the constructor in
         * onPostExecute.
         */
        override fun getCount(): Int {
            return ordersModelArrayList.size
        }

        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {
            var v: View? = convertView
            val order :OrdersModel = ordersModelArrayList[position]

            // A recycled row is reused as is, so every field below is set again each time. That
            // stops values from a previous order from staying on the row.
            if (v == null) {
                v = vi?.inflate(R.layout.pf1_order_list_row_new, null)
            }
            // The child views are looked up on every call. Any that are missing give null, and
            // their updates are skipped by the safe calls.
            val jobName = v?.findViewById(R.id.jobName) as TextView?
            val stopNumber = v?.findViewById(R.id.stopNumber) as TextView?
            val serviceOrderType = v?.findViewById(R.id.serviceOrderType) as TextView?
            val addressText = v?.findViewById(R.id.addressText) as TextView?
            val requestWindowText = v?.findViewById(R.id.requestWindowText) as TextView?
            val timeWindowText = v?.findViewById(R.id.timeWindowText) as TextView?
            val progressText = v?.findViewById(R.id.progressText) as TextView?
            val scheduleTime = v?.findViewById(R.id.scheduleTime) as TextView?

            val unitText = v?.findViewById(R.id.unitText) as TextView?
            val etaText = v?.findViewById(R.id.etaText) as TextView?

            val statusImg = v?.findViewById(R.id.statusImg) as ImageView?
            val layout_eta = v?.findViewById(R.id.layout_eta) as LinearLayout?
            if (order.order_eta != null && !order.order_eta.equals("", ignoreCase = true)) {
                // The ETA row appears only when order_eta is non-null and not empty.
                layout_eta?.visibility = View.VISIBLE
            } else {
                layout_eta?.visibility = View.GONE
            }


            // The title combines customer name and order number, e.g. "customer_name - number".
            jobName?.text = "${order.customer_name} - ${order.number}"
            stopNumber?.text = order.schedule_stop_number
            serviceOrderType?.text = order.service_order_type_name
            addressText?.text = order.full_address
            requestWindowText?.text = ""
            timeWindowText?.text = "  ${order.schedule_time_window_start} - ${order.schedule_time_window_end}"
            unitText?.text = " "+order.route_name_with_tag
            etaText?.text =" "+order.order_eta
            progressText?.text = order.status

            // The status text colour follows the status: green rgb(34,130,34) for Finished, red
            // for the two "Unable" states, blue for Scheduled, gray for Canceled, orange
            // rgb(255,140,0) for In Transit. Any other status, such as Started, is black.
            if (order.status == "Finished")
                progressText?.setTextColor(Color.rgb(34, 130, 34))
            else if (order.status == "Unable to Complete") {
                progressText?.text = "Unable to Complete"
                progressText?.setTextColor(Color.RED)
            } else if (order.status == "Unable to Start") {
                progressText?.text = "Unable to Start"
                progressText?.setTextColor(Color.RED)
            } else if (order.status == "Scheduled")
                progressText?.setTextColor(Color.parseColor("#2b57d6"))
            else if (order.status == "Canceled")
                progressText?.setTextColor(Color.GRAY)
            else if (order.status == "In Transit")
                progressText?.setTextColor(Color.rgb(255, 140, 0))
            else
                progressText?.setTextColor(Color.BLACK)

            // The status badge is 20dp high, and its width depends on the status. Any status not
            // listed gets the scheduled image at its 108dp.
            val H = Utils.dpToPx(20)
            // Every branch below sets W again, so this 84dp start value is never the final one.
            // For example, "Unable to Complete" ends as 142dp by 20dp.
            var W = Utils.dpToPx(84)
            var statusImage = R.drawable.scheduled_status
            if (order.status == "Finished") {
                statusImage = R.drawable.finished_status
                W = Utils.dpToPx(84)
            } else if (order.status == "Unable to Complete") {
                statusImage = R.drawable.unable_to_finish_status
                W =Utils.dpToPx(142)
            } else if (order.status == "Scheduled") {
                statusImage = R.drawable.scheduled_status
                W = Utils.dpToPx(108)
            } else if (order.status == "Unable to Start") {
                statusImage = R.drawable.unable_to_start_status
                W = Utils.dpToPx(141)
            } else if (order.status == "Canceled") {
                statusImage = R.drawable.canceled_status
                W = Utils.dpToPx(95)
            } else if (order.status == "In Transit") {
                W = Utils.dpToPx(101)
                statusImage = R.drawable.intransit_status
            } else if (order.status == "Ready for Pickup") {
                statusImage = R.drawable.ready_for_pickup_status
                W = Utils.dpToPx(147)
            } else if (order.status == "Reconciled") {
                statusImage = R.drawable.reconciled_status
                W = Utils.dpToPx(107)
            } else if (order.status == "Checked In") {
                statusImage = R.drawable.checked_in_status
                W = Utils.dpToPx(108)
            } else if (order.status == "Rescheduled") {
                statusImage = R.drawable.rescheduled_status
                W = Utils.dpToPx(122)
            } else if (order.status == "Started") {
                statusImage = R.drawable.started_status
                W = Utils.dpToPx(83)
            } else {
                statusImage = R.drawable.scheduled_status
                W = Utils.dpToPx(108)
            }

            statusImg?.background = resources.getDrawable(statusImage)
            // The badge's layout params are replaced with this fixed width and height in pixels on
            // every bind, so a recycled row doesn't keep the previous status's size.
            val lp = LinearLayout.LayoutParams(W, H)
            statusImg?.layoutParams = lp

            // These are captured per row, and the listener is set again on each bind, so a tap on
            // a recycled view opens the order now shown in it.
            val orderNumber = order.number
            val progressStatus = order.status
            scheduleTime?.text = order.schedule_date

            // The detail screen gets no intent extras. The order number and status reach it only
            // through cacheData.
            v?.setOnClickListener {
                cacheData?.setPFOrderNumber(orderNumber)
                cacheData?.setPFOrderStatus(progressStatus)
                startActivity(Intent(this@PFTabManager , PFOrderDetailScreen::class.java))
            }

            return v!!
        }
    }

    /**
     * Created on first use by casting the application context to CacheData. The app's Application
     * object must be a CacheData, or this cast throws.
     */
    private fun getCacheData(): CacheData? {
        if (cacheData == null) cacheData =
            applicationContext as CacheData
        return cacheData
    }

    /**
     * Both the cancel button and the close icon simply dismiss the dialog. Only the positive
     * button leaves the screen.
     */
    private fun showExitDialog() {
        Log.d(
            "Service Order",
            "Showing Exit Dialog"
        )
        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.double_button_dialog_with_close)
        // Because the dialog is cancelable, the back key also dismisses it without exiting.
        dialog.setCancelable(true)
        (dialog.findViewById(R.id.titleTextView) as TextView).text =
            getResources().getString(R.string.exit_dialog_exittext)
        (dialog.findViewById(R.id.messageTextView) as TextView).visibility = View.GONE
        val positiveButton = dialog.findViewById(R.id.positiveButton) as Button
        val negativeButton = dialog.findViewById(R.id.negativeButton) as Button
        val closeButton = dialog.findViewById(R.id.close_btn) as ImageButton
        positiveButton.setOnClickListener {
            dialog.cancel()
            exit()
        }
        negativeButton.setOnClickListener { dialog.cancel() }
        closeButton.setOnClickListener { dialog.cancel() }
        dialog.show()
    }

    /**
     * Brings up the home screen and then finishes this activity, instead of returning to whatever
     * screen started it.
     */
    private fun exit() {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        startActivity(intent)
        finish()
    }

    /**
     * Back never closes the screen directly; it always asks first through the exit dialog.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    /**
     * Sorts ascending by schedule_date_millseconds, so 1000 comes before 2000. Collections.sort is
     * stable, so orders with equal times keep the server's order.
     */
    fun sortList(){
        Collections.sort(ordersModelArrayList){o1, o2 ->
            if (o1.schedule_date_millseconds > o2.schedule_date_millseconds) 1
            else if (o1.schedule_date_millseconds < o2.schedule_date_millseconds) -1
            else 0
        }
    }

    companion object {

        // Returns the time of day ("hh:mm a") of an ISO timestamp; text containing a comma is returned as-is
        fun parseDate(actualdate: String): String {

            // The Z letter matches a numeric offset such as -0500. Text that doesn't fit this
            // pattern throws, and that error is caught below.
            val existingUTCFormat = "yyyy-MM-dd'T'HH:mm:ssZ"
            val requiredUTCFormat = "hh:mm a"
            val dateFormatter = SimpleDateFormat(existingUTCFormat)
            val requiredDateFormatter = SimpleDateFormat(requiredUTCFormat)
            val dayFormatter = SimpleDateFormat("MM/dd/yyyy")
            var dateFormated = ""

            if (!actualdate.equals("", ignoreCase = true)) {
                if (actualdate.contains(",")) {
                    return actualdate
                }


                try {
                    // The parsed instant is formatted in the device's default time zone and
                    // locale. For example, 14:05:00 at +0000 shows as 02:05 PM on a device set to
                    // UTC.
                    val `when` = dateFormatter.parse(actualdate)

                    val cal = Calendar.getInstance()
                    cal.timeZone
                    cal.time = `when`
                    // Going through the Calendar and a millisecond string gives the same instant
                    // as the parsed Date.
                    val dateAsMills = "" + cal.timeInMillis
                    val date = Date(java.lang.Long.parseLong(dateAsMills))

                    dateFormated = requiredDateFormatter.format(date)
                    dayFormatter.format(date)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            // Empty or unparseable input gives an empty string, so the row's scheduleTime is left
            // blank.
            return dateFormated
        }

        /**
         * Turns the same timestamp pattern as parseDate into epoch milliseconds, which sortList
         * uses as the sort key.
         */
        fun longMills(actualdate: String): Long {

            val existingUTCFormat = "yyyy-MM-dd'T'HH:mm:ssZ"
            val dateFormatter = SimpleDateFormat(existingUTCFormat)
            var dateFormated: Long = 0

            if (!actualdate.equals("", ignoreCase = true)) {
                try {
                    val cal = Calendar.getInstance()
                    cal.timeZone
                    val `when` = dateFormatter.parse(actualdate)
                    cal.time = `when`
                    val mils = "" + cal.timeInMillis
                    dateFormated = java.lang.Long.parseLong(mils)

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }


            // Empty or unparseable input returns 0, which sorts ahead of any positive millisecond
            // value.
            return dateFormated
        }

    }

}
