/*
 * Takes one video through record, compress, preview and save. onCreate reads the order and
 * location from the extras and starts the camera app with a file this activity names.
 * onActivityResult sends a finished recording to compress, which works off the main thread and
 * then shows the preview with its save, delete and play controls. Save asks for a title, hands the
 * compressed video to the order's image buffer and removes the local files. Delete discards both
 * files and records again. The two file fields survive recreation, so a camera result that arrives
 * after the activity was rebuilt still finds its files.
 */
package com.caldetia.servicemanager

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.databinding.ActivityRecordingBinding
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderManager
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Records a video for an order with the camera app (extras "order_id", "lat", "lon"), compresses
 * it, and after the driver titles it saves it into the image buffer as "video/mp4".
 */
class RecordVideoActivity : Activity() {

    private lateinit var binding: ActivityRecordingBinding
    private lateinit var customProgressDialog: CustomProgressDialog
    private var serviceOrderManager: ServiceOrderManager? = null
    private var serviceOrder: ServiceOrder? = null
    private var serviceOrderId: String? = null
    /**
     * Bundle.getDouble gives 0.0 when "lat" or "lon" is absent, and that 0.0 is what gets stored
     * with the video.
     */
    private var lat: Double = 0.0
    private var lon: Double = 0.0

    /** The camera app's raw recording. */
    var recordedVideoFile: File? = null

    /** Where the compressed copy goes, then the compressed file itself. */
    var compressedVideoFilePath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRecordingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        customProgressDialog = CustomProgressDialog(this)
        serviceOrderManager = ServiceOrderManager(this)
        intent.extras?.let {
            serviceOrderId = it.getString("order_id")
            lat = it.getDouble("lat")
            lon = it.getDouble("lon")
        }
        serviceOrder = serviceOrderManager?.getServiceOrder(serviceOrderId)
        binding.titleTextview.text = getString(R.string.enter_video_title)
        binding.progressBar.visibility = View.GONE
        // Until a recording has been compressed, only the start button shows.
        showRecordedControls(false)

        binding.cancelImageview.setOnClickListener { finish() }
        binding.startButton.setOnClickListener { startRecording() }
        // Retake: both files are removed first, and startRecording then picks a new file name, so
        // no stale preview remains.
        binding.deleteLayout.setOnClickListener {
            deleteFiles()
            showRecordedControls(false)
            startRecording()
        }
        // Plays the compressed copy, not the raw recording. Does nothing while no path is set.
        binding.playLayout.setOnClickListener {
            compressedVideoFilePath?.let {
                binding.videoView.setVideoPath(it)
                binding.videoView.start()
            }
        }
        binding.saveLayout.setOnClickListener { showTitleDialog() }

        // A fresh start records at once. After recreation, the file fields are restored and the
        // pending camera result arrives in onActivityResult, so recording must not start a second
        // time.
        if (savedInstanceState == null) {
            startRecording()
        } else {
            savedInstanceState.getString("recorded_video_file")?.let { recordedVideoFile = File(it) }
            compressedVideoFilePath = savedInstanceState.getString("compressed_video_file_path")
        }
    }

    /**
     * The camera app can run long enough for this activity to be destroyed. Without these entries,
     * onActivityResult would find recordedVideoFile null and report the recording as cancelled.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("recorded_video_file", recordedVideoFile?.absolutePath)
        outState.putString("compressed_video_file_path", compressedVideoFilePath)
    }

    private fun startRecording() {
        // Uses the internal cache when external storage is unavailable.
        val dir = File(externalCacheDir ?: cacheDir, "dispatchtrack")
        if (!dir.exists()) dir.mkdirs()
        val file = File(dir, System.currentTimeMillis().toString() + ".mp4")
        recordedVideoFile = file
        // The field starts as the directory. compress accepts the result only once the path names
        // a file, so if the directory path is still here, compression produced nothing.
        compressedVideoFilePath = dir.absolutePath
        val videoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        // The camera app writes through a content uri from this app's FileProvider. The authority
        // packageName + ".provider" must match the provider's declared authority. The grant flags
        // let the camera app write to that uri.
        val uri = FileProvider.getUriForFile(this, applicationContext.packageName + ".provider", file)
        videoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        videoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            // Any launch failure, for example no app handling ACTION_VIDEO_CAPTURE, goes to the
            // error popup, which closes the screen.
            startActivityForResult(videoIntent, VIDEO_CAPTURE)
        } catch (e: Exception) {
            e.printStackTrace()
            showErrorPopup()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != VIDEO_CAPTURE) return
        // Success needs both RESULT_OK and the file present on disk. A cancelled capture, or a
        // camera app that wrote nothing to the uri, closes the screen with a toast.
        if (resultCode == RESULT_OK && recordedVideoFile?.exists() == true) {
            compress()
        } else {
            Toast.makeText(this, getString(R.string.video_recording_cancelled), Toast.LENGTH_LONG).show()
            finish()
        }
    }

    private fun compress() {
        binding.progressBar.visibility = View.VISIBLE
        customProgressDialog.start(getString(R.string.dialog_updating))
        // This scope is not tied to the activity, so the work goes on if the screen closes. Every
        // view update switches back to Main.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                compressVideo(true)
                withContext(Dispatchers.Main) {
                    customProgressDialog.stop()
                    binding.progressBar.visibility = View.GONE
                    // An absence of exceptions is not enough: the path must now name a real file,
                    // otherwise the error popup shows.
                    if (compressedVideoFilePath != null && File(compressedVideoFilePath!!).isFile) {
                        binding.videoView.setVideoPath(compressedVideoFilePath)
                        showRecordedControls(true)
                    } else {
                        showErrorPopup()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    customProgressDialog.stop()
                    binding.progressBar.visibility = View.GONE
                }
                // Runs on the IO thread, after the dialog and progress bar have been stopped on
                // Main.
                compressAndHandleError()
            }
        }
    }

    /**
     * The preview, save, delete and play controls show together after a recording. The start
     * button shows only before one.
     */
    private fun showRecordedControls(recorded: Boolean) {
        val visibility = if (recorded) View.VISIBLE else View.GONE
        binding.saveLayout.visibility = visibility
        binding.deleteLayout.visibility = visibility
        binding.playLayout.visibility = visibility
        binding.videoView.visibility = visibility
        binding.startButton.visibility = if (recorded) View.GONE else View.VISIBLE
    }

    /**
     * Asks for the video's title; Save stays disabled until the title has a character.
     */
    private fun showTitleDialog() {
        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.add_note_picture_title_dialog1)
        dialog.setCancelable(false)
        val positiveButton = dialog.findViewById<Button>(R.id.positiveButton)
        val negativeButton = dialog.findViewById<Button>(R.id.negativeButton)
        val notesEditText = dialog.findViewById<EditText>(R.id.notesEditText)
        val titleTextView = dialog.findViewById<TextView>(R.id.add_note_picture_headerText)
        dialog.findViewById<TextView>(R.id.enter_new_note_text)?.text = getString(R.string.enter_new_image_text)
        titleTextView?.text = getString(R.string.enter_video_title)
        titleTextView?.visibility = View.VISIBLE
        positiveButton.text = getString(R.string.a_label_save)
        negativeButton.text = getString(R.string.dialog_cancel)
        // One call with the current text sets Save's initial state before any typing.
        val titleTextWatcher = TitleTextWatcher(positiveButton, this)
        notesEditText.addTextChangedListener(titleTextWatcher)
        titleTextWatcher.afterTextChanged(notesEditText.text)
        positiveButton.setOnClickListener {
            dialog.cancel()
            // The title is trimmed, so surrounding spaces are not stored.
            saveVideo(notesEditText.text.toString().trim())
        }
        negativeButton.setOnClickListener { dialog.cancel() }
        dialog.findViewById<ImageButton>(R.id.close_btn)?.setOnClickListener { dialog.cancel() }
        dialog.show()
    }

    private fun saveVideo(title: String) {
        // Without a compressed path there is nothing to save, and no progress dialog starts.
        val videoPath = compressedVideoFilePath ?: return
        customProgressDialog.start(getString(R.string.dialog_updating))
        CoroutineScope(Dispatchers.IO).launch {
            val mediaManager = MediaManager()
            mediaManager.writeFileToCache(videoPath)
            val cacheFilePath = mediaManager.getCacheFilePath(videoPath)
            // The buffer stores the path that getCacheFilePath returns, not videoPath. The local
            // files are deleted only after that path was stored.
            if (cacheFilePath != null) {
                val order = serviceOrder
                serviceOrderManager?.saveImagesInBuffer(
                    serviceOrderId, order?.number, title, cacheFilePath, lat, lon, "video/mp4",
                    order?.dtdl_order_id, order?.code, order?.host_url, ""
                )
                // serviceOrder was loaded once in onCreate. The drive score rises only when that
                // order had no images.
                if (order?.images.isNullOrEmpty()) {
                    Utils.increaseDriveScore(order, "picture_taken")
                }
                deleteFiles()
            }
            withContext(Dispatchers.Main) {
                customProgressDialog.stop()
                // When the cache path is null, the files stay on disk and a toast reports the
                // error. The screen closes either way.
                if (cacheFilePath == null) {
                    Toast.makeText(applicationContext, getString(R.string.saving_image_error), Toast.LENGTH_LONG).show()
                }
                finish()
            }
        }
    }

    /**
     * Each delete is skipped when its file is missing. The isFile check stops the directory from
     * being deleted when it is still the stored path.
     */
    private fun deleteFiles() {
        recordedVideoFile?.delete()
        compressedVideoFilePath?.let {
            val compressed = File(it)
            if (compressed.isFile) compressed.delete()
        }
    }

    /**
     * Tells the driver the video could not be recorded or compressed; OK closes the screen.
     */
    fun showErrorPopup() {
        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.single_button_dialog_with_close)
        dialog.setCancelable(false)
        dialog.findViewById<TextView>(R.id.titleTextView)?.text = getString(R.string.video_error_title)
        dialog.findViewById<TextView>(R.id.messageTextView)?.text = getString(R.string.video_error_message)
        val okButton = dialog.findViewById<Button>(R.id.positiveButton)
        okButton?.text = getString(R.string.dialog_ok)
        // OK and the close button both discard the files and end the screen, so no half-made video
        // remains on disk.
        okButton?.setOnClickListener {
            dialog.cancel()
            deleteFiles()
            finish()
        }
        dialog.findViewById<ImageButton>(R.id.close_btn)?.setOnClickListener {
            dialog.cancel()
            deleteFiles()
            finish()
        }
        dialog.show()
    }

    companion object {
        /**
         * The request code that onActivityResult matches to the camera app's result.
         */
        private const val VIDEO_CAPTURE = 101
    }
}
