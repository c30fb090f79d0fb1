/*
 * Launches the device camera to write a photo into a timestamped JPEG under the app's external
 * cache. When the camera returns, the photo is decoded smaller, turned upright from its EXIF tag,
 * rescaled and recompressed over the same file. The app then either asks the user for a title or
 * uses the item description from the intent. A background task copies the file, saves it in the
 * order's image buffer with the coordinates, can broadcast a result, and raises a drive score.
 * Control runs onCreate, camera, onActivityResult, compressImage, title dialog or uploadFile,
 * UploadImageFileTask, then imageUploadCompleted, which deletes the captured file and finishes.
 */
package com.caldetia.servicemanager

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider

import com.caldetia.servicemanager.customviews.CustomProgressDialogCamera
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderManager

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date

/**
 * Holds the capture state between the camera round trip, the title dialog and the background task,
 * all of which read the same fields.
 */
class CameraPhoto : Activity() {

    /**
     * Loaded from order_id in onCreate; the background task loads it again if it is still null,
     * and the save only happens once it is found.
     */
    var serviceOrder: ServiceOrder? = null

    private var serviceOrderManager: ServiceOrderManager? = null

    /**
     * Same value as order_id; the title dialog is only shown when this is non-null, otherwise the
     * flow stops with no dialog.
     */
    private var serviceOrderId: String? = null

    private var uploadImageFileTask: UploadImageFileTask? = null

    /**
     * The file the camera writes to; compressImage overwrites it in place and imageUploadCompleted
     * deletes it. It is saved under "file_path" so it survives activity recreation.
     */
    var origImageFilePath: String? = null

    var dialog: Dialog? = null

    private val CAMERA_PIC_REQUEST = 1337

    var cacheData: CacheData? = null
    /**
     * True when the activity is recreated from saved state, so onCreate does not launch the camera
     * a second time.
     */
    private var restored = false
    var lat = 0.0
    var lon = 0.0
    var order_id: String? = null
    private var res: Resources? = null
    private lateinit var customProgressDialogCamera: CustomProgressDialogCamera

    /**
     * Newest MediaStore image id read before compression, "0" when none is found; it is only
     * printed.
     */
    var imageIdInDevice = ""
    /**
     * Set when the intent carries "item": the title dialog is skipped, the description becomes the
     * title, a result broadcast is sent and a success message is shown before finishing.
     */
    private var item_image_flag = false
    private var item_description = ""
    /**
     * Set on the first Save tap so repeated taps cannot start more than one upload task.
     */
    private var upload_flag = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.camera_photo)
        res = this.resources
        if (savedInstanceState != null) {
            origImageFilePath = savedInstanceState.getString("file_path")
            restored = true
        }
        cacheData = this.application as CacheData
        customProgressDialogCamera = CustomProgressDialogCamera(this)
        val extras = intent.extras
        serviceOrderManager = ServiceOrderManager(this)
        if (extras != null) {
            if (extras.getString("order_id") != null) {
                order_id = extras.getString("order_id")
                serviceOrderId = order_id
                serviceOrder = serviceOrderManager?.getServiceOrder(order_id)
            }
            lat = extras.getDouble("lat")
            lon = extras.getDouble("lon")
            if (extras.containsKey("item")) {
                item_image_flag = true
                item_description = extras.getString("item").orEmpty()
            }
        }
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {

            // Uses the app's external cache directory, so when it is null nothing is launched and
            // the activity stays open.
            val sdRoot = CacheData.instance!!.externalCacheDir
            if (sdRoot != null) {
                val prefix = sdRoot.absolutePath + "/dispatchtrack/"
                val fot = File(prefix)

                if (!fot.exists()) {
                    fot.mkdirs()
                }
                // Names the file after the current epoch milliseconds, so each capture gets a new
                // file.
                origImageFilePath = prefix + Date().time.toString() + ".jpg"
                val origImageFile = File(origImageFilePath!!)
                val origImageFileUri = Uri.fromFile(origImageFile)
                if (origImageFileUri != null) {
                    // After recreation the camera has already been started, and its result is
                    // still on its way to onActivityResult.
                    if (!restored) {
                        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            cameraIntent.putExtra(
                                MediaStore.EXTRA_OUTPUT,
                                FileProvider.getUriForFile(
                                    this, applicationContext.packageName + ".provider",
                                    origImageFile
                                )
                            )
                            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        } else {
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(origImageFile))
                        }
                        try {
                            // Above Q, package visibility can hide the camera app from
                            // resolveActivity, so the intent is started anyway. At Q and below
                            // with no handler, nothing is launched.
                            if (cameraIntent.resolveActivity(packageManager) != null) {
                                startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST)
                            } else {
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                                    startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST)
                                }

                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                }
            }
        } else {
            // no external storage: tell the user and close
            val dialog = Dialog(this@CameraPhoto, R.style.CustomDialogTheme)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.single_button_dialog_with_close1)
            dialog.setCancelable(false)
            val positiveButton: Button = dialog.findViewById(R.id.positiveButton)
            val closeBtn: ImageButton = dialog.findViewById(R.id.close_btn)
            val titleTextView: TextView = dialog.findViewById(R.id.titleTextView)
            val messageTextView: TextView = dialog.findViewById(R.id.messageTextView)
            messageTextView.visibility = View.GONE
            titleTextView.text = res?.getString(R.string.insert_sd_card_for_camera)
            positiveButton.text = resources.getString(R.string.dialog_ok)
            positiveButton.setOnClickListener(View.OnClickListener {
                try {
                    dialog.cancel()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                finish()
            })
            closeBtn.setOnClickListener {
                try {
                    dialog.cancel()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                finish()
            }
            try {
                dialog.show()
            } catch (bpe: Exception) {
                bpe.printStackTrace()
            }
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Stores the pending file path so the camera result can still find the photo if the activity
     * is destroyed while the camera is open.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("file_path", origImageFilePath)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // This runs after onCreate, which replaced the path with a fresh timestamped name, so it
        // puts back the path the camera was actually given.
        origImageFilePath = savedInstanceState.getString("file_path")
    }

    /**
     * Shows a title prompt that cannot be cancelled and ignores every key. Save starts the upload
     * with the typed text. Cancel and close skip saving and go straight to imageUploadCompleted,
     * which deletes the file and finishes.
     */
    private fun getImageTitleDialog(imageFilePath: String?) {
        val res = this.resources

        if (serviceOrderId != null) {
            try {
                dialog = Dialog(
                    this@CameraPhoto,
                    R.style.CustomDialogTheme
                )
                dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog?.setContentView(R.layout.add_note_picture_title_dialog1)
                dialog?.setCancelable(false)
                val positiveButton =
                    dialog?.findViewById<Button>(R.id.positiveButton)
                val negativeButton =
                    dialog?.findViewById<Button>(R.id.negativeButton)
                val titleMessage =
                    dialog?.findViewById<EditText>(R.id.notesEditText)
                val headerText =
                    dialog?.findViewById<TextView>(R.id.add_note_picture_headerText)
                val dialogText =
                    dialog?.findViewById<TextView>(R.id.enter_new_note_text)
                dialogText?.text = res.getString(R.string.enter_new_image_text)
                headerText?.text = res.getString(R.string.enter_image_title)
                headerText?.visibility = View.VISIBLE
                val closeBtn = dialog?.findViewById<ImageButton>(R.id.close_btn)
                titleMessage?.hint = res.getString(R.string.hint_picture_title)
                positiveButton?.text = res.getString(R.string.a_label_save)
                negativeButton?.text = res.getString(R.string.dialog_cancel)
                titleMessage?.isCursorVisible = true
                positiveButton?.setOnClickListener {
                    try {
                        dialog?.cancel()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    if (titleMessage != null) Utils.hideKeyboardEdittext(this@CameraPhoto, titleMessage);
                    if (!upload_flag) {
                        upload_flag = true
                        uploadFile(titleMessage?.text.toString())
                    }
                }
                // Cancel and close both end the flow without an upload.
                negativeButton?.setOnClickListener {if (titleMessage != null) Utils.hideKeyboardEdittext(this@CameraPhoto, titleMessage)
                    imageUploadCompleted()
                    dialog?.cancel() }
                closeBtn?.setOnClickListener {if (titleMessage != null) Utils.hideKeyboardEdittext(this@CameraPhoto, titleMessage)
                    imageUploadCompleted()
                    dialog?.cancel() }
                // swallow every key, including back, while the dialog is shown
                dialog?.setOnKeyListener { _, _, _ ->
                    true
                }
                dialog?.show()
            } catch (bpe: Exception) {
                bpe.printStackTrace()
                Log.d("Service Order", bpe.toString())
            }
        }
    }

    /**
     * Decodes in two passes. The first pass reads only the bounds; the second uses a sample size
     * from the 800x600 box. Returns null if the file is gone.
     */
    private fun getImageDecoded(path: String): Bitmap? {
        val f = File(path)
        if (!f.exists()) {
            return null
        }
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)

        val width = options.outWidth
        val height = options.outHeight
        // Example: 4000x3000 gives max(5, 5) = 5. BitmapFactory rounds this down to 4, giving
        // 1000x750. A 640x480 image gives 0, which decodes at full size.
        val sampleSize = Math.max(width / 800, height / 600)
        val bitMapOptions = BitmapFactory.Options()
        bitMapOptions.inSampleSize = sampleSize

        var image = BitmapFactory.decodeFile(path, bitMapOptions)
        // A missing tag yields ORIENTATION_NORMAL and a read error leaves 0. Both end in no
        // rotation.
        var exifOrientation = 0
        try {
            val imageExif = if (path != null) ExifInterface(path) else null
            exifOrientation = imageExif?.getAttributeInt(
                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL
            ) ?: 0
        } catch (err: IOException) {
            err.printStackTrace()
        }
        var orientation = 0

        // Only the three pure rotations are handled; flipped or transposed values fall through to
        // 0 degrees.
        when (exifOrientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> orientation = 90
            ExifInterface.ORIENTATION_ROTATE_180 -> orientation = 180
            ExifInterface.ORIENTATION_ROTATE_270 -> orientation = 270
        }

        // rotate the bitmap upright according to its EXIF orientation
        val matrix = Matrix()
        matrix.postRotate(orientation.toFloat())
        image = Bitmap.createBitmap(image, 0, 0, image.width, image.height, matrix, true)
        return image
    }

    /**
     * Rescales the upright bitmap so a landscape image is 1350 wide, or a portrait or square one
     * is 1800 high, keeping the aspect ratio. Example: 1000x750 gives scale 1.35, so 1350x1012;
     * 750x1000 gives 1.8, so 1350x1800. Smaller images are scaled up.
     */
    private fun compressImage(path: String) {
        val original = getImageDecoded(path) ?: return
        val width = original.width
        val height = original.height
        var scale = if (width > height) {
            val targetWidth = 1350
            targetWidth / width.toFloat()
        } else {
            val targetHeight = 1800
            targetHeight / height.toFloat()
        }
        val matrix = Matrix()
        matrix.postScale(scale, scale)
        val result = Bitmap.createBitmap(original, 0, 0, width, height, matrix, true)
        try {
            // Writes back over the same path at JPEG quality 95. The stream is closed by use after
            // the bitmap is written and recycled.
            FileOutputStream(path).use {
                result.compress(Bitmap.CompressFormat.JPEG, 95, it)
                result.recycle()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Item photos skip the title prompt and use the description passed in the intent.
        if (item_image_flag) {
            uploadFile(item_description)
        } else {
            getImageTitleDialog(origImageFilePath)
        }

    }

    /**
     * Runs on the thread pool executor rather than AsyncTask's serial default, so other queued
     * tasks do not hold it back. Does nothing when no path is set.
     */
    private fun uploadFile(imageTitle: String) {
        if (origImageFilePath != null) {
            uploadImageFileTask = UploadImageFileTask(this, imageTitle, origImageFilePath)
            uploadImageFileTask!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    /**
     * Deletes the captured file on both branches, whatever the stored id is. Plain photos finish
     * at once. Item photos set a preference and show a success message, finishing when it is
     * dismissed.
     */
    private fun imageUploadCompleted() {
        if (origImageFilePath != null) {
            println("**********Image id in device :" + imageIdInDevice)
            if (!imageIdInDevice.equals("0", ignoreCase = true)) {
                println("*******Deleting :" + File(origImageFilePath!!).delete())
            } else {
                println("*******Deleting :" + File(origImageFilePath!!).delete())
            }
        }
        if (!item_image_flag) {
            finish()
        } else {
            cacheData?.writeBooleanPreference("img_status_unableStartComplete", true)
            val responseTitle: String? = res?.getString(R.string.success)
            val errorMessage: String? = res?.getString(R.string.uploaded_image_text)
            Utils.showErrorMessageListenerCamera(this, responseTitle, errorMessage) { finish() }
        }
    }

    /**
     * Any other request code shows an error and closes. A cancelled camera, or a missing output
     * file, closes silently. Any exception in the processing also finishes the activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            if (requestCode != CAMERA_PIC_REQUEST) {
                Toast.makeText(applicationContext, R.string.unable_to_take_picture, Toast.LENGTH_SHORT).show()
                finish()
                return
            }

            // The user backed out of the camera.
            if (resultCode == Activity.RESULT_CANCELED) {
                finish()
                return
            } else {
                if (!File(origImageFilePath!!).exists()) {
                    finish()
                    return
                }
                // Read before compression starts, so it reflects the media store right after
                // capture.
                imageIdInDevice = getLastImageId()
                compressImage(origImageFilePath!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            finish()
        }

    }

    /**
     * Sorts all external images by _ID descending, so the first row holds the largest id. Returns
     * "0" when the query fails, returns no cursor, or the cursor is empty.
     */
    private fun getLastImageId(): String {
        var imageId = "0"
        val imageColumns = arrayOf(MediaStore.Images.Media._ID)
        val imageOrderBy = MediaStore.Images.Media._ID + " DESC"
        var imageCursor: Cursor? = null
        try {
            val context = CacheData.instance!!.applicationContext
            imageCursor = context.contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns,
                null, null, imageOrderBy
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (imageCursor != null && imageCursor.moveToFirst()) {
            val id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID))
            imageId = id.toString() + ""
        }
        imageCursor?.close()
        return imageId
    }

    /**
     * Shows the progress dialog while work runs. doInBackground returns 1 when a cache copy path
     * exists and 0 otherwise, and onPostExecute acts on that value.
     */
    inner class UploadImageFileTask(var context: Context, var imageTitle: String?, var imageFilePath: String?) : AsyncTask<String, Void, Int>() {
        override fun onPreExecute() {
            // show custom progress dialog
            customProgressDialogCamera.start(getString(R.string.dialog_updating))
        }

        /**
         * Runs in place of onPostExecute after onBackPressed cancels the task, closing the
         * progress dialog and the activity.
         */
        override fun onCancelled() {
            customProgressDialogCamera.stop()
            this@CameraPhoto.finish()
        }

        override fun doInBackground(vararg params: String): Int? {
            var result = 1
            val mediaManager = MediaManager()
            mediaManager.writeFileToCache(imageFilePath)
            // The buffer stores this cache copy's path, not origImageFilePath, which
            // imageUploadCompleted deletes later.
            val cacheFilePath: String? = mediaManager.getCacheFilePath(imageFilePath)
            if (cacheFilePath != null) {
                // Both branches do the same save; the second first creates a manager when none
                // exists.
                if (serviceOrderManager != null) {
                    if (serviceOrder == null) {
                        serviceOrder = serviceOrderManager?.getServiceOrder(order_id)
                    }
                    if (serviceOrder != null) {
                        serviceOrderManager?.saveImagesInBuffer(serviceOrderId, serviceOrder?.number, imageTitle, cacheFilePath, lat, lon, "image/jpeg", serviceOrder?.dtdl_order_id, serviceOrder?.code, serviceOrder?.host_url, "")
                    }
                } else {
                    serviceOrderManager = ServiceOrderManager(this@CameraPhoto)
                    if (serviceOrder == null) {
                        serviceOrder = serviceOrderManager?.getServiceOrder(order_id)
                    }
                    if (serviceOrder != null) {
                        serviceOrderManager?.saveImagesInBuffer(serviceOrderId, serviceOrder?.number, imageTitle, cacheFilePath, lat, lon, "image/jpeg", serviceOrder?.dtdl_order_id, serviceOrder?.code, serviceOrder?.host_url, "")
                    }
                }
                // Sends action "image", or "signature_line_item_image" when the intent has that
                // extra. The broadcast is limited to this app's package, and the same intent is
                // also set as the activity result.
                if (item_image_flag) {
                    runOnUiThread {
                        var type = "image"
                        if (intent.extras != null) {
                            if (intent.extras!!.containsKey("signature_line_item")) {
                                type = "signature_line_item_image"
                            }
                        }
                        val callback = Intent(type)
                        callback.setPackage(context.packageName)
                        setResult(Activity.RESULT_OK, callback)
                        sendBroadcast(callback)
                    }
                }
                runOnUiThread {
                    result = 1
                }
                // The count adds one for the new photo. Example: a null images list gives 0 and an
                // empty list gives 1, both below 2, so the score is raised. One existing image
                // gives 2, and the score is raised only while Utils.score is 0.0.
                if (serviceOrder != null) {
                    var imageCount: Int = 0;
                    if (serviceOrder!!.images != null) {
                        imageCount = serviceOrder!!.images!!.size + 1
                    }
                    if (imageCount < 2) {
                        Utils.increaseDriveScore(serviceOrder, "picture_taken")
                    } else {
                        if (serviceOrder != null && Utils.score == 0.0) {
                            Utils.increaseDriveScore(serviceOrder, "picture_taken")
                        }
                    }
                }
            } else {
                result = 0
            }
            return result
        }

        override fun onPostExecute(response: Int) {
            customProgressDialogCamera.stop()
            if (response == 1) {
                runOnUiThread {

                    imageUploadCompleted()
                }
            } else {
                // Reached when no cache path was produced; the photo is not saved and the activity
                // closes.
                Toast.makeText(applicationContext, res?.getString(R.string.saving_image_error), Toast.LENGTH_LONG).show()
                finish()
            }
        }
    }

    /**
     * With no task, back just closes. A running task is cancelled, and onCancelled closes the
     * activity. A task that is pending or finished makes back do nothing.
     */
    override fun onBackPressed() {
        if (uploadImageFileTask == null) {
            finish()
        } else {
            val status = uploadImageFileTask!!.status
            if (status == AsyncTask.Status.RUNNING) {
                uploadImageFileTask!!.cancel(true)
            }
        }
    }

    companion object {

        private val REQUEST_CODE_EDIT_PHOTO = 1338
    }
}
