/*
 * Adapts pallet and line-item data to an ExpandableListView. Groups come from expandableListTitle,
 * and each group's children are looked up in expandableListDetail under that group's title.
 * getChildView reuses or inflates a row, fills it from the child's lineItem and wires listeners
 * that call back into the host screen. getGroupView always inflates a fresh header, recomputes the
 * group's checkedQty from the shared order's items and writes it back into the title models. Flags
 * from CacheData and Utils decide visibility and enablement, and the two empty open hooks let a
 * subclass react to checkbox and indicator clicks.
 */
package com.caldetia.servicemanager

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Html
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.caldetia.servicemanager.model.PalletLineItemModel
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderItems

import java.util.ArrayList
import java.util.HashMap

import kotlin.text.startsWith
import kotlin.text.equals

/**
 * The context is cast to ServiceOrderServicesScreen in many places, so at runtime it must be that
 * screen. expandableListTitle must be non-null wherever it is dereferenced with !!, such as in
 * getGroup, getGroupCount and getGroupView. Children are keyed by group title, so two groups with
 * the same title share one child list.
 */
open class CustomExpandableGroupListAdapter(private var context: Context?, private var expandableListTitle: List<PalletLineItemModel>?, private var expandableListDetail: HashMap<String, List<PalletLineItemModel>>?) : BaseExpandableListAdapter() {
    /**
     * This is overwritten from the host screen each time a child row with a line item is bound. It
     * only holds the last value read and carries no state between rows.
     */
    private var searchText: String? = ""
    /**
     * Returns null when the map is null or has no entry for the group's title. An out-of-range
     * expandedListPosition throws from List.get.
     */
    override fun getChild(listPosition: Int, expandedListPosition: Int): Any? {
        return if (expandableListDetail != null) {
            expandableListDetail?.get(expandableListTitle?.get(listPosition)?.title)?.get(expandedListPosition)
        } else
            null
    }

    /**
     * The id is only the position inside the group, so children of different groups share ids.
     * hasStableIds returning false is consistent with this.
     */
    override fun getChildId(listPosition: Int, expandedListPosition: Int): Long {
        return expandedListPosition.toLong()
    }

    /**
     * Rows are recycled through convertView, so every view whose state depends on the item is set
     * on each path, or the row would show the previous item's state. The same child is looked up
     * three times for item, order and lineItem. When the map is null or the title is missing, all
     * three are null and only the listener and enablement parts below run.
     */
    override fun getChildView(listPosition: Int, expandedListPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        var convert_View = convertView
        val item: PalletLineItemModel? = if (expandableListDetail != null) {
            expandableListDetail?.get(expandableListTitle?.get(listPosition)?.title)?.get(expandedListPosition)
        } else
            null
        // A missing item yields false, which later disables the row checkbox and blocks the
        // line-item edit listener.
        val enable: Boolean = item?.items_enabled ?: false
        val order: ServiceOrder? = if (expandableListDetail != null) {
            expandableListDetail?.get(expandableListTitle?.get(listPosition)?.title)?.get(expandedListPosition)?.order
        } else
            null
        val lineItem: ServiceOrderItems? = if (expandableListDetail != null) {
            expandableListDetail?.get(expandableListTitle?.get(listPosition)?.title)?.get(expandedListPosition)?.lineItem
        } else
            null
        // The row is inflated with a null parent. The !! throws if context is null.
        if (convert_View == null) {
            val layoutInflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?
            convert_View = layoutInflater!!.inflate(R.layout.servicelistrow_new, null)
        }
        val expandedListItem: TextView = convert_View?.findViewById<View>(R.id.itemText) as TextView
        val expandedListLineItemNotesText: TextView = convert_View?.findViewById<View>(R.id.lineItemNotesText) as TextView
        val expandedListQtyText: TextView = convert_View?.findViewById<View>(R.id.qtyText) as TextView
        val expandedListQtyDeliveredText: TextView = convert_View?.findViewById<View>(R.id.qtyDeliveredText) as TextView
        val expandedListQtyDeliveredTextHolder: LinearLayout = convert_View?.findViewById<View>(R.id.qtyDeliveredTextHolder) as LinearLayout
        val expandedListNotesQtyText: TextView = convert_View?.findViewById<View>(R.id.itemNotesText) as TextView
        val expandedListReturnCodeQtyText: TextView = convert_View?.findViewById<View>(R.id.itemReturnCodeText) as TextView
        val expandedListReturnCodeIcon: ImageView = convert_View?.findViewById<View>(R.id.return_code_icon) as ImageView
        val checkBox: CheckBox = convert_View?.findViewById<View>(R.id.item_checkbox) as CheckBox
        val exclamationMark: ImageView = convert_View?.findViewById<View>(R.id.exclamation_mark) as ImageView
        val text_holder: LinearLayout = convert_View?.findViewById<View>(R.id.text_holder) as LinearLayout
        val icon_image: ImageView = convert_View?.findViewById<View>(R.id.icon_image) as ImageView
        // The icon is reset to gray on every bind so a recycled row does not keep the golden icon
        // of a previous item.
        icon_image.setBackgroundResource(R.drawable.icon_camera_gray)
        val skuTextValue: TextView = convert_View?.findViewById<View>(R.id.skuTextValue) as TextView
        val numberTextValue: TextView = convert_View?.findViewById<View>(R.id.numberTextValue) as TextView
        val categoryTextValue: TextView = convert_View?.findViewById<View>(R.id.categoryTextValue) as TextView
        val received_layout: LinearLayout? = convert_View?.findViewById(R.id.received_layout)
        // received_layout is looked up nullably, so a layout without it is tolerated. It is shown
        // only when item receive support is enabled.
        received_layout?.visibility = if (CacheData.getInstance().enableItemReceiveSupport) View.VISIBLE else View.GONE
        val received_item_value: TextView? = convert_View?.findViewById(R.id.recievedText)
        val skuLayout: LinearLayout = convert_View?.findViewById<View>(R.id.skuLayout) as LinearLayout
        val numberLayout: LinearLayout = convert_View?.findViewById<View>(R.id.numberLayout) as LinearLayout
        val categoryLayout: LinearLayout = convert_View?.findViewById<View>(R.id.categoryLayout) as LinearLayout
        val goToDesc: TextView = convert_View?.findViewById<View>(R.id.goToDescriptionTxt) as TextView
        val info_mark: ImageView? = convert_View?.findViewById(R.id.info_mark)
        if (lineItem != null) {
            // The image lookup key is item_id concatenated with description. Any positive result
            // from hasImage switches the icon to the golden camera.
            if ((context as ServiceOrderServicesScreen).hasImage(lineItem.item_id + lineItem.description) > 0) {
                icon_image.setBackgroundResource(R.drawable.icon_camera_golden)
            }
            val text: String? = lineItem.description
            if (lineItem.numberString().isNotEmpty()) {
                numberLayout.visibility = View.VISIBLE
                numberTextValue.text = lineItem.numberString()
            } else
                numberLayout.visibility = View.GONE
            // The category shows only when advanced forms and item master are both enabled and the
            // category is non-empty. Otherwise it is hidden.
            if (CacheData.getInstance().enableAdvanceForms && CacheData.getInstance().enableItemMaster) {
                if ((lineItem.category?.length ?: 0) > 0) {
                    categoryLayout.visibility = View.VISIBLE
                    categoryTextValue.text = lineItem.category
                } else
                    categoryLayout.visibility = View.GONE
            } else
                categoryLayout.visibility = View.GONE
            searchText = (context as ServiceOrderServicesScreen).searchText
            if ((lineItem.serial_number?.length ?: 0) > 0) {
                skuLayout.visibility = View.VISIBLE
                skuTextValue.text = lineItem.serial_number
                if (!searchText.isNullOrEmpty()) {
                    // The highlight applies only to a case-insensitive prefix match. With search
                    // "ab", the serial "ABC-1" is highlighted but "XAB" is not. If
                    // setSearchHighlight returns null, the plain serial set above stays.
                    if (lineItem.serial_number?.startsWith(searchText.toString(), true) == true) {
                        searchText?.let {
                            val spanString = Utils.setSearchHighlight(lineItem.serial_number, it)
                            if (spanString != null) {
                                skuTextValue.text = spanString
                            }
                        }
                    }
                }
            } else {
                skuLayout.visibility = View.GONE
            }
            // Plain text is assigned first so a recycled row never keeps an earlier highlight
            // span. The highlight below replaces it only on a prefix match.
            expandedListItem.text = text
            if (!searchText.isNullOrEmpty()) {
                if (text != null && text.startsWith(searchText.toString(), true)) {
                    searchText?.let {
                        val spanString = Utils.setSearchHighlight(text, it)
                        if (spanString != null) {
                            expandedListItem.text = spanString
                        }
                    }
                }
            }
            // The description link shows whenever SKU-based documentation is on and the serial is
            // non-empty. Its click listener is attached only when the documentation URL is
            // non-empty, compared ignoring case, and the app is not read-only.
            if (CacheData.getInstance().enableSkuBasedDocumentation && lineItem.serial_number?.isNotEmpty() == true) {
                goToDesc.visibility = View.VISIBLE
                goToDesc.text = Html.fromHtml("<font color=#306EF2><a href=\"\">Go to description</a></font>")
                if (!CacheData.getInstance().skuBasedDocumentationUrl.equals("", true) &&
                        !Utils.isReadOnlyMode()) {
                    goToDesc.setOnClickListener {
                        lineItem.serial_number?.let {
                            (context as ServiceOrderServicesScreen).addWebViewDialog(it)
                        }
                    }
                }
            } else {
                goToDesc.visibility = View.GONE
            }
            // The "" prefix turns the quantity into a String for setText.
            expandedListQtyText.text = "" + lineItem.quantityToBeShown()
            expandedListQtyDeliveredText.text = "" + lineItem.deliveredQuantity
            // Equal quantities give one text color and always hide the info mark. When they
            // differ, the mark shows only for a delivered item. For example, 5 to show, 3
            // delivered and delivered = true shows the mark, while the same numbers with delivered
            // = false keep it invisible.
            if (lineItem.deliveredQuantity == lineItem.quantityToBeShown()) {
                expandedListQtyDeliveredText.setTextColor(Color.parseColor("#00875A"))
                info_mark?.visibility = View.INVISIBLE
            } else {
                expandedListQtyDeliveredText.setTextColor(Color.parseColor("#DE350B"))
                if (lineItem.delivered)
                    info_mark?.visibility = View.VISIBLE
                else
                    info_mark?.visibility = View.INVISIBLE
            }
            // The view shows the HTML-stripped notes, while setHtmlUrl receives the raw notes and
            // the screen. Web URLs are linkified unless order_status equals "Canceled", ignoring
            // case.
            if (lineItem.hasLineItemNotes()) {
                expandedListLineItemNotesText.text = Utils.stripHtml(lineItem.lineItemNotes)
                Utils.setHtmlUrl(expandedListLineItemNotesText, lineItem.lineItemNotes, context as ServiceOrderServicesScreen)
                expandedListLineItemNotesText.visibility = View.VISIBLE
                if (lineItem.order_status.equals("Canceled", true)) {
                } else {
                    Linkify.addLinks(expandedListLineItemNotesText, Linkify.WEB_URLS)
                }
            } else
                expandedListLineItemNotesText.visibility = View.GONE
            // Item notes are shown in red with their HTML stripped, and URLs are linkified under
            // the same "Canceled" rule as the line-item notes.
            if (lineItem.hasNotes()) {
                expandedListNotesQtyText.text = Utils.stripHtml(lineItem.notes)
                expandedListNotesQtyText.setTextColor(Color.RED)
                expandedListNotesQtyText.visibility = View.VISIBLE
                if (lineItem.order_status.equals("Canceled", true)) {
                } else {
                    Linkify.addLinks(expandedListNotesQtyText, Linkify.WEB_URLS)
                }
            } else
                expandedListNotesQtyText.visibility = View.GONE
            // Three display states: delivered with a discrepancy shows the exclamation mark
            // instead of the checkbox; delivered without one shows a checked box; not delivered
            // shows an unchecked box.
            if (lineItem.delivered) {
                if (lineItem.hasDiscrepancy()) {
                    exclamationMark.visibility = View.VISIBLE
                    checkBox.visibility = View.GONE
                } else {
                    checkBox.visibility = View.VISIBLE
                    exclamationMark.visibility = View.GONE
                    checkBox.isChecked = true
                }
            } else {
                checkBox.isChecked = false
                checkBox.visibility = View.VISIBLE
                exclamationMark.visibility = View.GONE
            }
            // The return code text and its icon are shown or hidden together.
            if (lineItem.showReturnCode()) {
                expandedListReturnCodeQtyText.text = lineItem.returnCode
                expandedListReturnCodeQtyText.setTextColor(Color.RED)
                expandedListReturnCodeQtyText.visibility = View.VISIBLE
                expandedListReturnCodeIcon.visibility = View.VISIBLE
            } else {
                expandedListReturnCodeQtyText.visibility = View.GONE
                expandedListReturnCodeIcon.visibility = View.GONE
            }
            // The received text is updated only for a quantity of zero or more and when the view
            // exists. A negative value leaves whatever text the view already had.
            if(lineItem.received_quantity >= 0 && received_item_value != null) {
                received_item_value.text = lineItem.received_quantity.toString()
            }
        }

        //listener on checkbox
        checkBox.setOnClickListener { view ->
            val clickedBox = view as CheckBox
            // Clicking has already toggled the box. Changes are processed only while the route is
            // started and the order is not a customer's previous order.
            if (CacheData.getInstance().routeStarted && !Utils.isCustomerPreviousOrder()) {
                // The screen's per-item listener is built for this row, item_id, false and this
                // adapter, then invoked directly with the clicked box.
                val onclickListener: View.OnClickListener = (context as ServiceOrderServicesScreen).ServiceOrderItemByItemIdClickListener(convert_View!!,
                        lineItem?.item_id, false, this)
                onclickListener.onClick(clickedBox)
                // With a null palletName, nothing further happens after the screen's listener has
                // run.
                val palletName: String? = expandableListTitle!![listPosition].palletNumber
                var qty: Int = 0
                if (palletName != null) {
                    // A child click flips its group model's isCheckBoxChecked, then the
                    // OnCheckBoxClick hook receives the pallet, the box's new state, the job name
                    // and this line item.
                    this.expandableListTitle!![listPosition].isCheckBoxChecked = !(this.expandableListTitle!![listPosition].isCheckBoxChecked)
                    this.OnCheckBoxClick(palletName, clickedBox.isChecked, this.expandableListTitle!![listPosition].jobname, lineItem)
                    if (expandableListDetail != null) {
                        // qty sums deliveredQuantity over every item of the first child's order on
                        // the same pallet, delivered or not. With items on P1 of 2 and 3 and one
                        // on P2 of 4, P1 gives 5. The !! operators throw if that order or any
                        // matching quantity is null.
                        val listItem = expandableListDetail?.get(expandableListTitle?.get(listPosition)?.title)
                        if (listItem != null && listItem.size > 0) {
                            val refOrder = listItem[0].order
                            val items: ArrayList<ServiceOrderItems> = refOrder!!.items
                            items.forEach { item ->
                                if (item.pallet_number == palletName) {
                                    qty += item.deliveredQuantity!!
                                }
                            }
                        }
                    }
                    if (clickedBox.isChecked) {
                        this.expandableListTitle!![listPosition].checkedQty = qty
                    } else {
                        this.expandableListTitle!![listPosition].checkedQty = qty
                    }
                }
            } else {
                // The click has already toggled the box, so inverting its state puts the previous
                // check state back when changes are not allowed.
                checkBox.isChecked = !clickedBox.isChecked
            }
        }

        //listener on text_holder layout
        if ((lineItem?.device_item ?: false) && CacheData.getInstance().addLineItemEnable && enable) {
            // The edit dialog opens only for device items when line-item adding is enabled and the
            // item is enabled. It also requires a started route, a non-previous order and no
            // read-only mode at click time. Otherwise the listener is cleared so a recycled row
            // does not keep it.
            text_holder.setOnClickListener {
                if (CacheData.getInstance().routeStarted && !Utils.isCustomerPreviousOrder() && !Utils.isReadOnlyMode()) {
                    (context as ServiceOrderServicesScreen).addLineItemEditDialogByItemId(lineItem?.item_id, "buffer_item_edit")
                }
            }
        } else
            text_holder.setOnClickListener(null)

        val edit_layout: LinearLayout = convert_View?.findViewById<View>(R.id.edit_layout) as LinearLayout
        // In both branches, the delivered-quantity listener, built from item_id and order, is
        // attached only when the route has started.
        if (CacheData.getInstance().enableItemMaster) {
            if (CacheData.getInstance().routeStarted) {
                edit_layout.setOnClickListener((context as ServiceOrderServicesScreen).DeliveredQuantityByItemIdClickListener(lineItem?.item_id, order))
            }
        } else {
            if (CacheData.getInstance().routeStarted) {
                edit_layout.setOnClickListener((context as ServiceOrderServicesScreen).DeliveredQuantityByItemIdClickListener(lineItem?.item_id, order))
            }
        }

        // disable the row and gray out its label when the order is on hold, canceled or unable to complete
        val jobNameLabel: LinearLayout = convert_View?.findViewById<View>(R.id.jobNameLabel) as LinearLayout
        val child_inner_layout: LinearLayout? = convert_View?.findViewById(R.id.child_inner_layout)
        // The row is disabled when the order is on hold, canceled or unable to complete. Each bind
        // also sets the screen-wide checkAllCheckbox, so its state follows the most recently bound
        // row.
        if (item != null && item.order?.isStatusHold() == true || item != null && item.order?.isStatusCanceled() == true || item != null && item.order?.isStatusUnableToComplete() == true) {
            (context as ServiceOrderServicesScreen).checkAllCheckbox?.isEnabled = false
            checkBox.isEnabled = false
            edit_layout.isEnabled = false
            jobNameLabel.setBackgroundColor(Color.LTGRAY)
        } else {
            (context as ServiceOrderServicesScreen).checkAllCheckbox?.isEnabled = true
            checkBox.isEnabled = true
            edit_layout.isEnabled = true
            jobNameLabel.setBackgroundColor(Color.WHITE)
        }
        // This overrides the status-based enablement of the checkbox above. Together with the two
        // checks that follow, the final state is enable, and not a customer's previous order, and
        // not read-only.
        checkBox.isEnabled = enable
        if (Utils.isCustomerPreviousOrder()) {
            checkBox.isEnabled = false
        }

        // With item master off, the form preview is hidden. With a form id, it is visible and its
        // icon reflects submission. Without one it is INVISIBLE, so it keeps its space. A null
        // lineItem with item master on leaves the button untouched.
        val advancedFormPreviewBtn: ImageButton? = convert_View!!.findViewById(R.id.signatureAdvancedFormPreview)
        if (!CacheData.getInstance().enableItemMaster) {
            advancedFormPreviewBtn?.visibility = View.GONE
        } else if (lineItem != null) {
            if (lineItem.lineItemAdvancedFormsId.isNotEmpty()) {
                advancedFormPreviewBtn?.visibility = View.VISIBLE
                // A null order makes formSubmitted null, which selects the not-submitted icon.
                val formSubmitted = item?.order?.let { Utils.isFormSubmitted(lineItem, it) }
                if (formSubmitted == true) {
                    advancedFormPreviewBtn?.setBackgroundResource(R.drawable.line_item_form_icon)
                } else {
                    advancedFormPreviewBtn?.setBackgroundResource(R.drawable.list_form_icon)
                }
            } else {
                advancedFormPreviewBtn?.visibility = View.INVISIBLE
            }
        }
        // Read-only mode is applied last so it wins over every earlier enable and visibility
        // choice.
        if (Utils.isReadOnlyMode()) {
            checkBox.isEnabled = false
            edit_layout.visibility = View.INVISIBLE
            advancedFormPreviewBtn?.visibility = View.GONE
        }
        // line items with an empty pallet number only get the inner border
        if (lineItem?.pallet_number == "") {
            child_inner_layout?.background = null
            child_inner_layout?.setBackgroundResource(R.drawable.child_inner_border)
        } else {
            // A null or non-empty pallet number takes this branch. The padding is in pixels, and
            // setting a border resource on jobNameLabel replaces the background color assigned in
            // the status check above.
            child_inner_layout?.setBackgroundResource(R.drawable.child_inner_border)
            child_inner_layout?.setPadding(15, 5, 15, 5)
            // If is last child change the background border.
            if (!isLastChild) {
                jobNameLabel.setBackgroundResource(R.drawable.child_border)
            } else {
                jobNameLabel.setBackgroundResource(R.drawable.last_child_border)
            }
        }
        return convert_View
    }

    /**
     * Returns 0 when the map is null or holds no list for the group's title.
     */
    override fun getChildrenCount(listPosition: Int): Int {
        return if (expandableListDetail != null) {
            expandableListDetail?.get(expandableListTitle?.get(listPosition)?.title)?.size ?: 0
        } else
            0
    }

    /**
     * Returns the group's title String. It throws if the title list is null or the position is out
     * of range.
     */
    override fun getGroup(listPosition: Int): Any? {
        return expandableListTitle!![listPosition].title
    }

    override fun getGroupCount(): Int {
        return expandableListTitle!!.size
    }

    override fun getGroupId(listPosition: Int): Long {
        return listPosition.toLong()
    }

    /**
     * convertView is ignored, and a new header is inflated on every call. An empty pallet number
     * on a non-grouped order uses the empty header, a grouped order uses the sibling header, and
     * anything else uses the standard header. A null pallet number fails equals("") and also gets
     * the standard header.
     */
    override fun getGroupView(listPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val values: PalletLineItemModel = expandableListTitle!![listPosition]
        val palletNumber: String? = values.palletNumber
        val isGroupedOrder = values.isGroupedOrder
        val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
        var newView: View
        if (palletNumber.equals("") && !isGroupedOrder) {
            newView = (inflater as LayoutInflater).inflate(R.layout.pallet_header_empty, null)
        } else if (isGroupedOrder) {
            newView = (inflater as LayoutInflater).inflate(R.layout.pallet_header_group_sibling, null)
        } else {
            newView = (inflater as LayoutInflater).inflate(R.layout.pallet_header, null)
        }

        val leftView: View? = newView.findViewById(R.id.left_view)
        val rightView: View? = newView.findViewById(R.id.right_view)
        val titleLayout: RelativeLayout? = newView.findViewById(R.id.parent_layout)

        val jobTitle: TextView = newView.findViewById<View>(R.id.group_title) as TextView

        val listTitleTextView: TextView? = newView.findViewById<View>(R.id.listTitle) as TextView
        val totalItems: TextView? = newView.findViewById<View>(R.id.totalItems) as TextView
        val qty: TextView? = newView.findViewById<View>(R.id.qty) as TextView
        val checkBox: CheckBox = newView.findViewById<View>(R.id.checkbox) as CheckBox
        val viewToExpand: ImageView = newView.findViewById<View>(R.id.indicator) as ImageView
        // The position is stored in the tag so the indicator's click listener can read it back.
        viewToExpand.tag = listPosition
        if (isGroupedOrder) {
            jobTitle.text = values.groupSiblingOrderTitle
        }
        listTitleTextView!!.setTypeface(null, Typeface.BOLD)
        listTitleTextView.text = palletNumber
        totalItems!!.text = "Line Items : " + expandableListTitle!![listPosition].itemsCount
        // A header click flips the group's flag and calls the hook with a null line item. It then
        // recomputes checkedQty from only the delivered items on this pallet, summed from the
        // first child's order.
        checkBox.setOnClickListener {
            if (palletNumber != null) {
                this.expandableListTitle!![listPosition].isCheckBoxChecked = !(this.expandableListTitle!![listPosition].isCheckBoxChecked)
                this.OnCheckBoxClick(palletNumber, checkBox.isChecked, values.jobname, null)
                var qty: Int = 0
                if (expandableListDetail != null) {
                    val listItem: List<PalletLineItemModel>? = expandableListDetail?.get(expandableListTitle?.get(listPosition)?.title)
                    if (listItem != null && listItem.size > 0) {
                        val refOrder = listItem[0].order
                        val items: ArrayList<ServiceOrderItems> = refOrder!!.items
                        items.forEach { item ->
                            if (item.delivered) // checking item is delivered or not
                            {
                                if (item.pallet_number == palletNumber) {
                                    qty += item.deliveredQuantity!!
                                }
                            }
                        }
                    }
                }
                if (checkBox.isChecked) {
                    this.expandableListTitle!![listPosition].checkedQty = qty
                } else {
                    this.expandableListTitle!![listPosition].checkedQty = qty
                }
            }
        }
        // On every bind, checkedQty is recomputed as the sum of deliveredQuantity over the
        // delivered items on this pallet, so rendering rewrites model state. With delivered items
        // of 2 and 3 and an undelivered one of 4, the result is 5.
        var deliveredQty: Int = 0
        if (expandableListDetail != null) {
            val listItem: List<PalletLineItemModel>? = expandableListDetail?.get(expandableListTitle?.get(listPosition)?.title)
            if (listItem != null && listItem.size > 0) {
                val refOrder = listItem[0].order
                val items: ArrayList<ServiceOrderItems> = refOrder!!.items
                items.forEach { item ->
                    if (item.delivered) {
                        if (item.pallet_number == palletNumber) {
                            deliveredQty += item.deliveredQuantity!!
                        }
                    }
                }
            }
        }
        if (checkBox.isChecked) {
            this.expandableListTitle!![listPosition].checkedQty = deliveredQty
        } else {
            this.expandableListTitle!![listPosition].checkedQty = deliveredQty
        }
        // The border and the side views are toggled only when the indicator is visible. At this
        // point its visibility is still the inflated layout's default, because the pallet-type
        // block below sets it afterwards.
        viewToExpand.setBackgroundResource(if (isExpanded) R.drawable.arrow_up else R.drawable.arrow_down)
        if (viewToExpand.visibility == View.VISIBLE) {
            if (isExpanded) {
                leftView?.visibility = View.VISIBLE
                rightView?.visibility = View.VISIBLE
                titleLayout?.setBackgroundResource(R.drawable.pallet_border_open)
            } else {
                leftView?.visibility = View.GONE
                rightView?.visibility = View.GONE
                titleLayout?.setBackgroundResource(R.drawable.pallet_border_all)
            }
        }
        viewToExpand.setOnClickListener {
            // The hook receives the isExpanded value captured at bind time and the position from
            // the tag.
            OnIndicatorClick(isExpanded, it.tag as Int)
        }

        // Headers for an empty pallet on a non-grouped order hide their controls and call
        // OnIndicatorClick(false, position) on every bind.
        if (palletNumber.equals("") && !isGroupedOrder) {
            checkBox.visibility = View.GONE
            viewToExpand.visibility = View.GONE
            OnIndicatorClick(false, listPosition)
        } else if (isGroupedOrder) {
            checkBox.visibility = View.GONE
            viewToExpand.visibility = View.GONE
            newView.setBackgroundColor(Color.parseColor("#ffffff"))
        } else {
            checkBox.visibility = View.VISIBLE
            viewToExpand.visibility = View.VISIBLE
            newView.setBackgroundColor(Color.parseColor("#ffffff"))
        }

        // isCheckBoxChecked sets the box only briefly, because the children's delivery state
        // overwrites it below.
        checkBox.isEnabled = values.items_enabled
        checkBox.isChecked = values.isCheckBoxChecked

        // The header is checked only when every line item of the group is delivered.
        val isChecked = isChildrenChecked(listPosition)
        checkBox.isChecked = isChecked
        // When every child is delivered, a checkedQty above totalQty is clamped. For example, 12
        // with a totalQty of 10 becomes 10. Otherwise it is recomputed from the delivered items as
        // above. The !! operators throw if either quantity is null.
        if (checkBox.isChecked) {
            if (expandableListTitle!![listPosition].checkedQty!! > expandableListTitle!![listPosition].totalQty!!)
                expandableListTitle!![listPosition].checkedQty = expandableListTitle!![listPosition].totalQty
            else {
                var qty: Int = 0
                if (expandableListDetail != null) {
                    val listItem: List<PalletLineItemModel>? = expandableListDetail?.get(expandableListTitle?.get(listPosition)?.title)
                    if (listItem != null && listItem.size > 0) {
                        val refOrder = listItem[0].order
                        val items: ArrayList<ServiceOrderItems> = refOrder!!.items
                        items.forEach { item ->
                            if (item.delivered) // checking item is delivered or not
                            {
                                if (item.pallet_number == palletNumber) {
                                    qty += item.deliveredQuantity!!
                                }
                            }
                        }
                    }
                }
                this.expandableListTitle!![listPosition].checkedQty = qty
            }
        }

        // The quantity's color pair depends on whether checkedQty equals totalItemsQty, which is a
        // different field from the totalQty used for clamping.
        if (expandableListTitle!![listPosition].checkedQty!! == expandableListTitle!![listPosition].totalItemsQty!!) {
            val s: String = "<font color=" + "#FF0000" + ">" + expandableListTitle!![listPosition].checkedQty + "</font>"
            qty!!.text = Html.fromHtml("Qty : <font color='#00875A'>$s</font>")
        } else {
            val s: String = "<font color=" + "#00FF00" + ">" + expandableListTitle!![listPosition].checkedQty + "</font>"
            qty!!.text = Html.fromHtml("Qty : <font color='#DE350B'>$s</font>")
        }
        return newView
    }

    /**
     * This is an empty hook for subclasses. The child checkbox calls it with its line item, and
     * the header checkbox calls it with null, each after the group's isCheckBoxChecked has been
     * flipped.
     */
    open fun OnCheckBoxClick(pallet_number: String, isChecked: Boolean, job_name: String, lineItem: ServiceOrderItems?) {

    }

    /**
     * This is an empty hook for subclasses. It is called on indicator clicks and during each bind
     * of an empty-pallet, non-grouped header.
     */
    open fun OnIndicatorClick(isExpanded: Boolean, position: Int) {

    }

    /**
     * Returns false as soon as any child's lineItem is not delivered. Children with a null
     * lineItem are skipped. A null map, a missing title or an empty group returns true, as does
     * delivered, delivered and a null lineItem.
     */
    fun isChildrenChecked(groupPosition: Int): Boolean {
        var listItem: List<PalletLineItemModel>? = null
        if (expandableListDetail != null) {
            listItem = expandableListDetail?.get(expandableListTitle?.get(groupPosition)?.title)
        }
        if (listItem != null) {
            listItem.forEach {
                val lineItem = it.lineItem
                if (lineItem != null) {
                    if (lineItem.delivered == false)
                        return false
                }
            }
        }
        return true
    }

    /**
     * Ids are plain positions, so they are not stable across data changes.
     */
    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * Every child row can be selected.
     */
    override fun isChildSelectable(listPosition: Int, expandedListPosition: Int): Boolean {
        return true
    }

}
