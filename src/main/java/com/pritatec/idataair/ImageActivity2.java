/*
 * Shows a two-page pager of images and collected images, with a title bar that switches a
 * selection mode on and off and a bottom bar that is rebuilt whenever that mode or the page
 * changes. reLoadBar and handler read the current page's selectMap and adapter to show a
 * selected/total count, and loadPicBottom builds the bottom bar for whichever page
 * currentFramentItem names. In selection mode the bottom buttons collect or uncollect, move or
 * copy through FileListActivity, share, zip or delete the selected MyFile entries, and most of
 * them end selection mode when done. A broadcast receiver shows the name of a playing track in a
 * play bar that can reopen the player or stop its service.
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
import com.pritatec.idataair.bean.MyFile;
import com.pritatec.idataair.fragment.ImageCollectionFragment;
import com.pritatec.idataair.fragment.ImageFragment;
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
import java.util.HashMap;
import java.util.List;

/**
 * Fields hold views from page_main_activity and state shared by the title bar, bottom bar, handler
 * and pager callbacks. Every callback reaches the two fragments through myPagerAdapter, so its
 * fragment fields must be set before any action that uses them runs.
 */
public class ImageActivity2 extends AbActivity {

    PagerSlidingTabStrip tabs;
    ViewPager viewPager;
    MyPagerAdapter myPagerAdapter;
    private View titleView;
    private AbBottomBar mAbBottomBar = null;
    /**
     * Index of the visible pager page: 0 for the ImageFragment page and 1 for the
     * ImageCollectionFragment page. It changes only in onPageSelected, and every branch that uses
     * it tests for exactly 0 or 1, so any other value makes those branches do nothing.
     */
    private int currentFramentItem = 0;
    /**
     * True while selection mode is on. Only reLoadBar writes it; loadPicBottom reads it to pick
     * the selected or normal bottom layout, and handler reads it to pick a count or the plain
     * title.
     */
    public boolean hasSelect = false;
    /**
     * String resource id of the plain middle title, set once in initTitleBar and shown again by
     * reLoadBar and handler whenever selection mode is off.
     */
    private int midStr;
    /**
     * Colour read from R.color.text_color_img in onCreate; it becomes the tab strip background and
     * the tint that imageAddColor applies to bottom bar icons.
     */
    public int color;
    /**
     * Created and registered in init, unregistered in onDestroy; it shows the playing track's name
     * in the play bar.
     */
    private PlayerReceiver playerReceiver;
    /**
     * Play bar views looked up in init. The bar is hidden on each onResume and shown again only by
     * PlayerReceiver when a track path arrives.
     */
    LinearLayout play_music_layout;
    RelativeLayout play_music_icon_layout;
    RelativeLayout play_name_layout;
    TextView play_name;
    RelativeLayout close_Btn_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The colour must be read before the bars are built, because both bottom bar layouts tint
        // icons with it. setAbContentView comes before init, whose findViewById calls look up
        // views from that layout.
        super.onCreate(savedInstanceState);
        color = getResources().getColor(R.color.text_color_img);
        setAbContentView(R.layout.page_main_activity);

        // initBottomBar runs before init creates myPagerAdapter. This works because with
        // currentFramentItem 0 and hasSelect false it builds the normal bar, whose only use of
        // myPagerAdapter is inside the sort item click listener, which cannot fire until the bar
        // is shown.
        initTitleBar();
        initBottomBar();
        init();
    }

    private void initTitleBar() {
        AbTitleBar mAbTitleBar = this.getTitleBar();
        // Existing children are removed so the view built by TitleViewUtils is the only content of
        // the title bar.
        mAbTitleBar.removeAllViews();
        midStr = R.string.pic;
        // The first listener serves the title actions that carry a tag of 0 or another value; the
        // second receives the select toggle. Passing titleView to checkAll gives the fragment the
        // same view this activity updates.
        titleView = TitleViewUtils.getinstances().initTitle(getApplication(), "〈", getText(R.string.internal_storage), getText(R.string.pic), getText(R.string.select), R.drawable.text_color_selector_img, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tag of 0 closes the activity. Any other tag asks the current page's fragment
                // to check all its items; page 0 goes to fragment1 and page 1 to fragment2.
                if (((Integer) v.getTag()) == 0) {
                    finish();
                } else {
                    if (currentFramentItem == 0) {
                        myPagerAdapter.fragment1.checkAll(titleView);
                    } else if (currentFramentItem == 1) {
                        myPagerAdapter.fragment2.checkAll(titleView);
                    }
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reLoadBar stores 0 on title_right_layout outside selection mode and 1 inside it,
                // so this tag tells reLoadBar which way to toggle: 0 enters selection mode and any
                // other value leaves it.
                int hasSelect = (Integer) v.getTag();
                reLoadBar(hasSelect);
            }
        });
        mAbTitleBar.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Switches selection mode for the current page and redraws both bars. An argument of 0 enters
     * the mode; any other value leaves it, resets the page's selection and restores the plain
     * title. Every action callback in this class passes 1, so each finished action ends selection
     * mode.
     */
    private void reLoadBar(int hasSelect) {
        // Both counts stay 0 while the page's adapter is null, so entering selection mode before
        // the page has loaded shows 0/0.
        int selectCount = 0;
        int listAllCount = 0;
        if (currentFramentItem == 0) {
            if (myPagerAdapter.fragment1.listImgItemAdaper != null) {
                selectCount = myPagerAdapter.fragment1.selectMap.size();
                listAllCount = myPagerAdapter.fragment1.listImgItemAdaper.getCount();
            }
        } else if (currentFramentItem == 1) {
            if (myPagerAdapter.fragment2.listImgItemAdaper != null) {
                selectCount = myPagerAdapter.fragment2.selectMap.size();
                listAllCount = myPagerAdapter.fragment2.listImgItemAdaper.getCount();
            }
        }
        View rightView = titleView.findViewById(R.id.title_right_layout);
        // Example: with 3 of 20 images selected, the middle title reads 3/20, the left view shows
        // the select-all text instead of the storage label, and the right view becomes a cancel
        // button whose tag is set to 1.
        if (hasSelect == 0) {
            this.hasSelect = true;
            TitleViewUtils.getinstances().updateMidView(titleView, selectCount + "/" + listAllCount);
            TitleViewUtils.getinstances().updateLeftView(titleView, false, getString(R.string.quanxuan));
            TextView rightTxt = (TextView) rightView.findViewById(R.id.title_right_text);
            rightTxt.setText(R.string.quxiao);
            rightView.setTag(1);
        } else {
            // Leaving the mode: the adapter's selectAll flag is set false before selectAll is
            // called, and the grid tag goes back to 0. The adapter step is skipped when the
            // adapter is null, but the grid tag is still reset.
            if (currentFramentItem == 0) {
                if (myPagerAdapter.fragment1.listImgItemAdaper != null) {
                    myPagerAdapter.fragment1.listImgItemAdaper.selectAll = false;
                    myPagerAdapter.fragment1.listImgItemAdaper.selectAll();
                }
                myPagerAdapter.fragment1.mGridView.setTag(0);
            } else if (currentFramentItem == 1) {
                if (myPagerAdapter.fragment2.listImgItemAdaper != null) {
                    myPagerAdapter.fragment2.listImgItemAdaper.selectAll = false;
                    myPagerAdapter.fragment2.listImgItemAdaper.selectAll();
                }
                myPagerAdapter.fragment2.mGridView.setTag(0);
            }
            this.hasSelect = false;

            TitleViewUtils.getinstances().updateMidView(titleView, getText(midStr));
            // The left view is switched back on and labelled with internal storage, matching the
            // text it was given in initTitleBar.
            TitleViewUtils.getinstances().updateLeftView(titleView, true, getString(R.string.internal_storage));
            TextView rightTxt = (TextView) rightView.findViewById(R.id.title_right_text);
            rightTxt.setText(R.string.select);
            // Tag 0 here means the next tap on the right view passes 0 to reLoadBar and enters
            // selection mode again.
            rightView.setTag(0);
        }
        // The bar is always rebuilt with false here. In selection mode that gives untinted icons
        // with no click listeners, until handler gets a message with what 100 and rebuilds the bar
        // with true.
        loadPicBottom(false);
    }

    private void initBottomBar() {
        // The bottom bar is made visible only here; later redraws in loadPicBottom replace its
        // content view but do not change its visibility.
        mAbBottomBar = this.getBottomBar();
        mAbBottomBar.setVisibility(View.VISIBLE);
        loadPicBottom(false);
    }

    /**
     * Decodes the drawable and, when tag is true, passes it through ImageColorUtils.getAlphaBitmap
     * with the activity colour; when tag is false the decoded bitmap is returned unchanged.
     */
    private Bitmap imageAddColor(int icon, boolean tag) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), icon);
        if (tag) {
            bitmap = ImageColorUtils.getAlphaBitmap(bitmap, color);
        }
        return bitmap;
    }

    /**
     * Builds the bottom bar for the current page. The field hasSelect picks the layout; the
     * parameter of the same name, which shadows it inside this method, decides whether the six
     * action icons are tinted and wired. Outside selection mode a sort button opens a drop-down
     * with four sort keys.
     */
    private void loadPicBottom(boolean hasSelect) {

        if (currentFramentItem == 0) {
            if (this.hasSelect) {
                // bottom_bar_selected holds six image buttons, tab_1 to tab_6, which the listeners
                // below turn into collect, move, copy, share, zip and delete in that order.
                View v = mInflater.inflate(R.layout.bottom_bar_selected, null);
                ImageButton coll_Btn = (ImageButton) v.findViewById(R.id.tab_1);
                coll_Btn.setImageBitmap(imageAddColor(R.drawable.collection, hasSelect));

                ImageButton move_Btn = (ImageButton) v.findViewById(R.id.tab_2);
                move_Btn.setImageBitmap(imageAddColor(R.drawable.openin_icon, hasSelect));

                ImageButton copy_Btn = (ImageButton) v.findViewById(R.id.tab_3);
                copy_Btn.setImageBitmap(imageAddColor(R.drawable.fz_icon, hasSelect));

                ImageButton share_Btn = (ImageButton) v.findViewById(R.id.tab_4);
                share_Btn.setImageBitmap(imageAddColor(R.drawable.share_icon, hasSelect));

                ImageButton zip_Btn = (ImageButton) v.findViewById(R.id.tab_5);
                zip_Btn.setImageBitmap(imageAddColor(R.drawable.ys_icon, hasSelect));

                ImageButton delete_Btn = (ImageButton) v.findViewById(R.id.tab_6);
                delete_Btn.setImageBitmap(imageAddColor(R.drawable.sc_icon, hasSelect));

                // Listeners are attached only when the parameter is true; with false the selected
                // layout is shown but tapping its buttons does nothing.
                if (hasSelect) {
                    coll_Btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The collection is a HashMap of MyFile keyed by file URL, stored
                            // under img_coll_key. A null read starts a new empty map, so the first
                            // collect creates the store.
                            Object o = IDataSharedUtil.readObject(ImageActivity2.this.getApplicationContext(), "img_coll_key");
                            HashMap<String, MyFile> storeMap;
                            if (o == null) {
                                storeMap = new HashMap<>();
                            } else {
                                storeMap = (HashMap<String, MyFile>) o;
                            }

                            // Each selected file is put under its URL, so collecting a file that
                            // is already collected replaces its entry rather than adding a second
                            // one. The map is written back before reLoadBar ends selection mode.
                            for (String key : myPagerAdapter.fragment1.selectMap.keySet()) {
                                storeMap.put(myPagerAdapter.fragment1.selectMap.get(key).getUrl(), myPagerAdapter.fragment1.selectMap.get(key));
                            }
                            IDataSharedUtil.saveObject(getApplicationContext(), "img_coll_key", storeMap);
                            reLoadBar(1);
                        }
                    });
                    move_Btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog position maps straight back to an index into pathsList,
                            // so the labels below are built in the same order as that list.
                            StorageList sList = new StorageList(ImageActivity2.this);
                            //全部的存储设备路径
                            final List<String> pathsList = sList.getSdCardArray();

                            String[] adapterStrs;
                            //是否连接了存储设备
                            if (SelfDefineApplication.getInstance().mac != null) {
                                // Example with three paths: the labels are phone, SD card, SD card
                                // followed by 1, then external storage, four in all. For j above 1
                                // the label appends j - 1, so the third path gets the number 1.
                                if (pathsList.size() > 1) {
                                    adapterStrs = new String[pathsList.size() + 1];
                                    for (int j = 0; j < pathsList.size(); j++) {
                                        if (j == 0) {
                                            String useableSize = FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(j))));
                                            adapterStrs[j] = getString(R.string.phone) + "(" + getString(R.string.available) + "：" + useableSize + ")";
                                        } else if (j == 1) {
                                            String useableSize = FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(j))));
                                            adapterStrs[j] = getString(R.string.sd_card) + "(" + getString(R.string.available) + "：" + useableSize + ")";
                                        } else {
                                            String useableSize = FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(j))));
                                            adapterStrs[j] = getString(R.string.sd_card) + (j - 1) + "(" + getString(R.string.available) + "：" + useableSize + ")";
                                        }
                                    }
                                    adapterStrs[pathsList.size()] = getString(R.string.external_torage) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength) + ")";
                                } else {
                                    // With one path or none, only two labels are built: internal
                                    // storage, sized by the no-argument
                                    // getAvailableExternalMemorySize, and external storage.
                                    adapterStrs = new String[2];
                                    adapterStrs[0] = getString(R.string.internal_storage) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize()) + ")";
                                    adapterStrs[1] = getString(R.string.external_torage) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength) + ")";
                                }
                            } else {
                                // Without mac there is one label per path and no external entry,
                                // so every position the list can report is a valid index into
                                // pathsList.
                                adapterStrs = new String[pathsList.size()];
                                for (int j = 0; j < pathsList.size(); j++) {
                                    if (j == 0) {
                                        String useableSize = FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(j))));
                                        adapterStrs[j] = getString(R.string.phone) + "(" + getString(R.string.available) + "：" + useableSize + ")";
                                    } else if (j == 1) {
                                        String useableSize = FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(j))));
                                        adapterStrs[j] = getString(R.string.sd_card) + "(" + getString(R.string.available) + "：" + useableSize + ")";
                                    } else {
                                        String useableSize = FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(j))));
                                        adapterStrs[j] = getString(R.string.sd_card) + (j - 1) + "(" + getString(R.string.available) + "：" + useableSize + ")";
                                    }
                                }
                            }

                            View popView = LayoutInflater.from(ImageActivity2.this).inflate(R.layout.dialog_button_listview, null);
                            // The cancel listener is empty, so cancelling the dialog leaves the
                            // selection and both bars unchanged.
                            AbDialogUtil.showDialog(popView, R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit, new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }
                            });
                            TextView titleTxt = (TextView) popView.findViewById(R.id.title);
                            titleTxt.setText(R.string.move_to);
                            ListView listView = (ListView) popView.findViewById(R.id.list);
                            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ImageActivity2.this, R.layout.dialog_list_item_1, adapterStrs);
                            listView.setAdapter(arrayAdapter);

                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> arg0, View arg1,
                                                        int arg2, long arg3) {
                                    // The dialog is removed first so it is gone before
                                    // FileListActivity opens.
                                    AbDialogUtil.removeDialog(ImageActivity2.this);

                                    Intent intent = new Intent();
                                    intent.setClass(ImageActivity2.this, FileListActivity.class);
                                    // type 1 is sent for move; the copy dialog sends 2 and is
                                    // otherwise built the same way.
                                    intent.putExtra("type", 1);
                                    // Any position at or past pathsList.size maps to urlType 1
                                    // with parent /webdav/; smaller positions map to urlType 0 and
                                    // that path. Example with three paths and mac set: position 3
                                    // gives /webdav/, position 1 gives pathsList.get(1).
                                    intent.putExtra("urlType", (arg2 >= pathsList.size()) ? 1 : 0);
                                    intent.putExtra("parentUrl", (arg2 >= pathsList.size()) ? "/webdav/" : pathsList.get(arg2));
                                    // The selection is written under select_Map before the list
                                    // activity starts, and only then does reLoadBar(1) end
                                    // selection mode. The list activity reports back to
                                    // onActivityResult with request code 0.
                                    IDataSharedUtil.saveObject(getApplicationContext(), "select_Map", myPagerAdapter.fragment1.selectMap);
                                    startActivityForResult(intent, 0);
                                    reLoadBar(1);
                                }
                            });
                        }
                    });
                    // Same storage list and dialog as move; only the title, copy_to, and the type
                    // extra, 2, differ.
                    copy_Btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Paths are read again on each tap, so a card added or removed since
                            // the last tap is reflected in the list.
                            StorageList sList = new StorageList(ImageActivity2.this);
                            //全部的存储设备路径
                            final List<String> pathsList = sList.getSdCardArray();

                            String[] adapterStrs;
                            //是否连接了存储设备
                            if (SelfDefineApplication.getInstance().mac != null) {
                                if (pathsList.size() > 1) {
                                    adapterStrs = new String[pathsList.size() + 1];
                                    for (int j = 0; j < pathsList.size(); j++) {
                                        if (j == 0) {
                                            String useableSize = FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(j))));
                                            adapterStrs[j] = getString(R.string.phone) + "(" + getString(R.string.available) + "：" + useableSize + ")";
                                        } else if (j == 1) {
                                            String useableSize = FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(j))));
                                            adapterStrs[j] = getString(R.string.sd_card) + "(" + getString(R.string.available) + "：" + useableSize + ")";
                                        } else {
                                            String useableSize = FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(j))));
                                            adapterStrs[j] = getString(R.string.sd_card) + (j - 1) + "(" + getString(R.string.available) + "：" + useableSize + ")";
                                        }
                                    }
                                    adapterStrs[pathsList.size()] = getString(R.string.external_torage) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength) + ")";
                                } else {
                                    adapterStrs = new String[2];
                                    adapterStrs[0] = getString(R.string.internal_storage) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize()) + ")";
                                    adapterStrs[1] = getString(R.string.external_torage) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength) + ")";
                                }
                            } else {
                                adapterStrs = new String[pathsList.size()];
                                for (int j = 0; j < pathsList.size(); j++) {
                                    if (j == 0) {
                                        String useableSize = FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(j))));
                                        adapterStrs[j] = getString(R.string.phone) + "(" + getString(R.string.available) + "：" + useableSize + ")";
                                    } else if (j == 1) {
                                        String useableSize = FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(j))));
                                        adapterStrs[j] = getString(R.string.sd_card) + "(" + getString(R.string.available) + "：" + useableSize + ")";
                                    } else {
                                        String useableSize = FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(j))));
                                        adapterStrs[j] = getString(R.string.sd_card) + (j - 1) + "(" + getString(R.string.available) + "：" + useableSize + ")";
                                    }
                                }
                            }
                            // The dialog is shown before its title and list are filled in; the
                            // views are set through popView after showDialog returns.
                            View popView = LayoutInflater.from(ImageActivity2.this).inflate(R.layout.dialog_button_listview, null);
                            AbDialogUtil.showDialog(popView, R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit, new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }
                            });
                            TextView titleTxt = (TextView) popView.findViewById(R.id.title);
                            titleTxt.setText(R.string.copy_to);
                            ListView listView = (ListView) popView.findViewById(R.id.list);
                            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ImageActivity2.this, R.layout.dialog_list_item_1, adapterStrs);
                            listView.setAdapter(arrayAdapter);

                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> arg0, View arg1,
                                                        int arg2, long arg3) {
                                    AbDialogUtil.removeDialog(ImageActivity2.this);

                                    Intent intent = new Intent();
                                    intent.setClass(ImageActivity2.this, FileListActivity.class);
                                    intent.putExtra("type", 2);
                                    intent.putExtra("urlType", (arg2 >= pathsList.size()) ? 1 : 0);
                                    intent.putExtra("parentUrl", (arg2 >= pathsList.size()) ? "/webdav/" : pathsList.get(arg2));
                                    // Stores page 0's selection for the copy, in the same order as
                                    // move: saved first, then selection mode ends.
                                    IDataSharedUtil.saveObject(getApplicationContext(), "select_Map", myPagerAdapter.fragment1.selectMap);
                                    startActivityForResult(intent, 0);
                                    reLoadBar(1);
                                }
                            });
                        }
                    });
                    // Turns each selected file's URL into a file Uri and hands all of them to
                    // FileUtils.shareFile as image/jpeg under the share title. This action leaves
                    // selection mode on.
                    share_Btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String title = getString(R.string.share);
                            //分享列表的标题

                            ArrayList<Uri> uris = new ArrayList<Uri>();
                            for (String urlKey : myPagerAdapter.fragment1.selectMap.keySet()) {
                                uris.add(Uri.fromFile(new File(myPagerAdapter.fragment1.selectMap.get(urlKey).getUrl())));
                            }
                            FileUtils.shareFile(ImageActivity2.this, uris, "image/jpeg", title);
                        }
                    });
                    zip_Btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Asks for an archive name. The right button creates the archive; the
                            // left button only closes the dialog.
                            final View popView = mInflater.inflate(R.layout.dialog_text_button, null);
                            AbDialogUtil.showDialog(popView, R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit);
                            final Button left_btn = (Button) popView.findViewById(R.id.left_btn);
                            final Button right_btn = (Button) popView.findViewById(R.id.right_btn);
                            TextView tv = (TextView) popView.findViewById(R.id.title_choices);
                            tv.setText(R.string.ysFileName);
                            final EditText folder_name = (EditText) popView.findViewById(R.id.folder_name);
                            right_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AbDialogUtil.removeDialog(ImageActivity2.this);
                                    Editable zipName = folder_name.getEditableText();
                                    // An empty or null name closes the dialog and creates nothing.
                                    // Otherwise the archive goes under a folder named by
                                    // R.string.zip at the external storage root, made through
                                    // FileUtils.createDir; example: the name photos gives root,
                                    // then the zip folder, then photos.zip.
                                    if (zipName != null && !"".equals(zipName.toString())) {
                                        String zipFileName = getString(R.string.zip);
                                        File file = Environment.getExternalStorageDirectory();
                                        String path = file.getAbsolutePath();
                                        FileUtils.createDir(path, zipFileName);
                                        File zipFile = new File(path + File.separator + zipFileName + File.separator + zipName.toString() + ".zip");
                                        // An archive of the same name is never overwritten; a
                                        // toast reports it and selection mode stays on.
                                        if (zipFile.exists()) {
                                            AbToastUtil.showToast(ImageActivity2.this, R.string.createfileexists);
                                        } else {
                                            // ZipTask runs asynchronously over page 0's selection;
                                            // selection mode ends only in its LastCallback, so the
                                            // selection is still in place while the task is
                                            // running.
                                            ZipTask zipTask = new ZipTask(ImageActivity2.this, myPagerAdapter.fragment1.selectMap, zipFile, 0, new AsyncTaskCallback() {

                                                @Override
                                                public void LastCallback() {
                                                    reLoadBar(1);
                                                }
                                            });
                                            zipTask.execute();
                                        }
                                    }
                                }
                            });
                            left_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AbDialogUtil.removeDialog(ImageActivity2.this);
                                }
                            });
                        }
                    });
                    delete_Btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deletion waits for the positive answer; the negative answer does
                            // nothing and keeps the selection.
                            AbDialogUtil.showAlertDialog(ImageActivity2.this, getString(R.string.delete), getString(R.string.sfshanchu) + "？", new AbAlertDialogFragment.AbDialogOnClickListener() {
                                @Override
                                public void onPositiveClick() {
                                    DeleteFileTask deleteFileTask = new DeleteFileTask(ImageActivity2.this, myPagerAdapter.fragment1.selectMap, false, new AsyncTaskCallback() {

                                        @Override
                                        public void LastCallback() {
                                            // After DeleteFileTask finishes, selection mode ends
                                            // and the page reloads so deleted files leave the
                                            // grid.
                                            reLoadBar(1);
                                            myPagerAdapter.fragment1.loadFragment();
                                        }
                                    });
                                    deleteFileTask.execute();
                                }

                                @Override
                                public void onNegativeClick() {
                                }
                            });
                        }
                    });
                }
                // Replaces whatever bottom view was shown before, including one built for the
                // other page.
                mAbBottomBar.setBottomView(v);
            } else {
                // Normal mode for page 0: a single sort button with a drop-down list of sort keys.
                View v = mInflater.inflate(R.layout.bottom_bar_normal, null);
                ImageButton imgBtn = (ImageButton) v.findViewById(R.id.sortBtn);
                // The sort icon is always tinted because the literal true is passed, whatever the
                // parameter says.
                imgBtn.setImageBitmap(imageAddColor(R.drawable.sort, true));
                mAbBottomBar.setBottomView(v);
                View listPopView = mInflater.inflate(R.layout.list_pop, null);
                ListView pop_list = (ListView) listPopView.findViewById(R.id.pop_list);
                List<AbMenuItem> sortArray = new ArrayList<AbMenuItem>();
                // Item order fixes the stored value, since the click position is saved: 0 type, 1
                // size, 2 name, 3 date.
                sortArray.add(new AbMenuItem(getString(R.string.filetype)));
                sortArray.add(new AbMenuItem(getString(R.string.filesize)));
                sortArray.add(new AbMenuItem(getString(R.string.filename)));
                sortArray.add(new AbMenuItem(getString(R.string.filedate)));
                ListPopAdapter listPopAdapter = new ListPopAdapter(this, sortArray, R.layout.item2_list_pop);
                pop_list.setAdapter(listPopAdapter);
                pop_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0,
                                            View arg1,
                                            int arg2,
                                            long arg3) {
                        // The chosen position is saved as sort_type, which ListPopAdapter reads to
                        // highlight the current row, then the popup closes and page 0 reloads.
                        IDataSharedUtil.putInt(ImageActivity2.this.getApplication(), "sort_type", arg2);
                        mAbBottomBar.dismissPopupWindow();
                        myPagerAdapter.fragment1.loadFragment();
                    }
                });
                // The drop-down is attached to the sort button here, so the pop list and its
                // listener above must be ready first.
                mAbBottomBar.setDropDown(imgBtn, listPopView);
            }
        } else if (currentFramentItem == 1) {
            // Page 1 uses the same selected layout as page 0. Only the first icon and its action
            // differ, and every action below reads fragment2 instead of fragment1.
            if (this.hasSelect) {
                View v = mInflater.inflate(R.layout.bottom_bar_selected, null);

                ImageButton coll_Btn = (ImageButton) v.findViewById(R.id.tab_1);
                coll_Btn.setImageBitmap(imageAddColor(R.drawable.recollection, hasSelect));

                ImageButton move_Btn = (ImageButton) v.findViewById(R.id.tab_2);
                move_Btn.setImageBitmap(imageAddColor(R.drawable.openin_icon, hasSelect));

                ImageButton copy_Btn = (ImageButton) v.findViewById(R.id.tab_3);
                copy_Btn.setImageBitmap(imageAddColor(R.drawable.fz_icon, hasSelect));

                ImageButton share_Btn = (ImageButton) v.findViewById(R.id.tab_4);
                share_Btn.setImageBitmap(imageAddColor(R.drawable.share_icon, hasSelect));

                ImageButton zip_Btn = (ImageButton) v.findViewById(R.id.tab_5);
                zip_Btn.setImageBitmap(imageAddColor(R.drawable.ys_icon, hasSelect));

                ImageButton delete_Btn = (ImageButton) v.findViewById(R.id.tab_6);
                delete_Btn.setImageBitmap(imageAddColor(R.drawable.sc_icon, hasSelect));
                if (hasSelect) {
                    // On the collection page the first button removes files from the stored
                    // collection instead of adding them.
                    coll_Btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Object o = IDataSharedUtil.readObject(ImageActivity2.this.getApplicationContext(), "img_coll_key");
                            HashMap<String, MyFile> storeMap;
                            if (o == null) {
                                storeMap = new HashMap<>();
                            } else {
                                storeMap = (HashMap<String, MyFile>) o;
                            }

                            // Each selected URL is removed from the stored map; a URL that is not
                            // present leaves the map unchanged. After saving, selection mode ends
                            // and the page reloads so uncollected items disappear.
                            for (String key : myPagerAdapter.fragment2.selectMap.keySet()) {
                                storeMap.remove(myPagerAdapter.fragment2.selectMap.get(key).getUrl());
                            }
                            IDataSharedUtil.saveObject(getApplicationContext(), "img_coll_key", storeMap);
                            reLoadBar(1);
                            myPagerAdapter.fragment2.loadFragment();
                        }
                    });
                    // Same storage dialog as move on page 0; the chosen target is sent with type 1
                    // and fragment2's selection is stored under select_Map.
                    move_Btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StorageList sList = new StorageList(ImageActivity2.this);
                            //全部的存储设备路径
                            final List<String> pathsList = sList.getSdCardArray();
                            String[] adapterStrs;
                            //是否连接了存储设备
                            if (SelfDefineApplication.getInstance().mac != null) {
                                // With mac set and more than one path, the external entry takes
                                // the last position, index pathsList.size.
                                if (pathsList.size() > 1) {
                                    adapterStrs = new String[pathsList.size() + 1];
                                    for (int j = 0; j < pathsList.size(); j++) {
                                        if (j == 0) {
                                            String useableSize = FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(j))));
                                            adapterStrs[j] = getString(R.string.phone) + "(" + getString(R.string.available) + "：" + useableSize + ")";
                                        } else if (j == 1) {
                                            String useableSize = FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(j))));
                                            adapterStrs[j] = getString(R.string.sd_card) + "(" + getString(R.string.available) + "：" + useableSize + ")";
                                        } else {
                                            String useableSize = FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(j))));
                                            adapterStrs[j] = getString(R.string.sd_card) + (j - 1) + "(" + getString(R.string.available) + "：" + useableSize + ")";
                                        }
                                    }
                                    adapterStrs[pathsList.size()] = getString(R.string.external_torage) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength) + ")";
                                } else {
                                    // Example: one path and mac set give two labels; position 0
                                    // opens pathsList.get(0) and position 1 opens /webdav/ with
                                    // urlType 1.
                                    adapterStrs = new String[2];
                                    adapterStrs[0] = getString(R.string.internal_storage) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize()) + ")";
                                    adapterStrs[1] = getString(R.string.external_torage) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength) + ")";
                                }
                            } else {
                                adapterStrs = new String[pathsList.size()];
                                for (int j = 0; j < pathsList.size(); j++) {
                                    if (j == 0) {
                                        String useableSize = FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(j))));
                                        adapterStrs[j] = getString(R.string.phone) + "(" + getString(R.string.available) + "：" + useableSize + ")";
                                    } else if (j == 1) {
                                        String useableSize = FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(j))));
                                        adapterStrs[j] = getString(R.string.sd_card) + "(" + getString(R.string.available) + "：" + useableSize + ")";
                                    } else {
                                        String useableSize = FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(j))));
                                        adapterStrs[j] = getString(R.string.sd_card) + (j - 1) + "(" + getString(R.string.available) + "：" + useableSize + ")";
                                    }
                                }
                            }

                            View popView = LayoutInflater.from(ImageActivity2.this).inflate(R.layout.dialog_button_listview, null);
                            AbDialogUtil.showDialog(popView, R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit, new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }
                            });
                            TextView titleTxt = (TextView) popView.findViewById(R.id.title);
                            titleTxt.setText(R.string.move_to);
                            ListView listView = (ListView) popView.findViewById(R.id.list);
                            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ImageActivity2.this, R.layout.dialog_list_item_1, adapterStrs);
                            listView.setAdapter(arrayAdapter);

                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> arg0, View arg1,
                                                        int arg2, long arg3) {
                                    AbDialogUtil.removeDialog(ImageActivity2.this);

                                    Intent intent = new Intent();
                                    intent.setClass(ImageActivity2.this, FileListActivity.class);
                                    intent.putExtra("type", 1);
                                    intent.putExtra("urlType", (arg2 >= pathsList.size()) ? 1 : 0);
                                    intent.putExtra("parentUrl", (arg2 >= pathsList.size()) ? "/webdav/" : pathsList.get(arg2));
                                    // Page 1's selection is written to the same select_Map key
                                    // that page 0 uses, so the last move or copy from either page
                                    // overwrites it.
                                    IDataSharedUtil.saveObject(getApplicationContext(), "select_Map", myPagerAdapter.fragment2.selectMap);
                                    startActivityForResult(intent, 0);
                                    reLoadBar(1);
                                }
                            });
                        }
                    });
                    // Copy for page 1: same dialog as move, with title copy_to and type 2.
                    copy_Btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StorageList sList = new StorageList(ImageActivity2.this);
                            //全部的存储设备路径
                            final List<String> pathsList = sList.getSdCardArray();
                            String[] adapterStrs;
                            //是否连接了存储设备
                            if (SelfDefineApplication.getInstance().mac != null) {
                                if (pathsList.size() > 1) {
                                    adapterStrs = new String[pathsList.size() + 1];
                                    for (int j = 0; j < pathsList.size(); j++) {
                                        if (j == 0) {
                                            String useableSize = FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(j))));
                                            adapterStrs[j] = getString(R.string.phone) + "(" + getString(R.string.available) + "：" + useableSize + ")";
                                        } else if (j == 1) {
                                            String useableSize = FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(j))));
                                            adapterStrs[j] = getString(R.string.sd_card) + "(" + getString(R.string.available) + "：" + useableSize + ")";
                                        } else {
                                            String useableSize = FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(j))));
                                            adapterStrs[j] = getString(R.string.sd_card) + (j - 1) + "(" + getString(R.string.available) + "：" + useableSize + ")";
                                        }
                                    }
                                    adapterStrs[pathsList.size()] = getString(R.string.external_torage) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength) + ")";
                                } else {
                                    adapterStrs = new String[2];
                                    adapterStrs[0] = getString(R.string.internal_storage) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize()) + ")";
                                    adapterStrs[1] = getString(R.string.external_torage) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength) + ")";
                                }
                            } else {
                                adapterStrs = new String[pathsList.size()];
                                for (int j = 0; j < pathsList.size(); j++) {
                                    if (j == 0) {
                                        String useableSize = FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(j))));
                                        adapterStrs[j] = getString(R.string.phone) + "(" + getString(R.string.available) + "：" + useableSize + ")";
                                    } else if (j == 1) {
                                        String useableSize = FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(j))));
                                        adapterStrs[j] = getString(R.string.sd_card) + "(" + getString(R.string.available) + "：" + useableSize + ")";
                                    } else {
                                        String useableSize = FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(j))));
                                        adapterStrs[j] = getString(R.string.sd_card) + (j - 1) + "(" + getString(R.string.available) + "：" + useableSize + ")";
                                    }
                                }
                            }
                            View popView = LayoutInflater.from(ImageActivity2.this).inflate(R.layout.dialog_button_listview, null);
                            AbDialogUtil.showDialog(popView, R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit, new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }
                            });
                            TextView titleTxt = (TextView) popView.findViewById(R.id.title);
                            titleTxt.setText(R.string.copy_to);
                            ListView listView = (ListView) popView.findViewById(R.id.list);
                            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ImageActivity2.this, R.layout.dialog_list_item_1, adapterStrs);
                            listView.setAdapter(arrayAdapter);

                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> arg0, View arg1,
                                                        int arg2, long arg3) {
                                    AbDialogUtil.removeDialog(ImageActivity2.this);

                                    Intent intent = new Intent();
                                    intent.setClass(ImageActivity2.this, FileListActivity.class);
                                    intent.putExtra("type", 2);
                                    intent.putExtra("urlType", (arg2 >= pathsList.size()) ? 1 : 0);
                                    intent.putExtra("parentUrl", (arg2 >= pathsList.size()) ? "/webdav/" : pathsList.get(arg2));
                                    // Saved before reLoadBar(1) ends selection mode, in the same
                                    // order as the other move and copy paths.
                                    IDataSharedUtil.saveObject(getApplicationContext(), "select_Map", myPagerAdapter.fragment2.selectMap);
                                    startActivityForResult(intent, 0);
                                    reLoadBar(1);
                                }
                            });
                        }
                    });
                    // Shares page 1's selected files as file Uris with the image/jpeg type;
                    // selection mode stays on afterwards.
                    share_Btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String title = getString(R.string.share);
                            //分享列表的标题

                            ArrayList<Uri> uris = new ArrayList<Uri>();
                            for (String urlKey : myPagerAdapter.fragment2.selectMap.keySet()) {
                                uris.add(Uri.fromFile(new File(myPagerAdapter.fragment2.selectMap.get(urlKey).getUrl())));
                            }
                            FileUtils.shareFile(ImageActivity2.this, uris, "image/jpeg", title);
                        }
                    });
                    // Zip for page 1 works like page 0: an empty name does nothing, and an
                    // existing archive name only shows a toast.
                    zip_Btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final View popView = mInflater.inflate(R.layout.dialog_text_button, null);
                            AbDialogUtil.showDialog(popView, R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit);

                            final Button left_btn = (Button) popView.findViewById(R.id.left_btn);
                            final Button right_btn = (Button) popView.findViewById(R.id.right_btn);
                            TextView tv = (TextView) popView.findViewById(R.id.title_choices);
                            tv.setText(R.string.ysFileName);
                            final EditText folder_name = (EditText) popView.findViewById(R.id.folder_name);
                            right_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AbDialogUtil.removeDialog(ImageActivity2.this);
                                    Editable zipName = folder_name.getEditableText();
                                    if (zipName != null && !"".equals(zipName.toString())) {
                                        String zipFileName = getString(R.string.zip);
                                        File file = Environment.getExternalStorageDirectory();
                                        String path = file.getAbsolutePath();
                                        FileUtils.createDir(path, zipFileName);
                                        File zipFile = new File(path + File.separator + zipFileName + File.separator + zipName.toString() + ".zip");

                                        if (zipFile.exists()) {
                                            AbToastUtil.showToast(ImageActivity2.this, R.string.createfileexists);
                                        } else {
                                            // Archives fragment2's selection; selection mode ends
                                            // when the task's LastCallback runs.
                                            ZipTask rawCompressTask = new ZipTask(ImageActivity2.this, myPagerAdapter.fragment2.selectMap, zipFile, 0, new AsyncTaskCallback() {

                                                @Override
                                                public void LastCallback() {
                                                    reLoadBar(1);
                                                }
                                            });
                                            rawCompressTask.execute();
                                        }
                                    }
                                }
                            });
                            left_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AbDialogUtil.removeDialog(ImageActivity2.this);
                                }
                            });
                        }
                    });
                    // Delete for page 1 asks for confirmation, runs DeleteFileTask on fragment2's
                    // selection, then ends selection mode and reloads the page.
                    delete_Btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AbDialogUtil.showAlertDialog(ImageActivity2.this, getString(R.string.delete), getString(R.string.sfshanchu) + "？", new AbAlertDialogFragment.AbDialogOnClickListener() {
                                @Override
                                public void onPositiveClick() {
                                    DeleteFileTask deleteFileTask = new DeleteFileTask(ImageActivity2.this, myPagerAdapter.fragment2.selectMap, false, new AsyncTaskCallback() {
                                        @Override
                                        public void LastCallback() {
                                            reLoadBar(1);
                                            myPagerAdapter.fragment2.loadFragment();
                                        }
                                    });
                                    deleteFileTask.execute();
                                }

                                @Override
                                public void onNegativeClick() {
                                }
                            });
                        }
                    });
                }

                mAbBottomBar.setBottomView(v);
            } else {
                // Normal mode for page 1 builds the same sort drop-down as page 0 but reloads
                // fragment2 when a key is chosen.
                View v = mInflater.inflate(R.layout.bottom_bar_normal, null);
                ImageButton imgBtn = (ImageButton) v.findViewById(R.id.sortBtn);
                imgBtn.setImageBitmap(imageAddColor(R.drawable.sort, true));
                mAbBottomBar.setBottomView(v);
                View listPopView = mInflater.inflate(R.layout.list_pop, null);
                ListView pop_list = (ListView) listPopView.findViewById(R.id.pop_list);
                List<AbMenuItem> sortArray = new ArrayList<AbMenuItem>();
                sortArray.add(new AbMenuItem(getString(R.string.filetype)));
                sortArray.add(new AbMenuItem(getString(R.string.filesize)));
                sortArray.add(new AbMenuItem(getString(R.string.filename)));
                sortArray.add(new AbMenuItem(getString(R.string.filedate)));
                ListPopAdapter listPopAdapter = new ListPopAdapter(this, sortArray, R.layout.item2_list_pop);
                pop_list.setAdapter(listPopAdapter);
                pop_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0,
                                            View arg1,
                                            int arg2,
                                            long arg3) {
                        // Both pages share the single sort_type key, so a choice made on one page
                        // is also the highlighted row on the other.
                        IDataSharedUtil.putInt(ImageActivity2.this, "sort_type", arg2);
                        mAbBottomBar.dismissPopupWindow();
                        myPagerAdapter.fragment2.loadFragment();
                    }
                });
                mAbBottomBar.setDropDown(imgBtn, listPopView);
            }
        }
    }

    /**
     * Supplies the two pager pages and keeps references to them for the activity's callbacks; the
     * page count and titles both come from the title array.
     */
    class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * These are assigned inside instantiateItem, so they stay null until the pager has
         * instantiated the page. FragmentPagerAdapter calls getItem only when its fragment manager
         * holds no fragment for that position, so fragments restored after the activity is
         * recreated are picked up in instantiateItem as well.
         */
        ImageFragment fragment1;
        ImageCollectionFragment fragment2;
        /**
         * Built when the adapter is created in init, after onCreate has started, so getString can
         * read resources. Its length, 2, is the page count.
         */
        String[] title = {getString(R.string.pic), getString(R.string.collections)};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title[position];
        }

        @Override
        public int getCount() {
            return title.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Only positions 0 and 1 are asked for, because getCount returns 2; any other position
            // returns null.
            switch (position) {
                case 0:

                    fragment1 = new ImageFragment();
                    return fragment1;
                case 1:

                    fragment2 = new ImageCollectionFragment();
                    return fragment2;
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The casts rely on position 0 always holding an ImageFragment and position 1 an
            // ImageCollectionFragment, as getItem creates them.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                fragment1 = (ImageFragment) item;
            } else if (position == 1) {
                fragment2 = (ImageCollectionFragment) item;
            }
            return item;
        }
    }

    /**
     * Of the three actions registered in init, only MUSIC_CURRENT is handled here; the other two
     * are received and ignored.
     */
    public class PlayerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.wwj.action.MUSIC_CURRENT")) {
                String path = intent.getStringExtra("path");
                // A broadcast without a path leaves the play bar as it was.
                if (path != null) {
                    play_music_layout.setVisibility(View.VISIBLE);
                    // The name is the text between the last slash and the last dot. Example:
                    // /music/song.mp3 has its last slash at 6 and last dot at 11, so substring(7,
                    // 11) gives song.
                    int index = path.lastIndexOf("/");
                    int lastdotIndex = path.lastIndexOf(".");
                    String mName = path.substring(index + 1, lastdotIndex);
                    play_name.setText(mName);
                }
            }
        }
    }

    /**
     * On every message the middle title is refreshed from the current page's counts; then what 100
     * and 101 also rebuild the bottom bar, and any other what value only refreshes the title.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int selectCount = 0;
            int listAllCount = 0;
            // Counts stay 0 while the current page's adapter is null, so the title can read 0/0
            // before the page loads.
            if (currentFramentItem == 0) {
                if (myPagerAdapter.fragment1.listImgItemAdaper != null) {
                    selectCount = myPagerAdapter.fragment1.selectMap.size();
                    listAllCount = myPagerAdapter.fragment1.listImgItemAdaper.getCount();
                }
            } else if (currentFramentItem == 1) {
                if (myPagerAdapter.fragment2.listImgItemAdaper != null) {
                    selectCount = myPagerAdapter.fragment2.selectMap.size();
                    listAllCount = myPagerAdapter.fragment2.listImgItemAdaper.getCount();
                }
            }
            if (hasSelect) {
                TitleViewUtils.getinstances().updateMidView(titleView, selectCount + "/" + listAllCount);
            } else {
                TitleViewUtils.getinstances().updateMidView(titleView, getText(midStr));
            }
            super.handleMessage(msg);
            // What 100 is the only path in this class that rebuilds the bar with tinted, wired
            // actions; what 101 rebuilds it without listeners, as reLoadBar does.
            if (msg != null) {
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

    /**
     * Adapter for the sort drop-down: each row shows one AbMenuItem's text, and the row whose
     * position equals the stored sort_type is highlighted.
     */
    public class ListPopAdapter extends BaseAdapter {
        private List<AbMenuItem> list;
        private Context context;
        //适配器定义对象当前布局
        private int itemResource;

        //创建适配器构造方法
        public ListPopAdapter(Context context, List<AbMenuItem> list, int itemResource) {
            this.context = context;   //当前关联上下文
            this.list = list;
            this.itemResource = itemResource;
        }

        //提供查询当前适配器加载列表长
        public int getCount() {
            return list.size();
        }

        //获取指定位置item适配条目
        public Object getItem(int position) {
            return list.get(position);
        }

        //获取指定位置适配条目id
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through ViewHolder, so findViewById runs only when a new row is
         * inflated.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(itemResource, null);
                holder = new ViewHolder();
                //得到各个控件对象
                holder.itemText = (TextView) convertView.findViewById(R.id.pop_item);
                convertView.setTag(holder);//绑定ViewHolder对象
            } else {
                // A recycled row already carries its ViewHolder in its tag from the branch above.
                holder = (ViewHolder) convertView.getTag();//取出ViewHolder对象
            }

            //得到list中条目list对象
            final AbMenuItem item = list.get(position);

            holder.itemText.setText(item.getText());
            //高亮当前的排序方式
            if (position == IDataSharedUtil.getInt(this.context, "sort_type")) {
                // The colour is set in both branches because a recycled row may still carry the
                // highlight from the position it showed before.
                holder.itemText.setTextColor(Color.rgb(0, 255, 127));
            } else {
                holder.itemText.setTextColor(Color.BLACK);
            }
            return convertView;
        }

        /**
         * Holds the row's text view so getView can reach it without another lookup.
         */
        class ViewHolder {
            TextView itemText;
        }
    }

    @Override
    protected void onResume() {
        // The play bar is hidden on each return to this screen; it reappears only when the
        // receiver gets a MUSIC_CURRENT broadcast with a path.
        super.onResume();
        play_music_layout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in init, which runs unconditionally from onCreate, so the
        // receiver is registered by the time this runs.
        unregisterReceiver(playerReceiver);
    }

    /**
     * Registers the player receiver, wires the play bar, then sets up the pager, tab strip and a
     * delayed first load of the current page.
     */
    private void init() {
        playerReceiver = new PlayerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.wwj.action.UPDATE_ACTION");
        filter.addAction("com.wwj.action.MUSIC_CURRENT");
        filter.addAction("com.wwj.action.MUSIC_DURATION");
        // The receiver is registered before the play bar views below are looked up, and it uses
        // play_music_layout and play_name when a broadcast arrives.
        this.registerReceiver(playerReceiver, filter);
        play_music_layout = (LinearLayout) findViewById(R.id.play_music_layout);
        play_music_icon_layout = (RelativeLayout) findViewById(R.id.play_music_icon_layout);
        // Both the icon and the name area open PlayMusicActivity with isfromPlay set to true.
        play_music_icon_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ImageActivity2.this, PlayMusicActivity.class);
                intent.putExtra("isfromPlay", true);
                startActivity(intent);
            }
        });
        play_name_layout = (RelativeLayout) findViewById(R.id.play_name_layout);
        play_name_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ImageActivity2.this, PlayMusicActivity.class);
                intent.putExtra("isfromPlay", true);
                startActivity(intent);
            }
        });
        play_name = (TextView) findViewById(R.id.play_name);
        close_Btn_layout = (RelativeLayout) findViewById(R.id.close_Btn_layout);
        close_Btn_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing stops PlayerService and hides the bar at once, without waiting for any
                // broadcast.
                Intent intent = new Intent(ImageActivity2.this, PlayerService.class);
                stopService(intent);
                play_music_layout.setVisibility(View.GONE);
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The adapter is created with the support fragment manager, which holds the page fragments
        // and restores them when the activity is recreated.
        myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(myPagerAdapter);

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setViewPager(viewPager);
        tabs.setBackgroundColor(color);
        // The page listener is set on the tab strip rather than on the pager; all page changes
        // handled by this activity arrive through it.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentFramentItem = position;
                // A page restored with the activity is selected before the pager has created it; the
                // delayed first load below loads it then.
                if ((position == 0 ? myPagerAdapter.fragment1 : myPagerAdapter.fragment2) == null) {
                    return;
                }
                // Selection mode ends on every page change. Because currentFramentItem is already
                // updated, reLoadBar clears the selection and grid tag of the page now shown, then
                // that page reloads.
                reLoadBar(1);

                if (currentFramentItem == 0) {
                    myPagerAdapter.fragment1.loadFragment();
                } else {
                    myPagerAdapter.fragment2.loadFragment();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // 延时加载当前页面的数据
        Handler handler = new Handler();
        // fragment1 and fragment2 are set only when the pager instantiates the page. The 100 ms delay
        // gives the pager time to do that before the current tab is asked to load.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Loads the page selected at the moment the delay ends, which is page 0 unless a
                // page change has already arrived.
                if (currentFramentItem == 0) {
                    myPagerAdapter.fragment1.loadFragment();
                } else {
                    myPagerAdapter.fragment2.loadFragment();
                }
            }
        }, 100);
    }

    /**
     * Runs when FileListActivity, started by move or copy, returns. Only RESULT_OK causes a
     * refresh: selection mode ends and the current page reloads. Any other result leaves the
     * screen as it was.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {//重新刷新
            reLoadBar(1);
            if (currentFramentItem == 0) {
                myPagerAdapter.fragment1.loadFragment();
            } else {
                myPagerAdapter.fragment2.loadFragment();
            }
        }
    }
}
