/*
 * Shows the now-playing screen for a list of audio files and drives playback by sending intents to
 * PlayerService, which reports back through broadcasts. onCreate loads the track list from shared
 * storage, either restoring a saved session or taking settings from the launching intent. It then
 * calls init to wire views and the title bar, and only after that registers PlayerReceiver.
 * listPosition is the shared index: buttons, list clicks and UPDATE_ACTION broadcasts change it,
 * loadCurrentMusic refreshes text, cover and favourite state for it, and each service intent
 * carries it. Play style is a stored number from 1 to 4 broadcast on CTL_ACTION, and favourites
 * are URL-keyed maps saved in shared storage.
 */
package com.pritatec.idataair;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.view.titlebar.AbTitleBar;
import com.pritatec.idataair.bean.MyFile;
import com.pritatec.idataair.service.PlayerService;
import com.pritatec.idataair.utils.IDataSharedUtil;
import com.pritatec.idataair.utils.ImageColorUtils;
import com.pritatec.idataair.view.ThumbnailView;
import com.pritatec.idataair.view.TitleViewUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 播放音乐
 * 
 * @FileName PlayMusicActivity.java
 * 
 */
public class PlayMusicActivity extends AbActivity implements View.OnClickListener {

	private static final String TAG = "PlayMusicActivity";

	TextView music_title;
	TextView music_name;
	ImageView music_pic;

	TextView startTime;
	SeekBar seekbar;
	TextView endTime;

	ImageButton playBtn;
	ImageButton prevBtn;
	ImageButton nextBtn;

	ThumbnailView playStyleBtn;
	ThumbnailView playListBtn;

	ListView music_list;

	RelativeLayout music_list_layout;

	RelativeLayout music_pic_layout;
	private PlayerReceiver playerReceiver;

	private int currentTime;// 当前音乐的播放时间

	String path;// 音乐路径

	/**
	 * Index into mp3Infos of the track on screen; it is sent with every PlayerService intent and
	 * overwritten when the service broadcasts UPDATE_ACTION.
	 */
	private int listPosition = 0; // 标识列表位置

	private int repeatState;// 循环标志

	/**
	 * These numbers, plus 4 for shuffle, are the same control codes that repeat_one, repeat_all,
	 * repeat_none and shuffleMusic broadcast and that are stored as play_style.
	 */
	private final int isCurrentRepeat = 1;// 单曲循环
	private final int isAllRepeat = 2;// 全部循环
	private final int isNoneRepeat = 3;// 顺序播放
	private boolean isShuffle;// 随机播放
	private boolean isNoneShuffle;

	/**
	 * Together with isPause this picks what the play button sends; after onCreate, play() and the
	 * button handler keep exactly one of the two true.
	 */
	private boolean isPlaying;

	private boolean isPause;

	/**
	 * Track list shown in the ListView and indexed by listPosition; it is rebuilt from the stored
	 * music_Array object in onCreate.
	 */
	private List<MyFile> mp3Infos;

	View titleView;

	String leftText;// 专辑名称

	AbTitleBar mAbTitleBar;

	MyAdapter myAdapter;

	/**
	 * Tint for list text and title-bar icons; it is saved as music_color so a launch with
	 * isfromPlay restores the same colour.
	 */
	int color;

	int fromType = 0;// 专辑来源 0:本地 1:ifind

	int textColor;

	/** 播放服务消息 **/
	public static final int PLAY_MSG = 9001;
	public static final int PAUSE_MSG = 9002;
	public static final int STOP_MSG = 9003;
	public static final int CONTINUE_MSG = 9004;
	public static final int PRIVIOUS_MSG = 9005;
	public static final int NEXT_MSG = 9006;
	public static final int PROGRESS_CHANGE = 9007;
	public static final int PLAYING_MSG = 9008;

	public static final String UPDATE_ACTION = "com.wwj.action.UPDATE_ACTION"; // 更新播放/暂停/继续的图标,位置等;
	public static final String CTL_ACTION = "com.wwj.action.CTL_ACTION"; // 控制播放方式;
	public static final String SHUFFLE_ACTION = "com.wwj.action.SHUFFLE_ACTION";// 随机播放音乐;
	public static final String REPEAT_ACTION = "com.wwj.action.REPEAT_ACTION";// 重复播放音乐

	public static final String MUSIC_CURRENT = "com.wwj.action.MUSIC_CURRENT"; // 进行了秒数改变;
	public static final String MUSIC_DURATION = "com.wwj.action.MUSIC_DURATION"; // 更新歌曲的总时间;
	public static final String MUSIC_PLAYING = "com.wwj.action.MUSIC_PLAYING";

	/**
	 * Message code that play() sends; both onCreate branches set it to PLAY_MSG before init runs.
	 */
	private int flag = 0;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setAbContentView(R.layout.activity_playmusic);

		mAbTitleBar = getTitleBar();

		// 从其他页面跳转过来
		Intent intent = this.getIntent();
		// With isfromPlay the saved session is restored from shared storage and playback is not
		// restarted; otherwise settings come from the intent, are written back for a later
		// restore, and play() starts the selected track.
		boolean isFromPlay = intent.getBooleanExtra("isfromPlay", false);

		if (isFromPlay) {
			color = IDataSharedUtil.getInt(PlayMusicActivity.this, "music_color");
			fromType = IDataSharedUtil.getInt(PlayMusicActivity.this, "music_fromType");
			textColor = IDataSharedUtil.getInt(PlayMusicActivity.this, "music_textColor");

			// The track list comes from the stored music_Array object in both branches, copied
			// element by element into a new list of MyFile.
			Object[] objs = (Object[]) IDataSharedUtil.readObject(PlayMusicActivity.this, "music_Array");
			mp3Infos = new ArrayList<MyFile>();
			for (int i = 0; i < objs.length; i++) {
				MyFile file = (MyFile) objs[i];
				mp3Infos.add(file);
			}
			listPosition = IDataSharedUtil.getInt(PlayMusicActivity.this, "music_listPosition");

			leftText = IDataSharedUtil.getString(PlayMusicActivity.this, "music_leftText");
			
			flag = PlayMusicActivity.PLAY_MSG;

			// init must run before the receiver is registered, because onReceive writes to views
			// that init looks up.
			init();
			playerReceiver = new PlayerReceiver();

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(UPDATE_ACTION);
			intentFilter.addAction(MUSIC_CURRENT);
			intentFilter.addAction(MUSIC_DURATION);

			registerReceiver(playerReceiver, intentFilter); // 注册自定义广播接收器

			isPlaying = true;
			isPause = false;

		} else {
			
			// Each value falls back to a resource or zero when the caller gives no extra, and is
			// written to shared storage right away.
			color = intent.getIntExtra("color", getResources().getColor(R.color.text_color_music));
			IDataSharedUtil.putInt(PlayMusicActivity.this, "music_color", color);

			fromType = intent.getIntExtra("fromType", 0);
			IDataSharedUtil.putInt(PlayMusicActivity.this, "music_fromType", fromType);


			textColor = intent.getIntExtra("textColor", R.drawable.text_color_selector_internal);
			IDataSharedUtil.putInt(PlayMusicActivity.this, "music_textColor", textColor);

			Object[] objs = (Object[]) IDataSharedUtil.readObject(PlayMusicActivity.this, "music_Array");
			mp3Infos = new ArrayList<MyFile>();
			for (int i = 0; i < objs.length; i++) {
				MyFile file = (MyFile) objs[i];
				mp3Infos.add(file);
			}
			listPosition = intent.getIntExtra("item", 0);

			leftText = intent.getStringExtra("leftText");
			IDataSharedUtil.putString(PlayMusicActivity.this, "music_leftText", leftText);

			
			flag = PlayMusicActivity.PLAY_MSG;

			init();
			// 开始播放
			play();

			playerReceiver = new PlayerReceiver();

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(UPDATE_ACTION);
			intentFilter.addAction(MUSIC_CURRENT);
			intentFilter.addAction(MUSIC_DURATION);

			registerReceiver(playerReceiver, intentFilter); // 注册自定义广播接收器

			isPlaying = true;
			isPause = false;
		}

		// Only ifind sessions join the application's listActivity list; onDestroy removes them
		// under the same test.
		if (fromType == 1) {
			SelfDefineApplication.getInstance().listActivity.add(this);// 加入页面执行序列
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call made in both onCreate branches.
		unregisterReceiver(playerReceiver); // 注销自定义广播接收器

		if (fromType == 1) {
			SelfDefineApplication.getInstance().listActivity.remove(this);// 删除页面执行序列
		}
	}

	/**
	 * Looks up views, applies the stored play style, fills the list, builds the title bar and
	 * loads the track at listPosition, so listPosition must already be a valid index into
	 * mp3Infos.
	 */
	private void init() {

		music_pic_layout = (RelativeLayout) findViewById(R.id.music_pic_layout);

		music_pic_layout.setOnClickListener(this);
		playStyleBtn = (ThumbnailView) findViewById(R.id.playStyleBtn);
		playStyleBtn.setOnClickListener(this);

		// Out-of-range values are clamped: 0 (nothing stored) becomes 2, all repeat, and 5 or more
		// becomes 1. Each style both broadcasts its control code and sets the matching icon.
		int playStyle_temp = IDataSharedUtil.getInt(PlayMusicActivity.this, "play_style");
		if (playStyle_temp > 4) {
			playStyle_temp = 1;
		} else if (playStyle_temp < 1) {
			playStyle_temp = 2;
		}

		switch (playStyle_temp) {
		case 1:
			repeat_one();
			playStyleBtn.setImageResource(R.drawable.dqxh_icon);
			break;
		case 2:
			repeat_all();
			playStyleBtn.setImageResource(R.drawable.qbxh_icon);
			break;
		case 3:
			repeat_none();
			playStyleBtn.setImageResource(R.drawable.sxbf_icon);
			break;
		case 4:
			shuffleMusic();
			playStyleBtn.setImageResource(R.drawable.sjbf_icon);
			break;
		}

		playListBtn = (ThumbnailView) findViewById(R.id.playListBtn);
		playListBtn.setOnClickListener(this);
		playListBtn.setImageResource(R.drawable.musiclist_icon);

		music_pic = (ImageView) findViewById(R.id.music_pic);

		seekbar = (SeekBar) findViewById(R.id.seekbar);
		seekbar.setOnSeekBarChangeListener(new SeekBarChangeListener());

		startTime = (TextView) findViewById(R.id.currentTime);

		endTime = (TextView) findViewById(R.id.allTime);

		music_name = (TextView) findViewById(R.id.music_name);
		music_title = (TextView) findViewById(R.id.music_title);

		prevBtn = (ImageButton) findViewById(R.id.prevBtn);
		// Backgrounds are made fully transparent so only the icon shows; the alpha of the view
		// itself is used later to dim ends of the list.
		prevBtn.getBackground().setAlpha(0);
		prevBtn.setOnClickListener(this);

		playBtn = (ImageButton) findViewById(R.id.playBtn);

		playBtn.getBackground().setAlpha(0);
		playBtn.setOnClickListener(this);

		playBtn.setImageResource(R.drawable.pauses_icon);

		nextBtn = (ImageButton) findViewById(R.id.nextBtn);
		nextBtn.getBackground().setAlpha(0);
		nextBtn.setOnClickListener(this);

		music_list = (ListView) findViewById(R.id.music_list);

		// Tapping the row already playing only hides the list. Another row loads its metadata,
		// updates the end-button dimming and calls play(), which sends the new URL with flag.
		music_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				music_list_layout.setVisibility(View.GONE);
				if (listPosition != position) {
					listPosition = position;
					MyFile music = mp3Infos.get(listPosition);

					loadCurrentMusic(music);

					if (listPosition == 0) {
						prevBtn.setAlpha((float) 0.4);
					} else {
						prevBtn.setAlpha((float) 1);
					}
					if (listPosition == mp3Infos.size() - 1) {
						nextBtn.setAlpha((float) 0.4);
					} else {
						nextBtn.setAlpha((float) 1);
					}

					play();
				}
			}
		});

		myAdapter = new MyAdapter(PlayMusicActivity.this);

		music_list.setAdapter(myAdapter);

		music_list_layout = (RelativeLayout) findViewById(R.id.music_list_layout);
		music_list_layout.setBackgroundColor(Color.WHITE);

		MyFile music = mp3Infos.get(listPosition);
		path = music.getUrl();// 音乐路径

		mAbTitleBar.removeAllViews();
		// The left text closes the activity, and the collection icon toggles the current track in
		// the favourites store for fromType.
		titleView = TitleViewUtils.getinstances().initTitle2(
				getApplication(), "〈", leftText, music.getName(),

				imageAddColor(R.drawable.collection, true),
				textColor,

				new View.OnClickListener() {

					public void onClick(View v) {
						finish();
					}
				},

				// 专辑收藏
				new View.OnClickListener() {

					public void onClick(View v) {
						MyFile music = mp3Infos.get(listPosition);

						// Favourites are a HashMap keyed by track URL, read and saved back on
						// every tap: a hit removes the entry and shows the plain icon, a miss adds
						// the track and shows the filled one.
						if (fromType == 0) {// 本地

							HashMap<String, MyFile> map;
							Object obj = IDataSharedUtil.readObject(PlayMusicActivity.this, "music_coll_key");
							if (obj == null) {
								map = new HashMap<String, MyFile>();
							} else {
								map = (HashMap<String, MyFile>) obj;
							}

							if (map.get(music.getUrl()) != null) {

								TitleViewUtils.getinstances().updateLeftView(titleView, false,
										imageAddColor(R.drawable.collection, true));

								map.remove(music.getUrl());
							} else {

								TitleViewUtils.getinstances().updateLeftView(titleView, true,
										imageAddColor(R.drawable.recollection, true));

								map.put(music.getUrl(), music);

							}

							IDataSharedUtil.saveObject(PlayMusicActivity.this.getApplicationContext(), "music_coll_key", map);

						} else if (fromType == 1) {// ifind

							HashMap<String, MyFile> map;
							// ifind favourites use their own key with the application's mac value
							// appended, so that map is kept apart per mac value.
							Object obj = IDataSharedUtil.readObject(PlayMusicActivity.this, "music_idata_coll_key" + SelfDefineApplication.getInstance().mac);
							if (obj == null) {
								map = new HashMap<String, MyFile>();
							} else {
								map = (HashMap<String, MyFile>) obj;
							}

							if (map.get(music.getUrl()) != null) {

								TitleViewUtils.getinstances().updateLeftView(titleView, false,
										imageAddColor(R.drawable.collection, true));

								map.remove(music.getUrl());

							} else {

								TitleViewUtils.getinstances().updateLeftView(titleView, true,
										imageAddColor(R.drawable.recollection, true));

								map.put(music.getUrl(), music);

							}

							IDataSharedUtil.saveObject(PlayMusicActivity.this.getApplicationContext(), "music_idata_coll_key" + SelfDefineApplication.getInstance().mac, map);
						}

					}
				}

		);

		mAbTitleBar.addView(titleView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// 加载当前音乐信息
		loadCurrentMusic(music);

		// An alpha of 0.4 marks an end of the list; the buttons stay clickable, and previous_music
		// and next_music ignore a step past the end. With a single track both are dimmed.
		if (listPosition == 0) {
			prevBtn.setAlpha((float) 0.4);
		} else {
			prevBtn.setAlpha((float) 1);
		}
		if (listPosition == mp3Infos.size() - 1) {
			nextBtn.setAlpha((float) 0.4);
		} else {
			nextBtn.setAlpha((float) 1);
		}
	}

	/**
	 * 加载当前音乐信息
	 * 
	 */
	private void loadCurrentMusic(MyFile music) {

		// Metadata is read only for local files (fromType 0). For others, title, album and time
		// stay empty, so the file name is shown and the end time keeps what MUSIC_DURATION last
		// set.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		String title = "";
		String album = "";
		String time = "";
		Log.d(TAG, "str:" + path);
		try {

			if (fromType == 0) {
				retriever.setDataSource(music.getUrl());
				title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
				Log.d(TAG, "title:" + title);
				album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
				Log.d(TAG, "album:" + album);
				Log.d(TAG, "mime:" + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE));
				Log.d(TAG, "artist:" + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
				time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				Log.d(TAG, "duration:" + time);
				Log.d(TAG, "bitrate:" + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
				Log.d(TAG, "date:" + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE));

				// The cover comes from the EXIF thumbnail of the audio file; when there is none,
				// the previous picture stays on screen.
				ExifInterface exif = new ExifInterface(music.getUrl());
				Log.d(TAG, "hasThumbnail" + exif.hasThumbnail());
				if (exif.hasThumbnail()) {
					byte[] thumbData = exif.getThumbnail();
					Bitmap mBitmap = BitmapFactory.decodeByteArray(thumbData, 0, thumbData.length);
					music_pic.setImageBitmap(mBitmap);
				}
			}

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Release sits in finally so the retriever is freed even when setDataSource
				// throws; every exception is only printed, leaving the empty defaults above.
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Progress restarts at zero until the next MUSIC_CURRENT broadcast arrives.
		seekbar.setProgress(0);

		startTime.setText("0:00");

		if (time != null && !"".equals(time)) {
			// Duration metadata is milliseconds as text; for example "65000" is shown as 01:05.
			endTime.setText(formatTime(Integer.parseInt(time)));
		}
		if (title == null || title.equals("")) {
			music_name.setText(music.getName());
		} else {
			music_name.setText(title);
		}
		// extractMetadata can return null; a null album clears the album text instead of keeping
		// the last track's.
		if (album == null) {
			music_title.setText("");
		} else {
			music_title.setText(album);
		}
		TitleViewUtils.getinstances().updateMidView(titleView, music.getName());
		
		// These are the same favourite maps the title-bar handler writes, read again so the icon
		// matches the stored state for this track.
		boolean isExist = false;
		if (fromType == 0) {

			HashMap<String, MyFile> map;
			Object obj = IDataSharedUtil.readObject(PlayMusicActivity.this, "music_coll_key");
			if (obj == null) {
				map = new HashMap<String, MyFile>();
			} else {
				map = (HashMap<String, MyFile>) obj;
			}

			if (map.get(music.getUrl()) != null) {
				isExist = true;
			}

		} else if (fromType == 1) {// ifind

			HashMap<String, MyFile> map;
			Object obj = IDataSharedUtil.readObject(PlayMusicActivity.this, "music_idata_coll_key" + SelfDefineApplication.getInstance().mac);
			if (obj == null) {
				map = new HashMap<String, MyFile>();
			} else {
				map = (HashMap<String, MyFile>) obj;
			}

			if (map.get(music.getUrl()) != null) {
				isExist = true;
			}
		}

		if (isExist)
			TitleViewUtils.getinstances().updateLeftView(titleView, true, imageAddColor(R.drawable.recollection, true));
		else
			TitleViewUtils.getinstances().updateLeftView(titleView, false, imageAddColor(R.drawable.collection, true));

		// Setting the adapter again redraws the rows, so the playing marker moves to listPosition,
		// and the list then scrolls to that row.
		music_list.setAdapter(myAdapter);
		music_list.setSelection(listPosition);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The branch is chosen by view id; the intent is built up front but only the play button uses
	 * it.
	 */
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {

		case R.id.music_pic_layout:
			music_list_layout.setVisibility(View.GONE);

			break;

		case R.id.playBtn:

			// Pause sends PAUSE_MSG and resume sends CONTINUE_MSG, and the icon then shows what
			// the next tap will do. If neither flag is set, the tap does nothing.
			if (isPlaying) {
				intent.setClass(PlayMusicActivity.this, PlayerService.class);
				intent.putExtra("MSG", PlayMusicActivity.PAUSE_MSG);
				intent.putExtra("listPosition", listPosition);
				startService(intent);

				isPlaying = false;
				isPause = true;

				playBtn.setImageResource(R.drawable.play_icon);
			} else if (isPause) {

				intent.setClass(PlayMusicActivity.this, PlayerService.class);
				intent.putExtra("listPosition", listPosition);
				intent.putExtra("MSG", PlayMusicActivity.CONTINUE_MSG);
				startService(intent);

				isPause = false;
				isPlaying = true;

				playBtn.setImageResource(R.drawable.pauses_icon);
			}

			break;

		case R.id.prevBtn:

			previous_music();

			break;

		case R.id.nextBtn:

			next_music();

			break;

		case R.id.playStyleBtn:

			// Advances the stored style by one, cycling 1 to 2 to 3 to 4 and back to 1. A stored
			// value below 1 is shown as 2 by init, so it becomes 3 after the step. The new value
			// is saved only after the service has been told.
			int cyclePlayFlag = IDataSharedUtil.getInt(this, "play_style") + 1;
			if (cyclePlayFlag > 4) {
				cyclePlayFlag = 1;
			} else if (cyclePlayFlag < 2) {
				cyclePlayFlag = 3;
			}

			if (cyclePlayFlag == 1) {
				repeat_one();
				Toast.makeText(PlayMusicActivity.this, R.string.dqxh, Toast.LENGTH_SHORT).show();
				playStyleBtn.setImageResource(R.drawable.dqxh_icon);
			} else if (cyclePlayFlag == 2) {
				repeat_all();
				Toast.makeText(PlayMusicActivity.this, R.string.lbxh,
						Toast.LENGTH_SHORT).show();
				playStyleBtn.setImageResource(R.drawable.qbxh_icon);
			} else if (cyclePlayFlag == 3) {
				repeat_none();
				Toast.makeText(PlayMusicActivity.this, R.string.sxbf, Toast.LENGTH_SHORT).show();
				playStyleBtn.setImageResource(R.drawable.sxbf_icon);
			} else if (cyclePlayFlag == 4) {
				shuffleMusic();
				Toast.makeText(PlayMusicActivity.this, R.string.sjbf, Toast.LENGTH_SHORT).show();
				playStyleBtn.setImageResource(R.drawable.sjbf_icon);
			}

			IDataSharedUtil.putInt(PlayMusicActivity.this, "play_style", cyclePlayFlag);

			break;

		case R.id.playListBtn:

			music_list_layout.setVisibility(View.VISIBLE);

			break;

		default:
			break;
		}
	}

	/**
	 * Converts milliseconds to minutes and seconds. The remainder is left-padded to five digits
	 * and its first two are taken as seconds. For example, 65000 gives minutes "01" and remainder
	 * 5000, padded to "05000", so "01:05". A -1 from a missing extra gives "00:00". Minutes of two
	 * or more digits are not padded.
	 */
	public static String formatTime(long time) {
		String min = time / (1000 * 60) + "";
		String sec = time % (1000 * 60) + "";
		if (min.length() < 2) {
			min = "0" + time / (1000 * 60);
		} else {
			min = time / (1000 * 60) + "";
		}
		if (sec.length() == 4) {
			sec = "0" + (time % (1000 * 60));
		} else if (sec.length() == 3) {
			sec = "00" + (time % (1000 * 60));
		} else if (sec.length() == 2) {
			sec = "000" + (time % (1000 * 60));
		} else if (sec.length() == 1) {
			sec = "0000" + (time % (1000 * 60));
		}
		return min + ":" + sec.trim().substring(0, 2);
	}

	// 播放音乐

	public void play() {
		// Marks the state as playing and asks PlayerService to handle the current URL with the
		// code in flag; the service also gets listPosition.
		playBtn.setImageResource(R.drawable.pauses_icon);
		isPlaying = true;
		isPause = false;

		Intent intent = new Intent();
		intent.setClass(PlayMusicActivity.this, PlayerService.class);
		intent.putExtra("url", mp3Infos.get(listPosition).getUrl());
		intent.putExtra("listPosition", listPosition);
		intent.putExtra("MSG", flag);
		startService(intent);

	}

	public void shuffleMusic() {
		// Play styles travel as broadcasts on CTL_ACTION with a control extra: 1 repeat one, 2
		// repeat all, 3 in order, 4 shuffle.
		Intent intent = new Intent(CTL_ACTION);
		intent.putExtra("control", 4);
		sendBroadcast(intent);
	}

	public void repeat_one() {
		Intent intent = new Intent(CTL_ACTION);
		intent.putExtra("control", 1);
		sendBroadcast(intent);
	}

	public void repeat_all() {
		Intent intent = new Intent(CTL_ACTION);
		intent.putExtra("control", 2);
		sendBroadcast(intent);
	}

	public void repeat_none() {
		Intent intent = new Intent(CTL_ACTION);
		intent.putExtra("control", 3);
		sendBroadcast(intent);
	}

	// 上一首

	public void previous_music() {
		// Steps back one track; at the first track the decrement is undone and nothing is sent.
		// Otherwise the track is loaded and PRIVIOUS_MSG carries its URL and index.
		listPosition = listPosition - 1;
		if (listPosition >= 0) {
			MyFile music = mp3Infos.get(listPosition);
			loadCurrentMusic(music);
			Intent intent = new Intent();
			intent.setClass(PlayMusicActivity.this, PlayerService.class);
			intent.putExtra("url", music.getUrl());
			intent.putExtra("listPosition", listPosition);
			intent.putExtra("MSG", PlayMusicActivity.PRIVIOUS_MSG);
			startService(intent);

			if (listPosition == 0) {
				prevBtn.setAlpha((float) 0.4);
			} else {
				prevBtn.setAlpha((float) 1);
			}
			if (listPosition == mp3Infos.size() - 1) {
				nextBtn.setAlpha((float) 0.4);
			} else {
				nextBtn.setAlpha((float) 1);
			}
		} else {
			listPosition = listPosition + 1;
		}
	}

	// 下一首

	public void next_music() {
		// Mirrors previous_music: past the last track the increment is undone; otherwise the track
		// is loaded and NEXT_MSG is sent.
		listPosition = listPosition + 1;
		if (listPosition <= mp3Infos.size() - 1) {
			MyFile music = mp3Infos.get(listPosition);
			loadCurrentMusic(music);
			Intent intent = new Intent();
			intent.setClass(PlayMusicActivity.this, PlayerService.class);
			intent.putExtra("url", music.getUrl());
			intent.putExtra("listPosition", listPosition);
			intent.putExtra("MSG", PlayMusicActivity.NEXT_MSG);
			startService(intent);

			if (listPosition == 0) {
				prevBtn.setAlpha((float) 0.4);
			} else {
				prevBtn.setAlpha((float) 1);
			}
			if (listPosition == mp3Infos.size() - 1) {
				nextBtn.setAlpha((float) 0.4);
			} else {
				nextBtn.setAlpha((float) 1);
			}
		} else {
			listPosition = listPosition - 1;
		}
	}

	private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
		/**
		 * Only user drags are passed on. Progress set by the receiver from MUSIC_CURRENT arrives
		 * with fromUser false, so it is not sent back to the service.
		 */
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser)
				audioTrackChange(progress);
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

	// 修改音乐播放进度
	public void audioTrackChange(int progress) {
		// Progress is in the units of the SeekBar maximum, which comes from the duration
		// broadcasts. While paused it is sent with PAUSE_MSG instead of PROGRESS_CHANGE.
		Intent intent = new Intent();
		intent.setClass(this, PlayerService.class);
		intent.putExtra("url", mp3Infos.get(listPosition).getUrl());
		intent.putExtra("listPosition", listPosition);
		if (isPause)
			intent.putExtra("MSG", PlayMusicActivity.PAUSE_MSG);
		else
			intent.putExtra("MSG", PlayMusicActivity.PROGRESS_CHANGE);
		intent.putExtra("progress", progress);
		startService(intent);
	}

	/**
	 * 广播监听动作
	 * 
	 * 
	 */
	public class PlayerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// MUSIC_CURRENT sets the elapsed text, the maximum and the progress, and
			// MUSIC_DURATION sets the maximum and end time; missing extras default to -1.
			String action = intent.getAction();
			if (action.equals(MUSIC_CURRENT)) {
				currentTime = intent.getIntExtra("currentTime", -1);
				int duration = intent.getIntExtra("duration", -1);
				startTime.setText(formatTime(currentTime));
				seekbar.setMax(duration);
				seekbar.setProgress(currentTime);
			} else if (action.equals(MUSIC_DURATION)) {
				int duration = intent.getIntExtra("duration", -1);
				seekbar.setMax(duration);
				endTime.setText(formatTime(duration));

			} else if (action.equals(UPDATE_ACTION)) {
				// 获取Intent中的current消息，current代表当前正在播放的歌曲
				listPosition  = intent.getIntExtra("current", -1);

				// UPDATE_ACTION follows the service to another track: the current extra is used as
				// the index into mp3Infos, and the screen reloads for it.
				MyFile music = mp3Infos.get(listPosition);

				loadCurrentMusic(music);

				if (listPosition == 0) {
					prevBtn.setAlpha((float) 0.4);
				} else {
					prevBtn.setAlpha((float) 1);
				}
				if (listPosition == mp3Infos.size() - 1) {
					nextBtn.setAlpha((float) 0.4);
				} else {
					nextBtn.setAlpha((float) 1);
				}

			}
		}
	}

	/**
	 * Row views cached in the row's tag, so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public TextView music_name;
		public TextView running_state;// 播放状态
	}

	/**
	 * Rows come straight from mp3Infos by position. getItem returns null and getItemId returns 0,
	 * so the click handler relies on the position alone.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		
		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			return mp3Infos.size();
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
			// A null convertView means a new row, which is inflated and tagged; otherwise the
			// recycled row's holder is reused.
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_list_play_music, null);
				holder.music_name = (TextView) convertView.findViewById(R.id.music_name);
				holder.running_state = (TextView) convertView.findViewById(R.id.running_state);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MyFile music = mp3Infos.get(position);

			
			holder.music_name.setTextColor(color);
			holder.music_name.setText(music.getName());
			
			// Only the row at listPosition shows the running marker; recycled rows must be reset,
			// hence the GONE branch.
			if (position == listPosition) {
				holder.running_state.setVisibility(View.VISIBLE);
			} else {
				holder.running_state.setVisibility(View.GONE);
			}
			
			return convertView;
		}
	}

	// 上色
	private Bitmap imageAddColor(int imID, boolean isPressed) {

		// Decodes the resource and, when isPressed is true, tints it with color through
		// ImageColorUtils; every call in this activity passes true.
		Bitmap bm = BitmapFactory.decodeResource(getResources(), imID);

		return isPressed ? ImageColorUtils.getAlphaBitmap(bm, color) : bm;
	}
}
