/*
 * Shows, in a grid, the pictures and videos whose MediaStore file path begins with a given folder
 * path, and lets the user pick several of them or open one in ImgGalleryActivity. Loading is lazy.
 * loadFragment runs the MediaStore queries once, on a thread-pool AsyncTask, behind a loading
 * dialog that cannot be dismissed by the user. The task fills picArray and videoArray off the main
 * thread, and its main-thread callback merges them into fileArray by type and binds a fresh
 * adapter. Selection lives in selectMap, keyed by media id, and is shared by the click listener,
 * the adapter's getView and selectAll; each change is reported to the host SelectPicActivity
 * through its handler.
 */
package com.pritatec.idataair.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.ab.fragment.AbDialogFragment;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.util.AbDialogUtil;
import com.pritatec.idataair.AsyncTask.AsyncTaskCallback;
import com.pritatec.idataair.ImgGalleryActivity;
import com.pritatec.idataair.R;
import com.pritatec.idataair.SelectPicActivity;
import com.pritatec.idataair.SelfDefineApplication;
import com.pritatec.idataair.bean.MyFile;
import com.pritatec.idataair.imgutils.ImageLoader2;
import com.pritatec.idataair.view.TitleViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class SelectImageFragment extends Fragment {
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Maps an image's MediaStore id to its thumbnail file path. getThumbnails fills it on the
     * task's worker thread before the media rows are read, so each MyFile can look up its
     * thumbnail while it is built.
     */
    private HashMap<String, String> thumbnailsMap;
    /**
     * Taken in onCreate, so the media queries still have it once the fragment has left its
     * activity.
     */
    private ContentResolver resolver;

    private HashMap<String, Bitmap> videoBitmap;

    /**
     * Shared loader from ImageLoader2.getInstance(5, LIFO); getView passes it each cell's file
     * path and ImageView.
     */
    private ImageLoader2 mImageLoader;
    public ListImgItemAdaper listImgItemAdaper;//文件列表适配器
    public GridView mGridView;
    /**
     * Host activity, cast in onCreate. Its hasSelect flag picks what a click does, its color is
     * passed to the gallery, and its handler receives the codes 100, 101 and 102.
     */
    SelectPicActivity ia;
    /**
     * Set as soon as loadImgList starts, before the query finishes. A second loadFragment call
     * during loading therefore takes the rebuild branch, and with picArray and videoArray still
     * null it does nothing.
     */
    boolean hasLoad = false;
    String path;
    int type = 0;//0:全部类型，1：图片，2：视频
    /**
     * Items currently shown, in grid order; for type 0 that is all pictures followed by all
     * videos. The same array is handed to ImgGalleryActivity through the application object and is
     * walked by selectAll.
     */
    public MyFile[] fileArray;
    /**
     * Selected items keyed by MediaStore id. It lives on the fragment rather than in the adapter,
     * so a selection survives setUpAdapter replacing the adapter.
     */
    public HashMap<String, MyFile> selectMap;
    /**
     * Raw query results, newest first, filled by the task. They are kept so that loadFragment can
     * rebuild fileArray for the type without querying again.
     */
    private MyFile[] videoArray;
    private MyFile[] picArray;

    /**
     * type follows the field's codes: 0 for all, 1 for pictures, 2 for videos; any value other
     * than 0 or 1 takes the video branch. Both are kept in the arguments too, which a fragment
     * recreated by the system through the empty constructor gets back.
     */
    public SelectImageFragment(String path, int type) {
        super();
        this.path = path;
        this.type = type;
        Bundle args = new Bundle();
        args.putString("path", path);
        args.putInt("type", type);
        setArguments(args);
    }

    /**
     * Used when the system recreates the fragment; path and type then come from the saved
     * arguments in onCreate.
     */
    public SelectImageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the values back from the arguments rather than trusting the fields, so a fragment
        // built by either constructor ends up with the same values.
        path = getArguments().getString("path");
        type = getArguments().getInt("type");
        mImageLoader = ImageLoader2.getInstance(5, ImageLoader2.Type.LIFO);
        selectMap = new HashMap<String, MyFile>();
        thumbnailsMap = new HashMap<String, String>();
        videoBitmap = new HashMap<String, Bitmap>();
        // The cast requires a SelectPicActivity host; any other activity throws ClassCastException
        // here.
        ia = (SelectPicActivity) getActivity();
        resolver = ia.getContentResolver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_img, container, false);
        mGridView = (GridView) view.findViewById(R.id.id_gridview);
        // The tag holds the select-all toggle for checkAll: 0 means the next call selects
        // everything, and 1 means it clears everything.
        mGridView.setTag(0);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {

                ImageView iv = (ImageView) view.findViewById(R.id.select_img);
                // The adapter stores each cell's MyFile as the tag of its select overlay, so the
                // click recovers the item from the view, not from the position.
                MyFile file = (MyFile) iv.getTag();
                // In multi-select mode a click toggles the item in selectMap and mirrors the
                // change on the overlay. For example, tapping an unselected cell adds its id,
                // shows the overlay and, since the map now has an entry, sends 100; tapping it
                // again empties the map and sends 101.
                if (ia.hasSelect) {
                    if (selectMap.get(file.getId()) != null) {
                        selectMap.remove(file.getId());
                        iv.setVisibility(View.INVISIBLE);
                    } else {
                        selectMap.put(file.getId(), file);
                        iv.setVisibility(View.VISIBLE);
                    }
                    if (selectMap.keySet().size() > 0) {
                        ia.handler.sendEmptyMessage(100);
                    } else {
                        ia.handler.sendEmptyMessage(101);
                    }
                }
                //非多选状态
                else {
                    // The gallery receives the whole list through the application singleton, and
                    // the clicked position as "item", which indexes into that same array.
                    SelfDefineApplication.getInstance().fileArray = fileArray;
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ImgGalleryActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("leftText", getString(R.string.pic));
                    intent.putExtras(bundle);
                    intent.putExtra("item", position);
                    intent.putExtra("color", ia.color);
                    intent.putExtra("textColor", R.drawable.text_color_selector_img);

                    // Started from the fragment, so the result is delivered to this fragment's
                    // onActivityResult.
                    startActivityForResult(intent, 0);
                }
            }
        });
        return view;
    }

    /**
     * Starts the query only from the dialog's onLoad callback, so the worker begins once the
     * dialog is up. The dialog is dismissed in the task's completion callback on the main thread.
     */
    private void loadImgList() {
        hasLoad = true;
        final AbLoadDialogFragment mDialogFragment = AbDialogUtil.showLoadDialog(
                getActivity(), R.drawable.ic_load, "Loading...");
        mDialogFragment.setCancelable(false);
        mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
            @Override
            public void onLoad() {
                new LoadImageTask(path, type, new AsyncTaskCallback() {
                    @Override
                    public void LastCallback() {
                        mDialogFragment.dismiss();
                        // The type decides the merge. Type 0 with 3 pictures and 2 videos gives a
                        // 5-slot array, with pictures at 0..2 and videos at 3..4. Type 1 copies
                        // only the pictures, and any other type copies only the videos.
                        if (picArray != null || videoArray != null) {
                            if (type == 0) {
                                fileArray = new MyFile[picArray.length
                                        + videoArray.length];
                                for (int i = 0; i < picArray.length; i++) {
                                    fileArray[i] = picArray[i];
                                }
                                for (int j = 0; j < videoArray.length; j++) {
                                    fileArray[picArray.length + j] = videoArray[j];
                                }
                            } else if (type == 1) {
                                fileArray = new MyFile[picArray.length];
                                for (int i = 0; i < picArray.length; i++) {
                                    fileArray[i] = picArray[i];
                                }
                            } else {
                                fileArray = new MyFile[videoArray.length];
                                for (int j = 0; j < videoArray.length; j++) {
                                    fileArray[j] = videoArray[j];
                                }
                            }
                            ia.handler.sendEmptyMessage(102);
                            // setUpAdapter returns early by itself if the fragment is detached or
                            // has no view yet.
                            setUpAdapter();
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        // Binds whatever fileArray currently holds, without running the query. Because
        // setCancelable(false) is set above, this runs only when the dialog is cancelled from
        // code.
        mDialogFragment
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mDialogFragment.dismiss();
                        setUpAdapter();
                    }
                });

    }

    /**
     * Runs the MediaStore reads off the main thread. doInBackground returns null; the data travels
     * through the outer fields picArray, videoArray and thumbnailsMap, and completion is signalled
     * by onPostExecute calling the callback on the main thread.
     */
    public class LoadImageTask extends AsyncTask<Void, Integer, Integer> {
        int type = 0;
        /**
         * The queries in this class use this path, which shadows the fragment's own path field.
         */
        String path;
        AsyncTaskCallback asyncTaskCallback;

        public LoadImageTask(String path, int type,
                             AsyncTaskCallback asyncTaskCallback) {
            super();
            this.path = path;
            this.type = type;
            this.asyncTaskCallback = asyncTaskCallback;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Thumbnails must be mapped first, since each MyFile looks up its thumbnail path while
            // it is being built.
            getThumbnails();
            selectImgAndVideo();

            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            asyncTaskCallback.LastCallback();
        }

        /**
         * Both queries match the file path by prefix with LIKE, so a path of /a/b also matches
         * files under /a/bc, and any % or _ in the path acts as a wildcard. Pictures are ordered
         * by DATE_TAKEN and videos by DATE_MODIFIED, newest first in both cases.
         */
        private void selectImgAndVideo() {
            String[] thumbColumns = new String[]{MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.DATE_MODIFIED,
                    MediaStore.Images.Media.MIME_TYPE};

            ContentResolver cr = resolver;
            Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    thumbColumns,
                    MediaStore.Images.Media.DATA + " LIKE ?", new String[]{path + "%"},
                    MediaStore.Images.Media.DATE_TAKEN + " DESC");

            String[] thumbColumns2 = new String[]{MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DATE_MODIFIED,
                    MediaStore.Video.Media.MIME_TYPE};

            Cursor cursor2 = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    thumbColumns2,
                    MediaStore.Video.Media.DATA + " LIKE ?", new String[]{path + "%"},
                    MediaStore.Video.Media.DATE_MODIFIED + " DESC");
            // Each array is sized from getCount, so the index i stops exactly at its length.
            // Columns are read by position in projection order (id, name, path, size, modified
            // time), and MIME_TYPE is left unread.
            picArray = new MyFile[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                MyFile file = new MyFile();
                    /*
                     * 读到MediaStore中的多媒体信息
					 */
                int column_index = 0;
                String id = cursor.getString(column_index++);
                String name = cursor.getString(column_index++);
                String url = cursor.getString(column_index++);
                long size = cursor.getLong(column_index++);
                long modifiedTime = cursor.getLong(column_index++);
                file.setId(id);
                file.setName(name);
                file.setUrl(url);
                file.setSize(size);
                file.setModefiedTime(modifiedTime);
                // Type "0" marks a picture; getView shows the video icon only for type "1".
                file.setType("0");
                file.setThumbnailsPath(thumbnailsMap.get(file.getId()));
                file.setDirectory(false);
                picArray[i++] = file;
            }

            videoArray = new MyFile[cursor2.getCount()];
            i = 0;
            while (cursor2.moveToNext()) {
                MyFile file = new MyFile();
                    /*
                     * 读到MediaStore中的多媒体信息
					 */
                int column_index = 0;
                String id = cursor2.getString(column_index++);
                String name = cursor2.getString(column_index++);
                String url = cursor2.getString(column_index++);
                long size = cursor2.getLong(column_index++);
                long modifiedTime = cursor2.getLong(column_index++);
                file.setId(id);
                file.setName(name);
                file.setUrl(url);
                file.setSize(size);
                file.setModefiedTime(modifiedTime);
                file.setThumbnailsPath(thumbnailsMap.get(file.getId()));
                file.setDirectory(false);
                file.setType("1");
                videoArray[i++] = file;
            }
            cursor.close();
            cursor2.close();
        }


        /**
         * Video-only counterpart of selectImgAndVideo. It writes fileArray directly instead of
         * videoArray, with the same prefix match and newest-modified-first order.
         */
        private void selectVideo() {
            String[] thumbColumns = new String[]{MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DATE_MODIFIED,
                    MediaStore.Video.Media.MIME_TYPE};

            ContentResolver cr = resolver;
            Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    thumbColumns,
                    MediaStore.Video.Media.DATA + " LIKE ?", new String[]{path + "%"},
                    MediaStore.Video.Media.DATE_MODIFIED + " DESC");

            fileArray = new MyFile[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                MyFile file = new MyFile();
                    /*
                     * 读到MediaStore中的多媒体信息
					 */
                int column_index = 0;
                String id = cursor.getString(column_index++);
                String name = cursor.getString(column_index++);
                String url = cursor.getString(column_index++);
                long size = cursor.getLong(column_index++);
                long modifiedTime = cursor.getLong(column_index++);
                file.setId(id);
                file.setName(name);
                file.setUrl(url);
                file.setSize(size);
                file.setModefiedTime(modifiedTime);
                file.setThumbnailsPath(thumbnailsMap.get(file.getId()));
                file.setType("1");
                file.setDirectory(false);
                //保存文件列表
                fileArray[i++] = file;
            }
            cursor.close();
        }

        /**
         * Picture-only counterpart that writes fileArray directly, ordered by DATE_TAKEN
         * descending, with each item typed "0".
         */
        private void selectImg() {
            String[] thumbColumns = new String[]{MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.DATE_MODIFIED,
                    MediaStore.Images.Media.MIME_TYPE};

            ContentResolver cr = resolver;
            Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    thumbColumns,
                    MediaStore.Images.Media.DATA + " LIKE ?", new String[]{path + "%"},
                    MediaStore.Images.Media.DATE_TAKEN + " DESC");
            fileArray = new MyFile[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                MyFile file = new MyFile();
                    /*
                     * 读到MediaStore中的多媒体信息
					 */
                int column_index = 0;
                String id = cursor.getString(column_index++);
                String name = cursor.getString(column_index++);
                String url = cursor.getString(column_index++);
                long size = cursor.getLong(column_index++);
                long modifiedTime = cursor.getLong(column_index++);
                file.setId(id);
                file.setName(name);
                file.setUrl(url);
                file.setSize(size);
                file.setModefiedTime(modifiedTime);
                file.setType("0");
                file.setThumbnailsPath(thumbnailsMap.get(file.getId()));
                file.setDirectory(false);
                //保存文件列表
                fileArray[i++] = file;
            }
            cursor.close();
        }
    }


    /**
     * Loads every image thumbnail row on the device, with no path filter, into thumbnailsMap as
     * image id to thumbnail file. If one image has several thumbnail rows, the last one read wins.
     * It runs on the task's worker thread.
     */
    private void getThumbnails() {
        ContentResolver cr = resolver;
        String[] thumbColumns = new String[]{MediaStore.Images.Thumbnails._ID,
                MediaStore.Images.Thumbnails.IMAGE_ID,
                MediaStore.Images.Thumbnails.DATA};
        Cursor cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns,
                null, null, null);

        while (cursor.moveToNext()) {
            String imageId = cursor.getString(1);
            String thumbImagePath = cursor.getString(2);
            thumbnailsMap.put(imageId, thumbImagePath);
        }
        cursor.close();
    }

    private void setUpAdapter() {
        // Guards against the task finishing after the fragment is detached or before onCreateView
        // has set the grid. The data stays in fileArray for a later call.
        if (getActivity() == null || mGridView == null)
            return;


        // A new adapter each time, which resets selectAll and the tracked overlays. selectMap is
        // left untouched, so earlier selections reappear as cells are drawn.
        listImgItemAdaper = new ListImgItemAdaper(getActivity(), 0, fileArray);
        mGridView.setAdapter(listImgItemAdaper);
    }


    /**
     * Grid adapter over fileArray. Selection state is read from the outer selectMap; the adapter
     * itself holds only the selectAll flag and the overlay views it has bound.
     */
    public class ListImgItemAdaper extends ArrayAdapter<MyFile> {
        public boolean selectAll = false;
        private ArrayList<ImageView> selectArray;


        public ListImgItemAdaper(Context context, int resource,
                                 MyFile[] objects) {
            // Passes getActivity() and a resource of 0 whatever the arguments are. The 0 is never
            // inflated, because getView inflates its own layout.
            super(getActivity(), 0, objects);
            selectArray = new ArrayList<ImageView>();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.item_fragment_list_imgs, parent, false);
            }
            MyFile item = getItem(position);
            ImageView iv = (ImageView) convertView.findViewById(R.id.id_img);
            // The placeholder is set first because a recycled view still shows the previous cell's
            // image. Videos swap it for the movie icon before mImageLoader is asked to load the
            // file.
            iv.setImageResource(R.drawable.default_pic);
            if ("1".equals(item.getType())) {
                iv.setImageResource(R.drawable.mov_icon120);
            }
            mImageLoader.loadImage(item.getUrl(), iv, false, getActivity());

            ImageView select_iv = (ImageView) convertView
                    .findViewById(R.id.select_img);
            // Every binding appends the overlay, so a recycled view can appear many times in the
            // list. selectAll only sets visibility on these views, and repeated entries leave the
            // same result.
            selectArray.add(select_iv);
            select_iv.setTag(item);
            // Visibility comes from selectMap by id, so a recycled cell does not keep the previous
            // item's state.
            if (selectMap.get(item.getId()) == null) {
                select_iv.setVisibility(View.INVISIBLE);
            } else {
                select_iv.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        /**
         * Applies the flag that checkAll sets. It adds or removes every item of fileArray in
         * selectMap, sets every bound overlay to match, then sends 100 if anything remains
         * selected or 101 otherwise. Cells not yet bound pick up the state from selectMap in
         * getView.
         */
        public void selectAll() {
            for (int i = 0; i < fileArray.length; i++) {
                MyFile file = fileArray[i];
                if (selectAll) {
                    selectMap.put(file.getId(), file);
                } else {
                    selectMap.remove(file.getId());
                }
            }
            for (int i = 0; i < selectArray.size(); i++) {
                ImageView iv = selectArray.get(i);
                if (selectAll) {
                    iv.setVisibility(View.VISIBLE);
                } else {
                    iv.setVisibility(View.INVISIBLE);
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
     * 获得视频文件缩略图
     *
     * @param videoPath 视频的文件地址
     * @param width     指定输出视频缩略图的宽度
     * @param height    指定输出视频缩略图的高度度
     * @param kind      参照MediaStore.Images.Thumbnails类中的常量MINI_KIND和MICRO_KIND。
     *                  其中，MINI_KIND: 512 x 384，MICRO_KIND: 96 x 96
     * @return 指定大小的视频缩略图
     */
    private Bitmap getVideoThumbnail(String videoPath, int width, int height,
                                     int kind) {
        Bitmap bitmap = null;
        // 获取视频的缩略图
        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        // Prints the size of the unscaled frame. extractThumbnail then scales and crops it to
        // width by height, and OPTIONS_RECYCLE_INPUT frees that first bitmap.
        System.out.println("w" + bitmap.getWidth());
        System.out.println("h" + bitmap.getHeight());
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    /**
     * Takes a frame with MediaMetadataRetriever. It returns null when the source cannot be set or
     * no frame is found, and the retriever is released in every case.
     */
    public Bitmap getVideoThumbnail(String videoPath) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            media.setDataSource(videoPath);
            //取一帧图像
            bitmap = media.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                media.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return bitmap;
    }


    /**
     * The first call runs loadImgList. Later calls rebuild fileArray from the cached arrays, with
     * the same merge as the task's callback, once that load has finished; before then they do
     * nothing.
     */
    public void loadFragment() {

        if (hasLoad) {

            if (picArray != null || videoArray != null) {
                if (type == 0)

                {
                    fileArray = new MyFile[picArray.length
                            + videoArray.length];
                    for (int i = 0; i < picArray.length; i++) {
                        fileArray[i] = picArray[i];
                    }
                    for (int j = 0; j < videoArray.length; j++) {
                        fileArray[picArray.length + j] = videoArray[j];
                    }

                } else if (type == 1)

                {
                    fileArray = new MyFile[picArray.length];
                    for (int i = 0; i < picArray.length; i++) {
                        fileArray[i] = picArray[i];
                    }
                } else {
                    fileArray = new MyFile[videoArray.length];
                    for (int j = 0; j < videoArray.length; j++) {
                        fileArray[j] = videoArray[j];
                    }
                }
                ia.handler.sendEmptyMessage(102);
                setUpAdapter();
            }

        } else {
            loadImgList();
        }
    }

    /**
     * Toggles select-all using the grid's tag, sets the title view v to the opposite action's
     * label (R.string.fanxuan after selecting, R.string.quanxuan after clearing), then applies the
     * change. It needs listImgItemAdaper, which exists only after setUpAdapter has run.
     */
    public void checkAll(View v) {
        // onCreateView stored the tag as the Integer 0, and later writes store 0 or 1, so the
        // unboxing cast holds.
        if (((int) mGridView.getTag()) == 0) {
            listImgItemAdaper.selectAll = true;
            mGridView.setTag(1);
            TitleViewUtils.getinstances().updateLeftView(v, false, getString(R.string.fanxuan));
        } else {
            listImgItemAdaper.selectAll = false;
            mGridView.setTag(0);
            TitleViewUtils.getinstances().updateLeftView(v, false, getString(R.string.quanxuan));
        }
        listImgItemAdaper.selectAll();
    }

}
