package com.caldetia.servicemanager.model

/**
 * An arrive or depart event for an order, as kept in the GpsArriveDepartBuffer table. Position,
 * time and order id are held as text.
 */
class GpsArriveDepartModel {
    var id: Int = 0
    @JvmField var service_order_id: String? = null
    var lat: String? = null
    var lon: String? = null
    @JvmField var gps_status: String? = null
    var timestamp: String? = null

    fun getService_order_id(): String? = service_order_id
    fun getGps_status(): String? = gps_status
}
