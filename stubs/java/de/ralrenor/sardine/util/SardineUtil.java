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
	 * The forms WebDAV dates come in: RFC 1123 (getlastmodified) and ISO 8601 (creationdate), with
	 * or without milliseconds, with "Z" or a numeric offset.
	 */
	private static final String[] FORMATS = {
			"EEE, dd MMM yyyy HH:mm:ss zzz",
			"yyyy-MM-dd'T'HH:mm:ss'Z'",
			"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
			"yyyy-MM-dd'T'HH:mm:ssZ",
			"yyyy-MM-dd'T'HH:mm:ss.SSSZ",
			"yyyy-MM-dd'T'HH:mm:ssXXX",
			"yyyy-MM-dd'T'HH:mm:ss.SSSXXX" };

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
			} catch (IllegalArgumentException e) {
				// this platform lacks the pattern letter; try the next form
			}
		}
		return null;
	}
}
