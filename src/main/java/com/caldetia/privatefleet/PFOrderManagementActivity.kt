/*
 * Loads one day's service orders and plan stops from the server and shows them as a tappable list,
 * under a tab bar that switches to the other screens. onCreate sets up the shared state and starts
 * a load through getPlanOrders. That load runs a PfPlanOrders task, which calls RemoteAPI on a
 * background thread and parses "order_data" and "plan_data" into OrdersModel objects. On the main
 * thread the task then swaps that list into ordersModelArrayList, sorts it and installs a fresh
 * OrderCustomerListadapter. The adapter reads ordersModelArrayList directly. Row taps open either
 * the order detail screen, which is handed the order number through CacheData, or the customer
 * detail screen.
 */
package com.caldetia.privatefleet

import android.app.Activity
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
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.caldetia.privatefleet.model.CustomerModel
import com.caldetia.privatefleet.model.OrdersModel
import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.R
import com.caldetia.servicemanager.Utils
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog

import java.util.ArrayList
import java.util.Calendar
import java.util.Collections

import org.json.JSONException
import org.json.JSONObject

/**
 * As a ListActivity, the inherited listView is the list inside pf1_ordermgt, which therefore needs
 * a ListView with the android:id/list id.
 */
class PFOrderManagementActivity : ListActivity() {

    /**
     * Assigned only in PfPlanOrders.onPostExecute after a successful load. Because it is lateinit,
     * reading it earlier, through sortList or an adapter, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var ordersModelArrayList: ArrayList<OrdersModel>
    /**
     * Created in onCreate before the first load starts. The task shows it in onPreExecute and
     * stops it in onPostExecute.
     */
    private lateinit var  customProgressDialog: CustomProgressDialog
    private var orderManagementText: TextView? = null
    private var calendarlayout: RelativeLayout? = null
    private var customerslayout: RelativeLayout? = null
    private var ordermgtlayout: RelativeLayout? = null
    private var settingslayout: RelativeLayout? = null
    private var orderslayout: RelativeLayout? = null
    private var orderManagementIcons: RelativeLayout? = null
    /**
     * Set to today in onCreate and never changed here. The task clones it before taking the day
     * start, so this Calendar itself is not modified.
     */
    private var date: Calendar? = null
    private var res: Resources? = null

    /**
     * Holds only the latest task. Each getPlanOrders call replaces it without cancelling the
     * earlier task, so every started task still reaches onPostExecute.
     */
    private var pfPlanOrders: PfPlanOrders? = null

    private var dateText: TextView? = null


    /**
     * Replaced by a new adapter after every successful load rather than being updated in place.
     */
    var listadapter: OrderCustomerListadapter? = null
    /**
     * The application object, which holds the business code, login and session id sent with each
     * request. It also carries the selected order number to the detail screen.
     */
    private var cacheData: CacheData? = null

    /**
     * The progress dialog, res, date and cacheData are all read by the task, so they are set
     * before getPlanOrders starts it.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pf1_ordermgt)
        customProgressDialog = CustomProgressDialog(this)
        res = this.getResources()

        date = Utils.today()

        cacheData = getCacheData()

        // Each lookup is cast directly, so a layout missing one of these ids fails here with an
        // exception.
        orderslayout = this.findViewById(R.id.orderslayout) as RelativeLayout
        calendarlayout = this.findViewById(R.id.calendarlayout) as RelativeLayout
        customerslayout = this.findViewById(R.id.customerlayout) as RelativeLayout
        ordermgtlayout = this.findViewById(R.id.ordermgtlayout) as RelativeLayout
        settingslayout = this.findViewById(R.id.settingslayout) as RelativeLayout

        orderManagementIcons = this.findViewById(R.id.ordermgtRadioButton) as RelativeLayout
        orderManagementText = this.findViewById(R.id.ordermgtRadioButtonText) as TextView

        // The load runs asynchronously, so wiring the tab listeners after it makes no difference
        // to the result.
        getPlanOrders()

        // Every tab except this one starts its screen and then finishes this activity, so
        // switching tabs does not stack activities.
        orderslayout?.setOnClickListener {
            val intent = Intent()
                    .setClass(this@PFOrderManagementActivity, PFTabManager::class.java)
            startActivity(intent)
            finish()
        }
        calendarlayout?.setOnClickListener {
            val intent = Intent()
                    .setClass(this@PFOrderManagementActivity, PFScheduleActivityGroup::class.java)
            startActivity(intent)
            finish()
        }
        customerslayout?.setOnClickListener {
            val intent = Intent()
                    .setClass(this@PFOrderManagementActivity, PFCustomerActivity::class.java)
            startActivity(intent)
            finish()
        }
        // This is the current tab, so tapping it intentionally does nothing.
        ordermgtlayout?.setOnClickListener {

        }
        settingslayout?.setOnClickListener {
            val intent = Intent()
                    .setClass(this@PFOrderManagementActivity, PFSettingsScreen::class.java)
            startActivity(intent)
            finish()

        }

    }

    /**
     * Runs every time the screen becomes visible and re-applies the highlighted style to this
     * screen's tab.
     */
    override fun onResume() {
        super.onResume()
        orderManagementIcons?.setBackgroundResource(R.drawable.tab_mgmt_hover)
        orderManagementText?.setTextColor(ContextCompat.getColor(this,R.color.tab_bar_text_selected_color))
    }

    /**
     * When offline, only an error dialog is shown, and any list already on screen stays as it was.
     * The string passed to execute is never read by doInBackground.
     */
    private fun getPlanOrders() {
        if (Utils.isInternetAvailable(this)) {
            pfPlanOrders = PfPlanOrders(this)
            pfPlanOrders?.execute("")
        } else {
            Utils.showErrorMessage(this, res?.getString(R.string.no_internet),
                    res?.getString(R.string.no_internet_msg))
        }
    }

    /**
     * The View parameter matches the signature an android:onClick handler needs. Each call starts
     * a new task, whose results replace the list when it succeeds.
     */
    fun clickRefresh(v: View) {
        // If several taps happen before a load finishes, each started task still delivers its own
        // result.
        getPlanOrders()
    }

    /**
     * Lazily casts the application context to CacheData on first use. This throws
     * ClassCastException if the app's Application class is not a CacheData.
     */
    private fun getCacheData(): CacheData? {
        if (cacheData == null) {
            val appState = applicationContext
            cacheData = appState as CacheData
        }
        return cacheData
    }


    /**
     * Sorts ascending by scheduleDate in milliseconds, treating a missing scheduleDate as 0. Any
     * pair where either schedule_date is null compares as equal. Collections.sort is stable, so
     * equal entries keep parse order, with service orders before plan entries. For example, a
     * 09:00 entry goes after an 08:30 one.
     */
    fun sortList() {

        Collections.sort(ordersModelArrayList, Comparator { lhs, rhs ->
            if (lhs?.schedule_date != null && rhs?.schedule_date != null) {
                if (lhs.scheduleDate?.timeInMillis?:0L > rhs.scheduleDate?.timeInMillis?:0L)
                    1
                else if (lhs.scheduleDate?.timeInMillis?:0L < rhs.scheduleDate?.timeInMillis?:0L)
                    -1
                else
                    0
            }
            else
                0
        })
    }

    /**
     * The list handed to super is the same list instance. However, getCount and getView read the
     * outer ordersModelArrayList field, so the rows follow whatever list that field holds.
     * textViewResourceId is only passed to super, because getView inflates its own layout.
     */
    inner class OrderCustomerListadapter(context: Context, textViewResourceId: Int, items: ArrayList<OrdersModel>):ArrayAdapter<OrdersModel>(context,textViewResourceId,items){

        var startflag: Boolean = false
        var vi: LayoutInflater?
        init {
            // Takes the inflater from the activity's system services once per adapter.
            vi = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }
        override fun getCount(): Int {
            return ordersModelArrayList.size
        }

        /**
         * Returns the index of the first element equal to the item. That is the position itself
         * unless an earlier element is equal to it.
         */
        override fun getItemId(position: Int): Long {
            return ordersModelArrayList.indexOf(getItem(position)).toLong()
        }

        /**
         * Every row uses the same layout, so any recycled convertView can be reused for any
         * position.
         */
        override fun getItemViewType(position: Int): Int {
            val ordersModelArrayList= ordersModelArrayList[position]
            return 0
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val ordersModelArrayList=ordersModelArrayList[position]
            // A recycled view is reused as is; otherwise a new one is inflated without attaching
            // it to a parent.
            val v = convertView ?: vi?.inflate(R.layout.pf1_order_cust_mgt_new, null)

            val stopNumber: TextView
            val jobName:TextView
            val addressText:TextView
            val orderno:TextView
            val scheduletime:TextView
            val statusImg: ImageView
            val status:LinearLayout
            val row: RelativeLayout
            val tableRow:TableRow
            val unitText:TextView
            val layout: RelativeLayout
            val str_customer_id:String

            // The child views are looked up again on every call, because no holder is cached on
            // the view.
            stopNumber = v?.findViewById(R.id.stopNumber) as TextView
            jobName=v?.findViewById(R.id.jobName) as TextView
            addressText=v.findViewById(R.id.addressText) as TextView
            orderno=v.findViewById(R.id.ordernoText) as TextView
            scheduletime=v.findViewById(R.id.scheduleText) as TextView
            statusImg=v.findViewById(R.id.statusImg) as ImageView
            status=v.findViewById(R.id.layout_time_status) as LinearLayout
            row=v.findViewById(R.id.row) as RelativeLayout
            tableRow=v.findViewById(R.id.tabelrowlayout_order) as TableRow
            unitText=v.findViewById(R.id.unitText) as TextView
            layout=v.findViewById(R.id.row) as RelativeLayout

            run {
                // A non-empty number is appended after a hyphen. For example, customer_name "North
                // Depot" with number "1042" shows "North Depot-1042", while an empty or null
                // number shows the name alone.
                if (ordersModelArrayList?.number?.length ?: 0 > 0) {
                    jobName?.text = ordersModelArrayList?.customer_name + "-" + ordersModelArrayList?.number
                } else
                    jobName?.text = ordersModelArrayList?.customer_name

            }
            stopNumber?.text = ordersModelArrayList?.schedule_stop_number
            // A leading space is prepended to the route text shown in unitText.
            unitText?.text = " " + ordersModelArrayList?.route_name_with_tag
            addressText?.text = ordersModelArrayList?.full_address
            orderno?.text = ordersModelArrayList?.number
            scheduletime?.text = ordersModelArrayList?.schedule_scheduled_at
            var status_width: Int = 0
            // Every badge is 20 dp tall; only the width varies by status.
            val status_height: Int = Utils.dpToPx(20)
            val status_image: Int
            // Each known status text selects its own badge drawable and a fixed width in dp. The
            // comparison is exact and case-sensitive. Any other value, including an empty one,
            // gets the scheduled badge at the 108 dp used for "Scheduled".
            if (ordersModelArrayList?.status == "Finished") {
                status_width = Utils.dpToPx(84)
                status_image = R.drawable.finished_status
            } else if (ordersModelArrayList?.status == "Unable to Complete") {
                status_width = Utils.dpToPx(142)
                status_image = R.drawable.unable_to_finish_status
            } else if (ordersModelArrayList?.status == "Scheduled") {
                status_width = Utils.dpToPx(108)
                status_image = R.drawable.scheduled_status
            } else if (ordersModelArrayList?.status == "Unable to Start") {
                status_width = Utils.dpToPx(141)
                status_image = R.drawable.unable_to_start_status
            } else if (ordersModelArrayList?.status == "Canceled") {
                status_width = Utils.dpToPx(95)
                status_image = R.drawable.canceled_status
            } else if (ordersModelArrayList?.status == "In Transit") {
                status_width = Utils.dpToPx(101)
                status_image = R.drawable.intransit_status
            } else if (ordersModelArrayList?.status == "Ready for Pickup") {
                status_width = Utils.dpToPx(147)
                status_image = R.drawable.ready_for_pickup_status
            } else if (ordersModelArrayList?.status == "Reconciled") {
                status_width = Utils.dpToPx(107)
                status_image = R.drawable.reconciled_status
            } else if (ordersModelArrayList?.status == "Checked In") {
                status_width = Utils.dpToPx(108)
                status_image = R.drawable.checked_in_status
            } else if (ordersModelArrayList?.status == "Rescheduled") {
                status_width = Utils.dpToPx(122)
                status_image = R.drawable.rescheduled_status
            } else if (ordersModelArrayList?.status == "Started") {
                status_width = Utils.dpToPx(83)
                status_image = R.drawable.started_status
            } else {
                status_width = Utils.dpToPx(108)
                status_image = R.drawable.scheduled_status
            }

            // The chosen drawable becomes the background, sized to the width picked above.
            statusImg?.setBackground(this@PFOrderManagementActivity.resources.getDrawable(status_image))
            statusImg?.setLayoutParams(LinearLayout.LayoutParams(status_width, status_height))
            // These values are captured for this position's listeners. Since the listeners are set
            // again on every getView call, a recycled row always acts on the order it currently
            // shows.
            val str_order_no = ordersModelArrayList?.number
            // This stays empty when the entry has no customer model or no ext_customer_id. In that
            // case, tapping the row does nothing.
            if (ordersModelArrayList?.customerModel != null && ordersModelArrayList?.customerModel?.ext_customer_id != null)
                str_customer_id = ordersModelArrayList?.customerModel?.ext_customer_id.toString()
            else
                str_customer_id = ""
            // Entries with a number get a green row and the order details row. Entries with an
            // empty number get a grey row with that row hidden.
            if (ordersModelArrayList?.number?.length ?: 0 > 0) {
                layout.setBackgroundColor(Color.parseColor("#afd774"))
                tableRow.visibility = View.VISIBLE
            } else {
                layout.setBackgroundColor(Color.parseColor("#A9A9A9"))
                tableRow.visibility = View.GONE
            }

            // Taps are ignored when the order number is empty.
            status.setOnClickListener {
                if (str_order_no?.length ?: 0 > 0) {
                    if (cacheData != null) {
                        // The order number goes into CacheData, and the detail intent carries no
                        // extra, so it reaches the detail screen only through CacheData.
                        cacheData?.setPFOrderNumber(str_order_no)
                    }
                    val _intent = Intent(this@PFOrderManagementActivity,
                            PFOrderDetailScreen::class.java)
                    startActivity(_intent)
                }
            }

            row.setOnClickListener {
                // Also skips the literal text "null" in any letter case, so such an id never opens
                // the customer screen.
                if (str_customer_id.length > 0 && !str_customer_id.equals("null", ignoreCase = true)) {
                    val _intent = Intent(this@PFOrderManagementActivity,
                            PFCustomDetailScreen::class.java)
                    // Concatenating with an empty string makes the extra a String.
                    _intent.putExtra("ext_customer_id", "" + str_customer_id)
                    startActivity(_intent)
                }
            }

            return v
        }
    }

    /**
     * An inner class, so it reads and writes the activity's fields directly. It returns the
     * server's error code as an Int, which onPostExecute uses to choose success, session expiry or
     * failure.
     */
    private inner class PfPlanOrders(var activity: Activity) : AsyncTask<String, Void, Int>() {


        /**
         * Only this task writes the list before handing it over, so the background thread never
         * touches the list that the adapter is showing.
         */
        private val taskOrders: ArrayList<OrdersModel>

        init {
            // Each new task fills its own fresh empty list, which is swapped in on the main thread
            // in onPostExecute, so a refresh replaces the previous results instead of appending
            // to them. The constructor runs on the main thread, before execute().
            taskOrders = ArrayList()
        }

        /**
         * Runs on the main thread before the background work and shows the loading dialog.
         */
        override fun onPreExecute() {
            Log.d("Service Order", "Updating the service order")
            customProgressDialog.start(getString(R.string.dialog_loading));
        }

        /**
         * Runs off the main thread and must not touch views. The date, month and day values are
         * only logged; the request itself receives the dayStart Calendar.
         */
        override fun doInBackground(vararg urls: String): Int? {
            val remoteAPI = RemoteAPI(this@PFOrderManagementActivity)
            // orders are requested from the start of the selected day
            val dayStart = Utils.getDayStart(date?.clone() as Calendar)
            Log.d("PFTabManager", "# thisYear : " + dayStart.get(Calendar.YEAR))
            // Calendar.MONTH starts at 0, so adding 1 gives the calendar month number. For
            // example, March is 2 and logs 3.
            val thisMonth = dayStart.get(Calendar.MONTH) + 1
            Log.d("PFTabManager", "@ thisMonth : " + thisMonth)
            val thisMonthStr = if (thisMonth < 10) "0$thisMonth" else "$thisMonth"
            val thisDay = dayStart.get(Calendar.DAY_OF_MONTH)
            val thisDayStr = if (thisDay < 10) "0$thisDay" else "$thisDay"
            Log.d("PFTabManager", "\$ thisDay : " + thisDay)
            // A blocking network call, made here because this runs on the background thread. The
            // session values come from CacheData.
            val orderCustomerList = remoteAPI.pfPlanOrders(cacheData?.businessCode, cacheData?.login, cacheData?.sessionID, dayStart)
            // This default stands if the JSON cannot be parsed before error_code is read, so the
            // result falls to the failure branch.
            var errorCode = "301"


            try {
                // On a JSONException, errorCode keeps whatever it held at that point, and any
                // entries already added stay in taskOrders.
                val orderCustomerArrayList = JSONObject(orderCustomerList)
                errorCode = Utils.getJsonString(orderCustomerArrayList, "error_code")
                if (orderCustomerArrayList.has("order_data")) {
                    val jsonArray = orderCustomerArrayList.getJSONArray("order_data")
                    // Elements without a "service_order" object are skipped entirely.
                    for (i in 0 until jsonArray.length()) {
                        val orderCustomerObject = jsonArray.getJSONObject(i)
                        if (orderCustomerObject.has("service_order")) {
                            val OrderCustomerModelObject = orderCustomerObject.getJSONObject("service_order")
                            val ordersModel = OrdersModel()
                            val customerModel= CustomerModel()

                            ordersModel.customer_name = Utils.getJsonString(OrderCustomerModelObject, "customer_name")
                            ordersModel.id = Utils.getJsonString(OrderCustomerModelObject, "id")
                            ordersModel.order_schedule_date = Utils.getJsonString(OrderCustomerModelObject, "order_schedule_date")
                            ordersModel.number = Utils.getJsonString(OrderCustomerModelObject, "number")
                            ordersModel.full_address = Utils.getJsonString(OrderCustomerModelObject, "full_address")
                            ordersModel.status = Utils.getJsonString(OrderCustomerModelObject, "status")
                            ordersModel.job_start = Utils.getJsonString(OrderCustomerModelObject, "job_start")
                            ordersModel.job_finish = Utils.getJsonString(OrderCustomerModelObject, "job_finish")
                            ordersModel.job_name = Utils.getJsonString(OrderCustomerModelObject, "job_name")
                            ordersModel.description = Utils.getJsonString(OrderCustomerModelObject, "description")
                            ordersModel.route_name_with_tag = Utils.getJsonString(OrderCustomerModelObject, "route_name_with_tag")
                            ordersModel.order_eta = Utils.getJsonString(OrderCustomerModelObject, "order_eta")
                            ordersModel.custom_field_values = ""
                            if (OrderCustomerModelObject.has("schedule")) {
                                val scheduleObject = OrderCustomerModelObject.getJSONObject("schedule")
                                ordersModel.schedule_id =Utils.getJsonString(scheduleObject, "id")
                                ordersModel.schedule_time_window_start =Utils.getJsonString(scheduleObject, "time_window_start")
                                ordersModel.schedule_time_window_end =Utils.getJsonString(scheduleObject, "time_window_end")
                                ordersModel.schedule_stop_number =Utils.getJsonString(scheduleObject, "stop_number")
                                ordersModel.schedule_status =Utils.getJsonString(scheduleObject, "status")
                                ordersModel.schedule_start_time_in_minutes =Utils.getJsonString(scheduleObject, "start_time_in_minutes")

                                // The parsed Calendar is used both for sorting and, through the
                                // formatted string, for the time shown on the row.
                                ordersModel.scheduleDate = Utils.parseDateStr(Utils.getJsonString(scheduleObject, "scheduled_at"))
                                ordersModel.schedule_scheduled_at =Utils.durationStringStartWithDate(ordersModel.scheduleDate)

                            }
                            // Without a "customer" object, customerModel stays unset on the order,
                            // so tapping that row does nothing.
                            if (OrderCustomerModelObject.has("customer")) {
                                    val customerObject = OrderCustomerModelObject.getJSONObject("customer")
                                customerModel.id = Utils.getJsonString(customerObject, "id")
                                customerModel.full_address = Utils.getJsonString(customerObject, "full_address")
                                customerModel.ext_customer_id = Utils.getJsonString(customerObject, "ext_customer_id")
                                customerModel.last_name = Utils.getJsonString(customerObject, "last_name")
                                customerModel.first_name = Utils.getJsonString(customerObject, "first_name")
                                ordersModel.customerModel=customerModel
                            }
                            if (OrderCustomerModelObject.has("service_order_type")) {
                                val serviceOrderTypeObject = OrderCustomerModelObject.getJSONObject("service_order_type")
                                ordersModel.service_order_type_name =Utils.getJsonString(serviceOrderTypeObject, "name")
                                ordersModel.service_order_type_id =Utils.getJsonString(serviceOrderTypeObject, "id")

                            }
                           taskOrders.add(ordersModel)
                        }
                    }
                }

                // parsing plans
                if (orderCustomerArrayList.has("plan_data")) {
                    val ordercustomer_Array = orderCustomerArrayList.getJSONArray("plan_data")
                    // Every plan element adds an entry, even one without "master_schedule", which
                    // then stays a blank OrdersModel.
                    for (j in 0 until ordercustomer_Array.length()) {
                        val ordersModel= OrdersModel()
                        val customerModel=CustomerModel()
                        val ordercustomerObj = ordercustomer_Array.getJSONObject(j)
                        if (ordercustomerObj.has("master_schedule")) {
                            val schedule_object = ordercustomerObj.getJSONObject("master_schedule")

                            ordersModel.schedule_start_time_in_minutes =Utils.getJsonString(schedule_object, "start_time_in_minutes")
                            ordersModel.scheduleDate = Utils.parseDateStr(Utils.getJsonString(schedule_object, "scheduled_at"))
                            ordersModel.schedule_scheduled_at =Utils.durationStringStartWithDate(ordersModel.scheduleDate)

                            ordersModel.number =Utils.getJsonString(schedule_object, "number")
                            ordersModel.schedule_stop_number =Utils.getJsonString(schedule_object, "stop_number")
                            ordersModel.schedule_status =Utils.getJsonString(schedule_object, "status")
                            if (schedule_object.has("customer")) {
                                val customerObject = schedule_object.getJSONObject("customer")
                                customerModel.id=Utils.getJsonString(customerObject, "id")
                                customerModel.full_address=Utils.getJsonString(customerObject, "full_address")
                                customerModel.ext_customer_id=Utils.getJsonString(customerObject, "ext_customer_id")
                                customerModel.last_name=Utils.getJsonString(customerObject, "last_name")
                                customerModel.first_name =Utils.getJsonString(customerObject, "first_name")
                                 ordersModel.full_address =Utils.getJsonString(customerObject, "full_address")
                                // Plan entries take the customer name from "fullname", whereas
                                // service orders use "customer_name".
                                ordersModel.customer_name =Utils.getJsonString(customerObject, "fullname")

                                ordersModel.customerModel=customerModel
                            } else {
                                // Without a customer, the name and ext_customer_id are empty
                                // strings, so the row shows no name and ignores taps.
                                ordersModel.customer_name=""
                                customerModel.ext_customer_id=""
                                ordersModel.customerModel=customerModel
                            }
                        }

                        taskOrders.add(ordersModel)
                    }
                }

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // An empty error_code falls back to "301", which onPostExecute treats as a failure.
            return Integer.parseInt(if (errorCode.length > 0) errorCode else "301")
        }

        /**
         * Runs on the main thread. Only RemoteAPI.SUCCESS replaces the list; any other code leaves
         * the current list on screen. INVALID_SESSION shows the session-expired dialog with a
         * "Logout" option, and everything else, including the 301 default, shows the network
         * failure dialog.
         */
        override fun onPostExecute(result: Int) {
            customProgressDialog.stop()
            if (result == RemoteAPI.SUCCESS) {
                ordersModelArrayList = taskOrders
                sortList()
                // The layout id passed here only reaches ArrayAdapter, because getView inflates
                // pf1_order_cust_mgt_new itself.
                listadapter = OrderCustomerListadapter(this@PFOrderManagementActivity, R.layout.pf1_order_cust_mgt, ordersModelArrayList)
                listView.adapter = listadapter
                listadapter?.notifyDataSetChanged()
            } else if (result == RemoteAPI.INVALID_SESSION) {
                Utils.showErrorMessagePF(this@PFOrderManagementActivity, res?.getString(
                        R.string.session_expired), res?.getString(R.string.dialog_invalid_session),
                        "Logout")
            } else {
                Utils.showErrorMessage(this@PFOrderManagementActivity, res?.getString(R.string.dialog_failure_network_title), res?.getString(R.string.dialog_failure_network))
            }
        }
    }

}
