package com.caldetia.servicemanager.model

import argo.format.CompactJsonFormatter
import argo.format.JsonFormatter
import com.caldetia.privatefleet.model.CodTransactionModel
import com.caldetia.servicemanager.room.entity.ScheduledStop
import com.caldetia.servicemanager.room.entity.ServiceOrderDoc
import com.caldetia.servicemanager.room.entity.ServiceOrderImage
import com.caldetia.servicemanager.room.entity.ServiceOrderNote
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap

/**
 * Order stop in the schedule; the base type is shared with events, told apart by isOrder and
 * isEvent.
 */
class ServiceOrder : ScheduledStop(){

    var active: Long? = null
    var dispatch_account_id: String? = null
    var created_at: Long? = null

    var stop_number:Int=0
    var delivery_radius:Int=0
    var client_id: String? = null
    var customer_id:Int=0
    var call_status: String? = null
    var isSequenceNumberPresent: Boolean = false
    @JvmField var code: String = ""
    @JvmField var lat:Double=0.0
    @JvmField var lon:Double=0.0


    var answered_by: String?=null
    @JvmField var number: String = ""
    @JvmField var jobName: String = ""
    var client: String? = ""
    var extCustomerID: String? = ""
    var description: String = ""
    @JvmField var phone: String = ""
    var phone2: String = ""
    var phone3: String = ""
    var cod: String = ""
    @JvmField var addressLine1: String = ""
    @JvmField var addressLine2: String = ""
    var address: String = ""
    @JvmField var city: String = ""
    @JvmField var state: String = ""
    @JvmField var zipcode: String = ""
    @JvmField var serviceOrderStatus: String = ""
    var date: Date? = null
    var startTime: String = ""
    var endTime: String = ""
    @JvmField var notCompletedNotes: String = ""
    var surveyStatus: String?= ""
    var account_name: String?=""
    var account_alias: String = ""
    var locationCode: String = ""
    var serviceOrderType: String?=""
    var serviceOrderTypeId: String?=""
    @JvmField var gps_status: String = ""
    var geoPrecision: String = ""
    var derrivedPreRouteCallStatus: String? = ""
    var derrivedCallStatus: String = ""
    @JvmField var cod_type: String = ""
    var cod_collected_amount: Double = 0.0
    @JvmField var cod_note: String = ""
    var route_order_id: String? = ""
    var requestWindowStartTime: String? = ""
    var requestWindowEndTime: String? = ""
    var equipmentTypeName: String = ""
    var equipmentTypeNumber: Int = 0
    var declarationText: String = ""
    var order_eta: String = ""
    var order_eta_late: String = ""
    @JvmField var has_order_advanced_forms: String = ""
    @JvmField var finished_images_count: Int = 0
    @JvmField var notes: ArrayList<ServiceOrderNote> = ArrayList()
    @JvmField var images: ArrayList<ServiceOrderImage> = ArrayList()
    @JvmField var services : ArrayList<ServiceOrderService> = ArrayList()
    @JvmField var items : ArrayList<ServiceOrderItems> = ArrayList()
    var customFieldValues:ArrayList<CustomFieldValue>? = ArrayList()
    var combinedCustomFieldArrayList:ArrayList<CombinedCustomFields>? = ArrayList()
    var linkedOriginalOrdersArrayList:ArrayList<LinkedOriginalOrders>? = ArrayList()
    @JvmField var docs: ArrayList<ServiceOrderDoc> = ArrayList()
    @JvmField var forms: ArrayList<Forms> = ArrayList()
    @JvmField var advanceForms: ArrayList<AdvanceFormModel> = ArrayList()
    var codTransactiosnList: ArrayList<CodTransactionModel>? = ArrayList()
    @JvmField var call_status_note: String? = null
    @JvmField var signatureUrl:String=""
    var driverSignatureURL:String?=""
    @JvmField var customer_first_name: String =""
    @JvmField var customer_last_name: String =""
    @JvmField var email: String =""
    var status: String =""
    var surveyAnswersMap:HashMap<String,SurveyAnswers> = HashMap()
    @JvmField var event_type_to_server: String = ""
    var server_cache_key: String = ""
    /**
     * These Calendar fields stay null until assigned; nothing here sets them.
     */
    @JvmField var timestamp: Calendar? = null
    var updatedAt: Calendar? = null
    @JvmField var startDate: Calendar? = null
    @JvmField var finishDate: Calendar? = null
    @JvmField var sendreceiptflag: String = ""
    var balanceAmount: Double = 0.0
    var contractorName: String = ""
    var driverName: String = ""
    @JvmField var load_table_id: String = ""
    var otherServices: String?=null
    @JvmField var delayed_reason: String = ""
    /**
     * Defaults to "0", not to an empty string like the other String fields.
     */
    var licence_scanned: String = "0"
    var advance_submitted_forms_ids: ArrayList<AdvanceFormId>? = ArrayList()
    @JvmField var payment: ServiceOrderPayment? = null
    var request_date: String = ""
    var order_return_code: String = ""
    var service_unit_channel: String=""
    var time_window_start: String? = ""
    var time_window_end: String? = ""
    var business_name: String = ""
    @JvmField var dtdl_order_id: String = ""

    var duration: Int = 0
    var customer_pickup: Boolean = false
    var age_required: Int = 0
    var last_advance_call: String? = null
    @JvmField var last_advance_call_status: String? = null
    @JvmField var call_ahead_eta: String? = null
    @JvmField var call_ahead_distance: Int = 0
    @JvmField var last_advance_call_start_time: String? = null
    var advanced_call_status: String? = null
    @JvmField var call_ahead_time: Int = 0
    @JvmField var buffer_id: Int = 0
    var skip_survey:Boolean = false
    @JvmField var surveyTimestamp: Long = 0
    @JvmField var signatureImageIdInDevice:String?=null
    @JvmField var signedCustomerName:String?=null
    @JvmField var host_url: String = ""

    override var isOrder: Boolean = true
    override var isEvent: Boolean = false

    /**
     * Runs after the property initializers above, so every new instance starts in the NEW_ORDER
     * state, stored as its id, and is flagged as an order, not an event.
     */
    init {
        orderState = OrderState.NEW_ORDER.id
        isOrder = true
        isEvent = false
    }

    companion object {
        @JvmField
        val JSON_FORMATTER: JsonFormatter = CompactJsonFormatter()

        private val finishedStatuses = arrayOf(
                "Unable to Complete",
                "Finished",
                "Unable to Start",
                "Canceled"
        )
    }
}
