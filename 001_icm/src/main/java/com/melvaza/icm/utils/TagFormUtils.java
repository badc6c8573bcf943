/*
 * Escapes and unescapes strings for HTML form values and for JavaScript string literals, using
 * pairs of lookup tables that match by index. Each escape method replaces a table character with
 * the string at the same index, and each unescape method reverses this by matching those strings
 * at the current position. A null input gives an empty string.
 */
package com.melvaza.icm.utils;

public class TagFormUtils
{
	/**
	 * tovalues and value pair by index, with character j escaping to string j, so both must keep
	 * the same length and order.
	 */
	private static char[] tovalues = {
		'<',
		'>',
		'"',
		'&' };
	private static String[] value = {
		"&lt;",
		"&gt;",
		"&quot;",
		"&amp;" };
	/**
	 * javascriptvalues and javascriptValues pair by index the same way.
	 */
	private static char[] javascriptvalues = {
		'\\',
		'\''};
	private static String[] javascriptValues = {
		"\\\\",
		"\\'" };

	public static String escapeFormValues(String val)
	{
		if (val == null)
			return "";
		StringBuffer output = new StringBuffer();
		for (int index = 0; index < val.length(); index++)
		{
			int j;
			for (j = 0; j < tovalues.length; j++)
			{
				if (tovalues[j] == val.charAt(index))
				{
					output.append(value[j]);
					break;
				}
			}
			// When j reaches tovalues.length, the inner loop ended without a break, so no table
			// character matched and the character is copied unchanged.
			if (j >= tovalues.length)
			{
				output.append(val.charAt(index));
			}
		}
		return output.toString();
	}

	public static String unescapeFormValues(String val)
	{
		if (val == null)
			return "";
		StringBuffer output = new StringBuffer();
		for (int index = 0; index < val.length();)
		{
			if (val.charAt(index) == '&')
			{
				String subString = val.substring(index);
				boolean matched = false;
				for (int j = 0; j < value.length; j++)
				{
					// For example, "&lt;b" matches "&lt;" at the start of the substring, so '<' is
					// appended and index moves on by four. An '&' that starts no entry, as in
					// "&x", is copied as it is.
					if (subString.indexOf(value[j]) == 0)
					{
						output.append(tovalues[j]);
						index += value[j].length();
						matched = true;
						break;
					}
				}
				if (!matched)
					output.append(val.charAt(index++));
			}
			else
				output.append(val.charAt(index++));
		}
		return output.toString();
	}

	public static String escapeJavascriptValues(String val)
		{
		if (val == null)
			return "";
		StringBuffer output = new StringBuffer();
		for (int index = 0; index < val.length(); index++)
		{
			int j;
			for (j = 0; j < javascriptvalues.length; j++)
			{
				if (javascriptvalues[j] == val.charAt(index))
				{
					output.append(javascriptValues[j]);
					break;
				}
			}
			if (j >= javascriptvalues.length)
			{
				output.append(val.charAt(index));
			}
		}
		return output.toString();
	}

	public static String unescapeJavascriptValues(String val)
	{
		if (val == null)
			return "";
		StringBuffer output = new StringBuffer();
		for (int index = 0; index < val.length();)
		{
			if (val.charAt(index) == '\\')
			{
				String subString = val.substring(index);
				boolean matched = false;
				for (int j = 0; j < javascriptValues.length; j++)
				{
					// For example, a backslash followed by a quote matches entry 1 and gives a
					// single quote, while a backslash before any other character is kept.
					if (subString.indexOf(javascriptValues[j]) == 0)
					{
						output.append(javascriptvalues[j]);
						index += javascriptValues[j].length();
						matched = true;
						break;
					}
				}
				if (!matched)
					output.append(val.charAt(index++));
			}
			else
				output.append(val.charAt(index++));
		}
		return output.toString();
	}
}
