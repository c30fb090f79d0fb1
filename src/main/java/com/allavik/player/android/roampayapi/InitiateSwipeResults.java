/*
 * Holds the data read from one card swipe. success is true only for objects built by the
 * seven-argument constructor; the no-argument constructor leaves every string empty and success
 * false.
 */
package com.allavik.player.android.roampayapi;

/**
 * Simple class to hold the results object when processing an initiateSwipe call
 *
 */
public class InitiateSwipeResults {

	String track1 = "";
	String encTrack1 = "";
	String track2 = "";
	String encTrack2 = "";
	
	String accountNum = "";
	String firstName = "";
	String lastName = "";
	String customerName = "";
	String expYear = "";
	String expMonth = "";
	String ksn = "";
	String errorMsg = "";
	
	Boolean success = false;
	
	InitiateSwipeResults()
	{
		/* Default Constructor. Do Nothing */
	}
	
	/**
	 * accountNum is the last four digits behind twelve asterisks, e.g. "1234" gives
	 * "************1234". expDate is split at index 2, e.g. "2512" gives expYear "25" and expMonth
	 * "12"; a null or shorter expDate throws. track2, encTrack2, customerName and errorMsg stay
	 * empty.
	 */
	InitiateSwipeResults(String encTrack1, String ksn, String track1, String lastFourOfAccount, 
			String firstName, String expDate, String lastName )
	{
		this.encTrack1 = encTrack1;
		this.ksn = ksn;
		this.firstName = firstName;
		this.lastName = lastName;
		this.track1 = track1;
		this.accountNum = "************" + lastFourOfAccount;
		this.success = true;
		expYear = expDate.substring(0,2);
		expMonth = expDate.substring(2);
	}
	
	/**
	 * Swaps the two halves: the first two characters are taken as the month and the rest as the
	 * year, e.g. "1225" returns "2512".
	 */
	protected String parseExpDateFromSwiper(String rawExpDate)
	{
		String month = rawExpDate.substring(0,2);
		String year = rawExpDate.substring(2);
		return year + month;
	}
	
	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getTrack1() {
		return track1;
	}

	public String getEncTrack1() {
		return encTrack1;
	}

	public String getTrack2() {
		return track2;
	}

	public String getEncTrack2() {
		return encTrack2;
	}

	public String getAccountNum() {
		return accountNum;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getExpYear() {
		return expYear;
	}

	public String getExpMonth() {
		return expMonth;
	}

	public String getKsn() {
		return ksn;
	}

	public Boolean getSuccess() {
		return success;
	}
			
}
