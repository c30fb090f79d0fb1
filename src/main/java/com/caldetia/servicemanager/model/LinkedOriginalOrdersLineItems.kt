/*
 * Holds a linked line item's serial number and quantities as nullable strings.
 */
package com.caldetia.servicemanager.model

class LinkedOriginalOrdersLineItems {
    var serial_number: String? = null
    var quantity: String? = null
    var delivered_quantity: String? = null
}
