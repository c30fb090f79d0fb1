/*
 * Receives incoming SMS broadcasts and reads the body of the first PDU. If the body is long
 * enough, it forwards six characters from a fixed offset as the phone OTP to the listener held in
 * the companion object.
 */
package com.caldetia.driverotplogin

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.telephony.SmsMessage
import android.util.Log

class SmsBroadcastReceiver : BroadcastReceiver() {

    companion object {
        private val TAG = SmsBroadcastReceiver::class.java.simpleName
        /**
         * Static listener assigned from outside; while it is null, extracted OTPs are dropped.
         */
        public var otpReceiveInterface: DriverOtpLoginInterface? = null
    }

    override fun onReceive(context: Context, intent: Intent) {
        Log.d(TAG, "onReceive: ");
        checkData(intent.extras)
    }

    fun checkData(data: Bundle?) {
        val pdus: Array<*>? = data?.get("pdus") as? Array<*>
        if (pdus != null && pdus.size > 0) {
            val pdu = pdus[0] as? ByteArray ?: return
            val smsMsg = SmsMessage.createFromPdu(pdu) ?: return
            val body = smsMsg.messageBody ?: return
            // The OTP spans indexes 32 to 37, so a body shorter than 38 characters is ignored.
            if (body.length < 38) {
                return
            }

            /*TAKE THE 6 CHARACTERS AT A FIXED POSITION AS THE OTP*/
            val otp = body.substring(32, 38)
            otpReceiveInterface?.onPhoneOtpReceived(otp)
        }
    }
}
