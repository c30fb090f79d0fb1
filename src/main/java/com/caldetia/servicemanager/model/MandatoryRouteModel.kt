/*
 * Mutable record of one route event, with its location, date, timestamp and status flags. Every
 * field is a string except the int id. It can be built empty or from twelve values.
 */
package com.caldetia.servicemanager.model

class MandatoryRouteModel {
    var id: Int = 0
    var route_type: String? = null
    var service_route_id: String? = null
    var lat: String? = null
    var lon: String? = null
    var date: String? = null
    var timestamp: String? = null
    var route_finished: String? = null
    var route_started: String? = null
    var device_enabled: String? = null
    var route_valid_start_location: String? = null
    var route_valid_end_location: String? = null
    var load_table_id: String? = null

    /**
     * The arguments are positional and most share the String? type, so swapping route_started and
     * route_finished, or the two valid-location flags, still compiles. The parameter order
     * (route_started before route_finished) differs from the field declaration order.
     * load_table_id is not set here and stays null.
     */
    constructor(id: Int, route_type: String?, service_route_id: String?, lat: String?, lon: String?, date: String?, timestamp: String?, route_started: String?, route_finished: String?, route_valid_start_location: String?, route_valid_end_location: String?, device_enabled: String?) {
        this.id = id
        this.route_type = route_type
        this.service_route_id = service_route_id
        this.lat = lat
        this.lon = lon
        this.date = date
        this.timestamp = timestamp
        this.route_started = route_started
        this.route_finished = route_finished
        this.route_valid_start_location = route_valid_start_location
        this.route_valid_end_location = route_valid_end_location
        this.device_enabled = device_enabled
    }

    /**
     * Leaves every field at its default: id is 0 and the rest are null.
     */
    constructor()
}
