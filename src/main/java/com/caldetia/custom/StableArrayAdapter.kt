/*
 * Binds a list of ScheduledStop records to list rows, where each stop is shown either as a service
 * order or as a scheduled event. The constructor numbers the stops by their starting index, and
 * getItemId hands those numbers out as stable ids. getItemViewType splits rows into two types, so
 * the list only recycles an order row for an order and an event row for an event. getView then
 * inflates the matching layout when no row is offered and fills it in. Order rows show the job
 * name, address and status, plus actual, time, request and ETA windows, and each window is hidden
 * when its data is missing.
 */
package com.caldetia.custom

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView

import com.caldetia.servicemanager.R
import com.caldetia.servicemanager.Utils
import com.caldetia.servicemanager.model.ScheduledEvent
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.room.entity.ScheduledStop

/**
 * The list passed in must be an ArrayList, because init casts it to one and the cast throws
 * otherwise.
 */
class StableArrayAdapter(context: Context, layoutResourceId: Int, objects: List<ScheduledStop>) : ArrayAdapter<ScheduledStop>(context, layoutResourceId, objects) {

    var objects = objects
    /**
     * Returned by getItemId for positions outside the id map.
     */
    val INVALID_ID = -1
    /**
     * Maps each stop to its index at construction. Stops that are equal as map keys share one
     * entry holding the last index, so the map can be smaller than the list.
     */
    var mIdMap = HashMap<ScheduledStop, Int>()
    var mContext: Context
    /**
     * Refers to the same list object as objects, so getItemViewType and getView read positions
     * from the list the adapter was built with.
     */
    private var scheduledStops: ArrayList<ScheduledStop>? = null
    var vi: LayoutInflater? = null
    private val serviceOrders = ArrayList<ServiceOrder>()


    init {
        mContext = context
        this.scheduledStops = this.objects as ArrayList<ScheduledStop>
        // Inflater reused by getView for every new row.
        vi = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        for (i in objects.indices) {
            // Example: for stops [A, B] this gives A→0 and B→1, and those ids stay with the stops.
            mIdMap[objects[i]] = i
        }
    }

    override fun getItemId(position: Int): Long {
        // Bounds are checked against the map size, not the adapter count, so when there are fewer
        // distinct keys the tail positions get INVALID_ID.
        if (position < 0 || position >= mIdMap.size) {
            return INVALID_ID.toLong()
        }
        val item = getItem(position)
        // A stop with no map entry falls back to id 0.
        return (mIdMap[item] ?: 0).toLong()
    }

    /**
     * Tells the list that ids follow their items, which relies on the index map built in init.
     */
    override fun hasStableIds(): Boolean {
        return true
    }


    override fun getViewTypeCount(): Int {
        // Must match the two values getItemViewType returns, 0 and 1.
        return 2
    }

    override fun getItemViewType(position: Int): Int {
        val scheduledStop = if (scheduledStops != null) scheduledStops!![position] else null
        // Order stops are type 0; events, and any row when the backing list is null, are type 1.
        return if (scheduledStop != null && scheduledStop.isOrder) 0 else 1
    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {

        var v: View? = convertView
        val scheduledStop = if (scheduledStops != null) scheduledStops!![position] else null
        // A non-null convertView is reused as is; the two view types ensure it was inflated from
        // the layout that matches this row.
        if (v == null) {
            if (getItemViewType(position) == 0) { // serviceOrder

                v = vi?.inflate(R.layout.edit_service_order_list_row_new, null)
            } else { // scheduleEvent

                v = vi?.inflate(R.layout.edit_event_list_row_new, null)
            }
        }

        if (scheduledStop != null && scheduledStop.isOrder) {

            // Order rows require getServiceOrder to return a ServiceOrder; the cast throws
            // otherwise.
            val serviceOrder = scheduledStop.getServiceOrder(context) as ServiceOrder
            if (serviceOrders.size >= count) serviceOrders.clear()
            serviceOrders.add(serviceOrder)
            val statusImg: ImageView = v!!.findViewById(R.id.statusImg1)
            val piecesCnt:  TextView = v.findViewById(R.id.piecesCount)
            val stopNumber: TextView = v.findViewById(R.id.stopNumber)
            val jobName: TextView = v.findViewById(R.id.jobName)
            val serviceType: TextView = v.findViewById(R.id.service_type)
            val scheduledTime: TextView = v.findViewById(R.id.scheduleTime)
            val progress: TextView = v.findViewById(R.id.scheduleTime1)
            val address: TextView = v.findViewById(R.id.addressText)
            val progressText: TextView = v.findViewById(R.id.progressText)
            val callTo: TextView = v.findViewById(R.id.call_head_text)
            val timeWindowText: TextView = v.findViewById(R.id.timeWindowText)
            val actualWindowText: TextView = v.findViewById(R.id.actualWindowText)
            val requestWindowText: TextView = v.findViewById(R.id.requestWindowText)
            val etaText: TextView = v.findViewById(R.id.etaText)
            val reqFrame: TableRow = v.findViewById(R.id.layout_request)
            val timeWindowFrame: LinearLayout = v.findViewById(R.id.layout_window)
            val actualWindowFrame: LinearLayout = v.findViewById(R.id.layout_actual)
            val etaFrame: LinearLayout = v.findViewById(R.id.layout_eta)

            // Splits the job name at dashes and keeps the first two parts: "Smith-Main St" shows
            // "Smith - Main St", "Smith" shows "Smith - ", and "A-B-C" shows "A - B".
            val names = serviceOrder.jobName.split("-").toTypedArray()
            val jobSubName = names[0]
            val jobLastName = if(names.size>1) names[1] else ""
            stopNumber.text = serviceOrder.stop_number.toString()
            jobName.text = "$jobSubName - $jobLastName"
            serviceType.text = serviceOrder.serviceOrderType
            serviceType.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            scheduledTime.text = serviceOrder.durationStringStart()
            progress.text = serviceOrder.durationStringStart()



            address.text = serviceOrder.listScreenfullAddress()

            // Actual Window
            if (serviceOrder.startDate != null && serviceOrder.finishDate != null) {
                // With both dates the text reads "start - finish", each date formatted by
                // Utils.dateStringNewOnly; with only one date, that date stands alone; with
                // neither, the section is hidden.
                actualWindowText.setVisibility(View.VISIBLE)
                actualWindowFrame.visibility = View.VISIBLE
                val actual_window = Utils.dateStringNewOnly(serviceOrder.startDate) + " - " + Utils.dateStringNewOnly(serviceOrder.finishDate)
                actualWindowText.text = actual_window


            } else if (serviceOrder.startDate != null) {
                actualWindowText.setVisibility(View.VISIBLE)
                actualWindowFrame.visibility = View.VISIBLE
                val actual_window = Utils.dateStringNewOnly(serviceOrder.startDate)
                actualWindowText.text = actual_window

            } else if (serviceOrder.finishDate != null) {
                actualWindowText.setVisibility(View.VISIBLE)
                actualWindowFrame.visibility = View.VISIBLE
                val actual_window = Utils.dateStringNewOnly(serviceOrder.finishDate)
                actualWindowText.text = actual_window

            } else {
                actualWindowText.setVisibility(View.GONE)
                actualWindowFrame.visibility = View.GONE


            }

            val finishTime = serviceOrder.finishDate

            progressText.text = serviceOrder.serviceOrderStatus
            progressText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)


            val status_text = serviceOrder.serviceOrderStatus
            // A null status clears the icon background instead of looking up a drawable.
            val status_img: Drawable? = if (status_text != null) context.getDrawable(Utils.getStatusDrawable(status_text)) else null
            statusImg.background = status_img
            statusImg.layoutParams = LinearLayout.LayoutParams(Utils.getStatusImg_width(), Utils.getStatusImg_height())
            // Status strings are compared exactly, case included, and any unlisted status or
            // different casing falls through to black text. Canceled orders are gray here.
            if (serviceOrder.serviceOrderStatus == "Finished") {
                progressText.setTextColor(Color.rgb(34, 130, 34))
            } else if (serviceOrder.serviceOrderStatus == "Unable to Complete") {
                progressText.text = "Unable to Complete"
                progressText.setTextColor(Color.RED)
            } else if (serviceOrder.serviceOrderStatus == "Unable to Start") {
                progressText.text = "Unable to Start"
                progressText.setTextColor(Color.RED)
            } else if (serviceOrder.serviceOrderStatus == "Scheduled") {
                progressText.setTextColor(Color.parseColor("#39414D"))
            } else if (serviceOrder.serviceOrderStatus == "Canceled") {
                progressText.setTextColor(Color.GRAY)
            } else if (serviceOrder.serviceOrderStatus == "In Transit") {
                progressText.setTextColor(Color.rgb(255, 140, 0))
            } else {
                progressText.setTextColor(Color.BLACK)
            }

            // Time Window
            if (serviceOrder.time_window_start != null && !serviceOrder.time_window_start!!.isEmpty() && serviceOrder.time_window_end != null && !serviceOrder.time_window_end!!.isEmpty()) {

                // Both window ends must be non-null and non-empty. Otherwise the text is cleared
                // as well as hidden, so a recycled row keeps no earlier window.
                timeWindowText.visibility = View.VISIBLE
                timeWindowFrame.visibility = View.VISIBLE
                timeWindowText.text = serviceOrder.timeWindowTextList()
            } else {
                timeWindowText.visibility = View.GONE
                timeWindowText.text = ""
                timeWindowFrame.visibility = View.GONE
            }
            // Time Window

            // Request Window
            if (serviceOrder.requestWindowStartTime != null && !serviceOrder.requestWindowStartTime!!.isEmpty() && !serviceOrder.requestWindowStartTime.equals("null", ignoreCase = true)) {
                // The literal string "null", in any case, counts as missing. Example: start "9:00"
                // with end null gives "  9:00 - <Not set>  ".
                requestWindowText.visibility = View.VISIBLE
                reqFrame.visibility = View.VISIBLE
                var reqWindow = "  " + serviceOrder.requestWindowStartTime
                if (serviceOrder.requestWindowEndTime != null && !serviceOrder.requestWindowEndTime!!.isEmpty() && !serviceOrder.requestWindowEndTime.equals("null", ignoreCase = true))
                    reqWindow = "$reqWindow - ${serviceOrder.requestWindowEndTime}"
                else reqWindow = "$reqWindow - <Not set>"
                requestWindowText.text = "$reqWindow  "
            } else {
                requestWindowText.visibility = View.GONE
                reqFrame.visibility = View.GONE
            }
            // Request Window

            if (serviceOrder.order_eta_late != null && serviceOrder.order_eta_late!!.length > 0) {
                // Only "true", ignoring case, counts as late, and any other non-empty value hides
                // the ETA frame. The ETA block below sets the frame and text visibility again in
                // every branch.
                if (serviceOrder.order_eta_late!!.equals("true", ignoreCase = true)) {
                    etaFrame.visibility = View.VISIBLE
                    etaText.text = "  " + serviceOrder.etaList() + "  "

                } else {
                    etaFrame.visibility = View.GONE
                    etaText.text = "  " + serviceOrder.etaList() + "  "
                }
            }

            // ETA visible only for scheduled or in-transit orders that have one
            if (serviceOrder.order_eta != null && serviceOrder.order_eta!!.length > 0) {
                // Unlike the colour chain above, these status checks ignore case. Without an ETA,
                // or outside these two statuses, the text is cleared as well as hidden.
                if (serviceOrder.serviceOrderStatus.equals("Scheduled", ignoreCase = true) || serviceOrder.serviceOrderStatus.equals("In Transit", ignoreCase = true)) {
                    etaText.visibility = View.VISIBLE
                    etaFrame.visibility = View.VISIBLE
                    etaText.text = "  " + serviceOrder.etaList() + "  "

                } else {
                    etaFrame.visibility = View.GONE
                    etaText.visibility = View.GONE
                    etaText.text = ""
                }
            } else {
                etaFrame.visibility = View.GONE
                etaText.visibility = View.GONE
                etaText.text = ""
            }

            // Call status header is always shown
            callTo.visibility = View.VISIBLE
            // call_status replaces the header text on every bind.
            callTo.text = serviceOrder.call_status

        } else {
            // Non-order rows need a stop carrying a ScheduledEvent; a null stop or null event
            // makes this cast throw.
            val scheduledEvent = scheduledStop?.scheduledEvent as ScheduledEvent
            val eventName: TextView = v!!.findViewById(R.id.eventName)
            val timeWindowText: TextView = v.findViewById(R.id.timeWindowText)
            val eventTime: TextView = v.findViewById(R.id.scheduleTime)
            val progress: TextView = v.findViewById(R.id.progressText)

            eventName.text = scheduledEvent.name
            timeWindowText.text = scheduledEvent.timeWindowText()
            progress.text = scheduledEvent.status
            progress.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)

            // Uses the same status colours as order rows, except that Canceled events are shown in
            // red rather than gray.
            if (scheduledEvent.status == "Finished") {
                progress.setTextColor(Color.rgb(34, 130, 34))
            } else if (scheduledEvent.status == "Unable to Complete") {
                progress.text = "Unable to Complete"
                progress.setTextColor(Color.RED)
            } else if (scheduledEvent.status == "Unable to Start") {
                progress.text = "Unable to Start"
                progress.setTextColor(Color.RED)
            } else if (scheduledEvent.status == "Scheduled") {
                progress.setTextColor(Color.parseColor("#39414D"))
            } else if (scheduledEvent.status == "Canceled") {
                progress.setTextColor(Color.RED)
            } else if (scheduledEvent.status == "In Transit") {
                progress.setTextColor(Color.rgb(255, 140, 0))
            } else {
                progress.setTextColor(Color.BLACK)
            }
        }

        // The returned row is the reused or freshly inflated view, filled in for this position.
        return v
    }

}
