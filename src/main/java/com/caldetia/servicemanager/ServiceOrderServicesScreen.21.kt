package com.caldetia.servicemanager

import android.app.Dialog
import android.content.Intent
import android.content.res.Resources
import android.os.Handler
import android.text.Html
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.caldetia.servicemanager.model.AdvanceFormModel
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderItems
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.room.dataAccess.AdvanceFormBufferDataAccess

// This file is one part of the class ServiceOrderServicesScreen. It holds the scan and form
// dialogs, the advanced form lookups and the required custom field check.
// Members used here and declared in other parts:
//   fun initiateScan()
//   private fun getSubmittedForm_id(form_id: String, line_id: String?): String
class ServiceOrderServicesScreen : AppCompatActivity() {

    private var serviceOrderId: String? = null
    private var serviceOrder: ServiceOrder? = null
    private var jobName = ""
    private var serviceOrderManager: ServiceOrderManager? = null
    private var description:EditText? = null
    private var advanceFormTemplates = ArrayList<AdvanceFormModel>()
    private var advanceFormFlag = false
    private var res: Resources? = null

    fun displayScanMultipleFoundDialog() {

        var dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.double_button_dialog_with_close)
        // The dialog can't be cancelled and the close button is hidden, so OK is the only way out,
        // and it always restarts the scan.
        dialog.setCancelable(false)

        val mPositiveBtn: Button = dialog.findViewById(R.id.positiveButton)
        val mNegativeBtn: Button = dialog.findViewById(R.id.negativeButton)
        val titleTxt: TextView = dialog.findViewById(R.id.titleTextView)
        val messageTxt: TextView = dialog.findViewById(R.id.messageTextView)
        val closeTxt: ImageButton = dialog.findViewById(R.id.close_btn)

        titleTxt.text = getString(R.string.scan_item_multiple_title)

        closeTxt.visibility = View.GONE
        val handler = Handler()
        closeTxt.setOnClickListener {
            initiateScan()
            // The scan starts first and the dialog is cancelled 100 ms later, not before.
            handler.postDelayed(Runnable {
                dialog.cancel()
            }, 100)
        }

        val msg = getString(R.string.scan_item_multiple_msg)
        messageTxt.text = msg
        mPositiveBtn.setOnClickListener {
            initiateScan()
            handler.postDelayed(Runnable {
                // The cancel runs 100 ms later, after the dialog may already be gone, so its
                // exception is only logged.
                try{
                    dialog.cancel()
                }catch (ex:Exception){
                    ex.printStackTrace()
                }
            }, 100)


        }
        mPositiveBtn.text = res?.getString(R.string.ok_text)
        mNegativeBtn.visibility = View.GONE

        try {
            dialog.show()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
    fun displayScanFormDialog(item: ServiceOrderItems) {
        var dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.double_button_dialog_with_close)
        // Not cancellable, so every way out goes through a handler that restarts the scan.
        dialog.setCancelable(false)

        val mPositiveBtn: Button = dialog.findViewById(R.id.positiveButton)
        val mNegativeBtn: Button = dialog.findViewById(R.id.negativeButton)
        val titleTxt: TextView = dialog.findViewById(R.id.titleTextView)
        val messageTxt: TextView = dialog.findViewById(R.id.messageTextView)
        val closeTxt: ImageButton = dialog.findViewById(R.id.close_btn)

        titleTxt.text = "${serviceOrder?.jobName} - ${serviceOrder?.getServiceOrderType()}"

        val handler = Handler()
        closeTxt.setOnClickListener {
            initiateScan()
            handler.postDelayed(Runnable {
                dialog.cancel()
            }, 100)
        }
        // Html.fromHtml turns the description's markup into plain text before the number, pallet
        // and serial parts are added.
        var htmlString = "${Html.fromHtml(item.description)}"

        if (item.numberString().length > 0) {
            htmlString = "$htmlString - ${item.numberString()}"
        }
        // Parsed as (length ?: 0) > 0, so a null pallet number counts as empty. Example:
        // description "Pump", number "12", pallet "P1", serial "S9" gives "Pump - 12 - P1:S9";
        // with no pallet it gives "Pump - 12 - S9".
        if (item.pallet_number?.length ?: 0 > 0) {
            htmlString = "$htmlString - ${item.pallet_number}"
            if (item.serial_number?.length ?: 0 > 0) {
                htmlString = "$htmlString:${item.serial_number}"
            }
        } else {
            if (item.serial_number?.length ?: 0 > 0) {
                htmlString = "$htmlString - ${item.serial_number}"
            }
        }

        val lineItemAdvancedFormsId = item.getLineItemAdvancedFormsId()

        // Only the first advanced form id is named; with no ids the message gets an empty form
        // name.
        val formName =
            if ((lineItemAdvancedFormsId?.size ?: 0) > 0) getAdvanceFormName("${lineItemAdvancedFormsId?.get(0)}") else ""

        val msg = getString(R.string.advanced_form_required, "$htmlString", formName)
        messageTxt.text = msg

        mPositiveBtn.setOnClickListener {
            initiateScan()
            handler.postDelayed(Runnable {
                dialog.cancel()
            }, 100)
        }
        mPositiveBtn.text = res?.getString(R.string.ok_text)
        mNegativeBtn.visibility = View.GONE

        mNegativeBtn.setOnClickListener {
            initiateScan()
            handler.postDelayed(Runnable {
                dialog.cancel()
            }, 100)
        }

        try {
            dialog.show()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }


    fun displayFormDialog(item: ServiceOrderItems) {
        var dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.double_button_dialog_with_close)
        dialog.setCancelable(true)

        val mPositiveBtn: Button = dialog.findViewById(R.id.positiveButton)
        val mNegativeBtn: Button = dialog.findViewById(R.id.negativeButton)
        val titleTxt: TextView = dialog.findViewById(R.id.titleTextView)
        val messageTxt: TextView = dialog.findViewById(R.id.messageTextView)
        val closeTxt: ImageButton = dialog.findViewById(R.id.close_btn)

        titleTxt.text = "${serviceOrder?.jobName} - ${serviceOrder?.getServiceOrderType()}"
        closeTxt.setOnClickListener {
            dialog.cancel()
        }

        var htmlString = "${Html.fromHtml(item.description)}"

        if (item.numberString().length > 0) {
            htmlString = "$htmlString - ${item.numberString()}"
        }


        if (item.pallet_number?.length ?: 0 > 0) {
            htmlString = "$htmlString - ${item.pallet_number}"
            if (item.serial_number?.length ?: 0 > 0) {
                htmlString = "$htmlString:${item.serial_number}"
            }
        } else {
            if (item.serial_number?.length ?: 0 > 0) {
                htmlString = "$htmlString - ${item.serial_number}"
            }
        }

        val formIds = item.getLineItemAdvancedFormsId()
        val notSubmittedAdvancedFormsId =
            getNotSubmittedAdvancedFormsId(formIds, item.item_id)

        val msgText = item.getFormNames(advanceFormTemplates, notSubmittedAdvancedFormsId)

        val msg = getString(R.string.advanced_form_required, "$htmlString", "$msgText")
        messageTxt.text = msg
        messageTxt.textAlignment = View.TEXT_ALIGNMENT_VIEW_START

        val formIdIndex = if (notSubmittedAdvancedFormsId.size > 0) {
            notSubmittedAdvancedFormsId[0]
        } else {
            formIds?.get(0)
        }
        var advanceFormName = getAdvanceFormName("$formIdIndex")
        val formName = Utils.getFormNameWithPalletSku(advanceFormName, item)
        mPositiveBtn.setOnClickListener {
            // Set before the form screen starts; the flag stays true after this dialog closes.
            advanceFormFlag = true
            dialog.cancel()
            val intent = Intent(
                this,
                AddAdvancedFormActivity::class.java
            )
            intent.putExtra("order_id", serviceOrderId)
            intent.putExtra("is_form_submitted", false)
            intent.putExtra("line_item_id", item.item_id)
            intent.putExtra(
                "template_id",
                "${if (notSubmittedAdvancedFormsId.size > 0) {
                    notSubmittedAdvancedFormsId[0]
                } else {
                    formIds?.get(0)
                }}")
            intent.putExtra("template_name", "$formName")
            startActivity(intent)

        }
        mPositiveBtn.text = res?.getString(R.string.ok_text)
        mNegativeBtn.visibility = View.GONE

        mNegativeBtn.setOnClickListener {
            dialog.cancel()
        }
        //Disable back button while default dialog show
        dialog.setOnKeyListener { p0, p1, p2 -> true }

        // Show the dialog after a short delay
        Handler().postDelayed(Runnable {
            dialog.show()
        }, 100)
    }
    /**
     * Keeps the order of formIds, so index 0 of the result is the earliest unsubmitted form. An
     * empty formIds gives an empty list.
     */
    fun getNotSubmittedAdvancedFormsId(
        formIds: ArrayList<Int>,
        line_id: String?
    ): ArrayList<Int> {
        var list = ArrayList<Int>()
        for (formId in formIds) {
            if (!isFormSubmitted(formId.toString(), line_id)) {
                list.add(formId)
            }
        }
        return list
    }

    /**
     * The order's own forms are checked first, then forms still in the local buffer for this
     * order, then getSubmittedForm_id. The first two match on form id alone, so a form submitted
     * for any line counts for every line; only the last check uses line_id.
     */
    private fun isFormSubmitted(formId: String, line_id: String?): Boolean {
        var advanceForms = serviceOrder?.advanceForms ?: arrayListOf()
        for (advanceForm in advanceForms) {
            if (formId == advanceForm.getForm_id()) {
                return true
            }
        }
        var advanceBufferForms =
            AdvanceFormBufferDataAccess.getByOrderId("$serviceOrderId")
        for (advanceBufferForm in advanceBufferForms) {
            if (formId == advanceBufferForm.getForm_id()) {
                return true
            }
        }
        val line_ids = getSubmittedForm_id(formId, line_id)
        return line_ids.length > 0
    }

    fun displayOrderFormDialog(list: List<Int>) {
        var dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.double_button_dialog_with_close)
        dialog.setCancelable(true)

        val mPositiveBtn: Button = dialog.findViewById(R.id.positiveButton)
        val mNegativeBtn: Button = dialog.findViewById(R.id.negativeButton)
        val titleTxt: TextView = dialog.findViewById(R.id.titleTextView)
        val messageTxt: TextView = dialog.findViewById(R.id.messageTextView)
        val closeTxt: ImageButton = dialog.findViewById(R.id.close_btn)

        titleTxt.text = "${serviceOrder?.jobName} - ${serviceOrder?.getServiceOrderType()?.uppercase()}"
        closeTxt.setOnClickListener {
            dialog.cancel()
        }
        // Each form name goes on its own bullet line, e.g. ids [3, 7] give "\n• <name of 3>\n•
        // <name of 7>".
        var desc = ""
        for (formId in list) {
            desc += "\n" + "\u2022 " + Utils.getAdvanceFormName(formId.toString(), serviceOrderManager)
        }
        val msg = getString(R.string.order_advanced_form_required, "${desc.removeSuffix(" , ")}")
        messageTxt.text = msg
        messageTxt.textAlignment = View.TEXT_ALIGNMENT_VIEW_START

        mPositiveBtn.setOnClickListener {
            // The order is saved before the form screen starts.
            serviceOrderManager?.save(serviceOrder)
            advanceFormFlag = true
            dialog.cancel()
            val intent = Intent(
                this,
                AddAdvancedFormActivity::class.java
            )
            intent.putExtra("order_id", serviceOrderId)
            intent.putExtra("is_form_submitted", false)
            intent.putExtra("order_level", true)
            // The list must not be empty; only its first form is opened, and the rest are just
            // listed in the message.
            intent.putExtra("template_id", "${list[0]}")
            startActivity(intent)

        }
        mPositiveBtn.text = res?.getString(R.string.ok_text)
        mNegativeBtn.visibility = View.GONE

        mNegativeBtn.setOnClickListener {
            dialog.cancel()
        }
        //Disable back button while default dialog show
        dialog.setOnKeyListener { p0, p1, p2 -> true }

        // Show the dialog after a short delay
        Handler().postDelayed(Runnable {
            dialog.show()
        }, 100)
    }

    /**
     * Informational only: every button and the close icon just cancel the dialog.
     */
    fun displaySubmitMsgDialog() {
        var dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.double_button_dialog_with_close)
        dialog.setCancelable(true)

        val mPositiveBtn: Button = dialog.findViewById(R.id.positiveButton)
        val mNegativeBtn: Button = dialog.findViewById(R.id.negativeButton)
        val titleTxt: TextView = dialog.findViewById(R.id.titleTextView)
        val messageTxt: TextView = dialog.findViewById(R.id.messageTextView)
        val closeTxt: ImageButton = dialog.findViewById(R.id.close_btn)

        titleTxt.text = ""

        closeTxt.setOnClickListener {
            dialog.cancel()
        }

        val msg = res?.getString(R.string.submit_advance_form)
        messageTxt.text = msg
        mPositiveBtn.setOnClickListener {
            dialog.cancel()
        }

        mPositiveBtn.text = res?.getString(R.string.ok_text)
        mNegativeBtn.visibility = View.GONE

        mNegativeBtn.setOnClickListener {
            dialog.cancel()
        }
        //Disable back button while default dialog show
        dialog.setOnKeyListener { p0, p1, p2 -> true }


        try {
            dialog.show()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Reads the templates from the database on every call. Returns "" when there is no manager, no
     * template has this id, or the template has no name.
     */
    fun getAdvanceFormName(form_id: String): String {
        var forms: ArrayList<AdvanceFormModel>? =
            serviceOrderManager?.fetchAdvancedFormTemplatesFromDb()
        forms?.let {
            for (form in forms) {
                if (form.getForm_id() == form_id) {
                    return form.getForm_name() ?: ""
                }
            }
        }
        return ""
    }

    /**
     * Returns true when the order is null or has no custom fields. Stops at the first field that
     * fails, shows one error naming it and returns false.
     */
    fun checkDataForRequiredCustomField(): Boolean {
        var isAllRequiredDataAdded = true
        serviceOrder?.getCombinedCustomFieldArrayList()?.forEach {
            // The required flag is compared to "true" ignoring case, so "TRUE" also marks a field
            // required.
            if (it.getRequired().equals("true", true)) {
                System.out.println(
                    "**********Text :" + it.getField_name() + " getValue :" + it.getValue())
                // A value counts as filled only when it is non-empty and not the dropdown prompt
                // text, compared ignoring case; a dropdown left on its prompt fails.
                if (it.getValue()?.length ?: 0 > 0 && !it.getValue().equals(res?.getString(R.string.customFields_dropdownprompt), true)) {
                    isAllRequiredDataAdded = true
                } else {
                    isAllRequiredDataAdded = false
                    System.out.println("*************Custom filed Name :" + it.getField_name())
                    System.out.println("**********Value :" + it.getValue())

                    Utils.showErrorMessage(
                        this, res?.getString(R.string.custom_filed_miss), res?.getString(R.string.pls_add) + " " + it.getField_name()
                    )
                    return isAllRequiredDataAdded
                }
            }else if (it.getField_name().equals("Contact-free", true)){
                if (it.getValue()?.length ?: 0 > 0 && !it.getValue().equals(res?.getString(R.string.customFields_dropdownprompt), true)) {
                    isAllRequiredDataAdded = true
                } else {
                    isAllRequiredDataAdded = false
                    System.out.println("*************Custom filed Name :" + it.getField_name())
                    System.out.println("**********Value :" + it.getValue())

                    Utils.showErrorMessage(
                        this, res?.getString(R.string.custom_filed_miss), res?.getString(R.string.pls_add) + " " + it.getField_name()
                    )
                    return isAllRequiredDataAdded
                }
            }
        }
        return isAllRequiredDataAdded
    }

    companion object
}
