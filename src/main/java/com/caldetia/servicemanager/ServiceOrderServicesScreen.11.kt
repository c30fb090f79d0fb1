package com.caldetia.servicemanager

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Resources
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.caldetia.servicemanager.model.FormTemplate
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.room.entity.MobileStopDelayOptionDb

class ServiceOrderServicesScreen : AppCompatActivity() {

    private var serviceOrder: ServiceOrder? = null
    private var jobName = ""
    private var serviceOrderManager: ServiceOrderManager? = null
    private var cacheData: CacheData? = null
    private var res: Resources? = null

    companion object

    private fun onFinishDialog() {
        if (serviceOrder != null && !isFinishing) {
            val dialog = Dialog(this, R.style.CustomDialogTheme)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.double_button_dialog_with_close)
            dialog.setCancelable(true)
            val btnOk = dialog.findViewById(R.id.positiveButton) as Button
            val btnNo = dialog.findViewById(R.id.negativeButton) as Button
            val statusTextView = dialog.findViewById(R.id.titleTextView) as TextView
            val detailTextView = dialog.findViewById(R.id.messageTextView) as TextView
            val closeBtn = dialog.findViewById(R.id.close_btn) as ImageButton
            // A null jobName prints as "null" in the title.
            statusTextView.text = serviceOrder?.jobName + "- " + res?.getString(R.string.text_finish)
            detailTextView.text = res?.getString(R.string.text_job_finish)
            closeBtn.setOnClickListener { dialog.cancel() }
            btnOk.setOnClickListener {
                callFinishEvent()
                dialog.cancel()
                // The contact-free confirmation entry is removed even when callFinishEvent diverts
                // to the picture, delay or forms dialog instead of sending finish.
                serviceOrder?.id?.let { orderId ->
                    cacheData?.removeOrderIdContactFreeConfirm(orderId)
                }
            }
            btnNo.setOnClickListener { dialog.cancel() }
            // Returning true for the back key consumes it, so back never closes this dialog
            // despite setCancelable(true); only the close, OK and No buttons dismiss it.
            dialog.setOnKeyListener { arg0: DialogInterface?, keyCode: Int, arg2: KeyEvent? -> keyCode == KeyEvent.KEYCODE_BACK }
            // show() can throw if the activity window is gone. The exception is only printed, and
            // no dialog appears.
            try {
                dialog.show()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    private fun onContactFreeFinishDialog() {
        // The required-form dialog appears only when forms are enabled and advanced forms are
        // explicitly false. A null cacheData goes straight to the finish dialog.
        if (checkIfFormSubmissionRequired()) {
            if (cacheData?.formsEnabled == true) {
                if (cacheData?.enableAdvanceForms == false) {
                    showDialogForRequiredForm()
                    return
                }
            }
        }
        onFinishDialog()

    }

    /**
     * Returns true when any required template has no submitted form with the same formTemplateId.
     * For example, templates A (required) and B with forms [B] gives true, and forms [A] gives
     * false. Null templates give false.
     */
    fun checkIfFormSubmissionRequired(): Boolean {
        val formTemplates: List<FormTemplate>? = serviceOrderManager?.fetchFormTemplatesFromDb()
        if (formTemplates != null) {
            for (i in formTemplates.indices) {
                if (formTemplates[i].isRequired) {
                    // A required template with no submitted forms at all means a form is missing
                    val formIndices = serviceOrder?.forms?.indices
                    if (formIndices == null || formIndices.isEmpty()) return true
                    for (j in formIndices) {
                        if (serviceOrder?.forms?.let {
                                it[j]
                            }?.formTemplateId?.equals(formTemplates[i].formTemplateId) == true) {
                            break
                        }
                        // Reaching the last index without the break means no form matched this
                        // required template.
                        if (j == formIndices.last) return true
                    }

                }

            }
        }
        return false
    }

    fun showDialogForRequiredForm() {
        val formName: List<String> = getRequiredFormsName()
        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.double_button_dialog_with_close)
        dialog.setCancelable(false)
        val btnOk = dialog.findViewById<Button>(R.id.positiveButton)
        val btnNo = dialog.findViewById<Button>(R.id.negativeButton)
        val statusTextView = dialog.findViewById<TextView>(R.id.titleTextView)
        val detailTextView = dialog.findViewById<TextView>(R.id.messageTextView)
        val closeBtn = dialog.findViewById<ImageButton>(R.id.close_btn)
        statusTextView.text = res?.getString(R.string.details_required_form_title)
        detailTextView.text = TextUtils.join(",", formName)
        closeBtn.setOnClickListener { dialog.cancel() }
        btnNo.visibility = View.GONE
        btnOk.text = resources.getString(R.string.dialog_ok)
        val activity: ServiceOrderServicesScreen = this
        btnOk.setOnClickListener {
            val formTempId = checkAvailableFormInCache()
            // With no matching forms in cache, OK only closes the dialog and nothing is finished.
            if (formTempId.size > 0) {
                if (Utils.isInternetAvailable(activity)) {
                    val formTempId_string = TextUtils.join(",", formTempId)
                    getRequiredFormsFromServer(activity, formTempId_string).execute()
                } else {
                    Utils.showErrorMessage(activity,
                        res?.getString(R.string.event_details_alert_req_form),
                        res?.getString(R.string.event_details_alert_network))
                    // When offline, the error is shown and the finish dialog still opens.
                    onFinishDialog()
                }
            }
            dialog.cancel() }
        // Every key is consumed, so this dialog closes only through its buttons.
        dialog.setOnKeyListener { arg0: DialogInterface?, keyCode: Int, arg2: KeyEvent? -> true }
        try {
            dialog.show()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Checks run in order: mandatory picture, then delay reason, then advanced forms. Each earlier
     * check that fires shows a dialog and stops the finish.
     */
    fun callFinishEvent() {

        // A null images list does not trigger the picture requirement; only an empty one does.
        if (cacheData !=null && cacheData!!.mandatoryPictureRequired && serviceOrder !=null && serviceOrder!!.images !=null
            && serviceOrder!!.images!!.size == 0){
            showPictureRequiredDialog()
            return
        }
        if (cacheData?.enableMobileDelayReason == true) {
            val isOrderDelay = Utils.checkOrderDelayed(serviceOrder?.time_window_end, serviceOrderManager)
            if (isOrderDelay) {
                showDelayedReason()
                return
            }

        }
        if (cacheData?.enableAdvanceForms  == true) {
            checkAdvanceFormSubmitted("finish", 0)
        } else {
            UpdateServiceOrderEvent(this, "finish").execute("")
        }
    }

    private fun checkAdvanceFormSubmitted(event_type: String, buttonClicked: Int) {
        // Throws if serviceOrder is null or returns no list.
        val advancedFormsId: MutableList<Int> = serviceOrder?.getOrderAdvancedFormsId(event_type)!!
        val availabeFormsId: MutableList<Int> = mutableListOf()
        if (advancedFormsId.size > 0) {
            for (formId in advancedFormsId) {
                if (!isOrderFormSubmitted(formId.toString())) {
                    availabeFormsId.add(formId)
                }
            }
        }
        // Only forms not yet submitted are offered. When all are submitted, the event is sent
        // directly.
        if (availabeFormsId.size > 0) {
            displayOrderFormDialog(availabeFormsId.toList())

        } else {
            UpdateServiceOrderEvent(this, event_type).execute("")
        }
    }

    private fun showDelayedReason() {
        if (serviceOrder != null) {
            val dialog = Dialog(this, R.style.CustomDialogTheme)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.delayed_reason_dialog_new)
            dialog.setCancelable(false)
            val btnYes = dialog.findViewById<Button>(R.id.status_dialog_btn_yes)
            val delayedMsg = dialog.findViewById<TextView>(R.id.status_dialog_msg_text)
            val delayedErrorMsg = dialog.findViewById<TextView>(R.id.delayed_error_txt)
            val errorReturnCodeLayout = dialog.findViewById(R.id.error_returncode_layout) as LinearLayout
            val spinner = dialog.findViewById(R.id.spinner) as Spinner
            val spinnerFrame = dialog.findViewById(R.id.spinnerframe) as FrameLayout
            val textviewSpinner = dialog.findViewById(R.id.textviewSpinner) as TextView
            val returncodeContainer = dialog.findViewById(R.id.returnCodeContainer) as LinearLayout
            val closeBtn = dialog.findViewById<ImageButton>(R.id.close_btn)
            textviewSpinner.text = res?.getString(R.string.delayed_reason)
            delayedMsg.text = resources.getString(R.string.delayed_msg, serviceOrder?.number,
                serviceOrder?.time_window_start, serviceOrder?.time_window_end)
            delayedErrorMsg.text = resources.getString(R.string.delayed_error_msg,
              serviceOrder?.number)
            var items: Array<String?>? = null
            val rows: List<MobileStopDelayOptionDb>? = serviceOrderManager?.fetchMobileStopDelayOptionsFromDb()
            if (rows == null || rows.size == 0) {
                returncodeContainer.visibility = View.GONE
            } else {
                // One extra slot holds the leading "None" entry. For example, 3 rows give 4 items,
                // with "None" at 0 and the rows at 1..3.
                items = arrayOfNulls(rows.size + 1)
                if (rows.size > 0) {
                    returncodeContainer.visibility = View.VISIBLE
                    items[0] = "None"
                    var index = 0
                    for (row in rows) {
                        // Pre-increment places the first row at index 1, after "None".
                        items[++index] = row.name
                    }
                    spinnerFrame.setOnClickListener {
                        dialDelayReason(textviewSpinner, spinner, errorReturnCodeLayout, returncodeContainer)
                    }
                }
            }
            if (items != null) {
                // Preselects the first entry whose text is exactly empty. If none exists, the
                // spinner and label keep their defaults.
                var position = -1
                for (j in items.indices) {
                    if (items[j] != "") continue
                    position = j
                    break
                }
                if (position > -1) {
                    spinner.setSelection(position)
                    textviewSpinner.text = items[position]
                }
            }
            closeBtn.setOnClickListener { dialog.cancel() }
            val activity: ServiceOrderServicesScreen = this
            btnYes.setOnClickListener {
                var isValidOption = true
                var selected_returnCode: String? = null
                try {
                    // With no delay options, validation is skipped, and getMobileStopDelayOptionId
                    // receives null.
                    if (rows != null && rows.size != 0) {
                        selected_returnCode = textviewSpinner.text.toString()
                        if (selected_returnCode.length > 0) {
                            // The placeholder label or "None" counts as no choice. The error
                            // layout is shown and the dialog stays open.
                            if (selected_returnCode.equals(res?.getString(R.string.delayed_reason),
                                    ignoreCase = true) || selected_returnCode.equals("None",
                                    ignoreCase = true)
                            ) {
                                isValidOption = false
                            }
                        } else {
                            isValidOption = false
                        }
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    dialog.dismiss()
                    return@setOnClickListener
                }
                if (isValidOption) {
                    val return_code_value = getMobileStopDelayOptionId(selected_returnCode)
                    UpdateServiceOrderEvent(activity,
                        "finish",
                        return_code_value).execute("")
                    dialog.dismiss()
                } else {
                    errorReturnCodeLayout.visibility = View.VISIBLE
                }
            }
            // All keys are consumed, so the dialog leaves only through the yes or close button.
            dialog.setOnKeyListener { arg0: DialogInterface?, keyCode: Int, arg2: KeyEvent? -> true }
            dialog.show()
        }
    }
}
