/*
 * Records one payment: billed and paid amounts as strings, type, notes and time.
 */
package com.caldetia.servicemanager.model

import java.util.Calendar

class ServiceOrderPayment {
    @JvmField var billed_amount: String? = null
    var id: String? = null
    @JvmField var paid_amount: String? = null
    @JvmField var payment_notes: String? = null
    @JvmField var payment_type: String? = null
    @JvmField var timestamp: Calendar? = null
}
