package com.caldetia.servicemanager

import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderItems
import com.caldetia.servicemanager.model.ServiceOrderManager

class ServiceOrderServicesScreen : AppCompatActivity() {
    private var cacheData: CacheData? = null
    private lateinit var customProgressDialog: CustomProgressDialog

    private var serviceOrder: ServiceOrder? = null
    private var serviceOrderManager: ServiceOrderManager? = null
    private var serviceOrderItemsList = arrayListOf<ServiceOrderItems>()

    private var checkAllTextView: TextView? = null
    private var selectallitemsText: TextView? = null
    private var addLineItemButton: Button? = null
    private var acceptButton: Button? = null
    private var clearOldSignatureButton: Button? = null
    private var currentSignatureSection: LinearLayout? = null
    private var checkAllCheckbox: CheckBox? = null
    private var items_enabled = false

    private var imageReceiver: ImageReceiver? = null

    private var sonimBroadcastReceiver: SonimScanBroadcastReceiver? = null
    private var zebraBroadcastReceiver: ZebraScanBroadcastReceiver? = null
    private var scanButton: Button? = null
    private var layout_check_addline: LinearLayout? = null

    /**
     * clear the signature section
     */
    private fun clearSignature() {
        currentSignatureSection?.visibility = View.GONE

        acceptButton?.visibility = View.VISIBLE

        clearOldSignatureButton?.visibility = View.GONE

        //set up the accept button layout, with or without the scan button
        if (cacheData?.enableMobileBarcode == true) {
            scanButton?.visibility = View.VISIBLE
            // Accept button size depends on whether the scan button shares its row.
            val layoutParams = LinearLayout.LayoutParams(
                    resources.getDimension(R.dimen.line_btn_width).toInt(),
                    resources.getDimension(R.dimen.line_btn_height).toInt())
            layoutParams.gravity = Gravity.CENTER
            acceptButton?.layoutParams = layoutParams
        } else {
            val layoutParams = LinearLayout.LayoutParams(
                    resources.getDimension(R.dimen.line_btn_witoutscan_width).toInt(),
                    resources.getDimension(R.dimen.line_btn_witoutscan_height).toInt())
            layoutParams.gravity = Gravity.CENTER
            acceptButton?.layoutParams = layoutParams
        }

        if (cacheData?.routeStarted == true) {
            if (cacheData?.addLineItemEnable == true) {
                addLineItemButton?.visibility = View.VISIBLE
            }
            checkAllCheckbox?.visibility = View.VISIBLE
            selectallitemsText?.visibility = View.VISIBLE
            layout_check_addline?.visibility = View.VISIBLE
        }

        // Runs after the route check so this setting wins over the VISIBLE set above; INVISIBLE
        // still keeps their space in the layout.
        if (cacheData?.disableCheckAllItems == true) {
            checkAllCheckbox?.visibility = View.INVISIBLE
            checkAllTextView?.visibility = View.INVISIBLE
        }
        // Items are re-enabled and the empty signatureUrl saved before redrawing, so renderItems
        // sees the cleared state.
        items_enabled = true
        serviceOrder?.signatureUrl = ""
        serviceOrderManager?.save(serviceOrder)
        renderItems()
    }

    /**
     * destroy receiver when activity closes
     */
    override fun onDestroy() {
        super.onDestroy()
        // All calls share one try, so the first exception skips every call after it.
        try {
            customProgressDialog.stop()
            unregisterReceiver(imageReceiver)
            unregisterReceiver(sonimBroadcastReceiver)
            unregisterReceiver(zebraBroadcastReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Counts String entries before pos, e.g. ["A", item, "B", item] with pos 3 gives 2. pos must
     * lie between 0 and list.size, or list[i] throws.
     */
    fun getPostionValue(list: ArrayList<Any>,
                        pos: Int): Int {
        var count = 0
        for (i in 0 until pos) {
            if (list[i] is String) {
                count += 1
            }
        }
        return count
    }

    /**
     * Returns the index of the first item whose item_id matches; with no match or an empty list it
     * returns 0, the same as a match on the first item.
     */
    fun getPositionByItemID(item_id: String?): Int {
        for (i in serviceOrderItemsList.indices) {
            if (serviceOrderItemsList[i].item_id == item_id) {
                return i
            }
        }
        return 0
    }
}
