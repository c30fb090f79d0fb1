package com.caldetia.servicemanager

import android.app.Dialog
import android.content.Context
import android.text.method.ScrollingMovementMethod
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.room.entity.CombinedCustomVariableBuffer
import java.util.Calendar

class ServiceOrderDetailScreen : ServiceOrderBase() {
    var order_id: String? = null
    var serviceOrderManager: ServiceOrderManager? = null
    private var customDropdownlist: ListView? = null
    private var index = 0

    companion object

    /**
     * Shows the dropdown dialog for a custom field and saves the chosen value
     *
     * @param position              position of the custom field
     * @param context               context
     * @param errorReturnCodeLayout layout the dialog is placed at
     */
    fun showDropDownEditDialog(position: Int, context: Context?, errorReturnCodeLayout: LinearLayout) {
        // position must be within the field list, or get throws; a null order or list leaves
        // customField null, and then nothing is shown.
        val customField = serviceOrder?.combinedCustomFieldArrayList?.get(position)
        this.index = position
        if (customField != null) {
            // An empty option list shows an error and no dialog.
            if (customField.list.equals("", ignoreCase = true)) {
                Utils.showErrorMessage(this, "No field values", "Please add field values from server")
            } else {
                val dialog = Dialog(this)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.custom_dropdown_dialog_new)
                dialog.setCancelable(true)
                val lWindowParams: WindowManager.LayoutParams?
                val layoutParams = 25
                lWindowParams = dialog.window?.attributes
                if (lWindowParams != null) {
                    // Places the dialog at the layout's y offset and makes it 25 dp, converted to
                    // pixels, wider than that layout.
                    lWindowParams.y = errorReturnCodeLayout.y.toInt()
                    lWindowParams.width = errorReturnCodeLayout.width + Utils.dpToPx(layoutParams)
                    // A vertical margin of 0.07 is 7% of the available height.
                    lWindowParams.verticalMargin = 0.07f
                }
                dialog.window?.attributes = lWindowParams
                val yesview = dialog.findViewById<Button>(R.id.status_dialog_btn_yes)
                val noview = dialog.findViewById<Button>(R.id.status_dialog_btn_no)
                val headerview = dialog.findViewById<TextView>(R.id.status_dialog_header_text)
                headerview.movementMethod = ScrollingMovementMethod()
                customDropdownlist = dialog.findViewById<ListView>(R.id.custom_dropdown_listViewId)
                val crossview = dialog.findViewById<ImageView>(R.id.status_dialog_close)
                headerview.text = customField.field_name
                // indexOf gives -1 when the stored value is null or not among the parsed options,
                // so the adapter gets -1 as the current selection.
                val selection = Utils.getValueList(Utils.getValueString(customField.list))
                        .indexOf(customField.value?.trim { it <= ' ' })
                val customDropDownDialogAdapter = DropDownAdapter(this, R.layout.custom_dropdown_dialog_row, Utils.getValueList(Utils.getValueString(customField.list)), selection) { item ->
                    if (item != -1) {
                        serviceOrder?.combinedCustomFieldArrayList?.get(position)?.value = Utils.getValueList(Utils.getValueString(customField.list))[item].trim { it <= ' ' }
                        val combinedCustomksVariableBuffer = CombinedCustomVariableBuffer()
                        combinedCustomksVariableBuffer.deleted = ""
                        combinedCustomksVariableBuffer.field_name = serviceOrder?.combinedCustomFieldArrayList?.get(position)?.field_name ?: ""
                        combinedCustomksVariableBuffer.field_type = serviceOrder?.combinedCustomFieldArrayList?.get(position)?.field_type ?: ""
                        // Kotlin's toString on a null id gives the text "null", not an empty
                        // string.
                        combinedCustomksVariableBuffer.form_template_field_id = serviceOrder?.combinedCustomFieldArrayList?.get(position)?.form_template_field_id.toString()
                        combinedCustomksVariableBuffer.list = serviceOrder?.combinedCustomFieldArrayList?.get(position)?.list ?: ""
                        combinedCustomksVariableBuffer.order_id = serviceOrder?.id
                        // Stored in whole seconds, e.g. 1_700_000_000_500 ms becomes
                        // 1_700_000_000.
                        val timestamp = Calendar.getInstance().timeInMillis / 1000
                        combinedCustomksVariableBuffer.timestamp = timestamp
                        combinedCustomksVariableBuffer.required = serviceOrder?.combinedCustomFieldArrayList?.get(position)?.required ?: ""
                        combinedCustomksVariableBuffer.seq = serviceOrder?.combinedCustomFieldArrayList?.get(position)?.sequence.toString()
                        combinedCustomksVariableBuffer.value = Utils.getValueList(Utils.getValueString(customField.list))[item].trim { it <= ' ' }
                        combinedCustomksVariableBuffer.dtdl_order_id = serviceOrder?.dtdl_order_id
                        // The variable record is saved before the order, and updateData runs last,
                        // so the screen is redrawn with the new value already on the order.
                        serviceOrderManager?.saveCombinedCustomVariable(combinedCustomksVariableBuffer)
                        serviceOrderManager?.save(serviceOrder)
                        updateData()
                    }
                    dialog.cancel()
                }
                customDropdownlist?.adapter = customDropDownDialogAdapter
                yesview.setOnClickListener {
                    val item = customDropDownDialogAdapter.selectedItem
                    // The adapter's selectedItem is -1 when nothing is chosen, so yes then only
                    // closes the dialog.
                    if (item != -1) {
                        serviceOrder?.combinedCustomFieldArrayList?.get(position)?.value = Utils.getValueList(Utils.getValueString(customField.list))[item].trim { it <= ' ' }
                        val combinedCustomksVariableBuffer = CombinedCustomVariableBuffer()
                        combinedCustomksVariableBuffer.deleted = ""
                        combinedCustomksVariableBuffer.field_name = serviceOrder?.combinedCustomFieldArrayList?.get(position)?.field_name ?: ""
                        combinedCustomksVariableBuffer.field_type = serviceOrder?.combinedCustomFieldArrayList?.get(position)?.field_type ?: ""
                        combinedCustomksVariableBuffer.form_template_field_id = serviceOrder?.combinedCustomFieldArrayList?.get(position)?.form_template_field_id.toString()
                        combinedCustomksVariableBuffer.list = serviceOrder?.combinedCustomFieldArrayList?.get(position)?.list ?: ""
                        combinedCustomksVariableBuffer.order_id = serviceOrder?.id
                        val timestamp = Calendar.getInstance().timeInMillis / 1000
                        combinedCustomksVariableBuffer.timestamp = timestamp
                        combinedCustomksVariableBuffer.required = serviceOrder?.combinedCustomFieldArrayList?.get(position)?.required ?: ""
                        combinedCustomksVariableBuffer.seq = serviceOrder?.combinedCustomFieldArrayList?.get(position)?.sequence.toString()
                        combinedCustomksVariableBuffer.value = Utils.getValueList(Utils.getValueString(customField.list))[item].trim { it <= ' ' }
                        combinedCustomksVariableBuffer.dtdl_order_id = serviceOrder?.dtdl_order_id
                        serviceOrderManager?.saveCombinedCustomVariable(combinedCustomksVariableBuffer)
                        serviceOrderManager?.save(serviceOrder)
                        updateData()
                    }

                    dialog.cancel()
                }
                noview.setOnClickListener { dialog.cancel() }
                // Returning true consumes every key event, back included, so back never closes the
                // dialog; the list tap and the yes, no and close buttons are the ways shown to
                // close it.
                dialog.setOnKeyListener { _, _, _ ->
                    // Consume every key event, including back
                    true
                }
                dialog.show()
            }
        }
    }
}
