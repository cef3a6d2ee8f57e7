/*
 * Stand-in for the WebDAV client library de.ralrenor.sardine (an Android fork of Sardine), which no
 * registry serves. Written from the app's calls only.
 */
package de.ralrenor.sardine.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SardineUtil {

	/**
	 * The forms dates come in: RFC 1123 (WebDAV getlastmodified) and the category lists'
	 * modificationdate.
	 */
	private static final String[] FORMATS = {
			"EEE, dd MMM yyyy HH:mm:ss zzz",
			"yyyy-MM-dd'T'HH:mm:ss'Z'" };

	/**
	 * Reads a WebDAV date; a "Z" time is UTC. Returns null when no form fits.
	 */
	public static Date parseDate(String value) {
		if (value == null) {
			return null;
		}
		for (String format : FORMATS) {
			SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			try {
				return sdf.parse(value.trim());
			} catch (ParseException e) {
				// try the next form
			}
		}
		return null;
	}
}
