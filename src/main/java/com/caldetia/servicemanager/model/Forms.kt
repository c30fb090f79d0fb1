/*
 * Extends FormTemplate with one filled-in form's order, signature path, location, custom form
 * payloads and timestamp. The copy constructor starts a form from an existing template.
 */
package com.caldetia.servicemanager.model

class Forms : FormTemplate {

    var formId = 0
    var orderId: String? = null
    var signaturepath: String? = null
    var latestLat: Double = 0.toDouble()
    var latestLong: Double = 0.toDouble()
    var customFormToServer: String? = null
    var customFormCache: String? = null
    var customSubmittedFormServer: String? = null

    var timestamp: Long = 0

    /**
     * Copies active, both ids, business id, dates, description and title. It does not copy
     * isRequired or customFormTemplate, which keep their defaults. The Calendar fields end up as
     * the same objects as the template's, not copies.
     */
    constructor(formTemplate: FormTemplate) : super() {
        active = formTemplate.active
        formTemplateId = formTemplate.formTemplateId
        bussinessId = formTemplate.bussinessId
        createdAt = formTemplate.createdAt
        description = formTemplate.description
        title = formTemplate.title
        updatedAt = formTemplate.updatedAt
        customFormTemplateId = formTemplate.customFormTemplateId
    }

    constructor() : super() {}

    /**
     * Multi-line debug text. trimIndent removes the common indent and the blank first and last
     * lines.
     */
    override fun toString(): String {
        return """
               ==============================================
               form title:: $title==== Form template id:: $formTemplateId====order id:: $orderId
               form id$formId==== 
               
               """.trimIndent()
    }

}
