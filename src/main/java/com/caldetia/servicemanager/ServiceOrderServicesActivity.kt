package com.caldetia.servicemanager

import java.io.Serializable

object ServiceOrderServicesActivity {

    /**
     * Runtime figures of the service being worked on (CacheData.serviceRuntimeData): its
     * contract, the quantity to deliver and the line items completed so far.
     */
    class LocalData : Serializable {
        var ServiceContractId: String? = null
        var quantity: Double = 0.0
        var lineItemsCompleted: Int = 0
    }
}
