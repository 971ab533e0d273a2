/*
 * Reads a JSON file of access points and calls, sets the access points as the scan results of
 * Robolectric's WifiManager, then runs addNetwork and createWifiConfiguration on each listed
 * dictionary and prints each result. The module must be built first, because its constructor fills
 * the static WifimanagerModule.wifiManager that the scan results, the calls and the final listing
 * all use.
 */
package ti.wifimanager;

import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.appcelerator.kroll.KrollDict;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowScanResult;

/**
 * The start: does Titanium's part for the JSON file named by -Dinput, under Robolectric, whose
 * WifiManager stands in for the device.
 */
@RunWith(RobolectricTestRunner.class)
public class WifimanagerExample {

	@Test
	public void run() throws Exception {
		// The path comes from the input system property and the file is read whole as one JSON
		// object; without the property Paths.get receives null and throws.
		JSONObject input = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("input")))));

		// Titanium loads the module, which takes the WifiManager.
		WifimanagerModule module = new WifimanagerModule();

		List<ScanResult> inRange = new ArrayList<>();
		JSONArray accessPoints = input.getJSONArray("accessPoints");
		for (int i = 0; i < accessPoints.length(); i++) {
			JSONObject ap = accessPoints.getJSONObject(i);
			// Only ssid, bssid and capabilities come from the file, while level and frequency are
			// fixed; capabilities is the text that Utils.getScanResultSecurity reads a security
			// from.
			inRange.add(ShadowScanResult.newInstance(ap.getString("ssid"), ap.getString("bssid"), ap.getString("capabilities"), -50, 2437));
		}
		shadowOf(WifimanagerModule.wifiManager).setScanResults(inRange);

		// Both call lists may be absent: optJSONArray then gives null and the loop condition runs
		// no iterations.
		JSONArray adds = input.optJSONArray("addNetwork");
		for (int i = 0; adds != null && i < adds.length(); i++) {
			KrollDict kd = toDict(adds.getJSONObject(i));
			System.out.println("addNetwork(" + adds.getJSONObject(i) + ") = " + module.addNetwork(kd));
		}

		JSONArray creations = input.optJSONArray("createWifiConfiguration");
		for (int i = 0; creations != null && i < creations.length(); i++) {
			// A new proxy for each dictionary, so no properties carry over from one entry to the
			// next.
			WifiConfigurationProxy proxy = new WifiConfigurationProxy();
			proxy.handleCreationDict(toDict(creations.getJSONObject(i)));
			System.out.println("createWifiConfiguration(" + creations.getJSONObject(i) + ") = " + describe(proxy.getConfiguration()));
		}

		System.out.println("networks held by WifiManager:");
		for (WifiConfiguration network : WifimanagerModule.wifiManager.getConfiguredNetworks()) {
			System.out.println("  " + network.networkId + ": " + describe(network));
		}
		System.out.println("saved: " + shadowOf(WifimanagerModule.wifiManager).wasConfigurationSaved());
	}

	/**
	 * Copies each top-level value as it is, so nested objects stay JSONObject or JSONArray, and a
	 * JSON null arrives as JSONObject.NULL rather than Java null.
	 */
	private static KrollDict toDict(JSONObject json) throws Exception {
		KrollDict kd = new KrollDict();
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			kd.put(key, json.get(key));
		}
		return kd;
	}

	private static String describe(WifiConfiguration wc) {
		// Reports only whether a pre-shared key is present, never its value.
		return "SSID=" + wc.SSID + " BSSID=" + wc.BSSID + " priority=" + wc.priority + " preSharedKey " + (wc.preSharedKey == null ? "unset" : "set");
	}
}
