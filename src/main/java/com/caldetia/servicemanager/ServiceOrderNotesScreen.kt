/*
 * Shows the notes of one service order, chosen by the "order_id" extra, as a numbered list inside
 * a tabbed order screen whose other tabs open sibling screens through action-string intents.
 * Loading, refreshing and saving a note all run through UpdateServiceOrderTask. Its background
 * step picks a branch from isNotesUpdate and refresh_flag, and its onPostExecute reloads the order
 * from ServiceOrderManager and calls updateData to redraw the header, the count badges and the
 * list. serviceOrder, isNotesUpdate and the progress dialog are shared by the activity and the
 * task. The dialog must therefore exist before any task runs, and isNotesUpdate must be set before
 * a note upload is executed.
 */
package com.caldetia.servicemanager

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.text.util.Linkify
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.room.entity.ServiceOrderNote

import java.util.ArrayList
import java.util.Calendar

/**
 * Each tab tap starts the target screen and finishes this one, so the order tabs replace each
 * other instead of stacking on the back stack.
 */
class ServiceOrderNotesScreen : Activity() {

    private var res: Resources? = null
    private var serviceOrderManager: ServiceOrderManager? = null
    private var serviceOrderId: String? = null
    private var serviceOrder: ServiceOrder? = null
    /**
     * A new task is assigned before every load, refresh or upload because an AsyncTask instance
     * can be executed only once.
     */
    private lateinit var updateServiceOrderTask: UpdateServiceOrderTask

    private lateinit var customProgressDialog: CustomProgressDialog

    private var orderTitle: TextView? = null
    private var orderDescription: TextView? = null
    private var stopNumber: TextView? = null
    private var userText: TextView? = null
    private var noNotesText: TextView? = null
    private var line_image: View? = null
    private var serviceOrderNotesAdapter: ServiceOrderNotesAdapter? = null
    private var notesList: ListView? = null
    private var noNote_layout: LinearLayout? = null
    private var notesListContainer: RelativeLayout? = null
    /**
     * Passed to Utils.showErrorMessage as the button label when the session has expired.
     */
    private val LOGOUT = "Logout"

    /**
     * One task class serves three jobs: the first load, a remote refresh and saving a new note.
     * The constructor used and the activity's isNotesUpdate flag decide which branch
     * doInBackground takes.
     */
    inner class UpdateServiceOrderTask : AsyncTask<String?, Void?, Int> {
        lateinit var context: Context
        /**
         * Text of the note to save; it is only read when isNotesUpdate is set.
         */
        var notes: String? = null
        /**
         * True only for the refresh button; it selects the remote refresh branch and makes a
         * failed refresh still reread the stored order.
         */
        var refresh_flag = false

        /**
         * Used by the refresh button; notes stays null.
         */
        constructor(context: Context, refresh_flag: Boolean) {
            this.context = context
            this.refresh_flag = refresh_flag
        }

        /**
         * Used for both the plain reload (with an empty string) and the note upload; refresh_flag
         * stays false, so without isNotesUpdate this ends in the plain success branch.
         */
        constructor(context: Context, notes: String?) {
            this.context = context
            this.notes = notes
        }

        override fun onPreExecute() {
            // Runs on the UI thread before the background step, so customProgressDialog must
            // already be built in onCreate.
            customProgressDialog.start(
                getString(R.string.dialog_updating)
            )
        }

        /**
         * The params are not read; the inputs come from the task fields and from the activity
         * state.
         */
        override fun doInBackground(vararg params: String?): Int {
            // Stays 0 if the refresh branch runs without an order id or without a manager, and 0
            // goes to the generic branch of onPostExecute.
            var result = 0
            // The note is buffered only when an order is already loaded. Otherwise the flag stays
            // set and the task falls through to the other branches.
            if (isNotesUpdate && serviceOrder != null) {
                serviceOrderManager?.saveNotesInBuffer(serviceOrder?.id, notes);
                // The order is reread here, off the UI thread, so that it includes the note that
                // was just buffered.
                serviceOrder = serviceOrderManager?.getServiceOrder(serviceOrderId)
                // Cleared here so later loads on this activity do not save the note again.
                isNotesUpdate = false
                // LOCAL_MODE_DATA is handled in onPostExecute exactly like a remote success.
                result = LOCAL_MODE_DATA
            } else if (refresh_flag) {
                val orderId = serviceOrderId
                if (orderId != null) {
                    // The manager's result code is passed straight on and decides the
                    // onPostExecute branch; a null manager gives 0.
                    result =
                        serviceOrderManager?.refreshServiceOrder(orderId) ?: 0
                }
                // This runs whether or not the refresh succeeded, and it gets the order object
                // that was held before the refresh.
                Utils.updateEditLineItems(serviceOrder, cacheData, serviceOrderManager)
            } else {
                // The plain reload claims success so onPostExecute reads the stored order and
                // draws it.
                result = RemoteAPI.SUCCESS
            }
            return result
        }

        override fun onPostExecute(result: Int) {
            // The dialog is stopped before any branch, so an error message never appears under the
            // spinner.
            customProgressDialog.stop()
            if (result == RemoteAPI.SUCCESS || result == LOCAL_MODE_DATA) {
                // The order is reread from the manager on success, so the screen shows what is
                // stored and not the object held by the task.
                serviceOrder = serviceOrderManager?.getServiceOrder(serviceOrderId)
                updateData()
            } else if (result == RemoteAPI.INVALID_SESSION) {
                // An expired session shows an error with the Logout label, and the screen is not
                // redrawn.
                Utils.showErrorMessage(
                    this@ServiceOrderNotesScreen,
                    "Session Expired", res?.getString(R.string.dialog_invalid_session), LOGOUT
                )
            } else {
                //if it's refresh, get the data from the db
                if (refresh_flag) {
                    // A failed plain load or note save keeps the current serviceOrder; only a
                    // refresh rereads it.
                    serviceOrder = serviceOrderManager?.getServiceOrder(serviceOrderId)
                }
                updateData()
            }
        }
    }

    /**
     * Not private, unlike the other tab handlers, but it uses the same intent path through
     * toStartActivity.
     */
    protected fun scheduleButtonClicked() {
        toStartActivity("com.caldetia.servicemanager.service_order_schedule")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //Setting the page to Portrait mode
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.service_order_description)
        res = resources
        // The application object must be a CacheData; the flags read below and in updateData come
        // from it.
        cacheData = application as CacheData
        val inflater = layoutInflater
        // The header is inflated without a parent; noNotesText and line_image are looked up inside
        // it and not in the activity layout.
        listHeaderView = inflater.inflate(R.layout.notes_list_header, null)
        customProgressDialog = CustomProgressDialog(this)

        notesList = findViewById<View>(R.id.notesList) as ListView?
        noNotesText = listHeaderView?.findViewById<View>(R.id.noNotesText) as TextView?
        noNote_layout = findViewById<View>(R.id.noNote_layout) as LinearLayout?
        notesListContainer = findViewById<View>(R.id.notesListContainer) as RelativeLayout?
        line_image = listHeaderView?.findViewById(R.id.divider_image)
        addNotesButton = findViewById<View>(R.id.addNotesView) as ImageView?
        schedule_button = findViewById<ImageView>(R.id.schedule_button)
        detailButton = findViewById<View>(R.id.details_button) as ImageView?
        imagesButton = findViewById<View>(R.id.images_button) as ImageView?
        paymentButton = findViewById<ImageView>(R.id.payment_button)
        servicesProvidedButton = findViewById<ImageView>(R.id.services_provided_button)
        details_button_layout = findViewById<LinearLayout>(R.id.details_button_layout);
        signature_button_layout = findViewById<LinearLayout>(R.id.signature_button_layout);
        this.scheduleLayout = findViewById<LinearLayout>(R.id.scheduleLayout);
        notesFrameLayout = findViewById<View>(R.id.notesFrameLayout) as FrameLayout?
        imagesFrameLayout = findViewById<View>(R.id.imagesFrameLayout) as FrameLayout?
        formsFrameLayout = findViewById<View>(R.id.formsFrameLayout) as FrameLayout?
        docsFrameLayout = findViewById<View>(R.id.docsFrameLayout) as FrameLayout?
        servicesProvidedButtonText = findViewById<View>(R.id.services_provided_button_text) as TextView?
        stopNumber = findViewById<View>(R.id.stopNumber) as TextView?
        orderTitle = findViewById<View>(R.id.order_title) as TextView?
        orderDescription = findViewById<View>(R.id.order_description) as TextView?
        if(cacheData?.enableDocumentScanner == true){
            // The documents tab shows only when the scanner flag is exactly true; a null cacheData
            // hides it.
            docsFrameLayout?.setVisibility(View.VISIBLE)
        }else{
            docsFrameLayout?.setVisibility(View.GONE)
        }

        // With signatures disabled the same tab becomes a line-items tab. Only its icon and label
        // change, and servicesProvidedButtonClicked still chooses the target.
        if (cacheData != null && cacheData!!.disableSignature) {

            servicesProvidedButton?.setBackgroundResource(R.drawable.ic_lineitem_act)
            servicesProvidedButtonText?.setText(res?.getString(R.string.details_titles_line_items))
        } else {
            servicesProvidedButton?.setBackgroundResource(R.drawable.ic_signature_act)

            servicesProvidedButtonText?.setText(res?.getString(R.string.signature))
        }

        detailButton?.setOnClickListener { detailsButtonClicked() }
        imagesButton?.setOnClickListener { imagesButtonClicked() }
        schedule_button?.setOnClickListener { scheduleButtonClicked() }
        this.scheduleLayout?.setOnClickListener { scheduleButtonClicked() }
        this.details_button_layout?.setOnClickListener { detailsButtonClicked() }
        this.imagesFrameLayout?.setOnClickListener { imagesButtonClicked() }
        // The payment button is looked up a second time; it stays in its layout visibility unless
        // enablePayment is the string "true".
        paymentButton = findViewById<View>(R.id.payment_button) as ImageView?
        if ((applicationContext as CacheData).enablePayment != null && (applicationContext as CacheData).enablePayment == "true") {
            paymentButton?.visibility = View.VISIBLE
        }
        paymentButton?.setOnClickListener { paymentButtonClicked() }
        servicesProvidedButton?.setOnClickListener { servicesProvidedButtonClicked() }
        signature_button_layout?.setOnClickListener { servicesProvidedButtonClicked() }
        formsButton = findViewById<View>(R.id.forms_button) as ImageView?
        formButtonText = findViewById<View>(R.id.forms_button_text) as TextView?
        Utils.setFormsTabVisibility(
            formsButton, application as CacheData,
            formButtonText, this.formsFrameLayout
        )
        formsButton?.setOnClickListener { formsButtonClicked() }
        formsFrameLayout?.setOnClickListener { formsButtonClicked() }
        docsFrameLayout?.setOnClickListener{ docsButtonClicked() }
        backButton = findViewById<View>(R.id.backButton) as ImageButton?
        backButton?.setOnClickListener { backButtonClicked() }
        refreshButton = findViewById<View>(R.id.refreshButton) as ImageButton?
        refreshButton?.setOnClickListener {
            // A refresh needs the network; without it a failure message is shown and no task is
            // started.
            if (Utils.isInternetAvailable(this@ServiceOrderNotesScreen)) {
                refreshButtonClicked()
            } else {
                Utils.showErrorMessage(
                    this@ServiceOrderNotesScreen, res?.getString(R.string.dialog_failure_network_title),
                    res?.getString(R.string.unable_to_connect_on_upload)
                )
            }
        }
        addNotesButton?.setOnClickListener { addNotesButtonClicked() }

        //check if the order is previous
        if (Utils.isCustomerPreviousOrder()) {
            // Previous customer orders cannot get new notes. updateData applies the same rule
            // again once the order has loaded.
            addNotesButton?.visibility = View.GONE
        }
        val extras = intent.extras
        serviceOrderManager = ServiceOrderManager(this@ServiceOrderNotesScreen)
        if (extras != null) {
            serviceOrderId = extras.getString("order_id")
            // Without an order id no task runs, serviceOrder stays null, and the screen stays
            // empty because updateData and toStartActivity both need an order.
            if (serviceOrderId != null) {
                updateServiceOrderTask = UpdateServiceOrderTask(
                    this@ServiceOrderNotesScreen, ""
                )
                updateServiceOrderTask.execute()
            }
        }
        notesButton = findViewById<View>(R.id.notes_button) as ImageView?
        notes_indicator = findViewById<View>(R.id.notes_indicator) as ImageView?
        notesButtonText = findViewById<View>(R.id.notes_button_text) as TextView?
        notesButton?.setBackgroundResource(R.drawable.ic_note_act_hover)
        // Highlights the Notes tab as the current one.
        notesButtonText?.setTextColor(Color.parseColor("#0C47C7"))
        notesButtonText?.setTypeface(Utils.DMSansBold(this@ServiceOrderNotesScreen))

        notes_indicator?.setVisibility(View.GONE)
        // On first creation serviceOrder is still null here, because only the task's onPostExecute
        // assigns it on this path. This call therefore draws nothing until the task finishes.
        updateData()
        // The schedule tab is shown only to limited carriers; a null cacheData leaves it as laid
        // out.
        if (cacheData != null && !cacheData!!.isLimitedCarrier) {
            scheduleLayout?.setVisibility(View.GONE)
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }


    /**
     * Draws the image badge. Zero hides it, 1 to 20 shows the number (for example 7 gives "7"),
     * and above 20 shows "20+" in 10sp text (for example 34 gives "20+").
     */
    private fun imageCount() {

        var imageCount = serviceOrder?.images?.size
        var countText : TextView = findViewById(R.id.imageCountText)
        if (imageCount == 0) {
            countText.visibility = View.GONE
        } else {
            countText.visibility = View.VISIBLE
            countText.text = imageCount.toString()
            countText.setBackgroundResource(R.drawable.count_bg)
            // The null check is needed for the numeric comparison because the size comes through
            // safe calls.
            if (imageCount != null && imageCount > 9) {
                countText.setBackgroundResource(R.drawable.count_bg)

                if (imageCount > 20) {
                    countText.textSize = 10f
                    countText.text ="20+"

                }
            }

        }

    }

    /**
     * Same badge rule as imageCount, applied to the order's notes: 0 hides it, 15 gives "15", 21
     * gives "20+".
     */
    private fun notesCount() {

        var notesCount = serviceOrder?.notes?.size
        var countText : TextView = findViewById(R.id.notesCountText)

        if (notesCount == 0) {
            countText.visibility = View.GONE
        } else {
            countText.visibility = View.VISIBLE
            countText.text = notesCount.toString()
            countText.setBackgroundResource(R.drawable.count_bg)
            if (notesCount != null && notesCount > 9) {
                countText.setBackgroundResource(R.drawable.count_bg)

                if (notesCount > 20) {
                    countText.textSize = 10f
                    countText.text ="20+"

                }
            }
        }

    }

    /**
     * The adapter works on the order's own notes list, so edits made while binding rows change
     * those note objects.
     */
    private inner class ServiceOrderNotesAdapter(context: Context?, textViewResourceId: Int, var items: ArrayList<ServiceOrderNote>) : ArrayAdapter<ServiceOrderNote>(context!!, textViewResourceId, items), View.OnClickListener {

        override fun getCount(): Int {
            // items is the same list given to ArrayAdapter, so both counts agree.
            return items.size
        }

        @SuppressLint("SetTextI18n")
        override fun getView(position: Int, convertViewIn: View?, parent: ViewGroup): View {
            var convertView: View? = convertViewIn
            // assign the view we are converting to a local variable
            if (convertView == null) {
                val vi = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
                convertView = vi.inflate(R.layout.notes_list_row, null)
            }
            val notes = items[position]
            val date: Calendar = Calendar.getInstance()
            var notesText: TextView? = null
            var dateText: TextView? = null
            var numberSeq: TextView? = null
            dateText = convertView?.findViewById(R.id.dateText)
            notesText = convertView?.findViewById(R.id.notesText)
            numberSeq = convertView?.findViewById(R.id.numberSeq)
            // userText is the activity-level field and is reassigned to the view of each row being
            // bound.
            userText = convertView?.findViewById(R.id.userText)
            // Newlines are removed from the stored message itself, before HTML stripping and link
            // detection, so each note shows as one run of text.
            notes.message = notes.message?.replace(Regex("\\n"), "")
            notesText?.text = Utils.stripHtml(notes.message)
            // Rows are numbered from 1 in list order, which is the order given by
            // Utils.sortServiceOrderNotes.
            numberSeq?.text = "" + (position + 1)
            if (notesText != null) {
                Linkify.addLinks(notesText, Linkify.WEB_URLS)
            }
            // A missing timestamp becomes 0 milliseconds, so dateStringNote formats the epoch
            // start.
            date.timeInMillis = notes.timestamp?.toLong() ?: 0L
            dateText?.text = Utils.dateStringNote(date)
            // Notes without an author show the service unit name from CacheData.
            if (notes.notesCreatedBy != null) {
                userText?.text = notes.notesCreatedBy
            } else {
                userText?.text = cacheData?.serviceUnitName
            }
            return convertView!!
        }

        override fun onClick(view: View) {
            return
        }

    }

    private var refreshButton: ImageButton? = null
    private var backButton: ImageButton? = null
    private var addNotesButton: ImageView? = null
    private var schedule_button: ImageView? = null
    var details_button_layout: LinearLayout?=null
    var signature_button_layout: LinearLayout?=null
    var scheduleLayout:LinearLayout?=null
    private var detailButton: ImageView? = null
    private var imagesButton: ImageView? = null
    private var paymentButton: ImageView? = null
    private var servicesProvidedButton: ImageView? = null
    private var servicesProvidedButtonText: TextView? = null
    private var notesButton: ImageView? = null

    private var notes_indicator: ImageView? = null
    private var notesButtonText: TextView? = null
    private var cacheData: CacheData? = null
    private var formButtonText: TextView? = null
    private var formsButton: ImageView? = null
    var notesFrameLayout : FrameLayout? = null
    var imagesFrameLayout :FrameLayout? = null
    var formsFrameLayout :FrameLayout? = null
    var docsFrameLayout :FrameLayout? = null
    private var listHeaderView: View? = null
    /**
     * Set by the note dialog just before uploadNotes and cleared in the task's background step; it
     * is what sends the task into the save branch.
     */
    private var isNotesUpdate = false

    /**
     * Redraws the whole screen from serviceOrder and does nothing while the order is null. The
     * adapter is rebuilt on every call instead of being notified of changes.
     */
    private fun updateData() {
        if (serviceOrder != null) {
            // Read-only mode and previous orders hide the add-note button; in every other case it
            // is shown again, which undoes the hiding from onCreate.
            if (Utils.isReadOnlyMode() || Utils.isCustomerPreviousOrder()) {
                addNotesButton?.visibility = View.GONE
            } else {
                addNotesButton?.visibility = View.VISIBLE
            }
            imageCount()
            notesCount()
            formsCount()
            docsCount()
            stopNumber?.text = serviceOrder?.stop_number.toString()

            // The stop number is hidden when either order-level OTP or customer pickup is enabled.
            if ((cacheData?.enableOrderLevelOtp == true || cacheData?.enableCustomerPickup == true)) {
                stopNumber?.visibility = View.GONE
            }
            orderTitle?.text = serviceOrder?.client?.uppercase()
            orderDescription?.text =
                serviceOrder?.number + " - " + (serviceOrder?.serviceOrderType)?.uppercase()

            if (serviceOrder?.notes != null && serviceOrder != null) {
                // Sorting happens before the adapter is built, and the sorted list is stored back
                // on the order, which also fixes the row numbers.
                serviceOrder?.notes = Utils.sortServiceOrderNotes(serviceOrder?.notes)
            }

            serviceOrderNotesAdapter = ServiceOrderNotesAdapter(
                this, R.layout.notes_list_row,
                serviceOrder?.notes ?: arrayListOf()
            )
            notesList?.adapter = serviceOrderNotesAdapter
            // Only an empty list shows the no-notes layout. A null list is not size 0, so it takes
            // the list branch with an empty adapter.
            if (serviceOrder != null && serviceOrder?.notes?.size == 0) {
                noNote_layout?.visibility = View.VISIBLE
                notesListContainer?.visibility = View.GONE
            } else {
                notesListContainer?.visibility = View.VISIBLE
                noNote_layout?.visibility = View.GONE
                noNotesText?.visibility = View.GONE
                line_image?.visibility = View.GONE
            }
        }
    }

    /**
     * Rereads the stored order whenever the activity comes back from being stopped, so changes
     * made elsewhere are shown.
     */
    override fun onRestart() {
        super.onRestart()
        if (serviceOrderId != null) {
            updateServiceOrderTask = UpdateServiceOrderTask(
                this@ServiceOrderNotesScreen, ""
            )
            updateServiceOrderTask.execute()
        }
    }

    private fun detailsButtonClicked() {
        toStartActivity("com.caldetia.servicemanager.service_order_detail")
    }

    private fun imagesButtonClicked() {
        toStartActivity("com.caldetia.servicemanager.service_order_images")
    }

    private fun paymentButtonClicked() {
        toStartActivity("com.caldetia.servicemanager.payment_list")
    }

    /**
     * Orders that go to the services screen skip the start check. Otherwise the signature screen
     * needs the order to be started or further along, and a not-started order shows an error
     * instead.
     */
    private fun servicesProvidedButtonClicked() {
        if (serviceOrder != null) {
            if (serviceOrder?.shouldGoToServicesScreen() == true) {
                toStartActivity("com.caldetia.servicemanager.service_order_services")
            } else {
                if (serviceOrder?.startedOrBetter() == true) {
                    toStartActivity("com.caldetia.servicemanager.signature_activity")
                } else {
                    Utils.showErrorMessage(
                        this@ServiceOrderNotesScreen, "Service Order Not Started",
                        "Please mark this Service Order as \"Started\"."
                    )
                }
            }
        }
    }

    /**
     * The screen string is used as an intent action, and the order id goes along as "order_id".
     * Nothing happens before the order has loaded, and finish() keeps only one order tab alive.
     */
    private fun toStartActivity(screen: String) {
        if (serviceOrder != null) {
            val intent = Intent(screen)
            intent.putExtra("order_id", serviceOrder?.id)
            startActivity(intent)
            finish()
        }
    }

    private fun backButtonClicked() {
        finish()
    }

    private fun refreshButtonClicked() {
        if (serviceOrderId != null) {
            updateServiceOrderTask = UpdateServiceOrderTask(
                this@ServiceOrderNotesScreen, true
            )
            updateServiceOrderTask.execute()
        }
    }

    @SuppressLint("StringFormatInvalid")
    fun addNotesButtonClicked() {
        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.add_note_picture_title_dialog1)
        val positiveButton = dialog.findViewById<View>(R.id.positiveButton) as Button
        val negativeButton = dialog.findViewById<View>(R.id.negativeButton) as Button
        val notesEditText = dialog.findViewById<View>(R.id.notesEditText) as EditText
        notesEditText.isCursorVisible = true
        notesEditText.onFocusChangeListener = OnFocusChangeListener { view: View?, b: Boolean ->
            if (b) {
                val window = dialog.window
                window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            }
        }
        val close_btn = dialog.findViewById<View>(R.id.close_btn) as ImageButton
        val dialogTitle = dialog.findViewById<View>(
            R.id.add_note_picture_headerText
        ) as TextView
        dialogTitle.text = res?.getString(R.string.text_new_note)
        dialogTitle.visibility = View.VISIBLE
        // Only an exactly empty string counts as empty; text made only of spaces is still saved.
        positiveButton.setOnClickListener { v: View? ->
            if (notesEditText.text.toString() != "") {
                // Must be set before uploadNotes so the task's background step takes the save
                // branch.
                isNotesUpdate = true
                uploadNotes(notesEditText.text.toString())
                dialog.cancel()
            } else {
                showEmptyNotesDialog()
            }
        }
        close_btn.setOnClickListener { view: View? -> dialog.cancel() }
        negativeButton.setOnClickListener { view: View? -> dialog.cancel() }
        // Returning true for the Back key consumes it, so the dialog closes only through its
        // buttons; other keys return false and are handled as usual.
        dialog.setOnKeyListener(DialogInterface.OnKeyListener { dialogInterface: DialogInterface?, keyCode: Int, keyEvent: KeyEvent? -> keyCode == KeyEvent.KEYCODE_BACK })
        dialog.show()
    }

    private fun uploadNotes(notes: String?) {
        updateServiceOrderTask = UpdateServiceOrderTask(
            this@ServiceOrderNotesScreen,
            notes
        )
        // The empty string argument is ignored by doInBackground.
        updateServiceOrderTask.execute("")
    }

    @SuppressLint("ResourceAsColor")
    private fun showEmptyNotesDialog() {
        val dialog = Dialog(this@ServiceOrderNotesScreen, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.single_button_dialog_with_close)
        dialog.setCancelable(true)
        val positiveButton = dialog.findViewById<View>(R.id.positiveButton) as Button
        val close_btn = dialog.findViewById<View>(R.id.close_btn) as ImageButton
        val dialogTitle = dialog.findViewById<View>(
            R.id.titleTextView
        ) as TextView
        val dialogMessage = dialog.findViewById<View>(
            R.id.messageTextView
        ) as TextView
        dialogMessage.visibility = View.GONE
        dialogTitle.text = res?.getString(R.string.text_note)
        positiveButton.text = resources.getString(R.string.dialog_ok)
        positiveButton.setOnClickListener { v: View? -> dialog.cancel() }
        close_btn.setOnClickListener { view: View? -> dialog.cancel() }
        // Returning true for every key consumes Back as well, so despite setCancelable the dialog
        // closes only through its OK or close buttons.
        dialog.setOnKeyListener(DialogInterface.OnKeyListener { dialogInterface: DialogInterface?, keyCode: Int, keyEvent: KeyEvent? -> true })
        dialog.show()
    }

    private fun formsButtonClicked() {
        if (serviceOrder != null) {
            // The advanced-forms flag decides which of the two form screens opens.
            if (cacheData != null && cacheData!!.enableAdvanceForms) {
                toStartActivity("com.caldetia.servicemanager.service_order_advanced_form_template")
            } else {
                toStartActivity("com.caldetia.servicemanager.service_order_forms")
            }
        }
    }
    private fun docsButtonClicked() {
        if (serviceOrder != null) {
            toStartActivity("com.caldetia.servicemanager.DocumentScreen")
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Stops the progress dialog so it is not left showing when the activity is destroyed while
        // a task is still running.
        customProgressDialog.stop()
    }

    /**
     * A missing order or forms list counts as 0. Whether the badge shows is decided by
     * Utils.isFormsCountVisible, not by a zero test, and a shown badge uses the same "20+" limit
     * as the other counts.
     */
    fun formsCount() {
        val formsCount = serviceOrder?.forms?.size ?: 0
        val formsCountText = findViewById<View>(R.id.formsCountText) as TextView
        if (Utils.isFormsCountVisible(formsCount, application as CacheData)) {
            formsCountText.visibility = View.VISIBLE
            formsCountText.text = formsCount.toString()
            formsCountText.setBackgroundResource(R.drawable.count_bg)
            if (formsCount > 9) {
                formsCountText.setBackgroundResource(R.drawable.count_bg)
                if (formsCount > 20) {
                    formsCountText.textSize = 10f
                    formsCountText.text = "20+"
                }
            }
        } else {
            formsCountText.visibility = View.GONE
        }
    }


    fun docsCount() {
        val docsCount = serviceOrder?.docs?.size ?: 0
        val docsCountText = findViewById<View>(R.id.docsCountText) as TextView
        // It follows the same visibility and "20+" rule as formsCount.
        if (Utils.isDocsCountVisible(docsCount, application as CacheData)) {
            docsCountText.visibility = View.VISIBLE
            docsCountText.text = docsCount.toString()
            docsCountText.setBackgroundResource(R.drawable.count_bg)
            if (docsCount > 9) {
                docsCountText.setBackgroundResource(R.drawable.count_bg)
                if (docsCount > 20) {
                    docsCountText.textSize = 10f
                    docsCountText.text = "20+"
                }
            }
        } else {
            docsCountText.visibility = View.GONE
        }
    }

    companion object {
        /**
         * Result code for a note saved into the local buffer; onPostExecute treats it like
         * RemoteAPI.SUCCESS.
         */
        private const val LOCAL_MODE_DATA = 100
    }
}
