/*
 * Runs a document-scan signature screen: the user captures one or more pages, the pages are
 * stacked into one JPEG, the result is shown beside a declaration, and the customer's name and
 * email are saved with the image against a service order. onCreate finds the views, reads the
 * launch extras through getAssingData and shows the page-adding layout through ScanLayout. Each
 * capture starts Scan_Image with request 2. Its result is shrunk in place, added to imagelist and
 * passed to ImageScannerActivity with request 3. Done runs CombineImagesAsyncTask. Confirm
 * validates the form and runs UploadImageFileTask, which buffers the data and picks the next
 * screen.
 */
package com.caldetia.servicemanager

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.ExifInterface
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class ImageCaptureActivity : ServiceOrderBase(), View.OnClickListener {
    private var extras: Bundle? = null
    /**
     * Set to the current epoch milliseconds by storeImage and passed to the upload task, which
     * returns it as imageTimeStamp on the DVIR route.
     */
    private var timestamp: String? = null
    /**
     * Read from the launch extras and handed back unchanged in the result on the DVIR route.
     */
    var radio_button_state: Bundle? = null
    /**
     * Launch-extra position, defaulting to 0, that the DVIR result echoes back to the caller.
     */
    var position = 0
    private var agree_layout: LinearLayout? = null
    private var image_layout: RelativeLayout? = null
    private var addPageLayout: RelativeLayout? = null
    private var btnDone: Button? = null
    private var btnAgree: Button? = null
    private var imageView: ImageView? = null
    private var imageViewScan: ImageView? = null
    private var btnScan: Button? = null
    private var btnAddpage: Button? = null
    private var btnRescan: Button? = null
    private var btnCancel: Button? = null
    private var retakeButton: Button? = null
    private var noscanImage_layout: LinearLayout? = null
    private var docpage_scrollview: ScrollView? = null
    /**
     * File paths of the scanned pages, in the order captured; combineImages stacks them top to
     * bottom in this order. Scan clears it, Add Page appends, and Rescan drops the last entry
     * before capturing again.
     */
    private var imagelist: ArrayList<String?>? = null
    private var mOutputImagePath: String? = null
    private var agreeCheckBox: CheckBox? = null
    /**
     * Set once Scan is pressed and never cleared here; while true, combineImages decodes every
     * page at half width and height.
     */
    private var scanflag = false
    /**
     * Set by the retake button; when scanflag is false, it makes combineImages halve every page
     * after the first.
     */
    private var addflag = false
    private var sendreceiptflag = false
    /**
     * Numeric twin of sendreceiptflag (1 when the receipt box was ticked, 0 when not), sent as a
     * string to saveSignatureInBuffer.
     */
    private var intsendreceiptflag = 0
    /**
     * Holds the application object, cast to CacheData in getAssingData and again on restore.
     */
    override var cacheData: CacheData? = null
    private lateinit var customProgressDialog: CustomProgressDialog
    private var retainedHashMap: HashMap<String?, Any>? = null
    private var checkedItemsStr: String? = null
    private var checkedItemsDetails: String? = null
    private var customerNameLinearLayout: LinearLayout? = null
    private var customerEmailLinearLayout: LinearLayout? = null
    private var customerNameEditText: EditText? = null
    private var customerEmailEditText: EditText? = null
    private var customerEmailCheckBox: CheckBox? = null
    private var customScrollView: CustomScrollView? = null
    private var confirmButton: Button? = null
    private var clearButton: Button? = null
    private var clearEmailButton: Button? = null
    private var declarationText: TextView? = null
    private var infoText: TextView? = null
    private var cancel: Button? = null
    private var cancelButton: ImageButton? = null
    private var res: Resources? = null
    private var serviceOrderManager: ServiceOrderManager? = null
    /**
     * Button label for the session-expired dialog, loaded from resources in onCreate.
     */
    private var LOGOUT: String? = null
    /**
     * Stays empty unless the launch extras carry a non-empty order_id, which also triggers
     * loadData.
     */
    private var serviceOrderId: String? = ""
    /**
     * Path of the image that is currently shown and will be uploaded. Scan results, combineImages
     * and state restore all overwrite it, and acceptButtonClicked refuses to upload while it is
     * null or empty.
     */
    private var imageFilePath: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.imagecapture_new)
        // The list must exist before ScanLayout wires the scan buttons, because their handlers
        // clear it, append to it or trim it.
        imagelist = ArrayList()
        res = getResources()
        LOGOUT = res?.getString(R.string.dialog_logout)
        customProgressDialog = CustomProgressDialog(this@ImageCaptureActivity)
        confirmButton = findViewById<View>(R.id.image_capture_confirmButton) as Button?
        clearButton = findViewById<View>(R.id.image_capture_clearButton) as Button?
        clearEmailButton = findViewById<View>(R.id.image_capture_clearEmailButton) as Button?
        cancelButton = findViewById<View>(R.id.image_capture_cancelButton) as ImageButton?
        cancel = findViewById<View>(R.id.cancelButton) as Button?
        customerNameLinearLayout = findViewById<View>(R.id.image_capture_customerNameLayout) as LinearLayout?
        customerEmailLinearLayout = findViewById<View>(R.id.image_capture_customerEmailLayout) as LinearLayout?
        imageView = findViewById<View>(R.id.image_capture_imageView2) as ImageView?
        declarationText = findViewById<View>(R.id.image_capture_declarationText) as TextView?
        infoText = findViewById<View>(R.id.image_capture_infoText) as TextView?
        customerNameEditText = findViewById<View>(R.id.image_capture_customerNameEditText) as EditText?
        customerEmailEditText = findViewById<View>(R.id.image_capture_customerEmailEditText) as EditText?
        customerEmailCheckBox = findViewById<View>(R.id.image_capture_checkBoxEmail) as CheckBox?
        agreeCheckBox = findViewById<View>(R.id.image_capture_signatureactivity_checkbox) as CheckBox?
        customScrollView = findViewById<View>(R.id.image_capture_scrollViewSignature) as CustomScrollView?
        clearButton?.setBackgroundResource(R.drawable.ic_clear_vector)
        clearEmailButton?.setBackgroundResource(R.drawable.ic_clear_vector)
        retakeButton = findViewById<View>(R.id.image_capture_RetakeButton) as Button?
        retakeButton?.visibility = View.GONE
        retakeButton?.text = "Add Page"
        agree_layout = findViewById<View>(R.id.image_capture_agree_layout) as LinearLayout?
        image_layout = findViewById<View>(R.id.image_capture_layout) as RelativeLayout?
        btnAgree = findViewById<View>(R.id.image_capture_btnAgree) as Button?
        btnAgree?.setOnClickListener(this)
        // Runs after every view lookup above, because it writes text and visibility into those
        // views. It also sets cacheData, which the checkbox default below reads.
        getAssingData()
        // Switches the screen to the page-adding state (agree, image and signature areas hidden),
        // so scanning is the first step the user sees.
        ScanLayout()
        clearButton?.setOnClickListener { customerNameEditText?.setText("") }
        clearEmailButton?.setOnClickListener {
            customerEmailEditText?.setText("")
            customerEmailCheckBox?.isChecked = false
        }
        cancelButton?.setOnClickListener {
            // Leaving resets the shared signature route to OTHER, so a later visit does not
            // inherit a DVIR route.
            returnToPreviousScreen()
            CacheData.signature_route = CacheData.SignatureRoute.OTHER
        }
        cancel?.setOnClickListener {
            returnToPreviousScreen()
            CacheData.signature_route = CacheData.SignatureRoute.OTHER
        }
        retakeButton?.setOnClickListener {
            // Marks the capture as an added page, which changes how combineImages samples pages
            // after the first.
            addflag = true
            captureImage()
        }

        confirmButton?.setOnClickListener { confirmClicked() }

        // Seeds the send-receipt checkbox from the app-wide setting; the user can still change it
        // before confirming.
        if (cacheData?.enableMobileSendReceiptChecked == true) {
            customerEmailCheckBox?.isChecked = true
        } else {
            customerEmailCheckBox?.isChecked = false
        }
    }

    private fun returnToPreviousScreen() {
        // Finishes back to the caller only when the order has items without a driver code. With no
        // order, or with zero such items, it opens the order-detail screen by its action string
        // instead.
        if (serviceOrder != null) {
            var size = 0
            val items = serviceOrder?.itemsWithoutDriverCode
            if (items != null) {
                size = items.size
            }
            if (size > 0) {
                finish()
            } else {
                toStartActivity("com.caldetia.servicemanager.service_order_detail")
            }
        } else {
            toStartActivity("com.caldetia.servicemanager.service_order_detail")
        }
    }

    private fun confirmClicked() {
        if (serviceOrder != null) {
            val alertTitle = res?.getString(R.string.title)
            val alertMessage = res?.getString(R.string.message)

            // The trimmed email is written onto the order before any check, so even a rejected
            // value stays on the in-memory order.
            serviceOrder?.email = customerEmailEditText?.text.toString().trim { it <= ' ' }
            // With the receipt box ticked, name and email are both required and the email must
            // pass Utils.validateEmailsAddress. For example, "a@b" is rejected if that validator
            // refuses it, while a blank email is caught by the emptiness check first.
            if (customerEmailCheckBox?.isChecked == true) {
                if (customerNameEditText?.text.toString().trim { it <= ' ' }.isEmpty()) {
                    Utils.showErrorMessage(this, res?.getString(R.string.please_type_name_title), res?.getString(R.string.please_type_name_image_msg))
                    return
                }
                if (customerEmailEditText?.text.toString().trim { it <= ' ' }.isEmpty()) {
                    Utils.showErrorMessage(this, res?.getString(R.string.please_type_email_title), res?.getString(R.string.please_type_email_image_msg))
                    return
                }
                val checkemail = Utils.validateEmailsAddress(serviceOrder?.email)
                if (!checkemail) {
                    if ((serviceOrder?.email?.length ?: 0) > 0) {
                        Utils.showErrorMessage(this, alertTitle, alertMessage)
                        return
                    }
                }
                sendreceiptflag = true
                intsendreceiptflag = 1
                acceptButtonClicked()
            } else {
                // Without a receipt, only the customer name is required; the email is still saved
                // as typed.
                if (customerNameEditText?.text.toString().trim { it <= ' ' }.isEmpty()) {
                    if (serviceOrder != null) {
                        Utils.showErrorMessage(this, res?.getString(R.string.please_type_name_title), res?.getString(R.string.please_type_name_image_msg))
                        return
                    }
                }
                sendreceiptflag = false
                intsendreceiptflag = 0
                acceptButtonClicked()
            }
        } else {
            // With no order loaded (the DVIR form case), all validation is skipped and the image
            // goes straight to upload.
            acceptButtonClicked()
        }
    }

    private fun getAssingData() {
        serviceOrderManager = ServiceOrderManager(this)
        cacheData = applicationContext as CacheData
        extras = intent.extras
        if (extras != null) {
            val serviceOrderIdExtra = extras!!.getString("order_id")
            // An empty order_id counts as absent, so serviceOrder stays whatever the base class
            // holds and loadData is not called.
            if (serviceOrderIdExtra != null && serviceOrderIdExtra != "") {
                serviceOrderId = serviceOrderIdExtra
                loadData()
            }
            radio_button_state = extras!!.getParcelable("radio_button_state") as Bundle?
            if (extras!!.containsKey("position")) {
                position = extras!!.getInt("position")
            }
            if (extras!!.containsKey("imagePath")) {
                imageFilePath = extras!!.getString("imagePath")
            }
            if (extras!!.containsKey("checkedItemsStr")) {
                checkedItemsStr = extras!!.getString("checkedItemsStr")
            }
            if (extras!!.containsKey("checkedItemsDetails")) {
                checkedItemsDetails = extras!!.getString("checkedItemsDetails")
            }
            if (extras!!.containsKey("declarationText")) {
                infoText?.text = extras!!.getString("declarationText")
            }
            if (serviceOrder != null) {
                // Both a real null and the literal text "null" give an empty declaration, and only
                // a real text makes the view visible.
                if (serviceOrder?.declarationText == null) {
                    declarationText?.text = ""
                } else if (serviceOrder?.declarationText.equals("null", ignoreCase = true)) {
                    declarationText?.text = ""
                } else {
                    declarationText?.text = serviceOrder?.declarationText
                    declarationText?.visibility = View.VISIBLE
                }
                customerNameEditText?.setText(serviceOrder?.fullClientName())
                customerEmailEditText?.setText(serviceOrder?.email)
            } else {
                // Without an order, the screen shows the fixed DVIR declaration and hides the
                // name, email and agree controls, so confirmClicked has nothing to validate.
                declarationText?.setText(R.string.dvir_form_signature_text)
                customerNameEditText?.visibility = View.GONE
                customerNameLinearLayout?.visibility = View.GONE
                customerEmailLinearLayout?.visibility = View.GONE
                agreeCheckBox?.visibility = View.GONE
            }
        }
        // Long declarations get a smaller font: over 1000 characters gives 8dip, and 501 to 1000
        // gives 10dip. A 700-character text therefore takes the second branch, and 500 or fewer
        // keeps the layout size. This runs even when there were no extras.
        val count = declarationText?.text?.length ?: 0
        if (count > 1000) {
            declarationText?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8f)
        } else if ((declarationText?.text?.length ?: 0) > 500) {
            declarationText?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
        }
    }

    private fun ScanLayout() {
        btnScan = findViewById<View>(R.id.scan) as Button?
        btnRescan = findViewById<View>(R.id.rescan) as Button?
        btnAddpage = findViewById<View>(R.id.addpage) as Button?
        btnDone = findViewById<View>(R.id.done) as Button?
        btnCancel = findViewById<View>(R.id.cancel) as Button?
        noscanImage_layout = findViewById<View>(R.id.noscanImage_layout) as LinearLayout?
        docpage_scrollview = findViewById<View>(R.id.docpage_scrollview) as ScrollView?
        imageViewScan = findViewById<View>(R.id.scanImage) as ImageView?
        addPageLayout = findViewById<View>(R.id.addpage_layout) as RelativeLayout?
        agree_layout?.visibility = View.GONE
        image_layout?.visibility = View.GONE
        customScrollView?.visibility = View.GONE
        addPageLayout?.visibility = View.VISIBLE
        btnScan?.setOnClickListener {
            // A fresh scan discards any earlier pages and sets scanflag, so the combined image is
            // built only from pages captured from here on.
            imagelist?.clear()
            scanflag = true
            val scanImageIntetn = Intent(this@ImageCaptureActivity, Scan_Image::class.java)
            startActivityForResult(scanImageIntetn, 2)
        }
        btnAddpage?.setOnClickListener {
            val scanImageIntetn = Intent(this@ImageCaptureActivity, Scan_Image::class.java)
            startActivityForResult(scanImageIntetn, 2)
        }
        btnRescan?.setOnClickListener {
            // Drops the most recent page so the page captured next takes its place at the end of
            // the list.
            imagelist?.let { it.removeAt(it.size - 1) }
            val scanImageIntetn = Intent(this@ImageCaptureActivity, Scan_Image::class.java)
            startActivityForResult(scanImageIntetn, 2)
        }
        btnDone?.setOnClickListener(this)
        btnCancel?.setOnClickListener {
            returnToPreviousScreen()
            CacheData.signature_route = CacheData.SignatureRoute.OTHER
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps the whole launch-extras bundle plus the current image path, which
        // onRestoreInstanceState reads back.
        outState.putBundle("SAVE_BUNDLE", extras)
        outState.putString("IMAGE_FILE", imageFilePath)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        extras = savedInstanceState.getBundle("SAVE_BUNDLE")
        // If the saved extras hold imagePath, the parsing below overwrites this restored value
        // with the launch path.
        imageFilePath = savedInstanceState.getString("IMAGE_FILE")
        // Repeats the extras parsing of getAssingData, because the views were recreated and need
        // their text again.
        serviceOrderManager = ServiceOrderManager(this)
        cacheData = applicationContext as CacheData
        if (extras != null) {
            val serviceOrderIdExtra = extras!!.getString("order_id")
            if (serviceOrderIdExtra != null && serviceOrderIdExtra != "") {
                serviceOrderId = serviceOrderIdExtra
                loadData()
            }
            radio_button_state = extras!!.getParcelable("radio_button_state") as Bundle?
            if (extras!!.containsKey("position")) {
                position = extras!!.getInt("position")
            }
            if (extras!!.containsKey("imagePath")) {
                imageFilePath = extras!!.getString("imagePath")
            }
            if (extras!!.containsKey("checkedItemsStr")) {
                checkedItemsStr = extras!!.getString("checkedItemsStr")
            }
            if (extras!!.containsKey("checkedItemsDetails")) {
                checkedItemsDetails = extras!!.getString("checkedItemsDetails")
            }
            if (extras!!.containsKey("declarationText")) {
                infoText?.text = extras!!.getString("declarationText")
            }
            if (serviceOrder != null) {
                if (serviceOrder?.declarationText == null) {
                    declarationText?.text = ""
                } else if (serviceOrder?.declarationText.equals("null", ignoreCase = true)) {
                    declarationText?.text = ""
                } else {
                    declarationText?.text = serviceOrder?.declarationText
                    declarationText?.visibility = View.VISIBLE
                }
                customerNameEditText?.setText(serviceOrder?.fullClientName())
                customerEmailEditText?.setText(serviceOrder?.email)
            } else {
                declarationText?.setText(R.string.dvir_form_signature_text)
                customerNameEditText?.visibility = View.GONE
                customerNameLinearLayout?.visibility = View.GONE
                customerEmailLinearLayout?.visibility = View.GONE
                agreeCheckBox?.visibility = View.GONE
            }
        }
        val count = declarationText?.text?.length ?: 0
        if (count > 1000) {
            declarationText?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8f)
        } else if ((declarationText?.text?.length ?: 0) > 500) {
            declarationText?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
        }
        // Restores straight into the agree state showing the image at imageFilePath, not into the
        // scanning state that onCreate set.
        customScrollView?.visibility = View.VISIBLE
        addPageLayout?.visibility = View.GONE
        agree_layout?.visibility = View.VISIBLE
        image_layout?.visibility = View.GONE
        //for displaying
        val myUri = Uri.parse(imageFilePath)
        imageView?.setImageURI(myUri)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // After agreeing, the declaration area is hidden and the image with the signature form
            // is shown.
            R.id.image_capture_btnAgree -> {
                agree_layout?.visibility = View.GONE
                image_layout?.visibility = View.VISIBLE
                customScrollView?.visibility = View.VISIBLE
                addPageLayout?.visibility = View.GONE
            }
            // Combining decodes full bitmaps and writes files, so it runs off the main thread; the
            // progress dialog and view changes happen in the task's main-thread callbacks.
            R.id.done -> CombineImagesAsyncTask().execute("")
        }
    }

    protected fun loadData() {
        if (serviceOrderId != null) {
            // Reuses an order kept across a configuration change under the key "service_order"
            // when one exists. The database is read through ServiceOrderManager only when that
            // gives no order.
            if (lastNonConfigurationInstance != null) {
                retainedHashMap = lastNonConfigurationInstance as HashMap<String?, Any>?
                serviceOrder = retainedHashMap?.get("service_order") as ServiceOrder?
            }
            if (serviceOrder == null) {
                if (serviceOrderId != null && serviceOrderId!!.length > 0) {
                    serviceOrder = serviceOrderManager?.getServiceOrder(serviceOrderId)
                }
            }
        }
    }

    private fun acceptButtonClicked() {
        // An empty or null path, for example after a cancelled scanner edit that returned no data,
        // shows an error instead of uploading.
        if ((imageFilePath?.length ?: 0) > 0) {
            storeImage()
        } else {
            Utils.showErrorMessage(this, "Image", "Plase take Image")
        }
    }

    private fun captureImage() {
        // Same request code as the scan buttons, so its result goes through the same request 2
        // handling in onActivityResult.
        val intent = Intent()
        intent.setClass(this, Scan_Image::class.java)
        startActivityForResult(intent, 2)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int,
                                  data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 2 is the raw capture from Scan_Image; request 3 is the result of
        // ImageScannerActivity for that page.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // After the first page, Scan is hidden and Add Page, Rescan and Done are offered.
                btnScan?.visibility = View.GONE
                btnAddpage?.visibility = View.VISIBLE
                btnRescan?.visibility = View.VISIBLE
                btnDone?.visibility = View.VISIBLE
                // Shrinks and re-orients the captured file in place before the scanner activity
                // opens it.
                compressImage(data?.getStringExtra("path"))
                val imgPath = data?.getStringExtra("path")
                val intent = Intent(this, ImageScannerActivity::class.java)
                // The list keeps the capture path from request 2, and combineImages reads pages
                // from these paths.
                imagelist?.add(imgPath)
                intent.putExtra("path", imgPath)
                startActivityForResult(intent, 3)
                imageFilePath = imgPath
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(applicationContext,
                        "User cancelled image capture", Toast.LENGTH_SHORT)
                        .show()
            } else {
                // Any result code other than OK or CANCELED leaves the screen, after the same
                // route reset used by the cancel buttons.
                Toast.makeText(applicationContext,
                        "Sorry! Failed to capture image", Toast.LENGTH_SHORT)
                        .show()
                returnToPreviousScreen()
                CacheData.signature_route = CacheData.SignatureRoute.OTHER
            }
        }
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                customProgressDialog.start(getString(R.string.please_wait_text))
                val handler = Handler()
                // The preview appears 5000 ms after the scanner returns, with the progress dialog
                // covering the wait; the path it shows comes from the scanner's result.
                handler.postDelayed({
                    val imgPath = data?.getStringExtra("path")
                    Log.d("ImageCapture RESULT_OK ", "imgPath:::::$imgPath")
                    noscanImage_layout?.visibility = View.GONE
                    imageViewScan?.visibility = View.VISIBLE
                    docpage_scrollview?.visibility = View.VISIBLE
                    imageFilePath = imgPath
                    // for displaying
                    val myUri = Uri.parse(imgPath)
                    imageViewScan?.setImageURI(myUri)
                    customProgressDialog.stop()
                }, 5000)
            } else if (resultCode == RESULT_CANCELED) {
                // With no result data the path becomes empty, which later makes
                // acceptButtonClicked report a missing image.
                val imgPath = if (data != null) data.getStringExtra("path") else ""
                Log.d("RESULT_CANCELED ", "imgPath:::::$imgPath")
                noscanImage_layout?.visibility = View.GONE
                imageViewScan?.visibility = View.VISIBLE
                docpage_scrollview?.visibility = View.VISIBLE
                imageFilePath = imgPath
                // for displaying
                val myUri = Uri.parse(imgPath)
                imageViewScan?.setImageURI(myUri)
            }
        }
    }

    private fun storeImage() {
        // The epoch-millisecond string becomes the upload timestamp; the device image id is passed
        // as an empty string.
        timestamp = System.currentTimeMillis().toString()
        val path = imageFilePath
        val uploadImageFileTask = if (path != null && timestamp != null) UploadImageFileTask(this,
                path, "", timestamp!!) else null
        uploadImageFileTask?.execute("")
    }

    /**
     * Buffers the signature locally rather than sending it. The background step writes rows
     * through ServiceOrderManager, and the main-thread step chooses the next screen from the
     * signature route and the survey setting.
     */
    private inner class UploadImageFileTask(var context: Context,
                                            var imageFilePath: String,
                                            var imageIdInDevice: String,
                                            var timeStamp: String) :
            AsyncTask<String?, Void?, Int>() {
        override fun onPreExecute() {
            customProgressDialog.start(getString(R.string.dialog_load_image))
            // Called on the main thread before the background work, with the task's context.
            checkAndRestartDataService(context)
        }

        override fun doInBackground(vararg params: String?): Int {
            // An order with a non-null item list gives SUCCESS and one with no list gives NO_DATA.
            // Services rendered are buffered only when that list has at least one item, while the
            // signature is buffered whenever the manager exists.
            if (serviceOrder != null && serviceOrder?.items != null) {
                val orderItemsSize = serviceOrder?.items?.size ?: 0
                if (orderItemsSize > 0 && serviceOrderManager != null) serviceOrderManager?.saveServicesRenderedInBuffer(serviceOrderId, serviceOrder?.number, checkedItemsStr, checkedItemsDetails, serviceOrder?.dtdl_order_id)
                if (serviceOrderManager != null) {
                    serviceOrderManager?.saveSignatureInBuffer(serviceOrderId, serviceOrder?.number, imageFilePath, imageIdInDevice, customerNameEditText?.text.toString(), customerEmailEditText?.text.toString().trim { it <= ' ' }, intsendreceiptflag.toString(), serviceOrder?.dtdl_order_id, serviceOrder?.code, serviceOrder?.host_url)
                }
                return RemoteAPI.SUCCESS
            } else {
                return RemoteAPI.NO_DATA
            }
        }

        override fun onPostExecute(status: Int) {
            customProgressDialog.stop()
            // Only INVALID_SESSION stops here to show the session-expired dialog; every other
            // status, NO_DATA included, goes on to navigation.
            if (status == RemoteAPI.INVALID_SESSION) {
                val logout = LOGOUT
                if (logout != null) {
                    Utils.showErrorMessage(this@ImageCaptureActivity,
                            res?.getString(R.string.session_expired),
                            res?.getString(R.string.dialog_invalid_session),
                            logout)
                }
            } else {
                val data = Intent()
                data.putExtra("close", "")
                // DVIR route: the result carries the image path, position, timestamp, radio state
                // and device id under result code 200, the activity finishes, and the route is
                // reset to OTHER.
                if (CacheData.SignatureRoute.FROM_DVIR == CacheData.signature_route) {
                    println("***********Saving imagefilePath :$imageFilePath")
                    data.putExtra("signaturePath", imageFilePath)
                    data.putExtra("position", position)
                    data.putExtra("imageTimeStamp", timeStamp)
                    data.putExtra("radio_button_state", radio_button_state)
                    data.putExtra("imageIdInDevice", imageIdInDevice)
                    setResult(SIGNATURE_SET_INTENT, data)
                    finish()
                    CacheData.signature_route = CacheData.SignatureRoute.OTHER
                } else if (Utils.Companion.isSurveyEnabled(serviceOrder)) {
                    if (ServiceOrderServicesScreen.serviceOrderServicesScreen != null) {
                        ServiceOrderServicesScreen
                                .serviceOrderServicesScreen?.finish()
                    }
                    if (serviceOrder?.route_order_id != null) {
                        if (!serviceOrder?.route_order_id
                                        .equals("", ignoreCase = true)
                        ) {
                            detailsButtonClicked()
                            setResult(SIGNATURE_SET_INTENT, data)
                        } else {
                            surveyButtonClicked()
                            setResult(SIGNATURE_SET_INTENT, data)
                        }
                    } else {
                        surveyButtonClicked()
                        setResult(SIGNATURE_SET_INTENT, data)
                    }
                } else {
                    // Without a survey, the services screen is closed and the details screen
                    // opens; the result code is set either way for the caller.
                    if (ServiceOrderServicesScreen.serviceOrderServicesScreen != null) {
                        ServiceOrderServicesScreen
                                .serviceOrderServicesScreen?.finish()
                    }
                    detailsButtonClicked()
                    setResult(SIGNATURE_SET_INTENT, data)
                }
            }
        }
    }

    /**
     * Runs combineImages behind the progress dialog. Any exception is logged, and the scanning
     * layout then stays in place so the pages can be combined again.
     */
    inner class CombineImagesAsyncTask : AsyncTask<String?, String?, String?>() {
        /**
         * Before starting background thread Show Progress Dialog
         */
        override fun onPreExecute() {
            // Runs on the main thread before combineImages starts.
            customProgressDialog.start(getString(R.string.please_wait_text))
        }

        /**
         * Combines the scanned pages in background thread
         */
        override fun doInBackground(vararg f_url: String?): String? {
            try {
                combineImages()
            } catch (e: Exception) {
                if (e.message != null) Log.e("Error: ", e.message!!)
                // Any non-null return marks failure for onPostExecute; null means the combined
                // file was written.
                return "failed"
            }
            return null
        }

        /**
         * After completing background task Dismiss the progress dialog
         */
        override fun onPostExecute(file_url: String?) {
            customProgressDialog.stop()
            if (file_url != null) {
                Toast.makeText(applicationContext,
                        "Sorry! Failed to combine pages", Toast.LENGTH_SHORT)
                        .show()
                return
            }
            // The combined page is shown with the screen locked to landscape.
            this@ImageCaptureActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            customScrollView?.visibility = View.VISIBLE
            addPageLayout?.visibility = View.GONE
            agree_layout?.visibility = View.VISIBLE
            image_layout?.visibility = View.GONE
            // for displaying
            val myUri = Uri.parse(imageFilePath)
            imageView?.setImageURI(myUri)
        }
    }

    /**
     * Builds one tall page from every path in imagelist, writes it to a new cache file, then
     * re-encodes it below the size limit. imageFilePath ends up pointing at that file. An
     * OutOfMemoryError in the re-encode is rethrown as IOException, so CombineImagesAsyncTask
     * reports failure.
     */
    fun combineImages() {
        val images: MutableList<Bitmap> = ArrayList()
        var bitmap: Bitmap
        if (imagelist != null) {
            for (i in imagelist!!.indices) {
                val options = BitmapFactory.Options()
                // Sampling rule: scanflag halves every page, otherwise addflag halves pages after
                // the first, otherwise pages decode at full size. For example, with scanflag false
                // and addflag true, three pages decode at full, half and half size.
                if (scanflag) {
                    options.inJustDecodeBounds = false
                    options.inSampleSize = 2
                } else if (i != 0) {
                    if (addflag) {
                        options.inJustDecodeBounds = false
                        options.inSampleSize = 2
                    }
                }
                options.inJustDecodeBounds = false
                options.inPreferredConfig = Bitmap.Config.ARGB_8888
                options.inDither = true
                images.add(BitmapFactory
                        .decodeFile(imagelist!![i], options))
            }
        }
        // The canvas is as wide as the widest page and as tall as all pages added together. Pages
        // of 800x600 and 400x300 give 800x900, with the narrower page left-aligned over a white
        // fill.
        var w = 0
        var h = 0
        for (i in images.indices) {
            if (images[i].width > w) {
                w = images[i].width
            }
            h += images[i].height
        }
        val temp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val cs = Canvas(temp)
        cs.drawColor(Color.WHITE)
        var top = 0
        for (i in images.indices) {
            cs.drawBitmap(images[i], 0f, top.toFloat(), null)
            top += images[i].height
        }
        var out: FileOutputStream? = null
        var quality = 100
        try {
            val mediaFile = getOutputMediaFile()
            // imageFilePath switches to the new cache file before writing, and the second pass
            // below reads that same path back.
            imageFilePath = mediaFile?.path
            out = FileOutputStream(mediaFile)
            temp.compress(Bitmap.CompressFormat.JPEG, 100, out)
        } catch (e: IOException) {
            Log.e("combineImages", "problem combining images", e)
        } finally {
            out?.close()
        }
        // Each page bitmap is recycled once drawn, which frees its pixel memory before the second
        // decode.
        while (images.size > 0) {
            images.removeAt(0).recycle()
        }
        val finalImagepath = File(imageFilePath)
        // The stacked JPEG is decoded back from disk and copied, so the re-encode starts from the
        // saved file rather than the canvas bitmap.
        bitmap = BitmapFactory.decodeFile(imageFilePath)
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight())
        try {
            out = FileOutputStream(finalImagepath)
            var baos = ByteArrayOutputStream()
            // Lower the JPEG quality until the result fits under the size limit
            do {
                baos = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)
                // The first attempt uses quality 100 and each retry is 5 lower. A result of
                // 6,000,000 bytes at 100 leads to a try at 95, and so on, until the output is at
                // most 4999999 bytes.
                quality -= 5
            } while (baos.size() > 4999999)
            // The chosen encoding replaces the file's first-pass contents, and use closes the byte
            // buffer afterwards.
            baos.use { baos ->  baos.writeTo(out)}
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
            throw IOException(e)
        } finally {
            out?.close()
        }
        imageFilePath = finalImagepath.path
    }

    /**
     * Decodes the capture with its EXIF rotation applied, scales it, and overwrites the same file
     * as a quality-95 JPEG. Landscape images are scaled to 800 wide, others to 600 tall: 1600x1200
     * gives 800x600 and 1200x1600 gives 450x600. When decoding gives null it returns at once and
     * leaves the file as it is.
     */
    private fun compressImage(latestImageFilePath: String?) {
        var writer: FileOutputStream
        var bitmap: Bitmap?
        val decodedImage = getImageDecoded(latestImageFilePath)
                ?: return
        val width = decodedImage.width
        val height = decodedImage.height
        val scaleRatio: Float
        if (width > height) {
            scaleRatio = 800 / width.toFloat()
        } else {
            scaleRatio = 600 / height.toFloat()
        }
        val matrix = Matrix()
        matrix.postScale(scaleRatio, scaleRatio)
        bitmap = Bitmap.createBitmap(decodedImage, 0,
                0, width, height, matrix, true)
        try {
            writer = FileOutputStream(latestImageFilePath)
            bitmap?.compress(Bitmap.CompressFormat.JPEG, 95, writer)
            bitmap?.recycle()
            decodedImage.recycle()
            writer.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Decodes a subsampled bitmap, rotates it to its EXIF orientation and returns the rotated
     * copy. getFinalImageDrawable also rewrites the file with that copy. A missing file gives
     * null.
     */
    private fun getImageDecoded(imageFilePath: String?): Bitmap? {
        Log.d("DispatchTrack", "Loading file: $imageFilePath")
        var bitmap: Bitmap? = null
        val imageFile = File(imageFilePath)
        val bounds = BitmapFactory.Options()
        bounds.inJustDecodeBounds = true
        try {
            if (imageFile.exists()) {
                FileInputStream(imageFile).use { BitmapFactory.decodeStream(it, null, bounds) }
                val imageWidth = bounds.outWidth
                val imageHeight = bounds.outHeight
                val reqWidth = 800
                val reqHeight = 600
                // Integer division gives the subsample factor. A 3264x2448 image gives max(4, 4) =
                // 4, while anything under 1600 wide and 1200 tall gives 0 or 1, which
                // BitmapFactory treats as no subsampling.
                val scaleValue = Math.max(imageWidth / reqWidth, imageHeight
                        / reqHeight)
                val scaleOpts = BitmapFactory.Options()
                scaleOpts.inSampleSize = scaleValue
                Log.d("DispatchTrack", "Scaling the image: $scaleValue")
                try {
                    bitmap = FileInputStream(imageFile).use {
                        BitmapFactory.decodeStream(it, null, scaleOpts)
                    }
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                } catch (e: OutOfMemoryError) {
                    e.printStackTrace()
                }
                // Runs even when the scaled decode failed and left bitmap null; in that case the
                // drawable holds no bitmap.
                bitmap = drawableToBitmap(getFinalImageDrawable(bitmap, imageFilePath))
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        return bitmap
    }

    /**
     * Reads the EXIF orientation of the file at imageFilePath, rotates bmImg by the matching
     * angle, writes the rotated bitmap over that file as a quality-95 JPEG and returns it wrapped
     * in a BitmapDrawable. An IOException while reading EXIF, or running out of memory, gives
     * null.
     */
    private fun getFinalImageDrawable(bmImg: Bitmap?, imageFilePath: String?): Drawable? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = false
        options.inPurgeable = true
        val baosOut = ByteArrayOutputStream()
        if (bmImg != null) {
            bmImg.compress(Bitmap.CompressFormat.JPEG, 100, baosOut)
        }
        var rotatedDrawable: BitmapDrawable? = null
        try {
            val exif: ExifInterface?
            try {
                exif = if (imageFilePath != null) {
                    ExifInterface(imageFilePath)
                } else {
                    null
                }
                // A missing orientation tag reads as ORIENTATION_NORMAL, which exifToDegrees maps
                // to 0, so the matrix stays as the identity.
                val orientation = exif?.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL)?.toFloat()

                var rotationAngle: Int? = null
                if (orientation != null) {
                    rotationAngle = exifToDegrees(orientation)
                }
                val matrix = Matrix()
                if (rotationAngle != null) {
                    matrix.postRotate(rotationAngle.toFloat())
                }
                val srcBitmap = if (bmImg != null)
                    Bitmap.createBitmap(bmImg)
                else
                    null

                val bitmapthumbnail = if (bmImg != null)
                    // The width and height come from the full copy, so the whole image is rotated;
                    // the final true asks for filtered scaling.
                    Bitmap.createBitmap(bmImg, 0, 0, srcBitmap?.width
                            ?: 0, srcBitmap?.height ?: 0, matrix, true) else null
                try {
                    if (bitmapthumbnail != null) {
                        // Overwrites the source file, so the file on disk now holds the rotated
                        // pixels.
                        val out = FileOutputStream(imageFilePath)
                        bitmapthumbnail.compress(Bitmap.CompressFormat.JPEG, 95, out)
                        out.flush()
                        out.close()
                    }
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                rotatedDrawable = BitmapDrawable(bitmapthumbnail)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        }
        return rotatedDrawable
    }

    companion object {
        /**
         * Name of the subfolder created inside the app's external cache directory for combined
         * images.
         */
        private val IMAGE_DIRECTORY_NAME = "DTD"
        /**
         * Result code sent to the caller with every successful upload, on every route.
         */
        private val SIGNATURE_SET_INTENT = 200

        /**
         * Returns a file named from the current time to the second inside the cache subfolder, or
         * null if the folder cannot be created. Two calls within the same second return the same
         * name.
         */
        private fun getOutputMediaFile(): File? {
            // Creating storage directory location
            val mediaStorageDir = File(CacheData.instance.externalCacheDir, IMAGE_DIRECTORY_NAME)

            // checks for directory availability.If it is not available then creates one.
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    return null
                }
            }

            // Generating unique number for image name
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss",
                    Locale.getDefault()).format(Date())

            // Finally creating image to save captured image.
            return File(mediaStorageDir.path + File.separator + "IMG_"
                    + timeStamp + ".jpg")
        }

        /**
         * Maps the three rotation orientations to 90, 180 and 270 degrees. Every other value,
         * including mirrored orientations, gives 0. The input is a Float because
         * getFinalImageDrawable converts the tag value before the call.
         */
        private fun exifToDegrees(exifOrientation: Float): Int {
            if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90.toFloat()) {
                return 90
            } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180.toFloat()) {
                return 180
            } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270.toFloat()) {
                return 270
            }
            return 0
        }

        /**
         * A BitmapDrawable hands back the bitmap it holds. Any other drawable is drawn into a new
         * ARGB_8888 bitmap of its intrinsic size, and a null drawable gives null.
         */
        fun drawableToBitmap(drawable: Drawable?): Bitmap? {
            var bitmap: Bitmap? = null
            var outLine: Canvas? = null
            if (drawable is BitmapDrawable) {
                return drawable.bitmap
            }
            bitmap = if (drawable != null) Bitmap.createBitmap(drawable.intrinsicWidth,
                    drawable.intrinsicHeight, Bitmap.Config.ARGB_8888) else null
            if (bitmap != null) outLine = Canvas(bitmap)
            drawable?.setBounds(0, 0, if (outLine != null) outLine.getWidth() else 0, if (outLine != null) outLine.getHeight() else 0)
            if (outLine != null && drawable != null) drawable.draw(outLine)
            return bitmap
        }
    }
}
