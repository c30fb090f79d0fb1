package com.caldetia.servicemanager

import android.content.Context
import android.os.AsyncTask
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.SearchLineItemModel
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderItems
import com.caldetia.servicemanager.model.ServiceOrderManager

class ServiceOrderServicesScreen : AppCompatActivity() {

    var cacheData: CacheData? = null
    var headerTitle : TextView? = null

    private var order_id: String? = null
    private var items_enabled: Boolean = false

    private lateinit var customProgressDialog: CustomProgressDialog

    private var serviceOrder: ServiceOrder? = null
    private var serviceOrderId: String? = null
    private var serviceOrderManager: ServiceOrderManager? = null

    var listviewLayout : RelativeLayout? = null
    var searchLayout : RelativeLayout? = null

    var checkAllCheckbox : CheckBox? = null
    var skuCode: EditText? = null
    var categoryEditText: EditText? = null
    var description: EditText? = null

    private var search_list: ArrayList<SearchLineItemModel> = arrayListOf<SearchLineItemModel>()
    private var serviceOrderItemsList : ArrayList<ServiceOrderItems> = arrayListOf()

    private var listadapter: SearchLineItemAdapter? = null


    private inner class SearchLineItemAdapter(context: Context, textViewResourceId: Int, items: ArrayList<SearchLineItemModel>?): ArrayAdapter<SearchLineItemModel?>(context, textViewResourceId, items as List<SearchLineItemModel?>) {
        var vi: LayoutInflater? = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        var startflag = false

        override fun getItemViewType(position: Int): Int {
            val model: SearchLineItemModel = search_list.get(position)
            return 0
        }

        override fun getViewTypeCount(): Int {
            return 2
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView: View? = convertView
            val model: SearchLineItemModel = search_list.get(position)
            if (convertView == null) {
                // A new row is inflated only when there is no recycled view to reuse.
                convertView = vi?.inflate(R.layout.search_line_item_row, null)
            }
            val item_name = convertView?.findViewById<View>(R.id.item_name) as TextView
            var cat_item_name = convertView?.findViewById<View>(R.id.cat_item_name) as TextView
            val item_description = convertView!!.findViewById<View>(R.id.itemDescription) as TextView

            item_name.text = model.sku_number
            // An empty category is shown as "-".
            cat_item_name.text = if (model.category.length > 0) model.category else "-"
            item_description.text = model.description

            convertView.setOnClickListener {
                if(skuCode != null && description != null) {
                    skuCode?.setText(model.sku_number)
                    description?.setText(model.description)
                    categoryEditText?.setText(model.category)

                    // Picking a result empties the search list and switches back from the results
                    // list to the search form.
                    search_list.clear()
                    listadapter?.notifyDataSetChanged()
                    listviewLayout?.setVisibility(View.GONE)
                    searchLayout?.setVisibility(View.VISIBLE)
                    headerTitle?.setText(headerText)
                }
            }

            return convertView
        }

        override fun getCount(): Int {
            return search_list.size
        }
    }

    /**
     * Handles a tap on an order line. Taps do nothing unless the row checkbox is visible and items
     * are enabled.
     */
    inner class ServiceOrderItemClickListener(private val rowView: View, private val position: Int, private val textChecked: Boolean) : View.OnClickListener {
        override fun onClick(view: View) {
            val itemCheckbox = rowView.findViewById<View>(R.id.item_checkbox) as CheckBox
            if (itemCheckbox.visibility == View.VISIBLE && items_enabled) {
                // Leaves without changes when no order is loaded or the position is past the end
                // of the item list.
                if (serviceOrder == null || serviceOrderItemsList == null || (serviceOrderItemsList?.size ?: 0) <= position) {
                    return
                }

                // When textChecked is true the click came from the row rather than the checkbox,
                // so the checkbox is toggled here. Unchecking any row also clears the check-all
                // box.
                if (textChecked) {
                    if (itemCheckbox.isChecked) {
                        itemCheckbox.isChecked = false
                        checkAllCheckbox?.isChecked = false
                    } else {
                        itemCheckbox.isChecked = true
                    }
                }

                // Marked delivered before the checks below. It is reset to false if the box ends
                // up unchecked or a form is still needed.
                serviceOrderItemsList?.get(position)?.delivered = true

                if (itemCheckbox.isChecked) {
                    // With item master on, a line whose form is not yet submitted opens the form
                    // dialog instead. The box is unchecked again and nothing is saved or pushed.
                    if (cacheData != null && cacheData!!.getEnableItemMaster()) {
                        if (serviceOrderItemsList?.get(position)?.item_id != null) {
                            if (!isFormSubmitted(serviceOrderItemsList!!.get(position)!!)) {
                                var item = serviceOrderItemsList?.get(position)
                                serviceOrderItemsList?.get(position)?.delivered = false

                                if (item != null) {
                                    displayFormDialog(item)
                                }

                                itemCheckbox.isChecked = false

                                return
                            }
                        }
                    }

                    // Assumes serviceOrderItemsList and itemsWithoutDriverCode are in the same
                    // order, so one position names the same line in both.
                    serviceOrderItemsList?.get(position)?.deliveredQuantity =
                        serviceOrder?.itemsWithoutDriverCode?.get(position)?.quantityToBeShown() ?: 0

                    // Update single order
                    serviceOrder?.itemsWithoutDriverCode?.get(position)?.deliveredQuantity =
                        if(serviceOrderItemsList?.get(position) == null)
                            0
                        else
                            serviceOrderItemsList!!.get(position)!!.quantityToBeShown()

                    serviceOrder?.itemsWithoutDriverCode?.get(position)?.delivered = true
                } else {
                    serviceOrderItemsList?.get(position)?.delivered = false
                    serviceOrderItemsList?.get(position)?.deliveredQuantity = 0

                    checkAllCheckbox?.isChecked = false

                    // Update single order
                    serviceOrder?.itemsWithoutDriverCode?.get(position)?.deliveredQuantity = 0
                    serviceOrder?.itemsWithoutDriverCode?.get(position)?.delivered = false
                }

                val deliveredQty = rowView.findViewById<View>(R.id.qtyDeliveredText) as TextView
                deliveredQty.setText(""+serviceOrderItemsList?.get(position)?.deliveredQuantity)

                // The order is saved locally before the line-item update, so local state is kept
                // whatever that update does.
                serviceOrderManager?.save(serviceOrder)

                // Update Service Order Line Item
                if(serviceOrderItemsList?.get(position)?.item_id != null) {
                    insertAndUpdateEditedLineItem(
                        serviceOrderItemsList?.get(position)?.item_id!!,
                        (serviceOrder?.itemsWithoutDriverCode?.get(position)?.quantityToBeShown()).toString(),
                        serviceOrderItemsList?.get(position)?.deliveredQuantity.toString(),
                        "",
                        ""
                    )
                }
                updateItemsChecked()
            }
        }
    }

    /**
     * Sends one new line item to the server in the background while a progress dialog blocks the
     * screen.
     */
    inner class PushLineItem(private val context: android.content.Context, private val item : ServiceOrderItems) : AsyncTask<Void, Void, Int>() {
        private val remoteAPI : RemoteAPI = RemoteAPI(this@ServiceOrderServicesScreen)

        override fun onPreExecute() {
            super.onPreExecute()
            customProgressDialog.start(getString(R.string.dialog_loading))
        }

        override fun doInBackground(vararg voids: Void?): Int? {
            return remoteAPI.syncNewLineItem(item)
        }

        /**
         * On success the order is reloaded so it matches the server. On any other result the item
         * is buffered under order_id, so the change is kept for a later sync.
         */
        override fun onPostExecute(result: Int) {
            super.onPostExecute(result)
            customProgressDialog.stop()

            if (result == RemoteAPI.SUCCESS) {
                serviceOrder = serviceOrderManager?.setContext(context)?.getServiceOrder(serviceOrderId)
            } else {
                serviceOrderManager?.saveNewLineItemInBuffer(order_id, item)
            }
        }
    }
}
