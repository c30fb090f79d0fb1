/*
 * Plain mutable record of one cod transaction: location, payment amount, note, type, timestamp and
 * a sync flag starting false.
 */
package com.caldetia.privatefleet.model

class CodTransactionModel {
    var buffer_id = 0

    var cod_id = "0"

    var service_order_id: String? = null

    var lat = 0.0

    var lon = 0.0

    var payment_amount: String? = null

    var cod_note: String? = null

    var timestamp: Long = 0

    var cod_type: String? = null

    var isSync = false
}
