package com.caldetia.servicemanager

import android.content.Context
import android.graphics.Color
import android.text.Html
import android.text.util.Linkify
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderItems

class ServiceOrderServicesScreen() : AppCompatActivity() {

    companion object

    private var cacheData: CacheData? = null
    private var checkAllCheckbox: CheckBox? = null
    private lateinit var description: EditText
    private var items_enabled: Boolean = false
    private var serviceOrder: ServiceOrder? = null


    private inner class ServiceOrderItemsAdapter1(
        serviceOrderServicesScreen: ServiceOrderServicesScreen,
        serivecIdsItems: ArrayList<Any>
    ) : BaseAdapter(),
        View.OnClickListener {
        var listObjects: ArrayList<Any>
        private val inflater: LayoutInflater
        var items: ArrayList<ServiceOrderItems>? = null


        init {
            this.listObjects = serivecIdsItems
            this.inflater =
                serviceOrderServicesScreen.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }

        override fun getCount(): Int {
            return this.listObjects.size
        }

        override fun getItem(position: Int): Any {
            return this.listObjects.get(position)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * This must stay equal to the number of distinct values getItemViewType returns, which are
         * 0 and 1.
         */
        override fun getViewTypeCount(): Int {
            return 2
        }

        // Line items use view type 0, every other list entry uses type 1.
        override fun getItemViewType(position: Int): Int {
            val item: Any? = this.getItem(position)

            if (item is ServiceOrderItems) {
                return 0
            } else {
                return 1
            }
        }


        override fun onClick(v: View) {
        }
    }


    private inner class ServiceOrderItemsAdapter(
        context: Context,
        textViewResourceId: Int,
        items: ArrayList<ServiceOrderItems>
    ) : ArrayAdapter<ServiceOrderItems>(context, textViewResourceId, items),
        View.OnClickListener {
        var items: ArrayList<ServiceOrderItems>

        init {
            // getCount reads this list, so it must be the same list passed to the ArrayAdapter
            // constructor. Otherwise the count and the items would diverge.
            this.items = items
        }

        override fun getCount(): Int {
            return items.size
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var v: View? = convertView

            if (v == null) {
                val vi = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                v = vi.inflate(R.layout.servicelistrow_new, null)
            }

            val item: ServiceOrderItems = items[position]
            Log.d("FieldServiceApp", "Rendering position: " + position + "Quantity: " + item.deliveredQuantity)

            var displayString: String? = ""

            val itemText = v!!.findViewById<View>(R.id.itemText) as TextView
            val lineItemNotesText = v.findViewById<View>(R.id.lineItemNotesText) as TextView

            val qtyText = v.findViewById<View>(R.id.qtyText) as TextView
            val qtyDeliveredText =
                v.findViewById<View>(R.id.qtyDeliveredText) as TextView
            val qtyDeliveredTextHolder =
                v.findViewById<View>(R.id.qtyDeliveredTextHolder) as LinearLayout

            val itemNotesText = v.findViewById<View>(R.id.itemNotesText) as TextView
            val itemReturnCodeText = v.findViewById<View>(R.id.itemReturnCodeText) as TextView
            val itemCheckbox = v.findViewById<View>(R.id.item_checkbox) as CheckBox
            val exclamationMark = v.findViewById<View>(R.id.exclamation_mark) as ImageView
            val textHolder = v.findViewById<View>(R.id.text_holder) as LinearLayout

            val iconImage = v.findViewById<View>(R.id.icon_image) as ImageView


            // Rows are recycled through convertView, so the icon is reset to gray first. Otherwise
            // a row could keep the golden icon from an item that had an image.
            iconImage.setBackgroundResource(R.drawable.icon_camera_gray)

            val arrowImage = v.findViewById<View>(R.id.arrowImage) as ImageView


            // The image lookup key is the item id followed directly by the description, with no
            // separator. Any positive count switches the icon to the golden camera.
            if (hasImage("${item.item_id}${item.description}", serviceOrder) > 0) {
                iconImage.setBackgroundResource(R.drawable.icon_camera_golden)
            }

            displayString =
                Html.fromHtml(item.description).toString()
            if (item.numberString().length > 0) {
                displayString += " - " + item.numberString()
            }

            // Append pallet, category and serial number details to the description.
            if (item.pallet_number?.length ?: 0 > 0) {
                displayString += " - " + item.pallet_number


                if (getCacheData() != null && getCacheData()!!.getEnableAdvanceForms() && item.category?.length ?: 0 > 0){
                    displayString+=":" + item.category
                }

                if (item.serial_number?.length ?: 0 > 0) {
                    displayString += ":" + item.serial_number
                }

            } else {
                // With no pallet, the same item gives "Filter - 12 - C:S9" when advance forms are
                // on. With advance forms off, it gives "Filter - 12 - S9".
                if (getCacheData() != null && getCacheData()!!.getEnableAdvanceForms() && item.category?.length ?: 0 > 0){
                    displayString+=" - " + item.category

                    if (item.serial_number?.length ?: 0 > 0) {
                        displayString += ":" + item.serial_number
                    }
                }else if (item.serial_number?.length ?: 0 > 0) {
                    displayString += " - " + item.serial_number
                }
            }

            // The text is only styled as a link when SKU documentation is on and a serial number
            // is present. The click handler is added only when a documentation URL is set and the
            // app is not in read-only mode.
            if (getCacheData() != null && getCacheData()!!.getEnableSkuBasedDocumentation() && item.serial_number?.length ?: 0 > 0) {
                itemText.text =
                    Html.fromHtml("<font color=#0000FF><a href=\"\">" + displayString + "</a></font>")
                if (!getCacheData()?.getSkuBasedDocumentationUrl().equals("", ignoreCase = true)
                    && !Utils.isReadOnlyMode()
                ) {
                    itemText.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            // The serial number is read when the row is tapped, not when it is
                            // rendered.
                            val serialNumber = item.serial_number
                            if (serialNumber != null)
                                addWebViewDialog(serialNumber)
                        }
                    })
                }
            } else
                itemText.text = displayString

            // Concatenating with an empty string passes a string to the TextView. A bare Int would
            // be taken as a string resource id.
            qtyText.text = "" + item.quantityToBeShown()
            qtyDeliveredText.text = "" + item.deliveredQuantity

            if (item.hasLineItemNotes()) {
                lineItemNotesText.text = Utils.stripHtml(item.lineItemNotes)
                lineItemNotesText.visibility = View.VISIBLE
                Linkify.addLinks(lineItemNotesText, Linkify.WEB_URLS)
            } else {
                lineItemNotesText.visibility = View.GONE
            }


            if (item.hasNotes()) {
                itemNotesText.text = Utils.stripHtml(item.notes)
                itemNotesText.setTextColor(Color.BLUE)
                itemNotesText.visibility = View.VISIBLE
                Linkify.addLinks(itemNotesText, Linkify.WEB_URLS)
            } else {
                itemNotesText.visibility = View.GONE
            }

            // A delivered item with a discrepancy shows the exclamation mark instead of the
            // checkbox. A delivered item without one shows the checkbox already checked.
            if (item.delivered) {
                if (item.hasDiscrepancy()) {
                    exclamationMark.visibility = View.VISIBLE
                    itemCheckbox.visibility = View.GONE
                } else {
                    itemCheckbox.visibility = View.VISIBLE
                    exclamationMark.visibility = View.GONE
                    itemCheckbox.isChecked = true
                }
            } else {
                itemCheckbox.isChecked = false
                itemCheckbox.visibility = View.VISIBLE
                exclamationMark.visibility = View.GONE
            }

            if (item.showReturnCode()) {
                itemReturnCodeText.text = item.returnCode
                itemReturnCodeText.setTextColor(Color.RED)
                itemReturnCodeText.visibility = View.VISIBLE
            } else {
                itemReturnCodeText.visibility = View.GONE
            }

            // Ticking an item is only wired up after the route has started and when the screen is
            // not showing a customer's previous order.
            if (getCacheData() != null && getCacheData()!!.getRouteStarted() && !Utils.isCustomerPreviousOrder()) {
                itemCheckbox.setOnClickListener(
                    this@ServiceOrderServicesScreen.ServiceOrderItemClickListener(
                        v,
                        position,
                        false
                    )
                )
            }

            if (item.device_item) {
                if ((getCacheData() != null && getCacheData()!!.getAddLineItemEnable() && items_enabled)) {
                    textHolder.setOnClickListener {
                        // Route, previous-order and read-only state are checked again on tap,
                        // because they can change after the row was drawn.
                        if (getCacheData() != null && getCacheData()!!.getRouteStarted() && !Utils.isCustomerPreviousOrder() && !Utils.isReadOnlyMode()) {
                            addLineItemEditDialog(position, "buffer_item_edit")
                        }
                    }
                } else
                    textHolder.setOnClickListener(null)
            } else
                textHolder.setOnClickListener(null)

            val editLayout = v.findViewById<View>(R.id.edit_layout) as LinearLayout



            if ((getCacheData() != null && getCacheData()!!.getEnableItemMaster())) {
                editLayout.setOnClickListener(DeliveredQuantityClickListener(position))
            } else if (item.quantity != 0 || item.quantity == 0) {
                editLayout.setOnClickListener(DeliveredQuantityClickListener(position))
            }

            val jobNameLabel = v.findViewById<View>(R.id.jobNameLabel) as LinearLayout
            // Orders on hold, canceled or unable to complete grey out the row and disable the edit
            // area and the check-all box.
            if (serviceOrder != null && serviceOrder!!.isStatusHold || serviceOrder != null && serviceOrder!!.isStatusCanceled || serviceOrder != null && serviceOrder!!.isStatusUnableToComplete) {
                getCheckAllCheckbox()?.isEnabled = false
                itemCheckbox.isEnabled = false
                editLayout.isEnabled = false
                jobNameLabel.setBackgroundColor(Color.LTGRAY)
            } else {
                getCheckAllCheckbox()?.isEnabled = true
                itemCheckbox.isEnabled = true
                editLayout.isEnabled = true
                jobNameLabel.setBackgroundColor(Color.WHITE)
            }

            // Order matters here: this overrides the status-based enabling above. The
            // previous-order and read-only checks below run later, so they win over it.
            itemCheckbox.isEnabled = items_enabled
            if (Utils.isCustomerPreviousOrder()) {
                itemCheckbox.isEnabled = false
            }
            val imageButton = v.findViewById<View>(R.id.signatureAdvancedFormPreview) as ImageButton
            // When item master is off, the button is removed from the layout. When it is on but
            // the item has no advanced form, INVISIBLE keeps the space so rows stay aligned.
            if (getCacheData() != null && !getCacheData()!!.getEnableItemMaster()) {
                imageButton.visibility = View.GONE
            } else if (!item.advanced_form_id.isNullOrEmpty()) {
                imageButton.visibility = View.VISIBLE
            } else {
                imageButton.visibility = View.INVISIBLE
            }

            // Read-only mode is applied last so that it overrides every earlier visibility and
            // enabled setting.
            if (Utils.isReadOnlyMode()) {
                itemCheckbox.isEnabled = false
                editLayout.visibility = View.INVISIBLE
                imageButton.visibility = View.GONE
            }

            return v
        }


        override fun onClick(v: View) {
        }
    }

}
