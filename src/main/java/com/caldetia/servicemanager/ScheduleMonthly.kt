/*
 * Shows one month of service orders as a calendar grid, lets the user move between months and pick
 * a day, then hands that day to the route list or to the service order tab. Each month change
 * (arrows, spinner, refresh or the first load) starts a new UpdateMonthlyServiceOrderFetchTask.
 * The task copies displayMonth, fetches the schedule for that month in the background and fills
 * monthlyScheduleElements, then rebuilds the grid adapter on the main thread. Tapping a grid cell
 * sets selectedDate, and the confirm button reads that field when it is pressed. The route score
 * row's visibility depends on CacheData flags and is worked out again on each onResume.
 */
package com.caldetia.servicemanager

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
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialogPopup
import com.caldetia.servicemanager.model.MonthlyScheduleElement
import com.caldetia.servicemanager.model.ServiceOrderManager

import java.util.Calendar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class ScheduleMonthly : AppCompatActivity(){
    private var monthText: TextView?= null
    private lateinit var customProgressDialog: CustomProgressDialogPopup
    /**
     * Holds only the most recent fetch task, so onDestroy can cancel only that one; every month
     * change creates a new instance because an AsyncTask can be executed only once.
     */
    private var updateMonthlyServiceOrderFetchTask: UpdateMonthlyServiceOrderFetchTask? = null
    /**
     * Starts as today and changes only when an in-month grid cell with a date is tapped; arrow or
     * spinner month changes leave it alone.
     */
    private var  selectedDate: Calendar? = null
    /**
     * Arrows and the spinner change this Calendar in place; each fetch task clones it in
     * onPreExecute, so later changes don't affect a fetch already running.
     */
    private var  displayMonth: Calendar?= null
    private var  LOGOUT: String?= null
    private var confirmBtn: Button?= null
    private var cancelBtn: Button?= null
    private var serviceOrderManager: ServiceOrderManager?= null
    private var spinnerAdapter: ArrayAdapter<*>?= null
    private var monthlyScheduleDetailAdapter: MonthlyScheduleDetailAdapter?= null

    private var month_selector: Spinner?= null
    private var spinner_layout: LinearLayout?= null
    private var scoreLayout:LinearLayout?=null
    private var refreshButton: ImageButton? = null
    private var selectedDateText: TextView?= null

    private var prevMonthButton: ImageView? = null
    private var nextMonthButton: ImageView? = null
    private var gridView: GridView? = null
    /**
     * Written by the fetch task's background thread and read by updateDisplay on the main thread
     * after the task finishes.
     */
    var monthlyScheduleElements: ArrayList<MonthlyScheduleElement>?= null

    private var routeScoreTextView:TextView?=null

    private var res: Resources? = null
    /**
     * Gate for the month spinner's listener; false at first, true after the startup delay, false
     * again between onStop and onRestart.
     */
    var spinnerEnable:Boolean=false
    override fun onCreate( savedInstanceState: Bundle?) {
         super.onCreate(savedInstanceState)
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.schedule_monthly)
        selectedDate = Utils.today()
        res = resources
        LOGOUT = res?.getString(R.string.dialog_logout)

        customProgressDialog = CustomProgressDialogPopup(this)

        prevMonthButton = findViewById<View>(R.id.prevDayButton) as ImageView
        prevMonthButton?.setOnClickListener { prevMonthButtonClicked() }

        nextMonthButton = findViewById<View>(R.id.nextDayButton) as ImageView
        nextMonthButton?.setOnClickListener {  nextMonthButtonClicked() }

        refreshButton = findViewById<View>(R.id.refreshButton) as ImageButton
        refreshButton?.setOnClickListener { refreshButtonClicked() }

        routeScoreTextView= findViewById<View>(R.id.routeScoreTextView) as TextView
        scoreLayout= findViewById<View>(R.id.scoreLayout) as LinearLayout

        month_selector = findViewById(R.id.month_selector)
        month_selector?.isEnabled=true
        spinner_layout=findViewById(R.id.spinner_layout)

        confirmBtn =findViewById(R.id.confirm_btn)
        cancelBtn =findViewById(R.id.cancel_btn)
        cancelBtn?.setOnClickListener { finish() }

        serviceOrderManager = ServiceOrderManager(this)

        gridView = findViewById<View>(R.id.gridView) as GridView
        selectedDateText= findViewById<View>(R.id.dateText) as TextView
        monthText= findViewById<View>(R.id.month_text) as TextView

        // The grid follows displayMonth, while the date and month labels set below start from
        // today.
        displayMonth = Utils.getMonthStartDate()
        Utils.getMonthString(displayMonth)

        updateMonthlyServiceOrderFetchTask = UpdateMonthlyServiceOrderFetchTask(this)
        // Initial load of the current month; the progress dialog stays up until onPostExecute or
        // onDestroy stops it.
        updateMonthlyServiceOrderFetchTask?.execute("")

        selectedDateText?.setText(Utils.today()?.let { Utils.getSelectedDate(it) })
        monthText?.setText(Utils.today()?.let { Utils.getMonthYear(it) })

        // onResume runs after this and calls updateTotalRouteScore. That call keeps both views
        // hidden in this case as well.
        if(CacheData.getInstance().enableCustomerPickup || CacheData.getInstance().isLimitedCarrier){
            routeScoreTextView?.visibility=View.GONE
            scoreLayout?.visibility=View.INVISIBLE
        }
        // The lambda reads selectedDate when the button is tapped, so the latest grid pick is the
        // one confirmed.
        confirmBtn?.setOnClickListener { dailyButtonClicked(selectedDate) }
        // Spinner selections are ignored until this delay has passed
        runBlocking {
            CoroutineScope(Dispatchers.IO).launch {
                delay(1000)
                spinnerEnable=true
            }
        }

        val arr = resources.getStringArray(R.array.months)

        spinnerAdapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arr)

        spinnerAdapter!!.setDropDownViewResource(android.R.layout.simple_list_item_1)

        month_selector?.adapter=spinnerAdapter

        month_selector?.onItemSelectedListener =  object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (spinnerEnable) {
                    // The spinner position becomes the 0-based Calendar.MONTH and the year stays
                    // as it is; for example, position 4 sets May of the year displayMonth already
                    // holds.
                    displayMonth?.set(Calendar.MONTH, position)
                    monthText?.setText(displayMonth?.let { Utils.getMonthYear(it) })
                    selectedDateText?.setText(displayMonth?.let { Utils.getSelectedDate(it) })
                    updateMonthlyServiceOrderFetchTask =
                        UpdateMonthlyServiceOrderFetchTask(this@ScheduleMonthly)
                    updateMonthlyServiceOrderFetchTask?.execute("")
                }
            }
            override fun onNothingSelected(p0: AdapterView<*>?) {

            }
        }
    }

    /**
     * Shows the score row only when driver scores are on and neither customer pickup nor limited
     * carrier is set. An empty stored score is shown as the label followed by 0; any other stored
     * text is shown after the label as it is.
     */
    fun updateTotalRouteScore(){
        if(CacheData.getInstance().enableDriverScores && !(CacheData.getInstance().enableCustomerPickup || CacheData.getInstance().isLimitedCarrier)){
            scoreLayout?.visibility=View.VISIBLE
            routeScoreTextView?.visibility=View.VISIBLE
            val totalRouteScore= CacheData.getInstance().getStringPreference("total_route_score")
            val routeScoreLength= totalRouteScore.length
            if(routeScoreLength==0){
                routeScoreTextView?.text = res?.getString(R.string.score_lable) + " " + 0
            }
            else {
                routeScoreTextView?.text = res?.getString(R.string.score_lable) + " " + CacheData.getInstance().getStringPreference("total_route_score")
            }
        }else{
            scoreLayout?.visibility=View.INVISIBLE
            routeScoreTextView?.visibility=View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        updateTotalRouteScore()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        // Spinner picks are ignored while the activity is stopped. onRestart sets spinnerEnable
        // back to true when the activity returns.
        spinnerEnable=false
    }

    override fun onRestart() {
        super.onRestart()
        spinnerEnable=true
    }

    /**
     * Back closes the screen without passing a date on, the same as the cancel button.
     */
    override fun  onBackPressed() {
        finish()
    }

    /**
     * Reloads the month already in displayMonth without moving it.
     */
    private fun refreshButtonClicked() {
        updateMonthlyServiceOrderFetchTask = UpdateMonthlyServiceOrderFetchTask(this)
        updateMonthlyServiceOrderFetchTask?.execute("")
    }

    /**
     * Each call makes a fresh adapter, so the previous adapter's tracked cell views and selection
     * tags are dropped along with it.
     */
    private fun updateDisplay() {
        monthlyScheduleDetailAdapter = MonthlyScheduleDetailAdapter(this,R.layout.schedule_daily_detail, this.monthlyScheduleElements)
        gridView?.adapter=monthlyScheduleDetailAdapter

    }

    private fun prevMonthButtonClicked() {
        // Calendar.add carries across years, so January minus one month becomes December of the
        // previous year.
        displayMonth?.add(Calendar.MONTH, -1)
        monthText?.text = displayMonth?.let { Utils.getMonthYear(it) }
        selectedDateText?.text = displayMonth?.let { Utils.getSelectedDate(it) }
        updateMonthlyServiceOrderFetchTask = UpdateMonthlyServiceOrderFetchTask(this)
        updateMonthlyServiceOrderFetchTask!!.execute("")
    }

    private fun nextMonthButtonClicked() {
        displayMonth?.add(Calendar.MONTH, 1)
        monthText?.text= displayMonth?.let { Utils.getMonthYear(it) }
        selectedDateText?.text= displayMonth?.let { Utils.getSelectedDate(it) }
        updateMonthlyServiceOrderFetchTask = UpdateMonthlyServiceOrderFetchTask(this)
        updateMonthlyServiceOrderFetchTask!!.execute("")
    }

    /**
     * With driver login on and multi-route enabled, it stores the date as routeSelectedDate, sets
     * the route and schedule flags and opens RouteListActivity. Otherwise it needs a live tab
     * manager: it switches to the service order tab, gives that list the date, sets the
     * refresh_list and schedule flags and stores the date. When the tab manager is null or
     * finishing, nothing happens and this screen stays open. An exception inside the try is logged
     * and the screen also stays open.
     */
    private fun dailyButtonClicked(date: Calendar?) {
        val cacheData = applicationContext as CacheData
        try {
            if (cacheData.enableDriverLogin.equals("true", ignoreCase = true) && Utils.isMultiRouteEnabled()) {
                cacheData.writeBooleanPreference("route", true)
                cacheData.routeSelectedDate = date

                // Schedule flag
                cacheData.writeBooleanPreference("schedule", true)

                val routeListIntent = Intent(
                    this@ScheduleMonthly,
                    RouteListActivity::class.java
                )
                startActivity(routeListIntent)
                finish()
            } else {
                val tabManager = cacheData.tabManager
                if (tabManager != null && !tabManager.isFinishing) {
                    tabManager.switchToServiceOrder()
                    val activityGroup = cacheData.serviceOrderActivityGroup
                    activityGroup?.setServiceOrderList(date)

                    cacheData.writeBooleanPreference("refresh_list", true)

                    cacheData.writeBooleanPreference("schedule", true)
                    cacheData.scheduelSelectedDate = date

                    finish()
                }
            }
        } catch (ex: Exception) {
            Log.e("ScheduleMonthly", "Confirm failed", ex)
        }
    }


    /**
     * cancel(true) means AsyncTask will not run onPostExecute, so the dialog shown by onPreExecute
     * is stopped here.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (updateMonthlyServiceOrderFetchTask != null) {
            updateMonthlyServiceOrderFetchTask?.cancel(true)
            customProgressDialog.stop()
        }
    }


    //****************************************************************************************
    //  Monthly schedule adapter
    //****************************************************************************************
    private inner class MonthlyScheduleDetailItemClickListener(private val mPosition: Int) : View.OnClickListener {

        /**
         * Looks the item up by the position fixed when the listener was made; items with a null
         * date leave the selection as it was.
         */
        override fun onClick(arg0: View) {
            val monthlyScheduleElement = monthlyScheduleDetailAdapter?.items?.get(mPosition)
            if (monthlyScheduleElement?.date != null) {
                selectedDate= monthlyScheduleElement.date
                selectedDateText?.text = selectedDate?.let { Utils.getSelectedDate(it) }
            }
        }
    }

    private inner class MonthlyScheduleDetailAdapter(context: Context, textViewResourceId: Int, var items: ArrayList<MonthlyScheduleElement>?) :
        ArrayAdapter<MonthlyScheduleElement?>(context, textViewResourceId, items as List<MonthlyScheduleElement?>) {
        /**
         * Position of the last tapped cell; -1 until a cell is tapped.
         */
        var mPosition = -1
        /**
         * Cell views taking part in selection highlighting; today's cell is left out, so its round
         * background is never repainted by a tap.
         */
        var itemViewList=ArrayList<View>()
        override fun getCount(): Int {
            return if (items != null) {
                 this.items!!.size
            } else {
            0
            }
        }

        override fun getView(position: Int,convertView: View?, parent: ViewGroup): View {
            var convertView: View? = null
            val msItem = if (items != null) items!![position] else null

            // Every cell is inflated anew, so a recycled view never keeps another day's data.
            if (convertView == null) {

                val vi = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                convertView = vi.inflate(R.layout.schedule_monthly_detail, null)
                val message = convertView.findViewById<View>(R.id.message) as TextView
                message.text = msItem?.message
                val dotImage= convertView.findViewById<View>(R.id.dotImage) as ImageView
                val linear= convertView.findViewById<View>(R.id.linear1)


                // Days from the neighbouring months fill the grid but are hidden, and the empty
                // listener makes tapping them do nothing.
                if (msItem != null && !msItem.thisMonth) {
                    message.setTextColor(Color.parseColor("#bdbdbd"));
                    message.visibility= View.INVISIBLE
                    dotImage.visibility= View.INVISIBLE
                    convertView.setOnClickListener { }
                } else {
                    // The dot marks days with orders, so it is hidden when the count is 0.
                    if (msItem != null && msItem.numOrders == 0) {
                        dotImage.visibility = View.INVISIBLE
                    }
                    if (msItem != null && msItem.isToday) {
                        message.setTextColor(Color.parseColor("#ffffff"));
                        dotImage.setColorFilter(Color.WHITE)
                        linear.setBackgroundResource(R.drawable.schedule_round)
                    } else {
                        message.setTextColor(Color.parseColor("#1C1B1F"));
                        dotImage.setColorFilter(Color.parseColor("#4B82FA"))
                        convertView.setBackgroundColor(ContextCompat.getColor(this@ScheduleMonthly, R.color.spot_back_color))
                        linear.background=null
                    }
                    message.visibility = View.VISIBLE
                    // The tap clears the tags on all tracked cells, updates selectedDate, tags
                    // this cell "1", then repaints every tracked cell: the tagged one gets the
                    // selected drawable and the others the plain background.
                    convertView.setOnClickListener {
                        for (x in itemViewList){
                            x.setTag(null)
                        }
                        MonthlyScheduleDetailItemClickListener(position).onClick(it)
                        it.setTag("1")
                        mPosition=position
                        for (d in itemViewList){
                            val linear= d.findViewById<View>(R.id.linear1)
                            if(d.getTag()!=null && d.getTag().equals("1")){
                                linear.setBackgroundResource(R.drawable.schedule_round_selected)
                            }
                            else{
                                linear.setBackgroundColor(ContextCompat.getColor(this@ScheduleMonthly, R.color.spot_back_color))
                            }
                            monthlyScheduleDetailAdapter?.notifyDataSetChanged()
                        }

                    }
                }

                // Matches only when both Calendars hold the same instant, so the time of day must
                // match as well as the date.
                if (msItem?.date?.timeInMillis == selectedDate?.timeInMillis) {
                    convertView.setBackgroundColor(Color.RED)
                }
            }
            // Views are appended on every getView call, so the list grows each time the grid asks
            // for views again.
            if(convertView!=null && (msItem!=null && !msItem.isToday)){
                itemViewList.add(convertView!!)
            }
            return convertView!!
        }
    }

    //****************************************************************************************
    //  Data Fetch Task
    //****************************************************************************************
    private inner class UpdateMonthlyServiceOrderFetchTask(var context: Context) :
        AsyncTask<String, Void, Int>() {
        /**
         * Snapshot of displayMonth taken on the main thread before the background work starts.
         */
        private var month: Calendar? = null

        override fun onPreExecute() {
            // Show progress dialog
            customProgressDialog.start(getString(R.string.dialog_loading))
            month = displayMonth?.clone() as Calendar?
        }

        override fun doInBackground(vararg params: String): Int? {

            // The fetch covers one month from the snapshot; if month holds the first of June,
            // startDate is the first of June and endDate the first of July.
            val startDate:Calendar= month!!.clone() as Calendar
            val endDate:Calendar= month!!.clone() as Calendar
            endDate.add(Calendar.MONTH, 1)

            var result = serviceOrderManager?.fetchMonthlySchedule(startDate, endDate)
            // On an invalid session the elements are not rebuilt, so monthlyScheduleElements keeps
            // the previous month's data.
            if (result != RemoteAPI.INVALID_SESSION) {
                month?.let {
                   // Passes the 0-based month and the year of the snapshot, not of displayMonth,
                   // which may have moved since.
                   monthlyScheduleElements=serviceOrderManager?.getMonthScheduleElementsNew(it[Calendar.MONTH], it[Calendar.YEAR],this.context)
                }
            }
            return result
        }

        override fun onPostExecute(result: Int) {
            // Hide progress dialog
            customProgressDialog.stop()
            // Every result other than INVALID_SESSION redraws the grid, including failures, which
            // then show whatever monthlyScheduleElements holds.
            when (result) {
                RemoteAPI.SUCCESS, RemoteAPI.NOT_MODIFIED -> {
                    updateDisplay()
                }
                // The session expired message is shown only if the logout label string was loaded
                // in onCreate.
                RemoteAPI.INVALID_SESSION -> LOGOUT?.let {
                    Utils.showErrorMessage1(context, res?.getString(R.string.session_expired), res?.getString(R.string.dialog_invalid_session), it)
                }
                else -> updateDisplay()
            }
        }
    }


}
