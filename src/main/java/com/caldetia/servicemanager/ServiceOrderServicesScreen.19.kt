package com.caldetia.servicemanager

import android.app.Dialog
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.BaseExpandableListAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.content.res.Resources
import androidx.appcompat.app.AppCompatActivity
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderItems
import com.caldetia.servicemanager.model.ServiceOrderManager

class ServiceOrderServicesScreen : AppCompatActivity() {
    private var serviceOrder: ServiceOrder? = null
    private var description: EditText? = null
    private var notesEditText: EditText? = null
    private var cacheData: CacheData? = null
    private var res: Resources? = null

    private var serviceOrderManager: ServiceOrderManager? = null

    private var serviceOrderId: String? = null

    private var serviceOrderItemsList: ArrayList<ServiceOrderItems?>? = ArrayList<ServiceOrderItems?>()

    private var expandableListAdapter: BaseExpandableListAdapter? = null

    private fun addNotesButtonClicked(
        textView: TextView, returncode: Spinner,
        soItem: ServiceOrderItems, errorReturnCodeLayout: LinearLayout,
        parentLayout: LinearLayout, notesLayout: LinearLayout,
        view: View
    ) {
        dial(textView, returncode, soItem, errorReturnCodeLayout, parentLayout, notesLayout)
    }

    /**
     * Validates the entered delivered quantity and return code of a line item, then stores
     * the quantity, return code and notes in the service order and saves it.
     */
    private fun addNotesButtonClicked2(
        quantityEditText: EditText, soItem: ServiceOrderItems?,
        deliveredQuantity: Int, dialog: Dialog,
        itemDescription: String?, errorText: TextView, pos: Int,
        returncode: Spinner, errorReturnCodeLayout: LinearLayout,
        qtyText: TextView, parentLayout: View
    ) {
        var ret = true
        var returnCodeText = ""

        // The order is fetched again from the manager on every confirm, so the edits below go into
        // the stored copy. If it cannot be found, nothing is changed and the dialog stays open.
        serviceOrder = serviceOrderManager?.setContext(this)?.getServiceOrder(
            serviceOrderId
        )
        if (serviceOrder == null) {
            return
        }

        // An empty field counts as a cancel. The line's previous delivered quantity is put back,
        // and the list is refreshed without saving.
        if (quantityEditText.text.toString().length == 0) {
            // No quantity entered: restore the previous quantity and close the dialog
            soItem?.deliveredQuantity = deliveredQuantity
            (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                notesEditText?.windowToken, 0
            )
            try {
                dialog.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            expandableListAdapter?.notifyDataSetInvalidated()
            return
        }

        // Images for a line are matched by item_id followed directly by the description. For
        // example, item "A1" with description "Chair" gives the title "A1Chair".
        val itemImages = hasImage(
            "${soItem?.item_id}${soItem?.description}",
            serviceOrder
        )

        if (itemDescription != null && itemDescription.length != 0) {
            try {
                // toInt throws NumberFormatException on non-numeric text. The catch below closes
                // the dialog without saving.
                if (soItem == null || soItem.quantityToBeShown() != quantityEditText.text.toString().toInt()) {
                    returnCodeText = errorText.text.toString()
                    // A changed quantity needs a real return code
                    ret = returnCodeText.length > 0 &&
                        !returnCodeText.equals(res?.getString(R.string.prompt_return), true) &&
                        !returnCodeText.equals("None", true)
                    val enteredQuantity = quantityEditText.text.toString().toInt()
                    val itemQty = soItem?.quantityToBeShown() ?: 0
                    // A positive ordered quantity allows deliveries from 0 up to the ordered
                    // amount. For example, 5 ordered accepts 0–5 and rejects -1 or 6.
                    if (itemQty > 0) {
                        if (enteredQuantity < 0) {
                            Utils.showErrorMessage(
                                this,
                                res?.getString(R.string.alert_title),
                                res?.getString(R.string.delivered_qty_should_be_greater_than_zero)
                            )
                            return
                        }
                        if (itemQty < enteredQuantity) {
                            Utils.showErrorMessage(
                                this,
                                res?.getString(R.string.quantity_error),
                                res?.getString(R.string.delivered_qty_should_be_less_than)
                            )
                            return
                        }
                    } else if (itemQty < 0) {
                        if (enteredQuantity > 0) {
                            Utils.showErrorMessage(
                                this,
                                res?.getString(R.string.alert_title),
                                res?.getString(R.string.delivered_qty_should_be_less_than_zero)
                            )
                            return
                        }
                        if (itemQty > enteredQuantity) {
                            Utils.showErrorMessage(
                                this,
                                res?.getString(R.string.alert_title),
                                res?.getString(R.string.delivered_qty_should_be_greater_than)
                            )
                            return
                        }
                    } else if (soItem != null && itemQty != enteredQuantity) {
                        Utils.showErrorMessage(
                            this,
                            res?.getString(R.string.alert_title),
                            res?.getString(R.string.delivered_qty_should_be_equal_zero)
                        )
                        return
                    }
                } else {
                    // If the quantity is unchanged, a return code is kept only when it is a real
                    // choice. The prompt text and "None" leave it empty.
                    val text = errorText.text.toString()
                    if (!text.equals(res?.getString(R.string.prompt_return), true) &&
                        !text.equals("None", true)
                    ) {
                        returnCodeText = text
                    }
                }
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                    notesEditText?.windowToken, 0
                )
                dialog.dismiss()
                return
            }
        } else {
            // Without an item description, a changed quantity does not require a return code, so
            // ret stays true here.
            try {
                if (soItem == null || soItem.quantityToBeShown() != quantityEditText.text.toString().toInt()) {
                    returnCodeText = errorText.text.toString()
                    val enteredQuantity = quantityEditText.text.toString().toInt()
                    val itemQty = soItem?.quantityToBeShown() ?: 0
                    if (itemQty > 0) {
                        if (enteredQuantity < 0) {
                            Utils.showErrorMessage(
                                this,
                                res?.getString(R.string.alert_title),
                                res?.getString(R.string.delivered_qty_should_be_greater_than_zero)
                            )
                            return
                        }
                        if (itemQty < enteredQuantity) {
                            Utils.showErrorMessage(
                                this,
                                res?.getString(R.string.quantity_error),
                                res?.getString(R.string.delivered_qty_should_be_less_than)
                            )
                            return
                        }
                    } else if (itemQty < 0) {
                        if (enteredQuantity > 0) {
                            Utils.showErrorMessage(
                                this,
                                res?.getString(R.string.alert_title),
                                res?.getString(R.string.delivered_qty_should_be_less_than_zero)
                            )
                            return
                        }
                        if (itemQty > enteredQuantity) {
                            Utils.showErrorMessage(
                                this,
                                res?.getString(R.string.alert_title),
                                res?.getString(R.string.delivered_qty_should_be_greater_than)
                            )
                            return
                        }
                    } else if (soItem != null && itemQty != enteredQuantity) {
                        Utils.showErrorMessage(
                            this,
                            res?.getString(R.string.alert_title),
                            res?.getString(R.string.delivered_qty_should_be_equal_zero)
                        )
                        return
                    }
                } else {
                    val text = errorText.text.toString()
                    if (!text.equals(res?.getString(R.string.prompt_return), true) &&
                        !text.equals("None", true)
                    ) {
                        returnCodeText = text
                    }
                }
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                    notesEditText!!.windowToken, 0
                )
                dialog.dismiss()
                return
            }
        }

        // ret is false only when the quantity changed on a described line and no real return code
        // was picked. The return code error row is shown instead of saving.
        if (ret) {
            // With the item master enabled, a line that has an item_id cannot be confirmed until
            // its form has been submitted.
            if (cacheData?.enableItemMaster == true && soItem != null && soItem.item_id != null && !isFormSubmitted(
                    soItem
                )
            ) {
                Utils.showErrorMessage(
                    this,
                    res?.getString(R.string.alert_title),
                    res?.getString(R.string.please_take_form)
                )
            } else {
                // A changed quantity with no image of this line is rejected when pictures are
                // required for undelivered items.
                if (!(soItem != null && soItem.quantityToBeShown() == quantityEditText.text.toString()
                        .toInt()) && itemImages == 0 && cacheData?.picturesForUndeliveredItems == true
                ) {
                    Utils.showErrorMessage(
                        this,
                        "",
                        res?.getString(R.string.please_take_image)
                    )
                    return
                }
                // Line breaks in the notes are stored as <br/> tags.
                val notes = Regex("\n").replace(notesEditText?.text.toString(), "<br/>")
                try {
                    val itemsList = serviceOrderItemsList
                    if (itemsList != null) {
                        // Copy the delivered state of the edited list into the order
                        for (position in itemsList.indices) {
                            serviceOrder?.itemsWithoutDriverCode?.get(position)?.delivered =
                                serviceOrderItemsList?.get(position)?.delivered == true
                            // The delivered quantity is copied only for lines marked delivered.
                            // The other lines keep their stored quantity.
                            if (serviceOrder?.itemsWithoutDriverCode?.get(position)?.delivered == true) {
                                serviceOrder?.itemsWithoutDriverCode?.get(position)?.deliveredQuantity =
                                    serviceOrderItemsList?.get(position)?.deliveredQuantity ?: 0
                            }
                        }
                        soItem?.item_id?.let { itemId ->
                            insertAndUpdateEditedLineItem(
                                itemId, qtyText.text.toString(),
                                quantityEditText.text.toString(), errorText.text.toString(),
                                notesEditText?.text.toString()
                            )
                        }
                    }

                    // This runs after the copy loop, so the edited line ends up with the quantity
                    // typed in the dialog rather than the copied one.
                    val enteredQuantity = quantityEditText.text.toString().toInt()
                    serviceOrder?.itemsWithoutDriverCode?.get(pos)?.deliveredQuantity = enteredQuantity
                    serviceOrder?.itemsWithoutDriverCode?.get(pos)?.delivered = true
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
                soItem?.delivered = true
                soItem?.setNotes(notes)
                serviceOrder?.itemsWithoutDriverCode?.get(pos)?.setNotes(notes)

                if (returncode.selectedItem != null) {
                    serviceOrder?.itemsWithoutDriverCode?.get(pos)?.returnCode =
                        returncode.selectedItem as String
                }

                // The value from errorText is what gets stored, replacing the spinner selection
                // set just above.
                serviceOrder?.itemsWithoutDriverCode?.get(pos)?.returnCode = returnCodeText

                // The order is saved before the checked state and the list are refreshed, so the
                // refresh reads the saved values.
                serviceOrderManager?.save(serviceOrder)
                updateItemsChecked()
                expandableListAdapter?.notifyDataSetChanged()

                (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                    notesEditText?.windowToken, 0
                )
                // dismiss can throw if the dialog's window is no longer attached. That failure is
                // only logged.
                try {
                    dialog.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            errorReturnCodeLayout.setVisibility(View.VISIBLE)
        }
    }

    /** Counts the images of the order whose title equals [title]. */
    fun hasImage(title: String, order: ServiceOrder?): Int {
        // Returns 0 when the order or its image list is null. Titles must match exactly, including
        // case.
        var c = 0
        if (order != null) {
            val images = order.images
            if (images != null) {
                for (soimage in images) {
                    if (soimage.title == title) c++
                }
            }
        }
        return c
    }

    companion object
}
