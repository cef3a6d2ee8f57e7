package com.pritatec.api.bean;

/**
 * Plain bean for the upstream network the device is told to join; pp is the passphrase, empty for
 * an open network.
 */
public class SetRemoteApInfo {
	private String ch;
	private String ssid;
	private String bssid;
	private String am;
	private String et;
	private String pp;
	private String signal;
	public String getCh() {
		return ch;
	}
	public void setCh(String ch) {
		this.ch = ch;
	}
	public String getSsid() {
		return ssid;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public String getBssid() {
		return bssid;
	}
	public void setBssid(String bssid) {
		this.bssid = bssid;
	}
	public String getAm() {
		return am;
	}
	public void setAm(String am) {
		this.am = am;
	}
	public String getEt() {
		return et;
	}
	public void setEt(String et) {
		this.et = et;
	}
	public String getPp() {
		return pp;
	}
	public void setPp(String pp) {
		this.pp = pp;
	}
	public void setSignal(String signal) {
		this.signal = signal;
	}
	
}
