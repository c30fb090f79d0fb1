/*
 * Collects a hand-drawn signature and returns the path of the saved image to the caller. onCreate
 * reads the optional form field id and display texts from the intent extras, hides most optional
 * sections, and adds a ServiceOrderSignatureView to the linearLayout container. Touches on the pad
 * and its containers turn scrolling off so strokes do not move the page, and the scroll view's own
 * listeners turn it back on. Confirm runs acceptButtonClicked, which calls takeSignature only when
 * the pad's signed flag is true. takeSignature saves the container as a timestamp-named JPEG, puts
 * the path in the result and finishes.
 */
package com.caldetia.servicemanager

import android.annotation.SuppressLint
import android.graphics.Color
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

@SuppressLint("ClickableViewAccessibility", "InflateParams", "RestrictedApi")
class SurveySignatureActivity : ServiceOrderBase() {

    /**
     * Created in onCreate; its signed flag decides whether confirm saves anything, and the eraser
     * resets it.
     */
    private var mSignature: ServiceOrderSignatureView? = null

    private var mContent: LinearLayout? = null
    private var mView: View? = null
    private var clearButton: Button? = null
    private var cancelButton: Button? = null
    private var confirmButton: Button? = null
    private var relativeLayout: RelativeLayout? = null
    private var emailReceiptLayout: LinearLayout? = null
    private var confirmLayout: RelativeLayout? = null
    private var agree_layout: RelativeLayout? = null
    private var signature_layout: LinearLayout? = null
    /**
     * Intent extras, kept so the field id and display texts can be read; null when the activity
     * starts without extras.
     */
    var bundle: Bundle? = null

    private var stopNumber: TextView? = null
    private var orderTitle: TextView? = null
    private var orderDescription: TextView? = null

    private var eraserImg: ImageView? = null
    private var customerNameLinearLayout: RelativeLayout? = null
    private var customerEmailLinearLayout: RelativeLayout? = null
    var customerNameEditText: EditText? = null
    private lateinit var agreeCheckBox: CheckBox
    private var customer_sign_text: TextView? = null
    private var declarationText: TextView? = null
    private var signature_signhere_img: ImageView? = null
    /**
     * Stays 0 unless the caller passes customFormTemplateFieldId; a positive value makes
     * takeSignature add form-specific extras to the result.
     */
    private var customFormTemplateFieldId = 0

    /**
     * Set by takeSignature from Utils.getFilePath; if it is null, no result is set and the screen
     * stays open.
     */
    private var imageFilePath:String?= null

    private var btnAgree: Button?= null
    private var backButton: ImageButton? = null

    /**
     * lateinit: assigned in onCreate before any listener can use it.
     */
    private lateinit var scrollView: CustomScrollView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.signatureactivity)

        val infoText: TextView = findViewById<TextView>(R.id.infoText)
        infoText.visibility = View.GONE

        this.bundle = intent.extras

        if (this.bundle != null) {
            if (this.bundle!!.containsKey("customFormTemplateFieldId")) {
                this.customFormTemplateFieldId = this.bundle!!.getInt("customFormTemplateFieldId")
            }
        }

        scrollView = findViewById(R.id.scrollViewSignature)
        // Scrolling starts off so the first strokes on the pad are not taken as scroll gestures.
        scrollView.setEnableScrolling(false)

        backButton = findViewById(R.id.backButton)

        this.relativeLayout = findViewById<View>(R.id.surface) as RelativeLayout

        this.customerNameLinearLayout = findViewById<View>(R.id.customerNameLayout) as RelativeLayout
        this.customerEmailLinearLayout = findViewById<View>(R.id.customerEmailLayout) as RelativeLayout
        customerNameEditText = findViewById<View>(R.id.customerNameEditText) as EditText
        agreeCheckBox = findViewById<CheckBox>(R.id.signatureactivity_checkbox)
        this.confirmButton = findViewById<View>(R.id.confirmBtn) as Button
        this.clearButton = findViewById<View>(R.id.clearButton) as Button
        this.declarationText = findViewById<View>(R.id.declarationText) as TextView
        // Name, email, checkbox, clear button and declaration are hidden, so only the pad and
        // confirm/cancel are used.
        this.customerNameLinearLayout!!.visibility = View.GONE
        this.customerEmailLinearLayout!!.visibility = View.GONE
        customerNameEditText?.visibility = View.GONE
        agreeCheckBox.visibility = View.GONE
        this.confirmButton?.setOnClickListener { acceptButtonClicked() }
        clearButton!!.visibility = View.GONE
        declarationText!!.visibility = View.GONE

        this.agree_layout = findViewById<View>(R.id.agree_layout) as RelativeLayout
        this.signature_layout = findViewById<View>(R.id.signature_layout) as LinearLayout
        btnAgree = findViewById<View>(R.id.btnAgree) as Button
        eraserImg = findViewById<View>(R.id.eraser) as ImageView
        // The eraser shows the sign-here hint again and sets signed to false, so confirm reports
        // an empty signature until the user draws again.
        eraserImg?.setOnClickListener {
            signature_signhere_img?.visibility = View.VISIBLE
            mSignature?.signed = false
            mSignature?.doClear()
        }
        // The agreement step is hidden and the signature layout is shown directly.
        this.agree_layout?.visibility = View.GONE
        this.signature_layout?.visibility = View.VISIBLE
        // Found here because the pad's touch listener below uses it with !!.
        this.signature_signhere_img = findViewById<View>(R.id.signature_signhere_img) as ImageView


        // Returning false lets the event go on to normal handling after scrolling is turned back
        // on.
        scrollView.setOnTouchListener { v, event ->
            scrollView.setEnableScrolling(true) // allow scroll
            false // allow touch
        }

        backButton?.setOnClickListener {
            finish()
        }
        scrollView.setOnClickListener {
            scrollView.setEnableScrolling(true) // allow scroll
        }


        this.mContent = findViewById<View>(R.id.linearLayout) as LinearLayout
        mSignature = ServiceOrderSignatureView(this, null)
        // "#00000000" is fully transparent ARGB, so the layout behind the pad shows through while
        // signing.
        mSignature!!.setBackgroundColor(Color.parseColor("#00000000"))
        // Signature view fills the whole container
        mContent!!.addView(
            mSignature,
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )

        mSignature!!.setOnClickListener {
            scrollView.setEnableScrolling(false) // disallow scroll
        }
        // Any touch on the pad hides the sign-here hint and freezes scrolling; returning false
        // lets the view's own touch handling still run.
        mSignature!!.setOnTouchListener { v, event ->
            scrollView.setEnableScrolling(false) // disallow scroll
            signature_signhere_img!!.visibility = View.GONE
            false // allow touch
        }
        // mView is the container, not the pad, so takeSignature saves the whole container.
        mView = mContent

        // The surface and content containers also freeze scrolling, so touches near the pad do not
        // move the page.
        relativeLayout?.setOnTouchListener { v, event ->
            scrollView.setEnableScrolling(false) // disallow scroll
            false // allow touch
        }
        relativeLayout?.setOnClickListener {
            scrollView.setEnableScrolling(false) // disallow scroll
        }


        mContent?.setOnTouchListener { v, event ->
            scrollView.setEnableScrolling(false) // disallow scroll
            false // allow touch
        }

        mContent?.setOnClickListener {
            scrollView.setEnableScrolling(false) // disallow scroll
        }

        this.confirmLayout = findViewById<View>(R.id.confirm_layout) as RelativeLayout
        this.emailReceiptLayout = findViewById<View>(R.id.email_receipt_layout) as LinearLayout

        // Confirm and cancel are shown and the email receipt section is hidden.
        this.confirmLayout!!.visibility = View.VISIBLE
        this.emailReceiptLayout!!.visibility = View.GONE

        this.cancelButton = findViewById<View>(R.id.cancelBtn) as Button
        this.cancelButton!!.setOnClickListener { finish() }

        customer_sign_text = findViewById<View>(R.id.customer_sign_text) as TextView
        // This literal label replaces whatever text the layout gives.
        customer_sign_text!!.text = "Signature"

        this.stopNumber = findViewById<TextView>(R.id.stopNumber)
        this.orderDescription = findViewById<TextView>(R.id.order_description)
        this.orderTitle = findViewById<TextView>(R.id.order_title)

        // The title, description and stop number are filled in when their keys are present, then
        // all three are hidden below in every case.
        if (this.bundle != null) {
            if (this.bundle!!.containsKey("order_title")) {
                if (this.orderTitle != null) {
                    orderTitle?.setText(this.bundle?.getString("order_title"))
                }
            }

            if (this.bundle!!.containsKey("order_description")) {
                if (this.orderDescription != null) {
                    orderDescription?.setText(this.bundle?.getString("order_description"))
                }
            }

            if (this.bundle!!.containsKey("stop_number")) {
                // Prefixing "" makes the int a string, so setText treats it as text and not as a
                // resource id; for example, 7 shows "7".
                if (stopNumber != null) stopNumber?.setText(
                    "" + this.bundle?.getInt("stop_number")
                )
            }
        }
        if (stopNumber != null) {
            stopNumber?.visibility = View.GONE
        }
        if (orderTitle != null) {
            orderTitle?.visibility = View.GONE
        }
        if (orderDescription != null) {
            orderDescription?.visibility = View.GONE
        }
    }



    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()

    }




    /**
     * The one timestamp both names the file and, for form fields, goes into the result; for
     * example, 1234 ms gives "1234.jpeg".
     */
    private fun takeSignature() {
        val timeStamp = System.currentTimeMillis()
        val fileName = "$timeStamp.jpeg"

        this.mView!!.setDrawingCacheEnabled(true)
        // The background is made white before saving so the transparent pad is saved on white,
        // because JPEG has no transparency.
        this.mView!!.setBackgroundColor(Color.WHITE)

        Utils.saveMedia(this, this.mView!!, fileName)

        this.imageFilePath = Utils.getFilePath(this, fileName)

        // If no path comes back, nothing is returned and the activity stays open.
        if (this.imageFilePath != null) {
            val intent = Intent()
            intent.putExtra("signature_path", imageFilePath)
            intent.putExtra("imageIdInDevice", "")
            // Only form fields (id > 0) get the timestamp and field id extras, and set the
            // "fromForms" preference to "signature".
            if (customFormTemplateFieldId > 0) {
                CacheData.getInstance().setStringPreference("fromForms", "signature");
                intent.putExtra("timestamp", timeStamp)
                intent.putExtra("customFormTemplateFieldId", customFormTemplateFieldId)
            }
            // The result code is the constant 200, not RESULT_OK, so the caller must check for
            // 200.
            setResult(SIGNATURE_SET_INTENT, intent)
            finish()
        }
    }





    private fun acceptButtonClicked() {

        // A null pad or signed = false shows the empty-signature error instead of saving.
        if (mSignature != null && mSignature!!.signed) {
            takeSignature()
        } else {
            Utils.showErrorMessage(
                this,getString(R.string.signature_empty),
                getString(R.string.signature_error))
        }
    }

    companion object {
        private const val SIGNATURE_SET_INTENT = 200
    }

}
