/*
 * Mutable holder for one field of a DVIR form template, covering its name, type, required flag,
 * list and default values, and image data. Ids and sequence start at zero.
 */
package com.caldetia.servicemanager.model

class DVIRFormTemplateFields
{
    var id: Int = 0
    var form_id: String = ""
    var dvir_template_table_id: Int = 0
    var form_template_id: Int = 0
    var form_template_name: String? = null
    var field_name: String? = null
    var field_type: String? = null
    var required: String? = null
    var list: String? = null
    var sequence: Int = 0
    var url: String? = null
    var image_id_in_device: String? = null
    var timeStampArray: String? = null
    var radio_button_value:String?=null
    var defaultValue:String?=null
}
