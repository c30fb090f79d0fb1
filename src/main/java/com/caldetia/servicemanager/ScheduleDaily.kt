/*
 * Shows one day's service orders between startHour and endHour and lets the user step through
 * days. onCreate takes the day from an optional "date" extra or falls back to today, then starts
 * an UpdateDailyServiceOrderFetchTask. That task refreshes the day's orders in the background and
 * then either rebuilds the list, logs out, or shows an error. The previous-day, next-day and
 * refresh buttons all change or reuse the shared displayDate and start a new task. Tapping a row
 * that holds an order opens that order on the service-order tab.
 */
package com.caldetia.servicemanager

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.model.DailyScheduleElement
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderManager
import java.util.Calendar

class ScheduleDaily : AppCompatActivity() {
    var serviceOrderManager: ServiceOrderManager? = null
    /**
     * The day on screen. prevDayButtonClicked and nextDayButtonClicked change it in place, so
     * every later fetch and rebuild reads the current value; callers that hand it on pass a clone.
     */
    private var displayDate: Calendar? = null

    private var dateText: TextView? = null
    private var prevDayButton: ImageButton? = null
    private var refreshButton: ImageButton? = null
    private var nextDayButton: ImageButton? = null
    private var monthlyButton: ImageButton? = null

    private var updateDailyServiceOrderFetchTask: UpdateDailyServiceOrderFetchTask? = null

    private var detailList: ListView? = null

    private var res: Resources? = null

    private var dailyHourStrings: ArrayList<String>? = null
    private var scheduleElements: ArrayList<DailyScheduleElement>? = null

    private var dailyScheduleDetailAdapter: DailyScheduleDetailAdapter? = null
    private var dailyScheduleBackgroundAdapter: DailyScheduleBackgroundAdapter? = null

    /**
     * The same hour window goes to both getCalendarHourStrings and getScheduleElements, so the
     * hour labels and the detail rows cover the same span.
     */
    private val startHour: Int = 8
    private val endHour: Int = 18

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.schedule_daily)
        res = resources
        dailyHourStrings = Utils.getCalendarHourStrings(startHour, endHour)
        serviceOrderManager = ServiceOrderManager(this)

        dailyScheduleBackgroundAdapter = DailyScheduleBackgroundAdapter(this, R.layout.service_order_list_row, dailyHourStrings)


        detailList = findViewById<View>(R.id.detailList) as ListView

        val extras = intent.extras
        if (extras != null) {
            // A missing extra or a null value both leave displayDate null, which the check below
            // turns into today.
            displayDate = extras["date"] as Calendar?
        }

        if (displayDate == null) {
            displayDate = Utils.today()
        }

        // The task gets the parent activity as its context, so the progress dialog and error
        // message are shown through the hosting group.
        updateDailyServiceOrderFetchTask = UpdateDailyServiceOrderFetchTask(parent)
        updateDailyServiceOrderFetchTask!!.execute()

        monthlyButton = findViewById<View>(R.id.monthlyButton) as ImageButton
        monthlyButton?.setOnClickListener(View.OnClickListener { monthlyButtonClicked() })

        dateText = findViewById<View>(R.id.dateText) as TextView
        dateText?.text = Utils.getDateAsString(displayDate)

        prevDayButton = findViewById<View>(R.id.prevDayButton) as ImageButton
        prevDayButton?.setOnClickListener(View.OnClickListener { prevDayButtonClicked() })

        nextDayButton = findViewById<View>(R.id.nextDayButton) as ImageButton
        nextDayButton?.setOnClickListener(View.OnClickListener { nextDayButtonClicked() })

        refreshButton = findViewById<View>(R.id.refreshButton) as ImageButton
        refreshButton?.setOnClickListener(View.OnClickListener { refreshButtonClicked() })
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    private fun refreshButtonClicked() {
        // Each refresh needs a new task instance, because an AsyncTask can be executed only once.
        updateDailyServiceOrderFetchTask = UpdateDailyServiceOrderFetchTask(parent)
        updateDailyServiceOrderFetchTask!!.execute()
    }

    private fun badSessionLogout() {
        val globalData = application as CacheData
        // Nothing happens when no tab manager is set.
        if (globalData.tabManager != null) {
            globalData.tabManager?.logout()
        }
    }

    /**
     * Fetches the displayed day's orders off the main thread, then routes the result code to a UI
     * outcome on the main thread.
     */
    inner class UpdateDailyServiceOrderFetchTask internal constructor(var context: Context) : AsyncTask<String?, Void?, Int>() {
        var dialog: ProgressDialog? = null

        override fun onPreExecute() {
            Log.d("Service Order", "Updating the service order")
            // The dialog is indeterminate and kept in a field so onPostExecute and onDestroy can
            // cancel it.
            dialog = ProgressDialog.show(this.context, "", res?.getString(R.string.dialog_loading), true)
        }

        override fun doInBackground(vararg params: String?): Int {
            // Both ends are clones, so adding a day to the end leaves displayDate alone. A
            // displayed day of 5 March gives a window from 5 March to 6 March, with the time of
            // day unchanged.
            val startDate = displayDate?.clone() as Calendar
            val endDate = displayDate?.clone() as Calendar
            endDate.add(Calendar.DATE, 1)

            // If no manager is set, this returns 0 instead of a call result.
            return serviceOrderManager?.refreshServiceOrders(startDate, endDate) ?: 0
        }

        override fun onPostExecute(result: Int) {
            dialog?.cancel()
            // NOT_MODIFIED also rebuilds the list, because displayDate may have changed even when
            // the cached orders did not.
            if (result == RemoteAPI.SUCCESS || result == RemoteAPI.NOT_MODIFIED) {
                updateSchedule()
            } else if (result == RemoteAPI.INVALID_SESSION) {
                badSessionLogout()
            } else {
                Utils.showDataErrorMessage(this.context)
            }
        }
    }

    private fun updateSchedule() {
        // Passing a clone keeps getScheduleElements from moving displayDate. Each call builds a
        // new adapter and replaces the list's contents.
        scheduleElements = serviceOrderManager?.getScheduleElements(displayDate?.clone() as Calendar, startHour, endHour, this)
        dailyScheduleDetailAdapter = DailyScheduleDetailAdapter(this, R.layout.schedule_daily_detail, scheduleElements)
        detailList?.adapter = dailyScheduleDetailAdapter
        dateText?.text = Utils.getDateAsString(displayDate)
    }

    private fun prevDayButtonClicked() {
        // Calendar.add rolls across month boundaries, so 1 March minus one day becomes the last
        // day of February. The task reads displayDate when it runs, not when it is created.
        displayDate?.add(Calendar.DAY_OF_MONTH, -1)
        updateDailyServiceOrderFetchTask = UpdateDailyServiceOrderFetchTask(parent)
        updateDailyServiceOrderFetchTask!!.execute()
    }

    private fun nextDayButtonClicked() {
        displayDate?.add(Calendar.DAY_OF_MONTH, 1)
        updateDailyServiceOrderFetchTask = UpdateDailyServiceOrderFetchTask(parent)
        updateDailyServiceOrderFetchTask!!.execute()
    }

    private fun monthlyButtonClicked() {
        val intent = Intent().setClass(this, ScheduleMonthly::class.java)
        // The monthly view replaces this one inside the parent group under the key
        // "schedule_monthly".
        val group: ScheduleActivityGroup? = parent as ScheduleActivityGroup
        group?.replaceContentView("schedule_monthly", intent)
    }

    /**
     * The click listener keeps the row position from bind time and looks up the element in the
     * current detail adapter. Rows without an order do nothing when tapped.
     */
    private inner class DailyScheduleDetailItemClickListener internal constructor(private val mPosition: Int) : View.OnClickListener {
        override fun onClick(v: View) {
            val element = dailyScheduleDetailAdapter?.items?.get(mPosition)

            if (element?.serviceOrder != null) {
                val data = application as CacheData
                val tabManager = data.tabManager
                // The tab is switched to the service-order tab before that tab's group is told
                // which order to show.
                tabManager?.switchToServiceOrder()
                val serviceOrderActivityGroup = data.serviceOrderActivityGroup
                serviceOrderActivityGroup?.setDetailView(element?.serviceOrder?.id)
            }
        }
    }

    /**
     * This adapter holds the hour labels from getCalendarHourStrings and shows one
     * schedule_daily_row per label.
     */
    private inner class DailyScheduleBackgroundAdapter(context: Context?, textViewResourceId: Int, var items: ArrayList<String>?) : ArrayAdapter<String?>(context!!, textViewResourceId, items!! as List<String?>) {
        override fun getCount(): Int {
            return items?.size ?: 0
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var v = convertView

            if (v == null) {
                val vi = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater

                v = vi.inflate(R.layout.schedule_daily_row, null)

                // Sets a fixed minimum row height of 40 pixels, applied only when the row is first
                // inflated.
                v.minimumHeight = 40
            }
            val hourText = v!!.findViewById<View>(R.id.hourText) as TextView
            hourText.text = items?.get(position)

            return v!!
        }
    }

    private inner class DailyScheduleDetailAdapter(context: Context?, textViewResourceId: Int, var items: ArrayList<DailyScheduleElement>?) : ArrayAdapter<DailyScheduleElement?>(context!!, textViewResourceId, items!!) {

        override fun getCount(): Int {
            return items?.size ?: 0
        }

        /**
         * The layout is chosen only when no view is recycled. getViewTypeCount and getItemViewType
         * make the ListView hand back only views of the same kind, so an empty row never receives
         * an order row's layout.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var v = convertView

            val element = items!![position]
            if (v == null) {
                val vi = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater

                if (element.serviceOrder == null) {
                    v = vi.inflate(R.layout.schedule_daily_detail_empty, null)
                } else {
                    v = vi.inflate(R.layout.schedule_daily_detail, null)
                }
            }
            val serviceOrder: ServiceOrder? = element.serviceOrder
            if (serviceOrder != null) {
                val message = v!!.findViewById<View>(R.id.scheduleMessage) as TextView
                // The row shows the job name, with the duration on the next line.
                message.text = (serviceOrder.jobName
                        + "\n"
                        + serviceOrder.durationString())
            }
            // Each element's height sets the row size, so the rows can differ in height to match
            // their slot in the day.
            v!!.minimumHeight = element.height
            // A new listener is set on every bind, because a recycled view would otherwise keep
            // the position of its earlier row.
            v.setOnClickListener(DailyScheduleDetailItemClickListener(position))

            return v
        }

        override fun getViewTypeCount(): Int {
            return 2
        }

        override fun getItemViewType(position: Int): Int {
            // 0 means an empty slot and 1 means a slot with an order; this must match the inflate
            // choice in getView.
            return if (items!![position].serviceOrder == null) 0 else 1
        }
    }

    override fun onBackPressed() {
        // Back is handed to the shared schedule group instead of finishing this activity.
        val group: ScheduleActivityGroup? = ScheduleActivityGroup.group
        group?.back()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes a progress dialog that is still showing, so it does not outlive the activity's
        // window.
        updateDailyServiceOrderFetchTask?.dialog?.cancel()
    }
}
