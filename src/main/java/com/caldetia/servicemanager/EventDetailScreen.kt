/*
 * Shows one scheduled event of a stop, lets the user move it through its statuses, and opens
 * driving directions to its address. onCreate finds the stop from the "stopId" intent extra, fills
 * the name, times, status badge and address, then shows only the buttons and rows that fit the
 * status. Each action button opens confirmationDialog, whose Yes handler sets the new status,
 * stores it through ServiceOrderManager and an EventStatusBuffer row, and redraws the screen. For
 * the fleet route, OrderWayPoints fetches waypoints before the route goes to the bound Brilabex
 * API, and shouldDisconnectBrilabexOnStop links onStart, onStop and the 1010 callback.
 */
package com.caldetia.servicemanager

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.RemoteException
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.core.util.Pair

import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.ScheduleEventAddress
import com.caldetia.servicemanager.model.ScheduledEvent
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.room.dataAccess.EventStatusBufferDataAccess
import com.caldetia.servicemanager.room.entity.EventStatusBuffer
import com.caldetia.servicemanager.room.entity.ScheduledStop
import com.brilabex.sdk.remoteapi.Api
import com.brilabex.sdk.remoteapi.ApiCallback
import com.brilabex.sdk.remoteapi.ApiItinerary
import com.brilabex.sdk.remoteapi.ApiOptions
import com.brilabex.sdk.remoteapi.exception.GeneralException
import com.brilabex.sdk.remoteapi.model.Options
import com.brilabex.sdk.remoteapi.model.StopOffPoint

import java.net.URLEncoder
import java.util.ArrayList
import java.util.Calendar

import org.json.JSONException
import org.json.JSONObject

/**
 * The activity is its own click listener for the start, finish, unable, restart and resume
 * buttons, the back button and the directions row. onClick tells these apart by view id.
 */
class EventDetailScreen : Activity(),View.OnClickListener
{
    // Created in onCreate and used there once to turn the stopId extra into a ScheduledStop.
    var serviceOrderMaanger:ServiceOrderManager? = null
    var refreshButton:ImageButton? = null
    var backButton:ImageButton? = null
    private var goingToJobButton:Button? = null
    private var startButton:Button? = null
    var eventStatusView:ImageView? = null
    private var unableToStartButton:Button? = null
    private var finishButton:Button? = null
    private var unableToFinishButton:Button? = null
    private var resumeButton:Button? = null
    private var restartButton:Button? = null
    // The event of the looked-up stop. It stays null when the stopId extra is missing or no stop
    // matches. In that case every safe call on it does nothing, and the screen keeps the layout's
    // defaults.
    var event: ScheduledEvent? = null
    var actualEndTimeTextView: TextView? = null
    var colone5: TextView? = null
    var colone6: TextView? = null
    var eventName: TextView? = null
    var eventDirectionAddressTextView:TextView? = null
    var eventAddressStrength:TextView? = null
    private var eventDirectionsLayout: RelativeLayout? = null
    var startTimeTextView: TextView? = null
    var endTimeTextView: TextView? = null
    var footerButtons: LinearLayout? = null
    private var horizontalScrollView: HorizontalScrollView? = null
    var actualStartTimeTextView: TextView? = null
    private var actualstartrow: TableRow? = null
    private var actualendrow: TableRow? = null
    private var line11: TableRow? = null
    private var line12: TableRow? = null
    var actualStartTimeLabel: TextView? = null
    var actualEndtimeLabel: TextView? = null
    // Cached in onCreate so that onClick can read the alert texts passed to confirmationDialog.
    private var res: Resources? = null
    companion object {
        private const val BRILABEX_FLEET_PACKAGE = "com.brilabex.fleet"
    }
    // JSON array text set by OrderWayPoints.doInBackground and read by startBrilabexNavigation. An
    // empty string means no via points. A failed or non-success fetch leaves the value from the
    // previous fetch, if any, in place.
    var waypoints:String = ""
    // The application object, read for routeStarted, enableCustomerPickup, the fleet flags, string
    // preferences and the truck weight. It is also the context that starts the Google Maps intent.
    private var cacheData: CacheData? = null
    // lateinit, so it must be created in onCreate before OrderWayPoints can call start() or stop()
    // on it.
    private lateinit var customProgressDialog: CustomProgressDialog

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // Locks this screen to portrait before the layout is inflated.
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.new_activity_event_detail_screen)
        res = this.resources
        // The application must be a CacheData, or this cast throws ClassCastException and the
        // activity fails to start.
        cacheData = super.getApplication() as CacheData
        customProgressDialog = CustomProgressDialog(this)
        serviceOrderMaanger = ServiceOrderManager(this)
        // Each nullable cast gives null when the id is not in this layout. All later access to
        // these views goes through safe calls or null checks.
        colone5 = findViewById<View>(R.id.textcolone5) as TextView?
        colone6 = findViewById<View>(R.id.textcolone6) as TextView?
        actualStartTimeLabel = findViewById<View>(R.id.textView9) as TextView?
        actualEndtimeLabel = findViewById<View>(R.id.textView11) as TextView?
        backButton = findViewById<View>(R.id.backButton) as ImageButton?
        actualEndTimeTextView = findViewById<View>(R.id.textView12) as TextView?
        actualStartTimeTextView = findViewById<View>(R.id.textView10) as TextView?
        endTimeTextView = findViewById<View>(R.id.textView8) as TextView?
        startTimeTextView = findViewById<View>(R.id.textView6) as TextView?
        eventStatusView = findViewById<View>(R.id.statusImg) as ImageView?
        eventName = findViewById<View>(R.id.textView2) as TextView?
        refreshButton = findViewById<View>(R.id.refreshButton) as ImageButton?
        goingToJobButton = findViewById<View>(R.id.going_to_job_button) as Button?
        startButton = findViewById<View>(R.id.start_button) as Button?
        restartButton = findViewById<View>(R.id.restart_button) as Button?
        unableToStartButton = findViewById<View>(R.id.unable_to_start_button) as Button?
        finishButton = findViewById<View>(R.id.finish_button) as Button?
        unableToFinishButton = findViewById<View>(R.id.unable_to_finish_button) as Button?
        resumeButton = findViewById<View>(R.id.resume_button) as Button?
        line11 = findViewById<View>(R.id.line11) as TableRow?
        line12 = findViewById<View>(R.id.line12) as TableRow?
        actualstartrow = findViewById<View>(R.id.actualstartrow) as TableRow?
        actualendrow = findViewById<View>(R.id.actualendrow) as TableRow?
        horizontalScrollView = findViewById<View>(R.id.footerscroll_event) as HorizontalScrollView?
        footerButtons = findViewById<View>(R.id.footerButtons) as LinearLayout?
        eventDirectionsLayout = findViewById<RelativeLayout>(R.id.event_directions_layout)
        eventDirectionAddressTextView = findViewById<TextView>(R.id.txt_event_direction_address)
        eventAddressStrength = findViewById<TextView>(R.id.txt_event_address_strength)
        // The footer scroll area shows only while the cached route is started. Otherwise it is
        // GONE and takes no space.
        horizontalScrollView?.visibility =
            if (cacheData != null && cacheData!!.routeStarted) View.VISIBLE else View.GONE
        // Read-only mode uses INVISIBLE, not GONE, so the footer keeps its space but can't be seen
        // or tapped.
        if (Utils.isReadOnlyMode()) {
            if (footerButtons != null) {
                footerButtons!!.visibility = View.INVISIBLE
            }
        } else {
            if (footerButtons != null) {
                footerButtons!!.visibility = View.VISIBLE
            }
        }
        // The Brilabex service is bound only outside previous-order mode, which is also the only mode
        // in which directions can be opened.
        if(!Utils.isCustomerPreviousOrder()) {
            // Binds to the fleet app's service by package and service class. Every event from it
            // arrives in the callback below.
            Api.init(this, BRILABEX_FLEET_PACKAGE, "com.brilabex.fleet.BrilabexService",
                object : ApiCallback {
                    // Connection changes need no handling here. Only onEvent acts.
                    override fun onServiceConnected() {}
                    override fun onServiceDisconnected() {}
                    override fun onEvent(eventType: Int, options: String) {
                        // Event 1010 runs the navigation that was deferred in navigateBrilabexPf()
                        if (eventType == 1010) {
                            // The flag check makes a 1010 event start navigation only while a
                            // request from navigateBrilabexPf() is pending. Setting the flag back to
                            // true afterwards lets onStop() disconnect again.
                            if (!shouldDisconnectBrilabexOnStop) {
                                startBrilabexNavigation()
                                Api.getInstance().disconnect()
                                shouldDisconnectBrilabexOnStop= true
                            }
                        }
                    }
                })
        }
        // Every registered view sends its clicks to onClick, which picks the branch by comparing
        // view ids.
        startButton?.setOnClickListener(this)
        unableToStartButton?.setOnClickListener(this)
        finishButton?.setOnClickListener(this)
        unableToFinishButton?.setOnClickListener(this)
        restartButton?.setOnClickListener(this)
        resumeButton?.setOnClickListener(this)
        backButton?.setOnClickListener(this)
        eventDirectionsLayout?.setOnClickListener(this)
        // The refresh button is always hidden on this screen.
        refreshButton?.visibility = View.GONE
        val bundle = this@EventDetailScreen.intent.extras
        // The stop id is the only input this screen takes from its intent. A missing extras bundle
        // leaves it null, and nothing is looked up.
        stopId = bundle?.getString("stopId")
        var scheduleStop:ScheduledStop? = null
        if(stopId!=null) {
            scheduleStop = serviceOrderMaanger?.getScheduleStopByStopId(stopId!!)
        }

        // Any exception in this block is printed, and the rest of the setup is skipped. Fields
        // filled before the failure keep their values.
        if(scheduleStop!=null) {
            try {
                // If scheduledEvent isn't a ScheduledEvent, this cast throws, and the catch below
                // leaves the screen unfilled.
                event = scheduleStop.scheduledEvent as ScheduledEvent
                eventName?.text = event?.name
                // The height must be set before the LayoutParams below, and getStatusImage must
                // run first because it sets statusImg_width. With a null status the background is
                // null and the width stays 0, so the badge has no width.
                statusImg_height = Utils.dpToPx(20)
                this.eventStatusView?.background = if(event?.status!= null) resources.getDrawable(getStatusImage(event?.status!!)) else null
                val params = LinearLayout.LayoutParams(statusImg_width,statusImg_height)
                params.gravity = Gravity.END
                this.eventStatusView?.layoutParams = params
                startTimeTextView?.text = event?.startTime()
                endTimeTextView?.text = event?.endTime()
                // Both use the stored status. setTextVisibility also redraws the badge for any
                // status other than Scheduled.
                event?.status?.let { setButtonOnStatusChange(it) }
                event?.status?.let { setTextVisibility(it) }
                if(event?.schedule_event_address!=null)
                {
                    eventDirectionsLayout?.visibility = View.VISIBLE

                    val scheduleEventAddress: ScheduleEventAddress? = event?.schedule_event_address

                    // Built from the parts that are present. Example: line1 "12 Main St", line2
                    // null, city "Springfield", state "IL", zip "62701" gives "12 Main
                    // St,Springfield,IL-62701". With state null and the zip present, it gives "12
                    // Main St,Springfield,-62701".
                    var address: String = ""
                    if (scheduleEventAddress?.address_line1 != null) {
                        address = address + scheduleEventAddress?.address_line1 + ","
                    }
                    if (scheduleEventAddress?.address_line2 != null) {
                        address = address + scheduleEventAddress?.address_line2 + ","
                    }
                    if (scheduleEventAddress?.city != null) {
                        address = address + scheduleEventAddress?.city + ","
                    }
                    if (scheduleEventAddress?.state != null) {
                        address = address + scheduleEventAddress?.state
                    }
                    if (scheduleEventAddress?.zipcode != null) {
                        address = address + "-" + scheduleEventAddress?.zipcode
                    }
                    // Collapses the double comma that an empty part leaves. For example,
                    // address_line2 "" gives "12 Main St,,Springfield," and becomes "12 Main
                    // St,Springfield,".
                    if (address.contains(",,")) {
                        address = address.replace(",,", ",")
                    }
                    eventDirectionAddressTextView?.text = address

                    // The precision label shows only when the address has a geoPrecision value.
                    // Its text comes from getAddressPrecision.
                    if(scheduleEventAddress?.geoPrecision!=null)
                    {
                        eventAddressStrength?.visibility = View.VISIBLE
                        eventAddressStrength?.text = getAddressPrecision(scheduleEventAddress.geoPrecision!!)
                    }else{
                        eventAddressStrength?.visibility = View.GONE
                    }
                }else{
                    eventDirectionsLayout?.visibility = View.GONE
                }
            }catch (e:Exception)
            {
                e.printStackTrace()
            }
        }
    }

    // Matches the precision value, ignoring case, to one of three labels. For example, "STREET"
    // and "high" both give the resolved text, and "overriden" gives the manually-overridden text.
    // Any value not listed, including an empty string, falls to low confidence.
    private fun getAddressPrecision(precision: String):String{
        var addressPrecision = when{
            precision.equals("address",true)-> R.string.address_precision_resolved
            precision.equals("High",true)-> R.string.address_precision_resolved
            precision.equals("Street",true)-> R.string.address_precision_resolved
            precision.equals("Address Resolved",true)-> R.string.address_precision_resolved
            precision.equals("Zip Code Mismatch",true)-> R.string.address_precision_zip_mismatch
            precision.equals("Manually Overridden",true)-> R.string.address_precision_manually_overridden
            precision.equals("overriden",true)-> R.string.address_precision_manually_overridden
            else->R.string.address_precision_low_confidence
        }
        return getString(addressPrecision)
    }

    // Shows or hides the actual-time rows for the status. Started and Unable to Complete show the
    // start row. Finished shows the start and end rows. Any other status, such as Scheduled, In
    // Transit or Unable to Start, hides both rows.
    private fun setTextVisibility(status: String?) {
        val isScheduled: Boolean
        var isStarted = false
        var isUnable = false
        var isFinished = false
        // Each check runs only if the one before it failed, so at most one flag is true. A null
        // status matches none of them, and everything below is hidden.
        isScheduled = status.equals("Scheduled", ignoreCase = true)
        if (!isScheduled) {
            isStarted = status.equals("Started", ignoreCase = true)
        }
        if (!isStarted) {
            isUnable = status.equals("Unable to Complete", ignoreCase = true)
        }
        if (!isUnable) {
            isFinished = status.equals("Finished", ignoreCase = true)
        }
        colone5?.visibility = View.GONE
        colone6?.visibility = View.GONE
        actualStartTimeLabel?.visibility = if (isStarted || isFinished || isUnable) View.VISIBLE else View.GONE
        actualStartTimeTextView?.visibility = if (isStarted || isFinished || isUnable) View.VISIBLE else View.GONE
        actualstartrow?.visibility = if (isStarted || isFinished || isUnable) View.VISIBLE else View.GONE
        actualendrow?.visibility = if (isFinished) View.VISIBLE else View.GONE
        actualEndtimeLabel?.visibility = if (isFinished) View.VISIBLE else View.GONE
        actualEndTimeTextView?.visibility = if (isFinished) View.VISIBLE else View.GONE
        line11?.visibility = if (isStarted || isFinished || isUnable) View.VISIBLE else View.GONE
        line12?.visibility = if (isFinished) View.VISIBLE else View.GONE
        // Redraws the badge for every status except Scheduled, so the badge follows a change made
        // in confirmationDialog. It reads event.status, not the parameter, and sets the width
        // through getStatusImage before building the params.
        if (!isScheduled) {
            this.eventStatusView?.background = if(event?.status!= null) resources.getDrawable(getStatusImage(event?.status!!)) else null
            val params = LinearLayout.LayoutParams(statusImg_width,statusImg_height)
            params.gravity = Gravity.END
            this.eventStatusView?.layoutParams = params
        }
        if (isFinished) {
            // Set only for Finished. The value comes from actual_end_time, which the finish action
            // in confirmationDialog sets to the current time.
            actualEndTimeTextView?.text = Utils.get24TimeFormat(event?.actual_end_time)
        }
        if (isStarted || isUnable || isFinished) {
            // The start text changes only when a start time exists. Otherwise it keeps the layout
            // text or the value from an earlier call.
            if (event?.actual_start_time != null) {
                actualStartTimeTextView?.text =
                    Utils.get24TimeFormat(event?.actual_start_time)
            }
        }
    }

    // Sets button visibility for five statuses, ignoring case. Each branch changes only the
    // buttons it names, and the rest keep their current visibility. Any other status, or null,
    // changes nothing.
    private fun setButtonOnStatusChange(status: String?) {
        when{
            status.equals("Scheduled", ignoreCase = true)->{
                goingToJobButton?.visibility = View.GONE
                startButton?.visibility = View.VISIBLE
                restartButton?.visibility = View.GONE
                unableToStartButton?.visibility = View.VISIBLE
                resumeButton?.visibility = View.GONE

            }
            status.equals("Started", ignoreCase = true)->{
                finishButton?.visibility = View.VISIBLE
                restartButton?.visibility = View.GONE
                resumeButton?.visibility = View.GONE
                unableToFinishButton?.visibility = View.VISIBLE
                startButton?.visibility = View.GONE
                unableToStartButton?.visibility = View.GONE
            }
            status.equals("Unable to Complete", ignoreCase = true)->{
                goingToJobButton?.visibility = View.GONE
                startButton?.visibility = View.GONE
                restartButton?.visibility = View.GONE
                unableToStartButton?.visibility = View.GONE
                finishButton?.visibility = View.GONE
                unableToFinishButton?.visibility = View.GONE
                resumeButton?.visibility = View.VISIBLE
            }
            status.equals("Unable to Start", ignoreCase = true)->{
                goingToJobButton?.visibility = View.GONE
                startButton?.visibility = View.GONE
                restartButton?.visibility = View.VISIBLE
                unableToStartButton?.visibility = View.GONE
                resumeButton?.visibility = View.GONE
                finishButton?.visibility = View.GONE
                unableToFinishButton?.visibility = View.GONE
            }
            status.equals("Finished", ignoreCase = true)->{
                goingToJobButton?.visibility = View.GONE
                startButton?.visibility = View.GONE
                restartButton?.visibility = View.GONE
                unableToStartButton?.visibility = View.GONE
                finishButton?.visibility = View.GONE
                unableToFinishButton?.visibility = View.GONE
                resumeButton?.visibility = View.GONE
            }
        }
    }
    // Set in onCreate from the "stopId" intent extra. It is null when the extra is absent.
    var stopId: String? = null

    /* Displays an alert for user confirmation */
    fun confirmationDialog(titleText:String? , buttonText:String?, status:String) {
            // A new dialog is built on every action click. The title shows the event name, the
            // message shows buttonText, and status is the action key that the Yes handler maps to
            // a new event status.
            val dialog = Dialog(this, R.style.CustomDialogTheme)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.double_button_dialog_with_close)
            dialog.setCancelable(true)
        val closeButton:ImageButton = dialog.findViewById<View>(R.id.close_btn) as ImageButton
        val positiveButton:Button = dialog.findViewById<View>(R.id.positiveButton) as Button
        positiveButton.text = getString(R.string.exit_dialog_yes)
        val negativeButton:Button = dialog.findViewById<View>(R.id.negativeButton) as Button
        negativeButton.text = getString(R.string.exit_dialog_no)
        val titleTextView :TextView = dialog.findViewById<View>(R.id.titleTextView) as TextView
        titleTextView.text = event?.name
        val messageTextView :TextView = dialog.findViewById<View>(R.id.messageTextView) as TextView
        messageTextView.text = buttonText
        // The action key maps to a new status. going_to_job becomes In Transit. start, restart and
        // resume become Started and stamp actual_start_time. finish becomes Finished and stamps
        // actual_end_time. unable_to_start becomes Unable to Start, and unable_to_finish becomes
        // Unable to Complete. A key not listed leaves eventStatus as "".
        positiveButton.setOnClickListener {
                var eventStatus: String = ""
                when{
                    status.equals("going_to_job", ignoreCase = true)->{
                        eventStatus = "In Transit"
                    }
                    status.equals("start", ignoreCase = true)->{
                            if (event != null) {
                                event!!.actual_start_time = Calendar.getInstance()
                            }
                            eventStatus = "Started"
                    }
                    status.equals("unable_to_start", ignoreCase = true)->{
                        eventStatus = "Unable to Start"
                    }
                    status.equals("finish", ignoreCase = true)->{
                        if (event != null) event!!.actual_end_time = Calendar.getInstance()
                        eventStatus = "Finished"
                    }
                    status.equals("unable_to_finish", ignoreCase = true)->{
                        eventStatus = "Unable to Complete"
                    }
                    status.equals("restart", ignoreCase = true)->{
                        if (event != null) event!!.actual_start_time = Calendar.getInstance()
                        eventStatus = "Started"
                    }
                    status.equals("resume", ignoreCase = true)->{
                        if (event != null) event!!.actual_start_time = Calendar.getInstance()
                        eventStatus = "Started"
                    }
                }
                // Must come before the two saves, because saveDetailsInBuffer copies event.status
                // into the buffer row.
                event?.status = eventStatus
                // Receives the action key, such as "finish", not the new status text. The buffer
                // call gets the same key to decide which time field to fill.
                updateDetailsInCache(event,status)
                saveDetailsInBuffer(event,status)
                if (event != null || eventStatus != null) {
                    // Redraws with the new status. For example, after "finish" the status is
                    // Finished, so every action button is hidden and both actual-time rows show.
                    event?.status?.let { it1 -> setTextVisibility(it1) }
                    event?.status?.let { it1 -> setButtonOnStatusChange(it1) }
                }
                try {
                    dialog.cancel()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        // No and the close button only dismiss the dialog. The event is left unchanged.
        negativeButton.setOnClickListener {
                try {
                    dialog.cancel()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        closeButton.setOnClickListener {
            try {
                dialog.cancel()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Consume every key press while the dialog is showing
        dialog.setOnKeyListener { _, _, _ -> true }
        // Any exception from show() is printed, and no dialog appears.
        try{
            dialog.show()
        }catch (e: Exception)
        {
            e.printStackTrace()
        }
    }

    // Queues one EventStatusBuffer row for the change, holding the event id, new status, load
    // table id, a start or end time and the last cached position. The row is inserted through
    // EventStatusBufferDataAccess.
    protected fun saveDetailsInBuffer(event: ScheduledEvent?, status: String)
    {
        val eventStatusBuffer = EventStatusBuffer()
        eventStatusBuffer.event_id = event?.id
        eventStatusBuffer.status = event?.status
        val type = CacheData.getInstance().businessType

        // Only the "velocity" business type (any case) takes load_table_id from the cached route.
        // A null route leaves the field unset, and other types get "".
        if(type.equals("velocity", ignoreCase = true)) {
            val route = CacheData.getInstance().route
            if (route != null) {
                eventStatusBuffer.load_table_id = route.load_table_id
            }
        }
        else
        {
            eventStatusBuffer.load_table_id = ""
        }

        // All three actions that set the status to Started record a start time. The value is epoch
        // seconds as text. For example, 1700000000123 ms becomes "1700000000".
        if(status.equals("start", ignoreCase = true) || status.equals("restart", ignoreCase = true) || status.equals("resume", ignoreCase = true))
        {
            var longTime:Long = Calendar.getInstance().timeInMillis
            eventStatusBuffer.actual_start_time = (longTime/1000).toString()
        }

        // Only finish records an end time. The unable actions record neither time.
        if (status.equals("finish", ignoreCase = true))
        {
            var longTime:Long = Calendar.getInstance().timeInMillis
            eventStatusBuffer.actual_end_time = (longTime/1000).toString()
        }
        // The row takes the latest cached coordinates at the moment of the click.
        eventStatusBuffer.lat = CacheData.getInstance().latestLat
        eventStatusBuffer.lng = CacheData.getInstance().latestLon
        EventStatusBufferDataAccess.insertEventStatusBuffer(eventStatusBuffer)
    }

    // The system back key goes through the same path as the on-screen back button.
    public override fun onBackPressed()
    {
        backButtonClicked()
    }

    // Sets the "refresh_list" preference to true before closing this screen.
    fun backButtonClicked() {
        CacheData.getInstance().writeBooleanPreference("refresh_list", true)
        this.finish()
    }
    // Makes its own ServiceOrderManager for each update and skips a null event. It passes the
    // action key, not the new status.
    private fun updateDetailsInCache(event: ScheduledEvent?, status: String)
    {
        val sMan = ServiceOrderManager(this)
        if (event != null) {
            sMan.updateEventStatus(event, status)
        }
    }
    // Compares the clicked view's id with each known view. A null field gives a null id, which
    // never equals v.id, so that branch is skipped.
    override fun onClick(v: View) {
        if (v.id == startButton?.id) {
            confirmationDialog("Start",res?.getString(R.string.event_details_alert_start),"start")
        } else if (v.id == unableToStartButton?.id) {
            confirmationDialog("Unable to start",res?.getString(R.string.event_details_alert_unable_start),"unable_to_start")
        } else if (v.id == finishButton?.id) {
            confirmationDialog("Finish",res?.getString(R.string.event_details_alert_finish),"finish")
        } else if (v.id == unableToFinishButton?.id) {
            confirmationDialog("Unable to Finish",res?.getString(R.string.event_details_alert_unable_finish),"unable_to_finish")
        } else if (v.id == restartButton?.id) {
            confirmationDialog("Restart",res?.getString(R.string.event_details_alert_restart),"restart")
        } else if (v.id == resumeButton?.id) {
            confirmationDialog("Resume",res?.getString(R.string.event_details_alert_resume),"resume")
        } else if (v.id == backButton?.id) {
            backButtonClicked()
        }
        else if (v.id == eventDirectionsLayout?.id) {
            // Directions are not opened for previous customer orders, in read-only mode, or when
            // customer pickup is enabled. The first of these matches the condition under which the
            // Brilabex API is bound in onCreate.
            if(!Utils.isCustomerPreviousOrder() && !Utils.isReadOnlyMode()) {
                if(cacheData?.enableCustomerPickup == true)
                    return
                customMapDirectionsButtonClicked();
            }
        }
    }

    // Picks the navigation app from the "customMap" preference, ignoring case. "Brilabex" goes to
    // the fleet app or the consumer app, "Waze" goes to Waze, and any other value, including null,
    // goes to Google Maps. Exceptions are printed.
    private fun customMapDirectionsButtonClicked() {
        try
        {
            val isPrivateFleet = cacheData?.enablePrivateFleet
            val isBrilabexFleet = cacheData?.enableBrilabexFleetSupport
            val mapType = cacheData?.getStringPreference("customMap")
            if (mapType.equals("Brilabex", ignoreCase = true)) {
                // The Fleet route with server waypoints is used only when private fleet or Brilabex
                // Fleet support is enabled. Otherwise the consumer Brilabex app gets a single
                // destination.
                if(isPrivateFleet !=true && isBrilabexFleet !=true){
                    customBrilabexMap()
                    return
                }
                // Fleet app installed and online: fetch the waypoints first, and OrderWayPoints
                // then starts navigation. Offline: show an error. Not installed: fall back to the
                // consumer app with a single destination.
                if(Utils.appInstalledOrNot(this, BRILABEX_FLEET_PACKAGE)) {
                    if (Utils.isInternetAvailable(this)) {
                        OrderWayPoints(this).execute()
                    } else {
                        Utils.showErrorMessage(this, res?.getString(R.string.dialog_failure_network_title), res?.getString(R.string.unable_to_connect_on_upload))
                    }
                }
                else{
                    customBrilabexMap()
                }
                return
            } else if(mapType.equals("Waze", ignoreCase = true)) {
                try {
                    if (Utils.appInstalledOrNot(this, "com.waze")) {
                        if (event != null) {
                            val pm = packageManager
                            val launchIntent: Intent? = pm.getLaunchIntentForPackage("com.waze")
                            if (launchIntent != null) {
                                launchIntent.data =
                                    Uri.parse("waze://?navigate=yes&ll=" + event?.schedule_event_address?.lat + "," + event?.schedule_event_address?.lng)
                            }
                            startActivity(launchIntent)
                        }
                    } else {
                        val intent =
                            Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"))
                        startActivity(intent)
                    }
                } catch (e: ActivityNotFoundException) {
                    val intent =
                        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"))
                    startActivity(intent)
                }

            } else {
                // A google.navigation URI limited to the Google Maps package. It is started from
                // the application context, which is why FLAG_ACTIVITY_NEW_TASK is needed.
                val gmmIntentUri =
                    Uri.parse("google.navigation:ll=${event?.schedule_event_address?.lat},${event?.schedule_event_address?.lng}")
                val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                mapIntent.setPackage("com.google.android.apps.maps")
                mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // If no installed activity handles the intent, an error dialog is shown instead of
                // starting it.
                if (mapIntent.resolveActivity(packageManager) != null) {
                    cacheData?.startActivity(mapIntent)
                } else {
                    Utils.showErrorMessage(
                        this, "Service not available !",
                        "Please install the Google Map and try again !"
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Opens the consumer app with a google.navigation URI built from the event's coordinates, plus
    // the full address as the q parameter. If the app is not installed, its store listing opens.
    // Any exception is swallowed without output.
    private fun customBrilabexMap(){
        try
        {
            if (Utils.appInstalledOrNot(this, "com.brilabex.aura")) {
                val pm = packageManager;
                val launchIntent: Intent? = pm.getLaunchIntentForPackage("com.brilabex.aura");
                if (null != launchIntent) {
                    // URLEncoder uses form encoding, so "12 Main St" becomes "12+Main+St".
                    launchIntent.setData(Uri.parse("google.navigation:ll=" + event?.schedule_event_address?.lat + "," + event?.schedule_event_address?.lng + "&q=" + URLEncoder.encode(event?.schedule_event_address?.fullAddress(), "UTF-8")));
                }

                startActivity(launchIntent);
            } else {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.brilabex.aura")
                )
                startActivity(intent)
            }
        }catch (e:Exception)
        {

        }
    }

    // Reads the "error_code" int from a JSON response. A null, empty or unparseable string gives
    // RemoteAPI.NO_DATA. OrderWayPoints compares the result with RemoteAPI.SUCCESS.
    fun getResponseCode(responseStr: String?):Int
    {
        var errorCode:Int = RemoteAPI.NO_DATA
        if(responseStr!=null && responseStr.isNotEmpty()) {
            try {
                val jobject = JSONObject(responseStr)
                errorCode = Utils.getJsonInt(jobject, "error_code")
                return errorCode
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return errorCode
    }

    // onPreExecute shows the progress dialog on the UI thread. doInBackground makes the network
    // call on a worker thread and stores waypoints. onPostExecute, back on the UI thread, stops
    // the dialog and calls navigateBrilabexPf, even when the fetch failed.
    inner class  OrderWayPoints(private val context: Context) : AsyncTask<Void?, Void?, Void?>() {
        private val remoteAPI: RemoteAPI = RemoteAPI(this@EventDetailScreen)

        override fun onPreExecute() {
            super.onPreExecute()
            customProgressDialog.start(getString(R.string.dialog_loading))
        }

        override fun doInBackground(vararg params: Void?): Void? {
            // Fetches waypoints for the current event id. The parse below catches a missing or
            // malformed response and prints it.
            val response: String? = remoteAPI.fetchServiceOrderWayPoints(event?.id)
            try {
                val json = JSONObject(response)
                val code: Int = getResponseCode(response)
                // waypoints changes only when the code is SUCCESS and the response has a
                // "waypoints" key. Its string value must be a JSON array for
                // startBrilabexNavigation.
                if (code == RemoteAPI.SUCCESS) {
                    try {
                        if (json.has("waypoints")) {
                            waypoints = json.getString("waypoints")
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            try {
                customProgressDialog.stop()
                navigateBrilabexPf()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Brings Brilabex Fleet to the front and routes to the event
    private fun navigateBrilabexPf() {
        try {
            Api.getInstance().show(false)
            // While this flag is false, onStop() keeps the Brilabex connection open. Showing Brilabex
            // moves this activity to the background, and the 1010 event must still reach the
            // callback registered in onCreate.
            shouldDisconnectBrilabexOnStop = false
            // If the fleet app is already running, the route goes at once and the flag is
            // restored. Otherwise the route waits for the 1010 event in onCreate's callback, which
            // also disconnects afterwards.
            if (isBrilabexFleetRunning()) {
                startBrilabexNavigation()
                shouldDisconnectBrilabexOnStop = true
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    // Starts as true so that onStop() disconnects unless a Brilabex navigation request is waiting.
    private var shouldDisconnectBrilabexOnStop: Boolean = true

    // Logic to start Brilabex navigation with waypoints
    private fun startBrilabexNavigation() {
        // Brilabex takes coordinates as degrees times 100000, truncated to Int. For example,
        // 12.971945 becomes 1297194. A missing address falls back to 0.0, which gives 0.
        val lat = ((event?.schedule_event_address?.lat ?: 0.0) * 100000).toInt()
        val lng = ((event?.schedule_event_address?.lng ?: 0.0) * 100000).toInt()
        val destination = Pair(lat, lng)
        // Each array element must be an object with numeric "lat" and "lng". For example,
        // [{"lat":12.5,"lng":77.25}] gives the via point (1250000, 7725000).
        val viaPoints = if (waypoints.isEmpty()) JsonArray() else JsonParser().parse(waypoints).asJsonArray
        val stopOffPoints = ArrayList<StopOffPoint>()

        // Via points keep the server's order, and the destination is appended after them, so it is
        // always the last stop-off point.
        for (viaPoint in viaPoints) {
            val viaPointObject = viaPoint.asJsonObject
            val viaLat = (viaPointObject["lat"].asDouble * 100000).toInt()
            val viaLng = (viaPointObject["lng"].asDouble * 100000).toInt()
            val stopOffPoint = createViaPoint(Pair(viaLat, viaLng))
            stopOffPoints.add(stopOffPoint)
        }

        // Add the destination as the last stop-off point
        val destinationPoint = createDestinationPoint(destination)
        stopOffPoints.add(destinationPoint)

        // Show directions in Brilabex Fleet using waypoints
        try {

            // Options are applied before the itinerary is added and routed. A GeneralException
            // from any of these steps is printed, and no route is set.
            setBrilabexFleetOptions()

                ApiItinerary.addItinerary(stopOffPoints, "IT", 0)
                ApiItinerary.setRoute("IT", 0, 0)

        } catch (e: GeneralException) {
            e.printStackTrace()
        }
    }

    // Turns on the truck attribute flag and sets the axle weight from the cached truck weight. A
    // null weight gives 0, and any GeneralException is printed.
    private fun setBrilabexFleetOptions() {
        try {
            val appOptions = Options()
            appOptions.bUseTruckAtt = 1
            val trackWeight = cacheData?.getTrackWeight()?.toInt() ?: 0
            appOptions.nTruckWeightAxle = trackWeight
            ApiOptions.changeApplicationOptions(appOptions, 0)
        } catch (e: GeneralException) {
            e.printStackTrace()
        }
    }


    // The Pair holds (lat, lng) in that order, but the StopOffPoint takes longitude before
    // latitude, so the two are swapped here.
    private fun createViaPoint(point: Pair<Int, Int>): StopOffPoint {
        return StopOffPoint(
            false,
            false,
            4, // StopOffPoint type: via point
            point.second, // longitude
            point.first, // latitude
            -1,
            0,
            "",
            "",
            ""
        )
    }

    // Same layout as createViaPoint. Only the type code differs.
    private fun createDestinationPoint(point: Pair<Int, Int>): StopOffPoint {
        return StopOffPoint(
            false,
            false,
            2, // StopOffPoint type: destination
            point.second, // longitude
            point.first, // latitude
            -1,
            0,
            "",
            "",
            ""
        )
    }

    // Any exception counts as not running, so navigateBrilabexPf waits for the 1010 event instead
    // of routing at once.
    private fun isBrilabexFleetRunning(): Boolean {
        return try {
            Api.getInstance().isAppRunning
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    // Connects to Brilabex on every start, unless the connection was kept through onStop for a
    // pending navigation.
    override fun onStart() {
        super.onStart()
        if (shouldDisconnectBrilabexOnStop) {
            try {
                // A failed connect is printed, and the screen carries on without the connection.
                Api.getInstance().connect()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Disconnects from Brilabex only when no navigation is pending. See shouldDisconnectBrilabexOnStop.
    override fun onStop() {
        super.onStop()
        if (shouldDisconnectBrilabexOnStop) {
            try {
                Api.getInstance().disconnect();
            } catch (e: Exception) {
                e.printStackTrace();
            }
        }
    }


    // The badge width is written by each getStatusImage call, and its height is set once in
    // onCreate to 20 dp. Both stay 0 until then.
    var statusImg_width: Int = 0
    var statusImg_height: Int = 0

    // Returns the badge drawable and also sets statusImg_width, so callers read the width only
    // after calling this. Matching is exact and case-sensitive, unlike the other status checks in
    // this screen. An unknown status gets the scheduled drawable with its 108 dp width.
    fun getStatusImage(status: String): Int {
        // The scheduled drawable is the default, so an unknown status still returns a drawable.
        var imagePosition: Int = R.drawable.scheduled_status
        when (status) {
            "Scheduled" -> {
                imagePosition = R.drawable.scheduled_status
                statusImg_width = Utils.dpToPx(108)
            }
            "In Transit" -> {
                imagePosition = R.drawable.intransit_status
                statusImg_width = Utils.dpToPx(101)
            }
            "Checked In" -> {
                imagePosition = R.drawable.checked_in_status
                statusImg_width = Utils.dpToPx(108)
            }
            "Started" -> {
                imagePosition = R.drawable.started_status
                statusImg_width = Utils.dpToPx(83)
            }
            "Unable to Complete" -> {
                imagePosition = R.drawable.unable_to_finish_status
                statusImg_width = Utils.dpToPx(142)
            }
            "Finished" -> {
                imagePosition = R.drawable.finished_status
                statusImg_width = Utils.dpToPx(84)
            }
            "Canceled" -> {
                imagePosition = R.drawable.canceled_status
                statusImg_width = Utils.dpToPx(95)
            }
            "Rescheduled" -> {
                imagePosition = R.drawable.rescheduled_status
                statusImg_width = Utils.dpToPx(122)
            }
            "Unable to Start" -> {
                imagePosition = R.drawable.unable_to_start_status
                statusImg_width = Utils.dpToPx(141)
            }
            "Ready for Pickup" -> {
                imagePosition = R.drawable.ready_for_pickup_status
                statusImg_width = Utils.dpToPx(147)
            }
            "Reconciled" -> {
                imagePosition = R.drawable.reconciled_status
                statusImg_width = Utils.dpToPx(107)
            }
            else -> {
                statusImg_width = Utils.dpToPx(108)
            }
        }
        return imagePosition
    }
}
