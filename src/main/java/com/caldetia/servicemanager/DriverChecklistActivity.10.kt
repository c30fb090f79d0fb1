package com.caldetia.servicemanager

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.os.AsyncTask
import android.text.Html
import android.text.util.Linkify
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.BaseExpandableListAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderItems
import com.caldetia.servicemanager.model.ServiceOrderManager
import java.util.ArrayList
import java.util.Calendar

class DriverChecklistActivity : BaseActivity() {

    private lateinit var customProgressDialog: CustomProgressDialog
    private var res: Resources? = null

    private var serviceOrderManager: ServiceOrderManager? = null
    private var cacheData: CacheData? = null
    private val LOGOUT = ""
    private var item_position = 0
    private var image_notification_text: TextView? = null
    private var serviceOrderId: String? = null

    companion object

    /**
     * Refreshes the image banner for the item at item_position of the current order. Images are
     * keyed by item_id followed by description, so this key must match the one built in getView. A
     * null description is added as the text "null". The banner is only ever shown here, never
     * hidden.
     */
    inner class ImageReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                val serviceOrder = serviceOrderManager?.getServiceOrder(serviceOrderId)
                // An item_position outside the item list throws here and falls into the generic
                // catch, leaving the banner unchanged.
                val serviceOrderItems = serviceOrder?.items?.get(item_position)
                val imageName = (serviceOrderItems?.item_id ?: "") + serviceOrderItems?.description
                val result = hasImage(imageName, serviceOrder)
                if (result > 0) {
                    image_notification_text?.text =
                            resources.getString(R.string.images_to_send, result)
                    image_notification_text?.visibility = View.VISIBLE
                }
            } catch (npe: NullPointerException) {
                npe.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    inner class ServiceOrderFetchTask(var context: Context, var mDate: Calendar) :
            AsyncTask<String, Void, Int>() {

        override fun doInBackground(vararg params: String?): Int {
            val updateChecker = DispatchTrackAppChecker(context)
            // A downloaded update is installed before the refresh, on the background thread.
            if (updateChecker.isUpdateDownloaded()) {
                updateChecker.installUpdate()
            }
            var status = 0
            // Fetches orders from mDate up to the end of that same day.
            val end: Calendar = Utils.getDayEnd(mDate)

            // A null manager yields 0, which is then handled like any status the refresh returns.
            status = serviceOrderManager?.refreshServiceOrders(mDate, end) ?: 0

            return status
        }

        override fun onPreExecute() {
            customProgressDialog.start(getString(R.string.dialog_updating))
        }

        override fun onPostExecute(result: Int) {
            when (result) {
                RemoteAPI.SUCCESS -> {
                    updateScreen(true)
                }
                RemoteAPI.NOT_MODIFIED -> {
                    updateScreen(true)
                }
                // An expired session does not redraw the screen. Only the session message is
                // shown.
                RemoteAPI.INVALID_SESSION -> {

                    // Showing a dialog on a finishing activity fails, so the message is dropped
                    // instead. The context must be an Activity or this cast throws.
                    if (!(context as Activity).isFinishing)
                        Utils.showErrorMessage(
                                context,
                                res?.getString(R.string.session_expired),
                                res?.getString(R.string.dialog_invalid_session),
                                LOGOUT
                        )
                }
                else -> {
                    // On any other status the screen is still redrawn before the network error
                    // appears. Airplane mode gets its own message.
                    updateScreen(true)

                    if (!(context as Activity).isFinishing) {
                        if (Utils.checkAirplaneMode(context)) {
                            Utils.showErrorMessage(
                                    context, res?.getString(R.string.dialog_failure_network_title),
                                    res?.getString(R.string.unable_to_connect_on_airplanemode)
                            )
                        } else {
                            Utils.showErrorMessage(
                                    context, res?.getString(R.string.dialog_failure_network_title),
                                    res?.getString(R.string.dialog_failure_network)
                            )
                        }
                    }
                }
            }
        }
    }

    inner class ServiceOrderItemClickListener(
            private val rowView: View,
            private val item_id: String,
            private val serviceOrder: ServiceOrder?,
            var adapter: BaseExpandableListAdapter?
    ) :
            View.OnClickListener {
        override fun onClick(view: View) {
            // Taps are ignored while checking is disabled, so the stored item is left untouched.
            if (!enableChecking()) return
            if (serviceOrder?.itemsWithPositiveQuantity != null) {
                val checkBox = rowView.findViewById(R.id.item_checkbox) as CheckBox?
                if (checkBox != null && checkBox.isChecked) {
                    serviceOrder.getLineItemById(item_id)?.let {
                        it.setDriverChecked(true)
                        it.checkedQuantity = it.quantity
                    }
                } else {
                    serviceOrder.getLineItemById(item_id)?.let {
                        it.setDriverChecked(false)
                        it.checkedQuantity = 0
                    }
                }
                val tv = rowView.findViewById(R.id.qtyDeliveredText) as TextView
                // Shows "null" if the line item id is not found in the order.
                tv.text = "" + serviceOrder.getLineItemById(item_id)?.checkedQuantity

                // Keep the changed line item for saving
                serviceOrder.getLineItemById(item_id)?.let { saveLineItemBuffer(it) }

                // The whole order is saved, then the list redraws so the checkbox or discrepancy
                // marker follows the new state.
                serviceOrderManager?.save(serviceOrder)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    inner class ServiceOrderItemsAdapter(
            context: Context?,
            textViewResourceId: Int,
            private val order: ServiceOrder
    ) :
            ArrayAdapter<ServiceOrderItems?>(
                    context!!,
                    textViewResourceId,
                    order.itemsWithPositiveQuantity as List<ServiceOrderItems?>
            ),
            View.OnClickListener {

        var items: ArrayList<ServiceOrderItems> = order.itemsWithPositiveQuantity

        override fun onClick(v: View) {
        }

        override fun getCount(): Int {
            return items.size
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var v: View? = convertView

            if (v == null) {
                val vi = this@DriverChecklistActivity.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE
                ) as LayoutInflater
                // Inflated with no parent, so the root layout params from the XML are not applied.
                v = vi.inflate(R.layout.servicelistrow, null)
            }

            val item = items[position]

            val jobNameLabel = v?.findViewById(R.id.jobNameLabel) as TableRow?
            val itemText = v?.findViewById(R.id.itemText) as TextView?
            val lineItemNotesText = v?.findViewById(R.id.lineItemNotesText) as TextView?
            val qtyText = v?.findViewById(R.id.qtyText) as TextView?
            val qtyDeliveredText = v?.findViewById(R.id.qtyDeliveredText) as TextView?
            val qtyDeliveredTextHolder =
                    v?.findViewById(R.id.qtyDeliveredTextHolder) as LinearLayout?
            val itemNotesText =
                    v?.findViewById(R.id.itemNotesText) as TextView?
            val itemReturnCodeText =
                    v?.findViewById(R.id.itemReturnCodeText) as TextView?
            val item_checkbox = v?.findViewById(R.id.item_checkbox) as CheckBox?
            val imageView = v?.findViewById(R.id.exclamation_mark) as ImageView?
            val icon_image = v?.findViewById(R.id.icon_image) as ImageView?
            icon_image?.setBackgroundResource(R.drawable.icon_camera_gray)

            // Uses the same item_id plus description key as ImageReceiver, so the golden camera
            // and the banner agree on which items have images.
            val edit_image = v?.findViewById(R.id.edit_image) as ImageView?
            if (hasImage(
                            item.item_id + item
                                    .description,
                            order
                    ) > 0 && icon_image != null
            ) {
                icon_image.setBackgroundResource(R.drawable.icon_camera_golden)
            }

            // Worked example with advanced forms on: description "A", number "12", pallet "P1",
            // category "C", serial "S", location "L" gives "A - 12 - P1:C:S - L". Without a pallet
            // it gives "A - 12 - C:S - L". In that case the serial appears only when a category is
            // shown.
            var descTxt = Html.fromHtml(item.description).toString()

            if (item.numberString().length > 0) {
                descTxt += " - " + item.numberString()
            }

            // A null field counts as length 0 and is skipped.
            if (item.pallet_number?.length ?: 0 > 0) {
                descTxt += " - " + item.pallet_number
                if (cacheData?.enableAdvanceForms ?: false) {
                    if (item.category?.length ?: 0 > 0) descTxt += ":" + item.category
                }
                if (item.serial_number?.length ?: 0 > 0) {
                    descTxt += ":" + item.serial_number
                }
            } else {
                if (cacheData?.enableAdvanceForms ?: false) {
                    if (item.category?.length ?: 0 > 0) {
                        descTxt += " - " + item.category
                        if (item.serial_number?.length ?: 0 > 0) {
                            descTxt += ":" + item.serial_number
                        }
                    }
                }
            }
            if (item.location != null && item.location != "") descTxt += " - " + item.location
            itemText?.setText(descTxt)
            qtyText?.setText("" + item.quantity)

            // Negative items hide the camera and edit icons
            if (item.quantity < 0) {
                icon_image?.visibility = View.GONE
                edit_image?.visibility = View.GONE
            } else {
                edit_image?.visibility = View.VISIBLE
            }

            var checkedQty = 0
            // Negative checked quantities are shown as 0.
            if (item.checkedQuantity > 0) checkedQty = item.checkedQuantity
            qtyDeliveredText?.setText("" + checkedQty)
            if (item.hasLineItemNotes()) {
                lineItemNotesText?.text = item.lineItemNotes
                lineItemNotesText?.text = Utils.stripHtml(item.lineItemNotes)
                lineItemNotesText?.visibility = View.VISIBLE
                if (lineItemNotesText != null) Linkify.addLinks(
                        lineItemNotesText,
                        Linkify.WEB_URLS
                )
            } else {
                lineItemNotesText?.visibility = View.GONE
            }

            if (item.hasDriverNotes()) {
                itemNotesText?.text = Utils.stripHtml(item.driverNotes)
                itemNotesText?.setTextColor(Color.BLUE)
                itemNotesText?.visibility = View.VISIBLE
                if (itemNotesText != null) Linkify.addLinks(itemNotesText, Linkify.WEB_URLS)
            } else {
                itemNotesText?.visibility = View.GONE
            }

            if (item.showDriverReturnCode()) {
                itemReturnCodeText?.text = item.driverReturnCode
                itemReturnCodeText?.setTextColor(Color.RED)
                itemReturnCodeText?.visibility = View.VISIBLE
            } else {
                itemReturnCodeText?.visibility = View.GONE
            }

            // Checkbox and discrepancy marker
            if (item.driverChecked) {
                if (item.quantity >= 0) {
                    if (item.hasDriverDiscrepancy()) {
                        imageView?.visibility = View.VISIBLE
                        item_checkbox?.visibility = View.GONE
                    } else {
                        item_checkbox?.visibility = View.VISIBLE
                        imageView?.visibility = View.GONE
                        item_checkbox?.setChecked(true)
                    }
                } else if (item.quantity < 0 && item.hasnagDriverDiscrepancy()) {
                    imageView?.visibility = View.VISIBLE
                    item_checkbox?.visibility = View.GONE
                }
            } else {
                item_checkbox?.setChecked(false)
                item_checkbox?.visibility = View.VISIBLE
                imageView?.visibility = View.GONE
            }

            val actual_status = order.serviceOrderStatus
            if (actual_status != null) Log.e("Status", actual_status)
            // The stdlib equals on a null String? returns false here, so an order with no status
            // is treated as not Scheduled and its checkboxes are locked.
            if (!actual_status.equals("Scheduled", true)) {
                item_checkbox?.isEnabled = false
                jobNameLabel?.setBackgroundColor(Color.LTGRAY)
            } else {
                // Even on a Scheduled order, lines with negative quantity cannot be checked.
                if (item.quantity < 0) {
                    item_checkbox?.isEnabled = false
                    jobNameLabel?.setBackgroundColor(Color.LTGRAY)
                } else {
                    item_checkbox?.isEnabled = enableChecking()
                    jobNameLabel?.setBackgroundColor(Color.WHITE)
                }
            }

            // A Canceled line item is locked even on a Scheduled order, because this runs after
            // the status checks above.
            if (item.getOrder_status().equals("Canceled", true)) {
                item_checkbox?.isEnabled = false
                jobNameLabel?.setBackgroundColor(Color.LTGRAY)
            }



            // For non-Scheduled orders, tapping the quantity explains why it cannot be edited. The
            // message appears only while checking is enabled.
            if (item.quantity >= 0) {
                if (!actual_status.equals("Scheduled", true)) {
                    qtyDeliveredTextHolder?.setOnClickListener {
                        if (enableChecking()) {
                            Utils.showErrorMessage(
                                    this@DriverChecklistActivity,
                                    res?.getString(R.string.event_details_alert),

                                    res?.getString(R.string.line_item_not_edit) + " " + actual_status + " " +
                                            res?.getString(R.string.line_item_cannot_be_edit)
                            )
                        }
                    }
                }
            }
            // Read-only mode is applied last so it overrides every earlier enable. INVISIBLE keeps
            // the quantity column's space, so rows stay aligned.
            if (Utils.isReadOnlyMode()) {
                item_checkbox?.isEnabled = false
                qtyDeliveredTextHolder?.visibility = View.INVISIBLE
            }

            // v was inflated above when convertView was null, so it is non-null here.
            return v!!
        }
    }
}
