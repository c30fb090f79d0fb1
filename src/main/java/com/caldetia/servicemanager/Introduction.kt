/*
 * Shows the introduction screen, and on devices of at least 5.8 inches it replaces the header logo
 * with a copy scaled to dimension resources. The activation button opens BusinessCodeActivity and
 * closes this screen. A returned result code other than 2 switches to the thank-you panel, and the
 * OK button switches back to the main panels.
 */
package com.caldetia.servicemanager

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

class Introduction : Activity() {

    private var logoImageView : ImageView? = null
    private var textLayout : RelativeLayout? = null
    private var mainLayout : LinearLayout? = null
    private var thankyouLayout : LinearLayout? = null
    private var okButton  : Button? = null
    private var activationButton : Button? = null
    private var getInfoButton : Button? = null
    /**
     * Filled from Utils.deviceInches in onCreate and compared against 5.8 there.
     */
    var doubleresultInches: Double = 0.0
    private var mSourceId = 0
    private var mDstWidth = 0
    private var mDstHeight = 0

    public override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_introduction)

        okButton = findViewById<View>(R.id.okButton) as Button
        textLayout = findViewById<View>(R.id.textLayout) as RelativeLayout
        mainLayout = findViewById<View>(R.id.mainLayout) as LinearLayout
        thankyouLayout = findViewById<View>(R.id.thankyouRelativeLayout) as LinearLayout
        activationButton = findViewById<View>(R.id.activationButton) as Button
        getInfoButton = findViewById<View>(R.id.getInfoButton) as Button
        logoImageView = findViewById<View>(R.id.intro_headerImage) as ImageView
        doubleresultInches = Utils.deviceInches(this)
        mSourceId = R.drawable.dt_logo_new_large

        // For example, a device measured at 6.1 inches gets the scaled logo, while one at 5.5
        // keeps the image set by the layout.
        if (doubleresultInches >= 5.8) {
            mDstWidth = getResources().getDimensionPixelSize(R.dimen.destination_width)
            mDstHeight = getResources().getDimensionPixelSize(R.dimen.destination_height)

            // The full resource is decoded, scaled to the fixed pixel size, and the source is
            // recycled because only the scaled copy is shown.
            val source = BitmapFactory.decodeResource(getResources(), mSourceId)
            val bitamp = Bitmap.createScaledBitmap(source, mDstWidth, mDstHeight, true)
            source.recycle()
            logoImageView?.setImageBitmap(bitamp)

        }

        activationButton?.setOnClickListener { activationButtonClicked() }
        getInfoButton?.setOnClickListener { getInfoButtonClicked() }

        okButton?.setOnClickListener { okButton() }

    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()

    }

    /**
     * On activation button click.
     */
    private fun activationButtonClicked() {
        // Show new activation screen to user.
        val intent = Intent().setClass(this, BusinessCodeActivity::class.java)
        // Started with request code 1, and this activity finishes immediately afterwards.
        startActivityForResult(intent, 1)

        finish()
    }

    /**
     * On "get info" -button click.
     */
    private fun getInfoButtonClicked() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any code but 2, including RESULT_OK (-1) and RESULT_CANCELED (0), shows the thank-you
        // panel and hides the other two.
        if (resultCode != 2) {
            thankyouLayout?.setVisibility(View.VISIBLE)
            textLayout?.setVisibility(View.GONE)
            mainLayout?.setVisibility(View.GONE)
        }
    }

    private fun okButton() {

        // Reverses the three visibility changes made in onActivityResult.
        thankyouLayout?.setVisibility(View.GONE)
        textLayout?.setVisibility(View.VISIBLE)
        mainLayout?.setVisibility(View.VISIBLE)
    }

}
