/*
 * Titanium proxy that, when created from JavaScript, builds a WifiConfiguration for one access
 * point and adds it to the system list of networks. handleCreationDict reads bssid, security,
 * ssid, priority and the password keys into fields, and calls createWifiConfiguration only when
 * the bssid is a valid MAC. That method finds scan results with that BSSID and takes the security
 * from the scan, not from the dictionary. It fills wc and, for PSK, enables wifi and calls
 * addNetwork. getConfiguration hands out that same wc object, so its contents depend on that
 * creation step.
 */
package ti.wifimanager;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.Arrays;
import java.util.List;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.titanium.TiApplication;

@Kroll.proxy(creatableInModule = WifimanagerModule.class)
public class WifiConfigurationProxy extends KrollProxy {

	private static final String LCAT = "TiWifi";

	/**
	 * Public and returned by getConfiguration; createWifiConfiguration fills it in place, so it
	 * stays a fresh empty configuration when no scan result matches the bssid.
	 */
	public WifiConfiguration wc = new WifiConfiguration();
	private String bssid, password, security;
	private String name; // only for EAP
	private String ssid;

	/**
	 * Copied into wc.priority on the PSK path only; stays 2 unless kd has a priority.
	 */
	private int priority = 2; // default
	/**
	 * Taken once at construction; the PSK path gets its WifiManager from this context rather than
	 * from WifimanagerModule.wifiManager.
	 */
	private Context ctx = TiApplication.getInstance().getApplicationContext();

	private String[] securities = { "PSK", "WEP", "EAP", "Open" }; // supported securities for TiWifi API

	public WifiConfiguration getConfiguration() {
		return this.wc;
	}

	@Override
	public void handleCreationDict(@Kroll.argument(optional = true) KrollDict kd) {
		// Base handling runs first, then the fields below are read from the same kd.
		super.handleCreationDict(kd);

		if (kd.containsKeyAndNotNull("bssid")) {
			this.bssid = Utils.isValidMac(kd.getString("bssid")) ? kd.getString("bssid") : null;
			Log.d(LCAT, "bssid=" + this.bssid);
		}

		if (kd.containsKeyAndNotNull("security")) {
			this.security = Utils.isValidSecurity(kd.getString("security")) ? kd.getString("security") : null;

			if (!Arrays.asList(this.securities).contains(this.security)) {
				this.security = null;
			}
		}

		if (kd.containsKeyAndNotNull("ssid")) {
			this.ssid = kd.getString("ssid");
		}

		// possible for EAP or other certificate using protocols
		if (kd.containsKeyAndNotNull("password"))
			this.password = kd.getString("password");

		if (kd.containsKeyAndNotNull("priority"))
			this.priority = kd.getInt("priority");

		// alternative keys for the password, the last one present wins
		if (kd.containsKeyAndNotNull("psk"))
			this.password = kd.getString("psk");

		if (kd.containsKeyAndNotNull("secret"))
			this.password = kd.getString("secret");

		if (kd.containsKeyAndNotNull("preSharedKey"))
			this.password = kd.getString("preSharedKey");

		// Without a valid bssid nothing is configured; an ssid alone is not enough here, unlike in
		// WifiConfigurationHandler.addNetwork.
		if (this.bssid != null) {
			createWifiConfiguration();
		} else {
			Log.e(LCAT, "bssid was invalid");
		}
	}

	public boolean isValidWEPKey(String password) {
		return WEPKey.isValid(password);
	}

	public boolean isValidMac(String bssid) {
		return Utils.isValidMac(bssid);
	}

	private void createWifiConfiguration() {
		Log.d(LCAT, "try to createConfByBBSID, iterating thru all scanned results. Count=" + WifimanagerModule.wifiManager.getScanResults().size());
		final List<ScanResult> results = WifimanagerModule.wifiManager.getScanResults();
		int id;

		// The loop does not stop at the first match, so every scan result with this BSSID is
		// processed against the same wc.
		for (final ScanResult result : results) {
			if (result.BSSID.equals(this.bssid)) {
				Log.d(LCAT, "BSSID found, create new empty configuration");

				// The BSSID is stored as given, a MAC address without quotes.
				this.wc.BSSID = this.bssid;
				String networkSecurity = Utils.getScanResultSecurity(result);

				int security = -1; // UNKNOWN

				// Any string other than the four names leaves code -1, which ends in the default
				// branch.
				switch (networkSecurity) {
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

				switch (security) {

					case 0:// WEP
						Log.d(LCAT, "Security WEP, settimng your password to first of wepKey");
						// The WEP key is quoted and placed in slot 0, which wepTxKeyIndex 0 then
						// selects.
						this.wc.wepKeys[0] = "\"" + this.password + "\"";
						this.wc.wepTxKeyIndex = 0;
						this.wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
						this.wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
						break;
					case 1: // EAP
						Log.d(LCAT, "Security EAP");

						WifiEnterpriseConfig wifiEnterpriseConfiguration = new WifiEnterpriseConfig();
						this.wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
						this.wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);

						if (this.name != null) {
							wifiEnterpriseConfiguration.setIdentity(this.name);
						}
						if (this.password != null) {
							wifiEnterpriseConfiguration.setPassword(this.password);
						}
						wifiEnterpriseConfiguration.setEapMethod(WifiEnterpriseConfig.Eap.PEAP);
						this.wc.enterpriseConfig = wifiEnterpriseConfiguration;
						break;
					case 2: // OPEN
						this.wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
						break;
					case 3: // PSK
						// A missing passphrase or one under 8 characters ends the method without
						// adding anything.
						if (this.password == null || this.password.length() < 8) {
							Log.e(LCAT, "PSK too short, min 8 characters");
							return;
						}

						Log.d(LCAT, "found *security* PSK, setting of preSharedKey to password");
						// The passphrase is wrapped in double quotes, so secret123 becomes
						// "secret123", the form WifiConfiguration uses for an ASCII passphrase
						// rather than a hex key.
						this.wc.preSharedKey = String.format("\"%s\"", this.password);
						this.wc.priority = this.priority;

						if (this.ssid != null) {
							// WifiConfiguration expects an ASCII SSID wrapped in quotes at every API
							// level.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								this.wc.SSID = String.format("\"%s\"", this.ssid);
							} else {
								this.wc.SSID = String.format("\"%s\"", this.ssid);
							}
						}

						this.wc.hiddenSSID = true;
						this.wc.status = WifiConfiguration.Status.ENABLED;

						// Both TKIP and CCMP are allowed as group and pairwise ciphers, with
						// WPA_PSK key management over RSN.
						this.wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
						this.wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
						this.wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
						this.wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
						this.wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
						this.wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);


						id = 0;

						WifiManager wifi = (WifiManager) this.ctx.getSystemService(Context.WIFI_SERVICE);
						// Wifi is switched on right before the check; if it is not on yet, the add
						// is skipped and id stays 0.
						wifi.setWifiEnabled(true);

						if (wifi.isWifiEnabled()) {
							// The returned network id is only logged; it is not stored or passed
							// back to the caller.
							id = wifi.addNetwork(this.wc);
						} else {
							Log.e(LCAT, "Cannot add network because wifi is disabled");
						}

						Log.d(LCAT, "id=" + id + "\n\n");
						break;
					default:
						// Reached for code -1: the BSSID matched, but its scan security is none of
						// the four names.
						Log.w(LCAT, "no matching BSSID in results found");
						break;
				}
			}
		}
	}

	@Override
	public String getApiName() {
		return "ti.wifimanager.WifiConfigurationProxy";
	}
}
