package com.caldetia.privatefleet.model

/** A customer's address; coordinates are held as text. */
class CustomerAddress {
    var address_line1: String? = null
    var address_line2: String? = null
    var lat: String? = null
    var lng: String? = null
    var state: String? = null
    var zip: String? = null
    var city: String? = null
}
