/*
 * Shows one day of a driver's duty-status log as a chart in a WebView and lets the driver record a
 * new status with the four status buttons. FetchAsyncTask loads the day's log JSON, from the local
 * cache or from RemoteAPI, and parses it into driverLogsPojo. getTodaysLogPoints orders those
 * points and adds an opening entry at midnight and a closing entry at day end or at the current
 * time. convertString turns that list into legendNew for the page's drawGraph, and
 * updateTotalHours sums the time spent in each status. A status change appends a point to
 * driverLogsPojo, writes it back to the cache and starts a new fetch, so today, driverLogsPojo,
 * points and legendNew must all describe the same day.
 */
package com.caldetia.servicemanager.driverlogs

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.text.format.DateUtils
import android.util.Log
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.R
import com.caldetia.servicemanager.TabManager
import com.caldetia.servicemanager.Utils
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.model.DriverLogsPojo
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.room.dataAccess.DriverLogsCacheDataAccess
import com.caldetia.servicemanager.room.entity.DriverLogsCache
import java.io.Serializable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

/**
 * Every point in this class is a list of strings: index 0 is "HH:mm", index 1 is a status code
 * ("0" On Duty, "1" Driving, "2" Sleeper, anything else Off Duty), index 2 is empty and index 3 is
 * epoch seconds.
 */
class DriverLogsMain : Activity(), View.OnClickListener {

    /**
     * calendarButtonClicked resets these to the current date, so the date picker always opens on
     * today rather than on the date being shown.
     */
    private var mYear: Int = 0
    private var mMonth: Int = 0
    private var mDay: Int = 0
    private var mHour: Int = 0
    private var mMinute: Int = 0
    var backButton: Button? = null
    var inspectButton: Button? = null
    var remoteAPI: RemoteAPI? = null
    var mybrowser: WebView? = null
    var serviceOrderManager: ServiceOrderManager? = null
    var serviceManager: ServiceOrderManager? = null
    var onDutyButton: Button? = null
    var drivingButton: Button? = null
    var sleeperButton: Button? = null
    var offDutyButton: Button? = null
    var editButton: Button? = null
    var refreshButton: ImageButton? = null
    var dateText: TextView? = null

    /**
     * Holds the JSON text {"points":[["HH:mm",code],...]} built in onPostExecute;
     * refreshGraphByDate parses it and hands it to the page, so it must be set by a fetch before
     * any redraw.
     */
    var legendNew: String? = null
    var statusTextView: TextView? = null
    var totalHoursTextView: TextView? = null
    var OffDutyTime: TextView? = null
    var sleeperTime: TextView? = null
    var drivingTime: TextView? = null
    var onDutyTime: TextView? = null

    var calendarButton: ImageView? = null
    /**
     * The day being shown. It comes from the device clock, the inspection date string, the date
     * picker or an activity result, and both fetches and cache keys are derived from it.
     */
    var today: Calendar? = null


    /**
     * Ordered points of the shown day from the last fetch; the totals and the highlighted status
     * button are computed from this list.
     */
    var points: List<List<String>>? = null

    /**
     * Set by the launching intent or by the inspection result; it hides the editing controls and
     * makes doInBackground read the cached entry for today first.
     */
    var isInspectView: Boolean = false
    /**
     * Last parsed response. saveLogsInCache appends new status points to its points list and
     * writes the whole object back to the cache.
     */
    var driverLogsPojo: DriverLogsPojo? = null

    override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)
        // The chart page is laid out for a wide screen, and onResume sets landscape again.
        requestedOrientation = SCREEN_ORIENTATION_LANDSCAPE
        setContentView(R.layout.driver_logs_main_layout)
        // This preference is reset to false on entry here and again in backButtonClicked.
        CacheData.getInstance().writeBooleanPreference("refresh_list", false)

        if (intent.extras != null) {
            isInspectView =
                intent?.extras?.getBoolean("isInspectView") == true
        }


        today = Calendar.getInstance()

        // In inspect mode the shown day comes from the MESSAGE extra in MM/dd/yyyy form; when
        // parsing fails the stack trace is printed and the calendar keeps the current date and
        // time.
        if (isInspectView) {
            val dateString = intent.extras?.getString("MESSAGE")
            val calendar = Calendar.getInstance()
            val dateFormat = SimpleDateFormat("MM/dd/yyyy")
            try {
                calendar.setTime(dateFormat.parse(dateString))
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            today = calendar
        }
        remoteAPI = RemoteAPI(this)
        serviceOrderManager = ServiceOrderManager(this)
        totalHoursTextView = findViewById(R.id.totalHoursTextViewId) as TextView

        OffDutyTime = findViewById(R.id.OffDutyTime) as TextView
        sleeperTime = findViewById(R.id.sleeperTime) as TextView
        drivingTime = findViewById(R.id.drivingTime) as TextView
        onDutyTime = findViewById(R.id.onDutyTime) as TextView
        backButton = findViewById(R.id.backButton) as Button
        inspectButton = findViewById(R.id.inspectButtonId) as Button
        editButton = findViewById(R.id.edit) as Button

        refreshButton = findViewById(R.id.refreshButton) as ImageButton
        onDutyButton = findViewById(R.id.onDuty) as Button
        drivingButton = findViewById(R.id.driving) as Button
        sleeperButton = findViewById(R.id.sleeper) as Button
        offDutyButton = findViewById(R.id.offDuty) as Button
        statusTextView = findViewById(R.id.statusText) as TextView
        dateText = findViewById(R.id.dateText) as TextView

        calendarButton = findViewById(R.id.calendarButton) as ImageView

        onDutyButton?.setOnClickListener(this)
        drivingButton?.setOnClickListener(this)
        sleeperButton?.setOnClickListener(this)
        offDutyButton?.setOnClickListener(this)

        calendarButton?.setOnClickListener(this)

        backButton?.setOnClickListener(this)
        editButton?.setOnClickListener(this)
        inspectButton?.setOnClickListener(this)
        refreshButton?.setOnClickListener(this)
        serviceManager = ServiceOrderManager(this)

        mybrowser = findViewById(R.id.mybrowser) as WebView
        // The page can reach MyJavaScriptInterface under the name AndroidFunction; JavaScript must
        // be enabled for the later drawGraph call to run.
        val mjsi = MyJavaScriptInterface(this)
        mybrowser?.addJavascriptInterface(mjsi, "AndroidFunction")
        mybrowser?.settings?.javaScriptEnabled = true
        mybrowser?.settings?.javaScriptEnabled = true
        mybrowser?.settings?.loadWithOverviewMode = true
        mybrowser?.settings?.useWideViewPort = true
        // A wide viewport with overview mode and an initial scale of 1 let the chart page scale to
        // fit the landscape screen.
        mybrowser?.settings?.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        mybrowser?.setInitialScale(1)
        mybrowser?.webChromeClient = WebChromeClient()

        // Only the empty chart page loads here; the data is drawn later by refreshGraphByDate once
        // a fetch has finished.
        mybrowser?.loadUrl("file:///android_asset/logchart.html")

        // Calendar.MONTH is zero based, so 1 is added: month index 0 is shown as 1.
        dateText?.text = "${today?.get(Calendar.MONTH)?.plus(1)}/${today?.get(Calendar.DAY_OF_MONTH)}/${today?.get(
            Calendar.YEAR)}" 


        // Android calls onResume right after onCreate, and it starts a fetch of its own without
        // checking the network.
        if (Utils.isInternetAvailable(this)) {
            val month = today?.get(Calendar.MONTH)
            val year = today?.get(Calendar.YEAR)
            val day = today?.get(Calendar.DAY_OF_MONTH)
            if (month != null && year != null && day != null) {
                FetchAsyncTask(this, year, month, day, false).execute()
            }
        } else {
            Toast.makeText(this, "No network available to get the data", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Each getTotalTime call also adds its durations into the totalMinutes field, which
     * refreshGraphByDate sets to zero first, so after the four calls the field holds the summed
     * milliseconds of all statuses.
     */
    private fun updateTotalHours(points: List<List<String>>?, today: Calendar?) {
        OffDutyTime?.text = getTotalTime(points, OFF_DUTY)
        sleeperTime?.text = getTotalTime(points, SLEEPER)
        drivingTime?.text = getTotalTime(points, DRIVING)
        onDutyTime?.text = getTotalTime(points, ON_DUTY)

        //total total minutes
        val hours = TimeUnit.MINUTES.toHours(totalMinutes)
        val remainMinutes = totalMinutes - TimeUnit.HOURS.toMinutes(hours)

        var hh = String.format("%02d", hours)
        var mm = String.format("%02d", remainMinutes)

        // The field is read as milliseconds. A full past day runs from 00:00:00.000 to
        // 23:59:59.999, which is 86,399,999 ms, giving 23 hours and 1439 % 60 = 59 minutes, so
        // "23:59".
        val time = String.format(
            "%02d:%02d",
            TimeUnit.MILLISECONDS.toHours(totalMinutes),
            TimeUnit.MILLISECONDS.toMinutes(totalMinutes) % TimeUnit.HOURS.toMinutes(1)
        )
        totalHoursTextView?.text = "Total:$time"

        // A span that covers the whole day shows the driver_logs_total string instead of a clock
        // value.
        if (time.equals("23:59", true)) {
            val duty = resources.getString(R.string.driver_logs_total)
            totalHoursTextView?.text = duty
        }

        // Whole hours are truncated, so 14 h 59 m counts as 14.
        val onDuty = getTotalHour(points, ON_DUTY)
        val driving = getTotalHour(points, DRIVING)


        var isTodays = false
        if (today != null) isTodays = DateUtils.isToday(today.getTimeInMillis())
        // The total and on-duty text turn red only when the sum is over 14 hours: 3 on duty plus
        // 12 driving is 15 and shows red, while exactly 14 stays black.
        if (onDuty + driving > 14) {
            totalHoursTextView?.setTextColor(Color.RED)
            onDutyTime?.setTextColor(Color.RED)
        } else {
            totalHoursTextView?.setTextColor(Color.BLACK)
            onDutyTime?.setTextColor(Color.BLACK)
        }

        // Driving time turns red from 11 whole hours upward, so 10 h 59 m stays black.
        if (driving >= 11) {
            drivingTime?.setTextColor(Color.RED)
        } else {
            drivingTime?.setTextColor(Color.BLACK)
        }
    }

    /**
     * Adds up, in milliseconds, every stretch that starts at a point with the given status and
     * ends at the next point's timestamp. The last point starts no stretch, and a list with fewer
     * than two points gives "00:00". Example: 08:00 Driving followed by 10:30 On Duty gives
     * 9,000,000 ms for Driving, shown as "02:30".
     */
    private fun getTotalTime(points: List<List<String>>?, driving: String): String {
        var totalMinutes: Long = 0
        if ((points?.size ?: 0) > 1) {
            for (i in points!!.indices) {
                // The status code is mapped to its name and compared without case against the
                // companion constants passed in, so the parameter can be any of the four statuses.
                if (getEventString(points.get(i).get(1)).equals(driving, true) && points.get(i).size > 2) {

                    val startTimestamp = points.get(i).get(3).toLong()


                    val start = Calendar.getInstance()
                    // Point timestamps are stored in seconds and are multiplied by 1000 here so
                    // they can be used as milliseconds.
                    start.setTimeInMillis(startTimestamp * 1000)
                    val hour = start.get(Calendar.HOUR_OF_DAY)
                    val min = start.get(Calendar.MINUTE)

                    if (points.size > i + 1) {

                        val endTimestamp = points.get(i + 1).get(3).toLong()

                        val end = Calendar.getInstance()
                        end.setTimeInMillis(endTimestamp * 1000)

                        totalMinutes = totalMinutes + (end.time.time - start.time.time)

                        val duration = end.time.time - start.time.time

                        // The same duration also goes into the shared field that updateTotalHours
                        // formats as the day's total.
                        this.totalMinutes = this.totalMinutes + duration
                    }
                }
            }
        }
        return String.format(
            "%02d:%02d",
            TimeUnit.MILLISECONDS.toHours(totalMinutes),
            TimeUnit.MILLISECONDS.toMinutes(totalMinutes) % TimeUnit.HOURS.toMinutes(1)
        )
    }

    /**
     * Walks the points the same way as getTotalTime but returns whole hours, truncated, for the
     * over-limit colour checks.
     */
    private fun getTotalHour(points: List<List<String>>?, driving: String): Long {
        var totalMinutes: Long = 0
        if ((points?.size ?: 0) > 1) {
            for (i in points!!.indices) {
                if (getEventString(points.get(i).get(1)).equals(driving, true) && points.get(i).size > 2) {

                    val startTimestamp = points.get(i).get(3).toLong()

                    val start = Calendar.getInstance()
                    start.setTimeInMillis(startTimestamp * 1000)
                    val hour = start.get(Calendar.HOUR_OF_DAY)
                    val min = start.get(Calendar.MINUTE)

                    if (points.size > i + 1) {

                        val endTimestamp = points.get(i + 1).get(3).toLong()

                        val end = Calendar.getInstance()
                        end.setTimeInMillis(endTimestamp * 1000)

                        totalMinutes = totalMinutes + (end.time.time - start.time.time)

                        val duration = end.time.time - start.time.time

                        this.totalMinutes = this.totalMinutes + duration
                    }
                }
            }
        }
        val time = String.format(
            "%02d:%02d",
            TimeUnit.MILLISECONDS.toHours(totalMinutes),
            TimeUnit.MILLISECONDS.toMinutes(totalMinutes) % TimeUnit.HOURS.toMinutes(1)
        )
        return TimeUnit.MILLISECONDS.toHours(totalMinutes)
    }

    /**
     * Anything other than "0", "1" or "2" becomes Off Duty; this includes "3", which
     * saveLogsInCache writes for Off Duty, and the empty code of the opening entry when the cache
     * has nothing.
     */
    private fun getEventString(s: String): String {
        if (s.equals("0", true)) {
            return "On Duty"
        } else if (s.equals("1", true)) {
            return "Driving"
        } else if (s.equals("2", true)) {
            return "Sleeper"
        } else {
            return "Off Duty"
        }
    }

    /**
     * Accumulates milliseconds, not minutes, across every getTotalTime and getTotalHour call;
     * refreshGraphByDate resets it before each redraw.
     */
    var totalMinutes: Long = 0

    /**
     * Redraws from the last fetch: legendNew is parsed and passed to the page's drawGraph as an
     * inline JavaScript object literal, and the totals are then recomputed from points. When the
     * JSON does not parse, the exception is printed and neither the chart nor the totals change.
     */
    protected fun refreshGraphByDate(todays: Calendar?) {
        dateText?.text = "${todays?.get(
            Calendar.MONTH
        )?.plus(1)}/${todays?.get(Calendar.DAY_OF_MONTH) ?: 0}/${todays?.get(Calendar.YEAR) ?: 0}"

        totalMinutes = 0

        try {
            val objt = JSONObject(legendNew)
            mybrowser?.loadUrl("javascript:drawGraph($objt);")
            updateTotalHours(this.points, todays)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Only the time and status code of each point reach the chart, and the code goes in unquoted
     * so it arrives as a number. Example: [["08:00","1",...],["10:30","0",...]] becomes
     * {"points":[["08:00",1],["10:30",0]]}.
     */
    private fun convertString(points: List<List<String>>): String {
        val size = points.size
        var pointsJson = "{\"points\":["
        for (i in 0 until size) {
            pointsJson =
                "$pointsJson[\"" + points.get(i).get(0) + "\"," + points.get(i).get(1) + "]"
            if (i < points.size) {
                pointsJson += ","
            }
        }
        // A comma is added after every entry, and this drops the last one before the closing
        // brackets are added.
        pointsJson = pointsJson.substring(0, pointsJson.length - 1)
        pointsJson += "]}"
        return pointsJson
    }

    /**
     * Builds the ordered list the chart and totals use, from the cached log of cal's day. When
     * that log has points, they are placed between an entry at 00:00 and an entry at 23:59 for a
     * past day, or at the current time for today. Example for a past day with 08:00 Driving and
     * 10:30 On Duty: 00:00 Off Duty, 08:00 Driving, 10:30 On Duty, then 23:59 On Duty.
     */
    private fun getPointsInSortedOrder(
        timestampArray: MutableList<Long>,
        cal: Calendar?
    ): MutableList<List<String>> {
        val temp = ArrayList<List<String>>()
        // The key is year-month-day with no zero padding and a one-based month, which matches
        // getDateForCache and the key built in doInBackground.
        val cacheDate =
            "${cal?.get(Calendar.YEAR)}-${(cal?.get(Calendar.MONTH) ?: 0) + 1}-${cal?.get(
                Calendar.DAY_OF_MONTH
            ) ?: 0}"

        val driverLogs = DriverLogsCacheDataAccess.getDriverLogs(cacheDate)

        if (driverLogs != null) {


            // Points come back in the order of timestampArray, which getTodaysLogPoints has
            // already sorted ascending.
            val points = getPointsInSortedOrderForPreviousDate(timestampArray, cal)

            if (points.size > 0) {



                val gson = Gson()

                val pointsList = gson.fromJson(
                    DriverLogsCacheDataAccess.getDriverLogs(cacheDate)?.logs,
                    DriverLogsPojo::class.java
                ).points

                val listLegend = getAllTimeStamp(pointsList)
                Collections.sort(listLegend)



                // When there are more than two points and the first two share the same HH:mm, the
                // first one is dropped so one minute is not drawn twice.
                if (points.size > 2) {

                    if (points.get(0).get(0).equals(points.get(1).get(0), true)) {

                        points.removeAt(0)

                    }
                }

                // A clone is used so that moving to midnight leaves cal, the shown day, unchanged.
                val todays00 = cal!!.clone() as Calendar

                synchronized(todays00) {
                    todays00.time = cal.getTime()
                    todays00.set(Calendar.HOUR_OF_DAY, 0)
                    todays00.set(Calendar.MILLISECOND, 0)
                    todays00.set(Calendar.SECOND, 0)
                    todays00.set(Calendar.MINUTE, 0)
                }
                var legends = ArrayList<String>();

                legends.add("00:00")


                // The opening entry takes the first point's status when that point is at 00:00;
                // otherwise the day is taken to begin Off Duty, code "3".
                if (points.get(0).get(0).equals("00:00", true)) {

                    legends.add(points.get(0).get(1))
                } else {
                    legends.add("3")
                }

                legends.add("")
                legends.add((todays00.timeInMillis / 1000).toString())

                temp.add(legends)

                // Once its status has been copied into the opening entry, the 00:00 point is
                // removed so it is not added again, unless it is the only point.
                if (points.size != 1) {
                    if (points.get(0).get(0).equals("00:00", true)) {

                        points.removeAt(0)
                    }
                }

                // Points are appended in timestamp order. A point with no timestamp never matches
                // here, so it is not added in this loop.
                for (i in timestampArray.indices) {
                    for (j in points.indices) {

                        if (points.get(j).size > 2) {

                            if (timestampArray.get(i).toString()
                                    .equals(points.get(j).get(3), true)
                            ) {

                                temp.add(points.get(j))
                            }
                        }
                    }
                }


                // A past day closes at 23:59:59.999. When the last point is already a 23:59 entry,
                // the closing status is taken from the point before it, the status that ran up to
                // the end of the day; otherwise the last point's status runs on to midnight.
                if (!DateUtils.isToday(cal.timeInMillis)) {
                    val today24 = cal.clone() as Calendar

                    synchronized(today24) {
                        today24.time = cal.getTime()
                        today24.set(Calendar.HOUR_OF_DAY, 23)
                        today24.set(Calendar.MILLISECOND, 999)
                        today24.set(Calendar.SECOND, 59)
                        today24.set(Calendar.MINUTE, 59)
                    }


                    legends = ArrayList<String>()

                    if (points.get(points.size - 1).get(0).equals("23:59", true)) {
                        if (points.size == 1) {
                            legends.add(points.get(points.size - 1).get(0))
                            legends.add(points.get(points.size - 1).get(1))
                        } else {

                            legends.add(points.get(points.size - 1).get(0))

                            if (points.get(points.size - 1).get(0).equals("23:59", true)) {
                                if (points.size > 1) {
                                    legends.add(points.get(points.size - 2).get(1))
                                } else {
                                    legends.add(points.get(points.size - 1).get(1))
                                }
                            } else {
                                legends.add(points.get(points.size - 1).get(1))
                            }
                        }
                    } else {
                        legends.add("23:59")

                        legends.add(points.get(points.size - 1).get(1))
                    }
                    legends.add("")
                    legends.add((today24.timeInMillis / 1000).toString())
                    temp.add(legends)

                } else {
                    val today24 = cal.clone() as Calendar

                    synchronized(today24) {
                        today24.time = cal.getTime()
                        today24.set(Calendar.HOUR_OF_DAY, 23)
                        today24.set(Calendar.MILLISECOND, 999)
                        today24.set(Calendar.SECOND, 59)
                        today24.set(Calendar.MINUTE, 59)
                    }
                    // For today the closing entry is stamped with the current time, so the chart
                    // and the totals stop at now.
                    if (points.size == 1) {
                        legends = ArrayList<String>()
                        val currentTime = Calendar.getInstance()
                        legends.add(getCurrentTimeHHMM(currentTime).toString())
                        legends.add(points.get(points.size - 1).get(1))
                        legends.add("")
                        legends.add((Calendar.getInstance().timeInMillis / 1000).toString())
                        temp.add(legends)

                    } else if (points.get(points.size - 1).size == 2) {
                        // Last point has no timestamp, so take the event of the point before it

                        legends = ArrayList<String>()
                        val currentTime = Calendar.getInstance()
                        legends.add(getCurrentTimeHHMM(currentTime).toString())



                        if (points.size > 1) {
                            legends.add(points.get(points.size - 2).get(1))
                        } else {
                            legends.add(points.get(points.size - 1).get(1))
                        }
                        legends.add("")
                        legends.add((Calendar.getInstance().timeInMillis / 1000).toString())
                        temp.add(legends)


                    } else {
                        legends = ArrayList<String>()
                        val currentTime = Calendar.getInstance()
                        legends.add(getCurrentTimeHHMM(currentTime).toString())

                        legends.add(points.get(points.size - 1).get(1))

                        legends.add("")
                        legends.add((Calendar.getInstance().timeInMillis / 1000).toString())
                        temp.add(legends)
                    }
                }
            } else {
                // The cache entry exists but none of its points were kept, so the whole day is
                // shown as Off Duty from 00:00 to the day end or to now.
                val todays12am = cal!!.clone() as Calendar

                synchronized(todays12am) {
                    todays12am.time = cal.getTime()
                    todays12am.set(Calendar.HOUR_OF_DAY, 0)
                    todays12am.set(Calendar.MILLISECOND, 0)
                    todays12am.set(Calendar.SECOND, 0)
                    todays12am.set(Calendar.MINUTE, 0)
                }


                var legends = ArrayList<String>();
                legends.add("00:00")

                legends.add("3")
                legends.add("")
                legends.add((todays12am.timeInMillis / 1000).toString())
                temp.add(legends)




                if (!DateUtils.isToday(cal.timeInMillis)) {
                    val today24 = cal.clone() as Calendar

                    synchronized(today24) {
                        today24.time = cal.getTime()
                        today24.set(Calendar.HOUR_OF_DAY, 23)
                        today24.set(Calendar.MILLISECOND, 999)
                        today24.set(Calendar.SECOND, 59)
                        today24.set(Calendar.MINUTE, 59)
                    }
                    legends = ArrayList<String>()
                    legends.add("23:59")
                    legends.add("3")
                    legends.add("")
                    legends.add((today24.timeInMillis / 1000).toString())
                    temp.add(legends)
                } else {
                    val today24 = cal.clone() as Calendar

                    synchronized(today24) {
                        today24.time = cal.getTime()
                        today24.set(Calendar.HOUR_OF_DAY, 23)
                        today24.set(Calendar.MILLISECOND, 999)
                        today24.set(Calendar.SECOND, 59)
                        today24.set(Calendar.MINUTE, 59)
                    }

                    legends = ArrayList<String>()

                    val currentTime = Calendar.getInstance()
                    legends.add(getCurrentTimeHHMM(currentTime).toString())
                    legends.add("3")
                    legends.add("")
                    legends.add((Calendar.getInstance().timeInMillis / 1000).toString())
                    temp.add(legends)
                }
            }
        } else {
            // There is no cache entry for the day: the opening entry has an empty status code, and
            // a closing entry is added only for today, labelled "23:59" but stamped with the
            // current time.
            val todays12am = cal!!.clone() as Calendar

            synchronized(todays12am) {
                todays12am.time = cal.getTime()
                todays12am.set(Calendar.HOUR_OF_DAY, 0)
                todays12am.set(Calendar.MILLISECOND, 0)
                todays12am.set(Calendar.SECOND, 0)
                todays12am.set(Calendar.MINUTE, 0)
            }


            var legends = ArrayList<String>();

            legends.add("00:00")

            legends.add("")
            legends.add("")
            legends.add((todays12am.timeInMillis / 1000).toString())
            temp.add(legends)



            if (DateUtils.isToday(cal.timeInMillis)) {
                val today24 = cal.clone() as Calendar

                synchronized(today24) {
                    today24.time = cal.getTime()
                    today24.set(Calendar.HOUR_OF_DAY, 23)
                    today24.set(Calendar.MILLISECOND, 999)
                    today24.set(Calendar.SECOND, 59)
                    today24.set(Calendar.MINUTE, 59)
                }

                legends = ArrayList<String>()
                legends.add("23:59")
                legends.add("3")
                legends.add("")
                legends.add((Calendar.getInstance().timeInMillis / 1000).toString())
                temp.add(legends)
            }
        }
        return temp
    }

    /**
     * Returns the calendar's time as zero-padded "HH:mm" on a 24-hour clock, for example 9:05 as
     * "09:05".
     */
    private fun getCurrentTimeHHMM(timeStampInSec: Calendar): CharSequence {
        var hour = timeStampInSec.get(Calendar.HOUR_OF_DAY).toString()

        if (timeStampInSec.get(Calendar.HOUR_OF_DAY) < 10) {
            hour = "0" + timeStampInSec.get(Calendar.HOUR_OF_DAY)
        } else {
            hour = timeStampInSec.get(Calendar.HOUR_OF_DAY).toString()
        }

        var minute = timeStampInSec.get(Calendar.MINUTE).toString()

        if (timeStampInSec.get(Calendar.MINUTE) < 10) {
            minute = "0" + timeStampInSec.get(Calendar.MINUTE)
        } else {
            minute = timeStampInSec.get(Calendar.MINUTE).toString()
        }

        return "$hour:$minute"
    }

    /**
     * Reads the cached log for cal's day again and, for each timestamp in order, keeps the first
     * point whose index-3 value is that timestamp; the break stops a second point with the same
     * timestamp from being added. A point without a timestamp is added once, when the scan reaches
     * it. The caller checks that the cache entry exists before calling this.
     */
    private fun getPointsInSortedOrderForPreviousDate(
        timestampArray: MutableList<Long>,
        cal: Calendar?
    ): MutableList<List<String>> {
        val temp = ArrayList<List<String>>()
        val cacheDate =
            "${cal?.get(Calendar.YEAR)}-${(cal?.get(Calendar.MONTH) ?: 0) + 1}-${cal?.get(
                Calendar.DAY_OF_MONTH
            ) ?: 0}"

        val gson = Gson()


        val pointsList = gson.fromJson(
            DriverLogsCacheDataAccess.getDriverLogs(cacheDate)?.logs,
            DriverLogsPojo::class.java
        )
            .points

        for (i in timestampArray.indices) {
            for (j in pointsList.indices) {

                if (pointsList.get(j).size > 2) {

                    if (timestampArray.get(i).toString()
                            .equals(pointsList.get(j).get(3).toString(), true)
                    ) {
                        temp.add(pointsList.get(j))
                        break
                    }
                } else {
                    if (!temp.contains(pointsList.get(j))) temp.add(pointsList.get(j))
                }
            }
        }



        // When some points were not matched, the log's last point is still appended if it is
        // missing, so the latest status is not lost.
        if (temp.size != pointsList.size && !temp.contains(pointsList.get(pointsList.size - 1))) {
            temp.add(pointsList.get(pointsList.size - 1))
        }


        return temp
    }

    /**
     * Extracts the timestamps, sorts them ascending and then builds the ordered day list from
     * them; a null pojo or null points list gives null.
     */
    private fun getTodaysLogPoints(driverLogsPojo: DriverLogsPojo?, today: Calendar?): List<List<String>>? {
        val timestampArray = driverLogsPojo?.points?.let { getAllTimeStamp(it) }
        timestampArray?.let { Collections.sort(it) }
        val todaysTimeStamp = timestampArray?.let { getTodaysTimeStamp(it, today) }
        return todaysTimeStamp?.let { getPointsInSortedOrder(it, today) }
    }

    /**
     * Returns a copy of every timestamp in the same order it was given.
     */
    private fun getTodaysTimeStamp(timestampArray: MutableList<Long>, today: Calendar?): MutableList<Long> {
        val temp = ArrayList<Long>()
        val startOfday = Utils.getDayStart(today).timeInMillis / 1000
        val endofday = Utils.getDayEnd(today).timeInMillis / 1000

        for (count in timestampArray.indices) {
            temp.add(timestampArray.get(count))
        }

        return temp
    }


    /**
     * Only points with more than two entries are treated as timed; a non-numeric value at index 3
     * makes toLong throw NumberFormatException.
     */
    private fun getAllTimeStamp(points: List<List<String>>): MutableList<Long> {
        val temp = ArrayList<Long>()
        for (count in points.indices) {
            if (points.get(count).size > 2) {
                temp.add(points.get(count).get(3).toLong())
            }
        }
        return temp
    }


    private fun getPointsForGraph(driverLogsPojo: DriverLogsPojo?): MutableList<List<String>>? {
        return null
    }


    /**
     * The chosen date is set to midnight before it is compared with now, so today can be picked
     * but any later day is refused. Example: picking tomorrow gives tomorrow 00:00, which is after
     * now, so an error is shown.
     */
    protected fun calendarButtonClicked() {

        val c = Calendar.getInstance()
        mYear = c.get(Calendar.YEAR)
        mMonth = c.get(Calendar.MONTH)
        mDay = c.get(Calendar.DAY_OF_MONTH)

        var main = this

        DatePickerDialog(this, { view, year, monthOfYear, dayOfMonth ->

            val current = Calendar.getInstance()
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.YEAR, year)
            calendar.set(Calendar.MONTH, monthOfYear)
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)

            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MINUTE, 0)
            val day = calendar.time

            if (calendar.after(current)) {
                Utils.showErrorMessage(
                    main,
                    "Future date!",
                    "Future date selection is restricted."
                )
            } else {
                if (Utils.isInternetAvailable(main)) {

                    val date = Utils.getDateAsMMDDYYYY(calendar)
                    println(date)
                    // today is replaced before the fetch starts because onPostExecute builds the
                    // points and the date text from this field, not from the task's arguments.
                    this@DriverLogsMain.today = calendar

                    FetchAsyncTask(
                        main, year, monthOfYear, dayOfMonth, false
                    ).execute()

                } else {

                    Utils.showErrorMessage(
                        main,
                        "No network connection!",
                        "Please check your internet connection to proceed."
                    )
                }
            }
        }, mYear, mMonth, mDay).show()
    }


    /**
     * Also runs when the edit or inspection screens close. The fetch is not forced, so an existing
     * cache entry is used, and no network check is made.
     */
    override fun onResume() {
        super.onResume()
        requestedOrientation = SCREEN_ORIENTATION_LANDSCAPE

        val month = today?.get(Calendar.MONTH)
        val year = today?.get(Calendar.YEAR)
        val day = today?.get(Calendar.DAY_OF_MONTH)
        if (month != null && year != null && day != null) {
            FetchAsyncTask(this, year, month, day, false).execute()
        }
    }

    /**
     * The four status buttons only open a confirmation; the status is recorded in
     * showConfirmationDialog.
     */
    override fun onClick(v: View) {

        if (v.id == R.id.onDuty) {
            showConfirmationDialog(ON_DUTY, "Are you sure want to change status to On Duty Not Driving ?")

        } else if (v.id == R.id.driving) {
            showConfirmationDialog(DRIVING, "Are you sure want to change status to Driving ?")

        } else if (v.id == R.id.sleeper) {
            showConfirmationDialog(SLEEPER, "Are you sure want to change status to Sleeper ?")

        } else if (v.id == R.id.offDuty) {
            showConfirmationDialog(OFF_DUTY, "Are you sure want to change status to Off Duty ?")

        } else if (v.id == R.id.calendarButton) {
            calendarButtonClicked()
        } else if (v.id == R.id.edit) {
            val intent = Intent(this, DriverLogsInspectActivity::class.java)
            // Calendar is Serializable, so the shown day is passed to the edit screen as is.
            intent.putExtra("today", today as Serializable?)
            startActivity(intent)
        } else if (v.id == R.id.backButton) {
            // Outside inspect mode, back leads to TabManager in a fresh task, clearing the
            // activity stack.
            if (!isInspectView) {
                var tabIntent = Intent().setClass(this, TabManager::class.java)
                tabIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(tabIntent)

            } else {
                finish()
            }
        } else if (v.id == R.id.inspectButtonId) {
            val intent = Intent(this, DriverLogsInspectionActivity::class.java)
            intent.putExtra("timestamp", Calendar.getInstance().timeInMillis)
            // Request code 2 is matched in onActivityResult, which reads the date the inspection
            // screen returns.
            startActivityForResult(intent, 2)
        } else if (v.id == R.id.refreshButton) {
            if (Utils.isInternetAvailable(this)) {
                val month = today?.get(Calendar.MONTH)
                val year = today?.get(Calendar.YEAR)
                val day = today?.get(Calendar.DAY_OF_MONTH)
                if (month != null && year != null && day != null) {
                    // forceRefresh true skips the cache, so the log is fetched again and stored
                    // over the cached entry.
                    FetchAsyncTask(this, year, month, day, true).execute()
                }
            } else {
                Utils.showErrorMessage(
                    this,
                    "No network connection!",
                    "Please check your internet connection to proceed."
                )
            }
        }
    }


    /**
     * Android delivers this before onResume, so the fetch onResume then starts uses the returned
     * date and inspect mode. The redraw here still uses legendNew from the previous fetch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2 && data != null) {
            val dateString = data.getStringExtra("MESSAGE")
            this.isInspectView = true
            val calendar = Calendar.getInstance()
            val dateFormat = SimpleDateFormat("MM/dd/yyyy")
            try {
                calendar.setTime(dateFormat.parse(dateString))
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            today = calendar
            dateText?.text = "${calendar.get(Calendar.MONTH)}/${calendar[Calendar.DAY_OF_MONTH]}/${calendar[Calendar.YEAR]}"

            val date = Utils.getDateAsMMDDYYYY(calendar)
            println(date)

            refreshGraphByDate(calendar)
            updateButtonVisibility(calendar)
        }
    }
    /**
     * The current status button gets no background, white text and no clicks, while the other
     * three get the default look and can be clicked again. An unknown status name changes nothing.
     */
    private fun updateButtonViews(eventType: String) {

        if (eventType.equals(ON_DUTY, ignoreCase = true)) {

            // In inspect mode the status text holds the "Driver log for" header instead of the
            // status.
            if (!isInspectView) {
                statusTextView?.text = eventType
            }

            onDutyButton?.setBackgroundResource(0)
            onDutyButton?.setTextColor(Color.WHITE)
            onDutyButton?.isClickable = false

            drivingButton?.setBackgroundResource(android.R.drawable.btn_default)
            drivingButton?.setTextColor(Color.BLACK)
            drivingButton?.isClickable = true

            sleeperButton?.setBackgroundResource(android.R.drawable.btn_default)
            sleeperButton?.setTextColor(Color.BLACK)
            sleeperButton?.isClickable = true

            offDutyButton?.setBackgroundResource(android.R.drawable.btn_default)
            offDutyButton?.setTextColor(Color.BLACK)
            offDutyButton?.isClickable = true
        } else if (eventType.equals(DRIVING, ignoreCase = true)) {

            if (!isInspectView) {
                statusTextView?.text = eventType
            }

            onDutyButton?.setBackgroundResource(android.R.drawable.btn_default)
            onDutyButton?.setTextColor(Color.BLACK)
            onDutyButton?.isClickable = true

            drivingButton?.setBackgroundResource(0)
            drivingButton?.setTextColor(Color.WHITE)
            drivingButton?.isClickable = false

            sleeperButton?.setBackgroundResource(android.R.drawable.btn_default)
            sleeperButton?.setTextColor(Color.BLACK)
            sleeperButton?.isClickable = true

            offDutyButton?.setBackgroundResource(android.R.drawable.btn_default)
            offDutyButton?.setTextColor(Color.BLACK)
            offDutyButton?.isClickable = true
        } else if (eventType.equals(SLEEPER, ignoreCase = true)) {

            if (!isInspectView) {
                statusTextView?.text = eventType
            }

            onDutyButton?.setBackgroundResource(android.R.drawable.btn_default)
            onDutyButton?.setTextColor(Color.BLACK)
            onDutyButton?.isClickable = true

            drivingButton?.setBackgroundResource(android.R.drawable.btn_default)
            drivingButton?.setTextColor(Color.BLACK)
            drivingButton?.isClickable = true

            sleeperButton?.setBackgroundResource(0)
            sleeperButton?.setTextColor(Color.WHITE)
            sleeperButton?.isClickable = false

            offDutyButton?.setBackgroundResource(android.R.drawable.btn_default)
            offDutyButton?.setTextColor(Color.BLACK)
            offDutyButton?.isClickable = true
        } else if (eventType.equals(OFF_DUTY, ignoreCase = true)) {

            if (!isInspectView) {
                statusTextView?.text = eventType
            }

            onDutyButton?.setBackgroundResource(android.R.drawable.btn_default)
            onDutyButton?.setTextColor(Color.BLACK)
            onDutyButton?.isClickable = true

            drivingButton?.setBackgroundResource(android.R.drawable.btn_default)
            drivingButton?.setTextColor(Color.BLACK)
            drivingButton?.isClickable = true

            sleeperButton?.setBackgroundResource(android.R.drawable.btn_default)
            sleeperButton?.setTextColor(Color.BLACK)
            sleeperButton?.isClickable = true

            offDutyButton?.setBackgroundResource(0)
            offDutyButton?.setTextColor(Color.WHITE)
            offDutyButton?.isClickable = false
        }
    }

    /**
     * The three checks run in order and each may hide more: a past day hides the status buttons,
     * inspect mode hides every control, and the GPS-based preference hides the edit and status
     * buttons. A null date is checked as epoch 0, so it counts as a past day.
     */
    fun updateButtonVisibility(todays: Calendar?) {
        var isTodays = true

        if (todays == null) {
            isTodays = DateUtils.isToday(0)
        } else {
            isTodays = DateUtils.isToday(todays.getTimeInMillis())
        }

        if (!isTodays) {
            editButton?.visibility = View.VISIBLE
            onDutyButton?.visibility = View.GONE
            drivingButton?.visibility = View.GONE
            sleeperButton?.visibility = View.GONE
            offDutyButton?.visibility = View.GONE
        } else {
            editButton?.visibility = View.VISIBLE
            onDutyButton?.visibility = View.VISIBLE
            drivingButton?.visibility = View.VISIBLE
            sleeperButton?.visibility = View.VISIBLE
            offDutyButton?.visibility = View.VISIBLE
        }

        if (isInspectView) {
            editButton?.visibility = View.GONE
            refreshButton?.visibility = View.GONE
            calendarButton?.visibility = View.GONE
            dateText?.visibility = View.GONE
            inspectButton?.visibility = View.GONE
            onDutyButton?.visibility = View.GONE
            drivingButton?.visibility = View.GONE
            sleeperButton?.visibility = View.GONE
            offDutyButton?.visibility = View.GONE
        }

        if (CacheData.getInstance().enableGPSBasedHOS) {
            editButton?.visibility = View.GONE
            onDutyButton?.visibility = View.GONE
            drivingButton?.visibility = View.GONE
            sleeperButton?.visibility = View.GONE
            offDutyButton?.visibility = View.GONE
        }
    }

    /**
     * The dialog cannot be cancelled, so the driver must pick Yes or No; No changes nothing. Yes
     * records the event with the current time and type NEW, adds it to the cache, updates the
     * buttons and stores the status name as the driver_log_status preference.
     */
    private fun showConfirmationDialog(status: String, message: String) {
        AlertDialog.Builder(this).setTitle("Alert").setMessage(message)
            .setPositiveButton(
                android.R.string.yes
            ) { _, _ ->
                if (status.equals(ON_DUTY, ignoreCase = true)) {
                    val calendar = Calendar.getInstance()

                    serviceOrderManager?.saveDriverLogEventInBuffer(
                        "On Duty", "", calendar,
                        NEW
                    )

                    saveLogsInCache(DriverLogsMain.ON_DUTY, calendar);


                    updateButtonViews(DriverLogsMain.ON_DUTY)
                } else if (status.equals(DRIVING, ignoreCase = true)) {
                    val calendar = Calendar.getInstance()
                    serviceOrderManager?.saveDriverLogEventInBuffer(
                        "Driving", "", calendar,
                        NEW
                    )
                    saveLogsInCache(DriverLogsMain.DRIVING, calendar);


                    updateButtonViews(DriverLogsMain.DRIVING)
                } else if (status.equals(SLEEPER, ignoreCase = true)) {
                    val calendar = Calendar.getInstance()
                    serviceOrderManager?.saveDriverLogEventInBuffer(
                        "Sleeper", "", calendar,
                        NEW
                    )
                    saveLogsInCache(DriverLogsMain.SLEEPER, calendar);


                    updateButtonViews(DriverLogsMain.SLEEPER)
                } else if (status.equals(OFF_DUTY, ignoreCase = true)) {
                    val calendar = Calendar.getInstance()
                    serviceOrderManager?.saveDriverLogEventInBuffer(
                        "Off Duty", "", calendar,
                        NEW
                    )
                    saveLogsInCache(DriverLogsMain.OFF_DUTY, calendar);
                    updateButtonViews(DriverLogsMain.OFF_DUTY)
                }
                CacheData.getInstance().setStringPreference("driver_log_status", status)

            }
            .setNegativeButton(
                android.R.string.no
            ) { _, _ ->
            }
            .setCancelable(false).show()
    }

    /**
     * Builds a point in the same four-field form the fetch returns; for example Driving at 14:05
     * becomes ["14:05","1","",epoch seconds]. The point is added to driverLogsPojo and the whole
     * object is written to the cache under the key of today, the shown day, so this depends on a
     * fetch having set driverLogsPojo.
     */
    protected fun saveLogsInCache(event: String, todays: Calendar) {
        val latestLog = ArrayList<String>()
        val timeInMillis = todays.timeInMillis
        val time = Date(timeInMillis)
        val sdf = SimpleDateFormat("HH:mm")

        val sdfTime = sdf.format(time)

        val statusCode: String
        if (event.equals(ON_DUTY, ignoreCase = true)) {
            statusCode = "0"
        } else if (event.equals(DRIVING, ignoreCase = true)) {
            statusCode = "1"
        } else if (event.equals(SLEEPER, ignoreCase = true)) {
            statusCode = "2"
        } else {
            statusCode = "3"
        }
        latestLog.add(sdfTime)
        latestLog.add(statusCode)
        latestLog.add("")
        latestLog.add((timeInMillis / 1000).toString())
        driverLogsPojo?.points?.add(latestLog)
        val dataToCache = DriverLogsCache()
        dataToCache.date = getDateForCache(today)
        dataToCache.logs = Gson().toJson(driverLogsPojo, DriverLogsPojo::class.java)
        DriverLogsCacheDataAccess.saveDriverLogsInCache(dataToCache)

        val month = today?.get(Calendar.MONTH)
        val year = today?.get(Calendar.YEAR)
        val day = today?.get(Calendar.DAY_OF_MONTH)

        if (month != null && year != null && day != null) {
            // The fetch is not forced, so it reads back the entry just written and redraws the
            // chart with the new point.
            FetchAsyncTask(this, year, month, day, false).execute()


        }
    }

    /**
     * Gives year-month-day with a one-based month and no padding; Calendar month index 0 with day
     * 5 gives "<year>-1-5". This must match the date key built in doInBackground for cache lookups
     * to hit.
     */
    fun getDateForCache(today: Calendar?): String {
        return "${today?.get(Calendar.YEAR)}-${(today?.get(Calendar.MONTH) ?: 0) + 1}-${today?.get(
                Calendar.DAY_OF_MONTH
            ) ?: 0}"
    }

    fun backButtonClicked() {
        // formsActivity is a shared static on DriverLogsBaseClassActivity; it is finished together
        // with this screen when it is set.
        if (DriverLogsBaseClassActivity.formsActivity != null) {
            DriverLogsBaseClassActivity.formsActivity?.finish()
        }
        CacheData.getInstance().writeBooleanPreference("refresh_list", false)
        finish()
    }


    override fun onBackPressed() {

        // super finishes this activity, and TabManager then starts in a new task with the old
        // stack cleared.
        super.onBackPressed()
        var tabIntent = Intent().setClass(this, TabManager::class.java)
        tabIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(tabIntent)
        finish()
    }

    /**
     * An instance is registered with the WebView under the name AndroidFunction; it holds the
     * context used to show the toast.
     */
    inner class MyJavaScriptInterface(var mContext: Context) {
        fun showToast(toast: String?) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show()
        }

        fun openAndroidDialog() {
            val myDialog = AlertDialog.Builder(this@DriverLogsMain)
            myDialog.setTitle("DANGER!")
            myDialog.setMessage("You can do what you want!")
            myDialog.setPositiveButton(
                "ON",
                null
            )
            myDialog.show()
        }
    }


    /**
     * Loads one day's log off the main thread, parses it on the main thread and redraws the whole
     * screen. The year, month and day arguments only build the cache key and the request; the
     * points and the date text use the activity's today.
     */
    inner class FetchAsyncTask(
        driverLogsMain: DriverLogsMain,
        year: Int,
        monthOfYear: Int,
        dayOfMonth: Int,
        forceRefresh: Boolean
    ) :
        AsyncTask<String, Void?, String>() {
        var context: Context = driverLogsMain
        var year: Int = year
        var monthOfyear: Int = monthOfYear
        var dayOfMonth: Int = dayOfMonth
        var date: String? = null

        var forceRefresh: Boolean = forceRefresh

        var dialog: ProgressDialog? = null


        override fun onPreExecute() {
            // The indeterminate progress dialog stays up until onPostExecute dismisses it.
            dialog = ProgressDialog.show(context, "", "Please wait...", true);
        }

        override fun doInBackground(vararg params: String?): String? {

            // monthOfyear is zero based, so it is increased by 1 to match the key format of
            // getDateForCache.
            val date = "$year-${monthOfyear + 1}-$dayOfMonth"


            var data: String? = null
            // Sources are tried in order: in inspect mode, a cached entry for today; otherwise the
            // cached entry for this date unless the fetch is forced; otherwise a network fetch
            // whose response is cached under the date.
            if (isInspectView && DriverLogsCacheDataAccess.getDriverLogs(getDateForCache(today)) != null) {
                data =
                    java.lang.String.valueOf(DriverLogsCacheDataAccess.getDriverLogs(getDateForCache(today))?.logs)
            } else if (DriverLogsCacheDataAccess.getDriverLogs(date) != null && !forceRefresh) {
                data = java.lang.String.valueOf(DriverLogsCacheDataAccess.getDriverLogs(date)?.logs)
            } else {
                data = RemoteAPI(this@DriverLogsMain).fetchTruckDriverLogsForDate(date)
                val dataToCache = DriverLogsCache()
                dataToCache.date = date
                dataToCache.logs = data
                DriverLogsCacheDataAccess.saveDriverLogsInCache(dataToCache)
            }


            return data
        }


        /**
         * An exception raised while dismissing the progress dialog is printed and not thrown, so
         * the parse and redraw still run.
         */
        override fun onPostExecute(data: String) {

            try {
                if (dialog != null && dialog!!.isShowing) {
                    dialog!!.dismiss();
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            driverLogsPojo = Gson().fromJson(data, DriverLogsPojo::class.java)
            val todaysPoints = getTodaysLogPoints(driverLogsPojo, today)
            legendNew =
                if (todaysPoints != null) convertString(todaysPoints) else null

            // getTodaysLogPoints runs a second time here, so the cache is read again and points is
            // a separate list from the one behind legendNew.
            points = getTodaysLogPoints(driverLogsPojo, today)
            // A lone point sets the highlighted button and the stored status from its code.
            if (points?.size == 1) {
                val event = points?.get(0)?.get(1)
                event?.let {
                    updateButtonViews(getEventString(event))
                    CacheData.getInstance().setStringPreference("driver_log_status", getEventString(event))
                }
            }

            dateText?.text = "${today?.get(
                Calendar.MONTH
            )?.plus(1)}/${today?.get(Calendar.DAY_OF_MONTH) ?: 0}/${today?.get(Calendar.YEAR) ?: 0}" 


            // Links the page opens are loaded into the same WebView instead of an outside browser.
            // This client is installed on every fetch.
            mybrowser?.setWebViewClient(object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    mybrowser?.loadUrl(url)
                    Log.d("URLTAG", url)
                    return true
                }

                // Handler() is created on the main thread, where this callback runs, so the
                // delayed redraw also runs there.
                override fun onPageFinished(view: WebView, url: String) {
                    // Redraw once the chart page has loaded
                    (Handler()).postDelayed(
                        { refreshGraphByDate(today) },
                        200
                    )
                }
            })
            if (isInspectView) {
                dateText?.text = "${today?.get(
                    Calendar.MONTH
                )?.plus(1)}/${today?.get(Calendar.DAY_OF_MONTH) ?: 0}/${today?.get(Calendar.YEAR) ?: 0}" 

                val date = Utils.getDateAsMMDDYYYY(today)
                println(date)
                val s = "${today?.get(
                    Calendar.MONTH
                )?.plus(1)}/${today?.get(Calendar.DAY_OF_MONTH) ?: 0}/${today?.get(Calendar.YEAR) ?: 0}" 

                // In inspect mode the status text shows the date being inspected in place of the
                // current status.
                statusTextView?.text = "Driver log for $s"
            }
            updateButtonVisibility(today)
            // This draws straight away; when the page has not finished loading yet, the redraw in
            // onPageFinished draws it again.
            refreshGraphByDate(today)

            // The last entry is usually the closing entry added in getPointsInSortedOrder, so its
            // code is the status still in effect. With no points at all the code "0" highlights On
            // Duty.
            var lastEvent = points?.get(points!!.size - 1)?.get(1) ?: "0"
            var eventString = getEventString(lastEvent)
            updateButtonViews(eventString)
        }
    }

    companion object {
        @JvmField
        var ON_DUTY = "On Duty"
        @JvmField
        var DRIVING = "Driving"
        @JvmField
        var SLEEPER = "Sleeper"
        @JvmField
        var OFF_DUTY = "Off Duty"

        @JvmField
        var NEW = "type_new"
        @JvmField
        var DELETE = "type_delete"
        @JvmField
        var EDIT = "type_edit"
    }
}
