/*
 * Mutable holder for an edit to one order line item, keeping the return code and quantities as
 * strings.
 */
package com.caldetia.servicemanager.model

class LineItemEditModel {
    var id: Int = 0
    var line_item_id: String? = null
    var order_id: String? = null
    var order_number: String? = null
    var return_code: String? = null
    var delivered_quantity: String? = null
    var checked_quantity: String? = null
    var description: String? = null
}
