package com.caldetia.servicemanager

import android.content.Context
import android.os.AsyncTask
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.model.TimeWindow
import com.caldetia.servicemanager.room.entity.ScheduledStop
import java.util.ArrayList
import org.json.JSONObject

class ServiceOrderDetailScreen : ServiceOrderBase() {
    private var serviceOrderId: String? = null

    private var cacheData: CacheData? = null
    var serviceOrderManager: ServiceOrderManager? = null

    private lateinit var customProgressDialog: CustomProgressDialog

    private var unableToCompleteNotes = ""

    var cod_type ="";
    private var cod_note ="";
    private var cod_payment_amount ="";

    private var mShowPagination = false
    private var mCanDisplayMore = false
    private var mTimeWindowList = ArrayList<TimeWindow>()

    /**
     * Loads one page of time windows at offSet and shows them in the time window dialog.
     */
    inner class TimeWindowAsyncTask(var context: Context, var serviceOrderId: String?, var offSet: Int?) :
        AsyncTask<String, Void, String>() {

        override fun onPreExecute() {
            customProgressDialog.start(getString(R.string.please_wait_text));
        }

        override fun doInBackground(vararg arg: String?): String {

            val remoteApi = RemoteAPI(context)
            return remoteApi.getTimeWindows(serviceOrderId, offSet)
        }

        override fun onPostExecute(result: String?) {

            try {
                // The dialog is stopped before parsing so that a parse failure does not leave it
                // spinning.
                customProgressDialog.stop()
                val jb = JSONObject(result)

                if (jb.has("time_windows")) {
                    // Reset on every response, so a page without "can_display_more" does not keep
                    // the previous page's value.
                    mCanDisplayMore = false
                    if (jb.has("can_display_more")) {
                        mShowPagination = true
                        mCanDisplayMore = jb.getBoolean("can_display_more")
                    }

                    // Each response replaces the list; pages are not appended.
                    mTimeWindowList = ArrayList<TimeWindow>()
                    val array = jb.getJSONArray("time_windows")
                    if (array != null) {
                        val len = array.length()
                        for (i in 0 until len) {
                            val objAudioFormat = array.getJSONObject(i)
                            val timeWindow = TimeWindow()

                            timeWindow.setRule_id(objAudioFormat.getInt("rule_id"))
                            timeWindow.setRequest_date(objAudioFormat.getString("request_date"))
                            timeWindow.setOverride_id(objAudioFormat.getString("override_id"))
                            timeWindow.setValue(objAudioFormat.getString("value"))
                            timeWindow.setRequest_timings(objAudioFormat.getString("request_timings"))
                            timeWindow.setId(objAudioFormat.getString("id"))
                            timeWindow.setDisplay_date(objAudioFormat.getString("display_date"))
                            mTimeWindowList.add(timeWindow)
                        }
                        if(mTimeWindowList.size > 0) {
                            showTimeWindowDialog(mTimeWindowList, serviceOrderId, mCanDisplayMore)
                        }else {
                            mShowPagination = false
                            showTimeWindowDialog(mTimeWindowList, serviceOrderId, mCanDisplayMore)
                        }
                    }
                }else{
                    // With no "time_windows" key, the list and more-flag from the previous
                    // response are shown again.
                    mShowPagination = false
                    showTimeWindowDialog(mTimeWindowList, serviceOrderId, mCanDisplayMore)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private inner class UpdateServiceOrderCod(
        var context: Context,
        var cod_type: String,
        var cod_note: String
    ) : AsyncTask<String, Void, Int>() {

        override fun onPreExecute() {
            customProgressDialog.start(getString(R.string.dialog_updating))
        }

        override fun doInBackground(vararg arg: String?): Int? {
            if(serviceOrderManager !=  null){
                // The payment amount comes from the screen's field, while type and note come from
                // this task's constructor.
                serviceOrderManager!!.saveCodinBuffer(serviceOrderId, cod_type, cod_note , cod_payment_amount)
            }
            // Reloads the order so the screen holds the buffered COD values; it becomes null when
            // there is no manager.
            setServiceOrder(if(serviceOrderManager !=  null)serviceOrderManager!!.getServiceOrder(serviceOrderId)  else null)
            // SUCCESS is returned whether or not anything was saved.
            return RemoteAPI.SUCCESS
        }

        override fun onPostExecute(result: Int?) {
            customProgressDialog.stop()
        }
    }

    /**
     * Records a status change for the current order, updates the drive score and moves the screen
     * on afterwards.
     */
    private inner class UpdateServiceOrderEvent : AsyncTask<String, Void, Int> {

        var context: Context
        var updateType: String

        var notes: String? = null
        var statusString: String? = null
        var delayed_reason = ""

        var orderReturnCode = ""
        var nextStop: ScheduledStop? = null
        var haveOrderReturnCode = false

        constructor(context: Context, updateType: String) {
            this.context = context
            this.updateType = updateType
        }

        /**
         * Null arguments fail here with a NullPointerException.
         */
        constructor(context: Context?, updateType: String?, orderReturnCode: String?,haveOrderReturnCode: Boolean): this(context!!, updateType!!) {
            this.orderReturnCode = orderReturnCode!!
            this.haveOrderReturnCode = haveOrderReturnCode
        }

        constructor(context: Context, updateType: String, delayed_reason: String): this(context, updateType) {
            this.delayed_reason = delayed_reason
        }

        override fun onPreExecute() {
            checkAndRestartDataService(context)
            customProgressDialog.start(getString(R.string.dialog_updating))
        }

        override fun doInBackground(vararg arg: String?): Int {

            // The next stop is looked up before this status change is buffered, and onPostExecute
            // uses it after finish or unable_to_finish.
            nextStop = if (serviceOrderManager != null) serviceOrderManager!!.getNextStop(getServiceOrder() as ScheduledStop?,context) else null


            if (updateType == "going_to_job") {
                statusString = "going_to_job"
                notes = null
            }

            if (updateType == "start") {
                statusString = "start"
                notes = null

                // The on-time score is added only when the driver is before the window end.
                if(Utils.isDriverBeforeTime(getServiceOrder()?.getTime_window_end())){
                    Utils.increaseDriveScore(getServiceOrder(), "arrived_on_time");
                }
            }

            if (updateType == "unable_to_start") {
                statusString = "unable_to_start"
                notes = unableToCompleteNotes
                Utils.increaseDriveScore(getServiceOrder(),"order_exited");
            }


            if (updateType == "finish") {
                statusString = "finish"
                notes = null
                Utils.increaseDriveScore(getServiceOrder(),"order_exited");
            }

            if (updateType == "unable_to_finish") {
                statusString = "unable_to_finish"
                notes = unableToCompleteNotes
                Utils.increaseDriveScore(getServiceOrder(),"order_exited");
            }

            if (updateType == "restart") {
                statusString = "restart"
                notes = null
                // restart and resume take back the exit score added by unable_to_start, finish or
                // unable_to_finish.
                Utils.decreaseDriveScore(getServiceOrder(),"order_exited");
            }

            if (updateType == "resume") {
                statusString = "resume"
                notes = null
                Utils.decreaseDriveScore(getServiceOrder(),"order_exited");
            }


            if (updateType == "ready_for_pickup") {
                statusString = "ready_for_pickup"
                notes = null
            }

            checkAndRestartDataService(context)
            // These three statuses go through updateServiceOrderSibling instead of the event
            // buffer, and skip the in-background screen refresh below; onPostExecute still
            // refreshes the screen.
            if(updateType == "start" || updateType == "going_to_job" || updateType == "unable_to_start"){
                updateServiceOrderSibling(updateType, statusString,notes,orderReturnCode)
            }else {
                // statusString stays null for an unmatched updateType, so nothing is buffered, but
                // the screen is still refreshed.
                if (statusString != null) {
                    if (serviceOrderManager != null) {
                        serviceOrderManager!!.saveEventInBuffer(
                            getServiceOrder()?.id,
                            getServiceOrder()?.number,
                            statusString,
                            notes,
                            delayed_reason,
                            orderReturnCode
                        )
                    }
                }

                // Only ready_for_pickup is pushed at once, and only when online; other events stay
                // in the buffer.
                if(Utils.isInternetAvailable(applicationContext) && updateType == "ready_for_pickup"){
                    val dataServiceManager =
                        DataServiceManager(context)
                    dataServiceManager.flushEventBuffer()
                }

                // doInBackground runs off the main thread, so the reload and view refresh are
                // posted to it.
                runOnUiThread {
                    val lastItem = serviceOrderManager?.getServiceOrder(getServiceOrder()?.id)
                    setServiceOrder(lastItem)
                    updateData()
                }
            }
            return RemoteAPI.SUCCESS
        }

        override fun onPostExecute(result: Int?) {
            customProgressDialog.stop()
            when {
                updateType == "finish" || updateType == "unable_to_finish" -> {
                    val mAppInstance: CacheData =
                        this@ServiceOrderDetailScreen.getApplication() as CacheData
                    // The stored status is read under "service_order_status_" plus the order id.
                    val state = mAppInstance.readStringPreference(
                        "service_order_status_" + getServiceOrder()?.id
                    )

                    setButtonOnStatusChange(state)

                    // With customer pickup enabled, the screen always closes instead of moving to
                    // the next order.
                    if(getCacheData()?.enableCustomerPickup == true){
                        backButtonClicked()
                    }else{
                        if(nextStop == null) {
                            backButtonClicked()
                        }else{
                            if(nextStop != null){
                                //check if stop is an order
                                if(nextStop!!.isOrder){
                                    //get order and display
                                    markNextOrder(nextStop!!.getServiceOrder(getCacheData()?.applicationContext) as ServiceOrder)
                                }else{
                                    // A next stop that is not an order closes the screen.
                                    backButtonClicked()
                                }
                            }
                        }
                    }

                    // The route status changes only when driver login and multi-route are both on
                    // and a route is selected.
                    if(getCacheData()?.enableDriverLogin.equals("true", ignoreCase = true) && Utils.isMultiRouteEnabled()) {
                        if (getCacheData()?.getSelectedRouteId() != null) {
                            changeMultiRouteStatus()
                        }
                    }

                }
                else -> {
                    if (updateType == "unable_to_start") {
                        if(getCacheData()?.enableDriverLogin.equals("true", ignoreCase = true) && Utils.isMultiRouteEnabled()) {
                            if (getCacheData()?.getSelectedRouteId() != null) {
                                changeMultiRouteStatus()
                            }
                        }
                    }
                    // A null cache also skips the reload, since null is not equal to false.
                    if(getCacheData()?.enableCustomerPickupV2 == false) {
                        setServiceOrder(if (serviceOrderManager != null) serviceOrderManager!!.getServiceOrder(getServiceOrder()?.id) else null)
                    }
                    updateData()
                }
            }
        }

    }
}
