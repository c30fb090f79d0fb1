/*
 * Lists the method names the gateway accepts and marks three of them, clientServiceCall,
 * roamApiCall and publishApplication, as using special parameters. That mark can be checked by
 * name or by constant.
 */
package com.allavik.util;

import java.util.HashSet;

/**
 * Finite set of method names for use in the gateway
 */
public enum GatewayMethods
{
	batchSubmit,
	clientServiceCall,
	downloadApplication,
	downloadResource,
	initiateSession,
	publishApplication,
	queryApplications,
	roamApiCall,
	initiateSession2;
	
	/**
	 * Filled once in the static block below and never exposed, so the membership cannot change
	 * after class load.
	 */
	private static final HashSet<GatewayMethods> SPECIAL_PARAM_METHODS;
	
	static {
		SPECIAL_PARAM_METHODS = new HashSet<GatewayMethods>();
		SPECIAL_PARAM_METHODS.add(clientServiceCall);
		SPECIAL_PARAM_METHODS.add(roamApiCall);
		SPECIAL_PARAM_METHODS.add(publishApplication);
	}
	
	public static boolean usesSpecialParameters(String gatewayMethod)
	{
		// valueOf is case-sensitive and throws IllegalArgumentException for an unknown name, or
		// NullPointerException for null, instead of returning false.
		return SPECIAL_PARAM_METHODS.contains(valueOf(GatewayMethods.class, gatewayMethod));
	}
	
	public static boolean usesSpecialParameters(GatewayMethods gatewayMethod)
	{
		// A null argument returns false.
		return SPECIAL_PARAM_METHODS.contains(gatewayMethod);
	}
}
