/*
 * Holds one pallet row for an order screen, in line-item or grouped form, with item counts,
 * quantities and a checkbox state that callers change later. Its overloaded constructors each fill
 * a subset of fields and leave the rest at their defaults. palletNumber strips the job name or the
 * "group" suffix from the title. groupSiblingOrderTitle shows the job names of a grouped order's
 * items, or the pallet number in every other case.
 */
package com.caldetia.servicemanager.model

class PalletLineItemModel {
    constructor(title: String, tag: String, lineItem: ServiceOrderItems?, items_enabled: Boolean, order: ServiceOrder?) {
        this.title = title
        this.tag = tag
        this.lineItem = lineItem
        this.items_enabled = items_enabled
        // delivered is copied from the line item at construction, so later changes to the item do
        // not reach this row.
        this.delivered = if (lineItem != null) lineItem.delivered else false
        this.order = order
    }

    var title: String?
    var tag: String?
    var lineItem: ServiceOrderItems? = null
    var items_enabled:Boolean = false
    var delivered: Boolean = false
    var jobname = ""
    var itemsCount: Int = 0
    var totalQty: Int = 0
    var checkedQty: Int = 0
    var totalItemsQty: Int = 0
    var isCheckBoxChecked: Boolean = false
    var order : ServiceOrder?= null
    var isGroupedOrder: Boolean = false

    /**
     * jobname stays "" here, so palletNumber returns the whole title.
     */
    constructor(title:String, tag: String,lineItem: ServiceOrderItems?,items_enabled:Boolean,itemsCount:Int,totalQty:Int,totalItemsQty:Int, order: ServiceOrder?) {
        this.title = title
        this.tag = tag
        this.lineItem = lineItem
        this.items_enabled = items_enabled
        this.delivered = if (lineItem != null) lineItem.delivered else false
        this.itemsCount = itemsCount
        this.totalQty = totalQty
        this.checkedQty = 0
        this.totalItemsQty = totalItemsQty
        this.order = order
    }

    constructor(title:String, tag: String,lineItem: ServiceOrderItems?,items_enabled:Boolean,jobname:String, order: ServiceOrder?) {
        this.title = title
        this.tag = tag
        this.lineItem = lineItem
        this.items_enabled = items_enabled
        this.delivered = if (lineItem != null) lineItem.delivered else false
        this.jobname = jobname
        this.order = order
    }

    /**
     * A grouped row has no line item, so delivered stays false and items_enabled keeps its
     * default.
     */
    constructor(title:String, tag: String,isGroupedOrder:Boolean,jobname:String, order: ServiceOrder?) {
        this.title = title
        this.tag = tag
        this.isGroupedOrder = isGroupedOrder
        this.jobname = jobname
        this.order = order
    }

    constructor(title:String, tag: String,lineItem: ServiceOrderItems?,items_enabled:Boolean,itemsCount:Int,totalQty:Int,totalItemsQty:Int,jobname:String,order: ServiceOrder?) {
        this.title = title
        this.tag = tag
        this.lineItem = lineItem
        this.items_enabled = items_enabled
        this.delivered = if (lineItem != null) lineItem.delivered else false
        this.itemsCount = itemsCount
        this.totalQty = totalQty
        this.totalItemsQty = totalItemsQty
        this.jobname = jobname
        this.order = order
    }

    /**
     * A grouped title "5group" gives "5"; otherwise jobname "A1" and title "A15" give "5".
     */
    val palletNumber : String get() {
        if(isGroupedOrder)
            return title?.removeSuffix("group").toString()
        return title?.removePrefix(jobname).toString()
    }

    // For grouped orders: the distinct, non-empty job names of the order's items, comma-separated
    val groupSiblingOrderTitle : String get() {
        // Rows that are not grouped, and grouped rows with no order, fall through to palletNumber.
        if(isGroupedOrder){
            if(order != null){
             // Null job names are dropped, then duplicates, then empty names; items named "A", "",
             // "A", "B" give "A, B". A null item list gives "".
             return order?.getItemsWithoutDriverCode().let { items ->
                val jobTitles = items?.mapNotNull { it.job_name }?.distinct()
                jobTitles?.mapNotNull {  if (it.isNotEmpty()) {
                    it
                } else
                    null
                }?.joinToString(separator = ", ") ?: ""
            }
        }
        }

        return palletNumber
    }
}
