/*
 * Runs three driver-login network calls as AsyncTasks: requesting a phone OTP, verifying that OTP,
 * and verifying the phone number and route OTP together. Each task starts a progress dialog in
 * onPreExecute and calls RemoteAPI on the background thread. It then reduces the JSON reply to a
 * string based on whether status is 200. On the main thread it stops the dialog and reports to the
 * DriverOtpLoginInterface listener, shows an error alert, or both. Successful verifications store
 * the phone number, and for the combined check the route OTP, in the CacheData singleton.
 */
package com.caldetia.driverotplogin

import android.content.Context
import android.os.AsyncTask
import android.util.Log

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.R
import com.caldetia.servicemanager.Utils
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog

import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no state and only groups the tasks as nested, non-inner classes, so each is built directly
 * as DriverApiCall.TaskName(...).
 */
class DriverApiCall {
    /**
     * Verifies the phone number and route OTP in one request; an AsyncTask instance can be
     * executed only once, so each attempt needs a new task.
     */
    class VerifyPhoneAndOtpTask(
        private val context: Context,
        private val remoteAPI: RemoteAPI,
        private val phoneNumber: String,
        private val otp: String,
        private val listener: DriverOtpLoginInterface,
        private var customProgressDialog: CustomProgressDialog
    ) :
        AsyncTask<Void?, Void?, String>() {

        override fun onPreExecute() {
            super.onPreExecute()
            // The dialog passed to the constructor is replaced here by a fresh one, and
            // onPostExecute stops this same instance.
            customProgressDialog = CustomProgressDialog(context)
            customProgressDialog.start("")
        }

        // Returns the raw server response on success, an empty string otherwise
        override fun doInBackground(vararg params: Void?): String {
            // Stays -1 if the reply cannot be parsed as JSON, so a parse failure ends as a failed
            // result instead of an exception.
            var status = -1
            val result =
                remoteAPI.verifyPhoneAndOtp(
                    phoneNumber,
                    otp
                )
            try {
                val jsonObject = JSONObject(result)
                status = Utils.getJsonInt(jsonObject, "status")
                Utils.getJsonString(jsonObject, "business_code")
                Utils.getJsonString(jsonObject, "message")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // Only status 200 passes the raw response on, and the listener receives it as
            // response. Any other status gives "", which onPostExecute treats as failure.
            return if (status != 200) "" else result
        }

        override fun onPostExecute(response: String) {
            customProgressDialog.stop()
            // Only a success caches the phone number and OTP, and they are set before the listener
            // call, so they are already readable inside onPhoneAndRouteOTPVerification.
            if (response.isNotEmpty()) {
                CacheData.getInstance()
                    .driverOtpLoginPhoneNumber = phoneNumber
                CacheData.getInstance()
                    .driverOtpLoginRouteOtp = otp
                listener.onPhoneAndRouteOTPVerification(response)
            } else {
                // The listener is called in both branches; here it receives the empty string, and
                // the error alert follows.
                listener.onPhoneAndRouteOTPVerification(response)
                Utils.showErrorMessage(
                    context,
                    context.getString(R.string.alert_title),
                    context.getString(R.string.invalid_login)
                )

            }
        }
    }



    /**
     * Verifies the OTP sent to the phone; the request uses the number with country code, while the
     * cache stores the plain number.
     */
    class VerifyPhoneNumberOTP(
        private val context: Context,
        private val remoteAPI: RemoteAPI,
        private val phoneNoWithCountryCode: String,
        private val phoneNumber: String,
        private val phoneOtp: String,
        private val listener: DriverOtpLoginInterface,
        private var customProgressDialog: CustomProgressDialog
    ) :
        AsyncTask<Void?, Void?, String>() {

        override fun onPreExecute() {
            super.onPreExecute()
            customProgressDialog = CustomProgressDialog(context)
            customProgressDialog.start("")
        }

        override fun doInBackground(vararg params: Void?): String {
            var status = -1
            val result =
                remoteAPI.verifyPhoneNumberOtp(
                    phoneNoWithCountryCode,
                    phoneOtp
                )
            try {
                val jsonObject = JSONObject(result)
                // optInt gives 0 for a missing or non-numeric status, which counts as failure just
                // like -1.
                status = jsonObject.optInt("status")
                jsonObject.optString("message")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // Reduces the reply to a fixed token that onPostExecute compares case-insensitively
            // with Success.
            return if (status == 200) "Success" else "Failed"
        }

        override fun onPostExecute(response: String) {
            customProgressDialog.stop()
            if (response.equals("Success", ignoreCase = true)) {
                // The listener runs before the phone number is cached, so CacheData is not yet
                // updated inside onPhoneVerified.
                listener.onPhoneVerified()
                CacheData.getInstance()
                    .driverOtpLoginPhoneNumber = phoneNumber
            } else {
                Utils.showErrorMessage(
                    context,
                    context.getString(R.string.alert_title),
                    context.getString(R.string.invalid_phone_otp)
                )
            }
        }
    }

    /**
     * Asks the server to send an OTP to the phone; the second argument to getPhoneOtp is always
     * false here.
     */
    class GetOtpPhoneNumber(
        private val context: Context,
        private val remoteAPI: RemoteAPI,
        private val phoneNoWithCountryCode: String,
        private val phoneNumber: String,
        private val listener: DriverOtpLoginInterface
    ) :
        AsyncTask<Void?, Void?, String>() {
        /**
         * Assigned in onPreExecute, which AsyncTask runs before onPostExecute, so the lateinit is
         * set by the time stop is called.
         */
        private lateinit var customProgressDialog: CustomProgressDialog


        override fun onPreExecute() {
            super.onPreExecute()
            customProgressDialog = CustomProgressDialog(context)
            customProgressDialog.start("")
        }

        override fun doInBackground(vararg params: Void?): String {
            var status = -1
            val result =
                remoteAPI.getPhoneOtp(
                    phoneNoWithCountryCode,
                    false
                )
            try {
                val jsonObject = JSONObject(result)
                status = Utils.getJsonInt(jsonObject, "status")
                Utils.getJsonString(jsonObject, "message")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // Any status other than 200, including -1 after a parse failure, leads onPostExecute
            // to the error branch, because only Success matches there.
            return if (status == 200) "Success" else "Faled"
        }

        override fun onPostExecute(response: String) {
            // msg only feeds the debug log at the end and repeats the same Success check used
            // below.
            val msg: String = if (response.equals("Success", ignoreCase = true)) {
                "Success"
            } else {
                "Failed"
            }
            customProgressDialog.stop()
            if (response.equals("Success", ignoreCase = true)) {
                listener.onOtpTriggered()
            } else {
                Utils.showErrorMessage(
                    context,
                    context.getString(R.string.alert_title),
                    context.getString(R.string.get_otp_failed)
                )
            }
            Log.d("OTP Sent", msg)
        }
    }
}
