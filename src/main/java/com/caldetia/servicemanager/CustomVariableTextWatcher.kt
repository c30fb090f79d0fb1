package com.caldetia.servicemanager

import android.text.Editable
import android.text.TextWatcher
import com.caldetia.servicemanager.room.entity.CombinedCustomVariableBuffer
import java.util.Calendar

/**
 * Keeps a custom text field's value on the screen's order in step with what is typed, and stores
 * each change in the custom variable buffer for the next sync, as the edit dialog does.
 */
class CustomVariableTextWatcher(
    private val screen: ServiceOrderDetailScreen,
    private val position: Int
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // Same rules as the field's edit button: no changes for previous orders, in read-only
        // mode, or before the route has started.
        if (Utils.isCustomerPreviousOrder() || Utils.isReadOnlyMode()) {
            return
        }
        if (screen.cacheData?.routeStarted != true) {
            return
        }
        val serviceOrder = screen.serviceOrder ?: return
        val customField = serviceOrder.combinedCustomFieldArrayList?.getOrNull(position) ?: return
        val text = s?.toString() ?: ""
        // Rebinding a row sets the stored text again; that is not a change.
        if (text == customField.value) {
            return
        }
        customField.value = text
        val combinedCustomVariableBuffer = CombinedCustomVariableBuffer().apply {
            deleted = ""
            field_name = customField.field_name ?: ""
            field_type = customField.field_type ?: ""
            form_template_field_id = customField.form_template_field_id.toString()
            list = customField.list ?: ""
            order_id = serviceOrder.id
            timestamp = Calendar.getInstance().timeInMillis / 1000
            required = customField.required ?: ""
            seq = customField.sequence.toString()
            value = text
            dtdl_order_id = serviceOrder.dtdl_order_id
        }
        screen.serviceOrderManager?.saveCombinedCustomVariable(combinedCustomVariableBuffer)
        screen.serviceOrderManager?.save(serviceOrder)
    }
}
