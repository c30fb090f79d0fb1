/*
 * Holds one note message on a service order, with its author, coordinates, time, and buffer and
 * load-table ids.
 */
package com.caldetia.servicemanager.model

import java.util.Calendar

class ServiceOrderNote {
    @JvmField var buffer_id: Int = 0
    @JvmField var dtdl_order_id: String? = null
    @JvmField var id: String? = null
    @JvmField var lat: Double = 0.0
    @JvmField var load_table_id: String? = null
    @JvmField var lon: Double = 0.0
    @JvmField var message: String? = null
    var notesCreatedBy: String? = null
    @JvmField var service_order_id: String? = null
    @JvmField var timestamp: Calendar? = null
}
