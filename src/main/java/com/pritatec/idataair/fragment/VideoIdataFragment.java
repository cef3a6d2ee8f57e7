/*
 * Lists the video files found by a USB scan, plays one on tap, and offers rename, delete and
 * details from a long-press menu, plus a batch selection mode. A refresh starts in loadFragment,
 * which picks a comparator from the saved sort type; loadVideoList then scans, copies and sorts
 * the shared video list, and setUpAdapter binds a new MyAdapter. While the public hasSelect flag
 * is on, taps toggle entries in selectMap, keyed by file id and shared with the adapter, and each
 * change tells the host activity's handler whether anything is selected. Renaming runs on a worker
 * thread that reports problems through MyHandler as toasts. checkAll needs myAdapter, so it works
 * only after a load has bound the list.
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

//具体的fragment界面，视频的主界面
public class VideoIdataFragment extends Fragment {

    /**
     * Its tag holds the select-all toggle state used by checkAll: 0 means the next press selects
     * all, 1 means it clears all.
     */
    public ListView mListView;
    public MyAdapter myAdapter; //listview适配器
    /**
     * The current sorted snapshot of the scanned videos; it is replaced on every reload and handed
     * to the adapter.
     */
    private MyFile[] fileArray;
    /**
     * Shared by the adapter rows and the details dialog, so both show modification times in the
     * same format.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Selected files keyed by MyFile id; the adapter reads it to restore check marks on recycled
     * rows.
     */
    public HashMap<String,MyFile> selectMap;
    /**
     * The host activity, cast once in onCreate; its handler receives message 100 when selectMap is
     * non-empty and 101 when it is empty.
     */
    VideoIdataActivity ia;
    /**
     * While true, taps toggle selection instead of playing and row checkboxes are shown.
     */
    public boolean hasSelect = false;
    /**
     * Lets the rename worker thread hand toast text back to the UI thread.
     */
    private MyHandler myHandler; //handle消息

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectMap = new HashMap<>();
        ia = (VideoIdataActivity) getActivity();
        // Created here, on the main thread, so the no-argument Handler binds to the main looper
        // and handleMessage can touch the UI.
        myHandler = new MyHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_music, container,
                false);
        mListView = rootView.findViewById(R.id.id_music_list_view);
        // Starts the select-all toggle in its "select all next" state.
        mListView.setTag(0);
        //列表项点击事件，在选择模式下选择，否则进行播放
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                ImageView music_img = view.findViewById(R.id.music_img);
                // The row's MyFile comes from the tag that getView puts on the image, so the item
                // does not depend on position or getItem, which returns null.
                final MyFile mf = (MyFile) music_img.getTag();
                if(hasSelect) {
                    CheckBox checkBtn = view.findViewById(R.id.checkBtn);
                    // Toggling by id: an absent id is added and checked, and a present one is
                    // removed and unchecked.
                    if(selectMap.get(mf.getId()) == null) {
                        checkBtn.setChecked(true);
                        selectMap.put(mf.getId(), mf);
                    }else {
                        checkBtn.setChecked(false);
                        selectMap.remove(mf.getId());
                    }
                    // Reported after every toggle, so the activity learns when the first item is
                    // selected and when the last one is cleared.
                    if(selectMap.keySet().size()>0){
                        ia.handler.sendEmptyMessage(100);
                    }else{
                        ia.handler.sendEmptyMessage(101);
                    }
                }else {
                    Intent intent=new Intent(getActivity(), KsPlayerActivity.class);
                    // Passes the file's url and name to the player; urlType 1 goes along with
                    // every tap from this list.
                    intent.putExtra("urlType",1);
                    intent.putExtra("path", mf.getUrl());
                    intent.putExtra("name",mf.getName());
                    startActivity(intent);
                }
            }
        });

        //列表项长点击事件，只在非批量选择模式下有效
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ImageView music_img = view.findViewById(R.id.music_img);
                final MyFile mf = (MyFile) music_img.getTag();

                // In selection mode a long press shows nothing, but it still returns true below.
                if(!hasSelect) { //非选择模式才弹
                    String[] mStrings = {(String)getText(R.string.rename),
                            (String) getText(R.string.delete), (String) getText(R.string.details)};
                    final View cView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_button_listview, null);
                    // The empty cancel listener means dismissing the menu leaves no side effect.
                    AbDialogUtil.showDialog(cView, R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                    TextView title = cView.findViewById(R.id.title);
                    title.setText(R.string.operation);
                    ListView menuList = cView.findViewById(R.id.list);
                    ArrayAdapter<String> menuAdapter = new ArrayAdapter<String>(getActivity(), R.layout.dialog_list_item_1, mStrings);
                    menuList.setAdapter(menuAdapter);

                    //menu选项的点击事件
                    menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                long id) {
                            // Closes the operation menu first, so only the chosen follow-up dialog
                            // stays on screen.
                            AbDialogUtil.removeDialog(getActivity());
                            // Menu positions match mStrings: 0 rename, 1 delete, anything else
                            // details.
                            if (position == 0) {
                                final View cView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_text_button, null);
                                AbDialogUtil.showDialog(cView, R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit);

                                Button leftBtn = cView.findViewById(R.id.left_btn);
                                final Button rightBtn = cView.findViewById(R.id.right_btn);
                                TextView title = cView.findViewById(R.id.title_choices);
                                title.setText(R.string.rename);
                                final EditText editText = cView.findViewById(R.id.folder_name);
                                // Prefills the box with the name minus its extension. A name
                                // without a dot is shown whole.
                                editText.setText(FileUtils.nameWithoutExtension(mf.getName()));
                                Editable etext = editText.getText();
                                // Puts the cursor at the end of the prefilled name.
                                Selection.setSelection(etext, etext.length());
                                rightBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The dialog closes before validation, so an empty name
                                        // just dismisses it with nothing renamed.
                                        AbDialogUtil.removeDialog(getActivity());
                                        Editable eb = editText.getEditableText();
                                        if (eb != null && !"".equals(eb.toString())) {
                                            // The existence check and rename call AirApiManager,
                                            // which runs off the UI thread; results reach the UI
                                            // only through myHandler.
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                        try{
                                                            // Drops the last separator and what follows. For a
                                                            // file url /Movies/clip.mp4 with name clip.mp4 and
                                                            // input trip, path is /Movies, typ is mp4 and
                                                            // newPath is /Movies/trip.mp4.
                                                            String path = mf.getUrl().substring(0,mf.getUrl().lastIndexOf(File.separator));
                                                            String newName = "";
                                                            if(mf.isDirectory()){
                                                                // A directory url is trimmed a second time:
                                                                // /Movies/Old/ becomes /Movies/Old and then /Movies,
                                                                // so the new name goes beside the old folder.
                                                                path = path.substring(0,path.lastIndexOf("/"));
                                                                newName = File.separator + eb.toString();
                                                            }else{
                                                                // The extension is taken from the old name and added
                                                                // back, so the user can't change the type; a name
                                                                // with no dot keeps its whole name as the extension.
                                                                String typ = mf.getName().substring(mf.getName().lastIndexOf(".")+1,mf.getName().length());
                                                                newName = File.separator + eb.toString() + "." + typ;
                                                            }
                                                            String newPath = path + newName;
                                                            String fileName = FileInfoUtils.encodeUri(MyConstants.DISK_URL+newPath);
                                                            // Checked against the full encoded disk url, so an
                                                            // existing name at the target is refused rather than
                                                            // overwritten.
                                                            boolean exist = AirApiManager.getInstance().exists(fileName);
                                                            Log.i("exist",""+exist);
                                                            if(exist){
                                                                // A name clash is reported as a what=1 message,
                                                                // which MyHandler shows as a toast.
                                                                String outStr = "" + eb.toString() +getString(R.string.already_exist)+"！";
                                                                Message m = new Message();
                                                                m.what = 1;
                                                                Bundle b = new Bundle();// 存放数据
                                                                b.putString("outStr", outStr);
                                                                m.setData(b);
                                                                myHandler.sendMessage(m);
                                                            }else{
                                                                // The rename is asked for with the disk root, the
                                                                // old url and the relative new path, and then the
                                                                // local record is updated.
                                                                AirApiManager.getInstance().rename(MyConstants.DISK_URL,mf.getUrl(),newPath);
                                                                FileUtils.renameSave(getActivity(),mf.getUrl(),newPath,true);//同步数据库
                                                            }
                                                            // Runs after either branch, so the list also rescans
                                                            // when the rename was refused.
                                                            loadFragment();
                                                        }catch (Exception e){
                                                            e.printStackTrace();
                                                            String outStr = "" + getString(R.string.cz_error)+"！";
                                                            Message m = new Message();
                                                            m.what = 1;
                                                            Bundle b = new Bundle();// 存放数据
                                                            b.putString("outStr", outStr);
                                                            m.setData(b);
                                                            myHandler.sendMessage(m);
                                                        }

                                                }
                                            }.start();
                                        }

                                    }
                                });
                                leftBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Cancel only closes the dialog; nothing is changed.
                                        AbDialogUtil.removeDialog(getActivity());
                                    }
                                });
                                //删除
                            } else if (position == 1) {
                                AbDialogUtil.showAlertDialog(getActivity(), getString(R.string.delete), getString(R.string.sfshanchu) + "？", new AbAlertDialogFragment.AbDialogOnClickListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        // A one-entry map keyed by url is built so the single-file
                                        // delete goes through the same DeleteFileTask as a batch
                                        // delete.
                                        final HashMap<String,MyFile> fileMap = new HashMap<>();
                                        fileMap.put(mf.getUrl(),mf);
                                        DeleteFileTask dFileTask = new DeleteFileTask(getActivity(), fileMap, true, new AsyncTaskCallback() {
                                            @Override
                                            public void LastCallback() {
                                                // The list rescans only once the task reports it has
                                                // finished.
                                                loadFragment();
                                            }
                                        });
                                        dFileTask.execute();

                                    }

                                    @Override
                                    public void onNegativeClick() {

                                    }
                                });
                            } else {
                                // Four read-only lines: name, readable size, formatted modified
                                // time and full url.
                                String[] strings = {getString(R.string.mc)+" : "+mf.getName(), getString(R.string.dx)+" : "+ FileInfoUtils.getLegibilityFileSize(mf.getSize()), getString(R.string.sj)+" : " + sdf.format(mf.getModefiedTime()), getString(R.string.lj)+" : " + mf.getUrl()};
                                final View cView2 = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_button_listview2, null);
                                AbDialogUtil.showDialog(cView2, R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit, new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                    }
                                });
                                TextView title2 = cView2.findViewById(R.id.title);
                                title2.setText(R.string.details);
                                ListView menuList = cView2.findViewById(R.id.list);
                                ArrayAdapter<String> menuAdapter = new ArrayAdapter<String>(getActivity(), R.layout.dialog_list_item_1, strings);
                                menuList.setAdapter(menuAdapter);
                                // Detail lines are for display only, so tapping one does nothing.
                                menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                                            long id) {
                                    }
                                });
                                Button closeBtn = cView2.findViewById(R.id.closeBtn);
                                closeBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        AbDialogUtil.removeDialog(getActivity());
                                    }
                                });
                            }

                        }

                    });

                }
                // Returning true consumes the long press, so the row's click handler does not also
                // fire and start playback.
                return true;
            }
        });


        return rootView;
    }

    //加载视频列表
    private void loadVideoList(final FileOder fileOrder) {

        // The scan fills the shared fileUtils.videoList; the callback reads it only after the scan
        // has finished.
        FileUtils.scanUsbFile(getActivity(), new AsyncTaskCallback() {

            @Override
            public void LastCallback() {
                ArrayList<MyFile> videoList = SelfDefineApplication.getInstance().fileUtils.videoList;
                // Copied into a new array, so the adapter's data is not changed by a later scan
                // rewriting the shared list.
                MyFile[] mf = new MyFile[videoList.size()];
                int i = 0;
                for (MyFile file : videoList) {
                    mf[i] = file;
                    i++;
                }
                fileArray = mf;
                if (fileArray != null)
                    Arrays.sort(fileArray, fileOrder);
                setUpAdapter();

            }
        });
    }

    //设置视频列表适配器
    private void setUpAdapter() {
        // The scan callback may arrive after the fragment is detached or before its view exists;
        // in either case the result is dropped.
        if (getActivity() == null || mListView == null)
            return;
        // A new adapter is built on every load, which also resets its selectAll flag and its
        // recorded checkboxes.
        myAdapter = new MyAdapter(getActivity(), fileArray);
        mListView.setAdapter(myAdapter);
    }

    //刷新整个页面
    public void loadFragment() {
        //排序类型
        int sort_type = IDataSharedUtil.getInt(getActivity(), "sort_type");
        FileOder fileOrder = null;
        // Saved sort types map as 0 type, 1 size, 2 name, 3 date; any other value leaves fileOrder
        // null.
        switch (sort_type) {
            case 0:
                fileOrder = new FileOderByType();
                break;
            case 1:
                fileOrder = new FileOderBySize();
                break;
            case 2:
                fileOrder = new FileOderByName();
                break;
            case 3:
                fileOrder = new FileOderByDate();
                break;
        }
        loadVideoList(fileOrder);
    }

    //全选与反选切换
    public void checkAll(View view){
        // Reads the toggle state from the list's tag: from 0 it selects every file and relabels
        // the title button, and from 1 it clears them and restores the label.
        if((Integer)mListView.getTag()==0){
            myAdapter.selectAll = true;
            mListView.setTag(1);
            TitleViewUtils.getinstances().updateLeftView(view,false, getString(R.string.fanxuan));
        }else{
            myAdapter.selectAll = false;
            mListView.setTag(0);
            TitleViewUtils.getinstances().updateLeftView(view,false, getString(R.string.quanxuan));
        }
        // Applies the new flag to the visible checkboxes and to selectMap, and notifies the
        // activity.
        myAdapter.selectAll();
    }

    /**
     * Caches a row's child views so recycled rows skip the findViewById lookups.
     */
    private final class ViewHolder {

        TextView file_name_text;
        TextView file_other_text;
        ImageView file_img;
        CheckBox checkBtn;
        RelativeLayout item_r_layout;

    }

    public class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private MyFile[] fileList;
        /**
         * Each checkbox getView binds is recorded, so select and selectAll can reach row views
         * that already exist; a recycled checkbox may be recorded more than once.
         */
        private ArrayList<CheckBox> selectArray;
        /**
         * Set by checkAll just before selectAll runs.
         */
        public boolean selectAll = false;

        public MyAdapter(Context context, MyFile[] files) {
            this.fileList = files;
            this.mInflater = LayoutInflater.from(context);
            selectArray = new ArrayList<>();
        }

        @Override
        public int getCount() {
            // Assumes a non-null array, which loadVideoList always supplies.
            return fileList.length;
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

            // 声明 ListItemViews
            ViewHolder holder = null;

            // 优化 针对有滚动条的ListView和GridView采用以下方法
            if (convertView == null) {
                // 使用自定义的控件布局文件
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_list_music, null);
                holder.file_img = convertView.findViewById(R.id.music_img);
                holder.file_name_text = convertView
                        .findViewById(R.id.music_name_text);
                holder.file_other_text = convertView
                        .findViewById(R.id.music_other_text);
                holder.checkBtn = convertView
                        .findViewById(R.id.checkBtn);
                holder.item_r_layout = convertView
                        .findViewById(R.id.item_r_layout);

                // The holder rides on the row view, so later binds of a recycled view find it in
                // the else branch.
                convertView.setTag(holder);
            } else {
                // 从缓存中获取ViewHolder
                holder = (ViewHolder) convertView.getTag();
            }
            selectArray.add(holder.checkBtn);
            MyFile file = fileList[position];

            String timeStr = sdf.format(file.getModefiedTime());

            //设置控件所需要显示的数据
            holder.file_img.setImageResource(R.drawable.mov_icon120);
            String text = timeStr + "   " + FileInfoUtils.getLegibilityFileSize(file.getSize());
            // This tag is where the click and long-press listeners get the row's file.
            holder.file_img.setTag(file);
            holder.file_name_text.setText(file.getName());
            holder.file_other_text.setText(text);
            // Both visibility and checked state are reset on each bind, because a recycled row
            // still carries the state of the file it showed before.
            if (hasSelect){
                holder.checkBtn.setVisibility(View.VISIBLE);
            }else{
                holder.checkBtn.setVisibility(View.GONE);
            }
            if(selectMap.get(file.getId()) !=null) {
                holder.checkBtn.setChecked(true);
            }else {
                holder.checkBtn.setChecked(false);
            }

            return convertView;
        }

        /**
         * Shows or hides every recorded checkbox to match hasSelect without rebinding the rows.
         */
        public void select() {
            for (int i = 0; i < selectArray.size(); i++) {
                CheckBox checkBtn = selectArray.get(i);
                if(hasSelect){
                    checkBtn.setVisibility(View.VISIBLE);
                }else{
                    checkBtn.setVisibility(View.GONE);
                }
            }
        }

        public void selectAll() {

            // The loops cover different things: the first sets the checkboxes already created, the
            // second updates selectMap for every file in the array, including rows not yet
            // created, which getView checks when they appear.
            for (int i = 0; i < selectArray.size(); i++) {
                CheckBox checkBtn = selectArray.get(i);
                if(selectAll){
                    checkBtn.setChecked(true);
                }else{
                    checkBtn.setChecked(false);
                }
            }
            for(int j=0;j<fileList.length;j++) {
                MyFile file = fileList[j];
                if(selectAll){
                    selectMap.put(file.getId(), file);
                }else{
                    selectMap.remove(file.getId());
                }
            }
            // Same rule as a single tap: 100 when at least one file is selected, 101 when none
            // are.
            if(selectMap.keySet().size()>0){
                ia.handler.sendEmptyMessage(100);
            }else{
                ia.handler.sendEmptyMessage(101);
            }

        }


    }


    /**
     * Receives the worker thread's messages on the main thread; only what=1 is handled, and it
     * shows the bundled outStr as a toast.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages with any other code are ignored.
            if (msg.what == 1) {
                Bundle b = msg.getData();
                String drawnums = b.getString("outStr");
                AbToastUtil.showToast(getActivity(), drawnums);
            }
        }
    }
}
