/*
 * In onCreate, the mode is picked first and the field views are then built from the template JSON
 * merged with any stored values. Each built input is kept in the fields list, which fieldValues
 * serializes on Save. Save stays disabled until SurveySignatureActivity returns a signature path.
 * Save then writes the values and timestamps onto the form and hands it to ServiceOrderManager, so
 * buildFields has to have run before saveButtonClicked.
 */
package com.caldetia.servicemanager

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.caldetia.servicemanager.model.Forms
import com.caldetia.servicemanager.model.ServiceOrderManager
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Calendar

/**
 * One release form of an order. With "BUFFER_ITEM_TYPE_NEW" = "BUFFER_ITEM_TYPE_NEW" it fills the
 * template "FORM_TEMPLATE_ID": the driver enters the template's custom fields, the customer signs,
 * and Save puts the form into the forms buffer (DataServiceManager sends it). With
 * "BUFFER_ITEM_TYPE_SUBMITTED" it shows the order's form at "position" read-only.
 */
class AddFormsActivity : ServiceOrderBase() {

    private var serviceOrderManager: ServiceOrderManager? = null
    private var serviceOrderId: String? = null
    private var form: Forms? = null
    private var readOnly = false
    private val fields = ArrayList<FormField>()
    private var signatureImage: ImageView? = null
    private var saveButton: Button? = null

    private class FormField(val id: Int, val name: String, val type: String, val options: List<String>, val input: View)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_forms_activity)
        cacheData = application as CacheData
        serviceOrderManager = ServiceOrderManager(this)
        serviceOrderId = intent.getStringExtra("order_id")
        serviceOrder = serviceOrderManager?.getServiceOrder(serviceOrderId)

        /**
         * Any other value of that extra, or none at all, opens a new form.
         */
        readOnly = intent.getStringExtra("BUFFER_ITEM_TYPE_NEW") == "BUFFER_ITEM_TYPE_SUBMITTED"
        val templateJson: String?
        val values: String?
        if (readOnly) {
            // A position out of range leaves form null, so the title is blank and no fields are
            // shown.
            form = serviceOrder?.forms?.getOrNull(intent.getIntExtra("position", 0))
            templateJson = form?.customFormCache
            // Submitted values take priority; the outgoing values are the fallback.
            values = form?.customSubmittedFormServer ?: form?.customFormToServer
        } else {
            // Without a matching template, form stays null and saveButtonClicked returns at once.
            val template = serviceOrderManager?.getFormTemplate(intent.getIntExtra("FORM_TEMPLATE_ID", 0))
            form = template?.let { Forms(it) }
            form?.orderId = serviceOrderId
            // The template is stored on the form so that a read-only view can later rebuild its
            // fields.
            form?.customFormCache = template?.customFormTemplate
            templateJson = template?.customFormTemplate
            // A new form starts only from each field's default_value.
            values = null
        }

        findViewById<ImageButton>(R.id.backButton)?.setOnClickListener { finish() }
        findViewById<TextView>(R.id.formTitle)?.text = form?.title
        findViewById<TextView>(R.id.formDescription)?.text =
            android.text.Html.fromHtml(form?.description ?: "")
        signatureImage = findViewById(R.id.formSignatureImage)
        saveButton = findViewById(R.id.formSaveButton)
        val signButton = findViewById<Button>(R.id.formSignButton)

        buildFields(templateJson, values)

        if (readOnly) {
            saveButton?.visibility = View.GONE
            signButton?.visibility = View.GONE
            showSignature(form?.signaturepath)
        } else {
            // Save stays disabled until onActivityResult receives a signature.
            saveButton?.isEnabled = false
            signButton?.setOnClickListener { signButtonClicked() }
            saveButton?.setOnClickListener { saveButtonClicked() }
        }
    }

    /**
     * The template is a JSON array of fields (or an object holding it under "fields"), each with
     * an id, a name or label, a field_type (string, text, number, list) and list options.
     */
    private fun buildFields(templateJson: String?, values: String?) {
        // Without the layout no field is built, and fieldValues then yields "[]".
        val fieldsLayout = findViewById<LinearLayout>(R.id.formFieldsLayout) ?: return
        val array = parseArray(templateJson, "fields")
        val valueArray = parseArray(values, "values")
        val inflater = LayoutInflater.from(this)
        for (i in 0 until array.length()) {
            val json = array.optJSONObject(i) ?: continue
            // A field without an id gets its 1-based position, so the third field becomes 3.
            val id = json.optInt("id", i + 1)
            // The name is looked up under "name", then "label", then "field_name", and is empty if
            // none is set.
            val name = json.optString("name", json.optString("label", json.optString("field_name", "")))
            // The type is lowercased, so "List" or "NUMBER" still match.
            val type = json.optString("field_type", json.optString("type", "string")).lowercase()
            val options = optionsOf(json)
            var value = json.optString("default_value", "")
            // Every value entry is checked, and the last one matching the field's id or name wins.
            for (j in 0 until valueArray.length()) {
                val v = valueArray.optJSONObject(j) ?: continue
                if (v.optInt("id", -1) == id || v.optString("name") == name) value = v.optString("value", "")
            }
            val row: View
            val input: View
            // A list field without options falls through to a single-line string field.
            if (type == "list" && options.isNotEmpty()) {
                row = inflater.inflate(R.layout.form_list_field, fieldsLayout, false)
                val spinner = row.findViewById<Spinner>(R.id.spinner)
                spinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, options)
                // A stored value that is not among the options leaves the spinner on its first
                // item.
                val index = options.indexOf(value)
                if (index >= 0) spinner.setSelection(index)
                row.findViewById<TextView>(R.id.textviewSpinner)?.visibility = View.GONE
                spinner.visibility = View.VISIBLE
                spinner.isEnabled = !readOnly
                input = spinner
            } else if (type == "number") {
                row = inflater.inflate(R.layout.form_number_field, fieldsLayout, false)
                val editText = row.findViewById<EditText>(R.id.numberField)
                // Decimals are allowed but not the sign flag, so a minus cannot be typed.
                editText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                editText.setText(value)
                input = editText
            } else {
                row = inflater.inflate(R.layout.form_string_field, fieldsLayout, false)
                val editText = row.findViewById<EditText>(R.id.stringField)
                // "text" gets a five-line box; any unrecognized type becomes a single-line string
                // field.
                if (type == "text") {
                    editText.setLines(5)
                    editText.isSingleLine = false
                }
                editText.setText(value)
                input = editText
            }
            if (readOnly && input is EditText) {
                input.isFocusable = false
                input.isClickable = false
            }
            row.findViewById<TextView>(R.id.label)?.text = name
            fieldsLayout.addView(row)
            // fields keeps the display order, and fieldValues serializes it in that order.
            fields.add(FormField(id, name, type, options, input))
        }
    }

    private fun parseArray(json: String?, key: String): JSONArray {
        if (json.isNullOrBlank()) return JSONArray()
        return try {
            // A leading "[" means a bare array; otherwise the array is read from the object under
            // key, and a parse error gives an empty array, so no fields are shown.
            if (json.trim().startsWith("[")) JSONArray(json) else JSONObject(json).optJSONArray(key) ?: JSONArray()
        } catch (e: JSONException) {
            e.printStackTrace()
            JSONArray()
        }
    }

    private fun optionsOf(json: JSONObject): List<String> {
        // Options come as a JSON array or as text. Text is split on "||" if present, else on ",";
        // for example, "Yes || No, maybe" gives ["Yes", "No, maybe"], and "a, b,,c" gives ["a",
        // "b", "c"].
        json.optJSONArray("options")?.let { array ->
            return (0 until array.length()).map { array.optString(it) }
        }
        val text = json.optString("options", json.optString("values", ""))
        if (text.isEmpty()) return emptyList()
        return text.split(if (text.contains("||")) "||" else ",").map { it.trim() }.filter { it.isNotEmpty() }
    }

    private fun fieldValues(): String {
        val array = JSONArray()
        for (field in fields) {
            // A spinner with nothing selected gives an empty string, and EditText values are
            // trimmed.
            val value = when (val input = field.input) {
                is Spinner -> input.selectedItem?.toString() ?: ""
                is EditText -> input.text.toString().trim()
                else -> ""
            }
            val json = JSONObject()
            json.put("id", field.id)
            json.put("name", field.name)
            json.put("value", value)
            array.put(json)
        }
        // Entries take the form {"id", "name", "value"}, the same shape buildFields matches by id
        // or name, so a saved form reopens with its values.
        return array.toString()
    }

    private fun signButtonClicked() {
        val intent = Intent(this, SurveySignatureActivity::class.java)
        intent.putExtra("order_id", serviceOrderId)
        // The template id is 0 when form is null.
        intent.putExtra("customFormTemplateFieldId", form?.formTemplateId ?: 0)
        startActivityForResult(intent, FORM_SIGNATURE_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the SIGNATURE_SET result with a path counts; a cancelled signature leaves Save as
        // it was.
        if (requestCode == FORM_SIGNATURE_REQUEST && resultCode == SIGNATURE_SET && data != null) {
            val path = data.getStringExtra("signature_path") ?: return
            form?.signaturepath = path
            showSignature(path)
            saveButton?.isEnabled = true
        }
    }

    private fun showSignature(path: String?) {
        // An unreadable or missing file gives no bitmap, and the image is then hidden.
        val bitmap = if (path.isNullOrEmpty()) null else BitmapFactory.decodeFile(path)
        if (bitmap != null) {
            signatureImage?.setImageBitmap(bitmap)
            signatureImage?.visibility = View.VISIBLE
        } else {
            signatureImage?.visibility = View.GONE
        }
    }

    private fun saveButtonClicked() {
        val newForm = form ?: return
        // The signature is checked again here, even though Save is enabled only after one is set.
        if (newForm.signaturepath.isNullOrEmpty()) {
            Utils.showErrorMessage(this, getString(R.string.signature_empty), getString(R.string.signature_error))
            return
        }
        val values = fieldValues()
        newForm.customFormToServer = values
        // Both value fields get the same JSON, so the read-only view finds the values under
        // either.
        newForm.customSubmittedFormServer = values
        // The timestamp is stored in whole seconds since the epoch.
        newForm.timestamp = Calendar.getInstance().timeInMillis / 1000
        newForm.createdAt = Calendar.getInstance()
        serviceOrderManager?.saveFormInBuffer(newForm)
        toStartActivity("com.caldetia.servicemanager.service_order_forms")
    }

    companion object {
        private const val FORM_SIGNATURE_REQUEST = 302
        private const val SIGNATURE_SET = 200
    }
}
