package com.caldetia.servicemanager

object AppConstants {
    /**
     * Name of the vendor tray line item whose quantity follows the delivered trays when the
     * business counts quantities by "Tray".
     */
    const val VENDOR_TRAY_ITEM_NAME = "Vendor Tray"
}
