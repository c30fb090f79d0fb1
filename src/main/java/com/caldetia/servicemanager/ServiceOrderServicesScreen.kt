package com.caldetia.servicemanager

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.widget.BaseExpandableListAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TableLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.AdvanceFormModel
import com.caldetia.servicemanager.model.PalletLineItemModel
import com.caldetia.servicemanager.model.RequiredForms
import com.caldetia.servicemanager.model.SearchLineItemModel
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderItems
import com.caldetia.servicemanager.model.ServiceOrderManager
import android.content.DialogInterface
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import com.google.zxing.integration.android.IntentIntegrator
import com.caldetia.utils.getReceiverFlags
import java.util.Locale
import java.util.Vector
import kotlin.text.equals
import android.annotation.SuppressLint
import android.app.Dialog
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.graphics.Typeface
import android.graphics.drawable.LayerDrawable
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import android.webkit.WebView
import android.webkit.WebViewClient
import android.Manifest
import android.content.pm.PackageManager
import android.os.Environment
import android.util.Log
import androidx.core.app.ActivityCompat
import android.text.TextUtils
import android.widget.Spinner
import com.caldetia.servicemanager.model.FormTemplate
import com.caldetia.servicemanager.room.entity.MobileStopDelayOptionDb
import com.caldetia.servicemanager.model.LineItemEditModel
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderLineItemEditDataAccess
import android.os.Handler
import com.caldetia.servicemanager.room.dataAccess.AdvanceFormBufferDataAccess
import android.text.Html
import android.os.AsyncTask
import com.caldetia.servicemanager.api.FetchAdvanceFormTask
import com.caldetia.servicemanager.model.AdvanceFormId
import com.caldetia.servicemanager.model.CombinedCustomFields
import java.util.ArrayList
import java.util.Calendar
import android.util.TypedValue
import com.caldetia.servicemanager.api.RemoteAPI
import java.util.Arrays
import org.json.JSONException
import org.json.JSONObject
import android.text.util.Linkify
import android.widget.BaseAdapter
import com.caldetia.servicemanager.room.entity.ScheduledStop

// The ServiceOrderServicesScreen activity: the order's items screen.
class ServiceOrderServicesScreen : AppCompatActivity() {
    companion object {
        /**
         * The two codes must stay distinct so the two cases can be told apart.
         */
        private val SIGNATURE_INTENT = 200
        private val IMAGE_CAPTURE_INTENT = 201
        private val TYPE_DATA = 0
        private val TYPE_DIVIDER = 1
        @JvmField
        var serviceOrderServicesScreen: Activity? = null
        private val LOCALMODEDATA = 100;

        /**
         * Companion members can read the activity's private fields (skuCode, palletEditText,
         * categoryEditText, description), so each helper takes the activity as context to reach them.
         */

        /**
         * Editor-action handler that moves focus to number_edittext on IME "next" and
         * restyles the other line-item fields. Only IME_ACTION_NEXT is handled. Any other action
         * returns false.
         */
        fun handleNextToNumber(
            number_edittext: EditText,
            number_edittext_label: TextView,
            context: ServiceOrderServicesScreen,
            sku_edittext_label: TextView,
            pallet_edittext_label: TextView,
            category_edittext_label: TextView,
            description_edittext_label: TextView,
            quantity_edittext: EditText,
            quantity_edittext_label: TextView,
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
                    number_edittext.requestFocus()
                    number_edittext_label.setVisibility(View.VISIBLE)
                    // The hint is cleared because the label made visible above now names the
                    // field.
                    number_edittext.setHint("")
                    number_edittext.background =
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
                        quantity_edittext_label?.setVisibility(View.VISIBLE)
                        quantity_edittext?.background =
                            context.resources.getDrawable(R.drawable.lineitemeditbg1)
                    } else {
                        quantity_edittext_label?.setVisibility(View.INVISIBLE)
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
         * Same as handleNextToNumber with the quantity and number fields in swapped roles: focus
         * moves to quantity_edittext, and an empty number_edittext gets the R.string.number hint.
         */
        fun handleNextToQuantity(
            quantity_edittext: EditText,
            quantity_edittext_label: TextView,
            context: ServiceOrderServicesScreen,
            sku_edittext_label: TextView,
            pallet_edittext_label: TextView,
            category_edittext_label: TextView,
            description_edittext_label: TextView,
            number_edittext: EditText,
            number_edittext_label: TextView,
            amount_edittext: EditText,
            amount_edittext_label: TextView,
            textView: TextView?,
            actionId: Int,
            event: KeyEvent?
        ): Boolean {
            // On "next", focus the target field and refresh the labels and hints of the others
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    quantity_edittext.requestFocus()
                    quantity_edittext_label.setVisibility(View.VISIBLE)
                    quantity_edittext.setHint("")
                    quantity_edittext.background =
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

                    var numberTxt = number_edittext?.text.toString()
                    if ((numberTxt.isNotEmpty())) {
                        number_edittext_label?.setVisibility(View.VISIBLE)
                        number_edittext?.background =
                            context.resources.getDrawable(R.drawable.lineitemeditbg1)
                    } else {
                        number_edittext_label?.setVisibility(View.INVISIBLE)
                        // The restyled field here is the number field, so it gets the number hint.
                        number_edittext?.setHint(context.resources.getString(R.string.number))
                        number_edittext?.background =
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
        fun handleSkuTouch(
            sku_edittext_label: TextView,
            context: ServiceOrderServicesScreen,
            pallet_edittext_label: TextView,
            category_edittext_label: TextView,
            description_edittext_label: TextView,
            quantity_edittext: EditText,
            quantity_edittext_label: TextView,
            number_edittext: EditText,
            number_edittext_label: TextView,
            amount_edittext: EditText,
            amount_edittext_label: TextView,
            view: View,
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
                quantity_edittext_label?.setVisibility(View.VISIBLE)
                quantity_edittext?.background =
                    context.resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                quantity_edittext_label?.setVisibility(View.INVISIBLE)
                quantity_edittext?.setHint(context.resources.getString(R.string.quantity))
                quantity_edittext?.background =
                    context.resources.getDrawable(R.drawable.lineitemeditbg1)
            }

            // The line item number field is restyled here too. Of the editor-action handlers, only
            // handleNextToQuantity restyles it.
            var numberTxt = number_edittext?.text.toString()
            if ((numberTxt.isNotEmpty())) {
                number_edittext_label?.setVisibility(View.VISIBLE)
                number_edittext?.background =
                    context.resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                number_edittext_label?.setVisibility(View.INVISIBLE)
                number_edittext?.setHint(context.resources.getString(R.string.number))
                number_edittext?.background =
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
         * Touch handler for the pallet field. It mirrors handleSkuTouch with the roles of the
         * pallet and SKU fields swapped.
         */
        fun handlePalletTouch(
            pallet_edittext_label: TextView,
            context: ServiceOrderServicesScreen,
            sku_edittext_label: TextView,
            category_edittext_label: TextView,
            description_edittext_label: TextView,
            quantity_edittext: EditText,
            quantity_edittext_label: TextView,
            number_edittext: EditText,
            number_edittext_label: TextView,
            amount_edittext: EditText,
            amount_edittext_label: TextView,
            view: View,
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
                quantity_edittext_label?.setVisibility(View.VISIBLE)
                quantity_edittext?.background =
                    context.resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                quantity_edittext_label?.setVisibility(View.INVISIBLE)
                quantity_edittext?.setHint(context.resources.getString(R.string.quantity))
                quantity_edittext?.background =
                    context.resources.getDrawable(R.drawable.lineitemeditbg1)
            }

            var numberTxt = number_edittext?.text.toString()
            if ((numberTxt.isNotEmpty())) {
                number_edittext_label?.setVisibility(View.VISIBLE)
                number_edittext?.background =
                    context.resources.getDrawable(R.drawable.lineitemeditbg1)
            } else {
                number_edittext_label?.setVisibility(View.INVISIBLE)
                number_edittext?.setHint(context.resources.getString(R.string.number))
                number_edittext?.background =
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
    

        // Forwarders for the editor and touch helpers of the add line item dialog that need the
        // activity instance.
        fun forwardSkuEditorAction(
            context: ServiceOrderServicesScreen,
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
        ): Boolean = context.onSkuEditorAction(serialTextLayout, categoryText, nextEditText, nextTextLayout,
            skuTextLayout, descTextLayout, qty, qtyTextLayout, amountText, amountTextLayout, view, actionId, event)

        fun forwardSkuTouch(
            skuTextLayout: TextView,
            context: ServiceOrderServicesScreen,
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
        ): Boolean = context.onSkuTouch(skuTextLayout, serialTextLayout, categoryText, descTextLayout, qty,
            qtyTextLayout, nos, nosTextLayout, amountText, amountTextLayout, view, event)

        fun forwardPalletTouch(
            serialTextLayout: TextView,
            context: ServiceOrderServicesScreen,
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
        ): Boolean = context.onPalletTouch(serialTextLayout, skuTextLayout, categoryText, descTextLayout, qty,
            qtyTextLayout, nos, nosTextLayout, amountText, amountTextLayout, view, event)

        // Click on the delay reason frame of the delayed reason dialog.
        fun handleDelayReasonClick(
            context: ServiceOrderServicesScreen,
            textviewSpinner: TextView,
            spinner: Spinner,
            errorReturnCodeLayout: LinearLayout,
            returncodeContainer: LinearLayout,
            view: View
        ) {
            context.dialDelayReason(textviewSpinner, spinner, errorReturnCodeLayout, returncodeContainer)
        }

        // Click on the return code frame of a line item's notes dialog.
        fun handleReturnCodeClick(
            context: ServiceOrderServicesScreen,
            textView: TextView,
            returncode: Spinner,
            soItem: ServiceOrderItems,
            errorReturnCodeLayout: LinearLayout,
            parentLayout: LinearLayout,
            notesLayout: LinearLayout,
            view: View
        ) {
            context.addNotesButtonClicked(textView, returncode, soItem, errorReturnCodeLayout, parentLayout, notesLayout, view)
        }
    }

    var scheduleLayout: LinearLayout? = null
    var list_header_bar: TableLayout? = null
    private var itemsLayout: LinearLayout? = null
    private var signatureImageView: ImageView? = null
    var docsFrameLayout: FrameLayout? = null
    var notesFrameLayout: FrameLayout? = null
    var imagesFrameLayout: FrameLayout? = null
    var advanceFormFlag: Boolean = false

    internal var expandableListView: ExpandableListView? = null
    private var refreshButton: ImageButton? = null

    private var selectallitemsText: TextView? = null
    var checkAllCheckbox: CheckBox? = null
    private var checkAllLayout: LinearLayout? = null
    private var retainedHashMap: HashMap<String, Any>? = null
    var formsFrameLayout: FrameLayout? = null
    var listviewLayout: RelativeLayout? = null
    private var closedrawable: Drawable? = null
    private var searchdrawable: Drawable? = null
    /**
     * Reading any lateinit view field before it is assigned throws
     * UninitializedPropertyAccessException instead of returning null.
     */
    lateinit var searchLineLayout: RelativeLayout
    lateinit var searchSelectedCountTv: TextView
    private var orderTitle: TextView? = null
    private var orderDescription: TextView? = null
    /**
     * Defaults to "" rather than null, so string operations on it never need a null check.
     */
    private var orderNumber: String = ""
    var description_header_bar: RelativeLayout? = null
    var descriptionScroll: ScrollView? = null
    private var signature_declaration: TextView? = null
    var description: EditText? = null
    private var signature_text: String = ""
    var cacheData: CacheData? = null
    private lateinit var customProgressDialog: CustomProgressDialog
    var drawableManager: DrawableManager? = null
    private var jobName: String = ""
    private var res: Resources? = null
    private var signUrlpath: String? = null
    private var goToSig: GoToSig? = null
    var categoryEditText: EditText? = null
    /**
     * Starts empty and is never null, so callers can add to it without a null check.
     */
    private var barcodesNumberList = ArrayList<String>()
    var scanButton: Button? = null
    private var scanCodeEditText: EditText? = null
    private var addLineItemButton: Button? = null
    private var clearOldSignatureButton: Button? = null
    var search: String = ""
    private var searchViewGroup: RelativeLayout? = null
    private var searchListView: ListView? = null
    private var searchIcon: ImageView? = null
    lateinit var searchEditText: EditText
    lateinit var searchCancelBtn: TextView

    var headerText = ""
    var headerTitle: TextView? = null
    var searchLayout: RelativeLayout? = null
    private var search_list: ArrayList<SearchLineItemModel> = ArrayList()
    private var listadapter: SearchLineItemAdapter? = null
    private var listview: ListView? = null
    /**
     * Nullable, but it starts as "" rather than null, so an unset value and an empty value look
     * the same until something assigns null.
     */
    var requiredFormString: String? = ""
    var titleArray: ArrayList<PalletLineItemModel> = ArrayList()
    /**
     * Group key to its child items. A key absent from the map yields null from get, not an empty
     * list.
     */
    var hashMap: HashMap<String, List<PalletLineItemModel>> = HashMap()
    private var expandableListAdapter: BaseExpandableListAdapter? = null
    var advanceFormTemplates: ArrayList<AdvanceFormModel> = ArrayList()
    private var serviceOrderId: String? = null
    private var requiredFromsList: ArrayList<RequiredForms>? = null
    var searchText: String = ""
    var groupSearchItemsList: ArrayList<ServiceOrderItems> = ArrayList()
    private var searchListStatus = HashMap<String, Boolean>()
    var signature_button_layout: LinearLayout? = null
    var notesEditText: EditText? = null
    var palletEditText: EditText? = null
    private var received_items_text: TextView? = null
    var skuCode: EditText? = null
    private var footerButtons: LinearLayout? = null
    private var layout_check_addline: LinearLayout? = null
    private var imagesButton: ImageView? = null
    private var formsButton: ImageView? = null
    private var paymentButton: ImageView? = null
    private var schedule_button: ImageView? = null
    var serviceOrder: ServiceOrder? = null
    var serviceOrderItemsList: ArrayList<ServiceOrderItems> = ArrayList()
    /**
     * All four counters start at zero and only change when other code updates them.
     */
    var num_picked_items: Int = 0
    var num_delivered_items: Int = 0
    var num_total_picked_items: Int = 0
    var num_total_delivered_items: Int = 0

    private var order_id: String? = null

    private var checkedItemsStr: String = ""
    private var checkedItemsDetails: String = ""
    var stopNumber: TextView? = null
    private var formButtonText: TextView? = null
    private var imageReceiver: ImageReceiver? = null
    private var image_notification_text: TextView? = null

    private var currentSignatureSection: LinearLayout? = null

    private var surfaceView: ServiceOrderCustomerSurfaceView? = null
    private var servicesProvidedButton: ImageView? = null
    private var servicesProvidedButtonText: TextView? = null
    private var noItemsLayout: LinearLayout? = null
    private var checkItemsTask: CheckItemsTask? = null
    private var notesButton: ImageView? = null

    private var items_enabled: Boolean = false
    private var dividerImage: ImageView? = null

    private var detailButton: ImageView? = null
    private var services_indicator: ImageView? = null
    private var serviceOrderItemsAdapter: ServiceOrderItemsAdapter? = null
    private var quick_stop = false
    private var removeHypenFlag = false


    /**
     * Lateinit, so it must be set before first use or access throws.
     */
    private lateinit var startRouteInterface: StartRouteInterface
    var details_button_layout: LinearLayout? = null
    private var item_position: Int = 0

    private var backButton: ImageButton? = null
    var checkAllTextView: TextView? = null
    /**
     * Android's unregisterReceiver needs the same instance that was registered, so the scanner
     * receivers are held in fields rather than created inline.
     */
    private var zebraBroadcastReceiver: ZebraScanBroadcastReceiver? = null
    private var sonimBroadcastReceiver: SonimScanBroadcastReceiver? = null


    private var serviceOrderManager: ServiceOrderManager? = null
    private val onReturnCodeSelectionListener = object {
        fun getSelectedReturnCodeItem(item: ServiceOrderItems?, returnCode: String) {
            if (returnCode != res?.getString(R.string.prompt_return)) item?.returnCode = returnCode
            if (item == null) return
            insertAndUpdateEditedLineItem(item.item_id ?: "", item.quantityToBeShown().toString(), item.deliveredQuantity.toString(), item.returnCode, "")
            serviceOrderManager?.save(serviceOrder)
        }
    }

    private var acceptButton: Button? = null
    private var Scannedpotion: Int = 0

    /**
     * Inner class, so that onReceive can call the activity's checkBarCodeInList with the scanned
     * text. Each broadcast is handled on its own; nothing is queued or de-duplicated here.
     */
    inner class SonimScanBroadcastReceiver : BroadcastReceiver() {

        /**
         * Null until the first broadcast arrives.
         */
        var context: Context? = null

        override fun onReceive(context: Context, intent: Intent) {
            // Keeps the context of the latest delivery. It is overwritten on every broadcast, even
            // one whose payload is then ignored.
            this.context = context
            val dataString = intent.getStringExtra("data")
            // Only a non-empty "data" extra reaches checkBarCodeInList. A missing extra (null) or
            // an empty string is dropped without any feedback.
            if (dataString != null && dataString.length > 0) {
                checkBarCodeInList(dataString)
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.serviceorderservice)
        res = resources
        customProgressDialog = CustomProgressDialog(this)
        DWUtilities.CreateDWProfile(res?.getString(R.string.activity_intent_filter_action))
        searchdrawable = resources.getDrawable(R.drawable.search_line_icon)
        closedrawable = resources.getDrawable(R.drawable.line_item_close)
        val activity: Activity = this;
        // Static handle to the live instance. The positive button in
        // clearOldSignatureButtonClicked compares against it and does nothing when another
        // instance has taken its place.
        serviceOrderServicesScreen = activity
        checkAllLayout = findViewById<View>(R.id.checkAllLayout) as LinearLayout
        imageReceiver = ImageReceiver()
        cacheData = this.application as CacheData
        requiredFormString = cacheData?.businessRequiredForms
        sonimBroadcastReceiver = SonimScanBroadcastReceiver()
        zebraBroadcastReceiver = ZebraScanBroadcastReceiver()
        listview = findViewById<View>(R.id.listview) as ListView
        expandableListView = findViewById<View>(R.id.expandableListView) as ExpandableListView
        detailButton = findViewById<View>(R.id.details_button) as ImageView
        notesButton = findViewById<View>(R.id.notes_button) as ImageView
        imagesButton = findViewById<View>(R.id.images_button) as ImageView
        schedule_button = findViewById<View>(R.id.schedule_button) as ImageView
        paymentButton = findViewById<View>(R.id.payment_button) as ImageView
        scanCodeEditText = findViewById<View>(R.id.scanCodeEditText) as EditText
        // Focus starts in the scan field so typed input lands there; Enter there submits the code.
        scanCodeEditText?.requestFocus()
        addLineItemButton = findViewById<View>(R.id.addLineItemButtonId) as Button
        formsButton = findViewById<View>(R.id.forms_button) as ImageView
        checkAllCheckbox = findViewById<View>(R.id.checkAllCheckboxId) as CheckBox
        checkAllTextView = findViewById<View>(R.id.selectallitems) as TextView
        layout_check_addline = findViewById<View>(R.id.layout_check_addline) as LinearLayout
        selectallitemsText = findViewById<View>(R.id.selectallitems) as TextView
        acceptButton = findViewById<View>(R.id.accept_button) as Button
        scanButton = findViewById<View>(R.id.scanButtonId) as Button
        clearOldSignatureButton = findViewById<View>(R.id.clear_old_signature_button) as Button
        currentSignatureSection = findViewById<View>(R.id.currentSignatureSection) as LinearLayout
        signatureImageView = findViewById<View>(R.id.signatureImageView) as ImageView
        dividerImage = findViewById<View>(R.id.divider) as ImageView
        drawableManager = DrawableManager(activity, "")
        received_items_text = findViewById<View>(R.id.received_items_text) as TextView
        signature_declaration = findViewById<View>(R.id.signature_declaration) as TextView
        details_button_layout = findViewById<View>(R.id.details_button_layout) as LinearLayout
        signature_button_layout = findViewById<View>(R.id.signature_button_layout) as LinearLayout
        scheduleLayout = findViewById<View>(R.id.scheduleLayout) as LinearLayout
        notesFrameLayout = findViewById<View>(R.id.notesFrameLayout) as FrameLayout
        imagesFrameLayout = findViewById<View>(R.id.imagesFrameLayout) as FrameLayout
        formsFrameLayout = findViewById<View>(R.id.formsFrameLayout) as FrameLayout
        docsFrameLayout = findViewById<View>(R.id.docsFrameLayout) as FrameLayout
        itemsLayout = findViewById<View>(R.id.itemsLayout) as LinearLayout
        stopNumber = findViewById(R.id.stopNumber)
        orderTitle = findViewById(R.id.order_title)
        orderDescription = findViewById(R.id.order_description)
        noItemsLayout = findViewById(R.id.noItemsLayout)
        searchEditText = findViewById(R.id.searchEditText)
        searchCancelBtn = findViewById(R.id.searchCancelBtn)
        searchSelectedCountTv = findViewById(R.id.searchSelectedCountTv)
        searchViewGroup = findViewById(R.id.searchViewGroup)
        searchIcon = findViewById(R.id.searchIcon)
        // Opening search resets the expansion record, shows the search bar, and hides the
        // check-all and add-line rows.
        searchIcon?.let {
            it.setOnClickListener {
                searchListStatus = HashMap<String, Boolean>()
                searchViewGroup?.visibility = (View.VISIBLE)
                searchSelectedCountTv?.visibility = (View.VISIBLE)
                searchSelectedCountTv?.text = ""
                searchIcon?.visibility = (View.GONE)
                checkAllLayout?.visibility = (View.GONE)
                layout_check_addline?.visibility = (View.GONE)
                // childCount counts row views on screen, so zero means the list shows nothing. In
                // that case the no-items layout replaces it; otherwise all groups are collapsed.
                if((expandableListView != null) && (expandableListView!!.childCount == 0) ) {
                    searchSelectedCountTv?.visibility = (View.GONE)
                    noItemsLayout?.visibility = (View.VISIBLE)
                    itemsLayout?.visibility = (View.GONE)
                    description_header_bar?.visibility = (View.GONE)
                    descriptionScroll?.visibility = (View.GONE)
                } else {
                    for (i in 0 until (expandableListAdapter?.groupCount ?: 0)) {
                        expandableListView?.collapseGroup(i);
                    }
                }
                scanCodeEditText?.requestFocus()
            }
        }
        // Undoes the layout swap made when search opened on a list with no rows.
        searchCancelBtn.setOnClickListener {
            if((expandableListView != null) && (expandableListView!!.childCount == 0) ) {
                searchSelectedCountTv?.visibility = (View.VISIBLE)
                noItemsLayout?.visibility = (View.GONE)
                itemsLayout?.visibility = (View.VISIBLE)
                description_header_bar?.visibility = (View.VISIBLE)
                descriptionScroll?.visibility = (View.VISIBLE)
            }
            searchCancel()


        }
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                searchText = s.toString()
                // The expanded or collapsed state of each group is recorded only when the first
                // character goes into an empty search box: length 1 and nothing removed. Later
                // keystrokes keep that record, so each rebuilt adapter re-expands the groups that
                // were open before the search began. A paste of several characters at once takes
                // no snapshot.
                if (searchText.length == 1 && before == 0) {
                    searchListStatus = HashMap<String, Boolean>()
                    for (i in 0 until (expandableListAdapter?.groupCount ?: 0)) {
                        if (expandableListView?.isGroupExpanded(i) == true) {
                            searchListStatus.put(expandableListAdapter?.getGroup(i).toString(), true)
                        } else {
                            searchListStatus.put(expandableListAdapter?.getGroup(i).toString(), false)
                        }
                    }
                }
                setRefreshAdapter(before == 1)

                // A close icon at the end while there is text, and a search icon at the start when
                // empty. The touch listener below measures the end drawable.
                if (searchEditText.getText().toString().length > 0) {
                    searchEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, closedrawable, null)
                } else {
                    searchEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(searchdrawable, null, null, null)
                }

            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        // A release over the end drawable's width at the right edge clears the search. When no end
        // drawable is set, the width counts as 0.
        searchEditText.setOnTouchListener(View.OnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // a tap on the end drawable clears the search
                if (event.rawX >= searchEditText.right - (searchEditText.compoundDrawables[2]?.bounds?.width() ?: 0)) {
                    searchEditText.setText("")
                    searchText = ""
                    setRefreshAdapter()
                    hideSoftKeyboard()
                }
            }
            // Returning false lets the field still handle the touch itself, for the cursor and
            // keyboard.
            return@OnTouchListener false
        })




        if (cacheData?.enableDocumentScanner == true) {
            docsFrameLayout?.visibility = View.VISIBLE
        } else {
            docsFrameLayout?.visibility = View.GONE
        }


        checkAllCheckbox?.setOnClickListener {

            // Old customer orders ignore the click.
            if (Utils.isCustomerPreviousOrder()) return@setOnClickListener

            // Until the route is started, the box is forced back to unchecked and a start-route
            // dialog is shown.
            if (cacheData?.routeStarted == false) {
                Utils.showRouteDialog(this@ServiceOrderServicesScreen, resources.getString(R.string.route_not_started_title), resources.getString(R.string.want_to_start_route), false, startRouteInterface)
                checkAllCheckbox?.isChecked = false
                return@setOnClickListener
            }

            val isChecked: Boolean = checkAllCheckbox?.isChecked == true
            val serviceOrderItemsList = serviceOrderItemsList

            // Checking the box marks every undelivered, non-canceled item as delivered at its full
            // quantityToBeShown(). The same index i is written to both serviceOrderItemsList and
            // serviceOrder.itemsWithoutDriverCode, so the two lists must stay index-aligned. The
            // order is saved after each item.
            if ((isChecked) && (serviceOrderItemsList.size > 0)) {
                var editItemMaster = true

                for (i in serviceOrderItemsList.indices) {
                    // With item master on, a non-canceled item whose line-item form is still
                    // pending is skipped and stays unchecked. A single toast follows the loop
                    // rather than one per item.
                    if (cacheData?.enableItemMaster ?: false) {
                        // items whose line item form is not submitted yet are left unchecked
                        if (!(serviceOrderItemsList.getOrNull(i)?.order_status ?: "").equals("Canceled", ignoreCase = true)
                                && serviceOrderItemsList.getOrNull(i)?.let { !isFormSubmitted(it) } == true) {
                            editItemMaster = false
                            continue
                        }
                    }
                    if (serviceOrderItemsList.getOrNull(i)?.delivered == false) {
                        if ((serviceOrderItemsList.getOrNull(i)?.order_status ?: "").equals("Canceled", ignoreCase = true)) continue

                        this@ServiceOrderServicesScreen.serviceOrderItemsList[i]?.delivered = true
                        // The local delivered quantity is taken from the order's copy, and the
                        // order's copy from the local list; both use quantityToBeShown().
                        this@ServiceOrderServicesScreen.serviceOrderItemsList[i]?.deliveredQuantity = serviceOrder?.itemsWithoutDriverCode?.get(i)?.quantityToBeShown() ?: 0
                        serviceOrder?.itemsWithoutDriverCode?.get(i)?.deliveredQuantity = this@ServiceOrderServicesScreen.serviceOrderItemsList[i]?.quantityToBeShown() ?: 0
                        serviceOrder?.itemsWithoutDriverCode?.get(i)?.delivered = true
                        serviceOrderManager?.save(serviceOrder)

                        // A null item id is sent as an empty string.
                        insertAndUpdateEditedLineItem(this@ServiceOrderServicesScreen.serviceOrderItemsList[i]?.item_id ?: "", serviceOrder?.itemsWithoutDriverCode?.get(i)?.quantityToBeShown().toString(),
                                this@ServiceOrderServicesScreen.serviceOrderItemsList[i]?.deliveredQuantity.toString(), "", "")
                    }
                }
                if (cacheData?.enableItemMaster ?: false && !editItemMaster) {
                    displaySubmitMsgDialog()
                }
                cacheData?.enbleGroupedSiblingApp

            } else {
                // Unchecking reverts only items delivered at their full quantity. An item
                // delivered at 2 of 5 keeps its partial delivery. Canceled items are left alone,
                // and the order is saved once after the loop.
                for (i in serviceOrderItemsList.indices) {
                    if (serviceOrderItemsList.getOrNull(i)?.delivered ?: false) {
                        if (serviceOrderItemsList.getOrNull(i)?.deliveredQuantity == serviceOrderItemsList.getOrNull(i)?.quantityToBeShown()) {
                            if ((serviceOrderItemsList.getOrNull(i)?.order_status ?: "").equals("Canceled", ignoreCase = true)) continue

                            this@ServiceOrderServicesScreen.serviceOrderItemsList[i]?.delivered = false
                            this@ServiceOrderServicesScreen.serviceOrderItemsList[i]?.deliveredQuantity = 0
                            serviceOrder?.itemsWithoutDriverCode?.get(i)?.deliveredQuantity = 0
                            serviceOrder?.itemsWithoutDriverCode?.get(i)?.delivered = false


                            val itemID: String? = serviceOrderItemsList.getOrNull(i)?.item_id
                            if (itemID != null) {
                                insertAndUpdateEditedLineItem(itemID, serviceOrder?.itemsWithoutDriverCode?.get(i)?.quantityToBeShown().toString(),
                                        this@ServiceOrderServicesScreen.serviceOrderItemsList[i]?.deliveredQuantity.toString(), "", "")
                            }
                        }

                    }
                }
                this@ServiceOrderServicesScreen.serviceOrderManager?.save(serviceOrder)
                cacheData?.enbleGroupedSiblingApp
            }
            // Rebuilds the list so the rows show the new delivered states.
            setRefreshAdapter()
        }


        if (cacheData?.disableCheckAllItems == true) {
            checkAllCheckbox?.visibility = View.INVISIBLE
            checkAllTextView?.visibility = View.INVISIBLE
        }

        if (cacheData?.enableMobileBarcode == true) {
            scanButton?.visibility = View.VISIBLE
            // The accept button is narrower when the scan button shares its row.
            val layoutParams = LinearLayout.LayoutParams(resources.getDimension(R.dimen.line_btn_width).toInt(), resources.getDimension(R.dimen.line_btn_height).toInt())
            layoutParams.gravity = Gravity.CENTER
            acceptButton?.layoutParams = layoutParams
        } else {
            val layoutParams2 = LinearLayout.LayoutParams(resources.getDimension(R.dimen.line_btn_witoutscan_width).toInt(), resources.getDimension(R.dimen.line_btn_witoutscan_height).toInt())
            layoutParams2.gravity = Gravity.CENTER
            acceptButton?.layoutParams = layoutParams2
        }

        // An active search is cancelled first so the scan result filters the full list.
        // IntentIntegrator then starts CustomScannerActivity as the capture screen.
        scanButton?.setOnClickListener {
            if (Utils.isCustomerPreviousOrder()) return@setOnClickListener
            if (searchText.length > 0) searchCancel()
            if (cacheData?.routeStarted == false) {
                Utils.showRouteDialog(this@ServiceOrderServicesScreen, resources.getString(R.string.route_not_started_title), resources.getString(R.string.want_to_start_route), false, startRouteInterface)
                return@setOnClickListener
            }

            IntentIntegrator(this@ServiceOrderServicesScreen)
                    .setCaptureActivity(CustomScannerActivity::class.java)
                    .initiateScan()
        }


        // Enter with non-empty text clears the field before the lookup and consumes the key. Any
        // other key, or Enter on an empty field, passes through.
        scanCodeEditText?.setOnKeyListener { v, keyCode, event ->
            val clictest: String = scanCodeEditText?.text.toString()
            if (keyCode == KeyEvent.KEYCODE_ENTER && clictest.length > 0) {
                scanCodeEditText?.setText("")
                println("********Getting barcode :$clictest")
                scanCodeEditText?.requestFocus()
                this@ServiceOrderServicesScreen.checkBarCodeInList(clictest)
                return@setOnKeyListener true
            }
            false
        }



        addLineItemButton?.setOnClickListener(View.OnClickListener {

            if (Utils.isCustomerPreviousOrder()) return@OnClickListener

            searchCancel()

            if (cacheData?.routeStarted == false) {
                Utils.showRouteDialog(this@ServiceOrderServicesScreen, resources.getString(R.string.route_not_started_title), resources.getString(R.string.want_to_start_route), false, startRouteInterface)
                return@OnClickListener
            }

            // Canceled, on-hold and unable-to-complete orders refuse new lines, each with its own
            // message.
            if (serviceOrder?.isStatusCanceled == true) {
                Utils.showErrorMessage(this@ServiceOrderServicesScreen, res?.getString(R.string.order_canceled), res?.getString(R.string.order_canceled_msg_addline))
            } else if (serviceOrder?.isStatusHold == true) {
                Utils.showErrorMessage(this@ServiceOrderServicesScreen, res?.getString(R.string.order_hold), res?.getString(R.string.order_hold_msg_addline))
            } else if (serviceOrder?.isStatusUnableToComplete == true) {
                Utils.showErrorMessage(this@ServiceOrderServicesScreen, res?.getString(R.string.order_unable_to_complete), res?.getString(R.string.order_unable_to_completed_msg_addline))
            } else {
                addLineItemEditDialog(0, "buffer_item_add")
            }
        })


        if (cacheData?.addLineItemEnable == true) {
            addLineItemButton?.visibility = View.VISIBLE
        } else {
            addLineItemButton?.visibility = View.GONE
        }


        cacheData?.enableCustomerPickup

        // A null declaration becomes "", so the !! applied to the whole if-expression never fails.
        signature_text = if (((applicationContext) as CacheData).signatureDeclaration != null) {
            ((applicationContext) as CacheData).signatureDeclaration
        } else {
            ""
        }!!

        if (signature_text != "") {
            received_items_text?.text = signature_text
            signature_declaration?.text = signature_text
        }

        paymentButton = findViewById<View>(R.id.payment_button) as ImageView

        // enablePayment is a string, and only the exact text "true" shows the button.
        if (((applicationContext) as CacheData).enablePayment != null) {
            if (((applicationContext) as CacheData).enablePayment == "true") {
                paymentButton?.visibility = View.VISIBLE
                paymentButton?.setOnClickListener {
                    paymentButtonClicked()
                }
            }
        }

        // An open FormsActivity is finished first so it does not stay beneath the details screen.
        detailButton?.setOnClickListener(View.OnClickListener {
            if(FormsActivity.formsActivity != null){
                FormsActivity.formsActivity?.finish()
            }
            detailsButtonClicked()
        })
        details_button_layout?.setOnClickListener(View.OnClickListener {
            if(FormsActivity.formsActivity != null){
                FormsActivity.formsActivity?.finish()
            }
            detailsButtonClicked()
        })

        formsButton = findViewById<View>(R.id.forms_button) as ImageView
        formButtonText = findViewById<View>(R.id.forms_button_text) as TextView
        Utils.setFormsTabVisibility(formsButton, application as CacheData, formButtonText, formsFrameLayout)
        formsButton?.setOnClickListener(View.OnClickListener { formsButtonClicked() })
        formsFrameLayout?.setOnClickListener(View.OnClickListener { formsButtonClicked() })
        docsFrameLayout?.setOnClickListener(View.OnClickListener { docsButtonClicked() })
        notesButton?.setOnClickListener(View.OnClickListener { notesButtonClicked() })
        notesFrameLayout?.setOnClickListener(View.OnClickListener { notesButtonClicked() })
        imagesButton?.setOnClickListener(View.OnClickListener { imagesButtonClicked() })
        imagesFrameLayout?.setOnClickListener(View.OnClickListener { imagesButtonClicked() })
        schedule_button?.setOnClickListener(View.OnClickListener { scheduleButtonClicked() })
        scheduleLayout?.setOnClickListener(View.OnClickListener { scheduleButtonClicked() })
        backButton = findViewById<View>(R.id.backButton) as ImageButton
        backButton?.setOnClickListener(View.OnClickListener { backButtonClicked() })
        refreshButton = findViewById<View>(R.id.refreshButton) as ImageButton
        refreshButton?.setOnClickListener(View.OnClickListener { refreshButtonClicked() })
        // With item master on, a single non-canceled item with a pending form blocks the signature
        // step.
        acceptButton?.setOnClickListener(View.OnClickListener {

            if (Utils.isCustomerPreviousOrder()) return@OnClickListener

            if (cacheData?.enableItemMaster == true) {
                if (serviceOrder != null) {
                    if (serviceOrder!!.items != null) {
                        var serviceItem: ServiceOrderItems?
                        for (i in 0 until serviceOrder!!.items.size) {
                            serviceItem = serviceOrder?.items?.get(i)
                            if (serviceItem != null && !isFormSubmitted(serviceItem) && !serviceItem.order_status.equals("Canceled", ignoreCase = true)) {
                                displaySubmitMsgDialog()
                                return@OnClickListener
                            }
                        }
                    }

                }
            }


            goToSig = GoToSig(this@ServiceOrderServicesScreen)
            goToSig!!.execute()
        })
        clearOldSignatureButton?.setOnClickListener(View.OnClickListener { clearOldSignatureButtonClicked() })
        val bundle = intent.extras
        serviceOrderManager = ServiceOrderManager(this)
        serviceOrderManager?.setContext(this)
        // Falls back to an empty list so later calls always get a list.
        advanceFormTemplates = serviceOrderManager?.fetchAdvancedFormTemplatesFromDb() ?: ArrayList()

        if (bundle != null) {
            order_id = bundle.getString("order_id")
            // quick_stop defaults to false and is passed on when refreshing.
            quick_stop = bundle.getBoolean("quick_stop", false)
            if (order_id != null) {
                serviceOrderId = order_id!!
                loadData()
            }
        }
        if (retainedHashMap != null) {

            if (retainedHashMap!!.containsKey("signature_sequences") && surfaceView != null) {
                surfaceView!!.setSequences(retainedHashMap!!["signature_sequences"] as Vector<ServiceOrderSignatureView.PointSequence>)
            }
        }
        servicesProvidedButton = findViewById<View>(R.id.services_provided_button) as ImageView
        services_indicator = findViewById<View>(R.id.services_indicator) as ImageView
        servicesProvidedButtonText = findViewById<View>(R.id.services_provided_button_text) as TextView

        if (cacheData?.disableSignature == true) {
            servicesProvidedButton?.setBackgroundResource(R.drawable.ic_lineitem_act)
            currentSignatureSection?.visibility = View.GONE
            signatureImageView?.visibility = View.GONE
            dividerImage?.visibility = View.GONE
            servicesProvidedButtonText?.text = res?.getString(R.string.details_titles_line_items)
        } else {
            servicesProvidedButton?.setBackgroundResource(R.drawable.ic_signature_act_hover)
            servicesProvidedButtonText?.setText(res?.getString(R.string.signature))
        }
        servicesProvidedButtonText?.setTextColor(Color.parseColor("#0C47C7"))
        servicesProvidedButtonText?.setTypeface(Utils.DMSansBold(this))
        try {
            // API 33 and above need an exported/not-exported flag on dynamic receivers;
            // getReceiverFlags() supplies it. Failures are caught so that onCreate carries on.
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(imageReceiver, IntentFilter("signature_line_item_image"), getReceiverFlags())
            } else {
                registerReceiver(imageReceiver, IntentFilter("signature_line_item_image"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


        hideSoftKeyboard()
        // If loadData did not run, the order is fetched here. If it was loaded and already has a
        // signature URL, the add-line button is hidden.
        if (serviceOrder == null) serviceOrder = serviceOrderManager?.setContext(this)?.getServiceOrder(serviceOrderId)
        else if (serviceOrder?.signatureUrl != null && serviceOrder?.signatureUrl?.length ?: 0 > 0) {

            addLineItemButton?.visibility = View.GONE
        }
        // A null order shows the text "null" as the stop number.
        stopNumber?.setText(serviceOrder?.stop_number.toString())

        if (cacheData?.enableOrderLevelOtp == true || cacheData?.enableCustomerPickup == true) {
            stopNumber?.visibility = View.GONE
        }

        orderTitle?.text = serviceOrder?.client?.uppercase(Locale.ROOT)
        orderDescription?.text = serviceOrder?.number + " - " + serviceOrder?.serviceOrderType?.uppercase(Locale.ROOT)

        if (cacheData?.isLimitedCarrier == false) {
            scheduleLayout?.visibility = View.GONE
        }

        if (cacheData?.enbleCamScanner == true) {
            signatureImageView?.setOnClickListener {
                val intent = Intent(this@ServiceOrderServicesScreen, FullViewImageSignature::class.java)
                intent.putExtra("Imageurl", signUrlpath)
                startActivity(intent)
            }
        }

        try {
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(sonimBroadcastReceiver, IntentFilter("com.sonim.barcode_read"), getReceiverFlags())
            } else {
                registerReceiver(sonimBroadcastReceiver, IntentFilter("com.sonim.barcode_read"))
            }
            // Asks DataWedge to send scanner status notifications to this package. The filter also
            // takes the app's own action, which carries scan data to ZebraScanBroadcastReceiver.
            val bmundle = Bundle()
            bmundle.putString("com.symbol.datawedge.api.APPLICATION_NAME", packageName)
            bmundle.putString("com.symbol.datawedge.api.NOTIFICATION_TYPE", "SCANNER_STATUS")
            DWUtilities.sendDataWedgeIntentWithExtra("com.symbol.datawedge.api.ACTION", "com.symbol.datawedge.api.REGISTER_FOR_NOTIFICATION", bmundle)

            // register for result.
            val filter = IntentFilter()
            filter.addAction("com.symbol.datawedge.api.NOTIFICATION_ACTION")
            filter.addAction("com.symbol.datawedge.api.RESULT_ACTION")
            filter.addCategory("android.intent.category.DEFAULT")
            filter.addAction(resources.getString(R.string.activity_intent_filter_action))
            filter.addAction(resources.getString(R.string.activity_action_from_service))
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(zebraBroadcastReceiver, filter, getReceiverFlags())
            } else {
                registerReceiver(zebraBroadcastReceiver, filter)
            }
            DWUtilities.sendDataWedgeIntentWithExtra("com.symbol.datawedge.api.ACTION", "com.symbol.datawedge.api.GET_VERSION_INFO", "")

        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (serviceOrder != null && requiredFormString != null && requiredFormString!!.length > 0) {
            requiredFromsList = Utils.getRequiredFormsList(requiredFormString)
        }

        // Assigned last in onCreate. Listeners above read it only when clicked, and
        // setRefreshAdapter dereferences it with !!.
        startRouteInterface = object : StartRouteInterface {
            override fun startRoute() {
                Utils.startEndRoutePopup(this@ServiceOrderServicesScreen, "start", Utils.selected_route_date)
            }

            override fun orderStatus() {

            }

        }
    }

    protected fun scheduleButtonClicked() {
        toStartActivity("com.caldetia.servicemanager.service_order_schedule")
    }

    /**
     * Leaves search mode by restoring the check-all and add-line rows and clearing both the stored
     * search text and the field.
     */
    private fun searchCancel() {
        checkAllLayout?.visibility = View.VISIBLE
        layout_check_addline?.visibility = View.VISIBLE
        searchText = ""
        searchEditText.setText(searchText)
        searchViewGroup?.visibility = View.GONE
        searchSelectedCountTv?.visibility  = View.GONE
        searchIcon?.visibility = View.VISIBLE
        // With no items left to show, hide the lists instead of refreshing the adapter
        if (serviceOrder?.getItemsWithoutDriverCode()?.size == 0) {
            searchSelectedCountTv?.visibility = View.GONE
            noItemsLayout?.visibility = View.GONE
            itemsLayout?.visibility = View.GONE
        } else {
            // A null order or a null item list also lands here, because a null size never equals
            // zero.
            setRefreshAdapter()
            scanCodeEditText?.requestFocus()
        }
    }

    fun hideSoftKeyboard() {
        // This only acts when some view holds focus, but the window token comes from the scan
        // field rather than from the focused view.
        if (getCurrentFocus() != null) {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(scanCodeEditText?.windowToken, 0)
        }
    }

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

        // The close icon and the negative button get LineItemDialogCloseListener with the same arguments, so
        // both react the same way.
        headerCloseIcon.setOnClickListener(LineItemDialogCloseListener(number,alertDialog,skuCode,description,quantity,position,editType,amount))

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
                        GetLineItems(this@ServiceOrderServicesScreen).execute("")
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
            numberLayout = alertDialog.findViewById<View>(R.id.numberLayout) as LinearLayout
        } catch (cce: ClassCastException) {
            numberRLayout = alertDialog.findViewById<View>(R.id.numberLayout) as RelativeLayout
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
        negavtive.setOnClickListener(LineItemDialogCloseListener(number,alertDialog,skuCode,description,quantity,position,editType,amount))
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
    /**
     * Close and cancel handler for the entry dialog. With line item numbers disabled and edit type
     * "buffer_item", it closes the entry dialog and asks to confirm adding a line item. In every
     * other case it only closes the dialog.
     */
    inner class LineItemDialogCloseListener() : View.OnClickListener {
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
         * come from the enclosing LineItemDialogCloseListener, whose fields shadow the activity's.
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
                                    .equals(serviceOrderItemsList[i].service_order_line_item_id?.toString(), ignoreCase = true)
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



                        this@ServiceOrderServicesScreen.recreate()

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
                            if(skuCode!!.text.toString().trim().equals(serviceOrderItemsList[i].serial_number?.trim(),true)){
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
                            if(palletEditText!!.text.toString().trim().equals(serviceOrderItemsList[i].pallet_number?.trim(),true)){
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

                            this@ServiceOrderServicesScreen.recreate()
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


                            this@ServiceOrderServicesScreen.recreate()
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
     * Builds and shows the add or edit line item dialog. item_id is turned into a list position by
     * getPositionByItemID. editType "buffer_item_edit", in any case, selects the edit header and
     * prefills the fields from that position. Every other value opens an empty add dialog.
     */
    fun addLineItemEditDialogByItemId(item_id: String?, editType: String) {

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
            LineItemDialogCloseListener(number, dialog, skuCode, description, quantity, edit_position, editType, amount)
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
        val numberTouchListener = View.OnTouchListener { v, event ->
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

        number.setOnTouchListener(numberTouchListener)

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
        // Cancel goes through LineItemDialogCloseListener, so with line item numbers disabled and edit type
        // "buffer_item" it opens the add confirmation instead of only closing.
        negitive_button.setOnClickListener(
            LineItemDialogCloseListener(number, dialog, skuCode, description, quantity, edit_position, editType, amount)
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
        var url = cacheData?.skuBasedDocumentationUrl?.replace(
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

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A 200 result carrying "close" ends the screen. During a quick stop the order is first
        // updated through UpdateServiceOrderEvent with "finish" instead of closing directly.
        if (resultCode == 200 && data != null && data.hasExtra("close")) {
            if (quick_stop)
                UpdateServiceOrderEvent(this, "finish").execute("")
            else finish()
        }
        if (resultCode == 201 && data != null && data.hasExtra("close")) {
            finish()
        }
        if (resultCode == 100 && data != null && data.hasExtra("barcode")) {
            checkBarCodeInList(data.getStringExtra("barcode"))
        }
        // Every scan here starts with IntentIntegrator's default REQUEST_CODE. parseActivityResult
        // yields null for other codes, and null contents means the scan was cancelled.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
                ?: return
            if (result.contents != null) {
                // With item scanning enabled and a notes field present, the scanned value goes
                // into the notes instead of being matched against the order.
                if (notesEditText != null && cacheData != null && cacheData!!.enableItemScan)
                    scannedDescriptionInList(result.contents)
                else {
                    scannedCheckBarCodeInList(result.contents)
                }
            }
        }
    }

    private fun checkBarCodeInList(barCodeNumber: String?) {
        var barCodeMatchedDelivered = false
        var palletCount = 0
        var skuCountNumber = 0
        var scannedQuantity = 0
        // count the items on this pallet that are already fully delivered
        for (k in serviceOrderItemsList?.indices ?: IntRange.EMPTY) {
            if (!serviceOrderItemsList?.get(k)?.order_status
                    .equals("Canceled", ignoreCase = true)
            ) {
                if (serviceOrderItemsList?.get(k)?.pallet_number
                        .equals(barCodeNumber, ignoreCase = true)
                ) {
                    if (serviceOrderItemsList?.get(k)?.delivered == true) {
                        if (serviceOrderItemsList?.get(k)?.deliveredQuantity == serviceOrderItemsList?.get(k)?.quantityToBeShown()) {
                            skuCountNumber = skuCountNumber + 1
                        }
                    }
                }
            }
        }
        val matchedCount = Utils.getPalletMatchedCountFromItems(serviceOrderItemsList, barCodeNumber)
        if (matchedCount != 0) {
            // If the fully delivered count equals matchedCount, the pallet is treated as already
            // scanned. Otherwise skuCountNumber is forced to 1 so the marking loop below handles
            // the whole pallet as one match.
            if (skuCountNumber == matchedCount) {
                palletCount = 1
            } else {
                skuCountNumber = 1
            }
        } else if (matchedCount == 0) {
            // Without a pallet match, the code is compared with serial_number when SKU-number
            // scanning is on, otherwise with number. Canceled items are skipped.
            skuCountNumber = 0
            for (k in serviceOrderItemsList?.indices ?: IntRange.EMPTY) {
                if (!serviceOrderItemsList?.get(k)?.order_status
                        .equals("Canceled", ignoreCase = true)
                ) {
                    if (cacheData != null && cacheData!!.enable_sku_number_scan) {
                        if (serviceOrderItemsList?.get(k)?.serial_number
                                .equals(barCodeNumber, ignoreCase = true)
                        ) {
                            skuCountNumber = skuCountNumber + 1
                            // scannedQuantity keeps the delivered count of the last serial match.
                            // It is the base for the one-step change below and is only meaningful
                            // when exactly one item matches.
                            scannedQuantity = serviceOrderItemsList?.get(k)?.deliveredQuantity ?: 0
                            if (serviceOrderItemsList?.get(k)?.deliveredQuantity == serviceOrderItemsList?.get(k)?.quantityToBeShown()) {
                                barCodeMatchedDelivered = true
                            }
                        }
                    } else {
                        if (serviceOrderItemsList?.get(k)?.number
                                .equals(barCodeNumber, ignoreCase = true)
                        ) {
                            skuCountNumber = skuCountNumber + 1
                            if (serviceOrderItemsList?.get(k)?.deliveredQuantity == serviceOrderItemsList?.get(k)?.quantityToBeShown()) {
                                barCodeMatchedDelivered = true
                            }
                        }
                    }
                }
            }
        }
        // && binds tighter than ||, so this reads (one SKU match that is already fully delivered)
        // or (pallet already counted as delivered). Either way the scan is rejected before
        // anything is changed.
        if (skuCountNumber == 1 && barCodeMatchedDelivered || palletCount == 1) {
            Toast.makeText(
                this,
                res?.getString(R.string.scan_item_already_scanned),
                Toast.LENGTH_LONG
            ).show()
            Utils.playSound(this@ServiceOrderServicesScreen, R.raw.bananapeelslipzip)
            return
        }


        var found = false
        var isDeleveredSet = false
        for (j in serviceOrderItemsList?.indices ?: IntRange.EMPTY) {
            if (matchedCount != 0) {
                if (serviceOrderItemsList?.get(j)?.pallet_number
                        .equals(barCodeNumber, ignoreCase = true)
                ) {
                    found = true
                    if (skuCountNumber == 1) {
                        serviceOrderItemsList?.get(j)?.delivered = true
                        if (cacheData != null && cacheData!!.enableItemMaster) {
                            // While the item-master form is still outstanding the delivered flag
                            // is put back and nothing is saved. The early return also skips the
                            // remaining items, the found/not-found feedback and the multiple-match
                            // warning, so the scan must be repeated after the form.
                            if (serviceOrderItemsList?.get(j)?.let { !isFormSubmitted(it) } == true) {
                                val orderItems = serviceOrderItemsList?.get(j)
                                serviceOrderItemsList?.get(j)?.delivered = false
                                if (orderItems != null)
                                    displayFormDialog(orderItems)
                                return
                            }
                        }
                        // Index j addresses both serviceOrderItemsList and
                        // serviceOrder.itemsWithoutDriverCode, so both lists must hold the same
                        // items in the same order. Otherwise another item's quantity is written
                        // here.
                        serviceOrderItemsList?.get(j)?.deliveredQuantity =
                            serviceOrder?.itemsWithoutDriverCode?.get(j)?.quantityToBeShown() ?: 0
                        // An empty or missing return code is sent as "None".
                        val returnCode: String? =
                            if (!serviceOrderItemsList?.get(j)?.returnCode.isNullOrEmpty()) serviceOrderItemsList?.get(j)?.returnCode else "None"
                        val line_id = serviceOrderItemsList?.get(j)?.item_id ?: ""
                        insertAndUpdateEditedLineItem(line_id, serviceOrder?.itemsWithoutDriverCode?.get(j)?.quantityToBeShown().toString(),
                            serviceOrderItemsList?.get(j)?.deliveredQuantity.toString(),
                            returnCode,
                            ""
                        )
                        serviceOrder?.items = serviceOrderItemsList
                        serviceOrderManager?.save(serviceOrder)
                        isDeleveredSet = true
                    }
                }
            } else {
                if (cacheData != null && cacheData!!.enable_sku_number_scan) {
                    if (serviceOrderItemsList?.get(j)?.serial_number.equals(
                            barCodeNumber,
                            ignoreCase = true
                        )
                    ) {
                        found = true
                        if (skuCountNumber == 1) {
                            // A quantity of exactly 1 is completed in one scan. A missing
                            // itemsWithoutDriverCode entry reads as 0 below and falls into the
                            // decrement branch.
                            if (serviceOrder?.itemsWithoutDriverCode?.get(j)?.quantityToBeShown() == 1) {

                                serviceOrderItemsList?.get(j)?.delivered = true
                                if (cacheData != null && cacheData!!.enableItemMaster) {
                                    if (serviceOrderItemsList?.get(j)?.let { !isFormSubmitted(it) } == true) {
                                        val orderItems = serviceOrderItemsList?.get(j)
                                        serviceOrderItemsList?.get(j)?.delivered = false
                                        if (orderItems != null)
                                            displayFormDialog(orderItems)
                                        return
                                    }
                                }
                                serviceOrderItemsList?.get(j)?.deliveredQuantity =
                                    serviceOrder?.itemsWithoutDriverCode?.get(j)?.quantityToBeShown() ?: 0
                                val returnCode = if (serviceOrderItemsList?.get(j)?.returnCode != null && serviceOrderItemsList?.get(j)?.returnCode?.isNotEmpty() == true) serviceOrderItemsList?.get(j)?.returnCode else "None"
                                val line_id = serviceOrderItemsList?.get(j)?.item_id ?: ""
                                insertAndUpdateEditedLineItem(line_id, serviceOrder?.itemsWithoutDriverCode?.get(j)?.quantityToBeShown().toString(),
                                    serviceOrderItemsList?.get(j)?.deliveredQuantity.toString(),
                                    returnCode,
                                    ""
                                )
                                serviceOrder?.items = serviceOrderItemsList
                                serviceOrderManager?.save(serviceOrder)
                                Toast.makeText(
                                    this,
                                    res?.getString(R.string.scan_item_found),
                                    Toast.LENGTH_LONG
                                ).show()

                                expandableListAdapter?.notifyDataSetInvalidated()
                            } else {
                                if ((serviceOrder?.itemsWithoutDriverCode?.get(j)?.quantityToBeShown() ?: 0) > 1) {
                                    serviceOrderItemsList?.get(j)?.delivered = true
                                    if (cacheData != null && cacheData!!.enableItemMaster) {
                                        if (serviceOrderItemsList?.get(j)?.let { !isFormSubmitted(it) } == true) {
                                            val orderItems = serviceOrderItemsList?.get(j)
                                            serviceOrderItemsList?.get(j)?.delivered = false
                                            if (orderItems != null)
                                                displayFormDialog(orderItems)
                                            return
                                        }
                                    }
                                    // Each scan of a multi-quantity serial adds one unit. With
                                    // quantity 3 and 1 delivered, deliveredQuantity becomes 2,
                                    // then 3. After that the already-scanned check above rejects
                                    // further scans.
                                    if (serviceOrder?.itemsWithoutDriverCode?.get(j)?.quantityToBeShown() != serviceOrderItemsList?.get(j)?.deliveredQuantity) {
                                        serviceOrderItemsList?.get(j)?.deliveredQuantity =
                                            scannedQuantity + 1
                                        scannedQuantity = 0
                                    }
                                    serviceOrder?.items = serviceOrderItemsList
                                    serviceOrderManager?.save(serviceOrder)
                                    val returnCode = if (serviceOrderItemsList?.get(j)?.returnCode != null && (serviceOrderItemsList?.get(j)?.returnCode?.length ?: 0) > 0) serviceOrderItemsList?.get(j)?.returnCode else "None"
                                    val line_id = serviceOrderItemsList?.get(j)?.item_id ?: ""
                                    insertAndUpdateEditedLineItem(line_id, serviceOrder?.itemsWithoutDriverCode?.get(j)?.quantityToBeShown().toString(),
                                        serviceOrderItemsList?.get(j)?.deliveredQuantity.toString(),
                                        returnCode,
                                        ""
                                    )
                                    Toast.makeText(
                                        this,
                                        res?.getString(R.string.scan_item_found),
                                        Toast.LENGTH_LONG
                                    ).show()
                                    expandableListAdapter?.notifyDataSetInvalidated()
                                } else if ((serviceOrder?.itemsWithoutDriverCode?.get(j)?.quantityToBeShown() ?: 0) < 1) {
                                    serviceOrderItemsList?.get(j)?.delivered = true
                                    if (cacheData != null && cacheData!!.enableItemMaster) {
                                        if (serviceOrderItemsList?.get(j)?.let { !isFormSubmitted(it) } == true) {
                                            val orderItems = serviceOrderItemsList?.get(j)
                                            serviceOrderItemsList?.get(j)?.delivered = false
                                            if (orderItems != null)
                                                displayFormDialog(orderItems)
                                            return
                                        }
                                    }
                                    // Below a quantity of 1 each scan subtracts one instead. With
                                    // quantity -2 and 0 delivered, deliveredQuantity becomes -1,
                                    // then -2, after which the already-scanned check rejects it.
                                    if (serviceOrder?.itemsWithoutDriverCode?.get(j)?.quantityToBeShown() != serviceOrderItemsList?.get(j)?.deliveredQuantity) {
                                        serviceOrderItemsList?.get(j)?.deliveredQuantity =
                                            scannedQuantity - 1
                                        scannedQuantity = 0
                                    }
                                    serviceOrder?.items = serviceOrderItemsList
                                    serviceOrderManager?.save(serviceOrder)
                                    val returnCode = if (serviceOrderItemsList?.get(j)?.returnCode != null && serviceOrderItemsList?.get(j)?.returnCode?.isNotEmpty() == true) serviceOrderItemsList?.get(j)?.returnCode else "None"
                                    val line_id = serviceOrderItemsList?.get(j)?.item_id ?: ""
                                    insertAndUpdateEditedLineItem(line_id, serviceOrder?.itemsWithoutDriverCode?.get(j)?.quantityToBeShown().toString(),
                                        serviceOrderItemsList?.get(j)?.deliveredQuantity.toString(),
                                        returnCode,
                                        ""
                                    )
                                    Toast.makeText(
                                        this,
                                        res?.getString(R.string.scan_item_found),
                                        Toast.LENGTH_LONG
                                    ).show()
                                    expandableListAdapter?.notifyDataSetInvalidated()
                                }
                            }
                        }
                    }
                } else {
                    if (serviceOrderItemsList?.get(j)?.number.equals(
                            barCodeNumber,
                            ignoreCase = true
                        )
                    ) {
                        found = true
                        if (skuCountNumber == 1) {
                            serviceOrderItemsList?.get(j)?.delivered = true
                            if (cacheData != null && cacheData!!.enableItemMaster) {
                                if (serviceOrderItemsList?.get(j)?.let { !isFormSubmitted(it) } == true) {
                                    val orderItems = serviceOrderItemsList?.get(j)
                                    serviceOrderItemsList?.get(j)?.delivered = false
                                    if (orderItems != null)
                                        displayFormDialog(orderItems)
                                    return
                                }
                            }
                            serviceOrderItemsList?.get(j)?.deliveredQuantity =
                                serviceOrder?.itemsWithoutDriverCode?.get(j)?.quantityToBeShown() ?: 0
                            val returnCode: String? =
                                if (!serviceOrderItemsList?.get(j)?.returnCode.isNullOrEmpty()) serviceOrderItemsList?.get(j)?.returnCode else "None"
                            val line_id = serviceOrderItemsList?.get(j)?.item_id ?: ""
                            insertAndUpdateEditedLineItem(line_id, serviceOrder?.itemsWithoutDriverCode?.get(j)?.quantityToBeShown().toString(),
                                serviceOrderItemsList?.get(j)?.deliveredQuantity.toString(),
                                returnCode,
                                ""
                            )
                            serviceOrder?.items = serviceOrderItemsList
                            serviceOrderManager?.save(serviceOrder)
                            Toast.makeText(
                                this,
                                res?.getString(R.string.scan_item_found),
                                Toast.LENGTH_LONG
                            ).show()

                            expandableListAdapter?.notifyDataSetInvalidated()
                        }
                    }
                }

            }


        }

        // Pallet items are saved one by one inside the loop, but the found toast and list refresh
        // are issued only once here.
        if (matchedCount != 0 && isDeleveredSet) {
            Toast.makeText(this, res?.getString(R.string.scan_item_found), Toast.LENGTH_LONG)
                .show()
            expandableListAdapter?.notifyDataSetInvalidated()

        }

        if (!found) {
            // check scan id removing hypen from barcode
            val barCodeNumberNew = Utils.removeLastHypenBarcode(barCodeNumber)
            if (!removeHypenFlag) {
                if (!barCodeNumber.equals(barCodeNumberNew, ignoreCase = true)) {
                    removeHypenFlag = true
                    checkBarCodeInList(barCodeNumberNew)
                    // Returning here keeps the outer call from playing the not-found sound and
                    // toast for the original code.
                    return
                }
            }
            removeHypenFlag = false
            Utils.playSound(this@ServiceOrderServicesScreen, R.raw.bananapeelslipzip)
            Toast.makeText(
                this,
                res?.getString(R.string.scan_item_found_not),
                Toast.LENGTH_LONG
            ).show()
        } else {
            Utils.playSound(this@ServiceOrderServicesScreen, R.raw.beepsoundbible)
            try {
                for (i in barcodesNumberList.indices) {
                    // Each barcodesNumberList entry holds ":"-separated codes for one row. The
                    // last matching row wins, and this match is case-sensitive, unlike the checks
                    // above. When no row matches, the previous Scannedpotion is reused.
                    if (barCodeNumber != null && barcodesNumberList[i].split(":").contains(barCodeNumber)) {
                        Scannedpotion = i
                    }
                }
                // Scroll failures are caught so they don't interrupt a scan whose changes are
                // already saved.
                expandableListView?.smoothScrollToPositionFromTop(Scannedpotion, 50)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        // All marking branches above require skuCountNumber == 1, so with several matches nothing
        // was changed. found is still true, so the success beep and scroll have already run before
        // this error.
        if (skuCountNumber > 1) {
            Utils.showErrorMessage(
                this@ServiceOrderServicesScreen,
                res?.getString(R.string.scan_item_multiple_title),
                res?.getString(R.string.scan_item_multiple_msg)
            )
        }
    }

    private fun scannedDescriptionInList(barcodeValue: String) {
        // Appends "ScanId : <value>" to the notes, comma-separated. For example, "" becomes
        // "ScanId : A1", and "late" becomes "late, ScanId : A1".
        var description = notesEditText?.text.toString()
        if (description.length > 0) {
            description = "$description, "
        }
        description = "${description}ScanId : $barcodeValue"
        notesEditText?.setText(description)
    }

    /**
     * Looks up a scanned barcode in the line items, marks the matching items as delivered
     * (or asks for the item form first) and reports the result.
     *
     * @param barCode Bar code number scanned
     */
    private fun scannedCheckBarCodeInList(barCode: String?) {
        var delivereditempresent = false
        var valueToDisplay = 0
        var itempresent = false
        // Holds the number of matches first, then acts as the go-ahead. Only a value of 1 lets the
        // loop below deliver anything.
        var palletdelivered = 0
        for (m in serviceOrderItemsList?.indices ?: IntRange.EMPTY) {
            // Canceled items are left out of every match count.
            if (serviceOrderItemsList?.get(m)?.order_status?.equals("Canceled", true) == true) {
                continue
            }
            // The comparison ignores case, and a null pallet number matches only a null barcode.
            if (serviceOrderItemsList?.get(m)?.pallet_number.equals(barCode, true)) {
                // A pallet item counts as delivered only when its delivered quantity equals the
                // quantity to be shown.
                if ((serviceOrderItemsList?.get(m)?.delivered == true && serviceOrderItemsList?.get(m)?.deliveredQuantity == serviceOrderItemsList?.get(m)?.quantityToBeShown())) {
                    palletdelivered = palletdelivered + 1
                }
            }
        }

        // A nonzero count means the barcode is handled as a pallet. Otherwise it is matched
        // against single items.
        val palletCount = Utils.getPalletMatchedCountFromItems(serviceOrderItemsList, barCode)

        var ispalletDelivered = false
            if (palletCount != 0) {
                if (palletdelivered == palletCount) {
                    ispalletDelivered = true
                } else {
                    // When any item on the pallet is still open, the count is forced to 1. That is
                    // the value the loop below needs before it marks each matching pallet item as
                    // delivered.
                    palletdelivered = 1
                }
            } else {
                if (palletCount == 0){
                palletdelivered = 0
                for (m in serviceOrderItemsList?.indices ?: IntRange.EMPTY) {
                    if (serviceOrderItemsList?.get(m)?.order_status?.equals("Canceled", true) == true) {
                        continue
                    }
                    // With SKU scanning on, the barcode is matched against the serial number
                    // instead of the item number. valueToDisplay keeps the delivered quantity of
                    // the last match for the counting branches below.
                    if (cacheData?.enable_sku_number_scan == true) {
                        if (serviceOrderItemsList?.get(m)?.serial_number.equals(barCode, true)) {
                            palletdelivered = palletdelivered + 1
                            valueToDisplay = serviceOrderItemsList?.get(m)?.deliveredQuantity ?: 0
                            if ((serviceOrderItemsList?.get(m)?.deliveredQuantity == serviceOrderItemsList?.get(m)?.quantityToBeShown())) {
                                delivereditempresent = true
                            }
                        }
                    } else {
                        if (serviceOrderItemsList?.get(m)?.number.equals(barCode, true)) {
                            palletdelivered = palletdelivered + 1
                            if ((serviceOrderItemsList?.get(m)?.deliveredQuantity == serviceOrderItemsList?.get(m)?.quantityToBeShown())) {
                                delivereditempresent = true
                            }
                        }
                    }
                }
                }
            }

            // A scan is rejected only for a single complete match or a fully delivered pallet.
            // With several matches the loop below changes nothing, and the multiple-found dialog
            // is shown at the end.
            if ((delivereditempresent && palletdelivered == 1) || ispalletDelivered) {
                Toast.makeText(
                        this@ServiceOrderServicesScreen,
                    res?.getString(R.string.scan_item_already_scanned),
                        Toast.LENGTH_LONG
                )
                        .show()
                // Plays the failure sound and restarts scanning for the next code.
                Utils.playSound(this, R.raw.bananapeelslipzip)
                initiateScan()
                return
            }
        // Set when the scan stops to let the user fill in the item form
        var formDialogShown = false
        for (i in serviceOrderItemsList?.indices ?: IntRange.EMPTY) {
            if (palletCount != 0) {
                if (serviceOrderItemsList?.get(i)?.pallet_number.equals(barCode, true)) {
                    if (palletdelivered == 1) {
                        serviceOrderItemsList?.get(i)?.delivered = true
                        if (cacheData?.enableItemMaster == true) {
                            val lineItem = serviceOrderItemsList?.get(i)
                            // The item stays undelivered until its form is submitted. The loop
                            // stops here, so no other item is updated while the dialog is open.
                            if (lineItem != null && !isFormSubmitted(lineItem)) {
                                serviceOrderItemsList?.get(i)?.delivered = false
                                displayScanFormDialog(lineItem)
                                formDialogShown = true
                                break
                            }
                        }
                        // Index i is read from both serviceOrderItemsList and
                        // itemsWithoutDriverCode, so the two lists must hold the same items in the
                        // same order.
                        serviceOrderItemsList?.get(i)?.deliveredQuantity = serviceOrder?.itemsWithoutDriverCode?.get(i)?.quantityToBeShown() ?: 0
                        // A blank or missing return code is sent as "None".
                        val returncodetemp = if (serviceOrderItemsList?.get(i)?.returnCode.isNullOrEmpty()) "None" else serviceOrderItemsList?.get(i)?.returnCode
                        insertAndUpdateEditedLineItem(serviceOrderItemsList?.get(i)?.item_id
                                ?: "",
                                serviceOrder?.itemsWithoutDriverCode?.get(i)?.quantityToBeShown().toString(),
                                serviceOrderItemsList?.get(i)?.deliveredQuantity.toString(),
                            returncodetemp, "")
                        // The order is saved after every item update rather than once at the end.
                        serviceOrder?.items = serviceOrderItemsList
                        serviceOrderManager?.save(serviceOrder)
                        showToastForScannedBarcode("Quantity: ${serviceOrderItemsList?.get(i)?.quantityToBeShown()} Actual: ${serviceOrderItemsList?.get(i)?.deliveredQuantity}")
                        expandableListAdapter?.notifyDataSetInvalidated()
                    }
                    itempresent = true
                }
            } else {
                if (cacheData?.enable_sku_number_scan == true) {
                    if (serviceOrderItemsList?.get(i)?.serial_number.equals(barCode, true)) {
                        if (palletdelivered == 1) {
                            // A quantity of exactly 1 is delivered in full on one scan. Larger and
                            // smaller quantities move one unit per scan.
                            if (serviceOrder?.itemsWithoutDriverCode?.get(i)?.quantityToBeShown() == 1 ) {
                                serviceOrderItemsList?.get(i)?.delivered = true
                                if (cacheData?.enableItemMaster == true) {
                                    val lineItem = serviceOrderItemsList?.get(i)
                                    if (lineItem != null && !isFormSubmitted(lineItem)) {
                                        serviceOrderItemsList?.get(i)?.delivered = false
                                        displayScanFormDialog(lineItem)
                                        formDialogShown = true
                                        break
                                    }
                                }
                                serviceOrderItemsList?.get(i)?.deliveredQuantity = serviceOrder?.itemsWithoutDriverCode?.get(i)?.quantityToBeShown() ?: 0
                                serviceOrder?.items = serviceOrderItemsList
                                serviceOrderManager?.save(serviceOrder)
                                val returncodetemp = if (serviceOrderItemsList?.get(i)?.returnCode.isNullOrEmpty()) "None" else serviceOrderItemsList?.get(i)?.returnCode
                                insertAndUpdateEditedLineItem(serviceOrderItemsList?.get(i)?.item_id.orEmpty(),
                                        serviceOrder?.itemsWithoutDriverCode?.get(i)?.quantityToBeShown().toString(),
                                        serviceOrderItemsList?.get(i)?.deliveredQuantity.toString(),
                                        returncodetemp, "")
                                showToastForScannedBarcode("Quantity: ${serviceOrderItemsList?.get(i)?.quantityToBeShown()} Actual: ${serviceOrderItemsList?.get(i)?.deliveredQuantity}")
                                expandableListAdapter?.notifyDataSetInvalidated()
                            } else if ((serviceOrder?.itemsWithoutDriverCode?.get(i)?.quantityToBeShown() ?: 0) > 1) {
                                serviceOrderItemsList?.get(i)?.delivered = true
                                if (cacheData?.enableItemMaster == true) {
                                    val lineItem = serviceOrderItemsList?.get(i)
                                    if (lineItem != null && !isFormSubmitted(lineItem)) {
                                        serviceOrderItemsList?.get(i)?.delivered = false
                                        displayScanFormDialog(lineItem)
                                        formDialogShown = true
                                        break
                                    }
                                }
                                if (serviceOrder?.itemsWithoutDriverCode?.get(i)?.quantityToBeShown() != serviceOrderItemsList?.get(i)?.deliveredQuantity) {
                                    // Each scan adds one unit, starting from the delivered
                                    // quantity found by the match loop. With a quantity of 3 and 1
                                    // delivered, this scan sets 2, and the next sets 3.
                                    serviceOrderItemsList?.get(i)?.deliveredQuantity = valueToDisplay + 1
                                    valueToDisplay = 0
                                }
                                serviceOrder?.items = serviceOrderItemsList
                                serviceOrderManager?.save(serviceOrder)
                                val returncodetemp = if (serviceOrderItemsList?.get(i)?.returnCode.isNullOrEmpty()) "None" else serviceOrderItemsList?.get(i)?.returnCode
                                insertAndUpdateEditedLineItem(serviceOrderItemsList?.get(i)?.item_id.orEmpty(),
                                        serviceOrder?.itemsWithoutDriverCode?.get(i)?.quantityToBeShown().toString(),
                                        serviceOrderItemsList?.get(i)?.deliveredQuantity.toString(),
                                        returncodetemp, "")
                                showToastForScannedBarcode("Quantity: ${serviceOrderItemsList?.get(i)?.quantityToBeShown()} Actual: ${serviceOrderItemsList?.get(i)?.deliveredQuantity}")
                                expandableListAdapter?.notifyDataSetInvalidated()
                            } else if ((serviceOrder?.itemsWithoutDriverCode?.get(i)?.quantityToBeShown() ?: 0) < 1) {
                                serviceOrderItemsList?.get(i)?.delivered = true
                                if (cacheData?.enableItemMaster == true) {
                                    val lineItem = serviceOrderItemsList?.get(i)
                                    if (lineItem != null && !isFormSubmitted(lineItem)) {
                                        serviceOrderItemsList?.get(i)?.delivered = false
                                        displayScanFormDialog(lineItem)
                                        formDialogShown = true
                                        break
                                    }
                                }
                                if (serviceOrder?.itemsWithoutDriverCode?.get(i)?.quantityToBeShown() != serviceOrderItemsList?.get(i)?.deliveredQuantity) {
                                    // Quantities below 1 count down instead. With a quantity of -2
                                    // and 0 delivered, this scan sets -1 and the next sets -2,
                                    // after which a further scan is reported as already scanned.
                                    serviceOrderItemsList?.get(i)?.deliveredQuantity = valueToDisplay - 1
                                    valueToDisplay = 0
                                }
                                serviceOrder?.items = serviceOrderItemsList
                                serviceOrderManager?.save(serviceOrder)
                                val returncodetemp = if (serviceOrderItemsList?.get(i)?.returnCode.isNullOrEmpty()) "None" else serviceOrderItemsList?.get(i)?.returnCode
                                insertAndUpdateEditedLineItem(serviceOrderItemsList?.get(i)?.item_id.orEmpty(),
                                        serviceOrder?.itemsWithoutDriverCode?.get(i)?.quantityToBeShown().toString(),
                                        serviceOrderItemsList?.get(i)?.deliveredQuantity.toString(),
                                        returncodetemp, "")
                                showToastForScannedBarcode("Quantity: ${serviceOrderItemsList?.get(i)?.quantityToBeShown()} Actual: ${serviceOrderItemsList?.get(i)?.deliveredQuantity}")
                                expandableListAdapter?.notifyDataSetInvalidated()
                            }
                        }
                        itempresent = true
                    }
                } else {
                    if (serviceOrderItemsList?.get(i)?.number.equals(barCode, true)) {
                        if (palletdelivered == 1) {
                            serviceOrderItemsList?.get(i)?.delivered = true
                            if (cacheData?.enableItemMaster == true) {
                                val lineItem = serviceOrderItemsList?.get(i)
                                if (lineItem != null && !isFormSubmitted(lineItem)) {
                                    serviceOrderItemsList?.get(i)?.delivered = false
                                    displayScanFormDialog(lineItem)
                                    formDialogShown = true
                                    break
                                }
                            }
                            serviceOrderItemsList?.get(i)?.deliveredQuantity = serviceOrder?.itemsWithoutDriverCode?.get(i)?.quantityToBeShown() ?: 0
                            serviceOrder?.items = serviceOrderItemsList
                            serviceOrderManager?.save(serviceOrder)
                            val returncodetemp = if (serviceOrderItemsList?.get(i)?.returnCode.isNullOrEmpty()) "None" else serviceOrderItemsList?.get(i)?.returnCode
                            insertAndUpdateEditedLineItem(serviceOrderItemsList?.get(i)?.item_id.orEmpty(),
                                    serviceOrder?.itemsWithoutDriverCode?.get(i)?.quantityToBeShown().toString(),
                                    serviceOrderItemsList?.get(i)?.deliveredQuantity.toString(),
                                    returncodetemp, "")
                            showToastForScannedBarcode("Quantity: ${serviceOrderItemsList?.get(i)?.quantityToBeShown()} Actual: ${serviceOrderItemsList?.get(i)?.deliveredQuantity}")
                            expandableListAdapter?.notifyDataSetInvalidated()
                        }
                        itempresent = true
                    }
                }
            }
        }
            if (!formDialogShown) {
                if (!itempresent) {
                    val filterBarCode = Utils.removeLastHypenBarcode(barCode)
                    // Retry once with the trailing hyphen part of the barcode removed
                    if (!removeHypenFlag && !(barCode.equals(filterBarCode, true))) {
                        removeHypenFlag = true
                        scannedCheckBarCodeInList(filterBarCode)
                        return
                    } else {
                        removeHypenFlag = false
                        Utils.playSound(this, R.raw.bananapeelslipzip)
                        displayScanNotFoundDialog()
                    }
                } else {
                    Utils.playSound(this, R.raw.beepsoundbible)
                    // The scanner restarts only for a single match. After several matches it stays
                    // stopped, and a shown form dialog skips this step entirely.
                    if (palletdelivered == 1) {
                        initiateScan()
                    }
                    try {
                        val listSize = barcodesNumberList.size
                        for (i in 0 until listSize) {
                            val listData = barcodesNumberList[i]
                            // Each entry holds a row's barcodes joined by colons. The last row
                            // containing the scanned code sets the scroll position, and if no row
                            // does, the previous position is kept.
                            val result = listData.split(":")
                            if (barCode != null && result.contains(barCode)) {
                                Scannedpotion = i
                            }
                        }
                        // The row is placed 50 pixels below the top of the list. Scroll errors are
                        // only logged, so the delivery already saved stands.
                        expandableListView?.smoothScrollToPositionFromTop(Scannedpotion, 50)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        // When several items share the barcode, none of them is changed, and all are reported in
        // one dialog.
        if (palletdelivered > 1) {
            displayScanMultipleFoundDialog()
        }
        }


    fun initiateScan(){
            // A null order gives a null comparison, not false, so no scan starts until an order is
            // loaded and is not yet fully checked by scan.
            if(serviceOrder!=null && serviceOrder?.isFullyCheckedWhileScan() == false) {
                val intentIntegrator = IntentIntegrator(this);
                intentIntegrator.setCaptureActivity(CustomScannerActivity::class.java)
                intentIntegrator.initiateScan()
        }
    }

    /**
     * The order of the checks matters. The first failing check shows its message and nothing later
     * runs, so a canceled order never reaches the route prompt.
     */
    private fun showSignatureDialog(isFullIsChecked: Boolean) {
        val isFullyChecked = isFullIsChecked

        val state:String = Environment.getExternalStorageState()

        // External storage must be mounted before any check or capture. Otherwise only the SD card
        // message is shown.
        if(Environment.MEDIA_MOUNTED == state){

            if(serviceOrder!=null && serviceOrder!!.isStatusCanceled()){

                Utils.showErrorMessage(this,
                    res?.getString(R.string.order_canceled),
                    res?.getString(R.string.order_canceled_msg_signature))

            }else if(serviceOrder!=null && serviceOrder!!.isStatusHold()){

                Utils.showErrorMessage(this,
                    res?.getString(R.string.order_hold),
                    res?.getString(R.string.order_hold_msg_signature))

            }else if(serviceOrder!=null && serviceOrder!!.isStatusUnableToComplete()){

                Utils.showErrorMessage(this,
                    res?.getString(R.string.order_unable_to_complete),
                    res?.getString(R.string.order_unable_to_completed_msg_signature))

            }else if(serviceOrder!=null && serviceOrder!!.isStatusUnableToStart()) {
                // Unable-to-start reuses the not-started strings, and its listener sends the user
                // to the details screen.
                Utils.showErrorMessageListener(this, res?.getString(R.string.order_not_started), res?.getString(R.string.order_not_started_msg), {
                    detailsButtonClicked()
                })

            }else if((cacheData != null && !(cacheData?.routeStarted)!!) && !(cacheData?.enableQuickStop)!!){

                Utils.showRouteDialog(this, getResources().getString(R.string.route_not_started_title), getResources().getString(R.string.want_to_start_route), false,  startRouteInterface)

            }else if((serviceOrder==null || serviceOrder!!.startedOrBetter() == false) &&
                !((cacheData != null && cacheData?.enableQuickStop!!) && quick_stop)){

                Utils.showErrorMessageListener(this, res?.getString(R.string.order_not_started), res?.getString(R.string.order_not_started_msg), {
                    detailsButtonClicked()
                })

            }else if((cacheData != null && (cacheData?.enableContactFreeDelivery)!!) && !quick_stop) {

                // A failed required custom field check only writes a debug log. No message is
                // shown here.
                if(checkDataForRequiredCustomField()){
                    // When this check passes, the order is finished without a signature or
                    // capture. When it fails, it goes through the signature or capture flow but is
                    // still marked contact-free.
                    if(checkContactLessRequiredCustomField()) {
                        if (isFullyChecked) {
                            if (lineItemValidation()) {
                                // A null age_required counts as 0. The age dialog is shown only
                                // when the setting is on, the order needs an age above 0 and no
                                // verification is cached for its id. Nothing is saved in that
                                // case.
                                if (cacheData != null && cacheData!!.ageRequirement && serviceOrder?.id != null && !cacheData!!.getServiceOrderAgeVerified(
                                        serviceOrder?.id!!
                                    ) && (serviceOrder?.age_required ?: 0) > 0
                                ) {
                                    showDialogForAgeRequirement()
                                } else {
                                    // The contact-free mark is set before the services are
                                    // buffered and the finish dialog opens.
                                    if (serviceOrder != null && serviceOrder?.id != null)
                                        cacheData?.setOrderIdContactFreeConfirm(serviceOrder!!.id!!, true)
                                    // saveServicesRenderedInBuffer reads checkedItemsStr and
                                    // checkedItemsDetails, so they must be rebuilt first.
                                    updateItemsCheckedString()
                                    serviceOrderManager?.saveServicesRenderedInBuffer(
                                        serviceOrderId,
                                        serviceOrder?.number,
                                        checkedItemsStr,
                                        checkedItemsDetails,
                                        serviceOrder?.dtdl_order_id,
                                    )
                                    onContactFreeFinishDialog()
                                }
                            }
                        }else{
                            Utils.showErrorMessage(
                                this, res?.getString(R.string.line_item_not_check), res?.getString(R.string.line_item_confirm)
                            )
                        }
                    }else{
                        if (isFullyChecked) {
                            if (lineItemValidation()) {
                                if (serviceOrder != null && serviceOrder?.id != null)
                                    cacheData?.setOrderIdContactFreeConfirm(serviceOrder!!.id!!, true)
                                // With signatures disabled, the services are buffered and finished
                                // directly, with no capture or signature activity.
                                if(cacheData!=null && cacheData!!.disableSignature){
                                    updateItemsCheckedString()
                                    serviceOrderManager?.saveServicesRenderedInBuffer(
                                        serviceOrderId,
                                        serviceOrder?.number,
                                        checkedItemsStr,
                                        checkedItemsDetails,
                                        serviceOrder?.dtdl_order_id,
                                    )
                                    onFinishDialog()
                                }else{
                                    // Image capture unless the document scanner is on or the cam scanner is off
                                    if(((cacheData == null || !cacheData!!.enableDocumentScanner)
                                                && (cacheData == null || cacheData!!.enbleCamScanner))) {

                                        // Storage permission is requested only below API 33
                                        // (TIRAMISU). Capture does not start after the request.
                                        // The result arrives asynchronously with request code 119.
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                                            && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            != PackageManager.PERMISSION_GRANTED ) {
                                            ActivityCompat.requestPermissions(
                                                this,
                                                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                                119
                                            )
                                        } else {
                                            // Both API branches launch the same capture. Below API
                                            // 33 the storage permission has already been checked
                                            // above, so only the camera remains.
                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                                                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                                    // Camera permission uses request code 120. As with
                                                    // storage, capture is not started in this call.
                                                    ActivityCompat.requestPermissions(
                                                        this,
                                                        arrayOf(Manifest.permission.CAMERA),
                                                        120
                                                    )
                                                } else {

                                                    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing
                                                    // instance in the task and clears the activities
                                                    // above it.
                                                    val intent = Intent().setClass(this, ImageCaptureActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                    updateItemsCheckedString()
                                                    intent.putExtra("order_id", serviceOrder?.id)
                                                    intent.putExtra("checkedItemsStr", checkedItemsStr)
                                                    intent.putExtra("checkedItemsDetails", checkedItemsDetails)
                                                    // An empty declaration is sent while the
                                                    // received-items text still equals the default
                                                    // signature declaration text. Only changed text is
                                                    // passed on.
                                                    val decText = if(received_items_text?.text == signature_declaration?.text) "" else received_items_text?.text.toString()
                                                    intent.putExtra("declarationText", decText)
                                                    // Image capture and signature results both use
                                                    // request code 200.
                                                    startActivityForResult(intent, 200)
                                                }
                                            } else if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                                ActivityCompat.requestPermissions(
                                                    this,
                                                    arrayOf(Manifest.permission.CAMERA),
                                                    120
                                                )
                                            } else {
                                                // Go ahead with camera call
                                                val intent = Intent().setClass(this, ImageCaptureActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                updateItemsCheckedString()
                                                intent.putExtra("order_id", serviceOrder?.id)
                                                intent.putExtra("checkedItemsStr", checkedItemsStr)
                                                intent.putExtra("checkedItemsDetails", checkedItemsDetails)
                                                val decText = if(received_items_text?.text == signature_declaration?.text) "" else received_items_text?.text.toString()
                                                intent.putExtra("declarationText", decText)
                                                startActivityForResult(intent, 200)
                                            }
                                        }
                                    }else{
                                        // No quick_stop extra is sent because this contact-free
                                        // branch is only reached when quick_stop is false.
                                        val intent = Intent().setClass(this, SignatureActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        updateItemsCheckedString()
                                        intent.putExtra("order_id", serviceOrder?.id)
                                        intent.putExtra("checkedItemsStr", checkedItemsStr)
                                        intent.putExtra("checkedItemsDetails", checkedItemsDetails)
                                        val decText = if(received_items_text?.text == signature_declaration?.text) "" else received_items_text?.text.toString()
                                        intent.putExtra("declarationText", decText)
                                        startActivityForResult(intent, 200)
                                    }
                                }
                            }
                        }else{
                            Utils.showErrorMessage(
                                this, res?.getString(R.string.line_item_not_check), res?.getString(R.string.line_item_confirm)
                            )
                        }
                    }
                }else{
                    // Left silent, so the user sees no feedback from this path.
                    Log.d("Custom field", "Failes")
                }

            }else {

                // Standard flow. It is reached when contact-free delivery is off or this is a
                // quick stop.
                if (isFullyChecked) {
                    if (lineItemValidation()) {
                        if(cacheData!=null && cacheData!!.disableSignature){
                            updateItemsCheckedString()
                            serviceOrderManager?.saveServicesRenderedInBuffer(
                                serviceOrderId,
                                serviceOrder?.number,
                                checkedItemsStr,
                                checkedItemsDetails,
                                serviceOrder?.dtdl_order_id,
                            )
                            // A quick stop with signatures disabled posts a "finish" event
                            // directly instead of opening the finish dialog.
                            if(cacheData != null && cacheData!!.enableQuickStop && quick_stop){
                                UpdateServiceOrderEvent(
                                    this,
                                    "finish"
                                ).execute("")
                            }else {
                                onFinishDialog()
                            }
                        }else {
                            // Image capture unless the document scanner is on or the cam scanner is off
                            if (((cacheData == null || !cacheData!!.enableDocumentScanner)
                                        && (cacheData == null || cacheData!!.enbleCamScanner))
                            ) {

                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                                    && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED
                                ) {
                                    ActivityCompat.requestPermissions(
                                        this,
                                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                        119
                                    )
                                } else {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                                        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(
                                                this,
                                                arrayOf(Manifest.permission.CAMERA),
                                                120
                                            )
                                        } else {

                                            val intent = Intent().setClass(this, ImageCaptureActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                            updateItemsCheckedString()
                                            intent.putExtra("order_id", serviceOrder?.id)
                                            intent.putExtra("checkedItemsStr", checkedItemsStr)
                                            intent.putExtra("checkedItemsDetails", checkedItemsDetails)
                                            val decText = if(received_items_text?.text == signature_declaration?.text) "" else received_items_text?.text.toString()
                                            intent.putExtra("declarationText", decText)
                                            startActivityForResult(intent, 200)
                                        }
                                    } else if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                        ActivityCompat.requestPermissions(
                                            this,
                                            arrayOf(Manifest.permission.CAMERA),
                                            120
                                        )
                                    } else {
                                        // Go ahead with camera call
                                        val intent = Intent().setClass(this, ImageCaptureActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        updateItemsCheckedString()
                                        intent.putExtra("order_id", serviceOrder?.id)
                                        intent.putExtra("checkedItemsStr", checkedItemsStr)
                                        intent.putExtra("checkedItemsDetails", checkedItemsDetails)
                                        val decText = if(received_items_text?.text == signature_declaration?.text) "" else received_items_text?.text.toString()
                                        intent.putExtra("declarationText", decText)
                                        startActivityForResult(intent, 200)
                                    }
                                }
                            } else {
                                val intent = Intent().setClass(this, SignatureActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                updateItemsCheckedString()
                                intent.putExtra("order_id", serviceOrder?.id)
                                // Only this standard signature launch passes quick_stop, because
                                // only this path can run with quick_stop true.
                                intent.putExtra("quick_stop", quick_stop)
                                intent.putExtra("checkedItemsStr", checkedItemsStr)
                                intent.putExtra("checkedItemsDetails", checkedItemsDetails)
                                val decText = if(received_items_text?.text == signature_declaration?.text) "" else received_items_text?.text.toString()
                                intent.putExtra("declarationText", decText)
                                startActivityForResult(intent, 200)
                            }
                        }
                    }
                } else {
                    // Unchecked line items block the flow before any validation or save.
                    Utils.showErrorMessage(
                        this,
                        res?.getString(R.string.line_item_not_check),
                        res?.getString(R.string.line_item_confirm)
                    )
                }
            }
        }else{
            Utils.showErrorMessage(this,
                res?.getString(R.string.sd_card_not_mount),
                res?.getString(R.string.insert_sd_card_message))
        }

    }






    /**
     * Prompts the user to scan for age verification. It only closes itself and records nothing.
     */
    fun showDialogForAgeRequirement() {
        val mDialog = Dialog(this, R.style.CustomDialogTheme)
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.double_button_dialog_with_close)
        // Together with the key listener below, this makes close and OK the only ways to dismiss
        // the dialog.
        mDialog.setCancelable(false)

        // set the custom dialog components - text, image and button


        val positiveButton = mDialog.findViewById<Button>(R.id.positiveButton)
        val negativebutton = mDialog.findViewById<Button>(R.id.negativeButton)
        val titleTextView = mDialog.findViewById<TextView>(R.id.titleTextView)
        val messageTextView = mDialog.findViewById<TextView>(R.id.messageTextView)
        val close_btn = mDialog.findViewById<ImageButton>(R.id.close_btn)

        titleTextView.text = res?.getString(R.string.alert_title)
        messageTextView.text = res?.getString(R.string.msg_to_scan)
        positiveButton.text = res?.getString(R.string.dialog_ok)

        close_btn.setOnClickListener{
            mDialog.cancel()
        }

        // Only one action is offered, so the second button is hidden.
        negativebutton.visibility = View.GONE

        positiveButton.setOnClickListener {
            mDialog.cancel()
        }

        // Returning true consumes every key, including Back, for as long as the dialog is shown.
        mDialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                return true
            }
        })

        mDialog.show()
    }





    private fun onFinishDialog() {
        if (serviceOrder != null && !isFinishing) {
            val dialog = Dialog(this, R.style.CustomDialogTheme)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.double_button_dialog_with_close)
            dialog.setCancelable(true)
            val btnOk = dialog.findViewById(R.id.positiveButton) as Button
            val btnNo = dialog.findViewById(R.id.negativeButton) as Button
            val statusTextView = dialog.findViewById(R.id.titleTextView) as TextView
            val detailTextView = dialog.findViewById(R.id.messageTextView) as TextView
            val closeBtn = dialog.findViewById(R.id.close_btn) as ImageButton
            // A null jobName prints as "null" in the title.
            statusTextView.text = serviceOrder?.jobName + "- " + res?.getString(R.string.text_finish)
            detailTextView.text = res?.getString(R.string.text_job_finish)
            closeBtn.setOnClickListener { dialog.cancel() }
            btnOk.setOnClickListener {
                callFinishEvent()
                dialog.cancel()
                // The contact-free confirmation entry is removed even when callFinishEvent diverts
                // to the picture, delay or forms dialog instead of sending finish.
                serviceOrder?.id?.let { orderId ->
                    cacheData?.removeOrderIdContactFreeConfirm(orderId)
                }
            }
            btnNo.setOnClickListener { dialog.cancel() }
            // Returning true for the back key consumes it, so back never closes this dialog
            // despite setCancelable(true); only the close, OK and No buttons dismiss it.
            dialog.setOnKeyListener { arg0: DialogInterface?, keyCode: Int, arg2: KeyEvent? -> keyCode == KeyEvent.KEYCODE_BACK }
            // show() can throw if the activity window is gone. The exception is only printed, and
            // no dialog appears.
            try {
                dialog.show()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    private fun onContactFreeFinishDialog() {
        // The required-form dialog appears only when forms are enabled and advanced forms are
        // explicitly false. A null cacheData goes straight to the finish dialog.
        if (checkIfFormSubmissionRequired()) {
            if (cacheData?.getFormsEnabled() == true) {
                if (cacheData?.enableAdvanceForms == false) {
                    showDialogForRequiredForm()
                    return
                }
            }
        }
        onFinishDialog()

    }

    /**
     * Returns true when any required template has no submitted form with the same formTemplateId.
     * For example, templates A (required) and B with forms [B] gives true, and forms [A] gives
     * false. Null templates give false.
     */
    fun checkIfFormSubmissionRequired(): Boolean {
        val formTemplates: List<FormTemplate>? = serviceOrderManager?.fetchFormTemplatesFromDb()
        if (formTemplates != null) {
            for (i in formTemplates.indices) {
                if (formTemplates[i].isRequired) {
                    // A required template with no submitted forms at all means a form is missing
                    val formIndices = serviceOrder?.forms?.indices
                    if (formIndices == null || formIndices.isEmpty()) return true
                    for (j in formIndices) {
                        if (serviceOrder?.forms?.let {
                                it[j]
                            }?.formTemplateId?.equals(formTemplates[i].formTemplateId) == true) {
                            break
                        }
                        // Reaching the last index without the break means no form matched this
                        // required template.
                        if (j == formIndices.last) return true
                    }

                }

            }
        }
        return false
    }

    fun showDialogForRequiredForm() {
        val formName: List<String> = getRequiredFormsName()
        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.double_button_dialog_with_close)
        dialog.setCancelable(false)
        val btnOk = dialog.findViewById<Button>(R.id.positiveButton)
        val btnNo = dialog.findViewById<Button>(R.id.negativeButton)
        val statusTextView = dialog.findViewById<TextView>(R.id.titleTextView)
        val detailTextView = dialog.findViewById<TextView>(R.id.messageTextView)
        val closeBtn = dialog.findViewById<ImageButton>(R.id.close_btn)
        statusTextView.text = res?.getString(R.string.details_required_form_title)
        detailTextView.text = TextUtils.join(",", formName)
        closeBtn.setOnClickListener { dialog.cancel() }
        btnNo.visibility = View.GONE
        btnOk.text = resources.getString(R.string.dialog_ok)
        val activity: ServiceOrderServicesScreen = this
        btnOk.setOnClickListener {
            val formTempId = checkAvailableFormInCache()
            // With no matching forms in cache, OK only closes the dialog and nothing is finished.
            if (formTempId.size > 0) {
                if (Utils.isInternetAvailable(activity)) {
                    val formTempId_string = TextUtils.join(",", formTempId)
                    getRequiredFormsFromServer(activity, formTempId_string).execute()
                } else {
                    Utils.showErrorMessage(activity,
                        res?.getString(R.string.event_details_alert_req_form),
                        res?.getString(R.string.event_details_alert_network))
                    // When offline, the error is shown and the finish dialog still opens.
                    onFinishDialog()
                }
            }
            dialog.cancel() }
        // Every key is consumed, so this dialog closes only through its buttons.
        dialog.setOnKeyListener { arg0: DialogInterface?, keyCode: Int, arg2: KeyEvent? -> true }
        try {
            dialog.show()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Checks run in order: mandatory picture, then delay reason, then advanced forms. Each earlier
     * check that fires shows a dialog and stops the finish.
     */
    fun callFinishEvent() {

        // A null images list does not trigger the picture requirement; only an empty one does.
        if (cacheData !=null && cacheData!!.mandatoryPictureRequired && serviceOrder !=null && serviceOrder!!.images !=null
            && serviceOrder!!.images!!.size == 0){
            showPictureRequiredDialog()
            return
        }
        if (cacheData?.enableMobileDelayReason == true) {
            val isOrderDelay = Utils.checkOrderDelayed(serviceOrder?.time_window_end, serviceOrderManager)
            if (isOrderDelay) {
                showDelayedReason()
                return
            }

        }
        if (cacheData?.enableAdvanceForms  == true) {
            checkAdvanceFormSubmitted("finish", 0)
        } else {
            UpdateServiceOrderEvent(this, "finish").execute("")
        }
    }

    private fun checkAdvanceFormSubmitted(event_type: String, buttonClicked: Int) {
        // Throws if serviceOrder is null or returns no list.
        val advancedFormsId: MutableList<Int> = serviceOrder?.getOrderAdvancedFormsId(event_type)!!
        val availabeFormsId: MutableList<Int> = mutableListOf()
        if (advancedFormsId.size > 0) {
            for (formId in advancedFormsId) {
                if (!isOrderFormSubmitted(formId.toString())) {
                    availabeFormsId.add(formId)
                }
            }
        }
        // Only forms not yet submitted are offered. When all are submitted, the event is sent
        // directly.
        if (availabeFormsId.size > 0) {
            displayOrderFormDialog(availabeFormsId.toList())

        } else {
            UpdateServiceOrderEvent(this, event_type).execute("")
        }
    }

    private fun showDelayedReason() {
        if (serviceOrder != null) {
            val dialog = Dialog(this, R.style.CustomDialogTheme)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.delayed_reason_dialog_new)
            dialog.setCancelable(false)
            val btnYes = dialog.findViewById<Button>(R.id.status_dialog_btn_yes)
            val delayedMsg = dialog.findViewById<TextView>(R.id.status_dialog_msg_text)
            val delayedErrorMsg = dialog.findViewById<TextView>(R.id.delayed_error_txt)
            val errorReturnCodeLayout = dialog.findViewById(R.id.error_returncode_layout) as LinearLayout
            val spinner = dialog.findViewById(R.id.spinner) as Spinner
            val spinnerFrame = dialog.findViewById(R.id.spinnerframe) as FrameLayout
            val textviewSpinner = dialog.findViewById(R.id.textviewSpinner) as TextView
            val returncodeContainer = dialog.findViewById(R.id.returnCodeContainer) as LinearLayout
            val closeBtn = dialog.findViewById<ImageButton>(R.id.close_btn)
            textviewSpinner.text = res?.getString(R.string.delayed_reason)
            delayedMsg.text = resources.getString(R.string.delayed_msg, serviceOrder?.number,
                serviceOrder?.time_window_start, serviceOrder?.time_window_end)
            delayedErrorMsg.text = resources.getString(R.string.delayed_error_msg,
              serviceOrder?.number)
            var items: Array<String?>? = null
            val rows: List<MobileStopDelayOptionDb>? = serviceOrderManager?.fetchMobileStopDelayOptionsFromDb()
            if (rows == null || rows.size == 0) {
                returncodeContainer.visibility = View.GONE
            } else {
                // One extra slot holds the leading "None" entry. For example, 3 rows give 4 items,
                // with "None" at 0 and the rows at 1..3.
                items = arrayOfNulls(rows.size + 1)
                if (rows.size > 0) {
                    returncodeContainer.visibility = View.VISIBLE
                    items[0] = "None"
                    var index = 0
                    for (row in rows) {
                        // Pre-increment places the first row at index 1, after "None".
                        items[++index] = row.name
                    }
                    spinnerFrame.setOnClickListener {
                        dialDelayReason(textviewSpinner, spinner, errorReturnCodeLayout, returncodeContainer)
                    }
                }
            }
            if (items != null) {
                // Preselects the first entry whose text is exactly empty. If none exists, the
                // spinner and label keep their defaults.
                var position = -1
                for (j in items.indices) {
                    if (items[j] != "") continue
                    position = j
                    break
                }
                if (position > -1) {
                    spinner.setSelection(position)
                    textviewSpinner.text = items[position]
                }
            }
            closeBtn.setOnClickListener { dialog.cancel() }
            val activity: ServiceOrderServicesScreen = this
            btnYes.setOnClickListener {
                var isValidOption = true
                var selected_returnCode: String? = null
                try {
                    // With no delay options, validation is skipped, and getMobileStopDelayOptionId
                    // receives null.
                    if (rows != null && rows.size != 0) {
                        selected_returnCode = textviewSpinner.text.toString()
                        if (selected_returnCode.length > 0) {
                            // The placeholder label or "None" counts as no choice. The error
                            // layout is shown and the dialog stays open.
                            if (selected_returnCode.equals(res?.getString(R.string.delayed_reason),
                                    ignoreCase = true) || selected_returnCode.equals("None",
                                    ignoreCase = true)
                            ) {
                                isValidOption = false
                            }
                        } else {
                            isValidOption = false
                        }
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    dialog.dismiss()
                    return@setOnClickListener
                }
                if (isValidOption) {
                    val return_code_value = getMobileStopDelayOptionId(selected_returnCode)
                    UpdateServiceOrderEvent(activity,
                        "finish",
                        return_code_value).execute("")
                    dialog.dismiss()
                } else {
                    errorReturnCodeLayout.visibility = View.VISIBLE
                }
            }
            // All keys are consumed, so the dialog leaves only through the yes or close button.
            dialog.setOnKeyListener { arg0: DialogInterface?, keyCode: Int, arg2: KeyEvent? -> true }
            dialog.show()
        }
    }
    fun dialDelayReason(textviewSpinner: TextView, returncode: Spinner, errorReturnCodeLayout: LinearLayout, parentLayout: View) {
        textviewSpinner.text.toString()
        val cdd = Dialog(this)
        cdd.requestWindowFeature(Window.FEATURE_NO_TITLE)
        cdd.setContentView(R.layout.custom_dropdown_dialog_new)
        cdd.setCancelable(false)

        val params = cdd.window?.attributes
        if (params != null) {
            // Places the dialog at the spinner's vertical position, 25 dp wider than the spinner.
            params.y = returncode.y.toInt()
            params.width = returncode.width + Utils.dpToPx(25)
            params.verticalMargin = 0.07f
        }
        cdd.window?.attributes = params
        val status_dialog_btn_yes = cdd.findViewById<Button>(R.id.status_dialog_btn_yes)
        val status_dialog_btn_no = cdd.findViewById<Button>(R.id.status_dialog_btn_no)
        val status_dialog_header_text = cdd.findViewById<TextView>(R.id.status_dialog_header_text)
        val custom_dropdown_listViewId = cdd.findViewById<ListView>(R.id.custom_dropdown_listViewId)
        status_dialog_header_text.text = res?.getString(R.string.prompt_return)

        val allDelayOptionDBResponse = serviceOrderManager?.fetchMobileStopDelayOptionsFromDb()
        // Slot 0 holds "None" and every stored option moves up by one, so a position in the dialog
        // list maps straight to an index in delayStrings and to the same position in the
        // returncode spinner.
        val delayValue = allDelayOptionDBResponse?.let { arrayOfNulls<String>(it.size + 1) }
        delayValue?.set(0, "None")
        allDelayOptionDBResponse?.forEachIndexed { index, delayOptionObj -> delayValue?.set(index + 1, delayOptionObj.name) }
        val delayStrings = delayValue?.toList() as List<String>
        // Preselect the current choice, falling back to the first entry when it isn't in the list
        val selectedIndex = if (delayStrings.contains(textviewSpinner.text.toString().trim { it <= ' ' }))
            delayStrings.indexOf(textviewSpinner.text.toString().trim { it <= ' ' }) else -1
        // The callback gets -1 when no row was chosen. In that case the dialog only closes and the
        // field is left as it was.
        val customDropDownAdapter: DelayedDropDownAdapter = DelayedDropDownAdapter(this, R.layout.custom_dropdown_dialog_row, delayStrings, if (selectedIndex == -1) 0 else selectedIndex, returncode, fun(optionPosition: Int) {
            if (optionPosition != -1) {
                errorReturnCodeLayout.visibility = View.GONE
                textviewSpinner.text = delayStrings[optionPosition].trim { it <= ' ' }
                textviewSpinner.setTextColor(Color.parseColor("#000000"))
                returncode.setSelection(optionPosition)
            }
            cdd.cancel()
        })
        custom_dropdown_listViewId.adapter = customDropDownAdapter

        status_dialog_btn_yes.setOnClickListener(View.OnClickListener {
            // The yes button applies the same update as choosing a row directly, using the
            // adapter's current selection.
            if (customDropDownAdapter.selectedItem != -1) {
                errorReturnCodeLayout.visibility = View.GONE
                textviewSpinner.text = delayStrings[customDropDownAdapter.selectedItem].trim { it <= ' ' }

                textviewSpinner.setTextColor(Color.parseColor("#000000"))
                returncode.setSelection(customDropDownAdapter.selectedItem)
            }
            cdd.cancel()
        })
        status_dialog_btn_no.setOnClickListener(View.OnClickListener { cdd.cancel() })
        cdd.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return@OnKeyListener true
            }
            false
        })
        // Failures from show() are only logged, so the method returns without error even if the
        // dialog never appears.
        try {
            cdd.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showPictureRequiredDialog() {
        // Without a loaded order, no dialog is shown.
        if (serviceOrder != null) {
            val dialog = Dialog(this@ServiceOrderServicesScreen, R.style.CustomDialogTheme)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.picture_required_dialog_new)
            dialog.setCancelable(false)
            val takePicture = dialog.findViewById<LinearLayout>(R.id.takePicLayout)
            val close_btn = dialog.findViewById<ImageButton>(R.id.close_btn)
            takePicture.setOnClickListener {
              dialog.dismiss()
              val photoIntent = Intent("com.caldetia.servicemanager.camera_photo")
              photoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
              photoIntent.putExtra("order_id", serviceOrder?.id)
              // The last known location comes from the application object, which must be a
              // CacheData.
              photoIntent.putExtra("lat",((applicationContext) as CacheData).latestLat)
              photoIntent.putExtra("item",serviceOrderId)
              photoIntent.putExtra("lon",((applicationContext) as CacheData).latestLon)

              // Request code 1 identifies the photo result when it comes back to this screen.
              startActivityForResult(photoIntent,1)
            }
            close_btn.setOnClickListener { dialog.cancel() }
            dialog.show()
        }
    }

    /**
     * Matches the option name without regard to case and returns its id as text. Returns "" when
     * nothing matches or the lookup throws.
     */
    private fun getMobileStopDelayOptionId(return_value: String?): String {
        try {
            val allDelayOptionDBResponse = serviceOrderManager?.fetchMobileStopDelayOptionsFromDb()
            if (allDelayOptionDBResponse != null) {
                for (delayOptionObj in allDelayOptionDBResponse) {
                    if (delayOptionObj.name.equals(return_value, ignoreCase = true)) {
                        return delayOptionObj.id.toString() + ""
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Returns the ids of required forms that have no cached template with a matching
     * formTemplateId. For example, required ids [3, 5] and cached templates [5] give [3]. If no
     * templates come back, every required form is pending. A null required list gives an empty
     * result.
     */
    protected fun checkAvailableFormInCache():List<Int>{
        var requiredFormsPending = ArrayList<Int>()
        val jobAssignedFormRes = serviceOrderManager?.fetchFormTemplatesFromDb()
        val requiredIndices = requiredFromsList?.indices
        if (requiredIndices != null) {
            for(a: Int in requiredIndices){
                var isRequireFormIdExist = false
                if (jobAssignedFormRes != null) {
                    for(i: Int in jobAssignedFormRes.indices){
                        if (requiredFromsList?.get(a) != null && jobAssignedFormRes.get(i).formTemplateId == requiredFromsList?.get(a)?.id)
                            isRequireFormIdExist = true
                    }
                }
                if(!isRequireFormIdExist){
                    requiredFromsList?.get(a)?.let { requiredFormsPending.add(it.id) }
                }
            }
        }

        return requiredFormsPending
    }

    fun markNextOrder(serviceOrder: ServiceOrder?) {
        // Orders whose status is "scheduled" in any case, and null orders, skip the dialog and go
        // straight to backButtonClicked.
        if(serviceOrder!=null && (!serviceOrder.serviceOrderStatus.equals("scheduled",true))){
            val nextOrderDialog = Dialog(this@ServiceOrderServicesScreen, R.style.CustomDialogTheme)
            nextOrderDialog.setContentView(R.layout.next_order_dialog_new)
            nextOrderDialog.setCancelable(false)
            nextOrderDialog.setCanceledOnTouchOutside(false)
            nextOrderDialog.setTitle(resources.getString(R.string.service_order_detail_next_order))
            val tvDialog = nextOrderDialog.findViewById<TextView>(android.R.id.title)
            if (tvDialog != null) {
                tvDialog.typeface = Utils.latoHeavy(this@ServiceOrderServicesScreen)
                tvDialog.setTextColor(Color.parseColor("#1a1d22"))
            }
            val stopNumber = nextOrderDialog.findViewById<TextView>(R.id.stopNumber)
            val jobName = nextOrderDialog.findViewById<TextView>(R.id.jobName)
            val scheduleTime = nextOrderDialog.findViewById<TextView>(R.id.scheduleTime)
            val addressText = nextOrderDialog.findViewById<TextView>(R.id.addressText)
            val positiveButton = nextOrderDialog.findViewById<Button>(R.id.positiveButton)
            val negativeButton = nextOrderDialog.findViewById<Button>(R.id.negativeButton)

            serviceOrder.let {
                // The screen's order is reloaded from the manager and marked "In Transit" only in
                // memory. The dialog text still comes from the order that was passed in.
                this.serviceOrder = serviceOrderManager?.getServiceOrder(it.id)
                serviceOrderId = it.id
                this.serviceOrder?.serviceOrderStatus = "In Transit"
                stopNumber.text = "${it.stop_number}."
                jobName.text = it.jobName
                scheduleTime.text = it.durationString()
                addressText.text = it.cityAddress()
            }

            positiveButton.setOnClickListener { v: View? ->
                try {
                    nextOrderDialog.dismiss()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                // A quick stop is sent as "finish" instead of "going_to_job".
                UpdateServiceOrderEvent(this@ServiceOrderServicesScreen, if(quick_stop)"finish" else "going_to_job").execute("")
            }

            negativeButton.setOnClickListener {
                try {
                    nextOrderDialog.dismiss()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                backButtonClicked()
            }
            // Back is consumed, so this dialog can only close through its two buttons. The same
            // applies to the delay dialog.
            nextOrderDialog.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK) return@OnKeyListener true
                false
            })
            try {
                nextOrderDialog.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }else{
            backButtonClicked()
        }
    }

    private fun updateServiceOrderSibling(updateType:String,statusString:String?,notes:String?){
        // Only these three update types are copied to other orders at the same location. Any other
        // type does nothing.
        if(updateType.equals("restart") || updateType.equals("going_to_job") || updateType.equals("start")) {
            val JobSiblingsList = serviceOrder?.let { serviceOrderManager?.getLocationSiblings(it) }
            if (JobSiblingsList != null) {
                for (wobj: ServiceOrder in JobSiblingsList) {
                    // "In Transit" and "Started" match in any case, but "Scheduled" must match
                    // exactly. A null statusString skips every sibling.
                    if ((wobj.serviceOrderStatus.equals("In Transit",true) ||
                                    wobj.serviceOrderStatus.equals("Started",true) ||
                                    wobj.serviceOrderStatus == "Scheduled"
                                    ) && statusString!=null) {
                        serviceOrderManager?.saveEventInBuffer(wobj.id,wobj.number, statusString,notes,"","")
                    }
                }
            }
        }
    }

    private fun updateItemsCheckedString(){
        if(serviceOrder!=null) {
            if (serviceOrderItemsList != null && (serviceOrderItemsList?.size ?: 0) > 0) {
                // The strings are reset only when the list has items. An empty or null list leaves
                // the previous values in place.
                checkedItemsStr = ""
                checkedItemsDetails = ""
                serviceOrderItemsList?.let {
                    for (itemsObj in it) {
                        if (itemsObj.delivered) {
                            // Every id is followed by a comma, so a non-empty result always ends
                            // with one. For example, items 4 and 9 give "4,9,".
                            checkedItemsStr += "${itemsObj.item_id},"
                            checkedItemsDetails += "${itemsObj.item_id}|${itemsObj.deliveredQuantity}"
                            checkedItemsDetails += if (itemsObj.hasNotes()) "|${itemsObj.notes}" else "|"
                            // Each delivered item adds "id|qty|notes|returnCode||:::" to the
                            // details. For example, item 7 with quantity 2, no notes and return
                            // code R gives "7|2||R||:::". With notes "n" and no code it gives
                            // "7|2|n||:::".
                            checkedItemsDetails += if (itemsObj.hasReturnCode()) "|${itemsObj.returnCode}||" else "||"
                            checkedItemsDetails += ":::"
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads data to be displayed on the screen
     */
    protected fun loadData() {
        if (serviceOrderId != null){
            // An order that is already loaded is kept rather than fetched again.
            if (serviceOrder==null){
                serviceOrder = serviceOrderManager?.setContext(this)?.getServiceOrder(serviceOrderId)
            }
            // The item check runs only when the order could be found.
            if(serviceOrder!=null) {
                checkItemsTask = CheckItemsTask(this)
                checkItemsTask?.execute()
            }
        }
    }
    private fun downloadSignatureImageOnBackGround() {
        if (serviceOrder?.signatureUrl != null) {
            if (serviceOrder?.signatureUrl != null && serviceOrder?.signatureUrl!!.length > 0) {
                val mediaManager = MediaManager()
                // Only http URLs that are not yet cached are requested. Null, empty and non-http
                // values are skipped.
                if (!mediaManager.imageURLInCache(serviceOrder?.signatureUrl)) {
                    if (serviceOrder?.signatureUrl != null) {
                        if (serviceOrder?.signatureUrl!!.startsWith("http")) {
                            mediaManager.loadImage(serviceOrder?.signatureUrl)
                        }
                    }
                }
            }
        }
    }

    private fun setSignature(file: String) {
        // The path is recorded even when the image view is null.
        signUrlpath = file
        val mediaManager = MediaManager()
        // A cached image is loaded without the network. Otherwise an http URL is fetched and any
        // other value is treated as a local file path.
        if (mediaManager.imageURLInCache(file)) {
            if (signatureImageView != null) {
                mediaManager.loadImageViewOnThread(signatureImageView!!, file, false)
            }
        } else {
            Log.d("********************", file)
            if (file.startsWith("http")) {
                if (signatureImageView != null) {
                    mediaManager.loadImageViewOnThread(signatureImageView!!, file, true)
                }
            } else {
                try {
                    signatureImageView?.let { mediaManager.loadImageViewFromFile(it, file, false) }
                } catch (ex: Exception) {
                    // If the local file cannot be loaded, a placeholder is shown instead.
                    signatureImageView?.setBackgroundResource(R.drawable.sign_not_available)
                }
            }
        }
    }

    private fun imageCount() {
        // This reloads serviceOrder from the manager. notesCount, formsCount, docsCount and the
        // rest of updateData read the field it sets, so imageCount must stay first in updateData.
        serviceOrder = serviceOrderManager?.setContext(this@ServiceOrderServicesScreen)?.getServiceOrder(serviceOrderId)
        var imageCount = 0
        if (serviceOrder != null) {
            if (serviceOrder!!.images != null) {
                imageCount = serviceOrder!!.images!!.size
            }
        }
        val imageCountText = findViewById<TextView>(R.id.imageCountText)
        if (imageCount == 0) {
            imageCountText.visibility = View.GONE
        } else {
            imageCountText.visibility = View.VISIBLE
            imageCountText.text = imageCount.toString()
            imageCountText.setBackgroundResource(R.drawable.count_bg)
            // Counts above 20 show as "20+" in smaller text. For example, 21 and 35 both read
            // "20+", while 20 shows "20".
            if (imageCount > 9) {
                imageCountText.setBackgroundResource(R.drawable.count_bg)
                if (imageCount > 20) {
                    imageCountText.textSize = 10f
                    imageCountText.text = "20+"
                }
            }
        }
    }

    private fun notesCount() {
        var notesCount = 0
        if (serviceOrder != null) {
            if (serviceOrder != null) {
                if (serviceOrder!!.notes != null) {
                    notesCount = serviceOrder!!.notes!!.size
                }
            }
        }
        val notesCountText = findViewById<TextView>(R.id.notesCountText)
        if (notesCount == 0) {
            notesCountText.visibility = View.GONE
        } else {
            notesCountText.visibility = View.VISIBLE
            notesCountText.text = notesCount.toString()
            notesCountText.setBackgroundResource(R.drawable.count_bg)
            // Same cap as the image badge: above 20 the text becomes "20+".
            if (notesCount > 9) {
                notesCountText.setBackgroundResource(R.drawable.count_bg)
                if (notesCount > 20) {
                    notesCountText.textSize = 10f
                    notesCountText.text = "20+"
                }
            }
        }
    }

    private fun calculate_total_items() {
        if (serviceOrder != null) {
            // The totals are reset only when there is an order and the list is non-empty.
            // Otherwise the previous totals are kept.
            if (serviceOrderItemsList?.isEmpty() == false) {
                num_total_delivered_items = 0
                num_total_picked_items = 0
                // Positive quantities add to the delivered total. Negative quantities are pickups,
                // and subtracting them adds their size. Zero is ignored. For example, 3, -2 and 5
                // give 8 delivered and 2 picked.
                for (serviceOrderItem in serviceOrderItemsList ?: emptyList()) {
                    if (serviceOrderItem.quantityToBeShown() > 0) {
                        num_total_delivered_items += serviceOrderItem.quantityToBeShown()
                    } else if (serviceOrderItem.quantityToBeShown() < 0) {
                        num_total_picked_items -= serviceOrderItem.quantityToBeShown()
                    }
                }
            }
        }
    }

    private fun updateItemsChecked() {
        calculate_total_items()
        if (serviceOrder != null) {
            if (serviceOrderItemsList != null) {
                if (serviceOrderItemsList!!.size > 0) {
                    num_delivered_items = 0
                    num_picked_items = 0
                    // Only lines flagged delivered count. A negative deliveredQuantity is counted
                    // as a pickup by its size, matching the sign rule for the totals.
                    for (serviceOrderItem in serviceOrderItemsList ?: emptyList()) {
                        if (serviceOrderItem.delivered && serviceOrderItem.deliveredQuantity > 0) {
                            num_delivered_items = num_delivered_items + serviceOrderItem.deliveredQuantity
                        }
                        if (serviceOrderItem.delivered && serviceOrderItem.deliveredQuantity < 0) {
                            num_picked_items = num_picked_items - serviceOrderItem.deliveredQuantity
                        }
                    }
                    // Exactly one branch matches any combination of counts. When nothing is
                    // checked yet, the totals decide which message shows, with 0 as the checked
                    // count. An order with no delivered or picked totals shows empty text.
                    if (num_delivered_items == 0 && num_picked_items != 0) {
                        if (received_items_text != null) {
                            received_items_text!!.text = getString(R.string.items_picked_up, num_picked_items, num_total_picked_items)
                        }
                    } else if (num_delivered_items != 0 && num_picked_items == 0) {
                        if (received_items_text != null) {
                            received_items_text!!.text = getString(R.string.items_delivered, num_delivered_items, num_total_delivered_items)
                        }
                    } else if (num_delivered_items != 0 && num_picked_items != 0) {
                        if (received_items_text != null) {
                            received_items_text!!.text = getString(R.string.items_delivered_and_picked_up, num_delivered_items, num_total_delivered_items, num_picked_items, num_total_picked_items)
                        }
                    } else if (num_delivered_items == 0 && num_picked_items == 0 && num_total_delivered_items == 0 && num_total_picked_items == 0) {
                        if (received_items_text != null) {
                            received_items_text!!.text = ""
                        }
                    } else if (num_delivered_items == 0 && num_picked_items == 0 && num_total_delivered_items != 0 && num_total_picked_items != 0) {
                        if (received_items_text != null) {
                            received_items_text!!.text = getString(R.string.items_delivered_and_picked_up, num_delivered_items, num_total_delivered_items, num_picked_items, num_total_picked_items)
                        }
                    } else if (num_delivered_items == 0 && num_picked_items == 0 && num_total_delivered_items != 0 && num_total_picked_items == 0) {
                        if (received_items_text != null) {
                            received_items_text!!.text = getString(R.string.items_delivered, num_delivered_items, num_total_delivered_items)
                        }
                    } else if (num_delivered_items == 0 && num_picked_items == 0 && num_total_delivered_items == 0 && num_total_picked_items != 0) {
                        if (received_items_text != null) {
                            received_items_text!!.text = getString(R.string.items_picked_up, num_picked_items, num_total_picked_items)
                        }
                    }
                }
            }
        }
        // An empty signature_text leaves the declaration's current text in place.
        if (signature_text != "") {
            if (signature_declaration != null) {
                signature_declaration!!.text = signature_text
            }
        }
    }

    private fun updateData() {
        imageCount()
        notesCount()
        formsCount()
        docsCount()
        // With no order, only the counters above are updated and the rest of the screen keeps its
        // prior state.
        if (serviceOrder != null) {

            list_header_bar = findViewById(R.id.list_header_bar)
            description_header_bar = findViewById(R.id.description_header_bar)
            descriptionScroll = findViewById(R.id.descriptionScroll)

            if (serviceOrder?.signatureUrl != null && serviceOrder?.signatureUrl != null && serviceOrder?.signatureUrl!!.length > 0) {
                if (currentSignatureSection != null) currentSignatureSection?.visibility = View.VISIBLE
                setSignature(serviceOrder?.signatureUrl!!)
                if (acceptButton != null) acceptButton?.visibility = View.GONE
                if (scanButton != null) scanButton?.visibility = View.GONE
                if (clearOldSignatureButton != null) clearOldSignatureButton?.visibility = View.VISIBLE
                if (layout_check_addline != null) layout_check_addline?.visibility = View.GONE
                if (checkAllCheckbox != null) checkAllCheckbox?.visibility = View.GONE
                if (selectallitemsText != null) selectallitemsText?.visibility = View.GONE
                // This decides the final state of the clear button set just above. It is visible
                // only while the route is started; otherwise it is INVISIBLE, so it still takes
                // its layout space.
                if (cacheData != null && cacheData!!.routeStarted == true) {
                    if (clearOldSignatureButton != null) clearOldSignatureButton?.visibility = View.VISIBLE
                } else {
                    if (clearOldSignatureButton != null) clearOldSignatureButton?.visibility = View.INVISIBLE
                }
                // A captured signature locks the item lines whatever the order status.
                items_enabled = false
            } else run {

                // This check comes before the disableSignature one. When both flags are set and
                // the order is finished, this branch returns first, so the Confirm label depends
                // only on checkContactLessRequiredCustomField().
                if(cacheData != null && cacheData!!.enableContactFreeDelivery){
                    if (serviceOrder?.serviceOrderStatus.equals("finished", ignoreCase = true)){
                        items_enabled = false

                        if(checkContactLessRequiredCustomField()){
                            acceptButton?.text =  resources.getText(R.string.confirm)
                        }

                        // return@run leaves only this run block, not updateData, so the item
                        // rendering and the previous-order, read-only and check-all overrides
                        // below still run for a finished contact-free order.
                        return@run
                    }
                }

                if(cacheData != null && cacheData!!.disableSignature){
                    if (serviceOrder?.serviceOrderStatus.equals("finished", ignoreCase = true)){
                        items_enabled = false
                        acceptButton?.text =  resources.getText(R.string.confirm)
                        return@run
                    }
                }

                // Hold, canceled and unable-to-complete orders only disable the items. No
                // visibility is changed here, so views keep their earlier state.
                if (serviceOrder?.isStatusHold() == true) {
                    items_enabled = false
                } else if (serviceOrder?.isStatusCanceled() == true) {
                    items_enabled = false
                } else if (serviceOrder?.isStatusUnableToComplete() == true) {
                    items_enabled = false
                } else {
                    if (currentSignatureSection != null) currentSignatureSection?.visibility = View.GONE
                    if (clearOldSignatureButton != null) clearOldSignatureButton?.visibility = View.GONE
                    // Action controls appear only once the route is started. items_enabled is
                    // still set true below whether or not it has started.
                    if (cacheData != null && cacheData!!.routeStarted == true) {
                        if (checkAllCheckbox != null) checkAllCheckbox?.visibility = View.VISIBLE
                        if (layout_check_addline != null) layout_check_addline?.visibility = View.VISIBLE
                        if (acceptButton != null) acceptButton?.visibility = View.VISIBLE

                        if(cacheData != null && cacheData!!.enableContactFreeDelivery){
                            if(checkContactLessRequiredCustomField()){
                                acceptButton?.text =  resources.getText(R.string.confirm)
                            }
                        }

                        if(cacheData != null && cacheData!!.disableSignature){
                            acceptButton?.text =  resources.getText(R.string.confirm)
                        }

                    }
                    if (selectallitemsText != null) selectallitemsText?.visibility = View.VISIBLE
                    items_enabled = true
                }
            }



            // Totals are computed before renderItems so the rendered rows see current counts.
            if (serviceOrderItemsList?.isEmpty() == false) {
                calculate_total_items()
                if (list_header_bar != null) list_header_bar?.visibility = View.GONE
                if (descriptionScroll != null) descriptionScroll?.visibility = View.GONE
                if (description_header_bar != null) description_header_bar?.visibility = View.GONE
                renderItems()
            } else {
                // With no item lines, the confirmation text takes the place of the item counter.
                // It falls back to a fixed sentence when signature_text is empty.
                if (signature_text != "") {
                    if (received_items_text != null) {
                        received_items_text?.text = signature_text
                    }
                } else {
                    if (received_items_text != null) {
                        received_items_text?.text ="I confirm completion of work"
                    }
                }
                if (descriptionScroll != null) descriptionScroll?.visibility =View.VISIBLE
                val serviceOrderDescriptionText = findViewById<TextView>(R.id.descriptionText)
                if (list_header_bar != null) list_header_bar?.visibility = View.GONE
                if (description_header_bar != null) description_header_bar?.visibility =View.VISIBLE
                serviceOrderDescriptionText.text = serviceOrder?.description
                serviceOrderDescriptionText.visibility = View.VISIBLE
            }

            // These overrides run after the status logic, so they hide controls even where the
            // branches above made them visible.
            if (Utils.isCustomerPreviousOrder()) {
                if (checkAllCheckbox != null) checkAllCheckbox?.visibility = View.GONE
                if (layout_check_addline != null) layout_check_addline?.visibility = View.GONE
                if (acceptButton != null) acceptButton?.visibility = View.GONE
                if (scanButton != null) scanButton?.visibility = View.GONE
            }

            if (Utils.isReadOnlyMode()) {

                if (checkAllCheckbox != null) checkAllCheckbox?.visibility = View.GONE
                // INVISIBLE rather than GONE keeps the add-line button's space in the layout.
                addLineItemButton?.visibility = View.INVISIBLE
                if (acceptButton != null) acceptButton?.visibility = View.GONE
                if (scanButton != null) scanButton?.visibility = View.GONE
            }

            // This runs last, so it wins over every earlier visibility change to the check-all
            // controls.
            if (cacheData != null && cacheData!!.disableCheckAllItems) {
                checkAllCheckbox?.visibility = View.INVISIBLE
                checkAllTextView?.visibility = View.INVISIBLE
            }

        }
    }


    private fun renderItems() {
        try {
            barcodesNumberList = ArrayList()
            var itemsList: ArrayList<Array<ServiceOrderItems?>>
            itemsList = arrayListOf()
            val jobNames = ArrayList<String?>()
            val arrayList = ArrayList<ArrayList<Any?>>()
            val serviceOrderItemsList: ArrayList<ServiceOrderItems> = this.serviceOrder?.getItemsWithoutDriverCode() ?: ArrayList()
            for (index in 0 until serviceOrderItemsList.size) {
                if (!jobNames.contains(serviceOrderItemsList[index].job_name)) {
                    // Only the first item seen for each job name is checked, so orderNumber and
                    // jobName come from the last such item whose order id matches.
                    if (serviceOrderItemsList[index]?.order_id.equals(order_id, ignoreCase = true)) {
                        orderNumber = serviceOrderItemsList[index]?.order_number.toString() + ""
                        jobName = serviceOrderItemsList[index]?.job_name.toString() + ""
                    }
                    if (serviceOrderItemsList[index].job_name != null) {
                        jobNames.add(serviceOrderItemsList[index].job_name)
                    }
                }

            }
            for (index in 0 until jobNames.size) {
                val dataList = ArrayList<Any?>()
                dataList.add(jobNames[index])

                for (serviceIndex in 0 until serviceOrderItemsList.size) {
                    if (serviceOrderItemsList[serviceIndex]?.job_name.equals(jobNames[index], ignoreCase = true)) {
                        dataList.add(serviceOrderItemsList[serviceIndex])
                    }
                }
                arrayList.add(dataList)


            }

            this.serviceOrderItemsList = this.serviceOrder?.getItemsWithoutDriverCode() ?: ArrayList()

            this.serviceOrderItemsList?.let { it ->
                it.indices.forEach {
                    val currentIndex = this.serviceOrderItemsList?.get(it)
                    // Scan mode picks the serial number or the plain number. Null values are left
                    // out.
                    if (cacheData?.enable_sku_number_scan == true) {
                        var iSNO = currentIndex?.serial_number
                        if (iSNO != null)
                            barcodesNumberList.add(iSNO)
                    }
                    else{
                        var iSNO = currentIndex?.number
                        if (iSNO != null)
                            barcodesNumberList.add(iSNO)
                    }

                }
            }
            // The flag selects grouped or flat layout. Both rebuild hashMap, titleArray and
            // barcodesNumberList from scratch.
            if (cacheData?.enbleGroupedSiblingApp == true) {
                setGroupOrderArray()
            } else {
                setOrderArray()
            }

        } catch (ne: NullPointerException) {
            ne.printStackTrace()
        } catch (ex: Exception) {
        }
    }

    private fun getPalletArray(): List<String> {
        val palletsArray  = arrayListOf<String>()
        groupSearchItemsList?.clear()
        this.serviceOrderItemsList = this.serviceOrder?.getItemsWithoutDriverCode() ?: ArrayList()
        val serviceOrderItemsList = if (searchText.isEmpty())
            this.serviceOrderItemsList
        else {
            // Case-insensitive prefix match on serial number or description. This replaces both
            // serviceOrderItemsList and groupSearchItemsList.
            this.serviceOrderItemsList?.filter { (it.serial_number?.startsWith(searchText,true) == true || it.description?.startsWith(searchText,true) == true) } as ArrayList<ServiceOrderItems>?
        }
        if(serviceOrderItemsList != null)
        {
            this.groupSearchItemsList = serviceOrderItemsList!!
        }


        serviceOrderItemsList?.let { array -> array.indices
            .forEach {
                val pallet = array[it]?.pallet_number
                if(pallet != null && !palletsArray!!.contains(pallet))
                {
                    palletsArray.add(pallet)
                }
            }
        }
        this.serviceOrderItemsList = serviceOrderItemsList ?: ArrayList()
        // Distinct pallet numbers, compared as text in descending order. Example: "2", "10", "9"
        // give "9", "2", "10". Items with a null pallet are never listed.
        return palletsArray.sortedDescending()

    }
    private fun setOrderArray() {
        val pallets = getPalletArray()
        hashMap.clear()
        titleArray.clear()

        val groupIdX=ArrayList<String?>()
        val groupNamesX=ArrayList<String?>()


        // Entries added by renderItems are replaced here by "pallet:value" entries. A null value
        // is written as the text null, for example "P1:null".
        barcodesNumberList.clear()
        val serviceOrderItemsList = if (searchText.isEmpty())
            this.serviceOrderItemsList
        else {
            // This filters the list already narrowed by getPalletArray, so an item must pass both
            // the prefix match there and this substring match.
            this.serviceOrderItemsList?.filter { (it.skuCode?.contains(searchText,true) == true || it.description?.contains(searchText,true) == true) } as ArrayList<ServiceOrderItems>?
        }

        serviceOrderItemsList?.let { serviceOrderItemsList ->
            pallets.indices.forEach {
                val data = ArrayList<PalletLineItemModel>()
                var qtyShipped = 0
                var qtyOrdered = 0
                serviceOrderItemsList.indices.forEach{ soiIndex ->
                    val soi = serviceOrderItemsList[soiIndex]
                    if (soi?.pallet_number == pallets[it]) {
                        data.add(PalletLineItemModel(pallets[it], (it.toString() + ""), serviceOrderItemsList[soiIndex], items_enabled, this.serviceOrder))
                        // Both totals add the same quantity, so shipped and ordered are always
                        // equal.
                        qtyShipped += soi?.quantityToBeShown() ?: 0
                        qtyOrdered += soi?.quantityToBeShown() ?: 0

                        if (cacheData?.enable_sku_number_scan == true) {
                            barcodesNumberList.add("${pallets[it]}:${soi?.serial_number}")
                        } else {
                            barcodesNumberList.add("${pallets[it]}:${soi?.number}")
                        }
                    }
                }

                hashMap[pallets[it]] = data
                // A pallet with no matching items still gets a title with zero counts. Grouped
                // mode skips such pallets instead.
                titleArray.add(PalletLineItemModel(pallets[it], (it.toString() + ""), null, items_enabled, data.size!!, qtyShipped, qtyOrdered!!, this.serviceOrder))

            }
        }

        expandableListView?.setGroupIndicator(null)
        expandableListAdapter = ServiceOrderServicesOrderArrayAdapter(this, titleArray, hashMap)
        expandableListView?.setAdapter(expandableListAdapter)

        expandableListView?.setOnGroupExpandListener { }
        expandableListView?.setOnGroupCollapseListener { }
        // Returning false lets the list handle child clicks in its default way.
        expandableListView?.setOnChildClickListener { parent, v, groupPosition, childPosition, id ->
            false
        }
        updateItemsChecked()

    }
    private fun setGroupOrderArray() {

        val items = this.serviceOrder?.getItemsWithoutDriverCode() ?: ArrayList()

        val groupNamesX=ArrayList<String>()
        for (item in items) {
            if (!groupNamesX.contains(item.job_name)) {
                groupNamesX.add(item.job_name ?: "")
            }
        }
        val pallets = getPalletArray()
        // Returns only after getPalletArray has already updated the search fields. groupNamesX[0]
        // below needs at least one item.
        if(items.isEmpty()) return
        barcodesNumberList.clear()
        hashMap.clear()
        titleArray.clear()

        val subItemPosition = ArrayList<Int>()
        // Only the first job name is used, and every pallet is titled under it. Keys join name and
        // pallet, for example "JobA" + "P3" gives "JobAP3".
        val groupReferenceName = groupNamesX[0]
        // Pallet per group
        var data = ArrayList<PalletLineItemModel>()

        // hashMap was cleared just above, so this check always passes and the job header is always
        // the first title, with index "0".
        if(!hashMap.containsKey("$groupReferenceName")) {
            hashMap["$groupReferenceName" + "group"] = data

            titleArray.add(PalletLineItemModel("$groupReferenceName" + "group", titleArray.size.toString(), true, groupReferenceName, this.serviceOrder))
        }
        pallets.indices.forEach {
            // Each pallet gets a new list, so the header's list from above stays empty.
            data = ArrayList()
            var qtyShipped = 0
            var qtyOrdered = 0
            // The index is the title's own position in titleArray, taken before the pallet title
            // is added. Example: header at 0, so the first non-empty pallet gets "1".
            val subItemCurrentIndex = titleArray.size.toString()
            // Pallets come from the search-filtered list, but each pallet's children come from the
            // full list, so every item on a matching pallet is shown.
            items.forEach { soi ->
                if (soi.pallet_number!= null && soi.pallet_number == pallets[it]) {
                    data.add(PalletLineItemModel("$groupReferenceName" + pallets[it], subItemCurrentIndex, soi, items_enabled, groupReferenceName, this.serviceOrder))
                    qtyShipped += soi.quantityToBeShown()
                    qtyOrdered += soi.quantityToBeShown()

                    if (cacheData?.enable_sku_number_scan == true) {
                        barcodesNumberList.add("${pallets[it]}:${soi?.serial_number}")
                    } else {
                        barcodesNumberList.add("${pallets[it]}:${soi?.number}")
                    }
                }
            }

            if (data.size > 0) {
                hashMap["$groupReferenceName" + pallets[it]] = data

                titleArray.add(PalletLineItemModel("$groupReferenceName" + pallets[it], subItemCurrentIndex, null, items_enabled, data.size!!, qtyShipped, qtyOrdered!!, groupReferenceName, this.serviceOrder))

            }
        }
        expandableListView?.setGroupIndicator(null)
        expandableListAdapter = ServiceOrderServicesGroupArrayAdapter(this, titleArray, hashMap)
        expandableListView?.setAdapter(expandableListAdapter)

        expandableListView?.setOnGroupExpandListener { }
        expandableListView?.setOnGroupCollapseListener { }
        expandableListView?.setOnChildClickListener { parent, v, groupPosition, childPosition, id ->
            false
        }


        updateItemsChecked()

    }
    private fun setRefreshAdapter(ignoreGroupCollapse: Boolean = false) {
        barcodesNumberList.clear()
        if(cacheData!=null && cacheData!!.enbleGroupedSiblingApp) {
            val groupingList: java.util.ArrayList<ServiceOrderItems> = serviceOrder?.itemsWithoutDriverCode?:ArrayList()
            val result = java.util.ArrayList<String>()
            // Nothing is rebuilt here. The old headers, visibility and expand state stay as they
            // were, while barcodesNumberList has already been emptied.
            if (groupingList.size == 0) {
                return
            }
            for (element in groupingList) {

                if (!result.contains(element.job_name)) {
                    result.add(element.job_name ?: "")
                }
            }

            var palletArray = getPalletArray()
            if(groupSearchItemsList.size>0){
                searchSelectedCountTv.visibility= View.VISIBLE
                searchSelectedCountTv?.text = "${groupSearchItemsList.size} items found"
            }
            else{
                searchSelectedCountTv.visibility= View.GONE
                searchSelectedCountTv?.text = ""
            }

            // With no search hits the job names are dropped, so no group header is built below.
            if(groupSearchItemsList.size==0){
                searchSelectedCountTv?.visibility= View.GONE
                noItemsLayout?.visibility= View.VISIBLE
                itemsLayout?.visibility= View.GONE
                result.clear()
            }
            else{
                searchSelectedCountTv?.visibility= View.VISIBLE
                noItemsLayout?.visibility= View.GONE
                itemsLayout?.visibility= View.VISIBLE
            }
            for (element in groupSearchItemsList) {
                if (!result.contains(element.job_name)) {
                    result.add(element.job_name ?: "")
                }
            }
            hashMap.clear()
            titleArray.clear()

            var subTitleArray = java.util.ArrayList<PalletLineItemModel>()
            if ((groupSearchItemsList.size != 0) && result.size != 0) {

                // Only the first job name becomes the parent, so every pallet header and child
                // list below is keyed under it.
                val parentReference = result[0]
                val list = java.util.ArrayList<PalletLineItemModel>()
                if (!hashMap.containsKey(parentReference)) {
                    // The group header's key ends in "group" and has an empty child list, so it
                    // cannot collide with a parent-plus-pallet key.
                    hashMap["${parentReference}" + "group"] = list
                    titleArray.add(
                        PalletLineItemModel(
                            "${parentReference}" + "group",
                            "${titleArray.size}",
                            true,
                            "${parentReference}",
                            serviceOrder
                        )
                    )
                }

                var index = 0
                while (index < palletArray.size) {
                    subTitleArray = java.util.ArrayList()
                    // Captured before the pallet header is added, so it is that header's position
                    // in titleArray. After the group header, the first pallet with items gets "1",
                    // the next "2".
                    val subTitle = "${titleArray.size}"
                    var groupSubTotal = 0
                    var verifiedTotal = 0
                    for (element in groupSearchItemsList) {
                        if (element.pallet_number != null && element.pallet_number == palletArray[index]) {
                            subTitleArray.add(
                                PalletLineItemModel(title = "${parentReference}" + palletArray[index],
                                    tag = subTitle,
                                    lineItem = element,
                                    items_enabled = items_enabled,
                                    "${parentReference}",
                                    serviceOrder)
                            )
                            groupSubTotal += element.quantityToBeShown()
                            verifiedTotal += element.quantityToBeShown()
                            // Each entry is "pallet:code". For pallet "P1" and item number "123"
                            // it is "P1:123". Serial numbers are used instead when SKU scanning is
                            // enabled.
                            barcodesNumberList.add(
                                "${palletArray[index]}" + ":" +
                                        if (cacheData != null && cacheData!!.enable_sku_number_scan) element.serial_number else element.number
                            )
                        }
                    }
                    // Pallets with no matching search items get no header and no child list.
                    if (subTitleArray.size > 0) {
                        hashMap["${parentReference}" + "${palletArray[index]}"] = subTitleArray
                        titleArray.add(
                            PalletLineItemModel(
                                "${parentReference}" + "${palletArray[index]}",
                                subTitle,
                                null,
                                items_enabled,
                                subTitleArray.size, groupSubTotal,
                                verifiedTotal, "${parentReference}", serviceOrder
                            )
                        )
                    }
                    index++
                }
            }

        }else{
            var palletArray = getPalletArray()
            hashMap.clear()
            titleArray.clear()
            var itemArray = java.util.ArrayList<PalletLineItemModel>()

            // This count text is cleared again further down whenever there is no search text.
            searchSelectedCountTv?.text = "${serviceOrderItemsList?.size} items found"
            if(serviceOrderItemsList?.size==0){
                searchSelectedCountTv?.visibility= View.GONE
                noItemsLayout?.visibility= View.VISIBLE
                itemsLayout?.visibility= View.GONE
            }
            else{
                searchSelectedCountTv?.visibility= View.VISIBLE
                noItemsLayout?.visibility= View.GONE
                itemsLayout?.visibility= View.VISIBLE
            }

            var index: Int
            var pIdArr: MutableList<String> = java.util.ArrayList()
            val tempServiceItems = serviceOrderItemsList
            if (tempServiceItems != null) {
                for (palletIndex in palletArray.indices) {
                    // Each pallet gets its own child list in the adapter map
                    itemArray = java.util.ArrayList()
                    // Always equal to palletIndex; the header label is the pallet's position in
                    // palletArray.
                    index = palletIndex
                    var subTotal = 0
                    var verifiedTotal = 0
                    for (i in tempServiceItems.indices) {
                        if (serviceOrderItemsList?.get(i)?.pallet_number == palletArray[index]) {
                            itemArray.add(
                                PalletLineItemModel(palletArray[index],index.toString(),serviceOrderItemsList?.get(i), items_enabled, serviceOrder))
                            subTotal += serviceOrderItemsList?.get(i)?.quantityToBeShown() ?: 0
                            verifiedTotal += serviceOrderItemsList?.get(i)?.quantityToBeShown() ?: 0
                            barcodesNumberList.add(
                                "${palletArray[index]}" + ":" +
                                        if (cacheData != null && cacheData!!.enable_sku_number_scan) serviceOrderItemsList?.get(i)?.serial_number else serviceOrderItemsList?.get(i)?.number)
                        }
                    }
                    // Unlike the grouped branch, every pallet gets a header here, even one with
                    // zero items.
                    hashMap[palletArray[palletIndex]] = itemArray
                    titleArray.add(
                        PalletLineItemModel(
                            palletArray[index], index.toString(), null, items_enabled,
                            itemArray.size, subTotal, verifiedTotal, serviceOrder
                        )
                    )
                }
            }
        }

        if(searchText.isEmpty()){
            searchSelectedCountTv?.text = ""
        }
        // With no search text, expanded groups are first collapsed unless ignoreGroupCollapse is
        // set. searchListStatus then decides the final state: only groups whose string form maps
        // to true end up expanded.
        for (i in (0 until (expandableListAdapter?.getGroupCount() ?: 0))) {
            if(searchText.isEmpty()) {
                if (expandableListView != null && expandableListView!!.isGroupExpanded(i) && (ignoreGroupCollapse == false)) {
                    expandableListView?.collapseGroup(i)
                }
            }
            if (searchListStatus["${expandableListAdapter?.getGroup(i)}"] == true){
                expandableListView?.expandGroup(i)
            }
            else{
                expandableListView?.collapseGroup(i)
            }
        }
        // hashMap and titleArray were rebuilt in place, so the adapter is invalidated to redraw
        // from the current contents.
        expandableListAdapter?.notifyDataSetInvalidated()
    }

    private fun renderItems1() {
        try {
            barcodesNumberList = ArrayList()
            var titleEntries = ArrayList<String>()
            // This local list shadows the titleArray field, so the field is left untouched here.
            var titleArray = ArrayList<Any>()
            var result = java.util.ArrayList<String>()

            val serviceOrderItemsList = this.serviceOrderItemsList
            if (serviceOrderItemsList != null) {
                for (i in serviceOrderItemsList.indices) {
                    if (!result.contains(serviceOrderItemsList[i].job_name)) {
                        // orderNumber and jobName come from the first item of each new job name
                        // whose order_id matches, compared case-insensitively. A later matching
                        // job overwrites them.
                        if (serviceOrderItemsList[i].order_id.equals(order_id, ignoreCase = true)) {
                            orderNumber = "${serviceOrderItemsList[i].order_number}"
                            jobName = "${serviceOrderItemsList[i].job_name}"
                        }
                        // Items with a null job_name never become a header.
                        serviceOrderItemsList[i].job_name?.let { result.add(it) }
                    }
                }
            }

            // Each job name is followed by the items belonging to it
            for (pIdx in result.indices) {
                titleArray.add(result[pIdx])
                // barcodesNumberList mixes job names with item codes, in the same order as
                // titleArray.
                barcodesNumberList.add(result[pIdx])
                if (serviceOrderItemsList != null) {
                    var index = 0
                    while (index < serviceOrderItemsList.size) {
                        if (serviceOrderItemsList[index].job_name.equals(
                                result[pIdx],
                                ignoreCase = true
                            )
                        ) {
                            titleArray.add(serviceOrderItemsList[index])
                            if (cacheData != null && cacheData!!.enable_sku_number_scan) {
                                serviceOrderItemsList[index].serial_number?.let { barcodesNumberList.add(it) }
                            } else {
                                serviceOrderItemsList[index].number?.let { barcodesNumberList.add(it) }
                            }
                        }
                        index++
                    }
                }
            }
            setGroupOrderArray()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (ex: Exception) {
        }
    }

    private fun detailsButtonClicked() {
        toStartActivity("com.caldetia.servicemanager.service_order_detail")
    }

    private fun notesButtonClicked() {
        toStartActivity("com.caldetia.servicemanager.service_order_description")
    }

    private fun imagesButtonClicked() {
        toStartActivity("com.caldetia.servicemanager.service_order_images")
    }

    private fun paymentButtonClicked() {
        toStartActivity("com.caldetia.servicemanager.payment_list")
    }

    private fun toStartActivity(action: String) {
        // Does nothing when no order is loaded. Otherwise this screen finishes after starting the
        // next one, so it is not left behind it.
        if (serviceOrder != null) {
            val i = Intent(action)
            i.putExtra("order_id", serviceOrder?.id)
            startActivity(i)
            finish()
        }

    }

    fun backButtonClicked() {
        if (cacheData == null) {
            // Makes sure cacheData holds the shared instance before the screen closes.
            cacheData = CacheData.getInstance()
        }

        finish()
    }

    fun refreshButtonClicked() {
        loadData()
    }

    private fun badSessionLogout() {
        // Assumes the application object is a CacheData; any other application class makes this
        // cast throw.
        if ((this.applicationContext as CacheData).tabManager != null) {
            (this.applicationContext as CacheData).tabManager?.logout()
        }
    }

    private fun clearOldSignatureButtonClicked() {
        val dialog: Dialog =
            Dialog(this@ServiceOrderServicesScreen, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.double_button_dialog_with_close)
        // Together with the key listener below, which swallows BACK, only the dialog's own buttons
        // can close it.
        dialog.setCancelable(false)
        val yesBtn: Button = dialog.findViewById(R.id.positiveButton) as Button
        val noBtn: Button = dialog.findViewById(R.id.negativeButton) as Button
        val title: TextView = dialog.findViewById(R.id.titleTextView) as TextView
        val message: TextView =
            dialog.findViewById(R.id.messageTextView) as TextView
        val closeBtn: ImageButton = dialog.findViewById(R.id.close_btn) as ImageButton
        title.text = res?.getString(R.string.edit_line_items_dialog_title)
        message.text = res?.getString(R.string.edit_line_items_dialog_clear_message)
        yesBtn.setOnClickListener(View.OnClickListener {
            // Dismiss failures are ignored so that clearSignature still runs.
            try {
                dialog.dismiss()
            } catch (e: Exception) {
            }
            clearSignature()
        })
        noBtn.setOnClickListener(View.OnClickListener {
            try {
                dialog.dismiss()
            } catch (e: Exception) {
            }
        })
        closeBtn.setOnClickListener(View.OnClickListener {
            try {
                dialog.dismiss()
            } catch (e: Exception) {
            }
        })
        dialog.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                true
            } else false
        }
        try {
            // show can fail if the activity window is already gone; the failure is only logged.
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * clear the signature section
     */
    private fun clearSignature() {
        currentSignatureSection?.visibility = View.GONE

        acceptButton?.visibility = View.VISIBLE

        clearOldSignatureButton?.visibility = View.GONE

        //set up the accept button layout, with or without the scan button
        if (cacheData?.enableMobileBarcode == true) {
            scanButton?.visibility = View.VISIBLE
            // Accept button size depends on whether the scan button shares its row.
            val layoutParams = LinearLayout.LayoutParams(
                    resources.getDimension(R.dimen.line_btn_width).toInt(),
                    resources.getDimension(R.dimen.line_btn_height).toInt())
            layoutParams.gravity = Gravity.CENTER
            acceptButton?.layoutParams = layoutParams
        } else {
            val layoutParams = LinearLayout.LayoutParams(
                    resources.getDimension(R.dimen.line_btn_witoutscan_width).toInt(),
                    resources.getDimension(R.dimen.line_btn_witoutscan_height).toInt())
            layoutParams.gravity = Gravity.CENTER
            acceptButton?.layoutParams = layoutParams
        }

        if (cacheData?.routeStarted == true) {
            if (cacheData?.addLineItemEnable == true) {
                addLineItemButton?.visibility = View.VISIBLE
            }
            checkAllCheckbox?.visibility = View.VISIBLE
            selectallitemsText?.visibility = View.VISIBLE
            layout_check_addline?.visibility = View.VISIBLE
        }

        // Runs after the route check so this setting wins over the VISIBLE set above; INVISIBLE
        // still keeps their space in the layout.
        if (cacheData?.disableCheckAllItems == true) {
            checkAllCheckbox?.visibility = View.INVISIBLE
            checkAllTextView?.visibility = View.INVISIBLE
        }
        // Items are re-enabled and the empty signatureUrl saved before redrawing, so renderItems
        // sees the cleared state.
        items_enabled = true
        serviceOrder?.signatureUrl = ""
        serviceOrderManager?.save(serviceOrder)
        renderItems()
    }

    /**
     * destroy receiver when activity closes
     */
    override fun onDestroy() {
        super.onDestroy()
        // All calls share one try, so the first exception skips every call after it.
        try {
            customProgressDialog.stop()
            unregisterReceiver(imageReceiver)
            unregisterReceiver(sonimBroadcastReceiver)
            unregisterReceiver(zebraBroadcastReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The static handle is cleared here when it still points at this instance.
        if (serviceOrderServicesScreen === this) {
            serviceOrderServicesScreen = null
        }
    }

    /**
     * Counts String entries before pos, e.g. ["A", item, "B", item] with pos 3 gives 2. pos must
     * lie between 0 and list.size, or list[i] throws.
     */
    fun getPostionValue(list: ArrayList<Any>,
                        pos: Int): Int {
        var count = 0
        for (i in 0 until pos) {
            if (list[i] is String) {
                count += 1
            }
        }
        return count
    }

    /**
     * Returns the index of the first item whose item_id matches; with no match or an empty list it
     * returns 0, the same as a match on the first item.
     */
    fun getPositionByItemID(item_id: String?): Int {
        for (i in serviceOrderItemsList.indices) {
            if (serviceOrderItemsList[i].item_id == item_id) {
                return i
            }
        }
        return 0
    }
    /**
     * Handles a click on a pallet group checkbox: marks the matching line items as delivered
     * or not delivered, saves the order and records the edited quantities.
     */
    fun setPalletGroupCheckBoxOnClick(
        pallet_number: String,
        isChecked: Boolean,
        job_name: String,
        lineItem: ServiceOrderItems?
    ) {

        // When viewing a customer's previous order, the click changes nothing: no flags, no save
        // and no edit records.
        if (Utils.isCustomerPreviousOrder()) {
            return
        }

        // If the route has not started, the user is asked to start it and nothing is changed. When
        // cacheData is null this check is skipped and the click goes ahead.
        if (cacheData != null && !cacheData!!.routeStarted) {

            Utils.showRouteDialog(
                this,
                resources.getString(R.string.route_not_started_title),
                resources.getString(R.string.want_to_start_route),
                false,
                startRouteInterface
            )
            return
        }

        if (lineItem != null) {

            if (isChecked) {

                // Pallet numbers are compared case-sensitively, while "Canceled" is matched
                // ignoring case.
                if (lineItem.pallet_number.equals(pallet_number,false)) {

                    // A single item is marked delivered only if it is not yet delivered, its
                    // delivered quantity already equals quantityToBeShown() and it is not
                    // canceled.
                    if(!lineItem.delivered &&
                        (lineItem.deliveredQuantity == lineItem.quantityToBeShown()) &&
                        !lineItem.order_status.equals("Canceled",true)) {

                        // serviceOrderItemsList and serviceOrder.itemsWithoutDriverCode are read
                        // at the same index i, so they must be in the same order and
                        // itemsWithoutDriverCode must be at least as long.
                        for (i in serviceOrderItemsList?.indices ?: IntRange.EMPTY) {

                            if (lineItem.item_id == serviceOrder?.itemsWithoutDriverCode?.get(i)?.item_id) {

                                lineItem.delivered = true
                                lineItem.deliveredQuantity = serviceOrder?.itemsWithoutDriverCode?.get(i)?.quantityToBeShown() ?: 0
                                serviceOrder?.itemsWithoutDriverCode?.get(i)?.deliveredQuantity =
                                    lineItem.quantityToBeShown()
                                serviceOrder?.itemsWithoutDriverCode?.get(i)?.delivered = true

                                serviceOrderManager?.save(serviceOrder)

                                // The edit record stores quantityToBeShown() as the checked
                                // quantity and the delivered quantity. Return code and description
                                // are always blank here.
                                insertAndUpdateEditedLineItem(
                                    lineItem.item_id ?: "",
                                    serviceOrder?.itemsWithoutDriverCode?.get(i)?.quantityToBeShown().toString(), lineItem.deliveredQuantity.toString(), "", ""
                                )
                            }
                        }
                    }

                }

            }else {

                if (lineItem.pallet_number.equals(pallet_number,false)) {

                    if(!lineItem.order_status.equals("Canceled",true)) {

                        for (i in serviceOrderItemsList?.indices ?: IntRange.EMPTY) {

                            if (lineItem.item_id == serviceOrder?.itemsWithoutDriverCode?.get(i)?.item_id) {

                                serviceOrderItemsList?.get(i)?.delivered = false
                                serviceOrderItemsList?.get(i)?.deliveredQuantity = 0
                                serviceOrder?.itemsWithoutDriverCode?.get(i)?.deliveredQuantity = 0
                                serviceOrder?.itemsWithoutDriverCode?.get(i)?.delivered = false

                                // Unlike the checking path, which falls back to "", no edit record
                                // is written for an item with a null item_id.
                                serviceOrderItemsList?.get(i)?.item_id?.let { itemId ->
                                    insertAndUpdateEditedLineItem(
                                        itemId,
                                        serviceOrder?.itemsWithoutDriverCode?.get(i)?.quantityToBeShown().toString(), serviceOrderItemsList?.get(i)?.deliveredQuantity.toString(), "", ""
                                    )
                                }
                            }
                        }
                    }

                }

            }

        } else {

            var isOrdersValid = true

            if (isChecked) {

                if (serviceOrderItemsList != null && serviceOrderItemsList!!.size > 0) {

                    for (i in serviceOrderItemsList?.indices ?: IntRange.EMPTY) {

                        if (serviceOrderItemsList?.get(i)?.pallet_number.equals(pallet_number, false)) {

                            // With item master enabled, a non-canceled item whose form is not
                            // submitted is left unchanged and counted as invalid. The dialog at
                            // the end is shown once for all such items.
                            if(cacheData != null && cacheData!!.enableItemMaster && !serviceOrderItemsList?.get(i)?.order_status.equals("Canceled",true)) {
                                if(serviceOrderItemsList?.get(i) != null && !isFormSubmitted(serviceOrderItemsList!![i])) {
                                    isOrdersValid = false
                                    continue
                                }
                            }

                            // Items that are already delivered are skipped, so they get no save
                            // and no new edit record.
                            if (serviceOrderItemsList?.get(i)?.delivered == false) {

                                if(!serviceOrderItemsList?.get(i)?.order_status.equals("Canceled",true)) {

                                    serviceOrderItemsList?.get(i)?.delivered = true
                                    serviceOrderItemsList?.get(i)?.deliveredQuantity =
                                        serviceOrder?.itemsWithoutDriverCode?.get(i)?.quantityToBeShown() ?: 0
                                    serviceOrder?.itemsWithoutDriverCode?.get(i)?.deliveredQuantity =
                                        serviceOrderItemsList?.get(i)?.quantityToBeShown() ?: 0
                                    serviceOrder?.itemsWithoutDriverCode?.get(i)?.delivered = true

                                    // The order is saved once for each item that changes, not once
                                    // for the whole group.
                                    serviceOrderManager?.save(serviceOrder)

                                    insertAndUpdateEditedLineItem(
                                        serviceOrderItemsList?.get(i)?.item_id?:"",
                                        serviceOrder?.itemsWithoutDriverCode?.get(i)?.quantityToBeShown().toString(),
                                        serviceOrderItemsList?.get(i)?.deliveredQuantity.toString(),
                                        "",
                                        ""
                                    )
                                }
                            }
                        }
                    }

                    if(cacheData != null && cacheData!!.enableItemMaster && !isOrdersValid) {

                        displaySubmitMsgDialog()
                    }

                    // The items adapter is refreshed only when grouped sibling mode is off or
                    // cacheData is null.
                    if(cacheData == null || !cacheData!!.enbleGroupedSiblingApp) {
                        serviceOrderItemsAdapter?.notifyDataSetChanged()

                    }

                    // Checking the group ends here. A check on a null or empty list falls through
                    // to the clearing code below, which then only saves, clears check-all and
                    // refreshes.
                    return
                }

            }

            if (serviceOrderItemsList != null) {

                for (i in serviceOrderItemsList?.indices ?: IntRange.EMPTY) {

                    if (serviceOrderItemsList?.get(i)?.pallet_number.equals(pallet_number, false)) {

                        if(!serviceOrderItemsList?.get(i)?.order_status.equals("Canceled",true)) {

                            serviceOrderItemsList?.get(i)?.delivered = false
                            serviceOrderItemsList?.get(i)?.deliveredQuantity = 0
                            serviceOrder?.itemsWithoutDriverCode?.get(i)?.deliveredQuantity = 0
                            serviceOrder?.itemsWithoutDriverCode?.get(i)?.delivered = false

                            serviceOrderItemsList?.get(i)?.item_id?.let { itemId ->
                                insertAndUpdateEditedLineItem(
                                    itemId,
                                    serviceOrder?.itemsWithoutDriverCode?.get(i)?.quantityToBeShown().toString(), serviceOrderItemsList?.get(i)?.deliveredQuantity.toString(), "", ""
                                )
                            }

                        }
                    }
                }
            }

            // This path saves once, after every matching item has been cleared.
            serviceOrderManager?.save(serviceOrder)

            // The check-all box is cleared whenever this path runs, even if nothing matched.
            checkAllCheckbox?.isChecked = false
            expandableListAdapter?.notifyDataSetChanged()

            if(cacheData == null || !cacheData!!.enbleGroupedSiblingApp) {

                serviceOrderItemsList?.size

            }

        }
    }

    /**
     * Updates the stored edits of the given line item, or inserts a new edit when none exists yet.
     */
    fun insertAndUpdateEditedLineItem(
        item_id: String,
        qtytext: String, actualQtyText: String, returncode: String?, description: String
    ) {
        // Edits are looked up by line item id. If any exist, the method only updates and never
        // inserts.
        val lineItemEdits = ServiceOrderLineItemEditDataAccess.getEditedItemsByLineItemId(item_id)
        if (lineItemEdits.size > 0) {
            for (j in 0..lineItemEdits.size - 1 step 1) {
                // The id is matched ignoring case. Each matching edit is overwritten with the same
                // values, and if none match, nothing is written.
                if (item_id.equals(lineItemEdits.get(j).line_item_id, true)) {
                    val lineItemEdit = LineItemEditModel()
                    lineItemEdit.line_item_id = item_id
                    // order_id and order_number are null when serviceOrder is null.
                    lineItemEdit.order_id = serviceOrder?.id
                    lineItemEdit.order_number = serviceOrder?.number
                    lineItemEdit.checked_quantity = qtytext
                    lineItemEdit.delivered_quantity = actualQtyText
                    lineItemEdit.return_code = returncode
                    lineItemEdit.description = description
                    ServiceOrderLineItemEditDataAccess.updateId_LineItem(item_id, lineItemEdit)
                }
            }
        } else {
            val lineItemEdit = LineItemEditModel()
            lineItemEdit.line_item_id = item_id
            lineItemEdit.order_id = serviceOrder?.id
            lineItemEdit.order_number = serviceOrder?.number
            lineItemEdit.checked_quantity = qtytext
            lineItemEdit.delivered_quantity = actualQtyText
            lineItemEdit.return_code = returncode
            lineItemEdit.description = description
            ServiceOrderLineItemEditDataAccess.insertEditLineItem(lineItemEdit)
        }
    }

    // Builds the line item edit dialog, fills it from the selected order item, and wires its
    // buttons, quantity controls, notes field and advanced form actions.
    fun addNotesButtonClicked(context: Context, position: Int) {
        this.item_position = position
        val dialog = Dialog(context, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.lineitemsedit_new)
        dialog.setCancelable(true)
        val positiveButton = dialog.findViewById(R.id.positiveButton) as Button
        val negativeButton = dialog.findViewById(R.id.negativeButton) as Button
        val actualQtyText = dialog.findViewById(R.id.qtyText) as TextView
        val titleTextText = dialog.findViewById(R.id.descriptionText) as TextView
        val lineQty = dialog.findViewById(R.id.actualQtyText1) as EditText
        val shippedquantityLabel = dialog.findViewById(R.id.actualQtyLabel) as TextView
        this.notesEditText = dialog.findViewById(R.id.notesEditText) as EditText
        val increment = dialog.findViewById(R.id.increment_image) as FrameLayout
        val decrement = dialog.findViewById(R.id.decrement_image) as FrameLayout
        val cameraButton = dialog.findViewById(R.id.image_button) as Button
        val frameLayout = dialog.findViewById(R.id.imagesFrameLayout) as LinearLayout
        val formLayout = dialog.findViewById(R.id.edit_formLayout) as LinearLayout
        val notesLayout = dialog.findViewById(R.id.notes_layout) as LinearLayout
        val returnCodeErrorLayout = dialog.findViewById(R.id.error_returncode_layout) as LinearLayout
        val editFormButton = dialog.findViewById(R.id.editFormButton) as Button

        // ArrayList.get throws if position is outside the list, so callers must pass a valid
        // index.
        val serviceOrderItems = this.serviceOrderItemsList?.get(position)
        var formIdList = serviceOrderItems?.lineItemAdvancedFormsId
        val deliveredQuantity = serviceOrderItems?.deliveredQuantity?:0
        val oldReturnCode = serviceOrderItems?.returnCode?:""
        val enableItemScan = cacheData?.let { cacheData -> cacheData.enableItemMaster } ?: false
        // The form section appears only when item master is enabled and the item has at least one
        // form id.
        if(enableItemScan== true){
            if(!formIdList.isNullOrEmpty()){
                formLayout.visibility = View.VISIBLE
            }else
                formLayout.visibility = View.GONE
        }else{
            formLayout.visibility = View.GONE
        }

        val returnCodeSpinner = dialog.findViewById(R.id.returnCode) as Spinner
        val spinnerFrame = dialog.findViewById(R.id.spinnerframe) as FrameLayout
        val returnCodeTextView = dialog.findViewById(R.id.textviewSpinner) as TextView
        val returnCodeContainer = dialog.findViewById<View>(R.id.returnCodeContainer) as LinearLayout
        val scanLayout = dialog.findViewById(R.id.line_scan_layout) as LinearLayout
        scanLayout.setOnClickListener(LineItemScanClickListener(position))
        val scanButton = dialog.findViewById(R.id.scan_button) as Button
        scanButton.setOnClickListener(LineItemScanClickListener(position))

        if (cacheData?.enableItemScan == true) {
            scanLayout.visibility = View.VISIBLE
        }

        var closeButton = dialog.findViewById(R.id.close_btn) as ImageButton
        image_notification_text = dialog.findViewById(R.id.imagesToSendTxt)as TextView

        if(!formIdList.isNullOrEmpty() && formIdList.size>0){
            var edit_formName : String = if(formIdList.size>0) getAdvanceFormName(formIdList?.get(0).toString()) else ""
            editFormButton.setText(getString(R.string.required_form,edit_formName))
        }
        // Images are counted under item_id followed by description. This is the same key passed as
        // "item" to the camera, so new photos are reflected here.
        val noImages = hasImage(serviceOrderItems?.item_id.toString()+serviceOrderItems?.description,serviceOrder)
        if(noImages > 0){
            image_notification_text?.setVisibility(View.VISIBLE)
            image_notification_text?.setText(resources.getString(R.string.images_to_send,noImages))
        }else{
            image_notification_text?.setVisibility(View.GONE)
        }
        if(this.notesEditText != null && serviceOrderItems?.notes != null){
            // Stored notes use HTML line breaks. All three spellings are turned into newlines for
            // editing.
            val notes = serviceOrderItems?.notes?.replace(Regex("<br />"),"\n")?.replace(Regex("<br/>"),"\n")?.replace(Regex("<br>"),"\n")
            this.notesEditText?.setText(notes)
        }

        // A missing or empty return code shows the prompt. A stored code is shown in black.
        if(serviceOrderItems?.returnCode!=null){
            if(serviceOrderItems?.returnCode.toString().length>0){
                returnCodeTextView.setText(serviceOrderItems?.returnCode)
                returnCodeTextView.setTextColor(Color.parseColor("#000000"))
            }else{
                returnCodeTextView.setText(res?.getString(R.string.prompt_return))
            }
        }else{
            returnCodeTextView.setText(res?.getString(R.string.prompt_return))
        }
        actualQtyText.text = "" + serviceOrderItems?.quantityToBeShown()
        lineQty.setText("" + serviceOrderItems?.deliveredQuantity)
        lineQty.addTextChangedListener(AddNotesTextWatcher(lineQty,serviceOrderItems))
        titleTextText.text = "" + android.text.Html.fromHtml(serviceOrderItems?.description) + " "+ serviceOrderItems?.serial_number


        val returnCodeValues =(this.applicationContext as CacheData).returnCodeValues
        var vlen: Array<String>?=null
        // The return code section appears only when at least one code is configured.
        if (returnCodeValues == null || returnCodeValues.length==0) {
            returnCodeContainer.visibility = (View.GONE)
        }else {
            if (returnCodeValues.length > 0) {// set visible
                returnCodeContainer.visibility = (View.VISIBLE)
                var v = returnCodeValues
                val None = "None"
                // "None" is placed first so the selectable codes start at index 1. For example,
                // "A||B" becomes ["None", "A", "B"].
                v = "$None||$v"
                vlen = v.split("||").toTypedArray()
                spinnerFrame.setOnClickListener(ReturnCodeClickListener(this,returnCodeTextView,returnCodeSpinner,serviceOrderItems,returnCodeErrorLayout, returnCodeContainer, notesLayout))
            }
        }
        if(vlen!=null && serviceOrderItems?.hasReturnCode()==true){
            // A code that is not found in vlen leaves the text set above unchanged. A match sets
            // both the spinner position and the text from the same index.
            var whichIndex = vlen.indexOfFirst { s-> s == serviceOrderItems?.returnCode }
            if(whichIndex > -1){
                returnCodeSpinner.setSelection(whichIndex)
                returnCodeTextView.text = vlen.get(whichIndex)
            }
        }

        this.notesEditText?.onFocusChangeListener = View.OnFocusChangeListener { view, b ->

        }
        var formNameEdit : String = if((formIdList?.size ?: 0)>0) getAdvanceFormName(formIdList?.get(0).toString()) else ""
        formNameEdit = Utils.getFormNameWithPalletSku(formNameEdit,serviceOrderItems)
        editFormButton.setOnClickListener {
            if((formIdList?.size ?: 0) >= 0 && serviceOrderItems != null && !isFormSubmitted(serviceOrderItems)){
                this.advanceFormFlag = true
                val intent = Intent(this, AddAdvancedFormActivity::class.java)
                intent.putExtra("order_id", serviceOrderId)
                intent.putExtra("is_form_submitted", true)
                intent.putExtra("template_id", formIdList?.get(0).toString())
                intent.putExtra("line_item_id", serviceOrderItems?.item_id)
                intent.putExtra("template_name", formNameEdit)
                startActivity(intent)
            }else{
                if(!formIdList?.get(0).toString().isEmpty()){
                    // Loading a submitted form needs connectivity. Without it only a dialog is
                    // shown.
                    if (Utils.isInternetAvailable(this)) {
                        val getSubmittedId = getSubmittedForm_id(formIdList?.get(0).toString(),serviceOrderItems?.item_id)
                        FetchFormSubmittedData(serviceOrderId,getSubmittedId,formIdList?.get(0).toString(),serviceOrderItems?.item_id)
                    } else {
                        Utils.showDialog(this, resources.getString(R.string.connectivity_failure_header), resources.getString(R.string.connectivity_failure_message), "Ok")
                    }
                }else{
                    this.advanceFormFlag = true
                    val intent = Intent(this, AddAdvancedFormActivity::class.java)
                    intent.putExtra("order_id", serviceOrderId)
                    intent.putExtra("is_form_submitted", false)
                    intent.putExtra("line_item_id", serviceOrderItems?.item_id)
                    intent.putExtra("template_id", formIdList?.get(0).toString())
                    intent.putExtra("template_name", formNameEdit)
                    startActivity(intent)
                }
            }
        }


        positiveButton.setOnClickListener { v ->//updating quantity on Ok button is pressed
            var num = 0.0
            // Trimming with it <= ' ' strips spaces and control characters from both ends.
            val quantityVal = lineQty.text.toString().trim { it <= ' ' }
            if (quantityVal != null && !quantityVal.isEmpty()) {
                try {
                    num  = java.lang.Double.parseDouble(quantityVal)
                    // A zero quantity is rejected before anything on the item is changed. Text
                    // that fails to parse is not rejected; it continues as 0.0.
                    if(num == 0.0){
                        Utils.showDialog(this,null,resources.getString(R.string.quantitypopuperror),"OK")
                        return@setOnClickListener
                    }
                } catch (nfe: NumberFormatException) {
                    num  = 0.0
                }

            } else {
                Utils.showDialog(this,null,resources.getString(R.string.validquantity),"OK")
                return@setOnClickListener
            }
            // Return code validation also runs before any quantity is written, so a rejected
            // selection leaves the item as it was.
            val isReturnSelectionProper = Utils.isReturnSelectionProper(serviceOrderItems,returnCodeErrorLayout,notesLayout,returnCodeTextView,returnCodeContainer)
            if(!isReturnSelectionProper){
                return@setOnClickListener
            }
            // Math.round rounds halves up, so 2.5 is stored as 3. This must run before the copies
            // below so they carry the new quantity.
            serviceOrderItems?.deliveredQuantity = Math.round(num).toInt()
            val previousQuantity = serviceOrderItems?.delivered_quantity
            // delivered_quantity becomes 0 when the shown quantity is blank or "0". Otherwise it
            // becomes the full ordered quantity.
            if (actualQtyText.text.toString().equals("") || actualQtyText.text.toString().equals("0"))
                serviceOrderItems?.delivered_quantity = 0.0
            else
                serviceOrderItems?.delivered_quantity = serviceOrderItems?.quantity!!.toDouble()

            // Both copies are deep, so adding or adjusting them cannot change the item the dialog
            // is editing.
            var bundledLineItem = Utils.deepCopy<ServiceOrderItems>(serviceOrderItems)
            var deletedLineitem = Utils.deepCopy<ServiceOrderItems>(serviceOrderItems)
            // The copies above keep the newly entered quantity. The live item gets its
            // deliveredQuantity set back from delivered_quantity as it was before the overwrite at
            // 213, truncated to Int.
            serviceOrderItems?.deliveredQuantity = (previousQuantity?:0.0).toInt()

            cacheData = applicationContext as CacheData
            val serviceOrderDetails = Utils.getServiceContract((applicationContext as CacheData).serviceRuntimeData?.ServiceContractId)
            // The codes "NoIncrement", the literal string "null", a null code, or a missing order
            // or line list all take the plain update path in the else branch.
            if (serviceOrder != null &&cacheData?.quantityIncrementCode != null && !cacheData?.quantityIncrementCode?.equals("NoIncrement")!! && !cacheData?.quantityIncrementCode?.equals("null")!! && serviceOrder?.lineItems != null) {
                if (cacheData?.quantityIncrementCode?.equals("Bundle")!!) {
                    // A separate bundle line is added only when the entered quantity exceeds the
                    // runtime quantity. Otherwise the item is capped or set in the branches below.
                    if((bundledLineItem?.delivered_quantity )?:0.0 > Utils.deepCopy<ServiceOrderServicesActivity.LocalData>(cacheData?.serviceRuntimeData)?.quantity?:0.0) {
                        val max = serviceOrder?.lineItems?.maxBy { it.delivered_quantity }
                        // The new bundle number is one above the bundleNo of the line with the
                        // largest delivered_quantity. It falls back to 1 when that bundleNo is
                        // null, so the first new bundle is 2.
                        var maxSeq = max?.bundleNo?:1
                        bundledLineItem?.bundleNo = maxSeq + 1
                        serviceOrder?.lineItems?.add(bundledLineItem!!)

                        serviceOrder?.lineItems?.forEach {
                            if ((it.bundleNo?:0 == bundledLineItem?.bundleNo) && (serviceOrderItems?.item_id == it.item_id))  {
                                // The lines in the new bundle that share this item_id hold only
                                // the excess over the ordered quantity. For example, num 12
                                // against quantity 10 gives 2.
                                it.actual_quantity = num - serviceOrderItems?.quantity!!
                            }
                        }
                        onReturnCodeSelectionListener.getSelectedReturnCodeItem(bundledLineItem,returnCodeTextView.text.toString())
                        // The completed count drops by the copy's deliveredQuantity and is floored
                        // at 0. With 5 completed and 7 delivered it becomes 0. It is saved before
                        // the contract is updated.
                        var deletedCount = (this.cacheData?.serviceRuntimeData?.lineItemsCompleted?:0) - (deletedLineitem?.deliveredQuantity ?: 0)
                        if(deletedCount > 0)
                            (this.applicationContext as CacheData).serviceRuntimeData?.lineItemsCompleted = deletedCount
                        else
                            (this.applicationContext as CacheData).serviceRuntimeData?.lineItemsCompleted = 0
                        (this.applicationContext as CacheData).saveServiceRuntimeData()
                        Utils.updateServiceContract(serviceOrderDetails,serviceOrder,deletedLineitem, num)
                    }else if (serviceOrderItems?.delivered_quantity!! > (cacheData?.serviceRuntimeData?.quantity!!)) {
                        serviceOrderItems?.delivered_quantity = serviceOrderItems?.delivered_quantity!!
                        serviceOrderItems?.deliveredQuantity = serviceOrderItems?.quantity!!.toInt()
                    } else {
                        serviceOrderItems?.delivered_quantity = cacheData?.serviceRuntimeData?.quantity?:0.0
                        serviceOrderItems?.deliveredQuantity = (cacheData?.serviceRuntimeData?.quantity?:0.0).toInt()
                    }
                }else if(cacheData?.quantityIncrementCode?.equals("Tray")!!) {
                    if(serviceOrder?.lineItems!=null && (serviceOrder?.lineItems?.size!!>0)) {
                        for (m in serviceOrder?.lineItems?.indices!!) {
                            if (serviceOrder?.lineItems?.get(m)!!.name.equals(AppConstants.VENDOR_TRAY_ITEM_NAME)) {
                                 // The tray line is rebased on the quantity captured when the
                                 // dialog opened. With actual_quantity 10, an opening quantity of
                                 // 2 and num 5, the result is 10 - 2 + 5 = 13. Only the first tray
                                 // line is changed.
                                 serviceOrder?.lineItems?.get(m)!!.quantity = ((serviceOrder?.lineItems?.get(m)!!.actual_quantity - deliveredQuantity) + num).toInt()
                                break
                            }
                        }
                    }
                }
            }else{
                var deletedCount = (this.cacheData?.serviceRuntimeData?.lineItemsCompleted?:0) - (deletedLineitem?.deliveredQuantity ?: 0)
                if(deletedCount > 0)
                    (this.applicationContext as CacheData).serviceRuntimeData?.lineItemsCompleted = deletedCount
                else
                    (this.applicationContext as CacheData).serviceRuntimeData?.lineItemsCompleted = 0
                (this.applicationContext as CacheData).saveServiceRuntimeData()
                Utils.updateServiceContract(serviceOrderDetails,serviceOrder,deletedLineitem, num)
            }

            if (returnCodeSpinner != null) {
                var selectedIndex = returnCodeSpinner.selectedItemPosition
                // The spinner position is stored alongside the return code text.
                serviceOrderItems?.returnCodeIndex = selectedIndex
            }
            onReturnCodeSelectionListener.getSelectedReturnCodeItem(serviceOrderItems,returnCodeTextView.text.toString())
            try{
                if(cacheData?.quantityIncrementCode=="Bundle") {
                    notesEditText?.getText()?.clear()
                    notesEditText?.text?.clear()
                }
                // Any exception in this block is ignored, so dismissal and the list refresh still
                // run.
                serviceOrderItems?.notes = this.notesEditText!!.text.toString()
                // The notes are also copied to the row entries with the same item_id.
                serviceOrder?.lineItems?.forEach {
                    if (it.item_id == serviceOrderItems?.item_id)
                        it.notes = this.notesEditText!!.text.toString()
                }
            }catch (e:Exception){}

            try {
                dialog.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Invalidating the adapter redraws the list with the changed quantities and notes.
            expandableListAdapter?.notifyDataSetInvalidated()
        }
        negativeButton.setOnClickListener {
            // Increment and decrement write straight into the item, so cancelling restores the
            // quantity and return code captured when the dialog opened.
            serviceOrderItems?.deliveredQuantity = deliveredQuantity?:0
            serviceOrderItems?.returnCode = oldReturnCode
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(notesEditText?.windowToken, 0)
            try {
                dialog.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            expandableListAdapter?.notifyDataSetInvalidated()
        }
        closeButton.setOnClickListener {
            // Closing also restores the values captured at open, matching the cancel button.
            serviceOrderItems?.deliveredQuantity = deliveredQuantity?:0
            serviceOrderItems?.returnCode = oldReturnCode
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(notesEditText?.windowToken, 0)
            try {
                dialog.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            expandableListAdapter?.notifyDataSetInvalidated()
        }
        increment.setOnClickListener {
            try {
                // When quantityToBeShown() is 0, neither branch runs and the count is left
                // unchanged.
                if ((serviceOrderItems?.quantityToBeShown() ?: 0) > 0) {
                    if (serviceOrderItems != null) {
                        // Incrementing wraps within 0..quantityToBeShown(). With 5 shown, a
                        // delivered count of 5 becomes (5 + 1) % 6 = 0, so tapping past the
                        // maximum starts again from zero.
                        serviceOrderItems.deliveredQuantity =
                            ((serviceOrderItems.deliveredQuantity + 1) % (serviceOrderItems.quantityToBeShown() + 1))
                    }
                    lineQty.setText("" + serviceOrderItems?.deliveredQuantity)
                }

                if ((serviceOrderItems?.quantityToBeShown() ?: 0) < 0) {
                    if (serviceOrderItems != null) {
                        // For a negative shown quantity the count steps down and wraps back to 0.
                        // Kotlin's % keeps the sign of the dividend. With -3 shown the divisor is
                        // 4, so 0 becomes -1 and -3 becomes -4 % 4 = 0.
                        serviceOrderItems.deliveredQuantity =
                            ((serviceOrderItems.deliveredQuantity - 1) % (1 - serviceOrderItems.quantityToBeShown()))
                    }
                    lineQty.setText("" + serviceOrderItems?.deliveredQuantity)
                }

                val imm =
                    application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(notesEditText?.windowToken ?: null, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        decrement.setOnClickListener {
            try {
                if ((serviceOrderItems?.quantityToBeShown() ?: 0) > 0) {
                    // Decrementing by adding the shown quantity before taking the remainder keeps
                    // the result non-negative. With 5 shown, 3 becomes 8 % 6 = 2, and 0 wraps to 5
                    // % 6 = 5.
                    serviceOrderItems?.deliveredQuantity = ((serviceOrderItems?.quantityToBeShown()
                        ?: 0) + (serviceOrderItems?.deliveredQuantity ?: 0)) % ((serviceOrderItems?.quantityToBeShown()
                        ?: 0) + 1)
                    lineQty.setText("" + serviceOrderItems?.deliveredQuantity)
                }

                if ((serviceOrderItems?.quantityToBeShown() ?: 0) < 0) {
                    // This is the mirror of the positive case for negative quantities. With -3
                    // shown the divisor is -4, so 0 becomes -3, -3 becomes -6 % -4 = -2, and -1
                    // becomes -4 % -4 = 0.
                    serviceOrderItems?.deliveredQuantity = ((serviceOrderItems?.deliveredQuantity
                        ?: 0) + (serviceOrderItems?.quantityToBeShown() ?: 0)) % ((serviceOrderItems?.quantityToBeShown()
                        ?: 0) - 1)
                    lineQty.setText("" + serviceOrderItems?.deliveredQuantity)
                }
                val imm =
                    application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(notesEditText?.windowToken ?: null, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Returning false lets the EditText still handle the touch for focus and cursor placement.
        this.notesEditText?.setOnTouchListener(View.OnTouchListener { v, event ->
            this.notesEditText?.setCursorVisible(true)
            this.notesEditText?.setBackground(resources.getDrawable(R.drawable.edittext_shape))
            false
        })
        // This puts the caret after any existing notes.
        this.notesEditText?.getText()?.length?.let { this.notesEditText?.setSelection(it) }
        this.notesEditText?.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            var handled = false
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                this.notesEditText?.setCursorVisible(false)
                this.notesEditText?.setBackground(resources.getDrawable(R.drawable.lineitemeditbg1))
                val imm =
                    application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(notesEditText?.windowToken ?: null, 0)
                handled = true
            }
            // Only Done is consumed; other editor actions get default handling.
            handled
        })

        cameraButton.setOnClickListener { v ->
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(notesEditText?.windowToken, 0)
            val i = Intent("com.caldetia.servicemanager.camera_photo");
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("order_id", serviceOrder?.id)
            i.putExtra("lat", (applicationContext as CacheData).latestLat)
            // This key must match the one used for hasImage at the top of this method.
            i.putExtra("item", serviceOrderItems?.item_id.toString()+serviceOrderItems?.description)
            i.putExtra("signature_line_item","signature_line_item_image")
            i.putExtra("lon", (applicationContext as CacheData).latestLon)
            // Request code 0 identifies this camera result.
            startActivityForResult(i, 0)
        }
        frameLayout.setOnClickListener { v ->
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(notesEditText?.windowToken, 0)
            val i = Intent("com.caldetia.servicemanager.camera_photo")
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            i.putExtra("order_id", serviceOrder?.id)
            i.putExtra("lat", (applicationContext as CacheData).latestLat)
            i.putExtra("item", serviceOrderItems?.item_id.toString()+serviceOrderItems?.description)
            i.putExtra("signature_line_item","signature_line_item_image")
            i.putExtra("lon", (applicationContext as CacheData).latestLon)
            startActivityForResult(i, 0)
        }


        val window = dialog.window
        if (window != null) {
            // The keyboard stays hidden when the dialog opens, even though the notes field can
            // take focus.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }
        dialog.setOnKeyListener { arg0, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back is consumed, so the dialog can only be left through its buttons. This means
                // the restore logic on cancel and close always runs on those paths.
                return@setOnKeyListener true
            }
            false
        }
        try {
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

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
    private fun saveLineItemEdit(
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

    /**
     * Returns how many order images have exactly this title, or 0 when there is no order or no
     * image list.
     */
    fun hasImage(title: String): Int {
        var matchCount = 0
        if (null != serviceOrder && serviceOrder!!.images != null) {
            for (i in serviceOrder!!.images!!) {
                if (i.title == title) {
                    matchCount += 1
                }
            }
        }
        return matchCount
    }

    private fun formsButtonClicked() {

        if (null != serviceOrder) {
            // A null cache or a disabled flag falls back to the plain forms screen.
            if (cacheData?.enableAdvanceForms == true) {
                toStartActivity("com.caldetia.servicemanager.service_order_advanced_form_template")
            } else {
                toStartActivity("com.caldetia.servicemanager.service_order_forms")
            }
        }
    }

    private fun docsButtonClicked() {
        if (null != serviceOrder) {
            toStartActivity("com.caldetia.servicemanager.DocumentScreen")
        }
    }

    fun formsCount() {
        val formsCount: Int = serviceOrder?.forms?.size ?: 0

        val txt = findViewById<TextView>(R.id.formsCountText)

        // The badge is hidden when Utils says so. Counts above 20 show "20+" at 10sp, so 25 forms
        // display as "20+".
        if (!Utils.isFormsCountVisible(formsCount, application as CacheData)) {
            txt.visibility = View.GONE
        } else {
            txt.visibility = View.VISIBLE
            txt.text = formsCount.toString()
            txt.setBackgroundResource(R.drawable.count_bg)

            if (formsCount > 9) {
                txt.setBackgroundResource(R.drawable.count_bg)
                if (formsCount > 20) {
                    txt.textSize = 10.0f
                    txt.text = "20+"
                }
            }
        }
    }

    fun docsCount() {
        val formsCount: Int = serviceOrder?.docs?.size ?: 0

        val txt = findViewById<TextView>(R.id.docsCountText)
        // Same badge rules as formsCount, applied to the document count.
        if (!Utils.isDocsCountVisible(formsCount, application as CacheData)) {
            txt.visibility = View.GONE
        } else {
            txt.visibility = View.VISIBLE
            txt.text = formsCount.toString()
            txt.setBackgroundResource(R.drawable.count_bg)

            if (formsCount > 9) {
                txt.setBackgroundResource(R.drawable.count_bg)
                if (formsCount > 20) {
                    txt.textSize = 10.0f
                    txt.text = "20+"
                }
            }
        }
    }

    fun dial(
        textviewSpinner: TextView,
        returncode: Spinner,
        soItem: ServiceOrderItems?,
        errorReturnCodeLayout: LinearLayout,
        parentLayout: View,
        notesLayout: View
    ) {
        val selectedOne: String = textviewSpinner.text.toString()
        var selectedPos = -1
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.custom_dropdown_dialog_new)

        dialog.setCancelable(true)
        val lp = dialog.window?.attributes
        lp?.y = parentLayout.y.toInt()
        // The dialog is placed at the parent's y position and made 25dp wider than the parent.
        lp?.width = parentLayout.width + Utils.dpToPx(25)
        lp?.verticalMargin = -0.03f

        dialog.window?.attributes = lp

        val saveDialog = dialog.findViewById<Button>(R.id.status_dialog_btn_yes)
        val cancelDialog = dialog.findViewById<Button>(R.id.status_dialog_btn_no)
        val header = dialog.findViewById<TextView>(R.id.status_dialog_header_text)
        val listView = dialog.findViewById<ListView>(R.id.custom_dropdown_listViewId)
        header.text = res?.getString(R.string.prompt_return)

        val returnCodes = (applicationContext as CacheData).returnCodeValues
        // "None" is always prepended, so index 0 means no code. For example, "A||B" becomes
        // ["None", "A", "B"], and a row index is passed straight to the spinner's setSelection.
        val listItems = ("None||$returnCodes").split("||")
        val current = listItems.indexOf(textviewSpinner.text.toString().trim())
        // Text that matches no entry preselects "None" instead of leaving nothing selected.
        selectedPos = if (current == -1) {
            0
        } else {
            current
        }
        // Without a line item there is no adapter, so the list is empty and Save only closes the
        // dialog.
        val adapter = if (null == soItem) null else {
            DropDownAdapter(this, R.layout.custom_dropdown_dialog_row,
                listItems, selectedPos, returncode, soItem) {
                if ((it != -1)) {
                    errorReturnCodeLayout.visibility = View.GONE
                    textviewSpinner.text = listItems[it].trim()
                    textviewSpinner.setTextColor(Color.parseColor("#000000"))
                    returncode.setSelection(it)
                }
                dialog.cancel() // Dismiss
            }
        }

        listView.adapter = adapter
        //if button is clicked, close the custom dialog
        saveDialog.setOnClickListener {
            // Save applies a choice only when a row is selected; with nothing selected it just
            // closes.
            if (adapter == null || adapter.selectedItem != -1) {
                errorReturnCodeLayout.visibility = View.GONE
                if (adapter != null) {
                    textviewSpinner.text = listItems[adapter.selectedItem].trim()
                    textviewSpinner.setTextColor(Color.parseColor("#000000"))
                    returncode.setSelection(adapter.selectedItem)
                }
            }
            dialog.cancel()
        }

        cancelDialog.setOnClickListener {
            dialog.cancel()
        }

        //for back button functionality
        dialog.setOnKeyListener { _, keyCode, _ ->
            keyCode == KeyEvent.KEYCODE_BACK
        }
        // show() can throw when the activity window is no longer valid; the error is logged
        // instead of crashing.
        try {
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun lineItemValidation(): Boolean {
        var ret = true
        val returnCodeValues = (this.applicationContext as CacheData).returnCodeValues

        for (index in serviceOrderItemsList?.indices ?: IntRange.EMPTY) {
            val lineItem = serviceOrderItemsList?.get(index)
            // Items are skipped when their shown quantity equals the delivered quantity, is zero,
            // or the status is "Canceled" in any letter case; only the remaining items need a
            // return code or a picture.
            val isItemCanceled = lineItem?.order_status.equals("Canceled", true)
            if (
                (lineItem?.quantityToBeShown() == lineItem?.deliveredQuantity
                        || (lineItem?.quantityToBeShown() == 0))
                || isItemCanceled
            ) {
                continue
            }
            // When return codes are configured, a non-empty code other than the prompt text or
            // "None" is required, and a picture may then also be required. Without configured
            // codes, only the picture rule applies.
            if (!returnCodeValues.isNullOrEmpty()) {
                val returnCodeLength = lineItem?.returnCode?.length ?: 0
                if (returnCodeLength > 0) {
                    if (lineItem?.returnCode.equals(
                            res?.getString(R.string.prompt_return), true) ||
                        lineItem?.returnCode.equals("None", true)
                    ) {
                        Utils.showErrorMessage(
                            this,
                            res?.getString(R.string.missing_return_code),
                            res?.getString(R.string.please_select_return_code)
                        )
                        ret = false
                        // Validation stops at the first failing item, so only one error message is
                        // ever shown. An empty or null list passes.
                        break
                    } else {
                        //checking whether images are present for items for which have been returned.
                        val imageCount = hasImage(lineItem?.item_id + lineItem?.description, serviceOrder)
                        if (cacheData?.picturesForUndeliveredItems == true) {
                            if (imageCount == 0) {
                                Utils.showErrorMessage(
                                    this,
                                    "",
                                    res?.getString(R.string.please_take_image)
                                )
                                ret = false
                                break
                            }
                        }
                    }
                } else {
                    Utils.showErrorMessage(
                        this,
                        res?.getString(R.string.missing_return_code),
                        res?.getString(R.string.please_select_return_code)
                    )
                    ret = false
                    break
                }
            } else { //checking whether images are present for items for which return code is not in preference
                val imageCount = hasImage(lineItem?.item_id +  lineItem?.description, serviceOrder)

                if (cacheData?.picturesForUndeliveredItems == true) {
                    if (imageCount == 0) {
                        Utils.showErrorMessage(
                            this,
                            "",
                            res?.getString(R.string.please_take_image)
                        )
                        ret = false
                        break
                    }
                }
            }
        }
        return ret

    }

    /**
     * An item passes when it needs no forms or has a zero shown quantity. Otherwise every required
     * form id must be found for this line item in the local buffer, in the order's saved forms, or
     * as an already submitted form.
     */
    private fun isFormSubmitted(lineItem: ServiceOrderItems): Boolean {
        if ((lineItem.quantityToBeShown() == 0)) return true
        val lineItemAdvancedFormsId = lineItem.lineItemAdvancedFormsId
        val finalFormList = ArrayList<Int>()

        // Concatenating with "" gives a non-null String; a null id becomes the text "null".
        val tmpList = AdvanceFormBufferDataAccess.getByOrderId(serviceOrderId + "")

        if (lineItemAdvancedFormsId.size == 0) return true


        val saveForms: List<AdvanceFormModel> = serviceOrder?.advanceForms?.let {
            it
        } ?: kotlin.run { arrayListOf() }
        for (formId in lineItemAdvancedFormsId) {
            var formFound = false
            for (advanceFormModel in tmpList) {
                if (advanceFormModel.form_id == formId.toString() && advanceFormModel.line_item_id.equals(
                        lineItem.item_id
                    )
                ) {
                    if (!finalFormList.contains(formId)) {
                        finalFormList.add(formId)
                    }
                    formFound = true
                }
            }

            for (advanceFormModel in saveForms) {
                if (advanceFormModel.form_id == formId.toString() && advanceFormModel.line_item_id.equals(
                        lineItem.item_id
                    )
                ) {
                    if (!finalFormList.contains(formId)) {
                        finalFormList.add(formId)
                    }
                    formFound = true
                }
            }

            if (!formFound) {
                val submittedForm_id = getSubmittedForm_id(formId.toString(), lineItem.item_id)
                val isFormSubmitted = submittedForm_id.isNotEmpty()
                if (isFormSubmitted) finalFormList.add(formId)
            }
        }

        // Passes only when the count of found ids equals the count of required ids.
        return lineItemAdvancedFormsId.size == finalFormList.size
    }

    /**
     * Unlike the line-item check, this matches a form id for any line item. It checks the order's
     * saved forms first, then the local buffer, then submitted forms.
     */
    private fun isOrderFormSubmitted(formId: String?): Boolean {
        val advanceFormsId = formId
        val saveForms: List<AdvanceFormModel> = serviceOrder?.advanceForms?.let {
            it
        } ?: kotlin.run { arrayListOf() }
        for (advanceFormModel in saveForms) {
            if (advanceFormsId == advanceFormModel.form_id) {
                return true
            }
        }
        val tmpSubmittedForms =
            AdvanceFormBufferDataAccess.getByOrderId(serviceOrderId + "")

        for (advanceFormModel in tmpSubmittedForms) {
            if (advanceFormsId == advanceFormModel.form_id) {
                return true
            }
        }
        return getSubmittedForm_id(advanceFormsId, null).isNotEmpty()
    }

    fun displayScanNotFoundDialog() {
        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.double_button_dialog_with_close)
        // Not cancelable, and the close button is hidden, so OK is the only way out.
        dialog.setCancelable(false)

        val positiveButton = dialog.findViewById<Button>(R.id.positiveButton)
        val negativeButton = dialog.findViewById<Button>(R.id.negativeButton)
        val title = dialog.findViewById<TextView>(R.id.titleTextView)
        val message = dialog.findViewById<TextView>(R.id.messageTextView)
        val closeBtn = dialog.findViewById<ImageButton>(R.id.close_btn)
        title.text = "${serviceOrder?.jobName} - ${serviceOrder?.serviceOrderType}"
        closeBtn.visibility = View.GONE
        val handler = Handler()
        closeBtn.setOnClickListener {
            initiateScan()
            handler.postDelayed({
                dialog.cancel()
            }, 100)
        }

        message.text = "${getString(R.string.item_not_found)} ${serviceOrder?.number}"

        // Removing the listener after the first tap stops repeated taps from queuing more delayed
        // scans.
        positiveButton.setOnClickListener {
            handler.postDelayed({
                dialog.cancel()
                initiateScan()
            }, 100)
            it.setOnClickListener(null)
        }

        positiveButton.text = res?.getString(R.string.ok_text)

        negativeButton.visibility = View.GONE

        try {
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    fun displayScanMultipleFoundDialog() {

        var dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.double_button_dialog_with_close)
        // The dialog can't be cancelled and the close button is hidden, so OK is the only way out,
        // and it always restarts the scan.
        dialog.setCancelable(false)

        val mPositiveBtn: Button = dialog.findViewById(R.id.positiveButton)
        val mNegativeBtn: Button = dialog.findViewById(R.id.negativeButton)
        val titleTxt: TextView = dialog.findViewById(R.id.titleTextView)
        val messageTxt: TextView = dialog.findViewById(R.id.messageTextView)
        val closeTxt: ImageButton = dialog.findViewById(R.id.close_btn)

        titleTxt.text = getString(R.string.scan_item_multiple_title)

        closeTxt.visibility = View.GONE
        val handler = Handler()
        closeTxt.setOnClickListener {
            initiateScan()
            // The scan starts first and the dialog is cancelled 100 ms later, not before.
            handler.postDelayed(Runnable {
                dialog.cancel()
            }, 100)
        }

        val msg = getString(R.string.scan_item_multiple_msg)
        messageTxt.text = msg
        mPositiveBtn.setOnClickListener {
            initiateScan()
            handler.postDelayed(Runnable {
                // The cancel runs 100 ms later, after the dialog may already be gone, so its
                // exception is only logged.
                try{
                    dialog.cancel()
                }catch (ex:Exception){
                    ex.printStackTrace()
                }
            }, 100)


        }
        mPositiveBtn.text = res?.getString(R.string.ok_text)
        mNegativeBtn.visibility = View.GONE

        try {
            dialog.show()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
    fun displayScanFormDialog(item: ServiceOrderItems) {
        var dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.double_button_dialog_with_close)
        // Not cancellable, so every way out goes through a handler that restarts the scan.
        dialog.setCancelable(false)

        val mPositiveBtn: Button = dialog.findViewById(R.id.positiveButton)
        val mNegativeBtn: Button = dialog.findViewById(R.id.negativeButton)
        val titleTxt: TextView = dialog.findViewById(R.id.titleTextView)
        val messageTxt: TextView = dialog.findViewById(R.id.messageTextView)
        val closeTxt: ImageButton = dialog.findViewById(R.id.close_btn)

        titleTxt.text = "${serviceOrder?.jobName} - ${serviceOrder?.getServiceOrderType()}"

        val handler = Handler()
        closeTxt.setOnClickListener {
            initiateScan()
            handler.postDelayed(Runnable {
                dialog.cancel()
            }, 100)
        }
        // Html.fromHtml turns the description's markup into plain text before the number, pallet
        // and serial parts are added.
        var htmlString = "${Html.fromHtml(item.description)}"

        if (item.numberString().length > 0) {
            htmlString = "$htmlString - ${item.numberString()}"
        }
        // Parsed as (length ?: 0) > 0, so a null pallet number counts as empty. Example:
        // description "Pump", number "12", pallet "P1", serial "S9" gives "Pump - 12 - P1:S9";
        // with no pallet it gives "Pump - 12 - S9".
        if (item.pallet_number?.length ?: 0 > 0) {
            htmlString = "$htmlString - ${item.pallet_number}"
            if (item.serial_number?.length ?: 0 > 0) {
                htmlString = "$htmlString:${item.serial_number}"
            }
        } else {
            if (item.serial_number?.length ?: 0 > 0) {
                htmlString = "$htmlString - ${item.serial_number}"
            }
        }

        val lineItemAdvancedFormsId = item.getLineItemAdvancedFormsId()

        // Only the first advanced form id is named; with no ids the message gets an empty form
        // name.
        val formName =
            if ((lineItemAdvancedFormsId?.size ?: 0) > 0) getAdvanceFormName("${lineItemAdvancedFormsId?.get(0)}") else ""

        val msg = getString(R.string.advanced_form_required, "$htmlString", formName)
        messageTxt.text = msg

        mPositiveBtn.setOnClickListener {
            initiateScan()
            handler.postDelayed(Runnable {
                dialog.cancel()
            }, 100)
        }
        mPositiveBtn.text = res?.getString(R.string.ok_text)
        mNegativeBtn.visibility = View.GONE

        mNegativeBtn.setOnClickListener {
            initiateScan()
            handler.postDelayed(Runnable {
                dialog.cancel()
            }, 100)
        }

        try {
            dialog.show()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }


    fun displayFormDialog(item: ServiceOrderItems) {
        var dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.double_button_dialog_with_close)
        dialog.setCancelable(true)

        val mPositiveBtn: Button = dialog.findViewById(R.id.positiveButton)
        val mNegativeBtn: Button = dialog.findViewById(R.id.negativeButton)
        val titleTxt: TextView = dialog.findViewById(R.id.titleTextView)
        val messageTxt: TextView = dialog.findViewById(R.id.messageTextView)
        val closeTxt: ImageButton = dialog.findViewById(R.id.close_btn)

        titleTxt.text = "${serviceOrder?.jobName} - ${serviceOrder?.getServiceOrderType()}"
        closeTxt.setOnClickListener {
            dialog.cancel()
        }

        var htmlString = "${Html.fromHtml(item.description)}"

        if (item.numberString().length > 0) {
            htmlString = "$htmlString - ${item.numberString()}"
        }


        if (item.pallet_number?.length ?: 0 > 0) {
            htmlString = "$htmlString - ${item.pallet_number}"
            if (item.serial_number?.length ?: 0 > 0) {
                htmlString = "$htmlString:${item.serial_number}"
            }
        } else {
            if (item.serial_number?.length ?: 0 > 0) {
                htmlString = "$htmlString - ${item.serial_number}"
            }
        }

        val formIds = item.getLineItemAdvancedFormsId()
        val notSubmittedAdvancedFormsId =
            getNotSubmittedAdvancedFormsId(formIds, item.item_id)

        val msgText = item.getFormNames(advanceFormTemplates, notSubmittedAdvancedFormsId)

        val msg = getString(R.string.advanced_form_required, "$htmlString", "$msgText")
        messageTxt.text = msg
        messageTxt.textAlignment = View.TEXT_ALIGNMENT_VIEW_START

        val formIdIndex = if (notSubmittedAdvancedFormsId.size > 0) {
            notSubmittedAdvancedFormsId[0]
        } else {
            formIds?.get(0)
        }
        var advanceFormName = getAdvanceFormName("$formIdIndex")
        val formName = Utils.getFormNameWithPalletSku(advanceFormName, item)
        mPositiveBtn.setOnClickListener {
            // Set before the form screen starts; the flag stays true after this dialog closes.
            advanceFormFlag = true
            dialog.cancel()
            val intent = Intent(
                this,
                AddAdvancedFormActivity::class.java
            )
            intent.putExtra("order_id", serviceOrderId)
            intent.putExtra("is_form_submitted", false)
            intent.putExtra("line_item_id", item.item_id)
            intent.putExtra(
                "template_id",
                "${if (notSubmittedAdvancedFormsId.size > 0) {
                    notSubmittedAdvancedFormsId[0]
                } else {
                    formIds?.get(0)
                }}")
            intent.putExtra("template_name", "$formName")
            startActivity(intent)

        }
        mPositiveBtn.text = res?.getString(R.string.ok_text)
        mNegativeBtn.visibility = View.GONE

        mNegativeBtn.setOnClickListener {
            dialog.cancel()
        }
        //Disable back button while default dialog show
        dialog.setOnKeyListener { p0, p1, p2 -> true }

        // Show the dialog after a short delay
        Handler().postDelayed(Runnable {
            dialog.show()
        }, 100)
    }
    /**
     * Keeps the order of formIds, so index 0 of the result is the earliest unsubmitted form. An
     * empty formIds gives an empty list.
     */
    fun getNotSubmittedAdvancedFormsId(
        formIds: ArrayList<Int>,
        line_id: String?
    ): ArrayList<Int> {
        var list = ArrayList<Int>()
        for (formId in formIds) {
            if (!isFormSubmitted(formId.toString(), line_id)) {
                list.add(formId)
            }
        }
        return list
    }

    /**
     * The order's own forms are checked first, then forms still in the local buffer for this
     * order, then getSubmittedForm_id. The first two match on form id alone, so a form submitted
     * for any line counts for every line; only the last check uses line_id.
     */
    private fun isFormSubmitted(formId: String, line_id: String?): Boolean {
        var advanceForms = serviceOrder?.advanceForms ?: arrayListOf()
        for (advanceForm in advanceForms) {
            if (formId == advanceForm.getForm_id()) {
                return true
            }
        }
        var advanceBufferForms =
            AdvanceFormBufferDataAccess.getByOrderId("$serviceOrderId")
        for (advanceBufferForm in advanceBufferForms) {
            if (formId == advanceBufferForm.getForm_id()) {
                return true
            }
        }
        val line_ids = getSubmittedForm_id(formId, line_id)
        return line_ids.length > 0
    }

    fun displayOrderFormDialog(list: List<Int>) {
        var dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.double_button_dialog_with_close)
        dialog.setCancelable(true)

        val mPositiveBtn: Button = dialog.findViewById(R.id.positiveButton)
        val mNegativeBtn: Button = dialog.findViewById(R.id.negativeButton)
        val titleTxt: TextView = dialog.findViewById(R.id.titleTextView)
        val messageTxt: TextView = dialog.findViewById(R.id.messageTextView)
        val closeTxt: ImageButton = dialog.findViewById(R.id.close_btn)

        titleTxt.text = "${serviceOrder?.jobName} - ${serviceOrder?.getServiceOrderType()?.uppercase()}"
        closeTxt.setOnClickListener {
            dialog.cancel()
        }
        // Each form name goes on its own bullet line, e.g. ids [3, 7] give "\n• <name of 3>\n•
        // <name of 7>".
        var desc = ""
        for (formId in list) {
            desc += "\n" + "\u2022 " + Utils.getAdvanceFormName(formId.toString(), serviceOrderManager)
        }
        val msg = getString(R.string.order_advanced_form_required, "${desc.removeSuffix(" , ")}")
        messageTxt.text = msg
        messageTxt.textAlignment = View.TEXT_ALIGNMENT_VIEW_START

        mPositiveBtn.setOnClickListener {
            // The order is saved before the form screen starts.
            serviceOrderManager?.save(serviceOrder)
            advanceFormFlag = true
            dialog.cancel()
            val intent = Intent(
                this,
                AddAdvancedFormActivity::class.java
            )
            intent.putExtra("order_id", serviceOrderId)
            intent.putExtra("is_form_submitted", false)
            intent.putExtra("order_level", true)
            // The list must not be empty; only its first form is opened, and the rest are just
            // listed in the message.
            intent.putExtra("template_id", "${list[0]}")
            startActivity(intent)

        }
        mPositiveBtn.text = res?.getString(R.string.ok_text)
        mNegativeBtn.visibility = View.GONE

        mNegativeBtn.setOnClickListener {
            dialog.cancel()
        }
        //Disable back button while default dialog show
        dialog.setOnKeyListener { p0, p1, p2 -> true }

        // Show the dialog after a short delay
        Handler().postDelayed(Runnable {
            dialog.show()
        }, 100)
    }

    /**
     * Informational only: every button and the close icon just cancel the dialog.
     */
    fun displaySubmitMsgDialog() {
        var dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.double_button_dialog_with_close)
        dialog.setCancelable(true)

        val mPositiveBtn: Button = dialog.findViewById(R.id.positiveButton)
        val mNegativeBtn: Button = dialog.findViewById(R.id.negativeButton)
        val titleTxt: TextView = dialog.findViewById(R.id.titleTextView)
        val messageTxt: TextView = dialog.findViewById(R.id.messageTextView)
        val closeTxt: ImageButton = dialog.findViewById(R.id.close_btn)

        titleTxt.text = ""

        closeTxt.setOnClickListener {
            dialog.cancel()
        }

        val msg = res?.getString(R.string.submit_advance_form)
        messageTxt.text = msg
        mPositiveBtn.setOnClickListener {
            dialog.cancel()
        }

        mPositiveBtn.text = res?.getString(R.string.ok_text)
        mNegativeBtn.visibility = View.GONE

        mNegativeBtn.setOnClickListener {
            dialog.cancel()
        }
        //Disable back button while default dialog show
        dialog.setOnKeyListener { p0, p1, p2 -> true }


        try {
            dialog.show()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Reads the templates from the database on every call. Returns "" when there is no manager, no
     * template has this id, or the template has no name.
     */
    fun getAdvanceFormName(form_id: String): String {
        var forms: ArrayList<AdvanceFormModel>? =
            serviceOrderManager?.fetchAdvancedFormTemplatesFromDb()
        forms?.let {
            for (form in forms) {
                if (form.getForm_id() == form_id) {
                    return form.getForm_name() ?: ""
                }
            }
        }
        return ""
    }

    /**
     * Returns true when the order is null or has no custom fields. Stops at the first field that
     * fails, shows one error naming it and returns false.
     */
    fun checkDataForRequiredCustomField(): Boolean {
        var isAllRequiredDataAdded = true
        serviceOrder?.getCombinedCustomFieldArrayList()?.forEach {
            // The required flag is compared to "true" ignoring case, so "TRUE" also marks a field
            // required.
            if (it.getRequired().equals("true", true)) {
                System.out.println(
                    "**********Text :" + it.getField_name() + " getValue :" + it.getValue())
                // A value counts as filled only when it is non-empty and not the dropdown prompt
                // text, compared ignoring case; a dropdown left on its prompt fails.
                if (it.getValue()?.length ?: 0 > 0 && !it.getValue().equals(res?.getString(R.string.customFields_dropdownprompt), true)) {
                    isAllRequiredDataAdded = true
                } else {
                    isAllRequiredDataAdded = false
                    System.out.println("*************Custom filed Name :" + it.getField_name())
                    System.out.println("**********Value :" + it.getValue())

                    Utils.showErrorMessage(
                        this, res?.getString(R.string.custom_filed_miss), res?.getString(R.string.pls_add) + " " + it.getField_name()
                    )
                    return isAllRequiredDataAdded
                }
            }else if (it.getField_name().equals("Contact-free", true)){
                if (it.getValue()?.length ?: 0 > 0 && !it.getValue().equals(res?.getString(R.string.customFields_dropdownprompt), true)) {
                    isAllRequiredDataAdded = true
                } else {
                    isAllRequiredDataAdded = false
                    System.out.println("*************Custom filed Name :" + it.getField_name())
                    System.out.println("**********Value :" + it.getValue())

                    Utils.showErrorMessage(
                        this, res?.getString(R.string.custom_filed_miss), res?.getString(R.string.pls_add) + " " + it.getField_name()
                    )
                    return isAllRequiredDataAdded
                }
            }
        }
        return isAllRequiredDataAdded
    }

    /**
     * Returns false at the first required field that is empty or still shows the dropdown prompt.
     * A value equal to the prompt (ignoring case) counts as unset. The "Contact-free" field is
     * held to the same rule even when it is not marked required. A null field list passes.
     */
    fun isCheckDataForRequiredCustomField(): Boolean {
        val combinedCustomFieldArrayList = serviceOrder?.combinedCustomFieldArrayList
        if (combinedCustomFieldArrayList != null) {
            for (i in combinedCustomFieldArrayList.indices) {
                val fields: CombinedCustomFields? = combinedCustomFieldArrayList?.get(i)
                // A null or non-"true" required flag sends the field to the Contact-free check
                // instead.
                if (fields?.required.equals("true", ignoreCase = true)) {
                    println("**********Text :" + fields?.field_name + " getValue :" + fields?.value)
                    if ((fields?.value?.length ?: 0) > 0
                        && !fields?.value.equals(res?.getString(R.string.customFields_dropdownprompt), ignoreCase = true)
                    ) {
                        continue
                    } else {
                        println("*************Custom filed Name :" + fields?.field_name)
                        println("**********Value :" + fields?.value)
                        return false
                    }
                } else {
                    //Checking data for Contact-free attribute
                    if (fields?.field_name.equals(
                            "Contact-free",
                            ignoreCase = true
                        )
                    ) {
                        if ((fields?.value?.length ?: 0) > 0
                            && !fields?.value.equals(res?.getString(R.string.customFields_dropdownprompt), ignoreCase = true)
                        ) {
                            continue
                        } else {
                            println("*************Custom filed Name :" + fields?.field_name)
                            println("**********Value :" + fields?.value)
                            return false
                        }
                    }

                }
            }
        }
        return true
    }

    /**
     * Only the first "Contact-free" field decides the result. It is true only when its trimmed
     * value is "yes" in any case. With no such field or no field list, the result is false.
     */
    fun checkContactLessRequiredCustomField(): Boolean {
        val combinedCustomFieldArrayList = serviceOrder?.combinedCustomFieldArrayList
        if (combinedCustomFieldArrayList != null) {
            for (i in combinedCustomFieldArrayList.indices) {
                val fields: CombinedCustomFields = combinedCustomFieldArrayList[i]
                //Checking data for Contact-free attribute
                if (fields.field_name.equals(
                        "Contact-free",
                        ignoreCase = true
                    )
                ) {
                    println("**********Text :" + fields.field_name + " getValue :" + fields.value)
                    // The trim drops spaces and control characters, so " Yes\n" still counts as
                    // "yes".
                    val value = fields.value?.trim { it <= ' ' }
                    return if ((value?.length ?: 0) > 0
                        && value.equals("yes", ignoreCase = true)
                    ) {
                        true
                    } else {
                        false
                    }
                }
            }
        }
        return false
    }


    /**
     * Returns the titles of required templates that have no form in the order. A template with a
     * matching form is skipped by the labelled continue. If the template list is null, the result
     * is empty.
     */
    fun getRequiredFormsName(): List<String> {
        val list = ArrayList<String>()
        val formTemplateList: ArrayList<FormTemplate>? =
            serviceOrderManager?.fetchFormTemplatesFromDb()

        if (formTemplateList != null) {
            templates@ for (i in formTemplateList.indices) {
                if (formTemplateList[i].isRequired) {
                    // A required template counts as filled when the order already holds a form for it
                    val forms = serviceOrder?.forms
                    if (forms != null) {
                        for (j in forms.indices) {
                            if (serviceOrder?.forms?.get(j)?.formTemplateId == formTemplateList[i].formTemplateId) {
                                // Skips the add below for this template, because one matching form
                                // is enough.
                                continue@templates
                            }
                        }
                    }
                    list.add(formTemplateList[i].title ?: "")
                }
            }
        }
        return list
    }


    /**
     * The order's own advance forms are checked before the buffered ones. A match needs both the
     * form id and the line item id to be equal.
     */
    private fun checkFormSubmitted(
        lineItem: ServiceOrderItems,
        lineItemId: String?,
        formId: String?,
    ): Boolean {
        lineItem.getLineItemAdvancedFormsId()

        //check in the service order's advance forms
        val advanceForms = serviceOrder?.advanceForms
        if (advanceForms != null) {
            for (model: AdvanceFormModel in advanceForms) {
                if (formId == model.form_id
                    && lineItemId == model.line_item_id
                ) {
                    return true
                }
            }
        }

        //check in buffer list
        val modelList =
            AdvanceFormBufferDataAccess.getByOrderId("" + serviceOrderId)
        for (model in modelList) {
            if (formId == model.form_id
                && lineItemId == model.line_item_id
            ) {
                return true
            }
        }
        return false
    }

    /**
     * The first submitted id that matches wins. The template id is compared ignoring case. When
     * line_id is null, any line item of that template matches. If nothing matches, or the match
     * has no id, the result is an empty string.
     */
    private fun getSubmittedForm_id(
        form_id: String?,
        line_id: String?,
    ): String {
        if ((serviceOrder?.advance_submitted_forms_ids?.size ?: 0) > 0) {
            val submittedFormIds = serviceOrder?.advance_submitted_forms_ids
            if (submittedFormIds != null) {
                for (id: AdvanceFormId in submittedFormIds) {
                    if (line_id != null) {
                        if (id.template_id.equals(form_id, true) && id.service_order_item_id.equals(
                                line_id,
                                true
                            )
                        ) {
                            return id.id ?: ""
                        }
                    } else {
                        if (id.template_id.equals(form_id, true)) {
                            return id.id ?: ""
                        }
                    }
                }
            }
        }
        return ""
    }

    fun FetchFormSubmittedData(
        orderId: String?,
        submitted_form_id: String?,
        form_id: String?,
        line_id: String?,
    ) {
        // Previous orders never fetch submitted form data.
        if (Utils.isCustomerPreviousOrder()) {
            return
        }
        // Fetching is allowed only after the route has started or in read-only mode. Otherwise the
        // user is asked to start the route.
        if (cacheData?.routeStarted == true || Utils.isReadOnlyMode()) {
            val payload = AdvanceFormModel()
            payload.line_item_id = line_id
            payload.submitted_advance_form_id = submitted_form_id
            payload.form_id = form_id
            // If the manager or the order is null, the fetch is skipped with no message.
            serviceOrderManager?.let { manager ->
                serviceOrder?.let { order ->
                    FetchAdvanceFormTask(
                        this,
                        payload,
                        false,
                        order,
                        manager
                    ).execute()
                }
            }
        } else {
            Utils.showRouteDialog(
                this,
                resources.getString(R.string.route_not_started_title),
                resources.getString(R.string.want_to_start_route),
                false,
                startRouteInterface
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Reload the order after returning from an advance form
        if (advanceFormFlag && serviceOrderId != null) {
            // The flag is cleared before reloading, so each return from a form reloads the order
            // only once.
            advanceFormFlag = false
            serviceOrder = serviceOrderManager?.setContext(this)?.getServiceOrder(serviceOrderId)
        }
    }


    /**
     * The items are read off the main thread. updateData runs in onPostExecute, on the main
     * thread, after the progress dialog stops.
     */
    inner class CheckItemsTask(var context: Context) : AsyncTask<String, Void, Int>() {
        override fun onPreExecute() {
            customProgressDialog.start("")
        }

        override fun doInBackground(vararg strings: String): Int {
            downloadSignatureImageOnBackGround()
            serviceOrderItemsList = serviceOrder?.itemsWithoutDriverCode ?: ArrayList()
            return 0
        }

        override fun onPostExecute(result: Int) {
            customProgressDialog.stop()
            updateData()
        }
    }

    fun showToastForScannedBarcode(msg: String) {
        Toast.makeText(
            this@ServiceOrderServicesScreen,
            res?.getString(R.string.scan_item_found1) + "\n" + msg,
            Toast.LENGTH_LONG
        ).show();
    }

    // Click listener of the line-item dialog: validates the entered values, then either
    // updates the edited buffer item or adds a new line item to the service order.
    inner class CustomListener(
        private var number: EditText,
        private val dialog: Dialog,
        private var skuCode: EditText?,
        private var description: EditText?,
        private var quantity: EditText,
        private var position: Int,
        private val editType: String,
        private var amount: EditText,
        private var palletEditText: EditText?,
        private var categoryEditText: EditText?
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            // Both checks return before anything changes, leaving the dialog open; a lone "-" is
            // rejected because it cannot be parsed as a number.
            if (description?.text.toString().trim { it <= ' ' }.isEmpty()) {
                Toast.makeText(this@ServiceOrderServicesScreen, res?.getString(R.string.pls_enter_description), Toast.LENGTH_SHORT).show()
                return
            } else if (quantity.text.toString().trim { it <= ' ' }.isEmpty() || quantity.text.toString().trim { it <= ' ' } == "-") {
                Toast.makeText(this@ServiceOrderServicesScreen, res?.getString(R.string.pls_enter_quantity), Toast.LENGTH_SHORT).show()
                return
            }
            val items = ServiceOrderItems()

            if (editType.equals("buffer_item_edit", ignoreCase = true)) {
                // The order is re-read from the manager, and position indexes the list from
                // getItemsWithoutDriverCode, so it must match the list the dialog was opened for.
                serviceOrder = serviceOrderManager?.getServiceOrder(order_id)
                serviceOrderItemsList = serviceOrder?.getItemsWithoutDriverCode() ?: ArrayList()
                // toInt throws NumberFormatException for any text that is not a whole number
                // within Int range; only blank and a lone "-" are screened above.
                val quantityVal = quantity.text.toString().toInt()
                // When the new quantity is at least the delivered quantity, deliveredQuantity is
                // kept; otherwise this branch is skipped and the else path resets it to 0, so the
                // delivered count never exceeds the quantity.
                if (quantityVal >= (serviceOrderItemsList?.get(position)?.deliveredQuantity ?: 0)) {
                    // Timestamp is set only once per item. item_id is filled only when it exists
                    // but is empty, using epoch seconds; e.g. 1,700,000,000,123 ms gives
                    // "1700000000".
                    if (serviceOrderItemsList?.get(position)?.timestamp == null) {
                        val c = Calendar.getInstance()
                        serviceOrderItemsList?.get(position)?.timestamp = c
                        if (if (serviceOrderItemsList?.get(position)?.item_id != null) serviceOrderItemsList?.get(position)?.item_id?.isEmpty() == true else false) {
                            serviceOrderItemsList?.get(position)?.item_id = (c.timeInMillis / 1000).toString()
                        }
                    }
                    println("*************Getting item id after upgrade :" + serviceOrderItemsList?.get(position)?.item_id)

                    serviceOrderItemsList?.get(position)?.serial_number = skuCode?.text?.toString()
                    serviceOrderItemsList?.get(position)?.pallet_number = palletEditText?.text?.toString()
                    serviceOrderItemsList?.get(position)?.category = categoryEditText?.text?.toString()
                    serviceOrderItemsList?.get(position)?.description = description?.text.toString()
                    serviceOrderItemsList?.get(position)?.number = number.text.toString()
                    serviceOrderItemsList?.get(position)?.device_item = true
                    serviceOrderItemsList?.get(position)?.quantity = quantity.text.toString().toInt()
                    if (amount.text.toString().trim { it <= ' ' }.isNotEmpty()) {
                        serviceOrderItemsList?.get(position)?.amount = amount.text.toString().toDouble()
                    } else {
                        serviceOrderItemsList?.get(position)?.amount = 0.0
                    }
                    serviceOrderItemsList?.get(position)?.edit_type = "buffer_item_edit"
                    // The order is saved first, then the edited item is also queued in the buffer
                    // under the same order_id.
                    serviceOrderManager?.save(serviceOrder)
                    serviceOrderItemsList?.get(position)?.let { serviceOrderManager?.saveNewLineItemInBuffer(order_id, it) }
                } else {
                    if (serviceOrderItemsList?.get(position)?.timestamp == null) {
                        val c = Calendar.getInstance()
                        serviceOrderItemsList?.get(position)?.timestamp = c
                        if (if (serviceOrderItemsList?.get(position)?.item_id != null) serviceOrderItemsList?.get(position)?.item_id?.isEmpty() == true else false) {
                            serviceOrderItemsList?.get(position)?.item_id = (c.timeInMillis / 1000).toString()
                        }
                    }
                    println("*************Getting item id after upgrade :" + serviceOrderItemsList?.get(position)?.item_id)

                    serviceOrderItemsList?.get(position)?.serial_number = skuCode?.text?.toString()
                    serviceOrderItemsList?.get(position)?.pallet_number = palletEditText?.text?.toString()
                    serviceOrderItemsList?.get(position)?.category = categoryEditText?.text?.toString()
                    serviceOrderItemsList?.get(position)?.description = description?.text.toString()
                    serviceOrderItemsList?.get(position)?.number = number.text.toString()
                    serviceOrderItemsList?.get(position)?.device_item = true
                    serviceOrderItemsList?.get(position)?.deliveredQuantity = 0
                    serviceOrderItemsList?.get(position)?.quantity = quantity.text.toString().toInt()
                    if (amount.text.toString().trim { it <= ' ' }.isNotEmpty()) {
                        serviceOrderItemsList?.get(position)?.amount = amount.text.toString().toDouble()
                    } else {
                        serviceOrderItemsList?.get(position)?.amount = 0.0
                    }
                    serviceOrderItemsList?.get(position)?.edit_type = "buffer_item_edit"
                    serviceOrderManager?.save(serviceOrder)
                    serviceOrderItemsList?.get(position)?.let { serviceOrderManager?.saveNewLineItemInBuffer(order_id, it) }
                }
            } else {
                serviceOrder = serviceOrderManager?.getServiceOrder(order_id)
                serviceOrderItemsList = serviceOrder?.getItemsWithoutDriverCode() ?: ArrayList()
                val c = Calendar.getInstance()
                // New item ids are epoch seconds, so two items added within the same second get
                // the same id string.
                items.item_id = (c.timeInMillis / 1000).toString()
                items.serial_number =
                        skuCode?.text?.toString()
                items.description = description?.text.toString()
                items.pallet_number = palletEditText?.text?.toString()
                items.category = categoryEditText?.text?.toString()
                items.device_item = true
                items.order_id = order_id
                items.number = number.text.toString()
                if (amount.text.toString().trim { it <= ' ' }.isNotEmpty()) {
                    items.amount = amount.text.toString().toDouble()
                } else {
                    items.amount = 0.0
                }
                items.edit_type = "buffer_item_add"
                items.quantity = quantity.text.toString().toInt()
                items.returnCode = ""
                items.driverNotes = ""
                items.deliveredQuantity = 0
                items.notes = ""
                items.timestamp = c
                items.order_number = orderNumber
                items.job_name = serviceOrder?.jobName
                // The new item is appended and the list is assigned back to the order before
                // saving, so the saved order includes it.
                serviceOrderItemsList?.add(items)
                serviceOrder?.items = serviceOrderItemsList
                serviceOrderManager?.save(serviceOrder)
                // When online the item is pushed at once; offline it is queued in the buffer. Both
                // paths set the same order number, timestamp and location first.
                if (Utils.isInternetAvailable(this@ServiceOrderServicesScreen)) {
                    items.service_order_number = order_id
                    items.timestamp = c
                    // Without cached location data, latitude and longitude fall back to 0.0.
                    items.lat = cacheData?.latestLat ?: 0.0
                    items.lon = cacheData?.latestLon ?: 0.0
                    PushLineItem(this@ServiceOrderServicesScreen, items).execute()
                } else {
                    items.service_order_number = order_id
                    items.timestamp = c
                    items.lat = cacheData?.latestLat ?: 0.0
                    items.lon = cacheData?.latestLon ?: 0.0
                    serviceOrderManager?.saveNewLineItemInBuffer(order_id, items)
                }
            }
            // The header bars and description scroll are hidden before the list is redrawn.
            description_header_bar?.visibility = View.GONE
            descriptionScroll?.visibility = View.GONE
            list_header_bar?.visibility = View.GONE
            updateItemsChecked()
            // A list size of 1 means this was the first item, which needs a full render; larger
            // lists only refresh the adapter.
            if (serviceOrderItemsList?.size == 1) {
                renderItems()
            } else {
                setRefreshAdapter()
            }

            // The keyboard is hidden from every field, since any of them may hold focus, before
            // the dialog closes.
            val im = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            im.hideSoftInputFromWindow(skuCode?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            im.hideSoftInputFromWindow(number.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            im.hideSoftInputFromWindow(description?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            im.hideSoftInputFromWindow(quantity.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            im.hideSoftInputFromWindow(amount.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            im.hideSoftInputFromWindow(palletEditText?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            im.hideSoftInputFromWindow(categoryEditText?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)

            // The dialog is cancelled only after a successful save; validation failures return
            // earlier.
            dialog.cancel()
        }
    }
    /**
     * Opens the notes for one item of an order handed in by the caller, finding the row by item id
     * rather than by a fixed list position.
     */
    inner class DeliveredQuantityByItemIdClickListener(
        private val item_id: String?,
        private val order: ServiceOrder?
    ) : View.OnClickListener {
        private var serviceOrderItems: ServiceOrderItems? = null

        override fun onClick(view: View) {
            // Previous customer orders are read-only, so the click is ignored before any state is
            // touched.
            if (Utils.isCustomerPreviousOrder()) {
                return
            }

            // The activity-wide order and item list are replaced before the route check, so they
            // change even when the click stops at the route dialog.
            serviceOrder = order
            serviceOrderItemsList = serviceOrder?.itemsWithoutDriverCode ?: ArrayList()
            val position = getPositionByItemID(item_id)
            Log.d("", "==========      Inside click======= ")

            val cacheData = cacheData
            // Items can only be edited once the route is started. Otherwise the start-route dialog
            // is shown and nothing else happens.
            if (cacheData != null && !cacheData!!.routeStarted) {
                Utils.showRouteDialog(
                    this@ServiceOrderServicesScreen,
                    resources.getString(R.string.route_not_started_title), resources.getString(
                        R.string.want_to_start_route
                    ), false,
                    startRouteInterface
                )
                return
            }

            if (serviceOrder != null) {
                // A null item list counts as size 0, so no row is opened. This also stops a
                // position past the end of the list.
                if (serviceOrderItemsList?.size ?: 0 > position) {
                    serviceOrderItems = if (serviceOrderItemsList != null) serviceOrderItemsList!!.get(
                        position
                    ) else null

                    if (items_enabled) {
                        if (serviceOrderItems != null) {
                            addNotesButtonClicked(view.context, position)
                        }
                    }
                }
            }
        }
    }

    inner class DelayedDropDownAdapter(
        context: Context, textViewResourceId: Int,
        var items: List<String>,
        var selectedItem: Int,
        var returncode: Spinner,
        var onSelect: (Int) -> Unit,
    ) : ArrayAdapter<String>(
        context,
        textViewResourceId, items
    ), View.OnClickListener {

        fun refresh(items: List<String>) {
            this.items = items
            this.notifyDataSetChanged()
        }

        /**
         * The count comes from this adapter's own items, so refresh() and the click handler can
         * swap the list in place.
         */
        override fun getCount(): Int {
            return items.size
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            @SuppressLint("ViewHolder") var convertView = convertView
            if (convertView == null) {
                val inflater =
                    this@ServiceOrderServicesScreen.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                convertView = inflater.inflate(R.layout.custom_dropdown_dialog_row, null)
            }
            val view = convertView?.findViewById<View>(R.id.idEditText) as TextView
            view.text = items.get(position)
            view.visibility = View.VISIBLE
            // The 10dp side padding is turned into pixels for this screen's density.
            val padding = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                10F, resources.displayMetrics
            ).toInt()

            view.setOnClickListener {
                selectedItem = position
                if (Utils.isRightToLeft()) {
                    // The tick goes on the leading edge, which is the left in right-to-left
                    // layouts and the right otherwise.
                    view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tick_mark1, 0, 0, 0)
                } else {
                    view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick_mark1, 0)
                }
                view.setTextColor(Color.parseColor("#ffffff"))
                view.setBackgroundResource(R.drawable.custom_dropdown_blue_rounded)
                view.setPadding(padding, 0, padding, 0)
                var items = serviceOrderManager?.fetchMobileStopDelayOptionsFromDb()
                // The extra slot holds "None" at index 0, so three delay options give an array of
                // four entries.
                var returncodessize = if (items != null) items.size + 1 else null
                var returncodes: Array<String?>?
                if (returncodessize != null) {
                    returncodes = arrayOfNulls(returncodessize)
                } else {
                    returncodes = null
                }
                if (returncodes != null) {
                    returncodes[0] = "None"
                }
                // i is raised before each write, so delay option k ends up at index k + 1 and
                // index 0 stays "None".
                var i = 0
                if (items != null) {
                    for (item in items) {
                        ++i
                        if (returncodes != null) {
                            returncodes[i] = item.name
                        }
                    }
                }

                returncode.setSelection(selectedItem)

                this@DelayedDropDownAdapter.items = returncodes?.toList() as List<String>
                this@DelayedDropDownAdapter.notifyDataSetChanged()
                // The callback runs after the list has been rebuilt, with the index the user
                // tapped.
                onSelect(selectedItem)
            }

            // With selectedItem at -1, no row gets selected or unselected styling.
            if (selectedItem != -1) {
                if (selectedItem != position) {
                    view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    view.setTextColor(Color.parseColor("#1a1d22"))
                    view.setBackgroundResource(R.drawable.custom_dropdown_white_rounded)
                    view.setPadding(padding, 0, padding, 0)
                } else {
                    if (Utils.isRightToLeft()) {
                        view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tick_mark1, 0, 0, 0)
                    } else {
                        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick_mark1, 0)
                    }
                    view.setTextColor(Color.parseColor("#ffffff"))
                    view.setBackgroundResource(R.drawable.custom_dropdown_blue_rounded)
                    view.setPadding(padding, 0, padding, 0)
                }
                view.invalidate()
                view.refreshDrawableState()
                this@DelayedDropDownAdapter.notifyDataSetChanged()
            }
            return convertView
        }

        override fun onClick(view: View) {}
    }

    /**
     * Opens the notes for the item at a fixed position, loading the order again from the manager
     * on each click by serviceOrderId.
     */
    private inner class DeliveredQuantityClickListener(private val position: Int) :
        View.OnClickListener {
        private var serviceOrderItems: ServiceOrderItems? = null

        override fun onClick(view: View) {
            if (Utils.isCustomerPreviousOrder()) {
                return
            }

            serviceOrder = serviceOrderManager?.setContext(this@ServiceOrderServicesScreen)
                ?.getServiceOrder(serviceOrderId)
            serviceOrderItemsList = serviceOrder?.itemsWithoutDriverCode ?: ArrayList()

            Log.d("", "==========      Inside click======= ")

            val cacheData = cacheData
            if (cacheData != null && !cacheData!!.routeStarted) {
                Utils.showRouteDialog(
                    this@ServiceOrderServicesScreen,
                    resources.getString(R.string.route_not_started_title),
                    resources.getString(R.string.want_to_start_route),
                    false,
                    startRouteInterface
                )
                return
            }

            if (serviceOrder != null) {
                if (serviceOrderItemsList?.size ?: 0 > position) {
                    serviceOrderItems = if (serviceOrderItemsList != null) serviceOrderItemsList!!.get(position) else null

                    if (items_enabled) {
                        if (serviceOrderItems != null) {
                            addNotesButtonClicked(view.context, position)
                            // The rows are drawn again after the notes step so the list shows the
                            // reloaded order.
                            renderItems()
                        }
                    }
                }
            }
        }
    }

    /**
     * Row adapter for the return-code dropdown. selectedItem is the highlighted position, with -1
     * meaning no row is highlighted; each tap writes the chosen code into so_item and mirrors it
     * on the returncode spinner.
     */
    private inner class DropDownAdapter internal constructor(context: Context, textViewResourceId: Int,
                                                             var items: List<String>, var selectedItem: Int,
                                                             var returncode: Spinner, var so_item: ServiceOrderItems, var onSelect: (Int) -> Unit):

            ArrayAdapter<String>(context, textViewResourceId, items), View.OnClickListener {

        fun refresh(items: List<String>) {
            this.items = items
            this.notifyDataSetChanged()
        }

        override fun getCount(): Int {
            return items.size
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            var row = convertView
            val screen = this@ServiceOrderServicesScreen

            // Recycled rows are restyled below, so only a row that has not been built yet is
            // inflated.
            if (row == null) {
                val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                row = inflater.inflate(R.layout.custom_dropdown_dialog_row, null)
            }
            val tvTag = row!!.findViewById<View>(R.id.idEditText) as TextView

            // 10dp converted to pixels for the current density, e.g. 20px on a density 2.0 screen.
            val dp_10 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics).toInt()

            tvTag.text = items[position]
            tvTag.visibility = View.VISIBLE

            tvTag.setOnClickListener { v ->

                selectedItem = position
                // In right-to-left layouts the tick goes on the left so it stays at the end of the
                // text.
                if (Utils.isRightToLeft()) {
                    tvTag.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tick_mark, 0, 0, 0)
                } else {
                    tvTag.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick_mark, 0)
                }
                tvTag.setTextColor(Color.parseColor("#ffffff"))
                tvTag.setBackgroundResource(R.drawable.custom_dropdown_blue_rounded)
                tvTag.setPadding(dp_10, 0, dp_10, 0)

                // "None" comes first, so positions line up with the dropdown rows
                val values = ("None||" + ((screen.applicationContext as CacheData).returnCodeValues)).split("||").toTypedArray()

                // selectedItem indexes the rebuilt list, so row 0 stores "None" and row 1 stores
                // the first cached return code.
                so_item.returnCode = values[selectedItem]
                returncode.setSelection(selectedItem)
                items = ArrayList(Arrays.asList(*values))
                notifyDataSetChanged()
                onSelect.invoke(selectedItem)
            }

            // Every row is restyled on each bind because a recycled view may still carry the
            // highlight of another position.
            if (selectedItem != -1) {
                if (selectedItem != position) {
                    tvTag.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    tvTag.setTextColor(Color.parseColor("#1a1d22"))
                    tvTag.setBackgroundResource(R.drawable.custom_dropdown_white_rounded)
                    tvTag.setPadding(dp_10, 0, dp_10, 0)
                    tvTag.invalidate()
                    tvTag.refreshDrawableState()
                    this.notifyDataSetChanged()
                } else {
                    if (Utils.isRightToLeft()) {
                        tvTag.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tick_mark1, 0, 0, 0)
                    } else {
                        tvTag.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick_mark1, 0)
                    }
                    tvTag.setTextColor(Color.parseColor("#ffffff"))
                    tvTag.setBackgroundResource(R.drawable.custom_dropdown_blue_rounded)
                    tvTag.setPadding(dp_10, 0, dp_10, 0)
                    tvTag.invalidate()
                    tvTag.refreshDrawableState()
                    this.notifyDataSetChanged()
                }
            }
            return row
        }

        override fun onClick(v: View) {

        }
    }

    /**
     * Fetches line items that match search and shows them in the list, or falls back to the
     * search form.
     */
    inner class GetLineItems internal constructor(var activity: Activity) : AsyncTask<String, Void, Int>() {

        init {
            // The results list is reset when the task is constructed rather than when it runs, so
            // each search needs a new task.
            search_list = ArrayList()
        }


        override fun onPreExecute() {
            Log.d("Service Order", "Updating the service order")
            customProgressDialog.start( getString(R.string.dialog_loading))
        }

        override fun doInBackground(vararg params: String): Int? {
            val api = RemoteAPI(this@ServiceOrderServicesScreen)
            val response = api.searchLineItems(search)
            var errorCode = ""
            try {
                val json = JSONObject(response)
                // Read before the data array, so a code parsed here is kept even if reading the
                // array then fails.
                errorCode = "" + Utils.getJsonInt(json, "error_code")
                if (json.has("data")) {
                    val `object` = json.getJSONArray("data")
                    if (`object` != null) {
                        if (`object`.length() > 0) {
                            for (j in 0 until `object`.length()) {
                                val data = `object`.getJSONObject(j)
                                search_list.add(SearchLineItemModel(Utils.getJsonString(data, "description"),
                                        Utils.getJsonString(data, "sku_number"),
                                        Utils.getJsonString(data, "category")))
                            }
                        }
                    }
                } else {
                    // A response without data yields an empty list, which onPostExecute reports as
                    // no item found.
                    search_list.clear()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // A missing code, or a response that failed to parse before the code was read, becomes
            // 301 and ends in the network-failure message.
            return Integer.parseInt(if (errorCode.isNotEmpty()) errorCode else "301")
        }

        override fun onPostExecute(result: Int) {
            customProgressDialog.stop()
            if (result == RemoteAPI.SUCCESS) {
                // Success with zero rows is shown as a not-found alert, not as an empty list.
                if (search_list.size > 0) {
                    listviewLayout?.setVisibility(View.VISIBLE)
                    searchLayout?.setVisibility(View.GONE)
                    headerTitle?.setText("Select Line Item")
                    listadapter = SearchLineItemAdapter(this@ServiceOrderServicesScreen, R.layout.search_line_item_row, search_list)
                    listadapter?.notifyDataSetChanged()
                    searchListView?.setAdapter(listadapter)
                } else {
                    listviewLayout?.setVisibility(View.GONE)
                    searchLayout?.setVisibility(View.VISIBLE)
                    headerTitle?.setText(headerText)
                    Utils.showErrorMessage(this@ServiceOrderServicesScreen, res?.getString(R.string.alert_title), res?.getString(R.string.no_item_found))
                }
            } else if (result == RemoteAPI.INVALID_SESSION) {
                Utils()
                Utils.showErrorMessagePF(this@ServiceOrderServicesScreen, res?.getString(R.string.session_expired),
                        res?.getString(R.string.dialog_invalid_session), "Logout")

            } else {
                Utils.showErrorMessage(this@ServiceOrderServicesScreen, res?.getString(R.string.dialog_failure_network_title),
                        res?.getString(R.string.dialog_failure_network))
            }
        }

    }

    /**
     * Reloads the order off the main thread, then opens the signature dialog with its
     * fully-checked state.
     */
    inner class GoToSig internal constructor(var context: Context) : AsyncTask<String, Void, Int>() {
        var isfullychecked: Boolean = false
        override fun onPreExecute() {
            customProgressDialog.start( getString(R.string.dialog_updating))
        }

        override fun doInBackground(vararg params: String): Int? {
            serviceOrder = serviceOrderManager?.setContext(context)?.getServiceOrder(serviceOrderId)
            if (serviceOrder != null) {
                // Stays false when the order cannot be loaded.
                isfullychecked = serviceOrder?.isFullyChecked == true
            }
            return 0
        }

        override fun onPostExecute(result: Int) {
            customProgressDialog.stop()
            // Runs even when no order was found; only the dialog depends on the order.
            updateItemsChecked()
            if (serviceOrder != null) {
                showSignatureDialog(isfullychecked)
            }
        }
    }

    internal inner class ImageReceiver : BroadcastReceiver() {

        /**
         * On each broadcast the order is read again so the image counts reflect the latest saved
         * state.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val serviceOrder = serviceOrderManager?.getServiceOrder(serviceOrderId)
            if (serviceOrder != null) {
                serviceOrderItemsList = serviceOrder.itemsWithoutDriverCode
                imageCount()
                val serviceOrderItemList = serviceOrder.items
                var item: ServiceOrderItems? = null
                if (serviceOrderItemList != null) {
                    // item_position indexes the full items list, not itemsWithoutDriverCode.
                    item = serviceOrderItemList.get(item_position)
                }
                // Images are looked up by item_id followed by description; a missing item or field
                // adds nothing to the key.
                val all_images_count = hasImage((item?.item_id ?: "") + (item?.description ?: ""), serviceOrder)
                // The notice is only shown or updated here; a count of zero leaves it as it was.
                if (all_images_count > 0) {
                    if (image_notification_text != null) {
                        image_notification_text?.setText(resources.getString(R.string.images_to_send, all_images_count))
                        image_notification_text?.setVisibility(View.VISIBLE)
                    }
                }
            }
        }
    }

    /**
     * Starts a barcode scan for the line item at position in the list of items without a driver
     * code.
     */
    private inner class LineItemScanClickListener (private val position: Int) : View.OnClickListener {

        private var serviceOrderItems: ServiceOrderItems? = null
        override fun onClick(v: View) {
            // Items of a customer's previous order are not scanned.
            if (Utils.isCustomerPreviousOrder()) {
                return
            }
            // The order is loaded again on each tap so the position is checked against the current
            // item list.
            serviceOrder = serviceOrderManager?.setContext(this@ServiceOrderServicesScreen)?.getServiceOrder(serviceOrderId)
            serviceOrderItemsList = serviceOrder?.itemsWithoutDriverCode ?: ArrayList()
            val cacheData = cacheData
            // Scanning waits until the route has started; the dialog lets the user start it
            // instead.
            if (cacheData != null && !cacheData.routeStarted) {
                Utils.showRouteDialog(this@ServiceOrderServicesScreen,
                        resources.getString(R.string.route_not_started_title),
                        resources.getString(R.string.want_to_start_route),
                        false, startRouteInterface)
                return
            }
            if (serviceOrder != null) {
                // A missing list counts as size 0, so the tap does nothing.
                if (serviceOrderItemsList?.size ?: 0 > position) {

                    serviceOrderItems = serviceOrderItemsList?.get(position)

                    // Taps are ignored while items are disabled.
                    if (items_enabled) {
                        if (this.serviceOrderItems != null) {
                            val integrator = IntentIntegrator(this@ServiceOrderServicesScreen)
                            integrator.setCaptureActivity(CustomScannerActivity::class.java)
                            integrator.initiateScan()
                        }
                    }
                }
            }
        }

    }
    private inner class SearchLineItemAdapter(context: Context, textViewResourceId: Int, items: ArrayList<SearchLineItemModel>?): ArrayAdapter<SearchLineItemModel?>(context, textViewResourceId, items as List<SearchLineItemModel?>) {
        var vi: LayoutInflater? = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        var startflag = false

        override fun getItemViewType(position: Int): Int {
            val model: SearchLineItemModel = search_list.get(position)
            return 0
        }

        override fun getViewTypeCount(): Int {
            return 2
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView: View? = convertView
            val model: SearchLineItemModel = search_list.get(position)
            if (convertView == null) {
                // A new row is inflated only when there is no recycled view to reuse.
                convertView = vi?.inflate(R.layout.search_line_item_row, null)
            }
            val item_name = convertView?.findViewById<View>(R.id.item_name) as TextView
            var cat_item_name = convertView?.findViewById<View>(R.id.cat_item_name) as TextView
            val item_description = convertView!!.findViewById<View>(R.id.itemDescription) as TextView

            item_name.text = model.sku_number
            // An empty category is shown as "-".
            cat_item_name.text = if (model.category.length > 0) model.category else "-"
            item_description.text = model.description

            convertView.setOnClickListener {
                if(skuCode != null && description != null) {
                    skuCode?.setText(model.sku_number)
                    description?.setText(model.description)
                    categoryEditText?.setText(model.category)

                    // Picking a result empties the search list and switches back from the results
                    // list to the search form.
                    search_list.clear()
                    listadapter?.notifyDataSetChanged()
                    listviewLayout?.setVisibility(View.GONE)
                    searchLayout?.setVisibility(View.VISIBLE)
                    headerTitle?.setText(headerText)
                }
            }

            return convertView
        }

        override fun getCount(): Int {
            return search_list.size
        }
    }

    /**
     * Handles a tap on an order line. Taps do nothing unless the row checkbox is visible and items
     * are enabled.
     */
    inner class ServiceOrderItemClickListener(private val rowView: View, private val position: Int, private val textChecked: Boolean) : View.OnClickListener {
        override fun onClick(view: View) {
            val itemCheckbox = rowView.findViewById<View>(R.id.item_checkbox) as CheckBox
            if (itemCheckbox.visibility == View.VISIBLE && items_enabled) {
                // Leaves without changes when no order is loaded or the position is past the end
                // of the item list.
                if (serviceOrder == null || serviceOrderItemsList == null || (serviceOrderItemsList?.size ?: 0) <= position) {
                    return
                }

                // When textChecked is true the click came from the row rather than the checkbox,
                // so the checkbox is toggled here. Unchecking any row also clears the check-all
                // box.
                if (textChecked) {
                    if (itemCheckbox.isChecked) {
                        itemCheckbox.isChecked = false
                        checkAllCheckbox?.isChecked = false
                    } else {
                        itemCheckbox.isChecked = true
                    }
                }

                // Marked delivered before the checks below. It is reset to false if the box ends
                // up unchecked or a form is still needed.
                serviceOrderItemsList?.get(position)?.delivered = true

                if (itemCheckbox.isChecked) {
                    // With item master on, a line whose form is not yet submitted opens the form
                    // dialog instead. The box is unchecked again and nothing is saved or pushed.
                    if (cacheData != null && cacheData!!.enableItemMaster) {
                        if (serviceOrderItemsList?.get(position)?.item_id != null) {
                            if (!isFormSubmitted(serviceOrderItemsList!!.get(position)!!)) {
                                var item = serviceOrderItemsList?.get(position)
                                serviceOrderItemsList?.get(position)?.delivered = false

                                if (item != null) {
                                    displayFormDialog(item)
                                }

                                itemCheckbox.isChecked = false

                                return
                            }
                        }
                    }

                    // Assumes serviceOrderItemsList and itemsWithoutDriverCode are in the same
                    // order, so one position names the same line in both.
                    serviceOrderItemsList?.get(position)?.deliveredQuantity =
                        serviceOrder?.itemsWithoutDriverCode?.get(position)?.quantityToBeShown() ?: 0

                    // Update single order
                    serviceOrder?.itemsWithoutDriverCode?.get(position)?.deliveredQuantity =
                        if(serviceOrderItemsList?.get(position) == null)
                            0
                        else
                            serviceOrderItemsList!!.get(position)!!.quantityToBeShown()

                    serviceOrder?.itemsWithoutDriverCode?.get(position)?.delivered = true
                } else {
                    serviceOrderItemsList?.get(position)?.delivered = false
                    serviceOrderItemsList?.get(position)?.deliveredQuantity = 0

                    checkAllCheckbox?.isChecked = false

                    // Update single order
                    serviceOrder?.itemsWithoutDriverCode?.get(position)?.deliveredQuantity = 0
                    serviceOrder?.itemsWithoutDriverCode?.get(position)?.delivered = false
                }

                val deliveredQty = rowView.findViewById<View>(R.id.qtyDeliveredText) as TextView
                deliveredQty.setText(""+serviceOrderItemsList?.get(position)?.deliveredQuantity)

                // The order is saved locally before the line-item update, so local state is kept
                // whatever that update does.
                serviceOrderManager?.save(serviceOrder)

                // Update Service Order Line Item
                if(serviceOrderItemsList?.get(position)?.item_id != null) {
                    insertAndUpdateEditedLineItem(
                        serviceOrderItemsList?.get(position)?.item_id!!,
                        (serviceOrder?.itemsWithoutDriverCode?.get(position)?.quantityToBeShown()).toString(),
                        serviceOrderItemsList?.get(position)?.deliveredQuantity.toString(),
                        "",
                        ""
                    )
                }
                updateItemsChecked()
            }
        }
    }

    /**
     * Sends one new line item to the server in the background while a progress dialog blocks the
     * screen.
     */
    inner class PushLineItem(private val context: android.content.Context, private val item : ServiceOrderItems) : AsyncTask<Void, Void, Int>() {
        private val remoteAPI : RemoteAPI = RemoteAPI(this@ServiceOrderServicesScreen)

        override fun onPreExecute() {
            super.onPreExecute()
            customProgressDialog.start(getString(R.string.dialog_loading))
        }

        override fun doInBackground(vararg voids: Void?): Int? {
            return remoteAPI.syncNewLineItem(item)
        }

        /**
         * On success the order is reloaded so it matches the server. On any other result the item
         * is buffered under order_id, so the change is kept for a later sync.
         */
        override fun onPostExecute(result: Int) {
            super.onPostExecute(result)
            customProgressDialog.stop()

            if (result == RemoteAPI.SUCCESS) {
                serviceOrder = serviceOrderManager?.setContext(context)?.getServiceOrder(serviceOrderId)
            } else {
                serviceOrderManager?.saveNewLineItemInBuffer(order_id, item)
            }
        }
    }
    // Toggles the delivered state and quantity of a service line when its row is clicked,
    // then saves the order and refreshes the list.
    inner class ServiceOrderItemByItemIdClickListener(private val rowView: View, private val item_id: String?,
                                               private val textChecked: Boolean, var adapter: BaseExpandableListAdapter?)
        : View.OnClickListener {
        /**
         * The position is looked up once, when the listener is built; the size check in onClick
         * keeps a stale index from reading past the end of the list.
         */
        var position: Int = getPositionByItemID(item_id)
        override fun onClick(view: View) {
            val checkBox: CheckBox = rowView.findViewById<View>(R.id.item_checkbox) as CheckBox
            if (checkBox.visibility == View.VISIBLE
                && items_enabled
                && (serviceOrder != null)
                && (serviceOrderItemsList != null)
                && (serviceOrderItemsList!!.size > position)) {
                // On a text click the checkbox is toggled here; otherwise the checkbox's own click
                // has already changed its state.
                if (textChecked) {
                    if (checkBox.isChecked) {
                        checkBox.isChecked = false
                        // Unchecking any row clears the check-all box.
                        checkAllCheckbox?.isChecked = false
                    } else {
                        checkBox.isChecked = true
                    }
                }
                // Set first; the form branch and the unchecked branch reset it, so it stays true
                // only for a checked row.
                serviceOrderItemsList?.get(position)?.delivered = true
                val lineItem: ServiceOrderItems?
                if (checkBox.isChecked) {
                    // With item master enabled, a line with an item_id and no submitted form opens
                    // the form, reverts the checkbox and returns before anything is saved.
                    if ((cacheData != null) && cacheData!!.enableItemMaster&& serviceOrderItemsList?.get(position)?.item_id != null && !isFormSubmitted(serviceOrderItemsList?.get(position)!!)){
                        // The line needs a submitted form before it can be marked delivered
                        lineItem = serviceOrderItemsList?.get(position)
                        serviceOrderItemsList?.get(position)?.delivered = false
                        if (lineItem != null)
                            displayFormDialog(lineItem)
                        checkBox.isChecked = false
                        return
                    }
                    // Reads by position, so this list must share the order of
                    // serviceOrderItemsList; a missing entry gives 0.
                    val deliveredQty: Int =
                        serviceOrder?.getItemsWithoutDriverCode()?.get(position)?.quantityToBeShown() ?: 0
                    serviceOrderItemsList?.get(position)?.deliveredQuantity = deliveredQty
                    // The screen list and the order's own line are both updated, so the order that
                    // gets saved matches the row.
                    serviceOrder?.getitemsWithoutDriverCode(serviceOrderItemsList?.get(position)?.item_id)
                        ?.deliveredQuantity =  serviceOrderItemsList?.get(position)?.quantityToBeShown() ?: 0
                    serviceOrder?.getitemsWithoutDriverCode(serviceOrderItemsList?.get(position)?.item_id)
                        ?.delivered =  true
                } else {
                    serviceOrderItemsList?.get(position)?.delivered = false
                    serviceOrderItemsList?.get(position)?.deliveredQuantity = 0
                    checkAllCheckbox?.isChecked = false
                    serviceOrder?.getitemsWithoutDriverCode(serviceOrderItemsList?.get(position)?.item_id)
                        ?.deliveredQuantity =  0
                    serviceOrder?.getitemsWithoutDriverCode(serviceOrderItemsList?.get(position)?.item_id)
                        ?.delivered = false
                }
                (rowView.findViewById<View>(R.id.qtyDeliveredText) as TextView).text =
                    "" + serviceOrderItemsList?.get(position)?.deliveredQuantity
                serviceOrderManager?.save(serviceOrder)
                val itemId = serviceOrderItemsList?.get(position)?.item_id
                if(itemId != null) {
                    insertAndUpdateEditedLineItem(
                        itemId,
                        serviceOrder?.getitemsWithoutDriverCode(serviceOrderItemsList?.get(position)?.item_id)?.quantityToBeShown().toString(),
                        serviceOrderItemsList?.get(position)?.deliveredQuantity.toString(),
                        "",
                        ""
                    )
                }
                updateItemsChecked()
                adapter?.notifyDataSetInvalidated()
            }
        }
    }
    private inner class ServiceOrderItemsAdapter1(
        serviceOrderServicesScreen: ServiceOrderServicesScreen,
        serivecIdsItems: ArrayList<Any>
    ) : BaseAdapter(),
        View.OnClickListener {
        var listObjects: ArrayList<Any>
        private val inflater: LayoutInflater
        var items: ArrayList<ServiceOrderItems>? = null


        init {
            this.listObjects = serivecIdsItems
            this.inflater =
                serviceOrderServicesScreen.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }

        override fun getCount(): Int {
            return this.listObjects.size
        }

        override fun getItem(position: Int): Any {
            return this.listObjects.get(position)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * This must stay equal to the number of distinct values getItemViewType returns, which are
         * TYPE_DATA and TYPE_DIVIDER.
         */
        override fun getViewTypeCount(): Int {
            return 2
        }

        // Line items use TYPE_DATA, every other list entry uses TYPE_DIVIDER.
        override fun getItemViewType(position: Int): Int {
            val item: Any? = this.getItem(position)

            if (item is ServiceOrderItems) {
                return TYPE_DATA
            } else {
                return TYPE_DIVIDER
            }
        }


        override fun onClick(v: View) {
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            var holder: ViewHolder
            val type = getItemViewType(position)
            if (convertView == null) {
                holder = ViewHolder()
                when (type) {
                    TYPE_DATA -> {
                        convertView = inflater.inflate(R.layout.servicelistrow_new, parent, false)
                        holder.itemText = convertView!!.findViewById(R.id.itemText)
                        holder.lineItemNotesText = convertView.findViewById(R.id.lineItemNotesText)
                        holder.qtyText = convertView.findViewById(R.id.qtyText)
                        holder.qtyDeliveredText = convertView.findViewById(R.id.qtyDeliveredText)
                        holder.qtyDeliveredTextHolder = convertView.findViewById(R.id.qtyDeliveredTextHolder)
                        holder.itemNotesText = convertView.findViewById(R.id.itemNotesText)
                        holder.itemReturnCodeText = convertView.findViewById(R.id.itemReturnCodeText)
                        holder.itemCheckBox = convertView.findViewById(R.id.item_checkbox)
                        holder.exclamationMark = convertView.findViewById(R.id.exclamation_mark)
                        holder.text_holder = convertView.findViewById(R.id.text_holder)
                        holder.imageIndicator = convertView.findViewById(R.id.icon_image)
                        holder.arrow = convertView.findViewById(R.id.arrowImage)
                        holder.advancedFormPreview = convertView.findViewById(R.id.signatureAdvancedFormPreview)
                        convertView.tag = holder
                    }
                    TYPE_DIVIDER -> {
                        convertView = inflater.inflate(R.layout.lineitems_header, parent, false)
                        holder.title = convertView.findViewById(R.id.lineitmes_title)
                        convertView.tag = holder
                    }
                }
            } else {
                // Reuse is safe only because both layouts store a ViewHolder in their tag when
                // inflated.
                holder = convertView.tag as ViewHolder
            }
            when (type) {
                TYPE_DATA -> {
                    var myList: String
                    var service_order_items = getItem(position) as ServiceOrderItems
                    Log.d("DispatchTrack", "Rendering position: $position" + "Quantity: " + service_order_items.deliveredQuantity)
                    // Reset to gray first, because a recycled row may still show the golden icon
                    // of the item it displayed before.
                    holder.imageIndicator?.setBackgroundResource(R.drawable.icon_camera_gray)
                    // The image lookup key is item_id and description joined with no separator.
                    if (hasImage(service_order_items.item_id + service_order_items.description, serviceOrder) > 0) {
                        holder.imageIndicator?.setBackgroundResource(R.drawable.icon_camera_golden)
                    }

                    // The description may hold HTML markup; only its plain text goes into the
                    // label.
                    myList= Html.fromHtml(service_order_items.description).toString()

                    // Label example: description "Sofa", numberString "12", pallet "P1", category
                    // "C", serial "S9", advanced forms on gives "Sofa - 12 - P1:C:S9". With no
                    // pallet it gives "Sofa - 12 - C:S9". With no pallet and advanced forms off it
                    // gives "Sofa - 12 - S9".
                    if (service_order_items.numberString().length > 0) {
                        myList += " - " + service_order_items.numberString()
                    }
                    if (service_order_items.pallet_number?.length?:0 > 0) {
                        myList += " - " + service_order_items.pallet_number
                        if (cacheData?.enableAdvanceForms == true && (service_order_items.category?.length?:0) > 0) {
                            myList += ":" + service_order_items.category
                        }
                        if ((service_order_items.serial_number?.length?:0) > 0) {
                            myList += ":" + service_order_items.serial_number
                        }
                    } else {
                        if (cacheData?.enableAdvanceForms == true && (service_order_items.category?.length?:0) > 0) {
                            myList += " - " + service_order_items.category
                            if ((service_order_items.serial_number?.length?:0) > 0) {
                                myList += ":" + service_order_items.serial_number
                            }
                         } else {
                            if ((service_order_items.serial_number?.length?:0) > 0) {
                                myList += " - " + service_order_items.serial_number
                            }
                        }
                    }

                    holder.itemText?.setText(myList)
                    // The link has an empty href, so tapping it follows no address; the click
                    // listener below handles the tap instead.
                    if (cacheData?.enableSkuBasedDocumentation == true && (service_order_items.serial_number?.length?:0) > 0) {
                        myList = "<font color=#0000FF><a href=\"\">$myList</a></font>"
                        holder.itemText?.setText(Html.fromHtml(myList))
                        // if a documentation url is set up
                        if (cacheData?.skuBasedDocumentationUrl.equals("", true).not() && Utils.isReadOnlyMode().not()) {
                            // show a webview dialog
                            holder.itemText?.setOnClickListener(View.OnClickListener {
                                service_order_items.serial_number?.let { addWebViewDialog(it) }
                            })
                        }
                    }
                    // Prefixing "" passes a String; setText with a bare Int would be read as a
                    // string resource id.
                    holder.qtyText?.setText("" + service_order_items.quantityToBeShown())
                    holder.qtyDeliveredText?.setText("" + service_order_items.deliveredQuantity)
                    if (service_order_items.hasLineItemNotes()) {
                        holder.lineItemNotesText?.setText(Utils.stripHtml(service_order_items.lineItemNotes))
                        holder.lineItemNotesText?.setVisibility(View.VISIBLE)
                        // Web links in notes stay plain text on canceled items.
                        if (service_order_items.order_status.equals("Canceled", true).not()) {
                            holder.lineItemNotesText?.let { Linkify.addLinks(it, Linkify.WEB_URLS) }
                        }
                    } else {
                        holder.lineItemNotesText?.setVisibility(View.GONE)
                    }
                    if (service_order_items.hasNotes()) {
                        holder.itemNotesText?.setText(Utils.stripHtml(service_order_items.notes))
                        holder.itemNotesText?.setTextColor(Color.BLUE)
                        holder.itemNotesText?.setVisibility(View.VISIBLE)
                        if (service_order_items.order_status.equals("Canceled", true).not()) {
                            holder.itemNotesText?.let { Linkify.addLinks(it, Linkify.WEB_URLS) }
                        }
                    } else {
                        holder.itemNotesText?.setVisibility(View.GONE)
                    }
                    // A delivered item with a discrepancy shows the exclamation mark in place of
                    // the checkbox, so it cannot be unchecked from this row.
                    if (service_order_items.delivered) {
                        if (service_order_items.hasDiscrepancy()) {
                            holder.exclamationMark?.setVisibility(View.VISIBLE)
                            holder.itemCheckBox?.setVisibility(View.GONE)
                        } else {
                            holder.itemCheckBox?.setVisibility(View.VISIBLE)
                            holder.exclamationMark?.setVisibility(View.GONE)
                            holder.itemCheckBox?.setChecked(true)
                        }
                    } else {
                        holder.itemCheckBox?.setChecked(false)
                        holder.itemCheckBox?.setVisibility(View.VISIBLE)
                        holder.exclamationMark?.setVisibility(View.GONE)
                    }
                    if (service_order_items.showReturnCode()) {
                        holder.itemReturnCodeText?.setText(service_order_items.returnCode)
                        holder.itemReturnCodeText?.setTextColor(Color.RED)
                        holder.itemReturnCodeText?.setVisibility(View.VISIBLE)
                    } else {
                        holder.itemReturnCodeText?.setVisibility(View.GONE)
                    }
                    if (cacheData?.routeStarted == true && Utils.isCustomerPreviousOrder().not()) {
                        if (holder.itemCheckBox != null) {
                            // The listener receives the position minus
                            // getPostionValue(listObjects, position), not the raw adapter
                            // position.
                            var ll = if (convertView != null) ServiceOrderItemClickListener(convertView, position - getPostionValue(listObjects, position), false) else null
                            holder.itemCheckBox!!.setOnClickListener(ll)
                        }
                    }
                    if (service_order_items.device_item) {
                        // Only device items can be edited, and only when line item adding is
                        // enabled and items_enabled is true. Every other case clears the listener
                        // so a recycled row cannot keep an earlier one.
                        if (cacheData?.addLineItemEnable == true && items_enabled) {
                            holder.text_holder?.setOnClickListener(View.OnClickListener {
                                if (cacheData != null && cacheData!!.routeStarted == true && Utils.isCustomerPreviousOrder().not()) {
                                    if (Utils.isReadOnlyMode().not()) {
                                        // The position is worked out again when the row is tapped,
                                        // using the same offset the checkbox listener uses.
                                        var pos = position-getPostionValue(listObjects,position)
                                        // show buffer device item edit dialog
                                        addLineItemEditDialog(pos, "buffer_item_edit")
                                    }
                                }
                            })
                        } else {
                            holder.text_holder?.setOnClickListener(null)
                        }

                    } else {
                        holder.text_holder?.setOnClickListener(null)
                    }
                    if (convertView != null) {
                        var edit_layout = convertView.findViewById<LinearLayout>(R.id.edit_layout)
                        if (cacheData?.enableItemMaster == true) {
                            if (cacheData?.routeStarted == true && Utils.isCustomerPreviousOrder().not()) {
                                val li = DeliveredQuantityClickListener(position -getPostionValue(listObjects,position))
                                edit_layout.setOnClickListener(li)
                            }
                        } else if (service_order_items.quantity != 0 || service_order_items.quantity == 0) {
                            if (cacheData?.routeStarted == true && Utils.isCustomerPreviousOrder().not()) {
                                val li = DeliveredQuantityClickListener(position - getPostionValue(listObjects, position))
                                edit_layout.setOnClickListener(li)
                             }
                        }
                        // orders on hold, canceled or unable to complete get their items disabled.
                        var layout = convertView.findViewById<View>(R.id.jobNameLabel) as LinearLayout
                        if (serviceOrder?.isStatusHold() ?: false ||  serviceOrder?.isStatusCanceled() ?: false || serviceOrder?.isStatusUnableToComplete() ?: false) {
                            // The check-all checkbox is shared by all rows, so the row rendered
                            // last decides whether it is enabled.
                            checkAllCheckbox?.setEnabled(false)
                            holder.itemCheckBox?.setEnabled(false)
                            edit_layout.setEnabled(false)
                            layout.setBackgroundColor(Color.LTGRAY)

                        } else {
                            checkAllCheckbox?.setEnabled(true)
                            holder.itemCheckBox?.setEnabled(true)
                            edit_layout.setEnabled(true)
                            layout.setBackgroundColor(Color.WHITE)
                        }
                        // Overrides the enabled state set just above. After this, only the
                        // canceled and read-only checks below can still disable the checkbox.
                        holder.itemCheckBox?.setEnabled(items_enabled)
                        // A single canceled item is greyed out and locked even when the order
                        // itself is active.
                        if(service_order_items.order_status.equals("Canceled", true)) {
                            checkAllCheckbox?.setEnabled(false)
                            holder.itemCheckBox?.setEnabled(false)
                            edit_layout.setEnabled(false)
                            layout.setBackgroundColor(Color.LTGRAY)
                        }
                        // check the advanced form functionality
                        var formPreview = holder.advancedFormPreview
                        // The preview is hidden only when cache data exists and item master is
                        // off. With no cache data, the form id decides.
                        if (cacheData != null && cacheData!!.enableItemMaster==false) {
                            formPreview?.visibility = View.GONE
                        } else if (service_order_items.advanced_form_id != null && service_order_items.advanced_form_id!!.length != 0) {
                            formPreview?.visibility = View.VISIBLE
                        } else {
                            // INVISIBLE rather than GONE keeps the preview's space, so rows with
                            // and without a form line up.
                            formPreview?.visibility = View.INVISIBLE
                        }
                        // Runs last so read-only mode wins over every enabled or visibility
                        // setting made above.
                        if (Utils.isReadOnlyMode()) {
                            holder.itemCheckBox?.setEnabled(false)
                            edit_layout.visibility = View.INVISIBLE
                            formPreview?.visibility = View.GONE
                        }
                        convertView.tag = holder
                    }

                }
                TYPE_DIVIDER -> {
                    val attributeName = getItem(position) as String
                    holder.title?.setText(attributeName)
                    convertView?.tag=holder
                }
            }
            // If a type other than 0 or 1 arrives with no recycled view, convertView is still null
            // here and this throws.
            return convertView!!
        }
    }


    private inner class ServiceOrderItemsAdapter(
        context: Context,
        textViewResourceId: Int,
        items: ArrayList<ServiceOrderItems>
    ) : ArrayAdapter<ServiceOrderItems>(context, textViewResourceId, items),
        View.OnClickListener {
        var items: ArrayList<ServiceOrderItems>

        init {
            // getCount reads this list, so it must be the same list passed to the ArrayAdapter
            // constructor. Otherwise the count and the items would diverge.
            this.items = items
        }

        override fun getCount(): Int {
            return items.size
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var v: View? = convertView

            if (v == null) {
                val vi = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                v = vi.inflate(R.layout.servicelistrow_new, null)
            }

            val item: ServiceOrderItems = items[position]
            Log.d("FieldServiceApp", "Rendering position: " + position + "Quantity: " + item.deliveredQuantity)

            var displayString: String? = ""

            val itemText = v!!.findViewById<View>(R.id.itemText) as TextView
            val lineItemNotesText = v.findViewById<View>(R.id.lineItemNotesText) as TextView

            val qtyText = v.findViewById<View>(R.id.qtyText) as TextView
            val qtyDeliveredText =
                v.findViewById<View>(R.id.qtyDeliveredText) as TextView
            val qtyDeliveredTextHolder =
                v.findViewById<View>(R.id.qtyDeliveredTextHolder) as LinearLayout

            val itemNotesText = v.findViewById<View>(R.id.itemNotesText) as TextView
            val itemReturnCodeText = v.findViewById<View>(R.id.itemReturnCodeText) as TextView
            val itemCheckbox = v.findViewById<View>(R.id.item_checkbox) as CheckBox
            val exclamationMark = v.findViewById<View>(R.id.exclamation_mark) as ImageView
            val textHolder = v.findViewById<View>(R.id.text_holder) as LinearLayout

            val iconImage = v.findViewById<View>(R.id.icon_image) as ImageView


            // Rows are recycled through convertView, so the icon is reset to gray first. Otherwise
            // a row could keep the golden icon from an item that had an image.
            iconImage.setBackgroundResource(R.drawable.icon_camera_gray)

            val arrowImage = v.findViewById<View>(R.id.arrowImage) as ImageView


            // The image lookup key is the item id followed directly by the description, with no
            // separator. Any positive count switches the icon to the golden camera.
            if (hasImage("${item.item_id}${item.description}", serviceOrder) > 0) {
                iconImage.setBackgroundResource(R.drawable.icon_camera_golden)
            }

            displayString =
                Html.fromHtml(item.description).toString()
            if (item.numberString().length > 0) {
                displayString += " - " + item.numberString()
            }

            // Append pallet, category and serial number details to the description.
            if (item.pallet_number?.length ?: 0 > 0) {
                displayString += " - " + item.pallet_number


                if (cacheData != null && cacheData!!.enableAdvanceForms && item.category?.length ?: 0 > 0){
                    displayString+=":" + item.category
                }

                if (item.serial_number?.length ?: 0 > 0) {
                    displayString += ":" + item.serial_number
                }

            } else {
                // With no pallet, the same item gives "Filter - 12 - C:S9" when advance forms are
                // on. With advance forms off, it gives "Filter - 12 - S9".
                if (cacheData != null && cacheData!!.enableAdvanceForms && item.category?.length ?: 0 > 0){
                    displayString+=" - " + item.category

                    if (item.serial_number?.length ?: 0 > 0) {
                        displayString += ":" + item.serial_number
                    }
                }else if (item.serial_number?.length ?: 0 > 0) {
                    displayString += " - " + item.serial_number
                }
            }

            // The text is only styled as a link when SKU documentation is on and a serial number
            // is present. The click handler is added only when a documentation URL is set and the
            // app is not in read-only mode.
            if (cacheData != null && cacheData!!.enableSkuBasedDocumentation && item.serial_number?.length ?: 0 > 0) {
                itemText.text =
                    Html.fromHtml("<font color=#0000FF><a href=\"\">" + displayString + "</a></font>")
                if (!cacheData?.skuBasedDocumentationUrl.equals("", ignoreCase = true)
                    && !Utils.isReadOnlyMode()
                ) {
                    itemText.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            // The serial number is read when the row is tapped, not when it is
                            // rendered.
                            val serialNumber = item.serial_number
                            if (serialNumber != null)
                                addWebViewDialog(serialNumber)
                        }
                    })
                }
            } else
                itemText.text = displayString

            // Concatenating with an empty string passes a string to the TextView. A bare Int would
            // be taken as a string resource id.
            qtyText.text = "" + item.quantityToBeShown()
            qtyDeliveredText.text = "" + item.deliveredQuantity

            if (item.hasLineItemNotes()) {
                lineItemNotesText.text = Utils.stripHtml(item.lineItemNotes)
                lineItemNotesText.visibility = View.VISIBLE
                Linkify.addLinks(lineItemNotesText, Linkify.WEB_URLS)
            } else {
                lineItemNotesText.visibility = View.GONE
            }


            if (item.hasNotes()) {
                itemNotesText.text = Utils.stripHtml(item.notes)
                itemNotesText.setTextColor(Color.BLUE)
                itemNotesText.visibility = View.VISIBLE
                Linkify.addLinks(itemNotesText, Linkify.WEB_URLS)
            } else {
                itemNotesText.visibility = View.GONE
            }

            // A delivered item with a discrepancy shows the exclamation mark instead of the
            // checkbox. A delivered item without one shows the checkbox already checked.
            if (item.delivered) {
                if (item.hasDiscrepancy()) {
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

            if (item.showReturnCode()) {
                itemReturnCodeText.text = item.returnCode
                itemReturnCodeText.setTextColor(Color.RED)
                itemReturnCodeText.visibility = View.VISIBLE
            } else {
                itemReturnCodeText.visibility = View.GONE
            }

            // Ticking an item is only wired up after the route has started and when the screen is
            // not showing a customer's previous order.
            if (cacheData != null && cacheData!!.routeStarted && !Utils.isCustomerPreviousOrder()) {
                itemCheckbox.setOnClickListener(
                    this@ServiceOrderServicesScreen.ServiceOrderItemClickListener(
                        v,
                        position,
                        false
                    )
                )
            }

            if (item.device_item) {
                if ((cacheData != null && cacheData!!.addLineItemEnable && items_enabled)) {
                    textHolder.setOnClickListener {
                        // Route, previous-order and read-only state are checked again on tap,
                        // because they can change after the row was drawn.
                        if (cacheData != null && cacheData!!.routeStarted && !Utils.isCustomerPreviousOrder() && !Utils.isReadOnlyMode()) {
                            addLineItemEditDialog(position, "buffer_item_edit")
                        }
                    }
                } else
                    textHolder.setOnClickListener(null)
            } else
                textHolder.setOnClickListener(null)

            val editLayout = v.findViewById<View>(R.id.edit_layout) as LinearLayout



            if ((cacheData != null && cacheData!!.enableItemMaster)) {
                editLayout.setOnClickListener(DeliveredQuantityClickListener(position))
            } else if (item.quantity != 0 || item.quantity == 0) {
                editLayout.setOnClickListener(DeliveredQuantityClickListener(position))
            }

            val jobNameLabel = v.findViewById<View>(R.id.jobNameLabel) as LinearLayout
            // Orders on hold, canceled or unable to complete grey out the row and disable the edit
            // area and the check-all box.
            if (serviceOrder != null && serviceOrder!!.isStatusHold || serviceOrder != null && serviceOrder!!.isStatusCanceled || serviceOrder != null && serviceOrder!!.isStatusUnableToComplete) {
                checkAllCheckbox?.isEnabled = false
                itemCheckbox.isEnabled = false
                editLayout.isEnabled = false
                jobNameLabel.setBackgroundColor(Color.LTGRAY)
            } else {
                checkAllCheckbox?.isEnabled = true
                itemCheckbox.isEnabled = true
                editLayout.isEnabled = true
                jobNameLabel.setBackgroundColor(Color.WHITE)
            }

            // Order matters here: this overrides the status-based enabling above. The
            // previous-order and read-only checks below run later, so they win over it.
            itemCheckbox.isEnabled = items_enabled
            if (Utils.isCustomerPreviousOrder()) {
                itemCheckbox.isEnabled = false
            }
            val imageButton = v.findViewById<View>(R.id.signatureAdvancedFormPreview) as ImageButton
            // When item master is off, the button is removed from the layout. When it is on but
            // the item has no advanced form, INVISIBLE keeps the space so rows stay aligned.
            if (cacheData != null && !cacheData!!.enableItemMaster) {
                imageButton.visibility = View.GONE
            } else if (!item.advanced_form_id.isNullOrEmpty()) {
                imageButton.visibility = View.VISIBLE
            } else {
                imageButton.visibility = View.INVISIBLE
            }

            // Read-only mode is applied last so that it overrides every earlier visibility and
            // enabled setting.
            if (Utils.isReadOnlyMode()) {
                itemCheckbox.isEnabled = false
                editLayout.visibility = View.INVISIBLE
                imageButton.visibility = View.GONE
            }

            return v
        }


        override fun onClick(v: View) {
        }
    }

    inner class UpdateServiceOrderEvent : AsyncTask<String, Void, Int>
    {
        var notes:String? = null
        var statusString:String? = null
        var delayed_reason:String = ""
        lateinit var context:Context
        lateinit var updateType:String
        constructor(context:Context, updateType: String) {
            this.context = context
            this.updateType = updateType
        }

        /**
         * The first constructor leaves delayed_reason as an empty string.
         */
        constructor(context:Context, updateType: String, delayed_reason: String)
        {
            this.context = context
            this.updateType = updateType
            this.delayed_reason = delayed_reason
        }


        override fun onPreExecute() {
            customProgressDialog.start("Updating")
        }

        override fun doInBackground(vararg params: String?): Int {

            if (updateType == "finish") {
                statusString = "finish"
                notes = null
            }
            else if(updateType == "going_to_job")
            {
                // "going_to_job" is not buffered as an event
                statusString = "going_to_job"
                notes = null
                return RemoteAPI.SUCCESS
            }

            // Only "finish" sets statusString inside this method; for other update types an event
            // is buffered only if the caller set statusString before execute, otherwise nothing is
            // saved.
            serviceOrder?.id?.let { id ->
                statusString?.let { status ->
                    serviceOrderManager?.saveEventInBuffer(
                        id,
                        serviceOrder?.number,
                        status,
                        notes,
                        delayed_reason,
                        ""
                    )
                }
            }

            updateServiceOrderSibling(updateType, statusString, notes)


            return RemoteAPI.SUCCESS
        }

        override fun onPostExecute(result: Int) {
            customProgressDialog.stop()
            // With a quick stop, refresh_list is written before the activity closes, and the
            // next-stop handling below still runs.
            if(updateType == "finish" && quick_stop) {
                CacheData.getInstance().writeBooleanPreference("refresh_list", true)
                finish()
            }
            if(updateType == "finish" || updateType == "unable_to_finish") {
                var nextStop = serviceOrder?.let {
                    // The cast requires serviceOrder to be a ScheduledStop; any other ServiceOrder
                    // throws ClassCastException here.
                    serviceOrderManager?.getNextStop(it as ScheduledStop, context)
                }

                // Route status changes only when driver login is "true" (any case), multi-route is
                // on, a route is selected and a route date is set.
                if(cacheData?.enableDriverLogin.equals("true", true) && Utils.isMultiRouteEnabled()) {
                    val routeId = cacheData?.selectedRouteId
                    if(routeId!=null) {
                        val selected_route_date = Utils.selected_route_date
                        if(selected_route_date!=null)
                            Utils.changeMultiRouteStatus(serviceOrderManager, selected_route_date, this@ServiceOrderServicesScreen)
                    }
                }

                if(nextStop != null && nextStop.isOrder)
                    // Throws if a next stop reports isOrder() but getServiceOrder returns null.
                    markNextOrder(nextStop.getServiceOrder(context)!!)
                else
                    backButtonClicked()
            }
            else if(updateType.equals("going_to_job", ignoreCase = true)){
                // Set before opening details so the details screen sees it.
                cacheData?.lineItemsStartNow = true
                detailsButtonClicked()
            }
            else {
                // Other update types reload the order by id so updateData shows the stored state.
                serviceOrder = serviceOrderManager?.getServiceOrder(serviceOrder?.id)
                updateData()
            }
        }
    }

    class ViewHolder
    {
        var title:TextView?=null
        var itemText:TextView? = null
        var lineItemNotesText:TextView? = null
        var qtyText:TextView? = null
        var qtyDeliveredText:TextView? = null
        var qtyDeliveredTextHolder:LinearLayout?= null
        var itemNotesText:TextView? = null
        var itemReturnCodeText:TextView?=null
        var itemCheckBox:CheckBox?=null
        var exclamationMark:ImageView? = null
        var text_holder:LinearLayout? = null
        var imageIndicator:ImageView? = null
        var arrow:ImageView? = null
        var advancedFormPreview:ImageButton? = null
    }

    inner class ZebraScanBroadcastReceiver : BroadcastReceiver() {
        var context: Context? = null
        override fun onReceive(context: Context, intent: Intent) {
            this.context = context
            // Only intents with the configured scan action are handled.
            if (intent.action == resources.getString(R.string.activity_intent_filter_action)) {
                try {
                    intent.getStringExtra(resources.getString(R.string.datawedge_intent_key_source))

                    val scan_data = intent.getStringExtra(resources.getString(R.string.datawedge_intent_key_data))

                    // Null or empty scans are ignored.
                    if(scan_data!=null && scan_data.length>0)
                    {
                        checkBarCodeInList(scan_data)
                    }
                }
                catch (e:Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    inner class getRequiredFormsFromServer : AsyncTask<String, Void, Int> {

        var context: Context
        var ids: String

        constructor(context: Context, ids: String) {
            this.context = context
            this.ids = ids
        }

        override fun doInBackground(vararg strings: String): Int? {
            return RemoteAPI(context).fetchFormTemplates(ids)
        }

        override fun onPreExecute() {
            customProgressDialog.start(getString(R.string.please_wait_text))
        }

        override fun onPostExecute(result: Int) {
            customProgressDialog.stop()

        }
    }
}
