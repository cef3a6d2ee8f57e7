/*
 * Stand-in for the WebDAV client library de.ralrenor.sardine (an Android fork of Sardine), which no
 * registry serves. Written from the app's calls only.
 */
package de.ralrenor.sardine;

public class SardineFactory {

	/** A new client with its own connections. */
	public static Sardine begin() {
		return new SardineImpl();
	}
}
