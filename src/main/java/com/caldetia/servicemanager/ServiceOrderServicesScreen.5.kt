package com.caldetia.servicemanager

import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

/**
 * Listener helpers used by the add line item edit dialog. They move focus to
 * the next visible field on an editor action and refresh each field's hint,
 * background and title when the user moves through the form.
 */
class ServiceOrderServicesScreen : AppCompatActivity() {
    /**
     * Its advance-forms and item-master flags must both be true before the SKU "next" action may
     * move to the category field. When it is null, that route is never taken.
     */
    private var cacheData: CacheData? = null
    /**
     * These fields are nullable. Each update on them goes through a safe call, so a missing field
     * is skipped rather than failing the whole refresh.
     */
    private var categoryEditText: EditText? = null
    private var description: EditText? = null
    private var palletEditText: EditText? = null
    private var skuCode: EditText? = null

    // Editor action of the SKU field: "next" jumps to the pallet, the category or the fallback field.
    private fun onSkuEditorAction(
        serialTextLayout: TextView?,
        categoryText: TextView?,
        nextEditText: EditText,
        nextTextLayout: TextView,
        skuTextLayout: TextView,
        descTextLayout: TextView,
        qty: EditText,
        qtyTextLayout: TextView,
        amountText: EditText,
        amountTextLayout: TextView,
        view: TextView?,
        actionId: Int,
        event: KeyEvent?
    ): Boolean {
        // Only the "next" action is handled. Returning true below consumes it, so the platform
        // does not also move focus. Any other action returns false and gets its default handling.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            // Focus goes to the first match in this order: the pallet field if shown, then the
            // category field only when both cache flags are on and it is shown, then the caller's
            // fallback field. The chosen field's hint is cleared and it gets the active
            // edittext_shape background, while its title label is shown.
            if (palletEditText?.visibility == View.VISIBLE) {
                palletEditText?.requestFocus()
                serialTextLayout?.visibility = View.VISIBLE
                palletEditText?.hint = ""
                palletEditText?.background = resources.getDrawable(R.drawable.edittext_shape)
            } else if (cacheData?.enableAdvanceForms == true && cacheData?.enableItemMaster == true && categoryEditText?.visibility == View.VISIBLE) {
                categoryEditText?.requestFocus()
                categoryText?.visibility = View.VISIBLE
                categoryEditText?.hint = ""
                categoryEditText?.background = resources.getDrawable(R.drawable.edittext_shape)
            } else {
                nextEditText.requestFocus()
                nextTextLayout.visibility = View.VISIBLE
                nextEditText.hint = ""
                nextEditText.background = resources.getDrawable(R.drawable.edittext_shape)
            }
            // After focus leaves SKU it goes back to the inactive lineitemeditbg1 background. With
            // text, its title stays shown. Empty, the title is hidden and the hint returns, so the
            // field is never left both unlabelled and blank. Pallet, category and the nos field
            // are not restored here.
            if (skuCode?.text?.toString()?.isNotEmpty() == true) {
                skuTextLayout.visibility = View.VISIBLE
                skuCode?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                // INVISIBLE rather than GONE keeps the title's space, so the form does not shift
                // as fields fill or empty.
                skuTextLayout.visibility = View.INVISIBLE
                skuCode?.hint = resources.getString(R.string.sku)
                skuCode?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }

            if (description?.text.toString().length > 0) {
                descTextLayout.visibility = View.VISIBLE
                description?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                descTextLayout.visibility = View.INVISIBLE
                description?.hint = resources.getString(R.string.description)
                description?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }

            if (qty.text.toString().length > 0) {
                qtyTextLayout.visibility = View.VISIBLE
                qty.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                qtyTextLayout.visibility = View.INVISIBLE
                qty.hint = resources.getString(R.string.quantity)
                qty.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }

            if (amountText.text.toString().length > 0) {
                amountTextLayout.visibility = View.VISIBLE
                amountText.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                amountTextLayout.visibility = View.INVISIBLE
                amountText.hint = resources.getString(R.string.amount)
                amountText.background = resources.getDrawable(R.drawable.lineitemeditbg1)
            }

            // Consumes the action so the default focus traversal does not also run.
            return true
        }
        return false
    }

    // Touch on the SKU field: highlights it and restores the other fields.
    private fun onSkuTouch(
        skuTextLayout: TextView,
        serialTextLayout: TextView,
        categoryText: TextView,
        descTextLayout: TextView,
        qty: EditText,
        qtyTextLayout: TextView,
        nos: EditText,
        nosTextLayout: TextView,
        amountText: EditText,
        amountTextLayout: TextView,
        view: View?,
        event: MotionEvent?
    ): Boolean {
        // The touched field clears its hint because its title label now names it. It also takes
        // the active background, and every other field below is set back to its inactive state.
        skuTextLayout.visibility = View.VISIBLE
        skuCode?.hint = ""
        skuCode?.background = resources.getDrawable(R.drawable.edittext_shape)
        // A null pallet field counts as empty through the zero default. It then gets the
        // empty-field branch, whose safe calls do nothing.
        if ((palletEditText?.text?.toString()?.length ?: 0) > 0) {
            serialTextLayout.visibility = View.VISIBLE
            palletEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
        } else {
            // Title hidden and hint restored: an empty inactive field shows its name inside the
            // box, not above it.
            serialTextLayout.visibility = View.INVISIBLE
            palletEditText?.hint = resources.getString(R.string.pallet_number)
            palletEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
        }
        if ((categoryEditText?.text?.toString()?.length ?: 0) > 0) {
            categoryText.visibility = View.VISIBLE
            categoryEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
        } else {
            categoryText.visibility = View.INVISIBLE
            categoryEditText?.hint = resources.getString(R.string.category)
            categoryEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
        }

        if (description?.text.toString().length > 0) {
            descTextLayout.visibility = View.VISIBLE
            description?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
        } else {
            descTextLayout.visibility = View.INVISIBLE
            description?.hint = resources.getString(R.string.description)
            description?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
        }
        if (qty.text.toString().length > 0) {
            qtyTextLayout.visibility = View.VISIBLE
            qty.background = resources.getDrawable(R.drawable.lineitemeditbg1)
        } else {
            qtyTextLayout.visibility = View.INVISIBLE
            qty.hint = resources.getString(R.string.quantity)
            qty.background = resources.getDrawable(R.drawable.lineitemeditbg1)
        }
        if (nos.text.toString().length > 0) {
            nosTextLayout.visibility = View.VISIBLE
            nos.background = resources.getDrawable(R.drawable.lineitemeditbg1)
        } else {
            nosTextLayout.visibility = View.INVISIBLE
            nos.hint = resources.getString(R.string.number)
            nos.background = resources.getDrawable(R.drawable.lineitemeditbg1)
        }

        if (amountText.text.toString().length > 0) {
            amountTextLayout.visibility = View.VISIBLE
            amountText.background = resources.getDrawable(R.drawable.lineitemeditbg1)
        } else {
            amountTextLayout.visibility = View.INVISIBLE
            amountText.hint = resources.getString(R.string.amount)
            amountText.background = resources.getDrawable(R.drawable.lineitemeditbg1)
        }
        // Returning false leaves the touch unconsumed, so the EditText still takes focus and
        // places the cursor itself.
        return false
    }

    // Touch on the pallet field: highlights it and restores the other fields.
    private fun onPalletTouch(
        serialTextLayout: TextView,
        skuTextLayout: TextView,
        categoryText: TextView,
        descTextLayout: TextView,
        qty: EditText,
        qtyTextLayout: TextView,
        nos: EditText,
        nosTextLayout: TextView,
        amountText: EditText,
        amountTextLayout: TextView,
        view: View?,
        event: MotionEvent?
    ): Boolean {
        // Same rule as the SKU touch, with pallet as the active field and SKU now among those
        // restored.
        serialTextLayout.visibility = View.VISIBLE
        palletEditText?.hint = ""
        palletEditText?.background = resources.getDrawable(R.drawable.edittext_shape)
        if ((skuCode?.text?.toString()?.length ?: 0) > 0) {
            skuTextLayout.visibility = View.VISIBLE
            skuCode?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
        } else {
            skuTextLayout.visibility = View.INVISIBLE
            skuCode?.hint = resources.getString(R.string.sku)
            skuCode?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
        }

        if (categoryEditText?.text.toString().length > 0) {
            categoryText.visibility = View.VISIBLE
            categoryEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
        } else {
            categoryText.visibility = View.INVISIBLE
            categoryEditText?.hint = resources.getString(R.string.category)
            categoryEditText?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
        }

        if (description?.text.toString().length > 0) {
            descTextLayout.visibility = View.VISIBLE
            description?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
        } else {
            descTextLayout.visibility = View.INVISIBLE
            description?.hint = resources.getString(R.string.description)
            description?.background = resources.getDrawable(R.drawable.lineitemeditbg1)
        }

        if (qty.text.toString().length > 0) {
            qtyTextLayout.visibility = View.VISIBLE
            qty.background = resources.getDrawable(R.drawable.lineitemeditbg1)
        } else {
            qtyTextLayout.visibility = View.INVISIBLE
            qty.hint = resources.getString(R.string.quantity)
            qty.background = resources.getDrawable(R.drawable.lineitemeditbg1)
        }

        if (nos.text.toString().length > 0) {
            nosTextLayout.visibility = View.VISIBLE
            nos.background = resources.getDrawable(R.drawable.lineitemeditbg1)
        } else {
            nosTextLayout.visibility = View.INVISIBLE
            nos.hint = resources.getString(R.string.number)
            nos.background = resources.getDrawable(R.drawable.lineitemeditbg1)
        }

        if (amountText.text.toString().length > 0) {
            amountTextLayout.visibility = View.VISIBLE
            amountText.background = resources.getDrawable(R.drawable.lineitemeditbg1)
        } else {
            amountTextLayout.visibility = View.INVISIBLE
            amountText.hint = resources.getString(R.string.amount)
            amountText.background = resources.getDrawable(R.drawable.lineitemeditbg1)
        }
        // Not consumed, so the pallet field's own touch handling still runs.
        return false
    }
}
