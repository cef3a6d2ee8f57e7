/*
 * Shows a swipeable full-screen gallery of the MyFile images in the application-wide fileArray,
 * opening at the index passed in the launching Intent. onCreate reads the extras and builds the
 * title bar, init wires the pager and the music strip, and initBottomBar draws share, favourite
 * and delete buttons for the current image. The shared field item tracks the visible page: the
 * pager's page-change listener updates it and redraws the bottom bar, and each bottom-bar button
 * acts on fileArray[item]. urlType separates network files (1) from SD-card files (0), which
 * changes the favourites storage key, how sharing and deletion run, and whether a cache folder is
 * removed on destroy. A broadcast receiver registered in init shows the name of the track that is
 * playing.
 */
package com.pritatec.idataair;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ab.activity.AbActivity;
import com.ab.fragment.AbAlertDialogFragment;
import com.ab.fragment.AbDialogFragment;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.util.AbDialogUtil;
import com.ab.view.titlebar.AbBottomBar;
import com.ab.view.titlebar.AbTitleBar;
import com.pritatec.idataair.AsyncTask.AsyncTaskCallback;
import com.pritatec.idataair.AsyncTask.DeleteFileTask;
import com.pritatec.idataair.AsyncTask.DownloadFileCacheTask;
import com.pritatec.idataair.bean.MyFile;
import com.pritatec.idataair.fragment.ImageGalleryFragment;
import com.pritatec.idataair.service.PlayerService;
import com.pritatec.idataair.utils.FileUtils;
import com.pritatec.idataair.utils.IDataSharedUtil;
import com.pritatec.idataair.utils.ImageColorUtils;
import com.pritatec.idataair.view.TitleViewUtils;
import com.pritatec.idataair.view.ViewPagerFixed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ImgGalleryActivity extends AbActivity{
    
    private ViewPagerFixed viewPage;
	/**底部栏 */
	private AbBottomBar mAbBottomBar = null;
	
	/**
	 * Images being paged, taken from the application object in onCreate; each element is cast to
	 * MyFile. A delete replaces it with a shorter array, and LoadImageTask replaces it with the
	 * provider's rows.
	 */
	private Object[] fileArray;
	
	private int selectType;
	
	private String selectUrl;
	
	private CharSequence leftText;
	
	/**
	 * Index of the page on screen; onPageSelected keeps it in step with the pager and a delete
	 * clamps it, so fileArray[item] is the image each bottom-bar button acts on.
	 */
	private int item;
	
	/**
	 * Tint from the Intent (0 if absent), used for the status and navigation bars and, through
	 * getAlphaBitmap, for the bottom-bar icons.
	 */
	private int color;
	
	private int textColor;


	private View titleView;
	
	/**
	 * 网络文件：1     sd卡文件：0
	 */
	private int urlType;

	/** 播放音乐栏相关控件 */
	private PlayerReceiver playerReceiver;
	/**
	 * Hidden on every onResume and shown again only when a MUSIC_CURRENT broadcast carries a path.
	 */
	LinearLayout play_music_layout;
	RelativeLayout play_music_icon_layout;
	RelativeLayout play_name_layout;
	TextView play_name;
	RelativeLayout close_Btn_layout;
	
	/**
	 * 从内容提供者读取图片列表，完成后初始化界面
	 */
	private void selectMyFileArray() {
		// The load listener runs LoadImageTask, which refills fileArray from the content provider;
		// its callback then dismisses the dialog and calls init so the pager is rebuilt over the
		// new array. The cancel listener also falls back to init with the current array.
		final AbLoadDialogFragment mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load,
				"Loading...");
		mDialogFragment.setCancelable(false);
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {

			@Override
			public void onLoad() {
				new LoadImageTask(new AsyncTaskCallback() {

					@Override
					public void LastCallback() {
						mDialogFragment.dismiss();
						init();
					}
				}).execute();
			}
		});
		mDialogFragment.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				mDialogFragment.dismiss();
				init();
			}

		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_img_gallery);
		Intent intent = getIntent();
		fileArray = SelfDefineApplication.getInstance().fileArray;
		selectType = intent.getIntExtra("selectType", 1);
		selectUrl = intent.getStringExtra("selectUrl");
		// Read as a Serializable and cast; it becomes the title bar's left label and is null when
		// the extra is absent.
		leftText = (CharSequence)intent.getSerializableExtra("leftText");
		item = intent.getIntExtra("item", 0);
		intent.getStringExtra("id");
		color = intent.getIntExtra("color", 0);
		textColor = intent.getIntExtra("textColor", 0);
		urlType = intent.getIntExtra("urlType", 0);
		// Only network galleries are added to the application's listActivity; onDestroy removes
		// the entry under the same urlType check.
		if (urlType == 1) {
			SelfDefineApplication.getInstance().listActivity.add(ImgGalleryActivity.this);
		}
		initTitleBar();
		init();
		// 初始化底部栏
		initBottomBar();
		// Set at creation, so the caller receives RESULT_OK however the screen closes, as no shown
		// code sets another result.
		setResult(RESULT_OK);
	}
	
    @Override     
    protected void onDestroy()
    {
        super.onDestroy();
        if (urlType == 1) {
            SelfDefineApplication.getInstance().listActivity.remove(ImgGalleryActivity.this);
            // Downloaded full-size images for network galleries live here; the whole folder is
            // deleted when such a gallery closes.
            String srcPath = getExternalCacheDir().getAbsolutePath() + "/bigImg/";
			File file = new File(srcPath);
			if (file.exists()) {
				FileUtils.DeleteFolder(file.getAbsolutePath());
			}
        }
        // Pairs with the registerReceiver call in init.
        unregisterReceiver(playerReceiver);
    }
	
	/**
	 * @Title: initBottomBar 
	 * @Description: 底部栏
	 */ 
	private void initBottomBar() {
		mAbBottomBar = this.getBottomBar();
		
		mAbBottomBar.setVisibility(View.VISIBLE);

		loadPicBottom(true);
	}
	
	/**
	 * Decodes a drawable resource; with flag true the bitmap is tinted with the color field by
	 * getAlphaBitmap, otherwise it is returned as decoded. Every call in this class passes true.
	 */
	private Bitmap imageAddColor(int id, boolean flag) {
		
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),	id);
		if (flag) {
			return ImageColorUtils.getAlphaBitmap(bitmap, color);
		} else {
			return bitmap;
		}
	}
	
	/**
	 * Inflates a fresh bottom view on each call and swaps it in through setBottomView, so it is
	 * rerun on every page change and after a delete to show the favourite state of fileArray[item]
	 * and rebind listeners that read item when clicked.
	 */
	private void loadPicBottom(boolean flag) {
		//底部栏视图
		View tabView = mInflater.inflate(R.layout.bottom_bar_gallery, null);  
		ImageButton storeButton = (ImageButton)tabView.findViewById(R.id.tab_1);
		
		storeButton.setImageBitmap(imageAddColor(R.drawable.share_icon, flag));
		
		// The variable now holds the tab_2 favourite button; it is pointed back at tab_1 further
		// down to bind the share listener.
		storeButton = (ImageButton)tabView.findViewById(R.id.tab_2);
		
		Object obj = null;
	    if (urlType == 1) {
	    	// Favourites are a stored HashMap from URL to MyFile; network favourites are kept per
	    	// device under a key ending in the mac value, local ones under one fixed key. If the
	    	// current image's URL is a key, the recollection icon marks it as saved.
	    	obj = IDataSharedUtil.readObject(getApplicationContext(), "img_idata_coll_key" + SelfDefineApplication.getInstance().mac);
        } else {
        	obj = IDataSharedUtil.readObject(getApplicationContext(), "img_coll_key");
        }

		if (obj != null) {
			@SuppressWarnings("unchecked")
			HashMap<String, MyFile> map = (HashMap<String, MyFile>) obj;
			if (map.get(((MyFile)fileArray[item]).getUrl()) != null) {

				storeButton.setImageBitmap(imageAddColor(R.drawable.recollection, flag));
			} else {

				storeButton.setImageBitmap(imageAddColor(R.drawable.collection, flag));
			}
		} else {

			storeButton.setImageBitmap(imageAddColor(R.drawable.collection, flag));
		}
		
		ImageButton menuButton = (ImageButton)tabView.findViewById(R.id.tab_3);
		menuButton.setImageBitmap(imageAddColor(R.drawable.sc_icon, flag));
		mAbBottomBar.setBottomView(tabView);  
        
        storeButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

			    // Reads the stored map again on each click, removes the current URL if present or
			    // adds it otherwise, then saves the whole map back under the same key. rFlag true
			    // means the entry was removed, so the plain collection icon returns.
			    Object obj = null;
			    if (urlType == 1) {
			    	obj = IDataSharedUtil.readObject(getApplicationContext(), "img_idata_coll_key" + SelfDefineApplication.getInstance().mac);
		        } else {
		        	obj = IDataSharedUtil.readObject(getApplicationContext(), "img_coll_key");
		        }
			    boolean rFlag = false;
			    HashMap<String, MyFile> map = null;
			    MyFile file = ((MyFile)fileArray[item]);
			    if (obj != null) {
				    map = (HashMap<String, MyFile>) obj;
					if (map.get(file.getUrl()) != null) {
						map.remove(file.getUrl());
						rFlag = true;
					} else {
						map.put(file.getUrl(), file); 
						
					}
				} else {
					// First favourite for this key: nothing is stored yet, so a new map holds just
					// this file.
					map = new HashMap<String, MyFile>();
					map.put(file.getUrl(), file); 

				}
			    
			    if (urlType == 1) {
			    	IDataSharedUtil.saveObject(getApplicationContext(), "img_idata_coll_key" + SelfDefineApplication.getInstance().mac, map);
		        } else {
		        	IDataSharedUtil.saveObject(getApplicationContext(), "img_coll_key", map);
		        }
			    if (rFlag) {
			    	((ImageView)v).setImageBitmap(imageAddColor(R.drawable.collection, true));
				} else {
					((ImageView)v).setImageBitmap(imageAddColor(R.drawable.recollection, true));

				}
			}
        	
        });
        
        // Same tab_1 share button whose icon was set above; only its click listener is bound here.
        storeButton = (ImageButton)tabView.findViewById(R.id.tab_1);
        storeButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

			    // Network images are downloaded to a local cache first, because sharing needs a
			    // file Uri.
			    if (urlType == 1) {
			    	
			    	final AbLoadDialogFragment mDialogFragment = AbDialogUtil.showLoadDialog(ImgGalleryActivity.this, R.drawable.ic_load,
			    			"Loading...");
			    	mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
						
						@Override
						public void onLoad() {
							// 下载到缓存目录后分享
							 String baseDir = getExternalCacheDir().getAbsolutePath() + "/iDataAir/";
							 File file = new File(baseDir);
							 if (!file.exists()) {
								 file.mkdirs();
								 File f = new File(baseDir + File.separator+ ".nomedia");
									try {
										f.createNewFile();
									} catch (IOException e) {
										e.printStackTrace();
									}
							 }
							 HashMap<String, MyFile> map = new HashMap<String, MyFile>();
							 MyFile mf = (MyFile)fileArray[item];
							 map.put(mf.getUrl(), mf);
							 // The task gets a one-entry map for the current image; its callback
							 // then expects the file at baseDir plus mf.getName(), takes the MIME
							 // type from that path and shares it through Uri.fromFile.
							 new DownloadFileCacheTask(ImgGalleryActivity.this, map, baseDir,  new AsyncTaskCallback() {
									
									@Override
									public void LastCallback() {
										mDialogFragment.dismiss();
										String title = getString(R.string.share);
										 ArrayList<Uri> imageUris = new ArrayList<Uri>(); 
										 File f1 = new File(baseDir +mf.getName());
										 
										 String type = FileUtils.getMIMEType(f1.getAbsolutePath());
										 imageUris.add(Uri.fromFile(f1));
										 FileUtils.shareFile(ImgGalleryActivity.this, imageUris, type, title);
									}
								}).execute();
						}
					});
					mDialogFragment.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface arg0) {
							mDialogFragment.dismiss();
						}
						
					});
			    	
		        } else {
		        	String title = getString(R.string.share);
					 ArrayList<Uri> imageUris = new ArrayList<Uri>(); 
					 MyFile mf = (MyFile)fileArray[item];
					 File f1 = new File(mf.getUrl());

					 imageUris.add(Uri.fromFile(f1));
					 FileUtils.shareFile(ImgGalleryActivity.this, imageUris, "image/*", title);		        	
		        }

			}
        	
        });
        
        menuButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

			    MyFile mf = (MyFile)fileArray[item];
			    HashMap<String, MyFile> map = new HashMap<String, MyFile>();
			    map.put(mf.getUrl(), mf);
			    // Asks for confirmation first; only a positive click runs DeleteFileTask, with
			    // urlType == 1 telling it whether the file is a network file.
			    AbDialogUtil.showAlertDialog(ImgGalleryActivity.this, getString(R.string.delete), getString(R.string.sfshanchu) + "？", new AbAlertDialogFragment.AbDialogOnClickListener() {
					@Override
					public void onPositiveClick() {
						new DeleteFileTask(ImgGalleryActivity.this, map, urlType == 1, new AsyncTaskCallback() {
							
							@Override
							public void LastCallback() {
								// Rebuilds the array without index item. With three files and item
								// 2 deleted, the length becomes 2 and item is clamped to 1;
								// deleting item 0 keeps item at 0, which now shows the old second
								// image. An empty result closes the screen.
								ArrayList<MyFile> files = new ArrayList<MyFile>();
								for (int i = 0; i < fileArray.length; i++) {
									if (i == item) {
										continue;
									}
									files.add((MyFile)fileArray[i]);
								}
								fileArray = files.toArray();
								if (fileArray.length == 0) {
									finish();
								} else {
									if (item >= fileArray.length) {
										item = fileArray.length - 1;
									}
									// A new adapter is needed because the old one kept a reference
									// to the previous array.
									ImgGallerFragmentPagerAdapter adapter = new ImgGallerFragmentPagerAdapter(getSupportFragmentManager(),
											fileArray);
									viewPage.setAdapter(adapter);
									viewPage.setCurrentItem(item);	
									loadPicBottom(true);
								}
								
								
							}
						}).execute();

						
					}

					@Override
					public void onNegativeClick() {
						
					}
				});
			}
        	
        });

	}



	/**
	 * @Title: initTitleBar 
	 * @Description: 头部栏
	 */ 
	private void initTitleBar() {
		AbTitleBar mAbTitleBar = this.getTitleBar();
		// Clears the bar before adding the custom title view, so views are not stacked.
		mAbTitleBar.removeAllViews();
		
		// The first listener is the "〈" back control and finishes the activity.
		titleView = TitleViewUtils.getinstances().initTitle(
				   getApplication(), "〈", leftText, null, null, textColor, 
				      new View.OnClickListener() {
	
					@Override
					public void onClick(View arg0) {
						finish();
					}
				
				}, new View.OnClickListener() {
	
					@Override
					public void onClick(View arg0) {
						int which = (Integer)arg0.getTag();
					}
				});
		mAbTitleBar.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// setStatusBarColor and setNavigationBarColor exist only from API 21, hence the guard.
		if (Build.VERSION.SDK_INT >= 21) {
		    Window window = this.getWindow();
		    window.setStatusBarColor(color);
            window.setNavigationBarColor(color);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
        
		// The strip stays hidden after each resume until the next MUSIC_CURRENT broadcast with a
		// path.
		play_music_layout.setVisibility(View.GONE);

	}

	private void init() {
		
		// Three actions are filtered, but PlayerReceiver reacts only to MUSIC_CURRENT.
		playerReceiver = new PlayerReceiver();
		// 注册广播接收者
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.wwj.action.UPDATE_ACTION");
		// 设置当前播放音乐的位置
		filter.addAction("com.wwj.action.MUSIC_CURRENT");
		// 设置当前播放音乐的总时长
		filter.addAction("com.wwj.action.MUSIC_DURATION");
		registerReceiver(playerReceiver, filter);
		// 查找控件
		
		play_music_layout = (LinearLayout)findViewById(R.id.play_music_layout);
		play_music_icon_layout = (RelativeLayout)findViewById(R.id.play_music_icon_layout);
		
		// The icon and the name area both open PlayMusicActivity with isfromPlay set to true.
		play_music_icon_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ImgGalleryActivity.this, PlayMusicActivity.class);
				intent.putExtra("isfromPlay", true);
				startActivity(intent);
				
			}
		
		});

		play_name_layout = (RelativeLayout)findViewById(R.id.play_name_layout);
		play_name_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ImgGalleryActivity.this, PlayMusicActivity.class);
				intent.putExtra("isfromPlay", true);
				startActivity(intent);
				
			}
		
		});
		play_name = (TextView)findViewById(R.id.play_name);
		
		close_Btn_layout = (RelativeLayout)findViewById(R.id.close_Btn_layout);
		close_Btn_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing the strip stops PlayerService as well as hiding the strip.
				Intent intent = new Intent(ImgGalleryActivity.this, PlayerService.class);
				stopService(intent);
				play_music_layout.setVisibility(View.GONE);
			}
		
		});
		
		
		
		viewPage = (ViewPagerFixed) findViewById(R.id.imgViewPager);
		ImgGallerFragmentPagerAdapter adapter = new ImgGallerFragmentPagerAdapter(getSupportFragmentManager(),
				fileArray);
		viewPage.setAdapter(adapter);
		viewPage.setCurrentItem(item);
		// Keeps item in step with the visible page and redraws the bottom bar so the favourite
		// icon matches the new image.
		viewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				item = arg0;
				loadPicBottom(true);
			}
		});

	}

	/**
	 * viewPage适配器
	 */
	public class ImgGallerFragmentPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Array given at construction; getCount and getItem both read it, so a changed fileArray
		 * needs a new adapter.
		 */
		private Object[] fArray;

		public ImgGallerFragmentPagerAdapter(FragmentManager fm, Object[] files) {
			super(fm);
			fArray = files;
		}

		@Override
		public int getCount() {
			return fArray.length;
		}

		@Override
		public Fragment getItem(int arg0) {

			// FragmentStatePagerAdapter calls this whenever a page must be recreated; urlType is
			// passed so the fragment knows whether the image is a network or a local file.
			ImageGalleryFragment fragment = new ImageGalleryFragment();
			fragment.setImage((MyFile) fArray[arg0], urlType);

			return fragment;

		}

	}
	
	/**
	 * doInBackground queries the provider off the UI thread; onPostExecute runs the callback on
	 * the UI thread once fileArray is filled.
	 */
	public class LoadImageTask extends AsyncTask<Void, Integer, Integer>{
		
		AsyncTaskCallback asyncTaskCallback;
		
		public LoadImageTask(AsyncTaskCallback taskCallback) {
			asyncTaskCallback = taskCallback;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Integer doInBackground(Void... params) {

			Uri uri = Uri.parse("content://com.pritatec.MyProvider");  
	        ContentResolver resolver = getContentResolver();// 获得ContentResolver  
	        Cursor cursor = resolver.query(uri, null, null, null, null);  
	        // The array is sized from getCount before iterating, so index stays inside it; columns
	        // 0 to 5 are read in order as id, name, url, size, modified time and type.
	        fileArray = new MyFile[cursor.getCount()];
	        int index = 0;
	        while(cursor.moveToNext()){
	        	MyFile myFile = new MyFile();
	        	myFile.setId(cursor.getString(0));
	        	myFile.setName(cursor.getString(1));
	        	myFile.setUrl(cursor.getString(2));
	        	myFile.setSize(cursor.getLong(3));
	        	myFile.setModefiedTime(cursor.getLong(4));
	        	myFile.setType(cursor.getString(5));

	            fileArray[index++] = myFile;
	        }	        
			 
			cursor.close();
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			asyncTaskCallback.LastCallback();
		}

	}
	
	public class PlayerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only MUSIC_CURRENT broadcasts with a non-null path show the strip and update the
			// name.
			if (intent.getAction().equals("com.wwj.action.MUSIC_CURRENT")) {
				String path = intent.getStringExtra("path");
				if (path != null) {
					play_music_layout.setVisibility(View.VISIBLE);
					// Takes the file name without its folder and extension, so /music/song.mp3
					// shows as song. A name with no dot after the last slash is shown whole.
					String name = FileUtils.nameWithoutExtension(path);
					play_name.setText(name);
				}
			}
		}
	}


}
