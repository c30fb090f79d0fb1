/*
 * Holds a driver's check result for one line item of a service order: counts, notes and return
 * code. driver_checked is kept as text, and the full constructor leaves id at 0.
 */
package com.caldetia.servicemanager.model

class ServiceOrderLineItemModel {

    var id: Int = 0
    var driver_checked:String = "false"
    var notes:String = ""
    var return_code:String = ""
    var service_order_number: String? = null
    var item_id: String? = null
    var delivered_quantity = 0
    var checked_quantity = 0

    constructor() {}

    constructor(service_order_number:String?,item_id:String?,driver_checked:String,delivered_quantity:Int,checked_quantity:Int,notes:String,return_code:String) {
        this.service_order_number = service_order_number
        this.item_id = item_id
        this.driver_checked = driver_checked
        this.delivered_quantity = delivered_quantity
        this.checked_quantity = checked_quantity
        this.notes = notes
        this.return_code = return_code
    }

}
