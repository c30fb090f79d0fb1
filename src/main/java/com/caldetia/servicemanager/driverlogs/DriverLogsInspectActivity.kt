/*
 * Shows one day's driver duty log as a list of status changes, with hour totals for each duty
 * status. The day comes from the launching intent, the date picker or a "MESSAGE" extra, and is
 * kept in `today`. FetchAsyncTask loads that day's JSON from the local cache, or from RemoteAPI on
 * a forced refresh, which also rewrites the cache. Gson turns the JSON into a DriverLogsPojo, and
 * getTodaysLogPoints reduces it to ordered rows of the form [time, event code, date, epoch
 * seconds], with a synthetic midnight row at the start and an end row. Those rows go into
 * `pointsSorted`, which both MyCustomAdapter (after it drops the end row) and updateTotalHours
 * read, so each rebuild must set `pointsSorted` before either of them runs.
 */
package com.caldetia.servicemanager.driverlogs

import android.app.Activity
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.AsyncTask
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.R
import com.caldetia.servicemanager.Utils
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.model.DriverLogsPojo
import com.caldetia.servicemanager.room.dataAccess.DriverLogsCacheDataAccess
import com.caldetia.servicemanager.room.entity.DriverLogsCache
import java.io.Serializable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.concurrent.TimeUnit

/**
 * Holds mutable screen state (`today`, `pointsSorted`, adapter) that the inner task and adapter
 * classes read and overwrite directly on the main thread.
 */
class DriverLogsInspectActivity : Activity() {
    var adapter: RecyclerView.Adapter<*>? = null
    var recyclerView: RecyclerView? = null
    var remoteAPI: RemoteAPI? = null
    var refreshButton: ImageButton? = null
    var calendarImage: ImageView? = null
    var dateText: TextView? = null
    var backButton: Button? = null
    var addButton: Button? = null
    var onDutyTextView: TextView? = null
    var drivingTextView: TextView? = null
    var offDutyTextView: TextView? = null
    var sleeperTextView: TextView? = null
    /**
     * Grows inside getTotalTime by the same millisecond spans added to each status total, across
     * every call, and is not reset in this class.
     */
    var totalMinutes: Long = 0

    public override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.driver_logs_inspect)
        val context = this
        remoteAPI = RemoteAPI(context)
        var bundle: Bundle? = null
        bundle = intent.extras
        // Without a "today" extra this stays null: the date label then renders "null/null/null",
        // and every fetch below is skipped because its null checks fail.
        today = bundle?.get("today") as Calendar?
        onDutyTextView = findViewById(R.id.onDutyTextViewId)
        drivingTextView = findViewById(R.id.drivingTextViewId)
        offDutyTextView = findViewById(R.id.offDutyTextViewId)
        sleeperTextView = findViewById(R.id.sleeperTextViewId)
        calendarImage = findViewById(R.id.calendarButton)
        dateText = findViewById(R.id.dateText)
        backButton = findViewById(R.id.backButton)
        refreshButton = findViewById(R.id.refreshButton)
        addButton = findViewById(R.id.addButtonId)

        if (dateText != null) {
            // Calendar.MONTH is zero-based, so the plus one turns MONTH 0 into "1/…".
            dateText!!.setText("${today?.get(Calendar.MONTH)?.plus(1)}/${today?.get(Calendar.DAY_OF_MONTH)}/${today?.get(Calendar.YEAR)}")
        }

        val gson = Gson()
        // Parsed from the shared preference key; refreshGraphByDate parses the same key again on
        // its own rather than reading this field.
        m = gson.fromJson<DriverLogsPojo>(
            CacheData.getInstance().getStringPreference("driver_logs_string"), DriverLogsPojo::class.java
        )

        recyclerView = findViewById(R.id.my_recycler_view)
        recyclerView!!.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(context)
        recyclerView!!.layoutManager = layoutManager

        // Connectivity gates this first load even though forceRefresh is false, so the task only
        // reads the local cache and makes no network call.
        if (Utils.isInternetAvailable(context)) {
            val month = today?.get(Calendar.MONTH)
            val year = today?.get(Calendar.YEAR)
            val day = today?.get(Calendar.DATE)

            if (year != null && month != null && day != null) {
                FetchAsyncTask(context, year!!, month!!, day!!, false).execute()
            }
        } else {
            // network not available. Ask to connect to network
            Toast.makeText(context, "No network available to get the data", Toast.LENGTH_LONG).show()
        }

        // The picker leads to a forced fetch, so it is refused while offline.
        calendarImage!!.setOnClickListener {
            if (Utils.isInternetAvailable(context)) {
                calendarButtonClicked()
            } else {
                Utils.showErrorMessage(
                    context,
                    "No network connection!",
                    "Please check your internet connection to proceed."
                )
            }
        }

        // Re-downloads the current day, overwriting its cache entry, then rebuilds the list and
        // totals.
        refreshButton!!.setOnClickListener {
            if (Utils.isInternetAvailable(context)) {
                val month = today?.get(Calendar.MONTH)
                val year = today?.get(Calendar.YEAR)
                val day = today?.get(Calendar.DATE)

                if (month != null && year != null && day != null) {
                    FetchAsyncTask(context, year, month, day, true).execute()
                }
            } else {
                Utils.showErrorMessage(
                    context,
                    "No network connection!",
                    "Please check your internet connection to proceed."
                )
            }
        }

        addButton!!.setOnClickListener {
            var intent: Intent? = null
            intent = Intent(this, DriverLogsEditActivity::class.java)
            // Sends the selected day as epoch milliseconds; when `today` is null the extra is
            // null.
            intent!!.putExtra("timestamp", today?.timeInMillis as Serializable?)
            this@DriverLogsInspectActivity.startActivity(intent)
        }

        backButton!!.setOnClickListener {
            this@DriverLogsInspectActivity.finish()
        }
    }

    /**
     * Wraps each row in a Model and decides whether its edit icon shows: rows with event code "3"
     * are hidden, and the first row is always hidden because it is the synthetic midnight row from
     * getPointsInSortedOrder. Example: rows with events ["1","3","0"] give visibility [false,
     * false, true]. Each row must hold at least two entries.
     */
    private fun convertPointsToModel(pointsSorted: List<List<String>>?): MutableList<Model> {
        val modelList = ArrayList<Model>()
        if (pointsSorted != null) {
            for (i in pointsSorted.indices) {
                val model = Model()
                model.list = pointsSorted[i]
                val s = pointsSorted[i][1]
                if (s.equals("3", ignoreCase = true)) {
                    model.isVisible = false
                } else {
                    model.isVisible = true
                }
                if (i == 0) {
                    model.isVisible = false
                }
                modelList.add(model)
            }
        }
        return modelList
    }

    /**
     * Runs after onCreate and again whenever the screen returns, for example from
     * DriverLogsEditActivity, reloading the day from the cache without a connectivity check.
     */
    override fun onResume() {
        super.onResume()

        val month = today?.get(Calendar.MONTH)
        val year = today?.get(Calendar.YEAR)
        val day = today?.get(Calendar.DATE)

        if (month != null && year != null && day != null) {
            FetchAsyncTask(this@DriverLogsInspectActivity, year!!, month!!, day!!, false).execute()
        }
    }

    /**
     * Loads one day's log JSON off the main thread, then rebuilds `pointsSorted`, the list and the
     * totals on the main thread. It writes the enclosing activity's fields directly, so it must
     * run while the activity is alive.
     */
    inner class FetchAsyncTask(
        var context: Context,
        var year: Int,
        var monthOfyear: Int,
        var dayOfMonth: Int,
        var forceRefresh: Boolean
    ) : AsyncTask<String, Void, String>() {
        var dialog: ProgressDialog? = null
        var date: String? = null

        /**
         * Indeterminate, blocking progress dialog shown until onPostExecute.
         */
        override fun onPreExecute() {
            dialog = ProgressDialog.show(context, "", "Please wait...", true)
        }

        override fun doInBackground(vararg params: String): String? {
            var st: String? = null
            // Cache key and API date, built without zero padding: month index 2 and day 5 give
            // "<year>-3-5". Save and lookup both use this same format, so entries match only when
            // the format matches.
            val date = "$year-${monthOfyear + 1}-$dayOfMonth"

            // A forced refresh always calls the network and stores the response under this date,
            // even when it is null.
            if(forceRefresh) {
                val remoteAPI = RemoteAPI(this@DriverLogsInspectActivity)
                st = remoteAPI.fetchTruckDriverLogsForDate(date)
                val driverLogsCache = DriverLogsCache()
                driverLogsCache.date = date
                driverLogsCache.logs = st
                DriverLogsCacheDataAccess.saveDriverLogsInCache(driverLogsCache)
            } else {
                val driverLogsCache = DriverLogsCacheDataAccess.getDriverLogs(date)
                // On a cache miss, `?.logs` is null and `toString()` turns it into the text
                // "null", which Gson parses to a null object, so the list ends up empty.
                st = driverLogsCache?.logs.toString()
            }

            return st
        }

        override fun onPostExecute(result: String) {
            try {
                // Dismissal is wrapped because the dialog's window may already be gone if the
                // activity closed while the task was running.
                if (dialog != null && dialog!!.isShowing) {
                    dialog!!.dismiss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val driverLogsPojo: DriverLogsPojo? = Gson().fromJson(result, DriverLogsPojo::class.java)
            // A null parse result leaves `pointsSorted` null, which yields an empty list and
            // "00:00" totals. `today` must be non-null here, which the callers' null checks
            // ensure.
            pointsSorted = if (driverLogsPojo != null) getTodaysLogPoints(driverLogsPojo, today!!) else null

            if (dateText != null) {
                dateText!!.setText("${today?.get(Calendar.MONTH)?.plus(1)}/${today?.get(Calendar.DAY_OF_MONTH) ?: 0}/${today?.get(Calendar.YEAR) ?: 0}")
            }

            // Must follow the assignment to `pointsSorted`, since the models, the adapter and
            // updateTotalHours all read it.
            val modelList = convertPointsToModel(pointsSorted)

            // A new adapter is created for each load instead of updating the old one.
            adapter = MyCustomAdapter(this@DriverLogsInspectActivity, modelList)
            recyclerView?.adapter = adapter
            updateTotalHours()

            // Runs after every fetch. When the inspect flag is set, it replaces `today` with the
            // date from the "MESSAGE" extra and rebuilds the list from the shared preference JSON,
            // not from the fetched result. The hour labels set just above are not recomputed.
            if (intent.extras != null) {
                if (intent.extras?.getBoolean("isInspectView") == true) {
                    val timestampString: String? = intent.extras?.getString("MESSAGE")
                    val cal: Calendar
                    cal = Calendar.getInstance()
                    val sdf: SimpleDateFormat
                    sdf = SimpleDateFormat("MM/dd/yyyy")
                    try {
                        // The text must be MM/dd/yyyy. If parsing fails, `cal` keeps the current
                        // date and time.
                        cal.time = sdf.parse(timestampString)
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }

                    today = cal

                    if (dateText != null) {
                        dateText!!.setText((cal.get(Calendar.MONTH) + 1).toString() + "/" + cal.get(Calendar.DAY_OF_MONTH) + "/" + cal.get(
                            Calendar.YEAR
                        ))
                    }

                    val date = Utils.getDateAsMMDDYYYY(cal)
                    println(date)

                    // Only the list is rebuilt here; updateTotalHours is not called.
                    refreshGraphByDate(cal)
                }
            }
        }
    }

    /**
     * Lists a day's rows with a time, an event label and an optional edit icon. The constructor
     * mutates the given list by removing its last element.
     */
    inner class MyCustomAdapter(context: Context, modelList: MutableList<Model>) :
        RecyclerView.Adapter<MyCustomAdapter.ViewHolder>(), View.OnClickListener, View.OnLongClickListener {
        private val modelList: List<Model>
        var sContext: Context

        init {
            // Drops only the final row, which is the synthetic end row; the first row stays in the
            // list but its icon is hidden by convertPointsToModel.
            this.modelList = removeFirstAndLastPoints(modelList)
            this.sContext = context
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.getContext()).inflate(R.layout.driver_logs_list_item, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Index 1 is the event code, shown as a label; index 0 is the time text.
            holder.eventTextView.setText(getEventString(modelList.get(position).list.get(1)))
            holder.timeTextView.setText(modelList.get(position).list.get(0))
            // Views are recycled, so the icon's visibility is set in both branches to clear any
            // state left from a previous row.
            holder.editIcon.setTag(position)
            if (!modelList.get(position).isVisible) {
                holder.editIcon.setVisibility(View.GONE)
            } else {
                holder.editIcon.setVisibility(View.VISIBLE)
            }

            // Opens the editor for this row. The result uses request code 2, and onResume reloads
            // the day when the activity returns.
            holder.editIcon.setOnClickListener {
                var intent: Intent? = null
                intent = Intent(this@DriverLogsInspectActivity, DriverLogsEditActivity::class.java)
                // The cast succeeds only if the row is an ArrayList, as the rows built in
                // getPointsInSortedOrder are. The log line below needs index 3 to exist.
                intent!!.putStringArrayListExtra("list", modelList.get(position).list as ArrayList<String>)
                println("Getting timestamp :" + modelList.get(position).list.get(3))
                this@DriverLogsInspectActivity.startActivityForResult(intent, 2)
            }
        }

        override fun getItemCount(): Int {
            return modelList.size
        }

        override fun onClick(view: View) {
            val holder = view.getTag() as ViewHolder

            if (view.getId() == holder.editIcon.getId()) {
                Toast.makeText(sContext, "Edit icon clicked.", Toast.LENGTH_SHORT).show()
            }
        }

        override fun onLongClick(view: View): Boolean {
            val holder = view.getTag() as ViewHolder

            return false
        }

        /**
         * Looks up the three child views of driver_logs_list_item once, so binding does not search
         * the layout again.
         */
        inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            var timeTextView: TextView
            var eventTextView: TextView
            var editIcon: ImageView

            init {
                timeTextView = v.findViewById(R.id.timeTextId)
                eventTextView = v.findViewById(R.id.eventId)
                editIcon = v.findViewById(R.id.editIconId)
            }
        }
    }

    var m: DriverLogsPojo? = null
    var points: List<List<String>>? = null
    /**
     * The day being shown; every fetch, every filter in getTodaysLogPoints and the date label
     * depend on it.
     */
    var today: Calendar? = null
    /**
     * Rows for the shown day from getPointsInSortedOrder, including the synthetic start and end
     * rows; it is shared by the adapter and the totals.
     */
    var pointsSorted: List<List<String>>? = null
    var legendNew: String? = null
    /**
     * Initial year, month and day for the date picker, taken from the current date on each open.
     */
    private var mYear: Int = 0
    private var mMonth: Int = 0
    private var mDay: Int = 0
    private var mHour: Int = 0
    private var mMinute: Int = 0
    var driverLogsPojo: DriverLogsPojo? = null

    /**
     * Opens a picker at today's date. A chosen day is normalised to midnight and rejected if it is
     * later than now. Midnight of the current day is never after now, so the current day is always
     * allowed. An accepted day replaces `today` and triggers a forced network fetch.
     */
    protected fun calendarButtonClicked() {
        val c = Calendar.getInstance()
        mYear = c.get(Calendar.YEAR)
        mMonth = c.get(Calendar.MONTH)
        mDay = c.get(Calendar.DAY_OF_MONTH)
        val activity: Activity
        activity = this
        val datePickerDialog = DatePickerDialog(
            this,
            object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                    val cal = Calendar.getInstance()
                    cal.set(Calendar.YEAR, year)
                    cal.set(Calendar.MONTH, monthOfYear)
                    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)


                    // Zeroing the time fields makes the future check compare whole days rather
                    // than the current time of day.
                    cal.set(Calendar.HOUR_OF_DAY, 0)
                    cal.set(Calendar.MILLISECOND, 0)
                    cal.set(Calendar.SECOND, 0)
                    cal.set(Calendar.MINUTE, 0)

                    val date = Utils.getDateAsMMDDYYYY(cal)
                    println(date)

                    if (!cal.time.after(Calendar.getInstance().getTime())) {
                        today = cal
                        // The task gets the picker's own values, with the month zero-based as
                        // Calendar expects, so its date key matches the one built in
                        // doInBackground.
                        FetchAsyncTask(activity, year, monthOfYear, dayOfMonth, true).execute()
                    } else {
                        // future date selection is not allowed
                        Toast.makeText(activity, "Future date selection not allowed!", Toast.LENGTH_LONG).show()
                    }
                }
            }, mYear, mMonth, mDay
        )
        datePickerDialog.show()
    }

    /**
     * Mutates and returns the same list, removing only its last element when it holds at least
     * two, for example five models become four. Shorter lists are returned unchanged.
     */
    fun removeFirstAndLastPoints(modelList: MutableList<Model>): List<Model> {
        if (modelList.size >= 2) {
            modelList.removeAt(modelList.size - 1)
        }
        return modelList
    }

    /**
     * Each total is matched against getEventString's labels, ignoring case, so a DriverLogsMain
     * constant counts time only if it equals one of those labels.
     */
    private fun updateTotalHours() {
        if (onDutyTextView != null) {
            onDutyTextView!!.setText("On Duty: " + getTotalTime(pointsSorted, DriverLogsMain.ON_DUTY) + " hours")
        }
        if (drivingTextView != null) {
            drivingTextView!!.setText("Driving: " + getTotalTime(pointsSorted, DriverLogsMain.DRIVING) + " hours")
        }
        if (offDutyTextView != null) {
            offDutyTextView!!.setText("Off Duty: " + getTotalTime(pointsSorted, DriverLogsMain.OFF_DUTY) + " hours")
        }
        if (sleeperTextView != null) {
            sleeperTextView!!.setText("Sleeper: " + getTotalTime(pointsSorted, DriverLogsMain.SLEEPER) + " hours")
        }
    }

    /**
     * Rebuilds the list for `cal` from the JSON in the "driver_logs_string" preference rather than
     * from the per-date cache, and leaves the totals as they were.
     */
    protected fun refreshGraphByDate(cal: Calendar) {
        // get the list of all points for the given date
        val gson = Gson()
        val m = gson.fromJson<DriverLogsPojo>(
            CacheData.getInstance().getStringPreference("driver_logs_string"), DriverLogsPojo::class.java
        )
        pointsSorted = getTodaysLogPoints(m, cal)
        val modelList = convertPointsToModel(pointsSorted)

        adapter = MyCustomAdapter(this, modelList)
        recyclerView?.adapter = adapter
    }

    /**
     * Collects every row's timestamp, sorts it ascending, keeps those strictly inside the day of
     * `cal`, then builds the ordered rows from that filtered list.
     */
    private fun getTodaysLogPoints(driverLogsPojo: DriverLogsPojo, cal: Calendar): List<List<String>> {
        // get timestamp array
        val timestampArray = getAllTimeStamp(driverLogsPojo.points)
        Collections.sort(timestampArray) // sort timestamp

        // get todays timestamp array
        val todaysTimestampArray = getTodaysTimeStamp(timestampArray, cal)
        // The sorted and filtered timestamps set the order of the returned rows.
        return getPointsInSortedOrder(todaysTimestampArray, cal, driverLogsPojo)
    }

    private fun getTodaysTimeStamp(timestampArray: List<Long>): List<Long> {
        val todaysTimestampArray = ArrayList<Long>()
        val todaysStart = Utils.getDayStart(today).timeInMillis / 1000
        val todaysEnd = Utils.getDayEnd(today).timeInMillis / 1000

        for (i in timestampArray.indices) {
            if (timestampArray[i] >= todaysStart && timestampArray[i] <= todaysEnd) {
                todaysTimestampArray.add(timestampArray[i])
            }
        }
        return todaysTimestampArray
    }

    /**
     * Keeps timestamps strictly between the start and end of `cal`'s day. The bounds are divided
     * by 1000 because rows store epoch seconds. A point exactly at the day start is dropped, but
     * the synthetic midnight row takes its place.
     */
    private fun getTodaysTimeStamp(timestampArray: List<Long>, cal: Calendar): List<Long> {
        val todaysTimestampArray = ArrayList<Long>()
        val todaysStart = Utils.getDayStart(cal).timeInMillis / 1000
        val todaysEnd = Utils.getDayEnd(cal).timeInMillis / 1000

        for (i in timestampArray.indices) {
            if (timestampArray[i] > todaysStart && timestampArray[i] < todaysEnd) {
                // add to list
                todaysTimestampArray.add(timestampArray[i])
            }
        }
        return todaysTimestampArray
    }

    /**
     * Builds the day's rows as [time, event code, date, epoch seconds]. First comes a midnight
     * row, then each log point whose timestamp is in the sorted list, then an end row. A past day
     * ends at 23:59:59. The current day ends at the present moment, so the last status runs until
     * now. With no points, it returns an off-duty row at midnight and one at the end.
     */
    private fun getPointsInSortedOrder(timestampArray: List<Long>, cal: Calendar, driverLogsPojo: DriverLogsPojo): List<List<String>> {
        val pointsSorted = ArrayList<List<String>>()

        if (driverLogsPojo.points.size > 0) {
            // get all timestamp for this driver log
            Collections.sort(getAllTimeStamp(driverLogsPojo.points))

            var midnightAdded = false
            // handle 12AM
            if (driverLogsPojo.points.size > 2) {
                if (driverLogsPojo.points[0][0].equals(driverLogsPojo.points[1][0], ignoreCase = true)) {
                    midnightAdded = true
                }
            }

            // A clone, so setting the time to midnight leaves the caller's calendar unchanged.
            val calendar = cal.clone() as Calendar
            synchronized(calendar) {
                calendar.setTime(cal.getTime())
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.set(Calendar.MILLISECOND, 0)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MINUTE, 0)
            }

            // add start time
            val list = ArrayList<String>()
            // The midnight row takes the first point's event only when that point is at "00:00";
            // otherwise the day is assumed to start off duty (code "3").
            list.add("00:00") // time
            // check if we have point in log event
            if (driverLogsPojo.points[0][0].equals("00:00", ignoreCase = true)) {
                // add event
                list.add(driverLogsPojo.points[0][1]) // event
            } else {
                // add 3 event - off duty
                list.add("3") // event
            }
            list.add("") // date

            list.add((calendar.timeInMillis / 1000).toString()) // timeStamp

            pointsSorted.add(list)

            // add rest
            if (driverLogsPojo.points.size != 1 || !driverLogsPojo.points[0][0].equals("00:00", ignoreCase = true)) {
                // The outer loop follows the sorted timestamps, so the output is in time order
                // whatever the order of `points`. The `contains` check compares rows by content,
                // so identical duplicate rows appear only once.
                for (i in timestampArray.indices) {
                    for (j in driverLogsPojo.points.indices) {
                        if (driverLogsPojo.points[j].size > 2) {
                            // Compares the Long's decimal text with the stored string, so a stored
                            // timestamp matches only if it is written as a plain decimal without
                            // padding.
                            if (timestampArray[i].toString().equals(driverLogsPojo.points[j][3], ignoreCase = true) && !pointsSorted.contains(driverLogsPojo.points[j])) {
                                pointsSorted.add(driverLogsPojo.points[j])
                            }
                        }
                    }
                }
            }

            // For a past day, the end row copies the time of the last point in `points` order, not
            // in sorted order. Its timestamp is 23:59:59.999, truncated to whole seconds.
            if (!DateUtils.isToday(cal.timeInMillis)) {

                val cal = cal.clone() as Calendar
                synchronized(cal) {
                    cal.setTime(cal.getTime())
                    cal.set(Calendar.HOUR_OF_DAY, 23)
                    cal.set(Calendar.MILLISECOND, 999)
                    cal.set(Calendar.SECOND, 59)
                    cal.set(Calendar.MINUTE, 59)
                }


                // add end time 11.59 PM
                val endRow = ArrayList<String>()
                endRow.add(driverLogsPojo.points[driverLogsPojo.points.size - 1][0]) // time
                // When the last point sits at "23:59", the end row takes the event before it (if
                // there is one), so the closing row carries the status that was running into that
                // minute.
                if (driverLogsPojo.points[driverLogsPojo.points.size - 1][0].equals("23:59", ignoreCase = true)) {
                    if (driverLogsPojo.points.size > 1) {
                        endRow.add(driverLogsPojo.points[driverLogsPojo.points.size - 2][1]) // event
                    } else {
                        endRow.add(driverLogsPojo.points[driverLogsPojo.points.size - 1][1]) // event
                    }
                } else {
                    endRow.add(driverLogsPojo.points[driverLogsPojo.points.size - 1][1]) // event
                }
                endRow.add("") // date

                endRow.add((cal.timeInMillis / 1000).toString()) // timeStamp

                pointsSorted.add(endRow)
            } else {
                val cal = cal.clone() as Calendar
                synchronized(cal) {
                    cal.setTime(cal.getTime())
                    cal.set(Calendar.HOUR_OF_DAY, 23)
                    cal.set(Calendar.MILLISECOND, 999)
                    cal.set(Calendar.SECOND, 59)
                    cal.set(Calendar.MINUTE, 59)
                }


                // add end point at the current time
                val endRow = ArrayList<String>()
                // For the current day, the end row repeats the last point's time and event, but
                // its timestamp is now. That makes the last interval in getTotalTime run up to the
                // present.
                endRow.add(driverLogsPojo.points[driverLogsPojo.points.size - 1][0]) // time
                endRow.add(driverLogsPojo.points[driverLogsPojo.points.size - 1][1]) // event
                endRow.add("") // date

                endRow.add((Calendar.getInstance().timeInMillis / 1000).toString()) // timeStamp

                pointsSorted.add(endRow)
            }
        } else {
            // No points at all: the whole day is treated as off duty, from midnight to the end of
            // the day or to now.
            val calendar = cal.clone() as Calendar
            synchronized(calendar) {
                calendar.setTime(cal.getTime())
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.set(Calendar.MILLISECOND, 0)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MINUTE, 0)
            }

            // add start time
            val list = ArrayList<String>()
            list.add("00:00") // time
            // add 3 event - off duty
            list.add("3") // event
            list.add("") // date

            list.add((calendar.timeInMillis / 1000).toString()) // timeStamp

            pointsSorted.add(list)


            if (!DateUtils.isToday(cal.timeInMillis)) {

                val cal = cal.clone() as Calendar
                synchronized(cal) {
                    cal.setTime(cal.getTime())
                    cal.set(Calendar.HOUR_OF_DAY, 23)
                    cal.set(Calendar.MILLISECOND, 999)
                    cal.set(Calendar.SECOND, 59)
                    cal.set(Calendar.MINUTE, 59)
                }


                // add end time 11.59 PM
                val endRow = ArrayList<String>()
                // The label stays "23:59" even for the current day, though the timestamp set below
                // is the present moment.
                endRow.add("23:59") // time
                // add 3 event - off duty
                endRow.add("3") // event
                endRow.add("") // date

                endRow.add((cal.timeInMillis / 1000).toString()) // timeStamp

                pointsSorted.add(endRow)
            } else {
                val cal = cal.clone() as Calendar
                synchronized(cal) {
                    cal.setTime(cal.getTime())
                    cal.set(Calendar.HOUR_OF_DAY, 23)
                    cal.set(Calendar.MILLISECOND, 999)
                    cal.set(Calendar.SECOND, 59)
                    cal.set(Calendar.MINUTE, 59)
                }


                // add end point with the current timestamp
                val endRow = ArrayList<String>()
                endRow.add("23:59") // time
                // add 3 event - off duty
                endRow.add("3") // event
                endRow.add("") // date

                endRow.add((Calendar.getInstance().timeInMillis / 1000).toString()) // timeStamp

                pointsSorted.add(endRow)
            }
        }

        return pointsSorted
    }

    /**
     * Parses index 3 of each row longer than two entries as epoch seconds; shorter rows are
     * skipped.
     */
    private fun getAllTimeStamp(points: List<List<String>>): List<Long> {
        val listTimeStamp = ArrayList<Long>()
        for (i in points.indices) {
            if (points[i].size > 2) {
                listTimeStamp.add(java.lang.Long.parseLong(points[i][3]))
            }
        }
        return listTimeStamp
    }

    /**
     * Sums, for each row whose event label matches `eventRequired`, the gap to the next row's
     * timestamp, and formats the sum as HH:MM. The last row has no successor and adds nothing.
     * Fewer than two rows gives "00:00". Example: a Driving row at T and the next row at T+5400
     * seconds add 5,400,000 ms, giving "01:30".
     */
    private fun getTotalTime(pointsSorted: List<List<String>>?, eventRequired: String): String {
        val activity = this
        var time = 0L

        if (pointsSorted?.size ?: 0 > 1) {
            if (pointsSorted != null) {
                for (i in pointsSorted.indices) {
                    // Codes are matched through their labels, so any code other than 0, 1 or 2
                    // counts as "Off Duty".
                    if (getEventString((pointsSorted[i])!![1]).equals(eventRequired, ignoreCase = true)) {
                        if (pointsSorted!![i].size > 2) {
                            val tempCal = Calendar.getInstance()
                            val pojo = pointsSorted!![i]
                            val timeStamp = pojo[3].toLong()

                            // Rows store seconds, so they are scaled to milliseconds before taking
                            // the difference.
                            tempCal.setTimeInMillis(timeStamp * 1000)
                            val Tedt = tempCal.get(Calendar.HOUR_OF_DAY)
                            val Tedm = tempCal.get(Calendar.MINUTE)
                            if (pointsSorted!!.size > i + 1) {

                                val timeStampstart = pointsSorted.get(i + 1)!!.get(3).toLong() * 1000

                                val tempEndCal = Calendar.getInstance()
                                tempEndCal.setTimeInMillis(timeStampstart)

                                // Rows are in time order, so each difference is the length of time
                                // the status lasted before the next change.
                                time += tempEndCal.getTime().getTime() - tempCal.getTime().getTime()
                                totalMinutes += tempEndCal.getTime().getTime() - tempCal.getTime().getTime()

                            }
                        }
                    }
                }
            }

        }

        // Hours are not wrapped at 24, and %02d pads to at least two digits; minutes are the
        // remainder within the hour.
        return String.format(
            "%02d:%02d", TimeUnit.MILLISECONDS.toHours(time),
            (TimeUnit.MILLISECONDS.toMinutes(time) % TimeUnit.HOURS.toMinutes(1))
        )
    }

    /**
     * Maps event codes to labels: "0" On Duty, "1" Driving, "2" Sleeper. Any other value,
     * including "3" and an empty string, becomes "Off Duty".
     */
    private fun getEventString(string: String): String {
        var event = ""

        if (string.equals("0", ignoreCase = true)) {
            event = "On Duty"
        } else if (string.equals("1", ignoreCase = true)) {
            event = "Driving"
        } else if (string.equals("2", ignoreCase = true)) {
            event = "Sleeper"
        } else {
            event = "Off Duty"
        }
        return event
    }
}
