package com.caldetia.servicemanager

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.location.LocationManager
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.Window
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.customviews.TextViewDMSansBold
import com.caldetia.servicemanager.customviews.TextViewDMSansRegular
import com.caldetia.servicemanager.model.RequiredForms
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.brilabex.sdk.remoteapi.Api

class ServiceOrderDetailScreen : ServiceOrderBase() {


	private lateinit var customProgressDialog : CustomProgressDialog

	var serviceOrderManager: ServiceOrderManager? =null

	private var requiredFromsList : ArrayList<RequiredForms>?=null

	private var shouldDisconnectBrilabexOnStop = true

	private var scrollView: NestedScrollView? = null
	private var res : Resources? = null
	private var footerButtonsLayout: LinearLayout? = null

	private var cacheData : CacheData?= null

	/**
	 * Sends the user to the services screen first if any item lacks a driver code. Otherwise the
	 * cache's scan flag chooses image capture over signature. Does nothing when there is no order.
	 */
	private fun goToSignatureScreen(){
		if(getServiceOrder()==null)
			return

		val itemsWithoutCodeCount : Int= getServiceOrder()?.itemsWithoutDriverCode?.size ?: 0
		if(itemsWithoutCodeCount>0)
			toStartActivity("com.caldetia.servicemanager.service_order_services")
		else {
			val isScanEnable = getCacheData()?.enbleCamScanner ?: false
			if (isScanEnable)
				toStartActivity("com.caldetia.servicemanager.imagecaptureactivity")
			else
				toStartActivity("com.caldetia.servicemanager.signature_activity")
		}
	}


	/**
	 * buttonClicked 0 means "unable to start" and any other value means "unable to finish". With
	 * advance forms enabled, that event's unsubmitted forms are checked first; otherwise the plain
	 * dialog opens.
	 */
	private fun onUnableToFinishOrStartButtonClicked(buttonClicked : Int){
		if(getServiceOrder()==null)
			return
		val isEnableAdvanceForm = getCacheData()?.enableAdvanceForms ?: false
		if (isEnableAdvanceForm){
			val eventType = if (buttonClicked==0){
						"unable_to_start"
					}else{
						"unable_to_finish"
					}
			checkAdvanceFormSubmitted(eventType,buttonClicked,advanceFormNotSubmittedList(eventType))
		}
		else{
			showOtherUnableToCompleteDialog(buttonClicked)

		}
	}

	private fun setScanButtonClicked() {
        try {
            // Request code 42 marks this scan result when it comes back. ActivityNotFoundException
            // is caught first so a missing scanner app gets the toast; any other failure is only
            // logged.
            val intent = Intent("android.intent.action.PICK", Uri.parse("scannr://"))
            startActivityForResult(intent, 42)
        } catch (anf: ActivityNotFoundException) {
            Toast.makeText(this, "Please install the scanner application to continue.", Toast.LENGTH_SHORT).show()
            anf.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

	/**
	 * True if any stop that is an order has status "Started" or "In Transit", ignoring case. A
	 * stop flagged as an order must yield a ServiceOrder for the cast.
	 */
	private fun checkAnyOrderStarted() : Boolean{
		var orderStarted = false
        for (stop in ServiceOrderScreen.scheduledStops){
            if (stop.isOrder){
				val scheduleStopOrder = stop.getServiceOrder(getCacheData()?.applicationContext) as ServiceOrder
				if(scheduleStopOrder.serviceOrderStatus.equals("Started", ignoreCase = true) || scheduleStopOrder.serviceOrderStatus.equals("In Transit", ignoreCase = true)){
					orderStarted = true
					break
				}
            }
        }
		return orderStarted
	}

	/**
	 * Same scan as checkAnyOrderStarted, but returns the first matching order number, or "" when
	 * none matches.
	 */
	private fun getStartedOrderId() : String {
		var orderId = ""
        for (stop in ServiceOrderScreen.scheduledStops){
            if (stop.isOrder){
				val scheduleStopOrder = stop.getServiceOrder(getCacheData()?.applicationContext) as ServiceOrder
				if(scheduleStopOrder.serviceOrderStatus.equals("Started",ignoreCase = true) || scheduleStopOrder.serviceOrderStatus.equals("In Transit", ignoreCase = true)){
					orderId = scheduleStopOrder.number
					break
				}
            }
        }
		return orderId
	}

	/**
	 * Checks run in this order: no network shows the network dialog, GPS off or no fix offers a
	 * manual call with a reason, and only a fix starts the arrival-time request.
	 */
	private fun callAheadButtonClick(updateCallAheadEvent: Boolean){
		if(!Utils.isInternetAvailable(this)) {
			showMessageDialog()
		}else {
			val unableToFetchLocationMsg = res?.getString(R.string.unable_to_fetch_arrival_time)
			if (!isGPSActive()) {
				showPlaceCallDialog(updateCallAheadEvent,res?.getString(R.string.no_gps_to_fetch_arrival_time))
			}else{
				// A latitude or longitude of exactly 0.0 counts as no fix yet. If getCacheData()
				// is null, both comparisons are false and the arrival-time request still starts.
				if(getCacheData()?.latestLat == 0.0 || getCacheData()?.latestLon == 0.0){
					showPlaceCallDialog(updateCallAheadEvent,unableToFetchLocationMsg)
				}else{
					startCallAheadAsync(false, "",updateCallAheadEvent)
				}
			}
		}
	}

	fun showDialogForRequiredForm(){
		val requiredForm=getRequiredFormsName()
		val dialog = Dialog(this,R.style.CustomDialogTheme)
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
		dialog.setContentView(R.layout.single_button_dialog_with_close)
		dialog.setCancelable(true)
		val positiveButton : Button = dialog.findViewById(R.id.positiveButton)
		val titleTextView : TextViewDMSansBold = dialog.findViewById(R.id.titleTextView)
		val messageTextView : TextViewDMSansRegular = dialog.findViewById(R.id.messageTextView)
		val close_btn : ImageButton = dialog.findViewById(R.id.close_btn)
		titleTextView.text = res?.getString(R.string.details_required_form_title)
		messageTextView.text = res?.getString(R.string.msg_required_forms) + "\n                            " + TextUtils.join(",", requiredForm)
		close_btn.setOnClickListener { dialog.cancel() }
		positiveButton?.setOnClickListener {
			// Only templates missing from the local store are fetched. When offline the error is
			// shown and the finish flow continues anyway. The dialog closes in every case.
			val requiredFormIds = checkAvailableFormInCache()
			if (requiredFormIds.isNotEmpty()){
				if(Utils.isInternetAvailable(this)) {
					val ids : String = TextUtils.join(",", requiredFormIds.toTypedArray())
					getRequiredFormsFromServer(this, ids).execute()
				}else {
					Utils.showErrorMessage(this, res?.getString(R.string.dialog_failure_network_title), res?.getString(R.string.unable_to_connect_on_upload))
					onFinishButtonClicked()
				}
			}
			try {
				dialog.cancel()
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}

		// Consuming every key event stops Back from closing the dialog, so only its buttons
		// dismiss it.
		dialog.setOnKeyListener( DialogInterface.OnKeyListener { _,_,_ ->
			true
		})
		try {
			dialog.show()
		} catch (e: Exception) {

			e.printStackTrace()
		}
	}

	fun showDialogForAgeRequirement(){

		val dialog = Dialog(this,R.style.CustomDialogTheme)
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
		dialog.setContentView(R.layout.single_button_dialog_with_close)
		dialog.setCancelable(false)
		val positiveButton : Button = dialog.findViewById(R.id.positiveButton)
		val titleTextView : TextView = dialog.findViewById(R.id.titleTextView)
		val messageTextView : TextView = dialog.findViewById(R.id.messageTextView)
		val close_btn : ImageButton = dialog.findViewById(R.id.close_btn)
		titleTextView.text = ""
		messageTextView.text = res?.getString(R.string.msg_to_scan)
		positiveButton.text = res?.getString(R.string.dialog_ok)
		close_btn.setOnClickListener { dialog.cancel() }
		positiveButton.setOnClickListener { dialog.cancel() }
		dialog.setOnKeyListener(DialogInterface.OnKeyListener { _, _, _ -> true })
		dialog.show()
	}

	/**
	 * Ids of required forms whose template is not in the local store. Empty when the list is null
	 * or empty; if the store returns null, every id is reported.
	 */
	protected fun checkAvailableFormInCache():List<Int> {

		val listReqFormIds = arrayListOf<Int>()
		val formListFromDb = serviceOrderManager?.fetchFormTemplatesFromDb()

		if(!requiredFromsList.isNullOrEmpty()){
			for (i in requiredFromsList?.indices!!){
				val isFormAvailable: Boolean = formListFromDb?.any { it.formTemplateId == requiredFromsList!![i].id } ?: false
				if (!isFormAvailable) {
					listReqFormIds.add(requiredFromsList!![i].id)
				}
			}
		}
		return listReqFormIds
	}

	/**
	 * True as soon as one required template has no form on the order with the same template id.
	 * Null entries are skipped, and no order or no forms counts as not submitted.
	 */
	fun checkIfFormSubmissionRequired() : Boolean {
		var formRequired = false
		val formTemplate = serviceOrderManager?.fetchFormTemplatesFromDb()
		if (!formTemplate.isNullOrEmpty()) {
			for (formData in formTemplate) {
				if (formData != null && formData.isRequired) {
					val isFORM = getServiceOrder()?.forms?.any { it.formTemplateId == formData.formTemplateId } ?: false
					if (!isFORM) {
						formRequired = true
						break
					}
				}
			}
		}
		return formRequired
	}

	/**
	 * Titles of required templates with no matching form on the order, in store order, by the same
	 * rule as checkIfFormSubmissionRequired.
	 */
	fun getRequiredFormsName(): List<String> {
		val listReqFormIds = arrayListOf<String>()
		val formListFromDb = serviceOrderManager?.fetchFormTemplatesFromDb()

		if(!formListFromDb.isNullOrEmpty()){
			for (i in formListFromDb.indices){
				if (formListFromDb[i]!=null && formListFromDb[i].isRequired) {
					val isFormAvailable = getServiceOrder()?.forms?.any {it.formTemplateId == formListFromDb[i].formTemplateId} ?: false
					if (!isFormAvailable) {
						listReqFormIds.add(formListFromDb[i].title)
					}
				}
			}
		}
		return listReqFormIds
	}


	/**
	 * Stops at the first required field (required is "true", any case) that is empty, shows an
	 * error naming it and returns false. Later fields are not checked. True when none are missing
	 * or there is no order.
	 */
	fun checkDataForRequiredCustomField():Boolean {
		var isEmpty = true
		val combinedCustomFieldArrayList = getServiceOrder()?.combinedCustomFieldArrayList ?: arrayListOf()
		for (i in combinedCustomFieldArrayList.indices) {
			if (combinedCustomFieldArrayList[i]?.required.equals("true", ignoreCase = true)) {
				println("**********Text :" + combinedCustomFieldArrayList[i]?.field_name + " getValue :" + combinedCustomFieldArrayList[i]?.value)
				// A null value counts as length 0, so it is treated the same as an empty value or
				// the dropdown prompt.
				if (combinedCustomFieldArrayList[i]?.value?.length ?: 0 == 0 || combinedCustomFieldArrayList[i]?.value.equals(res?.getString(R.string.customFields_dropdownprompt),ignoreCase = true)) {
					println("*************Custom filed Name :" + combinedCustomFieldArrayList[i]?.field_name)
					println("**********Value :" + combinedCustomFieldArrayList[i]?.value)
					Utils.showErrorMessage(this, res?.getString(R.string.service_order_custom_field_missing), res?.getString(R.string.pls_add)+" \"" + combinedCustomFieldArrayList[i]?.field_name + "\"")
					isEmpty = false
					break
				}
			}
		}
		return isEmpty
	}
	companion object


	private fun isGPSActive(): Boolean {
		val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
	}

	private fun showMessageDialog(){
		val dialog = Dialog(this,R.style.CustomDialogTheme)
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
		dialog.setContentView(R.layout.single_button_dialog_with_close)
		dialog.setCancelable(true)
		val positiveButton : Button = dialog.findViewById(R.id.positiveButton)
		val titleTextView : TextView = dialog.findViewById(R.id.titleTextView)
		val messageTextView : TextView = dialog.findViewById(R.id.messageTextView)
		val close_btn : ImageButton = dialog.findViewById(R.id.close_btn)
		titleTextView.text = res?.getString(R.string.dialog_failure_network_title)
		messageTextView.text = res?.getString(R.string.unable_to_call_ahead)
		positiveButton.setOnClickListener { dialog.cancel() }
		close_btn.setOnClickListener { dialog.cancel() }
		dialog.setOnKeyListener(DialogInterface.OnKeyListener { _, _, _ -> true })
		dialog.show()
	}

	override fun onDestroy() {
		super.onDestroy()
		customProgressDialog.stop()

	}

	override fun onPause() {
		super.onPause()
		Log.v("On Pause", "Called")

	}

	/**
	 * Connects on start; onStop disconnects unless shouldDisconnectBrilabexOnStop was cleared.
	 * Failures are only logged.
	 */
	override fun onStart() {
		super.onStart()

		try {
			Api.getInstance().connect()
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	override fun onStop() {
		super.onStop()
		if (shouldDisconnectBrilabexOnStop) {
			try {
				Api.getInstance().disconnect()
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
	}

	override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)
		// Returns to the top after a rotation or other configuration change.
		scrollView?.smoothScrollTo(0, 0)
	}

	/**
	 * isShown also requires every ancestor to be visible, so this is 0 while the footer itself is
	 * hidden, and 0 with no footer.
	 */
	fun getVisibleViewsCount(): Int {
		if (footerButtonsLayout == null) return 0
		var count = 0
		val layout = footerButtonsLayout ?: return count
		val totalChildCount = layout.childCount
		for (i in 0 until totalChildCount) {
			val child = layout.getChildAt(i)
			if (child != null && child.isShown) {
				count++
			}
		}
		return count
	}

}
