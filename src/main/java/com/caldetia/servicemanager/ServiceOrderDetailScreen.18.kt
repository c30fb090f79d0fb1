package com.caldetia.servicemanager

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Resources
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import com.caldetia.servicemanager.model.ServiceOrderItems
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.model.SurveyQuestions

/**
 * Screen for one service order. Its finish dialog decides whether the job can be finished or needs
 * COD details, a signature, a survey or line-item checks first.
 */
class ServiceOrderDetailScreen : ServiceOrderBase() {

    // Variables
    var cacheData: CacheData? = null
    private var showCodPopup: Boolean = false
    private var jobName: TextView? = null
    /**
     * An empty list is read as the order having no line items in the contact-free checks.
     */
    private var serviceOrderItemsList : java.util.ArrayList<ServiceOrderItems> = java.util.ArrayList()

    /**
     * When null, every message and label below is set to null, and TextView shows null text as
     * empty.
     */
    private var res: Resources? = null
    internal var serviceOrderManager: ServiceOrderManager? =null
    /**
     * When true, the finish dialog shows the undelivered message with confirm and cancel labels.
     */
    private var undelivered = false
    private var cod_note : String = ""

    // Builds and shows the finish-job dialog and picks its message and buttons
    // from the order's state and the cached settings.
    private fun onFinishButtonClicked() {
        // Nothing is shown when there is no current order.
        if (serviceOrder != null) {
            val dialog = Dialog(this, R.style.CustomDialogTheme)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.double_button_dialog_with_close)
            dialog.setCancelable(true)
            val positiveButton = dialog.findViewById<Button>(R.id.positiveButton)
            val negativeButton = dialog.findViewById<Button>(R.id.negativeButton)
            val titleTextView = dialog.findViewById<TextView>(R.id.titleTextView)
            val messageTextView = dialog.findViewById<TextView>(R.id.messageTextView)
            val closeButton = dialog.findViewById<ImageButton>(R.id.close_btn)
            closeButton.setOnClickListener({ dialog.cancel() })


            titleTextView.text = ((serviceOrder?.jobName + " - "  + serviceOrder?.getServiceOrderType()))
            closeButton.setOnClickListener {
                dialog.cancel()
            }

            // Each case sets the message and buttons and then leaves this block.
            run to_finish@{
                if(cacheData != null && cacheData!!.getEnableContactFreeDelivery()) {
                    if (serviceOrder != null && serviceOrder!!.isFullyChecked
                        && checkContactLessRequiredCustomField()) {
                        // Elvis binds tighter than >, so a null cod counts as length 0. An empty,
                        // null or non-numeric cod gives 0.0; "12.50" gives 12.5.
                        val codValue = (if (serviceOrder?.cod?.length ?: 0 > 0 && Utils.isNumeric(serviceOrder?.cod)) java.lang.Double.valueOf(serviceOrder?.cod) else 0.0)
                        println("*********Cod value :" + codValue)
                        // The collected amount and the expected cod are compared as text, so the
                        // collected amount's string form must equal cod exactly for this prompt to
                        // be skipped.
                        if(cacheData != null && cacheData!!.getEnablePrivateFleet() && cacheData != null && cacheData!!.getEnableCOD() && serviceOrder?.cod_collected_amount.toString() != serviceOrder?.cod) {

                            messageTextView.text = res?.getString(R.string.enter_cod_details)

                            positiveButton.setOnClickListener {
                                // The COD prompt offers only an OK that clears the flag and closes
                                // the dialog, and the job is not finished.
                                showCodPopup = false;
                                dialog.cancel()
                            }

                            positiveButton.text = res?.getString(R.string.editable_dialog_ok )

                            // Hiding the negative button leaves OK and the close button as the
                            // only choices on the COD prompt.
                            negativeButton.visibility = View.GONE

                            return@to_finish
                        }
                        else if (cacheData != null && !cacheData!!.getEnablePrivateFleet() && serviceOrder?.cod != null && serviceOrder?.cod?.length ?: 0 > 0 && codValue > 0  && (serviceOrder?.cod_note?.isEmpty() ?: false) && cacheData != null && cacheData!!.getEnableCOD()) {

                            messageTextView.text = res?.getString(R.string.enter_cod_details)

                            positiveButton.setOnClickListener {
                                showCodPopup = false;
                                dialog.cancel()
                            }

                            positiveButton.text = res?.getString(R.string.editable_dialog_ok )

                            negativeButton.visibility = View.GONE

                            return@to_finish
                        }
                        if(undelivered){
                            // An undelivered job can finish only after the contact-free
                            // confirmation is recorded for this order id. Otherwise the driver is
                            // sent back to the line items.
                            if(cacheData != null && cacheData!!.getOrderIdContactFreeConfirm(serviceOrder?.getId())){
                                messageTextView.text = res?.getString(R.string.undelivered_job_finish)
                                closeButton.visibility = View.VISIBLE
                                positiveButton.text = res?.getString(R.string.exit_dialog_confirm)
                                negativeButton.text = res?.getString(R.string.exit_dialog_cancel)
                                // The undelivered case relabels both buttons, so confirm finishes
                                // the job and cancel only closes the dialog.
                                positiveButton.setOnClickListener { view ->

                                    callFinishEvent()
                                    dialog.cancel()
                                }
                            } else {
                                messageTextView.text = res?.getString(R.string.please_confirm_line_items)

                                positiveButton.setOnClickListener {

                                    // The services screen is started first, then this screen is
                                    // left through backButtonClicked, and then the dialog is
                                    // closed.
                                    toStartActivity("com.caldetia.servicemanager.service_order_services")
                                    backButtonClicked()
                                    dialog.cancel()
                                }
                            }

                        }else if(serviceOrderItemsList.size == 0 && isContactLessRequiredCustomFieldSelectedNo()){
                            // Questions are looked up by client id when client-based surveys are
                            // enabled and by dispatch account id otherwise.
                            var surveyQuestions:java.util.ArrayList<SurveyQuestions>? = arrayListOf<SurveyQuestions>()
                            if(cacheData != null && cacheData!!.isClientBasedSurveyEnabled()){
                                surveyQuestions  = serviceOrderManager?.getSurveyQuestions(cacheData?.getBusinessSurveyQuestions(), serviceOrder?.getClient_id())
                            }else{
                                surveyQuestions  = serviceOrderManager?.getSurveyQuestions(cacheData?.getBusinessSurveyQuestions(), serviceOrder?.getDispatch_account_id())
                            }
                            // A null lookup is treated as no questions, so the survey prompt below
                            // is not offered.
                            if(surveyQuestions == null) surveyQuestions =  arrayListOf<SurveyQuestions>()

                            // A null or empty signatureUrl counts as no signature, and the
                            // signature must come before the survey or the finish.
                            if(serviceOrder?.signatureUrl != null && (serviceOrder?.signatureUrl?.length?:0) > 0) {
                                // The survey is offered only when it is enabled for the order,
                                // customer pickup is off, no sibling order has taken, declined or
                                // saved it, it is not email-only, and there are questions. A null
                                // cacheData counts as pickup off and email-only off.
                                if(Utils.isSurveyEnabled(serviceOrder) &&
                                    (cacheData == null || !cacheData!!.getEnableCustomerPickup()) &&
                                    serviceOrder?.surveyTakenOrDeclinedOrSavedByAnySibling(this) !=true
                                        && (cacheData == null || !cacheData!!.getEmailOnlySurvey())
                                        && surveyQuestions.isNotEmpty()){

                                    messageTextView.text = res?.getString(R.string.please_take_survey)
                                    positiveButton.setOnClickListener {

                                        surveyButtonClicked()
                                        dialog.cancel()
                                    }
                                } else if (cacheData != null && cacheData!!.getEnableCustomerPickup()) {
                                    messageTextView.text = res?.getString(R.string.text_job_finish)
                                    closeButton.visibility = View.VISIBLE
                                    positiveButton.setOnClickListener {
                                        callFinishEvent()
                                        dialog.cancel()
                                    }
                                }else{
                                    messageTextView.text = res?.getString(R.string.text_job_finish)
                                    closeButton.visibility = View.VISIBLE
                                    positiveButton.setOnClickListener {
                                        callFinishEvent()
                                        dialog.cancel()
                                    }
                                }

                            } else {

                                messageTextView.text = res?.getString(R.string.please_take_signature)
                                positiveButton.setOnClickListener {
                                    goToSignatureScreen()
                                    dialog.cancel()
                                }

                            }
                        }
                        else if(cacheData != null && cacheData!!.getOrderIdContactFreeConfirm(serviceOrder?.getId()) || serviceOrderItemsList.size == 0){

                            if(isContactLessRequiredCustomFieldSelectedNo()){
                                var surveyQuestions:java.util.ArrayList<SurveyQuestions>? = arrayListOf<SurveyQuestions>()
                                if(cacheData != null && cacheData!!.isClientBasedSurveyEnabled()){
                                    surveyQuestions  = serviceOrderManager?.getSurveyQuestions(cacheData?.getBusinessSurveyQuestions(), serviceOrder?.getClient_id())
                                }else{
                                    surveyQuestions  = serviceOrderManager?.getSurveyQuestions(cacheData?.getBusinessSurveyQuestions(), serviceOrder?.getDispatch_account_id())
                                }
                                if(surveyQuestions == null) surveyQuestions =  arrayListOf<SurveyQuestions>()

                                if(serviceOrder?.signatureUrl != null && (serviceOrder?.signatureUrl?.length?:0) > 0) {
                                    if(Utils.isSurveyEnabled(serviceOrder) &&
                                        (cacheData == null || !cacheData!!.getEnableCustomerPickup()) &&
                                        serviceOrder?.surveyTakenOrDeclinedOrSavedByAnySibling(this) !=true
                                            && (cacheData == null || !cacheData!!.getEmailOnlySurvey())
                                            && surveyQuestions.isNotEmpty()){

                                        messageTextView.text = res?.getString(R.string.please_take_survey)
                                        positiveButton.setOnClickListener {

                                            surveyButtonClicked()
                                            dialog.cancel()
                                        }
                                    }else if (cacheData != null && cacheData!!.getEnableCustomerPickup()) {
                                        messageTextView.text = res?.getString(R.string.text_job_finish)
                                        closeButton.visibility = View.VISIBLE
                                        positiveButton.setOnClickListener {
                                            callFinishEvent()
                                            dialog.cancel()
                                        }
                                    }else{
                                        messageTextView.text = res?.getString(R.string.text_job_finish)
                                        closeButton.visibility = View.VISIBLE
                                        positiveButton.setOnClickListener {
                                            callFinishEvent()
                                            dialog.cancel()
                                        }
                                    }

                                } else {

                                    messageTextView.text = res?.getString(R.string.please_take_signature)
                                    positiveButton.setOnClickListener {
                                        goToSignatureScreen()
                                        dialog.cancel()
                                    }

                                }
                            }else{
                                messageTextView.text = res?.getString(R.string.text_job_finish)
                                closeButton.visibility = View.VISIBLE
                                positiveButton.setOnClickListener {
                                    callFinishEvent()
                                    dialog.cancel()
                                }
                            }

                        }
                        else {
                            messageTextView.text = res?.getString(R.string.please_confirm_line_items)

                            positiveButton.setOnClickListener {

                                toStartActivity("com.caldetia.servicemanager.service_order_services")
                                backButtonClicked()
                                dialog.cancel()
                            }
                        }
                    } else if (checkContactLessRequiredCustomField()) {
                        if(isContactLessRequiredCustomFieldSelectedNo()){
                            messageTextView.text = res?.getString(R.string.please_take_signature)
                        } else {
                            messageTextView.text = res?.getString(R.string.please_confirm_line_items)
                        }

                        positiveButton.setOnClickListener {

                            toStartActivity("com.caldetia.servicemanager.service_order_services")
                            backButtonClicked()
                            dialog.cancel()
                        }
                    } else {
                        messageTextView.text = res?.getString(R.string.please_check_line_items_contact_less )

                        positiveButton.setOnClickListener {

                            dialog.cancel()
                        }
                    }

                }
                else {
                    // With signatures disabled there is no signature or survey step, only the COD
                    // checks and then the finish.
                    if(cacheData != null && cacheData!!.getDisableSignature()){
                        if(serviceOrder != null && serviceOrder!!.isFullyChecked){
                            val codValue = (if (serviceOrder?.cod?.length ?: 0 > 0 && Utils.isNumeric(serviceOrder?.cod)) java.lang.Double.valueOf(serviceOrder?.cod) else 0.0)
                            println("*********Cod value :" + codValue)
                            // Unlike the contact-free branch, an empty cod string is excluded here
                            // before the collected amount is compared.
                            if(cacheData != null && cacheData!!.getEnablePrivateFleet() && serviceOrder?.cod != "" && cacheData != null && cacheData!!.getEnableCOD() && serviceOrder?.cod_collected_amount.toString() != serviceOrder?.cod) {

                                messageTextView.text = res?.getString(R.string.enter_cod_details)

                                positiveButton.setOnClickListener {
                                    showCodPopup = false;
                                    dialog.cancel()
                                }

                                positiveButton.text = res?.getString(R.string.editable_dialog_ok )

                                negativeButton.visibility = View.GONE

                                return@to_finish
                            }
                            if(cacheData != null && !cacheData!!.getEnablePrivateFleet() && serviceOrder?.cod != null && serviceOrder?.cod?.length ?: 0 > 0 && codValue > 0  && (serviceOrder?.cod_note?.isEmpty() ?: false) && cacheData != null && cacheData!!.getEnableCOD()) {

                                messageTextView.text = res?.getString(R.string.enter_cod_details)

                                positiveButton.setOnClickListener {
                                    showCodPopup = false;
                                    dialog.cancel()
                                }

                                positiveButton.text = res?.getString(R.string.editable_dialog_ok )

                                negativeButton.visibility = View.GONE

                                return@to_finish
                            }
                            if(undelivered){
                                messageTextView.text = res?.getString(R.string.undelivered_job_finish)
                                closeButton.visibility = View.VISIBLE
                                positiveButton.text = res?.getString(R.string.exit_dialog_confirm)
                                negativeButton.text = res?.getString(R.string.exit_dialog_cancel)
                                positiveButton.setOnClickListener { view ->

                                    callFinishEvent()
                                    dialog.cancel()
                                }
                            }
                            else{
                                messageTextView.text = res?.getString(R.string.text_job_finish)
                                closeButton.visibility = View.VISIBLE
                                positiveButton.setOnClickListener {
                                    callFinishEvent()
                                    dialog.cancel()
                                }
                            }
                        } else {
                            // The order is not fully checked, so the driver is sent to the
                            // services screen before finishing.
                            messageTextView.text = res?.getString(R.string.please_check_line_items)

                            positiveButton.setOnClickListener {

                                toStartActivity("com.caldetia.servicemanager.service_order_services")
                                backButtonClicked()
                                dialog.cancel()
                            }
                        }


                    } else {

                        var surveyQuestions:java.util.ArrayList<SurveyQuestions>? = arrayListOf<SurveyQuestions>()
                        if(cacheData != null && cacheData!!.isClientBasedSurveyEnabled()){
                            surveyQuestions  = serviceOrderManager?.getSurveyQuestions(cacheData?.getBusinessSurveyQuestions(), serviceOrder?.getClient_id())
                        }else{
                            surveyQuestions  = serviceOrderManager?.getSurveyQuestions(cacheData?.getBusinessSurveyQuestions(), serviceOrder?.getDispatch_account_id())
                        }
                        if(surveyQuestions == null) surveyQuestions =  arrayListOf<SurveyQuestions>()

                        if(serviceOrder?.signatureUrl != null && (serviceOrder?.signatureUrl?.length?:0) > 0) {
                            if(Utils.isSurveyEnabled(serviceOrder) &&
                                (cacheData == null || !cacheData!!.getEnableCustomerPickup()) &&
                                serviceOrder?.surveyTakenOrDeclinedOrSavedByAnySibling(this) !=true
                                && (cacheData == null || !cacheData!!.getEmailOnlySurvey())
                                && surveyQuestions.isNotEmpty()){

                                messageTextView.text = res?.getString(R.string.please_take_survey)
                                positiveButton.setOnClickListener {

                                    surveyButtonClicked()
                                    dialog.cancel()
                                }
                            }else if (cacheData != null && cacheData!!.getEnableCustomerPickup()) {

                                if(undelivered){
                                    messageTextView.text = this.res?.getString(R.string.undelivered_job_finish)
                                    closeButton.visibility = View.VISIBLE
                                    positiveButton.text = res?.getString(R.string.exit_dialog_confirm)
                                    negativeButton.text = res?.getString(R.string.exit_dialog_cancel)
                                    positiveButton.setOnClickListener { view ->

                                        callFinishEvent()
                                        dialog.cancel()
                                    }
                                }
                                else{
                                    messageTextView.text = res?.getString(R.string.text_job_finish)
                                    closeButton.visibility = View.VISIBLE
                                    positiveButton.setOnClickListener {
                                        callFinishEvent()
                                        dialog.cancel()
                                    }
                                }

                            }
                            else{
                                // The COD checks here run only when the survey is not offered and
                                // customer pickup is off.
                                val codValue = (if (serviceOrder?.cod?.length ?: 0 > 0 && Utils.isNumeric(serviceOrder?.cod)) java.lang.Double.valueOf(serviceOrder?.cod) else 0.0)
                                println("*********Cod value :" + codValue)
                                println("********COD notes length :" + serviceOrder?.cod_note)
                                if(cacheData != null && cacheData!!.getEnablePrivateFleet() && serviceOrder?.cod != "" && cacheData != null && cacheData!!.getEnableCOD() && serviceOrder?.cod_collected_amount.toString() != serviceOrder?.cod) {

                                    messageTextView.text = res?.getString(R.string.enter_cod_details)

                                    positiveButton.setOnClickListener {
                                        showCodPopup = false;
                                        dialog.cancel()
                                    }

                                    positiveButton.text = res?.getString(R.string.editable_dialog_ok )

                                    negativeButton.visibility = View.GONE

                                    return@to_finish
                                }
                                if(cacheData != null && !cacheData!!.getEnablePrivateFleet() && serviceOrder?.cod != null && serviceOrder?.cod?.length ?: 0 > 0 && codValue > 0  && (serviceOrder?.cod_note?.isEmpty() ?: false) && cacheData != null && cacheData!!.getEnableCOD()) {

                                    messageTextView.text = res?.getString(R.string.enter_cod_details)

                                    positiveButton.setOnClickListener {
                                        showCodPopup = false;
                                        dialog.cancel()
                                    }

                                    positiveButton.text = res?.getString(R.string.editable_dialog_ok )

                                    negativeButton.visibility = View.GONE

                                    return@to_finish
                                }
                                if(undelivered){
                                    messageTextView.text = res?.getString(R.string.undelivered_job_finish)
                                    closeButton.visibility = View.VISIBLE
                                    positiveButton.text = res?.getString(R.string.exit_dialog_confirm)
                                    negativeButton.text = res?.getString(R.string.exit_dialog_cancel)
                                    positiveButton.setOnClickListener { view ->

                                        callFinishEvent()
                                        dialog.cancel()
                                    }
                                }
                                else{
                                    messageTextView.text = res?.getString(R.string.text_job_finish)
                                    closeButton.visibility = View.VISIBLE
                                    positiveButton.setOnClickListener {
                                        callFinishEvent()
                                        dialog.cancel()
                                    }
                                }

                            }

                        } else {

                            messageTextView.text = res?.getString(R.string.please_take_signature)
                            positiveButton.setOnClickListener {
                                goToSignatureScreen()
                                dialog.cancel()
                            }

                        }

                    }
                }
            }

            // This listener is set after every case, so the negative button only closes the dialog
            // even where a case has hidden it.
            negativeButton.setOnClickListener { dialog.cancel() }
            // Every key returns true, not only back, so no key press reaches the dialog. With back
            // consumed, the close button and the dialog buttons are the only ways to dismiss it,
            // although setCancelable(true) is set.
            dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
                override fun onKey(arg0: DialogInterface, keyCode: Int,
                                   event: KeyEvent): Boolean {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Consume the back key so it doesn't close the dialog.
                        return true
                    }
                    else
                        return true
                }
            } )
            dialog.show()
        }
    }

    companion object

}
