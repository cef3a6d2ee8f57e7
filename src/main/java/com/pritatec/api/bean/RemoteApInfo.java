package com.pritatec.api.bean;

/**
 * Plain bean for the upstream network the device is joined to. on and status are the device's
 * 0/1 values, kept as int: callers test isOn() == 1 and isStatus() == 1.
 */
public class RemoteApInfo {
	private String ssid;
	private String bssid;
	private int on;
	private int status;
	public String getSsid() {
		return ssid;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public void setBssid(String bssid) {
		this.bssid = bssid;
	}
	public int isOn() {
		return on;
	}
	public void setOn(int on) {
		this.on = on;
	}
	public int isStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
}
