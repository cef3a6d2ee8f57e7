package com.pritatec.idataair.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Sorts file names into kinds by their extension: 1 image, 2 video, 3 document, 4 audio, 5 zip
 * archive, 0 anything else.
 */
public class FileTypeUtils {
	private static FileTypeUtils fileTypeUtils;

	private static final List<String> IMAGE = Arrays.asList("JPG", "JPEG", "PNG", "GIF", "BMP", "WEBP");
	private static final List<String> VIDEO = Arrays.asList("MP4", "3GP", "AVI", "MKV", "MOV", "WMV", "FLV",
			"RMVB", "RM", "M4V", "MPG", "MPEG", "TS", "WEBM");
	private static final List<String> DOCUMENT = Arrays.asList("DOC", "DOCX", "XLS", "XLSX", "PPT", "PPTX",
			"PDF", "TXT");
	private static final List<String> AUDIO = Arrays.asList("MP3", "WAV", "AAC", "FLAC", "OGG", "M4A", "WMA",
			"AMR", "APE", "MID");

	public static FileTypeUtils getInstans() {
		if (fileTypeUtils == null) {
			fileTypeUtils = new FileTypeUtils();
		}
		return fileTypeUtils;
	}

	/**
	 * The extension of a name or path in upper case without the dot, e.g. "ZIP" for "/a/b.zip",
	 * or null when the last segment has no dot.
	 */
	public String getSuffix(String name) {
		String fileName = name.substring(name.lastIndexOf("/") + 1);
		int index = fileName.lastIndexOf(".");
		if (index < 0) {
			return null;
		}
		return fileName.substring(index + 1).toUpperCase(Locale.US);
	}

	/**
	 * The kind of an upper-case suffix as returned by getSuffix: 1 image, 2 video, 3 document,
	 * 4 audio, 0 otherwise (also for null).
	 */
	public int getType(String suffix) {
		if (IMAGE.contains(suffix)) {
			return 1;
		} else if (VIDEO.contains(suffix)) {
			return 2;
		} else if (DOCUMENT.contains(suffix)) {
			return 3;
		} else if (AUDIO.contains(suffix)) {
			return 4;
		}
		return 0;
	}

	/**
	 * The kind of a file name or path: the codes of getType, plus 5 for a zip archive.
	 */
	public int getTypebyName(String name) {
		String suffix = getSuffix(name);
		if ("ZIP".equals(suffix)) {
			return 5;
		}
		return getType(suffix);
	}
}
