/*
 * Shows a grid of images taken from a collection map stored under "img_coll_key". Tapping an image
 * opens it in a gallery screen, a long press offers rename, delete or details, and in the host's
 * selection mode taps toggle a check mark instead. loadFragment picks a comparator from the
 * "sort_type" setting and calls loadImgList, which shows a loading dialog whose onLoad starts
 * LoadImgaeCollectionTask. The task fills and sorts fileArray in the background, then its callback
 * calls setUpAdapter, which copies fileArray into the adapter's list and closes the dialog.
 * fileArray and selectMap are shared by the click handlers, the adapter and checkAll, and
 * selection changes are reported through the host activity's handler.
 */
package com.pritatec.idataair.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.pritatec.idataair.bean.FileOder;
import com.pritatec.idataair.bean.FileOderByDate;
import com.pritatec.idataair.bean.FileOderByName;
import com.pritatec.idataair.bean.FileOderBySize;
import com.pritatec.idataair.bean.FileOderByType;
import com.pritatec.idataair.bean.MyFile;
import com.pritatec.idataair.imgutils.ImageLoader2;
import com.pritatec.idataair.utils.FileUtils;
import com.pritatec.idataair.utils.IDataSharedUtil;
import com.pritatec.idataair.view.TitleViewUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

/**
 * 类说明：图片
 */
public class ImageCollectionFragment extends Fragment{
    /**
     * Host activity, cast in onCreate. Its hasSelect flag decides what a tap does, its handler
     * receives the selection-state messages, and its color is forwarded to the gallery.
     */
    ImageActivity2 ia;
    
    /**
     * Selected files keyed by MyFile id. Membership decides check-mark visibility in getView, and
     * taps and selectAll add or remove entries.
     */
    public HashMap<String, MyFile> selectMap;
    /**
     * Backing list of the adapter, which holds this same instance. It must be cleared and refilled
     * in place, because a new list would not reach the adapter.
     */
    private ArrayList<MyFile> fileArrayList;
    /**
     * Sorted snapshot built by the background task. The gallery receives it, and selectAll
     * iterates it, so it is set to an empty array in onCreateView before any load finishes.
     */
    private MyFile[] fileArray;
    public GridView mGridView;
    /**
     * Formats the modified time shown in the details dialog.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private ImageLoader2 mImageLoader;
    public ListImgItemAdaper listImgItemAdaper;
    
    
    /**
     * Image id to thumbnail file path, filled by getThumbnails on every load.
     */
    private HashMap<String, String> thumbnailsMap;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageLoader = ImageLoader2.getInstance(5, ImageLoader2.Type.LIFO);
        selectMap = new HashMap<String, MyFile>();
        thumbnailsMap = new HashMap<String, String>();
        // The cast requires the host to be ImageActivity2; any other activity throws
        // ClassCastException here.
        ia = (ImageActivity2)getActivity();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View f = inflater.inflate(R.layout.fragment_img, container, false);
        mGridView = (GridView) f.findViewById(R.id.id_gridview);
        // The tag holds the state read by checkAll. A value of 0 means the next press selects
        // everything, and 1 means it clears the selection.
        mGridView.setTag(0);//全选与反选标识 0：全选，1，反选
        mGridView.setOnItemClickListener(new OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                    int position, long arg3) {
                ImageView selectImg = (ImageView)view.findViewById(R.id.select_img);
                // getView stores each cell's MyFile in this tag, so the handler reads the item
                // from the view rather than looking it up by position.
                MyFile myFile = (MyFile)selectImg.getTag();
                // In selection mode a tap toggles membership and the mark. Otherwise the tap opens
                // the gallery.
                if(ia.hasSelect){
                    if(selectMap.get(myFile.getId()) != null){
                        selectMap.remove(myFile.getId());
                        selectImg.setVisibility(View.INVISIBLE);
                    }else{
                        selectMap.put(myFile.getId(), myFile);
                        selectImg.setVisibility(View.VISIBLE);
                    }
                    // After every toggle the host gets message 100 while at least one file is
                    // selected, and 101 when none is. For example, deselecting the last selected
                    // image sends 101.
                    if(selectMap.keySet().size() > 0){
                        ia.handler.sendEmptyMessage(100);
                    }else{
                        ia.handler.sendEmptyMessage(101);
                    }
                }else{
                    // The whole sorted array goes through the application object rather than the
                    // intent, and "item" is the tapped index. The index matches because
                    // fileArrayList is copied from fileArray in the same order.
                    SelfDefineApplication.getInstance().fileArray = fileArray;
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ImgGalleryActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("leftText", getString(R.string.pic));
                    intent.putExtras(b);
                    intent.putExtra("item", position);
                    intent.putExtra("color", ia.color);
                    intent.putExtra("textColor", R.drawable.text_color_selector_img);
                    startActivityForResult(intent, 0);
                }
            }
            
        });
        mGridView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view,
                    int position, long arg3) {
                ImageView selectImg = (ImageView)view.findViewById(R.id.select_img);
                final MyFile myFile = (MyFile)selectImg.getTag();
                // The menu appears only outside selection mode. The handler returns true in both
                // cases, so a long press never also fires a click.
                if(!ia.hasSelect){
                    final String[] items = new String[]{   
                            (String)getText(R.string.rename),      
                            (String)getText(R.string.delete),
                            (String)getText(R.string.details)
                    };
                    
                    //获取自定义视图
                    View dialogview = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_button_listview, null);
                    // The dialog is shown with the inflated view before that view is filled in;
                    // the title and list set below change the same instance.
                    AbDialogUtil.showDialog(dialogview, R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit,  new OnCancelListener() {
                        
                        @Override
                        public void onCancel(DialogInterface arg0) {
                        }
                    });
                    //设置标题
                    TextView titleTv = (TextView)dialogview.findViewById(R.id.title);
                    titleTv.setText(R.string.operation);
                    //设置内容
                    ListView listView = (ListView) dialogview.findViewById(R.id.list);
                    //将数据源和ListView绑定
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.dialog_list_item_1,items);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new OnItemClickListener(){
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View v, int pos,
                                long type) {
                            // The menu closes first, and then the chosen action opens its own
                            // dialog.
                            AbDialogUtil.removeDialog(getActivity());
                            if(pos == 0){//重命名
                                View dialogview_1 = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_text_button, null);
                                AbDialogUtil.showDialog(dialogview_1, R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit);
                                Button left_btn = (Button)dialogview_1.findViewById(R.id.left_btn);
                                Button right_btn = (Button)dialogview_1.findViewById(R.id.right_btn);
                                TextView title_choices = (TextView)dialogview_1.findViewById(R.id.title_choices);
                                title_choices.setText(R.string.rename);
                                final EditText editText = (EditText)dialogview_1.findViewById(R.id.folder_name);
                                // Only the name without extension is prefilled, with the cursor at
                                // its end. The original extension is added back on save.
                                editText.setText(FileUtils.nameWithoutExtension(myFile.getName()));
                                Editable etext = editText.getText();
                                Selection.setSelection(etext, etext.length());
                                right_btn.setOnClickListener(new OnClickListener(){
                                    @Override
                                    public void onClick(View arg0) {
                                        AbDialogUtil.removeDialog(getActivity());
                                        Editable editable = editText.getEditableText();
                                        // Empty input does nothing more, since the dialog is
                                        // already closed.
                                        if(editable != null && !("".equals(editable.toString()))){
                                            
                                            File file = new File(myFile.getUrl());
                                            String lastName = "";
                                            String newPath = "";
                                            if(file.exists()){
                                                if(file.isFile()){
                                                    // The extension is the text after the last dot, so
                                                    // "a.b.jpg" gives "jpg".
                                                    lastName = file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length());
                                                    // The new path keeps the parent folder. For example,
                                                    // renaming /sdcard/DCIM/a.jpg to "b" gives
                                                    // /sdcard/DCIM/b.jpg.
                                                    newPath =  myFile.getUrl().substring(0, myFile.getUrl().lastIndexOf(File.separator)) + File.separator + editable.toString() + "." +lastName;
                                                }else if(file.isDirectory()){
                                                    // A directory gets no extension, and lastName stays
                                                    // empty, so the media-store update below is skipped.
                                                    newPath =  myFile.getUrl().substring(0, myFile.getUrl().lastIndexOf(File.separator)) + File.separator + editable.toString();
                                                }
                                                File newFile = new File(newPath);
                                                // An existing target is never overwritten; a toast
                                                // names the clash instead.
                                                if(!newFile.exists()){
                                                    boolean renamed = file.renameTo(newFile);//将旧名改为新名
                                                    // Only a renamed file with a non-empty extension is
                                                    // reported to the media store.
                                                    if(renamed && !("".equals(lastName))){
                                                        //重命名好后，更新媒体库
                                                        FileUtils.renameMeadiaByContentResolver(getActivity(), myFile.getUrl(), lastName, newPath);
                                                    }
                                                    // The stored collection is rewritten with the new
                                                    // path so the reload shows it. A failed rename shows
                                                    // an error, and the list reloads either way.
                                                    if(renamed){
                                                        FileUtils.renameCollection(getActivity(), "img_coll_key", myFile.getUrl(), newPath);
                                                    }else{
                                                        AbToastUtil.showToast(getActivity(), R.string.cz_error);
                                                    }
                                                    loadFragment();
                                                }else{
                                                    AbToastUtil.showToast(getActivity(), editable.toString()+getString(R.string.already_exist)+"！");
                                                }
                                            }else{
                                                // The file no longer exists on disk, so the list is
                                                // reloaded to drop or refresh it.
                                                AbToastUtil.showToast(getActivity(), getString(R.string.wjbcz)+"！");
                                                loadFragment();
                                            }
                                        }
                                    }
                                });
                                left_btn.setOnClickListener(new OnClickListener(){
                                    @Override
                                    public void onClick(View arg0) {
                                        AbDialogUtil.removeDialog(getActivity());
                                    }
                                });
                            }else if(pos == 1){//删除      
                                AbDialogUtil.showAlertDialog(getActivity(), getString(R.string.delete), getString(R.string.sfshanchu)+"？", new AbAlertDialogFragment.AbDialogOnClickListener(){
                                    @Override
                                    public void onNegativeClick() {
                                        
                                    }
                    
                                    @Override
                                    public void onPositiveClick() {
                                        // DeleteFileTask receives a one-entry map keyed by file
                                        // path. The list reloads in its completion callback.
                                        HashMap<String, MyFile> fileMap = new HashMap<String, MyFile>();
                                        fileMap.put(myFile.getUrl(), myFile);
                                        DeleteFileTask dft = new DeleteFileTask(getActivity(), fileMap, false, new AsyncTaskCallback(){
                                            @Override
                                            public void LastCallback() {
                                                loadFragment();
                                            }
                                        });
                                        dft.execute();
                                    }
                                });
                            }else{//详情
                                // Modified time is multiplied by 1000 because SimpleDateFormat
                                // takes milliseconds while the stored value is in seconds. A value
                                // of 60 becomes 60000 ms.
                                String[] details = new String[]{
                                        getString(R.string.mc) + " : " + myFile.getName(),
                                        getString(R.string.dx) + " : " + FileInfoUtils.getLegibilityFileSize(myFile.getSize()),
                                        getString(R.string.sj) + " : " + sdf.format(myFile.getModefiedTime() * 1000L ),
                                        getString(R.string.lj) + " : " + myFile.getUrl()
                                };
                                
                                //获取自定义视图
                                View dialogview = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_button_listview2, null);
                                
                                AbDialogUtil.showDialog(dialogview, R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter,R.animator.fragment_pop_top_exit,  new OnCancelListener() {
                                    
                                    @Override
                                    public void onCancel(DialogInterface arg0) {
                                    }
                                });
                                //设置标题
                                TextView titleTv = (TextView)dialogview.findViewById(R.id.title);
                                titleTv.setText(R.string.details);
                                //设置内容
                                ListView listView = (ListView) dialogview.findViewById(R.id.list);
                                //将数据源和ListView绑定
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.dialog_list_item_1,details);
                                listView.setAdapter(adapter);
                                // Tapping a detail row does nothing; only the close button
                                // dismisses this dialog.
                                listView.setOnItemClickListener(new OnItemClickListener(){
                                    @Override
                                    public void onItemClick(AdapterView<?> arg0, View v, int pos,
                                                                long type) {
                                    
                                    }

                                });

                                Button closeBtn = (Button) dialogview.findViewById(R.id.closeBtn);
                                closeBtn.setOnClickListener(new OnClickListener() {
                                    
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
        // Empty data before the first load lets the adapter and selectAll run safely on an empty
        // grid.
        fileArray = new MyFile[0];
        fileArrayList = new ArrayList<MyFile>();
        listImgItemAdaper = new ListImgItemAdaper(getActivity(), 0 , fileArrayList);
        mGridView.setAdapter(listImgItemAdaper);
        return f;
    }
    
   
    /**
     * 开始加载图片
     */
    private void loadImgList(final FileOder fileoder) {
        // The loading dialog cannot be dismissed by the user. The task starts from onLoad, so
        // loading begins once the dialog is up. Its callback runs after onPostExecute on the UI
        // thread, filling the grid and then closing the dialog.
        final AbLoadDialogFragment mDialogFragment = AbDialogUtil.showLoadDialog(getActivity(), R.drawable.ic_load, "Loading...");
        mDialogFragment.setCancelable(false);
        mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
            @Override
            public void onLoad(){
                LoadImgaeCollectionTask lict = new LoadImgaeCollectionTask(fileoder, new AsyncTaskCallback(){
                    @Override
                    public void LastCallback() {
                        setUpAdapter();
                        mDialogFragment.dismiss();
                    }
                });
                lict.execute();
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
     * Runs on the task's background thread. Columns are read by projection order: 1 is IMAGE_ID
     * and 2 is DATA. put overwrites, so the last row for an image wins, and the map is not cleared
     * between loads.
     */
    private void getThumbnails() {
        ContentResolver cr = getActivity().getContentResolver();
        String[] thumbColumns = { MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID,  MediaStore.Images.Thumbnails.DATA };  
        Cursor thumbCursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, null, null, null);  
        while(thumbCursor.moveToNext()){
           String image_id = thumbCursor.getString(1);  
           String data = thumbCursor.getString(2);  
           thumbnailsMap.put(image_id, data);
        }
        thumbCursor.close();
   }
    
    /**
     * 初始化界面数据
     */
    private void setUpAdapter(){
        // The task can finish after the fragment is detached or before its view exists; in that
        // case nothing is updated.
        if (getActivity() == null || mGridView == null) {
            return;
        }
        
        // The copy keeps fileArray's sorted order, which the gallery index relies on.
        fileArrayList.clear();
        for(int i = 0; i < fileArray.length; i++){
            fileArrayList.add(fileArray[i]);
        }
        listImgItemAdaper.notifyDataSetChanged();
    }
    
    
    /**
     * 加载Fragment
     */
    public void loadFragment() {
        // Values 0 to 3 choose type, size, name or date ordering. Any other value leaves fileoder
        // null, and Arrays.sort then uses the elements' natural ordering.
        int type = IDataSharedUtil.getInt(getActivity(), "sort_type");//排序方式
        FileOder fileoder = null;
        switch(type){
        case 0://按类型 
            fileoder = new FileOderByType();
            break;
        case 1://按大小 
            fileoder = new FileOderBySize();
            break;
        case 2://按名称 
            fileoder = new FileOderByName();
            break;
        case 3:
            fileoder = new FileOderByDate();
            break;
        default:
            break;
        } 
        loadImgList(fileoder);
    }
    
    /**
     * 全选/反选
     */
    public void checkAll(View rightBtnView) {
        // Reads and flips the grid tag, relabels the button to the opposite action, then lets the
        // adapter apply the new state.
        int flag = (Integer)mGridView.getTag();
        if(flag == 0){//全选
            listImgItemAdaper.selectAll = true;
            mGridView.setTag(1);//标识为反选
            TitleViewUtils.getinstances().updateLeftView(rightBtnView, false, (String) getString(R.string.fanxuan));
        }else{
            listImgItemAdaper.selectAll = false;
            mGridView.setTag(0);//标识为全选
            TitleViewUtils.getinstances().updateLeftView(rightBtnView, false, (String) getString(R.string.quanxuan));
        }
        listImgItemAdaper.selectAll();
    }
    
    /**
     * 类说明：
     * 扩展ArrayAdapter显示图片
     */
    public class ListImgItemAdaper extends ArrayAdapter<MyFile>{
        /**
         * Target state applied by selectAll(): true selects every file, and false clears all.
         */
        public boolean selectAll = false;
        /**
         * Every check-mark view bound by getView, kept so selectAll can update on-screen cells
         * without rebinding. Recycled views can be added more than once, which only repeats the
         * same visibility change.
         */
        private ArrayList<ImageView> selectArray;
        public ListImgItemAdaper(Context context, int textViewResourceId,
                ArrayList<MyFile> media) {
            // super receives the fragment's activity and resource 0. Rows are built by getView,
            // which inflates the item layout itself.
            super(getActivity(), 0, media);
            selectArray = new ArrayList<ImageView>();
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // If we weren't given a view, inflate one
            if (convertView == null) {
                // A recycled view is reused as is; a new one is inflated only when none is
                // offered.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_fragment_list_imgs, parent, false);
            }
            MyFile myFile = getItem(position);
            
            ImageView img = (ImageView)convertView.findViewById(R.id.id_img);
            // The placeholder is reset first so a recycled cell never shows the previous image
            // while Glide loads.
            img.setImageResource(R.drawable.default_pic);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Uri uri = Uri.withAppendedPath(Uri.parse("content://media/external/images/media"), "" + myFile.getId());
                Glide.with(getActivity()).load(uri).placeholder(R.drawable.default_pic).into(img);
            }else{
                Glide.with(getActivity()).load(myFile.getUrl()).placeholder(R.drawable.default_pic).into(img);
            }
            
            ImageView selectImg = (ImageView)convertView.findViewById(R.id.select_img);
            selectArray.add(selectImg);
            // The tag is reset on every bind because views are recycled; the click handlers read
            // the item from it.
            selectImg.setTag(myFile);
            if(selectMap.get(myFile.getId()) == null){
                selectImg.setVisibility(View.INVISIBLE);
            }else{
                selectImg.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
        public void selectAll(){
            // Applies to all of fileArray, not just visible cells, then updates visible marks. The
            // host then gets message 100 if any file is selected, and 101 otherwise, so clearing
            // with an empty array sends 101.
            for(int i = 0; i < fileArray.length; i++){
                MyFile myFile = fileArray[i];
                if(this.selectAll){
                    selectMap.put(myFile.getId(), myFile);
                }else{
                    selectMap.remove(myFile.getId());
                }
            }
            for(int i = 0; i < selectArray.size(); i++){
                ImageView iamge = selectArray.get(i);
                if(this.selectAll){
                    iamge.setVisibility(View.VISIBLE);
                }else{
                    iamge.setVisibility(View.INVISIBLE);
                }
            }
            if(selectMap.keySet().size() > 0){
                ia.handler.sendEmptyMessage(100);
            }else{
                ia.handler.sendEmptyMessage(101);
            }
        }
    }
    
    /**
     * 类说明：
     * 异步加载图片集合
     */
    public class LoadImgaeCollectionTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * Comparator used for sorting; null when the sort setting was out of range.
         */
        FileOder fileoder;
        AsyncTaskCallback asyncTaskCallback;
        
        public LoadImgaeCollectionTask(FileOder fileoder, AsyncTaskCallback asyncTaskCallback) {
            this.fileoder = fileoder;
            this.asyncTaskCallback = asyncTaskCallback;
        } 
        
        @Override
        protected Integer doInBackground(Void... arg0) {
            // Refreshes the thumbnail map before reading the collection.
            getThumbnails();
            Object obj = IDataSharedUtil.readObject(getActivity(), "img_coll_key");
            // A missing stored object yields an empty map; otherwise it is cast to a map of MyFile
            // values.
            HashMap<String, MyFile> map = obj == null ? new HashMap<String, MyFile>() : (HashMap<String, MyFile>)obj;
            // fileArray is replaced on the background thread. HashMap order is arbitrary until the
            // sort below, and the UI reads the array only after onPostExecute.
            fileArray = new MyFile[map.keySet().size()];
            int i = 0;
            for(String key : (Set<String>) map.keySet()){
                MyFile file = map.get(key);
                fileArray[i] = file;
                i++;
            }
            // Sorts in place with the chosen comparator, producing the order shown in the grid and
            // the gallery.
            if (fileArray != null) Arrays.sort(fileArray, fileoder);
            return null;
        }
        
        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread, so the callback may touch views directly.
            asyncTaskCallback.LastCallback();
        }
        
        @Override
        protected void onPreExecute() {
        }
    }
}
