/*
 * Launches the camera app to save a photo to a timestamped JPEG under the external cache
 * directory. When the photo comes back, it rewrites the file upright according to its EXIF
 * orientation and returns the file path as the "path" result extra. The file path is kept in
 * origImageFilePath and saved across recreation, so onActivityResult can find the file even if the
 * activity was destroyed while the camera ran. The camera is launched only on first creation, when
 * there is no saved state. A second path, captureImageOutputUri and getPickImageResultUri, keeps a
 * shared fileUri in the companion object.
 */
package com.caldetia.servicemanager

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.Window
import android.widget.Toast

import androidx.core.content.FileProvider

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Scan_Image : ServiceOrderBase() {
    var origImageFilePath: String? = null
    /**
     * Bundle key under which origImageFilePath is saved and restored.
     */
    private val path = "PATH"

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(path, origImageFilePath)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        origImageFilePath = savedInstanceState.getString(path)
    }

    @SuppressLint("QueryPermissionsNeeded")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A non-null state means the activity is being recreated after the camera was launched, so
        // it must not launch again.
        if (savedInstanceState == null) {
            val state = Environment.getExternalStorageState()
            if (state == Environment.MEDIA_MOUNTED) {
                val packageManager = packageManager

                val applications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
                var cameraPackage: String? = null
                for (i in applications.indices) {
                    // Only system apps are checked. The loop stops at the first label or
                    // package-name match.
                    if (applications[i].flags and ApplicationInfo.FLAG_SYSTEM == ApplicationInfo.FLAG_SYSTEM) {
                        Log.d("TAG", "Installed Applications  : " + applications[i].loadLabel(packageManager))
                        Log.d("TAG", "package name  : " + applications[i].packageName)
                        if (applications[i].loadLabel(packageManager)
                                        .toString().equals(resources.getString(R.string.camera), ignoreCase = true)
                                || applications[i].loadLabel(packageManager)
                                        .toString().equals(resources.getString(R.string.camera_new), ignoreCase = true)) {
                            cameraPackage = applications[i].packageName
                            break
                        } else if (applications[i].packageName
                                        .equals("com.android.camera", ignoreCase = true) || applications[i]
                                        .packageName.equals("com.thundersoft.ucam", ignoreCase = true)) {
                            cameraPackage = applications[i].packageName
                            break
                        }
                    }
                }

                // The "!!" throws if the cache directory is unavailable; mkdirs creates the
                // dispatchtrack folder on first use.
                val cExternalPath = CacheData.getInstance().externalCacheDir!!.absolutePath
                val folderPath = "$cExternalPath/dispatchtrack/"
                val folder = File(folderPath)
                if (!folder.exists()) {
                    folder.mkdirs()
                }
                // The name is the current time in milliseconds, so each capture gets a new file
                // unless two start in the same millisecond.
                origImageFilePath = folderPath + Date().time + ".jpg"
                val file = File(origImageFilePath!!)
                val outputFileUri = Uri.fromFile(file)
                if (outputFileUri != null) {
                    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    FileProvider.getUriForFile(this@Scan_Image, applicationContext.packageName + ".provider", file))
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    } else {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file))
                    }
                    // Request code 200 is the one onActivityResult checks.
                    if (intent.resolveActivity(packageManager) != null) {
                        startActivityForResult(intent, 200)
                    } else {
                        // On Android 11 and later, package-visibility rules can make
                        // resolveActivity return null even when a camera exists, so the intent is
                        // started anyway. On older versions the activity finishes with no result.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                            startActivityForResult(intent, 200)
                        } else {
                            finish()
                        }
                    }
                }
            } else {
                // Storage is not mounted: the message shows the current state, and dismissing the
                // alert finishes the activity.
                val alert = AlertDialog.Builder(this)
                alert.setMessage(("""
    External Storeage (SD Card) is required.
    
    Current state: """ + state + """
    """).trimIndent())
                alert.setCancelable(true)
                alert.setOnDismissListener { finish() }
                alert.create().show()
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK) {
                val imageFile = File(origImageFilePath!!)
                val from = imageFile.absolutePath
                // Stays 0 if EXIF cannot be read or reports any other orientation, and rotating by
                // 0 keeps the image as it is.
                var rotate = 0
                try {
                    val ei = ExifInterface(imageFile.absolutePath)
                    val orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)

                    when (orientation) {
                        // Example: ORIENTATION_ROTATE_90 gives rotate = 90, so a 4000x3000 capture
                        // is rewritten as a 3000x4000 bitmap.
                        ExifInterface.ORIENTATION_ROTATE_90 -> rotate = 90
                        ExifInterface.ORIENTATION_ROTATE_180 -> rotate = 180
                        ExifInterface.ORIENTATION_ROTATE_270 -> rotate = 270
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                val bitmap = BitmapFactory.decodeFile(origImageFilePath)
                val matrix = Matrix()
                matrix.postRotate(rotate.toFloat())
                val rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                try {
                    // Overwrites the original file at quality 100. Bitmap.compress writes no EXIF
                    // data, so the orientation tag is gone and the pixels themselves are upright.
                    FileOutputStream(imageFile).use { out ->
                        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                        out.flush()
                        out.close()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A failed write returns RESULT_CANCELED rather than a path to a file that may
                    // be partly written.
                    setResult(Activity.RESULT_CANCELED, Intent())
                    finish()
                    return
                }

                val cameraIntent = Intent()
                // from was taken before the rewrite, but it names the same file, so the caller
                // receives the rotated image.
                cameraIntent.putExtra("path", "" + from)
                setResult(Activity.RESULT_OK, cameraIntent)
                finish()
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(applicationContext, "User cancelled image capture",
                        Toast.LENGTH_SHORT).show()

                setResult(RESULT_CANCELED, Intent())
                finish()
            }

        }
    }

    /**
     * Each read creates the DTD folder under the external cache directory if needed and returns
     * null if that fails. Otherwise it builds a new IMG_yyyyMMdd_HHmmss.jpg name and stores the
     * file in both filePath and fileUri before returning its URI.
     */
    private val captureImageOutputUri: Uri?
        get() {
            var outputFileUri: Uri? = null
            val getImage = File(CacheData.getInstance().externalCacheDir, IMAGE_DIRECTORY_NAME)
            if (!getImage.exists() && !getImage.mkdirs()) {
                run {
                    Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create $IMAGE_DIRECTORY_NAME directory")
                }
                return null
            }

            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            val file = File(getImage.path + File.separator + "IMG_" + timeStamp + ".jpg")
            filePath = file
            outputFileUri = Uri.fromFile(file)
            fileUri = Uri.fromFile(file)

            return outputFileUri
        }

    /**
     * Get URI to image received from capture by camera.
     *
     * @param data the returned data of the activity result
     */
    fun getPickImageResultUri(data: Intent?): Uri? {
        // Null data counts as a camera result, because camera apps given EXTRA_OUTPUT often return
        // no intent. A non-null intent counts as one only if its action is ACTION_IMAGE_CAPTURE;
        // otherwise its data URI is returned.
        var isCamera = true
        if (data != null) {
            val action = data.action
            isCamera = action != null && action == MediaStore.ACTION_IMAGE_CAPTURE
        }
        return if (isCamera) fileUri else data?.data
    }

    companion object {

        private const val IMAGE_DIRECTORY_NAME = "DTD"
        private const val DEFAULT_ASPECT_RATIO_VALUES = 20
        /**
         * Kept in the companion object, so the value is shared by every instance and survives
         * activity recreation within the process.
         */
        private var filePath: File? = null
        var fileUri: Uri? = null
    }

    /**
     * Empty, so the back key does nothing while this activity waits for the camera result.
     */
    override fun onBackPressed() {
    }

}
