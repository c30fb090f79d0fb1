/*
 * Screen for recording a cash, check or credit-card payment against one service order. onCreate
 * reads the launching extras, picks the payment type and starts loadData, whose UpdateServiceOrder
 * task refreshes the order through ServiceOrderManager and then fills the fields in updateData.
 * Done runs UploadBillingData, which stores the billed amount, then the payment, and then opens
 * the billing screen. Every navigation button forwards the order id and closes this screen, and
 * the two amount fields warn when a value goes above 9999.99.
 */
package com.caldetia.servicemanager

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderManager

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale

class PaymentByCashOrCheck : AppCompatActivity() {

    /**
     * Created in onCreate and used from the background threads of both tasks as well as from the
     * UI thread.
     */
    private var serviceOrderManager: ServiceOrderManager? = null

    /**
     * Stays null until UpdateServiceOrder succeeds, so Done and every navigation button do nothing
     * before the first load finishes.
     */
    private var serviceOrder: ServiceOrder? = null
    /**
     * Taken from the "order_id" extra, and reused on each refresh and after each upload to read
     * the order again.
     */
    private var serviceOrderId: String? = null


    private var dollarPaidAmountLabel: TextView? = null
    private var paymentNotesLabel: TextView? = null
    private var amountPaidLabel: TextView? = null

    private var amountPaidText: EditText? = null
    private var notesText: EditText? = null
    private var balanceDueAmountText: EditText? = null

    private var backButton: Button? = null
    private var refreshButton: ImageButton? = null
    private var doneButton: Button? = null
    private var detailButton: Button? = null
    private var notesButton: Button? = null
    private var imagesButton: Button? = null
    private var servicesProvidedButton: Button? = null
    private var signatureButton: Button? = null

    /**
     * A new instance is made on every load, because an AsyncTask can be executed only once;
     * onDestroy cancels its own progress dialog.
     */
    private var updateServiceOrder: UpdateServiceOrder? = null
    private var uploadBillingData: UploadBillingData? = null

    /**
     * Starts as an unshown dialog and is replaced by the dialog that UploadBillingData shows, so
     * onDestroy closes an upload dialog that is still open.
     */
    private var dialog: ProgressDialog? = null

    /**
     * One of "Cash", "Credit Card" or "Check", chosen in onCreate and passed on to setPayment.
     */
    private var paymentType: String? = null

    private var res: Resources? = null

    /**
     * Pattern "#0.00" gives exactly two decimals and no grouping, e.g. 5 becomes "5.00" and
     * 1234.567 becomes "1234.57".
     */
    private var formatter: NumberFormat? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.payment_cash_check)

        res = resources
        formatter = DecimalFormat("#0.00", DecimalFormatSymbols(Locale.US))

        paymentNotesLabel = findViewById(R.id.paymentNotesLabel) as TextView
        amountPaidLabel = findViewById(R.id.amountPaidLabel) as TextView
        dollarPaidAmountLabel = findViewById(R.id.dollarPaidAmountLabel) as TextView

        balanceDueAmountText = findViewById(R.id.balanceDueText) as EditText
        amountPaidText = findViewById(R.id.amountPaidText) as EditText
        notesText = findViewById(R.id.paymentNotesText) as EditText

        doneButton = findViewById(R.id.doneButton) as Button
        detailButton = findViewById(R.id.details_button) as Button
        notesButton = findViewById(R.id.notes_button) as Button
        imagesButton = findViewById(R.id.images_button) as Button
        servicesProvidedButton = findViewById(R.id.services_provided_button) as Button
        signatureButton = findViewById(R.id.signature_button) as Button

        dialog = ProgressDialog(this)

        val extras = intent.extras

        serviceOrderManager = ServiceOrderManager(this)

        // The load runs asynchronously, so serviceOrder is still null when onCreate returns.
        if (extras != null) {
            extras.getString("order_id")?.let { id ->
                serviceOrderId = id
                loadData()
            }
        }

        when {
            // The "cash" key is checked before "credit", so cash wins if both are present; with
            // neither key the screen falls back to Check.
            extras != null && extras.containsKey("cash") -> {
                paymentNotesLabel?.text = res?.getString(R.string.text_payment_notes)
                paymentType = "Cash"
            }

            // The amount and notes inputs are hidden for credit, and doneButtonClicked ignores
            // this case because it acts only on a "check" or "cash" extra.
            extras != null && extras.containsKey("credit") -> {
                paymentNotesLabel?.visibility = View.GONE
                amountPaidLabel?.visibility = View.GONE
                amountPaidText?.visibility = View.GONE
                notesText?.visibility = View.GONE
                dollarPaidAmountLabel?.visibility = View.GONE
                paymentType = "Credit Card"
            }

            else -> {
                paymentNotesLabel?.text = res?.getString(R.string.text_payment_check)
                paymentType = "Check"
            }
        }

        // Returning false leaves the event unconsumed; IME_NULL covers a hardware Enter key.
        notesText?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                doneButtonClicked()
            }
            false
        }

        doneButton?.setOnClickListener { doneButtonClicked() }
        detailButton?.setOnClickListener { detailsButtonClicked() }
        notesButton?.setOnClickListener { notesButtonClicked() }
        imagesButton?.setOnClickListener { imagesButtonClicked() }
        servicesProvidedButton?.setOnClickListener { servicesProvidedButtonClicked() }
        signatureButton?.setOnClickListener { signatureButtonClicked() }

        backButton = findViewById(R.id.backButton) as Button
        backButton?.setOnClickListener { backButtonClicked() }
        refreshButton = findViewById(R.id.refreshButton) as ImageButton
        refreshButton?.setOnClickListener { refreshButtonClicked() }

        if (extras != null && extras.containsKey("balanceDueAmount")) {
            // The extra must parse as a double, e.g. "42.5" is shown as "42.50".
            val amount = extras.getString("balanceDueAmount")?.toDouble()
            balanceDueAmountText?.setText(formatter?.format(amount))
        }

        // The watchers are attached after the balance is filled in, so a prefilled value above
        // 9999.99 does not open the warning dialog.
        textChange() // Check number format
    }

    private fun doneButtonClicked() {
        // Needs a loaded order and a "check" or "cash" extra.
        if (serviceOrder != null && (intent.hasExtra("check") || intent.hasExtra("cash"))) {
            Utils.hideKeyBoard(this)

            var billedAmount = balanceDueAmountText?.text.toString()
            var paidAmount = amountPaidText?.text.toString()
            val paymentNotes = notesText?.text.toString()

            // An empty field is sent as "0.0" so the manager always gets a numeric-looking string;
            // the notes are passed untrimmed.
            billedAmount = if (billedAmount == "") "0.0" else billedAmount
            paidAmount = if (paidAmount == "") "0.0" else paidAmount

            uploadBillingData =
                UploadBillingData(this, billedAmount, paymentType, paidAmount, paymentNotes)
            uploadBillingData?.execute()
        }
    }

    /**
     * Refreshes the order in the background, then reads the stored copy back on the UI thread.
     */
    private inner class UpdateServiceOrder(var context: Context) :
        AsyncTask<String, Void, Int>() {
        /**
         * Kept separate from the activity's dialog field, and closed from onDestroy through the
         * task reference.
         */
        var dialog: ProgressDialog? = null

        override fun onPreExecute() {
            this.dialog =
                ProgressDialog.show(context, "", res?.getString(R.string.dialog_updating), true)
        }

        override fun doInBackground(vararg params: String): Int? {
            // The vararg params are ignored; the result is the manager's status code.
            return serviceOrderManager?.refreshServiceOrder(serviceOrderId)
        }

        override fun onPostExecute(result: Int) {
            dialog?.cancel()

            when (result) {
                // LOCALMODEDATA is handled exactly like SUCCESS.
                RemoteAPI.SUCCESS,
                LOCALMODEDATA -> {
                    // Reads the order again after the refresh so the screen shows the updated
                    // copy.
                    serviceOrder = serviceOrderManager?.getServiceOrder(serviceOrderId)
                    updateData()
                }

                RemoteAPI.INVALID_SESSION -> {
                    // An expired session logs the user out instead of showing an error.
                    badSessionLogout()
                }

                else -> {
                    Utils.showDataErrorMessage(this.context)
                }
            }
        }
    }

    /**
     * Stores the billed amount and the payment in two steps, then moves on to the billing screen
     * when both succeed.
     */
    @SuppressLint("StaticFieldLeak")
    private inner class UploadBillingData(
        var context: Activity,
        var billedAmount: String,
        var paymentType: String?,
        var paidAmount: String,
        var paymentNotes: String
    ) : AsyncTask<String, Void, Int>() {
        override fun onPreExecute() {
            Log.d("Service Order", "Updating the service order")
            // Writes to the activity's dialog field, so onDestroy can close it if the activity
            // goes away during the upload.
            dialog = ProgressDialog.show(context, "", res?.getString(R.string.dialog_uploading), true)
        }

        override fun doInBackground(vararg params: String): Int? {
            // The billed amount must be stored before the payment is recorded. If that update
            // returns anything but SUCCESS or LOCALMODEDATA, setPayment is skipped and that first code is
            // returned. Trimming with it <= ' ' strips spaces and control characters from both
            // ends.
            var ret = serviceOrderManager?.updateBilledAmount(serviceOrder?.id, billedAmount.trim { it <= ' ' })

            if (ret == RemoteAPI.SUCCESS || ret == LOCALMODEDATA) {
                ret = serviceOrderManager?.setPayment(
                    serviceOrder?.id,
                    billedAmount.trim { it <= ' ' }, paymentType, paidAmount.trim { it <= ' ' },
                    paymentNotes
                )
            }

            return ret
        }

        override fun onPostExecute(result: Int) {
            dialog?.cancel()
            when (result) {
                RemoteAPI.SUCCESS,
                LOCALMODEDATA -> {
                    // Reads the order again, then opens the billing screen with its id and
                    // finishes this one so it is not left on the back stack.
                    serviceOrder = serviceOrderManager?.getServiceOrder(serviceOrderId)
                    val intent1 = Intent("com.caldetia.servicemanager.service_order_billing")
                    intent1.putExtra("order_id", serviceOrder?.id)
                    startActivity(intent1)
                    finish()
                }

                RemoteAPI.INVALID_SESSION -> {
                    badSessionLogout()
                }

                else -> {
                    Utils.showDataErrorMessage(this.context)
                }
            }
        }
    }

    /**
     * Does nothing without an order id, e.g. when the screen is opened without an "order_id"
     * extra.
     */
    protected fun loadData() {
        if (serviceOrderId != null) {
            updateServiceOrder = UpdateServiceOrder(this)
            updateServiceOrder?.execute()
        }
    }

    /**
     * Logout goes through the application object, which must be a CacheData; if tabManager is null
     * nothing happens.
     */
    private fun badSessionLogout() {
        (application as CacheData).tabManager?.logout()
    }

    /**
     * Picks between two badge views by digit count: 0 hides both, 1 to 9 uses the first, and 10 or
     * more uses the second, e.g. 12 images shows imageCount2 with the resource for 12. A null
     * count leaves both views untouched.
     */
    private fun imageCount() {
        val count = serviceOrder?.images?.size

        val mImageView = findViewById(R.id.imageCount) as ImageView
        val mImageView2 = findViewById(R.id.imageCount2) as ImageView

        if (count == 0) {
            mImageView.visibility = View.GONE
            mImageView2.visibility = View.GONE
        } else if (count != null) {
            if (count <= 9) {
                mImageView.visibility = View.VISIBLE
                mImageView2.visibility = View.GONE
                mImageView.background = serviceOrder?.getImageCountResource(count, this)
            } else {
                mImageView2.visibility = View.VISIBLE
                mImageView.visibility = View.GONE
                mImageView2.background = serviceOrder?.getImageCountResource(count, this)
            }
        }
    }

    /**
     * Same badge rules as imageCount, applied to the notes list and using the same image-count
     * resource lookup.
     */
    private fun notesCount() {
        val count = serviceOrder?.notes?.size

        val mImageView = findViewById(R.id.notesCount) as ImageView
        val mImageView2 = findViewById(R.id.notesCount2) as ImageView

        if (count == 0) {
            mImageView.visibility = View.GONE
            mImageView2.visibility = View.GONE
        } else if (count != null) {
            if (count <= 9) {
                mImageView.visibility = View.VISIBLE
                mImageView2.visibility = View.GONE
                mImageView.background = serviceOrder?.getImageCountResource(count, this)
            } else {
                mImageView2.visibility = View.VISIBLE
                mImageView.visibility = View.GONE
                mImageView2.background = serviceOrder?.getImageCountResource(count, this)
            }
        }
    }

    /**
     * Fills only the paid amount and the notes; the balance due comes from the launching extra. A
     * paid amount of "20" is shown as "20.00", and an empty one leaves the field unchanged.
     */
    private fun updateData() {
        if (this.serviceOrder != null) {
            imageCount()
            notesCount()
            val payment = serviceOrder?.payment
            if (payment != null) {
                payment.paid_amount?.let { paidAmount ->
                    if (paidAmount != "") {
                        val paid = paidAmount.toDouble()
                        amountPaidText?.setText(formatter?.format(paid))
                    }
                }

                val paymentNotes = payment.payment_notes
                notesText?.setText(paymentNotes)
            }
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

    /**
     * Goes to the services screen when the order calls for it, otherwise to the signature screen
     * once the order is started or further along; otherwise it shows an error.
     */
    private fun servicesProvidedButtonClicked() {
        if (serviceOrder != null) {
            if (serviceOrder?.shouldGoToServicesScreen() == true) {
                toStartActivity("com.caldetia.servicemanager.service_order_services")
            } else if (serviceOrder?.startedOrBetter() == true) {
                toStartActivity("com.caldetia.servicemanager.signature_activity")
            } else {
                Utils.showErrorMessage(
                    this,
                    "Service Order Not Started",
                    "Please mark this Service Order as \"Started\"."
                )
            }
        }
    }

    private fun signatureButtonClicked() {
        toStartActivity("com.caldetia.servicemanager.service_order_customer_signature_view")
    }

    /**
     * Does nothing until the order is loaded; it passes the order id and finishes, so each
     * navigation replaces this screen.
     */
    private fun toStartActivity(action: String) {
        if (serviceOrder != null) {
            Utils.hideKeyBoard(this)
            val intent = Intent(action)
            intent.putExtra("order_id", serviceOrder?.id)
            startActivity(intent)
            finish()
        }
    }

    fun backButtonClicked() {
        Utils.hideKeyBoard(this)
        this.finish()
    }

    /**
     * Runs a fresh UpdateServiceOrder, which overwrites the amount paid and notes fields with the
     * stored values.
     */
    fun refreshButtonClicked() {
        Utils.hideKeyBoard(this)
        loadData()
    }

    /**
     * Text that does not parse counts as 0.0, so "." never triggers the warning; typing 10000
     * triggers it on the fifth digit, because 10000 > 9999.99.
     */
    private fun textChange() {
        balanceDueAmountText?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (balanceDueAmountText?.text.toString() != "") {
                    if ((balanceDueAmountText?.text.toString().toDoubleOrNull() ?: 0.0) > 9999.99)
                        getDialog(balanceDueAmountText)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })

        amountPaidText?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (amountPaidText?.text.toString() != "") {
                    if ((amountPaidText?.text.toString().toDoubleOrNull() ?: 0.0) > 9999.99)
                        getDialog(amountPaidText)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })
    }

    /**
     * OK drops the last character, e.g. "10000" becomes "1000". That edit fires the watcher again
     * and re-checks the value, then puts the cursor at index 4, the end of a four-character value,
     * and forces the keyboard open.
     */
    private fun getDialog(editTexts: EditText?) {
        val dialog = Dialog(this)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.number_format_dialog)
        dialog.setCancelable(true)

        val okButton = dialog.findViewById(R.id.ok_button) as Button
        okButton.setOnClickListener {
            dialog.cancel()
            val data = editTexts?.text.toString()
            editTexts?.setText(data.substring(0, data.length - 1))

            editTexts?.requestFocus()
            editTexts?.setSelection(4)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }

        // Swallow all key events so the dialog can only be closed with the OK button
        dialog.setOnKeyListener { _, _, _ ->
            true
        }

        dialog.show()

    }

    /**
     * Closes both progress dialogs so no window stays attached to a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        updateServiceOrder?.dialog?.cancel()
        dialog?.cancel()
    }

    companion object {
        /**
         * A status code that both tasks accept alongside RemoteAPI.SUCCESS.
         */
        private const val LOCALMODEDATA = 100
    }
}
