/*
 * Judges a WEP key by length: 5 or 13 characters pass whatever they contain, while 10 or 26 must
 * all be hex digits, so 012345678g fails.
 */
package ti.wifimanager;

public class WEPKey {

	/** A WEP key: 5 or 13 characters, or 10 or 26 hex digits. */
	public static boolean isValid(String key) {
		if (key == null) {
			return false;
		}
		switch (key.length()) {
			case 5:
			case 13:
				return true;
			case 10:
			case 26:
				return key.matches("[0-9A-Fa-f]+");
			default:
				return false;
		}
	}
}
