/*
 * Wraps the system WifiManager for one Context to toggle Wi-Fi, scan, connect, disconnect and look
 * up saved networks. The constructor snapshots the current connection info and the
 * saved-configuration list, and most getters read those snapshots. An instance therefore reflects
 * the state at creation until startScan refreshes the scan and saved lists. Saved SSIDs are
 * compared in their double-quoted form throughout. Connecting with credentials and forgetting go
 * to a new WifiConnect built on the same WifiManager.
 */
package com.pritatec.api.wifi;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.List;

public class WifiAdmin {
	private static final String TAG = "WifiAdmin";
	private WifiManager mWifiManager;  //管理类
	/**
	 * Taken once in the constructor and never refreshed, so the connection getters report the
	 * state at creation.
	 */
	private WifiInfo mWifiInfo;  //当前连接
	/**
	 * Null until startScan runs.
	 */
	private List<ScanResult> mWifiList; //扫描结果
	/**
	 * Loaded in the constructor and reloaded by startScan; connectConfiguration(String) reloads it
	 * when it is null.
	 */
	private List<WifiConfiguration> mWifiConfiguration; //配置信息列表
	/**
	 * Null until creatWifiLock assigns it.
	 */
	WifiManager.WifiLock mWifiLock;  //WifiLock

	public WifiAdmin(Context context) {
		this.mWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		this.mWifiInfo = this.mWifiManager.getConnectionInfo();
		this.mWifiConfiguration = this.mWifiManager.getConfiguredNetworks();
	}
	
	/**
	 * 断开连接
	 * @return
	 */
	public boolean disConnect() {
		return this.mWifiManager.disconnect();
	}
	/**
	 * 检测wifi状态
	 * @return
	 */
	public boolean isWiFiOpen() {
		return this.mWifiManager.isWifiEnabled();
	}
	
	/**
	 * 打开WiFi
	 */
	public boolean openWifi() {
		if (!this.mWifiManager.isWifiEnabled()) {
			// Returns the result of the enable request, or true at once when Wi-Fi is already on.
			return this.mWifiManager.setWifiEnabled(true);
		} else {
			return true;
		}
	}
	
	/**
	 * 关闭Wifi
	 */
	public void closeWifi() {
		if (this.mWifiManager.isWifiEnabled()) {
			this.mWifiManager.setWifiEnabled(false);
		}
	}
	
	
	/**
	 * 检查wifi状态
	 * @return
	 */
	public int checkState() {
		return this.mWifiManager.getWifiState();
	}

	
	/**
	 * 锁定Wifi
	 */
	public void acquireWifiLock() {
		// creatWifiLock must be called first, since mWifiLock is assigned only there.
		this.mWifiLock.acquire();
	}

	/**
	 * 解锁Wifi
	 */
	public void releaseWifiLock() {

		// Checked so that a lock not currently held is not released.
		if (this.mWifiLock.isHeld()) {
			this.mWifiLock.release();
		}
	}
	
	/**
	 * 创建一个Wifi锁
	 */
	public void creatWifiLock() {

		this.mWifiLock = this.mWifiManager.createWifiLock("Test");
	}

	
	/**
	 * 得到配置好的网络列表
	 * @return
	 */
	public List<WifiConfiguration> getConfiguration() {
		return this.mWifiConfiguration;
	}
	
	/**
	 * 指定配置好的网络连接
	 * @param index
	 */
	public void connectConfiguration(int index) {

		// Indices at or past the end of the saved list are ignored; the index follows the order
		// loaded into mWifiConfiguration.
		if (index >= this.mWifiConfiguration.size()) {
			return;
		}

		//连接配置好的指定ID的网络
		this.mWifiManager.enableNetwork(this.mWifiConfiguration.get(index).networkId, true);
	}
	
	/**
	 * 连接已保存联接
	 * @param ssid
	 * @return
	 */
	public boolean connectConfiguration(String ssid ){

		// Reloads the saved list if the snapshot is null, and returns false when it is still null.
		if(mWifiConfiguration == null){
			mWifiConfiguration = mWifiManager.getConfiguredNetworks();
			if(mWifiConfiguration == null)
				return false;
		}
		
		String ssidWithQuotes = "\"" + ssid + "\""; 
		
		// A null ssid returns false rather than being matched against saved entries.
		if(mWifiConfiguration == null || ssid == null)
			return false;
		
		for (int i = 0; i < mWifiConfiguration.size(); i ++) {
			if (ssidWithQuotes.equals(mWifiConfiguration.get(i).SSID)) {
				// The first saved entry with a matching quoted SSID wins; passing true to
				// enableNetwork also disables the other saved networks.
				return mWifiManager.enableNetwork(mWifiConfiguration.get(i).networkId, true);
			}
		}
		
		return false;
	}


	
	/**
	 * 开始搜索Wifi
	 */
	public void startScan() {
		// startScan only requests a scan, and getScanResults returns whatever results the system
		// already holds, so the list may come from an earlier scan.
		this.mWifiManager.startScan();
		//得到扫描结果
		mWifiList = this.mWifiManager.getScanResults();
		// 得到配置好的网络连接
		mWifiConfiguration = this.mWifiManager.getConfiguredNetworks();
	}

	
	/**
	 * 得到网络列表
	 * @return
	 */
	public List<ScanResult> getWifiList() {
		return this.mWifiList;
	}

	
	/**
	 * 查看扫描结果
	 * @return
	 */
	public StringBuilder lookUpScan() {
		StringBuilder stringBuilder = new StringBuilder();
		// Needs startScan first, since mWifiList is null until then.
		for (int i = 0; i < this.mWifiList.size(); i++) {
			stringBuilder
					.append("Index_" + new Integer(i + 1).toString() + ":");
			// 将ScanResult信息转换成一个字符串包
			//        其中把包括：BSSID、SSID、capabilities、frequency、level
			stringBuilder.append((this.mWifiList.get(i)).toString());
			stringBuilder.append("\n");
		}
		return stringBuilder;
	}

	
	
	/**
	 * 得到MAC地址
	 * @return
	 */
	public String getMacAddress() {
		// Returns the string "NULL", not null, when there is no connection info or no MAC.
		return (this.mWifiInfo == null) ? "NULL" : (this.mWifiInfo
				.getMacAddress() == null ? "NULL" : this.mWifiInfo
				.getMacAddress());
	}

	/**
	 * 当前连接的基本网络ID
	 */
	public String getBSSID() {
		return (this.mWifiInfo == null) ? "NULL" : (this.mWifiInfo.getBSSID() == null ? "NULL"
				: this.mWifiInfo.getBSSID());
	}

	/**
	 * 当前连接的名称
	 * @return
	 */
	public String getSSID() {
		// Quotes are stripped, so a connected "\"Home\"" comes back as Home, ready to compare with
		// raw scan SSIDs.
		return (this.mWifiInfo == null) ? "NULL" : (this.mWifiInfo.getSSID() == null ? "NULL"
				: this.mWifiInfo.getSSID().replace("\"", ""));
	}

	/**
	 * 得到IPAddress
	 * @return
	 */
	public int getIPAddress() {
		// 0 when there is no connection info; otherwise the address in the platform's packed int
		// form.
		return (this.mWifiInfo == null) ? 0 : this.mWifiInfo.getIpAddress();
	}

	/**
	 * 得到网络ID
	 * @return
	 */
	public int getNetworkId() {
		return (this.mWifiInfo == null) ? 0 : this.mWifiInfo.getNetworkId();
	}

	/**
	 * 得到WifiInfo信息
	 * @return
	 */
	public String getWifiInfo() {
		return (this.mWifiInfo == null) ? "NULL" : this.mWifiInfo.toString();
	}

	/**
	 * Reads the constructor snapshot, so it does not follow later supplicant changes.
	 */
	public SupplicantState getSupplicantState(){
		return mWifiInfo.getSupplicantState();
	}
	
	public NetworkInfo.DetailedState getDetailedState(){
		return WifiInfo.getDetailedStateOf(getSupplicantState());
	}

	/**
	 * 添加一个网络并连接
	 * @param wcg
	 */
	public void addNetwork(WifiConfiguration wcg) {
		// The id returned by addNetwork goes straight to enableNetwork with true, which also
		// disables the other saved networks.
		int wcgID = this.mWifiManager.addNetwork(wcg);
		// 增加网络 连接
		this.mWifiManager.enableNetwork(wcgID, true);
	}

	/**
	 * 断开指定ID的网络
	 * @param netId
	 */
	public void disconnectWifi(int netId) {
		// Disables the given saved network, then drops the current connection, whichever network
		// that is.
		this.mWifiManager.disableNetwork(netId);
		this.mWifiManager.disconnect();
	}

	/**
	 * Matches against the saved list from construction or the last startScan, not the live list.
	 */
	public boolean isConfiguration(ScanResult scanResult){
		String ssidWithQuotes = "\"" + scanResult.SSID + "\""; 
		for (int i = 0; i < mWifiConfiguration.size(); i ++) {
			if (ssidWithQuotes.equals(mWifiConfiguration.get(i).SSID)) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isConfiguration(String ssid){
		String ssidWithQuotes = "\"" + ssid + "\""; 
		for (int i = 0; i < mWifiConfiguration.size(); i ++) {
			if (ssidWithQuotes.equals(mWifiConfiguration.get(i).SSID)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Compares the raw BSSID field with mac, so format and case must match exactly; entries with
	 * no BSSID never match.
	 */
	public boolean isConfigurationWithMac(String mac){
		for (int i = 0; i < mWifiConfiguration.size(); i ++) {
			if (mac.equals(mWifiConfiguration.get(i).BSSID)) {
				return true;
			}
		}
		return false;
	}
	
	public WifiConfiguration getWifiConfigurationWithMac(String mac){
		for (int i = 0; i < mWifiConfiguration.size(); i ++) {
			if (mac.equals(mWifiConfiguration.get(i).BSSID)) {
				return mWifiConfiguration.get(i);
			}
		}
		return null;
	}

	public boolean Forget(final String netID){
		// netID holds an SSID here; WifiConnect.forget removes at most one matching saved entry
		// and always returns true.
		WifiConnect wc = new WifiConnect(mWifiManager);
		return wc.forget(netID);
	}
	
	public boolean Connect(final String netID, final String passwd,final int secretype){
		Log.e("test", "Type = "+secretype);
		// WifiConnect.Connect turns Wi-Fi on, waits while it is enabling, removes saved entries
		// with the same SSID, then adds and enables a fresh configuration. secretype 0 is open, 1
		// WEP and 2 WPA, and any other value returns false.
		WifiConnect wc = new WifiConnect(mWifiManager);
		return wc.Connect(netID, passwd, secretype);
	}
}
