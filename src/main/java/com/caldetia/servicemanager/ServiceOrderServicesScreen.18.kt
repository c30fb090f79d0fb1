package com.caldetia.servicemanager

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.BaseExpandableListAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderItems

class ServiceOrderServicesScreen : AppCompatActivity() {
    private var serviceOrderId: String? = null
    private var serviceOrder: ServiceOrder? = null
    private var serviceOrderItemsList: ArrayList<ServiceOrderItems> = ArrayList()
    private var expandableListAdapter: BaseExpandableListAdapter? = null
    private var notesEditText: EditText? = null
    private var description: EditText? = null
    private var item_position: Int = 0
    private var res: Resources?=null
    private var image_notification_text:TextView? = null
    private var cacheData: CacheData?=null
    private var imagesFrameLayout: FrameLayout? = null
    private var advanceFormFlag = false

    companion object

    // Builds the line item edit dialog, fills it from the selected order item, and wires its
    // buttons, quantity controls, notes field and advanced form actions.
    fun addNotesButtonClicked(context: Context, position: Int) {
        this.item_position = position
        val dialog = Dialog(context, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.lineitemsedit_new)
        dialog.setCancelable(true)
        val positiveButton = dialog.findViewById(R.id.positiveButton) as Button
        val negativeButton = dialog.findViewById(R.id.negativeButton) as Button
        val actualQtyText = dialog.findViewById(R.id.qtyText) as TextView
        val titleTextText = dialog.findViewById(R.id.descriptionText) as TextView
        val lineQty = dialog.findViewById(R.id.actualQtyText1) as EditText
        val shippedquantityLabel = dialog.findViewById(R.id.actualQtyLabel) as TextView
        this.notesEditText = dialog.findViewById(R.id.notesEditText) as EditText
        val increment = dialog.findViewById(R.id.increment_image) as FrameLayout
        val decrement = dialog.findViewById(R.id.decrement_image) as FrameLayout
        val cameraButton = dialog.findViewById(R.id.image_button) as Button
        val frameLayout = dialog.findViewById(R.id.imagesFrameLayout) as LinearLayout
        val formLayout = dialog.findViewById(R.id.edit_formLayout) as LinearLayout
        val notesLayout = dialog.findViewById(R.id.notes_layout) as LinearLayout
        val returnCodeErrorLayout = dialog.findViewById(R.id.error_returncode_layout) as LinearLayout
        val editFormButton = dialog.findViewById(R.id.editFormButton) as Button

        // ArrayList.get throws if position is outside the list, so callers must pass a valid
        // index.
        val serviceOrderItems = this.serviceOrderItemsList?.get(position)
        var formIdList = serviceOrderItems?.lineItemAdvancedFormsId
        val deliveredQuantity = serviceOrderItems?.deliveredQuantity?:0
        val oldReturnCode = serviceOrderItems?.returnCode?:""
        val enableItemScan = cacheData?.let { cacheData -> cacheData.enableItemMaster } ?: false
        // The form section appears only when item master is enabled and the item has at least one
        // form id.
        if(enableItemScan== true){
            if(!formIdList.isNullOrEmpty()){
                formLayout.visibility = View.VISIBLE
            }else
                formLayout.visibility = View.GONE
        }else{
            formLayout.visibility = View.GONE
        }

        val returnCodeSpinner = dialog.findViewById(R.id.returnCode) as Spinner
        val spinnerFrame = dialog.findViewById(R.id.spinnerframe) as FrameLayout
        val returnCodeTextView = dialog.findViewById(R.id.textviewSpinner) as TextView
        val returnCodeContainer = dialog.findViewById<View>(R.id.returnCodeContainer) as LinearLayout
        val scanLayout = dialog.findViewById(R.id.line_scan_layout) as LinearLayout
        scanLayout.setOnClickListener(LineItemScanClickListener(position))
        val scanButton = dialog.findViewById(R.id.scan_button) as Button
        scanButton.setOnClickListener(LineItemScanClickListener(position))

        if (cacheData?.enableItemScan == true) {
            scanLayout.visibility = View.VISIBLE
        }

        var closeButton = dialog.findViewById(R.id.close_btn) as ImageButton
        image_notification_text = dialog.findViewById(R.id.imagesToSendTxt)as TextView

        if(!formIdList.isNullOrEmpty() && formIdList.size>0){
            var edit_formName : String = if(formIdList?.size>0) getAdvanceFormName(formIdList?.get(0).toString()) else ""
            editFormButton.setText(getString(R.string.required_form,edit_formName))
        }
        // Images are counted under item_id followed by description. This is the same key passed as
        // "item" to the camera, so new photos are reflected here.
        val noImages = hasImage(serviceOrderItems?.item_id.toString()+serviceOrderItems?.description,serviceOrder)
        if(noImages > 0){
            image_notification_text?.setVisibility(View.VISIBLE)
            image_notification_text?.setText(resources.getString(R.string.images_to_send,noImages))
        }else{
            image_notification_text?.setVisibility(View.GONE)
        }
        if(this.notesEditText != null && serviceOrderItems?.notes != null){
            // Stored notes use HTML line breaks. All three spellings are turned into newlines for
            // editing.
            val notes = serviceOrderItems?.notes?.replace(Regex("<br />"),"\n")?.replace(Regex("<br/>"),"\n")?.replace(Regex("<br>"),"\n")
            this.notesEditText?.setText(notes)
        }

        // A missing or empty return code shows the prompt. A stored code is shown in black.
        if(serviceOrderItems?.returnCode!=null){
            if(serviceOrderItems?.returnCode.toString().length>0){
                returnCodeTextView.setText(serviceOrderItems?.returnCode)
                returnCodeTextView.setTextColor(Color.parseColor("#000000"))
            }else{
                returnCodeTextView.setText(res?.getString(R.string.prompt_return))
            }
        }else{
            returnCodeTextView.setText(res?.getString(R.string.prompt_return))
        }
        actualQtyText.text = "" + serviceOrderItems?.quantityToBeShown()
        lineQty.setText("" + serviceOrderItems?.deliveredQuantity)
        lineQty.addTextChangedListener(ItemQuantityWatcher(lineQty,serviceOrderItems))
        titleTextText.text = "" + android.text.Html.fromHtml(serviceOrderItems?.description) + " "+ serviceOrderItems?.serial_number


        val returnCodeValues =(this.applicationContext as CacheData).returnCodeValues
        var vlen: Array<String>?=null
        // The return code section appears only when at least one code is configured.
        if (returnCodeValues == null || returnCodeValues.length==0) {
            returnCodeContainer.visibility = (View.GONE)
        }else {
            if (returnCodeValues.length > 0) {// set visible
                returnCodeContainer.visibility = (View.VISIBLE)
                var v = returnCodeValues
                val None = "None"
                // "None" is placed first so the selectable codes start at index 1. For example,
                // "A||B" becomes ["None", "A", "B"].
                v = "$None||$v"
                vlen = v.split("||").toTypedArray()
                spinnerFrame.setOnClickListener(ReturnCodeClickListener(this,returnCodeTextView,returnCodeSpinner,serviceOrderItems,returnCodeErrorLayout, returnCodeContainer, notesLayout))
            }
        }
        if(vlen!=null && serviceOrderItems?.hasReturnCode()==true){
            // A code that is not found in vlen leaves the text set above unchanged. A match sets
            // both the spinner position and the text from the same index.
            var whichIndex = vlen.indexOfFirst { s-> s == serviceOrderItems?.returnCode }
            if(whichIndex > -1){
                returnCodeSpinner.setSelection(whichIndex)
                returnCodeTextView.text = vlen.get(whichIndex)
            }
        }

        this.notesEditText?.onFocusChangeListener = View.OnFocusChangeListener { view, b ->

        }
        var formNameEdit : String = if((formIdList?.size ?: 0)>0) getAdvanceFormName(formIdList?.get(0).toString()) else ""
        formNameEdit = Utils.getFormNameWithPalletSku(formNameEdit,serviceOrderItems)
        editFormButton.setOnClickListener {
            if((formIdList?.size ?: 0) >= 0 && serviceOrderItems != null && !isFormSubmitted(serviceOrderItems)){
                this.advanceFormFlag = true
                val intent = Intent(this, AddAdvancedFormActivity::class.java)
                intent.putExtra("order_id", serviceOrderId)
                intent.putExtra("is_form_submitted", true)
                intent.putExtra("template_id", formIdList?.get(0).toString())
                intent.putExtra("line_item_id", serviceOrderItems?.item_id)
                intent.putExtra("template_name", formNameEdit)
                startActivity(intent)
            }else{
                if(!formIdList?.get(0).toString().isEmpty()){
                    // Loading a submitted form needs connectivity. Without it only a dialog is
                    // shown.
                    if (Utils.isInternetAvailable(this)) {
                        val getSubmittedId = getSubmittedForm_id(formIdList?.get(0).toString(),serviceOrderItems?.item_id)
                        FetchFormSubmittedData(serviceOrderId,getSubmittedId,formIdList?.get(0).toString(),serviceOrderItems?.item_id)
                    } else {
                        Utils.showDialog(this, resources.getString(R.string.connectivity_failure_header), resources.getString(R.string.connectivity_failure_message), "Ok")
                    }
                }else{
                    this.advanceFormFlag = true
                    val intent = Intent(this, AddAdvancedFormActivity::class.java)
                    intent.putExtra("order_id", serviceOrderId)
                    intent.putExtra("is_form_submitted", false)
                    intent.putExtra("line_item_id", serviceOrderItems?.item_id)
                    intent.putExtra("template_id", formIdList?.get(0).toString())
                    intent.putExtra("template_name", formNameEdit)
                    startActivity(intent)
                }
            }
        }


        positiveButton.setOnClickListener { v ->//updating quantity on Ok button is pressed
            var num = 0.0
            // Trimming with it <= ' ' strips spaces and control characters from both ends.
            val quantityVal = lineQty.text.toString().trim { it <= ' ' }
            if (quantityVal != null && !quantityVal.isEmpty()) {
                try {
                    num  = java.lang.Double.parseDouble(quantityVal)
                    // A zero quantity is rejected before anything on the item is changed. Text
                    // that fails to parse is not rejected; it continues as 0.0.
                    if(num == 0.0){
                        Utils.showDialog(this,null,resources.getString(R.string.quantitypopuperror),"OK")
                        return@setOnClickListener
                    }
                } catch (nfe: NumberFormatException) {
                    num  = 0.0
                }

            } else {
                Utils.showDialog(this,null,resources.getString(R.string.validquantity),"OK")
                return@setOnClickListener
            }
            // Return code validation also runs before any quantity is written, so a rejected
            // selection leaves the item as it was.
            val isReturnSelectionProper = Utils.isReturnSelectionProper(serviceOrderItems,returnCodeErrorLayout,notesLayout,returnCodeTextView,returnCodeContainer)
            if(!isReturnSelectionProper){
                return@setOnClickListener
            }
            // Math.round rounds halves up, so 2.5 is stored as 3. This must run before the copies
            // below so they carry the new quantity.
            serviceOrderItems?.deliveredQuantity = Math.round(num).toInt()
            val previousQuantity = serviceOrderItems?.delivered_quantity
            // delivered_quantity becomes 0 when the shown quantity is blank or "0". Otherwise it
            // becomes the full ordered quantity.
            if (actualQtyText.text.toString().equals("") || actualQtyText.text.toString().equals("0"))
                serviceOrderItems?.delivered_quantity = 0.0
            else
                serviceOrderItems?.delivered_quantity = serviceOrderItems?.quantity!!

            // Both copies are deep, so adding or adjusting them cannot change the item the dialog
            // is editing.
            var bundledLineItem = Utils.deepCopy<ServiceOrderItems>(serviceOrderItems)
            var deletedLineitem = Utils.deepCopy<ServiceOrderItems>(serviceOrderItems)
            // The copies above keep the newly entered quantity. The live item gets its
            // deliveredQuantity set back from delivered_quantity as it was before the overwrite at
            // 213, truncated to Int.
            serviceOrderItems?.deliveredQuantity = (previousQuantity?:0.0).toInt()

            cacheData = applicationContext as CacheData
            val serviceOrderDetails = Utils.getServiceContract((applicationContext as CacheData).serviceRuntimeData?.ServiceContractId)
            // The codes "NoIncrement", the literal string "null", a null code, or a missing order
            // or line list all take the plain update path in the else branch.
            if (serviceOrder != null &&cacheData?.quantityIncrementCode != null && !cacheData?.quantityIncrementCode?.equals("NoIncrement")!! && !cacheData?.quantityIncrementCode?.equals("null")!! && serviceOrder?.lineItems != null) {
                if (cacheData?.quantityIncrementCode?.equals("Bundle")!!) {
                    // A separate bundle line is added only when the entered quantity exceeds the
                    // runtime quantity. Otherwise the item is capped or set in the branches below.
                    if((bundledLineItem?.delivered_quantity )?:0.0 > Utils.deepCopy<ServiceOrderServicesActivity.LocalData>(cacheData?.serviceRuntimeData)?.quantity?:0.0) {
                        val max = serviceOrder?.lineItems?.maxBy { it.delivered_quantity }
                        // The new bundle number is one above the bundleNo of the line with the
                        // largest delivered_quantity. It falls back to 1 when that bundleNo is
                        // null, so the first new bundle is 2.
                        var maxSeq = max?.bundleNo?:1
                        bundledLineItem?.bundleNo = maxSeq + 1
                        serviceOrder?.lineItems?.add(bundledLineItem)

                        serviceOrder?.lineItems?.forEach {
                            if ((it.bundleNo?:0 == bundledLineItem?.bundleNo) && (serviceOrderItems?.item_id == it.item_id))  {
                                // The lines in the new bundle that share this item_id hold only
                                // the excess over the ordered quantity. For example, num 12
                                // against quantity 10 gives 2.
                                it.actual_quantity = num - serviceOrderItems?.quantity!!
                            }
                        }
                        onReturnCodeSelectionListener.getSelectedReturnCodeItem(bundledLineItem,returnCodeTextView.text.toString())
                        // The completed count drops by the copy's deliveredQuantity and is floored
                        // at 0. With 5 completed and 7 delivered it becomes 0. It is saved before
                        // the contract is updated.
                        var deletedCount = (this.cacheData?.serviceRuntimeData?.lineItemsCompleted?:0) - deletedLineitem.deliveredQuantity
                        if(deletedCount > 0)
                            (this.applicationContext as CacheData).serviceRuntimeData?.lineItemsCompleted = deletedCount
                        else
                            (this.applicationContext as CacheData).serviceRuntimeData?.lineItemsCompleted = 0
                        (this.applicationContext as CacheData).saveServiceRuntimeData()
                        Utils.updateServiceContract(serviceOrderDetails,serviceOrder,deletedLineitem, num)
                    }else if (serviceOrderItems?.delivered_quantity!! > (cacheData?.serviceRuntimeData?.quantity!!)) {
                        serviceOrderItems?.delivered_quantity = serviceOrderItems?.delivered_quantity!!
                        serviceOrderItems?.deliveredQuantity = serviceOrderItems?.quantity!!.toInt()
                    } else {
                        serviceOrderItems?.delivered_quantity = (cacheData?.serviceRuntimeData?.quantity?:0.0).toDouble()
                        serviceOrderItems?.deliveredQuantity = (cacheData?.serviceRuntimeData?.quantity?:0.0).toInt()
                    }
                }else if(cacheData?.quantityIncrementCode?.equals("Tray")!!) {
                    if(serviceOrder?.lineItems!=null && (serviceOrder?.lineItems?.size!!>0)) {
                        for (m in serviceOrder?.lineItems?.indices!!) {
                            if (serviceOrder?.lineItems?.get(m)!!.name.equals(AppConstants.VENDOR_TRAY_ITEM_NAME)) {
                                 // The tray line is rebased on the quantity captured when the
                                 // dialog opened. With actual_quantity 10, an opening quantity of
                                 // 2 and num 5, the result is 10 - 2 + 5 = 13. Only the first tray
                                 // line is changed.
                                 serviceOrder?.lineItems?.get(m)!!.quantity = (serviceOrder?.lineItems?.get(m)!!.actual_quantity - deliveredQuantity) + num
                                break
                            }
                        }
                    }
                }
            }else{
                var deletedCount = (this.cacheData?.serviceRuntimeData?.lineItemsCompleted?:0) - deletedLineitem.deliveredQuantity
                if(deletedCount > 0)
                    (this.applicationContext as CacheData).serviceRuntimeData?.lineItemsCompleted = deletedCount
                else
                    (this.applicationContext as CacheData).serviceRuntimeData?.lineItemsCompleted = 0
                (this.applicationContext as CacheData).saveServiceRuntimeData()
                Utils.updateServiceContract(serviceOrderDetails,serviceOrder,deletedLineitem, num)
            }

            if (returnCodeSpinner != null) {
                var selectedIndex = returnCodeSpinner.selectedItemPosition
                // The spinner position is stored alongside the return code text.
                serviceOrderItems?.returnCodeIndex = selectedIndex
            }
            onReturnCodeSelectionListener.getSelectedReturnCodeItem(serviceOrderItems,returnCodeTextView.text.toString())
            try{
                if(selectedIncrement=="Bundle") {
                    (notesEditText?.text as MutableMap<*, *>).clear()
                    notesEditText?.getText()?.clear()
                    notesEditText?.text?.clear()
                }
                // Any exception in this block is ignored, so dismissal and the list refresh still
                // run.
                serviceOrderItems?.notes = this.notesEditText!!.text.toString()
                // The notes are also copied to the row entries with the same item_id.
                itemsListLinearLayout?.forEach {
                    if (it.serviceOrderItemId == serviceOrderItems?.item_id)
                        it.notessequence = this.notesEditText!!.text.toString()
                }
            }catch (e:Exception){}

            try {
                dialog.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            updateRemainingTextviewQuantity(num)
            // Invalidating the adapter redraws the list with the changed quantities and notes.
            expandableListAdapter?.notifyDataSetInvalidated()
        }
        negativeButton.setOnClickListener {
            // Increment and decrement write straight into the item, so cancelling restores the
            // quantity and return code captured when the dialog opened.
            serviceOrderItems?.deliveredQuantity = deliveredQuantity?:0
            serviceOrderItems?.returnCode = oldReturnCode
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(notesEditText?.windowToken, 0)
            try {
                dialog.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            expandableListAdapter?.notifyDataSetInvalidated()
        }
        closeButton.setOnClickListener {
            // Closing also restores the values captured at open, matching the cancel button.
            serviceOrderItems?.deliveredQuantity = deliveredQuantity?:0
            serviceOrderItems?.returnCode = oldReturnCode
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(notesEditText?.windowToken, 0)
            try {
                dialog.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            expandableListAdapter?.notifyDataSetInvalidated()
        }
        increment.setOnClickListener {
            try {
                // When quantityToBeShown() is 0, neither branch runs and the count is left
                // unchanged.
                if ((serviceOrderItems?.quantityToBeShown() ?: 0) > 0) {
                    if (serviceOrderItems != null) {
                        // Incrementing wraps within 0..quantityToBeShown(). With 5 shown, a
                        // delivered count of 5 becomes (5 + 1) % 6 = 0, so tapping past the
                        // maximum starts again from zero.
                        serviceOrderItems.deliveredQuantity =
                            ((serviceOrderItems.deliveredQuantity + 1) % (serviceOrderItems.quantityToBeShown() + 1))
                    }
                    lineQty.setText("" + serviceOrderItems?.deliveredQuantity)
                }

                if ((serviceOrderItems?.quantityToBeShown() ?: 0) < 0) {
                    if (serviceOrderItems != null) {
                        // For a negative shown quantity the count steps down and wraps back to 0.
                        // Kotlin's % keeps the sign of the dividend. With -3 shown the divisor is
                        // 4, so 0 becomes -1 and -3 becomes -4 % 4 = 0.
                        serviceOrderItems.deliveredQuantity =
                            ((serviceOrderItems.deliveredQuantity - 1) % (1 - serviceOrderItems.quantityToBeShown()))
                    }
                    lineQty.setText("" + serviceOrderItems?.deliveredQuantity)
                }

                val imm =
                    application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(notesEditText?.windowToken ?: null, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        decrement.setOnClickListener {
            try {
                if ((serviceOrderItems?.quantityToBeShown() ?: 0) > 0) {
                    // Decrementing by adding the shown quantity before taking the remainder keeps
                    // the result non-negative. With 5 shown, 3 becomes 8 % 6 = 2, and 0 wraps to 5
                    // % 6 = 5.
                    serviceOrderItems?.deliveredQuantity = ((serviceOrderItems?.quantityToBeShown()
                        ?: 0) + (serviceOrderItems?.deliveredQuantity ?: 0)) % ((serviceOrderItems?.quantityToBeShown()
                        ?: 0) + 1)
                    lineQty.setText("" + serviceOrderItems?.deliveredQuantity)
                }

                if ((serviceOrderItems?.quantityToBeShown() ?: 0) < 0) {
                    // This is the mirror of the positive case for negative quantities. With -3
                    // shown the divisor is -4, so 0 becomes -3, -3 becomes -6 % -4 = -2, and -1
                    // becomes -4 % -4 = 0.
                    serviceOrderItems?.deliveredQuantity = ((serviceOrderItems?.deliveredQuantity
                        ?: 0) + (serviceOrderItems?.quantityToBeShown() ?: 0)) % ((serviceOrderItems?.quantityToBeShown()
                        ?: 0) - 1)
                    lineQty.setText("" + serviceOrderItems?.deliveredQuantity)
                }
                val imm =
                    application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(notesEditText?.windowToken ?: null, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Returning false lets the EditText still handle the touch for focus and cursor placement.
        this.notesEditText?.setOnTouchListener(View.OnTouchListener { v, event ->
            this.notesEditText?.setCursorVisible(true)
            this.notesEditText?.setBackground(resources.getDrawable(R.drawable.edittext_shape))
            false
        })
        // This puts the caret after any existing notes.
        this.notesEditText?.getText()?.length?.let { this.notesEditText?.setSelection(it) }
        this.notesEditText?.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            var handled = false
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                this.notesEditText?.setCursorVisible(false)
                this.notesEditText?.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                val imm =
                    application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(notesEditText?.windowToken ?: null, 0)
                handled = true
            }
            // Only Done is consumed; other editor actions get default handling.
            handled
        })

        cameraButton.setOnClickListener { v ->
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(notesEditText?.windowToken, 0)
            val i = Intent("com.caldetia.servicemanager.camera_photo");
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("order_id", serviceOrder?.id)
            i.putExtra("lat", (applicationContext as CacheData).latestLat)
            // This key must match the one used for hasImage at the top of this method.
            i.putExtra("item", serviceOrderItems?.item_id.toString()+serviceOrderItems?.description)
            i.putExtra("signature_line_item","signature_line_item_image")
            i.putExtra("lon", (applicationContext as CacheData).latestLon)
            // Request code 0 identifies this camera result.
            startActivityForResult(i, 0)
        }
        frameLayout.setOnClickListener { v ->
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(notesEditText?.windowToken, 0)
            val i = Intent("com.caldetia.servicemanager.camera_photo")
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            i.putExtra("order_id", serviceOrder?.id)
            i.putExtra("lat", (applicationContext as CacheData).latestLat)
            i.putExtra("item", serviceOrderItems?.item_id.toString()+serviceOrderItems?.description)
            i.putExtra("signature_line_item","signature_line_item_image")
            i.putExtra("lon", (applicationContext as CacheData).latestLon)
            startActivityForResult(i, 0)
        }


        val window = dialog.window
        if (window != null) {
            // The keyboard stays hidden when the dialog opens, even though the notes field can
            // take focus.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }
        dialog.setOnKeyListener { arg0, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back is consumed, so the dialog can only be left through its buttons. This means
                // the restore logic on cancel and close always runs on those paths.
                return@setOnKeyListener true
            }
            false
        }
        try {
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
