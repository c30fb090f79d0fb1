package com.caldetia.servicemanager

import android.app.Activity
import com.caldetia.servicemanager.api.RemoteAPI
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.provider.MediaStore
import android.text.Html
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider

import com.google.firebase.analytics.FirebaseAnalytics
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.customviews.RadioButtonDMSansRegular
import com.caldetia.servicemanager.model.DVIRBufferFields
import com.caldetia.servicemanager.model.DVIRFormTemplateFields
import com.caldetia.servicemanager.model.MandatoryRouteModel
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.room.dataAccess.MandatoryRouteBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.MandatoryRouteDataAccess
import com.caldetia.servicemanager.room.dataAccess.MultiRouteDataAccess
import com.caldetia.servicemanager.room.entity.MultiRoute
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.FetchConfiguration
import com.tonyodev.fetch2.FetchListener
import com.tonyodev.fetch2.NetworkType
import com.tonyodev.fetch2.Priority
import com.tonyodev.fetch2.Request
import com.tonyodev.fetch2core.DownloadBlock
import com.tonyodev.fetch2core.Downloader
import com.tonyodev.fetch2okhttp.OkHttpDownloader

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Arrays
import java.util.Calendar
import java.util.HashMap
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Most state lives in nullable fields assigned in onCreate and later dereferenced with !!, so
 * every other method assumes onCreate has already run and, for list-based work, that
 * dvirFormTemplateFields was loaded.
 */
class DVIRScreen : Activity() {
    private var parentLinearLayout: LinearLayout? = null

    /**
     * Singleton from CacheData.getInstance(); supplies the preference strings that hold submitted
     * forms, the active route id, the app files directory used by getFilePath, and the business
     * type checked in createBufferData.
     */
    var cacheData: CacheData? = null
    private var mediaManager: MediaManager? = null
    private var submitBtn: Button? = null
    var backButton: ImageButton? = null
    private var cancelBtn:Button?=null
    var buttonContainer:LinearLayout?=null
    private var vi: LayoutInflater? = null
    /**
     * Destination chosen in openImageChooser before the chooser opens; onActivityResult reads the
     * picture from this URI rather than from the returned intent, copying gallery content into it
     * when the camera did not write the file.
     */
    private var mCapturedImageURI: Uri? = null
    private var locationLayout: LinearLayout? = null
    var locationEditText: EditText? = null
    private var txtTitle: TextView? = null
    /**
     * Set from mCapturedImageURI when a picture result arrives and kept afterwards, so on submit
     * every picture row reads the path of the most recent picture result, or an empty string if
     * none arrived.
     */
    private var fileUri: Uri? = null
    private lateinit var customProgressDialog: CustomProgressDialog
    /**
     * Assigned only in downloadFile; in the other modes it stays null, and onDestroy's cleanup
     * runs inside a try block that catches and prints the resulting exception.
     */
    private var fetch: Fetch? = null
    var fetchListener: FetchListener? = null

    /**
     * Index shared by dvirFormTemplateFields and parentLinearLayout children for the field
     * currently being captured; set before launching the chooser or signature screen and, for
     * signatures, overwritten from the "position" extra of the result.
     */
    private var field_pos = 0
    /**
     * After the sort in onCreate this list is in ascending sequence order and must stay
     * index-aligned with the rendered rows; entries are mutated in place (url, defaultValue,
     * timeStampArray) and persisted through ServiceOrderManager.
     */
    var dvirFormTemplateFields: ArrayList<DVIRFormTemplateFields>? = null
    /**
     * Built from cacheData and used only by editTimeArraySignatureField; every other persistence
     * call goes through mServiceOrderManager, which is built from the activity.
     */
    var serviceOrderManager: ServiceOrderManager? = null
    /**
     * One record per screen instance, filled on submit; imageIdInDevice is overwritten by each
     * signature or picture row in turn, so the last such row wins.
     */
    private var dvirBufferFields: DVIRBufferFields? = null
    private var res: Resources? = null
    private var buttonClickListener: ButtonClickListener? = null
    /**
     * Milliseconds at the moment the chooser opens; it becomes both the captured file name
     * "<millis>.jpeg" and the timestamp stored for the picture field, which is how
     * storeDVIRInCache later rebuilds the same path.
     */
    private var mCapturedTimestamp: Long = 0
    var form_type: String? = null
    /**
     * Cleared when a required field is empty so the submit loop stops; onSubmitButtonClick sets it
     * back to true at its end so the next press validates again.
     */
    private var send_flag = true
    /**
     * True only for form_type "new"; renderers use it to disable input, and renderListField uses
     * it to decide whether saved drop-down selections from hashmap are shown.
     */
    var field_editable = false
    /**
     * "AM" or "PM" selects which preference keys and which ServiceOrderManager variants are used;
     * any other value, including empty, follows the AM branch.
     */
    private var strAMPM:String=""
    /**
     * From the "currtflag" extra, default true; true reads the "submitted_dvir_*" preference,
     * false reads the "prv_submitted_dvir_*" one, both falling back to
     * "dvir_submitted_response_*".
     */
    private var dateFalg:Boolean=true
    /**
     * Compared case-insensitively after a successful submit: "start" and "finish" trigger
     * createBufferData, anything else just closes the screen.
     */
    private var routeType:String=""
    private var mServiceOrderManager: ServiceOrderManager? = null

    /**
     * The string constants are the field_type values compared, mostly case-insensitively, when
     * rendering, submitting and caching; hashmap sits in the companion so drop-down choices
     * outlive each activity instance until the cancel dialog clears it.
     */
    companion object {
        const val DROPDOWN_LIST_FIELD = "DropDownField"
        const val NUMBER_FIELD = "NumberField"
        const val PICKFILE_RESULT_CODE = 1
        const val PICTUREFIELD = "PictureField"
        const val RADIOBUTTON_LIST_FIELD = "RadioButtonField"
        const val SIGNATURE_FIELD = "SignatureField"
        const val STRING_FIELD = "StringField"
        const val TEXT_FIELD = "TextField"

        // Drop-down selections kept while the screen is reopened
        var hashmap: HashMap<String, String> = HashMap()
    }

    /**
     * Extras are read before anything else because form_type, am_pm and currtflag decide which
     * source the field list comes from and whether rows are rendered at all.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dvir_screen)

        val extras = intent.extras
        if (extras != null) {
            if (extras.containsKey("form_type")) {
                form_type = extras.getString("form_type")
            }
            if (extras.containsKey("am_pm")) {
                strAMPM = extras.getString("am_pm")!!
            }
            if (extras.containsKey("currtflag")) {
                dateFalg = extras.getBoolean("currtflag")
            }

            if (extras.containsKey("route_type")) {
                routeType= extras.getString("route_type")!!
            }
        }

        // cacheData must be assigned before the next line, which passes it with !! to
        // ServiceOrderManager.
        cacheData = CacheData.getInstance()
        customProgressDialog= CustomProgressDialog(this)
        serviceOrderManager = ServiceOrderManager(cacheData!!)
        parentLinearLayout = findViewById<View>(R.id.parentLinearLayout) as LinearLayout
        locationLayout = findViewById<View>(R.id.locationLayout) as LinearLayout
        backButton = findViewById<View>(R.id.backButton) as ImageButton
        submitBtn = findViewById<View>(R.id.submit_btn) as Button
        cancelBtn = findViewById<View>(R.id.cancel_btn) as Button
        locationEditText = findViewById<View>(R.id.locationEditText) as EditText
        buttonContainer = findViewById<View>(R.id.buttonContainer) as LinearLayout
        txtTitle = findViewById<View>(R.id.appointmentsDetailLabel) as TextView
        mediaManager = MediaManager()
        // This inflater is used by the signature, upload, list and radio renderers; the text,
        // string and number renderers fetch their own inflater.
        vi = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mServiceOrderManager = ServiceOrderManager(this)
        buttonClickListener = ButtonClickListener()
        submitBtn?.setOnClickListener(buttonClickListener)
        cancelBtn?.setOnClickListener(buttonClickListener)

        dvirBufferFields = DVIRBufferFields()
        res = this.resources
        backButton!!.setOnClickListener { finish() }

        // With an empty or missing form_type no list is loaded, and the null check at the end of
        // onCreate renders no rows.
        if(!TextUtils.isEmpty(form_type)) {
            if (form_type.equals("new", ignoreCase = true)) {
                // Only "PM" selects the PM template fetch; "AM", empty or any other value use the
                // default fetch.
                dvirFormTemplateFields = if (strAMPM.equals("PM", ignoreCase = true)) {
                    mServiceOrderManager!!.fetchDVIRFormTemplatesFromDbPm()
                } else {
                    mServiceOrderManager!!.fetchDVIRFormTemplatesFromDb()
                }
                field_editable = true
                // An empty list opens the error dialog, whose buttons close the screen; otherwise
                // stale signature and picture timestamps are cleared before rendering.
                if (dvirFormTemplateFields != null && dvirFormTemplateFields!!.size == 0) {
                    showErrorMessage(this, res!!.getString(R.string.dvir_screen_no_new_forms_found), res!!.getString(R.string.dvir_screen_add_form_server))
                }else{
                    // The same list is returned after its signature and picture entries have had
                    // timeStampArray reset and persisted.
                    dvirFormTemplateFields = editTimeArraySignatureField(dvirFormTemplateFields)
                }

            } else if (form_type.equals("submitted",ignoreCase = true)) {

                backButton!!.visibility = View.VISIBLE
                // Lookup order for read-only data: with strAMPM "PM" and dateFalg false, for
                // example, "prv_submitted_dvir_PM" is tried first and "dvir_submitted_response_PM"
                // only if that preference is empty; if both are empty the list stays null.
                if(strAMPM .equals("PM",true)) {
                    if (dateFalg) {
                        if (!cacheData!!.getStringPreference("submitted_dvir_PM").equals("",true)) {
                            dvirFormTemplateFields =
                                Utils.getSubmittedTemplateFromServer("submitted_dvir_PM")
                        } else if (!cacheData!!.getStringPreference("dvir_submitted_response_PM").equals("",true)) {
                            dvirFormTemplateFields =
                                Utils.getSubmittedDVIRFromTemplateFields("dvir_submitted_response_PM")
                        }
                    } else {
                        if (!cacheData!!.getStringPreference("prv_submitted_dvir_PM").equals("",true)) {
                            dvirFormTemplateFields =
                                Utils.getSubmittedTemplateFromServer("prv_submitted_dvir_PM")
                        } else if(!cacheData!!.getStringPreference("dvir_submitted_response_PM").equals("",true)){
                            dvirFormTemplateFields =
                                Utils.getSubmittedDVIRFromTemplateFields("dvir_submitted_response_PM")
                        }

                    }

                }else{
                    if(dateFalg) {
                        if (!cacheData!!.getStringPreference("submitted_dvir_AM").equals("",true)) {
                            dvirFormTemplateFields =
                                Utils.getSubmittedTemplateFromServer("submitted_dvir_AM")
                        }else if(!cacheData!!.getStringPreference("dvir_submitted_response_AM").equals("",true)){
                            dvirFormTemplateFields =
                                Utils.getSubmittedDVIRFromTemplateFields("dvir_submitted_response_AM")
                        }
                    }else{

                        if(!cacheData!!.getStringPreference("prv_submitted_dvir_AM").equals("",true)) {
                            dvirFormTemplateFields =
                                Utils.getSubmittedTemplateFromServer("prv_submitted_dvir_AM")
                        }else if(!cacheData!!.getStringPreference("dvir_submitted_response_AM").equals("",true)){
                            dvirFormTemplateFields =
                                Utils.getSubmittedDVIRFromTemplateFields("dvir_submitted_response_AM")
                        }
                    }
                }
                backButton!!.setOnClickListener { finish() }
                // Null and empty are both handled here; return skips the sort and rendering so
                // only the dialog is shown.
                if (dvirFormTemplateFields == null || dvirFormTemplateFields!!.size == 0) {
                    showErrorMessage(this, res!!.getString(R.string.dvir_screen_no_submitted_form), res!!.getString(R.string.dvir_screen_submit_new_form))
                    return
                } else {
                    // Read-only mode hides the location input and the submit and cancel buttons;
                    // renderers also read field_editable to disable their inputs.
                    field_editable = false
                    locationLayout!!.visibility = View.GONE
                    buttonContainer!!.visibility = View.GONE
                }
            } else {

                // This branch repeats the submitted-form lookup only to obtain a form id for the
                // PDF download; no rows are rendered.
                if(strAMPM .equals("PM",true)) {
                    if(dateFalg) {
                        if (!cacheData!!.getStringPreference("submitted_dvir_PM").equals("",true)) {
                            dvirFormTemplateFields =
                                Utils.getSubmittedTemplateFromServer("submitted_dvir_PM")
                        } else if (!cacheData!!.getStringPreference("dvir_submitted_response_PM").equals("",true)) {
                            dvirFormTemplateFields =
                                Utils.getSubmittedDVIRFromTemplateFields("dvir_submitted_response_PM")
                        }
                    }else{
                        if (!cacheData!!.getStringPreference("prv_submitted_dvir_PM").equals("",true)) {
                            dvirFormTemplateFields =
                                Utils.getSubmittedTemplateFromServer("prv_submitted_dvir_PM")
                        } else if (!cacheData!!.getStringPreference("dvir_submitted_response_PM").equals("",true)) {
                            dvirFormTemplateFields =
                                Utils.getSubmittedDVIRFromTemplateFields("dvir_submitted_response_PM")
                        }
                    }

                }else{
                    if(dateFalg) {
                        if (!cacheData!!.getStringPreference("submitted_dvir_AM").equals("",true)) {
                            dvirFormTemplateFields =
                                Utils.getSubmittedTemplateFromServer("submitted_dvir_AM")
                        } else if (!cacheData!!.getStringPreference("dvir_submitted_response_AM").equals("",true)) {
                            dvirFormTemplateFields =
                                Utils.getSubmittedDVIRFromTemplateFields("dvir_submitted_response_AM")
                        }
                    }else{
                        if (!cacheData!!.getStringPreference("prv_submitted_dvir_AM").equals("",true)) {
                            dvirFormTemplateFields =
                                Utils.getSubmittedTemplateFromServer("prv_submitted_dvir_AM")
                        } else if (!cacheData!!.getStringPreference("dvir_submitted_response_AM").equals("",true)) {
                            dvirFormTemplateFields =
                                Utils.getSubmittedDVIRFromTemplateFields("dvir_submitted_response_AM")
                        }
                    }
                }

                backButton!!.setOnClickListener { finish() }

                if (dvirFormTemplateFields == null || dvirFormTemplateFields!!.size == 0) {
                    showErrorMessage(
                        this,
                        res!!.getString(R.string.dvir_screen_no_download_form),
                        res!!.getString(R.string.dvir_screen_submit_new_form)
                    )
                    return
                } else {
                    field_editable = false
                    locationLayout!!.visibility = View.GONE
                    buttonContainer!!.visibility = View.GONE

                    // The first field's form_id names both the server path and the local file;
                    // form_id 42 gives the URL base + "dvir_download/42.pdf" and the file name
                    // "42.pdf".
                    val form_id = "${dvirFormTemplateFields!!.get(0).form_id}.pdf"
                    downloadFile(RemoteAPI(cacheData).getBaseUrl()+"dvir_download/"+form_id,form_id)
                    // onCreate ends here, and the download callbacks finish the activity on
                    // completion, cancellation or error.
                    return
                }
            }

        }
        if (dvirFormTemplateFields != null) {
            // Ascending sequence order via subtraction: sequences 3 and 1 give 3 - 1 = 2, so the
            // field with sequence 1 comes first and becomes row 0.
            dvirFormTemplateFields!!.sortWith(Comparator { o1, o2 -> o1.sequence - o2.sequence })
            addFormFields()
        }
    }
    /**
     * Shows the progress dialog, configures Fetch with an OkHttp downloader, targets
     * Downloads/dtd/<fileNme>, enqueues the request and registers a listener; every terminal
     * outcome the listener handles ends the activity, and onDestroy stops the dialog and releases
     * Fetch.
     */
    private fun downloadFile(url: String, fileNme: String) {
        customProgressDialog.start(getString(R.string.please_wait_text))

        // Existence checks are disabled and up to three downloads may run at once; the OkHttp
        // downloader below supplies the long timeouts.
        val fetchConfiguration = FetchConfiguration.Builder(this)
            .enableFileExistChecks(false)
            .setDownloadConcurrentLimit(3)
            .setHttpDownloader(getOkHttpDownloader())
            .build()
        fetch = Fetch.getInstance(fetchConfiguration)

        val filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath + "/dtd/"+ fileNme
        val file = File(filePath)

        file.mkdir()
        file.setWritable(true)

        // Anything already at the target path is deleted before enqueueing so the request writes a
        // fresh file.
        if(file.exists()){
            file.delete()
        }
        val request = Request(url, filePath)

        request.priority = Priority.HIGH
        request.networkType = NetworkType.ALL

        // The success callback of enqueue does nothing; an enqueue failure shows a toast, logs the
        // throwable and closes the screen.
        fetch!!.enqueue(request, { requestData: Request? -> }, { error ->
            Toast.makeText(this@DVIRScreen, "Downloaded Failed", Toast.LENGTH_SHORT).show()
            Log.d("Download", "Download" + error.throwable)
            finish()
        })

        // Only onCompleted, onCancelled and onError act, and each finishes the activity; the
        // remaining callbacks are deliberately empty.
        fetchListener = object : FetchListener {
            override fun onAdded(download: Download) {}
            override fun onQueued(download: Download, waitingOnNetwork: Boolean) {}
            override fun onWaitingNetwork(download: Download) {}
            override fun onCompleted(download: Download) {
                Toast.makeText(this@DVIRScreen, "Downloaded Successfully", Toast.LENGTH_SHORT).show()
                finish()
            }

            override fun onProgress(
                download: Download, etaInMilliSeconds: Long,
                downloadedBytesPerSecond: Long
            ) {}

            override fun onPaused(download: Download) {}
            override fun onResumed(download: Download) {}
            override fun onCancelled(download: Download) {
                finish()
            }

            override fun onRemoved(download: Download) {}
            override fun onStarted(
                download: Download, downloadBlocks: List<DownloadBlock>,
                totalBlocks: Int
            ) {}

            override fun onError(
                download: Download,
                error: com.tonyodev.fetch2.Error,
                throwable: Throwable?
            ) {
                Toast.makeText(this@DVIRScreen, "Downloaded Failed", Toast.LENGTH_SHORT).show()
                finish()
            }

            override fun onDeleted(download: Download) {}
            override fun onDownloadBlockUpdated(
                download: Download,
                downloadBlock: DownloadBlock,
                totalBlocks: Int
            ) {}
        }
        // Registered after enqueue and removed in onDestroy together with closing the Fetch
        // instance.
        fetch!!.addListener(fetchListener!!)
    }
    private fun getOkHttpDownloader(): OkHttpDownloader {
        // 300000 ms is five minutes for both the read and the connect timeout.
        val builder: OkHttpClient.Builder = OkHttpClient.Builder()
            .readTimeout(300000L, TimeUnit.MILLISECONDS)
            .connectTimeout(300000L, TimeUnit.MILLISECONDS)

        // SEQUENTIAL makes the downloader fetch the file in a single stream rather than in
        // parallel chunks.
        return OkHttpDownloader(builder.build(),  Downloader.FileDownloaderType.SEQUENTIAL)
    }
    override fun onStart() {
        super.onStart()
    }

    public override fun onStop() {
        super.onStop()
    }

    /**
     * Stops the progress dialog and detaches and closes Fetch; the try block catches the null
     * dereference that occurs when no download was started in this instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            customProgressDialog.stop()
            fetch!!.removeListener(fetchListener!!)
            fetch!!.close()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
    private fun editTimeArraySignatureField(dvirFormTemplateFields: ArrayList<DVIRFormTemplateFields>?): ArrayList<DVIRFormTemplateFields>? {
        // Resets timeStampArray to "" for every signature and picture field and persists it, PM
        // entries through the PM update and all others through the default one; the list is
        // mutated in place and returned, and a null list throws at the !!.
        for (i in 0 until dvirFormTemplateFields!!.size) {
            val formField = dvirFormTemplateFields[i]
            if (formField.field_type.equals(SIGNATURE_FIELD, ignoreCase = true)) {
                formField.timeStampArray = ""
                if (strAMPM .equals("AM",true)) {
                    serviceOrderManager!!.updateDVIRFormTemplate(formField)
                }else if (strAMPM .equals("PM",true)){
                    serviceOrderManager!!.updateDVIRFormTemplatePm(formField)
                }else{
                    serviceOrderManager!!.updateDVIRFormTemplate(formField)
                }
            }else if (formField.field_type.equals(PICTUREFIELD, ignoreCase = true)) {
                formField.timeStampArray = ""
                if (strAMPM .equals("AM",true)) {
                    serviceOrderManager!!.updateDVIRFormTemplate(formField)
                }else if (strAMPM .equals("PM",true)){
                    serviceOrderManager!!.updateDVIRFormTemplatePm(formField)
                }else{
                    serviceOrderManager!!.updateDVIRFormTemplate(formField)
                }
            }
        }
        return dvirFormTemplateFields
    }

    /**
     * Both the positive and the close button dismiss the dialog and also finish the activity, so
     * this is used for conditions where the screen cannot continue.
     */
    fun showErrorMessage(context: Context?, title: String?, message: String?) {
        val dialog = Dialog(context!!, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.single_button_dialog_with_close)
        dialog.setCancelable(true)
        val cancelButton = dialog.findViewById<Button>(R.id.positiveButton)
        val titleTextView = dialog.findViewById<TextView>(R.id.titleTextView)
        val messageTextView = dialog.findViewById<TextView>(R.id.messageTextView)
        val buttonClose = dialog.findViewById<ImageButton>(R.id.close_btn)
        titleTextView.text = title
        messageTextView.text = message
        cancelButton.setOnClickListener {
            dialog.cancel()
            finish()
        }
        buttonClose.setOnClickListener {
            dialog.cancel()
            finish()
        }
        // Consume all keys so the dialog cannot be dismissed with the back key
        dialog.setOnKeyListener { arg0, keyCode, event -> true }
        dialog.show()
    }

    /**
     * Not cancellable and all keys are consumed, so the OK button, which finishes the activity, is
     * the only exit.
     */
    fun showMessageDialog(context: Context?, title: String?, message: String?) {
        val dialog = Dialog(context!!)
        dialog.setContentView(R.layout.message_dialog)
        dialog.setCancelable(false)
        dialog.setTitle(title)
        val messageTextView = dialog.findViewById<View>(R.id.messageText) as TextView
        messageTextView.text = message
        val okButton = dialog.findViewById<View>(R.id.ok_button) as Button
        okButton.setOnClickListener {
            finish()
            dialog.cancel()
        }
        dialog.setOnKeyListener { arg0, keyCode, event -> true }
        dialog.show()
    }

    /**
     * The yes button runs the whole submit flow before dismissing; no and close only dismiss,
     * leaving the form as filled.
     */
    private fun submitButtonDialog(titleText: String, buttonText: String) {
        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.double_button_dialog_with_close)
        dialog.setCancelable(true)
        val yesButton = dialog.findViewById<Button>(R.id.positiveButton)
        val noButton = dialog.findViewById<Button>(R.id.negativeButton)
        val titleTextView = dialog.findViewById<TextView>(R.id.titleTextView)
        val messageTextView = dialog.findViewById<TextView>(R.id.messageTextView)
        val buttonClose = dialog.findViewById<ImageButton>(R.id.close_btn)
        messageTextView.text = buttonText
        titleTextView.text = titleText
        yesButton.setOnClickListener {
            onSubmitButtonClick()
            dialog.cancel()
        }
        buttonClose.setOnClickListener { dialog.cancel() }
        noButton.setOnClickListener { dialog.cancel() }
        dialog.setOnKeyListener { arg0, keyCode, event -> true }
        dialog.show()
    }

    /**
     * Confirming discards everything: the static drop-down choices are cleared, stored signature
     * and picture URLs are emptied and persisted, and the screen closes.
     */
    private fun cancelButtonDialog(titleText: String, buttonText: String) {
        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.double_button_dialog_with_close)
        dialog.setCancelable(true)
        val yesButton = dialog.findViewById<Button>(R.id.positiveButton)
        val noButton = dialog.findViewById<Button>(R.id.negativeButton)
        val titleTextView = dialog.findViewById<TextView>(R.id.titleTextView)
        val messageTextView = dialog.findViewById<TextView>(R.id.messageTextView)
        val buttonClose = dialog.findViewById<ImageButton>(R.id.close_btn)
        messageTextView.text = buttonText
        titleTextView.text = titleText
        yesButton.setOnClickListener {
            hashmap.clear()
            removeSignaturePictureFromDVIRFromTemlateFields()
            finish()
            dialog.cancel()
        }
        buttonClose.setOnClickListener { dialog.cancel() }
        noButton.setOnClickListener { dialog.cancel() }
        dialog.setOnKeyListener { arg0, keyCode, event -> true }
        dialog.show()
    }

    private inner class ButtonClickListener : View.OnClickListener {
        /**
         * Dispatch is by view tag: tags equal to the submit or cancel strings open confirmation
         * dialogs, and any other tag is parsed as a field index, as set on the signature button by
         * renderSignatureField.
         */
        override fun onClick(v: View) {
            val viewTag = v.tag.toString()
            if (viewTag == res!!.getString(R.string.submit_text)) {
                submitButtonDialog(res!!.getString(R.string.dvir_screen_confirm_submit), res!!.getString(R.string.dvir_screen_submit))
            } else if (viewTag == res!!.getString(R.string.cancel_text)) {
                cancelButtonDialog(res!!.getString(R.string.dvir_screen_confirm_cancel), res!!.getString(R.string.dvir_screen_cancel))
            } else {

                try {

                    // A tag that is not a number throws here; the catch logs a "dvir" analytics
                    // event carrying the clicked view's class name instead of crashing.
                    field_pos = viewTag.toInt()
                    val formField = dvirFormTemplateFields?.get(field_pos)
                    val formFieldType: String = formField?.field_type.toString()
                    // Only signature fields react here; picture rows install their own click
                    // listeners in renderFileUpload.
                    if (formFieldType.equals("SignatureField",true)) addcustomerSignatureScreen()
                }catch (e:Exception){
                    e.printStackTrace()
                    val bundle = Bundle()
                    bundle.putString("View",v.javaClass.name)
                    try {
                        FirebaseAnalytics.getInstance(this@DVIRScreen).logEvent("dvir", bundle)
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }

            }
        }
    }

    private fun addFormFields() {
        // Each field of the seven known types appends exactly one row; other code reads child i as
        // list entry i, which holds as long as every field has one of these types.
        for (i in dvirFormTemplateFields!!.indices) {
            val formField = dvirFormTemplateFields!![i]
            if (formField.field_type.equals(SIGNATURE_FIELD, ignoreCase = true)) {
                renderSignatureField(formField, i)
            } else if (formField.field_type.equals(STRING_FIELD, ignoreCase = true)) {
                renderStringField(formField)
            } else if (formField.field_type.equals(DROPDOWN_LIST_FIELD, ignoreCase = true)) {
                renderListField(formField)
            } else if (formField.field_type.equals(RADIOBUTTON_LIST_FIELD, ignoreCase = true)) {
                renderRadioButtonField(formField)
            } else if (formField.field_type.equals(NUMBER_FIELD, ignoreCase = true)) {
                renderNumberField(formField)
            } else if (formField.field_type.equals(TEXT_FIELD, ignoreCase = true)) {
                renderTextField(formField)
            } else if (formField.field_type.equals(PICTUREFIELD, ignoreCase = true)) {
                renderFileUpload(formField, i)
            }
        }
    }

    /**
     * Builds the picture row; both the upload button and the change link set field_pos and open
     * the chooser, and when the field already has a url the stored image is shown and its
     * timestamp persisted via refreshUploadedImageField.
     */
    private fun renderFileUpload(formField: DVIRFormTemplateFields, index: Int) {
        val listItem = vi!!.inflate(R.layout.file_upload_btn, null)
        val labelTextView = listItem?.findViewById<View>(R.id.label) as TextView
        val uploadImageButton = listItem.findViewById<View>(R.id.uploadImageButton) as LinearLayout
        val currentImageSection = listItem.findViewById<View>(R.id.currentImageSection) as RelativeLayout
        val changePicBtn=listItem.findViewById<View>(R.id.edit_pic_txt) as TextView
        setInstructionLabelText(listItem, "")
        // The index is stored as the tag so the change link can recover the field position when
        // clicked.
        uploadImageButton.tag = index.toString()
        changePicBtn.tag=index.toString()
        uploadImageButton.setOnClickListener {
            field_pos=index
            openImageChooser()
        }
        changePicBtn.setOnClickListener {
            field_pos = it.tag.toString().toInt()
            openImageChooser()
        }
        labelTextView.text = " " + formField.field_name
        // required is compared with the literal string "true"; any other value leaves the label
        // without the asterisk.
        if (formField.required == "true") {
            formField.field_name?.let { setMandatory(labelTextView, it) }
        }
        if (!field_editable) {
            uploadImageButton.isClickable=false
            changePicBtn.visibility= View.GONE
        }
        listItem.tag = formField.field_type
        // The row is added before the refresh calls below because they locate it with
        // getChildAt(index).
        parentLinearLayout!!.addView(listItem)

        if (formField.url != null && formField.url!!.length > 0) {
            // For a url ending in "/files/12345.jpeg" the timestamp is "12345", which is then
            // stored as the field's timestamp array.
            val timeStamp = getTimeStampFromURL(formField.url!!)
            refreshUploadedImageField(formField, index, formField.url, timeStamp, "")
            uploadImageButton.visibility=View.GONE
            currentImageSection.visibility=View.VISIBLE
        }else{
            uploadImageButton.visibility=View.VISIBLE
            currentImageSection.visibility=View.GONE
            // With an empty url this call returns at once, so only the visibility changes above
            // take effect.
            refreshUploadedImageField(formField, index, formField.url, "", "")
        }
    }

    private fun openImageChooser() {
        // Prepares a capture destination in the app files directory named after the current time
        // and opens a chooser offering gallery images plus the camera; the result comes back to
        // onActivityResult with PICKFILE_RESULT_CODE.
        try {
            val outerFolder = File(CacheData.getInstance()
                .getExternalCacheDir(), "FolderName")
            if (!outerFolder.exists()) {
                outerFolder.mkdirs()
            }

            mCapturedTimestamp = System.currentTimeMillis()

            val photoFileName = "$mCapturedTimestamp.jpeg"
            // getFilePath is also used by storeDVIRInCache, so the path written here matches the
            // path later rebuilt from the stored timestamp.
            val photoFileStr = getFilePath(photoFileName)
            val photoFile = File(photoFileStr)
            mCapturedImageURI = Uri.fromFile(photoFile)

            val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, applicationContext.packageName + ".provider", photoFile))
                captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } else {
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile))
            }

            val galleryIntent = Intent(Intent.ACTION_GET_CONTENT)


            galleryIntent.addCategory(Intent.CATEGORY_OPENABLE)
            galleryIntent.type = "image/*"
            val pickTitle = "Image Chooser"
            val chooserIntent = Intent.createChooser(galleryIntent, pickTitle)
            // EXTRA_INITIAL_INTENTS places the camera capture alongside the gallery picker in the
            // same chooser.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf<Parcelable>(captureIntent))
            // The signature screen is also started with request code 1, so onActivityResult tells
            // the two flows apart by the signaturePath extra rather than by the code.
            startActivityForResult(chooserIntent, PICKFILE_RESULT_CODE)
        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    private fun renderTextField(formField: DVIRFormTemplateFields) {
        // Uses the string-field layout but configures it as a five-line multi-line input; the row
        // is tagged TextField so submit reads it through getTextFieldValue.
        val linearLayout = (this
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.form_string_field, null)

        val labelTextView = linearLayout.findViewById<View>(R.id.label) as TextView
        val stringFieldLayout = linearLayout.findViewById<View>(R.id.stringField) as EditText


        setInstructionLabelText(linearLayout, "")
        labelTextView.setTextColor(Color.parseColor("#1a1d22"))

        labelTextView.text = " " + formField.field_name

        // The EditText takes the field's sequence as its id; getTextFieldValue finds it by that id
        // within this row.
        stringFieldLayout.id = formField.sequence
        stringFieldLayout.setLines(5)
        stringFieldLayout.setSingleLine(false)

        val default_val = formField.defaultValue
        // Read-only text fields are made non-clickable and non-focusable; unlike
        // renderStringField, the key listener is left in place.
        if (!field_editable) {
            stringFieldLayout.isClickable = false
            stringFieldLayout.isFocusable = false
        }
        stringFieldLayout.setText(default_val)
        if (formField.required == "true") {
            formField.field_name?.let { setMandatory(labelTextView, it) }
        }
        linearLayout.tag = formField.field_type
        stringFieldLayout.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> }
        parentLinearLayout!!.addView(linearLayout)
    }

    private fun renderSignatureField(formField: DVIRFormTemplateFields, index: Int) {
        // Builds the signature row; the take button goes through the shared ButtonClickListener
        // using its index tag, while the edit link sets field_pos itself before opening the
        // signature screen.
        val listItem = vi!!.inflate(R.layout.dvir_signature_field, null)
        val labelTextView = listItem?.findViewById<View>(R.id.label) as TextView
        val takeSignButton = listItem?.findViewById<View>(R.id.takeSignButton) as LinearLayout
        val currentSignatureSection = listItem?.findViewById<View>(R.id.currentSignatureSection) as RelativeLayout
        val editSignTextView = listItem?.findViewById<View>(R.id.edit_signature_txt) as TextView

        setInstructionLabelText(listItem, "")

        takeSignButton.tag = index.toString()
        editSignTextView.tag = index.toString()

        takeSignButton.setOnClickListener(buttonClickListener)
        editSignTextView.setOnClickListener { field_pos = it.tag.toString().toInt()
            addcustomerSignatureScreen() }

        labelTextView.text = " " + formField.field_name

        if (formField.required == "true") {
            formField.field_name?.let { setMandatory(labelTextView, it) }
        }

        // In read-only mode the take button stops responding and the edit link is hidden, so a
        // stored signature can only be viewed.
        if(!field_editable){
            takeSignButton.isClickable=false
            editSignTextView.visibility=View.GONE
        }

        listItem.tag = formField.field_type
        parentLinearLayout!!.addView(listItem)
        // A stored url means a signature already exists, so the image section is shown and its
        // timestamp extracted from the file name.
        if (formField.url != null && formField.url!!.length > 0) {
            val timeStamp = getTimeStampFromURL(formField.url!!)
            refreshSignatureField(formField, index, formField.url, timeStamp, "")
            takeSignButton.visibility=View.GONE
            currentSignatureSection.visibility=View.VISIBLE
        }else{
            takeSignButton.visibility=View.VISIBLE
            currentSignatureSection.visibility=View.GONE
            refreshSignatureField(formField, index, formField.url, "", "")
        }
    }

    // File name between the last '/' and the following '.'
    private fun getTimeStampFromURL(url: String): String {
        // For "/files/sig/12345.jpeg" the text after the last '/' is "12345.jpeg" and the part
        // before the first '.' is "12345"; a name without a '.' makes indexOf return -1 and
        // substring throw.
        var lastIndexValueFrmBaseString: Int = url.lastIndexOf('/')
        var substringUrl: String = url.substring(lastIndexValueFrmBaseString+1, url.length)
        var endIndex: Int = substringUrl.indexOf('.')
        val substring: String = substringUrl.substring(0,endIndex)
        println("Substring :" + substring)
        return substring
    }

    /**
     * Returns immediately for a null or empty path; with a non-empty timestamp it stores
     * timeStampArray as a one-element JSON array, e.g. "12345" becomes ["12345"], stores the
     * device image id, persists the field by strAMPM, then redraws row index.
     */
    fun refreshSignatureField(dvirFromTemplate: DVIRFormTemplateFields,index: Int, path: String?, timeStamp: String?, imageIdInDevice: String?) {
        var timeStampLocal = timeStamp
        if (path == null || path.length <= 0) {
            return
        }
        if (!timeStamp.equals("",true)) {
            val list_all_no_timestamp: ArrayList<String?> = ArrayList()
            val list_image_id: ArrayList<String?> = ArrayList()
            val image_id_array = JSONArray()
            list_image_id.add(imageIdInDevice)
            image_id_array.put(list_image_id)
            val timeStampArray = JSONArray()
            list_all_no_timestamp.add(timeStamp)
            timeStampArray.put(timeStampLocal)
            dvirFromTemplate.timeStampArray = timeStampArray.toString()
            dvirFromTemplate.image_id_in_device = image_id_array.toString()
            if (strAMPM .equals("AM",true)) {
                mServiceOrderManager!!.updateDVIRFormTemplate(dvirFromTemplate)
            }else if (strAMPM .equals("PM",true)){
                mServiceOrderManager!!.updateDVIRFormTemplatePm(dvirFromTemplate)
            }else{
                mServiceOrderManager!!.updateDVIRFormTemplate(dvirFromTemplate)
            }
        }

        // The row is located by position, relying on rows being added in list order.
        val signatureRowLayout = parentLinearLayout!!.getChildAt(index)!!
        setsignatureImage(dvirFromTemplate, index, signatureRowLayout, path)
    }

    /**
     * Same flow as refreshSignatureField for picture rows: an empty path returns early, a
     * non-empty timestamp is stored as a one-element JSON array and persisted, and the image is
     * then shown in row index.
     */
    fun refreshUploadedImageField(dvirFromTemplate: DVIRFormTemplateFields,index: Int, path: String?, timeStamp: String,imageIdInDevice: String) {
        var timeStampLocal = timeStamp
        if (path == null || path.length <= 0) {
            return
        }
        if (!timeStamp.equals("",true)) {
            val list_all_no_timestamp: ArrayList<String> = ArrayList()
            val list_image_id: ArrayList<String> = ArrayList()
            val image_id_array = JSONArray()
            list_image_id.add(imageIdInDevice)
            image_id_array.put(list_image_id)
            val timeStampArray = JSONArray()
            list_all_no_timestamp.add(timeStamp)
            timeStampArray.put(timeStampLocal)
            dvirFromTemplate.timeStampArray = timeStampArray.toString()
            dvirFromTemplate.image_id_in_device = image_id_array.toString()
            if (strAMPM .equals("AM",true)) {
                mServiceOrderManager!!.updateDVIRFormTemplate(dvirFromTemplate)
            }else if (strAMPM .equals("PM",true)){
                mServiceOrderManager!!.updateDVIRFormTemplatePm(dvirFromTemplate)
            }else{
                mServiceOrderManager!!.updateDVIRFormTemplate(dvirFromTemplate)
            }
        }

        val uploadedImageLayout = parentLinearLayout!!.getChildAt(index)!!
        setUploadedImage(dvirFromTemplate, index, uploadedImageLayout, path)
    }

    private fun setsignatureImage(formField: DVIRFormTemplateFields,index: Int, signatureRowLayout: View, path: String) {

        val takeSignButton = signatureRowLayout.findViewById<View>(R.id.takeSignButton) as LinearLayout

        val currentSignatureSection = signatureRowLayout.findViewById<View>(R.id.currentSignatureSection) as RelativeLayout
        takeSignButton.visibility = View.GONE

        // The first call renames the ImageView to the field's sequence, so on later calls the
        // layout id lookup returns null and the sequence id lookup finds it.
        val signatureImageView = signatureRowLayout.findViewById<View>(R.id.signatureImageView) as ImageView?
            ?: signatureRowLayout.findViewById<View>(formField.sequence) as ImageView
        signatureImageView.id = formField.sequence
        // A path containing the text "null" is treated as no image and the image section is
        // hidden.
        if(path != null && !path.contains("null")){
            mediaManager!!.loadImageViewOnThread(signatureImageView, path, false)
            currentSignatureSection.visibility = View.VISIBLE
        }else{
            currentSignatureSection.visibility = View.GONE
        }
    }

    private fun setUploadedImage(formField: DVIRFormTemplateFields,index: Int, uploadedImageLayout: View, path: String) {

        val uploadImageButton = uploadedImageLayout.findViewById<View>(R.id.uploadImageButton) as LinearLayout

        val uploadedImageSection = uploadedImageLayout.findViewById<View>(R.id.currentImageSection) as RelativeLayout
        uploadImageButton.visibility = View.GONE

        val uploadedImageView = uploadedImageLayout.findViewById<View>(R.id.uploadedImageView) as ImageView?
            ?: uploadedImageLayout.findViewById<View>(formField.sequence) as ImageView
        uploadedImageView.id = formField.sequence

        if(path != null && !path.contains("null")) {
            // Paths starting with "http" are loaded remotely, others from the local file; a
            // failure while loading the local file is printed and the section is still shown.
            if(path.startsWith("http")){
                mediaManager!!.loadImageViewOnThread(uploadedImageView, path, false)
            }else{
                try {
                    mediaManager!!.loadImageViewFromFile(uploadedImageView, path, false)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            uploadedImageSection.visibility = View.VISIBLE
        }else{
            uploadedImageSection.visibility = View.GONE
        }
    }

    private fun renderListField(formField: DVIRFormTemplateFields) {
        // Builds the drop-down row: the visible value is textviewSpinner, whose id is set to the
        // field id so getListFieldValue can find it; the Spinner only receives a selection index,
        // and the frame opens the dial dialog when the form is editable.
        val listItem = vi?.inflate(R.layout.form_list_field, null)
        val spinner = listItem?.findViewById<View>(R.id.spinner) as Spinner
        val labelTextView = listItem?.findViewById<View>(R.id.label) as TextView
        val spinnerFrame = listItem?.findViewById<View>(R.id.spinnerframe) as FrameLayout
        val textviewSpinner=listItem?.findViewById<View>(R.id.textviewSpinner) as TextView
        val errorReturnCodeLayout=listItem?.findViewById<View>(R.id.returnCodeContainer) as LinearLayout

        // This local is the same returnCodeContainer view as errorReturnCodeLayout and shadows the
        // class's parentLinearLayout, so the row itself is added through this.parentLinearLayout
        // below.
        val parentLinearLayout=listItem?.findViewById<View>(R.id.returnCodeContainer) as LinearLayout
        textviewSpinner.id=formField.id
        setInstructionLabelText(listItem, "")

        labelTextView.text = " " + formField.field_name

        if (formField.required == "true") {
            formField.field_name?.let { setMandatory(labelTextView, it) }
        }
        var selectedItem = 0
        var default_val = Utils.getValueString(formField.list)

        Log.d(" ========== ", "======== String for drop down==== $default_val")
        Log.d(" ========== ", "======== String for drop down==== " + formField.list)
        default_val = Utils.getValueString(formField.list)
        val items = Utils.getValueList(default_val).toMutableList()

        // When the option list yields an empty string, the field's defaultValue becomes the only
        // item.
        if(default_val.equals("", true)){
            formField.defaultValue?.let { items.add(it) }
        }
        val defVal = Utils.getValueList(default_val)
        val list = arrayOfNulls<String>(items.size)
        for (x in 0 until items.size) {
            list[x] = items[x].trim { it <= ' ' }
        }
        var aList: MutableList<String?> = Arrays.asList(*list.copyOf(list.size)).toMutableList()
        if (defVal.isNotEmpty()) {
            selectedItem = aList.indexOf(default_val)
        }
        // An empty defaultValue puts the "None" placeholder at index 0 and selects it; submit
        // turns a "None" value back into an empty string.
        if (formField.defaultValue != "") {
            selectedItem = aList.indexOf(default_val)
        } else if (formField.defaultValue == "") {
            aList.add(0, "None")
            selectedItem = 0
        }
        spinner.prompt = res!!.getString(R.string.customFields_dropdownprompt)
        if (!field_editable) {
            spinner.isClickable = false
            spinner.isFocusable = false
            if (formField.defaultValue != "") {
                selectedItem = aList.indexOf(formField.defaultValue)
            }
        }
        // The text shows the default value, or the prompt string that getListFieldValue reads back
        // as empty.
        if (formField.defaultValue?.length?:0 > 0) {
            textviewSpinner.text = formField.defaultValue
        }else{
            textviewSpinner.text = res!!.getString(R.string.customFields_dropdownprompt)
        }
        // Keys are the field id as a string, e.g. field id 7 looks up "7"; a saved choice
        // overrides the displayed value only in editable mode.
        val savedResponseValue: String? = hashmap["" + formField.id]

        if (savedResponseValue != null && field_editable) {
            textviewSpinner.text=savedResponseValue
            textviewSpinner.setTextColor(Color.parseColor("#000000"))
        }
        spinner.setSelection(selectedItem)

        listItem?.tag = formField.field_type

        spinnerFrame.setOnClickListener {
            if(field_editable){
                // Both layout arguments are the same returnCodeContainer view found twice above,
                // so their positional order in this call makes no difference.
                dial(formField,textviewSpinner,parentLinearLayout,errorReturnCodeLayout,spinner)
            }
        }


        this.parentLinearLayout!!.addView(listItem)
    }

    private fun onSubmitButtonClick() {

        val dvir_array = JSONArray()

        val count = parentLinearLayout!!.childCount
        val listDVIRForm:ArrayList<DVIRFormTemplateFields> = ArrayList<DVIRFormTemplateFields>()
        var dvirFormTemplateFields:DVIRFormTemplateFields?=null

        for (i in 0 until count) {

            val formTemplate = DVIRFormTemplateFields()

            // send_flag is true on entry because the previous failing pass reset it at the end of
            // this method.
            if(!send_flag)
                break
            val v = parentLinearLayout!!.getChildAt(i)
            val viewType = if (v.tag != null) v.tag.toString() else ""

            // This local shadows the list field; after the loop it holds the last processed entry,
            // whose form_template_name and form_template_id are used for the whole buffer.
            dvirFormTemplateFields = this.dvirFormTemplateFields!!.get(i)

            var optionValue: String? = ""

            if (viewType.equals(SIGNATURE_FIELD, ignoreCase = true)) {
                // Signature and picture rows submit the timestamp JSON array stored by the refresh
                // methods, e.g. ["12345"], not image data.
                optionValue = dvirFormTemplateFields.timeStampArray

            }
            else if (viewType.equals(STRING_FIELD, ignoreCase = true)) {
                optionValue = getStringFieldValue(v, dvirFormTemplateFields)
            } else if (viewType.equals(DROPDOWN_LIST_FIELD, ignoreCase = true)) {
                optionValue = getListFieldValue(v, dvirFormTemplateFields)
            } else if (viewType.equals(RADIOBUTTON_LIST_FIELD, ignoreCase = true)) {
                optionValue = getRadioButtonFieldValue(v, dvirFormTemplateFields)
            } else if (viewType.equals(NUMBER_FIELD, ignoreCase = true)) {
                optionValue = getNumberFieldValue(v, dvirFormTemplateFields)
            } else if (viewType.equals(TEXT_FIELD, ignoreCase = true)) {
                optionValue = getTextFieldValue(v, dvirFormTemplateFields)
            } else if (viewType.equals(PICTUREFIELD, ignoreCase = true)) {
                optionValue = dvirFormTemplateFields.timeStampArray

            }

            val optionValueStr = optionValue


            val field = JSONObject()
            try {
                field.put("id", dvirFormTemplateFields.id)
                if (viewType.equals(SIGNATURE_FIELD, ignoreCase = true)) {
                    if(optionValueStr==null){
                        optionValue=""
                    }
                    field.put("value", optionValue)
                    formTemplate.url = dvirFormTemplateFields.url
                    dvirBufferFields!!.imageIdInDevice = dvirFormTemplateFields.image_id_in_device
                }

                else if (viewType.equals(STRING_FIELD, ignoreCase = true)) {
                    if(optionValueStr==null){
                        optionValue=""
                    }
                    field.put("value", optionValue)

                }else if (viewType.equals(DROPDOWN_LIST_FIELD, ignoreCase = true)) {
                    // Both a null value and the "None" placeholder are sent as an empty string.
                    if(optionValueStr==null || optionValue.equals("None",true) ){
                        optionValue=""
                    }
                    field.put("value", optionValue)

                }else if (viewType.equals(RADIOBUTTON_LIST_FIELD, ignoreCase = true)) {
                    if(optionValueStr==null ){
                        optionValue=""
                    }
                    field.put("value", optionValue)

                }else if (viewType.equals(NUMBER_FIELD, ignoreCase = true)) {
                    if(optionValueStr==null){
                        optionValue=""
                    }
                    field.put("value", optionValue)

                }else if (viewType.equals(TEXT_FIELD, ignoreCase = true)) {
                    if(optionValueStr==null){
                        optionValue=""
                    }
                    field.put("value", optionValue)

                }
                else if (viewType.equals(PICTUREFIELD, ignoreCase = true)) {
                    if(optionValueStr==null){
                        optionValue=""
                    }
                    field.put("value", optionValue)
                    formTemplate.url = dvirFormTemplateFields.url
                    // The list entry's url is replaced with the path of the most recent picture
                    // result, or "" when there is none, before the entry goes into the cached
                    // snapshot.
                    dvirFormTemplateFields.url = if (fileUri != null) fileUri!!.path else ""
                    dvirBufferFields!!.imageIdInDevice = dvirFormTemplateFields.image_id_in_device
                }
                dvir_array.put(field)

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // A required field whose value yields "" shows "<field name> <required text>" and ends
            // the loop; with send_flag false the save block is skipped and the flag is reset for
            // the next attempt.
            if (dvirFormTemplateFields.required.equals("true") && Utils.getValueString(optionValue).equals("")) {
                showRequiredDialog(dvirFormTemplateFields.field_name + " " + this.resources.getString(R.string.required_text))
                send_flag = false
                break
            } else {
                // The submitted value is written into defaultValue because storeDVIRInCache reads
                // each field's value from there.
                dvirFormTemplateFields.defaultValue= optionValue
                listDVIRForm.add(dvirFormTemplateFields)
            }
        }

        if (send_flag) {
            val serviceOrderManager = ServiceOrderManager(this@DVIRScreen)
            // Without a truck nothing is saved and an error dialog is shown; the form stays as
            // filled.
            val truck = serviceOrderManager.getTruck()

            if (truck != null) {

                val now = Calendar.getInstance()
                // Integer division drops the milliseconds, e.g. 123456789 ms becomes 123456
                // seconds.
                val timeInSeconds = now.timeInMillis / 1000

                dvirBufferFields!!.bufferType = "New"
                dvirBufferFields!!.formName = dvirFormTemplateFields!!.form_template_name
                dvirBufferFields!!.formTemplateId = dvirFormTemplateFields!!.form_template_id.toString()
                dvirBufferFields!!.serverValue = dvir_array.toString()
                dvirBufferFields!!.timestamp = timeInSeconds.toString()
                dvirBufferFields!!.location=locationEditText!!.text.toString()
                dvirBufferFields!!.form_type=strAMPM
                if(dvirBufferFields!=null){
                    dvirBufferFields!!.route_id=cacheData!!.selectedActiveRouteId
                }
                // AM and PM use separate save calls; any other value uses the AM save, and every
                // branch then caches the snapshot and clears signature and picture URLs.
                if(strAMPM.equals("AM",true)) {
                    val l: Long = mServiceOrderManager!!.saveDVIRBuffer(dvirBufferFields)
                    println("*************saveing value :" + l.toString())
                    storeDVIRInCache(listDVIRForm)
                    removeSignaturePictureFromDVIRFromTemlateFields()
                }else if(strAMPM.equals("PM",true)){
                    val l: Long = mServiceOrderManager!!.saveDVIRBufferPM(dvirBufferFields)
                    println("*************saveing value :" + l.toString())
                    storeDVIRInCache(listDVIRForm)
                    removeSignaturePictureFromDVIRFromTemlateFields()
                }else{
                    val l: Long = mServiceOrderManager!!.saveDVIRBuffer(dvirBufferFields)
                    println("*************saveing value :" + l.toString())
                    storeDVIRInCache(listDVIRForm)
                    removeSignaturePictureFromDVIRFromTemlateFields()
                }
                if (routeType.equals("start", true)) {
                    createBufferData(routeType)
                    // createBufferData may call finish(), but finish does not stop this method, so
                    // routeStarted is still set.
                    CacheData.getInstance().routeStarted=true
                } else if (routeType.equals("finish", true)) {
                    // For a route finish the DVIR is already saved; confirming records the finish
                    // through createBufferData, while the negative button closes the screen
                    // without updating the route.
                    val dialog = Dialog(this, R.style.CustomDialogTheme)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setContentView(R.layout.double_button_dialog_with_close)
                    dialog.setCancelable(true)
                    val okBt = dialog.findViewById<Button>(R.id.positiveButton)
                    val cancelBtn = dialog.findViewById<Button>(R.id.negativeButton)
                    val titleTextView = dialog.findViewById<TextView>(R.id.titleTextView)
                    val messageTextView = dialog.findViewById<TextView>(R.id.messageTextView)
                    val buttonClose = dialog.findViewById<ImageButton>(R.id.close_btn)
                    titleTextView.setText(R.string.end_route_title)
                    messageTextView.setText(R.string.end_route_msg)
                    buttonClose.setOnClickListener{ dialog.cancel()  }
                    okBt.setOnClickListener {
                        dialog.cancel()
                        createBufferData(routeType)
                    }
                    cancelBtn.setOnClickListener{
                        dialog.cancel()
                        finish()
                    }
                    dialog.show()
                } else {
                    finish()
                }
            }else{
                Utils.showErrorMessage(this, res!!.getString(R.string.dvir_screen_no_truck), res!!.getString(R.string.dvir_screen_no_truck_msg))
            }

        }
        else
        {
            send_flag=true
        }


    }
    private fun storeDVIRInCache(arrayListDVIRFormTemplate: ArrayList<DVIRFormTemplateFields>){

        val form_submission_fields = JSONArray()
        val formSubmission = JSONObject()
        val dvirForm = JSONObject()
        val dvirForms = JSONObject()
        val all_dvir_forms=JSONObject()
        try {
            for(i in arrayListDVIRFormTemplate.indices){
                val dvirFormTemplateFields = arrayListDVIRFormTemplate.get(i)
                val fields = JSONObject()
                fields.put("form_template_field_id",dvirFormTemplateFields!!.id)

                val formFieldType = dvirFormTemplateFields.field_type
                if(formFieldType.equals(TEXT_FIELD,true)){
                    fields.put("field_type","TextFieldValue")
                    fields.put("value",dvirFormTemplateFields.defaultValue)
                }else if(formFieldType.equals(STRING_FIELD,true)){
                    fields.put("field_type","StringFieldValue")
                    fields.put("value",dvirFormTemplateFields.defaultValue)
                }else if(formFieldType.equals(NUMBER_FIELD,true)){
                    fields.put("field_type","NumberFieldValue")
                    fields.put("value",dvirFormTemplateFields.defaultValue)
                }else if(formFieldType.equals(RADIOBUTTON_LIST_FIELD,true)){
                    fields.put("field_type","RadioButtonFieldValue")
                    fields.put("value",dvirFormTemplateFields.defaultValue)
                }else if(formFieldType.equals(DROPDOWN_LIST_FIELD,true)){
                    fields.put("field_type","DropDownFieldValue")
                    fields.put("value",dvirFormTemplateFields.defaultValue)
                }else if(formFieldType.equals(SIGNATURE_FIELD,true)){
                    fields.put("field_type","SignatureFieldValue")

                    val result_signatures = JSONArray()
                    if (dvirFormTemplateFields.defaultValue != null && !dvirFormTemplateFields.defaultValue.equals("",true)) {
                        // The timestamp array string is stripped of brackets, backslashes and
                        // quotes, so ["12345"] becomes 12345 and the value is the path of
                        // "12345.jpeg" built by getFilePath, matching the file written at capture
                        // time.
                        val removeBraceStr= dvirFormTemplateFields.defaultValue?.replace("[","")
                        val removeCloseBraceStr = removeBraceStr?.replace("]","")
                        val removeBackSlash = removeCloseBraceStr?.replace("\\","")
                        val tmp=removeBackSlash?.replace("\"","")
                        result_signatures.put(getFilePath(tmp+".jpeg"))
                    }
                    fields.put("value",result_signatures)
                }else if(formFieldType.equals(PICTUREFIELD,true)){
                    fields.put("field_type","PictureFieldValue")

                    val result_picture = JSONArray()
                    if (dvirFormTemplateFields.defaultValue != null && !dvirFormTemplateFields.defaultValue.equals("",true)) {
                        val removeBraceStr= dvirFormTemplateFields.defaultValue?.replace("[","")
                        val removeCloseBraceStr = removeBraceStr?.replace("]","")
                        val removeBackSlash = removeCloseBraceStr?.replace("\\","")
                        val tmp=removeBackSlash?.replace("\"","")

                        result_picture.put(getFilePath(tmp+".jpeg"))
                    }
                    fields.put("value",result_picture)
                }

                fields.put("seq",dvirFormTemplateFields.sequence)
                fields.put("field_name",dvirFormTemplateFields.field_name)
                form_submission_fields.put(fields)


            }

            formSubmission.put("form_submission_fields",form_submission_fields)
            dvirForm.put("form_submission",formSubmission)
            dvirForm.put("form_type",strAMPM)
            dvirForms.put("dvir_form",dvirForm)
            all_dvir_forms.put("dvirforms",dvirForms)
        }catch (e:Exception){
            e.printStackTrace()
        }

        val dvir_response_str ="$all_dvir_forms"

        // The getStringPreference calls after each setter have their results discarded.
        if(strAMPM.equals("AM",true)){
            cacheData!!.setDVIRCacheFormAM(dvir_response_str)
            cacheData!!.getStringPreference("submitted_dvir_AM")
        }else if(strAMPM.equals("PM",true)){
            cacheData!!.setDVIRCacheFormPM(dvir_response_str)
            cacheData!!.getStringPreference("submitted_dvir_PM")
        }else{
            cacheData!!.setDVIRCacheFormAM(dvir_response_str)
            cacheData!!.getStringPreference("submitted_dvir_AM")
        }
    }

    // Path of the file in the app's private files directory, without the "file:" scheme
    private fun getFilePath(imageFileName: String):String{
        // cacheData.getFileStreamPath resolves the name inside the app files directory, and the
        // fixed six-character prefix of the file URI string is dropped.
        var uri: Uri = Uri.fromFile(cacheData!!.getFileStreamPath(imageFileName))
        println("Uri of signature file :" + uri.toString())
        var tmpUri: String = uri.toString()
        return tmpUri.substring(6)
    }
    private fun showRequiredDialog(message: String?) {
        // The field name plus the required text is the dialog title and dvir_screen_required is
        // the message; this uses Utils.showErrorMessage, not the activity's own version that
        // finishes the screen.
        Utils.showErrorMessage(
            this,
            message,
            res!!.getString(R.string.dvir_screen_required)
        )
    }

    //called to get number field value as string
    private fun getNumberFieldValue(view: View, dvirFormField: DVIRFormTemplateFields?): String {
        // The EditText is found by the sequence id given in renderNumberField, searched only
        // within this row; a null field throws at the !!.
        return (view.findViewById<View>(dvirFormField!!.sequence) as EditText).text.toString()
    }

    //called to get radio button value as string
    private fun getRadioButtonFieldValue(view: View, dvirFormField: DVIRFormTemplateFields?): String? {

        // Returns the checked button's tag, which renderRadioButtonField sets to the option text
        // only for "new" forms; with nothing checked the id is -1, the lookup yields null and ""
        // is returned.
        var radioButton: RadioButton? = null

        val radioGroupLayout = view.findViewById<View>(dvirFormField!!.sequence) as RadioGroup

        val radioButtonId = radioGroupLayout.checkedRadioButtonId

        val defaultValue = radioGroupLayout.findViewById<View>(radioButtonId)
        if (defaultValue != null) {
            radioButton = defaultValue as RadioButton
        }

        if (radioButton != null && radioButton.tag != null) {
            return radioButton.tag.toString()
        }

        return ""
    }

    //called to get radio button selected id
    private fun getRadioButtonFieldId(view: View, dvircxFormField: DVIRFormTemplateFields): Int {

        // Returns the checked button id, or -1 when nothing in the group is checked.
        val radioGroupLayout =
            view.findViewById<View>(dvircxFormField.sequence) as RadioGroup

        return radioGroupLayout.checkedRadioButtonId

    }

    //called to get list field value as string
    private fun getListFieldValue(view: View, dvirFormField: DVIRFormTemplateFields?): String? {

        // The value TextView carries the field id set in renderListField; the prompt text counts
        // as no selection and returns "".
        val spinner = view.findViewById<View>(dvirFormField!!.id) as TextView
        val currentText=spinner.text.toString()
        return if (currentText.equals(res!!.getString(R.string.customFields_dropdownprompt),true)) {
            ""
        } else {
            spinner.text.toString()
        }
    }

    //called to get string field value as string
    private fun getStringFieldValue(view: View, customXFormField: DVIRFormTemplateFields?): String {
        // The EditText id is the field sequence set in renderStringField.
        return (view.findViewById<View>(customXFormField!!.sequence) as EditText).text.toString()
    }

    //called to get text field value as string
    private fun getTextFieldValue(view: View, customXFormField: DVIRFormTemplateFields?): String {
        // The EditText id is the field sequence set in renderTextField.
        return (view.findViewById<View>(customXFormField!!.sequence) as EditText).text.toString()
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Handles two flows: a result carrying signaturePath updates the field at the returned
        // position and restores radio selections, and a RESULT_OK for PICKFILE_RESULT_CODE stores
        // and compresses the picked or captured picture into the field at field_pos.
        super.onActivityResult(requestCode, resultCode, data)
        var signaturePath: String?
        // get signature image completion status
        if (data != null && data.getStringExtra("signaturePath") != null) {

            signaturePath = data.getStringExtra("signaturePath")
            if (signaturePath!!.length > 0 && dvirFormTemplateFields != null) {

                val imageTimeStamp = data.getStringExtra("imageTimeStamp")
                val imageIdInDevice = data.getStringExtra("imageIdInDevice")
                // The position sent by addcustomerSignatureScreen comes back here; 0 is used when
                // it is absent.
                field_pos = data.getIntExtra("position", 0)

                val dvirFormTemplateField =dvirFormTemplateFields!!.get(field_pos)
                // The url is set on the list entry before persisting, so the stored template
                // already points at the new signature image.
                dvirFormTemplateFields!!.get(field_pos).url=data.getStringExtra("signaturePath")
                if (strAMPM .equals("AM",true)) {
                    if(mServiceOrderManager!=null&&dvirFormTemplateField!=null) {
                        mServiceOrderManager!!.updateDVIRFormTemplate(dvirFormTemplateField)
                    }
                }else if (strAMPM .equals("PM",true)){
                    if(mServiceOrderManager!=null&&dvirFormTemplateField!=null) {
                        mServiceOrderManager!!.updateDVIRFormTemplatePm(dvirFormTemplateField)
                    }
                }else{
                    if(mServiceOrderManager!=null&&dvirFormTemplateField!=null) {
                        mServiceOrderManager!!.updateDVIRFormTemplate(dvirFormTemplateField)
                    }
                }

                // restore the radio button selections saved before opening the signature screen
                val bundle = data.getBundleExtra("radio_button_state")
                // Keys are field ids as strings and values are checked button ids; they are
                // written into defaultValue so resumeRadioButtonState can re-check them by id, and
                // a missing bundle throws at the !!.
                for (key in bundle!!.keySet()) {
                    for (position in dvirFormTemplateFields!!.indices) {
                        val idVal = dvirFormTemplateFields!![position].id
                        if (idVal == Integer.valueOf(key)) {
                            dvirFormTemplateFields!![position].defaultValue = bundle.getInt(key).toString()
                        }
                    }

                }
                if (dvirFormTemplateField != null) {
                    refreshSignatureField(dvirFormTemplateField, field_pos, signaturePath,
                        imageTimeStamp, imageIdInDevice)
                }
                // Runs after the list has been updated so every radio group is re-checked from the
                // restored defaultValue entries.
                resumeRadioButtonState(dvirFormTemplateFields)

            }

        }

        // The destination is always mCapturedImageURI: if the camera wrote it the file exists and
        // is compressed directly, otherwise the gallery content from data is copied into it first.
        if (requestCode == PICKFILE_RESULT_CODE && resultCode == Activity.RESULT_OK) {

            fileUri = mCapturedImageURI
            var file = fileUri!!.path?.let {
                File(it)
            }
            val dvirFormTemplateField =dvirFormTemplateFields?.get(field_pos)
            // The entry's url is the "file:" form of the URI, while the refresh below receives the
            // plain path.
            dvirFormTemplateFields!!.get(field_pos).url=fileUri.toString()
            if (file != null) {
                if (file.exists()) {
                    compressImage(fileUri!!.path!!)
                }else {
                    // copy the picked content into the capture file
                    val uris = data?.getData()
                    var inputStream: InputStream? = null
                    var outputStream: OutputStream? = null
                    try {
                        file.createNewFile()
                        inputStream = contentResolver.openInputStream(uris!!)
                        outputStream = FileOutputStream(file)
                        val bufSize = 1024
                        val buffer = ByteArray(bufSize)
                        var len = 0
                        // Copies in 1024-byte chunks until read returns -1; the finally block
                        // closes both streams even when the copy fails.
                        while (inputStream!!.read(buffer).also { len = it } != -1) {
                            outputStream.write(buffer, 0, len)
                        }
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    } finally {
                        try {
                            inputStream?.close()
                            outputStream?.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                    compressImage(fileUri!!.path!!)
                }
            }
            if (dvirFormTemplateField != null) {
                // The capture timestamp is stored as the field timestamp, matching the
                // "<millis>.jpeg" file name so the cached path can be rebuilt from it.
                refreshUploadedImageField(dvirFormTemplateField,field_pos,
                    fileUri!!.path,
                    ""+mCapturedTimestamp,
                    ""
                )
            }

        }

    }

    /**
     * Compress the image (down-sizing)
     */
    private fun compressImage(imgPath: String) {
        // A missing file yields null and the image is left untouched; otherwise the rotated bitmap
        // is scaled and written back over the same path as JPEG at quality 95.
        val bmp = getImageDecoded(imgPath) ?: return
        val width = bmp.width
        val height = bmp.height

        // Landscape images scale to width 1350 and others to height 1800: 2700×1800 gives 0.5 and
        // 1350×900, 1200×3600 gives 0.5 and 600×1800, and 900×600 gives 1.5 and 1350×900, so
        // smaller images are enlarged.
        val scaleValue = if (width > height) 1350.0F / width.toFloat() else 1800.0F / height.toFloat()
        val matrix = Matrix()
        matrix.postScale(scaleValue, scaleValue)
        val scaledBitmap =
            Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true)
        try {
            FileOutputStream(imgPath).use { out ->
                scaledBitmap.apply {
                    compress(Bitmap.CompressFormat.JPEG, 95, out)
                    recycle()
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Decodes the image and rotates it according to its EXIF orientation
     */
    private fun getImageDecoded(imgPath: String): Bitmap? {
        // A bounds-only pass reads the dimensions, then the full image is decoded and rotated to
        // match its EXIF orientation tag.
        val imageFile = File(imgPath)
        if (!imageFile.exists())
            return null
        val options: BitmapFactory.Options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        BitmapFactory.decodeFile(imgPath, options)
        val actualHeight: Int = options.outHeight
        val actualWidth: Int = options.outWidth
        Math.max(actualWidth / 800, actualHeight / 600)

        var rotatedBitmap: Bitmap = BitmapFactory.decodeFile(imgPath, BitmapFactory.Options())
        var rotation = 0

        try {
            val exif = ExifInterface(imgPath)
            // A missing tag defaults to 1, which maps to no rotation; only the three rotation
            // orientations change the angle.
            rotation = when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        val rotateMatrix = Matrix().apply {
            postRotate(rotation.toFloat())
        }

        return Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.width, rotatedBitmap.height, rotateMatrix, true)
    }

    private fun resumeRadioButtonState(dvirFormTemplateFields:ArrayList<DVIRFormTemplateFields>?) {
        // Re-checks each radio group from its list entry's defaultValue, read as a button id first
        // and as a button label if it is not numeric; row i is paired with list entry i.
        for (i in 0 until parentLinearLayout!!.childCount) {
            val view = parentLinearLayout!!.getChildAt(i)
            val viewType = if (view.tag != null) view.tag.toString() else ""
            var savedDVIRFormTemplate: DVIRFormTemplateFields? =null
            if(dvirFormTemplateFields!=null) {
                savedDVIRFormTemplate = dvirFormTemplateFields.get(i)
            }
            if (viewType.equals(RADIOBUTTON_LIST_FIELD, ignoreCase = true)) {
                var xFormLevelRadioButtonIndex = 0
                val radioGroup = view.findViewById<View>(savedDVIRFormTemplate?.sequence ?: 0) as RadioGroup

                xFormLevelRadioButtonIndex = radioGroup.checkedRadioButtonId

                if (!dvirFormTemplateFields!!.get(i).defaultValue.equals("",true)) {
                    try {
                        dvirFormTemplateFields.get(i).defaultValue?.toInt()?.let { radioGroup.check(it) }
                    }catch (e:Exception){
                        e.printStackTrace()
                        // the default value is a label, not an id: select the button with that text
                        val count = radioGroup.getChildCount ()
                        for (a in 0 until count) {
                            val rb = radioGroup.getChildAt(a) as RadioButton
                            if(rb.text?.toString().equals(dvirFormTemplateFields.get(i).defaultValue,true)) {
                                rb.isChecked = true
                                radioGroup.check(rb.id)
                            }
                        }
                    }

                }


            }
        }
    }

    fun removeSignaturePictureFromDVIRFromTemlateFields() {
        // Empties url on every signature and picture entry and persists it through the AM or PM
        // update; the type comparison here is exact and case-sensitive, unlike the ignoreCase
        // checks elsewhere.
        for (i in 0 until dvirFormTemplateFields!!.size) {

            if (dvirFormTemplateFields!!.get(i).field_type == SIGNATURE_FIELD) {
                dvirFormTemplateFields!!.get(i).url= ""
                if (strAMPM .equals("AM",true)) {
                    if(mServiceOrderManager!=null) {
                        mServiceOrderManager!!.updateDVIRFormTemplate(dvirFormTemplateFields!!.get(i))
                    }
                }else if (strAMPM .equals("PM",true)){
                    if(mServiceOrderManager!=null) {
                        mServiceOrderManager!!.updateDVIRFormTemplatePm(dvirFormTemplateFields!!.get(i))
                    }
                }else{
                    if(mServiceOrderManager!=null) {
                        mServiceOrderManager!!.updateDVIRFormTemplate(dvirFormTemplateFields!!.get(i))
                    }
                }

            }else if(dvirFormTemplateFields!!.get(i).field_type == PICTUREFIELD){

                    dvirFormTemplateFields!!.get(i).url = ""
                    if (strAMPM .equals("AM",true)) {
                        if(mServiceOrderManager!=null) {
                            mServiceOrderManager!!.updateDVIRFormTemplate(dvirFormTemplateFields!!.get(i))
                        }
                    }else if (strAMPM .equals("PM",true)){
                        if(mServiceOrderManager!=null) {
                            mServiceOrderManager!!.updateDVIRFormTemplatePm(dvirFormTemplateFields!!.get(i))
                        }
                    }else{
                        if(mServiceOrderManager!=null) {
                            mServiceOrderManager!!.updateDVIRFormTemplate(dvirFormTemplateFields!!.get(i))
                        }
                    }


            }
        }
    }
    fun addcustomerSignatureScreen() {
        // Snapshots the checked radio buttons into a bundle that the signature screen returns,
        // sends the current field_pos, marks the static signature route as FROM_DVIR and starts
        // the screen with request code 1.
        val radio_button_state = getRadioButtonValues()
        val intent = Intent().setClass(this, SignatureActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("order_id", "")
        intent.putExtra("position", field_pos)
        intent.putExtra("radio_button_state", radio_button_state)
        CacheData.signature_route = CacheData.SignatureRoute.FROM_DVIR
        startActivityForResult(intent, 1)
    }
    private fun getRadioButtonValues(): Bundle{
        // Maps each radio field's id, as a string, to its checked button id; for field id 7 with
        // options "Yes,No", checking "No" stores "7" → 8, and an unchecked group stores -1.
        var bundle=Bundle()


        for (i in 0 until parentLinearLayout!!.childCount) {
            val view = parentLinearLayout!!.getChildAt(i)
            val viewType = if (view.tag != null) view.tag.toString() else ""
            var savedDVIRFormTemplate: DVIRFormTemplateFields? =null
            if(dvirFormTemplateFields!=null) {
                savedDVIRFormTemplate = dvirFormTemplateFields!!.get(i)
            }

            if (viewType.equals(RADIOBUTTON_LIST_FIELD, ignoreCase = true)) {

                var savedRadioButtonIndex: Int? =null
                if (savedDVIRFormTemplate != null) {
                     savedRadioButtonIndex = getRadioButtonFieldId(view,savedDVIRFormTemplate)
                }
                     if(savedRadioButtonIndex!=null){
                         bundle.putInt(savedDVIRFormTemplate?.id.toString(),savedRadioButtonIndex)
                     }
            }
        }
        return bundle
    }
    // Creates a number field row
    private fun renderNumberField(formField: DVIRFormTemplateFields) {
        // Same structure as renderStringField but with the number layout; the EditText id is the
        // field sequence so getNumberFieldValue can read it.
        val linearLayout = (this
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.form_number_field, null)

        val labelTextView = linearLayout.findViewById<View>(R.id.label) as TextView
        val numberFieldLayout = linearLayout.findViewById<View>(R.id.numberField) as EditText


        setInstructionLabelText(linearLayout, "")
        labelTextView.setTextColor(Color.parseColor("#1a1d22"))


        labelTextView.text = " " + formField.field_name
        numberFieldLayout.id = formField.sequence

        val default_val = formField.defaultValue

        if (!field_editable) {
            numberFieldLayout.isClickable = false
            numberFieldLayout.isFocusable = false
        }
        numberFieldLayout.setText(default_val)
        if (formField.required == "true") {
            formField.field_name?.let { setMandatory(labelTextView, it) }
        }
        linearLayout.tag = formField.field_type
        numberFieldLayout.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> }
        parentLinearLayout!!.addView(linearLayout)
    }

    // Creates a string field row
    private fun renderStringField(formField: DVIRFormTemplateFields) {
        // Read-only string fields also lose their key listener, so text cannot be typed even if
        // focus is reached another way.
        val linearLayout = (this
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.form_string_field, null)

        val labelTextView = linearLayout.findViewById<View>(R.id.label) as TextView
        val stringFieldLayout = linearLayout.findViewById<View>(R.id.stringField) as EditText

        setInstructionLabelText(linearLayout, "")
        labelTextView.setTextColor(Color.parseColor("#1a1d22"))

        labelTextView.text = " " + formField.field_name
        stringFieldLayout.id = formField.sequence

        if (!field_editable) {
            stringFieldLayout.isClickable = false
            stringFieldLayout.setKeyListener(null)
            stringFieldLayout.isFocusable = false
        }
        stringFieldLayout.setText(formField.defaultValue)
        if (formField.required == "true") {
            formField.field_name?.let { setMandatory(labelTextView, it) }
        }
        linearLayout.tag = formField.field_type
        stringFieldLayout.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> }
        parentLinearLayout!!.addView(linearLayout)
    }

    // Creates a radio button group row
    private fun renderRadioButtonField(formField: DVIRFormTemplateFields) {
        // For "new" forms each comma-separated option becomes a button with id formField.id + i
        // and the option as text and tag; otherwise a single checked button shows the stored
        // value, with id formField.id and no tag.
        val listItem = vi!!.inflate(R.layout.dvir_radio_fileds, null)
        val labelTextView = listItem.findViewById<View>(R.id.label) as TextView
        val radioGroup = listItem.findViewById<View>(R.id.dvirbooleanQuestion) as RadioGroup
        var radioButton: RadioButton

        setInstructionLabelText(listItem, "")

        labelTextView.text = " " + formField.field_name
        // The group takes the field sequence as its id, which the radio value, id and restore
        // lookups rely on.
        radioGroup.id = formField.sequence

        if (formField.required == "true") {
            formField.field_name?.let { setMandatory(labelTextView, it) }
        }

        // The first state set is "not checked" through the negated attribute, the second
        // "checked", each mapped to its colour resource for the button tint.
        val colorStateList = ColorStateList(arrayOf(intArrayOf(-android.R.attr.state_checked), intArrayOf(android.R.attr.state_checked)), intArrayOf(getColor(R.color._67768D), getColor(
            R.color._4B82fa)
        ))

        if(form_type.equals("new",true)){
            // Options are split on ',' without trimming, so "Pass,Fail" gives "Pass" and "Fail"
            // while "Pass, Fail" gives " Fail" with a leading space.
            val aList = if ((formField.list?.length ?: 0) > 0) formField.list?.split(",")?.toTypedArray()?.let { listOfNotNull(*it) } else listOf()
            for (i in 0 until aList!!.size) {
                val radioButtn = RadioButtonDMSansRegular(this)
                radioButtn.id = formField.id + i
                radioButtn.text = aList.get(i)
                radioButtn.tag = aList.get(i)
                radioButtn.buttonTintList = colorStateList
                radioButtn.setPadding(0,12,12,12)
                // A button starts checked when its option equals defaultValue ignoring case.
                if(formField.defaultValue !=null && formField.defaultValue!!.equals(aList.get(i),true)){
                    radioButtn.isChecked=true
                }else if(formField.defaultValue !=null && formField.defaultValue!!.equals(aList.get(i),true)){
                    radioButtn.isChecked=true
                }else if(aList.size==1){
                    if(formField.defaultValue!=null && formField.defaultValue!!.equals(aList[0],true)){
                        radioButtn.isChecked=true
                    }
                }

                if (!field_editable) {
                    radioGroup.isClickable = false
                    radioButtn.isClickable = false
                }
                radioGroup.addView(radioButtn)
            }
        }else{
            radioButton = RadioButton(this)
            radioButton.id = formField.id
            radioButton.text = formField.defaultValue
            radioButton.isChecked = true
            radioButton.buttonTintList = colorStateList
            radioButton.setPadding(0,12,12,12)
            radioGroup.addView(radioButton)
        }

        radioGroup.orientation = RadioGroup.VERTICAL
        listItem.tag = formField.field_type
        parentLinearLayout!!.addView(listItem)
    }

    private fun setInstructionLabelText(v: View?, text: String?) {
        // Every call in this class passes an empty string, so the instruction label is always
        // hidden; a null text throws at the !!.
        val textView = v!!.findViewById<View>(R.id.instructionLabel) as TextView
        if (text!!.isNotEmpty()) {
            textView.visibility = View.VISIBLE
            textView.text = text
        } else {
            textView.visibility = View.GONE
        }
    }

    private fun setMandatory(
        textView: TextView,
        label: String
    ) {
        // The label is rendered as HTML with an asterisk in a coloured font tag appended to it.
        textView.text = Html.fromHtml(label + "<font color=#FF5630> *</font>")
    }
    /**
     * Shows a custom list dialog for a drop-down field: trimmed options, the current text
     * preselected or else the first item, rows that apply immediately through onSelect, and a yes
     * button that applies the adapter's selection and records it in hashmap.
     */
    fun dial(formField: DVIRFormTemplateFields,
             textviewSpinner:TextView,
             errorReturnCodeLayout:LinearLayout,parentLayout:View,spinner:Spinner) {

        var dialog = Dialog(this@DVIRScreen)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.custom_dropdown_dialog_new)
        dialog.setCancelable(true)

        val lp = dialog.window?.attributes
        // The dialog is placed at the container's y offset and made 25 dp wider than it;
        // verticalMargin is a fraction of the screen height.
        lp?.y = errorReturnCodeLayout.y.toInt()
        lp?.width = errorReturnCodeLayout.width+Utils.dpToPx(25)
        lp?.verticalMargin = 0.07f
        dialog.window?.attributes = lp

        val yes_btn = dialog.findViewById<Button>(R.id.status_dialog_btn_yes)
        val no_btn = dialog.findViewById<Button>(R.id.status_dialog_btn_no)

        val heading = dialog.findViewById<TextView>(R.id.status_dialog_header_text)
        heading.movementMethod = ScrollingMovementMethod()
        val dialogListView = dialog.findViewById<ListView>(R.id.custom_dropdown_listViewId)

        heading.text=formField.field_name

        val items = formField.list?.let { Utils.getValueList(it).toMutableList() }

        if(items!=null) {
            for (x in 0 until items.size) {
                items[x] = items[x].trim { it <= ' ' }
            }
        }

        var selectedValueInDropDown:Int? = -1
        if(items!=null) {
            val currentText = textviewSpinner.text.toString().trim { it <= ' ' }
            if(items.contains(currentText)){
                selectedValueInDropDown = items.indexOf(currentText)
            }
        }
        // When the current text is not among the options, the first option is highlighted.
        if(selectedValueInDropDown==-1){
            selectedValueInDropDown=0
        }
        val items_string_adapter:DropDownAdapter? = if (items != null) {
            DropDownAdapter(this@DVIRScreen, R.layout.custom_dropdown_dialog_row,
                items, formField, selectedValueInDropDown!!) {pos ->
                if(pos!=-1) {
                    val posValue: String? = items.get(pos).trim { it <= ' ' }
                    textviewSpinner.text = posValue
                    textviewSpinner.setTextColor(Color.parseColor("#000000"))
                    spinner.setSelection(pos)
                }
                dialog.cancel()
            }
        } else {
            null
        }
        val aList = items
        dialogListView.adapter = items_string_adapter

        yes_btn.setOnClickListener {
            // With no adapter posValue stays null and the text is cleared; otherwise the adapter's
            // selected option is shown and saved under the field id key.
            if(items_string_adapter==null || items_string_adapter.selectedItem!=-1) {
                var posValue: String? = null
                if (items_string_adapter != null) {
                    posValue = aList?.get(items_string_adapter.selectedItem)?.trim { it <= ' ' }
                }
                textviewSpinner.setText(posValue)
                if (posValue != null) {
                    hashmap["" + formField.id] = posValue
                }
                textviewSpinner.setTextColor(Color.parseColor("#000000"))
            }
            dialog.cancel()
        }
        no_btn.setOnClickListener {
            dialog.cancel()
        }
        dialog.setOnKeyListener { arg0, keyCode, event -> true }
        dialog.show()
    }

    /**
     * Tracks selectedItem and draws that row highlighted with a tick mark, placed on the left in
     * right-to-left layouts and on the right otherwise; tapping a row updates the selection,
     * reloads the options from formField.list and reports the position through onSelect.
     */
    private inner class DropDownAdapter(context: Context?, textViewResourceId: Int, var items: List<String>,
                                        var formField: DVIRFormTemplateFields, var selectedItem: Int, var onSelect:(pos:Int)->Unit) :
        ArrayAdapter<String>(context!!, textViewResourceId, items), View.OnClickListener {

        fun refresh(aList: List<String>){
            this.items=aList
            this.notifyDataSetChanged()
        }
        override fun getCount(): Int {
            return items.size
        }
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            if (convertView == null) {
                val vi: LayoutInflater
                vi = this@DVIRScreen.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                convertView = vi.inflate(R.layout.custom_dropdown_dialog_row, null)
            }
            val rowTextView = convertView!!.findViewById<View>(R.id.idEditText) as TextView
            rowTextView.text = items[position]
            rowTextView.visibility = View.VISIBLE
            // Ten density-independent pixels converted to pixels; at a density of 2 this is 20 px
            // of horizontal padding.
            val ten=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10F, this@DVIRScreen.resources.displayMetrics).toInt()
            rowTextView.setOnClickListener{
                this.selectedItem=position
                if(Utils.isRightToLeft()){
                    rowTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tick_mark1,0,0,0)
                }else{
                    rowTextView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.tick_mark1,0)
                }
                rowTextView.setTextColor(Color.parseColor("#ffffff"))
                rowTextView.setBackgroundResource(R.drawable.custom_dropdown_blue_rounded)
                rowTextView.setPadding(ten,0,ten,0)

                // The reloaded options come straight from formField.list, so rows drawn after a
                // tap show untrimmed text.
                this.items=Utils.getValueList(formField.list)
                this.notifyDataSetChanged()
                onSelect(this.selectedItem)
            }
            if(this.selectedItem!=-1) {
                if (this.selectedItem != position) {
                    rowTextView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)
                    rowTextView.setTextColor(Color.parseColor("#1a1d22"))
                    rowTextView.setBackgroundResource(R.drawable.custom_dropdown_white_rounded)
                    rowTextView.setPadding(ten,0,ten,0)
                    rowTextView.invalidate()
                    rowTextView.refreshDrawableState()
                    this.notifyDataSetChanged()
                }else {
                    if(Utils.isRightToLeft()){
                        rowTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tick_mark1,0,0,0)
                    }else{
                        rowTextView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.tick_mark1,0)
                    }
                    rowTextView.setTextColor(Color.parseColor("#ffffff"))
                    rowTextView.setBackgroundResource(R.drawable.custom_dropdown_blue_rounded)
                    rowTextView.setPadding(ten,0,ten,0)
                    rowTextView.invalidate()
                    rowTextView.refreshDrawableState()
                    this.notifyDataSetChanged()

                }
            }
            return convertView
        }

        override fun onClick(view: View) {

        }
    }
    /**
     * Marks FormDVIR in preferences, writes a route event for today's service route into the
     * buffer and route tables, updates the active multi-route when driver login is enabled, then
     * closes the screen or shows the logout popup; if no route is found for today nothing happens
     * and the screen stays open.
     */
    fun createBufferData(event_type: String) {
        cacheData!!.writeBooleanPreference("FormDVIR", true)
        // The date is formatted as yyyy-MM-dd and then converted by Utils.getDateAsMMDDYYYY to
        // look up today's service route id.
        val df = SimpleDateFormat("yyyy-MM-dd")
        val date = df.format(Utils.today().time)
        val mandatoryRouteModel = MandatoryRouteDataAccess.fetchByRouteId(
            cacheData!!.getServiceRouteIBasedOnDate(
                Utils.getDateAsMMDDYYYY(date)
            )
        )

        val schedulesRouteModel: MultiRoute? =
            if (CacheData.getInstance().enableDriverLogin.equals("true", ignoreCase = true)
                && CacheData.getInstance().selectedActiveRouteId != null) {
                MultiRouteDataAccess.fetchRouteByRouteId(CacheData.getInstance().selectedActiveRouteId!!)
            } else {
                null
            }

        if (mandatoryRouteModel != null) {
            val mMandatoryActionPrefModel = MandatoryRouteModel()
            mMandatoryActionPrefModel.route_type = event_type
            mMandatoryActionPrefModel.device_enabled =
                mandatoryRouteModel.device_enabled
            mMandatoryActionPrefModel.service_route_id =
                mandatoryRouteModel.service_route_id
            mMandatoryActionPrefModel.route_started = "true"
            // route_started is always "true"; route_finished is "true" only for a finish event.
            if (event_type.equals("finish", ignoreCase = true)) {
                mMandatoryActionPrefModel.route_finished = "true"
            } else {
                mMandatoryActionPrefModel.route_finished = "false"
            }
            mMandatoryActionPrefModel.route_valid_start_location =
                mandatoryRouteModel.route_valid_start_location.toString() + ""
            mMandatoryActionPrefModel.route_valid_end_location =
                mandatoryRouteModel.route_valid_end_location.toString() + ""
            mMandatoryActionPrefModel.date = date
            val timeStamp =
                Calendar.getInstance().timeInMillis
            // Milliseconds here, whereas the DVIR buffer timestamp in onSubmitButtonClick is in
            // seconds.
            mMandatoryActionPrefModel.timestamp = timeStamp.toString() + ""
            mMandatoryActionPrefModel.lat = ""
            mMandatoryActionPrefModel.lon = ""

            // Only the "Velocity" business type copies load_table_id from the cached route, and
            // only when that route exists; others store an empty id.
            if (cacheData!!.businessType.equals("Velocity", ignoreCase = true)) {
                val mVelocityRouteTable = cacheData!!.route
                if (mVelocityRouteTable != null) mMandatoryActionPrefModel.load_table_id =
                    mVelocityRouteTable.load_table_id
            } else {
                mMandatoryActionPrefModel.load_table_id = ""
            }

            MandatoryRouteBufferDataAccess.insertRoute(mMandatoryActionPrefModel)
            val routeId = mandatoryRouteModel.service_route_id
            // Deleting by route id before inserting leaves a single row for the route holding this
            // event.
            routeId?.let { MandatoryRouteDataAccess.deleteByRouteId(it) }
            MandatoryRouteDataAccess.insertRoute(mMandatoryActionPrefModel)


            //For Routes
            if (schedulesRouteModel != null) {
                try {
                    if (event_type.equals(
                            "finish",
                            ignoreCase = true
                        )
                    ) {

                        val timeStamp =
                            Calendar.getInstance().timeInMillis
                        // On finish the active route gets its finish time and "Finished" status,
                        // then a next route is searched using today's time in seconds.
                        schedulesRouteModel.route_job_finish=timeStamp.toString()
                        schedulesRouteModel.route_status="Finished"
                        MultiRouteDataAccess.updateMultiRoute(schedulesRouteModel)
                        var nextRoute: MultiRoute? = null
                        if (schedulesRouteModel.route_date != null) {
                            nextRoute =
                                MultiRouteDataAccess.fetchSchedulesRouteByRouteBtwDates(
                                    Utils.today().timeInMillis / 1000,
                                    ""
                                )
                        }
                        // When a next route exists the finished route is deactivated and the next
                        // one becomes active and "In Progress".
                        if (nextRoute != null) {
                            schedulesRouteModel.active_route = false
                            MultiRouteDataAccess.updateMultiRoute(schedulesRouteModel)
                            nextRoute.route_status = "In Progress"
                            nextRoute.active_route = true
                            MultiRouteDataAccess.updateMultiRoute(nextRoute)
                        }
                    } else {
                        val timeStamp =
                            Calendar.getInstance().timeInMillis
                        // On start the route records its start time and becomes the active "In
                        // Progress" route.
                        schedulesRouteModel.route_job_start=timeStamp.toString()
                        schedulesRouteModel.route_status="In Progress"
                        schedulesRouteModel.active_route =true
                        MultiRouteDataAccess.updateMultiRoute(schedulesRouteModel)
                    }
                } catch (e: Exception) {

                    e.printStackTrace()
                }

            }


            // After a finish the logout popup is shown only when the internet is available;
            // otherwise, and after a start, the screen simply closes.
            if (event_type.equals("finish", ignoreCase = true)) {
                if (Utils.isInternetAvailable(this@DVIRScreen)){
                    Utils.showLogoutPopup(this@DVIRScreen, true, false)
                }else {
                    finish()
                }
            }else {
                finish()
            }
        }
    }
    // Back navigation is disabled on this screen
    override fun onBackPressed() {
    }
}
