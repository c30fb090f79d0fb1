/*
 * Holds an advanced form's id, template id, name and service-order item id, and gives back the
 * name with a trailing hyphen cut off.
 */
package com.caldetia.servicemanager.model

class AdvanceFormId {

    @JvmField
    var id: String? = null
    @JvmField
    var template_id: String? = null
    @JvmField
    var advanced_form_name: String? = null
    @JvmField
    var service_order_item_id: String? = null

    constructor(id: String?, template_id: String?) {
        this.id = id
        this.template_id = template_id
    }

    constructor() {

    }

    /**
     * For example, "Inspection -" becomes "Inspection". Trimming only happens when the name ends
     * in "-", so a null name, or one without the hyphen, is returned unchanged.
     */
    fun getFormName(): String? {
        var formName: String? = advanced_form_name
        if (formName != null && formName.endsWith("-")) {
            formName = formName.substring(0, formName.length - 1)
            formName = formName.trim()
        }

        return formName
    }

}
