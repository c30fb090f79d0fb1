/*
 * Collects a signature drawn on a ServiceOrderSignatureView, renders it to a file in app-private
 * storage and queues it through ServiceOrderManager. onCreate wires the views and reads the intent
 * extras, and calls loadData to resolve the order from retained state or the manager. Whether an
 * order is found decides between the customer layout (agree step, name and e-mail fields) and the
 * driver layout. Confirm validates input, acceptButtonClicked checks the pad, and takeSignature
 * calls saveMedia then getFilePath before starting UploadImageFileTask, whose onPostExecute sets
 * result 200 and picks the next screen from CacheData.signature_route, quick_stop and the survey
 * setting.
 */
package com.caldetia.servicemanager

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderManager

import java.io.IOException
import java.util.Locale

class SignatureActivity : ServiceOrderBase() {
    /**
     * Set to 1 when the confirm handler accepted a receipt e-mail and 0 otherwise; it reaches
     * saveSignatureInBuffer as the string "1" or "0".
     */
    private var intsendreceiptflag = 0
    private var uploadImageFileTask: UploadImageFileTask? = null
    private var serviceOrderId = ""
    private var relativeLayout: RelativeLayout? = null
    /**
     * Read from the "quick_stop" extra, default false; when true acceptButtonClicked skips the
     * signed check, and onPostExecute only sets the result and finishes unless the DVIR route
     * matched first.
     */
    private var quick_stop = false
    private var serviceOrderManager: ServiceOrderManager? = null
    private var checkedItemsDetails: String? = null
    /**
     * position and radio_button_state come from the extras and are only handed back in the result
     * intent on the DVIR route.
     */
    var position = 0
    var radio_button_state: Bundle? = null
    private var imageFilePath: String? = null
    /**
     * Created on the first saveMedia call at mContent's size and reused afterwards, so later
     * captures draw onto the same bitmap at that first size.
     */
    private var mBitmap: Bitmap? = null
    /**
     * Set to mContent at the end of onCreate; this whole container, not only the pad, is what gets
     * drawn into the saved image.
     */
    private var mView: View? = null
    private var mContent: LinearLayout? = null
    private var mSignature: ServiceOrderSignatureView? = null
    /**
     * Map produced by onRetainNonConfigurationInstance after a configuration change; loadData
     * reads the order back from it under "service_order".
     */
    private var retainedHashMap: HashMap<String, Any>? = null
    /**
     * Together with checkedItemsDetails it must be non-null, and the order must have items, before
     * services rendered are buffered in doInBackground.
     */
    private var checkedItemsStr: String? = null
    private var declarationText: TextView? = null
    private var declarationText1: TextView? = null
    private var scrollView: CustomScrollView? = null
    private var res: Resources? = null
    private var LOGOUT: String? = null
    private lateinit var customProgressDialog: CustomProgressDialog
    private var sendreceiptflag = false
    private var infoText: TextView? = null
    private var customerNameEditText: EditText? = null
    private var customerEmailEditText: EditText? = null
    private var customerEmailCheckBox: CheckBox? = null
    private var agreeCheckBox: CheckBox? = null
    private var customerNameRelativeLayout: RelativeLayout? = null
    private var customerEmailRelativeLayout: RelativeLayout? = null
    private var sendReceiptRelativeLayout: RelativeLayout? = null
    private var confirmButton: Button? = null
    private var clearButton: Button? = null
    private var btnAgree: Button? = null
    private var backButton: ImageButton? = null
    private var cancelButton: Button? = null
    private var orderTitle: TextView? = null
    private var orderDescription: TextView? = null
    private var clearEmailButton: Button? = null
    private var timestamp: String? = null
    private var confirmLayout: RelativeLayout? = null
    private var emailReceiptLayout: LinearLayout? = null
    /**
     * The application object cast to CacheData in onCreate; its flags set the e-mail checkbox
     * default, the send-receipt row and whether the stop number is hidden.
     */
    override var cacheData: CacheData? = null
    private var stopNumber: TextView? = null
    private var agree_layout: RelativeLayout? = null
    private var signature_layout: LinearLayout? = null
    private var imageIdInDevice: String? = null
    private var signature_signhere_img: ImageView? = null
    private var eraserImg: ImageView? = null
    private var customer_sign_text: TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.signatureactivity)
        res = resources
        LOGOUT = res?.getString(R.string.dialog_logout)
        customProgressDialog = CustomProgressDialog(this)
        // Built in code rather than inflated, and added to mContent near the end of onCreate,
        // after the listeners and extras are handled.
        mSignature = ServiceOrderSignatureView(this, null)
        mContent = findViewById(R.id.linearLayout)
        confirmButton = findViewById<View>(R.id.confirmButton) as Button?
        clearButton = findViewById<View>(R.id.clearButton) as Button?
        clearEmailButton = findViewById<View>(R.id.clearEmailButton) as Button?
        signature_signhere_img = findViewById(R.id.signature_signhere_img)

        orderTitle = findViewById(R.id.order_title)
        orderDescription = findViewById(R.id.order_description)
        customer_sign_text = findViewById(R.id.customer_sign_text)

        clearButton?.setBackgroundResource(R.drawable.ic_clear_vector)
        clearEmailButton?.setBackgroundResource(R.drawable.ic_clear_vector)
        scrollView = findViewById(R.id.scrollViewSignature);
        // Scrolling starts off so the first strokes on the pad draw instead of scrolling the page.
        scrollView?.setEnableScrolling(false)
        backButton = findViewById<View>(R.id.backButton) as ImageButton?
        cancelButton = findViewById<View>(R.id.cancelButton) as Button?
        confirmLayout = findViewById(R.id.confirm_layout) as RelativeLayout
        emailReceiptLayout = findViewById(R.id.email_receipt_layout) as LinearLayout
        customerNameRelativeLayout = findViewById(R.id.customerNameLayout) as RelativeLayout?
        customerEmailRelativeLayout = findViewById(R.id.customerEmailLayout) as RelativeLayout?
        sendReceiptRelativeLayout = findViewById(R.id.send_reecipt_layout) as RelativeLayout?
        relativeLayout = findViewById<View>(R.id.surface) as RelativeLayout?
        customerNameEditText = findViewById<View>(R.id.customerNameEditText) as EditText?
        customerEmailEditText = findViewById<View>(R.id.customerEmailEditText) as EditText?
        customerEmailCheckBox = findViewById<View>(R.id.checkBoxEmail) as CheckBox?
        agreeCheckBox = findViewById<View>(R.id.signatureactivity_checkbox) as CheckBox?

        agree_layout = findViewById(R.id.agree_layout) as RelativeLayout?
        signature_layout = findViewById(R.id.signature_layout) as LinearLayout?
        stopNumber = findViewById<View>(R.id.stopNumber) as TextView?

        btnAgree = findViewById(R.id.btnAgree)
        eraserImg = findViewById(R.id.eraser)

        // Setting signed to false makes acceptButtonClicked demand new strokes again, and the
        // sign-here hint comes back until the pad is touched.
        eraserImg?.setOnClickListener {
            signature_signhere_img?.visibility = View.VISIBLE
            mSignature?.signed = false
            mSignature?.doClear()
        }

        // On the customer path the agreement is shown first and this swaps it for the pad; the
        // driver path makes the same swap directly when no order is loaded.
        btnAgree?.setOnClickListener {
            agree_layout?.visibility = View.GONE
            signature_layout?.visibility = View.VISIBLE
        }
        // Returning false leaves the event unconsumed, so the scroll view still handles it once
        // scrolling is back on.
        scrollView?.setOnTouchListener { v, event ->
            scrollView?.setEnableScrolling(true)
            false
        }
        scrollView?.setOnClickListener {
            scrollView?.setEnableScrolling(true)
        }

        declarationText = findViewById(R.id.declarationText)
        declarationText1 = findViewById(R.id.declarationText1) as TextView?
        infoText = findViewById(R.id.infoText)
        serviceOrderManager = ServiceOrderManager(this)
        cacheData = applicationContext as CacheData

        // The box starts ticked only when both enableMobileSendReceiptChecked and
        // enableMobileSendReceipt are true.
        if (cacheData != null && cacheData!!.enableMobileSendReceiptChecked && cacheData!!.enableMobileSendReceipt) {
            customerEmailCheckBox?.isChecked = true
        } else {
            customerEmailCheckBox?.isChecked = false
        }
        // With the box ticked, the name, a non-empty e-mail and validateEmailsAddress must pass in
        // that order, each failure showing one dialog and returning before acceptButtonClicked;
        // unticked, only the name is required. The typed e-mail is copied onto the order before
        // any check, so a rejected attempt still leaves it there. With no order loaded nothing is
        // checked.
        confirmButton?.setOnClickListener {
            if (serviceOrder != null) {
                val email_title = res?.getString(R.string.invalid_email)
                val invalid_email = res?.getString(R.string.invalid_email_msg)
                // The trim predicate drops every leading and trailing character with a code at or
                // below the space, control characters included.
                serviceOrder?.email = customerEmailEditText?.text.toString().trim { it <= ' ' }
                if (customerEmailCheckBox?.isChecked == true) {
                    if (customerNameEditText?.text.toString().trim { it <= ' ' }.length == 0) {
                        val name_title = res?.getString(R.string.please_type_name_title)
                        val name_msg = res?.getString(R.string.please_type_name_image_msg)
                        Utils.showErrorMessage(this@SignatureActivity, name_title, name_msg)
                        return@setOnClickListener
                    }
                    if (customerEmailEditText?.text.toString().trim { it <= ' ' }.length == 0) {
                        val email_empty_title = res?.getString(R.string.missing_email_address)
                        val email_empty_msg = res?.getString(R.string.service_order_enter_an_email_address)
                        Utils.showErrorMessage(this@SignatureActivity, email_empty_title, email_empty_msg)
                        return@setOnClickListener
                    }
                    if (!Utils.validateEmailsAddress(serviceOrder?.email)) {
                        Utils.showErrorMessage(this@SignatureActivity, email_title, invalid_email)
                        return@setOnClickListener
                    }
                    sendreceiptflag = true
                    intsendreceiptflag = 1
                } else {
                    if (customerNameEditText?.text.toString().trim { it <= ' ' }.length <= 0 && serviceOrder != null) {
                        val name_title = res?.getString(R.string.please_type_name_title)
                        val name_msg = res?.getString(R.string.please_type_name_image_msg)
                        Utils.showErrorMessage(this@SignatureActivity, name_title, name_msg)
                        return@setOnClickListener
                    }
                    sendreceiptflag = false
                    intsendreceiptflag = 0
                }
            }
            acceptButtonClicked()
        }
        // Back and cancel behave alike: clear the pad, then finish when the order has items
        // without a driver code, otherwise start the detail screen by its action string. Resetting
        // signature_route to OTHER keeps a later signature from being answered as a DVIR one.
        backButton?.setOnClickListener {
            mSignature?.doClear()
            if (serviceOrder != null) {
                if ((serviceOrder?.itemsWithoutDriverCode?.size ?: 0) > 0) {
                    finish()
                } else {
                    toStartActivity("com.caldetia.servicemanager.service_order_detail")
                }
            } else {
                toStartActivity("com.caldetia.servicemanager.service_order_detail")
            }
            CacheData.signature_route = CacheData.SignatureRoute.OTHER
        }

        cancelButton?.setOnClickListener {
            mSignature?.doClear()

            if (serviceOrder != null) {
                if ((serviceOrder?.itemsWithoutDriverCode?.size ?: 0) > 0) {
                    finish()
                } else {
                    toStartActivity("com.caldetia.servicemanager.service_order_detail")
                }
            } else {
                toStartActivity("com.caldetia.servicemanager.service_order_detail")
            }

            CacheData.signature_route = CacheData.SignatureRoute.OTHER
        }

        clearButton?.setOnClickListener { customerNameEditText?.setText("") }
        // Unticking the box as well means confirm no longer requires an address once it has been
        // cleared.
        clearEmailButton?.setOnClickListener {
            customerEmailEditText?.setText("")
            customerEmailCheckBox?.isChecked = false
        }
        // loadData runs only when an order_id extra is present, so the order checked further down
        // depends on it; with no extras at all neither layout branch runs and the inflated
        // visibilities stay.
        val extras = intent.extras
        if (extras != null) {
            val order_id = extras.getString("order_id")
            quick_stop = extras.getBoolean("quick_stop", false)
            if (order_id != null && order_id !== "") {
                serviceOrderId = order_id
                loadData()
            }
            radio_button_state = extras.getParcelable("radio_button_state")
            if (extras.containsKey("position")) {
                position = extras.getInt("position")
            }
            if (extras.containsKey("checkedItemsStr")) {
                checkedItemsStr = extras.getString("checkedItemsStr")
            }
            if (extras.containsKey("checkedItemsDetails")) {
                checkedItemsDetails = extras.getString("checkedItemsDetails")
            }
            if (extras.containsKey("declarationText")) {
                infoText?.text = extras.getString("declarationText")
            }

            if (serviceOrder != null) {
                // A missing declaration and the literal text "null" in any case both fall back to
                // the please-sign string.
                if(serviceOrder?.declarationText == null) {
                    declarationText?.text = res?.getString(R.string.please_sign_press_done)
                }else if("null".equals(serviceOrder?.declarationText, ignoreCase = true)) {
                    declarationText?.text = res?.getString(R.string.please_sign_press_done)
                }else {
                    declarationText?.text = serviceOrder?.declarationText
                    declarationText?.visibility = View.VISIBLE
                }


                // The name field is prefilled from the order only when enableCustomerSignatureName
                // is set; the e-mail field is always prefilled.
                if (cacheData != null && cacheData!!.enableCustomerSignatureName) {
                    customerNameEditText?.setText(serviceOrder?.fullClientName())
                }
                customerEmailEditText?.setText(serviceOrder?.email)
                // INVISIBLE, unlike GONE, keeps the row's space in the layout.
                sendReceiptRelativeLayout?.visibility = if (cacheData != null && cacheData!!.enableMobileSendReceipt) View.VISIBLE else View.INVISIBLE
                stopNumber?.text = serviceOrder?.stop_number.toString()
                orderTitle?.text = serviceOrder?.jobName
                if(orderDescription !=null ) {
                    // For order number 1042 of type "delivery" this shows "1042 - DELIVERY";
                    // Locale.ROOT keeps the uppercasing the same on every device locale.
                    orderDescription!!.text = """${serviceOrder?.number} - ${serviceOrder?.getServiceOrderType()?.uppercase(Locale.ROOT)}"""
                }

            } else {
                // Driver path with no order: customer fields are hidden and confirm and cancel are
                // rebound to the buttons in confirm_layout, so confirm goes straight to
                // acceptButtonClicked with no name or e-mail checks and cancel only finishes.
                agree_layout?.visibility = View.GONE
                signature_layout?.visibility = View.VISIBLE
                customerNameEditText?.visibility  = View.GONE
                customerNameRelativeLayout?.visibility  = View.GONE
                customerEmailRelativeLayout?.visibility  = View.GONE
                sendReceiptRelativeLayout?.visibility  = View.GONE
                agreeCheckBox?.visibility = View.GONE

                customer_sign_text?.text = "Driver signature"

                confirmLayout?.visibility = View.VISIBLE
                emailReceiptLayout?.visibility = View.GONE
                confirmButton = findViewById(R.id.confirmBtn)
                confirmButton?.setOnClickListener { acceptButtonClicked() }
                cancelButton = findViewById<View>(R.id.cancelBtn) as Button
                cancelButton?.setOnClickListener { finish() }

                stopNumber?.visibility = View.GONE
                orderTitle?.visibility = View.GONE
                orderDescription?.visibility = View.GONE
            }

        }
        // && binds tighter than ||, so either enableOrderLevelOtp or enableCustomerPickup alone
        // hides the stop number.
        if (cacheData != null && cacheData!!.enableOrderLevelOtp || cacheData != null && cacheData!!.enableCustomerPickup) {
            stopNumber?.visibility = View.GONE
        }
        // A 1200-character declaration is set to 8dip, a 700-character one to 10dip, and 500 or
        // fewer keeps the layout's size.
        if ((declarationText?.text?.length ?: 0) > 1000) {
            declarationText?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8f)
        } else if ((declarationText?.text?.length ?: 0) > 500) {
            declarationText?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
        }
        if (retainedHashMap != null && retainedHashMap!!.containsKey("signature_sequences")) {

        }
        // Alpha 00 makes the pad fully transparent, so what lies beneath it stays visible until
        // takeSignature paints the container white.
        mSignature?.setBackgroundColor(Color.parseColor("#00000000"))
        mContent?.addView(mSignature, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        mSignature?.setOnClickListener { scrollView?.setEnableScrolling(false) }
        // The first touch hides the sign-here hint; returning false lets the pad's own touch
        // handling still draw the stroke.
        mSignature?.setOnTouchListener { v, event ->
            signature_signhere_img?.visibility = View.GONE
            scrollView?.setEnableScrolling(false)
            false
        }
        // Touches on the surrounding layout and container also switch scrolling off, so strokes
        // that stray off the pad do not scroll the page.
        mView = mContent
        relativeLayout?.setOnTouchListener { v, event ->
            scrollView?.setEnableScrolling(false)
            false
        }
        relativeLayout?.setOnClickListener { scrollView?.setEnableScrolling(false) }
        mContent?.setOnTouchListener { v, event ->
            scrollView?.setEnableScrolling(false)
            false
        }
        mContent?.setOnClickListener { scrollView?.setEnableScrolling(false) }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Prefers the order retained across a configuration change and only falls back to the manager
     * lookup when none was retained and the id is non-empty.
     */
    protected fun loadData() {
        if (serviceOrderId != null) {
            if (lastNonConfigurationInstance != null) {
                retainedHashMap = lastNonConfigurationInstance as HashMap<String, Any>?
                serviceOrder = retainedHashMap?.get("service_order") as ServiceOrder?
            }
            if (serviceOrder == null) {
                if (serviceOrderId.length > 0) serviceOrder = serviceOrderManager?.getServiceOrder(serviceOrderId)
            }
        }
    }

    /**
     * quick_stop bypasses the checks; otherwise an unsigned pad is rejected, and a container of
     * zero height clears the pad and is rejected too, since the bitmap is sized from that
     * container.
     */
    private fun acceptButtonClicked() {
        if (quick_stop) {
            takeSignature()
        } else if (mSignature != null && !mSignature!!.signed) {
            Utils.showErrorMessage(this@SignatureActivity, res?.getString(R.string.signature_empty), res?.getString(R.string.signature_error))
        } else if (mContent != null && mContent!!.height == 0) {
            mSignature?.doClear()
            Utils.showErrorMessage(this@SignatureActivity, res?.getString(R.string.signature_empty), res?.getString(R.string.signature_error))
        } else {
            takeSignature()
        }
    }

    /**
     * Both branches name the file after the current milliseconds, e.g. 1234567890123 gives
     * "1234567890123.jpeg", paint the container white so empty areas are not saved transparent,
     * and start the upload only if getFilePath found the file; they differ only in enabling the
     * drawing cache.
     */
    private fun takeSignature() {
        if (serviceOrder != null) {
            timestamp = System.currentTimeMillis().toString()
            val imageFileName = "$timestamp.jpeg"
            mView?.isDrawingCacheEnabled = true
            mView?.setBackgroundColor(Color.WHITE)
            imageIdInDevice = saveMedia(mView,imageFileName)
            getFilePath(imageFileName)
            if (imageFilePath != null) {
                uploadImageFileTask = UploadImageFileTask(this, imageFilePath, "", timestamp)
                uploadImageFileTask!!.execute("")
            }
        } else {
            timestamp = System.currentTimeMillis().toString()
            val imageFileName = "$timestamp.jpeg"
            mView?.setBackgroundColor(Color.WHITE)
            imageIdInDevice = saveMedia(mView,imageFileName)
            getFilePath(imageFileName)
            if (imageFilePath != null) {
                uploadImageFileTask = UploadImageFileTask(this, imageFilePath, "", timestamp)
                uploadImageFileTask!!.execute("")
            }
        }
    }

    /**
     * Stores its result in imageFilePath instead of returning it; takeSignature reads that field
     * right after the call.
     */
    private fun getFilePath(imageFileName: String?) {
        val selectImageUri = Uri.fromFile(getFileStreamPath(imageFileName))
        println("Uri of signature file :$selectImageUri")
        imageFilePath = selectImageUri.toString()
        // drop the "file:/" scheme prefix
        imageFilePath = imageFilePath?.substring(6)
        // No path when saveMedia wrote no file, so takeSignature uploads nothing.
        if (!getFileStreamPath(imageFileName).exists()) imageFilePath = null
    }

    /**
     * Only the order is retained, and only when one is loaded; loadData reads it back after the
     * activity is recreated.
     */
    override fun onRetainNonConfigurationInstance(): HashMap<String, Any> {
        val retainedHashMap = HashMap<String, Any>()
        val serviceOrder: ServiceOrder? = this.serviceOrder
        if (serviceOrder != null) {
            retainedHashMap["service_order"] = serviceOrder
        }
        return retainedHashMap
    }

    /**
     * Draws v onto the canvas of mBitmap and compresses the bitmap into a private file named
     * filename. The value returned is null on every path, so imageIdInDevice is set to null.
     */
    fun saveMedia(v: View?, filename: String?): String? {
        if (mBitmap == null) {
            // RGB_565 carries no alpha channel, and because the bitmap is only created while
            // mBitmap is null, a later size change of mContent is not picked up.
            mBitmap = Bitmap.createBitmap(mContent?.width ?: 0, mContent?.height ?: 0, Bitmap.Config.RGB_565)
        }
        val canvas = if (mBitmap != null) Canvas(mBitmap!!) else null
        try {
            // The file lands in the app's private files directory, the same place
            // getFileStreamPath resolves in getFilePath.
            val mFileOutStream = openFileOutput(filename, Context.MODE_PRIVATE)
            if (canvas != null && v != null) {
                v.draw(canvas)
            }
            // The quality argument has no effect for PNG, which is lossless; written is true only
            // when compress reports success.
            val written = mBitmap?.compress(Bitmap.CompressFormat.PNG, 90, mFileOutStream) == true
            mFileOutStream.flush()
            mFileOutStream.close()
            if (!written) throw IOException("The signature image was not written")
        } catch (e: Exception) {
            e.printStackTrace()
            // A missing or partial file is removed, so takeSignature buffers nothing, and the signer
            // sees the failure and can confirm again.
            deleteFile(filename)
            Utils.showErrorMessage(this@SignatureActivity, res?.getString(R.string.text_error), res?.getString(R.string.signature_error))
        }
        return null
    }

    /**
     * customProgressDialog is initialised in onCreate, so stopping it here is always possible and
     * keeps it from outliving the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        customProgressDialog.stop()
    }

    /**
     * Hardware back does nothing here; only the back and cancel buttons leave the screen.
     */
    override fun onBackPressed() {}

    /**
     * Its imageFilePath and imageIdInDevice parameters shadow the activity fields of the same
     * names, so the task reads its own copies; takeSignature passes an empty string for
     * imageIdInDevice.
     */
    private inner class UploadImageFileTask(var context: Context, var imageFilePath: String?, var imageIdInDevice: String, var timeStamp: String?) : AsyncTask<String?, Void?, Int>() {
        override fun onPreExecute() {
            customProgressDialog.start(getString(R.string.dialog_load_image))
        }

        /**
         * Returns NO_DATA unless an order with a non-null items list is loaded; then it buffers
         * the signature, plus the services rendered when items and both checked strings exist,
         * returns SUCCESS and restarts the data service. Nothing is sent over the network here.
         */
        override fun doInBackground(vararg params: String?): Int {
            var resultCode = RemoteAPI.NO_DATA
            if (serviceOrder != null) {
                if (serviceOrder?.items != null) {
                    if ((serviceOrder?.items?.size ?: 0) > 0 && checkedItemsStr != null && checkedItemsDetails != null) {
                        serviceOrderManager?.saveServicesRenderedInBuffer(serviceOrderId, serviceOrder?.number, checkedItemsStr, checkedItemsDetails, serviceOrder?.dtdl_order_id)
                    }
                    // The e-mail text is trimmed and passed through Utils.getEmails, and the
                    // receipt flag goes in as its string form.
                    serviceOrderManager?.saveSignatureInBuffer(serviceOrderId, serviceOrder?.number, imageFilePath, imageIdInDevice, customerNameEditText?.text.toString(), Utils.getEmails(customerEmailEditText?.text.toString().trim { it <= ' ' }), intsendreceiptflag.toString(), serviceOrder?.dtdl_order_id, serviceOrder?.code, serviceOrder?.host_url)
                    resultCode = RemoteAPI.SUCCESS
                    checkAndRestartDataService(context)
                }
            }
            return resultCode
        }

        /**
         * The dialog is stopped before routing; for any code other than INVALID_SESSION the first
         * matching branch below decides where the user goes.
         */
        override fun onPostExecute(resultCode: Int) {
            customProgressDialog.stop()
            if (resultCode == RemoteAPI.INVALID_SESSION) {
                LOGOUT?.let { Utils.showErrorMessage(this@SignatureActivity, res?.getString(R.string.session_expired), res?.getString(R.string.dialog_invalid_session), it) }
            } else {
                val intent = Intent()
                // Every result intent carries "close" with an empty value.
                intent.putExtra("close", "")

                if (CacheData.SignatureRoute.FROM_DVIR == CacheData.signature_route) { // signature requested from the DVIR flow
                    intent.putExtra("signaturePath", imageFilePath)
                    intent.putExtra("position", position)
                    intent.putExtra("imageTimeStamp", timeStamp)
                    intent.putExtra("radio_button_state", radio_button_state)
                    intent.putExtra("imageIdInDevice", imageIdInDevice)
                    setResult(SIGNATURE_SET_INTENT, intent)
                    finish()
                    // The route is reset after finishing so the next signature is not treated as a
                    // DVIR one.
                    CacheData.signature_route = CacheData.SignatureRoute.OTHER
                } else if (quick_stop) {
                    setResult(SIGNATURE_SET_INTENT, intent)
                    finish()
                } else if (Utils.isSurveyEnabled(serviceOrder)) {
                        ServiceOrderServicesScreen.serviceOrderServicesScreen?.finish()
                    if(serviceOrder != null && serviceOrder?.route_order_id != null && !"".equals(serviceOrder?.route_order_id, ignoreCase = true)) {
                        detailsButtonClicked()
                        setResult(SIGNATURE_SET_INTENT, intent)
                    }else{
                        surveyButtonClicked()
                        setResult(SIGNATURE_SET_INTENT, intent)
                    }
                } else {
                    ServiceOrderServicesScreen.serviceOrderServicesScreen?.finish()
                    detailsButtonClicked()
                    setResult(SIGNATURE_SET_INTENT, intent)
                }
            }
        }
    }

    companion object {
        /**
         * The result code passed to every setResult call in this activity.
         */
        private const val SIGNATURE_SET_INTENT = 200
    }
}
