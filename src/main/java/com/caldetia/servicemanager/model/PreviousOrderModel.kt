/*
 * Flat record of a past order, with text helpers for the list display: start time, time window,
 * ETA, date and truck and stop line.
 */
package com.caldetia.servicemanager.model

import com.caldetia.servicemanager.Utils
import java.util.Calendar

class PreviousOrderModel {

    var id : String? = null
    var customer_id : String? = null
    var customer_name : String?  = null
    var request_window_start_time : String? = null
    var request_window_start_time_in_minutes = 0
    var request_window_end_time : String? = null
    var request_window_end_time_in_minutes = 0
    var status : String?  = null
    var full_address : String? = null
    var job_name : String? = null
    var number : String? = null
    var job_start : Calendar? = null
    var job_finish : Calendar? = null
    var scheduled_at : Calendar? = null
    var order_eta : String? = null
    var time_window_start : String? = null
    var time_window_end : String? = null
    var service_unit_name : String? = null
    var service_order_type_name : String? = null
    var stop_number : Int = 0
    var seq_number : Int = 0
    var order_eta_late : Boolean?  = null
    var schedules_duratrion : Int = 0

    fun durationStringStart() : String {
        var startTime = ""
        // Returns "" when scheduled_at is null; otherwise the time is formatted by
        // Utils.get24TimeFormat.
        if (scheduled_at != null) {
            val threeHrs = scheduled_at?.clone() as Calendar
            startTime = Utils.get24TimeFormat(scheduled_at)
        }
        return startTime
    }

    fun timeWindowTextList() : String {
        // Both ends must be present, so "08:00" and "10:00" give "08:00 - 10:00"; a missing end
        // gives "-".
        if (time_window_start != null && time_window_end != null)
            return time_window_start + " - " + time_window_end
        else
            return "-"
    }

    fun etaList() : String?{
        return order_eta
    }

    fun getCustomerDetails() : String{
        return Utils.getCustomDateFormat(scheduled_at)+ "  "
    }

    /**
     * With unit "T1" and stop 3 this gives "Truck: T1  Stop: 3 ".
     */
    fun getTruckDetails() : String{
        return "Truck: " + service_unit_name + "  Stop: " + stop_number + " "
    }
}
