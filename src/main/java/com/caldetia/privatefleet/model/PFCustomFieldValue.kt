package com.caldetia.privatefleet.model

/** Private-fleet orders carry the same custom field values as service orders. */
typealias PFCustomFieldValue = com.caldetia.servicemanager.model.CustomFieldValue
