/*
 * Runs the billing screen for a service order, where the user types the amount to bill and chooses
 * cash, check or credit. onCreate binds the views and listeners. If the launching intent carries
 * "order_id", it starts UpdateServiceOrder, a background task that refreshes the order through
 * ServiceOrderManager and then stores it in serviceOrder and redraws the image and note badges.
 * Every payment path checks the typed amount first: it is parsed with a US-locale "#0.00"
 * DecimalFormat and must be nonzero, and the text watcher warns when it exceeds 9999.99.
 * Navigation and payment handlers start other screens by intent action, passing the order id, and
 * then finish this one.
 */
package com.caldetia.servicemanager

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
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.squareup.android.Bill
import com.squareup.android.Currency
import com.squareup.android.LineItem
import com.squareup.android.Square

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.text.ParsePosition
import java.util.Locale

class ServiceOrderBillingScreen : AppCompatActivity() {
    private var serviceOrderManager: ServiceOrderManager? = null
    private var serviceOrderId: String? = null
    /**
     * Stays null until UpdateServiceOrder's onPostExecute gets a success code, so navigation,
     * services and credit handlers do nothing before the first load completes.
     */
    private var serviceOrder: ServiceOrder? = null
    private var resetButton: Button? = null
    private var res: Resources? = null
    /**
     * Holds the most recently started load so onDestroy can close its progress dialog; each
     * refresh replaces it.
     */
    private var updateServiceOrder: UpdateServiceOrder? = null

    // Buttons
    private var cashButton: Button? = null
    private var checkButton: Button? = null
    private var creditButton: Button? = null
    private var detailButton: Button? = null
    private var notesButton: Button? = null
    private var imagesButton: Button? = null
    private var servicesProvidedButton: Button? = null
    private var signatureButton: Button? = null
    private var backButton: Button? = null
    private var refreshButton: ImageButton? = null
    private var updateButton: Button? = null

    private var billedAmountText: EditText? = null

    private var amountPaidText: EditText? = null
    private var paymentTypeText: EditText? = null
    private var paymentNotesText: EditText? = null
    private var paymentDateText: TextView? = null

    private var amountPaidLabel: TextView? = null
    private var amountPaidDollarLabel: TextView? = null
    private var paymentTypeLabel: TextView? = null
    private var paymentNotesLabel: TextView? = null
    private var paymentDateLabel: TextView? = null

    // Formatter for Billed Amount
    private var formatter: NumberFormat? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.service_order_billing)
        res = resources
        // US symbols keep the decimal separator a period on any device locale, so "12.50" parses
        // to 12.5 everywhere; formatting pads to two decimals, e.g. 5.0 becomes "5.00".
        formatter = DecimalFormat("#0.00", DecimalFormatSymbols(Locale.US))

        // Buttons
        checkButton = findViewById<View>(R.id.checkButton) as Button
        cashButton = findViewById<View>(R.id.cashButton) as Button
        creditButton = findViewById<View>(R.id.creditButton) as Button
        detailButton = findViewById<View>(R.id.details_button) as Button
        notesButton = findViewById<View>(R.id.notes_button) as Button
        imagesButton = findViewById<View>(R.id.images_button) as Button
        servicesProvidedButton = findViewById<View>(R.id.services_provided_button) as Button
        signatureButton = findViewById<View>(R.id.signature_button) as Button


        amountPaidLabel = findViewById<View>(R.id.paidAmountLabel) as TextView
        amountPaidDollarLabel = findViewById<View>(R.id.paidAmountDollarLabel) as TextView
        amountPaidText = findViewById<View>(R.id.amountPaidText) as EditText
        paymentTypeLabel = findViewById<View>(R.id.paymentTypeLabel) as TextView
        paymentTypeText = findViewById<View>(R.id.paymentTypeText) as EditText
        paymentDateLabel = findViewById<View>(R.id.paymentDateLabel) as TextView
        paymentDateText = findViewById<View>(R.id.paymentDateText) as TextView
        paymentNotesLabel = findViewById<View>(R.id.paymentNotesLabel) as TextView
        paymentNotesText = findViewById<View>(R.id.paymentNotesText) as EditText

        resetButton = findViewById<View>(R.id.resetButton) as Button
        // Reveals the cash, check and credit buttons and hides the payment detail fields, but only
        // once a nonzero amount has been entered.
        resetButton?.setOnClickListener {
            if ((!validBilledAmount())) {
                showEnterValidAmountMsg()
            } else {
                setViewVisibility(View.GONE)
            }
        }

        detailButton?.setOnClickListener { detailsButtonClicked() }
        notesButton?.setOnClickListener { notesButtonClicked() }
        imagesButton?.setOnClickListener { imagesButtonClicked() }
        servicesProvidedButton?.setOnClickListener { servicesProvidedButtonClicked() }
        signatureButton?.setOnClickListener { signatureButtonClicked() }

        backButton = findViewById<View>(R.id.backButton) as Button
        backButton?.setOnClickListener { backButtonClicked() }

        refreshButton = findViewById<View>(R.id.refreshButton) as ImageButton
        refreshButton?.setOnClickListener { refreshButtonClicked() }

        updateButton = findViewById<View>(R.id.updateButton) as Button
        updateButton?.setOnClickListener { updateButtonClicked() }

        billedAmountText = findViewById<View>(R.id.balanceDueText) as EditText
        // Runs on every edit, including the shortened text that getDialog writes back, so the
        // over-limit check repeats after each correction.
        billedAmountText?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                getTextChange()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
        val extras = intent.extras
        serviceOrderManager = ServiceOrderManager(this)

        // Without an "order_id" extra no load starts and serviceOrder stays null, so the cash and
        // check buttons still open the payment screen, but with a null order id.
        if (extras != null) {
            val value = extras.getString("order_id")
            if (value != null) {
                serviceOrderId = value
                loadData()
            }
        }

        // Keeps the keyboard hidden on entry; getDialog later switches the mode to always visible
        // so the user can retype.
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        )

        // Shares the ButtonClick class, which tells the three buttons apart by comparing the
        // clicked view with each field.
        checkButton?.setOnClickListener(ButtonClick())
        cashButton?.setOnClickListener(ButtonClick())
        creditButton?.setOnClickListener(ButtonClick())
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    // Text Change for balanceDueText
    private fun getTextChange() {
        // Parsing from position 0 reads the longest leading number and returns null if there is
        // none, e.g. "12abc" gives 12 and "abc" gives null; "10000" gives 10000.0, which is above
        // 9999.99 and opens the warning dialog.
        if (billedAmountText?.text.toString() != "") {
            Log.d("Service Order", "getTextChanged " + billedAmountText?.text)
            val number = formatter?.parse(billedAmountText?.text.toString(), ParsePosition(0))
            val doubleValue = number?.toDouble()
            if (doubleValue != null && doubleValue > 9999.99) getDialog(billedAmountText)
        }
    }

    /**
     * An AsyncTask instance runs only once, so each load or refresh builds a new task.
     */
    protected fun loadData() {
        if (serviceOrderId != null) {
            updateServiceOrder = UpdateServiceOrder(this)
            updateServiceOrder!!.execute()
        }
    }

    /**
     * Shows the image count badge unless the count is exactly 0; above 20 it shows "20+" in 10sp
     * text, e.g. 25 shows "20+" while 15 shows "15".
     */
    private fun imageCount() {
        val cnt: Int? = serviceOrder?.images?.size
        val num = findViewById<View>(R.id.imageCountText) as TextView
        if (cnt != 0 || cnt == null) {
            num.visibility = View.VISIBLE
            num.text = cnt.toString()
            num.setBackgroundResource(R.drawable.count_bg)
            if (cnt != null && cnt > 9) {
                num.setBackgroundResource(R.drawable.count_bg)
                if (cnt > 20) {
                    num.textSize = 10f
                    num.text = "20+"
                }
            }
        } else {
            num.visibility = View.GONE
        }
    }

    /**
     * Applies the same badge rule as imageCount to the notes list.
     */
    private fun notesCount() {
        val cnt: Int? = serviceOrder?.notes?.size
        val num = findViewById<View>(R.id.notesCountText) as TextView
        if (cnt != 0 || cnt == null) {
            num.visibility = View.VISIBLE
            num.text = cnt.toString()
            num.setBackgroundResource(R.drawable.count_bg)
            if (cnt != null && cnt > 9) {
                num.setBackgroundResource(R.drawable.count_bg)
                if (cnt > 20) {
                    num.textSize = 10f
                    num.text = "20+"
                }
            }
        } else {
            num.visibility = View.GONE
        }
    }

    /**
     * Called after a successful load, so both badges reflect the freshly refreshed order.
     */
    private fun updateData() {
        if (serviceOrder != null) {
            imageCount()
            notesCount()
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
     * Chooses a path from the order's state: the services screen if the order says so, otherwise
     * the signature screen once the order has started, otherwise an error message.
     */
    private fun servicesProvidedButtonClicked() {
        serviceOrder?.let {
            if (it.shouldGoToServicesScreen()) {
                toStartActivity("com.caldetia.servicemanager.service_order_services")
            } else {
                if (it.startedOrBetter()) {
                    toStartActivity("com.caldetia.servicemanager.signature_activity")
                } else {
                    Utils.showErrorMessage(this, res?.getString(R.string.order_not_started), res?.getString(R.string.order_not_started_msg))
                }
            }
        }
    }

    private fun signatureButtonClicked() {
        toStartActivity("com.caldetia.servicemanager.service_order_customer_signature_view")
    }

    /**
     * Does nothing until the order is loaded. It passes the id under "order_id", the same key
     * onCreate reads, and finishes this screen so Back does not return to it.
     */
    private fun toStartActivity(actionName: String?) {
        if (serviceOrder != null) {
            Utils.hideKeyBoard(this@ServiceOrderBillingScreen)
            val showActivity = Intent(actionName)
            showActivity.putExtra("order_id", serviceOrder?.id)
            startActivity(showActivity)
            finish()
        }
    }

    fun backButtonClicked() {
        Utils.hideKeyBoard(this@ServiceOrderBillingScreen)
        finish()
    }

    /**
     * Reruns the background load with a new progress dialog and redraws the badges from the
     * refreshed order.
     */
    fun refreshButtonClicked() {
        Utils.hideKeyBoard(this@ServiceOrderBillingScreen)
        loadData()
    }

    /**
     * This requires a loaded order and a nonzero amount. The amount is passed as the number the
     * typed text parses to, under the name CardSwiper reads.
     */
    fun creditButtonClickedSwiper() {
        if (serviceOrder != null) {
            if ((!validBilledAmount())) {
                showEnterValidAmountMsg()
            } else {
                val showActivity = Intent("com.caldetia.servicemanager.card_swiper")
                // Parsing cannot return null here because validBilledAmount just parsed the same
                // text; e.g. "45.5" is sent as the Double 45.5.
                showActivity.putExtra("chargeAmount", formatter!!.parse(billedAmountText?.text.toString(), ParsePosition(0)).toDouble())
                showActivity.putExtra("order_id", serviceOrder?.id)
                startActivity(showActivity)
                finish()
            }
        }
    }

    /**
     * Opens the cash-or-check payment screen without the order id, amount or payment-type extras
     * that ButtonClick adds.
     */
    fun updateButtonClicked() {
        val showActivity = Intent("com.caldetia.servicemanager.payment_by_cash_or_check")
        startActivity(showActivity)
        finish()
    }

    /**
     * Reached when the server reports an invalid session; the Application object must be a
     * CacheData for this cast to succeed.
     */
    private fun badSessionLogout() {
        val data = application as CacheData
        data.tabManager?.logout()
    }

    /**
     * Returning true from the key listener consumes every key, Back included, so the OK button is
     * the way to close this dialog.
     */
    fun showEnterValidAmountMsg() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.success_failed_dialog_lb)
        dialog.setCancelable(true)
        val dialogButton = dialog.findViewById<View>(R.id.ok_button) as Button
        val headerText = dialog.findViewById<View>(R.id.headerText) as TextView
        headerText.text = res?.getString(R.string.text_valid_amount)
        dialogButton.setOnClickListener { dialog.cancel() }
        dialog.setOnKeyListener { _, _, _ ->
            // Disable back Press
            true
        }
        dialog.show()
    }

    /**
     * Treats empty text, unparseable text and zero as invalid: "" and "abc" give false, "0.00"
     * gives false, and "3x" gives true because its leading 3 parses.
     */
    fun validBilledAmount(): Boolean {
        val entrdAmount = billedAmountText?.text.toString()
        if (entrdAmount.length == 0) return false
        val parsedNumber = formatter?.parse(entrdAmount, ParsePosition(0))
        val doubleValue = parsedNumber?.toDouble()
        return (doubleValue != null && doubleValue != 0.0)
    }

    /**
     * Pressing OK removes the last typed character, e.g. "10000" becomes "1000". That edit
     * triggers the watcher again, puts the cursor at offset 4 and brings the keyboard back up.
     */
    private fun getDialog(editText: EditText?) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.number_format_dialog)
        dialog.setCancelable(true)
        val dialogButton = dialog.findViewById<View>(R.id.ok_button) as Button
        dialogButton.setOnClickListener {
            dialog.cancel()
            val enteredText = editText?.text.toString()
            editText?.setText(enteredText.substring(0, enteredText.length - 1))
            editText?.requestFocus()
            editText?.setSelection(4)
            window.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
            )
        }
        dialog.setOnKeyListener { _, _, _ ->
            // Disable back Press
            true
        }
        dialog.show()
    }

    /**
     * When present is false, confirming asks Square to install its app; otherwise it sends a
     * one-item USD bill for amount with desc as the description. The map button only closes the
     * dialog.
     */
    private fun sqareInstallDialog(square: Square, present: Boolean, amount: Int, desc: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.exit_dialog)
        dialog.setCancelable(true)
        val detailButton = dialog.findViewById<View>(R.id.detail_button) as Button
        val mapButton = dialog.findViewById<View>(R.id.map_button) as Button
        val headerText = dialog.findViewById<View>(R.id.headerText) as TextView
        if ((!present)) {
            headerText.text = res?.getString(R.string.text_card_uninstall)
        } else {
            headerText.text = res?.getString(R.string.text_card_install)
        }
        detailButton.setOnClickListener {
            dialog.cancel()
            if ((!present)) {
                square.requestInstallation()
            } else {
                square.squareUp(
                        Bill.containing(
                                LineItem.Builder()
                                        .price(
                                                amount,
                                                Currency.USD
                                        ) // Declare the cost of the line item
                                        .description(desc) // A description of the line item
                                        .build()
                        )
                )
            }
        }
        mapButton.setOnClickListener { dialog.cancel() }
        dialog.setOnKeyListener { _, _, _ ->
            // Disable back Press
            true
        }
        dialog.show()
    }

    /**
     * Keeps the three payment buttons in step, since they are always shown or hidden together.
     */
    private fun setButtonVisibility(viewVisibility: Int) {
        cashButton?.visibility = viewVisibility
        checkButton?.visibility = viewVisibility
        creditButton?.visibility = viewVisibility
    }

    /**
     * GONE shows the payment buttons and hides the detail fields and the reset button. Any other
     * value first fills those fields from the order's recorded payment and then hides the payment
     * buttons.
     */
    private fun setViewVisibility(viewVisibility: Int) {
        if (viewVisibility == View.GONE) {
            setButtonVisibility(View.VISIBLE)
        } else {
            var paidAmount = 0.0
            try {
                // A paid_amount that is not a number throws NumberFormatException, which leaves
                // 0.0, so the field shows "0.00".
                paidAmount = serviceOrder?.payment?.paid_amount?.toDouble()!!
            } catch (e: NumberFormatException) {
                // Just Ignore Entered Paid Amount.
            }

            amountPaidText?.setText(formatter?.format(paidAmount))

            paymentTypeText?.setText(serviceOrder?.payment?.payment_type)
            paymentNotesText?.setText(serviceOrder?.payment?.payment_notes)
            paymentDateText?.text = Utils.dateString(serviceOrder?.payment?.timestamp)
            setButtonVisibility(View.GONE)
        }

        amountPaidLabel?.visibility = viewVisibility
        amountPaidDollarLabel?.visibility = viewVisibility
        amountPaidText?.visibility = viewVisibility
        paymentTypeLabel?.visibility = viewVisibility
        paymentTypeText?.visibility = viewVisibility
        paymentNotesLabel?.visibility = viewVisibility
        paymentNotesText?.visibility = viewVisibility
        paymentDateLabel?.visibility = viewVisibility
        paymentDateText?.visibility = viewVisibility

        resetButton?.visibility = viewVisibility
    }

    /**
     * Closes only the progress dialog so it does not outlive this window; the task itself is not
     * cancelled.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (updateServiceOrder != null) {
            updateServiceOrder!!.dialog?.cancel()
        }
    }

    /**
     * Declared inner so it can read serviceOrderId and serviceOrderManager and assign serviceOrder
     * on completion.
     */
    private inner class UpdateServiceOrder(var context: Context)
        : AsyncTask<String?, Void?, Int>() {
        var dialog: ProgressDialog? = null
        protected override fun onPreExecute() {
            // Shown on the UI thread before the background work starts, as an indeterminate
            // spinner with an empty title.
            dialog = ProgressDialog.show(context, "", res?.getString(R.string.dialog_updating), true)
        }

        /**
         * The result is the status code from refreshServiceOrder; it stays null when the order id
         * or the manager is missing.
         */
        protected override fun doInBackground(vararg params: String?): Int? {
            var result: Int? = null

            serviceOrderId?.let { orderId ->
                serviceOrderManager?.let {
                    result = it.refreshServiceOrder(orderId)
                }
            }
            return result
        }

        /**
         * Treats SUCCESS and LOCALMODEDATA alike by reloading the order from the manager, logs out
         * on INVALID_SESSION, and shows a data error for any other code.
         */
        protected override fun onPostExecute(result: Int) {
            dialog?.cancel()
            if (result == RemoteAPI.SUCCESS || result == LOCALMODEDATA) {
                serviceOrder = serviceOrderManager?.getServiceOrder(serviceOrderId)
                updateData()
            } else if (result == RemoteAPI.INVALID_SESSION) {
                badSessionLogout()
            } else {
                Utils.showDataErrorMessage(context)
            }
        }
    }

    /**
     * The cash and check branches differ only in the extra key they add, and both pass the amount
     * as the raw typed text, unlike the credit path, which sends a parsed Double.
     */
    private inner class ButtonClick : View.OnClickListener {
        public override fun onClick(v: View) {
            if (v == cashButton) {
                if (validBilledAmount()) {
                    val showActivity = Intent("com.caldetia.servicemanager.payment_by_cash_or_check")
                    showActivity.putExtra("cash", "cash")
                    showActivity.putExtra("balanceDueAmount", billedAmountText?.text.toString())
                    showActivity.putExtra("order_id", serviceOrder?.id)
                    startActivity(showActivity)
                    finish()
                } else {
                    showEnterValidAmountMsg()
                }
            }
            if (v == checkButton) {
                if (validBilledAmount()) {
                    val showActivity = Intent("com.caldetia.servicemanager.payment_by_cash_or_check")
                    showActivity.putExtra("check", "check")
                    showActivity.putExtra("balanceDueAmount", billedAmountText?.text.toString())
                    showActivity.putExtra("order_id", serviceOrder?.id)
                    startActivity(showActivity)
                    finish()
                } else {
                    showEnterValidAmountMsg()
                }
            }
            if (v == creditButton) {
                // Credit Card Button Clicked
                creditButtonClickedSwiper()
            }
        }
    }

    companion object {
        /**
         * A status code that onPostExecute accepts as a successful load alongside
         * RemoteAPI.SUCCESS.
         */
        private const val LOCALMODEDATA = 100
    }
}
