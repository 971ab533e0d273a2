/*
 * Wraps a string in double quotes; null comes back as null between quotes.
 */
package ti.wifimanager;

public class StringUtils {

	/** The value in double quotes, as WifiConfiguration wants SSIDs and passphrases. */
	public static String addQuotes(String value) {
		return "\"" + value + "\"";
	}
}
