/*
 * A mutable line-item record for a service order, carrying quantities, driver-check state, return
 * codes, notes and position, plus methods that turn those fields into display flags. The
 * discrepancy checks compare the delivered or driver-checked count against quantityToBeShown() or
 * the ordered quantity. getLineItemAdvancedFormsId() builds a key from the shared tag model's
 * item-level template through generateAdvanceFormKey() and looks it up in that model's JSON keys.
 * It tries serial plus category first, then category alone, then serial alone. getFormNames()
 * turns the resulting ids into a bulleted text block.
 */
package com.caldetia.servicemanager.model

import com.caldetia.servicemanager.Utils
import java.util.ArrayList
import java.util.Calendar
import org.json.JSONObject

class ServiceOrderItems {
    @JvmField var amount: Double = 0.0
    @JvmField var buffer_id: Int = 0
    @JvmField var category: String? = null
    @JvmField var checkedQuantity: Int = 0
    @JvmField var delivered: Boolean = false
    @JvmField var deliveredQuantity: Int = 0
    @JvmField var description: String? = null
    var device_item: Boolean = false
    var driverChecked: Boolean = false
    var driverNotes: String? = null
    var driverReturnCode: String? = null
    @JvmField var edit_type: String? = null
    @JvmField var item_id: String? = null
    var job_name: String? = null
    @JvmField var lat: Double = 0.0
    var lineItemNotes: String? = null
    var load: Double = 0.0
    var location: String? = null
    @JvmField var lon: Double = 0.0
    @JvmField var notes: String? = null
    @JvmField var number: String? = null
    @JvmField var order_id: String? = null
    var order_number: String? = null
    @JvmField var pallet_number: String? = null
    var physicalItem: Boolean = false
    @JvmField var quantity: Int = 0
    @JvmField var received_quantity: Int = 0
    @JvmField var returnCode: String? = null
    @JvmField var serial_number: String? = null
    var service_order_id: String? = null
    @JvmField var service_order_number: String? = null
    var setupTime: Int = 0
    var skuCode: String? = null
    @JvmField var timestamp: Calendar? = null
    var weight: Double = 0.0
    var measurement_1_value: String = ""
    var measurement_2_value: String = ""
    var measurement_3_value: String = ""
    var advanced_form_id: String = ""
    var order_status: String = ""
    var buffer_line_item_id: String? = null
    var service_order_line_item_id: Int? = null
    var total: Double = 0.0
    var delivered_quantity: Double = 0.0
    var actual_quantity: Double = 0.0
    var bundleNo: Int? = null
    var name: String? = null
    var returnCodeIndex: Int = 0
    var shouldUpdate: Boolean = false
    val isTechNotesAvail: Boolean
        get() = hasNotes()
    val lineItemAdvancedFormsId: ArrayList<Int>
        @JvmName("lineItemAdvancedFormsIdList") get() = getLineItemAdvancedFormsId()

    @JvmName("getOrderStatusValue") fun getOrder_status(): String = order_status


    /**
     * Compares against the ordered quantity, not the driver-checked count that hasDiscrepancy
     * uses.
     */
    fun noDiscrepancy(): Boolean {
        return this.deliveredQuantity.equals(this.quantity)
    }

    /**
     * For a non-negative baseline only a shortfall counts: baseline 5 with 3 delivered gives true,
     * and with 6 delivered gives false. For a negative baseline the test flips: baseline -3 with
     * -1 delivered gives true.
     */
    fun hasDiscrepancy(): Boolean {
        if (this.quantityToBeShown() >= 0) {
            return this.deliveredQuantity < this.quantityToBeShown()
        } else {
            return this.deliveredQuantity > this.quantityToBeShown()
        }
    }

    /**
     * Only a driver-checked short count is flagged; for example, quantity 4 with 3 checked gives
     * true.
     */
    fun hasDriverDiscrepancy(): Boolean {
        return this.driverChecked && this.checkedQuantity < this.quantity
    }

    /**
     * Flags an over-count, such as quantity 4 with 6 checked, and never reports one when the
     * ordered quantity is negative.
     */
    fun hasnagDriverDiscrepancy(): Boolean {
        if(this.quantity <0){
            return false
        }

        return this.driverChecked && this.checkedQuantity > this.quantity
    }

    fun hasDriverReturnCode(): Boolean {
        // A whitespace-only code still counts as present.
        return this.driverReturnCode != null && this.driverReturnCode!!.isNotEmpty()
    }

    fun setNotes(notes: String?) {
        this.notes = notes
    }

    fun hasNotes(): Boolean {
        return !this.notes.isNullOrEmpty()
    }

    fun hasDriverNotes(): Boolean {
        return !this.driverNotes.isNullOrEmpty()
    }

    fun hasReturnCode(): Boolean {
        // A code of "none" in any case is treated as absent.
        return !this.returnCode.isNullOrEmpty() && !this.returnCode!!.lowercase().equals("none")
    }

    fun showReturnCode(): Boolean {
        // Also hides the "return code" placeholder in any case; the "none" test repeats the one
        // already done by hasReturnCode.
        return hasReturnCode() && !this.returnCode!!.lowercase().equals("return code") && !this.returnCode!!.lowercase().equals("none")
    }

    fun showDriverReturnCode(): Boolean {
        // Also returns false when the item's own returnCode is "none" in any case; a null
        // returnCode does not block it.
        return hasDriverReturnCode() && !this.driverReturnCode!!.lowercase().equals("return code") && this.returnCode?.lowercase() != "none"
    }

    fun hideOnServiceScreen(): Boolean {
        // Unchecked items are never hidden; a checked item is hidden only when its count is
        // exactly zero.
        return this.driverChecked && this.checkedQuantity == 0
    }

    fun showOnServiceScreen(): Boolean {
        return !hideOnServiceScreen()
    }

    fun quantityToBeShown(): Int {
        return if (driverChecked) {
            this.checkedQuantity
        } else {
            this.quantity
        }
    }

    fun numberString(): String {
        return if (number.isNullOrEmpty()) {
            ""
        } else {
            number!!
        }
    }

    fun hasLineItemNotes(): Boolean {
        return !lineItemNotes.isNullOrEmpty()
    }

    /**
     * Returns an empty list when no tag model is available or no key matches; otherwise it holds
     * exactly one id. An advancedFormKeys value that is not valid JSON makes the JSONObject
     * constructor throw.
     */
    fun getLineItemAdvancedFormsId(): ArrayList<Int> {
        val advanceFormTagModel = Utils.getAdvanceFormTagModel()
        val advancedFormIDs = ArrayList<Int>()
        if (advanceFormTagModel != null) {
            // A null item-level tag leaves the field list null, so every key generated below is
            // "".
            val lineItemAdvancedFormFields = advanceFormTagModel.itemLevelTag?.split('-')
            var key = generateAdvanceFormKey(lineItemAdvancedFormFields, serial_number, category)
            val keysJsonObject = JSONObject(advanceFormTagModel.advancedFormKeys)
            if (keysJsonObject.has(key)) {
                val jsArray = keysJsonObject.getJSONArray(key)
                // Equivalent to a non-empty array; only its first id is taken.
                if (jsArray.length() - 1 >= 0) {
                    advancedFormIDs.add(jsArray.getInt(0))
                }
            }

            if (advancedFormIDs.isEmpty()) {
                // First fallback: blanks the serial so that a category-only key can match.
                key = generateAdvanceFormKey(lineItemAdvancedFormFields, "", category)
                if (keysJsonObject.has(key)) {
                    val jsArray = keysJsonObject.getJSONArray(key)
                    if (jsArray.length() - 1 >= 0) {
                        advancedFormIDs.add(jsArray.getInt(0))
                    }
                }
                if (advancedFormIDs.isEmpty()) {
                    // Second fallback, reached only if the category-only key also failed: blanks
                    // the category.
                    key = generateAdvanceFormKey(lineItemAdvancedFormFields, serial_number, "")
                    if (keysJsonObject.has(key)) {
                        val jsArray = keysJsonObject.getJSONArray(key)
                        if (jsArray.length() - 1 >= 0) {
                            advancedFormIDs.add(jsArray.getInt(0))
                        }
                    }
                }
            }
        }
        return advancedFormIDs
    }

    /**
     * Appends the serial and the category in the order the template fields appear and skips
     * unknown fields. For example, "{sku_number}-{item_category}" with "A1" and "Tools" gives
     * "A1-Tools". A null value is written as "null".
     */
    fun generateAdvanceFormKey(
        lineItemAdvancedFormFields: List<String>?,
        serialNumber: String?,
        category: String?
    ): String {
        var keyVal = ""
        if (lineItemAdvancedFormFields != null) {
            for (field in lineItemAdvancedFormFields) {
                when (field) {
                    "{sku_number}" -> {
                        keyVal += "$serialNumber-"
                    }
                    "{item_category}" -> {
                        keyVal += "$category-"
                    }
                }
            }
            // Strips only one trailing dash: serial "A1" with an empty category builds "A1--" and
            // ends up as "A1-".
            keyVal = keyVal.removeSuffix("-")
        }
        return keyVal
    }

    /**
     * Names come from Utils.getAdvanceFormName. Ids [3, 7] yield "\n\n• <name3> , \n• <name7>",
     * and an empty list yields just "\n".
     */
    fun getFormNames(templates: ArrayList<AdvanceFormModel>, list: ArrayList<Int>): String {
        var formNameStr = "\n"
        for (i in list) {
            val name = Utils.getAdvanceFormName(i.toString(), templates)
            formNameStr += "\n• $name , "
        }
        return formNameStr.removeSuffix(" , ")
    }

}
