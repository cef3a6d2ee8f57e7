/*
 * Shows a sorted list of music files read from a saved map under "music_coll_key". A tap plays a
 * file, a long press opens a rename, delete or details menu, and a selection mode is supported.
 * loadFragment picks a comparator from "sort_type" and calls loadMusicList, which shows a loading
 * dialog whose onLoad starts LoadMusicDocTask. That task fills and sorts fileArray off the main
 * thread, then its callback builds MyAdapter through setUpAdapter. Selection state lives in
 * hasSelect and selectMap, and every change sends 100 (something selected) or 101 (nothing
 * selected) to the activity's handler.
 */
package com.pritatec.idataair.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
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
import com.pritatec.api.FileInfoUtils;
import com.pritatec.idataair.AsyncTask.AsyncTaskCallback;
import com.pritatec.idataair.AsyncTask.DeleteFileTask;
import com.pritatec.idataair.MusicActivity;
import com.pritatec.idataair.PlayMusicActivity;
import com.pritatec.idataair.R;
import com.pritatec.idataair.bean.FileOder;
import com.pritatec.idataair.bean.FileOderByDate;
import com.pritatec.idataair.bean.FileOderByName;
import com.pritatec.idataair.bean.FileOderBySize;
import com.pritatec.idataair.bean.FileOderByType;
import com.pritatec.idataair.bean.MyFile;
import com.pritatec.idataair.utils.FileUtils;
import com.pritatec.idataair.utils.IDataSharedUtil;
import com.pritatec.idataair.view.TitleViewUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class MusicCollectionFragment extends Fragment {

	/**
	 * Filled and sorted by LoadMusicDocTask and handed to MyAdapter, so row positions index this
	 * array. It is also saved whole before playback.
	 */
	private MyFile[] fileArray;
	public MyAdapter myAdapter;
	/**
	 * Host activity cast in onCreate; its handler receives the 100/101 selection messages sent
	 * from this fragment and from MyAdapter.selectAll.
	 */
	MusicActivity ia;
	/**
	 * Stored modified times are multiplied by 1000 before formatting, so they are kept in seconds;
	 * for example, 60 becomes 60000 ms.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Keyed by MyFile id, not path. It outlives adapter rebuilds, so getView can restore each
	 * row's check state from it.
	 */
	public HashMap<String, MyFile> selectMap;
	/**
	 * When true, a tap toggles selection instead of playing, and getView and select show the
	 * checkboxes.
	 */
	public boolean hasSelect = false;
	public ListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before any view exists because both the click listener and the adapter read it.
		selectMap = new HashMap<String, MyFile>();
		ia = (MusicActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_music, container, false);
		mListView = (ListView) view.findViewById(R.id.id_music_list_view);
		mListView.setTag(0);// 0代表全选，1代表反选
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The row's MyFile is taken from the image tag that getView sets, so every row
				// must have been bound by MyAdapter first.
				MyFile myf = (MyFile) ((ImageView) v.findViewById(R.id.music_img)).getTag();
				if (hasSelect) {
					CheckBox cBox = (CheckBox) v.findViewById(R.id.checkBtn);

					// Toggles the row: a file that is not yet in the map is checked and added, and
					// a file already there is unchecked and removed.
					if (selectMap.get(myf.getId()) == null) {
						cBox.setChecked(true);
						selectMap.put(myf.getId(), myf);
					} else {
						cBox.setChecked(false);
						selectMap.remove(myf.getId());
					}

					// Tells the activity whether any file is selected: 100 for one or more, 101
					// for none.
					if (selectMap.keySet().size() > 0) {
						ia.handler.sendEmptyMessage(100);
					} else {
						ia.handler.sendEmptyMessage(101);
					}

				} else {
				
					// The player receives the whole sorted array plus the tapped position as
					// "item", so position must match fileArray's order.
					IDataSharedUtil.saveObject(getActivity(), "music_Array", fileArray);
					Intent intent = new Intent(getActivity(), PlayMusicActivity.class);
					intent.putExtra("textColor", R.drawable.text_color_selector_music);
					intent.putExtra("color", getResources().getColor(R.color.text_color_music));
					intent.putExtra("fromType", 0);
					intent.putExtra("item", position);
					intent.putExtra("leftText", getString(R.string.music));
					startActivity(intent);
				}

			}

		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {

				final MyFile myFile = (MyFile) ((ImageView) v.findViewById(R.id.music_img)).getTag();

				// The menu appears only outside selection mode. Returning true in both cases
				// consumes the long press, so no tap fires after it.
				if (!hasSelect) {
					// The order of this list fixes the menu indexes: 0 renames, 1 deletes, and
					// anything else shows details.
					String[] mlist = { (String) getText(R.string.rename), (String) getText(R.string.delete),
							(String) getText(R.string.details) };

					View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_button_listview, null);
					// 设置自定义对话框
					AbDialogUtil.showDialog(dialogView, R.animator.fragment_top_enter, R.animator.fragment_top_exit,
							R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit,
							new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {

								}
							});

					TextView title = (TextView) dialogView.findViewById(R.id.title);
					title.setText(R.string.operation);
					ListView list = (ListView) dialogView.findViewById(R.id.list);
					list.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.dialog_list_item_1, mlist));
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> menuParent, View menuView, int which, long menuId) {
							// Closes the menu dialog before any follow-up dialog is shown.
							AbDialogUtil.removeDialog(getActivity());

							if (which == 0) {// 重命名

								final View dView = LayoutInflater.from(getActivity())
										.inflate(R.layout.dialog_text_button, null);
								// 设置自定义对话框
								AbDialogUtil.showDialog(dView, R.animator.fragment_top_enter,
										R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter,
										R.animator.fragment_pop_top_exit);
								final Button leftBtn = (Button) dView.findViewById(R.id.left_btn);
								final Button rightBtn = (Button) dView.findViewById(R.id.right_btn);
								TextView titl = (TextView) dView.findViewById(R.id.title_choices);
								titl.setText(R.string.rename);

								final EditText editText = (EditText) dView.findViewById(R.id.folder_name);
								// Prefills the name without its extension and puts the caret at
								// the end.
								editText.setText(FileUtils.nameWithoutExtension(myFile.getName()));
								Editable e = editText.getText();
								Selection.setSelection(e, e.length());

								rightBtn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										AbDialogUtil.removeDialog(getActivity());
										Editable edit = editText.getEditableText();
										// Empty input just ends here, because the dialog was
										// already removed above.
										if (edit == null || "".equals(edit.toString())) {

										} else {
											File oldFile = new File(myFile.getUrl());
											String n = "";
											String newPath = "";
											if (oldFile.exists()) {
												// For a file, n is the text after the last dot and
												// is appended to the new name. For example,
												// ".../song.mp3" renamed to "a" becomes ".../a.mp3".
												// A directory keeps n empty.
												if (oldFile.isFile()) {
													// 文件重命名
													n = oldFile.getName().substring(
															oldFile.getName().lastIndexOf(".") + 1,
															oldFile.getName().length());

													// Keeps the parent path up to the last separator and
													// swaps in the typed name.
													newPath = myFile.getUrl().substring(0,
															myFile.getUrl().lastIndexOf(File.separator))
															+ File.separator + edit.toString() + "." + n;

												} else if (oldFile.isDirectory()) {
													// 文件夹重命名

													newPath = myFile.getUrl().substring(0,
															myFile.getUrl().lastIndexOf(File.separator))
															+ File.separator + edit.toString();

												}

												File newFile = new File(newPath);

												// An existing target blocks the rename with a toast,
												// and a false result from renameTo shows the error
												// toast; in both cases nothing else changes.
												if (newFile.exists()) {
													AbToastUtil.showToast(getActivity(), edit.toString() + getString(R.string.already_exist) + "！");
												} else if (!oldFile.renameTo(newFile)) {
													AbToastUtil.showToast(getActivity(), R.string.cz_error);
												} else {

													// n is non-empty only in the file branch, so only
													// files update the media store. Files and
													// directories both have their collection entry moved
													// from the old path to the new one, and then the
													// list reloads.
													if (!"".equals(n)) {
														// 如果是文件,重命名媒体库
														FileUtils.renameMeadiaByContentResolver(getActivity(),myFile.getUrl(), n, newPath);
													}
													FileUtils.renameCollection(getActivity(), "music_coll_key", myFile.getUrl(), newPath);
													loadFragment();
												}
											} else {
												// The source path no longer exists, so the user is
												// told and the list reloads.
												AbToastUtil.showToast(getActivity(), getString(R.string.wjbcz) + "！");
												loadFragment();
											}
										}
									}
								});

								leftBtn.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										AbDialogUtil.removeDialog(getActivity());
									}
								});

							} else if (which == 1) {// 删除
								AbDialogUtil.showAlertDialog(getActivity(), getString(R.string.delete),
										getString(R.string.sfshanchu)
												+ "？",
										new AbAlertDialogFragment.AbDialogOnClickListener() {

											@Override
											public void onPositiveClick() {
												// DeleteFileTask gets a one-entry map keyed by url,
												// unlike selectMap, which is keyed by id. Its
												// callback reloads the list once the task finishes.
												HashMap<String, MyFile> myMap = new HashMap<>();
												myMap.put(myFile.getUrl(), myFile);

												DeleteFileTask task = new DeleteFileTask(getActivity(), myMap, false,
														new AsyncTaskCallback() {
															@Override
															public void LastCallback() {
																loadFragment();
															}
														});
												task.execute();

											}

											@Override
											public void onNegativeClick() {

											}
										});

							} else {

								// Each detail line is label plus value. The size goes through
								// getLegibilityFileSize, and the time is converted from seconds to
								// milliseconds as in getView.
								String[] mlist1 = {
										getString(R.string.mc) + " : " + myFile.getName(),
										getString(R.string.dx) + " : " + FileInfoUtils
												.getLegibilityFileSize((myFile.getSize())),
										getString(R.string.sj) + " : " + sdf
												.format((new Long(myFile.getModefiedTime()) * 1000)),
										getString(R.string.lj) + " : " + myFile.getUrl() };

								View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_button_listview2, null);
								// 设置自定义对话框
								AbDialogUtil.showDialog(dialogView, R.animator.fragment_top_enter,
										R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter,
										R.animator.fragment_pop_top_exit, new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(DialogInterface dialog) {

											}
										});

								TextView title = (TextView) dialogView.findViewById(R.id.title);
								title.setText(R.string.details);
								ListView list = (ListView) dialogView.findViewById(R.id.list);
								list.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.dialog_list_item_1, mlist1));
								list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

									}
								});
								Button aBtn = (Button) dialogView.findViewById(R.id.closeBtn);
								aBtn.setOnClickListener(new View.OnClickListener() {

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

		return view;
	}
	
	public class LoadMusicDocTask extends AsyncTask<Void, Integer, Integer> {
		FileOder fileoder;
		AsyncTaskCallback asyncTaskCallback;

		public LoadMusicDocTask(FileOder fileoder, AsyncTaskCallback asyncTaskCallback) {
			this.fileoder = fileoder;
			this.asyncTaskCallback = asyncTaskCallback;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Void... voids) {

			// A missing saved object becomes an empty map, which yields a zero-length array and an
			// empty list.
			Object obj = IDataSharedUtil.readObject(getActivity(), "music_coll_key");
			HashMap<String, MyFile> musicMap = null;
			if (obj == null) {
				musicMap = new HashMap<String, MyFile>();
			} else {
				musicMap = (HashMap<String, MyFile>) obj;
			}

			// The array is sized to the map and filled in the map's iteration order, which the
			// sort below then replaces.
			fileArray = new MyFile[musicMap.keySet().size()];
			int k = 0;
			for (String path : musicMap.keySet()) {
				MyFile file = musicMap.get(path);
				fileArray[k] = file;
				k++;
			}

			if (fileArray != null) {
				Arrays.sort(fileArray, fileoder);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the main thread, so the callback may touch views.
			asyncTaskCallback.LastCallback();
		}
	}

	private void loadMusicList(FileOder fileoder) {
		// The dialog cannot be cancelled. Loading starts only when the dialog calls onLoad, so the
		// task never runs before the dialog is up.
		final AbLoadDialogFragment dialogFragment = AbDialogUtil.showLoadDialog(getActivity(),
				R.drawable.ic_load, "Loading...");
		dialogFragment.setCancelable(false);

		dialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {

			@Override
			public void onLoad() {
				LoadMusicDocTask task = new LoadMusicDocTask(fileoder, new AsyncTaskCallback() {

					@Override
					public void LastCallback() {
						// The adapter is built before the dialog is dismissed, so the list is
						// populated when the dialog goes away.
						setUpAdapter();

						dialogFragment.dismiss();
					}
				});
				task.execute();
			}
		});

		dialogFragment.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialogFragment.dismiss();
			}
		});

	}

	/**
	 * Caches a row's subviews. It is stored in the row view's tag and reused when the ListView
	 * recycles that row.
	 */
	private final class ViewHolder {

		ImageView file_img;
		TextView file_name_text;
		TextView file_other_text;
		CheckBox checkBtn;
		RelativeLayout item_r_layout;

	}

	private void setUpAdapter() {

		// The task finishes asynchronously, so the fragment may be detached or its view not yet
		// created; in that case nothing is bound.
		if (getActivity() == null || mListView == null)
			return;

		myAdapter = new MyAdapter(getActivity(), fileArray);
		mListView.setAdapter(myAdapter);

	}

	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private MyFile[] fileList;
		/**
		 * Collects every checkbox passed through getView so select and selectAll can change
		 * visible rows without rebinding. A recycled row is added again on each bind, so entries
		 * can repeat.
		 */
		private ArrayList<CheckBox> selectArray;
		public boolean selectAll = false;

		public MyAdapter(Context context, MyFile[] fileList) {
			this.fileList = fileList;

			this.mInflater = LayoutInflater.from(context);

			selectArray = new ArrayList<CheckBox>();
		}

		public int getCount() {
			return fileList.length;
		}

		/**
		 * The rows carry their data through the image tag instead, so getItem and getItemId return
		 * placeholders.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View view, ViewGroup viewgroup) {

			ViewHolder holder = null;

			if (view == null) {

				holder = new ViewHolder();

				view = mInflater.inflate(R.layout.item_list_music, null);

				holder.file_img = (ImageView) view.findViewById(R.id.music_img);

				holder.file_name_text = (TextView) view.findViewById(R.id.music_name_text);

				holder.file_other_text = (TextView) view.findViewById(R.id.music_other_text);

				holder.checkBtn = (CheckBox) view.findViewById(R.id.checkBtn);
				holder.item_r_layout = (RelativeLayout) view.findViewById(R.id.item_r_layout);
				view.setTag(holder);

			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Recorded on every bind, including recycled views, which is what lets select and
			// selectAll reach all shown checkboxes.
			selectArray.add(holder.checkBtn);
			MyFile file = fileList[position];
			String fileOtherText = "";
			// Seconds are turned into milliseconds before formatting.
			Long l = new Long(file.getModefiedTime());
			fileOtherText = sdf.format((l * 1000));
			holder.file_img.setImageResource(R.drawable.mus_icon120);

			fileOtherText += "   " + FileInfoUtils.getLegibilityFileSize((file.getSize()));

			holder.file_img.setTag(file);
			holder.file_name_text.setText(file.getName());
			holder.file_other_text.setText(fileOtherText);

			// Visibility follows the current mode, so rows bound after a mode change are already
			// correct.
			if (hasSelect) {
				holder.checkBtn.setVisibility(View.VISIBLE);
			} else {
				holder.checkBtn.setVisibility(View.GONE);
			}

			// Check state is restored from selectMap rather than from the reused view, so a
			// recycled row never shows another file's check.
			if (selectMap.get(file.getId()) != null) {
				holder.checkBtn.setChecked(true);
			} else {
				holder.checkBtn.setChecked(false);
			}

			return view;
		}

		/**
		 * Reapplies hasSelect's visibility to every recorded checkbox; call it after changing
		 * hasSelect.
		 */
		public void select() {

			for (int i = 0; i < selectArray.size(); i++) {
				CheckBox c = selectArray.get(i);
				if (hasSelect) {
					c.setVisibility(View.VISIBLE);
				} else {
					c.setVisibility(View.GONE);
				}
			}

		}

		/**
		 * Applies selectAll to the recorded checkboxes, then adds every file in this adapter to
		 * selectMap or removes each one, and reports 100 or 101. An empty list leaves the map
		 * unchanged and reports by its current size.
		 */
		public void selectAll() {

			for (int i = 0; i < selectArray.size(); i++) {
				CheckBox c = selectArray.get(i);
				if (selectAll) {
					c.setChecked(true);
				} else {
					c.setChecked(false);
				}
			}

			for (int k = 0; k < fileList.length; k++) {
				MyFile m = fileList[k];
				if (selectAll) {
					selectMap.put(m.getId(), m);
				} else {
					selectMap.remove(m.getId());
				}
			}

			if (selectMap.keySet().size() > 0) {
				ia.handler.sendEmptyMessage(100);
			} else {
				ia.handler.sendEmptyMessage(101);
			}

		}

	}

	public void loadFragment() {

		// 0 sorts by type, 1 by size, 2 by name and 3 by date; any other value leaves the
		// comparator null and passes it on as is.
		int orderType = IDataSharedUtil.getInt(getActivity(), "sort_type");
		FileOder fileorder = null;
		switch (orderType) {
		case 0:
			fileorder = new FileOderByType();
			break;
		case 1:
			fileorder = new FileOderBySize();
			break;

		case 2:
			fileorder = new FileOderByName();
			break;

		case 3:
			fileorder = new FileOderByDate();
			break;
		default:
			break;
		}
		loadMusicList(fileorder);

	}

	
	/**
	 * The list view's tag is read as an Integer: 0 selects all and flips to 1, showing
	 * R.string.fanxuan; otherwise it clears all and flips back to 0, showing R.string.quanxuan.
	 * myAdapter must already exist, so the list has to be loaded before this is called.
	 */
	public void checkAll(View v){
		if ((Integer) mListView.getTag() == 0) {
    		myAdapter.selectAll = true;
			mListView.setTag(1);
			TitleViewUtils.getinstances().updateLeftView(v, false, getString(R.string.fanxuan));
		} else {
    		myAdapter.selectAll = false;
    		mListView.setTag(0);
			TitleViewUtils.getinstances().updateLeftView(v, false, getString(R.string.quanxuan));

    	}
    	myAdapter.selectAll();
	}
	
}
