/*
 * Holds a service order's services as text strings, together with order, load-table and buffer
 * ids, coordinates and time.
 */
package com.caldetia.servicemanager.model

import java.util.Calendar

class ServiceOrderService {
    var id = ""
    var name = ""
    @JvmField var buffer_id = 0
    @JvmField var dtdl_order_id: String? = null
    @JvmField var lat = 0.0
    @JvmField var load_table_id: String? = null
    @JvmField var lon = 0.0
    @JvmField var service_order_id: String? = null
    @JvmField var service_order_number: String? = null
    @JvmField var servicesDetailsStr: String? = null
    @JvmField var servicesStr: String? = null
    @JvmField var timestamp: Calendar? = null

    /**
     * Leaves out id, name, coordinates and time; null fields print as "null".
     */
    override fun toString(): String {
        return "order_id: $service_order_id" +
                " number: $service_order_number" +
                " servicesStr: $servicesStr" +
                " servicesDetailsStr: $servicesDetailsStr" +
                " load_table_id: $load_table_id" +
                " dtdl_order_id: $dtdl_order_id"
    }
}
