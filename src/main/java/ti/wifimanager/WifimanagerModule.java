/*
 * Titanium module that fetches the system WifiManager in its constructor and passes addNetwork
 * dictionaries to WifiConfigurationHandler, returning its result unchanged.
 */
package ti.wifimanager;

import android.content.Context;
import android.net.wifi.WifiManager;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.titanium.TiApplication;

/**
 * The module Titanium loads as Wifimanager. It takes the WifiManager that
 * WifiConfigurationHandler and WifiConfigurationProxy read.
 */
@Kroll.module(name = "Wifimanager", id = "ti.wifimanager")
public class WifimanagerModule extends KrollModule {

	/**
	 * Static and shared by every class in the package; each new module overwrites it, and it stays
	 * null until the first module is built.
	 */
	public static WifiManager wifiManager;

	public WifimanagerModule() {
		super();
		// Needs TiApplication.getInstance() to return the running application already.
		wifiManager = (WifiManager) TiApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** Returns the network id, or -2 when the dictionary is refused. */
	@Kroll.method
	public int addNetwork(KrollDict kd) {
		return WifiConfigurationHandler.addNetwork(kd);
	}
}
