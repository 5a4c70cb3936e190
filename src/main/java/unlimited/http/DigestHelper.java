package unlimited.http;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of the data given to update, handing on to java.security.MessageDigest.
 */
class DigestHelper {
	private MessageDigest md5;

	public DigestHelper() {
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// every Java platform must have MD5
			throw new IllegalStateException(e);
		}
	}

	public void update(byte[] data, int offset, int length) {
		md5.update(data, offset, length);
	}

	/**
	 * Returns the 16 bytes of the digest.
	 */
	public byte[] digest() {
		return md5.digest();
	}

	/**
	 * Returns two upper case hex digits for each byte.
	 */
	public static String toHex(byte[] bytes) {
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			hex.append(Character.toUpperCase(Character.forDigit((bytes[i] >> 4) & 0xF, 16)));
			hex.append(Character.toUpperCase(Character.forDigit(bytes[i] & 0xF, 16)));
		}
		return hex.toString();
	}
}
