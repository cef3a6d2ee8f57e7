/*
 * Lets the user view and change which Wi-Fi network a remote device joins, and turn the device's
 * remote Wi-Fi on or off, talking to it through AirApiManager at MyConstants.DISK_URL. Device
 * calls run on short-lived background threads, which send int-coded messages to MyHandler;
 * MyHandler updates the connected-SSID bar, the on/off image and the shared scanList that
 * MyAdapter draws. scanRunnable polls the device every 8 seconds on the UI thread's handler. A
 * connect or toggle request shows a progress dialog driven by progressRunnable, which closes the
 * screen at 100% unless the model is "D52-S". Two broadcast receivers follow the phone's own Wi-Fi
 * state and the music player's current track.
 */
package com.pritatec.idataair;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.fragment.AbSampleDialogFragment;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.pritatec.api.AirApiManager;
import com.pritatec.api.bean.ApInfo;
import com.pritatec.api.bean.DeviceWifiInfo;
import com.pritatec.api.bean.RemoteApInfo;
import com.pritatec.api.bean.SetRemoteApInfo;
import com.pritatec.idataair.constant.MyConstants;
import com.pritatec.idataair.service.PlayerService;
import com.pritatec.idataair.view.TitleViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Field state is shared between background threads, UI-thread handlers and receivers: scanList,
 * cqdialog, cqView and isfinish are read and written by several of them.
 */
public class ConnectionInternetActivity extends AbActivity implements View.OnClickListener {
	// 日志标记
	private static final String TAG = "ConnectionDeviceActivity";
	
	/**
	 * Obtained lazily from the application context by setWifi and hasOpenWifi, so either may be
	 * called first.
	 */
	WifiManager  mWm;
	
	
	/**
	 * Shows the SSID from message 2; its parent zp_layout is shown on 2 and hidden on 4 and 5.
	 */
	TextView connection_name;
	LinearLayout zp_layout;
	/**
	 * Hidden on message 11 and shown on message 10, so the network list is visible only while the
	 * device reports its remote Wi-Fi as on.
	 */
	ListView wifi_list;
	ImageButton wifi_on_off;
	ImageView scan_pic;
	MyAdapter myAdapter;
	MyHandler myHandler;
	
	//播放组件
	private PlayerReceiver playerReceiver;
	LinearLayout play_music_layout;
	RelativeLayout play_music_icon_layout;
	RelativeLayout play_name_layout;
	TextView play_name;
	RelativeLayout close_Btn_layout;
	
	
	
	/**
	 * Follows the phone's own Wi-Fi; registered in onCreate through registerBoradcastReceiver and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver mBroadcastReceiver= new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);  
	               if(info.getState().equals(NetworkInfo.State.DISCONNECTED)){   
	            	   System.out.println("wifi网络连接断开"); 
	               }
	               else if(info.getState().equals(NetworkInfo.State.CONNECTED)){  
	            	   // When the phone reports a connected network, ticking stops and the
	            	   // progress dialog closes, so progressRunnable never reaches 100% and never
	            	   // calls finish from this path.
	            	   progressHandler.removeCallbacks(progressRunnable);
	            	   if(cqdialog!=null){
							cqdialog.dismiss();
						}
	               }   
			}else if(action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)){
				// A missing extra defaults to DISABLED, so it is handled the same as Wi-Fi being
				// switched off.
				int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);  
	               if(wifistate == WifiManager.WIFI_STATE_DISABLED){   
	            	   System.out.println("系统关闭wifi"); 
	            	   // The list is emptied and the adapter refreshed before finish, so the
	            	   // adapter's count is zero from this point.
	            	   scanList = new ArrayList<ApInfo>();
	            	   myAdapter.notifyDataSetChanged();
	            	   finish();
	               }   
	               else if(wifistate == WifiManager.WIFI_STATE_ENABLED){           
	            	   System.out.println("系统开启wifi"); 
	               }
			}  
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_connection_internet);
		
		// Resource id for the title bar's back label; a caller that passes no "leftText" gets
		// R.string.setting.
		int leftText = getIntent().getIntExtra("leftText", R.string.setting);
		
		registerBoradcastReceiver();
		// Must be non-null before init binds MyAdapter, because getCount reads scanList.size()
		// directly.
		scanList = new ArrayList<ApInfo>();
		
		myHandler = new MyHandler();
		AbTitleBar mAbTitleBar = getTitleBar();
		mAbTitleBar.removeAllViews();
		getResources().getColor(R.color.text_color_setting);
		// The left item, "〈" plus the caller's label, closes the screen; the right listener does
		// nothing.
		View titleView = TitleViewUtils.getinstances().initTitle(
				getApplication(), "〈", getText(leftText), getText(R.string.connection_waiwang), null, R.drawable.text_color_selector_setting, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		
		mAbTitleBar.addView(titleView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		init();
		// Kept in the application's activity list until onDestroy removes it.
		SelfDefineApplication.getInstance().listActivity.add(ConnectionInternetActivity.this);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Starts the 8-second polling loop 100 ms after each resume; init has already run one scan
		// if the phone's Wi-Fi was on.
		handler.postDelayed(scanRunnable, 100);
		// The mini-player bar stays hidden until PlayerReceiver receives a MUSIC_CURRENT broadcast
		// whose path names a file that exists.
		play_music_layout.setVisibility(View.GONE);
		
	}


	@Override
	protected void onDestroy() {
		// Set before anything else so that a progressRunnable already queued neither reschedules
		// itself nor calls finish.
		isfinish = true;
		super.onDestroy();
		SelfDefineApplication.getInstance().listActivity.remove(ConnectionInternetActivity.this);
		handler.removeCallbacks(scanRunnable);
		progressHandler.removeCallbacks(progressRunnable);
		unregisterReceiver(playerReceiver);
		unregisterReceiver(mBroadcastReceiver);
	}


	private void init(){
		//播放管理
		playerReceiver = new PlayerReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.wwj.action.UPDATE_ACTION");
		intentFilter.addAction("com.wwj.action.MUSIC_CURRENT");
		intentFilter.addAction("com.wwj.action.MUSIC_DURATION");
		registerReceiver(playerReceiver, intentFilter);
		
		play_music_layout = (LinearLayout)findViewById(R.id.play_music_layout);
		play_music_icon_layout = (RelativeLayout)findViewById(R.id.play_music_icon_layout);
		play_music_icon_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The icon and the name area both open PlayMusicActivity with isfromPlay set to
				// true.
				Intent intent = new Intent(ConnectionInternetActivity.this,
						PlayMusicActivity.class);
				intent.putExtra("isfromPlay",true);
				startActivity(intent);
			}
		});
		play_name_layout = (RelativeLayout) findViewById(R.id.play_name_layout);
		play_name_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ConnectionInternetActivity.this,
						PlayMusicActivity.class);
				intent.putExtra("isfromPlay",true);
				startActivity(intent);
				
			}
		});
		
		play_name = (TextView)findViewById(R.id.play_name);
		close_Btn_layout = (RelativeLayout)findViewById(R.id.close_Btn_layout);
		close_Btn_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stopping PlayerService also hides the bar right away, without waiting for a
				// broadcast.
				Intent intent = new Intent(ConnectionInternetActivity.this,
						PlayerService.class);
				stopService(intent);
				play_music_layout.setVisibility(View.GONE);
			}
		});
		
		scan_pic = (ImageView)findViewById(R.id.scan_pic);
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.animator.version_image_rotate);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			scan_pic.startAnimation(operatingAnim);
		}
		connection_name = (TextView)findViewById(R.id.connection_name);
		zp_layout = (LinearLayout)findViewById(R.id.zpc_layout);
		wifi_list = (ListView)findViewById(R.id.wifi_list);
		
		//绑定Adapter
		myAdapter = new MyAdapter(getApplicationContext());
		wifi_list.setAdapter(myAdapter);
		// The first scan runs only if the phone's Wi-Fi is on; otherwise the list stays empty
		// until scanRunnable runs after onResume.
		if(hasOpenWifi()){
			scanWiFi();
		}
		
		wifi_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// The ApInfo is read from the tag that getView sets on wifi_name, so it is always
				// the entry bound to the tapped row; getItem returns null and cannot be used here.
				TextView name = (TextView) view.findViewById(R.id.wifi_name);
				ApInfo data = (ApInfo) name.getTag();
				// An auth mode of "NONE" gets a yes/no dialog and sends an empty pp; any other
				// mode asks for a password.
				if("NONE".equals(data.getAm())){
					View mView1 = mInflater.inflate(R.layout.dialog_custom_view1, null);
					final AbSampleDialogFragment dialog;
					dialog = AbDialogUtil.showDialog(mView1);
					RelativeLayout wj_layout = (RelativeLayout)mView1.findViewById(R.id.wj_layout);
					RelativeLayout quxiao_layout = (RelativeLayout)mView1.findViewById(R.id.quxiao_layout);
					TextView wj_text = (TextView)mView1.findViewById(R.id.wj_text);
					TextView contentText = (TextView)mView1.findViewById(R.id.contentText);
					wj_text.setText(R.string.queren);
					contentText.setText(getString(R.string.sfyilianjd)+data.getSsid());
					
					wj_layout.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The device call runs on a new thread, and the confirm dialog is
							// dismissed straight after start() without waiting for the result.
							new Thread(){
								public void run() {
									try {
											SetRemoteApInfo mSetRemoteApInfo= new SetRemoteApInfo();
											mSetRemoteApInfo.setAm(data.getAm());
											mSetRemoteApInfo.setBssid(data.getBssid());
											mSetRemoteApInfo.setCh(data.getCh());
											mSetRemoteApInfo.setEt(data.getEt());
											mSetRemoteApInfo.setSignal(data.getSignal());
											mSetRemoteApInfo.setSsid(data.getSsid());
											mSetRemoteApInfo.setPp("");
											
											// The progress dialog cannot be cancelled. It stays
											// until progressRunnable reaches 100%, a CONNECTED
											// broadcast arrives, message 2 arrives, or the catch
											// below runs.
											cqView = mInflater.inflate(R.layout.dialog_custom_cq, null);
											cqdialog = AbDialogUtil.showDialog(cqView);
											cqdialog.setCancelable(false);
											progressHandler.postDelayed(progressRunnable, 100);
											
											// A false result only shows a toast; the progress
											// dialog keeps ticking.
											boolean flag = AirApiManager.getInstance().setRemoteAPInfo(MyConstants.DISK_URL, mSetRemoteApInfo);
											if(!flag){
												AbToastUtil.showToast(getApplicationContext(),getString(R.string.lianj_error));
											}
											
									} catch (Exception e) {
										e.printStackTrace();
										// Posted to progressHandler so that stopping the ticks,
										// dismissing the dialog and showing the toast happen on
										// the handler's thread, not the worker's.
										progressHandler.post(new Runnable() {
											@Override
											public void run() {
												progressHandler.removeCallbacks(progressRunnable);
												if(cqdialog!=null){
													cqdialog.dismiss();
												}
												AbToastUtil.showToast(getApplicationContext(),getString(R.string.lianj_error));
											}
										});
									}
								};
							}.start();
							dialog.dismiss();
						}
					});
					quxiao_layout.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}else{
					View mView = mInflater.inflate(R.layout.dialog_custom_view3, null);
					final AbSampleDialogFragment dialog = AbDialogUtil.showDialog(mView);
					TextView context = (TextView) mView.findViewById(R.id.contentText);
					context.setText(getString(R.string.shur)+" '" + data.getSsid()+"' "+getString(R.string.dmima));
					final EditText passwordText = (EditText) mView.findViewById(R.id.passwordText);
					// Only the confirm label's colour reacts to typing; the length rule is
					// enforced again in the click handler.
					passwordText.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before,
								int count) {
						
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {
						}
						
						@Override
						public void afterTextChanged(Editable s) {
							TextView qrBtn = (TextView)mView.findViewById(R.id.qrBtn);
							
							// Under eight characters the label is grey: 7 characters gives grey, 8
							// gives the settings colour.
							if(s.length()<8){
								qrBtn.setTextColor(getResources().getColor(R.color.gray));
							}else{
								qrBtn.setTextColor(getResources().getColor(R.color.text_color_setting));
							}
						}
					});
					RelativeLayout qr_layout = (RelativeLayout) mView.findViewById(R.id.qr_layout);
					qr_layout.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Uses the same eight-character minimum as the colour check, so
							// tapping a grey confirm does nothing and leaves the dialog open.
							Editable mEditable = passwordText.getText();
							if(mEditable==null)
								return;
							final String pw = mEditable.toString();
							if(pw==null || pw.length()<8)
								return;
							new Thread(){
								public void run() {
									try {
												SetRemoteApInfo mSetRemoteApInfo= new SetRemoteApInfo();
												mSetRemoteApInfo.setAm(data.getAm());
												mSetRemoteApInfo.setBssid(data.getBssid());
												mSetRemoteApInfo.setCh(data.getCh());
												mSetRemoteApInfo.setEt(data.getEt());
												mSetRemoteApInfo.setSignal(data.getSignal());
												mSetRemoteApInfo.setSsid(data.getSsid());
												// The typed password goes in pp; the other fields
												// are copied unchanged from the chosen scan entry.
												mSetRemoteApInfo.setPp(pw);
												
												cqView = mInflater.inflate(R.layout.dialog_custom_cq, null);
												cqdialog = AbDialogUtil.showDialog(cqView);
												cqdialog.setCancelable(false);
												progressHandler.postDelayed(progressRunnable, 100);
												
												boolean flag = AirApiManager.getInstance().setRemoteAPInfo(MyConstants.DISK_URL, mSetRemoteApInfo);
												if(!flag){
													AbToastUtil.showToast(getApplicationContext(),getString(R.string.lianj_error));
												}
										} catch (Exception e) {
											e.printStackTrace();
										}
									
								};
							}.start();
							
							
							dialog.dismiss();
							
						}
					});
					
					RelativeLayout quxiao_layout = (RelativeLayout) mView.findViewById(R.id.quxiao_layout);
					quxiao_layout.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
				
			}
			
		});
		
		wifi_on_off = (ImageButton)findViewById(R.id.wifi_on_off);
		wifi_on_off.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only wifi_on_off is registered with this listener; other ids fall through to default.
		switch (v.getId()) {
		case R.id.wifi_on_off:
			new Thread() {
				
				@Override
				public void run() {
					try {
							// The phone's own Wi-Fi must be on. Otherwise, or when the device
							// returns no AP info, the screen closes.
							if(hasOpenWifi()){
								RemoteApInfo info = AirApiManager.getInstance().getRemoteAPInfo(MyConstants.DISK_URL);
								if(info == null){
									finish();
									return;
								}
								// If the device's remote Wi-Fi is on, it is turned off behind a
								// progress dialog, and message 11 is sent only when the call
								// succeeds.
								if(info.isOn()==1){
									cqView = mInflater.inflate(R.layout.dialog_custom_cq, null);
									cqdialog = AbDialogUtil.showDialog(cqView);
									cqdialog.setCancelable(false);
									progressHandler.postDelayed(progressRunnable, 100);
									
									boolean flag = AirApiManager.getInstance().openRemoteAPInfo(MyConstants.DISK_URL, false);
									if(flag){
										Message msg = new Message();
										msg.what = 11;
										myHandler.sendMessage(msg);
									}
								}else{
									//开启设备的远程wifi,旧版本固件显示进度
									DeviceWifiInfo mDeviceWifiInfo = 	AirApiManager.getInstance().getDeviceWifiInfo(MyConstants.DISK_URL);
									// The progress dialog is shown only when swversion parses to
									// 1.3 or less: "1.2" shows it, while "1.4" or an empty value
									// skips it. A null DeviceWifiInfo or a non-numeric version
									// throws and ends in the catch.
									if(mDeviceWifiInfo.getSwversion()!=null && !"".equals(mDeviceWifiInfo.getSwversion()) && Float.parseFloat(mDeviceWifiInfo.getSwversion())<=1.3F){
										cqView = mInflater.inflate(R.layout.dialog_custom_cq, null);
										cqdialog = AbDialogUtil.showDialog(cqView);
										cqdialog.setCancelable(false);
										progressHandler.postDelayed(progressRunnable, 100);
									}
									
									// The remote Wi-Fi is then turned on, and message 10 is sent
									// only when the call succeeds.
									boolean flag = AirApiManager.getInstance().openRemoteAPInfo(MyConstants.DISK_URL, true);
									if(flag){
										Message msg = new Message();
										msg.what = 10;
										myHandler.sendMessage(msg);
									}
									
								}
							}else{
								finish();
							}
					} catch (Exception e) {
						e.printStackTrace();
						// Message 5 hides the connected bar and rebinds the adapter to the current
						// scanList.
						Message msg = new Message();
						msg.what=5;
						myHandler.sendMessage(msg);
						if(cqdialog!=null){
							cqdialog.dismiss();
						}
					} 
				
				}
			}.start();
			break;
		default:
			break;
		}
	}
	/**
	 * 设置WIFI开启，关闭
	 */
	public void setWifi(boolean isOpen)
	{
		if(mWm == null){
			mWm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		}
		System.out.println("wifi===="+mWm.isWifiEnabled());
		if(isOpen)
		{
			if( !mWm.isWifiEnabled())
			{
				mWm.setWifiEnabled(true);
			}
		}
		else
		{
			if(mWm.isWifiEnabled())
			{
				mWm.setWifiEnabled(false);
			}
		}
	}
	/**
	 * 判断WIFI是否开启
	 */
	public boolean hasOpenWifi()
	{
		if(mWm == null){
			mWm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		}
		return mWm.isWifiEnabled();
	}
	/**
	 * Listens for both network-state and Wi-Fi-on/off changes; mBroadcastReceiver handles them.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		// 网络状态变化
		myIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		// WiFi开启状态变化
		myIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
		Log.i(TAG, "registerBoradcastReceiver");

	}
	
	/**
	 * Built on the UI thread when the activity is constructed, so scanRunnable runs there;
	 * scanWiFi does its own work on a new thread.
	 */
	Handler handler = new Handler();
	Runnable scanRunnable = new Runnable() {

		public void run() {
			//重复调用自己 
			scanWiFi();
			// Re-posts itself every 8000 ms until onDestroy removes it.
			handler.postDelayed(this, 8000);
		}
	};
	
	
	/**
	 * Each call sends messages in order: 10 or 11 for the on/off state, 3 with the new list when
	 * on, then 2 or 4 for the connected SSID. A null reply sends only 4, and any exception sends
	 * 5.
	 */
	private void scanWiFi() {
		new Thread() {
			
			@Override
			public void run() {
				try {
					if(hasOpenWifi()){
						//先获取设备当前连接信息
						RemoteApInfo remoteAPInfo = AirApiManager.getInstance().getRemoteAPInfo(MyConstants.DISK_URL);
						if(remoteAPInfo==null){
							Message msg = new Message();
							msg.what=4;
							myHandler.sendMessage(msg);
							return;
						}
						// isOn reports the device's remote Wi-Fi switch; the connected state is
						// read separately from isStatus below.
						if(remoteAPInfo.isOn()==1){
							//状态显示为开启
							Message msg = new Message();
							msg.what=10;
							myHandler.sendMessage(msg);
							//获取wifi列表,去掉已连接的并按信号强度排序
							List<ApInfo> apListInfo = AirApiManager.getInstance().getAPListInfo(MyConstants.DISK_URL);
							if(apListInfo!=null){
								if(remoteAPInfo.getSsid()!=null){
									// Removes every entry whose SSID matches the connected one.
									// i-- keeps the next element from being skipped: for [A,B,B,C]
									// with B connected, both Bs go, leaving [A,C].
									for(int i =0;i<apListInfo.size();i++){
										ApInfo mApInfo = apListInfo.get(i);
										if(mApInfo.getSsid().equals(remoteAPInfo.getSsid())){
											apListInfo.remove(i);
											i--;
										}
									}
								}
								
								// Sorts by signal from strongest to weakest, parsing the strings
								// with Integer.valueOf: "80","30","55" becomes 80,55,30. A
								// non-numeric signal throws and leads to message 5.
								Collections.sort(apListInfo, new Comparator<ApInfo>() {
									@Override
									public int compare(ApInfo lhs, ApInfo rhs) {
										return Integer.valueOf(rhs.getSignal()).compareTo(Integer.valueOf(lhs.getSignal()));
									}
								});

							}else{
								apListInfo = new ArrayList<ApInfo>();
							}
							// The list is replaced, not changed in place. Message 3 sets the field
							// on the UI thread and then calls notifyDataSetChanged() to show it.
							Message msg1 = new Message();
							msg1.what = 3;
							msg1.obj = apListInfo;
							myHandler.sendMessage(msg1);
						}else{
							//状态显示为关闭,不显示Wifi列表
							Message msg = new Message();
							msg.what=11;
							myHandler.sendMessage(msg);
						}
						//获取连接设备的Wifi名称显示在活动窗口
						if(remoteAPInfo.isStatus()==1){
							//表示已连接
							Message msg = new Message();
							msg.what=2;
							Bundle bundle = new Bundle();
							bundle.putString("ssid", remoteAPInfo.getSsid());
							msg.setData(bundle);
							myHandler.sendMessage(msg);
						}else{
							//表示未连接
							Message msg = new Message();
							msg.what=4;
							myHandler.sendMessage(msg);
						}
					}else{
						//没有打开Wifi
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what=5;
					myHandler.sendMessage(msg);
				} 
				
			}
		}.start();
	};
	
	/**
	 * Created in onCreate on the UI thread, so every view change below runs there. Codes: 1
	 * rebinds the adapter, 2 shows the connected SSID, 3 replaces scanList, 4 hides the SSID bar,
	 * 5 hides it and rebinds, 10 shows the on state, 11 the off state.
	 */
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				myAdapter = new MyAdapter(getApplicationContext());
				wifi_list.setAdapter(myAdapter);
			}else if(msg.what==2){
				//设备已连接
				Bundle bundle = msg.getData();
				String ssid = bundle.getString("ssid");
				connection_name.setText(ssid);
				zp_layout.setVisibility(View.VISIBLE);
				// A connected report also closes any progress dialog.
				if(cqdialog!=null){
					cqdialog.dismiss();
				}
			}else if(msg.what==3){
				scanList = (List<ApInfo>) msg.obj;
				myAdapter.notifyDataSetChanged();
			}else if(msg.what==4){
				//设备未连接
				zp_layout.setVisibility(View.GONE);
			}else if(msg.what==5){
				zp_layout.setVisibility(View.GONE);
				// The new adapter still reads the same scanList, so the last list stays on screen.
				myAdapter = new MyAdapter(getApplicationContext());
				wifi_list.setAdapter(myAdapter);
			}else if(msg.what==10){
				//Wifi状态开启
				wifi_on_off.setImageResource(R.drawable.wifi_on);
				wifi_list.setVisibility(View.VISIBLE);
				// Only refreshes the list; its contents change on message 3.
				myAdapter.notifyDataSetChanged();
			}else if(msg.what==11){
				//Wifi状态关闭
				wifi_on_off.setImageResource(R.drawable.wifi_off);
				wifi_list.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shared list of networks shown by MyAdapter. Replaced on the UI thread by message 3 and by
	 * the Wi-Fi-disabled receiver, and never set to null.
	 */
	List<ApInfo> scanList;
	/**
	 * Reads the outer scanList directly, so any instance shows the current list. getItem returns
	 * null and getItemId returns 0; the click handler uses the row tag instead.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			// 根据context上下文加载布局
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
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
			ViewHolder holder = null;
			// 观察convertView随ListView滚动情况
			if (convertView == null) {
				holder = new ViewHolder();
				// A row is inflated only when none is recycled; recycled rows reuse the ViewHolder
				// kept in their tag.
				convertView = mInflater.inflate(
						R.layout.list_item_deivice_wifi, null);
				holder.connect_state = (TextView) convertView.findViewById(R.id.connect_state);
				holder.wifi_name = (TextView) convertView.findViewById(R.id.wifi_name);
				holder.wifi_lock = (ImageView) convertView.findViewById(R.id.wifi_lock);
				holder.wifi_rssi = (ImageView) convertView.findViewById(R.id.wifi_rssi);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			ApInfo data = scanList.get(position);
			// The tag carries the ApInfo to the item click listener.
			holder.wifi_name.setTag(data);
			holder.wifi_name.setText(data.getSsid());
			// The connected network is already removed by scanWiFi, so connect_state is always
			// hidden.
			holder.connect_state.setVisibility(View.GONE);
			if("NONE".equals(data.getAm())){
				holder.wifi_lock.setVisibility(View.GONE);
			}else{
				holder.wifi_lock.setVisibility(View.VISIBLE);
			}
			// The signal is parsed as an int and mapped to four icons: 75 and above gives wifi1,
			// 50–74 wifi2, 25–49 wifi3, and anything lower, including negatives, wifi4. For
			// example, 60 gives wifi2.
			int rssi = Integer.parseInt(data.getSignal());
			if(rssi >=75){
				holder.wifi_rssi.setImageResource(R.drawable.wifi1);
			}else if(rssi <75 && rssi >=50){
				holder.wifi_rssi.setImageResource(R.drawable.wifi2);
			}else if(rssi <50 && rssi >=25){
				holder.wifi_rssi.setImageResource(R.drawable.wifi3);
			}else{
				holder.wifi_rssi.setImageResource(R.drawable.wifi4);
			}
			
			
			return convertView;
		}

	}
	
	/**
	 * Caches the four row views so that getView calls findViewById only when a row is first
	 * inflated.
	 */
	private final class ViewHolder {
		//wifi选项
		TextView connect_state;
		TextView wifi_name;
		ImageView wifi_lock;
		ImageView wifi_rssi;
	}
	
	/**
	 * The most recent progress dialog and its view, shared by the connect and toggle flows; each
	 * new request overwrites both.
	 */
	AbSampleDialogFragment cqdialog;
	View cqView;
	Handler progressHandler = new Handler();
	/**
	 * Each tick adds 5 to the bar, so a bar starting at 0 needs 20 ticks: about 4 s at 200 ms or
	 * 20 s at 1000 ms. At 100 it dismisses the dialog and closes the screen, except when the model
	 * is "D52-S".
	 */
	Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			if(cqView!=null){
				ProgressBar cq_progressBar = (ProgressBar)cqView.findViewById(R.id.cq_progressBar);
				TextView progress_text =(TextView)cqView.findViewById(R.id.progress_text);
				int progress = cq_progressBar.getProgress();
				if(progress<100){
					progress=progress+5;
					cq_progressBar.setProgress(progress);
					progress_text.setText(cq_progressBar.getProgress()+"%");
				}else{
					if(!isfinish){
						
						if (null != cqdialog) {
							cqdialog.dismiss();
						}
						if(SelfDefineApplication.getInstance().model != null && SelfDefineApplication.getInstance().model.equals("D52-S")){
							
						}else{
							finish();
						}
					}
				}
			}
			// Keeps rescheduling until isfinish is set or the callbacks are removed, including
			// after the bar has reached 100.
			if(!isfinish){
				if(SelfDefineApplication.getInstance().model != null && SelfDefineApplication.getInstance().model.equals("D52-S")){
					progressHandler.postDelayed(this, 200);
				}else{
					progressHandler.postDelayed(this, 1000);
				}
			}
			
		}
	};
	/**
	 * Set only in onDestroy and read only by progressRunnable.
	 */
	boolean isfinish = false;
	
	
	/*-----------------------------------------------播放管理-------------------------------------------------------------*/
	public class PlayerReceiver extends BroadcastReceiver {
		 
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.wwj.action.MUSIC_CURRENT")) {
				String path = intent.getStringExtra("path");
				
				if(path!=null){
					File f = new File(path);
					// The bar appears only for a path naming a file that exists; it shows the file
					// name, not the full path.
					if(f.exists()){
						play_music_layout.setVisibility(View.VISIBLE);
						play_name.setText(f.getName());
					}
				}
				
			} 
			
		}
	}
	
}
