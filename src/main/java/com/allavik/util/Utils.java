/*
 * Static helpers that cut substrings out of XML-like text by marker strings, test number strings
 * and round doubles to text. Markers are found by their first occurrence, and the extractors
 * return "" rather than null for null or empty input or a missing marker.
 */
package com.allavik.util;

import java.math.BigDecimal;

public class Utils {
	
	public static String getNode(final String xml, final String startMarker, final String endMarker)
	{
		String node = "";
		
		if(xml != null && !xml.equals(""))
		{
			final int startPos = xml.indexOf(startMarker);
			// The end marker is searched from the start of the string, not after the start marker.
			// If it comes first, substring throws. "<a>1</a>" with "<a>" and "</a>" gives "1".
			final int endPos = xml.indexOf(endMarker);
			
			if(startPos >= 0 && endPos >= 0)
				node = xml.substring(startPos + startMarker.length(), endPos);
		}
		
		return node;
	}
	
	public static String getNodeBeforeTag(final String xml, final String startMarker)
	{
		String node = "";
		
		if(xml != null && !xml.equals(""))
		{
			final int startPos = xml.indexOf(startMarker);
			
			if(startPos >= 0 && startPos < xml.length())
				node = xml.substring(0, startPos);
		}
		
		return node;
	}
	
	public static String getNodeAfterTag(final String xml, final String startMarker)
	{
		String node = "";
		
		if(xml != null && !xml.equals(""))
		{
			int startPos = xml.indexOf(startMarker);
			
			// startPos is moved past the marker inside the condition, so a marker that ends the
			// string yields "": "ab" with "b" gives "".
			if(startPos >= 0 && (startPos += startMarker.length()) < xml.length())
				node = xml.substring(startPos);
		}
		
		return node;
	}
	
	public static boolean isNumeric(final String str)
	{
		boolean isNum = false;
		
		if(str == null || str.equals(""))
			return isNum;
		
		try
		{
			// Accepts only what Integer.parseInt does, an optional sign and digits within int
			// range, so "1.5" and "2147483648" return false.
			Integer.parseInt(str);
			isNum = true;
		}
		catch (Exception e) 
		{
			
		}
		return isNum;
	}
	
	public static boolean isNegativeNbr(final String str)
	{
		if(str == null || str.equals(""))
			return false;
		
		// Only the leading character is checked, so "-abc" returns true.
		if(str.indexOf("-") == 0)
			return true;
		
		return false;
	}
	
	public static String round(double value, int precision) 
	{
		// new BigDecimal(double) keeps the exact binary value, so round(2.675, 2) gives "2.67",
		// because 2.675 is stored slightly below that value.
		return new BigDecimal(value).setScale(precision, BigDecimal.ROUND_HALF_UP).toString();
	}
}
