package com.caldetia.servicemanager.model

/** A form the business requires, from its required-forms setting. */
class RequiredForms {
    var id: Int = 0
    var title: String? = null
    var text: String? = null
    var form: String? = null
    var code: String? = null
}
