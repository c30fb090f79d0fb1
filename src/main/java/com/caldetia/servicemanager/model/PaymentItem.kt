/*
 * Serializable pair of a payment description and an amount, with a no-argument constructor for
 * creating it empty.
 */
package com.caldetia.servicemanager.model

import java.io.Serializable

class PaymentItem() : Serializable {
    @JvmField
    var amount = 0.0
    @JvmField
    var description = ""

    constructor(description: String, amount: Double) : this() {
        this.amount = amount
        this.description = description
    }

}
