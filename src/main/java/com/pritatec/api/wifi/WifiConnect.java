package com.pritatec.api.wifi;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.List;

public class WifiConnect {

	WifiManager wifiManager;

	public WifiConnect(WifiManager aWifiManager) {
		wifiManager = aWifiManager;
	}

	public boolean openWifi() {
		if (wifiManager.isWifiEnabled()){
			return true;
		}else {
			return wifiManager.setWifiEnabled(true);
		}
	}
	
	public boolean closeWifi() {
		if (wifiManager.isWifiEnabled()) {
			return wifiManager.setWifiEnabled(false);
		} else {
			return true;
		}
	}

	/**
	 * connect to a wifi network
	 * @param SSID
	 * @return  if Connect sucess
	 */
	public boolean Connect(final String SSID, final String Password,int Type) {
		Log.e("test", "Type = "+Type);
		if (!openWifi()) {
			Log.e("test", "WifiConnect 1");
			return false;
		}
		// Blocks the calling thread in 100 ms steps while the radio turns on, so keep it off the
		// UI thread. An interrupt is swallowed and polling continues.
		while (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
			try {
				Thread.currentThread().sleep(100);
			} catch (InterruptedException ie) {
			}
		}
		WifiConfiguration wifiConfig = CreateWifiInfo(SSID, Password, Type);

		if (wifiConfig == null) {
			Log.e("test", "WifiConnect 2");
			return false;
		}
		// Every saved entry with this SSID that the app may remove is removed first, so usually
		// only the new configuration remains.
		WifiConfiguration tempConfig = IsExsits(SSID);
		while (tempConfig != null) {
			if (!wifiManager.removeNetwork(tempConfig.networkId)) break;
			tempConfig = IsExsits(SSID);
		}
		int netID = wifiManager.addNetwork(wifiConfig);
		boolean enabled = wifiManager.enableNetwork(netID, true);
		Log.e("test", "WifiConnect 3 netID = "+netID);
		return enabled;
	}

	/**
	 * forget an wifi
	 * @param netID the network SSID
	 * @return if forget sucess
	 */
	public boolean forget(String netID) {
		WifiConfiguration tempConfig = IsExsits(netID);
		Log.e("test", "forget netID = "+netID);
		if (tempConfig != null)
			wifiManager.removeNetwork(tempConfig.networkId);
		return true;
	}

	/**
	 * Check if an Wifi is exist
	 * @param SSID network SSID
	 * @return if  it is exist
	 */
	private WifiConfiguration IsExsits(String SSID) {
		List<WifiConfiguration> existingConfigs = wifiManager
				.getConfiguredNetworks();
		if (existingConfigs == null)
			return null;
		for (WifiConfiguration existingConfig : existingConfigs) {
			// Saved SSIDs are stored with surrounding quotes.
			if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
				return existingConfig;
			}
		}
		return null;
	}

	/**
	 * Create an wificonfig for connection
	 * @param SSID the network SSID
	 * @param Password the network password
	 * @param Type security type: 0 none, 1 WEP, 2 WPA
	 * @return the config, or null for an unknown type
	 */
	private WifiConfiguration CreateWifiInfo(String SSID, String Password,
			int Type) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + SSID + "\"";
		// nopass
		if (Type == 0) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		// wep
		else if (Type == 1) {
			// Index 0 of allowedKeyManagement is KeyMgmt.NONE. Auth algorithms 0 and 1 are OPEN
			// and SHARED, so both WEP authentication modes are allowed.
			config.allowedKeyManagement.set(0);
			config.allowedAuthAlgorithms.set(0);
			config.allowedAuthAlgorithms.set(1);
			// An empty password leaves the key unset.
			if (Password.length() != 0) {
				int length = Password.length();
				// WEP-40, WEP-104, and 256-bit WEP (WEP-232?)
				if ((length == 10 || length == 26 || length == 58)
						&& Password.matches("[0-9A-Fa-f]*")) {
					config.wepKeys[0] = Password;
				} else {
					// Anything else is sent as an ASCII key in quotes, so abcde becomes "abcde".
					config.wepKeys[0] = '"' + Password + '"';
				}
			}
		}
		// wpa
		else if (Type == 2) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			if (Password.length() != 0) {
				// A 64-digit hex string is a raw 256-bit key and is stored bare. Any other text is
				// a passphrase and must be quoted.
				if (Password.matches("[0-9A-Fa-f]{64}")) {
					config.preSharedKey = Password;
				} else {
					config.preSharedKey = '"' + Password + '"';
				}
			}
		} else {
			return null;
		}
		return config;
	}

}
