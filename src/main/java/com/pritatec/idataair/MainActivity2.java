/*
 * Hosts the main screen: a drag layout with a side menu fragment and a content fragment, plus the
 * background work that finds and watches the storage device. Wi-Fi broadcasts drive connectionWifi
 * and notConnectionWifi, which update both fragments and the application-wide mac and ssid. When
 * the phone is not on the device's own network, an SSDP thread fills deviceMap (guarded by
 * deviceLock) while a 5-second main-thread check picks a device, points MyConstants.DISK_URL at
 * it, or drops it after 6 s of silence. Two more handler loops poll battery every 2 minutes and
 * storage every 10 seconds. The first launch also walks through two consent dialogs before asking
 * for permissions, and a firmware check runs once per creation.
 */
package com.pritatec.idataair;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ab.activity.AbActivity;
import com.ab.util.AbToastUtil;
import com.pritatec.api.AirApiManager;
import com.pritatec.api.bean.DeviceBattery;
import com.pritatec.api.bean.DiskStorage;
import com.pritatec.api.wifi.WiFiUtils;
import com.pritatec.idataair.bean.DeviceBase;
import com.pritatec.idataair.constant.MyConstants;
import com.pritatec.idataair.fragment.MainContentFragment;
import com.pritatec.idataair.fragment.MainMenuFragment;
import com.pritatec.idataair.service.PlayerService;
import com.pritatec.idataair.ssdp.SSDPSearchMsg;
import com.pritatec.idataair.ssdp.SSDPSocket;
import com.pritatec.idataair.utils.FileUtils;
import com.pritatec.idataair.utils.FwUtils;
import com.pritatec.idataair.utils.IDataSharedUtil;
import com.pritatec.idataair.view.DragLayout;

import java.io.File;
import java.net.DatagramPacket;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MainActivity2 extends AbActivity {
	/**
	 * Request code passed with the permission request in getPermission.
	 */
	private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 40;
	private static final String TAG = "MainActivity2";

	public DragLayout dl;
	FrameLayout menu_frame;
	private MainMenuFragment mMainMenuFragment = null;
	private MainContentFragment mMainContentFragment = null;
	/**
	 * Set by the first back press and cleared 2 s later, so only a second press inside that window
	 * exits.
	 */
	private Boolean isExit = false;
	/**
	 * Filled from the text_blue color resource in onCreate.
	 */
	public int contentColor = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_main2);
		// Created on the main thread before the battery loop is posted, so the warning that loop
		// sends from a worker thread is handled on the main thread.
		myHandler = new MyHandler();
		getInfo();
		// init must run before the Wi-Fi receiver is registered, because that receiver calls
		// methods on both fragments and the network state broadcast can arrive right after
		// registration.
		initDragLayout();
		init();

		// 注册网络广播
		registerBoradcastReceiver();

		// Three recurring loops start here: battery after 100 ms, device presence after 1 s and
		// storage after 1 s; onDestroy removes all three.
		h.postDelayed(r, 100);
		ssdpDeviceHandler.postDelayed(ssdpDeviceRunnable, 1000);
		contentColor = getResources().getColor(R.color.text_blue);

		mh.postDelayed(mr, 1000);
		
		downLoadFw("rda");

		// Consent flow: "ys" marks the first dialog as accepted, "yh" the second. On a first
		// launch loadYs(0) runs; confirming it stores ys, then shows loadYs(1) and requests
		// permissions; confirming that stores yh and requests again. With both flags set only the
		// permission check runs.
		boolean ys=IDataSharedUtil.getBoolean(getApplicationContext(), "ys", false);
		if(!ys) {
			loadYs(0);
		}else {
			boolean yh=IDataSharedUtil.getBoolean(getApplicationContext(), "yh", false);
			if(!yh) {
				getPermission();
				loadYs(1);
			}else {
				getPermission();
			}
		}
	}
	
	
	/**
	 * True when the configured locale's language code ends in "zh", which selects the Chinese
	 * asset pages.
	 */
	private boolean isZh() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh")) 
		   return true;
		else 
		   return false;
	}
	
	
	/**
	 * Shows a consent page from the app assets in a dialog; type 0 picks one page pair and any
	 * other type the second pair. Cancel only dismisses, so no flag is stored and onCreate shows
	 * the same dialog on the next launch.
	 */
	private void loadYs(int type) {
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.ysdilog, null);
		WebView wv = (WebView) view.findViewById(R.id.webView1);
		 String url;
		if(type==0) {
			 url = isZh() ? "file:///android_asset/yszc_zh.html" : "file:///android_asset/yszc.html";
		}else {
		     url = isZh() ? "file:///android_asset/xyxk_zh.html" : "file:///android_asset/xyxk.html";
		}
		 
	        // 启用JS
	        WebSettings webSettings = wv.getSettings();
	        webSettings.setJavaScriptEnabled(true);
	        wv.loadUrl(url);

	        wv.setWebViewClient(new WebViewClient()
	        {	
	            // Returning true after loading the URL in the same view keeps every link click
	            // inside the dialog instead of handing it to another app.
	            public boolean shouldOverrideUrlLoading(WebView view, String url)
	            {
	                // 设置在WebView内部打开网页，不跳转到浏览器
																							
	                view.getSettings().setLoadWithOverviewMode(true);//使网页自适应屏幕
	                view.getSettings().setJavaScriptEnabled(true);//支持js
	                view.loadUrl(url);
	                return true;
	            }
	            
	            public void onPageFinished(WebView view, String url) {
	                super.onPageFinished(view, url);
	            }
	            
	            public void onPageStarted(WebView view, String url, Bitmap favicon) {
	                super.onPageStarted(view,url,favicon);
	            }  
	        });
	        
	        AlertDialog dialog=new AlertDialog.Builder(this)
	              .setView(view)
	              .create();
	      
	        
	        Button qxbtn=view.findViewById(R.id.qxbtn);
	        qxbtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
	        Button qrbtn=view.findViewById(R.id.qrbtn);
	        qrbtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The flag stored depends on which dialog this is; the following read of yh
					// then decides whether the second dialog still has to be shown.
					if(type==0) {
					  IDataSharedUtil.putBoolean(getApplicationContext(), "ys", true);
					}else {
					  IDataSharedUtil.putBoolean(getApplicationContext(), "yh", true);
					}
					dialog.dismiss();
					boolean yh=IDataSharedUtil.getBoolean(getApplicationContext(), "yh", false);
					if(!yh) {
						loadYs(1);
					}				
					getPermission();
				}
			});
	      
	        dialog.show();
	}

	
	private void getPermission() {
		// From API 23 on, all four permissions are requested together whenever storage write or
		// fine location is not yet granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		      int hasPermission=ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		      int hasPermission2=ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
		      if(hasPermission != PackageManager.PERMISSION_GRANTED||hasPermission2!= PackageManager.PERMISSION_GRANTED){
		        ActivityCompat.requestPermissions(this,new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.WRITE_SETTINGS,Manifest.permission.READ_PHONE_STATE},WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
		      }
		
		      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
		      int hasPermission=ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);int hasPermission2=ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
		
		      if(hasPermission != PackageManager.PERMISSION_GRANTED||hasPermission2!= PackageManager.PERMISSION_GRANTED){
		        ActivityCompat.requestPermissions(this,
		                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.WRITE_SETTINGS,Manifest.permission.READ_PHONE_STATE},
		                WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
		      }
		      }
	}

	private void startSendSSDP() {
		// Discovery is skipped for the D52-RDA model. canReceive is set before the thread starts
		// because the receive loop in SendMSearchMessage runs only while it is true.
		if (!"D52-RDA".equals(SelfDefineApplication.getInstance().model)) {
			canReceive = true;
			new Thread() {
				@Override
				public void run() {
					SendMSearchMessage();
				}
			}.start();
			// One resend cycle, however often discovery starts again.
			ssdpHandler.removeCallbacks(ssdpRunnable);
			// The first resend comes 1 s after the initial search; ssdpRunnable then repeats every
			// 3 s.
			ssdpHandler.postDelayed(ssdpRunnable, 1000);
		}
	}

	private void initDragLayout() {
		dl = (DragLayout) findViewById(R.id.dl);
		// All three drag callbacks are empty, so opening or dragging the menu has no side effect
		// here.
		dl.setDragListener(new DragLayout.DragListener() {
			@Override
			public void onOpen() {
			}
			@Override
			public void onClose() {
			}
			@Override
			public void onDrag(float percent) {
			}
		});
	}

	private void init() {
		// 接收播放广播
		playerReceiver = new PlayerReceiver();
		IntentFilter mainFilter = new IntentFilter();
		mainFilter.addAction("com.wwj.action.UPDATE_ACTION");
		mainFilter.addAction("com.wwj.action.MUSIC_CURRENT");
		mainFilter.addAction("com.wwj.action.MUSIC_DURATION");
		registerReceiver(playerReceiver, mainFilter);

		mMainContentFragment = new MainContentFragment();
		mMainContentFragment.setActivity(this);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, mMainContentFragment).commit();
		mMainMenuFragment = new MainMenuFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, mMainMenuFragment).commit();

		DisplayMetrics dm = getResources().getDisplayMetrics();
		int w_screen = dm.widthPixels;
		int h_screen = dm.heightPixels;
		menu_frame = (FrameLayout) findViewById(R.id.menu_frame);
		// The cast holds only while menu_frame sits inside a RelativeLayout in activity_main2.
		// Example: a 1080 x 1920 screen gives a menu 810 px wide and 1920 px high.
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) menu_frame
				.getLayoutParams(); // 取菜单当前的布局参数
		linearParams.height = h_screen;// 菜单高度设为屏幕高度
		linearParams.width = (int) (w_screen * 0.75);// 菜单宽度设为屏幕宽度的75%

		menu_frame.setLayoutParams(linearParams);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 检测wifi连接
		connectionWifi();
		// The playback bar stays hidden after each resume until PlayerReceiver reports a current
		// track again.
		mMainContentFragment.play_music_layout.setVisibility(View.GONE);
	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		myIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
		Log.i(TAG, "registerBoradcastReceiver");
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Every network state change, connected or not, clears deviceMap, so the presence
			// check sees no devices until new SSDP replies arrive and resets DISK_URL to the
			// default.
			if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo networkInfo = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (networkInfo.getState().equals(
						NetworkInfo.State.DISCONNECTED)) {
					System.out.println("wifi网络连接断开");
					notConnectionWifi();
				} else if (networkInfo.getState().equals(
						NetworkInfo.State.CONNECTED)) {
					connectionWifi();
				}
				synchronized (deviceLock) {
					deviceMap = null;
				}
			} else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				// A missing extra counts as disabled and so takes the disconnect path.
				int wifistate = intent.getIntExtra(
						WifiManager.EXTRA_WIFI_STATE,
						WifiManager.WIFI_STATE_DISABLED);
				if (wifistate == WifiManager.WIFI_STATE_DISABLED) {
					System.out.println("系统关闭wifi");
					notConnectionWifi();
				} else if (wifistate == WifiManager.WIFI_STATE_ENABLED) {
					System.out.println("系统开启wifi");
					connectionWifi();
				}
			}
		}
	};
	//判断是否弹出电量提示
	boolean canToast = false;
	// 定时检测设备电量
	Handler h = new Handler();
	/**
	 * Runs on the main thread every 2 minutes, but only does the network call, on a worker thread,
	 * while a device mac is known. Example: bat 15 while not charging sends a what=1 message and a
	 * toast; bat 20, or any level while charging, stays silent. A failed call leaves db null and
	 * shows nothing.
	 */
	Runnable r = new Runnable() {
		public void run() {
			if (SelfDefineApplication.getInstance().mac != null) {
				new Thread() {
					@Override
					public void run() {
						DeviceBattery db = null;
						try {
							db = AirApiManager.getInstance().getBattery(
									MyConstants.DISK_URL);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (db != null) {
							boolean charge = db.isCharge();
							int bat = db.getBat();
							if (!charge && bat < 20) {
								Message msg = new Message();
								msg.what = 1;
								Bundle b = new Bundle();
								b.putString("outStr", getString(R.string.dldy20));
								msg.setData(b);
								myHandler.sendMessage(msg);
							}
						}
					}
				}.start();
			}
			// Rescheduled whether or not a device was known, so the check resumes once a device
			// connects.
			h.postDelayed(this, 2 * 60 * 1000);
		}
	};

	// 根据networkId，获取ssid
	private String getSSIDByNetworkId(Context context) {
		// Looks up the current network id among the saved Wi-Fi configurations; returns null when
		// WifiManager is absent or no saved entry matches.
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			WifiInfo connectionInfo = wifiManager.getConnectionInfo();
			int networkId = connectionInfo.getNetworkId();
			List<WifiConfiguration> configuredNetworks = wifiManager
					.getConfiguredNetworks();
			for (WifiConfiguration wifiConfiguration : configuredNetworks) {
				if (wifiConfiguration.networkId == networkId) {
					return wifiConfiguration.SSID;
				}
			}
		}
		return null;
	}

	private void connectionWifi() {
		// 检测wifi是否连接上
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.isWifiEnabled()) {
			WifiInfo connectionInfo = wifiManager.getConnectionInfo();
			if (null != connectionInfo) {
				System.out.println("已连接到网络 " + connectionInfo.getSSID());
				String bssid = connectionInfo.getBSSID();
				String ssid = connectionInfo.getSSID();
				// Quotes are stripped so the SSID can be compared and shown as plain text.
				ssid = ssid.replace("\"", "");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					// SSID为空时从当前活动网络信息中获取
					ConnectivityManager connManager = (ConnectivityManager) getApplicationContext()
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkCapabilities networkCapabilities = connManager
							.getNetworkCapabilities(connManager.getActiveNetwork());
					if (networkCapabilities != null) {
						networkCapabilities
								.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
					}
					// Fallback when the connection info gives an empty SSID: take the active
					// network's extra info and strip one leading and one trailing quote.
					if (ssid == null || "".equals(ssid)) {
						NetworkInfo info = connManager.getActiveNetworkInfo();
						if (info != null) {
							String info_ssid = info.getExtraInfo();
							if (info_ssid != null) {
								if (info_ssid.startsWith("\"")) {
									info_ssid = info_ssid.substring(1,
											info_ssid.length());
								}
								if (info_ssid.endsWith("\"")) {
									info_ssid = info_ssid.substring(0,
											info_ssid.length() - 1);
								}
								ssid = info_ssid;
							}
						}
					}
				}

				Log.e("ssid", ssid);
				// Last fallback: the SSID stored with the saved configuration whose id matches the
				// current one.
				if (ssid == null || "".equals(ssid)) {
					ssid = getSSIDByNetworkId(getApplicationContext());
				}
				if (ssid != null) {
					// On the device's own network the phone is marked connected directly, but only
					// when WiFiUtils also reports a full connection; a device SSID in any other
					// state changes nothing. On any other network the device is searched for by
					// SSDP.
					if (AirApiManager.getInstance().isDevice(ssid)) {
						if (WiFiUtils
								.getWiFiConnectState(getApplicationContext()) == WiFiUtils.CONNECTED) {
							canToast=false;
							SelfDefineApplication.getInstance().mac = bssid;
							SelfDefineApplication.getInstance().ssid = ssid;
							mMainMenuFragment.deiviceConnectionState(true);
							mMainContentFragment.deiviceConnectionState(true);
							// 自动同步时间
							new Thread() {
								public void run() {
									try {
										AirApiManager.getInstance().syncTime(
												MyConstants.DISK_URL);
									} catch (Exception e) {
										e.printStackTrace();
										System.out.println("同步时间失败");
									}
								}
							}.start();
						}
					} else {
						startSendSSDP();
					}
				}
				// The menu shows the resolved SSID, which may still be null after all fallbacks.
				mMainMenuFragment.hasconnectionWifi(ssid);
			} else {
				mMainMenuFragment.deiviceConnectionState(false);
				mMainContentFragment.deiviceConnectionState(false);
				mMainMenuFragment.hasconnectionWifi(null);
			}
		} else {
			mMainMenuFragment.deiviceConnectionState(false);
			mMainContentFragment.deiviceConnectionState(false);
			mMainMenuFragment.hasconnectionWifi(null);
		}
	}

	/**
	 * Clears everything tied to the device: both fragments show disconnected, mac, ssid and
	 * fileUtils are cleared, playback stops and every activity in listActivity is finished.
	 * Setting canReceive to false ends the SSDP receive loop once its current receive returns and
	 * stops resends.
	 */
	private void notConnectionWifi() {
		mMainMenuFragment.deiviceConnectionState(false);
		mMainContentFragment.deiviceConnectionState(false);
		mMainMenuFragment.hasconnectionWifi(null);
		SelfDefineApplication.getInstance().mac = null;
		SelfDefineApplication.getInstance().ssid = null;
		SelfDefineApplication.getInstance().fileUtils = null;
		Intent intent = new Intent(MainActivity2.this, PlayerService.class);
		stopService(intent);
		if (isActivityNotPause()) {
			for (int i = 0; i < SelfDefineApplication.getInstance().listActivity
					.size(); i++) {
				SelfDefineApplication.getInstance().listActivity.get(i)
						.finish();
			}
		}
		canReceive = false;
	}

	/**
	 * True whenever listActivity holds at least one activity.
	 */
	private boolean isActivityNotPause() {
		if (SelfDefineApplication.getInstance().listActivity.size() == 0)
			return false;
		return true;
	}

	@Override
	public void onBackPressed() {
		if (!isExit) {
			isExit = true;
			AbToastUtil.showToast(this, R.string.config_exit);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			super.onBackPressed();
		}
	}

	// 接收播放广播
	public class PlayerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A MUSIC_CURRENT broadcast with a path shows the playback bar with that file's name
			// without its extension; broadcasts without a path change nothing.
			if (intent.getAction().equals("com.wwj.action.MUSIC_CURRENT")) {
				String path = intent.getStringExtra("path");
				if (path != null) {
					mMainContentFragment.play_music_layout
							.setVisibility(View.VISIBLE);
					String name = FileUtils.nameWithoutExtension(path);
					mMainContentFragment.play_name.setText(name);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		Intent intent = new Intent(MainActivity2.this, PlayerService.class);
		stopService(intent);
		unregisterReceiver(mBroadcastReceiver);
		unregisterReceiver(playerReceiver);
		SelfDefineApplication.getInstance().fileUtils = null;
		h.removeCallbacks(r);
		ssdpHandler.removeCallbacks(ssdpRunnable);
		ssdpDeviceHandler.removeCallbacks(ssdpDeviceRunnable);
		// The storage loop reposts itself from a worker thread, so removing callbacks alone can
		// miss a repost that is still in flight; this flag makes that repost skip scheduling.
		destroyed = true;
		mh.removeCallbacks(mr);
		// Closes the discovery socket that the receive thread may still be using.
		if (sock != null) {
			sock.close();
		}
		super.onDestroy();
	}

	// 接收播放广播
	private PlayerReceiver playerReceiver;

	// 获取电话机相关信息；
	private void getInfo() {
		TelephonyManager tm;
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Only the device model name is stored for later use.
		SelfDefineApplication.getInstance().mtype = Build.MODEL;
	}

	SSDPSearchMsg searchProduct;
	SSDPSocket sock;

	/**
	 * Runs on a worker thread: opens a new socket, closing any earlier one, sends one M-SEARCH and
	 * then records each matching reply until canReceive is false. Any socket exception ends the
	 * loop and the thread, and only a new startSendSSDP restarts it.
	 */
	private void SendMSearchMessage() {
		searchProduct = new SSDPSearchMsg();
		if (sock != null) {
			sock.close();
		}
		sock = null;
		try {
			sock = new SSDPSocket();
			sock.send(searchProduct.toString());
			Log.i("-------------", "发送的数据为：\n" + searchProduct.toString());
			while (canReceive) {
				DatagramPacket dp = sock.receive();
				String recMsg = new String(dp.getData()).trim();
				// The marker must appear after the first character; replies without it are
				// ignored.
				if (recMsg.indexOf("UPnP/1.0 HE-D51") > 0) {
					String bssid;
					String ssid;
					try {
						bssid = recMsg.substring(
								recMsg.indexOf("LOCATION:") + 9,
								recMsg.indexOf("\nNAME:")).trim();
						ssid = recMsg.substring(
								recMsg.indexOf("NAME:") + 5,
								recMsg.indexOf("\nSERVER:"));
					} catch (IndexOutOfBoundsException e) {
						Log.w("M-SEARCH", "malformed reply", e);
						continue;
					}
					synchronized (deviceLock) {
						// A null map, after creation or a network change, is replaced on the first
						// reply.
						if (deviceMap == null) {
							deviceMap = new HashMap<String, DeviceBase>();
						}
						DeviceBase deviceBase = deviceMap.get(bssid);
						// A known key only gets its last-seen time refreshed; its stored name is
						// kept. The presence check relies on this time.
						if (deviceBase != null) {
							deviceBase.setTime(System.currentTimeMillis());
						} else {
							deviceBase = new DeviceBase();
							deviceBase.setBssid(bssid.trim());
							deviceBase.setSsid(ssid.trim());
							deviceBase.setTime(System.currentTimeMillis());
							deviceMap.put(bssid, deviceBase);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("M-SEARCH", "M-SEARCH receive failed", e);
		}
	}

	Handler ssdpHandler = new Handler();
	/**
	 * Resends the stored search message every 3 s on a fresh thread; sendSSDP does nothing while
	 * the socket is missing or canReceive is false, though the loop keeps running until onDestroy.
	 */
	Runnable ssdpRunnable = new Runnable() {
		@Override
		public void run() {
			new Thread() {
				@Override
				public void run() {
					sendSSDP();
				}
			}.start();
			ssdpHandler.postDelayed(ssdpRunnable, 3000);
		}
	};

	private void sendSSDP() {
		if (sock != null && canReceive) {
			try {
				sock.send(searchProduct.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reply key (the LOCATION text) to device entry; null means no replies since the last reset.
	 * Read and written only under deviceLock, from the receive thread and the main thread.
	 */
	public HashMap<String, DeviceBase> deviceMap;
	public final Object deviceLock = new Object();
	private boolean canReceive = false;
	private Handler ssdpDeviceHandler = new Handler();
	/**
	 * Key in deviceMap of the device currently in use, or null.
	 */
	public String connectionIp;
	/**
	 * Runs every 5 s on the main thread and decides the connection from deviceMap.
	 */
	private Runnable ssdpDeviceRunnable = new Runnable() {
		@Override
		public void run() {
			if (canReceive) {
				synchronized (deviceLock) {
					if (deviceMap != null && deviceMap.size() > 0) {
						// HashMap.get accepts a null key, so with no current device this lookup
						// misses and takes the new-connection branch.
						DeviceBase deviceBase = deviceMap.get(connectionIp);
						if (deviceBase != null) {
							long time = System.currentTimeMillis()
									- deviceBase.getTime();
							// Example: last reply at 1000 ms, check at 8000 ms gives 7000 > 6000,
							// so the device is dropped; with resends every 3 s this needs about
							// two missed replies in a row.
							if (time > 6000) {
								System.out.println("断开:" + time);
								deviceMap.remove(connectionIp);
								connectionIp = null;
								duankConnection();
							}
						} else {
							System.out.println("新连接：");
							// The first key in the map's iteration order becomes the current
							// device; which one wins among several is not defined.
							for (String key : deviceMap.keySet()) {
								connectionIp = key;
								break;
							}
							newConnection(connectionIp);
						}
					} else {
						connectionIp = null;
						// With no replies the device URL falls back to the idataair.device system
						// property or the built-in default.
						MyConstants.DISK_URL = System.getProperty("idataair.device", "http://192.168.178.254/");
					}
				}
			} else {
				MyConstants.DISK_URL = System.getProperty("idataair.device", "http://192.168.178.254/");
				connectionIp = null;
			}
			ssdpDeviceHandler.postDelayed(ssdpDeviceRunnable, 5 * 1000);
		}
	};

	/**
	 * Called by the presence check while it holds deviceLock. It differs from notConnectionWifi in
	 * leaving canReceive set, so discovery goes on and a later check can pick another device.
	 */
	public void duankConnection() {
		mMainMenuFragment.deiviceConnectionState(false);
		mMainContentFragment.deiviceConnectionState(false);
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.isWifiEnabled()) {
			WifiInfo connectionInfo = wifiManager.getConnectionInfo();
			if (connectionInfo != null) {
				System.out.println("已连接到网络 " + connectionInfo.getSSID());
				String ssid = connectionInfo.getSSID();
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					// 从当前活动网络信息中获取SSID
					ConnectivityManager connManager = (ConnectivityManager) getApplicationContext()
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo info = connManager.getActiveNetworkInfo();
					if (info != null) {
						String info_ssid = info.getExtraInfo();
						if (info_ssid != null) {
							if (info_ssid.startsWith("\"")) {
								info_ssid = info_ssid.substring(1,
										info_ssid.length());
							}
							if (info_ssid.endsWith("\"")) {
								info_ssid = info_ssid.substring(0,
										info_ssid.length() - 1);
							}
							ssid = info_ssid;
						}
					}
				}
				// Strips any quotes left, whichever source the SSID came from.
				ssid = ssid.replace("\"", "");
				mMainMenuFragment.hasconnectionWifi(ssid);
			} else {
				mMainMenuFragment.hasconnectionWifi(null);
			}
		} else {
			mMainMenuFragment.hasconnectionWifi(null);
		}
		SelfDefineApplication.getInstance().mac = null;
		SelfDefineApplication.getInstance().ssid = null;
		SelfDefineApplication.getInstance().fileUtils = null;
		Intent intent = new Intent(MainActivity2.this, PlayerService.class);
		stopService(intent);
		if (isActivityNotPause()) {
			for (int i = 0; i < SelfDefineApplication.getInstance().listActivity
					.size(); i++) {
				SelfDefineApplication.getInstance().listActivity.get(i)
						.finish();
			}
		}
		// Resets the device URL so later API calls no longer address the dropped device.
		MyConstants.DISK_URL = System.getProperty("idataair.device", "http://192.168.178.254/");
	}

	public void newConnection(String newip) {
		connectionIp = newip;
		DeviceBase deviceBase = deviceMap.get(connectionIp);
		MyConstants.DISK_URL = "http://" + connectionIp + "/";
		SelfDefineApplication.getInstance().mac = deviceBase.getBssid();
		SelfDefineApplication.getInstance().ssid = deviceBase.getSsid();
		mMainMenuFragment.deiviceConnectionState(true);
		mMainContentFragment.deiviceConnectionState(true);
		// 自动同步时间
		new Thread() {
			public void run() {
				try {
					AirApiManager.getInstance().syncTime(MyConstants.DISK_URL);
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("同步时间失败");
				}
			}
		}.start();
	}

	Handler mh = new Handler();
	private boolean destroyed = false;
	/**
	 * Polls storage every 10 s; the next poll is scheduled only after the current one ends, so
	 * slow requests never overlap.
	 */
	Runnable mr = new Runnable() {
		public void run() {
			new Thread() {
				@Override
				public void run() {
					DiskStorage ds = null;
					try {
						ds = AirApiManager.getInstance().getStorageInfo(
								MyConstants.DISK_URL);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (ds != null) {
						long ts = ds.getTs();
						long fs = ds.getFs();
						  // A total size of 0 clears the shared fileUtils.
						  if (ts==0) {
							  SelfDefineApplication.getInstance().fileUtils=null;
						   }
						SelfDefineApplication.getInstance().totallength = ts;
						SelfDefineApplication.getInstance().availablelength = fs;
					} else {
						// A failed request reports both sizes as 0.
						SelfDefineApplication.getInstance().totallength = 0;
						SelfDefineApplication.getInstance().availablelength = 0;
					}
					//判断硬盘进入还是断开,true 进入
					mMainContentFragment.deiviceConnectionState(true);
					// Posting back to the main thread makes the destroyed check and the repost
					// happen on the handler's own thread.
					mh.post(new Runnable() {
						public void run() {
							if (!destroyed) {
								mh.postDelayed(mr, 10 * 1000);
							}
						}
					});
				}
			}.start();
		}
	};

	/**
	 * Shows the text in the message bundle under "outStr" as a toast for what == 1; other codes
	 * are ignored.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Bundle data = msg.getData();
				String outStr = data.getString("outStr");
				AbToastUtil.showToast(MainActivity2.this, outStr);
			}
		}
	}

	private MyHandler myHandler;
	
	/**
	 * Runs on a worker thread: downloads when no path is stored for the model or the stored file
	 * is gone, otherwise compares stored and server versions as floats. Example: stored "1.2",
	 * server "1.3" gives a download; empty or null values count as "0". A version that is not a
	 * number makes parseFloat throw and ends the thread without downloading.
	 */
	private void downLoadFw(String model) {
		new Thread() {
			@Override
			public void run() {
				String path = IDataSharedUtil.getString(getApplicationContext(),"fw_type"+model);
				if (path.equals("")) {
					FwUtils.downloadFw(model, getApplicationContext());
				} else {
					if (new File(path).exists()) {
						String version = IDataSharedUtil.getString(getApplicationContext(),"fw_version"+model);
						if (version.equals("")) {
							version = "0";
						}
						String newVersion = FwUtils.DownTxt(model);
						if (newVersion == null || newVersion.equals("")) {
							newVersion = "0";
						}
						if (Float.parseFloat(newVersion) > Float.parseFloat(version)) {
							FwUtils.downloadFw(model, getApplicationContext());
						}
					}else{
						FwUtils.downloadFw(model, getApplicationContext());
					}
				}
			}
		}.start();
	}
}
