/*
 * Shows a two-page music screen, a music list and a collection list, under a custom title bar,
 * with a bottom bar that is either a sort menu or a row of six actions on the selected files. The
 * fields currentFramentItem and hasSelect are shared by the title callbacks, the handler,
 * reLoadBar and loadPicBottom. Together they decide which page's fragment, selectMap and adapter
 * are read, and which bottom layout is inflated. Tapping select in the title calls reLoadBar(0)
 * and then loadPicBottom(false); messages 100 and 101 to the handler later rebuild the bar with
 * the action buttons enabled or disabled. A receiver registered in init and unregistered in
 * onDestroy shows a now-playing strip; tapping the strip opens PlayMusicActivity, and its close
 * button stops PlayerService.
 */
package com.pritatec.idataair;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.ab.fragment.AbAlertDialogFragment.AbDialogOnClickListener;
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
import com.pritatec.idataair.fragment.MusicCollectionFragment;
import com.pritatec.idataair.fragment.MusicFragment;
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
import java.util.Map;

public class MusicActivity extends AbActivity {

    /**
     * Bottom bar supplied by AbActivity. loadPicBottom replaces its content view every time the
     * page or the selection mode changes, so it never keeps listeners from an earlier layout.
     */
    private AbBottomBar mAbBottomBar = null; //底部列表框
    ViewPager viewPager;
    /**
     * Adapter for the two pages. Its fragment1 and fragment2 fields are the only route this
     * activity has to each page's selectMap, myAdapter and mListView.
     */
    MyPagerAdapter myPagerAdapter;
    PagerSlidingTabStrip tabs;
    //当前选中的页
    private int currentFramentItem = 0;
    /**
     * Theme colour read in onCreate. It tints enabled bottom icons, the tab strip, and, from
     * Lollipop on, the status and navigation bars.
     */
    public int color;
    /**
     * True while the title is in multi-select mode. The handler and loadPicBottom read it to
     * choose between the "selected/total" title with the action bar and the plain title with the
     * sort bar.
     */
    public boolean hasSelect = false;

    //刷新标题的选中数量，100启用底部按钮，101禁用底部按钮
    public Handler handler = new Handler() {
        // Recomputes the title from the current page's selection each time any message arrives.
        // The action buttons are rebuilt only for what 100 (enabled) or 101 (disabled); other
        // codes refresh only the title.
        @Override
        public void handleMessage(Message msg) {
            // Both counts stay 0 while the current page's adapter is still null, so in select mode
            // the title reads "0/0" until that page has loaded its list.
            int total = 0;
            int currentTotal = 0;
            // Page 0 is the music list and page 1 the collection list. currentFramentItem has no
            // other values because the pager has exactly two pages.
            if (currentFramentItem == 0) {
                if (myPagerAdapter.fragment1.myAdapter != null) {
                    currentTotal = myPagerAdapter.fragment1.selectMap.size();
                    total = myPagerAdapter.fragment1.myAdapter.getCount();
                }
            } else if (currentFramentItem == 1) {
                if (myPagerAdapter.fragment2.myAdapter != null) {
                    currentTotal = myPagerAdapter.fragment2.selectMap.size();
                    total = myPagerAdapter.fragment2.myAdapter.getCount();
                }
            }
            // Example: three entries in selectMap and an adapter count of 10 give the title
            // "3/10". Outside select mode the title falls back to the string held in midStr.
            if (hasSelect) {
                TitleViewUtils.getinstances().updateMidView(titleView, currentTotal + "/" + total);
            } else {
                TitleViewUtils.getinstances().updateMidView(titleView, getText(midStr));
            }
            super.handleMessage(msg);
            // The title update above runs before this check, so even a message whose what is
            // neither 100 nor 101 keeps the counter current.
            if (msg != null) {
                if (msg.what == 100) {
                    loadPicBottom(true);
                } else if (msg.what == 101) {
                    loadPicBottom(false);
                }
            }
        }
    };

    /**
     * Builds the title bar and the bottom bar before init() creates the pager. reLoadBar and
     * loadPicBottom can therefore run safely from the first page callbacks, since titleView and
     * mAbBottomBar already exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any bar is built, because initTitleBar and the first loadPicBottom call both
        // use this colour.
        color = this.getResources().getColor(R.color.text_color_music);
        // AbActivity's content setter. It places the page layout between the library's title bar
        // and bottom bar, which getTitleBar and getBottomBar return below.
        this.setAbContentView(R.layout.page_main_activity);
        //初始化头部
        initTitleBar();
        //初始化底部
        initBottomBar();
        init();
    }

    /**
     * 初始化头部
     */
    private void initTitleBar() {
        // Clears the library's default title content so the custom view built by TitleViewUtils is
        // the only child.
        AbTitleBar mAbTitleBar = this.getTitleBar();
        mAbTitleBar.removeAllViews();
        // Stored before the title is built because the handler and reLoadBar restore this string
        // whenever select mode ends.
        midStr = R.string.music;
        // Both listeners read the tapped view's tag. The left listener closes the activity when
        // the tag is 0 and otherwise runs checkAll on the current page. The right listener passes
        // its tag to reLoadBar: 0 enters select mode and anything else leaves it.
        titleView = TitleViewUtils.getinstances().initTitle(getApplication(), "〈", getText(R.string.internal_storage), getText(R.string.music), getText(R.string.select), R.drawable.text_color_selector_music, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tag of 0 means the left view is in its normal back state. reLoadBar switches
                // the left view's label to select-all while in select mode and back to the storage
                // label afterwards.
                int tag = (int) v.getTag();
                if (tag == 0) {
                    MusicActivity.this.finish();
                } else {
                    if (currentFramentItem == 0) {
                        myPagerAdapter.fragment1.checkAll(titleView);
                    } else if (currentFramentItem == 1) {
                        myPagerAdapter.fragment2.checkAll(titleView);
                    }
                }
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // reLoadBar sets this tag to 1 on entering select mode and to 0 on leaving it, so
                // the same button alternates between select and cancel.
                int viewType = (int) v.getTag();
                reLoadBar(viewType);
            }
        });
        // FILL_PARENT is the older name for MATCH_PARENT, so the custom title spans the full width
        // of the bar.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mAbTitleBar.addView(titleView, layoutParams);
        // Window.setStatusBarColor and setNavigationBarColor exist only from API 21, so older
        // devices keep their default system bar colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(color);
            window.setNavigationBarColor(color);
        }
    }

    /**
     * Resource id of the plain title text, set in initTitleBar and restored when select mode ends.
     */
    private int midStr;
    /**
     * Custom title view built once in initTitleBar and updated in place by TitleViewUtils and
     * reLoadBar; it is never rebuilt.
     */
    private View titleView;

    /**
     * Enters select mode when viewType is 0 and leaves it otherwise. Every path updates the title,
     * both halves of the title bar, the current fragment's hasSelect flag and its adapter, and
     * finishes with the action buttons disabled.
     */
    private void reLoadBar(int viewType) {
        int total = 0;
        int currentTotal = 0;
        // The same null-adapter guard as the handler, so the counts stay 0 for a page that has not
        // yet loaded its list.
        if (currentFramentItem == 0) {
            if (myPagerAdapter.fragment1.myAdapter != null) {
                currentTotal = myPagerAdapter.fragment1.selectMap.size();
                total = myPagerAdapter.fragment1.myAdapter.getCount();
            }
        } else if (currentFramentItem == 1) {
            if (myPagerAdapter.fragment2.myAdapter != null) {
                currentTotal = myPagerAdapter.fragment2.selectMap.size();
                total = myPagerAdapter.fragment2.myAdapter.getCount();
            }
        }
        // The right-hand title container. Its tag is the value the right click listener later
        // hands back to this method.
        View view = titleView.findViewById(R.id.title_right_layout);
        // Select mode starts with the title showing, for example, "0/12", the left view offering
        // select-all, and the right view offering cancel.
        if (viewType == 0) {
            hasSelect = true;
            TitleViewUtils.getinstances().updateMidView(titleView, currentTotal + "/" + total);
            TitleViewUtils.getinstances().updateLeftView(titleView, false, getString(R.string.quanxuan));
            ((TextView) view.findViewById(R.id.title_right_text)).setText(R.string.quxiao);
            // Tag 1 makes the next tap on the right view call reLoadBar(1) and leave select mode.
            view.setTag(1);
            // Only the visible page's fragment enters select mode. The other page keeps its own
            // hasSelect value until the user switches to it.
            if (currentFramentItem == 0) {
                myPagerAdapter.fragment1.hasSelect = true;
                if (myPagerAdapter.fragment1.myAdapter != null) {
                    myPagerAdapter.fragment1.myAdapter.select();
                }
            } else if (currentFramentItem == 1) {
                myPagerAdapter.fragment2.hasSelect = true;
                if (myPagerAdapter.fragment2.myAdapter != null) {
                    myPagerAdapter.fragment2.myAdapter.select();
                }
            }
        } else {
            // Leaving select mode also runs on page changes, returns from FileListActivity and the
            // end of each bulk action, so each of those leaves both pages outside select mode.
            hasSelect = false;
            TitleViewUtils.getinstances().updateMidView(titleView, getText(midStr));
            if (currentFramentItem == 0) {
                myPagerAdapter.fragment1.hasSelect = false;
                // Resets the list view's tag to 0 alongside hasSelect. The fragment keeps its own
                // state on that tag.
                myPagerAdapter.fragment1.mListView.setTag(0);
                if (myPagerAdapter.fragment1.myAdapter != null) {
                    // Calls select() again, then sets selectAll to false before calling
                    // selectAll(), so the adapter's selection state is cleared together with the
                    // mode change.
                    myPagerAdapter.fragment1.myAdapter.select();
                    myPagerAdapter.fragment1.myAdapter.selectAll = false;
                    myPagerAdapter.fragment1.myAdapter.selectAll();
                }
            } else if (currentFramentItem == 1) {
                myPagerAdapter.fragment2.hasSelect = false;
                myPagerAdapter.fragment2.mListView.setTag(0);
                if (myPagerAdapter.fragment2.myAdapter != null) {
                    myPagerAdapter.fragment2.myAdapter.select();
                    myPagerAdapter.fragment2.myAdapter.selectAll = false;
                    myPagerAdapter.fragment2.myAdapter.selectAll();
                }
            }
            // Restores the left view to its back state, which the left listener recognises by tag
            // 0.
            TitleViewUtils.getinstances().updateLeftView(titleView, true, getString(R.string.internal_storage));
            ((TextView) view.findViewById(R.id.title_right_text)).setText(R.string.select);
            // Tag 0 makes the next tap on the right view enter select mode again.
            view.setTag(0);
        }
        // The action bar is rebuilt disabled here. The buttons become active only after a what 100
        // message reaches the handler, which keeps actions from running on an empty selection.
        loadPicBottom(false);
    }

    /**
     * 初始化底部列表框
     */
    private void initBottomBar() {
        // AbActivity supplies the bar. It is made visible here because the bottom area carries
        // either the sort button or the action row.
        mAbBottomBar = this.getBottomBar();
        mAbBottomBar.setVisibility(AbBottomBar.VISIBLE);
        // currentFramentItem is 0 and hasSelect is false at this point, so this first call
        // installs page 0's sort bar.
        loadPicBottom(false);
    }

    /**
     * Returns the raw resource bitmap when disabled. When enabled it passes the bitmap through
     * ImageColorUtils.getAlphaBitmap with the theme colour, so the only visual cue of a disabled
     * action is the untinted icon.
     */
    private Bitmap imageAddColor(int drawableId, boolean isEnable) {
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), drawableId);
        if (isEnable) {
            // Replaces the decoded bitmap with the tinted result from ImageColorUtils.
            bitmap = ImageColorUtils.getAlphaBitmap(bitmap, color);
        }
        return bitmap;
    }

    /**
     * Inflates a fresh bottom layout on every call and hands it to mAbBottomBar. Four cases exist,
     * from page 0 or 1 with or without select mode. In select mode isEnable decides both the icon
     * tint and whether any click listener is attached, so disabled buttons do nothing when tapped.
     */
    private void loadPicBottom(boolean isEnable) {
        if (currentFramentItem == 0) {
            // Page 0 in select mode shows six actions: add to collection, move, copy, share,
            // compress and delete. All of them act on fragment1.selectMap.
            if (hasSelect) {
                View mAbove1 = mInflater.inflate(
                        R.layout.bottom_bar_selected, null);
                ImageButton tab_1 = ((ImageButton) mAbove1.findViewById(R.id.tab_1));
                tab_1.setImageBitmap(imageAddColor(R.drawable.collection, isEnable));
                ImageButton tab_2 = ((ImageButton) mAbove1.findViewById(R.id.tab_2));
                tab_2.setImageBitmap(imageAddColor(R.drawable.openin_icon, isEnable));

                ImageButton tab_3 = ((ImageButton) mAbove1.findViewById(R.id.tab_3));
                tab_3.setImageBitmap(imageAddColor(R.drawable.fz_icon, isEnable));

                ImageButton tab_4 = ((ImageButton) mAbove1.findViewById(R.id.tab_4));
                tab_4.setImageBitmap(imageAddColor(R.drawable.share_icon, isEnable));

                ImageButton tab_5 = ((ImageButton) mAbove1.findViewById(R.id.tab_5));
                tab_5.setImageBitmap(imageAddColor(R.drawable.ys_icon, isEnable));

                ImageButton tab_6 = ((ImageButton) mAbove1.findViewById(R.id.tab_6));
                tab_6.setImageBitmap(imageAddColor(R.drawable.sc_icon, isEnable));
                // Listeners are attached only when enabled. Every action ends by calling
                // reLoadBar(1), which rebuilds this bar disabled and drops these listeners with
                // it.
                if (isEnable) {
                    tab_1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The collection is one serialized map stored under "music_coll_key".
                            // Page 1's add/remove button edits the same map, and a missing entry
                            // starts a new empty map.
                            Object o = IDataSharedUtil.readObject(getApplicationContext(), "music_coll_key");
                            Map<String, MyFile> map;
                            if (o == null) {
                                map = new HashMap<String, MyFile>();
                            } else {
                                map = (Map<String, MyFile>) o;
                            }
                            // Keys the collection by each file's URL, so adding a file that is
                            // already collected overwrites its entry instead of duplicating it.
                            for (String key : myPagerAdapter.fragment1.selectMap.keySet()) {
                                map.put(myPagerAdapter.fragment1.selectMap.get(key).getUrl(), (MyFile) myPagerAdapter.fragment1.selectMap.get(key));
                            }
                            IDataSharedUtil.saveObject(getApplicationContext(), "music_coll_key", map);
                            // Leaves select mode once the collection has been saved. This page's
                            // list is not reloaded because adding to the collection does not
                            // change it.
                            reLoadBar(1);
                        }
                    });
                    tab_2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Move target chooser. It lists each storage path from StorageList
                            // with its free space and, when the application's mac field is set,
                            // appends one external-storage entry.
                            final List<String> pathsList = new StorageList(MusicActivity.this).getSdCardArray();
                            String myip = SelfDefineApplication.getInstance().mac;
                            final String[] items;
                            // With mac set and more than one local path, the list holds every path
                            // plus one extra entry. With one or no local path, it holds exactly
                            // two fixed entries: internal storage and external storage.
                            if (myip != null) {
                                if (pathsList.size() > 1) {
                                    // Example: two paths give three items, "phone", "SD card" and
                                    // the external entry at index 2.
                                    items = new String[pathsList.size() + 1];
                                    for (int i = 0; i < pathsList.size(); i++) {
                                        // Index 0 is labelled as the phone, index 1 as the SD
                                        // card, and later indices as the SD card label followed by
                                        // i - 1, so index 3 reads as the SD card label plus "2".
                                        if (i == 0) {
                                            items[i] = getString(R.string.phone) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i)))) + ")";
                                        } else if (i == 1) {
                                            items[i] = getString(R.string.sd_card) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i)))) + ")";
                                        } else {
                                            items[i] = getString(R.string.sd_card) + (i - 1) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i)))) + ")";
                                        }
                                    }
                                    // The extra entry sits at index pathsList.size(). Its free
                                    // space comes from SelfDefineApplication.availablelength
                                    // rather than from a local path.
                                    items[pathsList.size()] = getString(R.string.external_torage) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength) + ")";
                                } else {
                                    // In this branch the first entry's size comes from the
                                    // no-argument getAvailableExternalMemorySize, and the second
                                    // entry sits at index 1.
                                    items = new String[]{(getString(R.string.internal_storage)) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize()) + ")", (getString(R.string.external_torage)) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength) + ")"};
                                }
                            } else {
                                // Without mac the list mirrors pathsList exactly, so every clicked
                                // position has a matching local path.
                                items = new String[pathsList.size()];
                                for (int i = 0; i < pathsList.size(); i++) {
                                    if (i == 0) {
                                        items[i] = getString(R.string.phone) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i)))) + ")";
                                    } else if (i == 1) {
                                        items[i] = getString(R.string.sd_card) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i)))) + ")";
                                    } else {
                                        items[i] = getString(R.string.sd_card) + (i - 1) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i)))) + ")";
                                    }
                                }
                            }
                            // Dialog with a title and a list, shown through AbDialogUtil with
                            // enter and exit animations. Cancelling it does nothing.
                            View layout = LayoutInflater.from(MusicActivity.this).inflate(R.layout.dialog_button_listview, null);
                            AbDialogUtil.showDialog(layout, R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit, new OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }
                            });
                            TextView title = (TextView) layout.findViewById(R.id.title);
                            title.setText(R.string.move_to);
                            final ListView mListView = (ListView) layout.findViewById(R.id.list);
                            // Each string in items becomes one row, so a row's position equals its
                            // index in items.
                            ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(MusicActivity.this, R.layout.dialog_list_item_1, items);
                            mListView.setAdapter(mAdapter);
                            mListView.setOnItemClickListener(new OnItemClickListener() {
                                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                                    // Closes the chooser before starting FileListActivity, so the
                                    // dialog is not left over the next screen.
                                    AbDialogUtil.removeDialog(MusicActivity.this);
                                    Intent intent = new Intent();
                                    intent.setClass(MusicActivity.this, FileListActivity.class);
                                    intent.putExtra("type", 1);
                                    // Any position at or past pathsList.size() is the appended
                                    // external entry and sends urlType 1. Example: with two paths,
                                    // position 2 sends 1 and positions 0 and 1 send 0.
                                    intent.putExtra("urlType", position >= pathsList.size() ? 1 : 0);

                                    // The external entry browses from "/webdav/"; a local entry
                                    // browses from its own storage path.
                                    String parentUrl = position >= pathsList.size() ? "/webdav/" : pathsList.get(position);
                                    intent.putExtra("parentUrl", parentUrl);
                                    // The selection is handed to FileListActivity through storage
                                    // under "select_Map" rather than the intent. It is saved
                                    // before reLoadBar(1) clears select mode.
                                    IDataSharedUtil.saveObject(getApplicationContext(), "select_Map", myPagerAdapter.fragment1.selectMap);
                                    // Request code 0. onActivityResult reloads the current page
                                    // only when the result is RESULT_OK (-1).
                                    startActivityForResult(intent, 0);
                                    // Select mode ends as soon as the browser opens, so the list
                                    // shows its normal state when the user returns.
                                    reLoadBar(1);
                                }
                            });
                        }
                    });

                    tab_3.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Copy works like move, with the same chooser and the same
                            // "select_Map" handoff. It differs only in the dialog title and in
                            // sending type 2 to FileListActivity instead of 1.
                            final List<String> pathsList = new StorageList(MusicActivity.this).getSdCardArray();
                            String myip = SelfDefineApplication.getInstance().mac;
                            final String[] items;
                            if (myip != null) {
                                if (pathsList.size() > 1) {
                                    items = new String[pathsList.size() + 1];
                                    for (int i = 0; i < pathsList.size(); i++) {
                                        if (i == 0) {
                                            items[i] = getString(R.string.phone) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i)))) + ")";
                                        } else if (i == 1) {
                                            items[i] = getString(R.string.sd_card) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i)))) + ")";
                                        } else {
                                            items[i] = getString(R.string.sd_card) + (i - 1) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i)))) + ")";
                                        }
                                    }
                                    items[pathsList.size()] = getString(R.string.external_torage) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength) + ")";
                                } else {
                                    items = new String[]{(getString(R.string.internal_storage)) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize()) + ")", (getString(R.string.external_torage)) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength) + ")"};
                                }
                            } else {
                                items = new String[pathsList.size()];
                                for (int i = 0; i < pathsList.size(); i++) {
                                    if (i == 0) {
                                        items[i] = getString(R.string.phone) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i)))) + ")";
                                    } else if (i == 1) {
                                        items[i] = getString(R.string.sd_card) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i)))) + ")";
                                    } else {
                                        items[i] = getString(R.string.sd_card) + (i - 1) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i)))) + ")";
                                    }
                                }
                            }
                            View layout = LayoutInflater.from(MusicActivity.this).inflate(R.layout.dialog_button_listview, null);
                            AbDialogUtil.showDialog(layout, R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit, new OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }
                            });
                            TextView title = (TextView) layout.findViewById(R.id.title);
                            title.setText(R.string.copy_to);
                            final ListView mListView = (ListView) layout.findViewById(R.id.list);
                            ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(MusicActivity.this, R.layout.dialog_list_item_1, items);
                            mListView.setAdapter(mAdapter);
                            mListView.setOnItemClickListener(new OnItemClickListener() {
                                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                                    AbDialogUtil.removeDialog(MusicActivity.this);
                                    Intent intent = new Intent();
                                    intent.setClass(MusicActivity.this, FileListActivity.class);
                                    // type 2 marks a copy request; the move chooser sends 1.
                                    intent.putExtra("type", 2);
                                    intent.putExtra("urlType", position >= pathsList.size() ? 1 : 0);

                                    String parentUrl = position >= pathsList.size() ? "/webdav/" : pathsList.get(position);
                                    intent.putExtra("parentUrl", parentUrl);
                                    IDataSharedUtil.saveObject(getApplicationContext(), "select_Map", myPagerAdapter.fragment1.selectMap);
                                    startActivityForResult(intent, 0);
                                    reLoadBar(1);
                                }
                            });
                        }
                    });
                    tab_4.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String titleStr = getString(R.string.share);
                            ArrayList<Uri> imageUris = new ArrayList<Uri>();
                            for (String key : myPagerAdapter.fragment1.selectMap.keySet()) {
                                // Each selectMap value's URL is used as a local file path to build
                                // the URI.
                                imageUris.add(Uri.fromFile(new File(myPagerAdapter.fragment1.selectMap.get(key).getUrl())));
                            }
                            FileUtils.shareFile(MusicActivity.this, imageUris, "audio/*", titleStr);
                        }
                    });
                    // Asks for an archive name, then zips the selection into a folder named by
                    // R.string.zip under the external storage root.
                    tab_5.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Two-button dialog with a text field. The right button confirms and
                            // the left button only dismisses.
                            final View mView = mInflater.inflate(R.layout.dialog_text_button, null);

                            AbDialogUtil.showDialog(mView, R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit);
                            Button mLeftBtn = (Button) mView.findViewById(R.id.left_btn);
                            Button mRightBtn = (Button) mView.findViewById(R.id.right_btn);
                            TextView title_choices = (TextView) mView.findViewById(R.id.title_choices);
                            title_choices.setText(R.string.ysFileName);
                            final EditText editText = (EditText) mView.findViewById(R.id.folder_name);
                            mRightBtn.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The dialog closes before the name is checked, so an empty
                                    // name simply ends the action with nothing created and no
                                    // message shown.
                                    AbDialogUtil.removeDialog(MusicActivity.this);
                                    Editable et = editText.getEditableText();
                                    if (et == null || "".equals(et.toString())) {
                                        return;
                                    }
                                    String extractZipFolder = getString(R.string.zip);
                                    // Target folder is created under the external storage root
                                    // before the file check, so the exists test below looks inside
                                    // a folder that is known to exist.
                                    String extractFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                                    FileUtils.createDir(extractFolderPath, extractZipFolder);
                                    // Example: a root of "/storage/emulated/0" and the name "mix"
                                    // give "/storage/emulated/0/<zip folder>/mix.zip".
                                    File zipFile = new File(extractFolderPath + File.separator + extractZipFolder + File.separator + et.toString() + ".zip");
                                    // An existing archive with the same name is never overwritten.
                                    // The user sees a toast, and select mode stays on so the name
                                    // can be retried.
                                    if (zipFile.exists()) {
                                        AbToastUtil.showToast(MusicActivity.this, R.string.createfileexists);
                                    } else {
                                        // Runs the compression as a background task over the whole
                                        // selectMap. Select mode ends only in the callback, after
                                        // the task finishes.
                                        ZipTask task = new ZipTask(MusicActivity.this, myPagerAdapter.fragment1.selectMap, zipFile, 0, new AsyncTaskCallback() {
                                            @Override
                                            public void LastCallback() {
                                                reLoadBar(1);
                                            }
                                        });
                                        task.execute();
                                    }
                                }
                            });
                            mLeftBtn.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AbDialogUtil.removeDialog(MusicActivity.this);
                                }
                            });
                        }
                    });
                    // Deletes after a confirmation dialog. Cancelling leaves the selection and
                    // select mode as they were.
                    tab_6.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AbDialogUtil.showAlertDialog(MusicActivity.this, getString(R.string.delete), getString(R.string.sfshanchu) + "？", new AbDialogOnClickListener() {
                                @Override
                                public void onPositiveClick() {
                                    // The task receives the selection map, with false as its third
                                    // argument. Its callback leaves select mode and then reloads
                                    // the list so the deleted files disappear.
                                    DeleteFileTask task = new DeleteFileTask(MusicActivity.this, myPagerAdapter.fragment1.selectMap, false, new AsyncTaskCallback() {
                                        @Override
                                        public void LastCallback() {
                                            reLoadBar(1);
                                            // Reloading after reLoadBar(1) means the list is
                                            // rebuilt outside select mode.
                                            myPagerAdapter.fragment1.loadFragment();
                                        }
                                    });
                                    task.execute();
                                }

                                @Override
                                public void onNegativeClick() {

                                }
                            });
                        }
                    });
                }
                //设置bottomBar的底部菜单
                mAbBottomBar.setBottomView(mAbove1);
            } else {
                // Page 0 outside select mode shows only the sort button. Its icon is always
                // tinted, because sorting needs no selection.
                View mAbove1 = mInflater.inflate(R.layout.bottom_bar_normal,
                        null);
                ImageButton sortBtn = ((ImageButton) mAbove1.findViewById(R.id.sortBtn));
                sortBtn.setImageBitmap(imageAddColor(R.drawable.sort, true));
                mAbBottomBar.setBottomView(mAbove1);
                // Popup content for the sort button. It is attached through setDropDown below.
                View viewlist = mInflater.inflate(R.layout.list_pop, null);
                ListView popList = (ListView) viewlist.findViewById(R.id.pop_list);

                // Order is significant: the position tapped, 0 type, 1 size, 2 name, 3 date, is
                // stored directly as "sort_type".
                List<AbMenuItem> menuList = new ArrayList<AbMenuItem>();
                AbMenuItem items = new AbMenuItem(getString(R.string.filetype));
                menuList.add(items);
                items = new AbMenuItem(getString(R.string.filesize));
                menuList.add(items);
                items = new AbMenuItem(getString(R.string.filename));
                menuList.add(items);
                items = new AbMenuItem(getString(R.string.filedate));
                menuList.add(items);
                // ListPopAdapter reads "sort_type" while drawing, which is how the current choice
                // gets highlighted.
                ListPopAdapter menuAdapter = new ListPopAdapter(this, menuList, R.layout.item2_list_pop);
                popList.setAdapter(menuAdapter);
                popList.setOnItemClickListener(new OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Saves the tapped position as the shared sort setting. Both pages' sort
                        // menus write this same key, so a choice made on one page also applies to
                        // the other.
                        IDataSharedUtil.putInt(MusicActivity.this.getApplication(), "sort_type", position);
                        mAbBottomBar.dismissPopupWindow();
                        // Reloads the list after the popup closes so the new order is shown.
                        myPagerAdapter.fragment1.loadFragment();
                    }
                });
                //设置菜单
                mAbBottomBar.setDropDown(sortBtn, viewlist);
            }
        } else if (currentFramentItem == 1) {
            // Page 1 in select mode has the same six buttons as page 0 with two differences. Its
            // first button removes files from the collection, and every action reads
            // fragment2.selectMap.
            if (hasSelect) {
                View mAbove1 = mInflater.inflate(
                        R.layout.bottom_bar_selected, null);
                ImageButton tab_1 = ((ImageButton) mAbove1.findViewById(R.id.tab_1));
                // Uses a different first icon from page 0, matching the first action here removing
                // entries instead of adding them.
                tab_1.setImageBitmap(imageAddColor(R.drawable.recollection, isEnable));
                ImageButton tab_2 = ((ImageButton) mAbove1.findViewById(R.id.tab_2));
                tab_2.setImageBitmap(imageAddColor(R.drawable.openin_icon, isEnable));
                ImageButton tab_3 = ((ImageButton) mAbove1.findViewById(R.id.tab_3));
                tab_3.setImageBitmap(imageAddColor(R.drawable.fz_icon, isEnable));
                ImageButton tab_4 = ((ImageButton) mAbove1.findViewById(R.id.tab_4));
                tab_4.setImageBitmap(imageAddColor(R.drawable.share_icon, isEnable));
                ImageButton tab_5 = ((ImageButton) mAbove1.findViewById(R.id.tab_5));
                tab_5.setImageBitmap(imageAddColor(R.drawable.ys_icon, isEnable));
                ImageButton tab_6 = ((ImageButton) mAbove1.findViewById(R.id.tab_6));
                tab_6.setImageBitmap(imageAddColor(R.drawable.sc_icon, isEnable));
                if (isEnable) {
                    // Removes each selected file's URL from the stored collection map. URLs that
                    // are not present are skipped without error.
                    tab_1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Object o = IDataSharedUtil.readObject(getApplicationContext(), "music_coll_key");
                            Map<String, MyFile> map;
                            if (o == null) {
                                map = new HashMap<String, MyFile>();
                            } else {
                                map = (Map<String, MyFile>) o;
                            }
                            for (String key : myPagerAdapter.fragment2.selectMap.keySet()) {
                                // Entries are matched by URL because the collection map is keyed
                                // by the URL the add action stored.
                                map.remove(myPagerAdapter.fragment2.selectMap.get(key).getUrl());
                            }
                            IDataSharedUtil.saveObject(getApplicationContext(), "music_coll_key", map);
                            reLoadBar(1);
                            // The collection page must be reloaded here, unlike page 0's add
                            // action, because the removed entries have to leave this list.
                            myPagerAdapter.fragment2.loadFragment();
                        }
                    });
                    // Move for collected files. It matches page 0's chooser but hands over
                    // fragment2.selectMap.
                    tab_2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final List<String> pathsList = new StorageList(MusicActivity.this).getSdCardArray();
                            String myip = SelfDefineApplication.getInstance().mac;
                            final String[] items;
                            if (myip != null) {
                                if (pathsList.size() > 1) {
                                    items = new String[pathsList.size() + 1];
                                    for (int i = 0; i < pathsList.size(); i++) {
                                        if (i == 0) {
                                            items[i] = getString(R.string.phone) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i)))) + ")";
                                        } else if (i == 1) {
                                            items[i] = getString(R.string.sd_card) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i)))) + ")";
                                        } else {
                                            items[i] = getString(R.string.sd_card) + (i - 1) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i)))) + ")";
                                        }
                                    }
                                    items[pathsList.size()] = getString(R.string.external_torage) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength) + ")";
                                } else {
                                    items = new String[]{(getString(R.string.internal_storage)) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize()) + ")", (getString(R.string.external_torage)) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength) + ")"};
                                }
                            } else {
                                items = new String[pathsList.size()];
                                for (int i = 0; i < pathsList.size(); i++) {
                                    if (i == 0) {
                                        items[i] = getString(R.string.phone) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i)))) + ")";
                                    } else if (i == 1) {
                                        items[i] = getString(R.string.sd_card) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i)))) + ")";
                                    } else {
                                        items[i] = getString(R.string.sd_card) + (i - 1) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i)))) + ")";
                                    }
                                }
                            }
                            View layout = LayoutInflater.from(MusicActivity.this).inflate(R.layout.dialog_button_listview, null);
                            AbDialogUtil.showDialog(layout, R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit, new OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }
                            });
                            TextView title = (TextView) layout.findViewById(R.id.title);
                            title.setText(R.string.move_to);
                            final ListView mListView = (ListView) layout.findViewById(R.id.list);
                            ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(MusicActivity.this, R.layout.dialog_list_item_1, items);
                            mListView.setAdapter(mAdapter);
                            mListView.setOnItemClickListener(new OnItemClickListener() {
                                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                                    AbDialogUtil.removeDialog(MusicActivity.this);
                                    Intent intent = new Intent();
                                    intent.setClass(MusicActivity.this, FileListActivity.class);
                                    intent.putExtra("type", 1);
                                    intent.putExtra("urlType", position >= pathsList.size() ? 1 : 0);

                                    String parentUrl = position >= pathsList.size() ? "/webdav/" : pathsList.get(position);
                                    intent.putExtra("parentUrl", parentUrl);
                                    // Saves the collection page's selection, not page 0's, as the
                                    // "select_Map" FileListActivity reads.
                                    IDataSharedUtil.saveObject(getApplicationContext(), "select_Map", myPagerAdapter.fragment2.selectMap);
                                    startActivityForResult(intent, 0);
                                    reLoadBar(1);
                                }
                            });
                        }
                    });

                    // Copy for collected files: type 2, with fragment2.selectMap saved under
                    // "select_Map".
                    tab_3.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final List<String> pathsList = new StorageList(MusicActivity.this).getSdCardArray();
                            String myip = SelfDefineApplication.getInstance().mac;
                            final String[] items;
                            if (myip != null) {
                                if (pathsList.size() > 1) {
                                    items = new String[pathsList.size() + 1];
                                    for (int i = 0; i < pathsList.size(); i++) {
                                        if (i == 0) {
                                            items[i] = getString(R.string.phone) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i)))) + ")";
                                        } else if (i == 1) {
                                            items[i] = getString(R.string.sd_card) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i)))) + ")";
                                        } else {
                                            items[i] = getString(R.string.sd_card) + (i - 1) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i)))) + ")";
                                        }
                                    }
                                    items[pathsList.size()] = getString(R.string.external_torage) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength) + ")";
                                } else {
                                    items = new String[]{(getString(R.string.internal_storage)) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize()) + ")", (getString(R.string.external_torage)) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength) + ")"};
                                }
                            } else {
                                items = new String[pathsList.size()];
                                for (int i = 0; i < pathsList.size(); i++) {
                                    if (i == 0) {
                                        items[i] = getString(R.string.phone) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i)))) + ")";
                                    } else if (i == 1) {
                                        items[i] = getString(R.string.sd_card) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i)))) + ")";
                                    } else {
                                        items[i] = getString(R.string.sd_card) + (i - 1) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i)))) + ")";
                                    }
                                }
                            }
                            View layout = LayoutInflater.from(MusicActivity.this).inflate(R.layout.dialog_button_listview, null);
                            AbDialogUtil.showDialog(layout, R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit, new OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }
                            });
                            TextView title = (TextView) layout.findViewById(R.id.title);
                            title.setText(R.string.copy_to);
                            final ListView mListView = (ListView) layout.findViewById(R.id.list);
                            ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(MusicActivity.this, R.layout.dialog_list_item_1, items);
                            mListView.setAdapter(mAdapter);
                            mListView.setOnItemClickListener(new OnItemClickListener() {
                                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                                    AbDialogUtil.removeDialog(MusicActivity.this);
                                    Intent intent = new Intent();
                                    intent.setClass(MusicActivity.this, FileListActivity.class);
                                    intent.putExtra("type", 2);
                                    intent.putExtra("urlType", position >= pathsList.size() ? 1 : 0);

                                    String parentUrl = position >= pathsList.size() ? "/webdav/" : pathsList.get(position);
                                    intent.putExtra("parentUrl", parentUrl);
                                    IDataSharedUtil.saveObject(getApplicationContext(), "select_Map", myPagerAdapter.fragment2.selectMap);
                                    startActivityForResult(intent, 0);
                                    reLoadBar(1);
                                }
                            });
                        }
                    });
                    tab_4.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String titleStr = getString(R.string.share);
                            ArrayList<Uri> imageUris = new ArrayList<Uri>();
                            for (String key : myPagerAdapter.fragment2.selectMap.keySet()) {
                                imageUris.add(Uri.fromFile(new File(myPagerAdapter.fragment2.selectMap.get(key).getUrl())));
                            }
                            FileUtils.shareFile(MusicActivity.this, imageUris, "audio/*", titleStr);
                        }
                    });
                    // Compress for collected files. It has the same empty-name and existing-file
                    // checks as on page 0.
                    tab_5.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final View mView = mInflater.inflate(R.layout.dialog_text_button, null);

                            AbDialogUtil.showDialog(mView, R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit);
                            Button mLeftBtn = (Button) mView.findViewById(R.id.left_btn);
                            Button mRightBtn = (Button) mView.findViewById(R.id.right_btn);
                            TextView title_choices = (TextView) mView.findViewById(R.id.title_choices);
                            title_choices.setText(R.string.ysFileName);
                            final EditText editText = (EditText) mView.findViewById(R.id.folder_name);
                            mRightBtn.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AbDialogUtil.removeDialog(MusicActivity.this);
                                    Editable et = editText.getEditableText();
                                    if (et == null || "".equals(et.toString())) {
                                        return;
                                    }
                                    String extractZipFolder = getString(R.string.zip);
                                    String extractFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                                    FileUtils.createDir(extractFolderPath, extractZipFolder);
                                    File zipFile = new File(extractFolderPath + File.separator + extractZipFolder + File.separator + et.toString() + ".zip");
                                    if (zipFile.exists()) {
                                        AbToastUtil.showToast(MusicActivity.this, R.string.createfileexists);
                                    } else {
                                        // Zips fragment2.selectMap. Select mode ends only when the
                                        // task calls back.
                                        ZipTask task = new ZipTask(MusicActivity.this, myPagerAdapter.fragment2.selectMap, zipFile, 0, new AsyncTaskCallback() {
                                            @Override
                                            public void LastCallback() {
                                                reLoadBar(1);
                                            }
                                        });
                                        task.execute();
                                    }
                                }
                            });
                            mLeftBtn.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AbDialogUtil.removeDialog(MusicActivity.this);
                                }
                            });
                        }
                    });
                    // Delete on the collection page: confirmed first, then run as a background
                    // task over fragment2.selectMap.
                    tab_6.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AbDialogUtil.showAlertDialog(MusicActivity.this, getString(R.string.delete), getString(R.string.sfshanchu) + "？", new AbDialogOnClickListener() {
                                @Override
                                public void onPositiveClick() {
                                    DeleteFileTask task = new DeleteFileTask(MusicActivity.this, myPagerAdapter.fragment2.selectMap, false, new AsyncTaskCallback() {
                                        @Override
                                        public void LastCallback() {
                                            reLoadBar(1);
                                            // Reloads the collection list after deletion so
                                            // removed files are no longer shown.
                                            myPagerAdapter.fragment2.loadFragment();
                                        }
                                    });
                                    task.execute();
                                }

                                @Override
                                public void onNegativeClick() {

                                }
                            });
                        }
                    });
                }
                //设置bottomBar的底部菜单
                mAbBottomBar.setBottomView(mAbove1);
            } else {
                // Sort bar for the collection page, built exactly as for page 0 but reloading
                // fragment2 after a choice.
                View mAbove1 = mInflater.inflate(R.layout.bottom_bar_normal,
                        null);
                ImageButton sortBtn = ((ImageButton) mAbove1.findViewById(R.id.sortBtn));
                sortBtn.setImageBitmap(imageAddColor(R.drawable.sort, true));
                mAbBottomBar.setBottomView(mAbove1);
                View viewlist = mInflater.inflate(R.layout.list_pop, null);
                ListView popList = (ListView) viewlist.findViewById(R.id.pop_list);

                List<AbMenuItem> menuList = new ArrayList<AbMenuItem>();
                AbMenuItem items = new AbMenuItem(getString(R.string.filetype));
                menuList.add(items);
                items = new AbMenuItem(getString(R.string.filesize));
                menuList.add(items);
                items = new AbMenuItem(getString(R.string.filename));
                menuList.add(items);
                items = new AbMenuItem(getString(R.string.filedate));
                menuList.add(items);
                ListPopAdapter menuAdapter = new ListPopAdapter(this, menuList, R.layout.item2_list_pop);
                popList.setAdapter(menuAdapter);
                popList.setOnItemClickListener(new OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Writes the same "sort_type" key as page 0's menu, so both pages share
                        // one sort order.
                        IDataSharedUtil.putInt(MusicActivity.this, "sort_type", position);
                        mAbBottomBar.dismissPopupWindow();
                        myPagerAdapter.fragment2.loadFragment();
                    }
                });
                //设置菜单
                mAbBottomBar.setDropDown(sortBtn, viewlist);
            }
        }
    }

    /**
     * The now-playing strip is hidden on every resume. It is shown again only when the receiver
     * gets a MUSIC_CURRENT broadcast that carries a path.
     */
    @Override
    protected void onResume() {
        super.onResume();
        play_music_layout.setVisibility(View.GONE);
    }

    /**
     * Unregisters the receiver registered once in init(). The two calls pair across onCreate and
     * onDestroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(playerReceiver);
    }

    LinearLayout play_music_layout;
    RelativeLayout play_music_icon_layout;
    RelativeLayout play_name_layout;
    TextView play_name;
    RelativeLayout close_Btn_layout;
    private PlayerReceiver playerReceiver;

    //初始化界面
    private void init() {
        //初始化广播
        playerReceiver = new PlayerReceiver();
        // Three player actions are registered. onReceive reacts only to the MUSIC_CURRENT one.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.wwj.action.UPDATE_ACTION");     //更新动作
        filter.addAction("com.wwj.action.MUSIC_CURRENT");     //当前时间改变动作
        filter.addAction("com.wwj.action.MUSIC_DURATION");    //音乐时长改变动作
        // Registered before the strip's views are looked up. A broadcast arriving during the rest
        // of init() would reach play_music_layout while it is still unassigned.
        registerReceiver(playerReceiver, filter);
        // The strip and its children come from the page layout set in onCreate, so init() must run
        // after setAbContentView.
        play_music_layout = (LinearLayout) this.findViewById(R.id.play_music_layout);
        play_music_icon_layout = (RelativeLayout) this.findViewById(R.id.play_music_icon_layout);
        // The icon and the name area both open PlayMusicActivity with isfromPlay set to true.
        play_music_icon_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MusicActivity.this, PlayMusicActivity.class);
                intent.putExtra("isfromPlay", true);
                startActivity(intent);
            }
        });
        play_name_layout = (RelativeLayout) this.findViewById(R.id.play_name_layout);
        play_name_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MusicActivity.this, PlayMusicActivity.class);
                intent.putExtra("isfromPlay", true);
                startActivity(intent);
            }
        });
        play_name = (TextView) this.findViewById(R.id.play_name);
        close_Btn_layout = (RelativeLayout) this.findViewById(R.id.close_Btn_layout);
        // The close button stops PlayerService and hides the strip at once, without waiting for
        // any broadcast.
        close_Btn_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MusicActivity.this, PlayerService.class);
                MusicActivity.this.stopService(intent);
                play_music_layout.setVisibility(View.GONE);
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Uses the support fragment manager. MyPagerAdapter records each page fragment as the
        // pager creates or restores it.
        myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(myPagerAdapter);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setViewPager(viewPager);
        // The tab strip takes the same theme colour as the system bars.
        tabs.setBackgroundColor(color);
        // The listener is set on the tab strip, which routes page changes from its pager here.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Updated before the null check, so the bars and the delayed first load already
                // follow the new page.
                currentFramentItem = position;
                // A page restored with the activity is selected before the pager has created it; the
                // delayed first load below loads it then.
                if ((position == 0 ? myPagerAdapter.fragment1 : myPagerAdapter.fragment2) == null) {
                    return;
                }
                // Each page switch ends select mode and refreshes the bars, then reloads the newly
                // visible list.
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
        // fragment1 and fragment2 are only assigned when the pager instantiates each page, either
        // new through getItem or restored. For that reason the first load is posted to run after
        // the pager has laid out its pages instead of being run right after setAdapter.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                // Loads whichever page is current once the pager has run, which is normally page 0
                // unless a restored page was selected first.
                if (currentFramentItem == 0) {
                    myPagerAdapter.fragment1.loadFragment();
                } else {
                    myPagerAdapter.fragment2.loadFragment();
                }
            }
        });
    }

    /**
     * Called when FileListActivity, started for a move or a copy, returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. Any other result, including a back press, leaves the list as
        // it is.
        if (resultCode == -1) {
            // Select mode is cleared again before the reload, in case the selection changed while
            // away.
            reLoadBar(1);
            if (currentFramentItem == 0) {
                myPagerAdapter.fragment1.loadFragment();
            } else {
                myPagerAdapter.fragment2.loadFragment();
            }
        }
    }

    /**
     * ViewPager适配器
     */
    class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * Set both by getItem for new pages and by instantiateItem for pages the FragmentManager
         * restored. Code in the activity can therefore reach them only after the pager has
         * instantiated each page.
         */
        MusicFragment fragment1;
        MusicCollectionFragment fragment2;
        /**
         * Tab titles. The length of this array fixes the page count at two, so positions are only
         * 0 and 1.
         */
        String[] title = {getString(R.string.music), getString(R.string.collections)};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter reuses a fragment already held by the FragmentManager without
         * calling getItem. Capturing the result here keeps fragment1 and fragment2 pointing at the
         * fragments that are actually shown.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the existing fragment for this position or a new one from getItem. The cast
            // below relies on position 0 always being a MusicFragment and position 1 a
            // MusicCollectionFragment.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                fragment1 = (MusicFragment) item;
            } else if (position == 1) {
                fragment2 = (MusicCollectionFragment) item;
            }
            return item;
        }

        /**
         * Creates page fragments on demand. The instances assigned here are confirmed or replaced
         * by instantiateItem.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    fragment1 = new MusicFragment();
                    return fragment1;
                case 1:
                    fragment2 = new MusicCollectionFragment();
                    return fragment2;
                // Not reached, because getCount limits positions to 0 and 1.
                default:
                    return null;
            }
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

    /**
     * Adapter for the sort popup. It shows each menu item's text and highlights the row whose
     * position equals the stored "sort_type".
     */
    public class ListPopAdapter extends BaseAdapter {
        private Context context = null;
        private List<AbMenuItem> list = null;
        private int itemResource;

        public ListPopAdapter(Context context, List<AbMenuItem> list, int itemResource) {
            this.context = context;
            this.list = list;
            this.itemResource = itemResource;
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView with a ViewHolder stored as its tag, so findViewById runs only when a
         * row is first inflated.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(this.itemResource, null);
                holder = new ViewHolder();
                holder.itemText = (TextView) convertView.findViewById(R.id.pop_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AbMenuItem item = list.get(position);
            holder.itemText.setText(item.getText());
            // Colour is set on both branches. A recycled row that was highlighted before returns
            // to black when it no longer matches the stored sort.
            if (position == IDataSharedUtil.getInt(context, "sort_type")) {
                // Rows are matched by position, so the highlight relies on the menu order (type,
                // size, name, date) matching the values stored under "sort_type".
                holder.itemText.setTextColor(Color.rgb(0, 255, 127));
            } else {
                holder.itemText.setTextColor(Color.BLACK);
            }
            return convertView;
        }

        /**
         * Holds the row's text view so recycled rows skip the lookup.
         */
        class ViewHolder {
            TextView itemText;
        }
    }

    /**
     * Shows the now-playing strip with the current track's file name taken from player broadcasts.
     */
    public class PlayerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action updates the strip. A broadcast without a path leaves it unchanged.
            if (intent.getAction().equals("com.wwj.action.MUSIC_CURRENT")) {
                String path = intent.getStringExtra("path");
                // Any path makes the strip visible, even after onResume or the close button has
                // hidden it.
                if (path != null) {
                    play_music_layout.setVisibility(View.VISIBLE);
                    // Name starts just after the last slash. Example: "/sdcard/Music/song.mp3"
                    // gives start 14 and end 18, so the text shown is "song".
                    int start = path.lastIndexOf("/") + 1;
                    // When the only dot sits before the last slash, for example "/a.b/track", end
                    // is 2 and start is 5, so the whole name "track" is shown.
                    int end = path.lastIndexOf(".");
                    //文件名没有扩展名时显示完整文件名
                    String name = end >= start ? path.substring(start, end) : path.substring(start);
                    // Sets the text even when the strip was already visible, so switching tracks
                    // updates the name.
                    play_name.setText(name);
                }
            }
        }
    }
}
