/*
 * Lets the user send an email receipt for a payment. onCreate reads the "order_id" and
 * "transaction_id" extras, loads the order and pre-fills the address field with the order's email
 * when it is non-empty. OK copies the field's text into emailAddress and starts
 * SendPaymentReceiptTask. That task shows a progress dialog, calls sendPaymentInvoice off the main
 * thread with the order id, address and transaction id, and then swaps the progress dialog for a
 * confirmation whose button finishes the activity.
 */
package com.caldetia.servicemanager

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderManager

class PaymentReceipt : AppCompatActivity() {

    private var transactionId: String? = null
    private var serviceOrderManager: ServiceOrderManager? = null
    private var serviceOrderId: String? = null
    private var serviceOrder: ServiceOrder? = null
    private var emailAddressText: TextView? = null
    private var changeEmailButton: Button? = null
    private var okButton: Button? = null
    private var cancelButton: Button? = null
    private var emailAddress: String? = null


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.payment_receipt)

        serviceOrderManager = ServiceOrderManager(this)

        emailAddressText = findViewById(R.id.emailAddress) as TextView
        changeEmailButton = findViewById(R.id.changeEmailButton) as Button
        okButton = findViewById(R.id.okButton) as Button
        cancelButton = findViewById(R.id.cancelButton) as Button

        changeEmailButton?.setOnClickListener { changeEmailButtonClicked() }
        okButton?.setOnClickListener { okButtonClicked() }
        cancelButton?.setOnClickListener { cancelButtonClicked() }

        val extras = intent.extras

        if (extras != null)
        {
            val orderId = extras.getString("order_id")
            if (orderId != null) {
                this.serviceOrderId = orderId
                this.serviceOrder = serviceOrderManager?.getServiceOrder(orderId)
            }

            // Yields null when no order was loaded; a null or empty email leaves the field with
            // its layout text.
            val email = this.serviceOrder?.email

            if (email != null && email.length > 0) {
                this.emailAddressText?.text = email
            }

            // Read even when "order_id" is missing, in which case serviceOrderId stays null for
            // the send.
            this.transactionId = extras.getString("transaction_id")
        }

    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }


    fun okButtonClicked()
    {
        // Must be stored before the task starts, because doInBackground reads this field rather
        // than the view.
        this.emailAddress = this.emailAddressText?.text.toString()

        SendPaymentReceiptTask(this).execute()
    }

    fun cancelButtonClicked()
    {
        finish()
    }


    /**
     * The key listener consumes every key, so despite setCancelable(true) the dialog closes only
     * through its button, which also finishes the activity.
     */
    fun showEmailSentDialog() {

        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.message_dialog)
        dialog.setCancelable(true)
        dialog.setTitle("Notice")

        val messageText: TextView = dialog.findViewById(R.id.messageText) as TextView
        messageText.text = "Email Receipt Sent"

        val okButton: Button = dialog.findViewById(R.id.ok_button) as Button
        okButton.setOnClickListener {
            finish()
            dialog.cancel()
        }

        dialog.setOnKeyListener(DialogInterface.OnKeyListener { _, _, _ -> true })
        dialog.show()

    }


    fun changeEmailButtonClicked() {

    }

    /**
     * Inner so it can read the activity's order id, address and transaction id; it ignores its
     * params and always returns null.
     */
    private inner class SendPaymentReceiptTask(var context: Context) : AsyncTask<String, Void, String>() {
        var dialog: ProgressDialog? = null

        override fun onPreExecute() {
            // Shown on the main thread before doInBackground begins, with an indeterminate
            // spinner.
            dialog = ProgressDialog.show(context, "", "Sending Email Receipt", true)

        }


        override fun doInBackground(vararg params: String): String? {

            Log.d("DispatchTrack", "Send Email Called")

            if (this@PaymentReceipt.serviceOrderManager != null) {
                this@PaymentReceipt.serviceOrderManager?.sendPaymentInvoice(this@PaymentReceipt.serviceOrderId, this@PaymentReceipt.emailAddress, this@PaymentReceipt.transactionId)
            }

            return null
        }


        /**
         * Runs on the main thread and shows the confirmation after any completion of
         * doInBackground, since the result is always null and is not checked.
         */
        override fun onPostExecute(result: String?) {
            dialog?.cancel()
            this@PaymentReceipt.showEmailSentDialog()
        }


    }



}
