package com.caldetia.servicemanager

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TableLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderItems
import com.caldetia.servicemanager.model.ServiceOrderManager
import java.util.ArrayList
import java.util.Calendar

class ServiceOrderServicesScreen : AppCompatActivity() {
    private var order_id: String? = null
    private var orderNumber = ""
    private var jobName = ""
    private var serviceOrderItemsList: ArrayList<ServiceOrderItems>? = ArrayList()
    private var serviceOrder: ServiceOrder? = null
    private var serviceOrderManager: ServiceOrderManager? = null
    var cacheData: CacheData? = null
    private var res: Resources? = null
    private var skuCode: EditText? = null
    private var description: EditText? = null
    private var palletEditText: EditText? = null
    private var categoryEditText: EditText? = null
    var descriptionScroll: ScrollView? = null
    var description_header_bar: RelativeLayout? = null
    var list_header_bar: TableLayout? = null

    companion object

    // Click listener of the line-item dialog: validates the entered values, then either
    // updates the edited buffer item or adds a new line item to the service order.
    inner class CustomListener(
        private var number: EditText,
        private val dialog: Dialog,
        private var skuCode: EditText?,
        private var description: EditText?,
        private var quantity: EditText,
        private var position: Int,
        private val editType: String,
        private var amount: EditText,
        private var palletEditText: EditText?,
        private var categoryEditText: EditText?
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            // Both checks return before anything changes, leaving the dialog open; a lone "-" is
            // rejected because it cannot be parsed as a number.
            if (description?.text.toString().trim { it <= ' ' }.isEmpty()) {
                Toast.makeText(this@ServiceOrderServicesScreen, res?.getString(R.string.pls_enter_description), Toast.LENGTH_SHORT).show()
                return
            } else if (quantity.text.toString().trim { it <= ' ' }.isEmpty() || quantity.text.toString().trim { it <= ' ' } == "-") {
                Toast.makeText(this@ServiceOrderServicesScreen, res?.getString(R.string.pls_enter_quantity), Toast.LENGTH_SHORT).show()
                return
            }
            val items = ServiceOrderItems()

            if (editType.equals("buffer_item_edit", ignoreCase = true)) {
                // The order is re-read from the manager, and position indexes the list from
                // getItemsWithoutDriverCode, so it must match the list the dialog was opened for.
                serviceOrder = serviceOrderManager?.getServiceOrder(order_id)
                serviceOrderItemsList = serviceOrder?.getItemsWithoutDriverCode()
                // toInt throws NumberFormatException for any text that is not a whole number
                // within Int range; only blank and a lone "-" are screened above.
                val quantityVal = quantity.text.toString().toInt()
                // When the new quantity is at least the delivered quantity, deliveredQuantity is
                // kept; otherwise this branch is skipped and the else path resets it to 0, so the
                // delivered count never exceeds the quantity.
                if (quantityVal >= (serviceOrderItemsList?.get(position)?.deliveredQuantity ?: 0)) {
                    // Timestamp is set only once per item. item_id is filled only when it exists
                    // but is empty, using epoch seconds; e.g. 1,700,000,000,123 ms gives
                    // "1700000000".
                    if (serviceOrderItemsList?.get(position)?.timestamp == null) {
                        val c = Calendar.getInstance()
                        serviceOrderItemsList?.get(position)?.timestamp = c
                        if (if (serviceOrderItemsList?.get(position)?.item_id != null) serviceOrderItemsList?.get(position)?.item_id?.isEmpty() == true else false) {
                            serviceOrderItemsList?.get(position)?.item_id = (c.timeInMillis / 1000).toString()
                        }
                    }
                    println("*************Getting item id after upgrade :" + serviceOrderItemsList?.get(position)?.item_id)

                    serviceOrderItemsList?.get(position)?.serial_number = skuCode?.text?.toString()
                    serviceOrderItemsList?.get(position)?.pallet_number = palletEditText?.text?.toString()
                    serviceOrderItemsList?.get(position)?.category = categoryEditText?.text?.toString()
                    serviceOrderItemsList?.get(position)?.description = description?.text.toString()
                    serviceOrderItemsList?.get(position)?.number = number.text.toString()
                    serviceOrderItemsList?.get(position)?.device_item = true
                    serviceOrderItemsList?.get(position)?.quantity = quantity.text.toString().toInt()
                    if (amount.text.toString().trim { it <= ' ' }.isNotEmpty()) {
                        serviceOrderItemsList?.get(position)?.amount = amount.text.toString().toDouble()
                    } else {
                        serviceOrderItemsList?.get(position)?.amount = 0.0
                    }
                    serviceOrderItemsList?.get(position)?.edit_type = "buffer_item_edit"
                    // The order is saved first, then the edited item is also queued in the buffer
                    // under the same order_id.
                    serviceOrderManager?.save(serviceOrder)
                    serviceOrderItemsList?.get(position)?.let { serviceOrderManager?.saveNewLineItemInBuffer(order_id, it) }
                } else {
                    if (serviceOrderItemsList?.get(position)?.timestamp == null) {
                        val c = Calendar.getInstance()
                        serviceOrderItemsList?.get(position)?.timestamp = c
                        if (if (serviceOrderItemsList?.get(position)?.item_id != null) serviceOrderItemsList?.get(position)?.item_id?.isEmpty() == true else false) {
                            serviceOrderItemsList?.get(position)?.item_id = (c.timeInMillis / 1000).toString()
                        }
                    }
                    println("*************Getting item id after upgrade :" + serviceOrderItemsList?.get(position)?.item_id)

                    serviceOrderItemsList?.get(position)?.serial_number = skuCode?.text?.toString()
                    serviceOrderItemsList?.get(position)?.pallet_number = palletEditText?.text?.toString()
                    serviceOrderItemsList?.get(position)?.category = categoryEditText?.text?.toString()
                    serviceOrderItemsList?.get(position)?.description = description?.text.toString()
                    serviceOrderItemsList?.get(position)?.number = number.text.toString()
                    serviceOrderItemsList?.get(position)?.device_item = true
                    serviceOrderItemsList?.get(position)?.deliveredQuantity = 0
                    serviceOrderItemsList?.get(position)?.quantity = quantity.text.toString().toInt()
                    if (amount.text.toString().trim { it <= ' ' }.isNotEmpty()) {
                        serviceOrderItemsList?.get(position)?.amount = amount.text.toString().toDouble()
                    } else {
                        serviceOrderItemsList?.get(position)?.amount = 0.0
                    }
                    serviceOrderItemsList?.get(position)?.edit_type = "buffer_item_edit"
                    serviceOrderManager?.save(serviceOrder)
                    serviceOrderItemsList?.get(position)?.let { serviceOrderManager?.saveNewLineItemInBuffer(order_id, it) }
                }
            } else {
                serviceOrder = serviceOrderManager?.getServiceOrder(order_id)
                serviceOrderItemsList = serviceOrder?.getItemsWithoutDriverCode()
                val c = Calendar.getInstance()
                // New item ids are epoch seconds, so two items added within the same second get
                // the same id string.
                items.item_id = (c.timeInMillis / 1000).toString()
                items.serial_number =
                        skuCode?.text?.toString()
                items.description = description?.text.toString()
                items.pallet_number = palletEditText?.text?.toString()
                items.category = categoryEditText?.text?.toString()
                items.device_item = true
                items.order_id = order_id
                items.number = number.text.toString()
                if (amount.text.toString().trim { it <= ' ' }.isNotEmpty()) {
                    items.amount = amount.text.toString().toDouble()
                } else {
                    items.amount = 0.0
                }
                items.edit_type = "buffer_item_add"
                items.quantity = quantity.text.toString().toInt()
                items.returnCode = ""
                items.driverNotes = ""
                items.deliveredQuantity = 0
                items.notes = ""
                items.timestamp = c
                items.order_number = orderNumber
                items.job_name = serviceOrder?.jobName
                // The new item is appended and the list is assigned back to the order before
                // saving, so the saved order includes it.
                serviceOrderItemsList?.add(items)
                serviceOrder?.items = serviceOrderItemsList
                serviceOrderManager?.save(serviceOrder)
                // When online the item is pushed at once; offline it is queued in the buffer. Both
                // paths set the same order number, timestamp and location first.
                if (Utils.isInternetAvailable(this@ServiceOrderServicesScreen)) {
                    items.service_order_number = order_id
                    items.timestamp = c
                    // Without cached location data, latitude and longitude fall back to 0.0.
                    items.lat = cacheData?.getLatestLat() ?: 0.0
                    items.lon = cacheData?.getLatestLon() ?: 0.0
                    PushLineItem(this@ServiceOrderServicesScreen, items).execute()
                } else {
                    items.service_order_number = order_id
                    items.timestamp = c
                    items.lat = cacheData?.getLatestLat() ?: 0.0
                    items.lon = cacheData?.getLatestLon() ?: 0.0
                    serviceOrderManager?.saveNewLineItemInBuffer(order_id, items)
                }
            }
            // The header bars and description scroll are hidden before the list is redrawn.
            description_header_bar?.visibility = View.GONE
            descriptionScroll?.visibility = View.GONE
            list_header_bar?.visibility = View.GONE
            updateItemsChecked()
            // A list size of 1 means this was the first item, which needs a full render; larger
            // lists only refresh the adapter.
            if (serviceOrderItemsList?.size == 1) {
                renderItems()
            } else {
                setRefreshAdapter()
            }

            // The keyboard is hidden from every field, since any of them may hold focus, before
            // the dialog closes.
            val im = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            im.hideSoftInputFromWindow(skuCode?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            im.hideSoftInputFromWindow(number.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            im.hideSoftInputFromWindow(description?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            im.hideSoftInputFromWindow(quantity.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            im.hideSoftInputFromWindow(amount.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            im.hideSoftInputFromWindow(palletEditText?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            im.hideSoftInputFromWindow(categoryEditText?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)

            // The dialog is cancelled only after a successful save; validation failures return
            // earlier.
            dialog.cancel()
        }
    }
}
