/*
 * Shows the forms attached to one service order as a list, and lets the user open a submitted form
 * or start a new one. onCreate loads the order in one of two ways: from ServiceOrderManager by the
 * "order_id" extra, or, for a customer's previous order, by parsing cached JSON. updateData then
 * picks between the empty layout and the list layout and refreshes the counts, while ListAdapter
 * reads mFormsList. onResume reloads the order each time the screen returns. refresh runs
 * UpdateServiceOrderTask, which re-fetches the order off the UI thread and redraws on completion.
 */
package com.caldetia.servicemanager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.Forms
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderManager

import org.json.JSONException
import org.json.JSONObject

class FormsActivity : ServiceOrderBase() {
    private var serviceOrderId: String? = null
    private var formListView: ListView? = null
    private var newAdvancedFormButton: Button? = null
    /**
     * The list the adapter reads. It is reassigned to the order's forms list on every reload and
     * followed by notifyDataSetChanged. If it is null, getCount reports 0 rows.
     */
    private var mFormsList: ArrayList<Forms>? = null
    private var mListAdapter: ListAdapter? = null
    private var mNewFormButton: ImageView? = null
    private var mRefreshButton: ImageButton? = null
    private var mBackButton: ImageButton? = null
    private var listLayout: RelativeLayout? = null
    private var mServiceOrderManager: ServiceOrderManager? = null
    private var noFormLayout: LinearLayout? = null
    private lateinit var customProgressDialog: CustomProgressDialog
    private var updateServiceOrderTask: UpdateServiceOrderTask? = null
    private var res: Resources? = null
    override var scheduleLayout: LinearLayout? = null
    var doubleresultInches = 0.0
    /**
     * Assigned at the end of onCreate. The add-button listener reads it only on click, by which
     * time it is set.
     */
    private var startRouteInterface: StartRouteInterface? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_forms)
        res = resources
        formsActivity = this

        mServiceOrderManager = ServiceOrderManager(this)

        val extras = intent.extras
        // Uses the local order when extras exist and the previous-order flag is off. With the flag
        // on, the order is parsed from CacheData.previosOrderData instead, and a parse failure
        // leaves serviceOrder unchanged. With no extras and the flag off, serviceOrderId stays
        // null.
        if (extras != null && !Utils.isCustomerPreviousOrder) {
            serviceOrderId = extras.getString("order_id")
            serviceOrder = mServiceOrderManager?.getServiceOrder(serviceOrderId)
        } else if (Utils.isCustomerPreviousOrder) {
            try {
                serviceOrderId = extras?.getString("order_id")
                serviceOrder = ServiceOrder.fromJSON(JSONObject(CacheData.instance.previosOrderData), this)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        setupToolBar()
        setFormButtonActive()
        customProgressDialog = CustomProgressDialog(this)

        mBackButton = findViewById<View>(R.id.backButton) as ImageButton
        mRefreshButton = findViewById<View>(R.id.refreshButton) as ImageButton
        scheduleLayout = findViewById<View>(R.id.scheduleLayout) as LinearLayout

        mNewFormButton = findViewById<View>(R.id.addFormsView) as ImageView
        newAdvancedFormButton = findViewById(R.id.new_advanced_form_button)

        noFormLayout = findViewById<View>(R.id.noForm_layout) as LinearLayout
        listLayout = findViewById<View>(R.id.listLayout) as RelativeLayout
        // formListView and mListAdapter are still null here, so this call only sets the button,
        // counts and layout visibility; the list itself is bound at the lines below.
        updateData()
        mNewFormButton?.setVisibility(View.VISIBLE)
        if (Utils.isCustomerPreviousOrder) {
            mNewFormButton?.setVisibility(View.GONE)
        }

        formListView = findViewById<View>(R.id.formList) as ListView

        mFormsList = if (serviceOrder != null) serviceOrder?.forms else ArrayList()

        mListAdapter = ListAdapter(this)
        formListView?.setAdapter(mListAdapter)


        doubleresultInches = Utils.deviceInches(this).toDouble()

        mNewFormButton?.setOnClickListener(View.OnClickListener {

            // A new form may be started only after the route has been started. Otherwise a dialog
            // offers to start it through startRouteInterface. Request code 100 is passed, and
            // onResume reloads the list on return.
            if (cacheData != null && cacheData!!.routeStarted) {


                val intent = Intent(this@FormsActivity, FormTemplateActivity::class.java)
                intent.putExtra("order_id", serviceOrderId)
                startActivityForResult(intent, 100)
            }else
            {
                startRouteInterface?.let {
                    Utils.showRouteDialog(this,getString(R.string.route_not_started_title), getString(R.string.want_to_start_route),false,it)
                }

            }
        })

        mBackButton?.setOnClickListener { finish() }

        mRefreshButton?.setOnClickListener { refresh() }


        // A release-forms count of exactly 0 hides the add button. INVISIBLE keeps its space in
        // the layout, unlike GONE.
        if (application != null) {
            val releaseFormsCount = (application as CacheData).getReleaseFormsCount()
            if (releaseFormsCount != null && releaseFormsCount.toInt() == 0) {
                mNewFormButton?.setVisibility(View.INVISIBLE)
            }
        }

        Log.e("scheduleLayout", "value" + CacheData.instance.isLimitedCarrier)
        // The schedule section is shown only for limited carriers.
        if (!CacheData.instance.isLimitedCarrier) {
            scheduleLayout?.setVisibility(View.GONE)
        }


        // Only startRoute does anything: it opens the start-route popup for
        // Utils.selected_route_date. orderStatus is empty.
        startRouteInterface=object :StartRouteInterface{
            override fun startRoute() {
                Utils.startEndRoutePopup(this@FormsActivity,"start",Utils.selected_route_date)
            }

            override fun orderStatus() {
            }



        }



    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        // The identity check keeps a newer instance that has already replaced the static reference
        // from being cleared.
        if (formsActivity === this) {
            formsActivity = null
        }
        super.onDestroy()
    }

    /**
     * Looks the order up by id in ServiceOrderManager. In previous-order mode this replaces the
     * order parsed from cache with whatever the manager returns for that id.
     */
    private fun refreshForms() {

        serviceOrder = mServiceOrderManager?.getServiceOrder(serviceOrderId)

        mFormsList = if (serviceOrder != null) serviceOrder?.forms else ArrayList<Forms>()
        mListAdapter?.notifyDataSetChanged()
    }

    /**
     * Runs after onCreate and on every return from FormTemplateActivity or AddFormsActivity, so
     * forms saved there appear in the list.
     */
    override fun onResume() {
        super.onResume()
        refreshForms()
        updateData()
    }

    /**
     * Does nothing while serviceOrder is null, leaving the layouts as inflated. Example: an order
     * with 0 forms shows noFormLayout and hides listLayout; with 3 forms the reverse holds and the
     * adapter is notified.
     */
    private fun updateData() {

        if (serviceOrder != null) {
            if (Utils.isReadOnlyMode || Utils.isCustomerPreviousOrder) {
                mNewFormButton?.setVisibility(View.GONE)
            } else {
                mNewFormButton?.setVisibility(View.VISIBLE)
            }
            imageCount()
            notesCount()
            formsCount()
            docsCount()

            val size = serviceOrder?.forms?.size  ?: 0
            if (size > 0) {
                mFormsList = if (serviceOrder != null) serviceOrder?.forms else ArrayList<Forms>()
                noFormLayout?.visibility = View.GONE
                formListView?.emptyView?.visibility = View.GONE
                listLayout?.visibility = View.VISIBLE
                mListAdapter?.notifyDataSetChanged()
            } else {
                noFormLayout?.visibility = View.VISIBLE;
                listLayout?.visibility = View.GONE;
            }
        }
    }

    /**
     * refresh
     */
    fun refresh() {
        // No network refresh happens for a previous order or when no order id was given.
        if(Utils.isCustomerPreviousOrder){
            return
        }
        if (serviceOrderId != null) {
            updateServiceOrderTask = UpdateServiceOrderTask(this, true)
            updateServiceOrderTask?.execute("")
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    /**
     * Reads the mFormsList field live on every call, so reassigning the field and calling
     * notifyDataSetChanged is enough to update rows. Every row reports item id 0.
     */
    inner class ListAdapter(context: Context) : BaseAdapter() {

        var inflater : LayoutInflater? = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater;

        override fun getCount(): Int {
            return if (mFormsList != null) mFormsList!!.size else 0
        }

        override fun getItem(position: Int): Forms? {
            return mFormsList?.get(position)
        }

        override fun getItemId(position: Int): Long {
            return 0
        }


        override  fun  getView(position:Int,convertView: View?,parent: ViewGroup ):View?{

            val item = getItem(position);
            var v = convertView;
            // Recycles convertView when possible and inflates a new row only when there is none to
            // reuse.
            if (v == null) {
                v = inflater?.inflate(R.layout.form_template_row, parent, false);
            }
            val title = v?.findViewById<View>(R.id.template_name) as TextView;
            val sub = v?.findViewById<View>(R.id.formView) as TextView;
            // The subtitle is always hidden and every row shows the same form icon; only the title
            // varies.
            sub.visibility=View.GONE;

            val img = v?.findViewById<View>(R.id.form_icon) as ImageView;
            img.setBackgroundResource(R.drawable.line_item_form_icon);

            if(item!=null) {
                title.setText(item.title);
            }

            // A fresh listener is set on each bind so a recycled row opens the form at its current
            // position, not its old one.
            v?.setOnClickListener(OnListItemClick(position));

            return v;


        }
    }

    /**
     * List item click
     */
    private inner class OnListItemClick(private val position: Int) : View.OnClickListener {

        /**
         * Opens AddFormsActivity with a fixed buffer-type extra plus the order id and the tapped
         * row's position.
         */
        override fun onClick(arg0: View) {

            val intent = Intent(this@FormsActivity, AddFormsActivity::class.java)
            intent.putExtra("BUFFER_ITEM_TYPE_NEW", "BUFFER_ITEM_TYPE_SUBMITTED")
            intent.putExtra("order_id", serviceOrderId)
            intent.putExtra("position", position)
            startActivity(intent)

        }
    }

    /**
     * With refresh_flag false, the task skips the refresh and reports RemoteAPI.SUCCESS.
     * onPreExecute runs on the UI thread, restarting the data service and showing the progress
     * dialog before the background work begins.
     */
    private inner class UpdateServiceOrderTask(var context: Context,
                                               var refresh_flag: Boolean) : AsyncTask<String, Void, Int>() {

        override fun onPreExecute() {
            checkAndRestartDataService(context)
            customProgressDialog.start(getString(R.string.dialog_updating))
        }

        override fun doInBackground(vararg params: String): Int {
            // Stays 0 when the order id or the manager is null; onPostExecute then handles 0 like
            // any other code.
            var returnValue = 0
            if (refresh_flag) {
                Utils.Log("OOO", " " + refresh_flag)
                val orderId = serviceOrderId
                if (orderId != null) {
                    returnValue = mServiceOrderManager?.refreshServiceOrder(orderId) ?: 0
                }
                // Runs after the refresh, using serviceOrder as it was before onPostExecute
                // reloads it.
                Utils.updateEditLineItems(serviceOrder, cacheData, mServiceOrderManager)
            } else {
                returnValue = RemoteAPI.SUCCESS
            }
            return returnValue
        }

        override fun onPostExecute(result: Int) {
            customProgressDialog.stop()
            // Result 100 and SUCCESS are handled identically: reload the order and redraw.
            // INVALID_SESSION shows the session-expired message with a "Logout" action. Any other
            // code shows the generic data error.
            if (100 == result) {
                serviceOrder = mServiceOrderManager?.getServiceOrder(serviceOrderId)
                updateData()
            } else if (RemoteAPI.SUCCESS == result) {
                serviceOrder = mServiceOrderManager?.getServiceOrder(serviceOrderId)
                updateData()
            } else if (RemoteAPI.INVALID_SESSION == result) {
                Utils.showErrorMessage(context, res?.getString(R.string.session_expired),
                        res?.getString(R.string.dialog_invalid_session), "Logout")
            } else {
                Utils.showDataErrorMessage(context)
            }
        }
    }

    companion object {

        /**
         * Static reference to the live instance, exposed as a plain Java field and cleared in
         * onDestroy.
         */
        @JvmField
        var formsActivity: Activity? = null
    }
}
