/*
 * An Activity that takes a file URI returned to onActivityResult, asks the user for a title, and
 * then hands the file to a background task. That task copies the file into a cache through
 * MediaManager and queues it with ServiceOrderManager as "video/mp4" for the current service
 * order. Control runs from onActivityResult to getImageTitleDialog, then uploadFile, then
 * UploadVideoFileTask, and finally imageUploadCompleted. That last step deletes the local file and
 * either finishes or shows a confirmation dialog. The Activity and its inner task share
 * origVideoFilePath, serviceOrder, serviceOrderManager and the flags. The file path is kept across
 * recreation under the bundle key "file_path".
 */
package com.caldetia.servicemanager

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.os.AsyncTask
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
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderManager

import java.io.File
import java.util.Date

class VideoCapturing : Activity() {
    var dialog: Dialog? = null
    /**
     * Set only when the launching extras contain an "item" key. It decides whether a result
     * broadcast is sent after saving, and whether completion finishes at once or first shows a
     * confirmation dialog.
     */
    private var item_image_flag: Boolean = false
    private var res: Resources? = null
    private lateinit var customProgressDialog: CustomProgressDialog
    var origVideoFilePath: String? = null

    /**
     * Copied from order_id only when that extra is non-null. The title dialog is shown only when
     * this is set.
     */
    private var serviceOrderId: String? = null
    var order_id: String? = null
    var lat: Double = 0.toDouble()
    var lon: Double = 0.toDouble()

    private var serviceOrderManager: ServiceOrderManager? = null
    var serviceOrder: ServiceOrder? = null

    private var restored: Boolean = false
    /**
     * Set on the first Save tap so a second tap cannot start another upload. It is never cleared,
     * so this instance uploads at most once.
     */
    private var upload_flag: Boolean = false
    var imageIdInDevice: String = ""
    private var item_description: String? = ""
    var cacheData: CacheData? = null

    /**
     * Kept so that onBackPressed can cancel a running upload.
     */
    private var uploadVideoFileTask: UploadVideoFileTask? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.camera_photo)
        res = resources
        // A non-null bundle means the Activity is being recreated, so the earlier file path is
        // restored.
        if (savedInstanceState != null) {
            origVideoFilePath = savedInstanceState!!.getString("file_path")
            restored = true
        }
        // The Application object must be a CacheData; any other Application class makes this cast
        // throw.
        cacheData = application as CacheData

        val extras = intent.extras
        serviceOrderManager = ServiceOrderManager(this)

        if (extras != null) {
            order_id = extras!!.getString("order_id")
            if (order_id != null) {
                serviceOrderId = order_id
                serviceOrder = serviceOrderManager?.getServiceOrder(serviceOrderId)
            }

            lat = extras!!.getDouble("lat")
            lon = extras!!.getDouble("lon")
            // Only the key's presence is checked, so an "item" extra with a null value still marks
            // this as an item upload.
            if (extras!!.containsKey("item")) {
                item_image_flag = true
                item_description = extras!!.getString("item")
            }
        }

        customProgressDialog = CustomProgressDialog(this)

        val state = Environment.getExternalStorageState()

        // Only MEDIA_MOUNTED counts as writable. A read-only mount or missing storage falls
        // through to the alert dialog.
        val isStorageWritable = Environment.MEDIA_MOUNTED == state

        if (isStorageWritable) {
            // Create the cache folder if it doesn't exist
            val imageFolder = CacheData.getInstance().externalCacheDir?.absolutePath + "/dispatchtrack/"

            val cache = File(imageFolder)

            // mkdirs also creates any missing parent directories.
            if (!cache.exists()) {
                cache.mkdirs()
            }

            val timeStamp = Date().getTime().toString()

            origVideoFilePath = imageFolder

            val uri = Uri.fromFile(File(origVideoFilePath))
        } else {
            // Alert the user to insert a storage device
            val dialog = Dialog(this, R.style.CustomDialogTheme)

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

            dialog.setContentView(R.layout.single_button_dialog_with_close)
            dialog.setCancelable(true)

            val okButton = dialog.findViewById(R.id.positiveButton) as Button
            val closeBtn = dialog.findViewById(R.id.close_btn) as ImageButton
            val headerText = dialog.findViewById(R.id.titleTextView) as TextView
            headerText.text = res?.getString(R.string.insert_sd_card_for_camera)
            val messageText = dialog.findViewById(R.id.messageTextView) as TextView
            messageText.visibility = View.GONE

            okButton.text = resources.getString(R.string.dialog_ok)
            // OK closes the dialog and the Activity; the close button below only dismisses the
            // dialog and leaves the Activity open.
            okButton.setOnClickListener {
                dialog.cancel()

                this@VideoCapturing.finish()
            }

            closeBtn.setOnClickListener { dialog.cancel() }

            dialog.show()
        }

    }

    override fun onStart() {
        super.onStart()

    }

    override fun onStop() {
        super.onStop()

    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

    }

    override fun onDestroy() {
        super.onDestroy()

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Without this, a path chosen before a rotation or process kill would be lost when
        // onActivityResult runs after recreation.
        outState.putString("file_path", origVideoFilePath)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        origVideoFilePath = savedInstanceState.getString("file_path")
    }

    private fun getImageTitleDialog(imgFilePath: String) {

        val resources = resources
        // With no service order id, no dialog is built, so nothing further happens and the
        // Activity stays open.
        if (serviceOrderId != null) {
            try {
                dialog = Dialog(this, android.R.style.Theme_Light)
                dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)

                dialog!!.setContentView(R.layout.add_note_picture_title_dialog)
                dialog!!.setCancelable(false)

                val okButton = dialog!!.findViewById(R.id.add_note_picture_okButton) as Button
                val cancelButton = dialog!!.findViewById(R.id.add_note_picture_cancelButton) as Button

                val editText = dialog!!.findViewById(R.id.add_note_picture_edit_text) as EditText
                val title = dialog!!.findViewById(R.id.add_note_picture_headerText) as TextView

                title.setText(resources.getString(R.string.enter_video_title))
                title.visibility = View.VISIBLE

                val closeImg = dialog!!.findViewById(R.id.add_note_picture_dialog_close) as ImageView

                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

                okButton.text = resources.getString(R.string.a_label_save)
                cancelButton.text = resources.getString(R.string.dialog_cancel)

                // Hides the keyboard before the upload starts. The upload_flag check makes
                // repeated taps harmless.
                okButton.setOnClickListener {
                    dialog?.cancel()
                    imm.hideSoftInputFromWindow(editText.windowToken, 0)
                    if (!upload_flag) {
                        upload_flag = true
                        uploadFile(editText.text.toString())
                    }
                }

                // Cancel is routed through the completion path. The local file is deleted and the
                // Activity finishes or confirms exactly as after a save, but no upload takes
                // place.
                cancelButton.setOnClickListener {
                    imm.hideSoftInputFromWindow(editText.windowToken, 0)
                    imageUploadCompleted()
                    dialog?.cancel()
                }

                closeImg.setOnClickListener {
                    imm.hideSoftInputFromWindow(editText.windowToken, 0)
                    imageUploadCompleted()
                    dialog?.cancel()
                }

                // Back is swallowed, so the dialog, which is also non-cancelable, can be left only
                // through Save, Cancel or the close icon.
                dialog!!.setOnKeyListener { dialog, keyCode, event ->
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return@setOnKeyListener true
                    } else
                        return@setOnKeyListener false
                }

                dialog!!.show()
            } catch (e: Exception) {
                e.printStackTrace()
                Log.d("Service Order", e.toString())
            }

        }
    }

    /**
     * Also used for the success confirmation. Both the OK button and the close icon finish the
     * Activity.
     */
    private fun showErrorMessage(context: Context, title: String?, message: String?) {
        val dialog = Dialog(context, android.R.style.Theme_Light)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.login_failed_dialog)
        // This overrides the earlier setCancelable(false), but the key listener below still
        // consumes Back.
        dialog.setCancelable(true)
        val dialog_ok_btn = dialog.findViewById(R.id.login_failed_ok_button) as Button

        val header_text = dialog.findViewById(R.id.login_failed_dialog_header_text) as TextView
        val msg_text = dialog.findViewById(R.id.login_failed_dialog_msg_text) as TextView
        val closeImg = dialog.findViewById(R.id.login_failed_dialog_close) as ImageView

        header_text.text = title
        msg_text.text = message

        dialog_ok_btn.setOnClickListener { v ->
            dialog.cancel()
            this@VideoCapturing.finish()
        }
        closeImg.setOnClickListener {
            dialog.cancel()
            this@VideoCapturing.finish()
        }
        // Consume every key so the dialog can only be closed by its buttons
        dialog.setOnKeyListener { dialog, keyCode, event -> true }

        dialog.show()
    }

    private fun uploadFile(imageTitle: String) {
        // Without a path no task is created. Because upload_flag is already set, Save cannot
        // retry.
        if (origVideoFilePath != null) {
            uploadVideoFileTask = UploadVideoFileTask(this, imageTitle, origVideoFilePath!!)
            uploadVideoFileTask!!.execute()
        }
    }

    /**
     * Deletes the local file on both branches; imageIdInDevice only changes what gets logged.
     * Plain uploads then finish at once. Item uploads store a preference flag and show a dialog
     * that finishes the Activity when it is dismissed.
     */
    private fun imageUploadCompleted() {
        if (origVideoFilePath != null) {
            println("**********Image id in device :" + imageIdInDevice)
            if (imageIdInDevice.equals("0", ignoreCase = true)) {
                File(origVideoFilePath).delete()
            } else {
                val isDeleted = File(origVideoFilePath).delete()
                println("*******Deleting :" + isDeleted)
            }
        }
        if (!item_image_flag) {
            finish()
        } else {
            cacheData?.writeBooleanPreference("img_status_unableStartComplete", true)
            showErrorMessage(this, res?.getString(R.string.image_uploaded), res?.getString(R.string.uploaded_image_text))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result other than RESULT_OK, such as a user cancel, ends the Activity without asking
        // for a title.
        if (resultCode != Activity.RESULT_OK) {
            finish()
            return
        }

        origVideoFilePath = data?.dataString
        // A null data string leaves the Activity open with no dialog.
        if (origVideoFilePath == null) {
            return
        }
        origVideoFilePath = origVideoFilePath!!.replace("file://", "")

        getImageTitleDialog(origVideoFilePath!!)
    }

    /**
     * Once a task exists, Back never finishes directly. A running task is cancelled and its
     * onCancelled finishes the Activity. A task that has already finished leaves Back with no
     * effect.
     */
    override fun onBackPressed() {
        if (uploadVideoFileTask == null) {
            finish()
        } else {
            if (uploadVideoFileTask!!.getStatus() === AsyncTask.Status.RUNNING) {
                uploadVideoFileTask!!.cancel(true)
            }
        }
    }

    /**
     * Deletes the MediaStore image row whose _id matches the argument; the Audio column constant
     * resolves to the same "_id" name. The result is the number of rows removed.
     */
    fun deleteImageFromDevice(lastImageId: String) {
        val result = CacheData.getInstance().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media._ID + "=?", arrayOf(lastImageId))
        println("*****getting number of columns deleted :" + result)

    }


    /**
     * Reads and writes the outer Activity's fields from the background thread, including
     * serviceOrder and serviceOrderManager.
     */
    private inner class UploadVideoFileTask(internal var context: Context, internal var imageTitle: String, internal var imageFilePath: String) : AsyncTask<String, Void, Int>() {

        override fun onPreExecute() {
            customProgressDialog.start(getString(R.string.dialog_updating))
        }

        /**
         * Runs in place of onPostExecute after cancel(true), so it must stop the progress dialog
         * and close the Activity itself.
         */
        override fun onCancelled() {
            customProgressDialog.stop()
            this@VideoCapturing.finish()
        }

        override fun doInBackground(vararg params: String): Int? {
            // A one-element array so that a lambda can write to it. It starts at 1 and becomes 0
            // only when no cached path is available.
            val resultFlag = intArrayOf(1)
            val mediaManager = MediaManager()
            // The file is first written to the cache and then looked up by its original path. A
            // null lookup is treated as failure.
            mediaManager.writeFileToCache(imageFilePath)
            val cachedFilePath = mediaManager.getCacheFilePath(imageFilePath)

            if (cachedFilePath != null) {
                // Both branches make the same save. This one first creates a manager when none
                // exists yet.
                if (serviceOrderManager != null) {
                    if (serviceOrder == null) {
                        serviceOrder = serviceOrderManager?.getServiceOrder(order_id)
                    }

                    if (null != serviceOrderManager) {
                        serviceOrderManager!!.saveImagesInBuffer(serviceOrderId, serviceOrder?.number,
                                imageTitle, cachedFilePath, lat, lon, "video/mp4",
                                serviceOrder?.dtdl_order_id,
                                serviceOrder?.code, serviceOrder?.host_url, "")

                    }

                } else {
                    serviceOrderManager = ServiceOrderManager(this@VideoCapturing)
                    if (serviceOrder == null) {
                        serviceOrder = serviceOrderManager?.getServiceOrder(order_id)
                    }

                    if (null != serviceOrderManager) {
                        serviceOrderManager!!.saveImagesInBuffer(serviceOrderId, serviceOrder?.number,
                                imageTitle, cachedFilePath, lat, lon, "video/mp4",
                                serviceOrder?.dtdl_order_id,
                                serviceOrder?.code, serviceOrder?.host_url, "")

                    }

                }

                // item_image_flag is only set when extras existed, so the extras!! below holds.
                // The broadcast action depends on whether a "signature_line_item" extra was
                // present. The same intent is set as the Activity result and is limited to this
                // app's package.
                if (item_image_flag) {
                    runOnUiThread {
                        val intent: Intent
                        var extras = getIntent().getExtras()
                        if (extras!!.containsKey("signature_line_item")) {
                            intent = Intent("signature_line_item_image")
                        } else {
                            intent = Intent("image")
                        }
                        setResult(RESULT_OK, intent)
                        intent.setPackage(context.getPackageName())
                        sendBroadcast(intent)
                    }
                }
                runOnUiThread {
                    resultFlag[0] = 1
                }
                // Adds "picture_taken" to the drive score for the order; this happens only on the
                // success path.
                Utils.increaseDriveScore(serviceOrder, "picture_taken")
            } else {
                resultFlag[0] = 0
            }
            return resultFlag[0]
        }

        override fun onPostExecute(result: Int?) {
            customProgressDialog.stop()
            // Result 1 runs the completion path. Result 0 shows an error toast and closes the
            // Activity, leaving the local file in place.
            if (result!! == 1) {
                runOnUiThread { this@VideoCapturing.imageUploadCompleted() }
            } else {
                Toast.makeText(getApplicationContext(), res?.getString(R.string.saving_image_error), Toast.LENGTH_LONG).show()
                this@VideoCapturing.finish()
            }
        }

    }

    companion object {

        private val RC_VIDEO = 101
        private val BR_4_MBPS = 1024 * 1024 * 2
    }


}
