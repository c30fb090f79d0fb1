/*
 * Lets the user rearrange the still-open part of one day's route, ask the server to recompute
 * times for the new order, save that order and then trigger pre-call notifications. onCreate sorts
 * the shared stop list by schedule date and splits it at the last stop that has left the Scheduled
 * status into fixedStops and reorderableStops. The fixed stops are drawn as hand-inflated rows and
 * the rest go into a DynamicListView. CalcTimeTask stores the server reply in CalResponse and
 * calls updateData, which rewrites times on the reorderable stops and keeps time_summary and
 * route_info for SaveRouteTask. After a successful save, Notify walks the reorderable list one
 * stop at a time through checkNotify, NotifyPreCall and displayDialog.
 */
package com.caldetia.custom

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TableRow
import android.widget.TextView

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.R
import com.caldetia.servicemanager.ServiceOrderScreen
import com.caldetia.servicemanager.Utils
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.ScheduledEvent
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.room.entity.ScheduledStop

import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import org.json.JSONException
import org.json.JSONObject

/**
 * onBackPressed is overridden with an empty body, so the system back key does nothing here. The
 * screen closes only through the cancel button or the back image button, and only the back image
 * button also asks the service order list to refresh.
 */
class EditServiceUnitActivity : Activity() {

    /**
     * Shared across instances. doubleresultInches is read by ListUtils and ReorderableListUtils to pick row
     * padding.
     */
    companion object {
        @JvmField
        var caltimeflag = false
        /**
         * Holds the screen diagonal computed in onCreate. If parsing fails it keeps its previous
         * value (0.0 on first use), and 0.0 falls below the 5.8 threshold, so the utils then pick
         * the larger padding.
         */
        var doubleresultInches: Double = 0.0
    }

    /**
     * Shows reorderableStops. Calculate and Save read the stop order from this view's items, so
     * whatever order the user drags into is the order sent to the server.
     */
    var listView: DynamicListView? = null
    /**
     * Adapter over reorderableStops; updateData calls notifyDataSetChanged on it after rewriting
     * the stops' times.
     */
    var adapter: StableArrayAdapter? = null
    /**
     * Backs staticlistView with fixedStops. The Calculate and Save handlers read the fixed part of
     * the route from this adapter, not from the hand-built rows.
     */
    var adapterstatic: StaticArrayAdapter? = null
    var savebtn: Button? = null
    @JvmField
    var calctimebtn: LinearLayout? = null
    var cancelbtn: Button? = null
    var backbtn: ImageButton? = null
    @JvmField
    var scrollView: ScrollView? = null
    /**
     * Filled by updateData with a JSON text wrapping the server's time_summary; it stays null
     * until a calculation has been parsed and is passed as-is to SaveRouteTask.
     */
    private var time_summary: String? = null
    @JvmField
    var notifybtn: LinearLayout? = null
    /**
     * The diagonal formatted with two decimals and a dot as separator, the form in which it is
     * parsed into doubleresultInches.
     */
    var resultInches: String = "0.0"
    /**
     * Route date from the "DATE" extra. It is shown in the header and parsed back with
     * cacheData.dateFormat when the back button is pressed.
     */
    var date: String? = null
    /**
     * Value of the "DATESYNC" extra, handed to both remote calls as the route date. When it is
     * null, CalcTimeTask makes no request.
     */
    var datesync: String? = null
    private var selectedtDate: Calendar? = null
    private var cacheData: CacheData? = null
    /**
     * Written on the background thread by CalcTimeTask.doInBackground and read on the UI thread by
     * updateData, which runs from onPostExecute after the background work is done.
     */
    private var CalResponse: String? = null
    var reorderableStops: ArrayList<ScheduledStop>? = null
    var fixedStops: ArrayList<ScheduledStop>? = null

    var staticlistView: ListView? = null
    /**
     * Position in the sorted list of the last stop whose status is not "Scheduled", or -1 when
     * every stop is still scheduled.
     */
    var index = -1
    /**
     * Copied from cacheData.enablePrecall. Only a true value shows the Notify button; false or
     * null hides it.
     */
    private var notifyflag: Boolean? = false
    /**
     * The route_info string from the last parsed calculation reply, sent along with the save.
     */
    private var route_info: String? = null
    /**
     * Cursor into listView for the notification chain. It advances once per stop handled and is
     * reset to 0 by the Notify button when it has reached the end.
     */
    var notifyposition = 0
    private var res: Resources? = null
    private var scoreLayout: LinearLayout? = null
    private var imageButtonRefresh: ImageButton? = null
    private var progressDialog: AlertDialog? = null
    private var dateText: TextView? = null
    private var listItemLinearLayout: LinearLayout? = null
    private lateinit var customProgressDialog: CustomProgressDialog
    private var caldate: Calendar? = null
    /**
     * Read once when the activity is constructed. onCreate sorts this list in place before
     * splitting it.
     */
    private val scheduledStops: ArrayList<ScheduledStop> = ServiceOrderScreen.scheduledStops

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context : Context = this
        setContentView(R.layout.edit_serviceunit)
        // sortBy is stable, so stops with equal scheduleDate keep their relative order. With zero
        // or one stop there is nothing to sort.
        if(scheduledStops.size > 1){
            scheduledStops.sortBy { it.scheduleDate }
        }

        reorderableStops = ArrayList<ScheduledStop>()
        fixedStops = ArrayList<ScheduledStop>()
        // Both extras are optional; a missing extra leaves the field null, and a null date skips
        // the calendar parsing below.
        date = intent.extras?.getString("DATE")
        datesync = intent.extras?.getString("DATESYNC")
        customProgressDialog = CustomProgressDialog(this)
        try {
            if (date != null) {
                SimpleDateFormat(CacheData.getInstance().dateFormat, Locale.ENGLISH)

                // The parsed route date is published to Utils.selected_route_date only when
                // parsing yields a calendar. Any exception is printed and the screen continues
                // without it.
                selectedtDate = Utils.getCalendarBusinessDateFormat(date)
                if (null != selectedtDate)
                    Utils.selected_route_date = selectedtDate
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        cacheData = getCacheData()
        EditServiceUnitActivity.caltimeflag = false

        // A null cacheData gives a null notifyflag, which hides the Notify button below.
        notifyflag  = cacheData?.enablePrecall
        res = resources;
        notifyposition = 0

        // Diagonal in inches from pixel size over density. For example, 1080 x 2340 px at 440 dpi
        // gives 2.455 and 5.318 in, so sqrt(6.025 + 28.283) = 5.857, formatted as "5.86".
        val displayMetrics = DisplayMetrics()
        this.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val widthInches = displayMetrics.widthPixels.toDouble() / displayMetrics.densityDpi.toDouble()
        val heightInches = displayMetrics.heightPixels.toDouble() / displayMetrics.densityDpi.toDouble()
        val diagonalInches = Math.sqrt(
            Math.pow(widthInches, 2.0) + Math.pow(heightInches, 2.0)
        )

        resultInches = DecimalFormat("#.00").format(diagonalInches)
        if (resultInches.contains(",")) {
            resultInches = resultInches.replace(",", ".")
        }

        // A parse failure is swallowed, leaving doubleresultInches at its previous value.
        try {
            doubleresultInches = resultInches.toDouble()
        } catch (e: Exception) {

        }
        // Stops up to the last one that is no longer scheduled stay fixed; the rest can be reordered.
        for (i in scheduledStops.indices.reversed()) {
            val scheduledStop = scheduledStops[i]
            // Orders are tested through serviceOrderStatus and events through event.status, both
            // with a case-sensitive match against "Scheduled"; a stop that is neither order nor
            // event is passed over. Example: statuses [Finished, Scheduled, In Transit, Scheduled]
            // scanned from the end stop at position 2, so stops 0 to 2 become fixed and only the
            // last one can be moved.
            if(scheduledStop.isOrder) {
                val serviceOrder = scheduledStop.getServiceOrder(context) as ServiceOrder
                if (!"Scheduled".equals(serviceOrder.serviceOrderStatus)) {
                    index = i
                    break
                }
            } else if(scheduledStop.isEvent) {
                val event = scheduledStop.scheduledEvent as ScheduledEvent

                if (!"Scheduled".equals(event.status)) {
                    index = i
                    break
                }
            }

        }

        // With index -1 every stop goes to reorderableStops. The stop at index itself is fixed, so it
        // lands in fixedStops.
        for (i in scheduledStops.indices) {
            if (i <= index) {
                fixedStops?.add(scheduledStops[i])
            } else {
                reorderableStops?.add(scheduledStops[i])
            }
        }

        scrollView = findViewById(R.id.edit_scrollView) as ScrollView
        listItemLinearLayout = findViewById(R.id.listitems_layout) as LinearLayout
        dateText = findViewById(R.id.dateText) as TextView
        // reorderableStops was assigned an empty list at the top of onCreate and filled above, so
        // the first branch is the one taken here.
        adapter = if (reorderableStops != null) {
            StableArrayAdapter(this, R.layout.text_view, reorderableStops!!)
        } else {
            StableArrayAdapter(this, R.layout.text_view, ArrayList<ScheduledStop>())
        }
        // The container for fixed rows is only switched to VISIBLE when there is at least one
        // fixed stop; otherwise it keeps whatever visibility the layout gives it.
        if ((fixedStops?.size ?: 0) > 0) {
            listItemLinearLayout?.visibility = View.VISIBLE
        }

        // Builds one read-only row per fixed stop, in fixedStops order, and appends it to
        // listItemLinearLayout. Orders and events use different row layouts, so the view variables
        // declared here are each assigned only in the branch that uses them.
        fixedStops?.indices?.forEach { position ->

                var statusImg : ImageView
                var progressText  : TextView
                var timeWindowText : TextView
                var timeWindowTitleText : TextView
                var actualWindowTitleText : TextView
                var requestWindowTitleText : TextView
                var etaTitleText : TextView
                var serviceOrderTypeText : TextView?
                var stopNumberText : TextView
                var jobNameText: TextView
                var layoutDetails: LinearLayout
                var layoutRequest: TableRow
                var layoutIcon : LinearLayout
                var ImgNotes : ImageView
                var piecesCountText : TextView
                var serviceTypeText : TextView
                var scheduleTimeText : TextView
                var scheduleTime1Text : TextView
                var addressText : TextView
                var actualWindowText : TextView
                var requestWindowText : TextView
                var etaText : TextView
                var call_head_text : TextView
                var layout_Icon_event : LinearLayout
                var eventName  : TextView
                var evnt_layout_window  : LinearLayout
                var layout_window  : LinearLayout
                var layout_actual  : LinearLayout
                var layout_eta  : LinearLayout
                var stop = fixedStops?.get(position)
                val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

                // Any stop that is not an order, including a null one, gets the event row layout.
                val rowView = if(stop?.isOrder == true) {
                    inflater.inflate(R.layout.edit_service_order_list_row_new, null)
                } else {
                    inflater.inflate(R.layout.edit_event_list_row_new, null)
                }


                if(stop?.isOrder == true) {
                    val serviceOrder: ServiceOrder = stop.getServiceOrder(context) as ServiceOrder

                    layoutIcon = rowView.findViewById(R.id.layout_icon)
                    // INVISIBLE hides the icon but keeps its space in the row, whereas GONE would
                    // collapse it.
                    layoutIcon.visibility = View.INVISIBLE

                    layoutDetails = rowView.findViewById(R.id.layout_details)
                    layoutDetails.setBackgroundColor(Color.parseColor("#e7ebee"))


                    ImgNotes = rowView.findViewById(R.id.notesIconIm)
                    piecesCountText = rowView.findViewById(R.id.piecesCount)
                    stopNumberText = rowView.findViewById(R.id.stopNumber)
                    jobNameText = rowView.findViewById(R.id.jobName)
                    serviceTypeText = rowView.findViewById(R.id.service_type)
                    scheduleTimeText = rowView.findViewById(R.id.scheduleTime)
                    scheduleTime1Text = rowView.findViewById(R.id.scheduleTime1)
                    addressText = rowView.findViewById(R.id.addressText)
                    progressText = rowView.findViewById(R.id.progressText)
                    call_head_text = rowView.findViewById(R.id.call_head_text)
                    timeWindowText = rowView.findViewById(R.id.timeWindowText)

                    actualWindowText = rowView.findViewById(R.id.actualWindowText)
                    requestWindowText = rowView.findViewById(R.id.requestWindowText)
                    etaText = rowView.findViewById(R.id.etaText)


                    timeWindowTitleText = rowView.findViewById(R.id.timeWindowText_title)
                    actualWindowTitleText = rowView.findViewById(R.id.actualWindowText_title)
                    requestWindowTitleText = rowView.findViewById(R.id.requestWindowText_title)
                    etaTitleText = rowView.findViewById(R.id.etaText_title)

                    layoutRequest = rowView.findViewById(R.id.layout_request)
                    layout_window = rowView.findViewById(R.id.layout_window)
                    layout_actual = rowView.findViewById(R.id.layout_actual)
                    layout_eta = rowView.findViewById(R.id.layout_eta)

                    statusImg = rowView.findViewById(R.id.statusImg1)
                    var textJustified = ""

                    ImgNotes.visibility = View.GONE

                    // The lookup result is treated as nullable, and the type is only written when
                    // the view exists in the inflated layout.
                    serviceOrderTypeText = rowView.findViewById(R.id.serviceOrderType)
                    if (serviceOrderTypeText != null)
                        serviceOrderTypeText.text = serviceOrder.serviceOrderType
                    val jobname = serviceOrder.jobName
                    // Kotlin's split keeps trailing empty parts. A jobName without "-" is shown as
                    // it is. For "A-B-C" only "A - B" is shown.
                    val numString = jobname.split("-".toRegex(), limit = 0).toTypedArray()
                    // split always returns at least one element, so index 0 is safe, while
                    // getOrNull(1) is null when no "-" was present. Example: "Acme-1042" shows as
                    // "Acme - 1042".
                    val custName = numString[0]
                    val orderNumber = numString.getOrNull(1)
                    stopNumberText.text = serviceOrder.stop_number.toString()
                    jobNameText.text = if (orderNumber != null) custName + " - " + orderNumber else custName
                    serviceTypeText.text = serviceOrder.serviceOrderType
                    serviceTypeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                    jobNameText.setTextColor(Color.parseColor("#657687"))
                    // Both schedule time views receive the same start-time string.
                    scheduleTimeText.setText(serviceOrder.durationStringStart())
                    scheduleTime1Text.setText(serviceOrder.durationStringStart())
                    scheduleTimeText.setTextColor(Color.parseColor("#657687"))

                    addressText.setText(serviceOrder.listScreenfullAddress())
                    addressText.setTextColor(Color.parseColor("#657687"))

                    if (serviceOrder.finishDate == null)
                        Log.d("Service Order", "Finish Date is null")
                    // Actual window: with both dates set it reads "start - finish", with one date
                    // it shows only that date, and with neither the row is removed with GONE.
                    if (serviceOrder.startDate != null && serviceOrder.finishDate != null) {
                        actualWindowText.visibility = View.VISIBLE
                        layout_actual.visibility = View.VISIBLE
                        actualWindowText.text =
                            (Utils.dateStringNewOnly(serviceOrder.startDate) + " - "
                                    + Utils.dateStringNewOnly(serviceOrder.finishDate))
                    } else if (serviceOrder.startDate != null) {
                        actualWindowText.visibility = View.VISIBLE
                        layout_actual.visibility = View.VISIBLE
                        actualWindowText.text = (Utils.dateStringNewOnly(serviceOrder.startDate))
                    } else if (serviceOrder.finishDate != null) {
                        actualWindowText.visibility = View.VISIBLE
                        layout_actual.visibility = View.VISIBLE
                        actualWindowText.text = (Utils.dateStringNewOnly(serviceOrder.finishDate))
                    } else {
                        actualWindowText.visibility = View.GONE
                        layout_actual.visibility = View.GONE
                    }

                    progressText.setText(serviceOrder.serviceOrderStatus)
                    progressText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                    // The status drawable is picked by Utils.getStatusDrawable from the status
                    // text. A null status passes null to setBackground.
                    statusImg.setBackground(serviceOrder.serviceOrderStatus?.let { getDrawable(Utils.getStatusDrawable(it)) })

                    // Every status image is given the same fixed size from Utils.statusImg_width
                    // and statusImg_height.
                    val lp = LinearLayout.LayoutParams(Utils.statusImg_width, Utils.statusImg_height)
                    statusImg.setLayoutParams(lp)
                    if(serviceOrder.serviceOrderStatus == ("Finished")){
                        progressText.setTextColor(Color.rgb(34, 130, 34))
                    } else if(serviceOrder.serviceOrderStatus == ("Unable to Complete")){
                        progressText.setText("Unable to Complete");
                        progressText.setTextColor(Color.RED)
                    } else if(serviceOrder.serviceOrderStatus == ("Unable to Start")){
                        progressText.setText("Unable to Start");
                        progressText.setTextColor(Color.RED)
                    } else if(serviceOrder.serviceOrderStatus == ("Scheduled")){
                        progressText.setTextColor(Color.parseColor("#39414D"))
                    } else if(serviceOrder.serviceOrderStatus == ("Canceled")){
                        progressText.setTextColor(Color.GRAY)
                    } else if(serviceOrder.serviceOrderStatus == ("In Transit")){
                        progressText.setTextColor(Color.rgb(255, 140, 0));
                    }else{
                        progressText.setTextColor(Color.BLACK)
                    }

                    // This call runs after the status-dependent branch, so fixed order rows end
                    // with this muted text colour.
                    progressText.setTextColor(Color.parseColor("#657687"))

                    // The time window row is shown only when both start and end are non-empty. If
                    // either is missing, the row is hidden and its text cleared.
                    if(serviceOrder.time_window_start == null
                            || (serviceOrder.time_window_start?.length ?: 0) <= 0
                            || serviceOrder.time_window_end == null
                            ||  (serviceOrder.time_window_end?.length ?: 0) <= 0){
                        timeWindowText.visibility = View.GONE
                        timeWindowText.text = ""
                        layout_window.visibility = View.GONE
                    } else {
                        timeWindowText.visibility = View.VISIBLE
                        layout_window.visibility = View.VISIBLE
                        timeWindowText.text = serviceOrder.timeWindowTextList()
                    }
                    timeWindowText.setTextColor(Color.parseColor("#657687"))
                    timeWindowTitleText.setTextColor(Color.parseColor("#657687"))

                    // A request window start that is null, empty or the literal text "null" (any
                    // case) hides the row. Otherwise the end is appended, or "<Not set>" when it
                    // is missing. Example: start "08:00" with end null shows "  08:00 - <Not set>
                    // ".
                    if(serviceOrder.requestWindowStartTime == null ||
                            (serviceOrder.requestWindowStartTime?.length ?: 0) <= 0 ||
                            serviceOrder.requestWindowStartTime.equals("null",true)){
                        if(requestWindowText != null){
                            requestWindowText.visibility = View.GONE
                        }
                        layoutRequest!!.visibility = View.GONE
                    } else {
                        requestWindowText!!.visibility = View.VISIBLE
                        textJustified = "  " + serviceOrder.requestWindowStartTime
                        if(serviceOrder.requestWindowEndTime == null ||
                                (serviceOrder.requestWindowEndTime?.length ?: 0) <= 0 ||
                                serviceOrder.requestWindowEndTime.equals("null",true)){
                            textJustified += " - <Not set>"
                        } else {
                            textJustified += " - " + serviceOrder.requestWindowEndTime
                        }
                        layoutRequest!!.visibility = View.VISIBLE
                        requestWindowText.text = textJustified+"  "
                    }
                    requestWindowText.setTextColor(Color.parseColor("#657687"))
                    requestWindowTitleText.setTextColor(Color.parseColor("#657687"))

                    // Any non-empty order_eta_late makes the ETA row visible with the same padded
                    // text in both branches. The check that follows then decides the row's final
                    // visibility.
                    if(serviceOrder.order_eta_late != null
                            && (serviceOrder.order_eta_late?.length ?: 0) > 0){

                        if (serviceOrder.order_eta_late.equals("true", ignoreCase = true)) {
                            layout_eta.visibility = View.VISIBLE
                            etaText.text = "  "+serviceOrder.etaList()+"  "
                        } else {
                            layout_eta!!.visibility = View.VISIBLE
                            etaText.text = "  "+serviceOrder.etaList()+"  "
                        }
                    }
                    // The ETA stays visible only when order_eta is non-empty and the status is
                    // Scheduled or In Transit, compared ignoring case. Otherwise it is hidden and
                    // cleared, which overrides the block above. Example: a Finished order with an
                    // ETA shows no ETA row.
                    if ((serviceOrder.order_eta?.length?:0) > 0 && ((serviceOrder.serviceOrderStatus.equals("Scheduled", true)
                                    || serviceOrder.serviceOrderStatus.equals("In Transit", true)))) {
                        etaText.visibility = View.VISIBLE
                        layout_eta.visibility = View.VISIBLE
                        etaText.text = "  "+serviceOrder.etaList()+"  "

                    } else {
                        layout_eta.visibility = View.GONE
                        etaText.visibility = View.GONE
                        etaText.text = ""
                    }


                    etaText.setTextColor(Color.parseColor("#657687"))
                    etaTitleText.setTextColor(Color.parseColor("#657687"))

                    call_head_text.visibility = View.VISIBLE
                    // The call status is lowercased using the device's default locale.
                    call_head_text.text = serviceOrder.call_status?.lowercase(Locale.getDefault())
                } else {
                    // Event rows show only name, time window, status image and status text. Like
                    // order rows, their icon is hidden and their background greyed.
                    var scheduledEvent = stop?.scheduledEvent as ScheduledEvent
                    val eventDetailsLayout : LinearLayout = rowView.findViewById(R.id.event_details_layout)
                    eventDetailsLayout.setBackgroundColor(Color.parseColor("#e7ebee"))
                    layout_Icon_event = rowView.findViewById(R.id.layout_icon_event)
                    layout_Icon_event.visibility = View.INVISIBLE

                    eventName = rowView.findViewById(R.id.eventName)
                    timeWindowText = rowView.findViewById(R.id.timeWindowText)
                    timeWindowTitleText = rowView.findViewById(R.id.timeWindowText_title)
                    evnt_layout_window = rowView.findViewById(R.id.evnt_layout_window)
                    scheduleTimeText = rowView.findViewById(R.id.scheduleTime)
                    progressText = rowView.findViewById(R.id.progressText)

                    eventName.text = scheduledEvent.name
                    eventName.setTextColor(Color.parseColor("#657687"))

                    timeWindowText.text = scheduledEvent.timeWindowText()
                    timeWindowText.setTextColor(Color.parseColor("#657687"))
                    timeWindowTitleText.setTextColor(Color.parseColor("#657687"))

                    statusImg = rowView.findViewById(R.id.statusImg1);
                    statusImg.background = scheduledEvent.status?.let { getDrawable(Utils.getStatusDrawable(it)) }

                    val lp = LinearLayout.LayoutParams(Utils.statusImg_width, Utils.statusImg_height)
                    statusImg.layoutParams = lp



                    // As in the order branch, the colour set by this chain is replaced by the
                    // muted colour at the end of the branch.
                    progressText.text = scheduledEvent.status
                    progressText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                    if(scheduledEvent.status == ("Finished")){
                        progressText.setTextColor(Color.rgb(34, 130, 34))
                    } else if(scheduledEvent.status == ("Unable to Complete")){
                        progressText.text = "Unable to Complete"
                        progressText.setTextColor(Color.RED)
                    } else if(scheduledEvent.status == ("Unable to Start")){
                        progressText.text = "Unable to Start"
                        progressText.setTextColor(Color.RED)
                    } else if(scheduledEvent.status == ("Scheduled")){
                        progressText.setTextColor(Color.parseColor("#39414D"))
                    } else if(scheduledEvent.status == ("Canceled")){
                        progressText.setTextColor(Color.RED)
                    } else if(scheduledEvent.status == ("In Transit")){
                        progressText.setTextColor(Color.rgb(255, 140, 0));
                    }else{
                        progressText.setTextColor(Color.BLACK)
                    }

                    progressText.setTextColor(Color.parseColor("#657687"))

                }

                // Rows are appended in fixedStops order, so the on-screen order matches the ids
                // sent by Calculate and Save.
                rowView.setBackgroundColor(Color.parseColor("#e7ebee"))
                listItemLinearLayout?.addView(rowView)
            }



        // Backed by fixedStops, or by an empty list when that is null. The Calculate and Save
        // handlers iterate this list view to build the fixed prefix of the route.
        adapterstatic = StaticArrayAdapter(context, R.layout.text_view, fixedStops ?: ArrayList<ScheduledStop>())
        listView = findViewById(R.id.listview) as DynamicListView
        listView?.reload()
        staticlistView = findViewById(R.id.staticlistview) as ListView
        staticlistView?.setAdapter(adapterstatic)
        // The DynamicListView is reloaded, then given the stop list, then the adapter, all built
        // from reorderableStops.
        listView?.setStopList(reorderableStops)
        listView?.setAdapter(adapter)
        listView?.choiceMode = ListView.CHOICE_MODE_SINGLE


        // Heights are only fitted when there is something to reorder; an empty list keeps its
        // layout height.
        if ((reorderableStops?.size ?: 0) > 0) {
            ReorderableListUtils.setDynamicHeight(listView, true);
        }
        calctimebtn = findViewById(R.id.calc_layout) as LinearLayout
        savebtn = findViewById(R.id.edit_service_save) as Button
        cancelbtn = findViewById(R.id.edit_service_cancel) as Button
        notifybtn = findViewById(R.id.notify_layout) as LinearLayout
        backbtn = findViewById(R.id.backButton) as ImageButton

        // All three actions start disabled. A reorder in listView enables Calculate, CalcTimeTask
        // enables Save, and SaveRouteTask enables Notify.
        savebtn?.alpha = 0.5F
        notifybtn?.alpha = 0.5F
        calctimebtn?.alpha = 0.5F
        savebtn?.isEnabled = false
        notifybtn?.isEnabled = false
        calctimebtn?.isEnabled = false

        // Only a true enablePrecall shows Notify; false or null removes it with GONE.
        if (notifyflag != true) {
            notifybtn?.visibility = View.GONE
        } else {
            notifybtn?.visibility = View.VISIBLE
        }

        // The "date" extra is read as a Calendar, separate from the "DATE" string above. When it
        // is absent, caldate falls back to Utils.today().
        caldate = intent.extras?.get("date") as Calendar?
        if (caldate == null) {
            caldate = Utils.today()
        }
        val sdf = SimpleDateFormat("MM/dd/yyyy")
        val currentDateandTime: String? = sdf.format(Utils.today().time)
        // The header reads the edit label, a space, and the DATE extra.
        dateText?.text = resources.let {
            res?.getString(R.string.service_order_Edit_order_label)
        } + " " + date
        // Builds one comma-separated id list: fixed stops first, then the reorderable ones in
        // their current on-screen order. Orders appear as their id and events as "event-<id>".
        // Each event also adds an entry under "event-<id>" in events_json holding duration, name
        // and reload_event. Example: fixed [order 11, event 7] and reorderable [order 12, order
        // 13] give "11,event-7,12,13" and {"event-7":{...}}.
        calctimebtn?.setOnClickListener {
            if (Utils.isInternetAvailable(context)) {
                var Order_ids = ""
                val events_json: JSONObject = JSONObject()

                for (i in  0 until (staticlistView?.count ?: 0)) {
                    val stop = staticlistView?.getItemAtPosition(i) as ScheduledStop
                    if(stop.isOrder) {
                        val serviceOrder: ServiceOrder = stop.getServiceOrder(context) as ServiceOrder

                        if(i == ((staticlistView?.count ?: 0) - 1)){
                            Order_ids = Order_ids + serviceOrder.id
                        } else {
                            Order_ids = Order_ids + serviceOrder.id + ","
                        }
                    } else {
                        val serviceOrder: ScheduledEvent = stop.scheduledEvent as ScheduledEvent
                        if(i == ((staticlistView?.count ?: 0) - 1)){
                            Order_ids = Order_ids + "event-" + serviceOrder.id
                            try {
                                val event_json: JSONObject = JSONObject()
                                event_json.put("duration",serviceOrder.duration)
                                event_json.put("name",serviceOrder.name)
                                event_json.put("reload_event",serviceOrder.reload_event)
                                // accumulate turns a repeated key into a JSON array, so a
                                // duplicate event id yields an array of objects rather than a
                                // replaced entry.
                                events_json.accumulate("event-"+serviceOrder.id,event_json)
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        } else {
                            Order_ids = Order_ids + "event-" + serviceOrder.id + ","
                            try {
                                val event_json: JSONObject = JSONObject()
                                event_json.put("duration",serviceOrder.duration)
                                event_json.put("name",serviceOrder.name)
                                event_json.put("reload_event",serviceOrder.reload_event)
                                events_json.accumulate("event-"+serviceOrder.id,event_json)
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }

                // Joins the two parts with exactly one comma: one is added only when the fixed
                // part is non-empty and does not already end in ','.
                if (Order_ids.isNotEmpty() && (Order_ids[Order_ids.length - 1] != ',')) {
                    Order_ids = "$Order_ids,"
                }

                for (i in  0 until (listView?.count ?: 0)) {
                    val stop = listView?.getItemAtPosition(i) as ScheduledStop
                    if(stop.isOrder) {
                        val serviceOrder: ServiceOrder = stop.getServiceOrder(context) as ServiceOrder

                        if(i == ((listView?.count ?: 0) - 1)){
                            Order_ids = Order_ids + serviceOrder.id
                        } else {
                            Order_ids = Order_ids + serviceOrder.id + ","
                        }
                    } else {
                        val serviceOrder: ScheduledEvent = stop.scheduledEvent as ScheduledEvent
                        if(i == ((listView?.count ?: 0) - 1)){
                            Order_ids = Order_ids + "event-" + serviceOrder.id
                            try {
                                val event_json: JSONObject = JSONObject()
                                event_json.put("duration",serviceOrder.duration)
                                event_json.put("name",serviceOrder.name)
                                event_json.put("reload_event",serviceOrder.reload_event)
                                events_json.accumulate("event-"+serviceOrder.id,event_json)
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        } else {
                            Order_ids = Order_ids + "event-" + serviceOrder.id + ","
                            try {
                                val event_json: JSONObject = JSONObject()
                                event_json.put("duration",serviceOrder.duration)
                                event_json.put("name",serviceOrder.name)
                                event_json.put("reload_event",serviceOrder.reload_event)
                                events_json.accumulate("event-"+serviceOrder.id,event_json)
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
                // The work runs through an AsyncTask. datesync is passed as the route date, and
                // the events JSON travels as the task's event_id argument.
                CalcTimeTask(context, datesync, Order_ids, events_json.toString()).execute("")
            } else {
                // Without a connection nothing is sent and the buttons keep their current state.
                Utils.showErrorMessage(context, res?.getString(R.string.no_internet), res?.getString(R.string.no_internet_msg))
            }
        }
        
        // Same fixed-then-reorderable walk as Calculate. Here only order ids go into Order_ids,
        // and event ids are collected separately. Example: fixed [order 11, event 7] and
        // reorderable [order 12, order 13] give Order_ids "11,12,13".
        savebtn?.setOnClickListener {
            if (Utils.isInternetAvailable(context)) {
                var Order_ids = ""
                var Event_ids = ""
                for (i in  0 until (staticlistView?.count ?: 0)) {
                    val stop = staticlistView?.getItemAtPosition(i) as ScheduledStop
                    if(stop.isOrder) {
                        val serviceOrder: ServiceOrder = stop.getServiceOrder(context) as ServiceOrder

                        if(i == ((staticlistView?.count ?: 0) - 1)){
                            Order_ids = Order_ids + serviceOrder.id
                        } else {
                            Order_ids = Order_ids + serviceOrder.id + ","
                        }
                    } else {
                        val serviceOrder: ScheduledEvent = stop.scheduledEvent as ScheduledEvent
                        if(i == ((staticlistView?.count ?: 0) - 1)){
                            Event_ids = Event_ids + "event-" + serviceOrder.id
                        } else {
                            Event_ids = Event_ids + "event-" + serviceOrder.id + ","
                        }
                    }
                }

                if (Order_ids.isNotEmpty()  && (Order_ids[Order_ids.length - 1] != ',')) {
                    Order_ids = "${Order_ids},"
                }

                if (Event_ids.isNotEmpty()  && (Event_ids[Event_ids.length - 1] != ',')) {
                    Event_ids = "${Event_ids},"
                }
                for (i in  0 until (listView?.count ?: 0)) {
                    val stop = listView?.getItemAtPosition(i) as ScheduledStop
                    if(stop.isOrder) {
                        val serviceOrder: ServiceOrder = stop.getServiceOrder(context) as ServiceOrder

                        if(i == ((listView?.count ?: 0) - 1)){
                            Order_ids += serviceOrder.id
                        } else {
                            Order_ids += serviceOrder.id + ","
                        }
                    } else {
                        val serviceOrder: ScheduledEvent = stop.scheduledEvent as ScheduledEvent
                        if(i == ((listView?.count ?: 0) - 1)){
                            Event_ids += "event-" + serviceOrder.id
                        } else {
                            Event_ids += "event-" + serviceOrder.id + ","
                        }
                    }
                }
                // Sends the time_summary and route_info kept by the last updateData; both are null
                // if no calculation reply was parsed.
                SaveRouteTask(context, datesync, Order_ids, time_summary, route_info).execute("")
                // This runs right after the task is started, before the save result is known.
                cacheData?.setfromLogin(false)
            } else {
                Utils.showErrorMessage(context, res?.getString(R.string.no_internet), res?.getString(R.string.no_internet_msg))
            }
        }
        cancelbtn?.setOnClickListener {
            finish()
        }
        notifybtn?.setOnClickListener {
            if (Utils.isInternetAvailable(context)) {
                // Once a previous notification run has reached the end of the list, the cursor is
                // reset so the next run starts again from the first reorderable stop. Otherwise
                // the run resumes where it stopped.
                if (notifyposition >= (listView?.count  ?: 0)) {
                    notifyposition = 0
                }
                showNotifyConfirmation()
            } else {
                Utils.showErrorMessage(context, res?.getString(R.string.no_internet), res?.getString(R.string.no_internet_msg))
            }
        }

      // Parses the route date back into a calendar; on a ParseException the calendar keeps the
      // current time. The list screen is then pointed at that date and the "refresh_list"
      // preference is set before finishing.
      backbtn?.setOnClickListener {
            var oldcalendar = Calendar.getInstance()
            val dateFormat = cacheData?.dateFormat
            try {
                oldcalendar.time = SimpleDateFormat(dateFormat).parse(date)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            cacheData?.tabManager?.switchToServiceOrder()
            cacheData?.serviceOrderActivityGroup?.setServiceOrderList(oldcalendar)
            cacheData?.writeBooleanPreference("refresh_list",true)
            finish()
        }
    }

    /**
     * Parses CalResponse and updates the reorderable stops. If CalResponse is null, its text
     * "null" makes the outer parse throw, timeSummaryResponse stays "", each per-stop parse below
     * fails and is printed, and no stop changes. The adapter is notified either way.
     */
    fun updateData(){
        var timeSummaryResponse = ""
        try {

            val json_response = JSONObject(CalResponse.toString())
            // getString returns the time_summary object as JSON text; it is kept both for per-stop
            // lookups and as the fallback for time_summary.
            timeSummaryResponse = json_response.getString("time_summary")
            time_summary = timeSummaryResponse
            try {
                // Rewraps the summary as {"time_summary": {...}}, the form sent on save. If this
                // inner step fails, time_summary keeps the bare text from above and route_info
                // keeps its previous value.
                var timeSummary: JSONObject = json_response.getJSONObject("time_summary")
                var Jsonobject: JSONObject = JSONObject()
                Jsonobject.put("time_summary", timeSummary);
                time_summary  = Jsonobject.toString()
                route_info = json_response.getString("route_info")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Events count towards the list position but not towards the stop number.
        var countforevent = 0
        reorderableStops?.indices?.forEach { position ->
            val stop = reorderableStops?.get(position)
            if(stop != null && stop.isOrder) {
                val serviceOrder: ServiceOrder = stop.getServiceOrder(this) as ServiceOrder

                // Only orders still in "Scheduled" are rewritten; other orders keep their times
                // and stop numbers.
                if(serviceOrder.serviceOrderStatus == ("Scheduled")) {
                    var calnderobj: Calendar = Utils.today()
                    val startTime = Date()
                    try {
                        val time_summary_obj: JSONObject = JSONObject(timeSummaryResponse).getJSONObject(serviceOrder.id)
                        // start_time is minutes since midnight, set on today's date through the
                        // deprecated Date setters. Example: 570 gives hours 9 and minutes 30.
                        startTime.hours = ((time_summary_obj.getDouble("start_time") / 60).toInt())
                        startTime.minutes = (time_summary_obj.getDouble("start_time") % 60).toInt()
                        calnderobj.time = startTime
                        serviceOrder.scheduleDate = calnderobj
                        // Window bounds are also minutes since midnight, turned into display text
                        // by timeSet. The end hour is wrapped with % 24, so 1470 minutes becomes
                        // timeSet(0, 30), which gives "00:30 AM" in 12-hour mode.
                        serviceOrder.time_window_start = timeSet((time_summary_obj.getDouble("time_window_start") / 60).toInt(), (time_summary_obj.getDouble("time_window_start") % 60).toInt())
                        serviceOrder.time_window_end = timeSet((time_summary_obj.getDouble("time_window_end") / 60).toInt() % 24, (time_summary_obj.getDouble("time_window_end") % 60).toInt())
                        // Events before this order are subtracted from the server's order_number.
                        // Example: reorderable [event, order] with order_number 2 gives
                        // stop_number 1.
                        serviceOrder.stop_number = time_summary_obj.getInt("order_number") - countforevent
                        serviceOrder.attribute_data = serviceOrder.toJSON()
                        // The list entry is replaced by the updated ServiceOrder, with
                        // attribute_data refreshed from toJSON so the stored JSON matches the new
                        // fields.
                        reorderableStops?.set(position, serviceOrder)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }else {
                // Every non-order entry increments the event count before its times are looked up
                // under "event-<id>".
                countforevent++
                val serviceOrder: ScheduledEvent = stop?.scheduledEvent as ScheduledEvent
                var calnderobj: Calendar = Utils.today()
                try {
                    val time_summary_obj: JSONObject = JSONObject(timeSummaryResponse).getJSONObject("event-"+serviceOrder.id)
                    // Event start times arrive as 12-hour text such as "09:30 AM". If parsing
                    // fails, scheduleDate is left unchanged, but the raw start and end strings are
                    // still stored below.
                    val sdf = SimpleDateFormat("hh:mm a")
                    var startTime: Date? = null
                    try {
                        startTime = sdf.parse(time_summary_obj.getString("start_time"))
                        val displayValue = "Time Display: " + sdf.format(startTime)
                        kotlin.io.println(displayValue)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    if (startTime != null) {
                        calnderobj.time = startTime
                        serviceOrder.scheduleDate = calnderobj
                    }
                    serviceOrder.event_start_time = time_summary_obj.getString("start_time")
                    serviceOrder.event_end_time = time_summary_obj.getString("end_time")
                    serviceOrder.attribute_data = serviceOrder.toJSON()
                    reorderableStops?.set(position, serviceOrder)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Sums the measured height of every row with UNSPECIFIED height and adds per-row padding: 12
     * px when the diagonal is at least 5.8 in, else 53. Dividers between rows are added, and the
     * result is set as the list's layout height. Example: three 100 px rows, 2 px divider, 5.86 in
     * give 3 * 112 + 2 * 2 = 340.
     */
    object ListUtils {
        fun setDynamicHeight(mListView: ListView, value: Boolean) {
            val adapter = mListView.getAdapter()
                ?: //when adapter is null
                return
            val desiredWidth = View.MeasureSpec.makeMeasureSpec(mListView.width, View.MeasureSpec.UNSPECIFIED)
            var totalHeight = 0
            for (i in 0 until adapter.count) {
                // Rows are created fresh through getView with no recycled view, so each is
                // measured independently of what is on screen.
                var listItem = adapter.getView(i, null, mListView)
                listItem.setLayoutParams(RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT))
                listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                totalHeight += listItem.measuredHeight
                totalHeight = if(doubleresultInches >= 5.8) totalHeight + 12 else totalHeight + 53
            }
            var params = mListView.getLayoutParams()
            var height = totalHeight + (mListView.dividerHeight * (adapter.count - 1))
            params.height = height
            mListView.setLayoutParams(params)
            mListView.requestLayout()
        }
    }

    /**
     * Same measuring as ListUtils but with 17 or 60 px of padding per row. The height is applied
     * only when there is more than one row, so a single row keeps its current layout height.
     * Example: two 120 px rows, 1 px divider, 5.0 in give 2 * 180 + 1 = 361.
     */
    object ReorderableListUtils {
        fun setDynamicHeight(mListView: ListView?, value: Boolean) {
            if (mListView == null) return
            val adapter = mListView.adapter
                ?: //when adapter is null
                return
            val desiredWidth = View.MeasureSpec.makeMeasureSpec(mListView.width, View.MeasureSpec.UNSPECIFIED)
            var totalHeight = 0
            for (i in 0 until adapter.count) {
                var listItem = adapter.getView(i, null, mListView)
                listItem.setLayoutParams(RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT))
                listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED)
                totalHeight += listItem.measuredHeight
                totalHeight = if(doubleresultInches >= 5.8) totalHeight + 17 else totalHeight + 60
            }

            var params = mListView.getLayoutParams()
            if (adapter.count > 1) {
                var height = totalHeight + (mListView.dividerHeight * (adapter.count - 1))
                params.height = height
            }


            mListView.setLayoutParams(params)
            mListView.requestLayout()
        }
    }

    /**
     * Formats an hour and minute for display. In 24-hour mode the hour is not padded: (9, 5) gives
     * "9:05". In 12-hour mode the hour is zero-padded: 0 gives "00:05 AM", 12 gives "12:05 PM" and
     * 15 gives "03:05 PM". Only the hour is wrapped with % 24; minutes are used as given.
     */
    fun  timeSet( hour : Int, minute : Int) :String {
        var hourstring: String = ""
        var minsString: String = ""
        var hourOfDay = hour % 24
        var time: String = ""
        if (hourOfDay < 10) {
            hourstring  = "0$hourOfDay"
        } else {
            hourstring  = "$hourOfDay"
        }
        if (minute < 10) {
            minsString  = "0$minute"
        } else {
            minsString  = "$minute"
        }
        if (Utils.is24FormatEnabled())
            time = "$hourOfDay:$minsString"
        else if (hourOfDay >= 0 && hourOfDay < 12)
          time = "$hourstring:$minsString AM"
        else if (hourOfDay == 12)
            time = "$hourstring:$minsString PM"
        else {
            val hourTime = hourOfDay - 12
            hourstring  = if (hourTime < 10) {
                "0$hourTime"
            } else {
                "$hourTime"
            }
            time = "$hourstring:$minsString PM"
        }
        return time
    }

    /**
     * Lazily takes the application object as CacheData and keeps it. The cast throws
     * ClassCastException if the application is of another type.
     */
    private fun getCacheData(): CacheData? {
        if (cacheData == null)
            cacheData = this.applicationContext as CacheData
        return cacheData
    }

    /**
     * Sends the route order to the server. doInBackground returns 1 only when the reply's "note"
     * equals "Saved Route" ignoring case, and 0 on any other note or a JSON error. On success a
     * three-second message is shown, Save is disabled and Notify enabled. On failure only the
     * progress indicator is stopped.
     */
    private inner class SaveRouteTask(var context: Context, var dt: String?, var Order_ids: String, var timeSummary: String?, var routeInfo: String?) :
            AsyncTask<String, Void, Int>() {
        internal var dialog: ProgressDialog? = null

        init {
            // The progress indicator is started both here, when the task is created on the UI
            // thread, and again in onPreExecute.
            customProgressDialog.start(getString(R.string.saving_route))
        }

        override fun onPreExecute() {
            customProgressDialog.start(getString(R.string.saving_route))
        }

        protected override fun doInBackground(vararg params: String): Int {
            var remoteAPI = RemoteAPI(this.context)
            val response = remoteAPI.saveRoute(dt, Order_ids, timeSummary, routeInfo)
            val note: String
            try {
                note = JSONObject(response).get("note").toString()
            } catch (e: JSONException) {
                e.printStackTrace()
                return 0
            }
            return if (note.equals("Saved Route", true)) 1 else 0
        }

        override fun onPostExecute(result: Int) {
            customProgressDialog.stop()
            if (result == 1) {
                displayDialog(res?.getString(R.string.routie_edit_save_route_title), res?.getString(R.string.routie_edit_save_route_msg), 3, false)
                savebtn?.isEnabled = false;
                notifybtn?.isEnabled = true;
                savebtn?.alpha = 0.5F
                notifybtn?.alpha = 1.0F
            }
        }
    }

    /**
     * Runs the time calculation. The reply is stored in CalResponse and the result code is always
     * 0, so onPostExecute runs the same way for any reply: Save is enabled, Calculate is disabled
     * and updateData parses whatever arrived. event_id carries the events JSON text.
     */
    private inner class CalcTimeTask(var context: Context, var dt: String?, var Order_ids: String, var event_id: String) : AsyncTask<String, Void, Int>() {
        internal var dialog: ProgressDialog? = null

        init {
            customProgressDialog.start(getString(R.string.dialog_calculating))
        }

        override fun onPreExecute() {
            customProgressDialog.start(getString(R.string.dialog_calculating))
        }

        protected override fun doInBackground(vararg params: String): Int {
            var remoteAPI = RemoteAPI(this.context)

            // With a null dt no request is made and CalResponse becomes null.
            CalResponse = dt?.let { remoteAPI.fetchCalculateTime(it, Order_ids, event_id) }
            return 0
        }

        override fun onPostExecute(result: Int) {
            customProgressDialog.stop()
            savebtn?.isEnabled = true;
            savebtn?.alpha = 1.0F;
            calctimebtn?.isEnabled = false;
            calctimebtn?.alpha = 0.5F;
            EditServiceUnitActivity.caltimeflag = false
            updateData()
        }
    }

    /**
     * Shows a non-cancelable message dialog with its buttons hidden and closes it after the given
     * number of seconds. A one-thread scheduled executor waits, then hands the close back to the
     * UI thread. With notify true, checkNotify runs right after the close, which is how the
     * notification chain moves on to its next stop.
     */
    private fun displayDialog(result: String?, msg: String?, time: Int, notify: Boolean) {
        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.double_button_dialog_with_close)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val yesBtn = dialog.findViewById(R.id.positiveButton) as Button
        val noBtn = dialog.findViewById(R.id.negativeButton) as Button
         val title = dialog.findViewById(R.id.titleTextView) as TextView
        val message = dialog.findViewById(R.id.messageTextView) as TextView
       val closebtn = dialog.findViewById(R.id.close_btn) as ImageButton
        yesBtn.visibility=View.INVISIBLE
        noBtn.visibility=View.INVISIBLE
        title.text = result
        closebtn.visibility=View.GONE
      message.text=msg
         dialog.show()

        val executor = Executors.newScheduledThreadPool(1)
        executor.schedule(Runnable {
            runOnUiThread {
                try {
                    dialog.cancel()
                   if (notify) {
                        checkNotify()
                    }}  catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }, time.toLong(), TimeUnit.SECONDS)
    }



    /**
     * Handles the stop at notifyposition in listView, so only reorderable stops are notified.
     * Events are skipped by recursion. Orders with all three phones empty advance the cursor and
     * show a three-second notice. Other orders start NotifyPreCall, and both paths reach
     * checkNotify again through displayDialog. Example: [order without phones, event, order B]
     * ends with notifyposition 3 after B's result dialog.
     */
    fun checkNotify(){
        if (notifyposition < (listView?.count  ?: 0)) {
            val stop = listView?.getItemAtPosition(notifyposition) as ScheduledStop
            if(stop.isOrder) {
                val serviceOrder: ServiceOrder = stop.getServiceOrder(this) as ServiceOrder

                if (serviceOrder.phone.isEmpty() && serviceOrder.phone2.isEmpty()
                        && serviceOrder.phone3.isEmpty()) {
                    notifyposition += 1
                    displayDialog(res?.getString(R.string.routie_edit_customer_unable_to_call), res?.getString(R.string.routie_edit_customer_number_is_empty), 3, true)
                } else {
                    NotifyPreCall(this, serviceOrder.jobName, serviceOrder.number).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR)
                }
            } else {
                notifyposition = notifyposition + 1
                checkNotify()
            }
        }
    }



    /**
     * Requests the pre-call for one order and shows its reply. The init starts the progress
     * indicator with the updating text, and onPreExecute then starts it again with the calculating
     * text. It runs on the serial executor, and onPostExecute advances notifyposition before
     * showing the result dialog that continues the chain.
     */
    private inner class NotifyPreCall(var context: Context, var cust_name: String, var order_number: String) : AsyncTask<String, Void, String>() {
        internal var dialog: ProgressDialog? = null

        init {
            customProgressDialog.start(getString(R.string.dialog_text_updating))
        }

        override fun onPreExecute() {
            customProgressDialog.start(getString(R.string.dialog_calculating))
        }

        protected override fun doInBackground(vararg params: String): String? {
            var remoteAPI = RemoteAPI(this.context)
            // The server's reply string is shown unchanged after the call-result label.
            return remoteAPI.editNotify(order_number)
        }

        override fun onPostExecute(result: String) {
            customProgressDialog.stop()
            notifyposition += 1
            displayDialog(res?.getString(R.string.routie_edit_calling) + " " + cust_name, res?.getString(R.string.routie_edit_call_result) + " : " + result, 3, true)
            notifybtn?.isEnabled = true;
            notifybtn?.alpha = 1.0F;
        }
    }

    /**
     * Asks for confirmation before notifying. The dialog can be dismissed with the back key. Only
     * the confirm button starts the chain, running checkNotify before closing the dialog.
     */
    private fun showNotifyConfirmation() {
        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.double_button_dialog_with_close)
        dialog.setCancelable(true)
        val title = dialog.findViewById(R.id.titleTextView) as TextView
        val notNowBtn = dialog.findViewById(R.id.negativeButton) as Button

        notNowBtn.text = res?.getString(R.string.routie_edit_not_now)
        val sureBtn = dialog.findViewById(R.id.positiveButton) as Button
        sureBtn.text = res?.getString(R.string.routie_edit_sure)
        val message = dialog.findViewById(R.id.messageTextView) as TextView
        val closebtn = dialog.findViewById(R.id.close_btn) as ImageButton
        title.text = res?.getString(R.string.routie_edit_customer_notification_title)
        closebtn.visibility=View.VISIBLE
        message.text = res?.getString(R.string.routie_edit_customer_notification_msg)
        // positiveButton (sureBtn) carries the confirm label and starts notifying. negativeButton
        // (notNowBtn) and the close button only dismiss.
        sureBtn.setOnClickListener {
            try {
                checkNotify()
                dialog.cancel()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        notNowBtn.setOnClickListener {
            try {
                dialog.cancel()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        closebtn.setOnClickListener {
            try {
                dialog.cancel()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // A failure to show the dialog is printed, and no notification run starts.
        try {
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Left empty so the system back key cannot close the screen.
     */
    override fun onBackPressed() {
    }
}
