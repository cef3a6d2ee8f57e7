/*
 * Lists doc, xls, ppt, pdf and txt files under external storage by querying the MediaStore Files
 * table, and shows them in a ListView with rename, delete and details actions plus a multi-select
 * mode. loadFragment reads the saved sort type and calls loadDocList. That shows a loading dialog
 * whose onLoad starts LoadDocTask, which fills fileArray off the main thread; its callback then
 * builds a fresh MyAdapter in setUpAdapter and dismisses the dialog. Selection state is shared
 * across the fragment and adapter: hasSelect switches taps between opening and checking, selectMap
 * holds the checked files keyed by MediaStore id, and the host DocActivity's handler gets 100
 * while anything is selected and 101 when nothing is.
 */
package com.pritatec.idataair.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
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
import com.pritatec.idataair.DocActivity;
import com.pritatec.idataair.R;
import com.pritatec.idataair.bean.MyFile;
import com.pritatec.idataair.utils.FileTypeUtils;
import com.pritatec.idataair.utils.FileUtils;
import com.pritatec.idataair.utils.IDataSharedUtil;
import com.pritatec.idataair.view.TitleViewUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class DocFragment extends Fragment {
	
	/**
	 * Cast from the host in onCreate; its handler receives the selection messages and its content
	 * resolver runs the query.
	 */
	DocActivity ia;
	public ListView mListView;
	public MyAdapter myAdapter;
	/**
	 * MediaStore modified times are in seconds, so every caller multiplies by 1000 before
	 * formatting.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Written by LoadDocTask in the background and read by setUpAdapter in the callback on the
	 * main thread; each load replaces the whole array.
	 */
	private MyFile[] fileArray;
	/**
	 * Keyed by the MediaStore _ID string. Only onCreate creates it, so a reload does not clear it.
	 */
	public HashMap<String,MyFile> selectMap;
	/**
	 * While true, taps toggle checkboxes instead of opening files, long presses show no menu, and
	 * rows show their checkbox.
	 */
	public boolean hasSelect = false;
	private int type;

	/**
	 * type picks the extension filter: 1 doc, 2 xls, 3 ppt, 4 pdf, 5 txt. 0 and any other value
	 * list all five. It is kept in the arguments too, which a fragment recreated by the system
	 * through the empty constructor gets back.
	 */
	public DocFragment(int type) {
		this.type = type;
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}

	/**
	 * Leaves type at 0 until onCreate reads it back from the arguments.
	 */
	public DocFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getArguments().getInt("type");
		selectMap = new HashMap<String, MyFile>();
		ia = (DocActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Rows use the music_* ids from this layout and from item_list_music.
		View mView = inflater.inflate(R.layout.fragment_music, container, false);
		mListView = (ListView) mView.findViewById(R.id.id_music_list_view);
		// Tag 0 means "not all selected" and 1 means "all selected"; checkAll flips it.
		mListView.setTag(0);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ImageView img = (ImageView)view.findViewById(R.id.music_img);
				// The file comes from the icon's tag, which getView sets on each bind, because the
				// adapter's getItem returns null.
				MyFile file = (MyFile)img.getTag();
				if(hasSelect){
					CheckBox box = (CheckBox)view.findViewById(R.id.checkBtn);
					// The checkbox is set by hand because the row, not the box, receives the
					// click.
					if(selectMap.get(file.getId())==null){
						box.setChecked(true);
						selectMap.put(file.getId(), file);
					}else{
						box.setChecked(false);
						selectMap.remove(file.getId());
					}
					// For example, checking the first file sends 100, and unchecking the last
					// checked one sends 101.
					if(selectMap.keySet().size()>0){
						ia.handler.sendEmptyMessage(100);
					}else{
						ia.handler.sendEmptyMessage(101);
					}
				}else{
					// Outside select mode, a tap opens the file at its stored path.
					FileUtils.openFiles(file.getUrl(),getActivity(), 3);
				}
			}
		});
		mListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final MyFile mf = (MyFile)((ImageView)view.findViewById(R.id.music_img)).getTag();
				// In select mode the long press is still consumed by returning true, but no menu
				// appears.
				if (!hasSelect) {
					// The menu positions below depend on this order: 0 renames, 1 deletes, and any
					// other position shows details.
					final String[] mStrings = { (String) getText(R.string.rename),
							(String) getText(R.string.delete), (String) getText(R.string.details)};
					View mview = LayoutInflater.from(getActivity()).inflate(
							R.layout.dialog_button_listview, null);
					AbDialogUtil.showDialog(mview,
							R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit,new OnCancelListener(){
		
								@Override
								public void onCancel(DialogInterface dialog) {
								}});
					
		
					TextView title = (TextView) mview.findViewById(R.id.title);
					title.setText(R.string.operation);
					ListView mListView = (ListView) mview
							.findViewById(R.id.list);
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.dialog_list_item_1 ,mStrings);
					mListView.setAdapter(adapter);
					mListView.setOnItemClickListener(new OnItemClickListener() {
		
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Closes the menu first so the chosen action's dialog can take its
							// place.
							AbDialogUtil.removeDialog(getActivity());
							if(position==0){
								View contentView = LayoutInflater.from(getActivity()).inflate(
										R.layout.dialog_text_button, null);
								AbDialogUtil.showDialog(contentView,
										R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit);
			
							
								final Button cancle = (Button)contentView.findViewById(R.id.left_btn);
								final Button ok = (Button)contentView.findViewById(R.id.right_btn);
			
								TextView title = (TextView)contentView.findViewById(R.id.title_choices);
								title.setText(R.string.rename);
			
			
								final EditText editText = (EditText)contentView.findViewById(R.id.folder_name);
								// Prefills the name without its extension and puts the cursor at
								// the end.
								editText.setText(FileUtils.nameWithoutExtension(mf.getName()));
								Editable etable = editText.getText();
								Selection.setSelection(etable, etable.length());
			
								ok.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										AbDialogUtil.removeDialog(getActivity());
										Editable eb = editText.getEditableText();
										// Empty input just closes the dialog without renaming.
										if(eb!=null&&!"".equals(eb.toString())){
											File tempFile = new File(mf.getUrl());
											if(tempFile.exists()){
												String postfix = "";
												String newName = "";
												if(tempFile.isFile()){
													// The extension is the text after the last dot. For
													// "report.pdf" renamed to "notes", the new path is
													// the same folder plus "notes.pdf".
													postfix = tempFile.getName().substring(tempFile.getName().lastIndexOf(".")+1, tempFile.getName().length());
													newName = mf.getUrl().substring(0, mf.getUrl().lastIndexOf(File.separator))+File.separator+eb.toString()+"."+postfix;
										
												}else if(tempFile.isDirectory()){
													// Folders take the typed name as is, with no
													// extension.
													newName = mf.getUrl().substring(0, mf.getUrl().lastIndexOf(File.separator))+File.separator+eb.toString();
												}
												// Despite its name, this is the target path. The
												// rename runs only when nothing already exists
												// there.
												File oldFile = new File(newName);
												if(!oldFile.exists()){
													boolean renamed = tempFile.renameTo(oldFile);
													// The MediaStore entry is updated only after a
													// successful rename of a file with an extension, so
													// the next query sees the new path.
													if(renamed && !"".equals(postfix)){
														//刷新媒体库
														FileUtils.renameMeadiaByContentResolver(getActivity(), mf.getUrl(), postfix, newName);
													}
													if(!renamed){
														AbToastUtil.showToast(getActivity(), R.string.cz_error);
													}
													// Reloads after every rename attempt, successful or
													// not, so the list matches the disk.
													loadFragment();
												}else{
													AbToastUtil.showToast(getActivity(),eb.toString()+getString(R.string.already_exist)+"！");
												}
											}else{
												AbToastUtil.showToast(getActivity(),getString(R.string.wjbcz)+"！");
												// The source no longer exists, so a reload drops its
												// stale row.
												loadFragment();
											}
										}
									}
								});
								cancle.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										AbDialogUtil.removeDialog(getActivity());
									}
								});
			
							}else if(position==1){
								//删除文件
								AbAlertDialogFragment.AbDialogOnClickListener listener = new AbAlertDialogFragment.AbDialogOnClickListener(){
		
									@Override
									public void onPositiveClick() {
										// This map is keyed by path, unlike selectMap, which is
										// keyed by id.
										HashMap<String,MyFile> deleteMap = new HashMap<String, MyFile>();
										deleteMap.put(mf.getUrl(), mf);
										new DeleteFileTask(getActivity(), deleteMap, false, new AsyncTaskCallback() {
											@Override
											public void LastCallback() {
												// Runs once the delete task reports back, so the
												// list is queried again without the removed file.
												loadFragment();
											}
										}).execute();
									}
		
									@Override
									public void onNegativeClick() {
		
									}};
								AbDialogUtil.showAlertDialog(getActivity(), getString(R.string.delete), getString(R.string.sfshanchu)+"？",listener);
			
							}else{
								// Four read-only lines: name, readable size, modified time
								// (seconds times 1000 for the formatter) and full path.
								String[] mStrings = {getString(R.string.mc)+" : "+mf.getName(), 
										getString(R.string.dx)+" : "+FileInfoUtils.getLegibilityFileSize(mf.getSize()),
										getString(R.string.sj)+" : "+sdf.format(Long.valueOf(mf.getModefiedTime()*1000)),
										getString(R.string.lj)+" : "+mf.getUrl()};
								View mview = LayoutInflater.from(getActivity()).inflate(
										R.layout.dialog_button_listview2, null);
								AbDialogUtil.showDialog(mview,
										R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit,new OnCancelListener(){
					
											@Override
											public void onCancel(DialogInterface dialog) {
											}});
								
					
								TextView title = (TextView) mview.findViewById(R.id.title);
								title.setText(R.string.details);
								ListView mListView = (ListView) mview
										.findViewById(R.id.list);
								
						
								ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.dialog_list_item_1 ,mStrings);
								mListView.setAdapter(adapter);
								// The detail lines are for display only, so clicks on them do
								// nothing.
								mListView.setOnItemClickListener(new OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
									}
								});
								
								Button closeBtn = (Button)mview.findViewById(R.id.closeBtn);
					    		closeBtn.setOnClickListener(new OnClickListener()
					    		{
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
		return mView;
	}

	/**
	 * The query starts only from the dialog's onLoad, so the task begins once the loading dialog
	 * is up, and its callback dismisses it.
	 */
	private void loadDocList(final String oder, final String sort) {
		final AbLoadDialogFragment mDialogFragment = AbDialogUtil.showLoadDialog(getActivity(),R.drawable.ic_load,"Loading...");
		// Not cancelable, so the user cannot dismiss it while the query runs.
		mDialogFragment.setCancelable(false);
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {   
	            @Override
	            public void onLoad() {
	            	new LoadDocTask(oder, sort,new AsyncTaskCallback() {
						@Override
						public void LastCallback() {
							setUpAdapter();
							mDialogFragment.dismiss();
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

	/**
	 * Runs the MediaStore query off the main thread, fills fileArray, then hands control back
	 * through the callback.
	 */
	public class LoadDocTask extends AsyncTask<Void, Integer, Integer>{

		String oder;
		String sort;
		AsyncTaskCallback asyncTaskCallback;

		public LoadDocTask(String oder, String sort,AsyncTaskCallback asyncTaskCallback) {
			this.oder = oder;
			this.sort = sort;
			this.asyncTaskCallback = asyncTaskCallback;
		}
		
		@SuppressWarnings("static-access")
		@Override
		protected Integer doInBackground(Void... params) {
			// The reads below go by position in this array: 0 id, 2 path, 3 size, 4 modified time,
			// 5 MIME type. The name is cut from the path.
			String[] thumbColumns = new String[] { 
					MediaStore.Files.FileColumns._ID, 
					MediaStore.Files.FileColumns.DISPLAY_NAME, 
					MediaStore.Files.FileColumns.DATA,
					MediaStore.Files.FileColumns.SIZE,
					MediaStore.Files.FileColumns.DATE_MODIFIED,
					MediaStore.Files.FileColumns.MIME_TYPE};
			// Every filter also requires the path to start with the external storage root, through
			// a LIKE prefix ending in '%'. Case 0 and default build the same five-extension
			// filter.
			String strWhere = "";
			switch (type) {
			case 0: 
				 // The patterns match the end of the path, so '%.doc' does not match a path ending
				 // in .docx.
				 strWhere="((_data LIKE '%.doc' or _data LIKE '%.xls' or _data LIKE '%.ppt' or _data LIKE '%.pdf' or _data LIKE '%.txt') and "+thumbColumns[2]+" LIKE '"+Environment.getExternalStorageDirectory().getAbsolutePath()+"%')";
				 break;
			case 1: 
				 strWhere="(_data LIKE '%.doc' and "+thumbColumns[2]+" LIKE '"+Environment.getExternalStorageDirectory().getAbsolutePath()+"%')";
				 break;
			case 2: 
				 strWhere="(_data LIKE '%.xls' and "+thumbColumns[2]+" LIKE '"+Environment.getExternalStorageDirectory().getAbsolutePath()+"%')";
				 break;
			case 3: 
				 strWhere="(_data LIKE '%.ppt' and "+thumbColumns[2]+" LIKE '"+Environment.getExternalStorageDirectory().getAbsolutePath()+"%')";
				 break;
			case 4: 
				 strWhere="(_data LIKE '%.pdf' and "+thumbColumns[2]+" LIKE '"+Environment.getExternalStorageDirectory().getAbsolutePath()+"%')";
				 break;
			case 5: 
				 strWhere="(_data LIKE '%.txt' and "+thumbColumns[2]+" LIKE '"+Environment.getExternalStorageDirectory().getAbsolutePath()+"%')";
				 break;
			default:
				 strWhere="((_data LIKE '%.doc' or _data LIKE '%.xls' or _data LIKE '%.ppt' or _data LIKE '%.pdf' or _data LIKE '%.txt') and "+thumbColumns[2]+" LIKE '"+Environment.getExternalStorageDirectory().getAbsolutePath()+"%')";
				 break;
			}
			// ia was taken in onCreate, so the query still has it once the fragment has left its
			// activity.
			Cursor cursor = ia.getContentResolver()
					.query(MediaStore.Files.getContentUri("external"), thumbColumns, strWhere, null,
							oder+" "+sort);
			// The array is sized from the row count and filled in cursor order, so it keeps the
			// query's sort order.
			fileArray = new MyFile[cursor.getCount()];
			int number = 0;
			while (cursor.moveToNext()) {
				MyFile file = new MyFile();
				file.setId(cursor.getString(0));
				String dataStr = cursor.getString(2);
				// The name is the last path element; for example, ".../a/b.txt" gives "b.txt".
				file.setName(dataStr.substring(dataStr.lastIndexOf(File.separator)+1));
				file.setUrl(cursor.getString(2));
				file.setSize(cursor.getLong(3));
				file.setModefiedTime(cursor.getLong(4));
				file.setType(cursor.getString(5));
				// Every row is a file, never a directory.
				file.setDirectory(false);
				fileArray[number] = file;
				number++;
		    }
			cursor.close();
			// The result is not used; onPostExecute only fires the callback.
			return null;
		}

		@Override
		protected void onPreExecute() {	
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the main thread, which is why the adapter can be set up from here.
			asyncTaskCallback.LastCallback();
		}
	}
	
	private void setUpAdapter(){
		// The callback can arrive after the fragment has detached or before its view exists; in
		// either case nothing is bound.
		if ((getActivity() == null) || (mListView == null)){
			return;
		}
		// A new adapter per load starts with an empty checkbox list over the new array.
		myAdapter = new MyAdapter(getActivity(), fileArray);
		mListView.setAdapter(myAdapter);
	}
	
	public void loadFragment(){
		// Maps the saved sort type to an ORDER BY column: 0 MIME type, 1 size, 2 display name, 3
		// modified time. Any other value leaves the column empty. For example, 1 sends "_size
		// desc" to the query.
		int oderType = IDataSharedUtil.getInt(getActivity(), "sort_type");
		String oder = "";
		switch (oderType) {
		case 1:
			oder = MediaStore.Files.FileColumns.SIZE;
			break;
		case 2:
			oder = MediaStore.Files.FileColumns.DISPLAY_NAME;
			break;
		case 3:
			oder = MediaStore.Files.FileColumns.DATE_MODIFIED;
			break;
		case 0:
			oder = MediaStore.Files.FileColumns.MIME_TYPE;
			break;
		default:
			oder = "";
			break;
		}
		// The direction is always descending.
		String sort = "desc";
		loadDocList(oder,sort);
	}
	
	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	private final class ViewHolder {
		ImageView file_img;
		TextView file_name_text;
		TextView file_other_text;
		CheckBox checkBtn;
		RelativeLayout item_r_layout;
	}

	public class MyAdapter extends BaseAdapter {

		private MyFile[] fileList;
		private LayoutInflater mInflater;
		/**
		 * Collects each checkbox handed out by getView. Recycled rows are added again on every
		 * bind, so one box can appear several times; select and selectAll set the same value on
		 * each copy.
		 */
		private ArrayList<CheckBox> selectArray;
		public boolean selectAll = false;
		
		public MyAdapter(Context context, MyFile[] mfiles) {
			fileList = mfiles;
			mInflater = LayoutInflater.from(context);
			selectArray = new ArrayList<CheckBox>();
		}

		@Override
		public int getCount() {
			return fileList.length;
		}

		@Override
		public Object getItem(int position) {
			// Unused by the click handlers, which read the file from the icon tag instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			// A null view means a new row; otherwise the recycled row's holder is reused.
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
			selectArray.add(holder.checkBtn);
			MyFile file = fileList[position];
			String modefiedTime =sdf.format(Long.valueOf(file.getModefiedTime()*1000));
			// Picks the icon from the path's suffix. DOCX, PPTX and XLSX share the icons of their
			// older formats, and any other suffix gets the unknown icon.
			String type = FileTypeUtils.getInstans().getSuffix(file.getUrl());
			if ("DOC".equals(type) || "DOCX".equals(type)) {
				holder.file_img.setImageResource(R.drawable.doc_icon120);
			} else if ("PDF".equals(type)) {
				holder.file_img.setImageResource(R.drawable.pdf_icon120);
			} else if ("PPT".equals(type) || "PPTX".equals(type)) {
				holder.file_img.setImageResource(R.drawable.ppt_icon120);
			} else if ("TXT".equals(type)) {
				holder.file_img.setImageResource(R.drawable.txt_icon120);
			} else if ("XLS".equals(type) || "XLSX".equals(type)) {
				holder.file_img.setImageResource(R.drawable.xls_icon120);
			}else{
				holder.file_img.setImageResource(R.drawable.unknow_icon120);
			}
			String otherString = modefiedTime+"   "+FileInfoUtils.getLegibilityFileSize(file.getSize());
			// The click and long-click handlers read this tag to find the row's file.
			holder.file_img.setTag(file);
			// A null or empty name falls back to the last element of the path.
			if(file.getName()!=null&&!"".equals(file.getName())){
				holder.file_name_text.setText(file.getName());
			}else{
				File tempFile = new File(file.getUrl());
				holder.file_name_text.setText(tempFile.getName());
			}
			holder.file_other_text.setText(otherString);
			// Visibility and checked state are set on every bind, because a recycled row still
			// shows its previous file's state.
			if(hasSelect){
				holder.checkBtn.setVisibility(View.VISIBLE);
			}else{
				holder.checkBtn.setVisibility(View.GONE);
			}
			if(selectMap.get(file.getId())!=null){
				holder.checkBtn.setChecked(true);
			}else{
				holder.checkBtn.setChecked(false);
			}
			return view;
		}

		/**
		 * Reapplies hasSelect to the checkboxes already handed out, so rows on screen switch mode
		 * without a rebind.
		 */
		public void select() {
			for(int i=0;i<selectArray.size();i++){
				CheckBox box = selectArray.get(i);
				if(hasSelect){
					box.setVisibility(View.VISIBLE);
				}else{
					box.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Checks or clears the boxes handed out so far, then updates selectMap for every file in
		 * the array, including rows not yet drawn. For example, with 20 files and selectAll true,
		 * the map gains all 20 ids and 100 is sent.
		 */
		public void selectAll(){
			for(int i=0;i<selectArray.size();i++){
				CheckBox box = selectArray.get(i);
				if(selectAll){
					box.setChecked(true);
				}else{
					box.setChecked(false);
				}
			}
			for(int i=0;i<fileList.length;i++){
				MyFile file = fileList[i];
				if(selectAll){
					selectMap.put(file.getId(), file);
				}else{
					selectMap.remove(file.getId());
				}
			}
			if(selectMap.keySet().size()>0){
				ia.handler.sendEmptyMessage(100);
			}else{
				ia.handler.sendEmptyMessage(101);
			}
		} 
	}    
	
	/**
	 * Toggles on the list's tag: at 0 it selects all, sets the tag to 1 and relabels the title's
	 * left view; at 1 it does the reverse. It needs myAdapter, so a load must have finished first.
	 */
	public void checkAll(View v){
		if((Integer)mListView.getTag()==0){
			myAdapter.selectAll = true;
			mListView.setTag(1);
			TitleViewUtils.getinstances().updateLeftView(v,false,getString(R.string.fanxuan));
		}else{
			myAdapter.selectAll = false;
			mListView.setTag(0);
			TitleViewUtils.getinstances().updateLeftView(v,false,getString(R.string.quanxuan));
		}
		myAdapter.selectAll();
	}
}
