// Stand-in for the Titanium SDK class, which no registry serves: only the members this module calls.
package org.appcelerator.kroll;

/** An object that JavaScript sees; Titanium hands it the dictionary it was created with. */
public class KrollProxy {

	protected final KrollDict properties = new KrollDict();

	public void handleCreationDict(KrollDict dict) {
		if (dict != null) {
			properties.putAll(dict);
		}
	}

	public String getApiName() {
		return getClass().getName();
	}
}
