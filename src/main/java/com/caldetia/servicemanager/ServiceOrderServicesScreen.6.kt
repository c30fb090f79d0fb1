package com.caldetia.servicemanager

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.caldetia.servicemanager.model.SearchLineItemModel
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderItems
import com.caldetia.servicemanager.model.ServiceOrderManager

/**
 * Screen for the line items of one service order. Items are added or edited through the dialog
 * built in addLineItemEditDialog1 and saved back into serviceOrder through serviceOrderManager.
 */
class ServiceOrderServicesScreen : AppCompatActivity() {
    private var searchLayout: RelativeLayout? = null
    private var listviewLayout: RelativeLayout? = null
    private var searchListView: ListView? = null
    var searchEditText: EditText? = null
    /**
     * Rows shown by SearchLineItemAdapter; getView indexes this list directly.
     */
    private var search_list = ArrayList<SearchLineItemModel>()
    private var listadapter: SearchLineItemAdapter? = null
    /**
     * Last text run through the search button; empty until a search runs or after the clear icon
     * is used.
     */
    private var search: String = ""
    private var res: Resources? = null
    /**
     * Working copy of the order's line items. The save paths change it and then set it on
     * serviceOrder.
     */
    private var serviceOrderItemsList = ArrayList<ServiceOrderItems>()
    private var serviceOrderManager: ServiceOrderManager? = null
    private var serviceOrder: ServiceOrder? = null
    private var order_id: String? = null
    private var headerText: String = ""
    private var headerTitle: TextView? = null

    /**
     * Set for each dialog in addLineItemEditDialog1 and read by the save handlers.
     */
    private var skuCode: EditText? = null
    private var palletEditText: EditText? = null
    private var description: EditText? = null
    private var categoryEditText: EditText? = null



    /**
     * Source of the enableLineItemNumber and itemSearch flags. When null, the number field stays
     * visible, the close button never prompts, and the search panels are hidden.
     */
    private var cacheData: CacheData? = null

    companion object


    /**
     * Close and cancel handler for the entry dialog. With line item numbers disabled and edit type
     * "buffer_item", it closes the entry dialog and asks to confirm adding a line item. In every
     * other case it only closes the dialog.
     */
    inner class CustomListener1() : View.OnClickListener {
        private var number: EditText? = null
        private var dialog: Dialog? = null
        private var skuCode: EditText? = null
        private var description: EditText? = null
        private var quantity: EditText? = null
        private var amount: EditText? = null
        /**
         * Null only when the empty primary constructor is used; the save paths unwrap it with !!.
         */
        private var edit_position: Int? = null
        private var edit_type: String? = null

        // Constructor
        constructor(
            number: EditText?, dialog: Dialog?, skuCode: EditText?, description: EditText?,
            quantity: EditText?, edit_position: Int, edit_type: String, amount: EditText?
        ) : this() {
            this.number = number
            this.dialog = dialog
            this.skuCode = skuCode
            this.description = description
            this.quantity = quantity
            this.edit_position = edit_position
            this.edit_type = edit_type
            this.amount = amount


        }


        override fun onClick(p0: View?) {

            // Requires cacheData to be present; with no cacheData the confirmation is never shown.
            if ((cacheData != null && !cacheData!!.enableLineItemNumber) && edit_type.equals(
                    "buffer_item",
                    ignoreCase = true
                )
            ) {

                // The entry dialog is dismissed before the confirmation is built, so only one
                // dialog is on screen.
                dialog!!.dismiss()
                val viewNew =
                    LayoutInflater.from(this@ServiceOrderServicesScreen).inflate(R.layout.additemsdialog, null)
                val alertDialogBuilder1 = AlertDialog.Builder(this@ServiceOrderServicesScreen)
                alertDialogBuilder1.setView(viewNew)
                alertDialogBuilder1.setTitle(R.string.confirm)
                alertDialogBuilder1.setMessage(getString(R.string.add_line_item_msg))
                val OK_text: String = res!!.getString(R.string.ok)
                val cancel: String = res!!.getString(R.string.cancel)
                // These null listeners only create the buttons; their real handlers are attached
                // in the show listener below.
                alertDialogBuilder1.setPositiveButton(OK_text, null)
                alertDialogBuilder1.setNegativeButton(cancel, null)
                val alertDialog1 = alertDialogBuilder1.create()

                // The AlertDialog buttons exist only after the dialog is shown, so their listeners
                // are attached here. Replacing a button's own click listener also removes the
                // automatic dismiss that setPositiveButton would give. The confirm dialog
                // therefore stays open unless a handler closes it.
                alertDialog1.setOnShowListener { dialogInterface ->
                    alertDialog1.getButton(AlertDialog.BUTTON_NEUTRAL)
                        .setOnClickListener(CustomListener(0))
                    // CustomListener is inner to this class, so the save it runs uses this
                    // listener's edit_type, edit_position and field references.
                    alertDialog1.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setOnClickListener(CustomListener(0))
                    alertDialog1.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener {
                        alertDialog1.dismiss()
                    }
                }
                alertDialog1.show()


            } else {
                // Nothing is saved on this path.
                dialog!!.dismiss()
            }

        }


        /**
         * Saves the entry dialog. The branch depends on edit_type, compared ignoring case.
         * "buffer_item_edit" overwrites the item at edit_position. "buffer_item" appends a new
         * item with a generated buffer id. Any other value appends an item that is checked against
         * the last search text. skuCode, description, quantity, amount, number and edit_position
         * come from the enclosing CustomListener1, whose fields shadow the activity's.
         * palletEditText and categoryEditText come from the activity, as set by the most recently
         * built dialog.
         */
        inner class CustomListener(id: Int) : View.OnClickListener {
            private var mCheckBox: CheckBox? = null
            private var isCoupon: Boolean? = null
            private var specialPosition: Int? = id


            override fun onClick(v: View) {
                // Editing is refused when any item's service_order_line_item_id equals this item's
                // buffer_line_item_id, ignoring case. allAddedInBuffer stays true only if no item
                // matches, and only then are the fields written back.
                if (edit_type.equals("buffer_item_edit", ignoreCase = true)) {
                    var allAddedInBuffer = true
                    if (serviceOrderItemsList != null) {
                        for (i in serviceOrderItemsList.indices) {
                            // edit_position must be a valid index into serviceOrderItemsList; a
                            // null value throws.
                            if (serviceOrderItemsList[edit_position!!].buffer_line_item_id
                                    .equals(serviceOrderItemsList[i].service_order_line_item_id, ignoreCase = true)
                            ) {
                                allAddedInBuffer = false
                            }
                        }
                    }
                    if (allAddedInBuffer) {


                        // If the field is null, the safe call yields null and toString() turns it
                        // into the text "null", which is what gets stored.
                        serviceOrderItemsList[edit_position!!].serial_number = skuCode?.getText().toString()

                        serviceOrderItemsList[edit_position!!].pallet_number = palletEditText?.getText().toString()

                        serviceOrderItemsList[edit_position!!].category = categoryEditText?.getText().toString()
                        serviceOrderItemsList[edit_position!!].description = description?.getText().toString()
                        // quantity must hold a whole number. Blank text or "2.5" throws
                        // NumberFormatException, so nothing is persisted. The text fields assigned
                        // just above are already changed in the list by then.
                        serviceOrderItemsList[edit_position!!].quantity = quantity!!.getText().toString()
                            .toInt()
                        serviceOrderItemsList[edit_position!!].number = number!!.getText().toString()
                        serviceOrderItemsList[edit_position!!].amount = amount!!.getText().toString()
                            .toDouble()
                        // Worked example: amount "12.50" and quantity "3" give a total of 37.5.
                        // The quantity text is parsed again here as a Double, separately from the
                        // Int stored above.
                        serviceOrderItemsList[edit_position!!].total =
                            amount!!.getText().toString().toDouble() * quantity!!.getText()
                                .toString().toDouble()

                        // The list is set on the order before both writes, so the database copy
                        // and the manager's copy get the same items.
                        serviceOrder!!.setServiceOrderItemsList(serviceOrderItemsList)
                        serviceOrderManager?.updateServiceOrderInDb(serviceOrder)
                        serviceOrderManager!!.updateServiceOrder(serviceOrder)



                        (Activity::class.java.cast(this@ServiceOrderServicesScreen) as Activity).recreate()

                        val snackbar = Snackbar.make(
                            findViewById(R.id.pinnedAd_layout),
                            serviceOrderItemsList[edit_position!!].serial_number + " " + res!!.getString(
                                R.string.line_item_saved
                            ),
                            Snackbar.LENGTH_LONG
                        )
                        val sbView = snackbar.view
                        sbView.setBackgroundColor(ContextCompat.getColor(this@ServiceOrderServicesScreen, R.color.RED))
                        snackbar.show()
                    } else {

                        // Shown when the buffered item already has a matching
                        // service_order_line_item_id; no field is changed on this path.
                        val snackbar = Snackbar.make(
                            findViewById(R.id.pinnedAd_layout),
                            serviceOrderItemsList[edit_position!!].serial_number + " " + res!!.getString(R.string.has_been_already),
                            Snackbar.LENGTH_LONG
                        )
                        val sbView = snackbar.view
                        sbView.setBackgroundColor(ContextCompat.getColor(this@ServiceOrderServicesScreen, R.color.RED))
                        snackbar.show()
                    }
                } else if (edit_type.equals("buffer_item", ignoreCase = true)) {

                    // The add path needs at least one of the six fields to hold non-blank text.
                    // When all are blank, only the please_add_Item_details message is shown.
                    if(skuCode!!.text.toString().trim().length>0 ||
                        palletEditText!!.text.toString().trim().length>0 || (categoryEditText!!.text.toString()
                            .trim { it <= ' ' }).length > 0 || description!!.text.toString()
                            .trim().length>0 || quantity!!.text.toString().trim().length>0 ||
                        amount!!.text.toString().trim().length>0){
                        // Duplicate guard. Each existing item is compared with the entered serial
                        // and pallet, trimmed and ignoring case. The first match shows a message
                        // and returns without saving. A blank entry matches any item whose value
                        // is also blank, so that case shows the duplicate message rather than the
                        // missing-field one below.
                        for (i in serviceOrderItemsList.indices) {

                            // Serial is checked before pallet for each item, so an item matching
                            // both reports the serial.
                            if(skuCode!!.text.toString().trim().equals(serviceOrderItemsList[i].serial_number.trim(),true)){
                                val snackbar = Snackbar.make(
                                    findViewById(R.id.pinnedAd_layout),
                                   skuCode!!.text.toString().trim() + " "+ res!!.getString(R.string.serial_number_already_exists),
                                    Snackbar.LENGTH_LONG
                                )
                                val sbView = snackbar.view
                                sbView.setBackgroundColor(ContextCompat.getColor(this@ServiceOrderServicesScreen, R.color.RED))
                                snackbar.show()
                                return
                            }
                            if(palletEditText!!.text.toString().trim().equals(serviceOrderItemsList[i].pallet_number.trim(),true)){
                                val snackbar = Snackbar.make(
                                    findViewById(R.id.pinnedAd_layout),
                                    palletEditText!!.text.toString().trim() + " "+ res!!.getString(R.string.pallet_number_already_exists),
                                    Snackbar.LENGTH_LONG
                                )
                                val sbView = snackbar.view
                                sbView.setBackgroundColor(ContextCompat.getColor(this@ServiceOrderServicesScreen, R.color.RED))
                                snackbar.show()
                                return
                            }

                        }


                        // Serial and pallet must both be non-blank to add. The other fields may be
                        // blank at this point, but quantity and amount still have to parse below.
                        if (skuCode!!.text.toString().trim().length>0 && palletEditText!!.text.toString().trim().length>0) {

                            val serviceOrderItem = ServiceOrderItems()
                               serviceOrderItem.serial_number = skuCode?.getText().toString()

                               serviceOrderItem.pallet_number = palletEditText?.getText().toString()

                               serviceOrderItem.category = categoryEditText?.getText().toString()
                            serviceOrderItem.description = description?.getText().toString()
                            // quantity must parse as an Int and amount as a Double. Blank text
                            // throws here even though the check above allowed blank values.
                            serviceOrderItem.quantity = quantity?.getText().toString().toInt()
                            serviceOrderItem.number = number?.getText().toString()
                            serviceOrderItem.amount = amount?.getText().toString().toDouble()
                            serviceOrderItem.total =
                                amount!!.getText().toString().toDouble() * quantity!!.getText()
                                    .toString().toDouble()

                            // The new buffer id is local_name followed by the last item's
                            // service_order_line_item_id plus one. For example, if the last item's
                            // id is 41 the suffix is "42"; an empty list gives "1". Only the last
                            // item is read, not the largest id, and a null id on that item throws.
                            var lastId = 0
                            lastId =
                                if (serviceOrderItemsList.size == 0) 0 else serviceOrderItemsList[serviceOrderItemsList.size - 1].service_order_line_item_id!!

                            var appendedLineItemID = ""
                            appendedLineItemID =
                                getString(R.string.local_name) + (lastId + 1).toString()
                            serviceOrderItem.buffer_line_item_id = appendedLineItemID

                            // The new item is appended at the end of the list before the order is
                            // written.
                            serviceOrderItemsList.add(serviceOrderItem)
                            serviceOrder!!.setServiceOrderItemsList(serviceOrderItemsList)
                            serviceOrderManager!!.updateServiceOrderInDb(serviceOrder)
                             serviceOrderManager!!.updateServiceOrder(serviceOrder)

                            (Activity::class.java.cast(this@ServiceOrderServicesScreen) as Activity).recreate()
                            val snackbar = Snackbar.make(
                                findViewById(R.id.pinnedAd_layout),
                                skuCode!!.text.toString( )+ " " + res!!.getString(R.string.line_item_saved),
                                Snackbar.LENGTH_LONG
                            )
                            val sbView = snackbar.view
                            sbView.setBackgroundColor(ContextCompat.getColor(this@ServiceOrderServicesScreen, R.color.CUSTOM_BLUE))
                            snackbar.show()
                        } else {

                            // The message joins please_ with the two trimmed entries and a literal
                            // " and ". For example, when only "ABC" was typed as serial, the text
                            // ends in "ABC and ".
                            val snackbar =
                                Snackbar.make(v, res!!.getString(R.string.please_) + " "+skuCode!!.text.toString()
                                    .trim()+" and "+palletEditText!!.text.toString().trim(), Snackbar.LENGTH_LONG)
                            snackbar.setActionTextColor(Color.RED)
                            val sbView = snackbar.view
                            sbView.setBackgroundColor(ContextCompat.getColor(this@ServiceOrderServicesScreen, R.color.CUSTOM_BLUE))
                            // minimumHeight is in pixels, not dp, so the resulting height in dp
                            // changes with screen density.
                            snackbar.view.minimumHeight = 92
                            // snackbar_text is the Material library's id for the message view; the
                            // cast requires it to be a TextView.
                            val textView =
                                sbView.findViewById<View>(com.google.android.material.R.id.snackbar_text) as TextView
                            textView.textSize = 18f
                            textView.setTypeface(null, Typeface.BOLD)
                            textView.setTextColor(ContextCompat.getColor(this@ServiceOrderServicesScreen, R.color.WHITE))
                            snackbar.show()

                        }
                    } else {
                        val snackbar = Snackbar.make(
                            findViewById(R.id.pinnedAd_layout),
                            res!!.getString(R.string.please_add_Item_details),
                            Snackbar.LENGTH_LONG
                        )
                        val sbView = snackbar.view
                        sbView.setBackgroundColor(ContextCompat.getColor(this@ServiceOrderServicesScreen, R.color.RED))
                        snackbar.show()

                    }
                } // this is end of buffer_item

                else{
                    // Other edit types add a line item after checking the last search text. If it
                    // equals an existing serial number, ignoring case, while quantity and amount
                    // are filled, the save stops with has_been_already. A cleared or never-run
                    // search leaves search empty.
                    if (serviceOrderItemsList != null) {
                        for (i in serviceOrderItemsList.indices) {
                            if (search.equals(
                                    serviceOrderItemsList[i].serial_number,
                                    ignoreCase = true
                                ) &&  quantity!!.text.toString().length != 0
                                && amount!!.text.toString().length != 0) {
                                val snackbar = Snackbar.make(
                                    findViewById(R.id.pinnedAd_layout),
                                    search + " " + res!!.getString(R.string.has_been_already),
                                    Snackbar.LENGTH_LONG
                                )
                                val sbView = snackbar.view
                                sbView.setBackgroundColor(ContextCompat.getColor(this@ServiceOrderServicesScreen, R.color.RED))
                                snackbar.show()
                                return
                            }


                        }


                        // Quantity, amount, serial and pallet must all be non-empty. These checks
                        // use raw length, so a field holding only spaces passes them, and quantity
                        // or amount then throws when parsed.
                        if (quantity!!.text.toString()
                                .length != 0 && amount!!.text.toString().length != 0 && skuCode!!.text.toString()
                                .length!=0 && palletEditText!!.text.toString().length != 0
                        ) {

                            val serviceOrderItem = ServiceOrderItems()
                               serviceOrderItem.serial_number = skuCode?.getText().toString()

                               serviceOrderItem.pallet_number = palletEditText?.getText().toString()

                              serviceOrderItem.category = categoryEditText?.getText().toString()
                            serviceOrderItem.description = description?.getText().toString()
                            serviceOrderItem.quantity = quantity?.getText().toString().toInt()
                            serviceOrderItem.number = number?.getText().toString()
                            // As in the buffer path, amount must parse as a Double; "12" becomes
                            // 12.0.
                            serviceOrderItem.amount = amount?.getText().toString().toDouble()
                            serviceOrderItem.total =
                                amount!!.getText().toString().toDouble() * quantity!!.getText()
                                    .toString().toDouble()


                            serviceOrderItemsList.add(serviceOrderItem)
                            serviceOrder!!.setServiceOrderItemsList(serviceOrderItemsList)

                            serviceOrderManager!!.updateServiceOrderInDb(serviceOrder)
                             serviceOrderManager!!.updateServiceOrder(serviceOrder)


                            (Activity::class.java.cast(this@ServiceOrderServicesScreen) as Activity).recreate()
                            GetLineItems(this@ServiceOrderServicesScreen).execute("")
                            val snackbar = Snackbar.make(
                                findViewById(R.id.pinnedAd_layout),
                                        serviceOrderItem.serial_number + " " + res!!.getString(R.string.line_item_saved),
                                Snackbar.LENGTH_LONG
                            )
                            val sbView = snackbar.view
                            sbView.setBackgroundColor(ContextCompat.getColor(this@ServiceOrderServicesScreen, R.color.CUSTOM_BLUE))
                            snackbar.show()
                        } else {

                            val snackbar =
                                Snackbar.make(v, res!!.getString(R.string.please_enter_all_fields), Snackbar.LENGTH_LONG)
                            snackbar.setActionTextColor(Color.RED)
                            val sbView = snackbar.view
                            sbView.setBackgroundColor(ContextCompat.getColor(this@ServiceOrderServicesScreen, R.color.CUSTOM_BLUE))
                            snackbar.view.minimumHeight = 92
                            val textView =
                                sbView.findViewById<View>(com.google.android.material.R.id.snackbar_text) as TextView
                            textView.textSize = 18f
                            textView.setTypeface(null, Typeface.BOLD)
                            textView.setTextColor(
                                ContextCompat.getColor(this@ServiceOrderServicesScreen,
                                    R.color.WHITE)
                            )
                            snackbar.show()

                        }
                    } // this is end of non-buffer_item
                }

            }
        }
    }

    /**
     * Adapter for search results. getView reads search_list directly instead of the adapter's own
     * items. search_list must therefore be the list passed to the constructor, or at least match
     * it in size and order.
     */
    private inner class SearchLineItemAdapter : ArrayAdapter<SearchLineItemModel> {
        private var liicon: Drawable? = null
        private var sdbColor: LayerDrawable? = null
         override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertViewNew = convertView
            try {
                // A new row is inflated on every call; convertView is never reused.
                val ad = search_list[position]
                val inflater = this@SearchLineItemAdapter.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                convertViewNew =
                    inflater.inflate(R.layout.searchlistrow1, parent, false)

                val list_content_amount = convertViewNew!!.findViewById<TextView>(R.id.list_content_amount)
                val list_content_sku = convertViewNew.findViewById<TextView>(R.id.list_content_sku)
                val list_content_planline_title = convertViewNew.findViewById<TextView>(R.id.list_content_planline_title)
                val list_content_planline_subtitle =
                    convertViewNew.findViewById<TextView>(R.id.list_content_planline_subtitle)
                val quantityType = convertViewNew.findViewById<TextView>(R.id.quantity_type)

                list_content_amount.text = ad.price_with_currency
                list_content_sku.text = ad.sku_code
                list_content_planline_title.text = ad.title
                list_content_planline_subtitle.text = ad.description
                val code = ad.quantity_type_id


                // quantity_type_id must be a non-null numeric string. Otherwise the exception is
                // caught below and the row keeps the texts already set.
                quantityType.text = Utils.getQuantityType(this@ServiceOrderServicesScreen, code!!.toInt() )


            } catch (e: Exception) {
                e.printStackTrace()
            }

            // If the failure came before inflation, convertViewNew is still the incoming
            // convertView, which must then be non-null.
            return convertViewNew!!
        }

        constructor(
             context: Context,
            textViewResourceId: Int,
             objects: ArrayList<SearchLineItemModel>
        ) : super(context, textViewResourceId, objects) {
            // shape_deletemark is loaded first. nullicon is read only if that succeeded, and as?
            // keeps it only when it is a LayerDrawable instead of throwing.
            liicon = context.resources.getDrawable(R.drawable.shape_deletemark)
            if (liicon == null) {
            } else {
                sdbColor = context.resources.getDrawable(R.drawable.nullicon) as? LayerDrawable
                if (sdbColor == null) {
                } else {
                    val report2 = sdbColor!!.findDrawableByLayerId(R.id.ic)
                }

            }


        }
    }

    /**
     * Builds and shows the add or edit line item dialog. item_id is turned into a list position by
     * getPositionByItemID. editType "buffer_item_edit", in any case, selects the edit header and
     * prefills the fields from that position. Every other value opens an empty add dialog.
     */
    fun addLineItemEditDialog1(item_id: String?, editType: String) {

        // The order is fetched again by order_id so the save handlers write their list into the
        // current copy.
        serviceOrder = serviceOrderManager?.getServiceOrder(order_id)


        val edit_position = getPositionByItemID(item_id)

        val context = this

        val layout = LayoutInflater.from(context).inflate(R.layout.addlineitemsdialognew1, null)

        val dialog = Dialog(context, R.style.CustomDialogTheme)

        // requestWindowFeature has to come before setContentView; Android rejects it once content
        // is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.addlineitemsdialognew1)

        if (editType.equals("buffer_item_edit", ignoreCase = true)) {
            headerText = resources.getString(R.string.edit_line_item)

        } else {
            headerText = resources.getString(R.string.add_line_item)

        }

        // ADJUST_RESIZE shrinks the dialog window when the keyboard opens, so lower fields stay
        // reachable. STATE_ALWAYS_HIDDEN keeps the keyboard closed when the dialog first appears.
        dialog.getWindow()
            ?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                        or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
            )
        // These four views are stored in activity fields that the save handlers read, while
        // quantity, number and amount stay local and are passed in. Building another dialog
        // replaces the four fields.
        skuCode = dialog.findViewById(R.id.idEditText)
        palletEditText = dialog.findViewById(R.id.palletEditText)
        categoryEditText = dialog.findViewById(R.id.categoryEditText)
        description = dialog.findViewById(R.id.descriptionEditText)
        val quantity = dialog.findViewById<EditText>(R.id.quantityEditText)
        val number = dialog.findViewById<EditText>(R.id.numberEditText)
        val amount = dialog.findViewById<EditText>(R.id.amountEditText)

        headerTitle = dialog.findViewById<TextView>(R.id.addline_headerText)

        val line_item_sku = dialog.findViewById<TextView>(R.id.idTextView)
        val pallet_number = dialog.findViewById<TextView>(R.id.palletTextView)
        val category = dialog.findViewById<TextView>(R.id.categoryTextView)
        val line_item_description = dialog.findViewById<TextView>(R.id.descriptionTextView)
        val line_item_quantity = dialog.findViewById<TextView>(R.id.quantityTextView)
        val line_item_number = dialog.findViewById<TextView>(R.id.numberTextView)
        val line_item_amount = dialog.findViewById<TextView>(R.id.amountTextView)
        val postive_button = dialog.findViewById<Button>(R.id.add_dialog_btn_postivie)
        val negitive_button = dialog.findViewById<Button>(R.id.add_dialog_btn_negitive)

        val closeButton = dialog.findViewById<ImageView>(R.id.addlineitme_dialog_close)



        // The close icon behaves exactly like the negative button.
        closeButton.setOnClickListener(
            CustomListener1(number, dialog, skuCode, description, quantity, edit_position, editType, amount)
        )

        headerTitle?.setText(headerText)

        val searchEditText = dialog.findViewById<EditText>(R.id.searchEditText)
        val searchButton = dialog.findViewById<ImageView>(R.id.searchButtonId)

        searchListView = dialog.findViewById(R.id.searchListView)
        listviewLayout = dialog.findViewById(R.id.listviewLayout)
        searchLayout = dialog.findViewById(R.id.searchLayout)

       // An empty query does nothing. Otherwise the keyboard is hidden and GetLineItems runs only
       // with a network connection; without one, an error dialog is shown.
       searchButton.setOnClickListener {

            // search keeps the query after the action, and the non-buffer save path compares it
            // against serial numbers.
            search = searchEditText!!.getText().toString()

            if (search.length == 0)
            {

            }
            else {

                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(searchEditText!!.getWindowToken(), 0)
                val context = this@ServiceOrderServicesScreen
                if (Utils.isInternetAvailable(context)) {

                    try {
                        GetLineItems(this@ServiceOrderServicesScreen).execute("")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                else {

                    Utils.showErrorMessage(
                        context,
                        res?.getString(R.string.no_internet),
                        res?.getString(R.string.no_internet_msg)
                    )
                }

            }
        }




        // A lifted touch on the right-hand compound drawable acts as a clear button. Index 2 is
        // the right drawable, so the layout must set one or this throws.
        searchEditText.setOnTouchListener { v, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                // Worked example: with getRight() at 1000 and a 48 px icon, touches from rawX 952
                // rightwards clear the field. rawX is a screen coordinate, while getRight() is
                // relative to the parent.
                if (motionEvent.rawX >= searchEditText.getRight() - searchEditText.getCompoundDrawables()[2].bounds.width()) {
                    // your action for drawable click event

                    searchEditText.setText("")

                    search = ""

                    // search_list is always cleared, but the adapter is refreshed and the panels
                    // switched only when an adapter exists.
                    search_list.clear()
                    if (listadapter != null) {
                        listadapter?.notifyDataSetChanged()
                        listviewLayout?.visibility = View.GONE
                        searchLayout?.visibility = View.VISIBLE
                    }
                    // Returning true consumes the touch, so the EditText does not also handle it.
                    // Other touches return false and reach the EditText normally.
                    return@setOnTouchListener true

                }

            }
            false
        }



        // Hide the number field when line item numbers are disabled
        var layout_number_layout: LinearLayout? = null
        var number_number_layout: RelativeLayout? = null
        // numberLayout may be a LinearLayout or a RelativeLayout, depending on the layout file.
        // The typed findViewById throws ClassCastException for the wrong type, so the other type
        // is tried.
        try {
            layout_number_layout = dialog.findViewById(R.id.numberLayout);
        } catch (e: ClassCastException) {
            number_number_layout = dialog.findViewById(R.id.numberLayout);
        }

        // The number row is hidden only when cacheData exists and line item numbers are disabled;
        // with no cacheData it stays visible.
        if (cacheData != null && !cacheData!!.enableLineItemNumber && layout_number_layout != null) {
            layout_number_layout.visibility = View.GONE
        } else if (cacheData != null && !cacheData!!.enableLineItemNumber && number_number_layout != null) {
            number_number_layout.visibility = View.GONE
        }


        // Edit mode prefills from serviceOrderItemsList[edit_position], so that position must be
        // valid. Numbers are shown via toString; for example, quantity 3 and amount 12.5 give "3"
        // and "12.5".
        if (editType.equals("buffer_item_edit", ignoreCase = true))
        {
            if (skuCode != null) {
                skuCode?.setText(serviceOrderItemsList[edit_position]?.serial_number)
            }
            if (palletEditText != null) {
                palletEditText?.setText(serviceOrderItemsList[edit_position]?.pallet_number)
            }
            if (categoryEditText != null) {
                categoryEditText?.setText(serviceOrderItemsList[edit_position]?.category)
            }
            if (description != null) {
                description?.setText(serviceOrderItemsList[edit_position]?.description)
            }
            quantity.setText(serviceOrderItemsList[edit_position]?.quantity.toString())
            number.setText(serviceOrderItemsList[edit_position]?.number)
            amount.setText(serviceOrderItemsList[edit_position]?.amount.toString())

        }




        // Each caption above a field starts visible only when its field has text. INVISIBLE rather
        // than GONE keeps the caption's space, so the fields do not shift when captions appear.
        if ((skuCode?.text?.toString()?.length ?: 0) > 0) {
            line_item_sku.visibility = View.VISIBLE
            skuCode?.setBackground(resources.getDrawable(R.drawable.edittext_shape))
        } else {
            line_item_sku.visibility = View.INVISIBLE
        }


        if ((palletEditText?.text?.toString()?.length ?: 0) > 0) {
            pallet_number.visibility = View.VISIBLE
            palletEditText?.setBackground(resources.getDrawable(R.drawable.edittext_shape))
        } else {
            pallet_number.visibility = View.INVISIBLE
        }


        if (categoryEditText?.text.toString().length > 0) {
            category.visibility = View.VISIBLE
            categoryEditText?.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
        } else {
            category.visibility = View.INVISIBLE
        }


        if (description?.text.toString().length > 0) {
            line_item_description.visibility = View.VISIBLE
            description?.setBackground(resources.getDrawable(R.drawable.edittext_shape))
        } else {
            line_item_description.visibility = View.INVISIBLE
        }
        if (quantity.getText().toString().length > 0) {
            line_item_quantity.visibility = View.VISIBLE
            quantity.setBackground(resources.getDrawable(R.drawable.edittext_shape))
        } else {
            line_item_quantity.visibility = View.INVISIBLE
        }

        if (number.getText().toString().length > 0) {
            line_item_number.visibility = View.VISIBLE
            number.setBackground(resources.getDrawable(R.drawable.edittext_shape))
        } else {
            line_item_number.visibility = View.INVISIBLE
        }


        if (amount.getText().toString().length > 0) {
            line_item_amount.visibility = View.VISIBLE
            amount.setBackground(resources.getDrawable(R.drawable.edittext_shape))
        } else {
            line_item_amount.visibility = View.INVISIBLE
        }

        // Puts the cursor after any prefilled text.
        skuCode?.getText()?.length?.let { skuCode?.setSelection(it) }
        description?.getText()?.length?.let { description?.setSelection(it) }
        quantity.setSelection(quantity.getText().length)
        number.setSelection(number.getText().length)
        amount.setSelection(amount.getText().length)


        // Each Next handler follows one pattern. The field that receives focus gets
        // edittext_shape, an empty hint and a visible caption. Every other field gets
        // lineitemeditbg1, shows its caption only when it has text, and gets its hint back when
        // empty. SKU, pallet and category jump to the number field, number and description jump to
        // quantity, and quantity jumps to amount. Returning true stops the keyboard's default Next
        // focus move.
        skuCode?.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->

            if (actionId == EditorInfo.IME_ACTION_NEXT) {


                number.requestFocus()
                line_item_number.visibility = View.VISIBLE
                number.setHint("")
                number.setBackground(resources.getDrawable(R.drawable.edittext_shape))
                // The SKU field always gets lineitemeditbg1 here; only its caption and hint depend
                // on whether it has text.
                if (skuCode?.text?.toString()?.isNotEmpty() == true) {
                    line_item_sku.visibility = View.VISIBLE
                    skuCode?.background = resources?.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    line_item_sku.visibility = View.INVISIBLE
                    skuCode?.hint = resources.getString(R.string.sku)
                    skuCode?.background = resources?.getDrawable(R.drawable.lineitemeditbg1)

                }

                if ((palletEditText?.text?.toString()?.length ?: 0) > 0) {
                    pallet_number.visibility = View.VISIBLE
                    palletEditText?.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                } else {
                    pallet_number.visibility = View.INVISIBLE
                    palletEditText?.setHint(resources.getString(R.string.pallet_number))
                    palletEditText?.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                }

                if ((categoryEditText?.text?.toString()?.length ?: 0) > 0) {
                    category.visibility = View.VISIBLE
                    categoryEditText?.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                } else {
                    category.visibility = View.INVISIBLE
                    categoryEditText?.setHint(resources.getString(R.string.category))
                    categoryEditText?.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                }

                if (description?.text.toString().length > 0) {
                    line_item_description.visibility = View.VISIBLE
                    description?.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                } else {
                    line_item_description.visibility = View.INVISIBLE
                    description?.setHint(resources.getString(R.string.description))
                    description?.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                }
                if (quantity.getText().toString().length > 0) {
                    line_item_quantity.visibility = View.VISIBLE
                    quantity.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                } else {
                    line_item_quantity.visibility = View.INVISIBLE
                    quantity.setHint(resources.getString(R.string.quantity))
                    quantity.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                }

                if (amount.getText().toString().length > 0) {
                    line_item_amount.visibility = View.VISIBLE
                    amount.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                } else {
                    line_item_amount.visibility = View.INVISIBLE
                    amount.setHint(resources.getString(R.string.amount))
                    amount.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                }



                true
            } else {
                false
            }
        })

        // Same pattern as the SKU handler; focus also goes to the number field.
        palletEditText?.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->

            if (actionId == EditorInfo.IME_ACTION_NEXT) {


                number.requestFocus()
                line_item_number.visibility = View.VISIBLE
                number.setHint("")
                number.setBackground(resources.getDrawable(R.drawable.edittext_shape))
                if (skuCode?.text?.toString()?.isNotEmpty() == true) {
                    line_item_sku.visibility = View.VISIBLE
                    skuCode?.background = resources?.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    line_item_sku.visibility = View.INVISIBLE
                    skuCode?.hint = resources.getString(R.string.sku)
                    skuCode?.background = resources?.getDrawable(R.drawable.lineitemeditbg1)

                }

                if ((palletEditText?.text?.toString()?.length ?: 0) > 0) {
                    pallet_number.visibility = View.VISIBLE
                    palletEditText?.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                } else {
                    pallet_number.visibility = View.INVISIBLE
                    palletEditText?.setHint(resources.getString(R.string.pallet_number))
                    palletEditText?.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                }

                if ((categoryEditText?.text?.toString()?.length ?: 0) > 0) {
                    category.visibility = View.VISIBLE
                    categoryEditText?.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                } else {
                    category.visibility = View.INVISIBLE
                    categoryEditText?.setHint(resources.getString(R.string.category))
                    categoryEditText?.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                }

                if (description?.text.toString().length > 0) {
                    line_item_description.visibility = View.VISIBLE
                    description?.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                } else {
                    line_item_description.visibility = View.INVISIBLE
                    description?.setHint(resources.getString(R.string.description))
                    description?.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                }
                if (quantity.getText().toString().length > 0) {
                    line_item_quantity.visibility = View.VISIBLE
                    quantity.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                } else {
                    line_item_quantity.visibility = View.INVISIBLE
                    quantity.setHint(resources.getString(R.string.quantity))
                    quantity.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                }

                if (amount.getText().toString().length > 0) {
                    line_item_amount.visibility = View.VISIBLE
                    amount.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                } else {
                    line_item_amount.visibility = View.INVISIBLE
                    amount.setHint(resources.getString(R.string.amount))
                    amount.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                }



                true
            } else {
                false
            }
        })

        // Same pattern; category also hands focus to the number field.
        categoryEditText?.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->

            if (actionId == EditorInfo.IME_ACTION_NEXT) {


                number.requestFocus()
                line_item_number.visibility = View.VISIBLE
                number.setHint("")
                number.setBackground(resources.getDrawable(R.drawable.edittext_shape))
                if (skuCode?.text?.toString()?.isNotEmpty() == true) {
                    line_item_sku.visibility = View.VISIBLE
                    skuCode?.background = resources?.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    line_item_sku.visibility = View.INVISIBLE
                    skuCode?.hint = resources.getString(R.string.sku)
                    skuCode?.background = resources?.getDrawable(R.drawable.lineitemeditbg1)

                }

                if ((palletEditText?.text?.toString()?.length ?: 0) > 0) {
                    pallet_number.visibility = View.VISIBLE
                    palletEditText?.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                } else {
                    pallet_number.visibility = View.INVISIBLE
                    palletEditText?.setHint(resources.getString(R.string.pallet_number))
                    palletEditText?.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                }

                if ((categoryEditText?.text?.toString()?.length ?: 0) > 0) {
                    category.visibility = View.VISIBLE
                    categoryEditText?.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                } else {
                    category.visibility = View.INVISIBLE
                    categoryEditText?.setHint(resources.getString(R.string.category))
                    categoryEditText?.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                }

                if (description?.text.toString().length > 0) {
                    line_item_description.visibility = View.VISIBLE
                    description?.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                } else {
                    line_item_description.visibility = View.INVISIBLE
                    description?.setHint(resources.getString(R.string.description))
                    description?.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                }
                if (quantity.getText().toString().length > 0) {
                    line_item_quantity.visibility = View.VISIBLE
                    quantity.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                } else {
                    line_item_quantity.visibility = View.INVISIBLE
                    quantity.setHint(resources.getString(R.string.quantity))
                    quantity.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                }

                if (amount.getText().toString().length > 0) {
                    line_item_amount.visibility = View.VISIBLE
                    amount.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                } else {
                    line_item_amount.visibility = View.INVISIBLE
                    amount.setHint(resources.getString(R.string.amount))
                    amount.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                }



                true
            } else {
                false
            }
        })


        // Next from the number field moves to quantity; this listener is attached only to number,
        // below.
        val listener = TextView.OnEditorActionListener { v, actionId, event ->

            if (actionId == EditorInfo.IME_ACTION_NEXT) {

                quantity.requestFocus()
                line_item_quantity.visibility = View.VISIBLE
                quantity.setHint("")
                quantity.setBackground(resources.getDrawable(R.drawable.edittext_shape))
                if (skuCode?.text?.toString()?.isNotEmpty() == true) {
                    line_item_sku.visibility = View.VISIBLE
                    skuCode?.background = resources?.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    line_item_sku.visibility = View.INVISIBLE
                    skuCode?.hint = resources.getString(R.string.sku)
                    skuCode?.background = resources?.getDrawable(R.drawable.lineitemeditbg1)

                }

                if ((palletEditText?.text?.toString()?.length ?: 0) > 0) {
                    pallet_number.visibility = View.VISIBLE
                    palletEditText?.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                } else {
                    pallet_number.visibility = View.INVISIBLE
                    palletEditText?.setHint(resources.getString(R.string.pallet_number))
                    palletEditText?.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                }

                if ((categoryEditText?.text?.toString()?.length ?: 0) > 0) {
                    category.visibility = View.VISIBLE
                    categoryEditText?.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                } else {
                    category.visibility = View.INVISIBLE
                    categoryEditText?.setHint(resources.getString(R.string.category))
                    categoryEditText?.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                }

                if (quantity.getText().toString().length > 0) {
                    line_item_quantity.visibility = View.VISIBLE
                    quantity.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                } else {
                    line_item_quantity.visibility = View.INVISIBLE
                    quantity.setHint(resources.getString(R.string.quantity))
                    quantity.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                }

                if (number.getText().toString().length > 0) {
                    line_item_number.visibility = View.VISIBLE
                    number.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                } else {
                    line_item_number.visibility = View.INVISIBLE
                    number.setHint(resources.getString(R.string.number))
                    number.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                }

                if (amount.getText().toString().length > 0) {
                    line_item_amount.visibility = View.VISIBLE
                    amount.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                } else {
                    line_item_amount.visibility = View.INVISIBLE
                    amount.setHint(resources.getString(R.string.amount))
                    amount.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                }



                true
            } else {
                false
            }
        }

        number.setOnEditorActionListener(listener)

        // Next from description moves to quantity.
        description?.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->

            if (actionId == EditorInfo.IME_ACTION_NEXT) {

                quantity.requestFocus()
                line_item_quantity.visibility = View.VISIBLE
                quantity.setHint("")
                quantity.setBackground(resources.getDrawable(R.drawable.edittext_shape))
                if (skuCode?.text?.toString()?.isNotEmpty() == true) {
                    line_item_sku.visibility = View.VISIBLE
                    skuCode?.background = resources?.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    line_item_sku.visibility = View.INVISIBLE
                    skuCode?.hint = resources.getString(R.string.sku)
                    skuCode?.background = resources?.getDrawable(R.drawable.lineitemeditbg1)

                }

                if ((palletEditText?.text?.toString()?.length ?: 0) > 0) {
                    pallet_number.visibility = View.VISIBLE
                    palletEditText?.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                } else {
                    pallet_number.visibility = View.INVISIBLE
                    palletEditText?.setHint(resources.getString(R.string.pallet_number))
                    palletEditText?.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                }

                if ((categoryEditText?.text?.toString()?.length ?: 0) > 0) {
                    category.visibility = View.VISIBLE
                    categoryEditText?.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                } else {
                    category.visibility = View.INVISIBLE
                    categoryEditText?.setHint(resources.getString(R.string.category))
                    categoryEditText?.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                }


                if (description?.text.toString().length > 0) {
                    line_item_description.visibility = View.VISIBLE
                    description?.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                } else {
                    line_item_description.visibility = View.INVISIBLE
                    description?.setHint(resources.getString(R.string.description))
                    description?.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                }

                if (quantity.getText().toString().length > 0) {
                    line_item_quantity.visibility = View.VISIBLE
                    quantity.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                } else {
                    line_item_quantity.visibility = View.INVISIBLE
                    quantity.setHint(resources.getString(R.string.quantity))
                    quantity.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                }

                if (number.getText().toString().length > 0) {
                    line_item_number.visibility = View.VISIBLE
                    number.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                } else {
                    line_item_number.visibility = View.INVISIBLE
                    number.setHint(resources.getString(R.string.number))
                    number.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                }

                if (amount.getText().toString().length > 0) {
                    line_item_amount.visibility = View.VISIBLE
                    amount.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                } else {
                    line_item_amount.visibility = View.INVISIBLE
                    amount.setHint(resources.getString(R.string.amount))
                    amount.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                }



                true
            } else {
                false
            }
        })


        // Next from quantity moves to amount, the last field in the chain.
        quantity.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->

            if (actionId == EditorInfo.IME_ACTION_NEXT) {

                amount.requestFocus()
                line_item_amount.visibility = View.VISIBLE
                amount.setHint("")
                amount.setBackground(resources.getDrawable(R.drawable.edittext_shape))
                if (skuCode?.text?.toString()?.isNotEmpty() == true) {
                    line_item_sku.visibility = View.VISIBLE
                    skuCode?.background = resources?.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    line_item_sku.visibility = View.INVISIBLE
                    skuCode?.hint = resources.getString(R.string.sku)
                    skuCode?.background = resources?.getDrawable(R.drawable.lineitemeditbg1)

                }

                if ((palletEditText?.text?.toString()?.length ?: 0) > 0) {
                    pallet_number.visibility = View.VISIBLE
                    palletEditText?.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                } else {
                    pallet_number.visibility = View.INVISIBLE
                    palletEditText?.setHint(resources.getString(R.string.pallet_number))
                    palletEditText?.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                }

                if ((categoryEditText?.text?.toString()?.length ?: 0) > 0) {
                    category.visibility = View.VISIBLE
                    categoryEditText?.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                } else {
                    category.visibility = View.INVISIBLE
                    categoryEditText?.setHint(resources.getString(R.string.category))
                    categoryEditText?.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                }

                if (description?.text.toString().length > 0) {
                    line_item_description.visibility = View.VISIBLE
                    description?.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                } else {
                    line_item_description.visibility = View.INVISIBLE
                    description?.setHint(resources.getString(R.string.description))
                    description?.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                }

                if (quantity.getText().toString().length > 0) {
                    line_item_quantity.visibility = View.VISIBLE
                    quantity.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                } else {
                    line_item_quantity.visibility = View.INVISIBLE
                    quantity.setHint(resources.getString(R.string.quantity))
                    quantity.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                }

                if (number.getText().toString().length > 0) {
                    line_item_quantity.visibility = View.VISIBLE
                    number.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                } else {
                    line_item_number.visibility = View.INVISIBLE
                    number.setHint(resources.getString(R.string.number))
                    number.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                }


                true
            } else {
                false
            }
        })







            // isCursorVisible is true unless the cursor was turned off. With default settings, the
            // SKU field therefore starts styled as the active one and the others as inactive.
            if (skuCode != null && skuCode!!.isCursorVisible) {

                line_item_sku.visibility = View.VISIBLE
                skuCode?.hint  = ""
                skuCode?.background = resources.getDrawable(R.drawable.edittext_shape)
                if ((palletEditText?.getText()?.toString()?.length ?: 0) > 0) {
                    pallet_number.visibility = View.VISIBLE
                    palletEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    pallet_number.visibility = View.INVISIBLE
                    palletEditText?.hint = resources.getString(R.string.pallet_number)
                    palletEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                }
            if ((categoryEditText?.getText()?.toString()?.length ?: 0) > 0) {
                category.visibility = View.VISIBLE
                categoryEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                category.visibility = View.INVISIBLE
                categoryEditText?.hint = resources.getString(R.string.category)
                categoryEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
                if (description?.getText().toString().length > 0) {
                    line_item_description.visibility = View.VISIBLE
                    description?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    line_item_description.visibility = View.INVISIBLE
                    description?.hint = resources.getString(R.string.description)
                    description?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                }
                if (quantity.getText().toString().length > 0) {
                    line_item_quantity.visibility = View.VISIBLE
                    quantity.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    line_item_quantity.visibility = View.INVISIBLE
                    quantity.hint = resources.getString(R.string.quantity)
                    quantity.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                }
                if (number.getText().toString().length > 0) {
                    line_item_number.visibility = View.VISIBLE
                    number.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    line_item_number.visibility = View.INVISIBLE
                    number.hint = resources.getString(R.string.number)
                    number.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                }
                if (amount.getText().toString().length > 0) {
                    line_item_amount.visibility = View.VISIBLE
                    amount.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    line_item_amount.visibility = View.INVISIBLE
                    amount.hint = resources.getString(R.string.amount)
                    amount.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                }


            }





        // Touch listeners apply the Next pattern to the touched field. They return false so the
        // EditText still handles the touch and takes focus. They run for every event of a gesture,
        // not only the first.
        skuCode?.setOnTouchListener { v, event ->
            line_item_sku.visibility = View.VISIBLE
            skuCode?.hint  = ""
            skuCode?.background = resources.getDrawable(R.drawable.edittext_shape)
            if ((palletEditText?.getText()?.toString()?.length ?: 0) > 0) {
                pallet_number.visibility = View.VISIBLE
                palletEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                pallet_number.visibility = View.INVISIBLE
                palletEditText?.hint = resources.getString(R.string.pallet_number)
                palletEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if ((categoryEditText?.getText()?.toString()?.length ?: 0) > 0) {
                category.visibility = View.VISIBLE
                categoryEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                category.visibility = View.INVISIBLE
                categoryEditText?.hint = resources.getString(R.string.category)
                categoryEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (description?.getText().toString().length > 0) {
                line_item_description.visibility = View.VISIBLE
                description?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                line_item_description.visibility = View.INVISIBLE
                description?.hint = resources.getString(R.string.description)
                description?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (quantity.getText().toString().length > 0) {
                line_item_quantity.visibility = View.VISIBLE
                quantity.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                line_item_quantity.visibility = View.INVISIBLE
                quantity.hint = resources.getString(R.string.quantity)
                quantity.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (number.getText().toString().length > 0) {
                line_item_number.visibility = View.VISIBLE
                number.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                line_item_number.visibility = View.INVISIBLE
                number.hint = resources.getString(R.string.number)
                number.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (amount.getText().toString().length > 0) {
                line_item_amount.visibility = View.VISIBLE
                amount.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                line_item_amount.visibility = View.INVISIBLE
                amount.hint = resources.getString(R.string.amount)
                amount.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }

            false

        }


        // Touching the pallet field makes it the active one, in the same pattern as the SKU touch
        // listener.
        palletEditText?.setOnTouchListener { v, event ->
            pallet_number.visibility = View.VISIBLE
            palletEditText?.hint  = ""
            palletEditText?.background = resources.getDrawable(R.drawable.edittext_shape)
            if ((skuCode?.getText()?.toString()?.length ?: 0) > 0) {
                line_item_sku.visibility = View.VISIBLE
                skuCode?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                line_item_sku.visibility = View.INVISIBLE
                skuCode?.hint  = resources.getString(R.string.sku)
                skuCode?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if ((categoryEditText?.getText()?.toString()?.length ?: 0) > 0) {
                category.visibility = View.VISIBLE
                categoryEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                category.visibility = View.INVISIBLE
                categoryEditText?.hint = resources.getString(R.string.category)
                categoryEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (description?.getText().toString().length > 0) {
                line_item_description.visibility = View.VISIBLE
                description?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                line_item_description.visibility = View.INVISIBLE
                description?.hint = resources.getString(R.string.description)
                description?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (quantity.getText().toString().length > 0) {
                line_item_quantity.visibility = View.VISIBLE
                quantity.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                line_item_quantity.visibility = View.INVISIBLE
                quantity.hint = resources.getString(R.string.quantity)
                quantity.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (number.getText().toString().length > 0) {
                line_item_number.visibility = View.VISIBLE
                number.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                line_item_number.visibility = View.INVISIBLE
                number.hint = resources.getString(R.string.number)
                number.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (amount.getText().toString().length > 0) {
                line_item_amount.visibility = View.VISIBLE
                amount.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                line_item_amount.visibility = View.INVISIBLE
                amount.hint = resources.getString(R.string.amount)
                amount.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }

            false

        }


        // Touching the category field makes it the active one.
        categoryEditText?.setOnTouchListener { v, event ->
            category.visibility = View.VISIBLE
            categoryEditText?.hint  = ""
            categoryEditText?.background = resources.getDrawable(R.drawable.edittext_shape)
            if ((skuCode?.getText()?.toString()?.length ?: 0) > 0) {
                line_item_sku.visibility = View.VISIBLE
                skuCode?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                line_item_sku.visibility = View.INVISIBLE
                skuCode?.hint  = resources.getString(R.string.sku)
                skuCode?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if ((palletEditText?.getText()?.toString()?.length ?: 0) > 0) {
                    pallet_number.visibility = View.VISIBLE
                    palletEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                } else {
                    pallet_number.visibility = View.INVISIBLE
                    palletEditText?.hint = resources.getString(R.string.pallet_number)
                    palletEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
                }
            if (description?.getText().toString().length > 0) {
                line_item_description.visibility = View.VISIBLE
                description?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                line_item_description.visibility = View.INVISIBLE
                description?.hint = resources.getString(R.string.description)
                description?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (quantity.getText().toString().length > 0) {
                line_item_quantity.visibility = View.VISIBLE
                quantity.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                line_item_quantity.visibility = View.INVISIBLE
                quantity.hint = resources.getString(R.string.quantity)
                quantity.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (number.getText().toString().length > 0) {
                line_item_number.visibility = View.VISIBLE
                number.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                line_item_number.visibility = View.INVISIBLE
                number.hint = resources.getString(R.string.number)
                number.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (amount.getText().toString().length > 0) {
                line_item_amount.visibility = View.VISIBLE
                amount.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                line_item_amount.visibility = View.INVISIBLE
                amount.hint = resources.getString(R.string.amount)
                amount.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }

            false

        }

        // Touching the description field makes it the active one.
        description?.setOnTouchListener { v, event ->
            line_item_description.visibility = View.VISIBLE
            description?.hint  = ""


            description?.background = resources.getDrawable(R.drawable.edittext_shape)
            if ((skuCode?.getText()?.toString()?.length ?: 0) > 0) {
                line_item_sku.visibility = View.VISIBLE
                skuCode?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                line_item_sku.visibility = View.INVISIBLE
                skuCode?.hint  = resources.getString(R.string.sku)
                skuCode?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if ((palletEditText?.getText()?.toString()?.length ?: 0) > 0) {
                pallet_number.visibility = View.VISIBLE
                palletEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                pallet_number.visibility = View.INVISIBLE
                palletEditText?.hint = resources.getString(R.string.pallet_number)
                palletEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (quantity.getText().toString().length > 0) {
                line_item_quantity.visibility = View.VISIBLE
                quantity.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                line_item_quantity.visibility = View.INVISIBLE
                quantity.hint = resources.getString(R.string.quantity)
                quantity.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (number.getText().toString().length > 0) {
                line_item_number.visibility = View.VISIBLE
                number.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                line_item_number.visibility = View.INVISIBLE
                number.hint = resources.getString(R.string.number)
                number.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (amount.getText().toString().length > 0) {
                line_item_amount.visibility = View.VISIBLE
                amount.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                line_item_amount.visibility = View.INVISIBLE
                amount.hint = resources.getString(R.string.amount)
                amount.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }

            false

        }




        // Touching the quantity field makes it the active one.
        quantity.setOnTouchListener { v, event ->
            line_item_quantity.visibility = View.VISIBLE
            quantity.hint  = ""
            quantity.background = resources.getDrawable(R.drawable.edittext_shape)

            if ((skuCode?.getText()?.toString()?.length ?: 0) > 0) {
                line_item_sku.visibility = View.VISIBLE
                skuCode?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                line_item_sku.visibility = View.INVISIBLE
                skuCode?.hint  = resources.getString(R.string.sku)
                skuCode?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if ((palletEditText?.getText()?.toString()?.length ?: 0) > 0) {
                pallet_number.visibility = View.VISIBLE
                palletEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                pallet_number.visibility = View.INVISIBLE
                palletEditText?.hint = resources.getString(R.string.pallet_number)
                palletEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if ((categoryEditText?.getText()?.toString()?.length ?: 0) > 0) {
            category.visibility = View.VISIBLE
            categoryEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
        } else {
            category.visibility = View.INVISIBLE
            categoryEditText?.hint = resources.getString(R.string.category)
            categoryEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
        }
        if (description?.getText().toString().length > 0) {
            line_item_description.visibility = View.VISIBLE
            description?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
        } else {
            line_item_description.visibility = View.INVISIBLE
            description?.hint = resources.getString(R.string.description)
            description?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
        }
            if (number.getText().toString().length > 0) {
                line_item_number.visibility = View.VISIBLE
                number.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                line_item_number.visibility = View.INVISIBLE
                number.hint = resources.getString(R.string.number)
                number.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (amount.getText().toString().length > 0) {
                line_item_amount.visibility = View.VISIBLE
                amount.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                line_item_amount.visibility = View.INVISIBLE
                amount.hint = resources.getString(R.string.amount)
                amount.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }




            false
        }


        // Touching the number field makes it the active one; this listener is attached only to
        // number.
        val listener1 = View.OnTouchListener { v, event ->
            line_item_number.visibility = View.VISIBLE
            number.setHint("")
            number.setBackground(resources.getDrawable(R.drawable.edittext_shape))
            if ((skuCode?.getText()?.toString()?.length ?: 0) > 0) {
                line_item_sku.visibility = View.VISIBLE
                skuCode?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                line_item_sku.visibility = View.INVISIBLE
                skuCode?.hint  = resources.getString(R.string.sku)
                skuCode?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if ((palletEditText?.getText()?.toString()?.length ?: 0) > 0) {
                pallet_number.visibility = View.VISIBLE
                palletEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                pallet_number.visibility = View.INVISIBLE
                palletEditText?.hint = resources.getString(R.string.pallet_number)
                palletEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if ((categoryEditText?.getText()?.toString()?.length ?: 0) > 0) {
                category.visibility = View.VISIBLE
                categoryEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                category.visibility = View.INVISIBLE
                categoryEditText?.hint = resources.getString(R.string.category)
                categoryEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (description?.getText().toString().length > 0) {
                line_item_description.visibility = View.VISIBLE
                description?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                line_item_description.visibility = View.INVISIBLE
                description?.hint = resources.getString(R.string.description)
                description?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (quantity.getText().toString().length > 0) {
                line_item_quantity.visibility = View.VISIBLE
                quantity.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                line_item_quantity.visibility = View.INVISIBLE
                quantity.hint = resources.getString(R.string.quantity)
                quantity.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }

            if (amount.getText().toString().length > 0) {
                line_item_amount.visibility = View.VISIBLE
                amount.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                line_item_amount.visibility = View.INVISIBLE
                amount.hint = resources.getString(R.string.amount)
                amount.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }


            false
        }

        number.setOnTouchListener(listener1)

        // Touching the amount field makes it the active one.
        amount.setOnTouchListener { v, event ->
            line_item_amount.visibility = View.VISIBLE
            amount.setHint("")
            amount.setBackground(resources.getDrawable(R.drawable.edittext_shape))

            if ((skuCode?.getText()?.toString()?.length ?: 0) > 0) {
                line_item_sku.visibility = View.VISIBLE
                skuCode?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                line_item_sku.visibility = View.INVISIBLE
                skuCode?.hint  = resources.getString(R.string.sku)
                skuCode?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if ((palletEditText?.getText()?.toString()?.length ?: 0) > 0) {
                pallet_number.visibility = View.VISIBLE
                palletEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                pallet_number.visibility = View.INVISIBLE
                palletEditText?.hint = resources.getString(R.string.pallet_number)
                palletEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if ((categoryEditText?.getText()?.toString()?.length ?: 0) > 0) {
                category.visibility = View.VISIBLE
                categoryEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                category.visibility = View.INVISIBLE
                categoryEditText?.hint = resources.getString(R.string.category)
                categoryEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (description?.getText().toString().length > 0) {
                line_item_description.visibility = View.VISIBLE
                description?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                line_item_description.visibility = View.INVISIBLE
                description?.hint = resources.getString(R.string.description)
                description?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }

            if (quantity.getText().toString().length > 0) {
                line_item_quantity.visibility = View.VISIBLE
                quantity.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                line_item_quantity.visibility = View.INVISIBLE
                quantity.hint = resources.getString(R.string.quantity)
                quantity.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            if (number.getText().toString().length > 0) {
                line_item_quantity.visibility = View.VISIBLE
                number.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                line_item_number.visibility = View.INVISIBLE
                number.hint = resources.getString(R.string.number)
                number.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            false
        }


        // The save button gets the same field references as the close handler, plus the pallet and
        // category fields.
        postive_button.setOnClickListener(
            CustomListener(
                number, dialog, skuCode, description, quantity, edit_position, editType, amount,
                palletEditText, categoryEditText
            )
        )
        // Cancel goes through CustomListener1, so with line item numbers disabled and edit type
        // "buffer_item" it opens the add confirmation instead of only closing.
        negitive_button.setOnClickListener(
            CustomListener1(number, dialog, skuCode, description, quantity, edit_position, editType, amount)
        )

        // Returning true for every back key event means back never closes this dialog; only the
        // close icon and the negative button do.
        dialog.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK })

        // With itemSearch on, the search panel stays and the SKU field is reset to its inactive
        // look with a hint. With itemSearch off, or no cacheData, both search panels are removed
        // from the layout.
        if(cacheData != null && cacheData!!.itemSearch){
            line_item_sku.visibility = View.INVISIBLE
            skuCode?.hint = resources.getString(R.string.sku)
            skuCode?.background = resources.getDrawable(R.drawable.lineitemeditbg1)

        } else{
            searchLayout?.visibility = View.GONE
            listviewLayout?.visibility = View.GONE
        }



        // show() can fail, for example when the activity window is no longer valid; the error is
        // printed and no dialog appears.
        try {
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

}
