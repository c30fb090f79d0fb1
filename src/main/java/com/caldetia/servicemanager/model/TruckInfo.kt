package com.caldetia.servicemanager.model

/** The login's "truck_info", parsed with Gson. */
class TruckInfo {
    var number: String? = null
    var name: String? = null
}
