package com.pritatec.api.utils;

public class EncodeUtils {

	/**
	 * Turns a string of hex digit pairs, such as "4d694c69", into its bytes.
	 */
	public static byte[] hexDecode(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
