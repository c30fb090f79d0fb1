package com.caldetia.privatefleet.model

/** A private-fleet customer as listed for picking. */
class CustomerModel {
    var id: String? = null
    var ext_customer_id: String? = null
    var full_address: String? = null
    var first_name: String? = null
    var last_name: String? = null
}
