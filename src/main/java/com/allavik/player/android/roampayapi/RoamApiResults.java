/*
 * Mutable holder for one call's outcome. String fields start empty, success starts false and
 * isSessionValid starts true. The fields are package-private, so same-package code can set them
 * directly as well as through the setters. getResults flattens everything into one pipe-separated
 * text line.
 */
package com.allavik.player.android.roampayapi;

public class RoamApiResults {
  String clerkDisplay = ""; 
  String transactionId = ""; 
  String transactionDatetime = "";
  String amountUSD = ""; 
  String customerName = ""; 
  String error = ""; 
  String authCode = ""; 
  boolean success = false; 
  boolean isSessionValid= true; 
	
  public boolean isSessionValid() {
    return isSessionValid;
  }
  
  public void setSessionValid(boolean isSessionValid) {
    this.isSessionValid = isSessionValid;
  }
  public boolean getSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public String getClerkDisplay() {
		return clerkDisplay;
	}
	public void setClerkDisplay(String clerkDisplay) {
		this.clerkDisplay = clerkDisplay;
	}
	public String getTransactionId() {
		return transactionId;
	}
	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
	public String getTransactionDatetime() {
		return transactionDatetime;
	}
	public void setTransactionDatetime(String transactionDatetime) {
		this.transactionDatetime = transactionDatetime;
	}
	public String getAmountUSD() {
		return amountUSD;
	}
	public void setAmountUSD(String amountUSD) {
		this.amountUSD = amountUSD;
	}
	public String getCustomerName() {
		return customerName;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
	public String getAuthCode() {
		return authCode;
	}
	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}
	
	/**
	 * For defaults this gives
	 * "success=false|clerkDisplay=|transactionId=|transactionDatetime=|amountUSD=|customerName=|error=|authCode=|isSessionValid=true".
	 * A null string field makes String.concat throw NullPointerException.
	 */
	public String getResults() {
	  return "".concat("success=")
	           .concat(success ? "true" : "false")
	           .concat("|clerkDisplay=").concat(clerkDisplay)
	           .concat("|transactionId=").concat(transactionId)
	           .concat("|transactionDatetime=").concat(transactionDatetime)
	           .concat("|amountUSD=").concat(amountUSD)
	           .concat("|customerName=").concat(customerName)
	           .concat("|error=").concat(error)
	           .concat("|authCode=").concat(authCode)
	           .concat("|isSessionValid=").concat(isSessionValid ? "true" : "false");
	}
}
