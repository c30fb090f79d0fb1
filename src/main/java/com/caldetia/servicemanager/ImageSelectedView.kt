/*
 * Shows one item of a service order's media (a photo, a video, or a placeholder for a PDF) full
 * screen, lets the user step through the order's media list by swiping or with arrow buttons, and
 * lets them edit a photo and queue the edited copy for upload. onCreate either loads the order on
 * a background task or takes it from the map kept across a configuration change, and both paths
 * end in getViewLoaded, which picks the current item and starts LoadImage. Navigation shares
 * image_no and imageArray, and each showNextImage call is followed by
 * setPrevAndNextButtonVisibility. An edit goes out to PhotoEditorActivity and comes back through
 * onActivityResult, which rescales the file, redisplays it and starts UploadImageFileTask, which
 * shares customProgressDialog with LoadImage.
 */
package com.caldetia.servicemanager

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.AsyncTask
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.MediaController
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import com.google.firebase.analytics.FirebaseAnalytics
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.room.entity.ServiceOrderImage

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.HashMap

class ImageSelectedView : Activity() {

    /**
     * True only when a retained map with a service order was found in onCreate; getViewLoaded then
     * takes the position from that map instead of searching for the intent's url.
     */
    private var orientation_flag = false
    /**
     * Given an empty list when UpdateServiceOrder is constructed and replaced with the order's
     * images in getViewLoaded; the navigation listeners index into it, so it must be assigned
     * before they can fire.
     */
    private lateinit var imageArray: ArrayList<ServiceOrderImage>
    private var gestureDetector: GestureDetector? = null
    private var image_view: ImageView? = null
    private var nextImageButton: ImageView? = null
    private var prevImageButton: ImageView? = null
    private var editImageButton: ImageView? = null
    private var titleText: TextView? = null
    private var res: Resources? = null
    var dm: DisplayMetrics? = null
    private var cacheData: CacheData? = null

    private var imageNum: TextView? = null
    private var serviceOrderManager: ServiceOrderManager? = null
    private var serviceOrder: ServiceOrder? = null
    private var serviceOrderId: String? = null
    private var image: ServiceOrderImage? = null
    private var stopNumber: TextView? = null
    private var orderTitle: TextView? = null
    private var orderDescription: TextView? = null
    /**
     * Map handed over from the previous instance, with the keys written in
     * onRetainNonConfigurationInstance.
     */
    private var retainedHashMap: HashMap<String, Any?>? = null
    private var mediaManager: MediaManager? = null
    /**
     * URL or local path of the item on screen; it stays null when getViewLoaded finds no matching
     * item, which shows the image_not_available background.
     */
    private var imageURL: String? = null
    /**
     * Local file the photo editor works on; it is later read by compressImage, onActivityResult
     * and uploadFile.
     */
    private var imageFilePath: String? = null
    /**
     * Zero-based index into imageArray; the counter shows image_no + 1, so index 2 of 5 reads
     * "3/5".
     */
    private var image_no = 0
    private var image_timestamp: Long = 0
    private lateinit var customProgressDialog: CustomProgressDialog
    private var loadImage: LoadImage? = null
    private var uploadImageFileTask: UploadImageFileTask? = null
    private var videoView: VideoView? = null
    var path: File? = null
    /**
     * Content type of the current item, checked in LoadImage.onPostExecute to decide whether to
     * start video playback.
     */
    private var contentType: String = ""

    /** Called when the activity is first created. */
    @SuppressLint("ClickableViewAccessibility")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.selected_image)
        res = this.resources
        val that = this
        customProgressDialog = CustomProgressDialog(that)
        // Starting position, defaulting to 0; getViewLoaded replaces it when an item's url matches
        // the intent's "url" extra.
        image_no = this.intent.extras?.getInt("position") ?: 0
        serviceOrderId = this.intent.extras?.getString("order_id")
        // Passed on unchanged to saveEditImagesInBuffer when an edited photo is uploaded.
        image_timestamp = this.intent.extras?.getLong("timestamp") ?: 0

        image_view = findViewById<View>(R.id.image) as ImageView
        titleText = findViewById<View>(R.id.title_text) as TextView
        imageNum = findViewById<View>(R.id.imageNum) as TextView
        val back_button = findViewById<View>(R.id.backButton) as ImageButton
        val delete_button = findViewById<View>(R.id.deleteButton) as Button
        prevImageButton = findViewById<View>(R.id.prevImage) as ImageView
        nextImageButton = findViewById<View>(R.id.nextImage) as ImageView
        editImageButton = findViewById(R.id.editImage)
        stopNumber = findViewById<View>(R.id.stopNumber) as TextView
        orderTitle = findViewById(R.id.order_title)
        orderDescription = findViewById(R.id.order_description)
        cacheData = application as CacheData
        videoView = findViewById(R.id.videoView)
        val mediaController = MediaController(that)

        dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        videoView?.setMediaController(mediaController)

        // For a remote item (its URL contains "http") the editor gets the cache file named by
        // Utils.md5_hash of the item's url; a local item's path is passed as is. The request code
        // lets onActivityResult recognise the editor's answer.
        editImageButton?.setOnClickListener {
            if (Utils.isCustomerPreviousOrder()) return@setOnClickListener
            val url = this.imageURL
            imageFilePath = if (url != null && url.contains("http")){
                this.cacheData?.externalCacheDir?.absolutePath + "/dispatchtrack/" + Utils.md5_hash(this.imageArray[image_no].url)
            } else {
                this.imageURL
            }
            val intent = Intent(this, PhotoEditorActivity::class.java)
            intent.putExtra("imagePath", imageFilePath)
            startActivityForResult(intent, REQUEST_CODE_EDIT_PHOTO)
        }

        this.serviceOrderManager = ServiceOrderManager(that)
        this.image = ServiceOrderImage()

        this.serviceOrderId = this.intent.getStringExtra("order_id")
        // Non-null only when the system rebuilds the activity after a configuration change and the
        // old instance returned its map; a map without an order falls back to a fresh load, as on
        // first start.
        val retainedOject = lastNonConfigurationInstance
        if (retainedOject == null) {
            orientation_flag = false
            loadData()
        } else {
            orientation_flag = true
            retainedHashMap = retainedOject as HashMap<String, Any?>
            serviceOrder = retainedHashMap?.get("service_order") as ServiceOrder?
            if (serviceOrder == null) {
                orientation_flag = false
                loadData()
            } else {
                // The order is already in memory here, so the view is filled at once instead of
                // waiting for UpdateServiceOrder.
                getViewLoaded()
                stopNumber?.text = serviceOrder?.stop_number.toString()
                orderTitle?.text = serviceOrder?.jobName
                orderDescription?.text = serviceOrder?.number + " - " + serviceOrder?.serviceOrderType?.uppercase()
            }
        }

        // Touches on the image and touches the activity gets directly both reach
        // MyGestureDetector, so a fling works anywhere on the screen.
        gestureDetector = GestureDetector(this.MyGestureDetector())

        val gestureListener = View.OnTouchListener { _, event ->
            gestureDetector?.onTouchEvent(event) ?: false
        }
        image_view?.setOnTouchListener(gestureListener)

        back_button.setOnClickListener {
            finish()
        }

        delete_button.setOnClickListener {
            deleteButtonClicked()
        }

        prevImageButton?.setOnClickListener(View.OnClickListener {
            // Stops at the first item; without this guard showNextImage would clamp the index and
            // reload the same item.
            if (image_no == 0) return@OnClickListener
            showNextImage(-1)
            setPrevAndNextButtonVisibility()
        })

        nextImageButton?.setOnClickListener(View.OnClickListener {
            // Stops at the last item, e.g. with 5 items and image_no 4, 4 + 1 == 5 returns early.
            if (image_no+1 == this.imageArray.size) return@OnClickListener
            showNextImage(1)
            setPrevAndNextButtonVisibility()
        })
        val closeButton = findViewById<Button>(R.id.closeButton)
        closeButton.setOnClickListener {
            finish()
        }

        // showNextImage and getViewLoaded make the edit button visible for photos, so both apply
        // this read-only check again.
        if (Utils.isReadOnlyMode()) {
            editImageButton?.visibility = View.GONE
        }
    }

    /**
     * Forwards the event to the gesture detector; any exception is logged to Firebase Analytics as
     * an "imagescreen" event carrying the exception text, and false reports the event as
     * unhandled.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        try {
            return if (event != null) {
                this.gestureDetector?.onTouchEvent(event) ?: false
            } else {
                false
            }
        } catch (ex: Exception) {
            ex.printStackTrace()

            val bundle = Bundle()
            try {
                ex.printStackTrace()
                bundle.putString("exception", ex.toString())
                val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
                mFirebaseAnalytics.logEvent("imagescreen", bundle)

            } catch (ex1: Exception) {
                ex1.printStackTrace()
            }
            return false
        }
    }

    /**
     * opt is the step, -1 or +1. A step past either end is undone, e.g. 3 items, image_no 2, opt 1
     * gives 3, which is reverted to 2 and reloads item 2. The view is then chosen by type: video
     * when the type is video/mp4 or the url contains ".mp4", a placeholder drawable for PDF with
     * nothing loaded, and a photo otherwise.
     */
    private fun showNextImage(opt: Int) {
        try {
            val size = this.imageArray.size
            this.image_no = this.image_no + opt
            if (image_no >= size || image_no < 0)
                image_no -= opt

            this.image = this.imageArray[image_no]
            this.imageURL = this.image?.url
            titleText?.text = this.image?.title.toString()
            imageNum?.text = "${image_no + 1}/${this.imageArray.size}"

            if (this.image?.contenttype.equals("video/mp4", ignoreCase = true) || this.image?.url?.contains(".mp4") == true){
                contentType = this.image?.contenttype.toString()
                image_view?.visibility = View.GONE
                videoView?.visibility = View.VISIBLE
                editImageButton?.visibility = View.GONE

                loadImage = LoadImage(this, imageURL)
                loadImage?.execute()
            } else if (this.image?.contenttype.equals("application/pdf", ignoreCase = true)) {
                editImageButton?.visibility = View.GONE
                image_view?.visibility = View.VISIBLE
                videoView?.visibility = View.GONE
                image_view?.setImageDrawable(resources.getDrawable(R.drawable.pdf_holder))
            } else {
                contentType = this.image?.contenttype.toString()
                videoView?.visibility = View.GONE
                image_view?.visibility = View.VISIBLE
                editImageButton?.visibility = View.VISIBLE

                loadImage = LoadImage(this, imageURL)
                loadImage?.execute()
            }

            // Applied after the branches because the photo branch has just shown the edit button.
            if (Utils.isReadOnlyMode()) {
                editImageButton?.visibility = View.GONE
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Hides "previous" at index 0 and "next" at the last index, so with a single item both arrows
     * are hidden.
     */
    private fun setPrevAndNextButtonVisibility() {
        try {
            when {
                this.image_no == 0 -> {
                    prevImageButton?.visibility = View.GONE
                }
                else -> {
                    prevImageButton?.visibility = View.VISIBLE
                }
            }
            when {
                this.image_no+1 == this.imageArray.size -> {
                    nextImageButton?.visibility = View.GONE
                }
                else -> {
                    nextImageButton?.visibility = View.VISIBLE
                }
            }
        }
        catch (ex: Exception) {
            ex.printStackTrace()
        }
    }


    /**
     * Without an order id nothing is loaded and the screen keeps its empty views.
     */
    protected fun loadData() {
        if(serviceOrderId != null) {
            val updateServiceOrder = UpdateServiceOrder(this)
            updateServiceOrder.execute()
        }
    }

    /**
     * Loads the service order by id on a worker thread and fills the screen on the main thread
     * only if it was found; the returned 1 carries no meaning.
     */
    inner class UpdateServiceOrder internal constructor(context: Context) : AsyncTask<String, Void, Int>() {


        override fun onPreExecute() {

        }

        /**
         * Runs when the task is constructed on the calling thread, so imageArray holds an empty
         * list while the lookup is still in progress.
         */
        init {
            this@ImageSelectedView.imageArray = ArrayList()
        }

        override fun doInBackground(vararg params: String?): Int {
            serviceOrder = serviceOrderManager?.getServiceOrder(serviceOrderId)
            return 1
        }

        override fun onPostExecute(result: Int?) {
            if(serviceOrder!=null) {
                getViewLoaded()
                stopNumber?.text = serviceOrder?.stop_number.toString()
                orderTitle?.text = serviceOrder?.jobName
                orderDescription?.text = serviceOrder?.number + " - " + serviceOrder?.serviceOrderType?.uppercase()
            }
        }
    }

    /**
     * Casts the order's images to ArrayList, and any failure here is caught and only printed. On a
     * fresh start it searches for the item whose url equals the intent's "url" extra, e.g. urls
     * [a, b, c] and extra b give image_no 1 and a counter of "2/3". After a configuration change
     * it takes the retained index and accepts it only if that item's url still equals the retained
     * url; otherwise imageURL stays null and the unavailable background is shown.
     */
    private fun getViewLoaded() {
        try {
            this.imageArray = serviceOrder?.images as ArrayList<ServiceOrderImage>
            var title: String? = null
            var type = ""

            if (!orientation_flag) {
                var count = 0
                for (orderImage in this.imageArray) {
                    this.image = orderImage
                    if (this.image?.url == this.intent.extras?.getString("url")) {
                        this.imageURL = this.image?.url
                        image_no = count
                        title = this.image?.title
                        type = this.image?.contenttype.toString()
                        break
                    }
                    count++
                }
                // When no url matched, the intent's position is used; an index outside the list
                // throws and lands in the outer catch.
                this.image = this.imageArray[image_no]
            } else {
                val index: Int = this.retainedHashMap?.get("image_no") as Int? ?: 0
                var imgUrl: String = this.retainedHashMap?.get("image_url") as String? ?: ""
                this.image = this.imageArray[index]
                if (this.image?.url == imgUrl) {
                    this.imageURL = this.image?.url
                    image_no = index
                    title = this.image?.title
                    type = this.image?.contenttype.toString()
                }
            }

            this.mediaManager = MediaManager()
            if (this.imageURL != null) {
                if (orientation_flag)
                    // Only a rebuilt activity gets back the file path it kept.
                    path = retainedHashMap?.get("file_path") as File?

                if (type.equals("video/mp4", ignoreCase = true) || this.imageURL?.contains(".mp4") == true) {
                    contentType = type
                    image_view?.visibility = View.GONE
                    videoView?.visibility = View.VISIBLE
                    editImageButton?.visibility = View.GONE

                    loadImage = LoadImage(this, imageURL)
                    loadImage?.execute()
                } else if (type.equals("application/pdf", ignoreCase = true)) {
                    contentType = type
                    editImageButton?.visibility = View.GONE
                    videoView?.visibility = View.GONE
                    image_view?.visibility = View.VISIBLE
                    image_view?.setImageDrawable(resources.getDrawable(R.drawable.pdf_holder))
                } else {
                    contentType = type
                    videoView?.visibility = View.GONE
                    image_view?.visibility = View.VISIBLE
                    editImageButton?.visibility = View.VISIBLE

                    loadImage = LoadImage(this, imageURL)
                    loadImage?.execute()
                }

                titleText?.text = title
                imageNum?.text = "${image_no + 1}/${this.imageArray.size}"
            } else {
                image_view?.setBackgroundResource(R.drawable.image_not_available)
            }
            // Runs on both branches, so the arrows match image_no even when no item matched.
            setPrevAndNextButtonVisibility()

            if (Utils.isReadOnlyMode()) {
                editImageButton?.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reuses the exit_dialog layout, with its detail_button acting as "yes" and its map_button as
     * "no", which only cancels the dialog.
     */
    private fun deleteButtonClicked() {
        val dialog = Dialog(this)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.exit_dialog)
        dialog.setCancelable(true)

        val yesButton = dialog.findViewById<Button>(R.id.detail_button)
        val noButton = dialog.findViewById<Button>(R.id.map_button)
        val headerText = dialog.findViewById<TextView>(R.id.headerText)
        headerText.text = res?.getString(R.string.text_deleteimage)

        yesButton.setOnClickListener {
        }
        noButton.setOnClickListener{ dialog.cancel() }

        dialog.setOnKeyListener { _, _, _ -> true }  // consumes every key press while the dialog is open
        dialog.show()
    }

    /**
     * Its OK button closes the dialog, opens the order's image list through its action string with
     * CLEAR_TOP and the order id, then finishes this screen.
     */
    private fun imageDeletedNotification() {
        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.single_button_dialog_with_close)
        dialog.setCancelable(true)

        val okButton = dialog.findViewById<Button>(R.id.positiveButton)
        val closeButton = dialog.findViewById<ImageButton>(R.id.close_btn)
        val title = dialog.findViewById<TextView>(R.id.titleTextView)
        val message = dialog.findViewById<TextView>(R.id.messageTextView)

        message.visibility = View.GONE
        title.text = res?.getString(R.string.text_imagedeleted)
        okButton.text = resources.getString(R.string.dialog_ok)

        okButton.setOnClickListener {
            dialog.cancel()
            val intent = Intent("com.caldetia.servicemanager.service_order_images").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("order_id", this.serviceOrderId)
            startActivity(intent)
            finish()
        }
        closeButton.setOnClickListener{ dialog.cancel() }
    }

    /**
     * The keys written here must match the ones read in onCreate and getViewLoaded; the service
     * order object is handed to the new instance so it need not be loaded again.
     */
    override fun onRetainNonConfigurationInstance(): HashMap<String, Any?> {
        val map = HashMap<String, Any?>()
        map["image_no"] = this.image_no
        map["image_url"] = this.imageURL
        map["service_order"] = this.serviceOrder
        map["file_path"] = this.path
        Log.d("DispatchTrack=== ", "Image Swip Screen - On Retain Non Configuration Called")
        return map
    }

    /**
     * Stops the progress dialog only while LoadImage is still running, so it does not outlive the
     * activity.
     */
    override fun onDestroy() {
        loadImage?.apply {
            if (this.status == AsyncTask.Status.RUNNING ) {
                customProgressDialog.stop()
            }
        }
        super.onDestroy()
    }

    /**
     * A fling counts only if its vertical travel is at most 250 px. Right to left by more than 120
     * px at over 200 px/s moves forward, and left to right moves back, e.g. x from 400 to 250, 30
     * px vertical, velocityX -900 gives 150 > 120 and 900 > 200, so the next item. A null start
     * event, or any exception, does nothing, and the result is always false.
     */
    inner class MyGestureDetector : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            try {
                e1?.also { motionEvent ->
                    if (Math.abs(motionEvent.y - e2.y) > SWIPE_MAX_OFF_PATH)
                        return false

                    if (motionEvent.x - e2.x > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        if ((image_no + 1) == imageArray.size) return false
                        showNextImage(1)
                        setPrevAndNextButtonVisibility()
                    } else if (e2.x - motionEvent.x > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        if (image_no == 0) return false
                        showNextImage(-1)
                        setPrevAndNextButtonVisibility()
                    }
                }
            } catch (e: Exception) {
            }
            return false
        }
    }

    @Suppress("UNCHECKED_CAST")
    inner class LoadImage internal constructor(var context: Context?, var imageUrl: String?) : AsyncTask<String, Void, String>() {
        var isFileAvailable = false

        init {
            this.isFileAvailable = this@ImageSelectedView.mediaManager?.imageURLInCache(this.imageUrl) == true ||
                    this@ImageSelectedView.mediaManager?.imageExistsInCache(this.imageUrl) == true
        }

        override fun onPreExecute() {
            if (!this.isFileAvailable)
                customProgressDialog.start(getString(R.string.dialog_loading))
        }

        override fun doInBackground(vararg params: String?): String? {
            this@ImageSelectedView.mediaManager?.loadImage(imageUrl)
            return null
        }

        override fun onPostExecute(feed: String?) {
            if (!this.isFileAvailable)
                customProgressDialog.stop()
            this.context?.let { context ->
                this@ImageSelectedView.image_view?.also { imageView ->
                    this@ImageSelectedView.mediaManager?.loadScaledImageView(context, imageView, imageUrl)
                }
            }
            // Reads the activity's current imageURL and image, not this task's own fields, so it
            // uses whichever item is on screen when the task finishes.
            if (contentType.equals("video/mp4", ignoreCase = true) || this@ImageSelectedView.imageURL?.contains(".mp4") == true) {
                if (this@ImageSelectedView.imageURL?.contains(".mp4") == true || this@ImageSelectedView.imageURL?.contains("http") == true) {
                    // The file name is the part of the url after buffer_id plus "/", cut before
                    // ".mp4", e.g. ".../42/clip.mp4" with buffer_id 42 gives "clip"; if the url
                    // has no such part, the method returns and no video is started.
                    val splitUrl = this@ImageSelectedView.image?.url?.split(image?.buffer_id.toString() + "/")
                    var imageNameFromUrl = when ((splitUrl?.size ?: 0) > 1) {
                        true -> splitUrl?.get(1) ?: ""
                        false -> {
                            return
                        }
                    }
                    if (imageNameFromUrl != "" && imageNameFromUrl.contains(".mp4")) {
                        imageNameFromUrl = imageNameFromUrl.split(".mp4")[0]
                    }
                    val cachedFile = File(CacheData.getInstance().externalCacheDir?.absolutePath + "/dispatchtrack/" + imageNameFromUrl)
                    // A non-empty cached file with that name wins; otherwise the file named by
                    // Utils.md5_hash of the url is used.
                    val filePath = if (cachedFile.exists() && cachedFile.length() > 0L) {
                        CacheData.getInstance().externalCacheDir?.absolutePath + "/dispatchtrack/" + imageNameFromUrl

                    } else {
                       CacheData.getInstance().externalCacheDir?.absolutePath + "/dispatchtrack/" + Utils.md5_hash(this@ImageSelectedView.imageURL)
                    }
                    videoView?.setVideoPath(filePath)
                } else {
                    // A url with neither ".mp4" nor "http" is handed to the VideoView as it is.
                    videoView?.setVideoPath(imageUrl)
                }
                videoView?.start()
                // Returning false leaves errors to VideoView's default handling.
                videoView?.setOnErrorListener { _, _, _ -> false }
                videoView?.setOnPreparedListener { videoView?.setBackgroundColor(Color.TRANSPARENT) }
            }
        }
    }

    /**
     * Does nothing when no editor file path is set; the thread pool executor lets the upload run
     * alongside a LoadImage started with execute().
     */
    private fun uploadFile(imageTitle: String) {
        imageFilePath?.let {
            uploadImageFileTask = UploadImageFileTask(this, imageTitle, it)
            uploadImageFileTask?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    @Suppress("UNCHECKED_CAST")
    inner class UploadImageFileTask internal constructor(var context: Context, var imageTitle: String, var imageFilePath: String) : AsyncTask<String, Void, Int>() {

        override fun onPreExecute() {
            customProgressDialog.start(getString(R.string.dialog_updating))
        }

        override fun doInBackground(vararg params: String?): Int {
            return run {
                val result = intArrayOf(1)
                val mediaManager = MediaManager()
                mediaManager.writeFileToCache(this.imageFilePath)
                val uri =  mediaManager.getCacheFilePath(imageFilePath)

                if (uri != null) {
                    if (serviceOrderManager == null) {
                        serviceOrderManager = ServiceOrderManager(this@ImageSelectedView)
                        if (serviceOrder == null)
                            serviceOrder = serviceOrderManager?.getServiceOrder(serviceOrderId)
                        if (serviceOrder != null) {
                            serviceOrderManager?.saveEditImagesInBuffer(this@ImageSelectedView.serviceOrderId, serviceOrder?.number,
                                this.imageTitle, uri, (applicationContext as CacheData).latestLat, (applicationContext as CacheData).latestLon,
                                "image/jpeg", this@ImageSelectedView.image_no, this@ImageSelectedView.image_timestamp, serviceOrder?.dtdl_order_id, serviceOrder?.code, serviceOrder?.host_url, "")

                        }
                    } else {
                        if (serviceOrder == null)
                            serviceOrder = serviceOrderManager?.getServiceOrder(serviceOrderId)
                        if (serviceOrder != null) {
                            serviceOrderManager?.saveEditImagesInBuffer(this@ImageSelectedView.serviceOrderId, serviceOrder?.number,
                                this.imageTitle, uri, (applicationContext as CacheData).latestLat, (applicationContext as CacheData).latestLon,
                                "image/jpeg", this@ImageSelectedView.image_no, this@ImageSelectedView.image_timestamp, serviceOrder?.dtdl_order_id, serviceOrder?.code, serviceOrder?.host_url, "")
                        }
                    }
                    runOnUiThread {
                        result[0] = 1
                    }

                    // Raises the drive score once per upload when the order had no images (0 + 1 <
                    // 2), and otherwise only while Utils.score is 0.0; e.g. 3 images give 4, so
                    // only the score check applies.
                    if (serviceOrder != null && ((serviceOrder?.images?.size ?: 0) + 1) < 2) {
                        Utils.increaseDriveScore(serviceOrder,"picture_taken")
                        return result[0]
                    } else if (serviceOrder != null && Utils.score == 0.0){
                        Utils.increaseDriveScore(serviceOrder,"picture_taken")
                    }
                } else {
                    result[0] = 0
                }
                return@run result[0]
            }
        }

        override fun onPostExecute(returnValue: Int?) {
            customProgressDialog.stop()
            if (returnValue != 1) this@ImageSelectedView.finish()
        }
    }

    /**
     * Decodes the editor file, already rotated upright by getImageDecoded, and scales it so its
     * longer side becomes 1350 for landscape or 1800 for portrait and square. For example,
     * 2700x1800 scales by 0.5 to 1350x900, 1800x3600 by 0.5 to 900x1800, and 1000x800 is enlarged
     * by 1.35 to 1350x1080. The result is written as JPEG at quality 95 to the cache file named by
     * Utils.md5_hash of imagePath; if decoding yields nothing, no file is written.
     */
    private fun compressImage(imagePath: String?) {
        val cacheDir = CacheData.getInstance().externalCacheDir
        val imageURLKey = Utils.md5_hash(imagePath)
        val path = "$cacheDir/dispatchtrack/$imageURLKey"
        val bitmap = getImageDecoded(imageFilePath) ?: return
        val width = bitmap.width
        val height = bitmap.height
        val max = if (width > height) 1350f else 1800f
        val scale: Float = max / if (width > height) width else height
        val matrix = Matrix()
        matrix.postScale(scale, scale)
        val scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)

        // write the compressed bitmap at the destination specified by path.
        try {
            // use closes the stream even if compress throws; recycle frees the scaled pixels once
            // they are written.
            FileOutputStream(path).use { fos ->
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos)
                scaledBitmap.recycle()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Returns null when the file does not exist. Otherwise it decodes the whole file at full size,
     * reads the EXIF orientation and turns the 90, 180 and 270 tags into that many degrees of
     * rotation; every other value, and any IOException while reading EXIF, leaves 0.
     */
    private fun getImageDecoded(photoPath: String?): Bitmap? {
        if(!File(photoPath).exists()) return null
        // Get the dimensions of the bitmap
        val bmOptions = BitmapFactory.Options()
        bmOptions.inJustDecodeBounds = true
        BitmapFactory.decodeFile(photoPath, bmOptions)
        val photoWidth = bmOptions.outWidth
        val photoHeight = bmOptions.outHeight

        // Determine how much to scale down the image
        @Suppress("UNUSED_VARIABLE") val scaleFactor = Math.max(photoWidth / 800, photoHeight / 600)
        // Decode the full image file into a Bitmap
        val bmpFactoryOptions = BitmapFactory.Options()

        var bm = BitmapFactory.decodeFile(photoPath, bmpFactoryOptions)
        var orientation: Int? = null
        var rotate = 0
        try {
            val exif = photoPath?.let { ExifInterface(it) }
            orientation = exif?.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )
            if (orientation != null && orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotate = 90
            } else if (orientation != null && orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotate = 180
            } else if (orientation != null && orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotate = 270
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        val photoW = bm.width
        val photoH = bm.height

        val matrix = Matrix()
        matrix.postRotate(rotate.toFloat())
        bm = Bitmap.createBitmap(bm, 0, 0, photoW, photoH, matrix, true)
        return bm
    }

    /**
     * If the editor is cancelled, the viewer closes. On success with an existing file, it rescales
     * the file, points the current item at the edited path, redisplays it and uploads it under the
     * item's title, with no upload when that title is null. Any other request code shows a toast
     * and closes, and any exception also closes the screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            if (requestCode == REQUEST_CODE_EDIT_PHOTO) {
                if (resultCode == RESULT_CANCELED) {
                    finish()
                } else {
                    if (File(imageFilePath).exists()) {
                        compressImage(imageFilePath)
                        this.imageArray[image_no].url = imageFilePath
                        loadImage = LoadImage(this, imageFilePath)
                        loadImage?.execute()
                        val imageTitle = this.imageArray[image_no].title
                        imageTitle?.let { uploadFile(it) }
                    } else {
                        finish()
                    }
                }
            } else {
                Toast.makeText(applicationContext, R.string.unable_to_take_picture, Toast.LENGTH_SHORT).show()
                finish()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            finish()
        }
    }

    /**
     * Swipe limits are in pixels and pixels per second, as the gesture detector reports them; the
     * request code tells onActivityResult that the editor is answering.
     */
    companion object {
        private const val SWIPE_MIN_DISTANCE = 120
        private const val SWIPE_MAX_OFF_PATH = 250
        private const val SWIPE_THRESHOLD_VELOCITY = 200
        private const val REQUEST_CODE_EDIT_PHOTO = 1338
    }
}
