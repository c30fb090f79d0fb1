/*
 * Adapts a list of ScheduledStop items to list rows in two layouts, one for service orders and one
 * for events. Each stop's id is its index in the list at construction, kept in mIdMap, and
 * hasStableIds tells the list view to rely on those ids. getItemViewType picks the layout from the
 * stop's isOrder flag, and getView inflates a row only when there is no recycled view to reuse. It
 * then fills an order row from the ServiceOrder returned by getServiceOrder(context), or an event
 * row from the stop's scheduledEvent. Status text chooses the text colour for both row kinds.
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

import java.util.ArrayList
import java.util.HashMap

/**
 * The objects list must be an ArrayList, because the initializer of scheduledStops casts it and
 * throws ClassCastException for any other List type. scheduledStops refers to this same list
 * object.
 */
class StaticArrayAdapter(context: Context, layoutResourceId: Int, objects: List<ScheduledStop>) :
    ArrayAdapter<ScheduledStop>(context, layoutResourceId, objects) {

    /**
     * Returned by getItemId for a position outside the id map.
     */
    val INVALID_ID = -1
    /**
     * Filled by getView as order rows are bound. A position below the current size replaces the
     * entry at that index, and any other position appends. Entries match positions only when rows
     * are first drawn in the order 0, 1, 2 and so on.
     */
    private val serviceOrders = ArrayList<ServiceOrder>()
    /**
     * Maps each stop to its index at construction. Equal stops share one key and keep the last
     * index: [A, B, A] gives A=2 and B=1, with a size of 2.
     */
    var mIdMap: HashMap<ScheduledStop, Int> = HashMap()

    init {
        // Kotlin runs property initializers and init blocks in source order. This block must stay
        // below the mIdMap initializer, or it would write into a map that does not exist yet.
        objects.forEachIndexed { i, item -> mIdMap[item] = i
        }
    }

    var mContext: Context = context
    private var scheduledStops: ArrayList<ScheduledStop>? =
        objects as ArrayList<ScheduledStop>
    var vi: LayoutInflater? =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * Ids come from mIdMap, so a stop keeps the id of its construction index for as long as the
     * map is not rebuilt.
     */
    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getItemId(position: Int): Long {
        // The bound is the map size, not the item count. For [A, B, A] the size is 2, so position
        // 2 returns -1.
        if (position < 0 || position >= mIdMap.size) {
            return INVALID_ID.toLong()
        }
        val item = getItem(position)
        // A stop that was not in the list at construction has no entry in the map and gets id 0.
        return (mIdMap?.get(item) ?: 0).toLong()
    }

    /**
     * Two types, matching the 0 and 1 returned by getItemViewType. The list view therefore hands
     * getView a recycled row only from the same layout.
     */
    override fun getViewTypeCount(): Int {
        return 2
    }

    // Orders use view type 0, events use view type 1
    override fun getItemViewType(position: Int): Int {
        // Takes type 1, the event layout, when the list is null or the stop is not an order.
        val scheduledStop = if (scheduledStops != null) scheduledStops!![position] else null
        return if (scheduledStop != null && scheduledStop.isOrder) {
            0
        } else  {
            1
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val scheduledStop = if (scheduledStops != null) scheduledStops!![position] else null
        // A recycled convertView already has the layout for this position's type, because
        // getViewTypeCount and getItemViewType keep the types apart. It is reused without
        // inflating a new one.
        var v = convertView
        when {
            v == null -> {
                v = if (getItemViewType(position) == 0) {
                    vi?.inflate(R.layout.edit_service_order_list_row_new, null)
                } else {
                    vi?.inflate(R.layout.edit_event_list_row_new, null)
                }
            }
        }
        if (scheduledStop != null && scheduledStop.isOrder) {
            // The cast throws if getServiceOrder returns null or another type.
            val serviceOrder = scheduledStop.getServiceOrder(context) as ServiceOrder
            if (position < serviceOrders.size) serviceOrders[position] = serviceOrder
            else serviceOrders.add(serviceOrder)
            // The icon area and the notes icon are set INVISIBLE, which keeps their space in the
            // row rather than collapsing it.
            val layoutIcon:LinearLayout =  v!!.findViewById<LinearLayout>(R.id.layout_icon)
            layoutIcon.setVisibility(View.INVISIBLE)
            val notesIconIm = v.findViewById<ImageView>(R.id.notesIconIm)
            val piecesCount: TextView = v.findViewById<TextView>(R.id.piecesCount)
            val statusImg1: ImageView = v.findViewById<ImageView>(R.id.statusImg1)
            val stopNumber: TextView = v.findViewById<TextView>(R.id.stopNumber)
            val jobName: TextView = v.findViewById<TextView>(R.id.jobName)
            val serviceType: TextView = v.findViewById<TextView>(R.id.service_type)
            val scheduleTime: TextView = v.findViewById<TextView>(R.id.scheduleTime)
            val scheduleTime1: TextView = v.findViewById<TextView>(R.id.scheduleTime1)
            val addressText: TextView = v.findViewById<TextView>(R.id.addressText)
            val progressText: TextView = v.findViewById<TextView>(R.id.progressText)
            val callHeadText: TextView = v.findViewById<TextView>(R.id.call_head_text)
            val timeWindowText: TextView = v.findViewById<TextView>(R.id.timeWindowText)
            val actualWindowText: TextView = v.findViewById<TextView>(R.id.actualWindowText)
            val requestWindowText: TextView = v.findViewById<TextView>(R.id.requestWindowText)
            val etaText: TextView = v.findViewById<TextView>(R.id.etaText)
            val request_layout:TableRow =  v.findViewById<TableRow>(R.id.layout_request)
            val windows_layout:LinearLayout =  v.findViewById<LinearLayout>(R.id.layout_window)
            val actual_layout:LinearLayout =  v.findViewById<LinearLayout>(R.id.layout_actual)
            val eta_layout:LinearLayout =  v.findViewById<LinearLayout>(R.id.layout_eta)


            notesIconIm.setVisibility(View.INVISIBLE)
            // The serviceOrderType view may be absent from the layout, so its text is set only
            // when the lookup finds it.
            if (v.findViewById<TextView>(R.id.serviceOrderType) != null) {
                val serviceOrderType: TextView = v.findViewById<TextView>(R.id.serviceOrderType)
                serviceOrderType.setText(serviceOrder.serviceOrderType)
            }


            // A job name with no '-' is shown as it is. Text after a second
            // hyphen is dropped: "1042-Smith-North" shows "1042 - Smith".
            val parts = serviceOrder.jobName.split("-")
            val part1 = parts[0]
            val part2 = parts.getOrNull(1)
            stopNumber.setText(serviceOrder.stop_number.toString())
            jobName.setText(if (part2 != null) part1 + " - " + part2 else part1)
            serviceType.setText(serviceOrder.serviceOrderType)
            serviceType.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            scheduleTime.setText(serviceOrder.durationStringStart())
            scheduleTime1.setText(serviceOrder.durationStringStart())
            addressText.setText(serviceOrder.listScreenfullAddress())
            val finishDate = serviceOrder.finishDate


            // Every branch sets visibility both ways, because a recycled row keeps whatever the
            // previous order left. With both dates the text is "start - finish"; with one date it
            // shows just that date; with neither, the row collapses.
            if (serviceOrder.startDate !== null && serviceOrder.finishDate !== null) {
                actualWindowText.setVisibility(View.VISIBLE)
                actual_layout.setVisibility(View.VISIBLE)
                actualWindowText.setText(
                    Utils.dateStringNewOnly(serviceOrder.startDate) + " - " + Utils.dateStringNewOnly(serviceOrder.finishDate)
                )
            } else if (serviceOrder.startDate !== null) {
                actualWindowText.setVisibility(View.VISIBLE)
                actual_layout.setVisibility(View.VISIBLE)
                actualWindowText.setText(
                    Utils.dateStringNewOnly(serviceOrder.startDate)
                )
            } else if (serviceOrder.finishDate !== null) {
                actualWindowText.setVisibility(View.VISIBLE)
                actual_layout.setVisibility(View.VISIBLE)
                actualWindowText.setText(
                    Utils.dateStringNewOnly(serviceOrder.finishDate)
                )
            } else {
                actualWindowText.setVisibility(View.GONE)
                actual_layout.setVisibility(View.GONE)
            }
            progressText.setText(serviceOrder.serviceOrderStatus)
            progressText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)

            val serviceOrderStatus = serviceOrder.serviceOrderStatus
            // A null status leaves the status image with no background. Otherwise the drawable id
            // comes from Utils.getStatusDrawable.
            val drawable: Drawable? = if (serviceOrderStatus != null) {
                context.getDrawable(Utils.getStatusDrawable(serviceOrderStatus))
            } else {
                null
            }
            statusImg1.setBackground(drawable)
            // Fresh fixed-size layout params from Utils are applied on every bind.
            statusImg1.setLayoutParams(
                LinearLayout.LayoutParams(
                    Utils.statusImg_width,
                    Utils.statusImg_height
                )
            )

            // Matches are exact and case-sensitive. Any status not listed falls to black. Each
            // branch sets a colour, so a recycled row never keeps the previous row's colour.
            if (serviceOrder.serviceOrderStatus.equals("Finished"))
                progressText.setTextColor(Color.rgb(34, 130, 34))
            else if (serviceOrder.serviceOrderStatus.equals("Unable to Complete")) {
                progressText.setText("Unable to Complete")
                progressText.setTextColor(Color.RED)
            } else if (serviceOrder.serviceOrderStatus.equals("Unable to Start")) {
                progressText.setText("Unable to Start")
                progressText.setTextColor(Color.RED)
            } else if (serviceOrder.serviceOrderStatus.equals("Scheduled"))
                progressText.setTextColor(Color.parseColor("#39414D"))
            else if (serviceOrder.serviceOrderStatus.equals("Canceled"))
                progressText.setTextColor(Color.GRAY)
            else if (serviceOrder.serviceOrderStatus.equals("In Transit"))
                progressText.setTextColor(Color.rgb(255, 140, 0))
            else
                progressText.setTextColor(Color.BLACK)

            // The time window is shown only when both start and end are non-null and non-empty.
            // Otherwise the text is cleared and the row collapses.
            if (serviceOrder.time_window_start != null && (serviceOrder.time_window_start?.length ?: 0) > 0
                && serviceOrder.time_window_end != null && (serviceOrder.time_window_end?.length ?: 0) > 0
            ) {

                timeWindowText.setVisibility(View.VISIBLE)
                windows_layout.setVisibility(View.VISIBLE)

                timeWindowText.setText("  " + serviceOrder.timeWindowTextList() + "  ")
            } else {
                timeWindowText.setVisibility(View.GONE)
                timeWindowText.setText("")
                windows_layout.setVisibility(View.GONE)
            }

            //request window
            if (serviceOrder.requestWindowStartTime != null && (serviceOrder.requestWindowStartTime?.length ?: 0) > 0 && serviceOrder.requestWindowStartTime.equals(
                    "null", true
                ) == false
            ) {
                // A start time that is empty, null, or the literal text "null" in any case hides
                // the request row. With start "08:00" and end "null", the text becomes "  08:00 -
                // <Not set>  ".
                requestWindowText.setVisibility(View.VISIBLE)
                var strConcat: String = "  " + serviceOrder.requestWindowStartTime
                if (serviceOrder.requestWindowEndTime != null && (serviceOrder.requestWindowEndTime?.length ?: 0) > 0 && serviceOrder.requestWindowEndTime.equals(
                        "null", true
                    ) == false
                ) {
                    strConcat = strConcat + " - " + serviceOrder.requestWindowEndTime
                    requestWindowText.setText(strConcat)
                } else {
                    strConcat = strConcat + " - <Not set>"
                }
                request_layout.setVisibility(View.VISIBLE)
                requestWindowText.setText(strConcat + "  ")
            } else {
                requestWindowText.setVisibility(View.GONE)
                request_layout.setVisibility(View.GONE)
            }

            if (serviceOrder.order_eta_late != null && serviceOrder.order_eta_late!!.length > 0) {
                if (serviceOrder.order_eta_late.equals("true", true)) {
                    eta_layout.setVisibility(View.VISIBLE)
                    etaText.setText("  " + serviceOrder.etaList() + "  ")
                } else {
                    eta_layout.setVisibility(View.VISIBLE)
                    etaText.setText("  " + serviceOrder.etaList() + "  ")
                }
            }

            // The ETA is shown only for a non-empty order_eta while the status is Scheduled or In
            // Transit, ignoring case. Otherwise the ETA row is hidden and its text cleared.
            if (serviceOrder.order_eta != null && serviceOrder.order_eta!!.length > 0 && (serviceOrder.serviceOrderStatus.equals("Scheduled", ignoreCase = true) || serviceOrder.serviceOrderStatus.equals("In Transit", ignoreCase = true))) {
                etaText.setVisibility(View.VISIBLE)
                eta_layout.setVisibility(View.VISIBLE)
                etaText.setText("  " + serviceOrder.etaList() + "  ")
            } else {
                eta_layout.setVisibility(View.GONE)
                etaText.setVisibility(View.GONE)
                etaText.setText("")
            }

            callHeadText.setVisibility(View.VISIBLE)
            // The call status header is made visible and filled on every order row.
            callHeadText.setText(serviceOrder.call_status)

        }
        else {
            // The event branch requires the stop to be non-null and to carry a ScheduledEvent. A
            // null here fails the cast with an exception.
            val scheduledEvent = scheduledStop?.scheduledEvent as ScheduledEvent
            val eventName: TextView = v!!.findViewById<TextView>(R.id.eventName)
            val timeWindowText: TextView = v.findViewById<TextView>(R.id.timeWindowText)
            val scheduleTime: TextView = v.findViewById<TextView>(R.id.scheduleTime)
            val progressText: TextView = v.findViewById<TextView>(R.id.progressText)
            val edit_event_timeWindowText_title: TextView =
                v.findViewById<TextView>(R.id.edit_event_timeWindowText_title)

            eventName.setText(scheduledEvent.name)
            // The event's time window text is padded with two spaces on each side, as the order
            // rows pad theirs.
            timeWindowText.setText("  " + scheduledEvent.timeWindowText() + "  ")
            progressText.setText(scheduledEvent.status)
            progressText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            // This uses the same exact, case-sensitive matching as the order rows. The one
            // difference is Canceled, which is red here but gray for orders.
            if (scheduledEvent.status.equals("Finished"))
                progressText.setTextColor(Color.rgb(34, 130, 34))
            else if (scheduledEvent.status.equals("Unable to Complete")) {
                progressText.setText("Unable to Complete")
                progressText.setTextColor(Color.RED)
            } else if (scheduledEvent.status.equals("Unable to Start")) {
                progressText.setText("Unable to Start")
                progressText.setTextColor(Color.RED)
            } else if (scheduledEvent.status.equals("Scheduled"))
                progressText.setTextColor(Color.parseColor("#39414D"))
            else if (scheduledEvent.status.equals("Canceled"))
                progressText.setTextColor(Color.RED)
            else if (scheduledEvent.status.equals("In Transit"))
                progressText.setTextColor(Color.rgb(255, 140, 0))
            else
                progressText.setTextColor(Color.BLACK)
        }
        // Both row kinds get the same background colour, whichever branch ran.
        v!!.setBackgroundColor(Color.parseColor("#FFFAE6"))
        return v
    }



}
