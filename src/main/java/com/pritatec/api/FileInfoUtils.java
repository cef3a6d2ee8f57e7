package com.pritatec.api;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

public class FileInfoUtils {

	/**
	 * Percent-encodes a plain URL, path or file name as UTF-8. The scheme and host part
	 * ("http://host:port") and every "/" stay as they are; a space becomes "%20".
	 */
	public static String encodeUri(String uri) {
		int start = 0;
		int scheme = uri.indexOf("://");
		if (scheme > 0 && uri.substring(0, scheme).matches("[a-zA-Z][a-zA-Z0-9+.-]*")) {
			start = uri.indexOf('/', scheme + 3);
			if (start < 0) {
				return uri;
			}
		}
		StringBuilder sb = new StringBuilder(uri.substring(0, start));
		byte[] bytes;
		try {
			bytes = uri.substring(start).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		for (byte b : bytes) {
			char c = (char) (b & 0xff);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '-' || c == '.' || c == '_' || c == '~' || c == '/') {
				sb.append(c);
			} else {
				sb.append('%').append(Character.toUpperCase(Character.forDigit((c >> 4) & 0xf, 16)))
						.append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
			}
		}
		return sb.toString();
	}

	/**
	 * Size in the largest unit that keeps the number at 1 or more, with up to two decimals, for
	 * example "512 B", "1.5 MB" or "12 GB".
	 */
	public static String getLegibilityFileSize(long size) {
		String[] units = { "B", "KB", "MB", "GB", "TB" };
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return new DecimalFormat("#.##").format(value) + " " + units[unit];
	}

	/**
	 * A name that starts with "." is hidden, like the device's own ".var" folder.
	 */
	public static boolean isHidden(String name) {
		return name != null && name.startsWith(".");
	}
}
