/*
 * Wraps an AlertDialog that asks for a six-character code; it is built once in init from the
 * vel_dialog_otp layout and reused through show and dismiss. show clears the field, sets up the
 * button handlers, forces the soft keyboard open and displays the dialog. OK passes the text to
 * the listener only when it is exactly six characters long; otherwise it shows a toast and leaves
 * the dialog open.
 */
package com.caldetia.velocity

import android.app.AlertDialog
import android.content.Context
import android.widget.EditText
import android.widget.Toast
import android.view.LayoutInflater
import android.view.WindowManager

import com.caldetia.servicemanager.R

class LoadOtpVerificationDialog(context: Context?) {
    interface Listener {
        fun onOkClick(otp: String)
    }

    private val alertDialog: AlertDialog
    val editText: EditText

    fun show(context: Context?, listener: Listener) {
        editText.setText("")
        // The handlers go in the show listener because getButton returns the buttons only once the
        // dialog exists. Setting the click listener on the button itself replaces the default
        // handler, so invalid input does not close the dialog.
        alertDialog.setOnShowListener { dialog ->
            val d = dialog as AlertDialog
            d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val otp = editText.text.toString()
                if (otp.length != 6) {
                    Toast.makeText(context,
                            context?.getString(R.string.error_otp_invalid_otp_length),
                            Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                listener.onOkClick(otp)
                dialog.dismiss()
            }
            d.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener { dialog.dismiss() }
        }
        editText.requestFocus()
        // Clearing these flags lets the keyboard appear for the EditText inside the dialog.
        alertDialog.window?.clearFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                        or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        alertDialog.window?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        alertDialog.show()
    }

    fun dismiss() {
        alertDialog.dismiss()
    }

    init {
        val layout = LayoutInflater.from(context).inflate(R.layout.vel_dialog_otp, null, false)
        editText = layout.findViewById(R.id.editOtpDialog)
        alertDialog = AlertDialog.Builder(context)
                .setTitle(R.string.otp_verification_dialog_title)
                .setMessage(R.string.otp_verification_dialog_message)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create()
        alertDialog.setCanceledOnTouchOutside(false)
    }
}
