/*
 * Hosts a two-page pager, a video list page and a collection page, with a title bar that switches
 * between normal and selection mode and a bottom bar whose buttons act on the visible page's
 * selection. Every action picks its fragment through currentFramentItem and reaches it through
 * myPagerAdapter, so the pager must already have built that page. reLoadBar flips selection mode,
 * updates the title and rebuilds the bottom bar with unwired buttons; a message with what 100 on
 * the public handler rebuilds it with working ones. The selection actions save to a collection
 * map, hand files to FileListActivity, share cached copies, zip and upload to a WebDAV folder, or
 * delete. A broadcast receiver shows a now-playing strip.
 */
package com.pritatec.idataair;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.pritatec.idataair.fragment.VideoIdataCollectionFragment;
import com.pritatec.idataair.fragment.VideoIdataFragment;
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

/**
 * Activity for the video pages; the two fragments it drives own the lists and selection maps,
 * while this class owns the title bar, bottom bar and the actions run on a selection.
 */
public class VideoIdataActivity extends AbActivity{
	
	/**
	 * Bottom bar whose content view is replaced on every loadPicBottom call, so listeners attached
	 * to an earlier view are discarded with it.
	 */
	private AbBottomBar mAbBottomBar = null;
	
	/**
	 * Index of the visible pager page: 0 is the video list (fragment1), 1 is the collection list
	 * (fragment2). Every branch below tests only these two values, so any other index makes the
	 * title and bottom-bar code do nothing.
	 */
	private int currentFramentItem = 0;
	
	/**
	 * True while selection mode is on. Only reLoadBar writes it; loadPicBottom reads it to choose
	 * between the six-button selected layout and the sort layout, and handler reads it to choose
	 * the middle title text.
	 */
	public boolean hasSelect = false;
	
	/**
	 * Created in onCreate on the main thread, so messages sent from the zip worker thread are
	 * handled there and can show toasts.
	 */
	private MyHandler myHandler;
	
	/**外储标题 图片*/
	private View titleView;
	
	/**
	 * String resource id put back into the middle of the title when selection mode ends and the
	 * "selected/total" count is removed.
	 */
	private int midStr;
	
	/***音乐播放的内容布局*/
	LinearLayout play_music_layout;
	
	/**
	 * Parts of the now-playing strip; the icon and name open the player screen, the close part
	 * stops the player service.
	 */
	RelativeLayout play_music_icon_layout,play_name_layout,close_Btn_layout;
	
	/**
	 * Shows the playing file's name without its extension, set by PlayerReceiver.
	 */
	TextView play_name;
	
	/**
	 * Theme colour read once in onCreate; it tints bottom-bar icons, the status and navigation
	 * bars, and the tab strip background.
	 */
	public int color;

	/**
	 * Order matters: color must be read before initTitleBar and init use it, and setAbContentView
	 * must run before init looks up views by id. The activity is added to the application's
	 * activity list here and removed in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		color = getResources().getColor(R.color.text_color_video);
		// Inflates the main layout into the base activity so the views found by id in init exist.
		setAbContentView(R.layout.page_main_activity);
		myHandler = new MyHandler();
		// Registers this activity in the application-wide list; onDestroy removes the same
		// instance.
		SelfDefineApplication.getInstance().listActivity.add(this);
		initTitleBar();
		// With hasSelect false and page 0 this first build shows the sort bar; its listeners reach
		// myPagerAdapter only when clicked, so building it before init is fine.
		initBottomBar();
		//初始化
		init();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SelfDefineApplication.getInstance().listActivity.remove(this);
		// Pairs with registerReceiver in init; the receiver is registered once per onCreate, so it
		// is unregistered once here.
		unregisterReceiver(playerReceiver);
	}



	/**
	 * Created in init; the title listeners, bottom-bar actions and handler all reach the two
	 * fragments through its fragment1 and fragment2 fields.
	 */
	MyPagerAdapter myPagerAdapter;

	// Titlebar
	private void initTitleBar() {
		// Rebuilds the title bar from scratch: removeAllViews leaves the custom title view as its
		// only child. TitleViewUtils builds that view and routes clicks to the two listeners below
		// by the tag of the clicked view.
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.removeAllViews();
		// 左按钮
		String textLeft = "〈";
		CharSequence textMid;
        // 中按钮
        textMid = getText(R.string.external_torage);
        CharSequence textRight = getText(R.string.video);
        midStr = R.string.video;
        CharSequence rightStr = getText(R.string.select);
        int resId = R.drawable.text_color_selector_video;
        // The first listener handles the left control and select-all clicks, the second handles
        // the right control that toggles selection mode.
        titleView = TitleViewUtils.getinstances().initTitle(getApplication(), textLeft, textMid, textRight, rightStr, resId, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tag of 0 closes the activity; any other tag runs checkAll on the visible
				// page's fragment, passing the title view so the fragment can update it.
				int tag = (Integer)v.getTag();
				if(tag==0) {
					finish();
				}else {
					if(currentFramentItem==0) {
						myPagerAdapter.fragment1.checkAll(titleView);
					}
					else if(currentFramentItem==1) {
						myPagerAdapter.fragment2.checkAll(titleView);
					}
				}
			}
		}, new OnClickListener() {
			@Override
			public void onClick(View v) {
				int tag = (Integer)v.getTag();
				// reLoadBar sets the right layout's tag to 1 on entering selection mode and to 0
				// on leaving it, so passing the tag straight back makes each click flip the mode:
				// tag 0 calls reLoadBar(0) to enter, tag 1 calls reLoadBar(1) to leave.
				reLoadBar(tag);
			}
		});
        mAbTitleBar.addView(titleView,new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        // setStatusBarColor and setNavigationBarColor exist only from API level 21, so older
        // devices keep the default bars.
        if (Build.VERSION.SDK_INT >= 21) {
  		  Window window = getWindow();
  		  window.setStatusBarColor(color);
  		  window.setNavigationBarColor(color);
  		}
	}
	
	
	/**
	 * Switches between selection mode (stringId 0) and normal mode (any other value). It first
	 * reads how many rows are selected and how many the visible page's adapter holds; with no
	 * adapter yet both stay 0. In selection mode the middle title shows the count, for example 3
	 * selected of 12 rows shows "3/12", the left control becomes select-all and the right control
	 * becomes cancel. Both paths end by rebuilding the bottom bar with loadPicBottom(false).
	 */
	private void reLoadBar(int stringId) {
		//获取选中的数目
		//判断是否选择了 排序 或者是进入选择状态
		int selectData = 0;
		int allData = 0;
		// The count comes from the fragment of the visible page only; the other page's selection
		// is not consulted.
		if(currentFramentItem==0) {
			if(myPagerAdapter.fragment1.myAdapter!=null) {
				selectData = myPagerAdapter.fragment1.selectMap.size();
				allData = myPagerAdapter.fragment1.myAdapter.getCount();
			}
		}else if(currentFramentItem==1) {
			if(myPagerAdapter.fragment2.myAdapter!=null) {
				selectData = myPagerAdapter.fragment2.selectMap.size();
				allData = myPagerAdapter.fragment2.myAdapter.getCount();
			}
		}
		View right_layout = titleView.findViewById(R.id.title_right_layout);
		// Selection mode: set the activity flag first, since loadPicBottom at the end reads it to
		// pick the selected layout.
		if(stringId==0) {//选择状态
			hasSelect = true;
			TitleViewUtils.getinstances().updateMidView(titleView, selectData+"/"+allData);
			TitleViewUtils.getinstances().updateLeftView(titleView, false, getString(R.string.quanxuan));
			final TextView right = (TextView) right_layout.findViewById(R.id.title_right_text);
			right.setText(R.string.quxiao);
			//右边点击设置为取消状态
			right_layout.setTag(1);
			// The visible fragment gets the same flag, and its adapter's select() is called when
			// an adapter exists so the list can follow the new mode.
			if(currentFramentItem==0) {
				((VideoIdataFragment)myPagerAdapter.fragment1).hasSelect = true;
				if(((VideoIdataFragment)myPagerAdapter.fragment1).myAdapter!=null) {
					((VideoIdataFragment)myPagerAdapter.fragment1).myAdapter.select();
				}
			}else if(currentFramentItem==1) {
				((VideoIdataCollectionFragment)myPagerAdapter.fragment2).hasSelect = true;
				if(((VideoIdataCollectionFragment)myPagerAdapter.fragment2).myAdapter!=null) {
					((VideoIdataCollectionFragment)myPagerAdapter.fragment2).myAdapter.select();
				}
			}
		}else {
			// Normal mode: the fragment flag is cleared and its adapter's selectAll is set to
			// false before selectAll() runs, which unselects every row; then the title parts go
			// back to their normal texts.
			final View right_layout2 = titleView.findViewById(R.id.title_right_layout);
			hasSelect = false;
			//正常状态
			if(currentFramentItem==0) {
				((VideoIdataFragment)myPagerAdapter.fragment1).hasSelect = false;
				((VideoIdataFragment)myPagerAdapter.fragment1).mListView.setTag(0);
				if(((VideoIdataFragment)myPagerAdapter.fragment1).myAdapter!=null) {
					((VideoIdataFragment)myPagerAdapter.fragment1).myAdapter.select();
					//全不选
					((VideoIdataFragment)myPagerAdapter.fragment1).myAdapter.selectAll = false;
					((VideoIdataFragment)myPagerAdapter.fragment1).myAdapter.selectAll();
				}
			}else if(currentFramentItem==1) {
				((VideoIdataCollectionFragment)myPagerAdapter.fragment2).hasSelect = false;
				((VideoIdataCollectionFragment)myPagerAdapter.fragment2).mListView.setTag(0);
				if(((VideoIdataCollectionFragment)myPagerAdapter.fragment2).myAdapter!=null) {
					((VideoIdataCollectionFragment)myPagerAdapter.fragment2).myAdapter.select();
					((VideoIdataCollectionFragment)myPagerAdapter.fragment2).myAdapter.selectAll = false;
					((VideoIdataCollectionFragment)myPagerAdapter.fragment2).myAdapter.selectAll();
				}
			}
			// Restores the page title saved in midStr, replacing the "selected/total" text.
			TitleViewUtils.getinstances().updateMidView(titleView, getText(midStr));
			TitleViewUtils.getinstances().updateLeftView(titleView, true, getString(R.string.external_torage));
			final TextView right = (TextView) right_layout2.findViewById(R.id.title_right_text);
			right.setText(R.string.select);
			// Tag 0 makes the next right-control click enter selection mode again.
			right_layout2.setTag(0);
		}
		//刷新底部按钮 
		loadPicBottom(false);
	}
	

	// 底部bar
	private void initBottomBar() {
		// The bar is made visible and given its first content; with hasSelect still false this is
		// the sort bar for page 0.
		mAbBottomBar = this.getBottomBar();
		mAbBottomBar.setVisibility(View.VISIBLE);
		loadPicBottom(false);
	}
	
	/**
	 * 底部bat加载图片
	 * hasSelect  true 选中状态   false 正常状态
	 * 
	 */
	private Bitmap imageAddColor(int imageId,boolean hasSelect) {
		// Decodes a fresh bitmap from the resource on each call. When hasSelect is true it is
		// passed through ImageColorUtils.getAlphaBitmap with the theme color; otherwise the bitmap
		// is returned as decoded.
		Bitmap img = BitmapFactory.decodeResource(getResources() , imageId); 
		if(hasSelect) {
			img = ImageColorUtils.getAlphaBitmap(img,color);
		}
		return img;
	}
	
	/**
	 * Rebuilds the bottom bar for the visible page. The field this.hasSelect chooses the layout:
	 * six action buttons in selection mode, a single sort button otherwise. The parameter
	 * hasSelect, which hides the field inside this method, decides whether the six icons are
	 * tinted and whether their click listeners are attached. reLoadBar always passes false, so
	 * entering selection mode shows six plain buttons with no handlers until the handler field
	 * receives what 100 and rebuilds the bar with true; what 101 rebuilds it with false.
	 */
	private void loadPicBottom(final boolean hasSelect) {
		// 底部view
		View bottomView;
		if(currentFramentItem==0) {
			// The field, not the parameter, picks between the selected and normal layouts here.
			if(this.hasSelect) {
				bottomView = mInflater.inflate(R.layout.bottom_bar_selected, null);
				ImageButton bottom1 = (ImageButton)bottomView.findViewById(R.id.tab_1);
				bottom1.setImageBitmap(imageAddColor(R.drawable.collection, hasSelect));
				ImageButton bottom2 = (ImageButton)bottomView.findViewById(R.id.tab_2);
				bottom2.setImageBitmap(imageAddColor(R.drawable.openin_icon, hasSelect));
				ImageButton bottom3 = (ImageButton)bottomView.findViewById(R.id.tab_3);
				bottom3.setImageBitmap(imageAddColor(R.drawable.fz_icon, hasSelect));
				ImageButton bottom4 = (ImageButton)bottomView.findViewById(R.id.tab_4);
				bottom4.setImageBitmap(imageAddColor(R.drawable.share_icon, hasSelect));
				ImageButton bottom5 = (ImageButton)bottomView.findViewById(R.id.tab_5);
				bottom5.setImageBitmap(imageAddColor(R.drawable.ys_icon, hasSelect));
				ImageButton bottom6 = (ImageButton)bottomView.findViewById(R.id.tab_6);
				bottom6.setImageBitmap(imageAddColor(R.drawable.sc_icon, hasSelect));
				// Listeners are attached only when the parameter is true; with false the buttons
				// show their icons but do nothing when tapped.
				if(hasSelect) {
					//收藏
					bottom1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							//存储的数据
							HashMap<String, MyFile> collMaps = (HashMap<String, MyFile>)
									IDataSharedUtil.readObject(getApplicationContext(), "video_idata_coll_key"+SelfDefineApplication.getInstance().mac);
							// Nothing stored yet under this key gives null, so the first addition
							// starts from an empty map.
							if(collMaps == null) {
								collMaps = new HashMap<String, MyFile>();
							}
							// Entries are keyed by file URL, so adding a file that is already
							// collected replaces its entry instead of adding a second one.
							for(String selectKey:myPagerAdapter.fragment1.selectMap.keySet()) {
								collMaps.put(myPagerAdapter.fragment1.selectMap.get(selectKey).getUrl(),myPagerAdapter.fragment1.selectMap.get(selectKey));
							}
							// The map is read, changed and saved back whole under a key that ends
							// with the application's mac value, so each mac value has its own
							// collection.
							IDataSharedUtil.saveObject(getApplicationContext(), "video_idata_coll_key"+SelfDefineApplication.getInstance().mac, collMaps);
							//保存之后取消选中状态
							reLoadBar(1);
						}
					});
					//移动至
					bottom2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Builds the destination list for the dialog. When the application's
							// mac is set and there are at least two storage paths, each path gets
							// an entry labelled phone, SD card, then SD card with a number from 2
							// upward, plus one external-storage entry at the end; for 3 paths that
							// is 4 items. With mac set and fewer than two paths there are two
							// items, internal and external; with mac null there is a single
							// internal item.
							StorageList mStorageList = new StorageList(VideoIdataActivity.this);
					        final List<String> pathsList = mStorageList.getSdCardArray();
							final String[] items;
							if(SelfDefineApplication.getInstance().mac!=null) {
								if(pathsList.size()>1) {
									items = new String[pathsList.size()+1];
									for(int i=0;i<pathsList.size();i++) {
										if(i == 0) {
											// Each label shows the free space of that path,
											// formatted by FileInfoUtils.getLegibilityFileSize.
											items[i] = getString(R.string.phone)+"("+getString(R.string.available)+"："+FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i))))+")";
										}else if(i == 1) {
											items[i] = getString(R.string.sd_card)+"("+getString(R.string.available)+"："+FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i))))+")";
										}else {
											items[i] = getString(R.string.sd_card)+(i-1)+"("+getString(R.string.available)+"："+FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i))))+")";
										}
									}
									//外储的名称
									items[pathsList.size()] = getString(R.string.external_torage)+"("+getString(R.string.available)+"："+FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength)+")";
								}else {
									//外储的名称
									items = new String[2];
									items[0] = getString(R.string.internal_storage)+"("+getString(R.string.available)+"："+FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize())+")";
									items[1] = getString(R.string.external_torage)+"("+getString(R.string.available)+"："+FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength)+")";
								}
							}else {
								items = new String[1];
								items[0] = getString(R.string.internal_storage)+"("+getString(R.string.available)+"："+FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize())+")";
							}
							View mDialogView = LayoutInflater.from(VideoIdataActivity.this).inflate(R.layout.dialog_button_listview, null);
							// The cancel listener is empty, so dismissing the dialog without
							// choosing leaves selection mode on.
							AbDialogUtil.showDialog(mDialogView,R.animator.fragment_top_enter,R.animator.fragment_top_exit,R.animator.fragment_pop_top_enter,R.animator.fragment_pop_top_exit,new OnCancelListener(){
								@Override
								public void onCancel(DialogInterface dialog) {
								}
							});
							TextView title = (TextView) mDialogView.findViewById(R.id.title);
							title.setText(R.string.move_to);
							ListView mList = (ListView) mDialogView.findViewById(R.id.list);
							//判断有没有此设备，有的话加载内存卡 没有的话遍历内储 外储
							mList.setAdapter(new ArrayAdapter<String>(VideoIdataActivity.this, R.layout.dialog_list_item_1,
									items));
							mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view,
										int which, long id) {
									// The dialog is closed before the next screen starts.
									AbDialogUtil.removeDialog(VideoIdataActivity.this);
									//移动至监听
									Intent intent = new Intent();
									intent.setClass(VideoIdataActivity.this, FileListActivity.class);
									// fromType 1 and type 1 mark a move started from this screen;
									// the copy button sends type 2 with otherwise the same extras.
									intent.putExtra("fromType", 1);
									intent.putExtra("type", 1);
									// An index at or past the number of local paths means the
									// external entry: urlType 1 and the root "/webdav/". Any
									// smaller index picks that local path with urlType 0. With 3
									// paths, item 3 is external and item 1 opens the second path.
									intent.putExtra("urlType", which>=pathsList.size()?1:0);//内储0  外储1
									intent.putExtra("parentUrl",which>=pathsList.size()?"/webdav/":pathsList.get(which));
									// The selection goes into shared storage under select_Map
									// instead of into the intent, and it is saved before
									// reLoadBar(1) leaves selection mode. The result comes back
									// through onActivityResult with request code 0.
									IDataSharedUtil.saveObject(getApplicationContext(), "select_Map", myPagerAdapter.fragment1.selectMap);
									startActivityForResult(intent, 0);
									reLoadBar(1);
								}});
						}
					});
					//拷贝至
					bottom3.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Same destination list as the move button; only the dialog title and
							// the type extra differ.
							StorageList mStorageList = new StorageList(VideoIdataActivity.this);
					        final List<String> pathsList = mStorageList.getSdCardArray();
							final String[] items;
							if(SelfDefineApplication.getInstance().mac!=null) {
								if(pathsList.size()>1) {
									items = new String[pathsList.size()+1];
									for(int i=0;i<pathsList.size();i++) {
										if(i == 0) {
											items[i] = getString(R.string.phone)+"("+getString(R.string.available)+"："+FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i))))+")";
										}else if(i == 1) {
											items[i] = getString(R.string.sd_card)+"("+getString(R.string.available)+"："+FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i))))+")";
										}else {
											items[i] = getString(R.string.sd_card)+(i-1)+"("+getString(R.string.available)+"："+FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i))))+")";
										}
									}
									//外储的名称
									items[pathsList.size()] = getString(R.string.external_torage)+"("+getString(R.string.available)+"："+FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength)+")";
								}else {
									//外储的名称
									items = new String[2];
									items[0] = getString(R.string.internal_storage)+"("+getString(R.string.available)+"："+FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize())+")";
									items[1] = getString(R.string.external_torage)+"("+getString(R.string.available)+"："+FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength)+")";
								}
							}else {
								items = new String[1];
								items[0] = getString(R.string.internal_storage)+"("+getString(R.string.available)+"："+FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize())+")";
							}
							View mDialogView = LayoutInflater.from(VideoIdataActivity.this).inflate(R.layout.dialog_button_listview, null);
							AbDialogUtil.showDialog(mDialogView,R.animator.fragment_top_enter,R.animator.fragment_top_exit,R.animator.fragment_pop_top_enter,R.animator.fragment_pop_top_exit,new OnCancelListener(){
								@Override
								public void onCancel(DialogInterface dialog) {
								}
							});
							TextView title = (TextView) mDialogView.findViewById(R.id.title);
							title.setText(R.string.copy_to);
							ListView mList = (ListView) mDialogView.findViewById(R.id.list);
							//判断有没有此设备，有的话加载内存卡 没有的话遍历内储 外储
							mList.setAdapter(new ArrayAdapter<String>(VideoIdataActivity.this, R.layout.dialog_list_item_1,
									items));
							mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view,
										int which, long id) {
									AbDialogUtil.removeDialog(VideoIdataActivity.this);
									//复制至监听
									Intent intent = new Intent();
									intent.setClass(VideoIdataActivity.this, FileListActivity.class);
									intent.putExtra("fromType", 1);
									// Type 2 marks a copy; the selection is handed over the same
									// way as for a move.
									intent.putExtra("type", 2);
									intent.putExtra("urlType", which>=pathsList.size()?1:0);//内储0  外储1
									intent.putExtra("parentUrl",which>=pathsList.size()?"/webdav/":pathsList.get(which));
									IDataSharedUtil.saveObject(getApplicationContext(), "select_Map", myPagerAdapter.fragment1.selectMap);
									startActivityForResult(intent, 0);
									reLoadBar(1);
								}});
						}
					});
					//分享
					bottom4.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Shows a loading dialog and does the work in its onLoad callback. The
							// selected files are downloaded into the cache folder first, because
							// sharing sends file URIs to other apps.
							AbLoadDialogFragment mDialogFragment = AbDialogUtil
									.showLoadDialog(VideoIdataActivity.this, R.drawable.ic_load, "Loading...");
							mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
								@Override
								public void onLoad() {
									final String cachePath = getExternalCacheDir().getAbsolutePath()+"/iDataAir/";
									File cache = new File(cachePath);
									// The .nomedia file is created only when the folder itself is
									// first created, so media scanners skip the cached copies.
									if(!cache.exists()) {
										cache.mkdirs();
										//缓存文件夹里建立  .nomedia文件
										File nomedia = new File(cachePath+File.separator+".nomedia");
										try {
											nomedia.createNewFile();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
									// Downloads every entry of fragment1's selection into
									// cachePath; the callback runs once the task has finished.
									new DownloadFileCacheTask(VideoIdataActivity.this,myPagerAdapter.fragment1.selectMap,cachePath,new AsyncTaskCallback() {
										@Override
										public void LastCallback() {
											mDialogFragment.dismiss();
											String type = null;
											String title = getString(R.string.share);
											ArrayList<Uri> uris = new ArrayList<Uri>();
											// Each shared file is found in the cache by its name
											// alone. The MIME type is overwritten on each pass, so
											// the share uses the type of whichever file the
											// HashMap iterates last.
											for(String selectkey:myPagerAdapter.fragment1.selectMap.keySet()) {
												File file = new File(cachePath+myPagerAdapter.fragment1.selectMap.get(selectkey).getName());
												type = FileUtils.getMIMEType(file.getAbsolutePath());
												uris.add(Uri.fromFile(file));
											}
											// Selection mode is not left after sharing; the
											// selection stays as it was.
											FileUtils.shareFile(VideoIdataActivity.this, uris, type, title);
										}
									}).execute();
								}
							});
							// Cancelling the loading dialog only dismisses it.
							mDialogFragment.setOnCancelListener(new OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									mDialogFragment.dismiss();
								}
							});
						}
					});
					//压缩并上传
					bottom5.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Asks for a zip file name in a dialog; the OK button runs the whole
							// download, zip and upload chain.
							View mDialogView = mInflater.inflate(R.layout.dialog_text_button,
									null);
							AbDialogUtil.showDialog(mDialogView,R.animator.fragment_top_enter,R.animator.fragment_top_exit,R.animator.fragment_pop_top_enter,R.animator.fragment_pop_top_exit);
							final Button neutralBtn = (Button) mDialogView.findViewById(R.id.left_btn);
							final Button okBtn = (Button) mDialogView.findViewById(R.id.right_btn);
							TextView title = (TextView) mDialogView.findViewById(R.id.title_choices);
							title.setText(R.string.ysFileName);
							final EditText editText = (EditText) mDialogView. 
									findViewById(R.id.folder_name);
							okBtn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// The dialog closes before the name is checked, so an empty
									// name closes it and does nothing else.
									AbDialogUtil.removeDialog(VideoIdataActivity.this);
									final Editable folderName = editText.getEditableText();
									if (folderName != null && !"".equals(folderName.toString())) {
										// A worker thread runs the chain because exists and
										// createDirectory are blocking server calls; results and
										// errors reach the UI through myHandler and runOnUiThread.
										new Thread() {
											@Override
											public void run() {
												try {
													// The remote folder is "/webdav/" plus the localized
													// zip string, created when missing. Naming the file
													// "clips" checks for "clips.zip" inside that folder.
													String zipFloderName = getString(R.string.zip);
													String folderZipUrl = FileInfoUtils
															.encodeUri(MyConstants.DISK_URL + "/webdav/" + zipFloderName + "/");
													if(!AirApiManager.getInstance().exists(folderZipUrl)) {
														AirApiManager.getInstance().createDirectory(folderZipUrl);
													}
													String encodeFolderUrl = FileInfoUtils
															.encodeUri(MyConstants.DISK_URL + "/webdav/" + zipFloderName + "/" +  folderName.toString()+".zip");
													if (AirApiManager.getInstance().exists(
															encodeFolderUrl)) {//文件已经存在
														// A name that already exists on the server posts
														// what 1 with the createfileexists text for
														// MyHandler to toast and ends the thread; selection
														// mode stays on.
														Message message = new Message();
														message.what = 1;
														Bundle bundle = new Bundle();
														bundle.putString("outStr",
																getString(R.string.createfileexists));
														message.setData(bundle);
														myHandler.sendMessage(message);
														return;
													}
													File cache = new File( getExternalCacheDir()
															.getAbsolutePath() + "/" + "iDataAir/"+ zipFloderName);
													// Any files left in the local zip cache folder are
													// deleted first, so only the files about to be
													// downloaded end up in the archive.
													if(cache.exists()) {
														File[] files = cache.listFiles();
														for(int i=0;i<files.length;i++) {
															FileUtils.DeleteFolder(files[i].getAbsolutePath());
														}
													}else {
														FileUtils.createDir(getExternalCacheDir()
																.getAbsolutePath() + "/iDataAir/", zipFloderName);
													}
													//下载文件到缓存
													new DownloadFileTask(VideoIdataActivity.this,myPagerAdapter.fragment1.selectMap,cache.getAbsolutePath(),false,false, new AsyncTaskCallback() {
														@Override
														public void LastCallback() {
															// The archive is written into the same folder it
															// zips; the folder is listed before ZipTask runs, so
															// the archive is not part of its own input.
															final File fzip = new File(cache.getAbsoluteFile()+File.separator+folderName.toString()+".zip");
															File[] files = cache.listFiles();
															HashMap<String, MyFile> selectMap = new HashMap<String, MyFile>();
											        		for(int i=0;i<files.length;i++) {
											        			File file = files[i];
											        			MyFile myFile = new MyFile();
											        			myFile.setDirectory(file.isDirectory());
											        			myFile.setId(file.getAbsolutePath());
											        			myFile.setModefiedTime(file.lastModified());
											        			myFile.setName(file.getName());
											        			myFile.setSize(file.length());
											        			myFile.setType("0");
											        			myFile.setUrl(file.getAbsolutePath());
											        			// Id and URL are both the absolute local path, so
											        			// the map holds one entry per file in the folder.
											        			selectMap.put(myFile.getId(), myFile);
											        		}
											        		//压缩
											        		new ZipTask(VideoIdataActivity.this,selectMap,fzip,1,new AsyncTaskCallback() {
																@Override
																public void LastCallback() {
																	//压缩完成执行
																	HashMap<String, MyFile> uploadMap = new HashMap<String, MyFile>();
																	MyFile myFile = new MyFile();
																	myFile.setDirectory(false);
																	myFile.setId(fzip.getAbsolutePath());
																	myFile.setModefiedTime(fzip.lastModified());
																	myFile.setName(fzip.getName());
																	myFile.setSize(fzip.length());
																	myFile.setType("0");
																	myFile.setUrl(fzip.getAbsolutePath());
																	// The upload map holds just the finished archive,
																	// keyed by its absolute path.
																	uploadMap.put(myFile.getId(), myFile);
																	//上传
																	new UploadFileTask(VideoIdataActivity.this, uploadMap,"/webdav/"+zipFloderName+File.separator,false, new AsyncTaskCallback() {
																		@Override
																		public void LastCallback() {
																			//删除缓存
																			File[] files = cache.listFiles();
															        		for(int i=0;i<files.length;i++) {
															        			FileUtils.DeleteFolder(files[i].getAbsolutePath());
															        		}
															        		//取消全选
															        		reLoadBar(1);
																		}
																	}).execute();
																}
															}).execute();
														}
													}).execute();
												} catch (Exception e) {
													// Any exception in the chain posts the cz_error text
													// for a toast. reLoadBar changes views, so it is
													// posted to the UI thread instead of being called
													// from this worker thread.
													Message message = new Message();
													message.what = 1;
													Bundle bundle = new Bundle();
													bundle.putString("outStr",
															getString(R.string.cz_error));
													message.setData(bundle);
													myHandler.sendMessage(message);
													//取消全选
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
							// The left button only closes the dialog.
							neutralBtn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									AbDialogUtil.removeDialog(VideoIdataActivity.this);
								}
							});
						}
					});
					//删除
					bottom6.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Asks for confirmation; the negative choice does nothing.
							AbDialogUtil.showAlertDialog(VideoIdataActivity.this,getString(R.string.delete),getString(R.string.sfshanchu)+"？", new AbAlertDialogFragment.AbDialogOnClickListener() {
								@Override
								public void onPositiveClick() {
									// Deletes every entry of fragment1's selection; when the task
									// finishes, selection mode ends and the list is reloaded so
									// deleted rows disappear.
									new DeleteFileTask(VideoIdataActivity.this, myPagerAdapter.fragment1.selectMap,true,new AsyncTaskCallback() {
										@Override
										public void LastCallback() {
											//取消全选
					        				reLoadBar(1);
					        				//刷新数据
					        				myPagerAdapter.fragment1.loadFragment();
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
				mAbBottomBar.setBottomView(bottomView);
			}else {
				// Normal mode shows one sort button, always tinted because imageAddColor is called
				// with true.
				bottomView = mInflater.inflate(R.layout.bottom_bar_normal, null);
				ImageButton bottom1 = (ImageButton)bottomView.findViewById(R.id.sortBtn);
				bottom1.setImageBitmap(imageAddColor(R.drawable.sort, true));
				mAbBottomBar.setBottomView(bottomView);
				View pop = mInflater.inflate(R.layout.list_pop,null);
				ListView list = (ListView)pop.findViewById(R.id.pop_list);
		        // The option order sets the stored code: type 0, size 1, name 2, date 3.
		        // Reordering these lines changes what already saved values mean.
		        List<AbMenuItem> menuItems = new ArrayList<AbMenuItem>();
		        menuItems.add(new AbMenuItem(getString(R.string.filetype)));
		        menuItems.add(new AbMenuItem(getString(R.string.filesize)));
		        menuItems.add(new AbMenuItem(getString(R.string.filename)));
		        menuItems.add(new AbMenuItem(getString(R.string.filedate)));
					       
		        // The adapter marks the option whose position matches the saved sort_type.
		        ListPopAdapter mMenuAdapter = new ListPopAdapter(VideoIdataActivity.this, menuItems, R.layout.item2_list_pop);
		        list.setAdapter(mMenuAdapter);
		        list.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
									//存储至sharePreferences position 标示方式
									IDataSharedUtil.putInt(getApplication(), "sort_type", position);
									mAbBottomBar.dismissPopupWindow();
									//刷新列表
									myPagerAdapter.fragment1.loadFragment();
								}           	
		        });
		        //设置弹出的view
		        mAbBottomBar.setDropDown(bottom1, pop);
			}
		}else if(currentFramentItem==1) {
			if(this.hasSelect) {
				bottomView = mInflater.inflate(R.layout.bottom_bar_selected, null);
				ImageButton bottom1 = (ImageButton)bottomView.findViewById(R.id.tab_1);
				// The collection page uses a different first icon; its first button removes items
				// from the collection instead of adding them.
				bottom1.setImageBitmap(imageAddColor(R.drawable.recollection, hasSelect));
				ImageButton bottom2 = (ImageButton)bottomView.findViewById(R.id.tab_2);
				bottom2.setImageBitmap(imageAddColor(R.drawable.openin_icon, hasSelect));
				ImageButton bottom3 = (ImageButton)bottomView.findViewById(R.id.tab_3);
				bottom3.setImageBitmap(imageAddColor(R.drawable.fz_icon, hasSelect));
				ImageButton bottom4 = (ImageButton)bottomView.findViewById(R.id.tab_4);
				bottom4.setImageBitmap(imageAddColor(R.drawable.share_icon, hasSelect));
				ImageButton bottom5 = (ImageButton)bottomView.findViewById(R.id.tab_5);
				bottom5.setImageBitmap(imageAddColor(R.drawable.ys_icon, hasSelect));
				ImageButton bottom6 = (ImageButton)bottomView.findViewById(R.id.tab_6);
				bottom6.setImageBitmap(imageAddColor(R.drawable.sc_icon, hasSelect));
				if(hasSelect) {
					//取消收藏
					bottom1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							//存储的数据
							HashMap<String, MyFile> collMaps = (HashMap<String, MyFile>)
									IDataSharedUtil.readObject(getApplicationContext(), "video_idata_coll_key"+SelfDefineApplication.getInstance().mac);
							// A missing stored map is treated as empty, so removal then saves an
							// empty map.
							if(collMaps == null) {
								collMaps = new HashMap<String, MyFile>();
							}
							for(String selectKey:myPagerAdapter.fragment2.selectMap.keySet()) {
								// Files are removed by URL; URLs not in the map are ignored by
								// HashMap.remove.
								collMaps.remove(myPagerAdapter.fragment2.selectMap.get(selectKey).getUrl());
							}
							IDataSharedUtil.saveObject(getApplicationContext(), "video_idata_coll_key"+SelfDefineApplication.getInstance().mac, collMaps);
							//保存之后取消选中状态
							reLoadBar(1);
							//刷新数据
			        		myPagerAdapter.fragment2.loadFragment();
						}
					});
					//移动至
					bottom2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Same destination list and index mapping as the video page's move
							// button, but the selection handed over is fragment2's.
							StorageList mStorageList = new StorageList(VideoIdataActivity.this);
					        final List<String> pathsList = mStorageList.getSdCardArray();
							final String[] items;
							if(SelfDefineApplication.getInstance().mac!=null) {
								if(pathsList.size()>1) {
									items = new String[pathsList.size()+1];
									for(int i=0;i<pathsList.size();i++) {
										if(i == 0) {
											items[i] = getString(R.string.phone)+"("+getString(R.string.available)+"："+FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i))))+")";
										}else if(i == 1) {
											items[i] = getString(R.string.sd_card)+"("+getString(R.string.available)+"："+FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i))))+")";
										}else {
											items[i] = getString(R.string.sd_card)+(i-1)+"("+getString(R.string.available)+"："+FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i))))+")";
										}
									}
									//外储的名称
									items[pathsList.size()] = getString(R.string.external_torage)+"("+getString(R.string.available)+"："+FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength)+")";
								}else {
									//外储的名称
									items = new String[2];
									items[0] = getString(R.string.internal_storage)+"("+getString(R.string.available)+"："+FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize())+")";
									items[1] = getString(R.string.external_torage)+"("+getString(R.string.available)+"："+FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength)+")";
								}
							}else {
								items = new String[1];
								items[0] = getString(R.string.internal_storage)+"("+getString(R.string.available)+"："+FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize())+")";
							}
							View mDialogView = LayoutInflater.from(VideoIdataActivity.this).inflate(R.layout.dialog_button_listview, null);
							AbDialogUtil.showDialog(mDialogView,R.animator.fragment_top_enter,R.animator.fragment_top_exit,R.animator.fragment_pop_top_enter,R.animator.fragment_pop_top_exit,new OnCancelListener(){
								@Override
								public void onCancel(DialogInterface dialog) {
								}
							});
							TextView title = (TextView) mDialogView.findViewById(R.id.title);
							title.setText(R.string.move_to);
							ListView mList = (ListView) mDialogView.findViewById(R.id.list);
							//判断有没有此设备，有的话加载内存卡 没有的话遍历内储 外储
							mList.setAdapter(new ArrayAdapter<String>(VideoIdataActivity.this, R.layout.dialog_list_item_1,
									items));
							mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view,
										int which, long id) {
									AbDialogUtil.removeDialog(VideoIdataActivity.this);
									//移动至监听
									Intent intent = new Intent();
									intent.setClass(VideoIdataActivity.this, FileListActivity.class);
									intent.putExtra("fromType", 1);
									intent.putExtra("type", 1);
									intent.putExtra("urlType", which>=pathsList.size()?1:0);//内储0  外储1
									intent.putExtra("parentUrl",which>=pathsList.size()?"/webdav/":pathsList.get(which));
									IDataSharedUtil.saveObject(getApplicationContext(), "select_Map", myPagerAdapter.fragment2.selectMap);
									startActivityForResult(intent, 0);
									reLoadBar(1);
								}});
						}
					});
					//拷贝至
					bottom3.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Same as the move button on this page apart from the dialog title and
							// type 2.
							StorageList mStorageList = new StorageList(VideoIdataActivity.this);
					        final List<String> pathsList = mStorageList.getSdCardArray();
							final String[] items;
							if(SelfDefineApplication.getInstance().mac!=null) {
								if(pathsList.size()>1) {
									items = new String[pathsList.size()+1];
									for(int i=0;i<pathsList.size();i++) {
										if(i == 0) {
											items[i] = getString(R.string.phone)+"("+getString(R.string.available)+"："+FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i))))+")";
										}else if(i == 1) {
											items[i] = getString(R.string.sd_card)+"("+getString(R.string.available)+"："+FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i))))+")";
										}else {
											items[i] = getString(R.string.sd_card)+(i-1)+"("+getString(R.string.available)+"："+FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i))))+")";
										}
									}
									//外储的名称
									items[pathsList.size()] = getString(R.string.external_torage)+"("+getString(R.string.available)+"："+FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength)+")";
								}else {
									//外储的名称
									items = new String[2];
									items[0] = getString(R.string.internal_storage)+"("+getString(R.string.available)+"："+FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize())+")";
									items[1] = getString(R.string.external_torage)+"("+getString(R.string.available)+"："+FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength)+")";
								}
							}else {
								items = new String[1];
								items[0] = getString(R.string.internal_storage)+"("+getString(R.string.available)+"："+FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize())+")";
							}
							View mDialogView = LayoutInflater.from(VideoIdataActivity.this).inflate(R.layout.dialog_button_listview, null);
							AbDialogUtil.showDialog(mDialogView,R.animator.fragment_top_enter,R.animator.fragment_top_exit,R.animator.fragment_pop_top_enter,R.animator.fragment_pop_top_exit,new OnCancelListener(){
								@Override
								public void onCancel(DialogInterface dialog) {
								}
							});
							TextView title = (TextView) mDialogView.findViewById(R.id.title);
							title.setText(R.string.copy_to);
							ListView mList = (ListView) mDialogView.findViewById(R.id.list);
							//判断有没有此设备，有的话加载内存卡 没有的话遍历内储 外储
							mList.setAdapter(new ArrayAdapter<String>(VideoIdataActivity.this, R.layout.dialog_list_item_1,
									items));
							mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view,
										int which, long id) {
									AbDialogUtil.removeDialog(VideoIdataActivity.this);
									//复制至监听
									Intent intent = new Intent();
									intent.setClass(VideoIdataActivity.this, FileListActivity.class);
									intent.putExtra("fromType", 1);
									intent.putExtra("type", 2);
									intent.putExtra("urlType", which>=pathsList.size()?1:0);//内储0  外储1
									intent.putExtra("parentUrl",which>=pathsList.size()?"/webdav/":pathsList.get(which));
									IDataSharedUtil.saveObject(getApplicationContext(), "select_Map", myPagerAdapter.fragment2.selectMap);
									startActivityForResult(intent, 0);
									reLoadBar(1);
								}});
						}
					});
					//分享
					bottom4.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							AbLoadDialogFragment mDialogFragment = AbDialogUtil
									.showLoadDialog(VideoIdataActivity.this, R.drawable.ic_load, "Loading...");
							mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
								@Override
								public void onLoad() {
									final String cachePath = getExternalCacheDir().getAbsolutePath()+"/iDataAir/";
									File cache = new File(cachePath);
									if(!cache.exists()) {
										cache.mkdirs();
										//缓存文件夹里建立  .nomedia文件
										File nomedia = new File(cachePath+File.separator+".nomedia");
										try {
											nomedia.createNewFile();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
									// Same download-to-cache step as on the video page, using
									// fragment2's selection.
									new DownloadFileCacheTask(VideoIdataActivity.this,myPagerAdapter.fragment2.selectMap,cachePath,new AsyncTaskCallback() {
										@Override
										public void LastCallback() {
											mDialogFragment.dismiss();
											String type = null;
											String title = getString(R.string.share);
											ArrayList<Uri> uris = new ArrayList<Uri>();
											for(String selectkey:myPagerAdapter.fragment2.selectMap.keySet()) {
												File file = new File(cachePath+myPagerAdapter.fragment2.selectMap.get(selectkey).getName());
												type = "video/*";
												uris.add(Uri.fromFile(file));
											}
											FileUtils.shareFile(VideoIdataActivity.this, uris, type, title);
										}
									}).execute();
								}
							});
							mDialogFragment.setOnCancelListener(new OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									mDialogFragment.dismiss();
								}
							});
						}
					});
					//压缩并上传
					bottom5.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Same zip-and-upload chain as on the video page, fed by fragment2's
							// selection.
							View mDialogView = mInflater.inflate(R.layout.dialog_text_button,
									null);
							AbDialogUtil.showDialog(mDialogView,R.animator.fragment_top_enter,R.animator.fragment_top_exit,R.animator.fragment_pop_top_enter,R.animator.fragment_pop_top_exit);
							final Button neutralBtn = (Button) mDialogView.findViewById(R.id.left_btn);
							final Button okBtn = (Button) mDialogView.findViewById(R.id.right_btn);
							TextView title = (TextView) mDialogView.findViewById(R.id.title_choices);
							title.setText(R.string.ysFileName);
							final EditText editText = (EditText) mDialogView. 
									findViewById(R.id.folder_name);
							okBtn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									AbDialogUtil.removeDialog(VideoIdataActivity.this);
									final Editable folderName = editText.getEditableText();
									if (folderName != null && !"".equals(folderName.toString())) {
										new Thread() {
											@Override
											public void run() {
												try {
													String zipFloderName = getString(R.string.zip);
													String folderZipUrl = FileInfoUtils
															.encodeUri(MyConstants.DISK_URL + "/webdav/" + zipFloderName +"/");
													if(!AirApiManager.getInstance().exists(folderZipUrl)) {
														AirApiManager.getInstance().createDirectory(folderZipUrl);
													}
													String encodeFolderUrl = FileInfoUtils
															.encodeUri(MyConstants.DISK_URL + "/webdav/" + zipFloderName + "/"+ folderName.toString()+".zip");
													if (AirApiManager.getInstance().exists(
															encodeFolderUrl)) {//文件已经存在
														Message message = new Message();
														message.what = 1;
														Bundle bundle = new Bundle();
														bundle.putString("outStr",
																getString(R.string.createfileexists));
														message.setData(bundle);
														myHandler.sendMessage(message);
														return;
													}
													File cache = new File( getExternalCacheDir()
															.getAbsolutePath() + "/" + "iDataAir/"+ zipFloderName);
													if(cache.exists()) {
														File[] files = cache.listFiles();
														for(int i=0;i<files.length;i++) {
															FileUtils.DeleteFolder(files[i].getAbsolutePath());
														}
													}else {
														FileUtils.createDir(getExternalCacheDir()
																.getAbsolutePath() + "/iDataAir/", zipFloderName);
													}
													//下载文件到缓存
													new DownloadFileTask(VideoIdataActivity.this,myPagerAdapter.fragment2.selectMap,cache.getAbsolutePath(),false,false, new AsyncTaskCallback() {
														@Override
														public void LastCallback() {
															// As on the first page, the archive sits in the
															// cache folder but is not among the files listed for
															// zipping.
															final File fzip = new File(cache.getAbsoluteFile()+File.separator+folderName.toString()+".zip");
															File[] files = cache.listFiles();
															HashMap<String, MyFile> selectMap = new HashMap<String, MyFile>();
											        		for(int i=0;i<files.length;i++) {
											        			File file = files[i];
											        			MyFile myFile = new MyFile();
											        			myFile.setDirectory(file.isDirectory());
											        			myFile.setId(file.getAbsolutePath());
											        			myFile.setModefiedTime(file.lastModified());
											        			myFile.setName(file.getName());
											        			myFile.setSize(file.length());
											        			myFile.setType("0");
											        			myFile.setUrl(file.getAbsolutePath());
											        			selectMap.put(myFile.getId(), myFile);
											        		}
											        		//压缩
											        		new ZipTask(VideoIdataActivity.this,selectMap,fzip,1,new AsyncTaskCallback() {
																@Override
																public void LastCallback() {
																	//压缩完成执行
																	HashMap<String, MyFile> uploadMap = new HashMap<String, MyFile>();
																	MyFile myFile = new MyFile();
																	myFile.setDirectory(false);
																	myFile.setId(fzip.getAbsolutePath());
																	myFile.setModefiedTime(fzip.lastModified());
																	myFile.setName(fzip.getName());
																	myFile.setSize(fzip.length());
																	myFile.setType("0");
																	myFile.setUrl(fzip.getAbsolutePath());
																	uploadMap.put(myFile.getId(), myFile);
																	//上传
																	new UploadFileTask(VideoIdataActivity.this, uploadMap,"/webdav/"+zipFloderName+File.separator,false, new AsyncTaskCallback() {
																		@Override
																		public void LastCallback() {
																			//删除缓存
																			File[] files = cache.listFiles();
															        		for(int i=0;i<files.length;i++) {
															        			FileUtils.DeleteFolder(files[i].getAbsolutePath());
															        		}
															        		//取消全选
															        		reLoadBar(1);
																		}
																	}).execute();
																}
															}).execute();
														}
													}).execute();
												} catch (Exception e) {
													// On failure the error is toasted and selection mode
													// is left on the UI thread.
													Message message = new Message();
													message.what = 1;
													Bundle bundle = new Bundle();
													bundle.putString("outStr",
															getString(R.string.cz_error));
													message.setData(bundle);
													myHandler.sendMessage(message);
													//取消全选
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
							neutralBtn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									AbDialogUtil.removeDialog(VideoIdataActivity.this);
								}
							});
						}
					});
					//删除
					bottom6.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Confirmed deletion runs on fragment2's selection and then reloads
							// the collection page.
							AbDialogUtil.showAlertDialog(VideoIdataActivity.this,getString(R.string.delete),getString(R.string.sfshanchu)+"？", new AbAlertDialogFragment.AbDialogOnClickListener() {
								@Override
								public void onPositiveClick() {
									//移除操作
									new DeleteFileTask(VideoIdataActivity.this, myPagerAdapter.fragment2.selectMap,true,new AsyncTaskCallback() {
										@Override
										public void LastCallback() {
											//取消全选
					        				reLoadBar(1);
					        				//刷新数据
					        				myPagerAdapter.fragment2.loadFragment();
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
				mAbBottomBar.setBottomView(bottomView);
			}else {
				bottomView = mInflater.inflate(R.layout.bottom_bar_normal, null);
				ImageButton bottom1 = (ImageButton)bottomView.findViewById(R.id.sortBtn);
				// The collection page gets the same sort popup; the chosen position goes to the
				// same sort_type setting, so both pages share one sort order.
				bottom1.setImageBitmap(imageAddColor(R.drawable.sort, true));
				mAbBottomBar.setBottomView(bottomView);
				View pop = mInflater.inflate(R.layout.list_pop,null);
				ListView list = (ListView)pop.findViewById(R.id.pop_list);
		        List<AbMenuItem> menuItems = new ArrayList<AbMenuItem>();
		        menuItems.add(new AbMenuItem(getString(R.string.filetype)));
		        menuItems.add(new AbMenuItem(getString(R.string.filesize)));
		        menuItems.add(new AbMenuItem(getString(R.string.filename)));
		        menuItems.add(new AbMenuItem(getString(R.string.filedate)));
					       
		        ListPopAdapter mMenuAdapter = new ListPopAdapter(VideoIdataActivity.this, menuItems, R.layout.item2_list_pop);
		        list.setAdapter(mMenuAdapter);
		        list.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
									//存储至sharePreferences position 标示方式
									IDataSharedUtil.putInt(VideoIdataActivity.this, "sort_type", position);
									mAbBottomBar.dismissPopupWindow();
									//刷新列表
									myPagerAdapter.fragment2.loadFragment();
								}           	
		        });
		        //设置弹出的view
		        mAbBottomBar.setDropDown(bottom1, pop);
			}
		}
	}
	
	/**
	 * Handles only what 1, showing the bundle's outStr as a toast; other codes are ignored. Bound
	 * to the main thread's looper, so worker threads can post to it.
	 */
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1) {
				String str = msg.getData().getString("outStr");
				AbToastUtil.showToast(VideoIdataActivity.this, str);
			}
		}
	}
	
	/**
	 * Adapter for the sort popup list: one text row per AbMenuItem, with the currently saved sort
	 * option shown in another colour.
	 */
	public class ListPopAdapter extends BaseAdapter {
        private List<AbMenuItem> list;

        private int itemResource;

        private Context context; // 运行上下文
       
        /**
         * Stores the list as given; getCount and getItem read it directly, so it should not change
         * while the popup is showing.
         */
        public ListPopAdapter(Context context, List<AbMenuItem> menuItems, int itemResource) {
                this.context = context;           
                this.list = menuItems;
                this.itemResource = itemResource;
        }

        @Override
        public int getCount() {
                return this.list.size();
        }

        @Override
        public Object getItem(int position) {
                return this.list.get(position);
        }

        @Override
        public long getItemId(int position) {
                // Row ids are simply the positions.
                return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder = null;
               
                // Rows are reused: a new view is inflated only when none is recycled, and its
                // TextView is kept in a ViewHolder tag so it is not looked up again.
                if (convertView == null) {
                        // 获得容器
                        convertView = LayoutInflater.from(this.context).inflate(this.itemResource, null);

                        holder = new ViewHolder();
                        holder.itemText =  (TextView) convertView.findViewById(R.id.pop_item);
                       
                        convertView.setTag(holder);
                } else {                       
                        holder = (ViewHolder) convertView.getTag();
                }
               
                // 设置文字
                AbMenuItem item = list.get(position);             
                holder.itemText.setText(item.getText());
                
                // The saved sort option is read on each getView, so the highlight follows the
                // latest choice when rows are redrawn.
                int type = IDataSharedUtil.getInt(context, "sort_type");
                //选中的
                if(position==type) {
                	// The row matching the saved position gets a bright green; with sort_type 3
                	// the date row is green and the others are black.
                	holder.itemText.setTextColor(Color.rgb(0, 0xff, 0x7f));
                }else {//默认
                	holder.itemText.setTextColor(Color.rgb(0, 0, 0));
                }
                return convertView;
               
        }
       
        class ViewHolder {
                TextView itemText;
        }
       
    }
	
	/**
	 * The pager and tab strip set up in init; the tab strip reports page changes that update
	 * currentFramentItem.
	 */
	ViewPager viewPager;
	PagerSlidingTabStrip tabs;
	/**
	 * Pager adapter with two pages whose titles come from string resources when the adapter is
	 * constructed in init.
	 */
	class MyPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Entry 0 is the video title and entry 1 the collection title; getCount uses this array's
		 * length, so the page count is 2.
		 */
		String[] title = new String[] { getString(R.string.video), getString(R.string.collections)};

		VideoIdataFragment fragment1;
		VideoIdataCollectionFragment fragment2;

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * FragmentPagerAdapter calls getItem only when it has to create the page; a restored page
		 * is picked up in instantiateItem. fragment1 and fragment2 stay null until the pager has
		 * built that page. Every action that reaches through them assumes the page already exists.
		 */
		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				fragment1 = new VideoIdataFragment();
				return fragment1;
			case 1:
				fragment2 = new VideoIdataCollectionFragment();
				return fragment2;
			default:
				return null;
			}
		}

		/**
		 * Both new and restored pages pass through here, so after a restore fragment1 and
		 * fragment2 point at the live fragments the FragmentManager brought back, not only at ones
		 * getItem created.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object item = super.instantiateItem(container, position);
			if (position == 0) {
				fragment1 = (VideoIdataFragment) item;
			} else if (position == 1) {
				fragment2 = (VideoIdataCollectionFragment) item;
			}
			return item;
		}

		@Override
		public int getCount() {
			return title.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Used by the tab strip for each tab's label.
			return title[position];
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The now-playing strip is hidden each time the activity comes back; it shows again only
		// when a MUSIC_CURRENT broadcast with a path arrives.
		play_music_layout.setVisibility(View.GONE);
	}
	
	
	/**
	 * Created and registered in init, unregistered in onDestroy.
	 */
	private PlayerReceiver playerReceiver;
	
	private void init() {
		// Listens for three player actions; PlayerReceiver acts only on MUSIC_CURRENT.
		playerReceiver = new PlayerReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.wwj.action.UPDATE_ACTION");
		filter.addAction("com.wwj.action.MUSIC_CURRENT");
		filter.addAction("com.wwj.action.MUSIC_DURATION");
		registerReceiver(playerReceiver, filter);
		
		play_music_layout = (LinearLayout)findViewById(R.id.play_music_layout);
		
		play_music_icon_layout = (RelativeLayout)findViewById(R.id.play_music_icon_layout);
		// The icon and the name both open PlayMusicActivity with isfromPlay set to true.
		play_music_icon_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(VideoIdataActivity.this,PlayMusicActivity.class);
				i.putExtra("isfromPlay", true);
				startActivity(i);
			}
		});
		
		play_name_layout = (RelativeLayout)findViewById(R.id.play_name_layout);
		play_name_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(VideoIdataActivity.this,PlayMusicActivity.class);
				i.putExtra("isfromPlay", true);
				startActivity(i);
			}
		});
		play_name = (TextView)findViewById(R.id.play_name);
		
		close_Btn_layout = (RelativeLayout)findViewById(R.id.close_Btn_layout);
		// Closing stops PlayerService and hides the strip at once, without waiting for a
		// broadcast.
		close_Btn_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VideoIdataActivity.this,PlayerService.class);
				stopService(intent);
				play_music_layout.setVisibility(View.GONE);
			}
		});
		
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		 // Uses the support fragment manager, which also restores the two pages after the activity
		 // is recreated.
		 myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());

		viewPager.setAdapter(myPagerAdapter);

		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		// The tab strip is tied to the pager before its page-change listener is set, so tab clicks
		// and swipes both reach onPageSelected.
		tabs.setViewPager(viewPager);
		
		tabs.setBackgroundColor(color);

		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The page index is stored before the null check, so the title and bottom-bar code
				// follow the new page even when its fragment is not built yet.
				currentFramentItem = position;
				// A page restored with the activity is selected before the pager has created it; the
				// delayed first load below loads it then.
				if ((position == 0 ? myPagerAdapter.fragment1 : myPagerAdapter.fragment2) == null) {
					return;
				}
				// 切换页面时退出选择状态
				reLoadBar(1);
				if (position==0) {
					myPagerAdapter.fragment1.loadFragment();
				} else {
					myPagerAdapter.fragment2.loadFragment();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// The first list load waits 100 ms after setup, so the pager has created the starting page
		// and fragment1 or fragment2 is set before loadFragment is called on it.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (currentFramentItem==0) {
					myPagerAdapter.fragment1.loadFragment();
				} else {
					myPagerAdapter.fragment2.loadFragment();
				}
			}
		}, 100L);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			//取消全选并刷新数据
			reLoadBar(1);
			if (currentFramentItem==0) {
				myPagerAdapter.fragment1.loadFragment();
			} else {
				myPagerAdapter.fragment2.loadFragment();
			}
		}
	}
	
	//播放音乐的广播接受者
	public class PlayerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Of the three registered actions only MUSIC_CURRENT changes the UI; the other two are
			// received and ignored. A broadcast without a path leaves the strip as it is.
			if(intent.getAction().equals("com.wwj.action.MUSIC_CURRENT")) {
				String path = intent.getStringExtra("path");
				if(path != null) {
					play_music_layout.setVisibility(View.VISIBLE);
					// The displayed name is the text between the last '/' and the last '.':
					// "/music/song.mp3" gives "song". A path with no dot after its last slash
					// shows the whole name.
					String name = FileUtils.nameWithoutExtension(path); 
					play_name.setText(name);
				}
			}

		}
	}
	
	/**
	 * Public handler that other code can post to. Any message refreshes the middle title:
	 * "selected/total" for the visible page in selection mode, the page title otherwise. Then what
	 * 100 rebuilds the bottom bar with tinted, working buttons and what 101 rebuilds it without
	 * them; other codes only refresh the title.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			//更新选择的数量
			int selectData = 0;
			int allData = 0;
			// With no adapter on the visible page the count stays at "0/0".
			if(currentFramentItem==0) {
				if(myPagerAdapter.fragment1.myAdapter!=null) {
					selectData = myPagerAdapter.fragment1.selectMap.size();
					allData = myPagerAdapter.fragment1.myAdapter.getCount();
				}
			}else if(currentFramentItem==1) {
				if(myPagerAdapter.fragment2.myAdapter!=null) {
					selectData = myPagerAdapter.fragment2.selectMap.size();
					allData = myPagerAdapter.fragment2.myAdapter.getCount();
				}
			}
			//刷新标题
			if(hasSelect) {
				TitleViewUtils.getinstances().updateMidView(titleView, selectData+"/"+allData);
			}else {
				TitleViewUtils.getinstances().updateMidView(titleView, getText(midStr));
			}
			super.handleMessage(msg);
			if (msg != null) {
				switch (msg.what) {
				// Code 100 is the only place loadPicBottom receives true, so it is what makes the
				// selection buttons work.
				case 100:
					loadPicBottom(true);
					break;
				case 101:
					loadPicBottom(false);
					break;
				}
			}
		}
	};
	
}
