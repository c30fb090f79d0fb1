/*
 * Mutable holder of a time window record whose seven fields are all nullable.
 */
package com.caldetia.servicemanager.model

class TimeWindow {
    var rule_id: Int? = null
    var request_date: String? = null
    var override_id: String? = null
    var value: String? = null
    var request_timings: String? = null
    var id: String? = null
    var display_date: String? = null

    /**
     * The empty constructor leaves every field null so callers can set them one by one, and the
     * full constructor copies each argument into the field of the same name.
     */
    constructor() : super()
    constructor(
        rule_id: Int?,
        request_date: String?,
        override_id: String?,
        value: String?,
        request_timings: String?,
        id: String?,
        display_date: String?
    ) {
        this.rule_id = rule_id
        this.request_date = request_date
        this.override_id = override_id
        this.value = value
        this.request_timings = request_timings
        this.id = id
        this.display_date = display_date
    }
}
