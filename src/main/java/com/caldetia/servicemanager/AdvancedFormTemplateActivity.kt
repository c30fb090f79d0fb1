/*
 * Lists the advanced form templates that apply to one service order, grouped under subheaders, and
 * routes taps on them to filling in a new form, viewing a saved one or fetching a submitted one
 * from the server. onCreate reads the order id from the intent, loads the order through
 * ServiceOrderManager, wires an adapter whose click listener decides what to open, and starts
 * UpdateServiceOrderTask to fetch templates. When that task ends, checkSessionAndUpdate reloads
 * the order and rebuilds the list; onResume also reloads the order and rebuilds the list.
 * loadFormList builds one mixed list of String subheaders and AdvanceFormModel rows and marks
 * which rows are submitted, using the order's forms, the local form buffer and the order's
 * submitted form ids. Viewing or editing a submitted form needs a started route or read-only mode;
 * otherwise the start-route dialog is offered.
 */
package com.caldetia.servicemanager

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.caldetia.servicemanager.Utils.Companion.isCustomerPreviousOrder
import com.caldetia.servicemanager.Utils.Companion.isInternetAvailable
import com.caldetia.servicemanager.Utils.Companion.isReadOnlyMode
import com.caldetia.servicemanager.Utils.Companion.selected_route_date
import com.caldetia.servicemanager.Utils.Companion.showDataErrorMessage
import com.caldetia.servicemanager.Utils.Companion.showDialog
import com.caldetia.servicemanager.Utils.Companion.showErrorMessage
import com.caldetia.servicemanager.Utils.Companion.showRouteDialog
import com.caldetia.servicemanager.Utils.Companion.startEndRoutePopup
import com.caldetia.servicemanager.Utils.Companion.updateEditLineItems
import com.caldetia.servicemanager.api.FetchAdvanceFormTask
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.AdvanceFormModel
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.room.dataAccess.AdvanceFormBufferDataAccess

import java.lang.ref.WeakReference

/**
 * serviceOrder, inherited from ServiceOrderBase, is the order that every list builder and click
 * handler here reads. It is reassigned on create, on resume, inside the update task and after a
 * successful update.
 */
class AdvancedFormTemplateActivity : ServiceOrderBase() {

    /**
     * View types returned by getItemViewType: subheader for String entries, mandatory for models
     * with a non-null line_item_id, order for all other models.
     */
    companion object{
        private const val TYPE_SUBHEADER = 0
        private const val TYPE_MANDATORY = 1
        private const val TYPE_ORDER = 2
    }

    var remoteAPI: RemoteAPI? = null
    var serviceOrderManager: ServiceOrderManager? = null
    /**
     * Starts as an empty string and is replaced by the "order_id" extra when the intent has
     * extras; getStringExtra yields null if that extra is missing.
     */
    var serviceOrderId: String? = ""

    override var cacheData: CacheData? = null
    /**
     * Shared layout params for the status icon in every row. Each bind picks one of these two
     * objects, so all rows in the same submitted state use the same instance. The dp sizes are
     * converted to pixels once, when the activity is constructed.
     */
    var submittedParams = LinearLayout.LayoutParams(Utils.dpToPx(64), Utils.dpToPx(24))
    var notSubmittedParams = LinearLayout.LayoutParams(Utils.dpToPx(58), Utils.dpToPx(32))

    /**
     * Assigned in onCreate before the update task is started; onPreExecute, onPostExecute and
     * onDestroy all use it.
     */
    private lateinit var customProgressDialog: CustomProgressDialog
    private var mBackButton: ImageButton? = null
    private var startRouteInterface: StartRouteInterface? = null
    private var formsAdapter: MandatoryFormsAdapter? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_advanced_form_template)
        remoteAPI = RemoteAPI(this)
        cacheData = CacheData.getInstance()
        customProgressDialog = CustomProgressDialog(this)
        serviceOrderManager = ServiceOrderManager(this)


        // The order id is read and the order loaded only when extras exist; without extras
        // serviceOrderId keeps its empty default.
        if (intent.extras != null) {
          serviceOrderId = intent.getStringExtra("order_id")
            serviceOrder = serviceOrderManager?.getServiceOrder(serviceOrderId)
        }
        setupToolBar()

        mBackButton = findViewById<ImageButton>(R.id.backButton)
        mBackButton?.setOnClickListener { v: View? -> finish() }

        findViewById<View>(R.id.backButton).setOnClickListener { finish() }
        findViewById<View>(R.id.refreshButton).setOnClickListener { refreshButtonClicked() }


        // The schedule section stays visible only when the cached settings exist and enable
        // customer pickup.
        if(cacheData == null || !cacheData!!.enableCustomerPickup){
            findViewById<View>(R.id.scheduleLayout).visibility = View.GONE
        }

        // recycler view with templates
        formsAdapter = MandatoryFormsAdapter(object : OnItemClickListener {
            // Row tap: a customer's previous order ignores it. A template found among the order's
            // saved forms opens the editor once the route is started or in read-only mode, and
            // otherwise offers the start-route dialog. A template not among the saved forms is
            // looked up in the submitted form ids: a match fetches that submitted form, and no
            // match opens a blank editor.
            override fun onItemClick(template: AdvanceFormModel?) {
                if (Utils.isCustomerPreviousOrder()) {
                    return;
                }

                if (template != null && isFormSubmitted(template)) {
                    val intent: Intent

                    // Outside read-only mode, with no started route, the editor is not opened; the
                    // dialog's start action reaches startEndRoutePopup through
                    // startRouteInterface.
                    if (!CacheData.getInstance().routeStarted && !Utils.isReadOnlyMode()) {
                        if (startRouteInterface != null) {
                            Utils.showRouteDialog(
                                this@AdvancedFormTemplateActivity,
                                this@AdvancedFormTemplateActivity.resources.getString(
                                    R.string.route_not_started_title
                                ),
                                this@AdvancedFormTemplateActivity.resources.getString(R.string.want_to_start_route),
                                false, startRouteInterface!!
                            )
                        }
                    }
                    else{
                        // Editor launch for an existing form; the line_item_id extra is null for
                        // order-level templates.
                        intent = Intent(
                            this@AdvancedFormTemplateActivity,
                            AddAdvancedFormActivity::class.java
                        )
                        intent.putExtra("order_id", serviceOrderId)
                        intent.putExtra("line_item_id", template.line_item_id)
                        intent.putExtra("template_id", template.form_id)
                        intent.putExtra("template_name", template.form_name)
                        startActivity(intent)
                    }

                } else {
                    //check if submitted_advance_form_ids string available in selected service order
                    val submitted_form_id = template?.form_id?.let {
                        // getSubmittedFormId returns an empty string when nothing matches, and the
                        // let yields null when form_id is null; both cases take the else branch
                        // below.
                        getSubmittedFormId(
                            it, template.form_name,
                            template.line_item_id
                        )
                    }

                    // Elvis binds tighter than the comparison, so this reads (length or 0) > 0.
                    // Example: a submitted id "42" has length 2, so it is stored on the template
                    // and fetched with preview false.
                    if (submitted_form_id?.length ?: 0 > 0) {
                        template?.submitted_advance_form_id = submitted_form_id
                        if (template != null) {
                            FetchFormSubmittedData(
                                remoteAPI, serviceOrderId, template, false
                            );
                        }
                        return;
                    } else {
                        // No submitted id: a blank editor is opened. Unlike the branch above, this
                        // path does not check whether the route has started.
                        var intent: Intent? = null

                        intent = Intent(
                            this@AdvancedFormTemplateActivity,
                            AddAdvancedFormActivity::class.java
                        )

                        intent.putExtra("order_id", serviceOrderId)
                        // is_form_submitted is sent only on this path; the edit path above does
                        // not send it.
                        intent.putExtra("is_form_submitted", false)
                        intent.putExtra("line_item_id", template?.line_item_id)
                        intent.putExtra("template_id", template?.form_id)
                        intent.putExtra("template_name", template?.form_name)
                        startActivity(intent)
                    }
                }
            }
        })

        // Fixed size is set because the row count changes only through updateFormTemplates, which
        // redraws the whole list.
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerAdvancedForms)
        recyclerView.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = LinearLayoutManager(this)

        // A LinearLayoutManager built with only a context is vertical, so the divider is drawn
        // between rows.
        val dividerItemDecoration = DividerItemDecoration(baseContext, layoutManager.orientation)
        val drawable = AppCompatResources.getDrawable(this, R.drawable.divider);
        // The !! throws if the divider drawable cannot be loaded.
        dividerItemDecoration.setDrawable(drawable!!)
        recyclerView.addItemDecoration(dividerItemDecoration)
        recyclerView.adapter = formsAdapter


        // The list is first built from local data so it appears at once. The task below then
        // fetches templates and, because it returns SUCCESS when shouldRefresh is false,
        // checkSessionAndUpdate rebuilds the list.
        updateData()
        // The templates are fetched as the screen opens, as FormTemplateActivity does.
        UpdateServiceOrderTask(WeakReference(this), serviceOrderManager!!, serviceOrderId ?: "", false).execute("")
        setFormButtonActive()
        // Assigned last in onCreate. Every caller checks this field for null and shows no dialog
        // while it is unset. orderStatus is a no-op on this screen.
        startRouteInterface = object : StartRouteInterface {
            override fun startRoute() {
                startEndRoutePopup(this@AdvancedFormTemplateActivity, "start", selected_route_date)
            }

            override fun orderStatus() {}
        }

    }

    /**
     * Compares the order's saved advance forms with the template, matching form_id and form_name
     * without regard to case. A saved form that has a line_item_id counts only for a template with
     * the same line_item_id; a saved form without one matches on id and name alone. Example: a
     * saved form ("7", "Check", line "A") matches template ("7", "check", "A") but not ("7",
     * "Check", "B"). Returns false when the order or its forms are null or empty.
     */
    private fun isFormSubmitted(template: AdvanceFormModel?): Boolean {
        val forms = serviceOrder?.advanceForms

        if (forms != null && forms.size > 0) {
            for (form in forms) {
                // forms bound to a line item must also match that line item
                if (!form.line_item_id.isNullOrEmpty()) {
                    if (form.form_id.equals(template?.form_id, ignoreCase = true) &&
                        form.form_name.equals(template?.form_name, ignoreCase = true) &&
                        form.line_item_id == template?.line_item_id
                    ) {
                        return true
                    }
                    continue
                }
                if (form.form_id.equals(template?.form_id, ignoreCase = true) &&
                    form.form_name.equals(template?.form_name, ignoreCase = true)
                ) {
                    return true
                }
            }
        }
        return false
    }

    private fun isFormIdSubmitted(template: AdvanceFormModel?): Boolean {
        val forms = serviceOrder?.advanceForms

        if (forms != null && forms.size > 0) {
            for (form in forms) {
                if (form.form_id.equals(template?.form_id, ignoreCase = true)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Ignored for a customer's previous order, and also when the order, the manager or the id is
     * null.
     */
    fun refreshButtonClicked() {
        if (Utils.isCustomerPreviousOrder()) return

        // Unlike the task started in onCreate, this one refreshes the order as well as the
        // templates.
        if (serviceOrder != null && serviceOrderManager != null && serviceOrderId != null) {
            val updateServiceOrderTask: UpdateServiceOrderTask = UpdateServiceOrderTask(
                WeakReference(this),
                serviceOrderManager!!,
                serviceOrderId!!,
                true
            )
            updateServiceOrderTask.execute("")

        }
    }

    /**
     * The task uses the activity's progress dialog and cacheData directly and also holds a
     * WeakReference for the final callback. onPostExecute casts that reference to
     * AdvancedFormTemplateActivity, so this activity is the only kind that can be passed in.
     */
    inner class UpdateServiceOrderTask constructor(
        private val serviceOrderBaseRef: WeakReference<ServiceOrderBase>,
        private val serviceOrderManager: ServiceOrderManager,
        private val serviceOrderId: String,
        private val shouldRefresh: Boolean
    ) : AsyncTask<String?, Void?, Int>() {
        /**
         * Runs on the main thread: the data service is checked and restarted if needed before the
         * updating dialog is shown.
         */
        override fun onPreExecute() {
            if (serviceOrderBaseRef.get() != null) {
                serviceOrderBaseRef.get()!!
                    .checkAndRestartDataService(serviceOrderBaseRef.get()!!)
            }
            customProgressDialog.start(
                getString(
                    R.string.dialog_updating
                )
            )
        }

        /**
         * Runs off the main thread; the returned code is handed to onPostExecute.
         */
        override fun doInBackground(vararg strings: String?): Int {
            var errorCode = RemoteAPI.SUCCESS

            // Templates are fetched whatever shouldRefresh is, and the result of this call does
            // not change errorCode.
            RemoteAPI(this@AdvancedFormTemplateActivity).fetchAdvanceForms()
            // With shouldRefresh false only the templates are fetched and SUCCESS is returned.
            if (shouldRefresh) {
                // The refresh code becomes the task result. The order is re-read and passed to
                // updateEditLineItems whatever the code is; checkSessionAndUpdate decides later
                // what to show.
                errorCode = serviceOrderManager.refreshServiceOrder(serviceOrderId)
                this@AdvancedFormTemplateActivity.serviceOrder = serviceOrderManager.getServiceOrder(
                    serviceOrderId
                )
                if (cacheData != null) {
                    updateEditLineItems(
                        serviceOrder,
                        cacheData!!, serviceOrderManager
                    )
                }
            }
            return errorCode
        }

        /**
         * The dialog is stopped first. The result is handled only while the weak reference still
         * points to the activity.
         */
        override fun onPostExecute(result: Int) {
            customProgressDialog.stop()
            if (serviceOrderBaseRef.get() != null) {
                (serviceOrderBaseRef.get() as AdvancedFormTemplateActivity).checkSessionAndUpdate(result)
            }
        }
    }

    /**
     * Success, or a result of 100, reloads the order and redraws the counts and the list.
     * INVALID_SESSION shows the session-expired message with a logout action. Any other code shows
     * a generic data error.
     */
    fun checkSessionAndUpdate(result: Int) {
        if (result != 100 && result != RemoteAPI.SUCCESS) {
            if (result == RemoteAPI.INVALID_SESSION) {
                showErrorMessage(
                    this,
                    getString(R.string.session_expired),
                    getString(R.string.dialog_invalid_session),
                    getString(R.string.text_logout)
                )
            } else {
                showDataErrorMessage(this)
            }
        } else {
            serviceOrder = serviceOrderManager?.getServiceOrder(
                serviceOrderId
            )
            updateData()
        }
    }

    /**
     * The four counts come from ServiceOrderBase helpers; the form list is rebuilt after them.
     */
    fun updateData() {
        imageCount()
        notesCount()
        formsCount()
        docsCount()

        loadFormList()
    }

    /**
     * The order is re-read each time the screen returns to the front, so the list reflects changes
     * saved while another screen was shown. Unlike updateData, the counts are not refreshed here.
     */
    override fun onResume() {
        super.onResume()
        serviceOrder = serviceOrderManager?.getServiceOrder(serviceOrderId)

        loadFormList()
    }

    /**
     * Builds the adapter list in a fixed order: per-line-item templates under the mandatory
     * subheader, then item-type templates not used by line items, then the remaining templates. A
     * subheader is added only when its group is non-empty. Example: line items list template 5,
     * and the database holds 5 (item), 6 (item) and 7 (order). The result is the mandatory header,
     * the rows for 5, the other-item header, 6, the other-order header, 7.
     */
    private fun loadFormList(){
        // get forms
        val formsData: java.util.ArrayList<Any> = java.util.ArrayList()
        val enableItemMaster = CacheData.getInstance().enableItemMaster
        val lineItemTemplates = getLineItemOrderForms()
        var orderTemplates:ArrayList<AdvanceFormModel>?

        if(enableItemMaster && !lineItemTemplates.isEmpty()){
            formsData.add(getString(R.string.text_forms_mandatory))
            setMandatorySubmittedStates(lineItemTemplates)
            formsData.addAll(lineItemTemplates)
        }

        // lineItemTemplates is computed even when item master is off, so its ids are still left
        // out of the two groups below.
        orderTemplates = getOtherLineAdvancedForms(lineItemTemplates)
        if(orderTemplates != null && !orderTemplates.isEmpty()){
            formsData.add(getString(R.string.text_forms_other_item))
            setOtherSubmittedStates(orderTemplates)
            formsData.addAll(orderTemplates)
        }

        orderTemplates = getOtherOrderAdvancedForms(lineItemTemplates)
        if(orderTemplates != null && !orderTemplates.isEmpty()){
            formsData.add(getString(R.string.text_forms_other_order))
            setOtherSubmittedStates(orderTemplates)
            formsData.addAll(orderTemplates)
        }

        if (formsAdapter != null) {
            formsAdapter!!.updateFormTemplates(formsData)
        }
    }

    /**
     * Marks a per-line-item template as submitted when an entry with the same form_id and
     * line_item_id exists in the order's forms, the local buffer for this order or the submitted
     * form ids. Only the submitted-id match also stores that submission's id on the template.
     * Flags are set here but never cleared; getLineItemOrderForms builds new models on every load.
     */
    private fun setMandatorySubmittedStates(templates : ArrayList<AdvanceFormModel>){
        val forms = serviceOrder?.advanceForms
        // String concatenation turns a null serviceOrderId into the text "null" instead of passing
        // null.
        val bufferForms: List<AdvanceFormModel> = AdvanceFormBufferDataAccess.getByOrderId("" + serviceOrderId)

        for (template in templates){
            if (forms != null) {
                for (form in forms) {
                    if (form.form_id == template.form_id &&
                        form.line_item_id == template.line_item_id) {
                        template.isSubmitted_flag = true
                        break
                    }
                }
            }

            for (bufferForm in bufferForms){
                if (bufferForm.form_id == template.form_id &&
                    bufferForm.line_item_id == template.line_item_id) {
                    template.isSubmitted_flag = true
                    break
                }
            }
            // Matching here is exact and case-sensitive, unlike isFormSubmitted.
            if(serviceOrder?.advance_submitted_forms_ids != null){
                for (advanceFormId in serviceOrder?.advance_submitted_forms_ids!!){
                    if(advanceFormId.template_id == template.form_id &&
                        advanceFormId.service_order_item_id == template.line_item_id){
                        template.isSubmitted_flag = true
                        template.submitted_advance_form_id = advanceFormId.id
                        break
                    }
                }
            }
        }
    }

    /**
     * Uses the same three sources as the mandatory version but matches on form_id only. A
     * submission of the same template for any line item or for the order therefore marks the row
     * as submitted.
     */
    private fun setOtherSubmittedStates(templates : ArrayList<AdvanceFormModel>){
        val forms = serviceOrder?.advanceForms
        val bufferForms: List<AdvanceFormModel> = AdvanceFormBufferDataAccess.getByOrderId("" + serviceOrderId)

        for (template in templates){
            if (forms != null) {
                for (form in forms) {
                    if (form.form_id == template.form_id) {
                        template.isSubmitted_flag = true
                        break
                    }
                }
            }

            for (bufferForm in bufferForms){
                if (bufferForm.form_id == template.form_id) {
                    template.isSubmitted_flag = true
                    break
                }
            }
            if(serviceOrder?.advance_submitted_forms_ids != null){
                for (advanceFormId in serviceOrder?.advance_submitted_forms_ids!!){
                    if(advanceFormId.template_id == template.form_id){
                        template.isSubmitted_flag = true
                        template.submitted_advance_form_id = advanceFormId.id
                        break
                    }
                }
            }
        }
    }


    private fun getOrderAdvancedForms(lineItemTemplates: java.util.ArrayList<AdvanceFormModel>): java.util.ArrayList<AdvanceFormModel>? {
        val templates = serviceOrderManager?.fetchAdvancedFormTemplatesFromDb()
        val ids: MutableList<String> = java.util.ArrayList()

        for (lineItemTemplate in lineItemTemplates){
            lineItemTemplate.form_id?.let { ids.add(it) }
        }
        val templatesIterator = templates?.iterator()
        if (templatesIterator != null) {
            while (templatesIterator.hasNext()) {
                val template = templatesIterator.next()
                if (ids.contains(template?.form_id)) {
                    templatesIterator.remove()
                }
            }
        }

        return templates ?: ArrayList()
    }

    /**
     * Takes the full template set from the local database and removes, through the iterator, every
     * template whose id is used by a line item or whose config_type is not "item". Returns an
     * empty list when the manager or the query result is null.
     */
    private fun getOtherLineAdvancedForms(lineItemTemplates: java.util.ArrayList<AdvanceFormModel>): java.util.ArrayList<AdvanceFormModel>? {
        val templates = serviceOrderManager?.fetchAdvancedFormTemplatesFromDb()
        val ids: MutableList<String> = java.util.ArrayList()

        for (lineItemTemplate in lineItemTemplates){
            lineItemTemplate.form_id?.let { ids.add(it) }
        }
        val templatesIterator = templates?.iterator()
        if (templatesIterator != null) {
            while (templatesIterator.hasNext()) {
                val template = templatesIterator.next()
                // A null config_type fails the "item" test, so such a template is removed here and
                // kept in the order group.
                if (ids.contains(template?.form_id) || !template.config_type.equals("item", ignoreCase = true)) {
                    templatesIterator.remove()
                }
            }
        }

        return templates ?: ArrayList()
    }

    /**
     * Keeps the templates that neither belong to a line item nor have config_type "item" in any
     * case. Together with getOtherLineAdvancedForms, it splits the templates not used by line
     * items into two groups with no overlap.
     */
    private fun getOtherOrderAdvancedForms(lineItemTemplates: java.util.ArrayList<AdvanceFormModel>): java.util.ArrayList<AdvanceFormModel>? {
        val templates = serviceOrderManager?.fetchAdvancedFormTemplatesFromDb()
        val ids: MutableList<String> = java.util.ArrayList()

        for (lineItemTemplate in lineItemTemplates){
            lineItemTemplate.form_id?.let { ids.add(it) }
        }
        val templatesIterator = templates?.iterator()
        if (templatesIterator != null) {
            while (templatesIterator.hasNext()) {
                val template = templatesIterator.next()
                if (ids.contains(template?.form_id) || template.config_type.equals("item", ignoreCase = true)) {
                    templatesIterator.remove()
                }
            }
        }

        return templates ?: ArrayList()
    }

    /**
     * For each item of the order and each template id listed on that item, copies the matching
     * database template into a new AdvanceFormModel bound to the item's item_id. A template listed
     * on two items yields two rows. Listed ids with no matching template are skipped, and an order
     * with no items yields an empty list.
     */
    private fun getLineItemOrderForms(): ArrayList<AdvanceFormModel> {
        val templates =  serviceOrderManager?.fetchAdvancedFormTemplatesFromDb()
        val lineItemTemplates: ArrayList<AdvanceFormModel> = ArrayList()

        val items = serviceOrder?.items
        if (items != null) {
            for (item in items){
                for (advancedFormId in item.lineItemAdvancedFormsId){
                    // Each listed id goes through toInt() and is compared with form_id as its
                    // decimal text.
                    val forEachId = advancedFormId.toInt()
                    templates?.let {
                        for(i in it.indices){
                            var advancedForm = it[i]
                            if(advancedForm.form_id == forEachId.toString()){
                                val lineItemTemplate = AdvanceFormModel()
                                lineItemTemplate.id = advancedForm.id
                                lineItemTemplate.form_id = advancedForm.form_id
                                lineItemTemplate.form_name = advancedForm.form_name
                                lineItemTemplate.business_id = advancedForm.business_id
                                lineItemTemplate.form_template_json = advancedForm.form_template_json
                                lineItemTemplate.data = advancedForm.data
                                lineItemTemplate.dispatch_account_id = advancedForm.dispatch_account_id
                                lineItemTemplate.active = advancedForm.active
                                lineItemTemplate.lat = advancedForm.lat
                                lineItemTemplate.lon = advancedForm.lon
                                lineItemTemplate.order_id = advancedForm.order_id
                                lineItemTemplate.timestamp = advancedForm.timestamp
                                // Binding line_item_id makes the adapter treat this row as
                                // mandatory.
                                lineItemTemplate.line_item_id = item.item_id
                                // Appends an item label to the name. Example: name "Inspection",
                                // pallet "P1", serial "S9" gives "Inspection - P1:S9"; with no
                                // serial it gives "Inspection - P1"; with no pallet it gives
                                // "Inspection - S9".
                                if(item.pallet_number != null && item.pallet_number?.length ?: 0 > 0){
                                    if(item.serial_number?.length ?: 0 > 0)
                                        lineItemTemplate.form_name =
                                            lineItemTemplate.form_name + " - " +
                                                    item.pallet_number + ":" + item.serial_number
                                    else
                                        lineItemTemplate.form_name =
                                            lineItemTemplate.form_name + " - " +
                                                    item.pallet_number
                                }
                                else
                                    lineItemTemplate.form_name =
                                        lineItemTemplate.form_name + " - " +
                                                item.serial_number

                                lineItemTemplate.config_type = advancedForm.config_type
                                lineItemTemplates.add(lineItemTemplate)
                                // Only the first template with a matching id is copied for each
                                // listed id.
                                break
                            }
                        }
                    }

                }
            }
        }

        return lineItemTemplates
    }


    private interface OnItemClickListener {
        fun onItemClick(template: AdvanceFormModel?)
    }

    /**
     * Holds a mixed list of String subheaders and AdvanceFormModel rows. Every entry that is not a
     * String is cast to AdvanceFormModel, so loadFormList must supply only these two kinds.
     */
    private inner class MandatoryFormsAdapter(private val listener: OnItemClickListener):
        RecyclerView.Adapter<RecyclerView.ViewHolder>(){
        private var items: ArrayList<Any> = ArrayList()
        /**
         * Rows built by getLineItemOrderForms always carry a line_item_id and so are mandatory.
         * Templates from the database become order rows when their line_item_id is null.
         */
        override fun getItemViewType(position: Int): Int {
            if(items[position] is String) {
                return TYPE_SUBHEADER
            } else if((items[position] as AdvanceFormModel).line_item_id != null){
                return TYPE_MANDATORY
            }
            return TYPE_ORDER
        };

        /**
         * Each view type has its own row layout; any type other than subheader or mandatory gets
         * the order layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
             RecyclerView.ViewHolder {
            return if(viewType == TYPE_SUBHEADER){
                SubheaderVH(inflate(parent, R.layout.advanced_form_template_row_subheader));
            } else if(viewType == TYPE_MANDATORY){
                MandatoryFormVH(inflate(parent, R.layout.advanced_form_template_row_mandatory));
            } else {
                OrderFormVH(inflate(parent, R.layout.advanced_form_template_row_other));
            };
        }

        /**
         * The holder class, chosen in onCreateViewHolder from the view type, decides how the entry
         * at this position is cast.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

            if(holder is SubheaderVH) {
                val title = items[position] as String
                holder.bind(title)
            } else{
                if(holder is MandatoryFormVH){
                    val formModel = items[position] as AdvanceFormModel
                    holder.bind(formModel)
                } else {
                    val formModel = items[position] as AdvanceFormModel
                    (holder as OrderFormVH).bind(formModel)
                }
            }

        }
        /**
         * attachToRoot is false because RecyclerView attaches the row itself.
         */
        private fun inflate(parent: ViewGroup, id: Int): View{
            return LayoutInflater.from(parent.getContext())
                .inflate(id, parent, false);
        }
        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Views are looked up once per holder. defaultPreviewBackground keeps the layout's own
         * background so that a reused holder, last bound to a submitted row, can be reset.
         */
        private inner class MandatoryFormVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val textName: TextView = itemView.findViewById(R.id.advancedFormTemplateName)
            private val iconSubmitted: ImageView = itemView.findViewById(R.id.advancedFormTemplateSubmitted)
            private val iconPreview: ImageButton = itemView.findViewById(R.id.advancedFormTemplatePreview)
            private val defaultPreviewBackground = iconPreview.background

            /**
             * Every listener, drawable and layout param is set again on each bind, because a
             * holder is reused for other models as the list scrolls.
             */
            fun bind(formModel: AdvanceFormModel) {
                textName.text = formModel.form_name

                itemView.setOnClickListener {
                    // In read-only mode a row tap does nothing.
                    if (!isReadOnlyMode()) {
                        listener.onItemClick(formModel)
                    }
                }
                iconSubmitted.setBackground(getDrawable(
                    if (formModel.isSubmitted_flag)
                        R.drawable.form_done
                    else
                        R.drawable.form_start
                ));
                // Setting gravity changes the shared params object and so every row using it, but
                // the value is the same each time.
                val params = if (formModel.isSubmitted_flag)
                    submittedParams else notSubmittedParams;
                params.gravity = Gravity.CENTER_VERTICAL;
                // On a submitted row the status icon opens the form in view mode when it is among
                // the order's saved forms, and otherwise fetches it through FetchFormSubmittedData
                // with preview true. Both need a started route or read-only mode. On a row that is
                // not submitted, the icon acts like a row tap.
                iconSubmitted.setOnClickListener {
                    if (formModel.isSubmitted_flag) {
                        if (isCustomerPreviousOrder()) {
                            return@setOnClickListener
                        }

                        if (!CacheData.getInstance().routeStarted && !Utils.isReadOnlyMode()) {
                            if (startRouteInterface != null) {
                                Utils.showRouteDialog(
                                    this@AdvancedFormTemplateActivity,
                                    this@AdvancedFormTemplateActivity.resources.getString(
                                        R.string.route_not_started_title
                                    ),
                                    this@AdvancedFormTemplateActivity.resources.getString(R.string.want_to_start_route),
                                    false, startRouteInterface!!
                                )
                            }
                        } else {
                            if (isFormSubmitted(formModel)) {
                                val intent = Intent(
                                    this@AdvancedFormTemplateActivity,
                                    AddAdvancedFormActivity::class.java
                                )
                                intent.putExtra("order_id", serviceOrderId)
                                intent.putExtra("line_item_id", formModel.line_item_id)
                                intent.putExtra("template_id", formModel.form_id)
                                intent.putExtra("view_mode", true)
                                startActivity(intent)
                                ;
                            } else {
                                FetchFormSubmittedData(
                                    remoteAPI,
                                    serviceOrderId,
                                    formModel,
                                    true
                                )
                            }
                        }
                    } else {
                        if (!isReadOnlyMode()) {
                            listener.onItemClick(formModel)
                        }
                    }
                }
                iconSubmitted.setLayoutParams(params);
                // The preview button always acts like a row tap; only its background shows the
                // submitted state.
                iconPreview.setOnClickListener {
                    if (!isReadOnlyMode()) {
                        listener.onItemClick(formModel)
                    }
                }

                // Submitted rows get the line-item form icon; other rows go back to the layout's
                // original background.
                if(formModel.isSubmitted_flag) {
                    iconPreview.setBackgroundResource(R.drawable.line_item_form_icon)
                } else {
                    iconPreview.background = defaultPreviewBackground
                }


            }
        }

        /**
         * Same views and click behaviour as MandatoryFormVH, inflated from the order-level row
         * layout, which uses the same view ids.
         */
        private inner class OrderFormVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val textName: TextView = itemView.findViewById(R.id.advancedFormTemplateName)
            private val iconSubmitted: ImageView = itemView.findViewById(R.id.advancedFormTemplateSubmitted)
            private val iconPreview: ImageButton = itemView.findViewById(R.id.advancedFormTemplatePreview)
            private val defaultPreviewBackground = iconPreview.background

            fun bind(formModel: AdvanceFormModel) {
                textName.text = formModel.form_name

                itemView.setOnClickListener {
                    if (!isReadOnlyMode()) {
                        listener.onItemClick(formModel)
                    }
                }
                iconSubmitted.setBackground(getDrawable(
                    if (formModel.isSubmitted_flag)
                        R.drawable.form_done
                    else
                        R.drawable.form_start
                ));
                val params = if (formModel.isSubmitted_flag)
                    submittedParams else notSubmittedParams;
                params.gravity = Gravity.CENTER_VERTICAL;
                // Same branching as the mandatory row: view mode for saved forms, a server fetch
                // for forms found only among the submitted ids, and the start-route dialog when
                // the route has not started.
                iconSubmitted.setOnClickListener {
                    if (formModel.isSubmitted_flag) {
                        if (isCustomerPreviousOrder()) {
                            return@setOnClickListener
                        }

                        if (!CacheData.getInstance().routeStarted && !Utils.isReadOnlyMode()) {
                            if (startRouteInterface != null) {
                                showRouteDialog(
                                    this@AdvancedFormTemplateActivity,
                                    this@AdvancedFormTemplateActivity.resources.getString(
                                        R.string.route_not_started_title
                                    ),
                                    this@AdvancedFormTemplateActivity.resources.getString(R.string.want_to_start_route),
                                    false, startRouteInterface!!
                                )
                            }
                        } else {
                            if (isFormSubmitted(formModel)) {
                                val intent = Intent(
                                    this@AdvancedFormTemplateActivity,
                                    AddAdvancedFormActivity::class.java
                                )
                                intent.putExtra("order_id", serviceOrderId)
                                intent.putExtra("line_item_id", formModel.line_item_id)
                                intent.putExtra("template_id", formModel.form_id)
                                intent.putExtra("view_mode", true)
                                startActivity(intent)
                                ;
                            } else {
                                FetchFormSubmittedData(
                                    remoteAPI,
                                    serviceOrderId,
                                    formModel,
                                    true
                                )
                            }
                        }
                    } else {
                        if (!isReadOnlyMode()) {
                            listener.onItemClick(formModel)
                        }
                    }
                }
                iconSubmitted.setLayoutParams(params);
                iconPreview.setOnClickListener {
                    if (!isReadOnlyMode()) {
                        listener.onItemClick(formModel)
                    }
                }

                // The background is reset on every bind so a reused holder does not keep a
                // submitted icon.
                if(formModel.isSubmitted_flag) {
                    iconPreview.setBackgroundResource(R.drawable.line_item_form_icon)
                } else {
                    iconPreview.background = defaultPreviewBackground
                }
            }
        }
        /**
         * Shows a group title; only the mandatory title gets extra markup.
         */
        private inner class SubheaderVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val textTitle: TextView = itemView.findViewById(R.id.advancedFormTemplateSubheader)
            fun bind(title: String?) {
                // The title is compared with the mandatory subheader string without regard to
                // case. Only on a match is a colored required-for-delivery note appended and the
                // text rendered as HTML; other titles are set as plain text.
                if( title != null &&
                    title!!.equals(resources.getString(R.string.text_forms_mandatory), ignoreCase = true))
                {
                    val text = title + "<font color=#DE350B>" +
                            "  (* Required for delivery )" + "</font>"
                    textTitle.text = Html.fromHtml(text);

                } else {
                    textTitle.text = title;
                }
            }
        }


        /**
         * The adapter keeps the caller's list instead of copying it and redraws every row.
         */
        fun updateFormTemplates(items: java.util.ArrayList<Any>){
            this.items = items
            notifyDataSetChanged()
        }
    }

    /**
     * Nothing happens for a customer's previous order. With a started route, or in read-only mode,
     * the submitted id is looked up. A non-empty id is stored on the model and, when online and
     * both manager and order are loaded, FetchAdvanceFormTask runs with the preview flag. Offline,
     * a connectivity dialog is shown; with no id, a form-not-submitted alert. Without a started
     * route, the start-route dialog is offered.
     */
    fun FetchFormSubmittedData(
        remoteAPI: RemoteAPI?, orderId: String?, formModel: AdvanceFormModel,
        preview: Boolean
    ) {
        if (isCustomerPreviousOrder()) return
        // cacheData holds the instance taken from CacheData.getInstance() in onCreate; when it is
        // null, only read-only mode lets the call continue.
        if ((cacheData != null && cacheData!!.routeStarted) || isReadOnlyMode()) {
            //check if submitted_advance_form_ids string available in selected service order
            val submitted_form_id = formModel.form_id?.let {
                getSubmittedFormId(
                    it,
                    formModel.form_name,
                    formModel.line_item_id
                )
            }
            if (submitted_form_id?.length ?: 0 > 0) {
                formModel.submitted_advance_form_id = submitted_form_id
                if (isInternetAvailable(this)) {
                    // If the manager or the order is null, the nested lets skip the task without
                    // any message.
                    serviceOrderManager?.let {
                        serviceOrder?.let { it1 ->
                            FetchAdvanceFormTask(
                                this,
                                formModel, preview,
                                it1, it
                            )
                                .execute()
                        }
                    }
                } else {
                    showDialog(
                        this,
                        resources.getString(R.string.connectivity_failure_header),
                        resources.getString(R.string.connectivity_failure_message),
                        "Ok"
                    )
                }
            } else {
                showErrorMessage(
                    this,
                    resources.getString(R.string.alert_title),
                    resources.getString(R.string.form_not_submitted)
                )
            }
        } else {
            if (startRouteInterface != null) {
                Utils.showRouteDialog(
                    this@AdvancedFormTemplateActivity,
                    this@AdvancedFormTemplateActivity.resources.getString(R.string.route_not_started_title),
                    this@AdvancedFormTemplateActivity.resources.getString(R.string.want_to_start_route),
                    false, startRouteInterface!!
                )
            }
        }
    }


    /**
     * Stops the progress dialog in case an update task is still running when the screen is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        customProgressDialog.stop()
    }

    private fun getSubmittedForm_id(advanced_form_id: String?): String {
        var submitted_id = ""
        if ((serviceOrder?.advance_submitted_forms_ids?.size ?: 0) > 0) {
            if(serviceOrder != null && serviceOrder?.advance_submitted_forms_ids != null){
                for (id in serviceOrder?.advance_submitted_forms_ids!!) {
                    if (id.template_id.equals(advanced_form_id, ignoreCase = true)) {
                        submitted_id = id.id ?: ""
                        break
                    }
                }
            }
        }
        return submitted_id
    }

    /**
     * Searches the order's submitted form ids in list order and returns the id of the first match.
     * It returns an empty string when the list is null or empty, when nothing matches, or when the
     * match has a null id. With a name and a line item, template_id (ignoring case) and
     * service_order_item_id must match. With a name but no line item, template_id and form name
     * must match. With no name, template_id alone decides.
     */
    private fun getSubmittedFormId(
        advanced_form_id: String,
        advanced_form_name: String?,
        line_item_id: String?
    ): String {
        var submitted_id = ""
        if ((serviceOrder?.advance_submitted_forms_ids?.size ?: 0) > 0) {
            if(serviceOrder != null && serviceOrder?.advance_submitted_forms_ids != null){
                for (id in serviceOrder?.advance_submitted_forms_ids!!) {
                    if(advanced_form_name != null){
                        if(line_item_id != null) {
                            // Example: entries (template "5", item "A", id "90") and (template
                            // "5", item "B", id "91") looked up with line item "B" return "91";
                            // the item comparison is exact.
                            if (id.template_id.equals(advanced_form_id, ignoreCase = true) &&
                                line_item_id == id.service_order_item_id) {
                                submitted_id = id.id ?: ""
                                break
                            }
                        } else {
                            if (id.template_id.equals(advanced_form_id, ignoreCase = true) &&
                                id.getFormName().equals(advanced_form_name, ignoreCase = true)) {
                                submitted_id = id.id ?: ""
                                break
                            }
                        }
                    } else {
                        if (id.template_id.equals(advanced_form_id, ignoreCase = true)) {
                            submitted_id = id.id ?: ""
                            break
                        }
                    }
                }
            }
        }
        return submitted_id
    }


}
