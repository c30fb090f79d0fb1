/*
 * Mutable record of an upcoming order: id, number, request date and the window's start and end
 * times, all nullable.
 */
package com.caldetia.servicemanager.model

class UpcomingOrder {
    var id: Long? = null
    var number: String? = null
    var request_date: String? = null
    var request_window_start_time: String? = null
    var request_window_end_time: String? = null

    /**
     * The empty constructor leaves all five fields null, and the other copies each argument into
     * its same-named field.
     */
    constructor() : super()

    constructor(
        id: Long?,
        number: String?,
        request_date: String?,
        request_window_start_time: String?,
        request_window_end_time: String?
    ) {
        this.id = id
        this.number = number
        this.request_date = request_date
        this.request_window_start_time = request_window_start_time
        this.request_window_end_time = request_window_end_time
    }
}
