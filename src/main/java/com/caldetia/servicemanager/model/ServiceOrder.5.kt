package com.caldetia.servicemanager.model

import argo.format.CompactJsonFormatter
import argo.format.JsonFormatter
import argo.jdom.JsonNodeBuilders

import com.caldetia.privatefleet.model.CodTransactionModel
import com.caldetia.servicemanager.Utils
import com.caldetia.servicemanager.room.entity.ScheduledStop
import com.caldetia.servicemanager.room.entity.ServiceOrderDoc
import com.caldetia.servicemanager.room.entity.ServiceOrderImage
import com.caldetia.servicemanager.room.entity.ServiceOrderNote

import java.util.ArrayList
import java.util.Calendar

/**
 * A ScheduledStop that also holds the customer, address, line items, forms, payment and COD data
 * of one order. toJSON turns all of it into the payload sent back.
 */
class ServiceOrder : ScheduledStop() {

    var cod_collected_amount: Double = 0.0
    var advanced_call_status: String = ""
    var last_advance_call: String = ""
    var dispatch_account_id: String = ""

    @JvmField
    var number: String = ""
    var locationCode: String? = ""
    @JvmField
    var jobName: String = ""

    /**
     * The collections start out empty but are nullable. toJSON gives a null list the same
     * treatment as an empty one, so both leave their key out.
     */
    var advance_submitted_forms_ids: ArrayList<AdvanceFormId>? = ArrayList()

    var description: String = ""
    @JvmField
    var phone: String = ""
    var phone2: String? = ""
    var phone3: String? = ""
    @JvmField
    var addressLine1: String = ""
    @JvmField
    var addressLine2: String = ""
    var address: String = ""
    @JvmField
    var city: String = ""
    @JvmField
    var state: String = ""
    @JvmField
    var zipcode: String = ""
    @JvmField
    var buffer_id: Int = 0
    var serviceOrderTypeId: String = ""
    var serviceOrderType: String = ""
    var surveyStatus: String = ""
    @JvmField
    var signatureUrl: String? = ""
    @JvmField
    var serviceOrderStatus: String = ""
    @JvmField
    var notCompletedNotes: String = ""
    @JvmField
    var timestamp: Calendar? = null
    @JvmField
    var lat: Double = 0.0
    var duration: Int = 0
    @JvmField
    var lon: Double = 0.0
    @JvmField
    var notes: ArrayList<ServiceOrderNote>? = ArrayList()
    @JvmField
    var images: ArrayList<ServiceOrderImage>? = ArrayList()
    @JvmField
    var services: ArrayList<ServiceOrderService>? = ArrayList()
    @JvmField
    var items: ArrayList<ServiceOrderItems>? = ArrayList()
    var customFieldValues: ArrayList<CustomFieldValue>? = ArrayList()
    var combinedCustomFieldArrayList: ArrayList<CombinedCustomFields>? = ArrayList()
    @JvmField
    var docs: ArrayList<ServiceOrderDoc>? = ArrayList()
    @JvmField
    var startDate: Calendar? = null
    @JvmField
    var finishDate: Calendar? = null
    var customer_id: Long = 0
    @JvmField
    var payment: ServiceOrderPayment? = null
    @JvmField
    var forms: ArrayList<Forms>? = ArrayList()
    @JvmField
    var advanceForms: ArrayList<AdvanceFormModel>? = ArrayList()
    var codTransactiosnList: ArrayList<CodTransactionModel>? = ArrayList()
    var client_id: Long = 0
    var client: String? = ""
    var extCustomerID: String = ""
    var time_window_start: String? = ""
    var time_window_end: String = ""
    var otherServices: String = ""
    var driverSignatureURL: String = ""
    var geoPrecision: String = ""
    @JvmField
    var call_status_note: String? = null
    @JvmField
    var call_ahead_time: Int = 0
    @JvmField
    var call_ahead_distance: Int = 0

    var call_status = 0
    var age_required: Int = 0
    var order_eta: String = ""
    var order_eta_late: String = ""
    var account_name: String? = ""
    var account_alias: String? = ""
    var balanceAmount: Double = 0.0
    var route_order_id: String = ""
    var server_cache_key: String = ""
    var cod: String = ""
    @JvmField
    var cod_note: String = ""
    @JvmField
    var cod_type: String = ""
    var stop_number: Int = 0
    @JvmField
    var has_order_advanced_forms = ""

    @JvmField
    var email: String = ""
    @JvmField
    var dtdl_order_id: String = ""

    companion object {
        /**
         * One shared formatter serves every call to toJSON. It produces compact output with no
         * added whitespace.
         */
        @JvmField
        val JSON_FORMATTER: JsonFormatter = CompactJsonFormatter()

        /**
         * This builds the upload payload as one flat JSON object. Scalar fields are always
         * written. Each collection, plus the start/finish dates, payment and signature, is written
         * only when present and non-empty.
         */
        fun toJSON(serviceOrder: ServiceOrder): String {
            val rootElementBuilder = JsonNodeBuilders.anObjectBuilder()

            // signature_text, id and dtdl_order_id open the object, ahead of any attachment list.
            rootElementBuilder
                    .withField("signature_text", jsonStringBuilder(serviceOrder.getDeclarationText()))
                    .withField("id", jsonStringBuilder(serviceOrder.id))
                    .withField("dtdl_order_id", jsonStringBuilder(serviceOrder.dtdl_order_id))


            // Each list is copied into a local val first because a mutable property cannot be
            // smart-cast after the null check. A null list and an empty list are treated alike:
            // the key is left out, never sent as an empty array.
            val imageElements = serviceOrder.images
            if (imageElements != null && imageElements.size > 0) {
                val imageJsonArrayBuilder = JsonNodeBuilders.anArrayBuilder()
                for (imageElement in imageElements) {
                    // Only attachments with a buffer_id of 0 or more carry an "id" key. A negative
                    // buffer_id drops the key entirely rather than sending the negative number.
                    // Both branches otherwise emit the same five keys.
                    if (imageElement.buffer_id >= 0) {
                        imageJsonArrayBuilder.withElement(JsonNodeBuilders.anObjectBuilder().withField("public_filename", jsonStringBuilder(imageElement.url))
                                .withField("id", jsonStringBuilder(imageElement.buffer_id.toString()))
                                .withField("content_type", jsonStringBuilder(imageElement.contenttype.toString()))
                                .withField("thumbnail_filename", jsonStringBuilder(imageElement.thumb_nail_url))
                                .withField("title", jsonStringBuilder(imageElement.title))
                                .withField("created_at", jsonStringBuilder(Utils.getDateAsTimestamp(imageElement.timeStamp))))
                    } else {
                        imageJsonArrayBuilder.withElement(JsonNodeBuilders.anObjectBuilder().withField("public_filename", jsonStringBuilder(imageElement.url))
                                .withField("content_type", jsonStringBuilder(imageElement.contenttype.toString()))
                                .withField("thumbnail_filename", jsonStringBuilder(imageElement.thumb_nail_url))
                                .withField("title", jsonStringBuilder(imageElement.title))
                                .withField("created_at", jsonStringBuilder(Utils.getDateAsTimestamp(imageElement.timeStamp))))
                    }
                }
                rootElementBuilder.withField("attachments", imageJsonArrayBuilder)
            }

            val docElements = serviceOrder.docs
            if (docElements != null && docElements.size > 0) {
                val docJsonArrayBuilder = JsonNodeBuilders.anArrayBuilder()
                for (imageElement in docElements) {
                    // Same rule as for images: the "id" key is written only when buffer_id is 0 or
                    // more. Note that docs read contentType while images read contenttype.
                    if (imageElement.buffer_id >= 0) {
                        docJsonArrayBuilder.withElement(JsonNodeBuilders.anObjectBuilder().withField("public_filename", jsonStringBuilder(imageElement.url))
                                .withField("id", jsonStringBuilder(imageElement.buffer_id.toString()))
                                .withField("content_type", jsonStringBuilder(imageElement.contentType.toString()))
                                .withField("thumbnail_filename", jsonStringBuilder(imageElement.thumb_nail_url))
                                .withField("title", jsonStringBuilder(imageElement.title))
                                .withField("created_at", jsonStringBuilder(Utils.getDateAsTimestamp(imageElement.timeStamp))))
                    } else {
                        docJsonArrayBuilder.withElement(JsonNodeBuilders.anObjectBuilder().withField("public_filename", jsonStringBuilder(imageElement.url))
                                .withField("content_type", jsonStringBuilder(imageElement.contentType.toString()))
                                .withField("thumbnail_filename", jsonStringBuilder(imageElement.thumb_nail_url))
                                .withField("title", jsonStringBuilder(imageElement.title))
                                .withField("created_at", jsonStringBuilder(Utils.getDateAsTimestamp(imageElement.timeStamp))))
                    }
                }

                rootElementBuilder.withField("scanned_documents", docJsonArrayBuilder)
            }

            val customFieldElements = serviceOrder.customFieldValues
            if (customFieldElements != null && customFieldElements.size > 0) {
                val customFieldJsonArrayBuilder = JsonNodeBuilders.anArrayBuilder()
                for (imageElement in customFieldElements) {
                    // Both ids are sent as JSON strings by concatenating with an empty string. The
                    // property value goes out under "value_string".
                    customFieldJsonArrayBuilder.withElement(JsonNodeBuilders.anObjectBuilder().withField("id", jsonStringBuilder("" + imageElement.id))
                            .withField("custom_field_type_id", jsonStringBuilder("" + imageElement.custom_field_type_id))
                            .withField("label", jsonStringBuilder(imageElement.label))
                            .withField("value_string", jsonStringBuilder(imageElement.value))
                            .withField("field_type", jsonStringBuilder(imageElement.fieldType))
                            .withField("name", jsonStringBuilder(imageElement.name)))
                }

                rootElementBuilder.withField("custom_field_values", customFieldJsonArrayBuilder)
            }

            val notes = serviceOrder.notes
            if (notes != null && notes.size > 0) {
                val noteJsonArrayBuilder = JsonNodeBuilders.anArrayBuilder()
                for (note in notes) {
                    val temp = Calendar.getInstance()
                    val timestamp = note.timestamp
                    // A note with no timestamp is sent with a fresh Calendar set to 0 ms, which is
                    // the start of the Unix epoch, not the current time. A new Calendar per note
                    // keeps one note's time from leaking into the next.
                    temp.timeInMillis = timestamp ?: 0
                    noteJsonArrayBuilder.withElement(JsonNodeBuilders.anObjectBuilder().withField("content", jsonStringBuilder(note.message))
                            .withField("created_at", jsonStringBuilder(Utils.getDateAsTimestamp(temp)))
                            .withField("commenter_name", jsonStringBuilder(note.notesCreatedBy)))
                }
                rootElementBuilder.withField("comments", noteJsonArrayBuilder)
            }
            rootElementBuilder.withField("phonenumber", jsonStringBuilder(serviceOrder.phone))
            rootElementBuilder.withField("cod", jsonStringBuilder(serviceOrder.cod))
            // Double.toString feeds the number text. For example, 12.5 gives "12.5", 0.0 gives
            // "0.0", and 10000000.0 gives "1.0E7" in exponent form.
            rootElementBuilder.withField("cod_collected_amount", jsonNumberBuilder(serviceOrder.cod_collected_amount.toString() + ""))
            rootElementBuilder.withField("advanced_call_status", jsonStringBuilder(serviceOrder.advanced_call_status))
            rootElementBuilder.withField("last_advance_call", jsonStringBuilder(serviceOrder.last_advance_call))


            val itemElements = serviceOrder.items
            if (itemElements != null && itemElements.size > 0) {
                val itemElementsArrayBuilder = JsonNodeBuilders.anArrayBuilder()
                for (itemElement in itemElements) {
                    // The quantities and id are built as JSON numbers from string concatenation,
                    // while amount is sent as a string via toString(). deliveredQuantity goes out
                    // as "actual_quantity" and item_id as "id". The four booleans become literal
                    // true/false nodes.
                    itemElementsArrayBuilder.withElement(JsonNodeBuilders.anObjectBuilder()
                            .withField("id", jsonNumberBuilder("" + itemElement.item_id))
                            .withField("order_id", jsonStringBuilder(itemElement.order_id))
                            .withField("quantity", jsonNumberBuilder("" + itemElement.quantity))
                            .withField("checked_quantity", jsonNumberBuilder("" + itemElement.checkedQuantity))
                            .withField("received_quantity", jsonNumberBuilder("" + itemElement.received_quantity))
                            .withField("actual_quantity", jsonNumberBuilder("" + itemElement.deliveredQuantity))
                            .withField("description", jsonStringBuilder(itemElement.description))
                            .withField("return_code", jsonStringBuilder(itemElement.returnCode))
                            .withField("driver_return_code", jsonStringBuilder(itemElement.driverReturnCode))
                            .withField("amount", jsonStringBuilder(itemElement.amount.toString()))
                            .withField("device_item", if (itemElement.device_item) JsonNodeBuilders.aTrueBuilder() else JsonNodeBuilders.aFalseBuilder())
                            .withField("notes", jsonStringBuilder(itemElement.notes))
                            .withField("timestamp", jsonStringBuilder(Utils.getDateAsTimestamp(itemElement.timestamp)))
                            .withField("driver_notes", jsonStringBuilder(itemElement.driverNotes))
                            .withField("line_item_notes", jsonStringBuilder(itemElement.lineItemNotes))
                            .withField("number", jsonStringBuilder(itemElement.number))
                            .withField("serial_number", jsonStringBuilder(itemElement.serial_number))
                            .withField("pallet_number", jsonStringBuilder(itemElement.pallet_number))
                            .withField("delivered", if (itemElement.delivered) JsonNodeBuilders.aTrueBuilder() else JsonNodeBuilders.aFalseBuilder())
                            .withField("driver_checked", if (itemElement.driverChecked) JsonNodeBuilders.aTrueBuilder() else JsonNodeBuilders.aFalseBuilder())
                            .withField("physical_item", if (itemElement.physicalItem) JsonNodeBuilders.aTrueBuilder() else JsonNodeBuilders.aFalseBuilder())
                            .withField("location", jsonStringBuilder(itemElement.location))
                            .withField("order_number", jsonStringBuilder(itemElement.order_number))
                            .withField("job_name", jsonStringBuilder(itemElement.job_name))
                            .withField("measurement_1_value", jsonStringBuilder(itemElement.measurement_1_value))
                            .withField("measurement_2_value", jsonStringBuilder(itemElement.measurement_2_value))
                            .withField("measurement_3_value", jsonStringBuilder(itemElement.measurement_3_value)))
                }

                rootElementBuilder.withField("service_order_items", itemElementsArrayBuilder)
            }

            val combinedFieldlement = serviceOrder.combinedCustomFieldArrayList
            if (combinedFieldlement != null && combinedFieldlement.size > 0) {
                val itemElementsArrayBuilder = JsonNodeBuilders.anArrayBuilder()
                for (fields in combinedFieldlement) {
                    // sequence is emitted under "seq" and defaultValue under "default". required
                    // and list are passed through as strings.
                    itemElementsArrayBuilder
                            .withElement(JsonNodeBuilders.anObjectBuilder().withField("form_template_field_id", jsonNumberBuilder("" + fields.form_template_field_id)).withField("default", jsonStringBuilder(fields.defaultValue)).withField("field_type", jsonStringBuilder(fields.field_type)).withField("field_name", jsonStringBuilder(fields.field_name))
                                    .withField("value", jsonStringBuilder(fields.value)).withField("seq", jsonNumberBuilder("" + fields.sequence)).withField("required", jsonStringBuilder(fields.required)).withField("list", jsonStringBuilder(fields.list))
                                    .withField("tag_name", jsonStringBuilder(fields.tag_name)))
                }

                rootElementBuilder.withField("fetch_combined_custom_fields", itemElementsArrayBuilder)
            }

            if (serviceOrder.driverSignatureURL != null) {
                rootElementBuilder.withField("driver_signature_url", jsonStringBuilder(serviceOrder.driverSignatureURL))
            }

            if (serviceOrder.route_order_id != null) {
                rootElementBuilder.withField("route_order_id", jsonStringBuilder(serviceOrder.route_order_id))
            }

            if (serviceOrder.serviceOrderType != null) {
                rootElementBuilder.withField("service_order_type",
                        JsonNodeBuilders.anObjectBuilder().withField("name", jsonStringBuilder(serviceOrder.serviceOrderType)).withField("id", jsonStringBuilder(serviceOrder.serviceOrderTypeId)))
            }

            // The signature object is added only when signatureUrl is non-null. An empty string
            // still produces an object whose public_filename is empty.
            if (serviceOrder.signatureUrl != null) {
                rootElementBuilder.withField("signature",
                        JsonNodeBuilders.anObjectBuilder().withField("public_filename", jsonStringBuilder(serviceOrder.signatureUrl)))
            }

            // These keys are written on every call, whatever the field values are. Several JSON
            // names differ from the property names: client goes to customer_name, email to
            // customer_email, balanceAmount to billed_amount, lon to lng, duration to
            // scheduled_duration, and notCompletedNotes to not_completed_notes.
            rootElementBuilder.withField("survey_status", jsonStringBuilder(serviceOrder.surveyStatus))
                    .withField("status", jsonStringBuilder(serviceOrder.serviceOrderStatus))
                    .withField("customer_id", jsonStringBuilder("" + serviceOrder.customer_id))
                    .withField("client_id", jsonStringBuilder("" + serviceOrder.client_id))
                    .withField("number", jsonStringBuilder(serviceOrder.number))
                    .withField("job_name", jsonStringBuilder(serviceOrder.jobName))
                    .withField("customer_name", jsonStringBuilder(serviceOrder.client))
                    .withField("customer_email", jsonStringBuilder(serviceOrder.email))
                    .withField("customer_ext_id", jsonStringBuilder(serviceOrder.extCustomerID))
                    .withField("address_line1", jsonStringBuilder(serviceOrder.addressLine1))
                    .withField("address_line2", jsonStringBuilder(serviceOrder.addressLine2))
                    .withField("address", jsonStringBuilder(serviceOrder.address))
                    .withField("city", jsonStringBuilder(serviceOrder.city))
                    .withField("state", jsonStringBuilder(serviceOrder.state))
                    .withField("zipcode", jsonStringBuilder(serviceOrder.zipcode))
                    .withField("description", jsonStringBuilder(serviceOrder.description))
                    .withField("scheduled_duration", jsonNumberBuilder("" + serviceOrder.duration))
                    .withField("account_name", jsonStringBuilder(serviceOrder.account_name))
                    .withField("account_alias", jsonStringBuilder(serviceOrder.account_alias))
                    .withField("phone2", jsonStringBuilder(serviceOrder.phone2))
                    .withField("phone3", jsonStringBuilder(serviceOrder.phone3))
                    .withField("location_code", jsonStringBuilder(serviceOrder.locationCode))
                    .withField("server_cache_key", jsonStringBuilder(serviceOrder.server_cache_key))
                    .withField("not_completed_notes", jsonStringBuilder(serviceOrder.notCompletedNotes))
                    .withField("time_window_start", jsonStringBuilder(serviceOrder.time_window_start))
                    .withField("time_window_end", jsonStringBuilder(serviceOrder.time_window_end))
                    .withField("other_services", jsonStringBuilder(serviceOrder.otherServices))
                    .withField("billed_amount", jsonNumberBuilder("" + serviceOrder.balanceAmount))
                    .withField("seq_number", jsonNumberBuilder("" + serviceOrder.seq_number))
                    .withField("stop_number", jsonNumberBuilder("" + serviceOrder.stop_number))
                    .withField("lat", jsonNumberBuilder("" + serviceOrder.lat))
                    .withField("lng", jsonNumberBuilder("" + serviceOrder.lon))
                    .withField("scheduled_at", jsonStringBuilder(Utils.getDateAsTimestamp(serviceOrder.scheduleDate)))
                    .withField("updated_at", jsonStringBuilder(Utils.getDateAsTimestamp(serviceOrder.updatedAt)))
                    .withField("geo_precision", jsonStringBuilder(serviceOrder.geoPrecision))
                    .withField("call_status", jsonStringBuilder(serviceOrder.call_status.toString()))
                    .withField("advance_call_status", jsonStringBuilder(serviceOrder.call_status_note.toString()))
                    .withField("call_ahead_time", jsonNumberBuilder(serviceOrder.call_ahead_time.toString()))
                    .withField("call_ahead_distance", jsonNumberBuilder(serviceOrder.call_ahead_distance.toString()))
                    .withField("cod_note", jsonStringBuilder(serviceOrder.cod_note))
                    .withField("cod_type", jsonStringBuilder(serviceOrder.cod_type))
                    .withField("age_required", jsonNumberBuilder("" + serviceOrder.age_required))
                    .withField("order_eta", jsonStringBuilder(serviceOrder.order_eta))
                    .withField("order_eta_late", jsonStringBuilder(serviceOrder.order_eta_late))
                    .withField("has_order_advanced_forms", jsonStringBuilder(serviceOrder.has_order_advanced_forms))
                    .withField("dispatch_account_id", jsonStringBuilder(serviceOrder.dispatch_account_id))
            // job_start and job_finish are present only once the matching Calendar has been set.
            // They are absent, not null, while unset.
            if (serviceOrder.startDate != null) {
                rootElementBuilder.withField("job_start", jsonStringBuilder(Utils.getDateAsTimestamp(serviceOrder.startDate)))
            }

            if (serviceOrder.finishDate != null) {
                rootElementBuilder.withField("job_finish", jsonStringBuilder(Utils.getDateAsTimestamp(serviceOrder.finishDate)))
            }

            // Both checks must pass before the list is read, since services can be reassigned to
            // null. Each rendered service sends its name under "content".
            if (serviceOrder.services != null && serviceOrder.services?.isNotEmpty()!!) {
                val serviceBuilder = JsonNodeBuilders.anArrayBuilder()
                for (renderedService in serviceOrder.services!!) {
                    serviceBuilder.withElement(JsonNodeBuilders.anObjectBuilder()
                            .withField("id", jsonStringBuilder(renderedService.id))
                            .withField("content", jsonStringBuilder(renderedService.name)))
                }
                rootElementBuilder.withField("rendered_services", serviceBuilder)
            }

            if (serviceOrder.payment != null) {
                // The payment id is a JSON number, while paid_amount, payment_type and
                // payment_notes are strings. payment_date is appended to the same builder just
                // before it is attached.
                val temp = JsonNodeBuilders.anObjectBuilder()
                        .withField("id", jsonNumberBuilder("" + serviceOrder.payment!!.id))
                        .withField("paid_amount", jsonStringBuilder(serviceOrder.payment?.paid_amount))
                        .withField("payment_type", jsonStringBuilder(serviceOrder.payment?.payment_type))
                        .withField("payment_notes", jsonStringBuilder(serviceOrder.payment?.payment_notes))

                rootElementBuilder.withField("service_order_payment",
                        temp.withField("payment_date", jsonStringBuilder(Utils.getDateAsTimestamp(serviceOrder.payment?.timestamp))))
            }

            if (serviceOrder.forms != null && serviceOrder.forms!!.size > 0) {
                val serviceBuilder = JsonNodeBuilders.anArrayBuilder()
                for (forms in serviceOrder.forms!!) {
                    // formId maps to "id", formTemplateId to "release_form_id", and signaturepath
                    // to "public_filename". The whole list goes under "release_form_signatures".
                    serviceBuilder.withElement(JsonNodeBuilders.anObjectBuilder()
                            .withField("id", jsonNumberBuilder(forms.formId.toString()))
                            .withField("release_form_id", jsonNumberBuilder(forms.formTemplateId.toString()))
                            .withField("public_filename", jsonStringBuilder(forms.signaturepath))
                            .withField("release_title", jsonStringBuilder(forms.title))
                            .withField("created_at", jsonStringBuilder(Utils.getDateAsTimestamp(forms.createdAt)))
                            .withField("custom_form_values", jsonStringBuilder(forms.customSubmittedFormServer))
                            .withField("release_description", jsonStringBuilder(forms.description)))
                }
                rootElementBuilder.withField("release_form_signatures", serviceBuilder)
            }

            if (serviceOrder.advanceForms != null && serviceOrder.advanceForms!!.size > 0) {
                val advanced_forms = JsonNodeBuilders.anArrayBuilder()
                for (forms in serviceOrder.advanceForms!!) {
                    // order_id is sent as a string while id and form_id are numbers. The template
                    // JSON and data are embedded as strings, not as nested objects.
                    advanced_forms.withElement(JsonNodeBuilders.anObjectBuilder()
                            .withField("id", jsonNumberBuilder("" + forms.id))
                            .withField("advanced_form_id", jsonNumberBuilder("" + forms.form_id))
                            .withField("service_order_id", jsonStringBuilder(forms.order_id))
                            .withField("advanced_form_name", jsonStringBuilder(forms.form_name))
                            .withField("advanced_form_template", jsonStringBuilder(forms.form_template_json))
                            .withField("line_item_id", jsonStringBuilder(forms.line_item_id))
                            .withField("data", jsonStringBuilder(forms.data)))
                }
                rootElementBuilder.withField("advance_forms", advanced_forms)
            }

            if (serviceOrder.advance_submitted_forms_ids != null && serviceOrder.advance_submitted_forms_ids!!.size > 0) {
                val submitted_forms = JsonNodeBuilders.anArrayBuilder()
                for (forms in serviceOrder.advance_submitted_forms_ids!!) {
                    submitted_forms.withElement(JsonNodeBuilders.anObjectBuilder()
                            .withField("id", jsonNumberBuilder("" + forms.id))
                            .withField("template_id", jsonNumberBuilder("" + forms.template_id))
                            .withField("advanced_form_name", jsonNumberBuilder("" + forms.advanced_form_name))
                            .withField("service_order_item_id", jsonNumberBuilder("" + forms.service_order_item_id)))
                }
                rootElementBuilder.withField("submitted_forms", submitted_forms)
            }

            if (serviceOrder.codTransactiosnList != null && serviceOrder.codTransactiosnList!!.size > 0) {
                val codElementsArrayBuilder = JsonNodeBuilders.anArrayBuilder()
                for (codElement in serviceOrder.codTransactiosnList!!) {
                    // Each COD transaction carries its amount as a string and its id as a number.
                    // The list goes under "cod_details", apart from the order-level "cod" and
                    // "cod_collected_amount" keys.
                    codElementsArrayBuilder.withElement(JsonNodeBuilders.anObjectBuilder()
                            .withField("type", jsonStringBuilder(codElement.cod_type))
                            .withField("amount", jsonStringBuilder(codElement.payment_amount))
                            .withField("note", jsonStringBuilder(codElement.cod_note))
                            .withField("id", jsonNumberBuilder(codElement.cod_id.toString())))
                }

                rootElementBuilder.withField("cod_details", codElementsArrayBuilder)
            }

            // Serialisation happens once, after every optional block has had its chance to add
            // fields.
            return JSON_FORMATTER.format(rootElementBuilder.build())
        }
    }
}
