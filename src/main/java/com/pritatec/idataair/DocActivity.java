/*
 * Shows document files in a six-page ViewPager of DocFragment pages and lets the user select files
 * on the current page, then move, copy, share, zip or delete them. Every title-bar, bottom-bar and
 * dialog action reads myPagerAdapter.fragments[currentFramentItem], so all of them act on
 * whichever page was last selected. reLoadBar switches between normal mode and selection mode by
 * flipping hasSelect, the title texts and the right-button tag. loadPicBottom redraws the bottom
 * bar to match: a sort dropdown in normal mode, or an action row in selection mode. The public
 * handler refreshes the selection count, and its messages 100 and 101 turn the action row's
 * listeners on or off. A music strip above the pager is shown by a broadcast receiver and hidden
 * on each resume.
 */
package com.pritatec.idataair;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ab.activity.AbActivity;
import com.ab.fragment.AbAlertDialogFragment;
import com.ab.model.AbMenuItem;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbBottomBar;
import com.ab.view.titlebar.AbTitleBar;
import com.pritatec.api.FileInfoUtils;
import com.pritatec.idataair.AsyncTask.AsyncTaskCallback;
import com.pritatec.idataair.AsyncTask.DeleteFileTask;
import com.pritatec.idataair.AsyncTask.ZipTask;
import com.pritatec.idataair.fragment.DocFragment;
import com.pritatec.idataair.service.PlayerService;
import com.pritatec.idataair.utils.FileSizeUtil;
import com.pritatec.idataair.utils.FileUtils;
import com.pritatec.idataair.utils.IDataSharedUtil;
import com.pritatec.idataair.utils.ImageColorUtils;
import com.pritatec.idataair.utils.StorageList;
import com.pritatec.idataair.view.TitleViewUtils;
import com.pritatec.idataair.widget.PagerSlidingTabStrip;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Activity state is kept in plain fields shared by the listeners below, so every callback sees the
 * latest page index and mode.
 */
public class DocActivity extends AbActivity{
    /**
     * Owns the fragments array that every action indexes with currentFramentItem; it is created in
     * init, so nothing may touch it before init runs.
     */
    MyPagerAdapter myPagerAdapter;
    ViewPager viewPager;
    PagerSlidingTabStrip tabs;
    /**
     * Tint used for the tab strip background and for enabled bottom-bar icons in imageAddColor.
     */
    public int color;
    private AbBottomBar mAbBottomBar = null;
    /**
     * Index of the selected page; it starts at 0, so the delayed first load in init targets page 0
     * unless a page change arrives first. It is only updated in onPageSelected.
     */
    private int currentFramentItem=0;
    /**
     * Mini player strip, hidden in onResume and shown by PlayerReceiver when a track path arrives.
     */
    LinearLayout play_music_layout;
    RelativeLayout play_name_layout,play_music_icon_layout;
    TextView play_name;
    RelativeLayout close_Btn_layout;
    /**
     * Registered in init and unregistered in onDestroy; the two calls must stay paired.
     */
    private PlayerReceiver playerReceiver;

    /**
     * True while selection mode is on; loadPicBottom picks its layout from it and the handler
     * decides from it whether to show the count.
     */
    public boolean hasSelect=false;
 /**
  * String resource restored as the middle title whenever selection mode ends.
  */
 private int midStr= R.string.doc;
 /**
  * The custom title view built in initTitleBar; reLoadBar and the handler update its middle, left
  * and right parts in place.
  */
 private View titleView;
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    color = this.getResources().getColor(R.color.text_color_doc);
    //设置布局内容
    setAbContentView(R.layout.page_main_activity);
    initTitleBar();

    initBottomBar();
    init();

}

/**
 * Replaces the title bar content with a custom view that has a left button (back or select-all)
 * and a right button (select or cancel). Its listeners reach myPagerAdapter only when clicked, so
 * it is safe to build them before init creates the adapter.
 */
private void initTitleBar() {
    AbTitleBar mAbTitleBar = this.getTitleBar();
    // The default title contents are cleared so that only the custom view added below is shown.
    mAbTitleBar.removeAllViews();
    midStr= R.string.doc;
    titleView=TitleViewUtils.getinstances().initTitle(getApplication(), "〈",getText(R.string.internal_storage),getText(R.string.doc),getText(R.string.select),
            R.drawable.text_color_selector_doc, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The left button's Integer tag chooses the action: 0 closes the activity, and
                    // any other value runs checkAll on the current page.
                    if (((Integer) v.getTag()) == 0) {//返回
                       finish();
                    }else {
                        //全选
                        myPagerAdapter.fragments[currentFramentItem].checkAll(titleView);
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The right button's tag is passed straight to reLoadBar. reLoadBar writes the
                    // opposite value into title_right_layout's tag, so repeated taps alternate
                    // between entering and leaving selection mode.
                    int tag = (Integer) v.getTag();
                    reLoadBar(tag);
                }
            });
    LinearLayout.LayoutParams layoutParams = new
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    mAbTitleBar.addView(titleView, layoutParams);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        getWindow();
    }
}

  /**
   * Tag 0 enters selection mode, and any other value leaves it. Callers pass 1 to reset after an
   * action, a page change or an activity result. Both paths end by redrawing the bottom bar with
   * its actions disabled.
   */
  private  void reLoadBar(int tag){
      View tagView=titleView.findViewById(R.id.title_right_layout);
    if (tag == 0) {
        hasSelect = true;
        // The middle title becomes selected/total. For example, 3 entries in selectMap on a list
        // of 12 shows "3/12".
        int seletNum = myPagerAdapter.fragments[currentFramentItem].selectMap.size();
        int num = myPagerAdapter.fragments[currentFramentItem].myAdapter.getCount();
        TitleViewUtils.getinstances().updateMidView(titleView, seletNum + "/" + num);
        TitleViewUtils.getinstances().updateLeftView(titleView, false, getString(R.string.quanxuan));
        TextView text= (TextView) tagView.findViewById(R.id.title_right_text);
        text.setText(R.string.quxiao);
        // Storing 1 makes the next tap on the right button leave selection mode.
        tagView.setTag(1);
        myPagerAdapter.fragments[currentFramentItem].hasSelect = true;
        myPagerAdapter.fragments[currentFramentItem].myAdapter.select();
    }else {
        myPagerAdapter.fragments[currentFramentItem].hasSelect = false;
        // Only the leaving path checks myAdapter for null. reLoadBar(1) runs on page changes and
        // activity results, when the page's adapter may not exist yet, and then the reset of the
        // list is skipped.
        if (myPagerAdapter.fragments[currentFramentItem].myAdapter != null) {
            myPagerAdapter.fragments[currentFramentItem].myAdapter.select();
            // The selectAll flag is cleared and the list tag is set to 0 before selectAll() is
            // called, in that order.
            myPagerAdapter.fragments[currentFramentItem].myAdapter.selectAll=false;
            myPagerAdapter.fragments[currentFramentItem].mListView.setTag(0);
            myPagerAdapter.fragments[currentFramentItem].myAdapter.selectAll();
        }
        hasSelect=false;
        TitleViewUtils.getinstances().updateMidView(titleView, getText(midStr));
        TitleViewUtils.getinstances().updateLeftView(titleView, true, getString(R.string.internal_storage));
        TextView text = (TextView) tagView.findViewById(R.id.title_right_text);
        text.setText(R.string.select);
        tagView.setTag(0);
    }
    // The bar is always redrawn disabled here, because the action listeners are attached only when
    // a handler message 100 calls loadPicBottom(true).
    loadPicBottom(false);
}
    /**
     * At this point hasSelect is still false, so the normal sort bar is drawn.
     */
    private void initBottomBar(){
        mAbBottomBar = this.getBottomBar();
        //设置前景的显示
        mAbBottomBar.setVisibility(View.VISIBLE);
        loadPicBottom(false);
    }

    /**
     * Decodes the drawable and tints it with color only when isSelect is true; otherwise it
     * returns the plain bitmap. Tinted icons mark enabled actions.
     */
    private Bitmap imageAddColor(int pic,boolean isSelect){
        Bitmap bd=BitmapFactory.decodeResource(this.getResources(), pic);
        if(isSelect){
            bd= ImageColorUtils.getAlphaBitmap(bd, color);
        }
        return bd;
    }
    /**
     * Rebuilds the bottom bar from scratch on each call. In selection mode it inflates five action
     * buttons, which are tinted and clickable only when isEnable is true. In normal mode it
     * inflates a single sort button with a dropdown list.
     */
    private void loadPicBottom(boolean isEnable){
        View bottomView=null;
        //底部选中界面
        if (hasSelect) {
            bottomView = mInflater.inflate(R.layout.bottom_bar_selected2, null);
            ImageButton tab1 = (ImageButton) bottomView.findViewById(R.id.tab_2);
            tab1.setImageBitmap(imageAddColor(R.drawable.openin_icon,isEnable));
            ImageButton tab2 = (ImageButton) bottomView.findViewById(R.id.tab_3);
            tab2.setImageBitmap(imageAddColor(R.drawable.fz_icon,isEnable));
            ImageButton tab3 = (ImageButton) bottomView.findViewById(R.id.tab_4);
            tab3.setImageBitmap(imageAddColor(R.drawable.share_icon,isEnable));
            ImageButton tab4 = (ImageButton) bottomView.findViewById(R.id.tab_5);
            tab4.setImageBitmap(imageAddColor(R.drawable.ys_icon,isEnable));
            ImageButton tab5 = (ImageButton) bottomView.findViewById(R.id.tab_6);
            tab5.setImageBitmap(imageAddColor(R.drawable.sc_icon,isEnable));
            // Without this branch the buttons are drawn untinted and have no listeners, so taps on
            // them do nothing.
            if (isEnable) {
                //移动
                tab1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The move action lists storage targets, lets the user pick one, then
                        // opens FileListActivity with type 1 to choose the destination folder.
                        StorageList storageList = new StorageList(DocActivity.this);
                        final List pathsList = storageList.getSdCardArray();
                        String mac = SelfDefineApplication.getInstance().mac;
                        String[] strings;
                        // When mac is set, an extra network entry is added after the local paths,
                        // at index pathsList.size().
                        if (mac != null) {
                            int moreSize = pathsList.size();
                            // With two local paths the labels are phone, sd card, external. With
                            // three they are phone, sd card, sd card1, external, because the index
                            // 2 entry is numbered i - 1 = 1.
                            if (moreSize > 1) {
                                strings = new String[moreSize + 1];
                                for (int i = 0; i < pathsList.size(); i++) {
                                    if (i == 0) {
                                        strings[i] = getString(R.string.phone) + "(" +
                                                getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(
                                                FileSizeUtil.getAvailableExternalMemorySize(new File((String) pathsList.get(i))))
                                                + ")";
                                    } else if (i == 1) {
                                        strings[i] = getString(R.string.sd_card) + "(" +
                                                getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(
                                                FileSizeUtil.getAvailableExternalMemorySize(new File((String) pathsList.get(i))))
                                                + ")";
                                    } else {
                                        strings[i] = getString(R.string.sd_card) + (i - 1) + "(" +
                                                getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(
                                                FileSizeUtil.getAvailableExternalMemorySize(new File((String) pathsList.get(i))))
                                                + ")";
                                    }
                                }
                                strings[pathsList.size()] = getString(R.string.external_torage) + "(" +
                                        getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(
                                        SelfDefineApplication.getInstance().availablelength)
                                        + ")";
                            } else {
                                strings = new String[]{getString(R.string.internal_storage) + "(" +
                                        getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(
                                        FileSizeUtil.getAvailableExternalMemorySize())
                                        + ")", getString(R.string.external_torage) + "(" +
                                        getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(
                                        SelfDefineApplication.getInstance().availablelength)
                                        + ")"};
                            }
                        } else {
                            // With no mac there is no network entry, only one label per local
                            // path.
                            strings = new String[pathsList.size()];
                            for (int i = 0; i < pathsList.size(); i++) {
                                if (i == 0) {
                                    strings[i] = getString(R.string.phone) + "(" +
                                            getString(R.string.available) + "" + "：" + FileInfoUtils.getLegibilityFileSize(
                                            FileSizeUtil.getAvailableExternalMemorySize(new File((String) pathsList.get(i))))
                                            + ")";
                                } else if (i == 1) {
                                    strings[i] = getString(R.string.sd_card) + "(" +
                                            getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(
                                            FileSizeUtil.getAvailableExternalMemorySize(new File((String) pathsList.get(i))))
                                            + ")";
                                } else {
                                    strings[i] = getString(R.string.sd_card) + (i - 1) + "(" +
                                            getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(
                                            FileSizeUtil.getAvailableExternalMemorySize(new File((String) pathsList.get(i))))
                                            + ")";
                                }
                            }
                        }
                        final View headerView = LayoutInflater.from(DocActivity.this).inflate(R.layout.dialog_button_listview, null);
                        AbDialogUtil.showDialog(headerView, R.animator.fragment_top_enter, R.animator.fragment_top_exit
                                , R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit, new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {

                                    }
                                });
                        TextView title = (TextView) headerView.findViewById(R.id.title);
                        title.setText(R.string.move_to);
                        ListView list = (ListView) headerView.findViewById(R.id.list);
                        list.setAdapter(new ArrayAdapter<String>(DocActivity.this, R.layout.dialog_list_item_1, strings));
                        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                //当前内存，当前sd,usb
                                AbDialogUtil.removeDialog(DocActivity.this);
                                Intent intent = new Intent();
                                intent.setClass(DocActivity.this, FileListActivity.class);
                                intent.putExtra("type", 1);
                                // Any position at or past the last local path is the network
                                // entry, so urlType becomes 1 and parentUrl becomes "/webdav/".
                                // For example, with two paths, position 2 goes to the network root
                                // and position 1 goes to the second local path.
                                intent.putExtra("urlType",position>=pathsList.size()?1:0);
                                intent.putExtra("parentUrl",position>=pathsList.size()?"/webdav/":(String)pathsList.get(position));
                                // The selection is stored under "select_Map" before the activity
                                // starts, because the intent itself only carries type, urlType and
                                // parentUrl.
                                IDataSharedUtil.saveObject(getApplicationContext(), "select_Map", myPagerAdapter.fragments[currentFramentItem].selectMap);
                                startActivityForResult(intent, 0);
                                // Selection mode is left at once; the page is reloaded later in
                                // onActivityResult, and only when the result is RESULT_OK.
                                reLoadBar(1);
                            }
                        });
                    }});

                //复制到
                tab2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Copy follows the same steps as move, except for the dialog title and
                        // type 2 in the intent.
                        StorageList storageList = new StorageList(DocActivity.this);
                        final List pathsList = storageList.getSdCardArray();
                        String mac = SelfDefineApplication.getInstance().mac;
                        String[] strings;
                        if (mac != null) {
                            int moreSize = pathsList.size();
                            if (moreSize > 1) {
                                strings = new String[moreSize + 1];
                                for (int i = 0; i < pathsList.size(); i++) {
                                    if (i == 0) {
                                        strings[i] = getString(R.string.phone) + "(" +
                                                getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(
                                                FileSizeUtil.getAvailableExternalMemorySize(new File((String) pathsList.get(i))))
                                                + ")";
                                    } else if (i == 1) {
                                        strings[i] = getString(R.string.sd_card) + "(" +
                                                getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(
                                                FileSizeUtil.getAvailableExternalMemorySize(new File((String) pathsList.get(i))))
                                                + ")";
                                    } else {
                                        strings[i] = getString(R.string.sd_card) + (i - 1) + "(" +
                                                getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(
                                                FileSizeUtil.getAvailableExternalMemorySize(new File((String) pathsList.get(i))))
                                                + ")";
                                    }
                                }
                                strings[pathsList.size()] = getString(R.string.external_torage) + "(" +
                                        getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(
                                        SelfDefineApplication.getInstance().availablelength)
                                        + ")";
                            } else {
                                strings = new String[]{getString(R.string.internal_storage) + "(" +
                                        getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(
                                        FileSizeUtil.getAvailableExternalMemorySize())
                                        + ")", getString(R.string.external_torage) + "(" +
                                        getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(
                                        SelfDefineApplication.getInstance().availablelength)
                                        + ")"};
                            }
                        } else {
                            strings = new String[pathsList.size()];
                            for (int i = 0; i < pathsList.size(); i++) {
                                if (i == 0) {
                                    strings[i] = getString(R.string.phone) + "(" +
                                            getString(R.string.available) + "" + "：" + FileInfoUtils.getLegibilityFileSize(
                                            FileSizeUtil.getAvailableExternalMemorySize(new File((String) pathsList.get(i))))
                                            + ")";
                                } else if (i == 1) {
                                    strings[i] = getString(R.string.sd_card) + "(" +
                                            getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(
                                            FileSizeUtil.getAvailableExternalMemorySize(new File((String) pathsList.get(i))))
                                            + ")";
                                } else {
                                    strings[i] = getString(R.string.sd_card) + (i - 1) + "(" +
                                            getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(
                                            FileSizeUtil.getAvailableExternalMemorySize(new File((String) pathsList.get(i))))
                                            + ")";
                                }
                            }
                        }
                        final View headerView = LayoutInflater.from(DocActivity.this).inflate(R.layout.dialog_button_listview, null);
                        AbDialogUtil.showDialog(headerView, R.animator.fragment_top_enter, R.animator.fragment_top_exit
                                , R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit, new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {

                                    }
                                });
                        TextView title = (TextView) headerView.findViewById(R.id.title);
                        title.setText(R.string.copy_to);
                        ListView list = (ListView) headerView.findViewById(R.id.list);
                        list.setAdapter(new ArrayAdapter<String>(DocActivity.this, R.layout.dialog_list_item_1, strings));
                        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                //当前内存，当前sd,usb
                                AbDialogUtil.removeDialog(DocActivity.this);
                                Intent intent=new Intent();
                                intent.setClass(DocActivity.this, FileListActivity.class);
                                intent.putExtra("type", 2);
                                intent.putExtra("urlType",position>=pathsList.size()?1:0);
                                intent.putExtra("parentUrl",position>=pathsList.size()?"/webdav/":(String)pathsList.get(position));
                                IDataSharedUtil.saveObject(getApplicationContext(), "select_Map", myPagerAdapter.fragments[currentFramentItem].selectMap);
                                startActivityForResult(intent, 0);
                                reLoadBar(1);
                            }
                        });
                    }
                });

                //分享到
                tab3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String shareTitle=getString(R.string.share);
                        ArrayList<Uri> uris = new ArrayList<>();
                        Set<String> keys = myPagerAdapter.fragments[currentFramentItem].selectMap.keySet();
                        for (String key:keys) {
                            File file = new File(myPagerAdapter.fragments[currentFramentItem].selectMap.get(key).getUrl());
                            Uri shareFile = Uri.fromFile(file);
                            uris.add(shareFile);
                        }
                        FileUtils.shareFile(DocActivity.this,uris,"application/*",shareTitle);
                    }
                });

                //压缩到
                tab4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                         // Asks for an archive name in a dialog, then zips the selection into a
                         // folder named by R.string.zip under the external storage root.
                         final View headView = mInflater.inflate(R.layout.dialog_text_button, null);
                         AbDialogUtil.showDialog(headView, R.animator.fragment_top_enter, R.animator.fragment_top_exit
                                        , R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit);
                                final Button left_btn = (Button) headView.findViewById(R.id.left_btn);
                                Button right_btn = (Button) headView.findViewById(R.id.right_btn);
                                TextView title_choices = (TextView) headView.findViewById(R.id.title_choices);
                                title_choices.setText(R.string.ysFileName);
                                final EditText folderName = (EditText) headView.findViewById(R.id.folder_name);
                                right_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The dialog is removed before the name is checked, so an
                                        // empty name just closes it without creating an archive.
                                        AbDialogUtil.removeDialog(DocActivity.this);

                                        Editable editable = folderName.getEditableText();
                                        if (editable == null || "".equals(editable.toString())) {
                                            return;
                                        }
                                        String zipPackage=getString(R.string.zip);
                                        String defaultZip = Environment.getExternalStorageDirectory().getAbsolutePath();
                                        FileUtils.createDir(defaultZip,zipPackage);
                                        // For example, the name "notes" gives <external root>/<zip
                                        // folder>/notes.zip; the folder is created first by
                                        // createDir.
                                        File save = new File(defaultZip + File.separator   + zipPackage
                                                + File.separator + editable.toString() + ".zip");
                                        // An existing archive is never overwritten; a toast is
                                        // shown and nothing is zipped.
                                        if(save.exists()){
                                            AbToastUtil.showToast(DocActivity.this, R.string.createfileexists);
                                            return;
                                        }

                                        // The selection, the target file and 0 go to ZipTask. Its
                                        // callback resets selection mode but does not reload the
                                        // page.
                                        new ZipTask(DocActivity.this,myPagerAdapter.fragments[currentFramentItem].selectMap
                                                ,save,0, new AsyncTaskCallback() {
                                            @Override
                                            public void LastCallback() {
                                                reLoadBar(1);
                                            }
                                        }).execute();
                                    }
                                });
                                left_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AbDialogUtil.removeDialog(DocActivity.this);
                                    }
                                });
                    }
                });
               //删除
                tab5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes only after the user confirms. The callback resets selection mode
                        // and reloads the page selected at the time the callback runs.
                        AbDialogUtil.showAlertDialog(DocActivity.this, getString(R.string.delete), getString(R.string.sfshanchu) + "？", new AbAlertDialogFragment.AbDialogOnClickListener() {
                            @Override
                            public void onPositiveClick() {
                                new DeleteFileTask(DocActivity.this,myPagerAdapter.fragments[currentFramentItem].selectMap,false
                                        , new AsyncTaskCallback() {
                                    @Override
                                    public void LastCallback() {
                                        reLoadBar(1);
                                        // currentFramentItem is read when the task finishes, not
                                        // when it starts, so the page loaded here is the one
                                        // selected at that moment.
                                        myPagerAdapter.fragments[currentFramentItem].loadFragment();
                                    }
                                }).execute();
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });
                    }
                });
            }
            // setBottomView replaces the previous bar, so each call leaves exactly one bar layout
            // in place.
            mAbBottomBar.setBottomView(bottomView);
        }else{
            //底部正常界面
            bottomView = mInflater.inflate(R.layout.bottom_bar_normal, null);
            ImageButton tab1 = (ImageButton) bottomView.findViewById(R.id.sortBtn);
            // The sort icon is always tinted, because it has no disabled state.
            tab1.setImageBitmap(imageAddColor(R.drawable.sort,true));
            mAbBottomBar.setBottomView(bottomView);
            //排序界面
            View pop = mInflater.inflate(R.layout.list_pop, null);
            ListView pop_List = (ListView) pop.findViewById(R.id.pop_list);
            // The menu order defines the stored sort_type values: 0 type, 1 size, 2 name, 3 date.
            List<AbMenuItem> menuItems = new ArrayList<AbMenuItem>();
            menuItems.add(new AbMenuItem(getString(R.string.filetype)));
            menuItems.add(new AbMenuItem(getString(R.string.filesize)));
            menuItems.add(new AbMenuItem(getString(R.string.filename)));
            menuItems.add(new AbMenuItem(getString(R.string.filedate)));
            ListPopAdapter popAdapter = new ListPopAdapter(this, menuItems, R.layout.item2_list_pop);
            pop_List.setAdapter(popAdapter);
            pop_List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                      // The chosen position is saved, the popup is closed, and the current page is
                      // reloaded with loadFragment.
                      IDataSharedUtil.putInt(DocActivity.this.getApplication(), "sort_type", position);
                      mAbBottomBar.dismissPopupWindow();
                      myPagerAdapter.fragments[currentFramentItem].loadFragment();
                }
            });
            // The popup list is attached to the sort button as its dropdown.
            mAbBottomBar.setDropDown(tab1, pop);
        }

    }
    /**
     * Fixed six-page adapter whose fragments array shares its indexes with page positions and with
     * currentFramentItem. Each DocFragment is built with its own position.
     */
    class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * These raw strings are the tab labels returned by getPageTitle; their count sets both
         * getCount and the array size.
         */
        String[] title={"allDoc","word","excel","ppt","pdf","txt"};
        DocFragment[] fragments =new DocFragment[title.length];

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The array is filled here and in instantiateItem, because FragmentPagerAdapter calls
            // getItem only when its FragmentManager holds no fragment for that position. A slot
            // stays null until the pager has created or restored that page.
            fragments[position]= new DocFragment(position);
            return fragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Fragments restored by the FragmentManager are recorded here too, so the array never
            // holds a stale instance after the activity is recreated.
            fragments[position] = (DocFragment) super.instantiateItem(container, position);
            return fragments[position];
        }

        @Override
        public int getCount() {
            return title.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title[position];
        }

    }
    @Override
    protected void onResume() {
        // The strip is hidden on every resume; it is shown again only when a MUSIC_CURRENT
        // broadcast with a path arrives.
        super.onResume();
        play_music_layout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes the registration made in init.
        unregisterReceiver(playerReceiver);
    }

    /**
     * Registers the receiver, wires the music strip, attaches the pager and the tabs, and then
     * schedules the first page load.
     */
    private void init(){
        playerReceiver = new PlayerReceiver();
        IntentFilter filter = new IntentFilter();
        // Three actions are registered, but onReceive acts only on MUSIC_CURRENT.
        filter.addAction("com.wwj.action.UPDATE_ACTION");
        filter.addAction("com.wwj.action.MUSIC_CURRENT");
        filter.addAction("com.wwj.action.MUSIC_DURATION");
        registerReceiver(playerReceiver, filter);
        play_music_layout= (LinearLayout) findViewById(R.id.play_music_layout);
        play_music_icon_layout= (RelativeLayout) findViewById(R.id.play_music_icon_layout);
        // Both the icon and the name open PlayMusicActivity with isfromPlay set to true.
        play_music_icon_layout .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(DocActivity.this,PlayMusicActivity.class);
                intent.putExtra("isfromPlay",true);
                startActivity(intent);
            }
        });

        play_name_layout= (RelativeLayout) findViewById(R.id.play_name_layout);
        play_name_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(DocActivity.this,PlayMusicActivity.class);
                intent.putExtra("isfromPlay", true);
                startActivity(intent);
            }
        });
        play_name= (TextView) findViewById(R.id.play_name);
        close_Btn_layout= (RelativeLayout) findViewById(R.id.close_Btn_layout);
        close_Btn_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing stops PlayerService and hides the strip.
                Intent play_service   = new Intent(DocActivity.this, PlayerService.class);
                stopService(play_service);
                play_music_layout.setVisibility(View.GONE);
            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        myPagerAdapter=new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(myPagerAdapter);

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setViewPager(viewPager);
        tabs.setBackgroundColor(color);
        // The page-change listener is set on the tab strip, after setViewPager has bound the strip
        // to the pager.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            //滚动完毕的时候触发
            @Override
            public void onPageSelected(int position) {
                // The index is stored before the null check, so even when the page does not exist
                // yet, later actions and the delayed load target the selected page.
                currentFramentItem=position;
                // A page restored with the activity is selected before the pager has created it; the
                // delayed first load below loads it then.
                if (myPagerAdapter.fragments[position] == null) {
                    return;
                }
                // Switching pages reloads the new page and calls reLoadBar(1), which puts the
                // title and bottom bar back into normal mode.
                myPagerAdapter.fragments[currentFramentItem].loadFragment();
                reLoadBar(1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The load is posted 100 ms later because fragments[] slots stay null until the pager
        // creates them. The runnable reads currentFramentItem when it runs, so it loads whichever
        // page is selected at that time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                myPagerAdapter.fragments[currentFramentItem].loadFragment();
            }
        }, 100);

    }
    /**
     * Adapter for the sort popup. It reuses row views through ViewHolder and colours the row that
     * matches the stored sort_type.
     */
    public class ListPopAdapter extends BaseAdapter {
        private Context context;
        private List<AbMenuItem> list;
        private int itemResource;
        public ListPopAdapter(Context context, List<AbMenuItem> list,
                              int itemResource) {
            this.context = context;
            this.list = list;
            this.itemResource = itemResource;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is passed in; otherwise the cached
            // holder is taken from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        itemResource, null);
                holder = new ViewHolder();
                holder.itemText = (TextView) convertView
                        .findViewById(R.id.pop_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            AbMenuItem menuItem = list.get(position);
            holder.itemText.setText(menuItem.getText());
            // The preference is read on each bind, so the highlight follows the last choice saved
            // at the item click. For example, sort_type 2 colours the name row rgb(0,255,127) and
            // draws the other rows black.
            int sort_type = IDataSharedUtil.getInt(context, "sort_type");
            if (position == sort_type) {
                holder.itemText.setTextColor(Color.rgb(0, 255, 127));
            } else {
                holder.itemText.setTextColor(Color.BLACK);
            }
            return convertView;
        }

        class ViewHolder {
            TextView itemText;
        }
    }

    /**
     * Shows the music strip with the track name when a MUSIC_CURRENT broadcast carries a non-null
     * path; every other broadcast is ignored.
     */
    public class PlayerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.wwj.action.MUSIC_CURRENT")) {
                String  path = intent.getStringExtra("path");
                if (path != null) {
                    play_music_layout.setVisibility(View.VISIBLE);
                    // The strip shows the name from nameWithoutExtension rather than the full
                    // path.
                    String play_Name = FileUtils.nameWithoutExtension(path);
                    play_name.setText(play_Name);
                }
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Move and copy both start with request code 0, so only the result code is checked. On
        // RESULT_OK the activity leaves selection mode and reloads the current page.
        if (resultCode==RESULT_OK) {
                 //刷新
                reLoadBar(1);
                myPagerAdapter.fragments[currentFramentItem].loadFragment();
        }
    }
  /**
   * Every message first refreshes the middle title, then message 100 enables the action row and
   * message 101 disables it. Any other value only refreshes the title.
   */
  public  Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The current page and its adapter are dereferenced without a check, so messages must
            // arrive only after that page's myAdapter exists.
            int seletNum=myPagerAdapter.fragments[currentFramentItem].selectMap.size();
            int num=myPagerAdapter.fragments[currentFramentItem].myAdapter.getCount();
            // In selection mode the title shows the count, for example "2/5" when 2 of 5 rows are
            // selected; otherwise it shows midStr again.
            if(hasSelect){
                TitleViewUtils.getinstances().updateMidView(titleView, seletNum + "/" + num);
            }else{
                TitleViewUtils.getinstances().updateMidView(titleView,  getText(midStr));
            }
            super.handleMessage(msg);
            if(msg!=null){
                switch (msg.what) {
                    case 100:
                        loadPicBottom(true);
                        break;
                    case 101:
                        loadPicBottom(false);
                        break;
                }
            }
        }
    };
}
