/*
 * Shows a full-screen image before moving on to MainActivity2, with a skip label that counts down
 * once per second. onCreate starts a worker thread that asks AirApiManager whether the connected
 * Wi-Fi SSID belongs to a device. If it does, the thread fetches ad info from MyConstants.DISK_URL
 * and downloads ad.jpg into a per-type folder under the external cache dir. Otherwise it falls
 * back to the type saved under "last_type". A decoded image goes into the shared bitmap field, and
 * message 1 to MyHandler puts it on the ImageView. The thread then starts the countdown and, if
 * the server answers, loadImage refreshes the cached image by version; preference keys
 * "<type>_version" and "<type>_link" link these steps to the click handler.
 */
package com.pritatec.idataair;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.pritatec.api.AirApiManager;
import com.pritatec.api.bean.AdInfo;
import com.pritatec.idataair.constant.MyConstants;
import com.pritatec.idataair.utils.IDataSharedUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class GgActivity extends AbActivity implements OnClickListener{
	/**
	 * Written by the worker thread and read by MyHandler on the main thread; message 1 is sent
	 * only after a non-null decode has been stored here.
	 */
	Bitmap bitmap;
	/**
	 * Built when the activity is constructed and built again in onCreate after the worker thread
	 * starts, so the thread may post to either instance; both are created on the main thread and
	 * so deliver there.
	 */
	MyHandler myHandler = new MyHandler();
	ImageView gg_img;
	TextView t_text;
	/**
	 * Ad category key. It stays empty until ad info or "last_type" supplies it, and it names both
	 * the cache folder (cacheDir/type/ad.jpg) and the preference keys.
	 */
	String type="";
	/**
	 * The countdown decrements before it displays, so the label reads 3, 2, 1 and the activity
	 * leaves on the fourth tick, about four seconds after the first post.
	 */
	int temp=4;
	Handler mh=new Handler();
	/**
	 * Each run lowers temp, shows the label, and either opens MainActivity2 at zero or reposts
	 * itself one second later; onDestroy removes pending runs.
	 */
	Runnable mr=new Runnable(){

		@Override
		public void run() {
			temp--;
			t_text.setText(temp+getString(R.string.tiaoguo));
			t_text.setVisibility(View.VISIBLE);
			if(temp<=0){
				Intent i6 = new Intent(getApplicationContext(), MainActivity2.class);
                startActivity(i6);
                GgActivity.this.finish();
			}else{
				mh.postDelayed(mr, 1000);
			}
			
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
	 // Network calls cannot run on the Android main thread, so the device check, downloads and
	 // file writes all happen here.
	 new Thread(new Runnable() {
			@Override
			public void run() {
				WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				boolean isDaLog =false;
				// isDaLog stays false when Wi-Fi is off or there is no connection info, which
				// sends control to the stored-type branch below.
				if (wifiManager.isWifiEnabled())
				{
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					if (wifiInfo != null)
					{
						System.out.println("已连接到网络 " + wifiInfo.getSSID());
						isDaLog=AirApiManager.getInstance().isDevice(wifiInfo.getSSID());
					}
				}
				if (isDaLog)
				{
		            try {
						AdInfo aif=AirApiManager.getInstance().getAdInfo(MyConstants.DISK_URL);
						if (aif !=null){
							type = aif.getType();
							// Type "0" skips the image entirely: last_type is not updated, and the
							// return also skips the countdown and the loadImage call at the end.
							if ("0".equals(type)){
								Intent i6 = new Intent(getApplicationContext(), MainActivity2.class);
				                startActivity(i6);
				                GgActivity.this.finish();
								return;
							}
							IDataSharedUtil.putString(getApplicationContext(),
									"last_type", type);
							// A cached image for this type is reused when it decodes; only when it
							// is missing or undecodable is it downloaded from the disk server.
							bitmap=getDiskBitmap(getExternalCacheDir()+File.separator +type+ File.separator+"ad.jpg");
							if (bitmap==null){
								URL url = new URL(MyConstants.DISK_URL+"/webdav/ad/ad.jpg");
								HttpURLConnection conn =  (HttpURLConnection)url.openConnection();				    
							    InputStream inStream = conn.getInputStream();//通过输入流获得图片数据
							    File dirFile = new File(getExternalCacheDir()+File.separator+type+File.separator);
						        if(!dirFile.exists()){              //如果文件夹不存在，则创建组件夹
						            dirFile.mkdirs();
						        }
							    File file = new File(getExternalCacheDir()+File.separator+type+ File.separator+"ad.jpg");
							    if(file.exists()){
									file.delete();
								}
								file.createNewFile();
								
								OutputStream output = new FileOutputStream(file);
								try {
								// Copies in 4096-byte chunks and prints the running total after
								// each one, e.g. a 10000-byte image prints 4096, 8192, 10000.
								byte[] buffer = new byte[4096];   //定义缓冲区
								int temp =0;
								long size = 0;
								while((temp = inStream.read(buffer)) != -1){    //写入到文件中
									size += temp;
									System.out.println(size);
									output.write(buffer, 0, temp);
								}
								} finally {
								output.close();     //关闭文件输出流
								inStream.close();
								conn.disconnect();
								}
								// A disk download is recorded as version "1.0", so loadImage later
								// replaces it only when the server lists a version above 1.0.
								IDataSharedUtil.putString(getApplicationContext(),
										type+"_version", "1.0");
								IDataSharedUtil.putString(getApplicationContext(),
										type+"_link", aif.getLink());
								bitmap=getDiskBitmap(getExternalCacheDir()+ File.separator+type+File.separator+"ad.jpg");
								if(bitmap!=null){
									Message m=new Message();
									m.what=1;
			                   				myHandler.sendMessage(m);
								}
							}else{
								Message m=new Message();
								m.what=1;
		                  			    myHandler.sendMessage(m);
							}
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						type=IDataSharedUtil.getString(getApplicationContext(), "last_type");
						if("".equals(type)){
							Intent i6 = new Intent(getApplicationContext(), MainActivity2.class);
			                startActivity(i6);
			                GgActivity.this.finish();
						}else{
							bitmap=getDiskBitmap(getExternalCacheDir()+ File.separator+type+ File.separator+"ad.jpg");
							if(bitmap!=null){
								Message m=new Message();
								m.what=1;
		                   						myHandler.sendMessage(m);
							}else{
								// Resetting the version to "0" lets loadImage download any listed
								// version greater than zero.
								IDataSharedUtil.putString(getApplicationContext(),
										type+"_version", "0");
								if (isNetworkAvailable()) {
									loadImage(type);
								}
								Intent i6 = new Intent(getApplicationContext(), MainActivity2.class);
				                startActivity(i6);
		                        GgActivity.this.finish();
							}
						}
		            }

				}
				else
				{
					type=IDataSharedUtil.getString(getApplicationContext(), "last_type");
					if("".equals(type)){
						Intent i6 = new Intent(getApplicationContext(), MainActivity2.class);
		                startActivity(i6);
		                GgActivity.this.finish();
					}else{
						bitmap=getDiskBitmap(getExternalCacheDir()+ File.separator+type+ File.separator+"ad.jpg");
						if(bitmap!=null){
							Message m=new Message();
							m.what=1;
	               				myHandler.sendMessage(m);
						}else{
							IDataSharedUtil.putString(getApplicationContext(),
									type+"_version", "0");
							if (isNetworkAvailable()) {
								loadImage(type);
							}
							Intent i6 = new Intent(getApplicationContext(), MainActivity2.class);
			                startActivity(i6);
	                        GgActivity.this.finish();
						}
					}
				}
				// Reached on every path except the type "0" return, so the countdown starts only
				// once the image decision has been made.
				mh.postDelayed(mr, 1000);
				if(isNetworkAvailable()){
					
					loadImage(type);
				}
			}}).start();
		// The layout is set after the thread starts; messages and countdown runs execute on the
		// main thread only after onCreate returns, by which time gg_img and t_text are assigned.
		setContentView(R.layout.activity_gg);    
		myHandler = new MyHandler();
		gg_img=(ImageView)findViewById(R.id.gg_img);
		gg_img.setOnClickListener(this);

		t_text=(TextView)findViewById(R.id.t_text);
		t_text.setText(temp+getString(R.string.tiaoguo));
		t_text.setOnClickListener(this);
		// Hidden until the first countdown tick makes it visible.
		t_text.setVisibility(View.GONE);


	}
	/**
	 * Returns true only when the list file on the server (base taken from system property
	 * "idataair.server") opens within a 200 ms connect timeout; any exception yields false.
	 */
	public boolean isNetworkAvailable() {
        boolean isAvaliable = false;
        try {
            URL url = new URL(System.getProperty("idataair.server", "http://203.0.113.10") + "/d51_gg/gg.txt");
            HttpURLConnection uc = (HttpURLConnection) url.openConnection();
            uc.setConnectTimeout(200);
            uc.getInputStream().close();
            uc.disconnect();
            isAvaliable = true;

        } catch (Exception e) {
        }
        return isAvaliable;
    }

	@Override
	protected void onResume() {
		super.onResume();
	
	}
	@Override
	protected void onDestroy() {
		// Stops a pending countdown from starting MainActivity2 after this screen is gone.
		mh.removeCallbacks(mr);
		super.onDestroy();
	}
	
	/**
	 * Handles only what == 1 by showing the current bitmap; other codes are ignored.
	 */
	class MyHandler extends Handler
	{
	@Override
	public void handleMessage(Message msg) {
	super.handleMessage(msg);
	if(msg.what==1)
	{
		gg_img.setImageBitmap(bitmap);
	}
	}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the link stored for the current type with ACTION_VIEW; if the stored value equals
		// the empty string, the tap does nothing.
		case R.id.gg_img:
			String link=IDataSharedUtil.getString(getApplicationContext(),
					type+"_link");
			if(!"".equals(link)){
				Uri uri = Uri.parse(link);
		        startActivity(new Intent(Intent.ACTION_VIEW, uri));
		        GgActivity.this.finish();
			}
			
			break;
		case R.id.t_text:
	        startActivity(new Intent(getApplicationContext(), MainActivity2.class));
	        GgActivity.this.finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Joins all response lines without separators, so "[{..}\n]" becomes "[{..}]". On failure it
	 * returns whatever was read, possibly "". If the connection fails, reader is still null, and
	 * the resulting close error is caught.
	 */
	public   String DownTxt(String strUrl) {   
	    URL url;   
	    BufferedReader reader = null;   
	    StringBuffer strBuf = new StringBuffer();   
	    try {   
	        url = new URL(strUrl);   
	        HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();   
	        InputStream is = httpConn.getInputStream();   
	        reader = new BufferedReader(new InputStreamReader(is));   
	        String line = null;   
	        while ((line = reader.readLine()) != null) {   
	            strBuf.append(line);   
	        }   
	    } catch (Exception e) {   
	        e.printStackTrace();   
	    } finally {   
	        try {   
	            reader.close();   
	        } catch (Exception e) {   
	            e.printStackTrace();   
	        }   
	    }   
	      
	    return strBuf.toString();   
	}
	/**
	 * Same line-joining read as DownTxt, but from a local file path.
	 */
	public   String GetTxt(String fileName) {   
	    BufferedReader reader = null;   
	    StringBuffer strBuf = new StringBuffer();   
	    try {   
	        reader = new BufferedReader(new InputStreamReader( new FileInputStream(new File(fileName) )));
	        String line = null;   
	        while ((line = reader.readLine()) != null) {   
	            strBuf.append(line);   
	        }   
	    } catch (Exception e) {   
	        e.printStackTrace();   
	    } finally {   
	        try {   
	            reader.close();   
	        } catch (Exception e) {   
	            e.printStackTrace();   
	        }   
	    }   
	      
	    return strBuf.toString();   
	}

	/**
	 * Parses the server list as a JSON array and takes the first entry whose "type" matches,
	 * reading its version, link and phonePath (appended to the server base). It compares versions
	 * as floats: with stored "1.0", a remote "1.5" triggers a download and a remote "1.0" reuses
	 * the cached file.
	 */
	private void loadImage(final String type){
		 try {
				
				String content = DownTxt(System.getProperty("idataair.server", "http://203.0.113.10") + "/d51_gg/gg.txt");
				String imgName=System.getProperty("idataair.server", "http://203.0.113.10") + "/";
				String version="";
				String link="";
				JSONArray jsonObjs = new JSONArray(content);
	            for(int i = 0; i < jsonObjs.length() ; i++){
	            	JSONObject jsonObj = jsonObjs.getJSONObject(i);
	            	if(type.equals(jsonObj.getString("type"))){
	            		version = jsonObj.getString("version");
						link = jsonObj.getString("link");
						imgName = imgName+jsonObj.getString("phonePath");
						break;
	            	}
	            }
				// The stored version counts as 0 unless a value is present.
				Float lv=Float.valueOf("0");
				String lvstr=IDataSharedUtil.getString(getApplicationContext(), type+"_version");
				if(lvstr!=""){
					lv=Float.valueOf(lvstr);
				}
				// When no entry matches, version stays empty and only the cached file is used.
				if(!version.isEmpty()){
					if(lv< Float.valueOf(version)){
						URL url = new URL(imgName);
	                    HttpURLConnection conn =  (HttpURLConnection)url.openConnection();				    
					    InputStream inStream = conn.getInputStream();//通过输入流获得图片数据
					    File dirFile = new File(getExternalCacheDir()+File.separator+type+File.separator);
				        if(!dirFile.exists()){              //如果文件夹不存在，则创建组件夹
				            dirFile.mkdirs();
				        }
					    File file = new File(getExternalCacheDir()+File.separator+type+ File.separator+"ad.jpg");
					    if(file.exists()){
							file.delete();
						}
						file.createNewFile();
						
						OutputStream output = new FileOutputStream(file);
						try {
						byte[] buffer = new byte[4096];   //定义缓冲区
						int temp =0;
						long size = 0;
						while((temp = inStream.read(buffer)) != -1){    //写入到文件中
							size += temp;
							System.out.println(size);
							output.write(buffer, 0, temp);
						}
						} finally {
						output.close();     //关闭文件输出流
						inStream.close();
						}
						// Version and link are saved only after the file has been fully written,
						// so a failed download keeps the old values.
						IDataSharedUtil.putString(getApplicationContext(),
								type+"_version", version);
						IDataSharedUtil.putString(getApplicationContext(),
								type+"_link", link);
						bitmap=getDiskBitmap(getExternalCacheDir()+File.separator+type+File.separator+"ad.jpg");
						if(bitmap!=null){
							Message m=new Message();
							m.what=1;
              					myHandler.sendMessage(m);
						}
					}else{
						//使用本地文件
						bitmap=getDiskBitmap(getExternalCacheDir()+File.separator+type+File.separator+"ad.jpg");
						if(bitmap!=null){
							Message m=new Message();
							m.what=1;
                  					myHandler.sendMessage(m);
						}else{
							// With no usable cached file, the version is reset so the next check
							// downloads again.
							IDataSharedUtil.putString(getApplicationContext(),
									type+"_version", "0");	
						}
					}
				}else{
					//使用本地文件
					bitmap=getDiskBitmap(getExternalCacheDir()+File.separator+type+File.separator+"ad.jpg");
					if(bitmap!=null){
						Message m=new Message();
						m.what=1;
             					myHandler.sendMessage(m);
					}else{
						IDataSharedUtil.putString(getApplicationContext(),
								type+"_version", "0");	
					}
				}		
			} catch (Exception e) {
				e.printStackTrace();
				Intent i6 = new Intent(getApplicationContext(), MainActivity2.class);
                startActivity(i6);
                GgActivity.this.finish();
			}
	}
	/**
	 * Overwrites the file at urlStr with v encoded in the platform default charset; errors are
	 * printed and ignored.
	 */
	private void wirteVersion(String urlStr,String v){
		try {
			FileOutputStream videoOS = new FileOutputStream(urlStr);
	        videoOS.write(v.getBytes());
	        videoOS.close();
	        
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Returns null when the file is missing or BitmapFactory cannot decode it, which callers treat
	 * as "no cached image".
	 */
	private Bitmap getDiskBitmap(String pathString)
    {
    	Bitmap bitmap = null;
    	try 
    	{
	    	File file = new File(pathString);
	    	if(file.exists())
	    	{
				bitmap = BitmapFactory.decodeFile(pathString);
	    	}
    	} 
    	catch (Exception e){}
    	
    	return bitmap;
    }
	
}
