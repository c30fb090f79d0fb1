package com.caldetia.servicemanager

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderItems
import com.caldetia.servicemanager.model.ServiceOrderManager

/**
 * Activity for a service order's line items. The dialog below adds a new line item or edits one
 * from serviceOrderItemsList.
 */
class ServiceOrderServicesScreen : AppCompatActivity() {

    /**
     * Key passed to serviceOrderManager.getServiceOrder each time the line item dialog opens.
     */
    private var order_id: String? = null
    private var serviceOrder: ServiceOrder? = null
    private var cacheData: CacheData? = null
    private var res: Resources? = null
    private var serviceOrderManager: ServiceOrderManager? = null
    /**
     * Line items shown by this screen. In edit mode the dialog's position indexes into this list.
     */
    private var serviceOrderItemsList: ArrayList<ServiceOrderItems> = ArrayList()
    /**
     * Last non-empty query taken from the dialog's search field when the search button was
     * pressed.
     */
    private var search: String = ""
    private var headerText: String = ""
    private var headerTitle: TextView? = null
    private var categoryEditText: EditText? = null
    private var description: EditText? = null
    private var skuCode: EditText? = null
    /**
     * The line item dialog does not use this property. Its search button reads a local view of the
     * same name.
     */
    var searchEditText: EditText? = null
    private var searchListView: ListView?=null
    /**
     * Set from the dialog on each open and hidden when item search is off.
     */
    private var searchLayout:RelativeLayout?=null
    private var palletEditText:EditText?=null
    /**
     * Holds the search result list and is hidden together with searchLayout when item search is
     * off.
     */
    private var listviewLayout:RelativeLayout?=null

    companion object

    // Builds and shows the add/edit line item dialog and wires its fields, labels and buttons.
    @SuppressLint("ClickableViewAccessibility")
    private fun addLineItemEditDialog(position:Int,editType:String){
        // The order is reloaded from serviceOrderManager on every open, so the dialog sees the
        // current stored state. A null manager leaves serviceOrder null.
        serviceOrder = serviceOrderManager?.getServiceOrder(order_id)
        val layoutView = LayoutInflater.from(this).inflate(R.layout.addlineitemsdialognew1, null)
        val alertDialog = Dialog(this, R.style.CustomDialogTheme)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Every alertDialog.findViewById below depends on this content view. Those lookups must
        // stay after this call, or they return null and the casts fail.
        alertDialog.setContentView(R.layout.addlineitemsdialognew1)
        // The header reads Edit only for editType "buffer_item_edit" in any letter case. Every
        // other value, including an unexpected one, shows the Add title.
        headerText = if (editType.equals("buffer_item_edit", ignoreCase = true)) {
            // Edit Line Item
            resources.getString(R.string.edit_line_item)
        } else {
            // Add Line Item
            resources.getString(R.string.add_line_item)
        }

        val categoryLayout: LinearLayout = alertDialog.findViewById(R.id.categoryLayout)
        // SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the keyboard closed when the dialog opens, even if
        // a field holds focus. SOFT_INPUT_ADJUST_RESIZE shrinks the window when the keyboard
        // appears, so the lower fields and the buttons stay reachable.
        alertDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        skuCode  = alertDialog.findViewById<View>(R.id.idEditText) as EditText
        palletEditText = alertDialog.findViewById<View>(R.id.palletEditText) as EditText
        categoryEditText = alertDialog.findViewById<View>(R.id.categoryEditText) as EditText
        description = alertDialog.findViewById<View>(R.id.descriptionEditText) as EditText
        val quantity = alertDialog.findViewById<View>(R.id.quantityEditText) as EditText
        val number = alertDialog.findViewById<View>(R.id.numberEditText) as EditText
        val amount = alertDialog.findViewById<View>(R.id.amountEditText) as EditText
        headerTitle = alertDialog.findViewById<View>(R.id.addline_headerText) as TextView
        val skuLabel = alertDialog.findViewById<View>(R.id.idTextView) as TextView
        val palletLabel = alertDialog.findViewById<View>(R.id.palletTextView) as TextView
        val categoryLabel = alertDialog.findViewById<View>(R.id.categoryTextView) as TextView
        val descriptionLabel = alertDialog.findViewById<View>(R.id.descriptionTextView) as TextView
        val quantityLabel = alertDialog.findViewById<View>(R.id.quantityTextView) as TextView
        val numberLabel = alertDialog.findViewById<View>(R.id.numberTextView) as TextView
        val amountLabel = alertDialog.findViewById<View>(R.id.amountTextView) as TextView
        val positive = alertDialog.findViewById<View>(R.id.add_dialog_btn_postivie) as Button
        val negavtive = alertDialog.findViewById<View>(R.id.add_dialog_btn_negitive) as Button
        val headerCloseIcon = alertDialog.findViewById<View>(R.id.addlineitme_dialog_close) as ImageView

        // The close icon and the negative button get CustomListener1 with the same arguments, so
        // both react the same way.
        headerCloseIcon.setOnClickListener(CustomListener1(number,alertDialog,skuCode,description,quantity,position,editType,amount))

        headerTitle?.text = headerText

        //Hide Category Spinner  or Category EditText
        if (cacheData?.enableAdvanceForms == true && cacheData?.enableItemMaster == true) {
            categoryLayout.visibility = View.VISIBLE
        } else {
            categoryLayout.visibility = View.GONE
        }

        val searchBtn = alertDialog.findViewById<View>(R.id.searchButtonId) as ImageView
        val searchEditText = alertDialog.findViewById<View>(R.id.searchEditText) as EditText
        // Result list for GetLineItems. Like the layouts below it, it is stored on the activity,
        // so each newly opened dialog replaces the previous references.
        searchListView = alertDialog.findViewById<View>(R.id.searchListView) as ListView
        listviewLayout = alertDialog.findViewById<View>(R.id.listviewLayout) as RelativeLayout
        searchLayout = alertDialog.findViewById<View>(R.id.searchLayout) as RelativeLayout

        // An empty query returns at once, without closing the keyboard or starting a search.
        // Otherwise the keyboard is closed first, and GetLineItems starts only when Utils reports
        // a connection. Without one, an error message built from res is shown.
        searchBtn.setOnClickListener {
            // The query is stored in the search property before the task starts. The text comes
            // from the local searchEditText found in this dialog, not from the public property of
            // the same name.
            search = searchEditText.text.toString()
            if(search.length==0){
                return@setOnClickListener
            }else{
                val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(searchEditText.windowToken, 0)
                if (Utils.isInternetAvailable(this@ServiceOrderServicesScreen)) {
                    // Any exception while creating or starting GetLineItems is printed and
                    // dropped. The dialog stays open and shows no results.
                    try {
                        GetLineItems(this@ServiceOrderServicesScreen as Activity).execute("")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    Utils.showErrorMessage(this@ServiceOrderServicesScreen, res?.getString(R.string.no_internet), res?.getString(R.string.no_internet_msg))
                }
            }

        }
        // Returning false leaves the touch unconsumed, so the search field still takes focus,
        // places its cursor and raises the keyboard as usual.
        val touchListener = View.OnTouchListener { _, _ ->
            false
        }
        searchEditText.setOnTouchListener(touchListener)

        var numberLayout: LinearLayout? = null
        var numberRLayout: RelativeLayout? =null
        // The numberLayout id may be a LinearLayout or a RelativeLayout depending on the layout
        // variant. The LinearLayout cast is tried first and a ClassCastException falls back to
        // RelativeLayout, so at most one of the two locals is set.
        try {
            numberLayout = layoutView.findViewById<View>(R.id.numberLayout) as LinearLayout
        } catch (cce: ClassCastException) {
            numberRLayout = layoutView.findViewById<View>(R.id.numberLayout) as RelativeLayout
        }
        // Only an explicit false hides the number row. A null cacheData or a null
        // enableLineItemNumber leaves it as the layout defines it.
        if (cacheData?.enableLineItemNumber == false && numberLayout != null) {
            numberLayout.visibility = View.GONE
        } else if (cacheData?.enableLineItemNumber == false && numberRLayout != null) {
            numberRLayout.visibility = View.GONE
        }

        // Edit mode uses the same case-insensitive "buffer_item_edit" test as the header. position
        // must be a valid index into serviceOrderItemsList, because ArrayList.get throws
        // IndexOutOfBoundsException otherwise. In add mode these fields start as the layout
        // defines them.
        if (editType.equals("buffer_item_edit", ignoreCase = true)) {
            skuCode?.setText(serviceOrderItemsList?.get(position)?.serial_number)
            palletEditText?.setText(serviceOrderItemsList?.get(position)?.pallet_number)
            categoryEditText?.setText(serviceOrderItemsList?.get(position)?.category)
            description?.setText(serviceOrderItemsList?.get(position)?.description)
            quantity.setText(serviceOrderItemsList?.get(position)?.quantity.toString())
            number.setText(serviceOrderItemsList?.get(position)?.number)
            amount.setText(serviceOrderItemsList?.get(position)?.amount.toString())
        }

        //set top label value
        if (!skuCode?.text?.toString().isNullOrEmpty()) {
            skuLabel.visibility = View.VISIBLE
            skuCode?.background = resources.getDrawable(R.drawable.edittext_shape)
        } else {
            skuLabel.visibility = View.INVISIBLE
        }
        if (!palletEditText?.text?.toString().isNullOrEmpty()) {
            palletLabel.visibility = View.VISIBLE
            palletEditText?.background = resources.getDrawable(R.drawable.edittext_shape)
        } else {
            palletLabel.visibility = View.INVISIBLE
        }
        if (!categoryEditText?.text?.toString().isNullOrEmpty()) {
            categoryLabel.visibility = View.VISIBLE
            categoryEditText?.background = resources.getDrawable(R.drawable.edittext_shape)
        } else {
            categoryLabel.visibility = View.INVISIBLE
        }

        if (description?.text.toString().isNotEmpty()) {
            descriptionLabel.visibility = View.VISIBLE
            description?.background = resources.getDrawable(R.drawable.edittext_shape)
        } else {
            descriptionLabel.visibility = View.INVISIBLE
        }
        if (quantity.text.toString().isNotEmpty()) {
            quantityLabel.visibility = View.VISIBLE
            quantity.background = resources.getDrawable(R.drawable.edittext_shape)
        } else {
            quantityLabel.visibility = View.INVISIBLE
        }
        if (number.text.toString().isNotEmpty()) {
            numberLabel.visibility = View.VISIBLE
            number.background = resources.getDrawable(R.drawable.edittext_shape)
        } else {
            numberLabel.visibility = View.INVISIBLE
        }
        if (amount.text.toString().isNotEmpty()) {
            amountLabel.visibility = View.VISIBLE
            amount.background = resources.getDrawable(R.drawable.edittext_shape)
        } else {
            amountLabel.visibility = View.INVISIBLE
        }

        //put cursor position end
        skuCode?.text?.length?.let { skuCode?.setSelection(it) }
        description?.text?.length?.let{ description?.setSelection(it) }
        quantity.text.length.let{ quantity.setSelection(it) }
        number.text.length.let{ number.setSelection(it) }
        amount.text.length.let{ amount.setSelection(it) }

        // Editor actions other than IME_ACTION_NEXT return false and get the default handling. On
        // NEXT, focus is moved to the pallet field here and true is returned, so the framework
        // does not also run its own next-focus search. The full NEXT order is SKU, pallet,
        // category or number, quantity, amount, description.
        skuCode?.setOnEditorActionListener { v, actionId, event ->
            var handled = false
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                palletEditText?.requestFocus()
                palletLabel.visibility = View.VISIBLE
                palletEditText?.hint = ""
                palletEditText?.background = resources.getDrawable(R.drawable.edittext_shape)
                if (!skuCode?.text?.toString().isNullOrEmpty()) {
                    skuLabel.visibility = View.VISIBLE
                    skuCode?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    skuLabel.visibility = View.INVISIBLE
                    skuCode?.hint = resources.getString(R.string.sku)
                    skuCode?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                }
                if (categoryEditText?.text.toString().isNotEmpty()) {
                    categoryLabel.visibility = View.VISIBLE
                    categoryEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    categoryLabel.visibility = View.INVISIBLE
                    categoryEditText?.hint = resources.getString(R.string.category)
                    categoryEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                }
                if (description?.text.toString().isNotEmpty()) {
                    descriptionLabel.visibility = View.VISIBLE
                    description?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    descriptionLabel.visibility = View.INVISIBLE
                    description?.hint = resources.getString(R.string.description)
                    description?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                }
                if (quantity.text.toString().isNotEmpty()) {
                    quantityLabel.visibility = View.VISIBLE
                    quantity.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    quantityLabel.visibility = View.INVISIBLE
                    quantity.hint = resources.getString(R.string.quantity)
                    quantity.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                }
                if (number.text.toString().isNotEmpty()) {
                    numberLabel.visibility = View.VISIBLE
                    number.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    numberLabel.visibility = View.INVISIBLE
                    number.hint = resources.getString(R.string.number)
                    number.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                }
                if (amount.text.toString().isNotEmpty()) {
                    amountLabel.visibility = View.VISIBLE
                    amount.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    amountLabel.visibility = View.INVISIBLE
                    amount.hint = resources.getString(R.string.amount)
                    amount.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                }
                handled = true
            }
            handled
        }
        // From pallet, NEXT goes to category only when both advance forms and item master are
        // enabled and the category field itself is VISIBLE. Otherwise it goes straight to number.
        // The flag part matches the test that shows categoryLayout, and the two must change
        // together.
        palletEditText?.setOnEditorActionListener { v, actionId, event ->
            var handled = false
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                if(cacheData?.enableAdvanceForms == true  && cacheData?.enableItemMaster == true && categoryEditText?.visibility == View.VISIBLE) {
                    categoryEditText?.requestFocus()
                    categoryLabel.visibility = View.VISIBLE
                    categoryEditText?.setHint("")
                    categoryEditText?.setBackground(resources.getDrawable(R.drawable.edittext_shape))
                }else{
                    number.requestFocus()
                    numberLabel.visibility = View.VISIBLE
                    number.setHint("")
                    number.setBackground(resources.getDrawable(R.drawable.edittext_shape))
                }
                if (!skuCode?.text?.toString().isNullOrEmpty()) {
                    skuLabel.visibility = View.VISIBLE
                    skuCode?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    skuLabel.visibility = View.INVISIBLE
                    skuCode?.hint = resources.getString(R.string.sku)
                    skuCode?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                }
                if (!palletEditText?.text?.toString().isNullOrEmpty()) {
                    palletLabel.visibility = View.VISIBLE
                    palletEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    palletLabel.visibility = View.INVISIBLE
                    palletEditText?.hint = resources.getString(R.string.pallet_number)
                    palletEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                }
                if (description?.text.toString().isNotEmpty()) {
                    descriptionLabel.visibility = View.VISIBLE
                    description?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    descriptionLabel.visibility = View.INVISIBLE
                    description?.hint = resources.getString(R.string.description)
                    description?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                }
                if (quantity.text.toString().isNotEmpty()) {
                    quantityLabel.visibility = View.VISIBLE
                    quantity.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    quantityLabel.visibility = View.INVISIBLE
                    quantity.hint = resources.getString(R.string.quantity)
                    quantity.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                }
                if (amount.text.toString().isNotEmpty()) {
                    amountLabel.visibility = View.VISIBLE
                    amount.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    amountLabel.visibility = View.INVISIBLE
                    amount.hint = resources.getString(R.string.amount)
                    amount.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                }

                handled = true
            }
            handled
        }
        // From category, NEXT always moves to number. The target gets the active style first, and
        // the other fields are then restyled by whether they hold text.
        categoryEditText?.setOnEditorActionListener { v, actionId, event ->
            var handled = false
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                number.requestFocus()
                numberLabel.visibility = View.VISIBLE
                number.setHint("")
                number.setBackground(resources.getDrawable(R.drawable.edittext_shape))
                if (!skuCode?.text?.toString().isNullOrEmpty()) {
                    skuLabel.visibility = View.VISIBLE
                    skuCode?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    skuLabel.visibility = View.INVISIBLE
                    skuCode?.hint = resources.getString(R.string.sku)
                    skuCode?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                }
                if (!palletEditText?.text?.toString().isNullOrEmpty()) {
                    palletLabel.visibility = View.VISIBLE
                    palletEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    palletLabel.visibility = View.INVISIBLE
                    palletEditText?.hint = resources.getString(R.string.pallet_number)
                    palletEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                }
                if (categoryEditText?.text.toString().isNotEmpty()) {
                    numberLabel.visibility = View.VISIBLE
                    categoryEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    categoryLabel.visibility = View.INVISIBLE
                    categoryEditText?.hint = resources.getString(R.string.category)
                    categoryEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                }
                if (description?.text.toString().isNotEmpty()) {
                    descriptionLabel.visibility = View.VISIBLE
                    description?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    descriptionLabel.visibility = View.INVISIBLE
                    description?.hint = resources.getString(R.string.description)
                    description?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                }
                if (quantity.text.toString().isNotEmpty()) {
                    quantityLabel.visibility = View.VISIBLE
                    quantity.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    quantityLabel.visibility = View.INVISIBLE
                    quantity.hint = resources.getString(R.string.quantity)
                    quantity.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                }
                if (amount.text.toString().isNotEmpty()) {
                    amountLabel.visibility = View.VISIBLE
                    amount.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    amountLabel.visibility = View.INVISIBLE
                    amount.hint = resources.getString(R.string.amount)
                    amount.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                }
                handled = true
            }
            handled
        }
        // From quantity, NEXT moves to amount. Quantity itself is restyled as inactive here, by
        // whether it holds text.
        quantity.setOnEditorActionListener { v, actionId, event ->
            var handled = false
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                amount.requestFocus()
                amountLabel.visibility = View.VISIBLE
                amount.hint = ""
                amount.background = resources.getDrawable(R.drawable.edittext_shape)
                if (!skuCode?.text?.toString().isNullOrEmpty()) {
                    skuLabel.visibility = View.VISIBLE
                    skuCode?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    skuLabel.visibility = View.INVISIBLE
                    skuCode?.hint = resources.getString(R.string.sku)
                    skuCode?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                }
                if (!palletEditText?.text?.toString().isNullOrEmpty()) {
                    palletLabel.visibility = View.VISIBLE
                    palletEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    palletLabel.visibility = View.INVISIBLE
                    palletEditText?.hint = resources.getString(R.string.pallet_number)
                    palletEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                }
                if (categoryEditText?.text.toString().isNotEmpty()) {
                    categoryLabel.visibility = View.VISIBLE
                    categoryEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    categoryLabel.visibility = View.INVISIBLE
                    categoryEditText?.hint = resources.getString(R.string.category)
                    categoryEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                }
                if (description?.text.toString().isNotEmpty()) {
                    descriptionLabel.visibility = View.VISIBLE
                    description?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    descriptionLabel.visibility = View.INVISIBLE
                    description?.hint = resources.getString(R.string.description)
                    description?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                }
                if (quantity.text.toString().isNotEmpty()) {
                    quantityLabel.visibility = View.VISIBLE
                    quantity.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    quantityLabel.visibility = View.INVISIBLE
                    quantity.hint = resources.getString(R.string.quantity)
                    quantity.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                }
                if (number.text.toString().isNotEmpty()) {
                    numberLabel.visibility = View.VISIBLE
                    number.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    numberLabel.visibility = View.INVISIBLE
                    number.hint = resources.getString(R.string.number)
                    number.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                }
                handled = true
            }
            handled
        }
        // From number, NEXT moves to quantity. On this path number comes before quantity, unlike
        // their order in the prefill code.
        number.setOnEditorActionListener { v, actionId, event ->
            var handled = false
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                quantity.requestFocus()
                quantityLabel.visibility = View.VISIBLE
                quantity.hint = ""
                quantity.background = resources.getDrawable(R.drawable.edittext_shape)
                if (!skuCode?.text?.toString().isNullOrEmpty()) {
                    skuLabel.visibility = View.VISIBLE
                    skuCode?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    skuLabel.visibility = View.INVISIBLE
                    skuCode?.hint = resources.getString(R.string.sku)
                    skuCode?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                }
                if (!palletEditText?.text?.toString().isNullOrEmpty()) {
                    palletLabel.visibility = View.VISIBLE
                    palletEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    palletLabel.visibility = View.INVISIBLE
                    palletEditText?.hint = resources.getString(R.string.pallet_number)
                    palletEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                }
                if (categoryEditText?.text.toString().isNotEmpty()) {
                    categoryLabel.visibility = View.VISIBLE
                    categoryEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    categoryLabel.visibility = View.INVISIBLE
                    categoryEditText?.hint = resources.getString(R.string.category)
                    categoryEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                }
                if (quantity.text.toString().isNotEmpty()) {
                    quantityLabel.visibility = View.VISIBLE
                    quantity.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    quantityLabel.visibility = View.INVISIBLE
                    quantity.hint = resources.getString(R.string.quantity)
                    quantity.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                }
                if (number.text.toString().isNotEmpty()) {
                    numberLabel.visibility = View.VISIBLE
                    number.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    numberLabel.visibility = View.INVISIBLE
                    number.hint = resources.getString(R.string.number)
                    number.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                }
                if (amount.text.toString().isNotEmpty()) {
                    amountLabel.visibility = View.VISIBLE
                    amount.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    amountLabel.visibility = View.INVISIBLE
                    amount.hint = resources.getString(R.string.amount)
                    amount.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                }
                handled = true
            }
            handled
        }
        // From amount, NEXT moves to description, the last step of the chain. Description has no
        // editor-action listener here, so NEXT on it gets the default handling.
        amount.setOnEditorActionListener { v, actionId, event ->
            var handled = false
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                description?.requestFocus()
                descriptionLabel.visibility = View.VISIBLE
                description?.hint = ""
                description?.background = resources.getDrawable(R.drawable.edittext_shape)
                if (!skuCode?.text?.toString().isNullOrEmpty()) {
                    skuLabel.visibility = View.VISIBLE
                    skuCode?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    skuLabel.visibility = View.INVISIBLE
                    skuCode?.hint = resources.getString(R.string.sku)
                    skuCode?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                }
                if (!palletEditText?.text?.toString().isNullOrEmpty()) {
                    palletLabel.visibility = View.VISIBLE
                    palletEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    palletLabel.visibility = View.INVISIBLE
                    palletEditText?.hint = resources.getString(R.string.pallet_number)
                    palletEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                }
                if (categoryEditText?.text.toString().isNotEmpty()) {
                    categoryLabel.visibility = View.VISIBLE
                    categoryEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    categoryLabel.visibility = View.INVISIBLE
                    categoryEditText?.hint = resources.getString(R.string.category)
                    categoryEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                }
                if (description?.text.toString().isNotEmpty()) {
                    descriptionLabel.visibility = View.VISIBLE
                    description?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    descriptionLabel.visibility = View.INVISIBLE
                    description?.hint = resources.getString(R.string.description)
                    description?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                }
                if (number.text.toString().isNotEmpty()) {
                    numberLabel.visibility = View.VISIBLE
                    number.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    numberLabel.visibility = View.INVISIBLE
                    number.hint = resources.getString(R.string.number)
                    number.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                }
                if (amount.text.toString().isNotEmpty()) {
                    amountLabel.visibility = View.VISIBLE
                    amount.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    amountLabel.visibility = View.INVISIBLE
                    amount.hint = resources.getString(R.string.amount)
                    amount.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                }
                handled = true
            }
            handled
        }

        // EditText shows its cursor by default, so unless the layout turns it off this block runs
        // on every open and styles the SKU field as the active one: label shown, hint cleared,
        // focused background. The other six fields get the unfocused background, plus their label
        // when they hold text or their hint when empty. Any itemSearch styling must come after
        // this block or it is overwritten here.
        if (skuCode?.isCursorVisible == true) {
            skuLabel.visibility = View.VISIBLE
            skuCode?.hint = ""
            skuCode?.background = resources.getDrawable(R.drawable.edittext_shape)
            if (!palletEditText?.text?.toString().isNullOrEmpty()) {
                palletLabel.visibility = View.VISIBLE
                palletEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                palletLabel.visibility = View.INVISIBLE
                palletEditText?.hint = resources.getString(R.string.pallet_number)
                palletEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (categoryEditText?.text.toString().isNotEmpty()) {
                categoryLabel.visibility = View.VISIBLE
                categoryEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                categoryLabel.visibility = View.INVISIBLE
                categoryEditText?.hint = resources.getString(R.string.category)
                categoryEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }

            if (description?.text.toString().isNotEmpty()) {
                descriptionLabel.visibility = View.VISIBLE
                description?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                descriptionLabel.visibility = View.INVISIBLE
                description?.hint = resources.getString(R.string.description)
                description?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (quantity.text.toString().isNotEmpty()) {
                quantityLabel.visibility = View.VISIBLE
                quantity.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                quantityLabel.visibility = View.INVISIBLE
                quantity.hint = resources.getString(R.string.quantity)
                quantity.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (number.text.toString().isNotEmpty()) {
                numberLabel.visibility = View.VISIBLE
                number.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                numberLabel.visibility = View.INVISIBLE
                number.hint = resources.getString(R.string.number)
                number.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (amount.text.toString().isNotEmpty()) {
                amountLabel.visibility = View.VISIBLE
                amount.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                amountLabel.visibility = View.INVISIBLE
                amount.hint = resources.getString(R.string.amount)
                amount.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
        }

        // A touch listener fires for every MotionEvent of a gesture (down, each move, up), so this
        // restyling repeats during a drag and has to stay idempotent. Returning false lets the
        // EditText still handle the touch and take focus. The touched field gets its label, an
        // empty hint and the focused background. Every other field gets the unfocused background,
        // with its label when it has text or its hint restored when empty.
        skuCode?.setOnTouchListener { v, event ->
            skuLabel.visibility = View.VISIBLE
            skuCode?.hint = ""
            skuCode?.background = resources.getDrawable(R.drawable.edittext_shape)

            if (!palletEditText?.text?.toString().isNullOrEmpty()) {
                palletLabel.visibility = View.VISIBLE
                palletEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                palletLabel.visibility = View.INVISIBLE
                palletEditText?.hint = resources.getString(R.string.pallet_number)
                palletEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (categoryEditText?.text.toString().isNotEmpty()) {
                categoryLabel.visibility = View.VISIBLE
                categoryEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                categoryLabel.visibility = View.INVISIBLE
                categoryEditText?.hint = resources.getString(R.string.category)
                categoryEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (description?.text.toString().isNotEmpty()) {
                descriptionLabel.visibility = View.VISIBLE
                description?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                descriptionLabel.visibility = View.INVISIBLE
                description?.hint = resources.getString(R.string.description)
                description?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (quantity.text.toString().isNotEmpty()) {
                quantityLabel.visibility = View.VISIBLE
                quantity.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                quantityLabel.visibility = View.INVISIBLE
                quantity.hint = resources.getString(R.string.quantity)
                quantity.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (number.text.toString().isNotEmpty()) {
                numberLabel.visibility = View.VISIBLE
                number.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                numberLabel.visibility = View.INVISIBLE
                number.hint = resources.getString(R.string.number)
                number.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (amount.text.toString().isNotEmpty()) {
                amountLabel.visibility = View.VISIBLE
                amount.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                amountLabel.visibility = View.INVISIBLE
                amount.hint = resources.getString(R.string.amount)
                amount.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            false
        }

        // Same pattern as the SKU touch listener, with the pallet field as the active one. It
        // returns false so the pallet field still gains focus from the touch.
        palletEditText?.setOnTouchListener { v, event ->
            palletLabel.visibility = View.VISIBLE
            palletEditText?.hint = ""
            palletEditText?.background = resources.getDrawable(R.drawable.edittext_shape)

            if (!skuCode?.text?.toString().isNullOrEmpty()) {
                skuLabel.visibility = View.VISIBLE
                skuCode?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                skuLabel.visibility = View.INVISIBLE
                skuCode?.hint = resources.getString(R.string.sku)
                skuCode?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (categoryEditText?.text.toString().isNotEmpty()) {
                categoryLabel.visibility = View.VISIBLE
                categoryEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                categoryLabel.visibility = View.INVISIBLE
                categoryEditText?.hint = resources.getString(R.string.category)
                categoryEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (description?.text.toString().isNotEmpty()) {
                descriptionLabel.visibility = View.VISIBLE
                description?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                descriptionLabel.visibility = View.INVISIBLE
                description?.hint = resources.getString(R.string.description)
                description?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (quantity.text.toString().isNotEmpty()) {
                quantityLabel.visibility = View.VISIBLE
                quantity.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                quantityLabel.visibility = View.INVISIBLE
                quantity.hint = resources.getString(R.string.quantity)
                quantity.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (number.text.toString().isNotEmpty()) {
                numberLabel.visibility = View.VISIBLE
                number.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                numberLabel.visibility = View.INVISIBLE
                number.hint = resources.getString(R.string.number)
                number.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (amount.text.toString().isNotEmpty()) {
                amountLabel.visibility = View.VISIBLE
                amount.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                amountLabel.visibility = View.INVISIBLE
                amount.hint = resources.getString(R.string.amount)
                amount.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            false
        }

        // Same pattern, with the category field as the active one. It is set even when
        // categoryLayout is GONE, but a GONE view receives no touches.
        categoryEditText?.setOnTouchListener { v, event ->
            categoryLabel.visibility = View.VISIBLE
            categoryEditText?.hint = ""
            categoryEditText?.background = resources.getDrawable(R.drawable.edittext_shape)

            if (!skuCode?.text?.toString().isNullOrEmpty()) {
                skuLabel.visibility = View.VISIBLE
                skuCode?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                skuLabel.visibility = View.INVISIBLE
                skuCode?.hint = resources.getString(R.string.sku)
                skuCode?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (palletEditText?.text.toString().isNotEmpty()) {
                palletLabel.visibility = View.VISIBLE
                palletEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                palletLabel.visibility = View.INVISIBLE
                palletEditText?.hint = resources.getString(R.string.pallet_number)
                palletEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (description?.text.toString().isNotEmpty()) {
                descriptionLabel.visibility = View.VISIBLE
                description?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                descriptionLabel.visibility = View.INVISIBLE
                description?.hint = resources.getString(R.string.description)
                description?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (quantity.text.toString().isNotEmpty()) {
                quantityLabel.visibility = View.VISIBLE
                quantity.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                quantityLabel.visibility = View.INVISIBLE
                quantity.hint = resources.getString(R.string.quantity)
                quantity.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (number.text.toString().isNotEmpty()) {
                numberLabel.visibility = View.VISIBLE
                number.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                numberLabel.visibility = View.INVISIBLE
                number.hint = resources.getString(R.string.number)
                number.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (amount.text.toString().isNotEmpty()) {
                amountLabel.visibility = View.VISIBLE
                amount.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                amountLabel.visibility = View.INVISIBLE
                amount.hint = resources.getString(R.string.amount)
                amount.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            false
        }

        // Same pattern, with the description field as the active one. Returning false keeps the
        // normal focus and cursor handling.
        description?.setOnTouchListener { v, event ->
            descriptionLabel.visibility = View.VISIBLE
            description?.hint = ""
            description?.background = resources.getDrawable(R.drawable.edittext_shape)

            if (!skuCode?.text?.toString().isNullOrEmpty()) {
                skuLabel.visibility = View.VISIBLE
                skuCode?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                skuLabel.visibility = View.INVISIBLE
                skuCode?.hint = resources.getString(R.string.sku)
                skuCode?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (!palletEditText?.text?.toString().isNullOrEmpty()) {
                palletLabel.visibility = View.VISIBLE
                palletEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                palletLabel.visibility = View.INVISIBLE
                palletEditText?.hint = resources.getString(R.string.pallet_number)
                palletEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (categoryEditText?.text.toString().isNotEmpty()) {
                categoryLabel.visibility = View.VISIBLE
                categoryEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                categoryLabel.visibility = View.INVISIBLE
                categoryEditText?.hint = resources.getString(R.string.category)
                categoryEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (quantity.text.toString().isNotEmpty()) {
                quantityLabel.visibility = View.VISIBLE
                quantity.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                quantityLabel.visibility = View.INVISIBLE
                quantity.hint = resources.getString(R.string.quantity)
                quantity.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (number.text.toString().isNotEmpty()) {
                numberLabel.visibility = View.VISIBLE
                number.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                numberLabel.visibility = View.INVISIBLE
                number.hint = resources.getString(R.string.number)
                number.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (amount.text.toString().isNotEmpty()) {
                amountLabel.visibility = View.VISIBLE
                amount.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                amountLabel.visibility = View.INVISIBLE
                amount.hint = resources.getString(R.string.amount)
                amount.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            false
        }

        // Same pattern, with the quantity field as the active one.
        quantity.setOnTouchListener { v, event ->
            quantityLabel.visibility = View.VISIBLE
            quantity.hint = ""
            quantity.background = resources.getDrawable(R.drawable.edittext_shape)

            if (!skuCode?.text?.toString().isNullOrEmpty()) {
                skuLabel.visibility = View.VISIBLE
                skuCode?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                skuLabel.visibility = View.INVISIBLE
                skuCode?.hint = resources.getString(R.string.sku)
                skuCode?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (!palletEditText?.text?.toString().isNullOrEmpty()) {
                palletLabel.visibility = View.VISIBLE
                palletEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                palletLabel.visibility = View.INVISIBLE
                palletEditText?.hint = resources.getString(R.string.pallet_number)
                palletEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (categoryEditText?.text.toString().isNotEmpty()) {
                categoryLabel.visibility = View.VISIBLE
                categoryEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                categoryLabel.visibility = View.INVISIBLE
                categoryEditText?.hint = resources.getString(R.string.category)
                categoryEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (description?.text.toString().isNotEmpty()) {
                descriptionLabel.visibility = View.VISIBLE
                description?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                descriptionLabel.visibility = View.INVISIBLE
                description?.hint = resources.getString(R.string.description)
                description?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (number.text.toString().isNotEmpty()) {
                numberLabel.visibility = View.VISIBLE
                number.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                numberLabel.visibility = View.INVISIBLE
                number.hint = resources.getString(R.string.number)
                number.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (amount.text.toString().isNotEmpty()) {
                amountLabel.visibility = View.VISIBLE
                amount.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                amountLabel.visibility = View.INVISIBLE
                amount.hint = resources.getString(R.string.amount)
                amount.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            false
        }
        // Same pattern, with the number field as the active one. This applies even when the number
        // row is hidden, since hidden rows get no touches.
        number.setOnTouchListener { v, event ->
            numberLabel.visibility = View.VISIBLE
            number.hint = ""
            number.background = resources.getDrawable(R.drawable.edittext_shape)

            if (!skuCode?.text?.toString().isNullOrEmpty()) {
                skuLabel.visibility = View.VISIBLE
                skuCode?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                skuLabel.visibility = View.INVISIBLE
                skuCode?.hint = resources.getString(R.string.sku)
                skuCode?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (!palletEditText?.text?.toString().isNullOrEmpty()) {
                palletLabel.visibility = View.VISIBLE
                palletEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                palletLabel.visibility = View.INVISIBLE
                palletEditText?.hint = resources.getString(R.string.pallet_number)
                palletEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (categoryEditText?.text.toString().isNotEmpty()) {
                categoryLabel.visibility = View.VISIBLE
                categoryEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                categoryLabel.visibility = View.INVISIBLE
                categoryEditText?.hint = resources.getString(R.string.category)
                categoryEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (description?.text.toString().isNotEmpty()) {
                descriptionLabel.visibility = View.VISIBLE
                description?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                descriptionLabel.visibility = View.INVISIBLE
                description?.hint = resources.getString(R.string.description)
                description?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (quantity.text.toString().isNotEmpty()) {
                quantityLabel.visibility = View.VISIBLE
                quantity.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                quantityLabel.visibility = View.INVISIBLE
                quantity.hint = resources.getString(R.string.quantity)
                quantity.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (amount.text.toString().isNotEmpty()) {
                amountLabel.visibility = View.VISIBLE
                amount.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                amountLabel.visibility = View.INVISIBLE
                amount.hint = resources.getString(R.string.amount)
                amount.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            false
        }
        // Same pattern, with the amount field as the active one.
        amount.setOnTouchListener { v, event ->
            amountLabel.visibility = View.VISIBLE
            amount.hint = ""
            amount.background = resources.getDrawable(R.drawable.edittext_shape)

            if (!skuCode?.text?.toString().isNullOrEmpty()) {
                skuLabel.visibility = View.VISIBLE
                skuCode?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                skuLabel.visibility = View.INVISIBLE
                skuCode?.hint = resources.getString(R.string.sku)
                skuCode?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (!palletEditText?.text?.toString().isNullOrEmpty()) {
                palletLabel.visibility = View.VISIBLE
                palletEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                palletLabel.visibility = View.INVISIBLE
                palletEditText?.hint = resources.getString(R.string.pallet_number)
                palletEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (categoryEditText?.text.toString().isNotEmpty()) {
                categoryLabel.visibility = View.VISIBLE
                categoryEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                categoryLabel.visibility = View.INVISIBLE
                categoryEditText?.hint = resources.getString(R.string.category)
                categoryEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (description?.text.toString().isNotEmpty()) {
                descriptionLabel.visibility = View.VISIBLE
                description?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                descriptionLabel.visibility = View.INVISIBLE
                description?.hint = resources.getString(R.string.description)
                description?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (quantity.text.toString().isNotEmpty()) {
                quantityLabel.visibility = View.VISIBLE
                quantity.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                quantityLabel.visibility = View.INVISIBLE
                quantity.hint = resources.getString(R.string.quantity)
                quantity.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (number.text.toString().isNotEmpty()) {
                numberLabel.visibility = View.VISIBLE
                number.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                numberLabel.visibility = View.INVISIBLE
                number.hint = resources.getString(R.string.number)
                number.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            false
        }

        // Only the positive listener also receives the pallet and category fields. The other two
        // listeners get the remaining fields, position and editType.
        positive.setOnClickListener(CustomListener(number,alertDialog,skuCode,description,quantity,position,editType,amount,palletEditText,categoryEditText))
        negavtive.setOnClickListener(CustomListener1(number,alertDialog,skuCode,description,quantity,position,editType,amount))
        // Returning true for KEYCODE_BACK consumes both its down and up events, so Back never
        // dismisses this dialog. Every other key returns false and keeps its default handling.
        alertDialog.setOnKeyListener { dialog, keyCode, _ -> //Prevent dialog close on back press button
            keyCode == KeyEvent.KEYCODE_BACK
        }
        //With item search the SKU field starts unfocused, otherwise the search views are hidden
        if(cacheData?.itemSearch == true){
            skuLabel.visibility = View.INVISIBLE
            skuCode?.hint = resources.getString(R.string.sku)
            skuCode?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
        }else{
            searchLayout?.visibility = View.GONE
            listviewLayout?.visibility = View.GONE
        }
        // Any exception thrown by show(), such as WindowManager.BadTokenException when the
        // activity window is already gone, is printed instead of crashing the activity.
        try {
            alertDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}
