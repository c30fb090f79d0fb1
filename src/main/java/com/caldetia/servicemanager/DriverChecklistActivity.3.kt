package com.caldetia.servicemanager

import android.widget.BaseExpandableListAdapter
import android.widget.ExpandableListView
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.PalletDriverLineItemModel
import com.caldetia.servicemanager.model.ScheduledEvent
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderItems
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.room.entity.ScheduledStop
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DriverChecklistActivity : BaseActivity() {

    private var cacheData: CacheData? = null
    private lateinit var  customProgressDialog: CustomProgressDialog
    private var barcodesNumberList: ArrayList<String> = ArrayList()

    private var serviceOrderManager : ServiceOrderManager? = null
    private var expandableListAdapter: BaseExpandableListAdapter? = null
    private var titleArray: ArrayList<PalletDriverLineItemModel> = ArrayList()
    private var hashMap: HashMap<String, List<PalletDriverLineItemModel>> = HashMap()

    private var scheduledStops: ArrayList<ScheduledStop>? = null
    private var expandableListView: ExpandableListView? = null

    fun setPalletGroupCheckBoxOnClick(
        pallet_number: String,
        isChecked: Boolean,
        serviceOrder: ServiceOrder,
        lineItem: ServiceOrderItems?
    ) {
        // Nothing changes unless checking is enabled.
        if(enableChecking()) {
            val palletNumberList: MutableList<ServiceOrderItems> =
                serviceOrder.getLineItemsByPalletNumber(pallet_number)
            if (serviceOrder.getItemsWithPositiveQuantity() != null) {
                if (palletNumberList.size > 0) {
                    // A non-null line item toggles only that item. Otherwise every item on the
                    // pallet is toggled.
                    if (lineItem != null) {
                        if (isChecked) {
                            lineItem.driverChecked = true
                            // A checked item counts its full quantity and an unchecked one counts
                            // 0.
                            lineItem.checkedQuantity = lineItem.quantity
                            saveLineItemBuffer(lineItem)
                        } else {
                            lineItem.driverChecked = false
                            lineItem.checkedQuantity = 0
                            saveLineItemBuffer(lineItem)
                        }
                    } else {
                        if (isChecked) {
                            for (item in palletNumberList) {
                                item.driverChecked = true
                                item.driverChecked = true
                                item.checkedQuantity = item.quantity
                                saveLineItemBuffer(item)
                            }
                        } else {
                            for (item in palletNumberList) {
                                item.driverChecked = false
                                item.checkedQuantity = 0
                                saveLineItemBuffer(item)
                            }
                        }
                    }
                    // The order is saved after the item buffers. This step is skipped when no
                    // manager is set.
                    if (serviceOrderManager != null) {
                        serviceOrderManager!!.save(serviceOrder)
                    }
                }
            }
        }
    }

    private fun getPalletArray(): List<String> {
        val palletList = ArrayList<String>()
        //Get distinct pallet numbers from all order stops
        for (poNumber in scheduledStops!!){
            if (poNumber != null && poNumber.isOrder) {
                val serviceOrder = poNumber.getServiceOrder(this)

                val itemsWithPositiveQuantity = serviceOrder!!.getItemsWithPositiveQuantity()
                if (itemsWithPositiveQuantity != null) {
                    for (i in itemsWithPositiveQuantity.indices ) {
                        val valueItem = itemsWithPositiveQuantity[i]
                        if (valueItem != null) {
                            if (valueItem.pallet_number != null) {
                                if (!palletList.contains(valueItem.pallet_number)) {
                                    palletList.add(valueItem.pallet_number!!)
                                }
                            }
                        }
                    }
                }
            }
        }
        // Pallet numbers are strings, so this sort is lexicographic: "10", "9", "2" become "9",
        // "2", "10".
        return palletList.sortedDescending()
    }


    private fun setGroupOrderArray() {
        customProgressDialog.start(getString(R.string.dialog_updating))
        try {
            val titleOrderList = ArrayList<String>()
            val scheduledStopsNew = ArrayList<ScheduledStop>()
            // The dialog was started above, so it must be stopped on this early return.
            if(scheduledStops == null) {
                customProgressDialog.stop()
                return
            }
            for(stop in scheduledStops!!) {
                if (stop != null && stop.isOrder) {
                    // The order is cached on the stop because the row-building loop below reads
                    // stop.order and skips stops where it is null.
                    stop.order = stop.getServiceOrder(this) as ServiceOrder
                    // An order is listed only if it has items with positive quantity. For a
                    // repeated order number, the first stop is kept.
                    if(stop.order!!.getItemsWithPositiveQuantity().size>0 && !titleOrderList.contains(stop.order!!.number)){
                        titleOrderList.add(stop.order!!.number)
                        scheduledStopsNew.add(stop)
                    }
                } else {
                    // Reload events become groups only when the feature is enabled in the cached
                    // settings.
                    if(cacheData != null && cacheData!!.enableReloadEventFeature) {
                        if ((stop?.scheduledEvent as ScheduledEvent).reload_event) {
                            val scheduledEvent = stop?.scheduledEvent as ScheduledEvent
                            if (!titleOrderList.contains(scheduledEvent.id)) {
                                val id = scheduledEvent.id
                                if (id != null) {
                                    titleOrderList.add(id)
                                    scheduledStopsNew.add(stop)
                                }
                            }
                        }
                    }
                }
            }
            // Pallets come from every order stop, including orders dropped above. A pallet with no
            // matching items on an order yields no row.
            val palletArray = getPalletArray()
            //Clear caches first
            hashMap.clear()
            titleArray.clear()
            barcodesNumberList.clear()
            val items = ArrayList<String>()
            // titleOrderList and scheduledStopsNew are filled together, so index i refers to the
            // same order or event in both.
            for (i in 0 until titleOrderList.size) {
                val listData: MutableList<PalletDriverLineItemModel> = ArrayList<PalletDriverLineItemModel>()
                val key = titleOrderList[i]
                //For every group of orders create parent group.
                if(!hashMap.containsKey(key)){
                    hashMap.put(key+"group", listData)
                    // The group row's second value is its position in titleArray at insertion, so
                    // the first group gets "0". Its map key carries the "group" suffix so it stays
                    // apart from the per-pallet keys built from key plus pallet number.
                    titleArray.add(PalletDriverLineItemModel(key+"group", titleArray.size.toString(), true, key, scheduledStopsNew[i]))
                }
                // This walks every stop, not only the deduplicated ones, so each stop carrying
                // this order number adds its own pallet rows.
                for(stopIndex in 0 until scheduledStops!!.size) {
                    val stop = scheduledStops!![stopIndex]
                    if (stop != null && stop.isOrder && stop.order != null && stop.order!!.number.equals(key)) {
                        val itemsWithPositiveQuantity : ArrayList<ServiceOrderItems> = stop.order!!.getItemsWithPositiveQuantity()
                        for (j in 0 until palletArray.size) {
                            val listDataChild: MutableList<PalletDriverLineItemModel> = ArrayList<PalletDriverLineItemModel>()
                            // This is read before the pallet row is appended at the end of this
                            // loop, so it equals that row's index in titleArray. Every child of
                            // the pallet shares it.
                            val number : String = titleArray.size.toString()
                            var totalCheckedQuantity = 0
                            var totalQuantity = 0
                            for (k in itemsWithPositiveQuantity.indices) {
                                // An item belongs to this pallet row when its order number equals
                                // the key or appears in the order's description, and its pallet
                                // number equals the current pallet.
                                if ((itemsWithPositiveQuantity[k].order_number != null && itemsWithPositiveQuantity[k].order_number!!.equals(key) || (itemsWithPositiveQuantity[k].order_number != null && stop.order!!.description.contains(itemsWithPositiveQuantity[k].order_number!!))) && itemsWithPositiveQuantity[k].pallet_number != null && itemsWithPositiveQuantity[k].pallet_number!!.equals(palletArray[j])) {
                                    listDataChild.add(
                                        PalletDriverLineItemModel(
                                            key+palletArray[j],
                                            number,
                                            itemsWithPositiveQuantity[k],
                                            key,
                                            stop.order!!
                                        )
                                    )
                                    totalQuantity += itemsWithPositiveQuantity[k].quantityToBeShown()
                                    totalCheckedQuantity += itemsWithPositiveQuantity[k].quantity
                                    //Pallet and item number (serial number when SKU scan is enabled)
                                    barcodesNumberList.add((palletArray[j])+":"+(if (cacheData != null && cacheData!!.enable_sku_number_scan) itemsWithPositiveQuantity[k].serial_number else itemsWithPositiveQuantity[k].number))
                                }
                            }
                            if (listDataChild.size > 0) {
                                hashMap.put(key+palletArray[j], listDataChild)
                                titleArray.add(PalletDriverLineItemModel(key+palletArray[j], number, null, listDataChild.size, totalQuantity, totalCheckedQuantity, key, stop.order!!))
                            }
                        }
                    }
                }
            }

            // With no stops, the current adapter is invalidated against the emptied data instead
            // of a new one being created.
            if(scheduledStops!=null && scheduledStops!!.size==0) {
                titleArray.clear()
                hashMap.clear()
                if(expandableListAdapter!=null)
                    expandableListAdapter!!.notifyDataSetInvalidated()
                customProgressDialog.stop()
                return
            }

            //Now add the Adapter in UI thread.
            expandableListView?.setGroupIndicator(null);
            expandableListAdapter = GroupOrderAdapter(this@DriverChecklistActivity, titleArray, hashMap);
            CoroutineScope(Dispatchers.Main).launch {
                expandableListView?.setAdapter(getExpandableListAdapter())

                // This event fires when the children of the group has shown
                expandableListView?.setOnGroupExpandListener { groupPosition ->

                }

                // This event fires when the children of the group has hidden
                expandableListView?.setOnGroupCollapseListener { groupPosition ->

                }

                expandableListView?.setOnChildClickListener { parent, v, groupPosition, childPosition, id ->
                    false
                }
                getExpandableListAdapter()?.notifyDataSetInvalidated()
            }
            // This may run before the launched block has attached the adapter.
            customProgressDialog.stop()
        } catch (e: Exception) {
            customProgressDialog.stop()
            e.printStackTrace()
        }
    }

}
