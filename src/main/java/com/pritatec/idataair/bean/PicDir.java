package com.pritatec.idataair.bean;

/**
 * A local folder of pictures or videos. url is the folder path, imgUrl the file shown as its
 * cover, size the number of files and type 0 for images or 1 for videos.
 */
public class PicDir {
	private String name;
	private String url;
	private String imgUrl;
	private int size;
	private int type;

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

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
