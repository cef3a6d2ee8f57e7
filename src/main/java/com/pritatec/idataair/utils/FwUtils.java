package com.pritatec.idataair.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Keeps a copy of the newest firmware for a device model. The vendor server serves
 * /firmware/&lt;model&gt;version.txt (one number) and /firmware/&lt;model&gt;fwfile.zip. The server
 * address comes from the system property "idataair.server".
 */
public class FwUtils {

	/**
	 * The firmware version the server offers for model, its lines joined, or "" when it cannot be
	 * read.
	 */
	public static String DownTxt(String model) {
		StringBuffer sb = new StringBuffer();
		BufferedReader buffer = null;
		try {
			URL url = new URL(System.getProperty("idataair.server", "http://203.0.113.10") + "/firmware/" + model + "version.txt");
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			buffer = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			String line = null;
			while ((line = buffer.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (buffer != null) {
				try {
					buffer.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString().trim();
	}

	/**
	 * Downloads the firmware for model into the external cache folder as &lt;model&gt;fwfile.zip.
	 * Once the whole file is saved, the pref "fw_type"+model holds its path and "fw_version"+model
	 * the version the server named. Blocks, so it runs on a worker thread; a failure leaves the
	 * prefs as they were.
	 */
	public static void downloadFw(String model, Context context) {
		String version = DownTxt(model);
		if (version.isEmpty()) {
			return;
		}
		try {
			URL url = new URL(System.getProperty("idataair.server", "http://203.0.113.10") + "/firmware/" + model + "fwfile.zip");
			HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
			InputStream inputStream = httpConnection.getInputStream();
			File file = new File(context.getExternalCacheDir(), model + "fwfile.zip");
			File part = new File(context.getExternalCacheDir(), model + "fwfile.zip.part");
			OutputStream output = null;
			try {
				output = new FileOutputStream(part);
				byte[] buffer = new byte[4 * 1024];
				int len = 0;
				while ((len = inputStream.read(buffer)) != -1) {
					output.write(buffer, 0, len);
				}
			} finally {
				try {
					if (output != null) {
						output.close();
					}
				} finally {
					inputStream.close();
				}
			}
			if (!part.renameTo(file)) {
				throw new IOException("Could not move " + part + " to " + file);
			}
			IDataSharedUtil.putString(context, "fw_type" + model, file.getAbsolutePath());
			IDataSharedUtil.putString(context, "fw_version" + model, version);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
