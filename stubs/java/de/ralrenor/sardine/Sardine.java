/*
 * Stand-in for the WebDAV client library de.ralrenor.sardine (an Android fork of Sardine), which no
 * registry serves. Written from the app's calls only; the client itself is SardineImpl, on OkHttp.
 */
package de.ralrenor.sardine;

import com.pritatec.api.ProgressListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * A WebDAV client. Every url is an absolute, percent-encoded http URL. A reply outside 200-299
 * throws an IOException.
 */
public interface Sardine {

	/** PROPFIND with Depth 1: the resource itself first, then its members. */
	List<DavResource> list(String url) throws IOException;

	/** PROPFIND with the given Depth (0: the resource alone, 1: with its members). */
	List<DavResource> list(String url, int depth) throws IOException;

	/** GET; the caller reads and closes the body. */
	InputStream get(String url) throws IOException;

	/** PUT of the file, telling the listener the bytes sent so far. */
	void put(String url, File file, ProgressListener listener) throws IOException;

	/** DELETE; a collection goes with everything in it. */
	void delete(String url) throws IOException;

	/** MKCOL. */
	void createDirectory(String url) throws IOException;

	/** COPY to destinationUrl, overwriting what is there. */
	void copy(String sourceUrl, String destinationUrl) throws IOException;

	/** LOCK (exclusive write lock); returns the lock token. */
	String lock(String url) throws IOException;

	/** UNLOCK with the token lock returned. */
	void unlock(String url, String token) throws IOException;

	/**
	 * Cancels the requests running now, from any thread; the one in progress throws an
	 * IOException. The client stays usable: the next request starts afresh.
	 */
	void abort();

	/** True from abort() until the next request starts. */
	boolean isAborted();
}
