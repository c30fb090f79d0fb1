/*
 * Shows the images and videos attached to one service order and lets the user add new ones, switch
 * to the order's other tabs, and open a downloaded PDF. onCreate wires the tab bar and the add
 * buttons, reads the "order_id" extra and starts UpdateServiceOrderTask, and onResume starts
 * another run each time the screen comes back. The task's onPostExecute reloads serviceOrder
 * through ServiceOrderManager and calls updateData, which fills the header, the count badges and
 * the media grid. Tab navigation goes through toStartActivity, which sends the order id and
 * finishes this screen. PDF downloads run on a plain Thread that writes the shared companion field
 * outputFile, and a Handler opens the file once the thread is done.
 */
package com.caldetia.servicemanager

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.perf.network.FirebasePerfHttpClient
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.room.entity.ServiceOrderImage
import com.caldetia.utils.GridItemDecoration

import java.io.File
import java.io.FileOutputStream

import org.apache.http.client.methods.HttpGet
import org.apache.http.impl.client.DefaultHttpClient

/**
 * serviceOrder stays null until a task's onPostExecute loads it, and the navigation handlers check
 * it, so tab taps before the first load do nothing.
 */
class ServiceOrderImagesScreen : Activity() {
    private val LOGOUT = "Logout"
    /**
     * Replaced in onCreate by the application object cast to CacheData. Every feature flag read
     * below (disableSignature, enableVideoUploadFlag, enableOrderLevelOtp and the rest) comes from
     * that instance.
     */
    private var cacheData: CacheData = CacheData.getInstance()
    private var backButton: ImageButton? = null
    private var paymentButton: ImageView? = null
    private var notesButton: ImageView? = null
    private var imagesButton: ImageView? = null
    private var servicesProvidedButton: ImageView? = null
    private var detailButton: ImageView? = null
    private var schedule_button: ImageView? = null
    var details_button_layout: LinearLayout? = null
    private var images_indicator: ImageView? = null
    var signature_button_layout: LinearLayout? = null
    private var refreshButton: ImageButton? = null
    private var addImageButton: Button? = null
    private var addVideoButton: Button? = null
    private var addViewButton: ImageView? = null
    private var addImageVideoLayout: LinearLayout? = null
    private var noImage_layout: LinearLayout? = null
    /**
     * Set only from the "order_id" extra. When it is absent, refreshButtonClicked does nothing,
     * but onResume still runs a non-refresh task, which asks the manager for the order with a null
     * id.
     */
    private var serviceOrderId: String? = null
    private var serviceOrder: ServiceOrder? = null
    private var serviceOrderManager: ServiceOrderManager?= null
    /**
     * Holds the most recently started task. onCreate, onResume and refresh each overwrite it, so
     * onDestroy can only reach the last one.
     */
    private var updateServiceOrderTask: UpdateServiceOrderTask? = null
    private var imagesButtonText: TextView? = null
    private var servicesProvidedButtonText: TextView? = null
    private var orderTitle: TextView? = null
    private var orderDescription: TextView? = null
    var scheduleLayout: LinearLayout? = null
    private var stopNumber: TextView? = null
    /**
     * updateData runs after every resume and refresh. Without this flag, each run would add
     * another GridItemDecoration to the same RecyclerView and the spacing would stack.
     */
    private var isDecorationAdded = false
    var mDialog: ProgressDialog? = null
    private var res: Resources? = null
    var doubleresultInches = 0.0
    var notesFrameLayout: FrameLayout? = null
    var imagesFrameLayout: FrameLayout? = null
    var formsFrameLayout: FrameLayout? = null
    var docsFrameLayout: FrameLayout? = null
    private var formsButton: ImageView? = null
    private var formButtonText: TextView? = null
    private var pic_array: ArrayList<ServiceOrderImage>? = null

    /**
     * Must be created in onCreate before any task's onPreExecute or downloadPdfOnThread touches
     * it. onCreate builds it before it starts the first task, which avoids an
     * uninitialized-lateinit exception.
     */
    private lateinit var customProgressDialog: CustomProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        setContentView(R.layout.service_order_images)
        val mContext: Context = this
        doubleresultInches = Utils.deviceInches(mContext)
        res = resources
        outputFile = File("")
        // From here on, cacheData is the application object, and all flag checks in this screen
        // read it.
        cacheData = applicationContext as CacheData
        customProgressDialog = CustomProgressDialog(mContext)
        backButton = findViewById<View>(R.id.backButton) as ImageButton
        schedule_button = findViewById<View>(R.id.schedule_button) as ImageView
        if (null != backButton) {
            backButton!!.setOnClickListener { backButtonClicked() }
        }
        refreshButton = findViewById<View>(R.id.refreshButton) as ImageButton
        if (null != refreshButton) {
            // A refresh needs the network, so offline taps only show the network-failure dialog
            // and start no task.
            refreshButton!!.setOnClickListener {
                if (Utils.isInternetAvailable(mContext)) {
                    refreshButtonClicked()
                } else {
                    val title = res?.getString(R.string.dialog_failure_network_title)
                    val msg = res?.getString(R.string.unable_to_connect_on_upload)
                    Utils.showErrorMessage(mContext, title, msg)
                }
            }
        }
        detailButton = findViewById<View>(R.id.details_button) as ImageView
        notesButton = findViewById<View>(R.id.notes_button) as ImageView
        paymentButton = findViewById<View>(R.id.payment_button) as ImageView
        servicesProvidedButton = findViewById<View>(R.id.services_provided_button) as ImageView
        imagesButtonText = findViewById<View>(R.id.images_button_text) as TextView
        details_button_layout = findViewById(R.id.details_button_layout)
        signature_button_layout = findViewById(R.id.signature_button_layout)
        scheduleLayout = findViewById(R.id.scheduleLayout)
        notesFrameLayout = findViewById(R.id.notesFrameLayout)
        imagesFrameLayout = findViewById(R.id.imagesFrameLayout)
        formsFrameLayout = findViewById(R.id.formsFrameLayout)
        docsFrameLayout = findViewById(R.id.docsFrameLayout)
        servicesProvidedButtonText = findViewById<View>(R.id.services_provided_button_text) as TextView
        stopNumber = findViewById<View>(R.id.stopNumber) as TextView?
        orderTitle = findViewById<View>(R.id.order_title) as TextView?
        orderDescription = findViewById<View>(R.id.order_description) as TextView?
        if (cacheData.disableSignature) {
            if (null != servicesProvidedButton) {
                servicesProvidedButton!!.setBackgroundResource(R.drawable.ic_lineitem_act)
            }
            if (null != servicesProvidedButtonText) {
                servicesProvidedButtonText!!.text = res?.getString(R.string.details_titles_line_items)
            }
        } else {
            if (null != servicesProvidedButton) {
                servicesProvidedButton!!.setBackgroundResource(R.drawable.ic_signature_act)
            }
            if (null != servicesProvidedButtonText) {
                servicesProvidedButtonText!!.text = res?.getString(R.string.signature)
            }
        }
        // The documents tab exists only when the document scanner feature is enabled. Otherwise it
        // is GONE and takes no space.
        if (cacheData.enableDocumentScanner) {
            if (docsFrameLayout != null)
                docsFrameLayout?.visibility = View.VISIBLE
        } else {
            if (docsFrameLayout != null)
                docsFrameLayout?.visibility = View.GONE
        }
        if (null != detailButton) {
            detailButton!!.setOnClickListener { detailsButtonClicked() }
        }
        details_button_layout?.setOnClickListener { detailsButtonClicked() }
        schedule_button?.setOnClickListener { scheduleButtonClicked() }
        scheduleLayout?.setOnClickListener { scheduleButtonClicked() }
        if (null != notesButton) {
            notesButton!!.setOnClickListener { notesButtonClicked() }
        }
        notesFrameLayout?.setOnClickListener { notesButtonClicked() }
        formsButton = findViewById<View>(R.id.forms_button) as ImageView
        formButtonText = findViewById<View>(R.id.forms_button_text) as TextView
        // Visibility of the forms tab, including its text and frame, is decided inside
        // Utils.setFormsTabVisibility from the CacheData settings.
        Utils.setFormsTabVisibility(formsButton, application as CacheData, formButtonText, formsFrameLayout)
        if (null != formsButton) {
            formsButton!!.setOnClickListener { Utils.Log("OOO", "forms button clicked"); formsButtonClicked() }
        }
        formsFrameLayout?.setOnClickListener { Utils.Log("OOO", "forms button clicked"); formsButtonClicked() }
        docsFrameLayout?.setOnClickListener { Utils.Log("OOO", "docs button clicked"); docsButtonClicked() }
        if (null != paymentButton) {
            paymentButton!!.setOnClickListener { paymentButtonClicked() }
        }
        if (null != servicesProvidedButton) {
            servicesProvidedButton!!.setOnClickListener { servicesProvidedButtonClicked() }
        }
        signature_button_layout?.setOnClickListener { servicesProvidedButtonClicked() }
        addImageButton = findViewById<View>(R.id.addImageButton) as Button
        addVideoButton = findViewById<View>(R.id.addVideoButton) as Button
        addViewButton = findViewById<View>(R.id.addView) as ImageView
        addImageVideoLayout = findViewById<View>(R.id.addImageVideoLayout) as LinearLayout
        // The add view works as a toggle. If the image and video menu is visible, it hides the
        // menu and shows the plus icon; otherwise it shows the menu and the close icon. The
        // add-image and add-video handlers call performClick on it to collapse the menu again.
        addViewButton?.setOnClickListener { v ->
            if (addImageVideoLayout != null && addImageVideoLayout!!.visibility == View.VISIBLE) {
                addImageVideoLayout?.visibility = View.GONE
                v.background = resources.getDrawable(R.drawable.bt_fab_plus_icon)
            } else {
                addImageVideoLayout?.visibility = View.VISIBLE
                v.background = resources.getDrawable(R.drawable.bt_fab_close_icon)
            }
        }

        // These are only the first visibilities. Once the order loads, updateData recomputes them
        // from read-only mode and order-level OTP, so a previous-customer order hidden here is
        // shown again when enableOrderLevelOtp is set.
        addImageButton?.setVisibility(View.VISIBLE)
        if (cacheData.enableVideoUploadFlag) {
            addVideoButton?.setVisibility(View.VISIBLE)
        } else {
            addVideoButton?.setVisibility(View.GONE)
        }
        if (Utils.isCustomerPreviousOrder()) {
            addImageButton?.setVisibility(View.GONE)
            addVideoButton?.setVisibility(View.GONE)
        }
        // The camera feature check comes before the permission flow. The image handler collapses
        // the menu whether or not a camera exists, while the video handler returns early without a
        // camera and leaves the menu open.
        addImageButton?.setOnClickListener {
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                addImagesButtonClicked()
            } else {
                Toast.makeText(this, "No camera found to take picture.", Toast.LENGTH_SHORT).show()
            }
            addViewButton?.performClick()
        }
        addVideoButton?.setOnClickListener {
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                addVideoButtonClicked()
            } else {
                Toast.makeText(this, "No camera found to record video.", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            addViewButton?.performClick()
        }
        // The payment tab is shown only when enablePayment is exactly the string "true". A null
        // value or any other string leaves its layout visibility as it is.
        paymentButton = findViewById<View>(R.id.payment_button) as ImageView
        if ((applicationContext as CacheData).enablePayment != null) {
            if ((applicationContext as CacheData).enablePayment == "true") {
                paymentButton?.setVisibility(View.VISIBLE)
                paymentButton?.setOnClickListener { paymentButtonClicked() }
            }
        }
        noImage_layout = findViewById<View>(R.id.noImage_layout) as LinearLayout
        // With an order id, a non-refresh task starts at once. onResume always follows onCreate,
        // so opening the screen runs two such tasks, and each reloads the order and calls
        // updateData.
        val extras = intent.extras
        serviceOrderManager =  ServiceOrderManager(mContext)
        if (extras != null) {
            val tempOrderId = extras.getString("order_id")
            if (tempOrderId != null) {
                serviceOrderId = tempOrderId
                updateServiceOrderTask = UpdateServiceOrderTask(mContext)
                updateServiceOrderTask!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
        }
        // Marks images as the current tab with the active icon, a coloured bold label and a hidden
        // indicator.
        imagesButton = findViewById<View>(R.id.images_button) as ImageView
        images_indicator = findViewById<View>(R.id.images_indicator) as ImageView
        imagesButton?.setBackgroundResource(R.drawable.media_icon)
        imagesButtonText?.setTextColor(Color.parseColor("#0C47C7"))
        imagesButtonText?.setTypeface(Utils.DMSansBold(mContext))
        images_indicator?.visibility = View.GONE;
        // The schedule tab is kept only for limited carriers and is hidden for everyone else.
        if (!cacheData.isLimitedCarrier) {
            scheduleLayout?.visibility = View.GONE
        }
    }

    override fun onStop() {
        super.onStop()
    }

    protected fun scheduleButtonClicked() {
        toStartActivity("com.caldetia.servicemanager.service_order_schedule")
    }


    /**
     * Runs a non-refresh task on every return to this screen. The order is read again from
     * serviceOrderManager, so media added on the camera or video screen appear without a manual
     * refresh.
     */
    override fun onResume() {
        Log.d("Service Order", "On Resume called refreshing view")
        super.onResume()
        updateServiceOrderTask = UpdateServiceOrderTask(this)
        updateServiceOrderTask!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Badge rule: a count of 0 hides the badge, counts 1 to 20 show the exact number, and anything
     * above 20 shows "20+" at 10sp. For example, 7 shows "7" and 25 shows "20+". The count comes
     * from the images of the currently loaded serviceOrder.
     */
    private fun imageCount() {
        val picCount: Int = serviceOrder?.images?.size ?: 0
        val mytext = findViewById<TextView>(R.id.imageCountText)

        if (picCount == 0) mytext.visibility = View.GONE else {
            mytext.visibility = View.VISIBLE
            mytext.text = picCount.toString()
            mytext.setBackgroundResource(R.drawable.count_bg)
            if (picCount > 9) {
                mytext.setBackgroundResource(R.drawable.count_bg)
                if (picCount > 20) {
                    mytext.textSize = 10f
                    mytext.text = "20+"
                }
            }
        }
    }

    /**
     * The notes badge follows the same rule as imageCount, but counts the order's notes. For
     * example, 21 notes show "20+".
     */
    private fun notesCount() {
        val noteCount: Int = serviceOrder?.notes?.size ?: 0
        val mytext = findViewById<TextView>(R.id.notesCountText)
        if (noteCount == 0) mytext.visibility = View.GONE else {
            mytext.visibility = View.VISIBLE
            mytext.text = noteCount.toString()
            mytext.setBackgroundResource(R.drawable.count_bg)
            if (noteCount > 9) {
                mytext.setBackgroundResource(R.drawable.count_bg)
                if (noteCount > 20) {
                    mytext.textSize = 10f
                    mytext.text = "20+"
                }
            }
        }
    }

    /**
     * Does nothing until serviceOrder is loaded. It is only called from the task's onPostExecute,
     * after serviceOrder has been reassigned.
     */
    private fun updateData() {
        if (serviceOrder != null) {
            // hide the add buttons for read-only or previous customer orders unless order level OTP is enabled
            if ( !cacheData.enableOrderLevelOtp && (Utils.isReadOnlyMode() || Utils.isCustomerPreviousOrder())) {
                addImageButton?.visibility = View.GONE
                addVideoButton?.visibility = View.GONE
            } else {
                addImageButton?.visibility = View.VISIBLE
                if (cacheData.enableVideoUploadFlag) {
                    addVideoButton?.visibility = View.VISIBLE
                } else {
                    addVideoButton?.visibility = View.GONE
                }
            }
            val gridView = findViewById<RecyclerView>(R.id.gridview)
            val titleLayout = findViewById<LinearLayout>(R.id.image_list_title_layout)
            val titleText = findViewById<TextView>(R.id.image_list_title)
            // All three screen-size branches run the same four badge updates, so every layout
            // refreshes the images, notes, forms and docs counts.
            if (resources.configuration.screenLayout
                    and Configuration.SCREENLAYOUT_SIZE_MASK
                    == Configuration.SCREENLAYOUT_SIZE_XLARGE
            ) {
                imageCount()
                notesCount()
                formsCount()
                docsCount()
            } else if (resources.configuration.screenLayout
                    and Configuration.SCREENLAYOUT_SIZE_MASK
                    == Configuration.SCREENLAYOUT_SIZE_LARGE
            ) {
                imageCount()
                notesCount()
                formsCount()
                docsCount()
            } else {
                imageCount()
                notesCount()
                formsCount()
                docsCount()
            }
            stopNumber?.text = serviceOrder?.stop_number.toString()
            // The stop number is hidden when either order-level OTP or customer pickup is enabled.
            if (cacheData.enableOrderLevelOtp || cacheData.enableCustomerPickup) {
                stopNumber?.visibility = View.GONE
            }
            orderTitle?.text = serviceOrder?.client?.uppercase()
            // Builds "<number> - <TYPE>". For example, number A12 with type delivery shows "A12 -
            // DELIVERY".
            orderDescription?.text = serviceOrder?.number + " - " +
                    serviceOrder?.getServiceOrderType()?.uppercase()

            // If there are no images, show the no-image layout.
            if (serviceOrder?.images == null || serviceOrder?.images?.size == 0) {
                noImage_layout?.visibility = View.VISIBLE
                gridView.setVisibility(View.GONE)
                titleLayout.visibility = View.GONE
            } else {
                noImage_layout?.visibility = View.GONE
                gridView.setVisibility(View.VISIBLE)
                titleLayout.visibility = View.VISIBLE
                // Adds the decoration only once per activity instance, even though updateData can
                // run many times.
                if (!isDecorationAdded) {
                    gridView.addItemDecoration(GridItemDecoration(10))
                    isDecorationAdded = true
                }
                // Builds a new adapter on every update from the current images list and order id,
                // so the grid always matches the order that was just loaded.
                gridView.setAdapter(
                        ServiceOrderImagesScreenAdapter(
                                this,
                                serviceOrder?.images,
                                serviceOrder?.getId()
                        )
                )
                // The image count is passed as the format argument of the title string.
                titleText.text = resources.getString(
                        R.string.image_list_title_text, serviceOrder?.images?.size
                )
            }
        }
    }

    private fun detailsButtonClicked() {
        toStartActivity("com.caldetia.servicemanager.service_order_detail")
    }

    private fun notesButtonClicked() {
        toStartActivity("com.caldetia.servicemanager.service_order_description")
    }

    private fun paymentButtonClicked() {
        toStartActivity("com.caldetia.servicemanager.payment_list")
    }

    /**
     * The checks run in order. If shouldGoToServicesScreen is true, the services screen opens even
     * for an order that is already started. Otherwise a started-or-better order opens the
     * signature screen, and any other state shows the "not started" message.
     */
    private fun servicesProvidedButtonClicked() {
        if (serviceOrder != null) {
            if( serviceOrder != null && serviceOrder!!.shouldGoToServicesScreen() ){
                toStartActivity("com.caldetia.servicemanager.service_order_services")
            }else if(serviceOrder != null && serviceOrder!!.startedOrBetter()){
                toStartActivity("com.caldetia.servicemanager.signature_activity")
            }else{
                Utils.showErrorMessage(
                    this,
                    "Service Order Not Started",
                    "Please mark this Service Order as \"Started\"."
                )
            }
        }
    }

    /**
     * Starts an implicit intent by action string, sends the order id, and then finishes this
     * screen, so switching tabs replaces this screen instead of stacking it. Does nothing while
     * serviceOrder is null.
     */
    private fun toStartActivity(str: String) {
        if (null != serviceOrder) {
            val intent = Intent(str)
            intent.putExtra("order_id", serviceOrder?.getId())
            startActivity(intent)
            finish()
        }
    }

    private fun backButtonClicked() {
        finish()
    }

    /**
     * refresh_flag true makes doInBackground call refreshServiceOrder. This path uses execute, the
     * serial executor, while onCreate and onResume use THREAD_POOL_EXECUTOR. doInBackground
     * ignores the "" argument.
     */
    fun refreshButtonClicked() {
        if (serviceOrderId != null) {
            updateServiceOrderTask = UpdateServiceOrderTask(this, true)
            updateServiceOrderTask!!.execute("")
        }
    }

    /**
     * Restarts the data service and the socket service through the application object, and only
     * when a context is given.
     */
    protected fun checkAndRestartDataService(mContext: Context?) {
        if (null != mContext) {
            (applicationContext as CacheData).startDataService(mContext)
            (applicationContext as CacheData).startSocketIOService(mContext)
        }
    }

    /**
     * On API 33 and above, only the camera permission is checked. Below that, storage is checked
     * first and then the camera. Each request returns at once, so the camera opens only on a later
     * tap. For example, on API 30 with nothing granted, the first tap asks for storage, the second
     * asks for the camera, and the third opens the camera screen.
     */
    private fun addImagesButtonClicked() {
        val thisactivity: Activity = this
        Utils.hideKeyBoard(thisactivity)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                    thisactivity,
                    arrayOf(Manifest.permission.CAMERA),
                    120
                )
                return
            }

        } else {

            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                    thisactivity,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    119
                )
                return
            }

            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                    thisactivity,
                    arrayOf(Manifest.permission.CAMERA),
                    120
                )
                return
            }

        }


        //Launching Camera screen

        if (serviceOrder != null) {
            val intent =
                Intent("com.caldetia.servicemanager.camera_photo")
            intent.putExtra("order_id", serviceOrder?.getId())
            /**
             * Passing current lat/lon to next activity
             */
            intent.putExtra("lat", (applicationContext as CacheData).latestLat)
            intent.putExtra("lon", (applicationContext as CacheData).latestLon)
            startActivity(intent)
        }
    }

    /**
     * Uses the same permission sequence as addImagesButtonClicked. It then starts
     * RecordVideoActivity directly by class with no serviceOrder check, so the order_id extra is
     * null if the order has not loaded yet.
     */
    private fun addVideoButtonClicked() {
        val thisactivity: Activity = this
        Utils.hideKeyBoard(thisactivity)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                    thisactivity,
                    arrayOf(Manifest.permission.CAMERA),
                    120
                )
                return
            }

        } else {

            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                    thisactivity,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    119
                )
                return
            }

            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                    thisactivity,
                    arrayOf(Manifest.permission.CAMERA),
                    120
                )
                return
            }

        }

        //Launching video recording screen

        val intent = Intent(this, RecordVideoActivity::class.java)
        intent.putExtra("order_id", serviceOrder?.getId())
        /**
         * Passing current lat/lon to next activity
         */
        intent.putExtra("lat", (applicationContext as CacheData).latestLat)
        intent.putExtra("lon", (applicationContext as CacheData).latestLon)
        startActivity(intent)
    }

    /**
     * Runs when the task returns INVALID_SESSION. The logout is handed to tabManager when one
     * exists; otherwise nothing happens.
     */
    private fun badSessionLogout() {
        val cacheData = applicationContext as CacheData
        if (null != cacheData.tabManager) {
            cacheData.tabManager?.logout()
        }
    }

    /**
     * Shows the progress dialog, runs DownloadFile on a worker thread, and then posts a message.
     * The no-argument Handler binds to the calling thread's looper, so this must be called on the
     * main thread for the dialog, toast and PDF launch to work. Success is judged only by
     * outputFile existing, because DownloadFile catches its own exceptions.
     */
    fun downloadPdfOnThread(urlString: String, pdfTitle: String, pdfId: String): Unit {
        val handler: Handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                customProgressDialog.stop()
                if (outputFile?.exists() == true) {
                    loadPdf()
                } else {
                    Toast.makeText(this@ServiceOrderImagesScreen, "Unable to download the document. Please try again.", Toast.LENGTH_SHORT).show()
                }
            }
        }
        customProgressDialog.start("Please wait...")
        val thread: Thread = object : Thread() {
            override fun run() {
                DownloadFile(urlString, pdfTitle, pdfId)
                val message: Message = handler.obtainMessage(1)
                handler.sendMessage(message)
            }
        }
        thread.start()
    }

    /**
     * From API 24 (N) on, the file is shared through a FileProvider content URI with read
     * permission granted. The authority packageName + ".provider" must match a provider declared
     * with that authority. Older versions pass a plain file URI.
     */
    private fun loadPdf() {
        val intent = Intent(Intent.ACTION_VIEW)
        var pdfUri: Uri?

        // use a content uri from the FileProvider on Android N and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            pdfUri = outputFile?.let {
                FileProvider.getUriForFile(
                    this,
                    applicationContext.packageName + ".provider",
                    it
                )
            }

        } else {
            pdfUri = Uri.fromFile(outputFile)
        }
        // If outputFile is null on API 24 and above, pdfUri is null and the viewer gets no data.
        intent.setDataAndType(pdfUri, "application/pdf")

        try {
            // ActivityNotFoundException means no app can view PDFs, so the user is asked to
            // install one instead of the app crashing.
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "Please install the PDF viewer app and try again !", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Closes the last task's progressDialog only if it is showing, then clears the reference. Any
     * exception is only printed, so teardown still completes.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            if (updateServiceOrderTask?.progressDialog != null && updateServiceOrderTask?.progressDialog?.isShowing == true)
            {
                if( updateServiceOrderTask != null && updateServiceOrderTask!!.progressDialog != null){
                    updateServiceOrderTask!!.progressDialog!!.dismiss()
                }
                if(updateServiceOrderTask != null){
                    updateServiceOrderTask!!.progressDialog = null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * An inner class, so it reads and writes the activity's serviceOrder, serviceOrderId and
     * serviceOrderManager directly. refresh_flag chooses between a network refresh and a plain
     * reload.
     */
    private inner class UpdateServiceOrderTask(var context: Context, var refresh_flag: Boolean = false) :
        AsyncTask<String?, Void?, Int>() {
        var progressDialog: AlertDialog? = null
        override fun onPreExecute() {
            Log.d("Service Order", "Updating the service order")
            customProgressDialog.start(getString(R.string.dialog_updating))
        }

        /**
         * In refresh mode, the result is refreshServiceOrder's code, or null when serviceOrderId
         * is null. updateEditLineItems then runs with the serviceOrder loaded before this refresh.
         * In the other mode, the method returns SUCCESS at once, so the task only reloads and
         * redraws.
         */
        override fun doInBackground(vararg params: String?): Int? {
            var result: Int? = null
            if (refresh_flag) {
                 result = serviceOrderId?.let { serviceOrderManager?.refreshServiceOrder(it) }
                 Utils.updateEditLineItems(serviceOrder, cacheData, serviceOrderManager)
            } else {
                 result = RemoteAPI.SUCCESS
            }
            return result
        }

        /**
         * SUCCESS or 100 reloads the order and redraws the screen. INVALID_SESSION logs out. Any
         * other code shows the generic data error dialog and leaves the current view as it is.
         */
        override fun onPostExecute(result: Int) {
            customProgressDialog.stop()
            if (result == RemoteAPI.SUCCESS || result == 100) {
                serviceOrder = serviceOrderManager?.getServiceOrder(serviceOrderId)
                updateData()
            } else if (result == RemoteAPI.INVALID_SESSION) {
                badSessionLogout()
            } else {
                Utils.showDataErrorMessage(context)
            }
        }
    }

    /**
     * The enableAdvanceForms flag chooses the advanced template screen instead of the basic forms
     * screen. Both go through toStartActivity, which finishes this screen.
     */
    private fun formsButtonClicked() {
        if (serviceOrder != null) {
            if (cacheData.enableAdvanceForms) {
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

    /**
     * Visibility is decided by Utils.isFormsCountVisible from the count and the CacheData
     * settings, not only by a zero count. When the badge is shown, it uses the same 20+ cap as
     * imageCount.
     */
    fun formsCount() {
        val formsCount: Int
        formsCount = serviceOrder?.forms?.size ?: 0
        val mytext = findViewById<TextView>(R.id.formsCountText)
        if(!Utils.isFormsCountVisible(formsCount,application as CacheData)){
            mytext.visibility = View.GONE
        }else{
            mytext.visibility = View.VISIBLE

            mytext.text = formsCount.toString()
            mytext.setBackgroundResource(R.drawable.count_bg)
            if (formsCount > 9) {
                mytext.setBackgroundResource(R.drawable.count_bg)
                if (formsCount > 20) {
                    mytext.textSize = 10f
                    mytext.text = "20+"
                }
            }
        }
    }

    /**
     * Works like formsCount but for the order's docs, with visibility decided by
     * Utils.isDocsCountVisible.
     */
    fun docsCount() {
        val docsCount: Int
        docsCount = serviceOrder?.docs?.size ?: 0
        val mytext = findViewById<TextView>(R.id.docsCountText)
        if(!Utils.isDocsCountVisible(docsCount,application as CacheData)){
            mytext.visibility = View.GONE
        }else{
            mytext.visibility = View.VISIBLE

            mytext.text = docsCount.toString()
            mytext.setBackgroundResource(R.drawable.count_bg)
            if (docsCount > 9) {
                mytext.setBackgroundResource(R.drawable.count_bg)
                if (docsCount > 20) {
                    mytext.textSize = 10f
                    mytext.text = "20+"
                }
            }
        }
    }

    companion object {
        /**
         * Shared by every instance and by the download thread. DownloadFile sets it on the worker
         * thread, and the Handler and loadPdf read it on the main thread.
         */
        var outputFile: File? = null

        /**
         * The target path is <external cache>/<fixed folder>/<pdfTitle><pdfId>.pdf. For example,
         * title "Invoice" with id "42" gives Invoice42.pdf. If that file already exists, no
         * request is made and the cached copy is used.
         */
        fun DownloadFile(fileURL: String?, pdfTitle: String, pdfId: String) {
            try {
                val fileName: String = pdfTitle + pdfId
                val folderName = "dispatchtrack"
                val BASE_DIR: String =
                    CacheData.getInstance().getExternalCacheDir().toString() + "/$folderName/"
                val folder = File(BASE_DIR)
                folder.mkdirs()
                outputFile = File(folder, "$fileName" + ".pdf")
                if (outputFile == null || !outputFile!!.exists()) {
                    val request = HttpGet(fileURL)
                    // Goes through FirebasePerfHttpClient so Firebase Performance records the
                    // request. A status outside 200..299 throws, which the catch below turns into
                    // a printed stack trace, leaving no .pdf file behind.
                    val response = FirebasePerfHttpClient.execute(DefaultHttpClient(), request)
                    if (response.statusLine.statusCode !in 200..299) {
                        throw Exception("HTTP status " + response.statusLine.statusCode)
                    }
                    // The body is written to a .part file first, so the final .pdf name appears
                    // only after the whole body has been written. This keeps the handler's exists
                    // check from accepting a half-downloaded file.
                    val partFile = File(folder, "$fileName" + ".pdf.part")
                    response.entity.content.use { `in` ->
                        //download the file here
                        FileOutputStream(partFile).use { fos ->
                            val buffer = ByteArray(1024)
                            var len = 0
                            // Reads up to 1024 bytes at a time and writes only the len bytes
                            // actually read, until read returns -1 at end of stream.
                            while (`in`.read(buffer).also { len = it } != -1) {
                                fos.write(buffer, 0, len)
                            }
                        }
                    }
                    // renameTo reports failure only through its return value. If the rename fails,
                    // the .pdf does not exist and the handler shows the download error toast.
                    partFile.renameTo(outputFile)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }
}
