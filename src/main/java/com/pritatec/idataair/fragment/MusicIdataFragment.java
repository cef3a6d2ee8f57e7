/*
 * Shows the music files found by FileUtils.scanUsbFile, sorted by the order saved under
 * "sort_type", and either opens a tapped file in PlayMusicActivity or, while hasSelect is true,
 * toggles it in selectMap. Loading always runs loadFragment, then loadMusicList, then the scan
 * callback that fills fileArray, then setUpAdapter, which builds a fresh MyAdapter. hasSelect and
 * selectMap are shared by the row listeners, the adapter and checkAll. Every selection change
 * tells the host activity's handler 100 when something is selected and 101 when nothing is. A long
 * press offers rename, delete or details; rename runs on a worker thread and reports problems as
 * toasts through MyHandler.
 */
package com.pritatec.idataair.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.pritatec.api.AirApiManager;
import com.pritatec.api.FileInfoUtils;
import com.pritatec.idataair.AsyncTask.AsyncTaskCallback;
import com.pritatec.idataair.AsyncTask.DeleteFileTask;
import com.pritatec.idataair.MusicIdataActivity;
import com.pritatec.idataair.PlayMusicActivity;
import com.pritatec.idataair.R;
import com.pritatec.idataair.SelfDefineApplication;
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

public class MusicIdataFragment extends Fragment{
	/**
	 * Shared by the list rows and the details dialog to print a file's modification time.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public ListView mListView;
	public MyAdapter myAdapter;
	/**
	 * Keyed by MyFile id. It is created once per fragment and is not cleared by a reload, so
	 * getView re-checks rows that are still in it.
	 */
	public HashMap<String, MyFile> selectMap;
	/**
	 * When true, a tap toggles selection instead of playing, and the adapter shows the checkboxes.
	 */
	public boolean hasSelect = false;
	/**
	 * Sorted snapshot of the scanned music list; null until the first scan callback runs.
	 */
	private MyFile[] fileArray;
	MusicIdataActivity ia;

	private MyHandler myHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selectMap = new HashMap<String, MyFile>();
		// The host must be a MusicIdataActivity; any other activity makes this cast throw
		// ClassCastException.
		ia = (MusicIdataActivity)getActivity();
		myHandler = new MyHandler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_music, container,
				false);
		mListView = (ListView) rootView.findViewById(R.id.id_music_list_view);
		// The tag holds the select-all toggle state read by checkAll: 0 means the next press
		// selects all, 1 means it clears all.
		mListView.setTag(0);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
				ImageView imgView = (ImageView) view.findViewById(R.id.music_img);
				// The row's file comes from the tag getView put on the image, because the
				// adapter's getItem returns null.
				final MyFile myFile = (MyFile)imgView.getTag();
			        if (hasSelect) {
			        	CheckBox itemCheckBtn = (CheckBox)view.findViewById(R.id.checkBtn);
			        	if(selectMap.get(myFile.getId()) == null){
							itemCheckBtn.setChecked(true);
							selectMap.put(myFile.getId(), myFile);
						}else {
							itemCheckBtn.setChecked(false);
							selectMap.remove(myFile.getId());
						}
			        	if(selectMap.keySet().size() > 0){
							ia.handler.sendEmptyMessage(100);
						}else {
							ia.handler.sendEmptyMessage(101);
						}
				   } else {
					    // The whole sorted array is stored so the player can index it with
					    // position; both refer to the same order.
					    IDataSharedUtil.saveObject(getActivity(), "music_Array", fileArray);
						Intent intent = new Intent(getActivity(),PlayMusicActivity.class);
						intent.putExtra("textColor", R.drawable.text_color_selector_music);
						intent.putExtra("color", getResources().getColor(R.color.text_color_music));
						intent.putExtra("fromType", 1);
						intent.putExtra("item", position);
						intent.putExtra("leftText", getString(R.string.music));
						startActivity(intent);
				   }
				
			}
			
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> adapter, View view, int position,
					long id) {
				ImageView imgView = (ImageView) view.findViewById(R.id.music_img);
				final MyFile myFile = (MyFile)imgView.getTag();
				// In selection mode a long press shows nothing, but returning true below still
				// consumes it.
				if(!hasSelect){
				String[] optionls1 =new String[]{(String) getText(R.string.rename),(String) getText(R.string.delete),(String) getText(R.string.details)};
				View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_button_listview, null);
				AbDialogUtil.showDialog(dialogView, R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						
					}
				});
				TextView titleTextV = (TextView)dialogView.findViewById(R.id.title);
				titleTextV.setText(R.string.operation);
				ListView dialoglist = (ListView) dialogView.findViewById(R.id.list);
				dialoglist.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.dialog_list_item_1, optionls1));
				dialoglist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						// Closes the option list before any follow-up dialog opens.
						AbDialogUtil.removeDialog(getActivity());
						if(position == 0){
							 View dialog = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_text_button, null);
							  AbDialogUtil.showDialog(dialog, R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit);
							  final Button addBtn = (Button) dialog.findViewById(R.id.left_btn);
							  final Button deleteBtn = (Button) dialog.findViewById(R.id.right_btn);
							  TextView titleTextV = (TextView) dialog.findViewById(R.id.title_choices);
							  titleTextV.setText(R.string.rename);
							  final EditText editText =(EditText)dialog.findViewById(R.id.folder_name);
							  final boolean isDirectory = myFile.isDirectory();	
							  String  fileName = FileUtils.nameWithoutExtension(myFile.getName());
							  editText.setText(fileName);
							  Editable etext = editText.getText();
							  // Puts the cursor after the prefilled name, which has no extension.
							  Selection.setSelection(etext, etext.length()); 
							  // The right button confirms the rename; the left button below only
							  // closes the dialog.
							  deleteBtn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									AbDialogUtil.removeDialog(getActivity());
									final Editable newFileName = editText.getEditableText();
									// Blank input does nothing, and the dialog is already gone, so
									// the rename is silently dropped.
									if(newFileName != null && !"".equals(newFileName.toString())){
										 // Server calls run off the main thread. Toasts are posted
										 // to myHandler, which runs them on the thread that
										 // created it.
										 new Thread() { 
												@Override 
												public void run() {
													try{
														// Keeps the parent folder of the URL, e.g.
														// /music/a.mp3 gives /music. A directory strips one
														// more segment, so /music/album/ becomes /music plus
														// the new name.
														String oldfilePath = myFile.getUrl().substring(0,myFile.getUrl().lastIndexOf(File.separator));
														String name = "";
														if(isDirectory){
															name = oldfilePath.substring(0,oldfilePath.lastIndexOf("/")) + File.separator + newFileName.toString();
														}else{
															 // 获取文件类型
															String expandName = myFile.getName().substring(myFile.getName().lastIndexOf(".")+1,myFile.getName().length());
															// The old extension is kept: song.mp3 renamed to b
															// gives /music/b.mp3. A name with no dot gives
															// lastIndexOf -1, so the whole old name becomes the
															// extension, e.g. /music/b.song.
															name = oldfilePath+File.separator+newFileName.toString()+"."+expandName;
														}

												   		// The target path is checked on the server first. If
												   		// it exists, only a toast is shown and nothing is
												   		// renamed.
												   		boolean isExist = AirApiManager.getInstance().exists(FileInfoUtils.encodeUri(MyConstants.DISK_URL+name));
												   		Log.i("exist",""+isExist);
														if(isExist){
													    	String outStr = newFileName.toString()+getString(R.string.already_exist)+"！";
													    	Message msg = new Message();
								    	                    msg.what = 1 ;
								    	                    Bundle b = new Bundle();
								    	                    b.putString("outStr",outStr);
								    	                    msg.setData(b);
								    	                    myHandler.sendMessage(msg);
												   		}else{
															AirApiManager.getInstance().rename(MyConstants.DISK_URL,myFile.getUrl(),name);
															// After the server rename, FileUtils.renameSave is
															// given the same old and new paths.
															FileUtils.renameSave(getActivity(),myFile.getUrl(),name,true);
												   		}
														// The list reloads whether or not the rename
														// happened, but not when an exception was thrown.
														loadFragment();
													} catch (Exception e) {
													    e.printStackTrace();
													    String outStr = getString(R.string.cz_error)+"！";
														Message msg = new Message();
									                    msg.what = 1 ;
									                    Bundle b = new Bundle();
									                    b.putString("outStr",outStr);
									                    msg.setData(b);
									                    myHandler.sendMessage(msg);
													}
												}
											}.start();
									}
								}
							});
							addBtn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									AbDialogUtil.removeDialog(getActivity());
								}
							});
						}else if(position == 1){
							AbDialogUtil.showAlertDialog(getActivity(),getString(R.string.delete),
									getString(R.string.sfshanchu)+"？",new AbAlertDialogFragment.AbDialogOnClickListener(){
								@Override
								public void onPositiveClick() {
									// This map is keyed by URL, unlike selectMap, which is keyed
									// by id.
									HashMap<String,MyFile> listMao= new HashMap<String,MyFile>();
									listMao.put(myFile.getUrl(), myFile);
									// 执行异步线程 删除已经存储到服务器的文件
									new DeleteFileTask(getActivity(),listMao,true,new AsyncTaskCallback(){
									@Override
									public void LastCallback() {
										// 重新加载
										loadFragment();
									}}).execute();
								}
								@Override
								public void onNegativeClick() {}
							 });
						}else{
							// Detail rows appear in the order name, size, time, path, as set by
							// the optionls array below.
							String content = getString(R.string.mc)+" : "+myFile.getName();
						 	String lj = getString(R.string.lj)+" : "+myFile.getUrl();
						 	String dx = getString(R.string.dx)+" : "+FileInfoUtils.getLegibilityFileSize(myFile.getSize());
						 	String sj = getString(R.string.sj)+" : "+sdf.format(myFile.getModefiedTime());
						 	String[] optionls =new String[]{content,dx,sj,lj};
						 	View dialog = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_button_listview2, null);
							AbDialogUtil.showDialog(dialog, R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit, new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									
								}
							});
							TextView titleTextV = (TextView) dialog.findViewById(R.id.title);
							titleTextV.setText(R.string.details);
							ListView dialoglist = (ListView) dialog.findViewById(R.id.list);
							dialoglist.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.dialog_list_item_1, optionls));
							// Tapping a detail row does nothing; only the close button dismisses
							// the dialog.
							dialoglist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view,
										final int position, long id) {
								}
							});
							final Button okBtn = (Button) dialog.findViewById(R.id.closeBtn);
							okBtn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									AbDialogUtil.removeDialog(getActivity());
								}
							});
						}
					}
				});
				}
				// Consuming the long press stops the normal item click from also firing.
				return true;
			}
			
		});
		return rootView;
	}
	
	/**
	 * 获取智能云盘中的所有音乐文件
	 */
	private void loadMusicList(FileOder fileoder){
		// The scan is asynchronous, so fileArray and the adapter change only inside the callback.
		// The callback reads the musicList kept on the application's FileUtils.
		FileUtils.scanUsbFile(getActivity(), new AsyncTaskCallback() {
			
			@Override
			public void LastCallback() {
				ArrayList<MyFile> musicList = SelfDefineApplication.getInstance().fileUtils.musicList;
				fileArray = new MyFile[musicList.size()];
				int i = 0;
				for(MyFile file : musicList){
					fileArray[i] = file;
					i++;
				}
				if(fileArray != null){
					// If loadFragment matched no sort type, fileoder is null and Arrays.sort uses
					// the elements' natural ordering.
					Arrays.sort(fileArray, fileoder);
				}
				setUpAdapter();
			}
		});
    	
	}

	private void setUpAdapter() {
        // The scan may finish after the fragment is detached or before its view exists; the result
        // is then not shown.
        if ((getActivity() == null) || (mListView == null)) return;
        // A new adapter starts with an empty checkbox list, so select and selectAll reach only
        // rows drawn since this load.
        myAdapter = new MyAdapter(getActivity(),fileArray);
        mListView.setAdapter(myAdapter);
    }
	/**
	 * Created in onCreate, so it posts to that thread's looper. Only what == 1, with an "outStr"
	 * string, produces a toast.
	 */
	class MyHandler extends Handler {  
		  
	      @Override  
	      public void handleMessage(Message msg) {  
	          super.handleMessage(msg);  
	          // 进行UI操作  
	          if (msg.what == 1) {  
	              Bundle b = msg.getData();  
	              String outStr = b.getString("outStr");
	              AbToastUtil.showToast(getActivity(), outStr);
	          }  
	      }  
	}

	/**
	 * Draws one row per file in the given array and keeps those rows' checkboxes in step with
	 * hasSelect, selectAll and selectMap.
	 */
	public class MyAdapter extends BaseAdapter {

		private MyFile[] fileList;
		private LayoutInflater mInflater;
		/**
		 * Each getView call appends its row's checkbox, so a recycled row's CheckBox is added
		 * again each time it is rebound.
		 */
		private ArrayList<CheckBox> selectArray;
		/**
		 * Set by checkAll just before calling selectAll, which reads it to decide the direction.
		 */
		public boolean selectAll = false;

		public MyAdapter(Context c,MyFile[] fileList) {
			this.fileList = fileList;
			mInflater = LayoutInflater.from(c);
			selectArray = new ArrayList<CheckBox>();
		}

		public int getCount() {
			return fileList.length;
		}

		/**
		 * getItem and getItemId are placeholders; callers read the file from the image tag
		 * instead.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated once and then reused through the ViewHolder kept in the view tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_list_music, null);

				holder.file_img = (ImageView) convertView
						.findViewById(R.id.music_img);
				holder.file_name_text = (TextView) convertView
						.findViewById(R.id.music_name_text);
				holder.file_other_text = (TextView) convertView
						.findViewById(R.id.music_other_text);
				holder.checkBtn = (CheckBox) convertView.findViewById(R.id.checkBtn);
				holder.item_r_layout = (RelativeLayout) convertView.findViewById(R.id.item_r_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			selectArray.add(holder.checkBtn);// 将所有选择按钮  add进来
			
			MyFile f  = fileList[position];
			String date = sdf.format(f.getModefiedTime());
			holder.file_img.setImageResource(R.drawable.mus_icon120);
			String others = date+"   "+FileInfoUtils.getLegibilityFileSize(f.getSize());
			// The listeners in onCreateView read the file back from this tag.
			holder.file_img.setTag(f);
			holder.file_name_text.setText(f.getName());
			holder.file_other_text.setText(others);
			
			if (hasSelect) {
					holder.checkBtn.setVisibility(View.VISIBLE);
			} else {
					holder.checkBtn.setVisibility(View.GONE);
			}
			// A reused row still holds its previous file's check state, so the state is always
			// reset from selectMap.
			if(selectMap.get(f.getId()) != null){
				holder.checkBtn.setChecked(true);
			}else {
				holder.checkBtn.setChecked(false);
			}
			
			return convertView;
		}
		
		// 控制所有选项复选框的显示与隐藏
		public void select() {
			for (int i = 0; i < selectArray.size(); i++) {
				CheckBox checkBox = selectArray.get(i);
				if (hasSelect) {
					checkBox.setVisibility(View.VISIBLE);
				} else {
					checkBox.setVisibility(View.GONE);
				}
			}
		}
		// 控制所有选项的全选，全不选状态
		public void selectAll() {
			for (int i=0;i<selectArray.size();i++) {
				CheckBox checkBox = selectArray.get(i);
				if(selectAll){
					checkBox.setChecked(true);
				}else {
					checkBox.setChecked(false);
				}
			}
			for (int i=0;i<fileList.length;i++) {
				MyFile f  = fileList[i];
				if(selectAll){
					selectMap.put(f.getId(), f);
				}else {
					selectMap.remove(f.getId());
				}
			}
			if(selectMap.keySet().size() > 0){
				ia.handler.sendEmptyMessage(100);
			}else {
				ia.handler.sendEmptyMessage(101);
			}
		}
		
	}
	
	private final class ViewHolder {
		ImageView file_img;
		TextView file_name_text;
		TextView file_other_text;
		CheckBox checkBtn;
		RelativeLayout item_r_layout;
	}
	
	/**
	 * The stored sort type maps 0 to type, 1 to size, 2 to name and 3 to date. Any other value
	 * leaves fileoder null.
	 */
	public void loadFragment(){
		int lastType = IDataSharedUtil.getInt(getActivity(), "sort_type");
		FileOder fileoder = null;
		switch (lastType) {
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
		}
		loadMusicList(fileoder);
	}

	/**
	 * 全选 --> 反选  反选-->全选
	 * @param rightView
	 */
	public void checkAll(View rightView){
		// Needs a loaded list, since myAdapter is null before the first scan callback. Example:
		// with tag 0, the first press sets selectAll, stores 1 and shows the fanxuan label; the
		// next press clears everything and restores 0 and the quanxuan label.
		int selectCount = (Integer)mListView.getTag();
		if(selectCount == 0){
			myAdapter.selectAll = true;
			mListView.setTag(1);
			TitleViewUtils.getinstances().updateLeftView(rightView, false,getString(R.string.fanxuan));
		}else {
			myAdapter.selectAll = false;
			mListView.setTag(0);
			TitleViewUtils.getinstances().updateLeftView(rightView, false, getString(R.string.quanxuan));
		}
		myAdapter.selectAll();
	}
}
