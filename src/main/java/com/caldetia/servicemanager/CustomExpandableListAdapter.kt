/*
 * Binds pallet groups and their line items into an expandable list for the services screen. Each
 * group is a PalletLineItemModel from expandableListTitle, and its children are looked up in
 * expandableListDetail by the group's title, so every group and child lookup goes through that
 * title key. Child rows read the line item, its order and CacheData feature flags to decide what
 * is visible and enabled, and send clicks back to the host context, which must be a
 * ServiceOrderServicesScreen. Checkbox clicks on a group or row flip the group's
 * isCheckBoxChecked, call the overridable OnCheckBoxClick hook, and recompute the group's
 * checkedQty by summing deliveredQuantity over the order's items with a matching pallet_number.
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

/**
 * True only for a non-empty list whose items are all delivered. It returns false at the first
 * undelivered item, and an empty list also gives false because the flag starts false, e.g. [true,
 * false] gives false and [true, true] gives true.
 */
fun isGroupChecked(list: List<PalletLineItemModel>): Boolean {
    var isDelivered = false

    for (palletItemModel in list) {
        isDelivered = palletItemModel.delivered
        if (!isDelivered) {
            return false
        }
    }
    return isDelivered
}

/**
 * The context is cast to ServiceOrderServicesScreen in child binding and click handlers, so any
 * other host throws ClassCastException there. Group methods use !! on the title list and need it
 * non-null.
 */
open class CustomExpandableListAdapter(
    private var context: Context?,
    private var expandableListTitle: List<PalletLineItemModel>?,
    private var expandableListDetail: HashMap<String, List<PalletLineItemModel>>?
) : BaseExpandableListAdapter() {
    /**
     * Refreshed from the screen each time a child with a line item is bound, so highlighting
     * follows the screen's current search.
     */
    private var searchText: String? = ""

    /**
     * No-op hook for subclasses, called after a group or row checkbox flips the group's flag.
     * pallet_number is the group title from a header click and the pallet number from a row click;
     * lineItem is null for header clicks.
     */
    open fun OnCheckBoxClick(
        pallet_number: String,
        isChecked: Boolean,
        job_name: String,
        lineItem: ServiceOrderItems?
    ) {
    }

    /**
     * No-op hook for subclasses, called from the header indicator and on every bind of a group
     * with an empty title.
     */
    open fun OnIndicatorClick(isExpanded: Boolean, position: Int) {
    }

    /**
     * Returns null when the lists or the title key are missing, but an out-of-range index still
     * throws.
     */
    override fun getChild(listPosition: Int, expandedListPosition: Int): Any? {
        return expandableListDetail?.get(expandableListTitle?.get(listPosition)?.title)
            ?.get(expandedListPosition)
    }

    /**
     * Ids are plain positions; hasStableIds returns false to match.
     */
    override fun getChildId(listPosition: Int, expandedListPosition: Int): Long {
        return expandedListPosition.toLong()
    }

    override fun getChildView(
        listPosition: Int,
        expandedListPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        // Reuses the recycled row when given, so every field below is reset on each bind, or keeps
        // the previous row's value where the code sets it only conditionally.
        var convertView = convertView
        // A missing items_enabled counts as disabled, which later decides whether the row checkbox
        // is enabled.
        val itemsEnabled =
            expandableListDetail?.get(expandableListTitle?.get(listPosition)?.title)
                ?.get(expandedListPosition)?.items_enabled
        var isEnabled = false
        if (itemsEnabled != null) isEnabled = itemsEnabled
        if (convertView == null) {
            val layoutInflater =
                context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = layoutInflater.inflate(R.layout.servicelistrow_new, null)
        }
        val rowOrder =
            expandableListDetail?.get(expandableListTitle?.get(listPosition)?.title)
                ?.get(expandedListPosition)?.order
        val lineItem =
            expandableListDetail?.get(expandableListTitle?.get(listPosition)?.title)
                ?.get(expandedListPosition)?.lineItem
        val itemText = convertView!!.findViewById<View>(R.id.itemText) as TextView
        val lineItemNotesText = convertView.findViewById<View>(R.id.lineItemNotesText) as TextView
        val qtyText = convertView.findViewById<View>(R.id.qtyText) as TextView
        val qtyDeliveredText = convertView.findViewById<View>(R.id.qtyDeliveredText) as TextView
        val qtyDeliveredTextHolder =
            convertView.findViewById<View>(R.id.qtyDeliveredTextHolder) as LinearLayout
        val itemNotesText = convertView.findViewById<View>(R.id.itemNotesText) as TextView
        val itemReturnCodeText =
            convertView.findViewById<View>(R.id.itemReturnCodeText) as TextView
        val returnCodeIcon = convertView.findViewById<View>(R.id.return_code_icon) as ImageView
        val itemCheckbox = convertView.findViewById<View>(R.id.item_checkbox) as CheckBox
        val exclamationMark = convertView.findViewById<View>(R.id.exclamation_mark) as ImageView
        val textHolder = convertView.findViewById<View>(R.id.text_holder) as LinearLayout
        val iconImage = convertView.findViewById<View>(R.id.icon_image) as ImageView
        iconImage.setBackgroundResource(R.drawable.icon_camera_gray)
        val skuTextValue = convertView.findViewById<View>(R.id.skuTextValue) as TextView
        val numberTextValue = convertView.findViewById<View>(R.id.numberTextValue) as TextView
        val categoryTextValue = convertView.findViewById<View>(R.id.categoryTextValue) as TextView
        val skuLayout = convertView.findViewById<View>(R.id.skuLayout) as LinearLayout
        val numberLayout = convertView.findViewById<View>(R.id.numberLayout) as LinearLayout
        val categoryLayout = convertView.findViewById<View>(R.id.categoryLayout) as LinearLayout
        val goToDescriptionTxt =
            convertView.findViewById<View>(R.id.goToDescriptionTxt) as TextView
        val infoMark = convertView.findViewById<View>(R.id.info_mark) as ImageView?
        val receivedLayout = convertView.findViewById<View>(R.id.received_layout) as LinearLayout?
        if (receivedLayout != null) {
            // The received section is optional in the layout and only shown when item receive
            // support is on.
            receivedLayout.visibility = if (CacheData.getInstance().enableItemReceiveSupport) View.VISIBLE else View.GONE
        }
        val recievedText = convertView.findViewById<View>(R.id.recievedText) as TextView?
        if (lineItem != null) {
            // The camera icon turns golden when the screen has an image stored under item_id
            // followed by description.
            var cameraIcon =
                if ((context as ServiceOrderServicesScreen).hasImage(lineItem.item_id + lineItem.description) > 0) {
                    R.drawable.icon_camera_golden
                } else {
                    R.drawable.icon_camera_gray
                }
            iconImage.setBackgroundResource(cameraIcon)
            val descriptionText = lineItem.description
            if (lineItem.numberString().length > 0) {
                numberLayout.visibility = View.VISIBLE
                numberTextValue.text = lineItem.numberString()
            } else {
                numberLayout.visibility = View.GONE
            }
            // The category row needs advanced forms and item master both enabled, plus a non-empty
            // category.
            if (CacheData.getInstance()?.enableAdvanceForms == true && CacheData.getInstance()?.enableItemMaster == true) {
                if (lineItem.category?.length ?: 0 > 0) {
                    categoryLayout.visibility = View.VISIBLE
                    categoryTextValue.text = lineItem.category
                } else {
                    categoryLayout.visibility = View.GONE
                }
            } else {
                categoryLayout.visibility = View.GONE
            }
            searchText = (context as ServiceOrderServicesScreen).searchText
            val skuText: String? = lineItem.serial_number
            // Highlighting applies only when the serial number starts with the search text,
            // ignoring case, e.g. search "ab" matches "ABC123" but not "XAB1". Otherwise the plain
            // serial stays.
            if ((skuText?.length ?: 0) > 0) {
                skuLayout.visibility = View.VISIBLE
                skuTextValue.text = lineItem.serial_number
                if (searchText != null && searchText!!.isNotEmpty()) {
                    if (skuText != null) {
                        if (skuText.startsWith(searchText!!, true)) {
                            val spannableText = Utils.setSearchHighlight(
                                lineItem.serial_number,
                                searchText!!
                            )
                            if (spannableText != null) {
                                skuTextValue.text = spannableText
                            }
                        }
                    }
                }
            } else {
                skuLayout.visibility = View.GONE
            }
            itemText.text = descriptionText
            // The description follows the same prefix-only, case-insensitive highlight rule as the
            // serial number.
            if (searchText != null && searchText!!.isNotEmpty()) {
                if (descriptionText != null) {
                    if (descriptionText.startsWith(searchText!!, true)) {
                        val spannableText = Utils.setSearchHighlight(
                            descriptionText,
                            searchText!!
                        )
                        if (spannableText != null) {
                            itemText.text = spannableText
                        }
                    }
                }
            }
            goToDescriptionTxt.visibility = View.GONE
            // Hidden by default, then shown only when SKU-based documentation is on and the serial
            // is non-empty. An empty documentation URL or read-only mode hides it again.
            if (CacheData.getInstance().enableSkuBasedDocumentation) {
                val skuText: String? = lineItem.serial_number
                if ((skuText?.length ?: 0) > 0) {
                    goToDescriptionTxt.visibility = View.VISIBLE
                    goToDescriptionTxt.setText(Html.fromHtml("<font color=#306EF2><a href=\"\">Go to description</a></font>"))
                    if (CacheData.getInstance().skuBasedDocumentationUrl.equals(
                            "",
                            ignoreCase = true
                        ) || Utils.isReadOnlyMode()
                    ) {
                        goToDescriptionTxt.visibility = View.GONE
                    } else {
                        goToDescriptionTxt.setOnClickListener {
                            val serialNumber = lineItem.serial_number
                            if (serialNumber != null) {
                                (context as ServiceOrderServicesScreen).addWebViewDialog(serialNumber)
                            }
                        }
                    }
                }
            }
            // The delivered count turns green when it equals quantityToBeShown and red otherwise.
            // The info mark appears only for a mismatch on an item marked delivered, e.g. 3 of 5
            // delivered with delivered true shows red plus the mark.
            qtyText.text = "" + lineItem.quantityToBeShown()
            qtyDeliveredText.text = "" + lineItem.deliveredQuantity
            val color: Int
            if (lineItem.deliveredQuantity == lineItem.quantityToBeShown()) {
                color = Color.parseColor("#00875A")
                qtyDeliveredText.setTextColor(color)
                infoMark?.visibility = View.INVISIBLE
            } else {
                color = Color.parseColor("#DE350B")
                qtyDeliveredText.setTextColor(color)
                infoMark?.visibility = View.INVISIBLE
                if (lineItem.delivered) {
                    infoMark?.visibility = View.VISIBLE
                }
            }
            // The notes text is first set with HTML stripped, then handed to setHtmlUrl with the
            // original HTML, and finally web URLs in it are linkified.
            if (lineItem.hasLineItemNotes()) {
                lineItemNotesText.text = Utils.stripHtml(lineItem.lineItemNotes)
                Utils.setHtmlUrl(
                    lineItemNotesText,
                    lineItem.lineItemNotes,
                    context as ServiceOrderServicesScreen
                )
                lineItemNotesText.visibility = View.VISIBLE
                Linkify.addLinks(lineItemNotesText, Linkify.WEB_URLS);
            } else {
                lineItemNotesText.visibility = View.GONE
            }
            if (lineItem.hasNotes()) {
                itemNotesText.text = Utils.stripHtml(lineItem.notes)
                itemNotesText.setTextColor(Color.RED)
                itemNotesText.visibility = View.VISIBLE
                Linkify.addLinks(itemNotesText, Linkify.WEB_URLS);
            } else {
                itemNotesText.visibility = View.GONE
            }
            // A delivered item with a discrepancy shows the exclamation mark in place of the
            // checkbox; otherwise the checkbox shows its delivered state.
            if (lineItem.delivered) {
                if (lineItem.hasDiscrepancy()) {
                    exclamationMark.visibility = View.VISIBLE
                    itemCheckbox.visibility = View.GONE
                } else {
                    itemCheckbox.visibility = View.VISIBLE
                    exclamationMark.visibility = View.GONE
                    itemCheckbox.isChecked = true
                }
            } else {
                itemCheckbox.isChecked = false
                itemCheckbox.visibility = View.VISIBLE
                exclamationMark.visibility = View.GONE
            }
            if (lineItem.showReturnCode()) {
                itemReturnCodeText.text = lineItem.returnCode
                itemReturnCodeText.setTextColor(Color.RED)
                itemReturnCodeText.visibility = View.VISIBLE
                returnCodeIcon.visibility = View.VISIBLE
            } else {
                itemReturnCodeText.visibility = View.GONE
                returnCodeIcon.visibility = View.GONE
            }
            // Negative received quantities leave the text unchanged.
            if (lineItem.received_quantity >= 0) {
                recievedText?.text = lineItem.received_quantity.toString()
            }
        }
        // The click delegates to the screen's item click listener first, then updates the group.
        // It recounts checkedQty over all order items on the same pallet without testing
        // delivered, e.g. items of 2 and 3 on pallet "P1" give 5.
        itemCheckbox.setOnClickListener {
            val checkBoxas = it as CheckBox
            val isAuthorized =
                CacheData.getInstance().routeStarted && !Utils.isCustomerPreviousOrder()
            if (isAuthorized) {
                (context as ServiceOrderServicesScreen).ServiceOrderItemByItemIdClickListener(
                    convertView,
                    lineItem?.item_id,
                    false,
                    this
                ).onClick(
                    checkBoxas
                )

                val model = expandableListTitle!!.get(listPosition)
                val palletNumber = expandableListTitle!!.get(listPosition).palletNumber
                if (palletNumber != null) {
                    model.isCheckBoxChecked = !expandableListTitle!!.get(listPosition)
                        .isCheckBoxChecked
                    OnCheckBoxClick(
                        palletNumber,
                        checkBoxas.isChecked,
                        model.jobname,
                        lineItem
                    )
                    val newServiceOrderItems: List<PalletLineItemModel>? =
                        expandableListDetail?.get(expandableListTitle?.get(listPosition)?.title)
                    var qty = 0

                    // Check if newServiceOrderItems is not null and not empty
                    if (newServiceOrderItems != null && newServiceOrderItems.isNotEmpty()) {
                        // The order is taken from the first child, and the !! on its items throws
                        // when the order or its items are null.
                        val order: ServiceOrder? = newServiceOrderItems[0].order

                        for (lineItem in order?.items!!) {
                            if (lineItem.pallet_number != null && lineItem.pallet_number.equals(palletNumber)) {
                                qty += lineItem.deliveredQuantity
                            }
                        }
                    }
                    if (checkBoxas.isChecked) {
                        expandableListTitle!!.get(listPosition).checkedQty = qty
                    } else {
                        expandableListTitle!!.get(listPosition).checkedQty = qty
                    }
                }
            } else {
                // CheckBox toggles itself before the listener runs, so setting the opposite state
                // restores what it showed before the unauthorised click.
                itemCheckbox.setChecked(itemCheckbox.isChecked.not())
            }
        }
        // Editing by tapping the text is limited to device items when adding line items is enabled
        // and the row is enabled. The listener is cleared otherwise so a reused row does not keep
        // it.
        if (lineItem?.device_item == true && CacheData.getInstance().addLineItemEnable && isEnabled) {
            textHolder.setOnClickListener {
                val isAuthorized =
                    CacheData.getInstance().routeStarted && !Utils.isCustomerPreviousOrder() && !Utils.isReadOnlyMode()
                if (isAuthorized) {
                    (context as ServiceOrderServicesScreen).addLineItemEditDialogByItemId(
                        lineItem?.item_id,
                        "buffer_item_edit"
                    )
                }
            }
        } else {
            textHolder.setOnClickListener(null)
        }
        val editLayout = convertView.findViewById<View>(R.id.edit_layout) as LinearLayout
        // The delivered-quantity editor is attached only once the route has started, through the
        // same screen listener in both feature modes.
        if (CacheData.getInstance().enableItemMaster) {
            if (CacheData.getInstance().routeStarted) {
                editLayout.setOnClickListener(
                    (context as ServiceOrderServicesScreen).DeliveredQuantityByItemIdClickListener(
                        lineItem?.item_id,
                        rowOrder
                    )
                )
            }
        } else {
            if (((lineItem?.quantity ?: 0) != 0 || (lineItem?.quantity ?: 0) == 0) && CacheData.getInstance().routeStarted) {
                editLayout.setOnClickListener(
                    (context as ServiceOrderServicesScreen).DeliveredQuantityByItemIdClickListener(
                        lineItem?.item_id,
                        rowOrder
                    )
                )
            }
        }
        val jobNameLabel = convertView.findViewById<View>(R.id.jobNameLabel) as LinearLayout
        val childInnerLayout = convertView.findViewById<View>(R.id.child_inner_layout) as LinearLayout?
        // orders on hold, canceled or unable to complete cannot be edited
        val checkAllCheckbos =
            rowOrder?.isStatusHold() == true || rowOrder?.isStatusCanceled() == true || rowOrder?.isStatusUnableToComplete() == true
        // A row whose order is on hold, canceled or unable to complete greys the label and
        // disables its controls. The screen-wide checkAllCheckbox is set by every row bind, so the
        // last bound row decides it.
        if (checkAllCheckbos) {
            (context as ServiceOrderServicesScreen).checkAllCheckbox?.isEnabled = false
            itemCheckbox.isEnabled = false
            editLayout.isEnabled = false
            jobNameLabel.setBackgroundColor(Color.LTGRAY)
        } else {
            (context as ServiceOrderServicesScreen).checkAllCheckbox?.isEnabled = true
            itemCheckbox.isEnabled = true
            editLayout.isEnabled = true
            jobNameLabel.setBackgroundColor(Color.WHITE)
        }

        // This overrides the status-based enable just set: items_enabled decides, and a previous
        // customer order then forces it off.
        itemCheckbox.isEnabled = isEnabled
        if (Utils.isCustomerPreviousOrder()) itemCheckbox.isEnabled = false

        val customerSaveBtn =
            convertView.findViewById<View>(R.id.signatureAdvancedFormPreview) as ImageButton
        // Without item master the form button is hidden. With it, a line item with a form id shows
        // the submitted or unsubmitted icon, a line item without one leaves an invisible gap, and
        // a null line item leaves visibility as it was.
        if (CacheData.getInstance().enableItemMaster.not()) {
            customerSaveBtn.visibility = View.GONE
        } else {
            if (lineItem != null) {
                if (lineItem.lineItemAdvancedFormsId.isNotEmpty()) {
                    customerSaveBtn.visibility = View.VISIBLE
                    if (rowOrder?.let { Utils.isFormSubmitted(lineItem, it) } == true) {
                        customerSaveBtn.setBackgroundResource(R.drawable.line_item_form_icon)
                    } else {
                        customerSaveBtn.setBackgroundResource(R.drawable.list_form_icon)
                    }
                } else {
                    customerSaveBtn.visibility = View.INVISIBLE
                }
            }
        }
        // Read-only mode overrides all earlier enable and visibility choices for the checkbox,
        // editor and form button.
        if (Utils.isReadOnlyMode()) {
            itemCheckbox.isEnabled = false
            editLayout.visibility = View.INVISIBLE
            customerSaveBtn.visibility = View.GONE
        }

        // An empty pallet number gets the plain child border. A null pallet number compares
        // unequal to "" and takes the padded branch, whose label border depends on whether this is
        // the last child.
        if (lineItem?.pallet_number.equals("")) {
            childInnerLayout?.background = null
            childInnerLayout?.setBackgroundResource(R.drawable.child_inner_border)
        } else {
            childInnerLayout?.setBackgroundResource(R.drawable.child_inner_border)
            childInnerLayout?.setPadding(15, 5, 15, 5)
            if (!isLastChild) {
                jobNameLabel.setBackgroundResource(R.drawable.child_border)
            } else {
                jobNameLabel.setBackgroundResource(R.drawable.last_child_border)
            }
        }
        return convertView
    }

    /**
     * A group whose title has no entry in the detail map reports 0 children.
     */
    override fun getChildrenCount(listPosition: Int): Int {
        return expandableListDetail?.get(expandableListTitle?.get(listPosition)?.title)?.size
            ?: 0
    }

    override fun getGroup(listPosition: Int): Any? {
        return expandableListTitle!!.get(listPosition).title
    }

    override fun getGroupCount(): Int {
        return expandableListTitle!!.size
    }

    override fun getGroupId(listPosition: Int): Long {
        return listPosition.toLong()
    }

    /**
     * convertView is never reused here: a fresh header is inflated on every call, using the
     * empty-title layout when the title is "".
     */
    override fun getGroupView(
        listPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val model: PalletLineItemModel = expandableListTitle!!.get(listPosition)
        val listTitle = getGroup(listPosition) as String?
        val layoutInflater =
            context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        var convertView = convertView
        if (listTitle.equals("")) {
            convertView = layoutInflater.inflate(R.layout.pallet_header_empty, null)
        } else {
            convertView = layoutInflater.inflate(R.layout.pallet_header, null)
        }
        val left_view = convertView.findViewById<View>(R.id.left_view)
        val right_view = convertView.findViewById<View>(R.id.right_view)
        val parentLayout: RelativeLayout? = convertView.findViewById(R.id.parent_layout)
        val title = convertView.findViewById<View>(R.id.listTitle) as TextView
        val totalItems = convertView.findViewById<View>(R.id.totalItems) as TextView
        val qtyText = convertView.findViewById<View>(R.id.qty) as TextView
        val checkbox = convertView.findViewById<View>(R.id.checkbox) as CheckBox
        val indicator = convertView.findViewById<View>(R.id.indicator) as ImageView
        // The position travels in the tag so the indicator listener can report which group was
        // clicked.
        indicator.tag = listPosition
        title.setTypeface(null, Typeface.BOLD)
        title.text = listTitle
        totalItems.text = "Line Items : " + expandableListTitle!!.get(listPosition).itemsCount

        // Flips the group flag, calls the hook with the title as pallet number, then sets
        // checkedQty. It is the delivered quantity of delivered items on this pallet when checked
        // and 0 when unchecked, and it needs the group's order and job name to be non-null.
        checkbox.setOnClickListener {
            val checkBoxas = it as CheckBox
            if (listTitle != null) {
                val model = expandableListTitle!!.get(listPosition)
                model.isCheckBoxChecked = !expandableListTitle!!.get(listPosition)
                    .isCheckBoxChecked
                val order = expandableListTitle!!.get(listPosition).order
                if (order != null) {
                    val jobName = order.jobName
                    if (jobName != null) {
                        OnCheckBoxClick(
                            listTitle,
                            checkBoxas.isChecked,
                            jobName,
                            null
                        )
                        var qty = 0
                        val dataItems = expandableListDetail?.get(expandableListTitle?.get(listPosition)?.title)
                        if ((dataItems != null) && dataItems.isNotEmpty()) {
                            val dataItemsOrder: ServiceOrder? = dataItems[0].order
                            for (lineItem in dataItemsOrder?.items!!) {
                                if (lineItem.delivered && lineItem.pallet_number != null && lineItem.pallet_number.equals(
                                        listTitle
                                    )
                                ) {
                                    qty += lineItem.deliveredQuantity
                                }
                            }
                        }
                        if (checkBoxas.isChecked) {
                            expandableListTitle!!.get(listPosition).checkedQty = qty
                        } else {
                            expandableListTitle!!.get(listPosition).checkedQty = 0
                        }
                    }
                }
            }
        }

        // Bind-time recount of checkedQty from delivered items on this pallet, taken from the
        // first child's order, so the header reflects current delivery state even without clicks.
        val newServiceOrderItems: List<PalletLineItemModel>? =
            expandableListDetail?.get(expandableListTitle?.get(listPosition)?.title)
        var qty = 0

        if (!newServiceOrderItems.isNullOrEmpty()) {
            val order: ServiceOrder? = newServiceOrderItems[0].order

            for (lineItem in order?.items!!) {
                if (lineItem.delivered) {
                    if (lineItem.pallet_number != null && lineItem.pallet_number == listTitle) {
                        qty += lineItem.deliveredQuantity
                    }
                }
            }
        }
        if (checkbox.isChecked) {
            expandableListTitle!!.get(listPosition).checkedQty = qty
        } else {
            expandableListTitle!!.get(listPosition).checkedQty = qty
        }

        indicator.setBackgroundResource(if (isExpanded) R.drawable.arrow_up else R.drawable.arrow_down)
        // Read before the visibility is set below, so on this freshly inflated view it reflects
        // the layout's default.
        if (indicator.visibility == View.VISIBLE) {
            if (isExpanded) {
                left_view?.visibility = View.VISIBLE
                right_view?.visibility = View.VISIBLE
                parentLayout?.setBackgroundResource(R.drawable.pallet_border_open)
            } else {
                left_view?.visibility = View.GONE
                right_view?.visibility = View.GONE
                parentLayout?.setBackgroundResource(R.drawable.pallet_border_all)
            }
        }

        // The listener reports isExpanded as captured at bind time; the next bind after expand or
        // collapse replaces it.
        indicator.setOnClickListener {
            val i = it.tag as Int
            OnIndicatorClick(isExpanded, i)
        }
        if (listTitle.equals("")) {
            checkbox.visibility = View.GONE
            indicator.visibility = View.GONE
            // Empty-title groups get no checkbox or indicator, and the hook is told they are
            // collapsed on each bind.
            OnIndicatorClick(isExpanded = false, listPosition)
        } else {
            checkbox.visibility = View.VISIBLE
            indicator.visibility = View.VISIBLE
            convertView.setBackgroundColor(Color.parseColor("#ffffff"))
        }
        checkbox.isEnabled = model.items_enabled
        checkbox.isChecked = expandableListTitle!!.get(listPosition).isCheckBoxChecked
        // The second assignment wins: the box shows whether every child line item is delivered,
        // not the stored isCheckBoxChecked.
        checkbox.isChecked = isChildrenChecked(listPosition)
        // When checked, checkedQty is capped at totalQty, e.g. 7 with totalQty 5 becomes 5.
        // Otherwise it is recounted from delivered items on this pallet.
        if (checkbox.isChecked) {
            val checkedQty = expandableListTitle!!.get(listPosition).checkedQty
            val totalQty = expandableListTitle!!.get(listPosition).totalQty
            if (checkedQty > totalQty) {
                expandableListTitle!!.get(listPosition).checkedQty = totalQty
            } else {
                val newServiceOrderItems: List<PalletLineItemModel>? =
                    expandableListDetail?.get(expandableListTitle?.get(listPosition)?.title)
                var qty = 0
                // Check if newServiceOrderItems is not null and not empty
                if (!newServiceOrderItems.isNullOrEmpty()) {
                    val order: ServiceOrder? = newServiceOrderItems[0].order
                    val items = order?.items!!
                    for (lineItem in items) {
                        if (lineItem.delivered && lineItem.pallet_number != null && lineItem.pallet_number == listTitle) {
                            qty += lineItem.deliveredQuantity
                        }
                    }
                }
                expandableListTitle!!.get(listPosition).checkedQty = qty
            }
        }
        // The color choice compares with totalItemsQty, a different field from the totalQty used
        // for the cap above.
        val checkedQty = expandableListTitle!!.get(listPosition).checkedQty
        if (checkedQty == expandableListTitle!!.get(listPosition).totalItemsQty) {
            val data =
                "<font color=" + "#FF0000" + ">" + expandableListTitle!!.get(listPosition).checkedQty + "</font>"
            val dataMain =
                "<font color='" + "#00875A" + "'>" + data + "</font>"
            qtyText.text =
                Html.fromHtml("Qty : $dataMain")
        } else {
            val data =
                "<font color=" + "#00FF00" + ">" + expandableListTitle!!.get(listPosition).checkedQty + "</font>"
            val dataMain =
                "<font color='" + "#DE350B" + "'>" + data + "</font>"
            qtyText.text =
                Html.fromHtml("Qty : $dataMain")
        }
        return convertView
    }

    /**
     * Unlike isGroupChecked, returns true for a missing or empty child list and skips children
     * without a line item. It gives false at the first undelivered line item.
     */
    fun isChildrenChecked(groupPosition: Int): Boolean {
        val newServiceOrderItems =
            expandableListDetail?.get(expandableListTitle?.get(groupPosition)?.title)
        if (newServiceOrderItems != null) {
            for (model in newServiceOrderItems) {
                val lineItem = model.lineItem
                if (lineItem != null) {
                    if (!lineItem.delivered) {
                        return false
                    }
                }
            }
        }
        return true
    }

    /**
     * Ids are positions, which change when the lists change.
     */
    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(listPosition: Int, expandedListPosition: Int): Boolean {
        return true
    }
}
