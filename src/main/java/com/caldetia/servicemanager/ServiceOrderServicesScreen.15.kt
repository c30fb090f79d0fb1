package com.caldetia.servicemanager

import android.app.Dialog
import android.content.Intent
import android.content.res.Resources
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.BaseExpandableListAdapter
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.caldetia.servicemanager.model.PalletLineItemModel
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderItems

class ServiceOrderServicesScreen : AppCompatActivity() {
    private var serviceOrder: ServiceOrder? = null
    private var cacheData: CacheData? = null

    private var order_id: String? = null
    private var noItemsLayout: LinearLayout? = null
    private var itemsLayout: LinearLayout? = null
    var expandableListView: ExpandableListView? = null
    private var expandableListAdapter: BaseExpandableListAdapter? = null
    lateinit var searchSelectedCountTv: TextView
    private var res: Resources? = null
    private var items_enabled = false

    private var orderNumber: String = ""
    private var jobName: String = ""
    private var barcodesNumberList = ArrayList<String>()
    private var titleArray = ArrayList<PalletLineItemModel>()
    private var hashMap = HashMap<String, List<PalletLineItemModel>>()
    private var searchText = ""
    private var groupSearchItemsList = ArrayList<ServiceOrderItems>()
    private var searchListStatus = HashMap<String, Boolean>()
    private var serviceOrderItemsList: java.util.ArrayList<ServiceOrderItems>? = ArrayList()

    private fun setRefreshAdapter(ignoreGroupCollapse: Boolean) {
        barcodesNumberList.clear()
        if(cacheData!=null && cacheData!!.enbleGroupedSiblingApp) {
            val groupingList: java.util.ArrayList<ServiceOrderItems> = serviceOrder?.itemsWithoutDriverCode?:ArrayList()
            val result = java.util.ArrayList<String>()
            // Nothing is rebuilt here. The old headers, visibility and expand state stay as they
            // were, while barcodesNumberList has already been emptied.
            if (groupingList.size == 0) {
                return
            }
            for (element in groupingList) {

                if (!result.contains(element.job_name)) {
                    result.add(element.job_name ?: "")
                }
            }

            var palletArray = getPalletArray()
            if(groupSearchItemsList.size>0){
                searchSelectedCountTv.visibility= View.VISIBLE
                searchSelectedCountTv?.text = "${groupSearchItemsList.size} items found"
            }
            else{
                searchSelectedCountTv.visibility= View.GONE
                searchSelectedCountTv?.text = ""
            }

            // With no search hits the job names are dropped, so no group header is built below.
            if(groupSearchItemsList.size==0){
                searchSelectedCountTv?.visibility= View.GONE
                noItemsLayout?.visibility= View.VISIBLE
                itemsLayout?.visibility= View.GONE
                result.clear()
            }
            else{
                searchSelectedCountTv?.visibility= View.VISIBLE
                noItemsLayout?.visibility= View.GONE
                itemsLayout?.visibility= View.VISIBLE
            }
            for (element in groupSearchItemsList) {
                if (!result.contains(element.job_name)) {
                    result.add(element.job_name ?: "")
                }
            }
            hashMap.clear()
            titleArray.clear()

            var subTitleArray = java.util.ArrayList<PalletLineItemModel>()
            if ((groupSearchItemsList.size != 0) && result.size != 0) {

                // Only the first job name becomes the parent, so every pallet header and child
                // list below is keyed under it.
                val parentReference = result[0]
                val list = java.util.ArrayList<PalletLineItemModel>()
                if (!hashMap.containsKey(parentReference)) {
                    // The group header's key ends in "group" and has an empty child list, so it
                    // cannot collide with a parent-plus-pallet key.
                    hashMap["${parentReference}" + "group"] = list
                    titleArray.add(
                        PalletLineItemModel(
                            "${parentReference}" + "group",
                            "${titleArray.size}",
                            true,
                            "${parentReference}",
                            serviceOrder
                        )
                    )
                }

                var index = 0
                while (index < palletArray.size) {
                    subTitleArray = java.util.ArrayList()
                    // Captured before the pallet header is added, so it is that header's position
                    // in titleArray. After the group header, the first pallet with items gets "1",
                    // the next "2".
                    val subTitle = "${titleArray.size}"
                    var groupSubTotal = 0
                    var verifiedTotal = 0
                    for (element in groupSearchItemsList) {
                        if (element.pallet_number != null && element.pallet_number == palletArray[index]) {
                            subTitleArray.add(
                                PalletLineItemModel(adapterKey = "${parentReference}" + palletArray[index],
                                    labelCountNo = subTitle,
                                    serviceOrderItems = element,
                                    item_enabled = items_enabled,
                                    "${parentReference}",
                                    serviceOrder)
                            )
                            groupSubTotal += element.quantityToBeShown()
                            verifiedTotal += element.quantityToBeShown()
                            // Each entry is "pallet:code". For pallet "P1" and item number "123"
                            // it is "P1:123". Serial numbers are used instead when SKU scanning is
                            // enabled.
                            barcodesNumberList.add(
                                "${palletArray[index]}" + ":" +
                                        if (cacheData != null && cacheData!!.enable_sku_number_scan) element.serial_number else element.number
                            )
                        }
                    }
                    // Pallets with no matching search items get no header and no child list.
                    if (subTitleArray.size > 0) {
                        hashMap["${parentReference}" + "${palletArray[index]}"] = subTitleArray
                        titleArray.add(
                            PalletLineItemModel(
                                "${parentReference}" + "${palletArray[index]}",
                                subTitle,
                                null,
                                items_enabled,
                                subTitleArray.size, groupSubTotal,
                                verifiedTotal, "${parentReference}", serviceOrder
                            )
                        )
                    }
                    index++
                }
            }

        }else{
            var palletArray = getPalletArray()
            hashMap.clear()
            titleArray.clear()
            var itemArray = java.util.ArrayList<PalletLineItemModel>()

            // This count text is cleared again further down whenever there is no search text.
            searchSelectedCountTv?.text = "${serviceOrderItemsList?.size} items found"
            if(serviceOrderItemsList?.size==0){
                searchSelectedCountTv?.visibility= View.GONE
                noItemsLayout?.visibility= View.VISIBLE
                itemsLayout?.visibility= View.GONE
            }
            else{
                searchSelectedCountTv?.visibility= View.VISIBLE
                noItemsLayout?.visibility= View.GONE
                itemsLayout?.visibility= View.VISIBLE
            }

            var index: Int
            var pIdArr: MutableList<String> = java.util.ArrayList()
            val tempServiceItems = serviceOrderItemsList
            if (tempServiceItems != null) {
                for (palletIndex in palletArray.indices) {
                    // Each pallet gets its own child list in the adapter map
                    itemArray = java.util.ArrayList()
                    // Always equal to palletIndex; the header label is the pallet's position in
                    // palletArray.
                    index = palletIndex
                    var subTotal = 0
                    var verifiedTotal = 0
                    for (i in tempServiceItems.indices) {
                        if (serviceOrderItemsList?.get(i)?.pallet_number == palletArray[index]) {
                            itemArray.add(
                                PalletLineItemModel(palletArray[index],index.toString(),serviceOrderItemsList?.get(i), items_enabled, serviceOrder))
                            subTotal += serviceOrderItemsList?.get(i)?.quantityToBeShown() ?: 0
                            verifiedTotal += serviceOrderItemsList?.get(i)?.quantityToBeShown() ?: 0
                            barcodesNumberList.add(
                                "${palletArray[index]}" + ":" +
                                        if (cacheData != null && cacheData!!.enable_sku_number_scan) serviceOrderItemsList?.get(i)?.serial_number else serviceOrderItemsList?.get(i)?.number)
                        }
                    }
                    // Unlike the grouped branch, every pallet gets a header here, even one with
                    // zero items.
                    hashMap[palletArray[palletIndex]] = itemArray
                    titleArray.add(
                        PalletLineItemModel(
                            palletArray[index], index.toString(), null, items_enabled,
                            itemArray.size, subTotal, verifiedTotal, serviceOrder
                        )
                    )
                }
            }
        }

        if(searchText.isEmpty()){
            searchSelectedCountTv?.text = ""
        }
        // With no search text, expanded groups are first collapsed unless ignoreGroupCollapse is
        // set. searchListStatus then decides the final state: only groups whose string form maps
        // to true end up expanded.
        for (i in (0 until (expandableListAdapter?.getGroupCount() ?: 0))) {
            if(searchText.isEmpty()) {
                if (expandableListView != null && expandableListView!!.isGroupExpanded(i) && (ignoreGroupCollapse == false)) {
                    expandableListView?.collapseGroup(i)
                }
            }
            if (searchListStatus["${expandableListAdapter?.getGroup(i)}"] == true){
                expandableListView?.expandGroup(i)
            }
            else{
                expandableListView?.collapseGroup(i)
            }
        }
        // hashMap and titleArray were rebuilt in place, so the adapter is invalidated to redraw
        // from the current contents.
        expandableListAdapter?.notifyDataSetInvalidated()
    }

    private fun renderItems1() {
        try {
            barcodesNumberList = ArrayList()
            var titleEntries = ArrayList<String>()
            // This local list shadows the titleArray field, so the field is left untouched here.
            var titleArray = ArrayList<Any>()
            var result = java.util.ArrayList<String>()

            val serviceOrderItemsList = this.serviceOrderItemsList
            if (serviceOrderItemsList != null) {
                for (i in serviceOrderItemsList.indices) {
                    if (!result.contains(serviceOrderItemsList[i].job_name)) {
                        // orderNumber and jobName come from the first item of each new job name
                        // whose order_id matches, compared case-insensitively. A later matching
                        // job overwrites them.
                        if (serviceOrderItemsList[i].order_id.equals(order_id, ignoreCase = true)) {
                            orderNumber = "${serviceOrderItemsList[i].order_number}"
                            jobName = "${serviceOrderItemsList[i].job_name}"
                        }
                        // Items with a null job_name never become a header.
                        serviceOrderItemsList[i].job_name?.let { result.add(it) }
                    }
                }
            }

            // Each job name is followed by the items belonging to it
            for (pIdx in result.indices) {
                titleArray.add(result[pIdx])
                // barcodesNumberList mixes job names with item codes, in the same order as
                // titleArray.
                barcodesNumberList.add(result[pIdx])
                if (serviceOrderItemsList != null) {
                    var index = 0
                    while (index < serviceOrderItemsList.size) {
                        if (serviceOrderItemsList[index].job_name.equals(
                                result[pIdx],
                                ignoreCase = true
                            )
                        ) {
                            titleArray.add(serviceOrderItemsList[index])
                            if (cacheData != null && cacheData!!.enable_sku_number_scan) {
                                serviceOrderItemsList[index].serial_number?.let { barcodesNumberList.add(it) }
                            } else {
                                serviceOrderItemsList[index].number?.let { barcodesNumberList.add(it) }
                            }
                        }
                        index++
                    }
                }
            }
            setGroupOrderArray()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (ex: Exception) {
        }
    }

    private fun detailsButtonClicked() {
        toStartActivity("com.caldetia.servicemanager.service_order_detail")
    }

    private fun notesButtonClicked() {
        toStartActivity("com.caldetia.servicemanager.service_order_description")
    }

    private fun imagesButtonClicked() {
        toStartActivity("com.caldetia.servicemanager.service_order_images")
    }

    private fun paymentButtonClicked() {
        toStartActivity("com.caldetia.servicemanager.payment_list")
    }

    private fun toStartActivity(action: String) {
        // Does nothing when no order is loaded. Otherwise this screen finishes after starting the
        // next one, so it is not left behind it.
        if (serviceOrder != null) {
            val i = Intent(action)
            i.putExtra("order_id", serviceOrder?.id)
            startActivity(i)
            finish()
        }

    }

    fun backButtonClicked() {
        if (cacheData == null) {
            // Makes sure cacheData holds the shared instance before the screen closes.
            cacheData = CacheData.getInstance()
        }

        finish()
    }

    fun refreshButtonClicked() {
        loadData()
    }

    private fun badSessionLogout() {
        // Assumes the application object is a CacheData; any other application class makes this
        // cast throw.
        if ((this.applicationContext as CacheData).tabManager != null) {
            (this.applicationContext as CacheData).tabManager?.logout()
        }
    }

    private fun clearOldSignatureButtonClicked() {
        val dialog: Dialog =
            Dialog(this@ServiceOrderServicesScreen, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.double_button_dialog_with_close)
        // Together with the key listener below, which swallows BACK, only the dialog's own buttons
        // can close it.
        dialog.setCancelable(false)
        val yesBtn: Button = dialog.findViewById(R.id.positiveButton) as Button
        val noBtn: Button = dialog.findViewById(R.id.negativeButton) as Button
        val title: TextView = dialog.findViewById(R.id.titleTextView) as TextView
        val message: TextView =
            dialog.findViewById(R.id.messageTextView) as TextView
        val closeBtn: ImageButton = dialog.findViewById(R.id.close_btn) as ImageButton
        title.text = res?.getString(R.string.edit_line_items_dialog_title)
        message.text = res?.getString(R.string.edit_line_items_dialog_clear_message)
        yesBtn.setOnClickListener(View.OnClickListener {
            // Dismiss failures are ignored so that clearSignature still runs.
            try {
                dialog.dismiss()
            } catch (e: Exception) {
            }
            clearSignature()
        })
        noBtn.setOnClickListener(View.OnClickListener {
            try {
                dialog.dismiss()
            } catch (e: Exception) {
            }
        })
        closeBtn.setOnClickListener(View.OnClickListener {
            try {
                dialog.dismiss()
            } catch (e: Exception) {
            }
        })
        dialog.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                true
            } else false
        }
        try {
            // show can fail if the activity window is already gone; the failure is only logged.
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
