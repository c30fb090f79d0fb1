/*
 * Collects the charge items for a service order, shows them with a running total and hands the
 * list to a card-swiping activity. On creation it loads the order named by the "order_id" extra
 * and starts the list with one item for the order's outstanding balance when that balance is above
 * zero. Each item added through the dialog goes into paymentItems, followed by a call to
 * updatePaymentItemList, which rebuilds the adapter and recomputes totalAmount. This keeps the
 * shown total and the amount sent on charge in step with the list. The charge step launches an
 * activity by action name, and onActivityResult picks up its result through a matching request
 * code.
 */
package com.caldetia.servicemanager

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.caldetia.servicemanager.model.PaymentItem
import com.caldetia.servicemanager.model.ServiceOrderManager
import java.io.Serializable

class PaymentList : ServiceOrderBase() {

    /**
     * Single list shared by the adapter, the total and the charge intent; the adapter is given
     * this same reference rather than a copy.
     */
    var paymentItems: ArrayList<PaymentItem> = ArrayList<PaymentItem>()

    var addNewItemButton: Button? = null
    var chargeButton: Button? = null
    var backButton: Button? = null

    var paymentListAdapter: PaymentListAdapter? = null
    var paymentListView: ListView? = null
    var addPaymentDialog: Dialog? = null

    /**
     * Holds the sum only as of the last updatePaymentItemList call; chargeButtonClicked sends
     * whatever value is stored here.
     */
    var totalAmount: Double = 0.0

    var serviceOrderManager: ServiceOrderManager? = null
    var serviceOrderId: String? = null

    /**
     * Passed to startActivityForResult and compared in onActivityResult, so the two must use the
     * same constant.
     */
    private  val CARD_SWIPE_REQUEST = 7861


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.payment_list)
        // Runs before the balance check below so that getServiceOrder returns the order loaded
        // from the extras.
        loadServiceOrder()
        setupToolBar()
        setPaymentButtonActive()
        paymentListView = findViewById(R.id.paymentListView) as ListView


        if(getServiceOrder() != null)
        {
            // For example, a balance of 42.50 adds one item "Balance payment on order:" plus the
            // order number with amount 42.50; a zero or negative balance leaves the list empty.
            if(getServiceOrder()!!.balanceAmount > 0.0)
            {
                var balAmount = getServiceOrder()!!.balanceAmount

                val item: PaymentItem = PaymentItem("Balance payment on order:" + getServiceOrder()!!.number, balAmount)
                paymentItems.add(item)
            }
        }

        addNewItemButton = findViewById(R.id.addNewItemButton) as Button
        addNewItemButton?.setOnClickListener { addItemButtonClicked() }

        chargeButton = findViewById(R.id.chargeButton) as Button
        chargeButton?.setOnClickListener { chargeButtonClicked() }

        backButton = findViewById(R.id.backButton) as Button
        backButton?.setOnClickListener { backButtonClicked() }

        // Called after the ListView is found, so the adapter has a view to attach to and the total
        // text is filled on first display.
        updatePaymentItemList()

    }


    private fun backButtonClicked() {
        finish()
    }


    private fun updatePaymentItemList()
    {
        // A new adapter is built on every call over the same list, which refreshes the rows
        // without calling notifyDataSetChanged.
        paymentListAdapter = PaymentListAdapter(this, R.layout.service_order_list_row, paymentItems)
        paymentListView?.setAdapter(paymentListAdapter)

        // Reset before summing so repeated calls don't accumulate; items of 42.50 and 10.0 give
        // 52.50.
        totalAmount  = 0.0

        for (p in paymentItems) {
            totalAmount += p.amount
        }

        (findViewById(R.id.paymentListTotal) as TextView).setText(Utils.format_currency(totalAmount))
    }



    private fun chargeButtonClicked() {

        val intent = Intent("com.caldetia.servicemanager.card_swiper")

        intent.putExtra("chargeAmount", totalAmount)
        // Sends null for the order id when no order was loaded.
        intent.putExtra("order_id", getServiceOrder()?.id)
        intent.putExtra("payment_items", paymentItems as Serializable)

        startActivityForResult(intent, CARD_SWIPE_REQUEST)

    }


    private fun addItemButtonClicked()
    {
        addPaymentDialog = Dialog(this)
        addPaymentDialog?.setContentView(R.layout.add_payment_item_dialog)
        addPaymentDialog?.setTitle("Add Charge Item")
        addPaymentDialog?.setCancelable(false)

        var okButton = addPaymentDialog!!.findViewById<Button>(R.id.ok_button)
        var cancelButton = addPaymentDialog!!.findViewById<Button>(R.id.cancel_button)

        var paymentDescriptionEdt = addPaymentDialog!!.findViewById<EditText>(R.id.paymentDescription)
        var paymentAmountEdt = addPaymentDialog!!.findViewById<EditText>(R.id.paymentAmount)

        okButton.setOnClickListener {
            addPaymentDialog?.cancel()
            val pDescription = paymentDescriptionEdt.text.toString()

            // An empty or malformed amount is treated as zero and ignored
            val pAmount = paymentAmountEdt.getText().toString().toFloatOrNull() ?: 0f

            // Inputs such as "0", "-3" or "abc" add nothing, while "12.5" adds an item of 12.5;
            // the description is not checked and may be empty.
            if (pAmount > 0)
            {
                paymentItems.add(PaymentItem(pDescription, pAmount.toDouble()))
                updatePaymentItemList()
            }
        }
        cancelButton.setOnClickListener {

            addPaymentDialog?.cancel()

        }

        // Returning true consumes every key event, so together with setCancelable(false) only the
        // OK and Cancel buttons can close the dialog.
        addPaymentDialog?.setOnKeyListener(DialogInterface.OnKeyListener { _, _, _ -> true })
        addPaymentDialog?.show()

    }


    /**
     * The manager is always created; with no extras or no "order_id" extra, serviceOrderId stays
     * null and no order is set.
     */
    private fun loadServiceOrder()
    {
        val extras = intent.extras
        serviceOrderManager = ServiceOrderManager(this)
        if (extras != null) {
            val orderId = extras.getString("order_id")
            if (orderId != null) {
                this.serviceOrderId = orderId
                setServiceOrder(this.serviceOrderManager?.getServiceOrder(orderId))
                imageCount()
                notesCount()
            }
        }
    }


    /**
     * With RESULT_OK and extras present, it reads the card fields and logs the transaction id when
     * there is one; a cancelled swipe is only logged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == CARD_SWIPE_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d("DispatchTrack", "Swipe Successful")

                val extras = data?.extras
                if (extras != null)
                {
                    val cardNumber: String? = extras.getString("card_number")
                    val cardHolder: String? = extras.getString("card_holder")
                    val cardExpiry: String? = extras.getString("card_expiration")
                    val amount: Float = extras.getFloat("amount")
                    val transactionId: String? = extras.getString("transaction_id")
                    val serialNumber: String? = extras.getString("serial_number")

                    if(transactionId != null) {

                        Log.d("DispatchTrack", transactionId)
                    }

                } else {
                    Log.d("DispatchTrack", "Return data extras is null")
                }
            }

            if (resultCode == Activity.RESULT_CANCELED)
            {
                Log.d("DispatchTrack", "Swipe Cancelled")
            }
        }
    }


    /**
     * Declared inner so getView can call the activity's getSystemService for a LayoutInflater.
     */
    inner class PaymentListAdapter (context: Context?, textViewResourceId: Int, var items: ArrayList<PaymentItem>) :
            ArrayAdapter<PaymentItem>   (context!!, textViewResourceId, items), View.OnClickListener {

        override fun getCount(): Int {
            return items.size
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

            var view = convertView

            // Reuses convertView when the list recycles a row and inflates payment_list_row only
            // when none is given, so the layout id handed to ArrayAdapter is not used for these
            // rows.
            if (view == null) {
                val vi = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                view = vi.inflate(R.layout.payment_list_row, null)
            }

            val paymentItem = items[position]

            (view!!.findViewById<TextView>(R.id.paymentItemDescription)).text = paymentItem.description
            (view.findViewById<TextView>(R.id.paymentItemAmount)).text = Utils.format_currency(paymentItem.amount)

            return view
        }


        override fun onClick(v: View) {

        }
    }

}
