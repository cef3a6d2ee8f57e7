package com.pritatec.idataair.bean;

/**
 * A device found by SSDP. bssid holds the IP from the reply's LOCATION line, ssid its NAME line,
 * and time the millis when it last answered.
 */
public class DeviceBase {
	private String bssid;
	private String ssid;
	private long time;

	public String getBssid() {
		return bssid;
	}

	public void setBssid(String bssid) {
		this.bssid = bssid;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
