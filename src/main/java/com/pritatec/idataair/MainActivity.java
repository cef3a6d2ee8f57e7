/*
 * Hosts the home screen: a title bar whose icon toggles a sliding menu, with MainContentFragment
 * in the content frame and MainMenuFragment in the menu. Two receivers drive the fragments. One
 * shows the playing track in the content fragment's player bar; the other follows Wi-Fi state and
 * calls connectionWifi or notConnectionWifi. connectionWifi reads the SSID and BSSID. When
 * AirApiManager accepts the SSID as a device and WiFiUtils reports it connected, it stores mac and
 * ssid in SelfDefineApplication and marks both fragments connected. notConnectionWifi marks them
 * disconnected and clears mac, ssid and fileUtils.
 */
package com.pritatec.idataair;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.util.AbToastUtil;
import com.ab.view.slidingmenu.SlidingMenu;
import com.ab.view.titlebar.AbTitleBar;
import com.pritatec.api.AirApiManager;
import com.pritatec.api.wifi.WiFiUtils;
import com.pritatec.idataair.fragment.MainContentFragment;
import com.pritatec.idataair.fragment.MainMenuFragment;
import com.pritatec.idataair.utils.FileUtils;
import com.pritatec.idataair.view.TitleViewUtils;

public class MainActivity extends AbActivity {
    private static final String TAG = "MainActivity";

	private SlidingMenu menu;
	private AbTitleBar mAbTitleBar = null;
	private MainMenuFragment mMainMenuFragment = null;
	private MainContentFragment mMainContentFragment = null;
    private PlayerReceiver playerReceiver;
	/**
	 * Boxed flag for the double-press exit in onBackPressed; set on the first press and reset 2 s
	 * later.
	 */
	private Boolean isExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_main);

		// Stores the device model first, then builds the UI, then starts listening for Wi-Fi
		// changes.
		getInfo();
		init();
        // Registered after init because the Wi-Fi receiver calls into both fragments, and init is
        // what creates them.
        registerBoradcastReceiver();

	}

	private void init() {
        playerReceiver = new PlayerReceiver();

        //动态注册广播
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.wwj.action.UPDATE_ACTION");
        filter.addAction("com.wwj.action.MUSIC_CURRENT");
        filter.addAction("com.wwj.action.MUSIC_DURATION");
        // Same player actions as the internal storage screen; only MUSIC_CURRENT is acted on.
        // Unregistered in onDestroy.
        registerReceiver(playerReceiver, filter);

	    // Title栏
	    mAbTitleBar = this.getTitleBar();
	    mAbTitleBar.removeAllViews();

	    View titleView = TitleViewUtils.getinstances().initTitle(getApplicationContext(),
                R.drawable.muen,
                null,
                null,
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The title icon toggles the sliding menu between open and closed.
                        if ( menu.isMenuShowing() ) {
                            menu.showContent();
                        } else {
                            menu.showMenu();
                        }
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
	    //设置自定义的标题栏视图
	    mAbTitleBar.addView(titleView,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	    // Slide栏
	    mMainContentFragment = new MainContentFragment();
	    // The fragments are created here, and the receivers and onResume reach them through these
	    // fields.
	    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mMainContentFragment).commit();

	    mMainMenuFragment = new MainMenuFragment();

	    menu = new SlidingMenu(this);
	    menu.setMode(0);
	    menu.setTouchModeAbove(1);
	    menu.setShadowWidthRes(R.dimen.shadow_width);
	    menu.setShadowDrawable(R.drawable.shadow);
	    menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
	    menu.setFadeDegree(0.35f);
	    menu.attachToActivity(this, 1);
	    // menu_frame lives in the sliding_menu_menu layout, so setMenu has to run before the menu
	    // fragment transaction below.
	    menu.setMenu(R.layout.sliding_menu_menu);
	    getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, mMainMenuFragment).commit();
	    
	}

	@Override
	protected void onResume() {
		super.onResume();


        // Rechecks Wi-Fi on every return, since the connection may have changed while the screen
        // was hidden.
        connectionWifi();

        // Hidden on every resume; PlayerReceiver shows it again when the current track is
        // broadcast.
        mMainContentFragment.play_music_layout.setVisibility(View.GONE);
	}


    /**
     * 注册广播
     *
     * */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);//wifi连接状态变化
        myIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);//wifi开关状态变化
        //注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
        Log.i(TAG, "registerBoradcastReceiver");
    }
    /**
     * 有关wifi开关和连接状态变化的广播接收
     *
     * */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the DISCONNECTED and CONNECTED network states act; CONNECTING and other states
            // are ignored.
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    System.out.println("wifi网络连接断开");
                    notConnectionWifi();
                }
                else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                    connectionWifi();
                }
            }else if(action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)){
                // A missing state extra defaults to disabled, so it is handled as Wi-Fi being off.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        System.out.println("系统关闭wifi");
                        notConnectionWifi();
                        break;

                    // Turning Wi-Fi on only logs; the device check waits for the CONNECTED network
                    // broadcast.
                    case WifiManager.WIFI_STATE_ENABLED:
                        System.out.println("系统开启wifi");
                        break;
                }

            }
        }
    };

    /**
     * not connection wifi
     * */
    private void notConnectionWifi() {
        // Resets both fragments and the shared SelfDefineApplication fields, so later screens see
        // no device and no fileUtils.
        mMainMenuFragment.deiviceConnectionState(false);
        mMainContentFragment.deiviceConnectionState(false);
        mMainMenuFragment.hasconnectionWifi(null);
        SelfDefineApplication.getInstance().mac = null;
        SelfDefineApplication.getInstance().ssid = null;
        SelfDefineApplication.getInstance().fileUtils = null;
    }
    /**
     * has connection wifi
     * */
    private void connectionWifi() {
        // Called from onResume and on each CONNECTED broadcast; every branch ends by updating the
        // menu fragment's network name.
        WifiManager wm = (WifiManager)getApplicationContext().getSystemService(getApplicationContext().WIFI_SERVICE);
        // From API 28, a toast asks for GPS when the GPS provider is off, and the check carries on
        // either way.
        if ( Build.VERSION.SDK_INT >= 28 ) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                Toast.makeText(getApplicationContext(), R.string.open_gps, Toast.LENGTH_LONG).show();
        }
        //判断wifi是否开启
        if (wm.isWifiEnabled()) {
            WifiInfo wifiInfo = wm.getConnectionInfo();
            if ( wifiInfo != null ) {
                // SSIDs come wrapped in double quotes, which are stripped. wifiName goes to the
                // menu and ssid goes to the device check.
                String wifiName = wifiInfo.getSSID().replace("\"","");
                System.out.println("已连接到网络 " + wifiInfo.getSSID());
                String mac = wifiInfo.getBSSID();
                String ssid = wifiInfo.getSSID().replace("\"","");
                // From API 26, the active network's extra info replaces the SSID when present,
                // with one leading and one trailing quote removed. For example, "\"abc\"" becomes
                // abc.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NetworkInfo info = ((ConnectivityManager)getApplicationContext().getSystemService(getApplicationContext().CONNECTIVITY_SERVICE)).getActiveNetworkInfo();//获取当前网络
                    if (info != null) {
                        String wifiName1 = info.getExtraInfo();
                        if ( wifiName1 != null ) {
                            wifiName1 = wifiName1.startsWith("\"") ? wifiName1.substring(1, wifiName1.length()) : wifiName1;
                            wifiName1 = wifiName1.endsWith("\"") ? wifiName1.substring(0, wifiName1.length() - 1) : wifiName1;
                            wifiName = wifiName1;
                            ssid = wifiName1;
                        }
                    }
                }
                // The device is marked connected only for a device SSID with WiFiUtils state
                // CONNECTED. Otherwise mac and ssid are left unchanged here.
                if (null != ssid) {
                    if ( AirApiManager.getInstance().isDevice(ssid) ) {
                        int state = WiFiUtils.getWiFiConnectState(getApplicationContext());
                        if ( state == WiFiUtils.CONNECTED ) {
                            SelfDefineApplication.getInstance().mac = mac;
                            SelfDefineApplication.getInstance().ssid = ssid;
                            mMainMenuFragment.deiviceConnectionState(true);
                            mMainContentFragment.deiviceConnectionState(true);
                        }
                    }
                }


                // The menu gets the network name even when the network is not a device.
                mMainMenuFragment.hasconnectionWifi(wifiName);
            } else {
                // When there is no connection info or Wi-Fi is off, both fragments are set to
                // disconnected and the menu shows no network. Unlike notConnectionWifi, the shared
                // mac, ssid and fileUtils are left as they are.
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
    @Override
    public void onBackPressed() {
        // Back first closes an open menu. Only with the content showing does the double-press exit
        // apply, which needs two presses within 2000 ms.
        if ( menu.isMenuShowing() ) {
            menu.showContent();
        } else {
            if ( !isExit) {
                isExit = true;
                AbToastUtil.showToast(this, R.string.config_exit);
                Handler mHandler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        isExit = false;
                    }
                };
                mHandler.postDelayed(r, 2000);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters both receivers set up during onCreate and drops the shared fileUtils.
        unregisterReceiver(mBroadcastReceiver);

        unregisterReceiver(playerReceiver);

        SelfDefineApplication.getInstance().fileUtils = null;
        super.onDestroy();
    }

    /**
     * Acts only on MUSIC_CURRENT with a path, showing the content fragment's player bar with the
     * track name.
     */
    public class PlayerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //只处理当前播放歌曲的广播
            if(intent.getAction().equals("com.wwj.action.MUSIC_CURRENT")){
                String path = intent.getStringExtra("path");
                if (path != null) {
                    mMainContentFragment.play_music_layout.setVisibility(View.VISIBLE);
                    String strs = FileUtils.nameWithoutExtension(path);
                    mMainContentFragment.play_name.setText(strs);
                }
            }
        }
    }

    private void getInfo() {
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // The device model is kept in the application's mtype for use by other screens.
        SelfDefineApplication.getInstance().mtype = android.os.Build.MODEL; // 手机型号
    }
}
