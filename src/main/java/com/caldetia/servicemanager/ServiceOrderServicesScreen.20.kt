package com.caldetia.servicemanager

import android.app.Dialog
import android.content.res.Resources
import android.graphics.Color
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.caldetia.servicemanager.model.AdvanceFormModel
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderItems
import com.caldetia.servicemanager.room.dataAccess.AdvanceFormBufferDataAccess

class ServiceOrderServicesScreen : AppCompatActivity() {
    private var cacheData: CacheData? = null
    private var serviceOrder: ServiceOrder? = null
    private var res: Resources? = null
    private var serviceOrderItemsList: ArrayList<ServiceOrderItems>? = ArrayList()
    private var serviceOrderId: String? = null

    /**
     * Returns how many order images have exactly this title, or 0 when there is no order or no
     * image list.
     */
    fun hasImage(title: String): Int {
        var matchCount = 0
        if (null != serviceOrder && serviceOrder!!.images != null) {
            for (i in serviceOrder!!.images!!) {
                if (i.title == title) {
                    matchCount += 1
                }
            }
        }
        return matchCount
    }

    private fun formsButtonClicked() {

        if (null != serviceOrder) {
            // A null cache or a disabled flag falls back to the plain forms screen.
            if (cacheData?.enableAdvanceForms == true) {
                toStartActivity("com.caldetia.servicemanager.service_order_advanced_form_template")
            } else {
                toStartActivity("com.caldetia.servicemanager.service_order_forms")
            }
        }
    }

    private fun docsButtonClicked() {
        if (null != serviceOrder) {
            toStartActivity("com.caldetia.servicemanager.DocumentScreen")
        }
    }

    fun formsCount() {
        val formsCount: Int = serviceOrder?.forms?.size ?: 0

        val txt = findViewById<TextView>(R.id.formsCountText)

        // The badge is hidden when Utils says so. Counts above 20 show "20+" at 10sp, so 25 forms
        // display as "20+".
        if (!Utils.isFormsCountVisible(formsCount, application as CacheData)) {
            txt.visibility = View.GONE
        } else {
            txt.visibility = View.VISIBLE
            txt.text = formsCount.toString()
            txt.setBackgroundResource(R.drawable.count_bg)

            if (formsCount > 9) {
                txt.setBackgroundResource(R.drawable.count_bg)
                if (formsCount > 20) {
                    txt.textSize = 10.0f
                    txt.text = "20+"
                }
            }
        }
    }

    fun docsCount() {
        val formsCount: Int = serviceOrder?.docs?.size ?: 0

        val txt = findViewById<TextView>(R.id.docsCountText)
        // Same badge rules as formsCount, applied to the document count.
        if (!Utils.isDocsCountVisible(formsCount, application as CacheData)) {
            txt.visibility = View.GONE
        } else {
            txt.visibility = View.VISIBLE
            txt.text = formsCount.toString()
            txt.setBackgroundResource(R.drawable.count_bg)

            if (formsCount > 9) {
                txt.setBackgroundResource(R.drawable.count_bg)
                if (formsCount > 20) {
                    txt.textSize = 10.0f
                    txt.text = "20+"
                }
            }
        }
    }

    fun dial(
        textviewSpinner: TextView,
        returncode: Spinner,
        soItem: ServiceOrderItems?,
        errorReturnCodeLayout: LinearLayout,
        parentLayout: View,
        notesLayout: View
    ) {
        val selectedOne: String = textviewSpinner.text.toString()
        var selectedPos = -1
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.custom_dropdown_dialog_new)

        dialog.setCancelable(true)
        val lp = dialog.window?.attributes
        lp?.y = parentLayout.y.toInt()
        // The dialog is placed at the parent's y position and made 25dp wider than the parent.
        lp?.width = parentLayout.width + Utils.dpToPx(25)
        lp?.verticalMargin = -0.03f

        dialog.window?.attributes = lp

        val saveDialog = dialog.findViewById<Button>(R.id.status_dialog_btn_yes)
        val cancelDialog = dialog.findViewById<Button>(R.id.status_dialog_btn_no)
        val header = dialog.findViewById<TextView>(R.id.status_dialog_header_text)
        val listView = dialog.findViewById<ListView>(R.id.custom_dropdown_listViewId)
        header.text = res?.getString(R.string.prompt_return)

        val returnCodes = (applicationContext as CacheData).returnCodeValues
        // "None" is always prepended, so index 0 means no code. For example, "A||B" becomes
        // ["None", "A", "B"], and a row index is passed straight to the spinner's setSelection.
        val listItems = ("None||$returnCodes").split("||")
        val current = listItems.indexOf(textviewSpinner.text.toString().trim())
        // Text that matches no entry preselects "None" instead of leaving nothing selected.
        selectedPos = if (current == -1) {
            0
        } else {
            current
        }
        // Without a line item there is no adapter, so the list is empty and Save only closes the
        // dialog.
        val adapter = if (null == soItem) null else {
            DropDownAdapter(this, R.layout.custom_dropdown_dialog_row,
                listItems, selectedPos, returncode, soItem) {
                if ((it != -1)) {
                    errorReturnCodeLayout.visibility = View.GONE
                    textviewSpinner.text = listItems[it].trim()
                    textviewSpinner.setTextColor(Color.parseColor("#000000"))
                    returncode.setSelection(it)
                }
                dialog.cancel() // Dismiss
            }
        }

        listView.adapter = adapter
        //if button is clicked, close the custom dialog
        saveDialog.setOnClickListener {
            // Save applies a choice only when a row is selected; with nothing selected it just
            // closes.
            if (adapter == null || adapter.selectedItem != -1) {
                errorReturnCodeLayout.visibility = View.GONE
                if (adapter != null) {
                    textviewSpinner.text = listItems[adapter.selectedItem].trim()
                    textviewSpinner.setTextColor(Color.parseColor("#000000"))
                    returncode.setSelection(adapter.selectedItem)
                }
            }
            dialog.cancel()
        }

        cancelDialog.setOnClickListener {
            dialog.cancel()
        }

        //for back button functionality
        dialog.setOnKeyListener { _, keyCode, _ ->
            keyCode == KeyEvent.KEYCODE_BACK
        }
        // show() can throw when the activity window is no longer valid; the error is logged
        // instead of crashing.
        try {
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun lineItemValidation(): Boolean {
        var ret = true
        val returnCodeValues = (this.applicationContext as CacheData).returnCodeValues

        for (index in serviceOrderItemsList?.indices ?: IntRange.EMPTY) {
            val lineItem = serviceOrderItemsList?.get(index)
            // Items are skipped when their shown quantity equals the delivered quantity, is zero,
            // or the status is "Canceled" in any letter case; only the remaining items need a
            // return code or a picture.
            val isItemCanceled = lineItem?.order_status.equals("Canceled", true)
            if (
                (lineItem?.quantityToBeShown() == lineItem?.deliveredQuantity
                        || (lineItem?.quantityToBeShown() == 0))
                || isItemCanceled
            ) {
                continue
            }
            // When return codes are configured, a non-empty code other than the prompt text or
            // "None" is required, and a picture may then also be required. Without configured
            // codes, only the picture rule applies.
            if (!returnCodeValues.isNullOrEmpty()) {
                val returnCodeLength = lineItem?.returnCode?.length ?: 0
                if (returnCodeLength > 0) {
                    if (lineItem?.returnCode.equals(
                            res?.getString(R.string.prompt_return), true) ||
                        lineItem?.returnCode.equals("None", true)
                    ) {
                        Utils.showErrorMessage(
                            this,
                            res?.getString(R.string.missing_return_code),
                            res?.getString(R.string.please_select_return_code)
                        )
                        ret = false
                        // Validation stops at the first failing item, so only one error message is
                        // ever shown. An empty or null list passes.
                        break
                    } else {
                        //checking whether images are present for items for which have been returned.
                        val imageCount = hasImage(lineItem?.item_id + lineItem?.description, serviceOrder)
                        if (cacheData?.picturesForUndeliveredItems == true) {
                            if (imageCount == 0) {
                                Utils.showErrorMessage(
                                    this,
                                    "",
                                    res?.getString(R.string.please_take_image)
                                )
                                ret = false
                                break
                            }
                        }
                    }
                } else {
                    Utils.showErrorMessage(
                        this,
                        res?.getString(R.string.missing_return_code),
                        res?.getString(R.string.please_select_return_code)
                    )
                    ret = false
                    break
                }
            } else { //checking whether images are present for items for which return code is not in preference
                val imageCount = hasImage(lineItem?.item_id +  lineItem?.description, serviceOrder)

                if (cacheData?.picturesForUndeliveredItems == true) {
                    if (imageCount == 0) {
                        Utils.showErrorMessage(
                            this,
                            "",
                            res?.getString(R.string.please_take_image)
                        )
                        ret = false
                        break
                    }
                }
            }
        }
        return ret

    }

    /**
     * An item passes when it needs no forms or has a zero shown quantity. Otherwise every required
     * form id must be found for this line item in the local buffer, in the order's saved forms, or
     * as an already submitted form.
     */
    private fun isFormSubmitted(lineItem: ServiceOrderItems): Boolean {
        if ((lineItem.quantityToBeShown() == 0)) return true
        val lineItemAdvancedFormsId = lineItem.lineItemAdvancedFormsId
        val finalFormList = ArrayList<Int>()

        // Concatenating with "" gives a non-null String; a null id becomes the text "null".
        val tmpList = AdvanceFormBufferDataAccess.getByOrderId(serviceOrderId + "")

        if (lineItemAdvancedFormsId.size == 0) return true


        val saveForms: List<AdvanceFormModel> = serviceOrder?.advanceForms?.let {
            it
        } ?: kotlin.run { arrayListOf() }
        for (formId in lineItemAdvancedFormsId) {
            var formFound = false
            for (advanceFormModel in tmpList) {
                if (advanceFormModel.form_id == formId.toString() && advanceFormModel.line_item_id.equals(
                        lineItem.item_id
                    )
                ) {
                    if (!finalFormList.contains(formId)) {
                        finalFormList.add(formId)
                    }
                    formFound = true
                }
            }

            for (advanceFormModel in saveForms) {
                if (advanceFormModel.form_id == formId.toString() && advanceFormModel.line_item_id.equals(
                        lineItem.item_id
                    )
                ) {
                    if (!finalFormList.contains(formId)) {
                        finalFormList.add(formId)
                    }
                    formFound = true
                }
            }

            if (!formFound) {
                val submittedForm_id = getSubmittedForm_id(formId.toString(), lineItem.item_id)
                val isFormSubmitted = submittedForm_id.isNotEmpty()
                if (isFormSubmitted) finalFormList.add(formId)
            }
        }

        // Passes only when the count of found ids equals the count of required ids.
        return lineItemAdvancedFormsId.size == finalFormList.size
    }

    /**
     * Unlike the line-item check, this matches a form id for any line item. It checks the order's
     * saved forms first, then the local buffer, then submitted forms.
     */
    private fun isOrderFormSubmitted(formId: String?): Boolean {
        val advanceFormsId = formId
        val saveForms: List<AdvanceFormModel> = serviceOrder?.advanceForms?.let {
            it
        } ?: kotlin.run { arrayListOf() }
        for (advanceFormModel in saveForms) {
            if (advanceFormsId == advanceFormModel.form_id) {
                return true
            }
        }
        val tmpSubmittedForms =
            AdvanceFormBufferDataAccess.getByOrderId(serviceOrderId + "")

        for (advanceFormModel in tmpSubmittedForms) {
            if (advanceFormsId == advanceFormModel.form_id) {
                return true
            }
        }
        return getSubmittedForm_id(advanceFormsId, null).isNotEmpty()
    }

    fun displayScanNotFoundDialog() {
        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.double_button_dialog_with_close)
        // Not cancelable, and the close button is hidden, so OK is the only way out.
        dialog.setCancelable(false)

        val positiveButton = dialog.findViewById<Button>(R.id.positiveButton)
        val negativeButton = dialog.findViewById<Button>(R.id.negativeButton)
        val title = dialog.findViewById<TextView>(R.id.titleTextView)
        val message = dialog.findViewById<TextView>(R.id.messageTextView)
        val closeBtn = dialog.findViewById<ImageButton>(R.id.close_btn)
        title.text = "${serviceOrder?.jobName} - ${serviceOrder?.serviceOrderType}"
        closeBtn.visibility = View.GONE
        val handler = Handler()
        closeBtn.setOnClickListener {
            initiateScan()
            handler.postDelayed({
                dialog.cancel()
            }, 100)
        }

        message.text = "${getString(R.string.item_not_found)} ${serviceOrder?.number}"

        // Removing the listener after the first tap stops repeated taps from queuing more delayed
        // scans.
        positiveButton.setOnClickListener {
            handler.postDelayed({
                dialog.cancel()
                initiateScan()
            }, 100)
            it.setOnClickListener(null)
        }

        positiveButton.text = res?.getString(R.string.ok_text)

        negativeButton.visibility = View.GONE

        try {
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
