package com.caldetia.servicemanager

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderManager

/**
 * Detail screen for one service order; shows or hides the footer action buttons to match the
 * order's status and the cached settings.
 */
class ServiceOrderDetailScreen : ServiceOrderBase() {
    private var txt_order_status: TextView? = null
    private var call_ahead_button: Button? = null
    private var sendDeliveryReceiptButton: Button? = null

    private var goingToJobButton: Button? = null
    private var startButton: Button? = null
    private var finishButton: Button? = null
    private var unableToStartButton: Button? = null
    private var unableToFinishButton: Button? = null
    private var resumeButton: Button? = null
    private var restartButton: Button? = null
    private var footerButtonsLayout: LinearLayout? = null
    private var cacheData: CacheData? = null
    private var checkItemsTask: CheckItemsTask? = null

    internal var serviceOrderManager: ServiceOrderManager? = null
    private var serviceOrderId: String? = null
    private var strStartNextStop: String = ""
    private var readyForPickupButton: Button? = null


    private fun startNextOrder(startServiceOrder: ServiceOrder) {
        // The order is recorded as started before anything else runs. A null id is stored as an
        // empty string.
        Utils.getOrdersStartedList().add(startServiceOrder.id ?: "")
        // The screen switches to the stored copy of the order. If the manager is null or has no
        // order for this id, serviceOrder becomes null, and the status change and save below are
        // skipped.
        serviceOrder = serviceOrderManager?.getServiceOrder(startServiceOrder.id)
        serviceOrderId = startServiceOrder.id

        // The order is saved as In Transit before the toolbar and data refresh, so those steps see
        // the new status.
        serviceOrder?.serviceOrderStatus = "In Transit"
        serviceOrderManager?.save(serviceOrder)

        setupToolBar()
        setDetailsButtonActive()
        setScanLicenseVisibility()
        updateData()

        strStartNextStop = "Next Stop"
        if (Utils.isInternetAvailable(this)) {
            if ((getCacheData()?.callAheadEnabled == true) || getCacheData()?.isTextAheadEnabled == true || getCacheData()?.isEmailAheadEnabled == true) {
                // A null route_order_id is not equal to "" here, so this prompt appears only for
                // an empty route id on an order that has not been called yet.
                if (serviceOrder?.route_order_id.equals("", ignoreCase = true) && serviceOrder?.call_status_note == "not-called") {
                    confirmCallAhead(true)
                    // Returning early also skips CheckItemsTask and the going_to_job event below.
                    return
                }
            }
        }

        updateData()
        // The order may still be null if the lookup above failed, so it is fetched once more. The
        // items check runs only when an order exists.
        if (serviceOrder == null) {
            serviceOrder = serviceOrderManager?.getServiceOrder(serviceOrderId)
        }
        if (serviceOrder != null) {
            checkItemsTask = CheckItemsTask(this)
            checkItemsTask?.execute()
        }

        // The event is sent with the order passed in, not the stored copy.
        UpdateServiceOrderEventSilent(this, startServiceOrder, "going_to_job").execute("")
    }

    /**
     * Statuses are matched without regard to case. A status that matches no branch only changes
     * the label, and the pickup rules and footer sizing below still run.
     */
    private fun setButtonOnStatusChange(status: String) {
        txt_order_status?.text = status
        if (status.equals("Scheduled", ignoreCase = true)) {
            goingToJobButton?.visibility = View.VISIBLE
            footerButtonsLayout?.visibility = View.VISIBLE
            if (getCacheData()?.callAheadEnabled == true || getCacheData()?.isEmailAheadEnabled == true) {
                setCallAheadButtonVisibility()
            }
        } else if (status.equals("In Transit", ignoreCase = true)) {
                goingToJobButton?.visibility = View.GONE
                if (sendDeliveryReceiptButton != null)
                    sendDeliveryReceiptButton?.visibility = View.GONE
                startButton?.visibility = View.VISIBLE
                restartButton?.visibility = View.GONE
                unableToStartButton?.visibility = View.VISIBLE
                resumeButton?.visibility = View.GONE
                footerButtonsLayout?.visibility = View.VISIBLE

                setCallAheadButtonVisibility()
        } else if (status.equals("Started", ignoreCase = true)) {
            finishButton?.visibility = View.VISIBLE
            restartButton?.visibility = View.GONE
            resumeButton?.visibility = View.GONE

            unableToFinishButton?.visibility = View.VISIBLE
            footerButtonsLayout?.visibility = View.VISIBLE
            startButton?.visibility = View.GONE
            unableToStartButton?.visibility = View.GONE

            // This must stay before the next line: the call-ahead button is always hidden once an
            // order is Started.
            setCallAheadButtonVisibility()
            call_ahead_button?.visibility = View.GONE

        }else if (status.equals("Unable to Complete", ignoreCase = true)) {
            call_ahead_button?.visibility = View.GONE
            goingToJobButton?.visibility = View.GONE
            startButton?.visibility = View.GONE
            restartButton?.visibility = View.GONE
            unableToStartButton?.visibility = View.GONE
            finishButton?.visibility = View.GONE
            unableToFinishButton?.visibility = View.GONE

            resumeButton?.visibility = View.VISIBLE

            // WRAP_CONTENT with centre gravity keeps the single Resume button in the middle. If
            // the count-based sizing below applies, it replaces these params.
            val resumeParam = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            resumeParam.gravity = Gravity.CENTER
            footerButtonsLayout?.layoutParams = resumeParam
            footerButtonsLayout?.visibility = View.VISIBLE

        } else if (status.equals("Unable to Start", ignoreCase = true)) {
            call_ahead_button?.visibility = View.GONE
            goingToJobButton?.visibility = View.GONE
            startButton?.visibility = View.GONE
            restartButton?.visibility = View.VISIBLE
            unableToStartButton?.visibility = View.GONE

            resumeButton?.visibility = View.GONE
            finishButton?.visibility = View.GONE
            unableToFinishButton?.visibility = View.GONE

            val restartParam = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            restartParam.gravity = Gravity.CENTER
            footerButtonsLayout?.layoutParams = restartParam
            footerButtonsLayout?.visibility = View.VISIBLE

        } else if (status.equals("Finished", ignoreCase = true)) {
            call_ahead_button?.visibility = View.GONE
            goingToJobButton?.visibility = View.GONE
            startButton?.visibility = View.GONE
            restartButton?.visibility = View.GONE
            unableToStartButton?.visibility = View.GONE
            finishButton?.visibility = View.GONE
            unableToFinishButton?.visibility = View.GONE
            resumeButton?.visibility = View.GONE
            footerButtonsLayout?.visibility = View.VISIBLE

            if(sendDeliveryReceiptButton!=null) {
                sendDeliveryReceiptButton?.visibility = if (getCacheData()?.enableMobileSendReceipt == true) View.VISIBLE else View.GONE
            }

        }

        // This block runs after the status branches and overrides them. It first hides the entry
        // buttons and then shows them again per status.
        if(getCacheData()?.enableCustomerPickup==true || getCacheData()?.enableCustomerPickupV2==true) {

            call_ahead_button?.visibility = View.GONE
            goingToJobButton?.visibility = View.GONE
            startButton?.visibility = View.GONE
            readyForPickupButton?.visibility = View.GONE
            unableToStartButton?.visibility = View.GONE

            // Checked In always matches here, so the Checked In case in the next condition is
            // never reached.
            if (status.equals("Checked In", ignoreCase = true)) {
                startButton?.visibility = View.VISIBLE
                finishButton?.visibility = View.GONE
                readyForPickupButton?.visibility = View.GONE
                footerButtonsLayout?.visibility = View.VISIBLE
                setCallAheadButtonVisibility()
            } else if (status.equals("Scheduled", ignoreCase = true) ||
                (getCacheData()?.enableCustomerPickupV2 == true) && status.equals(
                    "Checked In",
                    ignoreCase = true
                )
            ) {
                if (getCacheData()?.enableCustomerPickupV2 == true && serviceOrder?.customer_pickup == true) {
                    readyForPickupButton?.visibility = View.VISIBLE
                    startButton?.visibility = View.GONE
                } else {
                    readyForPickupButton?.visibility = View.GONE
                    startButton?.visibility = View.VISIBLE
                }
                finishButton?.visibility = View.GONE
                footerButtonsLayout?.visibility = View.VISIBLE
                setCallAheadButtonVisibility()
            } else if ((getCacheData()?.enableCustomerPickupV2 == true) && status.equals(
                    "Ready for Pickup",
                    ignoreCase = true
                )
            ) {
                startButton?.visibility = View.VISIBLE
                readyForPickupButton?.visibility = View.GONE
                finishButton?.visibility = View.GONE
                footerButtonsLayout?.visibility = View.VISIBLE
                setCallAheadButtonVisibility()
            } else if (status.equals("Started", ignoreCase = true)) {
                startButton?.visibility = View.GONE
                finishButton?.visibility = View.VISIBLE

            } else if (status.equals("Finished", ignoreCase = true)) {
                startButton?.visibility = View.GONE
                finishButton?.visibility = View.GONE
            }
            // With customer pickup enabled, Unable to Finish is always hidden, whatever the
            // status.
            unableToFinishButton?.visibility = View.GONE
        }
        // Footer sizing depends on how many buttons ended up visible. For counts other than 1, 2
        // or 3, the footer keeps whatever params it already had.
        val visibleCount = getVisibleViewsCount()
        if (visibleCount == 3) {
            if (footerButtonsLayout != null) {
                val childCount = footerButtonsLayout!!.childCount
                var index = 0
                for (i in 0 until childCount) {
                    // isShown is false when the view or any of its parents is hidden, or when it
                    // is not attached. Hidden children are skipped, so index counts only shown
                    // buttons.
                    if (footerButtonsLayout?.getChildAt(i) != null && footerButtonsLayout?.getChildAt(
                            i
                        )?.isShown == true
                    ) {
                        val bottomChild = footerButtonsLayout?.getChildAt(i)
                        val threeBtnParam = LinearLayout.LayoutParams(
                            resources.getDimension(R.dimen.three_btn_width).toInt(),
                            resources.getDimension(R.dimen.three_btn_height).toInt()
                        )
                        threeBtnParam.gravity = Gravity.CENTER
                        // getDimension returns pixels as a float. toInt drops the fraction.
                        val smallMargin = resources.getDimension(R.dimen.three_btn_margin).toInt()
                        val marginTop = resources.getDimension(R.dimen.three_btn_margin_top).toInt()
                        val paddingSmall = resources.getDimension(R.dimen.three_btn_padding).toInt()

                        if (index == 0) {
                            // The first button has margins on both sides. In left-to-right layouts
                            // the later buttons add only a right margin, so each gap is a single
                            // smallMargin wide.
                            threeBtnParam.setMargins(
                                smallMargin,
                                marginTop,
                                smallMargin,
                                marginTop
                            )
                        } else if (index == 1) {
                            if (Utils.isRightToLeft) {
                                // Only the middle button gets horizontal padding, in both
                                // directions.
                                bottomChild?.setPadding(paddingSmall, 0, paddingSmall, 0)
                                threeBtnParam.setMargins(
                                    smallMargin,
                                    marginTop,
                                    smallMargin,
                                    marginTop
                                )
                            } else {
                                bottomChild?.setPadding(paddingSmall, 0, paddingSmall, 0)
                                threeBtnParam.setMargins(0, marginTop, smallMargin, marginTop)
                            }
                        } else if (Utils.isRightToLeft) {
                            threeBtnParam.setMargins(
                                smallMargin,
                                marginTop,
                                smallMargin,
                                marginTop
                            )// left, top, right, bottom
                        } else {
                            threeBtnParam.setMargins(0, marginTop, smallMargin, marginTop)
                        }
                        bottomChild?.layoutParams = threeBtnParam
                        index++
                    }
                }
            }
            // MATCH_PARENT replaces any WRAP_CONTENT params set by the Unable to Complete or
            // Unable to Start branches.
            val footerParam = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            footerParam.gravity = Gravity.CENTER
            footerButtonsLayout?.layoutParams = footerParam
        }

        if (visibleCount == 2) {
            if (footerButtonsLayout != null) {
                val childCount = footerButtonsLayout!!.childCount
                var index = 0
                for (i in 0 until childCount) {
                    if (footerButtonsLayout?.getChildAt(i) != null && footerButtonsLayout?.getChildAt(i)?.isShown == true) {
                        val bottomChild = footerButtonsLayout?.getChildAt(i)
                        val twoBtnParam = LinearLayout.LayoutParams(
                            resources.getDimension(R.dimen.btn_width).toInt(),
                            resources.getDimension(R.dimen.btn_height).toInt()
                        )
                        twoBtnParam.gravity = Gravity.CENTER
                        val mediumMargin = resources.getDimension(R.dimen.btn_margin).toInt()
                        val marginTop = resources.getDimension(R.dimen.three_btn_margin_top).toInt()
                        if (index == 0) {
                            // The first button has a right margin only. The second mirrors it: a
                            // left margin in left-to-right layouts, a right margin in
                            // right-to-left ones. This gives one mediumMargin gap between the two
                            // buttons.
                            twoBtnParam.setMargins(0, marginTop, mediumMargin, marginTop)
                            bottomChild?.layoutParams = twoBtnParam
                        } else {
                            if (Utils.isRightToLeft) {
                                twoBtnParam.setMargins(0, marginTop, mediumMargin, marginTop)
                            } else {
                                twoBtnParam.setMargins(mediumMargin, marginTop, 0, marginTop)
                            }
                            bottomChild?.layoutParams = twoBtnParam
                        }
                        ++index
                    }
                }
            }
            val footerParam = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            footerParam.gravity = Gravity.CENTER
            footerButtonsLayout?.layoutParams = footerParam
        }

        // A single button still gets full-size footer params, which overrides the centred
        // WRAP_CONTENT params set above.
        if (visibleCount == 1) {
            val footerParam = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            footerParam.gravity = Gravity.CENTER
            footerButtonsLayout?.layoutParams = footerParam
        }
    }

}
