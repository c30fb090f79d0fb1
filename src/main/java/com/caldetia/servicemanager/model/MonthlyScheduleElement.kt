/*
 * One cell of a month view: its date, whether it falls in the shown month and is today, an order
 * count, and a message.
 */
package com.caldetia.servicemanager.model

import java.util.Calendar

class MonthlyScheduleElement {

    @JvmField
    var date: Calendar? = null
    var dateStr: String? = null
    @JvmField
    var thisMonth: Boolean = false
    @JvmField
    var isToday = false
    @JvmField
    var numOrders: Int = 0

    @JvmField
    var message: String? = null

}
