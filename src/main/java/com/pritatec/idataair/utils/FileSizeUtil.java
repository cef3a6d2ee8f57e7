package com.pritatec.idataair.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Free and total bytes of the phone's storage.
 */
public class FileSizeUtil {

	/** Free bytes of the primary external storage. */
	public static long getAvailableExternalMemorySize() {
		return getAvailableExternalMemorySize(Environment.getExternalStorageDirectory());
	}

	/**
	 * Free bytes of the file system holding path, or 0 when path cannot be read (for example
	 * new File("")).
	 */
	public static long getAvailableExternalMemorySize(File path) {
		try {
			StatFs stat = new StatFs(path.getPath());
			return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** Total bytes of the primary external storage. */
	public static long getTotalExternalMemorySize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getBlockCountLong() * stat.getBlockSizeLong();
	}
}
