/*
 * Declares the state shared by schedulable stops: sequence, date, time window, order identifiers
 * and host. It also sets the contract each concrete stop must meet, which is to report whether it
 * is an order or an event, render its duration and window texts, persist itself with an Android
 * Context and serialise itself to JSON. The companion holds one compact Argo formatter for that
 * serialisation.
 */
package com.caldetia.servicemanager.model

import android.content.Context

import argo.format.CompactJsonFormatter
import argo.format.JsonFormatter

import java.util.Calendar

abstract class ScheduledStop {

    var seq_number : Int = 0
    var isSequenceNumberPresent : Boolean = false
    var scheduleDate : Calendar? =  null

    var id  : String  = ""
    var updatedAt: Calendar? = null

    var time_window_start : String = ""
    var time_window_end : String = ""

    var dtdl_order_id : String = ""
    var code : String = ""
    var host_url : String = ""


    var business_name : String = ""

    var cache_id : Int = 0


    abstract fun isOrder() : Boolean

    abstract fun isEvent() : Boolean

    abstract fun durationString() : String

    abstract fun timeWindowText() : String

    abstract fun requestWindowText() : String?

    abstract fun persist (context : Context) : Unit


    abstract fun toJSON() : String

    companion object {
        val JSON_FORMATTER: JsonFormatter = CompactJsonFormatter()
    }
}
