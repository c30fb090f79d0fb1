package com.caldetia.servicemanager

import android.content.res.Resources
import android.graphics.Color
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import com.caldetia.servicemanager.customviews.RadioButtonDMSansRegular
import com.caldetia.servicemanager.room.dataAccess.CombinedCustomVariableBufferDataAccess

class ServiceOrderDetailScreen : ServiceOrderBase() {
    private var cacheData: CacheData? = null
    private var res: Resources? = null
    private var vi: LayoutInflater? = null
    private var startRouteInterface: StartRouteInterface? = null
    private var order_id: String? = null
    private var radioGroup: RadioGroup? = null

    companion object

    /**
     * Each row is bound from serviceOrder's combinedCustomFieldArrayList at the same position, so
     * that list and getItemViewType must stay in step.
     */
    inner class CustomVariableAdapter : ArrayAdapter<Void?>(this@ServiceOrderDetailScreen, 0) {
        private var vi: LayoutInflater? = LayoutInflater.from(context)

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val textField: EditText?
            val radioGroup: RadioGroup?
            val spinner: Spinner?
            val zone: TextView?
            val editButton: ImageView?
            val textFieldFrame: FrameLayout?
            val returnCodeContainer: LinearLayout?
            val fields =
                serviceOrder?.combinedCustomFieldArrayList?.get(position)
            var convertView: View? = convertView
            val type = getItemViewType(position)
            // 1 = text field, 2 = drop-down, 3 = boolean; other types reuse the given view
            if (type != 0) {
                // A recycled view is reused as is, so everything below must reset its state rather
                // than rely on a fresh layout.
                if (convertView == null) {
                    convertView = when (type) {
                        1 -> {
                            vi?.inflate(R.layout.custom_variable_text_field, parent, false)
                        }

                        2 -> {
                            vi?.inflate(R.layout.custom_variable_drop_down, parent, false)
                        }

                        3 -> {
                            vi?.inflate(R.layout.custom_variable_boolean, parent, false)
                        }

                        else -> {
                            convertView
                        }
                    }
                }
            }

            val label = convertView?.findViewById<View?>(R.id.label) as TextView?
            textField = convertView?.findViewById<View?>(R.id.textField) as EditText?
            spinner = convertView?.findViewById<View?>(R.id.spinner) as Spinner?
            radioGroup = convertView?.findViewById<View?>(R.id.radioGroup) as RadioGroup?
            editButton = convertView?.findViewById<View?>(R.id.edit_button) as ImageView?
            textFieldFrame = convertView?.findViewById<View?>(R.id.spinnerframe) as FrameLayout?
            returnCodeContainer =
                convertView?.findViewById<View?>(R.id.returnCodeContainer) as LinearLayout?
            zone = convertView?.findViewById<View?>(R.id.textviewSpinner) as TextView?
            if (fields != null) {
                // A "Checking" value hides the text input and edit button. INVISIBLE keeps their
                // space in the layout.
                if (fields.value.equals("Checking", ignoreCase = true)) {
                    textField?.visibility = View.INVISIBLE
                    editButton?.visibility = View.INVISIBLE
                }
            }
            textField?.onFocusChangeListener =
                View.OnFocusChangeListener { v: View?, hasFocus: Boolean ->
                }

            if (spinner != null) {
                // A new listener is set on every bind so that selections are recorded against this
                // row's position, even in a recycled view.
                spinner.onItemSelectedListener = SpinnerItemSelectedListener(position)
            }

            if (label != null) {
                if (fields != null) {
                    label.text = fields.field_name
                }
            }
            // This must run after the label is set, because it reads label.text back. For example,
            // "Serial" becomes a red "*" followed by a black "Serial".
            if (fields?.required.equals("true", ignoreCase = true)) {
                val text =
                    String.format("<font color=#FF0000>%s</font> <font color=#000000>%s</font>", "*", label?.text)
                label?.text = Html.fromHtml(text)
            }

            if (textField != null) {
                if (fields != null) {
                    textField.setText(fields.value)
                }
                // Values still waiting to be sent take precedence over the stored value
                val bufferCombined = CombinedCustomVariableBufferDataAccess.fetchPendingCombinedCustomVariables()
                val posField = fields?.form_template_field_id
                for (x in bufferCombined.indices) {
                    if (serviceOrder?.id.equals(bufferCombined[x].order_id, ignoreCase = true)) {
                        // Field ids in the buffer are strings; empty ones are skipped before toInt
                        // so they cannot match.
                        if (!bufferCombined[x].form_template_field_id.isNullOrEmpty() && posField == bufferCombined[x].form_template_field_id!!.toInt()
                        ) {
                            textField.setText(bufferCombined[x].value)
                        }
                    }
                }
            }

            if (spinner != null) {
                val defaultValue = fields?.list ?: ""
                var list: String = Utils.getValueString(defaultValue)
                if (fields != null) {
                    // With an empty default the prompt is made the first option. For example, "A,
                    // B" becomes "<prompt>, A, B", and the closed spinner shows the prompt.
                    if (fields.defaultValue != null && fields.defaultValue!!.isEmpty()) {
                        list = res?.getString(R.string.customFields_dropdownprompt) + ", " +
                                list
                        if (zone != null) {
                            zone.setText(res?.getString(R.string.customFields_dropdownprompt))
                        }
                    } else {
                        val valueList: MutableList<String?> = Utils.getValueList(list)
                        val value = fields.value ?: ""
                        val selectedValue: String = Utils.getValueString(value)
                        val index: Int
                        // An empty option list gives -1 here, so the prompt is prepended as well.
                        if (valueList.size > 0) {
                            index = valueList.indexOf(selectedValue)
                        } else if (fields.defaultValue != "") {
                            index = valueList.indexOf(selectedValue)
                        } else {
                            index = 0
                        }
                        // A stored value that is not among the options also gets the prompt as the
                        // first entry.
                        if (index == -1) {
                            list = res?.getString(R.string.customFields_dropdownprompt) + ", " +
                                    list
                            if (zone != null) {
                                zone.setText(res?.getString(R.string.customFields_dropdownprompt))
                            }
                        }
                    }
                }
                // The list is parsed again because the prompt may have been prepended above.
                val valueList: MutableList<String?> = Utils.getValueList(list)
                val value = fields?.value ?: ""
                var selectedValue = Utils.getValueString(value)
                val bufferCombined = CombinedCustomVariableBufferDataAccess.fetchPendingCombinedCustomVariables()
                val posField = fields?.form_template_field_id
                for (x in bufferCombined.indices) {
                    if (serviceOrder?.id.equals(bufferCombined[x].order_id, ignoreCase = true)) {
                        if (!bufferCombined[x].form_template_field_id.isNullOrEmpty() && posField == bufferCombined[x].form_template_field_id!!.toInt()
                        ) {
                            selectedValue = bufferCombined[x].value.toString()
                        }
                    }
                }
                val adapter =
                    ArrayAdapter<String?>(this@ServiceOrderDetailScreen, android.R.layout.simple_spinner_item, valueList)
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                spinner.setAdapter(adapter)
                val index: Int
                // Options are trimmed before lookup so that entries split from "A, B" with spaces
                // still match the selected value.
                val trimmedOptionList: MutableList<String?> =
                    valueList.toTypedArray<String?>().map<String?, String?>(
                        fun(it: String?): String? {
                            return it?.trim { it <= ' ' }
                        }).toMutableList()
                if (fields == null) {
                    index = 0
                } else if (trimmedOptionList.size > 0) {
                    index = trimmedOptionList.indexOf(selectedValue)
                } else if (fields.defaultValue != "") {
                    index = trimmedOptionList.indexOf(selectedValue)
                } else {
                    index = 0
                }
                spinner.setSelection(index)
                // When nothing matched, the closed spinner shows the prompt instead of a value.
                if (index == -1) {
                    zone?.setText(res?.getString(R.string.customFields_dropdownprompt))
                } else {
                    zone?.setText(selectedValue)
                }
                // The displayed text is always black, whether it is the prompt or a value.
                zone?.setTextColor(Color.parseColor("#000000"))
            }
            if (radioGroup != null) {
                radioGroup.isEnabled = true
                // The listener is keyed to the current position for the same reason as the
                // spinner's.
                radioGroup.setOnCheckedChangeListener(this@ServiceOrderDetailScreen.RadioButtonCheckedListenerCustomFields(position))
                val `val` = fields?.value ?: ""
                var z: String = Utils.getValueString(`val`)
                val bufferCombined = CombinedCustomVariableBufferDataAccess.fetchPendingCombinedCustomVariables()
                val posField = fields?.form_template_field_id
                for (x in bufferCombined.indices) {
                    if (serviceOrder?.id.equals(bufferCombined[x].order_id, ignoreCase = true)) {
                        if (!bufferCombined[x].form_template_field_id.isNullOrEmpty() && posField == bufferCombined[x].form_template_field_id!!.toInt()
                        ) {
                            z = bufferCombined[x].value.toString()
                        }
                    }
                }
                val list: String = Utils.getValueString(fields?.list ?: "")
                val optionsList: String
                if (list.equals("", ignoreCase = true)) {
                    // A boolean field with no option list falls back to the two choices "Yes" and
                    // "No".
                    optionsList = "Yes, No"
                } else {
                    optionsList = list
                }
                val valueList: MutableList<String?> = Utils.getValueList(optionsList)
                for (values in valueList) {
                    var radioButton: RadioButtonDMSansRegular? = null
                    if (values != null) {
                        radioButton = this@ServiceOrderDetailScreen.getCustomRadioButton(values)
                    }
                    // A recycled row already holds its buttons, so new ones are only added while
                    // the group has fewer children than there are options.
                    if (radioGroup.childCount < valueList.size) {
                        if (radioButton != null) {
                            radioButton.textSize = 13.0f
                        }
                        if (radioButton != null) {
                            // Tapping a button outside read-only or previous-order mode asks to
                            // start the route when none is started. The dialog is only shown if a
                            // StartRouteInterface is set.
                            radioButton.setOnClickListener {
                                if (!Utils.isCustomerPreviousOrder()
                                    && !Utils.isReadOnlyMode()) {
                                    val cacheData1 = getCacheData()
                                    if (cacheData1 == null || !cacheData1.routeStarted) {
                                        val sri = startRouteInterface
                                        if (sri != null) {
                                            Utils.showRouteDialog(
                                                this@ServiceOrderDetailScreen,
                                                resources.getString(R.string.route_not_started_title),
                                                resources.getString(R.string.want_to_start_route),
                                                false,
                                                sri
                                            )
                                        }
                                    }
                                }
                            }
                        }
                        radioGroup.addView(radioButton)
                    }
                    radioGroup.orientation = LinearLayout.VERTICAL
                    // Options are matched to the current value after trimming, ignoring case.
                    if (values!!.trim { it <= ' ' }.equals(z.trim { it <= ' ' }, ignoreCase = true) && radioButton != null) {
                        radioButton.isChecked = true
                    }
                }
            }
            if (textField != null) {
                val cacheData1 = getCacheData()
                // Text is editable only once the route is started.
                if (cacheData1 != null && cacheData1.routeStarted) {
                    textField.isEnabled = true
                } else {
                    textField.isEnabled = false
                }
                // This check must come after the route check, because read-only and previous-order
                // modes override it.
                if (Utils.isCustomerPreviousOrder() || Utils.isReadOnlyMode()) {
                    textField.isEnabled = false
                }
                textField.addTextChangedListener(CustomVariableTextWatcher(this@ServiceOrderDetailScreen, position))
            }
            // The edit button and the field frame open the same editor. Without a return code
            // container the click listener is cleared.
            if (editButton != null) {
                editButton.isEnabled = true
                editButton.setOnClickListener(
                    if ((returnCodeContainer != null))
                        EditButtonClickListener(
                            position,
                            this@ServiceOrderDetailScreen,
                            returnCodeContainer
                        )
                    else
                        null
                )
            }
            if (textFieldFrame != null) {
                textFieldFrame.isEnabled = true
                textFieldFrame.setOnClickListener(
                    if ((returnCodeContainer != null))
                        EditButtonClickListener(
                            position,
                            this@ServiceOrderDetailScreen,
                            returnCodeContainer
                        ) else
                        null
                )
            }
            return convertView!!
        }

        /**
         * getItemViewType must return a value from 0 to 5; the framework only hands back a
         * recycled view of the same type.
         */
        override fun getViewTypeCount(): Int {
            return 6
        }
    }
}
