/*
 * Holds one line item of a service order: ordered, delivered and driver-checked quantities, notes,
 * return codes, location and measurement fields, plus checks that turn these into yes/no answers.
 * quantityToBeShown picks the driver's checked count once driverChecked is true, and
 * hasDiscrepancy and the screen-visibility checks build on that. Setting driverChecked therefore
 * changes which count those checks compare against.
 */
package com.caldetia.privatefleet.model

import java.util.Calendar
import java.util.Locale

class PFServiceOrderItems {
    var order_id: String? = null
    var mnotes: String? = null
    var mdriverNotes: String? = null
    var returnCode: String? = null
    var driverReturnCode: String? = null
    var physicalItem = false
    var buffer_id = 0
    var delivered = false
    var device_item = false
    var service_order_id: String? = null
    var quantity = 0
    var deliveredQuantity = 0
    var checkedQuantity = 0
    var service_order_number: String? = null
    var order_number: String? = null
    var edit_type: String? = null
    var location: String? = null
    var pallet_number: String? = null
    var driverChecked = false
    var description: String? = null
    var item_id: String? = null
    var job_name: String? = null
    var amount = 0.0
    var timestamp: Calendar? = null
    var lat = 0.0
    var lon = 0.0
    var totalPicked = 0
    var totalDelivery = 0
    var measurement_1_value = ""
    var measurement_2_value = ""
    var measurement_3_value = ""
    var lineItemNotes: String? = null
    var skuCode: String? = null
    var number: String? = null
    var serial_number: String? = null

    /**
     * Compares against the raw quantity rather than quantityToBeShown, so this is not always the
     * negation of hasDiscrepancy once driverChecked is true.
     */
    fun noDiscrepancy(): Boolean {
        return deliveredQuantity == quantity
    }

    /**
     * Compares toward zero. If shown is 5 and delivered is 3, the result is true. If shown is -3
     * and delivered is -1, then -1 > -3 and the result is also true.
     */
    fun hasDiscrepancy(): Boolean {
        return if (quantityToBeShown() >= 0) {
            deliveredQuantity < quantityToBeShown()
        } else {
            deliveredQuantity > quantityToBeShown()
        }
    }

    fun hasDriverDiscrepancy(): Boolean {
        return driverChecked && checkedQuantity < quantity
    }

    /**
     * Counterpart of hasDriverDiscrepancy for the driver counting more than was ordered. For
     * example, checked 7 against quantity 5 gives true.
     */
    fun hasnagDriverDiscrepancy(): Boolean {
        return driverChecked && checkedQuantity > quantity
    }

    fun hasDriverReturnCode(): Boolean {
        return driverReturnCode != null && driverReturnCode!!.length > 0
    }

    fun setNotes(notes: String?) {
        mnotes = notes
    }

    fun setDriverNotes(notes: String?) {
        mdriverNotes = notes
    }

    fun hasNotes(): Boolean {
        return mnotes != null && mnotes!!.length > 0
    }

    fun hasDriverNotes(): Boolean {
        return mdriverNotes != null && mdriverNotes!!.length > 0
    }

    fun hasReturnCode(): Boolean {
        // A code equal to "none" in any letter case counts as having no return code.
        return returnCode != null && returnCode!!.length > 0 && returnCode?.lowercase(Locale.getDefault()) != "none"
    }

    /**
     * The literal text "return code" in any case is also treated as not worth showing.
     */
    fun showReturnCode(): Boolean {
        return hasReturnCode() && returnCode?.lowercase(Locale.getDefault()) != "return code"
    }

    fun showDriverReturnCode(): Boolean {
        return hasDriverReturnCode() && driverReturnCode?.lowercase(Locale.getDefault()) != "return code"
    }

    /**
     * A line is hidden only after the driver has checked it and counted zero. An unchecked line
     * with checkedQuantity 0 stays visible.
     */
    fun hideOnServiceScreen(): Boolean {
        return driverChecked && checkedQuantity == 0
    }

    fun showOnServiceScreen(): Boolean {
        return !hideOnServiceScreen()
    }

    fun quantityToBeShown(): Int {
        return if (driverChecked) {
            checkedQuantity
        } else {
            quantity
        }
    }

    fun numberString(): String {
        // Yields "" when number is null or empty, so callers always get a non-null string.
        return if (number != null && number!!.length > 0) number ?: "" else ""
    }

    fun hasLineItemNotes(): Boolean {
        return lineItemNotes != null && lineItemNotes!!.length > 0
    }
}
