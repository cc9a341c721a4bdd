/* Stand-in for TI's commproxy library, which the classroom application supplies to this back end. */
package com.ti.et.education.commproxy.utils;

/**
 * Helpers of the commproxy library.
 */
public class CommproxyUtils {
	/**
	 * Turns a string of hex digits into bytes; an odd count of digits gets a leading 0.
	 */
	public static byte[] eidStringToByteArray(String eid) {
		String digits = eid.length() % 2 == 0 ? eid : "0" + eid;
		byte[] bytes = new byte[digits.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
		return bytes;
	}
}
