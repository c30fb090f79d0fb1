/*
 * Builds, enriches, stores and queries the order form of a scheduled stop. fromJSON maps one
 * server order object onto a new instance field by field. It then reads the Room buffer tables
 * keyed by the order's id or number (checklist reloads, images, documents, notes, signature,
 * pending surveys, GPS arrive/depart and COD payments) and lays that unsynced device state over
 * the parsed values. toJSON writes the fields back as JSON whose key names largely match those
 * fromJSON reads, and persist stores that text in the matching stop row. The remaining members are
 * display strings and predicates over serviceOrderStatus, surveyStatus and the items list, plus
 * survey updates that are saved through ServiceOrderManager and copied to sibling orders at the
 * same location.
 */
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
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.Utils
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderCodBufferDataAccess
import com.caldetia.servicemanager.room.entity.ServiceOrderCodBuffer
import org.json.JSONObject
import kotlinx.coroutines.runBlocking
import argo.jdom.JsonNodeBuilders.aFalseBuilder
import argo.jdom.JsonNodeBuilders.aTrueBuilder
import argo.jdom.JsonNodeBuilders.anArrayBuilder
import argo.jdom.JsonNodeBuilders.anObjectBuilder
import com.caldetia.servicemanager.room.dataAccess.ScheduledStopDataAccess
import argo.jdom.JsonNode
import argo.jdom.JsonNodeBuilder
import argo.jdom.JsonNodeBuilders
import argo.jdom.JsonStringNode
import com.caldetia.servicemanager.room.dataAccess.AdvanceFormBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.DocsBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.GpsArriveDepartBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ImagesBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.NotesBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderChecklistReloadBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderDeclineSurveyBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderSignatureBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderSurveyBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderSurveyLaterBufferDataAccess
import kotlin.jvm.JvmStatic
import org.json.JSONException

/**
 * Order stop in the schedule; the base type is shared with events, told apart by isOrder and
 * isEvent.
 *
 * A scheduled stop that carries the full service order. It is serialised with toJSON and saved
 * into the stop row's attribute_data by persist.
 *
 * Order model for one stop. Server JSON is parsed first, and the locally buffered, not yet synced
 * device data is then laid over it.
 */
class ServiceOrder : ScheduledStop(){
    var active: Long? = null
    @JvmField var dispatch_account_id: String? = null
    fun getDispatch_account_id() = dispatch_account_id
    var created_at: Long? = null
    /**
     * Filled from stop_number only when that key is present, and a blank value gives 0.
     * stopNumberOrSeqNumber treats 0 or less as unset and falls back to seq_number, and that
     * number decides the map marker name.
     */
    var stop_number:Int=0
    /**
     * Read with Utils.getJsonInt only when delivery_radius is present, otherwise it stays 0.
     * toJSON always writes it back as a JSON number.
     */
    var delivery_radius:Int=0
    @JvmField var client_id: String? = null
    fun getClient_id() = client_id
    var customer_id:Int=0
    var call_status: String? = null
    /**
     * True only when the server object carried a seq_number key, even a blank one, which still
     * sets seq_number to 0. toJSON always writes seq_number, so a stop parsed again from its own
     * saved JSON always has this flag set.
     */
    var sequenceNumberPresent: Boolean = false
    @JvmField var code: String = ""
    /**
     * Stored from the lat key, while lon comes from lng. A JSON null is read back by getString as
     * the text null and becomes 0.0. Any other non-numeric text makes getDouble throw, which ends
     * the parse phase of fromJSON.
     */
    @JvmField var lat:Double=0.0
    @JvmField var lon:Double=0.0
    var answered_by: String?=null
    /**
     * Order number as rewritten by fromJSON. The image, document, signature and survey buffers are
     * all looked up by this value, and toJSON writes it back unchanged.
     */
    @JvmField var number: String = ""
    @JvmField var jobName: String = ""
    var client: String? = ""
    var extCustomerID: String? = ""
    var description: String = ""
    @JvmField var phone: String = ""
    var phone2: String = ""
    var phone3: String = ""
    /**
     * Text form of the Double that Utils.getJsonDouble returns for cod, so a server value of 25 is
     * kept as 25.0. toJSON writes it back as a string, not a number.
     */
    var cod: String = ""
    @JvmField var addressLine1: String = ""
    @JvmField var addressLine2: String = ""
    /**
     * Single-line address. orderLevelOtpfullAddress uses it only when it has more than one
     * character, and otherwise builds the line from the separate address parts.
     */
    var address: String = ""
    @JvmField var city: String = ""
    @JvmField var state: String = ""
    @JvmField var zipcode: String = ""
    /**
     * Drives startedOrBetter, isFinished and the isStatus predicates. fromJSON prefers a non-empty
     * value stored in the service_order_status_ preference for this id over the status key, and
     * toJSON writes it back under status.
     */
    @JvmField var serviceOrderStatus: String = ""
    var date: Date? = null
    var startTime: String = ""
    var endTime: String = ""
    @JvmField var notCompletedNotes: String = ""
    /**
     * Gets the values SurveyTaken, Declined and MailSent from the mark methods and from the
     * pending-survey buffers. The survey predicates compare against those texts ignoring case, and
     * a null value counts as none of them.
     */
    var surveyStatus: String?= ""
    var account_name: String?=""
    var account_alias: String = ""
    var locationCode: String = ""
    /**
     * Type name from service_order_type, or from delivery_type when both are sent.
     * hasServiceOrderType tests it for a non-empty value, and toJSON writes the type object only
     * when it is non-null.
     */
    @JvmField var serviceOrderType: String?=""
    fun getServiceOrderType() = serviceOrderType
    /**
     * Id of the service order type. getOrderAdvancedFormsId puts it into the form lookup key in
     * place of the {service_order_type_id} token.
     */
    var serviceOrderTypeId: String?=""
    @JvmField var gps_status: String? = ""
    /**
     * Holds a display label, not the raw server value. fromJSON maps the server codes onto one of
     * four labels: Address Resolved, Zip Code Mismatch, Manually Overridden or Low Confidence.
     */
    var geoPrecision: String = ""
    /**
     * Set only when the server sends derrived_pre_route_call_status. hasPreRouteCallStatus reports
     * whether it holds any text.
     */
    var derrivedPreRouteCallStatus: String? = ""
    var derrivedCallStatus: String = ""
    @JvmField var cod_type: String = ""
    /**
     * Total collected COD. fromJSON first sums the amounts in cod_details, then replaces the total
     * with the sum of the locally buffered payments when that key exists. getCodDetails recomputes
     * it from the buffers in the same way.
     */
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
    /**
     * Server comments sorted by Utils.sortServiceOrderNotes, followed by buffered offline notes
     * that fromJSON appends, unsorted, after them.
     */
    @JvmField var notes: ArrayList<ServiceOrderNote> = ArrayList()
    /**
     * Server attachments in server order, with buffered device images inserted at the front by
     * fromJSON. buffer_id is the key used to avoid adding the same image twice.
     */
    @JvmField var images: ArrayList<ServiceOrderImage> = ArrayList()
    @JvmField var services : ArrayList<ServiceOrderService> = ArrayList()
    /**
     * Line items read by every checklist predicate and item lookup below. lineItems and
     * setServiceOrderItemsList read and replace this same list.
     */
    @JvmField var items : ArrayList<ServiceOrderItems> = ArrayList()
    /**
     * Returns the items list itself, not a copy, and reads the field on every call. After
     * setServiceOrderItemsList it therefore returns the new list.
     */
    val lineItems: ArrayList<ServiceOrderItems>
        get() = items

    fun setServiceOrderItemsList(list: ArrayList<ServiceOrderItems>) { items = list }
    /**
     * Order-level custom field values. getOrderAdvancedFormsId matches them by
     * custom_field_type_id when it filters forms by additional field keys.
     */
    var customFieldValues = ArrayList<CustomFieldValue>()
    /**
     * Template field values that getOrderAdvancedFormsId matches by form_template_field_id when it
     * filters forms by custom field keys.
     */
    @JvmField var combinedCustomFieldArrayList = ArrayList<CombinedCustomFields>()
    fun getCombinedCustomFieldArrayList() = combinedCustomFieldArrayList
    var linkedOriginalOrdersArrayList = ArrayList<LinkedOriginalOrders>()
    @JvmField var docs: ArrayList<ServiceOrderDoc> = ArrayList()
    @JvmField var forms: ArrayList<Forms> = ArrayList()
    /**
     * Nullable, unlike the other lists, so every use goes through a safe call. If it were set to
     * null, fromJSON's adds of server and buffered forms would do nothing.
     */
    @JvmField var advanceForms: ArrayList<AdvanceFormModel>? = ArrayList()
    /**
     * COD transactions rebuilt from the local COD buffer. toJSON writes them as cod_details, and
     * fromJSON sums those amounts when the JSON is read again.
     */
    @JvmField var codTransactiosnList: ArrayList<CodTransactionModel> = ArrayList()
    fun getCodTransactiosnList() = codTransactiosnList
    @JvmField var call_status_note: String? = null
    /**
     * Defaults to an empty string rather than null. canGoDirectlyToSignature is true only while
     * this is null, and toJSON writes the signature object whenever it is non-null.
     */
    @JvmField var signatureUrl:String?=""
    var driverSignatureURL:String?=""
    @JvmField var customer_first_name: String =""
    @JvmField var customer_last_name: String =""
    @JvmField var email: String =""
    var status: String =""
    var surveyAnswersMap:HashMap<String,SurveyAnswers> = HashMap()
    @JvmField var event_type_to_server: String = ""
    /**
     * Set from the server's client_cache_key by fromJSON.
     */
    var server_cache_key: String = ""
    @JvmField var timestamp: Calendar? = null
    var updatedAt: Calendar? = null
    @JvmField var startDate: Calendar? = null
    @JvmField var finishDate: Calendar? = null
    @JvmField var sendreceiptflag: String = ""
    /**
     * Taken from billed_amount. A value that getDouble cannot read leaves it at 0.0, and toJSON
     * writes it back as billed_amount.
     */
    var balanceAmount: Double = 0.0
    var contractorName: String = ""
    var driverName: String = ""
    @JvmField var load_table_id: String = ""
    var otherServices: String?=null
    @JvmField var delayed_reason: String = ""
    /**
     * Kept as text. fromJSON replaces a blank licence_scanned value with the text 0 and leaves
     * this default when the key is missing.
     */
    var licence_scanned: String = "0"
    /**
     * Submitted advanced form references from submitted_forms. fromJSON clears and refills this
     * list only when that key is present.
     */
    var advance_submitted_forms_ids: ArrayList<AdvanceFormId> = ArrayList()
    @JvmField var payment: ServiceOrderPayment? = null
    var request_date: String = ""
    var order_return_code: String = ""
    /**
     * Read by both fromJSON and getOrderStatusOnlyFromJson, so a status-only parse still carries
     * it.
     */
    var service_unit_channel: String=""
    var time_window_start: String? = ""
    var time_window_end: String? = ""
    var business_name: String = ""
    @JvmField var dtdl_order_id: String = ""
    /**
     * Scheduled length in minutes, from scheduled_duration. durationString adds it to scheduleDate
     * with Calendar.MINUTE, and a value of 0 or less shows the start time alone.
     */
    var duration: Int = 0
    /**
     * Read from the service_order_type object with Utils.getJsonBoolean. toJSON writes it back
     * inside that object as the text true or false.
     */
    var customer_pickup: Boolean = false
    /**
     * From age_required. A blank value gives 0, and toJSON writes it back as a number.
     */
    var age_required: Int = 0
    var last_advance_call: String? = null
    /**
     * These fields are decoded from the nested last_advance_call document: its status, its ETA
     * with the text null turned into an empty string, and its start time formatted by
     * Utils.get24TimeFormat.
     */
    @JvmField var last_advance_call_status: String? = null
    @JvmField var call_ahead_eta: String? = null
    @JvmField var call_ahead_distance: Int = 0
    @JvmField var last_advance_call_start_time: String? = null
    var advanced_call_status: String? = null
    /**
     * call_ahead_time and call_ahead_distance come from Utils.getJsonInt and are written back as
     * numbers.
     */
    @JvmField var call_ahead_time: Int = 0
    @JvmField var buffer_id: Int = 0
    /**
     * Reset to false at the end of fromJSON and set only when the server sends skip_survey.
     */
    var skip_survey:Boolean = false
    @JvmField var surveyTimestamp: Long = 0
    @JvmField var signatureImageIdInDevice:String?=null
    @JvmField var signedCustomerName:String?=null
    @JvmField var host_url: String = ""
    /**
     * Overrides from ScheduledStop that mark this stop as an order rather than an event.
     */
    override var isOrder: Boolean = true
    override var isEvent: Boolean = false

    var orderState: Int = 0

    /**
     * Runs after the property initialisers declared above it. orderState therefore holds
     * NEW_ORDER's id for every new instance, including the blank ones that fromJSON and
     * getOrderStatusOnlyFromJson fill.
     */
    init {
        orderState = OrderState.NEW_ORDER.id
        isOrder = true
        isEvent = false
    }

    companion object {
                /**
                 * One compact formatter shared by all instances through the companion object.
                 * toJSON uses it to turn the built node tree into text without added whitespace.
                 */
                @JvmField
                val JSON_FORMATTER: JsonFormatter = CompactJsonFormatter()

        /**
         * Statuses that isFinished treats as final. isFinished reads them by index 0 to 3, so
         * changing the number of entries also means changing isFinished.
         */
        private val finishedStatuses = arrayOf("Unable to Complete", "Finished", "Unable to Start", "Canceled")

        /**
         * Parses in two phases. The first maps the server keys inside one try that catches every
         * Exception, so a failure part-way, such as a non-numeric attachment id, leaves the
         * remaining fields at their defaults and moves straight on. The second phase runs outside
         * that try: it reads the Room buffers for this id and number and overrides the parsed
         * values, and its later steps win over earlier ones. The context's applicationContext is
         * cast to CacheData, so it must be that application.
         */
        @JvmStatic
        fun fromJSON(serviceOrderJSON: JSONObject, context: Context): ServiceOrder {
            val serviceOrder = ServiceOrder()

            try {
                // getDouble throws on text that is not numeric, which aborts the rest of the parse
                // phase. When cod_details is also present, this value is replaced at once by the
                // sum computed below.
                if (serviceOrderJSON.has("cod_collected_amount")) {
                    serviceOrder.cod_collected_amount =
                        serviceOrderJSON.getDouble("cod_collected_amount")
                }
                if (serviceOrderJSON.has("cod_details")) {
                    val details = serviceOrderJSON.getJSONArray("cod_details")
                    var totalCodAmount = 0.0
                    serviceOrder.codTransactiosnList?.clear()
                    for (i in 0 until details.length()) {
                        val codItem = details.getJSONObject(i)
                        val id = Utils.getJsonString(codItem, "id")
                        val type = Utils.getJsonString(codItem, "type")
                        val amount = Utils.getJsonString(codItem, "amount")
                        val note = Utils.getJsonString(codItem, "note")
                        totalCodAmount += amount.toDouble()
                    }
                    serviceOrder.cod_collected_amount = totalCodAmount
                    runBlocking { Utils.setCodData(details, serviceOrder) }
                }
                // The id is set early because the status preference, the advanced form buffer
                // query and the notes, COD and GPS overlays all key on it.
                serviceOrder.id = Utils.getJsonString(serviceOrderJSON, "id")
                serviceOrder.dtdl_order_id = Utils.getJsonString(serviceOrderJSON, "dtdl_order_id")
                serviceOrder.images?.clear()

                // Business fields default to empty strings when their own keys are absent. If
                // Business itself is absent, they keep their initial empty values.
                if (serviceOrderJSON.has("Business")) {
                    val theBusiness = serviceOrderJSON.getJSONObject("Business")

                    serviceOrder.code = if (theBusiness.has("code"))
                        Utils.getJsonString(theBusiness, "code")
                    else
                        ""

                    serviceOrder.host_url = if (theBusiness.has("host_url"))
                        Utils.getJsonString(theBusiness, "host_url")
                    else
                        ""

                    serviceOrder.business_name = if (theBusiness.has("name"))
                        Utils.getJsonString(theBusiness, "name")
                    else
                        ""
                }
                if (serviceOrderJSON.has("delivery_radius")) {
                    serviceOrder.delivery_radius =
                        Utils.getJsonInt(serviceOrderJSON, "delivery_radius")
                }
                if (serviceOrderJSON.has("gps_status")) {
                    serviceOrder.gps_status = Utils.getJsonString(serviceOrderJSON, "gps_status")
                }

                val attachments = if (serviceOrderJSON.has("attachments"))
                    serviceOrderJSON.getJSONArray("attachments")
                else
                    null

                if (serviceOrderJSON.has("signature_text")) {
                    serviceOrder.declarationText =
                        serviceOrderJSON.getString("signature_text")
                }
                // Each attachment becomes a ServiceOrderImage. A non-empty id is also parsed into
                // buffer_id, which the image overlay compares to avoid duplicates and which toJSON
                // uses to decide whether to write an id. A non-numeric id throws and ends the
                // parse phase.
                if (attachments != null && attachments.length() > 0) {
                    for (i in 0 until attachments.length()) {
                        val attachmentDict = attachments.getJSONObject(i)
                        val orderImage = ServiceOrderImage()
                        orderImage.url = Utils.getJsonString(attachmentDict, "public_filename")
                        orderImage.thumb_nail_url =
                            Utils.getJsonString(attachmentDict, "thumbnail_filename")
                        orderImage.title = Utils.getJsonString(attachmentDict, "title")
                        orderImage.contenttype = Utils.getJsonString(attachmentDict, "content_type")

                        // A created_at that Utils.parseDateStr cannot read gives a null date and
                        // so a null timestamp.
                        val date =
                            Utils.parseDateStr(Utils.getJsonString(attachmentDict, "created_at"))
                        orderImage.timestamp = date?.timeInMillis

                        if (Utils.getJsonString(attachmentDict, "id") != "")
                            orderImage.buffer_id =
                                Utils.getJsonString(attachmentDict, "id").toInt()
                        orderImage.attachment_id = Utils.getJsonString(attachmentDict, "id")

                        serviceOrder.images?.add(orderImage)
                    }
                }

                // Scanned documents follow the image pattern, except that only the numeric
                // buffer_id is kept and there is no separate string id.
                serviceOrder.docs?.clear()
                val scanned_documents = if (serviceOrderJSON.has("scanned_documents"))
                    serviceOrderJSON.getJSONArray("scanned_documents")
                else
                    null
                if (scanned_documents != null) {
                    if (scanned_documents.length() > 0) {
                        for (i in 0 until scanned_documents.length()) {
                            val documentDict = scanned_documents.getJSONObject(i)
                            val doc = ServiceOrderDoc()
                            doc.url = Utils.getJsonString(documentDict, "public_filename")
                            doc.thumb_nail_url =
                                Utils.getJsonString(documentDict, "thumbnail_filename")
                            doc.title = Utils.getJsonString(documentDict, "title")
                            doc.contentType = Utils.getJsonString(documentDict, "content_type")

                            val date =
                                Utils.parseDateStr(Utils.getJsonString(documentDict, "created_at"))
                            doc.timestamp = date?.timeInMillis
                            if (Utils.getJsonString(documentDict, "id") != "") {
                                doc.buffer_id = Utils.getJsonString(documentDict, "id").toInt()
                            }
                            serviceOrder.docs?.add(doc)
                        }
                    }
                }

                if (serviceOrderJSON.has("request_window_start_time")) {
                    serviceOrder.requestWindowStartTime =
                        Utils.getJsonString(serviceOrderJSON, "request_window_start_time")
                }
                if (serviceOrderJSON.has("request_window_end_time")) {
                    serviceOrder.requestWindowEndTime =
                        Utils.getJsonString(serviceOrderJSON, "request_window_end_time")
                }
                if (serviceOrderJSON.has("equipment_type_name")) {
                    serviceOrder.equipmentTypeName =
                        Utils.getJsonString(serviceOrderJSON, "equipment_type_name")
                }
                // A blank value sets 0, and a missing key leaves the current 0. Non-numeric text
                // throws NumberFormatException, which the outer catch receives. stop_number and
                // age_required below use the same shape.
                if (serviceOrderJSON.has("equipment_type_number")) {
                    if (Utils.getJsonString(serviceOrderJSON, "equipment_type_number") != "" && Utils.getJsonString(serviceOrderJSON, "equipment_type_number") != null) {
                        serviceOrder.equipmentTypeNumber =
                            Utils.getJsonString(serviceOrderJSON, "equipment_type_number").toInt()
                    } else {
                        serviceOrder.equipmentTypeNumber = 0
                    }
                }

                // This inner try catches only JSONException, so a type error in the custom field
                // arrays stops just these two lists. A NumberFormatException from
                // form_template_field_id still escapes to the outer catch and ends the whole parse
                // phase.
                try {
                    val custom_values = if (serviceOrderJSON.has("custom_field_values"))
                        serviceOrderJSON.getJSONArray("custom_field_values")
                    else
                        null
                    if (custom_values != null) {
                        if (custom_values.length() > 0) {
                            // Every key is optional. A missing key leaves its default of 0 or an
                            // empty string in the new CustomFieldValue.
                            for (i in 0 until custom_values.length()) {
                                val custom_income = custom_values.getJSONObject(i)
                                val customFieldValues = CustomFieldValue()
                                var id = 0
                                var fieldName = ""
                                var field_type = ""
                                var value_string = ""
                                var name = ""
                                var custom_field_type_id = 0

                                if (custom_income.has("id")) {
                                    id = Utils.getJsonInt(custom_income, "id")
                                }
                                if (custom_income.has("label")) {
                                    fieldName = custom_income.getString("label")
                                }
                                if (custom_income.has("field_type")) {
                                    field_type = custom_income.getString("field_type")
                                }
                                if (custom_income.has("value_string")) {
                                    value_string = custom_income.getString("value_string")
                                }
                                if (custom_income.has("name")) {
                                    name = custom_income.getString("name")
                                }
                                if (custom_income.has("custom_field_type_id")) {
                                    custom_field_type_id =
                                        Utils.getJsonInt(custom_income, "custom_field_type_id")
                                }

                                customFieldValues.id = id
                                customFieldValues.label = fieldName
                                customFieldValues.fieldType = field_type
                                customFieldValues.value = value_string
                                customFieldValues.name = name
                                customFieldValues.custom_field_type_id = custom_field_type_id
                                serviceOrder.customFieldValues?.add(customFieldValues)
                            }
                        }
                    }

                    // Combined custom fields are the values getOrderAdvancedFormsId compares
                    // against the tag model's custom field keys.
                    val fetch_combined_custom_fields = if (serviceOrderJSON.has("fetch_combined_custom_fields")) serviceOrderJSON.getJSONArray("fetch_combined_custom_fields") else null
                    if (fetch_combined_custom_fields != null) {
                        if (fetch_combined_custom_fields.length() > 0) {
                            for (i in 0 until fetch_combined_custom_fields.length()) {
                                val fetchCombinedIncome = fetch_combined_custom_fields.getJSONObject(i)
                                val combinedCustomFields = CombinedCustomFields()

                                if (fetchCombinedIncome.has("form_template_field_id")) {
                                    combinedCustomFields.form_template_field_id =
                                        fetchCombinedIncome.getString("form_template_field_id").toInt()
                                }
                                if (fetchCombinedIncome.has("default")) {
                                    combinedCustomFields.defaultValue =
                                        fetchCombinedIncome.getString("default")
                                }
                                if (fetchCombinedIncome.has("field_type")) {
                                    combinedCustomFields.field_type =
                                        fetchCombinedIncome.getString("field_type")
                                }
                                if (fetchCombinedIncome.has("field_name")) {
                                    combinedCustomFields.field_name =
                                        fetchCombinedIncome.getString("field_name")
                                }
                                if (fetchCombinedIncome.has("value")) {
                                    combinedCustomFields.value =
                                        fetchCombinedIncome.getString("value")
                                }
                                if (fetchCombinedIncome.has("seq")) {
                                    combinedCustomFields.sequence =
                                        Utils.getJsonInt(fetchCombinedIncome, "seq")
                                }
                                if (fetchCombinedIncome.has("required")) {
                                    combinedCustomFields.required =
                                        fetchCombinedIncome.getString("required")
                                }
                                if (fetchCombinedIncome.has("list")) {
                                    combinedCustomFields.list =
                                        fetchCombinedIncome.getString("list")
                                }
                                if (fetchCombinedIncome.has("deleted")) {
                                    // toBoolean is true only for the text true, in any case, so
                                    // values such as yes or 1 become false.
                                    combinedCustomFields.deleted =
                                        fetchCombinedIncome.getString("deleted").toBoolean()
                                }
                                if (fetchCombinedIncome.has("tag_name")) {
                                    combinedCustomFields.tag_name =
                                        fetchCombinedIncome.getString("tag_name")
                                }
                                serviceOrder.combinedCustomFieldArrayList?.add(combinedCustomFields)
                            }
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // Notes are sorted only when the array is non-empty. Offline notes added in the
                // overlay phase go after the sorted list and are not sorted with it.
                if (serviceOrderJSON.has("comments")) {
                    val theOrderNotes = serviceOrderJSON.getJSONArray("comments")
                    if (theOrderNotes.length() > 0) {
                        for (i in 0 until theOrderNotes.length()) {
                            val noteDict = theOrderNotes.getJSONObject(i)

                            val note = ServiceOrderNote()
                            note.message = Utils.getJsonString(noteDict, "content")
                            val date =
                                Utils.parseDateStr(Utils.getJsonString(noteDict, "created_at"))
                            note.timestamp = date?.timeInMillis
                            if (noteDict.has("commenter_name")) {
                                note.notesCreatedBy = (
                                    Utils.getJsonString(
                                        noteDict, "commenter_name"
                                    )
                                )
                            }
                            serviceOrder.notes?.add(note)
                        }
                        serviceOrder.notes = Utils.sortServiceOrderNotes(serviceOrder.notes)
                    }
                }

                serviceOrder.phone = Utils.getJsonString(serviceOrderJSON, "phonenumber")
                serviceOrder.cod =
                    Utils.getJsonDouble(
                        serviceOrderJSON, "cod"
                    ).toString()

                serviceOrder.advanced_call_status =
                    Utils.getJsonString(
                        serviceOrderJSON, "advanced_call_status"
                    )

                // last_advance_call is itself a JSON document held in a string. An empty value, a
                // null or the text null skips it. Otherwise its advance_call object supplies the
                // status, the ETA, answered_by and a start time, which is left empty when
                // created_at does not parse. Malformed text throws JSONException and ends the
                // parse phase.
                if (serviceOrderJSON.has("last_advance_call")) {
                    serviceOrder.last_advance_call =
                        Utils.getJsonString(serviceOrderJSON, "last_advance_call")
                    val lastAdvanceCall = serviceOrder.last_advance_call
                    if (lastAdvanceCall != "" && lastAdvanceCall != null && lastAdvanceCall != "null") {
                        val lastAdvObj = JSONObject(lastAdvanceCall)
                        if (lastAdvObj.has("advance_call")) {
                            val advObj = lastAdvObj.getJSONObject("advance_call")
                            if (advObj.has("status")) {
                                serviceOrder.last_advance_call_status =
                                    Utils.getJsonString(advObj, "status")
                            }
                            if (advObj.has("eta")) {
                                serviceOrder.call_ahead_eta = Utils.getJsonString(advObj, "eta")
                                if (serviceOrder.call_ahead_eta == null || serviceOrder.call_ahead_eta == "null") {
                                    serviceOrder.call_ahead_eta = ""
                                }
                            }
                            if (advObj.has("answered_by")) {
                                serviceOrder.answered_by =
                                    Utils.getJsonString(advObj, "answered_by")
                            }
                            if (advObj.has("created_at")) {
                                val theDate = Utils.parseDateStr(
                                    Utils.getJsonString(
                                        advObj,
                                        "created_at"
                                    )
                                )
                                serviceOrder.last_advance_call_start_time = ""
                                if (theDate != null) {
                                    serviceOrder.last_advance_call_start_time =
                                        Utils.get24TimeFormat(
                                            theDate
                                        )
                                }
                            }
                        }
                    }
                }

                // Each item is read in full before being added. getBoolean on device_item throws
                // when that key is missing or not boolean, which ends the parse phase and leaves
                // later items and fields unread. delivered, by contrast, falls back to false in
                // its own catch.
                if (serviceOrderJSON.has("service_order_items")) {
                    val service_order_items = serviceOrderJSON.getJSONArray("service_order_items")
                    if (service_order_items.length() > 0) {
                        for (i in 0 until service_order_items.length()) {
                            val orderItem = service_order_items.getJSONObject(i)
                            val item = ServiceOrderItems()

                            item.quantity = Utils.getJsonInt(orderItem, "quantity")
                            item.description =
                                Utils.getJsonString(orderItem, "description")
                            item.returnCode =
                                Utils.getJsonString(orderItem, "return_code")
                            // Numeric item fields arrive as text. Empty text gives 0 and
                            // non-numeric text throws. setup_time, load and weight below follow
                            // the same rule.
                            if (Utils.getJsonString(orderItem, "amount").isNotEmpty())
                                item.amount =
                                    Utils.getJsonString(orderItem, "amount").toDouble()
                            else
                                item.amount = 0.0
                            item.device_item = orderItem.getBoolean("device_item")
                            item.driverReturnCode =
                                Utils.getJsonString(orderItem, "driver_return_code")
                            item.driverNotes =
                                Utils.getJsonString(orderItem, "driver_notes")
                            item.lineItemNotes =
                                Utils.getJsonString(orderItem, "line_item_notes")
                            item.number = Utils.getJsonString(orderItem, "number")
                            item.serial_number =
                                Utils.getJsonString(orderItem, "serial_number")
                            item.pallet_number =
                                Utils.getJsonString(orderItem, "pallet_number")
                            item.category = Utils.getJsonString(orderItem, "category")
                            item.item_id = Utils.getJsonString(orderItem, "id")
                            item.order_id =
                                Utils.getJsonString(orderItem, "order_id")
                            val date =
                                Utils.parseDateStr(Utils.getJsonString(orderItem, "timestamp"))
                            item.timestamp = date
                            item.order_status =
                                Utils.getJsonString(orderItem, "order_status")
                            try {
                                item.delivered = orderItem.getBoolean("delivered")
                            } catch (e: Exception) {
                                e.printStackTrace()
                                item.delivered = false
                            }
                            if (Utils.getJsonString(orderItem, "setup_time").isNotEmpty())
                                item.setupTime =
                                    Utils.getJsonString(orderItem, "setup_time").toInt()
                            else
                                item.setupTime = 0
                            if (Utils.getJsonString(orderItem, "load").isNotEmpty())
                                item.load = Utils.getJsonString(orderItem, "load").toDouble()
                            else
                                item.load = 0.0
                            if (Utils.getJsonString(orderItem, "weight").isNotEmpty())
                                item.weight =
                                    Utils.getJsonString(orderItem, "weight").toDouble()
                            else
                                item.weight = 0.0
                            // driver_checked and checked_quantity keep the item's own defaults
                            // when absent, while received_quantity and actual_quantity are set to
                            // 0. actual_quantity is stored as deliveredQuantity.
                            if (orderItem.has("driver_checked"))
                                item.driverChecked = orderItem.getBoolean("driver_checked")

                            if (orderItem.has("checked_quantity"))
                                item.checkedQuantity =
                                    Utils.getJsonInt(orderItem, "checked_quantity")

                            if (orderItem.has("received_quantity"))
                                item.received_quantity =
                                    Utils.getJsonInt(orderItem, "received_quantity")
                            else
                                item.received_quantity = 0

                            if (orderItem.has("actual_quantity"))
                                item.deliveredQuantity =
                                    Utils.getJsonInt(orderItem, "actual_quantity")
                            else
                                item.deliveredQuantity = 0

                            if (orderItem.has("notes"))
                                item.notes =
                                    Utils.getJsonString(orderItem, "notes")

                            if (orderItem.has("location"))
                                item.location = Utils.getJsonString(orderItem, "location")

                            if (orderItem.has("order_number"))
                                item.order_number = Utils.getJsonString(orderItem, "order_number")

                            if (orderItem.has("job_name"))
                                item.job_name = Utils.getJsonString(orderItem, "job_name")

                            item.measurement_1_value =
                                Utils.getJsonString(orderItem, "measurement_1_value")
                            item.measurement_2_value =
                                Utils.getJsonString(orderItem, "measurement_2_value")
                            item.measurement_3_value =
                                Utils.getJsonString(orderItem, "measurement_3_value")

                            item.advanced_form_id =
                                Utils.getJsonString(orderItem, "advanced_form_id")

                            serviceOrder.items?.add(item)
                        }
                    }
                }

                if (serviceOrderJSON.has("driver_signature_url")) {
                    serviceOrder.driverSignatureURL =
                        Utils.getJsonString(serviceOrderJSON, "driver_signature_url")
                }

                if (serviceOrderJSON.has("route_order_id")) {
                    serviceOrder.route_order_id =
                        Utils.getJsonString(serviceOrderJSON, "route_order_id")
                }

                // delivery_type is read next, so it overwrites the type name from
                // service_order_type when both keys are present. The type id and customer_pickup
                // come only from service_order_type.
                if (serviceOrderJSON.has("service_order_type")) {
                    val serviceOrdertypeDict =
                        serviceOrderJSON.getJSONObject("service_order_type")
                    serviceOrder.serviceOrderType =
                        Utils.getJsonString(
                            serviceOrdertypeDict, "name"
                        )
                    serviceOrder.serviceOrderTypeId =
                        Utils.getJsonString(
                            serviceOrdertypeDict, "id"
                        )
                    serviceOrder.customer_pickup =
                        Utils.getJsonBoolean(
                            serviceOrdertypeDict,
                            "customer_pickup"
                        )
                }
                if (serviceOrderJSON.has("delivery_type")) {
                    serviceOrder.serviceOrderType =
                        Utils.getJsonString(serviceOrderJSON, "delivery_type")
                }

                if (serviceOrderJSON.has("signature")) {
                    val signatureDict = serviceOrderJSON.getJSONObject("signature")
                    if (signatureDict != null) {
                        serviceOrder.signatureUrl =
                            Utils.getJsonString(
                                signatureDict, "public_filename"
                            )
                    }
                }

                if (serviceOrderJSON.has("derrived_pre_route_call_status")) {
                    serviceOrder.derrivedPreRouteCallStatus =
                        Utils.getJsonString(serviceOrderJSON, "derrived_pre_route_call_status")
                }

                if (serviceOrderJSON.has("derrived_call_status")) {
                    serviceOrder.derrivedCallStatus =
                        Utils.getJsonString(serviceOrderJSON, "derrived_call_status")
                }

                serviceOrder.surveyStatus =
                    Utils.getJsonString(serviceOrderJSON, "survey_status")

                // A locally stored status takes precedence over the server one
                val cache = context.applicationContext as CacheData
                // The key is service_order_status_ followed by the id, so order 42 reads
                // service_order_status_42. A null or empty stored value falls back to the server
                // status.
                val currentOrderStatus =
                    cache.readStringPreference("service_order_status_" + serviceOrder.id)
                if (currentOrderStatus != null && currentOrderStatus.isNotEmpty()) {
                    serviceOrder.serviceOrderStatus = currentOrderStatus
                } else {
                    serviceOrder.serviceOrderStatus = Utils.getJsonString(serviceOrderJSON, "status")
                }

                serviceOrder.customer_id = Utils.getJsonInt(serviceOrderJSON, "customer_id")
                serviceOrder.client_id =
                    Utils.getJsonString(serviceOrderJSON, "client_id")
                // Every single quote is doubled, so A'B is stored as A''B. toJSON writes the
                // doubled form, so parsing that JSON again doubles the quotes once more, giving
                // A''''B.
                var number = Utils.getJsonString(serviceOrderJSON, "number")
                if (number.contains("'")) {
                    number = number.replace("'", "''")
                }
                serviceOrder.number = number
                serviceOrder.jobName =
                    Utils.getJsonString(serviceOrderJSON, "job_name")
                serviceOrder.email =
                    Utils.getJsonString(serviceOrderJSON, "customer_email")
                serviceOrder.client =
                    Utils.getJsonString(serviceOrderJSON, "customer_name")
                serviceOrder.extCustomerID =
                    Utils.getJsonString(serviceOrderJSON, "customer_ext_id")
                serviceOrder.addressLine1 =
                    Utils.getJsonString(serviceOrderJSON, "address_line1")
                serviceOrder.addressLine2 =
                    Utils.getJsonString(serviceOrderJSON, "address_line2")
                serviceOrder.address =
                    Utils.getJsonString(serviceOrderJSON, "address")
                serviceOrder.city = Utils.getJsonString(serviceOrderJSON, "city")
                serviceOrder.state =
                    Utils.getJsonString(serviceOrderJSON, "state")
                serviceOrder.zipcode =
                    Utils.getJsonString(serviceOrderJSON, "zipcode")

                serviceOrder.order_eta = Utils.getJsonString(serviceOrderJSON, "order_eta")
                serviceOrder.order_eta_late =
                    Utils.getJsonString(serviceOrderJSON, "order_eta_late")
                serviceOrder.has_order_advanced_forms =
                    Utils.getJsonString(
                        serviceOrderJSON, "has_order_advanced_forms"
                    )

                // scheduleDate is inherited from ScheduledStop, and durationString,
                // durationStringStart and persist read it. A date that does not parse leaves it
                // null.
                val scheduleDate =
                    Utils.parseDateStr(Utils.getJsonString(serviceOrderJSON, "scheduled_at"))
                serviceOrder.scheduleDate = scheduleDate
                serviceOrder.request_date =
                    Utils.getJsonString(
                        serviceOrderJSON, "request_date"
                    )

                val startDate =
                    Utils.parseDateStr(Utils.getJsonString(serviceOrderJSON, "job_start"))
                serviceOrder.startDate = startDate
                val finishDate =
                    Utils.parseDateStr(Utils.getJsonString(serviceOrderJSON, "job_finish"))
                serviceOrder.finishDate = finishDate
                serviceOrder.description =
                    Utils.getJsonString(serviceOrderJSON, "description")
                serviceOrder.duration =
                    Utils.getJsonInt(
                        serviceOrderJSON,
                        "scheduled_duration"
                    )

                serviceOrder.call_ahead_time =
                    Utils.getJsonInt(serviceOrderJSON, "call_ahead_time")
                serviceOrder.call_ahead_distance =
                    Utils.getJsonInt(serviceOrderJSON, "call_ahead_distance")
                serviceOrder.account_name =
                    Utils.getJsonString(serviceOrderJSON, "account_name")
                serviceOrder.account_alias =
                    Utils.getJsonString(serviceOrderJSON, "account_alias")
                serviceOrder.phone2 = Utils.getJsonString(serviceOrderJSON, "phone2")
                serviceOrder.phone3 = Utils.getJsonString(serviceOrderJSON, "phone3")
                serviceOrder.dispatch_account_id =
                    Utils.getJsonString(
                        serviceOrderJSON, "dispatch_account_id"
                    )
                serviceOrder.contractorName =
                    Utils.getJsonString(
                        serviceOrderJSON, "contractor_name"
                    )
                serviceOrder.driverName =
                    Utils.getJsonString(serviceOrderJSON, "driver_name")
                serviceOrder.order_return_code =
                    Utils.getJsonString(serviceOrderJSON, "return_code")
                serviceOrder.service_unit_channel =
                    Utils.getJsonString(serviceOrderJSON, "service_unit_channel")

                if (serviceOrderJSON.has("location_code")) {
                    serviceOrder.locationCode =
                        Utils.getJsonString(serviceOrderJSON, "location_code")
                }

                val update =
                    Utils.parseDateStr(Utils.getJsonString(serviceOrderJSON, "updated_at"))
                serviceOrder.updatedAt = update
                serviceOrder.server_cache_key =
                    Utils.getJsonString(
                        serviceOrderJSON, "client_cache_key"
                    )

                // A blank seq_number still counts as present and sets 0. A missing key leaves the
                // inherited seq_number untouched and clears the flag.
                if (serviceOrderJSON.has("seq_number")) {
                    if (Utils.getJsonString(serviceOrderJSON, "seq_number") != "" && Utils.getJsonString(serviceOrderJSON, "seq_number") != null) {
                        serviceOrder.seq_number =
                            Utils.getJsonString(serviceOrderJSON, "seq_number").toInt()
                    } else {
                        serviceOrder.seq_number = 0
                    }
                    serviceOrder.sequenceNumberPresent = true
                } else {
                    serviceOrder.sequenceNumberPresent = false
                }

                if (serviceOrderJSON.has("stop_number")) {
                    if (Utils.getJsonString(serviceOrderJSON, "stop_number") != "" && Utils.getJsonString(serviceOrderJSON, "stop_number") != null) {
                        serviceOrder.stop_number =
                            Utils.getJsonString(serviceOrderJSON, "stop_number").toInt()
                    } else {
                        serviceOrder.stop_number = 0
                    }
                }

                if (serviceOrderJSON.has("age_required")) {
                    if (Utils.getJsonString(serviceOrderJSON, "age_required") != "" && Utils.getJsonString(serviceOrderJSON, "age_required") != null) {
                        serviceOrder.age_required =
                            Utils.getJsonString(serviceOrderJSON, "age_required").toInt()
                    } else {
                        serviceOrder.age_required = 0
                    }
                }

                // Stored as the raw text. A blank value becomes the text 0, and a missing key
                // leaves the default.
                if (serviceOrderJSON.has("licence_scanned")) {
                    if (Utils.getJsonString(serviceOrderJSON, "licence_scanned") != "" && Utils.getJsonString(serviceOrderJSON, "licence_scanned") != null) {
                        serviceOrder.licence_scanned =
                            Utils.getJsonString(serviceOrderJSON, "licence_scanned")
                    } else {
                        serviceOrder.licence_scanned = "0"
                    }
                }

                if (serviceOrderJSON.has("lat")) {
                    if (serviceOrderJSON.getString("lat").trim() == "null")
                        serviceOrder.lat = 0.0
                    else
                        serviceOrder.lat = serviceOrderJSON.getDouble("lat")
                }
                if (serviceOrderJSON.has("lng")) {
                    if (serviceOrderJSON.getString("lng").trim() == "null")
                        serviceOrder.lon = 0.0
                    else
                        serviceOrder.lon = serviceOrderJSON.getDouble("lng")
                }
                if (serviceOrderJSON.has("cod_type")) {
                    serviceOrder.cod_type =
                        Utils.getJsonString(serviceOrderJSON, "cod_type")
                }
                if (serviceOrderJSON.has("cod_note")) {
                    serviceOrder.cod_note =
                        Utils.getJsonString(serviceOrderJSON, "cod_note")
                }
                // Server codes map to display labels: overriden becomes Manually Overridden,
                // zip_mismatch becomes Zip Code Mismatch, and address, High or Street become
                // Address Resolved. The three labels themselves pass through unchanged, so the
                // text toJSON saves parses back to the same label. Anything else, including an
                // empty value, becomes Low Confidence.
                if (serviceOrderJSON.has("geo_precision")) {
                    val precision = serviceOrderJSON.getString("geo_precision")
                    when {
                        precision.equals("overriden", ignoreCase = true) -> {
                            serviceOrder.geoPrecision = "Manually Overridden"
                        }
                        precision.equals("zip_mismatch", ignoreCase = true) -> {
                            serviceOrder.geoPrecision = "Zip Code Mismatch"
                        }
                        precision.equals("address", ignoreCase = true) || precision.equals("High", ignoreCase = true) || precision.equals("Street", ignoreCase = true) -> {
                            serviceOrder.geoPrecision = "Address Resolved"
                        }
                        else -> {
                            when {
                                precision.equals("Address Resolved", ignoreCase = true) -> {
                                    serviceOrder.geoPrecision = "Address Resolved"
                                }
                                precision.equals("Zip Code Mismatch", ignoreCase = true) -> {
                                    serviceOrder.geoPrecision = "Zip Code Mismatch"
                                }
                                precision.equals("Manually Overridden", ignoreCase = true) -> {
                                    serviceOrder.geoPrecision = "Manually Overridden"
                                }
                                else -> {
                                    serviceOrder.geoPrecision =
                                        "Low Confidence"
                                }
                            }
                        }
                    }
                }
                // The server's advance_call_status is kept in call_status_note, and toJSON writes
                // it back under the same key.
                if (serviceOrderJSON.has("advance_call_status")) {
                    serviceOrder.call_status_note =
                        serviceOrderJSON.getString("advance_call_status")
                }
                if (serviceOrderJSON.has("call_status")) {
                    serviceOrder.call_status = serviceOrderJSON.getString("call_status")
                }

                val rendered_services = if (serviceOrderJSON.has("rendered_services"))
                    serviceOrderJSON.getJSONArray("rendered_services")
                else
                    null

                // Each rendered service keeps only its id and its content text, which becomes the
                // service name.
                if (rendered_services != null && rendered_services.length() > 0) {
                    for (i in 0 until rendered_services.length()) {
                        val serviceDict = rendered_services.getJSONObject(i)
                        val orderService = ServiceOrderService()
                        orderService.id =
                            Utils.getJsonString(serviceDict, "id")
                        orderService.name =
                            Utils.getJsonString(serviceDict, "content")
                        serviceOrder.services?.add(orderService)
                    }
                }
                serviceOrder.otherServices =
                    Utils.getJsonString(serviceOrderJSON, "other_services")

                if (serviceOrderJSON.has("billed_amount")) {
                    try {
                        serviceOrder.balanceAmount =
                            serviceOrderJSON.getDouble("billed_amount")
                    } catch (e: JSONException) {
                        // a non-numeric billed amount leaves the balance unchanged
                    }
                }

                // The payment object replaces any earlier payment. payment_date is parsed with
                // Utils.parseDateStr and may be null.
                if (serviceOrderJSON.has("service_order_payment")) {
                    val service_order_payment_dict =
                        serviceOrderJSON.getJSONObject("service_order_payment")
                    if (service_order_payment_dict != null) {
                        val payment = ServiceOrderPayment()
                        payment.id = Utils.getJsonString(service_order_payment_dict, "id")
                        payment.paid_amount =
                            Utils.getJsonString(
                                service_order_payment_dict, "paid_amount"
                            )
                        payment.payment_type =
                            Utils.getJsonString(
                                service_order_payment_dict, "payment_type"
                            )
                        payment.payment_notes =
                            Utils.getJsonString(
                                service_order_payment_dict, "payment_notes"
                            )
                        val otherDate =
                            Utils.parseDateStr(
                                Utils.getJsonString(
                                    service_order_payment_dict, "payment_date"
                                )
                            )
                        payment.timestamp = otherDate
                        serviceOrder.payment = payment
                    }
                }
                serviceOrder.notCompletedNotes =
                    Utils.getJsonString(serviceOrderJSON, "not_completed_notes")

                if (serviceOrderJSON.has("time_window_start")) {
                    serviceOrder.time_window_start =
                        Utils.getJsonString(serviceOrderJSON, "time_window_start")
                }

                if (serviceOrderJSON.has("time_window_end")) {
                    serviceOrder.time_window_end =
                        Utils.getJsonString(serviceOrderJSON, "time_window_end")
                }

                // forms is cleared only when this key exists. Each signature row gets this order's
                // id and active set to 1. Its updatedAt is copied from created_at, because no
                // separate update time is read.
                if (serviceOrderJSON.has("release_form_signatures")) {
                    serviceOrder.forms?.clear()
                    val signatures =
                        serviceOrderJSON.getJSONArray("release_form_signatures")
                    for (i in 0 until signatures.length()) {
                        val signatureObj = signatures.getJSONObject(i)

                        val formsObj = Forms()
                        formsObj.orderId = serviceOrder.id
                        formsObj.formId =
                            Utils.getJsonInt(signatureObj, "id")
                        formsObj.formTemplateId =
                            Utils.getJsonInt(
                                signatureObj, "release_form_id"
                            )
                        formsObj.createdAt =
                            Utils.parseDateStr(
                                Utils.getJsonString(
                                    signatureObj, "created_at"
                                )
                            )
                        formsObj.updatedAt =
                            Utils.parseDateStr(
                                Utils.getJsonString(
                                    signatureObj, "created_at"
                                )
                            )
                        formsObj.description =
                            Utils.getJsonString(
                                signatureObj, "release_description"
                            )
                        formsObj.title =
                            Utils.getJsonString(signatureObj, "release_title")
                        formsObj.active = 1
                        formsObj.signaturepath =
                            Utils.getJsonString(
                                signatureObj, "public_filename"
                            )
                        formsObj.customFormCache =
                            Utils.getJsonString(
                                signatureObj,
                                "release_custom_form_template"
                            )
                        formsObj.customSubmittedFormServer =
                            Utils.getJsonString(signatureObj, "custom_form_values")
                        serviceOrder.forms?.add(formsObj)
                    }
                }

                // Each form's id must parse as an Int, or the parse phase ends. order_id is first
                // set to this order's id and then replaced by service_order_id from the JSON.
                if (serviceOrderJSON.has("advance_forms")) {
                    val form_array = serviceOrderJSON.getJSONArray("advance_forms")
                    for (i in 0 until form_array.length()) {
                        val advanceFormObj = form_array.getJSONObject(i)
                        val advanceFormModel = AdvanceFormModel()
                        advanceFormModel.order_id = serviceOrder.id
                        advanceFormModel.id =
                            Utils.getJsonString(advanceFormObj, "id").toInt()
                        advanceFormModel.form_id =
                            Utils.getJsonString(
                                advanceFormObj, "advanced_form_id"
                            )
                        advanceFormModel.form_name =
                            Utils.getJsonString(
                                advanceFormObj, "advanced_form_name"
                            )
                        advanceFormModel.line_item_id =
                            Utils.getJsonString(
                                advanceFormObj, "line_item_id"
                            )
                        advanceFormModel.order_id =
                            Utils.getJsonString(
                                advanceFormObj, "service_order_id"
                            )
                        advanceFormModel.data =
                            Utils.getJsonString(advanceFormObj, "data")
                        advanceFormModel.form_template_json = Utils.getJsonString(
                            advanceFormObj, "advanced_form_template"
                        )
                        serviceOrder.advanceForms?.add(advanceFormModel)
                    }
                }

                // Add locally buffered forms that the server has not returned yet
                val advance_forms = AdvanceFormBufferDataAccess.getByOrderId(serviceOrder.id)
                // Buffered forms are reversed first, then each is added only when no form already
                // in the list has the same form_id. The list grows while it is being checked, so
                // when two buffered entries share a form_id, only the one first after the reversal
                // is kept, which is the last one getByOrderId returned.
                advance_forms.reverse()

                if (advance_forms.size > 0) {
                    for (formBuffer in advance_forms) {
                        var isAdded = false
                        serviceOrder.advanceForms?.let { advanceForms ->
                            for (advanceModel in advanceForms) {
                                if (formBuffer.form_id == advanceModel.form_id) {
                                    isAdded = true
                                }
                            }
                        }
                        if (!isAdded) {
                            serviceOrder.advanceForms?.add(formBuffer)
                        }
                    }
                }

                // The submitted form list is cleared and refilled only when this key exists, and
                // its ids are kept as text.
                if (serviceOrderJSON.has("submitted_forms")) {
                    serviceOrder.advance_submitted_forms_ids?.clear()
                    val form_array = serviceOrderJSON.getJSONArray("submitted_forms")
                    for (i in 0 until form_array.length()) {
                        val advanceIdObj = form_array.getJSONObject(i)
                        val advanceIdString = AdvanceFormId()
                        advanceIdString.id =
                            Utils.getJsonString(advanceIdObj, "id")
                        advanceIdString.template_id =
                            Utils.getJsonString(advanceIdObj, "template_id")
                        advanceIdString.advanced_form_name =
                            Utils.getJsonString(
                                advanceIdObj, "advanced_form_name"
                            )
                        advanceIdString.service_order_item_id =
                            Utils.getJsonString(
                                advanceIdObj, "service_order_item_id"
                            )
                        serviceOrder.advance_submitted_forms_ids?.add(advanceIdString)
                    }
                }
            } catch (e: Exception) {
                // Only prints the stack trace. The overlay phase still runs on whatever was filled
                // in, and the partly filled object is returned unless a later step throws.
                e.printStackTrace()
            }


            // Reload overlay, active only when enableReloadEventFeature is on. Every buffered
            // checklist row is compared with every item. A match on order_number and item_id, both
            // ignoring case, copies the buffered checked and delivered quantities, driver_checked,
            // notes and return code onto the item. The item is removed and inserted back at the
            // same index, so list order is kept. Any exception here is printed, and the remaining
            // overlay steps still run.
            try {
                val isReloadSettingsEnabled =
                    CacheData.getInstance().enableReloadEventFeature
                if (isReloadSettingsEnabled) {
                    val serviceOrderChecklistReloadBufferList =
                        ServiceOrderChecklistReloadBufferDataAccess.fetchAll()
                    for (itemReloadEventBuffer in serviceOrderChecklistReloadBufferList.orEmpty()) {
                        serviceOrder.items?.indices?.let { indices ->
                            for (i in indices) {
                                serviceOrder.items?.get(i)?.let { item ->
                                    if (item.order_number.equals(
                                            itemReloadEventBuffer.service_order_number,
                                            true
                                        ) &&
                                        item.item_id.equals(itemReloadEventBuffer.item_id, true)
                                    ) {
                                        item.checkedQuantity = itemReloadEventBuffer.checked_quantity
                                        item.driverChecked = itemReloadEventBuffer.driver_checked
                                        item.deliveredQuantity = itemReloadEventBuffer.delivered_quantity
                                        item.driverNotes = itemReloadEventBuffer.notes
                                        item.driverReturnCode = itemReloadEventBuffer.return_code
                                        item.received_quantity = item.received_quantity
                                        serviceOrder.items?.removeAt(i)
                                        serviceOrder.items?.add(i, item)
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }


            // Image buffers are looked up by order number, so they depend on the quote-doubled
            // number set during parsing.
            val imageBuffers =
                ImagesBufferDataAccess.fetchServiceOrderImageBufferByOrderNumber(
                    serviceOrder.number
                ) as ArrayList<ServiceOrderImage>

            // A buffered image is added only when no server image has its buffer_id and its edit
            // marker is non-null and not edit. Each accepted image is inserted at index 0, so
            // buffers a then b end up as b, a in front of the server images.
            if (imageBuffers.size > 0) {
                for (image in imageBuffers) {
                    var isAdded = false
                    serviceOrder.images?.let { images ->
                        for (orderImage in images) {
                            if (orderImage.buffer_id == image.buffer_id) {
                                isAdded = true
                            }
                        }
                    }

                    if (!isAdded && image.edit != null && !image.edit.equals("edit", ignoreCase = true))
                        serviceOrder.images?.add(0, image)
                }
            }


            val scannedDocs =
                DocsBufferDataAccess.fetchServiceOrderDocBufferByOrderNumber(
                    serviceOrder.number
                ) as ArrayList<ServiceOrderDoc>

            // Documents use the same buffer_id check but have no edit marker. Accepted documents
            // are also inserted at the front, in reverse buffer order.
            if (scannedDocs.size > 0) {
                for (scannedDocument in scannedDocs) {
                    var isAdded = false
                    serviceOrder.docs?.let { docs ->
                        for (serviceOrderDoc in docs) {
                            if (serviceOrderDoc.buffer_id == scannedDocument.buffer_id) {
                                isAdded = true
                            }
                        }
                    }

                    if (!isAdded) {
                        serviceOrder.docs?.add(0, scannedDocument)
                    }
                }
            }

            // Offline notes are matched to server notes by trimmed message, ignoring case, so a
            // note that is already synced is not shown twice. An unmatched note gets its timestamp
            // multiplied by 1000, to the milliseconds the server notes use, so 5 becomes 5000. The
            // change is made on the buffer entity object itself.
            val offlineNotes = NotesBufferDataAccess.fetchServiceOrder(
                serviceOrder.id
            )
            if (offlineNotes.size > 0) {
                for (offlineNotesEntity in offlineNotes) {
                    var isAdded = false
                    serviceOrder.notes?.let { notes ->
                        for (theServerNote in notes) {
                            val serverMessage = theServerNote.message?.trim()
                            val offlineMessage = offlineNotesEntity.message?.trim()
                            if (serverMessage.equals(offlineMessage, ignoreCase = true)) {
                                isAdded = true
                            }
                        }
                    }

                    if (!isAdded) {
                        val mTs = offlineNotesEntity.timestamp
                        offlineNotesEntity.timestamp = if (mTs != null) mTs * 1000 else null
                        serviceOrder.notes?.add(offlineNotesEntity)
                    }
                }
            }


            // A signature path from the signature buffer overrides the server's public_filename.
            val serviceOrderSignatureUrl =
                ServiceOrderSignatureBufferDataAccess.fetchServiceOrderSignaturePathByOrderNumber(
                    serviceOrder.number
                )
            if (serviceOrderSignatureUrl != null) {
                serviceOrder.signatureUrl = serviceOrderSignatureUrl
            }

            // The three pending-survey checks run in order and each one overwrites surveyStatus.
            // When several are pending, MailSent beats Declined, which beats SurveyTaken.
            val isSurveyPending = ServiceOrderSurveyBufferDataAccess.isSurveyPending(
                serviceOrder.number,
                serviceOrder.id
            )
            if (isSurveyPending) {
                serviceOrder.surveyStatus = "SurveyTaken"
            }

            val isDeclinedSurveyPending =
                ServiceOrderDeclineSurveyBufferDataAccess.isSurveyPending(
                    serviceOrder.number,
                    serviceOrder.id
                )
            if (isDeclinedSurveyPending) {
                serviceOrder.surveyStatus = "Declined"
            }

            val isMailSurveyPending = ServiceOrderSurveyLaterBufferDataAccess.isSurveyPending(
                serviceOrder.number,
                serviceOrder.id
            )
            if (isMailSurveyPending) {
                serviceOrder.surveyStatus = "MailSent"
            }

            // Every buffered arrive/depart row is scanned. The last row whose service_order_id
            // matches this id, ignoring case, sets gps_status.
            val newList = GpsArriveDepartBufferDataAccess.fetchAll()
            for (entity in newList) {
                if (entity.service_order_id.equals(serviceOrder.id, ignoreCase = true)) {
                    serviceOrder.gps_status = entity.gps_status
                }
            }

            // Linked original orders have their own JSONException catch, so a bad entry stops only
            // this list. Entries parsed before it stay added.
            if (serviceOrderJSON.has("linked_original_orders")) {
                try {
                    val originalOrderArray =
                        serviceOrderJSON.getJSONArray("linked_original_orders")
                    if (originalOrderArray != null && originalOrderArray.length() > 0) {
                        for (i in 0 until originalOrderArray.length()) {
                            val originalOrderIncomeObj = originalOrderArray.getJSONObject(i)
                            val entity = LinkedOriginalOrders()
                            if (originalOrderIncomeObj.has("order_eta")) {
                                entity.order_eta = originalOrderIncomeObj.getString("order_eta")
                            }
                            if (originalOrderIncomeObj.has("status")) {
                                entity.status = originalOrderIncomeObj.getString("status")
                            }
                            if (originalOrderIncomeObj.has("driver_name")) {
                                entity.driver_name =
                                    originalOrderIncomeObj.getString("driver_name")
                            }
                            if (originalOrderIncomeObj.has("number")) {
                                entity.number = originalOrderIncomeObj.getString("number")
                            }
                            if (originalOrderIncomeObj.has("id")) {
                                entity.id = originalOrderIncomeObj.getString("id")
                            }
                            if (originalOrderIncomeObj.has("line_items")) {
                                val lineItemsArray =
                                    originalOrderIncomeObj.getJSONArray("line_items")
                                val linesList = ArrayList<LinkedOriginalOrdersLineItems>()
                                if (lineItemsArray != null && lineItemsArray.length() > 0) {
                                    for (j in 0 until lineItemsArray.length()) {
                                        val lineItemObj = lineItemsArray.getJSONObject(j)
                                        val lineModel = LinkedOriginalOrdersLineItems()
                                        if (lineItemObj.has("serial_number")) {
                                            lineModel.serial_number =
                                                lineItemObj.getString("serial_number")
                                        }
                                        if (lineItemObj.has("quantity")) {
                                            lineModel.quantity = lineItemObj.getString("quantity")
                                        }
                                        if (lineItemObj.has("delivered_quantity")) {
                                            lineModel.delivered_quantity =
                                                lineItemObj.getString("delivered_quantity")
                                        }
                                        linesList.add(lineModel)
                                    }
                                }
                                entity.linkedOriginalOrdersLineItems = linesList
                            }
                            serviceOrder.linkedOriginalOrdersArrayList?.add(entity)
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            // Runs only when cod_details was sent. The list filled by Utils.setCodData is cleared
            // and rebuilt from the COD buffer rows for this id, and cod_collected_amount becomes
            // the sum of their payments; buffered payments 10 and 2.5 give 12.5. With no rows, the
            // list ends empty and the amount is 0.0.
            if (serviceOrderJSON.has("cod_details")) {
                serviceOrder.codTransactiosnList?.clear()
                val orderId = serviceOrder.id
                var codBuffers: List<ServiceOrderCodBuffer>? = null
                if (orderId != null) {
                    codBuffers =
                        ServiceOrderCodBufferDataAccess.fetchCodBufferByOrderId(orderId)
                }
                if (codBuffers == null) {
                    codBuffers = ArrayList()
                }
                var buffersAmount = 0.0
                for (i in codBuffers) {
                    val codTransactionModel = CodTransactionModel()
                    codTransactionModel.service_order_id = i.service_order_id
                    codTransactionModel.service_order_id = i.service_order_id
                    codTransactionModel.timestamp = i.timestamp
                    codTransactionModel.cod_type = i.cod_type
                    codTransactionModel.isSync = i.isSync
                    codTransactionModel.cod_id = i.cod_id ?: "0"
                    codTransactionModel.lat = i.lat
                    codTransactionModel.lon = i.lon
                    codTransactionModel.cod_note = i.cod_note
                    codTransactionModel.payment_amount = i.payment_amount
                    codTransactionModel.buffer_id = i.buffer_id
                    buffersAmount += i.payment_amount!!.toDouble()
                    serviceOrder.codTransactiosnList?.add(codTransactionModel)
                }
                serviceOrder.cod_collected_amount = buffersAmount
            }


            // skip_survey stays false unless the server sends it.
            serviceOrder.skip_survey = false
            if (serviceOrderJSON.has("skip_survey"))
                serviceOrder.skip_survey = Utils.getJsonBoolean(serviceOrderJSON, "skip_survey")

            return serviceOrder
        }

        /**
         * Null becomes an empty string, so toJSON never writes a JSON null for a text field.
         */
        fun jsonStringBuilder(value: String?): JsonNodeBuilder<JsonStringNode> {
            return JsonNodeBuilders.aStringBuilder(value ?: "")
        }

        /**
         * Number values travel as their text form, such as 30 for a duration or 0.0 for an unset
         * latitude. A null value is written as 0.
         */
        fun jsonNumberBuilder(value: String?): JsonNodeBuilder<JsonNode> {
            return JsonNodeBuilders.aNumberBuilder(value ?: "0")
        }

        /**
         * Light parse for status refreshes. It reads only id, dtdl_order_id, service_unit_channel
         * and the status, preferring the same stored preference as fromJSON, and touches none of
         * the buffer tables. Any exception is printed and the partly filled order is returned.
         */
        @JvmStatic
        fun getOrderStatusOnlyFromJson(serviceOrderJSON: JSONObject, context: Context): ServiceOrder {
            val serviceOrder = ServiceOrder()
            try {
                serviceOrder.id = Utils.getJsonString(serviceOrderJSON, "id")
                serviceOrder.dtdl_order_id = Utils.getJsonString(serviceOrderJSON, "dtdl_order_id")
                val cache = context.applicationContext as CacheData
                val currentOrderStatus =
                    cache.readStringPreference("service_order_status_" + serviceOrder.id)
                if (currentOrderStatus != null && currentOrderStatus.isNotEmpty()) {
                    serviceOrder.serviceOrderStatus = currentOrderStatus
                } else {
                    serviceOrder.serviceOrderStatus = Utils.getJsonString(serviceOrderJSON, "status")
                }
                serviceOrder.service_unit_channel =
                    Utils.getJsonString(serviceOrderJSON, "service_unit_channel")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return serviceOrder
        }

    }

    /**
     * Joins the parts with fixed separators, so an empty addressLine2 leaves a space before the
     * comma, as in 1 Main St , Town ST 12345.
     */
    fun fullAddress(): String {
        return addressLine1 + " " + addressLine2 + ", " + city + " " + state + " " + zipcode
    }

    /**
     * Rebuilds codTransactiosnList from the COD buffer rows for this id, and a null id gives no
     * rows. cod_collected_amount is assigned inside the loop: payments 10 and 2.5 set it to 12.5.
     * With no rows the list ends empty, but the previous amount stays.
     */
    fun getCodDetails() {

        codTransactiosnList?.clear()

        val bufferList = id?.let { ServiceOrderCodBufferDataAccess.fetchCodBufferByOrderId(it) } ?: ArrayList<ServiceOrderCodBuffer>()

        var cod_amount = 0.0
        bufferList.forEach {

            // A buffer entry without a payment amount fails here
            cod_amount = it.payment_amount?.toDouble()?.plus(cod_amount)!!
            var client_model = CodTransactionModel()
            client_model.service_order_id = it.service_order_id
            client_model.service_order_id = it.service_order_id
            client_model.timestamp = it.timestamp
            client_model.cod_type =it.cod_type
            client_model.isSync = it.isSync
            client_model.cod_id = it.cod_id ?: "0"
            client_model.lat = it.lat
            client_model.lon = it.lon
            client_model.cod_note = it.cod_note
            client_model.payment_amount = it.payment_amount
            client_model.buffer_id = it.buffer_id
            cod_collected_amount = cod_amount
            codTransactiosnList?.add(client_model)
        }
    }

    /**
     * Like fullAddress but with a comma after the city, as in 1 Main St Apt 2, Town, ST 12345.
     */
    fun listScreenfullAddress(): String {
        return "$addressLine1 $addressLine2, $city, $state $zipcode"
    }

    /**
     * Uses address when it has more than one character, and listScreenfullAddress otherwise. A
     * single character is treated like an empty address.
     */
    val orderLevelOtpfullAddress: String? get() {
        return if (address!!.length > 1) address else listScreenfullAddress()
    }

    /**
     * Prefixes the ETA text with a label. An empty order_eta still shows the label.
     */
    fun eta(): String {
        return "ETA : $order_eta"
    }

    fun etaList(): String? {
        return order_eta
    }

    /**
     * Leaves out addressLine2 when it is empty and joins state and zip with a hyphen, as in 1 Main
     * St, Town, ST-12345.
     */
    fun cityAddress(): String {
        return if (addressLine2!= null && (addressLine2?.isNotEmpty() == true)) {
            "$addressLine1 $addressLine2, $city, $state-$zipcode"
        } else {
            "$addressLine1, $city, $state-$zipcode"
        }

    }

    /**
     * Anything that renders the order through toString shows its job name.
     */
    override fun toString(): String {
        return jobName
    }

    /**
     * Clones scheduleDate so that adding the duration does not move the stored date. With a
     * duration of 45, the result is the start time, a dash, and the time 45 minutes later, each
     * formatted by Utils.get24TimeFormat. A duration of 0 or less gives the start only, and a null
     * date gives an empty string.
     */
    fun durationString(): String {

        return if (scheduleDate != null) {
            val cal = scheduleDate?.clone() as Calendar
            if (duration > 0) {
                cal.add(Calendar.MINUTE, duration)
                Utils.get24TimeFormat(scheduleDate) + " - " + Utils.get24TimeFormat(cal)
            } else {
                Utils.get24TimeFormat(scheduleDate)
            }
        } else ""
    }

    /**
     * Gives the same start time as durationString without the range. An exception from the
     * formatter is printed, and an empty string is returned.
     */
    fun durationStringStart(): String? {
        try {

            return if (scheduleDate != null) Utils.get24TimeFormat(scheduleDate) else ""
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }

    /**
     * Name of the map marker drawable. Limited carriers always get red. Otherwise stop 7 gives
     * image_count_7, anything above 20 gives image_count_20_more, and a zero stop and sequence
     * number gives red.
     */
    val mapResourceName: String get() {
        return if(CacheData.getInstance().isLimitedCarrier) {
            "red"
        } else {
            if (stopNumberOrSeqNumber() != 0) {
                "image_count_" + (if (stopNumberOrSeqNumber() <= 20) stopNumberOrSeqNumber() else "20_more")
            } else {
                "red"
            }
        }
    }

    // Falls back to the sequence number when no stop number is set
    private fun stopNumberOrSeqNumber(): Int {
        return if (stop_number <= 0) seq_number else stop_number
    }

    /**
     * Looks the drawable up by name in the app's package. getIdentifier returns 0 when no such
     * drawable exists, which here yields null and a debug log. A count of 3 asks for
     * image_count_3, and 21 or more asks for image_count_20_more.
     */
    fun getImageCountResource(count: Int, context: Context): Drawable? {
        val resource = "image_count_" + if (count <= 20) count else "20_more"
        val drawableResource = context.resources.getIdentifier(
            resource, "drawable",
            "com.caldetia.servicemanager"
        )
        val d: Drawable?
        if (drawableResource != 0) {
            d = context.resources.getDrawable(drawableResource)
        } else {
            Log.d("Service Order", " resource  found $resource")
            d = null
        }

        return d
    }

    /**
     * True when account_name is non-null and non-empty.
     */
    fun displayAccountName(): Boolean {
        return account_name != null && (account_name?.length)!! > 0
    }

    /**
     * Checks the items shown on the service screen. When enableItemMaster is on, reading this
     * property marks any item whose quantityToBeShown is 0 as delivered. Canceled items are
     * skipped, and every other item must be delivered. An empty list gives true, and the loop
     * never stops early, so every zero-quantity item is marked.
     */
    val isFullyChecked: Boolean get() {

        var driver_return = true
        if (getItemsWithoutDriverCode() != null && getItemsWithoutDriverCode().size != 0) {

            for (item in getItemsWithoutDriverCode()) {

                if (CacheData.getInstance().enableItemMaster && item.quantityToBeShown() == 0) {
                    item.delivered = true
                }

                if (!item.getOrder_status().equals("Canceled", ignoreCase = true)) {
                    driver_return = driver_return && ((item.delivered))
                }

            }
        }
        return driver_return
    }

    /**
     * Stricter variant used while scanning. Besides being delivered, each non-canceled item needs
     * deliveredQuantity equal to quantityToBeShown, or a return code. An item showing 3 with 2
     * delivered and no return code makes the result false. Zero-quantity items are marked
     * delivered in the same way.
     */
    fun isFullyCheckedWhileScan(): Boolean {

        var driver_return = true
        if (getItemsWithoutDriverCode() != null && getItemsWithoutDriverCode().size != 0) {

            for(item in getItemsWithoutDriverCode()) {

                if (CacheData.getInstance().enableItemMaster && item.quantityToBeShown() == 0) {
                    item.delivered = true
                }

                if (!item.getOrder_status().equals("Canceled", ignoreCase = true)) {
                    driver_return = driver_return && ((item.delivered)) &&
                            (item.deliveredQuantity == item.quantityToBeShown() || item.hasReturnCode())
                }
            }
        }
        return driver_return
    }

    /**
     * Looks at all items, not only the shown ones. Each non-canceled item must be driver checked
     * or have a negative quantity. The loop stops at the first failure, and an empty list gives
     * true.
     */
    fun isFullyCheckedByDriver(): Boolean {

        var driver_return = true
        if (items != null && items!!.size != 0) {

            for(item in items!!) {
                if (!item.getOrder_status().equals("Canceled", ignoreCase = true)) {
                    driver_return = driver_return && (item.driverChecked || item.quantity < 0)
                }
                if (!driver_return) break
            }
        }
        return driver_return
    }

    /**
     * Adds a quantity rule to isFullyCheckedByDriver: checkedQuantity must equal quantity unless
     * the item has a driver return code. Quantity 4 with 3 checked and no code fails.
     */
    fun isFullyCheckedByDriverWhileScan(): Boolean {

        var driver_return = true
        if (items != null && items!!.size != 0) {

            for (item in items!!) {
                if (!item.getOrder_status().equals("Canceled", ignoreCase = true)) {
                    driver_return = (driver_return && (item.driverChecked || item.quantity < 0)  &&
                            ((item.checkedQuantity == item.quantity || item.hasDriverReturnCode())))
                }
                if (!driver_return) break
            }
        }
        return driver_return
    }

    /**
     * True when the type name is non-null and non-empty.
     */
    fun hasServiceOrderType(): Boolean {
        return serviceOrderType != null && serviceOrderType!!.isNotEmpty()
    }

    /**
     * JvmName renames this getter on the JVM so it does not clash with
     * getItemsWithPositiveQuantity, which already has the name the getter would get.
     * itemsWithoutDriverCode below does the same.
     */
    val itemsWithPositiveQuantity: ArrayList<ServiceOrderItems>
        @JvmName("itemsWithPositiveQuantity") get() = getItemsWithPositiveQuantity()

    /**
     * Returns a new list holding every item in the original order, without checking each item's
     * quantity. The list is new but the items are shared, so editing an element changes the
     * order's own item.
     */
    fun getItemsWithPositiveQuantity(): ArrayList<ServiceOrderItems> {

        val returnList: ArrayList<ServiceOrderItems> = if (items != null && items!!.size != 0) {
            ArrayList(items!!.size)
        } else {
            ArrayList(0)
        }


        if (items != null && items!!.size != 0) {

            items?.forEach { item ->
                returnList.add(item)
            }

        }
        return returnList
    }

    /**
     * Indexes items directly, so a position outside the list throws IndexOutOfBoundsException.
     */
    fun getItem(position: Int): ServiceOrderItems? = items[position]

    /**
     * Returns the first item whose item_id equals the given id, case-sensitive, or null when
     * nothing matches. The return inside the inline forEach leaves the whole method.
     */
    fun getLineItemById(item_id: String): ServiceOrderItems? {

        if (items != null && items!!.size != 0) {

            items?.forEach { item ->
                if (item.item_id.equals(item_id, ignoreCase = false)) {
                    return item
                }
            }
        }
        return null
    }

    /**
     * Returns all items with exactly that pallet_number, case-sensitive, in list order. The list
     * is empty when none match.
     */
    fun getLineItemsByPalletNumber(pallet_number: String): ArrayList<ServiceOrderItems> {

        val lineItems = ArrayList<ServiceOrderItems>()
        if (items != null && items!!.size != 0) {

            items?.forEach { item ->
                if (item.pallet_number.equals(pallet_number, ignoreCase = false)) {
                    lineItems.add(item)
                }
            }
        }
        return lineItems
    }

    val itemsWithoutDriverCode: ArrayList<ServiceOrderItems>
        @JvmName("itemsWithoutDriverCode") get() = getItemsWithoutDriverCode()

    /**
     * Returns the items for which showOnServiceScreen is true, in order. isFullyChecked,
     * isFullyCheckedWhileScan and canGoDirectlyToSignature all work from this list.
     */
    fun getItemsWithoutDriverCode(): ArrayList<ServiceOrderItems> {

        val returnList: ArrayList<ServiceOrderItems> = if (items != null && items!!.size != 0) {
            ArrayList(items!!.size)
        } else {
            ArrayList(0)
        }


        if (items != null && items!!.size != 0) {

            for(item in items!!) {

                if (item.showOnServiceScreen()) {
                    returnList.add(item)
                }
            }
        }
        return returnList
    }

    /**
     * Returns the first item that both shows on the service screen and has exactly the given
     * item_id. It returns null when none does or the order has no items.
     */
    fun getitemsWithoutDriverCode(item_id: String?): ServiceOrderItems? {
        var lineItem: ServiceOrderItems? = null
        if (items != null && items!!.size != 0) {
            val itemList = ArrayList<ServiceOrderItems>(items!!.size)


            if (items != null && items!!.size != 0) {

                items?.forEach { item ->
                    if (item.showOnServiceScreen()) {
                        if (item.item_id.equals(item_id, ignoreCase = false)) {
                            itemList.add(item)
                        }
                    }
                }
            }
            if (itemList.size > 0) {

                lineItem = itemList[0]

            }
        }
        return lineItem
    }

    /**
     * True for any status other than the pre-start ones: Scheduled and In Transit, plus Ready for
     * Pickup and Checked In when enableCustomerPickupV2 is on. Only these are excluded, so an
     * empty status counts as started.
     */
    fun startedOrBetter(): Boolean {
        return if(CacheData.getInstance().enableCustomerPickupV2) {
            serviceOrderStatus != null && !serviceOrderStatus!!.equals(
                "Scheduled",
                ignoreCase = true
            ) &&
                    !serviceOrderStatus!!.equals("In Transit", ignoreCase = true) && !serviceOrderStatus!!.equals("Ready for Pickup", ignoreCase = true)
                    && !serviceOrderStatus!!.equals("Checked In", ignoreCase = true)

        } else {
            serviceOrderStatus != null && !serviceOrderStatus!!.equals(
                "Scheduled",
                ignoreCase = true
            ) &&
                    !serviceOrderStatus!!.equals("In Transit", ignoreCase = true)
        }
    }

    /**
     * The getter is renamed on the JVM, so Java sees isStatusUnableToStartValue for the property
     * and isStatusUnableToStart for the function, which returns the same value. The three pairs
     * below follow the same scheme. Case is ignored, and a null or different status gives false.
     */
    @get:JvmName("isStatusUnableToStartValue")
    val isStatusUnableToStart: Boolean
        get() = serviceOrderStatus != null && serviceOrderStatus.equals("Unable to Start", ignoreCase = true)
    fun isStatusUnableToStart(): Boolean = isStatusUnableToStart
    @get:JvmName("isStatusCanceledValue")
    val isStatusCanceled: Boolean
        get() = serviceOrderStatus != null && serviceOrderStatus.equals("Canceled", ignoreCase = true)
    fun isStatusCanceled(): Boolean = isStatusCanceled
    @get:JvmName("isStatusHoldValue")
    val isStatusHold: Boolean
        get() = serviceOrderStatus != null && serviceOrderStatus.equals("Hold", ignoreCase = true)
    fun isStatusHold(): Boolean = isStatusHold
    @get:JvmName("isStatusUnableToCompleteValue")
    val isStatusUnableToComplete: Boolean
        get() = serviceOrderStatus != null && serviceOrderStatus.equals("Unable to Complete", ignoreCase = true)
    fun isStatusUnableToComplete(): Boolean = isStatusUnableToComplete

    /**
     * Both ends must be non-null to get Window: 08:00 - 10:00. The fields start as empty strings,
     * so the dash fallback appears only after one is set to null, and empty ends give Window:  - .
     */
    fun timeWindowText(): String
    {
        return if (time_window_start != null && time_window_end != null)
        {
            return "Window: $time_window_start - $time_window_end"
        } else
        {
            "-"
        }
    }

    /**
     * Same window without the label, such as 08:00 - 10:00.
     */
    fun timeWindowTextList(): String
    {
        return if (time_window_start != null && time_window_end != null)
        {
            return "$time_window_start - $time_window_end"
        } else
        {
            "-"
        }
    }

    /**
     * Same window with the end first, such as 10:00 - 08:00.
     */
    fun timeWindowTextListRtoL(): String
    {
        return if (time_window_start != null && time_window_end != null)
        {
            return "$time_window_end - $time_window_start"
        } else
        {
            "-"
        }
    }

    /**
     * Request window with a label, or a dash when either end is null.
     */
    fun requestWindowText(): String
    {
        return if (requestWindowStartTime != null && requestWindowEndTime != null)
        {
            return "Request: $requestWindowStartTime - $requestWindowEndTime"
        } else
        {
            "-"
        }
    }

    /**
     * Always the opposite of canGoDirectlyToSignature.
     */
    fun shouldGoToServicesScreen(): Boolean
    {
        return !this.canGoDirectlyToSignature()
    }

    /**
     * True only when signatureUrl is null and no item shows on the service screen. With the
     * empty-string default for signatureUrl, this is false.
     */
    fun canGoDirectlyToSignature(): Boolean
    {
        return (this.signatureUrl == null && this.getItemsWithoutDriverCode()?.isEmpty() == true)
    }

    /**
     * Saves this order before copying the status to its location siblings, so the siblings receive
     * the new value. markSurveyDeclined and markSurveyForLater follow the same order with Declined
     * and MailSent.
     */
    public fun markSurveyTaken(serviceOrderManager: ServiceOrderManager)
    {
        this.surveyStatus = "SurveyTaken"
        serviceOrderManager.save(this)

        updateLocationSiblingSurveyStatus(serviceOrderManager)
    }

    public fun markSurveyDeclined(serviceOrderManager: ServiceOrderManager)
    {
        this.surveyStatus = "Declined"
        serviceOrderManager.save(this)

        updateLocationSiblingSurveyStatus(serviceOrderManager)
    }

    public fun markSurveyForLater(serviceOrderManager: ServiceOrderManager)
    {
        this.surveyStatus = "MailSent"
        serviceOrderManager.save(this)

        updateLocationSiblingSurveyStatus(serviceOrderManager)
    }

    /**
     * Each sibling returned by ServiceOrderManager.getLocationSiblings gets this order's
     * surveyStatus and is saved separately, one save per sibling.
     */
    fun updateLocationSiblingSurveyStatus(serviceOrderManager: ServiceOrderManager)
    {
        val siblings = serviceOrderManager.getLocationSiblings(this)
        for (sibling in siblings)
        {
            sibling.surveyStatus = this.surveyStatus
            serviceOrderManager.save(sibling)
        }
    }

    /**
     * True when this order or any location sibling has taken, declined or saved the survey. A null
     * context skips the sibling lookup and checks only this order. Otherwise a new
     * ServiceOrderManager is built on each call.
     */
    public fun surveyTakenOrDeclinedOrSavedByAnySibling(context: Context?): Boolean
    {
        val serviceOrderManager = if(context != null) ServiceOrderManager(context) else null
        val siblings = serviceOrderManager?.getLocationSiblings(this)
        var taken = this.surveyAlreadyTaken() ||  this.surveyDeclined() || this.surveySavedForLater()
        if (siblings != null)
        {
            for (sibling in siblings)
            {
                taken = taken || sibling.surveyAlreadyTaken() || sibling.surveyDeclined() || sibling.surveySavedForLater()
            }
        }
        return taken
    }

    /**
     * Same sibling scan as above, looking only for SurveyTaken.
     */
    public fun surveyTakenByAnySibling(context: Context?): Boolean
    {
        val serviceOrderManager = if(context != null) ServiceOrderManager(context) else null
        val siblings = serviceOrderManager?.getLocationSiblings(this)
        var taken = this.surveyAlreadyTaken()
        if (siblings != null)
        {
            for (sibling in siblings)
            {
                taken = taken || sibling.surveyAlreadyTaken()
            }
        }
        return taken
    }

    /**
     * Same sibling scan, looking only for Declined.
     */
    public fun surveyDeclinedByAnySibling(context: Context?): Boolean
    {
        val serviceOrderManager = if(context != null) ServiceOrderManager(context) else null
        val siblings = serviceOrderManager?.getLocationSiblings(this)
        var taken = this.surveyDeclined()
        if (siblings != null)
        {
            for (sibling in siblings)
            {
                taken = taken || sibling.surveyDeclined()
            }
        }
        return taken
    }

    /**
     * Same sibling scan, looking only for MailSent.
     */
    public fun surveySavedByAnySibling(context: Context?): Boolean
    {
        val serviceOrderManager = if(context != null) ServiceOrderManager(context) else null
        val siblings = serviceOrderManager?.getLocationSiblings(this)
        var taken = this.surveySavedForLater()
        if (siblings != null)
        {
            for (sibling in siblings)
            {
                taken = taken || sibling.surveySavedForLater()
            }
        }
        return taken
    }

    /**
     * Case-insensitive match on SurveyTaken, where a null status gives false through the == true
     * comparison. The two checks below do the same for Declined and MailSent.
     */
    public fun surveyAlreadyTaken(): Boolean
    {
        return this.surveyStatus?.equals(other = "SurveyTaken", ignoreCase = true) == true
    }

    public fun surveyDeclined(): Boolean
    {
        return this.surveyStatus?.equals(other = "Declined", ignoreCase = true) == true
    }

    public fun surveySavedForLater(): Boolean
    {
        return this.surveyStatus?.equals(other = "MailSent", ignoreCase = true) == true
    }

    /**
     * Compares serviceOrderStatus with each entry of finishedStatuses, ignoring case. finished or
     * canceled count as final, while Hold, Scheduled or an empty status do not.
     */
    val isFinished: Boolean
    get() {
        return this.serviceOrderStatus.equals(finishedStatuses[0], true)  ||
                this.serviceOrderStatus.equals(finishedStatuses[1], true) ||
                this.serviceOrderStatus.equals(finishedStatuses[2], true) ||
                this.serviceOrderStatus.equals(finishedStatuses[3], true)
    }

    /**
     * Trims spaces and control characters from each part and joins them with a hyphen. Client Acme
     * with external id 77 gives Acme-77, an empty client gives -77, and an empty id gives Acme.
     */
    fun fullClientName(): String
    {
        val name = StringBuilder()
        client?.let {
            if (it.isNotEmpty())
            {
                name.append(it.trim { c -> c <= ' ' })
            }
        }

        extCustomerID?.let {
            if (it.isNotEmpty())
            {
                name.append("-").append(it.trim { c -> c <= ' ' })
            }
        }

        return name.toString()
    }

    /**
     * Finds the advanced form template ids that apply to this order for an event. It builds a
     * lookup key from the tag model and reads the candidate ids under that key. If the tag model
     * has custom field or additional field rules, it keeps only the ids whose rules all match this
     * order's values. A missing tag model gives an empty list.
     */
    fun getOrderAdvancedFormsId(event_type: String): ArrayList<Int> {
        // Map the event type to the service order status used in the form keys
        var serviceOrderEventType = event_type
        val orderAdvanceFormIds: ArrayList<Int> = ArrayList()

        val tags = Utils.getAdvanceFormTagModel()

        // finish, unable_to_start and unable_to_finish become the matching status texts. Any other
        // event type is used as given.
        when (event_type) {
            "finish" -> serviceOrderEventType = "Finished"
            "unable_to_start" -> serviceOrderEventType = "Unable to Start"
            "unable_to_finish" -> serviceOrderEventType = "Unable to Complete"
        }

        if (tags != null) {
            var key = ""
            // Only the tokens {status} and {service_order_type_id} add anything, and other tokens
            // are dropped. With tag {status}-{service_order_type_id}, event finish and type id 3,
            // the key is Finished-3.
            tags.orderLevelTag?.split('-')?.forEach {
                when (it) {
                    "{status}" -> serviceOrderEventType.let { key += "$it-" }
                    "{service_order_type_id}" -> this.serviceOrderTypeId.let { key += "$it-" }
                }
            }
            key = key.removeSuffix("-")
            // advancedFormKeys is parsed as a JSON object whose keys are these built keys and
            // whose values are arrays of form ids. A key with no entry leaves the candidate list
            // empty.
            val advanceFormKeys = JSONObject(tags.advancedFormKeys)
            if (advanceFormKeys.has(key)) {
                val advancedForms = advanceFormKeys.getJSONArray(key)
                for (i in 0 until advancedForms.length()) {
                    orderAdvanceFormIds.add(advancedForms.getInt(i))
                }
            }


            // Custom field filter. A candidate id absent from customFieldKeys is dropped, and one
            // with an empty rule object is kept. Otherwise every field id in its rules must match
            // a combined custom field with that form_template_field_id and the same value,
            // ignoring case. Rules {12: {5: Yes}} keep form 12 when field 5 holds yes.
            var customFieldMatchFound : Boolean
            val orderAdvanceFormIdsCustomField: ArrayList<Int> = ArrayList()
            if(tags.customFieldKeys != null) {
                for (id in orderAdvanceFormIds) {
                    customFieldMatchFound = false

                    // The rule text is parsed again for each candidate id.
                    val customJsonObject = JSONObject(tags.customFieldKeys)

                    if (customJsonObject.has(id.toString())) {
                        val advanceForms = customJsonObject.getJSONObject(id.toString())

                        if (!advanceForms.keys().hasNext()) {
                            // Add key directly if there are no custom fields
                            orderAdvanceFormIdsCustomField.add(id)
                            // We can continue here since we know there is no custom field to validate
                            continue
                        }

                        val customFields = advanceForms.keys()
                        // Every custom field key must match for the form to be kept
                        customFieldMatchFound = true
                        for (customField in customFields) {
                            var keyMatchFound = false
                            if (this.combinedCustomFieldArrayList != null) {
                                for (combinedCustomFieldArrayList in this.combinedCustomFieldArrayList!!) {
                                    // getString is reached only after the ids match, because &&
                                    // stops at the first false, so the key it reads always exists
                                    // in the rule object.
                                    if (customField == combinedCustomFieldArrayList.form_template_field_id.toString() && advanceForms.getString(
                                            combinedCustomFieldArrayList.form_template_field_id.toString()
                                        )
                                            .equals(combinedCustomFieldArrayList.value, true)
                                    ) {
                                        keyMatchFound = true
                                    }
                                }
                            }
                            if (!keyMatchFound) {
                                customFieldMatchFound = false
                            }
                        }
                        if (customFieldMatchFound) {
                            orderAdvanceFormIdsCustomField.add(id)
                        }
                    }
                }
            }

            // Additional field filter. It follows the same rules as above but compares with
            // customFieldValues by custom_field_type_id and value.
            var additionalFieldMatchFound : Boolean
            val orderAdvanceFormIdsCustomFieldAdditionalField : ArrayList<Int> = ArrayList()
            if(tags.additionFieldKeys != null) {

                for (id in orderAdvanceFormIds) {
                    additionalFieldMatchFound  = false

                    val customJsonObject = JSONObject(tags.additionFieldKeys)

                    if (customJsonObject.has(id.toString())) {
                        val advanceForms = customJsonObject.getJSONObject(id.toString())

                        if (!advanceForms.keys().hasNext()) {
                            // Add key directly if there are no additional fields
                            orderAdvanceFormIdsCustomFieldAdditionalField.add(id)
                            // We can continue here since we know there is no additional field to validate
                            continue
                        }

                        val additionalFields = advanceForms.keys()
                        // Every additional field key must match for the form to be kept
                        additionalFieldMatchFound = true
                        for (additionalField in additionalFields) {
                            var keyMatchFound = false
                            if (this.customFieldValues != null) {
                                for (customFieldValue in this.customFieldValues!!) {
                                    if (additionalField == customFieldValue.custom_field_type_id.toString() && advanceForms.getString(
                                            customFieldValue.custom_field_type_id.toString()
                                        )
                                            .equals(customFieldValue.value, true)
                                    ) {
                                        keyMatchFound = true
                                    }
                                }
                            }
                            if (!keyMatchFound) {
                                additionalFieldMatchFound = false
                            }
                        }
                        if (additionalFieldMatchFound) {
                            orderAdvanceFormIdsCustomFieldAdditionalField.add(id)
                        }
                    }
                }
            }


            if(tags.customFieldKeys == null && tags.additionFieldKeys == null){
                // If both custom field and additional field are null, return orderAdvanceFormIds
                return orderAdvanceFormIds
            }
            else if(tags.customFieldKeys != null && tags.additionFieldKeys != null){
                // With both rule sets, a form must pass both filters. Candidates 1, 2 and 3, with
                // custom keeping 1 and 2 and additional keeping 2 and 3, leave only 2.
                orderAdvanceFormIdsCustomField.retainAll(orderAdvanceFormIdsCustomFieldAdditionalField)
                orderAdvanceFormIds.retainAll(orderAdvanceFormIdsCustomField)
            }
            else if(tags.customFieldKeys == null && tags.additionFieldKeys != null){
                // With one rule set, the candidates are cut to the ids that filter kept, and any
                // id missing from the rules is removed.
                orderAdvanceFormIds.retainAll(orderAdvanceFormIdsCustomFieldAdditionalField)
            }
            else if(tags.customFieldKeys != null && tags.additionFieldKeys == null){
                orderAdvanceFormIds.retainAll(orderAdvanceFormIdsCustomField)
            }
        } else {
            // With no tag model, no form applies.
            return ArrayList()
        }

        return orderAdvanceFormIds
    }

    /**
     * Builds the argo node tree field by field and formats it with the shared compact formatter.
     * Text fields go through jsonStringBuilder and numbers through jsonNumberBuilder, so nulls
     * come out as empty strings or 0. Each list is written only when it has entries, so an empty
     * list leaves its key out and fromJSON then skips that key.
     */
    fun toJSON(): String {
       var builder = anObjectBuilder()
        builder.withField("signature_text", jsonStringBuilder(declarationText))
       builder.withField("id", jsonStringBuilder(id))
       builder.withField("dtdl_order_id", jsonStringBuilder(dtdl_order_id))
       builder.withField(
           "Business",
           anObjectBuilder()
               .withField("code", jsonStringBuilder(code))
               .withField("name", jsonStringBuilder(business_name))
               .withField("host_url", jsonStringBuilder(host_url))
       )
       // The empty-string concatenation only turns the number into text for jsonNumberBuilder.
       builder.withField("delivery_radius", jsonNumberBuilder(delivery_radius.toString() + ""))
       builder.withField("gps_status", jsonStringBuilder(gps_status))
       // Images with a buffer_id of 0 or more carry an id: the attachment_id text for
       // application/pdf content and the buffer_id otherwise. A negative buffer_id writes no id,
       // so on reparse fromJSON sets no buffer_id from it.
       images?.let {
           if (it.size > 0) {
               val arrayBuilder = anArrayBuilder()
               images?.forEach { attachment ->
                   if (attachment.buffer_id >= 0) {
                       arrayBuilder.withElement(
                           anObjectBuilder()
                               .withField("public_filename", jsonStringBuilder(attachment.url))
                               .withField(
                                   "id",
                                   jsonStringBuilder(
                                       if (attachment.contenttype.equals(
                                               "application/pdf",
                                               true
                                           )
                                       ) attachment.attachment_id.toString() else attachment.buffer_id.toString()
                                   )
                               )
                               .withField(
                                   "content_type",
                                   jsonStringBuilder(attachment.contenttype.toString())
                               )
                               .withField(
                                   "thumbnail_filename",
                                   jsonStringBuilder(attachment.thumb_nail_url)
                               )
                               .withField("title", jsonStringBuilder(attachment.title))
                               .withField(
                                   "created_at",
                                   jsonStringBuilder(Utils.getDateAsTimestamp(attachment.timeStamp))
                               )
                       )
                   } else {
                       arrayBuilder.withElement(
                           anObjectBuilder()
                               .withField("public_filename", jsonStringBuilder(attachment.url))
                               .withField(
                                   "content_type",
                                   jsonStringBuilder(attachment.contenttype.toString())
                               )
                               .withField(
                                   "thumbnail_filename",
                                   jsonStringBuilder(attachment.thumb_nail_url)
                               )
                               .withField("title", jsonStringBuilder(attachment.title))
                               .withField(
                                   "created_at",
                                   jsonStringBuilder(Utils.getDateAsTimestamp(attachment.timeStamp))
                               )
                       )
                   }
               }
               builder.withField("attachments", arrayBuilder)
           }
       }
       // Documents follow the image rule but always use buffer_id as the id.
       docs?.let {
           if (it.size > 0) {
               val arrayBuilder = anArrayBuilder()
               docs?.forEach { attachment ->
                   if (attachment.buffer_id >= 0) {
                       arrayBuilder.withElement(
                           anObjectBuilder()
                               .withField("public_filename", jsonStringBuilder(attachment.url))
                               .withField(
                                   "id",
                                   jsonStringBuilder(attachment.buffer_id.toString())
                               )
                               .withField(
                                   "content_type",
                                   jsonStringBuilder(attachment.contentType.toString())
                               )
                               .withField(
                                   "thumbnail_filename",
                                   jsonStringBuilder(attachment.thumb_nail_url)
                               )
                               .withField("title", jsonStringBuilder(attachment.title))
                               .withField(
                                   "created_at",
                                   jsonStringBuilder(Utils.getDateAsTimestamp(attachment.timeStamp))
                               )
                       )
                   } else {
                       arrayBuilder.withElement(
                           anObjectBuilder()
                               .withField("public_filename", jsonStringBuilder(attachment.url))
                               .withField(
                                   "content_type",
                                   jsonStringBuilder(attachment.contentType.toString())
                               )
                               .withField(
                                   "thumbnail_filename",
                                   jsonStringBuilder(attachment.thumb_nail_url)
                               )
                               .withField("title", jsonStringBuilder(attachment.title))
                               .withField(
                                   "created_at",
                                   jsonStringBuilder(Utils.getDateAsTimestamp(attachment.timeStamp))
                               )
                       )
                   }
               }
               builder.withField("scanned_documents", arrayBuilder)
           }
       }

       // Custom field ids are written as text, and fromJSON reads them back with Utils.getJsonInt.
       customFieldValues?.let {
           if (it.size > 0) {
               val arrayBuilder = anArrayBuilder()
               customFieldValues?.forEach { field ->
                   arrayBuilder.withElement(
                       anObjectBuilder().withField(
                           "id",
                           jsonStringBuilder("" + field!!.id)
                       )
                           .withField(
                               "custom_field_type_id",
                               jsonStringBuilder("" + field.custom_field_type_id)
                           )
                           .withField(
                               "label",
                               jsonStringBuilder(field.label)
                           )
                           .withField(
                               "value_string",
                               jsonStringBuilder(field.value)
                           )
                           .withField(
                               "field_type",
                               jsonStringBuilder(field.fieldType)
                           )
                           .withField(
                               "name",
                               jsonStringBuilder(field.name)
                           )
                   )
               }
               builder.withField("custom_field_values", arrayBuilder)
           }
       }
       // A null note timestamp is written as time 0, because the Calendar is set to 0
       // milliseconds.
       notes?.let {
           if (it.size > 0) {
               val arrayBuilder = anArrayBuilder()
               notes?.forEach { serviceOrderNote ->
                   val c: Calendar = Calendar.getInstance()
                   c.timeInMillis = (serviceOrderNote.timestamp ?: 0)

                   arrayBuilder.withElement(
                       anObjectBuilder()
                           .withField("content", jsonStringBuilder(serviceOrderNote.message))
                           .withField("created_at", jsonStringBuilder(Utils.getDateAsTimestamp(c)))
                           .withField(
                               "commenter_name",
                               jsonStringBuilder(serviceOrderNote.notesCreatedBy)
                           )
                   )
               }
               builder.withField("comments", arrayBuilder)
           }
       }

       builder.withField("phonenumber", jsonStringBuilder(phone))
       builder.withField("cod", jsonStringBuilder(cod))
       // A total of 15.5 is written as the number 15.5.
       builder.withField("cod_collected_amount", jsonNumberBuilder("" + cod_collected_amount))
       builder.withField("advanced_call_status", jsonStringBuilder(advanced_call_status))
       builder.withField("last_advance_call", jsonStringBuilder(last_advance_call))
       // Most key names here are the ones fromJSON reads for service_order_items, so the checklist
       // state, quantities and driver codes come back after a save and reload. Booleans go out as
       // real true or false values.
       items?.let {
           if (it.size > 0) {
               val arrayBuilder = anArrayBuilder()
              items?.forEach { items ->
                   arrayBuilder.withElement(
                       anObjectBuilder()
                           .withField(
                               "id",
                               jsonStringBuilder("" + items.item_id)
                           )
                           .withField(
                               "order_id",
                               jsonStringBuilder(items.order_id)
                           )
                           .withField(
                               "quantity",
                               jsonNumberBuilder("" + items.quantity)
                           )
                           .withField(
                               "checked_quantity",
                               jsonNumberBuilder("" + items.checkedQuantity)
                           )
                           .withField(
                               "received_quantity",
                               jsonNumberBuilder("" + items.received_quantity)
                           )
                           .withField(
                               "actual_quantity",
                               jsonNumberBuilder("" + items.deliveredQuantity)
                           )
                           .withField("description", jsonStringBuilder(items.description))
                           .withField(
                               "device_item",
                               if (items.device_item) aTrueBuilder() else aFalseBuilder()
                           )
                           .withField("amount", jsonStringBuilder(items.amount.toString()))
                           .withField(
                               "timestamp",
                               jsonStringBuilder(Utils.getDateAsTimestamp(items.timestamp))
                           )
                           .withField("return_code", jsonStringBuilder(items.returnCode))
                           .withField("driver_return_code", jsonStringBuilder(items.driverReturnCode))
                           .withField("notes", jsonStringBuilder(items.notes))
                           .withField("driver_notes", jsonStringBuilder(items.driverNotes))
                           .withField("line_item_notes", jsonStringBuilder(items.lineItemNotes))
                           .withField("number", jsonStringBuilder(items.number))
                           .withField("serial_number", jsonStringBuilder(items.serial_number))
                           .withField("pallet_number", jsonStringBuilder(items.pallet_number))
                           .withField("category", jsonStringBuilder(items.category))
                           .withField(
                               "delivered",
                               if (items.delivered) aTrueBuilder() else aFalseBuilder()
                           )
                           .withField("load", jsonStringBuilder(items.load.toString()))
                           .withField("weight", jsonStringBuilder(items.weight.toString()))
                           .withField(
                               "setup_time",
                               jsonStringBuilder(items.setupTime.toString())
                           )
                           .withField(
                               "driver_checked",
                               if (items.driverChecked) aTrueBuilder() else aFalseBuilder()
                           )
                           .withField(
                               "physical_item",
                               if (items.physicalItem) aTrueBuilder() else aFalseBuilder()
                           )
                           .withField("location", jsonStringBuilder(items.location))
                           .withField("order_number", jsonStringBuilder(items.order_number))
                           .withField("job_name", jsonStringBuilder(items.job_name))
                           .withField(
                               "measurement_1_value",
                               jsonStringBuilder(items.measurement_1_value)
                           )
                           .withField(
                               "measurement_2_value",
                               jsonStringBuilder(items.measurement_2_value)
                           )
                           .withField(
                               "measurement_3_value",
                               jsonStringBuilder(items.measurement_3_value)
                           )
                           .withField(
                               "order_status",
                               jsonStringBuilder(items.order_status)
                           )
                           .withField(
                               "advanced_form_id",
                               jsonStringBuilder(items.advanced_form_id)
                           )
                   )
               }
               builder.withField("service_order_items", arrayBuilder)
           }
       }
       combinedCustomFieldArrayList?.let {
           if (it.size > 0) {
               val arrayBuilder = anArrayBuilder()
               combinedCustomFieldArrayList?.forEach { fields ->
                   arrayBuilder.withElement(
                       anObjectBuilder()
                           .withField(
                               "form_template_field_id",
                               jsonNumberBuilder("" + fields!!.form_template_field_id)
                           )
                           .withField("default", jsonStringBuilder(fields.defaultValue))
                           .withField("field_type", jsonStringBuilder(fields.field_type))
                           .withField("field_name", jsonStringBuilder(fields.field_name))
                           .withField("value", jsonStringBuilder(fields.value))
                           .withField("seq", jsonNumberBuilder("" + fields.sequence))
                           .withField("required", jsonStringBuilder(fields.required))
                           .withField("list", jsonStringBuilder(fields.list))
                           .withField("tag_name", jsonStringBuilder(fields.tag_name))
                   )
               }
               builder.withField("fetch_combined_custom_fields", arrayBuilder)
           }
       }
       // Each linked order carries its line items as a nested array, which is written even when
       // empty.
       linkedOriginalOrdersArrayList?.let {
           if (it.size > 0) {
               val arrayBuilder = anArrayBuilder()
              for (index in 0..linkedOriginalOrdersArrayList.size-1){
                   // Line items of the linked order, nested under "line_items"
                   val lineItemsBuilder = anArrayBuilder()
                   linkedOriginalOrdersArrayList[index].linkedOriginalOrdersLineItems?.forEach { lineItem ->
                       lineItemsBuilder.withElement(
                           anObjectBuilder()
                               .withField("quantity", jsonStringBuilder(lineItem.quantity))
                               .withField("serial_number", jsonStringBuilder(lineItem.serial_number))
                               .withField("delivered_quantity", jsonStringBuilder(lineItem.delivered_quantity))
                       )
                   }
                   arrayBuilder.withElement(
                       anObjectBuilder()
                           .withField("order_eta", jsonStringBuilder(linkedOriginalOrdersArrayList[index].order_eta))
                           .withField("status", jsonStringBuilder(linkedOriginalOrdersArrayList[index].status))
                           .withField("driver_name", jsonStringBuilder(linkedOriginalOrdersArrayList[index].driver_name))
                           .withField("number", jsonStringBuilder(linkedOriginalOrdersArrayList[index].number))
                           .withField("id", jsonStringBuilder(linkedOriginalOrdersArrayList[index].id))
                           .withField("line_items", lineItemsBuilder)
                   )
               }
               builder.withField("linked_original_orders", arrayBuilder)
           }
       }
       // driver_signature_url and route_order_id are left out entirely when null, rather than
       // written as empty strings.
       driverSignatureURL?.let { builder.withField("driver_signature_url", jsonStringBuilder(it)) }
       route_order_id?.let { builder.withField("route_order_id", jsonStringBuilder(it)) }


       // customer_pickup is written as the text true or false inside service_order_type.
       if (serviceOrderType != null) {
           val serviceOrderTypes = anObjectBuilder()
           serviceOrderTypes.withField("name", jsonStringBuilder(serviceOrderType))
           serviceOrderTypes.withField("id", jsonStringBuilder(serviceOrderTypeId))
           serviceOrderTypes.withField("customer_pickup", jsonStringBuilder("" + customer_pickup))
           builder.withField("service_order_type", serviceOrderTypes)
       }
       // signatureUrl starts as "", so "signature" is present, with an empty public_filename,
       // unless a null was stored.
       if (signatureUrl != null) {
           val signature = anObjectBuilder()
           signature.withField(
               "public_filename", jsonStringBuilder(signatureUrl)
           )
           builder.withField("signature", signature)
       }
       builder.withField("survey_status", jsonStringBuilder(surveyStatus))
       builder.withField("status", jsonStringBuilder(serviceOrderStatus))
       // customer_id and client_id are written as text, and a null client_id becomes the text null
       // through string concatenation.
       builder.withField("customer_id", jsonStringBuilder("" + customer_id))
       builder.withField("client_id", jsonStringBuilder("" + client_id))
       builder.withField("number", jsonStringBuilder(number))
       builder.withField("job_name", jsonStringBuilder(jobName))
       builder.withField("customer_name", jsonStringBuilder(client))
       builder.withField("customer_email", jsonStringBuilder(email))
       builder.withField("customer_ext_id", jsonStringBuilder(extCustomerID))
       builder.withField("address_line1", jsonStringBuilder(addressLine1))
       builder.withField("address_line2", jsonStringBuilder(addressLine2))
       builder.withField("address", jsonStringBuilder(address))
       builder.withField("city", jsonStringBuilder(city))
       builder.withField("state", jsonStringBuilder(state))
       builder.withField("zipcode", jsonStringBuilder(zipcode))
       builder.withField("description", jsonStringBuilder(description))
       builder.withField("scheduled_duration", jsonNumberBuilder("" + duration))
       builder.withField("account_name", jsonStringBuilder(account_name))
       builder.withField("account_alias", jsonStringBuilder(account_alias))
       builder.withField("phone2", jsonStringBuilder(phone2))
       builder.withField("phone3", jsonStringBuilder(phone3))
       builder.withField("location_code", jsonStringBuilder(locationCode))
       builder.withField("server_cache_key", jsonStringBuilder(server_cache_key))
       builder.withField("not_completed_notes", jsonStringBuilder(notCompletedNotes))
       builder.withField("time_window_start", jsonStringBuilder(time_window_start))
       builder.withField("time_window_end", jsonStringBuilder(time_window_end))
       builder.withField("request_window_start_time", jsonStringBuilder(requestWindowStartTime))
       builder.withField("request_window_end_time", jsonStringBuilder(requestWindowEndTime))
       builder.withField("equipment_type_name", jsonStringBuilder(equipmentTypeName))
       builder.withField("equipment_type_number", jsonStringBuilder("" + equipmentTypeNumber))
       builder.withField("other_services", jsonStringBuilder(otherServices))
       builder.withField("billed_amount", jsonNumberBuilder("" + balanceAmount))
       builder.withField("seq_number", jsonNumberBuilder("" + seq_number))
       builder.withField("stop_number", jsonNumberBuilder("" + stop_number))
       builder.withField("lat", jsonNumberBuilder("" + lat))
       builder.withField("lng", jsonNumberBuilder("" + lon))
       // Dates go through Utils.getDateAsTimestamp, the same helper used for every other date in
       // the output.
       builder.withField("scheduled_at", jsonStringBuilder(Utils.getDateAsTimestamp(scheduleDate)))
       builder.withField("request_date", jsonStringBuilder(request_date))
       builder.withField("updated_at", jsonStringBuilder(Utils.getDateAsTimestamp(updatedAt)))
       builder.withField("geo_precision", jsonStringBuilder(geoPrecision))
       // call_status and call_status_note are passed through toString, so a null value is written
       // as the text null rather than an empty string.
       builder.withField("call_status", jsonStringBuilder(call_status.toString()))
       builder.withField("advance_call_status", jsonStringBuilder(call_status_note.toString()))
       builder.withField("call_ahead_time", jsonNumberBuilder(call_ahead_time.toString()))
       builder.withField("call_ahead_distance", jsonNumberBuilder(call_ahead_distance.toString()))
       builder.withField("cod_note", jsonStringBuilder(cod_note))
       builder.withField("cod_type", jsonStringBuilder(cod_type))
       builder.withField("age_required", jsonNumberBuilder("" + age_required))
       builder.withField("licence_scanned", jsonStringBuilder("" + licence_scanned))
       builder.withField("order_eta", jsonStringBuilder(order_eta))
       builder.withField("order_eta_late", jsonStringBuilder(order_eta_late))
       builder.withField("has_order_advanced_forms", jsonStringBuilder(has_order_advanced_forms))
       builder.withField("dispatch_account_id", jsonStringBuilder(dispatch_account_id))
       builder.withField("contractor_name", jsonStringBuilder(contractorName))
       builder.withField("driver_name", jsonStringBuilder(driverName))
       builder.withField("return_code", jsonStringBuilder(order_return_code))
       builder.withField("service_unit_channel", jsonStringBuilder(service_unit_channel))


       // job_start and job_finish are written only when set, so a reparse leaves the missing one
       // null.
       if (startDate != null) {
           builder.withField("job_start", jsonStringBuilder(Utils.getDateAsTimestamp(startDate)))
       }
       if (finishDate != null) {
           builder.withField(
               "job_finish",
               jsonStringBuilder(Utils.getDateAsTimestamp(finishDate))
           )
       }

       services?.let {
           if (it.size > 0) {
               val arrayBuilder = anArrayBuilder()
               services?.forEach { service ->
                   arrayBuilder.withElement(
                       anObjectBuilder()
                           .withField("id", jsonStringBuilder(service.id))
                           .withField("content", jsonStringBuilder(service.name))
                   )
               }
               builder.withField("rendered_services", arrayBuilder)
           }
       }

       payment?.let {
           val payment = anObjectBuilder()
           payment.withField("id", jsonNumberBuilder("" + this@ServiceOrder.payment?.id))
           payment.withField("paid_amount", jsonStringBuilder(this@ServiceOrder.payment?.paid_amount))
           payment.withField("payment_type", jsonStringBuilder(this@ServiceOrder.payment?.payment_type))
           payment.withField("payment_notes", jsonStringBuilder(this@ServiceOrder.payment?.payment_notes))
           payment.withField(
               "payment_date",
               jsonStringBuilder(Utils.getDateAsTimestamp(this@ServiceOrder.payment?.timestamp))
           )
           builder.withField("service_order_payment", payment)
       }
       // Release form signatures are written with the keys fromJSON reads, apart from updatedAt,
       // which is not stored separately; fromJSON rebuilds it from created_at.
       forms?.let {
           if (it.size > 0) {
               val arrayBuilder = anArrayBuilder()
               forms?.forEach {
                   arrayBuilder.withElement(
                       anObjectBuilder()
                           .withField("id", jsonNumberBuilder("" + it.formId))
                           .withField(
                               "release_form_id",
                               jsonNumberBuilder("" + it.formTemplateId)
                           )
                           .withField(
                               "public_filename",
                               jsonStringBuilder(it.signaturepath)
                           )
                           .withField("release_title", jsonStringBuilder(it.title))
                           .withField(
                               "release_custom_form_template",
                               jsonStringBuilder(it.customFormCache)
                           )
                           .withField(
                               "created_at",
                               jsonStringBuilder(Utils.getDateAsTimestamp(it.createdAt))
                           )
                           .withField(
                               "custom_form_values",
                               jsonStringBuilder(it.customSubmittedFormServer)
                           )
                           .withField("release_description", jsonStringBuilder(it.description))
                   )
               }
               builder.withField("release_form_signatures", arrayBuilder)
           }
       }
       // Both server forms and merged buffered forms are written. A buffered form saved here
       // therefore comes back on the next parse both from this JSON and from the buffer, and the
       // form_id check there keeps only one copy.
       advanceForms?.let {
           if (it.size > 0) {
               val arrayBuilder = anArrayBuilder()
               advanceForms?.forEach { model ->
                   arrayBuilder.withElement(
                       anObjectBuilder()
                           .withField("id", jsonNumberBuilder("" + model.id))
                           .withField(
                               "advanced_form_id",
                               jsonNumberBuilder("" + model.form_id)
                           )
                           .withField("service_order_id", jsonStringBuilder(model.order_id))
                           .withField(
                               "advanced_form_name",
                               jsonStringBuilder(model.form_name)
                           )
                           .withField(
                               "advanced_form_template",
                               jsonStringBuilder(model.form_template_json)
                           )
                           .withField(
                               "line_item_id",
                               jsonStringBuilder(model.line_item_id)
                           )
                           .withField(
                               "data",
                               jsonStringBuilder(model.data)
                           )
                   )
               }
               builder.withField("advance_forms", arrayBuilder)
           }
       }
       advance_submitted_forms_ids?.let {
           if (it.size > 0) {
               val arrayBuilder = anArrayBuilder()
               advance_submitted_forms_ids?.forEach {
                   arrayBuilder.withElement(
                       anObjectBuilder()
                           .withField("id", jsonNumberBuilder("" + it.id))
                           .withField(
                               "template_id",
                               jsonNumberBuilder("" + it.template_id)
                           )
                           .withField(
                               "advanced_form_name",
                               jsonStringBuilder("" + it.advanced_form_name)
                           )
                           .withField(
                               "service_order_item_id",
                               jsonStringBuilder("" + it.service_order_item_id)
                           )
                   )
               }
               builder.withField("submitted_forms", arrayBuilder)
           }
       }

       // Each transaction's amount is written as text. When this JSON is parsed again, fromJSON
       // sums these amounts and then replaces the total from the buffer rows.
       codTransactiosnList?.let {
           if (codTransactiosnList.size > 0) {
               val arrayBuilder = anArrayBuilder()
               codTransactiosnList?.forEach {
                   arrayBuilder.withElement(
                       anObjectBuilder()
                           .withField("type", jsonStringBuilder(it.cod_type))
                           .withField("amount", jsonStringBuilder(it.payment_amount))
                           .withField("note", jsonStringBuilder(it.cod_note))
                           .withField("id", jsonNumberBuilder(it.cod_id.toString()))
                   )
               }
               builder.withField("cod_details", arrayBuilder)
           }
       }

       // skip_survey is written as the text true or false.
       builder.withField("skip_survey", jsonStringBuilder("" + skip_survey))
       return JSON_FORMATTER.format(builder.build())
   }

    /**
     * Writes the toJSON output into the existing stop row. With enableOrderLevelOtp off, the row
     * is found by stop id and its scheduled_at is also updated. With it on, the row is found by
     * scheduled id and scheduled_at is left alone. A non-numeric id or a data-access error is
     * printed and nothing is saved, and when no row matches, nothing is inserted.
     */
    fun persist() {
        try {
            var scheduledStop:ScheduledStop?=null
            if(!CacheData.getInstance().enableOrderLevelOtp) {
                scheduledStop =
                    this.id?.let { ScheduledStopDataAccess.getScheduleStopByStopId(it.toInt()) }
            }else{
                scheduledStop =
                    this.id?.let { ScheduledStopDataAccess.getScheduledStopByScheduledId(it.toInt()) }
            }

            if(scheduledStop != null){
                // stop_id and seq_number are copied so the row matches the order, with 0 used when
                // the id is null.
                scheduledStop!!.stop_id = this.id?.toInt() ?: 0
                scheduledStop.seq_number = this.seq_number
                if (!CacheData.getInstance().enableOrderLevelOtp) {
                    // An unset scheduleDate stores 0.
                    scheduledStop.scheduled_at = this.scheduleDate?.timeInMillis ?: 0L
                }
                scheduledStop.attribute_data = this.toJSON()
                ScheduledStopDataAccess.updateScheduleStop(scheduledStop)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * False for a null or empty derived pre-route status. The elvis operator binds tighter than >,
     * so a null length compares as 0.
     */
    fun hasPreRouteCallStatus(): Boolean {
        return derrivedPreRouteCallStatus != null && derrivedPreRouteCallStatus?.length?:0 > 0
    }

    /**
     * Same check on call_status.
     */
    fun hasCallStatus(): Boolean {
        return call_status != null && call_status?.length?:0 > 0
    }
}
