/*
 * Runs a document-capture flow for one service order. On start it opens Scan_Image, then shrinks
 * and EXIF-rotates the returned photo in place and passes it to ImageScannerActivity. Finally it
 * shows the result, asks for a title and queues the file for the order in a background task.
 * Request code 2 marks the Scan_Image round and code 3 the ImageScannerActivity round, so
 * onActivityResult chains them in that order. Before upload, each image file is rewritten on disk
 * twice: first rotated at a subsampled size, then rescaled. The fields serviceOrder,
 * serviceOrderManager, lat and lon are set in onCreate and read again by the upload task.
 */
package com.caldetia.servicemanager

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.ExifInterface
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.text.InputFilter
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderManager

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale

class DocScanScreen : Activity() {

    private var backbtn: ImageButton? = null
    /**
     * Only read in onCreate, to decide whether the stop number is shown.
     */
    var cacheData: CacheData? = null
    /**
     * Assigned in onCreate before any result can arrive, and shared by the delayed result handlers
     * and the upload task.
     */
    private lateinit var customProgressDialog: CustomProgressDialog
    var dialog: Dialog? = null
    private var donebtn: Button? = null
    /**
     * Taken from the launching intent and attached to every document saved for this order.
     */
    var lat = 0.0
    var lon = 0.0
    private var nxtpagebtn: Button? = null
    private var orderDescription: TextView? = null
    private var orderTitle: TextView? = null
    /**
     * Lookup key for the order; serviceOrderId copies it only when it is non-null and is the id
     * passed to saveDocumentInBuffer.
     */
    var order_id: String? = null
    private var scanImageView: ImageView? = null
    /**
     * Loaded in onCreate and reloaded by the upload task if it is still null there.
     */
    var serviceOrder: ServiceOrder? = null
    private var serviceOrderId: String? = null
    private var serviceOrderManager: ServiceOrderManager? = null
    private var stopNumber: TextView? = null
    private var titleview: TextView? = null
    /**
     * Holds the most recently started upload; each title confirmation starts a new task.
     */
    private var uploadImageFileTask: UploadImageFileTask? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.doc_scan_screen)
        // Views are looked up with nullable casts, so every later use goes through a null check or
        // safe call.
        scanImageView = findViewById<View>(R.id.scanImage) as ImageView?
        nxtpagebtn = findViewById<View>(R.id.nxtpagebtn) as Button?
        donebtn = findViewById<View>(R.id.donebtn) as Button?
        backbtn = findViewById<View>(R.id.backButton) as ImageButton?
        titleview = findViewById<View>(R.id.title) as TextView?
        titleview?.visibility = View.INVISIBLE
        cacheData = CacheData()
        customProgressDialog = CustomProgressDialog(this)
        // The stop number is hidden when customer pickup is enabled in the cached settings.
        stopNumber = findViewById<View>(R.id.stopNumber) as TextView?
        if (cacheData != null && cacheData!!.enableCustomerPickup) {
            stopNumber?.visibility = View.GONE
        }
        orderTitle = findViewById<View>(R.id.order_title) as TextView?
        orderDescription = findViewById<View>(R.id.order_description) as TextView?
        val extras = intent.extras
        // The manager must exist before the order lookup below; the upload task recreates it if it
        // is ever null.
        serviceOrderManager = ServiceOrderManager(this)
        if (extras != null) {
            order_id = extras.getString("order_id")
            if (order_id != null) {
                serviceOrderId = order_id
            }
        }
        if (serviceOrderManager != null) {
            if (serviceOrder == null) {
                serviceOrder = serviceOrderManager!!.getServiceOrder(order_id)
            }
            if (stopNumber != null) {
                // If no order was found, the safe call yields null and toString shows it as text.
                stopNumber!!.text = serviceOrder?.stop_number.toString()
            }
            if (orderTitle != null) {
                val title = serviceOrder?.client?.uppercase(Locale.ROOT)
                orderTitle!!.text = title
            }
            if (orderDescription != null) {
                var serviceType: String? = null
                if (serviceOrder?.serviceOrderType != null) {
                    serviceType = serviceOrder!!.serviceOrderType?.uppercase(Locale.ROOT)
                }
                // Built as number, a dash, then the uppercased service type.
                val orderDescription = serviceOrder?.number + " - " + serviceType
                this.orderDescription!!.text = orderDescription
            }
        }
        // Extras are dereferenced with !!, so the launching intent must carry extras holding the
        // coordinates.
        lat = extras!!.getDouble("lat")
        lon = extras.getDouble("lon")
        // Capture starts right away, with no user action; the result comes back under request code
        // 2.
        var intent = Intent().setClass(this@DocScanScreen, Scan_Image::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivityForResult(intent, 2)
        // Each further page runs the same capture round, and the previous title is hidden until
        // the new one is chosen.
        nxtpagebtn?.setOnClickListener {
            titleview?.visibility = View.INVISIBLE
            intent = Intent().setClass(this@DocScanScreen, Scan_Image::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivityForResult(intent, 2)
        }
        donebtn?.setOnClickListener {
            finish()
        }
        backbtn?.setOnClickListener {
            finish()
        }
    }

    /**
     * Chains two rounds. Code 2 is the camera result and feeds code 3; code 3 is the scanner
     * result and leads to the title dialog.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2) {
            when (resultCode) {
                RESULT_OK -> {
                    Log.d("Before", "" + data?.getStringExtra("path"))
                    // Compression happens before the scanner runs, so ImageScannerActivity
                    // receives the already rotated and shrunk file at the same path.
                    compressImage(data?.getStringExtra("path"))
                    val latestImageFilePath = data?.getStringExtra("path")
                    Log.d("After", "" + latestImageFilePath)
                    val scannerIntent = Intent(this@DocScanScreen, ImageScannerActivity::class.java)
                    scannerIntent.putExtra("path", latestImageFilePath)
                    startActivityForResult(scannerIntent, 3)
                }
                // Cancelling a capture closes the whole screen, including a capture started by the
                // next page button.
                RESULT_CANCELED -> finish()
            }
        }
        if (requestCode == 3) {
            when (resultCode) {
                RESULT_OK -> {
                    val dialog_msg = getString(R.string.please_wait_text)
                    customProgressDialog.start(dialog_msg)
                    // The image display and title dialog wait five seconds while the progress
                    // dialog is shown, then the dialog is stopped.
                    Handler().postDelayed({
                        val imgPath = data?.getStringExtra("path")
                        Log.d("ImageCapture RESULT_OK ", "imgPath:::::" + imgPath)
                        val myUri = Uri.parse(imgPath)
                        scanImageView!!.setImageURI(myUri)
                        getImageTitleDialog(imgPath)
                        customProgressDialog.stop()
                    }, 5000)
                }
                // A cancelled scan that still returns data is handled like a success; without data
                // nothing happens and the screen stays open.
                RESULT_CANCELED -> {
                    val dialog_msg = getString(R.string.please_wait_text)
                    if (data != null) {
                        customProgressDialog.start(dialog_msg)
                        Handler().postDelayed(Runnable {
                            val imgPath = data.getStringExtra("path")
                            getImageTitleDialog(imgPath)
                            val myUri = Uri.parse(imgPath)
                            scanImageView!!.setImageURI(myUri)
                            Log.d("RESULT_CANCELED ", "imgPath:::::" + imgPath)
                            customProgressDialog.stop()
                        }, 5000)
                    }
                }
            }
        }
    }

    /**
     * Overwrites the file at the given path with a JPEG whose longer side is fitted to a fixed
     * size. It returns quietly when decoding fails.
     */
    private fun compressImage(latestImageFilePath: String?) {
        val originalBitmap: Bitmap? = getImageDecoded(latestImageFilePath)
        if (originalBitmap == null) {
            return
        }
        val width = originalBitmap.width
        val height = originalBitmap.height
        // Fit the longer side to 800 (landscape) or 600 (portrait)
        val scaledWidth = if (width > height) {
            800f
        } else {
            600f
        }
        val scaledHeight = if (width > height) {
            width.toFloat()
        } else {
            height.toFloat()
        }
        // For 1600x1200, the scale is 800/1600 = 0.5, giving 800x600. For 1200x1600, it is
        // 600/1600 = 0.375, giving 450x600. Square images take the portrait branch, and smaller
        // images are enlarged, e.g. 400x300 becomes 800x600.
        val scaleSize = scaledWidth / scaledHeight
        val oldMatrix = Matrix()
        oldMatrix.postScale(scaleSize, scaleSize)
        // Filtering is on, so the resampled pixels are smoothed rather than picked
        // nearest-neighbour.
        val compressedBitmap: Bitmap? = Bitmap.createBitmap(originalBitmap, 0, 0, width, height, oldMatrix, true)
        try {
            // The output replaces the source file at the same path at quality 95, after
            // getImageDecoded has already rewritten it once.
            val out = FileOutputStream(latestImageFilePath)
            compressedBitmap?.compress(Bitmap.CompressFormat.JPEG, 95, out)
            compressedBitmap?.recycle()
            originalBitmap.recycle()
            out.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Decodes in two passes: first only the bounds, then the pixels, subsampled so the image is
     * near 800x600. The result is rotated upright from its EXIF tag.
     */
    private fun getImageDecoded(imageFilePath: String?): Bitmap? {
        // Loading the file
        Log.d("FleetOps", "Loading file: $imageFilePath")
        // A null path throws here, before the existence check.
        val imgFile = File(imageFilePath!!)
        // Decode image size
        val o = BitmapFactory.Options()
        // Bounds-only decoding fills outWidth and outHeight without allocating pixel memory.
        o.inJustDecodeBounds = true
        var currImage: Bitmap? = null
        try {
            if (imgFile.exists()) {
                val fis = FileInputStream(imgFile)
                BitmapFactory.decodeStream(fis, null, o)
                fis.close()

                // Size of the final image
                val requiredWidth = 800
                val requiredHeight = 600
                // Current image size
                val imageWidth = o.outWidth
                val imageHeight = o.outHeight
                // Calculate the final scaling value
                val scale = Math.max(imageWidth / requiredWidth, imageHeight / requiredHeight)
                val o2 = BitmapFactory.Options()
                // Integer division is used. For 4000x3000, max(5, 5) = 5, and the decoder rounds
                // inSampleSize down to a power of two, 4, giving 1000x750. Images under 1600x1200
                // get 0 or 1 and decode at full size.
                o2.inSampleSize = scale
                Log.d("FleetOps", "Scaling the image: $scale")
                try {
                    // Decodes subsampled by the computed scale. An OutOfMemoryError here is
                    // caught and leaves currImage null.
                    currImage = FileInputStream(imgFile).use { BitmapFactory.decodeStream(it,
                            null, o2) }
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                } catch (e1: OutOfMemoryError) {
                    e1.printStackTrace()
                }

                if (currImage != null) {
                    // This call also rewrites the file on disk with the rotated pixels. A null
                    // drawable from a failed rotation makes the whole decode return null.
                    val finalDrawable = getFinalImageDrawable(currImage, imageFilePath)
                    currImage = if (finalDrawable != null) drawableToBitmap(finalDrawable) else null
                }
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }

        // Null when the file is missing, decoding fails or runs out of memory, or rotation fails.
        return currImage
    }

    /**
     * Rotates the bitmap by the angle from the file's EXIF orientation and writes the rotated JPEG
     * back over the same path. It returns the rotated bitmap wrapped in a drawable, or null if
     * reading EXIF or rotating throws.
     */
    private fun getFinalImageDrawable(bmImg: Bitmap?, imageFilePath: String?): Drawable? {
        var bitmapdrawable: BitmapDrawable? = null
        var matrix: Matrix
        var bMapRotate: Bitmap? = null
        var oldOrientation: Float
        var orientation: Float
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = false
        options.inPurgeable = true
        val stream = ByteArrayOutputStream()
        bmImg!!.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        try {
            // Getting Exif data for orientation to know about the original
            // orientation needed for the image
            val ei = ExifInterface(imageFilePath!!)
            // Files without an orientation tag count as normal and get a zero rotation.
            oldOrientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL).toFloat()
            orientation = exifToDegrees(oldOrientation)

            // Rotating image
            matrix = Matrix()
            matrix.postRotate(orientation)
            // The copy is used only for its width and height; the rotation is taken from bmImg
            // itself.
            val bmap = Bitmap.createBitmap(bmImg)
            bMapRotate = Bitmap.createBitmap(bmImg, 0, 0, bmap.width, bmap.height, matrix,
                    true)
            try {
                // Bitmap.compress writes no EXIF orientation, so the rewritten file is stored
                // upright instead of relying on the tag. A failed write is logged, and the
                // drawable is still returned.
                val out = FileOutputStream(imageFilePath)
                bMapRotate!!.compress(Bitmap.CompressFormat.JPEG, 95, out)
                out.flush()
                out.close()
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            bitmapdrawable = BitmapDrawable(bMapRotate)
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        }

        return bitmapdrawable
    }

    /**
     * Shows a modal prompt for the document title. Every way of closing it starts exactly one
     * upload of imgPath: typed text on Save, the default title otherwise.
     */
    private fun getImageTitleDialog(imgPath: String?) {
        val resources = this@DocScanScreen.resources
        try {
            dialog = Dialog(this@DocScanScreen, R.style.CustomDialogTheme)
            dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog!!.setContentView(R.layout.add_note_picture_title_dialog1)
            // The dialog cannot be cancelled by touch, and the key listener below swallows Back,
            // so only its three buttons close it.
            dialog!!.setCancelable(false)
            val positiveBtn = dialog!!.findViewById<View>(R.id.positiveButton) as Button
            val negativeBtn = dialog!!.findViewById<View>(R.id.negativeButton) as Button
            val addnotesEditText = dialog!!.findViewById<View>(R.id.notesEditText) as EditText
            val headerText = dialog!!.findViewById<View>(R.id.add_note_picture_headerText) as TextView
            val subheaderText = dialog?.findViewById<View>(R.id.enter_new_note_text) as TextView?
            subheaderText?.text = resources.getString(R.string.enter_new_doc_text)
            headerText.text = resources.getString(R.string.enter_doc_title1)
            headerText.visibility = View.VISIBLE
            val close_btn = dialog!!.findViewById<View>(R.id.close_btn) as ImageButton
            addnotesEditText.hint = resources.getString(R.string.doc_hint)
            // Titles are capped at 100 characters.
            addnotesEditText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100))
            positiveBtn.text = resources.getString(R.string.a_label_save)
            negativeBtn.text = resources.getString(R.string.dialog_cancel)
            positiveBtn.setOnClickListener {
                dialog!!.cancel()
                Utils.hideKeyBoard(this@DocScanScreen)
                titleview!!.visibility = View.VISIBLE
                // Text is trimmed only for the emptiness test. The untrimmed text becomes the
                // title, so whitespace-only input falls back to the default title.
                if (addnotesEditText.text.toString().trim { it <= ' ' }.length > 0) {
                    titleview!!.text = "" + addnotesEditText.text
                    uploadFile("" + addnotesEditText.text, imgPath)
                } else {
                    titleview!!.setText(R.string.default_doc_title)
                    val default_doc_title = this@DocScanScreen.getString(R.string.default_doc_title)
                    uploadFile(default_doc_title, imgPath)
                }
            }
            negativeBtn.setOnClickListener {
                Utils.hideKeyBoard(this@DocScanScreen)
                titleview!!.visibility = View.VISIBLE
                titleview!!.setText(R.string.default_doc_title)
                val default_doc_title = this@DocScanScreen.getString(R.string.default_doc_title)
                uploadFile(default_doc_title, imgPath)
                dialog!!.cancel()
            }
            close_btn.setOnClickListener {
                Utils.hideKeyBoard(this@DocScanScreen)
                titleview!!.visibility = View.VISIBLE
                titleview!!.setText(R.string.default_doc_title)
                val default_doc_title = this@DocScanScreen.getString(R.string.default_doc_title)
                uploadFile(default_doc_title, imgPath)
                dialog!!.cancel()
            }

            dialog!!.setOnKeyListener(object : DialogInterface.OnKeyListener {
                override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                    // Consuming Back keeps the user from leaving without a title choice, which
                    // would skip the upload.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true
                    } else return false//pass on to be processed as normal
                }
            })
            dialog!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("Service Order", e.toString())
        }

    }

    /**
     * A null path starts no task, so the scanned image is shown but nothing is queued.
     */
    private fun uploadFile(imageTitle: String, imgPath: String?) {
        if (imgPath != null) {
            uploadImageFileTask = UploadImageFileTask(this@DocScanScreen, imageTitle, imgPath)
            uploadImageFileTask!!.execute()
        }
    }

    /**
     * Copies the image into the media cache off the main thread, then records it against the order
     * through saveDocumentInBuffer. The progress dialog covers the whole run.
     */
    private inner class UploadImageFileTask(var context: Context, var imageTitle: String, var imageFilePath: String) : AsyncTask<String, Void, Int>() {

        override fun onPreExecute() {
            customProgressDialog.start(getString(R.string.dialog_updating))
        }

        /**
         * Returns 0 when no cache path could be obtained and 1 otherwise, even when no order was
         * found and nothing was saved.
         */
        override fun doInBackground(vararg params: String): Int? {
            var successCode = 1
            val mm = MediaManager()
            // The cache path is requested after the write; a null path means the copy could not be
            // located and skips the save.
            mm.writeFileToCache(imageFilePath)
            val cachedFilePath = mm.getCacheFilePath(imageFilePath)
            if (cachedFilePath != null) {
                // Both branches look up the order lazily and save identically. The second branch
                // first recreates the manager when it is null.
                if (serviceOrderManager != null) {
                    if (serviceOrder == null) {
                        serviceOrder = if (serviceOrderManager != null) serviceOrderManager!!.getServiceOrder(order_id) else null
                    }

                    if (serviceOrder != null) {
                        if (serviceOrderManager != null)
                            // The record carries the order id, order number, chosen title, cached
                            // file path and the coordinates from the launching intent.
                            serviceOrderManager!!.saveDocumentInBuffer(serviceOrderId, serviceOrder!!.number, imageTitle, cachedFilePath, lat, lon)
                    }
                } else {
                    serviceOrderManager = ServiceOrderManager(this@DocScanScreen)
                    if (serviceOrder == null) {
                        serviceOrder = if (serviceOrderManager != null) serviceOrderManager!!.getServiceOrder(order_id) else null
                    }

                    if (serviceOrder != null) {
                        if (serviceOrderManager != null)
                            serviceOrderManager!!.saveDocumentInBuffer(serviceOrderId, serviceOrder!!.number, imageTitle, cachedFilePath, lat, lon)
                    }
                }
            } else {
                successCode = 0
            }
            return successCode
        }

        /**
         * The result code is ignored; the progress dialog is stopped whether or not the file was
         * cached.
         */
        override fun onPostExecute(s: Int) {
            customProgressDialog.stop()
        }
    }

    companion object {

        /**
         * Returns the backing bitmap of a BitmapDrawable directly, without copying. Any other
         * drawable is drawn into a new ARGB_8888 bitmap of its intrinsic size. A null drawable
         * throws.
         */
        fun drawableToBitmap(drawable: Drawable?): Bitmap {
            if (drawable is BitmapDrawable) {
                return drawable.bitmap
            }
            val bitmap = Bitmap.createBitmap(drawable!!.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)!!
            val canvas = Canvas(bitmap)
            // Bounds are set to the full canvas so the drawable fills the new bitmap exactly once.
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            return bitmap
        }

        //Converts exif orientation value to degrees
        private fun exifToDegrees(exifOrientation: Float): Float {
            // Only the three pure rotation values map to an angle. Mirrored, transposed, undefined
            // and normal values all give 0, so a flipped image is left unrotated. The comparison
            // is on floats because the caller converted the tag value.
            return if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90.toFloat()) {
                90f
            } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180.toFloat()) {
                180f
            } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270.toFloat()) {
                270f
            } else {
                0f
            }
        }
    }

}
