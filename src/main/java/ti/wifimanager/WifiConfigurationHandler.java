/*
 * Builds an Android WifiConfiguration from a Titanium KrollDict and registers it with the system
 * WifiManager. addNetwork resets the static fields, asks for wifi to be turned on, reads and
 * checks bssid, security, ssid, persist and the password keys, then hands off to
 * createWifiConfigurationAndAdd. That method fills a missing security from the latest scan results
 * and maps it to a numeric code. It then configures WEP, EAP, Open or PSK on the shared
 * wifiConfig. Both methods work only through the static fields, so values set by one call stay in
 * place until the next addNetwork resets them.
 */
package ti.wifimanager;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;

import java.util.Arrays;
import java.util.List;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.common.Log;

/**
 * Static helper that turns a Titanium argument dictionary into a WifiConfiguration and adds it
 * through WifimanagerModule.wifiManager. Each addNetwork call clears the static fields and starts a
 * new configuration, so a value from an earlier call never reaches the next one.
 */
public class WifiConfigurationHandler {

	/**
	 * Log tag, the same one WifiConfigurationProxy uses.
	 */
	private static final String LCAT = "TiWifi";
	/**
	 * Copied from WifimanagerModule.wifiManager at the start of each addNetwork call; the PSK path
	 * uses it to add and save the network.
	 */
	private static WifiManager wifi;

	private static String bssid;
	private static String password;
	private static String security;
	private static String name; // only for EAP
	private static String ssid;

	/**
	 * Replaced by a new instance at the start of every addNetwork call.
	 */
	private static WifiConfiguration wifiConfig = new WifiConfiguration();

	/**
	 * Reset to true on every addNetwork call; when true, a PSK add that returns an id above -1 is
	 * followed by saveConfiguration.
	 */
	private static boolean persist = true; // default behavior

	/**
	 * Accepted security names. A value that passes Utils.isValidSecurity but is not one of these
	 * exact strings is set to null, so it is looked up from scan results instead.
	 */
	private static String[] securities = { "PSK", "WEP", "EAP", "Open" };

	/**
	 * When true, the PSK path clears every auth, cipher, protocol and key-management bit and sets
	 * an explicit WPA/RSN, TKIP/CCMP, WPA_PSK set before adding.
	 */
	private static boolean VERBOSE = false;

	/**
	 * Returns the id from WifiManager.addNetwork, or -2 when neither bssid nor ssid is known, the
	 * PSK is missing or under 8 characters, or security is not PSK. Only the PSK path calls
	 * addNetwork.
	 */
	public static int addNetwork(final KrollDict kd) {
		// Must come first, because the wifi check below and createWifiConfigurationAndAdd both
		// read this field.
		WifiConfigurationHandler.wifi = WifimanagerModule.wifiManager;
		// Clears values left by an earlier call, so a key missing from kd yields null rather than
		// a stale value.
		WifiConfigurationHandler.bssid = WifiConfigurationHandler.password = WifiConfigurationHandler.security = WifiConfigurationHandler.ssid = null;
		WifiConfigurationHandler.persist = true;
		WifiConfigurationHandler.wifiConfig = new WifiConfiguration();

		// Enabling is only requested here and not waited on; the PSK path checks isWifiEnabled
		// again before adding.
		if (!WifiConfigurationHandler.wifi.isWifiEnabled()) {
			WifiConfigurationHandler.wifi.setWifiEnabled(true);
		}

		// An invalid MAC becomes null instead of an error, so an ssid can still identify the
		// network.
		if (kd.containsKeyAndNotNull("bssid"))
			WifiConfigurationHandler.bssid = Utils.isValidMac(kd.getString("bssid")) ? kd.getString("bssid") : null;

		if (kd.containsKeyAndNotNull("security")) {
			WifiConfigurationHandler.security = Utils.isValidSecurity(kd.getString("security")) ? kd.getString("security") : null;

			// Arrays.asList(...).contains(null) is false, so a security already rejected above
			// stays null here.
			if (!Arrays.asList(WifiConfigurationHandler.securities).contains(WifiConfigurationHandler.security)) {
				WifiConfigurationHandler.security = null;
			}
		}

		if (kd.containsKeyAndNotNull("ssid")) {
			WifiConfigurationHandler.ssid = kd.getString("ssid");
		}

		// possible for EAP or other certificate using protocols
		if (kd.containsKeyAndNotNull("password"))
			WifiConfigurationHandler.password = kd.getString("password");

		// Absent or null persist keeps the default true set above.
		if (kd.containsKeyAndNotNull("persist"))
			WifiConfigurationHandler.persist = kd.getBoolean("persist");

		// alternative keys for the password, the last one present wins
		if (kd.containsKeyAndNotNull("psk"))
			WifiConfigurationHandler.password = kd.getString("psk");

		if (kd.containsKeyAndNotNull("secret"))
			WifiConfigurationHandler.password = kd.getString("secret");

		if (kd.containsKeyAndNotNull("preSharedKey"))
			WifiConfigurationHandler.password = kd.getString("preSharedKey");

		// Example: a kd holding only a password leaves both null, so -2 is returned before
		// wifiConfig is touched.
		if (WifiConfigurationHandler.bssid == null && WifiConfigurationHandler.ssid == null) {
			Log.e(LCAT, "bssid/ssid was invalid");
			return -2;
		}

		return createWifiConfigurationAndAdd();
	}

	/**
	 * Delegates to WEPKey.isValid; addNetwork never calls it.
	 */
	public boolean isValidWEPKey(String password) {
		return WEPKey.isValid(password);
	}

	public boolean isValidMac(String bssid) {
		return Utils.isValidMac(bssid);
	}

	/**
	 * Returns the security of the first scan result whose BSSID equals bssid exactly, compared
	 * case-sensitively, or null when none matches.
	 */
	private static String getSecurityOfBSSID(String bssid) {
		final List<ScanResult> results = WifimanagerModule.wifiManager.getScanResults();
		for (final ScanResult result : results) {
			if (result.BSSID.equals(bssid)) {
				return Utils.getScanResultSecurity(result);
			}
		}
		return null;
	}

	/**
	 * Same lookup keyed on the SSID, compared with the ssid exactly as it came from kd.
	 */
	private static String getSecurityOfSSID(String ssid) {
		final List<ScanResult> results = WifimanagerModule.wifiManager.getScanResults();
		for (final ScanResult result : results) {
			if (result.SSID.equals(ssid)) {
				return Utils.getScanResultSecurity(result);
			}
		}
		return null;
	}

	private static int createWifiConfigurationAndAdd() {
		// The BSSID lookup runs before the SSID lookup, so when both are known and their scan
		// results disagree, the BSSID's security is kept.
		if (WifiConfigurationHandler.security == null && WifiConfigurationHandler.bssid != null) {
			WifiConfigurationHandler.security = getSecurityOfBSSID(WifiConfigurationHandler.bssid);
		}

		if (WifiConfigurationHandler.security == null && WifiConfigurationHandler.ssid != null) {
			WifiConfigurationHandler.security = getSecurityOfSSID(WifiConfigurationHandler.ssid);
		}

		Log.d(LCAT, "security: " + WifiConfigurationHandler.security);

		// Codes for the next switch: 0 WEP, 1 EAP, 2 Open, 3 PSK, and -1 when nothing matched,
		// a security that is still null included.
		int security = -1; // UNKNOWN

		// String.valueOf turns a null security into the text "null", which matches no case and
		// leaves code -1 instead of throwing.
		switch (String.valueOf(WifiConfigurationHandler.security)) {
			case "PSK":
				security = 3;
				break;
			case "Open":
				security = 2;
				break;
			case "EAP":
				security = 1;
				break;
			case "WEP":
				security = 0;
				break;
		}

		int id = -2;
		switch (security) {

			case 0: // WEP
				Log.d(LCAT, "Security WEP, settimng your password to first of wepKey");
				// The WEP key is wrapped in double quotes in slot 0, and wepTxKeyIndex 0 selects
				// that slot for sending.
				wifiConfig.wepKeys[0] = "\"" + WifiConfigurationHandler.password + "\"";
				wifiConfig.wepTxKeyIndex = 0;
				wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
				break;

			case 1: // EAP
				Log.d(LCAT, "Security EAP");
				// PEAP is used with whichever identity and password are set; each setter is
				// skipped when its value is null.
				WifiEnterpriseConfig wifiEnterpriseConfiguration = new WifiEnterpriseConfig();
				wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
				wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);

				if (WifiConfigurationHandler.name != null) {
					wifiEnterpriseConfiguration.setIdentity(WifiConfigurationHandler.name);
				}
				if (WifiConfigurationHandler.password != null) {
					wifiEnterpriseConfiguration.setPassword(WifiConfigurationHandler.password);
				}
				wifiEnterpriseConfiguration.setEapMethod(WifiEnterpriseConfig.Eap.PEAP);
				wifiConfig.enterpriseConfig = wifiEnterpriseConfiguration;
				break;

			case 2: // OPEN
				wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				break;

			case 3: // PSK
				// WPA passphrases need at least 8 characters. A missing or shorter one returns -2
				// before the configuration is changed.
				if (WifiConfigurationHandler.password == null || WifiConfigurationHandler.password.length() < 8) {
					Log.e(LCAT, "PSK too short, min 8 characters");
					return -2;
				}

				wifiConfig.preSharedKey = StringUtils.addQuotes(WifiConfigurationHandler.password);
				Log.d(LCAT, "setting preSharedKey \uD83D\uDD10");

				if (WifiConfigurationHandler.bssid != null) {
					Log.d(LCAT, "setting bssid to " + WifiConfigurationHandler.bssid);
					wifiConfig.BSSID = WifiConfigurationHandler.bssid;
				}

				if (WifiConfigurationHandler.ssid != null) {
					Log.d(LCAT, "setting ssid to " + wifiConfig.SSID);
					wifiConfig.SSID = StringUtils.addQuotes(WifiConfigurationHandler.ssid);
				} else {
					Log.w(LCAT, "ssid was undefined");
				}

				if (VERBOSE) {
					wifiConfig.allowedAuthAlgorithms.clear();
					wifiConfig.allowedGroupCiphers.clear();
					wifiConfig.allowedKeyManagement.clear();
					wifiConfig.allowedPairwiseCiphers.clear();
					wifiConfig.allowedProtocols.clear();

					wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);

					wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
					wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

					wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
					wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
					wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);

					wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
					wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
				}

				// Checked again because the setWifiEnabled request in addNetwork may not have
				// taken effect; if wifi is still off, id stays -2 and that is returned.
				if (wifi.isWifiEnabled()) {
					Log.d(LCAT, "Wifi is enabled, pingSupplicant=" + wifi.pingSupplicant());
					Log.d(LCAT, wifiConfig.toString());

					try {
						id = wifi.addNetwork(wifiConfig);
					} catch (NullPointerException ex) {
						Log.e(LCAT, "Weird!! Really!! What's wrong??", ex);
					}
				} else {
					Log.e(LCAT, "Cannot add network because wifi is disabled");
				}
				Log.d(LCAT, "networkId=" + id + "\n");

				// Saves only for a real network id: addNetwork returns -1 on failure, and -2 means
				// it was never called.
				if (WifiConfigurationHandler.persist) {
					if (id > -1) {
						Log.d(LCAT, " new WifiConfiguration will saved");
						wifi.saveConfiguration(); // persist password in nvm
					}
				}

				return id;
		}

		// Reached by WEP, EAP, Open and the unknown code -1.
		return -2;
	}

	public String getApiName() {
		return "ti.wifimanager.WifiConfigurationProxy";
	}

}
