/*
 * Shows a chat-style list of instant messages for one selected day and lets the user send new
 * ones. The selected day is held in date, starts at today and moves one day at a time through the
 * arrow buttons. Every change of day reloads the list with MessageHistoryTask, which reads
 * ServiceOrderManager's local store and asks the server only when that day has no local messages
 * or the refresh button was pressed. SendMessageTask sends a message and then rereads the same day
 * from the local store. Both tasks swap in a new messageArrayList, which the adapter reads
 * directly. On each resume, and on each REFRESH_MESSAGE broadcast received while resumed, local
 * messages are cleared once the stored one-day deadline has passed, and the list is reloaded.
 */
package com.caldetia.servicemanager

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.os.AsyncTask
import android.os.Build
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

import com.caldetia.servicemanager.Utils.Companion.get24TimeFormat
import com.caldetia.servicemanager.Utils.Companion.getCustomDateFormat
import com.caldetia.servicemanager.Utils.Companion.getDayEnd
import com.caldetia.servicemanager.Utils.Companion.getDayStart
import com.caldetia.servicemanager.Utils.Companion.getNextDay
import com.caldetia.servicemanager.Utils.Companion.getPrevDay
import com.caldetia.servicemanager.Utils.Companion.isInternetAvailable
import com.caldetia.servicemanager.Utils.Companion.isReadOnlyMode
import com.caldetia.servicemanager.Utils.Companion.sameDay
import com.caldetia.servicemanager.Utils.Companion.setSelected_route_date
import com.caldetia.servicemanager.Utils.Companion.today
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.room.entity.InstantMessage
import com.caldetia.utils.getReceiverFlags

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Calendar.getInstance
import java.util.concurrent.TimeUnit

import unnamed.SoftInputAssist

/**
 * Covers the AsyncTask and ProgressDialog types that the activity and its inner tasks use.
 */
@Suppress("DEPRECATION")
class AlertsActivity : BaseActivity() {
    var softInputAssist: SoftInputAssist? = null
    private var noMessageText: TextView? = null
    private var listView: ListView? = null
    private var refreshButton: ImageButton? = null
    private var searchIcon: ImageButton? = null
    /**
     * Created once by initializeAdapter. Later calls only notify it of changes.
     */
    private var messageListadapter: MessageListadapter? = null
    /**
     * Replaced, not mutated, by both tasks in onPostExecute. The adapter's getCount and getView
     * read this field rather than the list given to the ArrayAdapter constructor, so a swap
     * followed by notifyDataSetChanged is enough to show new data.
     */
    private var messageArrayList: java.util.ArrayList<InstantMessage>? = null
    private var messageHistoryTask: MessageHistoryTask? = null
    private var serviceOrderManager: ServiceOrderManager? = null
    /**
     * Registered in onResume and unregistered in onPause, so broadcasts are handled only while the
     * activity is in the foreground.
     */
    private var alertsTabBroadcastReceiver: AlertsTabBroadcastReceiver? = null
    /**
     * This holds the time of the latest refresh check. It serves as "now" for the refresh deadline.
     */
    private var cal: Calendar? = null
    /**
     * Start of the selected day. It is the query range start for both tasks and is persisted
     * through setSelected_route_date whenever it changes.
     */
    private var date: Calendar? = null
    private var newMessageButton: Button? = null
    private var dateText: TextView? = null
    private var routeScoreTextView: TextView? = null
    private var scoreLayout: LinearLayout? = null
    /**
     * Written on the UI thread by the refresh button and read and cleared on MessageHistoryTask's
     * background thread. It forces one server fetch even when local messages exist.
     */
    private var refreshedButtonClicked = false
    /**
     * Filled lazily by getCacheData. The direct reads in onCreate rely on the getCacheData call
     * that builds serviceOrderManager having run first.
     */
    private var cacheData: CacheData? = null
    private lateinit var customProgressDialog: CustomProgressDialog
    private var nextDayButton: ImageView? = null
    private var prevDayButton: ImageView? = null
    private var res: Resources? = null
    private var noImage_layout: LinearLayout? = null
    private var msg_Text: EditText? = null
    private var send_btn: ImageButton? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_alerts_activity)
        softInputAssist = SoftInputAssist(this)

        val settingsButton = findViewById<ImageButton>(R.id.settingsButton)
        // Settings clicks go to BaseActivity's onClick rather than to a handler in this class.
        settingsButton.setOnClickListener { view -> super@AlertsActivity.onClick(view) }

        customProgressDialog = CustomProgressDialog(this)
        listView = findViewById(android.R.id.list) as ListView?
        searchIcon = findViewById(R.id.searchIcon) as ImageButton?
        searchIcon?.visibility = View.INVISIBLE
        alertsTabBroadcastReceiver = AlertsTabBroadcastReceiver()

        newMessageButton = findViewById(R.id.newMessageButton) as Button?
        dateText = findViewById(R.id.dateText) as TextView?
        routeScoreTextView = findViewById(R.id.routeScoreTextView) as TextView?
        scoreLayout = findViewById(R.id.scoreLayout) as LinearLayout?
        refreshButton = findViewById(R.id.refreshButton) as ImageButton?
        nextDayButton = findViewById(R.id.nextDayButton) as ImageView?
        prevDayButton = findViewById(R.id.prevDayButton) as ImageView?
        noImage_layout = findViewById(R.id.noImage_layout) as LinearLayout?
        send_btn = findViewById(R.id.send_btn) as ImageButton?
        msg_Text = findViewById(R.id.msg_Text) as EditText?

        serviceOrderManager = getCacheData()?.let { ServiceOrderManager(it) }


        res = resources
        this.cal = getInstance()

        noMessageText = findViewById(R.id.noMessageText) as TextView?
        messageArrayList = ArrayList()
        // messageArrayList must be non-null here, because the adapter constructor casts it to a
        // List.
        initializeAdapter()
        setOnclickListeners()
        // Besides the title, setSelected_route_date stores the selected day outside this activity.
        date = getDayStart(today())
        setSelected_route_date(date)

        // Sets the title for today. The OTP block further down may overwrite it, so that block
        // must run after this call.
        setDateTitleText()

        // The flag is a string compared to "true" without regard to case. Any other value,
        // including null, leaves day navigation visible and clickable.
        if (cacheData?.enableDriverLogin.equals("true", ignoreCase = true)) {
            nextDayButton?.visibility = View.INVISIBLE
            prevDayButton?.visibility = View.INVISIBLE
            nextDayButton?.isClickable = false
            prevDayButton?.isClickable = false

        } else {
            nextDayButton?.visibility = View.VISIBLE
            prevDayButton?.visibility = View.VISIBLE
            nextDayButton?.isClickable = true
            prevDayButton?.isClickable = true
        }



        if (cacheData?.enableCustomerPickup == true || cacheData?.isLimitedCarrier == true) {
            routeScoreTextView?.visibility = View.GONE
            scoreLayout?.visibility = View.INVISIBLE
        }

        // For OTP login the title shows the route date stored in cacheData, but date itself stays
        // at today. The message queries therefore still cover today.
        if (cacheData != null && cacheData!!.enableDriverOtpLogin) {

            try {
                // Expects a month/day/year string such as two-digit month, two-digit day,
                // four-digit year separated by slashes.
                val formatter = SimpleDateFormat("MM/dd/yyyy")
                val date = formatter.parse(cacheData?.driverOtpLoginRouteDate)

                val cal = Calendar.getInstance()
                cal.time = date


                dateText?.text = res?.getString(R.string.service_order_orders_for_label) + " " + Utils.getCustomDateFormat(cal)

            } catch (e: Exception) {
                e.printStackTrace()
                // When parsing fails, the raw stored string is shown unformatted after the label.
                dateText?.text = res?.getString(R.string.service_order_orders_for_label) + " " + cacheData?.driverOtpLoginRouteDate

            }

            prevDayButton?.visibility = View.INVISIBLE
            nextDayButton?.visibility = View.INVISIBLE

        }
    }

    /**
     * Called from onResume. The score is shown only when driver scores are on and neither customer
     * pickup nor limited carrier is set; otherwise both score views are hidden.
     */
    fun updateTotalRouteScore() {
        if (cacheData != null && cacheData!!.enableDriverScores && !(cacheData!!.enableCustomerPickup || cacheData!!.isLimitedCarrier)) {
            routeScoreTextView?.visibility = View.VISIBLE
            val totalRouteScore = CacheData.getInstance().getStringPreference("total_route_score")
            // An empty stored preference is shown as "0" rather than as a blank after the label.
            if (totalRouteScore.length == 0) {
                routeScoreTextView?.text = res?.getString(R.string.score_lable) + " 0"
            } else {
                routeScoreTextView?.text = res?.getString(R.string.score_lable) + " " + CacheData.getInstance().getStringPreference("total_route_score")

            }
        } else {
            scoreLayout?.visibility = View.INVISIBLE
            routeScoreTextView?.visibility = View.GONE
        }
    }

    private fun getCacheData(): CacheData? {
        if (cacheData == null) {
            // The cast throws ClassCastException if the application object is not a CacheData.
            cacheData = applicationContext as CacheData
        }
        return cacheData
    }

    private fun getRefreshTime(): Long {
        // Returns 0 when no CacheData is available, so setRefreshTimeOnstart then always treats
        // the deadline as passed.
        return getCacheData()?.alertsRefreshTime ?: 0
    }

    private fun setRefreshTime() {
        // The new deadline is cal plus one day. For example, with cal at 1_700_000_000_000 ms the
        // stored value is 1_700_086_400_000. A null cal stores 0.
        getCacheData()?.setAlertsViewRefreshTime(cal?.timeInMillis?.plus(TimeUnit.DAYS.toMillis(1)) ?: 0)
    }

    private fun setOnclickListeners() {
        newMessageButton?.setOnClickListener { onNewButtonclick() }
        // The refresh button only sets the force flag and reloads. The server fetch itself happens
        // in MessageHistoryTask.doInBackground.
        refreshButton?.setOnClickListener {
            if (isInternetAvailable(this@AlertsActivity)) {
                refreshedButtonClicked = true
                callChatHistoryAsync()
            } else {
                showNetworkFailuredialog()
            }
        }
        prevDayButton?.setOnClickListener { prevDayButtonClicked() }
        nextDayButton?.setOnClickListener { nextDayButtonClicked() }

        // Sends the text typed into the bottom input box.
        send_btn?.setOnClickListener(View.OnClickListener {
            val message = msg_Text?.text.toString()
            // The trim drops every leading and trailing character at or below a space, so text
            // made only of spaces, tabs or newlines counts as empty.
            if (message.trim { it <= ' ' }.isEmpty()) {
                showEmptyNotesDialog()
            } else {
                if (!isInternetAvailable(this@AlertsActivity)) {
                    // While offline, the text goes to the deliver-later dialog. The input box is
                    // cleared only when that dialog's OK button is pressed.
                    showMessageSaveDialog(message)
                } else {
                    SendMessageTask(this@AlertsActivity, message).execute()
                    msg_Text?.setText("")
                }
                hideSoftKeyboard()
            }
        })


    }

    private fun nextDayButtonClicked() {
        // Day changes do not set refreshedButtonClicked, so the new day is fetched from the server
        // only when it has no local messages.
        date = date?.let { getNextDay(it) }
        setSelected_route_date(date)
        setDateTitleText()
        callChatHistoryAsync()
    }

    private fun prevDayButtonClicked() {
        date = date?.let { getPrevDay(it) }
        setSelected_route_date(date)
        setDateTitleText()
        callChatHistoryAsync()
    }

    private fun initializeAdapter() {
        if (messageListadapter == null) {
            // The layout passed here is not used for rows, because getView inflates its own
            // layouts.
            messageListadapter = MessageListadapter(this, R.layout.alerts_list_row, messageArrayList)
            listView?.adapter = messageListadapter
        } else {
            messageListadapter?.notifyDataSetChanged()
        }
        // Scrolls to the last row, which is the position count - 1, after each load or send.
        messageListadapter?.let { listView?.smoothScrollToPosition(it.count-1) }
    }

    private fun setDateTitleText() {
        // Only today gets the today label and a visible new-message button. Read-only mode hides
        // the button even on today.
        val isToday = sameDay(date, today())
        if (isToday) {
            dateText?.text = res?.getString(R.string.service_order_todays_order_label) + " " + getCustomDateFormat(date)
            newMessageButton?.visibility = View.VISIBLE
        } else {
            dateText?.text = res?.getString(R.string.service_order_orders_for_label) + " " + getCustomDateFormat(date)
            newMessageButton?.visibility = View.INVISIBLE
        }
        if (isReadOnlyMode()) {
            newMessageButton?.visibility = View.INVISIBLE
        }
    }

    private fun onNewButtonclick() {
        addMessageButtonClicked()
    }

    private fun callChatHistoryAsync() {
        // A new task is created on each call, because an AsyncTask instance can be executed only
        // once. The field keeps only the latest one.
        messageHistoryTask = MessageHistoryTask(this)
        messageHistoryTask?.execute()
    }

    private fun setRefreshTimeOnstart() {
        val refreshTime = getRefreshTime()
        // cal is set to the current time here. Once that time passes the stored refresh time,
        // local messages are deleted and a new deadline is stored. History is reloaded in every
        // case.
        cal = getInstance()
        // A refresh time of 0 is always earlier than now, so the first check with no stored
        // deadline clears local messages and stores one.
        if (refreshTime < cal?.timeInMillis ?: 0L) {
            serviceOrderManager?.deleteMessages()
            setRefreshTime()
        }
        callChatHistoryAsync()
    }

    private fun showNetworkFailuredialog() {
        Utils.showErrorMessage(this, res?.getString(R.string.dialog_failure_network_title), res?.getString(R.string.unable_to_connect_on_upload))
    }

    inner class AlertsTabBroadcastReceiver : BroadcastReceiver() {
        /**
         * The intent content is ignored. Each broadcast runs the same deadline check and reload as
         * onResume.
         */
        override fun onReceive(context: Context, arg1: Intent) {
            setRefreshTimeOnstart()
        }
    }

    /**
     * The items cast fails with a null list, so construction needs messageArrayList to be set.
     */
    private inner class MessageListadapter(context: Context, textViewResourceId: Int, items: java.util.ArrayList<InstantMessage>?) : ArrayAdapter<InstantMessage>(context, textViewResourceId, items as List<InstantMessage?>) {

        var vi: LayoutInflater? = null

        init {
            // Resolves the inflater through the activity's getSystemService.
            vi = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }

        override fun getCount(): Int {
            // Counts from the activity field so the count matches whatever list the latest task
            // stored. A null field counts as 0.
            return messageArrayList?.size ?: 0
        }

        @SuppressLint("SetTextI18n")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val instantMessage = messageArrayList?.get(position)

            val v: View?

            v = if (instantMessage != null && instantMessage.source) {
                vi?.inflate(R.layout.new_alerts_list_row, null)
            } else {
                vi?.inflate(R.layout.new_alerts_list_row1, null)
            }

            val bubbleBox = v?.findViewById(R.id.bubble_layout) as RelativeLayout?
            val bubbleBoxParent = v?.findViewById(R.id.bubble_layout_parent) as LinearLayout?
            var layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            val senderText = v?.findViewById(R.id.jobName) as TextView?
            val receivedText = v?.findViewById(R.id.messageText) as TextView?
            val timeStampText = v?.findViewById(R.id.timeStampText) as TextView?
            // The sender name is the part before the "::::" separator
            val splitName = instantMessage?.sender?.split("::::")?.toTypedArray()
            // split always returns at least one element for a non-null sender, so this branch
            // covers every non-null sender. For example, "Van 3::::x" shows "Van 3". A null sender
            // gives a null array and falls through to the else branch.
            if ((splitName?.size ?: 0) > 0) {
                senderText?.text = "" + splitName?.get(0)
            } else {
                senderText?.text = instantMessage?.sender
            }
            // The 24-hour time text is lowercased. A null timeStamp leaves the text null.
            timeStampText?.text = instantMessage?.timeStamp?.let { Utils.get24TimeFormat(it).lowercase() }

            receivedText?.text = instantMessage?.content?.trim { it <= ' ' }

            return v!!
        }

    }

    /**
     * Loads one day's messages. It reads local storage first and calls the server only when
     * needed.
     */
    private inner class MessageHistoryTask internal constructor(private val context: Context) : AsyncTask<String, Void, Int>() {
        var dialog: ProgressDialog? = null
        var endDate: Calendar? = null
        var startDate: Calendar? = null

        var instMessages: java.util.ArrayList<InstantMessage> = ArrayList()

        init {
            // startDate and endDate are both fixed when the task is created. Both are converted
            // from milliseconds to seconds before querying, e.g.
            // 1_700_000_000_123 ms becomes 1_700_000_000.
            startDate = date
            endDate = date?.let { getDayEnd(it) }
        }

        override fun onPreExecute() {
            customProgressDialog.start(getString(R.string.dialog_updating))
        }

        /**
         * Runs off the UI thread and returns a RemoteAPI result code, which onPostExecute does not
         * inspect.
         */
        override fun doInBackground(vararg params: String): Int? {
            var result: Int? = RemoteAPI.SUCCESS
            // Local query bounds are in epoch seconds. Null bounds are passed through as null, and
            // a null manager yields an empty list.
            instMessages = serviceOrderManager?.getMessageList(startDate?.timeInMillis?.div(1000), endDate?.timeInMillis?.div(1000)) ?: ArrayList()
            if (instMessages.size == 0 || refreshedButtonClicked) {
                refreshedButtonClicked = false
                // Both bounds are needed for the server call. A null endDate gives NO_DATA, and a
                // null startDate leaves result as SUCCESS without calling the server.
                startDate?.let {
                    result = endDate?.let { it1 -> serviceOrderManager?.getMessageChatHistory(it, it1) } ?: RemoteAPI.NO_DATA
                }
                // Local storage is reread only after a successful fetch. On any other code,
                // instMessages keeps the first local read.
                if (result == RemoteAPI.SUCCESS) {
                    instMessages = serviceOrderManager?.getMessageList(startDate?.timeInMillis?.div(1000), endDate?.timeInMillis?.div(1000)) ?: ArrayList()
                }
            }
            return result
        }

        override fun onPostExecute(result: Int?) {
            // The list is replaced whatever the result, before the adapter refresh and visibility
            // update that read it.
            messageArrayList = instMessages
            customProgressDialog.stop()
            initializeAdapter()
            setListViewVisibilty()
        }

    }

    private fun setListViewVisibilty() {
        // noMessageText is hidden in both branches. The empty state is shown through
        // noImage_layout instead.
        if (messageArrayList?.size == 0) {
            noMessageText?.visibility = View.GONE
            listView?.visibility = View.GONE
            noImage_layout?.visibility = View.VISIBLE
        } else {
            noMessageText?.visibility = View.GONE
            listView?.visibility = View.VISIBLE
            noImage_layout?.visibility = View.GONE
        }
    }

    private fun getInstantMessage(content: String): InstantMessage {
        val ret = InstantMessage()
        // The ID is the current epoch time in whole seconds as a string. For example,
        // 1_700_000_000_999 ms gives "1700000000".
        ret.messageId = (getInstance().timeInMillis / 1000).toString()
        ret.priority = "0"
        ret.userId = ""
        ret.extra_data = ""
        // Uses the service unit name when one is set and otherwise falls back to the login. With
        // no CacheData, both reads are null.
        if (getCacheData()?.serviceUnitName == null) {
            ret.sender = getCacheData()?.login
        } else {
            ret.sender = getCacheData()?.serviceUnitName
        }
        // createdTime and timestamp both use the current time.
        ret.createdTime = get24TimeFormat(getInstance())
        ret.message_type = ""
        ret.source = false
        ret.timestamp = getInstance().timeInMillis / 1000
        ret.messageEventType = ""
        ret.content = content
        // Location falls back to 0.0 for each coordinate when no latest position is available.
        ret.lat = getCacheData()?.latestLat ?: 0.0
        ret.lng = getCacheData()?.latestLon ?: 0.0
        return ret
    }

    /**
     * Sends a message and then reloads the selected day from local storage, without a server
     * history fetch.
     */
    internal inner class SendMessageTask internal constructor(private val context: Context, private val message: String) : AsyncTask<String, Void, Int>() {
        var dialog: ProgressDialog? = null
        var instMessages: java.util.ArrayList<InstantMessage> = ArrayList()

        override fun onPreExecute() {
            customProgressDialog.start(getString(R.string.dialog_updating))
        }

        override fun doInBackground(vararg params: String): Int? {
            val result = serviceOrderManager?.sendInstantMessage(getInstantMessage(message))
            // The reload runs even when sending fails, so the list shows whatever the manager
            // holds locally for the day.
            instMessages = serviceOrderManager?.getMessageList(date?.timeInMillis?.div(1000), getDayEnd(date).timeInMillis.div(1000)) ?: ArrayList()
            return result
        }

        /**
         * The result code selects the refresh path only. No error message is shown here.
         */
        override fun onPostExecute(result: Int?) {
            messageArrayList = instMessages
            customProgressDialog.stop()
            // messageArrayList has already been replaced above; the adapter is always refreshed,
            // and only the scroll depends on SUCCESS.
            if (result == RemoteAPI.SUCCESS) {
                initializeAdapter()
            } else {
                messageListadapter?.notifyDataSetChanged()
            }
            setListViewVisibilty()
        }
    }

    private fun addMessageButtonClicked() {
        if (!isInternetAvailable(this@AlertsActivity)) {
            // While offline, the save dialog is opened with its default empty message.
            showMessageSaveDialog()
        } else {
            showMessageDialog()
        }
    }

    private fun showEmptyNotesDialog() {
        val inemptynotes = Dialog(this@AlertsActivity, R.style.CustomDialogTheme)
        inemptynotes.requestWindowFeature(Window.FEATURE_NO_TITLE)
        inemptynotes.setContentView(R.layout.single_button_dialog_with_close)
        inemptynotes.setCancelable(true)
        val di = inemptynotes.findViewById(R.id.positiveButton) as Button
        val close = inemptynotes.findViewById(R.id.close_btn) as ImageButton
        val titleText = inemptynotes.findViewById(R.id.titleTextView) as TextView
        val messageText = inemptynotes.findViewById(R.id.messageTextView) as TextView
        messageText.visibility = View.GONE
        titleText.text = res?.getString(R.string.text_message)
        di.text = resources.getString(R.string.dialog_ok)
        di.setOnClickListener { inemptynotes.cancel() }
        close.setOnClickListener { inemptynotes.cancel() }
        // Returning true consumes every key, including Back, so only the OK and close buttons
        // dismiss the dialog.
        inemptynotes.setOnKeyListener { dialog, keyCode, event -> true }
        inemptynotes.show()
    }

    private fun showMessageSaveDialog(message: String="") {
        // Theme_Light gives a light dialog here, unlike the CustomDialogTheme used by the other
        // dialogs.
        val messagesave = Dialog(this, android.R.style.Theme_Light)
        messagesave.requestWindowFeature(Window.FEATURE_NO_TITLE)
        messagesave.setContentView(R.layout.double_button_dialog_with_close)
        messagesave.setCancelable(true)

        val okButton = messagesave.findViewById(R.id.positiveButton) as Button
        val cancelButton = messagesave.findViewById(R.id.negativeButton) as Button
        // Only one button is used, so the negative button of the two-button layout is hidden.
        cancelButton.visibility = View.GONE
        val close = messagesave.findViewById(R.id.close_btn) as ImageButton?
        val titleText = messagesave.findViewById(R.id.titleTextView) as TextView
        val message_text = messagesave.findViewById(R.id.messageTextView) as TextView
        message_text.visibility = View.GONE
        titleText.text = res?.getString(R.string.alert_message_to_deliver_later)
        titleText.typeface = Utils.latoRegular(this)
        okButton.text = resources.getString(R.string.dialog_ok)
        // OK still starts SendMessageTask with the message passed in, even while offline.
        okButton.setOnClickListener {
            messagesave.cancel()
            SendMessageTask(this@AlertsActivity, message).execute()
            msg_Text?.setText("")
        }
        close?.setOnClickListener { messagesave.cancel() }
        // Consumes every key, so Back cannot dismiss this dialog.
        messagesave.setOnKeyListener { dialog, keyCode, event -> true }
        messagesave.show()

    }

    private fun showMessageDialog() {
        val newMessage = Dialog(this, android.R.style.Theme_Light)
        newMessage.requestWindowFeature(Window.FEATURE_NO_TITLE)
        newMessage.setContentView(R.layout.alert_enter_dialog)
        newMessage.setCancelable(true)
        val okButton = newMessage.findViewById(R.id.alert_enter_okButton) as Button
        val cancelButton = newMessage.findViewById(R.id.alert_enter_cancelButton) as Button
        val close = newMessage.findViewById(R.id.alert_enter_dialog_close) as ImageView
        val enterMessage = newMessage.findViewById(R.id.alert_enter_edit_text) as EditText
        // Forces the soft keyboard to show once the text field gains focus.
        enterMessage.onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                val window = newMessage.window
                window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            }
        }
        val textViewHeader = newMessage.findViewById(R.id.alert_enter_headerText) as TextView
        textViewHeader.text = res?.getString(R.string.new_message_text)
        textViewHeader.visibility = View.VISIBLE
        enterMessage.hint = resources.getString(R.string.hint_new_message)
        okButton.text = res?.getString(R.string.send_text)
        cancelButton.text = res?.getString(R.string.dialog_cancel)
        okButton.setOnClickListener {
            val message = enterMessage.text.toString()
            // Uses the same whitespace-only emptiness rule as the send button. The dialog stays
            // open when the text is empty.
            if (message.trim { it <= ' ' }.isEmpty()) {
                showEmptyNotesDialog()
            } else {
                SendMessageTask(this@AlertsActivity, message).execute()
                newMessage.cancel()
            }
        }
        cancelButton.setOnClickListener { newMessage.cancel() }
        close.setOnClickListener { newMessage.cancel() }

        // Only the Back key is consumed, so Back cannot close this dialog but other keys pass
        // through.
        newMessage.setOnKeyListener { dialog, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK }
        newMessage.show()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both cleanup calls sit in one try, so an exception from stopping the dialog skips
        // softInputAssist.onDestroy.
        try {
            customProgressDialog.stop()
            softInputAssist?.onDestroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // From API 33 on, receiver registration takes the flags from getReceiverFlags. Older
            // versions use the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {    // Android 13
                registerReceiver(
                    alertsTabBroadcastReceiver,
                    IntentFilter("com.caldetia.servicemanager.REFRESH_MESSAGE"),
                    getReceiverFlags()
                )
            } else {
                registerReceiver(
                    alertsTabBroadcastReceiver,
                    IntentFilter("com.caldetia.servicemanager.REFRESH_MESSAGE")
                )
            }
            // Runs after registration so a broadcast arriving during the reload is also handled.
            setRefreshTimeOnstart()
            updateTotalRouteScore()
            softInputAssist?.onResume()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPause() {
        // Pairs with the registration in onResume, and must run before super.onPause.
        unregisterReceiver(alertsTabBroadcastReceiver)
        softInputAssist?.onPause()
        super.onPause()
    }

    internal fun exit() {
        finish()
    }

    private fun showExitDialog() {
        // The exit confirmation is reached from onBackPressed.
        Log.d("Service Order", "Showing Exit Dialog")
        val customDialog = Dialog(this@AlertsActivity, R.style.CustomDialogTheme)
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        customDialog.setContentView(R.layout.double_button_dialog_with_close)
        customDialog.setCancelable(true)
        val yesButton = customDialog.findViewById(R.id.positiveButton) as Button
        val noButton = customDialog.findViewById(R.id.negativeButton) as Button
        val titleText = customDialog.findViewById(R.id.titleTextView) as TextView
        val statusText = customDialog.findViewById(R.id.messageTextView) as TextView
        statusText.visibility = View.GONE
        titleText.text = res?.getText(R.string.exit_dialog_exittext)
        val close = customDialog.findViewById(R.id.close_btn) as ImageButton
        // Yes closes the dialog and then finishes the activity.
        yesButton.setOnClickListener {
            customDialog.cancel()
            exit()
        }
        noButton.setOnClickListener { customDialog.cancel() }
        close.setOnClickListener { customDialog.cancel() }
        customDialog.show()

    }

    override fun onBackPressed() {
        // Back never finishes the activity directly; the user must confirm in the exit dialog.
        showExitDialog()
    }

    fun hideSoftKeyboard() {
        // Returns without action when no view has focus. Otherwise the keyboard is closed using
        // msg_Text's window token, whichever view holds focus.
        if (currentFocus != null) {
            val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(msg_Text?.windowToken, 0)
        }
    }
}
