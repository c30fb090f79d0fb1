package com.caldetia.servicemanager

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.BaseExpandableListAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderItems
import com.caldetia.servicemanager.model.ServiceOrderManager

class DriverChecklistActivity : BaseActivity() {

    /**
     * While this is null, the dialog's save step skips saving the order.
     */
    private var serviceOrderManager: ServiceOrderManager? = null
    private var res: Resources? = null
    private var expandableListAdapter: BaseExpandableListAdapter? = null

    /**
     * On click listener for checked quantity [EditText] field, shows a dialog to change the checked quantity.
     *
     * @property  serviceOrder ServiceOrder instance against which this listener is registered.
     */
    inner class CheckedQuantityClickListener constructor(private val serviceOrder: ServiceOrder) : View.OnClickListener {

        override fun onClick(layout: View) {
            addNotesButtonClicked(layout)
        }

        /**
         * Opens the checked quantity dialog for the line item whose id is stored in the clicked
         * view's tag. The current checked quantity is kept before editing so that an empty entry
         * can restore it.
         */
        private fun addNotesButtonClicked(layout: View) {
            val itemId = layout.tag.toString()
            val soItem = serviceOrder.getLineItemById(itemId)
            // Falls back to 0 when the item is not found or has no checked quantity.
            val checkedQuantity = soItem?.checkedQuantity ?: 0
            // Whether any return codes are cached decides which validation branch runs. With
            // codes, a changed quantity also needs a real code. Without codes, any quantity in
            // range is accepted.
            val returnCodeValues = (applicationContext as CacheData).getReturnCodeValues()

            val dialog = Dialog(this@DriverChecklistActivity)
            dialog.setContentView(R.layout.dialog_checked_quantity)
            val editTextCheckedQty = dialog.findViewById<EditText>(R.id.editTextCheckedQty)
            val editTextNotes = dialog.findViewById<EditText>(R.id.editTextNotes)
            val textviewSpinner = dialog.findViewById<TextView>(R.id.textview_spinner)
            val returncode = dialog.findViewById<Spinner>(R.id.spinner_drop_down)
            val errorReturnCodeLayout = dialog.findViewById<LinearLayout>(R.id.error_return_code_layout)
            val parentLayout = dialog.findViewById<LinearLayout>(R.id.cq_lin_layout)
            val notesLayout = dialog.findViewById<LinearLayout>(R.id.notes_layout)

            textviewSpinner.setOnClickListener {
                dial(textviewSpinner!!, returncode!!, soItem, errorReturnCodeLayout, parentLayout!!, notesLayout)
            }

            dialog.findViewById<View>(R.id.buttonAddCQ).setOnClickListener {
                // An empty quantity restores the previous checked quantity
                if (editTextCheckedQty.text.toString().isEmpty()) {
                    soItem?.checkedQuantity = checkedQuantity
                    Utils.hideKeyboardEdittext(this@DriverChecklistActivity, editTextNotes!!)
                    dialog.cancel()
                    return@setOnClickListener
                }
                var returnCode = ""
                var isValid = false
                if (!returnCodeValues.isNullOrEmpty()) {
                    try {
                        // Only a quantity that differs from the ordered quantity is range-checked.
                        // An equal quantity is always accepted, and a prompt or "None" label is
                        // then saved as an empty code.
                        if (soItem?.quantity != editTextCheckedQty.text.toString().toInt()) {
                            // A changed quantity needs a real return code
                            returnCode = textviewSpinner.text.toString()
                            // The prompt text and "None", in any case, both count as no code
                            // chosen.
                            isValid = returnCode.isNotEmpty()
                                    && !returnCode.equals(res?.getString(R.string.prompt_return), true)
                                    && !returnCode.equals("None", true)
                            val checkedQty = editTextCheckedQty.text.toString().toInt()
                            // The checked quantity must lie between zero and the ordered quantity.
                            // For example, ordered 5 accepts 0 to 5, ordered -3 accepts -3 to 0,
                            // and ordered 0 accepts only 0.
                            if (soItem.quantity > 0) {
                                if (checkedQty < 0) {
                                    Utils.showErrorMessage(
                                        this@DriverChecklistActivity,
                                        res?.getString(R.string.quantity_error),
                                        res?.getString(R.string.delivered_qty_should_be_greater_than_zero)
                                    )
                                    return@setOnClickListener
                                }
                                if (soItem.quantity < checkedQty) {
                                    Utils.showErrorMessage(
                                        this@DriverChecklistActivity,
                                        res?.getString(R.string.quantity_error),
                                        res?.getString(R.string.delivered_qty_should_be_less_than)
                                    )
                                    return@setOnClickListener
                                }
                            } else if (soItem.quantity < 0) {
                                if (checkedQty > 0) {
                                    Utils.showErrorMessage(
                                        this@DriverChecklistActivity,
                                        res?.getString(R.string.quantity_error),
                                        res?.getString(R.string.delivered_qty_should_be_less_than_zero)
                                    )
                                    return@setOnClickListener
                                }
                                if (soItem.quantity > checkedQty) {
                                    Utils.showErrorMessage(
                                        this@DriverChecklistActivity,
                                        res?.getString(R.string.quantity_error),
                                        res?.getString(R.string.delivered_qty_should_be_greater_than)
                                    )
                                    return@setOnClickListener
                                }
                            } else if (soItem.quantity == 0 && soItem.quantity != checkedQty) {
                                Utils.showErrorMessage(
                                    this@DriverChecklistActivity,
                                    res?.getString(R.string.quantity_error),
                                    res?.getString(R.string.delivered_qty_should_be_equal_zero)
                                )
                                return@setOnClickListener
                            }
                        } else {
                            val selectedCode = textviewSpinner.text.toString()
                            if (!selectedCode.equals(res?.getString(R.string.prompt_return), true)
                                && !selectedCode.equals("None", true)) {
                                returnCode = selectedCode
                            }
                            isValid = true
                        }
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                        val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        manager.hideSoftInputFromWindow(editTextNotes?.windowToken, 0)
                        dialog.dismiss()
                        return@setOnClickListener
                    }
                } else {
                    // With no cached codes, the label text is stored as the code whenever the
                    // quantity changed, and only the range is checked.
                    try {
                        if (soItem.quantity != editTextCheckedQty.text.toString().toInt()) {
                            returnCode = textviewSpinner.text.toString()
                            val checkedQty = editTextCheckedQty.text.toString().toInt()
                            if (soItem.quantity > 0) {
                                if (checkedQty < 0) {
                                    Utils.showErrorMessage(
                                        this@DriverChecklistActivity,
                                        res?.getString(R.string.quantity_error),
                                        res?.getString(R.string.delivered_qty_should_be_greater_than_zero)
                                    )
                                    return@setOnClickListener
                                }
                                if (soItem.quantity < checkedQty) {
                                    Utils.showErrorMessage(
                                        this@DriverChecklistActivity,
                                        res?.getString(R.string.quantity_error),
                                        res?.getString(R.string.delivered_qty_should_be_less_than)
                                    )
                                    return@setOnClickListener
                                }
                            } else if (soItem.quantity < 0) {
                                if (checkedQty > 0) {
                                    Utils.showErrorMessage(
                                        this@DriverChecklistActivity,
                                        res?.getString(R.string.quantity_error),
                                        res?.getString(R.string.delivered_qty_should_be_less_than_zero)
                                    )
                                    return@setOnClickListener
                                }
                                if (soItem.quantity > checkedQty) {
                                    Utils.showErrorMessage(
                                        this@DriverChecklistActivity,
                                        res?.getString(R.string.quantity_error),
                                        res?.getString(R.string.delivered_qty_should_be_greater_than)
                                    )
                                    return@setOnClickListener
                                }
                            } else if (soItem.quantity == 0 && soItem.quantity != checkedQty) {
                                Utils.showErrorMessage(
                                    this@DriverChecklistActivity,
                                    res?.getString(R.string.quantity_error),
                                    res?.getString(R.string.delivered_qty_should_be_equal_zero)
                                )
                                return@setOnClickListener
                            }
                        } else {
                            val selectedCode = textviewSpinner.text.toString()
                            if (!selectedCode.equals(res?.getString(R.string.prompt_return), true)
                                && !selectedCode.equals("None", true)) {
                                returnCode = selectedCode
                            }
                        }
                        isValid = true
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                        val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        manager.hideSoftInputFromWindow(editTextNotes.windowToken, 0)
                        dialog.dismiss()
                        return@setOnClickListener
                    }
                }

                // isValid stays false only in the cached-codes branch, when a changed quantity has
                // no real code. The dialog then stays open and shows the return code error.
                if (isValid) {
                    // Newlines in the notes are stored as HTML breaks, so "a\nb" is saved as
                    // "a<br/>b".
                    val notes = Regex("\n").replace(editTextNotes?.text.toString(), "<br/>")
                    val lineItemById = serviceOrder.getLineItemById(itemId)
                    if (lineItemById != null) {
                        try {
                            lineItemById.checkedQuantity = editTextCheckedQty.text.toString().toInt()
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                        }
                        soItem?.setDriverChecked(true)
                        lineItemById.driverNotes = notes
                        lineItemById.setDriverChecked(true)
                        if (returncode.selectedItem != null) {
                            lineItemById.driverReturnCode = returncode.selectedItem as String
                        }
                        lineItemById.driverReturnCode = returnCode
                        saveLineItemBuffer(lineItemById)
                        serviceOrderManager?.save(serviceOrder)
                    }
                    Utils.hideKeyboardEdittext(this@DriverChecklistActivity, editTextNotes!!)
                    // Refreshes the screen and the list so the new checked state shows once the
                    // dialog closes.
                    updateScreen(true)
                    getExpandableListAdapter()?.notifyDataSetChanged()
                    dialog.dismiss()
                } else {
                    errorReturnCodeLayout.visibility = View.VISIBLE
                }
            }

            dialog.show()
        }
    }

    /**
     * Row adapter for the return code picker. selectedItem is the highlighted row index, or -1 for
     * none. Clicking a row writes the matching code to so_item, moves the Spinner to that index
     * and reports the index through onSelect.
     */
    inner class DropDownAdapter(context: Context?, textViewResourceId: Int, items: List<String>, selectedItem: Int, returncode: Spinner, so_item: ServiceOrderItems, onSelect: (Int) -> Unit) :
        ArrayAdapter<String>(context!!, textViewResourceId, items),
        View.OnClickListener {

        var items = items
        var selectedItem = selectedItem
        var returncode = returncode
        var so_item = so_item
        var onSelect = onSelect


    /**
     * Replaces the shown rows and redraws them. The selectedItem index is kept as it is.
     */
    fun refresh(items: List<String>) {
        this.items = items
        notifyDataSetChanged()
    }


       override fun getCount(): Int {
           return items.size
       }


        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
           var convertView = convertView

           if (convertView == null) {
               val inflater: LayoutInflater = this@DriverChecklistActivity
                   .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
               convertView = inflater.inflate(R.layout.custom_dropdown_dialog_row, null)
           }

           val textView: TextView? = convertView?.findViewById(R.id.idEditText)

           textView?.text = items[position]

           if (textView != null) {
               textView.visibility = View.VISIBLE
           }

           // Converts 10dp to pixels for the current density, for example 20 px at density 2.0. It
           // is applied again after every background change, because setBackgroundResource can
           // reset padding to the drawable's own.
           val sidePadding = TypedValue.applyDimension(
               TypedValue.COMPLEX_UNIT_DIP, 10f,
               resources.displayMetrics
           ).toInt()
           textView?.setOnClickListener(View.OnClickListener { v ->
                   selectedItem = position

                   // The tick goes on the end side of the row: left in right-to-left layouts,
                   // right otherwise.
                   if (Utils.isRightToLeft()) {
                       textView.setCompoundDrawablesWithIntrinsicBounds(
                           R.drawable.tick_mark,
                           0,
                           0,
                           0
                       )
                   } else {
                       textView.setCompoundDrawablesWithIntrinsicBounds(
                           0,
                           0,
                           R.drawable.tick_mark,
                           0
                       )
                   }
                   textView.setTextColor(Color.parseColor("#ffffff"))
                   textView.setBackgroundResource(R.drawable.custom_dropdown_blue_rounded)
                   textView.setPadding(sidePadding, 0, sidePadding, 0)
                   val applicationContext = applicationContext as CacheData
                   // The code list is "None" followed by the cached codes split on "||". Row 0 is
                   // therefore None, and a row index maps straight into this array. For example,
                   // "A||B" gives [None, A, B], and row 2 stores B.
                   val returnCodePrimaryItems =("None"+"||"+applicationContext.getReturnCodeValues()).split("||").toTypedArray()

                   so_item.driverReturnCode = returnCodePrimaryItems[selectedItem]
                   returncode.setSelection(selectedItem)
              // The shown rows are replaced with this same list, so that row positions stay
              // aligned with returnCodePrimaryItems.
              items = ArrayList(listOf(*returnCodePrimaryItems))

                   notifyDataSetChanged()

                   onSelect(selectedItem)

           })


           // Every row is restyled on each bind, because a recycled view keeps the look of the row
           // it last showed. The selected row gets the blue background, white text and tick. Other
           // rows get the white background and dark text.
           if (selectedItem != -1) {

                 if (selectedItem != position) {
                     textView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                     textView?.setTextColor(Color.parseColor("#1a1d22"))
                     textView?.setBackgroundResource(R.drawable.custom_dropdown_white_rounded)
                     textView?.setPadding(sidePadding, 0, sidePadding, 0)

                     textView?.invalidate()
                     textView?.refreshDrawableState()

                     notifyDataSetChanged()

                   } else {

                     if (Utils.isRightToLeft()) {
                         textView?.setCompoundDrawablesWithIntrinsicBounds(
                             R.drawable.tick_mark,
                             0,
                             0,
                             0
                         )
                     } else {
                         textView?.setCompoundDrawablesWithIntrinsicBounds(
                             0,
                             0,
                             R.drawable.tick_mark,
                             0
                         )
                     }
                     textView?.setTextColor(Color.parseColor("#ffffff"))
                     textView?.setBackgroundResource(R.drawable.custom_dropdown_blue_rounded)
                     textView?.setPadding(sidePadding, 0, sidePadding, 0)

                     textView?.invalidate()
                     textView?.refreshDrawableState()

                     notifyDataSetChanged()

                 }

             }

           // convertView is never null here, since a new row is inflated whenever none is passed
           // in.
           return convertView!!
       }

        override fun onClick(view: View) {
            // Row clicks are handled by the listeners set in getView
        }
    }

    companion object

}
