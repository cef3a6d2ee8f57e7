/*
 * Stand-in for the WebDAV client library de.ralrenor.sardine (an Android fork of Sardine), which no
 * registry serves. Written from the app's calls only.
 */
package de.ralrenor.sardine;

import java.util.Date;

/**
 * One resource of a PROPFIND reply.
 */
public class DavResource {
	private final String path;
	private final String name;
	private final boolean directory;
	private final Long contentLength;
	private final Date modified;

	DavResource(String path, String name, boolean directory, Long contentLength, Date modified) {
		this.path = path;
		this.name = name;
		this.directory = directory;
		this.contentLength = contentLength;
		this.modified = modified;
	}

	/** The decoded server path, without a trailing "/"; "/" for the root. */
	public String getPath() {
		return path;
	}

	/** The decoded last segment of the path; "" for the root. */
	public String getName() {
		return name;
	}

	/** True for a collection. */
	public boolean isDirectory() {
		return directory;
	}

	/** getcontentlength, or -1 when the server sent none. */
	public Long getContentLength() {
		return contentLength;
	}

	/** getlastmodified, or null when the server sent none or it could not be read. */
	public Date getModified() {
		return modified;
	}
}
