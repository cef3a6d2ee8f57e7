/*
 * Shows the device's audio files from the system media store in a list and lets the user play,
 * rename, delete, inspect or multi-select them. loadFragment picks a sort column from a saved
 * preference, loadMusicList shows a blocking load dialog, and LoadMusicDocTask fills fileArray in
 * the background before setUpAdapter binds it through MyAdapter. Row clicks either open
 * PlayMusicActivity or, when hasSelect is on, toggle the row in selectMap. selectMap is keyed by
 * media-store ID and is shared by the click handler, the adapter and checkAll. The host
 * MusicActivity is told through message 100 whenever the selection is non-empty and 101 when it
 * becomes empty.
 */
package com.pritatec.idataair.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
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

import com.ab.fragment.AbAlertDialogFragment.AbDialogOnClickListener;
import com.ab.fragment.AbDialogFragment.AbDialogOnLoadListener;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.pritatec.api.FileInfoUtils;
import com.pritatec.idataair.AsyncTask.AsyncTaskCallback;
import com.pritatec.idataair.AsyncTask.DeleteFileTask;
import com.pritatec.idataair.MusicActivity;
import com.pritatec.idataair.PlayMusicActivity;
import com.pritatec.idataair.R;
import com.pritatec.idataair.bean.MyFile;
import com.pritatec.idataair.utils.FileUtils;
import com.pritatec.idataair.utils.IDataSharedUtil;
import com.pritatec.idataair.view.TitleViewUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * List screen for audio files; it must be hosted by a MusicActivity, because onCreate casts the
 * activity and later code sends messages to its handler.
 */
public class MusicFragment extends Fragment {
    /**
     * Host activity, cast once in onCreate; its handler receives message 100 or 101 after every
     * selection change.
     */
    MusicActivity ia;

    public MyAdapter myAdapter;

    /**
     * Selected files keyed by MyFile ID, so toggling the same row twice adds and then removes one
     * entry and never duplicates it.
     */
    public HashMap<String, MyFile> selectMap;

    public ListView mListView;

    /**
     * Current query result, replaced on every load by LoadMusicDocTask and read when the adapter
     * is built or playback starts.
     */
    private MyFile[] fileArray;
    /**
     * Shared formatter for both the details dialog and the row subtitles; it expects milliseconds,
     * hence the times-1000 at each use.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Selection mode flag: when true, row clicks toggle checkboxes instead of playing, and
     * long-clicks open no menu.
     */
    public boolean hasSelect = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView, so the selection survives the view being
        // rebuilt while the fragment lives.
        selectMap = new HashMap<String, MyFile>();
        ia = (MusicActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music, container, false);
        mListView = (ListView) view.findViewById(R.id.id_music_list_view);
        mListView.setTag(0);//0：不是全选  1：是全选
        mListView.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                ImageView file_img = (ImageView) itemView.findViewById(R.id.music_img);
                // The row's MyFile comes from the tag that getView puts on music_img, because the
                // adapter's getItem returns null.
                final MyFile mf = (MyFile) file_img.getTag();
                if (hasSelect) {
                    CheckBox cb = (CheckBox) itemView.findViewById(R.id.checkBtn);
                    // A null lookup means the row is not yet selected, so this click selects it;
                    // otherwise the click clears it.
                    if (selectMap.get(mf.getId()) == null) {
                        cb.setChecked(true);
                        selectMap.put(mf.getId(), mf);
                    }else{
                        cb.setChecked(false);
                        selectMap.remove(mf.getId());
                    }
                    // Reports only whether anything is selected: 100 for one or more entries, 101
                    // for none.
                    if (selectMap.keySet().size() > 0) {
                        ia.handler.sendEmptyMessage(100);
                    } else {
                        ia.handler.sendEmptyMessage(101);
                    }
                } else {
                    // Saves the whole current list and passes the clicked position, so the player
                    // receives the same order the user sees.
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
        mListView.setOnItemLongClickListener(new OnItemLongClickListener() {

            // Long-click opens a rename, delete or details menu, but only outside selection mode;
            // returning true consumes the event so the normal click does not also fire.
            public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
                ImageView file_img = (ImageView) itemView.findViewById(R.id.music_img);
                final MyFile mf = (MyFile) file_img.getTag();
                if (!hasSelect) {
                    // Menu order matters: the handler below dispatches on position 0 for rename, 1
                    // for delete, anything else for details.
                    String[] items = {
                            (String) MusicFragment.this.getText(R.string.rename),
                            (String) MusicFragment.this.getText(R.string.delete),
                            (String) MusicFragment.this.getText(R.string.details)};

                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_button_listview, null);
                    AbDialogUtil.showDialog(view, R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit, new OnCancelListener() {

                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                    TextView title = (TextView) view.findViewById(R.id.title);
                    title.setText(R.string.operation);

                    ListView lv = (ListView) view.findViewById(R.id.list);

                    lv.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.dialog_list_item_1, items));
                    lv.setOnItemClickListener(new OnItemClickListener() {

                        public void onItemClick(AdapterView<?> menuParent, View menuView, int menuPosition, long menuId) {
                            // Closes the menu dialog before opening the chosen action's own
                            // dialog.
                            AbDialogUtil.removeDialog(getActivity());
                            if (menuPosition == 0) {
                                View child = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_text_button, null);
                                AbDialogUtil.showDialog(child, R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit);
                                Button left_btn = (Button) child.findViewById(R.id.left_btn);
                                final Button right_btn = (Button) child.findViewById(R.id.right_btn);
                                TextView title = (TextView) child.findViewById(R.id.title_choices);
                                title.setText(R.string.rename);
                                final EditText editText = (EditText) child.findViewById(R.id.folder_name);
                                // Prefills the current name without its extension, and the next
                                // line puts the cursor at the end; the extension is re-added on
                                // save.
                                editText.setText(FileUtils.nameWithoutExtension(mf.getName()));
                                Editable editable = editText.getText();
                                Selection.setSelection(editable, editable.length());
                                right_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AbDialogUtil.removeDialog(getActivity());
                                        Editable name = editText.getEditableText();
                                        // An empty or null entry closes the dialog and does
                                        // nothing else.
                                        if (name != null && !"".equals(name.toString())) {
                                            String from = mf.getUrl();
                                            File initSrc = new File(from);
                                            // If the file vanished since the list was loaded, the
                                            // user gets a toast and the list is reloaded to drop
                                            // the stale row.
                                            if (initSrc.exists()) {
                                                String toFile = "";
                                                String media = "";
                                                if (initSrc.isFile()) {
                                                    // For a file, the extension is kept from the old
                                                    // name. Example: /sdcard/Music/a.mp3 renamed to b
                                                    // gives media mp3 and toFile /sdcard/Music/b.mp3.
                                                    media = initSrc.getName().substring(initSrc.getName().lastIndexOf(".") + 1, initSrc.getName().length());
                                                    toFile = mf.getUrl().substring(0, mf.getUrl().lastIndexOf(File.separator)) + File.separator + name.toString() + "." + media;
                                                } else if (initSrc.isDirectory()) {
                                                    // For a directory, no extension is added and media
                                                    // stays empty, so the media-store update below is
                                                    // skipped.
                                                    toFile = mf.getUrl().substring(0, mf.getUrl().lastIndexOf(File.separator)) + File.separator + name.toString();
                                                }
                                                File destSrc = new File(toFile);
                                                // Refuses to overwrite an existing file of the
                                                // target name and leaves the list as is.
                                                if (destSrc.exists()) {
                                                    AbToastUtil.showToast(getActivity(), name.toString() + getString(R.string.already_exist) + "！");
                                                } else {
                                                    boolean renamed = initSrc.renameTo(destSrc);
                                                    // The media store entry is updated only after the
                                                    // file-system rename succeeded and only for files
                                                    // with an extension.
                                                    if (renamed && !"".equals(media)) {
                                                        FileUtils.renameMeadiaByContentResolver(getActivity(), mf.getUrl(), media, toFile);
                                                    }
                                                    if (!renamed) {
                                                        AbToastUtil.showToast(getActivity(), R.string.cz_error);
                                                    }
                                                    // Reloads even after a failed rename so the list
                                                    // matches what is on disk.
                                                    loadFragment();
                                                }
                                            } else {
                                                AbToastUtil.showToast(getActivity(), getString(R.string.wjbcz) + "！");
                                                loadFragment();
                                            }

                                        }
                                    }
                                });

                                left_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AbDialogUtil.removeDialog(getActivity());
                                    }
                                });


                            } else if (menuPosition == 1) {
                                AbDialogUtil.showAlertDialog(getActivity(), getString(R.string.delete), getString(R.string.sfshanchu) + "？", new AbDialogOnClickListener() {

                                    public void onPositiveClick() {
                                        // DeleteFileTask is handed a single-entry map keyed by
                                        // URL, unlike selectMap, which is keyed by ID.
                                        HashMap<String, MyFile> map = new HashMap<String, MyFile>();
                                        map.put(mf.getUrl(), mf);
                                        new DeleteFileTask(getActivity(), map, false, new AsyncTaskCallback() {
                                            @Override
                                            public void LastCallback() {
                                                // Runs when the delete task calls back, so the list
                                                // is re-queried after the file is removed.
                                                loadFragment();
                                            }
                                        }).execute();

                                    }

                                    public void onNegativeClick() {
                                    }
                                });

                            } else {
                                // Detail lines: name, readable size, modification time and full
                                // path, shown read-only in a list.
                                final String[] itemsMsg = {

                                        getString(R.string.mc) + " : " + mf.getName(),
                                        getString(R.string.dx) + " : " + FileInfoUtils.getLegibilityFileSize(mf.getSize()),

                                        getString(R.string.sj) + " : " + sdf.format(mf.getModefiedTime() * 1000),
                                        getString(R.string.lj) + " : " + mf.getUrl()};
                                View views = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_button_listview2, null);
                                AbDialogUtil.showDialog(views, R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit, new OnCancelListener() {

                                    public void onCancel(DialogInterface dialog) {
                                    }
                                });
                                TextView title = (TextView) views.findViewById(R.id.title);
                                title.setText(R.string.details);

                                ListView lv = (ListView) views.findViewById(R.id.list);

                                lv.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.dialog_list_item_1, itemsMsg));
                                lv.setOnItemClickListener(new OnItemClickListener() {

                                    public void onItemClick(AdapterView<?> detailParent, View detailView, int detailPosition, long detailId) {

                                    }
                                });
                                Button closeBtn = (Button) views.findViewById(R.id.closeBtn);
                                closeBtn.setOnClickListener(new View.OnClickListener() {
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

    /**
     * Loads the list behind a modal loading dialog. oder is the sort column and sort the
     * direction, joined into the query's order clause, for example _size desc.
     */
    private void loadMusicList(String oder, String sort) {
        final AbLoadDialogFragment mDialogFragment = AbDialogUtil.showLoadDialog(getActivity(), R.drawable.ic_load, "Loading...");
        // Not cancelable, so the user waits until the callback dismisses the dialog.
        mDialogFragment.setCancelable(false);
        mDialogFragment.setAbDialogOnLoadListener(new AbDialogOnLoadListener() {

            // The query task starts only once the dialog reports it is loading, and the dialog is
            // dismissed only after the adapter is set.
            public void onLoad() {

                new LoadMusicDocTask(oder, sort, new AsyncTaskCallback() {
                    @Override
                    public void LastCallback() {
                        setUpAdapter();
                        mDialogFragment.dismiss();
                    }
                }).execute();
            }
        });
        mDialogFragment.setOnCancelListener(new OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
                mDialogFragment.dismiss();
            }
        });
    }

    /**
     * The fragment can be detached or lack its view by the time the background load finishes;
     * binding is skipped then and fileArray is still kept.
     */
    private void setUpAdapter() {
        if (getActivity() == null || mListView == null)
            return;
        myAdapter = new MyAdapter(getActivity(), fileArray);
        mListView.setAdapter(myAdapter);
    }

    /**
     * Maps the saved sort_type to a media-store column: 0 MIME type, 1 size, 2 display name, 3
     * modification date. Any other value leaves the column empty.
     */
    public void loadFragment() {
        int sortType = IDataSharedUtil.getInt(getActivity(),"sort_type");
        String sort = "";
        switch (sortType) {
            case 0:
                sort = "mime_type";
                break;
            case 1:
                sort = MediaStore.Audio.Media.SIZE;
                break;
            case 2:
                sort = MediaStore.Audio.Media.DISPLAY_NAME;
                break;
            case 3:
                sort = MediaStore.Audio.Media.DATE_MODIFIED;
                break;
        }
        // Always sorts descending, so sort_type 1 puts the largest files first.
        loadMusicList(sort, "desc");
    }

    /**
     * Toggles select-all using the list's tag and relabels the title's left view with the opposite
     * action. It needs myAdapter, so it can only run after a load has bound the adapter.
     */
    public void checkAll(View view) {
        if ((Integer) mListView.getTag() == 0) {
            myAdapter.selectAll = true;
            mListView.setTag(1);
            TitleViewUtils.getinstances().updateLeftView(view,false,MusicFragment.this.getString(R.string.fanxuan));
        } else {
            myAdapter.selectAll = false;
            mListView.setTag(0);
            TitleViewUtils.getinstances().updateLeftView(view,false,MusicFragment.this.getString(R.string.quanxuan));

        }
        // Applies the new flag to the checkboxes already built and to selectMap, then notifies the
        // host.
        myAdapter.selectAll();
    }

    /**
     * Background media-store query that rebuilds fileArray and then runs the callback on the UI
     * thread.
     */
    public class LoadMusicDocTask extends AsyncTask<Void, Integer, Integer> {

        AsyncTaskCallback asyncTaskCallback;
        String oder, sort;

        public LoadMusicDocTask(String oder, String sort, AsyncTaskCallback asyncTaskCallback) {
            this.oder = oder;
            this.sort = sort;
            this.asyncTaskCallback = asyncTaskCallback;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Column order fixes the cursor indexes read below: 0 ID, 1 name, 2 path, 3 size, 4
            // modified time, 5 MIME type.
            String[] columns = new String[]{
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.SIZE,
                    MediaStore.Audio.Media.DATE_MODIFIED,
                    MediaStore.Audio.Media.MIME_TYPE
            };

            ContentResolver cr = getActivity().getContentResolver();
            // Limits results to files whose path starts with the external storage root, ordered by
            // the given column and direction.
            Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
                    "(" + MediaStore.Audio.Media.DATA + " LIKE '" + Environment.getExternalStorageDirectory().getAbsolutePath() + "%')",
                    null, oder + " " + sort);
            // The array is sized from the row count before the loop, so each row gets one slot in
            // cursor order.
            fileArray = new MyFile[cursor.getCount()];
            int index = 0;
            while (cursor.moveToNext()) {
                MyFile mf = new MyFile();
                mf.setId(cursor.getString(0));
                mf.setName(cursor.getString(1));
                mf.setUrl(cursor.getString(2));
                mf.setSize(cursor.getLong(3));
                mf.setModefiedTime(cursor.getLong(4));
                mf.setType(cursor.getString(5));
                // Every entry is marked as a plain file; the rename code still checks the real
                // file type on disk.
                mf.setDirectory(false);
                fileArray[index] = mf;
                index++;
            }
            cursor.close();
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {

            // onPostExecute runs on the UI thread, so the callback may touch views and fileArray
            // safely once the work is done.
            asyncTaskCallback.LastCallback();

        }

    }


    /**
     * Adapter over the array given at construction; it also keeps the checkboxes it has bound so
     * that selection changes can update visible rows without rebinding.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater; //加载器
        private MyFile[] fileList;
        /**
         * Target state for selectAll(), set by checkAll before the call.
         */
        public boolean selectAll = false;

        /**
         * Checkboxes collected from getView calls; a recycled row view's checkbox can appear here
         * more than once.
         */
        private ArrayList<CheckBox> selectArray;

        public MyAdapter(Context context, MyFile[] fileList) {
            this.fileList = fileList;

            mInflater = LayoutInflater.from(context);
            selectArray = new ArrayList<CheckBox>();
        }

        //定义函数获取listview中所有元素数目
        public int getCount() {
            return fileList.length;
        }

        //定义函数获取listview中某个元素
        public Object getItem(int position) {
            // Returns no item; the click handlers read each row's MyFile from the music_img tag
            // instead.
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        //定义函数获取listview中某个元素的内容
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            //若复用convertView为null，则从布局文件中复制
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_list_music, null);
                holder.file_img = (ImageView) convertView.findViewById(R.id.music_img);
                holder.file_name_text = (TextView) convertView.findViewById(R.id.music_name_text);
                holder.file_other_text = (TextView) convertView.findViewById(R.id.music_other_text);
                holder.checkBtn = (CheckBox) convertView.findViewById(R.id.checkBtn);
                holder.item_r_layout = (RelativeLayout) convertView.findViewById(R.id.item_r_layout);
                convertView.setTag(holder);//将holder保存到布局中
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Each bind records this row's checkbox for later bulk updates by select() and
            // selectAll().
            selectArray.add(holder.checkBtn);

            MyFile msg = fileList[position];
            // Converts the seconds-based modification time to milliseconds; the subtitle becomes
            // the date, three spaces, and the readable size.
            String dateTime = sdf.format(msg.getModefiedTime() * 1000);
            holder.file_img.setImageResource(R.drawable.mus_icon120);
            String other = dateTime + "   " + FileInfoUtils.getLegibilityFileSize(msg.getSize());
            // This tag is what the item click and long-click handlers read to find the row's file.
            holder.file_img.setTag(msg);
            holder.file_name_text.setText(msg.getName());
            holder.file_other_text.setText(other);


            // Visibility follows the fragment's selection mode each time a row is bound.
            if (hasSelect) {
                holder.checkBtn.setVisibility(View.VISIBLE);
            } else {
                holder.checkBtn.setVisibility(View.GONE);
            }

            // Check state is recomputed from selectMap on every bind, because a recycled view
            // keeps the previous row's checkbox state.
            if (selectMap.get(msg.getId()) != null) {
                holder.checkBtn.setChecked(true);
            } else {
                holder.checkBtn.setChecked(false);
            }
            return convertView;
        }

        /**
         * Shows or hides all recorded checkboxes to match hasSelect, so the host can switch
         * selection mode without reloading the list.
         */
        public void select() {
            for (int i = 0; i < selectArray.size(); i++) {
                CheckBox cb = selectArray.get(i);
                if (hasSelect) {
                    cb.setVisibility(View.VISIBLE);
                } else {
                    cb.setVisibility(View.GONE);
                }
            }

        }

        /**
         * Checks or clears every recorded checkbox, then adds or removes every file in this list
         * in selectMap. Rows built later get their state from selectMap in getView.
         */
        public void selectAll() {
            for (int i = 0; i < selectArray.size(); i++) {
                CheckBox cb = selectArray.get(i);
                if (selectAll) {
                    cb.setChecked(true);
                } else {
                    cb.setChecked(false);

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
            // Same notification as a single toggle: 100 when anything remains selected, 101 when
            // the map is empty.
            if (selectMap.keySet().size() > 0) {
                ia.handler.sendEmptyMessage(100);
            } else {
                ia.handler.sendEmptyMessage(101);
            }
        }

    }

    /**
     * Caches one row's child views in the row's tag, so findViewById runs only when a row view is
     * first inflated.
     */
    private final class ViewHolder {
        ImageView file_img;
        TextView file_name_text;
        TextView file_other_text;
        CheckBox checkBtn;
        RelativeLayout item_r_layout;
    }
}
