/*
 * Shows a splash ad, then hands off to MainActivity2. onCreate binds the views and starts
 * loadImage. loadImage runs on a worker thread: it asks the server for the current ad, downloads
 * its image or video files into the external cache when the cached copies don't match, and saves
 * the ad JSON under the "gg_type" preference. Its finally block posts message 1 to mHandler, which
 * runs defaultAd on the main thread. defaultAd reads "gg_type" back and picks one of three layouts
 * by showType: a single image with a countdown, a looping pager of images, or a video. The two
 * countdown runnables share the temp counter, and most paths end by starting MainActivity2 and
 * calling finish().
 */
package com.pritatec.idataair;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.ab.activity.AbActivity;
import com.pritatec.api.AirApiManager;
import com.pritatec.api.bean.AdInfo;
import com.pritatec.idataair.constant.MyConstants;
import com.pritatec.idataair.utils.IDataSharedUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Gg2Activity extends AbActivity{

	ImageView gg_img;
	TextView t_text;
	TextView t_text_2;
	TextView t_text_3;
	RelativeLayout load_layout;
	RelativeLayout dan;
	RelativeLayout shuang;
	RelativeLayout video;
	VideoView video1;
	ImageView load_img;
	/**
	 * Set in defaultAd to the same list object that is given to the adapter, so it also holds the
	 * two wrap-around copies added after the assignment.
	 */
	List<View> listv = null;
	ViewPager viewpager;
	/**
	 * Number of real image pages, counted before the wrap copies are added; once both copies are
	 * in, the real pages sit at pager positions 1 to viewSize.
	 */
	int viewSize = 0;
	/**
	 * Seconds left in the countdown, shared by danr and shuangr; defaultAd takes one showType
	 * branch per run, so only one of them is started.
	 */
	int temp = 0;
	private LayoutInflater inflater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gg2);
		// Must run before any connection is opened, which is why it comes ahead of loadImage.
		disableConnectionReuseIfNecessary();
		// init has to run before loadImage, because loadImage shows load_layout and the later
		// defaultAd uses every view bound here.
		init();
		loadImage();
		// This is assigned after loadImage starts, which still works: defaultAd, its only reader,
		// runs from a message that the main thread handles only after onCreate returns.
		inflater=LayoutInflater.from(getApplicationContext());
	}
	
	/**
	 * Runs on the main thread once loadImage finishes, and builds the screen from the ad JSON
	 * stored under "gg_type". With nothing stored, it only hides the spinner. A malformed JSON or
	 * a missing key jumps to the outer catch, which opens MainActivity2.
	 */
	private void defaultAd(){	
		try {
			// The spinner is hidden before any branch, so it disappears whichever layout is shown
			// or whichever fallback is taken.
			load_layout.setVisibility(View.GONE);
			String gg = IDataSharedUtil.getString(getApplicationContext(), "gg_type");
			if(!"".equals(gg)){				
				JSONObject ad = new JSONObject(gg);
				int stype = ad.getInt("showType");			
				if(stype == 0){
					dan.setVisibility(View.VISIBLE);
					shuang.setVisibility(View.GONE);
					video.setVisibility(View.GONE);
					// Paths are relative to the external cache dir, the same root that
					// downloadFile writes into through cacheFile.
					String imgPath = getExternalCacheDir()+ File.separator + ad.getString("phonePath");
					Bitmap bitmap = getDiskBitmap(imgPath);
					// An image that fails to decode is deleted. On the next launch loadImage then
					// finds getDiskBitmap null and downloads it again instead of reusing it.
					if (bitmap != null) {
						gg_img.setImageBitmap(bitmap);
						            // The countdown starts at showTime seconds. For example, 5
						            // shows "5" on the label right away, and danr lowers it once a
						            // second.
						            temp = ad.getInt("showTime");
						        	t_text.setText(temp+getString(R.string.tiaoguo));
						        	danh.postDelayed(danr, 1000);	
									} else {
										File file = new File(imgPath);
										if (file.exists()) {
											file.delete();
										}
										startActivity(new Intent(getApplicationContext(),MainActivity2.class));
										finish();
									}					
				}else if(stype == 1){
					dan.setVisibility(View.GONE);
					shuang.setVisibility(View.VISIBLE);
					video.setVisibility(View.GONE);
					String phonePathList = ad.getString("phonePathList");
					if (phonePathList!=null&&!"".equals(phonePathList)) {
						// Each ";"-separated entry becomes one page; for example "a.jpg;b.jpg"
						// gives two pages.
						String[] imgh = phonePathList.split(";");
						List<View> list = new ArrayList<View>();
							for (int i = 0; i < imgh.length; i++) {
								// A page whose image can't be decoded is still added, empty, and
								// its file is deleted so it is downloaded again next time.
								View item = inflater.inflate(R.layout.ad_layout, null);					
								String filePath = getExternalCacheDir() + File.separator+ imgh[i];
								Bitmap bitmap = getDiskBitmap(getExternalCacheDir() + File.separator+ imgh[i]);					
								if (bitmap != null) {
									((ImageView)item.findViewById(R.id.view_page_img)).setImageBitmap(bitmap);
								} else {
									File file = new File(filePath);
									if (file.exists()) {
										file.delete();
									}
								}								
							// The click handler reads "gg_type" again when clicked instead of
							// using the ad captured here. openType 1 opens the alink URL, 2
							// launches the app named in "reference" through startAPP, and 0 does
							// nothing. A parse error opens MainActivity2.
							item.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										String ggtype = IDataSharedUtil.getString(getApplicationContext(), "gg_type");
										if(!"".equals(ggtype)){											
											try {
												JSONObject ad = new JSONObject(ggtype);
												int otype = ad.getInt("openType");
												if(otype == 0){
													
												}else if(otype == 1){
													//跳转到浏览器
													String alink = ad.getString("alink");
													if(!alink.equals("")){
														Uri uri = Uri.parse(alink);
														// MainActivity2 is started before the ACTION_VIEW
														// intent, so the link opens on top of it.
														Intent intent = new Intent(getApplicationContext(),MainActivity2.class);
														startActivity(intent);
													    intent = new Intent(Intent.ACTION_VIEW, uri);
														startActivity(intent);
														finish();
													}else{
														Intent intent = new Intent(getApplicationContext(),MainActivity2.class);
														startActivity(intent);
														finish();
													}
												}else if(otype == 2){
										        	Intent intent = new Intent(getApplicationContext(),MainActivity2.class);
										            startActivity(intent);
													String packageName = ad.getString("reference");
													String alink = ad.getString("alink");
													startAPP(packageName,alink);
													finish();
												}
											} catch (Exception e) {
												e.printStackTrace();					        	
									        	Intent intent = new Intent(getApplicationContext(),MainActivity2.class);
									            startActivity(intent);
									            finish();
											}
										}else{						
								        	Intent intent = new Intent(getApplicationContext(),MainActivity2.class);
								            startActivity(intent);
								            finish();
										}
									}
								});
						list.add(item);
					}
					// listv and list are the same object, so the pages added below are also
					// visible through listv.
					listv = list;
					// For example, 3 images give viewSize 3, and the finished list has 5 pages.
					viewSize = list.size();
					// Copies of the last and first pages at both ends let the pager wrap around
					if(list.get(list.size()-1)!=null){
						// This copy shows the last image and goes in at index 0. Swiping back from
						// the first real page therefore lands on a look-alike of the last page.
						View item = inflater.inflate(R.layout.ad_layout, null);					
						String filePath = getExternalCacheDir() + File.separator+ imgh[imgh.length-1];
						Bitmap bitmap = getDiskBitmap(getExternalCacheDir() + File.separator+ imgh[imgh.length-1]);					
						if (bitmap != null) {
							((ImageView)item.findViewById(R.id.view_page_img)).setImageBitmap(bitmap);
						} else {
							File file = new File(filePath);
							if (file.exists()) {
								file.delete();
							}
						}						
					item.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								String ggtype = IDataSharedUtil.getString(getApplicationContext(), "gg_type");
								if(!"".equals(ggtype)){											
									try {
										JSONObject ad = new JSONObject(ggtype);
										int otype = ad.getInt("openType");
										if(otype == 0){
											
										}else if(otype == 1){
											//跳转到浏览器
								        	Intent intent = new Intent(getApplicationContext(),MainActivity2.class);
								            startActivity(intent);
											String alink = ad.getString("alink");
											if(!alink.equals("")){
												Uri uri = Uri.parse(alink);
											    intent = new Intent(Intent.ACTION_VIEW, uri);
												startActivity(intent);
												finish();
											}else{
												finish();
											}
										}else if(otype == 2){
								        	Intent intent = new Intent(getApplicationContext(),MainActivity2.class);
								            startActivity(intent);
											String packageName = ad.getString("reference");
											String alink = ad.getString("alink");
											startAPP(packageName,alink);
											finish();
										}
									} catch (Exception e) {
										e.printStackTrace();					        	
							        	Intent intent = new Intent(getApplicationContext(),MainActivity2.class);
							            startActivity(intent);
							            finish();
									}
								}else{						
						        	Intent intent = new Intent(getApplicationContext(),MainActivity2.class);
						            startActivity(intent);
						            finish();
								}
							}
						});
						// Inserting at 0 shifts the real pages to positions 1 through viewSize.
						list.add(0,item);
					}
					
					if(list.get(list.size()-1)!=null){
						// This copy shows the first image and is appended at position viewSize+1,
						// so swiping forward from the last real page lands on a look-alike of the
						// first.
						View item = inflater.inflate(R.layout.ad_layout, null);					
						String filePath = getExternalCacheDir() + File.separator+ imgh[0];
						Bitmap bitmap = getDiskBitmap(getExternalCacheDir() + File.separator+ imgh[0]);					
						if (bitmap != null) {
							((ImageView)item.findViewById(R.id.view_page_img)).setImageBitmap(bitmap);
						} else {
							File file = new File(filePath);
							if (file.exists()) {
								file.delete();
							}
						}						
					item.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								String ggtype = IDataSharedUtil.getString(getApplicationContext(), "gg_type");
								if(!"".equals(ggtype)){											
									try {
										JSONObject ad = new JSONObject(ggtype);
										int otype = ad.getInt("openType");
										if(otype == 0){
											
										}else if(otype == 1){
											//跳转到浏览器
								        	Intent intent = new Intent(getApplicationContext(),MainActivity2.class);
								            startActivity(intent);
											String alink = ad.getString("alink");
											if(!alink.equals("")){
												Uri uri = Uri.parse(alink);
											    intent = new Intent(Intent.ACTION_VIEW, uri);
												startActivity(intent);
												finish();
											}else{
												finish();
											}
										}else if(otype == 2){
								        	Intent intent = new Intent(getApplicationContext(),MainActivity2.class);
								            startActivity(intent);
											String packageName = ad.getString("reference");
											String alink = ad.getString("alink");
											startAPP(packageName,alink);
											finish();
										}
									} catch (Exception e) {
										e.printStackTrace();					        	
							        	Intent intent = new Intent(getApplicationContext(),MainActivity2.class);
							            startActivity(intent);
							            finish();
									}
								}else{						
						        	Intent intent = new Intent(getApplicationContext(),MainActivity2.class);
						            startActivity(intent);
						            finish();
								}
							}
						});
						list.add(item);
					}
					
					// For images a, b, c the pages are [c, a, b, c, a]. setCurrentItem(1) starts
					// on the real a.
					ViewAdapter adapter = new ViewAdapter(list);
					viewpager.setAdapter(adapter);
					viewpager.setCurrentItem(1);
					itemSize = imgh.length;
					    // every_time is the number of seconds each image stays on screen.
					    every_time = ad.getInt("showTime");
					    // The total countdown is the number of images times showTime. For example,
					    // 3 images × 4 s = 12 s.
					    temp = itemSize*every_time;
					 	t_text_2.setText(temp+getString(R.string.tiaoguo));
					 	shuangh.postDelayed(shuangr, 1000);
					}
				}else if(stype == 2){
					dan.setVisibility(View.GONE);
					shuang.setVisibility(View.GONE);
					video.setVisibility(View.VISIBLE);
					// Declared final because the error listener below reads it.
					final String videoPath = getExternalCacheDir()+ File.separator + ad.getString("videoPath");
					File file = new File(videoPath);
					if(file.exists()){
						video1.setVideoPath(file.getAbsolutePath());
						video1.start();
						video1.setOnErrorListener(new OnErrorListener() {							
							@Override
							public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
						           // If playback fails, the file is deleted, so loadImage's
						           // existence check fails on the next launch and the video is
						           // downloaded again.
						           File file = new File(videoPath);
						           if(file.exists()){
						        	   file.delete();
						           }
						           Intent intent = new Intent(getApplicationContext(),MainActivity2.class);
									startActivity(intent);
									finish();
									return false;
							}
						});
						video1.setOnCompletionListener(new OnCompletionListener() {
							
							@Override
							public void onCompletion(MediaPlayer arg0) {
								// When playback ends, control moves on to MainActivity2.
								Intent intent = new Intent(getApplicationContext(),MainActivity2.class);
								startActivity(intent);
								finish();
							}
						});
					}else{
						// A missing video file skips straight to MainActivity2.
						startActivity(new Intent(getApplicationContext(),MainActivity2.class));
						finish();
					}
				}
			}
		} catch (Exception e) {
			// Any failure while building the layout falls back to MainActivity2.
			e.printStackTrace();
			startActivity(new Intent(getApplicationContext(),MainActivity2.class));
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Pending ticks are removed for both timers so that a queued tick can't fire after destroy
		// and start MainActivity2 again.
		danh.removeCallbacks(danr);
		shuangh.removeCallbacks(shuangr);
		super.onDestroy();
	}

	//跳转activity的定时器
	Handler danh = new Handler();
	/**
	 * Each tick lowers temp, shows it, and either leaves at zero or posts itself again one second
	 * later. For example, with showTime 3 the label reads 3, 2, 1, and the tick that reaches 0
	 * opens MainActivity2 three seconds in.
	 */
	Runnable danr = new Runnable(){
	    public void run() {		  	    	
	    	temp--;
	    	t_text.setText(temp+getString(R.string.tiaoguo));
	    	if(temp <= 0){	
	        	Intent intent = new Intent(getApplicationContext(),MainActivity2.class);
	            startActivity(intent);
	            finish();
	    	}else{
	    		danh.postDelayed(danr, 1000);
	    	}
	    }};
	    
	    /**
	     * every_time holds seconds per image and itemSize the image count; both are set in the
	     * showType 1 branch of defaultAd.
	     */
	    private int every_time = 0;
	    private int itemSize = 0;
		//跳转activity的定时器
		Handler shuangh = new Handler();
		/**
		 * Works like danr on t_text_2, and also moves the pager forward whenever temp is a
		 * multiple of every_time. With every_time 4 and temp 12, the page changes at 8 and 4, and
		 * the tick that reaches 0 leaves, so each of 3 images is shown for 4 seconds.
		 */
		Runnable shuangr = new Runnable(){
		    public void run() {		    
		    	temp--;
		    	t_text_2.setText(temp+getString(R.string.tiaoguo));
		    	if(temp <= 0){	
		        	Intent intent = new Intent(getApplicationContext(),MainActivity2.class);
		            startActivity(intent);
		            finish();
		    	}else{
		    		// The pager advances only on ticks where the remaining time divides evenly by
		    		// the per-image time.
		    		if(temp%(every_time)==0){				
		    			int item =viewpager.getCurrentItem();
		    			// Real pages are 1 through viewSize, so from the last real page the pager
		    			// jumps back to position 1 instead of moving onto the wrap copy.
		    			if(item<viewSize){
		    				// The move is made without animation, so the timed switch is
		    				// immediate.
		    				viewpager.setCurrentItem(item+1, false);
		    			}else{
		    				viewpager.setCurrentItem(1, false);
		    			} 
		    		}
		    		shuangh.postDelayed(shuangr, 1000);
		    	}
		    }};
	
	/**
	 * Binds views and wires up clicks. The single image and the video layout use the same openType
	 * dispatch that the pager pages use, and the three countdown labels skip straight to
	 * MainActivity2.
	 */
	private void init(){
		gg_img = (ImageView)findViewById(R.id.gg_img);
		
		// This is the click action for the single-image ad. It reads "gg_type" when clicked and
		// follows its openType.
		gg_img.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String ggtype = IDataSharedUtil.getString(getApplicationContext(), "gg_type");
				if(!"".equals(ggtype)){											
					try {
						JSONObject ad = new JSONObject(ggtype);
						int otype = ad.getInt("openType");
						if(otype == 0){
							
						}else if(otype == 1){
							//跳转到浏览器
				        	Intent intent = new Intent(getApplicationContext(),MainActivity2.class);
				            startActivity(intent);
							String alink = ad.getString("alink");
							if(!alink.equals("")){
								Uri uri = Uri.parse(alink);
							    intent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(intent);
								finish();
							}else{
								finish();
							}
						}else if(otype == 2){
				        	Intent intent = new Intent(getApplicationContext(),MainActivity2.class);
				            startActivity(intent);
							String packageName = ad.getString("reference");
							String alink = ad.getString("alink");
							startAPP(packageName,alink);
							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();					        	
			        	Intent intent = new Intent(getApplicationContext(),MainActivity2.class);
			            startActivity(intent);
			            finish();
					}
				}else{						
		        	Intent intent = new Intent(getApplicationContext(),MainActivity2.class);
		            startActivity(intent);
		            finish();
				}
			}
		});
		viewpager = (ViewPager)findViewById(R.id.viewpager);
		// Handles wrapping when the user swipes by hand. Landing on the copy at 0 jumps to the
		// real last page at viewSize, and landing on the copy at viewSize+1 jumps to the real
		// first page at 1. Both jumps are unanimated, so the loop looks unbroken.
		viewpager.addOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int item) {
				if (listv.size()>1) {
					if(item<1){
						viewpager.setCurrentItem(viewSize, false);
					}else if(item>viewSize){
						viewpager.setCurrentItem(1, false);
					}	
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		video1  = (VideoView)findViewById(R.id.video1);
		t_text = (TextView)findViewById(R.id.t_text);
		
		// Tapping a countdown label skips the ad.
		t_text.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			    	Intent intent = new Intent(getApplicationContext(),MainActivity2.class);
					startActivity(intent);
		            finish();
			}
		});
		
		t_text_2 = (TextView)findViewById(R.id.t_text_2);
		t_text_2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			    	Intent intent = new Intent(getApplicationContext(),MainActivity2.class);
					startActivity(intent);
		            finish();
			}
		});
		
		t_text_3 = (TextView)findViewById(R.id.t_text_3);
		t_text_3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			    	Intent intent = new Intent(getApplicationContext(),MainActivity2.class);
					startActivity(intent);
		            finish();
			}
		});
		dan = (RelativeLayout)findViewById(R.id.dan);
		shuang = (RelativeLayout)findViewById(R.id.shuang);
		video = (RelativeLayout)findViewById(R.id.video);
		// The whole video area is clickable and follows the stored ad's openType, the same way the
		// image pages do.
		video.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				String ggtype = IDataSharedUtil.getString(getApplicationContext(), "gg_type");
				if(!"".equals(ggtype)){											
					try {
						JSONObject ad = new JSONObject(ggtype);
						int otype = ad.getInt("openType");
						if(otype == 0){
							
						}else if(otype == 1){
							//跳转到浏览器
				        	Intent intent = new Intent(getApplicationContext(),MainActivity2.class);
				            startActivity(intent);
							String alink = ad.getString("alink");
							if(!alink.equals("")){
								Uri uri = Uri.parse(alink);
							    intent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(intent);
								finish();
							}else{
								finish();
							}
						}else if(otype == 2){
				        	Intent intent = new Intent(getApplicationContext(),MainActivity2.class);
				            startActivity(intent);
							String packageName = ad.getString("reference");
							String alink = ad.getString("alink");
							startAPP(packageName,alink);
							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();					        	
			        	Intent intent = new Intent(getApplicationContext(),MainActivity2.class);
			            startActivity(intent);
			            finish();
					}
				}else{						
		        	Intent intent = new Intent(getApplicationContext(),MainActivity2.class);
		            startActivity(intent);
		            finish();
				}
			}	
		});
		load_layout = (RelativeLayout)findViewById(R.id.load_layout);
		load_img = (ImageView)findViewById(R.id.load_img);
		// The spinner image spins with a linear interpolator until defaultAd hides load_layout.
		Animation ani = AnimationUtils.loadAnimation(this, R.animator.version_image_rotate);
		LinearInterpolator lin = new LinearInterpolator();
		ani.setInterpolator(lin);   
		if(ani!=null){
			load_img.startAnimation(ani);
		}
	}
	/**
	 * Fetches and caches the ad off the main thread, because Android does not allow network calls
	 * on the main thread. The ad-info type chooses which ad model to request. The JSON reply is
	 * compared with the stored ad to decide whether to download, and the new ad is then saved
	 * under "gg_type".
	 */
	private void loadImage(){
		load_layout.setVisibility(View.VISIBLE);
		new Thread(){ 
			public void run() {
				try{
					//向服务器请求广告信息，并校验时候需要更新资源
					AdInfo ainfo = AirApiManager.getInstance().getAdInfo(MyConstants.DISK_URL);
					String type = null;
					if(ainfo!=null){			
						type = ainfo.getType();
						// Type "0" opens MainActivity2 and finishes. The code below still runs,
						// but mHandler then skips defaultAd because the activity is finishing.
						if("0".equals(type)){
							Intent intent = new Intent(getApplicationContext(),MainActivity2.class);
							startActivity(intent);
							finish();
						}
						// The type is kept so that a later launch whose ad-info call returns null
						// can still request the same model.
						IDataSharedUtil.putString(getApplicationContext(), "last_type", type);
					}
					if(type==null){
						type = IDataSharedUtil.getString(getApplicationContext(), "last_type");
					}
					StringBuffer str = new StringBuffer();
					URL url = null;
					url = new URL(System.getProperty("idataair.server", "http://203.0.113.10") + ":8080/AdControl/ad.do?method=getAdByModel&model="+type);
					HttpURLConnection con = (HttpURLConnection)url.openConnection();
					// Only the connect step is limited to one second; no read timeout is set here.
					con.setConnectTimeout(1000);
					InputStream in = con.getInputStream();		
					
					BufferedReader br = new BufferedReader(new InputStreamReader(in));
					String line = null;
					// Lines are joined without separators, which is fine for a JSON body.
					while((line=br.readLine())!=null){
						str.append(line);
					}
					in.close();
					System.out.println("result:"+str.toString());
					String result  = str.toString();
					JSONObject jsonobj = new JSONObject(result);
					int res = jsonobj.getInt("result");
					// Only result 2 keeps the ad. Any other value opens MainActivity2.
					if(res == 2){
						JSONObject ad = jsonobj.getJSONObject("ad");
						System.out.println("ok");
						boolean need = false;
						String geg = IDataSharedUtil.getString(getApplicationContext(), "gg_type");
						
						// On the first run nothing is stored yet, so the new ad is compared with
						// itself. Version and path then match, and only the presence of the cached
						// files decides whether to download.
						if(geg.equals("")){
							geg =  jsonobj.getString("ad");
						}
						JSONObject lad = new JSONObject(geg);
						int stype = ad.getInt("showType");
						if(stype == 0){
							// Here need ends up true only when the cached image is usable: same
							// version, same path, and the file decodes. Otherwise the image is
							// downloaded.
							if(ad.getString("version").equals(lad.getString("version")) 
									&& ad.getString("phonePath").equals(lad.getString("phonePath"))  && (getDiskBitmap(getExternalCacheDir() + File.separator + ad.getString("phonePath"))!=null)  ){
								need = true;
							}
							if(!need){
								downloadFile(ad);
								Bitmap bmpmm =getDiskBitmap(getExternalCacheDir() + File.separator + ad.getString("phonePath"));
							}
						}else if(stype == 1){
							// need starts true only when the version and the list match, and the
							// first image that fails to decode sets it back to false.
							if(ad.getString("version").equals(lad.getString("version")) && ad.getString("phonePathList").equals(lad.getString("phonePathList"))){
								need = true;
								String phonepathlist = ad.getString("phonePathList");
								String[] pathlist = phonepathlist.split(";");
								for(int i = 0 ; i< pathlist.length ; i++){
									Bitmap bmpmm =getDiskBitmap(getExternalCacheDir() + File.separator + pathlist[i]);
									if(bmpmm == null){
										need = false;
										break;
									}
								}
							}
							if(!need &&  ( ad.getString("phonePathList").split(";")).length>0){
								downloadFile(ad);
							}
						}else if(stype == 2){
							// For video, the file only has to exist; it is not checked for
							// playability here.
							if(ad.getString("version").equals(lad.getString("version")) && ad.getString("videoPath").equals(lad.getString("videoPath"))  && ( new File(getExternalCacheDir() + File.separator + ad.getString("videoPath"))).exists()){
								need = true;
							}
							if(!need){
								downloadFile(ad);
							}
						}
						// The ad is stored only after its downloads finish, so defaultAd reads the
						// ad whose files were just fetched, and the next launch compares against
						// it.
						IDataSharedUtil.putString(getApplicationContext(), "gg_type", jsonobj.getString("ad"));
					}else{
						Intent intent = new Intent(getApplicationContext(),MainActivity2.class);
						startActivity(intent);
						finish();
					}
				}catch(Exception e){
					e.printStackTrace();
					// When the request fails, an ad stored on an earlier launch is still shown
					// through defaultAd. Only when nothing is stored does the activity leave at
					// once.
					String ggt = IDataSharedUtil.getString(getApplicationContext(), "gg_type");
					if("".equals(ggt)){	
						Intent intent = new Intent(getApplicationContext(),MainActivity2.class);
						startActivity(intent);
						finish();
					}
				}finally{
					// The message is posted on every path. The isFinishing check in mHandler keeps
					// paths that already called finish() from building the ad screen.
					mHandler.obtainMessage(1).sendToTarget();
				}
		
			};
		}.start();
		
	}
	/**
	 * Returns null when the file is missing or BitmapFactory cannot decode it. Callers take null
	 * to mean the file must be fetched again.
	 */
	private Bitmap getDiskBitmap(String pathString){		
		Bitmap bitmap = null;
		try {
			File file = new File(pathString);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(pathString);
			}
		} catch (Exception e) {
		}
		return bitmap;
	}
	/**
	 * Resolves a server-supplied file name inside the external cache dir and rejects any name that
	 * resolves outside it. For example, with base "/cache", the name "../prefs" canonicalizes to
	 * "/prefs", which doesn't start with "/cache/", so it throws. The trailing separator keeps a
	 * sibling such as "/cache2/x" from passing.
	 */
	private File cacheFile(String name) throws IOException {
		File base = new File(String.valueOf(getExternalCacheDir()));
		File file = new File(getExternalCacheDir() + File.separator + name);
		String basePath = base.getCanonicalPath() + File.separator;
		if (!file.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Invalid file name: " + name);
		}
		return file;
	}
	/**
	 * Created on the main thread, so handleMessage runs there and defaultAd can touch views.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 1 && !isFinishing()){
				defaultAd();
			}	
		}
	};
	
	/**
	 * Downloads each file of the ad from the server's upload path into the cache, overwriting any
	 * old copy and copying in 1024-byte chunks. If any step throws, every file named by the ad is
	 * deleted, so a partial download can't pass the next launch's checks, most of all the video
	 * check, which only tests existence.
	 */
	private void downloadFile(JSONObject ad){
		try {
			int stype = ad.getInt("showType");
			if(stype == 0){

					String fileName = ad.getString("phonePath");
					URL url = new URL(System.getProperty("idataair.server", "http://203.0.113.10") + ":8080/AdControl/upload/" + fileName);
					long size = 0;
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
					InputStream in = conn.getInputStream();
					// cacheFile is called after the connection opens, so a name rejected here
					// still lands in the catch below.
					File local = cacheFile(ad.getString("phonePath"));
					if(local.exists()){
						local.delete();
					}
					local.createNewFile();
					OutputStream output = new FileOutputStream(local);  
					byte[] temp = new byte[1024];  
					int i = 0;  
					// read returns -1 at end of stream. Each pass writes exactly the bytes read,
					// and size keeps a running total.
					while ((i = in.read(temp)) != -1) {  
						size +=i;
						System.out.println(size);
					    output.write(temp, 0, i);  
					}  
					output.close();  
					in.close();  

			}else if(stype == 1){		
				String phonepathlist = ad.getString("phonePathList");
				String[] pathlist = phonepathlist.split(";");
				// Images are fetched one at a time. A failure on any of them stops the loop, and
				// the catch then deletes every listed file, including those already fetched.
				for(int i = 0 ; i< pathlist.length ; i++){
					String fileName = pathlist[i];
					URL url = new URL(System.getProperty("idataair.server", "http://203.0.113.10") + ":8080/AdControl/upload/" + fileName);
					long size = 0;
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
					InputStream in = conn.getInputStream();
					File local = cacheFile(fileName);
					if(local.exists()){
						local.delete();
					}
					local.createNewFile();
					OutputStream output = new FileOutputStream(local);  
					byte[] temp = new byte[1024];  
					int j = 0;  
					while ((j = in.read(temp)) != -1) { 
						size +=j;
						System.out.println(size);
					    output.write(temp, 0, j);  
					}  
					output.close();  
					in.close();  
				}
			}else if(stype == 2){					
					String fileName = ad.getString("videoPath");
					URL url = new URL(System.getProperty("idataair.server", "http://203.0.113.10") + ":8080/AdControl/upload/" + fileName);
					long size = 0;
					URLConnection conn = url.openConnection();  
					InputStream in = conn.getInputStream();
					File local = cacheFile(ad.getString("videoPath"));
					if(local.exists()){
						local.delete();
					}
					local.createNewFile();
					OutputStream output = new FileOutputStream(local);  
					byte[] temp = new byte[1024];  
					int i = 0;  
					while ((i = in.read(temp)) != -1) {  
						size +=i;
						System.out.println(size);
					    output.write(temp, 0, i);  
					}  
					output.close();  
					in.close();  
			}
	} catch (Exception e) {
		e.printStackTrace();
		// The cleanup sits in its own try because it can throw too, for example when cacheFile
		// rejects a name or a key is missing.
		try {			
			int stype = ad.getInt("showType");
		if(stype == 0){
			File file = cacheFile(ad.getString("phonePath"));
			if (file.exists()) {
				file.delete();
			}		
		}else if(stype == 1){
			String phonePathList = ad.getString("phonePathList");
			if (phonePathList!=null&&!"".equals(phonePathList)) {
				String[] imgList = phonePathList.split(";");
				for (int i = 0; i < imgList.length; i++) {
					File file = cacheFile(imgList[i]);
					if (file.exists()) {
						file.delete();
					}
				}
			}		
		}else if(stype == 2){
			File file = cacheFile(ad.getString("videoPath"));
			if (file.exists()) {
				file.delete();
			}		
		}
	} catch (Exception e1) {
		e.printStackTrace();
		}
	}
	}
	
	/**
	 * Serves prebuilt page views. instantiateItem attaches the view at that position and returns
	 * it as the key, isViewFromObject matches by identity, and destroyItem detaches it. The wrap
	 * copies are separately inflated views, so a copy and the page it mirrors can be attached at
	 * the same time.
	 */
	public class ViewAdapter extends PagerAdapter {

		private List<View> listv;
		public ViewAdapter(List<View> listv) {
			this.listv = listv;
		}

		@Override
		public int getCount() {
			return listv.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(listv.get(position));

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(listv.get(position));
			return listv.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	
	/**
	 * Launches the app whose package name is given. If the launch throws, the alink URL is opened
	 * in a viewer instead, when it is non-empty.
	 */
	public void startAPP(String appPackageName,String alink){
		try{
   		 startActivity(getPackageManager().getLaunchIntentForPackage(appPackageName));
   	}catch(Exception e){
   		e.printStackTrace();
   		if(!"".equals(alink)){
   			Uri uri = Uri.parse(alink);
		    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
   			startActivity(intent);
   		}
   	}
   }
	
	/**
	 * Turns off HTTP keep-alive process-wide on devices below API level 8. Build.VERSION.SDK is
	 * the string form of the API level, so it is parsed before comparing.
	 */
	private void disableConnectionReuseIfNecessary() {
		  // Turn off HTTP keep-alive below API level 8
		  if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
		    System.setProperty("http.keepAlive", "false");
		  }
		}
}
