/*
 * Hosts a form-rendering page in a WebView for one service order, one stored form template and
 * optionally one line item, and saves what the user submits. onCreate loads the order and the
 * template and decides whether a matching form was already submitted. Once form.html finishes
 * loading, WvClient injects script that builds the form either from placeholder-filled template
 * JSON or from the earlier answers. The page calls back through JsInterface to save a submission
 * (buffer it, merge it into the order, save, close) or to start a barcode scan. File inputs open a
 * camera-or-gallery chooser whose image is downscaled and handed back to the pending WebView
 * callback.
 */
package com.caldetia.servicemanager

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.Window
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.content.FileProvider

import com.google.zxing.integration.android.IntentIntegrator
import com.caldetia.servicemanager.model.AdvanceFormModel
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderItems
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.room.dataAccess.AdvanceFormBufferDataAccess

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Calendar
import java.util.Date

import org.json.JSONException
import org.json.JSONObject

/**
 * Most state is set once in onCreate and read later by callbacks. WvClient reads shouldEditForm,
 * viewMode, formType and template, while the JS bridge and the activity results share index and
 * the upload callbacks.
 */
class AddAdvancedFormActivity : ServiceOrderBase() {
    private var serviceOrderId: String? = null
    private var lineItemId: String? = null
    private var templateId: String? = null
    private var templateName: String? = null
    /**
     * Single-Uri file callback stored by the openFileChooser overload; it is answered and cleared
     * in handleUploadMessage.
     */
    private var mUploadMessage: ValueCallback<Uri>? = null
    /**
     * Multi-Uri callback from onShowFileChooser; onActivityResult uses it only when mUploadMessage
     * is null, and a non-OK result answers it with null.
     */
    private var mUploadMessages: ValueCallback<Array<Uri>>? = null
    override var serviceOrder: ServiceOrder? = null
    /**
     * True when the order or the local buffer already holds a form for this template (and for this
     * line item, in MANDATORY mode); WvClient then loads the earlier answers instead of filling
     * placeholders.
     */
    private var shouldEditForm = false
    /**
     * Read-only display; when set, WvClient injects JS_FORM_VIEWMODE whatever shouldEditForm
     * chose.
     */
    private var viewMode = false
    var serviceOrderManager: ServiceOrderManager? = null
    private var template: AdvanceFormModel? = null
    var submittedForms: ArrayList<AdvanceFormModel>? = null
    override var cacheData: CacheData? = null
    private var order_levl: Boolean = false
    /**
     * MANDATORY makes matching and saving also key on lineItemId and lets the item_* placeholders
     * be filled; OTHER matches by form id alone.
     */
    private var formType: FormType = FormType.OTHER
    enum class FormType {
        MANDATORY,
        OTHER
    }
    /**
     * Position of the focused barcode input among the page's barcode-class elements; scanBarcode
     * sets it and setInputValue receives it when the scan returns.
     */
    private var index: Int = 0
    /**
     * File URI of the camera target made in openImageChooser; savecompressImage later points it at
     * the re-encoded copy, and the upload handlers return whatever it holds.
     */
    private var mCapturedImageURI: Uri? = null
        /**
         * Cached in onCreate; while it is null, onKeyDown shows no confirm dialog.
         */
        private var res: Resources? = null
    private var

    webView: WebView? = null
    /**
     * The steps run in this order because each reads the one before: extras give the ids, the ids
     * give formType and the order, and the order's forms feed shouldEditForm. shouldEditForm must
     * be set before setupWebView starts the page load that WvClient.onPageFinished reacts to.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.activity_add_advanced_form)

        cacheData = CacheData.getInstance()
        res = resources
        if (intent.extras != null) {
            serviceOrderId = intent.getStringExtra("order_id")
            lineItemId = intent.getStringExtra("line_item_id")
            templateId = intent.getStringExtra("template_id")
            templateName = intent.getStringExtra("template_name")
            viewMode = intent.getBooleanExtra("view_mode",false)
            order_levl = intent.getBooleanExtra("order_level",false)
        }
        // For example, enableItemMaster true with line_item_id "7" gives MANDATORY; a missing or
        // empty line id, or enableItemMaster not true, gives OTHER.
        formType =
            if (cacheData?.enableItemMaster == true && !lineItemId.isNullOrEmpty()) FormType.MANDATORY else FormType.OTHER
        serviceOrderManager = ServiceOrderManager(this)
        serviceOrder = serviceOrderManager?.getServiceOrder(serviceOrderId)
        submittedForms = serviceOrder?.advanceForms
        template = serviceOrderManager?.getAdvancedFormTemplate(templateId)
        // An explicit template_name replaces the stored name, so the saved model carries it and
        // OTHER-mode matching in updateServiceOrder compares against it.
        templateName?.let {
            template?.form_name = it
        }
        shouldEditForm =
            if (formType == FormType.MANDATORY) isFormSubmittedMandatory(
                lineItemId,
                templateId
            ) else isFormSubmittedOther(templateId)
        // With no template, the WebView is never configured or loaded.
        template?.let {
            setupWebView(it)
        }
    }

    /**
     * Looks in the order's in-memory forms first, then in buffered records for the same order id.
     * A hit needs both form id and line item id equal, and two nulls compare equal under Kotlin
     * ==.
     */
    private fun isFormSubmittedMandatory(lineItemId: String?, formId: String?): Boolean {
        serviceOrder?.advanceForms?.let {
            for (model in it) {
                if (formId == model.form_id && lineItemId == model.line_item_id)
                    return true
            }
        }
        val formList = AdvanceFormBufferDataAccess.getByOrderId("$serviceOrderId")
        for (model in formList) {
            if (formId == model.form_id && lineItemId == model.line_item_id)
                return true
        }
        return false
    }

    /**
     * Uses the same two-source search as isFormSubmittedMandatory, but any record with the form id
     * counts, whatever its line item.
     */
    private fun isFormSubmittedOther(formId: String?): Boolean {
        serviceOrder?.advanceForms?.let {
            for (model in it)
                if (formId == model.form_id)
                    return true
        }
        for (model in AdvanceFormBufferDataAccess.getByOrderId("$serviceOrderId"))
            if (formId == model.form_id)
                return true
        return false
    }

    /**
     * JavaScript, WvClient and the handler bridge must all be in place before loadUrl, because the
     * injected script only runs after the page finishes and then calls handler methods.
     */
    private fun setupWebView(template: AdvanceFormModel) {
        webView = findViewById<WebView>(com.caldetia.servicemanager.R.id.webView)
        webView?.settings?.javaScriptEnabled = true
        webView?.setWebViewClient(WvClient())
        webView?.setWebChromeClient(object : WebChromeClient() {
            // Not an override; it takes the single-Uri callback passed on by the three-argument
            // override below and opens the same chooser.
            fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String = "") {
                mUploadMessage = uploadMsg
                openImageChooser()
            }

            // Returning true tells the WebView the chooser is handled here, so the stored callback
            // must later get onReceiveValue, which onActivityResult supplies.
            override fun onShowFileChooser(
                mWebView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                mUploadMessages = filePathCallback
                openImageChooser()
                return true
            }

            override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String) {
                openFileChooser(uploadMsg, acceptType)
            }
        })
        // The JS constants call handler.handleMessage and handler.scanBarcode, so renaming either
        // side breaks submit and scanning.
        webView?.addJavascriptInterface(JsInterface(), "handler")
        // The injected scripts render into this page's #wizard element.
        webView?.loadUrl("file:///android_res/raw/form.html")
    }
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * msg is the stringified submit event from the page; only its data member is kept, written to
     * a file via Utils.createFile, and the record stores that file's path rather than the answers.
     * The record copies the template's fields and adds the order id, last known location and
     * current time in milliseconds. It goes to the buffer table before updateServiceOrder merges
     * it and closes the screen. A JSONException is only printed, so nothing is saved and the
     * screen stays open.
     */
    @Throws(InterruptedException::class)
    fun saveAdvanceForm(msg: String?) {
        try {
            val json = JSONObject(msg).getString("data")
            // With no file path, nothing is buffered or merged.
            val filePath = Utils.createFile(this, json) ?: return
            val model = AdvanceFormModel().also {
                it.business_id = template?.business_id
                it.form_id = template?.form_id
                // Only MANDATORY records carry the line item id, which is what updateServiceOrder
                // and WvClient compare.
                if(formType == FormType.MANDATORY){
                    it.line_item_id = lineItemId
                }
                it.form_name = template?.form_name
                it.dispatch_account_id = template?.dispatch_account_id
                it.active = template?.active
                it.business_id = template?.business_id
                it.form_template_json = template?.form_template_json
                // WvClient later reads the answers back from this path with Utils.readFile.
                it.data = filePath
                it.order_id = serviceOrderId
                it.lat = "" + cacheData?.latestLat.toString()
                it.lon = "" + cacheData?.latestLon
                it.timestamp = Calendar.getInstance().timeInMillis.toString()
            }
            AdvanceFormBufferDataAccess.insertData(model)
            updateServiceOrder(model)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Marks the model submitted, replaces the first matching entry in the order's form list or
     * appends it, then saves the order and finishes. MANDATORY entries match on form id plus a
     * non-empty, equal line item id. OTHER entries match on form id and form name ignoring case,
     * so an entry with id 12 named Inspection is replaced by a new one with id 12 named
     * inspection.
     */
    fun updateServiceOrder(model: AdvanceFormModel) {
        val advancedForms = serviceOrder?.advanceForms
        model.isSubmitted_flag = true
        // A null or empty list takes the else branch; if advanceForms is null, the safe-call add
        // does nothing, but the order is still saved.
        if (serviceOrder?.advanceForms?.size ?: 0 > 0) {
            var isExisting = false
            advancedForms?.let {
                loop@for (index in 0 until it.size) {
                    val oldModel = it[index]
                    if(formType == FormType.MANDATORY){
                        if (oldModel.form_id == model.form_id && oldModel.line_item_id != null && !oldModel.line_item_id.isNullOrEmpty() && oldModel.line_item_id == model.line_item_id) {
                            it[index] = model
                            isExisting = true
                            break@loop
                        }
                    }else{
                        if (oldModel.form_id.equals(model.form_id, ignoreCase = true) && oldModel.form_name.equals(model.form_name, ignoreCase = true)) {
                            it[index] = model
                            isExisting = true
                            break@loop
                        }
                    }
                }
            }
            // Appending only when nothing matched keeps one entry per form, or per form and line
            // item in MANDATORY mode.
            if(!isExisting){
                serviceOrder?.advanceForms?.add(model)
            }

        } else {
            serviceOrder?.advanceForms?.add(model)
        }
        serviceOrderManager?.save(serviceOrder)
        // Every successful submission closes the screen.
        finish()
    }

    private fun openImageChooser() {
        try {
            val dir = CacheData.getInstance().externalCacheDir
            val folder = File(dir, "FolderName")
            if (!folder.exists()) {
                folder.mkdirs()
            }
            val s = File.separator + "IMG_" + System.currentTimeMillis().toString() + ".jpg"
            val file = File(folder.toString() + s)
            mCapturedImageURI = Uri.fromFile(file) // save to the private variable
            val captureIntent = Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE)
            var uri: Uri? = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this, this.applicationContext.packageName + ".provider", file)
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                captureIntent
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } else {
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file))
            }
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.type = "image/*"

            //Create Chooser Intent
            val chooserIntent = Intent.createChooser(i, "Image Chooser")
            // EXTRA_INITIAL_INTENTS lists the camera next to the apps that answer GET_CONTENT.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf<Parcelable>(captureIntent))
            startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Handles two request codes: chooser results, only while an upload callback is pending, and
     * ZXing scan results, which are written into the page.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage &&
                null == mUploadMessages
            ) {
                return
            }
            // A cancelled chooser answers the multi-Uri callback with null and stops. With only
            // the single-Uri callback pending, it falls through to handleUploadMessage, which also
            // delivers null.
            if (resultCode != Activity.RESULT_OK) {
                mUploadMessages?.let {
                    it.onReceiveValue(null)
                    mUploadMessages = null
                    return
                }
            }
            if (null != mUploadMessage) {
                handleUploadMessage(requestCode, resultCode, intent)
            } else if (null != mUploadMessages) {
                handleUploadMessages(requestCode, resultCode, intent)
            }
        }
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            // A null parse result or null contents leaves the page unchanged. For example,
            // contents ABC123 with index 2 runs setInputValue('barcode',"ABC123",2); quote escapes
            // any quotes or backslashes in the scanned text.
            val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent) ?: return
            val barcode = result.contents ?: return

            // The scanned text is passed as a quoted JS string literal
            webView?.loadUrl("javascript:setInputValue('barcode',${JSONObject.quote(barcode)},$index)")

        }
    }

    /**
     * On success the captured file is shrunk in place first. A result without an Intent means the
     * camera wrote to mCapturedImageURI; otherwise the picked item's data URI is returned. A
     * failure or cancel delivers null, and the callback is cleared either way.
     */
    private fun handleUploadMessage(requestCode: Int, resultCode: Int, intent: Intent?) {
        var result: Uri? = null
        try {
            if (resultCode == Activity.RESULT_OK) {
                // After a gallery pick no camera file exists, so getImageDecoded returns null and
                // this does nothing.
                compressImage(mCapturedImageURI?.path)
                result = if (intent == null) mCapturedImageURI else intent.data
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        mUploadMessage?.onReceiveValue(result)
        mUploadMessage = null
    }

    /**
     * Builds the Uri array for the multi-Uri callback. A null Intent means a camera shot,
     * compressed in place. Otherwise, clip data gives one entry per selected item, and a data
     * string makes the picked image be decoded and saved as a new compressed file whose URI alone
     * is returned, replacing any clip entries. Without a data string, a Bitmap found in the extras
     * under data is saved the same way.
     */
    private fun handleUploadMessages(requestCode: Int, resultCode: Int, intent: Intent?) {
        var results: Array<Uri?>? = null
        if (resultCode == Activity.RESULT_OK) {
            try {
                if (intent == null) {
                    compressImage(mCapturedImageURI?.path)
                    results = arrayOf(mCapturedImageURI)
                } else {
                    var dataString: String? = null
                    var clipData: ClipData? = null
                    try {
                        dataString = intent.dataString
                        clipData = intent.clipData
                        if (clipData != null) {
                            results = arrayOfNulls(clipData.itemCount)
                            for (i in 0 until clipData.itemCount) {
                                val item = clipData.getItemAt(i)
                                results?.set(i, item.uri)
                            }
                        }
                        if (dataString != null) {
                            val imageStream: InputStream? = if (intent.data != null) {
                                contentResolver.openInputStream(intent.data!!)
                            } else {
                                null
                            }
                            // A missing stream or undecodable content gives a null bitmap, so no
                            // result is delivered.
                            val bm = BitmapFactory.decodeStream(imageStream)
                            if (bm != null) {
                                savecompressImage(bm)
                                results = arrayOf(mCapturedImageURI)
                            } else {
                                results = null
                            }
                        } else {
                            val extras = intent.extras
                            val imageBitmap = extras?.get("data") as Bitmap?
                            if (imageBitmap != null) {
                                savecompressImage(imageBitmap)
                                results = arrayOf(mCapturedImageURI)
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        if (null != results) {
            mUploadMessages?.let {
                it.onReceiveValue(results as Array<Uri>)
            }
            mUploadMessages = null
        }
    }

    /**
     * Decodes the file downsampled and upright, scales it so the longer side becomes 1350
     * (landscape) or 1800 (otherwise), and overwrites the same path as JPEG at quality 95. A
     * 4000x3000 photo has sample size 5, which the decoder rounds down to 4, giving 1000x750;
     * scale 1.35 then yields about 1350x1013. A 600x900 decode is scaled by 2 to 1200x1800.
     */
    private fun compressImage(path: String?) {
        val unscaledBitmap = getImageDecoded(path) ?: return
        val width = unscaledBitmap.width
        val height = unscaledBitmap.height
        val divideHeight = if (width > height) 1350 else 1800
        val divisor = if (width > height) width.toFloat() else height.toFloat()
        val scaleSize: Float = divideHeight.toFloat() / divisor
        val matrix = Matrix()
        matrix.postScale(scaleSize, scaleSize)
        val scaledBitmap = Bitmap
            .createBitmap(unscaledBitmap, 0, 0, width, height, matrix, true)
        try {
            FileOutputStream(path).use { out ->
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)
                scaledBitmap.recycle()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Works like compressImage, but on an in-memory bitmap written to a new timestamp-named file,
     * and it never enlarges: the target is min(1350 or 1800, longer side). A 1000x800 bitmap keeps
     * scale 1.0; a 3000x4000 one gets 1800/4000 = 0.45, giving 1350x1800. It points
     * mCapturedImageURI at the new file, which callers then return.
     */
    private fun savecompressImage(unscaledBitmap: Bitmap): Uri? {
        val dirPath = CacheData.getInstance().externalCacheDir?.absolutePath + "/dispatchtrack/"
        val dir = File(dirPath)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val file = File(dirPath + "${Date().time}.jpg")
        val width = unscaledBitmap.width
        val height = unscaledBitmap.height
        val divideHeight = if (width > height) 1350 else 1800
        val scaledHeight = Math.min(divideHeight, if (width > height) width else height)
        val divisor = if (width > height) width.toFloat() else height.toFloat()
        val scaleSize = scaledHeight.toFloat() / divisor
        val matrix = Matrix()
        matrix.postScale(scaleSize, scaleSize)
        val scaledBitmap = Bitmap
            .createBitmap(unscaledBitmap, 0, 0, width, height, matrix, true)
        try {
            FileOutputStream(file).use { out ->
                scaledBitmap?.compress(Bitmap.CompressFormat.JPEG, 95, out)
                scaledBitmap?.recycle()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        mCapturedImageURI = Uri.fromFile(file)
        return mCapturedImageURI
    }

    /**
     * Decodes in two passes (bounds only, then a sampled decode aimed near 800x600) and rotates by
     * the EXIF orientation so the pixels stand upright. inSampleSize is the larger of the width
     * and height ratios. A 640x480 file gives 0, which the decoder treats as 1, so small images
     * load at full size. Orientations other than 90, 180 and 270, and files without EXIF, get no
     * rotation.
     */
    private fun getImageDecoded(path: String?): Bitmap? {
        if (!File(path).exists()) {
            return null
        }
        val bmOptions = BitmapFactory.Options()
        bmOptions.inJustDecodeBounds = true
        // With inJustDecodeBounds set, this call allocates no pixels and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeFile(path, bmOptions)
        val imageHeight = bmOptions.outHeight
        val imageWidth = bmOptions.outWidth
        val target_width = 800
        val target_height = 600
        val sampleSize = Math.max(imageWidth / target_width, imageHeight / target_height)
        val scaledImage = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sampleSize })
        var exif: ExifInterface? = null
        var rotate: Int = 0
        exif = try {
            if (path != null) {
                ExifInterface(path)
            } else null
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
        if (exif != null) {
            val exifOrientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )
            rotate = 0
            when (exifOrientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> {
                    rotate = 90
                }
                ExifInterface.ORIENTATION_ROTATE_180 -> {
                    rotate = 180
                }
                ExifInterface.ORIENTATION_ROTATE_270 -> {
                    rotate = 270
                }
            }
        }
        val matrix = Matrix()
        // A 90 or 270 turn swaps the sides, so a 1000x750 decode becomes 750x1000 and
        // compressImage then treats it as portrait.
        matrix.postRotate(rotate.toFloat())
        return Bitmap.createBitmap(
            scaledImage, 0, 0, scaledImage.width, scaledImage.height,
            matrix, true
        )
    }

    /**
     * Confirms leaving the form: the positive button finishes the activity, while the negative and
     * close buttons only dismiss. The key listener returns true for every key, so the back key
     * cannot dismiss the dialog while it shows.
     */
    private fun cancelButtonDialog(titleText: String, buttonText: String) {
        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.double_button_dialog_with_close)
        dialog.setCancelable(true)

        val yesButton = dialog.findViewById<Button>(R.id.positiveButton)
        val noButton = dialog.findViewById<Button>(R.id.negativeButton)
        val dialogTitleTextView = dialog.findViewById<TextView>(R.id.titleTextView)
        val messageTextView = dialog.findViewById<TextView>(R.id.messageTextView)
        val btnClose = dialog.findViewById<ImageButton>(R.id.close_btn)

        messageTextView.text = buttonText
        dialogTitleTextView.text = titleText
        yesButton.setOnClickListener {
            finish()
            dialog.cancel()
        }
        btnClose.setOnClickListener {
            dialog.cancel()
        }
        noButton.setOnClickListener { dialog.cancel() }
        dialog.setOnKeyListener(DialogInterface.OnKeyListener{
            dialog: DialogInterface?, keyCode: Int, event: KeyEvent? ->
            return@OnKeyListener true
        })
        dialog.show()
    }

    /**
     * The back key shows the leave-confirm dialog without calling super; other keys pass through.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            res?.run {
                cancelButtonDialog(
                    getString(R.string.dvir_screen_please_confirm),
                    getString(R.string.dvir_screen_cancel)
                )
            }
            return false
        }
        return super.onKeyDown(keyCode, event)

    }

    /**
     * Placeholder names accepted as {{name}} in the template JSON; setDefaultValues handles them
     * in this order, and each one needs a branch in its when.
     */
    private val defaultValueKeys = arrayOf(
        "order_number",
        "customer_name",
        "customer_code",
        "customer_address1",
        "customer_address2",
        "customer_city",
        "customer_state",
        "customer_zip",
        "customer_phone1",
        "customer_phone2",
        "customer_phone3",
        "customer_email",
        "schedule_or_delivery_date",
        "schedule_start_time",
        "account_name",
        "account_alias",
        "driver_name",
        "contractor_name",
        "order_type",
        "equipment_type_name",
        "equipment_type_number",
        "item_serial_number",
        "item_description",
        "item_quantity",
        "item_load",
        "item_setup_time",
        "item_weight",
        "item_amount",
        "item_location"
    )

    // Replaces {{key}}, {{af_name}} and {{cf_tag}} placeholders in the form template
    fun setDefaultValues() {
         // Runs only before a fresh form is shown; WvClient calls it when shouldEditForm is false.
         // Every occurrence of a present key is replaced with the order value escaped by jsonText,
         // and null values give an empty replacement. A client value containing double quotes
         // therefore arrives escaped, and the JSON stays valid.
         var data = template?.form_template_json ?: return
        val lineItem =  getLineItem()
        defaultValueKeys.forEach {
            if(data.contains("{{$it}}")){
                when(it){
                    "order_number" -> data = data.replace("\\{\\{$it\\}\\}".toRegex(), jsonText(serviceOrder?.number ?: ""))
                    "customer_name" -> data = data.replace("\\{\\{$it\\}\\}".toRegex(), jsonText(serviceOrder?.client ?: ""))
                    "customer_code" -> data = data.replace("\\{\\{$it\\}\\}".toRegex(), jsonText(serviceOrder?.extCustomerID ?: ""))
                    "customer_address1" -> data = data.replace("\\{\\{$it\\}\\}".toRegex(), jsonText(serviceOrder?.addressLine1 ?: ""))
                    "customer_address2" -> data = data.replace("\\{\\{$it\\}\\}".toRegex(), jsonText(serviceOrder?.addressLine2 ?: ""))
                    "customer_city" -> data = data.replace("\\{\\{$it\\}\\}".toRegex(), jsonText(serviceOrder?.city ?: ""))
                    "customer_state" -> data = data.replace("\\{\\{$it\\}\\}".toRegex(), jsonText(serviceOrder?.state ?: ""))
                    "customer_zip" -> data = data.replace("\\{\\{$it\\}\\}".toRegex(), jsonText(serviceOrder?.zipcode ?: ""))
                    "customer_phone1" -> data = data.replace("\\{\\{$it\\}\\}".toRegex(), jsonText(serviceOrder?.phone ?: ""))
                    "customer_phone2" -> data = data.replace("\\{\\{$it\\}\\}".toRegex(), jsonText(serviceOrder?.phone2 ?: ""))
                    "customer_phone3" -> data = data.replace("\\{\\{$it\\}\\}".toRegex(), jsonText(serviceOrder?.phone3 ?: ""))
                    "customer_email" -> data = data.replace("\\{\\{$it\\}\\}".toRegex(), jsonText(serviceOrder?.email ?: ""))
                    "schedule_or_delivery_date" -> data = data.replace("\\{\\{$it\\}\\}".toRegex(), jsonText(Utils.date24FormatString(serviceOrder?.scheduleDate)))
                    "schedule_start_time" -> data = data.replace("\\{\\{$it\\}\\}".toRegex(), jsonText(serviceOrder?.durationStringStart() ?: ""))
                    "account_alias" -> data = data.replace("\\{\\{$it\\}\\}".toRegex(), jsonText(serviceOrder?.account_alias ?: ""))
                    "account_name" -> data = data.replace("\\{\\{$it\\}\\}".toRegex(), jsonText(serviceOrder?.account_name ?: ""))
                    "driver_name" -> data = data.replace("\\{\\{$it\\}\\}".toRegex(), jsonText(serviceOrder?.driverName ?: ""))
                    "contractor_name" -> data = data.replace("\\{\\{$it\\}\\}".toRegex(), jsonText(serviceOrder?.contractorName ?: ""))
                    "order_type" -> data = data.replace("\\{\\{$it\\}\\}".toRegex(), jsonText(serviceOrder?.serviceOrderType ?: ""))
                    "equipment_type_name" -> data = data.replace("\\{\\{$it\\}\\}".toRegex(), jsonText(serviceOrder?.equipmentTypeName ?: ""))

                    "equipment_type_number" -> data = data.replace("\\{\\{$it\\}\\}".toRegex(), jsonText(serviceOrder?.equipmentTypeNumber.toString() ?: ""))
                    "item_serial_number" -> {
                        // The item_* keys need a MANDATORY form and a line item found by
                        // getLineItem; otherwise the placeholder text stays in the template
                        // unchanged.
                        if(formType != FormType.OTHER && lineItem != null)
                            data =data.replace("\\{\\{$it\\}\\}".toRegex(), jsonText(lineItem.serial_number ?: ""))
                        else
                            return@forEach
                    }
                    "item_description" -> {
                        if(formType != FormType.OTHER && lineItem != null)
                            data =  data.replace("\\{\\{$it\\}\\}".toRegex(), jsonText(lineItem.description?:""))
                    else
                    return@forEach
                    }
                    "item_quantity" -> {
                        if(formType != FormType.OTHER && lineItem != null)
                            data =  data.replace("\\{\\{$it\\}\\}".toRegex(), jsonText(lineItem.quantity.toString()))
                        else
                            return@forEach
                    }
                    "item_load" -> {
                        if(formType != FormType.OTHER && lineItem != null)
                            data =  data.replace("\\{\\{$it\\}\\}".toRegex(), jsonText(lineItem.load.toString()))
                        else
                            return@forEach
                    }
                    "item_setup_time" -> {
                        if(formType != FormType.OTHER && lineItem != null)
                            data =  data.replace("\\{\\{$it\\}\\}".toRegex(), jsonText(lineItem.setupTime.toString()))
                        else
                            return@forEach
                    }
                    "item_weight" -> {
                        if(formType != FormType.OTHER && lineItem != null){
                            data =  data.replace("\\{\\{$it\\}\\}".toRegex(), jsonText(lineItem.weight .toString()))
                        } else{
                            return@forEach
                        }
                    }
                    "item_amount" -> {
                        if(formType != FormType.OTHER && lineItem != null)
                            data =  data.replace("\\{\\{$it\\}\\}".toRegex(), jsonText(lineItem.amount.toString()))
                        else
                            return@forEach
                    }
                    "item_location" -> {
                        if(formType != FormType.OTHER && lineItem != null)
                            data =  data.replace("\\{\\{$it\\}\\}".toRegex(), jsonText(lineItem.location?:""))
                        else
                            return@forEach
                    }
                }
                // Written back after each key; the final string is written again below.
                template?.form_template_json = data
            }
        }

        // Custom fields match as {{af_<name>}}; Regex.escape makes the braces and any special
        // characters in the name literal in the pattern.
        serviceOrder?.customFieldValues?.forEachIndexed{i, customField  ->
            if(data.contains("{{af_${customField?.name}}}")){
                data = data.replace(Regex.escape("{{af_${customField?.name}}}").toRegex(), jsonText(customField?.value ?: ""))
            }
        }
        template?.form_template_json = data

        // Combined custom fields use {{cf_<tag_name>}}, handled the same way after the af_ pass.
        serviceOrder?.combinedCustomFieldArrayList?.forEachIndexed{i, customField  ->
            if(data.contains("{{cf_${customField?.tag_name}}}")){
                data = data.replace(Regex.escape("{{cf_${customField?.tag_name}}}").toRegex(), jsonText(customField?.value ?: ""))
            }
        }
        template?.form_template_json = data
    }

    // Encodes a value as the contents of a JSON string literal, usable as a regex replacement
    private fun jsonText(value: String?): String {
        // quote wraps the value in double quotes and escapes quotes, backslashes and control
        // characters; the substring drops the outer quotes. escapeReplacement then escapes
        // backslashes and dollar signs so Regex.replace does not read them as group references.
        // The value C:\x $5 becomes C:\\x $5 after quoting, and replace writes exactly that into
        // the JSON.
        val quoted = JSONObject.quote(value ?: "")
        return Regex.escapeReplacement(quoted.substring(1, quoted.length - 1))
    }

    /**
     * Reloads the order if it was not loaded, then returns the first item whose item_id equals
     * lineItemId and whose lineItemAdvancedFormsId contains templateId as an Int. templateId must
     * parse as an integer here, or toInt throws. Returns null when nothing matches.
     */
    private fun getLineItem(): ServiceOrderItems? {
        if(serviceOrder == null){
            serviceOrder = serviceOrderManager?.getServiceOrder(serviceOrderId)
        }
        serviceOrder?.let {
            if (it.items != null && it.items.size > 0) {
                for (index in it.items.indices) {
                    val item = it.items[index]
                    val advancedFormItems = item.lineItemAdvancedFormsId
                    if (item.item_id.equals(lineItemId) && advancedFormItems.contains(templateId?.toInt())) {
                        return item
                    }
                }
            }
        }
        return null
    }

     inner class JsInterface {

        @JavascriptInterface
        @Throws(InterruptedException::class)
        fun handleMessage(message: String?) {
            message?.let {
                Log.d("AdvancedForm", message)
            }
            Utils.hideKeyBoard(this@AddAdvancedFormActivity)
            saveAdvanceForm(message)
        }
        @JavascriptInterface
        fun scanBarcode(i: Int) {
            index = i
            IntentIntegrator(this@AddAdvancedFormActivity).apply {
                setCaptureActivity(CustomScannerActivity::class.java)
                initiateScan()
            }
        }
    }

    inner class WvClient : WebViewClient() {
        /**
         * Runs after form.html loads and picks the form JSON and answers to inject; the scripts
         * rely on Formio and #wizard from that page, so they cannot run earlier.
         */
        override fun onPageFinished(view: WebView, url: String) {

            var formData = ""
            // Every stored form matching this template (and this line item, in MANDATORY mode) is
            // read, so the last match in the list supplies both the template JSON and the answers.
            // Using the stored template keeps the fields in line with the saved answers.
            if (shouldEditForm) {
                submittedForms?.let {
                    for (model in it) {
                        val isSubmittedForm = if (formType == FormType.MANDATORY) {
                            model.form_id == templateId && model.line_item_id != null && model.line_item_id == lineItemId
                        } else {
                            model.form_id == templateId
                        }
                        if (isSubmittedForm) {
                            val dataPath = model.data
                            template?.form_template_json = model.form_template_json
                            formData = Utils.readFile(dataPath)
                            template?.data = formData
                        }
                    }
                }
            } else {
                setDefaultValues()
            }

            // Each format fills the first %s with the form definition JSON; for the submitted and
            // view variants, the second %s gets the saved answers as a JS object literal.
            val code = if (shouldEditForm) String.format(
                JS_FORM_SUBMITTED,
                template?.form_template_json,
                formData
            ) else String.format(JS_FORM_NOT_SUBMITTED, template?.form_template_json)

            // View mode always overrides the edit-or-new choice.
            val js = if (viewMode) String.format(
                JS_FORM_VIEWMODE,
                template?.form_template_json,
                formData
            ) else code
            // The script's result is not needed, so no callback is passed.
            view.evaluateJavascript(js, null)
        }
    }

    /**
     * Script templates for String.format, plus the chooser request code.
     */
    companion object {
        /**
         * Builds the form in #wizard, loads the saved answers, sets nosubmit and forwards submit
         * events to handler.handleMessage. A focusin listener on #wizard finds which barcode-class
         * wrapper holds the focused input and calls handler.scanBarcode with that position.
         */
        private const val JS_FORM_SUBMITTED = (
                "Formio.icons = 'fontawesome';" +
                        "Formio.createForm(document.getElementById('wizard'), %s)" +
                        ".then(function(form) {" +
                        "form.submission = { data: %s };" +
                        "form.nosubmit = true;" +
                        "form.on('submit', function(s) { handler.handleMessage(JSON.stringify(s)); });" +
                        "});" +
                        "$('#wizard').on('focusin', function(event)  {  " +
                        "var count =document.getElementsByClassName('barcode').length; " +
                        "for(var i=0;i<count;i++){ " +
                        "var formVar = document.getElementsByClassName('barcode')[i].getElementsByTagName(\"input\")[0]; " +
                        "var target = $(event.target); if( (target.is(formVar))) { handler.scanBarcode(i);}}});"

                )


        /**
         * Same as JS_FORM_SUBMITTED without preloaded answers, for a fresh form.
         */
        private const val JS_FORM_NOT_SUBMITTED = (
                "Formio.icons = 'fontawesome';" +
                        "Formio.createForm(document.getElementById('wizard'), %s)" +
                        ".then(function(form) {Formio.icons = 'fontawesome';form.nosubmit = true;" +
                        "form.on('submit', function(s) { handler.handleMessage(JSON.stringify(s)); });" +
                        "});" +
                        "$('#wizard').on('focusin', function(event)  {  " +
                        "var count =document.getElementsByClassName('barcode').length; " +
                        "for(var i=0;i<count;i++){ " +
                        "var formVar = document.getElementsByClassName('barcode')[i].getElementsByTagName(\"input\")[0]; " +
                        "var target = $(event.target); if( (target.is(formVar))) { handler.scanBarcode(i);}}});"
                )

        /**
         * Request code for the image chooser; it must differ from IntentIntegrator.REQUEST_CODE,
         * since both results arrive in onActivityResult.
         */
        private const val FILECHOOSER_RESULTCODE = 1
        /**
         * Renders read-only with the saved answers and hides the first submit button on render;
         * this variant has no barcode focus hook.
         */
        private const val JS_FORM_VIEWMODE = (
                "Formio.icons = 'fontawesome';" +
                        "Formio.createForm(document.getElementById('wizard'), %s, { readOnly: true })" +
                        ".then(function(form) {" +
                        "form.submission = { data: %s };" +
                        "form.nosubmit = true;" +
                        "form.on('render', function(f) { var submitButtons = document.getElementsByClassName('formio-component-submit'); submitButtons[0].style.display = 'none'; });" +
                        "form.on('submit', function(s) { handler.handleMessage(JSON.stringify(s)); });" +
                        "});"
                )
    }

}
