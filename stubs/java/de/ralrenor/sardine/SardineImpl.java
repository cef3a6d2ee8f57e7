/*
 * Stand-in for the WebDAV client library de.ralrenor.sardine (an Android fork of Sardine), which no
 * registry serves. Written from the app's calls only: WebDAV over the served OkHttp, the multistatus
 * read with the platform's XmlPullParser.
 */
package de.ralrenor.sardine;

import com.pritatec.api.ProgressListener;

import de.ralrenor.sardine.util.SardineUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

class SardineImpl implements Sardine {
	private static final MediaType XML = MediaType.parse("text/xml; charset=utf-8");
	private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
	private static final String PROPFIND_BODY = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>"
			+ "<D:propfind xmlns:D=\"DAV:\"><D:allprop/></D:propfind>";
	private static final String LOCK_BODY = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>"
			+ "<D:lockinfo xmlns:D=\"DAV:\"><D:lockscope><D:exclusive/></D:lockscope>"
			+ "<D:locktype><D:write/></D:locktype></D:lockinfo>";

	// No read or write timeout: a COPY of a large file answers only when the device is done.
	private final OkHttpClient client = new OkHttpClient.Builder()
			.readTimeout(0, TimeUnit.MILLISECONDS)
			.writeTimeout(0, TimeUnit.MILLISECONDS)
			.build();
	private volatile boolean aborted;

	@Override
	public List<DavResource> list(String url) throws IOException {
		return list(url, 1);
	}

	@Override
	public List<DavResource> list(String url, int depth) throws IOException {
		HttpUrl base = parse(url);
		Request request = new Request.Builder().url(base)
				.header("Depth", String.valueOf(depth))
				.method("PROPFIND", RequestBody.create(XML, PROPFIND_BODY))
				.build();
		Response response = execute(request);
		try {
			return parseMultistatus(base, response.body().byteStream());
		} finally {
			response.close();
		}
	}

	@Override
	public InputStream get(String url) throws IOException {
		Response response = execute(new Request.Builder().url(parse(url)).build());
		return response.body().byteStream();
	}

	@Override
	public void put(String url, final File file, final ProgressListener listener) throws IOException {
		RequestBody body = new RequestBody() {
			@Override
			public MediaType contentType() {
				return OCTET_STREAM;
			}

			@Override
			public long contentLength() {
				return file.length();
			}

			@Override
			public void writeTo(BufferedSink sink) throws IOException {
				InputStream in = new FileInputStream(file);
				try {
					byte[] buffer = new byte[8192];
					long sent = 0;
					int len;
					while ((len = in.read(buffer)) != -1) {
						if (aborted) {
							throw new IOException("Canceled");
						}
						sink.write(buffer, 0, len);
						sent += len;
						if (listener != null) {
							listener.transferred(sent);
						}
					}
				} finally {
					in.close();
				}
			}
		};
		execute(new Request.Builder().url(parse(url)).put(body).build()).close();
	}

	@Override
	public void delete(String url) throws IOException {
		execute(new Request.Builder().url(parse(url)).delete().build()).close();
	}

	@Override
	public void createDirectory(String url) throws IOException {
		execute(new Request.Builder().url(parse(url)).method("MKCOL", null).build()).close();
	}

	@Override
	public void copy(String sourceUrl, String destinationUrl) throws IOException {
		Request request = new Request.Builder().url(parse(sourceUrl))
				.header("Destination", destinationUrl)
				.header("Overwrite", "T")
				.method("COPY", null)
				.build();
		execute(request).close();
	}

	@Override
	public String lock(String url) throws IOException {
		Request request = new Request.Builder().url(parse(url))
				.header("Timeout", "Infinite")
				.method("LOCK", RequestBody.create(XML, LOCK_BODY))
				.build();
		Response response = execute(request);
		try {
			// The server names a new lock in the Lock-Token header, as "<token>".
			String token = response.header("Lock-Token");
			if (token == null) {
				throw new IOException("LOCK " + url + ": no Lock-Token in the reply");
			}
			token = token.trim();
			if (token.startsWith("<") && token.endsWith(">")) {
				token = token.substring(1, token.length() - 1);
			}
			return token;
		} finally {
			response.close();
		}
	}

	@Override
	public void unlock(String url, String token) throws IOException {
		Request request = new Request.Builder().url(parse(url))
				.header("Lock-Token", "<" + token + ">")
				.method("UNLOCK", null)
				.build();
		execute(request).close();
	}

	@Override
	public void abort() {
		aborted = true;
		client.dispatcher().cancelAll();
	}

	@Override
	public boolean isAborted() {
		return aborted;
	}

	private static HttpUrl parse(String url) throws IOException {
		HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
		if (httpUrl == null) {
			throw new IOException("Not an http URL: " + url);
		}
		return httpUrl;
	}

	/**
	 * Runs the request; a reply outside 200-299 is closed and thrown as an IOException.
	 */
	private Response execute(Request request) throws IOException {
		aborted = false;
		Response response = client.newCall(request).execute();
		if (!response.isSuccessful()) {
			response.close();
			throw new IOException(request.method() + " " + request.url() + ": " + response.code()
					+ " " + response.message());
		}
		return response;
	}

	/**
	 * Reads a 207 multistatus: one DavResource per response, in the server's order. The path comes
	 * from the response's href, resolved against the request URL and decoded.
	 */
	private static List<DavResource> parseMultistatus(HttpUrl base, InputStream in) throws IOException {
		List<DavResource> resources = new ArrayList<DavResource>();
		String href = null;
		String contentType = null;
		String contentLength = null;
		String lastModified = null;
		boolean collection = false;
		StringBuilder text = new StringBuilder();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(in, null);
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					String name = localName(parser.getName());
					text.setLength(0);
					if ("response".equals(name)) {
						href = null;
						contentType = null;
						contentLength = null;
						lastModified = null;
						collection = false;
					} else if ("collection".equals(name)) {
						collection = true;
					}
				} else if (event == XmlPullParser.TEXT) {
					text.append(parser.getText());
				} else if (event == XmlPullParser.END_TAG) {
					String name = localName(parser.getName());
					String value = text.toString().trim();
					text.setLength(0);
					if ("href".equals(name)) {
						// The response's own href comes first; later ones belong to props.
						if (href == null) {
							href = value;
						}
					} else if (value.length() > 0 && "getcontenttype".equals(name)) {
						contentType = value;
					} else if (value.length() > 0 && "getcontentlength".equals(name)) {
						contentLength = value;
					} else if (value.length() > 0 && "getlastmodified".equals(name)) {
						lastModified = value;
					} else if ("response".equals(name) && href != null) {
						DavResource resource = toResource(base, href, contentType, contentLength,
								lastModified, collection);
						if (resource != null) {
							resources.add(resource);
						}
					}
				}
			}
		} catch (XmlPullParserException e) {
			throw new IOException("Bad multistatus: " + e.getMessage());
		}
		return resources;
	}

	private static DavResource toResource(HttpUrl base, String href, String contentType,
			String contentLength, String lastModified, boolean collection) {
		HttpUrl url = base.resolve(href);
		if (url == null) {
			return null;
		}
		List<String> segments = new ArrayList<String>(url.pathSegments());
		if (segments.size() > 0 && segments.get(segments.size() - 1).length() == 0) {
			segments.remove(segments.size() - 1);
		}
		StringBuilder path = new StringBuilder();
		for (String segment : segments) {
			path.append('/').append(segment);
		}
		String name = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
		boolean directory = collection || "httpd/unix-directory".equals(contentType)
				|| (contentType == null && href.endsWith("/"));
		long length = -1;
		if (contentLength != null) {
			try {
				length = Long.parseLong(contentLength);
			} catch (NumberFormatException e) {
				// left at -1
			}
		}
		return new DavResource(path.length() == 0 ? "/" : path.toString(), name, directory,
				Long.valueOf(length), SardineUtil.parseDate(lastModified));
	}

	private static String localName(String name) {
		return name.substring(name.indexOf(':') + 1);
	}
}
