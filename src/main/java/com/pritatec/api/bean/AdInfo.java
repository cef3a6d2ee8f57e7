package com.pritatec.api.bean;

/**
 * Plain bean for the device's ad setting: type is the "ad" key, link the "link" key.
 */
public class AdInfo {
	private String type;
	private String link;
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	
}
