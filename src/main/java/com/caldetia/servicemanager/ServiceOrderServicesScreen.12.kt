package com.caldetia.servicemanager

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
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
import com.caldetia.servicemanager.model.RequiredForms
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderItems
import com.caldetia.servicemanager.model.ServiceOrderManager

class ServiceOrderServicesScreen : AppCompatActivity() {
    private var serviceOrderId: String? = null
    private var serviceOrder: ServiceOrder? = null
    private var serviceOrderManager : ServiceOrderManager? = null
    private var checkItemsTask: CheckItemsTask? = null
    private var serviceOrderItemsList: ArrayList<ServiceOrderItems>? = ArrayList()
    private var requiredFromsList: ArrayList<RequiredForms>? = null
    private var res: Resources? = null
    private var stopNumber: TextView? = null
    private var checkedItemsStr = ""
    private var checkedItemsDetails = ""
    private var jobName = ""
    private var quick_stop = false

    companion object

    fun dialDelayReason(textviewSpinner: TextView, returncode: Spinner, errorReturnCodeLayout: LinearLayout, parentLayout: View) {
        textviewSpinner.text.toString()
        val cdd = Dialog(this)
        cdd.requestWindowFeature(Window.FEATURE_NO_TITLE)
        cdd.setContentView(R.layout.custom_dropdown_dialog_new)
        cdd.setCancelable(false)

        val params = cdd.window?.attributes
        if (params != null) {
            // Places the dialog at the spinner's vertical position, 25 dp wider than the spinner.
            params.y = returncode.y.toInt()
            params.width = returncode.width + Utils.dpToPx(25)
            params.verticalMargin = 0.07f
        }
        cdd.window?.attributes = params
        val status_dialog_btn_yes = cdd.findViewById<Button>(R.id.status_dialog_btn_yes)
        val status_dialog_btn_no = cdd.findViewById<Button>(R.id.status_dialog_btn_no)
        val status_dialog_header_text = cdd.findViewById<TextView>(R.id.status_dialog_header_text)
        val custom_dropdown_listViewId = cdd.findViewById<ListView>(R.id.custom_dropdown_listViewId)
        status_dialog_header_text.text = res?.getString(R.string.prompt_return)

        val allDelayOptionDBResponse = serviceOrderManager?.fetchMobileStopDelayOptionsFromDb()
        // Slot 0 holds "None" and every stored option moves up by one, so a position in the dialog
        // list maps straight to an index in delayStrings and to the same position in the
        // returncode spinner.
        val delayValue = allDelayOptionDBResponse?.let { arrayOfNulls<String>(it.size + 1) }
        delayValue?.set(0, "None")
        allDelayOptionDBResponse?.forEachIndexed { index, delayOptionObj -> delayValue?.set(index + 1, delayOptionObj.name) }
        val delayStrings = delayValue?.toList() as List<String>
        // Preselect the current choice, falling back to the first entry when it isn't in the list
        val selectedIndex = if (delayStrings.contains(textviewSpinner.text.toString().trim { it <= ' ' }))
            delayStrings.indexOf(textviewSpinner.text.toString().trim { it <= ' ' }) else -1
        // The callback gets -1 when no row was chosen. In that case the dialog only closes and the
        // field is left as it was.
        val customDropDownAdapter: DelayedDropDownAdapter = DelayedDropDownAdapter(this, R.layout.custom_dropdown_dialog_row, delayStrings, if (selectedIndex == -1) 0 else selectedIndex, returncode, fun(optionPosition: Int) {
            if (optionPosition != -1) {
                errorReturnCodeLayout.visibility = View.GONE
                textviewSpinner.text = delayStrings[optionPosition].trim { it <= ' ' }
                textviewSpinner.setTextColor(Color.parseColor("#000000"))
                returncode.setSelection(optionPosition)
            }
            cdd.cancel()
        })
        custom_dropdown_listViewId.adapter = customDropDownAdapter

        status_dialog_btn_yes.setOnClickListener(View.OnClickListener {
            // The yes button applies the same update as choosing a row directly, using the
            // adapter's current selection.
            if (customDropDownAdapter.selectedItem != -1) {
                errorReturnCodeLayout.visibility = View.GONE
                textviewSpinner.text = delayStrings[customDropDownAdapter.selectedItem].trim { it <= ' ' }

                textviewSpinner.setTextColor(Color.parseColor("#000000"))
                returncode.setSelection(customDropDownAdapter.selectedItem)
            }
            cdd.cancel()
        })
        status_dialog_btn_no.setOnClickListener(View.OnClickListener { cdd.cancel() })
        cdd.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return@OnKeyListener true
            }
            false
        })
        // Failures from show() are only logged, so the method returns without error even if the
        // dialog never appears.
        try {
            cdd.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showPictureRequiredDialog() {
        // Without a loaded order, no dialog is shown.
        if (serviceOrder != null) {
            val dialog = Dialog(this@ServiceOrderServicesScreen, R.style.CustomDialogTheme)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.picture_required_dialog_new)
            dialog.setCancelable(false)
            val takePicture = dialog.findViewById<LinearLayout>(R.id.takePicLayout)
            val close_btn = dialog.findViewById<ImageButton>(R.id.close_btn)
            takePicture.setOnClickListener {
              dialog.dismiss()
              val photoIntent = Intent("com.caldetia.servicemanager.camera_photo")
              photoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
              photoIntent.putExtra("order_id", serviceOrder?.id)
              // The last known location comes from the application object, which must be a
              // CacheData.
              photoIntent.putExtra("lat",((applicationContext) as CacheData).latestLat)
              photoIntent.putExtra("item",serviceOrderId)
              photoIntent.putExtra("lon",((applicationContext) as CacheData).latestLon)

              // Request code 1 identifies the photo result when it comes back to this screen.
              startActivityForResult(photoIntent,1)
            }
            close_btn.setOnClickListener { dialog.cancel() }
            dialog.show()
        }
    }

    /**
     * Matches the option name without regard to case and returns its id as text. Returns "" when
     * nothing matches or the lookup throws.
     */
    private fun getMobileStopDelayOptionId(return_value: String): String {
        try {
            val allDelayOptionDBResponse = serviceOrderManager?.fetchMobileStopDelayOptionsFromDb()
            if (allDelayOptionDBResponse != null) {
                for (delayOptionObj in allDelayOptionDBResponse) {
                    if (delayOptionObj.name.equals(return_value, ignoreCase = true)) {
                        return delayOptionObj.id.toString() + ""
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Returns the ids of required forms that have no cached template with a matching
     * formTemplateId. For example, required ids [3, 5] and cached templates [5] give [3]. If no
     * templates come back, every required form is pending. A null required list gives an empty
     * result.
     */
    protected fun checkAvailableFormInCache():List<Int>{
        var requiredFormsPending = ArrayList<Int>()
        val jobAssignedFormRes = serviceOrderManager?.fetchFormTemplatesFromDb()
        val requiredIndices = requiredFromsList?.indices
        if (requiredIndices != null) {
            for(a: Int in requiredIndices){
                var isRequireFormIdExist = false
                if (jobAssignedFormRes != null) {
                    for(i: Int in jobAssignedFormRes.indices){
                        if (requiredFromsList?.get(a) != null && jobAssignedFormRes.get(i).formTemplateId == requiredFromsList?.get(a)?.id)
                            isRequireFormIdExist = true
                    }
                }
                if(!isRequireFormIdExist){
                    requiredFromsList?.get(a)?.let { requiredFormsPending.add(it.id) }
                }
            }
        }

        return requiredFormsPending
    }

    fun markNextOrder(serviceOrder: ServiceOrder?) {
        // Orders whose status is "scheduled" in any case, and null orders, skip the dialog and go
        // straight to backButtonClicked.
        if(serviceOrder!=null && (!serviceOrder.serviceOrderStatus.equals("scheduled",true))){
            val nextOrderDialog = Dialog(this@ServiceOrderServicesScreen, R.style.CustomDialogTheme)
            nextOrderDialog.setContentView(R.layout.next_order_dialog_new)
            nextOrderDialog.setCancelable(false)
            nextOrderDialog.setCanceledOnTouchOutside(false)
            nextOrderDialog.setTitle(resources.getString(R.string.service_order_detail_next_order))
            val tvDialog = nextOrderDialog.findViewById<TextView>(android.R.id.title)
            if (tvDialog != null) {
                tvDialog.typeface = Utils.latoHeavy(this@ServiceOrderServicesScreen)
                tvDialog.setTextColor(Color.parseColor("#1a1d22"))
            }
            val stopNumber = nextOrderDialog.findViewById<TextView>(R.id.stopNumber)
            val jobName = nextOrderDialog.findViewById<TextView>(R.id.jobName)
            val scheduleTime = nextOrderDialog.findViewById<TextView>(R.id.scheduleTime)
            val addressText = nextOrderDialog.findViewById<TextView>(R.id.addressText)
            val positiveButton = nextOrderDialog.findViewById<Button>(R.id.positiveButton)
            val negativeButton = nextOrderDialog.findViewById<Button>(R.id.negativeButton)

            serviceOrder.let {
                // The screen's order is reloaded from the manager and marked "In Transit" only in
                // memory. The dialog text still comes from the order that was passed in.
                this.serviceOrder = serviceOrderManager?.getServiceOrder(it.id)
                serviceOrderId = it.id
                this.serviceOrder?.serviceOrderStatus = "In Transit"
                stopNumber.text = "${it.stop_number}."
                jobName.text = it.jobName
                scheduleTime.text = it.durationString()
                addressText.text = it.cityAddress()
            }

            positiveButton.setOnClickListener { v: View? ->
                try {
                    nextOrderDialog.dismiss()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                // A quick stop is sent as "finish" instead of "going_to_job".
                UpdateServiceOrderEvent(this@ServiceOrderServicesScreen, if(quick_stop)"finish" else "going_to_job").execute("")
            }

            negativeButton.setOnClickListener {
                try {
                    nextOrderDialog.dismiss()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                backButtonClicked()
            }
            // Back is consumed, so this dialog can only close through its two buttons. The same
            // applies to the delay dialog.
            nextOrderDialog.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK) return@OnKeyListener true
                false
            })
            try {
                nextOrderDialog.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }else{
            backButtonClicked()
        }
    }

    private fun updateServiceOrderSibling(updateType:String,statusString:String?,notes:String?){
        // Only these three update types are copied to other orders at the same location. Any other
        // type does nothing.
        if(updateType.equals("restart") || updateType.equals("going_to_job") || updateType.equals("start")) {
            val JobSiblingsList = serviceOrder?.let { serviceOrderManager?.getLocationSiblings(it) }
            if (JobSiblingsList != null) {
                for (wobj: ServiceOrder in JobSiblingsList) {
                    // "In Transit" and "Started" match in any case, but "Scheduled" must match
                    // exactly. A null statusString skips every sibling.
                    if ((wobj.serviceOrderStatus.equals("In Transit",true) ||
                                    wobj.serviceOrderStatus.equals("Started",true) ||
                                    wobj.serviceOrderStatus == "Scheduled"
                                    ) && statusString!=null) {
                        serviceOrderManager?.saveEventInBuffer(wobj.id,wobj.number, statusString,notes,"","")
                    }
                }
            }
        }
    }

    private fun updateItemsCheckedString(){
        if(serviceOrder!=null) {
            if (serviceOrderItemsList != null && (serviceOrderItemsList?.size ?: 0) > 0) {
                // The strings are reset only when the list has items. An empty or null list leaves
                // the previous values in place.
                checkedItemsStr = ""
                checkedItemsDetails = ""
                serviceOrderItemsList?.let {
                    for (itemsObj in it) {
                        if (itemsObj.delivered) {
                            // Every id is followed by a comma, so a non-empty result always ends
                            // with one. For example, items 4 and 9 give "4,9,".
                            checkedItemsStr += "${itemsObj.item_id},"
                            checkedItemsDetails += "${itemsObj.item_id}|${itemsObj.deliveredQuantity}"
                            checkedItemsDetails += if (itemsObj.hasNotes()) "|${itemsObj.notes}" else "|"
                            // Each delivered item adds "id|qty|notes|returnCode||:::" to the
                            // details. For example, item 7 with quantity 2, no notes and return
                            // code R gives "7|2||R||:::". With notes "n" and no code it gives
                            // "7|2|n||:::".
                            checkedItemsDetails += if (itemsObj.hasReturnCode()) "|${itemsObj.returnCode}||" else "||"
                            checkedItemsDetails += ":::"
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads data to be displayed on the screen
     */
    protected fun loadData() {
        if (serviceOrderId != null){
            // An order that is already loaded is kept rather than fetched again.
            if (serviceOrder==null){
                serviceOrder = serviceOrderManager?.setContext(this)?.getServiceOrder(serviceOrderId)
            }
            // The item check runs only when the order could be found.
            if(serviceOrder!=null) {
                checkItemsTask = CheckItemsTask(this)
                checkItemsTask?.execute()
            }
        }
    }
}
