/*
 * Adds a new driver log event for one day, or edits or deletes an existing one, keeping that day's
 * events as a JSON cache entry and queuing each change through ServiceOrderManager. onCreate reads
 * either a passed-in log row (edit) or a timestamp extra (add), sets the shared `previous`
 * calendar, and loads the day's DriverLogsPojo from the cache entry keyed by getDateForCache. The
 * time icon opens a picker that moves `previous` once a clash check and a future-time check pass.
 * Done and Delete each go through a confirmation dialog, after which saveButtonClicked or
 * deleteButtonClicked rewrites the whole day entry and finishes. Clash checks rebuild a
 * timestamp-ordered list of the day's rows framed by start and end rows, then compare the
 * candidate time against each row within one minute.
 */
package com.caldetia.servicemanager.driverlogs

import android.app.Activity
import android.app.AlertDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.text.format.DateUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.caldetia.servicemanager.R
import com.caldetia.servicemanager.Utils
import com.caldetia.servicemanager.model.DriverLogsPojo
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.room.dataAccess.DriverLogsCacheDataAccess
import com.caldetia.servicemanager.room.entity.DriverLogsCache
import java.util.Calendar
import java.util.Collections

/**
 * Each log row, both the "list" extra and every entry of DriverLogsPojo.points, is a list of
 * strings: [0] time text as HH:MM, [1] event index as a spinner position, [2] a key sent with
 * buffered events, [3] the event time in epoch seconds. Framing rows built only for clash checks
 * carry an empty key in [2].
 */
class DriverLogsEditActivity: Activity() {
    var dateText: TextView? = null
    var spinner: Spinner? = null
    var deleteEventButton: Button? = null
    var editStartTime: ImageView? = null
    var startTimeText: TextView? = null
    /**
     * The row being edited, from the "list" intent extra. Null means a new log is being added,
     * which hides Delete and makes saving queue NEW instead of EDIT. The old row is removed from
     * the day's points by value, so its contents must equal the stored row.
     */
    var list: List<String>? = null
    /**
     * The moment of the log being added or edited, in milliseconds. It chooses the day's cache
     * key, feeds the clash check and becomes field [3], in seconds, on save. The time picker
     * replaces this object rather than changing it.
     */
    var previous : Calendar? = null
    var doneButton: Button? = null
    var backButton: Button? = null
    /**
     * Set on each getTimeDifference call to the framed row list that call compares against.
     */
    var pointsSorted: List<List<String>>? = null
    var timestamp: Long = 0
    /**
     * The day's rows parsed in onCreate. Save and delete change its points in place and write the
     * whole object back as the day's cache entry.
     */
    var driverLogsPojo: DriverLogsPojo? = null
    var timePickerClicked = false
    var serviceOrderManager: ServiceOrderManager? = null
    var dateTextId: TextView? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.driver_logs_edit_layout)
        serviceOrderManager = ServiceOrderManager(this)
        // Android returns null when this extra is absent, and that null selects the add path
        // below.
        list = intent.getStringArrayListExtra("list");
        dateTextId = findViewById<View>(R.id.dateTextId) as TextView

        dateText = findViewById<View>(R.id.dateText) as TextView
        spinner = findViewById<View>(R.id.eventTypeSpinner) as Spinner
        previous = Calendar.getInstance()

        deleteEventButton = findViewById<View>(R.id.deleteEventButtonId) as Button
        doneButton = findViewById<View>(R.id.doneButtonId) as Button
        backButton = findViewById<View>(R.id.backButton) as Button

        editStartTime = findViewById<View>(R.id.editIconStartTimeId) as ImageView
        startTimeText = findViewById<View>(R.id.startTimeTextId) as TextView
        val currentList = list
        if (currentList != null) {
            // Field [1] restores the spinner and [0] the shown time. A non-numeric [1] or [3]
            // throws here.
            spinner?.setSelection(currentList.get(1).toInt())
            startTimeText?.setText(currentList.get(0))
            // Field [3] is in seconds while Calendar takes milliseconds, so 3600 becomes
            // 3,600,000.
            previous?.timeInMillis = currentList.get(3).toLong()*1000
            // Calendar.MONTH counts from 0, hence the +1: month index 2 is shown as 3. The text is
            // M/D/YYYY without zero padding.
            dateTextId?.setText((previous?.get(Calendar.MONTH)?.plus(1)).toString() + "/" + previous?.get(Calendar.DAY_OF_MONTH) + "/" + previous?.get(Calendar.YEAR))
        } else {
            var extras: Bundle? = intent.getExtras()
            if (extras != null) {
                // Bundle.getLong yields 0 for a missing key, which would start the new log at the
                // epoch.
                val eventTimestamp = extras.getLong("timestamp")
                previous?.timeInMillis = eventTimestamp
            }
            // Delete is hidden because a new log has no stored row to remove.
            deleteEventButton?.visibility = View.GONE
            dateText?.setText("Add Log")
            startTimeText?.setText(getCurrentTimeHHMM(previous))
            dateTextId?.setText((previous?.get(Calendar.MONTH)?.plus(1)).toString() + "/" + previous?.get(Calendar.DAY_OF_MONTH) + "/" + previous?.get(Calendar.YEAR))
        }
        val gson = Gson()
        // The entry is read for the day of previous, so on the edit path this is the day of the
        // row's own timestamp.
        var driverLogs: DriverLogsCache? = DriverLogsCacheDataAccess.getDriverLogs(
            getDateForCache(
                previous
            )
        );
        // When the day has no cache entry (or its logs do not parse), an empty log is started, so
        // a new log is added to it and saved as the day's entry.
        driverLogsPojo = gson.fromJson(driverLogs?.logs, DriverLogsPojo::class.java) ?: DriverLogsPojo()
        editStartTime?.setOnClickListener(View.OnClickListener { editStartTimeCalled() })
        backButton?.setOnClickListener(View.OnClickListener { finish() })
        // Done and Delete only open confirmation dialogs. The writes happen in saveButtonClicked
        // and deleteButtonClicked after Yes.
        doneButton?.setOnClickListener(View.OnClickListener { saveConfirmDialog() })
        deleteEventButton?.setOnClickListener(View.OnClickListener { deleteConfirmationDialog() })

    }

    /**
     * Builds the cache key as year-month-day with a 1-based month and no zero padding, so month
     * index 0 and day 7 give a key ending in "-1-7". getPointsInSortedOrder builds the same key on
     * its own, so both formats must stay in step for a day to find its entry.
     */
    fun getDateForCache(cal: Calendar?): String {
        return cal?.get(Calendar.YEAR).toString() + "-" + ((cal?.get(Calendar.MONTH) ?: 0) + 1) + "-" + (cal?.get(
            Calendar.DAY_OF_MONTH
        ) ?: "")
    }


    /**
     * Formats the hour and minute as 24-hour HH:MM with zero padding, so 9 and 5 give "09:05". A
     * null calendar gives "00:00".
     */
    private fun getCurrentTimeHHMM(datePickerTime: Calendar?): CharSequence {
        var hour: String = datePickerTime?.get(Calendar.HOUR_OF_DAY)?.let { if (it <10 ) "0$it" else it.toString() } ?: "00"
        var min: String = datePickerTime?.get(Calendar.MINUTE)?.let { if (it <10 ) "0$it" else it.toString() } ?: "00"
        return "$hour:$min"
    }

    /**
     * Removes the row equal to the edited one (element-by-element list equality), rewrites the day
     * entry under the key of previous, then queues a DELETE carrying key [2]. The event time
     * passed is the current time, not the log's time.
     */
    protected fun deleteButtonClicked(){
        driverLogsPojo?.points?.remove(list)

        var driverLogs = DriverLogsCache();
        driverLogs.date = getDateForCache(previous);
        driverLogs.logs = Gson().toJson(driverLogsPojo, DriverLogsPojo::class.java);
        DriverLogsCacheDataAccess.saveDriverLogsInCache(driverLogs);
        // The event name comes from the spinner's current position, which may differ from the
        // stored [1] if the user changed it before deleting.
        serviceOrderManager?.saveDriverLogEventInBuffer(getEventString(spinner?.selectedItemPosition.toString()), list?.get(2), Calendar.getInstance(), DriverLogsMain.DELETE);
        finish();
    }

    /**
     * Because the dialog cannot be cancelled, it closes only through Yes, which deletes and
     * finishes, or No, which changes nothing.
     */
    fun deleteConfirmationDialog(){
        AlertDialog.Builder(this).apply {
            setTitle("Please confirm !")
            setMessage("Are you sure you want to delete this log ?")
            setPositiveButton(android.R.string.yes) { dialog, which ->
                deleteButtonClicked()
            }
            setNegativeButton(android.R.string.no) { dialog, which ->
            }
            setCancelable(false)
        }.show()
    }

    /**
     * Same non-cancelable pattern; only Yes reaches saveButtonClicked.
     */
    fun saveConfirmDialog(){
        AlertDialog.Builder(this).apply {
            setTitle("Please confirm !")
            setMessage("Are you sure you want to save this log ?")
            setPositiveButton(android.R.string.yes) { dialog, which ->
                saveButtonClicked()
            }
            setNegativeButton(android.R.string.no) { dialog, which ->
            }
            setCancelable(false)
        }.show()
    }

    /**
     * Shows a toast and keeps the screen open when getTimeDifference finds a clash at previous.
     * Otherwise it builds the new four-field row, swaps it for the old one, rewrites the day
     * entry, queues EDIT or NEW and finishes.
     */
    protected fun saveButtonClicked(){

        if(getTimeDifference(previous)){
            var values :ArrayList<String> = ArrayList<String>();
            // The trim predicate removes leading and trailing spaces and control characters, not
            // only spaces.
            var startTime = startTimeText?.text.toString().trim { it <= ' ' };

            values.add(startTime)
            values.add(spinner?.selectedItemPosition.toString())
            // Key [2]: an edit keeps the original row's key so buffered edits refer to the same
            // log, while a new log uses its own time in seconds, so 3,600,000 ms gives "3600".
            list?.let {
                values.add(it.get(2))
            } ?: run {
                values.add(previous?.timeInMillis?.div(1000).toString())
            }
            values.add(previous?.timeInMillis?.div(1000).toString())
            // Removing before adding makes an edit replace its row instead of leaving both the old
            // and the new row.
            driverLogsPojo?.points?.remove(list)
            driverLogsPojo?.points?.add(values)

            var driverLogs = DriverLogsCache();
            driverLogs.date = getDateForCache(previous);
            driverLogs.logs = Gson().toJson(driverLogsPojo, DriverLogsPojo::class.java);
            DriverLogsCacheDataAccess.saveDriverLogsInCache(driverLogs);
            // Only list decides between EDIT and NEW. Both pass previous as the event time, and
            // NEW passes previous in seconds as its key, matching field [2] above.
            if (list != null) {
                System.out.println("Getting timestamp :" + previous?.timeInMillis?.div(1000));
                previous?.let {
                    serviceOrderManager?.saveDriverLogEventInBuffer(getEventString(spinner?.selectedItemPosition.toString()), list?.get(2), it, DriverLogsMain.EDIT);
                }
            } else {
                previous?.let {
                    serviceOrderManager?.saveDriverLogEventInBuffer(getEventString(spinner?.selectedItemPosition.toString()), previous?.timeInMillis?.div(1000).toString(), it, DriverLogsMain.NEW);
                }
            }
            finish();
        }else {
            Toast.makeText(this, "Events at the same time restricted!", Toast.LENGTH_LONG).show();
        }
    }

    // Returns false when the given time clashes with an existing log of that day (within a minute).
    private fun getTimeDifference(previous2: Calendar?): Boolean {
        // The sorted in-memory timestamps decide which cached rows appear and in what order.
        // getPointsInSortedOrder then adds the start and end framing rows for the candidate's day.
        var totalList: List<Long>? = driverLogsPojo?.points?.let { getAllTimeStamp(it) };
        totalList?.let { Collections.sort(it) }
        pointsSorted = totalList?.let { getTodaysTimeStamp(it) }?.let {getPointsInSortedOrder(it, previous2)};
        var count = 0
        pointsSorted?.let {
            for (i in it.indices){
                    // Field [3] is seconds, so it is scaled to milliseconds before comparing. A
                    // null calendar compares against 0. Any gap under 60,000 ms counts as near.
                    if(Math.abs(pointsSorted!!.get(i).get(3).toLong()*1000 - (previous2?.timeInMillis ?: 0L)) < 60000L || Math.abs(pointsSorted!!.get(i).get(3).toLong()*1000 - (previous2?.timeInMillis ?: 0L)) == 0L){
                        count++
                        if(count==2){
                            return false;
                        }
                        // An exact millisecond match on the first near row accepts an edit,
                        // because the edited row matches its own time, and rejects an add.
                        if(Math.abs(pointsSorted!!.get(i).get(3).toLong()*1000 - (previous2?.timeInMillis ?: 0L)) == 0L){
                            if(list != null){
                                return true;
                            }else{
                                return false;
                            }
                        }
                        // An add next to a real log (non-empty key) is rejected. Adding at
                        // 10:00:30 beside a 10:00:00 log gives a 30,000 ms gap, count 1 and a key,
                        // so false. Near framing rows, and for edits a single non-exact neighbour,
                        // pass on to the next row.
                        if(list == null && pointsSorted!!.get(i).get(2).isNotEmpty()){
                            return false;
                        }
                    }
            }
        };

        return true;
    }

    // Builds the day's points framed by a start-of-day entry and an end-of-day (or current time) entry.
    private fun getPointsInSortedOrder(
        timestampArray: List<Long>,
        cal: Calendar?
    ): List<List<String>> {
        // Has three cases by the day's cache entry: rows present, entry present but empty, or no
        // entry. Each case starts with a 00:00 row at local midnight in seconds, and the end row
        // differs by case. cal must be non-null, since each clone is cast to Calendar.
        var listOfPoints : ArrayList<List<String>> = ArrayList<List<String>>();
        var date: String = cal?.get(Calendar.YEAR).toString() + "-" + ((cal?.get(Calendar.MONTH) ?: 0) + 1) + "-" + (cal?.get(
            Calendar.DAY_OF_MONTH
        ) ?: 0);
        // The entry is re-read here for the day of cal rather than taken from driverLogsPojo.
        if(DriverLogsCacheDataAccess.getDriverLogs(date) != null){
            val points : List<List<String>>? = Gson().fromJson(DriverLogsCacheDataAccess.getDriverLogs(date)?.logs, DriverLogsPojo::class.java)?.points

            if(!points.isNullOrEmpty()){
                Collections.sort(getAllTimeStamp(Gson().fromJson(DriverLogsCacheDataAccess.getDriverLogs(date)?.logs, DriverLogsPojo::class.java).points!!))

                // startCal is cal moved to 00:00:00.000 of the same day, and its value in seconds
                // frames the start.
                val startCal = cal?.clone() as Calendar
                synchronized(startCal) {
                    startCal.time = cal?.time
                    startCal.set(Calendar.HOUR_OF_DAY, 0)
                    startCal.set(Calendar.MILLISECOND, 0)
                    startCal.set(Calendar.SECOND, 0)
                    startCal.set(Calendar.MINUTE, 0)
                }

                if(points.size>2){
                    points.get(0).get(0).equals(points.get(1).get(0),true)
                }
                // The start row takes the first stored row's event index when that row is itself
                // at 00:00, and otherwise index 3, which getEventString reads as Off Duty.
                // points[0] is the first row as stored, not the earliest.
                if(points.get(0).get(0).equals("00:00",true)){
                    val timeStampList : ArrayList<String> = ArrayList()
                    timeStampList.add("00:00");

                    timeStampList.add(points.get(0).get(1));

                    timeStampList.add("");

                    timeStampList.add((startCal.timeInMillis / 1000).toString());

                    listOfPoints.add(timeStampList);
                }else{
                    val timeStampList : ArrayList<String> = ArrayList()
                    timeStampList.add("00:00");

                    timeStampList.add("3");

                    timeStampList.add("");

                    timeStampList.add((startCal.timeInMillis / 1000).toString());

                    listOfPoints.add(timeStampList);
                }

                // For every sorted timestamp, each cached row whose [3] equals it as text is
                // appended, so the result follows timestamp order. Rows with two or fewer fields
                // are skipped.
                for (i in timestampArray.indices){
                    for (j : Int in points.indices){
                        if(points.get(j).size > 2) {
                            if (timestampArray.get(i).toString().equals(points.get(j).get(3), true)) {

                                    listOfPoints.add(points.get(j));

                            }
                        }
                    }
                }

                // For any day other than today, the end row sits at 23:59:59.999, which becomes
                // 23:59:59 once truncated to whole seconds. Its time text is copied from the last
                // stored row.
                if(!DateUtils.isToday(cal!!.getTimeInMillis())){
                    val endCal = cal.clone() as Calendar
                    synchronized(endCal) {
                        endCal.time = cal.time
                        endCal.set(Calendar.HOUR_OF_DAY, 23)
                        endCal.set(Calendar.MILLISECOND, 999)
                        endCal.set(Calendar.SECOND, 59)
                        endCal.set(Calendar.MINUTE, 59)
                    }

                    val timeStampList : ArrayList<String> = ArrayList()
                    timeStampList.add(points.get(points.size - 1).get(0));

                    // When the last stored row is already a 23:59 row, the end row takes the event
                    // index of the row before it (or of that same row if it is the only one).
                    // Otherwise it takes the last row's index.
                    if(points.get(points.size - 1).get(0).equals("23:59",true)){
                        if(points.size > 1) {
                            timeStampList.add(
                                points.get(
                                    points.size - 2
                                ).get(1)
                            )
                        }else{
                            timeStampList.add(
                                points.get(
                                    points.size - 1
                                ).get(1)
                            )
                        }
                    }else{
                        timeStampList.add(points.get(points.size - 1).get(1));
                    }

                    timeStampList.add("");

                    timeStampList.add((endCal.timeInMillis / 1000).toString());

                    listOfPoints.add(timeStampList);

                }else{
                    // For today the end row is the candidate time itself, as HH:MM and whole
                    // seconds, with the last row's event index. The candidate is therefore always
                    // within a minute of this row, so any earlier near row on today's date makes
                    // this the second match.
                    val timeStampList : ArrayList<String> = ArrayList<String>();
                    timeStampList.add(getCurrentTimeHHMM(cal).toString());

                    timeStampList.add(points.get(points.size - 1).get(1));

                    timeStampList.add("");

                    timeStampList.add((cal.timeInMillis / 1000).toString());

                    listOfPoints.add(timeStampList);

                }

            }else{

                // The entry exists but holds no rows: both framing rows use index 3, and the end
                // row keeps "23:59" as its text. Its time is 23:59:59 for another day and the
                // current time for today.
                val startCal = cal?.clone() as Calendar
                synchronized(startCal) {
                    startCal.time = cal?.time
                    startCal.set(Calendar.HOUR_OF_DAY, 0)
                    startCal.set(Calendar.MILLISECOND, 0)
                    startCal.set(Calendar.SECOND, 0)
                    startCal.set(Calendar.MINUTE, 0)
                }
                val timeStampList : ArrayList<String> = ArrayList()
                timeStampList.add("00:00");

                timeStampList.add("3");

                timeStampList.add("");

                timeStampList.add((startCal.timeInMillis / 1000).toString());

                listOfPoints.add(timeStampList);

                if(!DateUtils.isToday(cal!!.getTimeInMillis())){
                    val endCal = cal.clone() as Calendar
                    synchronized(endCal) {
                        endCal.time = cal.time
                        endCal.set(Calendar.HOUR_OF_DAY, 23)
                        endCal.set(Calendar.MILLISECOND, 999)
                        endCal.set(Calendar.SECOND, 59)
                        endCal.set(Calendar.MINUTE, 59)
                    }

                    val endTimeStampList : ArrayList<String> = ArrayList()
                    endTimeStampList.add("23:59");

                    endTimeStampList.add("3");

                    endTimeStampList.add("");

                    endTimeStampList.add((endCal.timeInMillis / 1000).toString());

                    listOfPoints.add(endTimeStampList);

                }else{
                    val endCal = cal.clone() as Calendar
                    synchronized(endCal) {
                        endCal.time = cal.time
                        endCal.set(Calendar.HOUR_OF_DAY, 23)
                        endCal.set(Calendar.MILLISECOND, 999)
                        endCal.set(Calendar.SECOND, 59)
                        endCal.set(Calendar.MINUTE, 59)
                    }

                    val endTimeStampList : ArrayList<String> = ArrayList()
                    endTimeStampList.add("23:59");

                    endTimeStampList.add("3");

                    endTimeStampList.add("");

                    endTimeStampList.add((Calendar.getInstance().timeInMillis / 1000).toString());

                    listOfPoints.add(endTimeStampList);

                }
            }
        }else{

            // With no entry for the day, the start row has an empty event index. An end row (23:59
            // text, current time) is added only when cal is today, so other days get the start row
            // alone.
            val startCal = cal?.clone() as Calendar
            synchronized(startCal) {
                startCal.time = cal?.time
                startCal.set(Calendar.HOUR_OF_DAY, 0)
                startCal.set(Calendar.MILLISECOND, 0)
                startCal.set(Calendar.SECOND, 0)
                startCal.set(Calendar.MINUTE, 0)
            }
            val timeStampList : ArrayList<String> = ArrayList<String>()
            timeStampList.add("00:00");

            timeStampList.add("");

            timeStampList.add("");

            timeStampList.add((startCal.timeInMillis / 1000).toString());

            listOfPoints.add(timeStampList);

            if(DateUtils.isToday(cal!!.getTimeInMillis())){
                val endCal = cal.clone() as Calendar
                synchronized(endCal) {
                    endCal.time = cal.time
                    endCal.set(Calendar.HOUR_OF_DAY, 23)
                    endCal.set(Calendar.MILLISECOND, 999)
                    endCal.set(Calendar.SECOND, 59)
                    endCal.set(Calendar.MINUTE, 59)
                }

                    val endTimeStampList : ArrayList<String> = ArrayList<String>()
                    endTimeStampList.add("23:59");

                    endTimeStampList.add("3");

                    endTimeStampList.add("");

                    endTimeStampList.add((Calendar.getInstance().timeInMillis / 1000).toString());

                    listOfPoints.add(endTimeStampList);

            }
        }

        return listOfPoints;
    }

    /**
     * Returns a new list holding every given timestamp in the same order.
     */
    private fun getTodaysTimeStamp(timestampArray: List<Long>): List<Long>?  {
        var startOfDaytimeStamp : Long = Utils.getDayStart(previous).getTimeInMillis()/1000
        var endOfDaytimeStamp : Long = Utils.getDayEnd(previous).getTimeInMillis()/1000

        val listDatewise: ArrayList<Long> = ArrayList();
        for (i in timestampArray.indices){
            listDatewise.add(timestampArray.get(i));

        }

        return listDatewise;

    }

    /**
     * Collects field [3] as a Long, in epoch seconds, from every row with more than two fields. A
     * non-numeric field throws NumberFormatException.
     */
    private fun getAllTimeStamp(points: List<List<String>>): List<Long> {

        val timeStampList: ArrayList<Long> = ArrayList();
        for (i in points.indices){
            if(points.get(i).size > 2){
                timeStampList.add(points.get(i).get(3).toLong());
            }
        }

        return timeStampList;
    }

    /**
     * Maps a spinner position given as text to the event name sent with buffered events: "0" On
     * Duty, "1" Driving, "2" Sleeper, and any other value, including the framing rows' "3", Off
     * Duty.
     */
    private fun getEventString(string: String): String {
        return if (string.equals("0", true)) "On Duty" else if (string.equals(
                "1",
                true
            )
        ) "Driving" else if (string.equals("2", true)) "Sleeper" else "Off Duty"
    }

    /**
     * The picker opens at the current clock time, not the log's time. The chosen hour and minute
     * are applied to the edited row's original time, or to previous when adding, which keeps that
     * day and its seconds and milliseconds.
     */
    protected fun editStartTimeCalled(){
        val currentTime = Calendar.getInstance()
        val hour = currentTime.get(Calendar.HOUR_OF_DAY)
        val minute = currentTime.get(Calendar.MINUTE)

        var timePickerDialog = TimePickerDialog(this,
            TimePickerDialog.OnTimeSetListener { timePicker, selectedHour, selectedMinute ->
                var date = Calendar.getInstance();
                timePickerClicked = true
                list?.let {
                    date.setTimeInMillis(it.get(3).toLong()*1000);
                } ?: run {
                    date.setTimeInMillis(previous?.getTimeInMillis() ?: 0L)
                }
                date.set(Calendar.HOUR_OF_DAY, selectedHour)
                date.set(Calendar.MINUTE, selectedMinute)

                // On a clash a toast is shown and previous and the shown time stay unchanged.
                if(getTimeDifference(date)){

                    val now = Calendar.getInstance().time
                    var inputDate = date.time
                    // For today a time is accepted when it is earlier than now or less than a
                    // minute from now, so a time 20 seconds ahead passes while one 2 minutes ahead
                    // is refused. Times on other days skip this check.
                    if(DateUtils.isToday(date.getTimeInMillis())){
                        var timeDiff :Long = Math.abs(date.getTimeInMillis() - Calendar.getInstance().getTimeInMillis());
                        if (inputDate.before(now) || timeDiff < 60000L) {
                            System.out.println("************Time difference************:" + timeDiff);
                            System.out.println("Date specified [$inputDate] is before today [$now]")
                            previous = date;
                            // The shown text comes from the picker's own hour and minute,
                            // zero-padded to HH:MM like getCurrentTimeHHMM.
                            var strHrsToShow: String = if (timePicker.getCurrentHour() < 10) "0"+timePicker.getCurrentHour() else timePicker.getCurrentHour().toString()
                            var strMinToShow: String = if (timePicker.getCurrentMinute() < 10) "0" + timePicker.getCurrentMinute() else timePicker.getCurrentMinute().toString()

                            startTimeText?.setText(strHrsToShow + ":" + strMinToShow)
                        }else{
                            System.out.println("Date specified [$inputDate] is NOT before today [$now]")
                            Toast.makeText(this, "Future time selection is restricted!", Toast.LENGTH_LONG).show();
                        }
                    }else{
                        System.out.println("Date specified [$inputDate] is before today [$now]")
                        previous = date;
                        var strHrsToShow: String = if (timePicker.getCurrentHour() < 10) "0"+timePicker.getCurrentHour() else timePicker.getCurrentHour().toString()
                        var strMinToShow: String = if (timePicker.getCurrentMinute() < 10) "0" + timePicker.getCurrentMinute() else timePicker.getCurrentMinute().toString()

                        startTimeText?.setText(strHrsToShow + ":" + strMinToShow)
                    }
                }else{
                    Toast.makeText(this, "Two event at same time restricted!", Toast.LENGTH_LONG).show();
                }
            }, hour, minute, true)
        timePickerDialog.setTitle("Select Time")
        timePickerDialog.show();

    }

}
