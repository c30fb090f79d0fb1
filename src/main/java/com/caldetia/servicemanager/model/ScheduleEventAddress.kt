/*
 * Serializable street address with coordinates, and a helper that joins the address parts into one
 * line.
 */
package com.caldetia.servicemanager.model

import java.io.Serializable

class ScheduleEventAddress : Serializable {
    var id : Int = 0
    var address_line1 : String  = ""
    var address_line2 : String  = ""
    var city : String  = ""
    var state : String  = ""
    var zipcode : String  = ""
    var lat = 0.0
    var lng = 0.0
    var geoPrecision  : String  = ""

    /**
     * The parts are joined without checks, so an empty address_line2 still leaves its space: "1
     * Main St , Springfield IL 62701".
     */
    fun fullAddress() : String {
        return address_line1 + " " + address_line2 + ", " + city + " " + state + " " + zipcode
    }
}
