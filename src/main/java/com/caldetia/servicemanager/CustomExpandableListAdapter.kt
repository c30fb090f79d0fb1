package com.caldetia.servicemanager

import com.caldetia.servicemanager.model.PalletLineItemModel

/**
 * True only when every item is delivered. An empty list gives false.
 */
fun isGroupChecked(list: List<PalletLineItemModel>): Boolean {
    var isDelivered = false

    for (palletItemModel in list) {
        isDelivered = palletItemModel.delivered
        if (!isDelivered) {
            return false
        }
    }
    return isDelivered
}
