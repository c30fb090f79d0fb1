/*
 * Shows a week of scheduled service orders as seven side-by-side lists, one per weekday, with
 * buttons that switch to the daily or monthly schedule. onCreate asks a ServiceOrderManager for
 * each weekday's elements and wraps them in a WeekDayScheduleDetailAdapter. That adapter picks one
 * of two row layouts depending on whether an element carries a service order, and sizes each row
 * by the element's height. Switching views does not start a new task; it hands an intent to the
 * hosting ScheduleActivityGroup, so this activity must run as a child of that group.
 */
package com.caldetia.servicemanager

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.caldetia.servicemanager.model.DailyScheduleElement
import com.caldetia.servicemanager.model.ServiceOrderManager

class ScheduleWeekly : AppCompatActivity() {
    private var dailyButton: ImageButton? = null
    private var monthlyButton: ImageButton? = null
    private var dailyHourStrings: ArrayList<String>? = null
    private var weeklyScheduleBackgroundAdapter: WeeklyScheduleBackgroundAdapter? = null
    private var weekday1ScheduleDetailAdapter: WeekDayScheduleDetailAdapter? = null
    private var weekday2ScheduleDetailAdapter: WeekDayScheduleDetailAdapter? = null
    private var weekday3ScheduleDetailAdapter: WeekDayScheduleDetailAdapter? = null
    private var weekday4ScheduleDetailAdapter: WeekDayScheduleDetailAdapter? = null
    private var weekday5ScheduleDetailAdapter: WeekDayScheduleDetailAdapter? = null
    private var weekday6ScheduleDetailAdapter: WeekDayScheduleDetailAdapter? = null
    private var weekday7ScheduleDetailAdapter: WeekDayScheduleDetailAdapter? = null
    private var day1List: ListView? = null
    private var day2List: ListView? = null
    private var day3List: ListView? = null
    private var day4List: ListView? = null
    private var day5List: ListView? = null
    private var day6List: ListView? = null
    private var day7List: ListView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.schedule_weekly)
        // All adapters are built once here, and nothing in this class reloads them, so order
        // changes appear only when the activity is created again.
        val serviceOrderManager = ServiceOrderManager(this)
        dailyHourStrings = Utils.getCalendarHourStrings(8, 18)
        weeklyScheduleBackgroundAdapter =
            WeeklyScheduleBackgroundAdapter(this, R.layout.service_order_list_row, dailyHourStrings)
        day1List = findViewById<View>(R.id.day1List) as ListView
        day2List = findViewById<View>(R.id.day2List) as ListView
        day3List = findViewById<View>(R.id.day3List) as ListView
        day4List = findViewById<View>(R.id.day4List) as ListView
        day5List = findViewById<View>(R.id.day5List) as ListView
        day6List = findViewById<View>(R.id.day6List) as ListView
        day7List = findViewById<View>(R.id.day7List) as ListView
        // Each weekday column gets its own adapter from the same manager; the first argument
        // selects the weekday (1 to 7 here), and every day is queried with the same bounds 8 and
        // 16.
        weekday1ScheduleDetailAdapter = WeekDayScheduleDetailAdapter(
            this,
            R.layout.schedule_daily_detail,
            serviceOrderManager.getWeekDayScheduleElements(1, 8, 16, this)
        )
        day1List?.adapter = weekday1ScheduleDetailAdapter
        weekday2ScheduleDetailAdapter = WeekDayScheduleDetailAdapter(
            this,
            R.layout.schedule_daily_detail,
            serviceOrderManager.getWeekDayScheduleElements(2, 8, 16, this)
        )
        day2List?.adapter = weekday2ScheduleDetailAdapter
        weekday3ScheduleDetailAdapter = WeekDayScheduleDetailAdapter(
            this,
            R.layout.schedule_daily_detail,
            serviceOrderManager.getWeekDayScheduleElements(3, 8, 16, this)
        )
        day3List?.adapter = weekday3ScheduleDetailAdapter
        weekday4ScheduleDetailAdapter = WeekDayScheduleDetailAdapter(
            this,
            R.layout.schedule_daily_detail,
            serviceOrderManager.getWeekDayScheduleElements(4, 8, 16, this)
        )
        day4List?.adapter = weekday4ScheduleDetailAdapter
        weekday5ScheduleDetailAdapter = WeekDayScheduleDetailAdapter(
            this,
            R.layout.schedule_daily_detail,
            serviceOrderManager.getWeekDayScheduleElements(5, 8, 16, this)
        )
        day5List?.adapter = weekday5ScheduleDetailAdapter
        weekday6ScheduleDetailAdapter = WeekDayScheduleDetailAdapter(
            this,
            R.layout.schedule_daily_detail,
            serviceOrderManager.getWeekDayScheduleElements(6, 8, 16, this)
        )
        day6List?.adapter = weekday6ScheduleDetailAdapter
        weekday7ScheduleDetailAdapter = WeekDayScheduleDetailAdapter(
            this,
            R.layout.schedule_daily_detail,
            serviceOrderManager.getWeekDayScheduleElements(7, 8, 16, this)
        )
        day7List?.adapter = weekday7ScheduleDetailAdapter
        dailyButton = findViewById<View>(R.id.dailyButton) as ImageButton
        if (dailyButton != null) {
            dailyButton!!.setOnClickListener { v -> dailyButtonClicked() }
        }
        monthlyButton = findViewById<View>(R.id.monthlyButton) as ImageButton
        if (monthlyButton != null) {
            monthlyButton!!.setOnClickListener { v -> monthlyButtonClicked() }
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    private fun dailyButtonClicked() {
        // The cast fails if the parent is absent or is not a ScheduleActivityGroup; the key
        // schedule_daily names the child screen inside that group.
        val intent = Intent().setClass(this, ScheduleDaily::class.java)
        (this.parent as ScheduleActivityGroup).replaceContentView("schedule_daily", intent)
    }

    private fun monthlyButtonClicked() {
        // Same route as dailyButtonClicked, keyed schedule_monthly.
        val intent = Intent().setClass(this, ScheduleMonthly::class.java)
        (this.parent as ScheduleActivityGroup).replaceContentView("schedule_monthly", intent)
    }

    /**
     * getView, getItemViewType and getCount all read items directly, so edits to that list reach
     * the rows only after the adapter is notified.
     */
    private inner class WeekDayScheduleDetailAdapter(
        context: Context?,
        textViewResourceId: Int,
        var items: ArrayList<DailyScheduleElement>
    ) :
        ArrayAdapter<DailyScheduleElement>(context!!, textViewResourceId, items) {
        /**
         * A new row is inflated only when no convertView is given. Content is set on every call,
         * including for a recycled convertView of the same view type.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            // The element is read before inflating because its serviceOrder decides which layout a
            // new row gets.
            val element = items[position]
            if (convertView == null) {
                val vi = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                // This choice stays consistent because getItemViewType uses the same null test, so
                // the list only hands back a recycled row of the matching type and never reuses an
                // empty row for an order.
                if (element.serviceOrder == null) {
                    convertView = vi.inflate(R.layout.schedule_weekly_detail_empty, null)
                } else {
                    convertView = vi.inflate(R.layout.schedule_weekly_detail, null)
                }
            }
            // Order rows get the job name on every call, so a recycled row does not keep the
            // previous order's text; empty rows have no message to fill.
            if (element.serviceOrder != null) {
                val messageTextView = convertView!!.findViewById<View>(R.id.scheduleMessage) as TextView
                messageTextView.text = element.serviceOrder?.jobName
            }
            // Height comes from the element, not the layout; for example, an element with height
            // 80 yields a row at least 80 pixels tall.
            convertView!!.minimumHeight = element.height
            return convertView
        }

        /**
         * Type 0 is an element without a service order and type 1 is one with; getItemViewType
         * must stay within 0..1 because the list sizes its recycling by this count.
         */
        override fun getViewTypeCount(): Int {
            return 2
        }

        override fun getItemViewType(position: Int): Int {
            return if (items[position].serviceOrder == null) 0 else 1
        }

        override fun getCount(): Int {
            return items.size
        }
    }

    /**
     * The constructor needs a non-null list because items!! is passed to ArrayAdapter, yet
     * getCount still treats a null items as zero rows.
     */
    private inner class WeeklyScheduleBackgroundAdapter(
        context: Context?,
        textViewResourceId: Int,
        var items: ArrayList<String>?
    ) : ArrayAdapter<String>(context!!, textViewResourceId, items!!) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            if (convertView == null) {
                val vi = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                convertView = vi.inflate(R.layout.schedule_daily_row, null)
                val hour = convertView!!.findViewById<View>(R.id.hourText) as TextView
                hour.text = items!![position]
                convertView.minimumHeight = 40
            }
            return convertView!!
        }

        override fun getCount(): Int {
            return items?.size ?: 0
        }
    }
}
