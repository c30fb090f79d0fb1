package com.caldetia.servicemanager

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderManager
import kotlin.text.equals

/**
 * This file shows part of the class ServiceOrderDetailScreen. This part builds and shows
 * the dialogs for ready-for-pickup, start, resume, place-call and call-ahead confirmation,
 * and handles the going-to-job button click.
 *
 * Members used here and declared elsewhere in the class:
 *
 * fun getCacheData(): CacheData?
 * fun updateData()
 * private fun startCallAheadAsync(isPlaceCall: Boolean, num_minutes: String, updateEvent: Boolean)
 * private fun callAheadButtonClick(updateStatus: Boolean)
 * private inner class CheckItemsTask : AsyncTask<String, Void, Int>
 * private inner class UpdateServiceOrderEvent : AsyncTask<String, Void, Int>
 * private inner class UpdateServiceOrderEventSilent : AsyncTask<String, Void, Int>
 */
class ServiceOrderDetailScreen : ServiceOrderBase() {
    @JvmField
    var serviceOrderManager: ServiceOrderManager? = null

    private var res: Resources? = null
    private lateinit var cacheData: CacheData

    private var serviceOrderId: String? = null
    private var jobName: TextView? = null
    private var call_ahead_status_text: TextView? = null

    private var strStartNextStop = ""
    private var checkItemsTask: CheckItemsTask? = null
    /**
     * Asks for confirmation, then records the given status through UpdateServiceOrderEvent. The
     * close and cancel buttons send nothing. With setCancelable(false) and every key swallowed,
     * the buttons are the only way out.
     */
    private fun onReadyForPickupButtonClick(titleText: String?, buttonText: String?, status: String) {
        if (getServiceOrder() == null) return

        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.double_button_dialog_with_close)
        dialog.setCancelable(false)

        val acceptBTN = dialog.findViewById<Button>(R.id.positiveButton)
        val cancelBTN = dialog.findViewById<Button>(R.id.negativeButton)

        val title = dialog.findViewById<TextView>(R.id.titleTextView)
        val message = dialog.findViewById<TextView>(R.id.messageTextView)
        val closeBTN = dialog.findViewById<ImageButton>(R.id.close_btn)

        // The caller's titleText is not used. The title is always built from the order as "jobName
        // - type".
        title.setText(getServiceOrder()?.jobName + " - " + getServiceOrder()?.getServiceOrderType())

        message.setText(buttonText)

        closeBTN.setOnClickListener(View.OnClickListener { dialog.cancel() })

        val screen = this

        acceptBTN.setOnClickListener {
            // The task is started before the dialog is cancelled, so the event is queued even
            // though the dialog goes away at once.
            UpdateServiceOrderEvent(screen, status).execute("")
            dialog.cancel()
        }
        cancelBTN.setOnClickListener(View.OnClickListener { dialog.cancel() })

        // Swallow key events (including back) while the dialog is open
        dialog.setOnKeyListener(DialogInterface.OnKeyListener { _, _, _ ->
            true
        })

        dialog.show()
    }

    /**
     * Same flow as onReadyForPickupButtonClick. The caller decides which status is sent.
     */
    private fun onStartButtonClick(titleText: String?, buttonText: String?, status: String) {
        if (getServiceOrder() == null) return

        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.double_button_dialog_with_close)
        dialog.setCancelable(false)

        val acceptBTN = dialog.findViewById<Button>(R.id.positiveButton)
        val cancelBTN = dialog.findViewById<Button>(R.id.negativeButton)

        val title = dialog.findViewById<TextView>(R.id.titleTextView)
        val message = dialog.findViewById<TextView>(R.id.messageTextView)
        val closeBTN = dialog.findViewById<ImageButton>(R.id.close_btn)

        title.setText(getServiceOrder()?.jobName + " - " + getServiceOrder()?.getServiceOrderType())

        message.setText(buttonText)

        closeBTN.setOnClickListener(View.OnClickListener { dialog.cancel() })

        val screen = this

        acceptBTN.setOnClickListener {
            UpdateServiceOrderEvent(screen, status).execute("")
            dialog.cancel()
        }
        cancelBTN.setOnClickListener(View.OnClickListener { dialog.cancel() })

        dialog.setOnKeyListener(DialogInterface.OnKeyListener { _, _, _ ->
            true
        })

        dialog.show()
    }

    /**
     * Same flow as onStartButtonClick. The caller passes the status for a start made outside the
     * radius.
     */
    private fun onStartButtonClickOutOfRaduis(titleText: String?, buttonText: String?, status: String) {
        if (getServiceOrder() == null) return

        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.double_button_dialog_with_close)
        dialog.setCancelable(false)

        val acceptBTN = dialog.findViewById<Button>(R.id.positiveButton)
        val cancelBTN = dialog.findViewById<Button>(R.id.negativeButton)

        val title = dialog.findViewById<TextView>(R.id.titleTextView)
        val message = dialog.findViewById<TextView>(R.id.messageTextView)
        val closeBTN = dialog.findViewById<ImageButton>(R.id.close_btn)

        title.setText(getServiceOrder()?.jobName + " - " + getServiceOrder()?.getServiceOrderType())

        message.setText(buttonText)

        closeBTN.setOnClickListener(View.OnClickListener { dialog.cancel() })

        val screen = this

        acceptBTN.setOnClickListener {
            UpdateServiceOrderEvent(screen, status).execute("")
            dialog.cancel()
        }
        cancelBTN.setOnClickListener(View.OnClickListener { dialog.cancel() })

        dialog.setOnKeyListener(DialogInterface.OnKeyListener { _, _, _ ->
            true
        })

        dialog.show()
    }

    private fun onResumeButtonClick(titleText: String?, buttonText: String?, status: String) {
        if (getServiceOrder() == null) return

        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.double_button_dialog_with_close)
        // Marked cancelable, but the key listener below still consumes back, so only the buttons
        // close it.
        dialog.setCancelable(true)

        val acceptBTN = dialog.findViewById<Button>(R.id.positiveButton)
        val cancelBTN = dialog.findViewById<Button>(R.id.negativeButton)

        val title = dialog.findViewById<TextView>(R.id.titleTextView)
        val message = dialog.findViewById<TextView>(R.id.messageTextView)
        val closeBTN = dialog.findViewById<ImageButton>(R.id.close_btn)

        title.setText(getServiceOrder()?.jobName + " - " + getServiceOrder()?.getServiceOrderType())

        message.setText(buttonText)

        closeBTN.setOnClickListener(View.OnClickListener { dialog.cancel() })

        val screen = this

        acceptBTN.setOnClickListener {
            UpdateServiceOrderEvent(screen, status).execute("")
            dialog.cancel()
        }
        cancelBTN.setOnClickListener(View.OnClickListener { dialog.cancel() })

        dialog.setOnKeyListener(DialogInterface.OnKeyListener { _, _, _ ->
            true
        })

        dialog.show()
    }

    /**
     * Lets the user pick a lead time and start the call ahead. When updateEvent is true, closing
     * or cancelling still moves the job to going_to_job, with no call ahead.
     */
    private fun showPlaceCallDialog(updateEvent: Boolean, message: String) {
        val dialog1 = Dialog(this, R.style.CustomDialogTheme)
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog1.setContentView(R.layout.place_a_call_dialog1)
        dialog1.setCancelable(true)

        val placeCall = dialog1.findViewById<Button>(R.id.place_call)
        val cancel = dialog1.findViewById<Button>(R.id.cancel)
        val note = dialog1.findViewById<TextView>(R.id.messageText)
        val close = dialog1.findViewById<ImageButton>(R.id.close_btn)
        val spinner = dialog1.findViewById<Spinner>(R.id.spinner)

        // Call ahead time is stored in seconds; the spinner offers minutes
        val call_duration_min: Int? = getServiceOrder()?.let { Math.round(it.call_ahead_time / 60.0).toInt() }

        note.setText(message)

        // Picks the first bucket whose limit is at least the rounded minutes. Example: 870 s
        // rounds to 15 min, giving index 1. 1500 s gives 25 min, index 3. Anything over 150 min
        // gives the last index, 10. If there is no order, the spinner keeps its default.
        if (call_duration_min != null) {
            if (call_duration_min <= 10) {
                spinner.setSelection(0)
            } else if (call_duration_min <= 15) {
                spinner.setSelection(1)
            } else if (call_duration_min <= 20) {
                spinner.setSelection(2)
            } else if (call_duration_min <= 30) {
                spinner.setSelection(3)
            } else if (call_duration_min <= 45) {
                spinner.setSelection(4)
            } else if (call_duration_min <= 60) {
                spinner.setSelection(5)
            } else if (call_duration_min <= 75) {
                spinner.setSelection(6)
            } else if (call_duration_min <= 90) {
                spinner.setSelection(7)
            } else if (call_duration_min <= 120) {
                spinner.setSelection(8)
            } else if (call_duration_min <= 150) {
                spinner.setSelection(9)
            } else {
                spinner.setSelection(10)
            }
        }
        // When call ahead is required, close and cancel are hidden and back is swallowed, so
        // Continue is the only way out.
        if (getCacheData()?.getCallAheadRequired() == true) {
            cancel.setVisibility(View.GONE)
            close.setVisibility(View.GONE)
            placeCall.setText("Continue")
        } else if (getCacheData()?.getCallAheadEnabled() == false && getCacheData()?.isTextAheadEnabled() == false && getCacheData()?.isEmailAheadEnabled() == true && placeCall != null) {
            placeCall.setText(getString(R.string.place_email))
        }

        val screen: ServiceOrderDetailScreen = this

        placeCall.setOnClickListener {
            // The status text is set before the async call runs, so it shows "initiated" whatever
            // the outcome.
            screen.call_ahead_status_text?.text = screen.getString(R.string.call_initiated)
            screen.call_ahead_status_text?.setTextColor(screen.getColor(R.color._00875A))

            // The selected spinner label is passed through as the minutes string.
            screen.startCallAheadAsync(true, spinner.getSelectedItem().toString(), updateEvent)

            dialog1.cancel()
        }

        close.setOnClickListener {
            dialog1.cancel()
            // Close cancels first and then records the event. Cancel below does the same work but
            // cancels last. When updateEvent is false, both only dismiss.
            if (updateEvent) if ((strStartNextStop.equals("Next Stop", ignoreCase = true))) {
                updateData()
                // Reload the order from the manager if updateData left it null. CheckItemsTask
                // runs only when an order exists. The silent going_to_job event is sent even if
                // the order is still null.
                if (getServiceOrder() == null) setServiceOrder(if (serviceOrderManager != null) serviceOrderManager!!.getServiceOrder(
                    serviceOrderId
                ) else null)
                if (getServiceOrder() != null) {
                    checkItemsTask = CheckItemsTask(screen)
                    checkItemsTask!!.execute()
                }
                UpdateServiceOrderEventSilent(screen, getServiceOrder(), "going_to_job").execute("")
            } else {
                screen.updateEventGoingToJob()
            }
        }

        cancel.setOnClickListener {
            if (updateEvent) if ((strStartNextStop.equals("Next Stop", ignoreCase = true))) {
                updateData()
                if (getServiceOrder() == null) setServiceOrder(if (serviceOrderManager != null) serviceOrderManager!!.getServiceOrder(
                    serviceOrderId
                ) else null)
                if (getServiceOrder() != null) {
                    checkItemsTask = CheckItemsTask(screen)
                    checkItemsTask!!.execute()
                }
                UpdateServiceOrderEventSilent(screen, getServiceOrder(), "going_to_job").execute("")
            } else {
                updateEventGoingToJob()
            }
            dialog1.cancel()
        }

        dialog1.setOnKeyListener(DialogInterface.OnKeyListener { _, _, _ ->
            true
        })
        // If show throws, the trace is printed and nothing else happens: no call ahead and no
        // going_to_job event.
        try {
            dialog1.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Asks whether to contact the customer ahead. Accepting hands off to callAheadButtonClick.
     * Declining follows the same going_to_job paths as showPlaceCallDialog.
     */
    private fun confirmCallAhead(updateEvent: Boolean) {
        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.double_button_dialog_with_close)
        dialog.setCancelable(true)

        val acceptBTN = dialog.findViewById<Button>(R.id.positiveButton)
        val cancelBTN = dialog.findViewById<Button>(R.id.negativeButton)

        val title = dialog.findViewById<TextView>(R.id.titleTextView)
        val message = dialog.findViewById<TextView>(R.id.messageTextView)
        message.setVisibility(View.GONE)
        val closeBTN = dialog.findViewById<ImageButton>(R.id.close_btn)

        var titleTxt: String? = null
        // Precedence is text, then call, then email. If none is enabled, the title is empty.
        if (getCacheData()?.isTextAheadEnabled() == true) {
            titleTxt = res?.getString(R.string.want_text_ahead)
        } else if (getCacheData()?.getCallAheadEnabled() == true) {
            titleTxt = res?.getString(R.string.want_call_ahead)
        } else if (getCacheData()?.isEmailAheadEnabled() == true) {
            titleTxt = res?.getString(R.string.want_email_ahead)
        } else {
            titleTxt = ""
        }
        title.setText(titleTxt)
        val screen: ServiceOrderDetailScreen = this
        acceptBTN.setOnClickListener {
            screen.callAheadButtonClick(updateEvent)
            dialog.cancel()
        }
        closeBTN.setOnClickListener {
            dialog.cancel()
            if (updateEvent) if ((strStartNextStop.equals("Next Stop", ignoreCase = true))) {
                updateData()
                if (getServiceOrder() == null) setServiceOrder(if (serviceOrderManager != null) serviceOrderManager!!.getServiceOrder(
                    serviceOrderId
                ) else null)
                if (getServiceOrder() != null) {
                    checkItemsTask = CheckItemsTask(screen)
                    checkItemsTask!!.execute()
                }
                UpdateServiceOrderEventSilent(screen, getServiceOrder(), "going_to_job").execute("")
            } else {
                screen.updateEventGoingToJob()
            }
        }
        cancelBTN.setOnClickListener {
            if (updateEvent) if ((strStartNextStop.equals("Next Stop", ignoreCase = true))) {
                updateData()
                if (getServiceOrder() == null) setServiceOrder(if (serviceOrderManager != null) serviceOrderManager!!.getServiceOrder(
                    serviceOrderId
                ) else null)
                if (getServiceOrder() != null) {
                    checkItemsTask = CheckItemsTask(screen)
                    checkItemsTask!!.execute()
                }
                UpdateServiceOrderEventSilent(screen, getServiceOrder(), "going_to_job").execute("")
            } else {
                screen.updateEventGoingToJob()
            }
            dialog.cancel()
        }
        dialog.setOnKeyListener(DialogInterface.OnKeyListener { _, _, _ ->
            true
        })

        // When call ahead is required (or no cache data), skip the question and go straight to it
        if (getCacheData()?.getCallAheadRequired() == false) {
            // The listeners are built even on the branch that skips the dialog. A null cache also
            // takes the else path.
            dialog.show()
        } else {
            callAheadButtonClick(updateEvent)
        }
    }

    /**
     * Sends going_to_job, first offering a call ahead when the device is online, a contact channel
     * is enabled and the order qualifies. Offline, it goes straight to the event.
     */
    private fun onGoingToJobButtonClick() {
        if (getServiceOrder() == null) return

        if (Utils.isInternetAvailable(this)) {
            // If call, text or email ahead is enabled
            if (getCacheData()?.getCallAheadEnabled() == true || getCacheData()?.isTextAheadEnabled() == true || getCacheData()?.isEmailAheadEnabled() == true) {
                // If the order is not on a route and has not been called yet,
                // offer to send the call ahead before going to the job
                if ((getServiceOrder()?.getRoute_order_id()).equals("", ignoreCase = true)) if (getServiceOrder()?.call_status_note == "not-called") {
                    // The return stops a second going_to_job event, because every exit of
                    // confirmCallAhead(true) sends it or starts the call ahead.
                    confirmCallAhead(true)
                    return
                }
            }
            updateEventGoingToJob()
        } else updateEventGoingToJob()
    }

    private fun updateEventGoingToJob() {
        // Unlike the dialog paths for "Next Stop", this uses the non-silent
        // UpdateServiceOrderEvent and does not run CheckItemsTask.
        UpdateServiceOrderEvent(this, "going_to_job").execute("")
    }
}
