package com.caldetia.servicemanager

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.os.AsyncTask
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.caldetia.servicemanager.api.FetchAdvanceFormTask
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.AdvanceFormId
import com.caldetia.servicemanager.model.AdvanceFormModel
import com.caldetia.servicemanager.model.CombinedCustomFields
import com.caldetia.servicemanager.model.FormTemplate
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderItems
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.room.dataAccess.AdvanceFormBufferDataAccess

class ServiceOrderServicesScreen : AppCompatActivity() {

    private var res: Resources? = null
    private var serviceOrderManager: ServiceOrderManager? = null
    private var serviceOrderId: String? = null
    private var serviceOrderItemsList: ArrayList<ServiceOrderItems>? = ArrayList()
    private lateinit var customProgressDialog: CustomProgressDialog
    private var skuCode: EditText? = null

    private var description: EditText? = null
    private var palletEditText: EditText? = null
    private var categoryEditText: EditText? = null
    private var cacheData: CacheData? = null


    private var startRouteInterface: StartRouteInterface? = null

    private var serviceOrder: ServiceOrder? = null

    private var advanceFormFlag: Boolean = false


    /**
     * Returns false at the first required field that is empty or still shows the dropdown prompt.
     * A value equal to the prompt (ignoring case) counts as unset. The "Contact-free" field is
     * held to the same rule even when it is not marked required. A null field list passes.
     */
    fun isCheckDataForRequiredCustomField(): Boolean {
        val combinedCustomFieldArrayList = serviceOrder?.combinedCustomFieldArrayList
        if (combinedCustomFieldArrayList != null) {
            for (i in combinedCustomFieldArrayList.indices) {
                val fields: CombinedCustomFields? = combinedCustomFieldArrayList?.get(i)
                // A null or non-"true" required flag sends the field to the Contact-free check
                // instead.
                if (fields?.required.equals("true", ignoreCase = true)) {
                    println("**********Text :" + fields?.field_name + " getValue :" + fields?.value)
                    if ((fields?.value?.length ?: 0) > 0
                        && !fields?.value.equals(res?.getString(R.string.customFields_dropdownprompt), ignoreCase = true)
                    ) {
                        continue
                    } else {
                        println("*************Custom filed Name :" + fields?.field_name)
                        println("**********Value :" + fields?.value)
                        return false
                    }
                } else {
                    //Checking data for Contact-free attribute
                    if (fields?.field_name.equals(
                            "Contact-free",
                            ignoreCase = true
                        )
                    ) {
                        if ((fields?.value?.length ?: 0) > 0
                            && !fields?.value.equals(res?.getString(R.string.customFields_dropdownprompt), ignoreCase = true)
                        ) {
                            continue
                        } else {
                            println("*************Custom filed Name :" + fields?.field_name)
                            println("**********Value :" + fields?.value)
                            return false
                        }
                    }

                }
            }
        }
        return true
    }

    /**
     * Only the first "Contact-free" field decides the result. It is true only when its trimmed
     * value is "yes" in any case. With no such field or no field list, the result is false.
     */
    fun checkContactLessRequiredCustomField(): Boolean {
        val combinedCustomFieldArrayList = serviceOrder?.combinedCustomFieldArrayList
        if (combinedCustomFieldArrayList != null) {
            for (i in combinedCustomFieldArrayList.indices) {
                val fields: CombinedCustomFields = combinedCustomFieldArrayList[i]
                //Checking data for Contact-free attribute
                if (fields.field_name.equals(
                        "Contact-free",
                        ignoreCase = true
                    )
                ) {
                    println("**********Text :" + fields.field_name + " getValue :" + fields.value)
                    // The trim drops spaces and control characters, so " Yes\n" still counts as
                    // "yes".
                    val value = fields.value?.trim { it <= ' ' }
                    return if ((value?.length ?: 0) > 0
                        && value.equals("yes", ignoreCase = true)
                    ) {
                        true
                    } else {
                        false
                    }
                }
            }
        }
        return false
    }


    /**
     * Returns the titles of required templates that have no form in the order. A template with a
     * matching form is skipped by the labelled continue. If the template list is null, the result
     * is empty.
     */
    fun getRequiredFormsName(): List<String> {
        val list = ArrayList<String>()
        val formTemplateList: ArrayList<FormTemplate>? =
            serviceOrderManager?.fetchFormTemplatesFromDb()

        if (formTemplateList != null) {
            templates@ for (i in formTemplateList.indices) {
                if (formTemplateList[i].isRequired) {
                    // A required template counts as filled when the order already holds a form for it
                    val forms = serviceOrder?.forms
                    if (forms != null) {
                        for (j in forms.indices) {
                            if (serviceOrder?.forms?.get(j)?.formTemplateId == formTemplateList[i].formTemplateId) {
                                // Skips the add below for this template, because one matching form
                                // is enough.
                                continue@templates
                            }
                        }
                    }
                    list.add(formTemplateList[i].title)
                }
            }
        }
        return list
    }


    /**
     * The order's own advance forms are checked before the buffered ones. A match needs both the
     * form id and the line item id to be equal.
     */
    private fun checkFormSubmitted(
        lineItem: ServiceOrderItems,
        lineItemId: String?,
        formId: String?,
    ): Boolean {
        lineItem.getLineItemAdvancedFormsId()

        //check in the service order's advance forms
        val advanceForms = serviceOrder?.advanceForms
        if (advanceForms != null) {
            for (model: AdvanceFormModel in advanceForms) {
                if (formId == model.form_id
                    && lineItemId == model.line_item_id
                ) {
                    return true
                }
            }
        }

        //check in buffer list
        val modelList =
            AdvanceFormBufferDataAccess.getByOrderId("" + serviceOrderId)
        for (model in modelList) {
            if (formId == model.form_id
                && lineItemId == model.line_item_id
            ) {
                return true
            }
        }
        return false
    }

    /**
     * The first submitted id that matches wins. The template id is compared ignoring case. When
     * line_id is null, any line item of that template matches. If nothing matches, or the match
     * has no id, the result is an empty string.
     */
    private fun getSubmittedForm_id(
        form_id: String?,
        line_id: String?,
    ): String {
        if ((serviceOrder?.advance_submitted_forms_ids?.size ?: 0) > 0) {
            val submittedFormIds = serviceOrder?.advance_submitted_forms_ids
            if (submittedFormIds != null) {
                for (id: AdvanceFormId in submittedFormIds) {
                    if (line_id != null) {
                        if (id.template_id.equals(form_id, true) && id.service_order_item_id.equals(
                                line_id,
                                true
                            )
                        ) {
                            return id.id ?: ""
                        }
                    } else {
                        if (id.template_id.equals(form_id, true)) {
                            return id.id ?: ""
                        }
                    }
                }
            }
        }
        return ""
    }

    fun FetchFormSubmittedData(
        orderId: String?,
        submitted_form_id: String?,
        form_id: String?,
        line_id: String?,
    ) {
        // Previous orders never fetch submitted form data.
        if (Utils.isCustomerPreviousOrder()) {
            return
        }
        // Fetching is allowed only after the route has started or in read-only mode. Otherwise the
        // user is asked to start the route.
        if (cacheData?.routeStarted == true || Utils.isReadOnlyMode()) {
            val payload = AdvanceFormModel()
            payload.line_item_id = line_id
            payload.submitted_advance_form_id = submitted_form_id
            payload.form_id = form_id
            // If the manager or the order is null, the fetch is skipped with no message.
            serviceOrderManager?.let { manager ->
                serviceOrder?.let { order ->
                    FetchAdvanceFormTask(
                        this,
                        payload,
                        false,
                        order,
                        manager
                    ).execute()
                }
            }
        } else {
            Utils.showRouteDialog(
                this,
                resources.getString(R.string.route_not_started_title),
                resources.getString(R.string.want_to_start_route),
                false,
                startRouteInterface
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Reload the order after returning from an advance form
        if (advanceFormFlag && serviceOrderId != null) {
            // The flag is cleared before reloading, so each return from a form reloads the order
            // only once.
            advanceFormFlag = false
            serviceOrder = serviceOrderManager?.setContext(this)?.getServiceOrder(serviceOrderId)
        }
    }


    /**
     * The items are read off the main thread. updateData runs in onPostExecute, on the main
     * thread, after the progress dialog stops.
     */
    inner class CheckItemsTask(var context: Context) : AsyncTask<String, Void, Int>() {
        override fun onPreExecute() {
            customProgressDialog.start("")
        }

        override fun doInBackground(vararg strings: String): Int {
            downloadSignatureImageOnBackGround()
            serviceOrderItemsList = serviceOrder?.itemsWithoutDriverCode
            return 0
        }

        override fun onPostExecute(result: Int) {
            customProgressDialog.stop()
            updateData()
        }
    }

    inner class CustomListener(
        var number: EditText,
        private val dialog: Dialog,
        var skuCode: EditText?,
        var description: EditText?,
        var quantity: EditText,
        var position: Int,
        val editType: String,
        var amount: EditText,
        var palletEditText: EditText?,
        var categoryEditText: EditText?,
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            if (v.id == R.id.btn_no) {
                dialog.dismiss()
            } else if (v.id == R.id.btn_yes && (!Utils.isEmpty(number) || !Utils.isEmpty(quantity) || !Utils.isEmpty(
                    amount
                ))
            ) {
                if (Utils.isEmpty(number)
                    && Utils.isEmpty(amount)
                ) {
                    Toast.makeText(
                        this@ServiceOrderServicesScreen,
                        res?.getString(R.string.fill_all_details),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    dialog.dismiss()
                }
            } else {
                Toast.makeText(
                    this@ServiceOrderServicesScreen,
                    res?.getString(R.string.fill_all_details),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    fun showToastForScannedBarcode(msg: String) {
        Toast.makeText(
            this@ServiceOrderServicesScreen,
            res?.getString(R.string.scan_item_found1) + "\n" + msg,
            Toast.LENGTH_LONG
        ).show();
    }

    companion object {
    }
}
