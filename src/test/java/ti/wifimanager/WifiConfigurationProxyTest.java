/*
 * Tests that a WifiConfigurationProxy built from a dictionary yields a WifiConfiguration and adds
 * it to the WifiManager only for a well-formed, scanned BSSID together with a key. It also checks
 * the MAC, WEP-key and scan-security checks. Each test builds a new module, so
 * WifimanagerModule.wifiManager is the manager whose scan results setUp fills, and Robolectric
 * gives each test a new application, so the configured networks start empty.
 */
package ti.wifimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ti.wifimanager.WifimanagerModuleTest.dict;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import java.util.Arrays;
import java.util.List;

import org.appcelerator.kroll.annotations.Kroll;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowScanResult;

/** Wifimanager.createWifiConfiguration, and the checks the API offers. */
@RunWith(RobolectricTestRunner.class)
public class WifiConfigurationProxyTest {

	@Before
	public void setUp() {
		new WifimanagerModule();
		// LabNet at aa:bb:cc:dd:ee:04 with PSK capabilities is the only scanned network, and the
		// tests' BSSIDs are matched against it.
		shadowOf(WifimanagerModule.wifiManager).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("LabNet", "aa:bb:cc:dd:ee:04", "[WPA2-PSK-CCMP][ESS]", -50, 2437)));
	}

	/**
	 * Passes the dictionary through handleCreationDict, as Titanium does with the dictionary given
	 * to createWifiConfiguration; dict reads its arguments as key, value pairs.
	 */
	private static WifiConfigurationProxy create(Object... keysAndValues) {
		WifiConfigurationProxy proxy = new WifiConfigurationProxy();
		proxy.handleCreationDict(dict(keysAndValues));
		return proxy;
	}

	@Test
	public void createWifiConfigurationBuildsAndAddsAScannedPskNetwork() {
		// The proxy must name WifimanagerModule in creatableInModule, which is how it is offered
		// as createWifiConfiguration.
		assertEquals(WifimanagerModule.class, WifiConfigurationProxy.class.getAnnotation(Kroll.proxy.class).creatableInModule());

		WifiConfiguration wc = create("bssid", "aa:bb:cc:dd:ee:04", "ssid", "LabNet", "preSharedKey", "lab-passphrase", "priority", 5).getConfiguration();

		// The passphrase is stored quoted, while the priority is kept as given.
		assertEquals("\"lab-passphrase\"", wc.preSharedKey);
		assertEquals(5, wc.priority);
		// The network is also added to the WifiManager, with the SSID quoted but the BSSID
		// unchanged.
		List<WifiConfiguration> added = WifimanagerModule.wifiManager.getConfiguredNetworks();
		assertEquals(1, added.size());
		assertEquals("aa:bb:cc:dd:ee:04", added.get(0).BSSID);
		assertEquals("\"LabNet\"", added.get(0).SSID);
		assertEquals(5, added.get(0).priority);
	}

	@Test
	public void addsNothingForAnInvalidOrUnscannedBssidOrNoPassword() {
		// Three refusals: a MAC of five pairs, a well-formed BSSID missing from the scan, and a
		// scanned BSSID with no key; in each the configuration keeps a null field.
		assertNull(create("bssid", "aa:bb:cc:dd:ee", "password", "lab-passphrase").getConfiguration().BSSID);
		assertNull(create("bssid", "aa:bb:cc:dd:ee:99", "password", "lab-passphrase").getConfiguration().BSSID);
		assertNull(create("bssid", "aa:bb:cc:dd:ee:04", "ssid", "LabNet").getConfiguration().preSharedKey);
		// None of the three refused dictionaries may reach the WifiManager.
		assertTrue(WifimanagerModule.wifiManager.getConfiguredNetworks().isEmpty());
	}

	@Test
	public void validMacAndWepKeyOnBothClasses() {
		WifiConfigurationProxy proxy = create();
		WifiConfigurationHandler handler = new WifiConfigurationHandler();

		// Both the proxy and the handler offer these checks; mixed-case hex is accepted.
		assertTrue(proxy.isValidMac("AA:bb:cc:dd:ee:0f"));
		assertFalse(handler.isValidMac("aa:bb:cc:dd:ee"));
		assertTrue(handler.isValidWEPKey("abcde"));
		assertTrue(proxy.isValidWEPKey("0123456789abcdef0123456789"));
		// abcdef has six characters, a length no WEP key has; 012345678g has the right length of
		// 10, but g is not hex.
		assertFalse(proxy.isValidWEPKey("abcdef"));
		assertFalse(handler.isValidWEPKey("012345678g"));
	}

	@Test
	public void scanResultSecurityIsReadFromCapabilities() {
		// Each pair is capabilities, then the expected security; the capabilities string is also
		// the assertion message, so a failure names its case.
		String[][] cases = { { "[WPA2-PSK-CCMP][ESS]", "PSK" }, { "[WEP][ESS]", "WEP" }, { "[WPA2-EAP-CCMP][ESS]", "EAP" }, { "[ESS]", "Open" } };
		for (String[] c : cases) {
			ScanResult result = ShadowScanResult.newInstance("Net", "aa:bb:cc:dd:ee:05", c[0], -50, 2437);
			assertEquals(c[0], c[1], Utils.getScanResultSecurity(result));
		}
	}
}
