package com.caldetia.servicemanager.model

/**
 * An original order linked to this one ("linked_original_orders" in the order JSON), with its line
 * items.
 */
class LinkedOriginalOrders {
    var id: String? = null
    var number: String? = null
    var status: String? = null
    var order_eta: String? = null
    var driver_name: String? = null
    var linkedOriginalOrdersLineItems: ArrayList<LinkedOriginalOrdersLineItems>? = null
}
