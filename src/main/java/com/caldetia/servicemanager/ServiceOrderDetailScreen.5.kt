package com.caldetia.servicemanager

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.room.entity.CombinedCustomVariableBuffer
import java.util.Calendar

class ServiceOrderDetailScreen : ServiceOrderBase() {
    internal var serviceOrderManager: ServiceOrderManager? = null
    private var res: Resources? = null
    private var order_id: String? = null
    private var serviceOrderId: String? = null

    fun getListViewSize(myListView: ListView?) {
        if (myListView != null) {
            val myListAdapter = myListView.adapter
            if (myListAdapter != null) {
                var totalHeight: Int
                val items = myListAdapter!!.getCount()
                val rows = items

                // Mode 0 is UNSPECIFIED, so items are measured at their natural width and text is
                // not wrapped to the list's width.
                val widthSpec = View.MeasureSpec.makeMeasureSpec(myListView.width, 0)
                totalHeight = 0
                for (index in 0..rows - 1) {
                    // Passing null as convertView inflates a fresh view for every row, so the cost
                    // grows with the item count.
                    val listItem = myListAdapter!!.getView(index, null, myListView as ViewGroup?)
                    if (listItem != null) {
                        // Give the item wrap-content layout params before measuring it.
                        val listItemAsViewGroup = if (listItem is ViewGroup) listItem else null
                        listItemAsViewGroup?.setLayoutParams(RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT))
                        listItem.measure(widthSpec, 0)
                        totalHeight += listItem.getMeasuredHeight()
                    }
                }

                val params = myListView.layoutParams
                // Item heights plus one divider between each pair, e.g. 3 items of 100 px with 2
                // px dividers give 300 + 2 * 2 = 304 px.
                var height = totalHeight + myListView.dividerHeight * (myListAdapter!!.getCount() - 1)
                params.height = height
                myListView.layoutParams = params
                myListView.requestLayout()
            }
        }
    }

    /**
     * Same as getListViewSize except for the width mode, so the list's full content height is
     * reserved.
     */
    fun getListViewSizeMobile(myListView: ListView?) {
        if (myListView != null) {
            val myListAdapter = myListView.adapter
            if (myListAdapter != null) {
                var totalHeight: Int
                val items = myListAdapter!!.getCount()
                val rows = items

                // EXACTLY forces every item to the list's current width, so wrapped text adds
                // height; call this only after the list has been laid out, or the width is 0.
                val widthSpec = View.MeasureSpec.makeMeasureSpec(myListView.width, View.MeasureSpec.EXACTLY)
                totalHeight = 0
                for (index in 0..rows - 1) {
                    val listItem = myListAdapter!!.getView(index, null, myListView as ViewGroup?)
                    if (listItem != null) {
                        // Give the item wrap-content layout params before measuring it.
                        val listItemAsViewGroup = if (listItem is ViewGroup) listItem else null
                        listItemAsViewGroup?.setLayoutParams(RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT))
                        listItem.measure(widthSpec, 0)
                        totalHeight += listItem.getMeasuredHeight()
                    }
                }

                val params = myListView.layoutParams
                var height = totalHeight + myListView.dividerHeight * (myListAdapter!!.getCount() - 1)
                params.height = height
                myListView.layoutParams = params
                myListView.requestLayout()
            }
        }
    }

    /**
     * position must be a valid index into the order's combinedCustomFieldArrayList, or get throws.
     */
    private fun showEditTextFieldDialog(position: Int, context: Context) {
        val serviceOrder = getServiceOrder()
        val combinedCustomFields = serviceOrder?.combinedCustomFieldArrayList?.get(position)
        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_with_edit_text_new)
        dialog.setCancelable(true)

        val yesBT = dialog.findViewById(R.id.positiveButton) as Button
        val noBT = dialog.findViewById(R.id.negativeButton) as Button
        val closeIV = dialog.findViewById(R.id.close_btn) as ImageButton
        val heading = dialog.findViewById(R.id.add_note_picture_headerText) as TextView
        val notesET = dialog.findViewById(R.id.notesEditText) as EditText

        if (combinedCustomFields != null) notesET.setText(combinedCustomFields.value)
        // Put the cursor after any existing value so typing appends to it.
        notesET.setSelection(notesET.getText().length)

        if (combinedCustomFields != null) {
            heading.text = combinedCustomFields.field_name
        }

        yesBT.setOnClickListener {
            // The required flag is compared to "true" ignoring case; any other value, or null,
            // takes the optional branch.
            if (getServiceOrder()?.combinedCustomFieldArrayList?.get(position)?.required.equals("true", true)) {
                // A required field with empty text shows a toast and leaves the dialog open.
                if (notesET.text.toString().length > 0) {
                    // The in-memory field is updated first, then the buffer row and the whole
                    // order are saved.
                    getServiceOrder()?.combinedCustomFieldArrayList?.get(position)?.value = notesET.text.toString()
                    val customField = CombinedCustomVariableBuffer()
                    customField.deleted = ""
                    customField.field_name = getServiceOrder()?.combinedCustomFieldArrayList?.get(position)?.field_name ?: ""
                    customField.field_type = getServiceOrder()?.combinedCustomFieldArrayList?.get(position)?.field_type ?: ""
                    customField.form_template_field_id = getServiceOrder()?.combinedCustomFieldArrayList?.get(position)?.form_template_field_id.toString()
                    customField.list = getServiceOrder()?.combinedCustomFieldArrayList?.get(position)?.list ?: ""
                    customField.order_id = getServiceOrder()?.id
                    val timeInMillis = Calendar.getInstance().timeInMillis
                    // Stored in whole seconds, e.g. 12_345_678 ms becomes 12_345.
                    customField.timestamp = timeInMillis / 1000
                    customField.required = getServiceOrder()?.combinedCustomFieldArrayList?.get(position)?.required ?: ""
                    customField.seq = getServiceOrder()?.combinedCustomFieldArrayList?.get(position)?.sequence.toString()
                    customField.value = notesET.text.toString()
                    customField.dtdl_order_id = getServiceOrder()?.dtdl_order_id
                    serviceOrderManager?.saveCombinedCustomVariable(customField)
                    serviceOrderManager?.save(getServiceOrder())
                    updateData()
                    dialog.cancel()
                } else {
                    Toast.makeText(getCacheData() as Context, "Required field cannot be left empty !", Toast.LENGTH_LONG).show()
                }
            } else {
                // Optional fields accept empty text and are saved the same way.
                getServiceOrder()?.combinedCustomFieldArrayList?.get(position)?.value = notesET.text.toString()
                val customField = CombinedCustomVariableBuffer()
                customField.deleted = ""
                customField.field_name = getServiceOrder()?.combinedCustomFieldArrayList?.get(position)?.field_name ?: ""
                customField.field_type = getServiceOrder()?.combinedCustomFieldArrayList?.get(position)?.field_type ?: ""
                customField.form_template_field_id = getServiceOrder()?.combinedCustomFieldArrayList?.get(position)?.form_template_field_id.toString()
                customField.list = getServiceOrder()?.combinedCustomFieldArrayList?.get(position)?.list ?: ""
                customField.order_id = getServiceOrder()?.id
                customField.required = getServiceOrder()?.combinedCustomFieldArrayList?.get(position)?.required ?: ""
                customField.seq = getServiceOrder()?.combinedCustomFieldArrayList?.get(position)?.sequence.toString()
                customField.value = notesET.text.toString()
                customField.dtdl_order_id = getServiceOrder()?.dtdl_order_id
                serviceOrderManager?.saveCombinedCustomVariable(customField)
                serviceOrderManager?.save(getServiceOrder())
                updateData()
                dialog.cancel()
            }
        }
        // Because every key event is consumed below, the back key never closes the dialog; these
        // buttons and the positive button do.
        noBT.setOnClickListener { dialog.cancel() }
        closeIV.setOnClickListener { dialog.cancel() }

        // Consume every key event sent to the dialog.
        dialog.setOnKeyListener { _, _, _ -> true }
        dialog.show()
    }

    private fun callUpcomingOrdersAPI() {
        // With no connection no request is made, and only the error message is shown.
        if (Utils.isInternetAvailable(this@ServiceOrderDetailScreen)) {
            GetUpcomingOrdersAsync(this@ServiceOrderDetailScreen, serviceOrderId).execute()
        } else {
            Utils.showErrorMessage(this@ServiceOrderDetailScreen, res?.getString(R.string.dialog_failure_network_title), res?.getString(R.string.unable_to_connect_on_upload))
        }
    }
}
