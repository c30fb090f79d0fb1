package com.caldetia.servicemanager

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderCodBufferDataAccess
import com.caldetia.servicemanager.room.entity.ServiceOrderCodBuffer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import java.util.Calendar

class Utils {
    companion object {
        private fun CoroutineScope.executeAsyncTask(
            onPreExecute: () -> Unit,
            onPostExecute: (Any?) -> Unit,
            doInBackground: () -> Any?
        ) = launch {
            // The pre and post hooks run on the scope's own dispatcher. Only doInBackground runs
            // on IO, and its result comes back before onPostExecute.
            onPreExecute.invoke()
            val result = withContext(Dispatchers.IO) { doInBackground.invoke() }
            onPostExecute.invoke(result)
        }

        private fun CoroutineScope.executeAsyncTask1(
            onPreExecute: () -> Unit,
            onPostExecute: (Any?) -> Unit,
            doInBackground: (Context, Calendar, String?) -> Any?,
            context: Context,
            date: Calendar,
            orderNumber: String?
        ) = launch {
            onPreExecute.invoke()
            val result = withContext(Dispatchers.IO) { doInBackground.invoke(context, date, orderNumber) }
            onPostExecute.invoke(result)
        }

        class ClickableTermsSpan(private val href: String, private val context: Context) : ClickableSpan() {
            override fun onClick(textView: View) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(href))
                    // Checking for a handler first avoids ActivityNotFoundException when no app
                    // can open the URI.
                    if (intent.resolveActivity(context.packageManager) != null) {
                        context.startActivity(intent)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                // As an ARGB Int, -0xffff01 is 0xFF0000FF: alpha 0xFF, red 0, green 0, blue 0xFF.
                ds.color = -0xffff01 // Blue as default color
            }
        }

        suspend fun setCodData(array: JSONArray, serviceOrder: ServiceOrder) {
            for (i in 0 until array.length()) {
                val jsonObject = array.getJSONObject(i)
                val codId = getJsonString(jsonObject, "id")
                val codType = getJsonString(jsonObject, "type")
                val amount = getJsonString(jsonObject, "amount")
                val note = getJsonString(jsonObject, "note")
                val timestamp = getJsonInt(jsonObject, "updated_at")

                // An order without an id skips every entry in the array, and nothing is read or
                // written.
                serviceOrder.id?.let {
                    val buffers = ServiceOrderCodBufferDataAccess.fetchCodBufferByOrderId(it)
                    if (buffers.isNotEmpty()) {
                        val result = buffers.filter { tmp ->
                            tmp.cod_id.equals(codId, ignoreCase = true)
                        }
                        if (result.isNotEmpty()) {
                            // Only the first local buffer whose cod_id matches (ignoring case) is
                            // reconciled; further matches are left as they are.
                            val orderCodBuff = result[0]
                            // Skip unsynced local entries that are newer than the server copy
                            if (orderCodBuff != null &&
                                (orderCodBuff.isSync || orderCodBuff.timestamp <= timestamp)
                            ) {
                                if (!orderCodBuff.isSync && orderCodBuff.timestamp < timestamp) {
                                    orderCodBuff.service_order_id = it
                                    orderCodBuff.cod_type = codType
                                    orderCodBuff.cod_note = note
                                    orderCodBuff.payment_amount = amount
                                    orderCodBuff.cod_id = codId
                                    orderCodBuff.timestamp = timestamp
                                } else if (orderCodBuff.isSync && orderCodBuff.timestamp <= timestamp) {
                                    orderCodBuff.service_order_id = it
                                    orderCodBuff.cod_type = codType
                                    orderCodBuff.cod_note = note
                                    orderCodBuff.payment_amount = amount
                                    orderCodBuff.cod_id = codId
                                    orderCodBuff.timestamp = timestamp
                                    ServiceOrderCodBufferDataAccess.updateServiceOrderCodBuffer(orderCodBuff)
                                }
                            }
                        } else {
                            // An id of "0" is never inserted as a new buffer.
                            if (!codId.equals("0")) {
                                val serviceOrderCodBuffer = ServiceOrderCodBuffer()
                                serviceOrderCodBuffer.service_order_id = it
                                serviceOrderCodBuffer.cod_type = codType
                                serviceOrderCodBuffer.cod_note = note
                                serviceOrderCodBuffer.payment_amount = amount
                                serviceOrderCodBuffer.cod_id = codId
                                // Rows built from server data are marked synced, so a later server
                                // update may overwrite them.
                                serviceOrderCodBuffer.isSync = true
                                serviceOrderCodBuffer.timestamp = timestamp
                                ServiceOrderCodBufferDataAccess.insertCod(serviceOrderCodBuffer)
                            }
                        }
                    } else {
                        // With no local buffers for this order, every server entry except id "0"
                        // is inserted.
                        if (!codId.equals("0")) {
                            val serviceOrderCodBuffer = ServiceOrderCodBuffer()
                            serviceOrderCodBuffer.service_order_id = it
                            serviceOrderCodBuffer.cod_type = codType
                            serviceOrderCodBuffer.cod_note = note
                            serviceOrderCodBuffer.payment_amount = amount
                            serviceOrderCodBuffer.cod_id = codId
                            serviceOrderCodBuffer.isSync = true
                            serviceOrderCodBuffer.timestamp = timestamp
                            ServiceOrderCodBufferDataAccess.insertCod(serviceOrderCodBuffer)
                        }
                    }

                }
            }
        }
    }

    class ConfirmActionListener(private val mAlertDialog: AlertDialog) : View.OnClickListener {
        override fun onClick(v: View) {
            try {
                // cancel() also fires the dialog's OnCancelListener, which dismiss() would not.
                mAlertDialog.cancel()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
