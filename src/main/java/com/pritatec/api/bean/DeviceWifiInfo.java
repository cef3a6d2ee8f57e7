/*
 * Plain data holder for a device's Wi-Fi details: the network ssid, a mac string, a software
 * version string and three more string fields, am, et and pp. Each field has a matching getter and
 * setter, and no value is validated or converted.
 */
package com.pritatec.api.bean;

public class DeviceWifiInfo {
	private String ssid;
	private String am;
	private String et;
	private String pp;
	private String mac;
	private String swversion;
	
	
	public String getSsid() {
		return ssid;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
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
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public String getSwversion() {
		return swversion;
	}
	public void setSwversion(String swversion) {
		this.swversion = swversion;
	}
	
}
