package com.caldetia.servicemanager.model

import argo.format.CompactJsonFormatter
import argo.format.JsonFormatter
import argo.jdom.JsonNodeBuilders.aFalseBuilder
import argo.jdom.JsonNodeBuilders.aTrueBuilder
import argo.jdom.JsonNodeBuilders.anArrayBuilder
import argo.jdom.JsonNodeBuilders.anObjectBuilder

import com.caldetia.privatefleet.model.CodTransactionModel
import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.Utils
import com.caldetia.servicemanager.room.dataAccess.ScheduledStopDataAccess
import com.caldetia.servicemanager.room.entity.ScheduledStop
import com.caldetia.servicemanager.room.entity.ServiceOrderDoc
import com.caldetia.servicemanager.room.entity.ServiceOrderImage
import com.caldetia.servicemanager.room.entity.ServiceOrderNote

import java.util.Calendar

/**
 * A scheduled stop that carries the full service order. It is serialised with toJSON and saved
 * into the stop row's attribute_data by persist.
 */
class ServiceOrder : ScheduledStop() {
    var buffer_id: Int = 0
    var timestamp: Calendar? = null
    var startDate: Calendar? = null
    var finishDate: Calendar? = null

    var call_ahead_distance: Int = 0
    var call_ahead_time: Int = 0
    var call_status_note: String? = null
    private var call_status: String? = null
    private var advanced_call_status: String? = null
    private var last_advance_call: String? = null
    private var client_id: String? = null
    private var customer_id: Int = 0
    private var stop_number: Int = 0
    private var dispatch_account_id: String? = null
    private var equipmentTypeNumber: Int = 0
    var number: String = ""
    var jobName: String = ""
    private var client: String = ""
    private var extCustomerID: String = ""
    private var description: String = ""
    var phone: String = ""
    private var phone2: String = ""
    private var phone3: String = ""
    private var cod: String = ""
    private var cod_collected_amount: Double = 0.0
    var addressLine1: String = ""
    var addressLine2: String = ""
    private var address: String = ""
    var city: String = ""
    var state: String = ""
    var zipcode: String = ""
    var serviceOrderStatus: String = ""
    var notCompletedNotes: String = ""
    private var surveyStatus: String = ""
    private var account_name: String = ""
    private var account_alias: String = ""
    private var locationCode: String = ""
    private var serviceOrderType: String = ""
    private var serviceOrderTypeId: String = ""
    private var updatedAt: Calendar? = null
    var gps_status: String = ""
    private var delivery_radius: Int = 0
    private var geoPrecision: String = ""
    private var derrivedPreRouteCallStatus: String = ""
    var cod_type: String = ""
    private var balanceAmount: Double = 0.0
    var cod_note: String = ""


    /**
     * lat and lon default to 0.0, and toJSON writes them as numbers whether or not a location was
     * ever set.
     */
    var lat: Double = 0.0

    var lon: Double = 0.0

    private var route_order_id: String = ""
    private var duration: Int = 0
    private var requestWindowStartTime: String = ""
    private var requestWindowEndTime: String = ""
    private var equipmentTypeName: String = ""
    private var declarationText: String = ""
    private var order_eta: String = ""
    private var order_eta_late: String = ""
    var has_order_advanced_forms: String = ""

    var notes = ArrayList<ServiceOrderNote>()
    var images: ArrayList<ServiceOrderImage> = ArrayList()
    var services = ArrayList<ServiceOrderService>()
    var items = ArrayList<ServiceOrderItems>()
    private var customFieldValues = ArrayList<CustomFieldValue>()
    private var combinedCustomFieldArrayList = ArrayList<CombinedCustomFields>()
    private var linkedOriginalOrdersArrayList = ArrayList<LinkedOriginalOrders>()

    private var age_required: Int = 0
    var docs: ArrayList<ServiceOrderDoc> = ArrayList()
    var forms: ArrayList<Forms> = ArrayList()
    var advanceForms: ArrayList<AdvanceFormModel> = ArrayList()
    private var codTransactiosnList: ArrayList<CodTransactionModel> = ArrayList()
    var signatureUrl: String = ""

    private var driverSignatureURL: String = ""

    var email: String = ""


    private var otherServices: String? = null
    var payment: ServiceOrderPayment? = null
    private var server_cache_key: String = ""
    private var contractorName: String = ""
    private var driverName: String = ""
    /**
     * Starts as the string "0" and is serialised as text.
     */
    private var licence_scanned: String = "0"
    private var advance_submitted_forms_ids: ArrayList<AdvanceFormId> = ArrayList()

    private var skip_survey: Boolean = false
    private var request_date: String = ""
    private var order_return_code: String = ""
    private var service_unit_channel: String = ""
    private var time_window_start: String = ""
    private var time_window_end: String = ""
    private var customer_pickup: Boolean = false
    private var business_name: String = ""
    var dtdl_order_id: String = ""
    var code: String = ""
    var host_url: String = ""

    companion object {

        /**
         * One formatter is shared by all instances. CompactJsonFormatter writes the JSON without
         * whitespace.
         */
        @JvmField
        val JSON_FORMATTER: JsonFormatter = CompactJsonFormatter()


    }

     /**
      * Builds the compact JSON stored as a stop's attribute_data. Scalar fields are always
      * written, with empty strings or zeros when unset. Each list is written only when it has at
      * least one element, so an empty list leaves its key out instead of producing [].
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
        // delivery_radius is an Int, so its text is always a plain integer JSON number, for
        // example 250.
        builder.withField("delivery_radius", jsonNumberBuilder(delivery_radius.toString() + ""))
        builder.withField("gps_status", jsonStringBuilder(gps_status))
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
                // The key is "attachments", though the source list is images.
                builder.withField("attachments", arrayBuilder)
            }
        }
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
                // Entries from docs are written under "scanned_documents".
                builder.withField("scanned_documents", arrayBuilder)
            }
        }

        customFieldValues?.let {
            if (it.size > 0) {
                val arrayBuilder = anArrayBuilder()
                // field!! throws NullPointerException if the list holds a null element, which
                // aborts the whole serialisation.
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
                // custom_field_values sends the field id and type id as strings, built with "" +
                // so that null ids become "null".
                builder.withField("custom_field_values", arrayBuilder)
            }
        }
        notes?.let {
            if (it.size > 0) {
                val arrayBuilder = anArrayBuilder()
                notes?.forEach { serviceOrderNote ->
                    val c: Calendar = Calendar.getInstance()
                    // A null note timestamp falls back to 0 millis, which is the epoch (1970-01-01
                    // in UTC), not the current time.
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
                // Notes go out as "comments", with message under "content" and the creator under
                // "commenter_name".
                builder.withField("comments", arrayBuilder)
            }
        }

        builder.withField("phonenumber", jsonStringBuilder(phone))
        builder.withField("cod", jsonStringBuilder(cod))
        // A Double is written through its Kotlin text form: 12.5 gives 12.5, and 0.0 gives 0.0.
        // Very large values use exponent form, for example 1.0E7, which is still a valid JSON
        // number.
        builder.withField("cod_collected_amount", jsonNumberBuilder("" + cod_collected_amount))
        builder.withField("advanced_call_status", jsonStringBuilder(advanced_call_status))
        builder.withField("last_advance_call", jsonStringBuilder(last_advance_call))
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
                // Line items are written under "service_order_items". Their booleans are real JSON
                // true or false, unlike the order-level flags.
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
                // Combined custom fields go out as "fetch_combined_custom_fields", with sequence
                // under the short key "seq".
                builder.withField("fetch_combined_custom_fields", arrayBuilder)
            }
        }
        linkedOriginalOrdersArrayList?.let {
            if (it.size > 0) {
                val arrayBuilder = anArrayBuilder()
               // Indexing runs from 0 to size-1, so each linked order is visited once, in list
               // order.
               for (index in 0..linkedOriginalOrdersArrayList.size-1){
                    // Line items of the linked order, nested under "line_items"
                    val lineItemsBuilder = anArrayBuilder()
                    // A null line-item list on a linked order still produces an empty "line_items"
                    // array, because the builder is created before the loop.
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
                            .withField("order_eta", jsonStringBuilder(linkedOriginalOrdersArrayList[index].getOrder_eta()))
                            .withField("status", jsonStringBuilder(linkedOriginalOrdersArrayList[index].getStatus()))
                            .withField("driver_name", jsonStringBuilder(linkedOriginalOrdersArrayList[index].driver_name))
                            .withField("number", jsonStringBuilder(linkedOriginalOrdersArrayList[index].number))
                            .withField("id", jsonStringBuilder(linkedOriginalOrdersArrayList[index].id))
                            .withField("line_items", lineItemsBuilder)
                    )
                }
                builder.withField("linked_original_orders", arrayBuilder)
            }
        }
        // driverSignatureURL is a non-null String, so this block always runs.
        // "driver_signature_url" is always present, with an empty string when unset.
        // route_order_id below behaves the same way.
        driverSignatureURL?.let { builder.withField("driver_signature_url", jsonStringBuilder(it)) }
        route_order_id?.let { builder.withField("route_order_id", jsonStringBuilder(it)) }


        // serviceOrderType is non-null, so the "service_order_type" object is written on every
        // call.
        if (serviceOrderType != null) {
            val serviceOrderTypes = anObjectBuilder()
            serviceOrderTypes.withField("name", jsonStringBuilder(serviceOrderType))
            serviceOrderTypes.withField("id", jsonStringBuilder(serviceOrderTypeId))
            // customer_pickup is sent as the string "true" or "false", not as a JSON boolean.
            serviceOrderTypes.withField("customer_pickup", jsonStringBuilder("" + customer_pickup))
            builder.withField("service_order_type", serviceOrderTypes)
        }
        // signatureUrl is non-null, so "signature" is always present, with an empty
        // public_filename when there is no signature.
        if (signatureUrl != null) {
            val object1 = anObjectBuilder()
            object1.withField(
                "public_filename", jsonStringBuilder(signatureUrl)
            )
            builder.withField("signature", object1)
        }
        builder.withField("survey_status", jsonStringBuilder(surveyStatus))
        builder.withField("status", jsonStringBuilder(serviceOrderStatus))
        builder.withField("customer_id", jsonStringBuilder("" + customer_id))
        // "" + client_id turns a null client_id into the four-character text "null", not an empty
        // string or JSON null.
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
        // balanceAmount is sent under the key "billed_amount".
        builder.withField("billed_amount", jsonNumberBuilder("" + balanceAmount))
        builder.withField("seq_number", jsonNumberBuilder("" + seq_number))
        builder.withField("stop_number", jsonNumberBuilder("" + stop_number))
        builder.withField("lat", jsonNumberBuilder("" + lat))
        // The longitude field lon goes out under the key "lng".
        builder.withField("lng", jsonNumberBuilder("" + lon))
        builder.withField("scheduled_at", jsonStringBuilder(Utils.getDateAsTimestamp(scheduleDate)))
        builder.withField("request_date", jsonStringBuilder(request_date))
        builder.withField("updated_at", jsonStringBuilder(Utils.getDateAsTimestamp(updatedAt)))
        builder.withField("geo_precision", jsonStringBuilder(geoPrecision))
        // call_status is nullable, and toString() on null yields "null", so an unset status is
        // sent as that text.
        builder.withField("call_status", jsonStringBuilder(call_status.toString()))
        // The key "advance_call_status" carries call_status_note, while "advanced_call_status"
        // above carries the advanced_call_status field. The two keys differ by one letter, so keep
        // them apart when renaming. A null note is sent as the text "null" because toString() is
        // called on it.
        builder.withField("advance_call_status", jsonStringBuilder(call_status_note.toString()))
        builder.withField("call_ahead_time", jsonNumberBuilder(call_ahead_time.toString()))
        builder.withField("call_ahead_distance", jsonNumberBuilder(call_ahead_distance.toString()))
        builder.withField("cod_note", jsonStringBuilder(cod_note))
        builder.withField("cod_type", jsonStringBuilder(cod_type))
        builder.withField("age_required", jsonNumberBuilder("" + age_required))
        // licence_scanned defaults to "0" and is sent as a string, not as a number or boolean.
        builder.withField("licence_scanned", jsonStringBuilder("" + licence_scanned))
        builder.withField("order_eta", jsonStringBuilder(order_eta))
        builder.withField("order_eta_late", jsonStringBuilder(order_eta_late))
        builder.withField("has_order_advanced_forms", jsonStringBuilder(has_order_advanced_forms))
        builder.withField("dispatch_account_id", jsonStringBuilder(dispatch_account_id))
        builder.withField("contractor_name", jsonStringBuilder(contractorName))
        builder.withField("driver_name", jsonStringBuilder(driverName))
        builder.withField("return_code", jsonStringBuilder(order_return_code))
        builder.withField("service_unit_channel", jsonStringBuilder(service_unit_channel))


        // job_start and job_finish are left out entirely when their dates are null. updated_at and
        // scheduled_at are written unconditionally instead.
        if (startDate != null) {
            builder.withField("job_start", jsonStringBuilder(Utils.getDateAsTimestamp(startDate)))
        }
        if (finishDate != null) {
            builder.withField(
                "job_finish",
                jsonStringBuilder(Utils.getDateAsTimestamp(finishDate))
            )
        }

        // rendered_services writes each service's name under the key "content".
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

        // "service_order_payment" appears only when a payment is set. A null payment leaves the
        // key out.
        payment?.let {
            val payment = anObjectBuilder()
            // If payment.id were null, "" + null would pass the text "null" to the number builder.
            // Inside this let block the payment itself is non-null.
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
                // Forms go out as "release_form_signatures". The form id and template id are
                // numbers, and the cached template and submitted values are strings.
                builder.withField("release_form_signatures", arrayBuilder)
            }
        }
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
                // Advance forms carry their template and data as JSON text inside string fields,
                // not as nested objects.
                builder.withField("advance_forms", arrayBuilder)
            }
        }
        advance_submitted_forms_ids?.let {
            if (it.size > 0) {
                val arrayBuilder = anArrayBuilder()
                // Each submitted form's name and item id are prefixed with "", so a null value
                // becomes the text "null".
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

        codTransactiosnList?.let {
            // Entries come from codTransactiosnList. The flat cod, cod_type and cod_note fields
            // above are written separately and are not derived from this list.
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

        // skip_survey is sent as the string "true" or "false", like customer_pickup.
        builder.withField("skip_survey", jsonStringBuilder("" + skip_survey))
        return JSON_FORMATTER.format(builder.build())
    }

    fun persist() {
        // A non-numeric id makes toInt() throw NumberFormatException, which is caught here along
        // with any database error. The failure is only printed, so the caller cannot tell that
        // nothing was saved.
        try {
            var scheduledStop:ScheduledStop?=null
            // The stop is looked up by stop id when order-level OTP is off and by scheduled id
            // when it is on. The same id value is read both ways, so the flag must match how the
            // row was stored or the lookup misses.
            if(!CacheData.getInstance().enableOrderLevelOtp) {
                scheduledStop =
                    this.id?.let { ScheduledStopDataAccess.getScheduleStopByStopId(it.toInt()) }
            }else{
                scheduledStop =
                    this.id?.let { ScheduledStopDataAccess.getScheduledStopByScheduledId(it.toInt()) }
            }

            // When no matching row exists, nothing is written and no new row is created.
            if(scheduledStop != null){
                // stop_id is reset from this order's id on every save. The id cannot be null here,
                // because a null id leaves scheduledStop null.
                scheduledStop!!.stop_id = this.id?.toInt() ?: 0
                scheduledStop.seq_number = this.seq_number
                // scheduled_at is only overwritten when order-level OTP is off. With OTP on, the
                // stored schedule time is left as it was. A null scheduleDate stores 0L.
                if (!CacheData.getInstance().enableOrderLevelOtp) {
                    scheduledStop.scheduled_at = this.scheduleDate?.timeInMillis ?: 0L
                }
                // The whole order is serialised into attribute_data, so any field added to toJSON
                // is persisted here without further changes.
                scheduledStop.attribute_data = this.toJSON()
                ScheduledStopDataAccess.updateScheduleStop(scheduledStop)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Kotlin's elvis binds tighter than the comparison, so this reads as (length ?: 0) > 0. It is
     * true only for a non-empty value, and an empty string gives false.
     */
    fun hasPreRouteCallStatus(): Boolean {
        return derrivedPreRouteCallStatus != null && derrivedPreRouteCallStatus?.length?:0 > 0
    }

    /**
     * True only when call_status is non-null and non-empty.
     */
    fun hasCallStatus(): Boolean {
        return call_status != null && call_status?.length?:0 > 0
    }

}
