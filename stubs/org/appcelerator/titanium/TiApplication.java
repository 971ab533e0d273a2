// Stand-in for the Titanium SDK class, which no registry serves: only the members this module calls.
package org.appcelerator.titanium;

import android.app.Application;

/** The application of a Titanium app. */
public class TiApplication extends Application {

	private static TiApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/** The running application. */
	public static TiApplication getInstance() {
		return instance;
	}
}
