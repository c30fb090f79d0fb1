package com.caldetia.servicemanager

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TableLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderItems
import com.caldetia.servicemanager.model.ServiceOrderManager

class ServiceOrderServicesScreen : AppCompatActivity() {
    private var layout_check_addline: LinearLayout? = null
    private var serviceOrder: ServiceOrder? = null
    private var cacheData: CacheData? = null
    private var addLineItemButton: Button? = null
    private var acceptButton: Button? = null
    private var scanButton: Button? = null
    private var list_header_bar: TableLayout? = null
    private var description_header_bar: RelativeLayout? = null
    private var signatureImageView: ImageView? = null
    private var currentSignatureSection: LinearLayout? = null
    private var signUrlpath: String? = null
    private var items_enabled = false
    private var checkAllCheckbox: CheckBox? = null
    private var num_delivered_items = 0
    private var num_total_delivered_items = 0
    private var num_picked_items = 0
    private var num_total_picked_items = 0
    private var received_items_text: TextView? = null
    private var selectallitemsText: TextView? = null
    private var checkAllTextView: TextView? = null
    private var signature_declaration: TextView? = null
    private var signature_text = ""
    private var descriptionScroll: ScrollView? = null
    private var serviceOrderId: String? = null
    private var clearOldSignatureButton: Button? = null

    private var serviceOrderManager: ServiceOrderManager? = null
    private var serviceOrderItemsList: ArrayList<ServiceOrderItems>? = ArrayList()


    private fun downloadSignatureImageOnBackGround() {
        if (serviceOrder?.signatureUrl != null) {
            if (serviceOrder?.signatureUrl != null && serviceOrder?.signatureUrl!!.length > 0) {
                val mediaManager = MediaManager()
                // Only http URLs that are not yet cached are requested. Null, empty and non-http
                // values are skipped.
                if (!mediaManager.imageURLInCache(serviceOrder?.signatureUrl)) {
                    if (serviceOrder?.signatureUrl != null) {
                        if (serviceOrder?.signatureUrl!!.startsWith("http")) {
                            mediaManager.loadImage(serviceOrder?.signatureUrl)
                        }
                    }
                }
            }
        }
    }

    private fun setSignature(file: String) {
        // The path is recorded even when the image view is null.
        signUrlpath = file
        val mediaManager = MediaManager()
        // A cached image is loaded without the network. Otherwise an http URL is fetched and any
        // other value is treated as a local file path.
        if (mediaManager.imageURLInCache(file)) {
            if (signatureImageView != null) {
                mediaManager.loadImageViewOnThread(signatureImageView!!, file, false)
            }
        } else {
            Log.d("********************", file)
            if (file.startsWith("http")) {
                if (signatureImageView != null) {
                    mediaManager.loadImageViewOnThread(signatureImageView!!, file, true)
                }
            } else {
                try {
                    signatureImageView?.let { mediaManager.loadImageViewFromFile(it, file, false) }
                } catch (ex: Exception) {
                    // If the local file cannot be loaded, a placeholder is shown instead.
                    signatureImageView?.setBackgroundResource(R.drawable.sign_not_available)
                }
            }
        }
    }

    private fun imageCount() {
        // This reloads serviceOrder from the manager. notesCount, formsCount, docsCount and the
        // rest of updateData read the field it sets, so imageCount must stay first in updateData.
        serviceOrder = serviceOrderManager?.setContext(this@ServiceOrderServicesScreen)?.getServiceOrder(serviceOrderId)
        var imageCount = 0
        if (serviceOrder != null) {
            if (serviceOrder!!.images != null) {
                imageCount = serviceOrder!!.images!!.size
            }
        }
        val imageCountText = findViewById<TextView>(R.id.imageCountText)
        if (imageCount == 0) {
            imageCountText.visibility = View.GONE
        } else {
            imageCountText.visibility = View.VISIBLE
            imageCountText.text = imageCount.toString()
            imageCountText.setBackgroundResource(R.drawable.count_bg)
            // Counts above 20 show as "20+" in smaller text. For example, 21 and 35 both read
            // "20+", while 20 shows "20".
            if (imageCount > 9) {
                imageCountText.setBackgroundResource(R.drawable.count_bg)
                if (imageCount > 20) {
                    imageCountText.textSize = 10f
                    imageCountText.text = "20+"
                }
            }
        }
    }

    private fun notesCount() {
        var notesCount = 0
        if (serviceOrder != null) {
            if (serviceOrder != null) {
                if (serviceOrder!!.notes != null) {
                    notesCount = serviceOrder!!.notes!!.size
                }
            }
        }
        val notesCountText = findViewById<TextView>(R.id.notesCountText)
        if (notesCount == 0) {
            notesCountText.visibility = View.GONE
        } else {
            notesCountText.visibility = View.VISIBLE
            notesCountText.text = notesCount.toString()
            notesCountText.setBackgroundResource(R.drawable.count_bg)
            // Same cap as the image badge: above 20 the text becomes "20+".
            if (notesCount > 9) {
                notesCountText.setBackgroundResource(R.drawable.count_bg)
                if (notesCount > 20) {
                    notesCountText.textSize = 10f
                    notesCountText.text = "20+"
                }
            }
        }
    }

    private fun calculate_total_items() {
        if (serviceOrder != null) {
            // The totals are reset only when there is an order and the list is non-empty.
            // Otherwise the previous totals are kept.
            if (serviceOrderItemsList?.isEmpty() == false) {
                num_total_delivered_items = 0
                num_total_picked_items = 0
                // Positive quantities add to the delivered total. Negative quantities are pickups,
                // and subtracting them adds their size. Zero is ignored. For example, 3, -2 and 5
                // give 8 delivered and 2 picked.
                for (serviceOrderItem in serviceOrderItemsList ?: emptyList()) {
                    if (serviceOrderItem.quantityToBeShown() > 0) {
                        num_total_delivered_items += serviceOrderItem.quantityToBeShown()
                    } else if (serviceOrderItem.quantityToBeShown() < 0) {
                        num_total_picked_items -= serviceOrderItem.quantityToBeShown()
                    }
                }
            }
        }
    }

    private fun updateItemsChecked() {
        calculate_total_items()
        if (serviceOrder != null) {
            if (serviceOrderItemsList != null) {
                if (serviceOrderItemsList!!.size > 0) {
                    num_delivered_items = 0
                    num_picked_items = 0
                    // Only lines flagged delivered count. A negative deliveredQuantity is counted
                    // as a pickup by its size, matching the sign rule for the totals.
                    for (serviceOrderItem in serviceOrderItemsList ?: emptyList()) {
                        if (serviceOrderItem.delivered && serviceOrderItem.deliveredQuantity > 0) {
                            num_delivered_items = num_delivered_items + serviceOrderItem.deliveredQuantity
                        }
                        if (serviceOrderItem.delivered && serviceOrderItem.deliveredQuantity < 0) {
                            num_picked_items = num_picked_items - serviceOrderItem.deliveredQuantity
                        }
                    }
                    // Exactly one branch matches any combination of counts. When nothing is
                    // checked yet, the totals decide which message shows, with 0 as the checked
                    // count. An order with no delivered or picked totals shows empty text.
                    if (num_delivered_items == 0 && num_picked_items != 0) {
                        if (received_items_text != null) {
                            received_items_text!!.text = getString(R.string.items_picked_up, num_picked_items, num_total_picked_items)
                        }
                    } else if (num_delivered_items != 0 && num_picked_items == 0) {
                        if (received_items_text != null) {
                            received_items_text!!.text = getString(R.string.items_delivered, num_delivered_items, num_total_delivered_items)
                        }
                    } else if (num_delivered_items != 0 && num_picked_items != 0) {
                        if (received_items_text != null) {
                            received_items_text!!.text = getString(R.string.items_delivered_and_picked_up, num_delivered_items, num_total_delivered_items, num_picked_items, num_total_picked_items)
                        }
                    } else if (num_delivered_items == 0 && num_picked_items == 0 && num_total_delivered_items == 0 && num_total_picked_items == 0) {
                        if (received_items_text != null) {
                            received_items_text!!.text = ""
                        }
                    } else if (num_delivered_items == 0 && num_picked_items == 0 && num_total_delivered_items != 0 && num_total_picked_items != 0) {
                        if (received_items_text != null) {
                            received_items_text!!.text = getString(R.string.items_delivered_and_picked_up, num_delivered_items, num_total_delivered_items, num_picked_items, num_total_picked_items)
                        }
                    } else if (num_delivered_items == 0 && num_picked_items == 0 && num_total_delivered_items != 0 && num_total_picked_items == 0) {
                        if (received_items_text != null) {
                            received_items_text!!.text = getString(R.string.items_delivered, num_delivered_items, num_total_delivered_items)
                        }
                    } else if (num_delivered_items == 0 && num_picked_items == 0 && num_total_delivered_items == 0 && num_total_picked_items != 0) {
                        if (received_items_text != null) {
                            received_items_text!!.text = getString(R.string.items_picked_up, num_picked_items, num_total_picked_items)
                        }
                    }
                }
            }
        }
        // An empty signature_text leaves the declaration's current text in place.
        if (signature_text != "") {
            if (signature_declaration != null) {
                signature_declaration!!.text = signature_text
            }
        }
    }

    private fun updateData() {
        imageCount()
        notesCount()
        formsCount()
        docsCount()
        // With no order, only the counters above are updated and the rest of the screen keeps its
        // prior state.
        if (serviceOrder != null) {

            list_header_bar = findViewById(R.id.list_header_bar)
            description_header_bar = findViewById(R.id.description_header_bar)
            descriptionScroll = findViewById(R.id.descriptionScroll)

            if (serviceOrder?.signatureUrl != null && serviceOrder?.signatureUrl != null && serviceOrder?.signatureUrl!!.length > 0) {
                if (currentSignatureSection != null) currentSignatureSection?.visibility = View.VISIBLE
                setSignature(serviceOrder?.signatureUrl!!)
                if (acceptButton != null) acceptButton?.visibility = View.GONE
                if (scanButton != null) scanButton?.visibility = View.GONE
                if (clearOldSignatureButton != null) clearOldSignatureButton?.visibility = View.VISIBLE
                if (layout_check_addline != null) layout_check_addline?.visibility = View.GONE
                if (checkAllCheckbox != null) checkAllCheckbox?.visibility = View.GONE
                if (selectallitemsText != null) selectallitemsText?.visibility = View.GONE
                // This decides the final state of the clear button set just above. It is visible
                // only while the route is started; otherwise it is INVISIBLE, so it still takes
                // its layout space.
                if (cacheData != null && cacheData!!.routeStarted == true) {
                    if (clearOldSignatureButton != null) clearOldSignatureButton?.visibility = View.VISIBLE
                } else {
                    if (clearOldSignatureButton != null) clearOldSignatureButton?.visibility = View.INVISIBLE
                }
                // A captured signature locks the item lines whatever the order status.
                items_enabled = false
            } else run {

                // This check comes before the disableSignature one. When both flags are set and
                // the order is finished, this branch returns first, so the Confirm label depends
                // only on checkContactLessRequiredCustomField().
                if(cacheData != null && cacheData!!.enableContactFreeDelivery){
                    if (serviceOrder?.serviceOrderStatus.equals("finished", ignoreCase = true)){
                        items_enabled = false

                        if(checkContactLessRequiredCustomField()){
                            acceptButton?.text =  resources.getText(R.string.confirm)
                        }

                        // return@run leaves only this run block, not updateData, so the item
                        // rendering and the previous-order, read-only and check-all overrides
                        // below still run for a finished contact-free order.
                        return@run
                    }
                }

                if(cacheData != null && cacheData!!.disableSignature){
                    if (serviceOrder?.serviceOrderStatus.equals("finished", ignoreCase = true)){
                        items_enabled = false
                        acceptButton?.text =  resources.getText(R.string.confirm)
                        return@run
                    }
                }

                // Hold, canceled and unable-to-complete orders only disable the items. No
                // visibility is changed here, so views keep their earlier state.
                if (serviceOrder?.isStatusHold() == true) {
                    items_enabled = false
                } else if (serviceOrder?.isStatusCanceled() == true) {
                    items_enabled = false
                } else if (serviceOrder?.isStatusUnableToComplete() == true) {
                    items_enabled = false
                } else {
                    if (currentSignatureSection != null) currentSignatureSection?.visibility = View.GONE
                    if (clearOldSignatureButton != null) clearOldSignatureButton?.visibility = View.GONE
                    // Action controls appear only once the route is started. items_enabled is
                    // still set true below whether or not it has started.
                    if (cacheData != null && cacheData!!.routeStarted == true) {
                        if (checkAllCheckbox != null) checkAllCheckbox?.visibility = View.VISIBLE
                        if (layout_check_addline != null) layout_check_addline?.visibility = View.VISIBLE
                        if (acceptButton != null) acceptButton?.visibility = View.VISIBLE

                        if(cacheData != null && cacheData!!.enableContactFreeDelivery){
                            if(checkContactLessRequiredCustomField()){
                                acceptButton?.text =  resources.getText(R.string.confirm)
                            }
                        }

                        if(cacheData != null && cacheData!!.disableSignature){
                            acceptButton?.text =  resources.getText(R.string.confirm)
                        }

                    }
                    if (selectallitemsText != null) selectallitemsText?.visibility = View.VISIBLE
                    items_enabled = true
                }
            }



            // Totals are computed before renderItems so the rendered rows see current counts.
            if (serviceOrderItemsList?.isEmpty() == false) {
                calculate_total_items()
                if (list_header_bar != null) list_header_bar?.visibility = View.GONE
                if (descriptionScroll != null) descriptionScroll?.visibility = View.GONE
                if (description_header_bar != null) description_header_bar?.visibility = View.GONE
                renderItems()
            } else {
                // With no item lines, the confirmation text takes the place of the item counter.
                // It falls back to a fixed sentence when signature_text is empty.
                if (signature_text != "") {
                    if (received_items_text != null) {
                        received_items_text?.text = signature_text
                    }
                } else {
                    if (received_items_text != null) {
                        received_items_text?.text ="I confirm completion of work"
                    }
                }
                if (descriptionScroll != null) descriptionScroll?.visibility =View.VISIBLE
                val serviceOrderDescriptionText = findViewById<TextView>(R.id.descriptionText)
                if (list_header_bar != null) list_header_bar?.visibility = View.GONE
                if (description_header_bar != null) description_header_bar?.visibility =View.VISIBLE
                serviceOrderDescriptionText.text = serviceOrder?.description
                serviceOrderDescriptionText.visibility = View.VISIBLE
            }

            // These overrides run after the status logic, so they hide controls even where the
            // branches above made them visible.
            if (Utils.isCustomerPreviousOrder()) {
                if (checkAllCheckbox != null) checkAllCheckbox?.visibility = View.GONE
                if (layout_check_addline != null) layout_check_addline?.visibility = View.GONE
                if (acceptButton != null) acceptButton?.visibility = View.GONE
                if (scanButton != null) scanButton?.visibility = View.GONE
            }

            if (Utils.isReadOnlyMode()) {

                if (checkAllCheckbox != null) checkAllCheckbox?.visibility = View.GONE
                // INVISIBLE rather than GONE keeps the add-line button's space in the layout.
                addLineItemButton?.visibility = View.INVISIBLE
                if (acceptButton != null) acceptButton?.visibility = View.GONE
                if (scanButton != null) scanButton?.visibility = View.GONE
            }

            // This runs last, so it wins over every earlier visibility change to the check-all
            // controls.
            if (cacheData != null && cacheData!!.disableCheckAllItems) {
                checkAllCheckbox?.visibility = View.INVISIBLE
                checkAllTextView?.visibility = View.INVISIBLE
            }

        }
    }


}
