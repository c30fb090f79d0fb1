package com.caldetia.privatefleet.model

class PFCombinedCustomFields {
    var field_type: String? = null
    var field_name: String? = null
    var sequence = 0
    /**
     * Kept as text, not a Boolean, so compare the string.
     */
    var required: String? = null
    var defaultValue: String? = null
    var list: String? = null
    var value: String? = null
    var isDeleted = false
    var form_template_field_id = 0
}
