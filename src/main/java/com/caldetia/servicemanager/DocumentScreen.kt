/*
 * Shows the documents attached to one service order and lets the user start a document scan for
 * it. onCreate reads order_id from the intent extras, binds the views and wires the back, refresh
 * and add buttons. Each onResume runs UpdateServiceOrderTask; its onPostExecute reloads the order
 * through ServiceOrderManager and updateData chooses between the empty layout and the document
 * list. The refresh button runs the same task with refresh_flag set, so refreshServiceOrder is
 * called on the background thread before the reload. Tapping a row's view opens a
 * doc_selected_view intent for that document.
 */
package com.caldetia.servicemanager

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.room.entity.ServiceOrderDoc

class DocumentScreen : ServiceOrderBase() {
    var dialog: Dialog? = null
    override var cacheData: CacheData? = null
    private var addDocsView: ImageView? = null
    private var docsList: ListView? = null
    private var backButton: ImageButton? = null
    private var docsListContainer: RelativeLayout? = null
    private var serviceOrderDocuemntAdapter: ServiceOrderDocuemntAdapter? = null
    private var updateServiceOrderTask: UpdateServiceOrderTask? = null
    private lateinit var customProgressDialog: CustomProgressDialog
    /**
     * Set only when the intent carries order_id; while it is null, neither onResume nor the
     * refresh button starts a task, so the screen keeps the empty layout.
     */
    private var serviceOrderId: String? = null
    private var serviceOrderManager: ServiceOrderManager? = null
    private var noDoc_layout: LinearLayout? = null
    var order_id: String? = null
    /**
     * Read once from CacheData in onCreate and passed on to DocScanScreen as the "lat" and "lon"
     * extras.
     */
    var lat = 0.0
    var lon = 0.0
    private var startRouteInterface: StartRouteInterface? = null

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        setContentView(R.layout.document_order_description)
        setCacheData(getApplicationContext() as CacheData)
        val bundle = intent.extras
        customProgressDialog = CustomProgressDialog(this)
        serviceOrderManager = ServiceOrderManager(this)
        if (bundle != null) {
            order_id = bundle.getString("order_id")
            if (order_id != null) {
                serviceOrderId = order_id
                // This instance is never executed; onResume builds a fresh task, because an
                // AsyncTask instance can be executed only once.
                updateServiceOrderTask = UpdateServiceOrderTask(this)
            }
        }
        lat = (getApplicationContext() as CacheData).latestLat
        lon = (getApplicationContext() as CacheData).latestLon
        noDoc_layout = findViewById<View>(R.id.noDoc_layout) as LinearLayout
        docsListContainer = findViewById<View>(R.id.docsListContainer) as RelativeLayout
        addDocsView = findViewById<View>(R.id.addDocsView) as ImageView
        docsList = findViewById<View>(R.id.docsList) as ListView
        docsList?.setVerticalScrollBarEnabled(false)
        // The empty layout is shown until updateData finds at least one document.
        noDoc_layout?.setVisibility(View.VISIBLE)
        docsListContainer?.setVisibility(View.GONE)
        backButton = findViewById<View>(R.id.backButton) as ImageButton
        backButton?.setOnClickListener(View.OnClickListener { v: View? -> backButtonClicked() })
        val refreshButton = findViewById<View>(R.id.refreshButton) as ImageButton
        refreshButton.setOnClickListener(View.OnClickListener { v: View? -> refreshButtonClicked() })
        addDocsView?.setVisibility(View.VISIBLE)
        // Previous customer orders and read-only mode cannot add documents, so the add button is
        // hidden.
        if (Utils.isCustomerPreviousOrder() || Utils.isReadOnlyMode()) {
            addDocsView?.setVisibility(View.GONE)
        }
        addDocsView?.setOnClickListener(View.OnClickListener { v: View? ->
            if (!(CacheData.getInstance().routeStarted)) {
                if (startRouteInterface != null) {
                    Utils.showRouteDialog(
                        this@DocumentScreen,
                        resources.getString(R.string.route_not_started_title),
                        resources.getString(R.string.want_to_start_route),
                        false,
                        (startRouteInterface)!!
                    )
                }
                return@OnClickListener
            }
            // From API 33, only camera permission is checked. Below it, storage write is checked
            // first and then camera. Each missing permission is requested and the click ends, so
            // the scanner opens only on a click made when all needed permissions are held.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)) {
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this@DocumentScreen, arrayOf<String>(Manifest.permission.CAMERA), 120)
                    return@OnClickListener
                }
            } else {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                        this@DocumentScreen,
                        arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        119
                    )
                    return@OnClickListener
                }
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this@DocumentScreen, arrayOf<String>(Manifest.permission.CAMERA), 120)
                    return@OnClickListener
                }
            }
            val intent = Intent().setClass(
                this@DocumentScreen,
                DocScanScreen::class.java
            )
            // If DocScanScreen is already in the task, the activities above it are cleared rather
            // than a second copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("order_id", serviceOrderId)
            intent.putExtra("lat", lat)
            intent.putExtra("lon", lon)
            startActivity(intent)
        })
        // Assigned after the add listener is registered; the listener reads this field only when a
        // click happens, after onCreate has finished.
        startRouteInterface = object : StartRouteInterface {
            override fun startRoute() {
                Utils.startEndRoutePopup(this@DocumentScreen, "start", Utils.getSelected_route_date())
            }

            override fun orderStatus() {
            }
        }
    }

    protected override fun onDestroy() {
        super.onDestroy()
        // Dismisses the progress dialog in case a task started it and the activity is destroyed
        // before onPostExecute stops it.
        customProgressDialog.stop()
    }

    /**
     * Runs only after the task has stored an order. It refreshes the counters, toolbar and docs
     * button through base-class methods, then picks the layout. For example, docs null or empty
     * shows noDoc_layout, while three docs show the list with three rows.
     */
    private fun updateData() {
        if (getServiceOrder() != null) {
            imageCount()
            notesCount()
            formsCount()
            docsCount()
            setupToolBar()
            setDocsButtonActive()
            if (getServiceOrder()?.docs == null || (getServiceOrder() != null && getServiceOrder()?.docs?.size == 0)) {
                noDoc_layout?.setVisibility(View.VISIBLE)
                docsListContainer?.setVisibility(View.GONE)
            } else {
                noDoc_layout?.setVisibility(View.GONE)
                docsListContainer?.setVisibility(View.VISIBLE)
                // A new adapter is built on every update and wraps the order's docs list directly.
                serviceOrderDocuemntAdapter = ServiceOrderDocuemntAdapter(
                    this,
                    R.layout.document_list_row,
                    (getServiceOrder()?.docs ?: null)!!
                )
                docsList?.setAdapter(serviceOrderDocuemntAdapter)
            }
        }
    }

    /**
     * Called when the task reports RemoteAPI.INVALID_SESSION.
     */
    private fun badSessionLogout() {
        val cacheData: CacheData = getApplicationContext() as CacheData
        cacheData.tabManager?.logout()
    }

    override fun onResume() {
        super.onResume()
        // Runs each time the screen returns to the foreground, including after DocScanScreen, so
        // the list reflects the stored order.
        if (serviceOrderId != null) {
            updateServiceOrderTask = UpdateServiceOrderTask(this)
            updateServiceOrderTask!!.execute()
        }
    }

    fun backButtonClicked() {
        // Finishes the static FormsActivity instance if one is held, and writes refresh_list as
        // true before closing this screen.
        if (FormsActivity.formsActivity != null) {
            FormsActivity.formsActivity!!.finish()
        }
        cacheData?.writeBooleanPreference("refresh_list", true)
        finish()
    }

    fun refreshButtonClicked() {
        if (serviceOrderId != null) {
            updateServiceOrderTask = UpdateServiceOrderTask(this, true)
            // The "" argument is ignored by doInBackground; only refresh_flag changes its
            // behaviour.
            updateServiceOrderTask!!.execute("")
        }
    }

    private inner class ServiceOrderDocuemntAdapter(
        context: Context,
        textViewResourceId: Int,
        var items: ArrayList<ServiceOrderDoc>
    ) : ArrayAdapter<ServiceOrderDoc>(context, textViewResourceId, items) {
        private var docTitle: TextView? = null
        private var docDate: TextView? = null
        private var docTime: TextView? = null
        private var docView: TextView? = null
        /**
         * The row count comes from the wrapped list, so it matches the docs list given at
         * construction.
         */
        override fun getCount(): Int {
            return items.size
        }

        /**
         * Inflates a row only when there is no recycled view. The four TextView fields are
         * overwritten on each call and refer only to the row being bound.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var v = convertView
            if (v == null) {
                val vi =
                    getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
                v = vi.inflate(R.layout.document_list_row, null)
            }
            docTitle = v!!.findViewById<View>(R.id.documentText) as TextView
            docDate = v.findViewById<View>(R.id.dateText) as TextView
            docTime = v.findViewById<View>(R.id.dateTimeText) as TextView
            docView = v.findViewById<View>(R.id.docView) as TextView
            val serviceOrderDoc = items[position]
            docTitle?.setText(serviceOrderDoc.title)
            // Expects the formatted string to contain a comma. The date is the text before the
            // first comma, and the time runs from after it up to but not including the last
            // character; for "A,BCD" that gives date "A" and time "BC". Rows with a null timestamp
            // leave both fields untouched.
            if (serviceOrderDoc.timestamp != null) {
                val timestamp: String = Utils.dateStringDoc(serviceOrderDoc.timestamp)
                val index: Int = timestamp.indexOf(",")
                docDate?.setText(timestamp.substring(0, index))
                docTime?.setText(timestamp.substring(index + 1, timestamp.length - 1))
            }
            // Each bind attaches a new listener carrying the current position, so recycled rows
            // open the document they now show.
            docView?.setOnClickListener(
                ImageOnClickListener(
                    this@DocumentScreen,
                    position, items
                )
            )
            return v
        }
    }

    inner class ImageOnClickListener(context: Context?, private val position: Int, private val docArray: ArrayList<ServiceOrderDoc>) :
        View.OnClickListener {
        override fun onClick(v: View) {
            var intent: Intent
            // A null thumbnail always opens the viewer. A non-null one opens it only when it lacks
            // ".pdf". Both paths send position, the current order's id and the document url.
            if (docArray[position].thumb_nail_url != null) {
                // Documents whose thumbnail points to a PDF are not opened here
                if (docArray[position].thumb_nail_url?.contains(
                        ".pdf"
                    ) == false
                ) {
                    intent = Intent("com.caldetia.servicemanager.doc_selected_view")
                    val doc: ServiceOrderDoc = docArray[position]
                    intent.putExtra("position", position)
                    val serviceOrder = getServiceOrder()
                    intent.putExtra("order_id", serviceOrder?.getId())
                    intent.putExtra("url", doc.url)
                    startActivity(intent)
                }
            } else {
                intent = Intent("com.caldetia.servicemanager.doc_selected_view")
                val doc: ServiceOrderDoc = docArray[position]
                intent.putExtra("position", position)
                val serviceOrder = getServiceOrder()
                intent.putExtra("order_id", serviceOrder?.getId())
                intent.putExtra("url", doc.url)
                startActivity(intent)
            }
        }
    }

    /**
     * refresh_flag defaults to false, which is the onResume path; only the refresh button passes
     * true.
     */
    private inner class UpdateServiceOrderTask(internal var context: Context, internal var refresh_flag: Boolean = false) :
        AsyncTask<String?, Void?, Int?>() {
        /**
         * Runs on the UI thread before the background work: it shows the updating dialog and calls
         * checkAndRestartDataService with the task's context.
         */
        override fun onPreExecute() {
            Log.d("Service Order", "Updating the service order")
            customProgressDialog.start(getString(R.string.dialog_updating))
            checkAndRestartDataService(context)
        }

        /**
         * Without refresh, no work is done and SUCCESS is returned, so onPostExecute simply
         * reloads the stored order. With refresh, the result comes from refreshServiceOrder and
         * stays null if the id or manager is missing. updateEditLineItems is then called with the
         * current order whatever that result was.
         */
        override fun doInBackground(vararg params: String?): Int? {
            var recordId: Int? = null
            if (refresh_flag) {
                recordId = null
                if (serviceOrderId != null) {
                    if (serviceOrderManager != null) {
                        recordId = serviceOrderManager!!.refreshServiceOrder(serviceOrderId!!)
                    }
                }
                Utils.updateEditLineItems(
                    getServiceOrder(),
                    getCacheData(),
                    serviceOrderManager
                )
            } else {
                recordId = RemoteAPI.SUCCESS
            }
            return recordId
        }

        override fun onPostExecute(recordId: Int?) {
            customProgressDialog.stop()
            // Either RemoteAPI.SUCCESS or 100 counts as success. A null result, possible on the
            // refresh path, falls through to the data error message.
            if (recordId == RemoteAPI.SUCCESS || recordId == 100) {
                // The order is looked up again by id before updateData, so the list shows whatever
                // the manager now holds for this order.
                setServiceOrder(serviceOrderManager?.getServiceOrder(serviceOrderId))
                updateData()
            } else if (recordId == RemoteAPI.INVALID_SESSION) {
                badSessionLogout()
            } else {
                Utils.showDataErrorMessage(context)
            }
        }
    }
}
