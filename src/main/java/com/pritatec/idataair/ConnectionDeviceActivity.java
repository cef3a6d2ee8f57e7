/*
 * Lists nearby Wi-Fi access points and lets the user connect to, forget or enter a password for
 * one, with a small music bar that opens or stops the player. A main-thread Handler reruns
 * scanWiFi every five seconds; each run rebuilds scanList, which MyAdapter reads directly. A tap
 * on a row stores the entry in data and opens one of several dialogs chosen by its connected,
 * secured and remembered flags. Each connect attempt goes through initLoadFragment, which records
 * the SSID in ljSSid and shows a loading dialog. mBroadcastReceiver closes that dialog on
 * CONNECTED, or on an authentication error forgets ljSSid and reopens the password prompt through
 * lianjieshibai.
 */
package com.pritatec.idataair;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.fragment.AbDialogFragment;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.fragment.AbSampleDialogFragment;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.pritatec.api.bean.WifiAPInfo;
import com.pritatec.api.wifi.WiFiUtils;
import com.pritatec.api.wifi.WifiAdmin;
import com.pritatec.idataair.service.PlayerService;
import com.pritatec.idataair.view.TitleViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 连接到wifi
 */

public class ConnectionDeviceActivity extends AbActivity implements View.OnClickListener {

    /**
     * Log tag, used when the Wi-Fi receiver is registered.
     */
    private final static String TAG = "ConnectionDeviceActivity";
    RelativeLayout close_Btn_layout, play_music_icon_layout,play_name_layout;
    ImageButton wifi_on_off;
    TextView play_name;
    ListView wifi_list;
    ImageView scan_pic;
    LinearLayout play_music_layout;
    /**
     * Fetched lazily by hasOpenWifi or setWifi; init calls hasOpenWifi before any scan or password
     * handler runs, so those code paths can use it without a null check.
     */
    WifiManager mWm;
    MyAdapter myAdapter;
    MyHandler myHandler;
    /**
     * Entry last tapped in the list. The dialog handlers and lianjieshibai read this field when
     * they run rather than capturing a copy, so they act on whichever entry was tapped most
     * recently.
     */
    WifiAPInfo data;
    /**
     * Replaced with a new list on every scan and when Wi-Fi turns off; MyAdapter reads this field
     * each time, so reassigning it and calling notifyDataSetChanged is enough to refresh the rows.
     */
    List<WifiAPInfo> scanList;
    /**
     * Set only by initLoadFragment; on an authentication error the Wi-Fi receiver forgets the
     * network with this SSID.
     */
    private String ljSSid;//正在连接的wifi
    /**
     * Loading dialog shown while a connection is attempted; dismissed on CONNECTED, on an
     * authentication error, on cancel, or when a newer attempt replaces it.
     */
    private AbLoadDialogFragment mDialogFragment;
    /**
     * Registered in init and unregistered in onDestroy.
     */
    private PlayerReceiver playerReceiver;//播放监听

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_connection_deivce);
        Intent intent = getIntent();
        // The back label is passed as a string resource id; without the extra it falls back to
        // R.string.setting.
        int leftText = intent.getIntExtra("leftText",R.string.setting);
        // Registered before init builds the views; the receiver's callbacks are delivered later on
        // the main thread, where they use wifi_on_off and myAdapter.
        registerBoradcastReceiver();
        // Created before init attaches the adapter, so getCount has a list to measure from the
        // first layout pass.
        scanList = new ArrayList<WifiAPInfo>();
        myHandler = new MyHandler();
        // 获取titleBar
        AbTitleBar titleBar = getTitleBar();
        // The default title bar content is cleared and replaced with a custom view whose back
        // arrow finishes the activity and whose right-hand action does nothing.
        titleBar.removeAllViews();
        int color = getResources().getColor(R.color.text_color_setting);
        titleBar.addView(TitleViewUtils.getinstances().initTitle(getApplication(),"〈",getText(leftText),getText(R.string.connection_wifi),null,R.drawable.text_color_selector_setting,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        },new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        // Runs after the title bar so the content views and receivers are set up last.
        init();
    }

    /**
     * Created on the main thread, so scanRunnable runs there too, where scanWiFi may touch the
     * views and adapter.
     */
    Handler handler = new Handler();
    // 每5秒重新扫描一次
    Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            scanWiFi();
            handler.postDelayed(scanRunnable, 5000);
        }
    };

    /**
     * 覆盖Activity类的onResume方法
     */
    @Override
    protected void onResume() {
        super.onResume();

        // First scan shortly after the screen returns to the foreground, then every 5000 ms
        // through scanRunnable.
        handler.postDelayed(scanRunnable, 100);

        // The play bar starts hidden; PlayerReceiver shows it again once a current-track broadcast
        // names an existing file.
        play_music_layout.setVisibility(View.GONE);
    }

    /**
     * 销毁事件
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the rescan chain so no scan runs against a destroyed activity.
        handler.removeCallbacks(scanRunnable);

        // Both receivers were registered once (init and onCreate), so each is unregistered exactly
        // once here.
        unregisterReceiver(playerReceiver);

        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * 初始化控件
     */
    private void init() {
        // Listens for three player actions, but onReceive reacts only to the current-track one.
        playerReceiver = new PlayerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.wwj.action.UPDATE_ACTION");
        filter.addAction("com.wwj.action.MUSIC_CURRENT");
        filter.addAction("com.wwj.action.MUSIC_DURATION");
        registerReceiver(playerReceiver, filter);

        play_music_layout = (LinearLayout) findViewById(R.id.play_music_layout);
        play_music_icon_layout = (RelativeLayout) findViewById(R.id.play_music_icon_layout);
        // Both the icon and the track name open the player screen with isfromPlay set to true.
        play_music_icon_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConnectionDeviceActivity.this,PlayMusicActivity.class);
                intent.putExtra("isfromPlay",true);
                startActivity(intent);
            }
        });
        play_name_layout = (RelativeLayout) findViewById(R.id.play_name_layout);
        play_name_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConnectionDeviceActivity.this,PlayMusicActivity.class);
                intent.putExtra("isfromPlay",true);
                startActivity(intent);
            }
        });
        play_name = (TextView) findViewById(R.id.play_name);
        close_Btn_layout = (RelativeLayout) findViewById(R.id.close_Btn_layout);
        close_Btn_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing stops the player service and hides the bar without waiting for any
                // broadcast.
                Intent intent = new Intent(ConnectionDeviceActivity.this,PlayerService.class);
                stopService(intent);
                play_music_layout.setVisibility(View.GONE);
            }
        });
        wifi_on_off = (ImageButton) findViewById(R.id.wifi_on_off);
        wifi_on_off.setOnClickListener(this);
        // 检测手机WIFI是否打开
        if (hasOpenWifi()) {
            wifi_on_off.setBackgroundResource(R.drawable.wifi_on);
        } else {
            wifi_on_off.setBackgroundResource(R.drawable.wifi_off);
        }

        scan_pic = (ImageView) findViewById(R.id.scan_pic);
        // Rotating scan indicator; the linear interpolator keeps the rotation at a constant speed.
        // scanWiFi shows or hides the view.
        Animation operatingAnim = AnimationUtils.loadAnimation(this,
                R.animator.version_image_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
            scan_pic.startAnimation(operatingAnim);
        }
        wifi_list = (ListView) findViewById(R.id.wifi_list);
        // The adapter holds no list of its own and reads scanList on every call.
        myAdapter = new MyAdapter(getApplicationContext());
        wifi_list.setAdapter(myAdapter);

        // An immediate scan fills the list before the first scheduled run of scanRunnable.
        if (hasOpenWifi()) {// 检测手机WIFI在开的情况下才扫描
            scanWiFi();
        }
        wifi_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The entry comes from the tag that getView put on the name view, since the
                // adapter's getItem returns null.
                TextView textView = (TextView) view.findViewById(R.id.wifi_name);
                data = (WifiAPInfo) textView.getTag();
                // Five cases: connected offers forget or cancel; secured and remembered offers
                // connect, forget or cancel; secured and not remembered asks for a password; open
                // and remembered works like the secured remembered case but also toasts success;
                // open and not remembered connects at once.
                if (data.getConnected()) {// 该网络已经连接过
                    final View mView = mInflater.inflate(R.layout.dialog_custom_view1, null);
                    final AbSampleDialogFragment dialog = AbDialogUtil.showDialog(mView);

                    ((TextView)mView.findViewById(R.id.contentText)).setText(getString(R.string.yilianjd)+data.getSSID());
                    ((RelativeLayout) mView.findViewById(R.id.wj_layout)).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Rescans at once after forgetting so the list reflects the change
                            // without waiting for the next five-second run.
                            WiFiUtils.forget(getApplicationContext(), data);
                            scanWiFi();
                            dialog.dismiss();
                        }
                    });
                    ((RelativeLayout) mView.findViewById(R.id.quxiao_layout)).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    if (data.getSecurity()) {// 加密网络
                        if (data.getRemember()) {// 保存了该网络的连接信息，既是之前连接过
                            final View mView = mInflater.inflate(R.layout.dialog_custom_view2, null);
                            final AbSampleDialogFragment dialog = AbDialogUtil.showDialog(mView);
                            ((TextView)mView.findViewById(R.id.contentText)).setText(getString(R.string.yilianjd)+data.getSSID());
                            ((RelativeLayout) mView.findViewById(R.id.lj_layout)).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // On failure a toast is shown, but the loading dialog still
                                    // opens below; it closes on CONNECTED, on an authentication
                                    // error, or when the user cancels it.
                                    if (!WiFiUtils.connect(getApplicationContext(), data)) {// 如果连接失败，则提示错误
                                        AbToastUtil.showToast(getApplicationContext(), (getString(R.string.lianj_error)));

                                    }
                                    dialog.dismiss();
                                    initLoadFragment(data.getSSID());

                                }
                            });
                            ((RelativeLayout) mView.findViewById(R.id.wj_layout)).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    WiFiUtils.forget(getApplicationContext(), data);
                                    scanWiFi();
                                    dialog.dismiss();
                                }
                            });
                            ((RelativeLayout) mView.findViewById(R.id.quxiao_layout)).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        } else {// 没有保存，则弹出密码输入框

                            final View mView = mInflater.inflate(R.layout.dialog_custom_view3, null);
                            final AbSampleDialogFragment dialog = AbDialogUtil.showDialog(mView);
                            ((TextView)mView.findViewById(R.id.contentText)).setText(getString(R.string.shur)+data.getSSID()+getString(R.string.dmima));
                            final EditText passwordText = (EditText) mView.findViewById(R.id.passwordText);
                            passwordText.addTextChangedListener(new TextWatcher() {
                                /**
                                 * * 编辑框的内容发生改变之前的回调方法
                                 */
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count,int after) {

                                }

                                /**
                                 * * 编辑框的内容正在发生改变时的回调方法 >>用户正在输入
                                 */
                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                /**
                                 * * 编辑框的内容改变以后,用户没有继续输入 时 的回调方法
                                 */
                                @Override
                                public void afterTextChanged(Editable s) {

                                    // The confirm label turns gray below 8 characters, matching
                                    // the check in the confirm handler, which ignores shorter
                                    // input; 8 is the shortest WPA passphrase.
                                    TextView textView = (TextView)mView.findViewById(R.id.qrBtn);
                                    if(s.length()<8){
                                        textView.setTextColor(getResources().getColor(R.color.gray));
                                    }else{
                                        textView.setTextColor(getResources().getColor(R.color.text_color_setting));
                                    }

                                }
                            });
                            ((RelativeLayout) mView.findViewById(R.id.qr_layout)).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Empty or short input leaves the dialog open and does nothing
                                    // else.
                                    Editable editblePassword = passwordText.getText();
                                    if (editblePassword == null) {
                                        return;
                                    } else {
                                        String strPassword = editblePassword.toString();
                                        if (strPassword == null || strPassword.length() < 8) {
                                            return;
                                        }

                                        // The password is stored on the entry before the check, so
                                        // the check sees the entered value.
                                        data.setPassword(strPassword);
                                        // Only when this returns true is a configuration built and
                                        // added; when it returns false nothing is added, yet the
                                        // dialog still closes and the loading dialog still opens.
                                        boolean isError = WiFiUtils.checkWifiAPInfoPassword(data);
                                        if (isError) {

                                            WifiConfiguration wifiConfig = new WifiConfiguration();
                                            // WifiConfiguration expects an SSID and an ASCII
                                            // passphrase wrapped in double quotes; for a network
                                            // Home with password 12345678 the fields become "Home"
                                            // and "12345678" with the quotes included.
                                            wifiConfig.SSID = "\"" + data.getSSID() + "\"";
                                            wifiConfig.preSharedKey = "\"" + strPassword + "\"";
                                            wifiConfig.hiddenSSID = false;
                                            wifiConfig.status = WifiConfiguration.Status.ENABLED;
                                            // 将配置好的特定WIFI密码信息添加,添加完成后默认是不激活状态，成功返回ID，否则为-1
                                            int wcgId = mWm.addNetwork(wifiConfig);
                                            if (wcgId != -1) {
                                                // Passing true asks the system to connect to this
                                                // network and disable the others, so it takes
                                                // precedence over any current connection.
                                                boolean isConnect = mWm.enableNetwork(wcgId, true);
                                                // 激活该连接网络
                                                if (!isConnect) {// 如果连接失败，则提示错误
                                                    AbToastUtil.showToast(getApplicationContext(), (getString(R.string.lianj_error)));

                                                }
                                            } else {
                                                AbToastUtil.showToast(getApplicationContext(), (getString(R.string.lianj_error)));
                                            }
                                        }
                                        // The password dialog is closed before the loading dialog
                                        // opens; initLoadFragment also removes any remaining
                                        // dialogs.
                                        dialog.dismiss();
                                        initLoadFragment(data.getSSID());
                                    }
                                }

                            });
                            ((RelativeLayout) mView.findViewById(R.id.quxiao_layout)).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                        }
                    } else {// 无加密网络
                        if (data.getRemember()) {// 保存了该网络的连接信息，既是之前连接过
                            final View mView = mInflater.inflate(R.layout.dialog_custom_view2, null);
                            final AbSampleDialogFragment dialog = AbDialogUtil.showDialog(mView);
                            ((TextView)mView.findViewById(R.id.contentText)).setText(getString(R.string.yilianjd)+data.getSSID());
                            ((RelativeLayout) mView.findViewById(R.id.lj_layout)).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Unlike the secured case, a true result here also shows a
                                    // toast with the network name.
                                    if (!WiFiUtils.connect(getApplicationContext(), data)) {// 如果连接失败，则提示错误
                                        AbToastUtil.showToast(getApplicationContext(), (getString(R.string.lianj_error)));

                                    } else {
                                        AbToastUtil.showToast(getApplicationContext(),getString(R.string.yilianjd)+data.getSSID());
                                    }
                                    dialog.dismiss();
                                    initLoadFragment(data.getSSID());
                                }
                            });
                            ((RelativeLayout) mView.findViewById(R.id.wj_layout)).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    WiFiUtils.forget(getApplicationContext(), data);
                                    scanWiFi();
                                    dialog.dismiss();
                                }
                            });

                            ((RelativeLayout) mView.findViewById(R.id.quxiao_layout)).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        } else {// 没有保存，则直接连接
                            // No dialog for an open network with no saved settings: the connect
                            // call runs straight away and the loading dialog follows whatever the
                            // result.
                            if (!WiFiUtils.connect(getApplicationContext(), data)) {// 如果连接失败，则提示错误
                                AbToastUtil.showToast(getApplicationContext(), (getString(R.string.lianj_error)));

                            }

                            initLoadFragment(data.getSSID());

                        }
                    }
                }

            }
        });

    }

    /**
     * 系统界面点击事件
     */
    @Override
    public void onClick(View view) {
        // Only the Wi-Fi switch is handled here; its icon is not changed directly but is updated
        // when the system broadcasts the new Wi-Fi state.
        switch (view.getId()) {
            case R.id.wifi_on_off://手机wifi开关
                if (hasOpenWifi()) {
                    setWifi(false);
                } else {
                    setWifi(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 打开或关闭手机WIFI
     */
    public void setWifi(boolean isOpen) {
        // Uses the application context for the system service when mWm has not been fetched yet.
        if (mWm == null) {
            mWm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        }
        System.out.println("wifi====" + mWm.isWifiEnabled());
        if (isOpen) {
            // setWifiEnabled is called only when the requested state differs from the current one.
            if (!mWm.isWifiEnabled()) {
                mWm.setWifiEnabled(true);
            }
        } else {
            if (mWm.isWifiEnabled()) {
                mWm.setWifiEnabled(false);
            }
        }
    }

    /**
     * 判断手机系统的WIFI是否开启
     */
    public boolean hasOpenWifi() {
        // Returns the current enabled state and, as a side effect, fetches mWm on first use, which
        // later methods rely on.
        boolean isOpen = true;
        if (mWm == null) {
            mWm = (WifiManager) getSystemService(WIFI_SERVICE);
        }
        if (mWm.isWifiEnabled()) {
            isOpen = true;
        } else {
            isOpen = false;
        }
        return isOpen;
    }

    /**
     * WIFI相关的广播
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 检测WIFI网络状态改变动作
            String action = intent.getAction();
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {

                // The network state carried by the broadcast, not a fresh query of the system.
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

                if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    System.out.println("wifi网络连接断开");

                } else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {

                    System.out.println("CONNECTED");
                    // A completed connection closes the loading dialog and then any other dialog
                    // still shown, such as a chooser left open.
                    if (mDialogFragment != null) {
                        mDialogFragment.dismiss();
                    }
                    AbDialogUtil.removeDialog(getApplicationContext());
                } else if (info.getState().equals(NetworkInfo.State.CONNECTING)) {

                    System.out.println("CONNECTING");

                } else if (info.getState().equals(NetworkInfo.State.DISCONNECTING)) {

                    System.out.println("DISCONNECTING");

                } else if (info.getState().equals(NetworkInfo.State.SUSPENDED)) {

                    System.out.println("SUSPENDED");

                } else if (info.getState().equals(NetworkInfo.State.UNKNOWN)) {

                    System.out.println("UNKNOWN");
                }
            } else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {

                // 检测手机WIFI开启动作
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                // Turning Wi-Fi off empties the list at once; turning it on only changes the icon,
                // and the list refills on the next scheduled scan.
                if (state == WifiManager.WIFI_STATE_DISABLED) {
                    System.out.println("系统关闭wifi");
                    wifi_on_off.setBackgroundResource(R.drawable.wifi_off);

                    // A fresh empty list rather than clear(), matching how scanWiFi replaces the
                    // field.
                    scanList = new ArrayList<WifiAPInfo>();
                    myAdapter.notifyDataSetChanged();

                } else if (state == WifiManager.WIFI_STATE_ENABLED) {
                    System.out.println("系统开启wifi");
                    wifi_on_off.setBackgroundResource(R.drawable.wifi_on);
                }
            } else if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {//wifi密码验证监听
                SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE); // 获取到请求的状态
                // The default of -1 means the branch below runs only when the extra is present and
                // reports an authentication failure.
                int supl_error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                if (supl_error == WifiManager.ERROR_AUTHENTICATING) { // wifi密码错误
                    // On a wrong password the loading dialog closes, the saved network named by
                    // ljSSid is forgotten, and lianjieshibai shows the error and a new password
                    // prompt for data.
                    if (mDialogFragment != null) {
                        mDialogFragment.dismiss();
                    }
                    WifiAdmin mWifiAdmin = new WifiAdmin(context);
                    if (ljSSid != null) {
                        mWifiAdmin.Forget(ljSSid);
                    }
                    lianjieshibai();
                }
            }
        }
    };

    /**
     * 注册广播
     */
    public void registerBoradcastReceiver() {
        // Registered on the activity context; onDestroy unregisters the same receiver object.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        registerReceiver(mBroadcastReceiver, mFilter);
        Log.i(TAG, "registerBoradcastReceiver");
    }

    /**
     * 扫描周围可用的WIFI.
     */

    private void scanWiFi() {

        // Does nothing while Wi-Fi is off, leaving the current list as it is.
        if (hasOpenWifi()) {// 检测手机WIFI在开的情况下才扫描
            scan_pic.setVisibility(View.VISIBLE);
            // startScan only requests a scan; getScanResults returns the results of the latest
            // completed scan, so the list can lag one cycle and the next five-second run picks up
            // newer results.
            mWm.startScan(); // 扫描
            List<ScanResult> scanResultList = mWm.getScanResults();
            // Sorts by level, strongest first: rhs is compared with lhs, so an access point at -45
            // dBm comes before one at -70 dBm.
            Collections.sort(scanResultList, new Comparator<ScanResult>() {

                @Override
                public int compare(ScanResult lhs, ScanResult rhs) {
                    return (Integer.valueOf(rhs.level).compareTo(Integer.valueOf(lhs.level)));
                }
            });// 按照信号强度从强到弱进行排序
            List<WifiAPInfo> mWifiAPInfoList = WiFiUtils.getWifiListData(getApplicationContext(), scanResultList);

            WifiAPInfo currentWifiAPInfo = null;

            // Entries keep their signal order except the connected one, which is moved to position
            // 0; if more than one entry reports connected, only the last one is kept and the
            // others are left out.
            scanList = new ArrayList<WifiAPInfo>();
            for (int i = 0; i < mWifiAPInfoList.size(); i++) {

                WifiAPInfo data = mWifiAPInfoList.get(i);
                if (data.getConnected()) {
                    currentWifiAPInfo = data;
                } else {
                    scanList.add(data);
                }
            }

            if (currentWifiAPInfo != null) {
                scanList.add(0, currentWifiAPInfo);
            }
            scan_pic.setVisibility(View.GONE);
            // The adapter reads the new scanList on its next layout pass.
            myAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 连接失败弹出输入密码框
     */
    private void lianjieshibai() {
        // The error toast is shown even when no entry has been tapped yet.
        AbToastUtil.showToast(getApplicationContext(), R.string.lianj_error);

        // 还没有选择过网络时无法弹出密码框
        if (data == null) {
            return;
        }

        // Same password dialog as the unremembered secured case in init, except that confirming
        // here only closes the dialog and does not open the loading dialog.
        final View mView = mInflater.inflate(R.layout.dialog_custom_view3, null);
        final AbSampleDialogFragment dialog = AbDialogUtil.showDialog(mView);

        ((TextView)mView.findViewById(R.id.contentText)).setText(getString(R.string.shur)+data.getSSID()+getString(R.string.dmima));
        final EditText passwordText = (EditText) mView.findViewById(R.id.passwordText);
        passwordText.addTextChangedListener(new TextWatcher() {
            /**
             * * 编辑框的内容发生改变之前的回调方法
             */
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {

            }

            /**
             * * 编辑框的内容正在发生改变时的回调方法 >>用户正在输入
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            /**
             * * 编辑框的内容改变以后,用户没有继续输入 时 的回调方法
             */
            @Override
            public void afterTextChanged(Editable s) {

                TextView textView = (TextView)mView.findViewById(R.id.qrBtn);
                if(s.length()<8){
                    textView.setTextColor(getResources().getColor(R.color.gray));
                }else{
                    textView.setTextColor(getResources().getColor(R.color.text_color_setting));
                }

            }
        });
        ((RelativeLayout) mView.findViewById(R.id.qr_layout)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Editable editblePassword = passwordText.getText();
                if (editblePassword == null) {
                    return;
                } else {
                    String strPassword = editblePassword.toString();
                    if (strPassword == null || strPassword.length() < 8) {
                        return;
                    }
                    // Same flow as the first password dialog: store the password, add and enable a
                    // quoted configuration only when the check returns true, and toast on failure.
                    data.setPassword(strPassword);
                    boolean isError = WiFiUtils.checkWifiAPInfoPassword(data);
                    if (isError) {
                        WifiConfiguration wifiConfig = new WifiConfiguration();
                        wifiConfig.SSID = "\"" + data.getSSID() + "\"";
                        wifiConfig.preSharedKey = "\"" + strPassword + "\"";
                        wifiConfig.hiddenSSID = false;
                        wifiConfig.status = WifiConfiguration.Status.ENABLED;
                        // 将配置好的特定WIFI密码信息添加,添加完成后默认是不激活状态，成功返回ID，否则为-1
                        int wcgId = mWm.addNetwork(wifiConfig);
                        if (wcgId != -1) {

                            boolean isConnect = mWm.enableNetwork(wcgId, true);
                            // 激活该连接网络
                            if (!isConnect) {// 如果连接失败，则提示错误
                                AbToastUtil.showToast(getApplicationContext(), (getString(R.string.lianj_error)));

                            }
                        } else {
                            AbToastUtil.showToast(getApplicationContext(), (getString(R.string.lianj_error)));
                        }
                    }
                    dialog.dismiss();
                }
            }

        });
        ((RelativeLayout) mView.findViewById(R.id.quxiao_layout)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 初始化加载框
     */
    private void initLoadFragment(String ssid) {
        // Removes any dialog still on screen, such as the chooser that started this attempt,
        // before recording the SSID used for forget-on-error.
        AbDialogUtil.removeDialog(getApplicationContext());
        ljSSid = ssid;
        // Keeps at most one loading dialog: an earlier one is dismissed before the new one
        // replaces the field.
        if (mDialogFragment != null) {
            mDialogFragment.dismiss();
        }
        mDialogFragment = AbDialogUtil.showLoadDialog(ConnectionDeviceActivity.this, R.drawable.ic_load, "Connecting...");
        mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
            @Override
            public void onLoad() {

            }
        });

        // Cancelling, for example with the back key, only closes the dialog; the connection
        // attempt itself is not stopped.
        mDialogFragment.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mDialogFragment.dismiss();
            }
        });

    }

    /**
     * Renders scanList; getItem returns null and getItemId returns 0, so click handlers take the
     * entry from the tag on the name view.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Counts the list held in the field at the time of the call, so a replaced list is
            // picked up without a new adapter.
            return scanList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row reuses the views found on first inflation, stored in the row's tag.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.list_item_deivice_wifi, null);
                holder.connect_state = (TextView) convertView.findViewById(R.id.connect_state);
                holder.wifi_name = (TextView) convertView.findViewById(R.id.wifi_name);
                holder.wifi_lock = (ImageView) convertView.findViewById(R.id.wifi_lock);
                holder.wifi_rssi = (ImageView) convertView.findViewById(R.id.wifi_rssi);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            WifiAPInfo data = scanList.get(position);
            // The click listener in init reads the entry back from this tag.
            holder.wifi_name.setTag(data);
            holder.wifi_name.setText(data.getSSID());

            // Reset first because a recycled row may still show the badge from the entry it
            // displayed before.
            holder.connect_state.setVisibility(View.GONE);
            // The badge appears only when the entry is marked connected and the device's active
            // network, of any type, is in the CONNECTED state.
            if (data.getConnected()) {

                ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connManager == null) {
                    Log.i("NetWorkState", "Unavailabel"); // 手机没有联网。
                } else {
                    NetworkInfo networkInfo = connManager.getActiveNetworkInfo(); // 获得网络连接对象
                    if (networkInfo != null) { // 手机网络正在连接。
                        if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {

                            holder.connect_state.setVisibility(View.VISIBLE);

                        }
                    }
                }
            } else {
                holder.connect_state.setVisibility(View.GONE);
            }
            if (data.getSecurity()) {// 设置不同wifi图片

                holder.wifi_lock.setVisibility(View.VISIBLE);
            } else {
                holder.wifi_lock.setVisibility(View.GONE);
            }

            // Level 3 shows wifi1, 2 shows wifi2, 1 shows wifi3, and any other value, including 0,
            // shows wifi4.
            if (data.getLevel() == 3) {
                holder.wifi_rssi.setImageResource(R.drawable.wifi1);
            } else if (data.getLevel() == 2) {
                holder.wifi_rssi.setImageResource(R.drawable.wifi2);
            } else if (data.getLevel() == 1) {
                holder.wifi_rssi.setImageResource(R.drawable.wifi3);
            } else {
                holder.wifi_rssi.setImageResource(R.drawable.wifi4);
            }
            return convertView;
        }

        /**
         * Holds one row's views so getView avoids repeated lookups.
         */
        private final class ViewHolder {
            TextView connect_state, wifi_name;
            ImageView wifi_rssi, wifi_lock;
        }

    }

    /**
     * On message 1 hides the scan indicator and attaches a fresh adapter to the list; all other
     * messages are ignored.
     */
    class MyHandler extends Handler {
        public MyHandler() {

        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                scan_pic.setVisibility(View.GONE);
                myAdapter = new MyAdapter(getApplicationContext());
                wifi_list.setAdapter(myAdapter);
            }
        }
    }
    /**
     * Shows the play bar only for the current-track action when its path extra names an existing
     * file; for a path ending in song.mp3 the bar shows song.mp3.
     */
    public class PlayerReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.wwj.action.MUSIC_CURRENT")) {
                String path = intent.getStringExtra("path");
                if(path!=null){
                    File musicFile = new File(path);
                    if (musicFile.exists()) {
                        play_music_layout.setVisibility(View.VISIBLE);
                        play_name.setText(musicFile.getName());
                    }
                }
            }
        }
    }
}
