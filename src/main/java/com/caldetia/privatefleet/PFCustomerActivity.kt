/*
 * Shows a searchable, paged list of customers loaded from a remote service, with a bottom tab row
 * that opens the other screens. onCreate wires the views and listeners, then calls getData, which
 * starts a getCustomers task for the current page when a connection is available. The task parses
 * the JSON reply in the background. On the main thread it then swaps in the new list, rebuilds the
 * page buttons, sorts by name and installs a new adapter. The fields search, page and totalpages
 * are shared by the click handlers, setPagination and the task, so every handler sets them before
 * it starts a task.
 */
package com.caldetia.privatefleet

import android.app.Activity
import android.app.ListActivity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.caldetia.privatefleet.model.CustomerModel
import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.R
import com.caldetia.servicemanager.Utils
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.ButtonDMSansRegular
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

/**
 * A ListActivity, so the built-in listView is the list that receives the customer adapter.
 */
class PFCustomerActivity : ListActivity() {

    private lateinit var customProgressDialog: CustomProgressDialog
    private var customerIcons: RelativeLayout? = null
    private var customerText: TextView? = null
    private var backButton: ImageButton? = null
    private var searchEditText: EditText? = null
    private var searchButtonId: ImageView? = null
    lateinit var logoLayout: RelativeLayout
    private var orderslayout: RelativeLayout? = null
    private var calendarlayout: RelativeLayout? = null
    private var customerslayout: RelativeLayout? = null
    private var ordermgtlayout: RelativeLayout? = null
    private var settingslayout: RelativeLayout? = null
    private var listadapter: CustomerListadapter? = null
    private var cacheData: CacheData? = null
    /**
     * Count of page buttons drawn by setPagination; a reply only updates it while page is 1.
     */
    private var totalpages: Int = 0
    /**
     * Read directly by the adapter's getCount and getView, and replaced as a whole after each
     * successful load rather than mutated.
     */
    private var customer_list: ArrayList<CustomerModel> = ArrayList()
    private var res: Resources? = null
    /**
     * Search text sent with every request; refresh and the clear icon reset it to empty.
     */
    private var search: String = ""
    /**
     * One-based page number sent by getData and compared with each page button's id plus one to
     * pick the highlighted button.
     */
    private var page: Int = 1
    private var mLinearScroll: LinearLayout? = null
    private var searchIcon: ImageButton? = null
    lateinit var searchLayout: RelativeLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pf1_cusotmer)
        res = this.resources
        customProgressDialog = CustomProgressDialog(this)
        searchButtonId = findViewById<View>(R.id.searchButtonId) as ImageView
        searchEditText = findViewById<View>(R.id.searchEditText) as EditText
        cacheData = getCacheData()
        customer_list = ArrayList()
        searchLayout = findViewById(R.id.searchLayout1)
        logoLayout = findViewById(R.id.logo_layout)
        mLinearScroll = findViewById<View>(R.id.linear_scroll) as LinearLayout
        orderslayout =  findViewById<View>(R.id.orderslayout) as RelativeLayout
        calendarlayout =  findViewById<View>(R.id.calendarlayout) as RelativeLayout
        customerslayout =  findViewById<View>(R.id.customerlayout) as RelativeLayout
        ordermgtlayout =  findViewById<View>(R.id.ordermgtlayout) as RelativeLayout
        settingslayout =  findViewById<View>(R.id.settingslayout) as RelativeLayout
        customerIcons = findViewById<View>(R.id.cusotmerRadioButton) as RelativeLayout
        customerText = findViewById<View>(R.id.customerRadioButtonText) as TextView
        searchIcon = findViewById(R.id.searchIcon)
        // Shows the search bar in place of the logo; the back button below reverses this.
        searchIcon?.setOnClickListener {
            searchLayout.visibility = View.VISIBLE
            logoLayout.visibility = View.GONE
        }
        backButton = findViewById(R.id.backButton)
        backButton?.setOnClickListener {
            searchLayout.visibility = View.GONE
            logoLayout.visibility = View.VISIBLE
        }
        // Each tab starts its screen and finishes this one, so this screen does not stay
        // underneath it.
        orderslayout?.setOnClickListener {
            val orderintent = Intent().setClass(this, PFTabManager::class.java)
            this.startActivity(orderintent)
            finish()
        }
        calendarlayout?.setOnClickListener {
            val scheintent = Intent().setClass(this, PFScheduleActivityGroup::class.java)
            this.startActivity(scheintent)
            finish()
        }
        // The customers tab is this screen, so tapping it does nothing.
        customerslayout?.setOnClickListener {
        }
        ordermgtlayout?.setOnClickListener {
            val ordermgtintent = Intent().setClass(this, PFOrderManagementActivity::class.java)
            this.startActivity(ordermgtintent)
            finish()
        }
        settingslayout?.setOnClickListener {
            val settingsintent = Intent().setClass(this, PFSettingsScreen::class.java)
            this.startActivity(settingsintent)
            finish()
        }
        searchButtonId?.setOnClickListener {
            // The search is fetched starting from page 1, and the page field is reset with it.
            search = searchEditText?.text.toString()
            page = 1
            // Hides the keyboard before the load starts so the list is not covered.
            val imm: InputMethodManager = this
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(searchEditText?.windowToken, 0)
            if (Utils.isInternetAvailable(this)) {
                // Passes 1 directly, which matches the page reset above.
                val getCustomers = getCustomers(this@PFCustomerActivity, 1)
                getCustomers.execute("")
            } else {
                Utils.showErrorMessage(this@PFCustomerActivity,
                        res?.getString(R.string.no_internet),
                        res?.getString(R.string.no_internet_msg))
            }
        }
        // A tap on the clear icon (left for Arabic, right otherwise) resets the search
        searchEditText?.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                if(Locale.getDefault().displayLanguage.equals("العربية", ignoreCase = true)) {
                    // A touch counts as a tap on the left drawable when its x is no more than the
                    // field's left edge plus that drawable's width; with no drawable the width
                    // falls back to 0.
                    if (event.rawX <= (searchEditText?.left?.plus(searchEditText?.compoundDrawables?.get(0)
                                    ?.bounds?.width() ?: 0) ?: 0)) {
                        searchEditText?.setText("")
                        search = ""
                        page = 1
                        if (Utils.isInternetAvailable(this)) {
                            val getCustomers = getCustomers(this@PFCustomerActivity, 1)
                            getCustomers.execute("")
                        } else {
                            Utils.showErrorMessage(this@PFCustomerActivity,
                                    res?.getString(R.string.no_internet),
                                    res?.getString(R.string.no_internet_msg))
                        }
                        // Returning true consumes the touch, so the field does not also place the
                        // cursor.
                        return@setOnTouchListener true
                    }
                }else{
                    // compoundDrawables index 2 is the right drawable; with the right edge at 700
                    // and a 48 px icon, touches at x 652 or beyond clear the search.
                    if (event.rawX >= (searchEditText?.right?.minus(searchEditText?.compoundDrawables?.get(2)
                                    ?.bounds?.width() ?: 0) ?: 0)) {
                        searchEditText?.setText("")
                        search = ""
                        page = 1
                        if (Utils.isInternetAvailable(this)) {
                            val getCustomers = getCustomers(this@PFCustomerActivity, 1)
                            getCustomers.execute("")
                        } else {
                            Utils.showErrorMessage(this@PFCustomerActivity,
                                    res?.getString(R.string.no_internet),
                                    res?.getString(R.string.no_internet_msg))
                        }
                        return@setOnTouchListener true
                }
                }
            }
            // Any other touch returns false so normal text editing goes on.
            false
        }
        // Keeps the keyboard closed when the screen opens, even though the search field is
        // present.
        this.window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        getData()
        // Gives focus to the list so the search field does not take it at start.
        listView.requestFocus()
    }

    /**
     * Marks the customer tab as selected every time the screen returns, because the tab views are
     * not restyled anywhere else.
     */
    override fun onResume() {
        super.onResume()
        customerIcons?.setBackgroundResource(R.drawable.tab_customer_hover)
        customerText?.setTextColor(ContextCompat.getColor(this, R.color.tab_bar_text_selected_color))
    }

    /**
     * Has the signature of a View click handler; clears the field and the search and reloads from
     * page 1.
     */
    fun clickRefresh(v: View) {
        if (searchEditText != null)
            searchEditText!!.setText("")
        search = ""
        page = 1
        getData()
    }

    /**
     * Loads whatever page and search the fields hold at the time of the call, or shows the
     * no-internet message.
     */
    private fun getData() {
        if (Utils.isInternetAvailable(this)) {
            val getCustomers = getCustomers(this@PFCustomerActivity, page)
            getCustomers.execute("")
        } else {
            Utils.showErrorMessage(this@PFCustomerActivity,
                    res?.getString(R.string.no_internet),
                    res?.getString(R.string.no_internet_msg))
        }
    }

    /**
     * Rebuilds one button per page from totalpages; for totalpages 3 and page 2 it draws "1", "2",
     * "3" and highlights the button with id 1 in white on pagebtnshape.
     */
    fun setPagination() {
        mLinearScroll?.removeAllViews()
        for (i in 0 until totalpages) {
            val button = ButtonDMSansRegular(this)
            val params =
                    res?.getDimension(R.dimen.customer_page_btn_width)?.toInt()?.let {
                        res?.getDimension(R.dimen.customer_page_btn_height)?.toInt()?.let { it1 ->
                            LinearLayout.LayoutParams(it, it1
                            )
                        }
                    }
            params?.setMargins(0, 2, -1, 2)
            button.setTextColor(getColor(R.color._4B82fa))
            button.setTextSize(
                    res?.getDimension(R.dimen.pf_customer_page_btn_font_size) ?: 0.0F
            )
            // The id is zero-based while the tag and label are one-based, hence the plus one in
            // the highlight check.
            button.id = i
            button.tag = "" + (i + 1)
            button.setBackgroundResource(R.drawable.previous_orders_page_btn_shape)
            button.text = "" + (i + 1)
            mLinearScroll?.addView(button, params)
            if (page == button.id + 1) {
                button.background.alpha = 100
                button.setTextColor(Color.WHITE)
                button.setBackgroundResource(R.drawable.pagebtnshape)
            } else {
                button.background.alpha = 255
                button.setBackgroundResource(
                        R.drawable.previous_orders_page_btn_shape
                )
                button.setTextColor(getColor(R.color._4B82fa))
            }
            // The tag is parsed back into the page number; the buttons are redrawn with the new
            // highlight only when that load succeeds.
            button.setOnClickListener { view ->
                page = Integer.parseInt("" + view.tag)
                getData()
            }
        }
    }


    /**
     * Requires the application object to be a CacheData, otherwise the cast throws; the result is
     * kept so the cast runs once.
     */
    private fun getCacheData(): CacheData? {
        if (cacheData == null) {
            cacheData = applicationContext as CacheData
        }
        return cacheData
    }

    /**
     * Sorts in place by "first last", ignoring case, so "anna Smith" comes before "Bob Jones"; it
     * runs before the adapter is created, so rows appear in sorted order.
     */
    fun sortList() {
        customer_list.sortWith(Comparator { o1, o2 ->
            val m1 = o1.first_name + " " + o1.last_name
            val m2 = o2.first_name + " " + o2.last_name
            m1.compareTo(m2, true)
        })
    }

    /**
     * Rows come from the activity's customer_list, not from the items passed to the ArrayAdapter
     * constructor.
     */
    private inner class CustomerListadapter(context: Context,
                                            textViewResourceId: Int, items: List<CustomerModel>
    ) :
            ArrayAdapter<CustomerModel>(context, textViewResourceId, items) {
        var vi: LayoutInflater?=null
        var startflag: Boolean = false

        override fun getCount(): Int {
            return customer_list.size
        }

        init {
            vi = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }

        /**
         * Reuses convertView when the list offers one and inflates a row otherwise. The number
         * shown is position plus one within the current page, e.g. "1. Anna Smith - 42".
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            var v: View? = convertView
            val model = customer_list[position]
            if (v == null) {
                v = vi?.inflate(R.layout.pf1_cusotmer_list_row, null)
            }
            val jobNameText: TextView = v!!.findViewById(R.id.jobName)
            val addressText: TextView = v.findViewById(R.id.addressText)
            val serviceTypeText: TextView = v.findViewById(R.id.serviceType_text)
            jobNameText.text="${position+1}. ${model.first_name} ${model.last_name} - ${model.ext_customer_id}"

            addressText.text = model.full_address

            // The listener is set again on each bind, so a reused row opens the customer it
            // currently shows, passing ext_customer_id as a string extra.
            v.setOnClickListener {
                val intent = Intent(this@PFCustomerActivity, PFCustomDetailScreen::class.java)
                intent.putExtra("ext_customer_id", "" + model.ext_customer_id)
                this@PFCustomerActivity.startActivity(intent)
            }
            return v
        }

        override fun getViewTypeCount(): Int {
            return 2
        }

        /**
         * Every row reports view type 0.
         */
        override fun getItemViewType(position: Int): Int {
            val model = customer_list[position]
            return 0
        }
    }

    /**
     * Each task fills its own fresh list off the main thread, which replaces customer_list on the
     * main thread in onPostExecute, so the adapter showing the old list keeps it until then.
     */
    private inner class getCustomers(var activity: Activity, var addpage: Int) :
            AsyncTask<String, Void, Int>() {
        /**
         * Filled only by this task's background work and handed to customer_list only on success.
         */
        private val taskCustomers = ArrayList<CustomerModel>()

        override fun onPreExecute() {
            Log.d("Service Order",
                    "Updating the service order")
            // The loading dialog is stopped in onPostExecute on every outcome.
            customProgressDialog.start(getString(R.string.dialog_loading))
        }

        override fun doInBackground(vararg params: String): Int? {
            // Fallback result when the reply carries no error code.
            var strResponse = "301"
            val serviceMgr =
                    RemoteAPI(this@PFCustomerActivity)
            // Sends the stored business code, login and session id with the search text read at
            // run time and the page given to the constructor.
            val customers = serviceMgr.pfCustomers(cacheData?.businessCode,
                    cacheData?.login,
                    cacheData?.sessionID, search,addpage)
            var ErrorCode = "301"
            try {
                val jo = JSONObject(customers)
                ErrorCode = Utils.getJsonString(jo, "error_code")
                // Only a reply that arrives while page is 1 sets totalpages, so the count from the
                // first page is kept when later pages load.
                if(jo.has("total_pages") && (page == 1)){
                    totalpages=jo.getInt("total_pages")
                }
                if (jo.has("customers")) {
                    val jarr = jo.getJSONArray("customers")
                    val len = jarr.length()
                    for (i in 0 until len) {
                        val job = jarr.getJSONObject(i)
                        // Array entries without a "customer" object are skipped.
                        if (job.has("customer")) {
                            val customerObj = job.getJSONObject("customer")
                            val model = CustomerModel()
                            model.id = Utils.getJsonString(customerObj, "id")
                            model.first_name = Utils.getJsonString(customerObj, "firstname")
                            model.last_name = Utils.getJsonString(customerObj, "lastname")
                            model.ext_customer_id = Utils.getJsonString(customerObj, "ext_customer_id")
                            taskCustomers.add(model)
                        }
                    }
                }

            } catch (e: JSONException) {
                // If parsing fails, the customers read so far stay in the list and ErrorCode keeps
                // its last value, which is "301" when the reply is not valid JSON.
                e.printStackTrace()
            }
            // A non-empty error_code becomes the result; an empty one falls back to 301.
            return if (ErrorCode.isNotEmpty()) Integer.parseInt(ErrorCode) else Integer.parseInt(strResponse)
        }

        override fun onPostExecute(result: Int) {
            customProgressDialog.stop()
            if (result == RemoteAPI.SUCCESS) {
                // Pagination is redrawn here, before sorting, because it depends only on
                // totalpages and page, not on the list.
                customer_list = taskCustomers
                setPagination()
                sortList()
                listadapter = CustomerListadapter(this@PFCustomerActivity,
                        R.layout.pf1_cusotmer_list_row,
                        customer_list)
                listadapter?.notifyDataSetChanged()
                // A new adapter is set on every success instead of updating the old one.
                listView.adapter = listadapter
            } else {
                // An invalid session gets its own dialog with a "Logout" label, while every other
                // failure shows the generic network message.
                if (result == RemoteAPI.INVALID_SESSION) {
                    Utils()
                    Utils.showErrorMessagePF(this@PFCustomerActivity,
                            res?.getString(R.string.session_expired),
                            res?.getString(R.string.dialog_invalid_session),"Logout")
                } else {
                    Utils.showErrorMessage(this@PFCustomerActivity,
                            res?.getString(R.string.dialog_failure_network_title),
                            res?.getString(R.string.dialog_failure_network))
                }
            }
        }
    }
}
