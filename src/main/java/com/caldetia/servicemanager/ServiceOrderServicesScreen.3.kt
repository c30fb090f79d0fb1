package com.caldetia.servicemanager

import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.caldetia.servicemanager.model.ServiceOrder

class ServiceOrderServicesScreen : AppCompatActivity() {

    private var itemsLayout: LinearLayout? = null
    private var noItemsLayout: LinearLayout? = null
    private var searchText: String = ""

    private var checkAllLayout : LinearLayout? = null
    private var layout_check_addline : LinearLayout?= null
    private var searchIcon : ImageView? = null
    private var scanCodeEditText : EditText?= null

    private var searchViewGroup: RelativeLayout? = null
    private var serviceOrder: ServiceOrder? = null

    protected fun scheduleButtonClicked() {
        toStartActivity("com.caldetia.servicemanager.service_order_schedule")
    }

    /**
     * Leaves search mode by restoring the check-all and add-line rows and clearing both the stored
     * search text and the field.
     */
    private fun searchCancel() {
        checkAllLayout?.visibility = View.VISIBLE
        layout_check_addline?.visibility = View.VISIBLE
        searchText = ""
        getSearchEditText().setText(searchText)
        searchViewGroup?.visibility = View.GONE
        getSearchSelectedCountTv()?.visibility  = View.GONE
        searchIcon?.visibility = View.VISIBLE
        // With no items left to show, hide the lists instead of refreshing the adapter
        if (serviceOrder?.getItemsWithoutDriverCode()?.size == 0) {
            getSearchSelectedCountTv()?.visibility = View.GONE
            noItemsLayout?.visibility = View.GONE
            itemsLayout?.visibility = View.GONE
        } else {
            // A null order or a null item list also lands here, because a null size never equals
            // zero.
            setRefreshAdapter()
            scanCodeEditText?.requestFocus()
        }
    }

    fun hideSoftKeyboard() {
        // This only acts when some view holds focus, but the window token comes from the scan
        // field rather than from the focused view.
        if (getCurrentFocus() != null) {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(scanCodeEditText?.windowToken, 0)
        }
    }

}
