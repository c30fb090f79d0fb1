package com.caldetia.servicemanager.driverlogs

/** One driver-log event row: its fields (time, event code, ..., timestamp) and whether it shows. */
class Model {
    var list: List<String> = ArrayList()
    var isVisible = false
}
