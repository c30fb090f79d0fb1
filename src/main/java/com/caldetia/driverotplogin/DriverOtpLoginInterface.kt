/*
 * Callbacks through which the OTP network tasks, the OTP dialog and the SMS receiver report
 * results to one implementer.
 */
package com.caldetia.driverotplogin

interface DriverOtpLoginInterface {
    fun onPhoneAndRouteOTPVerification(response: String)
    fun setPhoneOtp(otp: String)
    fun setRouteOtp(otp: String)
    fun onPhoneVerified()
    fun onOtpTriggered()
    fun onOtpTimeout()
    fun onPhoneNumberNotFound()
    fun onRouteOtpReceived(otp: String)
    fun onPhoneOtpReceived(otp: String)
}
