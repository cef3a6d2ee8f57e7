package com.pritatec.api.wifi;

import android.net.wifi.ScanResult;

public class AccessPointUtil {

	/**
	 * Reads the security type from the capabilities of a scan result: 0 open, 1 WEP, 2 WPA/WPA2
	 * with a passphrase, 3 EAP. The first three match the Type codes of WifiConnect.CreateWifiInfo.
	 */
	public static int getSecurity(ScanResult result) {
		String cap = result.capabilities == null ? "" : result.capabilities;
		if (cap.contains("WEP")) {
			return 1;
		} else if (cap.contains("PSK")) {
			return 2;
		} else if (cap.contains("EAP")) {
			return 3;
		}
		return 0;
	}
}
