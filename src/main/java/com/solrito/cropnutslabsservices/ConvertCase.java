/*
 * Static text helpers: word capitalisation, an email pattern check and a number check.
 */
package com.solrito.cropnutslabsservices;

import android.util.Patterns;

public class ConvertCase {

	// Upper-cases the first letter of each word and lower-cases the rest.
	public static String initCap(String text) {
		StringBuilder sb = new StringBuilder();
		boolean start = true;
		for (char c : text.toCharArray()) {
			sb.append(start ? Character.toUpperCase(c) : Character.toLowerCase(c));
			// A letter is capitalised only when it follows whitespace, or is first: "hELLO  wORLD"
			// becomes "Hello  World", and "o'neil" becomes "O'neil".
			start = Character.isWhitespace(c);
		}
		return sb.toString();
	}

	public static boolean validateEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static boolean isNumeric(String value) {
		try {
			// Whatever Double.parseDouble accepts counts as numeric, so "1e3", "-0.5" and "NaN"
			// give true and "" gives false; a null value throws NullPointerException, which this
			// catch does not handle.
			Double.parseDouble(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
