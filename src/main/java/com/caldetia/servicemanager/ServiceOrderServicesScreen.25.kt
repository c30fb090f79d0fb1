package com.caldetia.servicemanager

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.os.AsyncTask
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.zxing.integration.android.IntentIntegrator
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.SearchLineItemModel
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderItems
import com.caldetia.servicemanager.model.ServiceOrderManager

import java.util.Arrays

import org.json.JSONException
import org.json.JSONObject

class ServiceOrderServicesScreen : AppCompatActivity() {

    companion object

    private var serviceOrderManager: ServiceOrderManager? = null
    private var cacheData: CacheData? = null

    private var listadapter: SearchLineItemAdapter? = null
    private var search_list = ArrayList<SearchLineItemModel>()
    private var searchListView: ListView? = null
    private var headerTitle: TextView? = null
    private var image_notification_text: TextView? = null
    private var description: EditText? = null
    private var searchLayout: RelativeLayout? = null
    private var listviewLayout: RelativeLayout? = null
    private lateinit var customProgressDialog: CustomProgressDialog

    private var startRouteInterface: StartRouteInterface? = null

    private var serviceOrderId: String? = null
    private var serviceOrder: ServiceOrder? = null

    private var item_position: Int = 0
    private var items_enabled: Boolean = false

    private var serviceOrderItemsList: ArrayList<ServiceOrderItems>? = ArrayList()

    private var res: Resources? = null

    /**
     * Row adapter for the return-code dropdown. selectedItem is the highlighted position, with -1
     * meaning no row is highlighted; each tap writes the chosen code into so_item and mirrors it
     * on the returncode spinner.
     */
    private inner class DropDownAdapter internal constructor(context: Context, textViewResourceId: Int,
                                                             var items: List<String>, var selectedItem: Int,
                                                             var returncode: Spinner, var so_item: ServiceOrderItems, var onSelect: (Int) -> Unit):

            ArrayAdapter<String>(context, textViewResourceId, items), View.OnClickListener {

        fun refresh(items: List<String>) {
            this.items = items
            this.notifyDataSetChanged()
        }

        override fun getCount(): Int {
            return items.size
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            var row = convertView
            val screen = this@ServiceOrderServicesScreen

            // Recycled rows are restyled below, so only a row that has not been built yet is
            // inflated.
            if (row == null) {
                val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                row = inflater.inflate(R.layout.custom_dropdown_dialog_row, null)
            }
            val tvTag = row!!.findViewById<View>(R.id.idEditText) as TextView

            // 10dp converted to pixels for the current density, e.g. 20px on a density 2.0 screen.
            val dp_10 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics).toInt()

            tvTag.text = items[position]
            tvTag.visibility = View.VISIBLE

            tvTag.setOnClickListener { v ->

                selectedItem = position
                // In right-to-left layouts the tick goes on the left so it stays at the end of the
                // text.
                if (Utils.isRightToLeft()) {
                    tvTag.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tick_mark, 0, 0, 0)
                } else {
                    tvTag.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick_mark, 0)
                }
                tvTag.setTextColor(Color.parseColor("#ffffff"))
                tvTag.setBackgroundResource(R.drawable.custom_dropdown_blue_rounded)
                tvTag.setPadding(dp_10, 0, dp_10, 0)

                // "None" comes first, so positions line up with the dropdown rows
                val values = ("None||" + ((screen.applicationContext as CacheData).returnCodeValues)).split("||").toTypedArray()

                // selectedItem indexes the rebuilt list, so row 0 stores "None" and row 1 stores
                // the first cached return code.
                so_item.returnCode = values[selectedItem]
                returncode.setSelection(selectedItem)
                items = ArrayList(Arrays.asList(*values))
                notifyDataSetChanged()
                onSelect.invoke(selectedItem)
            }

            // Every row is restyled on each bind because a recycled view may still carry the
            // highlight of another position.
            if (selectedItem != -1) {
                if (selectedItem != position) {
                    tvTag.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    tvTag.setTextColor(Color.parseColor("#1a1d22"))
                    tvTag.setBackgroundResource(R.drawable.custom_dropdown_white_rounded)
                    tvTag.setPadding(dp_10, 0, dp_10, 0)
                    tvTag.invalidate()
                    tvTag.refreshDrawableState()
                    this.notifyDataSetChanged()
                } else {
                    if (Utils.isRightToLeft()) {
                        tvTag.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tick_mark1, 0, 0, 0)
                    } else {
                        tvTag.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick_mark1, 0)
                    }
                    tvTag.setTextColor(Color.parseColor("#ffffff"))
                    tvTag.setBackgroundResource(R.drawable.custom_dropdown_blue_rounded)
                    tvTag.setPadding(dp_10, 0, dp_10, 0)
                    tvTag.invalidate()
                    tvTag.refreshDrawableState()
                    this.notifyDataSetChanged()
                }
            }
            return row
        }

        override fun onClick(v: View) {

        }
    }

    /**
     * Fetches line items that match getSearch() and shows them in the list, or falls back to the
     * search form.
     */
    inner class GetLineItems internal constructor(var activity: Activity) : AsyncTask<String, Void, Int>() {

        init {
            // The results list is reset when the task is constructed rather than when it runs, so
            // each search needs a new task.
            search_list = ArrayList()
        }


        override fun onPreExecute() {
            Log.d("Service Order", "Updating the service order")
            customProgressDialog.start( getString(R.string.dialog_loading))
        }

        override fun doInBackground(vararg params: String): Int? {
            val api = RemoteAPI(this@ServiceOrderServicesScreen)
            val response = api.searchLineItems(getSearch())
            var errorCode = ""
            try {
                val json = JSONObject(response)
                // Read before the data array, so a code parsed here is kept even if reading the
                // array then fails.
                errorCode = "" + Utils.getJsonInt(json, "error_code")
                if (json.has("data")) {
                    val `object` = json.getJSONArray("data")
                    if (`object` != null) {
                        if (`object`.length() > 0) {
                            for (j in 0 until `object`.length()) {
                                val data = `object`.getJSONObject(j)
                                search_list.add(SearchLineItemModel(Utils.getJsonString(data, "description"),
                                        Utils.getJsonString(data, "sku_number"),
                                        Utils.getJsonString(data, "category")))
                            }
                        }
                    }
                } else {
                    // A response without data yields an empty list, which onPostExecute reports as
                    // no item found.
                    search_list.clear()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // A missing code, or a response that failed to parse before the code was read, becomes
            // 301 and ends in the network-failure message.
            return Integer.parseInt(if (errorCode.isNotEmpty()) errorCode else "301")
        }

        override fun onPostExecute(result: Int) {
            customProgressDialog.stop()
            if (result == RemoteAPI.SUCCESS) {
                // Success with zero rows is shown as a not-found alert, not as an empty list.
                if (search_list.size > 0) {
                    getListviewLayout()?.setVisibility(View.VISIBLE)
                    getSearchLayout()?.setVisibility(View.GONE)
                    getHeaderTitle()?.setText("Select Line Item")
                    listadapter = SearchLineItemAdapter(this@ServiceOrderServicesScreen, R.layout.search_line_item_row, search_list)
                    listadapter?.notifyDataSetChanged()
                    searchListView?.setAdapter(listadapter)
                } else {
                    getListviewLayout()?.setVisibility(View.GONE)
                    getSearchLayout()?.setVisibility(View.VISIBLE)
                    getHeaderTitle()?.setText(getHeaderText())
                    Utils.showErrorMessage(this@ServiceOrderServicesScreen, res?.getString(R.string.alert_title), res?.getString(R.string.no_item_found))
                }
            } else if (result == RemoteAPI.INVALID_SESSION) {
                Utils()
                Utils.showErrorMessagePF(this@ServiceOrderServicesScreen, res?.getString(R.string.session_expired),
                        res?.getString(R.string.dialog_invalid_session), "Logout")

            } else {
                Utils.showErrorMessage(this@ServiceOrderServicesScreen, res?.getString(R.string.dialog_failure_network_title),
                        res?.getString(R.string.dialog_failure_network))
            }
        }

    }

    /**
     * Reloads the order off the main thread, then opens the signature dialog with its
     * fully-checked state.
     */
    inner class GoToSig internal constructor(var context: Context) : AsyncTask<String, Void, Int>() {
        var isfullychecked: Boolean = false
        override fun onPreExecute() {
            customProgressDialog.start( getString(R.string.dialog_updating))
        }

        override fun doInBackground(vararg params: String): Int? {
            serviceOrder = serviceOrderManager?.setContext(context)?.getServiceOrder(serviceOrderId)
            if (serviceOrder != null) {
                // Stays false when the order cannot be loaded.
                isfullychecked = serviceOrder?.isFullyChecked == true
            }
            return 0
        }

        override fun onPostExecute(result: Int) {
            customProgressDialog.stop()
            // Runs even when no order was found; only the dialog depends on the order.
            updateItemsChecked()
            if (serviceOrder != null) {
                showSignatureDialog(isfullychecked)
            }
        }
    }

    internal inner class ImageReceiver : BroadcastReceiver() {

        /**
         * On each broadcast the order is read again so the image counts reflect the latest saved
         * state.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val serviceOrder = serviceOrderManager?.getServiceOrder(serviceOrderId)
            if (serviceOrder != null) {
                serviceOrderItemsList = serviceOrder.itemsWithoutDriverCode
                imageCount()
                val serviceOrderItemList = serviceOrder.items
                var item: ServiceOrderItems? = null
                if (serviceOrderItemList != null) {
                    // item_position indexes the full items list, not itemsWithoutDriverCode.
                    item = serviceOrderItemList.get(item_position)
                }
                // Images are looked up by item_id followed by description; a missing item or field
                // adds nothing to the key.
                val all_images_count = hasImage((item?.item_id ?: "") + (item?.description ?: ""), serviceOrder)
                // The notice is only shown or updated here; a count of zero leaves it as it was.
                if (all_images_count > 0) {
                    if (image_notification_text != null) {
                        image_notification_text?.setText(resources.getString(R.string.images_to_send, all_images_count))
                        image_notification_text?.setVisibility(View.VISIBLE)
                    }
                }
            }
        }
    }

    /**
     * Starts a barcode scan for the line item at position in the list of items without a driver
     * code.
     */
    private inner class LineItemScanClickListener (private val position: Int) : View.OnClickListener {

        private var serviceOrderItems: ServiceOrderItems? = null
        override fun onClick(v: View) {
            // Items of a customer's previous order are not scanned.
            if (Utils.isCustomerPreviousOrder()) {
                return
            }
            // The order is loaded again on each tap so the position is checked against the current
            // item list.
            serviceOrder = serviceOrderManager?.setContext(this@ServiceOrderServicesScreen)?.getServiceOrder(serviceOrderId)
            serviceOrderItemsList = serviceOrder?.itemsWithoutDriverCode
            val cacheData = getCacheData()
            // Scanning waits until the route has started; the dialog lets the user start it
            // instead.
            if (cacheData != null && !cacheData.routeStarted) {
                Utils.showRouteDialog(this@ServiceOrderServicesScreen,
                        resources.getString(R.string.route_not_started_title),
                        resources.getString(R.string.want_to_start_route),
                        false, startRouteInterface)
                return
            }
            if (serviceOrder != null) {
                // A missing list counts as size 0, so the tap does nothing.
                if (serviceOrderItemsList?.size ?: 0 > position) {

                    serviceOrderItems = serviceOrderItemsList?.get(position)

                    // Taps are ignored while items are disabled.
                    if (items_enabled) {
                        if (this.serviceOrderItems != null) {
                            val integrator = IntentIntegrator(this@ServiceOrderServicesScreen)
                            integrator.setCaptureActivity(CustomScannerActivity::class.java)
                            integrator.initiateScan()
                        }
                    }
                }
            }
        }

    }
}
