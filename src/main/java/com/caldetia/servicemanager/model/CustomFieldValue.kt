package com.caldetia.servicemanager.model

/**
 * One custom field value of an order ("custom_field_values" in the order JSON); value holds the
 * JSON's value_string.
 */
class CustomFieldValue {
    @JvmField var id: Int = 0
    @JvmField var label: String? = null
    @JvmField var fieldType: String? = null
    @JvmField var value: String? = null
    var name: String? = null
    var custom_field_type_id: Int = 0

    fun setId(id: Int) { this.id = id }
    fun setLabel(label: String?) { this.label = label }
    fun setFieldType(fieldType: String?) { this.fieldType = fieldType }
    fun setValue(value: String?) { this.value = value }
}
