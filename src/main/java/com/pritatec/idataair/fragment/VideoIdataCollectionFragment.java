/*
 * Lists video entries read as a stored map of MyFile, sorted by a saved sort type, and lets the
 * user play, rename, delete, inspect or multi-select them. loadFragment picks a comparator,
 * loadMusicList shows a blocking load dialog whose onLoad starts LoadVideoTask, the task fills and
 * sorts fileArray off the UI thread, and its callback builds MyAdapter and closes the dialog.
 * Selection state lives in hasSelect and selectMap, shared by the click listener, the adapter and
 * checkAll; each change sends message 100 to the activity's handler when something is selected and
 * 101 when nothing is. Rename runs on a plain thread and reports back through MyHandler, which
 * posts the reload to the UI thread.
 */
package com.pritatec.idataair.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ab.fragment.AbAlertDialogFragment;
import com.ab.fragment.AbDialogFragment;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.pritatec.api.AirApiManager;
import com.pritatec.api.FileInfoUtils;
import com.pritatec.idataair.AsyncTask.AsyncTaskCallback;
import com.pritatec.idataair.AsyncTask.DeleteFileTask;
import com.pritatec.idataair.KsPlayerActivity;
import com.pritatec.idataair.R;
import com.pritatec.idataair.SelfDefineApplication;
import com.pritatec.idataair.VideoIdataActivity;
import com.pritatec.idataair.bean.FileOder;
import com.pritatec.idataair.bean.FileOderByDate;
import com.pritatec.idataair.bean.FileOderByName;
import com.pritatec.idataair.bean.FileOderBySize;
import com.pritatec.idataair.bean.FileOderByType;
import com.pritatec.idataair.bean.MyFile;
import com.pritatec.idataair.constant.MyConstants;
import com.pritatec.idataair.utils.FileUtils;
import com.pritatec.idataair.utils.IDataSharedUtil;
import com.pritatec.idataair.view.TitleViewUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

public class VideoIdataCollectionFragment extends Fragment {
	public ListView mListView;
	VideoIdataActivity ia;
	public MyAdapter myAdapter;
	/**
	 * Shared by getView and the details dialog, which both run on the UI thread.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Written by LoadVideoTask in the background and read by setUpAdapter only after the task's
	 * callback has run.
	 */
	private MyFile[] fileArray;
	/**
	 * While true, a tap toggles selection instead of playing, checkboxes are shown, and a long
	 * press opens no menu.
	 */
	public boolean hasSelect = false;
	/**
	 * Keyed by MyFile id. It is created once in onCreate, so it survives reloads; selectAll only
	 * adds or removes the ids of the current list.
	 */
	public HashMap<String, MyFile> selectMap;
	private MyHandler myHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selectMap = new HashMap<String, MyFile>();
		// The host must be a VideoIdataActivity, or this cast throws ClassCastException.
		ia = (VideoIdataActivity) getActivity();
		myHandler = new MyHandler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_music, container,
				false);
		mListView = (ListView) rootView
				.findViewById(R.id.id_music_list_view);
		// The tag holds the select-all toggle for checkAll: 0 means the next press selects all, 1
		// means it clears.
		mListView.setTag(0);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImageView file_img = (ImageView) view
						.findViewById(R.id.music_img);
				// The row's MyFile comes from the image tag set in getView, because getItem
				// returns null.
				MyFile mf = (MyFile) file_img.getTag();
				if (hasSelect) {
					CheckBox cb = (CheckBox) view.findViewById(R.id.checkBtn);
					// Toggles the row: an id not yet in selectMap is checked and added, an id
					// already present is unchecked and removed.
					if (selectMap.get(mf.getId()) == null) {
						cb.setChecked(true);
						selectMap.put(mf.getId(), mf);
					} else {
						cb.setChecked(false);
						selectMap.remove(mf.getId());
					}
					// Selecting a first item sends 100; removing the last one sends 101.
					if (selectMap.keySet().size() > 0) {
						ia.handler.sendEmptyMessage(100);
					} else {
						ia.handler.sendEmptyMessage(101);
					}
				} else {
					// 播放视频
					Intent intent = new Intent(getActivity(),
							KsPlayerActivity.class);
					intent.putExtra("urlType", 1);
					intent.putExtra("path", mf.getUrl());
					intent.putExtra("name", mf.getName());
					startActivity(intent);
				}
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(final AdapterView<?> parent,
					final View view, final int position, long id) {
				ImageView file_img = (ImageView) view
						.findViewById(R.id.music_img);
				final MyFile mf = (MyFile) file_img.getTag();
				// The menu appears only outside selection mode, but the long press is consumed
				// either way by returning true.
				if (!hasSelect) {
					// The order of these items fixes the indexes read below: 0 renames, 1 deletes,
					// 2 shows details.
					String[] items = { (String) getText(R.string.rename),
							(String) getText(R.string.delete),
							(String) getText(R.string.details) };
					final View dialogOptions = LayoutInflater.from(
							getActivity()).inflate(
							R.layout.dialog_button_listview, null);
					AbDialogUtil
							.showDialog(dialogOptions,
									R.animator.fragment_top_enter,
									R.animator.fragment_top_exit,
									R.animator.fragment_pop_top_enter,
									R.animator.fragment_pop_top_exit,
									new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {
										}
									});
					TextView title_text = (TextView) dialogOptions
							.findViewById(R.id.title);
					title_text.setText(R.string.operation);
					ListView list_options = (ListView) dialogOptions
							.findViewById(R.id.list);
					list_options.setAdapter(new ArrayAdapter<String>(
							getActivity(), R.layout.dialog_list_item_1, items));
					list_options.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int p2, long id) {
							// The options dialog is closed before any follow-up dialog opens.
							AbDialogUtil.removeDialog(getActivity());
							if (p2 == 0) {
								// 重命名
								final View dialogOptions = LayoutInflater
										.from(getActivity()).inflate(
												R.layout.dialog_text_button,
												null);
								AbDialogUtil.showDialog(dialogOptions,
										R.animator.fragment_top_enter,
										R.animator.fragment_top_exit,
										R.animator.fragment_pop_top_enter,
										R.animator.fragment_pop_top_exit);
								final Button leftBtn = (Button) dialogOptions
										.findViewById(R.id.left_btn);
								final Button rightBtn = (Button) dialogOptions
										.findViewById(R.id.right_btn);
								final TextView title_text = (TextView) dialogOptions
										.findViewById(R.id.title_choices);
								title_text.setText(R.string.rename);
								final EditText editText = (EditText) dialogOptions
										.findViewById(R.id.folder_name);
								// The edit box is filled with the name up to its last ".", so
								// "clip.mp4" shows "clip". A name without a "." is shown
								// whole.
								editText.setText(FileUtils.nameWithoutExtension(mf.getName()));
								Editable etext = editText.getText();
								// Puts the cursor after the prefilled name.
								Selection.setSelection(etext, etext.length());
								rightBtn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										AbDialogUtil.removeDialog(getActivity());
										final Editable eb = editText
												.getEditableText();
										// An empty or null name does nothing beyond closing the
										// dialog.
										if (eb != null && !"".equals(eb
												.toString())) {
											// The existence check and rename call AirApiManager,
											// so they run off the UI thread.
											new Thread() {
												public void run() {
													// old_path is the url up to its last separator, so
													// "/a/b/clip.mp4" gives "/a/b".
													try {
														String old_path = mf
																.getUrl()
																.substring(
																		0,
																		mf.getUrl()
																				.lastIndexOf(
																						File.separator));
														String new_path = "";
														// For a directory one more segment is cut before the
														// new name is appended: url "/a/d/" gives old_path
														// "/a/d", and new_path becomes "/a/" plus the typed
														// name.
														if (mf.isDirectory())
															new_path = old_path
																	.substring(
																			0,
																			old_path
																					.lastIndexOf("/"))
																	+ File.separator
																	+ eb.toString();
														else
														{
															// The extension is the text after the last "." in
															// the name. With no "." the index is -1 + 1 = 0, so
															// "clip" renamed to "x" becomes "x.clip".
															String type = mf.getName().substring(
																		mf.getName().lastIndexOf(
																				".") + 1,
																		mf.getName()
																				.length());
															new_path = old_path
																	+ File.separator
																	+ eb.toString()
																	+ "."
																	+ type;
														}														
														// The path is checked under DISK_URL after encoding.
														// If it exists, a toast is queued and neither the
														// rename nor renameSave runs.
														boolean existed = AirApiManager.getInstance().exists(FileInfoUtils.encodeUri(MyConstants.DISK_URL+new_path));
														Log.i("exist",""+existed);
														if(existed){
															String a = eb.toString() + getString(R.string.already_exist) +"！";
															Message msg = new Message();
															msg.what = 1;
															Bundle bd = new Bundle();
															bd.putString("outStr", a);
															msg.setData(bd);
															myHandler
																	.sendMessage(msg);
														}
														else{
															AirApiManager
															.getInstance()
															.rename(MyConstants.DISK_URL,
																	mf.getUrl(),
																	new_path);
															// After the remote rename succeeds,
															// FileUtils.renameSave is called with the old url
															// and the new path.
															FileUtils
																.renameSave(
																		getActivity(),
																		mf.getUrl(),
																		new_path,
																		true);
														}
														// The reload is posted to the UI thread whether the
														// name already existed or the rename went through.
														myHandler.post(new Runnable() {
															public void run() {
																loadFragment();
															}
														});
													} catch (Exception e) {
														e.printStackTrace();
														String a = getString(R.string.cz_error) +"！";
														Message msg = new Message();
														msg.what = 1;
														Bundle bd = new Bundle();
														bd.putString("outStr", a);
														msg.setData(bd);
														myHandler
																.sendMessage(msg);
													}
												}
											}.start();
										}
									}
								});
								leftBtn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										AbDialogUtil.removeDialog(getActivity());
									}
								});
							} else if (p2 == 1) {
								// 删除
								AbDialogUtil.showAlertDialog(getActivity(),
										getString(R.string.delete),
										getString(R.string.sfshanchu) + "？",
										new AbAlertDialogFragment.AbDialogOnClickListener() {
											@Override
											public void onPositiveClick() {
												// DeleteFileTask gets a one-entry map keyed by url,
												// unlike selectMap, which is keyed by id. The list
												// reloads from its callback.
												HashMap<String, MyFile> fm = new HashMap<String, MyFile>();
												fm.put(mf.getUrl(), mf);
												new DeleteFileTask(
														getActivity(), fm,
														true,
														new AsyncTaskCallback() {
															@Override
															public void LastCallback() {
																loadFragment();
															}
														}).execute();
											}

											@Override
											public void onNegativeClick() {

											}
										});
							} else {
								// 详细信息
								final String[] items = {
										getString(R.string.mc)
												+ " : "
												+ mf.getName(),
										getString(R.string.dx)
												+ " : "
												+ FileInfoUtils
														.getLegibilityFileSize(mf.getSize()),
										getString(R.string.sj) + " : "
												+ sdf.format(mf.getModefiedTime()),
										getString(R.string.lj) + " : " + mf.getUrl() };
								final View dialogOptions = LayoutInflater
										.from(getActivity()).inflate(
												R.layout.dialog_button_listview2,
												null);
								AbDialogUtil
										.showDialog(dialogOptions,
												R.animator.fragment_top_enter,
												R.animator.fragment_top_exit,
												R.animator.fragment_pop_top_enter,
												R.animator.fragment_pop_top_exit,
												new DialogInterface.OnCancelListener() {
													@Override
													public void onCancel(DialogInterface dialog) {
													}
												});
								TextView title_text = (TextView) dialogOptions
										.findViewById(R.id.title);
								title_text.setText(R.string.details);
								final Button cancelBtn = (Button) dialogOptions
										.findViewById(R.id.closeBtn);
								ListView list_detail = (ListView) dialogOptions
										.findViewById(R.id.list);
								list_detail.setAdapter(new ArrayAdapter<String>(
										getActivity(),
										R.layout.dialog_list_item_1, items));
								// Tapping a detail line does nothing; only the close button
								// dismisses the dialog.
								list_detail
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {

											}
										});
								cancelBtn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										AbDialogUtil.removeDialog(getActivity());
									}
								});
							}
						}
					});
				}
				return true;
			}
		});
		return rootView;
	}

	/**
	 * Caches one row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	private final class ViewHolder {
		RelativeLayout item_r_layout;
		ImageView file_img;
		TextView file_name_text;
		TextView file_other_text;
		CheckBox checkBtn;
	}

	/**
	 * Renders fileList into rows and keeps every checkbox it binds, so select and selectAll can
	 * update visible rows without a full rebind.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private MyFile[] fileList;
		private ArrayList<CheckBox> selectArray;
		public boolean selectAll = false;

		public MyAdapter(Context c, MyFile[] fl) {
			fileList = fl;
			mInflater = LayoutInflater.from(c);
			selectArray = new ArrayList<CheckBox>();
		}

		@Override
		public int getCount() {
			return fileList.length;
		}

		/**
		 * Unused by the click handlers, which read the MyFile from the row's image tag.
		 */
		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			ViewHolder holder = null;
			if (arg1 == null) {
				holder = new ViewHolder();
				arg1 = mInflater.inflate(R.layout.item_list_music, null);
				holder.file_img = (ImageView) arg1.findViewById(R.id.music_img);
				holder.file_name_text = (TextView) arg1
						.findViewById(R.id.music_name_text);
				holder.file_other_text = (TextView) arg1
						.findViewById(R.id.music_other_text);
				holder.checkBtn = (CheckBox) arg1.findViewById(R.id.checkBtn);
				holder.item_r_layout = (RelativeLayout) arg1
						.findViewById(R.id.item_r_layout);
				arg1.setTag(holder);
			} else
				holder = (ViewHolder) arg1.getTag();
			// Grows on every getView call. A recycled row's checkbox is added again, which the
			// loops in select and selectAll tolerate because they only set state.
			selectArray.add(holder.checkBtn);

			MyFile mf = fileList[arg0];
			String mod_time = sdf.format(mf.getModefiedTime());
			holder.file_img.setImageResource(R.drawable.mov_icon120);
			String other_info = mod_time
					+ "   "
					+ FileInfoUtils.getLegibilityFileSize(mf
							.getSize());
			// This tag is how both click listeners find the file behind a row.
			holder.file_img.setTag(mf);
			holder.file_name_text.setText(mf.getName());
			holder.file_other_text.setText(other_info);
			// Visibility follows hasSelect on each bind, so rows scrolled into view match the
			// current mode.
			if (hasSelect) {
				holder.checkBtn.setVisibility(View.VISIBLE);
			} else {
				holder.checkBtn.setVisibility(View.GONE);
			}
			// The checked state is rebuilt from selectMap each time, so a recycled row never keeps
			// another file's check.
			if (selectMap.get(mf.getId()) != null) {
				holder.checkBtn.setChecked(true);
			} else {
				holder.checkBtn.setChecked(false);
			}
			return arg1;
		}

		/**
		 * Applies the current hasSelect to rows already bound. The caller must set hasSelect
		 * first.
		 */
		public void select() {
			for (int i = 0; i < selectArray.size(); i++) {
				CheckBox cb = selectArray.get(i);
				if (hasSelect)
					cb.setVisibility(View.VISIBLE);
				else
					cb.setVisibility(View.GONE);
			}
		}

		/**
		 * Sets every collected checkbox and then adds or removes each listed file's id in
		 * selectMap. The 100/101 message reflects the whole map, including ids not in this list.
		 */
		public void selectAll() {
			for (int i = 0; i < selectArray.size(); i++) {
				CheckBox cb = selectArray.get(i);
				if (selectAll)
					cb.setChecked(true);
				else
					cb.setChecked(false);
			}
			for (int i = 0; i < fileList.length; i++) {
				MyFile mf = fileList[i];
				if (selectAll) {
					selectMap.put(mf.getId(), mf);
				} else {
					selectMap.remove(mf.getId());
				}
			}
			if (selectMap.keySet().size() > 0) {
				ia.handler.sendEmptyMessage(100);
			} else {
				ia.handler.sendEmptyMessage(101);
			}
		}
	}

	/**
	 * The dialog cannot be cancelled. Its onLoad hook starts the task, and the task's callback
	 * both binds the adapter and dismisses the dialog.
	 */
	private void loadMusicList(FileOder comparator) {
		final AbLoadDialogFragment mDialogFragment = AbDialogUtil
				.showLoadDialog(getActivity(), R.drawable.ic_load, "Loading...");
		mDialogFragment.setCancelable(false);
		mDialogFragment
				.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
					public void onLoad() {
						new LoadVideoTask(comparator,
								new AsyncTaskCallback() {
									@Override
									public void LastCallback() {
										setUpAdapter();
										mDialogFragment.dismiss();
									}
								}).execute();
					}
				});

		mDialogFragment
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mDialogFragment.dismiss();
					}
				});
	}

	public class LoadVideoTask extends AsyncTask<Void, Integer, Integer> {
		FileOder comparator;
		AsyncTaskCallback asyncTaskCallback;

		public LoadVideoTask(FileOder comp, AsyncTaskCallback a) {
			comparator = comp;
			asyncTaskCallback = a;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Reads the stored map under a key that ends with the application's mac value. A
			// missing entry yields an empty list, not an error.
			Object obj = IDataSharedUtil
					.readObject(getActivity(), "video_idata_coll_key"
							+ SelfDefineApplication.getInstance().mac);
			HashMap<String, MyFile> coll_v;
			if (obj == null) {
				coll_v = new HashMap<String, MyFile>();
			} else {
				// Unchecked cast: the stored object is assumed to be a HashMap of MyFile.
				coll_v = (HashMap<String, MyFile>) obj;
			}
			// Copied in HashMap iteration order, which the sort below replaces.
			fileArray = new MyFile[coll_v.keySet().size()];
			int i = 0;
			for (String k : coll_v.keySet()) {
				MyFile f = coll_v.get(k);
				fileArray[i] = f;
				i++;
			}
			// When loadFragment matched no sort type, the comparator is null and Arrays.sort falls
			// back to the elements' natural ordering.
			if (fileArray != null)
				Arrays.sort(fileArray, comparator);
			return null;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Integer res) {
			// onPostExecute runs on the UI thread, so the callback can touch views.
			asyncTaskCallback.LastCallback();
		}
	}

	private void setUpAdapter() {
		// The task may finish after the fragment has detached or before its view exists; binding
		// is skipped then.
		if (getActivity() == null || mListView == null)
			return;

		myAdapter = new MyAdapter(getActivity(), fileArray);
		mListView.setAdapter(myAdapter);
	}

	public void loadFragment() {
		// Stored values 0 to 3 map to type, size, name and date ordering; any other value leaves
		// the comparator null.
		int sort_type = IDataSharedUtil.getInt(getActivity(), "sort_type");
		FileOder fileoder = null;
		switch (sort_type) {
		case 0:
			fileoder = new FileOderByType();
			break;
		case 1:
			fileoder = new FileOderBySize();
			break;
		case 2:
			fileoder = new FileOderByName();
			break;
		case 3:
			fileoder = new FileOderByDate();
			break;
		default:
			break;
		}
		loadMusicList(fileoder);
	}

	public void checkAll(View v) {
		// Requires a loaded adapter. From tag 0 it selects all and relabels the title button with
		// the fanxuan string; from tag 1 it clears and restores the quanxuan label.
		if ((Integer) mListView.getTag() == 0) {
			myAdapter.selectAll = true;
			mListView.setTag(1);
			TitleViewUtils.getinstances().updateLeftView(v, false,
					getString(R.string.fanxuan));
		} else {
			myAdapter.selectAll = false;
			mListView.setTag(0);
			TitleViewUtils.getinstances()
					.updateLeftView(v, false, getString(R.string.quanxuan));
		}
		myAdapter.selectAll();
	}
	
	/**
	 * Created in onCreate on the UI thread, so messages from the rename thread are handled there.
	 * Only what 1 is used: it toasts the "outStr" string from the message data.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Bundle bd = msg.getData();
				String bmResponse = bd.getString("outStr");
				AbToastUtil.showToast(getActivity(), bmResponse);
				break;
			default:
				break;
			}
		}
	}
}
