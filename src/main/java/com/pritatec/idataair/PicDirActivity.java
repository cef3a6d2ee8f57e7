/*
 * Lists every folder that holds images or videos known to MediaStore, one row per parent
 * directory, and sends the files of chosen folders to an upload screen. getPicDirList runs once
 * from init; it fills allMap (folder path to file path to MyFile) and returns the PicDir rows the
 * adapter shows. The title-bar button toggles hasSelect, which decides whether rows show
 * checkboxes and which bottom bar loadPicBottom builds; tapped or bulk-selected folders are kept
 * in selectMap by path. Starting a backup merges the chosen folders' files from allMap, saves them
 * under "select_Map" and opens UploadPicActivity. A now-playing strip is shown or hidden by
 * broadcasts and the stop button.
 */
package com.pritatec.idataair;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.view.titlebar.AbBottomBar;
import com.ab.view.titlebar.AbTitleBar;
import com.pritatec.idataair.bean.MyFile;
import com.pritatec.idataair.bean.PicDir;
import com.pritatec.idataair.service.PlayerService;
import com.pritatec.idataair.utils.IDataSharedUtil;
import com.pritatec.idataair.view.TitleViewUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

public class PicDirActivity extends AbActivity implements OnClickListener {
	private AbBottomBar mAbBottomBar = null;
	/**
	 * Projection for the image query; getPicDirList reads only index 1, the file path.
	 */
	private static final String[] STORE_IMAGES = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION };
	private static final String[] STORE_VIDEOS = { MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DATA };
	View titleView;
	View bottomView;
	ListView dir_listView;
	/**
	 * Keyed by absolute folder path, then by absolute file path; those keys match PicDir.getUrl()
	 * and MyFile.getId(), which is how a selected folder finds its files.
	 */
	public HashMap<String, HashMap<String, MyFile>> allMap;
	/**
	 * Selected folders keyed by folder path; a folder is selected exactly when its key is present,
	 * which getView, the item click and selectAll all rely on.
	 */
	public HashMap<String, PicDir> selectMap;
	ColorStateList csl;
	int color;
	/**
	 * True while in multi-select mode; it decides checkbox visibility and which bottom bar
	 * loadPicBottom inflates.
	 */
	public boolean hasSelect = false;
	/**
	 * Target state for the next "select all" pass: each tap of the first tab flips it and then
	 * adapter.selectAll applies it.
	 */
	private boolean selectAll;

	/**
	 * Shows the now-playing strip with the file name when a MUSIC_CURRENT broadcast carries a path
	 * to a file that exists; the other registered actions fall through and do nothing.
	 */
	public class PlayerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.wwj.action.MUSIC_CURRENT")) {
				String path = intent.getStringExtra("path");
				if (path != null) {
					File file = new File(path);
					if (file.exists()) {
						play_music_layout.setVisibility(View.VISIBLE);
						play_name.setText(file.getName());
					}
				}
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.activity_import);
		this.allMap = new HashMap<String, HashMap<String, MyFile>>();
		this.selectMap = new HashMap<String, PicDir>();
		// Registers this screen in the application-wide activity list; onDestroy removes it again.
		SelfDefineApplication.getInstance().listActivity.add(this);
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.removeAllViews();
		color = getResources().getColor(R.color.text_color_import);
		// The first listener closes the screen; the second passes the tapped view's Integer tag to
		// titleRightClick, which uses 0 for "enter select mode" and anything else for "leave".
		titleView = TitleViewUtils.getinstances().initTitle(this.getApplication(), "〈", this.getText(R.string.beifen), this.getText(R.string.albums), this.getText(R.string.select), R.drawable.text_color_selector_import, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, new OnClickListener() {
			@Override
			public void onClick(View v) {
				int flag = (Integer) v.getTag();
				titleRightClick(flag);
			}
		});
		mAbTitleBar.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// init must run before the bottom bar is built and before titleRightClick can fire,
		// because both use the adapter and the receiver it creates.
		this.init();
		this.initBottomBar();
	}

	/**
	 * Toggles select mode and stores the opposite flag in the button tag, so tags alternate 0 → 1
	 * → 0 on successive taps; then refreshes checkbox visibility and rebuilds the bottom bar in
	 * its "nothing to start" colour.
	 */
	private void titleRightClick(int flag) {
		View right_textBtn = titleView.findViewById(R.id.title_right_layout);

		if (flag == 0) {
			hasSelect = true;
			((TextView) right_textBtn.findViewById(R.id.title_right_text)).setText(R.string.quxiao);
			right_textBtn.setTag(1);
		} else {
			hasSelect = false;
			((TextView) right_textBtn.findViewById(R.id.title_right_text)).setText(R.string.select);
			right_textBtn.setTag(0);
		}
		adapter.select();
		loadPicBottom(false);
	}

	// 底部
	private void initBottomBar() {
		mAbBottomBar = this.getBottomBar();
		mAbBottomBar.setVisibility(View.VISIBLE);
		loadPicBottom(false);
	}

	/**
	 * Rebuilds the whole bottom bar from layout on every call, so text and listeners set on an
	 * earlier bar are discarded. hasSelectColor is true when at least one folder is selected and
	 * decides both the start button's colour and whether its tap does anything.
	 */
	private void loadPicBottom(final boolean hasSelectColor) {
		if (hasSelect) {
			bottomView = mInflater.inflate(R.layout.bottom_bar_picdir, null);
			XmlResourceParser parser = getResources().getXml(R.drawable.text_color_selector_import);
			try {
				ColorStateList colorStateList = ColorStateList.createFromXml(getResources(), parser);
				csl = colorStateList;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				parser.close();
			}
			final TextView t1 = (TextView) bottomView.findViewById(R.id.tab_1);
			t1.setTextColor(csl);
			t1.setText(R.string.quanxuan);
			TextView t2 = (TextView) bottomView.findViewById(R.id.tab_2);
			t2.setTextColor(color);
			// Selected folders over total folders, e.g. 2 of 7 rows selected shows "2/7".
			t2.setText(selectMap.size() + "/" + adapter.list.size());
			TextView t3 = (TextView) bottomView.findViewById(R.id.tab_3);
			if (hasSelectColor) {
				t3.setTextColor(csl);
			} else {
				t3.setTextColor(getResources().getColor(R.color.text_color_import_selected));
			}
			t3.setText(R.string.start_beifen);
			((LinearLayout) bottomView.findViewById(R.id.tab_1_layout)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Flips the target state, then selectAll applies it to every row and to
					// selectMap.
					if (selectAll) {
						selectAll = false;
						t1.setText(R.string.fanxuan);
					} else {
						selectAll = true;
						t1.setText(R.string.quanxuan);
					}
					adapter.selectAll();
				}
			});
			((LinearLayout) bottomView.findViewById(R.id.tab_3_layout)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Taps are ignored while no folder is selected, since the bar is then built
					// with hasSelectColor false.
					if (hasSelectColor) {
						Collection<String> keys = selectMap.keySet();
						HashMap<String, MyFile> returnMap = new HashMap<String, MyFile>();
						for (String key : keys) {
							PicDir picDir = selectMap.get(key);
							// Each selected PicDir's url is a folder path, so it keys straight
							// into allMap; files are merged by absolute path, so different folders
							// never overwrite one another.
							HashMap<String, MyFile> map = allMap.get(picDir.getUrl());
							if (map != null) {
								Set<String> mapkeys = map.keySet();
								for (String sub_key : mapkeys) {
									MyFile item = map.get(sub_key);
									returnMap.put(sub_key, item);
								}
							}
						}
						IDataSharedUtil.saveObject(getApplicationContext(), "select_Map", returnMap);
						// Returns the screen to normal mode before the upload screen opens.
						titleRightClick(1);
						Intent intent = new Intent();
						intent.setClass(PicDirActivity.this, UploadPicActivity.class);
						PicDirActivity.this.startActivity(intent);
					}
				}
			});
			mAbBottomBar.setBottomView(bottomView);
		} else {
			// Normal mode: a single "back up all" tab that sends every scanned file regardless of
			// selectMap.
			bottomView = mInflater.inflate(R.layout.bottom_bar_picdir_noselect, null);
			XmlResourceParser parser = getResources().getXml(R.drawable.text_color_selector_pic);
			try {
				ColorStateList colorStateList = ColorStateList.createFromXml(getResources(), parser);
				csl = colorStateList;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				parser.close();
			}
			TextView t1 = (TextView) bottomView.findViewById(R.id.tab_1);
			t1.setTextColor(csl);
			t1.setText(R.string.yjbenfen_xc);
			((LinearLayout) bottomView.findViewById(R.id.tab_1_layout)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// With no media found allMap is empty and the tap does nothing.
					if (allMap.size() > 0) {
						Collection<String> keys = allMap.keySet();
						HashMap<String, MyFile> returnMap = new HashMap<String, MyFile>();
						for (String key : keys) {
							HashMap<String, MyFile> map = allMap.get(key);
							if (map != null) {
								Set<String> items = map.keySet();
								for (String item : items) {
									MyFile mf = map.get(item);
									returnMap.put(item, mf);
								}
							}
						}
						IDataSharedUtil.saveObject(getApplicationContext(), "select_Map", returnMap);
						titleRightClick(1);
						Intent intent = new Intent();
						intent.setClass(PicDirActivity.this, UploadPicActivity.class);
						PicDirActivity.this.startActivity(intent);
					}
				}
			});
			mAbBottomBar.setBottomView(bottomView);
		}

	}

	/**
	 * Created and registered in init, unregistered in onDestroy; both must stay paired.
	 */
	private PlayerReceiver playerReceiver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SelfDefineApplication.getInstance().listActivity.remove(this);
		this.unregisterReceiver(playerReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The strip is hidden on every resume and only shown again when a new MUSIC_CURRENT
		// broadcast arrives.
		play_music_layout.setVisibility(View.GONE);
	}

	LinearLayout play_music_layout;
	RelativeLayout play_music_icon_layout;
	RelativeLayout play_name_layout;
	RelativeLayout close_Btn_layout;
	TextView play_name;

	private void init() {

		playerReceiver = new PlayerReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.wwj.action.UPDATE_ACTION");
		filter.addAction("com.wwj.action.MUSIC_CURRENT");
		filter.addAction("com.wwj.action.MUSIC_DURATION");
		this.registerReceiver(playerReceiver, filter);

		play_music_layout = (LinearLayout) findViewById(R.id.play_music_layout);
		play_music_icon_layout = (RelativeLayout) findViewById(R.id.play_music_icon_layout);
		play_music_icon_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PicDirActivity.this, PlayMusicActivity.class);
				intent.putExtra("isfromPlay", true);
				PicDirActivity.this.startActivity(intent);
			}
		});
		play_name_layout = (RelativeLayout) findViewById(R.id.play_name_layout);
		play_name_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PicDirActivity.this, PlayMusicActivity.class);
				intent.putExtra("isfromPlay", true);
				PicDirActivity.this.startActivity(intent);
			}
		});
		play_name = (TextView) findViewById(R.id.play_name);
		close_Btn_layout = (RelativeLayout) findViewById(R.id.close_Btn_layout);
		close_Btn_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops the playback service and hides the strip at once rather than waiting for a
				// broadcast.
				Intent intent = new Intent(PicDirActivity.this, PlayerService.class);
				PicDirActivity.this.stopService(intent);
				play_music_layout.setVisibility(View.GONE);
			}
		});

		dir_listView = (ListView) findViewById(R.id.dir_listView);
		// Scans MediaStore here, on the calling thread, and fills allMap as a side effect before
		// the list appears.
		adapter = new ListPicDirAdapter(PicDirActivity.this, getPicDirList());
		dir_listView.setAdapter(adapter);
		dir_listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				TextView tv = (TextView) view.findViewById(R.id.textview); // 文件夹名称
				// getView stores each row's PicDir as the tag of its name view, which is how the
				// click handler recovers the folder.
				final PicDir item = (PicDir) tv.getTag();
				if (hasSelect) {
					final CheckBox cb = (CheckBox) view.findViewById(R.id.checkBtn);
					// Toggles the folder in or out of selectMap and mirrors that on the row's
					// checkbox, then rebuilds the bottom bar so the count and start button reflect
					// the new selection.
					if (selectMap.get(item.getUrl()) == null) {
						cb.setChecked(true);
						selectMap.put(item.getUrl(), item);
					} else {
						cb.setChecked(false);
						selectMap.remove(item.getUrl());
					}
					Collection<String> keys = selectMap.keySet();
					if (keys.size() > 0) {
						loadPicBottom(true);
					} else {
						loadPicBottom(false);
					}
				} else {
					Intent intent = new Intent();
					// Outside select mode a tap opens the folder's picture picker, passing its
					// display name and path.
					PicDir item1 = (PicDir) tv.getTag();
					intent.setClass(PicDirActivity.this, SelectPicActivity.class);
					intent.putExtra("title", item1.getName());
					intent.putExtra("purl", item1.getUrl());
					startActivity(intent);
				}

			}
		});
	}

	ListPicDirAdapter adapter;

	/**
	 * Binds PicDir rows to pic_dir_items views; the checkbox state of each row is derived from
	 * selectMap, not kept in the view.
	 */
	public class ListPicDirAdapter extends BaseAdapter {

		public ListPicDirAdapter(Context context, List<PicDir> objects) {
			super();
			this.context = context;
			this.list = objects;
			this.selectArray = new ArrayList<CheckBox>();
		}

		private Context context;
		public List<PicDir> list;
		/**
		 * Records each checkbox bound in getView so select and selectAll can update rows already
		 * on screen; a recycled row's checkbox is added again each time it is bound.
		 */
		private ArrayList<CheckBox> selectArray;

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView textview;
			ImageView imageView;
			CheckBox checkBtn;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Standard holder pattern: inflate and look up child views once, then reuse them from
			// the tag on recycled rows.
			if (convertView == null) {
				convertView = LayoutInflater.from(this.context).inflate(R.layout.pic_dir_items, null);
				holder = new ViewHolder();
				holder.textview = (TextView) convertView.findViewById(R.id.textview);
				holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
				holder.checkBtn = (CheckBox) convertView.findViewById(R.id.checkBtn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			selectArray.add(holder.checkBtn);
			final PicDir picDir = (PicDir) this.list.get(position);
			// Row text is the folder name with its file count, e.g. a folder "Camera" with 12
			// items shows "Camera(12)".
			String title = picDir.getName() + "(" + picDir.getSize() + ")";
			holder.textview.setText(title);
			holder.textview.setTag(picDir);
			// Type 0 means the folder was first seen in the image scan and gets a thumbnail of its
			// newest image; other folders get the fixed video icon.
			if (picDir.getType() == 0) {
				holder.imageView.setImageResource(R.drawable.pic_icon120);
				if (picDir.getImgUrl() != null) {
					Picasso.with(PicDirActivity.this).load(new File(picDir.getImgUrl())).placeholder(R.drawable.pic_icon120).resize(250, 250).centerCrop().into(holder.imageView);
				}
			} else {
				// Cancels any pending Picasso load still bound to this recycled ImageView so it
				// cannot replace the video icon later.
				Picasso.with(PicDirActivity.this).cancelRequest(holder.imageView);
				holder.imageView.setImageResource(R.drawable.mov_icon120);
			}
			if(hasSelect){
				holder.checkBtn.setVisibility(View.VISIBLE);
			}else{
				holder.checkBtn.setVisibility(View.GONE);
			}
			// Checked state is reset on every bind because a recycled view keeps the previous
			// row's state.
			if (selectMap.get(picDir.getUrl()) != null) {
				holder.checkBtn.setChecked(true);
			} else {
				holder.checkBtn.setChecked(false);
			}
			return convertView;
		}

		/**
		 * Shows or hides every recorded checkbox to match hasSelect, for rows already drawn; rows
		 * drawn later get the same rule in getView.
		 */
		private void select() {
			for (int i = 0; i < selectArray.size(); i++) {
				CheckBox checkBtn = selectArray.get(i);
				if (hasSelect) {
					checkBtn.setVisibility(View.VISIBLE);
				} else {
					checkBtn.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Applies the selectAll flag to the recorded checkboxes and to selectMap for every folder
		 * in the list, then rebuilds the bottom bar from the resulting selection size.
		 */
		private void selectAll() {
			for (int i = 0; i < selectArray.size(); i++) {
				CheckBox checkBtn = selectArray.get(i);
				if (selectAll) {
					checkBtn.setChecked(true);
				} else {
					checkBtn.setChecked(false);
				}
			}
			for (int i = 0; i < list.size(); i++) {
				PicDir picDir = list.get(i);
				if (selectAll) {
					selectMap.put(picDir.getUrl(), picDir);
				} else {
					selectMap.remove(picDir.getUrl());
				}
			}

			Collection<String> keys = selectMap.keySet();
			if (keys.size() > 0) {
				loadPicBottom(true);
			} else {
				loadPicBottom(false);
			}
		}

	}

	/**
	 * Groups media files by parent directory: hashMap holds one PicDir per folder with a running
	 * count, while allMap receives the matching MyFile entries under the same folder path.
	 */
	public List<PicDir> getPicDirList() {
		List<PicDir> picDirList = new ArrayList<PicDir>();
		ContentResolver mContentResolver = this.getContentResolver();
		// Both queries sort by date taken, newest first, so the first row seen for a folder
		// becomes its cover image.
		Cursor mCursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PicDirActivity.STORE_IMAGES, null, null, "datetaken DESC");
		Cursor vCursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PicDirActivity.STORE_VIDEOS, null, null, "datetaken DESC");
		HashMap<String, PicDir> hashMap = new HashMap<String, PicDir>();
		if (mCursor != null) {
			while (mCursor.moveToNext()) {
				mCursor.getInt(0);
				String path = mCursor.getString(1);
				File f = new File(path);

				// Rows whose file is gone from disk are skipped, so counts reflect only existing
				// files.
				if (f.exists()) {
					String apath = f.getParentFile().getAbsolutePath();
					// First file of a new folder creates its PicDir with size 1 and a fresh file
					// map; later files only increment the size and add to that map.
					if (hashMap.get(apath) == null) {
						PicDir picDir = new PicDir();
						picDir.setImgUrl(path);
						picDir.setName(f.getParentFile().getName());
						picDir.setUrl(f.getParentFile().getAbsolutePath());
						picDir.setSize(1);
						picDir.setType(0);
						hashMap.put(apath, picDir);
						HashMap<String, MyFile> map = new HashMap<String, MyFile>();
						MyFile myFile = new MyFile();
						myFile.setDirectory(false);
						myFile.setId(f.getAbsolutePath());
						myFile.setModefiedTime(f.lastModified());
						myFile.setName(f.getName());
						myFile.setSize(f.length());
						myFile.setType("1");
						myFile.setUrl(f.getAbsolutePath());
						map.put(myFile.getId(), myFile);
						allMap.put(f.getParentFile().getAbsolutePath(), map);
					} else {
						PicDir existsPic = hashMap.get(apath);
						existsPic.setSize(existsPic.getSize() + 1);
						hashMap.put(apath, existsPic);
						// hashMap and allMap are always written together under the same path, so a
						// folder present in hashMap already has a map here.
						HashMap<String, MyFile> map = allMap.get(f.getParentFile().getAbsolutePath());
						MyFile myFile = new MyFile();
						myFile.setDirectory(false);
						myFile.setId(f.getAbsolutePath());
						myFile.setModefiedTime(f.lastModified());
						myFile.setName(f.getName());
						myFile.setSize(f.length());
						myFile.setType("1");
						myFile.setUrl(f.getAbsolutePath());
						map.put(myFile.getId(), myFile);
						allMap.put(f.getParentFile().getAbsolutePath(), map);
					}
				}
			}
			mCursor.close();
		}
		// Videos go through the same grouping; a folder holding both kinds was already created by
		// the image pass and keeps type 0, so its count includes the videos too.
		if (vCursor != null) {
			while (vCursor.moveToNext()) {
				vCursor.getInt(0);
				String path = vCursor.getString(1);
				File f = new File(path);
				if (f.exists()) {
					String apath = f.getParentFile().getAbsolutePath();
					if (hashMap.get(apath) == null) {
						PicDir picDir = new PicDir();
						picDir.setImgUrl(path);
						picDir.setName(f.getParentFile().getName());
						picDir.setUrl(f.getParentFile().getAbsolutePath());
						picDir.setSize(1);
						// Type 1 marks a video-only folder, which getView shows with the video
						// icon.
						picDir.setType(1);
						hashMap.put(apath, picDir);
						HashMap<String, MyFile> map = new HashMap<String, MyFile>();
						MyFile myFile = new MyFile();
						myFile.setDirectory(false);
						myFile.setId(f.getAbsolutePath());
						myFile.setModefiedTime(f.lastModified());
						myFile.setName(f.getName());
						myFile.setSize(f.length());
						myFile.setType("2");
						myFile.setUrl(f.getAbsolutePath());
						map.put(myFile.getId(), myFile);
						allMap.put(f.getParentFile().getAbsolutePath(), map);
					} else {
						PicDir existsPic = hashMap.get(apath);
						existsPic.setSize(existsPic.getSize() + 1);
						hashMap.put(apath, existsPic);
						HashMap<String, MyFile> map = allMap.get(f.getParentFile().getAbsolutePath());
						MyFile myFile = new MyFile();
						myFile.setDirectory(false);
						myFile.setId(f.getAbsolutePath());
						myFile.setModefiedTime(f.lastModified());
						myFile.setName(f.getName());
						myFile.setSize(f.length());
						myFile.setType("2");
						myFile.setUrl(f.getAbsolutePath());
						map.put(myFile.getId(), myFile);
						allMap.put(f.getParentFile().getAbsolutePath(), map);
					}
				}
			}
			vCursor.close();
		}
		// Rows come out in HashMap iteration order, not sorted by name or date.
		Collection<String> collection = hashMap.keySet();
		for (String key : collection) {
			PicDir item = hashMap.get(key);
			picDirList.add(item);
		}

		return picDirList;
	}

	@Override
	public void onClick(View v) {

	}
}
