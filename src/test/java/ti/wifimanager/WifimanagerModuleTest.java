/*
 * Tests addNetwork against two scanned networks, HomeNet with PSK and CafeFree open. They check
 * the -2 refusals, which network reaches the WifiManager with which fields, and whether the
 * configuration is saved. dict, shared with the proxy test, turns alternating keys and values into
 * a KrollDict.
 */
package ti.wifimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.WifiConfiguration;

import java.util.Arrays;
import java.util.List;

import org.appcelerator.kroll.KrollDict;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowScanResult;

/** Wifimanager.addNetwork. An unknown security is dropped, so the scan results decide. */
@RunWith(RobolectricTestRunner.class)
public class WifimanagerModuleTest {

	private WifimanagerModule module;

	@Before
	public void setUp() {
		module = new WifimanagerModule();
		// The tests rely on these pairs: aa:bb:cc:dd:ee:01 is HomeNet with PSK, and
		// aa:bb:cc:dd:ee:03 is CafeFree with no security.
		shadowOf(WifimanagerModule.wifiManager).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("HomeNet", "aa:bb:cc:dd:ee:01", "[WPA2-PSK-CCMP][ESS]", -50, 2437),
				ShadowScanResult.newInstance("CafeFree", "aa:bb:cc:dd:ee:03", "[ESS]", -60, 2412)));
	}

	/**
	 * An odd number of arguments throws ArrayIndexOutOfBoundsException on the last key, and a key
	 * that is not a String throws ClassCastException.
	 */
	static KrollDict dict(Object... keysAndValues) {
		KrollDict kd = new KrollDict();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			kd.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return kd;
	}

	/**
	 * Reads the WifiManager afresh on each call, so each assertion sees every network added so
	 * far.
	 */
	private static List<WifiConfiguration> added() {
		return WifimanagerModule.wifiManager.getConfiguredNetworks();
	}

	@Test
	public void refusesNoIdMissingOrShortPskOpenAndUnknownSecurity() {
		// In order, the refusals are: PSK with no password, a malformed BSSID, a five-character
		// password, CafeFree found open once the unknown security is dropped, and an SSID absent
		// from the scan.
		assertEquals(-2, module.addNetwork(dict("ssid", "HomeNet", "security", "PSK")));
		assertEquals(-2, module.addNetwork(dict("bssid", "not-a-mac", "security", "PSK", "password", "long enough")));
		assertEquals(-2, module.addNetwork(dict("ssid", "HomeNet", "security", "PSK", "password", "short")));
		assertEquals(-2, module.addNetwork(dict("ssid", "CafeFree", "security", "unknown", "password", "long enough")));
		assertEquals(-2, module.addNetwork(dict("ssid", "NotInRange", "security", "unknown")));
		assertTrue(added().isEmpty());
	}

	@Test
	public void addNetworkAddsAndSavesAScannedPskNetwork() {
		// The test expects the unknown security to be dropped and bssid none not to count as a
		// MAC, so HomeNet's scan result supplies PSK; persist true leads to the save checked
		// below.
		int id = module.addNetwork(dict("ssid", "HomeNet", "bssid", "none", "security", "unknown", "password", "correct horse", "persist", true));

		assertTrue(id >= 0);
		assertEquals(1, added().size());
		assertEquals(id, added().get(0).networkId);
		assertEquals("\"HomeNet\"", added().get(0).SSID);
		assertEquals("\"correct horse\"", added().get(0).preSharedKey);
		assertTrue(shadowOf(WifimanagerModule.wifiManager).wasConfigurationSaved());
	}

	@Test
	public void givenSecurityWinsAndBssidIsLookedUpBeforeSsid() {
		// CafeFree is open in the scan results
		assertTrue(module.addNetwork(dict("bssid", "aa:bb:cc:dd:ee:03", "ssid", "CafeFree", "security", "PSK", "password", "long enough")) >= 0);
		// HomeNet's bssid is PSK
		assertTrue(module.addNetwork(dict("bssid", "aa:bb:cc:dd:ee:01", "ssid", "CafeFree", "security", "unknown", "password", "long enough")) >= 0);
		// Both calls succeed. In the first, the given PSK overrides CafeFree's open scan result.
		// In the second, HomeNet's BSSID is looked up before the SSID CafeFree and yields PSK.
		assertEquals(2, added().size());
	}

	@Test
	public void eachCallUsesOnlyItsOwnDictionary() {
		assertTrue(module.addNetwork(dict("bssid", "aa:bb:cc:dd:ee:01", "ssid", "HomeNet", "security", "PSK", "password", "long enough", "persist", false)) >= 0);
		// CafeFree is open, so nothing from the call before may make it a PSK network
		assertEquals(-2, module.addNetwork(dict("ssid", "CafeFree")));
		// Succeeds with neither security nor persist given, so PSK comes from HomeNet's scan, and
		// this second added network keeps a null BSSID.
		assertTrue(module.addNetwork(dict("ssid", "HomeNet", "password", "long enough")) >= 0);
		assertEquals(null, added().get(1).BSSID);
		// The first call asked for persist false and the second was refused, so the test expects
		// the third call, with persist left out, to save.
		assertTrue(shadowOf(WifimanagerModule.wifiManager).wasConfigurationSaved());
	}

	@Test
	public void persistFalseAddsWithoutSaving() {
		assertTrue(module.addNetwork(dict("ssid", "HomeNet", "security", "PSK", "password", "long enough", "persist", false)) >= 0);
		assertEquals(1, added().size());
		// With persist false the network is still added, but the WifiManager must not report a
		// saved configuration.
		assertFalse(shadowOf(WifimanagerModule.wifiManager).wasConfigurationSaved());
	}
}
