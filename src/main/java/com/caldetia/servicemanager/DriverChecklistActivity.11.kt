package com.caldetia.servicemanager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.AsyncTask
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderManager
import java.util.Calendar

class DriverChecklistActivity : BaseActivity() {

    private lateinit var LOGOUT: String

    private lateinit var customProgressDialog: CustomProgressDialog
    private var date: Calendar? = null
    private var res: Resources? = null
    private var serviceOrders: ArrayList<ServiceOrder>? = null
    private var serviceOrderManager: ServiceOrderManager? = null
    private var cacheData: CacheData? = null

    inner class ZebraScanBroadcastReceiver : BroadcastReceiver() {

        var context: Context? = null

        override fun onReceive(context: Context, intent: Intent) {
            this.context = context

            if (intent.action == resources.getString(R.string.activity_intent_filter_action)) { //  Received a barcode scan
                // Errors are printed and swallowed so a bad scan intent doesn't crash the
                // receiver.
                try {
                    val decodedSource = intent.getStringExtra(resources.getString(R.string.datawedge_intent_key_source))
                    val decodedData = intent.getStringExtra(resources.getString(R.string.datawedge_intent_key_data))
                    if (decodedData?.isNotEmpty() == true) {
                        checkBarCodeInList(decodedData)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    inner class SonimScanBroadcastReceiver : BroadcastReceiver() {

        var context: Context? = null

        override fun onReceive(context: Context, intent: Intent) {
            this.context = context

            // Sonim scans are ignored while the shared status flag is false; Zebra scans are not
            // gated by it.
            if (status) {
                val decodedData = intent.getStringExtra("data")

                if (decodedData?.isNotEmpty() == true) {
                    checkBarCodeInList(decodedData)
                }
            }
        }
    }

    inner class UpdateCheckedItemsTask(var context: Context) :
        AsyncTask<String, Void, Int>() {
        /**
         * Runs on the thread that builds the task, so the dialog shows before execute();
         * onPreExecute then restarts it with the updating text.
         */
        init {
            customProgressDialog.start(getString(R.string.please_wait_text))
        }

        override fun onPreExecute() {
            customProgressDialog.start(getString(R.string.dialog_updating))
        }

        override fun doInBackground(vararg strings: String): Int? {
            var result: Int
            result = RemoteAPI.NO_DATA
            // Without service orders, NO_DATA is returned and the screen is left as it is.
            if (getServiceOrders() != null) {
                val nVinCodes = getServiceOrders()
                result = serviceOrderManager?.updateCheckedItems(nVinCodes!!)!!

            }
            return result
        }

        override fun onPostExecute(result: Int) {
            // Stopped before the result check so the dialog closes on every outcome.
            customProgressDialog.stop()
            if (result == RemoteAPI.SUCCESS) {
                hideConfirmButton()
                showEditButton()
                updateScreen(true)

                // The reload buffer is cleared only after the server accepted the update, and only
                // when the feature is on.
                if (cacheData?.enableReloadEventFeature == true) {
                    getServiceOrders()?.let { serviceOrderManager?.deleteDriverChecklistReloadBuffer(it) }
                }

                val serviceTypeIntent = Intent("com.caldetia.servicemanager.driver_signature")
                serviceTypeIntent.putExtra("date", Utils.getDateAsYMD(date))
                startActivityForResult(serviceTypeIntent, RemoteAPI.SUCCESS)

            } else if (result == RemoteAPI.INVALID_SESSION) {
                // Only an expired session is reported; any other failure just closes the dialog.
                Utils.showErrorMessage(context, res?.getString(R.string.session_expired), res?.getString(R.string.dialog_invalid_session), LOGOUT)
            }
        }
    }

    companion object {
        @JvmField
        var status: Boolean = true
    }
}
