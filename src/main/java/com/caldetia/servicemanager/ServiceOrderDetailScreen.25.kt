package com.caldetia.servicemanager

import android.content.Context
import android.graphics.Color
import android.os.AsyncTask
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.ServiceOrderManager
import org.json.JSONException
import org.json.JSONObject

class ServiceOrderDetailScreen : ServiceOrderBase() {

    var serviceOrderManager: ServiceOrderManager? = null

    private lateinit var customProgressDialog: CustomProgressDialog
    private var startRouteInterface: StartRouteInterface? = null
    private var cacheData: CacheData? = null
    /**
     * Picks which combined custom field DropDownAdapter reloads its items from on a row click.
     */
    private var index = 0

    companion object

    private inner class EditButtonClickListener(
        var position: Int,
        var context: Context,
        var errorReturnCodeLayout: LinearLayout
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            // Previous orders and read-only mode never allow editing or prompting to start the
            // route.
            if (Utils.isCustomerPreviousOrder() || Utils.isReadOnlyMode()) {
                return
            }

            val cacheData: CacheData? = getCacheData()

            // Check if route is started.
            if (cacheData?.routeStarted == true) {
                // Route is started, so go ahead.
                if (getServiceOrder()?.getCombinedCustomFieldArrayList()?.get(position)?.field_type.equals("StringField", ignoreCase = true)) {
                    showEditTextFieldDialog(position, context)
                } else if (getServiceOrder()?.getCombinedCustomFieldArrayList()?.get(position)?.field_type.equals("DropDownField", ignoreCase = true)) {
                    showDropDownEditDialog(position, context, errorReturnCodeLayout)
                } else if (getServiceOrder()?.getCombinedCustomFieldArrayList()?.get(position)?.field_type.equals("RadioButtonField", ignoreCase = true)) {
                    // Radio button fields reuse the drop-down dialog. Field types other than these
                    // three do nothing.
                    showDropDownEditDialog(position, context, errorReturnCodeLayout)
                }

            } else {

                // A local copy allows the smart cast. When no interface is set, the click does
                // nothing.
                val routeInterface = startRouteInterface
                if (routeInterface != null) {
                    Utils.showRouteDialog(
                        this@ServiceOrderDetailScreen,
                        resources.getString(R.string.route_not_started_title),
                        resources.getString(R.string.want_to_start_route),
                        false,
                        routeInterface
                    )
                }

            }
        }
    }
    /**
     * Places a call to the given contact for the current order off the main thread and shows any
     * "note" from the reply.
     */
    inner class DriverCallCustomer(
        private val context: Context,
        var driver_contact: String
    ) : AsyncTask<Void, Void, String>() {

        private val remoteAPI = RemoteAPI(this@ServiceOrderDetailScreen)

        override fun onPreExecute() {
            super.onPreExecute()
            customProgressDialog.start(getString(R.string.placecall_dialog_loading))
        }

        override fun doInBackground(vararg params: Void): String? {

            return remoteAPI.customerCall(
                getServiceOrder()?.number,
                driver_contact
            )
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            // The dialog is stopped before the result is checked, so it closes whatever the
            // response is.
            customProgressDialog.stop()

            val code: Int = getResponseCode(result)
            // Only these two codes are parsed for a "note" to show. Every other code is dropped
            // without any message.
            if (code == RemoteAPI.SUCCESS || code == RemoteAPI.INVALID_SESSION) {
                try {
                    // Parsing JSON into JSONObject.
                    val obj = JSONObject(result)
                    if (obj.has("note")) {
                        val message = obj.getString("note")
                        Utils.showErrorMessage(this@ServiceOrderDetailScreen, "", message)
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }
    /**
     * The list shows items with one highlighted row at selectedItem. Clicking a row selects it and
     * reports the position through onSelect.
     */
    private inner class DropDownAdapter(
        context: Context?,
        textViewResourceId: Int,
        var items: List<String>,
        var selectedItem: Int,
        var onSelect: (index: Int) -> Unit
    ) : ArrayAdapter<String>(context!!, textViewResourceId, items),
        View.OnClickListener {

        /**
         * The count is read from items, so after refresh the list shows the new size.
         */
        fun refresh(items: List<String>) {
            this.items = items
            this.notifyDataSetChanged()
        }

        /**
         * The count follows the replaceable items list rather than the list passed to the
         * constructor.
         */
        override fun getCount(): Int {
            return items.size
        }

        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {
            var convertView = convertView
            var view: TextView? = null
            if (convertView == null) {
                val inflater = this@ServiceOrderDetailScreen
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                // With a null parent, the row's root layout params are not applied.
                convertView = inflater.inflate(R.layout.custom_dropdown_dialog_row, null)
            }
            if (convertView != null) {
                view = convertView.findViewById(R.id.idEditText)
            }
            if (view != null) {
                // This trim drops leading and trailing characters up to and including space, which
                // covers control characters too.
                view.text = items[position].trim { it <= ' ' }
            }
            view?.visibility = View.VISIBLE

             // Padding of 10dp converted to pixels, e.g. 20 at density 2.0. toInt truncates any
             // fraction.
             val i: Int = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                10f,
                resources.displayMetrics
            ).toInt()

            if (view != null) {
                val finalView = view
                view.setOnClickListener {
                    selectedItem = position
                    if (Utils.isRightToLeft) {
                        finalView.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.tick_mark,
                            0,
                            0,
                            0
                        )
                    } else {
                        finalView.setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            0,
                            R.drawable.tick_mark,
                            0
                        )
                    }
                    finalView.setTextColor(Color.parseColor("#ffffff"))
                    finalView.setBackgroundResource(R.drawable.custom_dropdown_blue_rounded)
                    finalView.setPadding(i, 0, i, 0)

                    // The list is rebuilt from the custom field at the screen's index, not from
                    // the clicked position.
                    val combinedCustomFields = getServiceOrder()
                        ?.combinedCustomFieldArrayList?.get(index)
                    if (combinedCustomFields != null) {
                        items = Utils.getValueList(Utils.getValueString(combinedCustomFields.list))
                    }

                    this.notifyDataSetChanged()
                    onSelect(selectedItem)
                }
            }

            // -1 means nothing is selected, and rows keep their inflated look.
            if (selectedItem != -1) {
                if (selectedItem != position) {
                    //unselect
                    view?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    view?.setTextColor(Color.parseColor("#1a1d22"))
                    view?.setBackgroundResource(R.drawable.custom_dropdown_white_rounded)
                    view?.setPadding(i, 0, i, 0)
                    view?.invalidate()
                    view?.refreshDrawableState()
                    this.notifyDataSetChanged()
                } else {
                    //select
                    if (Utils.isRightToLeft) {
                        view?.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.tick_mark1,
                            0, 0, 0
                        )
                    } else {
                        view?.setCompoundDrawablesWithIntrinsicBounds(
                            0, 0,
                            R.drawable.tick_mark1,
                            0
                        )
                    }
                    view?.setTextColor(Color.parseColor("#ffffff"))
                    view?.setBackgroundResource(R.drawable.custom_dropdown_blue_rounded)
                    view?.setPadding(i, 0, i, 0)
                    view?.invalidate()
                    view?.refreshDrawableState()
                    this.notifyDataSetChanged()
                }
            }

            // Not null here, because a missing view was inflated above.
            return convertView!!
        }

        /**
         * Rows handle their own clicks, so the adapter-level listener is left empty.
         */
        override fun onClick(view: View) {}
    }
    /**
     * Row 0 is always "None" after a click. The click also moves the given spinner to match the
     * clicked row.
     */
    inner class DelayedDropDownAdapter(
        context: Context?,
        textViewResourceId: Int,
        var items: List<String>,
        var selectedItem: Int,
        var returncode: Spinner,
        var orderReturnCode: Boolean = false,
        var onSelect: (index: Int) -> Unit
    ) : ArrayAdapter<String>(context!!, textViewResourceId, items),
        View.OnClickListener {

        fun refresh(items: List<String>) {
            this.items = items
            this.notifyDataSetChanged()
        }

        override fun getCount(): Int {
            return items.size
        }

        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View? {
            var convertView = convertView
            var view: View? = null
            if (convertView == null) {
                val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                convertView = inflater.inflate(R.layout.custom_dropdown_dialog_row, null)
            }
            if (convertView != null) {
                view = convertView.findViewById(R.id.idEditText)
            }
            // The row layout must hold a TextView with id idEditText, otherwise this cast throws.
            val finalView = view as TextView
            finalView.text = items[position]
            finalView.visibility = View.VISIBLE

            val i: Int = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                10f,
                resources.displayMetrics
            ).toInt()

            finalView.setOnClickListener {

                selectedItem = position

                if (Utils.isRightToLeft) {
                    finalView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.tick_mark,
                        0,
                        0,
                        0
                    )
                } else {
                    finalView.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0,
                        R.drawable.tick_mark,
                        0
                    )
                }
                finalView.setTextColor(Color.parseColor("#ffffff"))
                finalView.setBackgroundResource(R.drawable.custom_dropdown_blue_rounded)
                finalView.setPadding(i, 0, i, 0)
                val texts: Array<String?>
                if (orderReturnCode) {
                    // Prepending "None" keeps slot 0 as "None" and shifts the return codes by one,
                    // so "A||B" becomes ["None", "A", "B"]. The cast requires the application
                    // object to be a CacheData.
                    texts = "None||${(applicationContext as CacheData).orderReturnCodeValues}".split("||").toTypedArray<String?>()
                } else {

                    // A null manager or null result leaves texts as just ["None"].
                    val selected = serviceOrderManager?.fetchMobileStopDelayOptionsFromDb()
                    // Slot 0 always holds "None", followed by the delay options.
                    texts = arrayOfNulls<String>(selected?.size?.plus(1) ?: 1)
                    texts[0] = "None"

                    selected?.forEachIndexed { index, mobileStopDelayOptionDb ->
                        texts[index+1] = mobileStopDelayOptionDb.name
                    }
                }

                // The spinner is moved to the clicked row. Its positions line up with texts
                // because both start with "None" at 0.
                returncode.setSelection(selectedItem)
                // The cast holds because split never yields null and every slot from arrayOfNulls
                // is filled above, as long as each option name is non-null.
                @Suppress("UNCHECKED_CAST")
                items = texts.toList() as List<String>

                this.notifyDataSetChanged()
                onSelect(selectedItem)
            }

            if (selectedItem != -1) {
                if (selectedItem != position) {
                    //unselect
                    finalView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    finalView.setTextColor(Color.parseColor("#1a1d22"))
                    finalView.setBackgroundResource(R.drawable.custom_dropdown_white_rounded)
                    finalView.setPadding(i, 0, i, 0)
                    finalView.invalidate()
                    finalView.refreshDrawableState()
                    this.notifyDataSetChanged()
                } else {
                    //select
                    if (Utils.isRightToLeft) {
                        finalView.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.tick_mark1,
                            0, 0, 0
                        )
                    } else {
                        finalView.setCompoundDrawablesWithIntrinsicBounds(
                            0, 0,
                            R.drawable.tick_mark1,
                            0
                        )
                    }
                    finalView.setTextColor(Color.parseColor("#ffffff"))
                    finalView.setBackgroundResource(R.drawable.custom_dropdown_blue_rounded)
                    finalView.setPadding(i, 0, i, 0)
                    finalView.invalidate()
                    finalView.refreshDrawableState()
                    this.notifyDataSetChanged()
                }
            }

            return convertView
        }

        override fun onClick(view: View) {}
    }

}
