package com.caldetia.servicemanager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.room.entity.ScheduledStop

class ServiceOrderServicesScreen : AppCompatActivity() {
    private var serviceOrderManager: ServiceOrderManager? = null
    private var serviceOrder: ServiceOrder? = null
    private var cacheData: CacheData? = null
    private lateinit var customProgressDialog: CustomProgressDialog
    private var quick_stop:Boolean = false

    inner class UpdateServiceOrderEvent : AsyncTask<String, Void, Int>
    {
        var notes:String? = null
        var statusString:String? = null
        var delayed_reason:String = ""
        lateinit var context:Context
        lateinit var updateType:String
        constructor(context:Context, updateType: String) {
            this.context = context
            this.updateType = updateType
        }

        /**
         * The first constructor leaves delayed_reason as an empty string.
         */
        constructor(context:Context, updateType: String, delayed_reason: String)
        {
            this.context = context
            this.updateType = updateType
            this.delayed_reason = delayed_reason
        }


        override fun onPreExecute() {
            customProgressDialog.start("Updating")
        }

        override fun doInBackground(vararg params: String?): Int {

            if (updateType == "finish") {
                statusString = "finish"
                notes = null
            }
            else if(updateType == "going_to_job")
            {
                // "going_to_job" is not buffered as an event
                statusString = "going_to_job"
                notes = null
                return RemoteAPI.SUCCESS
            }

            // Only "finish" sets statusString inside this method; for other update types an event
            // is buffered only if the caller set statusString before execute, otherwise nothing is
            // saved.
            serviceOrder?.id?.let { id ->
                statusString?.let { status ->
                    serviceOrderManager?.saveEventInBuffer(
                        id,
                        serviceOrder?.number,
                        status,
                        notes,
                        delayed_reason,
                        ""
                    )
                }
            }

            updateServiceOrderSibling(updateType, statusString, notes)


            return RemoteAPI.SUCCESS
        }

        override fun onPostExecute(result: Int) {
            customProgressDialog.stop()
            // With a quick stop, refresh_list is written before the activity closes, and the
            // next-stop handling below still runs.
            if(updateType == "finish" && quick_stop) {
                CacheData.getInstance().writeBooleanPreference("refresh_list", true)
                finish()
            }
            if(updateType == "finish" || updateType == "unable_to_finish") {
                var nextStop = serviceOrder?.let {
                    // The cast requires serviceOrder to be a ScheduledStop; any other ServiceOrder
                    // throws ClassCastException here.
                    serviceOrderManager?.getNextStop(it as ScheduledStop, context)
                }

                // Route status changes only when driver login is "true" (any case), multi-route is
                // on, a route is selected and a route date is set.
                if(getCacheData()?.enableDriverLogin.equals("true", true) && Utils.isMultiRouteEnabled()) {
                    val routeId = getCacheData()?.selectedRouteId
                    if(routeId!=null) {
                        val selected_route_date = Utils.selected_route_date
                        if(selected_route_date!=null)
                            Utils.changeMultiRouteStatus(serviceOrderManager, selected_route_date, this@ServiceOrderServicesScreen)
                    }
                }

                if(nextStop != null && nextStop.isOrder())
                    // Throws if a next stop reports isOrder() but getServiceOrder returns null.
                    markNextOrder(nextStop.getServiceOrder(context)!!)
                else
                    backButtonClicked()
            }
            else if(updateType.equals("going_to_job", ignoreCase = true)){
                // Set before opening details so the details screen sees it.
                getCacheData()?.lineItemsStartNow = true
                detailsButtonClicked()
            }
            else {
                // Other update types reload the order by id so updateData shows the stored state.
                serviceOrder = serviceOrderManager?.getServiceOrder(serviceOrder?.id)
                updateData()
            }
        }
    }

    class ViewHolder
    {
        var title:TextView?=null
        var itemText:TextView? = null
        var lineItemNotesText:TextView? = null
        var qtyText:TextView? = null
        var qtyDeliveredText:TextView? = null
        var qtyDeliveredTextHolder:LinearLayout?= null
        var itemNotesText:TextView? = null
        var itemReturnCodeText:TextView?=null
        var itemCheckBox:CheckBox?=null
        var exclamationMark:ImageView? = null
        var text_holder:LinearLayout? = null
        var imageIndicator:ImageView? = null
        var arrow:ImageView? = null
        var advancedFormPreview:ImageButton? = null
    }

    inner class ZebraScanBroadcastReceiver : BroadcastReceiver() {
        var context: Context? = null
        override fun onReceive(context: Context, intent: Intent) {
            this.context = context
            // Only intents with the configured scan action are handled.
            if (intent.action == resources.getString(R.string.activity_intent_filter_action)) {
                try {
                    intent.getStringExtra(resources.getString(R.string.datawedge_intent_key_source))

                    val scan_data = intent.getStringExtra(resources.getString(R.string.datawedge_intent_key_data))

                    // Null or empty scans are ignored.
                    if(scan_data!=null && scan_data.length>0)
                    {
                        checkBarCodeInList(scan_data)
                    }
                }
                catch (e:Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    inner class getRequiredFormsFromServer : AsyncTask<String, Void, Int> {

        var context: Context
        var ids: String

        constructor(context: Context, ids: String) {
            this.context = context
            this.ids = ids
        }

        override fun doInBackground(vararg strings: String): Int? {
            val remoteAPI = RemoteAPI(context)
            return remoteAPI.fetchFormTemplates(ids)
        }

        override fun onPreExecute() {
            customProgressDialog.start(getString(R.string.please_wait_text))
        }

        override fun onPostExecute(result: Int) {
            customProgressDialog.stop()

        }
    }


    companion object{

    }
}
