/*
 * Shows document files in six tabbed pages and lets the user act on a selection in the current
 * page. A ViewPager of DocIdataFragment pages sits under a title bar that toggles multi-select
 * mode, and under a bottom bar that is rebuilt whenever the mode changes. In normal mode the
 * bottom bar offers a sort menu. In select mode it offers move-to, copy-to, share, zip-and-upload
 * and delete over the current page's selectMap. The shared state is hasSelect, currentFramentItem
 * and the adapter's fragments array, and reLoadBar switches between the modes. A broadcast
 * receiver, registered in init and unregistered in onDestroy, shows the playing track's name in a
 * strip.
 */
package com.pritatec.idataair;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ab.activity.AbActivity;
import com.ab.fragment.AbAlertDialogFragment;
import com.ab.fragment.AbDialogFragment;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.model.AbMenuItem;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbBottomBar;
import com.ab.view.titlebar.AbTitleBar;
import com.pritatec.api.AirApiManager;
import com.pritatec.api.FileInfoUtils;
import com.pritatec.idataair.AsyncTask.AsyncTaskCallback;
import com.pritatec.idataair.AsyncTask.DeleteFileTask;
import com.pritatec.idataair.AsyncTask.DownloadFileCacheTask;
import com.pritatec.idataair.AsyncTask.DownloadFileTask;
import com.pritatec.idataair.AsyncTask.UploadFileTask;
import com.pritatec.idataair.AsyncTask.ZipTask;
import com.pritatec.idataair.bean.MyFile;
import com.pritatec.idataair.constant.MyConstants;
import com.pritatec.idataair.fragment.DocIdataFragment;
import com.pritatec.idataair.service.PlayerService;
import com.pritatec.idataair.utils.FileSizeUtil;
import com.pritatec.idataair.utils.FileUtils;
import com.pritatec.idataair.utils.IDataSharedUtil;
import com.pritatec.idataair.utils.ImageColorUtils;
import com.pritatec.idataair.utils.StorageList;
import com.pritatec.idataair.view.TitleViewUtils;
import com.pritatec.idataair.widget.PagerSlidingTabStrip;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DocIdataActivity extends AbActivity {
	private AbBottomBar mAbBottomBar = null;
	ViewPager viewPager;
	/**
	 * Every message first recomputes the title's middle text from the current page. For example, 3
	 * selected of 10 items shows "3/10", and outside select mode the midStr label is restored.
	 * Only then does the what value matter: 100 rebuilds the select-mode bottom bar with tinted,
	 * clickable buttons, 101 rebuilds it untinted with no listeners, and any other value only
	 * refreshes the title. It needs the current page's fragment and its adapter to already exist.
	 */
	public Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int num=myPagerAdapter.fragments[currentFramentItem].selectMap.size();  
			int total= myPagerAdapter.fragments[currentFramentItem].myAdapter.getCount();
			if(hasSelect){
				TitleViewUtils.getinstances().updateMidView(titleView, num+"/"+total);
			}else
				TitleViewUtils.getinstances().updateMidView(titleView, getText(midStr));
			super.handleMessage(msg);
			if(msg!=null){
				switch (msg.what) {
				case 100:
					loadPicBottom(true);
					break;
				case 101:
					loadPicBottom(false);
					break;
				default:
					break;
				}
			}
		}
	};
	MyPagerAdapter myPagerAdapter;
	/**
	 * Keeps a reference to each page in fragments so the activity can reach that page's selection
	 * state and reload it.
	 */
	class MyPagerAdapter extends FragmentPagerAdapter {
        //allDoc word excel ppt pdf txt;
		String[] title={"allDoc", "word", "excel", "ppt", "pdf", "txt"};
		/**
		 * Slots stay null until the pager instantiates that position, and the array has one slot
		 * per title, six in all.
		 */
		DocIdataFragment[] fragments=new DocIdataFragment[title.length];
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// A fresh fragment gets the page index, and the reference is stored before it is
			// returned to the pager.
			fragments[position] = new DocIdataFragment(position);
			return fragments[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// FragmentPagerAdapter calls getItem only when no fragment with this position's tag
			// exists yet. A fragment restored by the FragmentManager therefore arrives only here,
			// so the slot is refilled here as well.
			fragments[position] = (DocIdataFragment) super.instantiateItem(container, position);
			return fragments[position];
		}

		@Override
		public int getCount() {
			return title.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The tab labels are these literal keys, not string resources.
			return title[position];
		}
	}
	// PagerSlidingTabStrip
	PagerSlidingTabStrip tabs;
	private View titleView;
	/**
	 * Resource id of the title's middle text in normal mode; initTitleBar sets it and
	 * handleMessage and reLoadBar restore it.
	 */
	private int midStr;
	/**
	 * Index of the visible page, which onPageSelected updates. Every action reads
	 * fragments[currentFramentItem], so actions apply only to the visible page.
	 */
	private int currentFramentItem=0;
	
	/** 播放状态 */
	LinearLayout play_music_layout;
	RelativeLayout play_music_icon_layout;
	TextView play_name;
	RelativeLayout play_name_layout;
	RelativeLayout close_Btn_layout;
	private PlayerReceiver playerReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The color must be read before initTitleBar and init run, because the status bar, the
		// navigation bar, the tabs and the tinted icons all use it.
		color=getResources().getColor(R.color.text_color_doc);
		setAbContentView(R.layout.page_main_activity);
		// A no-argument Handler binds to the looper of the thread that creates it, here the main
		// thread, so toasts posted from background threads are shown on the UI thread.
		myHandler = new MyHandler();
		// Registered in the application's activity list here and removed again in onDestroy.
		SelfDefineApplication.getInstance().listActivity.add(this);
		initTitleBar();
		initBottomBar();
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SelfDefineApplication.getInstance().listActivity.remove(this);
		// Pairs with the registerReceiver call in init.
		unregisterReceiver(playerReceiver);
	}

	
	/**
	 * Builds the custom title. The left view finishes the activity when its tag is 0 and otherwise
	 * selects all on the current page. The right view hands its tag to reLoadBar, which sets that
	 * tag to 0 or 1 so the same button enters and leaves select mode.
	 */
	private void initTitleBar() {
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.removeAllViews();
		midStr=R.string.select;
		titleView = TitleViewUtils.getinstances().initTitle(getApplication(),
				"〈", getText(R.string.external_torage),
				getText(R.string.doc), getText(R.string.select),
				R.drawable.text_color_selector_doc,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int position=(Integer)v.getTag();
						if(position==0)
							finish();
						else 
							myPagerAdapter.fragments[currentFramentItem].checkAll(titleView);
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int position=(Integer)v.getTag();
						reLoadBar(position);
					}
				});
		mAbTitleBar.addView(titleView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// setStatusBarColor and setNavigationBarColor exist only from API 21, so older devices
		// keep the default bar colors.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.setStatusBarColor(color);
			window.setNavigationBarColor(color);
		}			
	}

	
	/**
	 * A position of 0 enters multi-select and any other value leaves it. Entering shows a count
	 * such as "0/12", turns the left view into select-all and the right view into cancel with tag
	 * 1. Leaving reverses this and sets tag 0. Background tasks call reLoadBar(1) to drop out of
	 * select mode once they finish.
	 */
	private void reLoadBar(int position) {
		View rightLayout=titleView.findViewById(R.id.title_right_layout);
		if(position==0){//开启多选
			hasSelect=true;
			// Unlike the leave branch, this branch does not check myAdapter for null, so the
			// current page must already have loaded its adapter.
			int num=myPagerAdapter.fragments[currentFramentItem].selectMap.size();  
			int total= myPagerAdapter.fragments[currentFramentItem].myAdapter.getCount();
			TitleViewUtils.getinstances().updateMidView(titleView, num+"/"+total);
			TitleViewUtils.getinstances().updateLeftView(titleView, false,getString(R.string.quanxuan));
			((TextView)rightLayout.findViewById(R.id.title_right_text)).setText(R.string.quxiao);
			rightLayout.setTag(1);
			myPagerAdapter.fragments[currentFramentItem].hasSelect=true;
			myPagerAdapter.fragments[currentFramentItem].myAdapter.select();
		}else{//取消多选
			myPagerAdapter.fragments[currentFramentItem].hasSelect=false;
			if(myPagerAdapter.fragments[currentFramentItem].myAdapter!=null){
				myPagerAdapter.fragments[currentFramentItem].myAdapter.select();
				// selectAll is set to false before selectAll() runs, so that pass runs with the
				// flag off.
				myPagerAdapter.fragments[currentFramentItem].myAdapter.selectAll=false;//TODO  这里不开启全选
				myPagerAdapter.fragments[currentFramentItem].mListView.setTag(0);
				myPagerAdapter.fragments[currentFramentItem].myAdapter.selectAll();//来一次
			}
			hasSelect=false;
			TitleViewUtils.getinstances().updateMidView(titleView, getText(midStr));
			TitleViewUtils.getinstances().updateLeftView(titleView, true,getString(R.string.external_torage));
			((TextView)rightLayout.findViewById(R.id.title_right_text)).setText(R.string.select);
			rightLayout.setTag(0);
		}
		// Both branches end by rebuilding the bottom bar with inactive buttons; the buttons become
		// active only when a message with what 100 reaches handler.
		loadPicBottom(false);
	}
	
	
	
	/**
	 * 初始化底部导航
	 */
	private void initBottomBar() {
		// The bar starts in normal mode because hasSelect is still false when this runs from
		// onCreate.
		mAbBottomBar = this.getBottomBar();
		mAbBottomBar.setVisibility(View.VISIBLE);
		loadPicBottom(false);
	}
	
	public int color;
	/**
	 * Decodes the drawable and, when flag is true, recolors it with the activity color through
	 * ImageColorUtils. Otherwise the bitmap is returned as decoded, which is how active and
	 * inactive buttons look different.
	 */
	private Bitmap imageAddColor(int resId,boolean flag){
		Bitmap bmp= BitmapFactory.decodeResource(getResources(),resId);
		if(flag)
			 bmp=ImageColorUtils.getAlphaBitmap(bmp, color);
		return bmp;
	}
	/**
	 * Activity-wide select-mode flag, which reLoadBar mirrors into the current fragment's
	 * hasSelect. It decides which bottom layout loadPicBottom inflates and whether handler shows a
	 * count or the label.
	 */
	public boolean hasSelect=false;
	/**
	 * Inflates a new layout on every call and replaces the bottom view. In select mode, flag true
	 * tints the icons and attaches listeners, while flag false leaves the buttons without
	 * listeners so taps do nothing. Normal mode ignores flag and always tints the sort icon.
	 */
	private void loadPicBottom(boolean flag) {
		if (hasSelect) {// 复制 移动 等
			View bottom_bar_selected = mInflater.inflate(R.layout.bottom_bar_selected2, null);
			ImageButton openInBtn = ((ImageButton) bottom_bar_selected.findViewById(R.id.tab_2));
			openInBtn.setImageBitmap(imageAddColor(R.drawable.openin_icon, flag));
			ImageButton fzBtn = ((ImageButton) bottom_bar_selected.findViewById(R.id.tab_3));
			fzBtn.setImageBitmap(imageAddColor(R.drawable.fz_icon, flag));
			ImageButton shareBtn = ((ImageButton) bottom_bar_selected.findViewById(R.id.tab_4));
			shareBtn.setImageBitmap(imageAddColor(R.drawable.share_icon, flag));
			ImageButton moveBtn = ((ImageButton) bottom_bar_selected.findViewById(R.id.tab_5));
			moveBtn.setImageBitmap(imageAddColor(R.drawable.ys_icon, flag));
			ImageButton delBtn = ((ImageButton) bottom_bar_selected.findViewById(R.id.tab_6));
			delBtn.setImageBitmap(imageAddColor(R.drawable.sc_icon, flag));	
			if(flag){
				// Despite its name, this button opens a "move to" destination chooser and launches
				// FileListActivity with type 1.
				openInBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						StorageList storageList=new StorageList(DocIdataActivity.this);
						// Builds the destination list from the local storage paths plus one remote
						// entry when mac is non-null. With mac set and two paths, the menu reads
						// phone, sd_card, external storage. With mac set and zero or one path, it
						// reads internal storage, external storage. With mac null, internal
						// storage is the only entry.
						List<String> pathsList=storageList.getSdCardArray();
						String[] menusItem =null;
						String mac=SelfDefineApplication.getInstance().mac;
						if(mac!=null){
							if(pathsList.size()>1){//2个sd卡
								menusItem=new String[pathsList.size()+1];
								for(int i=0;i<pathsList.size();i++){
									if(i==0){
										menusItem[i]=getString(R.string.phone)+"("+getString(R.string.available)+"："+FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i))))+")";
									}else if(i==1){
										menusItem[i]=getString(R.string.sd_card)+"("+getString(R.string.available)+"："+FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i))))+")";
									}else{//>2
										// The third and later paths get the sd_card label followed
										// by i-1, so i=2 is labelled with the suffix 1.
										menusItem[i]=getString(R.string.sd_card)+(i-1)+"("+getString(R.string.available)+"："+FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i))))+")";
									}
								}
								// The last slot, at index pathsList.size(), is the remote entry,
								// and its free space comes from the application's availablelength.
								menusItem[pathsList.size()]=getString(R.string.external_torage)+"("+getString(R.string.available)+"："+FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength)+")";
							}else{
								menusItem=new String[2];
								menusItem[0]=(getString(R.string.internal_storage)+"("+getString(R.string.available)+"："+FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize())+")");
								menusItem[1]=(getString(R.string.external_torage)+"("+getString(R.string.available)+"："+FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength)+")");
							}
						}else{
							menusItem=new String[1];
							menusItem[0]=(getString(R.string.internal_storage)+"("+getString(R.string.available)+"："+FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize())+")");
						}
						View dialogView = LayoutInflater.from(DocIdataActivity.this).inflate(R.layout.dialog_button_listview, null);
						AbDialogUtil.showDialog(dialogView,
								R.animator.fragment_top_enter,
								R.animator.fragment_top_exit,
								R.animator.fragment_pop_top_enter,
								R.animator.fragment_pop_top_exit,
								new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
									}
								});
						((TextView) dialogView.findViewById(R.id.title)).setText(R.string.move_to);
						 ListView listView = (ListView) dialogView.findViewById(R.id.list);  
				            listView.setAdapter(new ArrayAdapter<String>(DocIdataActivity.this,R.layout.dialog_list_item_1,menusItem));  
				            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
				                @Override 
				                public void onItemClick(AdapterView<?> parent, View view,  
				                        int position, long id) {  
				                	AbDialogUtil.removeDialog(DocIdataActivity.this);
								    Intent intent=new Intent();
				                    intent.setClass(DocIdataActivity.this, FileListActivity.class);
				                    intent.putExtra("fromType", 1);
				                    intent.putExtra("type", 1);
				                    // The menu index maps back to a destination. An index below
				                    // pathsList.size() is local path pathsList.get(index) with
				                    // urlType 0, and anything at or past it is the remote
				                    // "/webdav/" root with urlType 1. With two paths, index 2 is
				                    // remote.
				                    intent.putExtra("urlType",position>=pathsList.size()?1:0);//0 本地文件 1 网络文件
				                    intent.putExtra("parentUrl", position>=pathsList.size()?"/webdav/":pathsList.get(position));
				                    // The selection reaches FileListActivity by being saved under
				                    // "select_Map" through IDataSharedUtil, not through the intent
				                    // extras.
				                    IDataSharedUtil.saveObject(getApplicationContext(), "select_Map",myPagerAdapter.fragments[currentFramentItem].selectMap);
				                    startActivityForResult(intent,0); 
				                    // Select mode is left right after launching. onActivityResult
				                    // reloads the page when the chooser returns RESULT_OK.
				                    reLoadBar(1);
				                }  
				            }); 
					}
				});
				// Same destination menu as the move chooser, but titled copy-to and launched with
				// type 2.
				fzBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						
							StorageList storageList=new StorageList(DocIdataActivity.this);
							List<String> pathsList=storageList.getSdCardArray();
							String[] menusItem =null;
							String mac=SelfDefineApplication.getInstance().mac;
							if(mac!=null){
								if(pathsList.size()>1){//2个sd卡
									menusItem=new String[pathsList.size()+1];
									for(int i=0;i<pathsList.size();i++){
										if(i==0){
											menusItem[i]=getString(R.string.phone)+"("+getString(R.string.available)+"："+FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i))))+")";
										}else if(i==1){
											menusItem[i]=getString(R.string.sd_card)+"("+getString(R.string.available)+"："+FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i))))+")";
										}else{//>2
											menusItem[i]=getString(R.string.sd_card)+(i-1)+"("+getString(R.string.available)+"："+FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i))))+")";
										}
									}
									menusItem[pathsList.size()]=getString(R.string.external_torage)+"("+getString(R.string.available)+"："+FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength)+")";
								}else{
									menusItem=new String[2];
									menusItem[0]=(getString(R.string.internal_storage)+"("+getString(R.string.available)+"："+FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize())+")");
									menusItem[1]=(getString(R.string.external_torage)+"("+getString(R.string.available)+"："+FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength)+")");
								}
							}else{
								menusItem=new String[1];
								menusItem[0]=(getString(R.string.internal_storage)+"("+getString(R.string.available)+"："+FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize())+")");
							}
							View dialogView = LayoutInflater.from(DocIdataActivity.this).inflate(R.layout.dialog_button_listview, null);
							AbDialogUtil.showDialog(dialogView,
									R.animator.fragment_top_enter,
									R.animator.fragment_top_exit,
									R.animator.fragment_pop_top_enter,
									R.animator.fragment_pop_top_exit,
									new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {
										}
									});
							((TextView) dialogView.findViewById(R.id.title)).setText(R.string.copy_to);
							 ListView listView = (ListView) dialogView.findViewById(R.id.list);  
					            listView.setAdapter(new ArrayAdapter<String>(DocIdataActivity.this,R.layout.dialog_list_item_1,menusItem));  
					            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
					                @Override 
					                public void onItemClick(AdapterView<?> parent, View view,  
					                        int position, long id) {  
					                	AbDialogUtil.removeDialog(DocIdataActivity.this);
								    	Intent intent=new Intent();
				                        intent.setClass(DocIdataActivity.this, FileListActivity.class);
				                        intent.putExtra("type", 2);//复制
				                        intent.putExtra("fromType", 1);
				                        intent.putExtra("urlType",position>=pathsList.size()?1:0);//0 本地文件 1 网络文件
				                        intent.putExtra("parentUrl", position>=pathsList.size()?"/webdav/":pathsList.get(position));
				                        IDataSharedUtil.saveObject(getApplicationContext(), "select_Map",myPagerAdapter.fragments[currentFramentItem].selectMap);
				                        startActivityForResult(intent,0);
				                        reLoadBar(1);
					                }
					            });
					        
						}
				});
				shareBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The copy work starts in the load dialog's onLoad, so the dialog is
						// already showing while the files are fetched.
						final AbLoadDialogFragment mDialogFragment = AbDialogUtil.showLoadDialog(DocIdataActivity.this,
								R.drawable.ic_load, "Loading...");
						mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
							@Override
							public void onLoad() {
								// Files to share are first copied into this folder under the app's
								// external cache directory.
								final String cacheFloderPath=getExternalCacheDir().getAbsolutePath()+"/iDataAir/";
								File file=new File(cacheFloderPath);
								// The ".nomedia" marker, which tells Android's media scanner to
								// skip the folder, is created only when the folder itself is new.
								if(!file.exists()){//如无此文件夹则创建
									file.mkdirs();
									File nommedia=new File(cacheFloderPath+File.separator+".nomedia");
									try {
										nommedia.createNewFile();
									} catch (IOException e) {
										e.printStackTrace();
									} 
								}
								// After DownloadFileCacheTask has copied the selection into the
								// cache folder, LastCallback builds the share list.
								new DownloadFileCacheTask(DocIdataActivity.this, myPagerAdapter.fragments[currentFramentItem].selectMap, cacheFloderPath,new AsyncTaskCallback() {
									@Override
									public void LastCallback() {
										mDialogFragment.dismiss();
										final String shareTitle=getString(R.string.share);
										String filePath;
										File sharefile;
										final ArrayList<Uri> cacheUris=new ArrayList<Uri>();
										String mimeType=null;
										for(String key:myPagerAdapter.fragments[currentFramentItem].selectMap.keySet()){
											// Each shared file is looked up in the cache folder by
											// the selected item's name only.
											sharefile=new File(cacheFloderPath+myPagerAdapter.fragments[currentFramentItem].selectMap.get(key).getName());
											filePath=sharefile.getAbsolutePath();
											// mimeType is overwritten on each pass, so the type of
											// the last file iterated is the one sent for every
											// URI.
											mimeType=FileUtils.getMIMEType(filePath);
											cacheUris.add(Uri.fromFile(sharefile));
										}
										FileUtils.shareFile(DocIdataActivity.this,cacheUris,mimeType,shareTitle);
									}
								}).execute();
							}
						});
						mDialogFragment.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								mDialogFragment.dismiss();
							}
						});
						
					}
				});
				// Despite its name, this button asks for a name and zips the selection into
				// "<name>.zip" in a remote folder named after the zip string; the left button only
				// closes the dialog.
				moveBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						View view = mInflater.inflate(R.layout.dialog_text_button, null);
						AbDialogUtil.showDialog(view, R.animator.fragment_top_enter,
								R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter,
								R.animator.fragment_pop_top_exit);

						Button left_btn = (Button) view.findViewById(R.id.left_btn);
						Button right_btn = (Button) view.findViewById(R.id.right_btn);
						TextView title_choices = (TextView) view.findViewById(R.id.title_choices);
						title_choices.setText(R.string.ysFileName);
						final EditText folder_name = (EditText) view.findViewById(R.id.folder_name);
						right_btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The dialog closes before the name is checked, so an empty name
								// simply ends the action with select mode still on.
								AbDialogUtil.removeDialog(DocIdataActivity.this);
								final Editable name=folder_name.getEditableText();
								if(name!=null&&!"".equals(name.toString())){//判断命名非空
									// This runs on a new thread because exists() and
									// createDirectory() are remote calls. Results reach the UI as
									// toasts sent through myHandler or through runOnUiThread. The
									// chain is download to cache, then zip, then upload, then clear
									// the cache.
									new Thread(){
										@Override
										public void run() {
											try {
												final String zipFloderName=getString(R.string.zip);
												// The remote target folder is the server root
												// DISK_URL plus "/webdav/" plus the localized zip
												// folder name, encoded, and it is created when
												// missing.
												String targetFolder=FileInfoUtils.encodeUri(MyConstants.DISK_URL + "/webdav/"+zipFloderName + "/");
												if(!AirApiManager.getInstance().exists(targetFolder)){
													AirApiManager.getInstance().createDirectory(targetFolder);
												}
												String fzip=FileInfoUtils.encodeUri(MyConstants.DISK_URL + "/webdav/"+zipFloderName + "/"+name.toString()+".zip");
												// An existing zip of the same name only triggers a
												// toast. Nothing resets select mode on this path.
												if(AirApiManager.getInstance().exists(fzip)){//该文件存在
													Message msg=new Message();
													msg.what=1;
													Bundle bundle=new Bundle();
													bundle.putString("outStr", getString(R.string.createfileexists));
													msg.setData(bundle);
													myHandler.sendMessage(msg);
												}else{
													// The local cache subfolder shares the remote
													// folder's name. Emptying it, or creating it, first
													// ensures the listing after download holds only this
													// batch.
													final File cacheFloder=new File(getExternalCacheDir().getAbsolutePath()+"/iDataAir/"+zipFloderName);
													if(cacheFloder.exists()){//删除旧的
														File[] files=cacheFloder.listFiles();
														for(int i=0;i<files.length;i++)
															FileUtils.DeleteFolder(files[i].getAbsolutePath());
													}else
														FileUtils.createDir(getExternalCacheDir().getAbsolutePath()+"/iDataAir/", zipFloderName);
													new DownloadFileTask(DocIdataActivity.this,myPagerAdapter.fragments[currentFramentItem].selectMap,cacheFloder.getAbsolutePath(),false,false, new AsyncTaskCallback() {
														@Override
														public void LastCallback() {
															// The zip is written inside the same cache folder,
															// but the listing on the next line is taken before
															// the zip exists, so the archive does not contain
															// itself.
															final File fzip=new File(cacheFloder.getAbsoluteFile()+File.separator+name.toString()+".zip");
															/********************压缩*********************/
															File[]files=cacheFloder.listFiles();
															// Every cached entry becomes a MyFile keyed by its
															// absolute path, matching the shape ZipTask and
															// UploadFileTask take as input.
															HashMap<String, MyFile> fileMap=new HashMap<String, MyFile>();
															for(int i=0;i<files.length;i++){
																File file=files[i];		
																MyFile myfile=new MyFile();
																myfile.setDirectory(file.isDirectory());
																myfile.setId(file.getAbsolutePath());
																myfile.setModefiedTime(file.lastModified());
																myfile.setName(file.getName());
																myfile.setSize(file.length());
																myfile.setType("0");
																myfile.setUrl(file.getAbsolutePath());
																fileMap.put(myfile.getId(), myfile);
															}
															new ZipTask(DocIdataActivity.this, fileMap, fzip, 1,new AsyncTaskCallback() {
																@Override
																public void LastCallback() {
																	/*********************上传***********************/
																	HashMap<String, MyFile> fileMap=new HashMap<String, MyFile>();		
																	// The upload map holds only the zip file, described
																	// with the same fields as the entries above.
																	MyFile myfile=new MyFile();
																	myfile.setDirectory(false);
																	myfile.setId(fzip.getAbsolutePath());
																	myfile.setModefiedTime(fzip.lastModified());
																	myfile.setName(fzip.getName());
																	myfile.setSize(fzip.length());
																	myfile.setType("0");
																	myfile.setUrl(fzip.getAbsolutePath());
																	fileMap.put(myfile.getId(), myfile);
																	// The upload target is the server-relative
																	// "/webdav/<zip>/" path, while the exists checks
																	// above used the full encoded URL.
																	new UploadFileTask(DocIdataActivity.this, fileMap, "/webdav/"+zipFloderName+File.separator, false, new AsyncTaskCallback() {
																		@Override
																		public void LastCallback() {
																			// After the upload the whole cache folder is
																			// emptied, zip included, and select mode is left.
																			// The page list is not reloaded on this path.
																			File[] files=cacheFloder.listFiles();
																			for(int i=0;i<files.length;i++)
																				FileUtils.DeleteFolder(files[i].getAbsolutePath());
																			reLoadBar(1);
																		}
																	}).execute();
																}
															}).execute();
														}
													}).execute();
												}
											} catch (Exception e) {
												// Any exception in the remote checks or task setup
												// shows the cz_error toast through myHandler.
												Message msg=new Message();
												msg.what=1;
												Bundle bundle=new Bundle();
												bundle.putString("outStr", getString(R.string.cz_error));
												msg.setData(bundle);
												myHandler.sendMessage(msg);
												// reLoadBar changes views, so it runs on the UI
												// thread instead of this worker thread.
												runOnUiThread(new Runnable() {
													public void run() {
														reLoadBar(1);
													}
												});
												e.printStackTrace();
											}
										}
									}.start();
								}
							}
						});
						left_btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								AbDialogUtil.removeDialog(DocIdataActivity.this);
							}
						});
					}
				});
				delBtn.setOnClickListener(new View.OnClickListener() {  
                    @Override  
                    public void onClick(View v) {  
                        // Nothing is deleted until the user confirms, and the negative button does
                        // nothing.
                        AbDialogUtil.showAlertDialog(DocIdataActivity.this, getString(R.string.delete), getString(R.string.sfshanchu)+"？",  
						new AbAlertDialogFragment.AbDialogOnClickListener() {  
							@Override  
							public void onNegativeClick() {  
							}  
								
							@Override  
							public void onPositiveClick() {  
								 // After DeleteFileTask finishes, the callback leaves select mode
								 // and reloads the page so the deleted items disappear.
								 new DeleteFileTask(DocIdataActivity.this, myPagerAdapter.fragments[currentFramentItem].selectMap,true, new AsyncTaskCallback() {
									@Override
									public void LastCallback() {
										reLoadBar(1);
										myPagerAdapter.fragments[currentFramentItem].loadFragment();
									}
								}).execute();
							}
						});  
                    }  
                });  
			
			}
			mAbBottomBar.setBottomView(bottom_bar_selected);
		} else {// 普通
			// Normal mode shows only the sort button, which opens a drop-down of the four sort
			// keys.
			View bottom_bar_normal = mInflater.inflate(R.layout.bottom_bar_normal, null);
			ImageButton sortBtn = ((ImageButton) bottom_bar_normal.findViewById(R.id.sortBtn));
			sortBtn.setImageBitmap(imageAddColor(R.drawable.sort, true));
			mAbBottomBar.setBottomView(bottom_bar_normal);
			// 加载顶部下拉菜单部分
			View listpop = mInflater.inflate(R.layout.list_pop, null);
			ListView listView = (ListView) listpop.findViewById(R.id.pop_list);
			// The order of these entries defines the stored sort_type values: 0 type, 1 size, 2
			// name, 3 date.
			List<AbMenuItem> view_typemList = new ArrayList<AbMenuItem>();
			view_typemList.add(new AbMenuItem(getString(R.string.filetype)));
			view_typemList.add(new AbMenuItem(getString(R.string.filesize)));
			view_typemList.add(new AbMenuItem(getString(R.string.filename)));
			view_typemList.add(new AbMenuItem(getString(R.string.filedate)));
			ListPopAdapter listPopAdapter = new ListPopAdapter(this,view_typemList, R.layout.item2_list_pop);
			listView.setAdapter(listPopAdapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					
					// The tapped position is stored as is, so choosing the name entry stores 2.
					// The current page is then reloaded, and ListPopAdapter highlights that
					// position the next time it draws.
					IDataSharedUtil.putInt(getApplication(), "sort_type", position);
					mAbBottomBar.dismissPopupWindow();
					myPagerAdapter.fragments[currentFramentItem].loadFragment();
				}
			});
			mAbBottomBar.setDropDown(sortBtn, listpop);
		}
	}
	
	
	@Override
	protected void onResume() {
		// The play strip is hidden on every resume and shows again only when the receiver gets a
		// MUSIC_CURRENT broadcast with a path.
		super.onResume();
		//播放状态
		play_music_layout.setVisibility(View.GONE);
	}
	
	private void init() {
		playerReceiver = new PlayerReceiver();
		IntentFilter filter = new IntentFilter();
		// Three actions are registered, but PlayerReceiver acts only on MUSIC_CURRENT; the other
		// two arrive and are ignored.
		filter.addAction("com.wwj.action.UPDATE_ACTION");
		filter.addAction("com.wwj.action.MUSIC_CURRENT");
		filter.addAction("com.wwj.action.MUSIC_DURATION");
		registerReceiver(playerReceiver, filter);
		// 播放状态
		play_music_layout=(LinearLayout)findViewById(R.id.play_music_layout);
		play_music_icon_layout=(RelativeLayout)findViewById(R.id.play_music_icon_layout);
		play_music_icon_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon and the name both open PlayMusicActivity with isfromPlay set to true.
				Intent it= new Intent(DocIdataActivity.this,PlayMusicActivity.class);
				it.putExtra("isfromPlay", true);
				startActivity(it);
			}
		});
		play_name_layout=(RelativeLayout)findViewById(R.id.play_name_layout);
		play_name_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it= new Intent(DocIdataActivity.this,PlayMusicActivity.class);
				it.putExtra("isfromPlay", true);
				startActivity(it);
			}
		});
		play_name=(TextView)findViewById(R.id.play_name);
		close_Btn_layout=(RelativeLayout)findViewById(R.id.close_Btn_layout);
		close_Btn_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing stops PlayerService and hides the strip, without waiting for a
				// broadcast.
				Intent intent = new Intent(DocIdataActivity.this,PlayerService.class);
				stopService(intent);
				play_music_layout.setVisibility(View.GONE);
			}
		});
		
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		myPagerAdapter=new MyPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(myPagerAdapter);
		// 绑定
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setViewPager(viewPager);
		// The tab strip takes the same color as the status and navigation bars.
		tabs.setBackgroundColor(color);
		 
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentFramentItem=position;
				// A page restored with the activity is selected before the pager has created it; the
				// delayed first load below loads it then.
				if (myPagerAdapter.fragments[position] == null) {
					return;
				}
				// currentFramentItem is updated first, so this reset and the reload act on the
				// newly shown page.
				reLoadBar(1);
				myPagerAdapter.fragments[currentFramentItem].loadFragment();
			}
        	@Override
        	public void onPageScrollStateChanged(int state) {
        	}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
		});
        // The array slot is filled only when the pager instantiates the page, which happens after the
        // adapter is attached and laid out. The 100 ms delay defers the first load until then,
        // because reading fragments[0] right here would find null.
        new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				myPagerAdapter.fragments[currentFramentItem].loadFragment();
			}
		}, 100);
	}

	
	/**
	 * Both choosers start with request code 0, so requestCode is not checked; only RESULT_OK
	 * triggers the reset and the reload.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK){
			reLoadBar(1);
			myPagerAdapter.fragments[currentFramentItem].loadFragment();
		}
	}
	
	/**
	 * A receiver registered without a Handler gets onReceive on the main thread, so it can update
	 * the play strip directly.
	 */
	public class PlayerReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("com.wwj.action.MUSIC_CURRENT")){
				String path = intent.getStringExtra("path");
				// A broadcast without a path changes nothing.
				if(path!=null){
					play_music_layout.setVisibility(View.VISIBLE);
					// The display name is the text between the last '/' and the last '.'. For
					// example, "/music/a.b.mp3" gives "a.b".
					String name = FileUtils.nameWithoutExtension(path);
					play_name.setText(name);
				}
			}
		}
	}
	/**
	 * Created in onCreate and used by the zip-and-upload worker thread to show toasts.
	 */
	private MyHandler myHandler;
	/**
	 * 后台线程提示消息的handler
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String outStr=msg.getData().getString("outStr");
				AbToastUtil.showToast(DocIdataActivity.this, outStr);
				break;
			}
		}
	};
	
	
	/**
     * 排序弹出菜单的适配器
     */
    public class  ListPopAdapter extends BaseAdapter{

    	private Context context = null;
    	
    	private int itemResource = 0;
    	
    	private List<AbMenuItem> list=null;
    	
		public ListPopAdapter(Context context,List<AbMenuItem> list,
				int itemResource) {
			this.context = context;		
			this.list = list;
			this.itemResource = itemResource;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
			ViewHolder holder = null;
			// Uses the view-holder pattern: a new row is inflated only when there is no view to
			// recycle, and the holder kept in the view's tag avoids repeated findViewById calls.
			if(convertView == null) {
				convertView = LayoutInflater.from(context).inflate(itemResource, null); 
				holder = new ViewHolder();				
				holder.itemText = (TextView) convertView.findViewById(R.id.pop_item);						
				convertView.setTag(holder); 
			}
			else {
				holder = (ViewHolder) convertView.getTag();    
			}

			AbMenuItem item = list.get(position);
			holder.itemText.setText(item.getText());
			// sort_type is read from storage on each getView, so the green highlight always
			// follows the last saved choice and every other row is black.
			if(position==IDataSharedUtil.getInt(context, "sort_type"))
				holder.itemText.setTextColor(Color.rgb(0, 255, 127));
			else
				holder.itemText.setTextColor(Color.BLACK);			
			return convertView;
		}

		class ViewHolder {
			TextView itemText;
		}	
    	
    }

    
    
}
