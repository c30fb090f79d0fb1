package com.caldetia.servicemanager

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import com.caldetia.servicemanager.model.ServiceOrderManager

// This file is an excerpt of ServiceOrderDetailScreen. It holds the dialogs for the picture
// request, the delayed-reason prompt, the delay option lookup and the return-code drop-down.
// Members used here but declared elsewhere in the class:
//   fun dial(textviewSpinner: TextView, returncode: Spinner, errorReturnCodeLayout: LinearLayout, orderReturnCode: Boolean, parentLayout: View)
//   inner class DelayedDropDownAdapter : ArrayAdapter<String>, View.OnClickListener
//   private inner class UpdateServiceOrderEvent : AsyncTask<String, Void, Integer>
@SuppressLint(
    "WrongViewCast",
    "ResourceType",
    "SimpleDateFormat",
    "ClickableViewAccessibility",
    "CheckResult"
)
class ServiceOrderDetailScreen : ServiceOrderBase() {

    private var flag_status = ""
    private var serviceOrderId: String? = null
    var serviceOrderManager: ServiceOrderManager? = null
    private var res: Resources? = null


    private fun showPictureRequiredDialog() {
        if (serviceOrder != null) {

            val dialog = Dialog(this, R.style.CustomDialogTheme)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.picture_required_dialog_new)
            // Back and outside touches do not close it; only the close button or the picture row
            // do.
            dialog.setCancelable(false)
            val takePicLayout = dialog.findViewById<View>(R.id.takePicLayout) as LinearLayout
            val closeBtn=dialog.findViewById<View>(R.id.close_btn) as ImageButton

            takePicLayout.setOnClickListener {
                dialog.dismiss()
                val intent = Intent("com.caldetia.servicemanager.camera_photo")
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra("order_id",serviceOrder?.id)
                intent.putExtra("lat",(applicationContext as CacheData).latestLat)
                intent.putExtra("item",serviceOrderId + flag_status)
                intent.putExtra("lon",(applicationContext as CacheData).latestLon)
                // The result comes back to onActivityResult with request code 1.
                startActivityForResult(intent,1)
            }
            closeBtn.setOnClickListener {
                dialog.cancel()

            }
            dialog.show()
        }
    }
    private fun showDelayedReason() {
        if (serviceOrder != null) {

            val dialog = Dialog(this, R.style.CustomDialogTheme)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.delayed_reason_dialog_new)
            dialog.setCancelable(false)
            val yesBtn = dialog.findViewById<View>(R.id.status_dialog_btn_yes) as Button
            val text =
                dialog.findViewById<View>(R.id.status_dialog_msg_text) as TextView

            val delayedErrorMsg =
                dialog.findViewById<View>(R.id.delayed_error_txt) as TextView
            val errorReturnCodeLayout =
                dialog.findViewById<View>(R.id.error_returncode_layout) as LinearLayout
            val returncode =
                dialog.findViewById<View>(R.id.spinner) as Spinner
            val spinnerframe =
                dialog.findViewById<View>(R.id.spinnerframe) as FrameLayout
            val textviewSpinner =
                dialog.findViewById<View>(R.id.textviewSpinner) as TextView
            var returnCodeContainer =
                dialog.findViewById<View>(R.id.returnCodeContainer) as LinearLayout
            val closeBtn = dialog.findViewById<View>(R.id.close_btn) as ImageButton
            // The same string is compared against at Yes time, so an unchanged prompt counts as no
            // choice.
            textviewSpinner.text=res?.getString(R.string.delayed_reason)
            text.text =
                resources.getString(R.string.delayed_msg, serviceOrder?.number, serviceOrder?.time_window_start, serviceOrder?.time_window_end)
            delayedErrorMsg.text =
                resources.getString(R.string.delayed_error_msg, serviceOrder?.number)
            var mobileStopDelayOptions = serviceOrderManager?.fetchMobileStopDelayOptionsFromDb()
            var str:Array<String?>? = null
            if (mobileStopDelayOptions != null && mobileStopDelayOptions.size != 0) {
                returnCodeContainer.visibility = View.VISIBLE
                if(mobileStopDelayOptions.size > 0){
                    // Slot 0 holds "None", so option i lands at index i + 1; three options give an
                    // array of four.
                    str=arrayOfNulls(mobileStopDelayOptions.size+1)
                    str[0]="None"
                    var count=0
                    for (mdbOption in mobileStopDelayOptions){
                        count++;
                        str[count]=mdbOption.name
                    }
                    spinnerframe.setOnClickListener {
                        dial(textviewSpinner,returncode,errorReturnCodeLayout,false,errorReturnCodeLayout)
                    }
                }
            }
            else{
                returnCodeContainer.visibility = View.GONE
            }
            // Preselects the first empty option, if there is one
            str?.let {
                var optionIndex=  it.indexOfFirst { it=="" }
                if(optionIndex > -1){
                    returncode.setSelection(optionIndex)
                    textviewSpinner.text=it[optionIndex]
                }
            }
            closeBtn.setOnClickListener {
                dialog.cancel()

            }
            yesBtn.setOnClickListener {
                // A true value here means the update goes ahead; false keeps the dialog open with
                // the error shown.
                var probelmFlag = true
                var errorText:String? = null
                // With no delay options there is nothing to pick, so the update goes ahead with a
                // null reason, which the id lookup turns into "".
                if (mobileStopDelayOptions == null || mobileStopDelayOptions.size == 0) {
                    probelmFlag = true
                } else {
                    try {
                        errorText = textviewSpinner.text.toString()
                        // The choice counts only if it is non-empty and is neither the prompt text
                        // nor "None", both compared ignoring case; otherwise the error layout is
                        // shown and the dialog stays open.
                        if (errorText.length > 0 && !(errorText.equals(
                                res?.getString(R.string.delayed_reason),
                                ignoreCase = true
                            )||errorText.equals(
                                "None",
                                ignoreCase = true))
                        ) {
                            probelmFlag = true
                        } else {
                            probelmFlag = false
                        }
                    } catch (ex: Exception) {
                        // If reading the choice fails, the dialog closes without sending any
                        // update.
                        ex.printStackTrace()
                        dialog.dismiss()
                        return@setOnClickListener
                    }
                }

                if (probelmFlag) {
                    // The spinner holds option names, so the id is found again by name; see
                    // getMobileStopDelayOptionId.
                    var s_id = getMobileStopDelayOptionId(errorText)
                    UpdateServiceOrderEvent(
                        this@ServiceOrderDetailScreen,
                        "finish", s_id
                    ).execute("")
                    dialog.dismiss()
                } else {
                    errorReturnCodeLayout.visibility = View.VISIBLE
                }
            }
            // Returning true consumes every key, Back included, so only the close button or a
            // valid Yes can end this dialog.
            dialog.setOnKeyListener { dialog, keyCode, event -> true }
            dialog.show()
        }
    }

    /**
     * Options are matched by name ignoring case, and the first match wins when names repeat.
     * Returns "" when nothing matches, the options are null, or the lookup throws.
     */
    private fun getMobileStopDelayOptionId(returnValue: String?): String {
        try {

            val mobileStopDelayOptions = serviceOrderManager?.fetchMobileStopDelayOptionsFromDb()
            if (mobileStopDelayOptions != null) {
                for (mdbOption in mobileStopDelayOptions) {
                    if (mdbOption.name.equals(returnValue, ignoreCase = true)) {
                        return mdbOption.id.toString() + ""
                    }
                }
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        return ""
    }
    fun codDial(textviewSpinner: TextView, returncode: Spinner, errorReturnCodeLayout: LinearLayout,list: Array<String>,errorPaymentLayout: LinearLayout,returnCodeContainer: LinearLayout) {
        textviewSpinner.text.toString()
        val dialog:Dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.custom_dropdown_dialog_new)
        dialog.setCancelable(true)
        val window = dialog.window
        var wlp  = window?.attributes
        // The dialog is placed at the container's y, made 25 dp wider than it, and lifted by 7% of
        // the window height through the negative margin.
        wlp?.y = returnCodeContainer.y.toInt()
        wlp?.width = returnCodeContainer.width + Utils.dpToPx(25)
        wlp?.verticalMargin = -0.07f
        dialog.window?.attributes = wlp

        val yesBtn = dialog.findViewById<View>(R.id.status_dialog_btn_yes) as Button
        val noBtn = dialog.findViewById<View>(R.id.status_dialog_btn_no) as Button
        val label = dialog.findViewById<View>(R.id.status_dialog_header_text) as TextView
        val listView = dialog.findViewById<View>(R.id.custom_dropdown_listViewId) as ListView
        label.text= this.res?.getString(R.string.prompt_order_cod)
        label.isAllCaps=false

        var mobileStopDelayOptions = serviceOrderManager?.fetchMobileStopDelayOptionsFromDb()
        // "Select" takes position 0 and each entry of list moves up by one. Positions from this
        // list are also passed to returncode.setSelection, so the spinner must hold the same
        // order.
        var str=if(mobileStopDelayOptions!=null) arrayOfNulls<String>(list.size+1) else null;
        str?.set(0,"Select")
        var count =0
        for(returnCode in list){
            count++;
            str?.set(count,returnCode)
        }
        var strList:List<String?>? = if (str != null) listOf(*str) else null
        var retrunCodeList : ArrayList<String?> = ArrayList(strList)

        var itemPosition = -1
        // This trim drops spaces and control characters from both ends. The current text
        // preselects its row, and itemPosition stays -1 when the text is not in the list.
        if (retrunCodeList.contains(textviewSpinner.text.toString().trim { it <= ' ' })) {
            itemPosition =
                retrunCodeList.indexOf(textviewSpinner.text.toString().trim { it <= ' ' })
        }


        val adapter = DelayedDropDownAdapter(this, R.layout.custom_dropdown_dialog_row,
            retrunCodeList,itemPosition,returncode
        ) { p ->
            if (p != -1) {
                errorReturnCodeLayout.visibility = View.GONE
                val option = retrunCodeList[p]
                textviewSpinner.text=option?.trim { it <= ' ' }
                textviewSpinner.setTextColor(Color.parseColor("#000000"))
                returncode.setSelection(p)
            }
            dialog.cancel()
        }
        listView.adapter = adapter
        yesBtn.setOnClickListener {
            if (adapter.selectedItem != -1) {
                errorReturnCodeLayout.visibility = View.GONE
                val option = retrunCodeList[adapter.selectedItem]
                textviewSpinner.text=option?.trim { it <= ' ' }
                textviewSpinner.setTextColor(Color.parseColor("#000000"))
                returncode.setSelection(adapter.selectedItem)
                errorPaymentLayout.visibility = View.GONE
            }
            dialog.cancel()
        }
        noBtn.setOnClickListener {
            dialog.cancel()
        }
        // Only Back is consumed here; the dialog can still be cancelled by touching outside it,
        // since it is cancelable.
        dialog.setOnKeyListener { dialog, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK }
        try {
            // A failure to show is logged and the dialog is never displayed.
            dialog.show()
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }

    }

}
