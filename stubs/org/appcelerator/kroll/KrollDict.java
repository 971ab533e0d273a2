// Stand-in for the Titanium SDK class, which no registry serves: only the members this module calls.
package org.appcelerator.kroll;

import java.util.HashMap;

/** The JavaScript dictionary handed to a module method or a proxy's creation. */
public class KrollDict extends HashMap<String, Object> {

	public boolean containsKeyAndNotNull(String key) {
		return get(key) != null;
	}

	public String getString(String key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String key) {
		Object value = get(key);
		return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
	}

	public int getInt(String key) {
		Object value = get(key);
		return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value));
	}
}
