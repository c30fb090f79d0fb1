/*
 * Open base class holding a form template's id, business id, text, active flag, timestamps and
 * custom template data. Forms extends it.
 */
package com.caldetia.servicemanager.model

import java.util.Calendar

open class FormTemplate {
    var formTemplateId: Int = 0
    var bussinessId: String? = null
    var description: String? = null
    var title: String? = null
    var active: Int = 0
    var createdAt: Calendar? = null
    var updatedAt: Calendar? = null

    var isRequired: Boolean = false

    var customFormTemplate: String? = null
    var customFormTemplateId: Int = 0

    /**
     * Joins id, title, bussinessId and active with spaces, leaving a trailing space. Null fields
     * print as "null".
     */
    override fun toString(): String {
        return formTemplateId.toString() + " " + title + " " + bussinessId + " " + active + " "
    }
}
