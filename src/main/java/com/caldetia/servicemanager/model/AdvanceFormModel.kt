package com.caldetia.servicemanager.model

/**
 * One advanced form of an order: the template it was filled from, the stored answers (data holds a
 * file path once submitted) and where and when it was captured.
 */
class AdvanceFormModel {
    var id: Int = 0
    @JvmField var form_id: String? = null
    @JvmField var form_name: String? = null
    @JvmField var line_item_id: String? = null
    var form_template_json: String? = null
    var business_id: String? = null
    var data: String? = null
    var order_id: String? = null
    var dispatch_account_id: String? = null
    var active: String? = null
    var config_type: String? = null
    var lat: String? = null
    var lon: String? = null
    var timestamp: String? = null
    var base64_s3: Boolean = false
    @JvmField var submitted_advance_form_id: String? = null
    var isSubmitted_flag: Boolean = false

    fun getForm_id(): String? = form_id
    fun setForm_id(form_id: String?) { this.form_id = form_id }
    fun getForm_name(): String? = form_name
    fun getLine_item_id(): String? = line_item_id
    fun setLine_item_id(line_item_id: String?) { this.line_item_id = line_item_id }
    fun setSubmitted_advance_form_id(submitted_advance_form_id: String?) { this.submitted_advance_form_id = submitted_advance_form_id }
}
