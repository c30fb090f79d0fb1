package com.caldetia.servicemanager

import android.app.ProgressDialog
import android.content.Context
import android.content.res.Resources
import android.os.AsyncTask
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.room.entity.CombinedCustomVariableBuffer
import java.util.Calendar

class ServiceOrderDetailScreen : ServiceOrderBase() {


    var serviceOrderManager : ServiceOrderManager ? = null
    private lateinit var customProgressDialog: CustomProgressDialog
    private var cacheData : CacheData ? = null

    private var res: Resources? = null

    private var radioGroup: RadioGroup? = null

    private var email: TextView? = null

    private var order_id: String? = null

    companion object

    private inner class RadioButtonCheckedListenerCustomFields(psition: Int) : RadioGroup.OnCheckedChangeListener {

        private val position: Int

        init {
            this.position = psition
        }

        override fun onCheckedChanged(radioGroup: RadioGroup, buttonID: Int) {

            // Changes are ignored for previous orders, in read-only mode, and until the route has
            // started.
            if (Utils.isCustomerPreviousOrder()) {
                return
            }

            if (Utils.isReadOnlyMode()) {
                return
            }

            if (getCacheData()?.routeStarted == true) {

                val customField = serviceOrder?.combinedCustomFieldArrayList?.get(position)
                val selCustomFieldValue = customField?.value

                val radioButton = radioGroup.findViewById<RadioButton>(buttonID)

                if (customField != null) {
                    // Drops leading and trailing spaces and control characters, the same set
                    // String.trim in Java removes.
                    customField.value = radioButton.text.toString().trim { it <= ' ' }

                }

                val ethnicityName = radioButton.text.toString().trim { it <= ' ' }
                // Case-insensitive, so a case-only change saves nothing. A null old value counts
                // as changed, since the trimmed text is never null.
                if (!selCustomFieldValue.equals(ethnicityName, ignoreCase = true)) {

                    val combinedCustomVariableBuffer = CombinedCustomVariableBuffer().apply {
                        deleted = ""
                        field_name = serviceOrder?.combinedCustomFieldArrayList?.get(position)?.field_name ?: ""
                        field_type = serviceOrder?.combinedCustomFieldArrayList?.get(position)?.field_type ?: ""
                        // A missing field gives the text "null" here, because toString on a null
                        // value returns it.
                        form_template_field_id = serviceOrder?.combinedCustomFieldArrayList?.get(position)?.form_template_field_id.toString()
                        list = serviceOrder?.combinedCustomFieldArrayList?.get(position)?.list ?: ""
                        order_id = serviceOrder?.id
                        // Seconds, not milliseconds: 1234567890123 ms becomes 1234567890.
                        timestamp = Calendar.getInstance().timeInMillis / 1000
                        required = serviceOrder?.combinedCustomFieldArrayList?.get(position)?.required ?: ""
                        seq = serviceOrder?.combinedCustomFieldArrayList?.get(position)?.sequence.toString()
                        value = ethnicityName
                        dtdl_order_id = serviceOrder?.dtdl_order_id
                    }

                    serviceOrderManager?.saveCombinedCustomVariable(combinedCustomVariableBuffer)
                    serviceOrderManager?.save(serviceOrder)

                    updateData()
                }

            }

        }
    }

    private inner class SaveCustomFieldValues(var serviceOrder: ServiceOrder, var combinedCustomVariableBuffer: CombinedCustomVariableBuffer, var context: Context) : AsyncTask<String, Void, Int>() {

        override fun doInBackground(vararg params: String): Int {

            val result: Int

            // When offline, the buffer is only stored locally and SUCCESS is reported, so the page
            // still refreshes.
            if (Utils.isInternetAvailable(this@ServiceOrderDetailScreen)) {
                val remoteAPI = RemoteAPI(this@ServiceOrderDetailScreen)
                result = remoteAPI.syncCustomVariable(combinedCustomVariableBuffer)

                serviceOrderManager?.save(serviceOrder)
            } else {
                val so = ServiceOrderManager(this@ServiceOrderDetailScreen)
                so.saveCombinedCustomVariable(combinedCustomVariableBuffer)
                so.save(serviceOrder)

                result = RemoteAPI.SUCCESS
            }

            return result
        }

        override fun onPreExecute() {
            customProgressDialog.start(getString(R.string.please_wait_text))
        }

        override fun onPostExecute(result: Int?) {

            customProgressDialog.stop()

            // The page is reloaded only on SUCCESS; other results leave it as it is.
            if (result != null && result == RemoteAPI.SUCCESS) {

                // Refresh page here again.
                updateData()
            }
        }

    }

    inner class SendArrivalNotification(private val context: Context, private val order_number: String) : AsyncTask<Void, Void, Int>() {

        private val remoteAPI: RemoteAPI = RemoteAPI(this@ServiceOrderDetailScreen)

        override fun onPreExecute() {
            super.onPreExecute()

        }

        override fun doInBackground(vararg params: Void): Int {

            // If there is no cache data, null credentials are passed.
            return remoteAPI.sendArrivalNotification(getCacheData()?.businessCode, getCacheData()?.login, getCacheData()?.sessionID, order_number)

        }

        override fun onPostExecute(result: Int?) {
            super.onPostExecute(result)

        }
    }


    private inner class SendEmailTask(var context: Context, var order_id: String?, var email: String?, dtdl_order_id: String?) : AsyncTask<String, Void, Int?>() {
        var dialog: ProgressDialog? = null
        var dtdl_order_id: String = ""

        init {
            // A null id is sent as an empty string.
            if (dtdl_order_id != null)
                this.dtdl_order_id = dtdl_order_id
        }

        override fun doInBackground(vararg params: String): Int? {

            // Yields null when there is no manager, which onPostExecute treats as a failure.
            return serviceOrderManager?.sendDeliveryReceipt(order_id, email, dtdl_order_id)

        }

        override fun onPreExecute() {
            customProgressDialog.start(getString(R.string.dialog_sending_email))
        }

        override fun onPostExecute(result: Int?) {
            customProgressDialog.stop()

            if (result != null && result == RemoteAPI.SUCCESS) {
                Utils.showErrorMessage(context, res?.getString(R.string.dialog_sending_email_success), res?.getString(R.string.dialog_sending_email_success_message))
            } else {
                Utils.showErrorMessage(context, "", res?.getString(R.string.receipt_not_sent))
            }
        }

    }


}
