package com.caldetia.servicemanager

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Html
import android.text.util.Linkify
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.caldetia.servicemanager.model.AdvanceFormModel
import com.caldetia.servicemanager.model.ServiceOrderItems
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.room.dataAccess.AdvanceFormBufferDataAccess
import java.util.ArrayList

class ServiceOrderDetailScreen : ServiceOrderBase() {

    private var undelivered = false
    internal var serviceOrderManager: ServiceOrderManager? = null
    private var checkItemsTask: CheckItemsTask? = null
    private var cacheData: CacheData? = null
    private var description: TextView? = null
    private var serviceOrderItemsList = ArrayList<ServiceOrderItems>()
    private var lineItemsLinearLayout: LinearLayout? = null
    private var serviceOrderId: String? = null

    companion object

    private fun setLineItemView(serviceOrderItemsList: ArrayList<ServiceOrderItems>) {
        lineItemsLinearLayout = findViewById(R.id.lineItemListId_layout)
        // The list is rebuilt from scratch on each call, so rows never accumulate.
        lineItemsLinearLayout?.removeAllViews()
        val inflater =
            getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        for(position in 0 until serviceOrderItemsList.size) {
            val rowView = inflater.inflate(R.layout.line_item_list_row_new, null)
            // The last row hides its divider.
            if(position == serviceOrderItemsList.size -1){
                rowView.findViewById<View>(R.id.line).visibility = View.GONE
            }
            Log.d("DispatchTrack", "Rendering position: " + position + "Quantity: " + serviceOrderItemsList[position].deliveredQuantity)
            val itemText = rowView.findViewById<TextView>(R.id.itemText)
            val skuLayout: LinearLayout? = rowView.findViewById(R.id.skuLayout)
            val numberLayout: LinearLayout? = rowView.findViewById(R.id.numberLayout)
            val palletLayout: LinearLayout? = rowView.findViewById(R.id.palletLayout)
            val categoryLayout: LinearLayout? = rowView.findViewById(R.id.categoryLayout)
            val skuValue = rowView.findViewById<TextView>(R.id.skuTextValue)
            val numberTextValue = rowView.findViewById<TextView>(R.id.numberTextValue)
            val categoryValue = rowView.findViewById<TextView>(R.id.categoryTextValue)
            val palletNumValue = rowView.findViewById<TextView>(R.id.palletTextValue)
            val qtyText = rowView.findViewById<TextView>(R.id.qtyText)
            val actualText = rowView.findViewById<TextView>(R.id.actualText)
            val lineItemNotesText = rowView.findViewById<TextView>(R.id.lineItemNotesText)
            val itemNotesText = rowView.findViewById<TextView>(R.id.itemNotesText)
            val itemReturnCodeText = rowView.findViewById<TextView>(R.id.itemReturnCodeText)
            val measurementLayout = rowView.findViewById<LinearLayout>(R.id.layout_measurement)
            // Private fleet decides visibility first; the check below can still hide the
            // measurements.
            if (getCacheData()?.enablePrivateFleet == true) {
                measurementLayout.visibility = View.VISIBLE
            } else {
                measurementLayout.visibility = View.GONE
            }
            val measurement_title1 = rowView.findViewById<TextView>(R.id.measurement_title1)
            val measurement_title2 = rowView.findViewById<TextView>(R.id.measurement_title2)
            val measurement_title3 = rowView.findViewById<TextView>(R.id.measurement_title3)
            val measurement_value1 = rowView.findViewById<TextView>(R.id.measurement_value1)
            val measurement_value2 = rowView.findViewById<TextView>(R.id.measurement_value2)
            val measurement_value3 = rowView.findViewById<TextView>(R.id.measurement_value3)
            measurement_title1.text = getCacheData()?.measurement1Name
            measurement_title2.text = getCacheData()?.measurement2Name
            measurement_title3.text = getCacheData()?.measurement3Name
            measurement_value1.text = " : " + serviceOrderItemsList[position].getMeasurement_1_value()
            measurement_value2.text = " : " + serviceOrderItemsList[position].getMeasurement_2_value()
            measurement_value3.text = " : " + serviceOrderItemsList[position].getMeasurement_3_value()
            // Measurements are only shown when all three names are configured
            if ((getCacheData()?.measurement1Name?.length ?: 0) == 0 || (getCacheData()?.measurement2Name?.length ?: 0) == 0 || (getCacheData()?.measurement3Name?.length ?: 0) == 0) {
                measurementLayout.visibility = View.GONE
            }
            itemText.visibility = View.VISIBLE
            lineItemNotesText.visibility = View.VISIBLE
            itemNotesText.visibility = View.VISIBLE
            itemNotesText.isSingleLine = false

            // Converting from HTML first makes the length thresholds below count visible
            // characters rather than markup.
            val itemTextValue: String = java.lang.String.valueOf(Html.fromHtml(serviceOrderItemsList[position].description))
            val numberOfCharacters = "*********Number of characters :" + itemTextValue.length
            println(numberOfCharacters)

            // The wrap helper runs only past a width that depends on the screen size class: 36
            // characters on large screens, 53 on xlarge and 45 on normal.
            if(itemTextValue.length > 36 && isLargeDevice()){
                calculateAndSetTextView(itemText, itemTextValue)
            }

            if(itemTextValue.length > 53 && isXlargeDevice()){
                calculateAndSetTextView(itemText, itemTextValue)
            }

            if(itemTextValue.length > 45 && isNormalDevice()){
                calculateAndSetTextView(itemText, itemTextValue)
            }

            serviceOrderItemsList[position].hasNotes()
            val serviceOrderItems = serviceOrderItemsList[position]

            if(serviceOrderItems.numberString().length > 0){
                numberLayout?.visibility = View.VISIBLE
                numberTextValue.text = serviceOrderItems.numberString()
            }else{
                numberLayout?.visibility = View.GONE
            }

            if (serviceOrderItemsList[position].showReturnCode()) {
                itemReturnCodeText.visibility = View.VISIBLE
                itemReturnCodeText.setTextColor(Color.RED)
                itemReturnCodeText.text = serviceOrderItemsList[position].returnCode
            }
            var serial_number =""
            var category=""
            // Serial number and pallet are each shown whenever they are non-empty. Category
            // additionally needs both advance forms and item master enabled, whatever the pallet.
            if((serviceOrderItemsList[position].pallet_number?.length ?: 0) > 0){
                palletNumValue.text = serviceOrderItemsList[position].pallet_number
                palletLayout?.visibility = View.VISIBLE
                if(CacheData.getInstance()?.enableAdvanceForms == true && CacheData.getInstance()?.enableItemMaster == true && (serviceOrderItemsList[position].category?.length ?: 0) > 0 ){
                    category += serviceOrderItemsList[position].category
                    categoryLayout?.visibility = View.VISIBLE
                }
                if((serviceOrderItemsList[position].serial_number?.length ?: 0) > 0){
                    serial_number += serviceOrderItemsList[position].serial_number
                    skuLayout?.visibility = View.VISIBLE
                }
            }else {
                if (CacheData.getInstance()?.enableAdvanceForms == true && CacheData.getInstance()?.enableItemMaster == true && (serviceOrderItemsList[position].category?.length ?: 0) > 0 ) {
                    category += serviceOrderItemsList[position].category
                    categoryLayout?.visibility = View.VISIBLE
                    if((serviceOrderItemsList[position].serial_number?.length ?: 0) > 0){
                        serial_number += serviceOrderItemsList[position].serial_number
                        skuLayout?.visibility = View.VISIBLE
                    }
                }else{
                    if((serviceOrderItemsList[position].serial_number?.length ?: 0) > 0){
                        serial_number += serviceOrderItemsList[position].serial_number
                        skuLayout?.visibility = View.VISIBLE
                    }
                }
            }
            skuValue.text=serial_number
            categoryValue.text=category
            itemText.text = itemTextValue
            qtyText.text = "" + serviceOrderItemsList[position].quantityToBeShown()
            actualText.text = "" + serviceOrderItemsList[position].deliveredQuantity
            // Any mismatch is shown in red, excess as well as shortfall.
            if(serviceOrderItemsList[position].deliveredQuantity == serviceOrderItemsList[position].quantityToBeShown()){
                actualText.setTextColor(getColor(R.color._39414d))
            }else{
                actualText.setTextColor(getColor(R.color.red_color))
            }
            // This flag is only ever set to true here, never cleared, so one short row marks the
            // whole order undelivered. Over-delivery does not set it.
            if (serviceOrderItemsList[position].quantityToBeShown() > serviceOrderItemsList[position].deliveredQuantity) {
                undelivered = true
            }
            if (serviceOrderItemsList[position].hasLineItemNotes()) {
                // The note is shown stripped of HTML first, then its links are applied and bare
                // web URLs are linkified.
                lineItemNotesText.text = Utils.stripHtml(serviceOrderItemsList[position].getLineItemNotes())
                lineItemNotesText.visibility = View.VISIBLE
                Utils.setHtmlUrl(lineItemNotesText, serviceOrderItemsList[position].getLineItemNotes(),this)
                Linkify.addLinks(lineItemNotesText, Linkify.WEB_URLS)
            } else {
                lineItemNotesText.visibility = View.GONE
            }
            if (serviceOrderItemsList[position].hasNotes()) {
                val hasNotesText = "<font color=#000000>Customer Note : </font> <font color=#0000FF>" + serviceOrderItemsList[position].notes + "</font>"
                itemNotesText.isSingleLine = false
                itemNotesText.text = Html.fromHtml(hasNotesText)
                itemNotesText.setTextColor(Color.BLUE)
                itemNotesText.visibility = View.VISIBLE
                Linkify.addLinks(itemNotesText, Linkify.WEB_URLS)
            } else {
                itemNotesText.visibility = View.GONE
            }
            val previewForm = rowView.findViewById<ImageButton>(R.id.detailAdvancedFormPreview)
            // The button disappears entirely without item master. It stays INVISIBLE rather than
            // GONE when the item has no forms, so its space is kept in the row.
            if (getCacheData()?.enableItemMaster != true) {
                previewForm.visibility = View.GONE
            } else {
                if (serviceOrderItemsList[position].getLineItemAdvancedFormsId().isNotEmpty()) {
                    previewForm.visibility = View.VISIBLE
                    // The icon shows whether this item's forms are already submitted for the
                    // order.
                    if (serviceOrder?.let { Utils.isFormSubmitted(serviceOrderItemsList[position], it) } == true) {
                        previewForm?.setBackgroundResource(R.drawable.line_item_form_icon)
                    } else {
                        previewForm?.setBackgroundResource(R.drawable.list_form_icon)
                    }
                } else {
                    previewForm.visibility = View.INVISIBLE
                }
            }
            // The tap acts only on the first form id, and only when the item has forms and the app
            // is in neither read-only nor previous-order mode. A form in the local buffer opens as
            // submitted. Otherwise a network connection is needed: a server-side submission id is
            // fetched, or else a blank form opens.
            previewForm.setOnClickListener {
                if (serviceOrderItems.getLineItemAdvancedFormsId().isNotEmpty() && !Utils.isReadOnlyMode() && !Utils.isCustomerPreviousOrder()) {
                    if (serviceOrderItems.getLineItemAdvancedFormsId().size > 0) {
                        val formId = serviceOrderItems.getLineItemAdvancedFormsId()[0]
                        var name = Utils.getAdvanceFormName(formId.toString(), serviceOrderManager)
                        name = Utils.getFormNameWithPalletSku(name, serviceOrderItems)
                        if (isFormSubmittedLocally(serviceOrderItems)) {
                            val intent = Intent(this@ServiceOrderDetailScreen, AddAdvancedFormActivity::class.java)
                            intent.putExtra("order_id", serviceOrderId)
                            intent.putExtra("is_form_submitted", true)
                            intent.putExtra("template_id", formId.toString())
                            intent.putExtra("line_item_id", serviceOrderItems.item_id)
                            intent.putExtra("template_name", name)
                            startActivity(intent)
                        } else {
                            if (Utils.isInternetAvailable(this@ServiceOrderDetailScreen)) {
                                if (getSubmittedForm_id(formId.toString(), serviceOrderItems.item_id).isNotEmpty()) {
                                    FetchFormSubmittedData(serviceOrderId,
                                            getSubmittedForm_id(formId.toString(), serviceOrderItems.item_id), formId.toString(), serviceOrderItems.item_id)
                                } else {
                                    val intent = Intent(this@ServiceOrderDetailScreen, AddAdvancedFormActivity::class.java)
                                    intent.putExtra("order_id", serviceOrderId)
                                    intent.putExtra("is_form_submitted", false)
                                    intent.putExtra("line_item_id", serviceOrderItems.item_id)
                                    intent.putExtra("template_id", formId.toString())
                                    intent.putExtra("template_name", name)
                                    startActivity(intent)
                                }
                            } else {
                                Utils.showDialog(this@ServiceOrderDetailScreen, resources.getString(R.string.connectivity_failure_header), resources.getString(R.string.connectivity_failure_message), "Ok")
                            }
                        }
                    }
                }
            }
            lineItemsLinearLayout?.addView(rowView)
            val lineItemListLayout: LinearLayout = findViewById(R.id.lineItemListId_layout)
            lineItemListLayout.layoutParams =
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            lineItemListLayout.invalidate()
        }
    }

    /**
     * Returns the id of the first submitted form matching the template, ignoring case, or an empty
     * string when there is none. With a null line id, any line's submission of that template
     * matches.
     */
    private fun getSubmittedForm_id(form_id: String, line_id: String?): String {
        var id: String? = ""
        if (serviceOrder?.getAdvance_submitted_forms_ids()?.size != null && serviceOrder?.getAdvance_submitted_forms_ids()?.size!! > 0) {
            for (advanceFormId in serviceOrder?.getAdvance_submitted_forms_ids()!!) {
                if (line_id!=null){
                    if (advanceFormId.template_id.equals(form_id,ignoreCase = true) && advanceFormId.service_order_item_id.equals(line_id, ignoreCase = true)) {
                        id = advanceFormId.id
                        break
                    }
                }else{
                    if (advanceFormId.template_id.equals(form_id,ignoreCase = true)) {
                        id = advanceFormId.id
                        break
                    }
                }

            }
        }
        return id ?: ""
    }

    // A form counts as submitted when it is in the local buffer, in the order's forms or among the submitted form ids
    private fun isFormSubmitted(lineItem: ServiceOrderItems): Boolean {
        // A zero quantity, or an item with no forms, needs nothing filled in, so it counts as
        // submitted.
        if (lineItem.quantityToBeShown() == 0) {
            return true
        }
        val advancedFormId= lineItem.getLineItemAdvancedFormsId()
        var formList: ArrayList<Int> = ArrayList<Int>()
        var localFormList: MutableList<AdvanceFormModel> = AdvanceFormBufferDataAccess.getByOrderId("" + serviceOrderId)
        if (advancedFormId.size == 0) {
            return true
        } else {
            var formFound: Boolean
            var template: AdvanceFormModel
            for (form_id in advancedFormId) {
                formFound = false
                val formModelList: MutableList<AdvanceFormModel> = localFormList

                for (element in formModelList) {
                    template= element
                    // Line item ids are compared case-sensitively here, while getSubmittedForm_id
                    // ignores case.
                    if (template.form_id == form_id.toString() && template.getLine_item_id().equals(
                            lineItem.item_id,ignoreCase = false)) {
                        if (!formList.contains(form_id)) {
                            formList.add(form_id)
                        }
                        formFound = true
                    }
                }
                val templates = serviceOrder?.advanceForms?: arrayListOf()
                val templatess: MutableIterator<AdvanceFormModel> = templates.iterator()
                while (templatess.hasNext()) {
                    template = templatess.next()
                    if(template.form_id==form_id.toString() && template.getLine_item_id().equals(
                            lineItem.item_id,ignoreCase = false)){
                        if(!formList.contains(form_id)){
                            formList.add(form_id)
                        }
                        formFound = true
                    }
                }
                // The server-side id list is consulted only when neither the buffer nor the
                // order's forms hold this form for this line.
                if (!formFound ) {
                    val available = getSubmittedForm_id(form_id.toString(), lineItem.item_id)
                    if(available.isNotEmpty()){
                        formList.add(form_id)
                    }

                }
            }
            // Every required form id must be found in one of the sources. For example, if forms 5
            // and 7 are required, 5 is in the buffer and 7 is among the submitted ids, then 2 == 2
            // and the item counts as submitted.
            if(advancedFormId.size == formList.size){
              return  true
            }
        }

      return false
    }

    /**
     * Looks only at the local buffer, using the same rules as isFormSubmitted: zero quantity or no
     * forms counts as submitted.
     */
    private fun isFormSubmittedLocally(lineItem: ServiceOrderItems): Boolean {

        if (lineItem.quantityToBeShown() == 0) {
            return true
        }
        val advancedFormId = lineItem.getLineItemAdvancedFormsId()
        val formList = ArrayList<Int>()
        val formModelList = AdvanceFormBufferDataAccess.getByOrderId("" + serviceOrderId)
        var template: AdvanceFormModel
        if (advancedFormId.isEmpty()) {
            return true
        } else {
            for (form_id in advancedFormId) {
                for (formModel in formModelList) {
                    template = formModel
                    if (template.form_id == form_id.toString() && template.getLine_item_id().equals(lineItem.item_id,false)) {
                        if(!formList.contains(form_id)){
                            formList.add(form_id)
                        }
                    }
                }
            }

            if(advancedFormId.size == formList.size){
                return true
            }
        }
        return false
    }

    protected fun loadData() {
        // The order is looked up only when none is held yet. The items task starts only once an
        // order is available, and its reference is kept in checkItemsTask.
        if (serviceOrderId != null) {
            if (serviceOrder == null) {
                serviceOrder = serviceOrderManager?.getServiceOrder(serviceOrderId)
            }
            if (serviceOrder != null) {
                val task = CheckItemsTask(this)
                checkItemsTask = task
                task.execute()
            }
        }
    }

    fun getWidthOfTextview(textView: TextView?, deviceWidth: Int): Int? {
        // AT_MOST lets the view take less than the given width, and UNSPECIFIED height lets it
        // grow. Short text measuring 300 px against 720 returns 300, while longer text is capped
        // at 720. The result is null when the view is null.
        val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST)
        val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        textView?.measure(widthMeasureSpec, heightMeasureSpec)
        return textView?.measuredWidth
    }
}
