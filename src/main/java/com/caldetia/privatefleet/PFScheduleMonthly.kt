/*
 * Shows a month calendar grid of service-order days and lets the user page between months.
 * onCreate either restores the displayed month or starts UpdateMonthlyServiceOrderFetchTask, whose
 * background step builds whole-week grid cells with getMonthScheduleElements and fetches the
 * month's routed dates with fetchMonthlySchedule. Its onPostExecute then calls updateDisplay,
 * where renderData marks routed days before a new MonthlyScheduleDetailAdapter fills the GridView.
 * displayMonth, monthlyScheduleElements and routesList are the shared state: the month buttons
 * change displayMonth, the task rewrites both lists, and the adapter reads them. Tapping a day
 * opens PFTabManager for that date, while the tab-bar layouts switch screens and finish this one.
 */
package com.caldetia.privatefleet

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.database.sqlite.SQLiteException
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.R
import com.caldetia.servicemanager.Utils
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.MonthlyScheduleElement
import com.caldetia.servicemanager.model.ServiceOrderManager

import java.util.Calendar

import org.json.JSONException
import org.json.JSONObject

class PFScheduleMonthly : Activity() {
    private var orderslayout: RelativeLayout? = null
    private var calendarlayout: RelativeLayout? = null
    private var customerslayout: RelativeLayout? = null
    private var ordermgtlayout: RelativeLayout? = null
    private var settingslayout: RelativeLayout? = null
    private var res: Resources? = null
    private var LOGOUT: String? = null
    /**
     * Grid cells for the displayed month, replaced by each fetch task on its background thread and
     * later read on the main thread by renderData and the adapter.
     */
    var monthlyScheduleElements: ArrayList<MonthlyScheduleElement>? = null
    private var gridView: GridView? = null
    private var routeScoreTextView: TextView? = null
    /**
     * Date strings from the server's routed_dates array; fetchMonthlySchedule resets it to an
     * empty list first, so a failed call leaves no day marked.
     */
    private var routesList: ArrayList<String>? = null
    private var monthText: TextView? = null
    /**
     * Month being shown; the prev and next buttons mutate this instance in place, so code that
     * needs a separate date clones it first.
     */
    private var displayMonth: Calendar? = null
    private var prevMonthButton: ImageView? = null
    private var nextMonthButton: ImageView? = null
    private var refreshButton: ImageButton? = null
    private lateinit var customProgressDialog: CustomProgressDialog
    /**
     * Only the most recently started task is kept here, so onDestroy can cancel just that one.
     */
    private var updateMonthlyServiceOrderFetchTask: UpdateMonthlyServiceOrderFetchTask? = null
    private lateinit var serviceOrderManager: ServiceOrderManager
    private var monthlyScheduleDetailAdapter: MonthlyScheduleDetailAdapter? = null
    private var calenderIcons: RelativeLayout? = null
    private var calenderText: TextView? = null
    private var scoreLayout: LinearLayout? = null
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pf1_schedule_monthly)
        res = resources
        LOGOUT = res?.getString(R.string.dialog_logout)
        customProgressDialog = CustomProgressDialog(this)

        prevMonthButton = findViewById(R.id.prevDayButton)
        prevMonthButton?.setOnClickListener(View.OnClickListener { prevMonthButtonClicked() })

        nextMonthButton = findViewById(R.id.nextDayButton)
        nextMonthButton?.setOnClickListener(View.OnClickListener { nextMonthButtonClicked() })

        refreshButton = findViewById(R.id.refreshButton)
        refreshButton?.setOnClickListener(View.OnClickListener { refreshButtonClicked() })

        routeScoreTextView = findViewById(R.id.routeScoreTextView)
        scoreLayout = findViewById(R.id.scoreLayout)

        orderslayout = findViewById(R.id.orderslayout)
        calendarlayout = findViewById(R.id.calendarlayout)
        customerslayout = findViewById(R.id.customerlayout)
        ordermgtlayout = findViewById(R.id.ordermgtlayout)
        settingslayout = findViewById(R.id.settingslayout)
        calenderIcons = findViewById(R.id.calendarButton)
        calenderText = findViewById(R.id.calendarButtonText)


        // The calendar tab is the one onResume highlights as selected, so its click does nothing.
        calendarlayout?.setOnClickListener {

        }
        // Each of the other tabs starts its screen and finishes this one, so pressing back there
        // does not come back to this calendar.
        orderslayout?.setOnClickListener {
            val intent = Intent().setClass(
                    this@PFScheduleMonthly,
                    PFTabManager::class.java)
            startActivity(intent)
            finish()

        }

        customerslayout?.setOnClickListener {
            val intent = Intent().setClass(this@PFScheduleMonthly,PFCustomerActivity::class.java)
            startActivity(intent)
            finish()

        }

        ordermgtlayout?.setOnClickListener {
            val intent = Intent().setClass(this@PFScheduleMonthly,PFOrderManagementActivity::class.java)
            startActivity(intent)
            finish()

        }
        settingslayout?.setOnClickListener {
            val intent = Intent().setClass(this@PFScheduleMonthly,PFSettingsScreen::class.java)
            startActivity(intent)
            finish()

        }


        var localCache: HashMap<String, Any?>? = null

        // When hosted inside a parent activity, a map kept across a configuration change is reused
        // only if its "activity" entry matches this class; a wrong type throws, is caught and
        // printed, and leaves localCache null.
        if (parent != null) {
            try {
                var obj: Any? = (parent.lastNonConfigurationInstance)
                if (obj != null) {
                    obj = obj as HashMap<String, Any?>?
                    if (obj!!["activity"] == this.localClassName) {
                        localCache = obj
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // With nothing restored, the month comes from Utils.monthStartDate and a fresh fetch is
        // started; otherwise the cached month under "data" is shown again.
        if (localCache == null) {
            displayMonth = Utils.monthStartDate
            if (displayMonth != null) {
                Utils.getMonthString(displayMonth!!)
            }
            updateMonthlyServiceOrderFetchTask = UpdateMonthlyServiceOrderFetchTask(parent ?: this)
            updateMonthlyServiceOrderFetchTask!!.execute("")
        } else {
            displayMonth = localCache["data"] as Calendar?
            updateDisplay()
        }
        // The fetch task posts its result to the main thread only after onCreate returns, so these
        // lookups are in place before its updateDisplay call uses them.
        serviceOrderManager = ServiceOrderManager(this)
        gridView = findViewById<View>(R.id.gridView) as GridView
        monthText = findViewById<View>(R.id.dateText) as TextView
    }

    /**
     * Shows the cached total_route_score only when driver scores are enabled; an empty stored
     * value is shown as 0.
     */
    fun updateTotalRouteScore() {
        if (CacheData.getInstance().enableDriverScores) {
            scoreLayout?.visibility = View.VISIBLE
            routeScoreTextView?.visibility = View.VISIBLE
            if (CacheData.getInstance().getStringPreference("total_route_score").length == 0) {
                routeScoreTextView?.text = res?.getString(R.string.score_lable) + " 0"
            } else {
                routeScoreTextView?.text = res?.getString(R.string.score_lable) + " " + CacheData.getInstance().getStringPreference("total_route_score")
            }
        } else {
            scoreLayout?.visibility = View.INVISIBLE
            routeScoreTextView?.visibility = View.GONE
        }
    }

    protected override fun onResume() {
        super.onResume()
        // Marks the calendar tab as the selected one each time the screen comes to the front.
        calenderIcons?.setBackgroundResource(R.drawable.tab_cal_hover)
        calenderText?.setTextColor(ContextCompat.getColor(this, R.color.tab_bar_text_selected_color))
    }

    protected override fun onStart() {
        super.onStart()
    }


    override fun onStop() {
        super.onStop()
    }

    private fun refreshButtonClicked() {
        updateMonthlyServiceOrderFetchTask = UpdateMonthlyServiceOrderFetchTask(parent ?: this)
        updateMonthlyServiceOrderFetchTask!!.execute("")
    }

    private fun updateDisplay() {
        renderData()
        // A new adapter is built on every refresh, after renderData has already set numOrders on
        // the routed days.
        monthlyScheduleDetailAdapter = MonthlyScheduleDetailAdapter(this, R.layout.schedule_daily_detail, monthlyScheduleElements!!)
        gridView?.adapter = monthlyScheduleDetailAdapter
        if (monthText != null)
            monthText!!.text = res?.getString(R.string.add_service_order_schedule) + " - " + if (displayMonth != null) Utils.getMonthName(displayMonth!!) else null

    }

    private inner class MonthlyScheduleDetailAdapter(context: Context?, textViewResourceId: Int, var items: ArrayList<MonthlyScheduleElement>?) : ArrayAdapter<MonthlyScheduleElement>(context!!, textViewResourceId, items!!) {
        override fun getCount(): Int {
            return if (items != null) {
                items!!.size
            } else 0
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view: View? = null
            // Every cell is inflated anew, so a recycled view never keeps another day's data.
            if (view == null) {
                val vi = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val serviceOrder = items!![position]
                view = vi.inflate(R.layout.schedule_monthly_detail, null)
                // Today's cell gets a rounded background on its inner layout, while every other
                // cell gets the plain spot colour on the whole view.
                if (serviceOrder.isToday) {
                    view.findViewById<View>(R.id.linear1).setBackgroundResource(R.drawable.schedule_round)
                } else {
                    view.setBackgroundColor(ContextCompat.getColor(this@PFScheduleMonthly, R.color.spot_back_color))
                }
                val messageTextView = view.findViewById<View>(R.id.message) as TextView
                // Leading and trailing days from neighbouring months are shown in grey.
                if (!serviceOrder.thisMonth) {
                    messageTextView.setTextColor(Color.parseColor("#bdbdbd"))
                }
                messageTextView.text = serviceOrder.message
                // The dot is hidden only for days with no orders; renderData gives a routed day of
                // this month a non-zero count.
                if(serviceOrder.numOrders == 0)
                    view.findViewById<ImageView>(R.id.dotImage).visibility=View.INVISIBLE
                Log.e("Number", "numorders " + serviceOrder.numOrders)

                view.setOnClickListener(MonthlyScheduleDetailItemClickListener(position))
            }
            return view!!
        }
    }

    private inner class MonthlyScheduleDetailItemClickListener(private val mPosition: Int) : View.OnClickListener {
        override fun onClick(arg0: View) {
            // Looks the cell up through the current adapter's list by position, so a click after a
            // refresh reads the new data.
            val element = monthlyScheduleDetailAdapter?.items?.get(mPosition)
            if (element?.date != null) {
                Log.d("Service Order", "Clicked on the details for Day " + element.message)
                val date = element.date
                if (date != null) {
                    dailyButtonClicked(date)
                }
            }

        }
    }

    private fun prevMonthButtonClicked() {
        // Calendar.add rolls the year as needed, for example January 2024 minus one month gives
        // December 2023, and a new fetch then rebuilds the grid for it.
        displayMonth?.add(Calendar.MONTH, -1)
        updateMonthlyServiceOrderFetchTask = UpdateMonthlyServiceOrderFetchTask(parent ?: this)
        updateMonthlyServiceOrderFetchTask!!.execute("")
    }

    private fun nextMonthButtonClicked() {
        displayMonth?.add(Calendar.MONTH, 1)
        updateMonthlyServiceOrderFetchTask = UpdateMonthlyServiceOrderFetchTask(parent ?: this)
        updateMonthlyServiceOrderFetchTask!!.execute("")
    }

    private fun dailyButtonClicked(date: Calendar) {
        // The chosen day is passed both as the "date" extra and in CacheData.pfSelectionDate, in
        // MMDDYYYY form; this screen is not finished, so back returns to the month view.
        val cache = applicationContext as CacheData
        val intent = Intent(this,PFTabManager::class.java)
        intent.putExtra("date",""+Utils.getDateAsMMDDYYYY(date))
        cache.pfSelectionDate = Utils.getDateAsMMDDYYYY(date)
        this.startActivity(intent)
    }

    private inner class UpdateMonthlyServiceOrderFetchTask(var context: Context) : AsyncTask<String?, Void?, Int>() {
        override fun onPreExecute() {
            customProgressDialog.start(getString(R.string.dialog_loading))
        }

        override fun doInBackground(vararg params: String?): Int {
            val calendarA = displayMonth!!.clone() as Calendar
            val calendarB = displayMonth!!.clone() as Calendar
            calendarB.add(Calendar.MONTH, 1)
            // Builds the grid cells before the network call, so renderData always has cells to
            // mark once the fetch returns.
            monthlyScheduleElements = getMonthScheduleElements(displayMonth?.get(Calendar.MONTH), displayMonth?.get(Calendar.YEAR), this@PFScheduleMonthly)
            return fetchMonthlySchedule()
        }

        override fun onPostExecute(result: Int) {
            customProgressDialog!!.stop()
            // Only SUCCESS and NOT_MODIFIED redraw the grid; an invalid session shows a logout
            // prompt and any other code shows the network-failure message.
            when (result) {
                RemoteAPI.SUCCESS, RemoteAPI.NOT_MODIFIED -> updateDisplay()
                RemoteAPI.INVALID_SESSION -> {
                    Utils()
                    Utils.showErrorMessagePF(this@PFScheduleMonthly, res?.getString(R.string.session_expired),
                            res?.getString(R.string.dialog_invalid_session),
                           "Logout")
                }
                else -> {
                    Utils.showErrorMessage(this@PFScheduleMonthly, res?.getString(R.string.dialog_failure_network_title), res?.getString(R.string.dialog_failure_network))
                }
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the latest fetch and closes the progress dialog if any fetch was ever started
        // here.
        updateMonthlyServiceOrderFetchTask?.cancel(true)
        if (updateMonthlyServiceOrderFetchTask != null) {
            customProgressDialog!!.stop()
        }
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onRetainNonConfigurationInstance(): Any? {
        Log.d("DispatchTrack", "Calendar - On Retain Non Configuration Called")
        // Returns the displayed Calendar itself; the double-bang throws if no month was ever set.
        return displayMonth!!
    }

    fun fetchMonthlySchedule(): Int {
        // 301 is returned when the call or the JSON parsing fails, or when error_code is empty.
        var funcRetVal = "301"
        val mApplication = applicationContext as CacheData
        val api = RemoteAPI(this)
        val businessCode = mApplication.businessCode
        var response = "301"
        val sessionKey = mApplication.sessionID
        val login = mApplication.login
        val calenderActualStartDate = displayMonth!!.clone() as Calendar
        val calenderActualEndDate = displayMonth!!.clone() as Calendar
        // The end date keeps the start's time of day but moves to the month's last day, for
        // example 1 February 2024 gives 29 February 2024.
        calenderActualEndDate[Calendar.DAY_OF_MONTH] = calenderActualEndDate.getActualMaximum(Calendar.DAY_OF_MONTH)
        // Both bounds are sent as Unix seconds, as decimal strings.
        val schedule_start_date = "" + calenderActualStartDate.timeInMillis / 1000
        val schedule_end_date = "" + calenderActualEndDate.timeInMillis / 1000
        routesList = ArrayList()

        try {
            val apiResponse = api.pfFetchcalendar(businessCode, login, sessionKey, schedule_start_date, schedule_end_date)
            val resp = JSONObject(apiResponse)
            // error_code is converted with toInt at the end, so it is expected to be a numeric
            // string.
            response = Utils.getJsonString(resp, "error_code")
            if (resp.has("routed_dates")) {
                val routesDatesArray = resp.getJSONArray("routed_dates")
                val count = routesDatesArray.length()
                routesList = ArrayList()
                for (itr in 0 until count) {
                    val routeDate = routesDatesArray.getString(itr)
                    routesList!!.add(routeDate)
                }
            }
        } catch (ex: SQLiteException) {
            ex.printStackTrace()

        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
        funcRetVal = if (!response.isEmpty()) response else funcRetVal
        return funcRetVal.toInt()
    }

    fun getMonthScheduleElements(month: Int?, year: Int?, context: Context?): ArrayList<MonthlyScheduleElement> {
        val gridItems = ArrayList<MonthlyScheduleElement>()
        val localCalendar = Calendar.getInstance()
        // This Kotlin set call fixes the year, the month, day 1, and 00:00:00; milliseconds are
        // not reset, but every calendar derived here shares them, so the comparisons below stay
        // consistent.
        localCalendar[year!!, month!!, 1, 0, 0] = 0
        val cal = localCalendar.clone() as Calendar
        val nextMonth = localCalendar.clone() as Calendar
        nextMonth.add(Calendar.MONTH, 1)
        val today = Utils.today()
        // Step back to the first day of the week containing the 1st of the month
        localCalendar.add(Calendar.DAY_OF_MONTH, (localCalendar[Calendar.DAY_OF_WEEK] - 1) * -1)
        // For February 2024 the 1st is a Thursday, so the grid starts on Sunday 28 January and
        // there are 33 days up to 1 March; the remainder 5 pads this to 35 cells, ending on
        // Saturday 2 March.
        var days = ((nextMonth.timeInMillis - localCalendar.timeInMillis) / (24 * 60 * 60 * 1000)).toInt()
        // Pad the grid to whole weeks
        val rem = days % 7
        if (rem > 0)
            days = days + (7 - rem)
        for (itr in 0 until days) {
            val element = MonthlyScheduleElement()
             val dateMonth = localCalendar[Calendar.DAY_OF_MONTH]
                element.message = dateMonth.toString()
                element.numOrders = 0
                element.date =localCalendar.clone() as Calendar
                // A cell belongs to this month when it is on or after the 1st and strictly before
                // the 1st of the next month.
                element.thisMonth = !localCalendar.before(cal) && !localCalendar.after(nextMonth) && localCalendar != nextMonth
                // Today is matched by day, month and year against Utils.today(), ignoring the time
                // of day.
                element.isToday = localCalendar[Calendar.DAY_OF_MONTH] == today[Calendar.DAY_OF_MONTH] && localCalendar[Calendar.MONTH] == today!![Calendar.MONTH] && localCalendar[Calendar.YEAR] == today[Calendar.YEAR]
                gridItems.add(element);
                localCalendar.add(Calendar.DAY_OF_MONTH, 1);

        }

        return gridItems

    }

    fun renderData() {
        // Each route date is reduced to the number after its last dash, for example a string
        // ending in "-14" gives 14; a suffix that is not a number makes toInt throw.
        for (routeDate in routesList!!) {
            val indexOfFloatingPoint = routeDate.lastIndexOf("-");
            val day = routeDate.substring(indexOfFloatingPoint + 1).toInt()
            for (element in monthlyScheduleElements!!) {
                // Cells are matched by their day-number label; the thisMonth check keeps
                // neighbouring months' cells with the same number from being marked.
                if (element.message.equals("" + day)) {
                    if (element.thisMonth) {
                        element.numOrders = 2
                    }
                }
            }

        }

    }


}
