package com.caldetia.servicemanager

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.text.format.DateFormat
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.room.entity.ServiceOrderImage
import com.squareup.sdk.pos.ChargeRequest
import com.squareup.sdk.pos.CurrencyCode
import com.squareup.sdk.pos.PosClient
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

// This file shows part 20 of 29 of the ServiceOrderDetailScreen class. This part handles
// scan results and age checks, contact-free custom field checks, driver and customer
// contact views, confirmation dialogs and card payment start. The other parts hold the
// members listed here, which this code uses:
//   fun getCacheData(): CacheData?
//   fun setScanLicenseVisibility()
//   private fun driverCustomerContact()
//   fun updateServiceOrderCod(model: CodTransactionModel? = null)
//   inner class DriverCallCustomer(context: Context, phone: String) : AsyncTask<Void, Void, String>
class ServiceOrderDetailScreen : ServiceOrderBase() {

    var serviceOrderManager: ServiceOrderManager? = null

    private var cacheData: CacheData? = null

    private var img_status_unableStartComplete = false
    private var serviceOrderId: String? = null
    private var image_notification_text: TextView? = null

    private var phone: TextView? = null
    private var phone2: TextView? = null
    private var phone3: TextView? = null
    private var phones_layout: LinearLayout? = null
    private var driver_customer_contact_layout: RelativeLayout? = null
    private var date: Calendar? = null

    var cod_type = ""
    private var cod_note = ""
    private var flag_status = ""


    companion object {

        private const val TAG = "MYTAG"
        /**
         * These request codes route results in onActivityResult. They must stay distinct from each
         * other and from the literal codes 0 and 1 checked there.
         */
        private const val REQUEST_CHARGE = 189
        private const val REQUEST_SCAN_ACTIVITY = 42

        /**
         * Keys read from the scan result JSON. All are required by scanDetailsDialog.
         */
        private const val HEIGHT = "kPPHeightCm"
        private const val DOB = "kPPDateOfBirth"
        private const val ID_NUMBER = "kPPCustomerIdNumber"
        private const val FIRST_NAME = "kPPCustomerFirstName"
        private const val FAMILY_NAME = "kPPCustomerFamilyName"
        private const val STREET = "kPPAddressStreet"
        private const val CITY = "kPPAddressCity"
        private const val ISSUE_DATE = "kPPDocumentIssueDate"
        private const val EXPIRY_DATE = "kPPDocumentExpirationDate"
        private const val EYER_COLOR = "kPPEyeColor"
    }

    private var posClient: PosClient? = null

    private var order_id: String? = null


    /**
     * Fills the dialog from the scan result. Every key is read with getString, so one missing key
     * throws JSONException. An unparsable date throws ParseException. In either case the error is
     * only logged and the dialog is never shown.
     */
    private fun scanDetailsDialog(scanDetailsObj: JSONObject) {
        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.scan_details_dialog_new)
        val name = dialog.findViewById<TextView>(R.id.titleTextView)
        val address = dialog.findViewById<TextView>(R.id.address_text)
        val addressCity = dialog.findViewById<TextView>(R.id.city)
        val issueDate = dialog.findViewById<TextView>(R.id.date_of_issue)
        val expiryDate = dialog.findViewById<TextView>(R.id.Expiry_date)
        val height = dialog.findViewById<TextView>(R.id.height)
        val eyeColor = dialog.findViewById<TextView>(R.id.eye_color)
        val age = dialog.findViewById<TextView>(R.id.age_text)
        val save_scan_btn = dialog.findViewById<Button>(R.id.scan_save)
        val closeButton = dialog.findViewById<ImageButton>(R.id.scan_dialog_close)
        try {
            name.text = "${scanDetailsObj.getString(FIRST_NAME)} " +
                    (scanDetailsObj.getString(FAMILY_NAME))
            address.text = scanDetailsObj.getString(STREET)

            addressCity.text = scanDetailsObj.getString(CITY)
            height.text = scanDetailsObj.getString(HEIGHT)
            eyeColor.text = scanDetailsObj.getString(EYER_COLOR)

            // Scanned dates arrive as MMddyyyy, and issue and expiry are shown as dd/MM/yyyy. For
            // example, "07041990" is displayed as "04/07/1990".
            val dateFormat = SimpleDateFormat("MMddyyyy")

            val dobDate = dateFormat.parse(scanDetailsObj.getString(DOB))
            val df = DateFormat()
            issueDate.text = DateFormat.format(
                    "dd/MM/yyyy",
                    dateFormat.parse(scanDetailsObj.getString(ISSUE_DATE)))
            expiryDate.text = DateFormat.format(
                    "dd/MM/yyyy",
                    dateFormat.parse(scanDetailsObj.getString(EXPIRY_DATE)))
            val nowDate = Date()
            val nowCal = Calendar.getInstance()
            nowCal.time = nowDate
            val dobCal = Calendar.getInstance()
            dobCal.time = dobDate

            // Age in full years, counting month and day of birth
            val birthdayNotReached =
                    nowCal.get(Calendar.MONTH) < dobCal.get(Calendar.MONTH) ||
                    (nowCal.get(Calendar.MONTH) == dobCal.get(Calendar.MONTH) &&
                            nowCal.get(Calendar.DAY_OF_MONTH) < dobCal.get(Calendar.DAY_OF_MONTH))
            // Example: born 15 Aug 2000 and checked on 10 Aug 2024 gives 2024 - 2000 - 1 = 23.
            val age_info = nowCal.get(Calendar.YEAR) - dobCal.get(Calendar.YEAR) -
                    (if (birthdayNotReached) 1 else 0)


            age.text = "$age_info Years old"
            val id = scanDetailsObj.getString(ID_NUMBER)
            val first_name = scanDetailsObj.getString(FIRST_NAME)
            val last_name = scanDetailsObj.getString(FAMILY_NAME)
            dialog.show()
            save_scan_btn.setOnClickListener {
                val age_required_by_rp = serviceOrder?.age_required
                // An age equal to age_required passes. Only a passing age saves the buffer and
                // marks the order verified in the cache.
                if (age_info >= age_required_by_rp!!) {
                    serviceOrderManager?.saveVerifyAgeBuffer(order_id)
                    val orderId = order_id
                    // The cache flag is set only when order_id is known. saveVerifyAgeBuffer above
                    // is still called with whatever order_id holds.
                    if (orderId != null) {
                        getCacheData()?.setServiceOrderAgeVerified(orderId, true)
                    }

                    //Show Scan Button
                    setScanLicenseVisibility()
                } else {
                    var age_error_message = getString(R.string.age_validate_msg1)
                    val age_required: Int? = serviceOrder?.age_required
                    val age_error_message_1 = getString(R.string.age_validate_msg2)
                    age_error_message =
                            age_error_message + " " + age_required + " " + age_error_message_1
                    Utils.showErrorMessage(this, "", age_error_message)
                }
                // Both the pass and the fail branch close the dialog after handling the save.
                dialog.cancel()
            }
            closeButton.setOnClickListener { dialog.cancel() }
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }


    /**
     * Results are routed by request code: 0 and 1 reload the order, REQUEST_SCAN_ACTIVITY opens
     * the scan dialog, and REQUEST_CHARGE records or reports a payment. The scan and charge
     * branches need non-null data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                serviceOrder = serviceOrderManager?.getServiceOrder(serviceOrderId)
                imageCount()
                // The flag is stored both in preferences and in the field.
                getCacheData()?.writeBooleanPreference("img_status_unableStartComplete", true)
                img_status_unableStartComplete = true
                // Pending images are those whose title is exactly serviceOrderId followed by
                // flag_status. The notice is shown only when that count is above zero.
                val imagesCount: Int? = serviceOrder?.let { hasImage("$serviceOrderId$flag_status", it) }

                if ((imagesCount ?: 0) > 0) {
                    // Show the pending images notification

                    if (image_notification_text != null) {
                        image_notification_text?.text = resources.getString(R.string.images_to_send,
                                imagesCount)
                        image_notification_text?.visibility = View.VISIBLE
                    }
                }
                Log.d("gfgfggf", "ajdkasdkasdad")
            }

        } else if (requestCode == REQUEST_SCAN_ACTIVITY && data != null) {
            try {
                // Malformed scan JSON is logged and no dialog appears.
                var jsonObject = JSONObject(data.getStringExtra("scanData"))
                scanDetailsDialog(jsonObject)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        } else if (requestCode == REQUEST_CHARGE && data != null) {
            if (resultCode == Activity.RESULT_OK) {
                val success = posClient?.parseChargeSuccess(data)
                Log.d(TAG, "Success Client transaction ID: " + success?.clientTransactionId)
                // cod_type and cod_note are assigned from the successful charge before
                // updateServiceOrderCod() is called.
                cod_type = "Other";
                cod_note = "Transaction: " + success?.clientTransactionId;

                updateServiceOrderCod()

            } else {
                // On a failed or cancelled charge, the Point of Sale error's debug description is
                // shown and nothing is recorded.
                val error = posClient?.parseChargeError(data)
                val builder = AlertDialog.Builder(this)
                builder.setMessage(error?.debugDescription)
                builder.setPositiveButton("Ok") { dialog, which -> dialog.dismiss() }
                builder.show()
            }
        } else if (requestCode == 1) {
            // The order is refreshed only when the result is OK.
            if (resultCode == Activity.RESULT_OK) {
                serviceOrder =
                        if (serviceOrderManager != null) serviceOrderManager!!.getServiceOrder(serviceOrderId)
                        else null
            }
        }


    }


    /**
     * Counts images whose title matches exactly, including case. A null image list gives 0.
     */
    private fun hasImage(title: String, obj: ServiceOrder): Int {
        var counter = 0
        if (obj.images != null) {
            for (image: ServiceOrderImage in obj.images!!) {
                if (image.title == title)
                    counter++
            }
        }
        return counter
    }


    /**
     * Only the first field named "Contact-free" (any case) is checked. It returns true when its
     * trimmed value is non-empty and is not the dropdown prompt text. It returns false when no
     * such field exists.
     */
    fun checkContactLessRequiredCustomField(): Boolean {
        var _value: String? = null
        val getCombinedCustomFieldArrayList = serviceOrder?.combinedCustomFieldArrayList
        if (getCombinedCustomFieldArrayList != null) {
            for (i in getCombinedCustomFieldArrayList.indices) {
                val combinedCustomFields = getCombinedCustomFieldArrayList[i]
                if (combinedCustomFields.field_name.equals("Contact-free", ignoreCase = true)) {
                    val msg = "**********Text :" + combinedCustomFields.field_name + " getValue :" + combinedCustomFields.value
                    println(msg)
                    _value = combinedCustomFields.value?.trim()
                    return if ((_value?.length ?: 0) == 0 ||_value.equals(resources.getString(R.string.customFields_dropdownprompt),ignoreCase = true)) {
                        false
                    } else true

                }
            }
        }
        return false
    }

    /**
     * Returns true only when the first "Contact-free" field, trimmed, equals "no" in any case. A
     * missing field or a blank value gives false.
     */
    fun isContactLessRequiredCustomFieldSelectedNo(): Boolean {
        var value: String? = null
        val getCombinedCustomFieldArrayList = serviceOrder?.combinedCustomFieldArrayList
        if (getCombinedCustomFieldArrayList != null) {
            for (i in getCombinedCustomFieldArrayList.indices) {
                val combinedCustomFields = getCombinedCustomFieldArrayList[i]
                if (combinedCustomFields.field_name.equals("Contact-free", ignoreCase = true)) {
                    val msg = "**********Text :" + combinedCustomFields.field_name + " getValue :" + combinedCustomFields.value
                    println(msg)
                    value = combinedCustomFields.value?.trim()
                    return if ((value?.length ?: 0) > 0 && value.equals("no", ignoreCase = true))
                        true
                    else false
                }
            }
        }
        return false
    }


    /**
     * A null, empty or non-JSON response gives 301. Valid JSON without a readable error_code gives
     * 0 through getJsonInt.
     */
    fun getResponseCode(responseStr: String?): Int {
        if (responseStr != null && responseStr.length > 0) {
            try {
                val jsonObject = JSONObject(responseStr)
                return getJsonInt(jsonObject, "error_code")
            } catch (e: JSONException) {
                e.printStackTrace()
                return 301
            }
        } else {
            return 301
        }
    }

    /**
     * A missing key or a value that org.json cannot read as an int gives 0. A numeric string such
     * as "5" is read as 5.
     */
    private fun getJsonInt(itemsJSON: JSONObject, key: String): Int {
        var resultValue = 0
        if (itemsJSON.has(key)) {
            try {
                resultValue = itemsJSON.getInt(key)
            } catch (e: JSONException) {
                resultValue = 0
            }
        }
        return resultValue
    }


    /**
     * The driver contact view is shown only if all of these hold: the order is "In Transit" (any
     * case) or exactly "Scheduled", driver contact is enabled, a contact phone setting is chosen,
     * and the phone it names is non-empty.
     */
    private fun showDriverCustomerContactView() {
        val customerContactViaPhoneSettings = getCacheData()?.customerContactPhone
        if ((getServiceOrder() != null && (serviceOrder?.serviceOrderStatus.equals("In Transit", ignoreCase = true)
                        || serviceOrder?.serviceOrderStatus == "Scheduled")) && getCacheData()?.enableDriverCustomerContact == true && !customerContactViaPhoneSettings.equals("",ignoreCase = true)) {
            if ((customerContactViaPhoneSettings.equals("phone1", ignoreCase = true) && (serviceOrder?.phone?.length ?: 0) > 0) ||
                    (customerContactViaPhoneSettings.equals("phone2", ignoreCase = true) && (serviceOrder?.phone2?.length ?: 0) > 0) ||
                    (customerContactViaPhoneSettings.equals("phone3", ignoreCase = true) && (serviceOrder?.phone3?.length ?: 0) > 0)) {

                if (driver_customer_contact_layout != null) {
                    driver_customer_contact_layout?.visibility = View.VISIBLE
                }
                // In read-only mode or for a customer's previous order, the contact view is still
                // visible but tapping it does nothing.
                if (!Utils.isReadOnlyMode() && !Utils.isCustomerPreviousOrder()) {
                    if (driver_customer_contact_layout != null) {
                        driver_customer_contact_layout?.setOnClickListener { view: View? -> driverCustomerContact() }
                    }
                }
            } else {
                // The plain phones layout is shown only when driver contact is disabled. Otherwise
                // it keeps its current visibility.
                if (getCacheData()?.enableDriverCustomerContact != true) {
                    if (phones_layout != null) {
                        phones_layout?.visibility = View.VISIBLE
                    }
                }
                if (driver_customer_contact_layout != null) {
                    driver_customer_contact_layout?.visibility = View.GONE
                }
            }
        } else {
            if (getCacheData()?.enableDriverCustomerContact != true) {
                if (phones_layout != null) {
                    phones_layout?.visibility = View.VISIBLE
                }
            }
            if (driver_customer_contact_layout != null) {
                driver_customer_contact_layout?.visibility = View.GONE
            }
        }

    }

    private fun callConfirmDialog(title: String, message: String) {
        val callConfirmDialog = Dialog(this, R.style.CustomDialogTheme)
        callConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        callConfirmDialog.setContentView(R.layout.double_button_dialog_with_close)
        callConfirmDialog.setCancelable(true)
        val layout_ok = callConfirmDialog.findViewById<Button>(R.id.positiveButton)
        val layout_cancel = callConfirmDialog.findViewById<Button>(R.id.negativeButton)
        val content_title = callConfirmDialog.findViewById<TextView>(R.id.titleTextView)
        val content_message = callConfirmDialog.findViewById<TextView>(R.id.messageTextView)
        val close_dialog = callConfirmDialog.findViewById<ImageButton>(R.id.close_btn)
        content_message.text = message
        content_title.text = title

        layout_ok.setOnClickListener {
            // The dialog is closed first. The call task then starts only if a driver contact
            // number is cached.
            callConfirmDialog.cancel()
            val driverContact = getCacheData()?.driverContact
            if (driverContact != null) {
                DriverCallCustomer(this@ServiceOrderDetailScreen, driverContact).execute()
            }
        }
        close_dialog.setOnClickListener { callConfirmDialog.cancel() }
        layout_cancel.setOnClickListener { callConfirmDialog.cancel() }
        // Returning true consumes every key, including Back, so the dialog closes only through its
        // buttons.
        callConfirmDialog.setOnKeyListener { dialogInterface: DialogInterface?, i: Int, keyEvent: KeyEvent? -> true }
        callConfirmDialog.show()
    }


    /**
     * Starts a USD charge in the Point of Sale app. The result returns to onActivityResult under
     * REQUEST_CHARGE.
     */
    fun startTransaction(amount: Double?) {

        // The unit for the amount is the lowest value of the currency. ie. cents
        val amountInt: Int? = if(amount!=null) (amount*100).toInt() else null

// Create the payment request
        val request = ChargeRequest.Builder(amountInt!!,
                CurrencyCode.USD).build()


        try {
            val intent = posClient?.createChargeIntent(request)
            // If no app can handle the charge intent, the Point of Sale store listing is opened
            // instead.
            startActivityForResult(intent, REQUEST_CHARGE)
        } catch (e: ActivityNotFoundException) {
            posClient?.openPointOfSalePlayStoreListing()
        }
    }


}
