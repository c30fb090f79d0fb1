/*
 * Holds one row of a driver's pallet list, either a single order line item with its order or a
 * grouped row tied to a scheduled stop. Each constructor fills a different subset of fields, and
 * the rest keep their defaults. The palletNumber getter derives the displayed pallet number from
 * the title, using jobname or the grouped flag.
 */
package com.caldetia.servicemanager.model

import com.caldetia.servicemanager.room.entity.ScheduledStop

class PalletDriverLineItemModel {
    constructor(
        title:String,
        tag:String,
        lineItem: ServiceOrderItems?,
        jobname: String,
        order: ServiceOrder
    ) {
        this.title = title
        this.tag = tag
        this.lineItem = lineItem
        // A null line item counts as not delivered.
        this.delivered = if (lineItem != null) lineItem.delivered else false
        this.jobname = jobname
        this.order = order
    }

    /**
     * This grouped-row form leaves lineItem and order null and delivered false.
     */
    constructor(
        title:String,
        tag:String,isGroupedOrder: Boolean,
        jobname: String,
        scheduledStop: ScheduledStop?
    ) {
        this.title = title
        this.tag = tag
        this.isGroupedOrder = isGroupedOrder
        this.jobname = jobname
        this.scheduledStop = scheduledStop
    }

    constructor(
        title:String,
        tag:String,
        lineItem: ServiceOrderItems?,
        itemsCount: Int,
        totalQty: Int,
        totalItemsQty: Int,
        jobname: String,
        order: ServiceOrder
    ) {
        this.title = title
        this.tag = tag
        this.lineItem = lineItem
        this.delivered = lineItem?.delivered ?: false
        this.itemsCount = itemsCount
        this.totalQty = totalQty
        this.totalItemsQty = totalItemsQty
        // The checked count starts at zero and is raised later through the mutable field.
        this.checkedQty = 0
        this.jobname = jobname
        this.order = order
    }

    var title: String?
    var tag: String?
    var lineItem: ServiceOrderItems? = null

    var delivered: Boolean = false
    var jobname = ""
    var itemsCount: Int = 0
    var totalQty: Int = 0
    var totalItemsQty: Int = 0
    var checkedQty: Int = 0
    var isCheckBoxChecked: Boolean = false
    var order: ServiceOrder? = null
    var isGroupedOrder: Boolean = false
    var scheduledStop: ScheduledStop? = null

    /**
     * A grouped title such as "12group" gives "12"; otherwise the job name is cut from the front,
     * so jobname "JOB" and title "JOB7" give "7". A title without that prefix or suffix comes back
     * unchanged.
     */
    val palletNumber : String get() {
        if(isGroupedOrder)
            return title?.removeSuffix("group").toString()
        return title?.removePrefix(jobname).toString()
    }
}
