package com.pritatec.idataair.utils;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.pritatec.api.AirApiManager;
import com.pritatec.api.FileInfoUtils;
import com.pritatec.idataair.AsyncTask.AsyncTaskCallback;
import com.pritatec.idataair.AsyncTask.LoadIdataFileTask;
import com.pritatec.idataair.SelfDefineApplication;
import com.pritatec.idataair.bean.MyFile;
import com.pritatec.idataair.constant.MyConstants;

import de.ralrenor.sardine.DavResource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * An instance is the index of the device's files by kind, kept in
 * SelfDefineApplication.fileUtils and filled by LoadIdataFileTask. The static methods create,
 * delete, measure, open and share files, and keep the media store, the device index and the saved
 * collections in step after files change. Paths on the device are like "/webdav/a/b.jpg",
 * relative to MyConstants.DISK_URL.
 */
public class FileUtils {

	public ArrayList<MyFile> photoList;
	public ArrayList<MyFile> videoList;
	public ArrayList<MyFile> docList;
	public ArrayList<MyFile> musicList;
	public ArrayList<MyFile> otherList;

	public void initList() {
		photoList = new ArrayList<MyFile>();
		videoList = new ArrayList<MyFile>();
		docList = new ArrayList<MyFile>();
		musicList = new ArrayList<MyFile>();
		otherList = new ArrayList<MyFile>();
	}

	/**
	 * Adds a device file to the list of its kind.
	 */
	public void addFile(DavResource resource) {
		int type = FileTypeUtils.getInstans().getTypebyName(resource.getName());
		MyFile myFile = new MyFile();
		myFile.setDirectory(false);
		myFile.setId(resource.getPath());
		// A missing modification time falls back to the time of the scan.
		myFile.setModefiedTime(resource.getModified() == null ? System.currentTimeMillis() : resource.getModified().getTime());
		myFile.setName(resource.getName());
		myFile.setSize(resource.getContentLength());
		myFile.setType(type + "");
		myFile.setUrl(resource.getPath());
		switch (type) {
		case 1:
			photoList.add(myFile);
			break;
		case 2:
			videoList.add(myFile);
			break;
		case 3:
			docList.add(myFile);
			break;
		case 4:
			musicList.add(myFile);
			break;
		default:
			otherList.add(myFile);
			break;
		}
	}

	/**
	 * Builds the device index unless SelfDefineApplication.fileUtils already holds one, then calls
	 * back on the main thread.
	 */
	public static void scanUsbFile(Context context, AsyncTaskCallback asyncTaskCallback) {
		new LoadIdataFileTask(context, asyncTaskCallback).execute();
	}

	/**
	 * Creates the folder name inside parent. Returns 0 when created, 1 when it already exists and
	 * 2 when it could not be created.
	 */
	public static int createDir(String parent, String name) {
		File dir = new File(parent, name);
		if (dir.exists()) {
			return 1;
		}
		return dir.mkdirs() ? 0 : 2;
	}

	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static boolean DeleteFolder(String path) {
		File file = new File(path);
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				DeleteFolder(f.getAbsolutePath());
			}
		}
		return file.delete();
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	/** Number of files in a file or folder, counted through all subfolders. */
	public static int getAllFileLength(File file) {
		if (file.isFile()) {
			return 1;
		}
		int length = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				length += getAllFileLength(f);
			}
		}
		return length;
	}

	/** Number of files in a device file or folder, counted through all subfolders. */
	public static int getAllFileLengthByAir(MyFile myFile) throws Exception {
		if (!myFile.isDirectory()) {
			return 1;
		}
		return getAllFileLengthByAir(myFile.getUrl());
	}

	private static int getAllFileLengthByAir(String url) throws Exception {
		int length = 0;
		List<DavResource> list = AirApiManager.getInstance().list(FileInfoUtils.encodeUri(MyConstants.DISK_URL + url));
		// The first entry is the folder itself.
		for (int i = 1; i < list.size(); i++) {
			DavResource resource = list.get(i);
			if (resource.isDirectory()) {
				length += getAllFileLengthByAir(resource.getPath());
			} else {
				length++;
			}
		}
		return length;
	}

	/** Bytes of a file, or of all files in a folder. */
	public static long getFileSize(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getFileSize(f);
			}
		}
		return size;
	}

	/**
	 * Bytes of a device file, or of all files in a device folder. A folder that cannot be listed
	 * adds what was counted before the failure.
	 */
	public static long getFileSizeByAir(MyFile myFile) {
		if (!myFile.isDirectory()) {
			return myFile.getSize();
		}
		return getFileSizeByAir(myFile.getUrl());
	}

	private static long getFileSizeByAir(String url) {
		long size = 0;
		try {
			List<DavResource> list = AirApiManager.getInstance().list(FileInfoUtils.encodeUri(MyConstants.DISK_URL + url));
			for (int i = 1; i < list.size(); i++) {
				DavResource resource = list.get(i);
				if (resource.isDirectory()) {
					size += getFileSizeByAir(resource.getPath());
				} else {
					size += resource.getContentLength();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	public static long getMyFilesSize(ArrayList<MyFile> files) {
		long size = 0;
		for (MyFile myFile : files) {
			size += myFile.getSize();
		}
		return size;
	}

	/** MIME type for the extension of path, or the any-type wildcard when it is unknown. */
	public static String getMIMEType(String path) {
		String name = path.substring(path.lastIndexOf("/") + 1);
		String type = null;
		int index = name.lastIndexOf(".");
		if (index >= 0) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(index + 1).toLowerCase(Locale.US));
		}
		return type == null ? "*/*" : type;
	}

	/**
	 * The document tab a path belongs to: 1 Word, 2 Excel, 3 PowerPoint, 4 PDF, 5 text, 0 none.
	 */
	public static int getDocType(String path) {
		String suffix = FileTypeUtils.getInstans().getSuffix(path);
		if ("DOC".equals(suffix) || "DOCX".equals(suffix)) {
			return 1;
		} else if ("XLS".equals(suffix) || "XLSX".equals(suffix)) {
			return 2;
		} else if ("PPT".equals(suffix) || "PPTX".equals(suffix)) {
			return 3;
		} else if ("PDF".equals(suffix)) {
			return 4;
		} else if ("TXT".equals(suffix)) {
			return 5;
		}
		return 0;
	}

	/** Opens a local file in another app, chosen by the file's MIME type. */
	public static void openFiles(String path, Context context) {
		openFiles(path, context, 0);
	}

	/**
	 * Opens a local file in another app. type is the kind from FileTypeUtils: 1 opens it as an
	 * image, 2 as a video, 4 as audio; any other value uses the MIME type of its extension.
	 */
	public static void openFiles(String path, Context context, int type) {
		String mime;
		switch (type) {
		case 1:
			mime = "image/*";
			break;
		case 2:
			mime = "video/*";
			break;
		case 4:
			mime = "audio/*";
			break;
		default:
			mime = getMIMEType(path);
			break;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), mime);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Offers the files to other apps through the system chooser, with the URIs as given. A null
	 * mime shares them with the any-type wildcard.
	 */
	public static void shareFile(Context context, ArrayList<Uri> uris, String mime, String title) {
		Intent intent;
		if (uris.size() == 1) {
			intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
		} else {
			intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		}
		intent.setType(mime == null ? "*/*" : mime);
		Intent chooser = Intent.createChooser(intent, title);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}

	/**
	 * Records a file that was just written. A local path is handed to the media scanner. A device
	 * path is looked up on the device and added to the device index, replacing an entry with the
	 * same path; nothing happens while there is no index.
	 */
	public static void saveMeadiaByContentResolver(Context context, String path, boolean isFromAir) {
		if (!isFromAir) {
			MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
			return;
		}
		FileUtils fu = SelfDefineApplication.getInstance().fileUtils;
		if (fu == null) {
			return;
		}
		try {
			DavResource resource = AirApiManager.getInstance().getResource(FileInfoUtils.encodeUri(MyConstants.DISK_URL + path));
			if (resource == null || resource.isDirectory() || FileInfoUtils.isHidden(resource.getName())) {
				return;
			}
			fu.removeFiles(resource.getPath());
			fu.addFile(resource);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forgets a file or folder that is being deleted: a local path leaves the media store, a device
	 * path (and everything under it) leaves the device index.
	 */
	public static void deleteMeadiaByContentResolver(Context context, String path, boolean isFromAir) {
		if (isFromAir) {
			FileUtils fu = SelfDefineApplication.getInstance().fileUtils;
			if (fu != null) {
				fu.removeFiles(path);
			}
		} else {
			context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
					MediaStore.Files.FileColumns.DATA + "=?", new String[] { path });
		}
	}

	/**
	 * Moves the media store record of a local file from one path to another; a record already at
	 * the target is dropped. Without a record for from, the target is scanned.
	 */
	public static void cutMeadiaByContentResolver(Context context, String from, String to) {
		moveMeadia(context, from, to, null);
	}

	/**
	 * As cutMeadiaByContentResolver, after a local file was renamed; extension (without the dot)
	 * gives the MIME type for the scan.
	 */
	public static void renameMeadiaByContentResolver(Context context, String oldPath, String extension, String newPath) {
		moveMeadia(context, oldPath, newPath, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US)));
	}

	private static void moveMeadia(Context context, String from, String to, String mime) {
		ContentResolver resolver = context.getContentResolver();
		Uri uri = MediaStore.Files.getContentUri("external");
		resolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[] { to });
		ContentValues values = new ContentValues();
		values.put(MediaStore.Files.FileColumns.DATA, to);
		values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, new File(to).getName());
		int rows = resolver.update(uri, values, MediaStore.Files.FileColumns.DATA + "=?", new String[] { from });
		if (rows == 0) {
			MediaScannerConnection.scanFile(context, new String[] { to }, mime == null ? null : new String[] { mime }, null);
		}
	}

	/**
	 * Carries a rename over to the saved records. For a device path (isFromAir) these are the
	 * device index and the device's collections; for a local path the collections and the media
	 * store. A folder's entries move with it. Paths may end in "/".
	 */
	public static void renameSave(Context context, String oldPath, String newPath, boolean isFromAir) {
		if (isFromAir) {
			FileUtils fu = SelfDefineApplication.getInstance().fileUtils;
			if (fu != null) {
				renameFiles(fu.photoList, oldPath, newPath);
				renameFiles(fu.videoList, oldPath, newPath);
				renameFiles(fu.docList, oldPath, newPath);
				renameFiles(fu.musicList, oldPath, newPath);
				renameFiles(fu.otherList, oldPath, newPath);
			}
			String mac = SelfDefineApplication.getInstance().mac;
			renameCollection(context, ShareStringKey.IMAGE_IDATA_COLLECTION_KEY + mac, oldPath, newPath);
			renameCollection(context, ShareStringKey.MUSIC_IDATA_COLLECTION_KEY + mac, oldPath, newPath);
			renameCollection(context, ShareStringKey.VIDEO_IDATA_COLLECTION_KEY + mac, oldPath, newPath);
		} else {
			renameCollection(context, ShareStringKey.IMAGE_COLLECTION_KEY, oldPath, newPath);
			renameCollection(context, ShareStringKey.MUSIC_COLLECTION_KEY, oldPath, newPath);
			renameCollection(context, ShareStringKey.VIDEO_COLLECTION_KEY, oldPath, newPath);
			cutMeadiaTree(context, oldPath, newPath);
		}
	}

	/**
	 * Moves the media store records of a local file, or of every file inside a local folder that
	 * was just renamed (it is now at to).
	 */
	private static void cutMeadiaTree(Context context, String from, String to) {
		File[] children = new File(to).listFiles();
		if (children == null) {
			cutMeadiaByContentResolver(context, from, to);
			return;
		}
		for (File child : children) {
			cutMeadiaTree(context, from + File.separator + child.getName(), child.getAbsolutePath());
		}
	}

	/**
	 * Re-keys a saved collection (a HashMap keyed by url) after a rename.
	 */
	@SuppressWarnings("unchecked")
	public static void renameCollection(Context context, String key, String oldPath, String newPath) {
		Object obj = IDataSharedUtil.readObject(context, key);
		if (obj != null) {
			HashMap<String, MyFile> map = (HashMap<String, MyFile>) obj;
			ArrayList<MyFile> files = new ArrayList<MyFile>(map.values());
			if (renameFiles(files, oldPath, newPath)) {
				map.clear();
				for (MyFile myFile : files) {
					map.put(myFile.getUrl(), myFile);
				}
				IDataSharedUtil.saveObject(context, key, map);
			}
		}
	}

	/**
	 * Points the entries at oldPath, or below it, at newPath. Renaming "/webdav/a/b/" to
	 * "/webdav/a/d" turns "/webdav/a/b/x.jpg" into "/webdav/a/d/x.jpg". An id equal to the url
	 * follows it. Returns whether any entry changed.
	 */
	private static boolean renameFiles(List<MyFile> files, String oldPath, String newPath) {
		String oldDir = withoutSlash(oldPath);
		String newDir = withoutSlash(newPath);
		boolean changed = false;
		for (MyFile myFile : files) {
			String url = myFile.getUrl();
			if (url.equals(oldDir) || url.startsWith(oldDir + "/")) {
				String rest = url.substring(oldDir.length());
				String newUrl = newDir + rest;
				if (url.equals(myFile.getId())) {
					myFile.setId(newUrl);
				}
				myFile.setUrl(newUrl);
				if (rest.equals("") || rest.equals("/")) {
					myFile.setName(newDir.substring(newDir.lastIndexOf("/") + 1));
				}
				changed = true;
			}
		}
		return changed;
	}

	/**
	 * Drops the index entries at path or below it.
	 */
	private void removeFiles(String path) {
		removeFromList(photoList, path);
		removeFromList(videoList, path);
		removeFromList(docList, path);
		removeFromList(musicList, path);
		removeFromList(otherList, path);
	}

	private static void removeFromList(List<MyFile> files, String path) {
		String dir = withoutSlash(path);
		Iterator<MyFile> iterator = files.iterator();
		while (iterator.hasNext()) {
			String url = iterator.next().getUrl();
			if (url.equals(dir) || url.startsWith(dir + "/")) {
				iterator.remove();
			}
		}
	}

	/**
	 * The name after the path's last "/" without its last extension: "/a/b.c.mp3" gives "b.c", and
	 * a name with no dot, such as "song", is kept whole.
	 */
	public static String nameWithoutExtension(String path) {
		String name = path.substring(path.lastIndexOf("/") + 1);
		int dot = name.lastIndexOf(".");
		return dot < 0 ? name : name.substring(0, dot);
	}

	/** The path without the "/" that may end it. */
	private static String withoutSlash(String path) {
		return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
	}
}
