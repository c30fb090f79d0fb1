package com.caldetia.servicemanager

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.graphics.Paint
import android.graphics.Rect
import android.text.InputType
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.room.dataAccess.MandatoryRouteBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.MandatoryRouteDataAccess
import java.text.SimpleDateFormat
import kotlin.math.ceil
import org.json.JSONException
import org.json.JSONObject

class ServiceOrderDetailScreen : ServiceOrderBase() {

    private var cacheData: CacheData? = null
    private var call_ahead_button: Button? = null
    private var call_ahead_status_layout: TableRow? = null
    private var call_ahead_status_text: TextView? = null
    private var email: TextView? = null
    private var footerButtonsLayout: LinearLayout? = null
    private var llUpcomingOrderDetails: LinearLayout? = null
    private var res: Resources? = null
    private var routeStartTrigger = false
    private var serviceOrderId: String? = null

    var serviceOrderManager: ServiceOrderManager? = null

    companion object

    fun calculateAndSetTextView(itemText: TextView?, item_text: String) {
        var width = windowManager.defaultDisplay.width

        // Measure the text at the detail screen's text size.
        val rect = Rect()
        val paint = Paint()
        paint.textSize = resources.getDimension(R.dimen.serviceorder_detail_text_size)
        paint.getTextBounds(item_text, 0, item_text.length, rect)

        // Get the ceiling value of the measured text width.
        var textWidth = ceil(rect.width().toDouble()).toInt()

        // Get the number of lines based on the width of the textview.
        var i = textWidth / getWidthOfTextview(itemText, width)!!

        // divide it by one third and add +1 to draw extra line at bottom for the
        // long textview
        var val_val = i / 3

        println("*****************Number of lines in textview :$val_val")
        itemText?.setLines(val_val + 1)
    }

    override fun onResume() {
        super.onResume()

        // The cached previous order replaces the shown order. serviceOrderId is updated so later
        // lookups by id use that order. On bad JSON, both stay unchanged.
        if (Utils.isCustomerPreviousOrder()) {
            try {
                setServiceOrder(
                    ServiceOrder.fromJSON(
                        JSONObject(CacheData.getInstance().previosOrderData),
                        (this as Context)
                    )
                )

                serviceOrderId = getServiceOrder()?.number

            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        // The trigger is cleared only once the route has started, so the going-to-job step runs
        // once per trigger. If the route has not started yet, it is retried on the next resume.
        if (routeStartTrigger && CacheData.getInstance().enableStartFinishRoute) {
            setRouteData()

            if (CacheData.getInstance().routeStarted) {
                routeStartTrigger = false
                onGoingToJobButtonClick()
            }
        }

        // Upcoming orders are fetched again on every resume while scheduled delivery is enabled.
        if (getCacheData() != null && getCacheData()?.enableScheduleDelivery == true) {
            llUpcomingOrderDetails?.visibility = View.VISIBLE
            callUpcomingOrdersAPI()
        } else {
            llUpcomingOrderDetails?.visibility = View.GONE
        }
    }

    private fun setRouteData() {
        val cacheData = CacheData.getInstance()
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        val model =
            MandatoryRouteBufferDataAccess.fetchByRouteId(
                cacheData.getServiceRouteIBasedOnDate(
                    Utils.getDateAsMMDDYYYY(Utils.getSelected_route_date())
                )
            )
        // A buffered row for the route wins. It is copied into the main route table, deleting
        // first so only one row per route id is kept, and the cache flags come from it.
        model?.let {
            cacheData.getServiceRouteIBasedOnDate(
                Utils.getDateAsMMDDYYYY(Utils.getSelected_route_date())
            )?.let { it1 ->
                MandatoryRouteDataAccess.deleteByRouteId(
                    it1
                )
            }
            MandatoryRouteDataAccess.insertRoute(model)
            // parseBoolean yields true only for "true" in any case. Null or any other value gives
            // false.
            cacheData.deviceEnabled = java.lang.Boolean.parseBoolean(model.device_enabled)
            cacheData.routeStarted = java.lang.Boolean.parseBoolean(model.route_started)
            cacheData.routeFinished = java.lang.Boolean.parseBoolean(model.route_finished)
            cacheData.routeValidStartLocation =
                java.lang.Boolean.parseBoolean(model.route_valid_start_location)
            cacheData.routeValidEndLocation =
                java.lang.Boolean.parseBoolean(model.route_valid_end_location)
        } ?: run {
            val model2 =
                MandatoryRouteDataAccess.fetchByRouteId(
                    cacheData.getServiceRouteIBasedOnDate(
                        Utils.getDateAsMMDDYYYY(Utils.getSelected_route_date())
                    )
                )

            model2?.let { it ->
                cacheData.deviceEnabled = java.lang.Boolean.parseBoolean(it.device_enabled)
                cacheData.routeStarted = java.lang.Boolean.parseBoolean(it.route_started)
                cacheData.routeFinished = java.lang.Boolean.parseBoolean(it.route_finished)
                cacheData.routeValidStartLocation =
                    java.lang.Boolean.parseBoolean(it.route_valid_start_location)
                cacheData.routeValidEndLocation =
                    java.lang.Boolean.parseBoolean(it.route_valid_end_location)
            }
        }
    }

    private fun enterDriverContactDialog() {
        val customDialog = Dialog(this, R.style.CustomDialogTheme)
        customDialog.requestWindowFeature(1)
        customDialog.setContentView(R.layout.dialog_with_edit_text_new)
        val et_note = customDialog.findViewById<EditText>(R.id.notesEditText)
        val header_text = customDialog.findViewById<TextView>(R.id.add_note_picture_headerText)
        header_text?.text = res?.getString(R.string.enter_phone_number)
        et_note?.inputType = InputType.TYPE_CLASS_PHONE
        val noteCameraButton = customDialog.findViewById<ImageButton>(R.id.close_btn)
        header_text.visibility = View.VISIBLE
        val addNoteButton = customDialog.findViewById<Button>(R.id.positiveButton)
        et_note?.isCursorVisible = true
        addNoteButton.setOnClickListener {
            val title = res?.getString(R.string.driver_contact_title)
            val message = res?.getString(R.string.driver_contact_message)
            var enteredNumber = et_note.text.toString()
            // Any non-empty text is accepted as the number. An empty entry shows an error with an
            // empty title and leaves the dialog open.
            if (enteredNumber.isNotEmpty()) {
                getCacheData()?.driverContact = enteredNumber
                customDialog.dismiss()
                val title =
                    res?.getString(R.string.ready_to_call)
                val message =
                    res?.getString(R.string.call_to_customer_confirm)
                // The contact is stored before the dialog closes, so the call confirmation that
                // follows can use it.
                callConfirmDialog(title, message)
            } else {
                Utils.showErrorMessage(this, "", message)
            }
        }
        val cancelNoteButton =
            customDialog.findViewById<Button>(R.id.negativeButton)
        cancelNoteButton.setOnClickListener {
            customDialog.dismiss()
        }
        noteCameraButton.setOnClickListener { customDialog.dismiss() }
        customDialog.show()
    }

    private fun sendDeliveryReceiptButtonClicked() {
        val customDialog = Dialog(this, R.style.CustomDialogTheme)
        // This must come before setContentView, or the window feature request throws.
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        customDialog.setContentView(R.layout.dialog_with_edit_text_new)
        val et_note = customDialog.findViewById<EditText>(R.id.notesEditText)
        val header_text =
            customDialog.findViewById<TextView>(R.id.add_note_picture_headerText)
        val noteCameraButton =
            customDialog.findViewById<ImageButton>(R.id.close_btn)
        header_text.visibility = View.VISIBLE
        header_text.text = getString(R.string.dialog_enter_email_address)
        // The order's email is used only as a default. Text already in the field is kept.
        if (et_note!!.text.length == 0)
            et_note.setText(getServiceOrder()?.email)
        val addNoteButton = customDialog.findViewById<Button>(R.id.positiveButton)
        et_note.isCursorVisible = true
        addNoteButton.text = getString(R.string.service_order_send_delivery_receipt)
        addNoteButton.setOnClickListener {
            // The entry is written to the order before validation, so an invalid address still
            // replaces the stored email.
            getServiceOrder()?.email = et_note.text.toString()
            val missing_email = res?.getString(R.string.missing_email_address)
            val enter_email = res?.getString(R.string.service_order_enter_an_email_address)
            if (Utils.validateEmailsAddress(getServiceOrder()?.email)) {
                customDialog.dismiss()
                SendEmailTask(
                    this,
                    getServiceOrder()?.id,
                    Utils.getEmails(getServiceOrder()?.email),
                    getServiceOrder()?.dtdl_order_id
                ).execute("")
            } else {
                // An empty entry and a malformed one get different error messages. In both cases
                // the dialog stays open.
                if (getServiceOrder()?.email?.length == 0) {
                    Utils.showErrorMessage(this, missing_email, enter_email)
                } else
                    Utils.showErrorMessage(
                        this, res?.getString(R.string.invalid_email),
                        res?.getString(R.string.invalid_email_msg)
                    )
            }
        }
        val cancelNoteButton = customDialog.findViewById<Button>(R.id.negativeButton)
        cancelNoteButton.setOnClickListener {
            customDialog.dismiss()
        }
        noteCameraButton.setOnClickListener {
            customDialog.dismiss()
        }
        customDialog.show()
    }

    /**
     * Shows the call-ahead status of the order and colours it by state.
     */
    private fun setCallStatusMessage() {
        var TAG = ""
        Log.d(TAG, "======detail cache ========= " + getCacheData()?.callAheadEnabled)
        if (getCacheData()?.isTextAheadEnabled == true || getCacheData()?.callAheadEnabled == true
            || getCacheData()?.isEmailAheadEnabled == true
        ) {
            setCallAheadButtonVisibility()
            serviceOrderManager = ServiceOrderManager(this)
            var orderCall = serviceOrderManager?.getServiceOrder(serviceOrderId)
            getServiceOrder()?.call_status_note = orderCall?.call_status_note

            // orderCall can be null. In that case the note copied above is null too, and the block
            // below shows not_called.
            if (orderCall?.call_status_note.equals("not-called", ignoreCase = true) ) {
                call_ahead_status_text?.setText(R.string.not_called)
                call_ahead_status_text?.setTextColor(getColor(R.color._DE350B))
            } else {
                call_ahead_status_text?.text = orderCall?.call_status_note
            }
            // This block sets the final label and overrides the text chosen above. Both read the
            // same note, since it was just copied from orderCall.
            if (getServiceOrder()?.call_status_note != null && getServiceOrder()?.call_status_note != null && getServiceOrder()?.call_status_note?.isNotEmpty() == true) {
                if (getServiceOrder()?.call_status_note.equals(
                        "not-called",
                        ignoreCase = true
                    )
                ) {
                    call_ahead_status_text?.setText(R.string.not_called)
                } else {
                    call_ahead_status_text?.setText(getServiceOrder()?.call_status_note)
                }
            } else {
                call_ahead_status_text?.setText(R.string.not_called)
            }
            // Colour is decided from the displayed label. Only these states, compared ignoring
            // case, turn green. Anything else, including the not_called text, turns red.
            if (call_ahead_status_text?.getText().toString()
                    .equals("confirmed", ignoreCase = true)
                || call_ahead_status_text?.getText().toString().equals(
                    "call triggered",
                    ignoreCase = true
                )
                || call_ahead_status_text?.getText().toString().equals(
                    "text triggered",
                    ignoreCase = true
                )
                || call_ahead_status_text?.getText().toString().equals(
                    "email triggered",
                    ignoreCase = true
                )
                || call_ahead_status_text?.getText().toString().equals(
                    "text sent",
                    ignoreCase = true
                )
                || call_ahead_status_text?.getText().toString().equals(
                    "manually confirmed",
                    ignoreCase = true
                )
            ) {
                call_ahead_status_text?.setTextColor(getColor(R.color._00875A))
            } else
                call_ahead_status_text?.setTextColor(getColor(R.color._DE350B))

        } else {
            call_ahead_status_layout?.visibility = View.GONE
            call_ahead_button?.visibility = View.GONE
        }
        // Customer pickup hides the status row even when an ahead feature is enabled.
        if (getCacheData() != null && getCacheData()?.enableCustomerPickup == true) {
            call_ahead_status_layout?.visibility = View.GONE
        }
    }

    private fun setCallAheadButtonVisibility() {
        // By operator precedence, enableCustomerPickupV2 alone is enough to hide the button.
        if (getCacheData() != null && getCacheData()?.enableCustomerPickup == true
            || getCacheData()?.enableCustomerPickupV2 == true
        ) {

            call_ahead_button?.visibility = View.GONE
        } else if ((getCacheData() != null && getCacheData()?.isTextAheadEnabled == true) || (getCacheData() != null && getCacheData()?.callAheadEnabled == true) || (getCacheData() != null && getCacheData()?.isEmailAheadEnabled == true)
        ) {
            setServiceOrder(serviceOrderManager?.getServiceOrder(serviceOrderId))
            // The button shows only when the status is exactly "not-called", matched
            // case-sensitively here, and route_order_id is an empty string rather than null.
            if ((getServiceOrder()?.call_status_note.toString() == "not-called") && (getServiceOrder()?.call_status_note != null) && (getServiceOrder() != null)
                && (getServiceOrder()?.route_order_id != null) &&
                (getServiceOrder()?.route_order_id?.isEmpty() == true)
            ) {
                // Text ahead wins. Email ahead is used only when call ahead is explicitly off.
                // Otherwise the button keeps the text it already has.
                if (getCacheData() != null && getCacheData()?.isTextAheadEnabled == true) {
                    call_ahead_button?.setText(R.string.text_ahead_text) //To change text ALready on button
                } else if ((getCacheData() != null && getCacheData()?.callAheadEnabled == false)
                    && (getCacheData() != null && getCacheData()?.isEmailAheadEnabled == true)
                ) {
                    call_ahead_button?.setText(R.string.email_ahead_text) //To change text ALready on button
                }
                call_ahead_button?.visibility = View.VISIBLE
            } else {
                call_ahead_button?.visibility = View.GONE
            }
        }
        // With the button gone, the footer is re-laid out centred at full height so the remaining
        // buttons are not left off-centre.
        if (call_ahead_button != null && call_ahead_button?.visibility == View.GONE) {
            val params =
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            params.gravity = Gravity.CENTER
            footerButtonsLayout?.setLayoutParams(params) // causes layout update
        }
    }
}
