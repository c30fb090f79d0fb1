/*
 * Shows a service order's document images one at a time, with a title, a 1-based counter,
 * previous/next arrows and horizontal swipe navigation. On first creation it fetches the order by
 * the "order_id" extra on a background task. getViewLoaded then picks the doc whose url equals the
 * "url" extra. After a configuration change it instead restores the order, index, url and file
 * path from the map built by onRetainNonConfigurationInstance, without fetching again. image_no
 * and docsArray are the shared state that every navigation path reads. showNextImage moves the
 * index and starts a LoadImage task, and setPrevAndNextButtonVisibility must follow it so the
 * arrows match the new position.
 */
package com.caldetia.servicemanager

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView

import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.room.entity.ServiceOrderDoc

import java.io.File

class DocSelectedView : Activity() {

    private var res: Resources? = null

    private var image_no: Int = 0
    private var image_view: ImageView? = null
    private var imageNum: TextView? = null
    private var titleText: TextView? = null
    /**
     * True only when state came from a retained instance; getViewLoaded uses it to choose between
     * matching by the "url" extra and restoring the saved index.
     */
    private var orientation_flag: Boolean = false
    /**
     * Map handed back by the previous instance, holding the keys "image_no", "image_url",
     * "service_order" and "file_path" as written in onRetainNonConfigurationInstance.
     */
    private var retainedHashMap: HashMap<String,Any>? = null
    private var imageURL: String? = null
    private var loadImage: LoadImage? = null
    private var mediaManager: MediaManager? = null
    private lateinit var customProgressDialog: CustomProgressDialog
    private var serviceOrder: ServiceOrder? = null
    private var serviceOrderManager: ServiceOrderManager? = null
    private var serviceOrderId: String? = null
    private var image: com.caldetia.servicemanager.room.entity.ServiceOrderDoc? = null
    /**
     * Assigned either by UpdateServiceOrder's init on the fetch path or by getViewLoaded on the
     * restore path; the next-arrow and swipe checks read its size.
     */
    private lateinit var docsArray: ArrayList<ServiceOrderDoc>
    var path: File? = null
    private var prevImageButton: ImageView? = null
    private var nextImageButton: ImageView? = null
    private var cacheData: CacheData? = null
    private var gestureDetector: GestureDetector? = null
    private var orderTitle: TextView? = null
    private var orderDescription: TextView? = null
    private var stopNumber: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.selected_image)
        res = this.resources

        val bundle: Bundle? = this.intent.extras
        // Starting index from the "position" extra, defaulting to 0; getViewLoaded overwrites it
        // when a doc matches.
        image_no = (if (bundle != null) bundle.getInt("position") else 0)

        val extras: Bundle? = intent.extras
        serviceOrderId = (if (extras != null) extras.getString("order_id") else null)

        image_view = findViewById(R.id.image) as ImageView
        val editImage = findViewById(R.id.editImage) as ImageView
        editImage.visibility = View.GONE
        titleText = findViewById(R.id.title_text) as TextView
        imageNum = findViewById(R.id.imageNum) as TextView
        customProgressDialog = CustomProgressDialog(this)

        val button = findViewById(R.id.backButton) as ImageButton
        val deleteButton = findViewById(R.id.deleteButton) as Button
        prevImageButton = findViewById(R.id.prevImage) as ImageView
        nextImageButton = findViewById(R.id.nextImage) as ImageView
        val videoView = findViewById(R.id.videoView) as VideoView
        videoView.visibility = View.GONE

        // The cast requires the application object to be a CacheData, otherwise it throws here.
        cacheData = this.application as CacheData
        serviceOrderManager = ServiceOrderManager(this)

        image = com.caldetia.servicemanager.room.entity.ServiceOrderDoc()

        serviceOrderId = this.intent.getStringExtra("order_id")

        stopNumber = findViewById(R.id.stopNumber) as TextView
        // The stop number is hidden whenever customer pickup is enabled in the app-wide cache.
        if (cacheData != null
                && cacheData!!.enableCustomerPickup
                && stopNumber != null)
            stopNumber!!.visibility = View.GONE

        orderTitle = findViewById(R.id.order_title) as TextView

        orderDescription = findViewById(R.id.order_description) as TextView

        // Checking screen orientation
        if (lastNonConfigurationInstance == null) {
            // No retained instance means a fresh start, so the order is fetched asynchronously and
            // the views fill in later in UpdateServiceOrder.onPostExecute.
            orientation_flag = false

            loadData()

        } else {
            // Restoring reuses the retained order, with no database fetch, and builds the views
            // synchronously.
            orientation_flag = true
            retainedHashMap = lastNonConfigurationInstance as HashMap<String,Any>?
            serviceOrder = retainedHashMap?.get("service_order") as ServiceOrder?
            getViewLoaded()
        }

        gestureDetector = GestureDetector(MyGestureDetector())


        val onTouchListener = View.OnTouchListener { v, event ->
            if (event != null && gestureDetector?.onTouchEvent(event) == true) {
                return@OnTouchListener true
            }
            false
        }

        image_view?.setOnTouchListener(onTouchListener)


        button.setOnClickListener { finish() }

        prevImageButton?.setOnClickListener {
            if (image_no != 0) {
                showNextImage(-1)
                setPrevAndNextButtonVisibility()
            }
        }


        deleteButton.setOnClickListener {
            deleteButtonClicked()
        }

        nextImageButton?.setOnClickListener {
            // Ignored on the last doc; with 3 docs and image_no 2, 2+1 equals 3 and nothing
            // happens.
            if ((image_no+1) != docsArray.size.toInt()) {
                showNextImage(+1)
                setPrevAndNextButtonVisibility()
            }
        }

        val closeButton = findViewById(R.id.closeButton) as Button
        closeButton.setOnClickListener { finish() }

    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return gestureDetector?.onTouchEvent(event) ?: false
    }

    inner class MyGestureDetector : GestureDetector.SimpleOnGestureListener() {


        /**
         * A fling drifting over 250 px vertically is rejected; otherwise more than 120 px
         * horizontally at over 200 px/s changes the image. Example: x goes from 400 to 200 with 30
         * px drift and velocityX -900, which counts as right-to-left and shows the next doc.
         */
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if (e1 != null) {
                try {
                    if (Math.abs(e1.y - e2.y) > SWIPE_MAX_OFF_PATH) {
                        return false
                    }
                    // right to left swipe
                    if (e1.x - e2.x > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        if ((image_no + 1) != docsArray.size.toInt()) {
                            showNextImage(+1)
                            setPrevAndNextButtonVisibility()
                        }
                    } else if (e2.x - e1.x > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        if (image_no != 0) {
                            showNextImage(-1)
                            setPrevAndNextButtonVisibility()
                        }
                    }
                } catch (e: Exception) {
                }
            }

            return false
        }

    }

    /**
     * Steps the index by opt and undoes the step if it leaves 0..size-1, so with 4 docs, image_no
     * 3 and opt +1 the index stays 3 and the same doc reloads; an empty list returns unchanged.
     */
    private fun showNextImage(opt: Int) {
        val arrSize = docsArray.size
        if (arrSize == 0)
            return
        image_no += opt

        if (image_no >= arrSize || image_no < 0)
            image_no -= opt

        image = docsArray[image_no]
        imageURL = image?.url

        if (titleText != null)
            titleText!!.text = image?.title.toString()

        val counter = "" + (image_no + 1) + "/" + docsArray.size
        if (imageNum != null)
            imageNum!!.text = counter

        // Each call starts a new task; loadImage keeps only the latest one, which is the one
        // onDestroy checks.
        loadImage = LoadImage(this, imageURL)
        loadImage!!.execute()
    }

    /**
     * At the ends the matching arrow is hidden, so a single doc hides both.
     */
    private fun setPrevAndNextButtonVisibility() {
        if (image_no == 0)
            prevImageButton?.visibility = View.GONE
        else
            prevImageButton?.visibility = View.VISIBLE

        if ((image_no + 1) == docsArray.size.toInt())
            nextImageButton?.visibility = View.GONE
        else
            nextImageButton?.visibility = View.VISIBLE
    }

    /**
     * Checks the cache at construction on the UI thread, so the progress dialog appears only when
     * the image must be loaded. doInBackground loads it off the main thread, and onPostExecute
     * draws it scaled into image_view. If mediaManager is still null, isFileAvailable is false.
     */
    inner class LoadImage constructor(var context: Context?, var imageUrl: String?) : AsyncTask<String, Void, String>() {
        var isFileAvailable: Boolean

        init {

            this.isFileAvailable = mediaManager?.imageURLInCache(imageUrl) == true ||
                    mediaManager?.imageExistsInCache(imageUrl) == true
        }

        override fun onPreExecute() {
            if (!isFileAvailable)
                customProgressDialog.start(this@DocSelectedView.getString(R.string.dialog_loading))
        }

        override fun doInBackground(vararg params: String): String? {
            mediaManager?.loadImage(imageUrl)
            return null
        }

        override fun onPostExecute(result: String?) {
            // Stops the dialog only when onPreExecute started it, keeping start and stop paired.
            if (!isFileAvailable)
                customProgressDialog.stop()
            val context = this.context
            val imageView = image_view
            if (context != null && imageView != null)
                mediaManager?.loadScaledImageView(context, imageView, imageUrl)
        }
    }

    private fun getViewLoaded() {
        if (serviceOrder != null) {
            // A null docs list becomes an empty one, so later size checks do not hit null.
            docsArray = serviceOrder!!.docs ?: ArrayList()
        } else
            docsArray = ArrayList()
        var title: String? = null
        if (!orientation_flag) {
            for (i in 0 until docsArray.size) {
                image = docsArray[i]
                // The first doc whose url equals the "url" extra wins; with no match, imageURL
                // stays null and the not-available drawable is shown.
                if (image?.url == this.intent.extras?.getString("url")) {
                    imageURL = image?.url
                    image_no = i
                    title = image?.title
                    break
                }
            }
        } else {
            val savedImageNo:Int? = retainedHashMap?.get("image_no") as Int?
            val savedUrl: String? = retainedHashMap?.get("image_url") as String?
            image = if (savedImageNo!=null) docsArray.getOrNull(savedImageNo) else null
            if (image?.url == savedUrl) {
                imageURL = image?.url
                if (savedImageNo != null) {
                    image_no = savedImageNo
                }
                title = image?.title
            }
        }
        // Created before any LoadImage in this method, since LoadImage's cache checks and loading
        // go through it.
        mediaManager = MediaManager()

        if (imageURL != null) {
            if (this.orientation_flag)
                // The file path is only carried across configuration changes; this class does not
                // otherwise read it.
                path = retainedHashMap?.get("file_path") as File?
            loadImage = LoadImage(this, imageURL)
            loadImage!!.execute()
            if (titleText != null)
                titleText!!.text = title
            val counter = "" + (image_no + 1) + "/" + docsArray.size
            if (imageNum != null)
                imageNum!!.text = counter

        } else {
            if (image_view != null)
                image_view!!.setBackgroundResource(R.drawable.image_not_available)

        }

        setPrevAndNextButtonVisibility()
    }

    protected fun loadData() {

        // Without an order id nothing is fetched and the screen keeps its empty views.
        if (serviceOrderId != null) {
            UpdateServiceOrder(this).execute()
        }

    }

    /**
     * init resets docsArray on the UI thread before the fetch. doInBackground reads the order off
     * the main thread; its constant result 1 is not used. onPostExecute fills the views only when
     * an order was found.
     */
    inner class UpdateServiceOrder constructor(context: Context) : AsyncTask<String, Void, Int>() {

        init {
            docsArray = ArrayList()
        }

        override fun onPreExecute() {
        }

        override fun doInBackground(vararg params: String): Int? {
            serviceOrder = serviceOrderManager?.getServiceOrder(serviceOrderId)
            return 1
        }

        override fun onPostExecute(i: Int?) {
            if (serviceOrder != null) {
                getViewLoaded()

                if (stopNumber != null)
                    stopNumber!!.text = serviceOrder?.stop_number.toString()

                if (orderTitle != null)
                    orderTitle!!.text = serviceOrder?.jobName

                if (orderDescription != null)
                    // Shown as "number - type".
                    orderDescription!!.text = "${serviceOrder?.number} - ${serviceOrder?.serviceOrderType}"

            }
        }
    }

    /**
     * Reuses the exit_dialog layout: detail_button confirms and map_button just dismisses.
     * Returning true from the key listener consumes every key, Back included.
     */
    private fun deleteButtonClicked() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.exit_dialog)
        dialog.setCancelable(true)

        val button_detail = dialog.findViewById(R.id.detail_button) as Button
        val button_map = dialog.findViewById(R.id.map_button) as Button
        val headerText = dialog.findViewById(R.id.headerText) as TextView

        headerText.text = res?.getString(R.string.text_deleteimage)

        button_detail.setOnClickListener {
            dialog.cancel()
            imageDeletedNotification()
        }

        button_map.setOnClickListener { dialog.cancel() }

        dialog.setOnKeyListener { _, _, _ -> true }

        dialog.show()
    }

    /**
     * OK reopens the order's images screen through the action string with CLEAR_TOP and the same
     * order_id, then finishes; the close button only dismisses, leaving this screen open.
     */
    private fun imageDeletedNotification() {
        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.single_button_dialog_with_close)
        dialog.setCancelable(true)
        val positiveButton = dialog.findViewById(R.id.positiveButton) as Button
        val closeButton = dialog.findViewById(R.id.close_btn) as ImageButton
        val titleTextView = dialog.findViewById(R.id.titleTextView) as TextView


        titleTextView.text = res?.getString(R.string.text_imagedeleted)
        positiveButton.text = resources.getString(R.string.dialog_ok)

        positiveButton.setOnClickListener {
            dialog.cancel()
            val intent = Intent("com.caldetia.servicemanager.service_order_images")
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("order_id", serviceOrderId)
            startActivity(intent)

            finish()
        }

        closeButton.setOnClickListener { dialog.cancel() }

        dialog.show()
    }

    override
    /**
     * The value types must match the casts used on restore: Int, String, ServiceOrder and File.
     */
    fun onRetainNonConfigurationInstance(): HashMap<String,Any?> {
        val map = HashMap<String,Any?>()
        map["image_no"] = image_no
        map["image_url"] = imageURL
        map["service_order"] = serviceOrder
        map["file_path"] = path
        Log.d("DispatchTrack=== ", "Image Swip Screen - On Retain Non Configuration Called")
        return map
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the dialog only if the latest load is still running, so it is not left showing
        // after the activity is gone.
        if (loadImage != null && loadImage!!.status == AsyncTask.Status.RUNNING)
            customProgressDialog.stop()

    }

    companion object {

        /**
         * Distances are in raw pixels and the velocity is in pixels per second, as GestureDetector
         * reports them.
         */
        private val SWIPE_MIN_DISTANCE = 120
        private val SWIPE_MAX_OFF_PATH = 250
        private val SWIPE_THRESHOLD_VELOCITY = 200
    }
}
