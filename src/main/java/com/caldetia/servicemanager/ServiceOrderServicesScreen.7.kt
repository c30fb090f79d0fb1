package com.caldetia.servicemanager

import android.app.Dialog
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * Screen for editing a service order's line items. The helpers below share one styling rule: the
 * field in use gets the edittext_shape background and a visible label with no hint. Every other
 * field gets lineitemeditbg1. A non-empty field keeps its label visible. An empty field hides its
 * label and gets its hint back.
 */
class ServiceOrderServicesScreen : AppCompatActivity() {
    /**
     * Companion members can read the activity's private fields (skuCode, palletEditText,
     * categoryEditText, description), so each helper takes the activity as context to reach them.
     */
    companion object {
        /**
         * Editor-action handler that moves focus to one_quantity_value_edittext on IME "next" and
         * restyles the other line-item fields. Only IME_ACTION_NEXT is handled. Any other action
         * returns false.
         */
        private fun onEditorActionCheck(
            one_quantity_value_edittext: EditText,
            quantity_edittext_label: TextView,
            context: ServiceOrderServicesScreen,
            sku_edittext_label: TextView,
            pallet_edittext_label: TextView,
            category_edittext_label: TextView,
            description_edittext_label: TextView,
            quantity_edittext: EditText,
            quantity_edittext_label1: TextView,
            amount_edittext: EditText,
            amount_edittext_label: TextView,
            textView: TextView?,
            actionId: Int,
            event: KeyEvent?
        ): Boolean {
            // On "next", focus the target field and refresh the labels and hints of the others
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // Focus is moved here by hand. The true returned below stops the IME's own
                    // "next" focus move from overriding this target.
                    one_quantity_value_edittext.requestFocus()
                    quantity_edittext_label.setVisibility(View.VISIBLE)
                    // The hint is cleared because the label made visible above now names the
                    // field.
                    one_quantity_value_edittext.setHint("")
                    one_quantity_value_edittext.background =
                        context.resources.getDrawable(R.drawable.edittext_shape)

                    // A null skuCode gives a null string here, and isNullOrEmpty counts that as
                    // empty, so the label is hidden.
                    var skuTxt = context.skuCode?.text?.toString()
                    if ((!skuTxt.isNullOrEmpty())) {
                        sku_edittext_label?.setVisibility(View.VISIBLE)
                        context.skuCode?.background =
                            context.resources.getDrawable(R.drawable.lineitemeditbg1)
                    } else {
                        sku_edittext_label?.setVisibility(View.INVISIBLE)
                        context.skuCode?.setHint(context.resources.getString(R.string.sku))
                        context.skuCode?.background =
                            context.resources.getDrawable(R.drawable.lineitemeditbg1)
                    }

                    var palletTxt = context.palletEditText?.text?.toString()
                    if ((!palletTxt.isNullOrEmpty())) {
                        pallet_edittext_label?.setVisibility(View.VISIBLE)
                        context.palletEditText?.background =
                            context.resources.getDrawable(R.drawable.lineitemeditbg1)
                    } else {
                        pallet_edittext_label?.setVisibility(View.INVISIBLE)
                        context.palletEditText?.setHint(context.resources.getString(R.string.pallet_number))
                        context.palletEditText?.background =
                            context.resources.getDrawable(R.drawable.lineitemeditbg1)
                    }

                    var categoryTxt = context.categoryEditText?.text?.toString()
                    if ((!categoryTxt.isNullOrEmpty())) {
                        category_edittext_label?.setVisibility(View.VISIBLE)
                        context.categoryEditText?.background =
                            context.resources.getDrawable(R.drawable.lineitemeditbg1)
                    } else {
                        category_edittext_label?.setVisibility(View.INVISIBLE)
                        context.categoryEditText?.setHint(context.resources.getString(R.string.category))
                        context.categoryEditText?.background =
                            context.resources.getDrawable(R.drawable.lineitemeditbg1)
                    }

                    // Here text.toString() runs on a possibly null value. If description is null
                    // this yields the four-character string "null", which is non-empty, so the
                    // visible-label branch is taken.
                    var descritionTxt = context.description?.text.toString()
                    if ((descritionTxt.isNotEmpty())) {
                        description_edittext_label?.setVisibility(View.VISIBLE)
                        context.description?.background =
                            context.resources.getDrawable(R.drawable.lineitemeditbg1)
                    } else {
                        description_edittext_label?.setVisibility(View.INVISIBLE)
                        context.description?.setHint(context.resources.getString(R.string.description))
                        context.description?.background =
                            context.resources.getDrawable(R.drawable.lineitemeditbg1)
                    }

                    var quantityTxt = quantity_edittext?.text.toString()
                    if ((quantityTxt.isNotEmpty())) {
                        quantity_edittext_label1?.setVisibility(View.VISIBLE)
                        quantity_edittext?.background =
                            context.resources.getDrawable(R.drawable.lineitemeditbg1)
                    } else {
                        quantity_edittext_label1?.setVisibility(View.INVISIBLE)
                        quantity_edittext?.setHint(context.resources.getString(R.string.quantity))
                        quantity_edittext?.background =
                            context.resources.getDrawable(R.drawable.lineitemeditbg1)
                    }

                    var amountTxt = amount_edittext?.text.toString()
                    if ((amountTxt.isNotEmpty())) {
                        amount_edittext_label?.setVisibility(View.VISIBLE)
                        amount_edittext?.background =
                            context.resources.getDrawable(R.drawable.lineitemeditbg1)
                    } else {
                        amount_edittext_label?.setVisibility(View.INVISIBLE)
                        amount_edittext?.setHint(context.resources.getString(R.string.amount))
                        amount_edittext?.background =
                            context.resources.getDrawable(R.drawable.lineitemeditbg1)
                    }
                // Returning true consumes the action, so the focus set above stays in place.
                return true
            }
            // Other action ids fall through unhandled, so the view applies its default behaviour.
            return false
        }

        /**
         * Same as onEditorActionCheck, except that an empty quantity_edittext gets the
         * R.string.number hint instead of R.string.quantity.
         */
        private fun onEditorActionCheckNumber(
            one_quantity_value_edittext: EditText,
            quantity_edittext_label: TextView,
            context: ServiceOrderServicesScreen,
            sku_edittext_label: TextView,
            pallet_edittext_label: TextView,
            category_edittext_label: TextView,
            description_edittext_label: TextView,
            quantity_edittext: EditText,
            quantity_edittext_label1: TextView,
            amount_edittext: EditText,
            amount_edittext_label: TextView,
            textView: TextView?,
            actionId: Int,
            event: KeyEvent?
        ): Boolean {
            // On "next", focus the target field and refresh the labels and hints of the others
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    one_quantity_value_edittext.requestFocus()
                    quantity_edittext_label.setVisibility(View.VISIBLE)
                    one_quantity_value_edittext.setHint("")
                    one_quantity_value_edittext.background =
                        context.resources.getDrawable(R.drawable.edittext_shape)

                    var skuTxt = context.skuCode?.text?.toString()
                    if ((!skuTxt.isNullOrEmpty())) {
                        sku_edittext_label?.setVisibility(View.VISIBLE)
                        context.skuCode?.background =
                            context.resources.getDrawable(R.drawable.lineitemeditbg1)
                    } else {
                        sku_edittext_label?.setVisibility(View.INVISIBLE)
                        context.skuCode?.setHint(context.resources.getString(R.string.sku))
                        context.skuCode?.background =
                            context.resources.getDrawable(R.drawable.lineitemeditbg1)
                    }

                    var palletTxt = context.palletEditText?.text?.toString()
                    if ((!palletTxt.isNullOrEmpty())) {
                        pallet_edittext_label?.setVisibility(View.VISIBLE)
                        context.palletEditText?.background =
                            context.resources.getDrawable(R.drawable.lineitemeditbg1)
                    } else {
                        pallet_edittext_label?.setVisibility(View.INVISIBLE)
                        context.palletEditText?.setHint(context.resources.getString(R.string.pallet_number))
                        context.palletEditText?.background =
                            context.resources.getDrawable(R.drawable.lineitemeditbg1)
                    }

                    var categoryTxt = context.categoryEditText?.text?.toString()
                    if ((!categoryTxt.isNullOrEmpty())) {
                        category_edittext_label?.setVisibility(View.VISIBLE)
                        context.categoryEditText?.background =
                            context.resources.getDrawable(R.drawable.lineitemeditbg1)
                    } else {
                        category_edittext_label?.setVisibility(View.INVISIBLE)
                        context.categoryEditText?.setHint(context.resources.getString(R.string.category))
                        context.categoryEditText?.background =
                            context.resources.getDrawable(R.drawable.lineitemeditbg1)
                    }

                    var descritionTxt = context.description?.text.toString()
                    if ((descritionTxt.isNotEmpty())) {
                        description_edittext_label?.setVisibility(View.VISIBLE)
                        context.description?.background =
                            context.resources.getDrawable(R.drawable.lineitemeditbg1)
                    } else {
                        description_edittext_label?.setVisibility(View.INVISIBLE)
                        context.description?.setHint(context.resources.getString(R.string.description))
                        context.description?.background =
                            context.resources.getDrawable(R.drawable.lineitemeditbg1)
                    }

                    var quantityTxt = quantity_edittext?.text.toString()
                    if ((quantityTxt.isNotEmpty())) {
                        quantity_edittext_label1?.setVisibility(View.VISIBLE)
                        quantity_edittext?.background =
                            context.resources.getDrawable(R.drawable.lineitemeditbg1)
                    } else {
                        quantity_edittext_label1?.setVisibility(View.INVISIBLE)
                        // This hint is the only difference from onEditorActionCheck.
                        quantity_edittext?.setHint(context.resources.getString(R.string.number))
                        quantity_edittext?.background =
                            context.resources.getDrawable(R.drawable.lineitemeditbg1)
                    }

                    var amountTxt = amount_edittext?.text.toString()
                    if ((amountTxt.isNotEmpty())) {
                        amount_edittext_label?.setVisibility(View.VISIBLE)
                        amount_edittext?.background =
                            context.resources.getDrawable(R.drawable.lineitemeditbg1)
                    } else {
                        amount_edittext_label?.setVisibility(View.INVISIBLE)
                        amount_edittext?.setHint(context.resources.getString(R.string.amount))
                        amount_edittext?.background =
                            context.resources.getDrawable(R.drawable.lineitemeditbg1)
                    }
                return true
            }
            return false
        }

        /**
         * Touch handler for the SKU field: it gets the in-use style and every other line-item
         * field is restyled by its content. It never consumes the touch.
         */
        private fun onSkuFieldTouch(
            sku_edittext_label: TextView,
            context: ServiceOrderServicesScreen,
            pallet_edittext_label: TextView,
            category_edittext_label: TextView,
            description_edittext_label: TextView,
            quantity_edittext: EditText,
            quantity_edittext_label1: TextView,
            pallet_number_edittext: EditText,
            pallet_edittext_numberlabel: TextView,
            amount_edittext: EditText,
            amount_edittext_label: TextView,
            quantity_value_edittext_clear: View,
            event: MotionEvent?
        ): Boolean {
            // The label is shown even when the SKU is empty, because the hint is cleared on the
            // next line and the label takes its place.
            sku_edittext_label?.setVisibility(View.VISIBLE)
            context.skuCode?.setHint("")
            context.skuCode?.background =
                context.resources.getDrawable(R.drawable.edittext_shape)

            // A null palletEditText gives a null string, which isNullOrEmpty treats as empty.
            var palletTxt = context.palletEditText?.text?.toString()
            if ((!palletTxt.isNullOrEmpty())) {
                pallet_edittext_label?.setVisibility(View.VISIBLE)
                context.palletEditText?.background =
                    context.resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                pallet_edittext_label?.setVisibility(View.INVISIBLE)
                context.palletEditText?.setHint(context.resources.getString(R.string.pallet_number))
                context.palletEditText?.background =
                    context.resources.getDrawable(R.drawable.lineitemeditbg1)
            }

            var categoryTxt = context.categoryEditText?.text?.toString()
            if ((!categoryTxt.isNullOrEmpty())) {
                category_edittext_label?.setVisibility(View.VISIBLE)
                context.categoryEditText?.background =
                    context.resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                category_edittext_label?.setVisibility(View.INVISIBLE)
                context.categoryEditText?.setHint(context.resources.getString(R.string.category))
                context.categoryEditText?.background =
                    context.resources.getDrawable(R.drawable.lineitemeditbg1)
            }

            // If description is null, toString() gives "null", which is non-empty, so its label is
            // shown.
            var descritionTxt = context.description?.text.toString()
            if ((descritionTxt.isNotEmpty())) {
                description_edittext_label?.setVisibility(View.VISIBLE)
                context.description?.background =
                    context.resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                description_edittext_label?.setVisibility(View.INVISIBLE)
                context.description?.setHint(context.resources.getString(R.string.description))
                context.description?.background =
                    context.resources.getDrawable(R.drawable.lineitemeditbg1)
            }

            var quantityTxt = quantity_edittext?.text.toString()
            if ((quantityTxt.isNotEmpty())) {
                quantity_edittext_label1?.setVisibility(View.VISIBLE)
                quantity_edittext?.background =
                    context.resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                quantity_edittext_label1?.setVisibility(View.INVISIBLE)
                quantity_edittext?.setHint(context.resources.getString(R.string.quantity))
                quantity_edittext?.background =
                    context.resources.getDrawable(R.drawable.lineitemeditbg1)
            }

            // The pallet number field is restyled only by the touch handlers. The editor-action
            // handlers leave it as it is.
            var numberTxt = pallet_number_edittext?.text.toString()
            if ((numberTxt.isNotEmpty())) {
                pallet_edittext_numberlabel?.setVisibility(View.VISIBLE)
                pallet_number_edittext?.background =
                    context.resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                pallet_edittext_numberlabel?.setVisibility(View.INVISIBLE)
                pallet_number_edittext?.setHint(context.resources.getString(R.string.number))
                pallet_number_edittext?.background =
                    context.resources.getDrawable(R.drawable.lineitemeditbg1)
            }

            var amountTxt = amount_edittext?.text.toString()
            if ((amountTxt.isNotEmpty())) {
                amount_edittext_label?.setVisibility(View.VISIBLE)
                amount_edittext?.background =
                    context.resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                amount_edittext_label?.setVisibility(View.INVISIBLE)
                amount_edittext?.setHint(context.resources.getString(R.string.amount))
                amount_edittext?.background =
                    context.resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            // Returning false leaves the touch to the EditText itself, so it still takes focus,
            // places the cursor and can open the keyboard.
            return false
        }

        /**
         * Touch handler for the pallet field. It mirrors onSkuFieldTouch with the roles of the
         * pallet and SKU fields swapped.
         */
        private fun onPalletFieldTouch(
            pallet_edittext_label: TextView,
            context: ServiceOrderServicesScreen,
            sku_edittext_label: TextView,
            category_edittext_label: TextView,
            description_edittext_label: TextView,
            quantity_edittext: EditText,
            quantity_edittext_label1: TextView,
            pallet_number_edittext: EditText,
            pallet_edittext_numberlabel: TextView,
            amount_edittext: EditText,
            amount_edittext_label: TextView,
            quantity_value_edittext_clear: View,
            event: MotionEvent?
        ): Boolean {
            // The label is shown even when the pallet field is empty, because its hint is cleared
            // next.
            pallet_edittext_label?.setVisibility(View.VISIBLE)
            context.palletEditText?.setHint("")

            context.palletEditText?.background =
                context.resources.getDrawable(R.drawable.edittext_shape)

            // A null skuCode counts as empty here, so its label is hidden and the hint is
            // restored.
            var skuTxt = context.skuCode?.text?.toString()
            if ((!skuTxt.isNullOrEmpty())) {
                sku_edittext_label?.setVisibility(View.VISIBLE)
                context.skuCode?.background =
                    context.resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                sku_edittext_label?.setVisibility(View.INVISIBLE)
                context.skuCode?.setHint(context.resources.getString(R.string.sku))
                context.skuCode?.background =
                    context.resources.getDrawable(R.drawable.lineitemeditbg1)
            }

            var categoryTxt = context.categoryEditText?.text?.toString()
            if ((!categoryTxt.isNullOrEmpty())) {
                category_edittext_label?.setVisibility(View.VISIBLE)
                context.categoryEditText?.background =
                    context.resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                category_edittext_label?.setVisibility(View.INVISIBLE)
                context.categoryEditText?.setHint(context.resources.getString(R.string.category))
                context.categoryEditText?.background =
                    context.resources.getDrawable(R.drawable.lineitemeditbg1)
            }

            // If description is null, toString() gives "null", which is non-empty, so its label is
            // shown.
            var descritionTxt = context.description?.text.toString()
            if ((descritionTxt.isNotEmpty())) {
                description_edittext_label?.setVisibility(View.VISIBLE)
                context.description?.background =
                    context.resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                description_edittext_label?.setVisibility(View.INVISIBLE)
                context.description?.setHint(context.resources.getString(R.string.description))
                context.description?.background =
                    context.resources.getDrawable(R.drawable.lineitemeditbg1)
            }

            var quantityTxt = quantity_edittext?.text.toString()
            if ((quantityTxt.isNotEmpty())) {
                quantity_edittext_label1?.setVisibility(View.VISIBLE)
                quantity_edittext?.background =
                    context.resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                quantity_edittext_label1?.setVisibility(View.INVISIBLE)
                quantity_edittext?.setHint(context.resources.getString(R.string.quantity))
                quantity_edittext?.background =
                    context.resources.getDrawable(R.drawable.lineitemeditbg1)
            }

            var numberTxt = pallet_number_edittext?.text.toString()
            if ((numberTxt.isNotEmpty())) {
                pallet_edittext_numberlabel?.setVisibility(View.VISIBLE)
                pallet_number_edittext?.background =
                    context.resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                pallet_edittext_numberlabel?.setVisibility(View.INVISIBLE)
                pallet_number_edittext?.setHint(context.resources.getString(R.string.number))
                pallet_number_edittext?.background =
                    context.resources.getDrawable(R.drawable.lineitemeditbg1)
            }

            var amountTxt = amount_edittext?.text.toString()
            if ((amountTxt.isNotEmpty())) {
                amount_edittext_label?.setVisibility(View.VISIBLE)
                amount_edittext?.background =
                    context.resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                amount_edittext_label?.setVisibility(View.INVISIBLE)
                amount_edittext?.setHint(context.resources.getString(R.string.amount))
                amount_edittext?.background =
                    context.resources.getDrawable(R.drawable.lineitemeditbg1)
            }
            // The touch is not consumed, so the EditText still handles focus and the cursor.
            return false
        }
    }

    /**
     * These fields are nullable. The helpers reach them through ?., so a null field is skipped,
     * apart from the description toString case noted above.
     */
    private var skuCode: EditText? = null
    private var palletEditText: EditText? = null
    private var description: EditText? = null
    private var categoryEditText: EditText? = null
    /**
     * Opens a full dialog with a WebView that shows the documentation page for sku_code. The
     * dialog's close button cancels it.
     */
    fun addWebViewDialog(sku_code: String) {
        val f = LayoutInflater.from(this)
        var dialog: Dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.addwebview_dialog_new)
        var dialogWindow = dialog.window
        // The keyboard stays hidden when the dialog opens. If it is shown later, the window
        // resizes instead of being covered.
        dialogWindow?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                    or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
        var webView: WebView = dialog.findViewById(R.id.webview)
        // Every literal "{{product_sku}}" in the template is replaced, and the match is
        // case-sensitive because ignoreCase is false. For example, the template
        // "docs/{{product_sku}}/guide" with sku_code "AB-12" gives "docs/AB-12/guide". The result
        // is null when cacheData or the template is null.
        var url = cacheData?.getSkuBasedDocumentationUrl()?.replace(
            "{{product_sku}}", sku_code,
            false
        )
        // With a WebViewClient set, links the page follows load inside this WebView rather than
        // being handed to another app.
        webView.webViewClient = WebViewClient()
        webView.getSettings().setDomStorageEnabled(true)
        webView.getSettings().setJavaScriptEnabled(true)
        // With no URL, nothing is loaded, but the dialog is still shown with an empty WebView.
        if (url != null) {
            webView.loadUrl(url)
        }
        var cross_btn: ImageButton = dialog.findViewById(R.id.close_btn)
        cross_btn.setOnClickListener(View.OnClickListener {
            dialog.cancel()
        })
        // Dialog.show() can throw, for example when the activity's window is no longer valid. The
        // exception is printed and the dialog is not shown.
        try {
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Source of the documentation URL template. While this is null, addWebViewDialog loads no
     * page.
     */
    private var cacheData: CacheData? = null

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

}
