/*
 * Fetches a service order's submitted advanced-form data in the background, merges it and any
 * locally buffered forms into the order's form list, then opens the form screen. onPreExecute
 * shows a progress dialog. doInBackground parses the server reply and saves the order, then
 * overlays the buffered forms. onPostExecute saves again, stops the dialog and chooses edit mode,
 * view mode or an error message from preview and the form's submitted flag. The task must run
 * through AsyncTask.execute so that onPreExecute creates the dialog before onPostExecute uses it.
 */
package com.caldetia.servicemanager.api

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import com.caldetia.servicemanager.AddAdvancedFormActivity
import com.caldetia.servicemanager.R
import com.caldetia.servicemanager.Utils
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.AdvanceFormModel
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.room.dataAccess.AdvanceFormBufferDataAccess
import org.json.JSONException
import org.json.JSONObject

class FetchAdvanceFormTask : AsyncTask<Void, Void, Int> {
    var context: Context
    var remoteAPI: RemoteAPI
    var serviceOrder: ServiceOrder
    var serviceOrderId: String = ""
    var serviceOrderManager: ServiceOrderManager
    /**
     * Assigned only in onPreExecute, so it exists only when the task runs through AsyncTask;
     * otherwise stop() throws, and the catch in onPostExecute swallows it.
     */
    lateinit var customProgressDialog: CustomProgressDialog
    /**
     * The form the user picked: its submitted_advance_form_id selects the server record, and its
     * line_item_id, form_id and isSubmitted_flag drive the screen that opens afterwards.
     */
    var formModel: AdvanceFormModel
    var preview: Boolean = false

    constructor(context: Context, formModel: AdvanceFormModel, preview: Boolean, serviceOrder: ServiceOrder, serviceOrderManager: ServiceOrderManager) {
        remoteAPI = RemoteAPI(context)
        this.preview=preview;
        this.formModel = formModel
        this.context = context
        this.serviceOrder = serviceOrder
        this.serviceOrderManager = serviceOrderManager;
        // A null order id becomes an empty string, which is still used for both the fetch and the
        // buffer lookup.
        this.serviceOrderId = serviceOrder.id ?: ""
    }

    override fun doInBackground(vararg voids: Void): Int {
        // The server is queried only when this flag string equals "true", ignoring case; otherwise
        // only buffered forms are merged.
        if (serviceOrder.has_order_advanced_forms.equals("true", true)) {
            val serviceOrderResponse = remoteAPI.fetchOrderAdvanceFormData(serviceOrderId, formModel.submitted_advance_form_id)
            try {
                val jsonObject = JSONObject(serviceOrderResponse)
                var jArry = jsonObject.getJSONArray("order_advanced_forms")

                var advanceFormList: ArrayList<AdvanceFormModel>? = serviceOrder.advanceForms
                // Only the first entry of order_advanced_forms is used; an empty array throws
                // JSONException, which skips this whole merge and its save.
                val jObject = jArry.getJSONObject(0)
                val model = AdvanceFormModel()
                // The raw data string is passed to Utils.createFile, and its return value is what
                // the model keeps.
                model.data =
                    Utils.createFile(context, jObject.getString("data"))
                val advanceFromJson = jObject.getJSONObject("order_advanced_form")
                model.id = advanceFromJson.getInt("id")
                model.form_name = advanceFromJson.getString("advanced_form_name")
                model.form_id = advanceFromJson.getString("advanced_form_id")
                model.id = advanceFromJson.getInt("id")
                model.order_id=advanceFromJson.getString("service_order_id")
                model.form_template_json = jObject.getString("advanced_form_template")
                // The line item id is copied only when the key exists and its value is non-empty;
                // otherwise the model keeps its default.
                if (jObject.has("service_order_item_id")){
                    val lineItemId=jObject.getString("service_order_item_id")
                    if(lineItemId !=null && lineItemId.isNotEmpty()){
                        model.line_item_id=lineItemId
                    }
                }

                // With a null list the fetched model is dropped, and the order is saved with its
                // list unchanged.
                if (advanceFormList != null) {
                    if (advanceFormList.size > 0) {
                        // Replace the form with the same id, or append it when none matches
                        var replaced = false
                        for (item in advanceFormList) {
                            if (item.form_id.equals(model.form_id, true)) {
                                // A replaced form moves to the end of the list; the break right
                                // after the remove is what stops the for-each from throwing
                                // ConcurrentModificationException.
                                advanceFormList.remove(item)
                                advanceFormList.add(model);
                                replaced = true
                                break;
                            }
                        }
                        if (!replaced) {
                            advanceFormList.add(model)
                        }
                    } else {
                        advanceFormList.add(model)
                    }
                }
                serviceOrder.advanceForms = advanceFormList;
                serviceOrderManager.save(serviceOrder)
            } catch (jsonException: JSONException) {
                jsonException.printStackTrace()
            }
        }
        // Buffered local copies override what the server returned. Each one matches on both
        // form_id and form_name, ignoring case, and takes that entry's slot in place: [A, B] plus
        // buffered B' gives [A, B'], while an unmatched C gives [A, B', C].
        val bufferItems =
            AdvanceFormBufferDataAccess.getByOrderId("" + serviceOrderId)
        for (formModel in bufferItems) {
            val updatedFormList: ArrayList<AdvanceFormModel>? =
                serviceOrder.advanceForms
            // When the order has no list at all, the buffered forms are discarded rather than
            // turned into a new list.
            if (updatedFormList != null) {
                if (updatedFormList.size > 0) {
                    val size = updatedFormList.size
                    var flag = false
                    var x = 0
                    while (x < size) {
                        val model = updatedFormList[x]
                        if (model.form_id.equals(formModel.form_id, ignoreCase = true)
                            && model.form_name.equals(formModel.form_name, ignoreCase = true)
                        ) {
                            flag = true
                            updatedFormList[x] = formModel
                        }
                        if (flag) break
                        x++
                    }
                    if (!flag) {
                        val datas: ArrayList<AdvanceFormModel>? =
                            serviceOrder.advanceForms
                        datas?.add(formModel)
                    }
                } else {
                    val datas: ArrayList<AdvanceFormModel>? =
                        serviceOrder.advanceForms
                    datas?.add(formModel)
                }
            }
        }
        // The result is always 0, and onPostExecute ignores it.
        return 0
    }

    override fun onPreExecute() {
        customProgressDialog = CustomProgressDialog(context)
        customProgressDialog.start(context.getString(R.string.please_wait_text))
    }

    override fun onPostExecute(result: Int) {
        try {
            // This save is the one that stores the buffered forms merged above, because
            // doInBackground saves only before that merge.
            serviceOrderManager.save(serviceOrder)
            customProgressDialog.stop()
        } catch (exeption: Exception) {
            exeption.printStackTrace()
        }
        // Outside preview the editor always opens; in preview the view-only screen opens only for
        // a submitted form, and otherwise an alert is shown.
        if(!preview) {
            val intent = Intent(context, AddAdvancedFormActivity::class.java)
            intent.putExtra("order_id", serviceOrderId)
            intent.putExtra("line_item_id", formModel.line_item_id)
            intent.putExtra("template_id", formModel.form_id)
            context.startActivity(intent)
        }else{
            if(formModel.isSubmitted_flag){
                val intent = Intent(context, AddAdvancedFormActivity::class.java)
                intent.putExtra("order_id", serviceOrderId)
                intent.putExtra("line_item_id", formModel.line_item_id)
                intent.putExtra("template_id", formModel.form_id)
                intent.putExtra("view_mode", true)
                context.startActivity(intent)
            }else{
                Utils.showErrorMessage(
                    context,
                    context.getResources().getString(R.string.alert_title),
                    context.getResources().getString(R.string.form_not_submitted)
                )
            }
        }
    }


}
