package unlimited.http;

/**
 * Turns a licence key into the 38-character layout that UDownloadHTTP.doSecurityCheck cuts up:
 * 2 hex digits of day x 8, 16 hex digits, 2 of (year - 2000) x 8, 16 more, and 2 of (month + 1) x 8.
 *
 * The scheme by which issued keys were encoded is not in this source. None is guessed here: decode
 * takes the key as already in that layout (the caller has upper-cased it) and returns it unchanged.
 */
class KeyDecoder {
	public static String decode(String key) {
		return key;
	}
}
