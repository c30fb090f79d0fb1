package com.caldetia.servicemanager.model

import android.content.Context
import argo.jdom.JsonNode
import argo.jdom.JsonNodeBuilder
import argo.jdom.JsonNodeBuilders
import argo.jdom.JsonStringNode
import com.caldetia.privatefleet.model.CodTransactionModel
import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.Utils
import com.caldetia.servicemanager.room.dataAccess.AdvanceFormBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.DocsBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.GpsArriveDepartBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ImagesBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.NotesBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderChecklistReloadBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderCodBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderDeclineSurveyBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderSignatureBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderSurveyBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderSurveyLaterBufferDataAccess
import com.caldetia.servicemanager.room.entity.ScheduledStop
import com.caldetia.servicemanager.room.entity.ServiceOrderCodBuffer
import com.caldetia.servicemanager.room.entity.ServiceOrderDoc
import com.caldetia.servicemanager.room.entity.ServiceOrderImage
import com.caldetia.servicemanager.room.entity.ServiceOrderNote
import java.util.Calendar
import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject

/**
 * Order model for one stop. Server JSON is parsed first, and the locally buffered, not yet synced
 * device data is then laid over it.
 */
class ServiceOrder constructor() : ScheduledStop() {
    @JvmField
    var number: String? = ""
    @JvmField
    var jobName: String? = ""
    var description: String? = ""
    @JvmField
    var phone: String? = ""
    @JvmField
    var addressLine1: String? = ""
    @JvmField
    var addressLine2: String? = ""
    @JvmField
    var city: String? = ""
    @JvmField
    var state: String? = ""
    @JvmField
    var zipcode: String? = ""
    @JvmField
    var serviceOrderStatus: String? = ""
    @JvmField
    var notCompletedNotes: String? = ""
    @JvmField
    var lat: Double = 0.0
    @JvmField
    var lon: Double = 0.0
    @JvmField
    var cod_type: String? = ""
    @JvmField
    var cod_note: String? = ""
    @JvmField
    var has_order_advanced_forms: String? = ""
    @JvmField
    var images: ArrayList<ServiceOrderImage>? = ArrayList()
    @JvmField
    var services: ArrayList<ServiceOrderService>? = ArrayList()
    @JvmField
    var items: ArrayList<ServiceOrderItems>? = ArrayList()
    @JvmField
    var notes: ArrayList<ServiceOrderNote>? = ArrayList()

    var customFieldValues: ArrayList<CustomFieldValue>? = ArrayList()
    var combinedCustomFieldArrayList: ArrayList<CombinedCustomFields>? = ArrayList()
    var linkedOriginalOrdersArrayList: ArrayList<LinkedOriginalOrders>? = ArrayList()

    @JvmField
    var docs: ArrayList<ServiceOrderDoc>? = ArrayList()

    @JvmField
    var forms: ArrayList<Forms>? = ArrayList()
    @JvmField
    var advanceForms: ArrayList<AdvanceFormModel>? = ArrayList()
    var codTransactiosnList: ArrayList<CodTransactionModel>? = ArrayList()
    @JvmField
    var signatureUrl: String = ""
    @JvmField
    var email: String? = ""
    var advance_submitted_forms_ids: ArrayList<AdvanceFormId>? = ArrayList()
    @JvmField
    var payment: ServiceOrderPayment? = null

    @JvmField
    var call_ahead_time: Int = 0
    @JvmField
    var call_ahead_distance: Int = 0

    @JvmField
    var startDate: Calendar? = null
    @JvmField
    var finishDate: Calendar? = null
    @JvmField
    var timestamp: Calendar? = null

    @JvmField
    var gps_status: String? = ""
    @JvmField
    var dtdl_order_id: String? = ""
    @JvmField
    var buffer_id: Int = 0
    @JvmField
    var last_advance_call_status: String? = null
    @JvmField
    var code: String? = ""
    @JvmField
    var host_url: String? = ""
    @JvmField
    var call_status_note: String? = null
    @JvmField
    var call_ahead_eta: String? = null
    @JvmField
    var last_advance_call_start_time: String? = null

    companion object {
        @JvmStatic
        fun fromJSON(serviceOrderJSON: JSONObject, context: Context): ServiceOrder {
            val serviceOrder = ServiceOrder()

            // Every step in this block shares one catch. The first exception stops the server
            // parse at that point, and fields not yet reached keep their defaults. The
            // local-buffer overlays after the block still run, using whatever id and number were
            // set before the failure.
            try {
                if (serviceOrderJSON.has("cod_details")) {
                    serviceOrder.cod_collected_amount =
                        serviceOrderJSON.getDouble("cod_collected_amount")
                }
                // Sums the amount string of every COD entry, e.g. "10.5" and "4.5" give 15.0. An
                // empty or non-numeric amount throws NumberFormatException and ends the server
                // parse at the outer catch.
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
                    // Only the running total is kept from this loop. The per-entry fields read
                    // above are handed on through details to setCodData.
                    Utils.setCodData(serviceOrder, details)
                }
                serviceOrder.id = Utils.getJsonString(serviceOrderJSON, "id")
                serviceOrder.dtdl_order_id = Utils.getJsonString(serviceOrderJSON, "dtdl_order_id")
                serviceOrder.images?.clear()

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
                // An attachment without an id keeps the default buffer_id, and a non-numeric id
                // throws NumberFormatException and ends the server parse. The raw id text is
                // always kept in attachment_id.
                if (attachments != null && attachments.length() > 0) {
                    for (i in 0 until attachments.length()) {
                        val attachmentDict = attachments.getJSONObject(i)
                        val orderImage = ServiceOrderImage()
                        orderImage.url = Utils.getJsonString(attachmentDict, "public_filename")
                        orderImage.thumb_nail_url =
                            Utils.getJsonString(attachmentDict, "thumbnail_filename")
                        orderImage.title = Utils.getJsonString(attachmentDict, "title")
                        orderImage.contenttype = Utils.getJsonString(attachmentDict, "content_type")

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
                            // Same rule as attachments: a doc's buffer_id is set only for a
                            // non-empty id and is later used to skip buffered duplicates.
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
                // An empty equipment_type_number becomes 0. A missing key leaves the ScheduledStop
                // default.
                if (serviceOrderJSON.has("equipment_type_number")) {
                    if (Utils.getJsonString(serviceOrderJSON, "equipment_type_number") != "" && Utils.getJsonString(serviceOrderJSON, "equipment_type_number") != null) {
                        serviceOrder.equipmentTypeNumber =
                            Utils.getJsonString(serviceOrderJSON, "equipment_type_number").toInt()
                    } else {
                        serviceOrder.equipmentTypeNumber = 0
                    }
                }

                // This inner catch covers only custom_field_values and
                // fetch_combined_custom_fields. Entries added before a JSONException stay in the
                // lists, and parsing of the rest of the order continues.
                try {
                    val custom_values = if (serviceOrderJSON.has("custom_field_values"))
                        serviceOrderJSON.getJSONArray("custom_field_values")
                    else
                        null
                    if (custom_values != null) {
                        if (custom_values.length() > 0) {
                            for (i in 0 until custom_values.length()) {
                                val custom_income = custom_values.getJSONObject(i)
                                val customFieldValues = CustomFieldValue()
                                var id = 0
                                var fieldName = ""
                                var field_type = ""
                                var value_string = ""
                                var name = ""
                                var custom_field_type_id = 0

                                // Missing keys leave the local defaults: 0 for ids and an empty
                                // string for text.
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

                    val fetch_combined_custom_fields = if (serviceOrderJSON.has("fetch_combined_custom_fields")) serviceOrderJSON.getJSONArray("fetch_combined_custom_fields") else null
                    if (fetch_combined_custom_fields != null) {
                        if (fetch_combined_custom_fields.length() > 0) {
                            for (i in 0 until fetch_combined_custom_fields.length()) {
                                val fetchCombinedIncome = fetch_combined_custom_fields.getJSONObject(i)
                                val combinedCustomFields = CombinedCustomFields()

                                if (fetchCombinedIncome.has("form_template_field_id")) {
                                    // toInt throws NumberFormatException, which the JSONException
                                    // catch below does not handle. A non-numeric
                                    // form_template_field_id therefore ends the whole server parse
                                    // at the outer catch.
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
                                // String.toBoolean is true only for "true" in any case. Every
                                // other value, including "1", gives false.
                                if (fetchCombinedIncome.has("deleted")) {
                                    combinedCustomFields.deleted =
                                        fetchCombinedIncome.getString("deleted").toBoolean()
                                }
                                // Fields missing from a combined custom field entry keep the
                                // CombinedCustomFields defaults.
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
                                note.setNotesCreatedBy(
                                    Utils.getJsonString(
                                        noteDict, "commenter_name"
                                    )
                                )
                            }
                            serviceOrder.notes?.add(note)
                        }
                        // Only the server comments are sorted here, and the sorted result replaces
                        // the list.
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

                // last_advance_call arrives as a JSON string that must be parsed a second time.
                // Empty, null and the literal text "null" are skipped, because JSONObject would
                // throw on them.
                if (serviceOrderJSON.has("last_advance_call")) {
                    serviceOrder.last_advance_call =
                        Utils.getJsonString(serviceOrderJSON, "last_advance_call")
                    val lastAdvanceCall = serviceOrder.last_advance_call
                    if (lastAdvanceCall != "" && lastAdvanceCall != null && lastAdvanceCall != "null") {
                        // A malformed nested string throws JSONException here, which ends the
                        // server parse at the outer catch.
                        val lastAdvObj = JSONObject(lastAdvanceCall)
                        if (lastAdvObj.has("advance_call")) {
                            val advObj = lastAdvObj.getJSONObject("advance_call")
                            if (advObj.has("status")) {
                                serviceOrder.last_advance_call_status =
                                    Utils.getJsonString(advObj, "status")
                            }
                            if (advObj.has("eta")) {
                                serviceOrder.call_ahead_eta = Utils.getJsonString(advObj, "eta")
                                // The nested eta may be JSON null, which reads back as the text
                                // "null", so it is normalised to an empty string.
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
                                // Reset first so that an unparsable created_at leaves an empty
                                // start time rather than a stale value.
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
                            // An empty amount string means 0.0. A non-numeric one throws and ends
                            // the server parse.
                            if (Utils.getJsonString(orderItem, "amount").isNotEmpty())
                                item.amount =
                                    Utils.getJsonString(orderItem, "amount").toDouble()
                            else
                                item.amount = 0.0
                            // getBoolean throws when device_item is missing or not boolean-like,
                            // which ends the server parse. delivered below is instead guarded and
                            // defaults to false.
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
                            // Empty setup_time, load and weight default to zero. Non-numeric
                            // values throw NumberFormatException.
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
                            if (orderItem.has("driver_checked"))
                                item.driverChecked = orderItem.getBoolean("driver_checked")

                            if (orderItem.has("checked_quantity"))
                                item.checkedQuantity =
                                    Utils.getJsonInt(orderItem, "checked_quantity")

                            // Missing received and actual quantities default to 0, while a missing
                            // checked_quantity or driver_checked leaves the item's own default.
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
                // delivery_type is read after service_order_type, so when both are present it
                // replaces the type name. The type id and customer_pickup still come from
                // service_order_type.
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
                val currentOrderStatus =
                    cache.readStringPreference("service_order_status_" + serviceOrder.id)
                // Status is read from the stored preference key service_order_status_ followed by
                // the order id. An absent or empty stored value falls back to the server status.
                if (currentOrderStatus != null && currentOrderStatus.isNotEmpty()) {
                    serviceOrder.serviceOrderStatus = currentOrderStatus
                } else {
                    serviceOrder.serviceOrderStatus = Utils.getJsonString(serviceOrderJSON, "status")
                }

                serviceOrder.customer_id = Utils.getJsonInt(serviceOrderJSON, "customer_id")
                serviceOrder.client_id =
                    Utils.getJsonString(serviceOrderJSON, "client_id")
                // Each apostrophe is doubled, e.g. 12'A becomes 12''A. The escaped form is what
                // gets stored and what the buffer lookups by order number below receive.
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

                // sequenceNumberPresent records only whether the key exists. An empty seq_number
                // still counts as present, with value 0.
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

                // An empty stop_number or age_required becomes 0, and a non-numeric one throws
                // NumberFormatException and ends the server parse.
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

                // An empty licence_scanned is stored as the string "0"; any other text is kept as
                // is.
                if (serviceOrderJSON.has("licence_scanned")) {
                    if (Utils.getJsonString(serviceOrderJSON, "licence_scanned") != "" && Utils.getJsonString(serviceOrderJSON, "licence_scanned") != null) {
                        serviceOrder.licence_scanned =
                            Utils.getJsonString(serviceOrderJSON, "licence_scanned")
                    } else {
                        serviceOrder.licence_scanned = "0"
                    }
                }

                // org.json reads a JSON null back as the text "null", so that case maps to 0.0. A
                // numeric string is accepted by getDouble.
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
                // Both raw server codes and the display labels produced here map to the same
                // labels, so parsing an already-mapped value gives the same result. For example,
                // "STREET" and "Address Resolved" both give "Address Resolved". Any other value,
                // including an empty string, becomes "Low Confidence".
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

                // The forms list is cleared only when the server sends release_form_signatures.
                // Every parsed form is marked active.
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

                // advanceForms is not cleared first, and a missing or non-numeric id throws
                // NumberFormatException and ends the server parse.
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
                // The loop below checks each buffered form against the whole list, including
                // buffered forms it has already added. So among buffered entries sharing a
                // form_id, only the first one after this reversal is kept. That is the last one in
                // the order getByOrderId returns. Server forms with the same form_id always win
                // over buffered ones.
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

                // Submitted form ids are replaced only when the key is present; otherwise the list
                // stays as it was.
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
                e.printStackTrace()
            }


            // This overlay runs even when the server parse failed partway. Buffered entries for
            // all orders are scanned and matched to items by order_number and item_id, ignoring
            // case. The checklist values typed on the device then replace the server values for
            // those items.
            try {
                val isReloadSettingsEnabled =
                    CacheData.getInstance().enableReloadEventFeature
                if (isReloadSettingsEnabled) {
                    val serviceOrderChecklistReloadBufferList =
                        ServiceOrderChecklistReloadBufferDataAccess.fetchAll()
                    for (itemReloadEventBuffer in serviceOrderChecklistReloadBufferList) {
                        // removeAt followed by add at the same index keeps the list size and item
                        // order unchanged while the indices are iterated.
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


            // Buffered images are looked up by the order number as stored above, with apostrophes
            // already doubled. They are deduplicated by buffer_id, which for server attachments
            // holds the numeric attachment id.
            val imageBuffers =
                ImagesBufferDataAccess.fetchServiceOrderImageBufferByOrderNumber(
                    serviceOrder.number
                ) as ArrayList<ServiceOrderImage>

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

                    // A buffered image is merged only when its edit flag is non-null and not
                    // "edit" (any case). Each one is inserted at index 0, so local images come
                    // before server ones, and later buffers end up ahead of earlier ones.
                    if (!isAdded && image.edit != null && !image.edit.equals("edit", ignoreCase = true))
                        serviceOrder.images?.add(0, image)
                }
            }


            val scannedDocs =
                DocsBufferDataAccess.fetchServiceOrderDocBufferByOrderNumber(
                    serviceOrder.number
                ) as ArrayList<ServiceOrderDoc>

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
                        // Buffered docs are inserted at the head, so each later buffer lands
                        // before the previous one and before all server docs.
                        serviceOrder.docs?.add(0, scannedDocument)
                    }
                }
            }

            val offlineNotes = NotesBufferDataAccess.fetchServiceOrder(
                serviceOrder.id
            )
            // Offline notes are appended after the sorted server notes and are not re-sorted.
            if (offlineNotes.size > 0) {
                for (offlineNotesEntity in offlineNotes) {
                    var isAdded = false
                    serviceOrder.notes?.let { notes ->
                        for (theServerNote in notes) {
                            val serverMessage = theServerNote.message?.trim()
                            val offlineMessage = offlineNotesEntity.message?.trim()
                            // Notes are matched on trimmed message text, ignoring case, so an
                            // offline note whose text equals any server comment is treated as
                            // already synced. Kotlin's nullable equals treats two null messages as
                            // equal.
                            if (serverMessage.equals(offlineMessage, ignoreCase = true)) {
                                isAdded = true
                            }
                        }
                    }

                    if (!isAdded) {
                        val mTs = offlineNotesEntity.timestamp
                        // Buffered note timestamps are multiplied by 1000 to match the millisecond
                        // values of server notes, e.g. 1234 becomes 1234000. The entity is changed
                        // in place, so scaling the same object twice would multiply it again.
                        offlineNotesEntity.timestamp = if (mTs != null) mTs * 1000 else null
                        serviceOrder.notes?.add(offlineNotesEntity)
                    }
                }
            }


            // A locally captured signature path takes precedence over the signature URL from the
            // server.
            val serviceOrderSignatureUrl =
                ServiceOrderSignatureBufferDataAccess.fetchServiceOrderSignaturePathByOrderNumber(
                    serviceOrder.number
                )
            if (serviceOrderSignatureUrl != null) {
                serviceOrder.signatureUrl = serviceOrderSignatureUrl
            }

            // These three checks run in order and each overrides the previous one. If several
            // buffers are pending, MailSent beats Declined, which beats SurveyTaken. All three
            // take precedence over the server survey_status.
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

            // Buffered arrive/depart entries for every order are scanned, and the last one whose
            // service_order_id matches (ignoring case) sets gps_status, overriding the server
            // value.
            val newList = GpsArriveDepartBufferDataAccess.fetchAll()
            for (entity in newList) {
                if (entity.service_order_id.equals(serviceOrder.id, ignoreCase = true)) {
                    serviceOrder.gps_status = entity.gps_status
                }
            }

            // This has its own try, so a malformed linked order keeps the entries added before it.
            // Unlike the main block, a failure here does not skip the steps that follow.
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
                            // An order whose line_items array is empty still gets an empty list,
                            // while one without the key keeps the LinkedOriginalOrders default.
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
            // When cod_details is present, the COD list and cod_collected_amount are rebuilt from
            // locally buffered payments only. This replaces the server total computed earlier.
            // With no buffers the amount becomes 0.0; with buffered payments of 20.0 and 5.0 it
            // becomes 25.0.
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
                    codTransactionModel.sync = i.isSync
                    codTransactionModel.cod_id = i.cod_id
                    codTransactionModel.lat = i.lat
                    codTransactionModel.lon = i.lon
                    codTransactionModel.cod_note = i.cod_note
                    codTransactionModel.payment_amount = i.payment_amount
                    codTransactionModel.buffer_id = i.buffer_id
                    // This runs outside any try block, so a buffer whose payment_amount is null
                    // throws NullPointerException out of fromJSON. A non-numeric amount likewise
                    // throws NumberFormatException to the caller.
                    buffersAmount += i.payment_amount!!.toDouble()
                    serviceOrder.codTransactiosnList?.add(codTransactionModel)
                }
                serviceOrder.cod_collected_amount = buffersAmount
            }


            if (serviceOrderJSON.has("skip_survey"))
                serviceOrder.skip_survey = Utils.getJsonBoolean(serviceOrderJSON, "skip_survey")

            serviceOrder.skip_survey = false
            return serviceOrder
        }

        /**
         * A null value becomes an empty JSON string node.
         */
        fun jsonStringBuilder(value: String?): JsonNodeBuilder<JsonStringNode> {
            return JsonNodeBuilders.aStringBuilder(value ?: "")
        }

        /**
         * A null value becomes the number node 0.
         */
        fun jsonNumberBuilder(value: String?): JsonNodeBuilder<JsonNode> {
            return JsonNodeBuilders.aNumberBuilder(value ?: "0")
        }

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

}
