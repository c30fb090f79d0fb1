package com.caldetia.servicemanager.model

/** The login's "driver_info", parsed with Gson. No field of it is read yet. */
class DriverInfo
