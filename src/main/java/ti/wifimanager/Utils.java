/*
 * Checks two inputs a network dictionary may carry, a MAC address and a security name, and derives
 * a scanned network's security from its capabilities text.
 */
package ti.wifimanager;

import android.net.wifi.ScanResult;

import java.util.Arrays;
import java.util.regex.Pattern;

public class Utils {

	/**
	 * Six hex pairs joined by colons, in either case; matches() needs the whole string to fit, so
	 * dashes or extra text fail.
	 */
	private static final Pattern MAC = Pattern.compile("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}");

	/** The securities the API knows. */
	private static final String[] SECURITIES = { "PSK", "WEP", "EAP", "Open" };

	/** A MAC address such as aa:bb:cc:dd:ee:ff. */
	public static boolean isValidMac(String mac) {
		return mac != null && MAC.matcher(mac).matches();
	}

	public static boolean isValidSecurity(String security) {
		// An exact, case-sensitive match, so psk or open is refused, and null is simply not found.
		return Arrays.asList(SECURITIES).contains(security);
	}

	/** "WEP", "PSK", "EAP" or "Open", read from the capabilities that the scan reports. */
	public static String getScanResultSecurity(ScanResult result) {
		final String capabilities = result.capabilities == null ? "" : result.capabilities;
		// WEP is tested before PSK and EAP and the first hit wins; for example
		// [WPA2-PSK-CCMP][ESS] gives PSK, and null capabilities fall through to Open.
		for (final String security : new String[] { "WEP", "PSK", "EAP" }) {
			if (capabilities.contains(security)) {
				return security;
			}
		}
		return "Open";
	}
}
