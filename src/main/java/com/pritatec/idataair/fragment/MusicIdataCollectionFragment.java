/*
 * Shows the music items kept in a persisted collection as a list, and lets the user play, rename,
 * delete, inspect or multi-select them. loadFragment picks a comparator from the stored sort type,
 * and loadMusicList shows a blocking load dialog and runs LoadMusicDocTask. That task reads the
 * collection map in the background into fileArray and sorts it, and its callback then builds a
 * MyAdapter over that array. Each row's image carries its MyFile as a tag, which the click and
 * long-click listeners read back. Rename and delete reload the list once they finish.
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
import java.util.Set;

public class MusicIdataCollectionFragment extends Fragment {
    /**
     * Formats modification times both in list rows and in the details dialog.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public ListView mListView;
    public MyAdapter myAdapter;
    /**
     * Latest sorted load. LoadMusicDocTask writes it off the main thread, and setUpAdapter and the
     * play action read it afterwards on the main thread.
     */
    private MyFile[] fileArray;
    /**
     * Public so the host can switch edit mode. Tap handling and getView both read it, and
     * MyAdapter.select must be called after changing it so rows already drawn follow.
     */
    public boolean hasSelect = false;//是否是编辑状态
    /**
     * Selected items keyed by MyFile id. It lives as long as the fragment, so a reload keeps
     * earlier selections and getView re-checks them.
     */
    public HashMap<String, MyFile> selectMap;
    /**
     * Host activity, cast in onCreate. Its handler receives 100 or 101 whenever the selection
     * count may have changed.
     */
    MusicIdataActivity ia;
    /**
     * Created in onCreate on the main thread, so the no-argument Handler binds to the main looper.
     * Background work uses it to show toasts and to post reloads back to the UI thread.
     */
    private MyHandler myHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectMap = new HashMap<String, MyFile>();
        ia = (MusicIdataActivity) getActivity();
        myHandler = new MyHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music, container, false);
        mListView = (ListView) view.findViewById(R.id.id_music_list_view);
        //全选状态（0未全选；1已全选）
        mListView.setTag(0);
        // The item is taken from the image tag that getView sets, not from the adapter, because
        // MyAdapter.getItem always returns null.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long arg3) {
                ImageView iv = view.findViewById(R.id.music_img);
                //tag
                MyFile mf = (MyFile) iv.getTag();
                // In edit mode a tap flips the item's selection. The checkbox is set directly here
                // because the list is not redrawn.
                if (hasSelect) {//编辑状态下的点击事件
                    CheckBox check = view.findViewById(R.id.checkBtn);
                    //是否选中
                    MyFile m = selectMap.get(mf.getId());
                    if (m == null) {
                        check.setChecked(true);
                        selectMap.put(mf.getId(), mf);
                    } else {
                        check.setChecked(false);
                        selectMap.remove(mf.getId());
                    }
                    // Message 100 is sent while at least one item is selected and 101 once the map
                    // is empty.
                    if (selectMap.keySet().size() > 0) {
                        //发送给底部的消息  可以删除了
                        ia.handler.sendEmptyMessage(100);
                    } else {
                        //发送给底部的消息   不能删除
                        ia.handler.sendEmptyMessage(101);
                    }
                } else {
                    //播放音乐
                    IDataSharedUtil.saveObject(getActivity(), "music_Array", fileArray);
                    Intent musicIntent = new Intent(getActivity(), PlayMusicActivity.class);
                    musicIntent.putExtra("textColor", R.drawable.text_color_selector_music);//底部TextView变色
                    musicIntent.putExtra("color", getResources().getColor(R.color.text_color_music));//修改头部颜色
                    musicIntent.putExtra("fromType", 1);
                    musicIntent.putExtra("item", pos);
                    musicIntent.putExtra("leftText", getString(R.string.music));
                    startActivity(musicIntent);
                }
            }
        });
        // Returning true below consumes the long press, so the normal item click does not also
        // fire.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long arg3) {
                ImageView iv = view.findViewById(R.id.music_img);
                //tag
                final MyFile mf = (MyFile) iv.getTag();
                // The operations menu only opens outside edit mode. In edit mode the long press is
                // still consumed but does nothing.
                if (!hasSelect) {
                    final String[] arrays = new String[]{(String) getText(R.string.rename), (String) getText(R.string.delete), (String) getText(R.string.details)};
                    View view2 = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_button_listview, null);
                    AbDialogUtil.showDialog(view2, R.animator.fragment_top_enter, R.animator.fragment_top_exit,
                            R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface arg0) {

                                }
                            });
                    TextView title_choices = view2.findViewById(R.id.title);
                    title_choices.setText(R.string.operation);
                    ListView listView = view2.findViewById(R.id.list);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.dialog_list_item_1, arrays);
                    listView.setAdapter(adapter);
                    // The positions 0, 1 and 2 follow the arrays order: rename, delete, details.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            //隐藏选择框
                            AbDialogUtil.removeDialog(getActivity());
                            if (position == 0) {//重命名
                                //rename
                                View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_text_button, null);
                                AbDialogUtil.showDialog(view1, R.animator.fragment_top_enter, R.animator.fragment_top_exit,
                                        R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit);
                                Button left_btn = view1.findViewById(R.id.left_btn);
                                final Button right_btn = view1.findViewById(R.id.right_btn);
                                TextView tv = view1.findViewById(R.id.title_choices);
                                tv.setText(R.string.rename);
                                final EditText editText = view1.findViewById(R.id.folder_name);
                                // The user edits only the part before the last dot, and the
                                // extension is added back on save.
                                String old_name = FileUtils.nameWithoutExtension(mf.getName());
                                editText.setText(old_name);
                                Editable etext = editText.getText();
                                // Puts the cursor after the current name so the user can type on
                                // straight away.
                                Selection.setSelection(etext, etext.length());
                                //点击确定
                                right_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AbDialogUtil.removeDialog(getActivity());
                                        final Editable edit = editText.getEditableText();
                                        if (edit != null) {
                                            String newname = edit.toString();
                                            // An empty entry closes the dialog without renaming
                                            // anything.
                                            if (!"".equals(newname)) {//重命名
                                                // The existence check and the rename go over the
                                                // network API, so they run on a plain thread.
                                                // Results come back through myHandler.
                                                new Thread() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            // rootPath is the item's URL without its last
                                                            // segment. For a file with URL "/music/a.mp3" named
                                                            // "a.mp3", entering "b" gives rootPath "/music",
                                                            // type "mp3" and newPath "/music/b.mp3".
                                                            String rootPath = mf.getUrl().substring(0, mf.getUrl().lastIndexOf(File.separator));
                                                            String newPath = "";
                                                            //判断是否是文件夹
                                                            if (mf.isDirectory()) {
                                                                // For a directory one more segment is cut at the
                                                                // last "/", and the typed name is appended without
                                                                // an extension.
                                                                rootPath = rootPath.substring(0, rootPath.lastIndexOf("/"));
                                                                newPath = rootPath + File.separator + edit.toString();
                                                            } else {
                                                                String type = mf.getName().substring(mf.getName().lastIndexOf(".") + 1, mf.getName().length());
                                                                newPath = rootPath + File.separator + edit.toString() + "." + type;
                                                            }
                                                            // The target is checked under MyConstants.DISK_URL
                                                            // with the URI encoded. A name that is already taken
                                                            // only produces a toast.
                                                            boolean exist = AirApiManager.getInstance().exists(FileInfoUtils.encodeUri(MyConstants.DISK_URL + newPath));
                                                            Log.i("exist", exist + "");
                                                            if (exist) {//文件命名已经存在
                                                                String out = edit.toString() + getString(R.string.already_exist) + "！";
                                                                Message m = new Message();
                                                                m.what = 1;
                                                                Bundle data = new Bundle();
                                                                data.putString("outStr", out);
                                                                m.setData(data);
                                                                myHandler.sendMessage(m);
                                                            } else {
                                                                // The rename is done on the server first, then
                                                                // FileUtils.renameSave records the old and new paths
                                                                // locally.
                                                                AirApiManager.getInstance().rename(MyConstants.DISK_URL, mf.getUrl(), newPath);
                                                                FileUtils.renameSave(getActivity(), mf.getUrl(), newPath, true);
                                                            }
                                                            // The reload is posted back to the main thread
                                                            // whether or not the rename happened, because
                                                            // loadFragment shows dialogs and touches views.
                                                            myHandler.post(new Runnable() {
                                                                public void run() {
                                                                    loadFragment();
                                                                }
                                                            });
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            String out = getString(R.string.cz_error) + "！";
                                                            Message m = new Message();
                                                            m.what = 1;
                                                            Bundle data = new Bundle();
                                                            data.putString("outStr", out);
                                                            m.setData(data);
                                                            myHandler.sendMessage(m);
                                                        }
                                                    }
                                                }.start();
                                            }
                                        }
                                    }
                                });
                                //点击取消
                                left_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AbDialogUtil.removeDialog(getActivity());
                                    }
                                });
                            } else if (position == 1) {//删除
                                final AsyncTaskCallback callback = new AsyncTaskCallback() {
                                    @Override
                                    public void LastCallback() {
                                        loadFragment();
                                    }
                                };
                                //文件
                                AbDialogUtil.showAlertDialog(getActivity(), getString(R.string.delete), getString(R.string.sfshanchu) + "？", new AbAlertDialogFragment.AbDialogOnClickListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        // This map is keyed by URL, unlike selectMap which is
                                        // keyed by id.
                                        HashMap<String, MyFile> multi = new HashMap<>();
                                        multi.put(mf.getUrl(), mf);
                                        DeleteFileTask deleteFileTask = new DeleteFileTask(getActivity(), multi, true, callback);
                                        deleteFileTask.execute();
                                    }

                                    @Override
                                    public void onNegativeClick() {

                                    }
                                });
                            } else {//详细信息
                                // The four detail rows hold name, readable size, modification time
                                // and full URL.
                                String[] adapterArray = new String[4];
                                adapterArray[0] = getString(R.string.mc) + " : " + mf.getName();
                                adapterArray[1] = getString(R.string.dx) + " : " + FileInfoUtils.getLegibilityFileSize(mf.getSize());
                                adapterArray[2] = getString(R.string.sj) + " : " + sdf.format(mf.getModefiedTime());
                                adapterArray[3] = getString(R.string.lj) + " : " + mf.getUrl();
                                View detailView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_button_listview2, null);
                                AbDialogUtil.showDialog(detailView, R.animator.fragment_top_enter, R.animator.fragment_top_exit,
                                        R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit, new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface arg0) {

                                            }
                                        });
                                TextView title2 = detailView.findViewById(R.id.title);
                                title2.setText(R.string.details);
                                ListView listView2 = detailView.findViewById(R.id.list);
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.dialog_list_item_1, adapterArray);
                                listView2.setAdapter(adapter);
                                listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    }
                                });
                                Button btn = detailView.findViewById(R.id.closeBtn);
                                btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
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

    /**
     * The load dialog cannot be cancelled by the user. Its onLoad hook starts the task, and the
     * task's callback fills the list and then dismisses the dialog.
     */
    private void loadMusicList(final FileOder fileoder) {
        final AbLoadDialogFragment mDialogFragment = AbDialogUtil.showLoadDialog(getActivity(),
                R.drawable.ic_load, "Loading...");
        mDialogFragment.setCancelable(false);
        mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
            @Override
            public void onLoad() {
                AsyncTaskCallback callback = new AsyncTaskCallback() {
                    @Override
                    public void LastCallback() {
                        // The adapter is built before the dialog is dismissed so the list is
                        // filled by the time it disappears.
                        setUpAdapter();
                        mDialogFragment.dismiss();
                    }
                };
                LoadMusicDocTask doctask = new LoadMusicDocTask(fileoder, callback);
                doctask.execute();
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
     * Loads the favourites collection for the current device and sorts it. Its only result is the
     * side effect on fileArray, and it hands off to the callback on the main thread.
     */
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
        protected Integer doInBackground(Void... params) {
            // The collection is a HashMap of MyFile saved under a key made of
            // "music_idata_coll_key" and the application's mac value. When nothing is stored an
            // empty map is used, so fileArray gets length 0 and the list shows no rows.
            Object obj = IDataSharedUtil.readObject(getActivity(), "music_idata_coll_key" + SelfDefineApplication.getInstance().mac);
            HashMap<String, MyFile> collection;
            if (obj == null) {
                collection = new HashMap<String, MyFile>();
            } else {
                collection = (HashMap<String, MyFile>) obj;
            }
            // The array is sized from the key count so that each entry fills one slot in iteration
            // order.
            fileArray = new MyFile[collection.keySet().size()];
            int index = 0;
            for (String local : (Set<String>) collection.keySet()) {
                MyFile mf = collection.get(local);
                fileArray[index] = mf;
                index++;
            }
            if (null != fileArray) {
                // HashMap iteration order is arbitrary, so this sort alone decides the order
                // shown, using the comparator chosen in loadFragment.
                Arrays.sort(fileArray, fileoder);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer paramResult) {
            asyncTaskCallback.LastCallback();
        }

    }

    /**
     * The fragment may be detached or its view not yet created when the task ends. In that case no
     * adapter is set. Each load creates a fresh adapter, which also starts a new checkbox list.
     */
    private void setUpAdapter() {
        if (getActivity() != null && mListView != null) {
            myAdapter = new MyAdapter(getActivity(), fileArray);
            mListView.setAdapter(myAdapter);
        }
    }

    public void loadFragment() {
        //排序类型（默认：0文件类型；1文件名；2文件大小；3文件日期）
        final int sortType = IDataSharedUtil.getInt(getActivity(), "sort_type");
        FileOder fileoder = null;
        // Any other stored value matches no case, so fileoder stays null and is passed on as it
        // is.
        switch (sortType) {
            case 0://文件类型
                fileoder = new FileOderByType();
                break;
            case 1://文件名
                fileoder = new FileOderByName();
                break;
            case 2://文件大小
                fileoder = new FileOderBySize();
                break;
            case 3://文件日期
                fileoder = new FileOderByDate();
                break;
        }
        loadMusicList(fileoder);
    }

    /**
     * Caches the row's child views in the row's own tag so a recycled row is not searched again.
     */
    private final class ViewHolder {
        ImageView file_img;
        TextView file_name_text;
        TextView file_other_text;
        RelativeLayout item_r_layout;
        CheckBox checkBtn;
    }

    /**
     * Binds fileArray to rows, one row per element, in array order. It also keeps the checkboxes
     * of the rows it has bound so that edit mode and select-all can change them without a rebind.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private MyFile[] fileList;
        private ArrayList<CheckBox> selectArray;
        /**
         * Set by checkAll just before selectAll() is called. It decides whether that call selects
         * or clears everything.
         */
        public boolean selectAll = false;

        public MyAdapter(Context c, MyFile[] f) {
            fileList = f;
            mInflater = LayoutInflater.from(c);
            selectArray = new ArrayList<CheckBox>();
        }

        @Override
        public int getCount() {
            // The row count equals the array length, so a zero-length load shows an empty list.
            return fileList.length;
        }

        @Override
        public Object getItem(int position) {
            // Listeners read the MyFile from the row image's tag, so no item object is returned
            // here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;
            // A new row is inflated only when no recycled view is offered. Otherwise the holder
            // stored in its tag is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.item_list_music, null);
                holder.file_img = view.findViewById(R.id.music_img);
                holder.file_name_text = view.findViewById(R.id.music_name_text);
                holder.file_other_text = view.findViewById(R.id.music_other_text);
                holder.checkBtn = view.findViewById(R.id.checkBtn);
                holder.item_r_layout = view.findViewById(R.id.item_r_layout);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            // The checkbox is recorded on every bind so that select() and selectAll() reach every
            // row view handed out.
            selectArray.add(holder.checkBtn);
            MyFile mf = fileList[position];
            String oendif = sdf.format(mf.getModefiedTime());
            holder.file_img.setImageResource(R.drawable.mus_icon120);
            String other_str = "" + oendif + "   " + FileInfoUtils.getLegibilityFileSize(mf.getSize());
            // The tag is reset on each bind, so a recycled row always points at the file it now
            // shows.
            holder.file_img.setTag(mf);
            holder.file_name_text.setText(mf.getName());
            holder.file_other_text.setText(other_str);
            // Visibility and checked state are set on every bind, because a recycled row still has
            // the state of the file it showed before.
            if (hasSelect) {//编辑状态
                holder.checkBtn.setVisibility(View.VISIBLE);
            } else {//非编辑状态
                holder.checkBtn.setVisibility(View.GONE);
            }
            MyFile m = selectMap.get(mf.getId());
            if (m != null) {
                holder.checkBtn.setChecked(true);
            } else {
                holder.checkBtn.setChecked(false);
            }
            return view;
        }

        /**
         * Applies the current hasSelect to every recorded checkbox. The caller sets hasSelect
         * first.
         */
        public void select() {
            for (int i = 0; i < selectArray.size(); i++) {
                CheckBox check = selectArray.get(i);
                if (hasSelect) {
                    check.setVisibility(View.VISIBLE);
                } else {
                    check.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Updates the visible checkboxes and then all of fileList, so rows not yet drawn are also
         * added to or removed from selectMap. Clearing only removes this list's ids from the map.
         */
        public void selectAll() {
            for (int i = 0; i < selectArray.size(); i++) {
                CheckBox check = selectArray.get(i);
                if (selectAll) {
                    check.setChecked(true);
                } else {
                    check.setChecked(false);
                }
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
                //发送给底部的消息  可以删除了
                ia.handler.sendEmptyMessage(100);
            } else {
                //发送给底部的消息   不能删除
                ia.handler.sendEmptyMessage(101);
            }
        }
    }

    /**
     * 全选与反选
     */
    public void checkAll(View view) {
        // The list tag holds the toggle state. 0 means the next press selects all and relabels the
        // title with fanxuan; 1 means it clears all and restores quanxuan. myAdapter must already
        // exist, so a load has to have finished.
        if (((Integer) mListView.getTag()) == 0) {  //未选中 点击全选
            myAdapter.selectAll = true;
            mListView.setTag(1);  //已选中
            TitleViewUtils.getinstances().updateLeftView(view, false, getString(R.string.fanxuan));
        } else {//已选中 点击反选
            myAdapter.selectAll = false;
            mListView.setTag(0);  //未选中
            TitleViewUtils.getinstances().updateLeftView(view, false, getString(R.string.quanxuan));
        }
        myAdapter.selectAll();
    }

    /**
     * Runs on the main thread. Message 1 carries the toast text under "outStr", and other codes
     * are ignored.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Bundle data = msg.getData();
                String str = data.getString("outStr");
                AbToastUtil.showToast(getActivity(), str);
            }
        }
    }
}
