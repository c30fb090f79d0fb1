package com.caldetia.servicemanager

import android.content.Context
import android.graphics.Color
import android.os.AsyncTask
import android.text.Html
import android.text.method.MovementMethod
import android.text.method.ScrollingMovementMethod
import android.text.util.Linkify
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderItems
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.model.UpcomingOrder
import org.json.JSONObject

class ServiceOrderDetailScreen : ServiceOrderBase() {
    private var cacheData: CacheData? = null
    private lateinit var customProgressDialog: CustomProgressDialog
    private var description: TextView? = null
    private var llUpcomingOrdersDynamicLayout: LinearLayout? = null
    private var serviceOrderId: String? = null
    private var serviceOrderManager: ServiceOrderManager? = null
    private var tvNoUpcomingOrdersFound: TextView? = null
    private var serviceOrderItemsList: ArrayList<ServiceOrderItems> = ArrayList()
    private var mUpcomingOrderList = ArrayList<UpcomingOrder>()

    private inner class FetchNextServiceOrderTask(
        var context: Context,
        var order: ServiceOrder
    ) :
        AsyncTask<String?, Void?, Int?>() {
        override fun onPreExecute() {
            customProgressDialog.start(getString(R.string.dialog_updating))
        }

        protected override fun doInBackground(vararg arg0: String?): Int? {
            var responsecode = 0
            if (serviceOrderManager != null) {
                responsecode = serviceOrderManager!!.refreshServiceOrder(order.id)
            }
            // Read after the refresh so the screen uses the updated copy. If the order is not
            // found, the previous item list is kept.
            serviceOrder = serviceOrderManager?.getServiceOrder(order.id)
            if (serviceOrder != null) {
                serviceOrderItemsList = serviceOrder?.itemsWithoutDriverCode ?: ArrayList()
            }
            return responsecode
        }

        override fun onPostExecute(responsecode: Int?) {
            customProgressDialog.stop()
            // Called whatever the refresh returned, including 0 when there is no manager.
            startNextOrder(order)
        }
    }

    /**
     * Get upcoming orders from REST API
     *
     */
    inner class GetUpcomingOrdersAsync(var context: Context, var serviceOrderId: String?) :
        AsyncTask<String?, Void?, String?>() {
        protected override fun doInBackground(vararg params: String?): String {
            val remoteAPI = RemoteAPI(context)
            return remoteAPI.getUpcomingOrders(serviceOrderId)
        }

        override fun onPreExecute() {
            customProgressDialog.start(getString(R.string.please_wait_text))
        }

        override fun onPostExecute(result: String?) {
            try {
                // Stopped before parsing so a malformed or null response still dismisses the
                // dialog.
                customProgressDialog.stop()
                val resultObj = JSONObject(result)
                if (resultObj.has("upcoming_orders")) {
                    // Replaced rather than appended, so repeated fetches do not duplicate orders.
                    mUpcomingOrderList = ArrayList()
                    val upcomingOrdersArray = resultObj.getJSONArray("upcoming_orders")
                    if (upcomingOrdersArray != null) {
                        val length = upcomingOrdersArray.length()
                        // getLong and getString throw when a field is missing. The catch below
                        // then abandons the whole list, and the views are left as they were.
                        for (i in 0..<length) {
                            val jsonObject = upcomingOrdersArray.getJSONObject(i)
                            val order = UpcomingOrder()
                            order.setId(jsonObject.getLong("id"))
                            order.setNumber(jsonObject.getString("number"))
                            order.setRequest_date(jsonObject.getString("request_date"))
                            order.setRequest_window_start_time(jsonObject.getString("request_window_start_time"))
                            order.setRequest_window_end_time(jsonObject.getString("request_window_end_time"))
                            mUpcomingOrderList.add(order)
                        }

                        if (mUpcomingOrderList.size > 0) {
                            tvNoUpcomingOrdersFound?.visibility = View.GONE
                            llUpcomingOrdersDynamicLayout?.visibility = View.VISIBLE
                            showUpcomingOrders(mUpcomingOrderList)
                        } else {
                            tvNoUpcomingOrdersFound?.visibility = View.VISIBLE
                            llUpcomingOrdersDynamicLayout?.visibility = View.GONE
                        }
                    }
                } else {
                    tvNoUpcomingOrdersFound?.visibility = View.VISIBLE
                    llUpcomingOrdersDynamicLayout?.visibility = View.GONE
                }
            } catch (jsone: Exception) {
                jsone.printStackTrace()
            }
        }
    }

    private inner class LineItemAdapter(
        context: Context?,
        textViewResourceId: Int,
        var items: ArrayList<ServiceOrderItems>
    ) :
        ArrayAdapter<ServiceOrderItems>(context!!, textViewResourceId, items), View.OnClickListener {
        init {
            // The undelivered flag starts false for each new adapter; getView only ever sets it to
            // true, when a rendered row shows more quantity than was delivered.
            setUndelivered(false)
        }

        override fun getCount(): Int {
            return this.items.size
        }

        override fun getView(position: Int, row: View?, parent: ViewGroup): View {
            var row = row
            // Inflate only when the list gives no recycled row to reuse.
            if (row == null) {
                val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
                row = inflater.inflate(R.layout.line_item_list_row_new, null)
            }

            val o = this.items.get(position)

            Log.d("DispatchTrack", "Rendering position: " + position + "Quantity: " + o.deliveredQuantity)

            val itemText = row?.findViewById<View?>(R.id.itemText) as TextView?
            itemText?.setMovementMethod(ScrollingMovementMethod() as MovementMethod?)
            val qtyText = row?.findViewById<View?>(R.id.qtyText) as TextView?
            val actualText = row?.findViewById<View?>(R.id.actualText) as TextView?

            val lineItemNotesText = row?.findViewById<View?>(R.id.lineItemNotesText) as TextView?
            val itemNotesText = row?.findViewById<View?>(R.id.itemNotesText) as TextView?
            val itemReturnCodeText = row?.findViewById<View?>(R.id.itemReturnCodeText) as TextView?

            lineItemNotesText?.setMovementMethod(ScrollingMovementMethod() as MovementMethod?)
            itemNotesText?.setMovementMethod(ScrollingMovementMethod() as MovementMethod?)
            itemReturnCodeText?.setMovementMethod(ScrollingMovementMethod() as MovementMethod?)

            // Rows are recycled, so visibility is reset on every bind; otherwise a row could stay
            // hidden because of the previous item's notes.
            itemText?.visibility = View.VISIBLE
            lineItemNotesText?.visibility = View.VISIBLE
            itemNotesText?.visibility = View.VISIBLE
            itemNotesText?.setSingleLine(false)

            var row_value = o.description

            val countText = "*********Number of characters :" + row_value?.length
            println(countText)
            // Long descriptions are resized to fit the current screen size
            if (row_value != null) {
                // Lengths are measured on the bare description, before the number, pallet and
                // serial suffixes are appended below. Each size class has its own threshold.
                if (row_value.length > 36 && isLargeDevice()) {
                    calculateAndSetTextView(itemText, row_value)
                }

                if (row_value.length > 53 && isXlargeDevice()) {
                    calculateAndSetTextView(itemText, row_value)
                }

                if (row_value.length > 45 && isNormalDevice()) {
                    calculateAndSetTextView(itemText, row_value)
                }
            }

            o.hasNotes()

            if (o.numberString().length > 0) {
                row_value = row_value + " - " + o.numberString()
            }

            if (o.showReturnCode()) {
                itemReturnCodeText?.visibility = View.VISIBLE
                itemReturnCodeText?.setTextColor(Color.RED)
                itemReturnCodeText?.text = o.returnCode
            }

            // For description "Sofa", number "N1", pallet "P7" and serial "S9" the text becomes
            // "Sofa - N1 - P7:S9". Without a pallet it becomes "Sofa - N1 - S9".
            if ((o.pallet_number?.length ?: 0) > 0) {
                row_value = row_value + " - " + o.pallet_number
                if ((o.serial_number?.length ?: 0) > 0) {
                    row_value = row_value + ":" + o.serial_number
                }
            } else if ((o.serial_number?.length ?: 0) > 0) {
                row_value = row_value + " - " + o.serial_number
            }

            itemText?.setText(row_value)
            // Concatenated to a String so setText does not take the Int as a resource id.
            qtyText?.setText("" + o.quantityToBeShown())
            actualText?.setText("" + o.deliveredQuantity)

            if (o.quantityToBeShown() > o.deliveredQuantity) {
                setUndelivered(true)
            }

            val hasLineItemNotes = o.hasLineItemNotes()

            if (hasLineItemNotes) {
                lineItemNotesText?.text = o.lineItemNotes
                lineItemNotesText?.visibility = View.VISIBLE
                // Linkify needs a non-null view, so the layout must contain this id.
                Linkify.addLinks(lineItemNotesText!!, Linkify.WEB_URLS)
            } else {
                lineItemNotesText?.visibility = View.GONE
            }

            if (o.hasNotes()) {
                val htmlData = "<font color=#000000>Customer Note : </font>" +
                        " <font color=#0000FF>" + o.notes + "</font>"
                itemNotesText?.setSingleLine(false)
                itemNotesText?.text = Html.fromHtml(htmlData)
                // Only text outside the font tags picks up this colour; the tagged spans keep
                // their own colours.
                itemNotesText?.setTextColor(Color.BLUE)
                itemNotesText?.visibility = View.VISIBLE
                Linkify.addLinks(itemNotesText!!, Linkify.WEB_URLS)
            } else {
                itemNotesText?.visibility = View.GONE
            }

            // Never null here, because a missing row was inflated above.
            return row!!
        }

        override fun onClick(v: View) {}
    }

    private inner class OrderStatusSync(private val order: ServiceOrder?) :
        AsyncTask<String?, Void?, Int?>() {
        override fun onPreExecute() {
            super.onPreExecute()
            customProgressDialog.start(getString(R.string.dialog_updating))
        }

        protected override fun doInBackground(vararg args: String?): Int? {
            val cacheData = getCacheData()
            val remoteAPI = if (cacheData != null) RemoteAPI(cacheData) else null
            return if (this.order != null && remoteAPI != null) remoteAPI
                .syncBufferEvent(this.order) else null
        }

        override fun onPostExecute(resultCode: Int?) {
            // A null result (no cache data, no order, or no response) counts as a failure just
            // like any non-200 code, so the event is kept in the local buffer instead of being
            // saved as synced.
            if (resultCode == null || resultCode != 200) {
                if (this.order != null) {
                    serviceOrderManager?.saveEventInBuffer(
                        this.order.id,
                        this.order.number,
                        this.order.event_type_to_server,
                        this.order.notCompletedNotes,
                        "",
                        ""
                    )

                    updateData()
                }
            } else {
                // Only a 200 response saves the order and sends the arrival notification; the
                // buffered path never triggers the notification.
                if (this.order != null && this@ServiceOrderDetailScreen.serviceOrderManager != null) {
                    serviceOrderManager?.save(this.order)
                    updateData()
                }

                if (this.order != null) {
                    val orderno = this.order.number
                    if (orderno != null) {
                        SendArrivalNotification(this@ServiceOrderDetailScreen, orderno).execute()
                    }
                }
            }

            // Stopped after both branches so the dialog is dismissed whatever the outcome.
            customProgressDialog.stop()
        }
    }

    /**
     * Inner class to fetch waypoints json string from the server
     *
     */
    inner class OrderWayPoints(private val context: Context) :
        AsyncTask<Void?, Void?, Void?>() {
        private val remoteAPI: RemoteAPI

        init {
            this.remoteAPI = RemoteAPI(this@ServiceOrderDetailScreen)
        }

        override fun onPreExecute() {
            super.onPreExecute()
            customProgressDialog.start(getString(R.string.dialog_loading))
        }

        /**
         * Runs off the main thread, so setWaypoints is called from the background thread.
         */
        override fun doInBackground(vararg voids: Void?): Void? {
            val wayPoints = this.remoteAPI
                .fetchServiceOrderWayPoints(serviceOrder?.number)
            try {
                // Parsing first means a response that is not a JSON object skips the code check
                // and is only logged.
                val obj = JSONObject(wayPoints)

                val code = getResponseCode(wayPoints)

                if (code == RemoteAPI.SUCCESS) {
                    try {
                        if (obj.has("waypoints")) {
                            // Waypoints are passed on as the raw JSON string.
                            val wps = obj.getString("waypoints")
                            setWaypoints(wps)
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            customProgressDialog.stop()
        }
    }
}
