/*
 * Checked exception that can carry, beside its message, a backtrace as an array of strings kept
 * apart from the Java stack trace.
 */
package com.allavik.util;

public class RoamException extends Exception 
{

	private static final long serialVersionUID = -7567381788922068907L;
	private String[] backtrace;
	
	public RoamException() 
	{
		super();
	}
	
	public RoamException(final String message) 
	{
		super(message);
	}
	
	public RoamException(final String message, final String[] backtrace)
	{
		this(message);
		this.backtrace = backtrace;
	}
	
	public String[] getStringStackTrace()
	{
		// Null unless the two-argument constructor was used.
		return backtrace;
	}
}
