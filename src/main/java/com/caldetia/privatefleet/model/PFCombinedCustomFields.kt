/*
 * One custom field's definition and value as mutable fields.
 */
package com.caldetia.privatefleet.model

class PFCombinedCustomFields {
    var field_type: String? = null
    @JvmField var field_name: String? = null
    fun getField_name(): String? = field_name
    var sequence = 0
    @JvmField var required: String? = null
    fun getRequired(): String? = required
    var defaultValue: String? = null
    var list: String? = null
    @JvmField var value: String? = null
    fun getValue(): String? = value
    var deleted = false
    var form_template_field_id = 0
    var tag_name: String? = null
}
