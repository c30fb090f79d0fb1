/*
 * Mutable model of one service order. Most fields are nullable strings, and it also links the
 * order's customer, service unit, item list and custom field lists. Nothing here converts or
 * validates values, so locations and times stay as strings, except schedule_date_millseconds and
 * the Calendar field scheduleDate.
 */
package com.caldetia.privatefleet.model

import java.util.ArrayList
import java.util.Calendar

/**
 * Model class for Order
 */
class OrdersModel {
    var id: String? = null
    var service_order_type_id: String? = null
    var service_order_type_name: String? = null
    var customer_name: String? = null
    var phone1: String? = null
    var phone2: String? = null
    var phone3: String? = null
    var email: String? = null
    var full_address: String? = null
    /**
     * lat and lng are kept as strings, so callers must parse them before doing any math, and
     * either may be null.
     */
    var lat: String? = null
    var lng: String? = null
    var number: String? = null
    var description: String? = null
    var order_eta: String? = null
    var status: String? = null
    var schedule_id: String? = null
    var route_name_with_tag: String? = null
    var schedule_start_time_in_minutes: String? = null
    var schedule_status: String? = null
    var schedule_date: String? = null
    var order_schedule_date: String? = null
    /**
     * Defaults to 0 until set. It and scheduleDate sit beside the string schedule_date, and
     * nothing here keeps the three in step.
     */
    var schedule_date_millseconds: Long = 0
    var scheduleDate: Calendar? = null
    var schedule_scheduled_at: String? = null
    var job_start: String? = null
    var job_finish: String? = null
    var schedule_time_window_start: String? = null
    var schedule_time_window_end: String? = null
    var schedule_stop_number: String? = null
    var custom_field_values: String? = null
    var job_name: String? = null

    var customerModel: CustomerModel? = null

    var serviceUnitModel: ServiceUnitModel? = null

    var pfServiceOrderItemsList: ArrayList<PFServiceOrderItems>? = null

    var customFieldValueList: ArrayList<PFCustomFieldValue>? = null

    var combinedCustomFieldArrayList: ArrayList<PFCombinedCustomFields>? = null
}
