/*
 * Shows a charge amount and card number from the launching intent, collects a signature on a
 * drawing view, and uploads it for a payment transaction. Accept writes the drawing as a JPEG into
 * app-private storage, converts its name into a plain file path, and runs UploadImageFileTask.
 * That task shows a progress dialog, calls addPaymentSignature off the main thread, and on success
 * opens the receipt screen and finishes with RESULT_OK. Cancel finishes with RESULT_CANCELED,
 * while back finishes without setting any result.
 */
package com.caldetia.servicemanager

import android.app.Activity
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
import android.widget.ImageButton
import android.widget.TextView
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.model.ServiceOrderManager
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.NumberFormat
import java.util.Locale

class CardAuthorize : Activity() {
    private var backButton: ImageButton? = null
    private var acceptButton: Button? = null
    private var cancelButton: Button? = null
    private var surfaceView: ServiceOrderCustomerSurfaceView? = null
    private var res: Resources? = null
    private var amountText: TextView? = null
    private var cardNumberText: TextView? = null
    private var serviceOrderId: String? = null
    private var imageFilePath: String? = null
    private var serviceOrderManager: ServiceOrderManager? = null
    private var uploadImageFileTask: UploadImageFileTask? = null
    private var transactionId: String? = null
    /**
     * An inner class, so it can reach the activity's res, serviceOrderManager and transactionId.
     * transactionId is read when doInBackground runs, not when the task is built.
     */
    private inner class UploadImageFileTask(var context: Context, var imageFilePath: String) :
        AsyncTask<String?, Void?, Int?>() {
        var dialog: ProgressDialog? = null

        override fun onPreExecute() {
            // An indeterminate dialog with an empty title; onPostExecute closes it whatever the
            // result.
            dialog = ProgressDialog.show(context, "", res?.getString(R.string.dialog_load_image), true)
        }

        override fun doInBackground(vararg params: String?): Int {
            // Status is 0 when there is no manager, which onPostExecute treats as a failed upload.
            return serviceOrderManager?.addPaymentSignature(transactionId, imageFilePath) ?: 0
        }

        override fun onPostExecute(result: Int?) {
            if (dialog != null) dialog?.cancel()
            // The receipt screen opens only after the upload succeeded; otherwise an error shows and
            // this screen stays, so the signature can be accepted again or cancelled.
            if (result == RemoteAPI.SUCCESS) finishSignatureUpload() else Utils.showDataErrorMessage(context)
        }
    }

    var drawableManager: DrawableManager? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before the layout is set; only the upload task uses it.
        serviceOrderManager = ServiceOrderManager(this)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFormat(PixelFormat.TRANSLUCENT)

        this.setContentView(R.layout.card_authorize)
        res = getResources()

        surfaceView = findViewById<View?>(R.id.signature_view_id) as ServiceOrderCustomerSurfaceView
        amountText = findViewById<View?>(R.id.amountText) as TextView
        cardNumberText = findViewById<View?>(R.id.cardNumberText) as TextView

        // Without extras nothing below runs, so no button gets a listener and the screen can only
        // be left by the system back action.
        val extras: Bundle? = getIntent().getExtras()
        if (extras != null) {
            val orderId = extras.getString("order_id")
            if (orderId != null) {
                serviceOrderId = orderId
            }

            // getDouble gives 0.0 when the key is absent, so the amount then shows as zero. For
            // example, 12.5 under a US default locale shows as $12.50.
            val chargeAmount = extras.getDouble("chargeAmount")
            val format: NumberFormat = NumberFormat.getCurrencyInstance(Locale.getDefault())
            if (amountText != null) {
                amountText?.setText(format.format(chargeAmount))
            }
            val cardNumber = extras.getString("cardNumber")
            // Used both for the upload and for the receipt intent; it stays null if the extra is
            // absent.
            transactionId = extras.getString("transaction_id")
            if (cardNumber != null) {
                if (cardNumberText != null) {
                    cardNumberText?.setText(cardNumber)
                }
            }

            //Load the buttons
            backButton = findViewById<View?>(R.id.backButton) as ImageButton
            if (backButton != null) backButton?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    backButtonClicked()
                }
            })
            acceptButton = findViewById<View?>(R.id.acceptButton) as Button
            cancelButton = findViewById<View?>(R.id.cancelButton) as Button

            if (acceptButton != null) acceptButton?.setOnClickListener (object: View.OnClickListener {
                override fun onClick(v: View?) {
                    acceptButtonClicked()
                }
            })
            if (cancelButton != null) cancelButton?.setOnClickListener (object: View.OnClickListener {
                override fun onClick(v: View?) {
                    cancelButtonClicked()
                }
            })
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    fun backButtonClicked() {
        Utils.hideKeyBoard(this)
        finish()
    }


    fun cancelButtonClicked() {
        Utils.hideKeyBoard(this)
        setResult(Activity.RESULT_CANCELED, Intent())
        finish()
    }

    fun acceptButtonClicked() {
        Utils.hideKeyBoard(this)
        takeSignature()
    }

    /**
     * Launches the payment receipt activity, sets the result to OK and finishes
     * the CardAuthorize activity.
     */
    fun finishSignatureUpload() {
        // An implicit intent by action string; the receipt screen gets the same order and
        // transaction ids that this screen received.
        val receipt = Intent("com.caldetia.servicemanager.payment_receipt")
        receipt.putExtra("order_id", serviceOrderId)
        receipt.putExtra("transaction_id", transactionId)
        startActivity(receipt)
        // The result is set before finish so the caller receives RESULT_OK once this screen
        // closes.
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    private fun takeSignature() {
        val format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG
        // The millisecond timestamp gives each capture a new name unless two captures fall in the
        // same millisecond, so earlier signature files are not overwritten.
        var mPath: String = System.currentTimeMillis().toString() + "" + ".jpeg"

        try {
            // MODE_PRIVATE writes into the app's files directory, the same directory that
            // getFileStreamPath resolves in getFilePath.
            val fos: FileOutputStream? =
                openFileOutput(mPath, Context.MODE_PRIVATE)
            // JPEG at quality 90; if makeBitmap returns null or the write fails, nothing is uploaded.
            val written = surfaceView?.makeBitmap()?.compress(format, 90, fos) ?: false
            fos?.flush()
            fos?.close()
            if (!written) return
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return
        } catch (e: IOException) {
            e.printStackTrace()
            return
        }

        // The path is computed only after the image was written, so the upload uses a complete file.
        getFilePath(mPath)

        // Each accept builds and starts a new task, replacing the previous reference.
        imageFilePath?.let { filePath ->
            uploadImageFileTask = UploadImageFileTask(this, filePath)
            uploadImageFileTask?.execute(*arrayOf())
        }

    }

    private fun getFilePath(imageFileName: String) {
        imageFilePath = Uri.fromFile(getFileStreamPath(imageFileName)).toString()

        //Chop off 'file:/'
        imageFilePath = imageFilePath?.substring(6)
    }
}
