package com.caldetia.servicemanager

import android.view.View
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.caldetia.servicemanager.model.CombinedCustomFields
import com.caldetia.servicemanager.model.ServiceOrder

public class ServiceOrderDetailScreen : ServiceOrderBase() {
    private var codDetailAdapter: CodDetailAdapter? = null
    private var codRecyclerView: RecyclerView? = null
    private var cod_detail_layout: LinearLayout? = null
    private var paymentNotesRow: TableRow? = null
    private var paymentTypeRow: TableRow? = null
    private fun addCodDetail() {
        findViewById<LinearLayout>(R.id.cod_detail_layout).also { cod_detail_layout = it }?.setVisibility(View.VISIBLE)
        if (paymentNotesRow != null) paymentNotesRow!!.setVisibility(View.GONE)
        if (paymentTypeRow != null) paymentTypeRow!!.setVisibility(View.GONE)
        val thisOrder: ServiceOrder? = getServiceOrder()
        // The adapter is null when the order or its list is null, and the list then shows no rows.
        codDetailAdapter = thisOrder?.let { it.codTransactiosnList?.let { CodDetailAdapter(this@ServiceOrderDetailScreen, it) } }
        val layoutManager = LinearLayoutManager(this@ServiceOrderDetailScreen, LinearLayoutManager.VERTICAL, false)
        codRecyclerView?.visibility = View.VISIBLE
        codRecyclerView?.layoutManager = layoutManager
        codRecyclerView?.adapter = codDetailAdapter
        codRecyclerView?.addItemDecoration(DividerItemDecoration(baseContext, layoutManager.orientation))
        codRecyclerView?.invalidate()
        val totalCodAmount = findViewById<TextView>(R.id.total_cod_text)
        val totalCodCollectedAmount = findViewById<TextView>(R.id.total_cod_collected_text)
        val currencyString = getCacheData()?.currencyFormat
        // A null cod is printed as "null" instead of throwing. The "%.2f" format uses the default
        // locale, so the decimal separator may be a comma. A null currencyFormat is also prepended
        // as "null".
        val codAmount = String.format("%.2f", getServiceOrder()?.cod?.toDouble())
        totalCodAmount.text = currencyString + codAmount
        val collectedCurrencyString = getCacheData()?.currencyFormat
        val codCollected = String.format("%.2f", getServiceOrder()?.cod_collected_amount)
        totalCodCollectedAmount.text = collectedCurrencyString + codCollected
    }

    private fun getAddressPrecision(precision: String): String? {
        // Matching ignores case. Any other text, including an empty string, maps to low
        // confidence.
        val precisionText = if (precision.equals("Address Resolved", ignoreCase = true)) {
            getString(R.string.address_precision_resolved)
        } else if (precision.equals("Zip Code Mismatch", ignoreCase = true)) {
            getString(R.string.address_precision_zip_mismatch)
        } else if (precision.equals("Manually Overridden", ignoreCase = true)) {
            getString(R.string.address_precision_manually_overridden)
        } else {
            getString(R.string.address_precision_low_confidence)
        }
        return precisionText
    }

    private fun getTotalDeliveredItemCount(): CharSequence? {
        var totalDeliverdItems = 0
        val items = getServiceOrder()?.items
        if (items != null) {
            for (item in items) {
                // A delivered item adds its delivered quantity. Otherwise only a positive shown
                // quantity counts, so negative (picked) quantities are skipped.
                if (item.delivered && item.deliveredQuantity >= 0) {
                    totalDeliverdItems += item.deliveredQuantity
                } else if (item.quantityToBeShown() > 0) {
                    totalDeliverdItems += item.quantityToBeShown()
                }
            }
        }
        return totalDeliverdItems.toString()
    }

    private fun getTotalPickedItemCount(): CharSequence? {
        var totalPickedItems = 0
        val items = getServiceOrder()?.items
        if (items != null) {
            for (item in items) {
                // Picked quantities are stored as non-positive values, so they are subtracted
                if (item.delivered && item.deliveredQuantity <= 0) {
                    // Subtracting a non-positive value makes the total positive; a quantity of -3
                    // adds 3.
                    totalPickedItems -= item.deliveredQuantity
                } else if (item.quantityToBeShown() < 0) {
                    totalPickedItems -= item.quantityToBeShown()
                }
            }
        }
        return totalPickedItems.toString()
    }

    private fun checkIfListSizeisOdd(customFieldsArrayList: ArrayList<CombinedCustomFields>): Boolean {
        // An empty list counts as even.
        val listSize = customFieldsArrayList.size % 2 != 0
        return listSize
    }

    private fun getFormattedPhoneString(phone: String?): String? {
        // Expects at least 6 characters, because substring(0, 3) and substring(3, 6) throw on
        // anything shorter. "5551234567" becomes "(555)123-4567". Characters between index 6 and
        // the last four are dropped, and a null phone gives "(null)null-null".
        val phoneSubString = phone?.substring(Math.max(phone.length - 4, 0))
        val areaCode = phone?.substring(0, 3)
        val phoneFirst3 = phone?.substring(3, 6)
        return "($areaCode)$phoneFirst3-$phoneSubString"
    }
}
