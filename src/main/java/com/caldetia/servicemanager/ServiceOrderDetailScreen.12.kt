package com.caldetia.servicemanager

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.text.InputFilter
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.AdapterView.OnItemSelectedListener
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import android.widget.Toast
import com.caldetia.privatefleet.model.CodTransactionModel
import com.caldetia.servicemanager.model.ServiceOrderManager
import org.json.JSONArray

// Private-fleet cash-on-delivery dialog flow and the payment confirmation prompt.
// Members used here and declared elsewhere in the class:
//   fun getCacheData(): CacheData?
//   fun updateData()
//   private fun updateServiceOrderCod(codTransactionModel: CodTransactionModel?)
//   fun codDial(textviewSpinner: TextView, returncode: Spinner, errorReturnCodeLayout: LinearLayout, list: Array<String?>, errorPaymentLayout: LinearLayout, returnCodeContainer: LinearLayout)
class ServiceOrderDetailScreen : ServiceOrderBase() {
    private var cacheData: CacheData? = null
    private var inputFilter: Array<InputFilter>? = null
    private var res: Resources? = null
    private var serviceOrderId: String? = null
    var serviceOrderManager: ServiceOrderManager? = null
    var cod_type = ""
    private var cod_note = ""
    private var cod_payment_amount = ""

    companion object

    /**
     * Opens the cash-on-delivery dialog. Without a codTransactionModel the entry is a new payment;
     * with one, the dialog edits that transaction and writes the new values back into it.
     */
    fun codButtonClickedForPrivateFleet(codTransactionModel: CodTransactionModel? = null) {
        // Orders whose COD is not editable never get the dialog; an error naming the order status
        // is shown instead.
        if (Utils.isCodEditable(getServiceOrder())) {
            val payment_types: String? = (this.getApplicationContext() as CacheData).payment_types
            var paymentTypes: JSONArray? = null
            // A null payment_types string leaves paymentTypes null, and a blank or "null" string
            // gives an empty array. Either way the choice list ends up with no entries.
            if (payment_types != null) {
                if (!payment_types.equals("", true) && !payment_types.equals("null", true)) {
                    paymentTypes = Utils.getPaymentTypes(payment_types)
                } else {
                    paymentTypes = JSONArray()
                }
            }
            val builder = Dialog(this, R.style.CustomDialogTheme)
            builder.requestWindowFeature(1)
            builder.setContentView(R.layout.new_cod_dialog_private_fleet)
            builder.setCancelable(false)
            builder.window?.setSoftInputMode(19)
            val pendingamounttxt = builder.findViewById<View>(R.id.pending_amount_text) as TextView
            // Amount still to collect: the order's COD minus what has already been collected
            (pendingamounttxt).setText("" + (getServiceOrder()?.let { String.format("%.2f", getServiceOrder()?.cod?.toDouble()?.minus(it.cod_collected_amount)) }))
            (builder.findViewById<View>(R.id.pending_amount_format) as TextView).setText((this.getCacheData()?.currencyFormat.toString()))

            val returnCodeContainer = builder.findViewById<View>(R.id.returnCodeContainer) as LinearLayout
            val errorPaymentLayout = builder.findViewById<View>(R.id.error_payment_layout) as LinearLayout
            val errorAmountLayout = builder.findViewById<View>(R.id.error_amount_layout) as LinearLayout
            errorPaymentLayout.setVisibility(View.GONE)
            errorAmountLayout.setVisibility(View.GONE)
            val closeButton = builder.findViewById<ImageView?>(R.id.close_btn)
            val days_text = builder.findViewById<TextView>(R.id.delayed_error_txt)
            val errorReturnCodeLayout = builder.findViewById<View>(R.id.error_returncode_layout) as LinearLayout
            var returncode = builder.findViewById<View>(R.id.returnCode) as Spinner
            var spinnerFrame = builder.findViewById<View>(R.id.spinnerframe) as FrameLayout
            var textspinner = builder.findViewById<View>(R.id.textviewSpinner) as TextView
            textspinner.setText("Select")
            days_text.setText(resources.getString(R.string.delayed_error_msg, getServiceOrder()?.number))
            //Full screen close

            closeButton?.setOnClickListener {
                try {
                    builder.cancel()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // The order is reloaded through serviceOrderManager; if it is not found, no dialog is
            // shown and nothing else happens.
            serviceOrder = serviceOrderManager?.getServiceOrder(serviceOrderId)
            if (serviceOrder != null) {
                val scale = resources.displayMetrics.density
                // Parsed back from the two-decimal text above, so the limit is rounded. For
                // example, cod 150 with 40.5 collected shows "109.50" and gives 109.5.
                val pendingamount = pendingamounttxt.getText().toString().toDouble()
                var editbox_cod_note = builder.findViewById<View>(R.id.cod_dialog_editText) as EditText
                var editbox_cod_payment = builder.findViewById<View>(R.id.cod_dialog_amountText) as EditText
                editbox_cod_payment.setFilters(inputFilter)
                var editbox_cod_type = builder.findViewById<Spinner>(R.id.spinner)
                var spinner_frame = builder.findViewById<FrameLayout>(R.id.spinner_layout)
                var spinner_text = builder.findViewById<View>(R.id.spinner_text) as TextView

                spinner_frame.setOnClickListener {
                    editbox_cod_type.performClick()
                }
                var paymentTypeArray = arrayOfNulls<String>(paymentTypes?.length()?:0)
                for (i in 0 until (paymentTypes?.length() ?: 0)) {
                    val value = paymentTypes?.getString(i)
                    paymentTypeArray[i] = value
                }
                val adapter = ArrayAdapter(
                    this, android.R.layout.simple_spinner_item, paymentTypeArray
                )
                adapter.setDropDownViewResource(R.layout.spinner_drop_down_textview) // Set the custom layout
                editbox_cod_type?.setAdapter(adapter)
                editbox_cod_type?.setSelection(-1)//for resetting spinner not to get first element as default
                // When editing, the fields are prefilled from the transaction. The black text
                // marks the type as a real choice rather than the "Select" placeholder.
                if (codTransactionModel != null) {
                    textspinner.setText(codTransactionModel.cod_type.toString())
                    editbox_cod_note.setText(codTransactionModel.cod_note.toString())
                    editbox_cod_payment.setText(codTransactionModel.payment_amount.toString())
                    textspinner.setTextColor(Color.parseColor("#000000"))
                } else {
                    editbox_cod_note.setText("")
                }

                // The payment type is picked through codDial on textspinner, not through the
                // Spinner. Validation and saving read textspinner's text.
                spinnerFrame.setOnClickListener {
                    codDial(textspinner, returncode, errorReturnCodeLayout, paymentTypeArray, errorPaymentLayout, returnCodeContainer)
                }
                editbox_cod_type?.setOnItemSelectedListener(object : OnItemSelectedListener {
                    override fun onItemSelected(
                        listener: AdapterView<*>?, view: View?, position: Int, id: Long
                    ) {
                        if (paymentTypeArray[position] == "Select") {
                            spinner_text.setTextColor(
                                resources.getColor(R.color.colorBlack)
                            )
                        }
                    }

                    override fun onNothingSelected(listener: AdapterView<*>?) {
                    }
                })

                // Returning false lets the touch carry on to the field's default handling, so
                // focus and cursor placement still work.
                editbox_cod_payment.setOnTouchListener { v, event ->

                    errorAmountLayout.setVisibility(View.GONE)
                    editbox_cod_payment.setBackground(resources.getDrawable(R.drawable.edittext_shape))
                    editbox_cod_payment.setCursorVisible(true)
                    var inputMethodManager =
                        getApplication().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.showSoftInput(editbox_cod_note, 1)
                    false
                }
                editbox_cod_note.setOnTouchListener { v, event ->
                    editbox_cod_note.setBackground(resources.getDrawable(R.drawable.edittext_shape))
                    editbox_cod_note.setCursorVisible(true)
                    var inputMethodManager1 =
                        getApplication().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager1.showSoftInput(editbox_cod_note, 1)
                    false
                }

                // Only the Done action is consumed here; other editor actions fall through to the
                // default handling.
                editbox_cod_note.setOnEditorActionListener(OnEditorActionListener { v, actionId, event ->
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        editbox_cod_note.setCursorVisible(false)
                        editbox_cod_note.setBackgroundColor(Color.parseColor("#eef1f6"))
                        val inputMethodManager = getApplication().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        inputMethodManager.hideSoftInputFromWindow(
                            editbox_cod_note.windowToken, 0
                        )
                        true
                    } else false
                })

                val ok_button = builder.findViewById<Button>(R.id.positiveButton)
                val cancel_button = builder.findViewById<Button>(R.id.negativeButton)
                ok_button.setOnClickListener {
                    val inputMethodManager = getApplication().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(editbox_cod_note.windowToken, 0)
                    try {
                        // A missing type (text still "Select", any case) or an empty amount blocks
                        // saving. The type error takes precedence, so only one error shows at a
                        // time.
                        if (textspinner.getText().toString().equals("Select", ignoreCase = true) || (editbox_cod_payment.getText()?.toString()?.length ?: 0) <= 0) {
                            if (textspinner.getText().toString().equals("Select", ignoreCase = true)) {
                                errorPaymentLayout.setVisibility(View.VISIBLE)
                                Toast.makeText(this, "Please select payment type ", Toast.LENGTH_SHORT).show()
                            } else {
                                if ((editbox_cod_payment.getText()?.toString()?.length ?: 0) == 0) {
                                    errorAmountLayout.setVisibility(View.VISIBLE)
                                    Toast.makeText(this, "Please Enter Valid Amount", Toast.LENGTH_SHORT).show()
                                }
                            }
                            return@setOnClickListener
                        }


                        // A new payment may not exceed the pending amount. With 109.50 pending,
                        // entering 110 is rejected.
                        if (codTransactionModel == null) if ((editbox_cod_payment.getText()?.toString()?.toDouble() ?: 0.0) > pendingamount) {
                            errorAmountLayout.setVisibility(View.VISIBLE)
                            Toast.makeText(this, "Please Enter Valid Amount", Toast.LENGTH_SHORT).show()
                            return@setOnClickListener
                        }
                        // A zero amount is rejected when nothing is pending.
                        if ((editbox_cod_payment.getText()?.toString()?.toDouble() ?: 0.0) == 0.0 && pendingamount == 0.0) {
                            Toast.makeText(this, "Please Enter Valid Amount", Toast.LENGTH_SHORT).show()
                            return@setOnClickListener
                        }
                        // When editing, the transaction's previous amount counts back toward the
                        // limit. For example, a previous 50 plus 20 still pending allows up to 70.
                        if (codTransactionModel != null) {
                            val pendingAmount: Double? =
                                codTransactionModel.payment_amount?.toDouble()?.plus(pendingamount)

                            if ((editbox_cod_payment.getText()?.toString()?.toDouble()
                                    ?: 0.0) > pendingAmount!!
                            ) {
                                Toast.makeText(
                                    this, "Please Enter Valid Amount", Toast.LENGTH_SHORT
                                ).show()
                                errorAmountLayout.setVisibility(View.VISIBLE)
                                return@setOnClickListener
                            }

                            // An edit that leaves both the amount and the limit at zero closes the
                            // dialog without saving.
                            if ((editbox_cod_payment.getText()?.toString()?.toDouble()
                                    ?: 0.0) == pendingAmount && pendingAmount == 0.0
                            ) {
                                builder.cancel()
                                return@setOnClickListener
                            }
                        }
                        cod_type = textspinner.getText().toString()
                        cod_note = editbox_cod_note.getText().toString()
                        cod_payment_amount = editbox_cod_payment.getText()?.toString() ?: "0"
                        // The passed model is changed in place before it is handed to
                        // updateServiceOrderCod.
                        if (codTransactionModel != null) {
                            codTransactionModel.cod_type = cod_type
                            codTransactionModel.cod_note = cod_note
                            codTransactionModel.payment_amount = cod_payment_amount
                        }
                        // Save first, then refresh, then close, so the refreshed data already
                        // includes this payment.
                        updateServiceOrderCod(codTransactionModel)
                        updateData()
                        builder.cancel()
                        // Larger amounts were rejected above, so a mismatch here means a partial
                        // new payment. The prompt then offers to record the rest.
                        if (pendingamount != cod_payment_amount.toDouble() && codTransactionModel == null) {
                            codDialogConfirmation()
                        }
                    } catch (npe: NumberFormatException) {
                        errorAmountLayout.setVisibility(View.VISIBLE)
                        Toast.makeText(this, "Please Enter Valid Amount", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    } catch (e: Exception) {
                    }
                }
                cancel_button.setOnClickListener {
                    // Cancelling puts cod_type back to the order's stored value, undoing any
                    // choice made in the dialog.
                    cod_type = (serviceOrder?.cod_type.toString())
                    val inputMethodManager = getApplication().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(editbox_cod_note.windowToken, 0)
                    builder.cancel()
                }
                // Back is swallowed and the dialog is not cancelable. Only the close, cancel and
                // OK buttons dismiss it.
                builder.setOnKeyListener { arg0, keyCode, event ->
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return@setOnKeyListener true
                    }
                    false
                }
                builder.show()
            }

        } else {

            Utils.showErrorMessage(
                this,
                "Order is ${getServiceOrder()?.serviceOrderStatus}",
                res?.getString(
                    R.string.cod_unable_to_take, getServiceOrder()?.serviceOrderStatus.toString()
                )
            )
        }
    }

    /**
     * Shown after a partial new payment. OK reopens the COD dialog as a fresh entry, so the
     * pending amount is recomputed from the order.
     */
    private fun codDialogConfirmation() {
        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(1)
        dialog.setContentView(R.layout.double_button_dialog_with_close)
        dialog.setCancelable(true)
        val okButton = dialog.findViewById<Button>(R.id.positiveButton)
        val cancelButton = dialog.findViewById<Button>(R.id.negativeButton)
        val titleTextView = dialog.findViewById<TextView>(R.id.titleTextView)
        val messageTextView = dialog.findViewById<TextView>(R.id.messageTextView)
        titleTextView.setText("Alert")
        val closeButton = dialog.findViewById<ImageButton?>(R.id.close_btn)
        closeButton?.setOnClickListener {
            dialog.cancel()
        }
        messageTextView.setText(res?.getString(R.string.cod_payment_requirement))
        okButton.setOnClickListener {
            codButtonClickedForPrivateFleet()
            dialog.cancel()
        }
        cancelButton.setOnClickListener {
            dialog.cancel()
        }
        closeButton?.setVisibility(View.VISIBLE)
        // Consumes every key event, including back
        dialog.setOnKeyListener { arg0, keyCode, event ->
            true
        }

        // A failure to show the prompt is only printed; the payment has already been saved by
        // then.
        try {
            dialog.show()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

}
