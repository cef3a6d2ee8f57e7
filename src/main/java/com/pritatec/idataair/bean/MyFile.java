package com.pritatec.idataair.bean;

import java.io.Serializable;

/**
 * A file or folder, on the phone (url is an absolute path) or on the device (url is a path such
 * as "/webdav/a/b.jpg", relative to MyConstants.DISK_URL). Saved in preferences, so it is
 * Serializable. Its natural order is by name, which Arrays.sort and Collections.sort use when no
 * FileOder is given.
 */
public class MyFile implements Serializable, Comparable<MyFile> {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String url;
	private Long size;
	private Long modefiedTime;
	private String type;
	private boolean directory;
	private String thumbnailsPath;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public Long getModefiedTime() {
		return modefiedTime;
	}

	public void setModefiedTime(long modefiedTime) {
		this.modefiedTime = modefiedTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isDirectory() {
		return directory;
	}

	public void setDirectory(boolean directory) {
		this.directory = directory;
	}

	public String getThumbnailsPath() {
		return thumbnailsPath;
	}

	public void setThumbnailsPath(String thumbnailsPath) {
		this.thumbnailsPath = thumbnailsPath;
	}

	@Override
	public int compareTo(MyFile another) {
		return name.compareTo(another.name);
	}
}
