/*
 * Describes one scanned Wi-Fi access point for display and connection: its SSID, signal level,
 * security type, whether a saved configuration exists and whether it is the current connection,
 * plus an optional password and the source ScanResult. The Context constructor derives every field
 * from a ScanResult and the live system state, and builds a new WifiAdmin for each of the saved
 * and connected checks. The other constructors take the values directly. WiFiUtils.getWifiListData
 * uses one of them and fills the fields in afterwards.
 */
package com.pritatec.api.bean;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.pritatec.api.wifi.AccessPointUtil;
import com.pritatec.api.wifi.WiFiUtils;

public class WifiAPInfo {
	private String ssid; //名称
	private boolean connected; //联接状态
	private boolean remember; //记住权限 
	private boolean security; //安全权限 
	private int level; //信号
	private int securitytype; //安全权限类型
	
	/**
	 * Set only through setPassword; no constructor fills it, so it is null until a caller supplies
	 * one.
	 */
	private String password; //wifi密码 
	private ScanResult scanResult = null;   
	
	public WifiAPInfo(Context context , ScanResult scaninfo)
	{
		this.ssid = scaninfo.SSID;
		this.connected = false;
		this.remember  = false;
		this.security  = false;
		this.level     = 0;
		this.securitytype = 0;
		
		this.scanResult = scaninfo;
		this.setSSID(scaninfo.SSID);
		
		// A security type of 0 from AccessPointUtil.getSecurity is treated as an open network; any
		// other value marks it secured.
		int sec = AccessPointUtil.getSecurity(scaninfo);
		this.setSecuritytype(sec);
		if(sec == 0)
			this.setSecurity(false);
		else
			this.setSecurity(true);
		// calculateSignalLevel buckets the RSSI in dBm into four levels, 0 to 3.
		this.setLevel(WifiManager.calculateSignalLevel(scaninfo.level, 4));
		// True when a saved configuration's SSID equals this scan SSID wrapped in double quotes.
		this.setRemember(WiFiUtils.getCompareResultAndConfig(context,scaninfo));
		// WiFiUtils.getSSID returns the connected SSID without quotes, or the string "NULL", so it
		// compares directly with the raw scan SSID.
		this.setConnected(scaninfo.SSID.equals(WiFiUtils.getSSID(context))?true:false);
	}
	
	/**
	 * scanResult is left null, so getScanResult returns null for entries built this way unless
	 * setScanResult is called.
	 */
	public WifiAPInfo(String ssid, boolean remember , boolean security, int level, boolean connected, int securitytype)
	{
		this.ssid = ssid;
		this.connected = connected;
		this.remember = remember;
		this.security = security;
		this.level = level;
		this.securitytype = securitytype;
		
		scanResult = null;
	}
	
	public WifiAPInfo(String ssid, boolean remember , boolean security, int level, boolean connected, int securitytype,ScanResult scaninfo)
	{
		this(ssid,remember,security,level,connected,securitytype);
		scanResult = scaninfo;
	}

	public void setSSID(String ssid){
		this.ssid = ssid;
	}
	
	public String getSSID(){
		return this.ssid;
	}
	
	public void setConnected(boolean connected){
		this.connected = connected;
	}
	
	public boolean getConnected(){
		return this.connected;
	}
	
	public void setRemember(boolean remember){
		this.remember = remember;
	}
	
	public boolean getRemember(){
		return this.remember;
	}
	
	public void setSecurity(boolean security){
		this.security = security;
	}
	
	public boolean getSecurity(){
		return this.security;
	}
	
	public void setLevel(int level){
		this.level = level;
	}
	
	public int getLevel(){
		return this.level;
	}
	
	public void setSecuritytype(int securitytype){
		this.securitytype = securitytype;
	}
	
	public int getSecuritytype(){
		return this.securitytype;
	}
	
	
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public ScanResult getScanResult() {
		return scanResult;
	}

	public void setScanResult(ScanResult scanResult) {
		this.scanResult = scanResult;
	}

	@Override
	public String toString() {
		return "WifiAPData [ssid=" + ssid + ", remember=" + remember
				+ ", security=" + security + ", level=" + level
				+ ", connected=" + connected + ", securitytype="
				+ securitytype + ", password=" + password + ", scanResult="
				+ scanResult + "]";
	}
	
}
