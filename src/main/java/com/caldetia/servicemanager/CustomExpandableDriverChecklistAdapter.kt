/*
 * Builds the rows of an expandable driver checklist: each group is a PalletDriverLineItemModel
 * from expandableListTitle, and its children are the list stored in expandableListDetail under
 * that group's title. Group rows pick one of four header layouts from the stop type, the pallet
 * number and the grouping flag. Child rows show the quantities, notes, return code and check state
 * of each child's lineItem. Both row builders cast the context to DriverChecklistActivity and call
 * it for image counts, click listeners and whether checking is enabled. Checkbox taps flip
 * isCheckBoxChecked, call the overridable OnCheckBoxClick hook and then recompute checkedQty from
 * the order's checked items, while exceptions during binding are reported as Firebase Analytics
 * events instead of being thrown.
 */
package com.caldetia.servicemanager

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.util.Linkify
import android.util.Log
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
import com.google.firebase.analytics.FirebaseAnalytics
import com.caldetia.servicemanager.model.PalletDriverLineItemModel
import com.caldetia.servicemanager.model.ScheduledEvent
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderItems
import com.caldetia.servicemanager.room.entity.ScheduledStop

/**
 * Silences shadowing warnings: getChildView declares a local context typed as
 * DriverChecklistActivity, and the group checkbox listener declares a local checkBox over the
 * outer one.
 */
@Suppress("NAME_SHADOWING")

open class CustomExpandableDriverChecklistAdapter(
    private var context: Context?,
    private var expandableListTitle: List<PalletDriverLineItemModel>?,
    private var expandableListDetail: HashMap<String, List<PalletDriverLineItemModel>>?
) : BaseExpandableListAdapter() {

    /**
     * Child ids are only the position inside the group, so the same id repeats in every group;
     * hasStableIds returns false, so the list does not depend on them being unique.
     */
    override fun getChildId(listPosition: Int, expandedListPosition: Int): Long {
        return expandedListPosition.toLong()
    }

    /**
     * Looks up the group's title in the detail map and indexes the list found there. It returns
     * null when the map is null, the title is null or the title has no entry, but an index past
     * the end of either list throws.
     */
    override fun getChild(listPosition: Int, expandedListPosition: Int): Any? {
        var item: PalletDriverLineItemModel? = null
        expandableListDetail?.let {
            item = it[expandableListTitle?.get(listPosition)?.title]?.get(expandedListPosition)
        }
        return item
    }

    override fun getChildView(
        listPosition: Int,
        expandedListPosition: Int,
        isLastChild: Boolean,
        cView: View?, parent: ViewGroup?
    ): View {
        // Reuses the recycled row when the list supplies one and otherwise inflates
        // servicelistrow_new without a parent, so every view below may still hold values from an
        // earlier item.
        var convertView = cView
        if (convertView == null) {
            val layoutInflater =
                this.context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = layoutInflater.inflate(R.layout.servicelistrow_new, null)
        }
        try {
            // Guards against stale positions: when the group or child index is past the current
            // lists, the row is returned unbound instead of throwing. For example, with 3 groups a
            // listPosition of 3 returns at once.
            if (listPosition >= expandableListTitle?.size ?: 0) return convertView
            if (expandedListPosition >= expandableListDetail?.get(expandableListTitle?.get(listPosition)?.title)?.size ?: 0) return convertView
            val palletNumber = expandableListTitle?.get(listPosition)?.palletNumber
            // A null isGroupedOrder counts as false.
            val isGroupedOrder = if( expandableListTitle?.get(listPosition)?.isGroupedOrder == null ) false else {
                expandableListTitle?.get(listPosition)?.isGroupedOrder!!
            }
            // lineItem may be null; the binding block below is then skipped and only listeners,
            // borders and the read-only state are applied.
            val lineItem = expandableListDetail?.get(expandableListTitle?.get(listPosition)?.title)?.get(expandedListPosition)?.lineItem
            val jobLabel = convertView!!.findViewById<LinearLayout>(R.id.jobNameLabel)
            val childInnerLayout = convertView.findViewById<LinearLayout>(R.id.child_inner_layout)
            val txtListChild = convertView.findViewById<TextView>(R.id.itemText)
            val lineItemNotesTxtListChild = convertView.findViewById<TextView>(R.id.lineItemNotesText)
            val qtyTxtListChild = convertView.findViewById<TextView>(R.id.qtyText)
            val qtyDeliveredTxtListChild = convertView.findViewById<TextView>(R.id.qtyDeliveredText)
            val qtyDeliveredContainer = convertView.findViewById<LinearLayout>(R.id.qtyDeliveredTextHolder)
            val edit_image_layout = convertView.findViewById<LinearLayout>(R.id.edit_layout)
            val notesTextListChild = convertView.findViewById<TextView>(R.id.itemNotesText)
            val returnCodeTextListChild = convertView.findViewById<TextView>(R.id.itemReturnCodeText)

            val checkBox = convertView.findViewById<CheckBox>(R.id.item_checkbox)
            val exclamationMark = convertView.findViewById<ImageView>(R.id.exclamation_mark)
            val itemImage = convertView.findViewById<ImageView>(R.id.icon_image)
            // Resets the camera icon to gray on every bind because rows are recycled; it turns
            // golden further down only when images exist.
            itemImage?.setBackgroundResource(R.drawable.icon_camera_gray)
            val edit_image = convertView.findViewById<ImageView>(R.id.edit_image)

            val recievedLayout = convertView.findViewById<LinearLayout>(R.id.received_layout)
            // The received column appears only when CacheData enables item receive support. A null
            // CacheData instance or flag throws here, and the catch block at the end handles it.
            if (CacheData.getInstance()?.enableItemReceiveSupport!!) {
                recievedLayout?.visibility = View.VISIBLE
            } else {
                recievedLayout?.visibility = View.GONE
            }

            val recievedTextListChild = convertView.findViewById<TextView>(R.id.recievedText)
            val skuText = convertView.findViewById<TextView>(R.id.skuTextValue)
            val numberText = convertView.findViewById<TextView>(R.id.numberTextValue)
            val categoryText = convertView.findViewById<TextView>(R.id.categoryTextValue)
            val skuLayout = convertView.findViewById<LinearLayout>(R.id.skuLayout)
            val numberLayout = convertView.findViewById<LinearLayout>(R.id.numberLayout)
            val categoryLayout = convertView.findViewById<LinearLayout>(R.id.categoryLayout)
            val infoLabel = convertView.findViewById<ImageView>(R.id.info_mark)
            val returnCodeIcon = convertView.findViewById<ImageView>(R.id.return_code_icon)

            // This cast throws when the adapter is built with any other Context, which also ends
            // in the catch block.
            val context: DriverChecklistActivity = this.context as DriverChecklistActivity
            val resources = context.resources

            if (lineItem != null) {
                // The activity counts images under a key made from item_id joined to the
                // description, plus the child's order; any positive count switches the icon to
                // golden.
                val imagesCount: Int = (this.context as DriverChecklistActivity).hasImage(
                    lineItem.item_id + lineItem.description,
                    expandableListDetail!![expandableListTitle!![listPosition].title]!![expandedListPosition].order
                )
                if (imagesCount > 0 && itemImage != null) itemImage.setBackgroundResource(R.drawable.icon_camera_golden)
                // Location is appended after a dash when present, so description "Chair" with
                // location "Room 2" displays "Chair - Room 2".
                var descriptionString = lineItem.description
                if (!lineItem.location.isNullOrEmpty()) {
                    descriptionString += " - " + lineItem.location
                }

                // The number row is shown only when numberString() is non-empty, and hidden
                // otherwise so a recycled row does not keep an old number.
                if (lineItem.numberString().isNotEmpty()) {
                    numberLayout.visibility = View.VISIBLE
                    numberText.text = lineItem.numberString()
                } else {
                    numberLayout.visibility = View.GONE
                }

                // Category shows only when advanced forms and item master are both enabled and the
                // item has a non-empty category; every other case hides it.
                if (CacheData.getInstance()?.enableAdvanceForms == true && CacheData.getInstance()?.enableItemMaster == true) {
                    if (lineItem.category?.isNotEmpty() == true) {
                        categoryLayout.visibility = View.VISIBLE
                        categoryText.text = lineItem.category
                    } else {
                        categoryLayout.visibility = View.GONE
                    }
                } else {
                    categoryLayout.visibility = View.GONE
                }

                // The serial number fills the SKU row, which is hidden when the serial number is
                // null or empty.
                if (lineItem.serial_number?.isNotEmpty() == true) {
                    skuLayout.visibility = View.VISIBLE
                    skuText.text = lineItem.serial_number
                } else {
                    skuLayout.visibility = View.GONE
                }

                txtListChild?.text = descriptionString
                qtyTxtListChild?.text = "" + lineItem.quantity
                // The delivered count starts at 0 and takes checkedQuantity only when it is
                // positive, so a zero or negative checkedQuantity displays as 0.
                var lineQ = 0
                // Lines with a negative quantity get no camera or edit icon; both branches set
                // visibility because recycled rows may carry the other state.
                if (lineItem.quantity < 0) {
                    itemImage?.visibility = View.GONE
                    edit_image?.visibility = View.GONE
                } else {
                    itemImage?.visibility = View.VISIBLE
                    edit_image?.visibility = View.VISIBLE
                }
                // The star marks a line flagged shouldUpdate whose checked quantity differs from
                // the ordered one. For example, quantity 5 and checkedQuantity 3 with shouldUpdate
                // set shows the star, and the placeholder is used in every other case.
                edit_image?.setImageResource(if (lineItem.shouldUpdate && lineItem.quantity != lineItem.checkedQuantity) R.drawable.green_star else R.drawable.placeholder_image)
                if (lineItem.checkedQuantity > 0) {
                    lineQ = lineItem.checkedQuantity
                }
                qtyDeliveredTxtListChild?.text = "" + lineQ
                // Delivered text gets one color when it matches the quantity and another when it
                // does not. The info mark shows only for a mismatch the driver has already
                // checked: quantity 4, checkedQuantity 0 and driverChecked true give lineQ 0,
                // which differs from 4, so the mark is visible.
                if (lineQ == lineItem.quantity) {
                    qtyDeliveredTxtListChild?.setTextColor(Color.parseColor("#00875A"))
                    infoLabel?.visibility = View.INVISIBLE
                } else {
                    qtyDeliveredTxtListChild?.setTextColor(Color.parseColor("#DE350B"))
                    if (lineItem.driverChecked && infoLabel != null) {
                        infoLabel.visibility = View.VISIBLE
                    } else {
                        infoLabel?.visibility = View.INVISIBLE
                    }
                }

                if (!lineItem.hasLineItemNotes()) {
                    lineItemNotesTxtListChild?.visibility = View.GONE
                } else {
                    // The text is assigned in sequence: first the raw notes, then the notes
                    // stripped of HTML, then Utils.setHtmlUrl gets the raw notes. Linkify then
                    // adds web links to whatever text results, so the order of these calls decides
                    // what is finally shown.
                    lineItemNotesTxtListChild?.text = lineItem.lineItemNotes
                    lineItemNotesTxtListChild?.text = Utils.stripHtml(lineItem.lineItemNotes)
                    Utils.setHtmlUrl(lineItemNotesTxtListChild, lineItem.lineItemNotes, context)
                    lineItemNotesTxtListChild?.visibility = View.VISIBLE
                    lineItemNotesTxtListChild?.let { Linkify.addLinks(it, Linkify.WEB_URLS) }
                }


                // Driver notes appear stripped of HTML, in red and with web links made clickable,
                // and are hidden when the line has none.
                if (lineItem.hasDriverNotes()) {
                    notesTextListChild?.text = Utils.stripHtml(lineItem.driverNotes)
                    notesTextListChild?.setTextColor(Color.RED)
                    notesTextListChild?.visibility = View.VISIBLE
                    notesTextListChild?.let { Linkify.addLinks(it, Linkify.WEB_URLS) }
                } else {
                    notesTextListChild?.visibility = View.GONE
                }


                // The return code text and its icon are shown or hidden together, depending on
                // showDriverReturnCode().
                if (!lineItem.showDriverReturnCode()) {
                    returnCodeTextListChild?.visibility = View.GONE
                    returnCodeIcon.visibility = View.GONE
                } else {
                    returnCodeTextListChild?.text = lineItem.driverReturnCode
                    returnCodeTextListChild?.setTextColor(Color.RED)
                    returnCodeTextListChild?.visibility = View.VISIBLE
                    returnCodeIcon.visibility = View.VISIBLE
                }

                // For checked lines with a quantity of zero or more, a discrepancy swaps the
                // checkbox for the exclamation mark, and otherwise the box shows ticked. Lines
                // with a negative quantity test hasnagDriverDiscrepancy instead, and when that is
                // false neither view is changed here.
                if (lineItem.driverChecked) {
                    if (lineItem.quantity >= 0) {
                        if (lineItem.hasDriverDiscrepancy()) {
                            exclamationMark?.visibility = View.VISIBLE
                            checkBox?.visibility = View.GONE
                        } else {
                            checkBox?.visibility = View.VISIBLE
                            exclamationMark?.visibility = View.GONE
                            checkBox?.isChecked = true
                        }
                    } else if (lineItem.quantity < 0) {
                        if (lineItem.hasnagDriverDiscrepancy()) {
                            exclamationMark?.visibility = View.VISIBLE
                            checkBox?.visibility = View.GONE
                        }
                    }
                } else {
                    // Unchecked lines always show an unticked checkbox and no exclamation mark.
                    checkBox?.isChecked = false
                    checkBox?.visibility = View.VISIBLE
                    exclamationMark?.visibility = View.GONE
                }
            }

            // Built from the activity's ServiceOrderItemClickListener with this row, the item id,
            // the child's order and this adapter; it is null when there is no line item or
            // item_id.
            val itemClickListener = if(lineItem != null && lineItem.item_id != null ) (this.context as DriverChecklistActivity).ServiceOrderItemClickListener(convertView,
                lineItem.item_id!!,
                expandableListDetail!![expandableListTitle!![listPosition].title]!![expandedListPosition].order,
                this) else null

            // A child checkbox toggles the group's isCheckBoxChecked, not a per-line flag, and
            // only does so when the group has a pallet number. Only Scheduled orders go on to the
            // hook and the recount.
            checkBox?.setOnClickListener { v: View? ->
                val clickedCheckBox = v as CheckBox
                if (expandableListTitle!![listPosition].palletNumber != null) {
                    expandableListTitle!![listPosition].isCheckBoxChecked =
                        !expandableListTitle!![listPosition].isCheckBoxChecked
                    val serviceOrder =
                        expandableListTitle!![listPosition].order
                    if (serviceOrder != null && serviceOrder.serviceOrderStatus.equals(
                            "Scheduled",
                            ignoreCase = true
                        )
                    ) {
                        // The hook runs before the recount, so any driverChecked changes it makes
                        // are included in the sum below.
                        OnCheckBoxClick(
                            expandableListTitle!![listPosition].palletNumber!!,
                            clickedCheckBox.isChecked,
                            serviceOrder, lineItem
                        )
                        // Sum the quantities of the checked items of this order on this pallet
                        var count = 0
                        for (i in serviceOrder.items!!.indices) {
                            if (serviceOrder.items!![i].driverChecked) {
                                // An item whose order_number is missing or differs from the
                                // order's number is still counted when the order's description
                                // contains that order_number. For example, an order numbered "A1"
                                // with description "A1, B2" also counts items of order "B2".
                                if (serviceOrder.items!![i].order_number == null
                                    || serviceOrder.items!![i].order_number != serviceOrder.number
                                ) {
                                    if (serviceOrder.items!![i].order_number == null || !serviceOrder.description.contains(
                                            serviceOrder.items!![i].order_number!!
                                        )
                                    ) {
                                        continue
                                    }
                                }
                                // Only items on this group's pallet add to the sum, using
                                // quantityToBeShown() rather than the raw quantity.
                                if (serviceOrder.items!![i].pallet_number != null
                                    && serviceOrder.items!![i].pallet_number.equals(
                                        expandableListTitle!![listPosition].palletNumber
                                    )
                                ) {
                                    count += serviceOrder.items!![i].quantityToBeShown()
                                }
                            }
                        }
                        // checkedQty receives the recomputed sum whether the box ended up checked
                        // or unchecked.
                        if (clickedCheckBox.isChecked) {
                            expandableListTitle!![listPosition].checkedQty = count
                        } else {
                            expandableListTitle!![listPosition].checkedQty = count
                        }
                    }
                }
            }

            // Edit-area wiring applies to lines with a quantity of zero or more, and also to rows
            // with no line item, since a null quantity counts as 0.
            if (lineItem?.quantity ?: 0 >= 0) {
                // For orders that are not Scheduled, tapping the edit area shows an error naming
                // the order's current status, and only when the activity's enableChecking() is
                // true.
                if (!expandableListDetail!![expandableListTitle!![listPosition].title]!![expandedListPosition].order?.serviceOrderStatus.equals(
                        "Scheduled", ignoreCase = true
                    )
                ) {
                    edit_image_layout?.setOnClickListener {
                        if (context.enableChecking()) {
                            Utils.showErrorMessage(
                                this.context!!, resources?.getString(R.string.event_details_alert), resources?.getString(
                                    R.string.line_item_not_edit
                                ) + " " + expandableListDetail!![expandableListTitle!![listPosition].title]!![expandedListPosition].order?.serviceOrderStatus
                                        + " " + resources?.getString(R.string.line_item_cannot_be_edit)
                            )
                        }
                    }
                } else {
                    if (!expandableListDetail!![expandableListTitle!![listPosition].title]!![expandedListPosition].order?.serviceOrderStatus.equals(
                            "Canceled", ignoreCase = true
                        )
                    ) {
                        // For Scheduled orders the tap opens the activity's
                        // CheckedQuantityClickListener for this item and order; without an item_id
                        // the listener is cleared.
                        edit_image_layout?.setOnClickListener(
                            if (lineItem?.item_id != null) (this.context as DriverChecklistActivity).CheckedQuantityClickListener(
                                lineItem.item_id!!,
                                expandableListDetail!![expandableListTitle!![listPosition].title]!![expandedListPosition].order
                            ) else null
                        )
                    }
                }
            }

            val previewAdvanceForms: ImageButton? =
                convertView.findViewById<ImageButton>(R.id.signatureAdvancedFormPreview)
            // The advanced form preview button is hidden on every child row.
            previewAdvanceForms?.visibility = View.GONE

            // Read-only mode disables the checkbox and hides the delivered quantity while keeping
            // its space. When a line item is present, the status checks further down assign
            // isEnabled again, so they decide the final enabled state.
            if (Utils.isReadOnlyMode()) {
                checkBox?.isEnabled = false
                qtyDeliveredContainer?.visibility = View.INVISIBLE
            }

            // Plain order rows (empty pallet number and not grouped) get only the inner border.
            // Pallet and grouped rows also get padding and a job label border that differs for the
            // last child.
            if (palletNumber == "" && !isGroupedOrder) {
                childInnerLayout?.background = null
                childInnerLayout?.setBackgroundResource(R.drawable.child_inner_border)
            } else {
                childInnerLayout?.setBackgroundResource(R.drawable.child_inner_border)
                childInnerLayout?.setPadding(15, 5, 15, 5)
                if (!isLastChild) {
                    jobLabel?.setBackgroundResource(R.drawable.child_border)
                } else {

                    jobLabel?.setBackgroundResource(R.drawable.last_child_border)
                }

            }
            // Enabling follows the order status: a Scheduled order with a non-negative quantity is
            // enabled only if the activity allows checking, while negative quantities, canceled
            // line items and non-Scheduled orders are disabled and shown on a light gray label.
            if (lineItem != null) {
                val serviceOrder =
                    expandableListDetail!![expandableListTitle!![listPosition].title]!![expandedListPosition].order?.serviceOrderStatus
                // Logs the status of every bound row at error level.
                if (serviceOrder != null) Log.e("Status", serviceOrder)
                if (serviceOrder.equals("Scheduled", ignoreCase = true)) {
                    if (lineItem.quantity < 0) {
                        checkBox?.isEnabled = false
                        jobLabel?.setBackgroundColor(Color.LTGRAY)
                    } else {
                        checkBox?.isEnabled = context.enableChecking()
                        // Within a Scheduled order, only children with an empty pallet number get
                        // a white job label.
                        if (expandableListDetail!![expandableListTitle!![listPosition].title]!![expandedListPosition].palletNumber.equals("")) {

                            jobLabel?.setBackgroundColor(Color.WHITE)
                        }
                    }
                    if (lineItem.order_status.equals("Canceled", ignoreCase = true)) {
                        checkBox?.isEnabled = false
                        jobLabel?.setBackgroundColor(Color.LTGRAY)
                    }
                } else {
                    checkBox?.isEnabled = false
                    jobLabel?.setBackgroundColor(Color.LTGRAY)
                }

                // The received quantity is written only when it is zero or more; otherwise the
                // text view is left as it was.
                if (lineItem.received_quantity >= 0 && recievedTextListChild != null) {
                    recievedTextListChild.text = lineItem.received_quantity.toString()
                }

            }
            return convertView
        } catch (e: Exception) {
            // Any exception during binding is printed and reported as a dtd_check_child event with
            // both positions, the group count, the business code and the login.
            e.printStackTrace()
            val bundle = Bundle()
            bundle.putInt("child_list_pos", listPosition)
            bundle.putInt("size", expandableListTitle?.size ?: 0)
            bundle.putInt("ex_list_pos", expandedListPosition)
            bundle.putString("business", CacheData.getInstance()!!.businessCode)
            bundle.putString("login", CacheData.getInstance()!!.login)
            if(this.context != null) {
                try {
                    FirebaseAnalytics.getInstance(context!!).logEvent("dtd_check_child", bundle)
                } catch (ee: Exception ) {
                    ee.printStackTrace()
                }
            }
        }
        // Reached only after an exception. convertView was inflated before the try block, so a row
        // is returned, possibly only partly bound.
        return convertView
    }

    /**
     * Returns 0 when the detail map is null or the group's title has no entry.
     */
    override fun getChildrenCount(listPosition: Int): Int {
        expandableListDetail?.let {
            return it[expandableListTitle?.get(listPosition)?.title]?.size ?: 0
        }
        return 0
    }

    /**
     * Hook for subclasses, and empty here. lineItem is null when the group header checkbox is
     * tapped and is the child's line item when a child checkbox is tapped; in both cases it runs
     * only for Scheduled orders.
     */
    open fun OnCheckBoxClick(
        pallet_number: String,
        isChecked: Boolean,
        serviceOrder: ServiceOrder,
        lineItem: ServiceOrderItems?
    ) {
    }

    /**
     * Hook for subclasses, and empty here. It receives the expanded state captured when the header
     * was built, and getGroupView also calls it with false while binding event and plain-order
     * headers.
     */
    open fun OnIndicatorClick(isExpanded: Boolean, position: Int) {

    }

    /**
     * The group object is its title string, which is also the key used to find the group's
     * children.
     */
    override fun getGroup(listPosition: Int): Any? {
        return expandableListTitle!![listPosition].title
    }

    override fun getGroupCount(): Int {
        // Unlike the null-tolerant child lookups, this throws when the title list is null.
        return expandableListTitle!!.size
    }


    /**
     * Group ids are positions, matching hasStableIds returning false.
     */
    override fun getGroupId(listPosition: Int): Long {
        return listPosition.toLong()
    }

    /**
     * A new header is inflated on every call and cView is never reused, so no state carries over
     * between groups.
     */
    override fun getGroupView(listPosition: Int, isExpanded: Boolean, cView: View?, parent: ViewGroup?): View {
        var convertView: View? = null
        val layoutInflater = this.context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        try {
            // A position past the end of the title list returns an empty header instead of
            // throwing.
            if (listPosition >= expandableListTitle?.size ?: 0) {
                convertView = layoutInflater!!.inflate(R.layout.pallet_header_empty, null)
                return convertView!!
            }
            val palletNumber = expandableListTitle?.get(listPosition)?.palletNumber
            val isGroupedOrder = if( expandableListTitle?.get(listPosition)?.isGroupedOrder == null ) false else {
                expandableListTitle?.get(listPosition)?.isGroupedOrder!!
            }
            // A group with no scheduled stop, or with a null isOrder, is treated as an order.
            val isTypeOrder = if(expandableListTitle?.get(listPosition)?.scheduledStop?.isOrder == null ) true else
                expandableListTitle!![listPosition].scheduledStop?.isOrder!!
            // Layout choice: event header for stops that are not orders, empty header for
            // ungrouped rows with an empty pallet number, group header for grouped rows, and the
            // pallet header otherwise.
            if (!isTypeOrder) {
                convertView = layoutInflater!!.inflate(R.layout.pallet_header_event, null)
            } else if (palletNumber.equals("") && !isGroupedOrder) {
                convertView = layoutInflater!!.inflate(R.layout.pallet_header_empty, null)
            } else if( isGroupedOrder ) {
                convertView = layoutInflater!!.inflate(R.layout.pallet_header_group, null)
            }else {
                convertView = layoutInflater!!.inflate(R.layout.pallet_header, null)
            }
            val parentLayout = convertView?.findViewById<RelativeLayout>(R.id.parent_layout)
            // These casts throw when the chosen layout lacks one of the ids, which ends in the
            // empty header from the catch block; only group_title1 may be absent.
            val groupTitleTextView = convertView?.findViewById<View>(R.id.group_title) as TextView
            val groupTitleTextView1 = convertView?.findViewById<TextView>(R.id.group_title1)
            val groupTitleLayout = convertView?.findViewById<View>(R.id.group_title_layout) as LinearLayout
            val itemsCount = convertView?.findViewById<View>(R.id.listTitle) as TextView
            val itemIndicator = convertView?.findViewById<View>(R.id.totalItems) as TextView
            val qtyTextView = convertView?.findViewById<View>(R.id.qty) as TextView
            val checkBox = convertView!!.findViewById<View>(R.id.checkbox) as CheckBox
            val groupIndicator = convertView.findViewById<View>(R.id.indicator) as ImageView
            // The tag stores the position so the indicator's click listener can read it back from
            // the view.
            groupIndicator.tag = listPosition
            val orderLabelBar = convertView.findViewById<View>(R.id.left_view)
            val rightOrderLabelBar = convertView.findViewById<View>(R.id.right_view)

            // Grouped headers show the pallet number when there is no scheduled stop, and the
            // stop's order or event title otherwise.
            if( isGroupedOrder ) {
                if(expandableListTitle!![listPosition].scheduledStop == null) {
                    groupTitleTextView.text = expandableListTitle!![listPosition].palletNumber
                }else {
                    groupTitleTextView1?.visibility = View.VISIBLE
                    groupTitleLayout.visibility = View.VISIBLE
                    setOrderTitle(expandableListTitle!![listPosition].scheduledStop!!, groupTitleTextView, groupTitleTextView1, groupTitleLayout)
                }
            }

            itemsCount.text = palletNumber
            itemsCount.setTypeface(null, Typeface.BOLD)
            itemIndicator.text = "Line Items : " + expandableListTitle!![listPosition].itemsCount
            // Works like the child checkbox but passes a null line item, and sets checkedQty to 0
            // when the box ends up unchecked. For orders that are not Scheduled, the visual toggle
            // is reverted.
            checkBox.setOnClickListener { v: View? ->
                val checkBox =
                    v as CheckBox
                if (palletNumber != null) {
                    expandableListTitle!![listPosition].isCheckBoxChecked = !expandableListTitle!![listPosition].isCheckBoxChecked
                    val serviceOrder = expandableListTitle!![listPosition].order
                    if (serviceOrder != null) {
                        if (serviceOrder.serviceOrderStatus.equals("Scheduled", ignoreCase = true)) {

                            OnCheckBoxClick(palletNumber, checkBox.isChecked, serviceOrder, null)
                            // Sum the quantities of the checked items of this order on this pallet
                            var count = 0
                            for (i in serviceOrder.items!!.indices) {
                                if (serviceOrder.items!![i].driverChecked) {
                                    if (serviceOrder.items!![i].order_number == null || serviceOrder.items!![i].order_number != serviceOrder.number) {
                                        if (serviceOrder.items!![i].order_number == null || !serviceOrder.description.contains(serviceOrder.items!![i].order_number!!))
                                            continue
                                    }
                                    if (serviceOrder.items!![i].pallet_number != null
                                        && serviceOrder.items!![i].pallet_number.equals(palletNumber)
                                    ) {
                                        count += serviceOrder.items!![i].quantityToBeShown()
                                    }
                                }
                            }
                            if (checkBox.isChecked) {
                                expandableListTitle!![listPosition].checkedQty = count
                            } else {
                                expandableListTitle!![listPosition].checkedQty = 0
                            }
                        } else {
                            // Orders that are not scheduled cannot be checked; undo the click
                            checkBox.isChecked = !checkBox.isChecked
                        }
                    }
                }
            }
            groupIndicator.setBackgroundResource(if (isExpanded) R.drawable.arrow_up else R.drawable.arrow_down)
            // This reads the visibility set by the inflated layout, because the type-based
            // visibility is only assigned further down; expanded headers show the side bars and an
            // open border.
            if (groupIndicator.visibility == View.VISIBLE) {
                if (isExpanded) {
                    orderLabelBar?.visibility = View.VISIBLE
                    rightOrderLabelBar?.visibility = View.VISIBLE
                    parentLayout?.setBackgroundResource(R.drawable.pallet_border_open)
                } else {
                    orderLabelBar?.visibility = View.GONE
                    rightOrderLabelBar?.visibility = View.GONE
                    parentLayout?.setBackgroundResource(R.drawable.pallet_border_all)
                }
            }
            // The position comes from the tag and the expanded state is the one captured when this
            // header was built.
            groupIndicator.setOnClickListener { v: View? ->
                val position = v!!.tag as Int
                OnIndicatorClick(isExpanded, position)
            }
            // A scheduled stop whose isOrder is false makes this header an event.
            val isTypeEvent = expandableListTitle!![listPosition].scheduledStop != null && !expandableListTitle!![listPosition].scheduledStop?.isOrder!!
            if ( isTypeEvent) {
                checkBox.visibility = View.GONE
                groupIndicator.visibility = View.GONE
                // Called on every bind of an event or plain-order header, so the hook runs
                // whenever these rows are drawn.
                OnIndicatorClick(false, listPosition)
                convertView.findViewById<View>(R.id.parent_layout)
                    ?.setBackgroundResource(R.drawable.pallet_border_all)
            } else if (palletNumber.equals("") && !isGroupedOrder) {
                checkBox.visibility = View.GONE
                groupIndicator.visibility = View.GONE
                OnIndicatorClick(false, listPosition)
            } else {
                // Grouped headers hide the checkbox and the indicator; pallet headers show both.
                if( isGroupedOrder ) {
                    checkBox.visibility = View.GONE
                    groupIndicator.visibility = View.GONE
                    convertView.setBackgroundColor(Color.WHITE)
                } else {
                    checkBox.visibility = View.VISIBLE
                    groupIndicator.visibility = View.VISIBLE
                    convertView.setBackgroundColor(Color.parseColor("#ffffff"))
                }
            }

            // The first assignment is overwritten at once, so the displayed state follows
            // isChildrenChecked rather than isCheckBoxChecked.
            checkBox.isChecked = expandableListTitle!![listPosition].isCheckBoxChecked
            checkBox.isChecked = isChildrenChecked(listPosition)

            // A checked header raises checkedQty to totalQty when it is lower: totalQty 10 with
            // checkedQty 6 becomes 10, while a higher checkedQty is kept.
            if (checkBox.isChecked) {
                if (expandableListTitle!![listPosition].checkedQty < expandableListTitle!![listPosition].totalQty) {
                    expandableListTitle!![listPosition].checkedQty = expandableListTitle!![listPosition].totalQty
                }
            }

            // The match test compares checkedQty with totalItemsQty, a different field from the
            // totalQty used above, and picks the markup color for the quantity text.
            if (expandableListTitle!![listPosition].checkedQty == expandableListTitle!![listPosition].totalItemsQty) {
                qtyTextView.text = Html.fromHtml(
                    "Qty : <font color='#00875A'>" +
                            "<font color=#FF0000>" + expandableListTitle!![listPosition].checkedQty + "</font>" + "</font>"
                )
            } else {
                qtyTextView.text = Html.fromHtml(
                    "Qty : <font color='#DE350B'>" +
                            "<font color=#00FF00>" + expandableListTitle!![listPosition].checkedQty + "</font>" + "</font>"
                )
            }
            return convertView
        } catch (e: Exception) {
            // On any exception an empty header is returned and a dtd_check_group event is logged
            // with the position, group count, expanded state, business code and login.
            e.printStackTrace()
            convertView = layoutInflater!!.inflate(R.layout.pallet_header_empty, null)
            val bundle = Bundle()
            bundle.putInt("group_list_pos", listPosition)
            bundle.putInt("size", expandableListTitle?.size ?: 0)
            bundle.putBoolean("group_expanded", isExpanded)
            bundle.putString("business", CacheData.getInstance()!!.businessCode)
            bundle.putString("login", CacheData.getInstance()!!.login)
            if(this.context != null) {
                try {
                    FirebaseAnalytics.getInstance(context!!).logEvent("dtd_check_group", bundle)
                } catch (ee: Exception ) {
                    ee.printStackTrace()
                }
            }
            return convertView!!
        }


    }

    /**
     * Any exception here, including a failed cast or a missing piece after the split, is caught
     * and ignored, leaving the title views as they were.
     */
    fun setOrderTitle( scheduledStop: ScheduledStop, groupTitleTextView: TextView, groupTitleTextView1: TextView?, groupTitleLayout: LinearLayout?) {
        try {
            if( scheduledStop.isOrder ) {
                val serviceOrder = scheduledStop.getServiceOrder(context) as ServiceOrder
                // The job name is split on dashes: the first piece is the job and the second is
                // the order name. For example, "Smith-SO12" at stop 4 shows "4.SO12 - Smith", and
                // a job name without a dash makes text[1] throw.
                val text = serviceOrder.jobName.split("-").toTypedArray()
                val jobName = text[0]
                val serviceOrderName = text[1]

                // Limited carriers get only the order type on the second line, while other
                // carriers also get the duration string.
                if (CacheData.getInstance()!!.isLimitedCarrier) {

                    // From API level N the flagged fromHtml overload is used; older levels use the
                    // single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        groupTitleTextView.text = Html.fromHtml("<b>" + serviceOrder.stop_number + "." + serviceOrderName + " - " + jobName + "</b>", Html.FROM_HTML_MODE_LEGACY)
                        groupTitleTextView1?.text = Html.fromHtml("<b>" + serviceOrder.serviceOrderType, Html.FROM_HTML_MODE_LEGACY)
                    } else {
                        groupTitleTextView.text = Html.fromHtml("<b>" + serviceOrder.stop_number + "." + serviceOrderName + " - " + jobName)
                        groupTitleTextView1?.text = Html.fromHtml("<b>" + serviceOrder.serviceOrderType)
                    }
                    groupTitleTextView.setTextColor(Color.parseColor("#F0F2F5"))
                    groupTitleTextView1?.setTextColor(Color.parseColor("#F0F2F5"))
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        groupTitleTextView.text = Html.fromHtml("<b>" + serviceOrder.stop_number + "." + serviceOrderName + " - " + jobName + "</b>", Html.FROM_HTML_MODE_LEGACY)
                        groupTitleTextView1?.text = Html.fromHtml("<b>" + serviceOrder.serviceOrderType  + " - <b>" + serviceOrder.durationString() + "</b>", Html.FROM_HTML_MODE_LEGACY)
                    } else {
                        groupTitleTextView.text = Html.fromHtml("<b>" + serviceOrder.stop_number + "." + serviceOrderName + " - " + jobName)
                        groupTitleTextView1?.text = Html.fromHtml("<b>" + serviceOrder.serviceOrderType  + " - <b>" + serviceOrder.durationString() + "</b>")
                    }
                    groupTitleTextView.setTextColor(Color.parseColor("#F0F2F5"))
                    groupTitleTextView1?.setTextColor(Color.parseColor("#F0F2F5"))
                }
                groupTitleLayout?.setBackgroundColor(Color.parseColor("#66758C"))
            }else {
                // Event stops show only the event's name; the header colors and background are
                // left unchanged.
                val scheduleEvent = scheduledStop.scheduledEvent as ScheduledEvent
                groupTitleTextView.text = scheduleEvent.name
            }
        }catch (e:Exception){}
    }

    /**
     * A group counts as checked when every child with a line item is driverChecked. Children
     * without a line item are skipped, so a group with a missing or empty child list also returns
     * true.
     */
    fun isChildrenChecked(groupPosition: Int): Boolean {
        val items: List<PalletDriverLineItemModel>? = expandableListDetail?.get(expandableListTitle?.get(groupPosition)?.title)
        items?.let{
            for (item in it) {
                // Items without a line item do not affect the group state
                if (item.lineItem != null && !item.lineItem!!.driverChecked) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Ids are positions, not stable identities.
     */
    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * Every child row is reported as selectable.
     */
    override fun isChildSelectable(listPosition: Int, expandedListPosition: Int): Boolean {
        return true
    }
}
