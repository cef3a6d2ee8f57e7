/*
 * Static helpers that turn Android Wi-Fi scan results into WifiAPInfo entries, order them for
 * display, report connection state and start or forget connections. Most methods build a fresh
 * WifiAdmin from the Context, which snapshots the connection info and saved configurations at that
 * moment. getWifiListData converts each ScanResult against one shared saved-configuration list.
 * With sequence set, getSequenceAPList rebuilds that list as the connected entry, then remembered
 * entries, then the rest, each group ordered by signal level. connect and forget delegate to
 * WifiAdmin, which hands credential connects and removals to WifiConnect.
 */
package com.pritatec.api.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.pritatec.api.bean.WifiAPInfo;

import java.util.ArrayList;
import java.util.List;

public class WiFiUtils {
	
    /**
     * Connection states returned by the two state queries; UNKNOW is the fallback for any state
     * not matched.
     */
    public static final int UNKNOW = 0;
    public static final int CONNECTING = 1;
    public static final int AUTHENTICATING = 2;
    public static final int CONNECTED = 3;
    
	//判断热点是否已有保存的配置
	public static boolean getCompareResultAndConfig(Context context,ScanResult scanResult) {
		// A saved entry counts when its SSID equals the scan SSID wrapped in double quotes.
		WifiAdmin localWifiAdmin = new WifiAdmin(context);
		return localWifiAdmin.isConfiguration(scanResult);
	}

	//获取当前连接的名称
	public static String getSSID(Context context){
		// Returns the connected SSID with quotes removed, or the string "NULL" when the connection
		// info or its SSID is null.
		WifiAdmin localWifiAdmin = new WifiAdmin(context);
		return localWifiAdmin.getSSID();
	}
	
	/**
	 * Only a CONNECTED Wi-Fi network whose current SSID, quotes removed, equals ssid yields
	 * CONNECTED. A CONNECTING network yields CONNECTING whatever its SSID, and everything else
	 * yields UNKNOW.
	 */
	public static int getWiFiConnectStateBySSID(Context context,String ssid){
		ConnectivityManager cm = null;
		try {
			cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo.State wifi = info.getState();
			System.out.println("test123 WiFiUtils   wifi"+wifi);
			
			if(wifi==NetworkInfo.State.CONNECTED)
			{
				WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wi = wm.getConnectionInfo();
				// A null BSSID means the WifiInfo is not associated with an access point, so no
				// SSID comparison is made.
				if(wi.getBSSID()==null)
					return UNKNOW;
				String str = wi.getSSID();
				
				// The platform reports the SSID in double quotes, so "\"Home\"" becomes Home
				// before comparing; a null ssid argument throws here and is caught below.
				if(ssid.equals(str.replace("\"", "")))
				{
					return CONNECTED;
				}
				else
					return UNKNOW;
			}
			else if(wifi==NetworkInfo.State.CONNECTING)
				return CONNECTING;
			else
				return UNKNOW;	
		} catch (Exception e) {
			// Any exception, for example a null service or NetworkInfo, becomes UNKNOW instead of
			// reaching the caller.
			return UNKNOW;
		}
	}
	
	// 获取连接WIFI状态
	public static int getWiFiConnectState(Context context) {
		// Both states come from the WifiInfo snapshot taken when this WifiAdmin was built, and the
		// detailed state is derived from the supplicant state by WifiInfo.getDetailedStateOf.
		WifiAdmin localWifiAdmin = new WifiAdmin(context);
		System.out.println("WiFiUtils ssid = " + getSSID(context));
		System.out.println("WiFiUtils mSupplicantState = " + localWifiAdmin.getSupplicantState());
		System.out.println("WiFiUtils mDetailedState = " + localWifiAdmin.getDetailedState());
		// COMPLETED with detailed state OBTAINING_IPADDR counts as CONNECTED, and COMPLETED with
		// any other detailed state as CONNECTING. FOUR_WAY_HANDSHAKE paired with AUTHENTICATING
		// gives AUTHENTICATING.
		if (SupplicantState.COMPLETED == localWifiAdmin.getSupplicantState()) {
			if (NetworkInfo.DetailedState.OBTAINING_IPADDR == localWifiAdmin
					.getDetailedState())
				return CONNECTED;
			else
				return CONNECTING;
		} else if ((SupplicantState.FOUR_WAY_HANDSHAKE == localWifiAdmin
				.getSupplicantState())
				&& (NetworkInfo.DetailedState.AUTHENTICATING == localWifiAdmin
						.getDetailedState())) {
			return AUTHENTICATING;
		}
		return UNKNOW;
	}
	
	//判断是否连接上指定名称的WIFI
	public boolean isConnected(Context context, String ssid)
	{
		// Only an exact CONNECTED result counts; CONNECTING and UNKNOW both give false.
		if(getWiFiConnectStateBySSID(context,ssid)==CONNECTED)
			return true;
		else
			return false;
	}

	//将扫描到的热点列表转换成封装类列表
	public static List<WifiAPInfo> getWifiListData(Context context ,List<ScanResult> scanResults, boolean sequence){
		// With sequence false the entries keep the order of scanResults.
		List<WifiAPInfo> wifiAPList = getWifiListData(context,scanResults);
		if(wifiAPList != null && sequence)
			return getSequenceAPList(wifiAPList);
		return wifiAPList;
	}
	
	//将扫描到的热点列表转换成封装类列表
	public static List<WifiAPInfo> getWifiListData(Context context, List<ScanResult> scanResults){
		WifiAdmin wifiAdmin = new WifiAdmin(context);
		
		List<WifiAPInfo> wifiAPList = new ArrayList<WifiAPInfo>();
		// Fetched once here and reused by isRemember for every scan entry.
		List<WifiConfiguration> mWifiConfigurationList = wifiAdmin.getConfiguration(); //已保存wifi配置列表
		
		for(int i = 0 ;i<scanResults.size();i++){
			ScanResult scanResult =  scanResults.get(i);
			// Built with placeholder values and filled in below, reusing this single wifiAdmin and
			// saved list. The Context constructor of WifiAPInfo would create two new WifiAdmin
			// objects per entry.
			WifiAPInfo wifiAPinfo = new WifiAPInfo(null,false,false,0,false,0,scanResult);
			wifiAPinfo.setSSID(scanResult.SSID);
			
			int sec = AccessPointUtil.getSecurity(scanResult);
			wifiAPinfo.setSecuritytype(sec);
			if(sec == 0)
				wifiAPinfo.setSecurity(false);
			else
				wifiAPinfo.setSecurity(true);
			// Buckets the RSSI into levels 0 to 3, the value the ordering helpers sort on.
			wifiAPinfo.setLevel(WifiManager.calculateSignalLevel(scanResult.level, 4));
			wifiAPinfo.setRemember(isRemember(mWifiConfigurationList,scanResult));
			// wifiAdmin.getSSID() is unquoted, matching the raw scan SSID; with no connection it
			// returns "NULL", which matches only a network literally named so.
			wifiAPinfo.setConnected(scanResult.SSID.equals(wifiAdmin.getSSID()));
			wifiAPList.add(wifiAPinfo);
		}
		
		return wifiAPList;
	}
	
	private static boolean isRemember(List<WifiConfiguration> mWifiConfigurationList,ScanResult mScanResult) 
	{
        // Saved configurations store SSIDs in double quotes, so scan SSID Home is compared as
        // "\"Home\"".
        String str = "\"" + mScanResult.SSID + "\"";
        for(int i = 0 ; i < mWifiConfigurationList.size(); i++ )
        {
             WifiConfiguration mWifiConfiguration = (WifiConfiguration) mWifiConfigurationList.get(i);
             if (str.equals(mWifiConfiguration.SSID))
                 return true;
        }
        return false;
	}
	
	public static boolean forget(Context context, WifiAPInfo wifiAPInfo) 
	{
		WifiAdmin wifiAdmin = new WifiAdmin(context);
		// The SSID is the lookup key; WifiConnect.forget removes the first saved configuration
		// with that quoted SSID and returns true even when none exists.
		return wifiAdmin.Forget(wifiAPInfo.getSSID());
	}
	
	
	public static boolean connect(Context context, WifiAPInfo wifiAPInfo) {

		WifiAdmin wifiAdmin = new WifiAdmin(context);

		// A saved network is re-enabled through its existing configuration. Otherwise only an open
		// network is attempted, with a null password and security type 0, and an unsaved secured
		// network returns false without any attempt.
		if (wifiAdmin.isConfiguration(wifiAPInfo.getSSID())) {
			return wifiAdmin.connectConfiguration(wifiAPInfo.getSSID());
		} else {
			if ((!wifiAPInfo.getSecurity()))
				return wifiAdmin.Connect(wifiAPInfo.getSSID(),
						null,0);
			else
			{
				return false;
			}
		}
	}
	
	/**
	 * Only the first entry flagged connected goes first. The remembered and other groups both
	 * exclude connected entries, so any further connected entry is left out. A null input returns
	 * null.
	 */
	private static List<WifiAPInfo> getSequenceAPList(List<WifiAPInfo> wifiAPList) {

		List<WifiAPInfo> sequenceAPList = null;

		if (wifiAPList == null) {
			return null;
		} else {
			sequenceAPList = new ArrayList<WifiAPInfo>();
		}

		WifiAPInfo connected = getSSIDConneted(wifiAPList);
		ArrayList<WifiAPInfo> rememberList = getSSIDRemenberList(wifiAPList);
		ArrayList<WifiAPInfo> otherList = getSSIDOther(wifiAPList);

		if (connected != null)
			sequenceAPList.add(connected);

		if (rememberList.size() > 0)
			sequenceAPList.addAll(rememberList);
		if (otherList.size() > 0)
			sequenceAPList.addAll(otherList);

		return sequenceAPList;
	}

	private static ArrayList<WifiAPInfo> getSSIDOther(List<WifiAPInfo> wifiAPList) {

		ArrayList<WifiAPInfo> normalList = new ArrayList<WifiAPInfo>();
		ArrayList<WifiAPInfo> resultList = new ArrayList<WifiAPInfo>();

		for (int i = 0; i < wifiAPList.size(); i++) {
			WifiAPInfo wifiAPInfo = wifiAPList.get(i);

			if ((!wifiAPInfo.getRemember()) && (!wifiAPInfo.getConnected())) {
				normalList.add(wifiAPInfo);
			}
		}
		// Selection sort by level, highest first: each pass takes the strongest remaining entry
		// and keeps the earliest on ties, since the comparison is strict. Levels 1, 3, 3, 0 come
		// out as the first 3, the second 3, then 1, then 0.
		while (normalList.size() > 0) {
			WifiAPInfo wifiAPInfo = normalList.get(0);

			for (int i = 0; i < normalList.size(); i++) {
				if (wifiAPInfo.getLevel() < normalList.get(i).getLevel()) {
					wifiAPInfo = normalList.get(i);
				}
			}
			resultList.add(wifiAPInfo);
			// remove(Object) relies on equals, which WifiAPInfo does not override, so exactly the
			// chosen object is removed.
			normalList.remove(wifiAPInfo);
		}

		return resultList;
	}

	private static ArrayList<WifiAPInfo> getSSIDRemenberList(List<WifiAPInfo> wifiAPList) {

		ArrayList<WifiAPInfo> normalList = new ArrayList<WifiAPInfo>();
		ArrayList<WifiAPInfo> resultList = new ArrayList<WifiAPInfo>();

		for (int i = 0; i < wifiAPList.size(); i++) {
			WifiAPInfo wifiAPInfo = wifiAPList.get(i);

			if ((wifiAPInfo.getRemember() && (!wifiAPInfo.getConnected()))) {
				normalList.add(wifiAPInfo);
			}
		}
		// Same highest-level-first selection sort as getSSIDOther, applied to remembered entries
		// that are not connected.
		while (normalList.size() > 0) {
			WifiAPInfo wifiAPInfo = normalList.get(0);

			for (int i = 0; i < normalList.size(); i++) {
				if (wifiAPInfo.getLevel() < normalList.get(i).getLevel()) {
					wifiAPInfo = normalList.get(i);
				}
			}
			resultList.add(wifiAPInfo);
			normalList.remove(wifiAPInfo);
		}
		
		return resultList;
	}

	/**
	 * Returns the first entry flagged connected, in list order, or null when none is.
	 */
	private static WifiAPInfo getSSIDConneted(List<WifiAPInfo> pFavoritSSID) {
		for (int i = 0; i < pFavoritSSID.size(); i++) {

			WifiAPInfo ssid = pFavoritSSID.get(i);

			if ((pFavoritSSID.get(i)).getConnected()) {
				return ssid;
			}
		}
		return null;
	}

	/**
	 * Decides whether enough is known to connect: a null entry gives false, and a remembered,
	 * connected or open network needs no password. A secured one needs at least 8 characters, so
	 * "abcd1234" passes and "abc1234" fails.
	 */
	public static boolean checkWifiAPInfoPassword(WifiAPInfo wifiAPinfo){
		if(wifiAPinfo == null)
			return false;
		
		if(wifiAPinfo.getRemember())
			return true;
		
		if(wifiAPinfo.getConnected())
			return true;
		
		if(!wifiAPinfo.getSecurity())
			return true;
		
		if(wifiAPinfo.getPassword() == null)
			return false;
		if(wifiAPinfo.getPassword().length() < 8)
			return false;
			
		return true;
	}

}
