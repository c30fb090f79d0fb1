package com.caldetia.servicemanager

import android.Manifest
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.os.Environment
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.google.zxing.integration.android.IntentIntegrator
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderManager

/**
 * Order services screen. Signature, image capture and finishing are gated in a fixed order:
 * storage, then order status, then route, then started state, then the contact-free or standard
 * flow.
 */
class ServiceOrderServicesScreen : AppCompatActivity()  {
    private var serviceOrderManager: ServiceOrderManager? = null
    private var serviceOrderId: String? = null
    private var serviceOrder: ServiceOrder? = null
    /**
     * Starts empty and is refreshed by updateItemsCheckedString() before every save or hand-off,
     * so always refresh first.
     */
    private var checkedItemsStr: String? = ""
    private var checkedItemsDetails: String? = ""
    private var signature_declaration: TextView? = null
    private var received_items_text: TextView? = null
    private var res: Resources? = null
    private var cacheData: CacheData? = null
    /**
     * Only skips the route and not-started checks when cacheData.enableQuickStop is also true; it
     * also keeps the contact-free branch from running.
     */
    private var quick_stop: Boolean = false
    private var startRouteInterface: StartRouteInterface? = null

    fun initiateScan(){
            // A null order gives a null comparison, not false, so no scan starts until an order is
            // loaded and is not yet fully checked by scan.
            if(serviceOrder!=null && serviceOrder?.isFullyCheckedWhileScan() == false) {
                val intentIntegrator = IntentIntegrator(this);
                intentIntegrator.setCaptureActivity(CustomScannerActivity::class.java)
                intentIntegrator.initiateScan()
        }
    }

    /**
     * The order of the checks matters. The first failing check shows its message and nothing later
     * runs, so a canceled order never reaches the route prompt.
     */
    private fun showSignatureDialog(isFullIsChecked: Boolean) {
        val isFullyChecked = isFullIsChecked

        val state:String = Environment.getExternalStorageState()

        // External storage must be mounted before any check or capture. Otherwise only the SD card
        // message is shown.
        if(Environment.MEDIA_MOUNTED == state){

            if(serviceOrder!=null && serviceOrder!!.isStatusCanceled()){

                Utils.showErrorMessage(this,
                    res?.getString(R.string.order_canceled),
                    res?.getString(R.string.order_canceled_msg_signature))

            }else if(serviceOrder!=null && serviceOrder!!.isStatusHold()){

                Utils.showErrorMessage(this,
                    res?.getString(R.string.order_hold),
                    res?.getString(R.string.order_hold_msg_signature))

            }else if(serviceOrder!=null && serviceOrder!!.isStatusUnableToComplete()){

                Utils.showErrorMessage(this,
                    res?.getString(R.string.order_unable_to_complete),
                    res?.getString(R.string.order_unable_to_completed_msg_signature))

            }else if(serviceOrder!=null && serviceOrder!!.isStatusUnableToStart()) {
                // Unable-to-start reuses the not-started strings, and its listener sends the user
                // to the details screen.
                Utils.showErrorMessageListener(this, res?.getString(R.string.order_not_started), res?.getString(R.string.order_not_started_msg), {
                    detailsButtonClicked()
                })

            }else if((cacheData != null && !(cacheData?.routeStarted)!!) && !(cacheData?.enableQuickStop)!!){

                Utils.showRouteDialog(this, getResources().getString(R.string.route_not_started_title), getResources().getString(R.string.want_to_start_route), false,  startRouteInterface)

            }else if((serviceOrder==null || serviceOrder!!.startedOrBetter() == false) &&
                !((cacheData != null && cacheData?.enableQuickStop!!) && quick_stop)){

                Utils.showErrorMessageListener(this, res?.getString(R.string.order_not_started), res?.getString(R.string.order_not_started_msg), {
                    detailsButtonClicked()
                })

            }else if((cacheData != null && (cacheData?.enableContactFreeDelivery)!!) && !quick_stop) {

                // A failed required custom field check only writes a debug log. No message is
                // shown here.
                if(checkDataForRequiredCustomField()){
                    // When this check passes, the order is finished without a signature or
                    // capture. When it fails, it goes through the signature or capture flow but is
                    // still marked contact-free.
                    if(checkContactLessRequiredCustomField()) {
                        if (isFullyChecked) {
                            if (lineItemValidation()) {
                                // A null age_required counts as 0. The age dialog is shown only
                                // when the setting is on, the order needs an age above 0 and no
                                // verification is cached for its id. Nothing is saved in that
                                // case.
                                if (cacheData != null && cacheData!!.ageRequirement && serviceOrder?.id != null && !cacheData!!.getServiceOrderAgeVerified(
                                        serviceOrder?.id!!
                                    ) && (serviceOrder?.age_required ?: 0) > 0
                                ) {
                                    showDialogForAgeRequirement()
                                } else {
                                    // The contact-free mark is set before the services are
                                    // buffered and the finish dialog opens.
                                    if (serviceOrder != null && serviceOrder?.id != null)
                                        cacheData?.setOrderIdContactFreeConfirm(serviceOrder!!.id!!, true)
                                    // saveServicesRenderedInBuffer reads checkedItemsStr and
                                    // checkedItemsDetails, so they must be rebuilt first.
                                    updateItemsCheckedString()
                                    serviceOrderManager?.saveServicesRenderedInBuffer(
                                        serviceOrderId,
                                        serviceOrder?.number,
                                        checkedItemsStr,
                                        checkedItemsDetails,
                                        serviceOrder?.dtdl_order_id,
                                    )
                                    onContactFreeFinishDialog()
                                }
                            }
                        }else{
                            Utils.showErrorMessage(
                                this, res?.getString(R.string.line_item_not_check), res?.getString(R.string.line_item_confirm)
                            )
                        }
                    }else{
                        if (isFullyChecked) {
                            if (lineItemValidation()) {
                                if (serviceOrder != null && serviceOrder?.id != null)
                                    cacheData?.setOrderIdContactFreeConfirm(serviceOrder!!.id!!, true)
                                // With signatures disabled, the services are buffered and finished
                                // directly, with no capture or signature activity.
                                if(cacheData!=null && cacheData!!.disableSignature){
                                    updateItemsCheckedString()
                                    serviceOrderManager?.saveServicesRenderedInBuffer(
                                        serviceOrderId,
                                        serviceOrder?.number,
                                        checkedItemsStr,
                                        checkedItemsDetails,
                                        serviceOrder?.dtdl_order_id,
                                    )
                                    onFinishDialog()
                                }else{
                                    // Image capture unless the document scanner is on or the cam scanner is off
                                    if(((cacheData == null || !cacheData!!.enableDocumentScanner)
                                                && (cacheData == null || cacheData!!.enbleCamScanner))) {

                                        // Storage permission is requested only below API 33
                                        // (TIRAMISU). Capture does not start after the request.
                                        // The result arrives asynchronously with request code 119.
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                                            && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            != PackageManager.PERMISSION_GRANTED ) {
                                            ActivityCompat.requestPermissions(
                                                this,
                                                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                                119
                                            )
                                        } else {
                                            // Both API branches launch the same capture. Below API
                                            // 33 the storage permission has already been checked
                                            // above, so only the camera remains.
                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                                                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                                    // Camera permission uses request code 120. As with
                                                    // storage, capture is not started in this call.
                                                    ActivityCompat.requestPermissions(
                                                        this,
                                                        arrayOf(Manifest.permission.CAMERA),
                                                        120
                                                    )
                                                } else {

                                                    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing
                                                    // instance in the task and clears the activities
                                                    // above it.
                                                    val intent = Intent().setClass(this, ImageCaptureActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                    updateItemsCheckedString()
                                                    intent.putExtra("order_id", serviceOrder?.id)
                                                    intent.putExtra("checkedItemsStr", checkedItemsStr)
                                                    intent.putExtra("checkedItemsDetails", checkedItemsDetails)
                                                    // An empty declaration is sent while the
                                                    // received-items text still equals the default
                                                    // signature declaration text. Only changed text is
                                                    // passed on.
                                                    val decText = if(received_items_text?.text == signature_declaration?.text) "" else received_items_text?.text.toString()
                                                    intent.putExtra("declarationText", decText)
                                                    // Image capture and signature results both use
                                                    // request code 200.
                                                    startActivityForResult(intent, 200)
                                                }
                                            } else if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                                ActivityCompat.requestPermissions(
                                                    this,
                                                    arrayOf(Manifest.permission.CAMERA),
                                                    120
                                                )
                                            } else {
                                                // Go ahead with camera call
                                                val intent = Intent().setClass(this, ImageCaptureActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                updateItemsCheckedString()
                                                intent.putExtra("order_id", serviceOrder?.id)
                                                intent.putExtra("checkedItemsStr", checkedItemsStr)
                                                intent.putExtra("checkedItemsDetails", checkedItemsDetails)
                                                val decText = if(received_items_text?.text == signature_declaration?.text) "" else received_items_text?.text.toString()
                                                intent.putExtra("declarationText", decText)
                                                startActivityForResult(intent, 200)
                                            }
                                        }
                                    }else{
                                        // No quick_stop extra is sent because this contact-free
                                        // branch is only reached when quick_stop is false.
                                        val intent = Intent().setClass(this, SignatureActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        updateItemsCheckedString()
                                        intent.putExtra("order_id", serviceOrder?.id)
                                        intent.putExtra("checkedItemsStr", checkedItemsStr)
                                        intent.putExtra("checkedItemsDetails", checkedItemsDetails)
                                        val decText = if(received_items_text?.text == signature_declaration?.text) "" else received_items_text?.text.toString()
                                        intent.putExtra("declarationText", decText)
                                        startActivityForResult(intent, 200)
                                    }
                                }
                            }
                        }else{
                            Utils.showErrorMessage(
                                this, res?.getString(R.string.line_item_not_check), res?.getString(R.string.line_item_confirm)
                            )
                        }
                    }
                }else{
                    // Left silent, so the user sees no feedback from this path.
                    Log.d("Custom field", "Failes")
                }

            }else {

                // Standard flow. It is reached when contact-free delivery is off or this is a
                // quick stop.
                if (isFullyChecked) {
                    if (lineItemValidation()) {
                        if(cacheData!=null && cacheData!!.disableSignature){
                            updateItemsCheckedString()
                            serviceOrderManager?.saveServicesRenderedInBuffer(
                                serviceOrderId,
                                serviceOrder?.number,
                                checkedItemsStr,
                                checkedItemsDetails,
                                serviceOrder?.dtdl_order_id,
                            )
                            // A quick stop with signatures disabled posts a "finish" event
                            // directly instead of opening the finish dialog.
                            if(cacheData != null && cacheData!!.enableQuickStop && quick_stop){
                                UpdateServiceOrderEvent(
                                    this,
                                    "finish"
                                ).execute("")
                            }else {
                                onFinishDialog()
                            }
                        }else {
                            // Image capture unless the document scanner is on or the cam scanner is off
                            if (((cacheData == null || !cacheData!!.enableDocumentScanner)
                                        && (cacheData == null || cacheData!!.enbleCamScanner))
                            ) {

                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                                    && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED
                                ) {
                                    ActivityCompat.requestPermissions(
                                        this,
                                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                        119
                                    )
                                } else {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                                        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(
                                                this,
                                                arrayOf(Manifest.permission.CAMERA),
                                                120
                                            )
                                        } else {

                                            val intent = Intent().setClass(this, ImageCaptureActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                            updateItemsCheckedString()
                                            intent.putExtra("order_id", serviceOrder?.id)
                                            intent.putExtra("checkedItemsStr", checkedItemsStr)
                                            intent.putExtra("checkedItemsDetails", checkedItemsDetails)
                                            val decText = if(received_items_text?.text == signature_declaration?.text) "" else received_items_text?.text.toString()
                                            intent.putExtra("declarationText", decText)
                                            startActivityForResult(intent, 200)
                                        }
                                    } else if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                        ActivityCompat.requestPermissions(
                                            this,
                                            arrayOf(Manifest.permission.CAMERA),
                                            120
                                        )
                                    } else {
                                        // Go ahead with camera call
                                        val intent = Intent().setClass(this, ImageCaptureActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        updateItemsCheckedString()
                                        intent.putExtra("order_id", serviceOrder?.id)
                                        intent.putExtra("checkedItemsStr", checkedItemsStr)
                                        intent.putExtra("checkedItemsDetails", checkedItemsDetails)
                                        val decText = if(received_items_text?.text == signature_declaration?.text) "" else received_items_text?.text.toString()
                                        intent.putExtra("declarationText", decText)
                                        startActivityForResult(intent, 200)
                                    }
                                }
                            } else {
                                val intent = Intent().setClass(this, SignatureActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                updateItemsCheckedString()
                                intent.putExtra("order_id", serviceOrder?.id)
                                // Only this standard signature launch passes quick_stop, because
                                // only this path can run with quick_stop true.
                                intent.putExtra("quick_stop", quick_stop)
                                intent.putExtra("checkedItemsStr", checkedItemsStr)
                                intent.putExtra("checkedItemsDetails", checkedItemsDetails)
                                val decText = if(received_items_text?.text == signature_declaration?.text) "" else received_items_text?.text.toString()
                                intent.putExtra("declarationText", decText)
                                startActivityForResult(intent, 200)
                            }
                        }
                    }
                } else {
                    // Unchecked line items block the flow before any validation or save.
                    Utils.showErrorMessage(
                        this,
                        res?.getString(R.string.line_item_not_check),
                        res?.getString(R.string.line_item_confirm)
                    )
                }
            }
        }else{
            Utils.showErrorMessage(this,
                res?.getString(R.string.sd_card_not_mount),
                res?.getString(R.string.insert_sd_card_message))
        }

    }






    /**
     * Prompts the user to scan for age verification. It only closes itself and records nothing.
     */
    fun showDialogForAgeRequirement() {
        val mDialog = Dialog(this, R.style.CustomDialogTheme)
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.double_button_dialog_with_close)
        // Together with the key listener below, this makes close and OK the only ways to dismiss
        // the dialog.
        mDialog.setCancelable(false)

        // set the custom dialog components - text, image and button


        val positiveButton = mDialog.findViewById<Button>(R.id.positiveButton)
        val negativebutton = mDialog.findViewById<Button>(R.id.negativeButton)
        val titleTextView = mDialog.findViewById<TextView>(R.id.titleTextView)
        val messageTextView = mDialog.findViewById<TextView>(R.id.messageTextView)
        val close_btn = mDialog.findViewById<ImageButton>(R.id.close_btn)

        titleTextView.text = res?.getString(R.string.alert_title)
        messageTextView.text = res?.getString(R.string.msg_to_scan)
        positiveButton.text = res?.getString(R.string.dialog_ok)

        close_btn.setOnClickListener{
            mDialog.cancel()
        }

        // Only one action is offered, so the second button is hidden.
        negativebutton.visibility = View.GONE

        positiveButton.setOnClickListener {
            mDialog.cancel()
        }

        // Returning true consumes every key, including Back, for as long as the dialog is shown.
        mDialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                return true
            }
        })

        mDialog.show()
    }





    companion object



}
