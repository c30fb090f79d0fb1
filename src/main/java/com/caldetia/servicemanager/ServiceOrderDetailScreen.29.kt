package com.caldetia.servicemanager

import android.content.Context
import android.content.res.Resources
import android.os.AsyncTask
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderItems
import com.caldetia.servicemanager.model.ServiceOrderManager

class ServiceOrderDetailScreen : ServiceOrderBase() {
    var serviceOrderManager: ServiceOrderManager? = null
    private var res: Resources? = null


    private var serviceOrderItemsList: ArrayList<ServiceOrderItems> = ArrayList<ServiceOrderItems>()
    private var lineItemListView: ListView? = null
    private var serviceOrderId: String? = null
    private var lineItemAdapter : LineItemAdapter? = null

    private var lineItemTextView: RelativeLayout? = null
    private var lineItemBelowView: View? = null
    private var listViewAboveView: View? = null
    private var list_header_bar: RelativeLayout? = null
    private var lineItemListLayout: LinearLayout? = null
    private var jobName : TextView? = null

    private lateinit var customProgressDialog: CustomProgressDialog

    companion object


    private inner class UpdateServiceOrderTask(var context: Context, var refresh_flag: Boolean) : AsyncTask<String, Void, Int>() {


        override fun onPreExecute() {
            // A dialog is shown until data is fetched from the server
            Log.d("Service Order", "Updating the service order")
            checkAndRestartDataService(context)
            try {
                // A failure to show the dialog is only logged, so the update still runs.
                customProgressDialog.start(getString(R.string.dialog_updating))
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        override fun doInBackground(vararg params: String): Int? {

            // Fetch new data only when a refresh was requested

            var result: Int? = RemoteAPI.SUCCESS
            // When no refresh is requested, result stays SUCCESS, so onPostExecute still reloads
            // the order from the manager and calls updateData().
            if (refresh_flag) {

                // A null serviceOrderId or serviceOrderManager gives 0 instead of a server code,
                // and onPostExecute handles 0 like any other result.
                result = serviceOrderId?.let { serviceOrderManager?.refreshServiceOrder(it) } ?: 0

                serviceOrder = serviceOrderManager?.getServiceOrder(serviceOrderId)
            }

            // Apply cached line item edits to the service order
            Utils.updateEditLineItems(serviceOrder, cacheData, serviceOrderManager)


            if (serviceOrder != null) {
                // The list is replaced only when an order is present; otherwise it keeps its
                // previous contents, and the adapter below shows those.
                this@ServiceOrderDetailScreen.serviceOrderItemsList = serviceOrder?.itemsWithoutDriverCode ?: ArrayList<ServiceOrderItems>()

            }

            return result
        }

        override fun onPostExecute(result: Int?) {
            // The dialog is stopped before any error dialog below can be shown.
            customProgressDialog.stop()
            // Update the order details on Screen

            this@ServiceOrderDetailScreen.lineItemAdapter = LineItemAdapter(this@ServiceOrderDetailScreen, R.layout.line_item_list_row_new, this@ServiceOrderDetailScreen.serviceOrderItemsList)

            // Returning false leaves the touch to the ListView itself, while the parent is told
            // not to intercept, so the list scrolls inside the outer scroll container.
            lineItemListView?.setOnTouchListener { view, event ->
                // Disallow the touch request for parent scroll on touch of child view
                view.getParent().requestDisallowInterceptTouchEvent(true)
                return@setOnTouchListener false
            }

            //Show view when line item is added to service order
            if (serviceOrderItemsList.size > 0) {
                setLineItemView(serviceOrderItemsList)
                // In touch mode, requestFocus() has no effect unless the view is focusable in
                // touch mode.
                jobName?.setFocusableInTouchMode(true)
                jobName?.requestFocus()
                lineItemListLayout?.setVisibility(View.VISIBLE)
                list_header_bar?.setVisibility(View.VISIBLE)
                lineItemTextView?.setVisibility(View.VISIBLE)
                lineItemBelowView?.setVisibility(View.VISIBLE)
                listViewAboveView?.setVisibility(View.VISIBLE)
            } else {                                            //hide views when line item is not added to service order
                lineItemListLayout?.setVisibility(View.GONE)
                list_header_bar?.setVisibility(View.GONE)
                lineItemTextView?.setVisibility(View.GONE)
                lineItemBelowView?.setVisibility(View.GONE)
                listViewAboveView?.setVisibility(View.GONE)
            }
            // 100 is handled the same as SUCCESS. The order is read again from the manager after
            // the line item views were already built from the list.
            if (result == 100 || result == RemoteAPI.SUCCESS) {
                serviceOrder = serviceOrderManager?.getServiceOrder(serviceOrderId)
                updateData()
            } else if (result == RemoteAPI.INVALID_SESSION) {
                //session failed
                Utils.showErrorMessage(context, res?.getString(R.string.session_expired), res?.getString(R.string.dialog_invalid_session), "Logout")
            } else if (result == RemoteAPI.INVALID_ORDER_NUMBER) {
                Utils.showOrderInvalidDialog(this@ServiceOrderDetailScreen, resources.getString(R.string.alert_title), resources.getString(R.string.order_not_found_message), "Ok")
                ServiceOrderScreen.customDialog?.stop()

            } else {
                Utils.showDataErrorMessage(context)

                ServiceOrderScreen.customDialog?.stop()
            }
        }
    }

    private inner class UpdateServiceOrderEventSilent(var context: Context, orderDetails: ServiceOrder?, var updateType: String)
        : AsyncTask<String, Void, Int>() {
        var statusString: String? = null
        var notes: String? = null


        override fun onPreExecute() {
            checkAndRestartDataService(context)

        }

        override fun doInBackground(vararg params: String): Int? {
            // For any other updateType, statusString and notes keep their current values (null at
            // first) and are still passed on.
            if (updateType.equals("going_to_job", ignoreCase = true)) {
                statusString = "going_to_job"
                notes = null
            } else if (updateType.equals("start", ignoreCase = true)) {
                statusString = "start"
                notes = null
            }
            updateServiceOrderSibling(updateType, statusString, notes, "")
            // SUCCESS is always returned, whatever the update did, and onPostExecute ignores it.
            return RemoteAPI.SUCCESS
        }


        override fun onPostExecute(result: Int?) {


        }
    }

    inner class getRequiredFormsFromServer(var context : Context, var ids : String) : AsyncTask<String, Void, Int>() {
        override fun onPreExecute() {
            customProgressDialog.start(getString(R.string.please_wait_text))
        }

        override fun doInBackground(vararg params: String?): Int {
            return RemoteAPI(context).fetchFormTemplates(ids)
        }

        /**
         * The code from fetchFormTemplates reaches here, but only the dialog is closed.
         */
        override fun onPostExecute(result: Int?) {
            customProgressDialog.stop()
        }
    }

}
