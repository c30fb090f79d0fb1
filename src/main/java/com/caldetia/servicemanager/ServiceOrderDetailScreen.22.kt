package com.caldetia.servicemanager

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.os.AsyncTask
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.caldetia.privatefleet.model.CodTransactionModel
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.ServiceOrderItems
import com.caldetia.servicemanager.model.ServiceOrderManager
import java.util.ArrayList
import java.util.Calendar

class ServiceOrderDetailScreen : ServiceOrderBase() {

    private var serviceOrderId: String? = null

    private var jobName: TextView? = null
    private var codAmountText: TextView? = null
    private var call_ahead_status_text: TextView? = null

    private var res: Resources? = null
    internal var serviceOrderManager: ServiceOrderManager? = null
    private var serviceOrderItemsList = ArrayList<ServiceOrderItems>()

    private var checkItemsTask: CheckItemsTask? = null
    private var lineItemListLayout: LinearLayout? = null
    private var strStartNextStop: String = ""
    private var lineItemAdapter: LineItemAdapter? = null
    private var lineItemTextView: RelativeLayout? = null
    private var lineItemBelowView: View? = null
    private var listViewAboveView: View? = null
    private lateinit var customProgressDialog: CustomProgressDialog
    private var cacheData: CacheData? = null

    private var list_header_bar: RelativeLayout? = null

    /**
     * Place a call to the customer /receiver, or fetch the ETA first
     */
    @SuppressLint("StaticFieldLeak")
    private inner class CallAheadAsyn(var context: Context, var isPlaceCall: Boolean, var num_minutes: String, var updateEvent: Boolean) : AsyncTask<String, Void, Int>() {

        override fun onPreExecute() {

            // A failure to show the progress dialog is only logged, so the request still runs.
            try {
                customProgressDialog.start(getString(R.string.please_wait_text))

            } catch (e: Exception) {

                e.printStackTrace()

            }

        }

        override fun doInBackground(vararg param: String): Int? {

            var placeCall: Int? = null
            if (isPlaceCall) {
                placeCall = serviceOrderManager?.placeCall(serviceOrder?.id, num_minutes, Calendar.getInstance(), serviceOrder?.dtdl_order_id)
            } else {
                placeCall = serviceOrderManager?.getETA(serviceOrder?.id, serviceOrder?.dtdl_order_id)
            }
            // A null result, such as when the manager is missing, becomes 0 and is compared
            // against RemoteAPI.SUCCESS like any other code.
            return placeCall ?: 0
        }




        override fun onPostExecute(result: Int?) {

            customProgressDialog.stop()

            if (result == RemoteAPI.SUCCESS) {
                if (isPlaceCall) {
                    setCallStatusMessage()

                    // update call ahead status to sibling orders
                    updateCallAheadForSiblings()

                    if (updateEvent) {
                        // Compared ignoring case. strStartNextStop starts empty, so the default
                        // path is updateEventGoingToJob().
                        if (strStartNextStop.equals("Next Stop", ignoreCase = true)) {
                            updateData()
                            // The order is reloaded only when it is null. CheckItemsTask needs it,
                            // while the silent event update is sent even if it stays null.
                            if (serviceOrder == null)
                                serviceOrder = if (serviceOrderManager != null) serviceOrderManager!!.getServiceOrder(serviceOrderId) else null

                            if (serviceOrder != null) {

                                checkItemsTask = CheckItemsTask(this@ServiceOrderDetailScreen)
                                checkItemsTask?.execute()

                            }
                            UpdateServiceOrderEventSilent(
                                this@ServiceOrderDetailScreen,
                                serviceOrder, "going_to_job"
                            ).execute("")
                        } else {
                            updateEventGoingToJob()

                        }
                    }

                } else {
                    serviceOrder = if (serviceOrderManager != null) serviceOrderManager!!.getServiceOrder(serviceOrderId) else null
                    // Converts call_ahead_time by dividing by 60 and rounding half up. For
                    // example, 150 gives 2.5, which rounds to 3. A null order leaves this null.
                    val timeToReachHrs = if (serviceOrder != null) Math.round(serviceOrder!!.call_ahead_time / 60.0).toInt() else null
                    var techMessage: String? = res?.getString(R.string.unable_to_fetch_arrival_time)
                    // A zero or null result keeps the "unable to fetch arrival time" message.
                    if (timeToReachHrs != null && timeToReachHrs != 0)
                        techMessage = res?.getString(R.string.approx_time_text) + " " + timeToReachHrs + " " + res?.getString(R.string.time_to_reach_text) + "\n" + res?.getString(R.string.notify_call_ahead_text)


                    if (getCacheData()?.callAheadRequired == true) {

                        // When the value is null, neither branch acts: no status change, no
                        // dialog, and the going-to-job update is not started.
                        if (timeToReachHrs != null) {
                            if (timeToReachHrs <= 180) {
                                // Only the first enabled channel sets the status text, checked in
                                // the order text, call, email.
                                if (getCacheData()?.isTextAheadEnabled == true) {

                                    // UI changes to SMS Initiated.
                                    call_ahead_status_text?.setText(getString(R.string.text_initiated))


                                } else if (getCacheData()?.callAheadEnabled == true) {


                                    // UI changes to Call Initiated.
                                    call_ahead_status_text?.setText(getString(R.string.call_initiated))

                                }else  if (getCacheData()?.isEmailAheadEnabled == true) {


                                    // UI changes to Email Initiated.
                                    call_ahead_status_text?.setText(getString(R.string.email_initiated))

                                }
                                // The green colour is applied even when none of the three channels
                                // is enabled and the status text is unchanged.
                                call_ahead_status_text?.setTextColor(getColor(R.color._00875A))
                                // Places the call with the rounded value passed as num_minutes.
                                // The success path of that call then performs the going-to-job
                                // update, so it is not done here.
                                startCallAheadAsync(true, "" + timeToReachHrs, updateEvent)

                            } else {

                                techMessage = res?.getString(R.string.unable_to_determine_eta)
                                showPlaceCallDialog(updateEvent, techMessage)
                            }
                        }

                    } else {

                        // Show alert to notify the technician.
                        if (timeToReachHrs != null) {
                            // Without automatic call-ahead, the technician always gets the dialog.
                            // Only its message depends on the 180 limit.
                            if (timeToReachHrs <= 180) {

                                // call ahead is manual
                                showPlaceCallDialog(updateEvent, techMessage)

                            } else {

                                techMessage = res?.getString(R.string.unable_to_determine_eta)
                                showPlaceCallDialog(updateEvent, techMessage)

                            }
                        }

                    }


                }
            } else {

                // The going-to-job update still runs when the request fails, so a failed
                // call-ahead does not block the event.
                if (updateEvent) {
                    if (strStartNextStop.equals("Next Stop", ignoreCase = true)) {
                        updateData()
                        if (serviceOrder == null)
                            serviceOrder = if (serviceOrderManager != null) serviceOrderManager!!.getServiceOrder(serviceOrderId) else null

                        if (serviceOrder != null) {

                            checkItemsTask = CheckItemsTask(this@ServiceOrderDetailScreen)
                            checkItemsTask?.execute()

                        }
                        UpdateServiceOrderEventSilent(
                            this@ServiceOrderDetailScreen,
                            serviceOrder, "going_to_job"
                        ).execute("")
                    } else {
                        updateEventGoingToJob()

                    }
                }
            }
        }
    }

    /**
    - Collect the order's items that have no driver code into a list.
    - Show the items in the line item list, or hide the list views when there are none.
     */
    @SuppressLint("StaticFieldLeak")
    private inner class CheckItemsTask(var context: Context) : AsyncTask<String, Void, Int>() {

        override fun onPreExecute() {
            customProgressDialog.start(getString(R.string.dialog_updating))
        }

        override fun doInBackground(vararg arg0: String): Int? {

            // The list is replaced on the background thread and is read only in onPostExecute. A
            // null order gives an empty list, which hides the list views.
            serviceOrderItemsList = serviceOrder?.getItemsWithoutDriverCode() ?: ArrayList()
            return 0

        }

        override fun onPostExecute(result: Int?) {
            customProgressDialog.stop()

            // The adapter is created even when the list is empty.
            lineItemAdapter = LineItemAdapter(this@ServiceOrderDetailScreen, R.layout.line_item_list_row, serviceOrderItemsList)
            // show items list on UI, or hide the list views when there are no items
            if (serviceOrderItemsList.size > 0) {
                setLineItemView(serviceOrderItemsList)
                jobName?.setFocusableInTouchMode(true)
                jobName?.requestFocus()
            } else {
                // All five views around the list are hidden together so no empty header or
                // separators remain.
                lineItemListLayout?.setVisibility(View.GONE)
                list_header_bar?.setVisibility(View.GONE)
                lineItemTextView?.setVisibility(View.GONE)
                lineItemBelowView?.setVisibility(View.GONE)
                listViewAboveView?.setVisibility(View.GONE)
            }
        }
    }

    inner class CodDetailAdapter(
        private val mContext: Context,
        private val codTransactionList: ArrayList<CodTransactionModel>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemView: View =
                LayoutInflater.from(mContext).inflate(R.layout.cod_detail_row, parent, false)
            return CodViewHolder(itemView)
        }

        override fun getItemCount(): Int = codTransactionList.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val element = codTransactionList[position]
            (holder as CodViewHolder).setData(element)
        }

        inner class CodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val codTypeText: TextView = itemView.findViewById(R.id.cod_type_textview)
            private val codAmountText: TextView = itemView.findViewById(R.id.cod_amount_textview)
            private val codNotesText: TextView = itemView.findViewById(R.id.cod_notes_textview)
            private val codEditIcon: ImageView = itemView.findViewById(R.id.cod_edit_icon)

            fun setData(codTransactionModel: CodTransactionModel) {
                codTypeText.text = codTransactionModel.cod_type
                codAmountText.text =
                    getCacheData()?.currencyFormat + codTransactionModel.payment_amount
                codNotesText.text = codTransactionModel.cod_note
                // INVISIBLE keeps the icon's space, so rows stay aligned whether or not editing is
                // allowed.
                codEditIcon.visibility =
                    if (Utils.isCodEditable(serviceOrder)) View.VISIBLE else View.INVISIBLE
                // Previous-order and read-only modes hide the icon even when the order is
                // editable.
                if (Utils.isCustomerPreviousOrder() || Utils.isReadOnlyMode()) {
                    codEditIcon.visibility = View.INVISIBLE
                }
                codEditIcon.setOnClickListener {
                    // The tap re-checks only the previous-order and read-only modes, not
                    // editability.
                    if(!Utils.isCustomerPreviousOrder() && !Utils.isReadOnlyMode()) {
                        codButtonClickedForPrivateFleet(codTransactionModel)
                    }
                }
            }
        }

    }

    companion object

}
