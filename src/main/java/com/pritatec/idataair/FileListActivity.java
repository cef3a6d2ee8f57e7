/*
 * Browses a folder on local storage (urlType 0) or on a WebDAV server reached through
 * AirApiManager (urlType 1), and also serves as a destination picker for move, copy and import
 * (type 1 to 3). Every listing goes through loadListView, which starts LoadFileDirTask; its
 * background step sets currentUrl and loadData rebuilds fileList, and its callback redraws the
 * title through titileBarLoad and installs a fresh MyAdapter. Selection state in hasSelect,
 * selectMap and selectAll is shared by the title buttons, row clicks, the adapter and loadBottom.
 * A browser passes its selection to a picker through the stored "select_Map" object, which the
 * picker reads into useFileArray in onCreate.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.fragment.AbAlertDialogFragment.AbDialogOnClickListener;
import com.ab.fragment.AbDialogFragment.AbDialogOnLoadListener;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.model.AbMenuItem;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbBottomBar;
import com.ab.view.titlebar.AbTitleBar;
import com.pritatec.api.AirApiManager;
import com.pritatec.api.FileInfoUtils;
import com.pritatec.idataair.AsyncTask.AirCopyFileTask;
import com.pritatec.idataair.AsyncTask.AsyncTaskCallback;
import com.pritatec.idataair.AsyncTask.CopyFileTask;
import com.pritatec.idataair.AsyncTask.DeleteFileTask;
import com.pritatec.idataair.AsyncTask.DownloadFileCacheTask;
import com.pritatec.idataair.AsyncTask.DownloadFileTask;
import com.pritatec.idataair.AsyncTask.TpCutFileTask;
import com.pritatec.idataair.AsyncTask.UnZipTask;
import com.pritatec.idataair.AsyncTask.UploadFileTask;
import com.pritatec.idataair.AsyncTask.ZipTask;
import com.pritatec.idataair.bean.FileOder;
import com.pritatec.idataair.bean.FileOderByDate;
import com.pritatec.idataair.bean.FileOderByName;
import com.pritatec.idataair.bean.FileOderBySize;
import com.pritatec.idataair.bean.FileOderByType;
import com.pritatec.idataair.bean.MyFile;
import com.pritatec.idataair.constant.MyConstants;
import com.pritatec.idataair.imgutils.ImageLoader2;
import com.pritatec.idataair.service.PlayerService;
import com.pritatec.idataair.utils.FileSizeUtil;
import com.pritatec.idataair.utils.FileTypeUtils;
import com.pritatec.idataair.utils.FileUtils;
import com.pritatec.idataair.utils.IDataSharedUtil;
import com.pritatec.idataair.utils.ImageColorUtils;
import com.pritatec.idataair.utils.StorageList;
import com.pritatec.idataair.view.TitleViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.squareup.picasso.Picasso;

import de.ralrenor.sardine.DavResource;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class FileListActivity extends AbActivity implements OnClickListener{

	/**
	 * Labels of the title bar's left and middle views. titileBarLoad rewrites them on each WebDAV
	 * load. For local folders they keep the values set in initTitleBar.
	 */
	private CharSequence leftStr;
	private CharSequence midStr;
	/**
	 * Name of the folder on screen, set by titileBarLoad and passed as the "leftText" extra to the
	 * gallery and music screens.
	 */
	private CharSequence updateMidStr;
	/**
	 * Tint read from text_color_file. imageAddColor applies it to active bottom-bar icons, and it
	 * is passed as the "color" extra to the gallery and music screens.
	 */
	private int color;
	private ListView listView;
	private MyAdapter myAdapter;
	/**
	 * Rows of the folder on screen, folders before files. Each loadData run replaces it with a new
	 * list, while MyAdapter keeps the list it was built with.
	 */
	private ArrayList<MyFile> fileList;
	/**
	 * Folders and files of the last listing, sorted separately so that folders come before files
	 * when they are joined into fileList.
	 */
	ArrayList<MyFile> dirList;
	ArrayList<MyFile> notdirList;
	/**
	 * Raw WebDAV listing of the last load. loadData skips element 0, and titileBarLoad reads
	 * element 0 as the listed folder itself.
	 */
	List<DavResource> listResource;
	private EditText etSearch; 
	private ImageView ivDeleteText; 
	/**
	 * Search filter. When it is not empty, loadData keeps only files whose names contain it and
	 * leaves folders out.
	 */
	private String searchStr = "";
	/**
	 * Selection handed over by the launching screen through the stored "select_Map" object. Picker
	 * screens mark these items, refuse to open folders among them, and run the picker action on
	 * them.
	 */
	private HashMap<String, MyFile> useFileArray;
	/**
	 * Current selection keyed by MyFile id. It is replaced by a new empty map whenever selection
	 * mode ends or the view moves to the parent folder.
	 */
	public HashMap<String, MyFile> selectMap;
	private SimpleDateFormat sdf;
	/**
	 * Screen mode from the "type" extra. 0 browses. 1 to 3 act as a destination picker whose right
	 * title button runs a transfer into currentUrl.
	 */
	private int type;
	/**
	 * 0 for a local file system path. 1 for a WebDAV path, which is appended to
	 * MyConstants.DISK_URL before any server call.
	 */
	private int urlType;
	/**
	 * Root folder of this screen. Going back while currentUrl equals it closes the activity.
	 */
	private String parentUrl;
	/**
	 * Folder on screen. LoadFileDirTask sets it at the start of its background step, before the
	 * listing is read.
	 */
	private String currentUrl;
	/**
	 * urlType of the screen that opened this picker. Together with urlType it decides which
	 * transfer task the right title button runs.
	 */
	private int fromType;
	/**
	 * Built in onCreate on the main thread, so worker threads can post toasts to it with what == 1
	 * and an "outStr" string.
	 */
	private MyHandler myHandler;
	LinearLayout play_music_layout;
	RelativeLayout play_music_icon_layout;
	RelativeLayout play_name_layout;
	TextView play_name;
	RelativeLayout close_Btn_layout;
	private PlayerReceiver playerReceiver;
	private RelativeLayout searchLayout;
	
	/**
	 * Colour selector resource for title text, passed on to the gallery and music screens as the
	 * "textColor" extra.
	 */
	private int text_color_drawable;
	
	/**
	 * Reads the mode extras first, because initTitleBar, init and initBottomBar all branch on type
	 * and urlType. init ends by queueing the listing of parentUrl, and initBottomBar then installs
	 * the normal bottom bar.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置布局内容
		setAbContentView(R.layout.activity_filelist);
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		mImageLoader = ImageLoader2.getInstance(1, ImageLoader2.Type.LIFO); 
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		urlType = intent.getIntExtra("urlType", 0);
		parentUrl = intent.getStringExtra("parentUrl");
		fromType = intent.getIntExtra("fromType", 0);
		// Unchecked cast of the stored selection. In a picker it must hold the items chosen in the
		// launching screen, because row clicks and getView look ids up in it.
		useFileArray = (HashMap<String, MyFile>) IDataSharedUtil.readObject(this, "select_Map");
		currentUrl = parentUrl;
		// WebDAV screens add themselves to the application's listActivity list, and onDestroy
		// removes them again.
		if(urlType == 1){
			SelfDefineApplication.getInstance().listActivity.add(this);
		}
		//设置颜色
		color = this.getResources().getColor(R.color.text_color_file);
		//初始化先关组件数据
		myHandler = new MyHandler();
		
		//设置标题栏
		initTitleBar();
		//加载listView列表
		init();
		//底部加载
		initBottomBar();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(urlType == 1){
			SelfDefineApplication.getInstance().listActivity.remove(this);
		}
		// Pairs with the registerReceiver call in init. onCreate always runs init, so the receiver
		// is registered by the time this runs.
		unregisterReceiver(playerReceiver);
	}

	//底部栏对象
	private AbBottomBar mAbBottomBar = null;
	/**
	 * Title bar view built in initTitleBar. Its own tag is the select-all toggle: 0 means nothing
	 * forced, 1 means all selected.
	 */
	View titleView =null;
	/**
	 * True while selection mode is on. getView, select and loadBottom read it to show the
	 * checkboxes and the selection bottom bar.
	 */
	public boolean hasSelect=false;
	/**
	 * Target state for MyAdapter.selectAll: true checks and adds every row, false clears them.
	 */
	private boolean selectAll;
	
	/**
	 * 选择按钮点击 
	 */
	private void selectBtnClick(int selectState){
		// Switches selection mode based on the right title button's tag: 0 enters it, any other
		// value leaves it, and the tag is flipped so the next press does the opposite. Entering
		// ends with loadBottom(false), which builds a selection bar with plain icons and no
		// listeners until a row is picked. Leaving ends with the normal sort and new-folder bar.
		View rightLayout = titleView.findViewById(R.id.title_right_layout);
		
		//改为选择
		if(selectState == 0){
			hasSelect = true;
			int selectCount=selectMap.size();
			int totalCount =myAdapter.getCount();
			// Shows the count as selected/total, for example "0/12" right after entering selection
			// mode on a folder of 12 rows.
			TitleViewUtils.getinstances().updateMidView(titleView, selectCount+"/"+totalCount);
			TitleViewUtils.getinstances().updateLeftView(titleView, false, getString(R.string.quanxuan));
			TextView textView=(TextView) rightLayout.findViewById(R.id.title_right_text);
			textView.setText(R.string.quxiao);  
			rightLayout.setTag(1);
		}else{
			//取消选择
			hasSelect = false;
			TitleViewUtils.getinstances().updateMidView(titleView, midStr);
			TextView textView=(TextView) rightLayout.findViewById(R.id.title_right_text);
			textView.setText(R.string.select);  
			// Puts the folder labels back in the title in place of the count.
			titileBarLoad(currentUrl);
			rightLayout.setTag(0);
			// The new empty map and selectAll = false make the next selectAll call uncheck every
			// recorded checkbox. Its removals then act on the new map, which is already empty.
			selectMap = new HashMap<String, MyFile>();
			selectAll = false;
			myAdapter.selectAll();
		}
		// Shows or hides every checkbox the adapter has handed out, according to hasSelect.
		myAdapter.select();
		loadBottom(false);
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		// Builds one title bar per type with TitleViewUtils.initTitle. The first listener handles
		// the left view and the second the right view. Types 1 to 3 call setResult(RESULT_OK) up
		// front, so the launching screen reloads in onActivityResult however the picker ends.
		AbTitleBar titleBar = this.getTitleBar();
        titleBar.removeAllViews();
		//标题栏
        switch (type) {
		case 0:
			
			text_color_drawable = R.drawable.text_color_selector_file;
			
			// The left label names the storage: internal for local paths, external for WebDAV.
			if(urlType==0){
				leftStr = getText(R.string.internal_storage);
			}
			else{
				leftStr = getText(R.string.external_torage);
			}
		
			midStr = getText(R.string.allFile);
			
			titleView = TitleViewUtils.getinstances().initTitle(this.getApplication(), "〈", leftStr, midStr, getText(R.string.select), text_color_drawable, new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The left view's tag decides the action: 0 navigates up, any other value
					// toggles select-all.
					int resultState = (Integer) arg0.getTag();
					if(resultState == 0){
						// At the root the screen closes. Elsewhere the selection is dropped before
						// moving to the parent folder.
						if(currentUrl.equals(parentUrl)){
							finish();
						}else{
							selectMap = new HashMap<String, MyFile>();
							if(urlType == 1){
								// WebDAV folder paths end with a slash, so two cuts are needed.
								// "/webdav/music/pop/" gives "/webdav/music/pop", then
								// "/webdav/music", and the slash is added back to give
								// "/webdav/music/".
								String path = currentUrl.substring(0, currentUrl.lastIndexOf("/"));
								String path2 = path.substring(0, path.lastIndexOf("/"));
								 if(!"".equals(path2)){
									 path2 += "/";
								 }
								loadListView(path2);
							}else{
								File file = new File(currentUrl);
								// Local paths move up with File.getParentFile.
								loadListView(file.getParentFile().getAbsolutePath());
							}
						}
					}else{
						// The titleView tag tracks the toggle. From 0, every row is selected and
						// the left label becomes fanxuan. From 1, all rows are cleared and the
						// label returns to quanxuan.
						if((Integer) titleView.getTag() == 0){
							selectAll = true;
							titleView.setTag(1);
							TitleViewUtils.getinstances().updateLeftView(titleView, false, getString(R.string.fanxuan));
						}
						else{
							selectAll = false;
							titleView.setTag(0);
							TitleViewUtils.getinstances().updateLeftView(titleView, false, getString(R.string.quanxuan));
						}
						myAdapter.selectAll();
						int selectCount=selectMap.size();
						int totalCount =myAdapter.getCount();
						// Only browse mode refreshes the selected/total count after a select-all
						// toggle.
						TitleViewUtils.getinstances().updateMidView(titleView, selectCount+"/"+totalCount);
					}
				}
			}, new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					int selectStates = (Integer) arg0.getTag();
					// Passes the current tag, 0 or 1, so one button both enters and leaves
					// selection mode.
					selectBtnClick(selectStates);
				}
			});
			// Starts the select-all toggle in its cleared state.
			titleView.setTag(0);
			break;
			
		case 1:
			
			setResult(RESULT_OK);
			
			text_color_drawable = R.drawable.text_color_selector_file;
			
			leftStr = getText(R.string.quxiao);
		
			midStr = getText(R.string.allFile);
			
			// The right title button runs the move into currentUrl.
			titleView = TitleViewUtils.getinstances().initTitle(this.getApplication(), "〈", leftStr, midStr, getText(R.string.move_to_here), text_color_drawable, new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					int resultState = (Integer) arg0.getTag();
					if(resultState == 0){
						if(currentUrl.equals(parentUrl)){
							finish();
						}else{
							selectMap = new HashMap<String, MyFile>();
							if(urlType == 1){
								String path = currentUrl.substring(0, currentUrl.lastIndexOf("/"));
								String path2 = path.substring(0, path.lastIndexOf("/"));
								 if(!"".equals(path2)){
									 path2 += "/";
								 }
								loadListView(path2);
							}else{
								File file = new File(currentUrl);
								loadListView(file.getParentFile().getAbsolutePath());
							}
						}
					}else{
						if((Integer) titleView.getTag() == 0){
							selectAll = true;
							titleView.setTag(1);
							TitleViewUtils.getinstances().updateLeftView(titleView, false, getString(R.string.fanxuan));
						}
						else{
							selectAll = false;
							titleView.setTag(0);
							TitleViewUtils.getinstances().updateLeftView(titleView, false, getString(R.string.quanxuan));
						}
						myAdapter.selectAll();
					}
				}
			}, new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					// The destination kind (urlType) and source kind (fromType) choose the task.
					// Local to WebDAV uploads. WebDAV to WebDAV copies on the server. Local to
					// local uses TpCutFileTask. WebDAV to local downloads. The move passes true
					// where the copy picker passes false to the same task classes. Each task
					// closes the picker when it finishes.
					if(urlType == 1){
						if(fromType == 0){
							new UploadFileTask(FileListActivity.this, useFileArray, currentUrl, true, new AsyncTaskCallback(){
								@Override
								public void LastCallback() {
									FileListActivity.this.finish();
								}
							}).execute();
						}else{
							new AirCopyFileTask(FileListActivity.this, useFileArray, currentUrl, true, new AsyncTaskCallback(){
								@Override
								public void LastCallback() {
									FileListActivity.this.finish();
								}
							}).execute();
						}
					}else{
						if(fromType == 0){
							new TpCutFileTask(FileListActivity.this, useFileArray, currentUrl, 0, new AsyncTaskCallback(){
								@Override
								public void LastCallback() {
									FileListActivity.this.finish();
								}
							}).execute();
						}else{
							new DownloadFileTask(FileListActivity.this, useFileArray, currentUrl, true, false, new AsyncTaskCallback(){
								@Override
								public void LastCallback() {
									FileListActivity.this.finish();
								}
							}).execute();
						}
					}
				}
			});
			titleView.setTag(0);
			break;

		case 2:
			
			setResult(RESULT_OK);
			
			text_color_drawable = R.drawable.text_color_selector_file;

			leftStr = getText(R.string.quxiao);
		
			midStr = getText(R.string.allFile);
			
			// The right title button runs the copy into currentUrl.
			titleView = TitleViewUtils.getinstances().initTitle(this.getApplication(), "〈", leftStr, midStr, getText(R.string.copy_to_here), text_color_drawable, new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					int resultState = (Integer) arg0.getTag();
					if(resultState == 0){
						if(currentUrl.equals(parentUrl)){
							finish();
						}else{
							selectMap = new HashMap<String, MyFile>();
							if(urlType == 1){
								String path = currentUrl.substring(0, currentUrl.lastIndexOf("/"));
								String path2 = path.substring(0, path.lastIndexOf("/"));
								 if(!"".equals(path2)){
									 path2 += "/";
								 }
								loadListView(path2);
							}else{
								File file = new File(currentUrl);
								loadListView(file.getParentFile().getAbsolutePath());
							}
						}
					}else{
						if((Integer) titleView.getTag() == 0){
							selectAll = true;
							titleView.setTag(1);
							TitleViewUtils.getinstances().updateLeftView(titleView, false, getString(R.string.fanxuan));
						}
						else{
							selectAll = false;
							titleView.setTag(0);
							TitleViewUtils.getinstances().updateLeftView(titleView, false, getString(R.string.quanxuan));
						}
						myAdapter.selectAll();
					}
				}
			}, new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					// Same routing as the move picker, except the shared tasks get false and
					// local-to-local copying uses CopyFileTask with urlType.
					if(urlType == 1){
						if(fromType == 0){
							new UploadFileTask(FileListActivity.this, useFileArray, currentUrl, false, new AsyncTaskCallback(){
								@Override
								public void LastCallback() {
									FileListActivity.this.finish();
								}
							}).execute();
						}else{
							new AirCopyFileTask(FileListActivity.this, useFileArray, currentUrl, false, new AsyncTaskCallback(){
								@Override
								public void LastCallback() {
									FileListActivity.this.finish();
								}
							}).execute();
						}
					}else{
						if(fromType == 0){
							new CopyFileTask(FileListActivity.this, useFileArray, currentUrl, urlType, new AsyncTaskCallback(){
								@Override
								public void LastCallback() {
									FileListActivity.this.finish();
								}
							}).execute();
						}else{
							new DownloadFileTask(FileListActivity.this, useFileArray, currentUrl, false, false, new AsyncTaskCallback(){
								@Override
								public void LastCallback() {
									FileListActivity.this.finish();
								}
							}).execute();
						}
					}
				}
			});
			titleView.setTag(0);
			break;
		case 3:
			
			setResult(RESULT_OK);
			
			text_color_drawable = R.drawable.text_color_selector_file;
			
			leftStr = getText(R.string.quxiao);
		
			midStr = getText(R.string.allFile);
			
			// The right title button runs the import into currentUrl.
			titleView = TitleViewUtils.getinstances().initTitle(this.getApplication(), "〈", leftStr, midStr, getText(R.string.import_to_here), text_color_drawable, new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					int resultState = (Integer) arg0.getTag();
					if(resultState == 0){
						if(currentUrl.equals(parentUrl)){
							finish();
						}else{
							selectMap = new HashMap<String, MyFile>();
							if(urlType == 1){
								String path = currentUrl.substring(0, currentUrl.lastIndexOf("/"));
								String path2 = path.substring(0, path.lastIndexOf("/"));
								 if(!"".equals(path2)){
									 path2 += "/";
								 }
								loadListView(path2);
							}else{
								File file = new File(currentUrl);
								loadListView(file.getParentFile().getAbsolutePath());
							}
						}
					}else{
						if((Integer) titleView.getTag() == 0){
							selectAll = true;
							titleView.setTag(1);
							TitleViewUtils.getinstances().updateLeftView(titleView, false, getString(R.string.fanxuan));
						}
						else{
							selectAll = false;
							titleView.setTag(0);
							TitleViewUtils.getinstances().updateLeftView(titleView, false, getString(R.string.quanxuan));
						}
						myAdapter.selectAll();
					}
				}
			}, new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					// The import picker ignores urlType and fromType and always uploads
					// useFileArray to currentUrl.
					new UploadFileTask(FileListActivity.this, useFileArray, currentUrl, false, new AsyncTaskCallback(){
						@Override
						public void LastCallback() {
							FileListActivity.this.finish();
						}
					}).execute();
				}
			});
			titleView.setTag(0);
			break;
		default:
			break;
		}
        	
		// Adds the finished title view at full width to the cleared title bar.
		titleBar.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * 图片转色
	 */
	private Bitmap imageAddColor(int imgId, boolean addColor){
		// Decodes the drawable resource. When addColor is true, it recolours the image with color
		// through ImageColorUtils.getAlphaBitmap; when false, it returns the plain icon.
		// loadBottom uses the two forms to show enabled and idle actions.
		Bitmap addBitmap = null;
		if(addColor){
			Bitmap myImage = BitmapFactory.decodeResource(getResources(), imgId);
			addBitmap = ImageColorUtils.getAlphaBitmap(myImage, color);
		}else{
			addBitmap = BitmapFactory.decodeResource(getResources(), imgId);
		}
			
		return addBitmap;
	}
	
	/**
	 * 加载底部导航栏
	 */
	private void loadBottom(boolean addColor){
		// Replaces the bottom bar's view on every call. In selection mode it shows five actions,
		// whose icons are tinted and listeners attached only when addColor is true; row clicks and
		// selectAll pass true exactly when selectMap is not empty. Outside selection mode it shows
		// the sort and new-folder buttons, always tinted and wired, and rebuilds the sort popup.
		if(hasSelect){
			View bootomView = mInflater.inflate(R.layout.bottom_bar_selected2, null);
			//转到
			ImageButton tab2 = (ImageButton) bootomView.findViewById(R.id.tab_2);
			tab2.setImageBitmap(imageAddColor(R.drawable.openin_icon, addColor));
			//复制
			ImageButton tab3 = (ImageButton) bootomView.findViewById(R.id.tab_3);
			tab3.setImageBitmap(imageAddColor(R.drawable.fz_icon, addColor));
			//分享
			ImageButton tab4 = (ImageButton) bootomView.findViewById(R.id.tab_4);
			tab4.setImageBitmap(imageAddColor(R.drawable.share_icon, addColor));
			//压缩
			ImageButton tab5 = (ImageButton) bootomView.findViewById(R.id.tab_5);
			tab5.setImageBitmap(imageAddColor(R.drawable.ys_icon, addColor));
			//删除
			ImageButton tab6 = (ImageButton) bootomView.findViewById(R.id.tab_6);
			tab6.setImageBitmap(imageAddColor(R.drawable.sc_icon, addColor));
			
			// With nothing selected, the tabs stay plain icons with no click handling.
			if(addColor){
				//转到
				tab2.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						
						// Builds the destination list: one entry per storage path, then a WebDAV
						// entry when the application's mac is set.
						StorageList storageList = new StorageList(FileListActivity.this);
						List<String> pathsList = storageList.getSdCardArray();
						String mac = SelfDefineApplication.getInstance().mac;
						String[] dialogList = null;
						if(mac!=null){
							// With two or more paths the labels run phone, sd_card, sd_card1,
							// sd_card2 and so on. For three paths the entries are phone, sd_card
							// and sd_card1, with the WebDAV entry at index 3.
							if(pathsList.size() > 1){
								dialogList = new String[pathsList.size() + 1];
								for(int i = 0; i < pathsList.size(); i++){
									if(i == 0){
										dialogList[i] = getString(R.string.phone)+"("+getString(R.string.available)+"："+ FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i))))+")";
									}else if(i == 1){
										dialogList[i] = getString(R.string.sd_card)+"("+getString(R.string.available)+"："+ FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i))))+")";
									}else{
										dialogList[i] = getString(R.string.sd_card)+(i-1)+"("+getString(R.string.available)+"："+ FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i))))+")";
									}
								}
								dialogList[pathsList.size()] = getString(R.string.external_torage)+"("+getString(R.string.available)+"："+ FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength)+")";
							}else{
								// With one path or none, a fixed internal storage entry sized by
								// the no-argument FileSizeUtil call is followed by the WebDAV
								// entry. With one path, position 0 maps to that path and position
								// 1 to WebDAV.
								dialogList = new String[]{getString(R.string.internal_storage)+"("+getString(R.string.available)+"："+ FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize())+")",
										getString(R.string.external_torage)+"("+getString(R.string.available)+"："+ FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength) +")"};
							}
						}else{
							// Without mac, only the local paths are offered.
							dialogList = new String[pathsList.size()];
							for(int i = 0; i < pathsList.size(); i++){
								if(i == 0){
									dialogList[i] = getString(R.string.phone)+"("+getString(R.string.available)+"："+ FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i))))+")";
								}else if(i == 1){
									dialogList[i] = getString(R.string.sd_card)+"("+getString(R.string.available)+"："+ FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i))))+")";
								}else{
									dialogList[i] = getString(R.string.sd_card)+(i-1)+"("+getString(R.string.available)+"："+ FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i))))+")";
								}
							}
						}
						
						View operationView = LayoutInflater.from(FileListActivity.this).inflate(R.layout.dialog_button_listview, null);
						AbDialogUtil.showDialog(operationView, R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
							}
						});
						((TextView)operationView.findViewById(R.id.title)).setText(R.string.move_to);
						
						ListView listView = (ListView)operationView.findViewById(R.id.list);
						ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(FileListActivity.this,R.layout.dialog_list_item_1,dialogList);
						listView.setAdapter(listAdapter);
						listView.setOnItemClickListener(new OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								AbDialogUtil.removeDialog(FileListActivity.this);
								
								Intent intent = new Intent();
								intent.setClass(FileListActivity.this, FileListActivity.class);
								intent.putExtra("type", 1);
								intent.putExtra("fromType", urlType);
								// Positions past the local paths pick WebDAV, and the picker opens
								// at "/webdav/" with urlType 1. Otherwise it opens at the chosen
								// storage path. fromType carries this screen's urlType so the
								// picker can choose its task.
								intent.putExtra("urlType", position >= pathsList.size() ? 1:0);
								intent.putExtra("parentUrl", position >= pathsList.size() ? "/webdav/":pathsList.get(position));
								// The selection is stored under "select_Map" for the picker's
								// onCreate to read. This has to happen before selectBtnClick(1)
								// swaps selectMap for an empty map.
								IDataSharedUtil.saveObject(getApplicationContext(), "select_Map", selectMap);
								// Started for a result, so onActivityResult reloads this folder
								// when the picker returns RESULT_OK.
								FileListActivity.this.startActivityForResult(intent, 0);
								selectBtnClick(1);
							}
						});
					}
				});
				
				//复制
				tab3.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						
						// Same destination list as the move action. Only the dialog title and the
						// picker type 2 differ.
						StorageList storageList = new StorageList(FileListActivity.this);
						List<String> pathsList = storageList.getSdCardArray();
						
						String mac = SelfDefineApplication.getInstance().mac;
						String[] dialogList = null;
						if(mac!=null){
							if(pathsList.size() > 1){
								dialogList = new String[pathsList.size() + 1];
								for(int i = 0; i < pathsList.size(); i++){
									if(i == 0){
										dialogList[i] = getString(R.string.phone)+"("+getString(R.string.available)+"："+ FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i))))+")";
									}else if(i == 1){
										dialogList[i] = getString(R.string.sd_card)+"("+getString(R.string.available)+"："+ FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i))))+")";
									}else{
										dialogList[i] = getString(R.string.sd_card)+(i-1)+"("+getString(R.string.available)+"："+ FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i))))+")";
									}
								}
								dialogList[pathsList.size()] = getString(R.string.external_torage)+"("+getString(R.string.available)+"："+ FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength)+")";
							}else{
								dialogList = new String[]{getString(R.string.internal_storage)+"("+getString(R.string.available)+"："+ FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize())+")",
										getString(R.string.external_torage)+"("+getString(R.string.available)+"："+ FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength) +")"};
							}
						}else{
							dialogList = new String[pathsList.size()];
							for(int i = 0; i < pathsList.size(); i++){
								if(i == 0){
									dialogList[i] = getString(R.string.phone)+"("+getString(R.string.available)+"："+ FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i))))+")";
								}else if(i == 1){
									dialogList[i] = getString(R.string.sd_card)+"("+getString(R.string.available)+"："+ FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i))))+")";
								}else{
									dialogList[i] = getString(R.string.sd_card)+(i-1)+"("+getString(R.string.available)+"："+ FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i))))+")";
								}
							}
						}
						
						View operationView = LayoutInflater.from(FileListActivity.this).inflate(R.layout.dialog_button_listview, null);
						AbDialogUtil.showDialog(operationView, R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
							}
						});
						((TextView)operationView.findViewById(R.id.title)).setText(R.string.copy_to);
						
						ListView listView = (ListView)operationView.findViewById(R.id.list);
						ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(FileListActivity.this,R.layout.dialog_list_item_1,dialogList);
						listView.setAdapter(listAdapter);
						listView.setOnItemClickListener(new OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								AbDialogUtil.removeDialog(FileListActivity.this);
								
								Intent intent = new Intent();
								intent.setClass(FileListActivity.this, FileListActivity.class);
								intent.putExtra("type", 2);
								intent.putExtra("fromType", urlType);
								intent.putExtra("urlType", position >= pathsList.size() ? 1:0);
								intent.putExtra("parentUrl", position >= pathsList.size() ? "/webdav/":pathsList.get(position));
								IDataSharedUtil.saveObject(getApplicationContext(), "select_Map", selectMap);
								FileListActivity.this.startActivityForResult(intent, 0);
								selectBtnClick(1);
							}
						});
					}
				});
				
				//分享
				tab4.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// WebDAV items are downloaded before sharing, because the share intent
						// carries file URIs.
						if(urlType == 1){
							final AbLoadDialogFragment mDialogFragment = AbDialogUtil.showLoadDialog(FileListActivity.this, R.drawable.ic_load, "Loading...");
							mDialogFragment.setAbDialogOnLoadListener(new AbDialogOnLoadListener() {
								@Override
								public void onLoad() {
									// Share cache under the external cache dir. The .nomedia file
									// is added only when the folder is first created.
									String cacheUrl = getExternalCacheDir().getAbsolutePath()+"/iDataAir/";
									File file = new File(cacheUrl);
									if(!file.exists()){
										file.mkdirs();
										File nofile = new File(cacheUrl+File.separator+".nomedia");
										try {
											nofile.createNewFile();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
									// Downloads the whole selection into the cache, then shares
									// the cached copies from the task's callback once the
									// downloads finish.
									new DownloadFileCacheTask(FileListActivity.this, selectMap, cacheUrl, new AsyncTaskCallback(){
										@Override
										public void LastCallback() {
											mDialogFragment.dismiss();
											
											String title = getString(R.string.share);
											String mimeType = null;
											ArrayList<Uri> uriList = new ArrayList<Uri>();
											Uri uri = null;
											// Builds one URI per selected item. mimeType ends up
											// as the type of the last key iterated, and that is
											// the value shareFile receives.
											for(String  key :selectMap.keySet())
										 	{  
												File file = new File(cacheUrl + selectMap.get(key).getName());
												mimeType = FileUtils.getMIMEType(file.getAbsolutePath());
												uri = Uri.fromFile(file);
									     		uriList.add(uri);
										 	} 
											FileUtils.shareFile(FileListActivity.this, uriList, mimeType, title);
											// After sharing, selection mode ends and the folder is
											// reloaded.
											selectBtnClick(1);
											loadListView(currentUrl);
											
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

						}else{
							//手机
							String mimeType = null;
							String title = getString(R.string.share);
							ArrayList<Uri> uriList = new ArrayList<Uri>();
							Uri uri = null;
							for(String  key :selectMap.keySet())
						 	{  
								mimeType = FileUtils.getMIMEType(selectMap.get(key).getUrl());
						 		uri = Uri.fromFile(new File(selectMap.get(key).getUrl()));
						 		uriList.add(uri);
						 	} 
							FileUtils.shareFile(FileListActivity.this, uriList, mimeType, title);
							selectBtnClick(1);
							loadListView(currentUrl);
						}
						
					}
				});
				//压缩
				tab5.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Asks for an archive name. An empty name closes the dialog and does
						// nothing.
						View zipNameView = mInflater.inflate(R.layout.dialog_text_button, null);
						AbDialogUtil.showDialog(zipNameView, R.animator.fragment_top_enter,
								R.animator.fragment_top_exit,
								R.animator.fragment_pop_top_enter,
								R.animator.fragment_pop_top_exit);
						
						final Button leftBtn = (Button) zipNameView.findViewById(R.id.left_btn);
						final Button rightBtn = (Button) zipNameView.findViewById(R.id.right_btn);
						((TextView)zipNameView.findViewById(R.id.title_choices)).setText(R.string.ysFileName);
						final EditText editText = (EditText) zipNameView.findViewById(R.id.folder_name);
						rightBtn.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								AbDialogUtil.removeDialog(FileListActivity.this);
								Editable editable = editText.getEditableText();
								if(editable != null && !"".equals(editable.toString())){
									if(urlType == 1){
										// Server checks block, so the WebDAV path runs on a worker
										// thread and reports back through myHandler.
										new Thread(){
											public void run() {
												try {
													String zip = getString(R.string.zip);
													// Archives go into a folder named by the zip string
													// under /webdav/, created on first use, not into the
													// folder on screen.
													String zipFolder = FileInfoUtils.encodeUri(MyConstants.DISK_URL+"/webdav/"+zip+"/");
													if(!AirApiManager.getInstance().exists(zipFolder)){
														AirApiManager.getInstance().createDirectory(zipFolder);
													}
													String zipName = FileInfoUtils.encodeUri(MyConstants.DISK_URL+"/webdav/"+zip+"/"+editable.toString()+".zip");
													// An existing archive with that name stops the
													// operation with a toast.
													if(AirApiManager.getInstance().exists(zipName)){
														Message msg = new Message();
														msg.what = 1;
														Bundle bundle = new Bundle();
														bundle.putString("outStr", getString(R.string.createfileexists));
														msg.setData(bundle);
														myHandler.sendMessage(msg);
													}else{
														//缓存路径
														final File cacheUrl = new File(getExternalCacheDir().getAbsolutePath()+"/iDataAir/"+zip);
														if(!cacheUrl.exists()){
															FileUtils.createDir(getExternalCacheDir().getAbsolutePath() +"/iDataAir/", zip);
														}else{
															File fileArray[] = cacheUrl.listFiles();
															for (int i = 0; i < fileArray.length; i++) {
																FileUtils.DeleteFolder(fileArray[i].getAbsolutePath());
															}
														}
														// Runs a chain of tasks, each started from the
														// previous callback. It downloads the selection into
														// the staging folder, zips its top-level entries
														// into <name>.zip there, and uploads that archive to
														// /webdav/<zip>/. It then empties the staging
														// folder, leaves selection mode and reloads.
														new DownloadFileTask(FileListActivity.this, selectMap, cacheUrl.getAbsolutePath(), false, false, new AsyncTaskCallback(){
															@Override
															public void LastCallback() {
																File fzip = new File(cacheUrl.getAbsoluteFile() + File.separator+editable.toString()+".zip");
																File ffolder = new File(cacheUrl.getAbsolutePath());
																// The listing is taken before the archive file
																// exists, so the archive is not added to itself.
																File fileArray[] = ffolder.listFiles();
																HashMap<String, MyFile> fileArrayList = new HashMap<String, MyFile>();
																for (int i = 0; i < fileArray.length; i++) {
													                   	MyFile mf = new MyFile();
													                   	mf.setDirectory(fileArray[i].isDirectory());
													                   	mf.setId(fileArray[i].getAbsolutePath());
													                   	mf.setModefiedTime(fileArray[i].lastModified());
													                   	mf.setName(fileArray[i].getName());
													                   	mf.setSize(fileArray[i].length());
													                   	mf.setType("0");
													                   	mf.setUrl(fileArray[i].getAbsolutePath());
													                   	fileArrayList.put(mf.getId(), mf);
												                   	}
																new ZipTask(FileListActivity.this, fileArrayList, fzip, 1, new AsyncTaskCallback(){
																	@Override
																	public void LastCallback() {
																		HashMap<String, MyFile> hashMap = new HashMap<String, MyFile>();
															        	MyFile mf = new MyFile();
															        	mf.setDirectory(false);
															        	mf.setId(fzip.getAbsolutePath());
															        	mf.setModefiedTime(fzip.lastModified());
															        	mf.setName(fzip.getName());
															        	mf.setSize(fzip.length());
															        	mf.setType("0");
															        	mf.setUrl(fzip.getAbsolutePath());
															        	hashMap.put(mf.getId(), mf);
																		new UploadFileTask(FileListActivity.this, hashMap, 
																				"/webdav/"+zip+File.separator, false, new AsyncTaskCallback(){
																					@Override
																					public void LastCallback() {
																						File fileArray[] = cacheUrl.listFiles();
																						for (int i = 0; i < fileArray.length; i++) {
																							FileUtils.DeleteFolder(fileArray[i].getAbsolutePath());
																						}
																						selectBtnClick(1);
																						loadListView(currentUrl);
																					}
																		}).execute();
																	}
																}).execute();
																
															}
														}).execute();
													}
												} catch (Exception e) {
													// On any failure, the error toast is posted and the
													// selection and list reset run on the main thread,
													// because selectBtnClick changes views.
													Message msg = new Message();
													msg.what = 1;
													Bundle bundle = new Bundle();
													bundle.putString("outStr", getString(R.string.cz_error));
													msg.setData(bundle);
													myHandler.sendMessage(msg);
													runOnUiThread(new Runnable() {
														public void run() {
															selectBtnClick(1);
															loadListView(currentUrl);
														}
													});
													e.printStackTrace();
												}
											}
										}.start();
									}else{
										// Local archives go into a zip-named folder under
										// parentUrl, the root of this screen, whatever folder is
										// on screen.
										String zip = getString(R.string.zip);
										FileUtils.createDir(parentUrl, zip);
										File zipFile = new File(parentUrl+File.separator+zip+File.separator+editable.toString()+".zip");
										// An existing archive stops the operation before ZipTask
										// starts.
										if(zipFile.exists()){
											AbToastUtil.showToast(FileListActivity.this, R.string.createfileexists);
											return;
										}
										new ZipTask(FileListActivity.this, selectMap, zipFile, urlType, new AsyncTaskCallback(){
											@Override
											public void LastCallback() {
												selectBtnClick(1);
												loadListView(currentUrl);
											}
										}).execute();
									}
								}
							}
						});
						
						leftBtn.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								AbDialogUtil.removeDialog(FileListActivity.this);
							}
						});
					}
				});
				
				//删除
				tab6.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Asks for confirmation. DeleteFileTask gets true as its flag when this
						// screen lists WebDAV.
						AbDialogUtil.showAlertDialog(FileListActivity.this, getString(R.string.delete), getString(R.string.sfshanchu)+"？",new AbDialogOnClickListener(){

							@Override
							public void onPositiveClick() {
								new DeleteFileTask(FileListActivity.this, selectMap, urlType==1, new AsyncTaskCallback(){
									@Override
									public void LastCallback() {
										// After deleting, selection mode ends and the folder is
										// reloaded.
										selectBtnClick(1);
										loadListView(currentUrl);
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

			mAbBottomBar.setBottomView(bootomView);
		}else{
			View bootomView = mInflater.inflate(R.layout.bottom_bar_normal2, null);
			//排序
			ImageButton sortBtn = (ImageButton) bootomView.findViewById(R.id.sortBtn);
			sortBtn.setImageBitmap(imageAddColor(R.drawable.sort, true));
			//新建
			ImageButton addBtn = (ImageButton) bootomView.findViewById(R.id.addBtn);
			addBtn.setImageBitmap(imageAddColor(R.drawable.xj_icon2x, true));

			addBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// Asks for a folder name. An empty name does nothing.
					View addFolderView = mInflater.inflate(R.layout.dialog_text_button, null);
					AbDialogUtil.showDialog(addFolderView, R.animator.fragment_top_enter,
							R.animator.fragment_top_exit,
							R.animator.fragment_pop_top_enter,
							R.animator.fragment_pop_top_exit);

					final Button leftBtn = (Button) addFolderView.findViewById(R.id.left_btn);
					final Button rightBtn = (Button) addFolderView.findViewById(R.id.right_btn);
					((TextView)addFolderView.findViewById(R.id.title_choices)).setText(R.string.newFileName);
					final EditText editText = (EditText) addFolderView.findViewById(R.id.folder_name);
					rightBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							AbDialogUtil.removeDialog(FileListActivity.this);
							Editable editable = editText.getEditableText();
							if(editable != null && !"".equals(editable.toString())){
								if(urlType == 1){
									new Thread(){
										public void run() {
											try {
												// The new folder's URL is DISK_URL plus currentUrl
												// plus the name, encoded by FileInfoUtils.encodeUri.
												String folderUrl = FileInfoUtils.encodeUri(MyConstants.DISK_URL+currentUrl+"/"+editable.toString());
												if(AirApiManager.getInstance().exists(folderUrl)){
													Message msg = new Message();
													msg.what = 1;
													Bundle bundle = new Bundle();
													bundle.putString("outStr", getString(R.string.createfolderexists));
													msg.setData(bundle);
													myHandler.sendMessage(msg);
												}else{
													// loadListView is called from this worker thread
													// right after the folder is created, before the
													// success toast is posted.
													AirApiManager.getInstance().createDirectory(folderUrl);
													loadListView(currentUrl);
													Message msg = new Message();
													msg.what = 1;
													Bundle bundle = new Bundle();
													bundle.putString("outStr", getString(R.string.createOk));
													msg.setData(bundle);
													myHandler.sendMessage(msg);
												}
												
											} catch (IOException e) {
												Message msg = new Message();
												msg.what = 1;
												Bundle bundle = new Bundle();
												bundle.putString("outStr", getString(R.string.createfoldError));
												msg.setData(bundle);
												myHandler.sendMessage(msg);
												e.printStackTrace();
											}
										}
									}.start();
								}else{
									// The branches below read the FileUtils.createDir result as 0
									// for created, 1 for already existing, and any other value for
									// failure.
									int index = FileUtils.createDir(currentUrl, editable.toString());
									if(index == 0){
										loadListView(currentUrl);
										AbToastUtil.showToast(FileListActivity.this, R.string.createOk);
									}else if(index == 1){
										AbToastUtil.showToast(FileListActivity.this, R.string.createfolderexists);
									}else{
										AbToastUtil.showToast(FileListActivity.this, R.string.createfoldError);
									}
								}
							}

						}
					});

					leftBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							AbDialogUtil.removeDialog(FileListActivity.this);
						}
					});

				}
			});

			// The sort popup is rebuilt each time the normal bar is shown.
			mAbBottomBar.setBottomView(bootomView);
			//排序弹出列表
			View popView = mInflater.inflate(R.layout.list_pop, null);
			ListView listView = (ListView) popView.findViewById(R.id.pop_list);
			// The menu order must match the sort switch in loadData: 0 type, 1 size, 2 name, 3
			// date.
			List<AbMenuItem> tmpList = new ArrayList<AbMenuItem>();
			AbMenuItem mi1 = new AbMenuItem(getString(R.string.filetype));
			tmpList.add(mi1);
			AbMenuItem mi2 = new AbMenuItem(getString(R.string.filesize));
			tmpList.add(mi2);
			AbMenuItem mi3 = new AbMenuItem(getString(R.string.filename));
			tmpList.add(mi3);
			AbMenuItem mi4 = new AbMenuItem(getString(R.string.filedate));
			tmpList.add(mi4);
			ListPopAdapter listPopAdapter = new ListPopAdapter(this, tmpList,R.layout.item2_list_pop);
			listView.setAdapter(listPopAdapter);
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Stores the chosen position as "sort_type" and reloads, so the new order
					// applies to this listing and later ones.
					IDataSharedUtil.putInt(getApplication(), "sort_type", position);
					mAbBottomBar.dismissPopupWindow();
					loadListView(currentUrl);
				}
			});
			
			//设置下拉列表
			mAbBottomBar.setDropDown(sortBtn, popView);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The mini player bar starts hidden on every resume. PlayerReceiver shows it again when a
		// MUSIC_CURRENT broadcast arrives.
		play_music_layout.setVisibility(View.GONE);
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		// Wires the player bar, search box and list handlers, creates the empty selectMap, then
		// loads parentUrl. selectMap must exist before the first load, because getView reads it.
		playerReceiver = new PlayerReceiver();
		IntentFilter filter = new IntentFilter();
		// Three actions are registered, but PlayerReceiver acts only on MUSIC_CURRENT.
		filter.addAction("com.wwj.action.UPDATE_ACTION");
		filter.addAction("com.wwj.action.MUSIC_CURRENT");
		filter.addAction("com.wwj.action.MUSIC_DURATION");
		registerReceiver(playerReceiver, filter);
		
		play_music_layout = (LinearLayout) findViewById(R.id.play_music_layout);
		play_music_icon_layout = (RelativeLayout) findViewById(R.id.play_music_icon_layout);
		play_music_icon_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FileListActivity.this,PlayMusicActivity.class);
				intent.putExtra("isfromPlay", true);
				startActivity(intent);
			}
		});
		play_name_layout = (RelativeLayout) findViewById(R.id.play_name_layout);
		play_name_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//播放音乐界面
				Intent intent = new Intent(FileListActivity.this,PlayMusicActivity.class);
				intent.putExtra("isfromPlay", true);
				startActivity(intent);
			}
		});
		play_name = (TextView) findViewById(R.id.play_name);
		close_Btn_layout = (RelativeLayout) findViewById(R.id.close_Btn_layout);
		close_Btn_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing stops PlayerService and hides the bar.
				Intent intent = new Intent(FileListActivity.this,PlayerService.class);
				stopService(intent);
				play_music_layout.setVisibility(View.GONE);
			}
		});
		selectMap = new HashMap<String, MyFile>();
		searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
		// Search exists only in browse mode, so pickers keep searchStr empty.
		if(type != 0){
			searchLayout.setVisibility(View.GONE);
		}else{
			searchLayout.setVisibility(View.VISIBLE);
			ivDeleteText = (ImageView)findViewById(R.id.ivDeleteText);  
	         etSearch = (EditText)findViewById(R.id.etSearch);
	         ivDeleteText.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					etSearch.setText("");
				}
	         });
	         // Every edit reloads the folder, so on WebDAV each keystroke triggers a new server
	         // listing.
	         etSearch.addTextChangedListener(new TextWatcher(){  
				@Override  
				public void afterTextChanged(Editable s) {  
				     if(s.length() == 0){
				    	 searchStr = "";
				         ivDeleteText.setVisibility(View.GONE);
				     }else{
				    	 searchStr = s.toString();
				         ivDeleteText.setVisibility(View.VISIBLE);
				     }
				     loadListView(currentUrl);
				}  
				@Override  
				public void beforeTextChanged(CharSequence s, int start, int count, 
				      int after) {}  
				@Override  
				public void onTextChanged(CharSequence s, int start, int before, 
				      int count) {}  
	        });  
		}

		listView = (ListView) findViewById(R.id.file_listView);
		listView.setTag(0);
		listView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				
				// The row's MyFile comes from the image view's tag, which getView sets.
				ImageView imgView = (ImageView) view.findViewById(R.id.file_img);
				MyFile mf = (MyFile) imgView.getTag();
				
				if(hasSelect){
					//标记为选择状态 - 点击选择当前的列表参数，选择的条目实现对钩标记功能
					CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBtn);
					// A tap toggles the row's membership in selectMap, by id, and its checkbox.
					// The bottom bar becomes active while at least one row is selected, and the
					// title count updates.
					if(selectMap.get(mf.getId()) == null){
						checkBox.setChecked(true);
						selectMap.put(mf.getId(), mf);
					}else{
						checkBox.setChecked(false);
						selectMap.remove(mf.getId());
					}
					
				    if(selectMap.keySet().size() > 0){
				    	loadBottom(true);
				    }else{
				    	loadBottom(false);
				    }
				    int selectCount=selectMap.size();
					int totalCount =myAdapter.getCount();
					TitleViewUtils.getinstances().updateMidView(titleView, selectCount+"/"+totalCount);
				}else{
					//标记为普通状态
					if(mf.isDirectory()){
						//文件夹
						if(type == 0){
							loadListView(mf.getUrl());
						}else{
							// In pickers, a folder that is itself one of the items being
							// transferred cannot be opened.
							if(useFileArray.get(mf.getId()) == null){
								loadListView(mf.getUrl());
							}
						}
						
					}else{
						//判断文件
						if(type == 0){
							// Files react only in browse mode. Local files open directly; WebDAV
							// files further down go through the cache or server tasks.
							if(urlType == 0){
								final File file = new File(mf.getUrl());
								FileTypeUtils fileTypeUtils = FileTypeUtils.getInstans();
								String suffix = fileTypeUtils.getSuffix(mf.getName());

								// The suffix is compared with upper-case "ZIP". After
								// confirmation, the archive is extracted into the zip-named folder
								// under parentUrl.
								if("ZIP".equals(suffix)){
									AbDialogUtil.showAlertDialog(FileListActivity.this, getString(R.string.extract), getString(R.string.extract)+"？",new AbDialogOnClickListener(){

										@Override
										public void onPositiveClick() {
											new UnZipTask(FileListActivity.this, file, parentUrl +File.separator+getString(R.string.zip), urlType, new AsyncTaskCallback(){
												@Override
												public void LastCallback() {
													selectBtnClick(1);
													loadListView(currentUrl);
												}
											}).execute();
										}

										@Override
										public void onNegativeClick() {
										}
										
									});
									
								}else if(fileTypeUtils.getType(suffix) == 1){
									// For image type 1, the gallery gets every image row of
									// fileList in list order plus the index of the tapped one. For
									// rows a.jpg, b.txt and c.png, tapping c.png gives the array
									// [a.jpg, c.png] and item 1.
									int item = 0;
									ArrayList<MyFile> mfArr = new ArrayList<MyFile>();
									for (int i = 0; i < fileList.size(); i++) {
										MyFile myFile = fileList.get(i);
										String suffix1 = fileTypeUtils.getSuffix(myFile.getName());
										if(fileTypeUtils.getType(suffix1) == 1){
											mfArr.add(myFile);
										}
									}
									for (int i = 0; i < mfArr.size(); i++) {
										if(mf.getUrl().equals(mfArr.get(i).getId())){
											item = i;
										}
									}
									Object fileArray[] = mfArr.toArray();
									// The array is passed through the application object, not the
									// intent.
									SelfDefineApplication.getInstance().fileArray = fileArray;

									Intent intent = new Intent();
									intent.setClass(FileListActivity.this, ImgGalleryActivity.class);
									Bundle bundle= new Bundle();
									bundle.putSerializable("leftText", (Serializable) updateMidStr);
									intent.putExtras(bundle);
									intent.putExtra("item", item);
									intent.putExtra("color", color);
									intent.putExtra("textColor", text_color_drawable);
									intent.putExtra("urlType", urlType);
									FileListActivity.this.startActivityForResult(intent, 0);
								}else if(fileTypeUtils.getType(suffix) == 4){
									// For music type 4, the same filtering builds a playlist. It
									// is stored as "music_Array" for PlayMusicActivity, with the
									// tapped track's index in "item".
									int item = 0;
									ArrayList<MyFile> mfArr = new ArrayList<MyFile>();
									for (int i = 0; i < fileList.size(); i++) {
										MyFile myFile = fileList.get(i);
										String suffix1 = fileTypeUtils.getSuffix(myFile.getName());
										if(fileTypeUtils.getType(suffix1) == 4){
											mfArr.add(myFile);
										}
									}
									for (int i = 0; i < mfArr.size(); i++) {
										if(mf.getUrl().equals(mfArr.get(i).getId())){
											item = i;
										}
									}
									Object fileArray[] = mfArr.toArray();
									IDataSharedUtil.saveObject(FileListActivity.this, "music_Array", fileArray);
									Intent intent = new Intent(FileListActivity.this, PlayMusicActivity.class);
									intent.putExtra("textColor", text_color_drawable);
									intent.putExtra("color", color);
									intent.putExtra("fromType", urlType);
									intent.putExtra("item", item);
									intent.putExtra("leftText", updateMidStr);
									startActivity(intent);
								}else if(fileTypeUtils.getType(suffix) == 2){
									// Video type 2 opens KsPlayerActivity and passes the path,
									// name and urlType.
									Intent intent = new Intent(FileListActivity.this, KsPlayerActivity.class);
									intent.putExtra("urlType", urlType);
									intent.putExtra("path", mf.getUrl());
									intent.putExtra("name", mf.getName());
									startActivity(intent);
								}else{
									// Any other file goes to FileUtils.openFiles with its local
									// path.
									FileUtils.openFiles(mf.getUrl(), FileListActivity.this);
								}
							}else{
								String suffix = FileTypeUtils.getInstans().getSuffix(mf.getName());
								if("ZIP".equals(suffix)){
									// A WebDAV archive is extracted by a round trip. It is
									// downloaded into cache/iDataAir/unzip and extracted into that
									// folder's temp subfolder. The extracted top-level entries are
									// then uploaded into currentUrl, and both folders are emptied.
									// Each step starts from the previous task's callback.
									new Thread(){
										public void run() {
											try {
												final File f = new File(getExternalCacheDir().getAbsolutePath()+"/iDataAir/unzip"+File.separator);
												//删除
												if(f.exists()){
													// Leftovers from a previous run are removed first,
													// or the folder is created.
													File fileArray[] = f.listFiles();
													for (int i = 0; i < fileArray.length; i++) {
														FileUtils.DeleteFolder(fileArray[i].getAbsolutePath());
													}
												}else{
													f.mkdirs();
												}
												HashMap<String, MyFile> hashMap = new HashMap<String, MyFile>();
												hashMap.put(mf.getUrl(), mf);
												new DownloadFileTask(FileListActivity.this, hashMap, f.getAbsolutePath(), false, false, new AsyncTaskCallback(){
													@Override
													public void LastCallback() {
														final File file = new File(f.getAbsolutePath()+File.separator+mf.getName());
														final String dstDir = f.getAbsolutePath()+File.separator+"temp";
														
														final File ft = new File(dstDir);
														//删除
														if(ft.exists()){
															File fileArray[] = ft.listFiles();
															for (int i = 0; i < fileArray.length; i++) {
																FileUtils.DeleteFolder(fileArray[i].getAbsolutePath());
															}
														}else{
															ft.mkdirs();
														}
														new UnZipTask(FileListActivity.this, file, dstDir, 0, new AsyncTaskCallback(){
															@Override
															public void LastCallback() {
																HashMap<String, MyFile> hashMap = new HashMap<String, MyFile>();
																File[] fileArray = new File(dstDir).listFiles();
																for (int j = 0; j < fileArray.length; j++) {
																	MyFile mf = new MyFile();
																	mf.setDirectory(fileArray[j].isDirectory());
																	mf.setId(fileArray[j].getAbsolutePath());
																	mf.setModefiedTime(fileArray[j].lastModified());
																	mf.setName(fileArray[j].getName());
																	mf.setSize(fileArray[j].length());
																	mf.setType("0");
																	mf.setUrl(fileArray[j].getAbsolutePath());
																	hashMap.put(mf.getId(), mf);
																}
																// Uploads into currentUrl, the folder on screen,
																// whereas local archives extract into parentUrl.
																new UploadFileTask(FileListActivity.this, hashMap, currentUrl, false, new AsyncTaskCallback(){
																	@Override
																	public void LastCallback() {
																		File[] fileArray = f.listFiles();
																		// listFiles returns null when the folder is gone.
																		// temp sits inside unzip, so the first cleanup
																		// already removes it.
																		if(fileArray != null){
																			for (int k = 0; k < fileArray.length; k++) {
																				FileUtils.DeleteFolder(fileArray[k].getAbsolutePath());
																			}
																		}
																		fileArray = ft.listFiles();
																		if(fileArray != null){
																			for (int j = 0; j < fileArray.length; j++) {
																				FileUtils.DeleteFolder(fileArray[j].getAbsolutePath());
																			}
																		}
																		selectBtnClick(1);
																		loadListView(currentUrl);
																	}
																}).execute();
															}
														}).execute();
													}
												}).execute();
												
											} catch (Exception e) {
												Message msg = new Message();
												msg.what = 1;
												Bundle bundle = new Bundle();
												bundle.putString("outStr", getString(R.string.cz_error));
												msg.setData(bundle);
												myHandler.sendMessage(msg);
												selectBtnClick(1);
												loadListView(currentUrl);
												e.printStackTrace();
											}
										}
									}.start();
								}else if(FileTypeUtils.getInstans().getType(suffix) == 1){
									int item = 0;
									ArrayList<MyFile> mfArr = new ArrayList<MyFile>();
									for (int i = 0; i < fileList.size(); i++) {
										MyFile myFile = fileList.get(i);
										String suffix1 = FileTypeUtils.getInstans().getSuffix(myFile.getName());
										if(FileTypeUtils.getInstans().getType(suffix1) == 1){
											mfArr.add(myFile);
										}
									}
									for (int i = 0; i < mfArr.size(); i++) {
										if(mf.getUrl().equals(mfArr.get(i).getId())){
											item = i;
										}
									}
									Object fileArray[] = mfArr.toArray();
									SelfDefineApplication.getInstance().fileArray = fileArray;

									Intent intent = new Intent();
									intent.setClass(FileListActivity.this, ImgGalleryActivity.class);
									Bundle bundle= new Bundle();
									bundle.putSerializable("leftText", (Serializable) updateMidStr);
									intent.putExtras(bundle);
									intent.putExtra("item", item);
									intent.putExtra("color", color);
									intent.putExtra("textColor", text_color_drawable);
									intent.putExtra("urlType", urlType);
									FileListActivity.this.startActivityForResult(intent, 0);
								}else if(FileTypeUtils.getInstans().getType(suffix) == 4){
									int item = 0;
									ArrayList<MyFile> mfArr = new ArrayList<MyFile>();
									for (int i = 0; i < fileList.size(); i++) {
										MyFile myFile = fileList.get(i);
										String suffix1 = FileTypeUtils.getInstans().getSuffix(myFile.getName());
										if(FileTypeUtils.getInstans().getType(suffix1) == 4){
											mfArr.add(myFile);
										}
									}
									for (int i = 0; i < mfArr.size(); i++) {
										if(mf.getUrl().equals(mfArr.get(i).getId())){
											item = i;
										}
									}
									Object fileArray[] = mfArr.toArray();
									IDataSharedUtil.saveObject(FileListActivity.this, "music_Array", fileArray);
									Intent intent = new Intent(FileListActivity.this, PlayMusicActivity.class);
									intent.putExtra("textColor", text_color_drawable);
									intent.putExtra("color", color);
									intent.putExtra("fromType", urlType);
									intent.putExtra("item", item);
									intent.putExtra("leftText", updateMidStr);
									startActivity(intent);
								}else if(FileTypeUtils.getInstans().getType(suffix) == 2){
									Intent intent = new Intent(FileListActivity.this, KsPlayerActivity.class);
									intent.putExtra("urlType", urlType);
									intent.putExtra("path", mf.getUrl());
									intent.putExtra("name", mf.getName());
									startActivity(intent);
								}else{
									// Other WebDAV files open from the cache. A cached copy is
									// reused only when its length equals the size the server
									// reported; otherwise the file is downloaded again first.
									final AbLoadDialogFragment mDialogFragment = AbDialogUtil.showLoadDialog(FileListActivity.this, R.drawable.ic_load, "Loading...");
									mDialogFragment.setAbDialogOnLoadListener(new AbDialogOnLoadListener() {
										@Override
										public void onLoad() {
											String cacheUrl = getExternalCacheDir().getAbsolutePath()+"/iDataAir/";
											File file = new File(cacheUrl);
											if(!file.exists()){
												file.mkdirs();
												File nofile = new File(cacheUrl+File.separator+".nomedia");
												try {
													nofile.createNewFile();
												} catch (IOException e) {
													e.printStackTrace();
												}
											}
											final File cacheFile = new File(cacheUrl+mf.getName());
											if(cacheFile.exists() && cacheFile.length() == mf.getSize()){
												mDialogFragment.dismiss();
												FileUtils.openFiles(cacheFile.getAbsolutePath(), FileListActivity.this);
											}else{
												HashMap<String, MyFile> hashMap = new HashMap<String, MyFile>();
												hashMap.put(mf.getUrl(), mf);
												new DownloadFileCacheTask(FileListActivity.this, hashMap, cacheUrl, new AsyncTaskCallback(){
													@Override
													public void LastCallback() {
														mDialogFragment.dismiss();
														FileUtils.openFiles(cacheUrl+mf.getName(), FileListActivity.this);
													}
												}).execute();
											}
										}
									});
									mDialogFragment.setOnCancelListener(new DialogInterface.OnCancelListener() {
						        		@Override
						        		public void onCancel(DialogInterface dialog) {
						        			mDialogFragment.dismiss();
						        		}
				    				});
								}
							}
							
						}
					}
				}
			}
		});
		
		listView.setOnItemLongClickListener(new OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				ImageView imgView = (ImageView) view.findViewById(R.id.file_img);
				final MyFile mf = (MyFile) imgView.getTag();
				// Long press offers rename, delete and details, only outside selection mode.
				// Returning true keeps the tap handler from also firing.
				if(!hasSelect){
					//标记为普通状态
					final String[] opeartionList ={(String) getText(R.string.rename), 
							(String) getText(R.string.delete),
							(String) getText(R.string.details)};
					View operationView = LayoutInflater.from(FileListActivity.this).inflate(R.layout.dialog_button_listview, null);
					AbDialogUtil.showDialog(operationView, R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
					((TextView)operationView.findViewById(R.id.title)).setText(R.string.operation);
					
					ListView listView = (ListView)operationView.findViewById(R.id.list);
					ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(FileListActivity.this,R.layout.dialog_list_item_1,opeartionList);
					listView.setAdapter(listAdapter);
					listView.setOnItemClickListener(new OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							AbDialogUtil.removeDialog(FileListActivity.this);
							if(position == 0){
								//重命名
								View folderView = LayoutInflater.from(FileListActivity.this).inflate(R.layout.dialog_text_button, null);
								AbDialogUtil.showDialog(folderView, R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit);
								final Button cancleBtn = (Button) folderView.findViewById(R.id.left_btn);
								final Button okBtn = (Button) folderView.findViewById(R.id.right_btn);
								((TextView)folderView.findViewById(R.id.title_choices)).setText(R.string.rename);
								final EditText folderNmae = (EditText) folderView.findViewById(R.id.folder_name);
								// Files are offered their name without the extension, which is put
								// back on save. Folders keep the full name. The cursor is placed
								// at the end.
								if(mf.isDirectory()){
									folderNmae.setText(mf.getName());
								}else{
									folderNmae.setText(FileUtils.nameWithoutExtension(mf.getName()));
								}
								final Editable nameEditable = folderNmae.getText();
								Selection.setSelection(nameEditable, nameEditable.length());
								okBtn.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										AbDialogUtil.removeDialog(FileListActivity.this);
										Editable editable = folderNmae.getEditableText();
										if(editable != null){
											String reName = editable.toString();
											String path = "";
											if(!"".equals(reName)){
												if(urlType == 1){
													// The WebDAV rename runs on a worker thread because
													// the server calls block.
													new Thread(){
														public void run() {
															
															final AbLoadDialogFragment mDialogFragment = AbDialogUtil.showLoadDialog(FileListActivity.this, R.drawable.ic_load, getString(R.string.rename)+"...");
															mDialogFragment.setCancelable(false);
															mDialogFragment.setAbDialogOnLoadListener(new AbDialogOnLoadListener() {
																@Override
																public void onLoad() {
																}
															});
															try {
																// Folder URLs end with a slash, so a folder needs
																// one more cut. "/webdav/a/b/" gives preUrl
																// "/webdav/a/b" and the new path "/webdav/a/<name>".
																// A file "/webdav/a/x.txt" gives preUrl "/webdav/a"
																// and the new path "/webdav/a/<name>.txt".
																String preUrl = mf.getUrl().substring(0, mf.getUrl().lastIndexOf("/"));
																String newPath;
																if(mf.isDirectory()){
																	newPath = preUrl.substring(0, preUrl.lastIndexOf("/"))+File.separator+nameEditable.toString();
																}else{
																	String fileName = mf.getName();
																	String type = fileName.substring(fileName.lastIndexOf(".")+1, fileName.length());
																	newPath = preUrl+File.separator+nameEditable.toString()+"."+type;
																}
																// The target is checked first. If the name already
																// exists, only a toast is posted.
																boolean exist = AirApiManager.getInstance().exists(FileInfoUtils.encodeUri(MyConstants.DISK_URL+newPath));
																Log.i("exist", exist+"");
																if(exist){
																	String outStr = nameEditable.toString() + getString(R.string.already_exist) +"！";
																	Message msg = new Message();
																	msg.what = 1;
																	Bundle bundle = new Bundle();
																	bundle.putString("outStr", outStr);
																	msg.setData(bundle);
																	myHandler.sendMessage(msg);
																}else{
																	// Renames on the server, then FileUtils.renameSave
																	// records the old and new paths, with true for
																	// WebDAV.
																	AirApiManager.getInstance().rename(MyConstants.DISK_URL, mf.getUrl(), newPath);
																	FileUtils.renameSave(FileListActivity.this, mf.getUrl(), newPath, true);
																}
																mDialogFragment.dismiss();
																// Unless an exception was thrown, the dialog closes
																// and the folder reloads whether or not the rename
																// took place.
																loadListView(currentUrl);
															} catch (Exception e) {
																mDialogFragment.dismiss();
																e.printStackTrace();
																String outStr = getString(R.string.cz_error) + "！";
																Message msg = new Message();
																msg.what = 1;
																Bundle bundle = new Bundle();
																bundle.putString("outStr", outStr);
																msg.setData(bundle);
																myHandler.sendMessage(msg);
															}
														}
													}.start();
													
												}else{
													// Local rename. If the item has vanished, the list
													// is only reloaded. Otherwise the new path keeps the
													// old extension: renaming /sdcard/a/x.txt to y gives
													// /sdcard/a/y.txt.
													File reFile = new File(mf.getUrl());
													
													if(!reFile.exists()){
														AbToastUtil.showToast(FileListActivity.this, getString(R.string.wjbcz)+"！");
														loadListView(currentUrl);
													}else{
														if(reFile.isFile()){
															String name = reFile.getName();
															String type = name.substring(reFile.getName().lastIndexOf(".")+1, reFile.getName().length());
															path = mf.getUrl().substring(0, mf.getUrl().lastIndexOf(File.separator)) + File.separator + editable.toString()+"."+type;
														}else if(reFile.isDirectory()){
															path = mf.getUrl().substring(0, mf.getUrl().lastIndexOf(File.separator)) + File.separator + editable.toString();
														}
														File newFile = new File(path);
														// If the target already exists, only a toast is
														// shown and the list is left as it is.
														if(newFile.exists()){
															AbToastUtil.showToast(FileListActivity.this, editable.toString() + getString(R.string.already_exist) +"！");
														}else{
															// renameSave receives the old and new paths after
															// the move on disk worked. Its last argument is false
															// here and true for external items.
															if(reFile.renameTo(newFile)){
																FileUtils.renameSave(FileListActivity.this, mf.getUrl(), path, false);
															}else{
																AbToastUtil.showToast(FileListActivity.this, R.string.cz_error);
															}
															loadListView(currentUrl);
														}
													}
												}
											}
										}
										
									}
								});
								
								cancleBtn.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										AbDialogUtil.removeDialog(FileListActivity.this);
									}
								});
								
							}else if(position == 1){
								//删除
								AbDialogUtil.showAlertDialog(FileListActivity.this,getString(R.string.delete), getString(R.string.sfshanchu)+"？",new AbDialogOnClickListener(){

									@Override
									public void onPositiveClick() {
										// A single delete passes a one-entry map keyed by url.
										HashMap<String, MyFile> hashMap = new HashMap<String, MyFile>();
										hashMap.put(mf.getUrl(), mf);
										new DeleteFileTask(FileListActivity.this, hashMap, urlType==1, new AsyncTaskCallback(){
											@Override
											public void LastCallback() {
												loadListView(currentUrl);
											}
										}).execute();
									}

									@Override
									public void onNegativeClick() {
									}
									
								});
								
							}else{
								//详情
								final String arrayString[] = {getString(R.string.mc)+" : "+mf.getName(),
										getString(R.string.dx)+" : "+FileInfoUtils.getLegibilityFileSize(urlType == 1 ? mf.getSize(): FileUtils.getFileSize(new File(mf.getUrl()))),
										getString(R.string.sj)+" : "+sdf.format(mf.getModefiedTime()),
										getString(R.string.lj)+" : "+mf.getUrl()};
								View detailView = LayoutInflater.from(FileListActivity.this).inflate(R.layout.dialog_button_listview2, null);
								AbDialogUtil.showDialog(detailView, R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit, new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
									}
								});
								((TextView)detailView.findViewById(R.id.title)).setText(R.string.details);
								
								ListView listView = (ListView)detailView.findViewById(R.id.list);
								ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(FileListActivity.this,R.layout.dialog_list_item_1,arrayString);
								listView.setAdapter(listAdapter);
								listView.setOnItemClickListener(new OnItemClickListener() {
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									}
								});
								
								final Button cancleBtn = (Button) detailView.findViewById(R.id.closeBtn);
								cancleBtn.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										AbDialogUtil.removeDialog(FileListActivity.this);
									}
								});
							}
						}
					});
					
				}
				return true;
			}
			
		});
		
		// First listing of this screen.
		loadListView(parentUrl);
		
	}

	/**
	 * 显示加载控件
	 */
	
	private void loadListView(final String path){
		// Shows a non-cancellable loading dialog and starts LoadFileDirTask from its onLoad
		// callback, so the work begins once the dialog is up. The task runs on
		// THREAD_POOL_EXECUTOR, so it does not wait behind other AsyncTasks on the serial
		// executor. Its callback on the main thread updates the title, installs a new MyAdapter
		// over the new fileList, and closes the dialog.
		final AbLoadDialogFragment mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load, "Loading...");
		mDialogFragment.setCancelable(false);
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogOnLoadListener() {
			
			@Override
			public void onLoad() {
				new LoadFileDirTask(path, new AsyncTaskCallback() {
					
					@Override
					public void LastCallback() {
						
						titileBarLoad(path);
						
						// A fresh adapter also starts an empty checkbox list, so select and
						// selectAll touch only rows drawn from this listing.
						myAdapter = new MyAdapter(FileListActivity.this, fileList);
						listView.setAdapter(myAdapter);

						if(mDialogFragment!=null){
							mDialogFragment.dismiss();
						}
					}
					
				}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				
			}
		});
		
		mDialogFragment.setOnCancelListener(new DialogInterface.OnCancelListener() {
    		@Override
    		public void onCancel(DialogInterface dialog) {
    			mDialogFragment.dismiss();
    		}
		});
	}
	
	/**
	 * 更新标题栏
	 */
	private void titileBarLoad(final String path){
		// Sets the title labels for path and records updateMidStr. For WebDAV below the root, both
		// labels come from element 0 of listResource: "/webdav/music/pop" shows "pop" with "music"
		// on the left, and "/webdav/music" shows "music" with allFile on the left, because a
		// webdav parent is replaced. It must therefore run after loadData has listed that path.
		if(urlType==1){
			if(path.equals(parentUrl)){
				leftStr = getString(R.string.external_torage);
				midStr = getString(R.string.allFile);
				TitleViewUtils.getinstances().updateLeftView(titleView, true, leftStr);
				TitleViewUtils.getinstances().updateMidView(titleView, midStr);
				updateMidStr = midStr;
			}else{
				DavResource dr = listResource.get(0);
				if("/".equals(dr.getPath())){
					leftStr = getString(R.string.external_torage);
					midStr = getString(R.string.allFile);
					TitleViewUtils.getinstances().updateLeftView(titleView, true, leftStr);
					TitleViewUtils.getinstances().updateMidView(titleView, midStr);
					updateMidStr = midStr;
				}else{
					midStr = dr.getPath().substring(dr.getPath().lastIndexOf("/")+1);
					String path2 = dr.getPath().substring(0, dr.getPath().lastIndexOf("/"+midStr));
					if("".equals(path2)){
						leftStr = getText(R.string.allFile);
					}else{
						leftStr = path2.subSequence(path2.lastIndexOf("/")+1, path2.length());
						if("webdav".equals(leftStr)){
							leftStr = getString(R.string.allFile);
						}
					}
					TitleViewUtils.getinstances().updateLeftView(titleView, true, leftStr);
					TitleViewUtils.getinstances().updateMidView(titleView, midStr);
					updateMidStr = midStr;
				}
			}
		}else{
			// For local paths: at the root, the labels from initTitleBar. One level below the
			// root, midStr moves to the left and the folder name to the middle. Deeper, the parent
			// folder's name goes on the left.
			File file = new File(path);
			if(file.getAbsolutePath().equals(parentUrl)){
				TitleViewUtils.getinstances().updateLeftView(titleView, true, leftStr);
				TitleViewUtils.getinstances().updateMidView(titleView, midStr);
				updateMidStr = midStr;
			}else if(file.getParentFile().getAbsolutePath().equals(parentUrl)){
				TitleViewUtils.getinstances().updateLeftView(titleView, true, midStr);
				TitleViewUtils.getinstances().updateMidView(titleView, file.getName());
				updateMidStr = file.getName();
			}else{
				TitleViewUtils.getinstances().updateLeftView(titleView, true, file.getParentFile().getName());
				TitleViewUtils.getinstances().updateMidView(titleView, file.getName());
				updateMidStr = file.getName();
			}
		}
	}
	 
	/**
	 * 底部加载菜单
	 */
	private void initBottomBar() {
		// Shows the bottom bar and fills it with the normal, non-selection layout.
		mAbBottomBar = this.getBottomBar();
		mAbBottomBar.setVisibility(View.VISIBLE);
		loadBottom(false);

	}

	/**
	 * Loads one folder off the main thread. doInBackground returns null, and onPostExecute ignores
	 * that result and hands control back through the callback.
	 */
	public class LoadFileDirTask extends AsyncTask<Void, Integer, Integer> {
		
		String path;
		AsyncTaskCallback asyncTaskCallback;
		
		public LoadFileDirTask(String path, AsyncTaskCallback asyncTaskCallback){
			this.path = path;
			this.asyncTaskCallback = asyncTaskCallback;
		}
		
		@Override
		protected void onPreExecute() {}

		@Override
		protected Integer doInBackground(Void... params) {

			// currentUrl changes here, before the listing, so it already names the new folder
			// while loading runs.
			currentUrl = path;
			loadData(path);
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			
			asyncTaskCallback.LastCallback();

		}
	}
	
	/**
	 * 加载文件或文件夹
	 * @param path
	 */
	private void loadData(final String path){
		// Fills dirList and notdirList from the WebDAV listing or the local directory, sorts each
		// with the comparator chosen by "sort_type", and joins them into fileList with folders
		// first. A non-empty searchStr keeps only files whose names contain it, case-sensitively:
		// "ab" matches "xabc.txt" but not "AB.txt". Runs on the background thread of
		// LoadFileDirTask.
		if(urlType==1){
			try {
				fileList = new ArrayList<MyFile>();
				dirList = new ArrayList<MyFile>();
				notdirList = new ArrayList<MyFile>();
				String url = MyConstants.DISK_URL + path;
				// Lists the encoded DISK_URL + path on the server.
				listResource = AirApiManager.getInstance().list(path.equals(url)? MyConstants.DISK_URL: FileInfoUtils.encodeUri(url));
				if(listResource != null){
					// Starts at 1, skipping element 0, the listed folder.
					for(int i=1; i<listResource.size(); i++){
						DavResource dr = listResource.get(i);
						if(!FileInfoUtils.isHidden(dr.getName())){
							MyFile mf = new MyFile();
							// Items without a modification date get the current time.
							mf.setModefiedTime(dr.getModified()==null?System.currentTimeMillis():dr.getModified().getTime());
							mf.setName(dr.getName());
							mf.setSize(dr.getContentLength());
							if(dr.isDirectory()){
								// Folder ids and urls get a trailing slash. Back navigation and
								// WebDAV rename parse paths in that form.
								mf.setId(dr.getPath()+"/");
								mf.setUrl(dr.getPath()+"/");
								mf.setDirectory(true);
								mf.setType("directory");
								dirList.add(mf);
							}else{
								mf.setId(dr.getPath());
								mf.setUrl(dr.getPath());
								mf.setDirectory(false);
								String suffix= FileTypeUtils.getInstans().getSuffix(dr.getName());
								// Files without a suffix get an empty type.
								if(suffix == null){
									mf.setType("");
								}else{
									mf.setType(suffix);
								}
								notdirList.add(mf);
							}
						}
					}
					FileOder fileOder = null;
					int sort_type = IDataSharedUtil.getInt(FileListActivity.this, "sort_type");
					// The cases follow the order of the sort popup's menu.
					switch (sort_type) {
					case 0:
						fileOder = new FileOderByType();
						break;
					case 1:
						fileOder = new FileOderBySize();
						break;
					case 2:
						fileOder = new FileOderByName();
						break;
					case 3:
						fileOder = new FileOderByDate();
						break;
					default:
						break;
					}
					Collections.sort(dirList,fileOder);
					Collections.sort(notdirList,fileOder);
					if(searchStr == null || searchStr.equals("")){
						for (int i = 0; i < dirList.size(); i++) {
							fileList.add(dirList.get(i));
						}
						for (int i = 0; i < notdirList.size(); i++) {
							fileList.add(notdirList.get(i));
						}
					}else{
						for (int i = 0; i < notdirList.size(); i++) {
							if(notdirList.get(i).getName().indexOf(searchStr)>=0){
								fileList.add(notdirList.get(i));
							}
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				AbToastUtil.showToast(FileListActivity.this, R.string.cz_error);
			}
		}else {
			File file = new File(path);
			fileList = new ArrayList<MyFile>();
			dirList = new ArrayList<MyFile>();
			notdirList = new ArrayList<MyFile>();
			if(file.isDirectory()){
				File flist[] = file.listFiles();
				if(flist!=null){
					for (int i = 0; i < flist.length; i++) {
	                   	File f = flist[i];
	                   	// Unreadable, hidden and Thumbs.db entries are left out. A null result
	                   	// from listFiles leaves the lists empty.
	                   	if(f.canRead() && !f.isHidden() && !"Thumbs.db".equals(f.getName())){
	                   		MyFile mf = new MyFile();
		                   	mf.setId(f.getAbsolutePath());
		                   	mf.setModefiedTime(f.lastModified());
		                   	mf.setName(f.getName());
		                   	mf.setSize(f.length());
		                   	mf.setUrl(f.getAbsolutePath());
		                   	if(f.isDirectory()){
		                   		mf.setDirectory(true);
		                   		mf.setType("directory");
		    					dirList.add(mf);
		    				}else{
		    					mf.setDirectory(false);
		    					String suffix= FileTypeUtils.getInstans().getSuffix(f.getName());
		    					if(suffix == null){
		    						mf.setType("");
		    					}else{
		    						mf.setType(suffix);
		    					}
		    					notdirList.add(mf);
		    				}
	                   	}
	               	}
				}
			}
			
			
			FileOder fileOder = null;
			int sort_type = IDataSharedUtil.getInt(this, "sort_type");
			switch (sort_type) {
			case 0:
				fileOder = new FileOderByType();
				break;
			case 1:
				fileOder = new FileOderBySize();
				break;
			case 2:
				fileOder = new FileOderByName();
				break;
			case 3:
				fileOder = new FileOderByDate();
				break;
			default:
				break;
			}
			Collections.sort(dirList,fileOder);
			Collections.sort(notdirList,fileOder);
			if(searchStr == null || searchStr.equals("")){
				for (int i = 0; i < dirList.size(); i++) {
					fileList.add(dirList.get(i));
				}
				for (int i = 0; i < notdirList.size(); i++) {
					fileList.add(notdirList.get(i));
				}
			}else{
				for (int i = 0; i < notdirList.size(); i++) {
					if(notdirList.get(i).getName().indexOf(searchStr)>=0){
						fileList.add(notdirList.get(i));
					}
				}
			}

		}
	}

	/**
	 * In browse mode, shows the mini player bar with the track's name, without extension, when a
	 * MUSIC_CURRENT broadcast carries a path.
	 */
	public class PlayerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			//音乐正在播放 action
			if(intent.getAction().equals("com.wwj.action.MUSIC_CURRENT") && type == 0){
				String btnString = intent.getStringExtra("path");
				if(btnString != null){
					play_music_layout.setVisibility(View.VISIBLE);
					String name = FileUtils.nameWithoutExtension(btnString);
					play_name.setText(name);
				}
			}
		}
	}
	
	/**
	 * 
	 * @Description: 文件列表条目的视图缓存
	 */
	private final class ViewHolder{
		/**
		 * Row views cached in the row's tag, so recycled rows skip findViewById.
		 */
		ImageView file_img;
		ImageView file_dir;
		RelativeLayout item_r_layout;
		TextView file_duigou;
		TextView file_name_text;
		TextView file_other_text;
		CheckBox checkBtn;
	}
	
	/**
	 * Draws rows from the list it was built with and records in selectArray every checkbox it
	 * hands out. select and selectAll work through those checkboxes and selectMap.
	 */
	private class MyAdapter extends BaseAdapter{
		private LayoutInflater mInflater = null;
		private ArrayList<MyFile> fileList;
		/**
		 * A checkbox is added on every getView call, so a recycled row's checkbox can appear more
		 * than once; that only repeats the same visibility or check change.
		 */
		private ArrayList<CheckBox> selectArray;
		
		public MyAdapter(Context context,ArrayList<MyFile> fileList) {
			this.fileList = fileList;
			this.mInflater = LayoutInflater.from(context);
			selectArray = new ArrayList<CheckBox>();
		}

		@Override
		public int getCount() {
			return fileList.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Click handlers read the MyFile from the image view's tag instead of calling getItem.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				holder=new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_list_files, null);
				
				holder.file_img = (ImageView) convertView.findViewById(R.id.file_img);
				holder.file_name_text = (TextView)convertView.findViewById(R.id.file_name_text);
				holder.file_other_text = (TextView) convertView.findViewById(R.id.file_other_text);
				holder.file_dir = (ImageView) convertView.findViewById(R.id.file_dir);
				holder.file_duigou = (TextView) convertView.findViewById(R.id.file_duigou);
				holder.checkBtn = (CheckBox) convertView.findViewById(R.id.checkBtn);
				holder.item_r_layout = (RelativeLayout) convertView.findViewById(R.id.item_r_layout);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			selectArray.add(holder.checkBtn);
			
			MyFile file = fileList.get(position);
			String str = sdf.format(file.getModefiedTime());
			
			// For folders, browse mode shows file_dir. In a picker, a folder found in useFileArray
			// shows file_duigou and item_r_layout instead.
			if(file.isDirectory()){
				Picasso.with(FileListActivity.this).load(R.drawable.wjj_file_icon120).into(holder.file_img);
				if(type == 0){
					holder.file_dir.setVisibility(View.VISIBLE);
					holder.file_duigou.setVisibility(View.GONE);
					holder.item_r_layout.setVisibility(View.GONE);
				}else{
					if(useFileArray.get(file.getId()) != null){
						holder.file_dir.setVisibility(View.GONE);
						holder.file_duigou.setVisibility(View.VISIBLE);
						holder.item_r_layout.setVisibility(View.VISIBLE);
					}else{
						holder.file_dir.setVisibility(View.VISIBLE);
						holder.file_duigou.setVisibility(View.GONE);
						holder.item_r_layout.setVisibility(View.GONE);
					}
				}
			}else{
				
				// Files get an icon by FileTypeUtils type. Type 1 loads a 60 by 60 centre-cropped
				// thumbnail, from the encoded server URL for WebDAV, or for local files from the
				// thumbnail path, falling back to the file path.
				switch (FileTypeUtils.getInstans().getTypebyName(file.getUrl())) {
				case 1:
					if(urlType==1){
						String thumbnailsUrl = FileInfoUtils.encodeUri(MyConstants.DISK_URL + file.getUrl());
						Picasso.with(FileListActivity.this).load(thumbnailsUrl).placeholder(R.drawable.pic_icon120).resize(60, 60).centerCrop().into(holder.file_img);
					}else{
						Picasso.with(FileListActivity.this).load(new File(file.getThumbnailsPath()==null?file.getUrl():file.getThumbnailsPath())).placeholder(R.drawable.pic_icon120).resize(60, 60).centerCrop().into(holder.file_img);
					}
					break;
				case 2:
					Picasso.with(FileListActivity.this).load(R.drawable.mov_icon120).into(holder.file_img);
					break;
				case 3:
					// Type 3 picks an icon by upper-case suffix and uses the unknown icon for any
					// other suffix.
					String suffix = FileTypeUtils.getInstans().getSuffix(file.getUrl());
					if("DOC".equals(suffix) || "DOCX".equals(suffix)){
						Picasso.with(FileListActivity.this).load(R.drawable.doc_icon120).into(holder.file_img);
					}else if("PDF".equals(suffix)){
						Picasso.with(FileListActivity.this).load(R.drawable.pdf_icon120).into(holder.file_img);
					}else if("PPT".equals(suffix) || "PPTX".equals(suffix)){
						Picasso.with(FileListActivity.this).load(R.drawable.ppt_icon120).into(holder.file_img);
					}else if("TXT".equals(suffix)){
						Picasso.with(FileListActivity.this).load(R.drawable.txt_icon120).into(holder.file_img);
					}else if("XLS".equals(suffix) || "XLSX".equals(suffix)){
						Picasso.with(FileListActivity.this).load(R.drawable.xls_icon120).into(holder.file_img);
					}else{
						Picasso.with(FileListActivity.this).load(R.drawable.unknow_icon120).into(holder.file_img);
					}
					break;
				case 4:
					Picasso.with(FileListActivity.this).load(R.drawable.mus_icon120).into(holder.file_img);
					break;
				case 5:
					Picasso.with(FileListActivity.this).load(R.drawable.zip_icon120).into(holder.file_img);
					break;
				default:
					Picasso.with(FileListActivity.this).load(R.drawable.unknow_icon120).into(holder.file_img);
					break;
				}
				
				if(type == 0){
					holder.file_duigou.setVisibility(View.GONE);
					holder.file_dir.setVisibility(View.GONE);
					holder.item_r_layout.setVisibility(View.GONE);
				}else{
					if(useFileArray.get(file.getId())!=null){
						holder.file_dir.setVisibility(View.GONE);
						holder.file_duigou.setVisibility(View.VISIBLE);
						holder.item_r_layout.setVisibility(View.VISIBLE);
					}else{
						holder.file_dir.setVisibility(View.GONE);
						holder.file_duigou.setVisibility(View.GONE);
						holder.item_r_layout.setVisibility(View.GONE);
					}
				}
				// Only files show a size after the date.
				str += "   "+FileInfoUtils.getLegibilityFileSize(file.getSize());
			}
			
			// The click handlers read the row's MyFile from this tag.
			holder.file_img.setTag(file);
			holder.file_name_text.setText(file.getName());
			holder.file_other_text.setText(str);
			
			if(hasSelect){
				holder.checkBtn.setVisibility(View.VISIBLE);
			}else{
				holder.checkBtn.setVisibility(View.GONE);
			}
			// The check state is set from selectMap on every call, so a recycled view does not
			// keep another row's check.
			if(selectMap.get(file.getId())!=null){
				holder.checkBtn.setChecked(true);
			}else{
				holder.checkBtn.setChecked(false);
			}
			return convertView;
		}
		
		/**
		 * Applies hasSelect to the visibility of every recorded checkbox, for rows already drawn.
		 */
		private void select(){
			for (int i = 0; i < selectArray.size(); i++) {
				CheckBox checkBox = selectArray.get(i);
				if(hasSelect){
					checkBox.setVisibility(View.VISIBLE);
				}else{
					checkBox.setVisibility(View.GONE);
				}
			}
		}
		
		/**
		 * Checks or clears every recorded checkbox, then adds or removes every row of this
		 * adapter's list, folders included, in selectMap. It rebuilds the bottom bar as active
		 * when anything remains selected.
		 */
		private void selectAll(){
			for (int i = 0; i < selectArray.size(); i++) {
				CheckBox checkBox = selectArray.get(i);
				if(selectAll){
					checkBox.setChecked(true);
				}else{
					checkBox.setChecked(false);
				}
			}
			for (int i = 0; i < fileList.size(); i++) {
				MyFile mf = fileList.get(i);
				if(selectAll){
					selectMap.put(mf.getId(), mf);
				}else{
					selectMap.remove(mf.getId());
				}
			}
			if(selectMap.keySet().size() > 0){
				loadBottom(true);
			}else{
				loadBottom(false);
			}

		}
		
	}
	
	/**
	 * 
	 * @Description: 弹出排序框适配器
	 */
	public class ListPopAdapter extends BaseAdapter {

		/**
		 * Adapter for the sort popup. Rows show the AbMenuItem texts in list order.
		 */
		private List<AbMenuItem> list;
		//子项布局
		private int itemResource;
		private Context context;
	
		public ListPopAdapter(Context context,List<AbMenuItem> list,int itemResource) {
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
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(itemResource, null);
				holder=new ViewHolder();	
				holder.itemText = (TextView)convertView.findViewById(R.id.pop_item);	
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}

			AbMenuItem item = list.get(position);
			holder.itemText.setText(item.getText());
			// The row whose position equals the stored "sort_type" is drawn in the highlight
			// colour Color.rgb(0, 255, 127). The other rows are black.
			if(position == IDataSharedUtil.getInt(context, "sort_type")){
				holder.itemText.setTextColor(Color.rgb(0, 255, 127));
			}else{
				holder.itemText.setTextColor(Color.BLACK);
			}
			return convertView;
		}
		
		class ViewHolder {
			 TextView  itemText;
		}
		
	}
	
	/**
	 * Set in onCreate. The options below show pic_icon120 while loading, cache on disk, respect
	 * EXIF orientation, scale exactly and use ARGB_8888 bitmaps. The list rows themselves load
	 * images through Picasso.
	 */
	private ImageLoader2 mImageLoader;
	// 图片显示配置
	final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.pic_icon120)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.displayer(new SimpleBitmapDisplayer()).handler(new Handler())
			.build();

	/**
	 * Required by the OnClickListener interface. With only a default case, a click routed here
	 * does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	/**
	 * On each ACTION_DOWN, hides the soft keyboard when the focused view is an EditText and the
	 * touch lands outside it, then dispatches as usual. Other events go to the window first and
	 * fall back to onTouchEvent.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
	}
	
	/**
	 * Returns true only for an EditText touched outside its bounds in the window. For an EditText
	 * at (40, 200) sized 600 by 80, a touch is inside only when 40 < x < 640 and 200 < y < 280, so
	 * the edges count as outside. Null or non-EditText views return false.
	 */
	public  boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText时, 则不该隐藏
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
	
	/**
	 * Runs on the main looper captured in onCreate and shows the "outStr" text as a toast for what
	 * == 1. Worker threads use it to report results.
	 */
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				String outString = msg.getData().getString("outStr");
				AbToastUtil.showToast(FileListActivity.this, outString);
			}
		}
	}

	/**
	 * Reloads the current folder when a child returns RESULT_OK, which pickers set in
	 * initTitleBar. The request code and data are not checked.
	 */
	@Override
	protected void onActivityResult(int req, int res, Intent data) {
		if (res == RESULT_OK) {
			loadListView(currentUrl);
		}
	}
}
