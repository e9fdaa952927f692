/*
 * Reports whether a string parses as a JSON array; a JSON object or malformed text yields false.
 */
package com.solrito.cropnutslabsservices;

import org.json.JSONArray;
import org.json.JSONException;

public class Json {
	public boolean isJSONValid(String test) {
	    try {
	        new JSONArray(test);
	    } catch (JSONException ex) {
	        return false;
	    }
	    return true;
	}
}
