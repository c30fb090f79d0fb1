package com.caldetia.servicemanager

import android.content.res.Configuration
import android.graphics.Color
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.caldetia.privatefleet.model.CodTransactionModel
import com.caldetia.servicemanager.model.AdvanceFormModel
import com.caldetia.servicemanager.model.CombinedCustomFields
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.room.dataAccess.AdvanceFormBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.MultiRouteDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderCodBufferDataAccess
import com.caldetia.servicemanager.room.entity.MultiRoute
import com.caldetia.servicemanager.room.entity.ScheduledStop
import java.util.Calendar

class ServiceOrderDetailScreen : ServiceOrderBase() {
	internal var serviceOrderManager: ServiceOrderManager? = null
	private var updateServiceOrderTask: ServiceOrderDetailScreen.UpdateServiceOrderTask? = null
	private var cacheData: CacheData? = null
	private var date //date is used for multiday routing
			: Calendar? = null
	private var serviceOrderId: String? = null
	
	private var radioCheque: RadioButton? = null
	private var radioOther: RadioButton? = null
	private var radioButton: RadioButton? = null
	
	private var paymentTypeText: TextView? = null
	private var paymentNotesText: TextView? = null
	var cod_type = ""
	private var cod_note = ""
	private var cod_payment_amount = ""
	private val isLargeDevice: Boolean
		/**
		 * The masked size bucket 3 is SCREENLAYOUT_SIZE_LARGE; 2 and 4 below are NORMAL and
		 * XLARGE.
		 */
		private get() = resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == 3
	
	private val isNormalDevice: Boolean
		private get() = resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == 2
	
	// Builds the payment type radio button for the given COD type
	private fun getRadioButton(string: String?): View? {
		// The match is case-insensitive. Cheque gets fixed id 0 and "Other" fixed id 2. Any
		// unknown type still shows an "Other" button, but with a generated id, so it never equals
		// 0 or 2.
		if (string.equals("check", true)) {
			radioCheque = RadioButton(getCacheData()?.applicationContext)
			radioCheque?.text = getString(R.string.cod_payment_type_cheque)
			radioCheque?.textSize = 14f
			radioCheque?.setPadding(35, 0, 0, 0)
			radioCheque?.typeface = Utils.latoRegular(this)
			radioCheque?.id = 0
			radioCheque?.setButtonDrawable(R.drawable.custome_radio_design)
			radioCheque?.setTextColor(Color.parseColor("#1a1d22"))
			radioButton = radioCheque
		} else if (string.equals("Other", true)) {
			radioOther = RadioButton(getCacheData()?.applicationContext)
			radioOther?.text = getString(R.string.cod_payment_type_other)
			radioOther?.textSize = 14f
			radioOther?.typeface = Utils.latoRegular(this)
			radioOther?.id = 2
			radioOther?.setPadding(35, 0, 0, 0)
			radioOther?.setButtonDrawable(R.drawable.custome_radio_design)
			radioOther?.setTextColor(Color.parseColor("#1a1d22"))
			radioButton = radioOther
		} else {
			radioOther = RadioButton(getCacheData()?.applicationContext)
			radioOther?.text = getString(R.string.cod_payment_type_other)
			radioOther?.textSize = 14f
			radioOther?.typeface = Utils.latoRegular(this)
			radioOther?.id = View.generateViewId()
			radioOther?.setPadding(35, 0, 0, 0)
			radioOther?.setButtonDrawable(R.drawable.custome_radio_design)
			radioOther?.setTextColor(Color.parseColor("#1a1d22"))
			radioButton = radioOther
		}
		return radioButton
	}
	
	private val isXlargeDevice: Boolean
		private get() = resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == 4
	
	override fun onBackPressed() {
		// The base handling runs first. Then any open FormsActivity is closed along with this
		// screen.
		super.onBackPressed()
		backButtonClicked()
	}
	
	fun backButtonClicked() {
		if (FormsActivity.formsActivity != null) {
			FormsActivity.formsActivity?.finish()
		}
		finish()
	}
	
	fun refreshButtonClicked() {
		// Refresh does nothing until an order id is known.
		serviceOrderId?.let {
			updateServiceOrderTask = UpdateServiceOrderTask(this, true)
			updateServiceOrderTask?.execute("")
		}
	}
	
	private fun startCallAheadAsync(isPlaceCall: Boolean, num_minutes: String, updateEvent: Boolean) {
		CallAheadAsyn(this, isPlaceCall,num_minutes,updateEvent).execute()
	}
	
	private fun updateCallAheadForSiblings() {
		val order: ArrayList<ServiceOrder>?
		if (!getCacheData()?.enableDriverLogin.equals("true", true) || !Utils.isMultiRouteEnabled) {
			order = serviceOrderManager?.getLocationSiblings(getServiceOrder())
			if (order != null) {
				for (serviceOrderToSL in order) {
					serviceOrderManager?.updateSiblingCallStatus(serviceOrderToSL.id, getServiceOrder())
				}
			}
		}
	}
	
	private fun updateServiceOrderCod(codTransactionModel: CodTransactionModel? = null) {
		var codId: String? = null

		if (codTransactionModel != null) {
			// When no buffer row matches buffer_id, codId stays null and cod_id is set to the text
			// "null".
			codId = ServiceOrderCodBufferDataAccess.fetchCodBufferByBufferId(codTransactionModel.buffer_id)?.cod_id?.toString()
			codTransactionModel.cod_id = codId.toString()
		}

		if (codTransactionModel != null) {
			// With an order id, the existing buffer entry is updated from the model. Otherwise a
			// new entry is saved from the cod_type, cod_note and amount fields.
			if (getServiceOrder()?.id != null && getServiceOrder()?.id != null && serviceOrderManager != null) {
				serviceOrderManager?.updateCodinBuffer(getServiceOrder()?.id!!, codTransactionModel!!)
			} else if (serviceOrderManager != null) {
				serviceOrderManager?.saveCodinBuffer(getServiceOrder()?.id, cod_type, cod_note, cod_payment_amount)
			}
		} else if (serviceOrderManager != null) {
			serviceOrderManager?.saveCodinBuffer(getServiceOrder()?.id, cod_type, cod_note, cod_payment_amount)
		}
		
		// Only "Check", in any case, shows the cheque label. Every other type shows "Other".
		if (cod_type.equals("Check",true)) {
			paymentTypeText?.text = getString(R.string.cod_payment_type_cheque)
		} else {
			paymentTypeText?.text = getString(R.string.cod_payment_type_other)
		}
		
		paymentNotesText?.text = cod_note
		
		// The order is reloaded so the custom fields and COD details reflect the buffer just
		// written.
		setServiceOrder(serviceOrderManager?.getServiceOrder(getServiceOrder()?.id))
		if (getServiceOrder() != null) {
			val fieldsArrayList = getServiceOrder()?.combinedCustomFieldArrayList
			if (fieldsArrayList != null) {
				val field = getServiceOrder()?.combinedCustomFieldArrayList
				if (field != null) {
					// When checkIfListSizeisOdd reports true, one placeholder StringField is
					// appended before updateData redraws.
					if (checkIfListSizeisOdd(field)) {
						val customFieldostring = CombinedCustomFields()
						customFieldostring.defaultValue = ""
						customFieldostring.deleted = false
						customFieldostring.value = "Checking"
						customFieldostring.field_name = ""
						customFieldostring.field_type = "StringField"
						customFieldostring.form_template_field_id = 0
						customFieldostring.list = ""
						customFieldostring.required = ""
						getServiceOrder()?.combinedCustomFieldArrayList?.add(customFieldostring)
					}
				}
			}
		}
		
		if (getCacheData()?.enablePrivateFleet == true) {
			getServiceOrder()?.codDetails
		}
		updateData()
	}
	
	private fun advanceFormNotSubmittedList(event_type: String): ArrayList<Int> {
		val formArray = ArrayList<Int>()
		// This throws if no service order is loaded.
		val advancedFormArrayList: ArrayList<Int> = getServiceOrder()?.getOrderAdvancedFormsId(event_type)!!
		if (advancedFormArrayList.size > 0) {
			for (form_id in advancedFormArrayList) {
				if (!isFormSubmitted(form_id.toString())) {
					formArray.add(form_id)
				}
			}
		}
		return formArray
	}
	
	private fun checkAdvanceFormSubmitted(event_type: String, buttonClicked: Int,  formatedDataArray: ArrayList<Int>) {
		if (formatedDataArray.size > 0) {
			displayFormDialog(formatedDataArray.toList())
		} else {
			// For "finish", an empty list shows nothing. Other events go on to the
			// unable-to-complete dialog.
			if (!event_type.equals("finish", true)) {
				showOtherUnableToCompleteDialog(buttonClicked)
			}
		}
	}
	
	/**
	 * A form counts as submitted if it appears in the order's advanceForms, then in the buffered
	 * forms for serviceOrderId, then if getSubmittedForm_id returns a non-empty id. The order is
	 * reloaded on every call, once per form id in the caller's loop.
	 */
	private fun isFormSubmitted(form_id: String?): Boolean {
		setServiceOrder(serviceOrderManager?.getServiceOrder(getServiceOrder()?.id))
		val advanceFormModelArrayList: ArrayList<AdvanceFormModel>? = getServiceOrder()?.advanceForms
		if (advanceFormModelArrayList != null) {
			for (model in advanceFormModelArrayList) {
				if (form_id == model.form_id) {
					return true
				}
			}
		}
		val advanceFormBufferModelArrayList: List<AdvanceFormModel> =
			AdvanceFormBufferDataAccess.getByOrderId(serviceOrderId.toString())
		for (model in advanceFormBufferModelArrayList) {
			if (form_id == model.form_id) {
				return true
			}
		}
		val submittedFormid: String = getSubmittedForm_id(form_id.toString(), null)
		return (submittedFormid.length > 0)
	}
	
	/**
	 * Returns true when there are no orders at all, because the flag starts true. The loop stops
	 * at the first order that is neither finished nor "reconciled".
	 */
	private fun allOrdersAreFinished(): Boolean {
		var ordersAreFinished = true
		
		//check multiday
		val cacheData = getCacheData()
		if (cacheData != null && cacheData.enableMultiDayRouting) {
			val serviceRecurrencesArray = ArrayList<String>()
			
			val todaysServicedb = serviceOrderManager?.getServiceRouteBasedOnRouteId(getCacheData()?.getServiceRouteIBasedOnDate(Utils.getDateAsMMDDYYYY(date)))
			val orderList: ArrayList<ServiceOrder>
			if (todaysServicedb != null) {
				val serviceStartDate = Utils.getEndDate(todaysServicedb.date)
				val serviceEndDate = Utils.getEndDate(todaysServicedb.end_date)
				orderList = serviceOrderManager?.getMultiDayServiceOrdersReverseSorted(serviceStartDate, serviceEndDate,this@ServiceOrderDetailScreen) ?: ArrayList()
			} else {
				orderList = serviceOrderManager?.getServiceOrdersReverseSorted(date, this@ServiceOrderDetailScreen) ?: ArrayList()
			}
			for (order in orderList) {
				ordersAreFinished = order.isFinished || order.serviceOrderStatus.equals("reconciled",true)
				if (!ordersAreFinished) {
					break
				}
			}
		} else {
			val scheduledStops: ArrayList<ScheduledStop> = serviceOrderManager?.getScheduledStops(date, this, true) ?: ArrayList()
			for (stops in scheduledStops) {
				
				if (stops.isOrder) {
					val order = stops.getServiceOrderWithStatusOnly(this)
					if (order != null) {
						// A stop whose order lookup returns null keeps the result of the previous
						// stop.
						ordersAreFinished = order.isFinished || order.serviceOrderStatus.equals("reconciled",true)
					}
					if (!ordersAreFinished) {
						break
					}
				}
			}
		}
		return ordersAreFinished
	}
	
	private fun changeMultiRouteStatus() {
		//Change Trip Status
		if (CacheData.getInstance().enableStartFinishRoute) {
			val mutli_route_finish: MultiRoute? = MultiRouteDataAccess
				.fetchRouteByRouteId(CacheData.getInstance().selectedRouteId!!)
			if (mutli_route_finish != null) {
				if ((mutli_route_finish.route_status == "Finished")) {
					try {
						if (mutli_route_finish != null && mutli_route_finish.route_date != null) {
							
							var start_date_timestamp: Long = 0
							val today_date: Calendar = Utils.today()
							var date: MultiRoute? = null
							// The route lookup takes epoch seconds, so the millisecond value is
							// divided by 1000, e.g. 1700000000123 ms becomes 1700000000.
							start_date_timestamp = today_date.timeInMillis / 1000
							date = MultiRouteDataAccess.fetchSchedulesRouteByRouteBtwDates(start_date_timestamp, "")
							
							if (date != null) {
								
								date.route_status = "In Progress"
								date.active_route = true
								MultiRouteDataAccess.updateMultiRoute(date)
							}
						}
					} catch (e: Exception) {
						e.printStackTrace()
					}
				}
				
			}
		}
		// To update Multi Route
		else if (allOrdersAreFinished()) {
			
			val multiRouteObj: MultiRoute? = MultiRouteDataAccess
				.fetchRouteByRouteId(CacheData.getInstance().selectedRouteId!!)
			if (multiRouteObj != null) {
				// The finish time is stored as epoch milliseconds in text form, unlike the seconds
				// used for the route lookup.
				multiRouteObj.route_job_finish = Calendar.getInstance().timeInMillis
					.toString()
				multiRouteObj.route_status = "Finished"
				try {
					MultiRouteDataAccess.updateMultiRoute(multiRouteObj)
					
					if (multiRouteObj != null && multiRouteObj.route_date != null) {
						
						var start_date_timestamp: Long = 0
						val today_date: Calendar = Utils.today()
						var date: MultiRoute? = null
						start_date_timestamp = today_date.timeInMillis / 1000
						date = MultiRouteDataAccess.fetchSchedulesRouteByRouteBtwDates(start_date_timestamp, "")
						if (date != null) {
							// The finished route loses its active flag only when a route for today
							// exists, so one route stays active at any time.
							multiRouteObj.active_route = false
							MultiRouteDataAccess.updateMultiRoute(multiRouteObj)
							
							date.route_status = "In Progress"
							date.active_route = true
							MultiRouteDataAccess.updateMultiRoute(date)
						}
					}
				} catch (e: Exception) {
					e.printStackTrace()
				}
			}
		}
	}
}
