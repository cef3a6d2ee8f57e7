package com.pritatec.idataair.utils;

import java.security.MessageDigest;

/**
 * MD5 digests as hex text.
 */
public class MD5Tools {

	/**
	 * MD5 of origin encoded with charsetName, as 32 hex digits: upper case when flag is true,
	 * lower case otherwise.
	 */
	public static String MD5Encode(String origin, String charsetName, boolean flag) {
		String result = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			result = MyHex.toHex(md.digest(origin.getBytes(charsetName)));
			if (!flag) {
				result = result.toLowerCase();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
