package com.caldetia.servicemanager

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderItems
import com.caldetia.servicemanager.model.ServiceOrderManager

class ServiceOrderServicesScreen : AppCompatActivity() {

    private lateinit var skuCode: EditText
    private lateinit var description: EditText
    private var cacheData: CacheData? = null
    private var serviceOrder: ServiceOrder? = null
    private var serviceOrderId: String? = null
    private var serviceOrderManager: ServiceOrderManager? = null
    private var serviceOrderItemsList: ArrayList<ServiceOrderItems>? = ArrayList()
    private var items_enabled = false
    private var startRouteInterface: StartRouteInterface? = null

    private var headerTitle: TextView? = null
    private var searchLayout: RelativeLayout? = null
    private var listviewLayout: RelativeLayout? = null

    /**
     * Opens the notes for one item of an order handed in by the caller, finding the row by item id
     * rather than by a fixed list position.
     */
    inner class DeliveredQuantityClickListener1(
        private val item_id: String?,
        private val order: ServiceOrder?
    ) : View.OnClickListener {
        private var serviceOrderItems: ServiceOrderItems? = null

        override fun onClick(view: View) {
            // Previous customer orders are read-only, so the click is ignored before any state is
            // touched.
            if (Utils.isCustomerPreviousOrder()) {
                return
            }

            // The activity-wide order and item list are replaced before the route check, so they
            // change even when the click stops at the route dialog.
            serviceOrder = order
            serviceOrderItemsList = serviceOrder?.itemsWithoutDriverCode
            val position = getPositionByItemID(item_id)
            Log.d("", "==========      Inside click======= ")

            val cacheData = getCacheData()
            // Items can only be edited once the route is started. Otherwise the start-route dialog
            // is shown and nothing else happens.
            if (cacheData != null && !cacheData.getRouteStarted()) {
                Utils.showRouteDialog(
                    this@ServiceOrderServicesScreen,
                    resources.getString(R.string.route_not_started_title), resources.getString(
                        R.string.want_to_start_route
                    ), false,
                    startRouteInterface
                )
                return
            }

            if (serviceOrder != null) {
                // A null item list counts as size 0, so no row is opened. This also stops a
                // position past the end of the list.
                if (serviceOrderItemsList?.size ?: 0 > position) {
                    serviceOrderItems = if (serviceOrderItemsList != null) serviceOrderItemsList!!.get(
                        position
                    ) else null

                    if (items_enabled) {
                        if (serviceOrderItems != null) {
                            addNotesButtonClicked(view.context, position)
                        }
                    }
                }
            }
        }
    }

    /**
     * Closes the item editor. The checked items are saved and the list is redrawn before the
     * keyboard and the layouts are dealt with.
     */
    inner class CustomListener1(
        var number: EditText,
        private val dialog: Dialog,
        var skuCode: EditText?,
        var description: EditText?,
        var quantity: EditText,
        var position: Int,
        val editType: String,
        var amount: EditText
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            updateItemsChecked()
            setRefreshAdapter()

            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The keyboard is hidden using the SKU field's window token, so it closes even when
            // another field had focus.
            imm.hideSoftInputFromWindow(skuCode?.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS)

            // When the list panel is open, closing steps back to the search panel and its header
            // text and leaves the dialog open. Only otherwise is the dialog cancelled.
            if (getListviewLayout() != null && getListviewLayout()?.getVisibility() == View.VISIBLE) {
                getListviewLayout()?.setVisibility(View.GONE)
                if (getSearchLayout() != null) {
                    getSearchLayout()?.setVisibility(View.VISIBLE)
                }
                if (getHeaderTitle() != null) {
                    getHeaderTitle()?.setText(getHeaderText())
                }
            } else {
                dialog.cancel()
            }
        }
    }

    inner class DelayedDropDownAdapter(
        context: Context, textViewResourceId: Int,
        var items: List<String>,
        var selectedItem: Int,
        var returncode: Spinner,
        var onSelect: (Int) -> Unit,
    ) : ArrayAdapter<String>(
        context,
        textViewResourceId, items
    ), View.OnClickListener {

        fun refresh(items: List<String>) {
            this.items = items
            this.notifyDataSetChanged()
        }

        /**
         * The count comes from this adapter's own items, so refresh() and the click handler can
         * swap the list in place.
         */
        override fun getCount(): Int {
            return items.size
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            @SuppressLint("ViewHolder") var convertView = convertView
            if (convertView == null) {
                val inflater =
                    this@ServiceOrderServicesScreen.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                convertView = inflater.inflate(R.layout.custom_dropdown_dialog_row, null)
            }
            val view = convertView?.findViewById<View>(R.id.idEditText) as TextView
            view.text = items.get(position)
            view.visibility = View.VISIBLE
            // The 10dp side padding is turned into pixels for this screen's density.
            val padding = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                10F, resources.displayMetrics
            ).toInt()

            view.setOnClickListener {
                selectedItem = position
                if (Utils.isRightToLeft()) {
                    // The tick goes on the leading edge, which is the left in right-to-left
                    // layouts and the right otherwise.
                    view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tick_mark1, 0, 0, 0)
                } else {
                    view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick_mark1, 0)
                }
                view.setTextColor(Color.parseColor("#ffffff"))
                view.setBackgroundResource(R.drawable.custom_dropdown_blue_rounded)
                view.setPadding(padding, 0, padding, 0)
                var items = serviceOrderManager?.fetchMobileStopDelayOptionsFromDb()
                // The extra slot holds "None" at index 0, so three delay options give an array of
                // four entries.
                var returncodessize = if (items != null) items.size + 1 else null
                var returncodes: Array<String?>?
                if (returncodessize != null) {
                    returncodes = arrayOfNulls(returncodessize)
                } else {
                    returncodes = null
                }
                if (returncodes != null) {
                    returncodes[0] = "None"
                }
                // i is raised before each write, so delay option k ends up at index k + 1 and
                // index 0 stays "None".
                var i = 0
                if (items != null) {
                    for (item in items) {
                        ++i
                        if (returncodes != null) {
                            returncodes[i] = item.name
                        }
                    }
                }

                returncode.setSelection(selectedItem)

                this@DelayedDropDownAdapter.items = returncodes?.toList() as List<String>
                this@DelayedDropDownAdapter.notifyDataSetChanged()
                // The callback runs after the list has been rebuilt, with the index the user
                // tapped.
                onSelect(selectedItem)
            }

            // With selectedItem at -1, no row gets selected or unselected styling.
            if (selectedItem != -1) {
                if (selectedItem != position) {
                    view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    view.setTextColor(Color.parseColor("#1a1d22"))
                    view.setBackgroundResource(R.drawable.custom_dropdown_white_rounded)
                    view.setPadding(padding, 0, padding, 0)
                } else {
                    if (Utils.isRightToLeft()) {
                        view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tick_mark1, 0, 0, 0)
                    } else {
                        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick_mark1, 0)
                    }
                    view.setTextColor(Color.parseColor("#ffffff"))
                    view.setBackgroundResource(R.drawable.custom_dropdown_blue_rounded)
                    view.setPadding(padding, 0, padding, 0)
                }
                view.invalidate()
                view.refreshDrawableState()
                this@DelayedDropDownAdapter.notifyDataSetChanged()
            }
            return convertView
        }

        override fun onClick(view: View) {}
    }

    /**
     * Opens the notes for the item at a fixed position, loading the order again from the manager
     * on each click by serviceOrderId.
     */
    private inner class DeliveredQuantityClickListener(private val position: Int) :
        View.OnClickListener {
        private var serviceOrderItems: ServiceOrderItems? = null

        override fun onClick(view: View) {
            if (Utils.isCustomerPreviousOrder()) {
                return
            }

            serviceOrder = serviceOrderManager?.setContext(this@ServiceOrderServicesScreen)
                ?.getServiceOrder(serviceOrderId)
            serviceOrderItemsList = serviceOrder?.itemsWithoutDriverCode

            Log.d("", "==========      Inside click======= ")

            val cacheData = getCacheData()
            if (cacheData != null && !cacheData.getRouteStarted()) {
                Utils.showRouteDialog(
                    this@ServiceOrderServicesScreen,
                    resources.getString(R.string.route_not_started_title),
                    resources.getString(R.string.want_to_start_route),
                    false,
                    startRouteInterface
                )
                return
            }

            if (serviceOrder != null) {
                if (serviceOrderItemsList?.size ?: 0 > position) {
                    serviceOrderItems = if (serviceOrderItemsList != null) serviceOrderItemsList!!.get(position) else null

                    if (items_enabled) {
                        if (serviceOrderItems != null) {
                            addNotesButtonClicked(view.context, position)
                            // The rows are drawn again after the notes step so the list shows the
                            // reloaded order.
                            renderItems()
                        }
                    }
                }
            }
        }
    }

    companion object {}
}
