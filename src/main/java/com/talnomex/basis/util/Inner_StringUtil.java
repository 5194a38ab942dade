/*
 * Replaces each non-overlapping match from left to right: it copies the text before a match and
 * then sTo, and it resumes the search just past the match, so text that sTo inserts is never
 * searched again.
 */
package com.talnomex.basis.util;

public class Inner_StringUtil
{
	/**
	 * Replaces every occurrence of sFrom in str with sTo.
	 */
	public static String replaceString(String str, String sFrom, String sTo)
	{
		StringBuffer sbResult = new StringBuffer();
		int index = 0;
		int iFound;
		
		while ((iFound = str.indexOf(sFrom, index)) != -1)
		{
			sbResult.append(str.substring(index, iFound)).append(sTo);
			index = iFound + sFrom.length();
		}
		
		return sbResult.append(str.substring(index)).toString();
	}
}
