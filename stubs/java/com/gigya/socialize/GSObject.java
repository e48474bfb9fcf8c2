/*
 * Stand-in for Gigya's data object, which no registry serves: named string values.
 */
package com.gigya.socialize;

import java.util.HashMap;
import java.util.Map;

public class GSObject {

	protected final Map<String, String> values = new HashMap<String, String>();

	public void put(String key, String value) {
		values.put(key, value);
	}

	public String getString(String key) {
		return values.get(key);
	}
}
