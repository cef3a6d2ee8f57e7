package com.pritatec.idataair.utils;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The mounted storage roots of the phone: the primary storage first, then the removable ones.
 */
public class StorageList {
	private Context context;

	public StorageList(Context context) {
		this.context = context;
	}

	/**
	 * Root paths, such as "/storage/emulated/0" then "/storage/1A2B-3C4D". Each is taken from the
	 * app's own files folder on that volume, cut before "/Android/data". Volumes that are not
	 * mounted give no folder and are left out.
	 */
	public List<String> getSdCardArray() {
		List<String> paths = new ArrayList<String>();
		File[] dirs = context.getExternalFilesDirs(null);
		for (File dir : dirs) {
			if (dir != null) {
				String path = dir.getAbsolutePath();
				int index = path.indexOf("/Android/data");
				if (index > 0) {
					path = path.substring(0, index);
				}
				paths.add(path);
			}
		}
		// the second storage is where copies, moves and extractions off the phone's own storage measure free space
		if (paths.size() > 1) {
			IDataSharedUtil.putString(context, ShareStringKey.USB_PATH, paths.get(1));
		}
		return paths;
	}
}
