/*
 * Shows one day's instant messages for the route as a chat list, sends new messages, and shows the
 * driver's route score. onViewCreated binds the views and builds the adapter. Each onResume
 * registers a refresh receiver, deletes stored messages once the daily deadline has passed, and
 * starts MessageHistoryTask, which reads the day's messages from ServiceOrderManager and fetches
 * server history only when none are stored or a refresh was requested. SendMessageTask sends one
 * message built from cached identity and location, then reloads the day. Both tasks replace
 * messageArrayList, which the adapter reads directly, so the list swap and the adapter rebuild or
 * notify must happen together on the main thread.
 */
package com.caldetia.servicemanager

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.room.entity.InstantMessage
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.TimeUnit
import unnamed.SoftInputAssist

/**
 * Fragment inflated from alert_fragment. Its views and helpers are nullable fields assigned in
 * onViewCreated, so most accesses use safe calls and are skipped when a value is missing.
 */
class RouteAlertsFragment : Fragment(R.layout.alert_fragment) {

    /**
     * Captured once in onViewCreated. It is the context for dialogs, tasks, the adapter and the
     * receiver, and when it is null the let blocks skip those steps.
     */
    private var activityRef: FragmentActivity? = null
    private var cacheData: CacheData? = null
    private var customProgressDialog: CustomProgressDialog? = null
    /**
     * Public so the host can reach it. Its onResume, onPause and onDestroy are forwarded from this
     * fragment's lifecycle methods.
     */
    var softInputAssist: SoftInputAssist? = null
    private var listView: ListView? = null
    private var searchIcon: ImageButton? = null
    private var alertsTabBroadcastReceiver: AlertsTabBroadcastReceiver? = null
    private var newMessageButton: Button? = null
    private var routeScoreTextView: TextView? = null
    private var refreshButton: ImageButton? = null
    private var scoreLayout: LinearLayout? = null
    private var noImage_layout: LinearLayout? = null
    private var send_btn: ImageButton? = null
    private var msg_Text: EditText? = null
    private var noMessageText: TextView? = null
    /**
     * Holds only the most recently started history task. Starting a new one replaces the reference
     * and does not cancel the earlier task.
     */
    private var messageHistoryTask: MessageHistoryTask? = null
    /**
     * Time of the last purge check. setRefreshTime adds one day to it to get the next deadline.
     */
    private var cal: Calendar? = null
    private var res: Resources? = null
    /**
     * The list the adapter reads in getCount and getView. The tasks replace it as a whole in
     * onPostExecute.
     */
    private var messageArrayList = ArrayList<InstantMessage>()
    /**
     * Start of the displayed day. The tasks turn it into epoch seconds (milliseconds / 1000) to
     * query messages.
     */
    private var date: Calendar? = null
    /**
     * Forces a server fetch on the next history load. It is set on the main thread and cleared
     * inside doInBackground.
     */
    private var refreshedButtonClicked = false
    private var messageListadapter: MessageListadapter? = null
    private var serviceOrderManager: ServiceOrderManager? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activityRef = activity
        cacheData = CacheData.getInstance()
        customProgressDialog = activityRef?.let { CustomProgressDialog(it) }
        softInputAssist = activityRef?.let { SoftInputAssist(it) }

        listView = view.findViewById(android.R.id.list)
        searchIcon = view.findViewById(R.id.searchIcon)
        searchIcon?.visibility = View.INVISIBLE

        alertsTabBroadcastReceiver = AlertsTabBroadcastReceiver()
        newMessageButton = view.findViewById(R.id.newMessageButton)
        routeScoreTextView = view.findViewById(R.id.routeScoreTextView)
        scoreLayout = view.findViewById(R.id.scoreLayout)
        refreshButton = view.findViewById(R.id.refreshButton)
        noImage_layout = view.findViewById(R.id.noImage_layout)
        send_btn = view.findViewById(R.id.send_btn)
        msg_Text = view.findViewById(R.id.msg_Text)
        noMessageText= view.findViewById(R.id.noMessageText)
        cal = Calendar.getInstance()
        res = resources
        // The manager exists only when a cache instance does. Without it, every message load falls
        // back to an empty list and sending returns null.
        serviceOrderManager = CacheData.getInstance()?.let { ServiceOrderManager(it) }
        // The list is fresh before initializeAdapter, so the first adapter is bound to an empty
        // list until a task replaces it.
        messageArrayList = ArrayList()

        initializeAdapter()
        setOnclickListeners()

        date = Utils.today()
        // The early return skips nothing else, and onResume later calls updateTotalRouteScore,
        // which keeps the score views hidden in these modes.
        if (cacheData?.enableCustomerPickup == true || cacheData?.isLimitedCarrier == true){
            routeScoreTextView?.visibility = View.GONE
            scoreLayout?.visibility = View.INVISIBLE
            (activity as RouteListActivity).setAlertDateTitleText(Utils.today())
            return
        }
        (activity as RouteListActivity).setAlertDateTitleText(Utils.today())
    }

    /**
     * The score shows only when driver scores are on and neither customer pickup nor limited
     * carrier is set. An empty "total_route_score" preference shows the label plus " 0", and "42"
     * shows the label plus " 42".
     */
    fun updateTotalRouteScore() {
        if (cacheData?.enableDriverScores == true && cacheData?.enableCustomerPickup != true && cacheData?.isLimitedCarrier != true) {
            routeScoreTextView?.visibility = View.VISIBLE
            // The !! assertions throw when no cache instance exists. When this runs from onResume,
            // that exception lands in its catch block and is printed there.
            if (CacheData.getInstance()!!.getStringPreference("total_route_score").isEmpty()) {
                routeScoreTextView?.text = res?.getString(R.string.score_lable) + " " + "0"
            } else
                routeScoreTextView?.text = res?.getString(R.string.score_lable) + " " +
                        CacheData.getInstance()!!.getStringPreference("total_route_score");
        } else {
            scoreLayout?.visibility = View.INVISIBLE
            routeScoreTextView?.visibility = View.GONE
        }
    }

    /**
     * Returns the stored purge deadline in milliseconds, or 0 with no cache, so any current time
     * counts as past the deadline.
     */
    private fun getRefreshTime(): Long {
        return CacheData.getInstance()?.alertsRefreshTime ?: 0
    }

    private fun setRefreshTime() {
        // Sets the next purge deadline to one day (86,400,000 ms) after cal. cal is refreshed
        // in setRefreshTimeOnstart, so the deadline counts from the latest check.
        CacheData.getInstance()?.setAlertsViewRefreshTime(cal?.timeInMillis?.plus(TimeUnit.DAYS.toMillis(1)) ?: 0)
    }

    private fun setOnclickListeners() {
        newMessageButton?.setOnClickListener { onNewButtonclick() }
        // Refresh works only online and sets the flag, so the next history task goes to the server
        // even when local messages exist.
        refreshButton?.setOnClickListener {
            if (Utils.isInternetAvailable(activityRef)) {
                refreshedButtonClicked = true
                callChatHistoryAsync()
            } else {
                showNetworkFailuredialog()
            }
        }
        send_btn?.setOnClickListener {
            val message = msg_Text?.text.toString()
            // The trim predicate strips every character at or below a space, so input made only of
            // spaces or control characters shows the empty-notes dialog instead of sending.
            if (message.trim { it <= ' ' } != "") {
                val sendMessageTask = activityRef?.let { SendMessageTask(it, message) }
                sendMessageTask?.execute()
                // The input is cleared right after the task starts. The task keeps its own copy of
                // the text.
                msg_Text?.setText("")
                hideSoftKeyboard()
            } else {
                showEmptyNotesDialog()
            }
        }
    }

    /**
     * Builds a new adapter around the current messageArrayList and attaches it. It runs after each
     * load because the list reference changes.
     */
    private fun initializeAdapter() {
        messageListadapter = activityRef?.let {
            MessageListadapter(it, R.layout.alerts_list_row, messageArrayList)
        }
        listView?.adapter = messageListadapter
    }

    private fun onNewButtonclick() {
        addMessageButtonClicked()
    }

    /**
     * Creates a new task on every call, because an AsyncTask instance can execute only once.
     */
    fun callChatHistoryAsync() {
        messageHistoryTask = activityRef?.let { MessageHistoryTask(it) }
        messageHistoryTask?.execute()
    }

    /**
     * Example: with a stored deadline of 1,000 ms and a current time of 2,000 ms, stored messages
     * are deleted and the deadline moves one day past now. The history reload runs in every case.
     * Both onResume and the broadcast receiver call this.
     */
    private fun setRefreshTimeOnstart() {
        cal = Calendar.getInstance()
        if (getRefreshTime() < cal?.timeInMillis ?: 0) {
            serviceOrderManager?.deleteMessages()
            setRefreshTime()
        }
        callChatHistoryAsync()
    }

    private fun showNetworkFailuredialog() {
        activityRef?.let {
            Utils.showErrorMessage(
                it,
                res?.getString(R.string.dialog_failure_network_title),
                res?.getString(R.string.unable_to_connect_on_upload)
            )
        }
    }

    /**
     * An empty list hides the ListView and shows noImage_layout. noMessageText is hidden in both
     * branches.
     */
    private fun setListViewVisibilty() {
        if (messageArrayList != null && messageArrayList.size == 0) {
            noMessageText?.visibility = View.GONE
            listView?.visibility = View.GONE
            noImage_layout?.visibility = View.VISIBLE
        } else {
            noMessageText?.visibility = View.GONE
            listView?.visibility = View.VISIBLE
            noImage_layout?.visibility = View.GONE
        }
    }

    /**
     * Builds an outgoing message from the cache. The sender is the service unit name, or the login
     * when that name is null, and the location falls back to 0.0. source is false, so getView
     * draws it with new_alerts_list_row1.
     */
    private fun getInstantMessage(content: String): InstantMessage {
        val message = InstantMessage()
        message.apply {
            // The id and the timestamp are both in epoch seconds, so two messages built in the
            // same second get the same messageId.
            messageId = (Calendar.getInstance().timeInMillis / 1000).toString()
            priority = "0"
            userId = ""
            extra_data = ""
            sender =
                if (CacheData.getInstance()?.serviceUnitName == null) CacheData.getInstance()?.login else CacheData.getInstance()?.serviceUnitName
            // Formatted from the current time, like timestamp below.
            createdTime = Utils.get24TimeFormat(Calendar.getInstance())
            message_type = ""
            source = false
            timestamp = Calendar.getInstance().timeInMillis / 1000
            messageEventType = ""
            this.content = content
            lat = CacheData.getInstance()?.latestLat ?: 0.0
            lng = CacheData.getInstance()?.latestLon ?: 0.0
        }
        return message
    }

    /**
     * Opens a full-screen compose dialog. OK starts SendMessageTask and closes the dialog. Blank
     * text opens the empty-notes dialog and leaves the compose dialog open.
     */
    fun showMessageDialog() {
        val dialog = activityRef?.let { Dialog(it, android.R.style.Theme_Light) }
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setContentView(R.layout.alert_enter_dialog)
        dialog?.setCancelable(true)
        val okBtn: Button? = dialog?.findViewById(R.id.alert_enter_okButton)
        val cancelBtn: Button? = dialog?.findViewById(R.id.alert_enter_cancelButton)
        val dialogClose: ImageView? = dialog?.findViewById(R.id.alert_enter_dialog_close)
        val editText: EditText? = dialog?.findViewById<EditText>(R.id.alert_enter_edit_text)
        // Forces the soft keyboard to show while the compose field has focus.
        editText?.onFocusChangeListener =
            OnFocusChangeListener { v: View?, hasFocus: Boolean ->
                if (hasFocus) {
                    dialog
                        ?.window
                        ?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                }
            }
        val headerText: TextView? = dialog?.findViewById(R.id.alert_enter_headerText)
        headerText?.text = res?.getString(R.string.new_message_text)
        headerText?.visibility = View.VISIBLE
        editText?.hint = resources.getString(R.string.hint_new_message)
        okBtn?.text = res?.getString(R.string.send_text)
        cancelBtn?.text = res?.getString(R.string.dialog_cancel)
        okBtn?.setOnClickListener {
            val message = editText?.text.toString()
            if (message.trim { it <= ' ' } != "") {
                val sendMessageTask =
                    activityRef?.let { SendMessageTask(it, message) }
                sendMessageTask?.execute()
                dialog?.cancel()
            } else {
                showEmptyNotesDialog()
            }
        }
        cancelBtn?.setOnClickListener {
            dialog?.cancel()
        }
        dialogClose?.setOnClickListener { dialog?.cancel() }
        // The back key is consumed while other keys pass through, so only OK, Cancel or the close
        // image dismiss this dialog.
        dialog?.setOnKeyListener { arg0, arg1, arg2 ->
            if (arg1 == KeyEvent.KEYCODE_BACK) {
                return@setOnKeyListener true
            }
            false
        }
        dialog?.show()
    }

    /**
     * When offline, a notice appears first and its OK opens the compose dialog. When online, the
     * compose dialog opens directly.
     */
    private fun addMessageButtonClicked() {
        if (!Utils.isInternetAvailable(activityRef)) {
            showMessageSaveDialog()
        } else {
            showMessageDialog()
        }
    }

    /**
     * A single-button notice for blank input. Its key listener returns true for every key,
     * including back.
     */
    private fun showEmptyNotesDialog() {
        val dialog = activityRef?.let { Dialog(it,R.style.CustomDialogTheme) }
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setContentView(R.layout.single_button_dialog_with_close)
        dialog?.setCancelable(true)
        val positiveButton: Button? = dialog?.findViewById(R.id.positiveButton)
        val closeButton: ImageButton? = dialog?.findViewById(R.id.close_btn)
        val titleTextView: TextView? = dialog?.findViewById(R.id.titleTextView)
        val messageTextView: TextView? = dialog?.findViewById(R.id.messageTextView)
        messageTextView?.visibility = View.GONE
        titleTextView?.text = res?.getString(R.string.text_message)
        positiveButton?.text = resources.getString(R.string.dialog_ok)
        positiveButton?.setOnClickListener {
            dialog?.cancel()
        }
        closeButton?.setOnClickListener { dialog?.cancel() }

        dialog?.setOnKeyListener { arg0, arg1, arg2 -> true }
        dialog?.show()


    }

    /**
     * Shows message save dialog.
     */
    private fun showMessageSaveDialog() {
        val dialog = activityRef?.let { Dialog(it, android.R.style.Theme_Light) }
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setContentView(R.layout.exit_dialog)
        dialog?.setCancelable(true)
        val savebutton: Button? = dialog?.findViewById(R.id.detail_button)
        val mapButton: Button? = dialog?.findViewById(R.id.map_button)
        mapButton?.let { it.setVisibility(View.GONE) }
        val dialogClose: ImageView? = dialog?.findViewById(R.id.dialog_exitclose)
        val textview: TextView? = dialog?.findViewById(R.id.headerText)
        val messageText: TextView? = dialog?.findViewById(R.id.exitDialogMessageText)
        messageText?.visibility = View.GONE
        textview?.text = res?.getString(R.string.alert_message_to_deliver_later)
        textview?.typeface = activityRef?.let { Utils.latoRegular(it) }
        savebutton?.text = resources.getString(R.string.dialog_ok)
        // Closes this notice before opening the compose dialog, whose OK starts SendMessageTask in
        // the same way as the online path.
        savebutton?.setOnClickListener {
            dialog?.cancel()
            showMessageDialog()
        }
        dialogClose?.setOnClickListener { dialog?.cancel() }
        // Every key is consumed, so only the OK button and the close image dismiss the notice.
        dialog?.setOnKeyListener { arg0, arg1, arg2 -> true }
        dialog?.show()
    }

    /**
     * Stops the progress dialog in case a task is still running, and ends the keyboard helper.
     * Failures are only printed.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            customProgressDialog?.stop()
            softInputAssist?.onDestroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The receiver is registered before loading, so a refresh broadcast arriving during the load
     * starts another reload. An exception here skips the remaining steps in this block.
     */
    override fun onResume() {
        super.onResume()
        try {
            activityRef?.registerReceiver(
                alertsTabBroadcastReceiver,
                IntentFilter("com.caldetia.servicemanager.REFRESH_MESSAGE")
            );
            softInputAssist?.onResume()

            setRefreshTimeOnstart()
            updateTotalRouteScore()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unregisters the receiver registered in onResume. The two calls must stay paired across every
     * resume and pause.
     */
    override fun onPause() {
        activityRef?.unregisterReceiver(alertsTabBroadcastReceiver)
        softInputAssist?.onPause()
        super.onPause()
    }

    /**
     * Finishes the host activity.
     */
    fun exit() {
        activityRef?.finish()
    }

    /**
     * Exit confirmation. The positive button closes the dialog, then finishes the activity. The
     * negative and close buttons only close it.
     */
    private fun showExitDialog() {
        Log.d("Service Order", "Showing Exit Dialog")
        val dialog = activityRef?.let { Dialog(it,R.style.CustomDialogTheme) }
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setContentView(R.layout.double_button_dialog_with_close)
        dialog?.setCancelable(true)
        val positiveBtn: Button? = dialog?.findViewById(R.id.positiveButton)
        val negativeBtn: Button? = dialog?.findViewById(R.id.negativeButton)
        val titleTextView: TextView? = dialog?.findViewById(R.id.titleTextView)
        val messageTextView: TextView? = dialog?.findViewById(R.id.messageTextView)
        messageTextView?.visibility = View.GONE
        titleTextView?.text = res?.getText(R.string.exit_dialog_exittext)
        val closeButton: ImageButton? = dialog?.findViewById(R.id.close_btn)
        positiveBtn?.setOnClickListener {
            dialog?.cancel()
            exit()
        }

        negativeBtn?.setOnClickListener {
            dialog?.cancel()
        }

        closeButton?.setOnClickListener { dialog?.cancel() }

        dialog?.show()
    }

    /**
     * Only shows the exit confirmation. The activity finishes only if the user confirms.
     */
    fun onBackPressed() {
        showExitDialog()
    }

    /**
     * Loads the displayed day's messages. endDate is computed from date at construction, so each
     * task's range stays fixed even if date changes later.
     */
    private inner class MessageHistoryTask(private val context: Context) :
        AsyncTask<String?, Void?, Int?>() {
        var dialog: ProgressDialog? = null
        var instMessages: ArrayList<InstantMessage>
        var endDate: Calendar? = null

        init {
            instMessages = ArrayList()
            date?.let {
                endDate = Utils.getDayEnd(it)
            }
        }

        override fun onPreExecute() {
            customProgressDialog?.start(getString(R.string.dialog_updating))
        }

        override fun doInBackground(vararg params: String?): Int {
            var returnValue = RemoteAPI.SUCCESS
            // The range is passed in seconds; for example, 1,700,000,000,000 ms becomes
            // 1,700,000,000.
            instMessages = serviceOrderManager?.getMessageList(date?.timeInMillis?.div(1000), endDate?.timeInMillis?.div(1000)) ?: ArrayList()
            // Local data is used first. The server is asked only when nothing is stored or a
            // refresh was requested, and the flag is cleared either way.
            if (instMessages.size == 0 || refreshedButtonClicked) {
                refreshedButtonClicked = false
                // With a null date the result stays SUCCESS. With a null endDate or no manager it
                // becomes NO_DATA. Otherwise the server call's code is used.
                returnValue = date?.let { val loadDate = it
                    endDate?.let { serviceOrderManager?.getMessageChatHistory(loadDate, it) ?: RemoteAPI.NO_DATA } ?: RemoteAPI.NO_DATA
                } ?: returnValue
                // Re-reads the stored list only after a successful fetch. Any other result keeps
                // the earlier local read.
                if (returnValue == RemoteAPI.SUCCESS) {
                    instMessages = serviceOrderManager?.getMessageList(date?.timeInMillis?.div(1000), endDate?.timeInMillis?.div(1000)) ?: ArrayList()
                }
            }
            return returnValue
        }

        /**
         * The result code is ignored. The list is always replaced, the adapter rebuilt and the
         * empty state updated.
         */
        override fun onPostExecute(result: Int?) {
            messageArrayList = instMessages
            customProgressDialog?.stop()
            initializeAdapter()
            setListViewVisibilty()
        }

    }

    /**
     * Sends one message off the main thread, then reloads the displayed day's messages whatever
     * the send returned.
     */
    private inner class SendMessageTask(
        private val context: Context,
        private val message: String
    ) : AsyncTask<String?, Void?, Int?>() {
        var dialog: ProgressDialog? = null
        var instMessages: ArrayList<InstantMessage> = ArrayList()
        override fun onPreExecute() {
            customProgressDialog?.start(getString(R.string.dialog_updating))
        }

        override fun doInBackground(vararg params: String?): Int? {
            // Null when there is no manager. onPostExecute then takes the notify branch.
            var returnValue = serviceOrderManager?.sendInstantMessage(getInstantMessage(message))
            instMessages = (serviceOrderManager?.getMessageList(date?.timeInMillis?.div(1000), Utils.getDayEnd(date) .timeInMillis.div(1000)) ?: ArrayList())
            
            return returnValue
        }

        override fun onPostExecute(result: Int?) {
            messageArrayList = instMessages
            customProgressDialog?.stop()
            // The adapter is rebuilt only on SUCCESS and otherwise notified, while messageArrayList
            // and the empty-state views are updated for every result.
            if (result == RemoteAPI.SUCCESS) {
                initializeAdapter()
            } else {
                messageListadapter?.notifyDataSetChanged()
            }
            setListViewVisibilty()
        }

    }

    /**
     * getCount and getView read the outer messageArrayList, not the items given to super, so rows
     * follow whatever list the field currently holds.
     */
    private inner class MessageListadapter : ArrayAdapter<InstantMessage?> {
        var vi: LayoutInflater? = null


        /**
         * The !! assertion throws if a null list is passed. initializeAdapter always passes the
         * non-null field.
         */
        constructor(context: Context, textViewResourceId: Int, items: ArrayList<InstantMessage>?) :

        super(context, textViewResourceId, items!!) {
            vi =
                activityRef?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }

        override fun getCount(): Int {
            return messageArrayList?.size ?: 0
        }

        /**
         * Inflates a fresh row on every call and ignores convertView. Messages with source true
         * use new_alerts_list_row, and all others use new_alerts_list_row1.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val item = messageArrayList?.get(position)
            val v: View? =
                if (item?.source == true) vi?.inflate(R.layout.new_alerts_list_row, null) else vi?.inflate(R.layout.new_alerts_list_row1, null)
            val bubbleLayout : RelativeLayout? = v?.findViewById(R.id.bubble_layout)
            val bubbleLayoutParent : LinearLayout? = v?.findViewById(R.id.bubble_layout_parent)
            val linearParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            )
            val jobNametextBlock : TextView? = v?.findViewById(R.id.jobName)
            val messageTextView : TextView? = v?.findViewById(R.id.messageText)
            val timestampText : TextView? = v?.findViewById(R.id.timeStampText)
            // Shows the sender's text before the first "::::"; for example, "Unit 5::::x" shows
            // "Unit 5". split always returns at least one element, so the else branch runs only
            // when sender is null.
            val name = item?.sender?.split("::::")?.toTypedArray()
            if ((name?.size ?: 0) > 0) {
                jobNametextBlock?.text = """${name?.get(0)}"""
            } else {
                jobNametextBlock?.text = item?.sender
            }
            // The timestamp is formatted as month, day and time, then lowercased.
            timestampText?.text = item?.timeStamp?.let { Utils.formatMonthDayTime(it).lowercase() }
            messageTextView?.text = item?.content?.trim()

            return v!!
        }
    }

    /**
     * A refresh broadcast runs the same purge check and reload as onResume. onReceive runs on the
     * main thread here, as it does for receivers registered without a handler.
     */
    inner class AlertsTabBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, arg1: Intent) {
            setRefreshTimeOnstart()
        }
    }

    /**
     * Hides the keyboard opened for the inline message field, using that field's window token.
     */
    fun hideSoftKeyboard() {
        val imm = activityRef?.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(msg_Text?.windowToken, 0)
    }

    /**
     * Does the same as the refresh button's listener, for callers outside this fragment. Offline,
     * it shows the network failure dialog instead.
     */
    fun refreshButtonClicked() {
        if (Utils.isInternetAvailable(activity)) {
            refreshedButtonClicked = true
            callChatHistoryAsync();
        } else {
            showNetworkFailuredialog();
        }

    }


}
