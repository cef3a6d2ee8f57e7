package com.pritatec.idataair;

import android.app.Activity;
import android.app.Application;

import com.pritatec.idataair.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state the screens share: the connected device, its disk sizes, the cached index of
 * its files, the list handed to the gallery and the open screens that a disconnect closes.
 */
public class SelfDefineApplication extends Application {

	private static SelfDefineApplication instance;

	/** Wi-Fi BSSID or SSDP address of the connected device; null while none is connected. */
	public String mac;
	public String ssid;
	/** Device model reported by the device. */
	public String model;
	/** The phone's model, used as the backup folder name. */
	public String mtype;
	/** Device disk total and free bytes. */
	public long totallength;
	public long availablelength;
	/** Index of the device's files by category; null until scanned. */
	public FileUtils fileUtils;
	/** Files handed to ImgGalleryActivity. */
	public Object[] fileArray;
	/** Screens to finish when the device goes away. */
	public List<Activity> listActivity = new ArrayList<Activity>();

	public static SelfDefineApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
