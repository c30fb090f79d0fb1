/*
 * Turns one ScheduledStop into the display values for a list row: texts, drawable ids, pixel sizes
 * and numeric row flags. The constructor does all the work. It reads switches from the CacheData
 * singleton and then takes one of two paths. An order stop goes through its ServiceOrder, and a
 * scheduled event goes through its ScheduledEvent. In the order path the later blocks overwrite
 * fields set by earlier ones, so the step order decides the result. For example, the
 * limited-carrier block replaces scheduleTime after the customer-pickup block has set it, and the
 * order-level OTP block hides rows that earlier steps showed.
 */
package com.caldetia.servicemanager.model

import android.graphics.Color
import android.text.Html
import android.view.Gravity
import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.R
import com.caldetia.servicemanager.Utils
import com.caldetia.servicemanager.room.entity.ScheduledStop
import java.util.Calendar

/**
 * Every property is public and mutable, and only init fills it; if a value is missing, the initial
 * default stays in place.
 */
class OrderModel(stop: ScheduledStop) {
    var stopNumber: String? = null
    var scheduleTime: String? = null
    var requestDate: String = ""
    var addressText: String? = null
    var timeWindowText: String? = null
    /**
     * Starts as an empty string, not null; the test in the request-window else branch depends on
     * this.
     */
    var requestWindowText: String? = ""
    var actualWindowText: String? = null
    var etaText: String = ""
    var serviceOrderType: String? = ""
    var statusImg: Int? = null
    var event_time: String? = null
    var noteIcon: Int = 0
    var imageIcon: Int = 0
    var videoIcon: Int = 0
    var notesCountText: String? = null
    var finishDate: Calendar? = null
    var startDate: Calendar? = null
    var timeWindowTextFlag: Int = 0
    var requestWindowTextFlag: Int = 0
    var actualWindowTextFlag: Int = 0
    var tableRowWindowFlag: Int = 0
    var tableRowActualFlag: Int = 0
    var tableRowEtaFlag: Int = 0
    var tableRowRequestFlag: Int = 0
    var startflag: Boolean = false
    var etaTextFlag: Int = 0
    /**
     * Stays 0 unless the order has a non-empty order_eta_late value.
     */
    var etaTextColor: Int = 0
    /**
     * Assigned in init from CacheData.getInstance() before any switch is read.
     */
    var cacheData: CacheData
    var requestWindowTextTitleGravity: Int = 0

    var jobName: String? = null

    //For Customer Pick up
    var piecesCount: String = ""

    //for limited carrier
    var preCallText: String= ""
    /**
     * HTML prefix for preCallText; its font markup is dropped when Html.fromHtml(...).toString()
     * turns the result into plain text.
     */
    var precalString: String = "<font color=#97a8bb>Request </font>"

    //For Schedule Event
    var eventName: String = ""
    var scheduledDate: String = ""

    //For Schedule Event
    var eventAddressText: String = ""

    var progressText: String? = null
    var progressTextColor: Int = 0

    //for Order level otp
    var businessText: String = ""
    var tableRowBusinessTextFlag: Int = 0

    var statusImg_width: Int = 0
    var statusImg_height: Int = 0

    var id = ""

    init {
        // A null stop id becomes an empty string, so id is never null.
        id = stop.id ?: ""

        this.cacheData = CacheData.getInstance()
        var enableCustomerPickup = cacheData.enableCustomerPickup
        var enableMultiDayRouting =  cacheData.enableMultiDayRouting
        var enableYesterdayFlag = cacheData.enableYesterdayFlag
        // isOrder picks the ServiceOrder path; otherwise the stop must carry a ScheduledEvent.
        if (stop.isOrder) {

            var s = stop.getServiceOrder(cacheData.applicationContext)

            // If getServiceOrder returns null, this whole block is skipped and every order field
            // keeps its default, including a null statusImg.
            s?.run {

                this@OrderModel.jobName = if (enableCustomerPickup) this.jobName else if (cacheData.enableOrderLevelOtp) this.jobName else this.jobName

                stopNumber = this.stop_number.toString()
                scheduleTime = this.durationStringStart()


                addressText = this.listScreenfullAddress()

                // For any status other than these three exact, case-sensitive values, a missing
                // start or finish date is loaded from a string preference keyed by order id.
                // Example: key "service_order_startdate_" + id. The parsed date is written back
                // onto the ServiceOrder itself.
                if (this.serviceOrderStatus != "Scheduled" && this.serviceOrderStatus != "In Transit" && this.serviceOrderStatus != "Unable to Start") {
                    if (this.startDate == null) {
                        var str = cacheData.readStringPreference("service_order_startdate_" + this.id)
                        this.startDate = Utils.parseDateStr(str)
                    }
                    if (this.finishDate == null) {
                        var str = cacheData.readStringPreference("service_order_finishdate_" + this.id)
                        this.finishDate = Utils.parseDateStr(str)
                    }
                }


                // With both dates present and a Finished or Unable to Complete status (case
                // ignored), the text is " start - finish". With only one date it is "  date". With
                // neither, both actual flags become 8 and the text stays null.
                if (this.startDate != null && this.finishDate != null && (this.serviceOrderStatus.equals("Finished", true) || this.serviceOrderStatus.equals("Unable to Complete", true))) {
                    this@OrderModel.actualWindowTextFlag = 0
                    this@OrderModel.tableRowActualFlag = 0
                    this@OrderModel.actualWindowText =
                        " " + Utils.dateStringNewOnly(this.startDate) + " - " + Utils.dateStringNewOnly(this.finishDate)

                } else if (this.startDate != null) {
                    this@OrderModel.actualWindowTextFlag = 0
                    this@OrderModel.tableRowActualFlag = 0
                    this@OrderModel.actualWindowText =
                        "  " + Utils.dateStringNewOnly(this.startDate)

                } else if (this.finishDate != null) {
                    this@OrderModel.actualWindowTextFlag = 0
                    this@OrderModel.tableRowActualFlag = 0
                    this@OrderModel.actualWindowText =
                        "  " + Utils.dateStringNewOnly(this.finishDate)
                } else {
                    this@OrderModel.actualWindowTextFlag = 8
                    this@OrderModel.tableRowActualFlag = 8
                }
                // startflag only turns on; nothing here sets it back to false.
                if (this.serviceOrderStatus.equals("Started", true) || this.serviceOrderStatus.equals("In Transit", true)) {
                    this@OrderModel.startflag = true
                }



                this@OrderModel.progressText = this!!.serviceOrderStatus
                // Height is 20 dp for every status, and the width matches the chosen badge. Any
                // status not listed, such as an empty string, gets the Scheduled badge with a
                // width of 108 dp.
                statusImg_height = Utils.dpToPx(20)
                statusImg = if (this!!.serviceOrderStatus == "Finished") {
                    statusImg_width = Utils.dpToPx(84)
                    R.drawable.finished_status
                } else if (this!!.serviceOrderStatus == "Unable to Complete") {
                    statusImg_width = Utils.dpToPx(142)
                    R.drawable.unable_to_finish_status
                } else if (this!!.serviceOrderStatus == "Scheduled") {
                    statusImg_width = Utils.dpToPx(108)
                    R.drawable.scheduled_status
                } else if (this!!.serviceOrderStatus == "Unable to Start") {
                    statusImg_width = Utils.dpToPx(141)
                    R.drawable.unable_to_start_status
                } else if (this!!.serviceOrderStatus == "Canceled") {
                    statusImg_width = Utils.dpToPx(95)
                    R.drawable.canceled_status
                } else if (this!!.serviceOrderStatus == "In Transit") {
                    statusImg_width = Utils.dpToPx(101)
                    R.drawable.intransit_status

                } else if (this!!.serviceOrderStatus == "Ready for Pickup") {
                    statusImg_width = Utils.dpToPx(147)
                    R.drawable.ready_for_pickup_status
                } else if (this!!.serviceOrderStatus == "Reconciled") {
                    statusImg_width = Utils.dpToPx(107)
                    R.drawable.reconciled_status
                } else if (this!!.serviceOrderStatus == "Checked In") {
                    statusImg_width = Utils.dpToPx(108)
                    R.drawable.checked_in_status
                }
                else if (this!!.serviceOrderStatus == "Rescheduled") {
                    statusImg_width = Utils.dpToPx(122)
                    R.drawable.rescheduled_status
                }
                else if (this!!.serviceOrderStatus == "Started") {
                    statusImg_width = Utils.dpToPx(83)
                    R.drawable.started_status
                } else {
                    statusImg_width = Utils.dpToPx(108)
                    R.drawable.scheduled_status
                }


                // These checks are case-sensitive. Finished and Unable to Complete show
                // finishDate, and Started shows startDate. Every other status shows
                // durationStringStart(), the same value as scheduleTime.
                this@OrderModel.event_time = if (this.serviceOrderStatus == "Finished") {
                    Utils.orderEventTime(
                        this.finishDate
                    )
                } else if (this.serviceOrderStatus == "Unable to Complete") {
                    Utils.orderEventTime(
                        this.finishDate
                    )
                } else if (this.serviceOrderStatus == "Unable to Start") {
                    this.durationStringStart()
                } else if (this.serviceOrderStatus == "Started") {
                    Utils.orderEventTime(
                        this.startDate
                    )
                } else {
                    this.durationStringStart()
                }

                // The note icon is set when the notes list is non-null and non-empty.
                this@OrderModel.noteIcon =
                    if (notes == null || notes?.size == 0) 0 else R.drawable.notes_captured_icon
                // The video icon needs at least one image whose content type is "video/mp4",
                // compared without case. The image icon needs at least one whose type is anything
                // else. Example: one mp4 entry and one jpeg entry set both icons.
                this@OrderModel.videoIcon =
                    if ((images?.size ?: 0) > 0) if (images?.firstOrNull { it.contenttype.equals("video/mp4",true) } == null) 0 else R.drawable.video_captured_icon else 0
                this@OrderModel.imageIcon =
                    if ((images?.size ?: 0) > 0) if (images?.firstOrNull { !it.contenttype.equals("video/mp4",true) } == null) 0 else R.drawable.image_captured_icon else  0

                // The window text is set only when both the start and the end are non-empty. In
                // the else branch tableRowWindowFlag is not touched, so it keeps its default.
                if (time_window_start?.isNotEmpty() == true && time_window_end != null && time_window_end!!.isNotEmpty()) {
                    this@OrderModel.timeWindowTextFlag = 0
                    this@OrderModel.tableRowWindowFlag = 0
                    this@OrderModel.timeWindowText = this!!.timeWindowTextList() + "  "
                } else {
                    this@OrderModel.timeWindowTextFlag = 8
                    this@OrderModel.timeWindowText = ""
                }



                // A start value spelled "null" in any case counts as missing. Example: start
                // "9:00" with no end gives "  9:00 - <Not set>  ".
                if (requestWindowStartTime != null && requestWindowStartTime!!.isNotEmpty() && !requestWindowStartTime.equals("null", true)) {
                    this@OrderModel.requestWindowTextFlag = 0

                    this@OrderModel.requestWindowText = "  " + requestWindowStartTime
                    this@OrderModel.requestWindowText = if (requestWindowEndTime != null && requestWindowEndTime!!.isNotEmpty() && !requestWindowEndTime.equals("null", true)) {
                        requestWindowText + " - " + requestWindowEndTime
                    } else {
                        requestWindowText + " - <Not set>"
                    }
                    this@OrderModel.requestWindowText = requestWindowText + "  "
                    this@OrderModel.tableRowRequestFlag = 0
                } else {

                    // requestWindowText starts as "" and is never set to null in this class, so
                    // this test holds and the flag becomes 8.
                    if (this@OrderModel.requestWindowText != null) {
                        this@OrderModel.requestWindowTextFlag = 8
                    }
                    this@OrderModel.tableRowRequestFlag = 8
                }

                // ETA shows only when order_eta is non-empty and the status is Scheduled or In
                // Transit, compared without case.
                if ((this.order_eta?.length ?: 0) > 0 && (serviceOrderStatus.equals("Scheduled",true) || this.serviceOrderStatus.equals("In Transit",true))) {
                    this@OrderModel.etaTextFlag = 0
                    this@OrderModel.tableRowEtaFlag = 0
                    this@OrderModel.etaText = "  " + this!!.etaList() + "  "
                } else {
                    this@OrderModel.etaTextFlag = 8
                    this@OrderModel.tableRowEtaFlag = 8
                    this@OrderModel.etaText=""
                }

                if ((this.order_eta_late?.length ?: 0) > 0) {
                    // "true" in any case gives red; any other non-empty value gives blue.
                    this@OrderModel.etaTextColor =
                        if (this.order_eta_late.equals("true", true)) Color.RED else Color.BLUE
                }
                //For Customer Pick Up
                if (enableCustomerPickup) {


                    // scheduleTime uses the number of item entries, while piecesCount uses the
                    // summed quantities from getTotalItemCount. Example: two entries with
                    // quantities 2 and 3 give 2 and 5.
                    this@OrderModel.scheduleTime =
                        cacheData.resources.getString(R.string.cpu_pieces, this!!.items?.size) + "    "

                    // Right-to-left layouts get four trailing spaces, the same padding that
                    // scheduleTime carries.
                    this@OrderModel.piecesCount = if (Utils.isRightToLeft()) cacheData.resources.getString(
                        R.string.cpu_pieces, this@OrderModel.getTotalItemCount(this)) + "    " else
                        cacheData.resources.getString(R.string.cpu_pieces, this@OrderModel.getTotalItemCount(this))
                }
                // Runs after the customer-pickup block, so when both switches are on, this window
                // text replaces the pieces text in scheduleTime.
                if(cacheData.isLimitedCarrier ) {

                    this@OrderModel.scheduleTime = this.time_window_start + " - "  + this.time_window_end
                    this@OrderModel.preCallText =  Html.fromHtml(precalString + " " + this.derrivedCallStatus).toString()

                    this@OrderModel.timeWindowTextFlag = 8
                    this@OrderModel.actualWindowTextFlag = 8
                }
                if (this@OrderModel.serviceOrderType != null) {
                    this@OrderModel.serviceOrderType = this.serviceOrderType
                }

                // Under customer pickup the window row flag becomes 4 and the actual, ETA and
                // request rows become 8, whatever earlier steps set.
                if (enableCustomerPickup) {
                    this@OrderModel.tableRowWindowFlag = 4
                    this@OrderModel.tableRowActualFlag = 8
                    this@OrderModel.tableRowEtaFlag = 8
                    this@OrderModel.tableRowRequestFlag = 8
                    this@OrderModel.scheduledDate = " " + Utils.getDateAsMDY(this.scheduleDate)
                }

               // Order-level OTP hides the window and actual rows and shows the business row. It
               // also swaps in the OTP address and sets the title gravity to LEFT. requestDate is
               // formatted only when request_date is non-empty; otherwise it stays "".
               if(cacheData.enableOrderLevelOtp) {
                   this@OrderModel.timeWindowTextFlag = 8
                   this@OrderModel.tableRowWindowFlag = 8
                   this@OrderModel.actualWindowTextFlag=8
                   this@OrderModel.tableRowActualFlag=8
                   this@OrderModel.tableRowBusinessTextFlag=0
                   this@OrderModel.businessText=this.business_name
                   this@OrderModel.addressText = this.orderLevelOtpfullAddress
                   if ((this.request_date?.length ?: 0) > 0) {
                       this@OrderModel.requestDate = Utils.getRequestDateAsMMDDYYYY(this.request_date)
                   }
                   this@OrderModel.requestWindowTextTitleGravity=Gravity.LEFT
               }else{
                   // Without OTP the business row is hidden and the title gravity is RIGHT.
                   // scheduledDate is set when multi-day routing or the yesterday flag is on; with
                   // customer pickup it may already hold the same value.
                   this@OrderModel.tableRowBusinessTextFlag=8
                   this@OrderModel.requestWindowTextTitleGravity=Gravity.RIGHT
                   if(enableMultiDayRouting||enableYesterdayFlag){
                       this@OrderModel.scheduledDate = " " + Utils.getDateAsMDY(this.scheduleDate)
                   }
               }

            }

        } else {

            // scheduledEvent
            var schedule: ScheduledEvent = stop.scheduledEvent!!
            // stop.scheduledEvent is dereferenced with !!, so a non-order stop without an event
            // throws a NullPointerException before this line.
            eventName = schedule.name
            statusImg_height = Utils.dpToPx(20)

            // For events the time window text is always set, with two trailing spaces, and the
            // flags keep their 0 defaults.
            timeWindowText = schedule.timeWindowText() + "  "

            if(schedule.schedule_event_address!=null)
            // A null address leaves eventAddressText as "".
            eventAddressText = schedule.schedule_event_address?.fullAddress() ?: ""


            // Same badge table as orders, but Ready for Pickup, Reconciled and Checked In are
            // missing here, so those statuses get the Scheduled badge.
            statusImg = if (schedule.status == "Finished") {
                statusImg_width = Utils.dpToPx(84)
                R.drawable.finished_status
            } else if (schedule.status == "Unable to Complete") {
                statusImg_width = Utils.dpToPx(142)
                R.drawable.unable_to_finish_status
            } else if (schedule.status == "Scheduled") {
                statusImg_width = Utils.dpToPx(108)
                R.drawable.scheduled_status
            } else if (schedule.status == "Unable to Start") {
                statusImg_width = Utils.dpToPx(141)
                R.drawable.unable_to_start_status
            } else if (schedule.status == "Canceled") {
                statusImg_width = Utils.dpToPx(95)
                R.drawable.canceled_status
            } else if (schedule.status == "In Transit") {
                statusImg_width = Utils.dpToPx(101)
                R.drawable.intransit_status
            } else if (schedule.status == "Rescheduled") {
                statusImg_width = Utils.dpToPx(122)
                R.drawable.rescheduled_status
            }
            else if (schedule.status == "Started") {
                statusImg_width = Utils.dpToPx(83)
                R.drawable.started_status
            }  else {
                statusImg_width = Utils.dpToPx(108)
                R.drawable.scheduled_status
            }


        }

    }

    /**
     * Sums quantityToBeShown() over the order's items and returns the total as text for the pieces
     * string. A null or empty item list gives "0".
     */
    private fun getTotalItemCount(it: ServiceOrder): CharSequence {
        var count = 0
        it.items?.forEach {

            count = count + it.quantityToBeShown()
        }


        return count.toString()
    }

}
