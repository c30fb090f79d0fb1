/*
 * Records a short video through the system camera app, compresses it, asks the user for a title
 * and stores the result in a service order's image buffer. onCreate reads the order id and
 * coordinates, checks storage, requests permissions and starts startRecordingRunnable, which
 * launches the capture intent writing to a timestamped file in the external cache. A successful
 * result goes to compressTask, which sets origVideoFilePath to the compressed file and opens the
 * title dialog. Saving there runs UploadVideoFileTask, and every exit path ends in
 * imageUploadCompleted, which deletes both files and either finishes or shows a final dialog. The
 * state and both file paths are saved so a recreated activity can still handle the capture result.
 */
package com.caldetia.servicemanager

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import com.iceteck.silicompressorr.SiliCompressor
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderManager
import java.io.File
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class VideoRecordingActivity : Activity(), Timer.OnUpdateListener {


    /**
     * Created in onCreate and shared by compressTask and UploadVideoFileTask, so neither may run
     * before onCreate.
     */
    lateinit private var customProgressDialog: CustomProgressDialog

    var dialog: Dialog? = null

    /**
     * Request code passed to startActivityForResult and matched in onActivityResult; other request
     * codes are ignored there.
     */
    private val VIDEO_CAPTURE: Int = 101

    /**
     * Set by casting the Application in onCreate, which throws if the application class is not
     * CacheData; imageUploadCompleted writes a preference through it.
     */
    var cacheData: CacheData? = null

    /**
     * Read from the "order_id" extra; doInBackground also uses it to look the order up again if
     * serviceOrder is still null.
     */
    var order_id: String? = null

    /**
     * Filled from the "lat" and "lon" extras, which read as 0.0 when absent, and passed unchanged
     * to saveImagesInBuffer.
     */
    var lat: Double = 0.toDouble()
    var lon: Double = 0.toDouble()

    private var isRestored: Boolean = false

    private var res: Resources? = null

    // Camera States

    private var state: State? = null

    enum class State {
        IDLE, RECORDING, COMPLETED
    }


    private var btnPlayPause: ImageButton? = null


    private var isRecording: Boolean = false

    private var timer: Timer? = null

    /**
     * When true, doInBackground broadcasts a result intent and imageUploadCompleted shows a
     * confirmation dialog instead of finishing at once.
     */
    private var item_image_flag: Boolean = false


    /**
     * Copied from order_id only when that is non-null; while it stays null, getImageTitleDialog
     * shows nothing.
     */
    private var serviceOrderId: String? = null

    var serviceOrder: ServiceOrder? = null


    private var serviceOrderManager: ServiceOrderManager? = null

    /**
     * origVideoFilePath is the compressed output from compressTask and tempVideoFilePath is the
     * raw capture; both start as empty strings in onCreate and are replaced by restored values
     * after recreation.
     */
    var origVideoFilePath: String? = null
    var tempVideoFilePath: String? = null
    /**
     * Only compared with "0" in imageUploadCompleted, where both outcomes delete the same file.
     */
    var imageIdInDevice = ""

    /**
     * Video title part
     */
    private var upload_flag: Boolean = false

    // AsyncTask

    private var uploadVideoFileTask: UploadVideoFileTask? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.video_recording_activity)
        goFullscreen()

        res = resources
        // Fails with ClassCastException unless the application object is a CacheData.
        cacheData = application as CacheData
        customProgressDialog = CustomProgressDialog(this)

        val extras = intent.extras
        serviceOrderManager = ServiceOrderManager(this)

        if (extras != null) {

            order_id = extras.getString("order_id")
            if (order_id != null) {
                serviceOrderId = order_id
                serviceOrder = serviceOrderManager?.getServiceOrder(serviceOrderId)
            }

            lat = extras.getDouble("lat")
            lon = extras.getDouble("lon")
        }

        // The dialog does not stop the rest of onCreate: recording is still started below, OK
        // finishes the activity and the close button only dismisses the dialog.
        val state = Environment.getExternalStorageState()
        if (Environment.MEDIA_MOUNTED != state) {
            val dialog = Dialog(this@VideoRecordingActivity, R.style.CustomDialogTheme)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.single_button_dialog_with_close)
            dialog.setCancelable(true)
            val okButton = dialog.findViewById(R.id.positiveButton) as Button
            val closeBtn = dialog.findViewById(R.id.close_btn) as ImageButton
            val titleTextView = dialog.findViewById(R.id.titleTextView) as TextView
            // res was assigned a few lines above, so the null branch is not taken here.
            titleTextView.text =
                if (res != null) res!!.getString(R.string.insert_sd_card_for_camera) else null
            titleTextView.typeface = Utils.latoRegular(this)
            val messageTextView = dialog.findViewById(R.id.messageTextView) as TextView
            messageTextView.visibility = View.GONE
            okButton.text = resources.getString(R.string.dialog_ok)
            okButton.setOnClickListener {
                dialog.cancel()
                finish()
            }
            closeBtn.setOnClickListener { dialog.cancel() }
            // A failure to show the dialog is only printed, and onCreate continues.
            try {
                dialog.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        this.state = State.IDLE
        // Empty strings instead of null, so File(...) calls in startRecordingRunnable and the
        // delete calls later get a non-null path.
        origVideoFilePath = ""
        tempVideoFilePath = ""
        // The camera intent is started from this separate thread, not from the UI thread. It is
        // started only on a fresh onCreate, not after recreation, and only once the camera
        // permission is granted where it is needed.
        val startRecordingThread = Thread(startRecordingRunnable)
        if (savedInstanceState == null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED))
            startRecordingThread.start()

        // Code 120 is handled in onRequestPermissionsResult and restarts recording; code 119 has
        // no handler, so below Tiramisu recording has already been started above, without waiting
        // for this answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 120)
        } else {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 119
            )
        }

    }

    /**
     * Only a grant of the first permission for code 120 starts recording; a denial leaves the
     * activity open with nothing recording.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 120 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            Thread(startRecordingRunnable).start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            if (requestCode == VIDEO_CAPTURE) {
                when (resultCode) {
                    Activity.RESULT_OK -> compressTask()
                    Activity.RESULT_CANCELED -> {
                        Toast.makeText(this, "Video recording cancelled.", Toast.LENGTH_LONG)
                            .show()
                        // No upload task exists yet at this point, so onBackPressed simply
                        // finishes.
                        onBackPressed()
                    }
                    else -> {
                        Toast.makeText(this, "Failed to record video", Toast.LENGTH_LONG).show()
                        onBackPressed()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception during result handling, including one from compressTask setup, closes
            // the activity.
            finish()
        }

    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // Immersive flags are reapplied on each resume as well as in onCreate.
        goFullscreen()

    }

    override fun onPause() {
        super.onPause()

    }

    /**
     * State, origVideoFilePath and tempVideoFilePath are kept across recreation.
     */
    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)
        bundle.putSerializable("state", state)
        bundle.putString("path", origVideoFilePath)
        bundle.putString("temp_path", tempVideoFilePath)
    }

    /**
     * This runs after onCreate has reset state and both paths, so the saved values win; since
     * recording is not restarted after recreation, a capture result arriving afterwards still
     * compresses the file the camera wrote to.
     */
    override fun onRestoreInstanceState(bundle: Bundle) {
        super.onRestoreInstanceState(bundle)
        // A missing key yields null, because the cast is to the nullable State?.
        state = bundle.getSerializable("state") as State?
        origVideoFilePath = bundle.getString("path")
        tempVideoFilePath = bundle.getString("temp_path")
    }

    private fun goFullscreen() {
        val decorView = window.decorView

        // Hides both status and navigation bars and lays content out behind them; IMMERSIVE_STICKY
        // lets a swipe show the bars only temporarily.
        val uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        decorView.systemUiVisibility = uiOptions
    }

    /**
     * Handles event on hardware buttons.
     */
    override fun onBackPressed() {
        // With no upload task, back finishes the activity. While a task runs, back cancels it
        // and the activity finishes once the task stops. Once the task has finished, back does nothing.
        if (uploadVideoFileTask == null) {
            this@VideoRecordingActivity.finish()
        } else if (uploadVideoFileTask!!.status == AsyncTask.Status.RUNNING)
            // cancel(true) leads to the task's onCancelled, which stops the progress dialog and
            // finishes the activity.
            uploadVideoFileTask!!.cancel(true)
    }


    private val seekBarUpdateRunnable = object : Runnable {

        override fun run() {


        }
    }

    override fun onUpdate(time: Int) {

    }

    /**
     * Runs on a plain worker thread started from onCreate or onRequestPermissionsResult; if the
     * external cache directory is unavailable, it returns without launching the camera.
     */
    private val startRecordingRunnable = Runnable {

        val context = CacheData.instance
        val externalDir: File?
        val vidsDir: String
        val file: File

        externalDir = context.externalCacheDir ?: return@Runnable
        // externalDir is non-null here thanks to the elvis return, so the safe call never yields
        // "null".
        vidsDir = externalDir?.absolutePath + "/dispatchtrack/"

        file = File(vidsDir)

        if (!file.exists())
            file.mkdirs()

        // Names the capture after the current time in milliseconds, giving a path like
        // <cache>/dispatchtrack/<millis>.mp4; compressTask later reads this same field.
        tempVideoFilePath = vidsDir + Date().time.toString() + ".mp4"

        val tempfile = File(tempVideoFilePath)


        val mediaFile = File(origVideoFilePath)
        val vidPath = Environment.getExternalStorageDirectory().absolutePath + "/myvideo.mp4"
        val videoDir = File(vidPath)


        val videoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        // EXTRA_DURATION_LIMIT is in seconds, so the camera app is asked to stop after ten
        // seconds.
        videoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10)

        // getUriForFile throws if no FileProvider with this authority covers the cache directory;
        // the exception is not caught on this thread.
        val uri = FileProvider.getUriForFile(this,
            applicationContext.packageName + ".provider",
            tempfile)
        videoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        videoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The result returns to onActivityResult with VIDEO_CAPTURE as request code.
        startActivityForResult(videoIntent, VIDEO_CAPTURE)

    }

    /**
     * Shows the title prompt only when serviceOrderId is set; otherwise nothing happens and both
     * video files stay on disk.
     */
    private fun getImageTitleDialog(imageFilePath: String) {

        val res = this@VideoRecordingActivity.resources

        if (serviceOrderId != null) {
            try {
                dialog = Dialog(this, R.style.CustomDialogTheme)
                dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog?.setContentView(R.layout.add_note_picture_title_dialog1)
                // Together with the key listener below, which consumes back, this leaves only the
                // three buttons as ways to close the dialog.
                dialog?.setCancelable(false)


                val positiveButton = dialog?.findViewById(R.id.positiveButton) as Button
                val negativeButton = dialog?.findViewById(R.id.negativeButton) as Button
                val notesEditText = dialog?.findViewById(R.id.notesEditText) as EditText

                val titleTextView = dialog?.findViewById(R.id.add_note_picture_headerText) as TextView
                dialog?.findViewById<TextView>(R.id.enter_new_note_text)?.text =
                    res.getString(R.string.enter_new_image_text)
                titleTextView.text = res.getString(R.string.enter_video_title)
                titleTextView.visibility = View.VISIBLE
                val closeBtn = dialog?.findViewById<View>(R.id.close_btn) as ImageButton
                val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                positiveButton.text = res.getString(R.string.a_label_save)


                negativeButton.text = res.getString(R.string.dialog_cancel)
                notesEditText.isCursorVisible = true

                positiveButton.setOnClickListener {
                    if (dialog != null)
                        dialog?.cancel()

                    imm.hideSoftInputFromWindow(notesEditText.windowToken, 0)
                    // upload_flag is never reset, so repeated taps start at most one upload task
                    // per activity.
                    if (!upload_flag) {
                        upload_flag = true
                        uploadFile(notesEditText.text.toString())
                    }

                }

                // Cancel and close discard the video: imageUploadCompleted deletes both files and
                // then finishes or shows the final dialog.
                negativeButton.setOnClickListener {

                    imm.hideSoftInputFromWindow(notesEditText.windowToken, 0)
                    imageUploadCompleted()
                    if (dialog != null)
                        dialog?.cancel()
                }


                closeBtn.setOnClickListener {

                    imm.hideSoftInputFromWindow(notesEditText.windowToken, 0)
                    imageUploadCompleted()
                    if (dialog != null)
                        dialog?.cancel()
                }

                // Returns true for every back key event, so back is swallowed while the prompt is
                // open.
                dialog?.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK })

                dialog?.show()

            } catch (e: Exception) {
                e.printStackTrace()
                Log.d("Service Order", e.toString())
            }

        }

    }

    /**
     * Both buttons cancel the dialog and finish the activity; the key listener returns true for
     * every key, so back cannot close it.
     */
    private fun showErrorMessage(
        context: Context,
        title: String?,
        message: String?
    ) {
        val dialog = Dialog(context, R.style.CustomDialogTheme)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.single_button_dialog_with_close)
        dialog.setCancelable(true)
        val okButton = dialog.findViewById<View>(R.id.positiveButton) as Button
        val titleTextView = dialog.findViewById<View>(R.id.titleTextView) as TextView
        val messageTextView = dialog.findViewById<View>(R.id.messageTextView) as TextView
        val closeBtn = dialog.findViewById<View>(R.id.close_btn) as ImageButton

        titleTextView.text = title
        messageTextView.text = message
        okButton.setOnClickListener {
            dialog.cancel()
            finish()
        }
        closeBtn.setOnClickListener {
            dialog.cancel()
            finish()
        }
        dialog.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event -> true })
        dialog.show()
    }

    /**
     * Runs on AsyncTask's background thread; imageFilePath is the compressed video path handed
     * over by uploadFile.
     */
    private inner class UploadVideoFileTask internal constructor(
        var context: Context,
        var imageTitle: String,
        var imageFilePath: String
    ) : AsyncTask<String?, Void?, Int>() {


        override fun onPreExecute() {
            customProgressDialog.start(getString(R.string.dialog_updating))
        }

        protected override fun doInBackground(vararg params: String?): Int? {

            // Held in an array so a lambda could write it; it starts at 1 and becomes 0 only when
            // no cache copy path is available.
            val status = intArrayOf(1)
            val mediaManager = MediaManager()
            // The video is copied into the cache first, and the cache path, not the original path,
            // is what gets stored in the buffer.
            mediaManager.writeFileToCache(imageFilePath)
            val cacheFilePath = mediaManager.getCacheFilePath(imageFilePath)
            if (cacheFilePath != null) {
                // Recreates the manager and the order if they are missing, using order_id for the
                // lookup.
                if (serviceOrderManager == null)
                    serviceOrderManager = ServiceOrderManager(this@VideoRecordingActivity)
                if (serviceOrder == null)
                    serviceOrder = serviceOrderManager?.getServiceOrder(order_id)
                // Saving image in buffer
                if (serviceOrderManager != null) {
                    // Stores the video as a buffered image entry with MIME type "video/mp4", the
                    // title from the dialog and the coordinates from the extras.
                    serviceOrderManager!!.saveImagesInBuffer(serviceOrderId,
                        serviceOrder?.number,
                        imageTitle,
                        cacheFilePath,
                        lat,
                        lon,
                        "video/mp4",
                        serviceOrder?.dtdl_order_id,
                        serviceOrder?.code,
                        serviceOrder?.host_url,"")


                }


                if (item_image_flag) {
                    runOnUiThread {
                        val action: String
                        // intent.extras!! throws if the activity was started without extras; the
                        // action is "signature_line_item_image" only when the
                        // "signature_line_item" extra is present.
                        if (intent.extras!!.containsKey("signature_line_item"))
                            action = "signature_line_item_image"
                        else
                            action = "image"

                        val i = Intent(action)
                        i.setPackage(context.packageName)
                        this@VideoRecordingActivity.setResult(Activity.RESULT_OK, i)
                        this@VideoRecordingActivity.sendBroadcast(i)

                    }
                }

                // Posted to the UI thread and only sets the value it already has, so the returned
                // status is unchanged.
                runOnUiThread {
                    status[0] = 1

                }

                // size + 1 < 2 holds only for an empty list, so the score rises for a null or
                // empty image list; with, say, 3 images it rises only when Utils.score is exactly
                // 0.0.
                if (serviceOrder!!.images == null || serviceOrder!!.images!!.size + 1 < 2) {
                    Utils.increaseDriveScore(serviceOrder, "picture_taken")
                } else if (Utils.score == 0.0)
                    Utils.increaseDriveScore(serviceOrder, "picture_taken")
            } else {
                status[0] = 0
            }


            return status[0]
        }

        /**
         * Reached after onBackPressed cancels the task; AsyncTask then skips onPostExecute, so
         * this is the only cleanup on that path.
         */
        override fun onCancelled() {
            customProgressDialog.stop()
            finish()
        }

        override fun onPostExecute(result: Int) {

            customProgressDialog.stop()

            // runOnUiThread runs the block at once here, because onPostExecute already runs on the
            // UI thread.
            if (result == 1)
                runOnUiThread { imageUploadCompleted() }
            else {
                Toast.makeText(
                    applicationContext,
                    res?.getString(R.string.saving_image_error),
                    Toast.LENGTH_LONG
                )
                    .show()
                finish()
            }

        }
    }

    /**
     * A new task is built for each call, because an AsyncTask instance can be executed only once;
     * keeping it in the field lets onBackPressed cancel it.
     */
    private fun uploadFile(imageTitle: String) {
        if (origVideoFilePath != null) {
            uploadVideoFileTask = UploadVideoFileTask(this, imageTitle, origVideoFilePath!!)
            uploadVideoFileTask!!.execute()
        }
    }

    /**
     * Removes the compressed file and then the raw capture; both branches of the imageIdInDevice
     * check delete the same file, and only the first prints the result.
     */
    private fun imageUploadCompleted() {
        if (origVideoFilePath != null) {
            println("**********Image id in device :" + imageIdInDevice)
            if (!imageIdInDevice.equals("0", ignoreCase = true)) {
                println("*******Deleting :" + File(origVideoFilePath!!).delete())
            } else File(origVideoFilePath!!).delete()

        }
        tempVideoFilePath?.let { File(it).delete() }
        if (!item_image_flag) {
            finish()

        } else {
            // With item_image_flag set, the preference is written and the final dialog is shown,
            // and its buttons finish the activity.
            cacheData?.writeBooleanPreference("img_status_unableStartComplete", true)

            showErrorMessage(this@VideoRecordingActivity,
                res?.getString(R.string.image_uploaded),
                res?.getString(R.string.uploaded_image_text))
        }
    }

    /**
     * Hands Utils.executeAsyncTask an IO scope and three blocks; the first and last switch to the
     * UI thread themselves, and the middle one does the compression.
     */
    private fun compressTask() {

        val activity = this@VideoRecordingActivity
        Utils.executeAsyncTask(
            CoroutineScope(Dispatchers.IO),
            {
                activity.runOnUiThread {
                    customProgressDialog.start(getString(R.string.dialog_updating))
                }
            },
            {
                // SiliCompressor writes the result into the folder of the raw capture, at the
                // given width and height and a bitrate of 4096 * 1024 = 4,194,304 bits per second,
                // and returns the new file's path.
                origVideoFilePath = SiliCompressor.with(activity)
                    .compressVideo(
                        tempVideoFilePath,
                        File(tempVideoFilePath).parent,
                        width,
                        height,
                        4096 * 1024
                    )
            },
            {
                activity.runOnUiThread {
                    try {
                        customProgressDialog.stop()
                        // A null result from compression skips the title dialog, leaving the
                        // activity open.
                        origVideoFilePath?.let {
                            getImageTitleDialog(it)
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        )

    }

    /**
     * Passed as width 1920 and height 1080 to the compressor; property initializers run at
     * construction, so they are set before compressTask can run.
     */
    var height = 1080
    var width = 1920


}
