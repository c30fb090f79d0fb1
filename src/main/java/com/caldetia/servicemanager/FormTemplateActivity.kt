/*
 * Shows the form templates available for one service order and opens the form editor for the
 * tapped one. onCreate loads the order named by the order_id extra and the cached templates from
 * the database, binds them to the list through the inner adapter, then starts a background task
 * that fetches templates from the server and, when refreshing, also refreshes the order. When the
 * task ends, checkSessionAndUpdate reloads data from the database and redraws the list and counts,
 * or shows a session or data error. The template list, order id and manager are shared by the
 * adapter, the click handler and the task.
 */
package com.caldetia.servicemanager

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.AsyncTask
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.FormTemplate
import com.caldetia.servicemanager.model.ServiceOrderManager

import java.util.ArrayList

class FormTemplateActivity: ServiceOrderBase()
{
    private val forceRefresh: String="false"
    /**
     * Set in onCreate before any task starts, because both onPreExecute and onPostExecute use it.
     */
    private lateinit var customProgressDialog : CustomProgressDialog
    override var cacheData: CacheData?=null

    private var mServiceOrderManager: ServiceOrderManager? = null
    private var mServiceOrderId: String? = null
    /**
     * Read directly by the adapter, the click handler and the task callbacks; while it is null the
     * adapter reports zero rows.
     */
    private var mFormsTemplatesList: ArrayList<FormTemplate>? = null
    private var res: Resources? = null
    private var mRefresh: ImageButton? = null
    private var mBack: ImageButton? = null
    private var listView: ListView? = null
    private var listAdapter: ListAdapter? = null
    private var mUpdateServiceOrderTask: FormTemplateActivity.UpdateServiceOrderTask? = null
    fun getMUpdateServiceOrderTask(): FormTemplateActivity.UpdateServiceOrderTask? {
        return mUpdateServiceOrderTask
    }

    fun setMUpdateServiceOrderTask(mUpdateServiceOrderTask: FormTemplateActivity.UpdateServiceOrderTask?) {
        this.mUpdateServiceOrderTask = mUpdateServiceOrderTask
    }

    private var submenu_tab: LinearLayout? = null
    private var selectRequiredFormLabel : TextView?=null
    override var scheduleLayout : LinearLayout?=null
    override fun onCreate(savedInstanceState:Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_form_template)
        // The cast requires the app's Application object to be a CacheData, or onCreate throws
        // ClassCastException.
        cacheData = application as CacheData

        submenu_tab = findViewById(R.id.submenu_tab)
        submenu_tab?.setVisibility(View.GONE)

        customProgressDialog= CustomProgressDialog(this)

        // The manager is created before the extras are read because getServiceOrder is called on
        // it.
        mServiceOrderManager= ServiceOrderManager(this)
        if (intent.extras != null) {
            mServiceOrderId = intent.getStringExtra("order_id")
            Utils.Log("OOO", "Service order id "+mServiceOrderId)
            setServiceOrder(mServiceOrderManager?.getServiceOrder(mServiceOrderId))
        }
        setupToolBar()
        updateData()

        setFormButtonActive()

        selectRequiredFormLabel=findViewById<TextView>(R.id.selectRequiredFormLabel)
        scheduleLayout=findViewById<LinearLayout>(R.id.scheduleLayout)
        listView = findViewById<ListView>(R.id.listView)
        mBack = findViewById<ImageButton>(R.id.backButton)
        mRefresh = findViewById<ImageButton>(R.id.refreshButton)

        // The adapter must be attached before the task starts, since onPostExecute may call
        // notifyDataSetChanged on it.
        listAdapter=ListAdapter(this)
        listView?.adapter=listAdapter

        res=resources

        mRefresh?.setOnClickListener { refreshButtonClicked() }
        mBack?.setOnClickListener { finish() }
        // Cached templates from the database fill the list at once, before the server fetch
        // completes.
        mFormsTemplatesList = mServiceOrderManager?.fetchFormTemplatesFromDb()
        // forceRefresh is the constant "false", so this first run only fetches the templates; it
        // then reloads the list, the order and the counts from the database.
        val bforceRefresh: Boolean = forceRefresh != null && forceRefresh!!.equals(
            "true",
            ignoreCase = true
        )
        mUpdateServiceOrderTask =
            UpdateServiceOrderTask(this, bforceRefresh)
        mUpdateServiceOrderTask?.execute("")

        // CacheData.instance must already be set here, or the !! throws.
        if(!CacheData.instance!!.enableCustomerPickup){
            scheduleLayout?.visibility=View.GONE
        }
    }
    override fun onResume()
    {
        super.onResume()

    }
    /**
     * A refresh task passes true, so the order itself is refreshed along with the templates;
     * nothing runs while no order is loaded.
     */
    fun refreshButtonClicked()
    {
        if (getServiceOrder() != null) {
            mUpdateServiceOrderTask = UpdateServiceOrderTask(this, true)
            mUpdateServiceOrderTask?.execute("")
        }
    }
    /**
     * Refreshes the four count displays; called once on create and again after a 100 or SUCCESS
     * result.
     */
    fun updateData()
    {
        imageCount()
        notesCount()
        formsCount()
        docsCount()
    }
    override fun onPause()
    {
        super.onPause()
    }
    /**
     * A result of 100 reloads only the order and counts, leaving the template list as it was.
     * SUCCESS also reloads the templates from the database and redraws the list. INVALID_SESSION
     * shows the session-expired dialog with a "Logout" action, and any other value shows a generic
     * data error.
     */
    fun checkSessionAndUpdate(iResult: Int) {
        if (100 == iResult) {
            setServiceOrder(mServiceOrderManager?.getServiceOrder(mServiceOrderId))

            // update UI
            updateData()
        } else if (RemoteAPI.SUCCESS == iResult) {
            setServiceOrder(mServiceOrderManager?.getServiceOrder(mServiceOrderId))
            mFormsTemplatesList = mServiceOrderManager?.fetchFormTemplatesFromDb()
            listAdapter?.notifyDataSetChanged()

            // update UI
            updateData()
        } else if (RemoteAPI.INVALID_SESSION == iResult) {
            Utils.showErrorMessage(
                this,
                res?.getString(R.string.session_expired),
                res?.getString(R.string.dialog_invalid_session),
                "Logout"
            )
        } else {
            Utils.showDataErrorMessage(this)
        }
    }
    /**
     * Kept as a field, so when the list is null the id from the previous tap is sent again.
     */
    private var mSelectedFormId=0
    /**
     * One listener is built per bound row, holding that row's position.
     */
    private inner class OnListItemClick constructor(position:Int) : View.OnClickListener {
        var position: Int = 0

        override fun onClick(v: View) {
            // Records in preferences that the editor was opened from this list.
            CacheData.instance!!.setStringPreference("fromForms","listForms")
            val intent=Intent(this@FormTemplateActivity,AddFormsActivity::class.java)
            intent.putExtra("BUFFER_ITEM_TYPE_NEW","BUFFER_ITEM_TYPE_NEW")
            if(mFormsTemplatesList!=null){
                val formTemplate=mFormsTemplatesList?.get(position)
                mSelectedFormId=formTemplate?.formTemplateId ?: 0
                Utils.Log("OOO", "form template id "+mSelectedFormId)
            }
            intent.putExtra("order_id",mServiceOrderId)
            intent.putExtra("FORM_TEMPLATE_ID",mSelectedFormId)
            startActivity(intent)
            // This activity closes after starting the editor, so going back from the editor does
            // not return here.
            finish()
        }
        init {
            this.position = position
        }
    }
    /**
     * Reads the outer mFormsTemplatesList, so it must be notified whenever that field is replaced.
     */
    inner class ListAdapter constructor(context: Context) : BaseAdapter() {
        var inflater: LayoutInflater? = null

        override fun getCount(): Int {
            return mFormsTemplatesList?.size ?: 0
        }

        override fun getItem(position: Int): FormTemplate?
        {
            var obj: FormTemplate? = null
            // Returns null for a missing or empty list; a position past the end still throws from
            // get.
            if (mFormsTemplatesList != null && (mFormsTemplatesList?.size ?: 0) > 0 && mFormsTemplatesList != null)
            {
                obj = mFormsTemplatesList?.get(position)
            }
            return obj
        }

        /**
         * Every row reports id 0, so rows are told apart by position only.
         */
        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View?
        {
            var convertView: View? = convertView
            var formTemplate: FormTemplate? = null
            formTemplate = getItem(position)
            // Recycled rows are reused; new ones are inflated without attaching them to the
            // parent.
            if (convertView == null)
            {
                convertView = inflater?.inflate(R.layout.form_template_row, parent, false)
            }
            val textView = convertView!!.findViewById<View>(R.id.template_name) as TextView
            val textViewFormView = convertView.findViewById<View>(R.id.formView) as TextView
            var required= ""
            if(formTemplate!=null){
                // For example, a required template titled "Safety" renders as Safety followed by a
                // red asterisk from the HTML font tag. The first required row also reveals the
                // label that explains the asterisk, and nothing here hides it again.
                if(formTemplate.isRequired){
                    selectRequiredFormLabel?.visibility=View.VISIBLE
                    required="<font color=#FF5630> *</font>"
                }
            }
            textView.setText(Html.fromHtml(formTemplate?.title+required))
            // Only the formView text opens the template, not the whole row.
            textViewFormView.setOnClickListener(OnListItemClick(position))
            return convertView
        }
        init {
            inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }
    }
    /**
     * An AsyncTask instance runs once, so every refresh builds a new one.
     */
    inner class UpdateServiceOrderTask(var context: Context, var refresh_flag: Boolean) : AsyncTask<String?, Void?, Int>() {
        override fun onPreExecute() {
            // Runs on the UI thread before the background work starts.
            checkAndRestartDataService(context)
            customProgressDialog.start(getString(R.string.dialog_updating))
        }

        override fun doInBackground(vararg params: String?): Int {
            // Without refresh the result stays SUCCESS whatever the template fetch did, since its
            // return value is ignored.
            var ires: Int = RemoteAPI.SUCCESS
            RemoteAPI(context).fetchFormTemplates("")
            if (refresh_flag) {
                // With refresh the result starts at 0 and is replaced by refreshServiceOrder's
                // code; it stays 0 when there is no order id or manager.
                ires = 0
                val orderId = mServiceOrderId
                if (orderId != null) {
                    ires = mServiceOrderManager?.refreshServiceOrder(orderId) ?: 0
                }
                // Uses the order currently held by the activity, which is reloaded from the
                // database only later, in onPostExecute.
                Utils.updateEditLineItems(
                    getServiceOrder(),
                    cacheData,
                    mServiceOrderManager
                )
            }
            return ires
        }

        override fun onPostExecute(iResult: Int) {
            // Runs on the UI thread, so checkSessionAndUpdate can update views and the adapter
            // directly.
            customProgressDialog.stop()
            checkSessionAndUpdate(iResult)
        }

    }
    companion object {
        /**
         * Starts at 0 and becomes RemoteAPI.NOT_MODIFIED when the companion object is initialized.
         */
        var TEMPLATES_RESPONSE_CODE = 0
        init {
            TEMPLATES_RESPONSE_CODE = RemoteAPI.NOT_MODIFIED
        }
    }
}
