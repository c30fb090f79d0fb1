/*
 * Wraps an AlertDialog that holds one EditText for a six-character phone OTP. The constructor
 * inflates the layout and builds the dialog once. show clears the field, wires the buttons and
 * forces the soft keyboard open. The OK handler passes the entered code to the listener's
 * setPhoneOtp. setOTP fills the field from outside, and dismiss closes the dialog.
 */
package com.caldetia.driverotplogin

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.Toast

import com.caldetia.servicemanager.R

public class DriverOtpVerificationDialog(context: Context?) {
    private val alertDialog: AlertDialog
    /**
     * Public so callers can read or fill the entered code; show clears it each time.
     */
    val editText: EditText

    init {
        //Inflate the dialog view
        val view = LayoutInflater.from(context).inflate(R.layout.vel_dialog_otp, null, false)

        editText = view.findViewById<View>(R.id.editOtpDialog) as EditText

        alertDialog = AlertDialog.Builder(context)
            .setTitle(R.string.otp_verification_dialog_title)
            .setMessage(R.string.otp_verification_dialog_message)
            .setView(view)
            .setPositiveButton(android.R.string.ok, null)
            .setNegativeButton(android.R.string.cancel, null)
            .create()
        alertDialog.setCanceledOnTouchOutside(false)
    }

    fun show(context: Context, listener: DriverOtpLoginInterface) {
        // Clear text
        editText.setText("")
        val dialog = this
        // The buttons exist only once the dialog is shown, so they are wired here; replacing the
        // OK click listener also stops AlertDialog's automatic dismiss.
        alertDialog.setOnShowListener { shownDialog ->
            val dlg = shownDialog as AlertDialog
            val positiveButton = dlg.getButton(AlertDialog.BUTTON_POSITIVE)
            positiveButton.setOnClickListener {
                val otp = dialog.editText.text.toString()
                // Any other length, e.g. 12345 with 5 characters, shows a toast and keeps the
                // dialog open; no digit check is made.
                if (otp.length != 6) {
                    Toast.makeText(
                        context,
                        context.getString(R.string.error_otp_invalid_otp_length),
                        Toast.LENGTH_SHORT
                    ).show()
                    return@setOnClickListener
                }
                listener.setPhoneOtp(otp)
                (shownDialog as AlertDialog).dismiss()
            }
            val negative = dlg.getButton(AlertDialog.BUTTON_NEGATIVE)
            negative.setOnClickListener { (shownDialog as AlertDialog).dismiss() }
            // With Cancel hidden and cancelling disabled below, the dialog closes only through a
            // valid OK or dismiss().
            negative.visibility = View.GONE
        }

        editText.requestFocus()
        // Show keyboard
        alertDialog.window?.clearFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )
        alertDialog.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        )
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.setCancelable(false)
        alertDialog.show()
    }

    fun setOTP(otp: String) {
        // Only fills the field; nothing is submitted until OK is pressed.
        editText.setText(otp)
    }

    fun dismiss() {
        alertDialog.dismiss()
    }
}
