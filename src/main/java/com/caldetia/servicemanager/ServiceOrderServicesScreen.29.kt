package com.caldetia.servicemanager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Html
import android.text.util.Linkify
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderItems
import java.util.ArrayList

class ServiceOrderServicesScreen : AppCompatActivity() {
    private var serviceOrder: ServiceOrder? = null

    companion object {

    }

    private var checkAllCheckbox: CheckBox? = null

    private var cacheData : CacheData? = null

    private var description: EditText? = null

    /**
     * Gates the item checkboxes and editing of device items.
     */
    private var items_enabled = false


    /**
     * Barcodes come in through the "data" extra; a missing or empty value is ignored.
     */
    inner class SonimScanBroadcastReceiver : BroadcastReceiver() {
        var context: Context? = null
        override fun onReceive(context: Context, intent: Intent) {
            this.context = context
            // read the barcode value
            val msg = intent.getStringExtra("data")
            if (msg != null && msg.length > 0) {
                checkBarCodeInList(msg)
            }
        }
    }

    /**
     * Adapter for a list holding two row kinds: type 0 rows are ServiceOrderItems, type 1 rows are
     * String section titles. getView inflates a view only for these two types.
     */
    private inner class ServiceOrderItemsAdapter1(context: Context,
                                                  private var items: ArrayList<ServiceOrderItems>) : BaseAdapter(), View.OnClickListener {
        private val inflater: LayoutInflater
        private var listObjects = ArrayList<Any>()

        /**
         * Must match the number of distinct values getItemViewType returns, so recycled views are
         * only handed back to rows of the same layout.
         */
        override fun getViewTypeCount(): Int {
            return 2
        }

        /**
         * The id is just the position, so it does not follow an item if the list contents change.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        init {
            inflater = LayoutInflater.from(context)
        }

        override fun onClick(view: View) {
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            var holder: ViewHolder
            val type = getItemViewType(position)
            if (convertView == null) {
                holder = ViewHolder()
                when (type) {
                    0 -> {
                        convertView = inflater.inflate(R.layout.servicelistrow_new, parent, false)
                        holder.itemText = convertView!!.findViewById(R.id.itemText)
                        holder.lineItemNotesText = convertView.findViewById(R.id.lineItemNotesText)
                        holder.qtyText = convertView.findViewById(R.id.qtyText)
                        holder.qtyDeliveredText = convertView.findViewById(R.id.qtyDeliveredText)
                        holder.qtyDeliveredTextHolder = convertView.findViewById(R.id.qtyDeliveredTextHolder)
                        holder.itemNotesText = convertView.findViewById(R.id.itemNotesText)
                        holder.itemReturnCodeText = convertView.findViewById(R.id.itemReturnCodeText)
                        holder.itemCheckBox = convertView.findViewById(R.id.item_checkbox)
                        holder.exclamationMark = convertView.findViewById(R.id.exclamation_mark)
                        holder.text_holder = convertView.findViewById(R.id.text_holder)
                        holder.imageIndicator = convertView.findViewById(R.id.icon_image)
                        holder.arrow = convertView.findViewById(R.id.arrowImage)
                        holder.advancedFormPreview = convertView.findViewById(R.id.signatureAdvancedFormPreview)
                        convertView.tag = holder
                    }
                    1 -> {
                        convertView = inflater.inflate(R.layout.lineitems_header, parent, false)
                        holder.title = convertView.findViewById(R.id.lineitmes_title)
                        convertView.tag = holder
                    }
                }
            } else {
                // Reuse is safe only because both layouts store a ViewHolder in their tag when
                // inflated.
                holder = convertView.tag as ViewHolder
            }
            when (type) {
                0 -> {
                    var myList: String
                    var service_order_items = getItem(position) as ServiceOrderItems
                    Log.d("DispatchTrack", "Rendering position: $position" + "Quantity: " + service_order_items.deliveredQuantity)
                    // Reset to gray first, because a recycled row may still show the golden icon
                    // of the item it displayed before.
                    holder.imageIndicator?.setBackgroundResource(R.drawable.icon_camera_gray)
                    // The image lookup key is item_id and description joined with no separator.
                    if (hasImage(service_order_items.item_id + service_order_items.description, serviceOrder) > 0) {
                        holder.imageIndicator?.setBackgroundResource(R.drawable.icon_camera_golden)
                    }

                    // The description may hold HTML markup; only its plain text goes into the
                    // label.
                    myList= Html.fromHtml(service_order_items.description).toString()

                    // Label example: description "Sofa", numberString "12", pallet "P1", category
                    // "C", serial "S9", advanced forms on gives "Sofa - 12 - P1:C:S9". With no
                    // pallet it gives "Sofa - 12 - C:S9". With no pallet and advanced forms off it
                    // gives "Sofa - 12 - S9".
                    if (service_order_items.numberString().length > 0) {
                        myList += " - " + service_order_items.numberString()
                    }
                    if (service_order_items.pallet_number?.length?:0 > 0) {
                        myList += " - " + service_order_items.pallet_number
                        if (getCacheData()?.enableAdvanceForms == true && (service_order_items.category?.length?:0) > 0) {
                            myList += ":" + service_order_items.category
                        }
                        if ((service_order_items.serial_number?.length?:0) > 0) {
                            myList += ":" + service_order_items.serial_number
                        }
                    } else {
                        if (getCacheData()?.enableAdvanceForms == true && (service_order_items.category?.length?:0) > 0) {
                            myList += " - " + service_order_items.category
                            if ((service_order_items.serial_number?.length?:0) > 0) {
                                myList += ":" + service_order_items.serial_number
                            }
                         } else {
                            if ((service_order_items.serial_number?.length?:0) > 0) {
                                myList += " - " + service_order_items.serial_number
                            }
                        }
                    }

                    holder.itemText?.setText(myList)
                    // The link has an empty href, so tapping it follows no address; the click
                    // listener below handles the tap instead.
                    if (getCacheData()?.enableSkuBasedDocumentation == true && (service_order_items.serial_number?.length?:0) > 0) {
                        myList = "<font color=#0000FF><a href=\"\">$myList</a></font>"
                        holder.itemText?.setText(Html.fromHtml(myList))
                        // if a documentation url is set up
                        if (getCacheData()?.skuBasedDocumentationUrl.equals("", true).not() && Utils.isReadOnlyMode().not()) {
                            // show a webview dialog
                            holder.itemText?.setOnClickListener(View.OnClickListener {
                                service_order_items.serial_number?.let { addWebViewDialog(it) }
                            })
                        }
                    }
                    // Prefixing "" passes a String; setText with a bare Int would be read as a
                    // string resource id.
                    holder.qtyText?.setText("" + service_order_items.quantityToBeShown())
                    holder.qtyDeliveredText?.setText("" + service_order_items.deliveredQuantity)
                    if (service_order_items.hasLineItemNotes()) {
                        holder.lineItemNotesText?.setText(Utils.stripHtml(service_order_items.lineItemNotes))
                        holder.lineItemNotesText?.setVisibility(View.VISIBLE)
                        // Web links in notes stay plain text on canceled items.
                        if (service_order_items.order_status.equals("Canceled", true).not()) {
                            holder.lineItemNotesText?.let { Linkify.addLinks(it, Linkify.WEB_URLS) }
                        }
                    } else {
                        holder.lineItemNotesText?.setVisibility(View.GONE)
                    }
                    if (service_order_items.hasNotes()) {
                        holder.itemNotesText?.setText(Utils.stripHtml(service_order_items.notes))
                        holder.itemNotesText?.setTextColor(Color.BLUE)
                        holder.itemNotesText?.setVisibility(View.VISIBLE)
                        if (service_order_items.order_status.equals("Canceled", true).not()) {
                            holder.itemNotesText?.let { Linkify.addLinks(it, Linkify.WEB_URLS) }
                        }
                    } else {
                        holder.itemNotesText?.setVisibility(View.GONE)
                    }
                    // A delivered item with a discrepancy shows the exclamation mark in place of
                    // the checkbox, so it cannot be unchecked from this row.
                    if (service_order_items.delivered) {
                        if (service_order_items.hasDiscrepancy()) {
                            holder.exclamationMark?.setVisibility(View.VISIBLE)
                            holder.itemCheckBox?.setVisibility(View.GONE)
                        } else {
                            holder.itemCheckBox?.setVisibility(View.VISIBLE)
                            holder.exclamationMark?.setVisibility(View.GONE)
                            holder.itemCheckBox?.setChecked(true)
                        }
                    } else {
                        holder.itemCheckBox?.setChecked(false)
                        holder.itemCheckBox?.setVisibility(View.VISIBLE)
                        holder.exclamationMark?.setVisibility(View.GONE)
                    }
                    if (service_order_items.showReturnCode()) {
                        holder.itemReturnCodeText?.setText(service_order_items.returnCode)
                        holder.itemReturnCodeText?.setTextColor(Color.RED)
                        holder.itemReturnCodeText?.setVisibility(View.VISIBLE)
                    } else {
                        holder.itemReturnCodeText?.setVisibility(View.GONE)
                    }
                    if (getCacheData()?.routeStarted == true && Utils.isCustomerPreviousOrder().not()) {
                        if (holder.itemCheckBox != null) {
                            // The listener receives the position minus
                            // getPostionValue(listObjects, position), not the raw adapter
                            // position.
                            var ll = if (convertView != null) ServiceOrderItemClickListener(convertView, position - getPostionValue(listObjects, position), false) else null
                            holder.itemCheckBox!!.setOnClickListener(ll)
                        }
                    }
                    if (service_order_items.device_item) {
                        // Only device items can be edited, and only when line item adding is
                        // enabled and items_enabled is true. Every other case clears the listener
                        // so a recycled row cannot keep an earlier one.
                        if (getCacheData()?.addLineItemEnable == true && items_enabled) {
                            holder.text_holder?.setOnClickListener(View.OnClickListener {
                                if (getCacheData() != null && getCacheData()!!.routeStarted == true && Utils.isCustomerPreviousOrder().not()) {
                                    if (Utils.isReadOnlyMode().not()) {
                                        // The position is worked out again when the row is tapped,
                                        // using the same offset the checkbox listener uses.
                                        var pos = position-getPostionValue(listObjects,position)
                                        // show buffer device item edit dialog
                                        addLineItemEditDialog(pos, "buffer_item_edit")
                                    }
                                }
                            })
                        } else {
                            holder.text_holder?.setOnClickListener(null)
                        }

                    } else {
                        holder.text_holder?.setOnClickListener(null)
                    }
                    if (convertView != null) {
                        var edit_layout = convertView.findViewById<LinearLayout>(R.id.edit_layout)
                        if (getCacheData()?.enableItemMaster == true) {
                            if (getCacheData()?.routeStarted == true && Utils.isCustomerPreviousOrder().not()) {
                                val li = DeliveredQuantityClickListener(position -getPostionValue(listObjects,position))
                                edit_layout.setOnClickListener(li)
                            }
                        } else if (service_order_items.quantity != 0 || service_order_items.quantity == 0) {
                            if (getCacheData()?.routeStarted == true && Utils.isCustomerPreviousOrder().not()) {
                                val li = DeliveredQuantityClickListener(position - getPostionValue(listObjects, position))
                                edit_layout.setOnClickListener(li)
                             }
                        }
                        // orders on hold, canceled or unable to complete get their items disabled.
                        var any:View? = convertView.findViewById<View>(R.id.jobNameLabel)
                        var layout = any as LinearLayout
                        if (serviceOrder?.isStatusHold() ?: false ||  serviceOrder?.isStatusCanceled() ?: false || serviceOrder?.isStatusUnableToComplete() ?: false) {
                            // The check-all checkbox is shared by all rows, so the row rendered
                            // last decides whether it is enabled.
                            getCheckAllCheckbox()?.setEnabled(false)
                            holder.itemCheckBox?.setEnabled(false)
                            edit_layout.setEnabled(false)
                            layout.setBackgroundColor(Color.LTGRAY)

                        } else {
                            getCheckAllCheckbox()?.setEnabled(true)
                            holder.itemCheckBox?.setEnabled(true)
                            edit_layout.setEnabled(true)
                            layout.setBackgroundColor(Color.WHITE)
                        }
                        // Overrides the enabled state set just above. After this, only the
                        // canceled and read-only checks below can still disable the checkbox.
                        holder.itemCheckBox?.setEnabled(items_enabled)
                        // A single canceled item is greyed out and locked even when the order
                        // itself is active.
                        if(service_order_items.order_status.equals("Canceled", true)) {
                            getCheckAllCheckbox()?.setEnabled(false)
                            holder.itemCheckBox?.setEnabled(false)
                            edit_layout.setEnabled(false)
                            layout.setBackgroundColor(Color.LTGRAY)
                        }
                        // check the advanced form functionality
                        var formPreview = holder.advancedFormPreview
                        // The preview is hidden only when cache data exists and item master is
                        // off. With no cache data, the form id decides.
                        if (getCacheData() != null && getCacheData()!!.enableItemMaster==false) {
                            formPreview?.visibility = View.GONE
                        } else if (service_order_items.advanced_form_id != null && service_order_items.advanced_form_id!!.length != 0) {
                            formPreview?.visibility = View.VISIBLE
                        } else {
                            // INVISIBLE rather than GONE keeps the preview's space, so rows with
                            // and without a form line up.
                            formPreview?.visibility = View.INVISIBLE
                        }
                        // Runs last so read-only mode wins over every enabled or visibility
                        // setting made above.
                        if (Utils.isReadOnlyMode()) {
                            holder.itemCheckBox?.setEnabled(false)
                            edit_layout.visibility = View.INVISIBLE
                            formPreview?.visibility = View.GONE
                        }
                        convertView.tag = holder
                    }

                }
                1 -> {
                    val attributeName = getItem(position) as String
                    holder.title?.setText(attributeName)
                    convertView?.tag=holder
                }
            }
            // If a type other than 0 or 1 arrives with no recycled view, convertView is still null
            // here and this throws.
            return convertView!!
        }
    }
}
