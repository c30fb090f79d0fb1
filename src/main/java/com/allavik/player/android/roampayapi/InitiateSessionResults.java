/*
 * Carries the outcome of a session start: user name, email, error text and five flags. The second
 * constructor turns each flag from text into a boolean. The setters are protected, so after
 * construction only classes in this package and subclasses can change values.
 */
package com.allavik.player.android.roampayapi;

/**
 * Simple class to hold the results object when processing an initiateSession call
 *
 */

 public class InitiateSessionResults
 {
 	private String RoamPayUserName;
 	private String userEmail;
 	private String error;
 	private boolean success = false;
 	private boolean isBoarded = false;
 	private boolean forceChangePassword = false;
 	private boolean getAcceptedTermsAndConditions = false;
 	private boolean confirmPaymentInfo = false;
 	
 	/**
 	 * Every string starts empty rather than null and every flag false, so no getter returns null
 	 * for an object built here.
 	 */
 	public InitiateSessionResults() {
 		/* Default Constructor */
 		RoamPayUserName = "";
 		this.userEmail = "";
 		this.error = "";
 		this.success = false;
 		this.isBoarded = false;
 		this.forceChangePassword = false;
 		this.getAcceptedTermsAndConditions = false;
 		this.confirmPaymentInfo = false;
 	}
 	
 	/**
 	 * The strings are stored as passed, so they may be null. Each flag string goes through
 	 * parseStringToBool, e.g. "true" gives true while "True", "1" or null give false.
 	 */
 	public InitiateSessionResults(String RoamPayUserName, String userEmail,
 			String successString, String isBoardedString, String forceChangePasswordString, 
 			String getAcceptedTandCString, String confirmPaymentInfoString, String error)
 	{
 		this.success = false;
 		this.isBoarded = false;
 		this.forceChangePassword = false;
 		this.getAcceptedTermsAndConditions = false;
 		this.confirmPaymentInfo = false;
 		
 		
 		this.userEmail = userEmail;
 		this.RoamPayUserName = RoamPayUserName;
 		this.error = error;
 		
 		success = parseStringToBool(successString);
 		isBoarded = parseStringToBool(isBoardedString);
 		forceChangePassword = parseStringToBool(forceChangePasswordString);
 		getAcceptedTermsAndConditions = parseStringToBool(getAcceptedTandCString);
 		confirmPaymentInfo = parseStringToBool(confirmPaymentInfoString);

 	}
 	
 	/**
 	 * Only an exact, case-sensitive match of "true" yields true; the null check comes first, so
 	 * null input gives false instead of an exception.
 	 */
 	private boolean parseStringToBool(String input)
 	{
 		return ((input != null) && input.equals("true")) ? true : false;
 	}
 	
 	public String getRoamPayUserName() {
		return RoamPayUserName;
	}
 	
	protected void setRoamPayUserName(String RoamPayUserName) {
		this.RoamPayUserName = RoamPayUserName;
	}
	
	public String getUserEmail() {
		return userEmail;
	}
	
	protected void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}
	
	public String getError() {
		return error;
	}
	
	protected void setError(String error) {
		this.error = error;
	}
	
	public boolean isSuccess() {
		return success;
	}
	
	protected void setSuccess(boolean success) {
		this.success = success;
	}
	
	public boolean isBoarded() {
		return isBoarded;
	}
	
	protected void setBoarded(boolean isBoarded) {
		this.isBoarded = isBoarded;
	}
	
	public boolean isForceChangePassword() {
		return forceChangePassword;
	}
	
	protected void setForceChangePassword(boolean forceChangePassword) {
		this.forceChangePassword = forceChangePassword;
	}
	
	public boolean isGetAcceptedTermsAndConiditions() {
		return getAcceptedTermsAndConditions;
	}
	
	protected void setGetAcceptedTermsAndConiditions(
			boolean getAcceptedTermsAndConditions) {
		this.getAcceptedTermsAndConditions = getAcceptedTermsAndConditions;
	}
	
	public boolean isConfirmPaymentInfo() {
		return confirmPaymentInfo;
	}
	
	protected void setConfirmPaymentInfo(boolean confirmPaymentInfo) {
		this.confirmPaymentInfo = confirmPaymentInfo;
	}
 }
