/*
 * Holds the data for one route. Fields marked @JvmField are exposed to Java as plain public
 * fields, while id, isActive, isFinished and load_table_id keep Kotlin property accessors.
 */
package com.caldetia.velocity

class Route() {

    @JvmField
    var routeId: String? = null

    @JvmField
    var name: String? = null

    var id = 0

    @JvmField
    var business_name: String? = null

    @JvmField
    var business_code: String? = null

    @JvmField
    var business_host_url: String? = null

    @JvmField
    var token: String? = ""

    @JvmField
    var phone: String? = ""

    @JvmField
    var date: String? = null

    var isActive = false

    var isFinished = false

    @JvmField
    var status: String? = null

    var load_table_id: String = ""

    /**
     * Fills the route fields and resets token and phone to empty strings; the business fields stay
     * null and id stays 0.
     */
    constructor(routeId: String?, name: String?, date: String?, isActive: Boolean, isFinished: Boolean, status: String?, load_table_id: String) : this() {
        token = ""
        phone = ""
        this.routeId = routeId
        this.name = name
        this.date = date
        this.isActive = isActive
        this.isFinished = isFinished
        this.status = status
        this.load_table_id = load_table_id
    }
}
