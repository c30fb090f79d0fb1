package com.allavik.util;

/**
 * RoamAPI methods, sent by name as "roamApiName" and read back from the responses.
 */
public enum RoamApiCallMethods {
	initiateRoamPaySession,
	submitCcPayment,
	submitCashSale,
	submitVoidSale,
	submitRefundSale
}
