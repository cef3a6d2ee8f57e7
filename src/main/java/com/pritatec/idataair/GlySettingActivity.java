/*
 * Administrator settings screen for the device at MyConstants.DISK_URL: it changes the device
 * Wi-Fi password and network name, checks for and applies firmware upgrades, and restores factory
 * settings. Each action calls AirApiManager on a background thread. Outcomes are posted as Message
 * codes to MyHandler, which shows the matching toast or the version text on the main thread. Long
 * device operations show the cq progress dialog and start progressRunnable, which advances the bar
 * by temp each second and finishes the activity once it reaches 100. PlayerReceiver shows a bar
 * for the track that is playing, and onResume hides that bar again until the next broadcast.
 */
package com.pritatec.idataair;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.fragment.AbAlertDialogFragment.AbDialogOnClickListener;
import com.ab.fragment.AbDialogFragment.AbDialogOnLoadListener;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.fragment.AbSampleDialogFragment;
import com.ab.util.AbDialogUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.pritatec.api.AirApiManager;
import com.pritatec.api.bean.DeviceBattery;
import com.pritatec.api.bean.DeviceWifiInfo;
import com.pritatec.idataair.constant.MyConstants;
import com.pritatec.idataair.service.PlayerService;
import com.pritatec.idataair.utils.IDataSharedUtil;
import com.pritatec.idataair.utils.MyHex;
import com.pritatec.idataair.view.TitleViewUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class GlySettingActivity extends AbActivity implements OnClickListener{

	/**
	 * Created in onCreate on the main thread, so background threads use it to get results back to
	 * the main thread through message codes.
	 */
	MyHandler myHandler;
	
	LinearLayout xgwifi_layout;
	LinearLayout xggly_layout;
	LinearLayout gj_layout;
	LinearLayout gjsj_layout;
	LinearLayout hfcc_layout;
	TextView version_text;
	/**
	 * Registered in init and unregistered in onDestroy; the two calls must stay paired.
	 */
	private PlayerReceiver playerReceiver;
	LinearLayout play_music_layout;
	RelativeLayout play_music_icon_layout;
	RelativeLayout play_name_layout;
	TextView play_name;
	RelativeLayout close_Btn_layout;
	
	/**
	 * Shared between the background action threads, which inflate and show the progress dialog,
	 * and progressRunnable, which reads its progress bar each tick.
	 */
	View cqView;
	AbSampleDialogFragment cqdialog;
	
	/**
	 * Amount progressRunnable adds to the bar per one-second tick. At 1 the bar needs about 100
	 * ticks; the RDA firmware path sets 2 (about 50 ticks) and factory restore sets 5 (about 20
	 * ticks). Nothing resets it, so a later action on the same screen keeps the last value.
	 */
	int temp = 1;
	
	/**
	 * Built during field initialisation on the main thread, so progressRunnable always runs on the
	 * main looper even when a background thread posts it.
	 */
	Handler progressHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before init, because init looks up every view by id.
		setAbContentView(R.layout.activity_glysetting);
		
		myHandler = new MyHandler();
		
		/* 设置标题布局 **/
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.removeAllViews();
		this.getResources().getColor(R.color.text_color_setting);
		// The left "〈" title button closes this screen.
		View mAbTitleView=TitleViewUtils.getinstances().initTitle(GlySettingActivity.this.getApplication(),"〈", GlySettingActivity.this.getText(R.string.settings), GlySettingActivity.this.getText(R.string.glylogin), null, R.drawable.text_color_selector_setting, new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						GlySettingActivity.this.finish();
					}
				},new OnClickListener() {

					@Override
					public void onClick(View arg0) {
					
					}
				});
		mAbTitleBar.addView(mAbTitleView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// 添加Activity到堆栈
		SelfDefineApplication.getInstance().listActivity.add(this);
		
		init();
			
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The player bar appears again only when a MUSIC_CURRENT broadcast names a file that
		// exists.
		play_music_layout.setVisibility(View.GONE);
		
	}
	
	@Override
	protected void onDestroy() {
		// Setting this first stops progressRunnable from rescheduling itself or calling finish
		// again after the screen is gone.
		isfinish  = true;
		SelfDefineApplication.getInstance().listActivity.remove(this);
		super.onDestroy();
		this.unregisterReceiver(playerReceiver);
	}

	private void init(){
		
		playerReceiver = new PlayerReceiver();
		IntentFilter filter = new IntentFilter();
		// Three actions are registered, but PlayerReceiver acts only on MUSIC_CURRENT.
		filter.addAction("com.wwj.action.UPDATE_ACTION");
				//接收音乐更新通知
		filter.addAction("com.wwj.action.MUSIC_CURRENT");
		filter.addAction("com.wwj.action.MUSIC_DURATION");
		this.registerReceiver(playerReceiver , filter);
		
		play_music_layout = (LinearLayout) this.findViewById(R.id.play_music_layout);
		
		play_music_icon_layout = (RelativeLayout) this.findViewById(R.id.play_music_icon_layout);
		// The icon and the track name both open PlayMusicActivity with isfromPlay set.
		play_music_icon_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(GlySettingActivity.this , PlayMusicActivity.class);
				intent.putExtra("isfromPlay" , true);
				startActivity(intent);
			}
			
		});
		play_name_layout = (RelativeLayout) this.findViewById(R.id.play_name_layout);
		play_name_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(GlySettingActivity.this , PlayMusicActivity.class);
				intent.putExtra("isfromPlay" , true);
				startActivity(intent);
			}
			
		});
		play_name = (TextView) this.findViewById(R.id.play_name);
		close_Btn_layout = (RelativeLayout) this.findViewById(R.id.close_Btn_layout);
		close_Btn_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Stopping PlayerService ends playback, and the bar is hidden right away without
				// waiting for a broadcast.
				Intent intent = new Intent(GlySettingActivity.this, PlayerService.class);
				GlySettingActivity.this.stopService(intent);
				play_music_layout.setVisibility(View.GONE);
			}
			
		});
		
		// All five rows send their clicks to onClick(View), which tells them apart by view id.
		xgwifi_layout = (LinearLayout) this.findViewById(R.id.xgwifi_layout);
		xgwifi_layout.setOnClickListener(this);
		xggly_layout = (LinearLayout) this.findViewById(R.id.xggly_layout);
		xggly_layout.setOnClickListener(this);
		gj_layout = (LinearLayout) this.findViewById(R.id.gj_layout);
		gj_layout.setOnClickListener(this);
		gjsj_layout = (LinearLayout) this.findViewById(R.id.gjsj_layout);
		gjsj_layout.setOnClickListener(this);
		hfcc_layout = (LinearLayout) this.findViewById(R.id.hfcc_layout);
		hfcc_layout.setOnClickListener(this);
		version_text = (TextView) this.findViewById(R.id.version_text);
		
		// Reads the device firmware version off the main thread and hands it back as code 3. If
		// the call fails or returns null, the resulting exception is caught and the version text
		// stays as it was.
		new Thread(){
			@Override
			public void run() {
				try {
					DeviceWifiInfo wifiinfo = AirApiManager.getInstance().getDeviceWifiInfo(MyConstants.DISK_URL);
					
					Message message = new Message();
					message.what = 3;
					Bundle b = new Bundle();
					b.putString("version", wifiinfo.getSwversion());
					message.setData(b);
					myHandler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
			}
			
		}.start();
		
	}
	
	@Override
	public void onClick(View v) {
		// Each row opens its own dialog. The network-changing actions do their device calls on new
		// threads, so the click handler returns at once.
		switch (v.getId()) {
		case R.id.xgwifi_layout:
			// Password dialog with two fields: the new password and its confirmation.
			View view = LayoutInflater.from(GlySettingActivity.this).inflate(
					R.layout.dialog_text_button2, null);
			AbDialogUtil.showDialog(view, R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit);
			Button button_cl = (Button) view.findViewById(R.id.left_btn);
			Button button_sj = (Button) view.findViewById(R.id.right_btn);
			TextView title =(TextView) view.findViewById(R.id.title_choices);
			title.setText(R.string.xgwifi);
			final EditText text_msg = (EditText) view.findViewById(R.id.folder_name);
			text_msg.setHint(R.string.bwmima);
			// Moves the cursor to the end of any existing text in the field.
			CharSequence context = text_msg.getText();  
	        if (context instanceof Spannable) {  
	          Spannable spanText = (Spannable) context;  
	          Selection.setSelection(spanText, context.length());  
	        }  
	        
	        final EditText text_msg2 = (EditText) view.findViewById(R.id.folder_name2);
	        text_msg2.setHint(R.string.zcsrmm);
	        
			button_sj.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The dialog is removed before validation, so after a rejected entry the user
					// has to open it again.
					AbDialogUtil.removeDialog(GlySettingActivity.this);
					final String pw = text_msg.getEditableText().toString();
					final String pw2 = text_msg2.getEditableText().toString();
					// An empty password is allowed and means an open network. A non-empty one must
					// be at least 8 characters: "abc" is rejected, "" passes.
					if(pw!=null&&pw.length()!=0&&pw.length()<8)
					{
						Toast.makeText(getApplicationContext(), R.string.bwmima, Toast.LENGTH_SHORT).show();
						return;
					}
					
					// Both fields must match exactly; two empty fields pass and lead to an open
					// network.
					if(!pw.equals(pw2))
					{
						Toast.makeText(getApplicationContext(), R.string.mmbyz, Toast.LENGTH_SHORT).show();
						return;
					}
					
					if(pw.length()>0)
					{
						// Half the hex length is taken as the byte count of the password in the
						// platform default charset. A limit of 27 bytes rejects 28 ASCII
						// characters (56 hex digits, 28 bytes) and accepts 9 three-byte UTF-8
						// characters (27 bytes).
						String temp = MyHex.toHex(pw.getBytes());
						if(temp.length()/2>27)
						{
							Toast.makeText(getApplicationContext(), R.string.mimalong, Toast.LENGTH_SHORT).show();
							return;
						}
					}
					
					new Thread(){
						@Override
						public void run() {
							try {
								// The current SSID is read from the device so that only the
								// security settings change and the network name stays the same.
								DeviceWifiInfo wifiinfo = AirApiManager.getInstance().getDeviceWifiInfo(MyConstants.DISK_URL);
								
								if(wifiinfo!=null)
								{
									// A non-empty password selects WPA/WPA2 PSK with TKIP/AES; an
									// empty one switches to OPEN with no encryption.
									String am = "WPAPSKWPA2PSK";
									String et = "TKIPAES";
									if(pw==null||pw.length()==0)
									{
										am = "OPEN";
										et = "NONE";
									}
									cqView = mInflater.inflate(R.layout.dialog_custom_cq, null);
									cqdialog = AbDialogUtil.showDialog(cqView);
									cqdialog.setCancelable(false);
									
									// The bar starts before the update call and runs to 100
									// whatever updatePassword returns; at temp 1 the screen closes
									// after about 100 seconds.
									progressHandler.postDelayed(progressRunnable, 1000);
									
									AirApiManager.getInstance().updatePassword(MyConstants.DISK_URL, wifiinfo.getSsid(), am, et, pw);
									
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							
						} 
						
					}.start();
					
					
				}
				
			});
			
			button_cl.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					AbDialogUtil.removeDialog(GlySettingActivity.this);
					
				}
				
			});
			
			break;
		// Network-name dialog; it has a single field.
		case R.id.xggly_layout:
			View view2 = LayoutInflater.from(GlySettingActivity.this).inflate(
					R.layout.dialog_text_button, null);
			AbDialogUtil.showDialog(view2, R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit);
			Button button_cl2 = (Button) view2.findViewById(R.id.left_btn);
			Button button_sj2 = (Button) view2.findViewById(R.id.right_btn);
			TextView title2 =(TextView) view2.findViewById(R.id.title_choices);
			title2.setText(R.string.xgwifiname);
			final EditText text_name = (EditText) view2.findViewById(R.id.folder_name);
			CharSequence context2 = text_name.getText();  
	        if (context2 instanceof Spannable) {  
	          Spannable spanText2 = (Spannable) context2;  
	          Selection.setSelection(spanText2, context2.length());  
	        }  
	        
			button_sj2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					AbDialogUtil.removeDialog(GlySettingActivity.this);
					final String pw2 = text_name.getEditableText().toString();
					if(pw2==null)
					{
						Toast.makeText(getApplicationContext(), R.string.wifiname, Toast.LENGTH_SHORT).show();
						return;
					}
					
					// The same 27-byte limit as the password applies to the new name. An empty
					// name is not rejected here.
					String temp = MyHex.toHex(pw2.getBytes());
					if(temp==null||temp.length()/2>27)
					{
						Toast.makeText(getApplicationContext(), R.string.wifinamelong, Toast.LENGTH_SHORT).show();
						return;
					}
					
					new Thread(){
						@Override
						public void run() {
							try {
								DeviceWifiInfo wifiinfo = AirApiManager.getInstance().getDeviceWifiInfo(MyConstants.DISK_URL);
								
								if(wifiinfo!=null)
								{
									cqView = mInflater.inflate(R.layout.dialog_custom_cq, null);
									cqdialog = AbDialogUtil.showDialog(cqView);
									cqdialog.setCancelable(false);
									
									progressHandler.postDelayed(progressRunnable, 1000);
									
									// Only the name changes; the device's current am, et and pp
									// values are passed back unchanged.
									AirApiManager.getInstance().updatePasswordByOher(MyConstants.DISK_URL, pw2, wifiinfo.getAm(), wifiinfo.getEt(), wifiinfo.getPp(), "MiLi-");
									
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							
						} 
						
					}.start();
					
					
				}
				
			});
			
			button_cl2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					AbDialogUtil.removeDialog(GlySettingActivity.this);
					
				}
				
			});
			break;
		case R.id.gj_layout:
			
			break;
		case R.id.gjsj_layout:
			// The upgrade runs in three stages: a confirmation dialog, then a load dialog whose
			// onLoad starts the version check on a new thread, then for most models a second load
			// dialog for the download.
			AbDialogUtil.showAlertDialog(GlySettingActivity.this, getString(R.string.tishi), getString(R.string.gjsj)+"？",
					new AbDialogOnClickListener() {
						@Override
						public void onPositiveClick() {// 确定按钮监听器
							final AbLoadDialogFragment mDialogFragment = AbDialogUtil
									.showLoadDialog(GlySettingActivity.this,
											R.drawable.ic_load, getString(R.string.yzgjbb));
							mDialogFragment.setCancelable(false);
					    	mDialogFragment.setAbDialogOnLoadListener(new AbDialogOnLoadListener() {
					    			
								@Override
								public void onLoad() {
									new Thread(){
										@Override
										public void run() {
											try {
												
												// "D52-RDA" devices upgrade from a local file whose
												// version and path are stored in shared preferences.
												// All other models compare against a version file
												// downloaded from the server.
												if("D52-RDA".equals(SelfDefineApplication.getInstance().model))
												{
													String versionid = AirApiManager.getInstance().getDeviceModel(MyConstants.DISK_URL);
													// A null model response is reported through code 5.
													if(versionid!=null)
													{
														String tempstr = IDataSharedUtil.getString(getApplicationContext(), "fw_versionrda");
														// A missing stored version becomes "0", and no
														// parsed device version is below 0, so that case
														// ends with code 1.
														if(tempstr.isEmpty())
														{
															tempstr = "0";
														}
														
														if(!tempstr.isEmpty())
														{
															DeviceWifiInfo wifiinfo = AirApiManager.getInstance().getDeviceWifiInfo(MyConstants.DISK_URL);
															// Versions are compared as floats: device "1.2"
															// against stored "1.5" upgrades if the stored file
															// exists; otherwise it reports code 1.
															if (Float.parseFloat(wifiinfo.getSwversion()) < Float.parseFloat(tempstr)) {
																
																String path = IDataSharedUtil.getString(getApplicationContext(), "fw_typerda");
																File myFile = new File(path);  
														        if (myFile.exists())
														        {  
														        	// Sets the bar to advance 2 per tick for this path.
														        	temp = 2;
																	cqView = mInflater.inflate(R.layout.dialog_custom_cq, null);
																	cqdialog = AbDialogUtil.showDialog(cqView);
																	cqdialog.setCancelable(false);							
																	progressHandler.postDelayed(progressRunnable, 1000);							
																	AirApiManager.getInstance().FirmwareUpdateRda(path, MyConstants.DISK_URL);
																}else{
																	
																	mDialogFragment.dismiss();
																	Message message = new Message();
																	message.what = 1;
																	message.setData(new Bundle());
																	myHandler.sendMessage(message);
																	
																}
															
															}
															else
															{
																
																mDialogFragment.dismiss();
																System.out.println("");
																
																	
																Message message = new Message();
																message.what = 1;
																message.setData(new Bundle());
																myHandler.sendMessage(message);
																
															}
														}else{
															
															mDialogFragment.dismiss();
															
														}
													}else{
													
													mDialogFragment.dismiss();
													
													Message message = new Message();
													message.what = 5;
													message.setData(new Bundle());
													myHandler.sendMessage(message);
													
												}
												}
												else
												{
													// Other models need more than 50% battery or a
													// charger attached: 50% on battery is refused with
													// code 5, while 30% on a charger proceeds.
													DeviceBattery bat = AirApiManager.getInstance().getBattery(MyConstants.DISK_URL);
													if(bat.getBat()<=50&&!bat.isCharge())
													{
														mDialogFragment.dismiss();
														
														Message message = new Message();
														message.what = 5;
														message.setData(new Bundle());
														myHandler.sendMessage(message);
														
														return;
													}
										
												
												// The server base comes from the system property
												// "idataair.server", with a built-in default. D52-S
												// devices read differently named version and
												// firmware files.
												String url = System.getProperty("idataair.server", "http://203.0.113.10") + "/firmware/version.txt";
												if(SelfDefineApplication.getInstance().model!=null&&SelfDefineApplication.getInstance().model.equals("D52-S"))
												{
													url = System.getProperty("idataair.server", "http://203.0.113.10") + "/firmware/D52version.txt";
												}
												
												
												// DownTxt already posts code 4 when the download
												// fails and then returns an empty string, so the
												// empty case only needs to close the dialog.
												String resMsg = DownTxt(url);
												
												if(resMsg.isEmpty())
												{	
													mDialogFragment.dismiss();
												}
												else
												{								
													DeviceWifiInfo wifiinfo = AirApiManager.getInstance().getDeviceWifiInfo(MyConstants.DISK_URL);
													
													// Example: device "2.1" and server "2.3" lead to a
													// download. A version string that is not a number
													// throws NumberFormatException, which reaches the
													// outer catch and reports code 2.
													if (Float.parseFloat(wifiinfo.getSwversion()) < Float.parseFloat(resMsg)) {
														
														// The load listener must be set before the dialog starts, so both
														// happen on the main thread.
														runOnUiThread(new Runnable() {
															public void run() {
																final AbLoadDialogFragment mDialogFragment2 = AbDialogUtil
																		.showLoadDialog(GlySettingActivity.this,
																				R.drawable.ic_load, getString(R.string.xzzxgj));
																mDialogFragment2.setCancelable(false);
														    	mDialogFragment2.setAbDialogOnLoadListener(new AbDialogOnLoadListener() {
												    			
																	@Override
																	public void onLoad() {
																		// The download runs on its own thread because onLoad
																		// is called from the main thread here.
																		new Thread(){
																			@Override
																			public void run() {
																				try {

																					String str_url = System.getProperty("idataair.server", "http://203.0.113.10") + "/firmware/fwfile.zip";
																					if(SelfDefineApplication.getInstance().model!=null&&SelfDefineApplication.getInstance().model.equals("D52-S"))
																					{
																						str_url = System.getProperty("idataair.server", "http://203.0.113.10") + "/firmware/D52fwfile.zip";
																					}
																			
																			
																					URL url = new URL(str_url);

																	                URLConnection connection;
																	                connection = url.openConnection();
																	                HttpURLConnection httpConnection = (HttpURLConnection) connection;
															          
																	                InputStream inputStream = httpConnection.getInputStream();
															                
																	                // The firmware is always written to fwfile.zip in
																	                // the external cache directory, and any earlier copy
																	                // is deleted first.
																	                String path = getExternalCacheDir()+ File.separator +"fwfile.zip";
																	                File myFile = new File(path);  
															        
																	                if (myFile.exists())
																	                {  
																	                    myFile.delete();  
																	                }
															               
																	                myFile.createNewFile();  
																	                OutputStream output = new FileOutputStream(myFile);
																	                // The file is copied in 4 KB chunks, and cTemp holds
																	                // the running byte count that is printed after each
																	                // chunk.
																	                byte[] buffer = new byte[4 * 1024];  
																	                int cLen = 0;
																	                long cTemp = 0;
																	                while ((cLen = inputStream.read(buffer)) != -1)
																	                {  
																	                	cTemp = cTemp + cLen;
																	                	System.out.println(cTemp);
																	                    output.write(buffer, 0, cLen);
																	                }
																	                output.close();                 
																	                inputStream.close();
															                
																	                // Once the download finishes, the load dialog gives
																	                // way to the cq progress dialog, which advances at
																	                // the current temp while FirmwareUpdate sends the
																	                // file.
																	                mDialogFragment2.dismiss();
															            
															               
															                
																	                    cqView = mInflater.inflate(R.layout.dialog_custom_cq, null);
																						cqdialog = AbDialogUtil.showDialog(cqView);
																						cqdialog.setCancelable(false);
																				
																						progressHandler.postDelayed(progressRunnable, 1000);
																				
																						AirApiManager.getInstance().FirmwareUpdate(path, MyConstants.DISK_URL);
																																							
															                    
																				} catch (Exception e) {
																					// Any download or update failure closes the download
																					// dialog and reports code 2.
																					e.printStackTrace();
																					mDialogFragment2.dismiss();
																				
																					Message message = new Message();
																					message.what = 2;
																					message.setData(new Bundle());
																					myHandler.sendMessage(message);
																			
																				}
																		
																		
																			}
																	
																		}.start();
																		// The check dialog closes as soon as the download
																		// thread has started.
																		mDialogFragment.dismiss();
																	}
												    	
														    	});
															}
														});
													} else {
														// The server version is not newer, so code 1 reports
														// that the firmware is current.
														mDialogFragment.dismiss();
														System.out.println("");
														Message message = new Message();
														message.what = 1;
														message.setData(new Bundle());
														myHandler.sendMessage(message);
													}
												}
												
												}
												
											} catch (Exception e1) {
												e1.printStackTrace();
												
												mDialogFragment.dismiss();
												Message message = new Message();
												message.what = 2;
												message.setData(new Bundle());
												myHandler.sendMessage(message);
												if(cqdialog!=null)
												{
													cqdialog.dismiss();
												}
											}
											
										}
										
									}.start();
								}
					    	});
							
						}

						@Override
						public void onNegativeClick() {// 取消按钮监听器

						}
					});
			
			break;
		case R.id.hfcc_layout:
			AbDialogUtil.showAlertDialog(GlySettingActivity.this, getString(R.string.tishi), getString(R.string.hfcc)+"？",
					new AbDialogOnClickListener() {
						@Override
						public void onPositiveClick() {
							
							new Thread(){
								@Override
								public void run() {
									try {
										// Factory restore advances 5 per tick, so the bar reaches
										// 100 and closes the screen after about 20 seconds.
										temp = 5;
										cqView = mInflater.inflate(R.layout.dialog_custom_cq, null);
										cqdialog = AbDialogUtil.showDialog(cqView);
										
										progressHandler.postDelayed(progressRunnable, 1000);
										
										boolean result = AirApiManager.getInstance().RestoreFactory( MyConstants.DISK_URL);
										
										// A false result reports code 6 and closes the progress
										// dialog.
										if(!result)
										{
											Message message = new Message();
											message.what = 6;
											message.setData(new Bundle());
											myHandler.sendMessage(message);
											cqdialog.dismiss();
										}
									
									} catch (Exception e) {
										e.printStackTrace();
										Message message = new Message();
										message.what = 6;
										message.setData(new Bundle());
										myHandler.sendMessage(message);
										cqdialog.dismiss();
									}
									
									
								} 
								
							}.start();
							
							
						}

						@Override
						public void onNegativeClick() {// 取消按钮监听器

						}
					});
			
			break;
		
		}

	}
	
	/**
	 * Inner class, so it can update this screen's player views directly.
	 */
	public class PlayerReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Only a MUSIC_CURRENT broadcast whose path names an existing file shows the bar,
			// labelled with the file name; a null path or a missing file leaves the bar as it is.
			if (intent.getAction().equals("com.wwj.action.MUSIC_CURRENT")) {
				
				String path = intent.getStringExtra("path");	
				if(path!=null)
				{
					File curMusic = new File(path); 
					if(curMusic.exists())
					{
						play_music_layout.setVisibility(View.VISIBLE);
						play_name.setText(curMusic.getName());
					}				
				}
			
    		}
			
		}
		
	}
	
	class MyHandler extends Handler {
		 @Override
		 public void handleMessage(Message msg) {
		  super.handleMessage(msg);
		  // Codes with no case here are ignored. Code 3 reads its text from the "version" bundle
		  // key.
		  switch(msg.what){
		  case 1:	
			   Toast.makeText(getApplicationContext(), R.string.zuixinbanb, Toast.LENGTH_SHORT).show();		  
		   break;
		  case 2:	
			   Toast.makeText(getApplicationContext(), R.string.sjgjsb, Toast.LENGTH_SHORT).show();		  
		   break;
			  case 3:				  
				   String resMsg = msg.getData().getString("version");		   
				   version_text.setText(resMsg);
			   break;
			   
			  case 4:	
				   Toast.makeText(getApplicationContext(), R.string.wfljww, Toast.LENGTH_SHORT).show();		  
			   break;
			   
			  case 5:	
				   Toast.makeText(getApplicationContext(), R.string.dldy50, Toast.LENGTH_SHORT).show();		  
			   break;
			
		  case 6:	
			   Toast.makeText(getApplicationContext(), R.string.hfccsb, Toast.LENGTH_SHORT).show();		  
		   break;
		  
		  }
		  
		 }
	}
	
	/**
	 * Fetches a small text file over HTTP and joins its lines with no separator, so a body of
	 * "2.3\n" returns "2.3". It makes a blocking network call, so it has to run off the main
	 * thread, as the upgrade thread does.
	 */
	public String DownTxt(String url) {
	    InputStream inputStream = null;
	    BufferedReader bufferedReader = null;
	    StringBuffer resultBuffer = new StringBuffer();
	    String temp = null;
	    try {
	        URL mURL = new URL(url);
	        URLConnection connection;
	        connection = mURL.openConnection();
	        HttpURLConnection httpConnection = (HttpURLConnection) connection;
	       
	        inputStream = httpConnection.getInputStream();
	        bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
	       
	        
	        while ((temp = bufferedReader.readLine()) != null) {
	            resultBuffer.append(temp);
	        }
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	Message message = new Message();
	    	message.what = 4;
	    	message.setData(new Bundle());
	    	myHandler.sendMessage(message);
	    } finally{
	        // Closing the reader also closes the wrapped input stream.
	        if (bufferedReader != null) {
	            try {
	                bufferedReader.close();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	    }
	    return resultBuffer.toString();
	}

	// 每秒把进度条推进 temp，满 100 后关闭对话框并结束界面
	Runnable progressRunnable = new Runnable() {
		 
	    @Override
	    public void run() {
	    	
	    	// Until a progress dialog has been shown, each tick only reschedules itself.
	    	if (cqView != null) {
	    		ProgressBar progressBar = (ProgressBar) cqView.findViewById(R.id.cq_progressBar);
				TextView tv = (TextView) cqView.findViewById(R.id.progress_text);
				int currentProgress = progressBar.getProgress();
				// With temp 5 the bar goes 0, 5, …, 95, 100; the next tick sees 100, closes the
				// dialog and finishes the screen, so about 21 ticks in all. A step that would go
				// past 100 stops at the bar's maximum.
				if (currentProgress < 100) {				
					
					progressBar.setProgress(currentProgress+temp);
					tv.setText(((progressBar.getProgress()))+"%");

				} else {
					// After finish, onDestroy sets isfinish, which ends this loop on the following
					// check.
					if(!isfinish)
					{
						if(cqdialog!=null)
						{
							cqdialog.dismiss();
						}
						finish();
					}			
				}
	         
	         
	    	}
	    	 // Reschedules every second for as long as the screen is alive, whether or not a
	    	 // dialog is showing.
	    	 if(!isfinish)
			 {			
				 progressHandler.postDelayed(this, 1000);
			 }
	    }
	};
	
	/**
	 * Set only in onDestroy; progressRunnable reads it to decide whether to close the screen and
	 * whether to run again.
	 */
	boolean isfinish = false;
	
	
}
