/*
 * Runs a signature-capture screen for one service order, which it loads through
 * ServiceOrderManager using the "order_id" intent extra. onCreate finds the views, wires the
 * buttons and calls updateData, which sets the image and note count badges. updateData also shows
 * either the drawing area or the stored signature image, depending on whether the order has a
 * non-empty signatureUrl. Accept writes the drawn bitmap to a private file, derives a path and
 * starts UploadImageFileTask. That task shows the shared progress dialog, uploads off the main
 * thread and, on SUCCESS, reloads the order, clears the drawing and calls updateData again. The
 * tab buttons pass the order's id to other screens by intent action and finish this one.
 */
package com.caldetia.servicemanager

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderManager

import java.io.FileNotFoundException
import java.io.IOException

class ServiceOrderCustomerSignatureView : AppCompatActivity() {
    /**
     * Gives the bitmap on accept; it is cleared by the Clear button and again after a successful
     * upload.
     */
    private var surfaceView: ServiceOrderCustomerSurfaceView? = null
    /**
     * Starts as an unshown dialog and is replaced by the one shown in onPreExecute; onPostExecute
     * and onDestroy cancel whichever one is current.
     */
    private var dialog: ProgressDialog? = null
    /**
     * Set only when the extras carry order_id; onPostExecute reloads the order with it.
     */
    private var serviceOrderId: String? = null

    private var acceptButton: Button? = null
    private var clearButton: Button? = null
    private var clearOldSignatureButton: Button? = null
    private var backButton: Button? = null

    private var detailButton: Button? = null
    private var notesButton: Button? = null
    private var imagesButton: Button? = null
    private var paymentButton: Button? = null
    private var servicesProvidedButton: Button? = null

    private var signatureSection: LinearLayout? = null
    private var currentSignatureSection: LinearLayout? = null
    private var signatureImageView: ImageView? = null

    private var res: Resources? = null
    private var serviceOrder: ServiceOrder? = null
    private var serviceOrderManager: ServiceOrderManager? = null
    private var imageFilePath: String? = null
    /**
     * Only the value "png" selects PNG in takeSignature; null or any other value keeps JPEG.
     */
    private var imageFormat: String? = null
    private var uploadImageFileTask: UploadImageFileTask? = null
    /**
     * setSignature uses it to load the stored signature image into signatureImageView on a
     * background thread.
     */
    var drawableManager: DrawableManager? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        window.setFormat(PixelFormat.TRANSLUCENT)
        setContentView(R.layout.customer_signature_view)
        res = resources
        surfaceView = findViewById<View>(
            R.id.signature_view_id
        ) as ServiceOrderCustomerSurfaceView
        dialog = ProgressDialog(this)
        clearButton = findViewById<View>(R.id.clear_button) as Button
        acceptButton = findViewById<View>(R.id.accept_button) as Button
        clearOldSignatureButton = findViewById<View>(R.id.clear_old_signature_button) as Button
        serviceOrderManager = ServiceOrderManager(this)
        signatureSection = findViewById<View>(R.id.signatureSection) as LinearLayout
        currentSignatureSection = findViewById<View>(R.id.currentSignatureSection) as LinearLayout
        signatureImageView = findViewById<View>(R.id.signatureImageView) as ImageView
        drawableManager = DrawableManager(this, "")
        val extras = this.intent.extras
        detailButton = findViewById<View>(R.id.details_button) as Button
        notesButton = findViewById<View>(R.id.notes_button) as Button
        imagesButton = findViewById<View>(R.id.images_button) as Button
        paymentButton = findViewById<View>(R.id.payment_button) as Button
        servicesProvidedButton = findViewById<View>(R.id.services_provided_button) as Button
        detailButton?.setOnClickListener(View.OnClickListener {
            detailsButtonClicked()
        })
        notesButton?.setOnClickListener(View.OnClickListener {
            notesButtonClicked()
        })
        imagesButton?.setOnClickListener(View.OnClickListener {
            imagesButtonClicked()
        })
        paymentButton?.setOnClickListener(View.OnClickListener {
            paymentButtonClicked()
        })
        servicesProvidedButton?.setOnClickListener(View.OnClickListener {
            servicesProvidedButtonClicked()
        })
        clearButton?.setOnClickListener(View.OnClickListener {
            run {
                surfaceView?.doClear()
            }
        })
        acceptButton?.setOnClickListener(View.OnClickListener {

            acceptButtonClicked()
        })
        backButton = findViewById<View>(R.id.backButton) as Button
        backButton?.setOnClickListener(View.OnClickListener {
            backButtonClicked()
        })
        clearOldSignatureButton?.setOnClickListener(View.OnClickListener {
            clearOldSignatureButtonClicked()
        })
        // Without extras or order_id, serviceOrder stays null, so the tab buttons do nothing and
        // updateData shows the drawing area.
        if (extras != null) {
            val orderId = extras.getString("order_id")
            if (orderId != null) {
                serviceOrderId = orderId
                serviceOrder = serviceOrderManager!!.getServiceOrder(
                    serviceOrderId
                )
            }
        }
        // Runs last because it reads the views and the order loaded above.
        updateData()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Picks one of two badge views by count: above 9 uses imageCount2, 1 to 9 uses imageCount, and
     * 0 hides both. With no order or no image list, cnt is null and both keep their layout
     * visibility. For example, 12 images show imageCount2 with getImageCountResource(12).
     */
    private fun imageCount() {
        val cnt: Int? = serviceOrder?.images?.size
        val imageCount: ImageView =
            findViewById<View>(R.id.imageCount) as ImageView
        val imageCount2: ImageView =
            findViewById<View>(R.id.imageCount2) as ImageView
        if (cnt == null || cnt != 0) {
            if (cnt != null) {
                if (cnt > 9) {
                    imageCount2.visibility = View.VISIBLE
                    imageCount.visibility = View.GONE
                    imageCount2.setBackgroundDrawable(
                        if (serviceOrder != null) serviceOrder!!.getImageCountResource(
                            cnt,
                            this
                        ) else null
                    )
                } else {
                    imageCount.visibility = View.VISIBLE
                    imageCount2.visibility = View.GONE
                    imageCount.setBackgroundDrawable(
                        if (serviceOrder != null) serviceOrder!!.getImageCountResource(
                            cnt,
                            this
                        ) else null
                    )
                }
            }
        } else {
            imageCount.visibility = View.GONE
            imageCount2.visibility = View.GONE
        }
    }

    /**
     * Same badge rule as imageCount, applied to the notes list; it also takes its drawable from
     * getImageCountResource.
     */
    private fun notesCount() {
        val cnt: Int? = serviceOrder?.notes?.size
        val notesCount =
            findViewById<View>(R.id.notesCount) as ImageView
        val notesCount2 =
            findViewById<View>(R.id.notesCount2) as ImageView
        if (cnt == null || cnt != 0) {
            if (cnt != null) {
                if (cnt > 9) {
                    notesCount2.visibility = View.VISIBLE
                    notesCount.visibility = View.GONE
                    notesCount2.setBackgroundDrawable(
                        if (serviceOrder != null) serviceOrder!!.getImageCountResource(
                            cnt,
                            this
                        ) else null
                    )
                } else {
                    notesCount.visibility = View.VISIBLE
                    notesCount2.visibility = View.GONE
                    notesCount.setBackgroundDrawable(
                        if (serviceOrder != null) serviceOrder!!.getImageCountResource(
                            cnt,
                            this
                        ) else null
                    )
                }
            }
        } else {
            notesCount.visibility = View.GONE
            notesCount2.visibility = View.GONE
        }
    }

    /**
     * Called from onCreate and after each successful upload, so the screen always follows the
     * current serviceOrder.
     */
    private fun updateData() {

        imageCount()
        notesCount()
        // A stored, non-empty signature URL hides the drawing area and shows the saved image
        // instead.
        if (serviceOrder != null && serviceOrder!!.signatureUrl != null
            && serviceOrder!!.signatureUrl!!.length > 0
        ) {
            signatureSection?.visibility = View.GONE
            currentSignatureSection?.visibility = View.VISIBLE
            setSignature(serviceOrder!!.signatureUrl)
        } else {
            signatureSection?.visibility = View.VISIBLE
            currentSignatureSection?.visibility = View.GONE
        }
    }

    private fun detailsButtonClicked() {
        toStartActivity("com.caldetia.servicemanager.service_order_detail")
    }

    private fun notesButtonClicked() {
        toStartActivity("com.caldetia.servicemanager.service_order_description")
    }

    private fun imagesButtonClicked() {
        toStartActivity("com.caldetia.servicemanager.service_order_images")
    }

    private fun paymentButtonClicked() {
        toStartActivity("com.caldetia.servicemanager.service_order_billing")
    }

    /**
     * Does nothing without a loaded order. The services screen takes priority; otherwise an order
     * that is started or further along goes to signature_activity, and any other order gets the
     * not-started error dialog.
     */
    private fun servicesProvidedButtonClicked() {
        if (serviceOrder != null) {
            if (serviceOrder!!.shouldGoToServicesScreen()) {
                toStartActivity("com.caldetia.servicemanager.service_order_services")
            } else if (serviceOrder != null && serviceOrder!!.startedOrBetter()) {
                toStartActivity("com.caldetia.servicemanager.signature_activity")
            } else {
                Utils.showErrorMessage(
                    this, res?.getString(
                        R.string.order_not_started
                    ), res?.getString(R.string.order_not_started_msg)
                )
            }
        }
    }

    /**
     * Passes the order's id under the same "order_id" key this screen reads, then finishes this
     * screen, so navigating tabs does not stack copies. It is a no-op when no order is loaded.
     */
    private fun toStartActivity(action: String) {
        if (serviceOrder != null) {
            val intent = Intent(action)
            intent.putExtra("order_id", serviceOrder?.id)
            startActivity(intent)
            finish()
        }
    }

    private fun backButtonClicked() {
        finish()
    }

    /**
     * Only swaps which section is visible. The stored signatureUrl is left as it is, so the old
     * image returns whenever updateData runs before a new upload.
     */
    private fun clearOldSignatureButtonClicked() {
        signatureSection?.visibility = View.VISIBLE
        currentSignatureSection?.visibility = View.INVISIBLE
    }

    /**
     * Only updateData calls this, after checking that the URL is non-null, which the !! relies on.
     */
    private fun setSignature(imageUrl: String?) {
        if (signatureImageView != null && drawableManager != null) {
            drawableManager!!.fetchDrawableOnThread(imageUrl!!, signatureImageView!!)
        }
    }

    private fun acceptButtonClicked() {
        takeSignature()
    }

    /**
     * Saves the drawing under a name made from the current millisecond time plus the extension,
     * compresses it at quality 90 and starts the upload. If opening or writing the file throws,
     * the method returns before any upload.
     */
    private fun takeSignature() {
        var format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG
        var extension = ".jpeg"
        if (imageFormat != null) {
            if (imageFormat == "png") {
                format = Bitmap.CompressFormat.PNG
                extension = "png"
            }
        }
        val imageName = System.currentTimeMillis().toString() + extension
        try {
            val fout = this.openFileOutput(
                imageName, Context.MODE_PRIVATE
            )
            // If there is no surface or makeBitmap returns null, the file is still created empty
            // and the code goes on to the upload.
            if (surfaceView != null) {
                val bitmap = surfaceView!!.makeBitmap()
                if (bitmap != null) {
                    bitmap.compress(format, 90, fout)
                }
            }
            fout.flush()
            fout.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return
        } catch (e: IOException) {
            e.printStackTrace()
            return
        }
        // The upload starts from whatever path getFilePath derives, once the file was written.
        getFilePath(imageName)
        if (imageFilePath != null) {
            uploadImageFileTask = UploadImageFileTask(this, imageFilePath!!)
            uploadImageFileTask!!.execute()
        }
    }

    /**
     * Turns the private file's location into a file URI string and keeps it, minus its first six
     * characters, in imageFilePath.
     */
    private fun getFilePath(imageFileName: String) {
        val path: String? = Uri.fromFile(this.getFileStreamPath(imageFileName)).toString()
        imageFilePath = path
        imageFilePath = path?.substring(6) // drop the "file:/" prefix
    }

    /**
     * Cancels any dialog still open so it is not left attached to a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        dialog?.cancel()
    }

    /**
     * Inner class, so it reads and writes the outer dialog, res, serviceOrderManager and
     * serviceOrder. Its own imageFilePath property hides the outer field and is fixed when the
     * task is built.
     */
    inner class UploadImageFileTask(
        var context: Context,
        var imageFilePath: String
    ) :
        AsyncTask<String?, Void?, Int>() {
        override fun onPreExecute() {
            dialog = ProgressDialog.show(
                this.context, "",
                res?.getString(R.string.dialog_load_image), true
            )
        }

        /**
         * Takes the order id from the activity's intent again rather than from serviceOrderId. It
         * returns NO_DATA without calling the manager when none exists.
         */
        override fun doInBackground(vararg params: String?): Int {
            return if (serviceOrderManager != null) serviceOrderManager!!.addServiceOrderSignature(this@ServiceOrderCustomerSignatureView.intent.getStringExtra("order_id"), imageFilePath) else RemoteAPI.NO_DATA
        }

        override fun onPostExecute(result: Int) {
            dialog?.cancel()
            // Any result other than SUCCESS only closes the dialog, so the drawing stays on
            // screen.
            if (result == RemoteAPI.SUCCESS) {
                serviceOrder = if (serviceOrderManager != null) serviceOrderManager!!.getServiceOrder(
                    serviceOrderId
                ) else null
                // A failure while clearing the surface is printed and does not stop the refresh
                // below.
                try {
                    surfaceView?.doClear()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                updateData()
            }
        }

    }

    companion object {
        const val INTENT_EXTRA_PREFIX = "com.caldetia.servicemanager."

        const val RESULT_URI = "result_path"
    }
}
