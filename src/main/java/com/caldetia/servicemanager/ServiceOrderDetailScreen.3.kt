package com.caldetia.servicemanager

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Paint
import android.net.Uri
import android.text.Html
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import com.caldetia.servicemanager.customviews.RadioButtonDMSansRegular
import com.caldetia.servicemanager.model.TimeWindow

import java.util.ArrayList
import java.util.Calendar

// This file shows part of the class ServiceOrderDetailScreen. This part holds the
// time-window dialog and its API calls, the scan-license visibility check, the
// phone and driver-contact actions, and the helpers that render required forms and
// radio buttons. Members used here but declared in other parts:
//   fun getCacheData(): CacheData?
//   private fun enterDriverContactDialog()
//   private fun callConfirmDialog(titleText: String?, buttonText: String?)
//   inner class CreateUpcomingOrderAsyncTask : AsyncTask<String, Void, String>
//   inner class TimeWindowAsyncTask : AsyncTask<String, Void, String>
class ServiceOrderDetailScreen : ServiceOrderBase() {
    private var cacheData: CacheData? = null
    private var date: Calendar? = null
    private var mShowPagination  = false
    private var requiredFormsTextLayout: LinearLayout? = null
    private var res: Resources? = null
    private var scanButtonLayout: LinearLayout? = null
    private var serviceOrderId: String? = null
    private var startRouteInterface: StartRouteInterface? = null
    private var vi: LayoutInflater? = null
    private var mCurrentPage = 1

    /**
     * offSet carries the page number (mCurrentPage), not an item offset.
     */
    private fun callTimeWindowAPI(offSet: Int?) {
        if (Utils.isInternetAvailable(this)) {
            TimeWindowAsyncTask(this, serviceOrderId, offSet).execute()
        } else {
            Utils.showErrorMessage(this, res?.getString(R.string.dialog_failure_network_title),
                    res?.getString(R.string.unable_to_connect_on_upload))
        }
    }

    private fun showTimeWindowDialog(list: ArrayList<TimeWindow>, serviceOrderId: String?, canDisplayMore: Boolean?) {
        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.schedule_reservations_dialog1)
        dialog.setCancelable(false)

        val status_dialog_btn_yes = dialog.findViewById(R.id.status_dialog_btn_yes) as Button
        val close_btn = dialog.findViewById(R.id.close_btn) as ImageButton
        val ivScheduleReservationPrev = dialog.findViewById(R.id.ivScheduleReservationPrev) as ImageView
        val ivScheduleReservationNext = dialog.findViewById(R.id.ivScheduleReservationNext) as ImageView
        val llPaginationButtonLayout = dialog.findViewById(R.id.llPaginationButtonLayout) as LinearLayout
        val rgScheduleReservations = dialog.findViewById(R.id.rgScheduleReservations) as RadioGroup
        val tvNoAvailableTimeWindows = dialog.findViewById(R.id.tvNoAvailableTimeWindows) as TextView

        // The selection lives in these locals, which the radio button listeners overwrite. id
        // starts empty so the confirm button can tell that nothing has been picked yet.
        var id: String? = ""
        var rule_id: Int? = 0
        var override_id: String? = ""

        // Visibility values used here are the View constants: 0 is VISIBLE, 4 is INVISIBLE (keeps
        // its space), 8 is GONE.
        if (mShowPagination) {
            llPaginationButtonLayout.setVisibility(0)
            status_dialog_btn_yes.setVisibility(0)
        } else {
            llPaginationButtonLayout.setVisibility(8)
            status_dialog_btn_yes.setVisibility(8)
        }
        if (canDisplayMore == true) {
            if (mCurrentPage > 1) {
                ivScheduleReservationNext.visibility = 0
                ivScheduleReservationPrev.setVisibility(0)
            } else {
                ivScheduleReservationNext.visibility = 0
                ivScheduleReservationPrev.setVisibility(4)
            }
        } else {
            ivScheduleReservationNext.visibility = 4
            ivScheduleReservationPrev.setVisibility(0)
        }

        if (list.size > 0) {
            tvNoAvailableTimeWindows.visibility = 8
            rgScheduleReservations.visibility = 0
            for (i in list.indices) {
                val rbTimeSlotMulti = RadioButton(this)
                // Ids are list indices starting at 0, so they are unique only within this group.
                rbTimeSlotMulti.id = i
                rbTimeSlotMulti.text = list[i].value
                rbTimeSlotMulti.setPadding(0, 12, 12, 12)
                rbTimeSlotMulti.setOnClickListener {
                    id = list[i].id
                    rule_id = list[i].rule_id
                    override_id = list[i].override_id
                }
                rgScheduleReservations.addView(rbTimeSlotMulti)
            }
        } else {
            tvNoAvailableTimeWindows.visibility = 0
            rgScheduleReservations.visibility = 8
        }
        // On page 1 this is a no-op. Otherwise the dialog is dismissed before the previous page is
        // requested.
        ivScheduleReservationPrev.setOnClickListener {
            if (mCurrentPage != 1) {
                dialog.dismiss()
                mCurrentPage--
                callTimeWindowAPI(mCurrentPage)
            }
        }
        ivScheduleReservationNext.setOnClickListener {
            dialog.dismiss()
            mCurrentPage++
            callTimeWindowAPI(mCurrentPage)
        }
        // Resets paging so the next request for time windows starts again from page 1.
        close_btn.setOnClickListener {
            mCurrentPage = 1
            dialog.cancel()
        }
        // If a slot is picked, the page resets to 1 and the order is created. If slots exist but
        // none is picked, a toast is shown. Otherwise, for an empty list or a picked slot with a
        // null id, the dialog just closes.
        status_dialog_btn_yes.setOnClickListener(View.OnClickListener {
            if (id?.isNotEmpty() == true) {
                mCurrentPage = 1
                dialog.dismiss()
                CreateUpcomingOrderAsyncTask(this, serviceOrderId, id, rule_id, override_id).execute()
            } else if (list.size > 0 && id?.isEmpty() == true) {
                Toast.makeText(this, "Please select time window", Toast.LENGTH_LONG).show()
            } else {
                dialog.dismiss()
            }
        })
        // Returning true consumes every key event, including Back, so together with
        // setCancelable(false) the dialog closes only through its own buttons.
        dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(arg0: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
                return true
            }
        })
        dialog.show()
    }

    fun setScanLicenseVisibility() {
        // A null order or missing cache data gives false, so the scan button is hidden.
        val enabled  = (getCacheData()?.ageRequirement    ?: false) && (serviceOrder?.age_required ?: 0) > 0
        val isVerified = serviceOrder?.id?.let { getCacheData()?.getServiceOrderAgeVerified(it) == true } ?: false
        // Shown only when age checks are on, this order needs age verification, it is not yet
        // verified, it is not in a closed status (matched case-insensitively), and it is not a
        // previous-order view. A null status counts as open.
        val shouldShow = enabled &&
                !isVerified &&
                !(serviceOrder?.serviceOrderStatus).equals("Unable to Complete", true) &&
                !(serviceOrder?.serviceOrderStatus).equals("Unable to Start",    true) &&
                !(serviceOrder?.serviceOrderStatus).equals("Finished",           true) &&
                !Utils.isCustomerPreviousOrder()
        scanButtonLayout?.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }

    /**
     * Calling is blocked in previous-order and read-only modes. On a device that is not a phone,
     * nothing happens.
     */
    private fun phoneOne() { try { if (Utils.isCustomerPreviousOrder() || Utils.isReadOnlyMode()) return
        if (getCacheData()?.routeStarted == true) { if (Utils.isDevicePhone(this)) {
            val callIntent: Intent = Intent(Intent.ACTION_CALL)
            callIntent.setData(Uri.parse("tel:" + serviceOrder?.phone))
            val permission: CharSequence = "android.permission.CALL_PHONE"
            // Without CALL_PHONE, this tap only requests the permission (code 121) and places no
            // call.
            if (checkSelfPermission(permission.toString()) != PackageManager.PERMISSION_GRANTED) { ActivityCompat.requestPermissions(this, arrayOf("android.permission.CALL_PHONE"), 121)
                return
            }
            startActivity(callIntent)
        }
        }else{
            // The start-route prompt appears only when startRouteInterface is set. Otherwise the
            // tap does nothing.
            startRouteInterface?.let {Utils.showRouteDialog(this, resources.getString(R.string.route_not_started_title), resources.getString(R.string.want_to_start_route), false, it)  }  } }
        catch (e: Exception) { e.printStackTrace() } }

    /**
     * Same rules as phoneOne, dialing phone2.
     */
    private fun phoneTwo() {
        try {
            if (Utils.isCustomerPreviousOrder() || Utils.isReadOnlyMode()) return
            if (getCacheData()?.routeStarted == true) {
                if (Utils.isDevicePhone(this)) {
                    val callIntent2 = Intent(Intent.ACTION_CALL)
                    callIntent2.setData(Uri.parse("tel:" + serviceOrder?.phone2))
                    val permission: CharSequence = "android.permission.CALL_PHONE"
                    if (checkSelfPermission(permission.toString()) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, arrayOf("android.permission.CALL_PHONE"), 121)
                        return
                    }
                    startActivity(callIntent2)
                }
            }else{
                startRouteInterface?.let {
                    Utils.showRouteDialog(this,
                        resources.getString(R.string.route_not_started_title),
                        resources.getString(R.string.want_to_start_route), false, it)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same rules as phoneOne, dialing phone3.
     */
    private fun phoneThree() { try { if (Utils.isCustomerPreviousOrder() || Utils.isReadOnlyMode()) return
        if (getCacheData()?.routeStarted == true) {
            if (Utils.isDevicePhone(this)) {
                val callIntent3: Intent = Intent(Intent.ACTION_CALL)
                callIntent3.setData(Uri.parse("tel:" + serviceOrder?.phone3))
                val permission: CharSequence = "android.permission.CALL_PHONE"
                if (checkSelfPermission(permission.toString()) != PackageManager.PERMISSION_GRANTED) { ActivityCompat.requestPermissions(this, arrayOf("android.permission.CALL_PHONE"), 121)
                    return
                }
                startActivity(callIntent3)
            }
        }else{
            startRouteInterface?.let {
                Utils.showRouteDialog(this,
                    resources.getString(R.string.route_not_started_title),
                    resources.getString(R.string.want_to_start_route), false, it)
            }
        }
        } catch (e: Exception) { e.printStackTrace() }
    }

    private fun  customerPendingOrders(){
        // The network check comes first. In previous-order or read-only mode, nothing happens even
        // when online.
        if (Utils.isInternetAvailable(this)) {
            if(!Utils.isCustomerPreviousOrder() && !Utils.isReadOnlyMode()){
                val orders =  Intent(this, CustomPreviousOrders::class.java)
                orders.putExtra("date",  date)
                orders.putExtra("order_id",  serviceOrderId)
                orders.putExtra("customer_id",serviceOrder?.customer_id)
                startActivity(orders)
            }
        } else
            Utils.showErrorMessage(this, res?.getString(R.string.dialog_failure_network_title),
                    res?.getString(R.string.unable_to_connect_on_upload))
    }

    private  fun driverCustomerContact(){
        if (Utils.isInternetAvailable(this)) {
            // A null or empty stored driver contact leads to the entry dialog instead of the call
            // confirmation.
            if((getCacheData()?.driverContact?.length ?: 0) > 0)
                callConfirmDialog(res?.getString(R.string.ready_to_call), res?.getString(R.string.call_to_customer_confirm))
            else
                enterDriverContactDialog()
        } else
            Utils.showErrorMessage(this, res?.getString(R.string.dialog_failure_network_title),
                res?.getString(R.string.unable_to_connect_on_upload))
    }

    private fun renderRequiredField(value: String, id: Int) {
        // Inflated with no parent, so the row's root layout params are dropped. The container's
        // params are set below instead.
        val tempView: View? = vi?.inflate(R.layout.form_label_image, null)
        serviceOrder?.forms?.let {
            if(it.size > 0){
                for(i in 0 until it.size){
                    // When a form on this order uses this template, the checkmark is hidden but
                    // keeps its space, and the form icon is shown.
                    if(it[i].formTemplateId == id){
                        val thumbnail = tempView?.findViewById<ImageView>(R.id.advancedFormTemplatePreview)
                        val image = tempView?.findViewById<ImageView>(R.id.requiredFormsCheckedImage)
                        image?.visibility = View.INVISIBLE
                        thumbnail?.setBackgroundResource(R.drawable.line_item_form_icon)
                    }
                }
            }
        }

        val label = tempView?.findViewById<TextView>(R.id.label)
        val bullet = tempView?.findViewById<TextView>(R.id.bullet)
        val mandatoryMark = tempView?.findViewById<TextView>(R.id.mandatory_mark)
        bullet?.text = "\u2022 "
        label?.text = value
        label?.let { it.paintFlags = it.paintFlags or Paint.UNDERLINE_TEXT_FLAG }
        mandatoryMark?.text = Html.fromHtml("<font color=#FF5630> *</font>")
        // When vi is null, tempView is null and no row is added.
        requiredFormsTextLayout?.addView(tempView)
        val layout: LinearLayout = findViewById(R.id.requiredFormsTextLayout)
        requiredFormsTextLayout?.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        requiredFormsTextLayout?.invalidate()
    }

    private fun getCustomRadioButton(value: String): RadioButtonDMSansRegular {
        val radioButton = RadioButtonDMSansRegular(this)
        radioButton.text = value
        // The label is also stored as the tag, so the chosen value can be read back from the
        // button.
        radioButton.tag = value
        radioButton.isClickable = true
        res?.let {
            radioButton.textSize = res!!.getDimension(R.dimen.radio_button_text_size)
        }
        // The first entry matches only unchecked buttons and the second only checked ones: grey
        // when unchecked, blue when checked.
        val colorStates = arrayOf(intArrayOf(-android.R.attr.state_checked), intArrayOf(android.R.attr.state_checked)
        )
        val colors = intArrayOf(getColor(R.color._67768D), getColor(R.color._4B82fa))
        val myList = ColorStateList(colorStates, colors)
        radioButton.buttonTintList = myList
        res?.let {
            radioButton.setTextColor(res!!.getColor(R.color.fragmentLabelTextColor))
        }
        radioButton.setPadding(0, 12, 12, 12)
        radioButton.isEnabled = true
        return radioButton
    }
}
