/*
 * Lists the images MediaStore holds under the external storage root in a grid. A tap either opens
 * the gallery or, in selection mode, toggles the image's selection. A long press offers rename,
 * delete or details. loadFragment turns the stored sort setting into an order column, and
 * loadImgList shows a loading dialog whose onLoad starts LoadImageTask. That task fills fileArray
 * in the background, and its callback copies the array into the adapter's list and dismisses the
 * dialog. fileArray and selectMap are shared by the click handlers, the adapter and selectAll, so
 * selection and gallery launches rely on a finished load.
 */
package com.pritatec.idataair.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ab.fragment.AbAlertDialogFragment;
import com.ab.fragment.AbDialogFragment;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.bumptech.glide.Glide;
import com.pritatec.api.FileInfoUtils;
import com.pritatec.idataair.AsyncTask.AsyncTaskCallback;
import com.pritatec.idataair.AsyncTask.DeleteFileTask;
import com.pritatec.idataair.ImageActivity2;
import com.pritatec.idataair.ImgGalleryActivity;
import com.pritatec.idataair.R;
import com.pritatec.idataair.SelfDefineApplication;
import com.pritatec.idataair.bean.MyFile;
import com.pritatec.idataair.imgutils.ImageLoader2;
import com.pritatec.idataair.utils.FileUtils;
import com.pritatec.idataair.utils.IDataSharedUtil;
import com.pritatec.idataair.view.TitleViewUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageFragment extends Fragment {
    /**
     * Filled by LoadImageTask in query order and null until the first load finishes, so
     * setUpAdapter, selectAll and the gallery launch all need a completed load.
     */
    private MyFile[] fileArray;
    /**
     * The adapter keeps this exact list instance, so setUpAdapter clears and refills it in place
     * rather than assigning a new list.
     */
    private ArrayList<MyFile> fileArrayList;
    private ImageLoader2 mImageLoader;
    public ListImgItemAdaper listImgItemAdaper;
    public GridView mGridView;
    /**
     * Selected files keyed by MediaStore _ID; having a key here is what makes a tile's check mark
     * visible, both on tap and whenever getView rebinds a view.
     */
    public HashMap<String, MyFile> selectMap;
    /**
     * Looked up by _ID when each MyFile is built to set its thumbnail path; an id absent from the
     * map gives null.
     */
    private HashMap<String, String> thumbnailsMap;
    ImageActivity2 ia;
    /**
     * Formats the modification time shown in the details dialog.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageLoader = ImageLoader2.getInstance(5, ImageLoader2.Type.LIFO);
        selectMap = new HashMap<>();
        thumbnailsMap = new HashMap<>();
        // The listeners read hasSelect, handler and color from the host, so this fragment must be
        // hosted by ImageActivity2; any other host makes this cast throw ClassCastException.
        ia = (ImageActivity2) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_img, container, false);
        mGridView = (GridView) view.findViewById(R.id.id_gridview);
        // Tag 0 means the next checkAll selects everything and 1 means it clears everything;
        // checkAll flips it on each call.
        mGridView.setTag(0);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The file comes from the check-mark view's tag, set in getView, so it is always
                // the item this tile was last bound to.
                ImageView select_img = (ImageView) view.findViewById(R.id.select_img);
                MyFile mf = (MyFile) select_img.getTag();
                // In selection mode a tap toggles the item in selectMap and its check mark;
                // outside it, the tap opens the gallery at this position.
                if (ia.hasSelect) {
                    //已选中图标
                    if (selectMap.get(mf.getId()) != null) {
                        selectMap.remove(mf.getId());
                        select_img.setVisibility(View.INVISIBLE);
                    } else {
                        selectMap.put(mf.getId(), mf);
                        select_img.setVisibility(View.VISIBLE);
                    }
                    // After each toggle the activity gets message 100 while at least one item is
                    // selected and 101 when none is; e.g. deselecting the last selected item sends
                    // 101.
                    if (selectMap.keySet().size() > 0) {
                        ia.handler.sendEmptyMessage(100);
                    } else {
                        ia.handler.sendEmptyMessage(101);
                    }
                } else {
                    // The whole array reaches the gallery through the application singleton, and
                    // only the tapped position travels as "item". This works because fileArrayList
                    // is copied from fileArray in the same order.
                    SelfDefineApplication.getInstance().fileArray = fileArray;
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ImgGalleryActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("leftText", getString(R.string.pic));
                    intent.putExtras(bundle);
                    intent.putExtra("item", i);
                    intent.putExtra("color", ia.color);
                    intent.putExtra("textColor", R.drawable.text_color_selector_img);
                    intent.putExtra("urlType", 0);
                    startActivityForResult(intent, 0);
                }
            }
        });
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> adapterView,
                                           View view, int position, long id) {

                ImageView select_img = (ImageView) view.findViewById(R.id.select_img);
                MyFile file = (MyFile) select_img.getTag();
                // The menu only appears outside selection mode. In selection mode nothing happens,
                // but true is still returned, which consumes the long press so no item click
                // follows it.
                if (!ia.hasSelect) {

                    // The order matters: the listener below maps position 0 to rename, 1 to delete
                    // and any other position to details.
                    final String[] items = new String[]{
                            (String) getText(R.string.rename), (String) getText(R.string.delete), (String) getText(R.string.details)};

                    //选择操作
                    View dialog_layout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_button_listview, null);
                    //显示
                    AbDialogUtil.showDialog(dialog_layout,
                            R.animator.fragment_top_enter,
                            R.animator.fragment_top_exit,
                            R.animator.fragment_pop_top_enter,
                            R.animator.fragment_pop_top_exit,
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }
                            });
                    TextView title = (TextView) dialog_layout.findViewById(R.id.title);
                    title.setText(R.string.operation);
                    ListView listView = (ListView)dialog_layout.findViewById(R.id.list);
                    listView.setAdapter(new ArrayAdapter(getActivity(), R.layout.dialog_list_item_1, items));
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // The operations menu is closed before the chosen action opens its own
                            // dialog.
                            AbDialogUtil.removeDialog(getActivity());
                            if(i == 0){
                                //修改名称
                                View text_layout = LayoutInflater.from(getActivity()).inflate(
                                        R.layout.dialog_text_button, null);
                                //显示
                                AbDialogUtil.showDialog(text_layout,
                                        R.animator.fragment_top_enter,
                                        R.animator.fragment_top_exit,
                                        R.animator.fragment_pop_top_enter,
                                        R.animator.fragment_pop_top_exit);


                                Button left_btn = (Button) text_layout.findViewById(R.id.left_btn);
                                Button right_btn = (Button) text_layout.findViewById(R.id.right_btn);

                                TextView title = (TextView)text_layout.findViewById(R.id.title_choices);
                                title.setText(R.string.rename);
                                final EditText editText = (EditText)text_layout.findViewById(R.id.folder_name);
                                // Only the base name is pre-filled. On confirm, the original
                                // extension is re-appended to whatever is typed, so it cannot be
                                // changed here.
                                editText.setText(FileUtils.nameWithoutExtension(file.getName()));
                                Editable etextable = editText.getText();
                                // Moves the cursor to the end of the pre-filled name.
                                Selection.setSelection(etextable, etextable.length());

                                right_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        AbDialogUtil.removeDialog(getActivity());
                                        Editable et = editText.getEditableText();
                                        // An empty entry just closes the dialog without renaming
                                        // anything.
                                        if((et != null) && !"".equals(et.toString())){
                                            File file2 = new File(file.getUrl());
                                            if (file2.exists()) {
                                                String newPathString="";
                                                String type="";
                                                if(file2.isFile()){
                                                    // The extension is everything after the last dot of
                                                    // the on-disk name, e.g. "IMG_01.jpg" gives "jpg"; a
                                                    // name with no dot makes lastIndexOf return -1, so
                                                    // the whole name becomes the type.
                                                    type =file2.getName().substring(file2.getName().lastIndexOf(".")+1,file2.getName().length());
                                                    // The new path keeps the parent directory and the
                                                    // extension, e.g. /sdcard/DCIM/a.jpg renamed to "b"
                                                    // becomes /sdcard/DCIM/b.jpg.
                                                    newPathString = file.getUrl().substring(0,file.getUrl().lastIndexOf(File.separator))+File.separator+et.toString()+"."+type;
                                                }
                                                else if(file2.isDirectory()){
                                                    newPathString = file.getUrl().substring(0,file.getUrl().lastIndexOf(File.separator))+File.separator+et.toString();
                                                }
                                                File file3 = new File(newPathString);
                                                // An existing target is never overwritten; the user
                                                // is told and nothing on disk changes.
                                                if(file3.exists()){
                                                    AbToastUtil.showToast(getActivity(), et.toString()+getString(R.string.already_exist)+"！");
                                                }else {
                                                    boolean renamed = file2.renameTo(file3);
                                                    // type is non-empty only for files, so the
                                                    // MediaStore record is updated for renamed files and
                                                    // not for directories.
                                                    if(renamed && !"".equals(type)){
                                                        FileUtils.renameMeadiaByContentResolver(getActivity(), file.getUrl(), type, newPathString);
                                                    }
                                                    if(!renamed){
                                                        AbToastUtil.showToast(getActivity(), R.string.cz_error);
                                                    }
                                                    // Reloads from MediaStore whether or not renameTo
                                                    // succeeded, so the grid reflects the current state.
                                                    loadFragment();
                                                }
                                            }else {
                                                AbToastUtil.showToast(getActivity(), getString(R.string.wjbcz)+"！");
                                                // The file is listed but no longer on disk, so the
                                                // list is reloaded to drop it.
                                                loadFragment();
                                            }
                                        }
                                    }
                                });
                                left_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        AbDialogUtil.removeDialog(getActivity());
                                    }
                                });

                            }else if(i == 1){
                                // 删除文件
                                AbDialogUtil.showAlertDialog(getActivity(),
                                        getString(R.string.delete), getString(R.string.sfshanchu)+"？",
                                        new AbAlertDialogFragment.AbDialogOnClickListener(){
                                            @Override
                                            public void onPositiveClick() {

                                                // DeleteFileTask takes a map keyed by path; here it
                                                // holds only the long-pressed file.
                                                HashMap<String,MyFile> deleteFileMap = new HashMap<>();
                                                deleteFileMap.put(file.getUrl(), file);
                                                new DeleteFileTask(getActivity(), deleteFileMap, false, new AsyncTaskCallback() {
                                                    @Override
                                                    public void LastCallback() {
                                                        // Reloading after the task ends removes the deleted
                                                        // image from the grid.
                                                        loadFragment();
                                                    }
                                                }).execute();
                                            }
                                            @Override
                                            public void onNegativeClick() {

                                            }
                                        });
                            }else {
                                //查看细节
                                final String[] items = new String[]{
                                        getString(R.string.mc) + " : " + file.getName(), getString(R.string.dx) + " : "
                                        + FileInfoUtils.getLegibilityFileSize(file.getSize()),
                                        getString(R.string.sj) + " : "
                                                + sdf.format(file.getModefiedTime() * 1000),	getString(R.string.lj) + " : "
                                        + file.getUrl()};
                                View dialog_layout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_button_listview2, null);
                                //显示
                                AbDialogUtil.showDialog(dialog_layout,
                                        R.animator.fragment_top_enter,
                                        R.animator.fragment_top_exit,
                                        R.animator.fragment_pop_top_enter,
                                        R.animator.fragment_pop_top_exit,
                                        new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                            }
                                        });

                                TextView title = (TextView) dialog_layout.findViewById(R.id.title);
                                title.setText(R.string.details);
                                ListView listView = (ListView)dialog_layout.findViewById(R.id.list);
                                listView.setAdapter(new ArrayAdapter(getActivity(), R.layout.dialog_list_item_1, items));
                                // The detail rows are display-only; tapping one does nothing.
                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                                    }
                                });
                                Button closeBtn = (Button)dialog_layout.findViewById(R.id.closeBtn);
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

                return true;
            }
                });

                // The grid starts empty, and this method does not start a load; nothing appears
                // until loadFragment runs and setUpAdapter fills this list.
                fileArrayList = new ArrayList<>();
                listImgItemAdaper = new ListImgItemAdaper(getActivity(), 0, fileArrayList);
                mGridView.setAdapter(listImgItemAdaper);
                return view;
            }

            /**
             * Switches between select-all and clear-all using the grid's tag, then relabels the
             * title's left view to offer the opposite action next time; view is the title bar view
             * TitleViewUtils updates.
             */
            public void checkAll(View view) {
                if (((Integer) mGridView.getTag()) == 0) {
                    listImgItemAdaper.selectAll = true;
                    mGridView.setTag(1);
                    TitleViewUtils.getinstances().updateLeftView(view, false, getString(R.string.fanxuan));
                } else {
                    listImgItemAdaper.selectAll = false;
                    mGridView.setTag(0);
                    TitleViewUtils.getinstances().updateLeftView(view, false, getString(R.string.quanxuan));
                }
                // Applies the new flag to selectMap, to the check marks and to the activity's
                // message.
                listImgItemAdaper.selectAll();

            }

            /**
             * Runs the MediaStore query off the main thread and stores the rows in the outer
             * fileArray; the callback runs on the main thread afterwards.
             */
            public class LoadImageTask extends AsyncTask<Void, Integer, Integer> {
                /**
                 * Sort column and direction; both are concatenated directly into the query's ORDER
                 * BY clause.
                 */
                String oder;
                String sort;
                AsyncTaskCallback asyncTaskCallback;

                public LoadImageTask(String oder, String sort, AsyncTaskCallback asyncTaskCallback) {
                    this.oder = oder;
                    this.sort = sort;
                    this.asyncTaskCallback = asyncTaskCallback;
                }

                @Override
                protected void onPreExecute() {
                }

                @Override
                protected Integer doInBackground(Void... params) {
                    getThumbnails();
                    // This column order fixes the cursor indexes read below: 0 _ID, 1 display
                    // name, 2 DATA path, 3 size, 4 modified time, 5 MIME type.
                    String[] columns = new String[]{
                            MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
                            MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE,
                            MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.MIME_TYPE};

                    // only images stored under the external storage root
                    Context context = getActivity();
                    // When the fragment has no activity, the query is skipped and fileArray is
                    // left as it was; onPostExecute still runs the callback.
                    if (context == null) {
                        return null;
                    }
                    // The selection keeps rows whose DATA path starts with the external storage
                    // root, so a root of /storage/emulated/0 matches
                    // /storage/emulated/0/DCIM/a.jpg. With an empty order column the sort clause
                    // is just " desc".
                    Cursor cursor = context
                            .getContentResolver()
                            .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    columns,
                                    "(" + columns[2] + " LIKE '" + Environment.getExternalStorageDirectory().getAbsolutePath() + "%')",
                                    null,
                                    oder + " " + sort);
                    // The array is sized from the row count, so each row fills exactly one slot in
                    // query order.
                    fileArray = new MyFile[cursor.getCount()];
                    int cursorIndex = 0;
                    while (cursor.moveToNext()) {
                        MyFile mf = new MyFile();
                        mf.setId(cursor.getString(0));
                        mf.setName(cursor.getString(1));
                        mf.setUrl(cursor.getString(2));
                        mf.setSize(cursor.getLong(3));
                        mf.setModefiedTime(cursor.getLong(4));
                        mf.setType(cursor.getString(5));
                        mf.setThumbnailsPath((String) thumbnailsMap.get(mf.getId()));
                        mf.setDirectory(false);
                        fileArray[cursorIndex] = mf;
                        cursorIndex++;
                    }
                    cursor.close();

                    return null;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    // This runs on the main thread, so the callback may touch views and dialogs.
                    asyncTaskCallback.LastCallback();
                }
            }

            /**
             * The grid adapter over fileArrayList: each tile loads its image through Glide and
             * shows a check mark taken from selectMap.
             */
            public class ListImgItemAdaper extends ArrayAdapter<MyFile> {

                public boolean selectAll = false;
                /**
                 * Holds each check-mark view getView has bound, so selectAll can show or hide them
                 * all. A view is added on every bind, including recycled ones, so the same view
                 * can appear more than once.
                 */
                private ArrayList<ImageView> selectArray = new ArrayList<ImageView>();

                public ListImgItemAdaper(Context context, int resource,
                                         ArrayList<MyFile> imgList) {
                    // Uses the fragment's activity rather than the context argument, and resource
                    // 0, because getView inflates its own layout.
                    super(getActivity(), 0, imgList);
                    Log.e("TAG", "ListImgItemAdaper");
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = getActivity()
                                .getLayoutInflater()
                                .inflate(R.layout.item_fragment_list_imgs, parent, false);
                    }
                    MyFile mf = getItem(position);
                    ImageView imageView = (ImageView) convertView.findViewById(R.id.id_img);
                    // Resets a recycled view to the placeholder before the new image loads.
                    imageView.setImageResource(R.drawable.default_pic);

                    // From Android 10 (Q) the image loads from a content URI built from the _ID;
                    // on older versions it loads from the DATA file path.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mf.getId() + "");
                        Glide.with(getActivity())
                                .load(uri)
                                .placeholder(R.drawable.default_pic)
                                .into(imageView);
                    } else {
                        Glide.with(getActivity())
                                .load(mf.getUrl())
                                .placeholder(R.drawable.default_pic)
                                .into(imageView);
                    }

                    ImageView select_img = (ImageView) convertView.findViewById(R.id.select_img);
                    selectArray.add(select_img);
                    // The tag links this view to its file for both click handlers.
                    select_img.setTag(mf);
                    // Visibility is set from selectMap on every bind, so a recycled view never
                    // keeps the previous item's mark.
                    if (selectMap.get(mf.getId()) == null) {
                        select_img.setVisibility(View.INVISIBLE);
                    } else {
                        //已选中图标
                        select_img.setVisibility(View.VISIBLE);
                    }
                    return convertView;
                }

                /**
                 * Adds or removes every loaded file in selectMap according to selectAll, then
                 * shows or hides every tracked check mark. It ends with the same 100/101 message a
                 * single tap sends; fileArray must already be loaded.
                 */
                public void selectAll() {
                    for (int i = 0; i < fileArray.length; i++) {
                        MyFile mf = fileArray[i];
                        if (selectAll) {
                            //添加到列表
                            selectMap.put(mf.getId(), mf);
                        } else {
                            selectMap.remove(mf.getId());
                        }
                    }
                    for (int i = 0; i < selectArray.size(); i++) {
                        ImageView img = selectArray.get(i);
                        if (selectAll) {
                            img.setVisibility(View.VISIBLE);
                        } else {
                            img.setVisibility(View.INVISIBLE);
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
             * Copies fileArray into the adapter's list and refreshes the grid; it does nothing
             * while the fragment has no activity or grid.
             */
            private void setUpAdapter() {
                if (getActivity() == null || mGridView == null)
                    return;

                fileArrayList.clear();

                for (int i = 0; i < fileArray.length; i++) {
                    fileArrayList.add(fileArray[i]);
                }
                listImgItemAdaper.notifyDataSetChanged();
            }

            /**
             * Maps the stored sort_type to an order column: 0 MIME type, 1 size, 2 display name, 3
             * date modified; any other value leaves the column empty. The direction is always
             * descending.
             */
            public void loadFragment() {
                int sortType = IDataSharedUtil.getInt(getActivity(), "sort_type");
                String order = "";
                switch (sortType) {
                    case 0:
                        //文件类型
                        order = MediaStore.Images.Media.MIME_TYPE;
                        break;
                    case 1:
                        //文件大小
                        order = MediaStore.Images.Media.SIZE;
                        break;
                    case 2:
                        //文件名称
                        order = MediaStore.Images.Media.DISPLAY_NAME;
                        break;
                    case 3:
                        //文件修改日期
                        order = MediaStore.Images.Media.DATE_MODIFIED;
                        break;
                    default:

                }
                String sort = "desc";
                loadImgList(order, sort);
            }

            private void loadImgList(String oder, String sort) {
                // The loading dialog drives the load: its onLoad listener starts the task, and the
                // task's callback fills the grid and then dismisses the dialog.
                final AbLoadDialogFragment mDialogFragment = AbDialogUtil.showLoadDialog(getActivity(),
                        R.drawable.ic_load, "Loading...");
                // Not cancelable, so the dialog stays until the load's callback dismisses it.
                mDialogFragment.setCancelable(false);
                // 设置Fragment加载数据的监听器
                mDialogFragment
                        .setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {

                            @Override
                            public void onLoad() {
                                new LoadImageTask(oder, sort, new AsyncTaskCallback() {
                                    @Override
                                    public void LastCallback() {
                                        setUpAdapter();
                                        mDialogFragment.dismiss();
                                    }
                                }).execute();
                            }

                        });
                // If cancelled anyway, the grid is refilled from whatever fileArray already holds.
                mDialogFragment.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // 取消加载
                        mDialogFragment.dismiss();
                        setUpAdapter();
                    }
                });
            }

            private void getThumbnails() {
            }
        }
