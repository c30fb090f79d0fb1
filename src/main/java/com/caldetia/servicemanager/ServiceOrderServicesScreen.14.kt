package com.caldetia.servicemanager

import android.widget.BaseExpandableListAdapter
import android.widget.EditText
import android.widget.ExpandableListView
import androidx.appcompat.app.AppCompatActivity
import com.caldetia.servicemanager.model.PalletLineItemModel
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderItems

class ServiceOrderServicesScreen : AppCompatActivity() {

    private var skuCode: EditText? = null
    private var description: EditText? = null
    private var cacheData: CacheData? = null
    private var orderNumber = ""
    private var jobName = ""
    private var barcodesNumberList = ArrayList<String>()


    private var hashMap = HashMap<String?, List<PalletLineItemModel>>()
    private var titleArray = arrayListOf<PalletLineItemModel>()


    private var expandableListAdapter: BaseExpandableListAdapter? = null
    var expandableListView: ExpandableListView? = null


    private var serviceOrder: ServiceOrder? = null
    private var order_id: String? = null
    private var searchText = ""
    private var items_enabled = false


    private fun renderItems() {
        try {
            barcodesNumberList = ArrayList()
            var itemsList: ArrayList<Array<ServiceOrderItems?>>
            itemsList = arrayListOf()
            val jobNames = ArrayList<String?>()
            val arrayList = ArrayList<ArrayList<Any?>>()
            val serviceOrderItemsList: ArrayList<ServiceOrderItems> = this.serviceOrder?.getItemsWithoutDriverCode() ?: ArrayList()
            for (index in 0 until serviceOrderItemsList.size) {
                if (!jobNames.contains(serviceOrderItemsList[index].job_name)) {
                    // Only the first item seen for each job name is checked, so orderNumber and
                    // jobName come from the last such item whose order id matches.
                    if (serviceOrderItemsList[index]?.order_id.equals(order_id, ignoreCase = true)) {
                        orderNumber = serviceOrderItemsList[index]?.order_number.toString() + ""
                        jobName = serviceOrderItemsList[index]?.job_name.toString() + ""
                    }
                    if (serviceOrderItemsList[index].job_name != null) {
                        jobNames.add(serviceOrderItemsList[index].job_name)
                    }
                }

            }
            for (index in 0 until jobNames.size) {
                val dataList = ArrayList<Any?>()
                dataList.add(jobNames[index])

                for (serviceIndex in 0 until serviceOrderItemsList.size) {
                    if (serviceOrderItemsList[serviceIndex]?.job_name.equals(jobNames[index], ignoreCase = true)) {
                        dataList.add(serviceOrderItemsList[serviceIndex])
                    }
                }
                arrayList.add(dataList)


            }

            this.serviceOrderItemsList = this.serviceOrder?.getItemsWithoutDriverCode()

            this.serviceOrderItemsList?.let { it ->
                it.indices.forEach {
                    val currentIndex = this.serviceOrderItemsList?.get(it)
                    // Scan mode picks the serial number or the plain number. Null values are left
                    // out.
                    if (cacheData?.enable_sku_number_scan == true) {
                        var iSNO = currentIndex?.serial_number
                        if (iSNO != null)
                            barcodesNumberList.add(iSNO)
                    }
                    else{
                        var iSNO = currentIndex?.number
                        if (iSNO != null)
                            barcodesNumberList.add(iSNO)
                    }

                }
            }
            // The flag selects grouped or flat layout. Both rebuild hashMap, titleArray and
            // barcodesNumberList from scratch.
            if (cacheData?.enbleGroupedSiblingApp == true) {
                setGroupOrderArray()
            } else {
                setOrderArray()
            }

        } catch (ne: NullPointerException) {
            ne.printStackTrace()
        } catch (ex: Exception) {
        }
    }

    private fun getPalletArray(): List<String> {
        val palletsArray  = arrayListOf<String>()
        groupSearchItemsList?.clear()
        this.serviceOrderItemsList = this.serviceOrder?.getItemsWithoutDriverCode()
        val serviceOrderItemsList = if (searchText.isEmpty())
            this.serviceOrderItemsList
        else {
            // Case-insensitive prefix match on serial number or description. This replaces both
            // serviceOrderItemsList and groupSearchItemsList.
            this.serviceOrderItemsList?.filter { (it.serial_number?.startsWith(searchText,true) == true || it.description?.startsWith(searchText,true) == true) } as ArrayList<ServiceOrderItems>?
        }
        if(serviceOrderItemsList != null)
        {
            this.groupSearchItemsList = serviceOrderItemsList!!
        }


        serviceOrderItemsList?.let { array -> array.indices
            .forEach {
                val pallet = array[it]?.pallet_number
                if(pallet != null && !palletsArray!!.contains(pallet))
                {
                    palletsArray.add(pallet)
                }
            }
        }
        this.serviceOrderItemsList = serviceOrderItemsList
        // Distinct pallet numbers, compared as text in descending order. Example: "2", "10", "9"
        // give "9", "2", "10". Items with a null pallet are never listed.
        return palletsArray.sortedDescending()

    }
    private fun setOrderArray() {
        val pallets = getPalletArray()
        hashMap.clear()
        titleArray.clear()

        val groupIdX=ArrayList<String?>()
        val groupNamesX=ArrayList<String?>()


        // Entries added by renderItems are replaced here by "pallet:value" entries. A null value
        // is written as the text null, for example "P1:null".
        barcodesNumberList.clear()
        val serviceOrderItemsList = if (searchText.isEmpty())
            this.serviceOrderItemsList
        else {
            // This filters the list already narrowed by getPalletArray, so an item must pass both
            // the prefix match there and this substring match.
            this.serviceOrderItemsList?.filter { (it.skuCode?.contains(searchText,true) == true || it.description?.contains(searchText,true) == true) } as ArrayList<ServiceOrderItems>?
        }

        serviceOrderItemsList?.let { serviceOrderItemsList ->
            pallets.indices.forEach {
                val data = ArrayList<PalletLineItemModel>()
                var qtyShipped = 0
                var qtyOrdered = 0
                serviceOrderItemsList.indices.forEach{ soiIndex ->
                    val soi = serviceOrderItemsList[soiIndex]
                    if (soi?.pallet_number == pallets[it]) {
                        data.add(PalletLineItemModel(pallets[it], (it.toString() + ""), serviceOrderItemsList[soiIndex], items_enabled, this.serviceOrder))
                        // Both totals add the same quantity, so shipped and ordered are always
                        // equal.
                        qtyShipped += soi?.quantityToBeShown() ?: 0
                        qtyOrdered += soi?.quantityToBeShown() ?: 0

                        if (cacheData?.enable_sku_number_scan == true) {
                            barcodesNumberList.add("${pallets[it]}:${soi?.serial_number}")
                        } else {
                            barcodesNumberList.add("${pallets[it]}:${soi?.number}")
                        }
                    }
                }

                hashMap[pallets[it]] = data
                // A pallet with no matching items still gets a title with zero counts. Grouped
                // mode skips such pallets instead.
                titleArray.add(PalletLineItemModel(pallets[it], (it.toString() + ""), null, items_enabled, data.size!!, qtyShipped, qtyOrdered!!, this.serviceOrder))

            }
        }

        expandableListView?.setGroupIndicator(null)
        expandableListAdapter = ServiceOrderServicesScreenSetOrderArray3(this, titleArray, hashMap)
        expandableListView?.setAdapter(expandableListAdapter)

        expandableListView?.setOnGroupExpandListener { }
        expandableListView?.setOnGroupCollapseListener { }
        // Returning false lets the list handle child clicks in its default way.
        expandableListView?.setOnChildClickListener { parent, v, groupPosition, childPosition, id ->
            false
        }
        updateItemsChecked()

    }
    private var groupSearchItemsList: ArrayList<ServiceOrderItems>? = arrayListOf()
    private var serviceOrderItemsList: ArrayList<ServiceOrderItems>? = arrayListOf()
    private fun setGroupOrderArray() {

        val items = this.serviceOrder?.getItemsWithoutDriverCode() ?: ArrayList()

        val groupNamesX=ArrayList<String>()
        for (item in items) {
            if (!groupNamesX.contains(item.job_name)) {
                groupNamesX.add(item.job_name ?: "")
            }
        }
        val pallets = getPalletArray()
        // Returns only after getPalletArray has already updated the search fields. groupNamesX[0]
        // below needs at least one item.
        if(items.isEmpty()) return
        barcodesNumberList.clear()
        hashMap.clear()
        titleArray.clear()

        val subItemPosition = ArrayList<Int>()
        // Only the first job name is used, and every pallet is titled under it. Keys join name and
        // pallet, for example "JobA" + "P3" gives "JobAP3".
        val groupReferenceName = groupNamesX[0]
        // Pallet per group
        var data = ArrayList<PalletLineItemModel>()

        // hashMap was cleared just above, so this check always passes and the job header is always
        // the first title, with index "0".
        if(!hashMap.containsKey("$groupReferenceName")) {
            hashMap["$groupReferenceName" + "group"] = data

            titleArray.add(PalletLineItemModel("$groupReferenceName" + "group", titleArray.size.toString(), true, groupReferenceName, this.serviceOrder))
        }
        pallets.indices.forEach {
            // Each pallet gets a new list, so the header's list from above stays empty.
            data = ArrayList()
            var qtyShipped = 0
            var qtyOrdered = 0
            // The index is the title's own position in titleArray, taken before the pallet title
            // is added. Example: header at 0, so the first non-empty pallet gets "1".
            val subItemCurrentIndex = titleArray.size.toString()
            // Pallets come from the search-filtered list, but each pallet's children come from the
            // full list, so every item on a matching pallet is shown.
            items.forEach { soi ->
                if (soi.pallet_number!= null && soi.pallet_number == pallets[it]) {
                    data.add(PalletLineItemModel("$groupReferenceName" + pallets[it], subItemCurrentIndex, soi, items_enabled, groupReferenceName, this.serviceOrder))
                    qtyShipped += soi.quantityToBeShown()
                    qtyOrdered += soi.quantityToBeShown()

                    if (cacheData?.enable_sku_number_scan == true) {
                        barcodesNumberList.add("${pallets[it]}:${soi?.serial_number}")
                    } else {
                        barcodesNumberList.add("${pallets[it]}:${soi?.number}")
                    }
                }
            }

            if (data.size > 0) {
                hashMap["$groupReferenceName" + pallets[it]] = data

                titleArray.add(PalletLineItemModel("$groupReferenceName" + pallets[it], subItemCurrentIndex, null, items_enabled, data.size!!, qtyShipped, qtyOrdered!!, groupReferenceName, this.serviceOrder))

            }
        }
        expandableListView?.setGroupIndicator(null)
        expandableListAdapter = ServiceOrderServicesScreenSetGroupOrderArray3(this, titleArray, hashMap)
        expandableListView?.setAdapter(expandableListAdapter)

        expandableListView?.setOnGroupExpandListener { }
        expandableListView?.setOnGroupCollapseListener { }
        expandableListView?.setOnChildClickListener { parent, v, groupPosition, childPosition, id ->
            false
        }


        updateItemsChecked()

    }
}
