/*
 * Shows the external storage screen: a used-space bar, a battery indicator, a now-playing strip
 * and buttons that open the per-category and backup screens. onCreate builds the title bar, whose
 * back item finishes the activity and whose refresh item shows a load dialog while USB files are
 * rescanned, then calls init to bind views and register the player receiver, then starts the
 * battery poll. onResume draws capacity from the totals cached on SelfDefineApplication and
 * fetches fresh totals on a worker thread. Storage and battery results come back as messages to
 * MyHandler, which runs on the main thread and is where the views are updated.
 */
package com.pritatec.idataair;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.fragment.AbDialogFragment;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.util.AbDialogUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.pritatec.api.AirApiManager;
import com.pritatec.api.FileInfoUtils;
import com.pritatec.api.bean.DeviceBattery;
import com.pritatec.api.bean.DiskStorage;
import com.pritatec.idataair.AsyncTask.AsyncTaskCallback;
import com.pritatec.idataair.constant.MyConstants;
import com.pritatec.idataair.service.PlayerService;
import com.pritatec.idataair.utils.FileUtils;
import com.pritatec.idataair.view.BatteryView;
import com.pritatec.idataair.view.ThumbnailView;
import com.pritatec.idataair.view.TitleViewUtils;

public class ExternalActivity extends AbActivity implements OnClickListener {

	ThumbnailView photoBtn;
	ThumbnailView videoBtn;
	ThumbnailView musicBtn;
	ThumbnailView docBtn;
	ThumbnailView allBtn;
	ThumbnailView importBtn;
	RelativeLayout capacity_layout;

	TextView statFs_length_text;
	ProgressBar statFs_progressBar;
	TextView statFs_bfb;

	String fileName;
	LinearLayout play_music_layout;
	RelativeLayout play_music_icon_layout;
	RelativeLayout play_name_layout;
	TextView play_name;
	RelativeLayout close_Btn_layout;
	private PlayerReceiver playerReceiver;
	Handler h = new Handler();
	MyHandler myHandler;

	RelativeLayout battery_layout;
	TextView battery_value;
	BatteryView battery_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置布局内容
		setAbContentView(R.layout.activity_external);
		// The activity joins the application's shared activity list here and leaves it in
		// onDestroy.
		SelfDefineApplication.getInstance().listActivity.add(this);
		// 设置标题栏
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.removeAllViews();
		int title_color = getResources().getColor(R.color.text_color_internal);
		CharSequence external_torage = getText(R.string.external_torage);
		CharSequence shuaxin = getText(R.string.shuaxin);
		mAbTitleBar.addView(TitleViewUtils.getinstances().initTitle(getApplication(), "〈",
				null, external_torage, shuaxin, R.drawable.text_color_selector_internal,
				new OnClickListener() {
					@Override
					public void onClick(android.view.View v) {
						finish();
					}
				}, new OnClickListener() {

					@Override
					public void onClick(View v) {
						final AbLoadDialogFragment mDialogFragment = AbDialogUtil.showLoadDialog(
								ExternalActivity.this, R.drawable.ic_load, "Loading...");
						mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
							@Override
							public void onLoad() {
								// The application's cached fileUtils is cleared before the rescan;
								// LastCallback closes the dialog when the scan reports back.
								SelfDefineApplication.getInstance().fileUtils = null;
								FileUtils.scanUsbFile(ExternalActivity.this, new AsyncTaskCallback() {
									
									@Override
									public void LastCallback() {
										mDialogFragment.dismiss();
									}
								});
							}
						});
						// Cancelling the dialog closes it after an 80 ms delay, posted on a new
						// Handler bound to the main thread.
						mDialogFragment.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								new Handler().postDelayed(new Runnable() {
									public void run() {
										mDialogFragment.dismiss();
									}
								}, 80);
							}
						});
					}
				}), new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// MyHandler is built here on the main thread, so its messages are handled on the main
		// looper where view updates are allowed.
		myHandler = new MyHandler();
		init();
		// The first battery poll runs 100 ms after creation; after that, r reposts itself every 10
		// seconds.
		h.postDelayed(r, 100);
	}

	/**
	 * 设置容量图
	 */
	private void setRongliangBitmap() {
		long totallength = SelfDefineApplication.getInstance().totallength;
		long availablelength = SelfDefineApplication.getInstance().availablelength;
		statFs_length_text.setText(getString(R.string.rongliang) + " : "
				+ FileInfoUtils.getLegibilityFileSize(totallength) + " / "
				+ getString(R.string.keyong) + " : "
				+ FileInfoUtils.getLegibilityFileSize(availablelength));
		// Used fraction of the disk: total 1000 and available 250 give 750 / 1000 = 0.75, shown as
		// 75. When both totals are 0, the ratio is NaN and the int cast gives 0.
		double t = ((double) (totallength - availablelength)) / (double) totallength;
		int tt = (int) (t * 100);
		statFs_progressBar.setProgress(tt);
		statFs_bfb.setText(tt + "");
		// Each capacity redraw hides the now-playing strip; it reappears only on the next
		// MUSIC_CURRENT broadcast.
		play_music_layout.setVisibility(View.GONE);
	}

	/**
	 * Receives player broadcasts and updates the now-playing strip on the UI; it is registered in
	 * init and unregistered in onDestroy.
	 */
	public class PlayerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Of the three actions registered in init, only MUSIC_CURRENT is acted on; it needs a
			// non-null path extra to show the strip.
			if (action.equals("com.wwj.action.MUSIC_CURRENT")) {
				String path = intent.getStringExtra("path");
				if (path != null) {
					play_music_layout.setVisibility(View.VISIBLE);
					String substring = FileUtils.nameWithoutExtension(path);
					play_name.setText(substring);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setRongliangBitmap();
		// The storage query runs off the main thread and returns its result to myHandler: what 1
		// carries the totals, and what 2 signals no disk. MyHandler has no branch for 2, so on
		// failure the screen keeps the cached values drawn above.
		new Thread() {
			public void run() {
				DiskStorage diskstorage = null;
				try {
					diskstorage = AirApiManager.getInstance().getStorageInfo(MyConstants.DISK_URL);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (diskstorage != null) {
					long ts = diskstorage.getTs();
					long fs = diskstorage.getFs();
					// The application cache is written here and again when MyHandler handles the
					// message, so setRongliangBitmap shows these totals on the next resume.
					SelfDefineApplication.getInstance().totallength = ts;
					SelfDefineApplication.getInstance().availablelength = fs;
					Message msg = new Message();
					msg.what = 1;
					Bundle bundle = new Bundle();
					bundle.putLong("totallength", ts);
					bundle.putLong("availablelength", fs);
					msg.setData(bundle);
					myHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 2;
					myHandler.sendMessage(msg);
					Log.i("--", "磁盘不存在");
				}

			};
		}.start();
	}

	/**
	 * Polls the battery: each run starts a thread that fetches a reading and sends it as what 3
	 * when it succeeds. A failed read sends nothing, so the indicator keeps its last state or
	 * stays hidden.
	 */
	Runnable r = new Runnable() {
		public void run() {
			new Thread() {
				public void run() {
					DeviceBattery battery = null;
					try {
						battery = AirApiManager.getInstance().getBattery(MyConstants.DISK_URL);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (battery != null) {
						Message msg = new Message();
						msg.what = 3;
						Bundle bundle = new Bundle();
						bundle.putInt("bat", battery.getBat());
						bundle.putBoolean("charge", battery.isCharge());
						msg.setData(bundle);
						myHandler.sendMessage(msg);
					}
				};
			}.start();
			// The repost is scheduled whatever the fetch result; onDestroy removes it to end the
			// chain.
			h.postDelayed(r, 10000);
		}
	};

	/**
	 * Applies worker-thread results to the views. What 1 redraws capacity the same way as
	 * setRongliangBitmap, and what 3 draws the battery.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Bundle data = msg.getData();
				long totallength = data.getLong("totallength");
				long availablelength = data.getLong("availablelength");
				SelfDefineApplication.getInstance().totallength = totallength;
				SelfDefineApplication.getInstance().availablelength = availablelength;
				statFs_length_text.setText(getString(R.string.rongliang) + " : "
						+ FileInfoUtils.getLegibilityFileSize(totallength) + " / "
						+ getString(R.string.keyong) + " : "
						+ FileInfoUtils.getLegibilityFileSize(availablelength));
				double t = ((double) (totallength - availablelength)) / (double) totallength;
				int tt = (int) (t * 100);
				statFs_progressBar.setProgress(tt);
				statFs_bfb.setText(tt + "");
				play_music_layout.setVisibility(View.GONE);
			}

			if (msg.what == 3) {
				Bundle data = msg.getData();
				int bat = data.getInt("bat");
				boolean charge = data.getBoolean("charge");
				// Readings above 100 are clamped, so the checks below see at most 100.
				if (bat > 100) {
					bat = 100;
				}
				int color = getResources().getColor(R.color.text_color_img);
				int green = getResources().getColor(R.color.text_color_music);

				battery_value.setText(charge ? getString(R.string.zzcd) : getString(R.string.sydl));

				// At 100 the charging flag is dropped for colour and level, but the label keeps
				// the charging text set just above.
				if (bat == 100) {
					if (charge) {
						battery_value.setText(charge ? getString(R.string.zzcd) : getString(R.string.sydl));
					}
					charge = false;
				}
				// Colour trace: charging or 80 and above gives green. Otherwise bat is below 80,
				// so the inner test reduces to bat <= 20, which gives red; for example, 15 is red.
				// Values from 21 to 79 keep the text_color_img colour, so 50 keeps the default.
				if (charge || bat >= 80) {
					color = green;
				} else if (bat <= 80) {
					if (bat <= 20 || bat >= 80) {
						color = Color.RED;
					}
				}
				battery_view.setColor(color);

				// When charging, the exact level is drawn. Otherwise the level rounds up to a
				// quarter: 90 gives 100, 60 gives 75, 30 gives 50, and 10 or less, including 0,
				// gives 25.
				int b = 100;
				if (charge) {
					b = bat;
				} else {
					if (bat > 75) {
						b = 100;
					} else if (bat <= 75 && bat > 50) {
						b = 75;
					} else if (bat <= 50 && bat > 25) {
						b = 50;
					} else {
						b = 25;
					}
				}
				// The battery block is hidden in init and first shown here, after the first
				// successful reading.
				battery_view.setPower(b, charge);
				((RelativeLayout) battery_layout).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the battery poll so no further fetch threads are started for this activity.
		h.removeCallbacks(r);
		SelfDefineApplication.getInstance().listActivity.remove(this);
		// Pairs with the registration in init; onDestroy relies on init having run in onCreate.
		unregisterReceiver(playerReceiver);
	}

	private void init() {
		playerReceiver = new PlayerReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.wwj.action.UPDATE_ACTION");
		filter.addAction("com.wwj.action.MUSIC_CURRENT");
		filter.addAction("com.wwj.action.MUSIC_DURATION");
		// The receiver is registered before any views are bound, but it only touches
		// play_music_layout and play_name when a broadcast arrives.
		registerReceiver(playerReceiver, filter);

		play_music_layout = (LinearLayout) findViewById(R.id.play_music_layout);
		play_music_icon_layout = (RelativeLayout) findViewById(R.id.play_music_icon_layout);
		// The icon and the name area of the strip both open PlayMusicActivity with isfromPlay set
		// to true.
		play_music_icon_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(ExternalActivity.this, PlayMusicActivity.class);
				i.putExtra("isfromPlay", true);
				startActivity(i);
			}
		});

		play_name_layout = (RelativeLayout) findViewById(R.id.play_name_layout);
		play_name_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ExternalActivity.this, PlayMusicActivity.class);
				i.putExtra("isfromPlay", true);
				startActivity(i);
			}
		});

		play_name = (TextView) findViewById(R.id.play_name);
		close_Btn_layout = (RelativeLayout) findViewById(R.id.close_Btn_layout);
		close_Btn_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The close button stops PlayerService and hides the strip right away, without
				// waiting for a broadcast.
				Intent i = new Intent(ExternalActivity.this, PlayerService.class);
				stopService(i);
				play_music_layout.setVisibility(View.GONE);
			}
		});

		photoBtn = (ThumbnailView) findViewById(R.id.photoBtn);
		photoBtn.setOnClickListener(this);
		photoBtn.setImageResource(R.drawable.picture_icon);

		videoBtn = (ThumbnailView) findViewById(R.id.videoBtn);
		videoBtn.setOnClickListener(this);
		videoBtn.setImageResource(R.drawable.movies_icon);

		musicBtn = (ThumbnailView) findViewById(R.id.musicBtn);
		musicBtn.setOnClickListener(this);
		musicBtn.setImageResource(R.drawable.music_icon);

		docBtn = (ThumbnailView) findViewById(R.id.docBtn);
		docBtn.setOnClickListener(this);
		docBtn.setImageResource(R.drawable.documents_icon);

		allBtn = (ThumbnailView) findViewById(R.id.allBtn);
		allBtn.setOnClickListener(this);
		allBtn.setImageResource(R.drawable.all_files);

		importBtn = (ThumbnailView) findViewById(R.id.importBtn);
		importBtn.setOnClickListener(this);
		importBtn.setImageResource(R.drawable.import_icon);

		statFs_length_text = (TextView) findViewById(R.id.statFs_length_text);
		statFs_progressBar = (ProgressBar) findViewById(R.id.statFs_progressBar);
		statFs_bfb = (TextView) findViewById(R.id.statFs_bfb);
		capacity_layout = (RelativeLayout) findViewById(R.id.capacity_layout);
		// The capacity block shares the activity's onClick with the category buttons and opens
		// CapacityActivity.
		capacity_layout.setOnClickListener(this);

		battery_value = (TextView) findViewById(R.id.battery_value);
		battery_view = (BatteryView) findViewById(R.id.battery_view);
		battery_layout = (RelativeLayout) findViewById(R.id.battery_layout);
		// Hidden until MyHandler receives a battery reading.
		battery_layout.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		Intent nextIntent = null;
		switch (v.getId()) {
		case R.id.capacity_layout:
			nextIntent = new Intent(ExternalActivity.this, CapacityActivity.class);
			startActivity(nextIntent);
			break;
		case R.id.photoBtn:
			nextIntent = new Intent(ExternalActivity.this, ImageIdataActivity.class);
			startActivity(nextIntent);
			break;
		case R.id.videoBtn:
			nextIntent = new Intent(ExternalActivity.this, VideoIdataActivity.class);
			startActivity(nextIntent);
			break;
		case R.id.musicBtn:
			nextIntent = new Intent(ExternalActivity.this, MusicIdataActivity.class);
			startActivity(nextIntent);
			break;
		case R.id.docBtn:
			nextIntent = new Intent(ExternalActivity.this, DocIdataActivity.class);
			startActivity(nextIntent);
			break;
		case R.id.allBtn:
			new Thread() {

				public void run() {

				};
			}.start();
			// All files opens FileListActivity at the /webdav/ root, with type 0 and urlType 1
			// passed as extras.
			nextIntent = new Intent(ExternalActivity.this, FileListActivity.class);
			nextIntent.putExtra("type", 0);
			nextIntent.putExtra("urlType", 1);
			nextIntent.putExtra("parentUrl", "/webdav/");
			startActivity(nextIntent);
			break;
		case R.id.importBtn:
			nextIntent = new Intent(ExternalActivity.this, BackUpActivity.class);
			startActivity(nextIntent);
			break;
		default:
			break;
		}
	}
}
