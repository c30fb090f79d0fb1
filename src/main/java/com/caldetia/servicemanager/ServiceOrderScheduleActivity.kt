/*
 * Shows a service order's time window and lets the user change it or request a pre-call. The order
 * is looked up through ServiceOrderManager using the "order_id" intent extra, and its stored start
 * and end times are rendered into two labels through getTimeString. Tapping either label opens a
 * 12-hour TimePickerDialog that writes the chosen time back into that label. The update button
 * parses both labels, rejects a start later than the end, then asks for confirmation and runs
 * UpdateWindowTime, which sends the label text to RemoteAPI off the main thread. The precall
 * button follows the same confirm-then-AsyncTask path with PreCall, and the tab icons pass the
 * order id to other screens through toStartActivity.
 */
package com.caldetia.servicemanager

import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderManager

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.StringTokenizer

/**
 * The view fields and serviceOrder are filled in onCreate, and every click handler and the two
 * AsyncTasks below read them from there.
 */
class ServiceOrderScheduleActivity : ServiceOrderBase() {
    private var backButton: ImageButton? = null
    var precallButtonId: Button? = null
    var updateButtonId: Button? = null
    var windowStartTimeId: TextView? = null
    var windowEndTimeId: TextView? = null

    private var detailButton: ImageView? = null

    override var formsButton: ImageView? = null
    override var imagesButton: ImageView? = null
    override var notesButton: ImageView? = null

    var servicesButton: Button? = null

    /**
     * Set to the current hour and minute each time showTimePicker runs, and passed to the picker
     * as its starting time.
     */
    private var mHour = 0
    private var mMinute = 0

    private var mYear = 0
    private var mMonth = 0
    private var mDay = 0

    /**
     * Key from the launching intent; UpdateWindowTime converts it to a string to look up the
     * schedule id, so it stays null when the intent had no extras.
     */
    var order_id: String? = null

    override var serviceOrder: ServiceOrder? = null
    var serviceOrderManager: ServiceOrderManager? = null

    public override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)
        setContentView(R.layout.service_order_schedule_layout)
        setupToolBar()
        setScheduleButtonActive()

        backButton = findViewById<ImageButton>(R.id.backButton)
        precallButtonId = findViewById<Button>(R.id.precallButtonId)
        updateButtonId = findViewById<Button>(R.id.updateButtonId)

        schedule_button = findViewById<ImageView>(R.id.schedule_button)
        formsButton = findViewById<ImageView>(R.id.forms_button)
        notesButton = findViewById<ImageView>(R.id.notes_button)
        detailButton = findViewById<ImageView>(R.id.details_button)
        imagesButton = findViewById<ImageView>(R.id.images_button)
        paymentButton = findViewById<ImageView>(R.id.payment_button)
        servicesProvidedButton = findViewById<ImageView>(R.id.services_provided_button)
        windowStartTimeId = findViewById<TextView>(R.id.windowStartTimeId)
        windowEndTimeId = findViewById<TextView>(R.id.windowEndTimeId)

        val extras = intent.extras
        // The manager is always created, but serviceOrder is loaded only when extras exist;
        // otherwise it stays null and updateButtonClicked, toStartActivity and
        // servicesProvidedButtonClicked do nothing.
        serviceOrderManager = ServiceOrderManager(this)
        if (extras != null) {
            order_id = extras.getString("order_id")
            serviceOrder = serviceOrderManager!!.getServiceOrder(order_id)
        }
        // The three badge counts read serviceOrder, so they must run after it is loaded.
        imageCount()
        notesCount()
        formsCount()

        // A null order or null stored time leaves the label with null text, and no conversion runs
        // for it.
        windowStartTimeId?.text = serviceOrder?.time_window_start?.let { getTimeString(it) }
        windowEndTimeId?.text =  serviceOrder?.time_window_end?.let { getTimeString(it) }

        // Each label is both the display and the input: the picker writes into it, and the update
        // flow later parses and sends its text.
        windowStartTimeId?.setOnClickListener {
            showTimePicker(windowStartTimeId)
        }
        windowEndTimeId?.setOnClickListener {
            showTimePicker(windowEndTimeId)
        }

        detailButton?.setOnClickListener {
            detailsButtonClicked()
        }

        servicesProvidedButton?.setOnClickListener {
            servicesProvidedButtonClicked()
        }

        notesButton?.setOnClickListener {
            notesButtonClicked()
        }

        imagesButton?.setOnClickListener {
            imagesButtonClicked()
        }

        formsButton?.setOnClickListener {
            formsButtonClicked()
        }

        // The start time must not be after the end time before an update is offered
        updateButtonId?.setOnClickListener {
            val sdf = SimpleDateFormat("hh:mm aa", Locale.US)
            try{
                // "hh:mm aa" parses both times onto the same default day. A window that runs past
                // midnight, such as 11:00 PM to 01:00 AM, is therefore rejected, while equal times
                // pass. The AM/PM markers are read as the English "AM" and "PM" this screen writes.
                val startTime: Date = sdf.parse(windowStartTimeId?.text as String)
                val endTime = sdf.parse(windowEndTimeId?.text as String)

                if(startTime.time > endTime.time){
                    // The exit_dialog layout is reused as a one-button alert by hiding map_button
                    // and relabelling detail_button as Ok.
                    val exitDialog = Dialog(this)
                    exitDialog.setContentView(R.layout.exit_dialog)
                    exitDialog.setTitle("Alert")
                    var titleText = exitDialog.findViewById(android.R.id.title) as TextView?

                    titleText?.textSize = resources.getDimension(R.dimen.dialog_title_text_size)

                    exitDialog.setCancelable(true)
                    val cancelButton = exitDialog.findViewById<Button>(R.id.detail_button)
                    val okButton = exitDialog.findViewById<Button>(R.id.map_button)
                    okButton.setVisibility(View.GONE)
                    cancelButton.setText("Ok")

                    val headerLabel = exitDialog.findViewById<TextView>(R.id.headerText)
                    val dividerImage =
                        exitDialog.findViewById<ImageView>(R.id.divider_image_1)

                    // This overrides the setCancelable(true) above, and the key listener consumes
                    // every key including Back, so only the Ok button closes the alert.
                    exitDialog.setCancelable(false)
                    dividerImage.visibility = View.VISIBLE
                    headerLabel.text = "Window Start Time should be less than Window End Time"
                    cancelButton.setOnClickListener { exitDialog.cancel() }
                    okButton.setOnClickListener { exitDialog.cancel() }
                    exitDialog.setOnKeyListener { dialog, keyCode, event -> true }
                    exitDialog.show()
                }else{
                    updateButtonClicked()
                }
            } catch (e: ParseException) {
                e.printStackTrace()
                Utils.showErrorMessage(
                    this,
                    "Invalid Time",
                    "Please select the window start and end times again."
                )
            }
        }

        precallButtonId?.setOnClickListener {
            makePreCall()
        }

        backButton?.setOnClickListener {
            backButtonClicked()
        }
    }

    // Converts a stored window time into a 12-hour "hh:mm suffix" display string
    fun getTimeString(date: String?): String{
        // Expects a time token and a suffix token separated by a space; fewer tokens make
        // nextToken throw, and a non-numeric hour makes toInt throw.
        var st = StringTokenizer(date, " ")
        val time = st.nextToken()
        val am = st.nextToken()

        st = StringTokenizer(time, ":")
        val hour = st.nextToken()
        var h =hour.toInt()
        val minute = st.nextToken()
        // Only hours above 12 are shifted and the suffix is copied unchanged, so "14:30 PM"
        // becomes "02:30 PM" while "00:15 AM" stays "00:15 AM".
        if(h > 12){
            h -= 12
        }

        var hr = ""
        // Padding keeps two hour digits so the label matches the "hh:mm aa" pattern the update
        // button parses.
        if(h < 10)
            hr = "0$h"
        else
            hr = "" + h
        return "$hr:$minute $am"
    }

    /**
     * Confirms before sending the pre-call: detail_button starts PreCall and map_button closes.
     * The key listener consumes every key, including Back, so one of the two buttons must be
     * pressed.
     */
    protected fun makePreCall(){
        val exitDialog = Dialog(this)
        exitDialog.setContentView(R.layout.exit_dialog)
        exitDialog.setTitle("Schedule")
        exitDialog.setCancelable(true)
        val confirmButton = exitDialog.findViewById<Button>(R.id.detail_button)
        val closeButton = exitDialog.findViewById<Button>(R.id.map_button)
        val headerLabel = exitDialog.findViewById<TextView>(R.id.headerText)
        headerLabel.text = resources.getString(R.string.precall_confirm)
        confirmButton.setOnClickListener {
            // The task runs before the dialog is dismissed, and its progress dialog is shown on
            // this activity.
            PreCall(this).execute()
            exitDialog.dismiss()
        }

        closeButton.setOnClickListener {
            exitDialog.dismiss()
        }
        exitDialog.setOnKeyListener { dialog, keyCode, event -> true }
        exitDialog.show()
    }

    /**
     * Does nothing when no order was loaded. The window times are not captured here;
     * UpdateWindowTime reads the labels when it runs.
     */
    protected fun updateButtonClicked(){

        if (serviceOrder != null) {
            val exitDialog = Dialog(this)
            exitDialog.setContentView(R.layout.exit_dialog)
            exitDialog.setTitle("Please confirm")
            var titleText = exitDialog.findViewById(android.R.id.title) as TextView?

            titleText?.textSize = resources.getDimension(R.dimen.dialog_title_text_size)

            exitDialog.setCancelable(true)
            val confirmButton = exitDialog.findViewById<Button>(R.id.detail_button)
            val closeButton = exitDialog.findViewById<Button>(R.id.map_button)
            val headerLabel = exitDialog.findViewById<TextView>(R.id.headerText)
            val dividerImage =
                exitDialog.findViewById<ImageView>(R.id.divider_image_1)

            // As in the alert above, this replaces the earlier setCancelable(true), and the key
            // listener blocks Back, so one of the two buttons must close the dialog.
            exitDialog.setCancelable(false)
            dividerImage.visibility = View.VISIBLE
            headerLabel.text = "Are you sure want to update the window time ?"
            confirmButton.setOnClickListener {
                UpdateWindowTime(this).execute()
                exitDialog.cancel()
            }
            closeButton.setOnClickListener { exitDialog.cancel() }
            exitDialog.setOnKeyListener { dialog, keyCode, event -> true }
            exitDialog.show()

        }
    }
    /**
     * Opens a dark 12-hour picker preset to the current time; the chosen value goes only into the
     * given label.
     */
    protected fun showTimePicker(text: TextView?){
        val calendar = Calendar.getInstance()
        mHour =calendar.get(Calendar.HOUR_OF_DAY);
        mMinute =calendar.get(Calendar.MINUTE);

        val timeDialog = TimePickerDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK,
            TimePickerDialog.OnTimeSetListener() { timePicker, hourOfDay, minute ->
                var m = ""
                var hr = ""
                var hour = hourOfDay
                var am = "PM"

                // Converts the picker's 24-hour value: 0 becomes 12 AM, 1 to 11 stay AM, 12 is PM,
                // and 13 to 23 drop by 12 and stay PM. For example, hourOfDay 15 with minute 5
                // gives "03:05 PM".
                if (hour > 12) {
                    hour -= 12
                }else if(hour == 12){
                    am = "PM"
                }else if(hour == 0){
                    hour += 12
                    am = "AM"
                }else{
                    am = "AM"
                }
                if(minute < 10)
                    m = "0$minute"
                else
                    m = minute.toString()

                val tp = timePicker.getChildAt(0) as ViewGroup
                if(hour < 10)
                    hr = "0$hour"
                else
                    hr = ""+hour

                text?.text = "$hr:$m $am"
            }, mHour, mMinute, false)
        // With cancelling off, Back does not close the picker, so only its own buttons do.
        timeDialog.setCancelable(false)
        timeDialog.show()
    }

    /**
     * Opens the advanced template screen only when cacheData exists and enables advanced forms;
     * otherwise it opens the standard forms screen.
     */
    private fun formsButtonClicked() {
        val cacheData = cacheData
        if (cacheData != null && cacheData.enableAdvanceForms) {
            toStartActivity("com.caldetia.servicemanager.service_order_advanced_form_template")
        } else {
            toStartActivity("com.caldetia.servicemanager.service_order_forms")
        }
    }

    private fun notesButtonClicked() {
        toStartActivity("com.caldetia.servicemanager.service_order_description")
    }

    override fun surveyButtonClicked() {
        toStartActivity("com.caldetia.servicemanager.service_order_survey_screen")
    }

    override fun detailsButtonClicked() {
        toStartActivity("com.caldetia.servicemanager.service_order_detail")
    }

    private fun imagesButtonClicked() {
        toStartActivity("com.caldetia.servicemanager.service_order_images")
    }

    /**
     * With no order nothing happens. Otherwise the order's own rules decide: the services screen
     * if shouldGoToServicesScreen holds, else the signature screen once the order is started or
     * later, else an error asking the user to mark it started.
     */
    private fun servicesProvidedButtonClicked() {

        if (serviceOrder != null) {
            if (serviceOrder?.shouldGoToServicesScreen() == true)
                toStartActivity("com.caldetia.servicemanager.service_order_services")
            else {
                if (serviceOrder?.startedOrBetter() == true) {
                    toStartActivity("com.caldetia.servicemanager.signature_activity")
                } else {
                    Utils.showErrorMessage(
                        this,
                        "Service Order Not Started",
                        "Please mark this Service Order as \"Started\"."
                    )
                }
            }
        }

    }

    /**
     * Starts the target screen through an implicit intent on the action string, carrying the order
     * id, then finishes this activity so Back does not return here. Nothing happens when no order
     * is loaded.
     */
    override fun toStartActivity(action: String) {
        if (serviceOrder != null) {
            val intent = Intent(action)
            intent.putExtra("order_id", serviceOrder?.id)
            startActivity(intent)
            finish()
        }
    }

    fun backButtonClicked() {
        finish()
    }

    /**
     * A count of 0 hides the badge. Other counts are shown as text, and counts above 20 switch to
     * smaller text reading "20+", so 15 shows "15" and 25 shows "20+".
     */
    override fun imageCount() {
        val imageCount = serviceOrder?.images?.size

        val imageCountText = findViewById(R.id.imageCountText) as TextView
        if (imageCount == 0) {
            imageCountText.setVisibility(View.GONE)
        } else {
            imageCountText.setVisibility(View.VISIBLE)

            imageCountText.text = imageCount.toString()
            imageCountText.setBackgroundResource(R.drawable.count_bg)
            if (imageCount != null && imageCount > 9) {
                imageCountText.setBackgroundResource(R.drawable.count_bg)
                if (imageCount > 20) {
                    imageCountText.setTextSize(10.0f)
                    imageCountText.setText("20+")
                }
            }
        }
    }

    /**
     * Whether the badge is hidden is decided by Utils.isFormsCountVisible with the application
     * cast to CacheData. Shown counts follow the same "20+" cap as the image badge.
     */
    override fun formsCount() {
        val formsCount = serviceOrder?.forms?.size
        val formsCountText = findViewById(R.id.formsCountText) as TextView
        if (formsCount != null && !Utils.isFormsCountVisible(formsCount, application as CacheData)) {
            formsCountText.setVisibility(View.GONE)
        } else {

            formsCountText.setVisibility(View.VISIBLE)
            formsCountText.text = formsCount.toString()
            formsCountText.setBackgroundResource(R.drawable.count_bg)
            if (formsCount != null && formsCount > 9) {
                formsCountText.setBackgroundResource(R.drawable.count_bg)
                if (formsCount > 20) {
                    formsCountText.setTextSize(10.0f)
                    formsCountText.setText("20+")
                }
            }
        }
    }

    /**
     * Same rules as the image badge: a count of 0 hides it and counts above 20 read "20+".
     */
    override fun notesCount() {
        val notesCount = serviceOrder?.notes?.size
        val notesCountText = findViewById(R.id.notesCountText) as TextView
        if (notesCount == 0) {
            notesCountText.setVisibility(View.GONE)
        } else {

            notesCountText.setVisibility(View.VISIBLE)
            notesCountText.text = notesCount.toString()
            notesCountText.setBackgroundResource(R.drawable.count_bg)
            if (notesCount != null && notesCount > 9) {
                notesCountText.setBackgroundResource(R.drawable.count_bg)
                if (notesCount > 20) {
                    notesCountText.setTextSize(10.0f)
                    notesCountText.setText("20+")
                }
            }
        }
    }

    /**
     * Shows an indeterminate progress dialog, sends the pre-call for the order number in the
     * background, then dismisses the dialog. The returned 0 is never examined.
     */
    inner class PreCall (context: Context) : AsyncTask<String, Void, Int>() {
        /** progress dialog shown while the request is running.  */
        var dialog: ProgressDialog? = null
        /** context the progress dialog is shown in.  */
        var context: Context

        init {
            this.context = context
        }

        override fun doInBackground(vararg args: String): Int? {
            val manager = ServiceOrderManager(context)
            val api = RemoteAPI(this@ServiceOrderScheduleActivity)
            // serviceOrder is read from the activity on the background thread, so a null order
            // sends a null number.
            api.preCall(serviceOrder?.number)
            return 0
        }

        override fun onPreExecute() {
            dialog = ProgressDialog.show(
                context, "",
                resources.getString(R.string.dialog_updating), true
            )
            val tv = dialog?.findViewById(android.R.id.message) as TextView?
            if (tv != null) {
                tv.textSize = resources.getDimension(R.dimen.dialog_message_text_size)
            }
        }

        /**
         * Any exception thrown while dismissing is printed instead of propagated, so a failed
         * dismissal does not end the activity.
         */
        override fun onPostExecute(status: Int) {
            try {
                if (dialog != null && dialog?.isShowing() == true) {
                    dialog?.dismiss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
    /**
     * Same progress-dialog lifecycle as PreCall, but it sends the two window times together with
     * the schedule id resolved from order_id.
     */
    inner class UpdateWindowTime (context: Context) : AsyncTask<String, Void, Int>() {
        /** progress dialog shown while the request is running.  */
        var dialog: ProgressDialog? = null
        /** context the progress dialog is shown in.  */
        var context: Context

        init {
            this.context = context
        }

        override fun doInBackground(vararg args: String): Int? {
            val manager = ServiceOrderManager(context)
            // The schedule id comes from the local ServiceOrderManager store, not from
            // serviceOrder.
            val scheduleId = manager.getScheduleId(order_id.toString())
            val api = RemoteAPI(this@ServiceOrderScheduleActivity)
            // The label texts are sent exactly as displayed, in "hh:mm AM/PM" form, and are read
            // when the task runs rather than when it was confirmed.
            val time_window_start = windowStartTimeId?.text.toString()
            val time_window_end = windowEndTimeId?.text.toString()
            api.updateWindowTime(time_window_start, time_window_end, scheduleId)
            return 0
        }

        override fun onPreExecute() {
            dialog = ProgressDialog.show(
                context, "",
                resources.getString(R.string.dialog_updating), true
            )
            val tv = dialog?.findViewById(android.R.id.message) as TextView?
            if (tv != null) {
                tv.textSize = resources.getDimension(R.dimen.dialog_message_text_size)
            }
        }

        /**
         * The status is not checked, so the screen shows no success or failure result after the
         * update.
         */
        override fun onPostExecute(status: Int) {
            try {
                if (dialog != null && dialog?.isShowing() == true) {
                    dialog?.dismiss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}
