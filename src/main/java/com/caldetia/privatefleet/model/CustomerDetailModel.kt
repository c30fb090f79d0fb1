/*
 * A plain mutable holder: every field starts as null and nothing is checked on assignment. The
 * regular and PDS orders are kept in two separate lists.
 */
package com.caldetia.privatefleet.model

/** Details of one private-fleet customer, with its address, extension data and orders. */
class CustomerDetailModel {
    var id: String? = null
    var fullname: String? = null
    var email: String? = null
    var phone1: String? = null
    var phone2: String? = null
    var phone3: String? = null
    /**
     * Preference start and end times are kept as text with no format enforced.
     */
    var preference_start_time: String? = null
    var preference_end_time: String? = null
    var service_order_type: String? = null
    var customerExtension: CustomerExtension? = null
    var customAddress: CustomerAddress? = null
    var orderList: ArrayList<OrdersModel>? = null
    var pdsOrderList: ArrayList<OrdersModel>? = null
}
