package com.caldetia.servicemanager.model

/** The order's combined custom fields have the same shape as the private-fleet ones. */
typealias CombinedCustomFields = com.caldetia.privatefleet.model.PFCombinedCustomFields
