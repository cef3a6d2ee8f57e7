/*
 * Lists the videos that the media store indexes under external storage and handles taps, long
 * presses and selection on that list. The list is filled only when loadFragment is called: it
 * reads the stored sort choice, shows a loading dialog, runs LoadVideoTask to fill fileArray in
 * the background, then builds a fresh MyAdapter. Tapping a row plays the video, or toggles it in
 * selectMap while hasSelect is on. A long press opens rename, delete or details dialogs, and each
 * rename or delete reloads the list. Selection state lives in selectMap and hasSelect, shared with
 * the adapter, and every selection change is reported to the host activity's handler as message
 * 100 (something selected) or 101 (nothing selected).
 */
package com.pritatec.idataair.fragment;

import android.content.Context;
import android.content.DialogInterface;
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
import com.pritatec.idataair.KsPlayerActivity;
import com.pritatec.idataair.R;
import com.pritatec.idataair.VideoActivity;
import com.pritatec.idataair.bean.MyFile;
import com.pritatec.idataair.utils.FileUtils;
import com.pritatec.idataair.utils.IDataSharedUtil;
import com.pritatec.idataair.view.TitleViewUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 视频列表
 */
public class VideoFragment extends Fragment{
    /**
     * Its tag doubles as the select-all toggle, 0 for not all selected and 1 for all selected;
     * onCreateView sets it to 0 and checkAll flips it.
     */
    public ListView mListView;
    public MyAdapter myAdapter;
    /**
     * Selected files keyed by media-store id. It survives reloads because setUpAdapter builds a
     * new adapter but never clears this map.
     */
    public HashMap<String, MyFile> selectMap;
    /**
     * Written by LoadVideoTask on its background thread and read by setUpAdapter after the task's
     * callback; each load replaces the whole array.
     */
    private MyFile[] fileArray;
    /**
     * Host activity whose handler receives the 100/101 selection messages; the cast in onCreate
     * means this fragment only works inside a VideoActivity.
     */
    VideoActivity ia;
    /**
     * Shared by the row text and the details dialog; both multiply the stored modified time by
     * 1000 because the media store keeps it in seconds, e.g. 1600000000 becomes 1600000000000 ms.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Selection mode switch set from outside this class. It decides whether a tap toggles
     * selection or plays, and whether row checkboxes are shown.
     */
    public boolean hasSelect = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists so the click listeners and getView can always read it.
        selectMap = new HashMap<String, MyFile>();
        ia=(VideoActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_music, container, false);
        mListView = (ListView) rootView.findViewById(R.id.id_music_list_view);
        // Starts the select-all toggle in the "not all selected" state that checkAll expects to
        // read back.
        mListView.setTag(0);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row's file is found through the tag getView stores on its image view, not
                // through the adapter, whose getItem returns null.
                ImageView v = (ImageView) view.findViewById(R.id.music_img);
                MyFile file = (MyFile) v.getTag();
                if (hasSelect) {
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBtn);
                    // Toggles by media id: absent ids are added and checked, present ones removed
                    // and unchecked, so a second tap undoes the first.
                    if (selectMap.get(file.getId()) == null) {
                        checkBox.setChecked(true);
                        selectMap.put(file.getId(), file);
                    } else {
                        checkBox.setChecked(false);
                        selectMap.remove(file.getId());
                    }
                    // After every toggle the activity is told whether anything is still selected,
                    // e.g. removing the last entry sends 101.
                    if (selectMap.keySet().size() > 0) {
                        ia.handler.sendEmptyMessage(100);
                    } else {
                        ia.handler.sendEmptyMessage(101);
                    }
                } else {
                    Intent intent = new Intent(getActivity(), KsPlayerActivity.class);

                    // Outside selection mode the row opens the player with the local file path,
                    // display name and media id as extras.
                    intent.putExtra("urlType", 0);
                    intent.putExtra("path", file.getUrl());
                    intent.putExtra("name", file.getName());
                    intent.putExtra("id", file.getId());
                    startActivity(intent);
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ImageView v = (ImageView) view.findViewById(R.id.music_img);
                MyFile file = (MyFile) v.getTag();
                // The long-press menu only appears outside selection mode; in selection mode a
                // long press does nothing but is still consumed.
                if (!hasSelect) {
                    // Menu order fixes the positions read below: 0 rename, 1 delete, 2 details.
                    final String[] cities = new String[]{(String) getText(R.string.rename), (String) getText(R.string.delete), (String) getText(R.string.details)};
                    View operationView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_button_listview, null);
                    AbDialogUtil.showDialog(operationView, R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    });
                    TextView operationTV = (TextView) operationView.findViewById(R.id.title);
                    operationTV.setText(R.string.operation);
                    ListView operationLV = (ListView) operationView.findViewById(R.id.list);
                    operationLV.setAdapter((new ArrayAdapter<String>(getActivity(), R.layout.dialog_list_item_1, cities)));
                    operationLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The menu dialog is closed before any of the three follow-up dialogs
                            // opens.
                            AbDialogUtil.removeDialog(getActivity());
                            if (position == 0) {
                                View renameView = LayoutInflater.from(getActivity())
                                        .inflate(R.layout.dialog_text_button, null);
                                AbDialogUtil.showDialog(renameView, R.animator.fragment_top_enter,
                                        R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit);
                                Button cencelBtn = (Button) renameView.findViewById(R.id.left_btn);
                                Button confirmBtn = (Button) renameView.findViewById(R.id.right_btn);
                                TextView tishi = (TextView) renameView.findViewById(R.id.title_choices);
                                tishi.setText(R.string.rename);
                                final EditText editText = (EditText) renameView.findViewById(R.id.folder_name);
                                // The edit box starts with the current name minus its extension,
                                // with the cursor placed at the end.
                                editText.setText(FileUtils.nameWithoutExtension(file.getName()));
                                Editable editable = editText.getText();
                                Selection.setSelection(editable, editable.length());
                                confirmBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The dialog closes first, so an empty entry simply closes
                                        // it and changes nothing.
                                        AbDialogUtil.removeDialog(getActivity());
                                        Editable editable = editText.getEditableText();
                                        if (editable != null && !"".equals(editable.toString())) {
                                            File file1 = new File(file.getUrl());
                                            if (file1.exists()) {
                                                String fileNewName = "";
                                                String filePath = "";
                                                if (file1.isFile()) {
                                                    // For a file, the text after the last dot of the old
                                                    // name is kept as the extension and re-appended to
                                                    // the typed name, e.g. /sdcard/Movies/a.mp4 renamed
                                                    // to "b" gives extension "mp4" and path
                                                    // /sdcard/Movies/b.mp4.
                                                    fileNewName = file1.getName().substring(file1.getName().lastIndexOf(".") + 1, file1.getName().length());
                                                    filePath = file.getUrl().substring(0, file.getUrl().lastIndexOf(File.separator)) + File.separator + editable.toString() + "." + fileNewName;
                                                } else if (file1.isDirectory()) {
                                                    // A directory keeps the typed name with no
                                                    // extension, so fileNewName stays empty and the
                                                    // media-store update below is skipped.
                                                    filePath = file.getUrl().substring(0, file.getUrl().lastIndexOf(File.separator)) + File.separator + editable.toString();
                                                }
                                                File newname = new File(filePath);
                                                // An existing target leaves the source untouched
                                                // and, unlike the other outcomes, does not reload
                                                // the list.
                                                if (newname.exists()) {
                                                    AbToastUtil.showToast(getActivity(), editable.toString() + getString(R.string.already_exist) + "！");
                                                } else {
                                                    boolean renamed = file1.renameTo(newname);
                                                    // Only successful file renames are pushed to the media store,
                                                    // using the old path, extension and new path.
                                                    if (renamed && !"".equals(fileNewName)) {
                                                        FileUtils.renameMeadiaByContentResolver(getActivity(), file.getUrl(), fileNewName, filePath);
                                                    }
                                                    if (!renamed) {
                                                        AbToastUtil.showToast(getActivity(), R.string.cz_error);
                                                    }
                                                    // Reloads after either outcome so the list shows
                                                    // what is now on disk.
                                                    loadFragment();
                                                }
                                            } else {
                                                // The listed entry no longer exists on disk, so the
                                                // list is reloaded to drop stale rows.
                                                AbToastUtil.showToast(getActivity(), getString(R.string.wjbcz) + "！");
                                                loadFragment();
                                            }
                                        }
                                    }
                                });
                                cencelBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AbDialogUtil.removeDialog(getActivity());
                                    }
                                });
                            } else if (position == 1) {
                                AbDialogUtil.showAlertDialog(getActivity(), getString(R.string.delete), getString(R.string.sfshanchu) + "？", new AbAlertDialogFragment.AbDialogOnClickListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        // Unlike selectMap, the single-file map handed to
                                        // DeleteFileTask is keyed by file path rather than media
                                        // id.
                                        HashMap<String, MyFile> deleteMap = new HashMap<String, MyFile>();
                                        deleteMap.put(file.getUrl(), file);
                                        new DeleteFileTask(getActivity(), deleteMap, false, new AsyncTaskCallback() {
                                            @Override
                                            public void LastCallback() {
                                                // Reloads once the delete task reports completion so
                                                // the removed entry disappears.
                                                loadFragment();
                                            }
                                        }).execute();
                                    }

                                    @Override
                                    public void onNegativeClick() {

                                    }
                                });
                            } else {
                                // Four read-only rows: name, readable size, modified time (seconds
                                // scaled to milliseconds) and full path.
                                final String[] detailsString = new String[]{getString(R.string.mc) + " : " + file.getName(),
                                        getString(R.string.dx) + " : "
                                                + FileInfoUtils.getLegibilityFileSize(file.getSize()),
                                        getString(R.string.sj) + " : "
                                                + sdf.format(file.getModefiedTime() * 1000),
                                        getString(R.string.lj) + " : " + file.getUrl()};
                                View detailsView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_button_listview2, null);
                                AbDialogUtil.showDialog(detailsView, R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit, new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {

                                    }
                                });
                                TextView detailsTV = (TextView) detailsView.findViewById(R.id.title);
                                detailsTV.setText(R.string.details);
                                ListView detailsLV = (ListView) detailsView.findViewById(R.id.list);
                                detailsLV.setAdapter((new ArrayAdapter<String>(getActivity(), R.layout.dialog_list_item_1, detailsString)));
                                // Detail rows are display only; tapping one does nothing, and only
                                // the close button dismisses the dialog.
                                detailsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                    }
                                });
                                Button dialog_button = (Button) detailsView.findViewById(R.id.closeBtn);
                                dialog_button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AbDialogUtil.removeDialog(getActivity());
                                    }
                                });
                            }
                        }
                    });
                }
                // Returning true consumes the long press so the item click listener does not also
                // fire.
                return true;
            }
        });
        return rootView;
    }

    /**
     * Shows a non-cancelable loading dialog whose load listener starts LoadVideoTask; the task's
     * callback fills the list and dismisses the dialog, so the dialog closes only when loading
     * ends.
     */
    private void loadVideoList(final String oder, final String sort) {
        final AbLoadDialogFragment mDialogFragment = AbDialogUtil.showLoadDialog(getActivity(), R.drawable.ic_load, "Loading...");
        mDialogFragment.setCancelable(false);
        mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
            @Override
            public void onLoad() {
                new LoadVideoTask(oder, sort, new AsyncTaskCallback() {
                    @Override
                    public void LastCallback() {
                        setUpAdapter();
                        mDialogFragment.dismiss();
                    }
                }).execute();
            }
        });
        mDialogFragment.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mDialogFragment.dismiss();
            }
        });
    }

    private void setUpAdapter() {
        // The task can finish after the fragment is detached or before its view exists; in that
        // case the result is dropped.
        if (getActivity() == null || mListView == null) {
            return;
        }
        // A new adapter is built on every load, so its checkbox list starts empty while selectMap
        // keeps earlier selections.
        myAdapter = new MyAdapter(getActivity(), fileArray);
        mListView.setAdapter(myAdapter);
    }

    /**
     * Maps the stored sort index to a media-store column: 0 MIME type, 1 size, 2 display name, 3
     * modified date. The direction is always descending, e.g. index 1 orders by the size column
     * followed by " desc". Any other index leaves the column empty.
     */
    public void loadFragment() {
        int sortIndex = IDataSharedUtil.getInt(getActivity(), "sort_type");
        String orderString = "";
        String sortString = "desc";
        switch (sortIndex) {
            case 0:
                orderString = MediaStore.Files.FileColumns.MIME_TYPE;
                break;
            case 1:
                orderString = MediaStore.Files.FileColumns.SIZE;
                break;
            case 2:
                orderString = MediaStore.Files.FileColumns.DISPLAY_NAME;
                break;
            case 3:
                orderString = MediaStore.Files.FileColumns.DATE_MODIFIED;
                break;
        }
        loadVideoList(orderString, sortString);
    }

    /**
     * Flips between select-all and deselect-all using the list view's tag and swaps the title
     * button text to match. It needs myAdapter, which exists only after a load has finished.
     */
    public void checkAll(View view) {
        if ((Integer) mListView.getTag() == 0) {
            myAdapter.selectAll = true;
            mListView.setTag(1);
            TitleViewUtils.getinstances().updateLeftView(view, false, getString(R.string.fanxuan));
        } else {
            myAdapter.selectAll = false;
            mListView.setTag(0);
            TitleViewUtils.getinstances().updateLeftView(view, false, getString(R.string.quanxuan));
        }
        myAdapter.selectAll();
    }

    /**
     * Binds fileList to rows and keeps every checkbox it has handed out, so select() and
     * selectAll() can restyle visible rows without rebinding.
     */
    public class MyAdapter extends BaseAdapter {
        /**
         * Set by checkAll before it calls selectAll(), which reads it to decide between checking
         * and unchecking.
         */
        public boolean selectAll = false;
        /**
         * Receives a checkbox on every getView call, including recycled rows, so the same box can
         * appear more than once. Repeated entries just get the same state again.
         */
        private ArrayList<CheckBox> selectArray;
        private LayoutInflater mInflater;
        /**
         * The array captured at construction; a later load makes a new adapter instead of changing
         * this one.
         */
        private MyFile[] fileList;

        public MyAdapter(Context context, MyFile[] fileList) {
            this.fileList = fileList;
            this.mInflater = LayoutInflater.from(context);
            this.selectArray = new ArrayList<>();
        }

        public int getCount() {
            return fileList.length;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Row views are recycled: a new row is inflated with its children cached in a
            // ViewHolder, and a reused row gets its holder back from the tag.
            if (convertView == null) {

                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_list_music, null);
                holder.file_img = (ImageView) convertView.findViewById(R.id.music_img);
                holder.file_name_text = (TextView) convertView.findViewById(R.id.music_name_text);
                holder.file_other_text = (TextView) convertView.findViewById(R.id.music_other_text);
                holder.checkBtn = (CheckBox) convertView.findViewById(R.id.checkBtn);
                holder.item_r_layout = (RelativeLayout) convertView.findViewById(R.id.item_r_layout);
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }
            selectArray.add(holder.checkBtn);
            MyFile file = fileList[position];
            // Second line reads "date   size", with the stored seconds scaled to milliseconds for
            // the shared formatter.
            String otherStr = sdf.format(file.getModefiedTime() * 1000);
            holder.file_img.setImageResource(R.drawable.mov_icon120);
            otherStr = otherStr + "   " + FileInfoUtils.getLegibilityFileSize(file.getSize());
            // Stores the file on the image view so the tap and long-press listeners can recover it
            // from the row.
            holder.file_img.setTag(file);
            holder.file_name_text.setText(file.getName());
            holder.file_other_text.setText(otherStr);
            // Visibility and checked state are set on every bind because a recycled row may still
            // show the previous file's state.
            if (hasSelect) {
                holder.checkBtn.setVisibility(View.VISIBLE);
            } else {
                holder.checkBtn.setVisibility(View.GONE);
            }
            if (selectMap.get(file.getId()) != null) {
                holder.checkBtn.setChecked(true);
            } else {
                holder.checkBtn.setChecked(false);
            }
            return convertView;
        }

        /**
         * Reapplies checkbox visibility after hasSelect changes, touching only checkboxes already
         * bound.
         */
        public void select() {
            for (int position = 0; position < selectArray.size(); position++) {
                CheckBox checkBox = selectArray.get(position);
                if (hasSelect) {
                    checkBox.setVisibility(View.VISIBLE);
                } else {
                    checkBox.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Checks or unchecks the bound boxes, then adds or removes every file in this adapter's
         * list in selectMap. Rows bound later get the right state from selectMap in getView. Ends
         * by reporting 100 or 101 to the activity like a single tap.
         */
        public void selectAll() {
            for (int position = 0; position < selectArray.size(); position++) {
                CheckBox checkBox = selectArray.get(position);
                if (selectAll) {
                    checkBox.setChecked(true);

                } else {
                    checkBox.setChecked(false);
                }
            }
            for (int position = 0; position < fileList.length; position++) {
                MyFile file = fileList[position];
                if (selectAll) {
                    selectMap.put(file.getId(), file);
                } else {
                    selectMap.remove(file.getId());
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
     * Caches a row's child views so recycled rows skip the lookups; kept as the row view's tag.
     */
    private final class ViewHolder {
        RelativeLayout item_r_layout;
        ImageView file_img;
        TextView file_name_text;
        TextView file_other_text;
        CheckBox checkBtn;
    }

    /**
     * Runs the media-store query off the main thread and reports back through the callback, which
     * runs on the main thread in onPostExecute.
     */
    public class LoadVideoTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * Column name for the ORDER BY clause; paired with sort, the direction word, as "column
         * direction".
         */
        String oder;
        String sort;
        AsyncTaskCallback asyncTaskCallback;

        public LoadVideoTask(String oder, String sort, AsyncTaskCallback asyncTaskCallback){
            this.oder = oder;
            this.sort = sort;
            this.asyncTaskCallback = asyncTaskCallback;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Void... params) {
            String[] projection = new String[]{
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DATE_MODIFIED,
                    MediaStore.Video.Media.MIME_TYPE
            };
            // Only video rows whose DATA path starts with the external storage directory are
            // returned, ordered by the given column and direction.
            Cursor cursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, "(" + projection[2] + " LIKE '" + Environment.getExternalStorageDirectory().getAbsolutePath() + "%')", null, oder + " " + sort);
            int t = 0;
            // Sized to the row count so the loop fills every slot; an empty result gives a
            // zero-length array and an empty list.
            fileArray = new MyFile[cursor.getCount()];
            while (cursor.moveToNext()) {
                MyFile file = new MyFile();
                // Column indexes follow the projection order: id, display name, path, size,
                // modified time (seconds), MIME type.
                String id = cursor.getString(0);
                String name = cursor.getString(1);
                String url = cursor.getString(2);
                long size = cursor.getLong(3);
                long mtime = cursor.getLong(4);
                String mime = cursor.getString(5);
                file.setId(id);
                file.setName(name);
                file.setUrl(url);
                file.setSize(size);
                file.setModefiedTime(mtime);
                file.setType(mime);
                // Media-store video rows are always files, never folders.
                file.setDirectory(false);
                fileArray[t++] = file;
            }
            cursor.close();
            // The Integer result carries nothing; the callback reads the filled fileArray instead.
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            asyncTaskCallback.LastCallback();
        }
    }
}
