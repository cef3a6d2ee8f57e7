/*
 * Reads an InputStream into a byte array in 1024-byte chunks and always closes the stream, even
 * when a read fails.
 */
package com.pritatec.api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class StreamTool {

	/**
	 * Reads the stream to its end and closes it.
	 */
	public static byte[] readInputStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = inStream.read(buffer)) != -1) {
				// Only the first len bytes of the buffer are valid, because a short read leaves
				// old bytes after them.
				outStream.write(buffer, 0, len);
			}
		} finally {
			inStream.close();
		}
		return outStream.toByteArray();
	}
}
