package com.caldetia.servicemanager

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.graphics.Color
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderItems
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderChecklistReloadBufferDataAccess
import com.caldetia.servicemanager.room.entity.ScheduledStop
import com.caldetia.servicemanager.room.entity.ServiceOrderChecklistReloadBuffer

class DriverChecklistActivity : BaseActivity() {
    private var cacheData:CacheData? = null
    private var res: Resources? = null

    private var scheduledStops: ArrayList<ScheduledStop>? = null

    fun dial(
        textviewSpinner: TextView, returncode: Spinner,
        soItem: ServiceOrderItems?,
        errorReturnCodeLayout: LinearLayout, parentLayout: View, notesLayout: View
    ) {
        val context: Context = this
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.custom_dropdown_dialog_new)
        dialog.setCancelable(false)
        val window = dialog.window
        val wlp = window?.attributes
        val listView: ListView
        val headerText: TextView
        val selectButton: Button
        val cancelButton: Button
        if (wlp != null) {
            // This places the dialog at the parent's y and makes it 25dp wider than the parent.
            wlp.y = parentLayout.y.toInt()
            wlp.width = parentLayout.width + Utils.dpToPx(25)
            wlp.verticalMargin = -0.03f
        }
        dialog.window?.attributes = wlp
        selectButton = dialog.findViewById<View>(R.id.status_dialog_btn_yes) as Button
        cancelButton = dialog.findViewById<View>(R.id.status_dialog_btn_no) as Button
        headerText = dialog.findViewById<View>(R.id.status_dialog_header_text) as TextView
        listView =
            dialog.findViewById<View>(R.id.custom_dropdown_listViewId) as ListView
        headerText.setText(res?.getString(R.string.prompt_return))
        val cacheData = applicationContext as CacheData
        val list: MutableList<String>
        // "None" is prepended so it is always entry 0. For example, "A||B" becomes ["None", "A",
        // "B"].
        val s = "None||" + cacheData.returnCodeValues
        list = s.split("||").toMutableList()
        // Trimming every character up to a space (whitespace and control characters) lets padded
        // spinner text still match a list entry.
        val index_1 = list.indexOf(textviewSpinner.getText().toString().trim { it <= ' ' })
        var index = index_1
        // Text not found in the list, such as the prompt, falls back to entry 0, "None".
        if (index == -1) index = 0 else index = index_1
        val adapter: DropDownAdapter?
        if (soItem != null) adapter = DropDownAdapter(
            context,
            R.layout.custom_dropdown_dialog_row,
            list,
            index,
            returncode,
            soItem
        ) { position: Int ->
            if (position != -1) {
                errorReturnCodeLayout.visibility = View.GONE
                val returnCodeValue = list[position]

                textviewSpinner.setText(returnCodeValue.trim { it <= ' ' })
                textviewSpinner.setTextColor(
                    Color.parseColor(
                        "#000000"
                    )
                )
                // The list index goes straight to the spinner, so the spinner's entries must be in
                // the same order, with "None" at 0.
                returncode.setSelection(position)
            }

            // The dialog closes even when no row was chosen (position -1).
            dialog.cancel()
        } else adapter = null
        listView.setAdapter(adapter)
        selectButton.setOnClickListener(View.OnClickListener { v: View? ->

            if (adapter == null || adapter.selectedItem != -1) {
                errorReturnCodeLayout.visibility = View.GONE
                if (adapter != null) {
                    val selectedItemReturnCode = list[adapter.selectedItem]

                    textviewSpinner.setText(selectedItemReturnCode.trim { it <= ' ' })
                    textviewSpinner.setTextColor(
                        Color.parseColor(
                            "#000000"
                        )
                    )
                    returncode.setSelection(adapter.selectedItem)
                }
            }

            dialog.cancel()
        })
        //cancel button click of custom layout
        cancelButton.setOnClickListener(View.OnClickListener { dialog.cancel() })
        // Consuming the back key, together with setCancelable(false), means the dialog only closes
        // through the buttons or by picking a row.
        dialog.setOnKeyListener(DialogInterface.OnKeyListener { dialogInterface: DialogInterface?, keyCode: Int, keyEvent: KeyEvent? ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return@OnKeyListener true
            }
            false
        })
        //pop dialog
        dialog.show()
    }

    /**
     * Returns false at the first unchecked line that has no real return code. It only checks items
     * with a positive quantity that differs from the checked quantity, on Scheduled orders, on
     * items that are not Canceled, and only when return codes are configured. Empty or null stops
     * pass.
     */
    fun lineItemValidation(): Boolean {
        val cacheData: CacheData =
            applicationContext as CacheData

        val returnCodes = cacheData.returnCodeValues

        if (scheduledStops != null && scheduledStops!!.size > 0) {
            for (stop in scheduledStops!!) {
                if (stop != null) {
                    val isOrder = stop.isOrder
                    if (isOrder == true) {
                        // The cast throws if the stop yields null or a different type.
                        val serviceOrder = stop.getServiceOrder(this) as ServiceOrder
                        val items = serviceOrder.items
                        if (items != null) {
                            val soItems = items
                            for (i in soItems.indices) {
                                val item = soItems[i]
                                if (item.quantity != item.checkedQuantity && item.quantity > 0) {
                                    if (serviceOrder.serviceOrderStatus.equals(
                                            "Scheduled",
                                            ignoreCase = true
                                        ) == true && returnCodes != null && returnCodes.length != 0
                                        && !item.order_status.equals(
                                            "Canceled",
                                            ignoreCase = true
                                        )
                                    ) {

                                        // A return code other than the prompt text or "None" counts as selected
                                        if (item.driverReturnCode?.length ?: 0 > 0 && !item.driverReturnCode.equals(
                                                res?.getString(R.string.prompt_return),
                                                ignoreCase = true
                                            ) && !item.driverReturnCode.equals(
                                                "None",
                                                true
                                            )
                                        ) {

                                        } else {
                                            Utils.showErrorMessage(
                                                this,
                                                res?.getString(R.string.missing_return_code),
                                                res?.getString(R.string.please_select_return_code)
                                            )
                                            // Only the first offending item is reported. The rest
                                            // are not checked.
                                            return false
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return true
    }

    fun saveLineItemBuffer(item: ServiceOrderItems) {
        // This uses the class field, not the local CacheData read in other methods. Nothing is
        // buffered when that field is null or the reload feature is off.
        if (cacheData != null && cacheData!!.enableReloadEventFeature) {
            val checklistReloadBuffer = ServiceOrderChecklistReloadBuffer()
            checklistReloadBuffer.service_order_number = item.order_number
            checklistReloadBuffer.item_id = item.item_id
            checklistReloadBuffer.driver_checked = item.driverChecked
            checklistReloadBuffer.delivered_quantity = item.deliveredQuantity
            checklistReloadBuffer.checked_quantity = item.checkedQuantity
            checklistReloadBuffer.notes = item.driverNotes
            checklistReloadBuffer.return_code = item.driverReturnCode
            // Every call writes a new buffer row holding the item's current checklist state.
            ServiceOrderChecklistReloadBufferDataAccess.insert(checklistReloadBuffer)
        }
    }


    inner class CheckedQuantityClickListener(
        private val item_id: String,
        private val serviceOrder: ServiceOrder?
    ) :
        View.OnClickListener {
        private var serviceOrderItems: ServiceOrderItems? = null

        override fun onClick(view: View) {
            // Clicks do nothing while checking is disabled.
            if (enableChecking() == false) return
            if (serviceOrder != null) {
                val items = serviceOrder.itemsWithPositiveQuantity
                if (items != null && item_id != null) {
                    serviceOrderItems = serviceOrder.getLineItemById(item_id)
                    // Unknown item ids are ignored, so no notes dialog opens.
                    if (serviceOrderItems == null) return

                    addNotesButtonClicked(view.context, item_id)
                }
            }
        }
    }
}
