package com.caldetia.servicemanager

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.util.Linkify
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.aakira.expandablelayout.ExpandableRelativeLayout
import com.caldetia.servicemanager.model.DeepLinks
import com.caldetia.servicemanager.model.RequiredForms
import com.squareup.sdk.pos.PosClient
import com.squareup.sdk.pos.PosSdk

/**
 * Detail screen for a single service order. View references are nullable and updated through ?.,
 * so a view absent from the layout is skipped.
 */
class ServiceOrderDetailScreen : ServiceOrderBase(){

    /*Status requesttime window schedule view */
    private var mtxt_request_time: TextView? = null
    private var mtxt_window_time: TextView? = null
    private var mtxt_schedule_time: TextView? = null
    private var detailsAppoinmentReqWindowTableRow: TableRow? = null
    private var detailsAppoinmentWindowTableRow: TableRow? = null
    private var detailsAppoinmentScheduledTableRow: TableRow? = null
    private var accountNameLayout: TableRow? = null
    private var accountNameText: TextView? = null
    private var descriptionText: TextView? = null
    var cod_type = ""
    private var cod_note = ""
    var address: TextView? = null
    private var address2: TextView? = null
    var turnbyaddress: TextView? = null
    var locationText: TextView? = null
    var description: TextView? = null
    var client: TextView? = null
    private var customer_name: TextView? = null
    var appointmentText: TextView? = null
    var phone: TextView? = null
    private var phone2: TextView? = null
    private var phone3: TextView? = null
    var statusImgview: ImageView? = null
    var jobName: TextView? = null
    var email: TextView? = null
    var relativeLayoutEmail: RelativeLayout? = null
    var relativeLayoutPhone: RelativeLayout? = null
    var relativeLayoutPhone1: RelativeLayout? = null
    var relativeLayoutPhone2: RelativeLayout? = null
    var relativeLayoutName3: RelativeLayout? = null
    var productLinkslayout: RelativeLayout? = null
    var codButton: RelativeLayout? = null
    private var llPDSOrdersDetails: LinearLayout? = null
    // Start Date
    var startTimeText: TextView? = null
    var finishTimeText: TextView? = null
    private var preRouteCallStatus: TextView? = null
    private var txt_schedule_callstatus: TextView? = null
    private var callStatus: TextView? = null
    private var serviceOrderTypeText: TextView? = null
    private var serviceOrderTypeTextContainer: LinearLayout? = null
    private var detailsAppointmentActualStartTableRow: TableRow? = null
    private var detailsAppointmentActualEndTableRow: TableRow? = null
    private var preRouteCallStatusLayout: LinearLayout? = null
    private var schedulingStatusLayout: TableRow? = null
    private var additionaDetailslayout: LinearLayout? = null
    private var codNoteText: TextView? = null
    private var codAmountText: TextView? = null
    private var txtCod: TextView? = null
    private var paymentTypeText: TextView? = null
    private var paymentNotesText: TextView? = null

    private var paymentTypeRow: TableRow? = null
    private var paymentNotesRow: TableRow? = null

    private var footerButtonsLayout: LinearLayout? = null
    private var scanButtonLayout: LinearLayout? = null
    private var callexpandableLayout: ExpandableRelativeLayout? = null
    var mapButton: RelativeLayout? = null
    var directionsButton: RelativeLayout? = null
    private var gridViewContainerCustomVariables: LinearLayout? = null
    private var listContainerCustomVariable: LinearLayout? = null
    private var gridviewViewCustomVariables: android.widget.GridView? = null
    private var customVariableAdapter: CustomVariableAdapter? = null
    private var customVariableListView: ListView? = null

    // Deep Links View
    private var rvDeepLinks: RecyclerView? = null
    private var mDeepLinksAdapter: DeepLinksAdapter? = null

    // PDS Orders View
    private var rvPDSOrders: RecyclerView? = null
    private var pdsOrdersAdapter: PDSOrdersAdapter? = null

    var vi: LayoutInflater? = null
    private var cacheData: CacheData? = null
    private var  fromPreviousOrder : Boolean = false
    var customItemLabelcontainer: RelativeLayout? = null
    var image_div_bottom_customFields: RelativeLayout? = null
    var txt_AddressStrength: TextView? = null
    var txt_order_return_code_tablerow: TableRow? = null
    var txt_order_return_code_status: TextView? = null

    /*required forms*/
    private var requiredFormsTextLayout: LinearLayout? = null
    private var  requiredFormsLayout : RelativeLayout ?= null
     var requiredFromsList: ArrayList<RequiredForms> ?= null
    private var requiredFormString = ""
    private var goingToJobButton: Button? = null
    private var startButton: Button? = null
    private var totalPickedItemCount: TextView? = null
    private var totalDeliveredItemCount: TextView? = null


    private var posClient: PosClient ?= null
    private var serviceOrderId: String ?= null

    /**
     * Refreshes every section of the screen from getServiceOrder() and getCacheData(). Any
     * exception stops the remaining steps inside the try. When there is no service order, only the
     * layout reset, dialog stop and footer/scan rules run.
     */
    fun updateData() {
        try {
            if (getServiceOrder() != null) {
                imageCount()
                notesCount()
                formsCount()
                docsCount()
                // Set Call Status Message
                setCallStatusMessage()

                // The stop-number prefix is dropped when customer pickup or order-level OTP is on.
                // With stop_number 3, jobName "Repair" and type "Install" this gives "3. Repair -
                // Install". Without a jobName it gives "3. Install".
                var jobNameStr = if (getCacheData()?.enableCustomerPickup == true || getCacheData()?.enableOrderLevelOtp == true) {
                    ""
                } else {
                    "${getServiceOrder()?.stop_number}. "
                }

                if (!getServiceOrder()?.jobName.isNullOrEmpty()) {
                    jobNameStr += "${getServiceOrder()?.jobName}"
                    if (!getServiceOrder()?.serviceOrderType.isNullOrEmpty()) {
                        jobNameStr += " - ${getServiceOrder()?.serviceOrderType}"
                    }
                    jobName?.text = jobNameStr
                } else {
                    if (!getServiceOrder()?.serviceOrderType.isNullOrEmpty()) {
                        jobNameStr += "${getServiceOrder()?.serviceOrderType}"
                    }
                    jobName?.text = jobNameStr
                }

                /*Turn by turn view*/
                val address1 = if (!getServiceOrder()?.addressLine1.isNullOrEmpty()) "${getServiceOrder()?.addressLine1}," else ""
                val address2 = if(!getServiceOrder()?.addressLine2.isNullOrEmpty()) "${getServiceOrder()?.addressLine2}," else ""
                val city = if (!getServiceOrder()?.city.isNullOrEmpty()) "${getServiceOrder()?.city}," else ""
                val state = if (!getServiceOrder()?.state.isNullOrEmpty()) "${getServiceOrder()?.state}" else ""
                val zipcode = if (!getServiceOrder()?.zipcode.isNullOrEmpty()) "-${getServiceOrder()?.zipcode}" else ""
                turnbyaddress?.text = "$address1$address2$city$state$zipcode"

                if (!getServiceOrder()?.geoPrecision.isNullOrEmpty()){
                    txt_AddressStrength?.visibility = View.VISIBLE
                    txt_AddressStrength?.text = getAddressPrecision(getServiceOrder()?.geoPrecision)
                } else {
                    txt_AddressStrength?.visibility = View.GONE
                }
                // Newlines are turned into <br> because Html.fromHtml folds plain newlines into
                // spaces. The converted text is written back into the service order, so the later
                // descriptionText step and any repeat call read the <br> form.
                if (!getServiceOrder()?.description.isNullOrEmpty()) {
                    if (getServiceOrder()?.description?.contains("\n") == true) {
                        getServiceOrder()?.description =
                            getServiceOrder()?.description?.replace("\n", "<br>").toString()
                    }
                    if (Build.VERSION.SDK_INT >= 24) {
                        description?.text = Html.fromHtml(getServiceOrder()?.description, Html.FROM_HTML_MODE_COMPACT)
                    } else {
                        description?.text = Html.fromHtml(getServiceOrder()?.description)
                    }
                } else {
                    description?.visibility = View.GONE
                }
                if (!getServiceOrder()?.email.isNullOrEmpty()) {
                    relativeLayoutEmail?.visibility = View.VISIBLE
                    email?.text =getServiceOrder()?.email
                } else {
                    relativeLayoutEmail?.visibility = View.GONE
                }
                // The row is hidden only when start and end are both empty, or both the text
                // "null". If just one side is empty, the row still shows "start - end".
                if ("".equals(getServiceOrder()?.requestWindowStartTime, ignoreCase = true) && "".equals(getServiceOrder()?.requestWindowEndTime, ignoreCase = true)
                    ||"null".equals(getServiceOrder()?.requestWindowStartTime, ignoreCase = true) && "null".equals(getServiceOrder()?.requestWindowEndTime, ignoreCase = true)) {
                    mtxt_request_time?.text = "--:--"
                    detailsAppoinmentReqWindowTableRow?.visibility = View.GONE
                } else {
                    mtxt_request_time?.text = "${getServiceOrder()?.requestWindowStartTime} - ${getServiceOrder()?.requestWindowEndTime}"
                    detailsAppoinmentReqWindowTableRow?.visibility = View.VISIBLE
                }
                // Hidden only when both window ends are empty strings.
                if ("".equals(getServiceOrder()?.time_window_start, ignoreCase = true) && "".equals(getServiceOrder()?.time_window_end, ignoreCase = true)) {
                    mtxt_window_time?.text = "--:--"
                    detailsAppoinmentWindowTableRow?.visibility = View.GONE
                } else {
                    mtxt_window_time?.text = "${getServiceOrder()?.time_window_start} - ${getServiceOrder()?.time_window_end}"
                    detailsAppoinmentWindowTableRow?.visibility = View.VISIBLE
                }

                // Assign Schedule time
                if (getServiceOrder()?.durationStringStart() != null && !"".equals(getServiceOrder()?.durationStringStart(), ignoreCase = true)) {
                    mtxt_schedule_time?.text =getServiceOrder()?.durationStringStart()
                    this.detailsAppoinmentScheduledTableRow?.visibility = View.VISIBLE
                } else {
                    this.detailsAppoinmentScheduledTableRow?.visibility = View.GONE
                }

                client?.text = getServiceOrder()?.fullClientName()

                // Set Phone number
                if(!getServiceOrder()?.phone.isNullOrEmpty()) {
                    relativeLayoutPhone?.visibility = View.VISIBLE
                    // Only 10-character numbers go through getFormattedPhoneString. Any other
                    // length is shown exactly as stored.
                    if (getServiceOrder()?.phone?.length == 10) {
                        phone?.text = getServiceOrder()?.phone?.let { getFormattedPhoneString(it) }
                    } else {
                        phone?.text = getServiceOrder()?.phone
                    }
                } else {
                    phone?.text = "--:--"
                    relativeLayoutPhone?.visibility = View.GONE
                }

                // set phone 1
                if (!getServiceOrder()?.phone2.isNullOrEmpty()) {
                    relativeLayoutPhone1?.visibility = View.VISIBLE
                    if (getServiceOrder()?.phone2?.length == 10) {
                        phone2?.text = getServiceOrder()?.phone2?.let { getFormattedPhoneString(it) }
                    } else {
                        phone2?.text = getServiceOrder()?.phone2
                    }
                } else {
                    phone2?.text = "--:--"
                    relativeLayoutPhone1?.visibility = View.GONE
                }

                // For Delivery
                // SHOW PICKED AND DELIVERED ITEMS COUNT
                val totalCount = getServiceOrder()?.items?.size ?: 0
                if (totalCount == 0) {
                    totalDeliveredItemCount?.text = getTotalDeliveredItemCount()
                    totalPickedItemCount?.text = getTotalPickedItemCount()

                    // Hides the divider 1
                    findViewById<View>(R.id.line_divider_top).visibility = View.GONE

                    // Shows the divider 2
                    findViewById<View>(R.id.line_divider_bottom).visibility = View.VISIBLE
                } else if (!getServiceOrder()?.signatureUrl.isNullOrEmpty()) {
                    totalDeliveredItemCount?.text = getTotalDeliveredItemCount()
                    totalPickedItemCount?.text = getTotalPickedItemCount()
                } else {
                    totalDeliveredItemCount?.text = "0"
                    totalPickedItemCount?.text = "0"
                }

                // set phone 2
                if (!getServiceOrder()?.phone3.isNullOrEmpty()) {
                    relativeLayoutPhone2?.visibility = View.VISIBLE
                    if (getServiceOrder()?.phone3?.length == 10) {
                        phone3?.text = getServiceOrder()?.phone3?.let { getFormattedPhoneString(it) }
                    } else {
                        phone3?.text = getServiceOrder()?.phone3
                    }
                } else {
                    phone3?.text = "--:--"
                    relativeLayoutPhone2?.visibility = View.GONE
                }

                if (!Utils.isReadOnlyMode()) {
                    showDriverCustomerContactView()
                }
                if (!getServiceOrder()?.client.isNullOrEmpty()) {
                    customer_name?.text = getServiceOrder()?.client
                    relativeLayoutName3?.visibility = View.VISIBLE
                } else relativeLayoutName3?.visibility = View.GONE

                // Resetting to WRAP_CONTENT makes the expandable section re-measure after the
                // contact rows above changed visibility.
                callexpandableLayout?.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                callexpandableLayout?.invalidate()

                if (getCacheData()?.isEnableDeepLink == true) {
                    val deepLinksArrayList: ArrayList<DeepLinks> = ArrayList()

                    // The deep-link section is made visible only when the cache holds at least one
                    // link. If linking is enabled but the list is empty, the views keep whatever
                    // visibility they had.
                    if ((getCacheData()?.getDeepLinks()?.size ?: 0) > 0) {
                        val deepLinks = getCacheData()?.getDeepLinks()
                        if (deepLinks != null) {
                            for (i in 0 until deepLinks.size) {

                                val deepLinks1 = DeepLinks()
                                if (deepLinks[i].url?.contains("order_number") == true) {
                                    deepLinks1.name = deepLinks[i].name
                                    deepLinks1.icon_url = deepLinks[i].icon_url
                                    // serviceOrderId must be set before this point. A null throws,
                                    // and the outer catch then skips every later section. Matching
                                    // links are copied into new DeepLinks objects, so the cached
                                    // entries keep their "{{order_number}}" placeholder for the
                                    // next call.
                                    deepLinks1.url = deepLinks[i].url?.replace("{{order_number}}", serviceOrderId!!)
                                    deepLinksArrayList.add(deepLinks1)

                                } else {

                                    deepLinksArrayList.add(deepLinks[i])
                                }
                            }
                        }

                        productLinkslayout?.visibility = View.VISIBLE
                        rvDeepLinks?.visibility = View.VISIBLE
                        rvDeepLinks?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                        mDeepLinksAdapter = DeepLinksAdapter(this, deepLinksArrayList)
                        rvDeepLinks?.adapter = mDeepLinksAdapter
                    }
                } else {
                    productLinkslayout?.visibility = View.GONE
                    rvDeepLinks?.visibility = View.GONE
                }

                // Cash on delivery button
                if (!getServiceOrder()?.cod.isNullOrEmpty() && getCacheData()?.enableCOD == true) {
                    val cod = getServiceOrder()?.cod?.toDouble() ?: 0.0
                    if (cod > 0) {
                        // Display Cash On Delivery
                        codButton?.visibility = View.VISIBLE
                        txtCod?.text = "${getCacheData()?.currencyFormat} "
                        if(getCacheData()?.enablePrivateFleet == true) {
                            codAmountText?.text = "${getServiceOrder()?.cod}".trimIndent()
                        } else {
                            codAmountText?.text = "${getServiceOrder()?.cod}".trimIndent()
                            codNoteText?.visibility = View.VISIBLE
                            codNoteText?.text = "${getServiceOrder()?.cod_note}".trimIndent()
                        }
                        try {
                            // If the Square point-of-sale client can't be created, the exception
                            // is only printed and posClient stays as it was.
                            posClient = PosSdk.createClient(this, "YOUR_SQUARE_APPLICATION_ID")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        codButton?.visibility = View.GONE
                    }
                } else {
                    codButton?.visibility = View.GONE
                }

                // Runs after the COD branch so previous-order and read-only modes always hide the
                // button, whatever the amount.
                if (Utils.isCustomerPreviousOrder() || Utils.isReadOnlyMode()) {
                    codButton?.visibility = View.GONE
                }

                if (!getServiceOrder()?.cod_type.isNullOrEmpty() && getCacheData()?.enableCOD == true) {
                    // "Check" matches in any letter case. Any other non-empty type shows the
                    // generic payment-type label.
                    if ("Check".equals(getServiceOrder()?.cod_type, ignoreCase = true)) {
                        paymentTypeText?.text = getString(R.string.cod_payment_type_cheque)
                    } else {
                        paymentTypeText?.text = getString(R.string.cod_payment_type_other)
                    }
                    paymentTypeRow?.visibility = View.VISIBLE
                } else {
                    paymentTypeRow?.visibility = View.GONE
                }


                if (!getServiceOrder()?.cod_note.isNullOrEmpty() && getCacheData()?.enableCOD == true) {
                    paymentNotesText?.text = getServiceOrder()?.cod_note
                    paymentNotesRow?.visibility = View.VISIBLE
                } else {
                    paymentNotesRow?.visibility = View.GONE
                }


                address?.text = "${getServiceOrder()?.addressLine1} - ${getServiceOrder()?.geoPrecision}"
                if (!getServiceOrder()?.addressLine2.isNullOrEmpty()) {
                    address2?.visibility = View.VISIBLE
                    address2?.text = getServiceOrder()?.addressLine2
                } else {
                    address2?.visibility = View.GONE
                }
                locationText?.text = "${getServiceOrder()?.city}, ${getServiceOrder()?.state} - ${getServiceOrder()?.zipcode}"
                appointmentText?.text = Utils.date24FormatString(getServiceOrder()?.scheduleDate)
                if (getCacheData()?.enableCallIntegration == true) {
                    // Color.parseColor throws IllegalArgumentException for strings it can't read.
                    // Utils.getColorValueFromString has to return a parseable value such as
                    // "#RRGGBB", or the rest of the update is skipped.
                    if (getServiceOrder()?.hasPreRouteCallStatus() == true) { // Set Pre-Route statu and color
                        preRouteCallStatus?.text = getServiceOrder()?.derrivedPreRouteCallStatus
                        preRouteCallStatus?.setTextColor(Color.parseColor(Utils.getColorValueFromString(getServiceOrder()?.derrivedPreRouteCallStatus)))
                    } else {
                        preRouteCallStatusLayout?.visibility = View.GONE
                    }
                    if (getServiceOrder()?.hasCallStatus() == true) { // Set Status and Color
                        callStatus?.text = getServiceOrder()?.derrivedCallStatus
                        txt_schedule_callstatus?.text = getServiceOrder()?.call_status
                        callStatus?.setTextColor(Color.parseColor(Utils.getColorValueFromString(getServiceOrder()?.derrivedCallStatus)))
                    } else {
                        callStatus?.text = getServiceOrder()?.call_status
                        txt_schedule_callstatus?.text = getServiceOrder()?.call_status
                        callStatus?.setTextColor(Color.parseColor(Utils.getColorValueFromString(getServiceOrder()?.call_status)))
                    }
                } else {
                    preRouteCallStatusLayout?.visibility = View.GONE
                    schedulingStatusLayout?.visibility = View.GONE
                }

                if (getServiceOrder()?.hasServiceOrderType() == true) {
                    serviceOrderTypeText?.text = "${getServiceOrder()?.serviceOrderType}  "
                    serviceOrderTypeTextContainer?.visibility = View.GONE
                } else {
                    serviceOrderTypeTextContainer?.visibility = View.GONE
                }

                if (statusImgview != null) {
                    var res : Drawable? = null
                    // A null status leaves the background cleared rather than keeping the previous
                    // drawable.
                    if (getServiceOrder()?.serviceOrderStatus != null){
                        res = resources.getDrawable(Utils.getStatusDrawable(getServiceOrder()?.serviceOrderStatus!!))
                    }
                    statusImgview?.background = res
                }
                // The status image is given the size from Utils and pinned to its parent's right
                // edge, even when no drawable was set.
                val sw = Utils.getStatusImg_width()
                val sh = Utils.getStatusImg_height()
                val lp = RelativeLayout.LayoutParams(sw, sh)
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                statusImgview?.layoutParams = lp

                getServiceOrder()?.description?.let { descriptionValue ->
                    descriptionText?.let { Utils.htmlText(it, descriptionValue) }
                }
                if (getServiceOrder()?.displayAccountName() == true) {
                    accountNameText?.text = getServiceOrder()?.getAccount_name()
                    accountNameLayout?.visibility = View.VISIBLE
                } else {
                    accountNameLayout?.visibility = View.GONE
                }

                // Return code for orders that could not be started or completed
                if ("Unable to Start".equals(getServiceOrder()?.serviceOrderStatus, ignoreCase = true) || "Unable to Complete".equals(getServiceOrder()?.serviceOrderStatus, ignoreCase = true)) {
                    if (!getServiceOrder()?.order_return_code.isNullOrEmpty()) {
                        txt_order_return_code_status?.text = getServiceOrder()?.order_return_code
                        txt_order_return_code_tablerow?.visibility = View.VISIBLE
                    } else {
                        txt_order_return_code_tablerow?.visibility = View.GONE
                    }
                } else {
                    txt_order_return_code_tablerow?.visibility = View.GONE
                }

                // Restore start and finish dates saved in the preferences
                if (getServiceOrder()?.serviceOrderStatus != "Scheduled" && getServiceOrder()?.serviceOrderStatus != "In Transit" && getServiceOrder()?.serviceOrderStatus != "Unable to Start") {
                    if (getServiceOrder()?.startDate == null) {
                        getServiceOrder()?.startDate = Utils.parseDateStr(getCacheData()?.readStringPreference("service_order_startdate_" + getServiceOrder()?.getId()))
                    }

                    if (getServiceOrder()?.finishDate == null) {
                        getServiceOrder()?.finishDate = Utils.parseDateStr(getCacheData()?.readStringPreference("service_order_finishdate_" + getServiceOrder()?.getId()))
                    }
                }

                // Update Started DateTime
                if (getServiceOrder()?.startDate != null) {
                    detailsAppointmentActualStartTableRow?.visibility = View.VISIBLE
                    startTimeText?.text = Utils.date24FormatString(getServiceOrder()?.startDate)
                } else {
                    detailsAppointmentActualStartTableRow?.visibility = View.GONE
                    startTimeText?.text = "--:--"
                }

                // Update finished datetime
                if (getServiceOrder()?.finishDate == null || !"Finished".equals(getServiceOrder()?.serviceOrderStatus, ignoreCase = true) && !"Unable to Complete".equals(getServiceOrder()?.serviceOrderStatus, ignoreCase = true)) {
                    detailsAppointmentActualEndTableRow?.visibility = View.GONE
                    finishTimeText?.text = "--:--"
                } else {
                    detailsAppointmentActualEndTableRow?.visibility = View.VISIBLE
                    finishTimeText?.text = Utils.date24FormatString(getServiceOrder()?.finishDate)
                }


                if (getServiceOrder()?.customFieldValues != null) {

                    // Old rows are cleared first so repeated calls don't stack duplicate fields.
                    // Fields with an empty value get no row.
                    additionaDetailslayout?.removeAllViews()
                    getServiceOrder()?.customFieldValues?.let { customFieldValues ->
                        for (i in 0 until customFieldValues.size) {
                            if (!customFieldValues[i].value.isNullOrEmpty()) {
                                val v = vi?.inflate(R.layout.additional_fields_row, null)
                                val txt_field_title = v?.findViewById<TextView>(R.id.txt_field_title)
                                val txt_field_value = v?.findViewById<TextView>(R.id.txt_field_value)
                                // Title is the label up to the first colon
                                if (customFieldValues[i].label?.contains(":") == true) {
                                    val colonIndex = customFieldValues[i].label?.indexOf(":")
                                    txt_field_title?.text = colonIndex?.let {
                                        customFieldValues[i].label?.substring(0, it)?.trim { c -> c <= ' ' }
                                    }
                                } else {
                                    txt_field_title?.text = customFieldValues[i].label
                                }
                                txt_field_value?.text = customFieldValues[i].value

                                val a: String = Utils.stripHtml(txt_field_value?.text?.toString())
                                val u = txt_field_value?.text?.toString()?.let { Utils.gethref(it) }
                                val anchorValue = txt_field_value?.text?.toString()?.let { Utils.getAnchorvalue(it) }
                                // Anchor offsets come from the tag-stripped text but are applied
                                // to the Html.fromHtml spannable. They line up only when both
                                // yield the same characters. If the anchor isn't found, indexOf
                                // gives -1, setSpan throws, and the catch leaves the field without
                                // the clickable span.
                                val begin: Int? = anchorValue?.let { a.indexOf(it) }
                                val last: Int? = anchorValue?.length?.let { begin?.plus(it) }
                                val ss = SpannableStringBuilder(Html.fromHtml(txt_field_value?.text?.toString(), Html.FROM_HTML_MODE_COMPACT))
                                // Opens the link of the field's anchor
                                val clickableTerms = object : ClickableSpan() {
                                    override fun onClick(widget: View) {
                                        if (!u.isNullOrEmpty()) {
                                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(u)))
                                        }
                                    }
                                }
                                try {
                                    if (begin != null && last != null) {
                                        ss.setSpan(
                                            clickableTerms,
                                            begin,
                                            last,
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                        )
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                txt_field_value?.text = ss
                                txt_field_value?.movementMethod = LinkMovementMethod.getInstance()
                                txt_field_value?.visibility = View.VISIBLE
                                txt_field_value?.let { Linkify.addLinks(it, Linkify.WEB_URLS) }
                                additionaDetailslayout?.addView(v)
                                val layout = findViewById<ExpandableRelativeLayout>(R.id.expandableLayout4)
                                layout.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                                layout.invalidate()
                            }
                        }
                    }
                }

                requiredFromsList = ArrayList()
                requiredFromsList!!.clear()
                if (requiredFormString != null){
                    requiredFromsList = Utils.getRequiredFormsList(requiredFormString)
                }

                if (requiredFromsList != null){
                    // The forms section is hidden when forms are disabled, the release count is 0,
                    // or the parsed list is empty. Otherwise one row is rendered per form.
                    if (getCacheData() != null && getCacheData()?.formsEnabled != true ||
                        getCacheData()?.releaseFormsCount?.toInt() == 0
                        || requiredFromsList != null && requiredFromsList!!.size == 0){
                        requiredFormsLayout?.visibility = View.GONE
                    } else {
                        requiredFormsTextLayout?.removeAllViews()
                        for (i in 0..requiredFromsList?.size?.minus(1)!!) {
                            // Forms without a title are skipped. A titled form must carry a
                            // non-null id, or !! throws.
                            if (requiredFromsList?.get(i)?.title != null){
                                val value = requiredFromsList?.get(i)?.title
                                renderRequiredField(value!!, requiredFromsList?.get(i)?.id!!)
                            }
                        }
                    }
                } else {
                    requiredFormsLayout?.visibility = View.GONE
                }

                // Hides the text container when no form row was rendered, including when every
                // form lacked a title.
                if (requiredFormsTextLayout?.childCount == 0){
                    findViewById<LinearLayout>(R.id.requiredFormsTextLayout).visibility = View.GONE
                }

                val combinedCustomFieldArrayList = getServiceOrder()?.combinedCustomFieldArrayList
                val count = combinedCustomFieldArrayList?.size ?: 0

                // Hides the Extra Fields
                if (count == 0) {
                    customItemLabelcontainer?.visibility = View.GONE
                    image_div_bottom_customFields?.visibility = View.GONE
                    gridviewViewCustomVariables?.visibility = View.GONE
                    findViewById<LinearLayout>(R.id.listContainerCustomVariable).visibility = View.GONE
                }
                // Large screens at high density and large/xlarge screens size the list with
                // WRAP_CONTENT and getListViewSize. Other screens use MATCH_PARENT and
                // getListViewSizeMobile. Every branch shows the list and hides the grid.
                if (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_LARGE
                    && resources.displayMetrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
                    listContainerCustomVariable?.visibility = View.VISIBLE
                    gridViewContainerCustomVariables?.visibility = View.GONE
                    customVariableListView?.adapter = customVariableAdapter
                    val layout = findViewById<LinearLayout>(R.id.listContainerCustomVariable)
                    layout.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                    layout.invalidate()
                    getListViewSize(customVariableListView)
                } else if (isXlargeDevice() || isLargeDevice()) {
                    listContainerCustomVariable?.visibility = View.VISIBLE
                    gridViewContainerCustomVariables?.visibility = View.GONE
                    customVariableListView?.adapter = customVariableAdapter
                    val layout = findViewById<LinearLayout>(R.id.listContainerCustomVariable)
                    layout.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                    layout.invalidate()
                    getListViewSize(customVariableListView)
                } else {
                    listContainerCustomVariable?.visibility = View.VISIBLE
                    gridViewContainerCustomVariables?.visibility = View.GONE
                    customVariableListView?.adapter = customVariableAdapter
                    val layout = findViewById<LinearLayout>(R.id.listContainerCustomVariable)
                    layout.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                    layout.invalidate()
                    getListViewSizeMobile(customVariableListView)
                }

                // Customer pickup replaces the map button with the directions button. Otherwise
                // neither is changed here.
                if (getCacheData()?.enableCustomerPickup == true) {
                    mapButton?.visibility = View.GONE
                    directionsButton?.visibility = View.VISIBLE
                }
                getServiceOrder()?.serviceOrderStatus?.let { setButtonOnStatusChange(it) }

                // In PDS mode the going-to-job button is always hidden, and start is hidden once
                // the order is Started or Finished.
                if (getCacheData()?.isPdsEntityEnabled == true) {
                    goingToJobButton?.visibility = View.GONE
                    if ("Started".equals(getServiceOrder()?.serviceOrderStatus, ignoreCase = true)
                        || "Finished".equals(getServiceOrder()?.serviceOrderStatus, ignoreCase = true)) {
                        startButton?.visibility = View.GONE
                    } else {
                        startButton?.visibility = View.VISIBLE
                    }

                    if ((getServiceOrder()?.getLinkedOriginalOrdersArrayList()?.size ?: 0) > 0) {
                        llPDSOrdersDetails?.visibility = View.VISIBLE
                        // Nested scrolling is off so the linked-orders list scrolls together with
                        // the page.
                        rvPDSOrders?.isNestedScrollingEnabled = false
                        rvPDSOrders?.layoutManager = LinearLayoutManager(this)
                        pdsOrdersAdapter =
                            PDSOrdersAdapter(this, getServiceOrder()?.getLinkedOriginalOrdersArrayList()!!)
                        rvPDSOrders?.adapter = pdsOrdersAdapter
                    } else {
                        llPDSOrdersDetails?.visibility = View.GONE
                    }
                } else {
                    llPDSOrdersDetails?.visibility = View.GONE
                }

                // Orders opened from a customer's earlier orders rebuild the toolbar after the
                // data is bound.
                if (fromPreviousOrder){
                    setupToolBar()
                }
            }

            // Runs even when there is no service order. It resets the custom-variable container to
            // WRAP_CONTENT, so on phones it overrides the MATCH_PARENT set in the last branch of
            // the layout choice above.
            findViewById<LinearLayout>(R.id.listContainerCustomVariable).setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            findViewById<LinearLayout>(R.id.listContainerCustomVariable).invalidate()
            ServiceOrderScreen.customDialog?.stop()

            if (Utils.isCustomerPreviousOrder()){
                footerButtonsLayout?.visibility = View.GONE
            }
            setScanLicenseVisibility()

            // Must follow setScanLicenseVisibility and the previous-order check so read-only mode
            // has the last word on the scan and footer buttons.
            if (Utils.isReadOnlyMode()){
                scanButtonLayout?.visibility = View.GONE
                footerButtonsLayout?.visibility = View.GONE
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        // Sits outside the try, so COD transaction details are still added when an earlier step
        // threw. addCodDetail runs only with private fleet and COD both enabled and at least one
        // transaction in the list.
        if (getCacheData()?.enablePrivateFleet == true && getCacheData()?.enableCOD == true) {
            // Show the COD transaction details
            if (getServiceOrder()?.codTransactiosnList?.size != null && getServiceOrder()?.codTransactiosnList?.size ?: 0 > 0) {
                addCodDetail()
            }
        }

    }


}
